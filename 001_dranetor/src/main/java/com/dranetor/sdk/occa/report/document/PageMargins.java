/*
 * Holds four integer page margins, each a plain field read and written with no checks, so negative
 * or oversized values pass through unchanged; PrintOptions creates one as its starting margins.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PageMargins extends ModelObject implements IPageMargins {
	private int m_Bottom;
	private int m_Left;
	private int m_Right;
	private int m_Top;

	public int getBottom() {
		return m_Bottom;
	}

	public int getLeft() {
		return m_Left;
	}

	public int getRight() {
		return m_Right;
	}

	public int getTop() {
		return m_Top;
	}

	public void setBottom(int bottom) {
		m_Bottom = bottom;
	}

	public void setLeft(int left) {
		m_Left = left;
	}

	public void setRight(int right) {
		m_Right = right;
	}

	public void setTop(int top) {
		m_Top = top;
	}
}
