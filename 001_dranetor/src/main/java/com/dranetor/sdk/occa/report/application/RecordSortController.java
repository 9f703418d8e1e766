package com.dranetor.sdk.occa.report.application;

/**
 * The record sorts of a data definition.
 */
class RecordSortController extends SortController
{
    RecordSortController(DataDefController dataDefController)
    {
        super(dataDefController);
    }
}
