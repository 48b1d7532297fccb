/*
 * Holds one square image at six named sizes, from 640 down to 64, as Strings that read null until
 * set.
 */
package org.cyvoza.vidanama.webservices;

import java.io.Serializable;

/**
 * Serializable with only String fields, so instances serialize as they are.
 */
public class RESOLUTION_IMAGE_SQUARE implements Serializable {

    /**
     * No getter substitutes a nearby size, so a caller asking for a size that was never set gets
     * null.
     */
    private String size640;
    private String size512;
    private String size256;
    private String size128;
    private String size96;
    private String size64;

    public String getSize64() {
        return size64;
    }

    public void setSize64(String size64) {
        this.size64 = size64;
    }

    public String getSize128() {
        return size128;
    }

    public void setSize128(String size128) {
        this.size128 = size128;
    }

    public String getSize256() {
        return size256;
    }

    public void setSize256(String size256) {
        this.size256 = size256;
    }

    public String getSize512() {
        return size512;
    }

    public void setSize512(String size512) {
        this.size512 = size512;
    }

    public String getSize96() {
        return size96;
    }

    public void setSize96(String size96) {
        this.size96 = size96;
    }

    public String getSize640() {
        return size640;
    }

    public void setSize640(String size640) {
        this.size640 = size640;
    }
}
