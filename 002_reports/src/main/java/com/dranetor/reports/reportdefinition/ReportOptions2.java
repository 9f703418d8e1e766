package com.dranetor.reports.reportdefinition;

import java.util.EnumSet;
import java.util.Set;

import com.dranetor.reports.common.enums.DocumentOption;
import com.dranetor.reports.common.enums.ReportFeature;
import com.dranetor.reports.common.enums.ReportOption;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The options stored with a report definition (ReportDefinition.getOptions()). ReportOptions (the
 * public copy) reads the named ones. ReportDefinition and its snapshot also move ten options by
 * number (getOption0..9): option 5 is the zoom mode code (the snapshot hands it over as a
 * ReportOptions.ZoomMode and compares codes); the meaning of the other numbered options is not
 * recorded by the callers, so they are kept as numbered booleans of their own.
 * Features, report options and document options are flags set by the objects that use them.
 */
public class ReportOptions2 extends com.dranetor.reports.common.ReportOptionsBase
{
    private boolean saveData;
    private boolean caseSensitive;
    private boolean gridsFlag;
    private DatabaseOptions databaseOptions;

    /** Numbered options 0..9 (5 unused here: it is the zoom mode). */
    private final boolean[] numbered = new boolean[10];
    private int zoomMode = ReportOptions.ZoomMode.FULL_SIZE_CODE;

    private boolean convertDatabaseNullToDefault;
    private boolean convertOtherNullsToDefault;
    private boolean useIndexForSpeed = true;
    private boolean doAsyncQuery;
    private boolean verifyOnFirstRefresh;
    private boolean verifyOnEveryPrint;
    private boolean verifyStoredProceduresOnFirstRefresh;
    private boolean includeDiscardedOthersInSummaryCalculation;
    private boolean createGroupTree = true;
    private boolean respectKeepGroupTogetherOnFirstPage;
    private boolean selectDistinctRecords;
    /** How browsed date-time values are shown; null leaves them as they are (DataBrowser). */
    private DateDisplayMode dateDisplayMode;
    /** Whether the output is paged, and the section instance (with its page) paged output is forced at. */
    private boolean paged;
    private com.dranetor.reports.dataengine.ObjectKey section;

    private final Set features = EnumSet.noneOf(ReportFeature.class);
    private final Set reportOptions = EnumSet.noneOf(ReportOption.class);
    private final Set documentOptions = EnumSet.noneOf(DocumentOption.class);

    /** The report the options belong to (null for a copy that holds values only). */
    private final ReportDefinition document;

    public ReportOptions2()
    {
        this(null);
    }

    ReportOptions2(ReportDefinition document)
    {
        this.document = document;
    }

    /**
     * The field object of the report that shows the field definition: the first one found in the
     * report's sections; null when none shows it (or the options belong to no report).
     */
    public Object lookupObject(FieldDefinition2 field)
    {
        if (document == null)
            return null;
        for (int i = 0; i < document.getAreaCount(); i++)
        {
            FieldObject object = document.getArea(i).findFieldObject(field);
            if (object != null)
                return object;
        }
        return null;
    }

    public Object lookup(FieldDefinition2 field)
    {
        return lookupObject(field);
    }

    /** Back to the values of a new report. */
    public void reset()
    {
        ReportOptions2 fresh = new ReportOptions2();
        saveData = fresh.saveData;
        caseSensitive = fresh.caseSensitive;
        gridsFlag = fresh.gridsFlag;
        databaseOptions = null;
        for(int i = 0; i < numbered.length; i++)
            numbered[i] = false;
        zoomMode = fresh.zoomMode;
        convertDatabaseNullToDefault = fresh.convertDatabaseNullToDefault;
        convertOtherNullsToDefault = fresh.convertOtherNullsToDefault;
        useIndexForSpeed = fresh.useIndexForSpeed;
        doAsyncQuery = fresh.doAsyncQuery;
        verifyOnFirstRefresh = fresh.verifyOnFirstRefresh;
        verifyOnEveryPrint = fresh.verifyOnEveryPrint;
        verifyStoredProceduresOnFirstRefresh = fresh.verifyStoredProceduresOnFirstRefresh;
        includeDiscardedOthersInSummaryCalculation = fresh.includeDiscardedOthersInSummaryCalculation;
        createGroupTree = fresh.createGroupTree;
        respectKeepGroupTogetherOnFirstPage = fresh.respectKeepGroupTogetherOnFirstPage;
        selectDistinctRecords = fresh.selectDistinctRecords;
        dateDisplayMode = fresh.dateDisplayMode;
        paged = fresh.paged;
        section = fresh.section;
        features.clear();
        reportOptions.clear();
        documentOptions.clear();
    }

