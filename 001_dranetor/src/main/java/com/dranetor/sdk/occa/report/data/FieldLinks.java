package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class FieldLinks extends ModelList<IFieldLink> {
	public IFieldLink getFieldLink(int index) {
		return get(index);
	}
}
