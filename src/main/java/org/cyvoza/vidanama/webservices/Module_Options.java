package org.cyvoza.vidanama.webservices;

/**
 * Options of one module. limit is the page size the server used for it; 0 when absent.
 */
public class Module_Options {
    private int limit;

    public int getLimit() {
        return limit;
    }
}
