package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Locale;

/**
 * Base of the converters that build parts of an SDK report document (database, data definition,
 * report definition, report objects). Besides the report (report, source, definition) they hold the
 * conversion context the document's builders share (context, also named fieldResolver) and the
 * report's locale.
 */
abstract class BaseChartConverter extends ConverterBase
{
    protected final ReportDocument report;
    protected final ReportDocument source;

    /** The conversion context shared by the builders of one document; null until set. */
    protected ConversionContext context;
    protected ConversionContext fieldResolver;

    protected final Locale locale;

    protected BaseChartConverter(ReportDocument report)
    {
        super(report);
        this.report = report;
        this.source = report;
        this.locale = report.getLocale();
    }

    public void setContext(ConversionContext conversionContext)
    {
        setConversionContext(conversionContext);
    }

    public void setFieldConverter(ConversionContext conversionContext)
    {
        setConversionContext(conversionContext);
    }

    public void setConversionContext(ConversionContext conversionContext)
    {
        this.context = conversionContext;
        this.fieldResolver = conversionContext;
        super.setConversionContext(conversionContext);
    }
}
