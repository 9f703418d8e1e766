/*
 * Adapts the printer settings of a record set's report definition to the IFCMPrinterInfo
 * interface. The constructor resolves the report definition and its PrinterSettings once and logs
 * its creation when debug logging is enabled. The settings getters then read from that captured
 * settings object on each call.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

class PrinterInfoAdapter implements IFCMPrinterInfo
{
    final ReportDefinitionView reportDefinition;
    final PrinterSettings printerProperties;
    protected final ILoggerService logger;
    
    PrinterInfoAdapter(RecordSetSource recordSetSource, ILoggerService logger)
    {
        // Resolved once here; if the record set or the definition later hands out a different
        // settings object, this adapter keeps reading the one captured now.
        this.reportDefinition = recordSetSource.getReportDefinition();
        this.printerProperties = this.reportDefinition.getPrinterSettings();
        this.logger = logger;
        // The level check skips building and sending the message when debug output is off.
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: printer info object is being created");
        }  
    }
    
    public boolean isDefaultPrinter()
    {
        return this.printerProperties.isDefaultPrinter();
    }
    
    public PageOrientation getPageOrientation()
    {
        return this.printerProperties.getPageOrientation();
    }
    
    public int getPaperLength()
    {
        return this.printerProperties.getPaperLength();
    }
    
    /**
     * Returns the paper width
     */
    public int getPaperWidth()
    {
        return this.printerProperties.getPaperWidth();
    }
    
    public String getPrinterName()
    {
        return this.printerProperties.getPrinterName();
    }
    
    public String getDriverName()
    {
        return this.printerProperties.getDriverName();
    }
    
    public String getPortName()
    {
        return "";
    }
    
    public int getPaperSize()
    {
        return this.printerProperties.getPaperSize();
    }

    public TwipSize getPageSize()
    {
        return this.printerProperties.getPageSize();
    }
    
}
