/*
 * Identifies a formula held in a report group's options by its formula type and group number, so
 * the formula can be found again later. fromFormulaField derives that pair by scanning the groups,
 * and resolveField turns it back into the formula the group currently holds.
 */
package com.dranetor.reports.reportdefinition;

/**
 * A FormulaFieldID for group options formula fields.
 */
public class GroupOptionsFormulaFieldId
extends FormulaFieldID
{
    private final FieldDefinition.FormulaType formulaType;
    private final int groupNum;
    
    
    /**
     * Private, so instances come only from fromFormulaField.
     */
    private GroupOptionsFormulaFieldId(FieldDefinition.FormulaType ft, int gn)
    {
        formulaType = ft;
        groupNum = gn;
    }
    

    public String toString()
    {
        StringBuffer    strBuf      =   new StringBuffer ("GroupOptionsFormulaFieldID:");
        strBuf.append ("<formulaType=" + formulaType + ">");
        strBuf.append ("<groupNum=" + groupNum + ">");
        return strBuf.toString();
    }
    
    public static GroupOptionsFormulaFieldId fromFormulaField (ReportFormula field)
    {
        if (field == null) return null;
        FieldDefinition.FormulaType formulaType = field.getFormulaType();
        ReportDefinitionView rv = field.getReportContext().getReportDefinitionView();
        int n = -1;
        // Matching is by identity: the first group whose options hold this exact object under its
        // type gives the number. No match returns null.
        for (int i=0; i<rv.getGroupCount(); i++)
        {
            SectionLayout.GroupAreaPair group = rv.getGroup(i);
            if (group == null) continue;
            if (group.getGroupCondition().getFormulaByType(formulaType) == field)
            {
                n = i;
                break;
            }
        }
        return n == -1 ? null : new GroupOptionsFormulaFieldId(formulaType, n);
    }
    
    public FieldDefinition2 resolveField(ReadContext cntxt)
    {
        ReportDefinitionView rv = cntxt.getReportDefinitionView();
        // A group number at or beyond the view's group count, or a missing group, resolves to
        // null.
        if( groupNum >= rv.getGroupCount() ) return null;
        SectionLayout.GroupAreaPair group = rv.getGroup(groupNum);
        if (group == null) return null;
        return group.getGroupCondition().getFormulaByType(formulaType);
    }
}
