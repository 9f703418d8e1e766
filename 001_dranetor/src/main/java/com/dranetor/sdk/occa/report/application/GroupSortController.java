package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.Sorts;

/**
 * The group sorts (top N, sort all) of a data definition.
 */
class GroupSortController extends SortController
{
    GroupSortController(DataDefController dataDefController)
    {
        super(dataDefController);
    }

    Sorts sorts()
    {
        return dataDefController.getDataDefinition().getGroupSorts();
    }

    /**
     * The sort equal to the given one among the group sorts (forGroupLevel) or the record sorts.
     */
    ISort findMatchingSort(IGroup group, ISort sort, boolean forGroupLevel)
    {
        return dataDefController.findMatchingSort(sort, forGroupLevel);
    }
}
