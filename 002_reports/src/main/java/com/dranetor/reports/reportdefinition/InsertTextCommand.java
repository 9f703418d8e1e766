package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;

/**
 * Inserts a text object holding one paragraph with the given text and alignment (a field's
 * heading when a field object is inserted). Placement, naming and undo are the insert base's.
 */
public class InsertTextCommand extends AbstractInsertObjectCommand
{
    private static final String commandName = "InsertTextCommand";
    private final String text;
    private final AlignmentType alignment;

    private InsertTextCommand(ReportDocument document, ReportSection section, SizeChangeEvent position, String text,
            AlignmentType alignment, String objectName)
    {
        super(document, commandName, section, position, objectName);
        this.text = text;
        this.alignment = alignment;
    }

    /**
     * The command inserting a heading text for the object named ownerName (the heading is named
     * objectName; the text object keeps no link to its owner).
     */
    public static InsertTextCommand createText(ReportDocument document, ReportSection section, String ownerName,
            SizeChangeEvent position, String text, AlignmentType alignment, String objectName)
    {
        return new InsertTextCommand(document, section, position, text, alignment, objectName);
    }

    /** The command inserting an empty text object named objectName. */
    public static InsertTextCommand create(ReportDocument document, ReportSection section, SizeChangeEvent position, String objectName)
    {
        return new InsertTextCommand(document, section, position, "", null, objectName);
    }

    protected ReportObject getInsertedObject() throws CrystalException
    {
        TextObject2 textObject = TextObject2.create(getSection(this.areaIndex), this.text, null, null);
        if (this.alignment != null)
            textObject.getParagraphs().getParagraph(0).setAlignment(this.alignment);
        return textObject;
    }
}
