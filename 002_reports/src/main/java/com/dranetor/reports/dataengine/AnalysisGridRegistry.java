package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.encryption.StreamCipher;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.reportdefinition.ChartDefinitionBase;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.ChartStyle;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotallerException;

import java.io.IOException;
import java.util.ArrayList;

/** A registry that holds the analysis grids cached by the data engine.
  * 
  * <p>The grids are kept in a <code>List</code>; they can be looked up by key,
  * removed by object or by data section, and saved to or loaded from a
  * report document.
  */
class AnalysisGridRegistry {

    final int modeOne = 1;

    final int modeTwo = 2;

    /**
     * Grids are kept in insertion order. Lookups scan from index 0, and addGrid never checks for
     * an equal key, so when two grids share a key the one added first is found.
     */
    private final ArrayList grids;

    /** The grid factory that we use for building grids
      */
    private final ReportValueBuilder gridFactory;

    AnalysisGridRegistry() {
        this.grids = new ArrayList();
        this.gridFactory = new ReportValueBuilder();
    }

    /** Get the grid for a chart object in a section.
      * 
      * <p>If no existing grid can be found, a new grid is built.
      * 
      * @param section the section to contribute to the grid
      * @param chartObject the object whose grid is being requested
      * @param context the context used for building a new grid
      * @return the desired grid, or null if it cannot be found/built
      */
    ValueGrid getOrCreate( final DetailSection section,  final ReportObjectBase chartObject,  final GridContext context) throws DataEngineException {

        // first, determine the key for the desired grid
        final GridChartKey key = this.computeGridKey( section, chartObject);
        // A null key means the section has no working records, or a non-field chart has no grand
        // total for the working range.
        if ( key == null) {
            return null; // no grid can be found.
        }

        // second, look for a matching existing grid
        ValueGrid grid = this.findMatchingGrid( key);

        // if we found none, we must build a corresponding new grid
        if ( grid == null) {
            // A built grid with zero rows is not cached, so the next call with the same key builds
            // it again.
            grid = this.createGrid( key, section, context);
        }

        // found or new, the grid's size limit is updated
        if ( grid != null) {
            // This runs on cached and new grids alike, so every lookup refreshes the size limit.
            grid.updateSizeLimit();
        }
        return grid;
    }

    /** Find an existing grid.
      * 
      * This is a convenience method; it simply calls
      * {@link #findMatchingGrid(GridChartKey)} internally.
      * @param key the key to search for
      * @return the found grid, or <code>null</code>
      */
    ValueGrid findGrid( final GridChartKey key) {
        return this.findMatchingGrid( key);
    }

    /** Add a grid to the registry.
      * 
      * It simply appends the grid to the internal <code>List</code>.
      * 
      * @param grid the grid to add.
      */
    void addGrid(  final ValueGrid grid) {
        this.grids.add( grid);
    }

    /** Remove grids corresponding to a particular object.
      * 
      * @param reportObject the object
      */
    public void removeGridsByDefinition( final ReportObject reportObject) {
        // The loop walks from the end so that removing index g does not shift the grids still to
        // be visited. The chart object is matched by identity, not by equals.
        for ( int g = this.grids.size() - 1; g >= 0; g--)  {
             final ValueGrid grid = (ValueGrid) this.grids.get( g);
             final GridChartKey chartKey = grid.getAnalysis();
            if ( chartKey.getChartObject() == reportObject) {
                this.grids.remove( g);
            }
        }
    }

    /** Remove grids associated with a particular section.
      * 
      * @param section the section being used
      */
    void removeGridsForSource( final DataSection section) {
        // This uses the same backward walk. The owning section is matched by identity.
        for ( int g = this.grids.size() - 1; g >= 0; g--)  {
             final ValueGrid grid = (ValueGrid) this.grids.get( g);
             final GridChartKey chartKey = grid.getAnalysis();
            if ( chartKey.getOwner() == section) {
                this.grids.remove( g);
            }
        }
    }

    /** Clean some leftover grids.
      * 
      * We remove all grids that are not marked as hidden.
      */
    void removeIncomplete() {
        // Only hidden grids survive; every grid that is not hidden is dropped.
        for ( int g = this.grids.size() - 1; g >= 0; g--)  {
             final ValueGrid grid = (ValueGrid) this.grids.get( g);
            if ( !grid.isHidden()) {
                this.grids.remove( g);
            }
        }
    }

