package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

/**
 * The base of the conditional rules of a field (highlighting): a comparison operator with the
 * value(s) it compares against. The second value is used only by the range operators.
 */
public abstract class GridLine
{
    /** The kind of rule. */
    public enum Kind
    {
        COLOR
    }

    /** What is done with the object whose field changed. */
    enum Action
    {
        CONTINUE
    }

    /** What a change of a rule's field means for the rule. */
    enum ChangeResult
    {
        UNCHANGED,
        REBUILD,
        REMOVE
    }

    /** The kinds of node, by the code writeTo puts before a node (load reads it back). */
    enum NodeKind
    {
        NOT_NULL;

        int getCode()
        {
            return ordinal();
        }

        static NodeKind fromCode(int code)
        {
            NodeKind[] all = values();
            return code >= 0 && code < all.length ? all[code] : null;
        }
    }

    /** the record of a not-null formula node (NotNullFormulaField.writeContent). */
    static final int NOT_NULL_RECORD = 342;

    /** the style values when the condition holds and when it does not. */
    StyleValues primaryStyle;
    StyleValues alternateStyle;
    /** the field object the rule belongs to (its field is the one the rule tests). */
    FieldObject owner;
    /** what the rule applies to its object: font colour, font style, border style, back colour. */
    String fontColour;
    HighlightingFontStyle fontStyle = HighlightingFontStyle.NONE;
    HighlightingBorderStyle borderStyle = HighlightingBorderStyle.NONE;
    String backColourText;

    comparisonOperator operator;
    ComparisonValue value;
    ComparisonValue secondValue;

    GridLine()
    {
    }

    /** A copy of the other rule's operator and values. */
    GridLine(GridLine other)
    {
        this.operator = other.operator;
        this.value = other.value;
        this.secondValue = other.secondValue;
        this.primaryStyle = other.primaryStyle;
        this.alternateStyle = other.alternateStyle;
        this.owner = other.owner;
        this.fontColour = other.fontColour;
        this.fontStyle = other.fontStyle;
        this.borderStyle = other.borderStyle;
        this.backColourText = other.backColourText;
    }

    abstract GridLine copy();

    public comparisonOperator getOperator()
    {
        return operator;
    }

    public ComparisonValue getValue()
    {
        return value;
    }

    /** The first value compared against (= getValue). */
    public ComparisonValue getFirstValue()
    {
        return value;
    }

    /** The upper bound of a range operator; null when the rule has none. */
    public ComparisonValue getSecondValue()
    {
        return secondValue;
    }

    /** the name of the field the rule tests: its field object's field. */
    public String getFieldName()
    {
        FieldDefinition2 field = owner == null ? null : owner.getFieldDefinition();
        return field == null ? "" : field.getFormulaForm();
    }

    public String getFontColour()
    {
        return fontColour;
    }

    public HighlightingFontStyle getFontStyle()
    {
        return fontStyle;
    }

    public HighlightingBorderStyle getBorderStyle()
    {
        return borderStyle;
    }

    public String getBackColourText()
    {
        return backColourText;
    }

    /** the stored form of the node: its style values (a subclass adds its formula). */
    FormatConditionSpec getSpec()
    {
        FormatConditionSpec spec = new FormatConditionSpec();
        spec.setPrimaryValue(primaryStyle == null ? null : primaryStyle.getValue());
        spec.setAlternateValue(alternateStyle == null ? null : alternateStyle.getValue());
        return spec;
    }

    /** the base keeps the object the rule belongs to (subclasses take their styles from the spec first). */
    void initialize(FormatConditionSpec spec, FieldObject owner, ReadContext context)
    {
        this.owner = owner;
    }

    /** a value is accepted while it has the type of the primary style (any, without one). */
    boolean acceptsValue(ValueType type)
    {
        return primaryStyle == null || primaryStyle.getValueType() == null || type == null
            || primaryStyle.getValueType() == type.normalize();
    }

