/*
 * Applies SDK group requests (add, remove, modify and reorder) to a report definition by turning
 * each one into report commands that run through executeCommand. Adding and modifying build a
 * GroupOptions2 model from the SDK group's options. The shared static helpers fill in specified
 * values, hierarchy settings and condition formulas on that model. Removing and reordering first
 * rewrite the group index of percentage summaries in group headers and footers, in field objects
 * and in text embedded in text objects. Only after that does the group structure change, so the
 * summary pass still reads the pre-change group indices.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.RenameAreaCommand;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.ReportAreaObject;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.InsertGroupCommand;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.RenameSectionCommand;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.ChangeEmbeddedSummaryFieldDefinitionCommand;
import com.dranetor.reports.reportdefinition.ReorderGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.DeleteGroupCommand;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ResizeSectionCommand;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Works on the inherited reportDefinition document and locale, and sends every change through the
 * inherited executeCommand.
 */
public class GroupEditor extends ReportObjectHandler
{
    /**
     * The constructor is private, so instances are only made through this factory, which binds the
     * editor to the given document.
     */
    public static GroupEditor create(ReportDocument mainDocument)
        throws CrystalException
    {
        return new GroupEditor(mainDocument);
    }

    private GroupEditor(ReportDocument mainDocument)
        throws CrystalException
    {
        super(mainDocument);
    }

