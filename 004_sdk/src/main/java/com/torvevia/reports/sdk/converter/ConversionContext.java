package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.document.IReportDocument;

import java.util.Locale;

/**
 * What the builders of one SDK report document share: the document, the report's locale and the
 * data definition built so far (handed over after every stage with updateDataDefinition). Engine
 * fields are matched with the SDK fields already built by their formula form.
 */
public class ConversionContext
{
    private final IReportDocument document;
    private final Locale locale;
    private IDataDefinition dataDefinition;

    public ConversionContext(IReportDocument document, Locale locale)
    {
        this.document = document;
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void updateDataDefinition(IDataDefinition dataDefinition)
    {
        this.dataDefinition = dataDefinition;
    }

    /**
     * The SDK field built for an engine field: a field of the data definition (parameters,
     * formulas, summaries, running totals, results, group conditions) or a database field, the one
     * with the same formula form; null when there is none.
     */
    public IField findField(FieldDefinition2 field)
    {
        if (field == null)
            return null;
        String formulaForm = field.getFormulaForm();
        if (dataDefinition != null)
        {
            Fields[] lists = { dataDefinition.getParameterFields(), dataDefinition.getFormulaFields(),
                dataDefinition.getSummaryFields(), dataDefinition.getRunningTotalFields(), dataDefinition.getResultFields() };
            for (int i = 0; i < lists.length; i++)
            {
                IField found = find(lists[i], formulaForm);
                if (found != null)
                    return found;
            }
            if (dataDefinition.getGroups() != null)
            {
                for (int i = 0; i < dataDefinition.getGroups().size(); i++)
                {
                    IField condition = dataDefinition.getGroups().getGroup(i).getConditionField();
                    if (condition != null && formulaForm.equalsIgnoreCase(condition.getFormulaForm()))
                        return condition;
                }
            }
        }
        IDatabase database = document.getDatabase();
        if (database != null && database.getTables() != null)
        {
            for (int i = 0; i < database.getTables().size(); i++)
            {
                ITable table = database.getTables().getTable(i);
                IField found = find(table.getDataFields(), formulaForm);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public IField toField(FieldDefinition2 field)
    {
        return findField(field);
    }

    public IField resolveField(FieldDefinition2 field)
    {
        return findField(field);
    }

    /** The condition field of the group of a (one-based) group level; null when there is no such group. */
    public IField toGroupField(int groupLevel)
    {
        IGroup group = resolveGroup(groupLevel);
        return group == null ? null : group.getConditionField();
    }

    /** The summary field built for an engine field; null when there is none. */
    public IField lookupSummaryField(FieldDefinition2 field)
    {
        if (field == null || dataDefinition == null)
            return null;
        return find(dataDefinition.getSummaryFields(), field.getFormulaForm());
    }

    /** The group of a one-based group number; null when there is no such group. */
    public IGroup resolveGroup(int groupNumber)
    {
        if (dataDefinition == null || dataDefinition.getGroups() == null)
            return null;
        if (groupNumber < 1 || groupNumber > dataDefinition.getGroups().size())
            return null;
        return dataDefinition.getGroups().getGroup(groupNumber - 1);
    }

    /** The group sort on the condition field of a one-based group number; null when there is none. */
    public ISort resolveSort(int groupNumber)
    {
        IGroup group = resolveGroup(groupNumber);
        Sorts sorts = dataDefinition == null ? null : dataDefinition.getGroupSorts();
        if (group == null || sorts == null || group.getConditionField() == null)
            return null;
        String formulaForm = group.getConditionField().getFormulaForm();
        for (int i = 0; i < sorts.size(); i++)
        {
            IField sortField = sorts.getSort(i).getSortField();
            if (sortField != null && formulaForm.equalsIgnoreCase(sortField.getFormulaForm()))
                return sorts.getSort(i);
        }
        return null;
    }

    private static IField find(Fields fields, String formulaForm)
    {
        if (fields == null || formulaForm == null)
            return null;
        for (int i = 0; i < fields.size(); i++)
        {
            IField candidate = fields.getField(i);
            if (candidate != null && formulaForm.equalsIgnoreCase(candidate.getFormulaForm()))
                return candidate;
        }
        return null;
    }
}
