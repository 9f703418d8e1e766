/*
 * Presents an AdornmentProperties object through the IFCMAdornments interface, reading every value
 * from it on each call and keeping no state besides that reference. Most getters forward one to
 * one, but several map to differently named properties: line spacing comes from the cumulative
 * width, double-line width from the total width, and the drop-shadow width and height from the
 * inner and outer gaps. hasBorders and the drop-shadow sizes are derived here from several
 * properties rather than read from one.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;

class AdornmentsAdapter implements IFCMAdornments
{
    final AdornmentProperties properties;
    
    public AdornmentsAdapter(AdornmentProperties properties)
    {
        this.properties = properties;
    }
    
    public LineStyle getTopLineStyle()
    {
        return this.properties.getTopLineStyle();
    }
    
    public LineStyle getBottomLineStyle()
    {
        return this.properties.getBottomLineStyle();
    }
    
    public LineStyle getRightLineStyle()
    {
        return this.properties.getRightLineStyle();
    }
    
    public LineStyle getLeftLineStyle()
    {
        return this.properties.getLeftLineStyle();
    }
    
    public Color getForeColour()
    {
        return this.properties.getForeColour();
    }
    
    public Color getBackColour()
    {
        return this.properties.getBackColour();
    }
    
    public int getLineWidth()
    {
        return this.properties.getLineWidth();
    }
    
    public FillStyle getFillStyle()
    {
        return this.properties.getFillStyle();
    }
    
    public TwipSize getCornerEllipse()
    {
        return this.properties.getCornerEllipse();
    }
    
    public int getLineSpacing()
    {
        // Answers with the properties' cumulative width.
        return this.properties.getCumulativeWidth();
    }
    
    /**
     * @return full border rectangle
     */
    public SizeChangeEvent calcFullRect(SizeChangeEvent scev)
    {
        return this.properties.applyInsets(scev);
    }
    
    public int getLineGap()
    {
        return this.properties.getLineGap();
    }
    
    public int getDoubleLineWidth()
    {
        return this.properties.getTotalWidth();
    }
    
    public boolean hasDropShadow()
    {
        return this.properties.hasDropShadow();
    }
    
    public boolean hasBorders()
    {
        // Borders count as absent only when all four sides are noLine; one styled side, say only
        // the left one, is enough to return true.
        if (this.properties.getTopLineStyle() == LineStyle.noLine && this.properties.getRightLineStyle() == LineStyle.noLine
                && this.properties.getBottomLineStyle() == LineStyle.noLine && this.properties.getLeftLineStyle() == LineStyle.noLine)
        {
            return false;
        }
        return true;
    }    
    
    public int getDropShadowWidth()
    {
        // Zero when there is no drop shadow, even if the inner gap is set; otherwise the inner gap
        // serves as the shadow width, and the outer gap likewise serves as its height below.
        return this.properties.hasDropShadow() ? this.properties.getInnerGap() : 0;
    }
    
    public int getDropShadowHeight()
    {
        return this.properties.hasDropShadow() ? this.properties.getOuterGap() : 0;
    }
    
    public int getDefaultsVector()
    {
        return this.properties.getDefaultsVector();
    }
    
    public int getID()
    {
        // The ID is the hash code of the wrapped properties, so adapters built over the same
        // properties object report the same ID.
        return AdornmentsAdapter.this.properties.hashCode();
    }
    
}
