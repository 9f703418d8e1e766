package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** String helpers; separators and search strings are taken literally, not as patterns. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The pieces of the text between the separators. */
    public static String[] split(String text, String separator) {
        return split(text, separator, 0);
    }

    /**
     * The pieces of the text between the separators; with a limit above 0 at most that many pieces,
     * the last holding the rest of the text.
     */
    public static String[] split(String text, String separator, int limit) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        int at;
        while ((limit <= 0 || pieces.size() < limit - 1) && (at = text.indexOf(separator, start)) >= 0) {
            pieces.add(text.substring(start, at));
            start = at + separator.length();
        }
        pieces.add(text.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /** The lines of the text, broken at \r\n, \n or \r. */
    public static String[] splitByNewLine(String text) {
        return text.split("\r\n|\n|\r", -1);
    }

    /** The text with every occurrence of the search string replaced. */
    public static String replace(String text, String search, String replacement) {
        return text.replace(search, replacement);
    }

    /** Whether the text is there and holds more than white space. */
    public static boolean hasContent(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** The name of the locale, such as en_US. */
    public static String getLocaleString(Locale locale) {
        return locale.toString();
    }
}
