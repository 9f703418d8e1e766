package com.dranetor.reports.common;

import com.dranetor.reports.common.encryption.DocumentEncryption;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A document kept in an OLE2 compound file (Apache POI): the main document owns the file and its
 * root directory; each subdocument is a child with a key, stored in its own directory of its
 * parent's directory, named by getStorageName. save writes a new file: the document through
 * writeDocument, which saves the subdocuments with saveSubDocuments. The document information
 * record carries the keys of the subdocuments, so that loadSubDocuments finds them again when the
 * file is loaded (load, loadContents). Storage ids number the data streams of a file; the main
 * document hands them out.
 */
public abstract class StorageDocument {
    private static final String SUBDOCUMENT_STORAGE = "Subdocument ";

    protected final List children = new ArrayList();
    protected DirectoryEntry directoryEntry;
    protected StorageSettings storageSettings;
    protected boolean sourceRetained;
    protected boolean mainDocumentFlag;

    private final StorageDocument parent;
    private final int childKey;
    private POIFSFileSystem fileSystem;
    private String path;
    private boolean modified;
    private DocumentEncryption encryption;
    private int storageId;
    private final Set<Integer> reservedStorageIds = new HashSet<Integer>();
    private final List<Integer> storedChildKeys = new ArrayList<Integer>();

    /** A main document. */
    protected StorageDocument() {
        this.parent = null;
        this.childKey = 0;
    }

    /** A subdocument of the parent with the given key. */
    protected StorageDocument(StorageDocument parent, int childKey, StorageSettings settings) {
        this.parent = parent;
        this.childKey = childKey;
        this.storageSettings = settings;
    }

    /** A new subdocument with the key, as loadSubDocuments needs it. */
    protected abstract StorageDocument createSubDocument(int childKey);

    /** Writes the document into its directory; the subdocuments go through saveSubDocuments. */
    protected abstract void writeDocument(int format) throws ReportException, SerializationException;

    /** Reads the document from its directory; the subdocuments come through loadSubDocuments. */
    protected abstract void loadContents(boolean discardSavedData) throws ReportException, SerializationException;

    public boolean isMainDocument() {
        return this.parent == null;
    }

    /** The document this one belongs to; a main document is its own. */
    public StorageDocument getParent() {
        return this.parent == null ? this : this.parent;
    }

    private StorageDocument getMain() {
        return this.parent == null ? this : this.parent.getMain();
    }

    public int getChildKey() {
        return this.childKey;
    }

