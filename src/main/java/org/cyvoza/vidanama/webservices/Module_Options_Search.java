package org.cyvoza.vidanama.webservices;

/**
 * Options of the search module.
 */
public class Module_Options_Search {

    /**
     * Results per page; a page of exactly this many means more may follow.
     */
    private int limit;

    public int getLimit() {
        return limit;
    }
}
