/*
 * Checks that setCurrentValue refuses a value that cannot convert to the parameter's value type
 * and stores one that can, using a report with a single number parameter opened on the in-test
 * server.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import org.junit.Test;

public class ParameterCurrentValueTest {
	@Test
	public void currentValueMustConvertToTheParameterType() throws Exception {
		ParameterField region = new ParameterField();
		region.setName("Region");
		region.setType(FieldValueType.numberField);
		DataDefinition data = new DataDefinition();
		data.getParameterFields().add(region);
		ReportDocument report = new ReportDocument();
		report.setDataDefinition(data);
		ParameterFieldController controller = new TestServer(report).open().getDataDefController().getParameterFieldController();

		try {
			// The text north is not numeric, so the number parameter refuses it with the error
			// code asserted below.
			controller.setCurrentValue("", "Region", "north");
			fail("a text value for a number parameter");
		} catch (ReportSDKException e) {
			assertEquals(-2147213303, e.errorCode());
		}
		// The lower-case name still finds the parameter named Region, so the name match ignores
		// case; the value is stored as the text given.
		controller.setCurrentValue("", "region", "12");
		IParameterField field = (IParameterField) data.getParameterFields().getField(0);
		assertEquals("12", ((ParameterFieldDiscreteValue) field.getCurrentValues().getValue(0)).getValue());
	}
}
