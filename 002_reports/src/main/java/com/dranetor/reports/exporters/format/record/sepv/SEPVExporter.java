/*
 * Provides a separated-values format at index 3 only, exporting record by record. Detail records
 * and detail sections each become one line of their field texts, delimited and joined by the
 * separator. The .csv file is created as UTF-8 on the first line written and closed in finish.
 */
package com.dranetor.reports.exporters.format.record.sepv;

import com.dranetor.reports.exporting.FormatExporter;
import com.dranetor.reports.exporting.RecordFormatExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.DetailSection;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.RecordContentWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

/**
 * The export to character-separated values (identifier xsepv, format xsepv.3): one line for each
 * detail record, the values of its field objects separated by FieldSeparator (a comma when not
 * given), each enclosed in FieldDelimiter (a double quote when not given, doubled inside a value).
 */
public class SEPVExporter implements IExportFormat
{
    public String getExporterIdentifier()
    {
        return "xsepv";
    }

    /** The exporter writes format 3; the indexes before it are not written here. */
    public int getFormatCount()
    {
        // The count of 4 puts index 3 in range; indexes 0 to 2 give null from the factory getter.
        return 4;
    }

    public IFormatExporterFactory getFormatterFactory(int index)
    {
        if (index != 3)
            return null;
        return new FormatExporter.Factory(getExporterIdentifier(), 3) {
            public IFormatExporter createExporter(Properties properties)
            {
                // The options are read on each call, so each export gets its own writer and its
                // own separator and delimiter.
                return new SeparatedValuesExporter(properties.getProperty("FieldSeparator", ","), properties.getProperty("FieldDelimiter", "\""));
            }
        };
    }

    /** Writes the lines into a new .csv file. */
    private static class SeparatedValuesExporter extends RecordFormatExporter
    {
        private final String separator;
        private final String delimiter;
        private Writer out;

        SeparatedValuesExporter(String separator, String delimiter)
        {
            this.separator = separator;
            this.delimiter = delimiter;
        }

        public void exportRecord(RecordContentWrapper record) throws ExportException
        {
            // Records that are not details write no line.
            if (record.isDetail())
                writeLine(record.getContent());
        }

        public void exportSection(DetailSection section) throws ExportException
        {
            writeLine(section.getContent());
        }

        private void writeLine(IFCMModeller content) throws ExportException
        {
            StringBuffer line = new StringBuffer();
            // Null content still writes a line, an empty one.
            for (int i = 0; content != null && i < content.getTextCount(); i++)
            {
                // Only field objects become values; texts of every other type are left out.
                if (content.getTextType(i) != FormattedObjectType.field)
                    continue;
                // The separator goes before every value except the first one written.
                if (line.length() > 0)
                    line.append(separator);
                // Each delimiter inside a value is doubled. For example, 5" wide becomes 5"" wide
                // and is written as "5"" wide". An empty delimiter writes the value unchanged.
                String value = delimiter.length() == 0 ? content.getText(i) : content.getText(i).replace(delimiter, delimiter + delimiter);
                line.append(delimiter).append(value).append(delimiter);
            }
            try
            {
                if (out == null)
                    out = new OutputStreamWriter(new FileOutputStream(destination.createFile(".csv")), "UTF-8");
                // Every line ends in CRLF, an empty line included.
                out.write(line.append("\r\n").toString());
            }
            catch (IOException e)
            {
                throw new ExportException(e);
            }
        }

        public void finish(boolean failed) throws ExportException
        {
            try
            {
                // The writer is closed only if a line created the file; with no lines, there is no
                // file.
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                throw new ExportException(e);
            }
        }
    }
}
