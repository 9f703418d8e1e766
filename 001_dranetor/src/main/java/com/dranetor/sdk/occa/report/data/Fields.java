package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.FieldHelper;
import com.dranetor.sdk.occa.report.lib.ModelList;

import java.util.Locale;

public class Fields extends ModelList<IField> {
	/** The index of the first field whose name of the given kind is name (ignoring case), or -1. */
	public int find(String name, FieldDisplayNameType type, Locale locale) {
		for (int i = 0; i < size(); i++) {
			if (name != null && name.equalsIgnoreCase(get(i).getDisplayName(type, locale))) {
				return i;
			}
		}
		return -1;
	}

	/** The first field whose name of the given kind is name (ignoring case), or null. */
	public IField findField(String name, FieldDisplayNameType type, Locale locale) {
		int index = find(name, type, locale);
		return index < 0 ? null : get(index);
	}

	/** The index of the first summary that is the same summary as summary, or -1. */
	public int findIndexOf(ISummaryFieldBase summary) {
		for (int i = 0; i < size(); i++) {
			if (get(i) instanceof ISummaryFieldBase && FieldHelper.isSameSummary(summary, (ISummaryFieldBase) get(i))) {
				return i;
			}
		}
		return -1;
	}

	public IField getField(int index) {
		return get(index);
	}

	public void removeAllElements() {
		clear();
	}
}
