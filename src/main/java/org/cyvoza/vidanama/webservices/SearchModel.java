package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * Envelope of a search response (searchUrl and "/module/search/m{id}-page:{n}.panel"). Callers use
 * the first entry whose module model is "Search".
 */
public class SearchModel {

    private List<Data_Search> data;

    public List<Data_Search> getData() {
        return data;
    }
}
