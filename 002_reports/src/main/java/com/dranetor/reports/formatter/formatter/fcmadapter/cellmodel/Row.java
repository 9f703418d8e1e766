package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the cell model: where it starts (x, y offset), its height, background colour, how it
 * may be broken, and its cells. finish makes the row as high as its highest cell.
 */
class Row {
	private final int xOffset;
	private final int yOffset;
	private int height;
	private Color backColour;
	private GroupHeaderSection section;
	private final List cells = new ArrayList();

	Row(int xOffset, int yOffset, int height, Color backColour, GroupHeaderSection section) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.height = height;
		this.backColour = backColour;
		this.section = section;
	}

	void addCell(Cell cell) {
		cells.add(cell);
	}

	void finish() {
		for (int i = 0; i < cells.size(); i++) {
			height = Math.max(height, ((Cell) cells.get(i)).getHeight());
		}
	}

	int getYOffset() {
		return yOffset;
	}


	Color getBackColour() {
		return backColour;
	}

	void setBackColour(Color backColour) {
		this.backColour = backColour;
	}

	void setSection(GroupHeaderSection section) {
		this.section = section;
	}
}
