package unnamed;

/**
 * The button of an {@link AppDialog} that was pressed.
 */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
