package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.AreaSectionKind;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Identity of a section: the code of its area plus the section's index inside the area (sections
 * a, b, c... of one area). The four-argument constructors take (kind, group level, header, section
 * index), as PageHeaderArea/GroupFooterArea/TitlePageArea pass them.
 * The kinds map to areas: pageHeader/pageFooter = page area, TITLE_PAGE = report header,
 * SUMMARY_PAGE = report footer, GROUP_HEADER/groupFooter = group area.
 */
public class SectionCode
{
    public static final SectionCode DEFAULT_CODE = new SectionCode(AreaCode.DEFAULT, 0);

    /** The first section of the detail area: the key section of a record. */
    public static final SectionCode SECTION_KEY = new SectionCode(new AreaCode(AreaKind.DETAIL, 0, true), 0);

    private AreaKind areaKind;
    private int groupLevel;
    private boolean header;
    private int sectionIndex;

    public SectionCode(AreaCode areaCode, int sectionIndex)
    {
        AreaCode a = areaCode == null ? AreaCode.DEFAULT : areaCode;
        this.areaKind = a.getAreaKind();
        this.groupLevel = a.getGroupLevel();
        this.header = a.isHeader();
        this.sectionIndex = sectionIndex;
    }

    public SectionCode(SectionKind kind, int groupLevel, boolean header, int sectionIndex)
    {
        this.areaKind = areaOf(kind);
        this.groupLevel = groupLevel;
        this.header = header;
        this.sectionIndex = sectionIndex;
    }

    public SectionCode(AreaSectionKind kind, int groupLevel, boolean header, int sectionIndex)
    {
        this.areaKind = kind == AreaSectionKind.TITLE_PAGE ? AreaKind.REPORT : kind == AreaSectionKind.GROUP_HEADER ? AreaKind.GROUP : AreaKind.NONE;
        this.groupLevel = groupLevel;
        this.header = header;
        this.sectionIndex = sectionIndex;
    }

    static AreaKind areaOf(SectionKind kind)
    {
        if(kind == null)
            return AreaKind.NONE;
        switch(kind)
        {
        case pageHeader:
        case pageFooter:
            return AreaKind.PAGE;
        case groupFooter:
            return AreaKind.GROUP;
        case SUMMARY_PAGE:
            return AreaKind.REPORT;
        default:
            return AreaKind.NONE;
        }
    }

    public AreaCode getAreaCode()
    {
        return new AreaCode(areaKind, groupLevel, header);
    }

    public AreaKind getAreaKind()
    {
        return areaKind;
    }

    /** The section kind; kinds SectionKind has no constant for (report header, group header, detail) give DEFAULT. */
    public SectionKind getKind()
    {
        switch(areaKind)
        {
        case PAGE:
            return header ? SectionKind.pageHeader : SectionKind.pageFooter;
        case REPORT:
            return header ? SectionKind.DEFAULT : SectionKind.SUMMARY_PAGE;
        case GROUP:
            return header ? SectionKind.DEFAULT : SectionKind.groupFooter;
        default:
            return SectionKind.DEFAULT;
        }
    }

    void setKind(SectionKind kind)
    {
        this.areaKind = areaOf(kind);
    }

    void setHeader(boolean header)
    {
        this.header = header;
    }

    public int getGroupLevel()
    {
        return groupLevel;
    }

    public int getLevel()
    {
        return groupLevel;
    }

    public int getSectionIndex()
    {
        return sectionIndex;
    }

    public int getSectionNumber()
    {
        return sectionIndex;
    }

    /** The area kind's code (1 page, 2 report, 3 group, 4 detail). */
    public int getSectionType()
    {
        return areaKind.getCode();
    }

    public boolean isHeader()
    {
        return header;
    }

    public boolean isPageSection()
    {
        return areaKind == AreaKind.PAGE;
    }

    public boolean isReportSection()
    {
        return areaKind == AreaKind.REPORT;
    }

    public boolean isReportLevel()
    {
        return areaKind == AreaKind.REPORT;
    }

    public boolean isGroupSection()
    {
        return areaKind == AreaKind.GROUP;
    }

    public boolean isGroupLevel()
    {
        return areaKind == AreaKind.GROUP;
    }

    public boolean isDetailSection()
    {
        return areaKind == AreaKind.DETAIL;
    }

    /** The body of the report: the detail sections. */
    public boolean isBodySection()
    {
        return areaKind == AreaKind.DETAIL;
    }

    /** The report header prints on the first page only. */
    public boolean isFirstPageSection()
    {
        return areaKind == AreaKind.REPORT && header;
    }

    public boolean isInGroup()
    {
        return areaKind == AreaKind.GROUP || areaKind == AreaKind.DETAIL;
    }

    /** Page header: main sections start taller (ReportSection gives them 600 twips). */
    public boolean isMainHeader()
    {
        return areaKind == AreaKind.PAGE && header;
    }

    public boolean isMainFooter()
    {
        return areaKind == AreaKind.PAGE && !header;
    }

    /** The letter of a section index inside its area: 0 a, 1 b, ... 25 z, 26 aa; upper case on request. */
    public static String indexName(int index, boolean upperCase)
    {
        StringBuilder sb = new StringBuilder();
        int n = index;
        do
        {
            sb.insert(0, (char)((upperCase ? 'A' : 'a') + n % 26));
            n = n / 26 - 1;
        }
        while(n >= 0);
        return sb.toString();
    }

    /** Area kind code, group level, header flag, section index. */
    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(areaKind.getCode());
        writer.writeInt(groupLevel);
        writer.writeBoolean(header);
        writer.writeInt(sectionIndex);
    }

    public void serialize(ObjectWriter writer) throws SerializationException
    {
        write(writer);
    }

    public void read(RecordReader reader) throws SerializationException
    {
        areaKind = AreaKind.fromValue(reader.readInt());
        groupLevel = reader.readInt();
        header = reader.readBoolean();
        sectionIndex = reader.readInt();
    }

    public static SectionCode load(RecordReader reader) throws SerializationException
    {
        SectionCode code = new SectionCode(AreaCode.DEFAULT, 0);
        code.read(reader);
        return code;
    }

    public boolean equals(Object o)
    {
        if(!(o instanceof SectionCode))
            return false;
        SectionCode other = (SectionCode)o;
        return areaKind == other.areaKind && groupLevel == other.groupLevel && header == other.header && sectionIndex == other.sectionIndex;
    }

    public int hashCode()
    {
        return ((areaKind.getCode() * 31 + groupLevel) * 2 + (header ? 1 : 0)) * 31 + sectionIndex;
    }

    public String toString()
    {
        return getAreaCode() + " " + indexName(sectionIndex, false);
    }
}
