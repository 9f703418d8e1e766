/*
 * Tests ParameterFieldController.add and isValidString on a document with an empty data
 * definition, opened fresh on the in-test server before each test. A refused parameter must fail
 * with the asserted error code before any request reaches the server and must leave the definition
 * empty. An accepted one is sent as an add-parameter request and appears in the definition at the
 * returned index.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import org.junit.Before;
import org.junit.Test;

public class ParameterFieldControllerTest {
	private TestServer server;
	private DataDefinition definition;
	private ParameterFieldController parameters;

	@Before
	public void openDocument() throws Exception {
		ReportDocument document = new ReportDocument();
		definition = new DataDefinition();
		document.setDataDefinition(definition);
		server = new TestServer(document);
		parameters = server.open().getDataDefController().getParameterFieldController();
	}

	private static ParameterField parameter(String name, FieldValueType type, ParameterFieldType kind) {
		ParameterField field = new ParameterField();
		field.setName(name);
		field.setType(type);
		field.setParameterType(kind);
		return field;
	}

	/**
	 * Counts the requests the server has seen first, so that a refusal can be shown to send none.
	 */
	private void assertRefused(ParameterField field) {
		int sent = server.requests.size();
		try {
			parameters.add(field);
			fail("added " + field.getName());
		} catch (ReportSDKException e) {
			assertEquals(-2147213303, e.errorCode());
		}
		assertEquals(sent, server.requests.size());
		assertEquals(0, definition.getParameterFields().size());
	}

	@Test
	public void namesMustBeFieldNames() {
		// Region is a valid name, while a name holding a brace or an empty name is not.
		assertTrue(parameters.isValidString("Region", ""));
		assertFalse(parameters.isValidString("Re{gion", ""));
		assertFalse(parameters.isValidString("", ""));
	}

	@Test
	public void invalidParametersAreRefusedBeforeAnyRequest() {
		// Refused in turn: an empty name, a name with a brace, a stored-procedure parameter, and a
		// blob value type even with a valid name.
		assertRefused(parameter("", FieldValueType.stringField, ParameterFieldType.reportParameter));
		assertRefused(parameter("Re{gion", FieldValueType.stringField, ParameterFieldType.reportParameter));
		assertRefused(parameter("Region", FieldValueType.stringField, ParameterFieldType.storedProcedureParameter));
		assertRefused(parameter("Picture", FieldValueType.blobField, ParameterFieldType.reportParameter));
	}

	@Test
	public void addedParameterReachesServerAndDefinition() throws Exception {
		int index = parameters.add(parameter("Region", FieldValueType.stringField, ParameterFieldType.reportParameter));

		// The first parameter in an empty definition lands at index 0, and the last request the
		// server saw is the add.
		assertEquals(0, index);
		assertEquals(RequestID.addParameterFieldRequest.value(), server.requests.get(server.requests.size() - 1).getRequestID());
		assertEquals("Region", definition.getParameterFields().getField(0).getName());
	}
}
