package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.GridHelper;
import com.dranetor.reports.totaller.layout.FieldList;

/** Builds the grids of a cross-tab's totals tree from its field list and its record store. */
public class GridFactory extends GridHelper {
	private final FieldList fieldList;
	private final CrossTabBase.RecordStore records;

	public GridFactory(FieldList fieldList, CrossTabBase.RecordStore records)
	{
		this.fieldList = fieldList;
		this.records = records;
	}

	public FieldList getFieldList()
	{
		return fieldList;
	}

	public CrossTabBase.RecordStore getRecords()
	{
		return records;
	}
}
