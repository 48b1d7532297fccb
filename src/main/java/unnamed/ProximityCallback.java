package unnamed;

/**
 * Told when something comes near the proximity sensor (near = true) or moves away.
 */
public interface ProximityCallback {

    void onProximityChanged(boolean near);
}
