/*
 * Holds up to three Advertisement_Detail values, kept as start, end and overlay, each read and
 * written on its own through plain accessors; any of them stays null until its setter runs.
 */
package org.cyvoza.vidanama.webservices;

import java.io.Serializable;

/**
 * Declared Serializable, so serializing an instance with a non-null detail succeeds only if
 * Advertisement_Detail is serializable as well.
 */
public class Advertisement implements Serializable
{
    private Advertisement_Detail start;
    private Advertisement_Detail end;
    private Advertisement_Detail overlay;

    public Advertisement_Detail getStart() {
        return start;
    }

    public void setStart(Advertisement_Detail start) {
        this.start = start;
    }

    public Advertisement_Detail getEnd() {
        return end;
    }

    public void setEnd(Advertisement_Detail end) {
        this.end = end;
    }

    public Advertisement_Detail getOverlay() {
        return overlay;
    }

    public void setOverlay(Advertisement_Detail overlay) {
        this.overlay = overlay;
    }
}
