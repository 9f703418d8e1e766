package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.IByteArray;

public class PictureObject extends ReportObject implements IReportObject, IPictureObject {
	private IByteArray m_PictureData;

	public PictureObject() {
		super(ReportObjectKind.picture);
	}


	public IByteArray getPictureData() {
		return m_PictureData;
	}
}
