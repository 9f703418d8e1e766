/*
 * Applies print settings and page margins from a PropertyBag to the report definition and returns
 * a bag holding the resulting print options. Margins are applied first, through a
 * SetPageMarginCommand, when the bag has PageMargins or PrintOptions. Next, one print-setting
 * change is made to the print options from the current printer settings, or to a default object
 * when there are none. The printer name, driver and port are then compared with the current ones,
 * and the options with the current options. Only when something differs are new PrinterSettings
 * built and applied through a ChangePrinterCommand.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.DocumentBuilder;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.reportdefinition.ChangePrinterCommand;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.SetPageMarginCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.sdk.occa.report.document.IPageMargins;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Applies print options and/or page margins by replacing the PrintSettings
 * on a ReportDocument.
 */
public class PrintOptionsApplier extends ReportObjectHandler 
{
	public static PrintOptionsApplier create(ReportDocument reportObject)
		throws CrystalException 
	{
		return new PrintOptionsApplier(reportObject);
	}

	private PrintOptionsApplier(ReportDocument reportObject) throws CrystalException 
	{
		super(reportObject);
	}

	/**
	 * The keys PaperOrientation, CustomPaperHeight with CustomPaperWidth, PrinterName and
	 * PrintOptions are tested in that order, and only the first one present is applied. A bag with
	 * both PaperOrientation and PrintOptions therefore gets the margins from PrintOptions but not
	 * its printer, paper size or duplex.
	 */
	public PropertyBag applyPrintOptions(PropertyBag epBag) 
		throws CrystalException 
	{
		// Lets a request that only carries margins pass the final else branch without throwing.
		boolean marginsApplied = false;

		ReportDefinition reportDef = reportDefinition.getReportDefinition();

		PrinterSettings printSettings = reportDef.getPrinterSettings();
		// The lines below read printSettings without a null check, so this must hold.
		com.dranetor.reports.common.CommonUtil.Assert.check(printSettings != null);
		if (epBag.containsKey("PageMargins") ||
			epBag.containsKey("PrintOptions")) {
			applyPageMargins(epBag, reportDef, printSettings);
			marginsApplied = true;
		}
		
		String printerName = "";
		String deviceDriver = "";
		String printerPort = "";

		String defaultPrinterName = printSettings.getPrinterName();
		String defaultDeviceDriver = printSettings.getDriverName();
		String defaultPrinterPort = printSettings.getPortName();
		
		// While this stays true, no ChangePrinterCommand is issued and only the margins, if any,
		// change.
		boolean usingDefaultSettings = true;
		PrinterSettings newSettings = null;
		
		PrinterSettings printOptions = printSettings.getPrintOptions();
		if (printOptions == null) {
			printOptions = PrinterSettings.createDefault(true);
		}

		if (epBag.containsKey("PaperOrientation")) {
			applyPaperOrientation(printOptions, 
				PaperOrientation.from_int(epBag.getIntValue("PaperOrientation")));
		}
		else if (epBag.containsKey("CustomPaperHeight") && 
				 epBag.containsKey("CustomPaperWidth")) {
			int customPaperHeight = epBag.getIntValue("CustomPaperHeight");
			int customPaperWidth = epBag.getIntValue("CustomPaperWidth");
			
			// Convert from twips to tenths of a millimetre, rounded to the nearest unit
			int twipHeight = (customPaperHeight*100 + 567/2)/567;	
			int twipWidth = (customPaperWidth*100 + 567/2)/567;
			
			printOptions.setCustomPaperSize(twipWidth, twipHeight);
		}
		else if (epBag.containsKey("PrinterName")) {
			printerName = epBag.getStringValue("PrinterName");
			
			// A null name, or one equal to the current printer, keeps the current printer
			// settings.
			if (printerName != null && !printerName.equals(defaultPrinterName))
				usingDefaultSettings = false;
		}
		else if (epBag.containsKey("PrintOptions")) {
			IPrintOptions printOps = (IPrintOptions) epBag.get("PrintOptions");
			
			printerName = printOps.getPrinterName();
			deviceDriver = printOps.getDriverName();
			printerPort = printOps.getPortName();
			
			// Any field that is non-null and different from the current one counts as a printer
			// change; null fields are filled from the current settings further down.
			if ((printerName != null && !printerName.equals(defaultPrinterName)) ||
				(deviceDriver != null && !deviceDriver.equals(defaultDeviceDriver)) ||
				(printerPort != null && !printerPort.equals(defaultPrinterPort)))
				usingDefaultSettings = false;
		
			// Copies orientation, paper size and duplex into printOptions.
			applyPrinterSettings(printOptions, printOps);
		}		
		else if (!marginsApplied) {
			// Reached only when the bag has none of the recognised keys.
			throw new SdkException(
				SdkMessages.getInstance(), 
				"NotImplementedInJRC", -2147217395
			);
		}
			
		if (usingDefaultSettings) {
			printerName = defaultPrinterName;
			deviceDriver = defaultDeviceDriver;
			printerPort = defaultPrinterPort;
		}
		if (printerName == null)
			printerName = defaultPrinterName;
		if (deviceDriver == null)
			deviceDriver = defaultDeviceDriver;
		if (printerPort == null)
			printerPort = defaultPrinterPort;
		
		// Before creating a new printsettings object we check if the new print options
		// differ from the currently set print options
		if (!printSettings.hasSameOptions(printOptions))
			usingDefaultSettings = false;
			
		// Also reached when the printer is unchanged but hasSameOptions found different options.
		if (!usingDefaultSettings) {
			// The driver name DISPLAY, with an empty name and port, selects createUnPrinter, which
			// takes only the options; every other combination goes to createForPrinter.
			if (deviceDriver.equals("DISPLAY") && printerName.equals("") && 
				printerPort.equals(""))
				newSettings = PrinterSettings.createUnPrinter(printOptions);
			else 
				newSettings = PrinterSettings.createForPrinter(printerName, deviceDriver, printerPort, printOptions, true);

			if ( newSettings == null ) {
				throw new SdkException(SdkMessages.getInstance(), "", 
									   -2147215365);
			}
						
			// The change is made only through the inherited executeCommand.
			Command printSettingsCommand = ChangePrinterCommand.create(
				reportDefinition, newSettings);	
			executeCommand(printSettingsCommand);
		}
		
		PropertyBag responseBag = new PropertyBag();
		
		// Built after the commands run, so the response shows the settings as they now stand on
		// the report definition.
		DocumentBuilder b = DocumentBuilder.create(reportDefinition, 0);
		responseBag.put("PrintOptions", b.createPrintOptions());
		
		return responseBag;
	}
	
