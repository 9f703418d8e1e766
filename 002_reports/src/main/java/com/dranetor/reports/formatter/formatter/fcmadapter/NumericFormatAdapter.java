/*
 * Exposes the numeric and currency display settings of a NumericFieldProperties object to the
 * formatted-content model. Every getter reads the wrapped definition at call time and returns its
 * value as is. The one exception is getZeroValue, which hides the stored zero text unless the
 * definition reports a custom one. The adapter keeps no copies, so each answer reflects the
 * definition's settings at the moment of the call.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

/**
 * NumericFormatAdapter is a simple adapter of <code>NumericFieldProperties</code> to <code>IFCMNumericFormat</code>.
 */
public class NumericFormatAdapter implements IFCMNumericFormat
{    
    /**
     * The only state; being final, it keeps an adapter bound to one definition for its whole
     * lifetime.
     */
    final NumericFieldProperties numericDefinition;


    public NumericFormatAdapter(NumericFieldProperties numericDefinition)
    {
        this.numericDefinition = numericDefinition;
    }


    /**
     * Position and symbol type come back as enums, while getCurrencySymbol below gives the symbol
     * text itself.
     */
    public CurrencyPosition getCurrencyPositionType()
    {
        return numericDefinition.getCurrencyPositionType();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getNegativeType()
     */
    public NegativeType getNegativeType()
    {
        return numericDefinition.getNegativeType();
    }


    public CurrencySymbol getCurrencySymbolType()
    {
        return numericDefinition.getCurrencySymbolType();
    }

    public RoundingType getRoundingType()
    {
        return numericDefinition.getRoundingType();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getNDecimalPlaces()
     */
    public int getNDecimalPlaces()
    {
        // Passed through without any range check; whatever count the definition holds is what
        // callers receive.
        return numericDefinition.getNDecimalPlaces();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getThousandSymbol()
     */
    public String getThousandSymbol()
    {
        return numericDefinition.getThousandSymbol();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getDecimalSymbol()
     */
    public String getDecimalSymbol()
    {
        return numericDefinition.getDecimalSymbol();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getCurrencySymbol()
     */
    public String getCurrencySymbol()
    {
        return numericDefinition.getCurrencySymbol();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#getZeroValue()
     */
    public String getZeroValue()
    {
        // When the custom flag is off, a caller sees null instead of whatever text the definition
        // holds; with the flag on, the stored value is passed through as is, even if it is empty.
        if (numericDefinition.hasCustomZeroValue())
            return numericDefinition.getZeroValue();
        else
            return null;
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#suppressingIfZero()
     */
    public boolean suppressingIfZero()
    {
        // Suppression is a separate flag from the custom zero text; both can be set at once, and
        // this adapter does not combine or reconcile them.
        return numericDefinition.getSuppressIfZero();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#useThousandsSeparators()
     */
    public boolean useThousandsSeparators()
    {
        return numericDefinition.getUseThousandsSeparators();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#useLeadingZero()
     */
    public boolean useLeadingZero()
    {
        return numericDefinition.getUseLeadingZero();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#useOneCurrencySymbolPerPage()
     */
    public boolean useOneCurrencySymbolPerPage()
    {
        return numericDefinition.getUseOneCurrencySymbolPerPage();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#useReverseSign()
     */
    public boolean useReverseSign()
    {
        return numericDefinition.getUseReverseSign();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#useAccountingFormat()
     */
    public boolean useAccountingFormat()
    {
        return numericDefinition.getUseAccountingFormat();
    }


    /* (non-Javadoc)
     * @see com.dranetor.reports.formattedcontentmodel.IFCMNumericFormat#allowingFieldClipping()
     */
    public boolean allowingFieldClipping()
    {
        return numericDefinition.getAllowFieldClipping();
    }

}
