package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.CipherConstants;
import com.dranetor.reports.common.io.IOUtil;
import com.dranetor.reports.common.io.InputStream2;
import java.io.RandomAccessFile;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.StorageStreams.CrossTabIO;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.queryengine.RecordField;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Implementation of a BLOB Field Object.
 *
 */
public class BlobFieldObject extends FieldObjectBase implements ReportElement
{
    private static final Logger logger = Logger.getLogger(BlobFieldObject.class);

    /**
     * Local helper members representing the name for time storages used for design-time BLOB
     */
    private static final String zlibStreamName = "zlibBLOB";
    private static final String blobStreamName = "BLOB";

    /**
     * The field providing the content of the BLOB field object.
     */
    private FieldDefinition2 blobValueSource = null;

    private BlobValue designTimeBlob;

    /** The link (path) of the image shown at design time; null when there is none. */
    private String designTimeLink = null;

    /**
     * Size of this object.
     */
    private TwipSize size = new TwipSize(1440, 1440);

    /**
     * Storage that design-time streams are read from and removed from. It can differ from the
     * document's current storage until writeContent switches it.
     */
    private DirectoryEntry storage = null;
    private boolean zlibCompressed = false;
    /**
     * Both IDs are set together by setStreamId; a loaded record may give the zlib stream its own
     * ID.
     */
    private int blobStreamId = 0;
    private int zlibStreamId = 0;

    /**
     * Stream options used when streaming in and out of the storage
     */
    private static final CrossTabIO defaultStreamOptions = new CrossTabIO();

    /**
     * Shared by every instance: zlib streams are written and read compressed and encrypted with
     * the default cipher and mode. Changing this object affects all BLOB objects.
     */
    static
    {
        defaultStreamOptions.compressed = true;
        defaultStreamOptions.encryption.enabled = true;
        defaultStreamOptions.encryption.cipher = CipherConstants.DEFAULT_CIPHER;
        defaultStreamOptions.encryption.mode = CipherConstants.DEFAULT_MODE;
    }

    /**
     * Creates a BlobFieldObject in the given section.
     */
    public static BlobFieldObject create(ReportSection reportSection)
    {
        // Assert that the section is not null.
        Assert.check(reportSection != null);

        BlobFieldObject res = null;
        if (reportSection != null)
        {
            // Never returns null; a null section ends in NullPointerException after the assertion.
            return new BlobFieldObject(reportSection);
        }
        else
        {
            throw new NullPointerException();
        }
    }

    /**
     * Creates a BlobFieldObject bound to the given BLOB field.
     * @param reportSection the parent <CODE>ReportSection</CODE> of this new report blob field object
     * @param blobField the field providing the BLOB content
     * @param designTimeImageLink the design-time link; the default is used if empty
     */
    public static BlobFieldObject createWithValue(ReportSection reportSection,
                                                  FieldDefinition2 blobField,
                                                  String designTimeImageLink)
    {
        // Assert that neither the section nor the blob field are null.
        Assert.check(reportSection != null && blobField != null);

        BlobFieldObject res = null;
        if (reportSection != null && blobField != null)
        {
            res = new BlobFieldObject(reportSection);
            res.setFieldDefinition(blobField);
            // Takes a stream ID from the report document and uses it for both the blob and zlib
            // stream names.
            res.setStreamId(reportSection.getDocument().getReportDocument().newStreamId());

            // A null or empty link clears any design-time link instead of setting an empty one.
            if (reportSection != null && designTimeImageLink != null
                && designTimeImageLink.length() > 0)
            {
                res.setDesignTimeLink(designTimeImageLink);
            }
            else
            {
                res.clearDesignTimeLink();
            }
            return res;
        }
        else
        {
            throw new NullPointerException();
        }
    }

    /**
     * Non public construct - use static create method
     * @param reportSection containing section
     */
    private BlobFieldObject(ReportSection reportSection)
    {
        super(reportSection);
        // Caches the storage that is current at construction; writeContent and loadFromStorage may
        // replace it later.
        storage = getDocument().getReportDocument().getStorage();
    }

    /**
     * Sets the design-time BLOB handle.
     * @param e the handle containing the design-time data
     */
    public void setDesignTimeBlob(BlobValue e)
    {
        designTimeBlob = e;
    }

