/*
 * Drives the fixture's report through the client document from start to end: it refreshes and
 * verifies the database, reads the connection logon, sets a wrong one and then the right one,
 * saves, reloads with the engine's FileReportLoader, browses the stored rows, and adds a second
 * table. The order matters: the correct logon must be set before saveAs, so that the reloaded
 * connection carries the user and password. The second table goes into the reloaded engine
 * document, because the client document is already closed at that point.
 */
package com.torvevia.reports.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.BrowserInterface;
import com.dranetor.reports.dataengine.DataBrowser;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.AddDatabaseTableCommand;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

/** The fixture's report through the client: refreshed, its database verified, its logon read and set. */
public class DatabaseJobsTest
{
    @Test
    public void refreshVerifyAndLogOnThroughTheClient() throws Exception
    {
        Properties settings = ReportDataFixture.settings();
        // A fresh temporary directory for each run; makeReport writes orders.rpt into it, and
        // saveAs later puts logon.rpt and twotables.rpt beside that file.
        File folder = Files.createTempDirectory("reports").toFile();
        ReportClientDocument document = new ReportClientDocument();
        // makeReport rewrites the orders table with ROWS before saving, so the row checks further
        // down expect exactly those five rows.
        document.open(ReportDataFixture.makeReport(folder), 0);

        document.refreshReportDocument();
        // the table matches the database: no feedback, the client gets the document again
        assertNull(document.verifyDatabase(null, false));
        // The fixture adds a single table, so index 0 is orders, with its four declared fields id,
        // region, customer and amount.
        ITable table = (ITable) document.getDatabase().getTables().get(0);
        assertEquals(ReportDataFixture.TABLE, table.getAlias());
        assertEquals(4, table.getDataFields().size());

        // the saved logon works: no connection needs a logon, and all of them is the report's one
        IReportSource source = document.getReportSource();
        // A null request lists only the connections that still need a logon; the user and password
        // stored by makeReport should leave none.
        assertEquals(0, source.getPromptDatabaseLogOnInfos(null).size());
        // setAll(true) asks for every connection whether or not it needs a logon, so the one
        // connection created by the fixture comes back.
        PromptingRequestInfo all = new PromptingRequestInfo();
        all.setAll(true);
        ConnectionInfos infos = source.getPromptDatabaseLogOnInfos(all);
        assertEquals(1, infos.size());
        IConnectionInfo info = (IConnectionInfo) infos.get(0);
        // The attributes mirror makeReport's properties: the Connection URL appears as Server Name
        // and DATABASE_NAME appears as Database Name.
        assertEquals(settings.getProperty("url"), info.getAttributes().get("Server Name"));
        assertEquals("reportsample", info.getAttributes().get("Database Name"));

        // a wrong password reaches the connection, which then cannot log on
        info.setUserName(settings.getProperty("user"));
        info.setPassword("wrong");
        try
        {
            // A ReportSDKException is the expected outcome here; reaching fail means the wrong
            // password was accepted.
            document.getDatabaseController().setConnectionInfos(infos);
            fail("logged on with a wrong password");
        }
        catch (ReportSDKException expected)
        {
        }
        // After the failed logon the connection counts as needing one, so the null request now
        // returns one entry.
        assertEquals(1, source.getPromptDatabaseLogOnInfos(null).size());
        info.setPassword(settings.getProperty("password"));
        // The same infos object is reused with the correct password; success empties the pending
        // list again, and the refresh fetches data on that logon.
        document.getDatabaseController().setConnectionInfos(infos);
        assertEquals(0, source.getPromptDatabaseLogOnInfos(null).size());
        document.refreshReportDocument();

        // the engine's connection holds the logon set: saved with the report, it is read back
        PropertyBag target = new PropertyBag();
        target.put("path", folder.getPath());
        // saveAs writes logon.rpt into the folder taken from the bag's path entry; the client is
        // closed before the reload, so only the saved file is checked.
        document.saveAs("logon", target, 1);
        document.close();
        ReportDocument saved = new FileReportLoader().loadReport(new File(folder, "logon.rpt").getPath(), Locale.US, 0);
        DataConnection connection = saved.getReportDefinition().getDataInterface().getTable(0).getConnection();
        assertEquals(settings.getProperty("user"), connection.getProperties().get("User ID"));
        assertEquals(settings.getProperty("password"), connection.getProperties().get("Password"));
        assertEquals(settings.getProperty("url"), connection.getProperties().get("Connection URL"));
        // and reads the rows the test wrote
        DataInterface data = saved.getReportDefinition().getDataInterface();
        BrowserInterface rows = DataBrowser.create(data, 100);
        // Browse field 0 is customer and browse field 1 is amount, matching row[2] and row[3] in
        // the loop below.
        rows.addBrowseField(data.findField("orders.customer"));
        rows.addBrowseField(data.findField("orders.amount"));
        rows.open();
        for (Object[] row : ReportDataFixture.ROWS)
        {
            // The loop expects the rows in ROWS insertion order, not in the report's region
            // grouping.
            assertTrue(rows.moveNext());
            assertEquals(row[2], ((StringValue) rows.getFieldValue(rows.getBrowseFieldAt(0))).getString());
            // amount is decimal(10,2) in the database; the 0.001 tolerance absorbs double
            // rounding, for example on 120.50.
            assertEquals((Double) row[3], ((NumberValue) rows.getFieldValue(rows.getBrowseFieldAt(1))).getDouble(), 0.001);
        }
        assertFalse(rows.moveNext());
        rows.close();

        // a second table on the connection is saved with the first and read back
        DatabaseTable second = new DatabaseTable(data.getSession(), connection);
        second.setName("orders");
        second.setQualifiedName("orders");
        // The same physical table is added under a distinct alias; index 1 is checked for that
        // alias after the reload.
        second.setAlias("orders2");
        second.setTableType(TableType.TABLE);
        second.setFieldsGiven(true);
        ReportDataFixture.addField(second, "id", ValueType.INT32S, 4);
        saved.executeCommand(AddDatabaseTableCommand.createFromTable(saved, second, -1, null, false));
        String twoTables = new File(folder, "twotables.rpt").getPath();
        // saveToFile reports success as a boolean, and the test requires it to be true.
        assertTrue(saved.saveToFile(twoTables));
        DataInterface reread = new FileReportLoader().loadReport(twoTables, Locale.US, 0).getReportDefinition().getDataInterface();
        assertEquals(2, reread.getTableCount());
        assertEquals("orders2", reread.getTable(1).getAlias());
    }
}
