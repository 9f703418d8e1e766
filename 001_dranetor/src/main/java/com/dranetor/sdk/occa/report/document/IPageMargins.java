package com.dranetor.sdk.occa.report.document;

public interface IPageMargins {
	Object getBottom();
	int getLeft();
	Object getRight();
	int getTop();

	void setBottom(Object bottom);

	void setLeft(int left);

	void setRight(Object right);

	void setTop(int top);
}
