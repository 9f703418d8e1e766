package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;
import com.dranetor.reports.common.io.StringCodec;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.StringFormatter;
import com.dranetor.reports.totaller.TotallerContext;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.layout.FieldList;
import com.dranetor.reports.totaller.layout.GroupLevel;
import com.dranetor.reports.totaller.layout.LevelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the summary records of one level of a
 * {@link CrossTabGroupTree}.
 * <p>
 * Records are kept in a primary index. Records made of several cells also
 * have entries in a secondary index, and levels that are linked keep a chain
 * index of markers. The first level can additionally spill its group names
 * into a string table in the data file.
 * <p>
 * All offsets stored in the header are relative to the start offset of the
 * owning tree.
 *
 * @see SummaryRecord
 * @see FieldList
 */
class SummaryStore {
    /** owning tree */
    private CrossTabGroupTree document = null;

    /*
     * Ordinal of this store
     */
    private int summaryIndex = 0;

    /*
     * True if this store holds the last level of the tree
     */
    private boolean isLast = false;

    /**
     * field level of this store
     */
    private LevelLayout summaryField = null;

    /**
     * Index of primary records of this store
     */
    private RecordIndex primaryTree = new RecordIndex();

    /**
     * index of secondary records of this store
     */
    private RecordIndex secondaryTree = new RecordIndex();

    /**
     * Offset of the primary record index, relative to the tree's start offset.
     */
    private int dataOffset = -1;

    
    /*
     * Offset of secondary records of this store; -1 if there is none
     */
    private int secondaryOffset = -1;

    /**
     * Offset of the chain index; -1 if there is none.
     */
    private int tertiaryOffset = -1;

    /**
     * Offset of the spill table; -1 if there is none.
     */
    private int spillOffset = -1;

    /**
     * 4 + 2 + 2 bytes, then nine 32-bit fields: 8 + 36 = 44. writeHeader asserts it filled exactly
     * this much.
     */
    private static final int HEADER_SIZE = 44;

    /**
     * Block size of the primary index
     */
    private int pageCapacity = 16;
    /**
     * Block size of the secondary index
     */
    private int rowCapacity = pageCapacity;

    /** 
     * Chain markers of the records of a linked level
     */
    private ChainIndex chainCache = new ChainIndex();

    /**
     * Block size of the chain index
     */
    private int bucketCount = 6;

    /**
     * Offsets and lengths of the spilled strings, one entry per primary record
     */
    private List spills = null;

    /** scratch space */
    SummaryRecord pending = null;

    /** scratch space */
    byte[] buffer = new byte[16];

    private SummaryStore() {
    }
    /**
     * Construct a new summary store. The store is not yet attached to a
     * parent tree.
     * 
     * @param ordinal summary ordinal
     * @see #attach
     */
    SummaryStore(int ordinal) {
        summaryIndex = ordinal;
    }
    /**
     * Attach a metadata tree to this cache.
     * 
     * @param tree parent tree
     */
    void attach(CrossTabGroupTree tree) {
        // The tree must be non-null
        Assert.check(tree != null);

        document = tree;
        // Block sizes are set before any record count, here and in readHeader.
        primaryTree.setBlockSize(pageCapacity);
        secondaryTree.setBlockSize(rowCapacity);
        chainCache.setBlockSize(bucketCount);

        // Ordinal 0 is the total level, which always holds exactly one primary record.
        if (summaryIndex == 0) {
            summaryField = document.getLayout().getTotalLevel();
            // The total level has a single record
            primaryTree.setRecordCount(1);
        } else {
            summaryField = document.getLayout().getLevel(
                summaryIndex);
        }

        // The last ordinal of the layout marks the last level.
        isLast = getSummaryIndex() == document.getLayout().getLevelCount() - 1;
    }

    /**
     * Return summary ordinal
     * 
     * @return ordinal
     */
    int getSummaryIndex() {
        return summaryIndex;
    }

    /**
     * Return field definition of level of this store.
     * 
     * @return field/level definition by this store
     */
    LevelLayout getSummaryField() {
        return summaryField;
    }

    /**
     * Return the field list of the level of this store.
     * 
     * @return field list
     */
    FieldList getFieldDefinition() {
        return summaryField.getTree();
    }

    /**
     * Return the document to which this cache is attached
     * 
     * @return CrossTabGroupTree tree
     */
    CrossTabGroupTree getDocument() {
        return document;
    }

    /**
     * Return the chain span of a record.
     * 
     * @param groupNo row to read
     * @return span of the record, or null if there is no chain index
     */
    Span getChainAt(int groupNo) {
        // No markers means the level is not chained. Returning null here also keeps getSpan away
        // from an index that was never built.
        if (chainCache.getCount() == 0) {
            return null;
        }
        return chainCache.getSpan(groupNo);
    }

    /**
     * Return the data source of the owning tree.
     * 
     * @return data source
     */
    DataSource build() {
        return getDocument().getDataSource();
    }

    /**
     * Return total number of primary summary records.
     * 
     * @return number of primary records
     */
    int getRecordCount() {
        return primaryTree.getCount();
    }

    /**
     * Return a particular summary record; record identified by its ordinal.
     * 
     * @param groupNo ordinal within array of primary records
     * @return summary record
     */
    SummaryRecord getRecord(int groupNo) {
        return primaryTree.getRecord(groupNo);
    }

