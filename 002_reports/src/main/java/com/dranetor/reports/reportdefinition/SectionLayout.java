/*
 * Models one header/footer pair of a report layout, along with the kinds of pair a report holds:
 * report, page, group and detail. Each pair owns a primary (header) Area and a secondary (footer)
 * Area, keeps its pair code and a group of XML format tags, and routes section lookups, inserts
 * and removals to the side a section names. Saving runs writeBody, which in each subclass opens a
 * typed record, writes its own fields and the format tags, closes it, then writes the pair code
 * and both sides and ends with an empty closing record. Loading reverses that order through
 * readAreaPair, which picks the subclass from the next record's type. Group pairs add a group
 * condition, repeat flags and a nesting level, and build localized descriptions from the
 * condition's field and sort direction.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeNotifier;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.FormatMode;
import com.dranetor.reports.common.value.ValueType;

import java.util.Set;

/**
 * Base pair holding its pair code, report definition, two sides and format tags. Methods named
 * Primary act on the header side and those named Secondary on the footer side; the getHeader and
 * getFooter methods further down are the same calls under other names. Subclasses supply
 * createObject, the record type written by writeBody and their descriptions.
 */
public class SectionLayout extends ChangeNotifier
{
    // --- summaries taken over this pair, XML tags ---

    /** The summary fields whose source is this pair (SummaryField2 attaches and detaches itself). */
    private final java.util.List attachedSummaries = new java.util.ArrayList();

    /**
     * Skips null and any summary already in the list, so attaching the same summary twice still
     * leaves one entry.
     */
    void attach(SummaryField2 summary) {
        if (summary != null && !this.attachedSummaries.contains(summary)) {
            this.attachedSummaries.add(summary);
        }
    }

    /**
     * Removes the summary's entry if present; an unknown or null summary leaves the list
     * unchanged.
     */
    void detach(SummaryField2 summary) {
        this.attachedSummaries.remove(summary);
    }

    /**
     * Read-only view over the live list, so it reflects later attach and detach calls; code that
     * acts on summaries which may detach themselves should copy it first, as dispose does.
     */
    public java.util.List getAttachedSummaries() {
        return java.util.Collections.unmodifiableList(this.attachedSummaries);
    }

    /** The fields the pair itself uses: the summaries taken over it. */
    public void collectFields(java.util.Set fields, FieldCollectionOptions options) {
        // Adds the attached summaries only; fields referenced inside the sections are gathered by
        // collectReferences instead.
        fields.addAll(this.attachedSummaries);
    }

    /**
     * Returns the same group as getFormatState; prepareXmlTags hands it to the report definition.
     */
    XmlTagGroup getXmlTags() {
        return this.formatState;
    }

    protected ReportDefinition reportDef;
    /**
     * Pair code whose hidden, keep-together, suppress-blank and empty flags back isHidden,
     * isKeepTogether, isSuppressBlank and isEmpty.
     */
    protected AreaPair areaCode;
    /**
     * Header side; it stays null in instances made by the no-argument constructor until loadFrom
     * or readGroupFrom fills it.
     */
    protected Area primarySide;
    protected Area secondarySide;
    /**
     * Format tags created by initFormatting in the no-argument constructor, so every instance has
     * them before any read or write; applyFormatting stores the format name here.
     */
    protected XmlTagGroup formatState;

    /**
     * Leaves the pair empty apart from fresh, non-persistent format tags; the readers reach this
     * through the subclasses' private constructors and then fill the fields from the records.
     */
    SectionLayout() {
        this.reportDef = null;
        this.areaCode = null;
        this.primarySide = null;
        this.secondarySide = null;
        this.formatState = null;
        this.initFormatting();
    }

    /**
     * Builds both sides from the pair's kind and group index, marking the first side primary
     * (true) and the second secondary (false); areaCode must be non-null because its kind and
     * index are read here.
     */
    SectionLayout(final AreaPair areaCode, final ReportDefinition reportDef) {
        this();
        this.areaCode = areaCode;
        this.reportDef = reportDef;
        this.primarySide = new Area(new AreaCode(areaCode.getKind(), areaCode.getGroupIndex(), true), this);
        this.secondarySide = new Area(new AreaCode(areaCode.getKind(), areaCode.getGroupIndex(), false), this);
    }

    /**
     * Resets only the sides that exist, so a pair whose sides were never loaded can still be
     * reset.
     */
    void resetSides() {
        if (this.primarySide != null) {
            this.primarySide.reset();
        }
        if (this.secondarySide != null) {
            this.secondarySide.reset();
        }
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AreaPair:");
        sb.append("<AreaPairCode=" + this.areaCode + ">");
        return sb.toString();
    }

    public ReportDefinition getReportDef() {
        return this.reportDef;
    }

    void setReportDef(final ReportDefinition reportDef) {
        this.reportDef = reportDef;
    }

    public AreaPair getAreaCode() {
        return this.areaCode;
    }

    /**
     * Searches the header side first and falls back to the footer side, returning null when
     * neither holds an object for the field; both sides must already exist.
     */
    FieldObject findElement(final FieldDefinition2 formulaField) {
        FieldObject result = this.primarySide.findObject(formulaField);
        if (result == null) {
            result = this.secondarySide.findObject(formulaField);
        }
        return result;
    }

    /**
     * Base level is -1; group pairs override it with their index plus one and the report pair with
     * 0.
     */
    public int getGroupLevel() {
        return -1;
    }

    /**
     * The pair is laid out in the document's columns: the detail pair, when the section limits
     * have columns (the limits' group count is applied to group sections by the formatter).
     */
    public boolean isLinked() {
        // The null check keeps a detail pair not yet tied to a report from throwing here; a limit
        // count of 0 means the pair is not linked.
        return this.isDetailAreaPair() && this.reportDef != null && this.reportDef.getSectionLimits().getLimitCount() > 0;
    }

