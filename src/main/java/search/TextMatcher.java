package search;

import java.util.Locale;

public final class TextMatcher {
    /**
     * True when text contains query, ignoring case; a null text never matches.
     */
    public static boolean matches(String text, String query) {
        // Locale.ROOT keeps case folding the same under every device locale. An empty query
        // matches any non-null text, and a null query throws.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }
}
