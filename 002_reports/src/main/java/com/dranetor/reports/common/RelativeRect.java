package com.dranetor.reports.common;

/** An immutable rectangle in twips measured from an object's origin, given by its edges. */
public final class RelativeRect {
    final int left;
    final int top;
    final int right;
    final int bottom;

    public RelativeRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
