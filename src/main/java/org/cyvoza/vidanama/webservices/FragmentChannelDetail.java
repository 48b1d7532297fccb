package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * One page of a channel's videos (getVideoUrl).
 */
public class FragmentChannelDetail {

    private List<FragmentChannelDetail_data> data;

    public List<FragmentChannelDetail_data> getData() {
        return data;
    }
}
