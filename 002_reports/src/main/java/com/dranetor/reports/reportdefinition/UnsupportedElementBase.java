/*
 * An abstract base for an element shaped like a group definition. Subclasses must supply the
 * package-private setters, which cover sorting, conditions, naming, formulas, value ranges and the
 * parent ID field. Every query, getter, writeTo and buildGroupSelectionFormula declared here
 * throws UnsupportedOperationException. All of them except buildGroupSelectionFormula are final,
 * so subclasses can only give a real result for that one method.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

abstract class UnsupportedElementBase implements ReportGroupDefinitions
{
    abstract void setSortDirection(FieldKind direction);

    abstract void setCondition(int groupCondition);

    abstract void setConditionField(FieldDefinition2 field);

    abstract void setCrosstabDirectionIndexPairs(com.dranetor.reports.common.collections.IndexPairList pairs);

    abstract void setGroupHierarchically(boolean hierarchical);

    abstract void setGroupN(int groupNumber);

    abstract void setGroupNameFormat(GroupNameFormat format);

    abstract void setGroupSortOrderFormula(AggregateFormula formula);

    abstract void setGroupSortOrderFormulaSpec(FormulaSpec spec);

    abstract void setGroupType(GroupType type);

    abstract void setNotSpecifiedName(String name);

    abstract void setShowLastDateInPeriod(boolean showLastDate);

    abstract void setSuppressOthers(boolean suppress);

    abstract void setSuppressRowColLabels(boolean suppress);

    abstract void setGroupOrderFormula(ReportFormula formula);

    abstract void setGroupNameFormula(ReportFormula formula);

    abstract void setGroupOrderFormulaSpec(FormulaSpec spec);

    abstract void setGroupNameFormulaSpec(FormulaSpec spec);

    abstract void setValueRangeList(ReportGroupDefinitions.ValueRangeList ranges);

    abstract void setParentIDField(FieldDefinition2 field);

    /**
     * Final, so no subclass can return a formula. Callers get UnsupportedOperationException.
     */
    public final ReportFormula getGroupOrderFormula() { throw new UnsupportedOperationException(); }

    public final ReportFormula getGroupNameFormula() { throw new UnsupportedOperationException(); }

    public final boolean usesCustomOrder() { throw new UnsupportedOperationException(); }

    public final boolean matchesCrosstabPairs(com.dranetor.reports.common.collections.IndexPairList point) { throw new UnsupportedOperationException(); }

    /**
     * Serialization is not available through this type. Any call throws, whatever section is
     * passed in.
     */
    public final void writeTo(ObjectWriter ow, ReportDefinitionView section)
            throws ReportException, SerializationException
    { throw new UnsupportedOperationException(); }

    public final boolean isDateRangeGroup() { throw new UnsupportedOperationException(); }

    public final boolean isNumberRangeGroup() { throw new UnsupportedOperationException(); }

    public final boolean passesOrderFilter(CellRange n) throws FieldException{ throw new UnsupportedOperationException(); }

    /**
     * The only throwing method here that is not final. A subclass may override it to build a real
     * selection formula.
     */
    public ReportFormula buildGroupSelectionFormula() {throw new UnsupportedOperationException(); }
}
