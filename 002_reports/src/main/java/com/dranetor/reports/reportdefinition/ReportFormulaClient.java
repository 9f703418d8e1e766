/*
 * Adapts a report document to the formula engine's client interface, so that formulas can look up
 * fields, custom functions, locale and string comparison rules from the document's report
 * definition. Most getters fetch the report definition from the owner again on each call rather
 * than caching it, so they follow whatever definition the owner currently holds. The summary and
 * group-name builders all forward to the definition's read context and differ only in which area
 * pairs they resolve and pass along. The client also holds the state formulas see outside a report
 * run: a modified flag, a global formula state and a set of report features.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.FormulaClient;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair.GroupAreaPairNotFoundException;

import java.util.Locale;

public class ReportFormulaClient implements FormulaClient
{
    /**
     * Each lookup goes through this document; the constructor stores it as given, with no null
     * check.
     */
    private ReportDocument owner;

    public ReportFormulaClient (ReportDocument owner)
    {
        this.owner = owner;
    }

    public ReportDocument getOwner()
    {
        return this.owner;
    }

    public ReportDefinition getContext()
    {
        return this.owner.getReportDefinition();
    }

    public FormulaService getFormulaService()
    {
        return this.owner.getFormulaService();
    }

    public FormulaVariableManager getGlobalVariableManager()
    {
        return this.owner.getFormulaTable();
    }

    /**
     * Comparison method and locale come from the report definition, so formulas compare and format
     * text the same way the report does.
     */
    public StringComparisonMethod getStringComparisonMethod()
    {
        return getContext().getStringComparisonMethod();
    }

    public Locale getLocale()
    {
        return getContext().getLocale();
    }

    /**
     * Field resolution by formula form is done entirely by the read context; what comes back for
     * an unknown name is decided there.
     */
    public OperandField getFieldByFormulaForm(String fieldName)
    {
        return getContext().getReadContext().findFieldByFormulaForm(fieldName);
    }

    public CustomFunctionDefinition getCustomFunctionDefinitionByName(String fieldName)
    {
        return getContext().getReadContext().findCustomFunctionDefinition(fieldName);
    }

    /**
     * Builds a plain whole-report summary: percentages are off, the report's own area pair is the
     * summary scope and no area pair is given as a percentage base.
     */
    public SummaryField2 createField(
            SummaryOperation summaryOperation,
            int summaryOperationParameter,
            FieldDefinition summarizedField,
            FieldDefinition secondSummarizedField)
    {
        ReportDefinition reportDef = getContext();
        return reportDef.getReadContext().createSummaryField(
            summaryOperation,
            false,
            summaryOperationParameter,
            summarizedField,
            secondSummarizedField,
            reportDef.getReportAreaPair(),
            null);
    }

    /**
     * The group pair is found from the group-name formula field and level, and findGroupPair
     * throws GroupAreaPairNotFoundException when there is none. Only when usePercentages is true
     * is the whole-report area pair passed as the base; otherwise that argument is null.
     */
    public SummaryField2 createFieldWithOptions(
            SummaryOperation summaryOperation,
            boolean usePercentages,
            int summaryOperationParameter,
            FieldDefinition summarizedField,
            FieldDefinition secondSummarizedField,
            FieldDefinition groupNameFormulaField,
            int outerGroupLevelForPercentage)
            throws GroupAreaPairNotFoundException
    {
        ReportDefinition reportDef = getContext();
        return reportDef.getReadContext().createSummaryField(
            summaryOperation,
            usePercentages,
            summaryOperationParameter,
            summarizedField,
            secondSummarizedField,
            reportDef.findGroupPair(groupNameFormulaField, outerGroupLevelForPercentage),
            usePercentages?reportDef.getReportAreaPair():null);
    }

    /**
     * Always asks for a percentage summary with operation parameter 0 and no second summarized
     * field. The secondSummarizedField argument is not summarized; together with innerGroupLevel
     * it selects the inner group pair, while the other field and level select the outer pair used
     * as the percentage base.
     */
    public SummaryField2 createSummaryField(
        SummaryOperation summaryOperation,
        FieldDefinition summarizedField,
        FieldDefinition secondSummarizedField,
        int innerGroupLevel,
        FieldDefinition groupNameFormulaField,
        int outerGroupLevelForPercentage)
        throws GroupAreaPairNotFoundException
    {
        ReportDefinition reportDef = getContext();
        return reportDef.getReadContext().createSummaryField(
            summaryOperation,
            true,
            0,
            summarizedField,
            null,
            reportDef.findGroupPair(secondSummarizedField, innerGroupLevel),
            reportDef.findGroupPair(groupNameFormulaField, outerGroupLevelForPercentage));
    }

    /**
     * Creates a report-group name field for the group at the index of the pair found; a missing
     * pair ends in GroupAreaPairNotFoundException before any field is made.
     */
    public GroupNameField2 createLookup(FieldDefinition groupNameFormulaField, int groupLevel)
        throws GroupAreaPairNotFoundException
    {
        ReportDefinition reportDef = getContext();
        return reportDef.getReadContext().createGroupNameField(
            GroupType.reportGroup, reportDef.findGroupPair(groupNameFormulaField, groupLevel).getGroupIndex());
    }

    /** Set when a section or object change may make compiled formulas stale. */
    private boolean modified;

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean isModified()
    {
        return this.modified;
    }

    // --- formulas ---

    /** The values global variables have when a formula is evaluated outside a report run. */
    private final com.dranetor.reports.formulas.FormulaState globalState = new com.dranetor.reports.formulas.FormulaState();

    /** Features the loaded report uses (a read-only area or section ...). */
    private final java.util.Set features = java.util.EnumSet.noneOf(com.dranetor.reports.common.enums.ReportFeature.class);

    /** Outside a report run no field has a current value. */
    public com.dranetor.reports.common.value.FormulaValue getCurValue(OperandField field)
    {
        // The engine therefore gets null for every field here and must handle that case.
        return null;
    }

    public com.dranetor.reports.formulas.FormulaState getGlobalFormulaState()
    {
        return this.globalState;
    }

    /** Formulas are compiled against this client (as the report definition compiles them). */
    public com.dranetor.reports.formulas.FormulaContext getCompileContext()
    {
        // The client itself serves as the compile context.
        return this;
    }

    /**
     * Because the set is an EnumSet, adding a feature twice or removing one that is absent leaves
     * the set unchanged.
     */
    public void setFeature(com.dranetor.reports.common.enums.ReportFeature feature, boolean on)
    {
        if (on)
            this.features.add(feature);
        else
            this.features.remove(feature);
    }
}
