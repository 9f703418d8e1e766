package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.reportdefinition.CellDefinition;

/**
 * A formatted cell of a cross-tab grid: the formatted fields of its cell definition at their
 * positions in the cell. A repeated cell may show the content of an earlier cell (the cell
 * itself is that content: getContent).
 */
public class FormattedCell extends ObjectContainer implements FormattedElement {
	/** The cell's row and column among the bands of its grid piece. */
	int rowIndex;
	int columnIndex;

	/** An empty cell of a cell definition; its fields are added with addContent. */
	public FormattedCell(GroupSection grid, CellDefinition definition) {
		super(null, null);
	}

	/** A cell showing content formatted before (a repeated cell). */
	public FormattedCell(GroupSection grid, FormattedElement content) {
		super(null, null);
		addChild((FormattedPage) content);
	}

	public void addContent(FormattedPage content) {
		addChild(content);
	}

	/** Places a field's content at its position in the cell. */
	public void setContentOffset(FormattedPage content, BorderDefaults position) {
		setOffset(content, position);
	}

	/** The cell's content, to be shown again by repeated cells. */
	public FormattedPage getContent() {
		return this;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
}
