/*
 * Provides one disk destination whose factory builds a new file collector for each export. The
 * output folder defaults to the JVM temp directory and the base name defaults to "export". A
 * format exporter takes numbered files from createFile. finish deletes them only when the export
 * failed, and getExportedFileStreams opens the ones that still exist.
 */
package com.dranetor.reports.exporters.destination.disk;

import com.dranetor.reports.exporting.DestinationExporter;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IDestinationExporterFactory;
import com.dranetor.reports.exportinterface.IExportDestination;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The disk destination of exports: the files of an export go to a folder
 * (export.destination.outputdir), named after a base name (export.destination.basefilename).
 */
public class DiskExporter implements IExportDestination
{
    public int getDestinationCount()
    {
        return 1;
    }

    public IDestinationExporterFactory getDestinationFactory(int index)
    {
        // Index 0 is the only valid index, matching the count of 1; any other index gives null.
        if (index != 0)
            return null;
        return new IDestinationExporterFactory() {
            public IDestinationExporter createExporter(Properties properties)
            {
                // The options are read on each call, so every export gets its own DiskDestination
                // with its own file list.
                return new DiskDestination(new File(properties.getProperty("export.destination.outputdir", System.getProperty("java.io.tmpdir"))),
                        properties.getProperty("export.destination.basefilename", "export"));
            }
        };
    }

    /** The files of one export; a failed export deletes them. */
    private static class DiskDestination extends DestinationExporter
    {
        private final File folder;
        private final String baseName;
        private final List files = new ArrayList();

        DiskDestination(File folder, String baseName)
        {
            this.folder = folder;
            this.baseName = baseName;
        }

        /** The first file has the base name, the next ones the base name and their number. */
        public File createFile(String extension)
        {
            // The number is the count of files created before. For example, base "export" and
            // three ".pdf" calls give export.pdf, export1.pdf and export2.pdf.
            File file = new File(folder, baseName + (files.isEmpty() ? "" : String.valueOf(files.size())) + extension);
            // Files are also marked for deletion when the JVM exits, even after a successful
            // export.
            file.deleteOnExit();
            files.add(file);
            return file;
        }

        public void finish(boolean failed)
        {
            // failed is part of the loop condition, so a successful export deletes nothing.
            for (int i = 0; failed && i < files.size(); i++)
                ((File) files.get(i)).delete();
        }

        public InputStream[] getExportedFileStreams() throws IOException
        {
            List streams = new ArrayList();
            // Files that were never written, or that were deleted, are skipped. The streams are
            // opened here and not closed.
            for (int i = 0; i < files.size(); i++)
                if (((File) files.get(i)).isFile())
                    streams.add(new FileInputStream((File) files.get(i)));
            return (InputStream[]) streams.toArray(new InputStream[streams.size()]);
        }
    }
}
