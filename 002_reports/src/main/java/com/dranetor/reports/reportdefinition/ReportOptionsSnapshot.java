/*
 * Copies a report's option values into final fields when it is constructed, so later changes to
 * the report do not alter the copy. The constructor reads the report's ReportOptions2, its
 * document and its empty-area flag once. The getters only hand back those stored values. The
 * numbered options follow ReportOptions2's numbering, with option 5 kept as a ZoomMode rather than
 * a boolean.
 */
package com.dranetor.reports.reportdefinition;

/**
 * The options of a report taken at one moment (ReportDefinition.createOptionsSnapshot), so a
 * command can put them back with ReportDefinition.applyOptions: the report's stored options, its
 * empty-area setting and the document's save settings.
 */
public class ReportOptionsSnapshot
{
    private final boolean saveDataWithReport;
    private final boolean saveSummaries;
    private final boolean saveData;
    private final boolean allowEmptyAreas;
    private final boolean caseSensitive;
    /**
     * Indexed like ReportOptions2's numbered options; slot 5 is never set and stays false, because
     * option 5 goes to zoomMode.
     */
    private final boolean[] numbered = new boolean[10];
    private final ReportOptions.ZoomMode zoomMode;

    public ReportOptionsSnapshot(ReportDefinition definition)
    {
        ReportOptions2 o = definition.getOptions();
        ReportDocument document = definition.getDocument();
        // Without a document, both document save settings are captured as false instead of being
        // read.
        this.saveDataWithReport = document != null && document.isSaveDataWithReport();
        this.saveSummaries = document != null && document.isSaveSummaries();
        // This is the report's own stored flag, separate from the document-level
        // saveDataWithReport taken above.
        this.saveData = o.isSaveData();
        this.allowEmptyAreas = definition.isAllowEmptyAreas();
        this.caseSensitive = o.isCaseSensitive();
        numbered[0] = o.getOption0();
        numbered[1] = o.getOption1();
        numbered[2] = o.getOption2();
        numbered[3] = o.getOption3();
        numbered[4] = o.getOption4();
        numbered[6] = o.getOption6();
        numbered[7] = o.getOption7();
        numbered[8] = o.getOption8();
        numbered[9] = o.getOption9();
        // The int code is converted to the enum once, at capture time, so getOption5 returns a
        // ZoomMode directly.
        this.zoomMode = ReportOptions.ZoomMode.fromCode(o.getOption5());
    }

    public boolean isSaveDataWithReport() { return saveDataWithReport; }
    public boolean isSaveSummaries() { return saveSummaries; }
    public boolean isSaveData() { return saveData; }
    public boolean isAllowEmptyAreas() { return allowEmptyAreas; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public boolean getOption0() { return numbered[0]; }
    public boolean getOption1() { return numbered[1]; }
    public boolean getOption2() { return numbered[2]; }
    public boolean getOption3() { return numbered[3]; }
    public boolean getOption4() { return numbered[4]; }
    /** The zoom mode (option 5); null for a code ZoomMode does not know. */
    public ReportOptions.ZoomMode getOption5() { return zoomMode; }
    public boolean getOption6() { return numbered[6]; }
    public boolean getOption7() { return numbered[7]; }
    public boolean getOption8() { return numbered[8]; }
    public boolean getOption9() { return numbered[9]; }
}
