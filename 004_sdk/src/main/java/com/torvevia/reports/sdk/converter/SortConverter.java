package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SortOptionsBase;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulas;
import com.dranetor.sdk.occa.report.data.TopNSort;

/**
 * Contains helper routines related to the report sortings.
 */
class SortConverter extends BaseChartConverter
{
	/**
	 * Constructs the sort converter based on the given report definition;
	 */
	static SortConverter create(ReportDocument def)
	{
		return new SortConverter(def);
	}

	private SortConverter(ReportDocument def)
	{
		super(def);
	}

	/**
	 * Returns the sorts defined on all the groups.
	 */
	Sorts getGroupSorts() throws CrystalException
	{
		Sorts sorts = new Sorts();

		ReportDefinition report = definition.getReportDefinition();
		int groupCount = report.getGroupAreaPairCount();

		for(int i = 0; i < groupCount; ++i)
		{
			// Each group adds one sort, in group order. The sort found for the group's field
			// decides in buildSort whether a TopNSort is built.
			SectionLayout.GroupAreaPair groupRef = report.getGroupAreaPair(i);
			SortField pSort = report.findGroupSortForLevel(groupRef.getGroupLevel());  // dependant top-n
			// No field is passed, so a plain sort must find its field on the group's sort option,
			// or buildSort throws ConditionFieldNotFound.
			ISort sort = buildSort(groupRef.getGroupOptions(), pSort, null);
			sorts.add(sort);
		}

		return sorts;
	}

	/**
	 * Returns the sorts defined on all the record fields.
	 */
	Sorts getRecordSorts() throws CrystalException
	{
		Sorts sorts = new Sorts();
		ReportDefinition report = definition.getReportDefinition();
		int recordSortCount = report.getRecordSortCount();
		// Record sorts keep the definition's order, and each one becomes a plain Sort, never a
		// TopNSort.
		for(int i = 0; i < recordSortCount; ++i)
		{
			SortField recordSort = report.getRecordSortField(i);
			ISort sort = new Sort();
			sort.setDirection(ReportTypeConverter.toSortDirection(recordSort.getSortDirection()));
			FieldDefinition2 sortField = recordSort.getSortField();
			sort.setSortField(fieldConverter.toField(sortField));
			sorts.add(sort);
		}
		return sorts;
	}

	/** 
	 * TopNSort or normal Sort is decided here.
	 * The passed in SortField decides whether a TopNSort is built.
	 */
	ISort buildSort(GroupOptions2 so, SortField pSort, IField field) throws CrystalException
	{
		// A TopNSort is built only when pSort is non-null, its field reports isSummary() or
		// isRunningTotalField(), and getSortOptions() returns a top-n spec. Otherwise a plain Sort
		// is returned.
		SortOptionsBase topN = so.getSortOptions();
		boolean isTopNSort = false;
		if(pSort != null)
		{
			isTopNSort = ((pSort.getSortField() == null) ? false : ((pSort.getSortField().isSummary() || pSort.getSortField().isRunningTotalField()) ? true : false));

			// assert that if a top-n spec is allowed on a sort, then the given field has to be a summary field.
			com.dranetor.reports.common.CommonUtil.Assert.check(isTopNSort == false || field == null || (field instanceof ISummaryFieldBase)); 
		}
			
		if (topN != null && isTopNSort)
		{
			TopNSort topNSort = new TopNSort();
			topNSort.setSortField(resolveSortField(pSort.getSortField()));
			// A spec with no count, no percentage and no count formula keeps only the plain
			// direction taken from pSort.
			if (needsTopN(topN))
			{
				topNSort.setDiscardOthers(topN.isDiscardOtherGroups());
				topNSort.setNIndividualGroups(topN.getTopNCount());
				topNSort.setWithTies(topN.isWithTies());
				topNSort.setNotInTopBottomName(topN.getOtherGroupName());

				//Initialize the condition formulas
				TopNConditionFormulas conditionForms = new TopNConditionFormulas();
				// The topNCount formula is set only when a count formula exists. The formula
				// collection is attached even when it is empty.
				if (topN.getTopNValueFormula() != null)
				{
					IDataConditionFormula cond = FormulaConverter.createDataConditionFormula(topN.getTopNValueFormula());
					conditionForms.setFormula(TopNConditionFormulaType.topNCount, cond);
				}
				topNSort.setConditionFormulas(conditionForms);

				// Percentage mode is chosen by a positive percentage, or by
				// isTopNValueFormulaForPercentage() together with a count formula. A positive count
				// on its own gives an order-based direction. FieldKind.bottomN maps to the bottom
				// variants and any other value to the top variants. For example,
				// getTopPercentageValue() of 25.0 with FieldKind.bottomN gives bottomNPercentage
				// with a percentage of 25.0.
				if (topN.getTopPercentageValue() > 0.0 || (topN.isTopNValueFormulaForPercentage() && topN.getTopNValueFormula() != null)) 
				{
					topNSort.setDirection((pSort.getSortDirection() == FieldKind.bottomN) ? SortDirection.bottomNPercentage : SortDirection.topNPercentage);
					topNSort.setPercentageValue(topN.getTopPercentageValue());
				} 
				else
				{
					topNSort.setDirection((pSort.getSortDirection() == FieldKind.bottomN) ? SortDirection.bottomNOrder : SortDirection.topNOrder);
				}
			} 
			else
			{
				topNSort.setDirection(ReportTypeConverter.toSortDirection(pSort.getSortDirection()));
			}
			return topNSort;
		} 
		else
		{
			ISort sort = new Sort();
			sort.setDirection(ReportTypeConverter.toSortDirection(so.getDirection()));
			FieldDefinition2 hostSortField = so.getConditionField();
			// A field passed in by the caller takes priority over the host sort field. With
			// neither one, ConditionFieldNotFound is thrown.
			if (field == null && hostSortField == null)
			{
				throw new SdkException(SdkMessages.getInstance(), "ConditionFieldNotFound");
			}
			sort.setSortField((field == null) ? resolveSortField(hostSortField) : field);
			return sort;
		}
	}
	
	/**
	 * A topN is used only if it has a count, a percentage or a count formula.
	 */
	private boolean needsTopN(SortOptionsBase topN)
	{
		// For example, a count of 0, a percentage of 0.0 and no formula give false.
		return (topN.getTopNCount() > 0 || topN.getTopPercentageValue() > 0 || topN.getTopNValueFormula() != null);
	}

	/**
	 * Returns the binded CR Field if hostSortField is a SummaryField
	 */
	private IField resolveSortField(FieldDefinition2 hostSortField) throws CrystalException
	{
		IField sortField = null;
		// SummaryField fields go through a FieldResolver bound to this converter's field converter.
		// All other fields are converted directly.
		if(hostSortField instanceof SummaryField)
		{
			FieldResolver resolver = FieldResolver.create(definition);
			resolver.setFieldConverter(fieldConverter);
			sortField = resolver.resolve((SummaryField)hostSortField);
		}
		else
		{
			sortField = fieldConverter.toField(hostSortField);
		}
		return sortField;
	}
}
