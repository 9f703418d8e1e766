package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.recordcontentmodel.IRCMNumericProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

/**
 * Implements all the {@link com.dranetor.reports.recordcontentmodel.IRCMNumericProperties} interface.
 * Is a wrapper class for the {@link com.dranetor.reports.reportdefinition.NumericFieldProperties} class.<br>
 * Instances are obtained from the {@link NumericFormatObjectPool}.<br>
 *
 */

public class NumericFormatObject extends ContentObjectBase implements IRCMNumericProperties
{
    /**
     * keep a reference to the numeric field properties
     */
    private NumericFieldProperties numericProperties = null;
    /**
     * Read-only pass-through to NumericFieldProperties. Every accessor requires init after the
     * object is obtained from the pool and before it is recycled; otherwise numericProperties is
     * null. The pool is fixed at construction, so recycle needs no lookup.
     */
    private final NumericFormatObjectPool numericPool;
    /**
     * Private, so instances are made only through NumericFormatObjectPool.createObject.
     */
    private NumericFormatObject()
    {
        numericPool = ContentObjectPools.getInstance().getNumericFormatPool();
    }
    /**
     * This initializer gives this class its main reference.
     * @param numericProp - the numeric field properties to reference.
     * @return this, initialized with the numericProp.
     */
    NumericFormatObject init(NumericFieldProperties numericProp)
    {
        // Stores the reference only, so later changes to the properties show through every
        // accessor. Not null-checked.
        this.numericProperties = numericProp;
        return this;
    }

    /**
     * Return the zero suppression property.
     * @return whether zeros should be suppressed or not.
     */
    public boolean suppressIfZero()
    {
        return numericProperties.getSuppressIfZero();
    }

    /**
     * Return the negative type property.
     * @return negative type property.
     */
    public NegativeType negativeType()
    {
        return numericProperties.getNegativeType();
    }

    /**
     * Return whether or not to use thousands separator.
     * @return whether or not to use thousands separator.
     */
    public boolean useThousandsSeparator()
    {
        return numericProperties.getUseThousandsSeparators();
    }

    /**
     * Return whether to use leading zero.
     * @return whether to use leading zero.
     */
    public boolean useLeadingZero()
    {
        return numericProperties.getUseLeadingZero();
    }

    /**
     * Return the number of digits following the decimal (right of the decimal point).
     * @return digits to right of decimal point.
     */
    public int nDecimalPlaces()
    {
        return numericProperties.getNDecimalPlaces();
    }

    /**
     * Return the rounding type property.
     * @return rounding type.
     */
    public RoundingType roundingType()
    {
        return numericProperties.getRoundingType();
    }

    /**
     * Return the currency symbol type.
     * @return CurrencySymbol type.
     */
    public CurrencySymbol currencySymbolType()
    {
        return numericProperties.getCurrencySymbolType();
    }

    /**
     * Get the boolean indicating whether only one currency symbol per page should be displayed.
     * @return whether only one currency symbol per page should be displayed.
     */
    public boolean useOneCurrencySymbolPerPage()
    {
        return numericProperties.getUseOneCurrencySymbolPerPage();
    }

    /**
     * Return currency position.
     * @return currency position.
     */
    public CurrencyPosition currencySymbolPosition()
    {
        // Accessor names follow the interface, not the properties getters; this one reads
        // getCurrencyPositionType.
        return numericProperties.getCurrencyPositionType();
    }

    /**
     * return string to use for thousands symbol.
     * @return string for thousands symbol.
     */
    public String thousandsSymbol()
    {
        return numericProperties.getThousandSymbol();
    }

    /**
     * return string to use for decimal symbol.
     * @return string for decimal symbol.
     */
    public String decimalSymbol()
    {
        return numericProperties.getDecimalSymbol();
    }

    /**
     * return string to use for the currency symbol.
     * @return string for currency symbol.
     */
    public String currencySymbol()
    {
        return numericProperties.getCurrencySymbol();
    }

    /**
     * Return a boolean value indicating if the field is allowed to clip.
     * @return boolean value indicating if the field is allowed to clip.
     */
    public boolean allowFieldClipping()
    {
        return numericProperties.getAllowFieldClipping();
    }

    /**
     * Return a boolean value indicating if the field should use accounting format.
     * @return boolean value indicating if the field is allowed to use accounting format.
     */
    public boolean useAccountingFormat()
    {
        return numericProperties.getUseAccountingFormat();
    }

    /**
     * Return a boolean value indicating if the field should reverse the sign.
     * @return boolean value indicating if the field should reverse the sign.
     */
    public boolean reverseSign()
    {
        // Reads getUseReverseSign; the names differ, as with currencySymbolPosition.
        return numericProperties.getUseReverseSign();
    }

    protected void recycle()
    {
        // The reference is cleared before release so the pooled instance does not keep the
        // properties reachable. The instance must not be used until init runs again.
        numericProperties = null;
        numericPool.recycleObject(this);
    }

    static class NumericFormatObjectPool extends ObjectPoolBase
    {
        void recycleObject(NumericFormatObject object)
        {
            super.release(object);
        }

        NumericFormatObject getObject()
        {
            return (NumericFormatObject)super.obtain();
        }

        protected ContentObjectBase createObject()
        {
            // The only place a NumericFormatObject is constructed.
            return new NumericFormatObject();
        }
    }

}
