package com.dranetor.reports.formattedcontentmodel.cellmodel;

/** Options of the cell model an exporter asks for: rows lower than the minimum object height are merged. */
public interface CMCellModelOptions {
	/** The lowest height in twips a row of cells may have. */
	int getMinObjectHeight();
}
