package com.dranetor.reports.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of one resource bundle in one locale. A key that the bundle lacks (or a bundle that is
 * not there) stands for itself, so a message never gets lost.
 */
public class CrystalResources {
    private final Locale locale;
    private final ResourceBundle bundle;

    CrystalResources(String baseName, Locale locale) {
        this.locale = locale;
        ResourceBundle found = null;
        try {
            found = ResourceBundle.getBundle(baseName, locale);
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
    }

    public String loadString(String key) {
        if (this.bundle != null && key != null && this.bundle.containsKey(key)) {
            return this.bundle.getString(key);
        }
        return key;
    }

    public String loadMessage(String key, Object... args) {
        String pattern = loadString(key);
        if (args == null || args.length == 0 || pattern == null) {
            return pattern;
        }
        if (pattern.equals(key)) {
            StringBuilder sb = new StringBuilder(key);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
        return new MessageFormat(pattern, this.locale).format(args);
    }
}
