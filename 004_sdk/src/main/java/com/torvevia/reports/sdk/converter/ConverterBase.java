package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.Field;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

import org.apache.log4j.Logger;

/**
 * Base of the converters that turn one kind of engine field into SDK fields. The report being
 * converted is held under the names the converters use for it (context, definition, engine); the
 * fields the converted ones refer to are looked up through the conversion context, which the
 * caller hands over with setConversionContext once the fields built so far are known.
 */
abstract class ConverterBase
{
    static final Logger logger = Logger.getLogger(ConverterBase.class);

    protected final ReportDocument context;
    protected final ReportDocument definition;
    protected final ReportDocument engine;

    /** Resolves engine fields to the SDK fields already built; null until a context is set. */
    protected ConversionContext fieldConverter;

    /** When set, only the fields the report uses are converted. */
    protected boolean usedFieldsOnly;

    protected ConverterBase(ReportDocument report)
    {
        this.context = report;
        this.definition = report;
        this.engine = report;
    }

    public void setConversionContext(ConversionContext conversionContext)
    {
        this.fieldConverter = conversionContext;
    }

    /**
     * Copies what every field has (its name, and its value type where the SDK field takes one)
     * from the engine field.
     */
    protected void copyFieldProperties(IField field, FieldDefinition2 source)
    {
        field.setName(source.getName());
        if (field instanceof Field)
            ((Field)field).setType(ReportTypeConverter.toFieldValueType(source.getValueType()));
        else if (field instanceof FormulaField)
            ((FormulaField)field).setType(ReportTypeConverter.toFieldValueType(source.getValueType()));
        else if (field instanceof ParameterField)
            ((ParameterField)field).setType(ReportTypeConverter.toFieldValueType(source.getValueType()));
    }

    protected void populateField(IField field, FieldDefinition2 source)
    {
        copyFieldProperties(field, source);
    }

    protected void initField(IField field, FieldDefinition2 source)
    {
        copyFieldProperties(field, source);
    }
}
