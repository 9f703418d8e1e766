package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.io.StreamReader;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.GridHelper;
import com.dranetor.reports.totaller.GridRequest;
import com.dranetor.reports.totaller.TotalGroupCell;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.ValueGridManager;
import com.dranetor.reports.totaller.layout.LayoutContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Reads crosstab value grids from a stream and writes them back to a stream.
 */
class DetailSection implements ValueGridManager  
{
	/**
     * Diagnostic logger object
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.totaller.toller90.spillvaluegridmanager");
    
    
    /**
     * These format numbers are compared with version using >=, so each one enables the fields
     * present from that format on.
     */
    private static final int FORMAT_1536 = 1536;
    private static final int FORMAT_1792 = 1792;
    private static final int FORMAT_2048 = 2048; 
    private static final int FORMAT_2049 = 2049;
    private static final int FORMAT_2054 = 2054;
    private static final int FORMAT_2304 = 2304;
    final static int FORMAT_2305 = 2305;
    final static int FORMAT_2816 = 2816;

    final static int FORMAT_2816_DEFAULT = 2816;
    
    private final static int GRID_CHUNK_SIZE = 100;
    
    /**
     * Upper bound on the first scratch allocation for a single read; see readIntoScratchBuffer.
     */
    private final static int READ_CHUNK_SIZE = 8192;
    
    private long gridMapStartPos;
    private int gridMapLength = 0;
    private long gridsStartPos;
    private int gridsLength = 0;
    private int version;
    private GridStore owner;
    private StreamAdapter stream;
    private GridHelper gridHelper;
    private LayoutContext formatResolver;
    
    
    /**
     * Shared by every read of this object and replaced as it grows, it holds only the bytes of the
     * most recent read.
     */
    private byte[] scratchBuffer = null;
    

    DetailSection(GridStore owner, GridHelper gridHelper, LayoutContext formatResolver)
	{
		this.formatResolver= formatResolver;
		if(this.formatResolver != null)
		{
			// The layout context is told its owner only when one is supplied.
			this.formatResolver.setOwner(this);
		}
		
		
		// -1 marks a position that is not yet known. writeRecord asserts that the grid map start
		// is set, so writeGridMap or setPosition must run before any record is added.
		gridMapStartPos = -1;
		gridsStartPos = -1;
		version       = FORMAT_2816_DEFAULT;
		this.owner    = owner;
		this.gridHelper = gridHelper;
		   
	}
	
	public void initHelper(ChartValueGrid grid) 
	{
        // A helper given to the constructor is kept. Otherwise one is built from the grid, which
        // must be a CrossTabValueGrid.
        if (gridHelper == null) {
            gridHelper = new CrossTabGridHelper(grid.getContext(), ((CrossTabValueGrid)grid).getSettings());
        }
	}

    public void setStream(StreamAdapter stream) {
        this.stream = stream;
    }
    
    StreamAdapter getStream()
    {
    	return stream;
    }
    
    public void writeRecord(InputStream2 rec) throws TotallerException {
        Assert.check(gridMapStartPos != -1);
        owner.addRecord(rec);
    }
    
    
    /**
     * 
     * @param writer the stream writer.
     * 
     * @throws TotallerException when thrown if failed to save grid map.
     */
    public void saveGridMap(StreamAdapter writer) throws TotallerException {
    	writeGridMap(writer);
    }
    
    public void writeAllGrids(StreamAdapter writer) throws TotallerException {
        // Only a StreamGridStore owner can write grids to a stream.
        Assert.check(owner instanceof StreamGridStore);
        
        writeGridsBody(writer);
        
    }
    
    public void resetState() 
    {
        // Only the owner and the version are reset; the recorded stream positions and lengths are
        // kept.
        owner.reset();
        
        // Reset the VERSION
        version = FORMAT_2816_DEFAULT;
    }
    
	public void setReportDefinition(CrossTabBase reportObject) 
	{
        owner.setReportDefinition(reportObject);
	}
    
	 public void applyGrid(GridRequest req,
                           CrossTabCursor grid, 
                           int rowCount,
                           int colCount)  throws TotallerException {
        
        owner.putGrid(req, grid, rowCount, colCount);
    }
    
    public void setPosition(int gridMapStartPos,
                            int gridMapLength,
                            int gridsStartPos,
                            int gridsLength,
                            int version) {
        // The map length is passed only to the owner; this object's gridMapLength is not changed
        // here.
        this.gridMapStartPos = gridMapStartPos;
        this.gridsStartPos   = gridsStartPos;
        this.gridsLength     = gridsLength;
        this.version         = version;
        
        // Let the underlying buffer know of the details. 
        owner.setGridMapLength(gridMapLength);
    }

    public void setGridMapLength(int gridMapLength) {
        this.gridMapLength = gridMapLength;
    }
    
    public int getGridMapLength() {
        return this.gridMapLength;
    }
    
