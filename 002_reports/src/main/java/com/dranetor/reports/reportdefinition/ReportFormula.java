package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDefinition;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.List;
import java.util.Set;

/**
 * A user-defined formula field.
 */
public class ReportFormula extends FieldDefinition implements FormulaDefinition
{

    /** Prefix character for formulas */
    public static final char FORMULA_PREFIX = '@';

    /**
     * Set while building dependencies, to catch circular references.
     */
    private boolean inCheck = false;

    /*
     * Inner formula, copied along with this formula and included in its dependencies.
     */
    private ReportFormula innerFormula;

    public static ReportFormula createFromReader(RecordReader reader, FieldManagerBase fieldManager) throws ReportException, SerializationException
    {
        // The empty name and STANDARD type only serve until the record is read; the formula type
        // read from the record decides whether a Formula replaces this instance.
        ReportFormula formula = new ReportFormula(fieldManager, "", FormulaType.STANDARD); // dummy constructor
        formula.initFromReader(reader, fieldManager);

        // A FORMULA-type field is rebuilt as a Formula from the instance just read, and the
        // instance just read is dropped.
        if (formula.getFormulaType() == FormulaType.FORMULA) {
            formula = new Formula(formula); // make into a Formula
        }

        return formula;
    }

    public static ReportFormula createFromParts(RecordReader reader, FieldManagerBase fieldManager, List parts) throws ReportException, SerializationException {
        ReportFormula formula = new ReportFormula(fieldManager, "", FormulaType.STANDARD); // dummy constructor

        // The size is taken before parsing, so the loop below rewrites only the references that
        // parsing this formula appended to the list.
        int count = parts.size();
        formula.parseInto(reader, fieldManager, parts);

        ReportFormula newFormula = null;

        if (formula.getFormulaType() == FormulaType.FORMULA) {
            newFormula = new Formula(formula);
        }

        // This check runs after the FORMULA check, so a sort-order formula becomes an
        // AggregateFormula even when its type is FORMULA.
        if (formula.isSortOrderFormula()) {
            newFormula = new AggregateFormula(formula);
        }

        if (newFormula != null) {
            // update the references to this formula to point at the correct class
            for (int i = count; i < parts.size(); i++) {
                // Entries appended by parseInto are assumed to be FieldReference2; any still
                // pointing at the discarded instance are redirected to the replacement.
                FieldReference2 ref = (FieldReference2) (parts.get(i));
                if (ref.formula == formula) {
                    ref.formula = newFormula;
                }
            }
            return newFormula;
        }

        return formula;
    }

    /**
     * Constructor.
     */
    public ReportFormula(FieldManagerBase fieldManager, String name, FormulaType formulaType)
    {
        super(fieldManager, name, formulaType);
        // New formulas start with the default null treatment; the copy constructor takes the
        // source's treatment instead.
        setNullTreatment2(FormulaInfo.NullTreatment.DEFAULT);
    }

