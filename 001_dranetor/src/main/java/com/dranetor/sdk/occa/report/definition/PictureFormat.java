/*
 * Four crop amounts, one per picture edge, stored as ints that start at 0.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PictureFormat extends ModelObject implements IPictureFormat {
	private int m_BottomCropping;
	private int m_LeftCropping;
	private int m_RightCropping;
	private int m_TopCropping;

	public int getBottomCropping() {
		return m_BottomCropping;
	}

	public int getLeftCropping() {
		return m_LeftCropping;
	}

	public int getRightCropping() {
		return m_RightCropping;
	}

	public int getTopCropping() {
		return m_TopCropping;
	}

	/**
	 * Each setter stores any int without a check; nothing ties the crop values to the picture's
	 * size.
	 */
	public void setBottomCropping(int bottomCropping) {
		m_BottomCropping = bottomCropping;
	}

	public void setLeftCropping(int leftCropping) {
		m_LeftCropping = leftCropping;
	}

	public void setRightCropping(int rightCropping) {
		m_RightCropping = rightCropping;
	}

	public void setTopCropping(int topCropping) {
		m_TopCropping = topCropping;
	}
}
