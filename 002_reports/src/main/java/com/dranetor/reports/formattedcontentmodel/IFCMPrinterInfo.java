package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.PageOrientation;

/** The printer and page settings of a formatted page. */
public interface IFCMPrinterInfo {
	boolean isDefaultPrinter();
	PageOrientation getPageOrientation();
	int getPaperLength();
	int getPaperWidth();
	String getPrinterName();
	String getDriverName();
	String getPortName();
	int getPaperSize();
	TwipSize getPageSize();
}