    /**
     * Return the number of secondary records.
     * 
     * @return number of records
     */
    int getSecondaryCount() {
        return secondaryTree.getCount();
    }

    /**
     * Return a secondary record by its ordinal.
     * 
     * @param groupNo sequence number
     * @return summary record
     */
    SummaryRecord getSecondaryRecord(int groupNo) {
        return secondaryTree.getRecord(groupNo);
    }

    /**
     * Return true if this store holds the last level.
     * 
     * @return true if is last
     */
    boolean isLastSummary() {
        return isLast;
    }

    /**
     * Return the primary summary record that contains a particular row.
     * 
     * @param groupNo row to look up
     * @return summary record
     */
    SummaryRecord getPrimaryRecord(int groupNo) {
        return primaryTree.getRecordAt(groupNo);
    }

    /**
     * Return the secondary record that contains a particular row. The search
     * is limited to the secondary records between two ordinals.
     * 
     * @param absoluteIndex row to look up
     * @param firstPrimary first secondary ordinal to search
     * @param lastPrimary last secondary ordinal to search, inclusive
     * @return summary record
     */
    SummaryRecord findRecord(int absoluteIndex, int firstPrimary,
        int lastPrimary) {
        return secondaryTree.findRecordIn(absoluteIndex, firstPrimary,
            lastPrimary);
    }

    /**
     * Find a secondary record
     * 
     * @param primary primary record
     * @param index array index
     * @return child summary record
     */
    SummaryRecord findRecordFor(SummaryRecord primary, int index) {
        // Only primary records made of cells have secondary ordinals to search.
        Assert.check(primary.hasSecondaries());
        return findRecord(index, primary.getFirst(),
            primary.getLast());
    }

    /**
     * Find the first record containing this absolute row.
     * 
     * @param index absolute row
     * @return Zero-based child index
     */
    int findPrimaryIndex(int index) {
        return primaryTree.findIndex(index);
    }

    /**
     * Return the offset stored in a primary record.
     * 
     * @param groupNo row to read
     * @return offset
     */
    int getRecordOffset(int groupNo) {
        return primaryTree.getOffset(groupNo);
    }

    /**
     * Return the length stored in a primary record, or 0 if there is no such
     * record.
     * 
     * @param groupNo row to read
     * @return length of the record
     */
    int getRecordLength(int groupNo) {
        return primaryTree.getSize(groupNo);
    }

    /**
     * Return the number of primary records (groups) that cover a range of
     * rows.
     * 
     * @param start first row
     * @param count number of rows
     * @return number of primary records
     */
    int countRecords(int start, int count) {
        // With records covering rows 10..12 and 13..16, start 10 and count 5 (rows 10..14) touch 2
        // records. count must be at least 1, or the last row searched lies before start.
        int first = findPrimaryIndex(start);
        int last = findPrimaryIndex(start
        + count - 1);
        return last - first + 1;
    }
    /**
     * Pass the record that contains a range of rows to a writer. The header
     * is written if the range starts with the record, the footer if it ends
     * with the record.
     * 
     * @param from first row
     * @param to inclusive last row
     * @param out Consumer of data
     * @throws TotallerException if there is no such record
     */
    void writeRecordRange(int from, int to, Writer out)
    throws TotallerException {
        // The record is chosen by the last row. Both ends must lie in it, so a range may not cross
        // records.
        int record = findPrimaryIndex(to);
        SummaryRecord sum = getRecord(record);
        if (sum == null) {
            throw new TotallerException(TotallerResources.getFactory(), "Invalid record number");
        }
        int length = sum.getLength();
        int offset = sum.getStart();
        // Both ends of the range must lie in the record
        Assert.check(from >= offset
        && from <= (offset + length - 1));

        Assert.check(to >= offset
        && to <= (offset + length - 1));

        // The header goes out only when the range begins at the record's first row, and the footer
        // only when it ends at its last row.
        if (from == offset) {
            out.writeHeader(getSummaryIndex());
        }

        if (to == offset + length - 1) {
            out.writeFooter(getSummaryIndex());
        }

        Span span = getChainAt(record);
        if (span != null) {
            out.writeChain(getSummaryIndex(), 
                span.getStart());
        }

        // A break header writes the break for the level above this one.
        if (sum.isBreakHeader()) {
            out.writeBreak(getSummaryIndex() - 1, 
                true);
        }
    }

    /**
     * Return the group name of a record.
     * @param groupNo index of data to read
     * @return group name, or an empty string for the total level
     * @throws TotallerException if the spilled string cannot be read
     */
    String readSummary(int groupNo)
    throws TotallerException {
        
        String text = "";

        // The total level has no group, so its name is always empty.
        if (getSummaryIndex() == 0) {
            return text;
        }
        
        if (spillOffset != -1) {
            // Check the spill table first
            OutputStream2 out = document.getWriter();
            long base = getDocument().getStartOffset();
            // There is one spill entry per primary record. An entry marked -1 was too long to
            // spill and is formatted from the record instead.
            SpillEntry item = (SpillEntry)spills.get(groupNo);
            if (item.offset == -1) {
                // Not spilled, format the name
                text = readRecordText(groupNo);
            } else {
                // Read the right number of bytes
                long source = base + spillOffset + item.offset;
                byte[] bytes = new byte[item.length];
                try {
                    out.seek(source);
                    out.read(bytes, 0, item.length);
                } catch (IOException e) {
                    throw new TotallerException(TotallerResources.getFactory(), 
                        "Failed to SpillSummaries", e);
                }

                // The spilled bytes include the zero terminator, which trim removes from the
                // decoded text.
                text = out.getDecoder().decode(bytes, 0, item.length).trim();
            }
        } else {
            // No spill, format the name
            text = readRecordText(groupNo);
        }

        return text;
    }