    /**
     * A formula not yet in a field manager, with its text, syntax and null treatment.
     */
    protected ReportFormula(FormulaType formulaType, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    {
        super(formulaType, text, syntax);
        setNullTreatment2(nullTreatment != null ? nullTreatment : FormulaInfo.NullTreatment.DEFAULT);
    }

    /**
     * Copy ctor.
     */
    ReportFormula(ReportFormula other)
    {
        super(other);

        setNullTreatment2(other.getNullTreatment());
        evaluationTiming = other.evaluationTiming;

        // The inner formula gets its own registered copy through copy(), not a shared reference; a
        // null inner formula stays null.
        innerFormula = copy(other.innerFormula);
    }

    /** A formula is a formula field (its references are stored and found by the formula kind). */
    public boolean isFormulaField()
    {
        return true;
    }

    public boolean isEvaluatable()
    {
        return true;
    }

    void setNullTreatment2(FormulaInfo.NullTreatment nullTreatment)
    {
        this.getFormulaInfo().setNullTreatment(nullTreatment);
    }

    void setInnerFormula(ReportFormula innerFormula)
    {
        this.innerFormula = innerFormula;
    }

    ReportFormula getInnerFormula()
    {
        return this.innerFormula;
    }

    /**
     * Returns null for null input. Formula instances are copied by Formula.copyFormula; any other
     * formula is copied here and added to the copy's field manager.
     */
    static ReportFormula copy(ReportFormula baseFormula)
    {
        if (baseFormula == null) {
            return null;
        }
        if (baseFormula instanceof Formula) {
            return Formula.copyFormula((Formula) baseFormula);
        }
        ReportFormula formula = new ReportFormula(baseFormula);
        formula.dataDefinition.addFormulaField(formula);
        return formula;
    }

    /**
     * Compiles the formula; range and array result types are not allowed.
     */
    public void compile(FormulaContext ctx) throws FormulaException
    {
        // The base compile must run first so the result type is known; a range or array result
        // marks the formula info invalid before throwing.
        super.compile(ctx);
        FormulaValueType fType = this.getFormulaValueType();
        if (fType.isRange() || fType.isArray()) {
            this.getFormulaInfo().invalidate();
            throw new FormulaException(ReportDefinitionResources.getFactory(), "FormulaResultTypeNotAllowed", this.getFormulaInfo());
        }
    }

    /**
     * Gets the field expression on this formula.
     */
    public FieldExpression getFieldExpression2(FormulaContext ctx, boolean lockForWriting, FieldExpression.Mode expressionMode)
    {
        return this.dataDefinition.getReportDefinition().getFormulaManager().getFormulaService().getFieldExpression(this, ctx, lockForWriting, expressionMode);
    }

    public static boolean isNullOrInvalid(ReportFormula field)
    {
        return (field == null || field.isInvalid());
    }

    /**
     * Returns true if the field expression is not compilable, for whatever reason.
     */
    public boolean isInvalid()
    {
        // A formula with no code counts as invalid even if its code is otherwise marked valid.
        return !this.getFormulaInfo().hasValidCode() || this.getFormulaInfo().hasNoCode();
    }

    /**
     * Evaluate the expression.
     */
    public FormulaValue evaluate(FormulaContext ctx) throws FormulaException
    {
        return this.dataDefinition.getReportDefinition().getFormulaManager().getFormulaService().evaluate(this, ctx);
    }

    /**
     * Evaluate the expression to a pboolean.
     */
    public boolean evaluateBoolean(FormulaContext ctx) throws FormulaException, FormulaEvaluationException
    {
        FormulaValue fv = this.evaluate(ctx);
        // A null result reads as false; any non-boolean result throws instead of being converted.
        if (fv == null) {
            return false;
        }
        if (fv instanceof BooleanValue) {
            BooleanValue bv = (BooleanValue) fv;
            return bv.getBoolean();
        }
        else {
            throw new FormulaEvaluationException(ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToBoolean", this.getName());
        }
    }

    /**
     * Evaluate the expression to a String.
     */
    public String evaluateString(FormulaContext ctx) throws FormulaException, FormulaEvaluationException
    {
        FormulaValue fv = this.evaluate(ctx);
        // A null result reads as an empty string; any non-string result throws instead of being
        // converted.
        if (fv == null) {
            return "";
        }
        if (fv instanceof StringValue) {
            StringValue bv = (StringValue) fv;
            return bv.getString();
        }
        else {
            throw new FormulaEvaluationException(ReportDefinitionResources.getFactory(), "FormulaDoesntEvalToString", this.getName());
        }
    }

    /**
     * Builds the dependencies of this formula and of its inner formula into the given set.
     */
    public void buildDependencies(Set result, TraversalContext tc) throws DependencyException
    {
        try {
            // Reaching this formula again while its own dependencies are still being built means
            // it is being re-entered, so circularity is checked.
            if (this.inCheck) {
                this.checkCircularity();
            }

            this.inCheck = true;
            super.buildDependencies(result, tc);
            // Dependencies of the inner formula go into the same set as this formula's own.
            FieldDefinition2.buildDependencySet(this.innerFormula, result, tc);
        }
        finally {
            // The flag is cleared on every exit, including when a DependencyException is thrown.
            this.inCheck = false;
        }
    }

    public static void writeFormula(ObjectWriter writer, ReportFormula formula) throws ReportException, SerializationException
    {
        // A presence flag is written first so a null formula can be stored; readFormula checks it
        // with isPresent.
        boolean written = (formula != null);
        writer.writeBoolean(written);
        if (written) {
            formula.write(writer);
        }
    }

    void write(ObjectWriter writer) throws ReportException, SerializationException
    {
        // Field order is base fields, name, text, syntax, type code, extra flags, then the alert
        // and shared-side-effect flags; readers depend on this order.
        super.writeTo(writer);

        // write the name and text
        writer.writeString(this.name);
        writer.writeString(this.getText());

        writer.writeInt(this.getSyntax2().value());
        writer.writeInt(this.getFormulaType().getCode());

        // grab the newint extra flags, and write them out
        int extraFlags = this.getExtraFlags();
        writer.writeInt(extraFlags);

        // Get whether or not the formula uses the Alert function and write it out.
        boolean usesAlertFunction = this.usesAlertFunction();
        writer.writeBoolean(usesAlertFunction);
        // Get whether or not the formula could have side-effects on shared variables and write it out.
        boolean hasSharedSideEffects = this.hasSideEffectsOnSharedVariables();
        writer.writeBoolean(hasSharedSideEffects);
    }

    void parseInto(RecordReader reader, FieldManagerBase fieldManager, List parts) throws ReportException, SerializationException
    {
        this.dataDefinition = fieldManager;
        // A field manager is required; it is assigned before the base class reads any fields.
        Assert.isTrue(this.dataDefinition != null);

        // Same record as initFromReader, but base fields are read through the parts list so field
        // references can be collected.
        reader.beginRecord(119, 1792, 101); // formula field record

        // read all of the field manager fields from the base class
        super.readFormulaWithList(reader, parts);

        // Get whether or not the formula uses the Alert function and read it in.
        if (reader.remainingCount() > 0) {
            boolean usesAlertFunction = reader.readBoolean();
            this.setAlertFlag(usesAlertFunction);
        }

        // Get whether or not the formula could have side-effects on shared variables and read it in.
        if (reader.remainingCount() > 0) {
            boolean hasSharedSideEffects = reader.readBoolean();
            this.setSharedSideEffects(hasSharedSideEffects);
        }

        reader.endRecord();
    }

    /**
     * Reads the current record.
     */
    void initFromReader(RecordReader reader, FieldManagerBase fieldManager) throws ReportException, SerializationException
    {
        this.dataDefinition = fieldManager;
        Assert.isTrue(this.dataDefinition != null);

        reader.beginRecord(119, 1792, 101); // formula field record

        // read all of the field manager fields from the base class
        super.readFields(reader);

        if (reader.remainingCount() > 0) {
            boolean usesAlertFunction = reader.readBoolean();
            this.setAlertFlag(usesAlertFunction);
        }

        if (reader.remainingCount() > 0) {
            boolean hasSharedSideEffects = reader.readBoolean();
            this.setSharedSideEffects(hasSharedSideEffects);
        }
        reader.endRecord();
    }

    void writeFields(ObjectWriter writer) throws ReportException, SerializationException
    {
        // The two flags are written last, matching the optional trailing reads in initFromReader
        // and parseInto.
        writer.beginRecord(119, 1792, 4); // formula field record
        super.writeFields(writer);

        // Get whether or not the formula uses the Alert function and write it out.
        boolean usesAlertFunction = this.usesAlertFunction();
        writer.writeBoolean(usesAlertFunction);

        // Get whether or not the formula could have side-effects on shared variables and write it out.
        boolean hasSharedSideEffects = this.hasSideEffectsOnSharedVariables();
        writer.writeBoolean(hasSharedSideEffects);

        writer.endRecord();
    }

    static ReportFormula readFormula(RecordReader reader, ReadContext readContext, Object creator) throws ReportException, SerializationException
    {
        Assert.isTrue(readContext != null);
        ReportFormula formula = null;
        // Absent data yields null without reading a value.
        boolean written = reader.isPresent();
        if (written) {
            formula = (ReportFormula) FieldDefinition2.swapFieldReferences(formula, readContext.readValue(reader, null), creator);
        }
        return formula;
    }


    // The names callers use for the members above and those of FieldDefinition.

    /** When the formula is evaluated (while reading records, or at print time). */
    private FormulaInfo.EvaluationTiming evaluationTiming = FormulaInfo.EvaluationTiming.DEFAULT;

    public FormulaInfo.EvaluationTiming getEvaluationTiming()
    {
        return evaluationTiming;
    }

    public void setEvaluationTiming(FormulaInfo.EvaluationTiming timing)
    {
        if (timing != evaluationTiming)
        {
            evaluationTiming = timing;
            invalidate2();
        }
    }

    public FormulaInfo.Syntax getSyntax()
    {
        return getSyntax2();
    }

    public String getFormulaText()
    {
        return getText();
    }

    public FormulaInfo.NullTreatment getOptions()
    {
        return getNullTreatment();
    }

    public FieldManagerBase getReportContext()
    {
        return getDataDefinition();
    }

    /** No text (or only blanks). */
    public boolean isBlank()
    {
        String text = getText();
        return text == null || text.trim().length() == 0;
    }

    /** Empties the text, keeping the syntax. */
    public void clear()
    {
        setText("", getSyntax2());
    }

    public void invalidate()
    {
        invalidate2();
    }

    public void markForRecompile()
    {
        invalidate2();
    }

    public static boolean isEmptyFormula(ReportFormula formula)
    {
        return formula == null || formula.isBlank();
    }

    public static boolean isEmpty(ReportFormula formula)
    {
        return isEmptyFormula(formula);
    }

    public static ReportFormula read(RecordReader reader, FieldManagerBase fieldManager) throws ReportException, SerializationException
    {
        return createFromReader(reader, fieldManager);
    }

    static ReportFormula loadFormula(RecordReader reader, ReadContext readContext, Object creator) throws ReportException, SerializationException
    {
        return readFormula(reader, readContext, creator);
    }

    public static void saveFormula(ObjectWriter writer, ReportFormula formula) throws ReportException, SerializationException
    {
        writeFormula(writer, formula);
    }

    /** When the formula is evaluated (= getEvaluationTiming). */
    public FormulaInfo.EvaluationTiming getEvaluationTime()
    {
        return getEvaluationTiming();
    }

    /** The formula is evaluated while the report prints. */
    public boolean isPrintTimeFormula()
    {
        return getEvaluationTiming() == FormulaInfo.EvaluationTiming.PRINT;
    }

    public boolean isPrintTime()
    {
        return isPrintTimeFormula();
    }

    public boolean isVisible()
    {
        return !isHidden();
    }

    // --- formulas ---

    /** Reached again while its own dependencies are being built: a circular reference. */
    void checkCircularity() throws DependencyException
    {
        throw new DependencyException(this);
    }

    /** A formula with text (a blank one does nothing). */
    public boolean isEnabled()
    {
        return !isBlank();
    }

    /** A formula of a formatted field property (a Formula). */
    public boolean isFieldFormula()
    {
        return this instanceof Formula;
    }

    public boolean hasSharedDependencies()
    {
        return dependsOnSharedVariables();
    }

    /** True when one of the formula's operands is a special field of one of the given kinds. */
    private boolean usesSpecialField(SpecialVarFieldType[] kinds)
    {
        for (java.util.Iterator it = getFormulaInfo().getOperandFields().iterator(); it.hasNext();)
        {
            Object operand = it.next();
            if (operand instanceof SpecialVarField)
            {
                SpecialVarFieldType type = ((SpecialVarField) operand).getSpecialVarType();
                for (int i = 0; i < kinds.length; i++)
                {
                    if (type == kinds[i])
                        return true;
                }
            }
        }
        return false;
    }

    public boolean usesPageNumber()
    {
        return usesSpecialField(new SpecialVarFieldType[] {SpecialVarFieldType.PAGE_NUMBER, SpecialVarFieldType.PAGE_N_OF_M});
    }

    public boolean usesTotalPageCount()
    {
        return usesSpecialField(new SpecialVarFieldType[] {SpecialVarFieldType.TOTAL_PAGE_COUNT, SpecialVarFieldType.PAGE_COUNT, SpecialVarFieldType.PAGE_N_OF_M});
    }

    /** Uses functions that read the printing state (previous/next record, record counter ...). */
    public boolean referencesPrintState()
    {
        return usesPrintOnlyFunction();
    }

    /** Uses the group number/index of the group being printed. */
    public boolean referencesGroupState()
    {
        return usesSpecialField(new SpecialVarFieldType[] {SpecialVarFieldType.GROUP_NUMBER, SpecialVarFieldType.GROUP_INDEX});
    }

    /** Uses the page number or page count. */
    public boolean referencesPageState()
    {
        return usesPageNumber() || usesTotalPageCount();
    }

    public boolean isSpecialSortFormula()
    {
        return isSortOrderFormula();
    }

    /** Its value can change between two evaluations at one place (it is not constant). */
    public boolean isVolatile()
    {
        return !isConstantFormula();
    }

    public boolean hasVariables()
    {
        return !getFormulaInfo().getVariables().isEmpty();
    }

    /** Evaluated while the records are read. */
    public boolean isRuntime()
    {
        return isEvalTimeRecord();
    }

    /** A group order formula (the formula a group is ordered by). */
    public boolean isGroupFormula()
    {
        return isGroupOrder();
    }

    /** The formula has valid compiled code for its current text. */
    public boolean isCompiled()
    {
        return getFormulaInfo().hasValidCode();
    }

    /** Sets the text and syntax (= setText). */
    public void setFormula(String text, FormulaInfo.Syntax syntax)
    {
        setText(text, syntax);
    }

    /** Sets how null operands are treated (getOptions gives it back). */
    public void setOptions(FormulaInfo.NullTreatment nullTreatment)
    {
        setNullTreatment2(nullTreatment);
    }

    /** The formula's name, text, syntax and null treatment. */
    public FormulaSpec getFormula()
    {
        return new FormulaSpec(getName(), getText(), getSyntax2(), getNullTreatment());
    }

    // --- cross-tab references: derived from the compiled formula's operand fields ---

    /** Operand kinds asked by referencesOperand. */
    static final int CROSSTAB_ROW = 0;
    static final int CROSSTAB_COLUMN = 1;
    static final int CROSSTAB_CELL = 2;
    static final int GROUP_SUMMARY = 3;

    /**
     * Whether an operand field of the formula is of the kind: a cross-tab's row group
     * (CROSS_TAB_GROUP) or column group (CROSS_TAB_ALTERNATE_GROUP), a cross-tab's summary (the
     * cell value), or a summary that is not a cross-tab's. A formula not compiled has no operands.
     */
    boolean referencesOperand(int kind)
    {
        if (getFormulaInfo() == null)
            return false;
        for (java.util.Iterator i = getFormulaInfo().getOperandFields().iterator(); i.hasNext();)
        {
            Object field = i.next();
            if (field instanceof GroupNameField2)
            {
                GroupType type = ((GroupNameField2) field).getGroupType();
                if ((kind == CROSSTAB_ROW && type == GroupType.CROSS_TAB_GROUP)
                        || (kind == CROSSTAB_COLUMN && type == GroupType.CROSS_TAB_ALTERNATE_GROUP))
                    return true;
            }
            else if (field instanceof SummaryField2)
            {
                boolean ofCrossTab = ((SummaryField2) field).getCrossTabSummary() != null;
                if ((kind == CROSSTAB_CELL && ofCrossTab) || (kind == GROUP_SUMMARY && !ofCrossTab))
                    return true;
            }
        }
        return false;
    }

    /** A formula reading a cross-tab: it names a cross-tab's row or column group or summary. */
    public boolean isCrosstabFormula()
    {
        return referencesOperand(CROSSTAB_ROW) || referencesOperand(CROSSTAB_COLUMN) || referencesOperand(CROSSTAB_CELL);
    }
}
