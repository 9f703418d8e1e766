package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.sdk.occa.report.data.IField;

/**
 * Resolves the engine's summary fields to the SDK summary fields of the data definition being built
 * (through the conversion context handed over by the caller).
 */
public class FieldResolver
{
    private final ReportDocument report;

    /** The conversion context the summaries are looked up in; null until set. */
    ConversionContext context;

    private FieldResolver(ReportDocument report)
    {
        this.report = report;
    }

    public static FieldResolver create(ReportDocument report)
    {
        return new FieldResolver(report);
    }

    public void setConversionContext(ConversionContext conversionContext)
    {
        this.context = conversionContext;
    }

    public void setContext(ConversionContext conversionContext)
    {
        this.context = conversionContext;
    }

    public void setFieldConverter(ConversionContext conversionContext)
    {
        this.context = conversionContext;
    }

    /**
     * The SDK summary field for an engine summary: the data definition's, else one made from the
     * summary (a chart's or cross-tab's own summary); null when no context is set.
     */
    public IField resolveField(SummaryField summaryField)
    {
        if (context == null || summaryField == null)
            return null;
        IField found = context.lookupSummaryField((FieldDefinition2)summaryField);
        if (found != null)
            return found;
        com.dranetor.sdk.occa.report.data.SummaryField made = new com.dranetor.sdk.occa.report.data.SummaryField();
        made.setOperation(ReportTypeConverter.toSummaryOperation(summaryField.getOperation()));
        made.setSummarizedField(context.resolveField(summaryField.getLeftOperand()));
        if (summaryField.getRightOperand() != null)
            made.setSecondarySummarizedField(context.resolveField(summaryField.getRightOperand()));
        return made;
    }

    public IField resolve(SummaryField summaryField)
    {
        return resolveField(summaryField);
    }

    public IField convertSummaryField(SummaryField summaryField)
    {
        return resolveField(summaryField);
    }
}
