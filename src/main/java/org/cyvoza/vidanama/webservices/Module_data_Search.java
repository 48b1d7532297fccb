/*
 * Groups search hits into four separate lists, one each for content, channels, users and tags;
 * every list is stored and returned by reference and starts null.
 */
package org.cyvoza.vidanama.webservices;

import java.util.List;

public class Module_data_Search {

    /**
     * A list that no setter has filled is null rather than empty, so readers must check each of
     * the four before iterating.
     */
    private List<Module_data_SearchContent> content;
    private List<Module_data_SearchChannel> channel;
    private List<Module_data_SearchUsers> user;
    private List<Module_data_SearchTags> tag;

    public List<Module_data_SearchContent> getContent() {
        return content;
    }

    public void setContent(List<Module_data_SearchContent> content) {
        this.content = content;
    }

    public List<Module_data_SearchChannel> getChannel() {
        return channel;
    }

    public void setChannel(List<Module_data_SearchChannel> channel) {
        this.channel = channel;
    }

    public List<Module_data_SearchUsers> getUser() {
        return user;
    }

    public void setUser(List<Module_data_SearchUsers> user) {
        this.user = user;
    }

    public List<Module_data_SearchTags> getTag() {
        return tag;
    }

    public void setTag(List<Module_data_SearchTags> tag) {
        this.tag = tag;
    }



}
