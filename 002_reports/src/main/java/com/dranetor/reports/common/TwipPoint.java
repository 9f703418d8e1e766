package com.dranetor.reports.common;

/** An immutable point in twips. */
public final class TwipPoint {
    public final int x;
    public final int y;

    public TwipPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
