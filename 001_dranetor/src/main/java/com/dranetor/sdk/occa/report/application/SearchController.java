package com.dranetor.sdk.occa.report.application;

/**
 * Searches the rows of a document's rowset.
 */
public class SearchController extends BaseController
{
    private RowsetController rowsetController;

    void setRowsetController(RowsetController rowsetController)
    {
        this.rowsetController = rowsetController;
    }
}
