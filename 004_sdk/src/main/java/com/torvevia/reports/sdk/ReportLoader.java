package com.torvevia.reports.sdk;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Locale;

/**
 * Opens the report a fetch request names (its path without the "rassdk://" prefix) with the
 * request's open options, in the caller's locale.
 */
public interface ReportLoader
{
    ReportDocument loadReport(String reportName, Locale locale, int documentOptions) throws CrystalException;
}