    public long getGridMapStartPos() {
        return this.gridMapStartPos;
    }
    
    public void setGridsStartPos(long gridsStartPos) {
        this.gridsStartPos = gridsStartPos;
    }
    
    public long getGridsStartPos() {
        return this.gridsStartPos;
    }
    
    public int getGridsLength() {
        return this.gridsLength;
    }
    
    /**
     * Sets the length of the grid objects in bytes.
     * 
     * @param gridsLength the new length of the grid objects in bytes.
     */
    void setGridsLength(int gridsLength) {
        this.gridsLength = gridsLength;
    }
    
    public int getVersion() {
        return this.version;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
    
    /************************************************************************
     *  GRIDWRITER METHODS
     ************************************************************************/
    /**
     * Returns the number of grids that this CrossTab writer is 
     * considering.
     * 
     * @return number of grids to be written.
     */
    public int getGridCount() {
        return owner.getGridCount();
    }
    
    void finishGrid() {
        owner.finishGrid();
    }
    
    /************************************************************************
     *  GRIDREADER METHODS
     ************************************************************************/
    
    
    /**
     * Reads the grid object for the specified grid report object using the
     * specified position.
     * 
     * @param stream the stream to be read.
     * @param reportObject the grid report object.
     * @param position the position where the grid is located.
     * 
     * @return the grid representation of the stream.
     * 
     * @throws ReportException if failed to read grid.
     */
    private CrossTabCursor readGrid(StreamAdapter stream, 
                           CrossTabBase reportObject, 
                           long position) throws ReportException {

        if (stream == null) {
            throw new NullPointerException();
        }
        

        // The section is read in a fixed order: descriptor, row and column counts, column headers,
        // then each row's header, cell count and cells. After that come the per-row and per-column
        // flags from FORMAT_1792, the summary values from FORMAT_2048 and the OLAP base-group flag
        // from FORMAT_2054. Every field must be consumed even when it is ignored, or all later
        // reads start at the wrong position.
        try {
            // Seek to position
            stream.seek(position);
            
            if (logger.isDebugEnabled()) logger.debug("readGrid - start pos " + stream.getPosition());
            
            // ignore the rowColDesc's 
            stream.readInt();
            
            // Get the number of row and cols in this grid
            int rowCount = stream.readInt();
            int colCount = stream.readInt();
            
            if (logger.isDebugEnabled()) logger.debug("readGrid - after info pos " + stream.getPosition() );
            
            // Create an empty grid
            CrossTabCursor grid = createGrid(reportObject, rowCount, colCount);
            
            boolean olap = false;
            olap = reportObject.isOlap();
            
            // Read each column specification and add it to the
            // grid. 
            for (int col = 0; col < colCount; col++) {
                
            	AxisSpec columnSpec = this.readAxis(stream, olap, true, reportObject);
                
                if (logger.isDebugEnabled()) logger.debug("readGrid - after col " + col +" pos - " + stream.getPosition());
                
                // Store the column. 
                storeColumn(grid, columnSpec, col);
            }
            
            // Read each row of this dimension and add row to the 
            // grid. 
            for (int row = 0; row < rowCount; row++) {
                
            	AxisSpec rowSpec = this.readAxis(stream, olap, false, reportObject);
                
                if (logger.isDebugEnabled()) logger.debug("readGrid - after row " + row +" pos - " + stream.getPosition());
                
                // Stores the row. 
                storeRow(grid, rowSpec, row);
                
                // Obtains the number of cells for this row
                int cellCount = stream.readInt();
                
                // Stores the cell count value of this row. 
                storeCellCount(grid, row, cellCount);
                
                // Retrieves the row. 
                TotalGroupCell rowGrp = grid.getRow(row, false);
                
                // Each cell is stored as an int offset followed by its value. The offset is read
                // while the arguments are evaluated, before readCellValueAt consumes the value.
                for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
                    
                    // Obtains and adds cell to the appropriate row. 
                    storeCell(grid, row, cellIdx,
                        readCellValueAt(stream, rowGrp, stream.readInt()));
                }
                
                if (logger.isDebugEnabled()) logger.debug("readGrid - after cells pos - " + stream.getPosition());
            }

            // Perform any final manipulations of the grid before returning
            // it to the caller. 
            finishGridLayout(grid);
            
            // These flags are read and discarded, but they still have to be consumed to keep the
            // later fields aligned.
            if (version >= FORMAT_1792) {
                
                // Rows
                for (int row = 0; row < rowCount; row++) {

                    // Gets the returned row. 
                    TotalGroupCell rowGroup = grid.getRow(row, false);
                    Assert.check(rowGroup != null);

                    // Skips the stored row flag. 
                    stream.readBoolean();
                }

                // Columns 
                for (int col = 0; col < colCount; col++) {
                    
                    grid.getColumn(col, false);

                    // Skips the stored column flag. 
                    stream.readBoolean();
                }
            }

            // Column values come before row values, the same order writeGridTo uses. readCell
            // looks up the stored row or column, so this block must follow the header loops.
            if (version >= FORMAT_2048) {
                
                // Columns 
                FieldValue value = null;
                for (int col = 0; col < colCount; col++) {
                    
                    value = readCell(stream, true, col, reportObject, grid);

                    setColumnValue(grid, col, value);
                }

                // Rows
                for (int row = 0; row < rowCount; row++) {

                    value = readCell(stream, false, row, reportObject, grid);

                    setRowValue(grid, row, value);
                }
            }

            // Grids older than FORMAT_2054, and non-OLAP grids, carry no base-group flag and are
            // finalized without one.
            boolean hasBaseGroup = false;

            if (version >= FORMAT_2054 && olap) {
                
                hasBaseGroup = stream.readBoolean();
            }

            finalizeGrid(grid, hasBaseGroup);
            
            if (logger.isDebugEnabled()) logger.debug("readGrid - end pos " + stream.getPosition() );
            this.setGridOwner(grid);
            
            return grid;
            
        } catch (IOException ioex) {
            // Only IOException is wrapped here; a ReportException from decoding propagates
            // unchanged.
            throw new com.dranetor.reports.common.ReportException(TotallerResources.getFactory(),
                                                                  "readGrid failed.", 
                                                                  ioex);
        }
    }
    
