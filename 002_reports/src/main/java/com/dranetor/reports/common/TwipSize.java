/*
 * Holds an immutable twip width and height, and reads or writes it through the record reader and
 * object writer as two ints, width first. Load and store do the work. LoadFrom and saveContentsIn
 * only delegate to them, so either pair of names uses the same layout.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/** An immutable width and height in twips (1/20 point). Stored as two ints, width first. */
public final class TwipSize {
    public static final TwipSize ZERO_SIZE = new TwipSize(0, 0);
    /**
     * Both sides are the largest int, so this size is never exceeded by a real width or height.
     */
    public static final TwipSize MAX_SIZE = new TwipSize(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public final int cx;
    public final int cy;
    /** The width and height again, under the names some callers use. */
    public final int x;
    public final int y;

    public TwipSize(int cx, int cy) {
        this.cx = cx;
        this.cy = cy;
        this.x = cx;
        this.y = cy;
    }

    public int getWidth() {
        return this.cx;
    }

    public int getHeight() {
        return this.cy;
    }

    /**
     * Reads the width before the height. This order must match store, or a saved size comes back
     * with its axes swapped.
     */
    public static TwipSize Load(RecordReader reader) throws SerializationException {
        int cx = reader.readInt();
        int cy = reader.readInt();
        return new TwipSize(cx, cy);
    }

    public static TwipSize LoadFrom(RecordReader reader) throws SerializationException {
        return Load(reader);
    }

    public void store(ObjectWriter writer) throws SerializationException {
        writer.writeInt(this.cx);
        writer.writeInt(this.cy);
    }

    public void saveContentsIn(ObjectWriter writer) throws SerializationException {
        store(writer);
    }

    public boolean equals(Object o) {
        if (!(o instanceof TwipSize)) {
            return false;
        }
        TwipSize other = (TwipSize) o;
        return this.cx == other.cx && this.cy == other.cy;
    }

    /**
     * Uses only cx and cy, the same fields equals compares. For example, 10 by 20 twips hashes to
     * 31*10+20 = 330; large values just wrap on overflow.
     */
    public int hashCode() {
        return 31 * this.cx + this.cy;
    }

    public String toString() {
        return "TwipSize[" + this.cx + "," + this.cy + "]";
    }
}