    /** Remove all grids whose chart node is a group that is calculated
      * on change of record.
      */
    void removeSkippedGrids() {
        for ( int g = this.grids.size() - 1; g >= 0; g--)  {
            final ValueGrid grid = (ValueGrid) this.grids.get( g);
            final ChartNode chartNode = grid.getDefinition().getArea().getChartNode();
            // Only GROUP nodes are cast to GroupDefinition2, and grids of any other node type are
            // always kept.
            if (chartNode.getType() == ChartStyle.GROUP ) {
                if (((GroupDefinition2) chartNode).isCalculateValueOnChangeOfRecord()) {
                    this.grids.remove(g);
                }
            }
        }
    }

    /** Remove grids associated with a section.
      * 
      * @param section the section being used
      * @param keepCompleteGrids true to keep the grids whose size limit is not
      *        below the computed size limit
      */
    void removeGridsForSourceConditionally( final DataSection section,  final boolean keepCompleteGrids) {
        // The walk runs forward, so after a removal g is not advanced, because the next grid has
        // moved into slot g.
        int g = 0;
        while ( g < this.grids.size()) {
             final ValueGrid grid = (ValueGrid) this.grids.get( g);
             final GridChartKey chartKey = grid.getAnalysis();
            if ( chartKey.getOwner() == section) {
                // With keepCompleteGrids false, every grid of the section goes. With true, only
                // grids whose stored limit is below the freshly computed one are removed.
                if ( !keepCompleteGrids || grid.getSizeLimit() < grid.computeSizeLimit()) {
                    this.grids.remove( g);
                    continue;
                }
            }
            g++;
        }
    }

    /** Replace one data source by another data source in all corresponding grids.
      * <p>No check is done.
      * 
      * @param orignal the data section that was in use
      * @param replacement the data section that is desired
      */
    /** A section that reads for its parent: the parent's grids get their size limits again. */
    void register(final DataSection section, final DataSection parent) {
        refreshGridsForSource(parent);
    }

    void register(final DataSection section, final boolean reattach) {
        if (reattach) {
            refreshGridsForSource(section);
        }
    }

    /** The object changed: its grids are dropped. */
    void invalidate(final ReportObjectBase object) {
        if (object instanceof ReportObject) {
            removeGridsByDefinition((ReportObject) object);
        }
    }

    void replaceSource( final DataSection orignal,  final DataSection replacement) {
        // g runs from size down to 1 and indexes g - 1. Nothing is removed here, so the order has
        // no effect.
        for ( int g = this.grids.size(); g > 0; g--)  {
            final ValueGrid grid = (ValueGrid) this.grids.get( g - 1);
            final GridChartKey chartKey = grid.getAnalysis();
            if ( chartKey.getOwner() == orignal) {
                // The owner is switched on the existing key before the size limit is refreshed, so
                // the refresh sees the replacement section.
                chartKey.setOwner( replacement);
                grid.updateSizeLimit();
            }
        }
    }

    /** Update the size limit of all grids associated with a section.
      * 
      * @param section the section referred to.
      */
    void refreshGridsForSource( final DataSection section) {
        for ( int g = 0; g < this.grids.size(); g++) {
            final ValueGrid grid = (ValueGrid) this.grids.get( g);
            final GridChartKey chartKey = grid.getAnalysis();
            if ( chartKey.getOwner() == section) {
                grid.updateSizeLimit();
            }
        }
    }

    /** Create a new grid for a particular chart.
      * 
      * <p>In this case, there is no existing grid that can be used.
      * 
      * @param chartKey the key for the grid to build
      * @param section the section to contribute to the grid
      * @param context the context used for building the grid
      * 
      * @return the new grid, or null if none with rows could be built
      * @throws DataEngineException if the grid could not be created
      */
    private ValueGrid createGrid( final GridChartKey chartKey,  final DetailSection section,  final GridContext context) throws DataEngineException {

        final ReportObjectBase chartObject = chartKey.getChartObject();
        // An index of -1 means the object has no containing area, so no grid is built and nothing
        // is cached.
        if ( chartObject.getContainingAreaIndex() == -1) {
            return null;
        }

        // Now use the information to build the grid,
        // and check output for zero-size grid.
        final ValueGrid grid = this.gridFactory.buildValues( chartObject, chartKey, section, context);
        // A null result and an empty grid both give null and leave the registry unchanged.
        if ( grid != null && grid.getRowCount() != 0) {
            grid.setAnalysis( chartKey);
            addGrid( grid);
            return grid;
        }
        return null;
    }

    /** Build a grid with a summary grid.
      * 
      * @param chartObject the cross-tab object to use
      * @param startIndex the lower bound of the range
      * @param endIndex the upper bound of the range
      * @param totaler the totaler containing the summary grid to translate
      * @param section the data source to use
      * @throws TotallerException
      */
    void addGridWithTotaller( final ReportObjectBase chartObject,
                             final int startIndex,
                             final int endIndex,
                             final CrossTabRange totaler,
                             final DataSection section) throws TotallerException {

        // create a grid for cross-tab's data table
        final ValueGrid grid = this.gridFactory.buildSummaryGrid( chartObject, 0, totaler);
        // A null or empty grid is dropped without any exception.
        if ( grid != null && grid.getRowCount() != 0) {
            grid.setAnalysis( makeGridKey( chartObject, startIndex, endIndex, section));
            this.addGrid( grid);
        }
    }

