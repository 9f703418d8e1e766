package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * <code>NotNullFormulaField</code> represents a conditional formatting rule with the following format:
 *
 * <pre>
 * not isNull(formula) and formula
 * </pre>
 *
 */
class NotNullFormulaField extends GridLine
{
    // This object's formula
    private FieldDefinition formulaSource = null;

    /**
     * Creates a NFF instance
     */
    NotNullFormulaField()
    {
    }

    /**
     * Clones a NFF instance
     */
    NotNullFormulaField(NotNullFormulaField C)
    {
        super(C);
        // The copy shares the same formula source object, so the identity check in equals passes
        // for it.
        formulaSource = C.formulaSource;
    }

    /**
     * Returns a copy of the instance
     */
    GridLine copy()
    {
        return new NotNullFormulaField(this);
    }

    /**
     * Returns the node kind
     */
    NodeKind getNodeKind()
    {
        return NodeKind.NOT_NULL;
    }

    /**
     * Returns the current object's serialized specification
     */
    FormatConditionSpec getSpec()
    {
        FormatConditionSpec s = super.getSpec();
        // Throws NullPointerException if no formula is bound.
        s.setFormulaId(formulaSource.getID());
        return s;
    }

    /**
     * Initializes from the specification
     */
    void initialize(FormatConditionSpec s, FieldObject owner, ReadContext serNS)
    {
        // Try to load the formula
        if (s.getFormulaId() != null)
        {
            // The formula is looked up by ID in the read context. A missing ID or an unknown ID
            // ends in IllegalArgumentException below.
            formulaSource = (FieldDefinition) serNS.resolveField(s.getFormulaId());
        }

        // Sanity
        if (formulaSource == null)
            throw new IllegalArgumentException();

        // Sanity on style values (if present)
        FormulaValueType tp = formulaSource.getFormulaValueType();
        if (s.getPrimaryValue() != null)
        {
            // Each style value must have the formula's own value type; a mismatch throws
            // IllegalArgumentException.
            if (FormulaValueType.fromValueType(s.getPrimaryValue().getValueType()) != tp)
                throw new IllegalArgumentException();
            primaryStyle = StyleValues.fromValue(s.getPrimaryValue());
        }
        if (s.getAlternateValue() != null)
        {
            if (FormulaValueType.fromValueType(s.getAlternateValue().getValueType()) != tp)
                throw new IllegalArgumentException();
            alternateStyle = StyleValues.fromValue(s.getAlternateValue());
        }

        // Fill in styles if any is missing
        if (this.primaryStyle == null)
        {
            // This can't be
            Assert.check(false);
            // Falls back to the type's default only if execution continues past the assertion.
            primaryStyle = StyleValues.defaultFor(tp.toValueType());
        }
        // A missing alternate style is accepted and takes the type's default.
        if (alternateStyle == null)
            alternateStyle = StyleValues.defaultFor(tp.toValueType());

        // Initialize from the parent
        super.initialize(s, owner, serNS);
    }

    /**
     * Compares for generic equality. Returns true iff they are both <code>NotNullFormulaField</code> instances dealing with
     * the same formula
     */
    public boolean equals(Object obj)
    {
        if ((obj == null) || (!(obj instanceof NotNullFormulaField)))
            return false;
        if (this == obj)
            return true;

        NotNullFormulaField that = (NotNullFormulaField) obj;
        // Formula sources are compared by identity, not by equals.
        return super.equals(that) && (this.formulaSource == that.formulaSource);
    }

    /**
     * Overrides <code>Object.hashCode</code>. See the contract therein.
     */
    public int hashCode()
    {
        // Consistent with equals: the identity of the same source gives the same hash, and no
        // source adds 0.
        return 37 * super.hashCode() + ((formulaSource == null) ? 0 : formulaSource.hashCode());
    }

