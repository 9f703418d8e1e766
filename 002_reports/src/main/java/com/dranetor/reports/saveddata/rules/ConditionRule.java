package com.dranetor.reports.saveddata.rules;


public class ConditionRule {

	// GroupRuleSet.java:61 FieldDefinition2 fd = simple.getGroup().getConditionField();
	public Object getGroup()
	{
		return group;
	}

	private Object group;
}
