package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.SectionCode;

/**
 * Identifies one row of data the formatter lays out: the section and area it is for and the row
 * number within the area instance. Structural rows carry no record of their own (headers and
 * footers).
 */
public final class RowKey implements FormattedCursor
{
    /** The area a row belongs to, and what kind of area it is. */
    public static final class AreaKey
    {
        private final AreaCode areaCode;
        private final boolean groupArea;
        private final boolean drilldownArea;

        public AreaKey(AreaCode areaCode, boolean groupArea, boolean drilldownArea)
        {
            this.areaCode = areaCode;
            this.groupArea = groupArea;
            this.drilldownArea = drilldownArea;
        }

        public AreaCode getAreaCode()
        {
            return this.areaCode;
        }

        public boolean isGroupArea()
        {
            return this.groupArea;
        }

        public boolean isDrilldownArea()
        {
            return this.drilldownArea;
        }
    }

    private final SectionCode sectionCode;
    private final AreaKey areaKey;
    private final int row;
    private final boolean structural;

    public RowKey(SectionCode sectionCode, AreaKey areaKey, int row, boolean structural)
    {
        this.sectionCode = sectionCode;
        this.areaKey = areaKey;
        this.row = row;
        this.structural = structural;
    }

    public SectionCode getSectionCode()
    {
        return this.sectionCode;
    }

    public AreaKey getAreaKey()
    {
        return this.areaKey;
    }

    public boolean isFirstRow()
    {
        return this.row == 0;
    }

    public boolean isStructural()
    {
        return this.structural;
    }

    public boolean isGroupHeader()
    {
        return this.sectionCode.isGroupSection() && this.sectionCode.isHeader();
    }

    public boolean isGroupFooter()
    {
        return this.sectionCode.isGroupSection() && !this.sectionCode.isHeader();
    }

    /** Whether both keys are for the same row of the same area. */
    public boolean matches(RowKey other)
    {
        return other != null && this.row == other.row && this.areaKey.getAreaCode().equals(other.areaKey.getAreaCode());
    }
}
