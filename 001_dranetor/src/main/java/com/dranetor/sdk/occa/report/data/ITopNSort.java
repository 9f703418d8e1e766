package com.dranetor.sdk.occa.report.data;

/**
 * A sort extended with a count of individual groups, a percentage value, a ties flag, a discard
 * others flag and a name for groups outside the top or bottom, plus condition formulas. All but
 * the formulas are settable.
 */
public interface ITopNSort extends ISort {
	TopNConditionFormulas getConditionFormulas();
	boolean getDiscardOthers();
	int getNIndividualGroups();
	String getNotInTopBottomName();
	double getPercentageValue();
	boolean getWithTies();

	void setDiscardOthers(boolean discardOthers);

	void setNIndividualGroups(int nIndividualGroups);

	void setNotInTopBottomName(String notInTopBottomName);

	void setPercentageValue(double percentageValue);

	void setWithTies(boolean withTies);
}
