package com.dranetor.sdk.occa.report.definition;

public interface INumericFieldFormat {
	int getNDecimalPlaces();
	RoundingType getRoundingFormat();
	void setCurrencySymbol(String name);
	void setDecimalSymbol(String name);
	void setRoundingFormat(RoundingType roundingType);
	void setThousandSymbol(String name);
}
