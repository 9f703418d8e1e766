package com.dranetor.reports.saveddata.rules;


public class RuleSetBase {

	public Object conditionRules;

	public Object summaryFields;

	public Object FormulaRules;
}
