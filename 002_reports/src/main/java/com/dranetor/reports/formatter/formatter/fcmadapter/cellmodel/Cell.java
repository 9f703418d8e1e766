package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import com.dranetor.reports.common.TwipSize;

/** A cell of the cell model: where it lies (x, y), its size, and the offset of the row it was put in. */
class Cell {
	protected int xOffset;
	protected int yOffset;
	protected TwipSize size = TwipSize.ZERO_SIZE;
	private int rowOffset;

	int getXOffset() {
		return xOffset;
	}

	int getYOffset() {
		return yOffset;
	}

	TwipSize getSize() {
		return size;
	}

	int getHeight() {
		return size.cy;
	}

	void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

}