    public boolean isHidden() {
        return this.areaCode.isHidden();
    }

    /** Whether the pair's area at areaIndex (0 = the header side, 1 = the footer side) is hidden. */
    public boolean isHiddenAt(final int areaIndex) {
        // Any index other than 0 selects the footer side, so 1 and 5 give the same answer.
        return (areaIndex == 0 ? this.primarySide : this.secondarySide).isHidden();
    }

    public boolean isKeepTogether() {
        return this.areaCode.isKeepTogether();
    }

    public boolean isSuppressBlank() {
        return this.areaCode.isSuppressBlank();
    }

    public boolean isEmpty() {
        return this.areaCode.isEmpty();
    }

    public Area getPrimarySide() {
        return this.primarySide;
    }

    public Area getSecondarySide() {
        return this.secondarySide;
    }

    public int getPrimaryCount() {
        return this.primarySide.getSectionCount();
    }

    public ReportSection getPrimaryObject(final int i) {
        return this.primarySide.getSection(i);
    }

    int indexOfPrimary(final ReportSection section) {
        return this.primarySide.indexOf(section);
    }

    public ReportSection getLastPrimary() {
        return this.primarySide.getLastSection();
    }

    public int getSecondaryCount() {
        return this.secondarySide.getSectionCount();
    }

    public ReportSection getSecondaryObject(final int j) {
        return this.secondarySide.getSection(j);
    }

    public ReportSection getLastSecondary() {
        return this.secondarySide.getLastSection();
    }

    public int indexOfObject(final ReportSection section, final boolean bPrimary) {
        return bPrimary ? this.primarySide.indexOf(section) : this.secondarySide.indexOf(section);
    }

    /**
     * bPrimary true asks the header side, false the footer side; the side itself decides
     * visibility, as with isLocked below.
     */
    public boolean isVisible(final ReportSection ri, final boolean bPrimary) {
        return bPrimary ? this.primarySide.isVisible(ri) : this.secondarySide.isVisible(ri);
    }

    public boolean isLocked(final ReportSection ri, final boolean bPrimary) {
        return bPrimary ? this.primarySide.isLocked(ri) : this.secondarySide.isLocked(ri);
    }

    public boolean isPrimaryVisible(final ReportSection ri) {
        return this.primarySide.isVisible(ri);
    }

    public boolean isSecondaryLocked(final ReportSection ri) {
        return this.secondarySide.isLocked(ri);
    }

    /**
     * Routes by the section's own side flag; removeSection further down does the same, so both
     * names give the same result.
     */
    void removeObject(final ReportSection ri) {
        if (ri.isPrimarySide()) {
            this.primarySide.removeSection(ri);
        }
        else {
            this.secondarySide.removeSection(ri);
        }
    }

    void applyObject(final ReportSection ri) {
        if (ri.isPrimarySide()) {
            this.primarySide.applySection(ri);
        }
        else {
            this.secondarySide.applySection(ri);
        }
    }

    /**
     * As with removeObject, the section's isPrimarySide flag alone decides which side receives it.
     */
    void insertObject(final ReportSection ri) {
        if (ri.isPrimarySide()) {
            this.primarySide.insertSection(ri);
        }
        else {
            this.secondarySide.insertSection(ri);
        }
    }

    public int getPrimaryHeight() {
        return this.primarySide.getHeight();
    }

    public int getSecondaryHeight() {
        return this.secondarySide.getHeight();
    }

    public int getAreaNumber() {
        // Asks the report definition for this pair's number, so reportDef must be set.
        return this.reportDef.getAreaNumber(this);
    }

    public boolean hasNoObjects() {
        // Delegates to hasObjectsAt with level -1, so the answer is what both sides return for
        // that level.
        return this.hasObjectsAt(-1);
    }

    public boolean hasObjectsAt(final int level) {
        // True only when both sides answer true; the detail pair overrides this to consult its
        // header side alone.
        return this.primarySide.hasObjectsAt(level) && this.secondarySide.hasObjectsAt(level);
    }

    public boolean isFilled() {
        // Same both-sides rule as hasObjectsAt.
        return this.primarySide.isFilled() && this.secondarySide.isFilled();
    }

    public boolean needsPageBreak() {
        // A break is needed when one side needs it and the other side needs it too or is blank.
        // Header needs and footer blank gives true; both need gives true; footer needs and header
        // blank gives true; footer needs while the header neither needs nor is blank gives false.
        final boolean x = this.primarySide.needsPageBreak();
        final boolean y = this.secondarySide.needsPageBreak();
        final boolean xNull = this.primarySide.isBlank();
        final boolean yNull = this.secondarySide.isBlank();
        return (x && (y || yNull)) || (y && xNull);
    }

    public boolean hasFixedHeight() {
        // Both sides must have a fixed height; the detail pair overrides this to check only its
        // header side.
        return this.primarySide.hasFixedHeight() && this.secondarySide.hasFixedHeight();
    }

    boolean isPrimaryFixed() {
        return this.primarySide.hasFixedHeight();
    }

    boolean isSecondaryFixed() {
        return this.secondarySide.hasFixedHeight();
    }

    ReportSection createObject(final boolean Primary, final int suppressIf) {
        // The base returns null; each of the four subclasses overrides it to build a section of
        // its own kind for the requested side with the given suppressIf value.
        return null;
    }

    public void collectReferences(final Set usedFields, final TraversalContext context) {
        // The null checks let a pair whose sides are missing add nothing instead of failing.
        if (this.primarySide != null) {
            this.primarySide.collectReferences(usedFields, context);
        }
        if (this.secondarySide != null) {
            this.secondarySide.collectReferences(usedFields, context);
        }
    }

