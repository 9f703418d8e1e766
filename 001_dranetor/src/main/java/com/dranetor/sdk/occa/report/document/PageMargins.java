package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PageMargins extends ModelObject implements IPageMargins {
	private Object m_Bottom;
	private int m_Left;
	private Object m_Right;
	private int m_Top;

	public Object getBottom() {
		return m_Bottom;
	}

	public int getLeft() {
		return m_Left;
	}

	public Object getRight() {
		return m_Right;
	}

	public int getTop() {
		return m_Top;
	}

	public void setBottom(Object bottom) {
		m_Bottom = bottom;
	}

	public void setLeft(int left) {
		m_Left = left;
	}

	public void setRight(Object right) {
		m_Right = right;
	}

	public void setTop(int top) {
		m_Top = top;
	}
}
