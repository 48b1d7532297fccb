package org.cyvoza.vidanama.webservices;

/**
 * A tag found by the search.
 */
public class Module_data_SearchTags {

    private String title;
    private String id;

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
