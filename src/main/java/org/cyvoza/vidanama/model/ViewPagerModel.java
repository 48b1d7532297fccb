/*
 * Pairs a page number with that page's list of ThirdComponentModel items. Both fields are public,
 * and page_number defaults to 0.
 */
package org.cyvoza.vidanama.model;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerModel {
    public int page_number;
    public List<ThirdComponentModel> view_pager_child;

    /**
     * Starts the list empty so callers can add to it at once; setView_pager_child can still
     * replace it, even with null.
     */
    public ViewPagerModel() {
        view_pager_child = new ArrayList<>();
    }

    public int getPage_number() {
        return page_number;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public List<ThirdComponentModel> getView_pager_child() {
        return view_pager_child;
    }

    public void setView_pager_child(List<ThirdComponentModel> view_pager_child) {
        this.view_pager_child = view_pager_child;
    }
}