    /**
     * <p>
     * This method is used to obtain the scratch buffer.
     * @param size The size of the buffer
     * @return The allocated buffer
     * </p>
     *
     */
    private byte[] ensureScratchBuffer(int size) {
        if(scratchBuffer == null || scratchBuffer.length < size) {
            // Requests of 500 bytes or less get half again as much room (100 gives 150), so a
            // slightly longer later read can reuse the buffer. Larger requests get exactly the
            // size. The buffer only grows and is never shrunk.
            scratchBuffer = new byte[size>500?size:(int)(size*1.5)];
        }
        return scratchBuffer;
    }

    /**
     * Reads the given number of bytes from the stream into the scratch
     * buffer, growing the buffer as the data is read.
     * @param stream the stream to be read.
     * @param size the number of bytes to read.
     * @return the scratch buffer holding the bytes from offset zero.
     * @throws IOException if the length is negative or the stream cannot be read.
     */
    private byte[] readIntoScratchBuffer(StreamReader stream, int size) throws IOException {
        // A negative length is rejected before any allocation is attempted.
        if (size < 0) {
            throw new IOException("Invalid length " + size);
        }
        // The first allocation is at most READ_CHUNK_SIZE bytes, and the buffer grows only as
        // bytes actually arrive, so a large declared length does not reserve its full size up
        // front. For size 20000 with no larger buffer cached, the reads are 8192 bytes, then 8192
        // into a 16384-byte buffer, then 3616 into a 20000-byte buffer.
        byte[] buf = ensureScratchBuffer(Math.min(size, READ_CHUNK_SIZE));
        int read = 0;
        while (read < size) {
            if (read == buf.length) {
                // The doubling is done in long arithmetic so it cannot overflow int, and it is
                // capped at size. copyOf keeps the bytes already read at the front, and storing
                // the grown array back lets later reads reuse it.
                buf = Arrays.copyOf(buf, (int)Math.min((long)size, (long)buf.length * 2));
                scratchBuffer = buf;
            }
            // When the cached buffer is already at least size bytes long, everything that remains
            // is read in one call.
            int count = Math.min(size, buf.length) - read;
            stream.readBytes(buf, read, count);
            read += count;
        }
        // The returned array is the shared scratch buffer and can be longer than size. Callers
        // must use size, not buf.length, and must finish decoding before the next read overwrites
        // it.
        return buf;
    }

    
    /**
     * Reads an axis of the specific type, whether olap or mon cube 
     * type based on the explicitly set parameter.
     * 
     * @param stream the stream source to be read.
     * @param olap <code>true</code> if the grid is an olap grid, <code>false</code>
     * otherwise.
     * @param isCol <code>true</code> if this axis represents a column definition,
     * <code>false</code> if this axis represents a row definition.
     * @param reportObject the grid report object.
     * 
     * @return a parsed representation of the axis based on the explicitly 
     * specified parameters.
     * 
     * @throws ReportException if the axis values cannot be decoded.
     * @throws IOException if stream read error encountered in accessing 
     * the fields of the axis definition. 
     */
    private AxisSpec 
        readAxis(StreamReader stream, 
                 boolean olap, 
                 boolean isCol,
                 CrossTabBase reportObject)
        throws ReportException, IOException  
    {


        // An axis consists of an int group index, two length-prefixed values (length 0 means
        // absent), an int returned as summaryCount, and, for OLAP grids from FORMAT_2054, three
        // strings.
        int index = 0;
        int summaryCount = 0;
        
        FieldValue result = null;
        FieldValue prevResult = null;
        FieldValue groupValue = null;
        
        boolean highliteFlag = false;
        int valignment = 0;
        int halignment = 0;

        String localizedText = "";
        String localizedValue = "";
        String cubeName = "";        
        
        // starts off the group specification
        index = stream.readInt();
        
        // Get the size of the first summary value. 
        int size = stream.readInt();
        
        if (size != 0) {
            byte[] buf = readIntoScratchBuffer(stream, size);
            
            Assert.check(buf != null);
            // Decodes the buffer. 
            FieldDefinition2 fdef = formatResolver.getFieldDefinition(stream);
            // With group definitions, the field definition comes from the group at this index,
            // which is one-based because resolveFormat subtracts 1. The first value asks for the
            // formatted-group definition; the second does not.
            if( reportObject.hasGroupDefinitions() ) {
                fdef = resolveFormat(reportObject, index, isCol, true);
            }
            // Decoding uses size rather than buf.length because the scratch buffer can be longer
            // than this value.
            result = FieldValue.fromBytes(
                buf, 0, size,
                fdef.getValue(),
                false, stream.getStringDecoder());
            Assert.check(result != null);
        }
    
        // Obtains the second summary type. 
        size = stream.readInt();
        
        if (size != 0) {
            byte[] buf = readIntoScratchBuffer(stream, size);
            
            Assert.check(buf != null);
            // Decodes the buffer. 
            FieldDefinition2 fdef = formatResolver.getFieldDefinition(stream);
            if( reportObject.hasGroupDefinitions() ) {
                fdef = resolveFormat(reportObject, index, isCol, false);
            }
            prevResult = FieldValue.fromBytes(
                buf, 0, size,
                fdef.getValue(),
                false, stream.getStringDecoder());
            Assert.check(prevResult != null);
        }
        
        summaryCount = stream.readInt();

        // Get additional data if easily available. 
        if (version >= FORMAT_2054 && olap) {            
            localizedText = readString(stream);
            localizedValue = readString(stream);
            cubeName = readString(stream);
        }
        
        return new AxisSpec(index, 
                                           summaryCount,
                                           localizedText, localizedValue, cubeName, 
                                           result, prevResult);
    }
    