    /**
     * Writes the object kind, then passes control up the chain, then writes the formula reference.
     * @param to is valid Report Writer
     * @param parentObject parent object that contains field value sources
     * @exception ReportException - keep the serialisation stream valid
     * @exception SerializationException - keep state valid
     */
    public void writeTo(ObjectWriter to, FieldObject parentObject) throws ReportException,
                                                                SerializationException
    {
        // Order: kind code, base data, formula reference. loadFrom reads the last two in the same
        // order.
        to.storeInt(GridLine.NodeKind.NOT_NULL.getCode());
        super.writeTo(to, parentObject);
        formulaSource.writeReference(to);
    }

    /**
     * Reads the object's content and resolves the formula source.
     * @param RPTIn
     * @param parent
     * @throws SerializationException
     * @throws ReportException
     */
    public void loadFrom(RecordReader RPTIn, FieldObject parent)
        throws SerializationException, ReportException
    {
        super.loadFrom(RPTIn, parent);
        ReadContext rc = parent.getDocument().getReadContext();
        Assert.check(rc != null);
        ReportSection section = parent.getSection();
        // The formula reference is resolved within the parent's section.
        formulaSource = (FieldDefinition) rc.readField(RPTIn, section);
    }

    /**
     * Writes the record header, the GridLine properties and the formula source name.
     * @param ObjOut passed in the writeTo process
     * @param defn report definition view for information exchange
     * @throws ReportException
     * @throws SerializationException
     */
    void writeContent(ObjectWriter ObjOut, ReportDefinitionView defn) throws ReportException,
                                                          SerializationException
    {
        ObjOut.beginRecord(342, 1792, 4);
        writeBaseContent(ObjOut, false); // call our parent

        // Write the formula source name
        ReadContext rctxt = defn.getFormatProperties();
        // Both writing and reading go through the format-properties context, so the written field
        // reference is resolved against that same context.
        rctxt.writeField(formulaSource, ObjOut);

        ObjOut.endRecord(); // format properties end node
    }

    /**
     * Reads the GridLine properties and the formula source name.
     * @param CFRArchive opened stream for reading
     * @param defn report definition view for information exchange
     * @throws ReportException
     * @throws SerializationException
     */
    void readContent(RecordReader CFRArchive, ReportDefinitionView defn) throws ReportException,
                                                              SerializationException
    {
        // Read the GridLine properties
        readBaseContent(CFRArchive);

        // Read the formula source name and fetch the correspondent object
        ReadContext rctxt = defn.getFormatProperties();
        formulaSource = (FieldDefinition) rctxt.readFieldRecord(CFRArchive);

        CFRArchive.endRecord(); // end object
    }

    /**
     * Returns <code>formulaSource</code> in formula text format
     */
    String buildFormulaText()
    {
        String frm = formulaSource.getFormulaForm();
        // The formula form appears twice. For example, a form of {@x} gives "not isNull({@x}) and
        // {@x}".
        return new StringBuffer("not isNull(").append(frm).append(") and ").
            append(frm).toString();
    }

    /**
     * Returns the current formula
     */
    FieldDefinition getFormula()
    {
        return formulaSource;
    }

    /**
     * Observe formulas
     */
    GridLine.ChangeResult onChange(Object sender, ChangeEvent evt, FieldDefinition contextNS)
    {
        if (sender == formulaSource)
        {
            // Removal takes precedence: destroyed, deleted or detached sources, or a new value
            // this rule no longer accepts.
            if ((evt == ChangeEvent.DESTROYED) || (evt == ChangeEvent.DELETED)
                || (evt == ChangeEvent.DETACHED)
                || ((evt == ChangeEvent.VALUE_CHANGED) && !acceptsValue(formulaSource.getValue())))
            {
                return GridLine.ChangeResult.REMOVE;
            }
            else if (evt == ChangeEvent.RENAMED)
            {
                // A rename asks only for a rebuild; the formula text embeds the formula's form
                // twice.
                return GridLine.ChangeResult.REBUILD;
            }
            else if (evt == ChangeEvent.VALUE_CHANGED)
            {
                // Pick up changes
                Assert.check(acceptsValue(formulaSource.getValue()));
                // An accepted new value is applied in place, and the result stays UNCHANGED.
                applyValue(formulaSource.getValue());
            }
        }
        return GridLine.ChangeResult.UNCHANGED;
    }
}
