/*
 * Caches one cross-tab cursor per report object state in a CrossTabValueStore created from the
 * report definition. getGridCell returns the cached cursor or builds one from the section's data
 * engine, stores it and marks the stream dirty. reset and ensureMinVersion also set the dirty
 * flag, and ensureMinVersion keeps the stream and its store at format version 2816 or later.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.crosstab.CrossTabValueStore;

class CrossTabGridStream extends DataEngineStream
{
    private static final String STREAM_NAME = "CrossTabGridStream";
    static final int NO_INDEX = -1;

    public CrossTabGridStream(ReportDocument rptDoc)
    {
        super(rptDoc);
        this.gridStore = CrossTabValueStore.create(rptDoc.getReportDefinition());
    }

    void applyFilter(ChartValueGrid filter)
    {
        this.gridStore.applyFilter(filter);
    }

    public void reset()
    {
        super.reset();
        this.dirty = true;
    }

    protected String getStreamName()
    {
        return "CrossTabGridStream";
    }

    /**
     * Looks up the cursor by the state of the section resolved for this cross-tab. On a miss, it
     * builds one at depth sectionOffsets minus the engine depth; for example, offset 5 with depth
     * 3 asks for depth 2. Only a non-null cursor is stored. The running-total instance receives
     * the result either way, and the stream is marked dirty. The cast requires the resolved
     * section to be a RunningTotalInstance.
     */
    public CrossTabCursor getGridCell(DetailSection section, int sectionOffsets, CrossTabReportObject ctx, GridCellContext dgc) throws DataEngineException
    {
        CrossTabCursor ret = null;
        try {
            DataEngineSection s = this.getSections().getSection(section, ctx);
            ReportObjectState ros = s.getRecord();

            ret = this.gridStore.lookup(ros);
            if (ret == null) {
                DataSection d = section.getEngine();
                ret = d.createSummaryFromSpec(sectionOffsets - d.getDepth(), ctx, dgc);
                if (ret != null) {
                    // Both indexes are passed as -1, the value that NO_INDEX holds.
                    this.gridStore.store(ros, ret, -1, -1);
                }

                RunningTotalInstance rti = (RunningTotalInstance)s;
                rti.setGridCursor(ret);

                this.dirty = true;
            }
            return ret;
        } catch (TotallerException ex) {
            // Totaller failures are rethrown as DataEngineException, the only checked exception
            // this method declares.
            throw new DataEngineException(ex);
        }
    }

    protected void ensureMinVersion() throws TotallerException
    {
        super.ensureMinVersion();
        // Grids are kept in stream format version 2816 or later.
        if (this.version < 2816) {
            this.version = 2816;
            this.gridStore.setVersion(this.version);

            this.dirty = true;
        }
    }
}
