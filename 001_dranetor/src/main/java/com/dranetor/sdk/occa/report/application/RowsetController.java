package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * The rowset of a document: how many records are read and kept, the values of special fields
 * (such as the report path), and the refreshes the data definition controller follows.
 */
public class RowsetController extends BaseController
{
    private final DatabaseController databaseController;
    private IDataDefinition dataDefinition;
    private int maxNumOfRecords;
    private int rowsetBatchSize;
    private int defaultNumOfBrowsingRecords;
    private int numOfCachedBatches;
    private int refreshOptions;
    private final PropertyBag specialFieldValues = new PropertyBag();

    RowsetController(DatabaseController databaseController)
    {
        this.databaseController = databaseController;
    }

    void setDataDefinition(IDataDefinition dataDefinition)
    {
        this.dataDefinition = dataDefinition;
    }

    void setMaxNumOfRecords(int maxNumOfRecords)
    {
        this.maxNumOfRecords = maxNumOfRecords;
    }

    void setRowsetBatchSize(int rowsetBatchSize)
    {
        this.rowsetBatchSize = rowsetBatchSize;
    }

    void setDefaultNumOfBrowsingRecords(int defaultNumOfBrowsingRecords)
    {
        this.defaultNumOfBrowsingRecords = defaultNumOfBrowsingRecords;
    }

    void setNumOfCachedBatches(int numOfCachedBatches)
    {
        this.numOfCachedBatches = numOfCachedBatches;
    }

    /**
     * Special field values are kept by their type's number.
     */
    void setSpecialFieldValue(SpecialFieldType type, String value)
    {
        specialFieldValues.put(String.valueOf(type.value()), value);
    }

    /**
     * The options of the last refresh; bit 1 keeps the parameters' current values from being put
     * back.
     */
    int getRefreshOptions()
    {
        return refreshOptions;
    }

    private DataDefController dataDefController()
    {
        IReportClientDocument document = getAttachedDocument();
        if(document instanceof SubreportClientDocument)
            return ((SubreportClientDocument)document).getDataDefController();
        if(document instanceof ReportClientDocument)
            return ((ReportClientDocument)document).getDataDefControllerInternal();
        return null;
    }

    /**
     * The rows were read again: the data definition controller resets the parameters' current
     * values and loads those of on-demand subreports.
     */
    void refresh()
    {
        DataDefController dataDefController = dataDefController();
        if(dataDefController == null)
            return;
        RowsetEvent event = new RowsetEvent(this, GroupChangeType.REFRESH);
        dataDefController.onRowsetRefresh(event);
        dataDefController.loadOnDemandSubreports(event);
    }

    void reset()
    {
        specialFieldValues.clear();
    }
}