    /** Build a grid with a list of summary grids.
      * 
      * @param chartObject the cross-tab object to use
      * @param startIndex the lower bound of the range
      * @param endIndex the upper bound of the range
      * @param totalers list of crossTabRanges for each nested group level
      * @param section the data source to use
      * @throws TotallerException
      */
    void addGridWithList( final ReportObjectBase chartObject,
                             final int startIndex,
                             final int endIndex,
                             final ArrayList totalers,
                             final DataSection section) throws TotallerException {

        // create a grid for cross-tab's data table
        final ValueGrid grid = this.gridFactory.buildListValues( chartObject, totalers);
        if ( grid != null && grid.getRowCount() != 0) {
            grid.setAnalysis( makeGridKey( chartObject, startIndex, endIndex, section));
            this.addGrid( grid);
        }
    }

    /** Try to look for an existing grid using that key.
      * 
      * @param chartKey the description of the grid that is wished
      * 
      * @return the desired grid, if found; otherwise null.
      */
    private ValueGrid findMatchingGrid( final GridChartKey chartKey) {
        // look in all cached grids
        for ( int g = 0; g < this.grids.size(); g++) {
            final ValueGrid grid = (ValueGrid) this.grids.get( g);
            // The first match in list order is returned.
            if ( grid.getAnalysis().sameKeyAs( chartKey)) {
                return grid;
            }
        }
        return null;
    }

    /** Count the grids marked as hidden.
      * 
      * @return number of hidden grids
      */
    int countActiveGrids() {
        // This counts the grids for which isHidden() is true.
        int counter = 0;
        for ( int g = 0; g < this.grids.size(); g++) {
            final ValueGrid grid = (ValueGrid) this.grids.get( g);
            if ( grid.isHidden()) {
                counter++;
            }
        }
        return counter;
    }

    /** Determine the key of the grid for a particular chart or ole object from a section.
      * @param section the section that momentarily has some records available
      * @param analysis the chart or ole-object being examined
      * @return the corresponding key, or <code>null</code> if none can be built
      */
    private GridChartKey computeGridKey( final DetailSection section,  final ReportObjectBase analysis) {

        // if there is no incoming data, then leave without creating anything.
        if ( section.workingEmpty()) {
            return null;
        }

        final ChartDefinitionBase chartDef = analysis.getArea();
        final int areaType = chartDef.getChartType();
        final int rangeNumber = section.getWorkingEnd();

        int endIndex; // could be detail index or Total Grand Total
        final DataSection dataSource = section.getEngine();
        if ( chartDef.getChartNode().getType() == ChartStyle.FIELD) {
            // Field charts take the working end adjusted by the data source. Other charts take the
            // grand total's range index.
            endIndex = dataSource.adjust( rangeNumber);
        } else {
            final CrossTabRange grandTotal = dataSource.getTotal( areaType, rangeNumber);
            // if grand total object does not exist, we must not make any grid.
            if ( grandTotal == null) {
                return null;
            }
            endIndex = grandTotal.getRangeIndex( false);
        }

        return this.makeGridKey( analysis, areaType, endIndex, dataSource);
    }

    /** Create a <code>GridChartKey</code> and fill it with information.
      * 
      * @param object the field that we ask about
      * @param highIndex the end index in the section
      * @param start the start index
      * @param section the section that may record data about the field.
      *
      * @return the key built by this method.
      */
    private GridChartKey makeGridKey( final ReportObjectBase object,
                                      final int highIndex,
                                      final int start,
                                      final DataSection section) {

        final GridChartKey chartKey = new GridChartKey();
        chartKey.setChartObject( object);
        chartKey.setEndIndex( highIndex);
        chartKey.setStartIndex( start);
        chartKey.setOwner( section);
        return chartKey;
    }

    /** Save all analysis object grids cached on the engine into the specified
      * report document.
      *  
      * @param writer the writer of the report document's records
      * @param oDoc a <code>ReportDocument</code> where analysis object 
      *        grids are saved
      */
    public void saveGrids(  final ObjectWriter writer, final ReportDocument oDoc) throws ReportException {
        // Write Analysis Grids key
        writer.startRecord( 0x61, 0x701, 0x01);
        // This is a format byte. loadGrids reads it and then overwrites it with the version byte
        // that follows.
        writer.writeByte( 0x02);
        final int version = oDoc.getSavedVersion();
        // The version also names the grid stream, so the loader must read it back to find the
        // stream.
        writer.writeByte( version);
        writer.endRecord();
        
        // The grid list goes into its own ciphered stream, written between the document's start
        // and end records.
        saveGridsForStream( version, oDoc);

        // Write key then end this save
        writer.startRecord( 0x62, 0x701, 0x00);
        writer.endRecord();
    }
            
