/*
 * A tab stop as an int horizontal offset and an alignment.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ITabStop {
	int getXOffset();

	Alignment getAlignment();
}