    /**
     * Retrieve the design time handle with the BLOB data
     * @return the design-time handle encapsulating the BLOB data
     */
    public BlobValue getDesignTimeBlob()
    {
        return designTimeBlob;
    }

    /**
     * Releases this object. Removes the field definition and the handles
     */
    public void release()
    {
        storage = null;
        this.setFieldDefinition(null);
        this.setDesignTimeBlob(null);
        super.release();
    }

    /**
     * Sets the ID of the stream holding the BLOB container.
     * @param id the ID of the stream
     */
    protected void setStreamId(int id)
    {
        // Both stream names are built from this one ID, so the blob and zlib streams stay paired.
        blobStreamId = id;
        zlibStreamId = id;
    }

    /**
     * Provide a default caption to describe the object. Returns "Field" for placeholders, the name of the value source
     * otherwise.
     * @return a default caption to describe the object.
     */
    protected String getCaption()
    {
        if (isPlaceholder())
        {
            return "Field";
        }
        return FieldObject.getFieldName(blobValueSource);
    }

    /**
     * @return Returns the object kind to convert to a stream token.
     */
    protected int getObjectKind()
    {
        return 1;
    }

    /**
     * Returns whether the object should be hidden by default.
     * @return <code>true</code>.
     */
    public boolean isHiddenByDefault()
    {
        return true;
    }

    /**
     * @return Returns <code>true</code> always.
     */
    public boolean isEmbedded()
    {
        return true;
    }

