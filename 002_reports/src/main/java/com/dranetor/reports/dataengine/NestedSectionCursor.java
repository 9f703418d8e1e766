/*
 * Presents one group of a parent DataSection as a section of its own. Most calls are forwarded to
 * parentSection, and index-based calls are shifted by the group's lower bound so callers can count
 * records and fields from zero. The group's GroupSpec is resolved lazily by loadHeader, either
 * from the parameters or from the parent's findHandler, and is cached both in the cursor and back
 * into the parameters. The cursor collects no data itself: run does nothing and getSavedData
 * returns null. Its persisted state holds its own parameters followed by the parent's, and
 * readState uses the second set to find the parent through the manager.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.RecordCallback;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.saveddata.SavedDataSet;
import com.dranetor.reports.saveddata.SavedItem;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotalValues;
import com.dranetor.reports.totaller.TotallerException;

import java.util.List;

class NestedSectionCursor extends DataSection
{
    /**
     * Group spec resolved by loadHeader. It is null until resolved, and stays null while the
     * parent cannot find a handler for the group path.
     */
    private GroupSpec cachedStorage;

    /**
     * Used by create when restoring from saved state. The parent section is attached later by
     * readState.
     */
    private NestedSectionCursor(ReportDefinitionView report, DataSourceParameters parameters, DataSourceManager manager, DirectoryEntry savedTable)
    {
        super(report, parameters, manager, savedTable);
        this.cachedStorage = null;
    }

    /**
     * Shares the parent's definition and manager. The group spec in the parameters may still be
     * null here; loadHeader resolves it on first use.
     */
    public NestedSectionCursor(DataSection nested, DataSourceParameters parameters, DirectoryEntry savedData)
    {
        this(nested.getDefinition(), parameters, nested.getManager(), savedData);
        this.cachedStorage = parameters.getGroupSpec();
        this.setParentSection(nested);
    }

    /**
     * Returns the group's upper bound, which fillRecord treats as the number of records in the
     * group (last index = lower + upperBound - 1). Returns 0 when no group spec can be resolved.
     */
    int getOrdinal()
    {
        GroupSpec spec = this.loadHeader();
        if (spec == null)
        {
            return 0;
        }
        else
        {
            return spec.getUpperBound();
        }
    }

    /**
     * Takes the larger of this group's record count and the parent's field count; for example,
     * ordinal 5 and parent count 3 give 5.
     */
    int getFieldCount()
    {
        int ordinal = this.getOrdinal();
        int nestedOrdinal = this.parentSection.getFieldCount();
        return (ordinal > nestedOrdinal) ? ordinal : nestedOrdinal;
    }

    int getLevel()
    {
        return this.getOrdinal();
    }

    void setVisible(boolean visible)
    {
        this.parentSection.setVisible(visible);
    }

    boolean isLocked()
    {
        return this.parentSection.isLocked();
    }

    ValueFactory getValueFactory()
    {
        return this.parentSection.getValueFactory();
    }

    /**
     * Does nothing, because the records are produced by the parent section.
     */
    public void run() throws DataEngineException
    {
    }

    public SavedDataSet getSavedData()
    {
        return null;
    }

    public void writeOutput(ObjectWriter appendWriter, IndexPath start, int max, int batch, int[] treeMap) throws SerializationException
    {
        this.parentSection.writeOutput(appendWriter, start, max, batch, treeMap);
    }

    RecordCursor getCursor()
    {
        return this.parentSection.getCursor();
    }

    public void load(SavedItem item) throws DataEngineException
    {
        this.parentSection.load(item);
    }

    void setActive(boolean active)
    {
        this.parentSection.setActive(active);
    }

    /**
     * Writes record 54 (a short 2 and the hasRecords flag) ahead of record 52, which is where
     * readState starts. Record 52 holds the base state and a base-level count, written as zero.
     * Then come this section's parameters and the root's, which readState loads in the same order,
     * and finally an empty record 53.
     */
    void writeState(ObjectWriter writer, EncryptionSettings crypter) throws ReportException
    {
        writer.startRecord(54, 1793, 1);
        writer.writeShort(2);
        writer.writeBoolean(this.hasRecords());
        writer.endRecord();
        writer.startRecord(52, 2304, 4);
        super.writeState(writer, crypter);
        int base = 0;
        writer.writeInt(base);
        for (int ii = 0; ii < base; ii++)
        {
            CommonUtil.Assert.check(false, "Base level storing not implemented");
            int type = 0;
            writer.writeByte(type);
        }
        writer.endRecord();
        // getRoot is parentSection, so this second parameter block identifies the parent when the
        // state is read back.
        this.getParameters().write(writer, this.getDefinition());
        this.getRoot().getParameters().write(writer, this.getDefinition());
        writer.startRecord(53, 2304, 0);
        writer.endRecord();
    }

    /**
     * Builds an unattached cursor from the model definition and the storage directory, then
     * readState restores its parameters and reattaches it to its parent section.
     */
    static NestedSectionCursor create(RecordReader reader, EncryptionSettings crypter, ReportDocument doc, DataSourceParameters constructionParameters, DataSourceManager manager)
        throws ReportException, SerializationException
    {
        ReportDefinition section = doc.getModel();
        NestedSectionCursor c = new NestedSectionCursor(section, constructionParameters, manager, doc.getStorageDirectory());
        c.readState(reader, crypter, doc);
        return c;
    }

    void readState(RecordReader reader, EncryptionSettings crypter, ReportDocument doc) throws ReportException, SerializationException
    {
        reader.startRecord(52, 2304, 2);
        super.readState(reader, crypter, doc);
        // Base-level items are skipped unread; only their count is used.
        int base = reader.readInt();
        for (int ii = 0; ii < base; ii++)
        {
            reader.skipItem();
        }
        reader.endRecord();
        ReportDefinition section = doc.getModel();
        // The first parameter block becomes this cursor's own record source; the second is used
        // only to look up the parent section.
        this.setRecordSource(DataSourceParameters.load(reader, section));
        DataSourceParameters templateParameters = DataSourceParameters.load(reader, section);
        DataSourceManager manager = this.getManager();
        DataSection parentSection = null;
        try
        {
            // A failed lookup is rethrown as ReportException, and a null result fails the
            // assertion before setParentSection runs.
            parentSection = manager.findSection(templateParameters);
            CommonUtil.Assert.check(parentSection != null);
            this.setParentSection(parentSection);
        } catch (DataEngineException e) {
            throw new ReportException(e);
        }
        reader.startRecord(53, 2304, 2);
        reader.endRecord();
    }


    void prepare()
    {
        this.parentSection.prepare();
    }

    void setCursorRange(SharedVariables.Snapshot r)
    {
        this.parentSection.setCursorRange(r);
    }

    void reset()
    {
        this.parentSection.reset();
    }

    public boolean isReady2()
    {
        return this.parentSection.isReady2();
    }

    boolean isLoaded()
    {
        return this.parentSection.isLoaded();
    }

    /**
     * Asks for the total across all records by passing -1 as the record count.
     */
    CrossTabRange getTotal(int level, int fieldIndex)
    {
        return this.createTotal(level, fieldIndex, - 1);
    }

    /**
     * Field indices are shifted into the parent's numbering by the group depth, and the returned
     * range is offset by the same depth. For example, depth 10 and fieldIndex 2 ask the parent for
     * field 12. Returns null when no group spec resolves or the parent returns none.
     */
    CrossTabRange createTotal(int level, int fieldIndex, int records)
    {
        GroupSpec spec = this.loadHeader();
        if (spec == null)
        {
            return null;
        }
        int depth = this.getDepth();
        CrossTabRange total = this.parentSection.createTotal(level, fieldIndex + depth, records);
        if (total != null)
        {
            total.addOffset(depth);
        }
        return total;
    }

    /**
     * The row goes to the parent unchanged; only the resulting range gets the depth offset.
     */
    CrossTabRange createTotalFor(IndexPath row)
    {
        GroupSpec spec = this.loadHeader();
        if (spec == null)
        {
            return null;
        }
        int depth = this.getDepth();
        CrossTabRange total = this.parentSection.createTotalFor(row);
        if (total != null)
        {
            total.addOffset(depth);
        }
        return total;
    }

    /**
     * Only level is shifted by the group depth; depth is passed on as given.
     */
    IndexPath getSection(int depth, int level)
    {
        return this.parentSection.getSection(depth, this.adjust(level));
    }

    void applyTotal(IndexPath location, TotalValues writer) throws TotallerException
    {
        this.parentSection.applyTotal(location, writer);
    }

    GroupSpec findHandler(IndexPath path) throws DataEngineException
    {
        return this.parentSection.findHandler(path);
    }

    SharedVariables.Snapshot fetchCursor(SharedVariables.Edge descriptor)
    {
        return this.parentSection.fetchCursor(descriptor);
    }

    // Record indices are relative to this group; the parent section works with absolute ones.
    int fillRecord(int filled, SummaryCache cache, boolean locked, int cursorLimit, boolean enforceRange, RecordCallback.Handler callback)
        throws DataEngineException
    {
        GroupSpec handler = this.loadHeader();
        if (handler == null)
        {
            // Without a group spec the group is treated as empty, as getOrdinal does.
            cache.beginRecord(filled);
            if (callback != null)
            {
                callback.set(true);
            }
            cache.setInPass(true);
            return filled;
        }
        int base = handler.getFieldIndex();
        int lower = handler.getLowerBound();
        // upperBound is a count: with lower 10 and upperBound 5, the group spans absolute records
        // 10 to 14.
        int upper = handler.getUpperBound() + lower - 1;
        int filledInNested = filled;
        // Converts the relative index to an absolute one. filledInNested keeps the relative value,
        // which is returned if the record lies past the group.
        filled += lower;
        cache.beginRecord(filled);
        if (enforceRange)
        {
            // Past the end of the group: signal the callback as on the empty path and return the
            // caller's index unchanged.
            if (filled > upper)
            {
                if (callback != null)
                {
                    callback.set(true);
                }
                cache.setInPass(true);
                return filledInNested;
            }
            // Clamps the cursor limit to the group's last record. With lower 10 and upper 14, a
            // limit of 3 becomes 13, 7 becomes 14, and a negative limit (none) becomes 14.
            if (cursorLimit >= 0)
            {
                cursorLimit += lower;
                if (cursorLimit > upper)
                {
                    cursorLimit = upper;
                }
            }
            else
            {
                cursorLimit = upper;
            }
        } else {
            // Without range enforcement, only a given limit is translated; a negative limit stays
            // negative.
            if (cursorLimit >= 0) {
                cursorLimit += lower;
            }
        }
        int result = this.parentSection.fillRecord(filled, cache, locked, cursorLimit, enforceRange, callback);
        // The check that the result is at or after the group start applies only when not locked.
        if (!locked)
        {
            CommonUtil.Assert.check(result >= lower);
        }
        // Converts back to a relative index: a parent result of 12 with lower 10 stores record
        // index 2 and returns 2.
        cache.setRecordIndex(result - lower);
        filledInNested = result - lower;
        // First record of the group (relative 0): mark summaries dirty and set the level to the
        // group's field index, or to 0 for a flattened definition.
        if (filled == lower)
        {
            cache.setSummaryDirty(true);
            if (! this.getDefinition().isFlattened())
            {
                cache.setLevel(base);
            }
            else
            {
                cache.setLevel(0);
            }
        }
        // Reached the group's last record: request a reset, with depth set to the group's field
        // index, or to 0 when flattened.
        if (result >= upper)
        {
            cache.setResetPending(true);
            if (! this.getDefinition().isFlattened())
            {
                cache.setDepth(base);
            }
            else
            {
                cache.setDepth(0);
            }
        }
        return filledInNested;
    }

    protected boolean acceptRecord(SummaryCache accumulator) throws DataEngineException
    {
        return this.parentSection.acceptRecord(accumulator);
    }

    boolean isRelevantTo(SubreportLink linked)
    {
        return this.parentSection.isRelevantTo(linked);
    }

    CellRange applyFilter(CellRange virtualRange, int index) throws FieldException
    {
        return this.parentSection.applyFilter(virtualRange, index);
    }

    List listFields(ReportSection section)
    {
        return this.parentSection.listFields(section);
    }

    /**
     * Returns the parent section directly; writeState saves its parameters as the root's.
     */
    DataSection getRoot()
    {
        return this.parentSection;
    }

    boolean hasNext()
    {
        return this.parentSection.hasNext();
    }

    void collect(int index, boolean skip) throws DataEngineException
    {
        this.parentSection.collect(index, skip);
    }

    /**
     * Resolution order is the cached spec, then the parameters' spec, then the parent's
     * findHandler on the group path, and any spec found is written back into the parameters. A
     * DataEngineException returns null without caching, so later calls try again.
     */
    private GroupSpec loadHeader()
    {
        if (this.cachedStorage != null)
        {
            return this.cachedStorage;
        }
        DataSourceParameters parameters = this.getParameters();
        this.cachedStorage = parameters.getGroupSpec();
        if (this.cachedStorage == null)
        {
            IndexPath groupPath = parameters.getGroupPath();
            try
            {
                this.cachedStorage = this.parentSection.findHandler(groupPath);
            } catch (DataEngineException e) {
                return null;
            }
            parameters.setGroupSpec(this.cachedStorage);
        }
        return this.cachedStorage;
    }

    /**
     * The index is shifted by the group depth before delegating, in the same way as in
     * createSummaryFromSpec.
     */
    protected CrossTabCursor createSummary(int index, CrossTabReportObject encloser, DetailSection detailSection, CrossTabSource specifier)
        throws FieldException
    {
        return this.parentSection.createSummary(this.adjust(index), encloser, detailSection, specifier);
    }

    protected CrossTabCursor createSummaryFromSpec(int index, CrossTabReportObject encloser, CrossTabSource specifier)
        throws DataEngineException
    {
        return this.parentSection.createSummaryFromSpec(this.adjust(index), encloser, specifier);
    }

    /**
     * Returns the lower bound of the group spec, which is the absolute index of the group's first
     * record.
     */
    public int getDepth()
    {
        GroupSpec groupSpec = this.loadHeader();
        return groupSpec.getLowerBound();
    }

    int getGroupCount()
    {
        return this.parentSection.getGroupCount();
    }

    /** The cursor is initialized once its section's data is loaded. */
    boolean isInitialized()
    {
        return this.isLoaded();
    }

    /**
     * Converts to the parent's numbering: depth 10 and index 3 give 13.
     */
    int adjust(int index)
    {
        return this.getDepth() + index;
    }

    DataInterface getDataInterface()
    {
        return this.parentSection.getDataInterface();
    }

    public ReportDocument getReport()
    {
        return this.parentSection.getReport();
    }
}
