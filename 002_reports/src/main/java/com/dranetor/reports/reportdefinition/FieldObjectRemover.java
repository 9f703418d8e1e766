package com.dranetor.reports.reportdefinition;

import java.util.List;

/**
 * Keeps what undoing the removal of a field definition needs: the field and its place in its field
 * manager's list of that kind. FieldCommand removes only fields nothing uses, so putting the field
 * back at its place restores the report.
 */
public class FieldObjectRemover
{
    private final ReportDefinition report;
    private final ReportObjectFactory factory;
    private FieldDefinition2 field;
    private int index = -1;

    private FieldObjectRemover(ReportDefinition report, ReportObjectFactory factory)
    {
        this.report = report;
        this.factory = factory;
    }

    public static FieldObjectRemover create(ReportDefinition report, ReportObjectFactory factory)
    {
        return new FieldObjectRemover(report, factory);
    }

    /** Remembers the field and its position before it is removed. */
    public void collect(FieldDefinition2 field)
    {
        this.field = field;
        List list = listOf(field);
        this.index = list == null ? -1 : list.indexOf(field);
    }

    /**
     * Puts the field back at its position in its field manager (the section is the one objects were
     * restored to; a removed field had none, so callers pass null) and rebuilds the name maps.
     */
    public void restore(ReportSection section)
    {
        List list = listOf(field);
        if (list == null || list.contains(field))
            return;
        list.add(index >= 0 && index <= list.size() ? index : list.size(), field);
        factory.rebuild();
        report.invalidateFieldsInUse();
    }

    public void dispose()
    {
        field = null;
        index = -1;
    }

    /** The field manager's list that holds fields of the field's kind (the kinds ReportObjectFactory.removeFieldDef removes). */
    private List listOf(FieldDefinition2 field)
    {
        if (field == null)
            return null;
        switch (field.getFieldKind().getCode())
        {
            case 0:
                return factory.databaseFields;
            case 1:
                return factory.formulaFields;
            case 3:
                return factory.specialVariableFields;
            case 4:
                return factory.groupNameFields;
            case 5:
                return factory.parameterFields;
            case 9:
                return factory.runningTotalFields;
            case 10:
                return factory.sqlExpressionFields;
            default:
                return null;
        }
    }
}
