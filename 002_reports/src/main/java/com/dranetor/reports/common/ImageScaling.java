package com.dranetor.reports.common;

/**
 * How a picture is shown: the crop margins taken off the image (twips of the unscaled image), the
 * image's size and the size the cropped image is shown at; the scale of each axis is the shown size
 * over the cropped image size (1 when the cropped image is empty). Immutable.
 */
public final class ImageScaling {
    /** The crop margins, in twips of the unscaled image. */
    public static final class Margins {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;

        public Margins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getLeft() {
            return this.left;
        }

        public int getTop() {
            return this.top;
        }

        public int getRight() {
            return this.right;
        }

        public int getBottom() {
            return this.bottom;
        }
    }

    private final Margins margins;
    private final TwipSize imageSize;
    private final TwipSize shownSize;

    public ImageScaling(Margins margins, TwipSize imageSize, TwipSize shownSize) {
        this.margins = margins;
        this.imageSize = imageSize;
        this.shownSize = shownSize;
    }

    /** Crop margins for an image of the size given (width, height), shown at no size yet. */
    public ImageScaling(Margins margins, int imageWidth, int imageHeight) {
        this(margins, new TwipSize(imageWidth, imageHeight), new TwipSize(0, 0));
    }

    public Margins getMargins() {
        return this.margins;
    }

    /** The width of the unscaled image. */
    public int getImageWidth() {
        return this.imageSize.cx;
    }

    /** The height of the unscaled image. */
    public int getImageHeight() {
        return this.imageSize.cy;
    }

    /** The size scaled by the scale of each axis, rounded. */
    public TwipSize scale(TwipSize size) {
        return new TwipSize((int) Math.round(size.cx * scale(this.shownSize.cx, croppedWidth())),
                (int) Math.round(size.cy * scale(this.shownSize.cy, croppedHeight())));
    }

    /** The same shown size for an image of another size (the image is scaled to it). */
    public ImageScaling withImageSize(TwipSize size) {
        return new ImageScaling(this.margins, size, this.shownSize);
    }

    /** The image of the size shown at its natural size (scale 1). */
    public ImageScaling withNaturalSize(TwipSize size) {
        return new ImageScaling(this.margins, size, new TwipSize(size.cx - this.margins.left - this.margins.right,
                size.cy - this.margins.top - this.margins.bottom));
    }

    /** The image of the size scaled to fit the shown size given. */
    public ImageScaling fitTo(TwipSize size, TwipSize shownSize) {
        return new ImageScaling(this.margins, size, shownSize);
    }

    private int croppedWidth() {
        return this.imageSize.cx - this.margins.left - this.margins.right;
    }

    private int croppedHeight() {
        return this.imageSize.cy - this.margins.top - this.margins.bottom;
    }

    private static double scale(int shown, int cropped) {
        return cropped <= 0 ? 1.0 : shown / (double) cropped;
    }
}
