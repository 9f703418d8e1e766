package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.StreamStore;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.queryengine.RecordField;
import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * The data provider of a report document (the data engine's DataSourceManager is one): it fetches,
 * keeps, saves and loads the document's data, saved records, summaries and parameters, and keeps
 * the blobs and the formatted state of report objects. A subreport's provider is made by its
 * parent's (createSubProvider).
 */
public interface ReportLayoutNode
{
    void attach(ReportDocument document);

    ReportLayoutNode createSubProvider();

    void release();

    boolean isConnected();

    boolean hasData();

    /** Fetches the data (again if force); false if it could not. */
    boolean fetchData(boolean force);

    void refresh();

    void discardData();

    void discardSavedData();

    void enableSavedDataMode();

    void disableSavedDataMode();

    boolean isTrackingFields();

    void onStructureApplied();

    void prepareLoad() throws com.dranetor.reports.common.CrystalException;

    void prepareSave() throws FieldException;

    void setStorageId(int storageId);

    EncryptionInfo getEncryptionInfo();

    Object getParameterProvider();

    Object getValueProvider();

    boolean hasChildren();

    Object getChild(int index);

    /** Whether views of the data (view states) are kept for the report tree. */
    boolean hasViewStates();

    com.dranetor.reports.dataengine.ViewState getViewState(int index);

    /** A view state of the document's current data made for a passing need; release it after use. */
    com.dranetor.reports.dataengine.ViewState createViewState() throws com.dranetor.reports.dataengine.DataEngineException;

    /** Drops a view state made for a passing need (one not visible); a visible one stays. */
    void releaseViewState(com.dranetor.reports.dataengine.ViewState view);

    /** Tracks the report's alerts that its parameters or a record of its data trigger now; returns them. */
    java.util.List trackTriggeredAlerts() throws com.dranetor.reports.common.CrystalException;

    boolean hasBlob(RecordField field);

    BlobValue getBlob(RecordField field) throws ReportException;

    void putBlob(RecordField field, BlobValue blob);

    void unselectField(RecordField field);

    void refreshObject(ReportObjectBase object);

    void updateObject(ReportObjectBase object, boolean changed);

    void removeObject(CrossTabReportObject object);

    void removeObject(OlapGridObject object);

    void readData(RecordReader reader, ReportDocument document) throws ReportException, SerializationException;

    void readSavedRecords(RecordReader reader, ReportDocument document) throws ReportException, SerializationException;

    void readSummaries(RecordReader reader, ReportDocument document) throws ReportException, SerializationException;

    void readParameters(RecordReader reader) throws ReportException, SerializationException;

    void writeData(ObjectWriter writer, ReportDocument document) throws ReportException, SerializationException;

    void writeSavedRecords(ObjectWriter writer) throws ReportException, SerializationException;

    void writeSummaries(ObjectWriter writer) throws ReportException, SerializationException;

    void writeTotals(ObjectWriter writer) throws ReportException, SerializationException;

    /** Reads what writeTotals wrote into the report's totals (its summary and running total fields). */
    void readTotals(RecordReader reader, FieldManagerBase totals) throws ReportException, SerializationException;

    void writeParameters(ObjectWriter writer) throws ReportException, SerializationException;

    /** The provider's data sources in order (the field manager's display name sources). */
    java.util.List<DisplayNameSource> getDisplayNameSources();
    /** The document's parameter state (whether values must still be prompted for). */
    ParameterStateSource getParameterState();

    /** The storage directory of the provider's data (its first data source's storage). */
    DirectoryEntry getStorageEntry();

    default DirectoryEntry getStorage()
    {
        return getStorageEntry();
    }

    /** The streams the provider keeps its saved and temporary data in. */
    StreamStore getSaveDataHandler();

    default StreamStore getTempStorage()
    {
        return getSaveDataHandler();
    }

    /** The dynamic graphic at a location (a file or URL, relative to the report's folder). */
    BlobValue findImage(String location) throws ReportException;
}
