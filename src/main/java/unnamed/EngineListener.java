package unnamed;

/**
 * Receiver of a PlaybackEngine's events; kept in PlaybackEngine.listener.
 */
public interface EngineListener {
}
