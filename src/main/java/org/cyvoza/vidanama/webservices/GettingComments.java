/*
 * Mutable holder for one page of comments, each carrying its writer and the owner's answer.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One page of comments from GetCommentsUrl.
 */
public class GettingComments {

    private List<COMMENT_MODEL> data;

    public List<COMMENT_MODEL> getData() {
        return data;
    }

    public void setData(List<COMMENT_MODEL> data) {
        this.data = data;
    }
}
