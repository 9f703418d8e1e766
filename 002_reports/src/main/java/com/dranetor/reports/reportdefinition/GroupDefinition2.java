/*
 * Keeps a grouped chart definition: group conditions, summary areas with a parallel list of
 * sort-direction flags, two sort lists whose entries point into the areas, a per-record flag and
 * an optional record field. Two storage formats are paired. writeDefinition with readState writes
 * values in one flat run, while writeState with loadState puts counts and flags in a header record
 * followed by area, condition and sort records, and loadState accepts headers that end early. In
 * both formats, sort lists are stored as area indices followed by the sort fields, so the areas
 * have to be loaded before the sort lists. The remaining methods derive chart answers, such as
 * sortability, drill-down and chart kind, from these fields, and many public methods are other
 * names for the same getters.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupDefinition2 extends ReportPartBase implements GroupSectionInterface
{
    boolean calculateValueOnChangeOfRecord;
    /**
     * Holds Boolean objects in area order. addArea, addFieldWithDirection, removeArea and
     * clearAreas keep its length in step with the area count.
     */
    List sortAscending;
    /**
     * Sort fields on the group side; each points at an entry of areas, and that entry is stored by
     * its index.
     */
    List groupSortFields;
    /**
     * The second sort list, on the summaries; it is stored the same way as groupSortFields and
     * written right after it.
     */
    List summaryFields;
    /**
     * Option slot for the first condition, set by setGroupOptionIndex; group option index n gives
     * slots 2n and 2n+1, and the field starts at 0.
     */
    int firstGroupOptionIndex;
    int secondGroupOptionIndex;
    /**
     * Allowed only while calculateValueOnChangeOfRecord is set (see setEachRecordField).
     * writeDefinition records its absence with a flag.
     */
    FieldDefinition2 eachRecordField;
    List fieldList;
    FieldDefinition2 previousField;
    /** The version read with the definition and written back. */
    int version;
    /** Stored with the definition (the chart's system default formatting is suppressed). */
    boolean suppressed;
    /** Set while a loaded definition lacked the suppressed flag. */
    boolean modified;

    GroupDefinition2(ReportDefinition definition) {
        super(definition);
        this.calculateValueOnChangeOfRecord = false;
        this.sortAscending = new ArrayList();
        this.groupSortFields = new ArrayList();
        this.summaryFields = new ArrayList();
        this.firstGroupOptionIndex = 0;
        this.secondGroupOptionIndex = 0;
        this.eachRecordField = null;
        this.fieldList = new ArrayList();
        this.previousField = null;
    }

    /**
     * Sort fields are cleared before the record field is reset, which keeps setEachRecordField's
     * assertion that groupSortFields is empty true.
     */
    void release() {
        this.clearGroupDefinitions();
        this.clearGroupSortFields();
        this.clearSummaryFields();
        this.setEachRecordField(null);
        super.release();
    }

    public void addFieldWithDirection(SummaryField2 field, boolean ascending) {
        // The flag is appended only when the area list has become longer than the flag list. For
        // example, with 3 areas and 3 flags, a new area makes 4 areas and the direction becomes
        // the fourth flag.
        super.addArea(field);
        if (this.areas.size() > this.sortAscending.size()) {
            this.sortAscending.add(new Boolean(ascending));
        }

    }

    public void addArea(SummaryField2 field) {
        super.addArea(field);
        if (this.areas.size() > this.sortAscending.size()) {
            this.sortAscending.add(new Boolean(false));
        }

    }

    public void removeArea(int index) {
        super.removeArea(index);
        // The flag at the same index goes too, keeping both lists aligned.
        this.sortAscending.remove(index);
    }

    public void clearAreas() {
        super.clearAreas();
        this.sortAscending.clear();
    }

    void setGroupDefinition(int index, GroupOptions2 options) {
        // Only slots 0 and 1 exist; a larger index asserts and changes nothing.
        if (index > 1) {
            CommonUtil.Assert.check(false, "index > 1");
        } else {
            CommonUtil.Assert.check(options != null);
            // While firstGroupOptionIndex is still 0, the new options are not initialized here.
            // Otherwise slot 0 gets the first option index and slot 1 the second.
            if (this.firstGroupOptionIndex != 0) {
                int optionIndex = index == 0 ? this.firstGroupOptionIndex : this.secondGroupOptionIndex;
                options.initialize(GroupType.GROUP, optionIndex, this.reportDefinition, true);
            }

            // The replaced options are unmarked with setMastCopy(false) and reset before the new
            // ones take their place. An index beyond the current list size fails in List.get.
            GroupOptions2 previous = (GroupOptions2)this.groupConditions.get(index);
            previous.setMastCopy(false);
            previous.reset();
            this.groupConditions.set(index, options);
        }
    }

    void addGroupDefinition(GroupOptions2 source) {
        // At most two conditions are kept here; a third is reported by the assertion and then
        // dropped.
        CommonUtil.Assert.check(this.groupConditions.size() < 2, "Failed Assert: groupOptionsList.size () <= 2");
        if (this.groupConditions.size() < 2) {
            GroupOptions2 options = new GroupOptions2(source);
            CommonUtil.Assert.check(options != null);
            if (this.firstGroupOptionIndex != 0) {
                // The slot follows the list position: the first condition takes
                // firstGroupOptionIndex and the second takes secondGroupOptionIndex. With
                // firstGroupOptionIndex at 0, no initialize call is made.
                int optionIndex = this.groupConditions.size() == 0 ? this.firstGroupOptionIndex : this.secondGroupOptionIndex;
                options.initialize(GroupType.GROUP, optionIndex, this.reportDefinition, true);
            }

            this.groupConditions.add(options);
        }
    }

    void removeGroupDefinition(int index) {
        GroupOptions2 options = (GroupOptions2)this.groupConditions.remove(index);
        // Removed options are reset, as replaced ones are in setGroupDefinition.
        options.reset();
    }

    void readSortFieldList(RecordReader reader, List sortFields) throws ReportException, SerializationException {
        // Mirrors writeSortFieldList: first count area indices, then count sort fields, with the
        // i-th sort field bound to the area at the i-th index. Areas must already be loaded, since
        // the indices are looked up in areas. For example, count 2 with indices 1 and 0 binds the
        // first sort field to area 1 and the second to area 0.
        int count = reader.readInt();
        ArrayList fields = new ArrayList();

        int i;
        for(i = 0; i < count; ++i) {
            int fieldIndex = reader.readInt();
            if (fieldIndex < 0 || fieldIndex >= this.areas.size()) {
                CommonUtil.Assert.check(false);
            }

            fields.add(this.areas.get(fieldIndex));
        }

        for(i = 0; i < count; ++i) {
            SortField sortField = SortField.readLegacy(reader, this.getReportDefinition());
            sortField.setSortField((FieldDefinition2)fields.get(i));
            sortFields.add(sortField);
        }

    }

    void writeSortFieldList(ObjectWriter writer, List sortFields) throws ReportException, SerializationException {
        int count = sortFields.size();
        writer.writeInt(count);

        int i;
        for(i = 0; i < count; ++i) {
            FieldDefinition2 field = ((SortField)sortFields.get(i)).getSortField();
            // indexOf gives -1 for a field that is not one of the areas.
            writer.writeInt(this.areas.indexOf(field));
        }

        for(i = 0; i < count; ++i) {
            SortField sortField = (SortField)sortFields.get(i);
            FieldDefinition2 field = sortField.getSortField();
            // the field is written as an index above, so it is detached while the sort field itself is written
            sortField.setSortField(null);
            sortField.writeFields(writer, this.getReportDefinition());
            sortField.setSortField(field);
        }

    }

    /**
     * Writes a flat layout that readState reads back in the same order: version, conditions,
     * areas, per-record flag, group sorts, summary sorts, direction flags, suppressed, then a
     * no-record-field flag and the field when present.
     */
    void writeDefinition(ObjectWriter writer) throws ReportException, SerializationException {
        writer.writeInt(this.version);
        writer.writeInt(this.groupConditions.size());

        int n;
        for(n = 0; n < this.groupConditions.size(); ++n) {
            ((GroupOptions2)this.groupConditions.get(n)).writeFields(writer);
        }

        writer.writeInt(this.areas.size());

        for(n = 0; n < this.areas.size(); ++n) {
            ((SummaryField2)this.areas.get(n)).writeSummaryData(writer);
        }

        writer.writeBoolean(this.calculateValueOnChangeOfRecord);
        this.writeSortFieldList(writer, this.groupSortFields);
        this.writeSortFieldList(writer, this.summaryFields);
        // Only flags that pair with an area are written; with 3 areas and 4 flags, 3 are written.
        n = Math.min(this.sortAscending.size(), this.areas.size());
        writer.writeInt(n);

        for(int i = 0; i < n; ++i) {
            writer.writeBoolean((Boolean)this.sortAscending.get(i));
        }

        writer.writeBoolean(this.suppressed);
        boolean noRecordField = this.eachRecordField == null;
        // Written as "absent", so true means no field follows.
        writer.writeBoolean(noRecordField);
        if (!noRecordField) {
            this.eachRecordField.writeTo(writer);
        }

    }

    void readState(RecordReader reader) throws ReportException, SerializationException {
        this.version = reader.readInt();
        ReadContext context = this.getReportDefinition().getFieldContext();

        int count;
        // Each condition goes through addGroupDefinition, so more than two stored conditions are
        // cut to two and the option slots are applied as usual.
        for(count = reader.readInt(); count > 0; --count) {
            GroupOptions2 options = new GroupOptions2(this.getReportDefinition());
            options.readFields(reader, context);
            this.addGroupDefinition(options);
        }

        count = reader.readInt();

        while(count > 0) {
            // addArea appends a false direction flag for each new area; those flags are replaced
            // below when the stored flags are read.
            this.addArea(SummaryField2.readSummaryField(reader, this, (ReportObjectFactory)context));
            --count;
        }

        this.calculateValueOnChangeOfRecord = reader.readBoolean();
        // The sort lists refer to areas by index, so they are read only after all areas are added.
        this.readSortFieldList(reader, this.groupSortFields);
        this.readSortFieldList(reader, this.summaryFields);
        count = reader.readInt();
        // Dropping the flags that addArea added leaves exactly the stored ones, whose count may
        // differ from the area count.
        this.sortAscending.clear();

        for(int i = 0; i < count; ++i) {
            boolean ascending = reader.readBoolean();
            this.sortAscending.add(new Boolean(ascending));
        }

        this.suppressed = reader.readBoolean();
        boolean noRecordField = reader.readBoolean();
        // The record field can be loaded only once per object, so readState expects a group
        // without one.
        CommonUtil.Assert.check(this.eachRecordField == null);
        if (!noRecordField) {
            this.setEachRecordField(context.readFieldReference(reader));
        }

    }

    void writeState(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException {
        // The header record carries the counts, the per-record flag, a constant true, the sort
        // directions as ints (1 for ascending, 0 otherwise), suppressed and the record field.
        // loadState reads them in this order and can stop early.
        writer.startRecord(294, 1792, 4);
        FieldManager fieldManager = this.reportDefinition.getFieldContext();
        CommonUtil.Assert.check(fieldManager != null);
        writer.writeInt(this.areas.size());
        writer.writeInt(this.groupConditions.size());
        writer.writeBoolean(this.calculateValueOnChangeOfRecord);
        // loadState reads and discards this value.
        writer.writeBoolean(true);
        int count = this.sortAscending.size();
        writer.writeCount(count);

        for(int i = 0; i < count; ++i) {
            Boolean ascending = (Boolean)this.sortAscending.get(i);
            int direction = 0;
            if (ascending) {
                direction = 1;
            }

            writer.writeInt(direction);
        }

        writer.writeBoolean(this.suppressed);
        fieldManager.writeField(this.eachRecordField, writer);
        writer.endRecord();

        // After the header come the areas, then the group definitions, then the two sort lists and
        // an empty closing record; loadState reads them in this same order.
        int i;
        for(i = 0; i < this.areas.size(); ++i) {
            this.getArea(i).writeFields(writer);
        }

        for(i = 0; i < this.groupConditions.size(); ++i) {
            this.getGroupDefinition(i).writeTo(writer, definition);
        }

        writeSummaryFields(writer, definition, this.groupSortFields, this.areas);
        writeSummaryFields(writer, definition, this.summaryFields, this.areas);
        writer.startRecord(295, 1792, 4);
        writer.endRecord();
    }

    /**
     * Writes one record holding each sort field's position in summaryFieldList as a short, then
     * each sort field on its own, then an empty closing record. readSummaryFields reads the same
     * three parts.
     */
    public static void writeSummaryFields(ObjectWriter writer, ReportDefinitionView view, List sortFields, List summaryFieldList) throws ReportException, SerializationException {
        writer.startRecord(319, 1792, 4);
        int count = sortFields.size();
        writer.writeCount(count);

        int i;
        for(i = 0; i < count; ++i) {
            SortField sortField = (SortField)sortFields.get(i);
            CommonUtil.Assert.check(sortField != null);
            FieldDefinition2 field = sortField.getSortField();
            CommonUtil.Assert.check(field != null);
            // A sort field whose field is not in the list gives -1 and trips the assertion below.
            short fieldIndex = (short)summaryFieldList.indexOf(field);
            CommonUtil.Assert.check(fieldIndex != -1, "SummaryField not in summaryFields");
            writer.writeShort(fieldIndex);
        }

        writer.endRecord();

        for(i = 0; i < count; ++i) {
            SortField sortField = (SortField)sortFields.get(i);
            CommonUtil.Assert.check(sortField != null);
            FieldDefinition2 field = sortField.getSortField();
            // This is the same detach-and-restore as in writeSortFieldList, so the written sort
            // field carries no field of its own.
            sortField.setSortField(null);
            sortField.write(writer, view);
            sortField.setSortField(field);
        }

        writer.startRecord(320, 1792, 1);
        writer.endRecord();
    }

    void loadState(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException {
        CommonUtil.Assert.check(definition != null);
        FieldManagerBase fieldManager = (FieldManagerBase)definition.getFieldContext();
        CommonUtil.Assert.check(fieldManager != null);
        int areaCount = reader.readInt();
        int conditionCount = reader.readInt();
        // Each later part of the header is read only while the record has data left, so shorter
        // headers load with defaults.
        if (reader.remaining() > 0) {
            this.calculateValueOnChangeOfRecord = reader.readBoolean();
            // This is the constant true written by writeState; its value is not used.
            reader.readBoolean();
        }

        this.sortAscending.clear();
        int i;
        if (reader.remaining() > 0) {
            for(int count = reader.readCount(); count > 0; --count) {
                Boolean ascending;
                // Any nonzero int reads as ascending, and zero reads as not ascending.
                if (reader.readInt() == 0) {
                    ascending = new Boolean(false);
                } else {
                    ascending = new Boolean(true);
                }

                this.sortAscending.add(ascending);
            }
        } else {
            // Without stored directions, every area gets false (not ascending).
            for(i = 0; i < areaCount; ++i) {
                this.sortAscending.add(new Boolean(false));
            }
        }

        // modified stays true only when the header ends before the suppressed flag.
        this.modified = true;
        if (reader.remaining() > 0) {
            this.suppressed = reader.readBoolean();
            this.modified = false;
        }

        FieldDefinition2 recordField;
        if (reader.remaining() > 0) {
            recordField = null;
            recordField = fieldManager.readField(reader);
            CommonUtil.Assert.check(this.eachRecordField == null, "Failed Assert: eachRecordField == null");
            this.setEachRecordField(recordField);
        }

        // Closes the header record; the areas, conditions and sort lists follow as separate
        // records.
        reader.endRecord();

        for(i = 0; i < areaCount; ++i) {
            SummaryField2 summaryField = null;
            summaryField = SummaryField2.create(reader, fieldManager, new ArrayList(), true);
            summaryField.setDetailGrid(this);
            // sortAscending already holds the stored flags, so addArea appends a flag only for
            // areas beyond that count; with 3 areas and 3 stored flags, none is added.
            this.addArea(summaryField);
        }

        for(i = 0; i < conditionCount; ++i) {
            GroupOptions2 options = new GroupOptions2(definition);
            // Conditions here go straight into groupConditions, without the two-condition limit or
            // the slot initialization of addGroupDefinition.
            options.readFrom(reader, definition, options.getGroupAreaPair());
            options.syncValueRangeFieldName();
            this.groupConditions.add(options);
        }

        // Both sort lists index into areas, which are complete by now.
        readSummaryFields(reader, definition, this.groupSortFields, this.areas, 295);
        readSummaryFields(reader, definition, this.summaryFields, this.areas, 295);
        reader.startRecord(295, 1792, 285);
        reader.endRecord();
    }

    /**
     * Builds a group with default fields and fills it from one stored header and the records that
     * follow it.
     */
    static GroupDefinition2 fromReader(RecordReader reader, ReportDefinition definition) throws ReportException, SerializationException {
        GroupDefinition2 group = new GroupDefinition2(definition);
        group.loadState(reader, definition);
        return group;
    }

    public static void readSummaryFields(RecordReader reader, ReportDefinitionView view, List sortFields, List summaryFieldList, int version) throws ReportException, SerializationException {
        reader.startRecord(319, 1792, version);
        int count = reader.readCount();
        ArrayList fields = new ArrayList();

        int i;
        int fieldIndex;
        for(i = 0; i < count; ++i) {
            fieldIndex = reader.readShort();
            CommonUtil.Assert.check(fieldIndex >= 0 && fieldIndex < summaryFieldList.size(), "Failed Assert: index >= 0 && index < summaryFields.size ()");
            fields.add((SummaryField2)summaryFieldList.get(fieldIndex));
        }

        reader.endRecord();

        // The i-th sort field read is bound to the i-th index read above.
        for(i = 0; i < count; ++i) {
            SortField sortField = SortField.read(reader, view);
            sortField.setSortField((FieldDefinition2)fields.get(i));
            sortFields.add(sortField);
        }

        reader.startRecord(320, 1792, version);
        reader.endRecord();
    }

    public ValueGridSpec getType() {
        return ValueGridSpec.DEFAULT;
    }

    /**
     * For example, one condition and one area gives true, and two conditions with one area give
     * true only when values are per record. Two areas always give false.
     */
    public boolean isSimpleGroup() {
        int conditionCount = this.getConditionCount();
        int areaCount = this.getAreaCount();
        boolean onChangeOfRecord = this.isCalculateValueOnChangeOfRecord();
        return (conditionCount == 1 || onChangeOfRecord) && areaCount == 1;
    }

    boolean hasCalculatedFields() {
        for(int i = 0; i < this.areas.size(); ++i) {
            SummaryField2 field = (SummaryField2)this.areas.get(i);
            // Null areas are skipped, and any percentage area makes the group count as having
            // calculated fields.
            if (field != null && field.isPercentage()) {
                return true;
            }
        }

        return false;
    }

    void setGroupOptionIndex(int index) {
        // Each group option index owns two consecutive slots, so index 3 gives 6 and 7. Unlike
        // addGroupDefinition, existing conditions are initialized here even when the first slot is
        // 0.
        this.firstGroupOptionIndex = index * 2;
        this.secondGroupOptionIndex = index * 2 + 1;
        int count = this.groupConditions.size();

        CommonUtil.Assert.check(count <= 2, "Failed Assert: listSize <= 2");

        for(int i = 0; i < count; ++i) {
            int optionIndex = i == 0 ? this.firstGroupOptionIndex : this.secondGroupOptionIndex;
            ((GroupOptions2)this.getGroupDefinition(i)).initialize(GroupType.GROUP, optionIndex, this.reportDefinition, true);
        }

    }

    /** A chart on change of group shows the report's groups: each of its bars drills down into its group. */
    public boolean isDrillDownEnabled() {
        // Apart from hasDrillDown, only the per-record flag decides, so any group not calculated
        // per record reports drill-down.
        return this.hasDrillDown || !this.calculateValueOnChangeOfRecord;
    }

    public boolean isCalculateValueOnChangeOfRecord() {
        return this.calculateValueOnChangeOfRecord;
    }

    public void setCalculateValueOnChangeOfRecord(boolean calculateValueOnChangeOfRecord) {
        this.calculateValueOnChangeOfRecord = calculateValueOnChangeOfRecord;
    }

    public int getSortAscendingCount() {
        return this.sortAscending.size();
    }

    public boolean isSortAscending(int index) {
        // Unboxes the stored Boolean; an index past the flag list throws from List.get.
        return (Boolean)this.sortAscending.get(index);
    }

    public void setSortAscending(int index, boolean ascending) {
        this.sortAscending.set(index, new Boolean(ascending));
    }

    void setGroupSortField(int index, SortField sortField) {
        // Only index 0 may be replaced, and List.set needs an entry there already. The old sort
        // field is cleared after it leaves the list.
        CommonUtil.Assert.check(index == 0 && this.groupSortFields != null);
        SortField previous = (SortField)this.groupSortFields.set(index, sortField);
        if (previous != null) {
            previous.clear();
        }

    }

    void setSummaryField(int index, SortField sortField) {
        CommonUtil.Assert.check(index == 0 && this.summaryFields != null);
        SortField previous = (SortField)this.summaryFields.set(index, sortField);
        if (previous != null) {
            previous.clear();
        }

    }

    void clearGroupSortFields() {
        Iterator iterator = this.groupSortFields.iterator();
        while(iterator.hasNext()) {
            SortField sortField = (SortField)iterator.next();
            // Each sort field is taken out of the list before it is cleared, and the list ends
            // empty.
            iterator.remove();
            sortField.clear();
        }

    }

    void clearSummaryFields() {
        Iterator iterator = this.summaryFields.iterator();
        while(iterator.hasNext()) {
            SortField sortField = (SortField)iterator.next();
            iterator.remove();
            sortField.clear();
        }

    }

    public SortField getFieldByKind(boolean primary, boolean secondary, int index) {
        // computeSortAction picks the list: equal flags give the group sort list and different
        // flags the summary sort list. An index past the chosen list gives null.
        int order = this.computeSortAction(primary, secondary);
        SortField sortField = null;
        if (order == 0) {
            sortField = this.getGroupSortField(index);
        } else if (order == 1) {
            sortField = this.getSummaryField(index);
        }

        return sortField;
    }

    public int getGroupSortFieldCount() {
        return this.groupSortFields.size();
    }

    public SortField getGroupSortField(int index) {
        return index >= this.groupSortFields.size() ? null : (SortField)this.groupSortFields.get(index);
    }

    public void addGroupSortField(SortField sortField) {
        this.groupSortFields.add(sortField);
    }

    public int getSummaryFieldCount() {
        return this.summaryFields.size();
    }

    public SortField getSummaryField(int index) {
        return index >= this.summaryFields.size() ? null : (SortField)this.summaryFields.get(index);
    }

    public void addSummaryField(SortField sortField) {
        this.summaryFields.add(sortField);
    }

    public void setEachRecordField(FieldDefinition2 field) {
        // The record field needs per-record calculation and an empty group sort list. Passing null
        // satisfies the first check in any state, but the second check still applies.
        CommonUtil.Assert.check(field == null || this.calculateValueOnChangeOfRecord, "Failed Assert: field == null || calculateValueOnChangeOfRecord == true");
        CommonUtil.Assert.check(this.groupSortFields.size() == 0, "Failed Assert: groupSortFields.size() == 0");
        // The stored field is the value swapFieldReferences returns for the old field, the new one
        // and this group.
        this.eachRecordField = FieldDefinition2.swapFieldReferences(this.eachRecordField, field, this);
    }

    public FieldDefinition2 getEachRecordField() {
        return this.eachRecordField;
    }

    public boolean isSortable() {
        // Sorting is refused in several cases: a nonzero pending count, hierarchical groups, any
        // condition, area dependency or record field whose isEvalTimePrint is true, and percentage
        // areas. The result is true only when none of these apply.
        if (this.reportDefinition.getPendingCount() != 0) {
            return false;
        } else {
            int count = this.groupConditions.size();

            int i;
            for(i = 0; i < count; ++i) {
                if (this.getGroupDefinition(i).isGroupHierarchically()) {
                    return false;
                }
            }

            count = this.getDefinitionCount();

            for(i = 0; i < count; ++i) {
                FieldDefinition2 condition = this.getGroupCondition(i);
                if (condition != null && condition.isEvalTimePrint()) {
                    return false;
                }
            }

            Set dependencies = null;
            count = this.areas.size();

            for(i = 0; i < count; ++i) {
                SummaryField2 summaryField = (SummaryField2)this.areas.get(i);
                dependencies = new HashSet();
                // A fresh set is built per area, and the area itself is skipped below, so only the
                // fields it depends on are checked.
                FieldDefinition2.buildDependencyFieldSet(summaryField, dependencies, new TraversalContext());
                Iterator iterator = dependencies.iterator();

                while(iterator.hasNext()) {
                    Object dependency = iterator.next();
                    CommonUtil.Assert.check(dependency instanceof FieldDefinition2);
                    FieldDefinition2 field = (FieldDefinition2)dependency;
                    CommonUtil.Assert.check(field != null);
                    if (!field.equals(summaryField) && field.isEvalTimePrint()) {
                        return false;
                    }
                }
            }

            if (this.hasCalculatedFields()) {
                return false;
            } else if (this.eachRecordField != null && this.eachRecordField.isEvalTimePrint()) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void collectReferences(Set references, TraversalContext context) {
        super.collectReferences(references, context);
        // Adds the record field's dependencies after those collected by the base class.
        FieldDefinition2.buildDependencyFieldSet(this.eachRecordField, references, context);
    }

    public void addGroupOptionFrom(GroupOptions source) {
        GroupOptions2 options = new GroupOptions2(this.getReportDefinition());
        options.load(source);
        this.addGroupDefinition(options);
    }

    public void addFieldEntry(FieldDefinition2 field, SummaryOperation key, ReadContext context) {
        // Summary fields are added as they are; any other field is wrapped in a new summary with
        // no secondary field, zero values and no percentage.
        if (field.isSummary2()) {
            this.addArea((SummaryField2)field);
        } else {
            FieldDefinition2 unused = null;
            FieldDefinition2 secondaryField = null;
            int firstValue = 0;
            int secondValue = 0;
            if (key == null) {
                // Without a key, database fields get FIELD and other fields get VALUE, the two
                // operations that isPlainArea treats as plain.
                if (field.isDatabaseField()) {
                    key = SummaryOperation.FIELD;
                } else {
                    key = SummaryOperation.VALUE;
                }
            }

            SummaryField2 summaryField = new SummaryField2((FieldManagerBase)context, this, field, key, secondaryField, firstValue, secondValue, SummaryField.PercentageType.NONE);
            this.addArea(summaryField);
        }

    }

    public SortField findField(ReadContext context, FieldDefinition2 field, SummaryOperation key, FieldDefinition2 secondaryField, int firstValue, int secondValue, boolean percentage, FieldKind kind) {
        // Builds a probe summary with the same settings and looks for an equal area with indexOf,
        // so the match depends on SummaryField2's equality. The returned sort field wraps the
        // existing area, not the probe.
        SummaryField2 candidate = new SummaryField2((FieldManagerBase)context, this, field, key, secondaryField, firstValue, secondValue, percentage ? SummaryField.PercentageType.OTHER : SummaryField.PercentageType.NONE);
        int index = this.areas.indexOf(candidate);
        if (index < 0) {
            return null;
        } else {
            SummaryField2 existing = (SummaryField2)this.areas.get(index);
            return new SortField(existing, kind);
        }
    }

    public ReportGroupDefinitions getGroupOption(int index, boolean flag) {
        return super.getGroupDefinition(index);
    }

    // The names callers use for the members above.

    public int getSortFieldCount() {
        return getGroupSortFieldCount();
    }

    public SortField getSortField(int index) {
        return getGroupSortField(index);
    }

    public int getSummaryCount() {
        return getSummaryFieldCount();
    }

    // --- more names callers use ---

    /** One flag per area: its sort direction (ascending). */
    public int getFlagCount() {
        return getSortAscendingCount();
    }

    public boolean getFlag(int index) {
        return isSortAscending(index);
    }

    /** The summary fields of the group are its areas. */
    public SummaryField2 getSummary(int index) {
        return getArea(index);
    }

    public int indexOfSummary(SummaryField2 summary) {
        return this.areas.indexOf(summary);
    }

    public int getSortOrderCount() {
        return getSortFieldCount();
    }

    public SortField getSortOrder(int index) {
        return getSortField(index);
    }

    public int getSummarySortCount() {
        return getSummaryFieldCount();
    }

    public SortField getSummarySort(int index) {
        return getSummaryField(index);
    }

    /** The group levels are the group conditions (at most two). */
    public int getLevelCount() {
        return getConditionCount();
    }
    // --- the chart kinds ChartFieldLabels/ChangeChartSortInfoCommand ask for ---

    /** A chart of each record: the value changes on every record. */
    public boolean isDetailChart() {
        return this.isCalculateValueOnChangeOfRecord();
    }

    /** A chart of the totals where it is placed: no on-change-of field and not per record. */
    public boolean isTotalsChart() {
        return this.getConditionCount() == 0 && !this.isCalculateValueOnChangeOfRecord();
    }

    /** The area at index shows its field's values as they are (addFieldEntry wrapped the field). */
    public boolean isPlainArea(int index) {
        SummaryOperation operation = this.getArea(index).getOperation();
        return operation == SummaryOperation.FIELD || operation == SummaryOperation.VALUE;
    }

    /** The summary at index shows a field as it is (it is not a summary of one). */
    public boolean isPlainSummary(int index) {
        return !(this.getSummaryField(index).getField() instanceof SummaryField2);
    }

    /**
     * Which sort list belongs to the axis: 0 the group sort fields (condition 0), 1 the summary
     * sorts (condition 1), as getConditionIndex places the axes.
     */
    public int computeSortAction(boolean series, boolean seriesInColumns) {
        // For example, (true, true) and (false, false) give 0, and (true, false) gives 1.
        return series == seriesInColumns ? 0 : 1;
    }

    // --- the stored state GroupRuleSet compares, the flags LevelLayout reads ---

    /** A group-definitions node is the GROUPED chart style. */
    public ChartStyle getStyle() {
        return ChartStyle.GROUPED;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** The flag stored after the sort directions (see writeDefinition). */
    public boolean hasTrailingFlag() {
        return this.suppressed;
    }

    /** The second stored sort list: the sorts on the summary fields. */
    public int getSecondarySortFieldCount() {
        return getSummaryFieldCount();
    }

    public SortField getSecondarySortField(int index) {
        return getSummaryField(index);
    }

    /** One flag per summary area (the list kept parallel to the areas). */
    public int getFirstFlagCount() {
        return getSortAscendingCount();
    }

    public boolean isFirst(int index) {
        return isSortAscending(index);
    }

    // --- GroupSectionInterface (a chart over groups) ---

    /** The chart's groups are its group conditions. */
    public int getGroupCount() {
        return getConditionCount();
    }

    public ReportGroupDefinitions getGroup(int index, boolean flag) {
        return getGroupOption(index, flag);
    }

    /** Derived from the area pair the chart is placed in (ChartNode keeps the pair, not the side): its header side. */
    public Area getOwningArea() {
        SectionLayout pair = getAreaPair();
        // Null when the group has no area pair.
        return pair == null ? null : pair.getPrimarySide();
    }
}
