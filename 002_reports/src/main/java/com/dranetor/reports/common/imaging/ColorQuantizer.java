package com.dranetor.reports.common.imaging;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Reduces an image to a palette of 2^bits colours (1 to 8 bits) and writes it as a palette bitmap
 * (BMP). The palette is the even RGB grid that gives red and green the larger share of the bits
 * (3-3-2 for 8 bits); each pixel takes the nearest grid colour.
 */
public class ColorQuantizer {
    private final int redBits;
    private final int greenBits;
    private final int blueBits;
    private BufferedImage indexed;

    public ColorQuantizer(int bits) {
        if (bits < 1 || bits > 8) {
            throw new IllegalArgumentException("bits must be 1 to 8: " + bits);
        }
        this.redBits = (bits + 2) / 3;
        this.greenBits = (bits + 1) / 3;
        this.blueBits = bits / 3;
    }

    /** Grabs the image's pixels and maps them to the palette. */
    public void setImage(Image image) throws InterruptedException, IOException {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] pixels = new int[width * height];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        if (!grabber.grabPixels()) {
            throw new IOException("the image pixels could not be grabbed");
        }
        IndexColorModel palette = palette();
        this.indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, palette);
        byte[] indexes = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = level(p >> 16, this.redBits);
            int g = level(p >> 8, this.greenBits);
            int b = level(p, this.blueBits);
            indexes[i] = (byte) ((r << (this.greenBits + this.blueBits)) | (g << this.blueBits) | b);
        }
        this.indexed.getRaster().setDataElements(0, 0, width, height, indexes);
    }

    /** Writes the quantized image as a BMP file. */
    public void write(OutputStream out) throws IOException {
        if (this.indexed == null) {
            throw new IOException("no image set");
        }
        if (!ImageIO.write(this.indexed, "bmp", out)) {
            throw new IOException("no BMP writer");
        }
    }

    /** The grid level (0 .. 2^bits - 1) nearest to the 8-bit channel value. */
    private static int level(int channel, int bits) {
        int max = (1 << bits) - 1;
        return max == 0 ? 0 : ((channel & 0xff) * max + 127) / 255;
    }

    private IndexColorModel palette() {
        int size = 1 << (this.redBits + this.greenBits + this.blueBits);
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            r[i] = channel(i >> (this.greenBits + this.blueBits), this.redBits);
            g[i] = channel(i >> this.blueBits, this.greenBits);
            b[i] = channel(i, this.blueBits);
        }
        return new IndexColorModel(8, size, r, g, b);
    }

    private static byte channel(int index, int bits) {
        int max = (1 << bits) - 1;
        return (byte) (max == 0 ? 0 : (index & max) * 255 / max);
    }
}
