package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.List;

/**
 * A running total: a summary (operation) of a field that is evaluated record by record when its
 * evaluate condition holds, and set back when its reset condition holds. A second field or an
 * operation parameter (N, P) is kept for the operations that take one.
 */
public class RunningTotalField extends FieldDefinition2
{
    /** The record the field writes and read reads (version as the other field records). */
    private static final int RECORD_TYPE = 130;
    private static final int RECORD_VERSION = 0x700;

    private FieldDefinition2 summarizedField;
    private SummaryOperation operation = SummaryOperation.DEFAULT;
    private FieldDefinition2 secondSummarizedField;
    private int operationParameter;
    private RunningTotalCondition evaluateCondition = new RunningTotalCondition(RunningTotalCondition.Kind.ALWAYS, null, null, null);
    private RunningTotalCondition resetCondition = new RunningTotalCondition(RunningTotalCondition.Kind.ALWAYS, null, null, null);

    RunningTotalField(FieldManagerBase fields)
    {
        super(fields);
    }

    RunningTotalField(FieldManagerBase fields, FieldDefinition2 summarizedField, SummaryOperation operation, FieldDefinition2 secondSummarizedField,
            int operationParameter, String name, RunningTotalOperand evaluate, RunningTotalOperand reset)
    {
        super(fields);
        setName(name);
        this.summarizedField = summarizedField;
        this.operation = operation;
        this.secondSummarizedField = secondSummarizedField;
        this.operationParameter = operationParameter;
        if (evaluate != null)
            this.evaluateCondition = evaluate.getCondition();
        if (reset != null)
            this.resetCondition = reset.getCondition();
    }

    public boolean isRunningTotalField()
    {
        return true;
    }

    /** Running totals are named "#name" in formula text. */
    public String getBaseName()
    {
        return "#" + getName();
    }

    public String getDisplayName()
    {
        return getBaseName();
    }

    public FieldDefinition2 getSummarizedField()
    {
        return summarizedField;
    }

    public void setSummarizedField(FieldDefinition2 summarizedField)
    {
        this.summarizedField = summarizedField;
    }

    public FieldDefinition2 getSecondSummarizedField()
    {
        return secondSummarizedField;
    }

    public void setSecondaryField(FieldDefinition2 secondSummarizedField)
    {
        this.secondSummarizedField = secondSummarizedField;
    }

    public SummaryOperation getOperation()
    {
        return operation;
    }

    public SummaryOperation getSummaryOperation()
    {
        return operation;
    }

    public void setOperation(SummaryOperation operation)
    {
        this.operation = operation;
    }

    /** N of the Nth operations, P of the percentile. */
    public int getSummaryOperationParameter()
    {
        return operationParameter;
    }

    public void setSummaryOperationParameter(int operationParameter)
    {
        this.operationParameter = operationParameter;
    }

    // A running total is no percentage summary: a summary made from it (EditSummaryCommand) takes
    // no percentage kind, level 0 and the default (ascending) order.

    public SummaryField.PercentageType getPercentageType()
    {
        return SummaryField.PercentageType.NONE;
    }

    public int getPercentageIndex()
    {
        return 0;
    }

    public boolean isAscendingOrder()
    {
        return true;
    }

    public RunningTotalCondition getEvaluateCondition()
    {
        return evaluateCondition;
    }

    public void setEvaluateCondition(RunningTotalCondition evaluateCondition)
    {
        this.evaluateCondition = evaluateCondition;
    }

    public RunningTotalCondition getResetCondition()
    {
        return resetCondition;
    }

    public void setResetCondition(RunningTotalCondition resetCondition)
    {
        this.resetCondition = resetCondition;
    }

    /** The field whose change makes the total evaluate; null when it evaluates on another condition. */
    public FieldDefinition2 getConditionField()
    {
        return evaluateCondition == null ? null : evaluateCondition.getField();
    }

    public FieldReference getID()
    {
        return new RunningTotalFieldID(getName());
    }

    /** The condition formulas leave with the running total. */
    void releaseCode()
    {
        FieldManagerBase fields = getDataDefinition();
        if (evaluateCondition != null && evaluateCondition.getFormula() != null)
            fields.formulaFields.remove(evaluateCondition.getFormula());
        if (resetCondition != null && resetCondition.getFormula() != null)
            fields.formulaFields.remove(resetCondition.getFormula());
    }

    /** Nothing is summed between runs; the data engine keeps the running values. */
    void resetState()
    {
        clearState();
    }

    void writeFields(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeRecordHeader(RECORD_TYPE, RECORD_VERSION, 1);
        super.writeFields(writer);
        ReadContext fields = getDataDefinition();
        fields.writeFieldReference(summarizedField, writer);
        writer.writeShort(operation.getCode());
        fields.writeFieldReference(secondSummarizedField, writer);
        writer.writeInt(operationParameter);
        RunningTotalOperand.writeToStream(evaluateCondition, writer, fields);
        RunningTotalOperand.writeToStream(resetCondition, writer, fields);
        writer.endRecord();
    }

    /** Reads a running total as writeFields writes it; fieldReferences is the load's deferred references. */
    static RunningTotalField read(RecordReader reader, FieldManagerBase fields, List fieldReferences) throws ReportException, SerializationException
    {
        RunningTotalField field = new RunningTotalField(fields);
        reader.readRecordHeader(RECORD_TYPE, RECORD_VERSION, 0x65);
        field.readFields(reader);
        field.summarizedField = fields.readField(reader);
        field.operation = SummaryOperation.fromCode(reader.readShort());
        field.secondSummarizedField = fields.readField(reader);
        field.operationParameter = reader.readInt();
        RunningTotalOperand evaluate = new RunningTotalOperand();
        evaluate.readFromStream(reader, fields);
        field.evaluateCondition = evaluate.getCondition();
        RunningTotalOperand reset = new RunningTotalOperand();
        reset.readFromStream(reader, fields);
        field.resetCondition = reset.getCondition();
        reader.endRecord();
        return field;
    }

    /** The reference to a running total by its name. */
    static final class RunningTotalFieldID extends FieldReference.Named
    {
        RunningTotalFieldID(String name)
        {
            super(name);
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            return fields instanceof FieldManager ? ((FieldManager)fields).findRunningTotal(name) : null;
        }

        ObjectKind getTypeCode()
        {
            return ObjectKind.RUNNING_TOTAL;
        }
    }
}
