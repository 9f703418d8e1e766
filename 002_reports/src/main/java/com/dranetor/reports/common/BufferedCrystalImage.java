package com.dranetor.reports.common;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/** An image of the pixels of a BufferedImage, at 96 pixels per inch unless given another resolution. */
public class BufferedCrystalImage extends CrystalImage {
    public BufferedCrystalImage(BufferedImage image) {
        super(image, null);
    }

    BufferedCrystalImage(BufferedImage image, Dimension resolution) {
        super(image, resolution);
    }
}
