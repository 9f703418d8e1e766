package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StorageDocument;

/**
 * Tells whether commands changed a report document or one of its subreport documents since the
 * monitor was made or last asked.
 */
public class DocumentChangeMonitor
{
    private final ReportDocument document;
    private int seenCount;

    public DocumentChangeMonitor(ReportDocument document)
    {
        this.document = document;
        this.seenCount = countCommands(document);
    }

    /** True when a command ran on the documents since the last call (or since the monitor was made). */
    public boolean hasChanged()
    {
        int count = countCommands(document);
        boolean changed = count != seenCount;
        seenCount = count;
        return changed;
    }

    private static int countCommands(StorageDocument document)
    {
        int count = document instanceof ReportDocument ? ((ReportDocument) document).getExecutedCommandCount() : 0;
        for (int i = 0; i < document.getChildCount(); i++)
        {
            count += countCommands(document.getChild(i));
        }
        return count;
    }
}
