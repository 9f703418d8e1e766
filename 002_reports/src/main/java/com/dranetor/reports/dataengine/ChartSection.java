/*
 * Pairs a data-engine section with a chart definition and serializes it as record type 76: legacy
 * placeholder fields, a layout flag, an optional bounds block, then (after that record closes) the
 * optional chart style, the report object state and an empty closing record 77. readFields reads
 * the same sequence in the same order. getLayout prefers a layout set on the section and otherwise
 * uses the labels of the chart definition. getSubtitle can replace the subtitle with a localized
 * prefix and a percent value taken from the record's auxiliary list.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.ChartDefinitionBase;
import com.dranetor.reports.reportdefinition.ChartFieldLabels;
import com.dranetor.reports.reportdefinition.ChartLayoutProvider;
import com.dranetor.reports.reportdefinition.ChartStyle2;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.awt.Rectangle;
import java.util.ArrayList;

class ChartSection extends DataEngineSection
    implements ChartLayoutProvider
{
    /**
     * Null means the section has no layout of its own; hasLayout then reports false, and getLayout
     * falls back to the definition's labels.
     */
    private ChartStyle2 chartDef;
    /**
     * In the code shown, only readFields sets this, so a section built in memory never reports
     * bounds.
     */
    private boolean hasBounds = false;
    private ChartBounds bounds = new ChartBounds();
    /**
     * Builds a section for an existing chart area; the record and layout are left for the caller
     * to set.
     */
    ChartSection(ChartDefinitionBase area)
    {
        setReportDef(area);
    }

    /**
     * Used only by readChart, which fills every field from the stream.
     */
    ChartSection() {
    }

    public boolean hasLayout() {
        return this.chartDef != null;
    }

    void setLayout(ChartStyle2 chartDef) {
        this.chartDef = chartDef;
    }

    public ChartStyle2 getLayout() {
        if (this.chartDef != null) {
            return this.chartDef;
        }

        // The cast requires the report definition to implement ChartFieldLabels; any other
        // definition throws ClassCastException here.
        return ((ChartFieldLabels)getReportDef()).getLabels();
    }

    public void writeSection(ObjectWriter out, ReportDocument rptDoc)
        throws ReportException
    {
        // Type 76 is the value that DataEngineSection.readSection dispatches to readChart.
        out.beginRecord(76, 1793, 4);

        // Legacy fields, always written empty.
        boolean suppressed = false;
        out.writeBoolean(suppressed);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        // Both slot directories are always written with zero entries, so the skip loops in
        // readFields read nothing back for sections this method wrote.
        int offSlotDirCount = 0;
        Assert.check(offSlotDirCount == 0);
        out.writeShort(offSlotDirCount);
        int pointSlotDirCount = 0;
        Assert.check(pointSlotDirCount == 0);
        out.writeShort(pointSlotDirCount);

        // The same flag controls whether the chart style follows the record, and readFields tests
        // it the same way.
        boolean hasLayout = hasLayout();
        out.writeBoolean(hasLayout);
        // This placeholder short is read back only when bytes remain, so records lacking it still
        // load.
        out.writeShort(0);
        out.writeBoolean(this.hasBounds);
        if (this.hasBounds) {
            this.bounds.writeBounds(out);
        }

        out.endRecord();

        // The chart style is written after endRecord as separate data, which is where readFields
        // expects to load it.
        if (hasLayout) {
            EncryptionInfo encryptionDA = rptDoc.getDocumentProvider().getEncryptionInfo();
            this.chartDef.writeTo(out, rptDoc.getReportDefinition(), encryptionDA.scheme);
        }

        getRecord().write(out, rptDoc);
        out.beginRecord(77, 1793, 0);
        out.endRecord();
    }

    /**
     * Called after readSection has consumed the type-76 header, so reading starts at the first
     * legacy field.
     */
    static ChartSection readChart(RecordReader in, ReportDocument rptDoc) throws ReportException
    {
        ChartSection cs = new ChartSection();
        cs.readFields(in, rptDoc);
        return cs;
    }

    /**
     * The reads must stay in exactly the order writeSection writes the fields, or every later
     * field is misaligned.
     */
    void readFields(RecordReader in, ReportDocument rptDoc) throws ReportException {
        // Legacy fields, read and discarded.
        in.readBoolean();
        in.readBoolean();
        in.readBoolean();
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();
        in.readShort();

        // Each slot entry holds three shorts and a string, which are read and discarded.
        int offSlotCount = in.readShort();
        for (int i = 0; i < offSlotCount; i++) {
            in.readShort();
            in.readShort();
            in.readShort();
            in.readString();
        }

        int pointSlotCount = in.readShort();
        for (int i = 0; i < pointSlotCount; i++) {
            in.readShort();
            in.readShort();
            in.readShort();
            in.readString();
        }

        boolean hasLayout = in.readBoolean();
        // The bytesRemaining checks let shorter records load; when the trailing fields are absent,
        // hasBounds stays false.
        if (in.bytesRemaining() > 0) {
            in.readShort();
        }

        if (in.bytesRemaining() > 0) {
            this.hasBounds = in.readBoolean();
            if (this.hasBounds) {
                this.bounds.readBounds(in);
            }
        }

        in.endRecord();

        if (hasLayout) {
            EncryptionInfo encryptionDA = rptDoc.getDocumentProvider().getEncryptionInfo();
            // The layout is loaded only after endRecord, matching writeSection, which writes the
            // style after closing record 76.
            setLayout(ChartStyle2.load(in, rptDoc.getReportDefinition(), encryptionDA.scheme, null));
        }

        ReportObjectState ros = ReportObjectState.read(in, rptDoc);
        setRecord(ros);
        setResolved(true);
        // The definition is taken from the area of the restored report object, replacing anything
        // the no-argument constructor left unset.
        setReportDef(((ReportObjectBase)ros.getReportObject()).getArea());
        // Consumes the empty closing record 77 that writeSection emits after the state.
        in.expectRecord(77, 1793, 2);
        in.endRecord();
    }

    /**
     * Bounds count only for a layout whose type is zero or one and only when bounds were read;
     * otherwise getBounds returns null.
     */
    boolean showsBounds() {
        if (isVisibleLayout()) {
            return this.hasBounds;
        }

        return false;
    }

    boolean isVisibleLayout() {
        return getLayout().isTypeZeroOrOne();
    }

    /**
     * Without the percent flag, the stored subtitle is returned unchanged, as it is when the chart
     * type is zero or less. Otherwise the chart type picks entry chartType - 1 of the auxiliary
     * list. For example, chart type 2 with a list of three values reads index 1, and a string "45"
     * gives the localized prefix, a space and "45". A null list, or a type greater than the list
     * size (type 3 with two entries), yields "".
     */
    public String getSubtitle() {
        ChartStyle2 chartLayout = getLayout();
        String subTitle = chartLayout.getSubtitle2();
        if (!chartLayout.isSubtitlePercent()) {
            return subTitle;
        }

        int chartType = getReportDef().getChartType();
        if (chartType > 0) {
            ArrayList pcs = getRecord().getAuxiliaryList();
            String prefix = DataEngineResources.loadString(getReportDef().getDocument().getLocale(), "CHARTSUBTITLE_PREFIX") + " ";
            if (pcs == null)
                return "";
            if (chartType > pcs.size())
                return "";

            FieldValue val = (FieldValue)pcs.get(chartType - 1);
            if ((val instanceof StringValue))
            {
                String percentValue = ((StringValue)val).getString();
                // An empty percent string produces an empty subtitle rather than the prefix on its
                // own.
                if (percentValue.equals(""))
                    subTitle = "";
                else
                    subTitle = prefix + percentValue;
            }
            else
            {
                // A value that is not a string reaches the assertion and the subtitle falls back
                // to empty.
                Assert.check(false);
                subTitle = "";
            }
        }
        return subTitle;
    }

    /**
     * Builds a new Rectangle on each call, so callers can change it without touching the stored
     * bounds.
     */
    public Rectangle getBounds() {
        if (!showsBounds()) {
            return null;
        }

        return new Rectangle(this.bounds.left, this.bounds.top, this.bounds.width, this.bounds.height);
    }

    class ChartBounds {
        private int left;
        private int top;
        private int width;
        private int height;

        ChartBounds() {
        }

        ChartBounds(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        /**
         * The four values are written as shorts in the order left, top, width, height, which
         * readBounds reads back in the same order.
         */
        private void writeBounds(ObjectWriter out) throws ReportException {
            out.writeShort(this.left);
            out.writeShort(this.top);
            out.writeShort(this.width);
            out.writeShort(this.height);
        }

        private void readBounds(RecordReader in) throws ReportException {
            this.left = in.readShort();
            this.top = in.readShort();
            this.width = in.readShort();
            this.height = in.readShort();
        }
    }
}
