/*
 * Reads a double from stored text, falling back to a default.
 */
package lib.scene.base.app.util;

/**
 * Parses numbers stored as text.
 */
public final class DoubleParser {
    private DoubleParser() {
    }

    /**
     * Trims first, so " 7.5 " gives 7.5. Null or "abc" gives defaultValue.
     */
    public static double parseDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