    /**
     * Reads the string from the specified stream. 
     * 
     * @param stream data stream to be read.
     * 
     * @return string representation of the bytes in the stream data. 
     * 
     * @throws IOException if read error encountered.
     */
    private String readString(StreamReader stream) throws IOException {
    
        String ret = "";
        
        // Gets the size of the buffer. 
        int len = stream.readInt();

        // A zero or negative length yields an empty string and nothing further is read.
        if (len > 0) {

            byte bytes[] = readIntoScratchBuffer(stream, len);
            
            // Only one trailing pair of zero bytes is dropped. For example, 6 bytes ending in two
            // zeros decode as 4 bytes; if nothing remains, no decoding is done.
            int realLen = len;
            
            // Drops a trailing two-byte terminator.
            if (realLen >= 2 && bytes[realLen - 1] == 0 && bytes[realLen - 2] == 0)
            {
                realLen -= 2;
            }
            
            if (realLen > 0)
            {
                ret = stream.getStringDecoder().decode(bytes,0,realLen);
            }
        }
        
        return ret;
    }
    
    /**
     * Resolves the field definition of the row or column group at the
     * specified one-based index.
     * 
     * @param rpt the crosstab report object.
     * @param index one-based index of the group.
     * @param isCol <code>true</code> for a column group, <code>false</code> for a row group.
     * @param isFirst <code>true</code> to resolve the field of a formatted group.
     * @return the field definition.
     */
    private FieldDefinition2 resolveFormat(CrossTabBase rpt, 
                                          int index,
                                          boolean isCol,
                                          boolean isFirst)
    {
        Assert.check( rpt instanceof CrossTabReportObject );
        FieldDefinition2 fd = null;
        
        // get the group definition from the index. 
        ReportObject2 ro = null;
        if ( isCol ) {
            ro = rpt.getColumnGroupFormat( index-1 );
        }
        else {
            ro = rpt.getRowGroupFormat( index-1 );
        }
        GroupDefinition gd = (GroupDefinition)ro.getDefinition();
        
        // get the field definition from the group definition. 
        fd = gd.getFieldDefinition();
        
        // The second value always uses the group's own field definition.
        if ( !isFirst ) {
            return fd;
        }
        // if the group is a formatted group, we need to get the correct
        // field definition. 
        if ( gd.isFormattedGroup() ) {
            // A formatted group is resolved to its single collected field definition; any other
            // count fails the assertion.
            Set set = new HashSet();
            gd.collectFieldDefinitions( set, true );
            if ( set.size() == 1 ) {
                fd = (FieldDefinition2)set.toArray()[0];
            }
            else {
                Assert.check(false);
            }
        }
        return fd;
    }
    
