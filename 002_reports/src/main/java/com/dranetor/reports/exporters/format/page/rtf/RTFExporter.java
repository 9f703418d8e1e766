/*
 * Provides two RTF formats served by the same page exporter. Each page's texts are sorted into
 * reading order and grouped into paragraphs by equal top. They are streamed to one .rtf file that
 * is opened on the first page. The RTF header is written then, a page break comes before each
 * later page, and finish writes the closing brace.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exporting.FormatExporter;
import com.dranetor.reports.exporting.PageFormatExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The export to RTF (identifier xrtf; formats xrtf.0 and the editable xrtf.1, written alike): the
 * texts of each page as plain paragraphs, one for each line of texts (texts at the same height, left
 * to right, tab separated), the pages separated by page breaks unless ExportPageBreaks is false.
 */
public class RTFExporter implements IExportFormat
{
    public String getExporterIdentifier()
    {
        return "xrtf";
    }

    public int getFormatCount()
    {
        return 2;
    }

    public IFormatExporterFactory getFormatterFactory(final int index)
    {
        // Indexes 0 and 1 differ only in the factory's identifier and type; any other index gives
        // null.
        if (index < 0 || index > 1)
            return null;
        return new FormatExporter.Factory(getExporterIdentifier(), index) {
            public IFormatExporter createExporter(Properties properties)
            {
                return new RtfPageExporter(properties);
            }
        };
    }

    /** Writes the pages of the page range (all pages when none is given) into a new .rtf file. */
    private static class RtfPageExporter extends PageFormatExporter
    {
        private final boolean pageBreaks;
        private Writer out;

        RtfPageExporter(Properties properties)
        {
            super(properties);
            // Any value other than "false", in any case, keeps page breaks, and so does a missing
            // value.
            pageBreaks = !"false".equalsIgnoreCase(properties.getProperty("ExportPageBreaks"));
        }

        public void exportPage(final IFCMModeller page) throws ExportException
        {
            // the texts top to bottom, those at the same height left to right
            List order = new ArrayList();
            for (int i = 0; i < page.getTextCount(); i++)
                order.add(new Integer(i));
            // Orders by top, then by left. Collections.sort is stable, so texts at the same top
            // and left keep their index order.
            Collections.sort(order, new Comparator() {
                public int compare(Object a, Object b)
                {
                    int i = ((Integer) a).intValue();
                    int j = ((Integer) b).intValue();
                    int top = page.getTextBounds(i).getTop() - page.getTextBounds(j).getTop();
                    return top != 0 ? top : page.getTextBounds(i).getLeft() - page.getTextBounds(j).getLeft();
                }
            });
            try
            {
                if (out == null)
                {
                    out = new OutputStreamWriter(new FileOutputStream(destination.createFile(".rtf")), "US-ASCII");
                    // The header declares RTF 1, ANSI, Arial as font 0, and a size of 20
                    // half-points (10 pt).
                    out.write("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\\f0\\fs20\n");
                }
                else if (pageBreaks)
                {
                    // A break is written only before pages after the first, because the first page
                    // takes the header branch.
                    out.write("\\page\n");
                }
                for (int k = 0; k < order.size(); k++)
                {
                    int i = ((Integer) order.get(k)).intValue();
                    // A text starts a new paragraph when its top differs from the previous text's
                    // top. For example, texts A and B at top 100 and C at top 300 give "\pard
                    // A\tab B\par\n\pard C\par\n".
                    boolean first = k == 0 || page.getTextBounds(((Integer) order.get(k - 1)).intValue()).getTop() != page.getTextBounds(i).getTop();
                    out.write(first ? (k == 0 ? "\\pard " : "\\par\n\\pard ") : "\\tab ");
                    out.write(escape(page.getText(i)));
                }
                // A page with no texts writes nothing but its page break.
                if (!order.isEmpty())
                    out.write("\\par\n");
            }
            catch (IOException e)
            {
                throw new ExportException(e);
            }
        }

        /** RTF's special characters escaped, line breaks as line breaks, other characters as Unicode. */
        private static String escape(String text)
        {
            StringBuffer escaped = new StringBuffer();
            // CRLF and lone CR become LF, so each line break turns into exactly one \line.
            String plain = text.replaceAll("\r\n|\r", "\n");
            for (int i = 0; i < plain.length(); i++)
            {
                char c = plain.charAt(i);
                if (c == '\\' || c == '{' || c == '}')
                    escaped.append('\\').append(c);
                else if (c == '\n')
                    escaped.append("\\line ");
                else if (c < 32 || c > 126)
                    escaped.append("\\u").append((int) (short) c).append('?');
                else
                    escaped.append(c);
            }
            return escaped.toString();
        }

        public void finish(boolean failed) throws ExportException
        {
            try
            {
                if (out != null)
                {
                    // The closing brace ends the group opened in the header. It is written only
                    // when a page created the file.
                    out.write("}\n");
                    out.close();
                }
            }
            catch (IOException e)
            {
                throw new ExportException(e);
            }
        }
    }
}
