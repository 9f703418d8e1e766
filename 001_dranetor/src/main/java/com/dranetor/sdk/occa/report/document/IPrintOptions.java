/*
 * Printer and page settings: printer, driver and port names, margins, paper orientation, paper
 * size, duplex mode and content width.
 */
package com.dranetor.sdk.occa.report.document;

public interface IPrintOptions {
	int getContentWidth();

	String getPrinterName();

	String getDriverName();

	String getPortName();

	IPageMargins getPageMargins();

	PaperOrientation getPaperOrientation();

	PaperSize getPaperSize();

	PrinterDuplex getPrinterDuplex();

	void setPageMargins(PageMargins pageMargins);

	void setPrinterName(String printerName);

	void setPaperOrientation(PaperOrientation paperOrientation);

	void setPaperSize(PaperSize paperSize);

	void setPrinterDuplex(PrinterDuplex printerDuplex);
}
