/*
 * Report object that carries a twip size, plus a subreport link formula as its area, read and
 * written as nested records. load builds the object and fills it through readWrappedBlock. Reading
 * must follow the order writeContent writes: the superclass block, the size, the section content,
 * then the link formula and a closing record. afterLoad lets the loaded area refresh its document.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

public class SizedSection extends ReportObjectBase
{
    /**
     * Set to ZERO_SIZE by both constructors, so it is not null when writeContent stores it.
     */
    private TwipSize size3;

    int getZeroOffset()
    {
        return 0;
    }

    public boolean isMapObject()
    {
        return true;
    }

    protected String getSizeName()
    {
        return null;
    }

    protected int getSizeIndex()
    {
        return 0;
    }

    public SizedSection(final ReportSection reportSection)
    {
        super(reportSection);
        this.size3 = TwipSize.ZERO_SIZE;
    }

    public SizedSection(final ReportSection reportSection, final ChartDefinitionBase chartDefinitionBase)
    {
        super(reportSection, chartDefinitionBase);
        this.size3 = TwipSize.ZERO_SIZE;
    }

    static ReportObject load(final RecordReader recordReader, final ReportDefinition reportDefinition, final ReportSection reportSection) throws ReportException, SerializationException
    {
        final SizedSection sizedSection = new SizedSection(reportSection);
        // readWrappedBlock reads the object from the record reader.
        sizedSection.readWrappedBlock(recordReader, reportDefinition, reportSection);
        return sizedSection;
    }

    @Override
    void readWrappedBlock(final RecordReader recordReader, final ReportDefinition reportDefinition, final ReportSection reportSection) throws ReportException, SerializationException
    {
        super.readWrappedBlock(recordReader, reportDefinition, reportSection);
        // The size follows the superclass fields inside the same record, which endRecord then
        // closes.
        this.size3 = TwipSize.Load(recordReader);
        recordReader.endRecord();
        super.readInSection(recordReader, reportDefinition, reportSection);
        recordReader.readRecord(281, 1792, 183);
        this.setArea(SubreportLinkFormula.create(recordReader, reportDefinition));
        // The containing area pair is taken from the section being read into.
        this.setContainingAreaPair(reportSection.getContainingAreaPair());
        recordReader.readRecord(183, 1792, 101);
        recordReader.endRecord();
    }

    @Override
    void writeContent(final ObjectWriter objectWriter, final ReportDefinition reportDefinition) throws ReportException, SerializationException
    {
        // Writes in the same order readWrappedBlock reads, so changing one side means changing the
        // other.
        objectWriter.startRecord(182, 1792, 4);
        super.writeContent(objectWriter, reportDefinition);
        this.size3.store(objectWriter);
        objectWriter.endRecord();
        super.writeProperties(objectWriter, reportDefinition);
        ((SubreportLinkFormula)super.getArea()).writeChartNode(objectWriter, reportDefinition);
        objectWriter.startRecord(183, 1792, 0);
        objectWriter.endRecord();
    }

    @Override
    void afterLoad()
    {
        // An object that was never given an area is skipped.
        if (this.getArea() != null)
        {
            this.getArea().refreshDocument();
        }
    }
}
