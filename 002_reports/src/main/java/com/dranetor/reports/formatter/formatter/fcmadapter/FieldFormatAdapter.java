/*
 * Presents a field's report-definition properties as an IFCMFieldFormat. The system-default flag
 * is read straight from the wrapped FieldProperties. Each format getter builds a fresh adapter
 * around one property group taken from that same definition. Callers therefore get a new object on
 * every call, and nothing is cached between calls.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMDateFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMDateTimeFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.formattedcontentmodel.IFCMTimeFormat;
import com.dranetor.reports.reportdefinition.FieldProperties;

/**
 * FieldFormatAdapter is a simple adapter of <code>FieldProperties</code> to <code>IFCMFieldFormat</code>.
 */
public class FieldFormatAdapter implements IFCMFieldFormat
{
    /**
     * The single source for every format getter below; being final, it is never replaced after
     * construction.
     */
    final FieldProperties reportDefinition;


    public FieldFormatAdapter(FieldProperties reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#useSystemDefaultFormatting()
     */
    public boolean useSystemDefaultFormatting()
    {
        // Callers can check this flag before asking for a specific format, since the format
        // getters build their adapters whether or not it is set.
        return reportDefinition.isSystemDefaultFormatting();
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getNumericFormat()
     */
    public IFCMNumericFormat getNumericFormat()
    {
        // A new adapter is created on each call, so two results from this getter are never the
        // same object; a caller that needs one stable instance should keep the one it got.
        return new NumericFormatAdapter(reportDefinition.getTextProperties());
    }

    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getCurrencyFormat()
     */
    public IFCMNumericFormat getCurrencyFormat()
    {
        return new NumericFormatAdapter(reportDefinition.getFontProperties());
    }
    
    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getBooleanFormat()
     */
    public IFCMBooleanFormat getBooleanFormat()
    {
        return new BooleanFormat(reportDefinition.getBorderProperties());
    }

    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getDateFormat()
     */
    public IFCMDateFormat getDateFormat()
    {
        return new DateFormatAdapter(reportDefinition.getParagraphProperties());
    }

    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getTimeFormat()
     */
    public IFCMTimeFormat getTimeFormat()
    {
        return new TimeFormatAdapter(reportDefinition.getLineProperties());
    }

    
    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getDateTimeFormat()
     */
    public IFCMDateTimeFormat getDateTimeFormat()
    {
        return new DateTimeFormatAdapter(reportDefinition.getHyperlinkProperties());
    }

    
    /**
     * @see com.dranetor.reports.formattedcontentmodel.IFCMFieldFormat#getStringFormat()
     */
    public IFCMStringFormat getStringFormat()
    {
        return new StringFormat(reportDefinition.getStringProperties());
    }

}
