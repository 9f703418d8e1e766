package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.FilterItems;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * One filter of a document (record, group or view time). Its items are field items and the operators between them; the filter's text is computed from the items.
 */
class FilterController
{
    private final DataDefController dataDefController;
    private final FilterType filterType;

    FilterController(DataDefController dataDefController, FilterType filterType)
    {
        this.dataDefController = dataDefController;
        this.filterType = filterType;
    }

    /**
     * The first field item from start on that compares the field, or -1.
     */
    int indexOfReference(FilterType type, int start, IField field)
    {
        FilterItems items = dataDefController.getFilter(type).getFilterItems();
        for(int i = Math.max(start, 0); i < items.size(); i++)
            if(GroupController.sameField(items.get(i).getField(), field))
                return i;
        return -1;
    }

    /**
     * Removes the item and, when asked, the operator joining it to the others: the one before it,
     * or for the first item the one after it. Returns where a search for further items resumes.
     */
    int removeFilterItem(FilterType type, int index, boolean withOperator)
    {
        IFilter filter = dataDefController.getFilter(type);
        FilterItems items = filter.getFilterItems();
        items.remove(index);
        int resume = index;
        if(withOperator)
        {
            if(index > 0)
            {
                items.remove(index - 1);
                resume = index - 1;
            }
            else if(items.size() > 0)
            {
                items.remove(0);
            }
        }
        filter.setText(filter.computeText());
        return resume;
    }

    /**
     * The server gets the new filter first; a filter the data definition holds then takes its
     * content.
     */
    void modify(IFilter filter)
        throws ReportSDKException
    {
        dataDefController.sendRequest(RequestID.modifyFilterRequest.value(), filterType.value(), ReportObjectAction.createRequest(RequestID.modifyFilterRequest, (IXMLSerializable)filter));
        IFilter current = dataDefController.getFilter(filterType);
        if(current != null && current != filter)
            ((IClone)filter).copyTo(current, true);
    }

    void setFormulaText(String text)
        throws ReportSDKException
    {
        IFilter filter = (IFilter)((IClone)dataDefController.getFilter(filterType)).clone(true);
        filter.setText(text);
        modify(filter);
    }
}
