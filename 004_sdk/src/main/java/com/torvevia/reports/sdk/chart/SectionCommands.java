/*
 * Turns SDK requests to insert, delete, modify and reorder report sections and areas into
 * report-definition commands, each run through executeCommand against m_report, which comes from
 * ReportObjectHandler. Each public entry point reads its payload from a PropertyBag (or a
 * ReorderObjectRequest) and checks the report name with validateName. It then finds the target
 * area or section by name and throws SdkException "AreaSectionNotFound" when the lookup returns
 * null. Format edits take two steps: the static areaFormatChanges and sectionFormatChanges compare
 * the requested format with the current properties and return a set of PropertyItem entries.
 * applyAreaFormat or applySectionFormat then issue one properties command, and only when that set
 * is nonempty. Group and detail area formats also send group-option, column-layout or report-kind
 * commands after the property command.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.PrintDirection;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.ReorderSectionsCommand;
import com.dranetor.reports.reportdefinition.RenameAreaCommand;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.ChangeGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.SetSectionPropertiesCommand;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ChangeReportKindCommand;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.SetMultiColumnInfoCommand;
import com.dranetor.reports.reportdefinition.SectionLimits;
import com.dranetor.reports.reportdefinition.RenameSectionCommand;
import com.dranetor.reports.reportdefinition.SetAreaPropertiesCommand;
import com.dranetor.reports.reportdefinition.DeleteSectionCommand;
import com.dranetor.reports.reportdefinition.ResizeSectionCommand;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IPageAreaFormat;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handler bound to one ReportDocument, which goes to the superclass as m_report. The constructor
 * is private, so instances come only from the static create factory.
 */
public class SectionCommands extends ReportObjectHandler
{
    public static SectionCommands create(ReportDocument report) throws CrystalException {
        return new SectionCommands(report);
    }

    private SectionCommands(ReportDocument report) throws CrystalException {
        super(report);
    }

