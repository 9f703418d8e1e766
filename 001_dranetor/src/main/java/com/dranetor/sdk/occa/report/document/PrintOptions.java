/*
 * Printer settings for a report: printer, driver and port names, paper orientation, size and
 * duplex mode, content size and page margins. Each accessor reads or writes one field directly
 * with no validation. Strings and enum fields start null until set, while the margins start as a
 * fresh PageMargins with all four sides at zero. ReportDocument's IPrintOptions field can hold an
 * instance.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PrintOptions extends ModelObject implements IPrintOptions {
	private int m_ContentWidth;
	private String m_DriverName;
	/**
	 * Created with the object so getPageMargins returns a usable margins object before
	 * setPageMargins is ever called; passing null to the setter replaces it with null.
	 */
	private IPageMargins m_PageMargins = new PageMargins();
	private PaperOrientation m_PaperOrientation;
	private PaperSize m_PaperSize;
	private String m_PortName;
	private PrinterDuplex m_PrinterDuplex;
	private String m_PrinterName;
	private int m_ContentHeight;

	public int getContentWidth() {
		return m_ContentWidth;
	}

	public String getDriverName() {
		return m_DriverName;
	}

	public IPageMargins getPageMargins() {
		return m_PageMargins;
	}

	public PaperOrientation getPaperOrientation() {
		return m_PaperOrientation;
	}

	public PaperSize getPaperSize() {
		return m_PaperSize;
	}

	public String getPortName() {
		return m_PortName;
	}

	public PrinterDuplex getPrinterDuplex() {
		return m_PrinterDuplex;
	}

	public String getPrinterName() {
		return m_PrinterName;
	}

	/**
	 * Takes the concrete PageMargins class, while the field and getPageMargins use the
	 * IPageMargins interface.
	 */
	public void setPageMargins(PageMargins pageMargins) {
		m_PageMargins = pageMargins;
	}

	public void setContentWidth(int contentWidth) {
		m_ContentWidth = contentWidth;
	}

	public void setContentHeight(int contentHeight) {
		m_ContentHeight = contentHeight;
	}

	public void setPrinterName(String printerName) {
		m_PrinterName = printerName;
	}

	public void setPaperOrientation(PaperOrientation paperOrientation) {
		m_PaperOrientation = paperOrientation;
	}

	public void setPaperSize(PaperSize paperSize) {
		m_PaperSize = paperSize;
	}

	public void setPrinterDuplex(PrinterDuplex printerDuplex) {
		m_PrinterDuplex = printerDuplex;
	}

	public void setDriverName(String driverName) {
		m_DriverName = driverName;
	}

	public void setPortName(String portName) {
		m_PortName = portName;
	}
}
