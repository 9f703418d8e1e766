package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.Locale;

import org.junit.Test;

/** The name a subreport link field shows. */
public class SubreportLinkNameTest
{
    /** Without an alias the field shows its second name; with one, the alias. */
    @Test
    public void displayNameFallsBackToTheSecondName() throws Exception
    {
        FieldManagerBase fields = (FieldManagerBase) ReportDocument.create(DataSourceManagerFactory.create(), Locale.US)
                .getReportDefinition().getFieldManager();
        GridStyle orders = new GridStyle("Orders", null);
        assertEquals("Order Id", new SubreportLinkCommand2(fields, orders, "Order Id", "").getDisplayName());
        assertEquals("Id", new SubreportLinkCommand2(fields, orders, "Order Id", "Id").getDisplayName());
    }
}
