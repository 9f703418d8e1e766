/*
 * Wraps an AWT Color, or null for the shared noColour that fromColor returns for a null colour.
 * fromColorRef and getColorRef convert to and from the packed int form, and comparison orders
 * colours by that int.
 */
package com.dranetor.reports.common.value;

import java.awt.Color;
import java.util.Comparator;

/**
 * A colour. Its "colour reference" is the Windows COLORREF form 0x00BBGGRR. noColour stands for no
 * colour at all (transparent).
 */
public final class ColourValue extends FieldValue {
    public static final ColourValue noColour = new ColourValue(null);

    private final Color color;

    private ColourValue(Color color) {
        this.color = color;
    }

    public static ColourValue fromColor(Color color) {
        return color == null ? noColour : new ColourValue(color);
    }

    public static ColourValue fromColorRef(int colorRef) {
        // Red is the low byte: 0x00336699 gives red 0x99, green 0x66, blue 0x33; the top byte is
        // masked away.
        return new ColourValue(new Color(colorRef & 0xFF, (colorRef >> 8) & 0xFF, (colorRef >> 16) & 0xFF));
    }

    public static int getColorRef(ColourValue value) {
        Color c = value.color;
        // noColour gives -1; every real colour packs to a value from 0 up, so noColour sorts
        // before all of them.
        return c == null ? -1 : (c.getBlue() << 16) | (c.getGreen() << 8) | c.getRed();
    }

    public Color getColor() {
        return this.color;
    }

    public ValueType getValueType() {
        return ValueType.NUMBER;
    }

    int compareSameType(FieldValue other, Comparator stringComparator) {
        return Integer.compare(getColorRef(this), getColorRef((ColourValue) other));
    }

    /**
     * Equality goes by the wrapped Color, and noColour equals only another value whose colour is
     * null.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ColourValue)) {
            return false;
        }
        Color c = ((ColourValue) o).color;
        return this.color == null ? c == null : this.color.equals(c);
    }

    public int hashCode() {
        return this.color == null ? 0 : this.color.hashCode();
    }
}
