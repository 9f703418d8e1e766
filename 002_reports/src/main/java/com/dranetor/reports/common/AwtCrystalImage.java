package com.dranetor.reports.common;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** An image of an AWT image (such as a rendered chart), copied into a BufferedImage at 96 pixels per inch. */
public class AwtCrystalImage extends CrystalImage {
    public AwtCrystalImage(Image image) {
        super(toBuffered(image), null);
    }

    private static BufferedImage toBuffered(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = buffered.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return buffered;
    }
}