    /** a style of another type than the value's takes the type's default value. */
    void applyValue(ValueType type)
    {
        if (primaryStyle == null || primaryStyle.getValueType() != type.normalize())
            primaryStyle = StyleValues.defaultFor(type);
        if (alternateStyle == null || alternateStyle.getValueType() != type.normalize())
            alternateStyle = StyleValues.defaultFor(type);
    }

    /** writes the base content (for loadFrom); the comparison values go with it while the rule has an operator. */
    public void writeTo(ObjectWriter writer, FieldObject parent) throws ReportException, SerializationException
    {
        writeBaseContent(writer, operator != null);
    }

    public void loadFrom(RecordReader reader, FieldObject parent) throws SerializationException, ReportException
    {
        this.owner = parent;
        readBaseContent(reader);
    }

    /**
     * The base content: whether comparison values follow (then the operator code, the value and,
     * when present, the second value), then the font colour, font style, border style and back
     * colour the rule applies, then the primary and alternate style values.
     */
    void writeBaseContent(ObjectWriter writer, boolean withValues) throws ReportException, SerializationException
    {
        writer.writeBoolean(withValues);
        if (withValues)
        {
            writer.writeInt(operator.getCode());
            value.write(writer);
            writer.writeBoolean(secondValue != null);
            if (secondValue != null)
            {
                secondValue.write(writer);
            }
        }
        writer.writeString(fontColour);
        writer.writeInt(fontStyle.getValue());
        writer.writeInt(borderStyle.value());
        writer.writeString(backColourText);
        writeStyle(writer, primaryStyle);
        writeStyle(writer, alternateStyle);
    }

    /** a style value: its value type code (-1 for none), then the value. */
    private static void writeStyle(ObjectWriter writer, StyleValues style) throws ReportException, SerializationException
    {
        ValueType type = style == null || style.getValue() == null ? null : style.getValue().getValueType();
        writer.writeInt(type == null ? -1 : type.getCode());
        if (type != null)
            FieldDefinition2.writeValue(style.getValue(), writer, type);
    }

    private static StyleValues readStyle(RecordReader reader) throws ReportException, SerializationException
    {
        int code = reader.readInt();
        if (code == -1)
            return null;
        ValueType type = ValueType.fromCode(code);
        return StyleValues.fromValue(FieldDefinition2.readValue(reader, type, true));
    }

    void readBaseContent(RecordReader reader) throws ReportException, SerializationException
    {
        if (reader.readBoolean())
        {
            operator = comparisonOperator.fromCode(reader.readInt());
            value = ComparisonValue.read(reader);
            secondValue = reader.readBoolean() ? ComparisonValue.read(reader) : null;
        }
        fontColour = reader.readString();
        int style = reader.readInt();
        fontStyle = style >= 0 && style < HighlightingFontStyle.values().length ? HighlightingFontStyle.values()[style] : HighlightingFontStyle.NONE;
        int border = reader.readInt();
        borderStyle = border >= 0 && border < HighlightingBorderStyle.values().length ? HighlightingBorderStyle.values()[border] : HighlightingBorderStyle.NONE;
        backColourText = reader.readString();
        primaryStyle = readStyle(reader);
        alternateStyle = readStyle(reader);
    }

    /** a rule as writeTo stored it: the kind code first; null for a kind no rule has. */
    static GridLine load(RecordReader reader, FieldObject parent) throws SerializationException, ReportException
    {
        NodeKind kind = NodeKind.fromCode(reader.readInt());
        if (kind != NodeKind.NOT_NULL)
        {
            return null;
        }
        GridLine item = new NotNullFormulaField();
        item.loadFrom(reader, parent);
        return item;
    }

    /** a rule as its writeContent stored it, known by its record type; null (record skipped) for another record. */
    static GridLine read(RecordReader reader, ReportDefinition document, FieldObject parent) throws SerializationException, ReportException
    {
        RecordHeader header = reader.readHeader(new RecordHeader());
        if (header.type != NOT_NULL_RECORD)
        {
            reader.endRecord();
            return null;
        }
        NotNullFormulaField item = new NotNullFormulaField();
        item.owner = parent;
        item.readContent(reader, document);
        return item;
    }
}
