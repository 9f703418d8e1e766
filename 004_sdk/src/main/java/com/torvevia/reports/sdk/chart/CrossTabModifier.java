package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.converter.CrossTabConverter;
import com.torvevia.reports.sdk.converter.FieldFormatBuilder;
import com.torvevia.reports.sdk.converter.TextObjectFactory;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ObjectFormat;
import com.dranetor.reports.reportdefinition.FieldGrid;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.CrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupSortCommand;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.ReportObjectListSection;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.TopNSortOptions;
import com.dranetor.reports.reportdefinition.ReportField;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.CrossTabSummaryInsertCommand;
import com.dranetor.reports.reportdefinition.GridElement;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.CrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Crosstab modifications.
 *
 */
public class CrossTabModifier extends ObjectPropertyWriter
{

    private CrossTabObjectEditor operations;

    /**
     * Create a CrossTabModifier.
     * @param reportObject the object in the report.
     * @param textEditor a text object editor.
     * @param editor a FieldObjectEditor.
     * @return a CrossTabModifier.
     */
    public static CrossTabModifier create(ReportDocument reportObject, TextObjectEditor textEditor, FieldObjectEditor editor) throws CrystalException
    {
        CrossTabObjectEditor cte = CrossTabObjectEditor.create(reportObject, textEditor, editor);
        return new CrossTabModifier(reportObject, cte);
    }

    /**
     * Create a crosstab modifier.
     */
    private CrossTabModifier(ReportDocument reportObject, CrossTabObjectEditor editor) throws CrystalException
    {
        super(reportObject);
        operations = editor;
    }


    /**
     * Forwarded to the crosstab editor.
     */
    public IXMLSerializable createInteractive(GenericRequest request, String reportAlias) throws CrystalException
    {
        return operations.createInteractive(request, reportAlias);
    }


    /**
     * Forwarded to the crosstab editor.
     */
    public IXMLSerializable createForRequest(GenericRequest request, String reportAlias) throws CrystalException
    {
        return operations.createForRequest(request, reportAlias);
    }


