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

    abstract void setPosition(com.dranetor.reports.common.TwipPoint xY);

    abstract void setVisible(boolean visible);

    abstract void setWidth(int objectHeight);

    abstract void setBorderFormat(GroupNameFormat fd);

    abstract void setFontFormat(AggregateFormula text);

    abstract void setTextFormat(FormulaSpec fmt);

    abstract void setFormulaFormat(Placement position);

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
    public final ReportFormula getDefinitionFormat() { throw new UnsupportedOperationException(); }

    public final ReportFormula getAlternateFormat() { throw new UnsupportedOperationException(); }

    public final boolean isEditable() { throw new UnsupportedOperationException(); }

    public final boolean containsPoint(com.dranetor.reports.common.TwipPoint point) { throw new UnsupportedOperationException(); }

    public final void writeTo(ObjectWriter ow, ReportDefinitionView section)
            throws ReportException, SerializationException
    { throw new UnsupportedOperationException(); }

    public final boolean isRepeatable() { throw new UnsupportedOperationException(); }

    public final boolean isSelectable() { throw new UnsupportedOperationException(); }

    public final boolean validate(CellRange n) throws FieldException{ throw new UnsupportedOperationException(); }

    /**
     * Unlike the others this is not final, so a subclass may override it.
     */
    public ReportFormula getDefaultStyle() {throw new UnsupportedOperationException(); }
}
