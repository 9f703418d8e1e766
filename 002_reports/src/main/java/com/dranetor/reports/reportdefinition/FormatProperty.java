package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;

import java.util.Set;

/**
 * The base class for all FormatProperty types.
 */
public abstract class FormatProperty
{
    /**
     * Creates a new FormatProperty object for a particular format property kind.
     * Returns null if the kind is null or not recognized.
     */
    static FormatProperty createFormat (PropertyKind id, String name)
    {
        if (id == null)
            return null;

        // Each known code maps to one subclass; a code outside 0 to 4 falls through to the null
        // return below.
        switch (id.getCode ())
        {
            case 0:
                return new BooleanFormulaField (name);
            case 1:
                    return new NumberFormula (name);
            case 2:
                    return new NumberFormula2 (name);
            case 3:
                    return new ColourFormulaField (name);
            case 4:
                    return new StringFormula (name);
        }

        return null;
    }


    /**
     * Package constructor.
     * @param name The name of the format property.  For example: UseASuppressionFormula, WidowThreshold, etc.
     * @param value The default value for the format property.  This is the value that will be used when the reference formulas
     *   are null or don't give a value.
     * @param fallbackRef Reference to formula that is the second choice for this property, if applicable.
     * @param primaryRef Reference to formula that is the first choice for this property, if applicable.
     */
    FormatProperty (String name, FieldValue value, Formula fallbackRef, Formula primaryRef)
    {
        this.name = name;
        this.value = value;
        // The setters are used instead of plain assignment so each formula is attached to this
        // property and hasRefsCache is reset.
        setFallbackRef (fallbackRef);
        setPrimaryRef (primaryRef);
    }



    /**
     * Returns a deep copy of the given object
     * @param fmtProp the FormatProperty to copy from
     * @return a copy of the given object, or null if the given object is null
     */
    static public FormatProperty copy (FormatProperty fmtProp)
    {
        if (fmtProp == null)
            return null;

        FormatProperty formatProperty = fmtProp.newInstance();
        // The value object is shared with the source; only the two formulas go through
        // Formula.copy.
        formatProperty.value = fmtProp.value;
        formatProperty.setFallbackRef (Formula.copy (fmtProp.fallbackRef));
        formatProperty.setPrimaryRef (Formula.copy (fmtProp.primaryRef));
        return formatProperty;

    }


    /**
     * Returns the format property name.
     */
    public String getName ()
    {
        return name;
    }

    public abstract FormulaValueType getType ();


    /**
     * Returns the property value.  This is the value that will be used when the reference formulas
     * are null or don't give a value.
     */
    public FieldValue getValue ()
    {
        return value;
    }

    void setValue (FieldValue value)
    {
        this.value = value;
    }

    /**
     * Returns the formula reference that is the second choice for this property, if applicable.
     */
    public Formula getFallbackRef ()
    {
        return fallbackRef;
    }


    void setFallbackRef (Formula fallbackRef)
    {
        this.fallbackRef = fallbackRef;
        attachRef (this.fallbackRef);
    }


    /**
     * Returns the formula reference that is the first choice for this property, if applicable.
     */
    public Formula getPrimaryRef ()
    {
        return primaryRef;
    }

    void setPrimaryRef (Formula primaryRef)
    {
        this.primaryRef = primaryRef;
        attachRef (this.primaryRef);
    }

    void setValue (FormulaValue val)
    {
        setValue ((FieldValue)val);
    }


    /**
     * Attaches the given oref or field, as an owner field of this format property.
     * @param ref the oref to attach.
     * @see #attachRef(Formula,boolean)
     */
    protected void attachRef (Formula ref)
    {
        attachRef (ref, true);
    }

    /**
     * Attaches the given oref or field, as an owner field of this format property,
     * and clears the cached reference state.
     *
     * @param ref the oref to attach.
     * @param forceEval true to force an immediate re-evaluation
     * @see #attachRef(Formula)
     */
    protected void attachRef (Formula ref, boolean forceEval)
    {
        Formula.attach (ref, this, forceEval);
        // Any attach, even of a null formula, makes the next hasReferences call recompute.
        hasRefsCache = null;
    }