    private String readRecordText(int groupNo)
    throws TotallerException {

        if (summaryIndex == 0) {
            throw new IllegalStateException();
        }
        StringFormatter formatter = getDocument().getFormatter();

        SummaryRecord current = getRecord(groupNo);
        GroupLevel level = (GroupLevel)current.getLevel();
        // The record's start row is also the group number given to the formatter.
        int groupNumber = current.getStart();

        return formatter.format(level.getGroupField(), 
            groupNumber);
    }

    /**
     * Return summary value for a particular record.
     * 
     * @param groupNo array index
     * @return calculated value for group, or null if the record has none
     * @throws TotallerException internal error
     */
    FieldValue getSummaryValue(int groupNo) throws TotallerException {

        if (summaryIndex == 0) {
            throw new IllegalStateException();
        }
        CrossTabGroupTree document = getDocument();
        Assert.check(document != null);
        TotallerContext services = document.getContext();
        Assert.check(services != null);
        SummaryRecord current = getRecord(groupNo);
        // Records that refer to secondary cells, break headers and groups of kind NO_VALUE carry
        // no value of their own.
        if (current.hasSecondaries()) {
            return null;
        }
        if (current.isBreakHeader()) {
            return null;
        }
        GroupLevel level = (GroupLevel)current.getLevel();
        Assert.check(level != null 
            );
        ReportGroupDefinitions group = level.getGroupDefinition();
        Assert.check(group != null);
        if (group.getLevelKind() == FieldKind.NO_VALUE){
            return null;
        }
        // The record's start row is used as the cell number for the value lookup.
        int cellNumber = current.getStart();
        FieldValue v = services.getValue(level.getField(), cellNumber);
        return v; 
    }

    /**
     * Read the header information and size the indexes.
     * <p>
     * <tb>
     * <tr><th bgcolor="#cccccc">Size</th><th bgcolor="#cccccc">Offset</th>
     * <th bgcolor="#cccccc">Contents</th></tr>
     * <tr><td>4</td><td>0</td><td>Size of the this header information</td></tr>
     * <tr><td>2</td><td>4</td><td>Block size of the primary index</td></tr>
     * <tr><td>2</td><td>6</td><td>Block size of the secondary index</td></tr>
     * <tr><td>4</td><td>8</td><td>Primary record count</td></tr>
     * <tr><td>4</td><td>12</td><td>Primary record offset</td></tr>
     * <tr><td>4</td><td>16</td><td>Secondary record count</td></tr>
     * <tr><td>4</td><td>20</td><td>Secondary record offset</td></tr>
     * <tr><td>4</td><td>24</td><td>Summary value offset</td></tr>
     * <tr><td>4</td><td>28</td><td>Summary value length</td></tr>
     * <tr><td>4</td><td>32</td><td>Chain index offset</td></tr>
     * <tr><td>4</td><td>36</td><td>Older spill table offset, used if the next field is absent</td></tr>
     * <tr><td>4</td><td>40</td><td>Spill table offset</td></tr>
     * </tb>
     * <p>
     * All offsets are relative to the start offset of the owning tree.
     *
     * @param in to read from summary stream
     * @throws IOException if a data reading problem occurs
     */
    void readHeader(InputStream2 in)
    throws IOException {
        int size = 0;
        int read = 0;
        size = in.readInt();
        read += 4;
        pageCapacity = in.readShort();
        read += 2;
        rowCapacity = in.readShort();
        read += 2;
        int recordCount1 = in.readInt();
        read += 4;
        dataOffset = in.readInt();
        read += 4;
        int recordCount2 = in.readInt();
        read += 4;
        secondaryOffset = in.readInt();
        read += 4;
        int ValueOffset = in.readInt();
        read += 4;
        int valueLength = in.readInt();
        read += 4;
        // Absolutize the summary value offset
        setRecordOffset(summaryIndex, (int)(ValueOffset 
            + getDocument().getStartOffset()));
        build().setLength(summaryIndex, 
            valueLength);

        // Additional fields
        if (read < size) {
            tertiaryOffset = in.readInt();
            read += 4;

            // A chain offset is ignored for a level that is not linked, so load skips the chain
            // index.
            if (!summaryField.isLinked()) {
                tertiaryOffset = -1;
            }
        }

        // Older spill offset
        int stringOffset = -1;
        if (read < size) {
            stringOffset = in.readInt();
            read += 4;
        }

        if (read < size) {
            spillOffset = in.readInt();
            read += 4;
        } else {
            // Headers without the current field fall back to the older spill offset, or -1 when
            // that is absent too.
            spillOffset = stringOffset;
        }

        primaryTree.setBlockSize(pageCapacity);
        secondaryTree.setBlockSize(rowCapacity);
        chainCache.setBlockSize(bucketCount);
        primaryTree.setRecordCount(recordCount1);

        secondaryTree.setRecordCount(recordCount2);
        // The chain index holds one marker per primary record, so it shares the primary count.
        // A store without a chain index keeps a count of zero.
        if (tertiaryOffset != -1) {
            chainCache.setRecordCount(recordCount1);
        }

        if (spillOffset != -1) {
            spills = new ArrayList(
                recordCount1);
        }

        // Skip the header extension
        in.skip(size - read);
    }