    /** The name of the directory of a subdocument in its parent's directory. */
    public String getStorageName() {
        return SUBDOCUMENT_STORAGE + this.childKey;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public StorageDocument getChild(int index) {
        return (StorageDocument) this.children.get(index);
    }

    /** The subdocument with the key, or null. */
    public StorageDocument findChild(int key) {
        for (Object child : this.children) {
            if (((StorageDocument) child).childKey == key) {
                return (StorageDocument) child;
            }
        }
        return null;
    }

    protected void addChild(StorageDocument child) {
        this.children.add(child);
    }

    protected void removeChild(StorageDocument child) {
        this.children.remove(child);
    }

    public DirectoryEntry getDirectory() {
        return this.directoryEntry;
    }

    public void setDirectory(DirectoryEntry directory) {
        this.directoryEntry = directory;
    }

    /** Gives a new main document an empty file in memory, so that subdocuments can be stored in it. */
    protected void initializeStorage() throws IOException {
        if (this.directoryEntry == null && isMainDocument()) {
            this.fileSystem = new POIFSFileSystem();
            this.directoryEntry = this.fileSystem.getRoot();
        }
    }

    public DocumentEncryption getEncryption() {
        return this.encryption;
    }

    public void setEncryption(DocumentEncryption encryption) {
        this.encryption = encryption;
    }

    /** This document's storage id, the next free one of the file when it has none yet. */
    public int getStorageId() {
        if (this.storageId == 0) {
            StorageDocument main = getMain();
            int id = 1;
            while (main.reservedStorageIds.contains(Integer.valueOf(id))) {
                id++;
            }
            reserveStorageId(id);
        }
        return this.storageId;
    }

    /** Takes the storage id as this document's and keeps it from being handed out again. */
    public void reserveStorageId(int id) {
        this.storageId = id;
        getMain().reservedStorageIds.add(Integer.valueOf(id));
    }

    /** The path of the file the document was last loaded from or saved to; a subdocument's is its main document's. */
    public String getReportPath() {
        return this.parent == null ? this.path : this.parent.getReportPath();
    }

    /** The file name of getReportPath, without its directory. */
    public String getName() {
        String reportPath = getReportPath();
        return reportPath == null ? null : new File(reportPath).getName();
    }

    /** Whether the document changed since it was loaded or saved. */
    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Writes the keys of the subdocuments, so that loading finds them. */
    protected void writeDocumentInfo(ObjectWriter writer) throws SerializationException {
        writer.writeInt32(this.children.size());
        for (Object child : this.children) {
            writer.writeInt32(((StorageDocument) child).childKey);
        }
    }

    protected void readDocumentInfo(RecordReader reader) throws SerializationException {
        this.storedChildKeys.clear();
        int count = reader.readInt32();
        for (int i = 0; i < count; i++) {
            this.storedChildKeys.add(Integer.valueOf(reader.readInt32()));
        }
    }

    /** Writes a new file at the path: this document, then (through writeDocument) its subdocuments. */
    public void save(String path, int format) throws ReportException {
        POIFSFileSystem target = new POIFSFileSystem();
        DirectoryEntry previous = this.directoryEntry;
        this.directoryEntry = target.getRoot();
        boolean written = false;
        try {
            writeDocument(format);
            OutputStream out = new FileOutputStream(path);
            try {
                target.writeFilesystem(out);
            } finally {
                out.close();
            }
            written = true;
        } catch (IOException e) {
            this.directoryEntry = previous;
            throw new ReportException(e);
        } finally {
            if (!written) {
                this.directoryEntry = previous;
            }
        }
        closeFileSystem();
        this.fileSystem = target;
        this.path = path;
        this.modified = false;
    }

    /** Writes each subdocument into a new directory of this document's directory. */
    protected void saveSubDocuments(int format) throws ReportException, SerializationException {
        for (Object each : this.children) {
            StorageDocument child = (StorageDocument) each;
            try {
                child.setDirectory(this.directoryEntry.createDirectory(child.getStorageName()));
            } catch (IOException e) {
                throw new ReportException(e);
            }
            child.writeDocument(format);
        }
    }

    /** Opens the file at the path and reads the document from it. */
    public void load(String path, OpenMode mode, boolean discardSavedData) throws FileNotFoundException, ReportException, SerializationException {
        InputStream in = new FileInputStream(path);
        try {
            try {
                this.fileSystem = new POIFSFileSystem(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ReportException(e);
        }
        this.directoryEntry = this.fileSystem.getRoot();
        this.path = path;
        loadContents(discardSavedData || mode == OpenMode.WITHOUT_SAVED_DATA);
        // a report read into a subdocument is stored in its main document's file once attached there
        if (!isMainDocument()) {
            this.directoryEntry = null;
            closeFileSystem();
        }
        this.modified = false;
    }

    /** Makes and reads the subdocuments whose keys the document information named. */
    protected void loadSubDocuments(boolean discardSavedData) throws ReportException, SerializationException {
        for (Integer key : this.storedChildKeys) {
            StorageDocument child = createSubDocument(key.intValue());
            try {
                child.setDirectory((DirectoryEntry) this.directoryEntry.getEntry(child.getStorageName()));
            } catch (FileNotFoundException e) {
                throw new ReportException(e);
            }
            addChild(child);
            child.loadContents(discardSavedData);
        }
    }

    /** Drops the subdocuments and the storage. */
    protected void dispose() {
        for (Object child : new ArrayList<Object>(this.children)) {
            ((StorageDocument) child).dispose();
        }
        this.children.clear();
        this.directoryEntry = null;
    }

    /** Closes the file the main document holds open. */
    public void release() {
        closeFileSystem();
    }

    private void closeFileSystem() {
        if (this.fileSystem != null) {
            try {
                this.fileSystem.close();
            } catch (IOException e) {
                // nothing more to release
            }
            this.fileSystem = null;
        }
    }
}