    /**
     * Inserts a group, then applies its options, area names, area formats, section names, heights
     * and section formats. Each change runs as its own command. Returns the index the group ended
     * up at.
     */
    public int createGroup(GenericRequest request, String sessionID)
        throws CrystalException
    {
        // The bag must hold "GroupIndex" (Integer), "Group" (IGroup) and "AreaPair" (Areas). A
        // missing or mistyped entry fails at the cast or unboxing, before any command has run.
        PropertyBag bag = (PropertyBag)request.getObject();
        validateName(sessionID);
        int grpIndex = (Integer)bag.get("GroupIndex");
        IGroup group = (IGroup)bag.get("Group");
        Areas areaPair = (Areas)bag.get("AreaPair");
        // The loops below pick the header and footer by kind, so this check guarantees that one of
        // exactly two areas is the header and the other the footer.
        com.dranetor.reports.common.CommonUtil.Assert.check(areaPair.size() == 2, "Area pair should have two areas - header and footer");


        ReportDefinition rsd = reportDefinition.getReportDefinition();
        FieldManagerBase formulaSet = rsd.getFieldManager();

        IField condField = group.getConditionField();
        // The condition field is matched by its formula form. If the field manager cannot resolve
        // it, a FieldNotFound SdkException is thrown and no group is inserted.
        FieldDefinition2 sortFormula = formulaSet.lookupFieldByName(condField.getFormulaForm());
        if(sortFormula == null)
        {
            String as[] = {
                condField.getFormulaForm()
            };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", as);
        }

        IGroupOptions options = group.getOptions();
        // This is 0 unless the options are date options. In that case the SDK date condition is
        // converted using the field's value type.
        int dateCondition = getDateConditionCode(sortFormula.getValueType(), options);

        // Specified-value options use specifiedOrder, all others ascendingOrder.
        FieldKind condType = FieldKind.ascendingOrder;
        if(options instanceof ISpecifiedGroupOptions)
            condType = FieldKind.specifiedOrder;


        // The repeat-header and keep-together flags come only from the header area's format. Both
        // the insert command and the later options command get the same two values.
        IGroupAreaFormat grpFormat = (IGroupAreaFormat)(areaPair.getArea(0).getKind() == AreaSectionKind.groupHeader ? areaPair.getArea(0) : areaPair.getArea(1)).getFormat();
        boolean keepGrpHdrTogether = grpFormat.getEnableRepeatGroupHeader();

        boolean keepTogether = grpFormat.getEnableKeepGroupTogether();
        // The insert has to run first, because the group area pair read below only exists after
        // this command.
        InsertGroupCommand newGroup = InsertGroupCommand.create(reportDefinition, sortFormula, grpIndex, dateCondition, condType, keepGrpHdrTogether, keepTogether, false);
        executeCommand(newGroup);


        // -1 means the group was appended as the last one
        if(grpIndex == -1)
            grpIndex = rsd.getGroupAreaPairCount() - 1;

        // grpIndex has already been resolved from -1 at this point. The count includes the new
        // pair, so with 3 groups before the insert, an appended group is read at index 3.
        SectionLayout.GroupAreaPair ri = rsd.getGroupAreaPair(grpIndex);


        GroupOptions2 groupSpec = ri.getGroupOptions();
        // The model starts as a copy of the options the insert command produced. Only the parts
        // the SDK options set are then overwritten.
        GroupOptions2 groupModel = new GroupOptions2(groupSpec);
        applySpecifiedValues(options, groupModel);
        applyHierarchy(formulaSet, options, groupModel, locale);
        int hierarchyIndent = getHierarchyIndent(options);
        applyConditionFormulas(options, groupModel);



        // The indent comes from the hierarchical options even when the group is not sorted
        // hierarchically. Without hierarchical options it is 0.
        ReportCommand newSpecCmd = ChangeGroupOptionsCommand.create(reportDefinition, groupModel, keepGrpHdrTogether, keepTogether, hierarchyIndent);
        executeCommand(newSpecCmd);


        // the pair may come in either order, so pick header and footer by kind
        IArea hdrAreaSdk;
        IArea ftrAreaSdk;
        if(areaPair.getArea(0).getKind() == AreaSectionKind.groupHeader)
        {
            hdrAreaSdk = areaPair.getArea(0);
            ftrAreaSdk = areaPair.getArea(1);
        } else
        {
            hdrAreaSdk = areaPair.getArea(1);
            ftrAreaSdk = areaPair.getArea(0);
        }


        // Renames the new header area to the SDK header's name, then copies any area format keys
        // that differ.
        Area hdrRsdSections = ri.getHeaderArea();
        AreaCode hdrAreaID = hdrRsdSections.getAreaCode();
        String grpHdrSdkName = hdrAreaSdk.getName();
        RenameAreaCommand newHdrName = RenameAreaCommand.create(reportDefinition, hdrAreaID, grpHdrSdkName);
        executeCommand(newHdrName);
        // The format command runs only when at least one key differs, so an unchanged format adds
        // no command.
        Set hdrKeys = SectionCommands.areaFormatChanges(hdrRsdSections, hdrAreaSdk.getFormat());
        if(hdrKeys.size() > 0)
        {
            Command formatCommand = SetAreaPropertiesCommand.create(reportDefinition, hdrRsdSections, hdrKeys);
            executeCommand(formatCommand);
        }
        int iHdrSecs = hdrRsdSections.getSectionCount();
        // The two section lists are paired by position. This check keeps the SDK section lookup
        // below within range.
        com.dranetor.reports.common.CommonUtil.Assert.check(iHdrSecs == hdrAreaSdk.getSections().size());
        for(int hdrSecIdx = 0; hdrSecIdx < iHdrSecs; hdrSecIdx++)
        {
            com.dranetor.reports.reportdefinition.ReportSection newHdrSection = hdrRsdSections.getSection(hdrSecIdx);
            SectionCode sectionID = newHdrSection.getSectionCode();
            ISection secSdk = hdrAreaSdk.getSections().getSection(hdrSecIdx);
            String secName = secSdk.getName();
            RenameSectionCommand newSection = RenameSectionCommand.create(reportDefinition, sectionID, secName);
            executeCommand(newSection);
            int height = secSdk.getHeight();
            // Each section is set to the SDK section's height after being renamed. The format keys
            // are computed afterwards against the resized section.
            ReportCommand randomMoveCommand = ResizeSectionCommand.create(reportDefinition, newHdrSection, height);
            executeCommand(randomMoveCommand);
            Set keys = SectionCommands.sectionFormatChanges(newHdrSection, secSdk.getFormat());
            if(keys.size() > 0)
            {
                Command formatCommand = SetSectionPropertiesCommand.create(reportDefinition, newHdrSection, keys);
                executeCommand(formatCommand);
            }
        }


        // Repeats the header steps for the footer area and its sections.
        Area ftrRsdSections = ri.getFooterArea();
        AreaCode ftrAreaID = ftrRsdSections.getAreaCode();
        String grpFtrSdkName = ftrAreaSdk.getName();
        RenameAreaCommand newFtrName = RenameAreaCommand.create(reportDefinition, ftrAreaID, grpFtrSdkName);
        executeCommand(newFtrName);
        Set ftrKeys = SectionCommands.areaFormatChanges(ftrRsdSections, ftrAreaSdk.getFormat());
        if(ftrKeys.size() > 0)
        {
            Command formatCommand = SetAreaPropertiesCommand.create(reportDefinition, ftrRsdSections, ftrKeys);
            executeCommand(formatCommand);
        }
        int iFtrSecs = ftrRsdSections.getSectionCount();
        com.dranetor.reports.common.CommonUtil.Assert.check(iFtrSecs == ftrAreaSdk.getSections().size());
        for(int ftrSecIdx = 0; ftrSecIdx < iFtrSecs; ftrSecIdx++)
        {
            com.dranetor.reports.reportdefinition.ReportSection newFtrSection = ftrRsdSections.getSection(ftrSecIdx);
            SectionCode sectionID = newFtrSection.getSectionCode();
            ISection secSdk = ftrAreaSdk.getSections().getSection(ftrSecIdx);
            String secName = secSdk.getName();
            RenameSectionCommand newSection = RenameSectionCommand.create(reportDefinition, sectionID, secName);
            executeCommand(newSection);
            int height = secSdk.getHeight();
            ReportCommand randomMoveCommand = ResizeSectionCommand.create(reportDefinition, newFtrSection, height);
            executeCommand(randomMoveCommand);
            Set keys = SectionCommands.sectionFormatChanges(newFtrSection, secSdk.getFormat());
            if(keys.size() > 0)
            {
                Command formatCommand = SetSectionPropertiesCommand.create(reportDefinition, newFtrSection, keys);
                executeCommand(formatCommand);
            }
        }

        // This is the resolved index, never -1, so callers get the real position of an appended
        // group.
        return grpIndex;
    }