    public String getDescription() {
        // The base description is the default one, which is empty here; page, report and detail
        // pairs supply a localized default, and group pairs override both methods.
        return this.getDefaultDescription();
    }

    public String getDefaultDescription() {
        return "";
    }

    public boolean isGroupArea() {
        return false;
    }

    public boolean isFormatLocked() {
        return false;
    }

    void writeBody(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        // Writes only the format tags into the record the subclass has already opened; subclasses
        // call this after their own fields and before endRecord, so the tags come last in that
        // record.
        this.formatState.writeXml(records);
    }

    // Picks the area pair subclass from the type of the next record.
    static SectionLayout readAreaPair(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        // Reads the header of the pair's opening record. Each subclass's writeBody opens its
        // record with the type matched below (130 report, 132 page, 134 detail, 136 group), and
        // the chosen reader continues inside that record.
        final RecordHeader r = records.readHeader(new RecordHeader());
        switch (r.type) {
            case 130: {
                return ReportAreaPair.readAreaPair(records, dreportDef);
            }
            case 132: {
                return PageAreaPair.readAreaPair(records, dreportDef);
            }
            case 134: {
                return DetailAreaPair.readAreaPair(records, dreportDef);
            }
            case 136: {
                return GroupAreaPair.readAreaPair(records, dreportDef);
            }
            default: {
                // An unknown type is reported through Assert and then ends in a ReportException
                // keyed "ErrorLoadingAreaPair", so no partly read pair is returned.
                Assert.checkWithMessage(false, "Error loading area pair.");
                throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingAreaPair");
            }
        }
    }

    public boolean hasGroupSort() {
        return false;
    }

    public boolean hasSortOrder() {
        return false;
    }

    // Reuses the stored format name, or derives a new one and stores it.
    void applyFormatting() {
        // Precondition: the pair is attached to a report definition and has format tags, both
        // checked by Assert.
        final ReportDefinition dreportDef = this.getReportDef();
        Assert.check(dreportDef != null);
        Assert.check(this.formatState != null);
        String sFmtName = this.formatState.getName();
        // A null or empty stored name means none has been assigned yet. The derived name is
        // stored, so later calls take the else branch. Example: in a report not using descriptive
        // names, the name becomes "FormattedAreaPair".
        if (sFmtName == null || sFmtName.length() <= 0) {
            if (dreportDef.usesDescriptiveNames()) {
                sFmtName = this.formatDescription();
            }
            else {
                sFmtName = this.getDefaultFormattedName();
            }
            this.formatState.setName(sFmtName);
            dreportDef.addFormatName(sFmtName);
            // A hidden pair's new name is made persistent; initFormatting started the tags as
            // non-persistent, so a visible pair keeps that setting here.
            if (this.isHidden()) {
                this.formatState.setPersistent(true);
            }
        }
        else {
            // An existing name is registered with the report definition on every call, just as a
            // new one is.
            dreportDef.addFormatName(sFmtName);
        }
    }

    XmlTagGroup getFormatState() {
        return this.formatState;
    }

    String formatDescription() {
        final ReportDefinition dreportDef = this.getReportDef();
        Assert.check(dreportDef != null);
        // The report definition turns this pair's current description into the format name, so the
        // name depends on getDescription at the time of the call.
        return dreportDef.makeFormatName(this.getDescription());
    }

    String getDefaultFormattedName() {
        return "FormattedAreaPair";
    }

    void initFormatting() {
        // Persistence starts false; applyFormatting switches it on for hidden pairs.
        this.formatState = new XmlTagGroup();
        this.formatState.setPersistent(false);
    }

    void writeSides(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        // Writes the pair code, then the header side, then the footer side; loadFrom reads them
        // back in exactly this order, so the two must change together.
        this.areaCode.writeRecord(records);
        this.primarySide.writeRecords(records, dreportDef);
        this.secondarySide.writeRecords(records, dreportDef);
    }

    void loadFrom(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        // Sets reportDef first so the Area readers below receive the report they belong to; the
        // sides are built from the records and replace any existing ones.
        this.reportDef = dreportDef;
        Assert.check(this.reportDef != null);
        this.areaCode = AreaPair.readRecord(records);
        this.primarySide = Area.readRecords(records, dreportDef, this);
        this.secondarySide = Area.readRecords(records, dreportDef, this);
    }

    // The names callers use for the members above.

    public Area getHeaderArea() {
        // Header and footer here mean the primary and secondary sides.
        return this.primarySide;
    }

    public Area getFooterArea() {
        return this.secondarySide;
    }

    public int getHeaderSectionCount() {
        return this.getPrimaryCount();
    }

    public ReportSection getHeaderSection(final int i) {
        return this.getPrimaryObject(i);
    }

    public int getFooterSectionCount() {
        return this.getSecondaryCount();
    }

    public ReportSection getFooterSection(final int j) {
        return this.getSecondaryObject(j);
    }

    /** The sections in getSectionCount order: the header sections, then the footer sections. */
    public ReportSection getSectionAt(final int i) {
        // Indices below the header count address header sections, and the rest address footer
        // sections. Example: with 2 header and 3 footer sections, i = 3 gives footer section 3 - 2
        // = 1.
        return i < this.getPrimaryCount() ? this.getPrimaryObject(i) : this.getSecondaryObject(i - this.getPrimaryCount());
    }

    /** Header and footer sections together. */
    public int getSectionCount() {
        return this.getPrimaryCount() + this.getSecondaryCount();
    }

    /** Adds a section to the side (header or footer) it belongs to. */
    void addSection(final ReportSection section) {
        (section.isPrimarySide() ? this.primarySide : this.secondarySide).addSection(section);
    }

