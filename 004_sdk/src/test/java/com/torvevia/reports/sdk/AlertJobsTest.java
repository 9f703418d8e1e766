package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.Alerts;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Triggered alerts through the report source: the enabled alerts of a report whose condition holds. */
public class AlertJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void alertWhoseConditionHoldsIsTriggered() throws Exception
    {
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = report.getReportDefinition();
        // name, enabled, title, message formula, condition formula
        definition.createAlert("Holds", true, "Holds", "\"Over the limit\"", "150 > 100");
        definition.createAlert("Fails", true, "Fails", "\"never\"", "50 > 100");
        definition.createAlert("Off", false, "Off", "\"never\"", "1 = 1");
        String path = new File(folder.getRoot(), "alerts.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            Alerts alerts = document.getReportSource().getTriggeredAlerts(ReportInfoJobsTest.NO_STATE);
            assertEquals(1, alerts.size());
            assertEquals("Holds", ((Alert) alerts.get(0)).getName());
            assertEquals("Over the limit", ((Alert) alerts.get(0)).getMessage());
        }
        finally
        {
            document.close();
        }
    }
}
