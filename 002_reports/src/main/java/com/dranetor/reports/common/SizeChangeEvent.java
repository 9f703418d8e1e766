package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * An immutable rectangle in twips given by its edges: left and top inclusive, right and bottom the
 * far edges (right = left + width). The engine passes object bounds around as this type. Stored as
 * four ints: left, top, right, bottom.
 */
public final class SizeChangeEvent {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public SizeChangeEvent(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.x = left;
        this.y = top;
        this.width = right - left;
        this.height = bottom - top;
    }

    public SizeChangeEvent(BorderDefaults topLeft, TwipSize size) {
        this(topLeft.x, topLeft.y, topLeft.x + size.cx, topLeft.y + size.cy);
    }

    public SizeChangeEvent(BorderDefaults topLeft, BorderDefaults bottomRight) {
        this(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /** A resize from one size to another: from (old width, old height) to (new width, new height). */
    public SizeChangeEvent(TwipSize oldSize, TwipSize newSize) {
        this(oldSize.cx, oldSize.cy, newSize.cx, newSize.cy);
    }

    /** The change in size (new minus old for a resize event). */
    public TwipSize getChange() {
        return new TwipSize(width, height);
    }

    public static SizeChangeEvent read(RecordReader reader) throws SerializationException {
        int left = reader.readInt();
        int top = reader.readInt();
        int right = reader.readInt();
        int bottom = reader.readInt();
        return new SizeChangeEvent(left, top, right, bottom);
    }

    public void write(ObjectWriter writer) throws SerializationException {
        writer.writeInt(this.left);
        writer.writeInt(this.top);
        writer.writeInt(this.right);
        writer.writeInt(this.bottom);
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getX() {
        return this.left;
    }

    public int getY() {
        return this.top;
    }

    public int getLeftEdge() {
        return this.left;
    }

    public int getTopEdge() {
        return this.top;
    }

    public int getRightEdge() {
        return this.right;
    }

    public int getBottomEdge() {
        return this.bottom;
    }

    public int getLowestPoint() {
        return this.bottom;
    }

    public int getWidth() {
        return this.right - this.left;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    public TwipSize getSize() {
        return new TwipSize(getWidth(), getHeight());
    }

    public TwipSize getExtent() {
        return getSize();
    }

    public TwipSize getEffectiveSize() {
        return getSize();
    }

    public BorderDefaults getTopLeft() {
        return new BorderDefaults(this.left, this.top);
    }

    public BorderDefaults getPosition() {
        return getTopLeft();
    }

    public BorderDefaults getLocation() {
        return getTopLeft();
    }

    /** The rectangle moved by the given distances. */
    public SizeChangeEvent translate(int dx, int dy) {
        return new SizeChangeEvent(this.left + dx, this.top + dy, this.right + dx, this.bottom + dy);
    }

    /** The same top-left corner, width and height grown by the given amounts. */
    public SizeChangeEvent expand(int dx, int dy) {
        return new SizeChangeEvent(this.left, this.top, this.right + dx, this.bottom + dy);
    }

    /** Each edge moved back by the matching margin. */
    public SizeChangeEvent adjust(PageMargins margins) {
        return new SizeChangeEvent(this.left - margins.getLeft(), this.top - margins.getTop(),
                this.right - margins.getRight(), this.bottom - margins.getBottom());
    }

    /** Whether the point lies in the rectangle, edges included. */
    public boolean containsBorder(BorderDefaults point) {
        return point.x >= this.left && point.x <= this.right && point.y >= this.top && point.y <= this.bottom;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SizeChangeEvent)) {
            return false;
        }
        SizeChangeEvent r = (SizeChangeEvent) o;
        return this.left == r.left && this.top == r.top && this.right == r.right && this.bottom == r.bottom;
    }

    public int hashCode() {
        return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
    }

    public String toString() {
        return "[" + this.left + "," + this.top + "," + this.right + "," + this.bottom + "]";
    }
}
