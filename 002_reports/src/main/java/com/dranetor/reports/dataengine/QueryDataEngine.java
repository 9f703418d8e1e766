/*
 * Opens a data engine for a report definition by getting or creating its view state, narrowing it
 * to the request's group path and selection when given, and resolving the data section. The
 * section is checked for data source changes before being wrapped. Totals and the result source
 * are then delegated to that section.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;

public class QueryDataEngine implements DataEngine
{
    private final DataSection engine;
    public static DataEngine open(DataRequest request, ReportDefinitionView definition) throws DataEngineException
    {
        ViewState viewState = ((DataSourceManager) definition.getReportDocument().getDocumentProvider()).getViewStateManager().getOrCreateViewState(definition.getReportDocument(), true, true);
        // A null request, or one with an empty group path and no selection, keeps the shared view
        // state.
        if (request != null && (request.getGroupPath().getDepth() > 0 || request.getSelection() != null))
            viewState = ViewState.withSelection(viewState, request.getGroupPath(), request.getSelection());
        DataSection section = viewState.resolveDataSource();
        // The state is fetched and the result discarded, before the data source change check runs.
        viewState.getState();
        ((DataSourceManager) definition.getReportDocument().getDocumentProvider()).checkForDataSourceChanges(section);
        return new QueryDataEngine(section);
    }

    private QueryDataEngine(DataSection section) throws DataEngineException
    {
        if (section == null)
            throw new NullPointerException();
        this.engine = section;
    }

    @Override
    public com.dranetor.reports.totaller.CrossTabRange getTotalFor(com.dranetor.reports.common.IndexPath path) throws DataEngineException
    {
        return this.engine.createTotalFor(path);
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