    /**
     * Updates percentage summaries before deleting the group, while the old group indices still
     * match the pairs being scanned.
     */
    public void removeGroup(GenericRequest request, String sessionID)
        throws CrystalException
    {
        PropertyBag bag = (PropertyBag)request.getObject();
        validateName(sessionID);
        int grpIndex = (Integer)bag.get("GroupIndex");
        // The single-argument overload treats removal as a move past the last group.
        moveSummaryIndexes(grpIndex);
        executeCommand(DeleteGroupCommand.create(reportDefinition, grpIndex));
    }

    /**
     * Replaces only the options of an existing group. Area and section names, formats and heights
     * are not touched.
     */
    public void modifyGroup(ModifyObjectRequest request, String sessionID)
        throws CrystalException
    {
        Groups groups = (Groups)(Object)request.getReqObject();
        validateName(sessionID);

        // the request carries the old group first and the new one second
        IGroup oldGroup = groups.getGroup(0);
        IGroup newGroup = groups.getGroup(1);


        ReportDefinition rsd = reportDefinition.getReportDefinition();
        // The pair is found by the old group's index. The new group's index is not read.
        SectionLayout.GroupAreaPair existingInfo = rsd.getGroupAreaPair(oldGroup.getGroupIndex());

        
        GroupOptions2 oldGroupSpec = existingInfo.getGroupOptions();
        GroupOptions2 groupModel = buildGroupModel(reportDefinition, newGroup, oldGroupSpec, locale);
        // The repeat-header and keep-together flags are kept from the existing pair, so the
        // request cannot change them.
        boolean keepGrpHdrTogether = existingInfo.isRepeatHeader();
        boolean keepTogether = existingInfo.isKeepTogether();
        int hierarchyIndent = getHierarchyIndent(newGroup.getOptions());


        ReportCommand newSpecCmd = ChangeGroupOptionsCommand.create(reportDefinition, groupModel, keepGrpHdrTogether, keepTogether, hierarchyIndent);
        executeCommand(newSpecCmd);
    }

