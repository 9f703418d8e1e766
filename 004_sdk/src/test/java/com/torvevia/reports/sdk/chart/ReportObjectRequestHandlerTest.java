/*
 * Builds the property bag that a client move sends for a text object and passes it to
 * ReportObjectRequestHandler.move. It then checks that the object left area 0 for area 2, with the
 * new top and left. The check is made on the live definition and again after saving and reloading
 * the file.
 */
package com.torvevia.reports.sdk.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The move request the client sends for a text object, applied to a new report, saved and read back. */
public class ReportObjectRequestHandlerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void movedTextIsInItsNewSectionInTheDocumentAndItsFile() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportDefinition definition = document.getReportDefinition();
        // The text is named Heading, reads "Moved" and sits in area 0, at SizeChangeEvent 0, 0,
        // 2000, 300.
        document.executeCommand(InsertTextCommand.createText(document, definition.getArea(0), null,
                new SizeChangeEvent(0, 0, 2000, 300), "Moved", AlignmentType.LEFT, "Heading"));
        // The detail area's name is sent, not its index; in a new report it is at index 2, as
        // DocumentBuilderTest's order of kinds shows.
        String detail = definition.getArea(2).getName();

        // the bag ReportObjectController.moveReportObject puts in the ModifyObjectRequest of ObjectMoveAction
        PropertyBag bag = new PropertyBag();
        bag.put("MoveGeneric_ObjectName", "Heading");
        bag.put("MoveGeneric_NewSectionName", detail);
        // Top 60 and Left 720 are expected back as the position's top and left.
        bag.put("MoveGeneric_Top", new Integer(60));
        bag.put("MoveGeneric_Left", new Integer(720));
        bag.put("InsDelGeneric_Index", new Integer(-1));
        ModifyObjectRequest sent = new ModifyObjectRequest();
        sent.setID(RequestID.moveReportObjectRequest);
        sent.setReqObject(bag);
        // Only the bag passes into the GenericRequest, so the ID set on sent never reaches the
        // handler.
        GenericRequest request = new GenericRequest();
        request.setObject(sent.getReqObject());

        ReportObjectRequestHandler.create(document).move(request, null);
        assertMovedToDetail(definition);

        String path = folder.newFile("moved.rpt").getPath();
        assertTrue(document.saveToFile(path));
        ReportDocument loaded = ReportDocument.loadReport(path, OpenMode.READ_ONLY, false,
                DataSourceManagerFactory.create(), Locale.US);
        assertMovedToDetail(loaded.getReportDefinition());
    }

    /**
     * Area 0 must be empty and area 2 must hold exactly one object, so the move also took the text
     * out of its old section.
     */
    private static void assertMovedToDetail(ReportDefinition definition)
    {
        assertEquals(0, definition.getArea(0).getObjectCount());
        assertEquals(1, definition.getArea(2).getObjectCount());
        ReportObject moved = definition.getArea(2).getObject(0);
        assertEquals("Heading", moved.getName());
        assertEquals("Moved", ((TextObject2) moved).getText());
        assertEquals(720, moved.getPosition().left);
        assertEquals(60, moved.getPosition().top);
    }
}
