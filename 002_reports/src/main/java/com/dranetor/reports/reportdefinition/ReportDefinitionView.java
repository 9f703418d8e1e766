package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import com.dranetor.reports.common.CollectionFilter;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.AreaSectionKind;
import com.dranetor.reports.common.enums.DisplayUnit;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Defines the external view to the contents of the report.
 */
public interface ReportDefinitionView {
    
    // initialization
    void resetCaches();
    ReportDocument getDocument();
    void reload() throws ReportModificationException;
    boolean isLoaded();
    

    // data sources
    DataSource getDataSource();
    DataInterface getDataInterface();
    ReportFormula getPageFormula();
    ReportFormula getPrintFormula();
    ReportFormula getSelectionFormula();
    ReportFormula getRecordFormula();
    ReportFormula getGroupFormula();

    // formulas
    FormulaFieldDefinition getFormulaFieldAt(int inAt, boolean includeHidden);
    FormulaFieldDefinition getFormulaFieldDef(String formulaKey);
    int countFormulas(boolean inIncludeHidden);
    boolean hasFormulaChanges();
    boolean isFormulasValid();
    void evaluateFormulas(FormulaContext context, Iterator inFormulas) throws FormulaException;
    void resetFormulaState();
    void resetFieldState();
    void validateFormulas() throws FormulaEvaluationException;
    boolean isFormulaEvaluating();
    
    // sections and areas
    ReportSection getSectionByName(String name);
    ReportSection getSectionAt(int index);
    ReportSection createSection(AreaSectionKind area, 
            int before, 
            int groupIndex, 
            boolean ignoreExisting);
    ReportSection getSectionForCode(SectionCode code);
    Area getAreaForCode(AreaCode code);
    int getAreaCount();
    Area getAreaByName(String name);
    int getSectionCount();
    SectionLayout getAreaLayout(int index);
    SectionLayout.DetailAreaPair getDetailArea();
    int getGroupCount();
    SectionLayout.GroupAreaPair getGroupAt(int index);
    int getGroupAreaCount();
    SectionLayout.GroupAreaPair getGroupAreaAt(int index);
    SectionLayout findLayout(AreaSectionKind inKind, int inLevel);
    SectionLayout getSectionLayout(int index);
    int indexOfLayout(SectionLayout inLayout);
    int indexOfSection(ReportSection section);
    SectionLayout.GroupAreaPair getGroupFor(FieldDefinition2 field, int mask);
    FieldHeading getFieldHeading(String name);
    SectionLayout.PageAreaPair getPageArea();
    SectionLayout.ReportAreaPair getReportArea();
    
    // shared objects
    DefinitionHelper getHelper();
    ColorScheme getColorAt(int index); 
    /**
     * PropertiesStore reads stored format properties against this context.
     */
    ReadContext getFormatProperties();
    ReportOptions2 getOptions();
    /**
     * PropertiesStore needs this to construct font/colour properties.
     */
    FontManager getFontManager();
    PrinterSettings getPrinterSettings();
    
    
    // sort
    int getSortCount();
    SortField getSortField(int index);
    int getGroupSortCount();
    SortField getGroupSortField(int index);
    SortField getSortFieldAtPosition(int index);
    boolean hasSortFields();
    List getOrderedFields();
    
    
    // objects
    int getCrossTabCount();
    CrossTabReportObject getCrossTabAt(int i);
    short getObjectOrdinal(ReportObject obj);
    int getLinkCount();
    SubreportObject getSubreportAt(int index);
    int getSubreportCount();
    SubreportObject getSubreportByName(String name);
    SubreportObject getSubreportFor(ReportDocument source);
    ObjectFormat2 getObjectFormat(); // the report object format (ObjectFormat is the grid column)
    ReportObjectList getObjectsFor(ReportDocument source);
    ReportObject getObjectByLocator(BookmarkReference locator);
    BookmarkReference getBookmarkFor(ReportObject ro);
    int getObjectCount();
    CrossTabBase getCrossTabBaseAt(short i);
    CrossTabReportObject getCrossTabByCode(short i);
    SummaryInfo getSummaryInfo();
    
    
    
    // management info interfaces
    List getAreaList();
    List getFieldList();
    List getGroupList();    
    List getFormatList();
    List getFieldNames(boolean includeHidden);
    List getSectionList();
    
    
    