    /**
     * Moves the group at From to position To. Percentage summaries are remapped first, then the
     * reordered pair list is applied as one command.
     */
    public void moveGroup(GenericRequest request, String sessionID)
        throws CrystalException
    {
        PropertyBag bag = (PropertyBag)request.getObject();
        int fromIndex = (Integer)bag.get("From");
        int toIndex = (Integer)bag.get("To");
        validateName(sessionID);
        // This runs before the reorder, so each pair's getGroupIndex still reports its position
        // before the move.
        moveSummaryIndexes(fromIndex, toIndex);
        ReportDefinition rsd = reportDefinition.getReportDefinition();
        List groupList = rsd.getGroupAreaPairs();
        // Example: pairs [A,B,C,D] with From 1 and To 3 become [A,C,D] after the remove, then
        // [A,C,D,B] after the add at 3. An index out of range makes the List call throw.
        Object tempGroup = groupList.remove(fromIndex);
        groupList.add(toIndex, tempGroup);
        ReportCommand movePageBreakRandomCmd = ReorderGroupAreaPairCommand.create(reportDefinition, groupList);
        executeCommand(movePageBreakRandomCmd);
    }

    /**
     * Returns 0 when there are no hierarchical options, so callers can always pass the result to
     * ChangeGroupOptionsCommand.
     */
    private int getHierarchyIndent(IGroupOptions options)
    {
        IHierarchicalOptions hierOptions = options.getHierarchicalOptions();
        if(hierOptions == null)
            return 0;
        else
            return hierOptions.getGroupIndent();
    }

    /**
     * Copies specified-value grouping into the model. For any other option type it clears the
     * value range list.
     */
    static void applySpecifiedValues(IGroupOptions options, GroupOptions2 groupModel)
    {
        if(options instanceof ISpecifiedGroupOptions)
        {
            ISpecifiedGroupOptions specifiedGroupOptions = (ISpecifiedGroupOptions)options;
            // The not-specified name is set even when no filters follow.
            groupModel.setNotSpecifiedName(specifiedGroupOptions.getUnspecifiedValuesName());


            Filters filters = specifiedGroupOptions.getSpecifiedValueFilters();
            // With null filters, the model keeps the value range list copied from the previous
            // options.
            if(filters != null)
            {
                GroupOptions2.ValueRangeList speSpec = new GroupOptions2.ValueRangeList();
                GroupOptions2.ValueRange valueRange = null;
                GroupOptions2.UnspecifiedValuesType unspecifiedValues = null;
                int nFilter = filters.size();
                for(int i = 0; i < nFilter; i++)
                {
                    IFilter filter = filters.getFilter(i);
                    valueRange = new GroupOptions2.ValueRange(filter.getName(), filter.getText());
                    speSpec.add(valueRange);
                }

                // Each filter becomes one range from its name and text, in filter order. The
                // unspecified-values type is carried over through its value().
                unspecifiedValues = GroupOptions2.UnspecifiedValuesType.fromValue(specifiedGroupOptions.getUnspecifiedValuesType().value());
                speSpec.setUnspecifiedValues(unspecifiedValues);
                groupModel.setValueRangeList(speSpec);
            }
        } else
        {
            // Clears the list so a group switched away from specified values keeps no old ranges.
            groupModel.setValueRangeList((GroupOptions2.ValueRangeList)null);
        }
    }