    /**
     * Routes by the section's side flag, like removeObject.
     */
    void removeSection(final ReportSection section) {
        (section.isPrimarySide() ? this.primarySide : this.secondarySide).removeSection(section);
    }

    public boolean isGroupPair() {
        // Uses instanceof, so any subclass of GroupAreaPair also counts; hasGroupLevel gives the
        // same answer.
        return this instanceof GroupAreaPair;
    }

    public boolean hasGroupLevel() {
        return this.isGroupPair();
    }

    public boolean isDetailAreaPair() {
        return this instanceof DetailAreaPair;
    }

    public boolean isDetailSection() {
        return this.isDetailAreaPair();
    }

    public boolean isPageAreaPair() {
        return this instanceof PageAreaPair;
    }

    public boolean isReportAreaPair() {
        return this instanceof ReportAreaPair;
    }

    public boolean isReportSection() {
        return this.isReportAreaPair();
    }

    public boolean isReportArea() {
        return this.isReportAreaPair();
    }

    /** The report and page pairs lie outside all groups. */
    public boolean isOutsideGroups() {
        return this.isReportAreaPair() || this.isPageAreaPair();
    }

    /** Group pairs are at their group's level (1 the outermost), the details below all groups, the rest at 0. */
    public int getLevel() {
        // Example with 3 groups: group index 0 gives 1, index 2 gives 3, the detail pair gives 3 +
        // 1 = 4, and report and page pairs give 0. The detail branch needs reportDef to be set.
        if (this instanceof GroupAreaPair) {
            return ((GroupAreaPair) this).getGroupIndex() + 1;
        }
        if (this.isDetailAreaPair()) {
            return this.reportDef.getGroupCount() + 1;
        }
        return 0;
    }

    public FieldObject findFieldObject(final FieldDefinition2 field) {
        // Same search as findElement: header side first, then footer.
        return this.findElement(field);
    }

    static SectionLayout read(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        return readAreaPair(records, dreportDef);
    }

    void write(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
        // The subclass override of writeBody decides the whole record sequence; read likewise
        // leaves the choice to readAreaPair.
        this.writeBody(records, dreportDef);
    }

    /**
     * Header and footer of one report group, keyed by the group index in its pair code. Beside the
     * base fields it keeps the group's options, repeatHeader, repeatFooter and a nesting level,
     * all written into its opening record.
     */
    public static class GroupAreaPair extends SectionLayout
    {
        /**
         * Created with the pair and never replaced; applyGroupCondition copies new settings into
         * this same object.
         */
        final GroupOptions2 groupCondition;
        boolean repeatHeader;
        boolean repeatFooter;
        /**
         * Kept at 0 or above by setNestingLevel and readFrom.
         */
        int nestingLevel;

        /** The group's header area (its primary side). */
        public Area getArea() {
            // Same Area as getPrimarySide and getHeaderArea.
            return this.primarySide;
        }

        /** The detail area of the report the group's records lead to. */
        public Area getDetailArea() {
            // Goes through the report definition to its detail pair's header side, so reportDef
            // and a detail pair must exist.
            return this.reportDef.getDetailAreaPair().getPrimarySide();
        }

        public static SectionLayout.GroupAreaPair loadGroupPair(final RecordReader record, final ReportDefinition reportDef) throws ReportException {
            // Uses the private constructor, so the sides start null until readGroupFrom creates
            // and fills them.
            final SectionLayout.GroupAreaPair pair = new SectionLayout.GroupAreaPair(reportDef);
            pair.readGroupFrom(record, reportDef);
            return pair;
        }

        /**
         * Runs the base no-argument constructor, so the sides and pair code stay null and only the
         * format tags exist; the readers use this before loading.
         */
        private GroupAreaPair(final ReportDefinition reportDef) {
            this.repeatHeader = false;
            this.repeatFooter = false;
            this.nestingLevel = 0;
            this.reportDef = reportDef;
            this.groupCondition = new GroupOptions2(reportDef);
        }

        /**
         * A new group starts with one header section and one footer section, each made with
         * suppressIf 0 and the group index.
         */
        GroupAreaPair(final int groupIndex, final ReportDefinition reportDef) {
            super(new AreaPair(AreaKind.GROUP, groupIndex), reportDef);
            this.repeatHeader = false;
            this.repeatFooter = false;
            this.nestingLevel = 0;
            this.groupCondition = new GroupOptions2(reportDef);
            final GroupHeaderArea header = new GroupHeaderArea(0, groupIndex, this.primarySide);
            this.primarySide.addSection(header);
            final GroupFooterArea footer = new GroupFooterArea(0, groupIndex, this.secondarySide);
            this.secondarySide.addSection(footer);
        }

        @Override
        void resetSides() {
            // The condition is reset before the sides.
            if (this.groupCondition != null) {
                this.groupCondition.reset();
            }
            super.resetSides();
        }

        GroupOptions2 getGroupCondition() {
            return this.groupCondition;
        }

        /** The options of the pair's group. */
        public GroupOptions2 getGroupOptions() {
            return this.groupCondition;
        }

        /** The pair leaves the report: the summaries taken over it, its group options and sections are released. */
        void dispose() {
            // Walks a snapshot array because each summary, told that the pair was removed, may
            // detach itself from the live list while the loop runs.
            for (Object summary : this.getAttachedSummaries().toArray()) {
                ((SummaryField2) summary).onEvent(this, ChangeEvent.OBJECT_REMOVED, null);
            }
            // The condition and sides are reset only after every summary has received the removal
            // event, and listeners are removed last.
            this.resetSides();
            this.removeAllListeners();
        }

        public ReportGroupDefinitions getGroupHolder() {
            return this.groupCondition;
        }