    // misc
    boolean isCompatibilityMode();
    boolean isModified();
    boolean isFormatEnabled();
    boolean hasPageHeaders();
    boolean isSummaryPresent();
    boolean isDrillDown();
    boolean hasUnsavedChanges();
    boolean isInteractive();
    SectionLimits getSectionLimits();
    
    
    //report
    PageMargins getMargins();
    void refreshAll();
    void refreshDisplay();
    /**
     * Selects the language of localized names, such as the OLAP grid summary format name.
     */
    Locale getLocale();
    TwipSize getPageSize();
    TwipSize getPageOffset();
    StringComparisonMethod getComparisonMethod();
    Comparator getComparator();
    DisplayUnit getDisplayUnit();
    
    
    
    // binders
    FieldDefinition createFormula(String name, 
            FieldDefinition.FormulaType type, 
            ChartFormatKeys options, 
            String text, 
            FormulaInfo.Syntax language, 
            FormulaInfo.Mode mode,
            ReportObject source, 
            String errorContext) throws FormulaException;
    
    
    // queries
    boolean isReferencedBy(Set inOptics);
    Set collectDependencies(Set fields);
    Collection filterCollection(Collection coll);
    Collection filterWith(Collection coll, CollectionFilter filter);
    boolean isFieldReferenced(FieldDefinition2 field);
    boolean isAreaReferenced(Area area, Set inOptics);
    
    PageMargins getPageMargins();
    SqlExpressionField getSqlExpressionField(String fieldName) throws FormulaEvaluationException;

    // Members of the report definition that callers reach through the view.
    ReportDocument getReportDocument();
    FieldManager getFieldManager();
    FieldManager getObjectFactory();
    ReadContext getReadContext();
    ReportOptions2 getReportOptions();
    ReportFormula getRecordSelectionFormula();
    ReportFormula getGroupSelectionFormula();
    ReportFormula getViewTimeRecordSelectionFormula();
    ReportFormula getGroupSelectionField();
    ReportSection getAreaAt(int index);
    ReportSection getSection(int index);
    SectionLayout.GroupAreaPair getGroup(int index);
    SectionLayout.GroupAreaPair getGroupAreaPair(int index);
    SectionLayout.GroupAreaPair getGroupPair(int index);
    int getGroupPairCount();
    ColorScheme getColorScheme(int index);
    SubreportObject getSubreport(int index);
    ReportAlert findAlert(String name);
    boolean isFieldInUse(FieldDefinition2 field);

    SectionLayout getAreaPair(int level);
    int getAreaPairCount();
    SectionLayout.GroupAreaPair getGroupArea(int groupIndex);
    SectionLayout.GroupAreaPair getGroupDetail(int groupIndex);
    SectionLayout.GroupAreaPair getGroupSectionDetail(int groupIndex);
    int getGroupDepth();
    int getSortFieldCount();
    BookmarkReference getBookmark(ReportObject ro);
    ReportObject findReportObject(BookmarkReference bookmark);
    ReportObject getReportObject(ObjectLocator locator);
    ObjectLocator lookupFormat(ReportObject ro);
    ReportFormula findFormula(String name);
    ReportFormula findFormulaField(String name);
    FieldManagerBase getFieldDefinitions();
    SubreportObject getSubreportObject(int index);
    boolean isFieldUsed(FieldDefinition2 field);
    boolean isSummaryUsed(FieldDefinition2 summary);
    boolean isIncluded(FieldDefinition2 field);
    boolean shouldCacheValue(FieldDefinition2 field);
    ReportSection findSection(SectionCode code);
    ReportFormulaClient getFormulaContext();
    void notifyChanged();
    DatabaseOptions getDatabaseSettings();
    int getCrossTabObjectCount();
    CrossTabReportObject getCrossTabObject(int index);
    short getCrossTabIndex(CrossTabReportObject crossTab);

    // --- members callers reach through the view ---

    /** The area pair of that kind and group index. */
    SectionLayout findAreaPair(AreaKind kind, int groupIndex);

    /** The formula context and formula service of the report are its document's. */
    default ReportDocument getFormulaEngine() { return getDocument(); }

    /** The document: it holds the formula service and the context formulas compile in. */
    default ReportDocument getFormulaManager() { return getDocument(); }

    /** The registry of named objects (the document finds objects by name). */
    default ReportDocument getObjectRegistry() { return getDocument(); }

    /** Compiles the given formulas (and what they use) again with the report's parameter values. */
    void recompileFormulas(ReportParameters parameters, java.util.Iterator formulas) throws com.dranetor.reports.formulas.FormulaException;

