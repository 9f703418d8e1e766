/*
 * Encodes a 30 by 20 pixel image at 192 dots per inch, reads it back, and checks its resolution,
 * its size in twips and its scaled PNG output.
 */
package com.dranetor.reports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageDataTest {
    @Test
    public void dibDataReadsBackWithItsSizeAndResolution() throws Exception {
        BufferedImage pixels = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        pixels.setRGB(0, 0, Color.RED.getRGB());
        byte[] dib = new DibEncoder(pixels, new Dimension(192, 192)).encode();
        CrystalImage image = CrystalImage.createImage(dib);
        assertEquals(192, image.getResolution().width);
        // 30 and 20 pixels at 192 per inch, with 1440 twips to an inch, give 225 by 150 twips.
        assertEquals(new TwipSize(225, 150), image.getSize());
        BufferedImage scaled = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image.getPngData(new Rectangle(15, 15))));
        assertEquals(15, scaled.getWidth());
        // Fitting into a 15 by 15 box keeps the 3 to 2 shape, so the result is 15 by 10.
        assertEquals(10, scaled.getHeight());
        assertNull(CrystalImage.createImage(new byte[] { 1, 2, 3, 4, 5 }));
    }
}
