/*
 * Read and write access to a page's four margins, as integers.
 */
package com.dranetor.sdk.occa.report.document;

public interface IPageMargins {
	int getBottom();
	int getLeft();
	int getRight();
	int getTop();

	void setBottom(int bottom);

	void setLeft(int left);

	void setRight(int right);

	void setTop(int top);
}
