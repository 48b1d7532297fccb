/*
 * Contract for subscribing to player, media and ad events, with one addListener overload per
 * listener type and a separate error-reporting method. Only some listener types can be removed
 * again. Removal and time-listener registration return a boolean, while the other registrations
 * return nothing. The overloads differ only by parameter type, so an object implementing several
 * listener interfaces must be cast to pick an overload, as VolumeStreamController does.
 */
package unnamed;

public interface EventRegistry {

    void addListener(PlayerEvents.ReadyListener listener);

    void addListener(PlayerEvents.SetupErrorListener listener);

    void addListener(PlayerEvents.PlaylistListener listener);

    void addListener(PlayerEvents.PlaylistItemListener listener);

    void addListener(PlayerEvents.PlayListener listener);

    void addListener(PlayerEvents.PauseListener listener);

    void addListener(PlayerEvents.BufferListener listener);

    void addListener(PlayerEvents.IdleListener listener);

    void addListener(PlayerEvents.ErrorListener listener);

    void addListener(PlayerEvents.SeekListener listener);

    void addListener(PlayerEvents.FullscreenListener listener);

    void addListener(PlayerEvents.ControlsListener listener);

    void addListener(PlayerEvents.MusicStreamListener listener);

    @Deprecated
    void addListener(MediaEvents.AdClickListener listener);

    void addListener(MediaEvents.AdCompleteListener listener);

    void addListener(MediaEvents.AdSkippedListener listener);

    /**
     * The ad error listener is the one type here taken from AdEvents rather than PlayerEvents or
     * MediaEvents.
     */
    @Deprecated
    void addListener(AdEvents.AdErrorListener listener);

    void addListener(MediaEvents.AdImpressionListener listener);

    void addListener(MediaEvents.ReleaseListener listener);

    void addListener(MediaEvents.PlaylistItemCompleteListener listener);

    @Deprecated
    void addListener(MediaEvents.AdTimeListener listener);

    void addListener(MediaEvents.AdPauseListener listener);

    void addListener(MediaEvents.AdPlayListener listener);

    void addListener(MediaEvents.AdRequestListener listener);

    void addListener(MediaEvents.AdScheduleListener listener);

    void addListener(MediaEvents.BeforePlayListener listener);

    void addListener(MediaEvents.BeforeCompleteListener listener);

    void addListener(MediaEvents.StateChangeListener listener);

    void addListener(MediaEvents.CompleteListener listener);

    void addListener(MediaEvents.DisplayClickListener listener);

    void addListener(MediaEvents.MuteListener listener);

    void addListener(MediaEvents.VisualQualityListener listener);

    @Deprecated
    void addListener(MediaEvents.LevelsListener listener);

    @Deprecated
    void addListener(MediaEvents.CaptionsListener listener);

    void addListener(MediaEvents.AudioTracksListener listener);

    void addListener(MediaEvents.MetaListener listener);

    void addListener(MediaEvents.PlaylistCompleteListener listener);

    void addListener(MediaEvents.FirstFrameListener listener);

    /**
     * Reports an error as a message plus the exception behind it, outside the listener
     * registrations.
     */
    void reportError(String s, Exception e);

    /**
     * The only addListener that returns a boolean; every other registration returns void.
     */
    boolean addListener(PlayerEvents.TimeListener listener);

    /**
     * Ten listener types have a removeListener here. Listeners of other types, such as
     * ReadyListener or TimeListener, cannot be removed through this interface.
     */
    boolean removeListener(PlayerEvents.PlaylistListener listener);

    boolean removeListener(PlayerEvents.PlaylistItemListener listener);

    boolean removeListener(PlayerEvents.ErrorListener listener);

    boolean removeListener(MediaEvents.AdSkippedListener listener);

    boolean removeListener(MediaEvents.AdPauseListener listener);

    boolean removeListener(MediaEvents.StateChangeListener listener);

    boolean removeListener(MediaEvents.CompleteListener listener);

    boolean removeListener(MediaEvents.DisplayClickListener listener);

    boolean removeListener(MediaEvents.MuteListener listener);

    boolean removeListener(MediaEvents.VisualQualityListener listener);

}
