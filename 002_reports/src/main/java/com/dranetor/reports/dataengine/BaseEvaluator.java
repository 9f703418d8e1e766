package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.GroupSectionInterface;

/** The evaluator of a group section that has no grouping plans of its own. */
class BaseEvaluator extends CachedEvaluator
{
	BaseEvaluator(ViewState view, EvaluationScope.Level level, GroupSectionInterface section, EvaluationContext.RowListing rowList, EvaluationContext rowset)
	{
		super(view, level, section, rowList, rowset);
	}
}
