/*
 * Opens a report on the in-test server whose data definition holds one formula field, and checks
 * that parseSummaryField turns an NthLargest formula form into a summary of that field whose
 * formula form prints back the same text.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.Assert.assertEquals;

import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.document.ReportDocument;

import org.junit.Test;

public class DataDefControllerTest {
	/** A summary's formula form reads back into the same summary. */
	@Test
	public void summaryFormulaFormParsesBack() throws Exception {
		FormulaField amount = new FormulaField();
		amount.setName("Amount");
		DataDefinition data = new DataDefinition();
		data.getFormulaFields().add(amount);
		ReportDocument report = new ReportDocument();
		report.setDataDefinition(data);
		report.setDatabase(new Database());
		DataDefController controller = new TestServer(report).open().getDataDefController();

		// The 3 is the NthLargest argument; {@Amount} is resolved by name to the formula field
		// added above.
		ISummaryField summary = controller.parseSummaryField("NthLargest (3, {@Amount})");
		assertEquals(SummaryOperation.nthLargest, summary.getOperation());
		assertEquals(amount, summary.getSummarizedField());
		assertEquals("NthLargest (3, {@Amount})", summary.getFormulaForm());
	}
}