        void applyGroupCondition(final GroupOptions2 newCondition) {
            // The copy comes first so the notification sent at the end reports the new settings;
            // the condition is then pointed back at this pair and given setMastCopy(true).
            this.groupCondition.copyFrom(newCondition);
            this.groupCondition.setGroupAreaPair(this);
            this.groupCondition.setMastCopy(true);
            this.notify(ChangeEvent.GROUP_CONDITION_CHANGED);
        }

        boolean sameGroupCondition(final GroupOptions2 otherCondition, final boolean hierarchicalVsOutlineSubgroup, final boolean unstructuredGroup) {
            // Fields are compared by reference (==), not with equals; with unstructuredGroup set,
            // only the field matters.
            if (unstructuredGroup) {
                return this.groupCondition.getConditionField() == otherCondition.getConditionField();
            }
            // The field and the group condition must both match, and the direction too unless
            // hierarchicalVsOutlineSubgroup is true. Example: same field and condition but two
            // different directions gives false, or true when hierarchicalVsOutlineSubgroup is set.
            return this.groupCondition.getConditionField() == otherCondition.getConditionField() && this.groupCondition.getGroupCondition() == otherCondition.getGroupCondition() && (hierarchicalVsOutlineSubgroup || this.groupCondition.getDirection() == otherCondition.getDirection());
        }

        @Override
        ReportSection createObject(final boolean Primary, final int suppressIf) {
            // Primary selects a group header section on the header side; otherwise a group footer
            // section goes on the footer side. Both use the current group index.
            if (Primary) {
                return new GroupHeaderArea(suppressIf, this.getGroupIndex(), this.primarySide);
            }
            return new GroupFooterArea(suppressIf, this.getGroupIndex(), this.secondarySide);
        }

        @Override
        void writeBody(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // Opening record type 136 is what readAreaPair dispatches on. The field order here
            // (repeatHeader, repeatFooter, nestingLevel, format tags) must match readFrom.
            records.beginRecord(136, 1792, 1);
            records.writeBoolean(this.repeatHeader);
            records.writeBoolean(this.repeatFooter);
            records.writeShort(this.nestingLevel);
            super.writeBody(records, dreportDef);
            records.endRecord();
            // The pair code and both sides come after the opening record, then the group
            // condition, then the empty closing record 137 that readFrom consumes.
            super.writeSides(records, dreportDef);
            this.groupCondition.writeTo(records, dreportDef);
            records.beginRecord(137, 1792, 0);
            records.endRecord();
        }

        static SectionLayout readAreaPair(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // The opening record's header was already read by the base readAreaPair, so readFrom
            // starts at the record's fields.
            final SectionLayout.GroupAreaPair pair = new SectionLayout.GroupAreaPair(dreportDef);
            pair.readFrom(records, dreportDef);
            return pair;
        }

        void readFrom(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            this.repeatHeader = records.readBoolean();
            this.repeatFooter = records.readBoolean();
            // The nesting level and the format tags are read only when bytes remain in the record,
            // so a shorter record still loads, leaving the level at 0 and the tags as
            // initFormatting made them.
            if (records.remaining() > 0) {
                this.nestingLevel = records.readShort();
            }
            // A negative stored level is clamped to 0, the same rule setNestingLevel keeps.
            if (this.nestingLevel < 0) {
                this.nestingLevel = 0;
            }
            if (records.remaining() > 0) {
                this.formatState.readXml(records);
            }
            records.endRecord();
            // The sides are read before the condition because writeBody wrote them in that order;
            // the condition is then marked with setMastCopy(true), as applyGroupCondition does.
            super.loadFrom(records, dreportDef);
            this.groupCondition.readFrom(records, dreportDef, this);
            this.groupCondition.setMastCopy(true);
            // Consumes the closing record 137 written by writeBody.
            records.expectRecord(137, 1792, 101);
            records.endRecord();
        }

        void writeGroupTo(final ObjectWriter pd) throws ReportException, SerializationException {
            // Stream form, separate from the record form. It writes the class name, pair code,
            // both sides, the two flags, the nesting level and the format tags, in that order.
            pd.writeString(this.getClass().getName());
            AreaPair.writeStream(pd, this.areaCode);
            this.primarySide.writeStream(pd);
            this.secondarySide.writeStream(pd);
            pd.writeBoolean(this.repeatHeader);
            pd.writeBoolean(this.repeatFooter);
            pd.writeShort(this.nestingLevel);
            this.formatState.write(pd);
        }

        void readGroupFrom(final RecordReader pr, final ReportDefinition reportContext) throws ReportException, SerializationException {
            // Reads the leading header, then the values in the order writeGroupTo writes them from
            // the pair code on.
            pr.readHeader();
            this.areaCode = AreaPair.readStream(pr);
            // The private constructor leaves the sides null, so placeholder areas are created
            // before reading into them.
            if (this.primarySide == null) {
                this.primarySide = new Area(null, null);
            }
            if (this.secondarySide == null) {
                this.secondarySide = new Area(null, null);
            }
            this.primarySide.readFrom(pr, reportContext, this);
            // Each side is reattached to this pair after its contents are read.
            this.primarySide.setOwner(this);
            this.secondarySide.readFrom(pr, reportContext, this);
            this.secondarySide.setOwner(this);
            this.repeatHeader = pr.readBoolean();
            this.repeatFooter = pr.readBoolean();
            this.nestingLevel = pr.readShort();
            this.formatState.read(pr);
        }

        @Override
        public boolean isFormatLocked() {
            // A group pair can be format-locked only in GROUP_RESTRICTED mode, and then it follows
            // the report's lock state.
            if (this.reportDef.getFormatMode() != FormatMode.GROUP_RESTRICTED) {
                return false;
            }
            return this.reportDef.isLocked();
        }

        @Override
        public boolean isGroupArea() {
            return true;
        }

        @Override
        public int getGroupLevel() {
            // Group index 0 is level 1.
            return this.areaCode.getGroupIndex() + 1;
        }

