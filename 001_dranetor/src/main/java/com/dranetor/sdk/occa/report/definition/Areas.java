/*
 * A list whose entries are typed as Object; getArea casts each entry to IArea, so an entry of any
 * other type throws ClassCastException.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Areas extends ModelList<Object> {
	public IArea getArea(int index) {
		return (IArea) get(index);
	}
}