    public boolean isSaveData() { return saveData; }
    void setSaveData(boolean v) { saveData = v; }
    public boolean isDataSaved() { return saveData; }
    /** Derived from saveData: the saved data holds the summaries with the records. */
    public boolean isSummaryDataSaved() { return saveData; }

    public boolean isCaseSensitive() { return caseSensitive; }
    void setCaseSensitive(boolean v) { caseSensitive = v; }
    public boolean getCaseSensitiveStrings() { return caseSensitive; }

    public boolean isGridsFlag() { return gridsFlag; }
    void setGridsFlag(boolean v) { gridsFlag = v; }

    public DatabaseOptions getDatabaseOptions() { return databaseOptions; }
    /** The options table queries run with: the database options. */
    public DatabaseOptions getOptions() { return databaseOptions; }

    public DateDisplayMode getDateDisplayMode() { return dateDisplayMode; }
    /** How date-time database values are converted: the date display mode as a conversion (none = kept). */
    public DateTimeConversion getDateTimeConversion()
    {
        if (dateDisplayMode == DateDisplayMode.DATE_ONLY)
            return DateTimeConversion.TO_DATE;
        if (dateDisplayMode == DateDisplayMode.AS_STRING)
            return DateTimeConversion.TO_STRING;
        return DateTimeConversion.KEEP;
    }

    public boolean isPaged() { return paged; }
    public com.dranetor.reports.dataengine.ObjectKey getSection() { return section; }
    void setDatabaseOptions(DatabaseOptions v) { databaseOptions = v; }

    public boolean getOption0() { return numbered[0]; }
    void setOption0(boolean v) { numbered[0] = v; }
    public boolean getOption1() { return numbered[1]; }
    void setOption1(boolean v) { numbered[1] = v; }
    public boolean getOption2() { return numbered[2]; }
    void setOption2(boolean v) { numbered[2] = v; }
    public boolean getOption3() { return numbered[3]; }
    void setOption3(boolean v) { numbered[3] = v; }
    public boolean getOption4() { return numbered[4]; }
    void setOption4(boolean v) { numbered[4] = v; }
    /** Option 5: the zoom mode code (ReportOptions.ZoomMode). */
    public int getOption5() { return zoomMode; }
    void setOption5(int code) { zoomMode = code; }
    public boolean getOption6() { return numbered[6]; }
    void setOption6(boolean v) { numbered[6] = v; }
    public boolean getOption7() { return numbered[7]; }
    void setOption7(boolean v) { numbered[7] = v; }
    public boolean getOption8() { return numbered[8]; }
    void setOption8(boolean v) { numbered[8] = v; }
    public boolean getOption9() { return numbered[9]; }
    void setOption9(boolean v) { numbered[9] = v; }

    public int getZoomMode() { return zoomMode; }

    public boolean getConvertDatabaseNullToDefault() { return convertDatabaseNullToDefault; }
    void setConvertDatabaseNullToDefault(boolean v) { convertDatabaseNullToDefault = v; }
    public boolean getConvertOtherNullsToDefault() { return convertOtherNullsToDefault; }
    void setConvertOtherNullsToDefault(boolean v) { convertOtherNullsToDefault = v; }
    public boolean getUseIndexForSpeed() { return useIndexForSpeed; }
    void setUseIndexForSpeed(boolean v) { useIndexForSpeed = v; }
    public boolean getDoAsyncQuery() { return doAsyncQuery; }
    void setDoAsyncQuery(boolean v) { doAsyncQuery = v; }
    public boolean getVerifyOnFirstRefresh() { return verifyOnFirstRefresh; }
    public boolean isVerifyOnFirstRefresh() { return verifyOnFirstRefresh; }
    void setVerifyOnFirstRefresh(boolean v) { verifyOnFirstRefresh = v; }
    public boolean isVerifyOnEveryPrint() { return verifyOnEveryPrint; }
    void setVerifyOnEveryPrint(boolean v) { verifyOnEveryPrint = v; }
    public boolean getVerifyStoredProceduresOnFirstRefresh() { return verifyStoredProceduresOnFirstRefresh; }
    void setVerifyStoredProceduresOnFirstRefresh(boolean v) { verifyStoredProceduresOnFirstRefresh = v; }
    public boolean getIncludeDiscardedOthersInSummaryCalculation() { return includeDiscardedOthersInSummaryCalculation; }
    void setIncludeDiscardedOthersInSummaryCalculation(boolean v) { includeDiscardedOthersInSummaryCalculation = v; }
    public boolean getCreateGroupTree() { return createGroupTree; }
    void setCreateGroupTree(boolean v) { createGroupTree = v; }
    public boolean getRespectKeepGroupTogetherOnFirstPage() { return respectKeepGroupTogetherOnFirstPage; }
    void setRespectKeepGroupTogetherOnFirstPage(boolean v) { respectKeepGroupTogetherOnFirstPage = v; }
    public boolean getSelectDistinctRecords() { return selectDistinctRecords; }
    void setSelectDistinctRecords(boolean v) { selectDistinctRecords = v; }