        public int getGroupIndex() {
            return this.areaCode.getGroupIndex();
        }

        void setGroupIndex(final int newIndex) {
            // A new pair code of the same kind replaces the old one; both sides take the new index
            // and the condition is pointed at this pair again, so all three agree on the index.
            this.areaCode = new AreaPair(this.areaCode.getKind(), newIndex);
            this.primarySide.setGroupIndex(newIndex);
            this.secondarySide.setGroupIndex(newIndex);
            this.groupCondition.setGroupAreaPair(this);
        }

        /** The group's place among the report's groups (= getGroupIndex). */
        public int getGroupNumber() {
            return this.getGroupIndex();
        }

        void setGroupNumber(final int newNumber) {
            this.setGroupIndex(newNumber);
        }

        String formatDescendingDesc(final String prompt) {
            return this.buildGroupDescription(prompt, DescriptionKind.DESCRIPTION);
        }

        String formatAscendingDesc(final String prompt) {
            return this.buildGroupDescription(prompt, DescriptionKind.DEFAULT_DESCRIPTION);
        }

        String getGroupDefaultName() {
            // GROUPN is filled with the one-based group number. If that message is null or empty
            // the name is empty; otherwise it becomes the prompt for formatAscendingDesc.
            final String groupDescr = ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "GROUPN", this.getGroupIndex() + 1);
            if (groupDescr == null || groupDescr.length() == 0) {
                return "";
            }
            return this.formatAscendingDesc(groupDescr);
        }

