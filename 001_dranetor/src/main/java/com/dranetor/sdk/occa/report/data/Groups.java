package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.sdk.occa.report.lib.ModelList;

public class Groups extends ModelList<IGroup> {
	/** The index of the first group equal to group (see DataDefinitionHelper.areEqualGroups), or -1. */
	public int findIndexOf(IGroup group) {
		for (int i = 0; i < size(); i++) {
			if (DataDefinitionHelper.areEqualGroups(get(i), group)) {
				return i;
			}
		}
		return -1;
	}

	public IGroup getGroup(int index) {
		return get(index);
	}
}
