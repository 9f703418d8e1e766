package com.dranetor.sdk.occa.report.definition;

public interface IBorder {
	LineStyle getBottomLineStyle();
	boolean getHasDropShadow();
	LineStyle getLeftLineStyle();
	LineStyle getRightLineStyle();
	LineStyle getTopLineStyle();
	void setBottomLineStyle(LineStyle lineStyle);
	void setLeftLineStyle(LineStyle lineStyle);
	void setRightLineStyle(LineStyle lineStyle);
	void setTopLineStyle(LineStyle lineStyle);
}