        String formatSortDirection(final String groupPrompt) {
            // Direction values map to resource keys: 1 DESCENDINGDIRECTION, 0 ASCENDINGDIRECTION,
            // 3 SPECIFIEDORDERDIRECTION, 2 ORIGINALORDERDIRECTION; any other value is flagged by
            // Assert and yields an empty result.
            final FieldKind grpCondition = this.groupCondition.getDirection();
            String sortDesc = null;
            switch (grpCondition.value()) {
                case 1: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "DESCENDINGDIRECTION");
                    break;
                }
                case 0: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "ASCENDINGDIRECTION");
                    break;
                }
                case 3: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "SPECIFIEDORDERDIRECTION");
                    break;
                }
                case 2: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "ORIGINALORDERDIRECTION");
                    break;
                }
                default: {
                    Assert.checkWithMessage(false, "Unexpected SortDirection");
                    sortDesc = "";
                    break;
                }
            }
            if (sortDesc == null || sortDesc.length() == 0) {
                return "";
            }
            String fieldDesc = null;
            if (this.groupCondition.getConditionField() == null) {
                fieldDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "UNKNOWNFIELD");
            }
            else {
                // The field text is the field's getFormula2 result; an empty sort or field text
                // makes the whole result empty.
                fieldDesc = this.groupCondition.getConditionField().getFormula2();
            }
            if (fieldDesc == null || fieldDesc.length() == 0) {
                return "";
            }
            // GROUPDESCNOCOND receives the prompt, the field text and the sort text, in that
            // order.
            return ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "GROUPDESCNOCOND", new Object[] { groupPrompt, fieldDesc, sortDesc });
        }

        public boolean isRepeatHeader() {
            return this.repeatHeader;
        }

        void setRepeatHeader(final boolean repeatHeader) {
            this.repeatHeader = repeatHeader;
        }

        public boolean isRepeatFooter() {
            return this.repeatFooter;
        }

        void setRepeatFooter(final boolean repeatFooter) {
            this.repeatFooter = repeatFooter;
        }

        public int getNestingLevel() {
            return this.nestingLevel;
        }

        void setNestingLevel(final int nestingLevel) {
            // Negative values become 0; readFrom applies the same rule when loading.
            this.nestingLevel = ((nestingLevel < 0) ? 0 : nestingLevel);
        }

        @Override
        public boolean hasGroupSort() {
            // Both hasGroupSort and hasSortOrder follow the condition's hierarchical-grouping
            // flag.
            return this.groupCondition.isGroupHierarchically();
        }

        @Override
        public String getDescription() {
            // getDescription passes DESCRIPTION and getDefaultDescription passes
            // DEFAULT_DESCRIPTION; buildDescription picks the suffix from the kind's value.
            return this.buildDescription(DescriptionKind.DESCRIPTION);
        }

        @Override
        public String getDefaultDescription() {
            return this.buildDescription(DescriptionKind.DEFAULT_DESCRIPTION);
        }

        String getReportDescription() {
            return ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "AREALDESCGROUP", this.getGroupIndex() + 1);
        }

        @Override
        public void collectReferences(final Set usedFields, final TraversalContext context) {
            // The condition's fields are added first, then everything the sections reference.
            this.groupCondition.collectFields(usedFields, context);
            super.collectReferences(usedFields, context);
        }

        @Override
        public boolean hasSortOrder() {
            return this.groupCondition.isGroupHierarchically();
        }

        private String buildDescription(final DescriptionKind kind) {
            // The prompt is AREALDESCGROUP with the one-based group number. Each suffix is built
            // with an empty prompt so it does not repeat it: value 0 appends
            // formatSortDirection(""), 1 formatAscendingDesc(""), 2 formatDescendingDesc("").
            final String prompt = ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "AREALDESCGROUP", this.getGroupIndex() + 1);
            String suffix = null;
            switch (kind.value()) {
                case 0: {
                    suffix = this.formatSortDirection("");
                    break;
                }
                case 1: {
                    suffix = this.formatAscendingDesc("");
                    break;
                }
                case 2: {
                    suffix = this.formatDescendingDesc("");
                    break;
                }
                default: {
                    Assert.checkWithMessage(false, "Unexpected DescriptionKind");
                    suffix = "";
                    break;
                }
            }
            // An unexpected kind leaves the suffix empty, so only the prompt is returned.
            return prompt + suffix;
        }

        private String buildGroupDescription(final String groupPrompt, final DescriptionKind kind) {
            // Same direction-to-resource mapping as formatSortDirection.
            final FieldKind grpCondition = this.groupCondition.getDirection();
            String sortDesc = null;
            switch (grpCondition.value()) {
                case 1: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "DESCENDINGDIRECTION");
                    break;
                }
                case 0: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "ASCENDINGDIRECTION");
                    break;
                }
                case 3: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "SPECIFIEDORDERDIRECTION");
                    break;
                }
                case 2: {
                    sortDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "ORIGINALORDERDIRECTION");
                    break;
                }
                default: {
                    Assert.checkWithMessage(false, "Unexpected SortDirection");
                    sortDesc = "";
                    break;
                }
            }
            if (sortDesc == null || sortDesc.length() == 0) {
                return "";
            }
            String fieldDesc = "";
            ValueType groupValueKind = null;
            // With no condition field, the text is UNKNOWNFIELD and the value type is NO_FIELD, so
            // the type switch below still has a type to test.
            if (this.groupCondition.getConditionField() == null) {
                fieldDesc = ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "UNKNOWNFIELD");
                groupValueKind = ValueType.NO_FIELD;
            }
            else {
                // By kind value, 0 takes the field's base name, 1 its formula and 2 its display
                // text; any other value leaves the text empty, and the method then returns "".
                switch (kind.value()) {
                    case 0: {
                        fieldDesc = this.groupCondition.getConditionField().getBaseName();
                        break;
                    }
                    case 1: {
                        fieldDesc = this.groupCondition.getConditionField().getFormula2();
                        break;
                    }
                    case 2: {
                        fieldDesc = this.groupCondition.getConditionField().getDisplayText();
                        break;
                    }
                    default: {
                        Assert.checkWithMessage(false, "Unexpected DescriptionKind");
                        break;
                    }
                }
                groupValueKind = this.groupCondition.getConditionField().getValue();
            }
            if (fieldDesc == null || fieldDesc.length() == 0) {
                return "";
            }
            // Type code 9 gives GROUPDESCWITHCOND unless the direction is WITHOUT_DATE_CONDITION,
            // and code 8 gives it when the direction is WITH_BOOLEAN_CONDITION, with an empty
            // third argument. Example: code 9 with WITHOUT_DATE_CONDITION falls to the code-8
            // test, fails it and ends with GROUPDESCNOCOND, as do all other codes.
            switch (groupValueKind.typeCode()) {
                case 9: {
                    if (this.groupCondition.getDirection() != FieldKind.WITHOUT_DATE_CONDITION) {
                        return ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "GROUPDESCWITHCOND", new Object[] { groupPrompt, fieldDesc, "", sortDesc });
                    }
                    // falls through to the check below
                }
                case 8: {
                    if (this.groupCondition.getDirection() == FieldKind.WITH_BOOLEAN_CONDITION) {
                        return ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "GROUPDESCWITHCOND", new Object[] { groupPrompt, fieldDesc, "", sortDesc });
                    }
                    break;
                }
            }
            return ReportDefinitionResources.loadMessage(this.getReportDef().getLocale(), "GROUPDESCNOCOND", new Object[] { groupPrompt, fieldDesc, sortDesc });
        }

        final boolean isGroupFlag() {
            return true;
        }

        public static final class GroupAreaPairNotFoundException extends CrystalException
        {
            /**
             * One shared instance, built once by the static initializer; the constructor is
             * private, so getNotFoundInstance is the only way to obtain it.
             */
            public static final GroupAreaPairNotFoundException notFoundInstance;

            private GroupAreaPairNotFoundException(final CrystalResourcesFactory resFactory, final String keyBase) {
                super(resFactory, keyBase);
            }

            public static final GroupAreaPairNotFoundException getNotFoundInstance() {
                return GroupAreaPairNotFoundException.notFoundInstance;
            }

            static {
                notFoundInstance = new GroupAreaPairNotFoundException(ReportDefinitionResources.getFactory(), "GroupAreaPairNotFound");
            }
        }
    }

    /**
     * Detail pair fixed at group index 0. Only its header side is given a section, and it also
     * stores a row count, written as the first field of its opening record.
     */
    public static class DetailAreaPair extends SectionLayout
    {
        /**
         * Starts at 1 in both constructors; setRowCount stores any value as given.
         */
        protected int rowCount;

        private DetailAreaPair() {
            this.rowCount = 1;
        }

        DetailAreaPair(final ReportDefinition reportDef) {
            super(new AreaPair(AreaKind.DETAIL, 0), reportDef);
            this.rowCount = 1;
            // Only the header side gets a section; the footer side starts empty.
            final DetailSection detail = new DetailSection(0, this.primarySide);
            this.primarySide.addSection(detail);
        }

        @Override
        public boolean hasObjectsAt(final int level) {
            // Only the header side is consulted, as in the isFilled, needsPageBreak and
            // hasFixedHeight overrides below.
            return this.primarySide.hasObjectsAt(level);
        }

        @Override
        public boolean isFilled() {
            return this.primarySide.isFilled();
        }

        @Override
        public boolean needsPageBreak() {
            return this.primarySide.needsPageBreak();
        }

        @Override
        ReportSection createObject(final boolean Primary, final int suppressIf) {
            // The Primary flag is not consulted, so every new detail section goes on the header
            // side.
            return new DetailSection(suppressIf, this.primarySide);
        }

        public int getRowCount() {
            return this.rowCount;
        }

        void setRowCount(final int rowCount) {
            this.rowCount = rowCount;
        }

        @Override
        public boolean hasFixedHeight() {
            return this.primarySide.hasFixedHeight();
        }

        @Override
        public String getDefaultDescription() {
            return ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "AREALDESCDETAIL");
        }

        @Override
        public boolean isFormatLocked() {
            // Locked in every format mode except UNRESTRICTED, whether or not the report itself is
            // locked.
            return this.reportDef.getFormatMode() != FormatMode.UNRESTRICTED;
        }

        @Override
        void writeBody(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // Type 134 opens the record, the row count precedes the format tags, and 135 closes
            // the pair after the sides; readFrom follows this order.
            records.beginRecord(134, 1792, 1);
            records.writeInt(this.rowCount);
            super.writeBody(records, dreportDef);
            records.endRecord();
            super.writeSides(records, dreportDef);
            records.beginRecord(135, 1792, 0);
            records.endRecord();
        }

        static SectionLayout readAreaPair(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // Private constructor, so the pair code and sides come only from loadFrom.
            final SectionLayout.DetailAreaPair pair = new SectionLayout.DetailAreaPair();
            pair.readFrom(records, dreportDef);
            return pair;
        }

        void readFrom(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // The row count is always read; the format tags are read only if bytes remain.
            this.rowCount = records.readInt();
            if (records.remaining() > 0) {
                this.formatState.readXml(records);
            }
            records.endRecord();
            super.loadFrom(records, dreportDef);
            records.expectRecord(135, 1792, 101);
            records.endRecord();
        }

        final boolean isLastRowHidden() {
            // Casts the first header section to DetailSection, so the header side must hold at
            // least one section of that type.
            return ((DetailSection)this.getPrimaryObject(0)).isHidden();
        }
    }

    /**
     * Page pair holding a page header section and a page footer section, with no fields beyond the
     * base ones.
     */
    public static class PageAreaPair extends SectionLayout
    {
        private PageAreaPair() {
        }

        PageAreaPair(final ReportDefinition reportDef) {
            super(new AreaPair(AreaKind.PAGE, 0), reportDef);
            final PageHeaderArea header = new PageHeaderArea(0, this.primarySide);
            this.primarySide.addSection(header);
            final PageFooterSection footer = new PageFooterSection(0, this.secondarySide);
            this.secondarySide.addSection(footer);
        }

        @Override
        ReportSection createObject(final boolean Primary, final int suppressIf) {
            if (Primary) {
                return new PageHeaderArea(suppressIf, this.primarySide);
            }
            return new PageFooterSection(suppressIf, this.secondarySide);
        }

        @Override
        public String getDefaultDescription() {
            return ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "AREALDESCPAGE");
        }

        @Override
        void writeBody(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // Record 132 holds only the format tags; 133 closes the pair after the sides.
            records.beginRecord(132, 1792, 1);
            super.writeBody(records, dreportDef);
            records.endRecord();
            super.writeSides(records, dreportDef);
            records.beginRecord(133, 1792, 0);
            records.endRecord();
        }

        static SectionLayout readAreaPair(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            final SectionLayout.PageAreaPair pair = new SectionLayout.PageAreaPair();
            pair.readFrom(records, dreportDef);
            return pair;
        }

        void readFrom(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // The format tags are optional in the record, as for the other pair kinds.
            if (records.remaining() > 0) {
                this.formatState.readXml(records);
            }
            records.endRecord();
            super.loadFrom(records, dreportDef);
            records.expectRecord(133, 1792, 101);
            records.endRecord();
        }

        final boolean isPage() {
            return true;
        }
    }

    /**
     * Report pair holding a title section on the header side and a summary section on the footer
     * side.
     */
    public static class ReportAreaPair extends SectionLayout
    {
        private ReportAreaPair() {
        }

        ReportAreaPair(final ReportDefinition reportDef) {
            super(new AreaPair(AreaKind.REPORT, 0), reportDef);
            final TitlePageArea header = new TitlePageArea(0, this.primarySide);
            this.primarySide.addSection(header);
            final SummaryPageFormula footer = new SummaryPageFormula(0, this.secondarySide);
            this.secondarySide.addSection(footer);
        }

        @Override
        public int getGroupLevel() {
            // The report pair sits at group level 0, while page and detail pairs keep the base -1.
            return 0;
        }

        @Override
        ReportSection createObject(final boolean Primary, final int suppressIf) {
            if (Primary) {
                return new TitlePageArea(suppressIf, this.primarySide);
            }
            return new SummaryPageFormula(suppressIf, this.secondarySide);
        }

        @Override
        public String getDefaultDescription() {
            return ReportDefinitionResources.loadString(this.getReportDef().getLocale(), "AREALDESCREPORT");
        }

        @Override
        void writeBody(final ObjectWriter records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            // Record 130 and closing record 131, with the same layout as the page pair.
            records.beginRecord(130, 1792, 1);
            super.writeBody(records, dreportDef);
            records.endRecord();
            super.writeSides(records, dreportDef);
            records.beginRecord(131, 1792, 0);
            records.endRecord();
        }

        static SectionLayout readAreaPair(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            final SectionLayout.ReportAreaPair pair = new SectionLayout.ReportAreaPair();
            pair.readFrom(records, dreportDef);
            return pair;
        }

        void readFrom(final RecordReader records, final ReportDefinition dreportDef) throws ReportException, SerializationException {
            if (records.remaining() > 0) {
                this.formatState.readXml(records);
            }
            records.endRecord();
            super.loadFrom(records, dreportDef);
            records.expectRecord(131, 1792, 101);
            records.endRecord();
        }

        final boolean isReport() {
            return true;
        }
    }

    void prepareXmlTags() {
        // Hands this pair's tags and current description to the report definition, so reportDef
        // must be set.
        this.reportDef.prepareXmlTags(this.getXmlTags(), this.getDescription());
    }
}
