/*
 * An immutable x/y position; offset and its one-axis forms return a new Coordinate and leave this
 * one unchanged.
 */
package com.dranetor.reports.common;

/** An immutable position in twips in a grid's layout. */
public final class Coordinate {
    public final int x;
    public final int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The sums are plain int additions, so very large offsets wrap around instead of failing.
     */
    public Coordinate offset(int dx, int dy) {
        return new Coordinate(this.x + dx, this.y + dy);
    }

    public Coordinate offsetX(int dx) {
        return offset(dx, 0);
    }

    public Coordinate offsetY(int dy) {
        return offset(0, dy);
    }
}
