/*
 * Playback states reported through StateChangeListener; only PLAYING keeps the music volume
 * stream.
 */
package unnamed;

public enum PlayerState {
    IDLE, BUFFERING, PLAYING, PAUSED
}
