package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/** A text object held by an OLAP grid's content (GenericObject); it sits in the grid's section. */
public class GenericTextObject extends TextObject2
{
    GenericTextObject(GenericObject content)
    {
        super(content);
    }

    /** Reads the text as a section text is read (TextObject2.writeContent writes a text outside a grid that way). */
    static ReportObject readFrom(RecordReader reader, ReportDefinition document, GenericObject content)
        throws ReportException, SerializationException
    {
        GenericTextObject text = new GenericTextObject(content);
        return text.loadBody(reader, document, content.getSection());
    }
}
