package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ResourceLoadException;
import com.dranetor.reports.common.ResourceLoader;
import com.dranetor.reports.common.encryption.EncryptionAlgorithm;
import com.dranetor.reports.common.encryption.EncryptionOptions;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;
import java.io.RandomAccessFile;
import com.dranetor.reports.common.io.StreamStore;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.StreamOffset;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportLayoutNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A class to store and retrieve dynamic graphic instances in a report.
 */
class DynamicGraphicInstanceManager
{
    private static final Logger LOG;

    /**
     * Rather than storing all instances in memory in the cache, we store the least
     * recently used instances there and write them to a temporary stream if the instance count
     * exceeds this threshold. At this point, we remove the least recently used instances
     * until the cache is below this threshold.
     */
    private static final int CACHE_THRESHOLD = 10;

    private static final int NULL_INDEX = 0;

    private static final int MAX_STREAM_VERSION = 4352;

    private static int valuesVersion;
    private static final String VALUE_STREAM_BASE_NAME = "DynamicGraphicValueStream";
    private static final String valueStreamName;

    private static int indexVersion;
    private static final String INDEX_STREAM_BASE_NAME = "DynamicGraphicIndexStream";
    private static final String indexStreamName;

    private ReportDefinitionView report;
    private Map<String, CachedInstance> instanceCache;
    private InstanceLruCache lruCache;

    private StreamOffset byteOffset;

    /**
     * This property keeps a reference to the directory that holds the value stream
     * the instances were last read from or saved to.
     */
    private DirectoryEntry directory;

    private boolean dirty;

    static {
        LOG = Logger.getLogger("com.dranetor.reports.dataengine");
        valuesVersion = 0;
        // The name is the base name, a space, the version and "l", for example
        // "DynamicGraphicValueStream 0l" for version 0. It is fixed once here, so assigning
        // valuesVersion later does not change it.
        valueStreamName = new StringBuffer().append("DynamicGraphicValueStream ").append(valuesVersion).append("l").toString();
        indexVersion = 0;
        indexStreamName = new StringBuffer().append("DynamicGraphicIndexStream ").append(indexVersion).append("l").toString();
    }


    // ============================
    // C'tors

    DynamicGraphicInstanceManager(final ReportDefinitionView report, final DirectoryEntry dir) {
        this.report = null;
        // The map holds every known instance. The LRU list holds only those touched since they
        // were loaded or last spilled.
        this.instanceCache = new HashMap<String, CachedInstance>();
        this.lruCache = new InstanceLruCache();
        this.byteOffset = new StreamOffset();
        this.directory = null;
        // A new manager starts dirty, so a save before any instance is added copies the stored
        // value stream.
        this.dirty = true;
        this.report = report;
        this.directory = dir;
        this.initStream();
    }

    /**
     * Sets the temporary values stream back to its initial type.
     */
    private void initStream() {
        // The temporary values stream holds every value spilled or fetched in this session, and
        // values offsets point into it.
        this.byteOffset.setType(StreamStore.Kind.TEMPORARY);
    }

    /**
     * Reset this object to its initial state, in which
     * no instances are stored.
     */
    void reset() {
        this.instanceCache.clear();
        this.lruCache.clear();
        this.initStream();
    }

    // getters and setters for dirty flag

    private boolean isDirty() {
        return this.dirty;
    }

    private void setDirty(final boolean value) {
        this.dirty = value;
    }

    // Stream Manipulation methods

    private OutputStream2 openValuesStream() throws IOException {
        return getReportData().getTempStorage().openStream(this.byteOffset.getHandle());
    }

    private ReportLayoutNode getReportData() {
        return this.report.getReportDocument().getLayoutNode();
    }

    private DirectoryEntry getRootDirectory() {
        return this.report.getReportDocument().getRootDirectory();
    }

    private DirectoryEntry getDirectory() {
        return this.directory;
    }

    private void setDirectory(final DirectoryEntry dir) {
        this.directory = dir;
    }

    private EncryptionOptions createEncryptionOptions() {
        final EncryptionOptions options = new EncryptionOptions();
        options.enabled = true;
        // The index stream and the value stream copies are both encrypted with the report
        // document's key.
        options.key = this.report.getReportDocument().getEncryptionKey();
        options.algorithm = EncryptionAlgorithm.DEFAULT;
        return options;
    }

