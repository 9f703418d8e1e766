package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.ImageFormat;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A raster image held as a BufferedImage with its resolution (96 pixels per inch unless its data
 * says otherwise). createImage reads PNG, JPEG, GIF, BMP files and DIB data (a bitmap without its
 * file header, as pictures are stored in reports).
 */
public abstract class CrystalImage implements ICrystalImage {
    private static final int TWIPS_PER_INCH = 1440;
    private static final int DEFAULT_RESOLUTION = 96;
    private static final int BMP_FILE_HEADER_SIZE = 14;

    private final BufferedImage image;
    private final Dimension resolution;

    protected CrystalImage(BufferedImage image, Dimension resolution) {
        this.image = image;
        this.resolution = resolution == null ? new Dimension(DEFAULT_RESOLUTION, DEFAULT_RESOLUTION) : resolution;
    }

    /** The image the data hold, or null when they hold no image this class can read. */
    public static CrystalImage createImage(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        Dimension resolution = null;
        byte[] readable = data;
        int headerSize = littleInt(data, 0);
        if (headerSize == 40 || headerSize == 108 || headerSize == 124) {
            readable = withBmpFileHeader(data, headerSize);
            int xPelsPerMetre = data.length >= 32 ? littleInt(data, 24) : 0;
            int yPelsPerMetre = data.length >= 32 ? littleInt(data, 28) : 0;
            if (xPelsPerMetre > 0 && yPelsPerMetre > 0) {
                resolution = new Dimension((int) Math.round(xPelsPerMetre * 0.0254), (int) Math.round(yPelsPerMetre * 0.0254));
            }
        }
        try {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(readable));
            return decoded == null ? null : new BufferedCrystalImage(decoded, resolution);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The data in the form a report stores pictures in: the DIB data of the image they hold. Data
     * that hold no image this class can read are returned as they are.
     */
    public static byte[] toDibData(byte[] data) {
        CrystalImage image = createImage(data);
        return image == null ? data : image.getDibData();
    }

    /** A BMP file of DIB data: the 14-byte file header in front, pointing past header and palette. */
    private static byte[] withBmpFileHeader(byte[] dib, int headerSize) {
        int bitCount = dib.length >= 16 ? (dib[14] & 0xFF) | (dib[15] & 0xFF) << 8 : 24;
        int compression = dib.length >= 20 ? littleInt(dib, 16) : 0;
        int coloursUsed = dib.length >= 36 ? littleInt(dib, 32) : 0;
        int paletteSize = bitCount <= 8 ? (coloursUsed == 0 ? 1 << bitCount : coloursUsed) * 4 : coloursUsed * 4;
        if (compression == 3 && headerSize == 40) {
            paletteSize += 12;
        }
        byte[] file = new byte[BMP_FILE_HEADER_SIZE + dib.length];
        file[0] = 'B';
        file[1] = 'M';
        putLittleInt(file, 2, file.length);
        putLittleInt(file, 10, BMP_FILE_HEADER_SIZE + headerSize + paletteSize);
        System.arraycopy(dib, 0, file, BMP_FILE_HEADER_SIZE, dib.length);
        return file;
    }

    private static int littleInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putLittleInt(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
        b[at + 2] = (byte) (value >> 16);
        b[at + 3] = (byte) (value >> 24);
    }

    public Dimension getResolution() {
        return new Dimension(this.resolution);
    }

    public TwipSize getSize() {
        return new TwipSize(this.image.getWidth() * TWIPS_PER_INCH / this.resolution.width,
                this.image.getHeight() * TWIPS_PER_INCH / this.resolution.height);
    }

    /** The size of the image in pixels. */
    public Dimension getPixelSize() {
        return new Dimension(this.image.getWidth(), this.image.getHeight());
    }

    public void draw(Graphics2D g, int x, int y, int width, int height, Color background) {
        g.drawImage(this.image, x, y, width, height, background, null);
    }

    /** Any raster format; a metafile format (EMF) only from a metafile, which this image is not. */
    public boolean canFetchAs(ImageFormat format) {
        return format != ImageFormat.EMF || canFetchAsMetafile();
    }

    public boolean canFetchAsMetafile() {
        return false;
    }

    public byte[] getMetafileData() {
        return null;
    }

    public byte[] getDibData() {
        return getDibData(null, null);
    }

    public byte[] getDibData(Color background) {
        return getDibData(null, background);
    }

    public byte[] getDibData(Rectangle bounds) {
        return getDibData(bounds, null);
    }

    public byte[] getDibData(Rectangle bounds, Color background) {
        return new DibEncoder(fitted(bounds, background), this.resolution).encode();
    }

    /** Writes the image as a BMP file: its DIB data with the file header in front. */
    public void saveAsDIBFile(OutputStream out) throws IOException {
        byte[] dib = getDibData();
        out.write(withBmpFileHeader(dib, littleInt(dib, 0)));
    }

    public byte[] getPngData(Rectangle bounds) {
        return getPngData(bounds, null);
    }

    public byte[] getPngData(Rectangle bounds, Color background) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(fitted(bounds, background), "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /** JPEG data at the quality 0 to 100. */
    public byte[] getJpegData(Rectangle bounds, int quality) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            return null;
        }
        ImageWriter writer = writers.next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageOutputStream stream = ImageIO.createImageOutputStream(out);
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            writer.write(null, new IIOImage(fitted(bounds, Color.WHITE), null, null), param);
            stream.close();
        } catch (IOException e) {
            return null;
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** The image as opaque RGB on the background (white if none), scaled down to fit the bounds. */
    private BufferedImage fitted(Rectangle bounds, Color background) {
        int width = this.image.getWidth();
        int height = this.image.getHeight();
        if (bounds != null && (width > bounds.width || height > bounds.height)) {
            double scale = Math.min(bounds.width / (double) width, bounds.height / (double) height);
            width = Math.max(1, (int) Math.round(width * scale));
            height = Math.max(1, (int) Math.round(height * scale));
        }
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(this.image, 0, 0, width, height, background == null ? Color.WHITE : background, null);
        g.dispose();
        return rgb;
    }
}
