/*
 * Represents a group header section of a report area and builds its section code as a group-header
 * kind that carries the group number. Writing emits an opening record with the base section
 * fields, then the section contents, then an empty closing record; readFrom consumes the same
 * sequence. Descriptions are loaded from locale resources using the one-based group level and the
 * grouping field name, and the group area pair then reshapes the text according to a text kind.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

class GroupHeaderArea extends ReportSection
{
    // Private; used only by load ().
    private GroupHeaderArea ()
    {
        // Gives the load-only instance a group-header section code before any section data is
        // read.
        setSectionCode (new SectionCode (com.dranetor.reports.common.enums.AreaSectionKind.GROUP_HEADER, 0, true, 0));
    }

    GroupHeaderArea (int GroupNo, int secCode, Area area)
    {
        super (new SectionCode (com.dranetor.reports.common.enums.AreaSectionKind.GROUP_HEADER, secCode, true, GroupNo), area);

    }

    @Override
    ReportSection newSection (int secCode)
    {
        return new GroupHeaderArea (secCode, getGroupLevel (), this.area);
    }


    boolean isSecondary ()
    {
        return true;
    }

    @Override
    boolean canHaveChildren ()
    {
        return true;
    }

    void writeTo (ObjectWriter writer, ReportDefinition rptDef)
            throws ReportException, SerializationException
    {
        // The base section fields sit inside this header record, which is closed before the
        // contents are written; record 152 with no body then marks the end, and readFrom expects
        // that same order.
        writer.writeRecordHeader (151, 1792, 4);

        super.writeTo (writer, rptDef);

        writer.endRecord ();

        super.writeContents (writer, rptDef);

        writer.writeRecordHeader (152, 1792, 0);

        writer.endRecord ();

    }

    static ReportSection load (RecordReader reader, ReportDefinition rptDef, Area area)
            throws ReportException, SerializationException
    {
        GroupHeaderArea ghArea = new GroupHeaderArea ();
        ghArea.readFrom (reader, rptDef, area);
        return ghArea;
    }

    void readFrom (RecordReader reader, ReportDefinition rptDef, Area area)
            throws ReportException, SerializationException
    {
        // The area must be set before the section is read.
        this.area = area;
        // The area must be assigned before readSection runs, since the section is read against it.
        CommonUtil.Assert.check (this.area != null);

        super.readSection (reader, rptDef);

        // Closes the record whose fields readSection consumed, so that readContents starts at the
        // contents that follow.
        reader.endRecord ();

        super.readContents (reader, rptDef);

        reader.readRecordHeader (152, 1792, 101);

        reader.endRecord ();

    }

    String getAbbrevDescription (String abbrev)
    {

        return buildDescription (TextKind.ABBREVIATED, abbrev);

    }

    String buildDescription (String abbrev)
    {

        return buildDescription (TextKind.LONG, abbrev);

    }

    public String getDescription ()
    {
        return buildDescription (TextKind.GROUP, null);
    }

    public String getAbbreviatedDescription ()
    {
        int groupLevel = this.getGroupLevel ();
        String groupingField = this.getGroupingFieldName (null);
        // The group level is zero-based but shown one-based, so level 0 appears as group 1.
        String sTitle = ReportDefinitionResources.loadMessage (this.getReport ().getLocale (), "SECABBRGROUPHDR", new Object [] { new Integer (groupLevel + 1), groupingField });
        return sTitle;
    }


    private String buildDescription (TextKind kind, String format)
    {
        // The cast below depends on this check, because a non-group area pair would fail the cast.
        CommonUtil.Assert.check (this.getAreaPair ().isGroupArea (), "Failed Assert: getAreaPair ().isGroupArea ()");
        SectionLayout.GroupAreaPair groupLayoutDetail = (SectionLayout.GroupAreaPair) this.getAreaPair ();
        // Retrieve default description from the resource.
        String sDesc = ReportDefinitionResources.loadMessage (this.getReport ().getLocale (), "SECLDESCGROUPHDR", new Object [] { new Integer (this.getGroupLevel () + 1), this.getGroupingFieldName (format) });
        // Now format according to the description kind.
        switch (kind.getCode ())
        {

        // The kind's code chooses how the group area pair reformats the loaded description.
        case 0:
            sDesc = groupLayoutDetail.formatDescendingDesc (sDesc);
            break;
        case 1:
            sDesc = groupLayoutDetail.formatAscendingDesc (sDesc);
            break;
        case 2:
            sDesc = groupLayoutDetail.formatSortDirection (sDesc);
            break;
        default:
            // Unexpected description kind; the plain description is returned.
            CommonUtil.Assert.check (false, "Unexpected DescriptionKind");
        }
        return sDesc;
    }
}
