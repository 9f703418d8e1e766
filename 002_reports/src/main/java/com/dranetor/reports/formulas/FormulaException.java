package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

import java.util.Locale;

/**
 * A formula cannot be compiled or evaluated. The message's argument {0} is the object at fault (an
 * operand field, variable or function) when given, else the formula's text.
 */
public class FormulaException extends ReportException
{
    private static final long serialVersionUID = 1L;

    private int startLocation = -1;
    private int endLocation = -1;

    public FormulaException(Throwable cause)
    {
        super(cause);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, FormulaInfo formula)
    {
        super(factory, resourceKey, formula == null ? null : formula.getText());
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, FormulaInfo formula, Object culprit)
    {
        super(factory, resourceKey, culprit != null ? String.valueOf(culprit) : (formula == null ? null : formula.getText()));
    }

    /** An error found at the characters start..end (end exclusive) of the formula text; {0} is the start. */
    public FormulaException(CrystalResourcesFactory factory, String resourceKey, int startLocation, int endLocation)
    {
        super(factory, resourceKey, Integer.valueOf(startLocation));
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    /** Character offset in the formula text where the error starts, -1 when not known. */
    public int getStartLocation()
    {
        return this.startLocation;
    }

    /** Character offset in the formula text where the error ends (exclusive), -1 when not known. */
    public int getEndLocation()
    {
        return this.endLocation;
    }

    /** The message in the locale; with withPosition it is followed by the error's place in the formula text when known. */
    public String getLocalizedMessage(Locale locale, boolean withPosition)
    {
        String message = getLocalizedMessage(locale);
        if (!withPosition || this.startLocation < 0)
        {
            return message;
        }
        return message + " (" + this.startLocation + ")";
    }
}