    /**
     * Obtains the cell as per the specified parameters. 
     * 
     * @param stream the stream resource to be accessed.
     * @param isCol <code>true</code> if the cell is from column, <code>false</code>
     * otherwise.
     * @param index the index of the corresponding field.
     * @param rpt the crosstab report object. 
     * @param grid the grid associated with each object.
     * 
     * @return the field value representation of the storage found within this
     * stream. 
     * 
     * @throws ReportException when exception is thrown if stream data cannot 
     * be accessed
     * @throws IOException when IO error encountered if cannot read stream 
     */
    private FieldValue 
        readCell(StreamReader stream, 
                 boolean isCol, 
                 int index, 
                 CrossTabBase rpt,
                 CrossTabCursor grid ) throws IOException, ReportException 
    {
        FieldValue v = null;

        FieldValue returnValue = null;
        // get the details of the field definition. 
        FieldDefinition2 fd = null;
        ReportObject2 ro = null;
        
        Assert.check(stream != null);
        
        // A zero length means no summary value: null is returned and no field definition is
        // requested.
        int size = stream.readInt();
        
        if (size != 0) {
            // Obtains the scratch buffer. 
            byte[] buf = readIntoScratchBuffer(stream, size);
            
            Assert.check(buf != null);
            fd = formatResolver.getFieldDefinition(stream);
            // With group definitions, the definition comes from the row's or column's group
            // object, so the grid must already hold the row or column at this index. If no
            // definition results, the bytes are still consumed but null is returned.
            if ( rpt.hasGroupDefinitions() ) {
                if( isCol ) {
                    ro = grid.getColumn( index, false).getGroupObject(rpt);
                }
                else {
                    ro = grid.getRow( index, false).getGroupObject(rpt);
                }
                fd = ro.getDefinition().getValueFieldDefinition();
            }
            if( fd != null ) {
                v = FieldValue.fromBytes(
                    buf, 0, size,
                    fd.getValue(),
                    false, stream.getStringDecoder());
                Assert.check(v != null);
            }
            returnValue = v;
        }
        return returnValue;
    }
    
    public CrossTabCursor 
        readGridFor(GridRequest req) 
            throws TotallerException 
    {
        Assert.check( req.getReportObject() instanceof CrossTabBase );
        CrossTabBase crosstab = req.getReportObject();

        // Get value grid location. 
    	GridLocation info = owner.findGrid(req);
        if (info == null) {
            return null;
        }
        
        // A grid the store already holds is returned without touching the stream.
        if (info.grid != null) {
            return info.grid;
        }

        // An offset of -1 means the grid has no stored position, and null is returned. Otherwise
        // the offset is relative to gridsStartPos, which must already have been set by
        // setPosition, setGridsStartPos or writeGridsBody.
        CrossTabCursor grid = null;
        
        // grid map index.
        if (info.offset != -1) {
    
            // Get location. 
            long loc = getGridsStartPos() + info.offset;
            
            try {

                grid = readGrid(getStream(), crosstab, loc); 
            }
            catch (Exception ex) {
                // Any failure, including a runtime exception, is wrapped in TotallerException.
                throw new TotallerException(TotallerResources.getFactory(),
                                            "Failed to readGrid",
                                            ex);
            }
            
            // Cache the grid that was just read.
            owner.putGrid(req, grid, -1, -1);
    
        }
        
        return grid;    
    }
    
    
    
    /**
     * Obtains and gets the cell  from the specified source and uses the specified parameters. 
     * @param stream source to be read.
     * @param parent parent of the cell.
     * @param offset pointer for easily locating the source pointer.
     * 
     * @return the grid cell.
     * 
     * @throws ReportException if stream cannot be read.
     */
    private GridCell readCellValueAt(
                            StreamAdapter stream, 
                            TotalGroupCell parent,
                            int offset) throws ReportException {
        
        return gridHelper.readCellValue(stream, parent, offset);
    }
    
    
    /**
     * Create an empty grid in which to store values. 
     * 
     * @param reportObj grid report object. 
     * @param rowCount number of rows.
     * @param colCount number of columns. 
     * 
     * @return the created grid.
     * 
     * @throws ReportException if creation error occured. 
     */
    private CrossTabCursor 
        createGrid(CrossTabBase reportObj, int rowCount, int colCount)
        throws ReportException
    {
        return gridHelper.createGrid(reportObj, rowCount, colCount, stream);
    }
    
    /**
     * Stores the column at the specified index.
     * 
     * @param grid cursor of the grid.
     * @param haxis the column axis
     * @param index the column axis index. 
     * 
     */
    private void storeColumn(CrossTabCursor grid,
                             AxisSpec haxis,
                             int index) 
    {
        gridHelper.storeColumn(grid, haxis, index); 
    }
    
