/*
 * Checks that ReportOptions reads and applies a document's save-summaries setting and not its
 * data-load setting. The document first gets save-data on, save-summaries on and data loading off,
 * so mixing up the two settings would show.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.Locale;

import org.junit.Test;

/** The save-summaries option is the document's save-summaries setting, not its load-saved-data one. */
public class ReportOptionsTest
{
    @Test
    public void saveSummariesIsReadFromAndAppliedToTheDocumentsSummarySetting() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.setSaveDataWithReport(true);
        document.setSaveSummaries(true);
        document.setDataLoadEnabled(false);
        assertTrue(new ReportOptions(document.getReportDefinition()).getSaveSummariesWithReport());

        document.setSaveSummaries(false);
        ReportOptions options = new ReportOptions(document.getReportDefinition());
        options.setSaveSummariesWithReport(true);
        // Applying the options through SetReportOptionsCommand must switch save-summaries back on
        // while data loading stays off, as set above.
        document.executeCommand(SetReportOptionsCommand.create(document, options));
        assertTrue(document.isSaveSummaries());
        assertFalse(document.isDataLoadEnabled());
    }
}
