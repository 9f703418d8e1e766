package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross-tab as the totaller lays it out: its definition, the field list of the report it is in,
 * its detail level (level 0 of its own layout) and its cells.
 */
public class CrossTabField {
	private final CrossTabReportObject definition;
	private final FieldList fieldList;
	private DetailLevel detailLevel;
	private final List cells = new ArrayList();
	private boolean active = true;

	private CrossTabField(CrossTabReportObject definition, FieldList fieldList) {
		this.definition = definition;
		this.fieldList = fieldList;
	}

	/** The cross-tab's layout, with its detail level laid out in the view. */
	public static CrossTabField create(CrossTabReportObject definition, ReportDefinitionView view, FieldList fieldList) {
		CrossTabField field = new CrossTabField(definition, fieldList);
		field.detailLevel = DetailLevel.create(view, field);
		return field;
	}

	public CrossTabReportObject getDefinition() {
		return definition;
	}

	public CrossTabReportObject getCrossTab() {
		return definition;
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	/** The level the cross-tab's records are totalled at. */
	public DetailLevel getDataContext() {
		return detailLevel;
	}

	public DetailLevel getDetailLevel() {
		return detailLevel;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void addCell(CrossTabCell cell) {
		cells.add(cell);
	}

	public int getCellCount() {
		return cells.size();
	}

	public CrossTabCell getCell(int index) {
		return (CrossTabCell) cells.get(index);
	}
}
