/*
 * Keeps three things for one report part: copies of group conditions taken from the model's group
 * layouts, a matching list of those layouts, on each of which it listens, and its summary fields,
 * held as areas. Conditions and layouts are added, replaced and removed together, so index i in
 * groupConditions and sectionFields refers to the same group. A deleted field, a changed or
 * removed group, or a parent at a new group level triggers refreshElements to rebuild the
 * conditions, then updateFirstElement to rebuild the single summary against the last layout in
 * range. Two stream forms exist: writeFields/readFields store summaries in full, while
 * writeFieldsTo/readFrom store references resolved through the field factory. After either read,
 * childCount holds the stored condition count until restoreElements rebuilds the conditions.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair;
import com.dranetor.reports.reportdefinition.SummaryField.OrderType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SectionElementCollection extends ReportPartBase
{

    public SectionElementCollection(ReportDefinition reportModel)
    {
        super(reportModel);
        childCount = 0;
        sectionFields = new ArrayList();
        // -1 means no percentage index has been remembered yet. updateFirstElement sets it once,
        // from the first percentage summary it sees.
        lastPosition = -1;
    }

    void release()
    {
        clearGroupDefinitions();
        super.release();
    }

    public ValueGridSpec getKind()
    {
        return ValueGridSpec.SECTION_ELEMENTS;
    }

    public boolean isSingleColumn()
    {
        int i = getConditionCount();
        int j = getAreaCount();
        // True only when getConditionCount and getAreaCount both equal 1. For example, one
        // condition with two summaries is not single-column.
        return i == 1 && j == 1;
    }

    public boolean isSortable2()
    {
        return true;
    }

    public void onEvent(Object source, ChangeEvent changeEvent, Object value)
    {
        super.onEvent(source, changeEvent, value);
        // The inherited handler sees every event first. Only these three change kinds rebuild the
        // conditions and the summary.
        if(changeEvent == ChangeEvent.FIELD_DELETED || changeEvent == ChangeEvent.GROUP_CHANGED || changeEvent == ChangeEvent.GROUP_REMOVED)
        {
            refreshElements();
            updateFirstElement();
        }
    }

    void setGroupDefinition(int i, GroupOptions2 groupOptions2)
    {
        // The stored condition is a copy of the argument. The replaced copy is reset after it is
        // swapped out, and the layout slot at i is moved to the new copy's group pair.
        GroupOptions2 oldCondition = (GroupOptions2)groupConditions.get(i);
        GroupOptions2 newCondition = new GroupOptions2(groupOptions2);
        CommonUtil.Assert.isTrue(newCondition != null);
        groupConditions.set(i, newCondition);
        oldCondition.reset();
        SectionLayout.GroupAreaPair sectionLayoutDetail = newCondition.getGroupAreaPair();
        CommonUtil.Assert.isTrue(sectionLayoutDetail != null);
        replaceFieldDef(i, sectionLayoutDetail);
    }

    void insertRange(int i, int j)
    {
        clearGroupDefinitions();
        // Only one or two groups are taken in; any other count leaves the collection empty after
        // the clear. The layouts read are those at model positions i+1 to i+j, so i=2, j=2 reads 3
        // and 4. Only those whose isSuppressBlank holds are cast to a group pair and added.
        if(j >= 1 && j <= 2)
        {
            for(int k = 0; k < j; k++)
            {
                SectionLayout sectionLayout = parentModel.getSectionLayout(i + k + 1);
                if(sectionLayout.isSuppressBlank())
                    addGroupDefinition(((SectionLayout.GroupAreaPair)sectionLayout).getGroupCondition());
            }

        }
    }

    void addGroupDefinition(GroupOptions2 groupOptions2)
    {
        // The argument is copied before storing, and the copy's group pair is listened to and
        // appended, which keeps sectionFields in step with groupConditions.
        GroupOptions2 newCondition = new GroupOptions2(groupOptions2);
        CommonUtil.Assert.isTrue(newCondition != null);
        groupConditions.add(newCondition);
        SectionLayout.GroupAreaPair sectionLayoutDetail = newCondition.getGroupAreaPair();
        CommonUtil.Assert.isTrue(sectionLayoutDetail != null);
        addFieldDef(sectionLayoutDetail);
    }

    void removeGroupDefinition(int i)
    {
        ((GroupOptions2)groupConditions.remove(i)).reset();
        // Drops the layout at the same index, so both lists shift alike. For example, removing
        // index 1 of three moves the old index 2 to 1 in each.
        removeFieldDef(i);
    }

    void clearGroupDefinitions()
    {
        // Each condition is removed through the iterator before it is reset, so the iteration is
        // not upset by the removal.
        for(Iterator iterator = groupConditions.iterator(); iterator.hasNext();)
        {
            GroupOptions2 groupOptions2 = (GroupOptions2)iterator.next();
            iterator.remove();
            groupOptions2.reset();
        }

        clearFieldDefs();
    }

    void restoreElements()
    {
        // Looks up the layouts at groupLevel up to groupLevel+childCount-1 and skips missing ones.
        // Clearing childCount afterwards stops updateFirstElement from returning early.
        for(int i = 0; i < childCount; i++)
        {
            SectionLayout.GroupAreaPair sectionLayoutDetail = parentModel.getDetailLayout(groupLevel + i);
            if(sectionLayoutDetail != null)
                addGroupDefinition(sectionLayoutDetail.getGroupCondition());
        }

        childCount = 0;
    }

    void onParentChanged(SectionLayout sectionLayout)
    {
        // The new level is taken, and compared with groupLevel, before the inherited
        // onParentChanged runs. A null parent counts as level 0.
        int newLevel = sectionLayout != null ? sectionLayout.getGroupLevel() : 0;
        boolean levelChanged = newLevel != groupLevel;
        super.onParentChanged(sectionLayout);
        // Losing the parent empties both conditions and summaries. A new parent at the same level
        // leaves both untouched.
        if(sectionLayout == null)
        {
            clearGroupDefinitions();
            clearAreas();
        } else
        if(levelChanged)
        {
            refreshElements();
            updateFirstElement();
        }
    }

    private int getCount()
    {
        return childCount;
    }

    private void setCount(int i)
    {
        childCount = i;
    }

    protected void writeFields(ObjectWriter objectWriter, ReportDefinition reportModel)
        throws ReportException, SerializationException
    {
        // The first record holds the group level as an int, the summary count, each summary
        // written in full by the field factory, and the condition count. A second, empty record
        // follows.
        objectWriter.startRecord(287, 1792, 4);
        objectWriter.writeInt(groupLevel);
        ReportObjectFactory reportObjectFactory = (ReportObjectFactory)parentModel.getFieldFactory();
        CommonUtil.Assert.isTrue(reportObjectFactory != null);
        objectWriter.writeUnsignedShort(areas.size());
        for(int i = 0; i < areas.size(); i++)
            reportObjectFactory.writeField((SummaryField2)areas.get(i), objectWriter);

        objectWriter.writeUnsignedShort(groupConditions.size());
        objectWriter.endRecord();
        objectWriter.startRecord(288, 1792, 4);
        objectWriter.endRecord();
    }

    void readFields(RecordReader recordReader, ReportDefinition reportModel)
        throws ReportException, SerializationException
    {
        // Reads in the order writeFields writes. The condition count goes into childCount and is
        // not turned into conditions here.
        groupLevel = recordReader.readInt();
        CommonUtil.Assert.isTrue(parentModel != null);
        ReportObjectFactory reportObjectFactory = (ReportObjectFactory)parentModel.getFieldFactory();
        CommonUtil.Assert.isTrue(reportObjectFactory != null);
        int areaCount = recordReader.readUnsignedShort();
        for(int i = 0; i < areaCount; i++)
            addArea((SummaryField2)reportObjectFactory.readField(recordReader));

        childCount = recordReader.readUnsignedShort();
        recordReader.endRecord();
        recordReader.startRecord(288, 1792, 285);
        recordReader.endRecord();
    }

    static SectionElementCollection read(RecordReader recordReader, ReportDefinition reportModel)
        throws ReportException, SerializationException
    {
        SectionElementCollection sectionElementCollection = new SectionElementCollection(reportModel);
        sectionElementCollection.readFields(recordReader, reportModel);
        return sectionElementCollection;
    }

    protected void replaceFieldDef(int i, SectionLayout.GroupAreaPair sectionLayoutDetail)
    {
        CommonUtil.Assert.isTrue(sectionLayoutDetail != null);
        // The listener moves from the old layout to the new one, so the replaced layout no longer
        // notifies this collection.
        SectionLayout sectionLayout = (SectionLayout)sectionFields.get(i);
        CommonUtil.Assert.isTrue(sectionLayout != null);
        sectionLayout.removeListener(this);
        sectionFields.set(i, sectionLayoutDetail);
        sectionLayoutDetail.addListener(this);
    }

    protected void addFieldDef(SectionLayout.GroupAreaPair sectionLayoutDetail)
    {
        // A null pair is neither added nor listened to.
        if(sectionLayoutDetail != null)
        {
            sectionLayoutDetail.addListener(this);
            sectionFields.add(sectionLayoutDetail);
        }
    }

    protected void removeFieldDef(int i)
    {
        ((SectionLayout)sectionFields.get(i)).removeListener(this);
        sectionFields.remove(i);
    }

    protected void clearFieldDefs()
    {
        int i = sectionFields.size();
        // Detaches listeners from the last entry back to the first, then empties the list in one
        // step.
        while(i > 0) 
        {
            ((SectionLayout)sectionFields.get(i - 1)).removeListener(this);
            i--;
        }
        sectionFields.clear();
    }

    protected void refreshElements()
    {
        int i = parentModel.getGroupCount();
        // The count is taken before clearGroupDefinitions empties the list and is capped by the
        // model's group count. For example, three held conditions and two model groups rebuild
        // two, from the layouts at groupLevel and groupLevel+1.
        int j = Math.min(groupConditions.size(), i);
        clearGroupDefinitions();
        for(int k = 0; k < j; k++)
        {
            SectionLayout.GroupAreaPair sectionLayoutDetail = parentModel.getDetailLayout(k + groupLevel);
            if(sectionLayoutDetail != null)
                addGroupDefinition(sectionLayoutDetail.getGroupCondition());
        }

    }

    protected void writeFieldsTo(ObjectWriter reportWriter)
        throws ReportException, SerializationException
    {
        // Writes the group level, condition count and summary count as unsigned shorts, then a
        // reference for each summary. readFrom reads them back in this order.
        reportWriter.writeUnsignedShort(groupLevel);
        reportWriter.writeUnsignedShort(groupConditions.size());
        reportWriter.writeUnsignedShort(areas.size());
        int i = 0;
        for(int count = areas.size(); i < count; i++)
            ((SummaryField2)areas.get(i)).writeReference(reportWriter);

    }

    protected void readFrom(RecordReader reportReader)
        throws ReportException, SerializationException
    {
        groupLevel = reportReader.readUnsignedShort();
        childCount = reportReader.readUnsignedShort();
        ReadContext readContext = getReportModel().getFieldFactory();
        int summaryCount = reportReader.readUnsignedShort();
        // With no conditions there is no layout to read the summaries against; they are read all
        // the same, so the stream stays in step and the summaries are kept.
        if(childCount == 0)
        {
            // Summaries are read with no section, and any entry that is not a SummaryField2 is
            // dropped.
            for(int i = 0; i < summaryCount; i++)
            {
                FieldDefinition2 fieldDefinition = readContext.readField(reportReader, null);
                if(fieldDefinition instanceof SummaryField2)
                    addArea((SummaryField2)fieldDefinition);
            }
            return;
        }
        // Summaries resolve against the first primary section of the last stored group layout. For
        // example, groupLevel 1 with childCount 2 uses layout 2.
        SectionLayout.GroupAreaPair sectionLayoutDetail = getReportModel().getDetailLayout((groupLevel + childCount) - 1);
        if(sectionLayoutDetail == null)
        {
            CommonUtil.Assert.isTrue(false);
            return;
        }
        ReportSection reportSection = sectionLayoutDetail.getPrimaryObject(0);
        for(int i = 0; i < summaryCount; i++)
        {
            FieldDefinition2 fieldDefinition = readContext.readField(reportReader, reportSection);
            if(fieldDefinition instanceof SummaryField2)
                addArea((SummaryField2)fieldDefinition);
            else
                CommonUtil.Assert.isTrue(false);
        }

        restoreElements();
    }

    void updateFirstElement()
    {
        // At most one summary is expected. Nothing changes while stored conditions are pending
        // (childCount above 0) or when there is no summary.
        CommonUtil.Assert.isTrue(areas.size() <= 1);
        if(childCount > 0)
            return;
        if(areas.size() == 0)
            return;
        SummaryField2 summaryField2 = (SummaryField2)areas.get(0);
        SummaryOperation objectKey = summaryField2.getOperation();
        FieldDefinition2 fieldDefinition = summaryField2.getLeftOperand();
        FieldDefinition2 rightOperand = summaryField2.getRightOperand();
        int percentageIndex = summaryField2.getPercentageIndex();
        int secondaryIndex = summaryField2.getSecondaryIndex();
        boolean percentage = summaryField2.isPercentage();
        // Only the first percentage index seen is kept, and it survives later rebuilds, so a later
        // rebuild can raise the index back to it.
        if(percentage && lastPosition == -1)
            lastPosition = percentageIndex;
        // The old summary is dropped before the target is checked, so with no groups in range or
        // no left operand the collection ends with no summary.
        clearAreas();
        int groupCount = parentModel.getGroupCount();
        int count = Math.min(groupConditions.size(), groupCount);
        if(count == 0 || fieldDefinition == null)
            return;
        SectionLayout.GroupAreaPair sectionLayoutDetail = parentModel.getDetailLayout((groupLevel + count) - 1);
        if(percentage)
        {
            // keep the percentage index within the levels of the target section
            int sectionLevel = sectionLayoutDetail.getGroupLevel();
            // For example, target level 3 with index 3 gives 2. With lastPosition 2 and index 1,
            // level 3 restores 2, but level 2 gives 1.
            if(percentageIndex >= sectionLevel)
                percentageIndex = Math.max(0, sectionLevel - 1);
            else
            if(percentageIndex < lastPosition)
                if(sectionLevel > lastPosition)
                    percentageIndex = lastPosition;
                else
                    percentageIndex = sectionLevel - 1;
        }
        // The rebuilt summary keeps the operation, both operands, the secondary index and the
        // percentage settings, uses OrderType.ASCENDING, and is placed on the layout at
        // groupLevel+count-1.
        addArea(parentModel.getFieldFactory().createSummary(sectionLayoutDetail, fieldDefinition, objectKey, rightOperand, secondaryIndex, OrderType.ASCENDING, percentageIndex, percentage));
    }

    /**
     * The condition count read from a stream and not yet restored. restoreElements sets it back to
     * 0.
     */
    protected int childCount;
    /**
     * Group layouts this collection listens to, index-aligned with groupConditions.
     */
    protected List sectionFields;
    /**
     * The first percentage index seen by updateFirstElement, or -1.
     */
    protected int lastPosition;

    /** The summary (area) at that place; null when the collection has fewer. */
    public SummaryField2 getSummaryField(int index)
    {
        // An index at or past getAreaCount gives null instead of calling getArea.
        return index < getAreaCount() ? getArea(index) : null;
    }
}
