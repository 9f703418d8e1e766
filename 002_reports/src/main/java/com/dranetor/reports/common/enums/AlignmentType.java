package com.dranetor.reports.common.enums;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The alignment of an object's content, a paragraph or a tab stop (callers also call it Alignment,
 * HorizontalAlignment and TextAlignment and pass its values between those names). Each constant has
 * a code, its place in this list counting from 0, which is what the saved formats keep: 0 default,
 * 1 left, 2 center, 3 right, 4 justified (the horizontal codes 0 to 4).
 */
public enum AlignmentType {
    defaultAlignment, left, center, right, justified, decimal, top, legacyAlignment;

    public static final AlignmentType DEFAULT = defaultAlignment;
    public static final AlignmentType LEFT = left;
    public static final AlignmentType CENTER = center;
    public static final AlignmentType RIGHT = right;
    public static final AlignmentType JUSTIFIED = justified;
    public static final AlignmentType leftAligned = left;
    public static final AlignmentType centerAligned = center;
    public static final AlignmentType rightAligned = right;
    public static final AlignmentType decimalAligned = decimal;

    public int value() {
        return ordinal();
    }

    public int getValue() {
        return ordinal();
    }

    /** The constant of a code; an unknown code is an error. */
    public static AlignmentType fromInt(int code) {
        if (code < 0 || code >= values().length) {
            throw new IllegalArgumentException("Unknown AlignmentType code " + code);
        }
        return values()[code];
    }

    /** The alignment a paragraph's text attributes give. */
    public static AlignmentType fromAttributes(AttributeSet attributes) {
        switch (StyleConstants.getAlignment(attributes)) {
        case StyleConstants.ALIGN_CENTER:
            return center;
        case StyleConstants.ALIGN_RIGHT:
            return right;
        case StyleConstants.ALIGN_JUSTIFIED:
            return justified;
        default:
            return left;
        }
    }
}
