package com.torvevia.reports.sdk;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.InsertGroupCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryFieldCommand;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.reports.reportdefinition.datainterface.AddDatabaseTableCommand;
import com.dranetor.reports.reportdefinition.datainterface.CreateDataConnectionCommand;
import com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty;
import com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

/**
 * The report data of the tests: the table reportsample.orders in the database that
 * reportdata.properties names (MariaDB), with the rows of ROWS, and an engine report on it: the
 * table added on a JDBC connection, its fields on the details, a group on region with the sum
 * of amount in the group footer.
 */
public final class ReportDataFixture
{
    /** id, region, customer, amount; sorted by region the groups are North, South, West. */
    public static final Object[][] ROWS = {
        { 1, "North", "Alice", 120.50 },
        { 2, "South", "Carol", 200.25 },
        { 3, "North", "Bob", 80.00 },
        { 4, "West", "Erin", 42.10 },
        { 5, "South", "Dave", 15.00 },
    };

    /** The sum of amount of each region, in group order. */
    public static final String[] REGIONS = { "North", "South", "West" };
    public static final double[] REGION_TOTALS = { 200.50, 215.25, 42.10 };

    /** The table's alias in the report. */
    public static final String TABLE = "orders";

    private static Properties settings;

    private ReportDataFixture()
    {
    }

    /** driver, url, user and password of the report data's database. */
    public static synchronized Properties settings() throws Exception
    {
        if (settings == null)
        {
            Properties loaded = new Properties();
            InputStream in = ReportDataFixture.class.getResourceAsStream("/reportdata.properties");
            try
            {
                loaded.load(in);
            }
            finally
            {
                in.close();
            }
            Class.forName(loaded.getProperty("driver"));
            settings = loaded;
        }
        return settings;
    }

    /** A connection to the report data's database. */
    public static Connection connect() throws Exception
    {
        Properties p = settings();
        return DriverManager.getConnection(p.getProperty("url"), p.getProperty("user"), p.getProperty("password"));
    }

    /** Makes the database when it is missing, and the table orders afresh with ROWS. */
    public static void writeRows() throws Exception
    {
        Properties p = settings();
        String url = p.getProperty("url");
        int slash = url.indexOf('/', "jdbc:mysql://".length());
        int query = url.indexOf('?', slash);
        String database = url.substring(slash + 1, query < 0 ? url.length() : query);
        Connection server = DriverManager.getConnection(url.substring(0, slash + 1) + (query < 0 ? "" : url.substring(query)),
                p.getProperty("user"), p.getProperty("password"));
        try
        {
            Statement statement = server.createStatement();
            statement.executeUpdate("CREATE DATABASE IF NOT EXISTS " + database);
            statement.executeUpdate("DROP TABLE IF EXISTS " + database + ".orders");
            statement.executeUpdate("CREATE TABLE " + database
                    + ".orders(id int primary key, region varchar(20), customer varchar(40), amount decimal(10,2))");
            PreparedStatement insert = server.prepareStatement("INSERT INTO " + database + ".orders VALUES (?, ?, ?, ?)");
            for (Object[] row : ROWS)
            {
                for (int i = 0; i < row.length; i++)
                    insert.setObject(i + 1, row[i]);
                insert.executeUpdate();
            }
        }
        finally
        {
            server.close();
        }
    }