    /**
     * Sets or clears hierarchical grouping on the model and resolves the parent ID field by its
     * formula form. An unknown parent field throws FieldNotFound.
     */
    private static void applyHierarchy(FieldManagerBase formulaSet, IGroupOptions options, GroupOptions2 groupModel, Locale locale)
        throws SdkException
    {
        if(options.isSortedHierarchically())
        {
            groupModel.setGroupHierarchically(true);
            IHierarchicalOptions hierOptions = options.getHierarchicalOptions();
            // With the hierarchy flag set but no hierarchical options, the method returns here.
            // The parent ID field then stays as copied into the model.
            if(hierOptions == null)
                return;
            FieldDefinition2 hierParentField = formulaSet.lookupFieldByName(hierOptions.getParentIDField().getFormulaForm());
            if(hierParentField == null)
            {
                String as[] = {
                    hierOptions.getParentIDField().getFormulaForm()
                };
                throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", as);
            }
            
            groupModel.setParentIDField(hierParentField);
        } else
        {
            groupModel.setGroupHierarchically(false);
            groupModel.setParentIDField((FieldDefinition2)null);
        }
    }

    /**
     * Gives 0 for any options that are not date options. Otherwise it gives the converted date
     * condition for the field's value type.
     */
    private static int getDateConditionCode(com.dranetor.reports.common.value.ValueType dataType, IGroupOptions options)
    {
        int dateCondition = 0;

        if(options instanceof IDateGroupOptions)
        {
            IDateGroupOptions dateOptions = (IDateGroupOptions)options;
            dateCondition = EnumConverter.toDateCondition(dataType, dateOptions.getDateCondition());
        }

        return dateCondition;
    }

    /**
     * Only adds formulas. A formula that is missing or has null text leaves the model's copied
     * value in place rather than clearing it.
     */
    private static void applyConditionFormulas(IGroupOptions options, GroupOptions2 groupModel)
    {
        GroupOptionsConditionFormulas groupCondFormulas = options.getConditionFormulas();
        if(groupCondFormulas == null)
            return;
        IDataConditionFormula groupNameFormula = groupCondFormulas.getFormula(GroupOptionsConditionFormulaType.groupName);
        // Setting a group name formula also switches the name format to useConditionField, so the
        // formula is applied as well as stored.
        if(groupNameFormula != null && groupNameFormula.getText() != null)
        {
            groupModel.setGroupNameFormat(GroupNameFormat.useConditionField);
            Formula groupNameRSDFormula = new Formula(groupNameFormula.getText(), EnumConverter.toFormulaSyntax(groupNameFormula.getSyntax()), EnumConverter.toFormulaNullTreatment(groupNameFormula.getFormulaNullTreatment()));
            groupModel.setGroupNameFormula(groupNameRSDFormula);
        }
        IDataConditionFormula sortFormula = groupCondFormulas.getFormula(GroupOptionsConditionFormulaType.sortDirection);
        if(sortFormula != null && sortFormula.getText() != null)
        {
            Formula sortRSDFormula = new Formula(sortFormula.getText(), EnumConverter.toFormulaSyntax(sortFormula.getSyntax()), EnumConverter.toFormulaNullTreatment(sortFormula.getFormulaNullTreatment()));
            groupModel.setSortDirectionFormula(sortRSDFormula);
        }
    }

