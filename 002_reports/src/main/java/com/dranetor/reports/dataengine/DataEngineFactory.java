package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * The view states of a main report, one per way its data is viewed. A view state is looked up by
 * the document it is for; the two flags ask for a visible one and for one that is ready (no
 * preview data, no marked node).
 */
class DataEngineFactory
{
    private final List viewStates = new ArrayList();

    /** The view state of a data state; the report is viewed in it unless it is an alert's. */
    ViewState addViewState(CrossTabDataState state) throws DataEngineException
    {
        ViewState view = new ViewState(state);
        view.setVisible(!state.isAlert());
        this.viewStates.add(view);
        return view;
    }

    /** The first matching view state, or null. */
    ViewState findViewState(ReportDocument document, boolean visible, boolean ready)
    {
        for (int i = 0; i < this.viewStates.size(); i++)
        {
            ViewState view = (ViewState) this.viewStates.get(i);
            if (view.getReportDefinition() == document && (!visible || view.isVisible()) && (!ready || view.isReady()))
            {
                return view;
            }
        }
        return null;
    }

    /** A new view state of the document's current data state. */
    ViewState createViewState(ReportDocument document, boolean visible, boolean ready) throws DataEngineException
    {
        ViewState view = this.addViewState(CrossTabDataState.create(document));
        view.setVisible(visible);
        return view;
    }

    ViewState getViewState(ReportDocument document, boolean visible, boolean ready) throws DataEngineException
    {
        ViewState view = this.findViewState(document, visible, ready);
        return view != null ? view : this.createViewState(document, visible, ready);
    }

    ViewState getOrCreateViewState(ReportDocument document, boolean visible, boolean ready) throws DataEngineException
    {
        return this.getViewState(document, visible, ready);
    }

    int getViewStateCount()
    {
        return this.viewStates.size();
    }

    ViewState getViewStateAt(int index)
    {
        return (ViewState) this.viewStates.get(index);
    }

    /** Drops a view state made for a passing need. */
    void releaseViewState(ViewState view)
    {
        this.viewStates.remove(view);
    }

    void removeViewState(ViewState view)
    {
        this.viewStates.remove(view);
    }

    void clear()
    {
        this.viewStates.clear();
    }
}
