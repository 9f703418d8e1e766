/*
 * Plain holder for IIndentAndSpacingFormat: each getter returns its stored field and each setter
 * overwrites it without checks.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class IndentAndSpacingFormat extends ModelObject implements IIndentAndSpacingFormat {
	private int m_FirstLineIndent;
	private int m_LeftIndent;
	/**
	 * Line spacing starts at 1 under multipleSpacing; the three indents start at 0.
	 */
	private double m_LineSpacing = 1;
	private LineSpacingType m_LineSpacingType = LineSpacingType.multipleSpacing;
	private int m_RightIndent;

	public int getFirstLineIndent() {
		return m_FirstLineIndent;
	}

	public int getLeftIndent() {
		return m_LeftIndent;
	}

	public double getLineSpacing() {
		return m_LineSpacing;
	}

	public LineSpacingType getLineSpacingType() {
		return m_LineSpacingType;
	}

	public int getRightIndent() {
		return m_RightIndent;
	}

	public void setLineSpacing(double lineSpacing) {
		m_LineSpacing = lineSpacing;
	}

	/**
	 * Stores any value, including null, with no link to m_LineSpacing, so a new type does not
	 * rescale the stored spacing number.
	 */
	public void setLineSpacingType(LineSpacingType lineSpacingType) {
		m_LineSpacingType = lineSpacingType;
	}

	public void setFirstLineIndent(int firstLineIndent) {
		m_FirstLineIndent = firstLineIndent;
	}

	public void setLeftIndent(int leftIndent) {
		m_LeftIndent = leftIndent;
	}

	public void setRightIndent(int rightIndent) {
		m_RightIndent = rightIndent;
	}
}
