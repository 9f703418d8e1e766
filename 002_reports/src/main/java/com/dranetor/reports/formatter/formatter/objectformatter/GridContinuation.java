package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Where a cross-tab grid continues on the next piece: below (vertical: the rows not placed) or
 * to the right (horizontal: the columns not placed or the part of a broken column). The offset
 * is the height or width placed. firstColumn is the first column of the run of pieces across
 * (labels spanning back to it are drawn from there).
 */
public class GridContinuation extends Boundary {
	final int firstColumn;
	private final int startRow;
	private final int startColumn;
	private final boolean horizontal;

	public GridContinuation(int offset, Boundary previous, int startRow, int startColumn, int firstColumn, boolean horizontal) {
		super(offset, previous);
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.firstColumn = firstColumn;
		this.horizontal = horizontal;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public boolean isHorizontalContinuation() {
		return horizontal;
	}
}