	// The invariant is that if we have either IPrintOptions or IPageMargins
	// in the epBag then this method is called and won't exit without setting
	// the new pagemargins on the report object.
	private void applyPageMargins(PropertyBag epBag, ReportDefinition reportDef, 
								  PrinterSettings printSettings) throws CrystalException {
		// Read before the margin command runs and passed on to it unchanged.
		boolean librarySettings = reportDef.isMarginsAutoUpdate();
		PageMargins pageMargins = null;
								  	
		// An explicit PageMargins entry wins over the margins inside PrintOptions.
		if (epBag.containsKey("PageMargins"))
		{
			IPageMargins margins = (IPageMargins) epBag.get("PageMargins");			

			pageMargins = createPageMargins(margins.getLeft(), margins.getRight(),
									    margins.getTop(), margins.getBottom(), 
									    printSettings.getPageSize());
		}
		else if (epBag.containsKey("PrintOptions")) 
		{
			IPrintOptions printOps = (IPrintOptions) epBag.get("PrintOptions");
			IPageMargins margins = printOps.getPageMargins();

			pageMargins = createPageMargins(margins.getLeft(), margins.getRight(),
					margins.getTop(), margins.getBottom(), 
					printSettings.getPageSize());
		}			
		
		if (pageMargins != null)
			executeCommand(
				SetPageMarginCommand.create(
					reportDefinition, pageMargins, librarySettings
					)
				);
	}

	/**
	 * Each margin must be non-negative and must leave at least min(180, page dimension) twips of
	 * printable space; right and bottom are checked against what remains after left and top. For a
	 * 12240-twip width with left 1000, right may be at most 12240 - 180 - 1000 = 11060. Any
	 * violation throws InvalidArgumentException.
	 */
	private PageMargins createPageMargins(int left, int right,
								 int top, int bottom,
								 TwipSize size) throws CrystalException {
		// On a page narrower than 180 twips, horizontalSpace equals the width. For example, a
		// width of 100 leaves room for a left margin of 0 only.
		int maxMargin = 180;
		int horizontalSpace = size.getWidth()<maxMargin ? size.getWidth() : maxMargin;
		int verticalSpace = size.getHeight()<maxMargin ? size.getHeight() : maxMargin;
		
		if (left < 0 || left > size.getWidth() - horizontalSpace) {
			throw new InvalidArgumentException();
		}
		
		if (right < 0 || right > size.getWidth() - horizontalSpace - left) {
			throw new InvalidArgumentException();
		}
			 
		if (top < 0 || top > size.getHeight() - verticalSpace) {
			throw new InvalidArgumentException();
		}
		
		if (bottom < 0 || bottom > size.getHeight() - verticalSpace - top) {
			throw new InvalidArgumentException();
		}
				
		return new PageMargins(left, right, top, bottom);
	}
		
	private void applyPaperOrientation(PrinterSettings printOptions, 
									   PaperOrientation paperOrientation) 
	{
		// useDefault clears the orientation by setting null; other values go through
		// EnumConverter.
		if (paperOrientation == PaperOrientation.useDefault) {
			printOptions.setPrintOrientation(null);
		}
		else {
			printOptions.setPrintOrientation(EnumConverter.convertOrientation(paperOrientation));
		}

	}
	
	private void applyPrinterSettings(PrinterSettings printOptions, IPrintOptions printOps) throws CrystalException
	{
		applyPaperOrientation(printOptions, printOps.getPaperOrientation());
		
		PaperSize paperSize = printOps.getPaperSize();
		try {
			if (paperSize == PaperSize.useDefault) {
				// 0 is what useDefault maps to.
				printOptions.setPaperSize(0);
			}
			else {
				printOptions.setPaperSize(paperSize.value());
			}
		}
		catch(InvalidArgumentException emg) {
			if (paperSize == PaperSize.user)
				throw new SdkException(SdkMessages.getInstance(), "", 
				                       -2147215366);
		}
		PrinterDuplex duplex = printOps.getPrinterDuplex();

		// As with paper size, useDefault maps to 0 and other values pass their value() through.
		if(duplex == PrinterDuplex.useDefault)
		{
			printOptions.setDuplex(0);
		}
		else
		{
			printOptions.setDuplex(duplex.value());
		}

	}

}