    public void collectRefs (Set toRef, TraversalContext ctxt)
    {
        FieldDefinition2.collectFormulaDependencies (fallbackRef, toRef, ctxt);
        FieldDefinition2.collectFormulaDependencies (primaryRef, toRef, ctxt);
    }


    private Boolean hasRefsCache;


    /**
     * Returns true if either reference formula is usable.  The result is cached until a reference is attached.
     */
    public boolean hasReferences ()
    {
        // A null cache means not yet computed. The result is false only when both formulas are
        // null or invalid; one usable formula is enough for true.
        if (hasRefsCache == null)
            hasRefsCache = (ReportFormula.isNullOrInvalid (fallbackRef) && ReportFormula.isNullOrInvalid (primaryRef)) ? Boolean.FALSE : Boolean.TRUE;

        return hasRefsCache.booleanValue ();
    }


    /**
     * Returns the format property value to use for a given formula.
     * @param orefOfProp the formula being evaluated for this property.
     * @param ctxt the formula context to evaluate under.
     * @return the current value of the fallback reference if the given formula is the primary
     *   reference and a fallback exists; otherwise the property value.
     */
    public FormulaValue getValueFor (Formula orefOfProp, FormulaContext ctxt)
            throws FormulaException
    {
        // Compared by identity, so only the primary formula itself receives the fallback's current
        // value and builds on it instead of the stored default. Any other formula gets the stored
        // value.
        if (orefOfProp == primaryRef && ! ReportFormula.isNullOrInvalid (fallbackRef))
            return ctxt.getCurValue (fallbackRef);

        return getFormulaValue ();
    }

    public FormatProperty resolve (CellRange rg)
    throws FieldException
    {
        // Without a usable formula the property already holds its final value.
        if (! hasReferences ())
            return this;

        FormulaValue val = null;
        // The primary formula wins; the fallback is evaluated only when the primary is null or
        // invalid or yields null.
        try {
        if (! ReportFormula.isNullOrInvalid (primaryRef))
            val = (FormulaValue)rg.evaluate (primaryRef);
        if (val == null  &&  ! ReportFormula.isNullOrInvalid (fallbackRef))
            val = (FormulaValue)rg.evaluate (fallbackRef);
        } catch (com.dranetor.reports.common.ReportException e) {
            throw e instanceof FieldException ? (FieldException)e : new FieldException(e);
        }

        return withValue (val);
    }

    protected FormatProperty withValue (FormulaValue val)
    {
        // A null or unchanged result keeps this instance, so resolve returns the same object when
        // nothing changed.
        if (val == null  ||  val.equals (getFormulaValue ()))
            return this;

        // Only the value is set on the new instance; this instance is left untouched.
        FormatProperty prop = newInstance ();
        prop.setValue (val);
        return prop;
    }

    /**
     * Returns a new instance of this FormatProperty.  This is used by copy () and withValue ().
     */
    abstract FormatProperty newInstance ();

    // Returns the property value as a FormulaValue.
    FormulaValue getFormulaValue ()
    {
        // Holds only when the stored value is a FormulaValue; any other FieldValue fails this
        // cast.
        return (FormulaValue)getValue ();
    }


    public String toString ()
    {
        return "FormatProperty [" + name + "=" + value + ", " + fallbackRef + ", " + primaryRef + "]";
    }


    // instance variables
    private final String name;
    private FieldValue value;
    private Formula fallbackRef;
    private Formula primaryRef;

    // The names callers use for the members above.

    /** The formula that sets the property: the first choice. */
    public Formula getFormula ()
    {
        return getPrimaryRef ();
    }

    public Formula getFormulaAlt ()
    {
        return getFallbackRef ();
    }

    void setFormula (Formula formula)
    {
        setPrimaryRef (formula);
    }

    void setFormulaAlt (Formula formula)
    {
        setFallbackRef (formula);
    }
}