    /** Writes the rows and saves the report on them in the folder as orders.rpt; returns its path. */
    public static String makeReport(File folder) throws Exception
    {
        writeRows();
        Properties p = settings();
        ReportDocument report = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = report.getReportDefinition();

        // the connection, as the server side's add-table request makes it
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(report);
        report.executeCommand(create);
        DataConnection connection = create.getConnection();
        set(report, connection, DataConnectionProperty.DLL_NAME, "crdb_jdbc.dll");
        DataConnectionProperty url = DataConnectionProperty.NAMED_PROPERTY;
        url.setPropertyName("Connection URL");
        set(report, connection, url, p.getProperty("url"));
        set(report, connection, DataConnectionProperty.DATABASE_NAME, "reportsample");
        set(report, connection, DataConnectionProperty.USER_ID, p.getProperty("user"));
        set(report, connection, DataConnectionProperty.PASSWORD, p.getProperty("password"));

        DatabaseTable table = new DatabaseTable(definition.getDataInterface().getSession(), connection);
        table.setName("orders");
        table.setQualifiedName("orders");
        table.setAlias(TABLE);
        table.setTableType(TableType.TABLE);
        table.setFieldsGiven(true);
        addField(table, "id", ValueType.INT32S, 4);
        addField(table, "region", ValueType.STRING, 20);
        addField(table, "customer", ValueType.STRING, 40);
        addField(table, "amount", ValueType.NUMBER, 8);
        report.executeCommand(AddDatabaseTableCommand.createFromTable(report, table, -1, null, false));

        // group on region: areas report header, page header, group header, details, group footer, ...
        report.executeCommand(InsertGroupCommand.create(report, field(definition, "region"), -1, 0, FieldKind.ASCENDING, false, false, false));
        ColorScheme font = definition.getFontManager().createFont("Arial", ColorScheme.FontFamily.DEFAULT, ColorScheme.FontPitch.DEFAULT,
                200, false, false, false, 400);
        String[] names = { "id", "region", "customer", "amount" };
        for (int i = 0; i < names.length; i++)
            report.executeCommand(InsertFieldObjectCommand.createField(report, field(definition, names[i]), font, definition.getArea(3),
                    new SizeChangeEvent(i * 2000, 0, i * 2000 + 1800, 250), false, Color.BLACK));
        report.executeCommand(InsertSummaryFieldCommand.create(report, definition.getArea(4), field(definition, "amount"),
                SummaryOperation.SUM, null, 0, -1, false, false, font, "AmountSum"));

        String path = new File(folder, "orders.rpt").getPath();
        report.saveToFile(path);
        return path;
    }

    /**
     * makeReport's report with details a quarter of a page high and a page footer, saved in the folder as
     * tall.rpt: the rows run over two pages, Dave's details cut at the end of page 1, Erin's on page 2.
     */
    public static ReportDocument makeTallReport(File folder) throws Exception
    {
        ReportDocument report = ReportDocument.loadReport(makeReport(folder), OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(3), null,
                new SizeChangeEvent(0, 300, 3000, 4000), "Order", AlignmentType.LEFT, "Tall"));
        report.executeCommand(InsertTextCommand.createText(report, report.getReportDefinition().getArea(6), null,
                new SizeChangeEvent(0, 0, 3000, 300), "Page end", AlignmentType.LEFT, "Footer"));
        report.saveToFile(new File(folder, "tall.rpt").getPath());
        return report;
    }

    private static FieldDefinition2 field(ReportDefinition definition, String name) throws Exception
    {
        return definition.getFieldManager().addDatabaseFieldByName(TABLE + "." + name);
    }

    static void addField(DatabaseTable table, String name, ValueType type, int length)
    {
        QueryOptions options = new QueryOptions();
        options.valueType = type;
        options.length = length;
        table.addField(name, "", options);
    }

    private static void set(ReportDocument report, DataConnection connection, DataConnectionProperty property, String value) throws Exception
    {
        report.executeCommand(SetDataConnectionPropertyCommand.create(report, connection, property, StringValue.fromString(value)));
    }

    /**
     * Saves the document as name.rpt in the folder and closes it (also when saving fails); returns
     * name.rpt opened in a new client document.
     */
    public static ReportClientDocument reopenAs(ReportClientDocument document, File folder, String name) throws Exception
    {
        PropertyBag target = new PropertyBag();
        target.put("path", folder.getPath());
        try
        {
            document.saveAs(name, target, 1);
        }
        finally
        {
            document.close();
        }
        ReportClientDocument copy = new ReportClientDocument();
        copy.open(new File(folder, name + ".rpt").getPath(), 0);
        return copy;
    }

    /** All the bytes the stream gives. */
    public static byte[] bytes(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The text of a page or of report parts: their strings are written as UTF-16 (little end first), at any byte offset. */
    public static String pageText(InputStream in) throws Exception
    {
        byte[] bytes = bytes(in);
        return new String(bytes, "UTF-16LE") + new String(bytes, 1, bytes.length - 1, "UTF-16LE");
    }
}
