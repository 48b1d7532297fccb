package org.cyvoza.vidanama.webservices;

/**
 * Reply of the latest-videos request of the following feed: {"data": {numrows, items}}.
 */
public class FragmentPlayListVideo {
    private FragmentPlayListVideo_data data;

    public FragmentPlayListVideo_data getData() {
        return data;
    }

    public void setData(FragmentPlayListVideo_data data) {
        this.data = data;
    }
}
