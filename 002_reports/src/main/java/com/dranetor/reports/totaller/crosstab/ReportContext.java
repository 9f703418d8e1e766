package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.FormulaFieldSource;

/**
 * What the formulas of a cross-tab's cells are evaluated in: the cross-tab, the grid whose row
 * (primary) and column (secondary) header slots hold the group values, the report's formula
 * context for other fields, and the formula environment of the record (null outside a record).
 */
public class ReportContext {
	private final CrossTabBase crossTab;
	private final CrosstabGridBase grid;
	private final FormulaFieldSource formulaContext;
	private final FormulaContext2 formulaEnvironment;

	public ReportContext(CrossTabBase crossTab, CrosstabGridBase grid, FormulaFieldSource formulaContext, FormulaContext2 formulaEnvironment) {
		this.crossTab = crossTab;
		this.grid = grid;
		this.formulaContext = formulaContext;
		this.formulaEnvironment = formulaEnvironment;
	}

	public CrossTabBase getCrossTab() {
		return crossTab;
	}

	public FormulaFieldSource getFormulaContext() {
		return formulaContext;
	}

	public FormulaContext2 getFormulaEnvironment() {
		return formulaEnvironment;
	}

	/** The row header slot at the index. */
	public FormulaSlot getPrimarySlot(int index, boolean absolute) {
		return grid.getRowHeader(index, absolute);
	}

	/** The column header slot at the index. */
	public FormulaSlot getSecondarySlot(int index, boolean absolute) {
		return grid.getColumnHeader(index, absolute);
	}
}