    /**
     * Builds new options for an existing group from a copy of its old options. Changes the
     * condition field, date condition and direction, then applies the same helpers that
     * createGroup uses.
     */
    public static GroupOptions2 buildGroupModel(ReportDocument reportDefinition, IGroup group, GroupOptions2 oldGroupSpec, Locale reportLocale)
        throws FormulaException, CrystalException
    {

        ReportDefinition rsd = reportDefinition.getReportDefinition();
        FieldManagerBase formulaSet = rsd.getFieldManager();
        // Everything the SDK options do not set keeps the old value through this copy.
        GroupOptions2 groupModel = new GroupOptions2(oldGroupSpec);


        IField field = group.getConditionField();
        FieldDefinition2 condField = formulaSet.lookupFieldByName(field.getFormulaForm());
        if(condField == null)
        {
            String as[] = {
                field.getFormulaForm()
            };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", as);
        }
        groupModel.setConditionField(condField);


        IGroupOptions options = group.getOptions();
        int dateCondition = getDateConditionCode(condField.getValueType(), options);
        // The date condition is always written, so moving from date options to other options
        // resets it to 0.
        groupModel.setGroupCondition(dateCondition);


        // A changed condition field always gets ascendingOrder. With the same field, specified
        // options get specifiedOrder. A model left at specifiedOrder by non-specified options goes
        // back to ascendingOrder. Otherwise the old type stays.
        if(!oldGroupSpec.getConditionField().equals(condField))
            groupModel.setDirection(FieldKind.ascendingOrder);
        else
        if(options instanceof ISpecifiedGroupOptions)
            groupModel.setDirection(FieldKind.specifiedOrder);
        else
        if(groupModel.getDirection() == FieldKind.specifiedOrder)
            groupModel.setDirection(FieldKind.ascendingOrder);


        applySpecifiedValues(options, groupModel);
        applyHierarchy(formulaSet, options, groupModel, reportLocale);
        applyConditionFormulas(options, groupModel);

        return groupModel;
    }

    /**
     * Rewrites percentage summaries in every pair whose index is at or above the lower of the two
     * move indices. Moving to the same index does nothing.
     */
    private void moveSummaryIndexes(int fromIndex, int toIndex)
        throws CrystalException
    {
        if(fromIndex == toIndex)
            return;
        ReportDefinition rsd = reportDefinition.getReportDefinition();
        boolean somethingChanged = false;
        for(Iterator it = rsd.getGroupAreaPairs().iterator(); it.hasNext();)
        {
            SectionLayout.GroupAreaPair info = (SectionLayout.GroupAreaPair)it.next();
            int currentIndex = info.getGroupIndex();
            // A summary's index never exceeds its own group's index (remapGroupIndex asserts
            // this). So pairs below both indices only refer to positions the move leaves in place,
            // and are skipped.
            if(fromIndex < toIndex && currentIndex >= fromIndex || fromIndex > toIndex && currentIndex >= toIndex)
            {
                Area headerSections = info.getHeaderArea();
                moveSectionSummaries(headerSections, fromIndex, toIndex, currentIndex);
                Area footerSections = info.getFooterArea();
                moveSectionSummaries(footerSections, fromIndex, toIndex, currentIndex);
                somethingChanged = true;
            }
        }

        // The group structure is refreshed only if at least one pair was scanned.
        if(somethingChanged)
            rsd.updateGroupStructure();
    }

    /**
     * Visits every object in every section of one area. Field objects and text objects are sent to
     * the matching summary rewrite.
     */
    private void moveSectionSummaries(Area irdSectonPartSet, int fromIndex, int toIndex, int currentIndex)
        throws CrystalException
    {
        ReportDefinition rsd = reportDefinition.getReportDefinition();
        FieldManagerBase formulaSet = rsd.getFieldManager();
        int iSections = irdSectonPartSet.getSectionCount();
        for(int i = 0; i < iSections; i++)
        {
            com.dranetor.reports.reportdefinition.ReportSection partSections = irdSectonPartSet.getSection(i);
            int iObjects = partSections.getObjectCount();
            for(int j = 0; j < iObjects; j++)
            {
                ReportObject source = partSections.getObject(j);
                // Only FieldObject and TextObject2 objects are examined; other objects in the
                // section keep their summaries as they are.
                if(source instanceof FieldObject)
                    moveSummaryField(formulaSet, (FieldObject)source, fromIndex, toIndex, currentIndex);
                else
                if(source instanceof TextObject2)
                    moveReportObjectSummaries(formulaSet, (TextObject2)source, fromIndex, toIndex, currentIndex);
            }

        }

    }