    /**
     * Write out the header information used for the store.
     * 
     * @throws IOException if writing fails
     */
    void writeHeader() throws IOException {
     
        byte[] buf = new byte[HEADER_SIZE];
        int offset = 0;

        // The extent of the header information in bytes
        ByteCodec.writeUInt32((long)HEADER_SIZE, buf, 
            offset);
        offset += 4;

        // Block sizes of the indexes
        ByteCodec.writeInt16(pageCapacity, buf, offset);
        offset += 2;
        ByteCodec.writeInt16(rowCapacity, buf, offset);
        offset += 2;

        // Summary record count
        ByteCodec.writeUInt32((long)primaryTree.getCount(), 
            buf, offset);
        offset += 4;
        ByteCodec.writeUInt32((long)dataOffset, buf, 
            offset);
        offset += 4;

        // Second level summary count
        ByteCodec.writeUInt32((long)secondaryTree.getCount(), 
            buf, offset);
        offset += 4;
        ByteCodec.writeUInt32((long)secondaryOffset, buf, 
            offset);
        offset += 4;

        // Summary value information
        ByteCodec.writeUInt32((long)(int)(getSpan(summaryIndex) - getDocument().getStartOffset()), 
            buf, offset);
        offset += 4;
        ByteCodec.writeUInt32((long)build().getLength(summaryIndex), 
            buf, offset);
        offset += 4;

        // Chain index
        ByteCodec.writeUInt32((long)tertiaryOffset, buf, 
            offset);
        offset += 4;

        // Older spill table offset (unused)
        ByteCodec.writeUInt32(-1L, buf, offset);
        offset += 4;

        // Spill table offset
        ByteCodec.writeUInt32((long)spillOffset, buf, 
            offset);
        offset += 4;

        // Verify that we wrote the correct number of bytes
        Assert.check(offset == HEADER_SIZE);

        document.getWriter().write(buf);
    }

    /**
     * Return the absolute offset of the summary values of a level.
     * 
     * @param exampleNum level ordinal
     * @return offset of the summary values
     */
    int getSpan(int exampleNum) {
        return build().getOffset(exampleNum);
    }

    /**
     * Set the summary value offset of a level.
     * 
     * @param exampleNum level ordinal
     * @param valueOffset offset of the values
     */
    void setRecordOffset(int exampleNum, int valueOffset) {
        LevelLayout group = getFieldDefinition().getLevel(exampleNum);

        build().setOffset(group, valueOffset);
    }

    /**
     * Load the record indexes, the chain index and the spill table.
     * 
     * @param in to read
     * @exception IOException to caller  if there is a read problem
     * @exception TotallerException potential exception to caller
     */
    void load(InputStream2 in)
    throws IOException, TotallerException{
        // The indexes are read in the order save writes them: primary, secondary, chain, then the
        // spill table and its strings. Each load continues where the previous one stopped.
        primaryTree.load(in);
        if (secondaryOffset != -1) {
            secondaryTree.load(in);
        }

        if (tertiaryOffset != -1) {
            chainCache.load(in);
        }

        if (spillOffset != -1) {
            readSpillEntries(in);
            // The spilled strings are copied from the input to the end of the output, and
            // spillOffset is moved to that new position.
            writeSpillEntries(in);
        }
    }

    /**
     * Read in spill table offsets and lengths, one entry per record.
     * 
     * @param in to read from
     * @exception IOException to caller  if there is a read problem
     */
    private void readSpillEntries(InputStream2 in)
    throws IOException {
        Assert.check(spillOffset != -1);
        spills.clear();

        int size = getRecordCount();
        for (int i = 0; i < size; i++) {
            SpillEntry item = new SpillEntry();

            item.offset = in.readInt();
            item.length = in.readInt();
            spills.add(item);
        }
    }

    /**
     * Copy the spilled strings to the end of the output and make their
     * offsets relative to the new position.
     * 
     * @param buffer to read the strings from
     * @exception IOException to caller  if there is a read problem
     */
    private void writeSpillEntries(InputStream2 buffer)
    throws IOException {
        // Seek to end and transfer strings from spill file
        OutputStream2 out = document.getWriter();
        long next = out.seekToEnd();
        out.seek(next);
        spillOffset = (int)(next 
            - getDocument().getStartOffset());

        // The strings no longer follow the table
        int size = spills.size();
        // Each table entry is 8 bytes (two 32-bit ints). The old offsets counted from the start of
        // the table, and only the strings are copied, so the table size is subtracted. With 3
        // records, a string at offset 24 becomes offset 0.
        int offset = size * 8;
        int bytes = 0;
        SpillEntry item = null;
        for (int i = 0; i < size; i++) {
            item = (SpillEntry)spills.get(i);
            if (item.offset == -1) {
                continue;
            }

            bytes += item.length;
            item.offset -= offset;
        }

        // The spilled strings are read as one contiguous block whose size is the sum of the
        // lengths of the spilled entries. Entries marked -1 add nothing.
        byte[] block = new byte[bytes];
        buffer.readFully(block);
        out.write(block);
    }

