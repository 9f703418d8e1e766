/*
 * Loads the fixture report with the engine and adds five alerts that differ in whether they are
 * enabled and whether their condition holds. It saves the report, opens it through the client,
 * refreshes it, and reads the triggered alerts from the report source. The alerts are expected in
 * the order they were created, each carrying the value of its message formula.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;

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

/**
 * Triggered alerts through the report source: the enabled alerts of the fixture's report whose
 * condition holds, on no field or on a row the test wrote.
 */
public class AlertJobsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void alertsWhoseConditionHoldsAreTriggered() throws Exception
    {
        // The fixture report is written into the rule's temporary folder and loaded with
        // Locale.US.
        ReportDocument report = new FileReportLoader().loadReport(ReportDataFixture.makeReport(folder.getRoot()), Locale.US, 0);
        ReportDefinition definition = report.getReportDefinition();
        // name, enabled, title, message formula, condition formula
        definition.createAlert("Always", true, "Always", "\"Checked\"", "150 > 100");
        definition.createAlert("BigOrder", true, "Big order", "\"An order over 150\"", "{orders.amount} > 150");
        definition.createAlert("TopCustomer", true, "Top customer", "{orders.customer}", "{orders.amount} > 200");
        // HugeOrder's condition is expected never to hold on the fixture rows, and Off is disabled
        // even though its condition always holds.
        definition.createAlert("HugeOrder", true, "Huge order", "\"never\"", "{orders.amount} > 1000");
        definition.createAlert("Off", false, "Off", "\"never\"", "1 = 1");
        String path = new File(folder.getRoot(), "alerts.rpt").getPath();
        report.saveToFile(path);

        ReportClientDocument document = new ReportClientDocument();
        document.open(path, 0);
        try
        {
            // The alerts are read after a refresh, so their conditions have been evaluated against
            // the rows.
            document.refreshReportDocument();
            // No report state is passed, using the shared NO_STATE value of ReportInfoJobsTest.
            Alerts alerts = document.getReportSource().getTriggeredAlerts(ReportInfoJobsTest.NO_STATE);
            // Three alerts fire: Always, BigOrder and TopCustomer. HugeOrder and Off are left out.
            assertEquals(3, alerts.size());
            assertEquals("Always", ((Alert) alerts.get(0)).getName());
            assertEquals("Checked", ((Alert) alerts.get(0)).getMessage());
            assertEquals("BigOrder", ((Alert) alerts.get(1)).getName());
            assertEquals("An order over 150", ((Alert) alerts.get(1)).getMessage());
            // the message names the value of the row the alert fired on
            assertEquals("Carol", ((Alert) alerts.get(2)).getMessage());
        }
        finally
        {
            // Closed in finally so a failed assertion does not leave the document open.
            document.close();
        }
    }
}
