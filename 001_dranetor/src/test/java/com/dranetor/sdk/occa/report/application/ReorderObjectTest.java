/*
 * Builds a report definition with one area holding one Details section of three boxes A, B and C,
 * opens it on the in-test server, and moves A from position 0 to position 2 through the report
 * object controller. The request sent to the server names the object and both positions, and the
 * client's own section list is reordered so that A sits last.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.ReportDefinition;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.document.ReportDocument;

import org.junit.Test;

/** Reordering an object within its section: the server gets a ReorderObjectRequest (196), the client moves it too. */
public class ReorderObjectTest {
	@Test
	public void reorderSendsTheObjectAndBothPositions() throws Exception {
		Section section = new Section();
		section.setName("Details");
		for (String name : new String[] { "A", "B", "C" }) {
			BoxObject box = new BoxObject();
			box.setName(name);
			box.setSectionName("Details");
			section.getReportObjects().add(box);
		}
		Area area = new Area();
		area.setSections(new Sections());
		area.getSections().add(section);
		ReportDefinition definition = new ReportDefinition();
		definition.setAreas(new Areas());
		definition.getAreas().add(area);
		ReportDocument document = new ReportDocument();
		document.setReportDefinition(definition);
		TestServer server = new TestServer(document);
		ReportClientDocument doc = server.open();
		// Kept so that the check below can show the same object, not a copy, sits at the target
		// position.
		Object a = section.getReportObjects().get(0);

		doc.getReportDefController().getReportObjectController().reorder(section.getReportObjects().getReportObject(0), 2);

		// The reorder is the last request sent after the open.
		ServerRequest sent = server.requests.get(server.requests.size() - 1);
		assertEquals(196, sent.getRequestID());
		ReorderObjectRequest request = (ReorderObjectRequest) sent.getRequestObj();
		assertEquals("A", request.getReqObjectName());
		assertEquals(0, request.getSourcePosition());
		assertEquals(2, request.getTargetPosition());
		// A is now at index 2, the last of the three.
		assertSame(a, section.getReportObjects().get(2));
	}
}