    /**
     * Stores the row at the specified index.
     * 
     * @param grid the grid manipulator. 
     * @param vaxis the row accessor. 
     * @param index the row index
     * 
     */
    private void storeRow(CrossTabCursor grid,
                          AxisSpec vaxis,
                          int index)
    {
        gridHelper.storeRow(grid, vaxis, index); 
    }

    
    /**
     * Stores the cell count of the specified row. 
     * 
     * @param grid the grid to be read.
     * @param row the  index of the row associated with the cell. 
     * @param cellCount cell count. 
     * 
     */
    private void storeCellCount(CrossTabCursor grid,
                                int row,
                                int cellCount)
    {
        gridHelper.storeCellCount(grid, row, cellCount);
    }
    
    /**
     * Stores the cell at the specified index. 
     * 
     * @param grid the grid to be read.
     * @param row the  index of the row associated with the cell. 
     * @param cell the index of the cell. 
     * @param cellValue the cell to be stored. 
     */
    private void 
            storeCell(CrossTabCursor grid,
                      int row,
                      int cell,
                      GridCell cellValue)
    {
        gridHelper.storeCell(grid, row, cell, cellValue);
    }
    
    /**
     * Finalizes the grid by assigning the specified parameter to the grid. 
     * 
     * @param grid the grid cursor. 
     * @param hasBaseGroup true if the grid has a base group, false otherwise. 
     */
    private void finalizeGrid(CrossTabCursor grid, boolean hasBaseGroup)
    {
        gridHelper.finalizeGrid(grid, hasBaseGroup);
    }
    
    /**
     * Assigns the owner of the grid with the specified grid report object.
     * 
     * @param grid the grid object. 
     * 
     */
    private void setGridOwner(CrossTabCursor grid)
    {
        gridHelper.setGridOwner(grid);
    }
    
    /**
     * Allows performing of final layout steps on a grid. 
     * 
     * @param grid the grid object to be finished with the layout. 
     */
    private void finishGridLayout(CrossTabCursor grid) {
        gridHelper.finishGridLayout(grid);
    }
    
    /**
     * Sets the value of the column within this grid.
     * 
     * @param grid the grid to be updated. 
     * @param index the index of the column corresponding to the grid. 
     * @param value value to be set. 
     */
    private void 
        setColumnValue(CrossTabCursor grid, int index, FieldValue value) 
    {
        ((FormulaSlot)grid.getColumn(index, false)).setSummaryValue( value );
    }
    
    /**
     * Sets the value of the row within this grid.
     * 
     * @param grid the grid to be updated. 
     * @param index the index of the row corresponding to the grid. 
     * @param value value to be set. 
     */
    private void         
        setRowValue(CrossTabCursor grid, int index, FieldValue value) 
    {
            ((FormulaSlot)grid.getRow(index, false)).setSummaryValue( value );
    }

	
    
    //---------------------------------------------------------------
    // The marshalling stuff is below this point. All of these 
    // methods will generally take a stream and write the grid into
    // it. 
    //---------------------------------------------------------------
	/**
     * Writes the grid to the current stream. 
	 * 
	 */
    public void writeGrid(CrossTabCursor grid) 
        throws IOException, TotallerException {
        
        writeGridTo(grid, this.stream);
    }
	
