/*
 * Keeps one format property of a boolean field, "outputType", as an integer enum value plus an
 * optional formula, both held in the FormatProperties base storage under that name. It has two
 * stored forms: a flat pair (serialize/serializeWith) of the int then the formula, and a record
 * form (writeFormat/readFormat) that nests record 238, holding the int, inside record 239,
 * followed by the formula. Equality and hashing look only at the output type.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.BooleanOutputType;

import java.util.HashSet;
import java.util.Set;

public class BooleanFieldProperties extends FormatProperties {

    public static final String outputTypeName = "outputType";
    /**
     * Shared by every instance through getPropertyNames, and it holds only outputTypeName.
     */
    public static final Set propertyNames;

    static {
        propertyNames = new HashSet();
        propertyNames.add(outputTypeName);
    }

    public BooleanFieldProperties() {
        // The no-argument form stores defaults, so a new instance reports trueOrFalse.
        this(true);
    }

    public BooleanFieldProperties(boolean initServerDefaults) {
        // When false, nothing is stored, which lets createEmpty build a bare instance for readers
        // or substitution to fill.
        if (initServerDefaults) {
            setOutputType(BooleanOutputType.trueOrFalse);
        }
    }

    public BooleanFieldProperties(BooleanFieldProperties src) {
        // This does not call this(true), so no default is stored before copyFrom runs.
        copyFrom(src);
    }

    final Set getPropertyNames() {
        return propertyNames;
    }

    public PropertyKind getPropertyType(String name) {
        // The enum is stored as its int value, hence INTEGER, and every other name gets NONE.
        return name.equals(outputTypeName) ? PropertyKind.INTEGER : PropertyKind.NONE;
    }

    public BooleanOutputType getOutputType() {
        return BooleanOutputType.fromInt(getInt(outputTypeName));
    }

    void setOutputType(BooleanOutputType value) {
        setIntValue(outputTypeName, value.value());
    }

    public Formula getOutputTypeValue() {
        return getFormula(outputTypeName);
    }

    void setOutputTypeValue(Formula value) {
        setFormula(outputTypeName, value);
    }

    public BooleanFieldProperties copyOf(CellRange range) throws FieldException {
        // The cast holds only if withSubstitutions returns an instance of this same class.
        return (BooleanFieldProperties) withSubstitutions(range);
    }

    FormatProperties createEmpty(boolean initServerDefaults) {
        return new BooleanFieldProperties(initServerDefaults);
    }

    void assignFrom(FormatProperties src) {
        // no state beyond the base properties to copy
    }

    void serialize(ObjectWriter writer) throws ReportException, SerializationException {
        // serializeWith reads the int and then the formula, so these two writes must keep this
        // order.
        writer.writeInt(getOutputType().value());
        ReportFormula.writeFormula(writer, getOutputTypeValue());
    }

    void serializeWith(RecordReader reader, ReadContext readContext) throws ReportException, SerializationException {
        // The context is checked before any reading starts.
        CommonUtil.Assert.check(readContext != null);

        setOutputType(BooleanOutputType.fromInt(reader.readInt()));
        setOutputTypeValue((Formula) ReportFormula.readFormula(reader, readContext, null));
    }

    void writeFormat(ObjectWriter objectWriter, ReportDefinition reportModel) throws ReportException, 
                                                                                SerializationException {
        final int CURRENT_VERSION = 2;
        final int OLDEST_SUPPORTED_VERSION = 1;

        // The outer record wraps both the inner int record and the formula, so readFormat must
        // open and close them in the same nesting and order.
        objectWriter.startRecord(239, 0x700, CURRENT_VERSION);

        objectWriter.startRecord(238, 0x700, OLDEST_SUPPORTED_VERSION);
        objectWriter.writeInt(getOutputType().value());
        objectWriter.endRecord();

        ReportObjectFactory objectFactory = (ReportObjectFactory) reportModel.getObjectFactory();
        objectFactory.writeFormula(getOutputTypeValue(), objectWriter);

        objectWriter.endRecord();
    }

    void readFormat(RecordReader reader, ReportDefinition reportModel) throws ReportException, SerializationException {
        final int OLDEST_SUPPORTED_VERSION = 101;

        reader.startRecord(239, 0x700, OLDEST_SUPPORTED_VERSION);

        reader.startRecord(238, 0x700, OLDEST_SUPPORTED_VERSION);
        setOutputType(BooleanOutputType.fromInt(reader.readInt()));
        reader.endRecord();

        ReportObjectFactory objectFactory = (ReportObjectFactory) reportModel.getObjectFactory();
        Formula outputTypeForula = (Formula) objectFactory.readFormula(reader);
        setOutputTypeValue(outputTypeForula);
        // readFormula may give null when no formula was stored; only a formula that is present
        // gets tagged with the boolean output type key.
        if (outputTypeForula != null) {
            outputTypeForula.setFormatKey(ChartFormatKeys.BOOLEAN_OUTPUT_TYPE);
        }

        reader.endRecord();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final BooleanFieldProperties other = (BooleanFieldProperties) obj;
        // The formula is ignored, so two instances that differ only in formula are equal, and
        // hashCode agrees with that.
        return (getOutputType() == other.getOutputType());
    }

    public int hashCode() {
        final int seed = 17;
        final int prime = 37;
        int result = seed;
        // With 17 and 37 the result is 629 plus the enum's hash.
        result = prime * result + getOutputType().hashCode();
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BooleanFieldProperties [");
        sb.append("outputType=");
        sb.append(getOutputType());
        sb.append("]");
        return sb.toString();
    }

    // The names callers use for the members above.

    public BooleanOutputType getBooleanOutputType() {
        // Same value as getOutputType.
        return getOutputType();
    }
}