    /** The report-wide settings (options, flags, the formula environment). */
    ReportSettings getSettings();

    /** The pair at a group level (0 the report pair, n the n-th group's pair). */
    Object getObjectAt(int index);

    /** The page area pair a subreport gives up (its sections go to the report area pair). */
    SectionLayout.PageAreaPair getPageAreaPair();

    /** The report area pair. */
    SectionLayout getReportAreaPair();

    /** The report's section layouts (the live list). */
    java.util.List getLayoutList();

    /** The locale values are formatted in (ValueFormatter.formatGroupName takes it). */
    default Locale getFormatOptions() { return getLocale(); }

    /** The line objects of all sections (a new list). */
    java.util.List getLineObjects();

    /** The box objects of all sections (a new list). */
    java.util.List getBoxObjects();

    default ReportDocument getReport() { return getDocument(); }

    /** The report's field definitions (FieldDefinition.getDataDefinition gives the same manager). */
    default FieldManagerBase getDataDefinition() { return getFieldDefinitions(); }

    /** The id that keys the report's cached data sessions: its document's storage id. */
    default int getReportId() { return getDocument().getStorageId(); }

    /** The cross-tab with that id (cross-tab ids are their short indexes, see getCrossTabIndex). */
    default CrossTabBase getObjectById(short id) { return getCrossTabBaseAt(id); }

    /** The pair a summary of the whole report belongs to (stored as group index 0): the report pair. */
    default SectionLayout getDefaultGroupPair() { return getReportArea(); }

    /** The context the report's summaries and formulas are evaluated in: its formula context. */
    default ReportFormulaClient getEvaluationContext() { return getFormulaContext(); }

    /** The table the report's fields are found in by reference: its read context. */
    default ReadContext getFieldTable() { return getReadContext(); }

    /** Those of the fields that the report uses. */
    default Set getFieldsInUse(Set fields)
    {
        Set used = new HashSet();
        for (Iterator i = fields.iterator(); i.hasNext(); )
        {
            Object field = i.next();
            if (field instanceof FieldDefinition2 && isFieldInUse((FieldDefinition2) field))
                used.add(field);
        }
        return used;
    }

    // Implemented by ReportDefinition.
    void prepareForChecks();
    void checkConsistency() throws ReportModificationException;
    void prepareDatabase();
    void finishDatabaseVerification() throws FormulaEvaluationException;
    boolean requiresSummarySync();
    boolean requiresIndentSync();
    boolean isPagingEnabled();
    boolean isFlattened();
    void dataConnectionChanged();
    void refreshView();
    boolean isStrictMode();
    int getPageMax();
    List getFieldReferences();
    boolean isAvailable(SpecialVarField field);
    boolean getKeepEmpty();
    void loadGroups();
    void prepareUndo();
    boolean isParameterLinked(ParameterFieldDefinition parameter);
    boolean getShowAllHeadersOnDrillDown();
    int getFormatVersion();

    /** The report's parameter fields by the index a saved parameter value keeps (the field's id, ParameterValue.write). */
    interface ParameterFields { ParameterFieldDefinition getField(int index); }
    default ParameterFields getParameterFields() { return index -> getFieldDefinitions().getParameterFieldById(index); }
    /** The page options of a page formatter (the view is the page context): the format mode. */
    default ReportDefinitionView getPageOptions() { return this; }
    com.dranetor.reports.common.enums.FormatMode getFormatMode();
    GridStyleList getGridStyles();
    /** Whether the report has valid data: the document's provider holds data. */
    interface DataStatus { boolean isValid(); }
    default DataStatus getDataStatus() { return () -> getDocument().hasDataSource(); }
    /** The data context of the report (its data source mode). */
    default ReportDefinitionView getDataContext() { return this; }
    DataSourceMode getSourceMode();
    /** The context written records take the report from: the view itself. */
    default ReportDefinitionView getWriteContext() { return this; }
    /** The document options of the report (document flag, scale mode): kept by the view. */
    default ReportDefinitionView getDocumentOptions() { return this; }
    boolean isDocumentFlag();
    int getScaleMode();
    boolean usesGroupOrderFormulas();
    /** The report's database field bindings (its database fields; VerifyDatabaseCommand looks for those left without a source table). */
    default int getBindingCount() { return getFieldDefinitions().getDatabaseFieldCount(); }
    default DatabaseFieldDefinition getBinding(int index) { return getFieldDefinitions().getDatabaseField(index); }
}
