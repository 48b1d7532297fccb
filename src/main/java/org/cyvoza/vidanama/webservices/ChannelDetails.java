package org.cyvoza.vidanama.webservices;

import java.util.List;

/**
 * Envelope of the channel panel ("/module/channel/{id}.panel"): one entry per module of the page.
 * Callers use only the entry whose module model is "Channel".
 */
public class ChannelDetails {

    private List<Data_ChannelDetails> data;

    public List<Data_ChannelDetails> getData() {
        return data;
    }
}
