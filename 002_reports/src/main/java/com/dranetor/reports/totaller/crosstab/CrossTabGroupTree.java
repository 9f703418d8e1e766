package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.io.StreamCopy;
import com.dranetor.reports.common.io.WriteContext;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.RecordWriter;
import com.dranetor.reports.totaller.StringFormatter;
import com.dranetor.reports.totaller.TotallerContext;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.layout.CrossTabCell;
import com.dranetor.reports.totaller.layout.CrossTabField;
import com.dranetor.reports.totaller.layout.DetailLevel;
import com.dranetor.reports.totaller.layout.FieldList;
import com.dranetor.reports.totaller.layout.LayoutContext;
import com.dranetor.reports.totaller.layout.LevelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An internal class that holds the tree of summary objects and spilled crosstabs.
 * Handles low-level I/O for the tree.
 */
public class CrossTabGroupTree extends CrossTabBase {

    /**
     * If no index is specified or returned, this marker is used instead.
     */
    public final static int NO_INDEX = -1;

    /**
     * This is the highest header version readHeader accepts and the version a new Header writes.
     */
    private static final int HEADER_VERSION = 0x901;

    /**
     * Size of the buffer used when copying spilled grid data between streams.
     */
    private static final int COPY_CHUNK_SIZE = 0x10000;

    /**
     * The levels start at level 1 (level 0 is grand totals)
     */
    final static int LEVEL_ONE = 1;

    final static int MAX_LEVELS = 100;

    /**
     * There is one SummaryStore per grouping level, indexed by level; index 0 is grand totals.
     */
    List groups = new ArrayList();

    private OutputStream2 writer = null;

    private long startOffset = 0L;

    private long byteLength = 0L;

    DetailSection spillManager = null;

    /**
     * Set once the header block has been written or read.
     */
    boolean headerWritten = false;

    /**
     * The values of the header block of the stream.
     */
    private Header header = new Header();

    /**
     * This stays NO_INDEX until write or read sets it from the grand-total group.
     */
    int resultCount = NO_INDEX;

