package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ImageScaling;
import com.dranetor.reports.common.TwipSize;

/**
 * A report object that shows a picture: a picture object with its picture stored in the report,
 * or an object whose picture is made elsewhere (a blob field's value, a chart). Such an object
 * knows the size of its unscaled picture and how the picture is cropped and scaled to the object.
 */
public abstract class GraphicReportObject extends ReportObject
{
    GraphicReportObject(SectionContract section)
    {
        super(section);
    }

    /** The size of the unscaled picture: without a picture of its own, the object's size. */
    public TwipSize getOriginalSize()
    {
        return new TwipSize(getWidth(), getHeight());
    }

    /** How the picture is shown: without crop margins of its own, uncropped at the object's size. */
    public ImageScaling getImageScaling()
    {
        return new ImageScaling(new ImageScaling.Margins(0, 0, 0, 0), getOriginalSize(), new TwipSize(getWidth(), getHeight()));
    }

    public boolean isPictureLike()
    {
        return true;
    }
}
