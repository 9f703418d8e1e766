package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A reference to a field that outlives the field object: commands and stored settings keep it and
 * look the field up again in the report's fields (a ReadContext) when they need it. Each kind of
 * reference (formula by name, parameter, the selection formulas, a summary ...) resolves itself.
 */
public abstract class FieldReference
{
    /** The field the reference names in the given fields; null if they have none. */
    public abstract FieldDefinition2 resolveField(ReadContext fields);

    public FieldDefinition2 resolve(ReadContext fields)
    {
        return resolveField(fields);
    }

    public FieldDefinition2 resolveIn(ReadContext fields)
    {
        return resolveField(fields);
    }

    /** The fields getField looks the field up in (set by in). */
    private ReadContext context;

    /** Binds the reference to the fields it is looked up in (getField); returns this reference. */
    public FieldReference in(ReadContext fields)
    {
        context = fields;
        return this;
    }

    /** The field the reference names in the fields it was bound to (in); null if unbound or not there. */
    public FieldDefinition2 getField()
    {
        return context == null ? null : resolveField(context);
    }

    /** The kind of the reference, written before what identifies the field (write/read). */
    ObjectKind getTypeCode()
    {
        return ObjectKind.UNKNOWN;
    }

    /** Writes what identifies the field after the kind code; a reference of a single field writes nothing more. */
    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
    }

    /** Writes a reference as read reads it back: the kind code (short), then the reference's own data (applyTo). */
    public static void write(FieldReference reference, ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeShort(reference.getTypeCode().getCode());
        reference.applyTo(writer);
    }

    /**
     * Reads a reference as write writes it. A formula reference continues with the formula type code
     * (and the name for named formulas and custom functions); the kinds without a stored form (a summary,
     * UNKNOWN) give none.
     */
    public static FieldReference read(RecordReader reader) throws ReportException, SerializationException
    {
        ObjectKind kind = ObjectKind.fromCode(reader.readShort());
        if (kind == ObjectKind.DATABASE)
            return FieldReferenceParser.parse(reader.readString());
        if (kind == ObjectKind.PARAMETER)
            return new ParameterID(reader.readString());
        if (kind == ObjectKind.SQL)
            return FieldReferences.createSqlExpressionRef(reader.readString());
        if (kind == ObjectKind.RUNNING_TOTAL)
            return new RunningTotalField.RunningTotalFieldID(reader.readString());
        if (kind == ObjectKind.SPECIAL)
            return SpecialVarValueTypes.getReference(SpecialVarFieldType.fromCode(reader.readShort()));
        if (kind == ObjectKind.GROUP_NAME)
        {
            GroupType groupType = GroupType.fromCode(reader.readShort());
            return GroupNameFieldReference.create(groupType, reader.readInt());
        }
        if (kind == ObjectKind.SUMMARY_FIELD)
            return SummaryField3.createUnsupported(reader);
        if (kind == ObjectKind.FORMULA)
        {
            // the formula type codes of FieldDefinition.getID
            switch (reader.readShort())
            {
                case 0:
                case 12:
                case 13:
                    return FormulaFieldID.forName(reader.readString());
                case 1:
                    return RecordSelectionFormulaFieldID.getInstance();
                case 2:
                    return GroupSelectionFormulaFieldID.getInstance();
                case 3:
                    return RecordSearchFormulaFieldId.getInstance();
                case 4:
                    return GroupSearchFormulaFieldID.getInstance();
                case 10:
                    return ViewTimeRecordSelectionFormulaFieldID.getInstance();
                case 11:
                    return CustomFunctionFieldID.forName(reader.readString());
                default:
                    throw new UnsupportedOperationException();
            }
        }
        return null;
    }

    /** A reference that identifies its field by name (case ignored, as the field manager looks it up). */
    abstract static class Named extends FieldReference
    {
        final String name;

        Named(String name)
        {
            this.name = name;
        }

        public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
        {
            writer.writeString(name);
        }

        public boolean equals(Object other)
        {
            return other != null && other.getClass() == getClass() && ((Named) other).name.equalsIgnoreCase(name);
        }

        public int hashCode()
        {
            int hash = 0;
            for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i)))
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.codePointAt(i)));
            return hash;
        }

        public String toString()
        {
            return getClass().getSimpleName() + "(" + name + ")";
        }
    }
}
