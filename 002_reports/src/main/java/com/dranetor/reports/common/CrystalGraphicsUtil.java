package com.dranetor.reports.common;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Conversions between twips and device pixels. An inch is 1440 twips; a screen has the default
 * resolution of 96 pixels per inch unless the toolkit reports its own (not when headless).
 */
public final class CrystalGraphicsUtil {
    private static final int TWIPS_PER_INCH = 1440;
    private static final int DEFAULT_SCREEN_RESOLUTION = 96;

    private CrystalGraphicsUtil() {
    }

    public static int GetDefaultScreenResolution() {
        return DEFAULT_SCREEN_RESOLUTION;
    }

    /** The screen's pixels per inch. */
    public static int GetScreenResolution() {
        if (GraphicsEnvironment.isHeadless()) {
            return DEFAULT_SCREEN_RESOLUTION;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /** Pixels at the given resolution (pixels per inch), rounded. */
    public static int TwipsToPixelsInt(int resolution, int twips) {
        return (int) Math.round(twips * (double) resolution / TWIPS_PER_INCH);
    }

    /** Pixels on the screen, rounded. */
    public static int TwipsToPixelsInt(int twips) {
        return TwipsToPixelsInt(GetScreenResolution(), twips);
    }

    /** Twips of screen pixels, rounded. */
    public static int PixelsToTwipsInt(int pixels) {
        return (int) Math.round(pixels * (double) TWIPS_PER_INCH / GetScreenResolution());
    }
}
