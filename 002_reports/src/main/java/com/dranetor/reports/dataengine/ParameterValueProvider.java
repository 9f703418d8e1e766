/*
 * Answers parameter lookups by name from the view state of the report, falling back to the main
 * report's view state for a subreport. Separately holds a list of values with a modified flag,
 * copied on get and set.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ParameterStateSource;

import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLookupException;
import com.dranetor.reports.reportdefinition.ParameterValueLookup;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.util.ArrayList;
import java.util.List;

class ParameterValueProvider extends ParameterStateSource implements ParameterValueLookup
{
    private com.dranetor.reports.reportdefinition.ReportDocument report = null;
    private ArrayList values = new ArrayList();
    private boolean modified = false;

    public ParameterValueProvider(com.dranetor.reports.reportdefinition.ReportDocument report)
    {
        this.report = report;
    }

    /**
     * An unknown name throws; no view state gives an empty list; a specified value with zero
     * entries gives a list holding one null; an unspecified or missing value gives an empty list.
     */
    public List getParameterValues(String name) throws ParameterLookupException
    {
        ParameterFieldDefinition field = ((ReportDefinitionView) this.report.getReportDefinition()).getFormatProperties().findParameterField(name);
        if (field == null)
        {
            String[] args = { name };
            throw new ParameterLookupException(DataEngineResources.getFactory(), "InvalidParameterName", args);
        }
        DataEngineFactory manager = ((DataSourceManager) this.report.getDocumentProvider()).getViewStateManager();
        ViewState view = manager.findViewState(this.report, true, true);
        if (view == null && !this.report.isMainReport())
            view = manager.findViewState(this.report.getMainReport(), true, true);
        List list = new ArrayList();
        if (view == null)
            return list;
        ParameterValue value = view.getState().getParameterContext(this.report).getParameterValue(field);
        if (value != null && value.isValueSpecified())
        {
            int count = value.getValueCount();
            if (count == 0)
                list.add(null);
            else
            {
                for (int index = 0; index < count; index++)
                    list.add(value.getValue(index));
                return list;
            }
        }
        return list;
    }

    void removeValue(ParameterFieldDefinition field)
    {
        this.values.remove(field);
    }

    public boolean hasValues()
    {
        return this.values.size() > 0;
    }

    public List getValues() {
        // ArrayList.clone is shallow, so callers get their own list sharing the same elements.
        return (List)this.values.clone();
    }

    void setValues(ArrayList values) {
        this.values = (ArrayList)values.clone();
    }

    void clear()
    {
        // Also resets the modified flag, so a cleared provider reads as unmodified.
        this.values.clear();
        modified = false;
    }

    void setModified(boolean modified)
    {
        this.modified = modified;
    }

    boolean isModified()
    {
        return this.modified;
    }



    /** The user has to be asked for parameter values: none are held yet. */
    public boolean isPromptRequired()
    {
        return !hasValues();
    }
}