    /**
     * Rewrites a field object's percentage summary so it points at the group's new position. All
     * other summary settings are copied unchanged from the old summary.
     */
    private void moveSummaryField(FieldManagerBase rsdFormulaSet, FieldObject source, int fromIndex, int toIndex, int currentIndex)
        throws CrystalException
    {
        if(source == null)
            return;
        FieldDefinition2 formula = source.getFieldDefinition();
        // Fields whose formula is not a SummaryField with isPercentage() set carry no group-dependent summary and are
        // left alone.
        if(!(formula instanceof SummaryField))
            return;
        SummaryField calc = (SummaryField)formula;
        if(!calc.isPercentage())
            return;
        // getPercentageIndex() is one above the index compared here. The remapped result gets the 1 added back
        // when written.
        int oldGroupIndex = calc.getPercentageIndex() - 1;
        int croppedTo = remapGroupIndex(fromIndex, toIndex, currentIndex, oldGroupIndex);
        // A result of -2 means no change. A result of -1 is still written, and becomes a stored
        // index of 0.
        if(croppedTo < -1)
            return;
        try
        {
            // An InvalidArgumentException from building the command is wrapped as a
            // CannotEditSummary SdkException, so the caller sees an SDK error.
            Command newSummarySpec = EditSummaryCommand.createChecked(reportDefinition, source, calc.getOperation(), calc.getRightOperand(), calc.getSecondaryIndex(), croppedTo + 1, calc.getOrderType().isAscending(), calc.getPercentageType(), calc.getLeftOperand(), true, false);
            executeCommand(newSummarySpec);
        }
        catch(com.dranetor.reports.common.InvalidArgumentException errorCode)
        {
            throw new SdkException(SdkMessages.getInstance(), "CannotEditSummary", errorCode);
        }
    }

    /**
     * Does the same remapping for percentage summaries embedded in text. It walks every element of
     * every paragraph and replaces each one whose index changes.
     */
    private void moveReportObjectSummaries(FieldManagerBase rsdFormulaSet, TextObject2 source, int fromIndex, int toIndex, int currentIndex)
        throws CrystalException
    {
        if(source == null)
            return;
        FormattedText collection = source.getParagraphs();
        int iContainers = collection.getParagraphCount();
        for(int i = 0; i < iContainers; i++)
        {
            Paragraph record = collection.getParagraph(i);
            int iPlacements = record.getElementCount();
            for(int j = 0; j < iPlacements; j++)
            {
                ParagraphElement baseSpecialVar = record.getElement(j);
                // Only ReportAreaObject elements can carry a summary field. Plain text elements
                // are passed over.
                if((Object)baseSpecialVar instanceof ReportAreaObject)
                {
                    ReportAreaObject specialVar = (ReportAreaObject)(Object)baseSpecialVar;
                    FieldDefinition2 formula = specialVar.getFormatting();
                    if(formula instanceof SummaryField)
                    {
                        SummaryField calc = (SummaryField)formula;
                        if(calc.isPercentage())
                        {
                            int oldGroupIndex = calc.getPercentageIndex() - 1;
                            int croppedTo = remapGroupIndex(fromIndex, toIndex, currentIndex, oldGroupIndex);
                            if(croppedTo < -1)
                                continue;
                            // Gets a summary field with the same attributes but the new percentage
                            // index from the field manager. An existing one is reused, otherwise
                            // one is added.
                            SummaryField riSummaryField = rsdFormulaSet.getOrAddSummaryFieldForArea(calc.getSource(), calc.getLeftOperand(), calc.getOperation(), calc.getRightOperand(), calc.getSecondaryIndex(), calc.getOrderType(), croppedTo + 1, calc.isPercentage());
                            try
                            {
                                // Swaps the embedded element's summary for the remapped one inside
                                // this text object.
                                Command newSummarySpec = ChangeEmbeddedSummaryFieldDefinitionCommand.create(reportDefinition, source, specialVar, riSummaryField, true);
                                executeCommand(newSummarySpec);
                            }
                            catch(com.dranetor.reports.common.InvalidArgumentException errorCode)
                            {
                                throw new SdkException(SdkMessages.getInstance(), "CannotEditSummary", errorCode);
                            }
                        }
                    }
                }
            }

        }

    }