    /**
     * Writes the specified grid to the provided stream
     * 
     * @param grid the grid to add.
     * @param writer the stream to write to. 
     * @throws IOException if writing error encountered.
     * 
     * @throws TotallerException if internal logical error encountered. 
     */
	public void writeGridTo(CrossTabCursor grid,  StreamAdapter writer) 
	throws IOException, TotallerException
	{
		int rowCount = 0;
		int colCount = 0;
        
        // Only CrossTabGrid instances can be written; any other cursor fails this cast.
        CrossTabGrid gridObj = (CrossTabGrid)grid;
        
        if (logger.isDebugEnabled()) logger.debug("WriteGrid - startPos " + writer.getPosition());
        

        rowCount = gridObj.getRowCount();
        colCount = gridObj.getColumnCount();
        
        int rowColDesc = countGridEntries(gridObj);
        
        // Write each of the values. 
        writer.writeInt(rowColDesc);
        writer.writeInt( rowCount );
        writer.writeInt( colCount );
        
        if (logger.isDebugEnabled()) logger.debug("WriteGrid - after info pos " + writer.getPosition() );
        
        CrossTabBase rpt = gridObj.getCrossTab();

		// write each column
		for( int i = 0; i < colCount; i++ ) { 
			
            writeGridHeader(writer ,gridObj.getColumn( i, false ),rpt, true);
			
            if (logger.isDebugEnabled()) logger.debug("WriteGrid - after col " + i + " - pos " + writer.getPosition());
        }

        // write each row
		Cell blankCell = gridObj.getBlankCell();
		for( int i = 0; i < rowCount; i++ )
		{
			FormulaSlot rowGroup = gridObj.getRow( i, false );
			
			writeGridHeader(writer, rowGroup, rpt, false);
		
            if (logger.isDebugEnabled()) logger.debug("WriteGrid - after row " + i + " - pos "+ writer.getPosition());

            // Each row records its cell count, then every stored cell as its index followed by its
            // value. The blank cell must never be among the stored cells.
            int rowSize 	= ((CellGrid)rowGroup).getSize();
			
			writer.writeInt( rowSize );
			
			for( int j = 0; j < rowSize; j++ )
			{				
				Cell cell = ((CellGrid)rowGroup).getCellAt(j);
				
				Assert.check(cell != blankCell);
				
				writer.writeInt( cell.getIndex() );
				
				writeCell(writer, cell);			
			}

            if (logger.isDebugEnabled()) logger.debug("WriteGrid - after cells pos " + writer.getPosition());
        }
	

        // write the unused row and column values. 
        for ( int i=0; version >= FORMAT_1792 && i<rowCount; i++ ) {
            // One false flag is written per row, then one per column; readGrid reads and discards
            // them.
            gridObj.getRow( i, false );
            writer.writeBoolean(false);
		}

		for ( int i=0; version >= FORMAT_1792 && i<colCount; i++ ) {
            gridObj.getColumn( i, false );
            writer.writeBoolean(false);
		}        
        

		// Summary values are written only from FORMAT_2048, columns before rows, the order
		// readGrid reads them back in.
		if( version >= FORMAT_2048 )
		{

			FormulaSlot grp = null;
			for( int i = 0; i < colCount; i++ )
			{
				grp = gridObj.getColumn( i, false );
                
                writeGridValue(writer,  grp, rpt);
			}

			for( int i = 0; i < rowCount; i++ )
			{
				grp = gridObj.getRow( i, false );                
                writeGridValue(writer,  grp, rpt);
			}

		}            
        
        // OLAP grids from FORMAT_2054 end with the base-group flag readGrid reads; none is kept.
        if( version >= FORMAT_2054 && rpt.isOlap() ) {
            writer.writeBoolean(false);
        }
        
        if (logger.isDebugEnabled()) logger.debug("WriteGrid - end pos " + writer.getPosition());
	}
    
    /**
     * Writes the header values of a row or column group.
     * 
     * @throws IOException if writing error encountered.
     */
    private void writeGridHeader(
                    StreamAdapter writer,
                    FormulaSlot group,
                    CrossTabBase rpt,
                    boolean isCol 
                    ) 
                throws IOException {
        
        // A header is the group index, the first and second values, then the group set (and, for
        // OLAP grids from FORMAT_2054, three empty strings). A value is
        // written only when group definitions give a nonzero header size; otherwise a zero int is
        // written, which the reader takes as an absent value. Without group definitions, both
        // values are therefore written as absent even when the group holds them.
        int groupIdx = group.getGroupIndex();                
        int groupSet = group.getGroupSet();
        
        group.getSummaryValue();
        group.getSummaryValue();
        group.getShowBase();
        
        int val1HeaderSize = 0;
        int val2HeaderSize = 0;
        FieldValue val1 = null;
        FieldValue val2 = null;
        FieldDefinition2 fd1 = null;
        FieldDefinition2 fd2 = null;
        
        val1 = group.getFirstValue();
        if( val1 != null ) {
            // write the value
            val1 = val1;
            fd1 = null;
            if( rpt.hasGroupDefinitions() ) {
                fd1 = resolveFormat(rpt, groupIdx, isCol, true);
            }
            if ( fd1 != null ) {
                val1HeaderSize = fd1.getHeaderSize(); 
            }
        }
        
        val2 = group.getSecondValue();
        if( val2 != null ) {
            // write the value
            val2 = val2;
            fd2 = null;
            if( rpt.hasGroupDefinitions() ) {
                fd2 = resolveFormat(rpt, groupIdx, isCol, false);
            }
            if ( fd2 != null ) {
                val2HeaderSize = fd2.getHeaderSize(); 
            }
        }
        
        
        // Begin writing information to the stream. 
        writer.writeInt( groupIdx );
        
        
        if( val1HeaderSize != 0 ) {
            Assert.check( val1 != null );
            writer.writeValue(fd1.getValue(), val1, val1HeaderSize);
            formatResolver.writeField(fd1, writer);
        }
        else {
            writer.writeInt(val1HeaderSize); 
        }
        
        if( val2HeaderSize != 0 ) {
            Assert.check( val2 != null );
            writer.writeValue(fd2.getValue(), val2, val2HeaderSize);
            formatResolver.writeField(fd2, writer);
        }
        else {
            writer.writeInt(val2HeaderSize); 
        }
        
        // The group set follows the values; readAxis returns it as summaryCount.
        writer.writeInt(groupSet);
        
        // OLAP grids from FORMAT_2054 follow it with the three strings readAxis reads (localized
        // text, localized value, cube name); none is kept, so each is written empty.
        if( version >= FORMAT_2054 && rpt.isOlap() ) {
            writer.writeInt(0);
            writer.writeInt(0);
            writer.writeInt(0);
        }
        
    }

