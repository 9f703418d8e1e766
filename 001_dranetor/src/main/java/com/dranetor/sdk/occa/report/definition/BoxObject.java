package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class BoxObject extends DrawingObject implements IBoxObject {
	public BoxObject() {
		super(ReportObjectKind.box);
	}


}
