package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * An immutable point in twips. Callers name the coordinates x/y, left/top (the point as the
 * top-left corner of an object), horizontal/vertical (the point as an offset) or right (the far
 * edge of a drawing object's bounds): left, right and horizontal are x; top and vertical are y.
 * Stored as two ints, x first.
 */
public final class BorderDefaults {
    public static final BorderDefaults ZERO = new BorderDefaults(0, 0);
    public static final BorderDefaults ORIGIN = ZERO;
    public static final BorderDefaults DEFAULT = ZERO;
    public static final BorderDefaults UNSPECIFIED = ZERO;
    public static final BorderDefaults empty = ZERO;
    public static final BorderDefaults standard = ZERO;

    public final int x;
    public final int y;
    public final int left;
    public final int top;
    public final int right;
    public final int horizontal;
    public final int vertical;

    public BorderDefaults(int x, int y) {
        this.x = x;
        this.y = y;
        this.left = x;
        this.right = x;
        this.horizontal = x;
        this.top = y;
        this.vertical = y;
    }

    public BorderDefaults translate(int dx, int dy) {
        return new BorderDefaults(this.x + dx, this.y + dy);
    }

    public BorderDefaults offset(int dx, int dy) {
        return translate(dx, dy);
    }

    /** Moves the point by the same distance in both directions. */
    public BorderDefaults offset(int d) {
        return translate(d, d);
    }

    public BorderDefaults offsetX(int dx) {
        return translate(dx, 0);
    }

    /** The point taken relative to an origin at the offset the size gives (the point moved by it). */
    public BorderDefaults relativeTo(TwipSize size) {
        return translate(size.cx, size.cy);
    }

    public BorderDefaults offsetY(int dy) {
        return translate(0, dy);
    }

    public BorderDefaults shiftX(int dx) {
        return translate(dx, 0);
    }

    /** The point moved down by the offset. */
    public BorderDefaults withOffset(int dy) {
        return translate(0, dy);
    }

    public BorderDefaults addWidth(int dx) {
        return translate(dx, 0);
    }

    public BorderDefaults addHeight(int dy) {
        return translate(0, dy);
    }

    public BorderDefaults plus(TwipSize size) {
        return translate(size.cx, size.cy);
    }

    public static BorderDefaults read(RecordReader reader) throws SerializationException {
        int x = reader.readInt();
        int y = reader.readInt();
        return new BorderDefaults(x, y);
    }

    public static BorderDefaults load(RecordReader reader) throws SerializationException {
        return read(reader);
    }

    public static BorderDefaults readFrom(RecordReader reader) throws SerializationException {
        return read(reader);
    }

    public static BorderDefaults loadFrom(RecordReader reader) throws SerializationException {
        return read(reader);
    }

    public void store(ObjectWriter writer) throws SerializationException {
        writer.writeInt(this.x);
        writer.writeInt(this.y);
    }

    public void write(ObjectWriter writer) throws SerializationException {
        store(writer);
    }

    public void writeTo(ObjectWriter writer) throws SerializationException {
        store(writer);
    }

    public void saveContentsIn(ObjectWriter writer) throws SerializationException {
        store(writer);
    }

    public boolean equals(Object o) {
        if (!(o instanceof BorderDefaults)) {
            return false;
        }
        BorderDefaults other = (BorderDefaults) o;
        return this.x == other.x && this.y == other.y;
    }

    public int hashCode() {
        return 31 * this.x + this.y;
    }

    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