    CrossTabGroupTree(FieldList field, StringFormatter formatter, DataSource dataSource, 
        TotallerContext context)
    {
        super(field, formatter, null, dataSource, context);
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(boolean flat, IndexPath parentPath)
    {
        super.initialize(flat, parentPath);

        // we create one SummaryStore for each grouping level.
        int nLevels = getFieldList().getLevelCount();
        for (int i = 0; i < nLevels; ++i) {
            SummaryStore group = new SummaryStore(i);
            group.attach(this);
            groups.add(group);
        }
    }

    private void setWriter(OutputStream2 writer)
    {
        this.writer = writer;

        int n = fieldList.getLevelCount();
        for (int i = 0; i < n; ++i) {
            LevelLayout layout = fieldList.getLevel(i);
            // Every level's layout is routed to the same output stream.
            getRecordStore().setOutput(layout, writer);
        }
    }

    int getGroupCount()
    {
        return groups.size();
    }

    SummaryStore getGroup(int index)
    {
        return (SummaryStore) groups.get(index);
    }

    long getStartOffset()
    {
        return startOffset;
    }

    OutputStream2 getWriter()
    {
        return writer;
    }

    /**
     * {@inheritDoc}
     */
    public void setDefinition(CellRange range)
    {
    }

    /**
     * {@inheritDoc}
     */
    public void finish() throws TotallerException
    {
    // we don't do anything here
    }

    public int getResultCount()
    {
        return resultCount;
    }

    /**
     * This is internal export support. We write out the linear record from the
     * data store.
     * @param recordNumber The result (print-time) record number to write.
     * @throws TotallerException
     */
    void writeRecordTo(int recordNumber, Writer writer) throws TotallerException
    {
        writer.setGroupIndex(-1);
        writer.setRecordIndex(NO_INDEX);
        IndexPath levelIndexes = getLevelIndexes(fieldList.getLevelCount() - 1, recordNumber); 
        writer.setLevelIndexes(levelIndexes);
        
        SummaryRecord rec;
        SummaryRecord chain;
        int nGroups;
        int depth, start, nRecords, lastRecord;

        // We always start at the lowest level for a record.
        nGroups = groups.size();
        SummaryStore group = getGroup(nGroups - 1);
        rec = group.getPrimaryRecord(recordNumber);
        if (rec == null) {
            throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }

        // if the primary summary is spanned, we get the record
        // which contains the data for this cell
        chain = rec;
        if (chain.isSpanned()) {
            chain = group.findRecordFor(chain, recordNumber);
        }
        start = chain.getStart();
        nRecords = chain.getRecordCount();
        depth = chain.getDepth();
        // The range covers depth through lastRecord inclusive: depth 4 with 3 records gives 4 to
        // 6.
        lastRecord = depth + nRecords - 1;
        // now, write the level headers
        writer.setRecordRange(depth, start, nRecords);

        // Now we simply move up the levels, writing out each group.
        for (int i = nGroups; i > 0; --i) {
            group = getGroup(i - 1);
            group.writeRecordRange(depth, lastRecord, writer);
        }

    }
    
    /**
     * We do not support printing over a partial record
     */
    public boolean canPrint(int firstRecord, int lastRecord)
    {
        // all whole records may be printed.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public CrossTabRange createRange(int requestedResultCount,
        int startDepth)
    {
        return createRangeAtLevel(requestedResultCount, startDepth, -1);
    }

    /**
     * {@inheritDoc}
     */
    public CrossTabRange createRangeAtLevel(int requestedResultCount,
        int startDepth, int lowestLevel)
    {
        if (requestedResultCount > fieldList.getLevelCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        // A startDepth equal to getResultCount() passes this check.
        if (startDepth > getResultCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        }

        // if no data, a null range is safest...caller may then (optionally) treat it as a zero-length range.
        if (getResultCount() == 0) {
            return null;
        }

        // Each entry is the index of the summary record at that level, relative to the
        // first record under its parent. The start point at any level is given by the
        // record offset of the end point of the next-higher level.

        // allocate the index, we will convert this to an IndexPath as the last step.
        int[] indices = new int[requestedResultCount];

        int startAbsoluteIndex = 0; // use 0 rather than null for the startAbsoluteIndex
        SummaryRecord highRecord = null;
        SummaryStore group;
        int startIndex = 0, endIndex = 0, logicalStartIndex = 0;
        for (int i = LEVEL_ONE; i <= requestedResultCount; ++i) {
            group = getGroup(i);
            // A startAbsoluteIndex of 0 means no parent bound yet, so the first level counts from
            // record 0. At lower levels, the parent's end record offset gives the first record
            // under it. If that maps to primary index 3 and startDepth maps to 5, the entry is 2.
            startIndex = (startAbsoluteIndex == 0)
                ? 0 : group.findPrimaryIndex(startAbsoluteIndex);
            endIndex = group.findPrimaryIndex(startDepth);
            if (endIndex < startIndex) {
                // error: end before start
                throw new IndexOutOfBoundsException();
            }
            indices[i - 1] = endIndex - startIndex;
            startAbsoluteIndex = group.getRecordOffset(endIndex);
        }

        // A negative lowestLevel, as passed by createRange, skips the span walk.
        if (lowestLevel >= 0) {
            // follow the chain of spans until it ends or reaches the lowest level,
            // then move the last index back by the number of records skipped.
            group = getGroup(requestedResultCount);
            int firstEndIndex = endIndex;
            while (true) {
                SummaryStore.Span chain = group.getChainAt(endIndex);
                if (chain == null || chain.getStart() <= lowestLevel) {
                    if (endIndex != firstEndIndex) {
                        Assert.isTrue(endIndex < firstEndIndex);
                        // The last entry moves back by the records skipped: walking from index 10
                        // to 7 subtracts 3.
                        indices[requestedResultCount - 1] -= firstEndIndex - endIndex;
                    }
                    break;
                }
                // Each span names an earlier record index, which the assertion above checks.
                endIndex = chain.getDepth();
            }
        }

        IndexPath p = new IndexPath(indices).withParent(getParentPath());
        // endIndex is the index after any span walk, not necessarily the one found for startDepth.
        return new GroupTreeRange(this, endIndex, p);
    }

    /**
     * {@inheritDoc}
     */
    public CrossTabRange createRangeFor(IndexPath path)
    {
        if (getResultCount() == 0) {
            return null;
        }
        int index = findRecordIndex(path);
        return new GroupTreeRange(this, index, path);
    }

    private int findRecordIndex(IndexPath path)
    {
        int levelCount = path.getLevelCount();

        int startAbsoluteIndex = 0; // use 0 rather than null for the startAbsoluteIndex
        SummaryStore group;
        int startIndex = 0, endIndex = 0;
        for (int i = LEVEL_ONE; i <= levelCount; ++i) {
            group = getGroup(i);
            startIndex = (startAbsoluteIndex == 0)
                ? 0 : group.findPrimaryIndex(startAbsoluteIndex);
            endIndex = path.get(i);
            // Each level's bound comes from the record selected at the level above. The result is
            // an absolute index in the group at the path's deepest level.
            startAbsoluteIndex = group.getRecordOffset(startIndex + endIndex);
        }
        return startIndex + endIndex;
    }

    public IndexPath getLevelIndexes(int lowLevel, int recordNumber)
    {
        if (lowLevel > fieldList.getLevelCount() - 1) {
            throw new IllegalArgumentException("Invalid group level specified");
        }
        if (recordNumber > getResultCount()) {
            throw new IllegalArgumentException("Invalid print time record number");
        }

        // Each entry is the index of the summary record at that level, relative to the
        // first record under its parent.
        IndexPath p = new IndexPath(lowLevel);

        int startAbsoluteIndex = 0; // use 0 rather than null for the startAbsoluteIndex
        SummaryRecord highRecord = null;
        SummaryStore group;
        int startIndex = 0, endIndex = 0, logicalStartIndex = 0;
        for (int i = LEVEL_ONE; i <= lowLevel; ++i) {
            group = getGroup(i);
            startIndex = (startAbsoluteIndex == 0)
                ? 0 : group.findPrimaryIndex(startAbsoluteIndex);
            endIndex = group.findPrimaryIndex(recordNumber);
            if (endIndex < startIndex) {
                // error:
                // end before start
                throw new IndexOutOfBoundsException();
            }
            p.set(i, (endIndex - startIndex));
            startAbsoluteIndex = group.getRecordOffset(endIndex);
        }

        return p;
    }

    public CrossTabCursor getSpilledCrossTab(int rowCount,
        int columnCount, CrossTabReportObject def) throws TotallerException
    {
        GridMap.Key key = null;
        if (spillManager == null) {
            return null;
        }

        key = new GridMap.Key(rowCount, columnCount, def);
        return spillManager.getCrossTab(key);
    }

    public void writeRecordAt(IndexPath logicalIndex, RecordWriter records)
        throws TotallerException
    {
        int recordIndex = findRecordIndex(logicalIndex);
        SummaryStore group = getGroup(logicalIndex.getLevelCount());
        SummaryRecord rec = group.getRecord(recordIndex);
        // A spanned record is replaced by the record holding its data before it is written.
        if (rec.isSpanned()) {
            rec = group.findRecordFor(rec, rec.getDepth());
        }
        getRecordStore().writeRecord(rec, records);
    }

    private void ensureSpillManager()
    {
        if (spillManager == null && getFieldList().isSpillEnabled()) {
            GridMap helper = new GridMap();
            GridFactory factory = new GridFactory(getFieldList(), getRecordStore());
            spillManager = new DetailSection(helper, factory, getFieldList().getLayoutContext());
            spillManager.setStream(new StreamAdapter(getWriter()));
        }
    }

    /**
     * Write the tree to a stream.
     */
    void write(SummaryDataSource dataSource, OutputStream2 writer) throws IOException,
        TotallerException
    {
        this.writer = writer;
        // Every offset stored in the header is relative to this start position.
        startOffset = this.writer.getPosition();
        this.writer.seek(startOffset);

        // This must follow the writer assignment because the streamer writes through getWriter().
        ensureSpillManager();

        // write empty header...we come back and fill it in later.
        writeHeader();

        // write all the spilled crosstab data out to disk
        long gridsStartPos = this.writer.getPosition();
        if (spillManager != null) {
            // This is the same value as the Header.reserved2 default, which writeHeader stores and
            // readHeader hands back to the streamer through setPosition.
            spillManager.setVersion(2816);
            writeSpilledCrossTabs(gridsStartPos, dataSource);
            // Group data goes after the spilled grids, so build receives the offset past them,
            // relative to startOffset.
            gridsStartPos += spillManager.getGridsLength();
        }

        int nGroups = groups.size();

        // our in-memory group data
        getRecordStore().write(startOffset, this.writer);

        // the groups themselves
        for (int i = nGroups - 1; i >= 0; --i) {
            ((SummaryStore) groups.get(i)).build(gridsStartPos - startOffset,
                dataSource);
        }

        // This keeps a second call to write from saving the groups and rewriting the header again.
        if (!headerWritten) {
            // save the groups, then write the header again with the final values
            int i, size = groups.size();
            for (i = 0; i < size; ++i) {
                ((SummaryStore) groups.get(i)).save(dataSource);
            }
            if (spillManager != null) {
                spillManager.writeDefaultGridMap();
            }
            long dataEnd = this.writer.getPosition();
            writeHeader();
            this.writer.seek(dataEnd);
            headerWritten = true;
        }

        // get the byte-length of the stream
        long endOffset = this.writer.getPosition();
        this.writer.seek(endOffset);

        // Get the number of unique records at the bottom level...
        // this is really the num data rows that will be displayed,
        // but the API calls it the resultCount..
        resultCount = getGroup(0).getRecordLength(0);
        
        byteLength = endOffset - startOffset;
    }

    /**
     * Read data in from a stream
     */
    void read(InputStream2 reader, OutputStream2 writer) throws IOException,
        TotallerException
    {
        setWriter(writer);

        // These steps follow the order write produces: header, spilled grids, record store, group
        // data, then the grid map.
        readHeader(reader);

        readSpillData(reader);

        int i, size = groups.size();
        for (i = 0; i < size; ++i) {
            ((SummaryStore) groups.get(i)).load(reader);
        }

        if (spillManager != null && header.crossTabMapCount > 0) {
            spillManager.readGridMap(reader);
        }

        headerWritten = true;
        // Get the number of unique records at the bottom level...
        // this is really the num data rows that will be displayed,
        // but the API calls it the  resultCount..
        resultCount = getGroup(0).getRecordLength(0);
    }

    /**
     * Copies the bytes of this tree from the writer stream to the destination.
     */
    void copyTo(StreamCopy.Destination destination, WriteContext context) throws IOException
    {
        // This is valid only after write or read has set startOffset and byteLength.
        StreamCopy.copy(writer, startOffset, byteLength, destination, context.getCopyBuffer());
    }

    /**
     * {@inheritDoc}
     */
    public void flush()
    {
        getRecordStore().flush();
    }

    private void readHeader(InputStream2 reader) throws IOException,
        TotallerException
    {

        header.version = reader.readShort();
        // Older versions are accepted; only a newer version is rejected.
        if (header.version > HEADER_VERSION) {
            // can not handle newer schemas
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongSchema");
        }

        header.headerSize = reader.readShort();
        Assert.isTrue(header.headerSize >= Header.HEADER_LENGTH);

        // total number of grouping levels in the tree
        header.levelCount = reader.readShort();

        // the size of an entry in the spill-list
        header.crossTabMapEntrySize = reader.readShort();
        header.crossTabMapCount = reader.readInt();

        header.crossTabMapOffsetFlag = reader.readInt();
        header.reserved1 = reader.readInt();
        header.crossTabMapLength = reader.readInt();
        header.crossTabMapStart = reader.readInt();
        header.crossTabMapEnd = reader.readInt();
        header.reserved2 = reader.readShort();

        Assert.isTrue(reader.readInt() == 0);

        // an integrity check on the header
        int nGroups = groups.size();
        // groups is filled by initialize, so initialize must run before read.
        if (header.levelCount != nGroups) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }

        // Bytes beyond the fields read here are skipped, so a header with a larger headerSize
        // still loads.
        reader.skip(header.headerSize - Header.HEADER_LENGTH);

        int i;
        for (i = 0; i < nGroups; ++i) {
            ((SummaryStore) groups.get(i)).readHeader(reader);
        }

        // read the spill-list, which contains where all the spilled crossTabs are written out
        if (header.crossTabMapCount != 0) {

            // A nonzero entry count with a zero entry size cannot be parsed into a grid map.
            if (header.crossTabMapEntrySize == 0) {
                throw new TotallerException(TotallerResources.getFactory(), "headerBlock.nCrossTabMapEntries != 0 while headerBlock.sizeOfCrossTabMapEntry == 0");
            }

            GridMap helper = new GridMap(header.crossTabMapEntrySize);
            GridFactory factory = new GridFactory(getFieldList(), getRecordStore());
            LayoutContext context = getFieldList().getLayoutContext();
            // After reading, the streamer exists only when crosstabs were spilled. readSpillData
            // and the grid map read both check for it.
            spillManager = new DetailSection(helper, factory, context);

            int gridsStartPos = 0, gridsEndPos = 0;

            // The position is narrowed to int below, so the sum must stay under Integer.MAX_VALUE.
            Assert.isTrue(header.crossTabMapStart + startOffset < Integer.MAX_VALUE);

            // Offsets are stored relative to the tree's start offset, and -1 (NO_INDEX) is kept as
            // the "absent" marker rather than shifted. For a tree starting at byte 1000 with a
            // stored start of 40, the absolute position is 1040.
            gridsStartPos = (header.crossTabMapStart != -1)
                ? header.crossTabMapStart + (int) startOffset
                : header.crossTabMapStart;
            gridsEndPos = (header.crossTabMapEnd != -1)
                ? header.crossTabMapEnd + (int) startOffset
                : header.crossTabMapEnd;
            spillManager.setPosition(gridsStartPos, 
                                     header.crossTabMapCount, gridsEndPos, 
                                     header.crossTabMapLength, 
                                     header.reserved2);
        }
    }
    
    private void writeHeader() throws IOException, TotallerException
    {
        header.levelCount = groups.size();
        // With nothing spilled the count is zero, and start and end keep their previous values,
        // which are NO_INDEX for a fresh Header.
        if (spillManager == null || spillManager.getGridCount() == 0) {
            header.crossTabMapCount = 0;
        }
        else {
            header.crossTabMapEntrySize = 0x10;
            header.crossTabMapCount = spillManager.getGridCount();
            long headerLength = 
                spillManager.getGridMapStartPos();
            int gridsStartPos = (int) spillManager.getGridsStartPos();
            Assert.isTrue(gridsStartPos >= startOffset);
            // Both values are stored relative to startOffset, and the int casts limit positions to
            // the int range. crossTabMapStart holds the grid map position and crossTabMapEnd the
            // start of the grid data.
            header.crossTabMapStart = (int) (headerLength - startOffset);
            header.crossTabMapEnd = gridsStartPos - (int) startOffset;
            header.crossTabMapLength = spillManager.getGridsLength();
        }

        // The buffer holds headerSize bytes and the fields below fill exactly HEADER_LENGTH of
        // them: four shorts (8), six ints (24), one short (2) and a trailing int (4) make 38,
        // which the assertion checks. The field order must match readHeader.
        byte b[] = new byte[header.headerSize];
        int offset = 0;
        ByteCodec.writeShort(header.version, b, offset);
        offset += 2;
        ByteCodec.writeShort(header.headerSize, b, offset);
        offset += 2;
        ByteCodec.writeShort(header.levelCount, b, offset);
        offset += 2;
        ByteCodec.writeShort(header.crossTabMapEntrySize, b, offset);
        offset += 2;
        ByteCodec.writeInt((long) header.crossTabMapCount, b, offset);
        offset += 4;
        // The offset-flag and reserved1 slots are always written as zero, whatever the Header
        // fields hold.
        ByteCodec.writeInt(0L, b, offset);
        offset += 4;
        ByteCodec.writeInt(0L, b, offset);
        offset += 4;
        ByteCodec.writeInt((long) header.crossTabMapLength, b, offset);
        offset += 4;
        ByteCodec.writeInt((long) header.crossTabMapStart, b, offset);
        offset += 4;
        ByteCodec.writeInt((long) header.crossTabMapEnd, b, offset);
        offset += 4;
        ByteCodec.writeShort(header.reserved2, b, offset);
        offset += 2;
        ByteCodec.writeInt(0L, b, offset);
        offset += 4;
        Assert.isTrue(offset == header.headerSize);

        writer.seek(startOffset);
        writer.write(b);

        int i, nGroups = groups.size();
        if (header.levelCount != nGroups) {
            throw new TotallerException(TotallerResources.getFactory(), "FailedToLoadHeaderBlock_WrongNumberOfSpilledLevels");
        }

        for (i = 0; i < nGroups; ++i) {
            ((SummaryStore) groups.get(i)).writeHeader();
        }
    }

    private void readSpillData(InputStream2 reader) throws IOException
    {
        Assert.isTrue(reader != null);
        startOffset = writer.getPosition();
        writer.seek(startOffset);

        // copy the grids that are spilled to disk
        if (spillManager != null && spillManager.getGridsStartPos() != 
                -1L) {
            // The grids are copied to the writer's current position, so the streamer is repointed
            // to the new start, and after the copy it reads through the writer.
            spillManager.setGridsStartPos(startOffset);
            int remaining = spillManager.getGridsLength();
            if (remaining < 0) {
                throw new IOException("Invalid length of spilled crosstab data");
            }
            byte[] gridsData = new byte[Math.min(remaining, COPY_CHUNK_SIZE)];
            while (remaining > 0) {
                int n = Math.min(remaining, gridsData.length);
                // readFully fills the whole array, so the last partial chunk needs a smaller
                // buffer or it would consume bytes that belong to the record store. For 150000
                // bytes the reads are 65536, 65536 and 18928.
                if (n < gridsData.length) {
                    gridsData = new byte[n];
                }
                reader.readFully(gridsData);
                writer.write(gridsData);
                remaining -= n;
            }
            spillManager.setStream(new StreamAdapter(writer));
        }

        getRecordStore().read(reader);

        // byteLength covers the copied grids and the record store, which copyTo relies on.
        byteLength = writer.getPosition() - startOffset;
    }

    /**
     * Write the spilled crosstabs of every level out to the stream, starting
     * at the given position.
     */
    private void writeSpilledCrossTabs(long startPos, SummaryDataSource dataSource)
        throws TotallerException
    {
        spillManager.setGridsStartPos(startPos);

        DetailLevel detailLevel = null;
        int nLevels = dataSource.getFieldList().getLevelCount();
        ReportTreeCursor cursor;

        int[] initPath;
        int levelIdx;
        for (levelIdx = 0; levelIdx < nLevels; ++levelIdx) {
            LevelLayout level = fieldList.getLevel(levelIdx);

            // Save the summary fields for the level.
            if (level.getFieldCount() == 0) {
                continue;
            }
            writeSummaryFields(level);

            // walk all the nodes of the data source's tree at this level
            initPath = new int[levelIdx];
            cursor = 
                dataSource.getCursor(
                new IndexPath(initPath));
            for (; cursor != null; cursor = 
                    (ReportTreeCursor) cursor.next()) {
                writeCrossTabsAt(cursor);
            }
        }

        try {
            // The length counts the summary-field records written above as well as the grids.
            spillManager.setGridsLength((int) 
                    (getWriter().getPosition() - startPos));
        }
        catch (IOException e) {
            throw new TotallerException(TotallerResources.getFactory(), "Failed to setNBytesInGrids for firstPassCrossTabManager", e);
        }

        // call to allow the streamer to finish anything extra that it needs
        spillManager.finishGrid();
    }

    private void writeCrossTabsAt(ReportTreeCursor cursor)
        throws TotallerException
    {
        CrosstabLayout grid;
        int recordCount, recordIndex;
        CrossTabReportObject ctDef;

        // called for each node of the data source's tree
        recordCount = cursor.getBaseIndex();

        for (recordIndex = 0; recordIndex < recordCount; ++recordIndex) {
            grid = (CrosstabLayout) cursor.getItem(recordIndex, true);
            // Positions without a grid are skipped.
            if (grid == null) {
                continue;
            }
            ctDef  = (CrossTabReportObject) grid.getDefinition();
            try {
                writeSpilledCrossTab(cursor.getDepth(),
                    cursor.getIndex(false), cursor.getCount(), ctDef, grid);
            }
            catch (IOException e) {
                throw new TotallerException(TotallerResources.getFactory(), "Failed to createSpilledCrossTabs", e);
            }
        }
    }


    /**
     * Write a crosstab grid to the stream and add it to the grid map.
     */
    private void writeSpilledCrossTab(int groupLevel, int recordIndex, int gridIndex,
        CrossTabReportObject ctDef, CrosstabLayout grid) throws IOException,
        TotallerException
    {
        Assert.isTrue(ctDef.isSpillToDisk());

        // Nulls are tolerated here, though the caller already skips them.
        if (grid == null) {
            return;
        }

        long startPos = spillManager.getGridsStartPos();
        Assert.isTrue(startPos != -1L);
        // Grid offsets are relative to the start of the grid data, not the stream.
        int gridOffset = (int) (writer.getPosition() - startPos);

        // write the grid data
        spillManager.writeGrid(grid);

        // Associate the grid map info
        GridMap.Key key = 
            new GridMap.Key(groupLevel, recordIndex, ctDef);
        spillManager.addGridEntry(key, grid, gridIndex, gridOffset);

        // The length is updated after each grid, so it always covers everything written so far.
        spillManager.setGridsLength((int) (writer.getPosition() - startPos));
    }

    /**
     * Save the detail level and cells of each active summary field of the level.
     * @param layout
     */
    private void writeSummaryFields(LevelLayout layout)
    {
        DetailLevel detailLevel;
        CrossTabField summaryField;
        CrossTabCell gridField;
        int nFields;
        int nCells;
        int i;
        int k;

        nFields = layout.getFieldCount();
        for (k = 0; k < nFields; ++k) {
            summaryField = layout.getField(k);
            if (!summaryField.isActive()) {
                // Inactive fields write nothing, and each active field's detail level is written
                // ahead of its cells.
                continue; 
            }
            detailLevel = summaryField.getDetailLevel();

            // write the layout
            getRecordStore().write(detailLevel, writer);

            // Write each cell
            nCells = summaryField.getCellCount();
            for (i = 0; i < nCells; ++i) {
                gridField = summaryField.getCell(i);
                getRecordStore().write(gridField, writer);
            }
        }
    }

    private class Header
    {
    
        /**
         * 38 bytes is the exact size of the fields writeHeader encodes.
         */
        static final int HEADER_LENGTH = 38;
    
        int version = HEADER_VERSION;
    
        int headerSize = HEADER_LENGTH;
    
        // total number of grouping levels in the tree
        int levelCount = 0;
    
        // the size of an entry in the crosstab map
        int crossTabMapEntrySize = 0;
    
        // the number of crosstabs that are spilled
        int crossTabMapCount = 0;
        int crossTabMapOffsetFlag = 0;
    
        int reserved1 = 0;
        int crossTabMapLength = 0;
    
        int crossTabMapStart = NO_INDEX;
        int crossTabMapEnd = NO_INDEX;
        
        int reserved2 = 2816;
    
        Header()
        {
        }
    }

}
