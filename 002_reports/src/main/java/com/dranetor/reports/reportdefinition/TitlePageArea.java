/*
 * Report section for the title page, identified by a section code of kind TITLE_PAGE.
 * Serialisation wraps the superclass attributes in an opening record, follows them with the
 * section contents and ends with a closing record. readFrom reads them back in that same order.
 * Descriptions are loaded from localised resources for the owner definition's locale.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AreaSectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

class TitlePageArea extends ReportSection
{
    /**
     * Used by load; the section index is 0 and readFrom sets the area later.
     */
    private TitlePageArea()
    {
        setSectionCode(new SectionCode(AreaSectionKind.TITLE_PAGE, 0, true, 0));
    }

    TitlePageArea(final int index, final Area area)
    {
        super(new SectionCode(AreaSectionKind.TITLE_PAGE, 0, true, index), area);
    }

    /**
     * The new section shares this section's area and differs only in its index.
     */
    ReportSection createIndexed(final int index)
    {
        return new TitlePageArea(index, this.area);
    }

    boolean supportsPageBreak()
    {
        return true;
    }

    boolean isTitlePage()
    {
        return true;
    }

    /**
     * The write order here must match the read order in readFrom.
     */
    void writeTo(final ObjectWriter writer, final ReportDefinition reportDefinition) throws ReportException, SerializationException
    {
        writer.startRecord(141, 1792, 4);
        super.writeTo(writer, reportDefinition);
        writer.endRecord();
        super.writeContents(writer, reportDefinition);
        writer.startRecord(142, 1792, 0);
        writer.endRecord();
    }

    static ReportSection load(final RecordReader recordReader, final ReportDefinition reportDefinition, final Area area) throws ReportException, SerializationException
    {
        final TitlePageArea titlePageArea = new TitlePageArea();
        titlePageArea.readFrom(recordReader, reportDefinition, area);
        return titlePageArea;
    }

    void readFrom(final RecordReader recordReader, final ReportDefinition reportDefinition, final Area area) throws ReportException, SerializationException
    {
        this.area = area;
        // The area is stored before the check, and the assertion fails when the area is null.
        Assert.check(area != null);
        super.readAttributes(recordReader, reportDefinition);
        recordReader.endRecord();
        super.readContents(recordReader, reportDefinition);
        recordReader.readRecord(142, 1792, 101);
        recordReader.endRecord();
    }

    String buildDescription(final String alias)
    {
        return ReportDefinitionResources.loadMessage(this.getOwnerDefinition().getLocale(), "SECLDESCTITLEPAGE", this.describeSection(alias));
    }

    /**
     * Returns the default title rather than the text buildDescription makes.
     */
    public String getDescription()
    {
        return this.getDefaultTitle();
    }

    public String getAbbreviatedDescription()
    {
        // Passes a null alias, where buildDescription passes the caller's alias.
        return ReportDefinitionResources.loadMessage(this.getOwnerDefinition().getLocale(), "SECABBRTITLEPAGE", this.describeSection(null));
    }
}
