/*
 * Keeps up to ten evaluators and reuses one whose group section equals the requested section,
 * otherwise building a new one. The kind of a new evaluator depends on the formula plans collected
 * for the section. With no plans it is a BaseEvaluator. With plans, canReuse picks
 * GroupedCrosstabRowset or AlternateValueGrid by comparing the section's groups with the
 * definition view's group area pairs and sort fields, and by checking that no formula in the
 * remaining headers and footers has side effects on variables the plans use.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.TraversalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class EvaluatorCache
{
    /**
     * Ordered from least recently used at index 0 to most recently used at the end, and never
     * grows past MAX_CACHED because a new entry is only added after removing index 0 when full.
     */
    private List candidates = new ArrayList(MAX_CACHED);
    private static final int MAX_CACHED = 10;

    /**
     * Linear search by section equality; on a miss with ten entries, entry 0 is dropped and the
     * new one appended, so the size stays 10.
     */
    CachedEvaluator getOrCreate(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, EvaluationContext.RowIterator vstype, Map map, EvaluationContext.RowListing rowList, EvaluationContext processor) throws DataEngineException
    {
        CachedEvaluator evaluator = null;
        int i = 0;
        while (i < this.candidates.size())
        {
            CachedEvaluator candidate = (CachedEvaluator) this.candidates.get(i);
            if (candidate.getGroupSection().equals(section))
            {
                // move the hit to the end so the oldest entry is evicted first
                if (this.candidates.size() > 1 && i != this.candidates.size() - 1)
                {
                    this.candidates.remove(i);
                    this.candidates.add(candidate);
                }
                evaluator = candidate;
                break;
            }
            i++;
        }
        if (evaluator == null)
        {
            evaluator = create(view, level, afterGroup, section, vstype, map, rowList, processor);
            // With MAX_CACHED entries the oldest is removed before the new one is added.
            if (this.candidates.size() >= MAX_CACHED)
                this.candidates.remove(0);
            this.candidates.add(evaluator);
        }
        else
            evaluator.setViewStateType(vstype);
        return evaluator;
    }

    private static CachedEvaluator create(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, EvaluationContext.RowIterator vstype, Map map, EvaluationContext.RowListing rowList, EvaluationContext processor) throws DataEngineException
    {
        // Each plan is a list of formulas in dependency order, one list per formula of the section
        // that still has non-constant roots.
        List plans = collectPlans(section);
        if (plans.size() > 0)
        {
            if (canReuse(processor.getContext().getDefinitionView(), section, plans, map))
                return new GroupedCrosstabRowset(view, level, afterGroup, section, plans, vstype, rowList, processor);
            return new AlternateValueGrid(view, level, afterGroup, section, plans, vstype, rowList, processor);
        }
        return new BaseEvaluator(view, level, section, rowList, processor);
    }

    private static boolean canReuse(ReportDefinitionView definitionView, GroupSectionInterface section, List plans, Map map) throws DataEngineException
    {
        boolean reusable;
        // The first check passes true as the group-order flag; only crosstab objects get a second
        // check with the flag false.
        if (!(reusable = checkRange(definitionView, section, plans, map, true)) && section instanceof CrossTabReportObject)
            reusable = checkRange(definitionView, section, plans, map, false);
        return reusable;
    }

    /**
     * Groups are compared with area pairs starting two past the section's own pair: with the
     * section at pair 2, i is 3, group 0 meets pair 4 and group 1 meets pair 5; the last pair is
     * never compared.
     */
    private static boolean checkRange(ReportDefinitionView definitionView, GroupSectionInterface section, List plans, Map map, boolean rowsFirst) throws DataEngineException
    {
        boolean matches = true;
        int i = section.getAreaPairIndex() + 1;
        // There must be at least one area pair after the section's pair.
        com.dranetor.reports.common.CommonUtil.Assert.check(i < definitionView.getAreaPairCount());
        int lastIndex = definitionView.getAreaPairCount() - 1;
        int groupCount = section.getGroupCount();
        for (int group = 0; group < groupCount; group++)
        {
            ReportGroupDefinitions sectionGroup = section.getGroup(group, rowsFirst);
            int pairIndex = i + 1 + group;
            // Groups whose pair index reaches lastIndex have no pair to compare and are left to
            // the sort-field check below.
            if (pairIndex < lastIndex)
            {
                SectionLayout.GroupAreaPair groupPair = (SectionLayout.GroupAreaPair) definitionView.getAreaPair(pairIndex);
                ReportGroupDefinitions pairGroup = groupPair.getGroupHolder();
                // Casting to Object makes the comparison use equals on the condition fields; both
                // the field and the sort direction must match.
                if (!((Object) pairGroup.getConditionField()).equals(sectionGroup.getConditionField()) || !pairGroup.getSortDirection().equals(sectionGroup.getSortDirection()))
                {
                    matches = false;
                    break;
                }
            }
        }
        if (!matches)
            return false;
        // Example: with 8 pairs, lastIndex is 7, lastGroupIndex 6, and with i 3 there are 3 group
        // pairs available.
        int lastGroupIndex = lastIndex - 1;
        com.dranetor.reports.common.CommonUtil.Assert.check(lastGroupIndex > 0);
        int available = lastGroupIndex - i;
        if (available < groupCount)
        {
            // With 3 available and 5 groups, the 2 extra groups must match exactly 2 sort fields:
            // groups 3 and 4 against sort fields 0 and 1, in order.
            if (groupCount - available == definitionView.getSortFieldCount())
            {
                int sortCount = definitionView.getSortFieldCount();
                for (int sort = 0; sort < sortCount; sort++)
                {
                    SortField sortField = definitionView.getSortField(sort);
                    ReportGroupDefinitions sectionGroup = section.getGroup(available + sort, rowsFirst);
                    if (!((Object) sortField.getField()).equals(sectionGroup.getConditionField()) || !sortField.getSortDirection().equals(sectionGroup.getSortDirection()))
                        return false;
                }
                return matches;
            }
            // Extra groups that do not match the sort field count reject reuse.
            matches = false;
        }
        else if (available > groupCount)
        {
            // With more pairs than groups, the pairs after the section's groups must hold no
            // formula that writes a variable read by the plans.
            Iterator iterator = collectVariables(plans).iterator();
            while (iterator.hasNext())
            {
                FormulaVariable variable = (FormulaVariable) iterator.next();
                int end = lastIndex;
                // The break leaves only this pair loop; matches stays false for any variables
                // still to be visited.
                for (int pair = i + groupCount + 1; pair < end; pair++)
                {
                    SectionLayout pairLayout = definitionView.getAreaPair(pair);
                    if (hasSideEffects(pairLayout.getHeaderArea(), variable, map) || hasSideEffects(pairLayout.getFooterArea(), variable, map))
                    {
                        matches = false;
                        break;
                    }
                }
            }
            return matches;
        }
        // Equal counts leave the result to the pair comparison alone.
        return matches;
    }

    private static Set collectVariables(List list)
    {
        // Union of the variables of every formula in every plan.
        Set set = new HashSet();
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            List formulas = (List) iterator.next();
            Iterator formulaIterator = formulas.iterator();
            while (formulaIterator.hasNext())
            {
                ReportFormula formula = (ReportFormula) formulaIterator.next();
                set.addAll(formula.getFormulaInfo().getVariables());
            }
        }
        return set;
    }

    private static boolean hasSideEffects(Area area, FormulaVariable variable, Map map)
    {
        // Walks the area's sections from last to first; every section code must have an entry in
        // the map, or the formulas lookup fails.
        int i = area.getSectionCount() - 1;
        while (i >= 0)
        {
            EvaluationContext.ObjectFormulas objectFormulas = (EvaluationContext.ObjectFormulas) map.get(area.getSection(i).getSectionCode());
            Iterator iterator = objectFormulas.formulas.iterator();
            while (iterator.hasNext())
            {
                ReportFormula formula = (ReportFormula) iterator.next();
                if (formula.getFormulaInfo().doesHaveSideEffectsOn(variable))
                    return true;
            }
            i--;
        }
        return false;
    }

    private static List collectPlans(GroupSectionInterface section)
    {
        Set set = new HashSet();
        // Summaries and running totals are excluded; dependencies are not followed while gathering
        // the section's own formulas.
        TraversalContext context = new TraversalContext();
        context.includeFormulas = true;
        context.includeNestedFormulas = true;
        context.includeSummaries = false;
        context.includeRunningTotals = false;
        context.followDependencies = false;
        section.collectFormulas(set, context);
        // Turned on only after gathering, so buildDependencyFieldSet follows dependencies for each
        // formula.
        context.followDependencies = true;
        List list = new ArrayList(set.size());
        Set dependencies = new HashSet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext())
        {
            ReportFormula formula = (ReportFormula) iterator.next();
            // The set is reused for each formula, so it is cleared first.
            dependencies.clear();
            FieldDefinition2.buildDependencyFieldSet(formula, dependencies, context);
            List roots = collectRoots(section, dependencies);
            if (!roots.isEmpty())
                list.add(roots);
        }
        return list;
    }

    private static List collectRoots(GroupSectionInterface section, Set set)
    {
        // Iterates over a copy because collectDependencies removes entries from the set; formulas
        // already removed are skipped there.
        List list = new ArrayList(set);
        ArrayList roots = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            ReportFormula formula = (ReportFormula) iterator.next();
            boolean used = true;
            // A group formula counts only if it is the group formula of one of the section's
            // groups, read with the flag true, and that group marks it as used.
            if (formula.isGroupFormula())
            {
                used = false;
                int i = section.getGroupCount();
                for (int group = 0; group < i; group++)
                {
                    ReportGroupDefinitions sectionGroup = section.getGroup(group, true);
                    if (formula == sectionGroup.getGroupFormula() && sectionGroup.isGroupFormulaUsed())
                    {
                        used = true;
                        break;
                    }
                }
            }
            if (used)
                collectDependencies(formula, set, roots);
        }
        return roots;
    }

    /**
     * Depth-first: removing from the collection marks a formula visited, so each is added once;
     * operands evaluated at the same time are added before the formula, e.g. A using B gives B
     * then A; constants are never added.
     */
    private static void collectDependencies(ReportFormula formula, Collection collection, Collection result)
    {
        if (collection.remove(formula))
        {
            Set set = formula.getFormulaInfo().getOperandFields();
            Iterator iterator = set.iterator();
            while (iterator.hasNext())
            {
                FieldDefinition2 operand = (FieldDefinition2) iterator.next();
                if (operand.isFormula())
                {
                    if (operand.getEvaluationTime() == formula.getEvaluationTime())
                        collectDependencies((ReportFormula) operand, collection, result);
                }
            }
            if (!formula.isConstant())
                result.add(formula);
        }
    }
}