    /**
     * Override for syncing up references and removal to own collections
     * @param sender object that generated event
     * @param eventKind kind of change event
     * @param subject object that changed
     */
    public void onEvent(Object sender, ChangeEvent eventKind, Object subject)
    {
        // Only events from the bound source matter. Kinds 2 and 4 unbind the source and remove
        // this object from the document; all other kinds leave it untouched.
        if (sender == blobValueSource)
        {
            switch (eventKind.getKind())
            {
                case 2:
                case 4:
                    this.setFieldDefinition(null);
                    getDocument().removeReportObject(this, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gets the value of the size of this field object.
     * @return the value of the size of this field object.
     */
    public TwipSize getSize()
    {
        return size;
    }

    /**
     * Retrieves what is used as the value source of the Blob Field.
     * @return returns the blobValueSource of this BLOB object. Possibly <code>null</code>.
     */
    public FieldDefinition2 getBlobValueSource()
    {
        return blobValueSource;
    }

    /** The field whose values are the pictures. */
    public FieldDefinition2 getFieldDefinition()
    {
        return getBlobValueSource();
    }

    /**
     * Sets a new field definition representing the source of this BLOB field
     * @param newBlobSource the new BLOB field definition
     */
    void setFieldDefinition(FieldDefinition2 newBlobSource)
    {
        // Always goes through swapFieldReferences rather than assigning directly, including when
        // clearing with null.
        blobValueSource = FieldDefinition2.swapFieldReferences(blobValueSource, newBlobSource, this);
    }

    /**
     * Refreshes the BLOB content with a new design-time handle created from the current value of the value source associated
     * with the BLOB field.
     */
    public void refreshBlob() throws ReportException
    {
        // Must delete the current design time stream if it exists.
        removeStaleStreams();

        ReportDefinition document = getDocument();
        ReportLayoutNode layoutNode = document.getReportDocument().getLayoutNode();
        // The source must be a DatabaseFieldDefinition; any other field kind throws
        // ClassCastException, and a null source throws NullPointerException.
        RecordField field = ((DatabaseFieldDefinition) blobValueSource).getQueryField();
        BlobValue blob = layoutNode.getBlob(field);
        setDesignTimeBlob(blob);
    }

    /**
     * Write out the BLOB field object
     * @param reportWriter valid report writer
     * @throws ReportException keep the stream state valid
     * @throws SerializationException keep the stream state valid
     */
    public void writeTo(ObjectWriter reportWriter) throws ReportException,
                                                  SerializationException, ReportLoadException
    {
        // Order must match loadFromStream: base data, then field reference, then size.
        super.writeTo(reportWriter);
        getDocument().getReadContext().writeFieldReference(blobValueSource, reportWriter);
        size.saveContentsIn(reportWriter);
    }

    void loadFromStream(RecordReader reportReader, SectionContract sectionContract)
        throws SerializationException, ReportException
    {
        // Validate
        Assert.check(sectionContract instanceof ReportSection);
        super.loadFromStream(reportReader, sectionContract);

        ReportDefinition reportDefinition = getDocument();
        Assert.check(reportDefinition != null);
        ReadContext readContext = reportDefinition.getReadContext();
        Assert.check(readContext != null);

        ReportSection section = null;
        section = (ReportSection) sectionContract;

        // The field is resolved within the section, which the assertion above requires to be a
        // ReportSection.
        setFieldDefinition(readContext.readField(reportReader, section));

        size = TwipSize.LoadFrom(reportReader);
    }

    /**
     * Writes this object to the stream
     * @param objectWriter destination stream
     * @param reportDefinition the parent definition that may contain other descriptions.
     */
    void writeContent(ObjectWriter objectWriter, ReportDefinition reportDefinition)
        throws ReportException, SerializationException
    {
        // Record layout: base content, field, size, blob stream ID, zlib flag, zlib stream ID.
        // readContent reads in the same order and treats the last two as optional.
        objectWriter.beginRecord(177, 1792, 1);
        super.writeContent(objectWriter, reportDefinition);
        reportDefinition.getReadContext().writeField(blobValueSource, objectWriter); // Field Value Source
        size.store(objectWriter);
        // Store the References to the values in the streams... Compressed BLOB
        objectWriter.writeInt(blobStreamId);
        // Is this stream zlib compressed or not?
        zlibCompressed = true;
        // The flag written is always true, so a reloaded object always looks for its zlib stream.
        objectWriter.writeBoolean(zlibCompressed);
        objectWriter.writeInt(zlibStreamId);
        objectWriter.endRecord();
        // Properties are written after the content record is closed and before the design-time
        // streams.
        super.writeProperties(objectWriter, reportDefinition);
        // persist the design-time streams to the new storage
        storeDesignTimeStreams();
        objectWriter.beginRecord(178, 1792, 0);
        objectWriter.endRecord();

        // Storage is switched only after storeDesignTimeStreams has copied from the old storage
        // into the document's storage. When the version is preserved, the old storage is kept.
        ReportDocument document = reportDefinition.getReportDocument();
        if (document.isPreservingVersion() == false)
        {
            // reset our internal storage to the document's new storage
            storage = document.getStorage();
        }
    }

    /**
     * Creates a BlobFieldObject instance and reads it content from the stream.
     * @param reader the record reader to read the content from
     * @param definition the report definition used in resolving values
     * @return a new BlobFieldObject object read from the stream
     */
    static ReportObject read(RecordReader reader, ReportDefinition definition,
                             ReportSection section) throws ReportException, SerializationException
    {
        BlobFieldObject blobFieldObject = new BlobFieldObject(section);
        blobFieldObject.readContent(reader, definition);
        return blobFieldObject;
    }

    /**
     * Reads (All but the tag) the content of the BLOB field into the specified definition.
     * @param reader The reader to read the content from.
     * @param definition The definition where the BLOB will be read into.
     * @throws ReportException keep the stream valid
     * @throws SerializationException keep the stream valid
     */
    void readContent(RecordReader reader, ReportDefinition definition) throws ReportException,
                                                                      SerializationException
    {
        super.readContent(reader, definition);

        ReadContext ctx = definition.getReadContext();
        setFieldDefinition(ctx.readFieldRecord(reader));
        size = TwipSize.Load(reader);

        // This is the actual ID that we have to work with.
        blobStreamId = reader.readInt();
        // Registers the stored ID with the document before any stream under it is looked up.
        definition.getReportDocument().reserveStreamId(blobStreamId);

        // The compression flag and its stream ID are optional
        if (reader.remaining() > 0)
        {
            // Records that end after the blob stream ID leave the zlib flag false and the zlib ID
            // at 0, so loadFromStorage then loads only the plain blob stream.
            zlibCompressed = reader.readBoolean();
            zlibStreamId = reader.readInt();
        }
        // The content record must be closed before the section data that follows it is read.
        reader.endRecord();

        super.readInSection(reader, definition, getSection());

        // attempt to load the design-time stream
        ReportLayoutNode layoutNode = definition.getReportDocument().getLayoutNode();
        // The source must be a DatabaseFieldDefinition; any other field kind throws
        // ClassCastException.
        DatabaseFieldDefinition dbFieldDefn = (DatabaseFieldDefinition) blobValueSource;
        RecordField field = dbFieldDefn == null ? null : dbFieldDefn.getQueryField();
        // The layout node acts as a per-field cache. An existing entry takes precedence over
        // storage, and a BLOB loaded from storage is added to it for later objects on the same
        // field.
        if (field != null && layoutNode.hasBlob(field))
        {
            BlobValue blob = layoutNode.getBlob(field);
            setDesignTimeBlob(blob);

            // the design-time data is already held in memory, so the stored streams can be removed
            removeStaleStreams();
        }
        else
        {
            // design-time stream does not exist, we load from storage
            loadFromStorage(definition.getReportDocument());

            // if found store it into the layout node
            if (designTimeBlob != null && field != null)
            {
                layoutNode.putBlob(field, designTimeBlob);
            }
        }

        // Expects the closing record that writeContent writes after the design-time streams.
        reader.expectRecord(178, 1792, 101);
        reader.endRecord();
    }

    /**
     * Removes the stale streams from the storage.
     * @return <code>true</code> on success, <code>false</code> on failure.
     */
    boolean removeStaleStreams()
    {
        boolean retVal = true;

        // First try to delete the streams normally
        String streamName = StorageStreams.streamName(blobStreamId, blobStreamName);
        try
        {
            // Removal is attempted only when the stream exists, so a missing stream does not
            // change the result.
            if (StorageStreams.hasStream(storage, streamName))
            {
                retVal = StorageStreams.removeStream(storage, streamName);
            }
        }
        catch (IOException ioe)
        {
            Assert.checkWithMessage(false, "fail to remove stream in BLOB object: " + ioe.getMessage());
            retVal = false;
        }
        finally
        {
            // Running in finally means the zlib removal is attempted even when the blob removal
            // throws.
            streamName = StorageStreams.streamName(zlibStreamId, zlibStreamName);
            // check if this is a compressed BLOB stream
            try
            {
                // The zlib stream is touched only when the compression flag is set.
                if (zlibCompressed)
                {
                    if (StorageStreams.hasStream(storage, streamName))
                    {
                        retVal = StorageStreams.removeStream(storage, streamName) && retVal;
                    }
                }
            }
            catch (IOException ioe)
            {
                Assert.checkWithMessage(false, "fail to remove stream in BLOB object: " + ioe.getMessage());
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Determines whether this element should be added to the Title section of the outline.
     * @return whether this element should be added to the Title section of the outline.
     */
    public boolean isTitlePrintable()
    {
        return ((blobValueSource != null) && blobValueSource.isPrintable());
    }

    /**
     * Returns the name of the object, setting a localized default if none is set.
     * @return the name of the object.
     */
    public String getObjectName()
    {
        String name = super.getObjectName();
        if (name == null || name.length() <= 0)
        {
            name = getLocalizedString("BLOBCAPITAL");
            setObjectName(name);
        }

        return name;
    }

    /**
     * Adds the fields this object depends on to the given set.
     */
    public void collectReferences(Set refs, TraversalContext context)
    {
        super.collectReferences(refs, context);

        FieldDefinition2.buildDependencyFieldSet(blobValueSource, refs, context);
    }

    protected void setSize(TwipSize newSize)
    {
        size = newSize;
    }

    /**
     * Copies the original BLOB stream to new storage based on the specified name.
     * @param streamName
     * @throws IOException
     */
    private void copyStreamToNewStorage(String streamName) throws IOException
    {
        // Copies only when the stream exists in the old storage and not yet in the new one;
        // otherwise nothing changes.
        if (StorageStreams.hasStream(storage, streamName))
        {
            DirectoryEntry newDir = getDocument().getReportDocument().getStorage();

            // if the stream exists then no need to do anything
            if (StorageStreams.hasStream(newDir, streamName))
            {
                return;
            }

            // otherwise attempt to copy the stream.
            RandomAccessFile file = null;
            File tmpFile = null;
            try
            {
                if (logger.isDebugEnabled())
                {
                    StringBuffer sb = new StringBuffer(
                        "Attempting to copy the original BLOB stream '");
                    sb.append(streamName);
                    sb.append("' to new storage.");
                    logger.debug(sb);
                }

                // Get the size of the stream from the storage
                DocumentEntry storageStream = (DocumentEntry) storage.getEntry(streamName);
                // Whole-stream copy: from offset 0 through the stream's full size.
                int size = ((DocumentNode) storageStream).getSize();
                int offset = 0; // offset in the stream

                // The bytes pass through a temporary file on their way between the two storages.
                tmpFile = File.createTempFile("JPE", "tmp");
                file = new RandomAccessFile(tmpFile, "rw");

                StorageStreams.copyStream(streamName, offset, size, storage, file);
                StorageStreams.writeStream(newDir, streamName, file);

                if (logger.isDebugEnabled())
                {
                    StringBuffer sb = new StringBuffer(
                        "Successfully copied original BLOB design-time stream '");
                    sb.append(streamName);
                    sb.append("' to new storage.");
                    logger.debug(sb);
                }
            }
            finally
            {
                if (file != null)
                {
                    file.close();
                }
                // always delete the temporary file regardless of success or failure
                if (tmpFile != null && tmpFile.exists())
                {
                    tmpFile.delete();
                }
            }
        }
    }

    /**
     * Stores a memory handle to a design-time stream format on a new storage under the specified stream name.
     * @param streamName the name of the design-time stream
     * @param options the CrossTabIO options that are used
     * @throws IOException
     */
    private void storeMemoryHandle(String streamName, CrossTabIO options) throws IOException
    {
        // guard against storing stuff if we have empty data.
        if (designTimeBlob == null)
        {
            return;
        }
        DirectoryEntry newDir = getDocument().getReportDocument().getStorage();

        // if the stream exists then no need to do anything
        if (StorageStreams.hasStream(newDir, streamName))
        {
            return;
        }
        File tmpFile = null;
        RandomAccessFile file = null;
        try
        {
            if (logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer(
                    "Attempting to store memory handle to BLOB design-time stream '");
                sb.append(streamName);
                sb.append("' in new storage.");
                logger.debug(sb);
            }

            tmpFile = File.createTempFile("JPE", "tmp");
            file = new RandomAccessFile(tmpFile, "rw");

            // Data is encoded with the given options; storeDesignTimeStreams passes the shared
            // compressed and encrypted options.
            StorageStreams.writeData(designTimeBlob.getBytes(), options, file);
            StorageStreams.writeStream(newDir, streamName, file);

            if (logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer(
                    "Successfully stored memory handle to BLOB design-time stream '");
                sb.append(streamName);
                sb.append("' in new storage.");
                logger.debug(sb);
            }
        }
        finally
        {
            if (file != null)
            {
                file.close();
            }

            // always delete the temporary file regardless of success or failure
            if (tmpFile != null && tmpFile.exists())
            {
                tmpFile.delete();
            }
        }
    }

    /**
     * Persists the design-time streams to the document's new storage.
     * @throws ReportException
     */
    private void storeDesignTimeStreams() throws ReportException
    {
        try
        {
            // first persist zlib Blob - if the stream exists in the storage it is copied,
            // otherwise the stream is created from the in-memory handle
            String streamName = StorageStreams.streamName(zlibStreamId, zlibStreamName);
            // For the zlib stream, a copy of the stored bytes takes precedence over re-encoding
            // the in-memory BLOB. The plain blob stream is only ever copied, never created from
            // memory.
            if (StorageStreams.hasStream(storage, streamName) == true)
            {
                // persist the original design-time handle
                copyStreamToNewStorage(streamName);
            }
            else if (designTimeBlob != null)
            {
                // create a new stream from in-memory stream
                storeMemoryHandle(streamName, getStreamOptions());
            }

            // persist the original design-time handle if it exists
            streamName = StorageStreams.streamName(blobStreamId, blobStreamName);
            if (StorageStreams.hasStream(storage, streamName) == true)
            {
                copyStreamToNewStorage(streamName);
            }
        }
        catch (IOException ioe)
        {
            // Any IO failure is logged, then rethrown as ReportException, so writeContent fails
            // before the closing record is written.
            ErrorLog.log(ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                "FailedToStoreBLOBDesignTimeStream", ioe);
        }
    }

    /**
     * The options to load design-time stream with
     * @return a CrossTabIO object representing stream in/out options
     */
    private CrossTabIO getStreamOptions()
    {
        return defaultStreamOptions;
    }

    /**
     * Attempts to load a BLOB design-time stream from the storage based on the specified information.
     * @param actualStreamId The actual stream id as read from the report file
     * @param kind The kind of stream to load
     * @param options The stream in/out options
     * @return <code>true</code> if the stream was loaded, <code>false</code> otherwise
     * @throws IOException When there's an error during stream load
     */
    private boolean loadDesignTimeStream(int actualStreamId, String kind, CrossTabIO options)
        throws IOException
    {
        // Returns false and leaves designTimeBlob unchanged when the stream is absent or
        // openStream returns null.
        boolean bStreamLoaded = false;
        String streamName = StorageStreams.streamName(actualStreamId, kind);
        InputStream2 input = null;

        if (StorageStreams.hasStream(storage, streamName))
        {
            try
            {
                if (logger.isDebugEnabled())
                {
                    StringBuffer sb = new StringBuffer(
                        "Attempting to load BLOB design-time stream '");
                    sb.append(streamName);
                    sb.append("' from storage.");
                    logger.debug(sb);
                }
                input = StorageStreams.openStream(storage, streamName, 0, options);

                if (input != null)
                {
                    designTimeBlob = BlobValue.fromBytes(IOUtil.readFully(input));

                    if (logger.isDebugEnabled())
                    {
                        StringBuffer sb = new StringBuffer("BLOB design-time stream '");
                        sb.append(streamName);
                        sb.append("' loaded successfully. ");
                        sb.append(designTimeBlob.getLength());
                        sb.append(" bytes.");
                        logger.debug(sb);
                    }
                    bStreamLoaded = true;
                }
            }
            finally
            {
                if (input != null)
                {
                    // The input is released even when reading throws.
                    input.release();
                }
            }
        }
        return bStreamLoaded;
    }

    /**
     * Attempts to load the design-time stream from the specified report document.
     * @param document The document from which to load the streams.
     * @throws ReportException
     */
    private void loadFromStorage(ReportDocument document) throws ReportException
    {
        // cache our storage object
        storage = document.getStorage();

        try
        {
            // try first the zlib format
            if (zlibCompressed)
            {
                if (loadDesignTimeStream(zlibStreamId, zlibStreamName, getStreamOptions()))
                {
                    return;
                }
            }
            // fall back to the plain BLOB stream
            loadDesignTimeStream(blobStreamId, blobStreamName, new CrossTabIO());
        }
        catch (IOException ioe)
        {
            ErrorLog.log(ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                "FailedToLoadBLOBDesignTimeStream", ioe);
        }
    }

    /**
     * Performs the low-level resize
     * @param newSize The new size
     * @param oldEvent The OLD SizeChangeEvent instance
     * @param newEvent The NEW SizeChangeEvent instance
     */
    void resize(TwipSize newSize, SizeChangeEvent oldEvent, SizeChangeEvent newEvent)
    {
        // The size is set first; the frame then takes the old event's change, and the bounds come
        // from the new event.
        setSize(newSize);
        super.getFrame().applyChange(oldEvent.getChange());
        setBounds(newEvent);
    }

    /** A placeholder: the object has no value source. */
    boolean isPlaceholder()
    {
        return blobValueSource == null;
    }

    /** An empty object in the section, for reading (FieldSerializer). */
    static BlobFieldObject createInSection(ReportSection reportSection)
    {
        return new BlobFieldObject(reportSection);
    }

    void setDesignTimeLink(String link)
    {
        this.designTimeLink = link;
    }

    void clearDesignTimeLink()
    {
        this.designTimeLink = null;
    }
}
