package com.dranetor.reports.common;

/** An immutable rectangle in twips measured from a section's origin, given by its edges. */
public final class AbsoluteRect {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public AbsoluteRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The relative rectangle placed at the origin (its edges moved by the origin's x and y). */
    public AbsoluteRect(RelativeRect relative, BorderDefaults origin) {
        this(relative.left + origin.x, relative.top + origin.y, relative.right + origin.x, relative.bottom + origin.y);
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

    public AbsoluteRect translate(int dx, int dy) {
        return new AbsoluteRect(this.left + dx, this.top + dy, this.right + dx, this.bottom + dy);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AbsoluteRect)) {
            return false;
        }
        AbsoluteRect r = (AbsoluteRect) o;
        return this.left == r.left && this.top == r.top && this.right == r.right && this.bottom == r.bottom;
    }

    public int hashCode() {
        return ((this.left * 31 + this.top) * 31 + this.right) * 31 + this.bottom;
    }
}