    /** Marks a feature the report uses (help text, sized sections...). */
    public void setFeature(ReportFeature feature, boolean on)
    {
        if(on) features.add(feature); else features.remove(feature);
    }

    public boolean hasFeature(ReportFeature feature)
    {
        return features.contains(feature);
    }

    public void setOption(ReportOption option, boolean on)
    {
        if(on) reportOptions.add(option); else reportOptions.remove(option);
    }

    public boolean hasOption(ReportOption option)
    {
        return reportOptions.contains(option);
    }

    public void setOption(DocumentOption option, boolean on)
    {
        if(on) documentOptions.add(option); else documentOptions.remove(option);
    }

    public boolean hasOption(DocumentOption option)
    {
        return documentOptions.contains(option);
    }

    private boolean[] namedFlags()
    {
        return new boolean[] { saveData, caseSensitive, gridsFlag, convertDatabaseNullToDefault, convertOtherNullsToDefault,
            useIndexForSpeed, doAsyncQuery, verifyOnFirstRefresh, verifyOnEveryPrint, verifyStoredProceduresOnFirstRefresh,
            includeDiscardedOthersInSummaryCalculation, createGroupTree, respectKeepGroupTogetherOnFirstPage, selectDistinctRecords };
    }

    /**
     * Writes the flags (count, then each), the numbered options 0..9 (5 as the zoom code) and the
     * flag sets as code lists. Features and options are not part of the file format elsewhere, so
     * they follow at the end.
     */
    public void write(ObjectWriter writer) throws SerializationException
    {
        boolean[] flags = namedFlags();
        writer.writeInt(flags.length);
        for(int i = 0; i < flags.length; i++)
            writer.writeBoolean(flags[i]);
        for(int i = 0; i < numbered.length; i++)
        {
            if(i == 5)
                writer.writeInt(zoomMode);
            else
                writer.writeBoolean(numbered[i]);
        }
        writer.writeInt(features.size());
        for(Object f : features)
            writer.writeInt(((ReportFeature)f).ordinal());
        writer.writeInt(reportOptions.size());
        for(Object o : reportOptions)
            writer.writeInt(((ReportOption)o).ordinal());
        writer.writeInt(documentOptions.size());
        for(Object o : documentOptions)
            writer.writeInt(((DocumentOption)o).ordinal());
    }

    /** Reads what write wrote; flags the stream has beyond the known ones are skipped. */
    public void read(RecordReader reader) throws SerializationException
    {
        reset();
        int n = reader.readInt();
        boolean[] flags = new boolean[Math.max(n, 14)];
        for(int i = 0; i < n; i++)
            flags[i] = reader.readBoolean();
        if(n >= 14)
        {
            saveData = flags[0]; caseSensitive = flags[1]; gridsFlag = flags[2];
            convertDatabaseNullToDefault = flags[3]; convertOtherNullsToDefault = flags[4]; useIndexForSpeed = flags[5];
            doAsyncQuery = flags[6]; verifyOnFirstRefresh = flags[7]; verifyOnEveryPrint = flags[8];
            verifyStoredProceduresOnFirstRefresh = flags[9]; includeDiscardedOthersInSummaryCalculation = flags[10];
            createGroupTree = flags[11]; respectKeepGroupTogetherOnFirstPage = flags[12]; selectDistinctRecords = flags[13];
        }
        for(int i = 0; i < numbered.length; i++)
        {
            if(i == 5)
                zoomMode = reader.readInt();
            else
                numbered[i] = reader.readBoolean();
        }
        ReportFeature[] fs = ReportFeature.values();
        for(int i = reader.readInt(); i > 0; i--)
        {
            int code = reader.readInt();
            if(code >= 0 && code < fs.length)
                features.add(fs[code]);
        }
        ReportOption[] ro = ReportOption.values();
        for(int i = reader.readInt(); i > 0; i--)
        {
            int code = reader.readInt();
            if(code >= 0 && code < ro.length)
                reportOptions.add(ro[code]);
        }
        DocumentOption[] dop = DocumentOption.values();
        for(int i = reader.readInt(); i > 0; i--)
        {
            int code = reader.readInt();
            if(code >= 0 && code < dop.length)
                documentOptions.add(dop[code]);
        }
    }
}
