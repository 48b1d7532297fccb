package unnamed;

/**
 * LINEAR breaks interrupt the content; NONLINEAR ones (overlays) are shown over it.
 */
public enum AdPosition {
    LINEAR("linear"),
    NONLINEAR("nonlinear");

    private final String type;

    AdPosition(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public static AdPosition fromType(String type) {
        return NONLINEAR.type.equalsIgnoreCase(type) ? NONLINEAR : LINEAR;
    }
}
