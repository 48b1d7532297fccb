/*
 * Holds a status string and a video id, both set once at construction and only read afterwards.
 */
package org.cyvoza.vidanama.EventBusModel;

public class UpdateThirdComponent
{
    private String status;
    private String VideoId;

    public UpdateThirdComponent(String status, String videoId)
    {
        this.status = status;
        this.VideoId = videoId;
    }

    public String getStatus()
    {
        return status;
    }

    public String getVideoId()
    {
        return VideoId;
    }
}
