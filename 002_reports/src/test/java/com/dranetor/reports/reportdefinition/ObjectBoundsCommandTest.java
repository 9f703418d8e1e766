package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.Locale;

import org.junit.Test;

/** Resizing an object with ChangeObjectBoundsCommand, or moving it with MoveObjectCommand, and undoing it. */
public class ObjectBoundsCommandTest
{
    /** A text made taller than its section grows the section; undo gives the section its height back. */
    @Test
    public void undoGivesTheGrownSectionItsHeightBack() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportSection header = document.getReportDefinition().getArea(0);
        document.executeCommand(InsertTextCommand.createText(document, header, null,
                new SizeChangeEvent(0, 0, 500, 200), "Text", AlignmentType.LEFT, "Text"));
        int height = header.getHeight();
        Command resize = ChangeObjectBoundsCommand.create(document, header.getObject(0),
                new SizeChangeEvent(0, 0, 500, height + 1000), null, null, true);
        document.executeCommand(resize);
        assertEquals(height + 1000, header.getHeight());

        resize.undo();
        assertEquals(height, header.getHeight());
        resize.redo();
        assertEquals(height + 1000, header.getHeight());
    }

    /** A text moved into a lower section grows that section to the text's height; undo gives the section its height back. */
    @Test
    public void undoOfAMoveGivesTheGrownSectionItsHeightBack() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        ReportSection header = document.getReportDefinition().getArea(0);
        ReportSection pageHeader = document.getReportDefinition().getArea(1);
        document.executeCommand(InsertTextCommand.createText(document, pageHeader, null,
                new SizeChangeEvent(0, 0, 500, 2000), "Text", AlignmentType.LEFT, "Text"));
        int height = header.getHeight();
        Command move = (Command) MoveObjectCommand.create(document, pageHeader.getObject(0), header,
                new BorderDefaults(0, 0), null, null);
        document.executeCommand(move);
        assertEquals(2000, header.getHeight());

        move.undo();
        assertEquals(height, header.getHeight());
    }
}
