package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Immutable margins (or insets) in twips, given as left, right, top, bottom. A margin below 0 means
 * "not set": UNSET and INITIAL have none set, so the printer's margins apply (see isValid and merge).
 * Stored as four ints: left, right, top, bottom. As bounds (fromBounds/toBounds) the margins are the
 * edges of a rectangle.
 */
public final class PageMargins {
    private static final int NOT_SET = -1;

    /** A quarter inch on every side. */
    public static final PageMargins DEFAULT = new PageMargins(360, 360, 360, 360);
    public static final PageMargins UNSET = new PageMargins(NOT_SET, NOT_SET, NOT_SET, NOT_SET);
    public static final PageMargins INITIAL = UNSET;
    public static final PageMargins EMPTY = new PageMargins(0, 0, 0, 0);
    public static final PageMargins NONE = EMPTY;

    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public PageMargins(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public static PageMargins read(RecordReader reader) throws SerializationException {
        int left = reader.readInt();
        int right = reader.readInt();
        int top = reader.readInt();
        int bottom = reader.readInt();
        return new PageMargins(left, right, top, bottom);
    }

    public static PageMargins load(RecordReader reader) throws SerializationException {
        return read(reader);
    }

    /*
     * A report object keeps its alignment in the four values of a PageMargins, in the order of its
     * saved bounds form (left, top, right, bottom): horizontal alignment, vertical alignment,
     * rotation, anchor.
     */
    public int getHorizontalAlignment() {
        return this.left;
    }

    public int getVerticalAlignment() {
        return this.top;
    }

    public int getRotation() {
        return this.right;
    }

    public int getAnchor() {
        return this.bottom;
    }

    /** The margins an object's alignment gives: the alignment's own margins. */
    public static PageMargins forAlignment(PageMargins alignment) {
        return alignment;
    }

    /** The edges of a rectangle as margins. */
    public static PageMargins fromBounds(SizeChangeEvent bounds) {
        return new PageMargins(bounds.left, bounds.right, bounds.top, bounds.bottom);
    }

    /** The rectangle whose edges the margins are. */
    public static SizeChangeEvent toBounds(PageMargins margins) {
        return new SizeChangeEvent(margins.left, margins.top, margins.right, margins.bottom);
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public int getTop() {
        return this.top;
    }

    public int getBottom() {
        return this.bottom;
    }

    /** Top and bottom together. */
    public int getVertical() {
        return this.top + this.bottom;
    }

    public int getVerticalInsets() {
        return getVertical();
    }

    /** Left and right together. */
    public int getWidth() {
        return this.left + this.right;
    }

    /** Top and bottom together. */
    public int getHeight() {
        return getVertical();
    }

    /** How far the content starts below the top: the top margin. */
    public int getOffset() {
        return this.top;
    }

    /** Whether every margin is set. */
    public boolean isValid() {
        return this.left >= 0 && this.right >= 0 && this.top >= 0 && this.bottom >= 0;
    }

    public boolean hasAnyMargin() {
        return this.left > 0 || this.right > 0 || this.top > 0 || this.bottom > 0;
    }

    /** Every margin raised to at least the minimum. */
    public PageMargins withMinimum(int minimum) {
        return new PageMargins(Math.max(this.left, minimum), Math.max(this.right, minimum),
                Math.max(this.top, minimum), Math.max(this.bottom, minimum));
    }

    /** These margins with each margin that the other sets taken from the other. */
    public PageMargins merge(PageMargins other) {
        return new PageMargins(other.left >= 0 ? other.left : this.left, other.right >= 0 ? other.right : this.right,
                other.top >= 0 ? other.top : this.top, other.bottom >= 0 ? other.bottom : this.bottom);
    }

    public void writeTo(ObjectWriter writer) throws SerializationException {
        writer.writeInt(this.left);
        writer.writeInt(this.right);
        writer.writeInt(this.top);
        writer.writeInt(this.bottom);
    }

    public void write(ObjectWriter writer) throws SerializationException {
        writeTo(writer);
    }

    public void save(ObjectWriter writer) throws SerializationException {
        writeTo(writer);
    }

    public boolean equals(Object o) {
        if (!(o instanceof PageMargins)) {
            return false;
        }
        PageMargins m = (PageMargins) o;
        return this.left == m.left && this.right == m.right && this.top == m.top && this.bottom == m.bottom;
    }

    public int hashCode() {
        return ((this.left * 31 + this.right) * 31 + this.top) * 31 + this.bottom;
    }

    public String toString() {
        return "PageMargins[" + this.left + "," + this.right + "," + this.top + "," + this.bottom + "]";
    }
}