    /**
     * Writes the summary value of a row or column group.
     * 
     * @throws IOException if writing error encountered.
     */
    private void writeGridValue(
                        StreamAdapter writer,
                        FormulaSlot group,
                        CrossTabBase rpt
                        ) 
                    throws IOException {	
        
        int ssqValue = 0;
        FieldValue ssq = null;
        FieldDefinition2 fd = null;
        
        ssq = group.getSummaryValue();
        if( ssq != null && rpt.hasGroupDefinitions() ) {
            if( rpt.hasGroupDefinitions() ) {
                fd = group.getGroupObject(rpt).getDefinition().getValueFieldDefinition();
            }
            ssqValue = fd.getHeaderSize(); 				
        }
        
        // A zero int marks an absent summary value, matching the zero-length check in readCell.
        if ( ssqValue != 0 ) {
            Assert.check( ssq != null );
            writer.writeValue(fd.getValue(), ssq, ssqValue);
            formatResolver.writeField(fd, writer);
        }
        else {
            writer.writeInt( ssqValue );
        }
    }
    
    
    /**
	 * Writes the cell to the stream representation of the cross tab. 
	 * 
	 * @param cell The cell to be written to the stream. 
	 * 
	 * @throws TotallerException if a general error encountered. 
	 */
	private void writeCell(StreamAdapter stream, Cell cell) throws TotallerException
	{		
        gridHelper.writeCell(stream, cell); 
	}
	
    /**
     * Returns the row/column descriptor written at the start of a grid.
     * 
     * @param grid the grid.
     * @return the descriptor value.
     */
    private int countGridEntries(CrossTabGrid grid) 
    {
        Assert.check( grid != null );
        CrossTabBase rpt = grid.getCrossTab();
        
        // A crosstab report object takes its descriptor from the layout context's summary index.
        // Anything else must be an OLAP grid and supplies its own row/column descriptor.
        if ( rpt instanceof CrossTabReportObject ) {
            CrossTabReportObject ctab = (CrossTabReportObject)rpt;
            Assert.check(ctab != null);
            return formatResolver.getSummaryIndex(ctab);
        }
        else
        {			
            Assert.check( rpt instanceof OlapGridObject );
            return rpt.getRowColDesc();
        }
    }

	void writeDefaultGridMap() throws TotallerException {
        
        writeGridMap(this.stream);
    }
	
    /**
     * Writes the grid map and records its position and length.
     * 
     * @throws TotallerException if writing failed.
     */
    /** The grid at the key's place, read from the stream when it is not in memory. */
    CrossTabCursor getCrossTab(GridRequest key) throws TotallerException {
        return readGridFor(key);
    }

    void readGridMap(InputStream2 reader) throws TotallerException {
        try {
            owner.readGridMap(reader);
        }
        catch (IOException ie) {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to readGridMap", ie);
        }
    }

    void addGridEntry(GridRequest key, CrosstabLayout grid, int gridIndex, int gridOffset) {
        owner.addGridEntry(key, grid, gridIndex, gridOffset);
    }

    void writeGridMap(StreamAdapter writer) throws TotallerException {
        
        try {
            
            // Start and length are measured around the owner's write, so they span exactly the
            // grid map bytes. The length is truncated to int.
            gridMapStartPos = writer.getPosition();
            
            owner.writeGridMap(writer);

            gridMapLength = (int)(writer.getPosition() - gridMapStartPos);
        }
        catch (IOException ie) { 
            throw new TotallerException(TotallerResources.getFactory(),
                                        "Failed to writeGridMap",
                                        ie);
        }
        
    }
    
    /**
     * Writes all grids and records their position and length.
     * 
     * @throws TotallerException if writing failed.
     */
    void writeGridsBody(StreamAdapter writer) throws TotallerException {
        
        Assert.check( writer != null );
        
        // Show type assertion. 
        Assert.check(owner instanceof StreamGridStore);
        
        try {
            
            // gridsStartPos is the base that readGridFor adds grid offsets to. The assertion
            // requires the owner to write exactly getGridCount grids.
            gridsStartPos = writer.getPosition();
            
            Assert.check( ((StreamGridStore)owner).writeGrids(writer) == getGridCount()); 

            gridsLength = (int)(writer.getPosition() - gridsStartPos);
        }
        catch (IOException ie) { 
            throw new TotallerException(TotallerResources.getFactory(),
                                        "Failed to writeGrids",
                                        ie);
        }
    }
	
}
