/*
 * A list of IValue entries that also serves as the prompting IValues type.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Values extends ModelList<IValue> implements com.dranetor.sdk.prompting.IValues {
	public IValue getValue(int index) {
		return get(index);
	}
}
