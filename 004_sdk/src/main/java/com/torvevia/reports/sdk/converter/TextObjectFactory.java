/*
 * Builds an SDK text object from an engine text object in one pass. Common properties are always
 * copied, but an engine object without paragraphs returns straight after that step, before its
 * text and font are set. Otherwise the text and font are set first and then reused by every
 * paragraph element.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.TextObject;

/**
 * Builds the SDK text object of an engine text object (report objects and cross-tab labels): the
 * common properties, the font, the text and one paragraph per engine paragraph holding its text.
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
        // With no paragraphs the object keeps only its common properties: no text, font or
        // paragraphs.
        if (textObject.getParagraphs() == null)
            return text;
        text.setText(textObject.getText());
        if (textObject.getFontColourProperties() != null)
            text.setFontColor(ReportObjectBuilder.buildFontColor(textObject.getFontColourProperties()));
        FormattedText paragraphs = textObject.getParagraphs();
        for (int i = 0; i < paragraphs.getParagraphCount(); i++)
        {
            // Fully qualified because the SDK Paragraph is imported under the same simple name.
            com.dranetor.reports.reportdefinition.Paragraph source = paragraphs.getParagraph(i);
            Paragraph paragraph = new Paragraph();
            paragraph.setAlignment(ReportTypeConverter.toAlignment(source.getAlignment()));
            ParagraphTextElement element = new ParagraphTextElement();
            element.setText(source.getText());
            // Each element takes the object's font and colour, set just above, so every paragraph
            // looks alike and per-run formatting of the engine text is not carried over.
            element.getFontColor().setIFont(text.getFontColor().getIFont());
            element.getFontColor().setColor(text.getFontColor().getColor());
            paragraph.getParagraphElements().addElement(element);
            text.getParagraphs().add(paragraph);
        }
        return text;
    }
}
