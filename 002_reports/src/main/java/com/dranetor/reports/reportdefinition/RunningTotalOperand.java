package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A running-total condition as stored: the kind code, then the field (a field reference), the
 * group (its index) or the formula (a field reference), as the kind needs. readFromStream fills
 * in the condition.
 */
public class RunningTotalOperand
{
    private RunningTotalCondition condition = new RunningTotalCondition(RunningTotalCondition.Kind.ALWAYS, null, null, null);

    public RunningTotalOperand()
    {
    }

    RunningTotalOperand(RunningTotalCondition condition)
    {
        this.condition = condition;
    }

    public RunningTotalCondition getCondition()
    {
        return condition;
    }

    /**
     * Reads the condition. The group of a group-change condition is looked up among the report's
     * groups as they are when this runs.
     */
    public void readFromStream(RecordReader reader, ReadContext fields) throws ReportException, SerializationException
    {
        RunningTotalCondition.Kind kind = RunningTotalCondition.Kind.values()[reader.readShort()];
        FieldDefinition2 field = null;
        SectionLayout.GroupAreaPair group = null;
        ReportFormula formula = null;
        switch (kind)
        {
        case ON_FIELD_CHANGE:
            field = fields.readField(reader);
            break;
        case ON_GROUP_CHANGE:
            int groupIndex = reader.readInt();
            ReportDefinition report = fields.getReportModel();
            if (report != null && groupIndex >= 0 && groupIndex < report.getGroupAreaPairCount())
                group = report.getGroupAreaPair(groupIndex);
            break;
        case FORMULA:
            formula = (ReportFormula)fields.readField(reader);
            break;
        default:
            break;
        }
        condition = new RunningTotalCondition(kind, field, group, formula);
    }

    /** Writes a condition for readFromStream. */
    static void writeToStream(RunningTotalCondition condition, ObjectWriter writer, ReadContext fields) throws ReportException, SerializationException
    {
        writer.writeShort(condition.getKind().value());
        switch (condition.getKind())
        {
        case ON_FIELD_CHANGE:
            fields.writeFieldReference(condition.getField(), writer);
            break;
        case ON_GROUP_CHANGE:
            writer.writeInt(condition.getSummary() == null ? -1 : condition.getSummary().getGroupIndex());
            break;
        case FORMULA:
            fields.writeFieldReference(condition.getFormula(), writer);
            break;
        default:
            break;
        }
    }
}
