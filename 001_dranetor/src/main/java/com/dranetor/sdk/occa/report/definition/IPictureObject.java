/*
 * A graphic object with picture bytes and a graphic location condition formula; the bytes have no
 * setter in this interface.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IByteArray;

public interface IPictureObject extends IGraphicObject {
	IByteArray getPictureData();

	IConditionFormula getGraphicLocationFormula();

	void setGraphicLocationFormula(IConditionFormula graphicLocationFormula);
}
