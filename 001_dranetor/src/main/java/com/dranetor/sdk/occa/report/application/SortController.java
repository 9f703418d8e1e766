package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.Sorts;

/**
 * The record sorts of a data definition; a sort refers to a field through its sort field.
 */
class SortController
{
    final DataDefController dataDefController;

    SortController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    Sorts sorts()
    {
        return dataDefController.getDataDefinition().getRecordSorts();
    }

    /**
     * The first sort from start on that sorts on the field, or -1.
     */
    int indexOfReference(int start, IField field)
    {
        Sorts sorts = sorts();
        for(int i = Math.max(start, 0); i < sorts.size(); i++)
            if(GroupController.sameField(sorts.getSort(i).getSortField(), field))
                return i;
        return -1;
    }

    void removeAt(int index)
    {
        sorts().remove(index);
    }
}
