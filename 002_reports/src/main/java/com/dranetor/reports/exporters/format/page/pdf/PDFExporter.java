/*
 * Provides a single PDF format whose page exporter writes through iText. The first exported page
 * opens the document and its one .pdf file from the destination. Each later page resizes the
 * document and starts a new page, and finish closes it. Each text of a page is drawn line by line
 * at a position converted from twips to points.
 */
package com.dranetor.reports.exporters.format.page.pdf;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.exporting.FormatExporter;
import com.dranetor.reports.exporting.PageFormatExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The export to PDF (identifier xpdf, one format, xpdf.0): each page of the report becomes a PDF
 * page of its size, with the texts of the page at their places, in a plain font.
 */
public class PDFExporter implements IExportFormat
{
    public String getExporterIdentifier()
    {
        return "xpdf";
    }

    public int getFormatCount()
    {
        return 1;
    }

    public IFormatExporterFactory getFormatterFactory(int index)
    {
        // Index 0 is the only valid index; any other index gives null.
        if (index != 0)
            return null;
        return new FormatExporter.Factory(getExporterIdentifier(), 0) {
            public IFormatExporter createExporter(Properties properties)
            {
                return new PdfPageExporter(properties);
            }
        };
    }

    /** Writes the pages of the page range (all pages when none is given) into a new .pdf file. */
    private static class PdfPageExporter extends PageFormatExporter
    {
        /**
         * The size in points, also used as the height of one line of text.
         */
        private static final float FONT_SIZE = 10;
        private Document document;
        private PdfWriter writer;

        PdfPageExporter(Properties properties)
        {
            super(properties);
        }

        public void exportPage(IFCMModeller page) throws ExportException
        {
            TwipSize size = page.getPageSize();
            // There are 20 twips to a point, so a 12240 by 15840 twip page becomes 612 by 792
            // points.
            Rectangle paper = new Rectangle(size.getWidth() / 20f, size.getHeight() / 20f);
            try
            {
                // The document is opened lazily, so a file is created only once a page is
                // exported, and the first page takes this page's size.
                if (document == null)
                {
                    // Zero margins keep text positions measured from the page's edges.
                    document = new Document(paper, 0, 0, 0, 0);
                    writer = PdfWriter.getInstance(document, new FileOutputStream(destination.createFile(".pdf")));
                    document.open();
                }
                else
                {
                    // The size is set before newPage so that the new page takes this report page's
                    // size.
                    document.setPageSize(paper);
                    document.newPage();
                }
                // Marks the page as used, so iText keeps it even when the page has no texts.
                writer.setPageEmpty(false);
                PdfContentByte content = writer.getDirectContent();
                // Built-in Helvetica with WinAnsi encoding, not embedded.
                BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
                content.beginText();
                content.setFontAndSize(font, FONT_SIZE);
                for (int i = 0; i < page.getTextCount(); i++)
                {
                    // points from the bottom left corner; each line of the text one font size lower
                    SizeChangeEvent bounds = page.getTextBounds(i);
                    String[] lines = page.getText(i).split("\r\n|\r|\n");
                    for (int line = 0; line < lines.length; line++)
                    {
                        content.setTextMatrix(bounds.getLeft() / 20f, paper.getHeight() - bounds.getTop() / 20f - (line + 1) * FONT_SIZE);
                        content.showText(lines[line]);
                    }
                }
                content.endText();
            }
            catch (DocumentException e)
            {
                // iText errors are passed on as an ExportException.
                throw new ExportException(e);
            }
            catch (IOException e)
            {
                throw new ExportException(e);
            }
        }

        public void finish(boolean failed)
        {
            // Closing writes out the PDF even after a failure. When no page was exported, there is
            // no document and no file.
            if (document != null)
                document.close();
        }
    }
}
