package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.awt.Color;
import java.util.Locale;

import org.junit.Test;

/** Text a user gives as HTML, turned into the runs of a text object. */
public class HtmlTextTest
{
    @Test
    public void styleAndFontSizeGiveTheirFormatOnly() throws Exception
    {
        ReportDefinition definition = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US).getReportDefinition();
        FormattedText text = FormattedText.createInterpreted(
                "<html><body><span style=\"color: red; font-family: Arial\">a</span>"
                + "<i><font size=\"5\">b</font></i><b>c<o:p></o:p>d</b>e</body></html>",
                definition.getDefaultFormat(), 0, new ParagraphFormat(), definition,
                StringFieldProperties.TextInterpretationType.html);
        Paragraph paragraph = text.getParagraph(0);
        FontColourProperties a = format(paragraph, "a");
        assertEquals(Color.RED, a.getColour());
        assertEquals("Arial", a.getFontName());

        // a size alone neither makes the text bold nor drops the italic around it
        FontColourProperties b = format(paragraph, "b");
        assertNotEquals(definition.getDefaultFormat().getSizeTwips(), b.getSizeTwips());
        assertEquals(2, b.getStyle());
        // an unknown tag (here from pasted office text) ends with its own end tag
        assertEquals(1, format(paragraph, "d").getStyle());
        assertEquals(0, format(paragraph, "e").getStyle());
    }

    private static FontColourProperties format(Paragraph paragraph, String text)
    {
        for (int i = 0; i < paragraph.getElementCount(); i++)
            if (paragraph.getElement(i) instanceof TextObject && ((TextObject) paragraph.getElement(i)).getText().contains(text))
                return paragraph.getElement(i).getFontColourProperties();
        throw new AssertionError("no run " + text);
    }
}
