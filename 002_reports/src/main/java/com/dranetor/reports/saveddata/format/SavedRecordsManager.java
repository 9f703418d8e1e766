/*
 * Keeps a report's saved rows in up to three batch managers (fixed-length database values, formula
 * values, memo or blob values), fills them row by row, and orders rows through the report's sort
 * entries. It saves and restores them as records 44, 45, the sort entries and 46, plus six storage
 * streams. Saving runs writeTo, writeState, saveStreams and writeStreamInfo; loading runs
 * loadFrom, readState, readStreamInfo, createBatches and saveBatches. Both paths share the
 * StreamInfo fields and four RecordRange lists, whose offsets are shifted whenever a stream's
 * recorded byte length changes.
 */
package com.dranetor.reports.saveddata.format;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionKeys;
import com.dranetor.reports.common.storage.ProgressMonitor;
import com.dranetor.reports.common.io.StreamCopy;
import com.dranetor.reports.common.storage.StreamInfo;
import com.dranetor.reports.common.storage.StreamManager;
import com.dranetor.reports.common.storage.StreamOutput;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.cache.OffsetItem;
import com.dranetor.reports.saveddata.cache.SavedDataCache;
import com.dranetor.reports.saveddata.cache.ValueItem;
import com.dranetor.reports.saveddata.state.SavedDataListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SavedRecordsManager {
    private static final Logger log = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /**
     * Passed as the record limit to configure on the database manager in both batch-creation
     * paths; the formula limit below is used the same way for the formula manager.
     */
    private static final int MAX_DATABASE_BATCH_RECORDS = 1000;
    private static final int MAX_FORMULA_BATCH_RECORDS  = 1000;

    /**
     * Names given to the six StreamInfo objects in initializeStreams.
     */
    private static final String SAVED_RECORDS_STREAM_NAME    = "SavedRecordsStream";
    private static final String MEMO_VALUES_STREAM_NAME      = "MemoValuesStream";
    private static final String FORMULA_RECORDS_STREAM_NAME  = "FormulaRecordsStream";
    private static final String INDEX_STREAM_NAME            = "IndexStream";
    private static final String DATABASE_SPILLED_FIELDS_NAME = "DatabaseSpilledFields";
    private static final String FORMULA_SPILLED_FIELDS_NAME  = "FormulaSpilledFields";

    /**
     * Versions pack the major number into the high byte and the minor into the low byte, so (9 <<
     * 8) | 0 is 2304 and the (7 << 8) | 1 used for record headers is 1793.
     */
    private static final int SAVED_RECORDS_MIN_VERSION = (7 << 8) | 0;   // version 7.0
    private static final int SAVED_RECORDS_MID_VERSION = (8 << 8) | 0;   // version 8.0
    private static final int SAVED_RECORDS_VERSION     = (9 << 8) | 0;   // version 9.0

    private static final int MEMO_VALUES_MIN_VERSION = (7 << 8) | 0;     // version 7.0
    private static final int MEMO_VALUES_MID_VERSION = (8 << 8) | 0;     // version 8.0
    private static final int MEMO_VALUES_VERSION     = (9 << 8) | 0;

    private static final int FORMULA_MIN_VERSION = (7 << 8) | 0;     // version 7.0
    private static final int FORMULA_MID_VERSION = (8 << 8) | 0;     // version 8.0
    private static final int FORMULA_VERSION     = (9 << 8) | 0;

    private static final int INDEX_MIN_VERSION = (7 << 8) | 0;       // version 7.0
    private static final int INDEX_MID_VERSION = (8 << 8) | 0;       // version 8.0
    private static final int INDEX_VERSION     = (9 << 8) | 0;

    /**
     * Both spilled-field streams start at this 8.0 value in initializeStreams; readStreamInfo
     * takes whatever spilled version is stored, with no upper-limit check.
     */
    private static final int SPILLED_MID_VERSION = (8 << 8) | 0;           // version 8.0
    private static final int SPILLED_VERSION     = (8 << 8) | 0;

    /**
     * Batch managers stay null until createBatchesWithoutStreams (first addRecord) or
     * createBatches (readState) runs; which ones exist depends on the lengths and long-field count
     * reported by the SavedDataCache.
     */
    private BatchManager formulaBatches;
    private BatchManager databaseBatches;
    private RecurringBatchManager recurringBatches;
    /**
     * Incremented once per addRecord and restored by readState; saveStreams and saveBatches skip
     * all stream work when it is zero.
     */
    private int recordCount;
    /**
     * Persisted as a short in record 45 and read back, but not otherwise interpreted in this
     * class.
     */
    private int savedFlags;
    private final SavedDataCache savedDataCache;
    private final ProgressMonitor progressMonitor;
    /**
     * Replaced wholesale by setSortInfo; readState appends the stored entries to whatever entries
     * it already holds.
     */
    private SortInfo sortInfo = new SortInfo();
    /**
     * When false, addRecord moves each new record into sorted position within the last batch;
     * saveBatches forces it to true when only one primary database range is loaded.
     */
    private boolean ordered = true;
    private boolean hasMemo;
    private boolean hasFormulaMemo;
    private boolean finished;
    private boolean hasRecurring;
    private boolean hasSpilledFields;

    /**
     * RecordRange lists locating batches inside the streams; writeStreamInfo stores them in the
     * order database, formula, recurring, memo, and the size of memoRanges also decides how
     * databaseRanges is split in saveBatches.
     */
    private List databaseRanges = new ArrayList(0);
    private List formulaRanges = new ArrayList(0);
    private List recurringRanges = new ArrayList(0);
    private List memoRanges = new ArrayList(0);

    /**
     * A stream id of 0 marks a stream with no storage yet: readStreamInfo and flushStream skip
     * such streams, and saveRecordStream writes fresh data for them instead of copying.
     */
    private StreamInfo savedRecordsStream = new StreamInfo();
    private StreamInfo memoValuesStream = new StreamInfo();
    private StreamInfo formulaRecordsStream = new StreamInfo();
    private StreamInfo indexStream = new StreamInfo();
    private StreamInfo databaseSpilledFields = new StreamInfo();
    private StreamInfo formulaSpilledFields = new StreamInfo();

    /**
     * Directory the current streams live in; writeState and readState replace it with the
     * document's directory once streams have been written or read.
     */
    private DirectoryEntry savedDataDirectory = null;
    /**
     * Persisted counts that this class only writes in writeStreamInfo and reads back in
     * readStreamInfo.
     */
    private int databaseMemoCount;
    private int formulaMemoCount;
    private EncryptionKeys encryption;
    /**
     * Passed into every RecordSortKey built by createRecordKey; setFlags changes them only for
     * keys created later.
     */
    private boolean keepPrevious = false;
    private boolean keepCurrent = false;
    /**
     * Comparison keys reused across compareRecordKeys calls: createRecordKey only retargets an
     * existing RecordSortKey, so a comparison nested inside another would overwrite the outer
     * keys.
     */
    private CellRange leftSortKey = null;
    private CellRange rightSortKey = null;
    /**
     * No code in this class assigns it, so getFieldValues passes null and gets a newly built
     * RecordSortKey on every call.
     */
    private CellRange defaultValues = null;

    /**
     * Stores the collaborators and names the six streams; batch managers are not built here but on
     * the first addRecord or during readState.
     */
    public SavedRecordsManager(EncryptionKeys init_encryption, SavedDataCache init_savedDataCache, ProgressMonitor init_progressMonitor, boolean init_keepPrevious, boolean init_keepCurrent, DirectoryEntry init_savedDataDirectory) {
        this.encryption = init_encryption;
        this.savedDataCache = init_savedDataCache;
        this.progressMonitor = init_progressMonitor;
        this.keepPrevious = init_keepPrevious;
        this.keepCurrent = init_keepCurrent;
        this.savedDataDirectory = init_savedDataDirectory;
        this.initializeStreams();
    }

    /**
     * The four main streams all start at SAVED_RECORDS_VERSION (9.0), the value writeStreamInfo
     * requires for the saved records stream, and the two spilled streams start at 8.0.
     */
    private void initializeStreams() {
        this.savedRecordsStream.setVersion(SAVED_RECORDS_VERSION);//"9.0"
        this.savedRecordsStream.setName(SAVED_RECORDS_STREAM_NAME);
        this.memoValuesStream.setVersion(SAVED_RECORDS_VERSION);
        this.memoValuesStream.setName(MEMO_VALUES_STREAM_NAME);
        this.formulaRecordsStream.setVersion(SAVED_RECORDS_VERSION);
        this.formulaRecordsStream.setName(FORMULA_RECORDS_STREAM_NAME);
        this.indexStream.setVersion(SAVED_RECORDS_VERSION);
        this.indexStream.setName(INDEX_STREAM_NAME);
        this.databaseSpilledFields.setVersion(SPILLED_MID_VERSION);
        this.databaseSpilledFields.setName(DATABASE_SPILLED_FIELDS_NAME);
        this.formulaSpilledFields.setVersion(SPILLED_MID_VERSION);
        this.formulaSpilledFields.setName(FORMULA_SPILLED_FIELDS_NAME);
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    /**
     * Returns the number of batches, not records, taken from the database manager when it exists
     * and otherwise from the formula manager; 0 before any manager is built.
     */
    protected int getBatchRecordCount() {
        if (this.databaseBatches != null) {
            return this.databaseBatches.getBatchCount();
        }
        if (this.formulaBatches != null) {
            return this.formulaBatches.getBatchCount();
        }
        return 0;
    }

    /**
     * Same preference as getBatchRecordCount; batch is a zero-based batch index, as the call with
     * 0 in fillSavedState shows.
     */
    protected int getBatchSize(int batch) {
        if (this.databaseBatches != null) {
            return this.databaseBatches.getBatchSize(batch);
        }
        if (this.formulaBatches != null) {
            return this.formulaBatches.getBatchSize(batch);
        }
        return 0;
    }

    /**
     * Maps the field's concrete class to its offset item in the SavedDataCache; only database,
     * formula and SQL expression definitions are accepted, and any other type raises
     * InvalidFieldDefinitionType.
     */
    private OffsetItem createFieldItem(FieldDefinition2 field) throws SavedDataException {
        OffsetItem offsetItem;
        if (field instanceof DatabaseFieldDefinition) {
            offsetItem = this.savedDataCache.getDatabaseField(field);
        }
        else if (field instanceof ReportFormula) {
            offsetItem = this.savedDataCache.getFormula(field);
        }
        else if (field instanceof SqlExpressionField) {
            offsetItem = this.savedDataCache.getSqlExpression(field);
        }
        else {
            throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
        }
        // A null item from the cache trips this assertion instead of being handed on to a batch.
        Assert.isTrue(offsetItem != null, "The offset item is null.");
        return offsetItem;
    }

    /**
     * Database and SQL expression fields flagged as memo or blob go to the recurring batches and
     * the rest of them to the database batches; formulas go to the formula batches, and any other
     * type raises InvalidFieldDefinitionType.
     */
    private BatchHandler getBatchForField(FieldDefinition2 field) throws SavedDataException {
        if (field instanceof DatabaseFieldDefinition || field instanceof SqlExpressionField) {
            return field.isMemoField() || field.isBlobField() ? this.recurringBatches : this.databaseBatches;
        }
        if (field instanceof ReportFormula) {
            return this.formulaBatches;
        }
        throw new SavedDataException(SavedDataResources.getFactory(), "InvalidFieldDefinitionType");
    }

    /**
     * A key that is already a RecordSortKey is reused by changing only its record number, so the
     * flags and batch managers it captured stay as they were; anything else, including null,
     * yields a new key.
     */
    public CellRange createRecordKey(CellRange recordKey, int recordNumber) throws SavedDataException {
        if (recordKey instanceof RecordSortKey) {
            ((RecordSortKey)recordKey).setRecordNumber(recordNumber);
            return recordKey;
        }
        return new RecordSortKey(recordNumber, this.savedDataCache, this.keepPrevious, this.keepCurrent, this.databaseBatches, this.formulaBatches, this.recurringBatches);
    }

    /**
     * Turns a (batch, index within batch) pair into a record number through the database manager,
     * or through the formula manager when there is no database manager, then builds or retargets
     * the key for that record.
     */
    private CellRange createBatchRecordKey(CellRange recordKey, int batchNumber, int recordNumber) throws SavedDataException {
        int recordNum;
        if (this.databaseBatches != null) {
            recordNum = this.databaseBatches.getRecordNumber(batchNumber, recordNumber);
        }
        else {
            if (this.formulaBatches == null) {
                throw new SavedDataException(SavedDataResources.getFactory(), "No database or formula batch managers");
            }
            recordNum = this.formulaBatches.getRecordNumber(batchNumber, recordNumber);
        }
        return this.createRecordKey(recordKey, recordNum);
    }

    /**
     * Appends and never clears: each item's stream offset is added in the collection's iteration
     * order.
     */
    private static void collectStreamOffsets(Collection valueItems, List serializedList) {
        Iterator valueItemIt = valueItems.iterator();
        while (valueItemIt.hasNext()) {
            ValueItem valueItem = (ValueItem)valueItemIt.next();
            serializedList.add(valueItem.getStreamOffset());
        }
    }

    /**
     * Snapshot for the listener: firstBatchSize is 0 when no batch exists, and streamOffsets
     * receives database fields, then formulas, then SQL expressions, so positions in the list
     * follow that grouping.
     */
    void fillSavedState(SavedDataListener listener) {
        listener.recordCount = this.getRecordCount();
        listener.batchCount = this.getBatchRecordCount();
        if (listener.batchCount > 0) {
            listener.firstBatchSize = this.getBatchSize(0);
        }
        else {
            listener.firstBatchSize = 0;
        }
        listener.ordered = this.ordered;
        collectStreamOffsets(this.savedDataCache.getDatabaseFields(), listener.streamOffsets);
        collectStreamOffsets(this.savedDataCache.getFormulas(), listener.streamOffsets);
        collectStreamOffsets(this.savedDataCache.getSqlExpressions(), listener.streamOffsets);
    }

    /**
     * Asks the database manager first, then formula, then recurring; with none built it throws
     * IllegalStateException.
     */
    public RecordPosition getRecordPosition(int recordIndex) {
        if (this.databaseBatches != null) {
            return this.databaseBatches.getRecordPosition(recordIndex);
        }
        if (this.formulaBatches != null) {
            return this.formulaBatches.getRecordPosition(recordIndex);
        }
        if (this.recurringBatches != null) {
            return this.recurringBatches.getRecordPosition(recordIndex);
        }
        throw new IllegalStateException("Can not get the record position when there are no recurring batches");
    }

    /**
     * Fills fieldValues with one value per field, in field order, read through a record key for
     * recordNumber; a FieldException is logged and rethrown as SavedDataException, leaving the
     * values gathered so far in the list.
     */
    public void getFieldValues(int recordNumber, List fields, List fieldValues) throws SavedDataException {
        int cnt = fields.size();
        fieldValues.clear();
        if (fieldValues instanceof ArrayList) {
            ((ArrayList)fieldValues).ensureCapacity(cnt);
        }
        try {
            CellRange recordKey = this.createRecordKey(this.defaultValues, recordNumber);
            for (int i = 0; i < cnt; ++i) {
                fieldValues.add(recordKey.getValue((FieldDefinition2)fields.get(i)));
            }
        }
        catch (FieldException fe) {
            log.error("Failed to fetch field values.");
            throw new SavedDataException(fe);
        }
    }

    /**
     * Clears the finished flag so loading can start again under the new ordering and sort entries;
     * the previous SortInfo is replaced, not merged.
     */
    public void setSortInfo(List fields, boolean isOrdered, SortInfo sortInfo) throws SavedDataException {
        this.finished = false;
        this.ordered = isOrdered;
        this.sortInfo = sortInfo;
    }

    /**
     * Adds one row: each existing batch manager starts a record, each non-null field's value goes
     * to the batch chosen by getBatchForField, and the database manager closes the record. The two
     * lists are parallel; a null field skips the value at the same index.
     */
    public void addRecord(List fields, List fieldValues) throws SavedDataException {
        // The first call builds the managers without stream names, since rows added in memory have
        // no saved-data stream yet.
        if (this.databaseBatches == null) {
            this.createBatchesWithoutStreams();
        }
        this.databaseBatches.startRecord();
        if (this.formulaBatches != null) {
            this.formulaBatches.startRecord();
        }
        if (this.recurringBatches != null) {
            this.recurringBatches.startRecord();
        }
        // A size mismatch trips this assertion after every manager has already started the record.
        Assert.isTrue(fields.size() == fieldValues.size(), "The number of fields != the number of values.");
        int cnt = fields.size();
        for (int i = 0; i < cnt; ++i) {
            FieldDefinition2 field = (FieldDefinition2)fields.get(i);
            if (field == null) {
                continue;
            }
            BatchHandler batch = this.getBatchForField(field);
            batch.putValue(this.createFieldItem(field), (FieldValue)fieldValues.get(i));
        }
        // endRecord gets the count before the increment, so the first record is numbered 0, the
        // second 1.
        this.databaseBatches.endRecord(this.getRecordCount());
        ++this.recordCount;
        // Unordered mode keeps the last batch sorted by insertion. If the new record is alone or
        // compares at or above its predecessor, it stays last; otherwise a binary search over
        // indexes 0 to newRecordNum - 1 finds its place, and at loop exit p, r and m are equal.
        // Keys 10, 20, 30 with new 15: 15 < 30; m=1, 15 < 20 so r=1, m=0; 15 > 10 so p=1, m=1;
        // inserting at 1 gives 10, 15, 20, 30.
        if (!this.ordered) {
            // binary search for the place of the new record within its batch
            int batchNum = this.databaseBatches.getBatchCount() - 1;
            int batchSize = this.databaseBatches.getBatchSize(batchNum);
            int newRecordNum = batchSize - 1;
            if (batchSize == 1) {
                return;
            }
            int compare = this.compareRecordKeys(batchNum, newRecordNum, batchNum, newRecordNum - 1, 0);
            if (compare >= 0) {
                return;
            }
            int p = 0;
            int r = newRecordNum - 1;
            int m = (p + r) / 2;
            int l = 0;
            int h = 0;
            // k is the sort entry to start from: compareRecordKeys returns ±(i + 1) for the
            // deciding entry i, so l and h record how deep the new record matched the upper and
            // lower bounds, and entries before min(l, h) are equal for every record between them
            // and can be skipped.
            for (int k = 0; p < r; k = Math.min(l, h)) {
                compare = this.compareRecordKeys(batchNum, newRecordNum, batchNum, m, k);
                // Zero comes back only for the same physical record; this branch moves past m as a
                // positive result would, without updating l or h.
                if (compare == 0) {
                    p = m + 1;
                    m = (p + r) / 2;
                }
                else if (compare < 0) {
                    r = m;
                    m = (p + r) / 2;
                    l = -compare - 1;
                }
                else {
                    p = m + 1;
                    m = (p + r) / 2;
                    h = compare - 1;
                }
            }
            // The formula batches are reordered at the same index so that row positions stay
            // matched between the two managers.
            this.databaseBatches.insertLastRecord(batchNum, m);
            if (this.formulaBatches != null) {
                this.formulaBatches.insertLastRecord(batchNum, m);
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Marks loading complete and lets every existing manager finish; readState instead restores
     * finished from record 45.
     */
    public void finishLoading() {
        this.finished = true;
        if (this.databaseBatches != null) {
            this.databaseBatches.finish();
        }
        if (this.formulaBatches != null) {
            this.formulaBatches.finish();
        }
        if (this.recurringBatches != null) {
            this.recurringBatches.finish();
        }
    }

    boolean isOrdered() {
        return this.ordered;
    }

    /**
     * writeTo and loadFrom are thin entry points; the record layout lives in writeState and
     * readState, which must stay mirror images.
     */
    public void writeTo(ObjectWriter context, ReportDocument mainDoc) throws ReportException {
        this.writeState(context, mainDoc);
    }

    public void loadFrom(RecordReader context, ReadContext readContext, ReportDocument mainDoc) throws ReportException {
        this.readState(context, readContext, mainDoc);
    }

    /**
     * Writes record 44 (sort entry count), record 45 (layout, counts, flags and, through
     * saveStreams, the stream table), each sort entry, and an empty record 46; readState reads the
     * same sequence.
     */
    private void writeState(ObjectWriter context, ReportDocument mainDoc) throws ReportException {
        mainDoc.getStreamManager();
        ReportDefinitionView reportDef = mainDoc.getDefinitionView();

        context.writeRecordHeader(44, 7 << 8 | 1, 1);
        int sortEntryCount = this.sortInfo.getEntryCount();
        context.writeShort(sortEntryCount);
        context.endRecord();

        int recordLen = this.savedDataCache.getFixedLength();
        int formulaLen = this.savedDataCache.getFormulaLength();
        int memoCount = this.savedDataCache.getLongFieldCount();
        // Lengths go out as shorts, under header version 7.1, only when both fit in an unsigned
        // 16-bit value, and readState reads them back with readUnsignedShort. A record length of
        // 70000 switches both lengths to ints under version 7.2.
        boolean useShort = recordLen <= 65535 && formulaLen <= 65535;
        if (useShort) {
            context.writeRecordHeader(45, 7 << 8 | 1, 2);
        }
        else {
            context.writeRecordHeader(45, 7 << 8 | 2, 2);
        }
        if (useShort) {
            context.writeShort(recordLen);
        }
        else {
            context.writeInt(recordLen);
        }
        // The long-field count is always a short, whatever the header version.
        context.writeShort(memoCount);
        if (useShort) {
            context.writeShort(formulaLen);
        }
        else {
            context.writeInt(formulaLen);
        }
        context.writeInt(this.recordCount);
        context.writeBoolean(this.ordered);
        context.writeBoolean(this.hasMemo);
        context.writeBoolean(this.hasFormulaMemo);
        context.writeBoolean(this.finished);
        context.writeBoolean(this.hasRecurring);
        context.writeShort(this.savedFlags);

        // Stream I/O and saved-data failures reach the caller as ReportException.
        try {
            this.saveStreams(mainDoc, context);
        }
        catch (IOException e) {
            ReportException re = new ReportException(e);
            throw re;
        }
        catch (SavedDataException e) {
            ReportException re = new ReportException(e);
            throw re;
        }

        // Closed only after saveStreams, so the stream table written by writeStreamInfo sits
        // inside record 45 after the flags.
        context.endRecord();
        SortEntry cursor;
        for (int i = 0; i < sortEntryCount; ++i) {
            cursor = this.sortInfo.getEntry(i);
            cursor.write(context, reportDef.getWriteContext());
        }

        context.writeRecordHeader(46, 7 << 8 | 1, 0);
        context.endRecord();
        // After a normal save the manager moves to the document's new directory, where saveStreams
        // attached the batches; when saving a copy it stays on the old directory and its original
        // streams.
        if (!mainDoc.isSavingCopy()) {
            Assert.isTrue(this.savedDataDirectory != mainDoc.getSavedDataDirectory());
            this.savedDataDirectory = mainDoc.getSavedDataDirectory();
        }
    }

    /**
     * Reads the sequence writeState produces. Record 44 must be version 7.1; record 45 carries
     * 16-bit lengths when its version is 7.1 and 32-bit ones otherwise. The stored layout is
     * checked against the SavedDataCache before the counts and flags are kept, the batch managers
     * are built once the stream table and flags are known, and the ranges are loaded last.
     */
    private void readState(RecordReader context, ReadContext readContext, ReportDocument mainDoc) throws ReportException {
        if (log.isInfoEnabled()) {
            log.info("Loading saved records.");
        }
        RecordHeader classVersion = context.readRecordHeader(44, 7 << 8 | 1, 2);
        if (log.isDebugEnabled()) {
            log.debug("Saved data schema: " + classVersion.version);
        }
        if (classVersion.version != (7 << 8 | 1)) {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidSavedDataVersion");
        }
        int sortEntryCount = context.readShort();
        context.endRecord();
        RecordHeader saveSchema = context.readRecordHeader(45, 7 << 8 | 2, 2);
        int recordLength = 0;
        int memoRecordCount = 0;
        int formulaLength = 0;
        if (saveSchema.version == (7 << 8 | 1)) {
            recordLength = context.readUnsignedShort();
        }
        else {
            recordLength = context.readInt();
        }
        memoRecordCount = context.readShort();
        if (saveSchema.version == (7 << 8 | 1)) {
            formulaLength = context.readUnsignedShort();
        }
        else {
            formulaLength = context.readInt();
        }
        // Runs before recordCount and the flags are assigned, so a mismatch throws with those
        // fields unchanged.
        this.checkStateConsistency(recordLength, formulaLength, memoRecordCount);
        this.recordCount = context.readInt();
        this.ordered = context.readBoolean();
        this.hasMemo = context.readBoolean();
        this.hasFormulaMemo = context.readBoolean();
        this.finished = context.readBoolean();
        this.hasRecurring = context.readBoolean();
        this.savedFlags = context.readShort();
        this.readStreamInfo(context, mainDoc);
        context.endRecord();
        // Needs hasRecurring, ordered and the stream names restored just above.
        this.createBatches();
        SortEntry cursor;
        for (int i = 0; i < sortEntryCount; ++i) {
            cursor = new SortEntry();
            cursor.read(context, readContext);
            // Entries are appended to the current SortInfo, which is not cleared first.
            this.sortInfo.addEntry(cursor);
        }
        context.readRecordHeader(46, 7 << 8 | 2, 2);
        context.endRecord();
        // Set only after readStreamInfo, which registered the streams against the directory held
        // before this assignment.
        this.savedDataDirectory = mainDoc.getSavedDataDirectory();
        // Hands each batch manager its stored ranges, read from the document's directory.
        this.saveBatches(this.savedDataDirectory);
    }

    /**
     * Compares the stored database record length, formula record length and long-field count with
     * the SavedDataCache. Every mismatch is added to one log message with both numbers, for
     * example a cache length of 120 against a stored 128, and then a single ReportException is
     * thrown.
     */
    private void checkStateConsistency(int databaseRecordLength, int formulaRecordLength, int databaseMemoCount) throws ReportException {
        boolean consistent = true;
        int dbRecordLengthSavedData = this.savedDataCache.getFixedLength();
        int formulaRecordLengthSavedData = this.savedDataCache.getFormulaLength();
        int memoCountSavedData = this.savedDataCache.getLongFieldCount();
        StringBuffer errorMsg = new StringBuffer();
        errorMsg.append("The report state has values that are out of sync with equivalent values in the saved data.");
        if (dbRecordLengthSavedData != databaseRecordLength) {
            consistent = false;
            errorMsg.append(" The report state's database record length (").append(Integer.toString(dbRecordLengthSavedData)).append(") != the saved data's database record length (").append(Integer.toString(databaseRecordLength)).append(").");
        }
        if (formulaRecordLengthSavedData != formulaRecordLength) {
            consistent = false;
            errorMsg.append(" The report state's recurring formula record length (").append(Integer.toString(formulaRecordLengthSavedData)).append(") != the saved data's recurring formula record length (").append(Integer.toString(formulaRecordLength)).append(").");
        }
        if (memoCountSavedData != databaseMemoCount) {
            consistent = false;
            errorMsg.append(" The report state's number of database memos (").append(Integer.toString(memoCountSavedData)).append(") != the saved data's number of database memos (").append(Integer.toString(databaseMemoCount)).append(").");
        }
        if (!consistent) {
            errorMsg.append(" Throwing the saved data out.");
            log.error(errorMsg);
            throw new ReportException(SavedDataResources.getFactory(), "ReportStateInconsistentWithSavedData");
        }
    }

    /**
     * Writes the stream table: int id and short version for the saved records, memo, formula and
     * index streams; the spilled-fields flag; byte length and record count for saved records,
     * formula, index and memo, in that order; the two memo counts; four short range counts and the
     * ranges; then id, short version, byte length and record count for both spilled streams.
     * readStreamInfo relies on this exact order.
     */
    private void writeStreamInfo(ObjectWriter context) throws ReportException {
        if (log.isInfoEnabled()) {
            log.info("Storing saved records stream info.");
        }
        int savedRecordsVersion = this.savedRecordsStream.getStreamId();
        int versionBank = this.savedRecordsStream.getVersion();
        // The saved records stream must be exactly 9.0, while the other three may be any version
        // up to 9.0; readStreamInfo applies the same rules.
        Assert.isTrue(versionBank == SAVED_RECORDS_VERSION);
        context.writeInt(savedRecordsVersion);
        context.writeShort(versionBank);
        int memoValuesVersion = this.memoValuesStream.getStreamId();
        versionBank = this.memoValuesStream.getVersion();
        Assert.isTrue(versionBank <= MEMO_VALUES_VERSION);
        context.writeInt(memoValuesVersion);
        context.writeShort(versionBank);
        int formulaRecordsVersion = this.formulaRecordsStream.getStreamId();
        versionBank = this.formulaRecordsStream.getVersion();
        Assert.isTrue(versionBank <= FORMULA_VERSION);
        context.writeInt(formulaRecordsVersion);
        context.writeShort(versionBank);
        int indexStreamVersion = this.indexStream.getStreamId();
        versionBank = this.indexStream.getVersion();
        Assert.isTrue(versionBank <= INDEX_VERSION);
        context.writeInt(indexStreamVersion);
        context.writeShort(versionBank);
        context.writeBoolean(this.hasSpilledFields);
        int recordOffset = this.savedRecordsStream.getByteLength();
        int recordLength = this.savedRecordsStream.getRecordCount();
        context.writeInt(recordOffset);
        context.writeInt(recordLength);
        recordOffset = this.formulaRecordsStream.getByteLength();
        recordLength = this.formulaRecordsStream.getRecordCount();
        context.writeInt(recordOffset);
        context.writeInt(recordLength);
        recordOffset = this.indexStream.getByteLength();
        recordLength = this.indexStream.getRecordCount();
        context.writeInt(recordOffset);
        context.writeInt(recordLength);
        recordOffset = this.memoValuesStream.getByteLength();
        recordLength = this.memoValuesStream.getRecordCount();
        context.writeInt(recordOffset);
        context.writeInt(recordLength);
        context.writeInt(this.databaseMemoCount);
        context.writeInt(this.formulaMemoCount);
        int dbRangeCount = this.databaseRanges.size();
        int formRangeCount = this.formulaRanges.size();
        int recurRangeCount = this.recurringRanges.size();
        int memoRangeCount = this.memoRanges.size();
        // Counts go out as shorts and readStreamInfo reads them with readShort, so each list has
        // to stay within 32767 ranges to round-trip.
        context.writeShort(dbRangeCount);
        context.writeShort(formRangeCount);
        context.writeShort(recurRangeCount);
        context.writeShort(memoRangeCount);
        RecordRange cursor;
        int i = 0;
        while (i < dbRangeCount) {
            cursor = (RecordRange)this.databaseRanges.get(i);
            cursor.write(context);
            ++i;
        }
        i = 0;
        while (i < formRangeCount) {
            cursor = (RecordRange)this.formulaRanges.get(i);
            cursor.write(context);
            ++i;
        }
        i = 0;
        while (i < recurRangeCount) {
            cursor = (RecordRange)this.recurringRanges.get(i);
            cursor.write(context);
            ++i;
        }
        i = 0;
        while (i < memoRangeCount) {
            cursor = (RecordRange)this.memoRanges.get(i);
            cursor.write(context);
            ++i;
        }
        // Each spilled stream is written as int id, short version, int byte length and int record
        // count, the layout readStreamInfo expects.
        int strByteCount = this.databaseSpilledFields.getStreamId();
        int formCfCount = this.databaseSpilledFields.getVersion();
        int strStgRecordOffset = this.databaseSpilledFields.getByteLength();
        int formulaRecordLengthRec = this.databaseSpilledFields.getRecordCount();
        context.writeInt(strByteCount);
        context.writeShort(formCfCount);
        context.writeInt(strStgRecordOffset);
        context.writeInt(formulaRecordLengthRec);
        strByteCount = this.formulaSpilledFields.getStreamId();
        formCfCount = this.formulaSpilledFields.getVersion();
        strStgRecordOffset = this.formulaSpilledFields.getByteLength();
        formulaRecordLengthRec = this.formulaSpilledFields.getRecordCount();
        context.writeInt(strByteCount);
        context.writeShort(formCfCount);
        context.writeInt(strStgRecordOffset);
        context.writeInt(formulaRecordLengthRec);
    }

    /**
     * Restores the stream table in writeStreamInfo's order. Each id is reserved in the document
     * before its version is checked, so a rejected stream still holds its id. Every section after
     * the spilled-fields flag is read only while bytes remain in the record, so a shorter record
     * leaves the later lengths, memo counts, ranges and spilled streams as they were.
     */
    private void readStreamInfo(RecordReader context, ReportDocument mainDoc) throws ReportException {
        int info = 0;
        int version = 0;
        if (log.isInfoEnabled()) {
            log.info("Loading saved records stream info.");
        }
        info = context.readInt();
        version = context.readShort();
        this.savedRecordsStream.setStreamId(info);
        this.savedRecordsStream.setVersion(version);
        mainDoc.reserveStreamId(info);
        // Exactly 9.0 is required here; the memo, formula and index checks below reject only
        // versions newer than 9.0.
        if (version != SAVED_RECORDS_VERSION) {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidSavedDataStreamVersion");
        }
        info = context.readInt();
        version = context.readShort();
        this.memoValuesStream.setStreamId(info);
        this.memoValuesStream.setVersion(version);
        mainDoc.reserveStreamId(info);
        if (version > MEMO_VALUES_VERSION) {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidMemoStreamVersion");
        }
        info = context.readInt();
        version = context.readShort();
        this.formulaRecordsStream.setStreamId(info);
        this.formulaRecordsStream.setVersion(version);
        mainDoc.reserveStreamId(info);
        if (version > FORMULA_VERSION) {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidFormulaStreamVersion");
        }
        info = context.readInt();
        version = context.readShort();
        this.indexStream.setStreamId(info);
        this.indexStream.setVersion(version);
        mainDoc.reserveStreamId(info);
        if (version > INDEX_VERSION) {
            throw new ReportException(SavedDataResources.getFactory(), "InvalidIndexStreamVersion");
        }
        this.hasSpilledFields = context.readBoolean();
        if (context.getRemainingBytes() > 0) {
            int stringByteCount = context.readInt();
            int stringCfCount = context.readInt();
            this.savedRecordsStream.setByteLength(stringByteCount);
            this.savedRecordsStream.setRecordCount(stringCfCount);
            stringByteCount = context.readInt();
            stringCfCount = context.readInt();
            this.formulaRecordsStream.setByteLength(stringByteCount);
            this.formulaRecordsStream.setRecordCount(stringCfCount);
            stringByteCount = context.readInt();
            stringCfCount = context.readInt();
            this.indexStream.setByteLength(stringByteCount);
            this.indexStream.setRecordCount(stringCfCount);
            stringByteCount = context.readInt();
            stringCfCount = context.readInt();
            this.memoValuesStream.setByteLength(stringByteCount);
            this.memoValuesStream.setRecordCount(stringCfCount);
        }
        if (context.getRemainingBytes() > 0) {
            this.databaseMemoCount = context.readInt();
        }
        if (context.getRemainingBytes() > 0) {
            this.formulaMemoCount = context.readInt();
        }
        if (context.getRemainingBytes() > 0) {
            int dbRangeCount = 0;
            int formRangeCount = 0;
            int recurRangeCount = 0;
            int memoRangeCount = 0;
            // Ranges are replaced, not appended, but only when this section is present.
            this.databaseRanges.clear();
            this.formulaRanges.clear();
            this.recurringRanges.clear();
            this.memoRanges.clear();
            dbRangeCount = context.readShort();
            formRangeCount = context.readShort();
            recurRangeCount = context.readShort();
            memoRangeCount = context.readShort();
            RecordRange rr = null;
            for (int i = 0; i < dbRangeCount; ++i) {
                rr = new RecordRange();
                rr.read(context);
                this.databaseRanges.add(rr);
            }
            for (int i = 0; i < formRangeCount; ++i) {
                rr = new RecordRange();
                rr.read(context);
                this.formulaRanges.add(rr);
            }
            for (int i = 0; i < recurRangeCount; ++i) {
                rr = new RecordRange();
                rr.read(context);
                this.recurringRanges.add(rr);
            }
            for (int i = 0; i < memoRangeCount; ++i) {
                rr = new RecordRange();
                rr.read(context);
                this.memoRanges.add(rr);
            }
            // The spilled streams form the last optional block; without it they keep the ids,
            // names and versions they already had.
            if (context.getRemainingBytes() > 0) {
                int databaseSpilledFieldsOffset = context.readInt();
                int databaseSpilledFieldsVersion = context.readShort();
                int databaseSpilledFieldsByteCount = context.readInt();
                int databaseSpilledFieldsCfCount = context.readInt();
                mainDoc.reserveStreamId(databaseSpilledFieldsOffset);
                this.databaseSpilledFields.setStreamId(databaseSpilledFieldsOffset);
                this.databaseSpilledFields.setVersion(databaseSpilledFieldsVersion);
                this.databaseSpilledFields.setByteLength(databaseSpilledFieldsByteCount);
                this.databaseSpilledFields.setRecordCount(databaseSpilledFieldsCfCount);
                int formulaSpilledFieldsOffset = context.readInt();
                int formulaSpilledFieldsVersion = context.readShort();
                int formulaSpilledFieldsByteCount = context.readInt();
                int formulaSpilledFieldsCfCount = context.readInt();
                mainDoc.reserveStreamId(formulaSpilledFieldsOffset);
                this.formulaSpilledFields.setStreamId(formulaSpilledFieldsOffset);
                this.formulaSpilledFields.setVersion(formulaSpilledFieldsVersion);
                this.formulaSpilledFields.setByteLength(formulaSpilledFieldsByteCount);
                this.formulaSpilledFields.setRecordCount(formulaSpilledFieldsCfCount);
            }
        }
        // Each stream with a non-zero id is registered against getDirectoryEntry, which still
        // returns the directory held before readState replaces it.
        StreamManager streams = mainDoc.getStreamManager();
        if (this.savedRecordsStream.getStreamId() != 0) {
            streams.registerStream(this.savedRecordsStream, this.getDirectoryEntry());
        }
        if (this.formulaRecordsStream.getStreamId() != 0) {
            streams.registerStream(this.formulaRecordsStream, this.getDirectoryEntry());
        }
        if (this.memoValuesStream.getStreamId() != 0) {
            streams.registerStream(this.memoValuesStream, this.getDirectoryEntry());
        }
        if (this.indexStream.getStreamId() != 0) {
            streams.registerStream(this.indexStream, this.getDirectoryEntry());
        }
        if (this.databaseSpilledFields.getStreamId() != 0) {
            streams.registerStream(this.databaseSpilledFields, this.getDirectoryEntry());
        }
        if (this.formulaSpilledFields.getStreamId() != 0) {
            streams.registerStream(this.formulaSpilledFields, this.getDirectoryEntry());
        }
    }

    /**
     * Builds managers from the SavedDataCache layout: database batches for a non-zero fixed
     * length, formula batches for a non-zero formula length, recurring batches when long fields
     * exist. Database and formula managers are bound to their spilled-field stream names and the
     * recurring one to the memo stream; each gets the ordered flag, then the 1000-record limit,
     * hasRecurring and its record length.
     */
    private void createBatches() {
        Assert.isTrue(this.savedDataCache.getFixedLength() >= 4, "The database record length < 4.");
        if (this.savedDataCache.getFixedLength() != 0) {
            this.databaseBatches = new DatabaseBatchManager(this.databaseSpilledFields.getStreamName(), this.encryption, this.progressMonitor);
            this.databaseBatches.setOrdered(this.isOrdered());
        }
        if (this.savedDataCache.getFormulaLength() != 0) {
            this.formulaBatches = new FormulaBatchManager(this.formulaSpilledFields.getStreamName(), this.encryption, this.progressMonitor);
            this.formulaBatches.setOrdered(this.isOrdered());
        }
        if (this.savedDataCache.getLongFieldCount() > 0) {
            this.recurringBatches = new RecurringBatchManager(this.savedDataCache.getLongFieldCount(), this.memoValuesStream.getStreamName(), this.encryption, this.progressMonitor);
            this.recurringBatches.setOrdered(this.isOrdered());
        }
        if (this.formulaBatches != null) {
            this.formulaBatches.configure(MAX_FORMULA_BATCH_RECORDS, this.hasRecurring);
            this.formulaBatches.setRecordLength(this.savedDataCache.getFormulaLength());
        }
        // Configured without a null check, relying on the assertion's fixed length of at least 4,
        // which makes the first branch create the database manager.
        this.databaseBatches.configure(MAX_DATABASE_BATCH_RECORDS, this.hasRecurring);
        this.databaseBatches.setRecordLength(this.savedDataCache.getFixedLength());
    }

    /**
     * Same construction as createBatches but with null stream names, used by addRecord when rows
     * are built in memory; hasRecurring is whatever the field holds at that moment.
     */
    private void createBatchesWithoutStreams() {
        Assert.isTrue(this.savedDataCache.getFixedLength() >= 4, "The database record length < 4.");
        if (this.savedDataCache.getFixedLength() != 0) {
            this.databaseBatches = new DatabaseBatchManager(null, this.encryption, this.progressMonitor);
            this.databaseBatches.setOrdered(this.isOrdered());
        }
        if (this.savedDataCache.getFormulaLength() != 0) {
            this.formulaBatches = new FormulaBatchManager(null, this.encryption, this.progressMonitor);
            this.formulaBatches.setOrdered(this.isOrdered());
        }
        if (this.savedDataCache.getLongFieldCount() > 0) {
            this.recurringBatches = new RecurringBatchManager(this.savedDataCache.getLongFieldCount(), null, this.encryption, this.progressMonitor);
            this.recurringBatches.setOrdered(this.isOrdered());
        }
        if (this.formulaBatches != null) {
            this.formulaBatches.configure(MAX_FORMULA_BATCH_RECORDS, this.hasRecurring);
            this.formulaBatches.setRecordLength(this.savedDataCache.getFormulaLength());
        }
        this.databaseBatches.configure(MAX_DATABASE_BATCH_RECORDS, this.hasRecurring);
        this.databaseBatches.setRecordLength(this.savedDataCache.getFixedLength());
    }

    /**
     * Writes every stream into the document's new directory, then the stream table. For each
     * stream a StreamInfo copy keeps the id and byte length from before the save, while
     * saveRecordStream moves the live StreamInfo to a new id. Once writeStreamInfo has recorded
     * the new streams, a copy save restores the old values and range offsets, and a normal save
     * attaches the batches to the new streams.
     */
    private void saveStreams(ReportDocument mainDoc, ObjectWriter context) throws IOException, SavedDataException, ReportException {
        int strStgLength;
        List streamBatches;
        StreamInfo memoValuesStreamCopy;
        StreamInfo recurringStream;
        StreamInfo formulaSpilledFieldsCopy;
        StreamInfo formulaSpilledFieldsStream;
        StreamInfo formulaRecordsStreamCopy;
        StreamInfo formulaRecordsStream;
        StreamInfo databaseSpilledFieldsCopy;
        StreamInfo databaseSpilledFieldsStream;
        StreamInfo savedRecordsStreamCopy;
        StreamInfo savedRecordsStream;
        boolean spilledRecords;
        DirectoryEntry oldSavedDataDirectory = this.savedDataDirectory;
        DirectoryEntry newSavedDataDirectory = mainDoc.getSavedDataDirectory();
        // The new directory must differ from the one the current streams live in.
        Assert.isTrue(newSavedDataDirectory != oldSavedDataDirectory);
        savedRecordsStreamCopy = null;
        databaseSpilledFieldsCopy = null;
        formulaRecordsStreamCopy = null;
        formulaSpilledFieldsCopy = null;
        memoValuesStreamCopy = null;
        recurringStream = null;
        // With no records nothing is written and every copy stays null, so only the stream table
        // is stored.
        if (this.getRecordCount() > 0) {
            // streamBatches is shared by the calls below; saveRecordStream clears it on return, so
            // each call sees only the managers added just before it.
            streamBatches = new ArrayList();
            spilledRecords = false;
            if (this.databaseBatches != null) {
                // The saved records stream receives the database records followed by the recurring
                // batches' records.
                streamBatches.add(this.databaseBatches);
                if (this.recurringBatches != null) {
                    streamBatches.add(this.recurringBatches);
                }
                savedRecordsStream = this.savedRecordsStream;
                savedRecordsStreamCopy = new StreamInfo(savedRecordsStream);
                SavedRecordsManager.saveRecordStream(mainDoc, savedRecordsStreamCopy, oldSavedDataDirectory, newSavedDataDirectory, savedRecordsStream, streamBatches, this.databaseRanges, spilledRecords);
                // A second pass over the database manager writes its spilled fields to their own
                // stream; spilledRecords keeps the database ranges and shifts their spilled
                // offsets instead of their stream offsets.
                if (this.databaseBatches.hasSpilledFields()) {
                    spilledRecords = true;
                    streamBatches.add(this.databaseBatches);
                    databaseSpilledFieldsStream = this.databaseSpilledFields;
                    databaseSpilledFieldsCopy = new StreamInfo(databaseSpilledFieldsStream);
                    SavedRecordsManager.saveRecordStream(mainDoc, databaseSpilledFieldsCopy, oldSavedDataDirectory, newSavedDataDirectory, databaseSpilledFieldsStream, streamBatches, this.databaseRanges, spilledRecords);
                    spilledRecords = false;
                }
            }
            if (this.formulaBatches != null) {
                streamBatches.add(this.formulaBatches);
                formulaRecordsStream = this.formulaRecordsStream;
                formulaRecordsStreamCopy = new StreamInfo(formulaRecordsStream);
                SavedRecordsManager.saveRecordStream(mainDoc, formulaRecordsStreamCopy, oldSavedDataDirectory, newSavedDataDirectory, formulaRecordsStream, streamBatches, this.formulaRanges, spilledRecords);
                if (this.formulaBatches.hasSpilledFields()) {
                    spilledRecords = true;
                    streamBatches.add(this.formulaBatches);
                    formulaSpilledFieldsStream = this.formulaSpilledFields;
                    formulaSpilledFieldsCopy = new StreamInfo(formulaSpilledFieldsStream);
                    SavedRecordsManager.saveRecordStream(mainDoc, formulaSpilledFieldsCopy, oldSavedDataDirectory, newSavedDataDirectory, formulaSpilledFieldsStream, streamBatches, this.formulaRanges, spilledRecords);
                    spilledRecords = false;
                }
            }
            // Memo values go through saveMemoStream, which writes and shifts the memoRanges list.
            if (this.recurringBatches != null) {
                recurringStream = this.memoValuesStream;
                memoValuesStreamCopy = new StreamInfo(recurringStream);
                this.saveMemoStream(mainDoc, memoValuesStreamCopy, oldSavedDataDirectory, newSavedDataDirectory, recurringStream);
            }
        }
        // Written while the live StreamInfo fields describe the new streams.
        this.writeStreamInfo(context);
        if (this.getRecordCount() > 0) {
            // When saving a copy the manager keeps working on its original streams: each live
            // StreamInfo is replaced by the copy taken before the save, and ranges are shifted by
            // the copy's byte length minus the live one, undoing the shift made while saving. A
            // copy with id 0 had no stream before, so the ranges built during this save describe
            // only the copy and are cleared.
            if (mainDoc.isSavingCopy()) {
                // a copy was written: keep describing the original streams
                if (savedRecordsStreamCopy != null) {
                    if (savedRecordsStreamCopy.getStreamId() == 0) {
                        this.databaseRanges.clear();
                    }
                    else if (this.savedRecordsStream.getByteLength() != savedRecordsStreamCopy.getByteLength()) {
                        strStgLength = savedRecordsStreamCopy.getByteLength() - this.savedRecordsStream.getByteLength();
                        SavedRecordsManager.shiftRecordOffsets(this.databaseRanges, strStgLength, false);
                    }
                    this.savedRecordsStream = savedRecordsStreamCopy;
                }
                if (databaseSpilledFieldsCopy != null) {
                    if (this.databaseSpilledFields.getByteLength() != databaseSpilledFieldsCopy.getByteLength()) {
                        strStgLength = databaseSpilledFieldsCopy.getByteLength() - this.databaseSpilledFields.getByteLength();
                        SavedRecordsManager.shiftRecordOffsets(this.databaseRanges, strStgLength, true);
                    }
                    this.databaseSpilledFields = databaseSpilledFieldsCopy;
                }
                if (formulaRecordsStreamCopy != null) {
                    if (formulaRecordsStreamCopy.getStreamId() == 0) {
                        this.formulaRanges.clear();
                    }
                    else if (this.formulaRecordsStream.getByteLength() != formulaRecordsStreamCopy.getByteLength()) {
                        strStgLength = formulaRecordsStreamCopy.getByteLength() - this.formulaRecordsStream.getByteLength();
                        SavedRecordsManager.shiftRecordOffsets(this.formulaRanges, strStgLength, false);
                    }
                    this.formulaRecordsStream = formulaRecordsStreamCopy;
                }
                if (formulaSpilledFieldsCopy != null) {
                    if (this.formulaSpilledFields.getByteLength() != formulaSpilledFieldsCopy.getByteLength()) {
                        strStgLength = formulaSpilledFieldsCopy.getByteLength() - this.formulaSpilledFields.getByteLength();
                        SavedRecordsManager.shiftRecordOffsets(this.formulaRanges, strStgLength, true);
                    }
                    this.formulaSpilledFields = formulaSpilledFieldsCopy;
                }
                if (memoValuesStreamCopy != null) {
                    if (memoValuesStreamCopy.getStreamId() == 0) {
                        this.memoRanges.clear();
                    }
                    else if (this.memoValuesStream.getByteLength() != memoValuesStreamCopy.getByteLength()) {
                        strStgLength = memoValuesStreamCopy.getByteLength() - this.memoValuesStream.getByteLength();
                        SavedRecordsManager.shiftRecordOffsets(this.memoRanges, strStgLength, false);
                    }
                    this.memoValuesStream = memoValuesStreamCopy;
                }
            }
            else {
                // A normal save points each manager at its stream in the new directory; the
                // recurring manager reads its records from the saved records stream, where they
                // follow the database records, and its values from the memo stream.
                if (this.databaseBatches != null) {
                    this.databaseBatches.attachStream(this.savedRecordsStream.getStreamName(), newSavedDataDirectory);
                    if (this.databaseBatches.hasSpilledFields()) {
                        this.databaseBatches.setSpilledStreamName(this.databaseSpilledFields.getStreamName());
                    }
                }
                if (this.formulaBatches != null) {
                    this.formulaBatches.attachStream(this.formulaRecordsStream.getStreamName(), newSavedDataDirectory);
                    if (this.formulaBatches.hasSpilledFields()) {
                        this.formulaBatches.setSpilledStreamName(this.formulaSpilledFields.getStreamName());
                    }
                }
                if (this.recurringBatches != null) {
                    this.recurringBatches.attachStream(this.savedRecordsStream.getStreamName(), newSavedDataDirectory);
                    this.recurringBatches.setMemoStreamName(this.memoValuesStream.getStreamName());
                }
            }
        }
    }

    /**
     * Allocates a new id for stream, registers it in newDirectory and opens an output. With no id
     * in streamCopy, the batches write their records, or only their spilled fields when
     * spilledRecords is set, from the output's current length and their counts are summed;
     * otherwise the old stream's bytes are copied and ranges shifted by the change in byte length.
     * Both branches clear the batches list at the end.
     */
    static void saveRecordStream(ReportDocument mainDoc, StreamInfo streamCopy, DirectoryEntry oldDirectory, DirectoryEntry newDirectory, StreamInfo stream, List batches, List rangeList, boolean spilledRecords) throws IOException, SavedDataException {
        if (log.isInfoEnabled()) {
            log.info("Saving saved records to stream");
        }
        StreamManager streams = mainDoc.getStreamManager();
        int newStreamOffset = streams.allocateStreamId(streamCopy, oldDirectory);
        stream.setStreamId(newStreamOffset);
        streams.registerStream(stream, newDirectory);
        StreamOutput sink = streams.openOutput(stream, newDirectory);
        int oldStreamOffset = streamCopy.getStreamId();
        // The same id in the same directory would mean writing over the source while copying it;
        // the assertion marks this as a state that must not occur.
        if (oldStreamOffset == newStreamOffset && oldDirectory == newDirectory) {
            Assert.isTrue(false);
            return;
        }
        if (oldStreamOffset == 0) {
            // The output's current length becomes the base byte length recorded for this stream.
            stream.setByteLength((int)sink.getTarget().length());
            if (!spilledRecords) {
                // A fresh non-spilled write empties rangeList so the batches refill it; a spilled
                // pass keeps the ranges filled by the records pass.
                rangeList.clear();
            }
            int recordCount = 0;
            int batchCount = batches.size();
            for (int i = 0; i < batchCount; ++i) {
                BatchHandler savedRecordsStream = (BatchHandler)batches.get(i);
                Assert.isTrue(savedRecordsStream != null);
                if (spilledRecords) {
                    recordCount += savedRecordsStream.writeSpilledFields(sink);
                    continue;
                }
                recordCount += savedRecordsStream.writeRecords(sink, rangeList);
            }
            stream.setRecordCount(recordCount);
        }
        else {
            StreamCopy.copy(streamCopy, oldDirectory, stream, sink.getTarget());
            // A stream recorded at byte length 100 and copied to one recorded at 40 gives an
            // adjustment of -60 for every range offset.
            int recordLengthAdjustment = stream.getByteLength() - streamCopy.getByteLength();
            if (recordLengthAdjustment != 0) {
                SavedRecordsManager.shiftRecordOffsets(rangeList, recordLengthAdjustment, spilledRecords);
            }
            // The old stream is released only on a normal save; a copy save leaves it for the
            // manager, which goes on using it.
            if (!mainDoc.isSavingCopy()) {
                streams.releaseStream(streamCopy, oldDirectory);
            }
        }
        batches.clear();
    }

    /**
     * Memo counterpart of saveRecordStream: the recurring manager writes its memos into memoRanges
     * on a fresh stream, or the old stream is copied and memoRanges shifted, here even when the
     * adjustment is 0.
     */
    void saveMemoStream(ReportDocument mainDoc, StreamInfo streamCopy, DirectoryEntry oldDirectory, DirectoryEntry newDirectory, StreamInfo stream) throws IOException, SavedDataException {
        if (log.isInfoEnabled()) {
            log.info("Saving memo values to stream");
        }
        StreamManager streams = mainDoc.getStreamManager();
        int newStreamOffset = streams.allocateStreamId(streamCopy, oldDirectory);
        stream.setStreamId(newStreamOffset);
        streams.registerStream(stream, newDirectory);
        StreamOutput sink = streams.openOutput(stream, newDirectory);
        int oldStreamOffset = streamCopy.getStreamId();
        if (oldStreamOffset == newStreamOffset && oldDirectory == newDirectory) {
            Assert.isTrue(false);
            return;
        }
        if (oldStreamOffset != 0) {
            StreamCopy.copy(streamCopy, oldDirectory, stream, sink.getTarget());
            int recordLengthAdjustment = stream.getByteLength() - streamCopy.getByteLength();
            SavedRecordsManager.shiftRecordOffsets(this.memoRanges, recordLengthAdjustment, false);
            if (!mainDoc.isSavingCopy()) {
                streams.releaseStream(streamCopy, oldDirectory);
            }
        }
        else {
            stream.setByteLength((int)sink.getTarget().length());
            stream.setRecordCount(this.recurringBatches.writeMemos(sink, this.memoRanges));
        }
    }

    /**
     * Adds the adjustment to every range's spilled offset when spilledRecords is set, otherwise to
     * its stream offset; offsets 0 and 4096 shifted by 512 become 512 and 4608.
     */
    static void shiftRecordOffsets(List recordRanges, int recordLengthAdjustment, boolean spilledRecords) {
        if (spilledRecords) {
            int count = recordRanges.size();
            RecordRange recordRange = null;
            for (int i = 0; i < count; ++i) {
                recordRange = (RecordRange)recordRanges.get(i);
                recordRange.setSpilledOffset(recordRange.getSpilledOffset() + recordLengthAdjustment);
            }
        }
        else {
            int count = recordRanges.size();
            RecordRange recordRange = null;
            for (int i = 0; i < count; ++i) {
                recordRange = (RecordRange)recordRanges.get(i);
                recordRange.setStreamOffset(recordRange.getStreamOffset() + recordLengthAdjustment);
            }
        }
    }

    /**
     * Loads the stored ranges into the batch managers after readState and returns whether formulas
     * must be invalidated. databaseRanges holds the primary ranges first and, as its last
     * memoRanges.size() entries, the recurring ranges. Within each group firstRecord is rebuilt as
     * a running total: counts 1000, 1000 and 250 give 0, 1000 and 2000. Returns false at once when
     * there are no records.
     */
    private boolean saveBatches(DirectoryEntry savedDataDirectory) {
        DirectoryEntry directoryEntry = savedDataDirectory;
        boolean forceInvalidation = false;
        if (this.recordCount == 0) {
            return false;
        }
        if (this.databaseBatches != null) {
            String streamName = this.savedRecordsStream.getStreamName();
            int totalDatabaseRangeCount = this.databaseRanges.size();
            int primaryRangeCount = totalDatabaseRangeCount - this.memoRanges.size();
            ArrayList<RecordRange> primaryRanges = new ArrayList<RecordRange>();
            int recordOffset = 0;
            for (int start = 0; start < primaryRangeCount; ++start) {
                RecordRange range = (RecordRange) this.databaseRanges.get(start);
                range.setFirstRecord(recordOffset);
                primaryRanges.add(range);
                recordOffset += range.getRecordCount();
            }
            this.databaseBatches.loadRanges(streamName, directoryEntry, primaryRanges);
            // A single primary range marks the records as ordered.
            if (primaryRangeCount == 1) {
                this.ordered = true;
            }
            primaryRanges.clear();
            // Recurring ranges are loaded only when long fields exist and a memo stream was
            // allocated; they come from the saved records stream, where saveStreams put them after
            // the database records.
            if (this.savedDataCache.getLongFieldCount() > 0 && this.memoValuesStream.getStreamId() != 0) {
                streamName = this.savedRecordsStream.getStreamName();
                recordOffset = 0;
                for (int start = primaryRangeCount; start < totalDatabaseRangeCount; ++start) {
                    RecordRange range = (RecordRange) this.databaseRanges.get(start);
                    range.setFirstRecord(recordOffset);
                    primaryRanges.add(range);
                    recordOffset += range.getRecordCount();
                }
                this.recurringBatches.setMemoRanges(this.memoRanges);
                this.recurringBatches.loadRanges(streamName, directoryEntry, primaryRanges);
                primaryRanges.clear();
            }
        }
        int totalFormulaRangeCount;
        // setFirstRecord changes the shared RecordRange objects, so the running totals reach
        // formulaRanges, which is the list loadRanges receives.
        if (this.savedDataCache.getFormulaLength() > 0 && this.formulaRecordsStream.getStreamId() != 0) {
            RecordRange range;
            String streamName = this.formulaRecordsStream.getStreamName();
            totalFormulaRangeCount = this.formulaRanges.size();
            ArrayList<RecordRange> primaryRanges = new ArrayList<RecordRange>();
            int recordOffset = 0;
            for (int i = 0; i < totalFormulaRangeCount; ++i) {
                range = (RecordRange) this.formulaRanges.get(i);
                range.setFirstRecord(recordOffset);
                primaryRanges.add(range);
                recordOffset += range.getRecordCount();
            }
            this.formulaBatches.loadRanges(streamName, directoryEntry, this.formulaRanges);
            // Formula rows must line up with database rows; a different record count or batch
            // count is logged and makes the method return true.
            if (this.formulaBatches.getRecordCount() != this.recordCount) {
                log.error("Formula record count does not match total record count.  Formulas will be invalidated.");
                forceInvalidation = true;
            }
            if (this.formulaBatches != null && this.formulaBatches.getBatchCount() != this.databaseBatches.getBatchCount()) {
                log.error("Formula batch count does not match database batch count.  Formulas will be invalidated.");
                forceInvalidation = true;
            }
        }
        return forceInvalidation;
    }

    EncryptionKeys getEncryption() {
        return this.encryption;
    }

    /**
     * The array returned is the one held by the EncryptionKeys object passed to the constructor.
     */
    byte[] getKeyBytes() {
        return this.encryption.key;
    }

    byte[] getIvBytes() {
        return this.encryption.iv;
    }

    /**
     * Orders two locators by the full sort, starting at the first sort entry.
     */
    public int compareLocators(RecordLocator locator1, RecordLocator locator2) throws SavedDataException {
        return this.compareRecordKeys(locator1.getBatchNumber(), locator1.getRecordNumber(), locator2.getBatchNumber(), locator2.getRecordNumber(), 0);
    }

    /**
     * Retargets the shared left and right keys to the two (batch, index) positions and compares
     * them from sort entry ordinal onwards.
     */
    public int compareRecordKeys(int batch1, int record1, int batch2, int record2, int ordinal) throws SavedDataException {
        Assert.isTrue(this.sortInfo != null, "The record sort info is null.");
        this.leftSortKey = this.createBatchRecordKey(this.leftSortKey, batch1, record1);
        this.rightSortKey = this.createBatchRecordKey(this.rightSortKey, batch2, record2);
        return this.compareSortKeys(this.leftSortKey, this.rightSortKey, ordinal);
    }

    /**
     * Returns -(i + 1) or i + 1, where i is the deciding sort entry, so the magnitude tells
     * addRecord how deep two records matched. notSorted entries and unsortable fields are skipped,
     * descending entries swap the operands, and null sorts before non-null. When all entries tie,
     * physical record numbers decide with -1 or 1, the same magnitude as a decision at entry 0; 0
     * means the same record.
     */
    public int compareSortKeys(CellRange leftSortKeys, CellRange rightSortKeys, int ordinal) throws SavedDataException {
        Assert.isTrue(this.sortInfo != null, "The record sort info is null.");
        int sortEntryCount = this.sortInfo.getEntryCount();
        int index = ordinal;
        // Starting just after a special sort entry would split it from the entry it acts on, so
        // the start moves back one to evaluate the pair together.
        if (index > 0) {
            SortEntry prevCursor = this.sortInfo.getEntry(index - 1);
            if (prevCursor.isSpecialSort()) {
                --index;
            }
        }
        SortEntry cursor = null;
        FieldDefinition2 field = null;
        for (int i = index; i < sortEntryCount; ++i) {
            cursor = this.sortInfo.getEntry(i);
            field = cursor.getField();
            try {
                if (cursor.getSortKind() == FieldKind.notSorted || field.getValueType() == ValueType.unsortable) continue;
                FieldValue leftValue = leftSortKeys.getValue(field);
                FieldValue rightValue = rightSortKeys.getValue(field);
                // With entries A ascending and B descending, equal A values and B values 5 and 3
                // are swapped to 3 and 5, giving -2.
                if (cursor.getSortKind() == FieldKind.descending) {
                    FieldValue temp = leftValue;
                    leftValue = rightValue;
                    rightValue = temp;
                }
                int comparison = 0;
                if (leftValue == null && rightValue == null) {
                    comparison = 0;
                }
                else if (leftValue == null) {
                    comparison = -(i + 1);
                }
                else if (rightValue == null) {
                    comparison = i + 1;
                }
                else {
                    // ValueComparator needs both values of the same class; a fresh comparator is
                    // built per entry from the SortInfo's options and the entry's compare mode.
                    Assert.isTrue(leftValue.getClass() == rightValue.getClass());
                    ValueComparator valueComparer = new ValueComparator(this.sortInfo.getCompareOptions(), cursor.getCompareMode());
                    comparison = valueComparer.compare(leftValue, rightValue);
                    if (cursor.isSpecialSort() && comparison == 0) {
                        Assert.isTrue(((ReportFormula)field).isSpecialSortFormula());
                        // unless the value is 2, the following sort entry is skipped
                        if (valueComparer.compare(leftValue, NumberValue.fromLong(2L)) != 0) {
                            // The loop's own ++i then runs as well, so the next entry is skipped
                            // entirely.
                            ++i;
                        }
                    }
                }
                if (comparison < 0) {
                    return -(i + 1);
                }
                if (comparison > 0) return i + 1;
            }
            catch (FieldException fe) {
                log.warn("Failed to fetch a value for field " + field.getFieldName() + " when comparing records.", fe);
                throw new SavedDataException(fe);
            }
        }
        // Both keys must be RecordSortKey objects, which is what createRecordKey builds.
        int leftRecord = ((RecordSortKey)leftSortKeys).getRecordNumber();
        int rightRecord = ((RecordSortKey)rightSortKeys).getRecordNumber();
        if (leftRecord < rightRecord) {
            return -1;
        }
        if (leftRecord > rightRecord) {
            return 1;
        }
        log.error("Two records have the same physical record number.");
        return 0;
    }

    /**
     * Applies to keys built afterwards; leftSortKey and rightSortKey keep the flags they were
     * created with, because createRecordKey only changes their record number.
     */
    public void setFlags(boolean keepPrevious, boolean keepCurrent) {
        this.keepPrevious = keepPrevious;
        this.keepCurrent = keepCurrent;
    }

    public DirectoryEntry getDirectoryEntry() {
        return this.savedDataDirectory;
    }

    /**
     * Replaces the directory used when registering and releasing streams; no stream is moved.
     */
    public void setDirectoryEntry(DirectoryEntry value) {
        this.savedDataDirectory = value;
    }

    /**
     * Releases all six streams from the current directory; streams with id 0 are skipped by
     * flushStream.
     */
    public void flushStreams(ReportDocument mainDoc) {
        this.flushStream(this.savedRecordsStream, mainDoc);
        this.flushStream(this.memoValuesStream, mainDoc);
        this.flushStream(this.formulaRecordsStream, mainDoc);
        this.flushStream(this.indexStream, mainDoc);
        this.flushStream(this.databaseSpilledFields, mainDoc);
        this.flushStream(this.formulaSpilledFields, mainDoc);
    }

    /**
     * When the document does not keep stream ids, the id is reset to 0, so a later flush skips the
     * stream and the next save writes it afresh instead of copying.
     */
    private void flushStream(StreamInfo stream, ReportDocument mainDoc) {
        if (stream.getStreamId() == 0) {
            return;
        }
        boolean slowFlush = !mainDoc.keepsStreamIds();
        StreamManager streams = mainDoc.getStreamManager();
        streams.releaseStream(stream, this.getDirectoryEntry());
        if (slowFlush) {
            stream.setStreamId(0);
        }
    }

    /**
     * Flushes each batch manager that exists; unlike flushStreams it leaves stream ids untouched.
     */
    void flushBatches() {
        if (this.databaseBatches != null) {
            this.databaseBatches.flush();
        }
        if (this.formulaBatches != null) {
            this.formulaBatches.flush();
        }
        if (this.recurringBatches != null) {
            this.recurringBatches.flush();
        }
    }
}
