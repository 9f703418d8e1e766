package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class FieldLinks extends ModelList<IFieldLink> {
	public IFieldLink getFieldLink(int index) {
		return get(index);
	}

	/** The index of the first link from the field named fromFieldName to the one named toFieldName (ignoring case), or -1. */
	public int find(String fromFieldName, String toFieldName) {
		for (int i = 0; i < size(); i++) {
			IFieldLink link = get(i);
			if (link.getFromField() != null && link.getToField() != null
				&& link.getFromField().getName().equalsIgnoreCase(fromFieldName)
				&& link.getToField().getName().equalsIgnoreCase(toFieldName)) {
				return i;
			}
		}
		return -1;
	}
}
