package com.dranetor.reports.common;

/** The rule for the names of report objects. */
public final class NameValidator {
    private NameValidator() {
    }

    /** Whether the name is a letter followed by letters and digits (the form FieldObject gives the names it makes). */
    public static boolean isValidName(String name) {
        if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
