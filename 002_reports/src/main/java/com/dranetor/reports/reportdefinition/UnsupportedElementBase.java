package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Every concrete method here throws UnsupportedOperationException, so subclasses supply only the
 * abstract setters. Callers must not reach these methods through the interface.
 */
abstract class UnsupportedElementBase implements ReportGroupDefinitions
{
    abstract void setSectionFormat(FieldKind symbolFace);

    abstract void setBorderStyle(int tabSize);

    abstract void setObject(FieldDefinition2 fmt);

    abstract void setPosition(com.dranetor.reports.common.collections.IndexPairList xY);

    abstract void setVisible(boolean visible);

    abstract void setWidth(int objectHeight);

    abstract void setBorderFormat(GroupNameFormat fd);

    abstract void setFontFormat(AggregateFormula text);

    abstract void setTextFormat(FormulaSpec fmt);

    abstract void setFormulaFormat(GroupType position);

    abstract void setName(String name);

    abstract void setCanGrow(boolean canGrow);

    abstract void setCanShrink(boolean canShrink);

    abstract void setSuppressed(boolean suppressed);

    abstract void setDefaultFormat(ReportFormula fmt);

    abstract void setAlternateFormat(ReportFormula fmt);

    abstract void setAlignment(FormulaSpec newAlign);

    abstract void setHyperlink(FormulaSpec hyperlink);

    abstract void setListener(ReportGroupDefinitions.ValueRangeList listener);

    abstract void setPlaceholder(FieldDefinition2 def);

    /**
     * Declared final so a subclass cannot give these a working body.
     */
    public final ReportFormula getGroupOrderFormula() { throw new UnsupportedOperationException(); }

    public final ReportFormula getGroupNameFormula() { throw new UnsupportedOperationException(); }

    public final boolean usesCustomOrder() { throw new UnsupportedOperationException(); }

    public final boolean matchesCrosstabPairs(com.dranetor.reports.common.collections.IndexPairList point) { throw new UnsupportedOperationException(); }

    public final void writeTo(ObjectWriter ow, ReportDefinitionView section)
            throws ReportException, SerializationException
    { throw new UnsupportedOperationException(); }

    public final boolean isDateRangeGroup() { throw new UnsupportedOperationException(); }

    public final boolean isNumberRangeGroup() { throw new UnsupportedOperationException(); }

    public final boolean passesOrderFilter(CellRange n) throws FieldException{ throw new UnsupportedOperationException(); }

    /**
     * Unlike the others this is not final, so a subclass may override it.
     */
    public ReportFormula buildGroupSelectionFormula() {throw new UnsupportedOperationException(); }
}
