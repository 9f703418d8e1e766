/*
 * Holds the batch entries for a saved report's database and formula fields, with eight lazily
 * created working streams, their offsets and four saved stream indexes. loadBatches walks every
 * record of a batch source, decodes each field's bytes located through the data rules' cache
 * entry, and passes the value to that field's entry. read parses the serialized block, registers
 * stream ids, rebuilds the entries and then copies each saved index range into its working stream;
 * write emits the same layout in the same order. Each entry is built with a reference to this
 * object, and commitSwap syncs the entries and deletes temporary streams.
 */
package com.dranetor.reports.saveddata.format;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.DataCache;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.io.StreamIndex;
import com.dranetor.reports.common.io.StreamOffset;
import com.dranetor.reports.common.io.StreamStore;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldReference;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.cache.CacheEntry;
import com.dranetor.reports.saveddata.rules.DataRules;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BatchStreams {

    /**
     * Set from outside through setDbSwapped; while true, the next commitSwap exchanges the
     * database burst and batch-index adapters and then clears it.
     */
    private boolean dbSwapped = false;

    /**
     * Formula counterpart of dbSwapped, consumed and cleared by commitSwap in the same way.
     */
    private boolean formulaSwapped = false;

    /**
     * BatchEntry objects for database fields and database parameters. loadBatches adds them in
     * field-reference order and read adds them in record order. findEntry searches the list
     * linearly.
     */
    private List dbEntries;

    /**
     * BatchEntry objects for formula fields, filled the same ways as dbEntries.
     */
    private List formulaEntries;

    /**
     * Gives loadBatches one CacheEntry per field, whose data is compared with each record's bytes
     * to decide whether the field has its own value there.
     */
    private DataRules dataSource;

    private ReportDefinitionView reportDefinition;

    /**
     * Creates and deletes working streams by StreamStore.Kind; every getter and clear method calls
     * through it, so any of them fails if it is null, as the no-argument constructor leaves it.
     */
    private StreamStore streamStore;

    private DataCache streamFactory;

    /**
     * Saved descriptors (id, count, start, size) for the four persisted streams; write serializes
     * them and read replaces each with a new object filled from the record.
     */
    private StreamIndex dbBatchIndex;

    private StreamIndex dbBurstValue;

    private StreamIndex formulaBatchIndex;

    private StreamIndex formulaBurstValue;

    /**
     * Working adapters start null and are created on first request by their getters; the clear
     * methods and commitSwap delete the store's stream and null the field, so the next getter call
     * creates a new one.
     */
    private StreamAdapter dbBatchIndexStream;

    private StreamAdapter dbBurstStream;

    private StreamAdapter dbBurstValueStream;

    private StreamAdapter dbIndexStream;

    private StreamAdapter formulaBatchIndexStream;

    private StreamAdapter formulaBurstStream;

    private StreamAdapter formulaIndexStream;

    private StreamAdapter formulaValueStream;

    /**
     * Each offset is bound to one StreamStore.Kind in initStreams; a getter seeds it from the new
     * stream's length, and writeStream moves it to the output length after a copy.
     */
    private StreamOffset dbBatchIndexOffset;

    private StreamOffset dbBurstStreamOffset;

    private StreamOffset dbBurstValueOffset;

    private StreamOffset dbIndexOffset;

    private StreamOffset formulaBatchIndexOffset;

    private StreamOffset formulaBurstOffset;

    private StreamOffset formulaIndexOffset;

    private StreamOffset formulaValueOffset;

    /**
     * Same text as the literal names initStreams sets on the indexes.
     */
    private static final String DB_BATCH_INDEX_NAME = "DBBatchIndexStream";

    private static final String DB_BURST_VALUE_NAME = "DBBurstValueStream";

    private static final String FORMULA_BATCH_INDEX_NAME = "FormulaBatchIndexStream";

    private static final String FORMULA_BURST_VALUE_NAME = "FormulaBurstValueStream";

    /**
     * Each limit equals the 2048 that initStreams sets as the maximum size and that writeStreams
     * tests saved index sizes against.
     */
    private static final int MAX_DB_BATCH_SIZE = 2048;

    private static final int MAX_DB_BURST_SIZE = 2048;

    private static final int MAX_FORMULA_BATCH_SIZE = 2048;

    private static final int MAX_FORMULA_BURST_SIZE = 2048;

    /**
     * All lists, indexes and offsets are created before initStreams runs, because initStreams
     * calls methods on every one of them.
     */
    BatchStreams(DataRules source, ReportDefinitionView definition, StreamStore store, DataCache factory) {
        super();
        this.dbEntries = new ArrayList();
        this.formulaEntries = new ArrayList();
        this.dbBatchIndex = new StreamIndex();
        this.dbBurstValue = new StreamIndex();
        this.formulaBatchIndex = new StreamIndex();
        this.formulaBurstValue = new StreamIndex();
        this.dbBatchIndexOffset = new StreamOffset();
        this.dbBurstStreamOffset = new StreamOffset();
        this.dbBurstValueOffset = new StreamOffset();
        this.dbIndexOffset = new StreamOffset();
        this.formulaBatchIndexOffset = new StreamOffset();
        this.formulaBurstOffset = new StreamOffset();
        this.formulaIndexOffset = new StreamOffset();
        this.formulaValueOffset = new StreamOffset();
        this.dataSource = source;
        this.reportDefinition = definition;
        this.streamStore = store;
        this.streamFactory = factory;
        this.dbSwapped = false;
        this.formulaSwapped = false;
        this.dbBatchIndexStream = null;
        this.dbBurstStream = null;
        this.dbBurstValueStream = null;
        this.dbIndexStream = null;
        this.formulaBatchIndexStream = null;
        this.formulaBurstStream = null;
        this.formulaIndexStream = null;
        this.formulaValueStream = null;
        this.initStreams();
    }

    /**
     * Leaves the data rules, definition and store null, and the cache factory keeps its default
     * null, so any method that calls through one of them fails on such an instance.
     */
    private BatchStreams() {
        super();
        this.dbEntries = new ArrayList();
        this.formulaEntries = new ArrayList();
        this.dbBatchIndex = new StreamIndex();
        this.dbBurstValue = new StreamIndex();
        this.formulaBatchIndex = new StreamIndex();
        this.formulaBurstValue = new StreamIndex();
        this.dbBatchIndexOffset = new StreamOffset();
        this.dbBurstStreamOffset = new StreamOffset();
        this.dbBurstValueOffset = new StreamOffset();
        this.dbIndexOffset = new StreamOffset();
        this.formulaBatchIndexOffset = new StreamOffset();
        this.formulaBurstOffset = new StreamOffset();
        this.formulaIndexOffset = new StreamOffset();
        this.formulaValueOffset = new StreamOffset();
        this.dataSource = null;
        this.reportDefinition = null;
        this.streamStore = null;
        this.dbSwapped = false;
        this.formulaSwapped = false;
        this.dbBatchIndexStream = null;
        this.dbBurstStream = null;
        this.dbBurstValueStream = null;
        this.dbIndexStream = null;
        this.formulaBatchIndexStream = null;
        this.formulaBurstStream = null;
        this.formulaIndexStream = null;
        this.formulaValueStream = null;
        this.initStreams();
    }

    /**
     * Names the four saved indexes, gives each a maximum size of 2048 and ties each of the eight
     * offsets to its stream kind. read later replaces the index objects, so the names set here do
     * not carry over to the loaded ones.
     */
    private void initStreams() {
        this.dbBatchIndex.setName("DBBatchIndexStream");
        this.dbBatchIndex.setMaxSize(2048);
        this.dbBurstValue.setName("DBBurstValueStream");
        this.dbBurstValue.setMaxSize(2048);
        this.formulaBatchIndex.setName("FormulaBatchIndexStream");
        this.formulaBatchIndex.setMaxSize(2048);
        this.formulaBurstValue.setName("FormulaBurstValueStream");
        this.formulaBurstValue.setMaxSize(2048);
        this.dbBatchIndexOffset.bindKind(StreamStore.Kind.DB_BATCH_INDEX);
        this.dbBurstStreamOffset.bindKind(StreamStore.Kind.DB_BURST);
        this.dbBurstValueOffset.bindKind(StreamStore.Kind.DB_BURST_VALUE);
        this.dbIndexOffset.bindKind(StreamStore.Kind.DB_INDEX);
        this.formulaBatchIndexOffset.bindKind(StreamStore.Kind.FORMULA_BATCH_INDEX);
        this.formulaBurstOffset.bindKind(StreamStore.Kind.FORMULA_BURST);
        this.formulaIndexOffset.bindKind(StreamStore.Kind.FORMULA_INDEX);
        this.formulaValueOffset.bindKind(StreamStore.Kind.FORMULA_VALUE);
    }

    /**
     * Searches only the list that matches the field's kind, comparing with equals, and returns the
     * first match or null. A field that is neither a database field, a database parameter nor a
     * formula hits the assertion and, if that returns, yields null.
     */
    private BatchEntry findEntry(FieldDefinition def) {
        BatchEntry found = null;
        BatchEntry test = null;
        if (def.isDatabaseField() || def.isDatabaseParameter()) {
            int count = this.dbEntries.size();
            for (int i = 0; i < count; i++) {
                test = (BatchEntry)this.dbEntries.get(i);
                if (test.getField().equals(def)) {
                    found = test;
                    break;
                }
            }
        }
        else if (def.isFormulaField()) {
            int count = this.formulaEntries.size();
            for (int i = 0; i < count; i++) {
                test = (BatchEntry)this.formulaEntries.get(i);
                if (test.getField().equals(def)) {
                    found = test;
                    break;
                }
            }
        }
        else {
            Assert.check(false, "This should be an exception, right?");
        }
        return found;
    }

    /**
     * Entries for a kind are built only when that kind's list is still empty, one per matching
     * field reference, so later loads of the same kind reuse them. Each record is then read once
     * and every entry of the kind receives a value for that record index.
     */
    private void loadBatches(BatchSource source) throws IOException, SavedDataException {
        ReportDefinitionView definition = this.getReportDefinition();
        List fieldRefs = definition.getFieldReferences();
        int count = fieldRefs.size();
        // No field references means there is nothing to build or load, and finishEntries is not
        // reached.
        if (count == 0) {
            return;
        }
        BatchKind batchKind = source.getHeader().getKind();
        BatchEntry dbEntry = null;
        // && binds tighter than ||, so this reads as (database kind with no database entries) or
        // (formula kind with no formula entries).
        if (batchKind == BatchKind.DATABASE && this.dbEntries.size() == 0 || batchKind == BatchKind.FORMULA && this.formulaEntries.size() == 0) {
            FieldReference fieldRef = null;
            for (int i = 0; i < count; ++i) {
                fieldRef = (FieldReference)fieldRefs.get(i);
                // Database parameters share the database list, so both kinds of field become a
                // DbBatchEntry.
                if (batchKind == BatchKind.DATABASE && (fieldRef.getField().isDatabaseField() || fieldRef.getField().isDatabaseParameter())) {
                    dbEntry = new DbBatchEntry(fieldRef, this);
                    this.dbEntries.add(dbEntry);
                }
                else if (batchKind == BatchKind.FORMULA && fieldRef.getField().isFormulaField()) {
                    dbEntry = new FormulaBatchEntry(fieldRef, this);
                    this.formulaEntries.add(dbEntry);
                }
            }
        }
        List entries = null;
        if (batchKind == BatchKind.DATABASE) {
            entries = this.dbEntries;
        }
        else if (batchKind == BatchKind.FORMULA) {
            entries = this.formulaEntries;
        }
        else {
            Assert.check(false, "Probably throw an exception that the batch type is invalid.");
        }
        // A kind with no matching fields leaves its list empty, so no record is read.
        if (entries.size() == 0) {
            return;
        }
        // the value is kept from the previous entry when a record has no data for this field
        FieldValue value = null;
        int recordCount = source.getRecordCount();
        for (int i = 0; i < recordCount; ++i) {
            // The record's bytes are fetched once and shared by all entries of the kind.
            byte[] batchData = source.getRecord(i, null);
            for (int p = 0; p < entries.size(); ++p) {
                BatchEntry batchEntry = (BatchEntry)entries.get(p);
                FieldDefinition batchDef = batchEntry.getField();
                CacheEntry cacheEntry = this.dataSource.getCacheEntry(batchDef);
                // Differing bytes mean the field has no data in this record. A database field then
                // fails the assertion in strict mode or gets null; formula and special fields skip
                // both branches and keep the last value set, whether it came from an earlier entry
                // in this record or from the previous record.
                if (!ReportObject.sameBytes(batchData, cacheEntry.getData())) {
                    if (!batchDef.isFormulaField() && !batchDef.isSpecialField()) {
                        if (definition.isStrictMode()) {
                            Assert.check(false);
                        }
                        else {
                            value = null;
                        }
                    }
                }
                else {
                    // Fixed-size types use the field's declared byte size; strings replace it with
                    // a measured length below.
                    int length = batchDef.getSizeInBytes();
                    ValueType type = batchDef.getValue();
                    int pos = cacheEntry.getOffset();
                    // The length steps two bytes at a time until the first byte of a pair is zero,
                    // testing only that byte. Example: bytes 41 00 42 00 00 00 at pos give length
                    // 0, then 2, then stop at 4, so the length is 4 and the terminator is
                    // excluded.
                    if (type == ValueType.STRING) {
                        // strings are two-byte characters ending at a zero byte
                        for (length = 0; batchData[pos + length] != 0; length += 2) {}
                    }
                    // The decoded value goes to the entry below and also stays in value for the
                    // following iterations.
                    value = FieldValue.fromBytes(batchData, pos, length, type, false, source.getDataFlags());
                }
                // Record indexes must stay below 65535; this is checked before every load.
                Assert.check(i < 65535);
                // The entry receives the value, the batch source and the record index; the value
                // may be null for a database field with no data.
                batchEntry.load(value, source, i);
            }
        }
        // Reached only after every record of this kind has been loaded into every entry.
        this.finishEntries();
    }

    /**
     * Returns the same field reference list that loadBatches walks when building entries.
     */
    List getReportEntries() {
        ReportDefinitionView definition = this.getReportDefinition();
        return definition.getFieldReferences();
    }

    int getPageMax() {
        ReportDefinitionView definition = this.getReportDefinition();
        return definition.getPageMax();
    }

    /**
     * Syncs every database entry. If dbSwapped is set, it then exchanges the burst and batch-index
     * adapters, records the new batch-index adapter's position as its offset and clears the flag;
     * the formula group follows the same steps. Last, it deletes the database index, formula
     * value, database burst and formula burst streams, so after a swap the adapter moved into the
     * burst slot is dropped as well.
     */
    private void commitSwap() throws FileNotFoundException, IOException {
        for (int j = this.dbEntries.size(), i = 0; i < j; ++i) {
            ((BatchEntry)this.dbEntries.get(i)).sync();
        }
        if (this.dbSwapped) {
            StreamAdapter tmp = this.dbBurstStream;
            this.dbBurstStream = this.dbBatchIndexStream;
            this.dbBatchIndexStream = tmp;
            // Example: if the former burst adapter stood at position 300 when it was moved into
            // the batch-index slot, the batch-index offset becomes 300.
            long length = this.dbBatchIndexStream.getPosition();
            this.dbBatchIndexOffset.setOffset(length);
            this.dbSwapped = false;
        }
        for (int j = this.formulaEntries.size(), i = 0; i < j; ++i) {
            ((BatchEntry)this.formulaEntries.get(i)).sync();
        }
        if (this.formulaSwapped) {
            StreamAdapter tmp = this.formulaBurstStream;
            this.formulaBurstStream = this.formulaBatchIndexStream;
            this.formulaBatchIndexStream = tmp;
            long length = this.formulaBatchIndexStream.getPosition();
            this.formulaBatchIndexOffset.setOffset(length);
            this.formulaSwapped = false;
        }
        // Each delete runs only when its adapter is non-null, so a stream never created here, or
        // already removed, is not deleted again.
        if (this.dbIndexStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_INDEX);
            this.dbIndexStream = null;
        }
        if (this.formulaValueStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_VALUE);
            this.formulaValueStream = null;
        }
        if (this.dbBurstStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_BURST);
            this.dbBurstStream = null;
        }
        if (this.formulaBurstStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_BURST);
            this.formulaBurstStream = null;
        }
    }

    ReportDefinitionView getReportDefinition() {
        return this.reportDefinition;
    }

    /**
     * The first call creates the stream in the store, wraps it and seeds the offset's next value
     * with the new adapter's length; later calls return the same adapter until a clear method
     * nulls it, or commitSwap moves it. The other seven getters follow the same pattern for their
     * own kinds.
     */
    StreamAdapter getDbBatchIndexStream() throws IOException {
        if (this.dbBatchIndexStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.DB_BATCH_INDEX);
            this.dbBatchIndexStream = new StreamAdapter(os);
            this.dbBatchIndexOffset.setNextOffset(this.dbBatchIndexStream.getLength());
        }
        return this.dbBatchIndexStream;
    }

    /**
     * commitSwap nulls this adapter whenever it exists, so a call after a commit creates a new
     * burst stream.
     */
    StreamAdapter getDbBurstStream() throws IOException {
        if (this.dbBurstStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.DB_BURST);
            this.dbBurstStream = new StreamAdapter(os);
            this.dbBurstStreamOffset.setNextOffset(this.dbBurstStream.getLength());
        }
        return this.dbBurstStream;
    }

    StreamAdapter getDbBurstValueStream() throws IOException {
        if (this.dbBurstValueStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.DB_BURST_VALUE);
            this.dbBurstValueStream = new StreamAdapter(os);
            this.dbBurstValueOffset.setNextOffset(this.dbBurstValueStream.getLength());
        }
        return this.dbBurstValueStream;
    }

    /**
     * Also deleted and nulled by every commitSwap, so each commit cycle starts with a new index
     * stream.
     */
    StreamAdapter getDbIndexStream() throws IOException {
        if (this.dbIndexStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.DB_INDEX);
            this.dbIndexStream = new StreamAdapter(os);
            this.dbIndexOffset.setNextOffset(this.dbIndexStream.getLength());
        }
        return this.dbIndexStream;
    }

    StreamAdapter getFormulaBatchIndexStream() throws IOException {
        if (this.formulaBatchIndexStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.FORMULA_BATCH_INDEX);
            this.formulaBatchIndexStream = new StreamAdapter(os);
            this.formulaBatchIndexOffset.setNextOffset(this.formulaBatchIndexStream.getLength());
        }
        return this.formulaBatchIndexStream;
    }

    /**
     * Deleted and nulled by every commitSwap, like the database burst stream.
     */
    StreamAdapter getFormulaBurstStream() throws IOException {
        if (this.formulaBurstStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.FORMULA_BURST);
            this.formulaBurstStream = new StreamAdapter(os);
            this.formulaBurstOffset.setNextOffset(this.formulaBurstStream.getLength());
        }
        return this.formulaBurstStream;
    }

    StreamAdapter getFormulaIndexStream() throws IOException {
        if (this.formulaIndexStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.FORMULA_INDEX);
            this.formulaIndexStream = new StreamAdapter(os);
            this.formulaIndexOffset.setNextOffset(this.formulaIndexStream.getLength());
        }
        return this.formulaIndexStream;
    }

    /**
     * Deleted and nulled by every commitSwap, so values written here do not outlive a commit.
     */
    StreamAdapter getFormulaValueStream() throws IOException {
        if (this.formulaValueStream == null) {
            OutputStream2 os = this.streamStore.createStream(StreamStore.Kind.FORMULA_VALUE);
            this.formulaValueStream = new StreamAdapter(os);
            this.formulaValueOffset.setNextOffset(this.formulaValueStream.getLength());
        }
        return this.formulaValueStream;
    }

    /**
     * The offset getters return each StreamOffset's current value, which writeStream, commitSwap
     * and the four setters below update.
     */
    long getDbBatchIndexOffset() {
        return this.dbBatchIndexOffset.getOffset();
    }

    long getDbBurstStreamOffset() {
        return this.dbBurstStreamOffset.getOffset();
    }

    long getDbBurstValueOffset() {
        return this.dbBurstValueOffset.getOffset();
    }

    long getDbIndexOffset() {
        return this.dbIndexOffset.getOffset();
    }

    long getFormulaBatchIndexOffset() {
        return this.formulaBatchIndexOffset.getOffset();
    }

    long getFormulaBurstOffset() {
        return this.formulaBurstOffset.getOffset();
    }

    long getFormulaIndexOffset() {
        return this.formulaIndexOffset.getOffset();
    }

    long getFormulaValueOffset() {
        return this.formulaValueOffset.getOffset();
    }

    /**
     * Only four offsets have setters; in this class the other four are touched only by their
     * getters' setNextOffset call.
     */
    void setDbBatchIndexOffset(long offset) {
        this.dbBatchIndexOffset.setOffset(offset);
    }

    void setDbBurstValueOffset(long offset) {
        this.dbBurstValueOffset.setOffset(offset);
    }

    void setFormulaBatchIndexOffset(long offset) {
        this.formulaBatchIndexOffset.setOffset(offset);
    }

    void setFormulaIndexOffset(long offset) {
        this.formulaIndexOffset.setOffset(offset);
    }

    /**
     * Writes a block opened with 110 and closed with 111 (both with 1793): the two entry counts,
     * then for each of the four indexes its id, count and start as index values and its size as a
     * count, then every database entry and every formula entry with the definition's format
     * properties. read expects exactly this order.
     */
    void write(ObjectWriter writer) throws SerializationException, ReportException {
        StreamIndex dbBatchIdxTmp = this.dbBatchIndex;
        StreamIndex dbBurstValTmp = this.dbBurstValue;
        StreamIndex formulaBatchIdxTmp = this.formulaBatchIndex;
        StreamIndex formulaBurstValTmp = this.formulaBurstValue;
        writer.writeBlock(110, 1793, 1);
        int dbCount = this.dbEntries.size();
        writer.writeCount(dbCount);
        int formulaCount = this.formulaEntries.size();
        writer.writeCount(formulaCount);
        writer.endHeader();
        writer.writeIndexValue(this.dbBatchIndex.getId());
        writer.writeIndexValue(this.dbBatchIndex.getCount());
        writer.writeIndexValue(this.dbBatchIndex.getStart());
        // The size is written where read takes the maximum size, so a saved size becomes the
        // loaded index's limit.
        writer.writeCount(this.dbBatchIndex.getSize());
        writer.writeIndexValue(this.dbBurstValue.getId());
        writer.writeIndexValue(this.dbBurstValue.getCount());
        writer.writeIndexValue(this.dbBurstValue.getStart());
        writer.writeCount(this.dbBurstValue.getSize());
        writer.writeIndexValue(this.formulaBatchIndex.getId());
        writer.writeIndexValue(this.formulaBatchIndex.getCount());
        writer.writeIndexValue(this.formulaBatchIndex.getStart());
        writer.writeCount(this.formulaBatchIndex.getSize());
        writer.writeIndexValue(this.formulaBurstValue.getId());
        writer.writeIndexValue(this.formulaBurstValue.getCount());
        writer.writeIndexValue(this.formulaBurstValue.getStart());
        writer.writeCount(this.formulaBurstValue.getSize());
        for (int i = 0; i < dbCount; ++i) {
            ((BatchEntry)this.dbEntries.get(i)).write(writer, this.reportDefinition.getFormatProperties());
        }
        for (int i = 0; i < formulaCount; ++i) {
            ((BatchEntry)this.formulaEntries.get(i)).write(writer, this.reportDefinition.getFormatProperties());
        }
        writer.writeBlock(111, 1793, 0);
        writer.endHeader();
        if (this.reportDefinition.getDocument().isPreservingVersion()) {
            this.dbBatchIndex = dbBatchIdxTmp;
            this.dbBurstValue = dbBurstValTmp;
            this.formulaBatchIndex = formulaBatchIdxTmp;
            this.formulaBurstValue = formulaBurstValTmp;
        }
    }

    /**
     * Mirrors write: counts, the four index descriptors, the entries, then the closing block. Each
     * stream id is registered with the document before its index uses it. Entries are appended to
     * the lists, so reading into an object that already holds entries keeps the old ones first.
     */
    void read(RecordReader stream, ReportDocument document) throws SerializationException, ReportException, IOException {
        stream.readBlock(110, 1793, 111);
        int dbCount = stream.readCount();
        int formulaCount = stream.readCount();
        stream.endHeader();
        this.dbBatchIndex = new StreamIndex();
        int streamId = stream.readValue();
        document.registerStream(streamId);
        this.dbBatchIndex.setId(streamId);
        this.dbBatchIndex.setCount(stream.readValue());
        this.dbBatchIndex.setStart(stream.readValue());
        this.dbBatchIndex.setMaxSize(stream.readCount());
        this.dbBurstValue = new StreamIndex();
        streamId = stream.readValue();
        document.registerStream(streamId);
        this.dbBurstValue.setId(streamId);
        this.dbBurstValue.setCount(stream.readValue());
        this.dbBurstValue.setStart(stream.readValue());
        this.dbBurstValue.setMaxSize(stream.readCount());
        this.formulaBatchIndex = new StreamIndex();
        streamId = stream.readValue();
        document.registerStream(streamId);
        this.formulaBatchIndex.setId(streamId);
        this.formulaBatchIndex.setCount(stream.readValue());
        this.formulaBatchIndex.setStart(stream.readValue());
        this.formulaBatchIndex.setMaxSize(stream.readCount());
        this.formulaBurstValue = new StreamIndex();
        streamId = stream.readValue();
        document.registerStream(streamId);
        this.formulaBurstValue.setId(streamId);
        this.formulaBurstValue.setCount(stream.readValue());
        this.formulaBurstValue.setStart(stream.readValue());
        this.formulaBurstValue.setMaxSize(stream.readCount());
        DataCache cache = document.getDataCache();
        // Only indexes with a nonzero count are added to the document's data cache against its
        // batch source; an index with count zero is neither cached nor copied later.
        if (this.dbBatchIndex.getCount() != 0) {
            cache.addIndex(this.dbBatchIndex, document.getBatchSource());
        }
        if (this.dbBurstValue.getCount() != 0) {
            cache.addIndex(this.dbBurstValue, document.getBatchSource());
        }
        if (this.formulaBatchIndex.getCount() != 0) {
            cache.addIndex(this.formulaBatchIndex, document.getBatchSource());
        }
        if (this.formulaBurstValue.getCount() != 0) {
            cache.addIndex(this.formulaBurstValue, document.getBatchSource());
        }
        BatchEntry entry = null;
        for (int i = 0; i < dbCount; ++i) {
            entry = null;
            // entry is nulled before each call, so every read starts with no existing entry.
            entry = DbBatchEntry.read(stream, this, entry, this.reportDefinition.getFormatProperties());
            this.dbEntries.add(entry);
        }
        for (int i = 0; i < formulaCount; ++i) {
            entry = null;
            entry = FormulaBatchEntry.read(stream, this, entry, this.reportDefinition.getFormatProperties());
            this.formulaEntries.add(entry);
        }
        stream.readBlock(111, 1793, 46);
        stream.endHeader();
        // Runs last, after the entries exist, because an oversized index clears its group's
        // entries as well as its streams.
        this.writeStreams(document.getBatchSource());
    }

    /**
     * Clears the database group first, then the formula group.
     */
    private void clearStreams() throws IOException {
        this.clearDbStreams();
        this.clearFormulaStreams();
    }

    /**
     * Drops every database entry, zeroes the ids of the two database indexes that hold data, and
     * deletes whichever of the four database streams exist, nulling their adapters so the getters
     * recreate them.
     */
    private void clearDbStreams() throws IOException {
        this.dbEntries.clear();
        this.resetStream(this.dbBatchIndex);
        this.resetStream(this.dbBurstValue);
        if (this.dbBatchIndexStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_BATCH_INDEX);
            this.dbBatchIndexStream = null;
        }
        if (this.dbBurstStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_BURST);
            this.dbBurstStream = null;
        }
        if (this.dbBurstValueStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_BURST_VALUE);
            this.dbBurstValueStream = null;
        }
        if (this.dbIndexStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.DB_INDEX);
            this.dbIndexStream = null;
        }
    }

    /**
     * Same steps as clearDbStreams for the formula group's entries, its two indexes and its four
     * streams.
     */
    private void clearFormulaStreams() throws IOException {
        this.formulaEntries.clear();
        this.resetStream(this.formulaBatchIndex);
        this.resetStream(this.formulaBurstValue);
        if (this.formulaBatchIndexStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_BATCH_INDEX);
            this.formulaBatchIndexStream = null;
        }
        if (this.formulaBurstStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_BURST);
            this.formulaBurstStream = null;
        }
        if (this.formulaIndexStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_INDEX);
            this.formulaIndexStream = null;
        }
        if (this.formulaValueStream != null) {
            this.streamStore.deleteStream(StreamStore.Kind.FORMULA_VALUE);
            this.formulaValueStream = null;
        }
    }

    /**
     * Zeroes the id of each of the four saved indexes that holds data.
     */
    void resetStreams() {
        this.resetStream(this.dbBatchIndex);
        this.resetStream(this.dbBurstValue);
        this.resetStream(this.formulaBatchIndex);
        this.resetStream(this.formulaBurstValue);
    }

    /**
     * An index with count zero is left unchanged; otherwise only its id becomes 0, while count,
     * start and size keep their values.
     */
    void resetStream(StreamIndex index) {
        if (index.getCount() == 0) {
            return;
        }
        index.setId(0);
    }

    boolean isDbSwapped() {
        return this.dbSwapped;
    }

    boolean isFormulaSwapped() {
        return this.formulaSwapped;
    }

    /**
     * Lets a collaborator ask the next commitSwap to exchange the database burst and batch-index
     * adapters.
     */
    void setDbSwapped(boolean swapped) {
        this.dbSwapped = swapped;
    }

    void setFormulaSwapped(boolean swapped) {
        this.formulaSwapped = swapped;
    }

    private void finishEntries() {
    }

    // Copies each saved index into its working stream; an oversized index drops its whole group.
    private void writeStreams(DirectoryEntry entry) throws IOException {
        // The flag is kept per group and reset between groups, so a formula index over the limit
        // never clears the database group, and the reverse. Example: database sizes 1000 and 3000
        // copy the first index, then clear both database indexes' ids, all four database streams
        // and every database entry.
        boolean streamSizeExceeded = false;
        if (this.dbBatchIndex.getCount() != 0) {
            if (this.dbBatchIndex.getSize() <= 2048) {
                StreamAdapter dst = this.getDbBatchIndexStream();
                this.writeStream(this.dbBatchIndex, entry, dst, this.dbBatchIndexOffset);
            }
            else {
                streamSizeExceeded = true;
            }
        }
        if (this.dbBurstValue.getCount() != 0) {
            if (this.dbBurstValue.getSize() <= 2048) {
                StreamAdapter dst = this.getDbBurstValueStream();
                this.writeStream(this.dbBurstValue, entry, dst, this.dbBurstValueOffset);
            }
            else {
                streamSizeExceeded = true;
            }
        }
        if (streamSizeExceeded) {
            this.clearDbStreams();
        }
        streamSizeExceeded = false;
        if (this.formulaBatchIndex.getCount() != 0) {
            if (this.formulaBatchIndex.getSize() <= 2048) {
                StreamAdapter dst = this.getFormulaBatchIndexStream();
                this.writeStream(this.formulaBatchIndex, entry, dst, this.formulaBatchIndexOffset);
            }
            else {
                streamSizeExceeded = true;
            }
        }
        if (this.formulaBurstValue.getCount() != 0) {
            if (this.formulaBurstValue.getSize() <= 2048) {
                StreamAdapter dst = this.getFormulaIndexStream();
                this.writeStream(this.formulaBurstValue, entry, dst, this.formulaIndexOffset);
            }
            else {
                streamSizeExceeded = true;
            }
        }
        if (streamSizeExceeded) {
            this.clearFormulaStreams();
        }
    }

    /**
     * Opens the index's stream from the directory entry with compression and the default
     * encryption algorithm and key type, seeks the source to the index start and the output to the
     * current offset, and copies end minus start bytes in chunks of at most 4096.
     */
    private void writeStream(StreamIndex index, DirectoryEntry source, StreamAdapter out, StreamOffset offset) throws IOException {
        StorageStreams.CrossTabIO ctio = new StorageStreams.CrossTabIO();
        ctio.compressed = true;
        ctio.encryption.enabled = true;
        ctio.encryption.algorithm = EncryptionSettings.DEFAULT_ALGORITHM;
        ctio.encryption.keyType = EncryptionSettings.DEFAULT_KEY_TYPE;
        InputStream2 src = StorageStreams.openStream(source, index.getId(), index.getStart(), ctio);
        try {
            src.seek(index.getStart());
            out.seek(offset.getOffset());
            // A negative span throws before anything is copied; a zero span allocates an empty
            // buffer, copies nothing and still updates the offset.
            long remaining = (long)index.getEnd() - index.getStart();
            if (remaining < 0) {
                throw new IOException("Invalid stream index range");
            }
            // Example: start 100 and end 5000 give 4900 bytes, copied as one 4096-byte chunk, then
            // the buffer is replaced by an 804-byte one for the last chunk.
            byte[] bytes = new byte[(int)Math.min(remaining, 4096L)];
            while (remaining > 0) {
                int n = (int)Math.min(remaining, (long)bytes.length);
                if (n < bytes.length) {
                    bytes = new byte[n];
                }
                src.read(bytes);
                out.write(bytes, 0, n);
                remaining -= n;
            }
        }
        finally {
            // The source is closed even when seeking or copying throws; in that case the offset
            // below is not updated.
            src.close();
        }
        // Uses the output's length rather than the offset plus the bytes copied, so the offset
        // ends up at the output's end.
        offset.setOffset(out.getLength());
    }
}
