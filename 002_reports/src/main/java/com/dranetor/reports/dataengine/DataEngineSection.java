/*
 * Base type for data-engine sections, each pairing a ReportObjectState record with a chart
 * definition, a resolved flag and a cached count. readSection reads a record header and passes
 * control to the subclass reader for type 70 or type 76; save calls writeSection, which subclasses
 * override. getReportDef derives the definition lazily from the record's report object when none
 * was set.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ChartDefinitionBase;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportDocument;

abstract class DataEngineSection
{
    private ReportObjectState record;
    private ChartDefinitionBase reportDef;
    private boolean resolved;
    private int cachedCount;

    ReportObjectState getRecord()
    {
        return this.record;
    }

    void setRecord(ReportObjectState record)
    {
        this.record = record;
    }

    /**
     * When no definition was set, it takes the area of the record's report object and caches it. A
     * record must therefore be present at that point.
     */
    ChartDefinitionBase getReportDef()
    {
        if (this.reportDef != null) {
            return this.reportDef;
        }

        ReportObjectBase son = (ReportObjectBase) getRecord().getReportObject();
        ChartDefinitionBase area = son.getArea();
        setReportDef(area);
        return area;
    }

    void setReportDef(ChartDefinitionBase reportDef)
    {
        this.reportDef = reportDef;
    }

    int getLevel()
    {
        return 0;
    }

    void onStart()
    {
    }

    abstract boolean hasLayout();

    void setResolved(boolean resolved)
    {
        this.resolved = resolved;
    }

    boolean isResolved()
    {
        return this.resolved;
    }

    /**
     * Reads the section index of the record's data source, which must be a DataSection.
     */
    int getCount()
    {
        return ((DataSection)this.record.getDataSource()).getSectionIndex();
    }

    /**
     * Holds 0 until refreshCount copies getCount into it; later changes are not seen until
     * refreshCount is called again.
     */
    int getCachedCount()
    {
        return this.cachedCount;
    }

    void refreshCount()
    {
        this.cachedCount = getCount();
    }

    /** A section with a layout is saved with the report. */
    boolean isPersistent()
    {
        return hasLayout();
    }

    void save(ObjectWriter out, ReportDocument rptDoc)
        throws ReportException
    {
        writeSection(out, rptDoc);
    }

    static DataEngineSection load(RecordReader in, ReportDocument rptDoc)
        throws ReportException
    {
        return readSection(in, rptDoc);
    }

    static DataEngineSection readSection(RecordReader in, ReportDocument rptDoc)
        throws ReportException
    {
        // The header is consumed here, so the subclass readers start directly at their fields.
        RecordHeader header = in.readHeader(new RecordHeader());
        switch (header.type) {
        case 70:
            return BasicSection.readBasic(in, rptDoc);

        case 76:
            return ChartSection.readChart(in, rptDoc);
        }

        // Any other record type is rejected with the InvalidInstanceType message.
        throw new ReportException(DataEngineResources.getFactory(), "InvalidInstanceType");
    }

    protected void writeSection(ObjectWriter out, ReportDocument rptDoc)
        throws ReportException
    {
        // The base version only asserts, so every section type that gets saved must override
        // writeSection.
        Assert.check(false);
    }
}
