/*
 * Wraps a cross-tab data state for one report view and caches the data section that the state's
 * node for its owning document points at. getDataSource only looks a section up, while
 * resolveDataSource creates one if needed and drops a cached section whose parameters no longer
 * match. The selection setters change nodes in the state and clear the cache when the owner's
 * parameters changed. The resolving flag stops a lookup begun inside another lookup from reaching
 * the manager again. Equality depends on the document, the state and the identity of the current
 * section.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

public class ViewState
{

    ViewState(CrossTabDataState dataState)
        throws DataEngineException
    {
        cachedSource = null;
        state = null;
        resolving = false;
        Assert.check(dataState != null);
        setState(dataState);
    }

    /**
     * Builds a new CrossTabDataState from the other's instead of sharing the same state object.
     */
    ViewState(ViewState other)
        throws DataEngineException
    {
        cachedSource = null;
        state = null;
        resolving = false;
        CrossTabDataState dataState = other.getState();
        Assert.check(dataState != null);
        setState(new CrossTabDataState(dataState));
    }

    static ViewState create(ReportDocument document)
        throws DataEngineException
    {
        CrossTabDataState dataState = CrossTabDataState.create(document);
        return new ViewState(dataState);
    }

    ViewState copyWithState(CrossTabDataState dataState)
        throws DataEngineException
    {
        Assert.check(dataState != null);
        dataState = new CrossTabDataState(dataState);
        return new ViewState(dataState);
    }

    /**
     * Returns a new view whose state is built from the given one's: the owner document's node gets
     * the index path when it is non-empty, the formula's owner document node gets the formula as a
     * named parameter, and a node is added for a data source found or created for those
     * parameters.
     */
    static ViewState withSelection(ViewState view, IndexPath path, FormulaFieldDefinition formula)
        throws DataEngineException
    {
        Assert.check(view != null);
        ReportDocument document = view.getReportDefinition();
        DataSourceManager manager = (DataSourceManager)document.getDocumentProvider();
        CrossTabDataState dataState = new CrossTabDataState(view.getState());
        DataSourceParameters parameters = dataState.findNode(document);
        if(path != null && path.getDepth() > 0)
            parameters.setIndexes(path);
        if(formula != null)
            dataState.findNode(formula.getOwner().getDocument()).addNamedParameter(formula);
        dataState.addNode(manager.findOrCreateDataSource(parameters, true).getParameters());
        return new ViewState(dataState);
    }

    /**
     * Views match only when they use the very same data section object; a lookup failure is logged
     * and counts as unequal.
     */
    public boolean equals(Object obj)
    {
        if(obj == null || !obj.getClass().equals(getClass()))
            return false;
        ViewState other = (ViewState)obj;
        if(!getReportDefinition().equals(other.getReportDefinition()))
            return false;
        if(!getState().equals(other.getState()))
            return false;
        try
        {
            if(getDataSource() == other.getDataSource())
                return true;
        }
        catch(DataEngineException e)
        {
            LOG.error("Failed to compare two ViewState objects.  Assuming they are no equal.", e);
            return false;
        }
        return false;
    }

    /**
     * Only whether a data section exists adds to the hash, not which one, so views equal under
     * equals get the same value.
     */
    public int hashCode()
    {
        int i = 37 * getReportDefinition().hashCode();
        int j = i + (i * 17 + getState().hashCode() + 37);
        DataSection section = null;
        try
        {
            section = getDataSource();
        }
        catch(DataEngineException e)
        {
            LOG.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", e);
        }
        if(section != null)
            j += j * 17 + 37;
        return j;
    }

    void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    boolean isVisible()
    {
        return visible;
    }

    boolean isHidden()
    {
        return !isVisible();
    }

    ReportDocument getReportDefinition()
    {
        if(state != null)
            return state.getOwner();
        else
            return null;
    }

    /** The name of the report the view state is for ("" when it is for none). */
    public String getReportName()
    {
        ReportDocument document = getReportDefinition();
        return document == null ? "" : document.getReportName();
    }

    CrossTabDataState getState()
    {
        return state;
    }

    /**
     * Ready means the owner's node has no range info, no node is marked and a document is set.
     */
    boolean isReady()
    {
        return !(hasPreviewData() || hasSpecialState() || getReportDefinition() == null);
    }

    boolean hasPreviewData()
    {
        if(state != null)
        {
            DataSourceParameters parameters = state.findNode(getReportDefinition());
            return parameters.getRangeInfo() != null;
        } else
        {
            return false;
        }
    }

    boolean hasSpecialState()
    {
        if(state != null)
            return state.hasMarkedNode();
        else
            return false;
    }

    boolean isLoaded()
        throws DataEngineException
    {
        DataSection section = getDataSource();
        return section != null && section.isRoot();
    }

    /**
     * Setting the same state again does nothing; otherwise the cached section is dropped before
     * the swap and the new state's section is looked up at once, without creating one.
     */
    void setState(CrossTabDataState dataState)
        throws DataEngineException
    {
        if(dataState == state)
            return;
        getReportDefinition();
        if(state != null)
            setDataSource(null);
        state = dataState;
        if(state != null)
            getDataSource();
    }

    void setDataSource(DataSection section)
    {
        cachedSource = section;
    }

    /**
     * Returns null when no state is set, no section exists yet for the owner's node, or a lookup
     * is already running; a cached section is returned without checking that its parameters still
     * match the state.
     */
    DataSection getDataSource()
        throws DataEngineException
    {
        if(cachedSource == null && state != null && !resolving)
        {
            resolving = true;
            try
            {
            ReportDocument document = state.getOwner();
            DataSourceParameters parameters = state.findNode(document);
            Assert.check(parameters != null);
            DataSourceManager manager = (DataSourceManager)document.getDocumentProvider();
            DataSection section = manager.getDataSource(parameters);
            if(section != null)
                setDataSource(section);
            }
            finally
            {
                resolving = false;
            }
        }
        return cachedSource;
    }

    /**
     * Example: the cached section has parameters P while the state now names Q, so the cache is
     * cleared and the call repeats once, finding or creating a section for Q. With no state, or
     * while another lookup runs, the cache is returned unchanged.
     */
    DataSection resolveDataSource()
        throws DataEngineException
    {
        if(state != null && !resolving)
        {
            ReportDocument document = state.getOwner();
            DataSourceParameters parameters = state.findNode(document);
            Assert.check(parameters != null);
            if(cachedSource == null)
            {
                resolving = true;
                try
                {
                    DataSourceManager manager = (DataSourceManager)document.getDocumentProvider();
                    DataSection section = manager.findOrCreateDataSource(parameters, true);
                    setDataSource(section);
                }
                finally
                {
                    resolving = false;
                }
            } else
            if(!cachedSource.getParameters().equals(parameters))
            {
                setDataSource(null);
                return resolveDataSource();
            }
        }
        return cachedSource;
    }

    void clearCache()
    {
        if(state != null)
            state.rebuild();
    }

    /**
     * Only a change to the owner document's node can clear the cached section; nodes for other
     * documents leave it in place before the re-lookup.
     */
    void setSelection(DataSourceParameters parameters)
        throws DataEngineException
    {
        if(state != null)
        {
            Assert.check(parameters != null);
            state.addNode(parameters);
            ReportDocument document = state.getOwner();
            if(parameters.getDefinition() == document && cachedSource != null && !cachedSource.getParameters().equals(parameters))
                setDataSource(null);
            getDataSource();
        }
    }

    /**
     * Changes the range info on the document's node in place, then invalidates and re-looks up the
     * cache the same way setSelection does.
     */
    void setSelectionTarget(ReportDocument document, GroupSpec rangeInfo)
        throws DataEngineException
    {
        if(state != null)
        {
            DataSourceParameters parameters = state.findNode(document);
            parameters.setRangeInfo(rangeInfo);
            if(state.getOwner() == document && cachedSource != null && !cachedSource.getParameters().equals(parameters))
                setDataSource(null);
            getDataSource();
        }
    }

    void onListChanged(List list)
    {
    }

    void clearDataSource()
    {
        setDataSource(null);
    }

    private static final Logger LOG;
    boolean visible;
    /**
     * Current section for the state; null until found or after invalidation.
     */
    DataSection cachedSource;
    CrossTabDataState state;
    /**
     * True while getDataSource or resolveDataSource is asking the manager, so nested calls return
     * the cache instead of starting another lookup.
     */
    boolean resolving;

    static 
    {
        LOG = Logger.getLogger("com.dranetor.reports.dataengine");
    }
}
