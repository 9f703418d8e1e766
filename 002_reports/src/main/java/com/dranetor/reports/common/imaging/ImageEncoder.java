package com.dranetor.reports.common.imaging;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Turns image data of a format ImageIO reads (such as the BMP ColorQuantizer writes) into PNG data. */
public class ImageEncoder {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    /** The PNG data of the image; null when no data were set or they hold no readable image. */
    public byte[] encode() {
        if (this.data == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(this.data));
            if (image == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
