package com.dranetor.reports.reportdefinition;

import java.util.Set;

/**
 * A section whose values are evaluated over groups of its own (a cross-tab or a chart over groups);
 * the data engine's evaluators read its groups, formulas and placement through this.
 */
public interface GroupSectionInterface
{
	/** The area the section is placed in. */
	Area getOwningArea();

	/** The number of groups the section evaluates over. */
	int getGroupCount();

	/** Group index; the flag selects the order (a cross-tab has two: see its implementation). */
	ReportGroupDefinitions getGroup(int index, boolean flag);

	void collectReferences(Set set, TraversalContext context);

	/** The formulas the section uses: its references collected with the context's formula flags. */
	default void collectFormulas(Set set, TraversalContext context)
	{
		collectReferences(set, context);
	}

	/** The index of the owning area's pair in the report. */
	default int getAreaPairIndex()
	{
		return getOwningArea().getSectionLayout().getAreaNumber();
	}

	/** The sections of the owning area. */
	default int sectionCount()
	{
		return getOwningArea().getSectionCount();
	}

	default ReportSection getSection(int index)
	{
		return getOwningArea().getSection(index);
	}
}