    // Returns the summary's new group index after a move, or -2 if it stays unchanged.
    private int remapGroupIndex(int fromIndex, int toIndex, int groupIndex, int summaryIndex)
    {
        // The value -2 marks no change. It stays when no branch matches, for example when neither
        // position is affected by the move.
        int newFocusIndex = -2;
        com.dranetor.reports.common.CommonUtil.Assert.check(groupIndex >= 0);
        // The summary index must not exceed the group index. That lets the branches below treat
        // the two as "same group" or "outer group".
        com.dranetor.reports.common.CommonUtil.Assert.check(groupIndex >= summaryIndex);
        // The summary refers to its own group. Moving 1 to 3: the group at 1 goes to 3, and the
        // group at 2 with summary 2 becomes 1. Moving 3 to 1: the group at 2 with summary 2
        // becomes 3.
        if(groupIndex == summaryIndex)
        {
            if(groupIndex == fromIndex)
                newFocusIndex = toIndex;
            else
            if(fromIndex > toIndex)
            {
                if(groupIndex >= toIndex && groupIndex < fromIndex)
                    newFocusIndex = summaryIndex + 1;
            } else
            if(fromIndex < toIndex && (groupIndex > fromIndex && groupIndex <= toIndex))
                newFocusIndex = summaryIndex - 1;
        } else
        if(fromIndex > toIndex)
        {
            // For a move toward a lower index, take 3 to 1. The group at 2 with summary 1 gets 2,
            // because the summary index lies in [1,3) and is shifted up by one.
            if(groupIndex == fromIndex)
            {
                if(summaryIndex >= toIndex)
                    newFocusIndex = toIndex - 1;
            } else
            if(groupIndex > toIndex)
                if(summaryIndex == fromIndex)
                    newFocusIndex = toIndex;
                else
                if(summaryIndex >= toIndex && summaryIndex < fromIndex)
                    newFocusIndex = summaryIndex + 1;
        } else
        if(summaryIndex > fromIndex && summaryIndex <= toIndex)
            newFocusIndex = summaryIndex - 1;
        else
        if(summaryIndex == fromIndex)
            if(groupIndex > toIndex)
                newFocusIndex = toIndex;
            else
            if(groupIndex == fromIndex + 1)
                newFocusIndex = fromIndex - 1;
            else
                newFocusIndex = fromIndex;
        // For a move toward a higher index, take 1 to 3. The group at 3 with summary 2 gets 1,
        // because summaries in (1,3] shift down by one. Removal uses the same path.
        return newFocusIndex;
    }

    // Treats removal as moving the group past the last one.
    private void moveSummaryIndexes(int removedIndex)
        throws CrystalException
    {
        ReportDefinition rsd = reportDefinition.getReportDefinition();
        // The count is taken before the delete, so the removed group is treated as moved to one
        // past the last index.
        int nGroups = rsd.getGroupAreaPairCount();
        boolean somethingChanged = false;
        for(Iterator it = rsd.getGroupAreaPairs().iterator(); it.hasNext();)
        {
            SectionLayout.GroupAreaPair info = (SectionLayout.GroupAreaPair)it.next();
            int currentIndex = info.getGroupIndex();
            // Only groups after the removed one are scanned. Summaries below it refer to positions
            // the delete leaves in place.
            if(currentIndex > removedIndex)
            {
                Area headerSections = info.getHeaderArea();
                // Example with 4 groups and group 1 removed: remapGroupIndex(1, 4, 3, 2) returns
                // 1, so the summary stored as 3 is rewritten as 2.
                moveSectionSummaries(headerSections, removedIndex, nGroups, currentIndex);
                Area footerSections = info.getFooterArea();
                moveSectionSummaries(footerSections, removedIndex, nGroups, currentIndex);
                somethingChanged = true;
            }
        }

        // The refresh is skipped when the removed group was the last one, since no pair was
        // scanned.
        if(somethingChanged)
            rsd.updateGroupStructure();
    }

}
