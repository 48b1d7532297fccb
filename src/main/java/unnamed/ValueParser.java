package unnamed;

/**
 * Parses attribute text into boxed values; null (an unset attribute) stays null.
 */
public final class ValueParser {

    private ValueParser() {
    }

    /**
     * "true" in any letter case gives true, any other text false.
     */
    public static Boolean parseBoolean(String value) {
        if (value == null) {
            return null;
        }
        return Boolean.valueOf(value.trim());
    }

    /**
     * Text that is not a whole number gives null, the same as an unset attribute.
     */
    public static Integer parseInteger(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