    /**
     * Build the indexes from the ranges supplied by the data source.
     * 
     * @param offset not used
     * @param summaryBuilder supplies the ranges
     * @exception IOException to caller  if there is a read problem
     * @exception TotallerException potential exception to caller
     */
    void build(long offset, SummaryDataSource summaryBuilder)
    throws IOException, TotallerException {

        // An all-zero path of this store's depth selects the first range at this level. Later
        // ranges come from range.next().
        int[] groups = new int[summaryIndex];

        // Get first range of values
        IndexPath location = new IndexPath(groups);
        CrossTabRange range = summaryBuilder.getRanges(location);

        // The pending record
        pending = new SummaryRecord(0, 0, 0, 0, null);

        for (; range != null; range = range.next()) {
            apply(range);
        }

        // The indexes are committed only after every range has been added.
        primaryTree.commit();
        secondaryTree.commit();
        chainCache.commit();

        // Re-init spill table (if it exists)
        if (spills != null) {
            spills.removeAll(spills);
        } else {
            spills = new ArrayList(
                primaryTree.getCount());
        }

        // One empty entry per record
        for (int i = getRecordCount(); i > 0; i--) {
            SpillEntry tmp = new SpillEntry();
            spills.add(tmp);
        }
    }

    /**
     * Write the indexes to the output, and for the first level the spill
     * table and its strings.
     * 
     * @param strings supplies the group names to spill
     * @throws IOException if writing out to the file fails
     * @throws TotallerException if some serious internal error occurs
     */
    void save(SummaryDataSource strings)
    throws IOException, TotallerException {
        OutputStream2 out = document.getWriter();

        // Offsets are relative to the tree's start offset
        int base = (int)getDocument().getStartOffset();
        // Each part is appended at the current end of the output, and its offset is stored
        // relative to the tree's start. Parts that are empty keep their previous offset, so a
        // store whose offsets stay -1 loads none of them.
        dataOffset = (int)(out.seekToEnd() 
            - base);
        primaryTree.save(out);
        // Write out the second level records
        if (secondaryTree.getCount() != 0) {
            secondaryOffset = (int)(out.seekToEnd() 
                - base);
            secondaryTree.save(out);
        }

        // Write out the chain index
        if (chainCache.getCount() != 0) {
            tertiaryOffset = (int)(out.seekToEnd() 
                - base);
            chainCache.save(out);
        }

        // Only the first level spills its strings
        if (getSummaryIndex() == 1) {
            spillOffset = (int)(out.seekToEnd()
                 - base);
            writeSpillStrings(strings);
        }
    }

    /**
     * Write out the spill table: The array of (offset, length) pairs.
     * 
     * @param strings not used
     * @exception IOException to caller  if there is a write problem
     */
    private void writeSpillTable(SummaryDataSource strings)
    throws IOException {
        Assert.check(spillOffset != -1);

        // Seek to spill area to write out table of spill entries
        OutputStream2 out = document.getWriter();
        // The position is set even when there is no list, so the caller's output is left at the
        // table's start either way.
        out.seek(document.getStartOffset() + spillOffset);

        if (spills == null) {
            return;
        }
        int size = spills.size();
        byte[] buffer = new byte[size * 8];
        // This local shadows the field; it counts bytes within buffer, not the file position.
        int spillOffset = 0;
        SpillEntry item = null;
        for (int i = 0; i < size; i++) {
            item = (SpillEntry)spills.get(i);

            ByteCodec.writeUInt32((long)item.offset, 
                buffer, spillOffset);
            spillOffset += 4;

            ByteCodec.writeUInt32((long)item.length, 
                buffer, spillOffset);
            spillOffset += 4;
        }


        out.write(buffer);
    }

    /**
     * Write out the spill table and its strings. The table is written once
     * before the strings to reserve its space and again after the strings,
     * when their offsets are known.
     * <p>
     * Only the first level has a spill table. Strings that need more than
     * 100 bytes are not spilled.
     * 
     * @param strings supplies the group names
     * @exception IOException to caller  if there is a write problem
     * @exception TotallerException potential exception to caller
     */
    private void writeSpillStrings(SummaryDataSource strings)
    throws IOException, TotallerException {
        Assert.check(spillOffset != -1);

        Assert.check(getSummaryIndex() == 1);

        OutputStream2 out = document.getWriter();

        long next = out.seekToEnd();

        // Write out the spill table the first time.
        writeSpillTable(strings);

        long base = document.getStartOffset();
        byte buffer[] = new byte[100];
        int offset = 0;
        SpillEntry item = null;
        String text = null;
        // Names are written from the last record down, so later records' strings sit nearer the
        // table. Each offset is measured from the start of the spill table, so the first string
        // lands just past the size * 8 byte table.
        for (int i = getRecordCount(); i > 0; i--) {
            int index = i - 1;
            text = strings.getGroupName(index);
            offset = (int)(out.getPosition() 
                - base - spillOffset);
            // Two bytes per char plus a two-byte zero terminator: "East" takes 2 * (4 + 1) = 10
            // bytes. With a 100-byte buffer, names of up to 49 chars are spilled.
            int bytes = 2 * (text.length() + 1);
            item = (SpillEntry)spills.get(index);

            // Spill the string if it fits, otherwise mark the entry empty
            if (bytes <= buffer.length) {
                // Each string is written out 0-terminated
                StringCodec.encode(text, buffer, 0);
                buffer[bytes - 1] = 0;
                buffer[bytes - 2] = 0;
                out.write(buffer, 0, bytes);
                item.offset = offset;
                item.length = bytes;
            } else {
                item.offset = -1;
                item.length = 0;
            }
        }

        // Rewrite the table with the final offsets
        next = out.getPosition();
        // writeSpillTable seeks back to the table, so the end of the strings is saved first and
        // restored below. Later writes then append rather than overwrite.
        writeSpillTable(strings);

        // Seek past the strings to continue
        out.seek(next);
    }

