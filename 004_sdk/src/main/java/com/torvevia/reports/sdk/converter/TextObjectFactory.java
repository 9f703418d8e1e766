package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.TextObject;

/**
 * Builds the SDK text object of an engine text object (report objects and cross-tab labels).
 */
public class TextObjectFactory
{
    private TextObjectFactory()
    {
    }

    public static ITextObject createTextObject(TextObject2 textObject)
    {
        TextObject text = new TextObject();
        ReportObjectBuilder.copyCommonProperties(textObject, text);
        return text;
    }
}
