package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;

public class QueryDataEngine implements DataEngine
{
    private final DataSection engine;
    /**
     * A null request, or one with an empty group path and no selection, uses the view state
     * unchanged. Otherwise the view state is narrowed to the request's group path and selection.
     */
    public static DataEngine open(DataRequest datarequest, ReportDefinitionView reportdefinitionview) throws DataEngineException
    {
        ViewState viewstate = ((DataSourceManager) reportdefinitionview.getReportDocument().getDocumentProvider()).getViewStateManager().getOrCreateViewState(reportdefinitionview.getReportDocument(), true, true);
        if (datarequest != null && (datarequest.getGroupPath().getDepth() > 0 || datarequest.getSelection() != null))
            viewstate = ViewState.withSelection(viewstate, datarequest.getGroupPath(), datarequest.getSelection());
        DataSection datasection = viewstate.resolveDataSource();
        viewstate.getState();
        ((DataSourceManager) reportdefinitionview.getReportDocument().getDocumentProvider()).checkForDataSourceChanges(datasection);
        return new QueryDataEngine(datasection);
    }

    /**
     * A null section is rejected with NullPointerException, so engine is never null in the methods
     * below.
     */
    private QueryDataEngine(DataSection datasection) throws DataEngineException
    {
        if (datasection == null)
            throw new NullPointerException();
        this.engine = datasection;
    }

    @Override
    public com.dranetor.reports.totaller.CrossTabRange getTotalFor(com.dranetor.reports.common.IndexPath indexpath) throws DataEngineException
    {
        return this.engine.createTotalFor(indexpath);
    }

    @Override
    public com.dranetor.reports.totaller.CrossTabRange getTotal(int i, int j, int k) throws DataEngineException
    {
        return this.engine.createTotal(i, j, k);
    }

    @Override
    public RecordSetSource getResultSource()
    {
        return this.engine.getRecordSetSource();
    }

}