    /**
     * Add a range to the indexes. A range made of cells adds one secondary
     * record per cell and a primary record that refers to them; any other
     * range adds a single primary record. Linked levels also add a chain
     * marker.
     *  
     * @param range list to add
     * @throws TotallerException failed to add to an index
     */
    void apply(CrossTabRange range) throws TotallerException {
        LevelLayout level = getSummaryField();
        Assert.check(
            range instanceof CellRange);
        CellRange list = (CellRange)range;
        if (list.hasCells()) {
            // Add the individual cells first
            int cells = list.getCellCount();
            // Secondary ordinals are taken before the cells are added, so the new cells are
            // firstCell..lastCell. The primary record stores those two ordinals so findRecordFor
            // can search just them.
            int firstCell = secondaryTree.getCount();
            int lastCell = firstCell + cells - 1;
            int offset = list.getStart(false);
            int length = 0;
            // Cells are laid out back to back from the range start. With start 20 and lengths 2
            // and 3, the cells begin at rows 20 and 22.
            for (int i = 0; i < cells; i++) {
                int whichList = list.getCellIndex(i);
                length = list.getCellLength(i);
                // pending is reused for every record, so each call of set overwrites the previous
                // image before it is appended.
                pending.set(whichList, offset, 
                    length, list.getLast());
                secondaryTree.writeTo(pending);
                offset += length;
            }

            // Add the group list
            pending.set(firstCell, range.getStart(false), 
                range.getLength(), lastCell);
            pending.setHasSecondaries(true);
            if (range.isBreakHeader()) {
                pending.setBreakHeader(true);
            }
            primaryTree.writeTo(pending);
        } else {
            // Add the group list
            pending.set(list.getFirst(), range.getStart(false), 
                range.getLength(), list.getLast());
            primaryTree.writeTo(pending);
        }
        // Linked levels add one marker per primary record (depth, position), keeping the chain
        // index parallel to the primary index.
        if ( level.isLinked()) {
            Marker marker = new Marker(range.getDepth(),
                 range.getPosition());
            chainCache.apply(marker);
        }
    }

    /**
     * Chain information of one record, as returned by the chain index.
     */
  static class Span {

        private int start;

        private int end;

        /**
         * Index of the parent record, -1 if there is none
         */
        private int depth;

        /**
         * Reference count of the record
         */
        private int count;

        Span(int first, int last, int level, int items) {
            start = first;
            end = last;
            depth = level;
            count = items;
        }

        /**
         * Reinitialize the span.
         */
        void set(int first, int last, int level, int items) {
            start = first;
            end = last;
            depth = level;
            count = items;
        }

        /**
         * Return the first value of the record's marker
         * 
         * @return first marker value
         */
        int getStart() {
            return start;
        }

        /**
         * Return the second value of the record's marker
         * 
         * @return second marker value
         */
        int getEnd() {
            return end;
        }

        /**
         * Return the index of the parent record.
         * 
         * @return parent index, -1 if there is none
         */
        int getDepth() {
            return depth;
        }

        /**
         * Return the reference count of the record.
         * 
         * @return reference count
         */
        int getCount() {
            return count;
        }
    }

    /**
     * Parent index and reference count of one record of the chain index.
     */
    static class Cell {
        /** index of parent row */
        private int index = -1;
        /** reference count for this row */
        private int refCount = 0;

        /**
         * Return the index of the relevant parent node.
         * 
         * @return array index of the relevant parent node
         */
        int getIndex() {
            return index;
        }

        /**
         *Set the index of the relevant parent node.
         * 
         * @param newIndex index of the relevant parent
         */
        void setIndex(int newIndex) {
            index = newIndex;
        }

        /**
         *Return the reference count of this row.
         * 
         * @return reference count
         */
        int getRefCount() {
            return refCount;
        }

        /**
         *Set the relevant reference count.
         * 
         * @param count reference count
         */
        void setRefCount(int count) {
            refCount = count;
        }
    }

    /** Encoding block for groups */
    private static class Marker {
        static final int SIZE = 6;

        private int first;
        private int second;

        Marker(int low, int high) {
            first = low;
            second = high;
        }

        int getFirst() {
            return first;
        }

        void setFirst(int newValue) {
            first = newValue;
        }

        int getSecond() {
            return second;
        }

        void setSecond(int newValue) {
            second = newValue;
        }

        byte[] toBytes() {
            // 6 bytes: a 16-bit depth then a 32-bit position, so the depth must fit in 16 bits.
            byte[] bytes = new byte[SIZE];
            int offset = 0;
            ByteCodec.writeInt16(first, bytes, 
                offset);
            offset += 2;
            ByteCodec.writeInt32(second, bytes, offset);
            return bytes;
        }
    }

    /**
     * Index of fixed-size summary records.
     *
     */
    private class RecordIndex extends TreeBase {
        /** Record returned by getRecord, reused for each call */
        private SummaryRecord current = null;