    /**
     * Modify a IGridCondition.
     */
    public IXMLSerializable modifyGridCondition(GenericRequest request, String reportAlias) throws CrystalException
    {
        // Every handler here shares this prologue: clear the context, validate the alias, read the
        // PropertyBag, find the host by ModifyGeneric_HostName and run
        // AggregateCrossTabObjectCommand before any other step. The host must be a
        // CrossTabReportObject, or the cast throws.
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        IGridCondition newObject = (IGridCondition)pb.get("ModifyGeneric_NewObject");

        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        int index = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRow = pb.getBooleanValue("IsRow");
        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));
        operations.addGridCondition(crossTab, index, isRow, newObject);
        // The new group's cells take their bounds from (0,0), at the same index the condition was
        // added at.
        copyCellFormat(crossTab, isRow, index);
        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }


    /**
     * Remove a group.
     */
    public IXMLSerializable insertGroup(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));
        RemoveCrossTabGroupCommand insDel = RemoveCrossTabGroupCommand.create(crossTab, pb.getIntValue("ModifyGeneric_OldIndex"), pb.getBooleanValue("IsRow"), false);
        executeCommand(insDel);
        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }

    /**
     * Modify a group.
     */
    public IXMLSerializable modifyGroup(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        IGridCondition gc = (IGridCondition)pb.get("ModifyGeneric_NewObject");
        int groupNo = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRowObject = pb.getBooleanValue("IsRow");


        // Get the group format from the group, to copy the style over first, since this will get overwritten
        ICrossTabGroupFormat format = new CrossTabGroupFormat(crossTab.getSummaryFieldCount());

        GridElement group = (isRowObject ? crossTab.getRowGroupFormat(groupNo) : crossTab.getColumnGroupFormat(groupNo));
        CrossTabConverter.applyGroupFormat(group, format);
        String oldFieldName = group.getFormatState().getFieldDefinition().getName();
        operations.applyGridCondition(crossTab, groupNo, isRowObject, gc);
        //check not modified to set format back on group name change
        String newFieldName = gc.getGroup().getConditionField().getName();
        if(!oldFieldName.equals(newFieldName))
        {
            //field name is changed: need to set alias because the group name changed
            String alias = group.getFormulaName();//the alias used inside formulas for the old field
            format.setAliasForFormulas(alias);
        }
        operations.applyGroupFormat(crossTab, groupNo, isRowObject, format, crossTab.getSummaryFieldCount());

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }

    /**
     * Modify a text object.
     */
    public IXMLSerializable modifyTextObject(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        IReportObject newObject = (IReportObject)pb.get("ModifyGeneric_NewObject");

        ReportObject formatable = resolveReportObject(crossTab, newObject.getName());
        applyPlacement(formatable, newObject);
        // isTextObject() decides both the path and the cast. A name that resolveReportObject does
        // not recognise yields null here.
        if (formatable.isTextObject())
        {
            operations.getLabels().applyTextObject((TextObject2)formatable, (ITextObject)newObject);
        }
        else
        {
            operations.getFormatter().applyFormatting((com.dranetor.reports.reportdefinition.FieldObject)formatable, (IFieldObject)newObject, document);
        }

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }


    /**
     * Swap the row and column groups of the crosstab. Firstly we save as much info as necessary
     * of the groups and fields. Then we delete unwanted groups, and create needed ones.
     * Finally we apply the saved info back with rows and columns exchanged.
     */
    public IXMLSerializable rebuildGroups(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");

        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);
        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        // describe the summary and running total fields
        java.util.List slotInfo = describeSlots(crossTab);

        // describe the row groups, plus the fields inside them.
        java.util.List rowFormats = new ArrayList();
        java.util.List rowGroupFields = new ArrayList();
        // Index 0 of getRowAt() is also what resolveReportObject returns for GrandTotalRow. Its
        // format stays at position 0 of rowFormats and is applied further down as a label format,
        // while groups start at 1. The same holds for getColumnAt() and GrandTotalColumn in the
        // column loop.
        for (int i = 0; i< crossTab.getRowCount(); i++)
        {
            ReportField rowGroup = crossTab.getRowAt(i);
            CrossTabGroupFormat format = new CrossTabGroupFormat();
            format.adjustGroupSummaryLabelSize(crossTab.getSummaryFieldCount());
            CrossTabConverter.applyGroupFormat(rowGroup, format);
            rowFormats.add(format);

            GroupDefinition groupField = (GroupDefinition)rowGroup.getFormatState();
            if (groupField.getGroup().getConditionField() != null)
            {
                // Fields headed for the column axis after the swap get a TopNSortOptions over the
                // report's field list and a fresh IndexPairList. moveGroup and relocateGroup give
                // the same setup to a field whose target is not a row. Column fields need none
                // here, since they become rows.
                GroupOptions2 rgfield = new GroupOptions2(groupField.getGroup());
                FieldManagerBase fields = document.getReportDefinition().getFieldManager();
                rgfield.setSortOptions(new TopNSortOptions(fields));
                rgfield.setCrosstabDirectionIndexPairs(new com.dranetor.reports.common.collections.IndexPairList());
                rowGroupFields.add(rgfield);
            }
        }
        java.util.List colFormats = new ArrayList();
        java.util.List colGroupFields = new ArrayList();
        for (int i=0; i < crossTab.getColumnCount(); i++)
        {
            ObjectFormat colGroup = crossTab.getColumnAt(i);
            CrossTabGroupFormat format = new CrossTabGroupFormat();
            format.adjustGroupSummaryLabelSize(crossTab.getSummaryFieldCount());
            CrossTabConverter.applyGroupFormat(colGroup, format);
            colFormats.add(format);

            GroupDefinition groupField = (GroupDefinition)colGroup.getFormatState();
            if (groupField.getGroup().getConditionField() != null)
            {
                colGroupFields.add(new GroupOptions2(groupField.getGroup()));
            }
        }

        // save the field format at grid locations
        int rowCount = rowGroupFields.size();
        int colCount = colGroupFields.size();

        int summaryCount = crossTab.getSummaryFieldCount();
        java.util.ArrayList fieldObjects = new java.util.ArrayList();
        // rowCount and colCount count only groups whose getGroup().getConditionField() was
        // non-null. The +1 also takes in index 0 on each axis.
        for (int r = 0; r< rowCount + 1; r++)
        {
            for (int c = 0; c<colCount +1 ; c++)
            {
                CrossTabCell cell = crossTab.getCellAt(r,c);
                for (int s=0; s < summaryCount; s++)
                {
                    com.dranetor.reports.reportdefinition.FieldObject fo = cell.getObject(s);
                    FieldObject o = new FieldObject();
                    FieldFormatBuilder.populateFieldObject(fo, o);
                    fieldObjects.add(o);
                }
            }
        }

        // adjust the rows and columns to account for the grouping
        while (crossTab.getRowGroupCount() > colCount)
        {
            RemoveCrossTabGroupCommand rem = RemoveCrossTabGroupCommand.create(crossTab, 0, true, false);
            executeCommand(rem);
        }
        while (crossTab.getRowGroupCount() < colCount)
        {
            int insertLocation = crossTab.getRowGroupCount();
            GroupOptions2 groupOptions = (GroupOptions2)colGroupFields.get(insertLocation);
            InsertCrossTabGroupCommand ins = InsertCrossTabGroupCommand.create(crossTab, groupOptions.getConditionField(), insertLocation+1, true, false);
            executeCommand(ins);
        }
        while (crossTab.getColumnGroupCount() > rowCount)
        {
            RemoveCrossTabGroupCommand rem = RemoveCrossTabGroupCommand.create(crossTab, 0, false, false);
            executeCommand(rem);
        }
        while (crossTab.getColumnGroupCount() < rowCount)
        {
            int insertLocation = crossTab.getColumnGroupCount();
            GroupOptions2 groupOptions = (GroupOptions2)rowGroupFields.get(insertLocation);
            InsertCrossTabGroupCommand ins = InsertCrossTabGroupCommand.create(crossTab, groupOptions.getConditionField(), insertLocation+1, false, false);
            executeCommand(ins);
        }

        // Add the temporary fields
        operations.addTemporaryFields(crossTab);

        // Now move each of the correct formats back at the grid
        for (int i = 1; i < crossTab.getRowCount(); i++)
        {
            int fieldNo = i-1;
            if ((fieldNo) < colGroupFields.size())
            {
                GroupOptions2 groupOptions = (GroupOptions2)colGroupFields.get(fieldNo);
                com.dranetor.reports.reportdefinition.Command chgField = CrossTabGroupCommand.create(crossTab,groupOptions,i,true, false);
                executeCommand(chgField);
            }
            CrossTabGroupFormat rfmt = (CrossTabGroupFormat)colFormats.get(i);
            operations.applyGroupFormat(crossTab, i-1, true, rfmt, summaryCount);
        }
        for (int i = 1; i < crossTab.getColumnCount(); i++)
        {
            int fieldNo = i-1;
            if ((fieldNo) < rowGroupFields.size())
            {
                GroupOptions2 groupOptions = (GroupOptions2)rowGroupFields.get(fieldNo);
                com.dranetor.reports.reportdefinition.Command chgField = CrossTabGroupCommand.create(crossTab,groupOptions,i,false, false);
                executeCommand(chgField);
            }
            CrossTabGroupFormat rfmt = (CrossTabGroupFormat)rowFormats.get(i);
            operations.applyGroupFormat(crossTab, i-1, false, rfmt, summaryCount);
        }


        // Add back the summary fields, with their direction swapped
        for (int i = 0; i < slotInfo.size(); i++)
        {
            SlotInfo si = (SlotInfo)slotInfo.get(i);
            if (si.kind != SummaryField.PercentageType.NONE)
            {
                com.dranetor.reports.reportdefinition.FieldObject theCell = crossTab.getCellAt(0,0).getObject(i);
                FieldDefinition2 summary = crossTab.getSummary(i);
                if (summary instanceof SummaryField)
                {
                    SummaryField summaryField = (SummaryField)summary;
                    com.dranetor.reports.reportdefinition.Command cts = EditSummaryCommand.create(document, theCell, summaryField.getOperation(), summaryField.getRightOperand(), summaryField.getSecondaryIndex(), si.index, false, (si.kind == SummaryField.PercentageType.ROW ? SummaryField.PercentageType.COLUMN : SummaryField.PercentageType.ROW) , summaryField.getLeftOperand(), false);
                    executeCommand(cts);
                }
            }

        }

        // apply the format info for the old grid summary and fields, apply formats of all groups
        CrossTabGroupFormat colLabelFormat = (CrossTabGroupFormat)colFormats.get(0);
        CrossTabGroupFormat rowLabelFormat = (CrossTabGroupFormat)rowFormats.get(0);

        // apply group label format
        operations.applyGroupLabels(crossTab, colLabelFormat, rowLabelFormat, false);

        // move the cross tab summary labels and grid labels info, with rows and columns exchanged
        int stored = 0;
        for (int r = 0; r< rowCount + 1; r++)
        {
            for (int c = 0; c<colCount +1 ; c++)
            {
                // This loop and the saving loop walk r, c and s in the same order, so stored lines
                // up with the saved entry. Reading getCellAt(c,r) here instead of getCellAt(r,c) puts the
                // format saved at (r,c) onto the transposed cell. Example: with rowCount 1,
                // colCount 2 and summaryCount 2, the entry saved from (0,2) slot 1 is number
                // (0*3+2)*2+1 = 5 and lands on (2,0) slot 1.
                CrossTabCell cell = crossTab.getCellAt(c,r);
                for (int s=0; s < summaryCount; s++)
                {
                    com.dranetor.reports.reportdefinition.FieldObject oldfObject = cell.getObject(s);
                    IFieldObject cstoredField = (IFieldObject)fieldObjects.get(stored);
                    applyPlacement(oldfObject, cstoredField);
                    operations.getFormatter().applyFormatting(oldfObject, cstoredField, document);
                    stored++;
                }
            }
        }

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }


    /**
     * Modify a CrossTabStyle.
     */
    public IXMLSerializable modifyCrossTabStyle(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        ICrossTabStyle newObject = (ICrossTabStyle)pb.get("ModifyGeneric_NewObject");

        // Read before applyStyle so the old orientation can be compared with the requested one.
        boolean oldRows = (crossTab.getLayoutKind() == FieldGrid.ArrangementType.VERTICAL);

        boolean newFlag = (newObject.getSummarizedFieldDirection() == SummarizedFieldDirection.vertical);
        // The labels are flattened with one entry per group and summary. The entry for group g and
        // summary t is at g*sumCount+t.
        java.util.List labels = new ArrayList();
        int sumCount = crossTab.getSummaryFieldCount();
        // Labels are saved only when summary labels are shown now (showsSummaryLabels()) and in the
        // new style, and the direction really changes. Otherwise nothing is restored below.
        if (crossTab.showsSummaryLabels() && newObject.isShowSummaryLabels() && (oldRows != newFlag))
        {
            if (crossTab.getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL)
            {
                for (int gridCol = 0; gridCol < crossTab.getColumnCount(); gridCol++)
                {
                    ObjectFormat column = crossTab.getColumnAt(gridCol);
                    // Add all the labels for this column
                    for (int t = 0; t < sumCount; t++)
                    {
                        ITextObject to = TextObjectFactory.createTextObject(column.getLabelAt(t));
                        labels.add(to);
                    }
                }
            }
            else
            {
                for (int r = 0; r < crossTab.getRowCount(); r++)
                {
                    ReportField row = crossTab.getRowAt(r);
                    for (int t=0; t < sumCount; t++)
                    {
                        ITextObject to = TextObjectFactory.createTextObject(row.getLabelAt(t));
                        labels.add(to);
                    }
                }
            }
        }

        operations.applyStyle(newObject, crossTab);
        // showsSummaryLabels() and getLayoutKind() are read again after applyStyle. If the style
        // changed getLayoutKind(), labels taken from one axis are written to the other. sumCount is
        // still the count read before the style.
        if (crossTab.showsSummaryLabels() && (newObject.isShowSummaryLabels()) && (oldRows != newFlag))
        {
            if (crossTab.getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL)
            {
                for (int gridCol = 0; gridCol < crossTab.getColumnCount(); gridCol++)
                {
                    ObjectFormat column = crossTab.getColumnAt(gridCol);
                    // Add all the labels for this column
                    for (int t = 0; t < sumCount; t++)
                    {
                        // Example: with 2 summaries, column 1 summary 0 reads entry 2. If the new
                        // axis has more groups than were saved, each inner loop stops at the end
                        // of the list, and the remaining groups keep their labels.
                        int idx = gridCol*sumCount+t;
                        if (idx >= labels.size())
                            break;
                        TextObject to = (TextObject)labels.get(idx);
                        operations.getLabels().applyTextObject(column.getLabelAt(t), to);
                    }
                }
            }
            else
            {
                for (int r = 0; r < crossTab.getRowCount(); r++)
                {
                    ReportField row = crossTab.getRowAt(r);
                    for (int t=0; t < sumCount; t++)
                    {
                        int idx = r*sumCount + t;
                        if (idx >= labels.size())
                            break;
                        TextObject to = (TextObject)labels.get(idx);
                        operations.getLabels().applyTextObject(row.getLabelAt(t), to);
                    }
                }
            }
        }

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }


    /**
     * Move a group. Nb: this may change the other groups positions (if in the same direction)
     */
    public IXMLSerializable moveGroup(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        boolean sourceRow = pb.getBooleanValue("WasRow");
        boolean targetRow = pb.getBooleanValue("IsRow");
        int from = pb.getIntValue("From");
        int to = pb.getIntValue("To");
        boolean swap = pb.getBooleanValue("Swap");
        if (swap)
        {
            // Slots must be described before the fields are changed, because the loop below
            // compares against the old indices.
            java.util.List slots = describeSlots(crossTab);
            // adjust the labels - size and subtotal labels
            ICrossTabGroupFormat fromFormat = new CrossTabGroupFormat(crossTab.getSummaryFieldCount());
            ICrossTabGroupFormat toFormat = new CrossTabGroupFormat(crossTab.getSummaryFieldCount());
            // Get the group format from the group, to copy the style over first, since this will get overwritten
            GridElement fromGroup = (sourceRow ? crossTab.getRowGroupFormat(from) : crossTab.getColumnGroupFormat(from));
            GridElement toGroup = (targetRow ? crossTab.getRowGroupFormat(to) : crossTab.getColumnGroupFormat(to));
            CrossTabConverter.applyGroupFormat(fromGroup, fromFormat);
            CrossTabConverter.applyGroupFormat(toGroup, toFormat);

            // Only the label sizes are exchanged. toFormat is applied at from and fromFormat at
            // to, so each position keeps its label size while the rest of the format moves with
            // its group.
            int toLabelWidth = toFormat.getGroupLabel().getWidth();
            int toLabelHeight = toFormat.getGroupLabel().getHeight();
            int fromLabelWidth = fromFormat.getGroupLabel().getWidth();
            int fromLabelHeight = fromFormat.getGroupLabel().getHeight();

            toFormat.getGroupLabel().setWidth(fromLabelWidth);
            toFormat.getGroupLabel().setHeight(fromLabelHeight);
            fromFormat.getGroupLabel().setWidth(toLabelWidth);
            fromFormat.getGroupLabel().setHeight(toLabelHeight);
            // Subtotal sizes are exchanged only when both groups have a subtotal label. Otherwise
            // both keep their own.
            if (toFormat.getGroupSubTotalLabel() != null && fromFormat.getGroupSubTotalLabel() != null) {
                int toSubLabelWidth = toFormat.getGroupSubTotalLabel().getWidth();
                int toSubLabelHeight = toFormat.getGroupSubTotalLabel().getHeight();
                int fromSubLabelWidth = fromFormat.getGroupSubTotalLabel().getWidth();
                int fromSubLabelHeight = fromFormat.getGroupSubTotalLabel().getHeight();
                toFormat.getGroupSubTotalLabel().setWidth(fromSubLabelWidth);
                toFormat.getGroupSubTotalLabel().setHeight(fromSubLabelHeight);
                fromFormat.getGroupSubTotalLabel().setWidth(toSubLabelWidth);
                fromFormat.getGroupSubTotalLabel().setHeight(toSubLabelHeight);
            }


            GroupOptions2 fromFDfield = new GroupOptions2(((GroupDefinition)fromGroup.getFormatState()).getGroup());
            GroupOptions2 toFDfield = new GroupOptions2(((GroupDefinition)toGroup.getFormatState()).getGroup());

            // If the target is not a row, give the moved group field the report fields and a new matching list
            if (!targetRow)
            {
                FieldManagerBase fields = document.getReportDefinition().getFieldManager();
                fromFDfield.setSortOptions(new TopNSortOptions(fields));
                fromFDfield.setCrosstabDirectionIndexPairs(new com.dranetor.reports.common.collections.IndexPairList());
            }

            // swap them
            com.dranetor.reports.reportdefinition.Command chgField = CrossTabGroupCommand.create(crossTab,fromFDfield,to+1,targetRow, false);
            executeCommand(chgField);
            chgField = CrossTabGroupCommand.create(crossTab,toFDfield,from+1,sourceRow, false);
            executeCommand(chgField);


            // adjust the slots
            int sumCount = crossTab.getSummaryFieldCount();
            for (int i = 0; i<sumCount; i++)
            {
                boolean changeRow = false;
                boolean changeCol = false;

                // getSummaryFieldCount() is read after the swap, and slots.get(i) assumes it still
                // matches the count describeSlots saw.
                com.dranetor.reports.reportdefinition.FieldObject theCell = crossTab.getCellAt(0,0).getObject(i);
                FieldDefinition2 summary = crossTab.getSummary(i);
                SlotInfo ssi = (SlotInfo)slots.get(i);
                int targetLocation = ssi.index;
                SummaryField.PercentageType ssiKind = ssi.kind;
                // A summary tied to the moved group, by axis kind and index from+1, follows it to
                // to+1 on the target axis. One tied to the target group goes the other way.
                // Example: moving row group 0 onto row group 2 turns index 1 into 3 and index 3
                // into 1.
                if (((sourceRow && ssi.kind == SummaryField.PercentageType.ROW)||(!sourceRow && ssi.kind == SummaryField.PercentageType.COLUMN)) && from + 1 == ssi.index)
                {
                    targetLocation = to + 1;
                    ssiKind = (targetRow ? SummaryField.PercentageType.ROW: SummaryField.PercentageType.COLUMN);
                }
                else if (((targetRow && ssi.kind == SummaryField.PercentageType.ROW)||(!targetRow && ssi.kind == SummaryField.PercentageType.COLUMN)) && to + 1 == ssi.index)
                {
                    targetLocation = from + 1;
                    ssiKind = (sourceRow ? SummaryField.PercentageType.ROW: SummaryField.PercentageType.COLUMN);
                }

                // if this summary was in an old group that was removed, make it part of the overall summary
                if (targetLocation > 0 && targetLocation >=((ssiKind == SummaryField.PercentageType.ROW ? crossTab.getRowGroupCount() : crossTab.getColumnGroupCount()) ))
                    targetLocation = 0;
                // Only slots whose index or kind changed are rewritten. changeRow and changeCol
                // are always false here.
                if (targetLocation != ssi.index || ssiKind != ssi.kind)
                {
                    SummaryField summaryField = (SummaryField)summary;
                    com.dranetor.reports.reportdefinition.Command cts = EditSummaryCommand.create(document,theCell, summaryField.getOperation(), summaryField.getRightOperand(), summaryField.getSecondaryIndex(), targetLocation, changeRow, ssiKind, summaryField.getLeftOperand(), changeCol);
                    executeCommand(cts);
                }
            }

            // add a temporary field that keeps the alias
            String alias = toFormat.getAliasForFormulas() + "_temporary";
            ChangeCrossTabGroupAliasCommand tempFormular = ChangeCrossTabGroupAliasCommand.create(crossTab, alias, to + 1, targetRow, false);
            executeCommand(tempFormular);

            // apply the format(s)
            operations.applyGroupFormat(crossTab, from, sourceRow, toFormat, sumCount);
            operations.applyGroupFormat(crossTab, to, targetRow, fromFormat, sumCount);

        }
        else
        {
            relocateGroup(crossTab, sourceRow, from, targetRow, to);
        }

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }


    /**
     * Returns getSize() of every summary cell in the row (isRow) or column at scanFrom.
     * relocateGroup later casts each entry to TwipSize.
     */
    private static java.util.List collectCells(boolean isRow, int scanFrom, CrossTabReportObject crossTab)
    {
        java.util.List result = new ArrayList();
        CrossTabCell row = crossTab.getCellAt(isRow ? scanFrom : 0, isRow ? 0 : scanFrom);
        for (int i=0; i < row.getObjectCount(); i++)
        {
            com.dranetor.reports.reportdefinition.FieldObject rowCell = row.getObject(i);
            result.add(rowCell.getSize());
        }
        return result;
    }

    /**
     * Move a group to a new position, removing it and inserting it again. The summary slots are renumbered.
     */
    private void relocateGroup(CrossTabReportObject crossTab, boolean sourceRow, int from, boolean targetRow, int to) throws CrystalException
    {
        java.util.List slots = describeSlots(crossTab);
        GridElement group;
        if (sourceRow)
        {
            group = crossTab.getRowGroupFormat(from);
        }
        else
        {
            group = crossTab.getColumnGroupFormat(from);
        }
        // the cell sizes after the group, kept when moving in the same direction
        java.util.List cellSizes = null;
        // Sizes are saved only for a move within one axis. cellSizes stays null otherwise and is
        // read only under the same condition further down.
        if (targetRow == sourceRow)
        {
            cellSizes = collectCells(sourceRow, from + 1, crossTab);
        }
        GroupOptions2 groupField = new GroupOptions2(((GroupDefinition)group.getFormatState()).getGroup());
        if (!targetRow)
        {
            FieldManagerBase fields = document.getReportDefinition().getFieldManager();
            groupField.setSortOptions(new TopNSortOptions(fields));
            groupField.setCrosstabDirectionIndexPairs(new com.dranetor.reports.common.collections.IndexPairList());
        }
        CrossTabGroupFormat format = new CrossTabGroupFormat();
        format.adjustGroupSummaryLabelSize(crossTab.getSummaryFieldCount());
        // The format is read here, before the step at from runs, because the group is read from
        // that position.
        CrossTabConverter.applyGroupFormat(group, format);
        executeCommand(RemoveCrossTabGroupCommand.create(crossTab, from, sourceRow, false));
        executeCommand(InsertCrossTabGroupCommand.create(crossTab, groupField.getConditionField(), to + 1, targetRow, false));
        executeCommand(CrossTabGroupCommand.create(crossTab, groupField, to + 1, targetRow, false));
        // The full format is applied only for same-axis moves where isKeepTogether() (rows) or
        // isShowingColumnLabels() (columns) holds for that axis. Otherwise only suppression is
        // applied.
        if (targetRow == sourceRow && (targetRow ? crossTab.isKeepTogether() : crossTab.isShowingColumnLabels()))
        {
            operations.applyGroupFormat(crossTab, to, targetRow, format, crossTab.getSummaryFieldCount());
        }
        else
        {
            operations.applySuppression(crossTab, format, to, targetRow);
        }

        // adjust the slots
        for (int i = 0; i < slots.size(); i++)
        {
            SlotInfo si = (SlotInfo)slots.get(i);
            FieldDefinition2 summary = crossTab.getSummary(i);
            if (si.kind != SummaryField.PercentageType.NONE && summary instanceof SummaryField)
            {
                com.dranetor.reports.reportdefinition.FieldObject theCell = crossTab.getCellAt(0,0).getObject(i);
                SummaryField summaryField = (SummaryField)summary;
                boolean wasRow = si.kind == SummaryField.PercentageType.ROW;
                SummaryField.PercentageType kind = si.kind;
                int location = si.index;
                // Renumbering example for rows with from 0 and to 2: slot 1 becomes 3, slot 2
                // becomes 1 and slot 3 becomes 2. Slots on the other axis are untouched.
                if (si.index == from + 1 && wasRow == sourceRow)
                {
                    location = to + 1;
                    kind = (targetRow ? SummaryField.PercentageType.ROW : SummaryField.PercentageType.COLUMN);
                }
                else
                {
                    if (wasRow == sourceRow && si.index > from + 1)
                        location--;
                    if (wasRow == targetRow && location >= to + 1)
                        location++;
                }
                // An index past the last group on its axis falls back to 0.
                if (location != 0 && location >= (kind == SummaryField.PercentageType.ROW ? crossTab.getRowGroupCount() : crossTab.getColumnGroupCount()))
                    location = 0;
                if (location != si.index || kind != si.kind)
                {
                    executeCommand(EditSummaryCommand.create(document, theCell, summaryField.getOperation(), summaryField.getRightOperand(), summaryField.getSecondaryIndex(), location, false, kind, summaryField.getLeftOperand(), false));
                }
            }
        }

        if (targetRow == sourceRow)
        {
            // restore the saved cell sizes
            CrossTabCell cells = crossTab.getCellAt(targetRow ? to + 1 : 0, targetRow ? 0 : to + 1);
            for (int i = 0; i < cellSizes.size(); i++)
            {
                com.dranetor.reports.reportdefinition.FieldObject cell = cells.getObject(i);
                BorderDefaults bounds = cell.getPosition();
                TwipSize size = (TwipSize)cellSizes.get(i);
                // The origin is kept and the size replaced. Bounds at (100, 50) with a saved size
                // of 720 by 240 twips become (100, 50, 820, 290).
                SizeChangeEvent newBounds = new SizeChangeEvent(bounds.x, bounds.y, bounds.x + size.cx, bounds.y + size.cy);
                executeCommand(ChangeObjectBoundsCommand.create(document, cell, newBounds, null, null, false));
            }
            // Same-axis moves return here, so copyCellFormat runs only when the group changed
            // axis.
            return;
        }
        copyCellFormat(crossTab, targetRow, to);
    }

    private static final class SlotInfo
    {
        private final SummaryField.PercentageType kind;
        private final int index;
        public SlotInfo (SummaryField.PercentageType kind, int index)
        {
            this.kind = kind;
            this.index = index;
        }
    }

    /**
     * Returns exactly getSummaryFieldCount() entries, one per summary index, so callers can pair
     * slots.get(i) with getSummary(i). A summary that is not a SummaryField with isPercentage()
     * gets kind NONE and index -1.
     */
    private static java.util.List describeSlots(CrossTabReportObject crossTab)
    {
        // describe the summary and running total fields
        java.util.List slotInfo = new ArrayList();
        for (int i=0; i<crossTab.getSummaryFieldCount(); i++)
        {
            FieldDefinition2 summary = crossTab.getSummary(i);

            if (summary instanceof SummaryField && ((SummaryField)summary).isPercentage())
            {
                SummaryField summaryField = (SummaryField)summary;
                SlotInfo slot = new SlotInfo(summaryField.getPercentageType(), summaryField.getPercentageIndex());
                slotInfo.add(slot);
            }
            else
            {
                SlotInfo slot = new SlotInfo(SummaryField.PercentageType.NONE,-1);
                slotInfo.add(slot);
            }
        }
        return slotInfo;
    }

    /**
     * Holds one entry per row group, in order. Entries may be null, and insertOrDeleteColumn
     * skips those.
     */
    private static java.util.List collectGroupKeys(CrossTabReportObject crossTab)
    {
        java.util.List groupKeys = new ArrayList();

        for (int i = 0; i < crossTab.getRowGroupCount(); i++)
        {
            GridElement rowGroup = (GridElement)crossTab.getRowGroupFormat(i);
            GroupDefinition groupDefinition = (GroupDefinition)rowGroup.getFormatState();
            groupKeys.add(groupDefinition.getGroup().getCrosstabDirectionIndexPairs());
        }
        return groupKeys;
    }



    /**
     * Modify a cross tab summary.
     */
    public IXMLSerializable modifySummaryField(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");

        ICrossTabSummary newObject = (ICrossTabSummary)pb.get("ModifyGeneric_NewObject");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        int index = pb.getIntValue("ModifyGeneric_OldIndex");

        IField newField = newObject.getSummaryField();

        FieldManagerBase fields = crossTab.getDocument().getFieldManager();
        com.dranetor.reports.reportdefinition.FieldObject oldField = crossTab.getCellAt(0,0).getObject(index);
        // Unlike modifySummary, any field that is not a running total goes through
        // createCrossTabSummary.
        if (newField instanceof IRunningTotalField)
        {
            // Change it to a running total field
            RunningTotalField newrt = fields.getRunningTotalFieldByName(newField.getName());
            executeCommand(EditSummaryCommand.create(document, oldField, newrt.getOperation(), newrt.getSecondSummarizedField(), newrt.getSummaryOperationParameter(), newrt.getPercentageIndex(), newrt.isAscendingOrder(), newrt.getPercentageType(), newrt, false));
        }
        else
        {
            SummaryField summary = FieldSummaryEditor.createCrossTabSummary(crossTab, fields, newObject);
            executeCommand(EditSummaryCommand.create(document, oldField, summary.getOperation(), summary.getRightOperand(), summary.getSecondaryIndex(), summary.getPercentageIndex(), false, summary.getPercentageType(), summary.getLeftOperand(), false));
        }
        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }



    /**
     * Insert a cross tab summary.
     */
    public IXMLSerializable modifySummary(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");

        ICrossTabSummary newObject = (ICrossTabSummary)pb.get("ModifyGeneric_NewObject");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        int index = pb.getIntValue("ModifyGeneric_OldIndex");

        IField newField = newObject.getSummaryField();

        FieldManagerBase fields = crossTab.getDocument().getFieldManager();

        SummaryField summary = null;
        if (newField instanceof IRunningTotalField)
        {
            // Change it to a running total field
            RunningTotalField newrt = fields.getRunningTotalFieldByName(newField.getName());
            // A running total is looked up by name in the report's field list and placed with kind
            // NONE and index 0.
            summary = fields.getOrAddSummaryFieldByCode(crossTab, newrt, newrt.getOperation(), null, 0, SummaryField.PercentageType.NONE, 0);
        }
        else
        if (newField instanceof ISummaryField)
        {
            summary = FieldSummaryEditor.createCrossTabSummary(crossTab, fields, newObject);
        }
        else
        {
            // Only running totals and summary fields are accepted. Anything else throws after the
            // AggregateCrossTabObjectCommand step has run but before any summary is inserted.
            throw new UnsupportedOperationException();
        }

        CrossTabSummaryInsertCommand insDel = CrossTabSummaryInsertCommand.createAt(crossTab, summary, index, false);
        executeCommand(insDel);

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }

    /**
     * Delete a cross tab summary.
     */
    public IXMLSerializable resetGroupLabel(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        int index = pb.getIntValue("ModifyGeneric_OldIndex");

        RemoveCrossTabSummaryCommand insDel = RemoveCrossTabSummaryCommand.create(crossTab, index, false);
        executeCommand(insDel);

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }



    /**
     * Apply a group format.
     */
    public IXMLSerializable applyGroupFormat(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        ICrossTabGroupFormat newObject = (ICrossTabGroupFormat)pb.get("ModifyGeneric_NewObject");
        int groupNo = pb.getIntValue("ModifyGeneric_OldIndex");
        boolean isRowObject = pb.getBooleanValue("IsRow");

        operations.applySuppression(crossTab, newObject, groupNo, isRowObject);
        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }

    /**
     * Group groupNo sits at grid index groupNo+1 on its axis, with 0 as the master. Each summary
     * cell there gets getBounds() of the same summary in the master cell (0,0).
     */
    private void copyCellFormat(CrossTabReportObject crossTab, boolean isRow, int groupNo) throws CrystalException
    {
        ReportObjectListSection group = (ReportObjectListSection)crossTab.getCellAt(isRow ? groupNo + 1 : 0, isRow ? 0 : groupNo + 1);
        ReportObjectListSection master = (ReportObjectListSection)crossTab.getCellAt(0,0);

        for (int i = 0; i<crossTab.getSummaryFieldCount(); i++)
        {
            // take each cell's setting from the matching cell at 0,0
            com.dranetor.reports.reportdefinition.Command changeBounds = ChangeObjectBoundsCommand.create(document, group.getObject(i), master.getObject(i).getBounds(), null, null, false);
            executeCommand(changeBounds);
        }
    }

    /**
     * Move a summary column to another index. The labels and field formats are copied with it.
     */
    public IXMLSerializable insertOrDeleteColumn(GenericRequest request, String reportAlias) throws CrystalException
    {
        validateName(reportAlias);
        operations.validateName(reportAlias);

        PropertyBag pb = (PropertyBag)request.getObject();
        String hostName = pb.getStringValue("ModifyGeneric_HostName");
        CrossTabReportObject crossTab = (CrossTabReportObject)operations.findObjectInAnySection(hostName);

        executeCommand(AggregateCrossTabObjectCommand.create(crossTab));

        int groupNo = pb.getIntValue("ModifyGeneric_OldIndex");
        int index = pb.getIntValue("InsDelGeneric_Index");

        // Read before the step at groupNo so the same summary can be inserted again at index.
        SummaryField info = (SummaryField)crossTab.getSummary(groupNo);

        // Counts groups on the axis that carries the summary labels, chosen by getLayoutKind() the
        // same way as in the loops below.
        int vertCount = (crossTab.getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL) ? crossTab.getColumnCount() : crossTab.getRowCount();

        // Save the group labels at this summary position
        java.util.List groupLabels = new ArrayList();
        if (crossTab.showsSummaryLabels())
        {
            for (int i = 0; i < vertCount; i++)
            {
                GridElement group = (crossTab.getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL ? (GridElement)crossTab.getColumnAt(i) : (GridElement)crossTab.getRowAt(i));
                ITextObject to = null;
                if (group.isRowGroup())
                    to = TextObjectFactory.createTextObject(((ReportField)group).getLabelAt(groupNo));
                else
                    to = TextObjectFactory.createTextObject(((ObjectFormat)group).getLabelAt(groupNo));
                groupLabels.add(to);
            }
        }

        // save the cross tab summary field objects
        java.util.List crossTabSums = new ArrayList();
        // Saved flat at i*getColumnCount()+j. Restoring with the same formula needs getRowCount()
        // and getColumnCount() to stay unchanged by the move.
        for (int i = 0; i<crossTab.getRowCount(); i++)
        {
            for (int j = 0; j<crossTab.getColumnCount(); j++)
            {
                CrossTabCell cell = crossTab.getCellAt(i,j);
                com.dranetor.reports.reportdefinition.FieldObject fieldObj = cell.getObject(groupNo);
                FieldObject swapInfo = new FieldObject();
                FieldFormatBuilder.populateFieldObject(fieldObj, swapInfo);
                crossTabSums.add(swapInfo);
            }
        }
        java.util.List gkeys = collectGroupKeys(crossTab);


        // Delete the summary and insert it again at the new index
        RemoveCrossTabSummaryCommand dc = RemoveCrossTabSummaryCommand.create(crossTab, groupNo, false);
        executeCommand(dc);
        CrossTabSummaryInsertCommand insDel = CrossTabSummaryInsertCommand.createAt(crossTab, info, index, false);
        executeCommand(insDel);
        for (int i = 0; i<gkeys.size(); i++)
        {
            com.dranetor.reports.common.collections.IndexPairList matching = (com.dranetor.reports.common.collections.IndexPairList)gkeys.get(i);
            if (matching != null)
            {
                for (int j=0; j<matching.size(); j++)
                {
                    int row = matching.getDirection(j);
                    int col = matching.getFieldIndex(j);
                    // the moved column goes to the new index, the others are renumbered around it
                    int newCol = col;
                    // Example with groupNo 1 and index 3: column 1 becomes 3, 2 becomes 1, 3
                    // becomes 2, and 4 stays 4.
                    if (col == groupNo)
                        newCol = index;
                    else
                    {
                        if (newCol > groupNo)
                            newCol--;
                        if (newCol >= index)
                            newCol++;
                    }
                    matching.set(j, row, newCol);
                }
                // Group keys are reapplied with i+1, the same offset used for slot indices.
                ChangeCrossTabGroupSortCommand app = ChangeCrossTabGroupSortCommand.create(crossTab, true, i+1, matching);
                executeCommand(app);
            }
        }



        // apply the saved labels and field formats at the new index
        if (crossTab.showsSummaryLabels())
        {
            for (int i = 0; i < vertCount; i++)
            {
                GridElement group = (crossTab.getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL ? (GridElement)crossTab.getColumnAt(i) : (GridElement)crossTab.getRowAt(i));
                TextObject2 formatable = null;
                if (group.isRowGroup())
                    formatable = ((ReportField)group).getLabelAt(index);
                else
                    formatable = ((ObjectFormat)group).getLabelAt(index);
                // index is the position after the move, so the labels saved at groupNo land on the
                // moved summary.
                operations.getLabels().applyTextObject(formatable, (ITextObject)groupLabels.get(i));
                applyPlacement(formatable, (ITextObject)groupLabels.get(i));
            }
        }


        for (int i = 0; i<crossTab.getRowCount(); i++)
        {
            for (int j = 0; j<crossTab.getColumnCount(); j++)
            {
                CrossTabCell cell = crossTab.getCellAt(i,j);
                com.dranetor.reports.reportdefinition.FieldObject formatable = cell.getObject(index);
                IFieldObject crossTabSum = (IFieldObject)crossTabSums.get(i*crossTab.getColumnCount() + j );
                operations.getFormatter().applyFormatting(formatable, crossTabSum, document);
                applyPlacement(formatable, crossTabSum);
            }
        }

        return (IXMLSerializable)operations.getConverter().toCrossTabObject(crossTab);
    }




    /**
     * Resolve a report object path to an actual object.
     */
    public static ReportObject resolveReportObject(CrossTabReportObject crossTab, String name)
    {
        // Nb: crosstab cell number base 0 internal, base 1 external, where the last one maps to 0
        int startParam = name.indexOf("(");
        // With no "(", the whole name is the prefix. The loop still runs once and stores the name,
        // less its last character, as an id that no branch reads.
        String prefix = (startParam == -1 ? name : name.substring(0, startParam));
        startParam++; // skip the (
        java.util.List ids = new ArrayList();
        int comma = -1;
        // The name must end in a closing parenthesis, because the last id runs up to length-1 and
        // that character is dropped. "CellLabel(2, 0, 1)" gives the prefix "CellLabel" and the ids
        // "2", "0" and "1". Ids are trimmed and split at every comma, so a group name that holds a
        // comma is cut apart.
        do
        {
            comma = name.indexOf(',', startParam);
            if (comma == -1)
                comma = name.length() - 1;
            String id = name.substring(startParam, comma);
            id = id.trim();
            ids.add(id);
            startParam = comma + 1;
        } while (comma != name.length()- 1);
        // A prefix not matched by any branch below yields null.
        if (prefix.equals("GroupLabel") || prefix.equals("SubTotalLabel"))
        {
            boolean label = prefix.equals("GroupLabel");
            String groupName = (String)ids.get(0);
            GridElement g = (GridElement)crossTab.getChildren().findItemByName(groupName);
            return (label ? g.getFieldObject() : g.getTotalObject());
        }
        else
        if (prefix.equals("CellLabel"))
        {
            int row = Integer.parseInt((String)ids.get(0));
            int col = Integer.parseInt((String)ids.get(1));
            int summNo = Integer.parseInt((String)ids.get(2));

            // With getRowCount() of 3, external rows 0, 1 and 2 map to internal rows 1, 2 and 0.
            // Columns use getColumnCount() the same way, and the third id picks the summary within
            // that cell.
            CrossTabCell cell = crossTab.getCellAt(row == crossTab.getRowCount()-1 ? 0 : row+1 , col == crossTab.getColumnCount()-1 ? 0 : col+1);
            return cell.getObject(summNo);

        }
        else
        if (prefix.equals("GrandTotalRow"))
        {
            return (crossTab.getRowAt(0)).getTotalObject();
        }
        else
        if (prefix.equals("GrandTotalColumn"))
        {
            return (crossTab.getColumnAt(0)).getTotalObject();
        }
        else
        if (prefix.equals("SumLabel"))
        {
            String key = (String)ids.get(0);
            int summary = Integer.parseInt((String)ids.get(1));
            GridElement grp = null;
            if (key.equals("GrandTotalRow"))
                grp = (crossTab.getRowAt(0));
            else
            if (key.equals("GrandTotalColumn"))
                grp = (crossTab.getColumnAt(0));
            else
                grp = (GridElement)crossTab.getChildren().findItemByName(key);
            // isRowGroup() decides which accessor applies, and the cast has to agree with it, as it does
            // in insertOrDeleteColumn.
            return (grp.isRowGroup() ? ((ReportField)grp).getLabelAt(summary) : ((ObjectFormat)grp).getLabelAt(summary));
        }
        else
            return null;
    }
}
