package com.dranetor.reports.totaller.data;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import java.util.ArrayList;
import java.util.List;

/** The summary values of one cross-tab cell, one per summary field, in the grid's summary order. */
public class CellData {
	private final List fields = new ArrayList();
	private final List values = new ArrayList();

	/** Adds (or replaces) the value of the summary field. */
	public void put(FieldDefinition2 field, FieldValue value) {
		int index = fields.indexOf(field);
		if (index < 0) {
			fields.add(field);
			values.add(value);
		} else {
			values.set(index, value);
		}
	}

	/** The value of the field, or null. */
	public FieldValue get(FieldDefinition2 field) {
		int index = fields.indexOf(field);
		return index < 0 ? null : (FieldValue) values.get(index);
	}

	/** The value of the summary at the index, or null. */
	public FieldValue get(int index) {
		return index >= 0 && index < values.size() ? (FieldValue) values.get(index) : null;
	}

	public int getCount() {
		return values.size();
	}
}
