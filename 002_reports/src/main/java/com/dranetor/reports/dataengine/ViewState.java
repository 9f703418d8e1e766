package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps a CrossTabDataState and caches the DataSection it resolves to. The cache is cleared
 * whenever the state or the owner's selection changes, so a stale section is not returned.
 */
public class ViewState
{

    ViewState(CrossTabDataState crosstabdatastate)
        throws DataEngineException
    {
        cachedSource = null;
        state = null;
        resolving = false;
        Assert.check(crosstabdatastate != null);
        setState(crosstabdatastate);
    }

    /**
     * Gets its own CrossTabDataState copy. Visibility is not carried over and starts false.
     */
    ViewState(ViewState viewstate)
        throws DataEngineException
    {
        cachedSource = null;
        state = null;
        resolving = false;
        CrossTabDataState crosstabdatastate = viewstate.getState();
        Assert.check(crosstabdatastate != null);
        setState(new CrossTabDataState(crosstabdatastate));
    }

    static ViewState create(ReportDocument reportdocument)
        throws DataEngineException
    {
        CrossTabDataState crosstabdatastate = CrossTabDataState.create(reportdocument);
        return new ViewState(crosstabdatastate);
    }

    ViewState copyWithState(CrossTabDataState crosstabdatastate)
        throws DataEngineException
    {
        Assert.check(crosstabdatastate != null);
        // The given state is copied, so the caller's instance is never shared.
        crosstabdatastate = new CrossTabDataState(crosstabdatastate);
        return new ViewState(crosstabdatastate);
    }

    /**
     * Works on a copy of the state. The index path is applied only when it has depth. The formula
     * is added to the node of its owning document. The data source is created if missing and its
     * parameters become a node.
     */
    static ViewState withSelection(ViewState viewstate, IndexPath indexpath, FormulaFieldDefinition formulafielddefinition)
        throws DataEngineException
    {
        Assert.check(viewstate != null);
        ReportDocument reportdocument = viewstate.getReportDefinition();
        DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
        CrossTabDataState crosstabdatastate = new CrossTabDataState(viewstate.getState());
        DataSourceParameters datasourceparameters = crosstabdatastate.findNode(reportdocument);
        if(indexpath != null && indexpath.getDepth() > 0)
            datasourceparameters.setIndexes(indexpath);
        if(formulafielddefinition != null)
            crosstabdatastate.findNode(formulafielddefinition.getOwner().getDocument()).addNamedParameter(formulafielddefinition);
        crosstabdatastate.addNode(datasourcemanager.findOrCreateDataSource(datasourceparameters, true).getParameters());
        return new ViewState(crosstabdatastate);
    }

    /**
     * Equal only for the same class, equal definitions and states, and the identical data section.
     * A lookup failure counts as unequal.
     */
    public boolean equals(Object obj)
    {
        if(obj == null || !obj.getClass().equals(getClass()))
            return false;
        ViewState viewstate = (ViewState)obj;
        if(!getReportDefinition().equals(viewstate.getReportDefinition()))
            return false;
        if(!getState().equals(viewstate.getState()))
            return false;
        try
        {
            if(getDataSource() == viewstate.getDataSource())
                return true;
        }
        catch(DataEngineException dataengineexception)
        {
            LOG.error("Failed to compare two ViewState objects.  Assuming they are no equal.", dataengineexception);
            return false;
        }
        return false;
    }