        /** default constructor */
        RecordIndex() {
        }

        /**
         * Return the summary record at a particular ordinal position.
         * 
         * @param index ordinal in value array
         * @return location of summary information
         */
        SummaryRecord getRecord(int index) {
            // Each entry is four 32-bit ints: first, start row, length and last. A record with
            // start 10 and length 3 covers rows 10 to 12.
            byte[] bytes = getEntry(index);
            int firstRead = ByteCodec.readInt32(bytes, 
                0);
            int second = ByteCodec.readInt32(bytes, 
                4);
            int third = ByteCodec.readInt32(bytes, 
                8);
            int fourth = ByteCodec.readInt32(bytes, 
                12);
            // One SummaryRecord is reused for every call, so a returned record changes on the next
            // getRecord. Callers must copy what they need before reading another.
            if (current == null) {
                current = new SummaryRecord(firstRead, second, 
                    third, fourth, summaryField);
            } else {
                current.setFirst(firstRead);
                current.setStart(second);
                current.setLength(third);
                current.setLast(fourth);
            }

            return current;
        }

        /**
         * Return the offset stored in a record.
         * 
         * @param index ordinal in value array
         * @return offset
         */
        int getOffset(int index) {
            return ByteCodec.readInt32(getEntry(index), 
                4);
        }

        /**
         * Return the length stored in a record.
         * 
         * @param index ordinal in the list array
         * @return length, or 0 if there is no such record
         */
        int getSize(int index) {
            // Reading past the last record yields 0 rather than an entry.
            if (index >= getCount()) {
                return 0;
            }

            return ByteCodec.readInt32(getEntry(index), 
                8);
        }

        /**
         * Append an image of a summary record to the index.
         *
         * @param record source summary record
         * @throws TotallerException if the record cannot be added
         */
        void writeTo(SummaryRecord record) throws TotallerException {
            // buffer is 16 bytes, the size of one record entry.
            record.encode(buffer);

            append(buffer);
        }

        /**
         * Return ordinal for the record that contains an absolute row.
         * 
         * @param target the absolute row number
         * @return ordinal of a record within the list or 0
         */
        int findIndex(int target) {
            return binarySearch(target, 0, getCount());
        }

        /**
         * Return the ordinal of the record which contains a row. The record
         * found last time and the one after it are tried first.
         * 
         * @param target position to find
         * @param from smallest ordinal to check
         * @param to one-past-the-end ordinal to bound the search
         * @return ordinal of the record, or 0 if none contains the row
         */
        private int binarySearch(int target, int from, int to) {

            Assert.check(from <= to
            && to <= getCount());
            int mid = 0;

            // The record found by the last search is tried first, so a sequential scan of rows
            // costs no binary search. A row one past that record's end is taken as the first row
            // of the next record, which must lie below the bound 'to'.
            if (this.cursor <= to && this.cursor >= from) {
                mid = this.cursor;
                byte[] bytes = getEntry(mid);
                int offset = ByteCodec.readInt32(bytes, 
                    4);
                int lastOffset = offset + ByteCodec.readInt32(bytes, 
                    8) - 1;
                if (target >= offset && target <= lastOffset + 1) {
                    if (target == lastOffset + 1) {
                        // The row starts the next record
                        if (mid + 1 >= to) {
                            throw new IndexOutOfBoundsException();
                        }
                        mid++;
                        this.cursor = mid;
                    }
                    return this.cursor;
                }
                if (target < offset) {
                    to = mid;
                } else if (target > lastOffset) {
                    from = mid + 1;
                }
            } else {
                mid = (from + to) / 2;
            }

            while (from < to) {
                byte[] bytes = getEntry(mid);
                int offset = ByteCodec.readInt32(bytes, 
                    4);
                int length = ByteCodec.readInt32(bytes, 
                    8);
                int lastOffset = offset + length - 1;
                if (target < offset) {
                    to = mid;
                } else {
                    if (target <= lastOffset) {
                        this.cursor = mid;
                        return this.cursor;
                    }
                    from = mid + 1;
                }
                mid = (from + to) / 2;
            }

            // 0 is also what comes back when no record in the range holds the row.
            return 0;
        }

        /**
         * Return the record which contains a row.
         * 
         * @param num row number
         * @return summary record
         */
        SummaryRecord getRecordAt(int num) {
            return getRecord(findIndex(num));
        }

        /*
        * Return the record which contains a row, searching only the records
        * from first to last, inclusive.
        */
        SummaryRecord findRecordIn(int exampleNo, int first, int last) {
            // The inclusive last ordinal becomes binarySearch's one-past-the-end bound.
            return getRecord(binarySearch(exampleNo, first, last + 1));
        }

    }

    /** Offset and length of one spilled string */
    private class SpillEntry {

        /**
         * Offset of the string relative to the spill table, -1 if the string
         * is not spilled.
         */
        public int offset;

        /**
         * Length of the string; includes the zero-terminator
         */
        public int length;

        public SpillEntry() {
            offset = 0;
            length = 0;
        }
    }

    /**
     * Index of chain markers, one per primary record. The parent and
     * reference count of each record are computed from the markers when
     * first needed.
     *
     */
    static class ChainIndex extends TreeBase {

        /*
         * Parent index and reference count of each record
         */
        private ArrayList nodes;
        
        /*
         * Flag that indicates that the tree has been built
         */
        private boolean built;
        
