package com.dranetor.reports.common.enums;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/** The alignment of a paragraph of formatted text. */
public enum TextAlignment {
    leftAligned, centerAligned, rightAligned, justified, decimalAligned;

    /** The alignment a paragraph's text attributes give. */
    public static TextAlignment fromAttributes(AttributeSet attributes) {
        switch (StyleConstants.getAlignment(attributes)) {
        case StyleConstants.ALIGN_CENTER:
            return centerAligned;
        case StyleConstants.ALIGN_RIGHT:
            return rightAligned;
        case StyleConstants.ALIGN_JUSTIFIED:
            return justified;
        default:
            return leftAligned;
        }
    }
}
