package org.cyvoza.vidanama.webservices;

import java.util.List;
import org.cyvoza.vidanama.model.ChannelDetailFollowersModel;

/**
 * One page of channels from the followers, following and follow-request lists.
 */
public class FollowerList {

    private List<ChannelDetailFollowersModel> data;

    public List<ChannelDetailFollowersModel> getData() {
        return data;
    }
}
