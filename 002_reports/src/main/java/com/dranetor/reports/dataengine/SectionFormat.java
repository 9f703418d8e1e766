package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SectionDataSet;

import java.util.Set;

/**
 * The data set of the section a cursor stands on: the reader it reads through, the fields selected
 * for it, the report and the formula service its formulas are evaluated with.
 */
class SectionFormat extends SectionDataSet
{
	private final EvaluationContext reader;
	private final Set fields;
	private final ReportDefinitionView report;
	private final FormulaService formulas;

	SectionFormat(EvaluationContext reader, Set fields, ReportDefinitionView report, FormulaService formulas)
	{
		this.reader = reader;
		this.fields = fields;
		this.report = report;
		this.formulas = formulas;
	}

	EvaluationContext getReader()
	{
		return reader;
	}

	/** The fields selected for the section. */
	Set getFields()
	{
		return fields;
	}

	ReportDefinitionView getReport()
	{
		return report;
	}

	FormulaService getFormulaService()
	{
		return formulas;
	}
}
