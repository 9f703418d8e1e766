/*
 * List of paragraph elements; addElement appends in call order, and getParagraphElement reads by
 * zero-based position.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class ParagraphElements extends ModelList<IParagraphElement> {
	public void addElement(IParagraphElement element) {
		add(element);
	}

	public IParagraphElement getParagraphElement(int index) {
		return get(index);
	}
}