        /* Hold previous information to avoid allocation */
        private Marker lastMarker = null;
        
        /* Hold previous information to avoid allocation */
        private Span lastSpan = null;
        
        ChainIndex() {
            nodes = null;
            built = false;
        }

        /**
         * Set an element of a list, padding the list with nulls if it is too
         * short.
         * 
         * @param container list to update
         * @param maximumIndex index of the element
         * @param value - new value
         */
        private static void setAt(ArrayList container, int maximumIndex, Object value) {
            int size = container.size();
            // The list is padded with nulls up to the index. With size 2 and index 4, nulls go at
            // 2 and 3 and the value at 4.
            if ( maximumIndex >= size) {
                container.ensureCapacity(maximumIndex + 1);
                int to = maximumIndex - size;  // Fill this many before
                int i = 0;
                for (; i < to; i++) {
                    container.add(null);
                }
                container.add(value);
                return;
            }
            container.set(maximumIndex, value);
        }
        
    
        /**
         * Compute the parent and reference count of each record from the
         * depth stored in its marker.
         */
        void build() {
            if (built) { return; }
            
            int max = getCount();
            // An empty index is marked built without nodes; getChainAt returns null before any
            // span lookup in that case.
            if ( max <= 0) {
                built = true;
                return;
            }
            
            nodes = new ArrayList();
            nodes.ensureCapacity(max);
            int i = 0;
            for (; i < max; i++) {
                nodes.add(new Cell());
            }
                        
            ArrayList ancestors = new ArrayList();
            
            // Stack of ancestors, indexed by depth
            final int ZEROTH_ORDINAL = 0;
            final int ORDINAL_SIZE = 1;
            setAt(ancestors, ZEROTH_ORDINAL,new Integer( -1));
            int ancestorStackDepth = ZEROTH_ORDINAL;
            int ancestor = -1;
            int increment = 0;

            // Determine the parent of each node; the extra pass unwinds the stack
            for (i = 0; i < max + ORDINAL_SIZE; i++) {
                increment = -ancestorStackDepth;
                Marker marker = null;
                
                if (i < max) {
                    marker = readLink( i);
                    increment += marker.getFirst();
                }

                if (increment > 0) {
                    // Depth may rise by exactly one level per record, and never on the first
                    // record, because the record before must be the new parent.
                    Assert.check(increment == 1
                        && i >= ORDINAL_SIZE);

                    // The previous node is the parent
                    ancestor = i - ORDINAL_SIZE;
                    ancestorStackDepth += increment;
                    setAt(ancestors, ancestorStackDepth, new Integer(ancestor));
                } else if (increment < 0) {
                    // Walk back up, adding each child's count to its parent
                    for (int j = 0; j > increment; j--) {
                        // Each popped ancestor's count, which already includes its own
                        // descendants, is added to the ancestor below it on the stack. The counts
                        // therefore cover all descendants, not only direct children.
                        Cell child = (Cell)nodes.get(ancestor);
                        ancestorStackDepth -= ORDINAL_SIZE;
                        ancestor = ((Integer)ancestors.get(ancestorStackDepth)).intValue();
                        if (ancestor >= 0) {
                            Cell parent = (Cell)nodes.get(ancestor);
                            parent.setRefCount(parent.getRefCount()
                                 + child.getRefCount());
                            }
                    }
                }

                // Every record, including one that just opened or closed levels, adds one to the
                // count of its current parent. Top-level records (ancestor -1) add to nothing.
                if (ancestor >= 0) {
                    Cell maximumVar = (Cell)nodes.get(ancestor);
                    maximumVar.setRefCount(maximumVar.getRefCount()
                     + 1);
                }

                if (marker != null) {
                    ((Cell)nodes.get(i)).setIndex(ancestor);
                }
            }
               
            built = true;
        }
        
        private Marker readLink(int index) {
            byte[] bytes = getEntry(index);
            int low = ByteCodec.readInt16(bytes, 0);
            int high = ByteCodec.readInt32(bytes, 2);
            // The Marker is reused for every read and is valid only until the next readLink.
            if (lastMarker == null) {
                lastMarker = new Marker(low, high);
            } else {
                lastMarker.setFirst(low);
                lastMarker.setSecond(high);
            }
            
            return lastMarker;
        }

        /**
         * Return the span at a particular position.
         * 
         * @param exampleNo where to read from
         * @return span of the record
         */
        Span getSpan(int exampleNo) {
            if (!built) {
                build();
            }

            byte[] bytes = getEntry(exampleNo);
            int beginExample = ByteCodec.readInt16(bytes, 0);
            int endExample = ByteCodec.readInt32(bytes, 2);
            Cell cell =  (Cell)nodes.get(exampleNo);
            
            // The Span is reused for every call, so its values change on the next getSpan.
            if (lastSpan == null) {
                lastSpan = new Span(beginExample, endExample, cell.getIndex(), cell.getRefCount());
            } else {
                lastSpan.set(beginExample, endExample, cell.getIndex(), cell.getRefCount());
            }

            return lastSpan;
        }

        /**
         * Add a marker
         * 
         * @param marker to add
         * @throws TotallerException if the marker cannot be added
         */
        void apply(Marker marker)
        throws TotallerException {

            append(marker.toBytes());
            // Any new marker makes the parent and reference counts stale; they are recomputed on
            // the next getSpan.
            built = false;
        }
    }
}
