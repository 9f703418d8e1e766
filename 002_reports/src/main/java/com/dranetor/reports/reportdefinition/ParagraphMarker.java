package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;

/**
 * An empty element the text formatter puts around a plain text field of a paragraph: type 1
 * opens the field's run, type 2 closes it; the linked element is the field element. A marker
 * holds no characters (length 0) and is never stored.
 */
public class ParagraphMarker extends ParagraphElement
{
    private final int markerType;
    private final ParagraphElement linkedElement;

    public ParagraphMarker(int markerType, ParagraphElement linkedElement)
    {
        super(linkedElement.getFontColourProperties());
        this.markerType = markerType;
        this.linkedElement = linkedElement;
    }

    public int getMarkerType()
    {
        return this.markerType;
    }

    public ParagraphElement getLinkedElement()
    {
        return this.linkedElement;
    }

    String getText()
    {
        return "";
    }

    public int getKind()
    {
        return 0;
    }

    void writeElement(ObjectWriter objectWriter, ReportDefinition reportDef)
    {
    }
}
