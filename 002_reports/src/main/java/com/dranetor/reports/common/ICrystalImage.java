package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.ImageFormat;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * An image of a report: it draws itself and hands out its pixels as DIB (a Windows bitmap without
 * its file header), PNG or JPEG data. A bounding rectangle, where given, caps the size of the
 * data in pixels (the image is scaled down to fit, keeping its proportions); a background colour
 * fills what the image leaves transparent.
 */
public interface ICrystalImage {
    /** Pixels per inch, across and down. */
    Dimension getResolution();

    /** The size at its resolution, in twips. */
    TwipSize getSize();

    /** The size of the image in pixels. */
    Dimension getPixelSize();

    void draw(Graphics2D g, int x, int y, int width, int height, Color background);

    boolean canFetchAs(ImageFormat format);

    boolean canFetchAsMetafile();

    byte[] getMetafileData();

    byte[] getDibData();

    byte[] getDibData(Color background);

    byte[] getDibData(Rectangle bounds);

    byte[] getDibData(Rectangle bounds, Color background);

    /** Writes the image as a BMP file (its DIB data with the file header in front). */
    void saveAsDIBFile(java.io.OutputStream out) throws java.io.IOException;

    byte[] getPngData(Rectangle bounds);

    byte[] getPngData(Rectangle bounds, Color background);

    byte[] getJpegData(Rectangle bounds, int quality);
}
