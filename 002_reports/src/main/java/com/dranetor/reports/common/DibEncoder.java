/*
 * Converts the image to an opaque RGB raster through toRgb, writes the header fields at fixed
 * offsets with putInt and putShort, then copies the pixels into rows. encode keeps no state
 * between calls, so each call rebuilds the whole byte array.
 */
package com.dranetor.reports.common;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Writes an image as a 24-bit DIB: a 40-byte BITMAPINFOHEADER (little-endian) followed by the rows
 * bottom-up, each pixel blue, green, red, each row padded to a multiple of 4 bytes. The resolution
 * (pixels per inch) goes into the header as pixels per metre.
 */
public class DibEncoder {
    private static final int HEADER_SIZE = 40;
    private static final double INCHES_PER_METRE = 1 / 0.0254;

    private final Image image;
    private final Dimension resolution;

    public DibEncoder(Image image, Dimension resolution) {
        this.image = image;
        this.resolution = resolution;
    }

    public byte[] encode() {
        BufferedImage rgb = toRgb(this.image);
        int width = rgb.getWidth();
        int height = rgb.getHeight();
        // Three bytes per pixel rounded up to a multiple of 4: a width of 5 gives 15 + 3 = 18,
        // masked down to 16.
        int rowSize = (width * 3 + 3) & ~3;
        byte[] dib = new byte[HEADER_SIZE + rowSize * height];
        putInt(dib, 0, HEADER_SIZE);
        putInt(dib, 4, width);
        // A positive height marks the rows as stored bottom-up.
        putInt(dib, 8, height);
        putShort(dib, 12, 1);
        putShort(dib, 14, 24);
        // Compression 0 means the pixel bytes are uncompressed.
        putInt(dib, 16, 0);
        putInt(dib, 20, rowSize * height);
        // At 96 pixels per inch, 96 × 39.37 ≈ 3779.5, rounded to 3780 pixels per metre.
        putInt(dib, 24, (int) Math.round(this.resolution.width * INCHES_PER_METRE));
        putInt(dib, 28, (int) Math.round(this.resolution.height * INCHES_PER_METRE));
        for (int y = 0; y < height; y++) {
            // Image row y lands at stored row height - 1 - y, so the top row is written last.
            int at = HEADER_SIZE + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int pixel = rgb.getRGB(x, y);
                // getRGB packs 0xAARRGGBB, so the low byte is blue, then green, then red; alpha is
                // dropped.
                dib[at++] = (byte) pixel;
                dib[at++] = (byte) (pixel >> 8);
                dib[at++] = (byte) (pixel >> 16);
            }
        }
        return dib;
    }

    private static BufferedImage toRgb(Image image) {
        if (image instanceof BufferedImage && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_RGB) {
            return (BufferedImage) image;
        }
        // Drawing onto a new TYPE_INT_RGB image blends any transparency over its initial black.
        BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rgb;
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
        b[at + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }
}
