/*
 * Describes a report group's options as an interface. These cover its condition field, sort
 * direction, specified-order ranges, custom name and order formulas, top-N options, cross-tab sort
 * pairs, suppression flags and hierarchy fields, plus writing through ObjectWriter. Most default
 * methods are alternate names that forward to one abstract getter; a few derive a value, such as
 * the specified order, the field kind or whether a top-N index is used. ValueRangeList holds named
 * value ranges for a specified order, together with a rule for values no range names. ValueRange
 * is one name-and-expression pair, and UnspecifiedValuesType is the fixed set of those rules. The
 * list and the range write and read matching tagged records.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.collections.IndexPairList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface ReportGroupDefinitions {
    FieldDefinition2 getConditionField();

    int getCondition();

    FieldKind getSortDirection();

    FieldKind getSortDirectionValue();

    ValueRangeList getValueRangeList();

    String getNotSpecifiedName();

    GroupNameField2 getGroupNameFieldDefinition();

    FormulaSpec getGroupOrderFormulaSpec();

    FormulaSpec getGroupNameFormulaSpec();

    GroupNameFormat getGroupNameFormat();

    FormulaSpec getGroupSortOrderFormulaSpec();

    AggregateFormula getGroupSortOrderFormulaObject();

    SortOptionsBase getTopNGroupInfo();

    AggregateFormula getTopNSortFormula();

    SectionLayout.GroupAreaPair getGroupAreaPair();

    boolean isShowLastDateInPeriod();

    boolean isSuppressRowColTotals();

    boolean isSuppressRowColLabels();

    boolean isSuppressOthers();

    boolean isGroupHierarchically();

    FieldDefinition2 getParentIDField();

    FieldDefinition2 getInstanceID();

    GroupType getGroupType();

    ReportFormula buildGroupSelectionFormula();

    ReportDefinitionView getReportDefinition();

    IndexPairList getCrosstabDirectionIndexPairs();

    int getGroupN();

    /**
     * setDirection and setSortOptions are the only setters on this interface. Every other member
     * reads or derives a value.
     */
    void setDirection(FieldKind fieldKind);

    void setSortOptions(SortOptionsBase sortOptionsBase);

    ReportFormula getGroupOrderFormula();

    ReportFormula getGroupNameFormula();

    boolean usesCustomOrder();

    boolean matchesCrosstabPairs(IndexPairList sortInfo);

    void writeTo(ObjectWriter objectWriter, ReportDefinitionView reportDefinitionView) throws ReportException, SerializationException;

    boolean isDateRangeGroup();

    boolean isNumberRangeGroup();

    boolean passesOrderFilter(CellRange cellRange) throws FieldException;


    // --- Names callers (and GroupOptions2, which implements this) use for the members above. ---

    default int getGroupCondition() { return getCondition(); }

    /**
     * getDirection is what getSpecifiedOrder, and through it hasSecondField, reads.
     */
    default FieldKind getDirection() { return getSortDirection(); }

    default FieldKind getDefaultSortDirection() { return getSortDirectionValue(); }

    default GroupNameField2 getGroupNameField() { return getGroupNameFieldDefinition(); }

    default FormulaSpec getGroupNameFormulaInfo() { return getGroupNameFormulaSpec(); }

    default FormulaSpec getGroupOrderFormulaInfo() { return getGroupOrderFormulaSpec(); }

    default AggregateFormula getGroupSortOrderFormula() { return getGroupSortOrderFormulaObject(); }

    default FormulaSpec getGroupSortOrderFormulaInfo() { return getGroupSortOrderFormulaSpec(); }

    default FieldDefinition2 getInstanceIDField() { return getInstanceID(); }

    default boolean isSuppressOthersGroup() { return isSuppressOthers(); }

    default boolean isSuppressRowColumnLabels() { return isSuppressRowColLabels(); }

    default boolean isSuppressRowColumnTotals() { return isSuppressRowColTotals(); }

    default SortOptionsBase getSortOptions() { return getTopNGroupInfo(); }

    default AggregateFormula getTopNValueFormula() { return getTopNSortFormula(); }

    default ReportDefinitionView getReportDocument() { return getReportDefinition(); }

    /** The group's number (its index among the report's groups). */
    default int getGroupIndex() { return getGroupN(); }

    /** The field the group is made on. */
    default FieldDefinition2 getGroupField() { return getConditionField(); }

    default FieldDefinition2 getField() { return getConditionField(); }

    /** The formula that orders the groups (the group order formula). */
    default ReportFormula getGroupFormula() { return getGroupOrderFormula(); }

    /**
     * Forwards to the group order formula, the same as getGroupFormula.
     */
    default ReportFormula getConditionFormula() { return getGroupOrderFormula(); }

    /** The custom group name formula. */
    default ReportFormula getCustomNameFormula() { return getGroupNameFormula(); }

    /**
     * True exactly when getGroupNameFormula returns non-null, whatever the group name format is.
     */
    default boolean hasCustomName() { return getGroupNameFormula() != null; }

    default GroupType getKind() { return getGroupType(); }

    // --- names the engine uses ---

    /** The formula giving the group's name value (its custom name formula). */
    default ReportFormula getFormula() { return getGroupNameFormula(); }

    /** The group (order) formula counts only where the group uses its custom order. */
    default boolean isGroupFormulaUsed() { return usesCustomOrder(); }

    /** The named groups of a specified order; null when the group is not in specified order. */
    /** The group's top-N options are its sort options. */
    default SortOptionsBase getTopNOptions() { return getSortOptions(); }

    /** The cross-tab sort order of the group (its direction index pairs). */
    default IndexPairList getSortOrder() { return getCrosstabDirectionIndexPairs(); }

    /**
     * Returns null unless the direction, read through getDirection and so getSortDirection, is
     * FieldKind.specifiedOrder. hasSecondField relies on that null to answer false.
     */
    default ValueRangeList getSpecifiedOrder() { return getDirection() == FieldKind.specifiedOrder ? getValueRangeList() : null; }
    // --- names the engine, layout and formatters use ---
    /** Whether the group repeats (kept with the group; copied with its options). */
    boolean isRepeating();
    /** In a specified order, the values no range names keep groups of their own by the group field. */
    default boolean hasSecondField() { ValueRangeList order = getSpecifiedOrder(); return order != null && order.getUnspecifiedValues() == UnspecifiedValuesType.SEPARATE_VALUES; }
    /**
     * Same result as getSortOptions and getTopNOptions, all of which end at getTopNGroupInfo.
     */
    default SortOptionsBase getOptions() { return getSortOptions(); }
    /**
     * The kind of the group's level the totaller reads (FieldKind's group kinds): TOP_LEVEL for a
     * top-level group type, DEFAULT otherwise. (getGroupKind is GroupOptions2's sorted/not-sorted kind.)
     */
    default FieldKind getLevelKind() { return getGroupType() == GroupType.TOP_LEVEL ? FieldKind.TOP_LEVEL : FieldKind.DEFAULT; }
    /** A group definition is its own group options (GroupOptions2 implements this interface). */
    default ReportGroupDefinitions getGroupOptions() { return this; }
    /** The group's labels are suppressed (its row/column labels). */
    default boolean isLabelSuppressed() { return isSuppressRowColLabels(); }
    /** A suppressed label takes no room in the grid layout (= isLabelSuppressed). */
    default boolean isLabelCollapsed() { return isLabelSuppressed(); }
    /** A hierarchical group links each instance ID to its parent ID: the first and last sort fields. */
    default FieldDefinition2 getFirstSortField() { return getInstanceID(); }
    default FieldDefinition2 getLastSortField() { return getParentIDField(); }
    default boolean isLinked() { return isGroupHierarchically(); }
    /** The group has a total row or column unless its totals are suppressed. */
    default boolean isTotal() { return !isSuppressRowColTotals(); }
    /** The top-N value formula indexes the groups; it is used while a top-N selection is set. */
    default ReportFormula getIndexField() { return getTopNSortFormula(); }
    /**
     * Null sort options mean no top-N, so this returns false. Otherwise the options' hasTopN
     * decides.
     */
    default boolean isIndexFieldUsed() { return getSortOptions() != null && getSortOptions().hasTopN(); }
    /** The formula the groups are sorted on (the group sort order formula). */
    default ReportFormula getSortField() { return getGroupSortOrderFormulaObject(); }
    /** Sorting is ignored where the group's direction does not order values. */
    default boolean isSortIgnored() { return !getSortDirection().isSorted(); }
    /** The kind of the group's condition field: none without one, formula/parameter/running total/SQL expression by its kind, PLAIN for the rest. */
    default FieldKind getFieldKind()
    {
        FieldDefinition2 field = getConditionField();
        if (field == null)
            return FieldKind.none;
        // Each kind is compared by reference. A kind that matches none of the four, including a
        // null kind, ends at PLAIN.
        ObjectKind kind = field.getFieldKind();
        if (kind == ObjectKind.FORMULA)
            return FieldKind.FORMULA;
        if (kind == ObjectKind.PARAMETER)
            return FieldKind.PARAMETER;
        if (kind == ObjectKind.RUNNING_TOTAL)
            return FieldKind.RUNNING_TOTAL;
        if (kind == ObjectKind.SQL)
            return FieldKind.SQL_EXPRESSION;
        return FieldKind.PLAIN;
    }

    /**
     * An ordered list of ValueRange entries plus the rule for values outside them. A new list is
     * empty and uses MERGE_VALUES.
     */
    public static class ValueRangeList {
        private List ranges = new ArrayList();
        private UnspecifiedValuesType unspecifiedValues = UnspecifiedValuesType.MERGE_VALUES;

        /**
         * A null source leaves the new list empty with MERGE_VALUES. Otherwise the source's ranges
         * and rule are taken over through assignFrom.
         */
        ValueRangeList(ValueRangeList theList) {
            if (theList != null) {
                assignFrom(theList);
            }
        }

        /**
         * Prints the ranges through CommandLogger.log and then the rule. The rule part reads, for
         * example, <unspecifiedValuesTypemergeValues>, because no separator is added before the
         * value.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer("ValueRangeList:");
            this.ranges.listIterator();
            buf.append("<valueRanges=");
            buf.append(CommandLogger.log(this.ranges));
            buf.append(">");
            buf.append("<unspecifiedValuesType" + this.unspecifiedValues + ">");
            return buf.toString();
        }

        void assignFrom(ValueRangeList theList) {
            // The self check matters: copyRangesFrom clears this list first, so assigning a list
            // to itself would otherwise empty it.
            if (theList != this) {
                copyRangesFrom(theList);
                this.unspecifiedValues = theList.unspecifiedValues;
            }
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ValueRangeList)) {
                return false;
            }
            ValueRangeList theList = (ValueRangeList) obj;
            // The rule is compared by reference, which matches for the shared MERGE, DISCARD and
            // SEPARATE instances. Ranges compare element by element through ValueRange.equals.
            if (this.unspecifiedValues == theList.unspecifiedValues && this.ranges.equals(theList.ranges)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            // Built from the same two parts that equals compares, so equal lists give equal
            // hashes.
            int result = (37 * 17) + this.unspecifiedValues.hashCode();
            return (37 * result) + this.ranges.hashCode();
        }

        public int size() {
            return this.ranges.size();
        }

        public ValueRange get(int index) {
            return (ValueRange) this.ranges.get(index);
        }

        void clear() {
            this.ranges.clear();
        }

        /**
         * add appends to the end. insert below places the range at the given index, shifts later
         * ones, and is subject to ArrayList's bounds check.
         */
        public void add(ValueRange range) {
            this.ranges.add(range);
        }

        void insert(ValueRange range, int index) {
            this.ranges.add(index, range);
        }

        void removeAt(int index) {
            // Delegates to removeIfPresent, so an index at or past the size is ignored. A negative
            // index still reaches ArrayList.remove, which throws IndexOutOfBoundsException.
            removeIfPresent(index);
        }

        void removeIfPresent(int index) {
            if (index < this.ranges.size()) {
                this.ranges.remove(index);
            }
        }

        public UnspecifiedValuesType getUnspecifiedValues() {
            return this.unspecifiedValues;
        }

        public void setUnspecifiedValues(UnspecifiedValuesType unspecified) {
            this.unspecifiedValues = unspecified;
        }

        public ValueRangeList() {
        }

        void writeTo(ObjectWriter writer) throws ReportException, SerializationException {
            // The record layout is an opening tag record with the rule's int value and the range
            // count, one record per range, then a closing tag record. readFrom reads them in this
            // same order.
            writer.writeTag(231, 1792, 1);
            writer.writeInt(this.unspecifiedValues.getValue());
            writer.writeLength(this.ranges.size());
            writer.endRecord();
            Iterator i = this.ranges.iterator();
            while (i.hasNext()) {
                ValueRange range = (ValueRange) i.next();
                range.writeTo(writer);
            }
            writer.writeTag(232, 1792, 0);
            writer.endRecord();
        }

        static ValueRangeList read(RecordReader reader) throws ReportException, SerializationException {
            ValueRangeList theList = new ValueRangeList();
            theList.readFrom(reader);
            // Builds an empty list and fills it from the reader, replacing the default rule with
            // the one read.
            return theList;
        }

        void readFrom(RecordReader reader) throws ReportException, SerializationException {
            reader.readTag(231, 1792, 101);
            // The rule is read first, and the assertion expects a value from 0 to 2. fromValue
            // makes a new unlisted instance for any other value.
            this.unspecifiedValues = UnspecifiedValuesType.fromValue(reader.readInt());
            CommonUtil.Assert.check(this.unspecifiedValues.getValue() >= 0 && this.unspecifiedValues.getValue() <= 2, "Failed Assert: unspecifiedValues.value () >= UnspecifiedValuesType._mergeValues && unspecifiedValues.value () <= UnspecifiedValuesType._separateValues");
            // The count read here fixes how many ValueRange records are read before the closing
            // tag.
            int length = reader.readLength();
            reader.endRecord();
            for (int i = 0; i < length; i++) {
                ValueRange range = ValueRange.read(reader);
                this.ranges.add(range);
            }
            reader.readTag(232, 1792, 101);
            reader.endRecord();
        }

        void copyRangesFrom(ValueRangeList theOtherList) {
            // Clears the list first, then adds a new ValueRange for each of the other list's
            // entries, so the two lists do not share range objects.
            clear();
            Iterator i = theOtherList.ranges.iterator();
            while (i.hasNext()) {
                ValueRange theOtherRange = (ValueRange) i.next();
                add(new ValueRange(theOtherRange));
            }
        }
    }

    /**
     * A named value range. Name and expression both start as empty strings, and the constructors
     * and setters turn null into an empty string.
     */
    public static class ValueRange {
        private String name = "";
        private String expression = "";

        /**
         * A null source keeps both fields empty. Otherwise both strings are taken over from the
         * source.
         */
        ValueRange(ValueRange theRange) {
            if (theRange != null) {
                this.name = theRange.name;
                this.expression = theRange.expression;
            }
        }

        public String toString() {
            StringBuffer buf = new StringBuffer("ValueRange:");
            buf.append("<name=" + this.name + ">");
            buf.append("<expression=" + this.expression + ">");
            return buf.toString();
        }

        void assignFrom(ValueRange range) {
            this.name = range.name;
            this.expression = range.expression;
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof ValueRange)) {
                return false;
            }
            ValueRange range = (ValueRange) obj;
            // Calls name.equals and expression.equals directly, so it relies on this object's name
            // and expression being non-null.
            if (this.name.equals(range.name) && this.expression.equals(range.expression)) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            int result = 17;
            // The null checks skip a field's term. With name null, the result is 37 * 17 plus the
            // expression's hash.
            if (this.name != null) {
                result = (37 * result) + this.name.hashCode();
            }
            if (this.expression != null) {
                result = (37 * result) + this.expression.hashCode();
            }
            return result;
        }

        public String getName() {
            return this.name;
        }

        public String getExpression() {
            return this.expression;
        }

        void setName(String name) {
            // setName turns null into an empty string and, unlike setExpression, stores an empty
            // name.
            if (name == null) {
                name = "";
            }
            this.name = name;
        }

        void setExpression(String expression) {
            // A null or empty expression leaves the current one in place. With expression "x",
            // setExpression("") keeps "x".
            if (expression == null) {
                expression = "";
            }
            if (expression.length() > 0) {
                this.expression = expression;
            }
        }

        /**
         * Null arguments become empty strings, so equals can call the fields directly.
         */
        public ValueRange(String name, String expression) {
            this.name = name;
            this.expression = expression;
            if (this.name == null) {
                this.name = "";
            }
            if (this.expression == null) {
                this.expression = "";
            }
        }

        /**
         * Within this file it is used only by read, which then fills both fields from the record.
         */
        private ValueRange() {
        }

        void writeTo(ObjectWriter writer) throws ReportException, SerializationException {
            // Writes one tag record holding the name and then the expression. readFrom reads the
            // same two strings in the same order.
            writer.writeTag(233, 1792, 2);
            writer.writeString(this.name);
            writer.writeString(this.expression);
            writer.endRecord();
        }

        static ValueRange read(RecordReader reader) throws ReportException, SerializationException {
            ValueRange range = new ValueRange();
            range.readFrom(reader);
            return range;
        }

        private void readFrom(RecordReader reader) throws ReportException, SerializationException {
            // Must follow the order writeTo uses: tag, name, expression, then the end of the
            // record.
            reader.readTag(233, 1792, 101);
            this.name = reader.readString();
            this.expression = reader.readString();
            reader.endRecord();
        }
    }

    /**
     * A fixed set of shared instances for the unspecified-values rule. The matching int constants
     * 0, 1 and 2 stand for MERGE, DISCARD and SEPARATE.
     */
    public static final class UnspecifiedValuesType {
        public static final int MERGE_VALUE = 0;
        public static final int DISCARD_VALUE = 1;
        public static final int SEPARATE_VALUE = 2;
        private int value = 0;
        public static final UnspecifiedValuesType MERGE_VALUES = new UnspecifiedValuesType(0);
        public static final UnspecifiedValuesType DISCARD_VALUES = new UnspecifiedValuesType(1);
        public static final UnspecifiedValuesType SEPARATE_VALUES = new UnspecifiedValuesType(2);

        private UnspecifiedValuesType(int i) {
            this.value = i;
        }

        /**
         * Maps 0, 1 and 2 to the shared instances. Any other value fails the assertion and, if
         * execution continues, returns a new instance that equals no shared one by reference.
         */
        public static final UnspecifiedValuesType fromValue(int val) {
            switch (val) {
                case 0:
                    return MERGE_VALUES;
                case 1:
                    return DISCARD_VALUES;
                case 2:
                    return SEPARATE_VALUES;
                default:
                    boolean booleanValue = false;
                    CommonUtil.Assert.check(booleanValue);
                    return new UnspecifiedValuesType(val);
            }
        }

        public int getValue() {
            return this.value;
        }

        /**
         * The names match fromName's spellings, so fromName(x.toString()) gives back the shared
         * instance for values 0 to 2. Other values print "???".
         */
        public String toString() {
            switch (getValue()) {
                case 0:
                    return "mergeValues";
                case 1:
                    return "discardValues";
                case 2:
                    return "separateValues";
                default:
                    return "???";
            }
        }

        public static UnspecifiedValuesType fromName(String name) {
            // Matching ignores case, so "MergeValues" also maps to MERGE_VALUES. An unknown name
            // gives null, and a null name throws NullPointerException.
            if (name.equalsIgnoreCase("mergeValues")) {
                return MERGE_VALUES;
            }
            if (name.equalsIgnoreCase("discardValues")) {
                return DISCARD_VALUES;
            }
            if (name.equalsIgnoreCase("separateValues")) {
                return SEPARATE_VALUES;
            }
            return null;
        }
    }
}