    // ====================================
    // ====================================

    /**
     * Returns the dynamic value associated with the given key.
     * @param key The key of the instance being requested.
     * @return the dynamic graphic instance.
     */
    BlobValue getValue(final String key) throws ReportException {
        CachedInstance ci = null;
        try {
            // check the cache for the loaded instance
            if (this.instanceCache.containsKey(key)) {
                if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                    final StringBuffer buffer = new StringBuffer("Found dynamic graphic instance in cache with key='");
                    buffer.append(key);
                    buffer.append("'.");
                    DynamicGraphicInstanceManager.LOG.debug(buffer);
                }
                ci = this.instanceCache.get(key);
            }
            else {
                if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                    final StringBuffer buffer = new StringBuffer("Could not find dynamic graphic instance in cache with key='");
                    buffer.append(key);
                    buffer.append("'.");
                    DynamicGraphicInstanceManager.LOG.debug(buffer);
                }
                ci = this.loadInstance(key);
            }
            // Both branches must produce an instance: either the cached one, or one just loaded
            // from the key.
            CommonUtil.Assert.check(ci != null);

            // reference the value in the cached instance
            this.readInstanceValue(ci);
            // Trimming comes after the touch so that the instance just requested sits at the most
            // recent end and is the last to be spilled.
            this.trimCache();
        }
        catch (final ResourceLoadException e) {
            DynamicGraphicInstanceManager.LOG.error(e);
            throw new ReportException(e);
        }
        catch (final IOException e) {
            DynamicGraphicInstanceManager.LOG.error(e);
            throw new ReportException(e);
        }
        return ci.getValue();
    }

    /**
     * add the cached instance to the cache
     * @param instance instance to add
     */
    private void addToCache(final CachedInstance instance) {
        final String key = instance.getKey();
        // Keys must be unique. A duplicate key, including one repeated in a stored index, fails
        // this assertion.
        CommonUtil.Assert.check(!this.instanceCache.containsKey(key));
        this.instanceCache.put(key, instance);
        // Adding any instance clears the dirty flag, which makes the next save rebuild the value
        // stream from the temporary stream.
        this.setDirty(false);
    }

    private String getBasePath() {
        // Keys are resolved relative to the report's folder. If the location is a directory it is
        // used as is; otherwise its parent is used, so "/reports/a.rpt" gives "/reports".
        final String base = this.report.getReportDocument().getLocation().getPath();
        final File file = new File(base);
        if (file.isDirectory()) {
            return base;
        }
        return file.getParent();
    }

    /**
     * add the instance for the given key to the cache
     * @param key key to retrieve
     * @return instance
     * @throws ResourceLoadException on error
     */
    private CachedInstance loadInstance(final String key) throws ResourceLoadException {
        final BlobValue value = ResourceLoader.loadBlob(key, this.getBasePath());
        // The recorded size is taken from the loaded blob. getMemorySize later asserts that the
        // two still match.
        final CachedInstance instance = new CachedInstance(key, value, value.getSize());
        this.addToCache(instance);
        this.lruCache.touch(instance);
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            final StringBuffer buffer = new StringBuffer("Retrieved dynamic graphic at '");
            buffer.append(key);
            buffer.append("' and added it to the cache successfully.");
            DynamicGraphicInstanceManager.LOG.debug(buffer);
        }
        return instance;
    }

    /**
     * flush this instance to the value stream so that we can reclaim space in the cache
     * @param instance instance to flush
     * @throws IOException on error writing
     */
    private void writeInstance(final CachedInstance instance) throws IOException {
        CommonUtil.Assert.check(instance != null && instance.getValue() != null && instance.getSize() > 0);
        if (!instance.isWritten()) {
            final OutputStream2 ostream = this.openValuesStream();
            // Values are only ever appended, so offsets already handed out stay valid. For
            // example, after three 100-byte values a new value gets offset 300.
            ostream.seek(ostream.length());
            final long len = ostream.getPosition();
            // The offset is stored as an int, so the stream must not grow past Integer.MAX_VALUE
            // bytes.
            CommonUtil.Assert.check(len <= 2147483647L);
            ostream.write(instance.getValue().getBytes());
            instance.setWritten(true);
            instance.setValuesOffset((int)len);
        }
        this.lruCache.removeEntry(instance);
    }

    /**
     * trim the cache so that it satisfies the requirements
     * @throws IOException on error
     */
    private void trimCache() throws IOException {
        // The literal 10 equals CACHE_THRESHOLD. The loop only runs while the list holds more than
        // 10 entries, so peekOldest is never called on an empty list here.
        while (this.lruCache.size() > 10) {
            final CachedInstance leastRecentlyUsed = this.lruCache.peekOldest();
            if (leastRecentlyUsed == null) {
                break;
            }
            // Writing an instance drops it from the LRU list but keeps its value in memory. That
            // is why the value getValue returns is still set after trimming.
            this.writeInstance(leastRecentlyUsed);
        }
    }

    /**
     * save all items in the cache that were not written to the stream
     * @throws IOException on error
     * @throws ReportException on error reading a value
     */
    private void flushPending() throws IOException, ReportException {
        for (final CachedInstance instance : this.instanceCache.values()) {
            if (!instance.isWritten()) {
                this.readInstanceValue(instance);
                this.writeInstance(instance);
            }
        }
    }

    /**
     * Makes sure that the instance has a value associated, reading it from the
     * values stream if needed, and marks it as most recently used.
     *
     * @param instance instance to update with an actual value
     * @throws IOException on error reading
     * @throws ReportException on error reading
     */
    private void readInstanceValue(final CachedInstance instance) throws IOException, ReportException {
        if (instance.getValue() != null) {
            this.lruCache.touch(instance);
        }
        else {
            // Instances read from the index carry no value and no temporary offset. Their bytes
            // are first copied from the permanent stream to the end of the temporary one.
            if (!instance.isWritten()) {
                this.writeInstanceValue(instance);
            }
            final OutputStream2 ostream = this.openValuesStream();
            // A values offset of Integer.MAX_VALUE means the instance has no place in the
            // temporary stream yet.
            CommonUtil.Assert.check(instance.getValuesOffset() != Integer.MAX_VALUE && instance.getSize() > 0);
            ostream.seek(instance.getValuesOffset());
            CommonUtil.Assert.check(ostream.getPosition() == instance.getValuesOffset());
            final byte[] writer = new byte[instance.getSize()];
            ostream.read(writer);
            instance.setValue(BlobValue.fromBytes(writer));
            this.lruCache.touch(instance);
        }
    }


    // ----------------------------
    // ObjectWriter methods
    // ----------------------------

    /**
     * Saves this object.
     * @param writer the writer to which this object is written.
     * @throws ReportException on stream writer issue
     */
    void save(final ObjectWriter writer) throws ReportException {
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Storing Dynamic Graphic Instance Manager...");
        }
        try {

            // make sure all values are in the value stream
            if (!this.isDirty()) {
                this.flushPending();
            }

            final DirectoryEntry dir = this.getRootDirectory();
            final DirectoryEntry directory = this.getDirectory();
            // With no instances, neither stream is written, but the header records below are still
            // saved.
            if (!this.instanceCache.isEmpty()) {
                // A set dirty flag means no instance was added since the last load or save. The
                // stored value stream is then copied unchanged from the directory it was read from
                // into the root directory, under the same name.
                if (this.isDirty()) {
                    int size = 0;
                    // The size comes from the stored document in the source directory, so the
                    // whole stream is copied from offset 0.
                    final DocumentEntry dentry = (DocumentEntry) directory.getEntry(DynamicGraphicInstanceManager.valueStreamName);
                    final DocumentNode docNode = (DocumentNode) dentry;
                    size = docNode.getSize();
                    // copy the data from the readonly directory to the writable one
                    File tempFile = File.createTempFile("JPE", "tmp");
                    RandomAccessFile raccess = new RandomAccessFile(tempFile, "rw");
                    try {
                        final String valueStreamName = DynamicGraphicInstanceManager.valueStreamName;
                        StorageStreams.copyRange(valueStreamName, 0, size, directory, raccess);
                        StorageStreams.copyStream(this.getRootDirectory(), valueStreamName, raccess);
                    } finally {
                        // The temporary file is closed and deleted even when copying fails.
                        raccess.close();
                        tempFile.delete();
                    }
                }
                else {
                    // copy the data from our edited temp stream to the permanent one
                    this.writeValuesStream();
                }

                // The index is written after the values stream on purpose. storeInstance updates
                // each instance's permanent offset and size, and writeInstances records those
                // fields, so swapping the two steps would store offsets from the previous file.
                this.writeIndexStream();
            }

            // The record sequence and field order here must match readHeader exactly: an outer
            // record holding one index-stream record and then one values-stream record. Each of
            // these holds a version, a base name, a format version and two ints.
            writer.startRecord(122, 1793, 1);

            // the index stream
            writer.startRecord(115, 1793, 1);
            writer.writeInt(DynamicGraphicInstanceManager.indexVersion);
            writer.writeString(DynamicGraphicInstanceManager.INDEX_STREAM_BASE_NAME);
            // This literal equals MAX_STREAM_VERSION, the highest format version readHeader
            // accepts.
            writer.writeShort(4352);
            writer.writeInt(0);
            writer.writeInt(0);
            writer.endRecord();

            // the values stream
            writer.startRecord(115, 1793, 1);
            writer.writeInt(DynamicGraphicInstanceManager.valuesVersion);
            writer.writeString(DynamicGraphicInstanceManager.VALUE_STREAM_BASE_NAME);
            writer.writeShort(4352);
            writer.writeInt(0);
            writer.writeInt(0);
            writer.endRecord();
            writer.endRecord();

            // When only a copy is being saved, the manager keeps reading from the old directory
            // and leaves its flag unchanged. Otherwise the root directory just written becomes the
            // source for later reads.
            if (!this.report.getReportDocument().isSavingCopy()) {
                this.setDirectory(dir);
                this.setDirty(true);
            }
        }
        catch (final IOException e) {
            DynamicGraphicInstanceManager.LOG.error(e);
            throw new ReportException(e);
        }
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Finished storing dynamic graphic instance manager.");
        }
    }

    /**
     * Static method to create an instance of this class
     * @param reader record reader to load from
     * @param report report definition that the loaded manager will be attached to
     * @param dir directory holding the stored value stream
     * @return null if the stored streams have an unsupported version
     * @throws ReportException on read error
     */
    static DynamicGraphicInstanceManager load(final RecordReader reader, final ReportDefinitionView report, final DirectoryEntry dir)
            throws ReportException {
        // The constructor only sets up the manager. Instances are filled in by readHeader.
        final DynamicGraphicInstanceManager m = new DynamicGraphicInstanceManager(report, dir);
        if (m.readHeader(reader)) {
            return m;
        }
        return null;
    }

    /**
     * read the header for this instance
     * @param reader reader to read from
     * @return true if header was read successfully and the state is viable
     * @throws ReportException on read error
     */
    private boolean readHeader(final RecordReader reader) throws ReportException {
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Loading Dynamic Graphic Instance Manager...");
        }
        try {
            // first we read the object block header
            reader.startRecord(122, 1793, 2);

            // and then the index stream
            reader.startRecord(115, 1793, 2);
            // These version fields are static, so every manager shares them. The last header read
            // decides what every later save writes.
            DynamicGraphicInstanceManager.indexVersion = reader.readInt();
            // The stored stream names are read only to advance the reader. The streams themselves
            // are always opened by the static names built when the class is initialized.
            final String indexStreamName = reader.readString();
            final int indexFormatVersion = reader.readShort();
            reader.readInt();
            reader.readInt();
            reader.endRecord();

            // and then the values stream
            reader.startRecord(115, 1793, 2);
            DynamicGraphicInstanceManager.valuesVersion = reader.readInt();
            final String valueStreamName = reader.readString();
            final int valuesFormatVersion = reader.readShort();
            reader.readInt();
            reader.readInt();
            reader.endRecord();
            reader.endRecord();
            // The version check runs only after every record has been consumed, so the reader
            // stays correctly positioned even when false is returned. Streams newer than
            // MAX_STREAM_VERSION make load return null.
            if (indexFormatVersion > 4352 || valuesFormatVersion > 4352) {
                return false;
            }
            final DirectoryEntry dir = this.getRootDirectory();
            this.readIndexStream();
            this.setDirty(true);
        }
        catch (final IOException e) {
            DynamicGraphicInstanceManager.LOG.error(e);
            throw new ReportException(e);
        }
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Finished loading dynamic graphic instance manager.");
        }
        return true;
    }

    /**
     * persist the values in the value stream as the persistant value stream
     * @throws ReportException  on stream error
     * @throws IOException on stream error
     */
    private void writeValuesStream() throws ReportException, IOException {
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Storing dynamic graphic instance manager values stream...");
        }

        // open temporary stream
        CachedInstance current = null;
        File tempFile = File.createTempFile("JPE", "tmp");
        RandomAccessFile rand = new RandomAccessFile(tempFile, "rw");
        try {
            // write each instance's range
            for (final Iterator<CachedInstance> it = this.instanceCache.values().iterator(); it.hasNext(); ) {
                current = it.next();
                this.storeInstance(current, rand);
            }
            // copy the data from our edited temp stream to the permanent one
            final String valueStreamName = DynamicGraphicInstanceManager.valueStreamName;
            StorageStreams.copyStream(this.getRootDirectory(), valueStreamName, rand);
        }
        catch (final IOException e) {
            final StringBuffer buffer = new StringBuffer("Failed to store dynamic graphic instance '");
            buffer.append(current);
            buffer.append("' in the permanent stream. ");
            buffer.append(e);
            DynamicGraphicInstanceManager.LOG.error(buffer);
            throw e;
        } finally {
            rand.close();
            tempFile.delete();
        }

        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Finished storing dynamic graphic instance manager values stream.");
        }
    }

    /**
     * Stores the index stream in the root directory
     * @throws IOException on stream error
     * @throws ReportException on write error
     */
    private void writeIndexStream() throws IOException, ReportException {
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Storing dynamic graphic instance manager index stream...");
        }

        // create the index stream
        final ObjectWriter indexWriter = StorageStreams.openWriter(this.getRootDirectory(),
                DynamicGraphicInstanceManager.indexStreamName, 1793, this.createEncryptionOptions());

        // write the instances
        try {
            this.writeInstances(indexWriter);
        } finally {
            indexWriter.close();
        }
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Finished storing dynamic graphic instance manager index stream.");
        }
    }

    /**
     * write the instances within the instance cache
     * @param writer writer to use
     * @throws ReportException on error
     */
    private void writeInstances(final ObjectWriter writer) throws ReportException {
        writer.startRecord(123, 1793, 1);
        writer.writeInt(this.instanceCache.size());
        writer.endRecord();
        for (final CachedInstance instance : this.instanceCache.values()) {
            instance.writeTo(writer);
        }
        writer.startRecord(124, 1793, 0);
        writer.endRecord();
    }

    /**
     * read the index stream
     * @throws ReportException on error reading
     * @throws IOException on read error
     */
    private void readIndexStream() throws ReportException, IOException {
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Loading dynamic graphic instance manager index stream...");
        }

        // read the index stream
        RecordReader reader = null;
        try {
            reader = StorageStreams.openReader(this.getRootDirectory(),
                    DynamicGraphicInstanceManager.indexStreamName, 1793, this.createEncryptionOptions());
        }
        catch (final FileNotFoundException e) {
            if (DynamicGraphicInstanceManager.LOG.isInfoEnabled()) {
                DynamicGraphicInstanceManager.LOG.info("There are no dynamic graphics stored in the report.");
            }
        }

        // we might not have yet stored our manager yet
        if (reader != null) {
            try {
                this.readInstances(reader);
            } finally {
                reader.close();
            }
        }
        if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
            DynamicGraphicInstanceManager.LOG.debug("Finished loading dynamic graphic instance manager index stream.");
        }
    }

    /**
     * read instances from the reader
     * @param reader reader to read from
     * @throws ReportException on error reading
     */
    private void readInstances(final RecordReader reader) throws ReportException {
        // The index layout is a count record, then that many instance records, then an empty
        // terminator record. writeInstances produces the same layout.
        reader.startRecord(123, 1793, 2);
        final int count = reader.readInt();
        if (DynamicGraphicInstanceManager.LOG.isInfoEnabled()) {
            final StringBuffer buffer = new StringBuffer("There are ");
            buffer.append(count);
            buffer.append(" instances in the report.");
            DynamicGraphicInstanceManager.LOG.info(buffer);
        }
        reader.endRecord();
        for (int i = 0; i < count; ++i) {
            final CachedInstance instance = CachedInstance.read(reader);
            // we don't retrieve the actual values -- we can do that later when we need them
            // also, there's no need to add it to the lru cache
            this.addToCache(instance);
        }
        reader.startRecord(124, 1793, 2);
        reader.endRecord();
    }

    private StorageStreams.CrossTabIO createStreamOptions() {
        final StorageStreams.CrossTabIO options = new StorageStreams.CrossTabIO();
        options.compressed = true;
        options.encryption = this.createEncryptionOptions();
        return options;
    }

    /**
     * Copies the instance's stored value from the permanent value stream to the end of the
     * temporary values stream so that it can be located there later.
     * @param instance instance whose value is copied
     * @throws IOException on stream error
     */
    private void writeInstanceValue(final CachedInstance instance) throws IOException {
        final int streamSize = this.getValueStreamSize(this.getDirectory());
        // Every value the temporary stream holds comes after this copy, so the range check must
        // pass first. The test is written as stored size > streamSize - offset rather than offset
        // + stored size > streamSize so that the sum cannot overflow an int. Because offset <=
        // streamSize has already been checked, the subtraction is never negative. For example,
        // streamSize 1000, offset 900 and stored size 200 give 200 > 100, which throws.
        final int offset = instance.getPermanentOffset();
        final int size = instance.getSize();
        if (size <= 0 || offset < 0 || offset > streamSize || instance.getPermanentSize() > streamSize - offset) {
            throw new IOException("Dynamic graphic instance '" + instance + "' does not lie within the value stream.");
        }
        final StorageStreams.CrossTabIO options = this.createStreamOptions();
        final InputStream2 tempStream = StorageStreams.openInputStream(this.getDirectory(),
                DynamicGraphicInstanceManager.valueStreamName, instance.getPermanentOffset(), options);
        final byte[] buffer = new byte[instance.getSize()];
        try {
            tempStream.read(buffer);
        } finally {
            tempStream.close();
        }
        final OutputStream2 ostream = this.openValuesStream();
        ostream.seek(ostream.length());
        // The same append rule as writeInstance applies here: the value goes at the current end,
        // and that position becomes its values offset.
        final long len = ostream.getPosition();
        CommonUtil.Assert.check(len <= 2147483647L);
        ostream.write(buffer);
        instance.setValuesOffset((int)len);
        instance.setWritten(true);
        CommonUtil.Assert.check(instance.getSize() == ostream.length() - len);
        // The tracked length of the temporary stream grows by exactly the bytes appended. The
        // assertion above checks that the write added size bytes.
        this.byteOffset.setLength(this.byteOffset.getLength() + instance.getSize());
    }

    private int getValueStreamSize(final DirectoryEntry dir) throws IOException {
        final DocumentEntry dentry = (DocumentEntry) dir.getEntry(DynamicGraphicInstanceManager.valueStreamName);
        final DocumentNode docNode = (DocumentNode) dentry;
        return docNode.getSize();
    }

    /**
     * Stores the instance within the output file. The instance's permanent offset and size
     * are updated to match the new stream.
     *
     * @param instance instance to store
     * @param rand file to which the instance's value is written
     * @throws IOException on stream error
     */
    private void storeInstance(final CachedInstance instance, final RandomAccessFile rand) throws IOException {
        // copy the stream range to where we want it to be stored
        final OutputStream2 permanentStream = this.openValuesStream();
        final StorageStreams.CrossTabIO options = this.createStreamOptions();

        // The temporary file is filled in iteration order, so each instance's new permanent offset
        // is the file position before its bytes.
        final long newOffset = rand.getFilePointer();
        final int tempBytesWritten = StorageStreams.writeRange(permanentStream, instance.getValuesOffset(),
                instance.getSize(), options, rand);

        CommonUtil.Assert.check(newOffset <= 2147483647L);

        // update the stream offset and temporary size
        instance.setPermanentOffset((int)newOffset);
        // The permanent size records the byte count writeRange reports. It is kept apart from
        // size, which is the value's length.
        instance.setPermanentSize(tempBytesWritten);
    }

    // -----------------------
    // Nested Classes
    // -----------------------
    /**
     * Keeps the instances whose values are held in memory, ordered from least to most
     * recently used.
     */
    private static class InstanceLruCache
    {
        List<CachedInstance> entries;

        InstanceLruCache() {
            this.entries = new LinkedList<CachedInstance>();
        }

        /**
         * Returns true if this instance is in the entries list.
         */
        boolean contains(final CachedInstance ci) {
            return this.entries.contains(ci);
        }

        /**
         * Moves the given instance to the most recently used position.
         * @param ci instance to touch
         */
        boolean touch(final CachedInstance ci) {
            // Equality is by key, so touching any instance with the same key moves that entry to
            // the most recent end. The list is short because of the cache threshold.
            if (this.entries.contains(ci)) {
                this.entries.remove(ci);
            }
            return this.entries.add(ci);
        }

        /**
         * Peeks at the oldest entry in the cache.
         * @return the least recently used instance.
         */
        CachedInstance peekOldest() {
            // Index 0 is the least recently used entry, because touch appends at the end.
            return this.entries.get(0);
        }

        boolean removeOldest() {
            return this.removeEntry(null);
        }

        /**
         * Removes an instance from this list
         * @param ci If null, simply removes the least recently used.
         * @return true if an instance was removed, false if there was none.
         */
        boolean removeEntry(CachedInstance ci) {
            if (ci == null) {
                ci = this.peekOldest();
            }
            if (ci == null) {
                return false;
            }
            if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                final StringBuffer buffer = new StringBuffer("Removing dynamic graphic instance with key='");
                buffer.append(ci.getKey());
                buffer.append("' from LRU cache.");
                DynamicGraphicInstanceManager.LOG.debug(buffer);
            }
            this.entries.remove(ci);
            return true;
        }

        void clear() {
            if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                final StringBuffer buffer = new StringBuffer("Removing all ");
                buffer.append(this.entries.size());
                buffer.append(" dynamic graphic instances from LRU cache.");
                DynamicGraphicInstanceManager.LOG.debug(buffer);
            }
            this.entries.clear();
        }

        int size() {
            return this.entries.size();
        }

        int getMemoryUsed() {
            int value = 0;
            for (final CachedInstance ci : this.entries) {
                value += ci.getMemorySize();
            }
            if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                final StringBuffer buffer = new StringBuffer("Memory used by LRU cache: ");
                buffer.append(value);
                buffer.append(" bytes.");
                DynamicGraphicInstanceManager.LOG.debug(buffer);
            }
            return value;
        }
    }

    /**
     * Represents a cached instance in the stream.
     */
    private static class CachedInstance
    {
        private String key;
        private BlobValue value;
        private int size;
        private boolean written;
        private int valuesOffset;
        private int permanentSize;
        private int permanentOffset;

        private CachedInstance() {
            this.key = null;
            this.value = null;
            this.size = 0;
            this.written = false;
            // Integer.MAX_VALUE marks an instance with no place in the temporary values stream.
            this.valuesOffset = Integer.MAX_VALUE;
            this.permanentSize = 0;
            this.permanentOffset = 0;
        }

        private CachedInstance(final String key, final BlobValue value, final int size) {
            this.key = null;
            this.value = null;
            this.size = 0;
            this.written = false;
            this.valuesOffset = Integer.MAX_VALUE;
            this.permanentSize = 0;
            this.permanentOffset = 0;
            this.key = key;
            this.value = value;
            this.size = size;
        }

        /**
         * Reads an instance from a reader
         * @param reader Reader to reade from
         * @return cached instance
         * @throws ReportException on read error
         */
        static CachedInstance read(final RecordReader reader) throws ReportException {
            final CachedInstance instance = new CachedInstance();
            instance.readFrom(reader);
            return instance;
        }

        public String toString() {
            if (this.key == null) {
                return "Null";
            }
            return this.key;
        }

        /**
         * Equality and hashing use only the key, so the key must be non-null before the instance
         * goes into the map or the LRU list.
         */
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != this.getClass()) {
                return false;
            }
            final CachedInstance ci = (CachedInstance)o;
            if (!this.key.equals(ci.getKey())) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            int result = 0;
            result = 31 * result + 7;
            // With a starting value of 7, the result is 217 + key.hashCode().
            result = 31 * result + this.key.hashCode();
            return result;
        }

        /**
         * Compares the key of this instance with the key of another instance.
         *
         * @param other      the instance to compare with.
         * @param comparator the comparator applied to the keys.
         * @return the comparator's result for the two keys.
         * @throws ClassCastException if the specified object is not a cached instance.
         */
        public int compareKey(final Object other, final Comparator comparator) {
            // The cast throws ClassCastException when other is not a CachedInstance.
            final CachedInstance value = (CachedInstance)other;
            return comparator.compare(this.key, value.getKey());
        }

        boolean isWritten() {
            return this.written;
        }

        void setWritten(final boolean written) {
            this.written = written;
        }

        BlobValue getValue() {
            return this.value;
        }

        void setValue(final BlobValue value) {
            this.value = value;
        }

        String getKey() {
            return this.key;
        }

        void setKey(final String key) {
            this.key = key;
        }

        int getPermanentOffset() {
            return this.permanentOffset;
        }

        void setPermanentOffset(final int offset) {
            this.permanentOffset = offset;
        }

        int getPermanentSize() {
            return this.permanentSize;
        }

        void setPermanentSize(final int length) {
            this.permanentSize = length;
        }

        int getSize() {
            return this.size;
        }

        void setSize(final int size) {
            this.size = size;
        }

        int getValuesOffset() {
            return this.valuesOffset;
        }

        void setValuesOffset(final int offset) {
            this.valuesOffset = offset;
        }

        int getMemorySize() {
            int value = 0;
            // Only instances whose value is in memory count. Spilled-but-retained values still
            // count, since writing does not clear them.
            if (this.value != null) {
                CommonUtil.Assert.check(this.value.getSize() == this.size);
                value = this.size;
            }
            return value;
        }

        /**
         * Appends a basic description of this item to the given buffer.
         * @param buf buffer to append to
         */
        private void appendDescription(final StringBuffer buf) {
            buf.append("key='");
            buf.append(this.key);
            buf.append("', size='");
            buf.append(this.size);
            buf.append("', permanent offset='");
            buf.append(this.permanentOffset);
            buf.append("', permanent size='");
            buf.append(this.permanentSize);
            buf.append("'.");
        }

        /**
         * Reads this data from a reader
         * @param reader Reader to read from
         * @throws ReportException on read error
         */
        void readFrom(final RecordReader reader) throws ReportException {
            // The four fields are read in the same order writeTo stores them: key, size, permanent
            // offset, permanent size.
            reader.startRecord(125, 1793, 124);
            this.key = reader.readString();
            this.size = reader.readInt();
            this.permanentOffset = reader.readInt();
            this.permanentSize = reader.readInt();
            reader.endRecord();
            if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                final StringBuffer buffer = new StringBuffer("Loaded dynamic graphic instance. ");
                this.appendDescription(buffer);
                DynamicGraphicInstanceManager.LOG.debug(buffer);
            }
        }

        /**
         * Stores the instance to the writer
         * @param writer writer to write to
         * @throws ReportException on write error
         */
        void writeTo(final ObjectWriter writer) throws ReportException {
            writer.startRecord(125, 1793, 4);
            writer.writeString(this.key);
            writer.writeInt(this.size);
            writer.writeInt(this.permanentOffset);
            writer.writeInt(this.permanentSize);
            writer.endRecord();
            if (DynamicGraphicInstanceManager.LOG.isDebugEnabled()) {
                final StringBuffer buffer = new StringBuffer("Storing dynamic graphic instance. ");
                this.appendDescription(buffer);
                DynamicGraphicInstanceManager.LOG.debug(buffer);
            }
        }

    }

}
