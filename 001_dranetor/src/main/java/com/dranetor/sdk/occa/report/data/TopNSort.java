/*
 * Holds the settings of a TopN sort: the field to sort on, the direction, a group count and a
 * percentage value, whether ties count, whether other groups are discarded, a name for the groups
 * outside the top or bottom, and condition formulas. Each is a plain field with a getter and
 * setter, and the setters check nothing against each other.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class TopNSort extends ModelObject implements ITopNSort {
	/**
	 * Starts as an empty TopNConditionFormulas, whose setFormula grows the list to fit.
	 */
	private TopNConditionFormulas m_ConditionFormulas = new TopNConditionFormulas();
	private SortDirection m_Direction;
	private boolean m_DiscardOthers;
	private int m_NIndividualGroups;
	private String m_NotInTopBottomName;
	/**
	 * Kept as a double with no range check, and zero by default like the group count.
	 */
	private double m_PercentageValue;
	private IField m_SortField;
	private boolean m_WithTies;

	public TopNConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public SortDirection getDirection() {
		return m_Direction;
	}

	public boolean getDiscardOthers() {
		return m_DiscardOthers;
	}

	public int getNIndividualGroups() {
		return m_NIndividualGroups;
	}

	public String getNotInTopBottomName() {
		return m_NotInTopBottomName;
	}

	public double getPercentageValue() {
		return m_PercentageValue;
	}

	public IField getSortField() {
		return m_SortField;
	}

	public boolean getWithTies() {
		return m_WithTies;
	}

	public void setConditionFormulas(TopNConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setDirection(SortDirection direction) {
		m_Direction = direction;
	}

	public void setSortField(IField sortField) {
		m_SortField = sortField;
	}

	public void setDiscardOthers(boolean discardOthers) {
		m_DiscardOthers = discardOthers;
	}

	public void setNIndividualGroups(int nIndividualGroups) {
		m_NIndividualGroups = nIndividualGroups;
	}

	public void setNotInTopBottomName(String notInTopBottomName) {
		m_NotInTopBottomName = notInTopBottomName;
	}

	public void setPercentageValue(double percentageValue) {
		m_PercentageValue = percentageValue;
	}

	public void setWithTies(boolean withTies) {
		m_WithTies = withTies;
	}
}
