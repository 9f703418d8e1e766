/*
 * Keeps a ChartStyle2 paired with the chart node of a chart definition and fills in the chart's
 * automatic label texts from that node. Loading reads an opening record, the node data through the
 * base class, then the style, then checks a closing record; writeChartNode writes the same
 * sequence with headers 0x128 and 0x129. refresh calls refreshDocument and then refreshLabels,
 * which runs one update method for each automatic flag set on the style. Each update method picks
 * its text by the kind of chart node: a SectionElementCollection, a ValueGridField backed by a
 * cross-tab, an OLAP node, or a GroupDefinition2. Most accessors read the labels field directly,
 * so a style must be set by load, readChartData or setLabels before they are used.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ReportOption;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

import java.util.List;

public class ChartFieldLabels extends ChartDefinitionBase implements GroupChartDefinition, ChartFormat, ChartData, GraphData {

    /**
     * Null until load, readChartData or setLabels runs; refreshLabels checks for null, but
     * getSubtitle, getChartInterface, hasOwnData, hasChartData and the write methods dereference
     * it without a check.
     */
    private ChartStyle2 labels;

    /**
     * Created with the object and never replaced; callers change the returned settings in place.
     */
    private final ChartSortSettings sortSettings = new ChartSortSettings();

    public ChartFieldLabels() {
        // Creates the chart with no parent; create uses this and then passes the parent to load.
        super(null);
    }

    public ChartFieldLabels(ReportDefinition parent) {
        super(parent);
    }

    public ChartStyle2 getLabels() {
        return labels;
    }

    /**
     * Links the style back to this chart so the two stay paired; passing null clears the field and
     * touches no style.
     */
    void setLabels(ChartStyle2 style) {
        labels = style;
        if (style != null) {
            style.setChartData(this);
        }
    }

    /**
     * Returns the same object as getLabels and getChartStyle2, since all three read the one labels
     * field.
     */
    public ChartStyle2 getChartStyle() {
        return labels;
    }

    public ChartSortSettings getSortSettings() {
        return sortSettings;
    }

    public ChartStyle2 getChartStyle2() {
        return labels;
    }

    public String getSubtitle() {
        // Reads from the style, so labels must be set.
        return labels.getSubtitle2();
    }

    /** The chart shows all of its data. */
    public java.awt.Rectangle getZoomArea() {
        return null;
    }

    public ChartInterface getChartInterface() {
        return labels.getChartHolder();
    }

    public ValueGridSpec getDefinitionKind() {
        // The kind comes from the chart node, not from the style.
        return getChartNode().getKind();
    }

    public ChartDefinition getChartDefinition() {
        return this;
    }

    /** Brings the chart node and then the default titles up to date. */
    public void refresh() {
        refreshDocument();
        refreshLabels();
    }

    /** The report part the chart is drawn from (its chart node). */
    public ChartNode getReportPart() {
        return getChartNode();
    }

    /** The chart node (the group definitions of a group chart). */
    public ChartNode getGroupDefinitions() {
        return getChartNode();
    }

    /** Puts the node in as the chart's node (the one it had is detached). */
    public void addNode(ChartNode node) {
        setChartNode(node);
    }

    public int getGroupCount() {
        ChartNode node = getChartNode();
        // Counts conditions only when the node is a ReportPartBase and gives 0 otherwise; getGroup
        // casts without this test, so call it only when this count is above zero.
        return node instanceof ReportPartBase ? ((ReportPartBase) node).getConditionCount() : 0;
    }

    public ReportGroupDefinitions getGroup(int index) {
        return ((ReportPartBase) getChartNode()).getGroup(index);
    }

    public int getSeriesCount() {
        ChartNode node = getChartNode();
        // Gives 0 for any node that is not a GroupDefinition2; getSeries casts without a test, so
        // it needs a positive count first.
        return node instanceof GroupDefinition2 ? ((GroupDefinition2) node).getSummaryCount() : 0;
    }

    public SummaryField2 getSeries(int index) {
        return ((GroupDefinition2) getChartNode()).getSummary(index);
    }

    public boolean hasOwnData() {
        return labels.hasGridDefinitions();
    }

    /**
     * Returns false when the base check fails or when any non-null rule in the style's grid
     * definitions is not simple; a null or empty list, or a list with only null or simple entries,
     * gives true. Each entry is cast to ConditionalColorRule.
     */
    boolean hasChartData() {
        if (!super.hasChartData())
            return false;
        List list = labels.getGridDefinitions();
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; ++i) {
                ConditionalColorRule rule = (ConditionalColorRule) list.get(i);
                if (rule != null && !rule.isSimple()) {
                    return false;
                }
            }
            return true;
        } else
            return true;
    }

    static public ChartFieldLabels create(
        RecordReader r,
        ReportDefinition parent,
        TwipSize size)
        throws ReportException, SerializationException {
        // Starts parentless and lets load read the whole record sequence from r.
        ChartFieldLabels labels = new ChartFieldLabels();
        labels.load(r, parent, size);
        return labels;
    }

    void load(RecordReader r, ReportDefinition parent, TwipSize size)
        throws ReportException, SerializationException {
        // Skips the opening record, the counterpart of the 0x128 header that writeChartNode
        // writes.
        r.skipRecord();

        // Load the node data.
        super.readChartNode(r, parent);

        // Load the fieldLabels specific data.
        ChartStyle2 labels = ChartStyle2.load(r, parent, size);

        // Links the style before the node tests below, so applyGridFields works on a style that
        // already points back at this chart.
        setLabels(labels);
        // A positive layout flag switches on the chartLabelLayout option in the report settings;
        // nothing here switches it off again.
        if (labels.getLayoutFlag() > 0) {
            ReportSettings settings = parent.getSettings();
            settings.setOption( ReportOption.chartLabelLayout, true);
        }

        ChartNode oSrcNode = getChartNode();
        // A GroupDefinition2 node hands its fields to the style; a ValueGridField or
        // SectionElementCollection node only marks the report with the gridChart option. Any other
        // node kind does neither.
        if (oSrcNode instanceof GroupDefinition2) {
            GroupDefinition2 gd = (GroupDefinition2) oSrcNode;
            labels.applyGridFields(gd);

        } else if (oSrcNode instanceof ValueGridField || oSrcNode instanceof SectionElementCollection) {
            ReportSettings settings = parent.getSettings();
   		    settings.setOption( ReportOption.gridChart, true);
        }

        // eat END_RECORD of this level.
        r.expectRecord( 0x129, 0x700, 0xb5);
        r.skipRecord(); // eat END_RECORD of previous level.
    }

    void writeChartNode(
        ObjectWriter w,
        ReportDefinition parent)
        throws ReportException, SerializationException {

        // Opening record that load skips before reading the node data.
        w.writeRecordHeader(0x128, 0x700, 4);
        w.endRecord();

        // Store the node data.
        super.writeChartNode(w, parent);

        // Store the fieldLabels specific data.
        labels.setSeriesInColumns(this.isSeriesInColumnsFlag());
        labels.writeTo(w, parent, null); // no buffer, as ChartFieldLabels loads it (ChartStyle2.load without one)

        // Closing record that load checks with expectRecord.
        w.writeRecordHeader(0x129, 0x700, 0);
        w.endRecord();
    }

    /*
     * Works out the series-in-columns setting that is saved with the labels.
     */
    private boolean isSeriesInColumnsFlag() {
        // Needs a non-null chart node. The detail and totals flags can only become true when the
        // node is a GroupDefinition2.
        ChartNode oNode = getChartNode();
        boolean bFlag = labels.isSeriesInColumns();
        int logicalValueFields = oNode.getConditionFieldCount();

        int logicalGroups2 = oNode.getSummaryFieldCount();
        boolean isValueGridField = oNode instanceof GroupDefinition2;
        boolean isCrossTabValueGrid = false;
        boolean isCrossTabCell = false;

        if (isValueGridField) {
            GroupDefinition2 def = (GroupDefinition2) oNode;
            if (def.isDetailChart())
                isCrossTabValueGrid = true;
            if (def.isTotalsChart())
                isCrossTabCell = true;
        }

        // Exactly one summary with a detail chart or exactly one condition field gives true;
        // otherwise only a stored true flag on a totals chart gives true. Example: one summary and
        // two conditions on a non-detail chart fails the first test, so the result is true only
        // for a totals chart whose style already says true.
        if (logicalGroups2 == 1
            && (isCrossTabValueGrid || logicalValueFields == 1))
            return true;
        else if (bFlag && isCrossTabCell)
            return true;
        else
            return false;
    }

    public void writeChartData(ObjectWriter w)
        throws ReportException, SerializationException, ReportLoadException {
        // Writes the base data and then the style; readChartData reads them back in the same
        // order.
        super.writeChartData(w);
        labels.writeTo(w);
    }

    void readChartData(RecordReader r)
        throws SerializationException, ReportException {
        super.readChartData(r);
        // Builds a fresh style for the document, cast to ReportDefinition, fills it from r and
        // replaces any style held before.
        ChartStyle2 labels =
            new ChartStyle2((ReportDefinition) (getDocument()), null);
        labels.readFrom(r);
        setLabels(labels);
    }

    public void refreshLabels() {
        // Returns early when there is no style or the node is disabled; the node itself must not
        // be null. Each flag is tested on its own, so any mix of labels can be recomputed.
        if (labels == null || !getChartNode().isEnabled()) {
            return;
        }

        // Recompute each label whose automatic flag is set.

        if (labels.isTitlePercent())
            updateTitle();

        // Flag names differ from the labels they drive: the subtitle flag sets the category text,
        // the footnote flag the bubble-size text, X1 the series title, Y1 the group title and O2
        // the value title.
        if (labels.isSubtitlePercent())
            updateCategoryLabel();

        if (labels.isFootnotePercent())
            updateBubbleSizeLabel();

        if (labels.isX1Percent())
            updateSeriesLabel();

        if (labels.isY1Percent())
            updateGroupLabel();

        if (labels.isO2Percent())
            updateValueLabel();
    }

    /*
     * updates an automatic title
     */
    void updateTitle() {

        // The title starts empty, so any node or chart type that no branch matches stores an empty
        // title; only the early return for an empty cross-tab leaves the existing title unchanged.
        String title = "";
        String summaryText = "";
        String groupText = "";
        ChartNode oNode = getChartNode();

        // With two or more condition fields the title names the first two conditions and leaves
        // the summary out; otherwise it is "summary / condition". Example: summary "Sum of Sales"
        // and condition "Country" give "Sum of Sales / Country"; adding condition "Region" gives
        // "Country & Region". A null summary or first condition leaves its part empty.
        if (oNode instanceof SectionElementCollection) {
            SectionElementCollection grid =
                (SectionElementCollection) oNode;
            SummaryField2 summaryField = grid.getSummaryField(0);
            if (summaryField != null)
                summaryText = summaryField.getDisplayName();
            FieldDefinition2 def = grid.getConditionField(0);
            if (def != null)
                groupText = def.getDisplayName();
            if (grid.getConditionFieldCount() > 1) {
                FieldDefinition2 def2 = grid.getConditionField(1);
                title = groupText + " & " + def2.getDisplayName();
            } else
                title = summaryText + " / " + groupText;
        } else if (oNode instanceof ValueGridField) {
            ValueGridField valueGrid = (ValueGridField) oNode;
            CommonUtil.Assert.check(valueGrid instanceof ValueGridField);
            summaryText = valueGrid.getSummarizedField().getDisplayName();
            CrossTabReportObject oGridTable =
                valueGrid.getCrossTab();

            // A missing or empty cross-tab leaves the current title as it is.
            if (oGridTable == null || oGridTable.getCellCount() == 0)
                return;

            // The cases differ only in which groups are named: 0 names row groups 0 and 1, 1 names
            // column groups 0 and 1, 2 names row 0 and column 0, and 3 names column 0 and row 0.
            // Any other value leaves groupText empty, giving "Sum / ".
            switch (valueGrid.getOrientation().intValue()) {
                case 0 :
                    groupText = oGridTable.getRowGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getRowGroupCount() > 1)
                        groupText += " & " + oGridTable.getRowGroup(1).getField().getDisplayName();
                    break;
                case 1 :
                    groupText = oGridTable.getColumnGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getColumnGroupCount() > 1)
                        groupText += " & " + oGridTable.getColumnGroup(1).getField().getDisplayName();
                    break;
                case 2 :
                    groupText = oGridTable.getRowGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getColumnGroupCount() >= 1)
                        groupText += " & "
                            + oGridTable.getColumnGroup(0).getField().getDisplayName();
                    break;
                case 3 :
                    groupText = oGridTable.getColumnGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getRowGroupCount() >= 1)
                        groupText += " & "
                            + oGridTable.getRowGroup(0).getField().getDisplayName();
                    break;
            }
            // Example: summarized field "Sales", orientation 0 with second level and row groups
            // "Country" and "Region" gives "Sales / Country & Region".
            title = summaryText + " / " + groupText;
        } else {
            // The OLAP test comes before the cast; any other node that reaches the cast is taken
            // to be a GroupDefinition2.
            if (oNode.getNodeKind() == ValueGridSpec.olap) {
                title = "OLAP chart";
            } else {
                GroupDefinition2 oValueField = (GroupDefinition2) oNode;
                CommonUtil.Assert.check(oValueField instanceof GroupDefinition2);
                // A totals chart is decided before the chart type: group level 0 gives "Showing
                // GrandTotals" and any other level gives "Showing SubTotals".
                if (oValueField.isTotalsChart()) {
                    if (oValueField.getGroupLevel() == 0)
                        title = "Showing GrandTotals";
                    else
                        title = "Showing SubTotals";
                } else if (
                    labels.getChartType().chartType == 9
                        || labels.getChartType().chartType == 10
                        || labels.getChartType().chartType == 6) {
                    // Chart types 9, 10 and 6 get the fixed titles "Bubble Chart", "Scatter Chart"
                    // and "Stock Chart" whatever their fields.
                    switch (labels.getChartType().chartType) {
                        case 9 :
                            title = "Bubble Chart";
                            break;
                        case 10 :
                            title = "Scatter Chart";
                            break;
                        case 6 :
                            title = "Stock Chart";
                            break;
                    }
                } else if (oValueField.isDetailChart() == false) {
                    // Only a single summary gives a title; with two or more the title stays empty.
                    // The first condition field must exist. A plain summary gives its text alone,
                    // otherwise "summary / condition" with a second condition added after " & ".
                    if (oValueField.getSummaryFieldCount() == 1) {
                        boolean b = oValueField.isPlainSummary(0);
                        summaryText = oValueField.getSummaryField(0).getDisplayText(b);
                        String gfText = oValueField.getConditionField(0).getDisplayName();
                        if (oValueField.getConditionFieldCount() > 1) {
                            groupText =
                                oValueField.getConditionField(1).getDisplayName();
                            gfText = gfText + " & " + groupText;
                        }
                        if (b == true)
                            title = summaryText;
                        else
                            title = summaryText + " / " + gfText;
                    }
                } else {
                    // A detail chart with one summary gives "summary / records"; any other summary
                    // count leaves the title empty.
                    if (oValueField.getSummaryFieldCount() == 1) {
                        summaryText = oValueField.getSummaryField(0).getDisplayText(true);
                        title =
                            summaryText + " / records";
                    }
                }
            }
        }
        labels.setTitle(title);
    }

    void updateCategoryLabel() {

        // Group level 0 leaves the subtitle empty. A level n reads group area pair n - 1, so level
        // 2 uses pair 1. Only a group field of formula type whose group options have a field kind
        // other than none gives "For @name".
        String subtitle = "";
        int groupNum = getChartNode().getGroupLevel();
        if (groupNum > 0) {
            ReportDefinitionView view = getDocument();
            CommonUtil.Assert.check(view != null);
            SectionLayout.GroupAreaPair aGroup= view.getGroupAreaPair(groupNum - 1);
            CommonUtil.Assert.check(aGroup != null);
            FieldDefinition2 groupField = aGroup.getGroupCondition().getConditionField();
            GroupOptions2 groupOptions = aGroup.getGroupCondition();
            if (groupField != null
                && groupOptions.getFieldKind() != FieldKind.none
                && groupField.getFieldValueType() == ValueType.formula)
                subtitle = "For @" + groupField.getDisplayName();
        }
        labels.setSubtitle(subtitle);
    } 

    void updateBubbleSizeLabel() {
        // Only a GroupDefinition2 that is neither detail nor totals chart, has more than two
        // summaries and has chart type 9 gets a footnote, built from the third summary (index 2);
        // every other case stores an empty footnote.
        String footnote = "";
        ChartNode chartNode = getChartNode();
        if (chartNode instanceof GroupDefinition2) {
            GroupDefinition2 oValueField = (GroupDefinition2) chartNode;
            if (oValueField.isDetailChart() == false
                && oValueField.isTotalsChart() == false
                && oValueField.getSummaryFieldCount() > 2
                && labels.getChartType().chartType
                    == 9) {
                boolean b = oValueField.isPlainSummary(2);
                String bbSize = oValueField.getSummaryField(2).getDisplayText(b);
                footnote = "Bubble size based on " + bbSize;
            }
        }
        labels.setFootnote(footnote);
    }

    void updateSeriesLabel() {
        // Returns without storing when a collection has no condition or summary field, the
        // cross-tab is missing or empty, or a non-detail, non-totals GroupDefinition2 has no
        // condition or summary field; the X1 title then keeps its old text.
        String x1Title = "";
        ChartNode oNode = getChartNode();
        if (oNode instanceof SectionElementCollection) {
            SectionElementCollection grid =
                (SectionElementCollection) oNode;
            if (grid.getConditionFieldCount() < 1
                || grid.getSummaryFieldCount() < 1)
                return;
            else {
                FieldDefinition2 def = grid.getConditionField(0);
                if (def != null)
                    x1Title = def.getDisplayName();
                // For type seven the second condition name is left out here; updateValueLabel puts
                // it in the O2 title instead.
                if (grid.getConditionFieldCount() > 1 && !labels.isTypeSeven()) {
                    FieldDefinition2 onSeriesDef2 =
                        grid.getConditionField(1);
                    CommonUtil.Assert.check(onSeriesDef2 != null);
                    String seriesName2 = onSeriesDef2.getDisplayName();
                    x1Title = x1Title + " & " + seriesName2;
                }
            }
        } else if (oNode instanceof ValueGridField) {
            ValueGridField valueGrid = (ValueGridField) oNode;
            String sxAxis = "";
            CrossTabReportObject oGridTable =
                valueGrid.getCrossTab();
            if (oGridTable == null || oGridTable.getCellCount() == 0)
                return;

            // Picks the same groups as updateTitle but drops the second name for type seven, where
            // updateValueLabel shows it as the O2 title.
            switch (valueGrid.getOrientation().intValue()) {
                case 0 :
                    sxAxis = oGridTable.getRowGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getRowGroupCount() > 1
                        && !labels.isTypeSeven())
                        sxAxis += " & " + oGridTable.getRowGroup(1).getField().getDisplayName();
                    break;
                case 1 :
                    sxAxis = oGridTable.getColumnGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getColumnGroupCount() > 1
                        && !labels.isTypeSeven())
                        sxAxis += " & " + oGridTable.getColumnGroup(1).getField().getDisplayName();
                    break;
                case 2 :
                    sxAxis = oGridTable.getRowGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getColumnGroupCount() >= 1
                        && !labels.isTypeSeven())
                        sxAxis += " & " + oGridTable.getColumnGroup(0).getField().getDisplayName();
                    break;
                case 3 :
                    sxAxis = oGridTable.getColumnGroup(0).getField().getDisplayName();
                    if (valueGrid.includesSecondLevel()
                        && oGridTable.getRowGroupCount() >= 1
                        && !labels.isTypeSeven())
                        sxAxis += " & " + oGridTable.getRowGroup(0).getField().getDisplayName();
                    break;
            }
            x1Title = sxAxis;
        } else if (oNode instanceof GroupDefinition2) {
            GroupDefinition2 oValueField = (GroupDefinition2) oNode;
            // A detail chart with one summary uses that summary's text for types 9 and 10 and
            // "records" for other types; other summary counts, and totals charts, leave the title
            // empty.
            if (oValueField.isDetailChart() == true) {
                if (oValueField.getSummaryFieldCount() == 1)
                    if (labels.getChartType().chartType
                        == 9
                        || labels.getChartType().chartType
                            == 10) {
                        x1Title = oValueField.getSummaryField(0).getDisplayText(oValueField.isPlainSummary(0));
                    } else {
                        x1Title = "records";
                    }
            } else if (!oValueField.isTotalsChart()) {
                if (oValueField.getConditionFieldCount() < 1
                    || oValueField.getSummaryFieldCount() < 1)
                    return;

                // Only one summary.
                if (oValueField.getSummaryFieldCount() == 1) {
                    if (labels.getChartType().chartType
                        == 9
                        || labels.getChartType().chartType
                            == 10) {
                        String ss = oValueField.getSummaryField(0).getDisplayText(oValueField.isPlainSummary(0));
                        x1Title = ss;
                    } else {
                        String onSeriesName = "";
                        if (labels.isTypeSeven())
                            onSeriesName = oValueField.getConditionField(0).getDisplayName();
                        else {
                            String seriesName = oValueField.getConditionField(0).getDisplayName();
                            onSeriesName = seriesName;
                            if (oValueField.getConditionFieldCount() > 1) {
                                String onSeriesName2 =
                                    oValueField.getConditionField(1).getDisplayName();
                                onSeriesName += " & " + onSeriesName2;
                            }
                        }
                        x1Title = onSeriesName;
                    }
                } else {
                    // With several summaries only types 9 and 10 get a title, from the first
                    // summary.
                    if (labels.getChartType().chartType
                        == 9
                        || labels.getChartType().chartType
                            == 10) {
                        String ss = oValueField.getSummaryField(0).getDisplayText(oValueField.isPlainSummary(0));
                        x1Title = ss;
                    }
                }
            }
        }
        labels.setX1Title(x1Title);
    }

    void updateGroupLabel() {
        // Example for type 10 with summaries "Sales" and "Profit": updateSeriesLabel names the X1
        // axis after "Sales" and this method names Y1 after "Profit", the second summary.
        String y1Title = "";

        if (labels.isNotTypeSeven() || labels.isTypeSeven()) {

            ChartNode oNode = getChartNode();
            if (oNode instanceof SectionElementCollection) {
                SectionElementCollection grid =
                    (SectionElementCollection) oNode;
                SummaryField2 summaryField = grid.getSummaryField(0);
                if (summaryField != null)
                    y1Title = summaryField.getDisplayName();
            } else if (oNode instanceof ValueGridField) {
                ValueGridField valueGrid = (ValueGridField) oNode;
                y1Title = valueGrid.getSummarizedField().getDisplayName();
            } else if (oNode instanceof GroupDefinition2) {
                GroupDefinition2 oValueField = (GroupDefinition2) oNode;

                // Type 6 always ends with an empty title, because the inner test excludes it;
                // types 9 and 10 need a non-detail, non-totals node with more than one summary.
                if (labels.getChartType().chartType
                    == 9
                    || labels.getChartType().chartType
                        == 10
                    || labels.getChartType().chartType
                        == 6) {
                    if (oValueField.isDetailChart() == false
                        && oValueField.isTotalsChart() == false
                        && oValueField.getSummaryFieldCount() > 1
                        && labels.getChartType().chartType
                            != 6) {
                        boolean b = oValueField.isPlainSummary(1);
                        y1Title = oValueField.getSummaryField(1).getDisplayText(b);
                    }
                } else if (oValueField.isDetailChart() == false) {
                    if (oValueField.isTotalsChart() == false) {
                        if (oValueField.getSummaryFieldCount() == 1) {
                            boolean b = oValueField.isPlainSummary(0);
                            y1Title = oValueField.getSummaryField(0).getDisplayText(b);
                        }
                    }
                } else {
                    if (oValueField.getSummaryFieldCount() == 1) {
                        y1Title = oValueField.getSummaryField(0).getDisplayText(true);
                    }
                }
            }
        }
        labels.setY1Title(y1Title);
    }

    void updateValueLabel() {
        // The O2 title only gets text for type seven styles, where it takes the second-level name
        // that the series title leaves out; otherwise it is stored empty.
        String o2Title = "";

        if (labels.isNotTypeSeven() || labels.isTypeSeven()) {

            ChartNode oNode = getChartNode();
            // This branch tests the node kind rather than the class and then casts to
            // SectionElementCollection; it names the second condition field when there is one.
            if (oNode.getNodeKind() == ValueGridSpec.grid) {
                SectionElementCollection grid =
                    (SectionElementCollection) oNode;
                if (labels.isTypeSeven())
                    if (grid.getConditionFieldCount() > 1) {
                        FieldDefinition2 field = grid.getConditionField(1);
                        o2Title = field.getDisplayName();
                    }
            } else if (oNode instanceof ValueGridField && labels.isTypeSeven()) {
                ValueGridField valueGrid = (ValueGridField) oNode;
                CrossTabReportObject oGridTable =
                    valueGrid.getCrossTab();
                // A missing or empty cross-tab leaves the current O2 title unchanged.
                if (oGridTable == null || oGridTable.getCellCount() == 0)
                    return;

                // Orientations 0 and 1 name the second row or column group; 2 and 3 name the first
                // group on the other axis, matching the second name used in updateSeriesLabel.
                switch (valueGrid.getOrientation().intValue()) {
                    case 0 :
                        if (valueGrid.includesSecondLevel()
                            && oGridTable.getRowGroupCount() > 1)
                            o2Title = oGridTable.getRowGroup(1).getField().getDisplayName();
                        break;
                    case 1 :
                        if (valueGrid.includesSecondLevel()
                            && oGridTable.getColumnGroupCount() > 1)
                            o2Title = oGridTable.getColumnGroup(1).getField().getDisplayName();
                        break;
                    case 2 :
                        if (valueGrid.includesSecondLevel()
                            && oGridTable.getColumnGroupCount() >= 1)
                            o2Title = oGridTable.getColumnGroup(0).getField().getDisplayName();
                        break;
                    case 3 :
                        if (valueGrid.includesSecondLevel()
                            && oGridTable.getRowGroupCount() >= 1)
                            o2Title = oGridTable.getRowGroup(0).getField().getDisplayName();
                        break;
                }
            } else if (oNode instanceof GroupDefinition2) {
                GroupDefinition2 oValueField = (GroupDefinition2) oNode;
                // Only a non-detail, non-totals node with one summary and at least two condition
                // fields gets a value title, from the second condition.
                if (oValueField.isDetailChart() == false && oValueField.isTotalsChart() == false) {
                    if (oValueField.getSummaryFieldCount() == 1) {
                        if (labels.isTypeSeven())
                            if (oValueField.getConditionFieldCount() > 1) {
                                FieldDefinition2 onValueField =
                                    oValueField.getConditionField(1);
                                o2Title = onValueField.getDisplayName();
                            }
                    }
                }
            }
        }
        labels.setO2Title(o2Title);
    }
}
