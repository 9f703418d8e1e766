/*
 * A graphic object bound to a data source; its original height and width can be read, but this
 * interface has no setters for them.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IBlobFieldObject extends IGraphicObject {
	String getDataSourceName();
	int getOriginalHeight();
	int getOriginalWidth();
	void setDataSourceName(String dataSourceName);
	void setHeight(int height);
	void setLeft(int left);
	void setName(String name);
	void setTop(int top);
	void setWidth(int width);
}
