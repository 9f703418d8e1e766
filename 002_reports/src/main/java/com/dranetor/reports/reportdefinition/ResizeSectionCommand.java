package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;

/**
 * Grows a section so that it reaches down to a given bottom (an object placed or moved in it ends
 * there); a section that is already tall enough keeps its height. Undo restores the height it had.
 */
public class ResizeSectionCommand extends SectionCommand
{
    private final int bottom;
    private int oldHeight;

    private ResizeSectionCommand(ReportDocument document, ReportSection section, int bottom)
    {
        super(document, "ResizeSectionCommand", section);
        this.bottom = bottom;
    }

    public static ReportCommand create(ReportDocument document, ReportSection section, int bottom)
    {
        return new ResizeSectionCommand(document, section, bottom);
    }

    /** The section must reach down to the height of the given extent (measured from its top). */
    public static ReportCommand create(ReportDocument document, ReportSection section, TwipSize extent)
    {
        return new ResizeSectionCommand(document, section, extent.getHeight());
    }

    protected void prepareChanges() throws CrystalException
    {
        this.oldHeight = getSection().getHeight();
    }

    protected void applyChanges() throws CrystalException
    {
        ReportSection section = getSection();
        if (section.getHeight() < this.bottom)
            section.setHeight(this.bottom);
    }

    protected void revertChanges() throws CrystalException
    {
        getSection().setHeight(this.oldHeight);
    }
}
