/*
 * A report object of kind blobField that holds a data source name, an original width and height as
 * ints, and a picture format, each with a getter and setter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class BlobFieldObject extends ReportObject implements IBlobFieldObject {
	private String m_DataSourceName;
	private int m_OriginalHeight;
	private int m_OriginalWidth;
	/**
	 * Starts as a new PictureFormat rather than null.
	 */
	private IPictureFormat m_PictureFormat = new PictureFormat();

	public BlobFieldObject() {
		// Passes blobField as the kind to the ReportObject constructor.
		super(ReportObjectKind.blobField);
	}

	public String getDataSourceName() {
		return m_DataSourceName;
	}

	public int getOriginalHeight() {
		return m_OriginalHeight;
	}

	public int getOriginalWidth() {
		return m_OriginalWidth;
	}

	public void setDataSourceName(String dataSourceName) {
		m_DataSourceName = dataSourceName;
	}

	public void setPictureFormat(IPictureFormat pictureFormat) {
		m_PictureFormat = pictureFormat;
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
}