    /**
     * Inserts a section into the area named by "InsDelGeneric_HostName" at "InsDelGeneric_Index".
     * It then copies the name, height and format of the ISection in "InsDelGeneric_Object" onto
     * the section the insert command created. The new section is read back from the group at the
     * same index after the insert, so the insert must run before any of the copying steps.
     */
    public void insertSection(GenericRequest genericRequest, String reportName) throws CrystalException {
        PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
        // validateName runs before any lookup or command, so a rejected report name leaves the
        // definition untouched.
        validateName(reportName);
        String hostName = propertyBag.getStringValue("InsDelGeneric_HostName");
        ISection section = (ISection) propertyBag.get("InsDelGeneric_Object");
        int index = propertyBag.getIntValue("InsDelGeneric_Index");
        Area group = this.m_report.getReportDefinition().findAreaByName(hostName);
        if (group == null) {
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] { hostName });
        }
        // A requested index larger than group.getSectionCount() is lowered to that value, so an
        // index past the end inserts at the end. For example, with group.getSectionCount() at 3, a
        // request for index 7 becomes 3.
        if (index > group.getSectionCount()) {
            index = group.getSectionCount();
        }
        // InsertSectionCommand receives only the group and the position. Name, height and format
        // are applied afterwards to the section it creates.
        this.executeCommand(com.dranetor.reports.reportdefinition.InsertSectionCommand.create(this.m_report, group, index));
        // Checks that index is below group.getSectionCount() once the insert command has run, the
        // same index that getSection is called with on the next line.
        com.dranetor.reports.common.CommonUtil.Assert.check(index < group.getSectionCount());
        com.dranetor.reports.reportdefinition.ReportSection newSection = group.getSection(index);
        // The name is assigned directly on the section object, not through RenameSectionCommand as
        // modifySection does.
        newSection.setName(section.getName());
        // A resize command is sent only when the heights differ. For example, a requested height
        // of 500 on a created section of 300 sends a resize to 500, while equal heights send
        // nothing.
        if (section.getHeight() != newSection.getHeight()) {
            this.executeCommand(ResizeSectionCommand.create(this.m_report, newSection, section.getHeight()));
        }
        // The format is applied last. applySectionFormat diffs it against the new section's
        // current properties, so only values that differ from what the insert produced, or that
        // carry a formula, become a command.
        this.applySectionFormat(newSection, section.getFormat());
    }

    /**
     * Deletes the section at "InsDelGeneric_Index" in the area named by "InsDelGeneric_HostName".
     * The index is passed on as given and is not lowered to the section count as in insertSection.
     */
    public void deleteSection(GenericRequest genericRequest, String reportName) throws CrystalException {
        PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
        validateName(reportName);
        String hostName = propertyBag.getStringValue("InsDelGeneric_HostName");
        int index = propertyBag.getIntValue("InsDelGeneric_Index");
        Area group = this.m_report.getReportDefinition().findAreaByName(hostName);
        if (group == null) {
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] { hostName });
        }
        AreaCode areaCode = group.getAreaCode();
        // The target is identified by position: the area's AreaCode paired with the index, not the
        // section object.
        SectionCode target = new SectionCode(areaCode, index);
        this.executeCommand(DeleteSectionCommand.createCommand(this.m_report, target));
    }

    /**
     * Applies optional edits to the section named by "ModifyGeneric_HostName". Each of the keys
     * "Name", "Height" and "Format" is acted on only when present in the bag, in that order, so a
     * missing key leaves that property as it is.
     */
    public void modifySection(GenericRequest genericRequest, String reportName) throws CrystalException {
        validateName(reportName);
        ReportDefinition definition = this.m_report.getReportDefinition();
        PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
        String hostName = propertyBag.getStringValue("ModifyGeneric_HostName");
        // Sections are looked up by name through findSectionByName. When none matches, the same
        // "AreaSectionNotFound" exception is thrown.
        com.dranetor.reports.reportdefinition.ReportSection section = definition.findSectionByName(hostName);
        if (section == null) {
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] { hostName });
        }
        if (propertyBag.containsKey("Name")) {
            String newValue = propertyBag.getStringValue("Name");
            // A rename command is issued only when the name actually changes. It targets
            // section.getSectionCode(), not the section itself.
            if (!newValue.equals(section.getName())) {
                this.executeCommand(RenameSectionCommand.create(this.m_report, section.getSectionCode(), newValue));
            }
        }
        // Unlike insertSection, a resize command is sent whenever "Height" is present, even if it
        // equals the current height.
        if (propertyBag.containsKey("Height")) {
            int height = propertyBag.getIntValue("Height");
            this.executeCommand(ResizeSectionCommand.create(this.m_report, section, height));
        }
        if (propertyBag.containsKey("Format")) {
            // The "Format" value is cast to ISectionFormat, so a value of another type raises
            // ClassCastException before any format command is sent.
            this.applySectionFormat(section, (ISectionFormat)propertyBag.get("Format"));
        }
    }

    /**
     * Area counterpart of modifySection. The area is found with findAreaByName, and only the
     * "Name" and "Format" keys are handled, in that order; there is no height for an area.
     */
    public void modifyArea(GenericRequest genericRequest, String reportName) throws CrystalException {
        validateName(reportName);
        ReportDefinition definition = this.m_report.getReportDefinition();
        PropertyBag propertyBag = (PropertyBag)genericRequest.getObject();
        String hostName = propertyBag.getStringValue("ModifyGeneric_HostName");
        Area group = definition.findAreaByName(hostName);
        if (group == null) {
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] { hostName });
        }
        if (propertyBag.containsKey("Name")) {
            String newValue = propertyBag.getStringValue("Name");
            // The area is renamed only when the name differs.
            if (!newValue.equals(group.getName())) {
                this.executeCommand(RenameAreaCommand.create(this.m_report, group.getAreaCode(), newValue));
            }
        }
        if (propertyBag.containsKey("Format")) {
            // The "Format" value must be an IAreaFormat. Which extra commands follow depends on
            // its runtime subtype, as chosen in applyAreaFormat.
            this.applyAreaFormat(group, (IAreaFormat)propertyBag.get("Format"));
        }
    }

    /**
     * Collects only the area properties that differ from group.getFormat() or carry a formula; the group
     * is not modified here. An empty set means the requested format matches the current one.
     */
    static Set areaFormatChanges(final Area group, final IAreaFormat areaFormat) {
        final HashSet<PropertyItem> set = new HashSet<PropertyItem>();
        // Condition formulas for every flag come from this one object, looked up by
        // SectionAreaFormatConditionFormulaType.
        final SectionAreaFormatConditionFormulas conditionFormulas = areaFormat.getConditionFormulas();
        final SectionProperties currentFormat = group.getFormat();
        final boolean enableHideForDrillDown = areaFormat.getEnableHideForDrillDown();
        // toConditionFormula gets the requested formula and the current one. A non-null result
        // forces the property into the set even when the boolean is unchanged.
        final Formula hideForDrillDownFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableHideForDrillDown), currentFormat.getHideAreaFormula());
        // Rule used for each flag: add an entry when the requested boolean differs from the
        // current one, or when a formula is present. For example, current isHidingArea() true,
        // requested false and no formula adds hideArea FALSE with a null formula. False on both
        // sides with no formula adds nothing.
        if (enableHideForDrillDown != currentFormat.isHidingArea() || hideForDrillDownFormula != null) {
            set.add(new PropertyItem("hideArea", enableHideForDrillDown ? BooleanValue.TRUE : BooleanValue.FALSE, hideForDrillDownFormula));
        }
        final boolean enableKeepTogether = areaFormat.getEnableKeepTogether();
        final Formula keepTogetherFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), currentFormat.getKeepTogetherFormula());
        if (enableKeepTogether != currentFormat.isKeepTogether() || keepTogetherFormula != null) {
            set.add(new PropertyItem("keepTogether", enableKeepTogether ? BooleanValue.TRUE : BooleanValue.FALSE, keepTogetherFormula));
        }
        final boolean enableNewPageAfter = areaFormat.getEnableNewPageAfter();
        final Formula newPageAfterFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), currentFormat.getNewPageAfterFormula());
        if (enableNewPageAfter != currentFormat.isNewPageAfter() || newPageAfterFormula != null) {
            set.add(new PropertyItem("newPageAfter", enableNewPageAfter ? BooleanValue.TRUE : BooleanValue.FALSE, newPageAfterFormula));
        }
        final boolean enableNewPageBefore = areaFormat.getEnableNewPageBefore();
        final Formula newPageBeforeFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), currentFormat.getNewPageBeforeFormula());
        if (enableNewPageBefore != currentFormat.isNewPageBefore() || newPageBeforeFormula != null) {
            set.add(new PropertyItem("newPageBefore", enableNewPageBefore ? BooleanValue.TRUE : BooleanValue.FALSE, newPageBeforeFormula));
        }
        final boolean enablePrintAtBottomOfPage = areaFormat.getEnablePrintAtBottomOfPage();
        final Formula printAtBottomOfPageFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), currentFormat.getPrintAtBottomOfPageFormula());
        if (enablePrintAtBottomOfPage != currentFormat.isPrintAtBottomOfPage() || printAtBottomOfPageFormula != null) {
            set.add(new PropertyItem("printAtBottomOfPage", enablePrintAtBottomOfPage ? BooleanValue.TRUE : BooleanValue.FALSE, printAtBottomOfPageFormula));
        }
        final boolean enableResetPageNumberAfter = areaFormat.getEnableResetPageNumberAfter();
        final Formula resetPageNumberAfterFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), currentFormat.getResetPageNAfterFormula());
        if (enableResetPageNumberAfter != currentFormat.isResetPageNAfter() || resetPageNumberAfterFormula != null) {
            // The key here is the literal "resetPageNAfter". The same literal appears in
            // sectionFormatChanges, and the two must stay in step.
            set.add(new PropertyItem("resetPageNAfter", enableResetPageNumberAfter ? BooleanValue.TRUE : BooleanValue.FALSE, resetPageNumberAfterFormula));
        }
        final boolean enableSuppress = areaFormat.getEnableSuppress();
        final Formula suppressFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), currentFormat.getSuppressFormula());
        if (enableSuppress != currentFormat.isSuppressed() || suppressFormula != null) {
            set.add(new PropertyItem("suppress", enableSuppress ? BooleanValue.TRUE : BooleanValue.FALSE, suppressFormula));
        }
        // reserveMinimumPageFooter is considered only for an IPageAreaFormat on a group where
        // isPageFooterArea() is true. It carries no condition formula, so only a changed flag adds
        // it.
        if (areaFormat instanceof IPageAreaFormat && group.isPageFooterArea()) {
            final boolean currentReserveMinimumPageFooter = currentFormat.isReserveMinimumPageFooter();
            final boolean enableReserveMinimumPageFooter = ((IPageAreaFormat)areaFormat).getEnableReserveMinimumPageFooter();
            if (currentReserveMinimumPageFooter != enableReserveMinimumPageFooter) {
                set.add(new PropertyItem("reserveMinimumPageFooter", enableReserveMinimumPageFooter ? BooleanValue.TRUE : BooleanValue.FALSE));
            }
        }
        // The result is a HashSet, so entries have no defined order. Each key is added at most
        // once, because each block runs once per call.
        return set;
    }

    /**
     * Sends the property diff first, then any group- or detail-specific commands. The subtype
     * tests use else-if, so a format implementing both IGroupAreaFormat and IDetailAreaFormat is
     * handled as a group format only.
     */
    private void applyAreaFormat(final Area area, final IAreaFormat areaFormat) throws CrystalException {

        final Set areaFormatChanges = areaFormatChanges(area, areaFormat);
        // An empty diff sends no SetAreaPropertiesCommand, though the subtype handling below still
        // runs.
        if (areaFormatChanges.size() > 0) {
            this.executeCommand(SetAreaPropertiesCommand.create(this.m_report, area, areaFormatChanges));
        }
        if (areaFormat instanceof IGroupAreaFormat) {
            final IGroupAreaFormat groupAreaFormat = (IGroupAreaFormat)areaFormat;
            // The group-specific settings need area.getReportContext().isGroupArea() to hold. The
            // cast to SectionLayout.GroupAreaPair on the next line throws ClassCastException if
            // getReportContext() is another type.
            com.dranetor.reports.common.CommonUtil.Assert.check(area.getReportContext().isGroupArea());
            final SectionLayout.GroupAreaPair groupInfo = (SectionLayout.GroupAreaPair)area.getReportContext();
            // The GroupOptions2 passed on is the one currently held by the group pair, so the
            // command applies to the existing group.
            final GroupOptions2 groupField = groupInfo.getGroupOptions();
            // Repeat-header and keep-group-together are sent in one command, always, even when
            // unchanged. The current groupInfo.getNestingLevel() is passed through as the last argument.
            this.executeCommand(ChangeGroupOptionsCommand.create(this.m_report, groupField, groupAreaFormat.getEnableRepeatGroupHeader(), groupAreaFormat.getEnableKeepGroupTogether(), groupInfo.getNestingLevel()));
        }
        else if (areaFormat instanceof IDetailAreaFormat) {
            final IDetailAreaFormat detailAreaFormat = (IDetailAreaFormat)areaFormat;
            // Turning on multiple columns sends the column layout first, then switches the report
            // to PageLayoutKind.FORM. Turning it off switches back to PageLayoutKind.STANDARD only
            // if the report is not already in that mode.
            if (detailAreaFormat.getEnableMultipleColumnFormatting()) {
                final int detailWidth = detailAreaFormat.getDetailWidth();
                final int horizontalGap = detailAreaFormat.getHorizontalGap();
                final int verticalGap = detailAreaFormat.getVerticalGap();
                // The SDK print direction is mapped to the report-definition PrintDirection by
                // EnumConverter.
                final PrintDirection printDirection = EnumConverter.toPrintDirection(detailAreaFormat.getDetailPrintDirection());
                final boolean enableFormatGroupWithMultipleColumn = detailAreaFormat.getEnableFormatGroupWithMultipleColumn();
                final String name = "";
                final String description = "";
                // Page width comes from the current section limits, not from the request. Only
                // detail width, gaps, print direction and the group flag come from
                // detailAreaFormat, and name and description are empty strings.
                final int pageWidth = this.m_report.getReportDefinition().getSectionLimits().getPageWidth();
                final SectionLimits columnLayout = new SectionLimits(name, description, detailWidth, pageWidth, horizontalGap, verticalGap, printDirection, enableFormatGroupWithMultipleColumn);
                // Both this command and the FORM switch are sent on every call with multiple
                // columns enabled, even if the layout and report kind already match.
                this.executeCommand(SetMultiColumnInfoCommand.create(this.m_report, columnLayout));
                this.executeCommand(ChangeReportKindCommand.create(this.m_report, com.dranetor.reports.common.enums.PageLayoutKind.FORM));
            }
            else if (this.m_report.getReportDefinition().getOutputType() != com.dranetor.reports.common.enums.PageLayoutKind.STANDARD) {
                this.executeCommand(ChangeReportKindCommand.create(this.m_report, com.dranetor.reports.common.enums.PageLayoutKind.STANDARD));
            }
        }
    }

    /**
     * Builds the section's change set against section.getSectionProperties() using the same rule as
     * areaFormatChanges, with section-only flags added. It does not modify the section.
     */
    static Set sectionFormatChanges(final com.dranetor.reports.reportdefinition.ReportSection section, final ISectionFormat sectionFormat) {
        final HashSet<PropertyItem> set = new HashSet<PropertyItem>();
        final SectionAreaFormatConditionFormulas conditionFormulas = sectionFormat.getConditionFormulas();
        final SectionProperties currentFormat = section.getSectionProperties();
        // No hideArea entry is built for a section. The list starts at keepTogether and then adds
        // flags that exist only on sections.
        final boolean enableKeepTogether = sectionFormat.getEnableKeepTogether();
        final Formula keepTogetherFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableKeepTogether), currentFormat.getKeepTogetherFormula());
        if (enableKeepTogether != currentFormat.isKeepTogether() || keepTogetherFormula != null) {
            set.add(new PropertyItem("keepTogether", enableKeepTogether ? BooleanValue.TRUE : BooleanValue.FALSE, keepTogetherFormula));
        }
        final boolean enableNewPageAfter = sectionFormat.getEnableNewPageAfter();
        final Formula newPageAfterFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageAfter), currentFormat.getNewPageAfterFormula());
        if (enableNewPageAfter != currentFormat.isNewPageAfter() || newPageAfterFormula != null) {
            set.add(new PropertyItem("newPageAfter", enableNewPageAfter ? BooleanValue.TRUE : BooleanValue.FALSE, newPageAfterFormula));
        }
        final boolean enableNewPageBefore = sectionFormat.getEnableNewPageBefore();
        final Formula newPageBeforeFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableNewPageBefore), currentFormat.getNewPageBeforeFormula());
        if (enableNewPageBefore != currentFormat.isNewPageBefore() || newPageBeforeFormula != null) {
            set.add(new PropertyItem("newPageBefore", enableNewPageBefore ? BooleanValue.TRUE : BooleanValue.FALSE, newPageBeforeFormula));
        }
        final boolean enablePrintAtBottomOfPage = sectionFormat.getEnablePrintAtBottomOfPage();
        final Formula printAtBottomOfPageFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enablePrintAtBottomOfPage), currentFormat.getPrintAtBottomOfPageFormula());
        if (enablePrintAtBottomOfPage != currentFormat.isPrintAtBottomOfPage() || printAtBottomOfPageFormula != null) {
            set.add(new PropertyItem("printAtBottomOfPage", enablePrintAtBottomOfPage ? BooleanValue.TRUE : BooleanValue.FALSE, printAtBottomOfPageFormula));
        }
        final boolean enableResetPageNumberAfter = sectionFormat.getEnableResetPageNumberAfter();
        final Formula resetPageNumberAfterFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableResetPageNumberAfter), currentFormat.getResetPageNAfterFormula());
        if (enableResetPageNumberAfter != currentFormat.isResetPageNAfter() || resetPageNumberAfterFormula != null) {
            set.add(new PropertyItem("resetPageNAfter", enableResetPageNumberAfter ? BooleanValue.TRUE : BooleanValue.FALSE, resetPageNumberAfterFormula));
        }
        final boolean enableSuppress = sectionFormat.getEnableSuppress();
        final Formula suppressFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppress), currentFormat.getSuppressFormula());
        if (enableSuppress != currentFormat.isSuppressed() || suppressFormula != null) {
            set.add(new PropertyItem("suppress", enableSuppress ? BooleanValue.TRUE : BooleanValue.FALSE, suppressFormula));
        }
        // The SDK's suppress-if-blank setting maps to the key "suppressBlankSection", compared
        // with isSuppressBlankSection and getSuppressBlankSectionFormula.
        final boolean enableSuppressIfBlank = sectionFormat.getEnableSuppressIfBlank();
        final Formula suppressIfBlankFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableSuppressIfBlank), currentFormat.getSuppressBlankSectionFormula());
        if (enableSuppressIfBlank != currentFormat.isSuppressBlankSection() || suppressIfBlankFormula != null) {
            set.add(new PropertyItem("suppressBlankSection", enableSuppressIfBlank ? BooleanValue.TRUE : BooleanValue.FALSE, suppressIfBlankFormula));
        }
        final boolean enableUnderlaySection = sectionFormat.getEnableUnderlaySection();
        final Formula underlaySectionFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.enableUnderlaySection), currentFormat.getUnderlaySectionFormula());
        if (enableUnderlaySection != currentFormat.isUnderlaySection() || underlaySectionFormula != null) {
            set.add(new PropertyItem("underlaySection", enableUnderlaySection ? BooleanValue.TRUE : BooleanValue.FALSE, underlaySectionFormula));
        }
        // There are three outcomes for the background colour. With no colour and no formula, a
        // "backColour" entry with a null value and true is always added, even if the current
        // colour is already null. With a colour equal to the current one and no formula, nothing
        // is added. For example, requested blue against current red adds
        // ColourValue.fromColor(blue) with any formula.
        final Color backgroundColor = EnumConverter.convert(sectionFormat.getBackgroundColor());
        final Formula backgroundColorFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.backgroundColor), currentFormat.getBackColourFormula());
        if (backgroundColor == null && backgroundColorFormula == null) {
            set.add(new PropertyItem("backColour", null, true));
        }
        else if ((backgroundColor == null ? currentFormat.getBackColour() != null : !backgroundColor.equals(currentFormat.getBackColour())) || backgroundColorFormula != null) {
            set.add(new PropertyItem("backColour", ColourValue.fromColor(backgroundColor), backgroundColorFormula));
        }
        // A null CSS class becomes "" so the equals comparison below works. For example, a null
        // request against a current "" adds no entry.
        final String cssClass = (sectionFormat.getCssClass() == null) ? "" : sectionFormat.getCssClass();
        final Formula cssClassFormula = ReportObjectHandler.toConditionFormula(conditionFormulas.getFormula(SectionAreaFormatConditionFormulaType.cssClass), currentFormat.getCssClassFormula());
        // Only a changed class string adds the entry. The formula computed above is attached when
        // that happens, but on its own it does not add an entry.
        if (!cssClass.equals(currentFormat.getCssClass())) {
            set.add(new PropertyItem("cssClass", StringValue.fromString(cssClass), cssClassFormula));
        }
        final boolean enableRelativePositions = sectionFormat.getEnableRelativePositions();
        // relativePositions has no condition formula, so only a changed flag adds it.
        if (enableRelativePositions != currentFormat.isRelativePositions()) {
            set.add(new PropertyItem("relativePositions", enableRelativePositions ? BooleanValue.TRUE : BooleanValue.FALSE));
        }
        return set;
    }

    /**
     * Shared by insertSection and modifySection. At most one SetSectionPropertiesCommand is sent,
     * carrying every changed property together.
     */
    private void applySectionFormat(final com.dranetor.reports.reportdefinition.ReportSection section, final ISectionFormat sectionFormat) throws CrystalException {
        final Set sectionFormatChanges = sectionFormatChanges(section, sectionFormat);
        if (sectionFormatChanges.size() > 0) {
            this.executeCommand(SetSectionPropertiesCommand.create(this.m_report, section, sectionFormatChanges));
        }
    }

    /**
     * Rebuilds the full section order of the moved section's area and sends it as one
     * ReorderSectionsCommand. targetPosition counts positions in the list without the moved
     * section. With sections A, B, C, D and B moved to 3, the list A, C, D has size 3, so B is
     * appended to give A, C, D, B. Target 0 gives B, A, C, D, and target 4 sends nothing.
     */
    public void reorderSection(final ReorderObjectRequest reorderObjectRequest, final String reportName) throws CrystalException {
        this.validateName(reportName);
        final String reqObjectName = reorderObjectRequest.getReqObjectName();
        final int targetPosition = reorderObjectRequest.getTargetPosition();
        final com.dranetor.reports.reportdefinition.ReportSection section = this.m_report.getReportDefinition().findSectionByName(reqObjectName);
        if (section == null) {
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] { reqObjectName });
        }
        final List list = new ArrayList<Object>();
        final Area area = section.getArea();
        // collect the other sections of the area, then put the moved one at the target position
        for (int count = area.getSectionCount(), i = 0; i < count; ++i) {
            final com.dranetor.reports.reportdefinition.ReportSection sibling = area.getSection(i);
            // Siblings are matched to the moved section by name alone, compared with equals.
            if (!reqObjectName.equals(sibling.getName())) {
                list.add(sibling);
            }
        }
        // Equal to the list size means append at the end, and a smaller value inserts before the
        // element already at that position.
        if (targetPosition == list.size()) {
            list.add(section);
        }
        else if (targetPosition < list.size()) {
            list.add(targetPosition, section);
        }
        else {
            // A target beyond the list size fails the check. If Assert.check does not throw, the
            // error is logged and the method returns without any command, so the order stays as it
            // was.
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
            ReportObjectHandler.logger.error("Invalid target index specified for reorder section operation");
            return;
        }
        // The list holds every remaining section of the area in the new order, and the command
        // receives the whole sequence rather than a single move.
        this.executeCommand(ReorderSectionsCommand.create(this.m_report, list));
    }
}
