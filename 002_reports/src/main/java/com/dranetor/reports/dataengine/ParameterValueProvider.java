package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ParameterStateSource;

import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterLookupException;
import com.dranetor.reports.reportdefinition.ParameterValueLookup;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.util.ArrayList;
import java.util.List;

/**
 * getParameterValues reads from the view state's parameter context. The values list and the
 * modified flag are separate state.
 */
class ParameterValueProvider extends ParameterStateSource implements ParameterValueLookup
{
    private com.dranetor.reports.reportdefinition.ReportDocument report = null;
    private ArrayList values = new ArrayList();
    private boolean modified = false;

    public ParameterValueProvider(com.dranetor.reports.reportdefinition.ReportDocument reportdocument)
    {
        this.report = reportdocument;
    }

    /**
     * An unknown name throws InvalidParameterName. A subreport without its own view state falls
     * back to the main report's, and with neither the list is empty.
     */
    public List getParameterValues(String string) throws ParameterLookupException
    {
        ParameterFieldDefinition parameterfielddefinition = ((ReportDefinitionView) this.report.getReportDefinition()).getFormatProperties().findParameterField(string);
        if (parameterfielddefinition == null)
        {
            String[] strings = { string };
            throw new ParameterLookupException(DataEngineResources.getFactory(), "InvalidParameterName", strings);
        }
        DataEngineFactory viewstatemanager = ((DataSourceManager) this.report.getDocumentProvider()).getViewStateManager();
        ViewState viewstate = viewstatemanager.findViewState(this.report, true, true);
        if (viewstate == null && !this.report.isMainReport())
            viewstate = viewstatemanager.findViewState(this.report.getMainReport(), true, true);
        List list = new ArrayList();
        if (viewstate == null)
            return list;
        ParameterValue parametervalue = viewstate.getState().getParameterContext(this.report).getParameterValue(parameterfielddefinition);
        if (parametervalue != null && parametervalue.isValueSpecified())
        {
            int i = parametervalue.getValueCount();
            // A value specified with zero entries gives a single null, so it differs from an
            // unspecified parameter, which gives an empty list.
            if (i == 0)
                list.add(null);
            else
            {
                for (int index = 0; index < i; index++)
                    list.add(parametervalue.getValue(index));
                return list;
            }
        }
        return list;
    }

    void removeValue(ParameterFieldDefinition parameterfielddefinition)
    {
        this.values.remove(parameterfielddefinition);
    }

    public boolean hasValues()
    {
        return this.values.size() > 0;
    }

    /**
     * Both accessors copy the list shallowly, so later additions or removals on either side do not
     * reach the other.
     */
    public List getValues() {
        return (List)this.values.clone();
    }

    void setValues(ArrayList arraylist) {
        this.values = (ArrayList)arraylist.clone();
    }

    void clear()
    {
        this.values.clear();
        modified = false;
    }

    void setModified(boolean modified_)
    {
        this.modified = modified_;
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
