package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BufferedCrystalImage;
import com.dranetor.reports.common.CachedImage;
import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.MetafileImage;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ImageType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.MessageDigest;

/**
 * FormattedReportObject representing an image.
 */
public abstract class ImageObject extends FormattedReportObject
{
    /**
     * Returned by both getTimestamp and getCacheTime.
     */
    protected long timestamp;

    ImageObject(Boundary start, Boundary end, ReportObject ro, CellRange cellRange)
        throws FormatterException
    {
        super(start, end, ro, cellRange);
    }

    /**
     * Returns <code>true</code> if the image has a transparent background.
     *
     * @return <code>true</code> if the image has a transparent background.
     */
    public abstract boolean isTransparent();

    public abstract byte[] getImageBytes();
    public abstract byte[] getImageData();
    public abstract ImageType getImageType();
    public abstract ICrystalImage getImage();

    public ReportDefinitionView getFormatDefinition()
    {
        return ((ReportObject) getReportObject()).getDocument();
    }

    public void accept(FormatterState state)
        throws EncapsulationException
    {
        super.accept(state);
        state.addObject(this);
    }

    /**
     * Mode 1 draws images only after and mode 2 only before. Mode 3 draws transparent images both
     * before and after, and opaque ones after. Mode 4 draws each image once: before if
     * transparent, after otherwise. Unknown modes draw neither.
     */
    public boolean shouldDrawBefore(FormatterState.ImageMode mode)
    {
        switch (mode.getCode())
        {
            case 1:
                return false;

            case 2:
                return true;

            case 3:
                return isTransparent();

            case 4:
                return isTransparent();

            default:
                return false;
        }
    }

    public boolean shouldDrawAfter(FormatterState.ImageMode mode)
    {
        switch (mode.getCode())
        {
            case 1:
                return true;

            case 2:
                return false;

            case 3:
                return true;

            case 4:
                return !isTransparent();

            default:
                return false;
        }
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Returns null if MD5 is unavailable or if hashing fails, including when getImageBytes returns
     * null. Callers must handle a null hash.
     */
    public byte[] getImageHash()
    {
        byte[] hash = null;

        byte[] data = getImageBytes();

        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        }
        catch (Exception e)
        {
            // leave hash as null
        }

        return hash;
    }

    /**
     * Returns an image suitable for displaying on screen.
     * If the image does not need to be scaled, its current representation can be used.
     * Otherwise the image needs to be resampled at the screen resolution.
     *
     * @return an image suitable for displaying on screen.
     */
    public ICrystalImage getScreenImage()
    {
        return renderImage(CrystalGraphicsUtil.GetScreenResolution(), true);
    }

    /**
     * Returns an image for rendering at the specified resolution.
     *
     * @param resolution the resolution at which to render the ICrystalImage.
     * @param onscreenResolution whether to render at the screen resolution instead.
     * @return an image suitable for rendering at the specified resolution.
     */
    public ICrystalImage renderImage(int resolution, boolean onscreenResolution)
    {
        ICrystalImage img = getImage();

        // If the image is null don't draw anything
        if (img == null) return null;
        // Non-metafile images with no padding, and whose formatted size equals the default size,
        // are returned as they are. Metafiles are always rasterized.
        if (!(img instanceof MetafileImage) && isUnscaled()) return img;

        int resolutionUsed = 0;
        if (onscreenResolution)
        {
            resolutionUsed = CrystalGraphicsUtil.GetScreenResolution();
        }
        else
        {
            // At a non-screen resolution, a cached image uses its own horizontal resolution
            // instead of the requested one.
            if (img instanceof CachedImage)
            {
                // Use the cached image's own resolution.
                resolutionUsed = img.getResolution().width;
            }
            else
            {
                resolutionUsed = resolution;
            }
        }
        TwipSize twipSize = getFormattedSize();
        // A zero width or height returns null, since a BufferedImage cannot have a zero dimension.
        if ((twipSize.getWidth() == 0) || (twipSize.getHeight() == 0)) return null;

        BufferedImage bitmap;
        Graphics2D g;

        // Falls back to opaque white when there are no adornments or no background colour.
        Color fillColour = null;
        if (adornments != null)
        {
            // Fill in a background colour, if needed.
            fillColour = adornments.getBackgroundColour();
        }

        if (fillColour == null)
            fillColour = defaultColor;

        // This image type has no alpha channel, so the fill colour shows wherever the drawn image
        // leaves pixels uncovered.
        bitmap = new BufferedImage(CrystalGraphicsUtil.TwipsToPixelsInt(resolutionUsed, twipSize.cx), CrystalGraphicsUtil.TwipsToPixelsInt(resolutionUsed, twipSize.cy), BufferedImage.TYPE_3BYTE_BGR);

        g = bitmap.createGraphics();
        g.setColor(fillColour);
        g.fillRect(0, 0, CrystalGraphicsUtil.TwipsToPixelsInt(resolutionUsed,twipSize.cx),
                CrystalGraphicsUtil.TwipsToPixelsInt(resolutionUsed,twipSize.cy));
        // Drawing is done in points (72 per inch), so scaling by resolution/72 maps points to
        // pixels. At 144 dpi the scale is 2.
        float scale = (float)resolutionUsed / 72.0f;
        g.scale(scale, scale);

        // Draw image in correct location.
        drawImage(g);

        g.dispose();

        return new BufferedCrystalImage(bitmap);
    }

    protected final Color defaultColor = new Color(255,255,255,255);

    protected void drawImage(Graphics2D g)
    {
        // The image to use
        ICrystalImage img = getImage();
        if (img == null)
            return;

        Color fillColour = null;
        if (adornments != null)
        {
            // Fill in a background colour, if needed.
            fillColour = adornments.getBackgroundColour();
        }

        if (fillColour == null)
            fillColour = defaultColor;

        // Bounds are in twips and are converted to points, matching the point-based scale set in
        // renderImage.
        SizeChangeEvent bounds = getBounds();

        // Draw the image within its bounds.
        img.draw(g,
                     Twip.TwipsToPointsInt(bounds.getX()),
                     Twip.TwipsToPointsInt(bounds.getY()),
                     Twip.TwipsToPointsInt(bounds.getWidth()),
                     Twip.TwipsToPointsInt(bounds.getHeight()),
                     fillColour
                );
    }


    protected abstract SizeChangeEvent getBounds();

    /**
     * Unscaled means no start or end padding and a formatted size equal to the default size.
     */
    protected boolean isUnscaled()
    {
        return ((getEndPadding() == 0) && (getStartPadding() == 0) && (getFormattedSize().equals(getDefaultSize())));
    }

    public long getCacheTime()
    {
        return timestamp;
    }
}