    public int hashCode()
    {
        int i = 37 * getReportDefinition().hashCode();
        int j = i + (i * 17 + getState().hashCode() + 37);
        DataSection datasection = null;
        try
        {
            datasection = getDataSource();
        }
        catch(DataEngineException dataengineexception)
        {
            LOG.error("Failed to find a data source for the ViewState object.  Hashcode may be incorrect.", dataengineexception);
        }
        // Only whether a section resolves affects the hash, not which one. This still agrees with
        // equals, which requires the identical section.
        if(datasection != null)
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
     * Not ready while preview range info is set, while any node is marked, or when there is no
     * owner.
     */
    boolean isReady()
    {
        return !(hasPreviewData() || hasSpecialState() || getReportDefinition() == null);
    }

    boolean hasPreviewData()
    {
        if(state != null)
        {
            DataSourceParameters datasourceparameters = state.findNode(getReportDefinition());
            return datasourceparameters.getRangeInfo() != null;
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
        DataSection datasection = getDataSource();
        return datasection != null && datasection.isRoot();
    }

    /**
     * Passing the current state does nothing. Otherwise the cached section is dropped and resolved
     * again for the new state.
     */
    void setState(CrossTabDataState crosstabdatastate)
        throws DataEngineException
    {
        if(crosstabdatastate == state)
            return;
        getReportDefinition();
        if(state != null)
            setDataSource(null);
        state = crosstabdatastate;
        if(state != null)
            getDataSource();
    }

    void setDataSource(DataSection datasection)
    {
        cachedSource = datasection;
    }

    /**
     * Looks up only and never creates, so the result is null if the manager has no matching
     * section. The resolving flag stops re-entry, which returns the cache unchanged.
     */
    DataSection getDataSource()
        throws DataEngineException
    {
        if(cachedSource == null && state != null && !resolving)
        {
            resolving = true;
            try
            {
            ReportDocument reportdocument = state.getOwner();
            DataSourceParameters datasourceparameters = state.findNode(reportdocument);
            Assert.check(datasourceparameters != null);
            DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
            DataSection datasection = datasourcemanager.getDataSource(datasourceparameters);
            if(datasection != null)
                setDataSource(datasection);
            }
            finally
            {
                resolving = false;
            }
        }
        return cachedSource;
    }

    /**
     * Creates the section if it is missing. If the cached section's parameters no longer equal the
     * owner's node, the cache is dropped and the next pass creates a section. The resolving flag
     * is reset even when creation throws.
     */
    DataSection resolveDataSource()
        throws DataEngineException
    {
        if(state != null && !resolving)
        {
            ReportDocument reportdocument = state.getOwner();
            DataSourceParameters datasourceparameters = state.findNode(reportdocument);
            Assert.check(datasourceparameters != null);
            if(cachedSource == null)
            {
                resolving = true;
                try
                {
                    DataSourceManager datasourcemanager = (DataSourceManager)reportdocument.getDocumentProvider();
                    DataSection datasection = datasourcemanager.findOrCreateDataSource(datasourceparameters, true);
                    setDataSource(datasection);
                }
                finally
                {
                    resolving = false;
                }
            } else
            if(!cachedSource.getParameters().equals(datasourceparameters))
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
     * The cache is cleared only when the node belongs to the owning document and differs from the
     * cached section's parameters.
     */
    void setSelection(DataSourceParameters datasourceparameters)
        throws DataEngineException
    {
        if(state != null)
        {
            Assert.check(datasourceparameters != null);
            state.addNode(datasourceparameters);
            ReportDocument reportdocument = state.getOwner();
            if(datasourceparameters.getDefinition() == reportdocument && cachedSource != null && !cachedSource.getParameters().equals(datasourceparameters))
                setDataSource(null);
            getDataSource();
        }
    }

    void setSelectionTarget(ReportDocument reportdocument, GroupSpec groupspec)
        throws DataEngineException
    {
        if(state != null)
        {
            DataSourceParameters datasourceparameters = state.findNode(reportdocument);
            // Setting range info also makes hasPreviewData true, so the view is not ready.
            datasourceparameters.setRangeInfo(groupspec);
            if(state.getOwner() == reportdocument && cachedSource != null && !cachedSource.getParameters().equals(datasourceparameters))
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
    DataSection cachedSource;
    CrossTabDataState state;
    boolean resolving;

    static 
    {
        LOG = Logger.getLogger("com.dranetor.reports.dataengine");
    }
}