    public void saveGridsForStream( final int version, ReportDocument oDoc) throws ReportException {
        ObjectWriter writer = null;

        try {
            final StreamCipher cipher = new StreamCipher();
            final StringBuffer sb = new StringBuffer("AnalysisGridsStream ");
            sb.append(version);
            // For example, version 12 gives the stream name "AnalysisGridsStream 12l".
            // openGridsStream must build the identical name.
            sb.append("l");
            // The stream tag 0x700 and the cipher must match those in openGridsStream, or the
            // stream cannot be opened for reading.
            writer = StorageStreams.openWriter(oDoc.getStorage(), sb.toString(), 0x700, cipher);
        } catch ( IOException ioe) {
            throw new ReportException( DataEngineResources.getFactory(), "Failed to create analysis object grid stream", ioe);
        }
        
        try {
            writeGridList( writer, oDoc);
        } finally {
            writer.close();
        }
    }
           
    public void writeGridList( final ObjectWriter writer, final ReportDocument oDoc) throws ReportException {
        // Write Analysis Grids List record.
        writer.startRecord( 0x6A, 0x701, 0x01);
        final int count = this.grids.size();
        // The count precedes the grids, and readGridList reads exactly this many.
        writer.writeInt(count);
        writer.endRecord();
        
        // Write instances
        for ( int o = 0; o < count; o++) {
            ((ValueGrid) this.grids.get(o)).save(writer, oDoc);
        }
        
        // Write key
        writer.startRecord( 0x6B, 0x701, 0x00);
        writer.endRecord();
    }
    
    void notifyLoaded( final ReportDocument oDoc, final int version) {
    }
    
    /** Load all analysis object grids stored on a specified report document
      * into this instance.
      *
      * @param reader the reader of the report document's records
      * @param oDoc the report document the grids are loaded from
      */
    public void loadGrids( final RecordReader reader, final ReportDocument oDoc) throws ReportException {
        // get Analysis Grids key
        reader.startRecord( 0x61, 0x701, 0x02);
        // The first byte is the format byte saveGrids writes as 0x02. Only the second byte is kept
        // as the version.
        int version = reader.readByte();
        version = reader.readByte();
        // The version is stored on the document as its stream id before the stream is opened.
        oDoc.setStreamId( version);
        reader.endRecord();
        
        openGridsStream( oDoc, version);

        // get key
        reader.startRecord( 0x62, 0x701, 0x02);
        reader.endRecord();
    }
    
    private void openGridsStream( ReportDocument oDoc, int version) throws ReportException {
            RecordReader reader = null;
            
            try
            {
                final StringBuffer sb = new StringBuffer("AnalysisGridsStream ");
                sb.append(String.valueOf(version));
                sb.append("l");
                final StreamCipher cipher = new StreamCipher();
                reader = StorageStreams.openReader(oDoc.getStorage(), sb.toString(), 0x700, cipher);
            }
            catch (IOException ioe)
                {
                    throw new ReportException( DataEngineResources.getFactory(), "FailedToGetObjectInstancesStream", ioe);
                }

            try {
                readGridList(reader, oDoc);
            } finally {
                reader.close();
            }
    }
    
    private void readGridList( final RecordReader reader, final ReportDocument oDoc) throws ReportException {
        // get Analysis Grids List record.
        reader.startRecord( 0x6A, 0x701, 0x02);
        // Every saved grid is read, even one that is then dropped, so the reader stays in step
        // with the records.
        int count = reader.readInt();
        reader.endRecord();

        // read each grid.
        for ( int g = 0; g < count; g++)
        {
            final ValueGrid grid = ValueGrid.load( reader, oDoc);
            // Summarizable grids are read but not registered, so the loaded list can be shorter
            // than the saved count.
            if (!grid.isSummarizable()) {
                this.addGrid( grid);
            }
        }

        // documents older than version 10.2 drop the grids of groups calculated on change of record
        final FileVersion oVersion10dot2 = new FileVersion(10, 2);
        // For documents older than 10.2, pruning runs after all grids are added and covers the
        // whole list.
        if ( oDoc.getVersion().compareTo(oVersion10dot2) < 0)
        {
            this.removeSkippedGrids();
        }
        // get key
        reader.startRecord( 0x6B, 0x701, 0x02);
        reader.endRecord();
    }    
}
