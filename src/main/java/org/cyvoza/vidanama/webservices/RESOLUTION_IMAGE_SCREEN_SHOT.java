/*
 * Holds the address of one image at its original size plus five resized variants named by pixel
 * size, from 1920 down to 160, each a String that stays null until set.
 */
package org.cyvoza.vidanama.webservices;

import java.io.Serializable;

/**
 * Serializable with only String fields, so instances serialize without further requirements.
 */
public class RESOLUTION_IMAGE_SCREEN_SHOT implements Serializable {
    /**
     * No fallback exists between sizes; a caller wanting one size gets null if only another was
     * set.
     */
    private String original_address;
    private String size1920;
    private String size960;
    private String size640;
    private String size320;
    private String size160;

    public String getSize1920() {
        return size1920;
    }

    public void setSize1920(String size1920) {
        this.size1920 = size1920;
    }

    public String getSize960() {
        return size960;
    }

    public void setSize960(String size960) {
        this.size960 = size960;
    }

    public String getSize640() {
        return size640;
    }

    public void setSize640(String size640) {
        this.size640 = size640;
    }

    public String getSize320() {
        return size320;
    }

    public void setSize320(String size320) {
        this.size320 = size320;
    }

    public String getSize160() {
        return size160;
    }

    public void setSize160(String size160) {
        this.size160 = size160;
    }

    public String getOriginal_address() {
        return original_address;
    }

    public void setOriginal_address(String original_address) {
        this.original_address = original_address;
    }
}
