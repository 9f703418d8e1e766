package com.dranetor.reports.common.imaging;

import com.dranetor.reports.common.BufferedCrystalImage;
import com.dranetor.reports.common.CrystalImage;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Makes placeholder pictures. */
public final class BitmapFactory {
    private static final int TWIPS_PER_INCH = 1440;
    private static final int RESOLUTION = 96;

    private BitmapFactory() {
    }

    /**
     * A white picture of the size in twips (at 96 pixels per inch) with a black frame and the text
     * drawn in black in the font, from its top left corner.
     */
    public static CrystalImage createBitmap(String text, Font font, int widthTwips, int heightTwips) {
        int width = Math.max(1, widthTwips * RESOLUTION / TWIPS_PER_INCH);
        int height = Math.max(1, heightTwips * RESOLUTION / TWIPS_PER_INCH);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.white);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.black);
            g.drawRect(0, 0, width - 1, height - 1);
            if (text != null) {
                g.setFont(font);
                g.drawString(text, 2, 2 + g.getFontMetrics().getAscent());
            }
        } finally {
            g.dispose();
        }
        return new BufferedCrystalImage(image);
    }
}
