package com.dranetor.reports.common;

/** Conversions between twips and points: 20 twips make one point. */
public final class Twip {
    static final int TWIPS_PER_POINT = 20;

    private Twip() {
    }

    public static double TwipsToPoints(int twips) {
        return twips / (double) TWIPS_PER_POINT;
    }

    /** Whole points, rounded to the nearest point. */
    public static int TwipsToPointsInt(int twips) {
        return (int) Math.round(twips / (double) TWIPS_PER_POINT);
    }

    /** Whole twips, rounded to the nearest twip. */
    public static int PointsToTwips(float points) {
        return Math.round(points * TWIPS_PER_POINT);
    }
}
