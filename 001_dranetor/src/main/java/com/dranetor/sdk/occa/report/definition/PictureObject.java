/*
 * Picture report object holding image bytes, a picture type, a picture format, a graphic location
 * formula and the picture's original width and height.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class PictureObject extends ReportObject implements IReportObject, IPictureObject {
	private PictureType m_PictureType;
	private IByteArray m_PictureData;
	/**
	 * Starts with a fresh PictureFormat; the picture data and location formula start null, and the
	 * original sizes start at 0.
	 */
	private IPictureFormat m_PictureFormat = new PictureFormat();
	private IConditionFormula m_GraphicLocationFormula;
	private int m_OriginalWidth;
	private int m_OriginalHeight;

	public PictureObject() {
		// Fixes the kind to ReportObjectKind.picture through the superclass constructor.
		super(ReportObjectKind.picture);
	}

	public IByteArray getPictureData() {
		return m_PictureData;
	}

	/**
	 * Takes the concrete ByteArray, while getPictureData returns the IByteArray interface; the
	 * reference is stored as given, not copied.
	 */
	public void setPictureData(ByteArray pictureData) {
		m_PictureData = pictureData;
	}

	public IConditionFormula getGraphicLocationFormula() {
		return m_GraphicLocationFormula;
	}

	public void setPictureFormat(IPictureFormat pictureFormat) {
		m_PictureFormat = pictureFormat;
	}

	public int getOriginalHeight() {
		return m_OriginalHeight;
	}

	public int getOriginalWidth() {
		return m_OriginalWidth;
	}

	public IPictureFormat getPictureFormat() {
		return m_PictureFormat;
	}

	public void setOriginalHeight(int originalHeight) {
		m_OriginalHeight = originalHeight;
	}

	public void setOriginalWidth(int originalWidth) {
		m_OriginalWidth = originalWidth;
	}

	public void setPictureType(PictureType pictureType) {
		m_PictureType = pictureType;
	}

	public void setGraphicLocationFormula(IConditionFormula graphicLocationFormula) {
		m_GraphicLocationFormula = graphicLocationFormula;
	}
}
