package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.GroupSectionInterface;

/**
 * An evaluator of one group section (a cross-tab or a chart over groups) that the EvaluatorCache
 * keeps for its processor: the view state, the group level, the section and how its rows are
 * listed and walked.
 */
abstract class CachedEvaluator
{
	protected final ViewState view;
	protected final EvaluationScope.Level areaSpec;
	protected final GroupSectionInterface section;
	protected final EvaluationContext.RowListing rowList;
	protected final EvaluationContext rowset;
	private EvaluationContext.RowIterator viewStateType;

	CachedEvaluator(ViewState view, EvaluationScope.Level level, GroupSectionInterface section, EvaluationContext.RowListing rowList, EvaluationContext rowset)
	{
		this.view = view;
		this.areaSpec = level;
		this.section = section;
		this.rowList = rowList;
		this.rowset = rowset;
	}

	GroupSectionInterface getGroupSection()
	{
		return section;
	}

	EvaluationContext.RowIterator getViewStateType()
	{
		return viewStateType;
	}

	/** How the evaluator walks the rows now (it changes on each cache hit). */
	void setViewStateType(EvaluationContext.RowIterator type)
	{
		this.viewStateType = type;
	}
}
