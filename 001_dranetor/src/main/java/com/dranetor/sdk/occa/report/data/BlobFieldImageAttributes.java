/*
 * Holds the width, height, picture type and raw bytes of an image taken from a blob field. Each
 * value is set separately, and nothing here checks that they agree.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class BlobFieldImageAttributes extends ModelObject {
	private int m_Height;
	private ByteArray m_PictureData;
	private PictureType m_PictureType;
	private int m_Width;

	public void setHeight(int height) {
		m_Height = height;
	}

	public void setPictureData(ByteArray pictureData) {
		m_PictureData = pictureData;
	}

	public void setPictureType(PictureType pictureType) {
		m_PictureType = pictureType;
	}

	public void setWidth(int width) {
		m_Width = width;
	}
}
