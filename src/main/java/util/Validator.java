package util;

public final class Validator {
    /**
     * True for a non-empty string.
     */
    public static boolean isNotEmpty(String text) {
        // Null counts as empty; a string of spaces does not.
        return text != null && text.length() > 0;
    }
}
