package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.Locale;

import org.junit.Test;

/** Commands on a SQL expression of a new report. */
public class SqlExpressionCommandTest
{
    /** Renaming by the plain name (as the SDK's rename passes it) renames and keeps the SQL text. */
    @Test
    public void renameByPlainNameKeepsTheText() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        document.executeCommand(NewSqlExpressionCommand.create(document, "Expr", "1 + 2"));
        ChangeSQLExpressionNameCommand.create(document, "Expr", "Total");
        SqlExpressionField field = document.getReportDefinition().getFieldManager().getSqlExpressionField(0);
        assertEquals("Total", field.getName());
        assertEquals("1 + 2", field.getSqlExpression());
    }
}
