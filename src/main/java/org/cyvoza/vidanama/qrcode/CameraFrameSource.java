package org.cyvoza.vidanama.qrcode;

import android.graphics.Bitmap;

/**
 * Stand-in for the device camera that feeds CaptureActivity. A real build would take preview
 * frames from the camera; here the frame the camera "sees" is a picture handed in by whoever
 * drives the scan (a test). It holds one current frame; null means the camera sees nothing
 * decodable.
 */
public final class CameraFrameSource {

    private static Bitmap currentFrame;

    private CameraFrameSource() {
    }

    /**
     * Sets the picture in front of the camera, or null for none.
     */
    public static synchronized void setFrame(Bitmap frame) {
        currentFrame = frame;
    }

    /**
     * The picture now in front of the camera, or null.
     */
    public static synchronized Bitmap nextFrame() {
        return currentFrame;
    }
}
