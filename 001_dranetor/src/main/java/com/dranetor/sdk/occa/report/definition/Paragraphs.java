/*
 * Ordered paragraph list; getParagraph reads by zero-based index.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class Paragraphs extends ModelList<IParagraph> {
	public IParagraph getParagraph(int index) {
		return get(index);
	}
}
