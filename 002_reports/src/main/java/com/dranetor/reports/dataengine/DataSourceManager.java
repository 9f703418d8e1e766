/*
 * Keeps the data sections of one report document and of its subreports: it finds or creates them
 * by their parameters, brings them in line with the report definition and saved state before use,
 * verifies the database, and reads and writes them with the crosstab, analysis-object and
 * parameter state to the document storage. A data check runs in a fixed order: formulas are
 * recompiled across the subreport tree, the saved state is compared when a full check is pending,
 * caches are invalidated, and only then are sections loaded. The needsFullCheck flag and the
 * lazily made reportState are shared by these steps. Only the main report owns the view-state
 * factory, and subreports reach it through their parent. initialize (or attach) must run first,
 * because nearly every member reads reportDocument.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.FieldSet;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.io.StreamStore;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.collections.QueryParameterList;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FormulaEvaluationException;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterRangeKind;
import com.dranetor.reports.reportdefinition.ParameterStateSource;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportLayoutNode;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportParameters;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.TraversalContext;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.reportdefinition.datainterface.ConnectionException;
import com.dranetor.reports.reportdefinition.datainterface.ReportTableVerifier;
import com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec;
import com.dranetor.reports.saveddata.DataSource;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedItem;
import com.dranetor.reports.saveddata.state.SavedReportState;

import java.io.IOException;
import com.dranetor.reports.common.util.ReportHelper;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Subreport managers are reached by casting a subdocument's getDocumentProvider() to this class,
 * so every document in one tree must use a DataSourceManager as its provider.
 */
class DataSourceManager implements ReportLayoutNode {
    private ReportDocument reportDocument;
    /**
     * Data sections in creation or read order. Index 0 is taken as the main section by
     * getStorageEntry and isMainDataSourceReady. The list is raw, and its elements are cast to
     * DataSection or DisplayNameSource where they are used.
     */
    private final List dataSources = new ArrayList();
    /**
     * Per-crosstab state. handleReportChanges clears or refreshes an entry for each changed
     * object, resetState empties it, and write/readCrosstabStates store it.
     */
    private final FieldInstanceCache crosstabStates = new FieldInstanceCache();
    private final AnalysisGridRegistry analysisObjects = new AnalysisGridRegistry();
    /**
     * Both change stores start null and are built on first use by their getters.
     * handleCrossTabChange skips a store that is still null, so a change seen before first use is
     * not recorded.
     */
    private CrossTabGridStream dataSourceChanges;
    private CrossTabGridCache dataSourceChangesCache;
    /**
     * Saved-data state. It stays null until createDataSource, loadDataSources, readDataSources or
     * checkForSavedDataChanges creates it. checkForDataSourceChanges and writeDataSources
     * dereference it without a check, so one of those must run first.
     */
    private DataSource reportState = null;
    /**
     * Starts true and is set again by resetState, verify and onStructureApplied. It is cleared
     * only after compareChanges has run, so at most one full comparison happens per reset.
     */
    private boolean needsFullCheck = true;
    /**
     * Limits the verify-on-first-refresh step in checkForDataSourceChanges to one run, until
     * verify clears it again.
     */
    private boolean subreportsChecked = false;
    private final StreamStore saveDataHandler = new StreamStore();
    /**
     * Only a main report fills this. getViewStateManager asserts that a subreport's copy stays
     * null and hands out the main report's factory instead.
     */
    private DataEngineFactory viewStates = null;
    private EncryptionSettings encryption = new EncryptionSettings();
    private ParameterStateSource parameterState;
    private PictureCache valueStore;
    /**
     * Built lazily by getRecordCache or loaded by readDataSources. resetState drops it, so the
     * next use builds a new one.
     */
    private DynamicGraphicInstanceManager recordCache = null;
    /**
     * Set through setSavedDataMode, which also pushes it down to subreports. checkDataSourceState
     * reads it after collecting, to report a cancelled check.
     */
    private boolean inSavedDataMode;
    private static final Logger log;

    static {
        log = Logger.getLogger("com.dranetor.reports.dataengine");
    }

    /**
     * The document and its providers are still missing here, so initialize must follow before any
     * data call.
     */
    public DataSourceManager() {
        this.dataSourceChanges = null;
        this.dataSourceChangesCache = null;
    }

    /**
     * Replaces the document and builds new parameter and picture providers for it, so providers
     * made for an earlier document are dropped.
     */
    public void initialize(ReportDocument reportDocument) {
        this.reportDocument = reportDocument;
        this.parameterState = new ParameterValueProvider(reportDocument);
        this.valueStore = new PictureCache(reportDocument);
    }

    ReportDocument getReportDocument() {
        return reportDocument;
    }


    /**
     * Returns the cached picture for the field instance, and the picture cache creates one when
     * none is held yet.
     */
    public FieldValue getValue(RecordField fieldInstance) {
        return this.valueStore.getOrCreatePicture(fieldInstance);
    }

    public boolean hasValue(RecordField fieldInstance) {
        return this.valueStore.isCached(fieldInstance);
    }

    public void setValue(RecordField inst, com.dranetor.reports.common.value.PictureValue val) {
        this.valueStore.cachePicture(inst, val);
    }

    public void removeValue(RecordField inst) {
        this.valueStore.evictPicture(inst);
    }

    public FieldInstanceCache getCrosstabStates() {
        return this.crosstabStates;
    }

    /**
     * Requires at least one data source: getStorageEntry reads index 0, and ArrayList.get throws
     * IndexOutOfBoundsException on an empty list. The cache is bound to the storage of the first
     * section at the time it is made.
     */
    private DynamicGraphicInstanceManager getRecordCache() {
        if (this.recordCache == null)
            this.recordCache = new DynamicGraphicInstanceManager(
                    this.reportDocument.getReportDefinition(),
                    this.getStorageEntry()
            );
        return this.recordCache;
    }

    public FieldValue getValueByName(String column) throws ReportException {
        return this.getRecordCache().getValue(column);
    }

    /** The dynamic graphic at a location (ReportLayoutNode.findImage): the record cache loads and keeps it, as getValueByName. */
    public BlobValue findImage(String location) throws ReportException {
        return this.getRecordCache().getValue(location);
    }

    public AnalysisGridRegistry getAnalysisObjects() {
        return this.analysisObjects;
    }

    /**
     * The count guard keeps getDataSourceAt(0) from throwing on an empty list. The section must
     * both be ready and have no refresh pending.
     */
    public boolean isMainDataSourceReady() {
        DataSection dataSource = null;
        if (this.getDataSourceCount() > 0)
            dataSource = (DataSection) this.getDataSourceAt(0);
        return dataSource != null && dataSource.isDataReady() && !dataSource.isRefreshPending();
    }

    public DirectoryEntry getStorageEntry() {
        // The storage of the first section also serves as the storage of the record cache. The
        // cast needs that section to be a StandardDataSource.
        StandardDataSource firstSource = (StandardDataSource) this.getDataSourceAt(0);
        if (firstSource != null)
            return firstSource.getStorage();
        return null;
    }


    /**
     * Adapts checkForDataSourceChanges to the caller's exception type. The source must be a
     * DataSection, or the cast throws ClassCastException.
     */
    public void checkForChanges(DisplayNameSource source)
            throws FormulaEvaluationException {
        try {
            this.checkForDataSourceChanges((DataSection) source);
        } catch (DataEngineException e) {
            throw new FormulaEvaluationException(e);
        }
    }

    /**
     * Brings the given section, or every section, in line with the report definition and saved
     * state. It may verify the database once and then run itself a second time.
     */
    void checkForDataSourceChanges(DataSection dataSource)
            throws DataEngineException {
        if (log.isInfoEnabled()) {
            if (this.reportDocument.isMainReport())
                log.info("Checking for data source changes in MainReport");
            else
                log.info("Checking for data source changes in Subreport");
        }
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        // The definition is prepared before its consistency check. A failed check is logged and
        // rethrown, and no section is touched.
        reportDef.prepareForChecks();

        try {
            reportDef.checkConsistency();
        } catch (ReportModificationException e) {
            log.error("Report Definition consistency check error: check for data source changes failed",
                    e
            );
            throw new DataEngineException(e);
        }
        // The saved time is stamped only when the document has none yet, so an existing stamp is
        // kept.
        if (this.reportDocument.getSavedDateTime() == null)
            this.reportDocument.setSavedDateTime(DateTimeValue.now(), false);
        try {
            // Formulas and SQL expression fields of this report and every subreport are refreshed
            // before hasChanged is read, so that reading reflects the recompile.
            this.propagateChanges(this.reportState.isStringComparisonChanged(), true);
            boolean hasChanges = this.reportState.hasChanged();
            // Returns at once when there are no sections. It also returns for a main report when
            // no full check is pending, the state is unchanged and the section's hasRecords is
            // false. The && chain stops early, so dataSource is only read when the earlier clauses
            // hold.
            if (this.dataSources.isEmpty() || !this.needsFullCheck && !hasChanges && this.reportDocument.isMainReport() && !dataSource.hasRecords()) {
                return;
            } else {
                // An empty SavedItem stands for "no saved-data differences". A pending full check
                // replaces it with the comparison result, and the flag is cleared so that the next
                // call skips the comparison.
                SavedItem savedItem = new SavedItem();
                if (this.needsFullCheck) {
                    savedItem = this.reportState.compareChanges(false,
                            this.isDatabaseDisconnected()
                    );
                    this.needsFullCheck = false;
                }
                // A changed state or a section with records forces a full refresh, whatever the
                // comparison found.
                if (hasChanges)
                    savedItem.setFullRefresh(true);
                if (dataSource.hasRecords())
                    savedItem.setFullRefresh(true);
                // Caches and grids are invalidated before any section reloads, so that a load does
                // not read stale crosstab or analysis state.
                this.handleReportChanges(savedItem);
                // A full refresh reloads every section in list order. Otherwise only the requested
                // section loads.
                if (savedItem.isFullRefresh() || dataSource == null) {
                    Iterator iter = this.dataSources.iterator();
                    while (iter.hasNext()) {
                        DataSection current = (DataSection) iter.next();
                        current.load(savedItem);
                    }
                } else
                    dataSource.load(savedItem);
                // Verification runs once, the first time a section that is not yet ready, and is
                // either unfiltered by criteria or a root, is checked. It also needs tables in the
                // data interface and one of the two verify options. isDatabaseDisconnected must be
                // false for it.
                boolean needVerifyDatabase = !this.subreportsChecked && !this.isDatabaseDisconnected() && !dataSource.isDataReady() && (!dataSource.hasCriteria() || dataSource.isRoot()) && reportDef.getDataInterface().getTableCount() > 0 && (reportDef.getReportOptions().isVerifyOnFirstRefresh() || reportDef.getReportOptions()
                                .isVerifyOnEveryPrint());
                if (needVerifyDatabase) {
                    if (log.isInfoEnabled())
                        log.info("Should verify database");
                    // Strict verification with table refresh, since !subreportsChecked is true in
                    // this branch, and without field refresh.
                    this.verifyDatabase(
                            true,
                            !this.subreportsChecked,
                            false
                    );
                    // subreportsChecked keeps the recursive call below from entering this branch
                    // again, so the recursion goes one level deep. needsFullCheck makes that call
                    // compare the saved state again after verification.
                    this.subreportsChecked = true;
                    this.needsFullCheck = true;
                    this.checkForDataSourceChanges(dataSource);
                }
                return;
            }
        } catch (SavedDataException e) {
            log.error("Saved Data error: check for data source changes failed",
                    e
            );
            throw new DataEngineException(e);
        }
    }

    /**
     *
     * Propagate the changes of a report to all the subreports
     */
    private void propagateChanges(boolean stringComparisonDiffer,
                                  boolean propergateToSubReports
    ) throws DataEngineException {
        // SQL expression fields are resolved after formulas recompile. The same two steps then run
        // depth-first in every subreport, because each subreport passes the flag on unchanged.
        this.recompileFormulas(stringComparisonDiffer);
        this.refreshFieldDefinitions();
        if (propergateToSubReports) {
            int count = this.reportDocument.getSubDocumentCount();
            for (int idx = 0; idx < count; ++idx) {
                ReportDocument subrpt = this.reportDocument.getSubDocument(idx);
                DataSourceManager subProvider = (DataSourceManager) subrpt.getDocumentProvider();
                subProvider.propagateChanges(
                        stringComparisonDiffer,
                        propergateToSubReports
                );
            }
        }
    }

    /**
     * Only SQL expression fields that the report uses and that are not up to date are resolved
     * again. The first failure stops the loop and is wrapped in a DataEngineException.
     */
    private void refreshFieldDefinitions() throws DataEngineException {
        ReportDefinitionView reportDefinition = this.reportDocument.getReportDefinition();
        ReadContext formatProps = reportDefinition.getFormatProperties();
        int fieldCount = formatProps.getSqlExpressionCount();
        for (int idx = 0; idx < fieldCount; ++idx) {
            SqlExpressionField field = formatProps.getSqlExpressionField(idx);
            if (reportDefinition.isFieldUsed(field) && !field.isUpToDate()) {
                try {
                    field.resolveFields();
                } catch (FormulaEvaluationException ex) {
                    throw new DataEngineException(ex);
                }
            }
        }
    }

    /**
     * Gathers every formula that must recompile from four places: report fields, the group
     * selection formula, the record selection formula and condition formulas. It then recompiles
     * them all in one call against the document's parameters.
     */
    private void recompileFormulas(boolean contextChanged)
            throws DataEngineException {
        ReportDefinitionView reportDefinition = this.reportDocument.getReportDefinition();
        ReadContext formatProps = reportDefinition.getFormatProperties();
        // This list is also passed to needsRecompile. A field already queued makes its dependents
        // count as needing a recompile as well.
        List fomulasToRecompile = new ArrayList();

        // handle all report fields.
        int fieldCount = formatProps.getFieldCount(false, true);
        for (int idx = 0; idx < fieldCount; ++idx) {
            FieldDefinition field = formatProps.getField(idx, false, true);
            if (this.needsRecompile(field, fomulasToRecompile, contextChanged)) {
                field.markForRecompile();
                fomulasToRecompile.add(field);
            }
        }

        ReportFormula groupSort = reportDefinition.getGroupSelectionFormula();
        if (groupSort != null && this.needsRecompile(groupSort, fomulasToRecompile, contextChanged)) {
            groupSort.markForRecompile();
            fomulasToRecompile.add(groupSort);
        }
        ReportFormula recordSelection = reportDefinition.getRecordSelectionFormula();
        if (recordSelection != null && this.needsRecompile(recordSelection, fomulasToRecompile, contextChanged)) {
            recordSelection.markForRecompile();
            fomulasToRecompile.add(recordSelection);
        }
        boolean fullProperties = false;
        boolean includeExperts = true;

        int formulaCount = formatProps.getConditionFormulaCount(fullProperties, includeExperts);
        for (int idx = 0; idx < formulaCount; ++idx) {
            ReportFormula expr = formatProps.getConditionFormula(
                    idx,
                    fullProperties,
                    includeExperts
            );
            if (this.needsRecompile(expr, fomulasToRecompile, contextChanged)) {
                expr.markForRecompile();
                fomulasToRecompile.add(expr);
            }
        }

        // Nothing is recompiled when the list is empty. A FormulaException is logged and rethrown
        // as a DataEngineException.
        if (fomulasToRecompile.size() > 0) {
            if (log.isInfoEnabled())
                log.info(
                        new StringBuffer().append(
                                "Need to recompile formulas, the number of formulas needed to recompile is ")
                                .append(fomulasToRecompile.size())
                                .toString()
                );
            ReportParameters parameters = this.getReportDocument().getReportParameters();
            try {
                reportDefinition.recompileFormulas(parameters, fomulasToRecompile.iterator());
            } catch (FormulaException ex) {
                log.error("Formula error: recompile formulas failed", ex);
                throw new DataEngineException(ex);
            }
        }
    }

    /**
     * Returns false for a field the report does not use. A used field returns true unless it is a
     * formula with none of the listed dependencies that is not yet queued. Such a formula is then
     * decided by its operands, recursively. A used field that is not a formula field falls through
     * to true as well.
     */
    private boolean needsRecompile(FieldDefinition field,
                                   List formulaToRecompile,
                                   boolean contextChanged
    ) {
        if (!((ReportDefinitionView) this.reportDocument.getReportDefinition()).isFieldUsed(field))
            return false;
        // For example, formula A uses formula B, and B depends on a parameter. B fails this test
        // and returns true, so the operand loop returns true for A. With contextChanged false, a
        // dependence on string comparison does not count.
        if (field.isFormulaField() && !field.dependsOnDateTime() && !field.dependsOnParameter() && !field.dependsOnPromptParameter() && // not depends on parameter field.
                !field.dependsOnGroupingLevel() && // not depends on grouping level
                !(contextChanged && field.dependsOnStringComparison()) && !formulaToRecompile.contains(field)
                ) {
            // Only operands that are FieldDefinition objects are followed. Other operand kinds
            // never force a recompile.
            Iterator opFields = field.getFormulaInfo().getOperandFields().iterator();
            while (opFields.hasNext()) {
                FieldDefinition2 operand = (FieldDefinition2) opFields.next();
                if (operand instanceof FieldDefinition && this.needsRecompile(
                        (FieldDefinition) operand,
                        formulaToRecompile,
                        contextChanged
                )) {
                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuffer().append(field.toString())
                                .append(" needs recompile")
                                .toString()
                        );
                        log.debug(new StringBuffer().append(
                                "One of the operands: ").append(operand.toString())
                                          .append(" needs recompile").toString());
                    }
                    return true;
                }
            }
            return false;
        }
        // The debug lines only explain why true is returned, and the result does not depend on
        // them.
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(field.toString())
                              .append(" needs recompile")
                              .toString()
            );
            if (field.dependsOnDateTime())
                log.debug("The formula depends on date time field");
            if (field.dependsOnParameter())
                log.debug("The formula depends on parameter field");
            if (field.dependsOnPromptParameter())
                log.debug("The formula depends on parameter field");
            if (field.dependsOnGroupingLevel())
                log.debug("The formula depends on groupingLevel");
            if (contextChanged && field.dependsOnStringComparison())
                log.debug("String comparison is changed and the formula depends on string comparison");
        }
        return true;
    }

    /**
     * Verifies the tables against a mapping. When the verifier reports changes, the document's
     * provider resets its own state and its subreports' state (reentrant true), and the document
     * is flagged as changed. It returns the verifier so the caller can read what differed.
     */
    public ReportTableVerifier verifyDatabaseWithMapping(MappingSpec rptTableMap,
                                                                 boolean strict
    ) throws DataEngineException {
        if (log.isInfoEnabled())
            log.info("Verifying database (with mapping)");
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        reportDef.prepareDatabase();
        DataInterface dataInterface = reportDef.getDataInterface();
        ReportTableVerifier info;
        try {
            // A connection or query engine failure is logged and rethrown before
            // finishDatabaseVerification runs.
            info = dataInterface.createVerifier(rptTableMap, null, strict);
        } catch (ConnectionException ex) {
            log.error("DatabaseConnection error: verify database failed.");
            throw new DataEngineException(ex);
        } catch (QueryEngineException ex) {
            log.error("QueryEngine error: verify database failed.");
            throw new DataEngineException(ex);
        }
        if (info.hasChanges()) {
            ((DataSourceManager) this.reportDocument.getDocumentProvider()).resetState(true);
            this.reportDocument.setDataChanged(true);
        }
        try {
            reportDef.finishDatabaseVerification();
        } catch (FormulaEvaluationException ex) {
            throw new DataEngineException(ex);
        }
        if (log.isInfoEnabled())
            log.info("End verifying database");
        return info;
    }

    /**
     * Refreshes the data interface's tables using the parameter values of a view state, resets
     * state if anything changed, then verifies each subreport strictly. A view state that this
     * call creates for the purpose is removed again at the end.
     */
    public void verifyDatabase(boolean strict,
                               boolean refreshTables,
                               boolean refreshFields
    ) throws DataEngineException {
        if (log.isInfoEnabled())
            log.info("Verifying database");
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        reportDef.prepareForChecks();
        reportDef.prepareDatabase();
        DataInterface dataInterface = reportDef.getDataInterface();
        DataEngineFactory views = this.getViewStateManager();
        ViewState viewState = null;
        boolean needsRestore = false;
        // The search order for a view state is this document's, then the parent's (for a
        // subreport), and finally a new one obtained for the parent document. Only the new one is
        // marked for removal.
        viewState = views.findViewState(this.reportDocument, true, true);
        if (viewState == null && !this.reportDocument.isMainReport()) {
            ReportDocument mainDocument = this.reportDocument.getParentDocument();
            viewState = views.findViewState(mainDocument, true, true);
        }
        if (viewState == null) {
            ReportDocument mainDocument = this.reportDocument.getParentDocument();
            viewState = views.getViewState(mainDocument, true, true);
            needsRestore = true;
        }
        // The parameter values come from the view state's node for this document.
        DataSourceParameters params =
                viewState.getState().findNode(this.reportDocument);
        FieldSet mainRangeParams =
                new QueryParameterList();
        FieldSet alertRangeParams =
                new QueryParameterList();
        // Only main-range and alert-range parameters are used, each with its first value, or null
        // when it has none. Alert-range parameters are applied to the connection before the tables
        // refresh. Main-range ones are passed to refreshTables.
        try {
            int count = params.getRowCount();
            for (int idx = 0; idx < count; ++idx) {
                ParameterValue currentValue = params.getRow(idx);
                ParameterFieldDefinition currentField = currentValue.getParameterField();
                if (currentField.getRangeKind() == ParameterRangeKind.MAIN_RANGE || currentField.getRangeKind() == ParameterRangeKind.ALERT_RANGE) {
                    FieldValue currentParam = null;
                    if (currentValue.getValueCount() > 0)
                        currentParam = currentValue.getValue(0);
                    QueryParameter newParam = dataInterface.createParameter(
                            currentField,
                            currentParam
                    );
                    if (currentField.getRangeKind() == ParameterRangeKind.MAIN_RANGE)
                        mainRangeParams.add(newParam);
                    else
                        alertRangeParams.add(newParam);
                }
            }
            if (alertRangeParams.size() > 0)
                dataInterface.updateConnectionParams(alertRangeParams);
        } catch (DataInterfaceException ex) {
            throw new DataEngineException(ex);
        }
        int rangeIndex = -1;
        boolean noImmediateExecution = false;
        // ChangeFlags is an inner class, so it is bound to this data interface. refreshTables
        // fills in its fields.
        DataInterface.ChangeFlags changeFlags = dataInterface.new ChangeFlags();
        try {
            dataInterface.refreshTables(strict,
                    changeFlags,
                    mainRangeParams,
                    rangeIndex,
                    noImmediateExecution,
                    refreshTables,
                    refreshFields
            );
        } catch (ConnectionException ex) {
            log.error("DatabaseConnection error: verify database failed.");
            // In strict mode a connection failure is only logged, and verification goes on with
            // whatever change flags were set. Other failures always abort.
            if (!strict)
                throw new DataEngineException(ex);
        } catch (DataInterfaceException ex) {
            log.error("DataInterface error: verify database failed.");
            throw new DataEngineException(ex);
        } catch (QueryEngineException ex) {
            log.error("QueryEngine error: verify database failed.");
            throw new DataEngineException(ex);
        }
        // Any set change bit, or the hasChanges flag, counts as a change and resets the document's
        // state.
        boolean hasChanges = changeFlags.changeBits != 0 || changeFlags.hasChanges;
        if (hasChanges && log.isDebugEnabled()) {
            log.debug("Verify database: change detected. Report may be not be shown correctly.");
        }
        ReadContext props = reportDef.getFormatProperties();
        // The format properties are marked verified even when changes were found.
        props.setVerified(true);
        if (hasChanges) {
            ((DataSourceManager) this.reportDocument.getDocumentProvider()).resetState(true);
            this.reportDocument.setDataChanged(true);
        }
        // Subreports are verified strictly with the same refresh flags, and this before this
        // report finishes its own verification.
        int count = this.reportDocument.getSubDocumentCount();
        for (int idx = 0; idx < count; ++idx) {
            ReportDocument subrpt = this.reportDocument.getSubDocument(idx);
            DataSourceManager subProvider = (DataSourceManager) subrpt.getDocumentProvider();
            subProvider.verifyDatabase(
                    true,
                    refreshTables,
                    refreshFields
            );
        }
        try {
            reportDef.finishDatabaseVerification();
        } catch (FormulaEvaluationException ex) {
            throw new DataEngineException(ex);
        }
        if (needsRestore) {
            views.removeViewState(viewState);
        }
        if (log.isInfoEnabled())
            log.info("End verifying database");
    }

    /**
     * Returns false for no state. Otherwise the checks run in order: uninitialised document
     * parameters, an invalid state, then new values seen by the parameter provider. The first that
     * applies returns true.
     */
    boolean needsParameterUpdate(CrossTabDataState newParamState) {
        if (newParamState == null)
            return false;
        if (!this.reportDocument.areParametersInitialized())
            return true;
        if (!newParamState.isValid()) {
            if (log.isInfoEnabled())
                log.info("Report parameters is not valid");
            return true;
        }
        if (((ParameterValueProvider) this.parameterState).isModified()) {
            if (log.isInfoEnabled())
                log.info("Detected new parameter values - report parameters has changed");
            return true;
        }
        return false;
    }

    /**
     * Only a main report acts. It resets the view state of every section in the tree with no
     * starting state, then clears the cache of each view state in the factory.
     */
    public void resetParameterStates() {
        if (this.getReportDocument().isMainReport()) {
            this.resetViewStates(null);
            if (this.viewStates != null) {
                int stateCount = this.viewStates.getViewStateCount();
                for (int idx = 0; idx < stateCount; ++idx) {
                    ViewState state = this.viewStates.getViewStateAt(idx);
                    state.clearCache();
                }
            }
        }
    }

    /**
     * Validates a view state's parameters and applies them to the sections. A null state is a
     * no-op.
     */
    void handleParameterChanges(ViewState state) throws DataEngineException {
        if (log.isInfoEnabled())
            log.info("Handling report parameters changes");
        CrossTabDataState crosstabReportState = state.getState();
        if (crosstabReportState == null) {
            if (log.isInfoEnabled())
                log.info("Report parameters is null, nothing changed");
            return;
        }
        this.reportDocument.prepareParameters();

        if (log.isInfoEnabled())
            log.info("Validating report parameters");
        crosstabReportState.validate();

        // A main report throws when any subreport still needs prompting, and so does any report
        // when it needs prompting itself. This happens before any view state is reset, so a prompt
        // leaves the sections unchanged.
        if (this.reportDocument.isMainReport()) {
            ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
            for (int idx = 0; idx < reportDef.getSubreportCount(); ++idx) {
                if (reportDef.getSubreportObject(idx).getSubreportDocument().getDocumentProvider().getParameterState().isPromptRequired())
                    throw new ParameterValuesRequiredException();
            }
        }
        if (this.parameterState.isPromptRequired())
            throw new ParameterValuesRequiredException();

        // The root section of the view takes the new state, and then every section of every
        // subreport does. The provider's modified flag is cleared only after all of this succeeds.
        DataSection rootDataSource = state.getDataSource();
        if (rootDataSource != null) {
            rootDataSource.getParameters().resetViewState(false,
                    null,
                    crosstabReportState
            );
        }
        this.resetNestedViewStates(crosstabReportState);
        ((ParameterValueProvider) this.parameterState).setModified(false);
    }


    /**
     * Each section is flushed before it is saved into the document storage, and saving is skipped
     * when the document disables it. Both change stores flush last, and their getters create them
     * if they are absent.
     */
    public void flushChanges() {
        for (int idx = 0; idx < this.dataSources.size(); idx++) {
            DataSection source = (DataSection) this.dataSources.get(idx);
            source.flush();
            if (!this.reportDocument.isSaveDisabled())
                source.saveTo(this.reportDocument.getStorageDirectory());
        }
        CrossTabGridStream changes = this.getDataSourceChanges();
        Assert.check(changes != null);
        changes.flush();
        this.getDataSourceChangesCache().flush();
    }


    /**
     * Applies one comparison result: it refreshes the saved state and removes skipped grids when
     * asked, then invalidates each changed crosstab, analysis object and image. keepCache is false
     * for each of these calls.
     */
    private void handleReportChanges(SavedItem savedItem) {
        if (log.isInfoEnabled())
            log.info("Data Source Manager handling report changes");

        if (savedItem.needsStateRefresh())
            this.reportState.refresh();
        if (savedItem.needsGridCleanup())
            this.getAnalysisObjects().removeSkippedGrids();
        boolean keepCache = false;
        if (savedItem.getChangedCrosstabCount() > 0) {
            if (log.isInfoEnabled())
                log.info(new StringBuffer().append(
                        "Handle crosstab changes. ").append(savedItem.getChangedCrosstabCount())
                                 .append(" crosstab objects are changed")
                                 .toString());
            // A changed crosstab loses its cached state and its entry in the grid stream.
            for (int disturbed = 0; disturbed < savedItem.getChangedCrosstabCount(); ++disturbed) {
                CrossTabReportObject grid = savedItem.getChangedCrosstab(disturbed);
                this.crosstabStates.clear(grid, keepCache);
                this.getDataSourceChanges().invalidate(grid);
            }
        }
        if (savedItem.getChangedAnalysisObjectCount() > 0) {
            if (log.isInfoEnabled())
                log.info(
                        new StringBuffer().append(
                                "Handle analysis object changes. ").append(savedItem.getChangedAnalysisObjectCount())
                                .append(" analysis objects are changed")
                                .toString());
            // A changed analysis object is invalidated and its crosstab state cleared. A changed
            // image (below) is invalidated but its state is refreshed rather than cleared.
            for (int idx = 0; idx < savedItem.getChangedAnalysisObjectCount(); ++idx) {
                ReportObjectBase changedObj = savedItem.getChangedAnalysisObject(idx);
                this.analysisObjects.invalidate(changedObj);
                this.crosstabStates.clear(changedObj, keepCache);
            }
        }
        if (savedItem.getChangedImageCount() > 0) {
            if (log.isInfoEnabled())
                log.info(
                        new StringBuffer().append(
                                "Handle analysis object images changes. ").append(savedItem.getChangedImageCount())
                                .append(" analysis object images are changed")
                                .toString());
            for (int idx = 0; idx < savedItem.getChangedImageCount(); ++idx) {
                ReportObjectBase changedObj = savedItem.getChangedImageObject(idx);
                this.analysisObjects.invalidate(changedObj);
                this.crosstabStates.refresh(changedObj, keepCache);
            }
        }
    }

    int getFormatLevel(int areaIndex) {
        return this.computeFormatLevel(areaIndex);
    }

    /**
     * Finds the deepest level that must be formatted for an area. It starts from the innermost
     * visible section and is raised to the level of every variable and running total used at each
     * level up to it.
     */
    private int computeFormatLevel(int areaIndex) {
        int levelToFormat;
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        // Levels run from 0 (report sections) through each group level to groupCount + 1 (detail).
        int detailLevel = reportDef.getGroupCount() + 1;
        levelToFormat = this.findLowestGroupLevel(areaIndex);
        // one set per level holding the fields formatted at that level
        Set[] varsPerLevel = this.buildLevelSets();
        // level of the formulas that use each variable
        Map varToLevels = this.buildVariableLevelMap(varsPerLevel);
        // raise the level to what the fields of each level depend on
        for (int lvlBeingChecked = 0; lvlBeingChecked <= levelToFormat; ++lvlBeingChecked) {
            int max = this.computeMaxLevel(lvlBeingChecked,
                    varsPerLevel,
                    varToLevels
            );
            levelToFormat = Math.max(levelToFormat, max);
            if (levelToFormat >= detailLevel)
                break;
        }
        // subreports also format down to the deepest level using a local variable
        if (levelToFormat != detailLevel &&
                !this.getReportDocument().isMainReport()) {
            int localLevel = this.findHighestLocalLevel(varsPerLevel);
            levelToFormat = Math.max(levelToFormat, localLevel);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(
                    "The detail level to format is ").append(detailLevel)
                              .toString());
            log.debug(new StringBuffer().append(
                    "The lowest level to format is ")
                              .append(levelToFormat)
                              .toString());
        }
        return levelToFormat;
    }

    /**
     * Returns the detail level when the detail area is visible at this index. Otherwise it returns
     * the group level of the innermost visible group area, or 0 when all are hidden.
     */
    private int findLowestGroupLevel(int areaIndex) {
        ReportDefinitionView reportDef = (ReportDefinitionView) this.reportDocument.getReportDefinition();
        if (!reportDef.getDetailArea().isHiddenAt(areaIndex)) {
            return reportDef.getGroupCount() + 1;
        }
        for (int level = reportDef.getGroupCount(); level > 0; --level) {
            SectionLayout.GroupAreaPair gap = reportDef.getGroupArea(level - 1);
            if (!gap.isHiddenAt(areaIndex))
                return gap.getGroupLevel();
        }
        return 0;
    }

    /**
     * Builds one set of referenced fields per level, sized detail level + 1. Report sections feed
     * index 0, detail sections the detail index, and group sections their own group level. One
     * TraversalContext is shared across all sections.
     */
    private Set[] buildLevelSets() {
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        int detailLevel = reportDef.getGroupCount() + 1;
        int sectionCount = reportDef.getSectionCount();
        HashSet[] varsPerLevel = new HashSet[detailLevel + 1];
        for (int idx = 0; idx < varsPerLevel.length; idx++) {
            varsPerLevel[idx] = new HashSet();
        }
        TraversalContext context = new TraversalContext();
        for (int idx = 0; idx < sectionCount; ++idx) {
            SectionLayout section = reportDef.getSectionLayout(idx);
            int startLevel;
            HashSet vars;
            if (section.isReportSection()) {
                vars = varsPerLevel[0];
            } else if (section.isDetailSection()) {
                vars = varsPerLevel[detailLevel];
            } else {
                startLevel = section.getGroupLevel();
                vars = varsPerLevel[startLevel];
            }
            section.collectReferences(vars, context);
        }
        return varsPerLevel;
    }

    /**
     * Maps each variable of a formula that is not precomputed to the level where that formula
     * appears. Levels are visited in ascending order and later puts overwrite, so a variable used
     * at several levels keeps the deepest one.
     */
    private Map buildVariableLevelMap(Set[] varsPerLevel) {

        Map varToLevels = new HashMap();
        int startLevel = varsPerLevel.length;
        for (int level = 0; level < startLevel; ++level) {
            Iterator opFields = varsPerLevel[level].iterator();
            while (opFields.hasNext()) {
                FieldDefinition2 field = (FieldDefinition2) opFields.next();
                if (field instanceof ReportFormula) {
                    if (!field.isPrecomputed()) {
                        ReportFormula formula = (ReportFormula) field;
                        if (formula.hasVariables()) {
                            Iterator formulaVars = formula.getFormulaInfo()
                                    .getVariables()
                                    .iterator();
                            while (formulaVars.hasNext()) {
                                FormulaVariable var = (FormulaVariable) formulaVars.next();
                                varToLevels.put(var, new Integer(level));
                            }
                        }
                    }
                }
            }
        }
        return varToLevels;
    }

    /**
     * Folds computeOperandLevel over every field referenced at one level, starting from that
     * level. Each operand receives the running maximum as its input level.
     */
    private int computeMaxLevel(int start, Set[] fieldsPerLevel, Map levels) {
        int curmax = start;
        Iterator operands = fieldsPerLevel[start].iterator();
        while (operands.hasNext()) {
            FieldDefinition2 operand = (FieldDefinition2) operands.next();
            int level = this.computeOperandLevel(curmax,
                    operand,
                    fieldsPerLevel,
                    levels
            );
            curmax = Math.max(curmax, level);
        }
        return curmax;
    }

    /**
     * Returns the level an operand needs, never less than inputLevel. A formula that is not
     * precomputed takes the deepest level mapped for its variables, and unmapped variables are
     * ignored. Operands of other kinds leave inputLevel unchanged.
     */
    private int computeOperandLevel(int inputLevel,
                                    FieldDefinition2 op,
                                    Set[] fieldsPerLevel,
                                    Map levels
    ) {
        int result = inputLevel;
        if (op instanceof ReportFormula) {

            if (op.isPrecomputed()) {
                // precomputed formulas add no level
            } else {
                // the formula works at the deepest level of the variables it uses
                ReportFormula posterFormula = (ReportFormula) op;
                Iterator variables = posterFormula.getFormulaInfo()
                        .getVariables()
                        .iterator();
                while (variables.hasNext()) {
                    FormulaVariable var = (FormulaVariable) variables.next();
                    Integer varLevel = (Integer) levels.get(var);
                    if (varLevel != null && varLevel.intValue() > result) {
                        result = varLevel;
                    }
                }
            }
        } else if (op instanceof RunningTotalField) {
            // A running total first takes the deeper of the levels of its summarized field and its
            // condition field. Its evaluate and reset conditions can then raise the result.
            RunningTotalField rt = (RunningTotalField) op;
            result = Math.max(inputLevel,
                    computeOperandLevel(inputLevel,
                            rt.getSummarizedField(),
                            fieldsPerLevel,
                            levels
                    )
            );
            result = Math.max(result,
                    computeOperandLevel(result,
                            rt.getConditionField(),
                            fieldsPerLevel,
                            levels
                    )
            );
            // evaluation and reset conditions of kinds 0, 1 and 3 need the
            // detail level, kind 2 needs the level the condition names.
            int detailLevel = ((ReportDefinitionView) this.reportDocument.getReportDefinition()).getGroupCount() + 1;
            RunningTotalCondition cond = rt.getEvaluateCondition();

            switch (cond.getKind().value()) {
                case 0:
                case 1:
                case 3:
                    result = detailLevel;
                    break;
                case 2:
                    int evalLevel = cond.getGroupLevel();
                    // For example, a kind-2 condition on group level 1 with a running result of 2
                    // leaves 2. Kinds 0, 1 and 3 overwrite the result with the detail level, which
                    // is the maximum anyway.
                    result = Math.max(result, evalLevel);
                    break;
                default:
                    break;
            }
            cond = rt.getResetCondition();
            switch (cond.getKind().value()) {
                case 0:
                case 1:
                case 3:
                    result = detailLevel;
                    break;
                case 2:
                    int resetLevel = cond.getGroupLevel();
                    result = Math.max(result, resetLevel);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Scans from the deepest level upward and returns the first level with a formula, not
     * precomputed, that uses a LOCAL-scope variable. It returns 0 when there is none.
     */
    private int findHighestLocalLevel(Set[] varsPerLevel) {
        int countEm = varsPerLevel.length;
        for (int level = countEm - 1; level >= 0; --level) {
            Iterator itr = varsPerLevel[level].iterator();
            while (itr.hasNext()) {
                FieldDefinition2 field = (FieldDefinition2) itr.next();
                if (field instanceof ReportFormula) {
                    if (!field.isPrecomputed()) {
                        ReportFormula form = (ReportFormula) field;
                        if (form.hasVariables()) {
                            Set formVars = form.getFormulaInfo().getVariables();
                            Iterator formItr = formVars.iterator();
                            while (formItr.hasNext()) {
                                FormulaVariable var = (FormulaVariable) formItr.next();
                                if (var.getScope() == FormulaVariable.Scope.LOCAL)
                                    return level;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }


    /**
     * The argument is not read. The list always comes from the saved-data state, which must
     * already exist.
     */
    List getDataSourceList(DataSection relativeTo) {
        return this.reportState.getSavedDataSources();
    }

    void onReset() {

    }

    /**
     * With no data interface this returns true. Otherwise it returns the interface's isInitialized
     * value.
     */
    public boolean isDatabaseDisconnected() {
        DataInterface dataInterface = ((ReportDefinitionView) this.reportDocument.getReportDefinition()).getDataInterface();
        return dataInterface != null ? dataInterface.isInitialized() : true;
    }

    /**
     * A null section fails the assertion. Sections are only appended, so earlier indexes stay
     * stable.
     */
    void addDataSource(DataSection dataSource) {
        Assert.check(dataSource != null);
        this.dataSources.add(dataSource);
    }

    /**
     * Reuse is tried only for parameters that carry range info or no drill-down indexes, and it
     * matches existing sections by equals. Other parameters always get a new section when
     * generateResults is true, and null otherwise.
     */
    DataSection findOrCreateDataSource(DataSourceParameters params,
                                       boolean generateResults
    ) throws DataEngineException {

        if (params.getRangeInfo() != null ||
                params.getIndexes().getDepth() == 0) {
            Iterator iter = this.dataSources.iterator();
            while (iter.hasNext()) {
                DataSection existingDataSource = (DataSection) iter.next();
                DataSourceParameters sourceParams = existingDataSource.getParameters();
                if (params.equals(sourceParams))
                    return existingDataSource;
            }
        }
            if (!generateResults)
                return null;
            if (log.isInfoEnabled()) {
                log.info(new StringBuffer().append(
                        "Fetching new Subreport DataSource: ").append(params.getDefinition()
                                                                              .toString())
                                 .toString());
                if (log.isDebugEnabled()) {
                    if (params != null) {
                        log.debug("Key:");
                        log.debug(new StringBuffer().append(
                                "DSParameter: ").append(params.toString())
                                          .toString());
                    }
                    log.debug("Suitors: ");
                    if (params.getRangeInfo() != null ||
                            params.getIndexes()
                                    .getDepth() == 0) {
                        Iterator iter = this.dataSources.iterator();
                        while (iter.hasNext()) {
                            DataSection existingDataSource = (DataSection) iter.next();
                            DataSourceParameters sourceParams = existingDataSource.getParameters();
                            log.debug(new StringBuffer().append(
                                    "DSParameters ")
                                              .append(sourceParams.toString())
                                              .toString());
                        }
                    }
                }
            }
            return this.createDataSource(params);
        }

    /**
     * Lookup only. It returns null rather than creating a section.
     */
    DataSection getDataSource(DataSourceParameters params)
            throws DataEngineException {
        return this.findOrCreateDataSource(params, false);
    }

    /**
     * Creates a section. A plain one is a StandardDataSource, linked to an alert source when named
     * parameters are needed. A drill-down one is a NestedSectionCursor over a collected root. The
     * saved state is created here first if it is missing.
     */
    private DataSection createDataSource(DataSourceParameters params)
            throws DataEngineException {
        if (log.isInfoEnabled())
            log.info("Creating new data source");
        ReportDefinition definition = this.reportDocument.getReportDefinition();
        if (this.reportState == null) {
            if (log.isInfoEnabled())
                log.info("Create new report state");
            this.reportState = new SavedReportState(this.reportDocument.getReportDefinition());
        }

        Assert.check(params != null);
        IndexPath indexes = params.getIndexes();
        int indexCount = indexes.getDepth();
        boolean isDrillDownSource = indexCount != 0;
        boolean hasNamedParams = params.needsNamedParameters();
        // A copy of the caller's parameters is kept, so the new section does not share the
        // caller's object.
        DataSourceParameters newParams = new DataSourceParameters(params);
        if (!isDrillDownSource) {
            if (log.isDebugEnabled()) {
                if (hasNamedParams)
                    log.debug("Create an alert data source");
                else
                    log.debug("Create a regular data source");
            }
            StandardDataSource newSource = new StandardDataSource(definition, newParams, this,
                    this.reportDocument.getStorageDirectory());
            // An alert source needs a base section. An equivalent one is reused when it exists,
            // otherwise one is made from a copy without range info and named parameters. That base
            // is added to the list before the new source.
            if (hasNamedParams) {
                DataSection alertSource = this.findExistingDataSource(params);
                if (alertSource == null) {
                    newParams = new DataSourceParameters(params);
                    newParams.setRangeInfo(null);
                    newParams.clearNamedParameters();
                    alertSource = this.createDataSource(newParams);
                    Assert.check(alertSource != null);
                }
                newSource.setUpAlertDataSource(alertSource);
                if (log.isDebugEnabled()) {
                    log.debug("Create an alert data source");
                }
            }
            this.addDataSource(newSource);
            return newSource;
        }
        else {
            if (log.isDebugEnabled())
                log.debug("Create a drilldown data source");
            // The root comes from an equivalent existing section, or is created from a copy
            // stripped of range info and named parameters.
            DataSection rootSource = this.findExistingDataSource(params);
            if (rootSource == null) {
                newParams.setRangeInfo(null);
                newParams.clearNamedParameters();
                if (log.isDebugEnabled())
                    log.debug("Create root data source");
                rootSource = this.createDataSource(newParams);
                Assert.check(rootSource != null);
            }
            // The root is checked for changes and, if its first pass has not run, collected from
            // position 0 before the drill-down reads its ranges.
            this.checkForDataSourceChanges(rootSource);
            if (!rootSource.hasNext()) {
                if (log.isDebugEnabled())
                    log.debug("Root data source has not finished first pass yet.");
                rootSource.collect(
                        0,
                        false
                );
            }
            // A root with ordinal 0 after collection counts as having no records, and drill-down
            // creation fails.
            if (rootSource.getOrdinal() == 0) {
                log.error("There are no records in the root data source, not allow drilldown views to be created");
                throw new DataEngineException(DataEngineResources.getFactory(),
                        "FailedToCreateDataSource"
                );
            }
            // This writes into the caller's params as well as into the copy handed to the cursor.
            // The cursor shares the root's storage.
            params.setRangeInfo(rootSource.findHandler(indexes));
            NestedSectionCursor drillDownSource =
                    new NestedSectionCursor(rootSource,
                                                     new DataSourceParameters(params),
                                                     rootSource.getStorage()
                    );
            this.addDataSource(drillDownSource);
            return drillDownSource;
        }
    }

    /**
     * Returns the first section in list order that is equivalent to params, walked up its getRoot
     * chain until a section is its own root or has none. Unnamed parameters are required only when
     * params needs named parameters yet has no range info and no ranges.
     */
    private DataSection findExistingDataSource(DataSourceParameters params) {
        boolean requireUnnamedParams =
                params.needsNamedParameters() && params.getRangeInfo() == null && params.getRangeCount() == 0;
        Iterator itr = this.dataSources.iterator();
        while (itr.hasNext()) {
            DataSection dataSource = (DataSection) itr.next();
            DataSourceParameters dataSourceParameters = dataSource.getParameters();
            boolean equivalent = params.isEquivalent(dataSourceParameters,
                    true,
                    requireUnnamedParams
            );
            if (equivalent) {
                while (true) {
                    DataSection parent = dataSource.getRoot();
                    if (parent == dataSource || parent == null)
                        break;
                    dataSource = parent;
                }
                return dataSource;
            }
        }
        return null;
    }


    /**
     * Reads every section from the document's data-source stream. A missing stream or an
     * IOException becomes a ReportException. The stream is closed in finally, even when reading
     * fails.
     */
    public void loadDataSources() throws ReportException {
        if (log.isInfoEnabled())
            log.info("Loading data sources");
        if (this.reportState == null) {
            this.reportState = new SavedReportState(this.reportDocument.getReportDefinition());
        }
        try {
            DocumentInputStream dataSourceStream =
                    this.reportDocument.openDataSourceStream();
            if (dataSourceStream == null) {
                log.error(
                        "Load data sources failed: invalid data source stream - failed to create data source stream");
                throw new ReportException(DataEngineResources.getFactory(),
                                                   "InvalidDataSourceStream"
                );
            }
            try {
                StorageStreams.CrossTabIO ctio = new StorageStreams.CrossTabIO();
                // Arguments are evaluated left to right, so openRecordReader fills ctio before
                // ctio.encryption is read for the second argument.
                this.readDataSources(StorageStreams.openRecordReader(
                        dataSourceStream,
                        1793,
                        1793,
                        ctio
                ), ctio.encryption);
            } finally {
                dataSourceStream.close();
            }
        } catch (IOException ex) {
            log.error(
                    "Load data sources failed: invalid data source stream - failed to read data from data source stream");
            throw new ReportException(DataEngineResources.getFactory(),
                                               "InvalidDataSourceStream",
                                               ex
            );
        }
    }


    /**
     * The stream name is the prefix, the version and the suffix "l" joined together; version 3
     * gives "DataSourceManager 3l". The stream is written with this manager's encryption settings.
     */
    public void saveDataSourceStream(int streamVersion)
            throws ReportException {
        DirectoryEntry parentEntry = this.reportDocument.getStorageDirectory();
        try {
            ObjectWriter ctow = StorageStreams.createObjectWriter(
                    parentEntry,
                    new StringBuffer().append(
                            "DataSourceManager ")
                            .append(streamVersion)
                            .append("l")
                            .toString(),
                    1793,
                    this.getEncryption()
            );

            this.writeDataSources(ctow);
            ctow.close();
        }
        catch (IOException ioe) {
            log.error(ioe);
            throw new ReportException(ioe);
        }
    }


    /**
     * Reads the layout that writeDataSources writes: a header record with the block count and an
     * optional record-cache flag, then per block a count record, the saved state, one typed record
     * per section and an end record. Then comes the optional record cache and a closing record.
     * The order must match the writer exactly.
     */
    void readDataSources(RecordReader istream, EncryptionSettings encryption)
            throws ReportException {
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        istream.readRecordHeader(1, 1793, 2);
        int dataVectorCount = istream.readInt();
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(
                    "The number of saved data blocks is ")
                              .append(dataVectorCount)
                              .toString());
        }
        boolean hasInstances = false;

            // The flag is read only when the record still has bytes left, and stays false
            // otherwise.
            if (istream.getRemainingLength() > 0) {
                hasInstances = istream.readBoolean();
            }
            istream.skipToRecordEnd();

        for (int idx = 0; idx < dataVectorCount; ++idx) {

            istream.readRecordHeader(3, 1793, 2);
            int dataSourceCount = istream.readInt();
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(
                        "The number of data sources is ")
                                  .append(dataSourceCount)
                                  .toString());
            }
            int groupStartLevel = 0;
            int groupEndLevel = 0;

                // Without the extra bytes the levels default to 0 and groupCount + 1. The levels
                // are only logged here.
                if (istream.getRemainingLength() > 0) {
                    groupStartLevel = istream.readInt();
                    groupEndLevel = istream.readInt();
                } else {
                    groupEndLevel = reportDef.getGroupCount() + 1;
                }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append(
                        "Group start level for the data source manager is ")
                                  .append(groupStartLevel)
                                  .toString());
                log.debug(new StringBuffer().append(
                        "Group end level for the data source manager is ")
                                  .append(groupEndLevel)
                                  .toString());
            }
            istream.skipToRecordEnd();
            if (this.reportState == null) {
                this.reportState = new SavedReportState(this.reportDocument.getReportDefinition());
            }
            this.reportState.read(istream);
            for (int sourceIdx = 0; sourceIdx < dataSourceCount; sourceIdx++) {
                istream.readRecordHeader(54, 1793, 2);
                // The kind decides the reader: 1 for a standard section, 2 for a nested cursor.
                // Any other kind fails the assertion and adds nothing.
                DataSourceKind dataSourceType = DataSourceKind.fromValue(istream.readShort());
                int savedEmptyFlag = 0;

                    // The optional trailing boolean is read and discarded.
                    if (istream.getRemainingLength() > 0)
                        istream.readBoolean();

                istream.skipToRecordEnd();

                DataSection newDataSource = null;
                switch (dataSourceType.value()) {
                    case 1:
                        newDataSource = StandardDataSource.createDataSource(
                                istream,
                                encryption,
                                this.reportDocument,
                                null,
                                this
                        );
                        break;
                    case 2:
                        newDataSource = NestedSectionCursor.create(
                                istream,
                                encryption,
                                this.reportDocument,
                                null,
                                this
                        );
                        break;
                    default:
                        Assert.check(
                                false,
                                "Unsupported new data source type"
                        );
                        break;

                }
                if (newDataSource != null) {
                    this.addDataSource(newDataSource);
                }
            }
            istream.readRecordHeader(4, 1793, 2);
            istream.skipToRecordEnd();
        }
        // The record cache is loaded after all blocks and bound to the first section's storage, so
        // at least one section must have been read.
        if (hasInstances) {
            this.recordCache = DynamicGraphicInstanceManager.load(istream,
                    this.reportDocument.getReportDefinition(),
                    this.getStorageEntry()
            );
        }
        istream.readRecordHeader(2, 1793, 2);
        istream.skipToRecordEnd();
    }

    /**
     * Writes at most one block, and only when there are sections. Each section writes its own
     * typed record. The saved state is written only inside the block, so with no sections it is
     * not written at all.
     */
    public void writeDataSources(ObjectWriter oStream)
            throws ReportException {
        int version = 1793;
        oStream.startRecord(1, version, 1);
        int dataVectorCount;
        if (this.dataSources.size() > 0) {
            dataVectorCount = 1;
        } else {
            dataVectorCount = 0;
        }
        oStream.writeInt(dataVectorCount);

        boolean hasInstances = this.recordCache != null;

            oStream.writeBoolean(hasInstances);

        oStream.endRecord();
        int groupStartLevel = 0;
        int groupEndLevel = 0;
        for (int idx = 0; idx < dataVectorCount; ++idx) {
            oStream.startRecord(3, version, 1);
            int dataSourceCount = this.getDataSourceCount();
            oStream.writeInt(dataSourceCount);

                // The group levels are always written, so a reader sees the extra bytes and does
                // not fall back to defaults.
                groupStartLevel = this.reportState.getGroupStartLevel();
                groupEndLevel = this.reportState.getGroupEndLevel();
                oStream.writeInt(groupStartLevel);
                oStream.writeInt(groupEndLevel);

            oStream.endRecord();
            this.reportState.write(oStream);
            for (int sourceIdx = 0; sourceIdx < dataSourceCount; sourceIdx++) {
                ((DataSection) this.getDataSourceAt(sourceIdx)).writeState(
                        oStream,
                        this.encryption
                );
            }
            oStream.startRecord(4, version, 0);
            oStream.endRecord();
        }
        // The record cache is written only when it exists, which matches the flag written in the
        // header record.
        if (hasInstances)
            this.recordCache.save(oStream);
        oStream.startRecord(2, version, 0);
        oStream.endRecord();
    }

    public void writeChanges(ObjectWriter oStream)
            throws ReportException {
        this.getDataSourceChanges().write(oStream);
    }

    public void writeFormulas(ObjectWriter oStream)
            throws ReportException {
        this.getDataSourceChangesCache().write(oStream);
    }

    /**
     * Each read or write below goes to the matching store. The change stores are created on first
     * use if still absent.
     */
    public void readCrossTabGrids(RecordReader istream, ReportDocument doc)
            throws ReportException {
        this.getDataSourceChanges().read(istream, doc);
    }

    public void readChangesCache(RecordReader istream, ReportDocument doc)
            throws ReportException {
        this.getDataSourceChangesCache().read(istream, doc);
    }


    public void writeCrosstabStates(ObjectWriter ostream, ReportDocument reportDocument)
            throws ReportException {
        this.getCrosstabStates().saveInstances(
                ostream,
                reportDocument,
                this.encryption
        );
    }

    public void readCrosstabStates(RecordReader istream, ReportDocument reportDocument)
            throws ReportException {
        this.getCrosstabStates().loadInstances(
                istream,
                reportDocument,
                this.encryption
        );
    }

    public void writeAnalysisObjects(ObjectWriter oStream)
            throws ReportException {
        this.getAnalysisObjects().saveGrids(
                oStream,
                this.reportDocument
        );
    }

    public void readAnalysisObjects(RecordReader ctii, ReportDocument reportDocument)
            throws ReportException {
        this.getAnalysisObjects().loadGrids(ctii, reportDocument);
    }


    /**
     * The new manager is uninitialised, so its caller must attach a document before use.
     */
    public ReportLayoutNode createInstance() {
        return new DataSourceManager();
    }


    DataSource getReportState() {
        return this.reportState;
    }


    public void markNeedsFullCheck() {
        this.needsFullCheck = true;
    }


    public boolean needsFullCheck() {
        return this.needsFullCheck;
    }


    public StreamStore getSaveDataHandler() {
        return this.saveDataHandler;
    }


    public void clearSaveDataHandler() {
        this.saveDataHandler.clear();
    }


    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside 0..count-1.
     */
    public DisplayNameSource getDataSourceAt(int idx) {
        return (DisplayNameSource) this.dataSources.get(idx);
    }


    /**
     * A source that is not in the list fails the assertion instead of returning -1.
     */
    public int indexOfDataSource(DisplayNameSource item) {
        int result = this.dataSources.indexOf(item);
        Assert.check(result >= 0);
        return result;
    }


    public boolean hasDataSources() {
        return this.dataSources.size() > 0;
    }

    CrossTabGridStream getDataSourceChanges() {
        if (this.dataSourceChanges == null) {
            this.dataSourceChanges = new CrossTabGridStream(this.reportDocument);
        }
        return this.dataSourceChanges;
    }

    CrossTabGridCache getDataSourceChangesCache() {
        if (this.dataSourceChangesCache == null) {
            this.dataSourceChangesCache = new CrossTabGridCache(this.reportDocument);
        }
        return this.dataSourceChangesCache;
    }

    int getDataSourceCount() {
        return this.dataSources.size();
    }

    public boolean hasDataSourcesLoaded() {
        return this.getDataSourceCount() > 0;
    }

    /**
     * A subreport passes the list up to its parent first, so the states reach the main report's
     * factory. An empty list returns before any factory is created.
     */
    private void setUpViewStates(List rs) throws ReportException {
        if (log.isDebugEnabled())
            log.debug("Setting up view states");
        if (!this.reportDocument.isMainReport()) {
            DataSourceManager parentProvider = (DataSourceManager) this.reportDocument.getParentDocument().getDocumentProvider();
            parentProvider.setUpViewStates(rs);
        }
        int stateCount = rs.size();
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(
                    "The number of report parameters is ")
                              .append(stateCount)
                              .toString());
        }
        if (stateCount == 0) {
            return;
        }
        if (this.viewStates == null) {
            this.viewStates = new DataEngineFactory();
        }
        for (int idx = 0; idx < stateCount; idx++) {
            CrossTabDataState state = (CrossTabDataState) rs.get(idx);
            // A null entry fails the assertion. A failure to add a state is logged and becomes a
            // ReportException, leaving the earlier states added.
            Assert.check(state != null);
            try {
                this.viewStates.addViewState(state);
            } catch (CrystalException ex) {
                log.error(
                        "FailedToSetUpViewStates: get view state failed.");
                throw new ReportException(DataEngineResources.getFactory(),
                        "FailedToSetUpViewStates",
                        ex
                );
            }
        }
    }

    /**
     * The main report creates its factory lazily. A subreport asserts it has none and recurses up
     * to the main report, so every document in the tree shares one factory.
     */
    DataEngineFactory getViewStateManager() {
        if (this.reportDocument.isMainReport()) {
            if (this.viewStates == null)
                this.viewStates = new DataEngineFactory();
            return this.viewStates;
        } else {
            Assert.check(this.viewStates == null);
            DataSourceManager parent = (DataSourceManager) this.reportDocument.getParentDocument()
                    .getDocumentProvider();
            return parent.getViewStateManager();
        }
    }

    /**
     * Only the main report writes. The header record holds the non-alert and alert counts, then
     * the non-alert states followed by the alert states are written, then an end record.
     * readReportParameters reads them in this order.
     */
    public void writeReportParameters(ObjectWriter ostream)
            throws ReportException {
        if (!this.reportDocument.isMainReport()) {
            return;
        }
        ostream.startRecord(303, 1792, 1);
        List nonAlert = new ArrayList();
        List alert = new ArrayList();
        boolean isModifiedVersion = false;
        int stateCount = (this.viewStates == null) ? 0 : this.viewStates.getViewStateCount();
        for (int idx = 0; idx < stateCount; idx++) {
            ViewState viewState = this.viewStates.getViewStateAt(idx);
            CrossTabDataState currentState = viewState.getState();
            // isModifiedVersion is a false constant, so each state is split only by isAlert.
            if (isModifiedVersion) {
                try {
                    if (viewState.isReady() ||
                            viewState.isLoaded() && !viewState.hasSpecialState())
                        nonAlert.add(currentState);
                } catch (DataEngineException ex) {
                    log.error("Failed to save report parameters",
                            ex
                    );
                    throw new ReportException(
                            DataEngineResources.getFactory(),
                            "FailedToStoreReportParameters",
                            ex
                    );
                }
            } else {
                if (currentState.isAlert())
                    alert.add(currentState);
                else
                    nonAlert.add(currentState);
            }
        }
        int ensureCount = nonAlert.size();
        ostream.writeInt(ensureCount);

       	ensureCount = alert.size();
        ostream.writeInt(ensureCount);

        ostream.endRecord();

        int nonAlertCount = nonAlert.size();
        for (int idx = 0; idx < nonAlertCount; idx++)
            ((CrossTabDataState) nonAlert.get(idx)).write(
                    ostream,
                    this.reportDocument.getReportDefinition()
            );
        int alertCount = alert.size();
        for (int idx = 0; idx < alertCount; idx++)
            ((CrossTabDataState) alert.get(idx)).write(
                    ostream,
                    this.reportDocument.getReportDefinition()
            );

        ostream.startRecord(304, 1792, 0);
        ostream.endRecord();
    }


    /**
     * Subreports return at once, matching the writer. The alert count is read only when the header
     * record has bytes left, and is 0 otherwise.
     */
    public void readReportParameters(RecordReader istream)
            throws ReportException {
        if (!this.reportDocument.isMainReport()) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Main ReportDocument Loading report parameters");
        }
        istream.readRecordHeader(303, 1792, 304);

        int reportNum = 0;
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer().append(
                    "The number of report parameters loaded is ")
                              .append(reportNum)
                              .toString());
        }
        reportNum = istream.readInt();

        int alertNum = 0;

            if (istream.getRemainingLength() > 0) {
                alertNum = istream.readInt();
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append(
                            "The number of alert report parameters loaded is ")
                                      .append(alertNum)
                                      .toString());
                }
            }

        istream.skipToRecordEnd();
        // Non-alert and alert states go into one list in file order, and the main report's factory
        // receives all of them.
        List states = new ArrayList();
        for (int idx = 0; idx < reportNum; idx++) {
            CrossTabDataState dState = null;
            dState = CrossTabDataState.read(istream,
                    this.reportDocument.getReportDefinition()
            );
            Assert.check(dState != null);
            states.add(dState);
        }
        for (int idx = 0; idx < alertNum; idx++) {
            CrossTabDataState dState = null;
            dState = CrossTabDataState.read(istream,
                    this.reportDocument.getReportDefinition()
            );
            Assert.check(dState != null);
            states.add(dState);
        }
        this.setUpViewStates(states);
        istream.readRecordHeader(304, 1792, 304);
        istream.skipToRecordEnd();
    }

    /**
     * The null checks cover final fields set at construction, so these two calls always reach the
     * store.
     */
    public void handleCrosstabChange(ReportObjectBase item, boolean hasOptimizedChanges) {
        if (this.crosstabStates != null) {
            this.crosstabStates.refresh(item, hasOptimizedChanges);
        }
    }

    public void handleAnalysisObjectChange(ReportObjectBase item) {
        if (this.analysisObjects != null) {
            this.analysisObjects.invalidate(item);
        }
    }

    /**
     * A crosstab that uses the grid stream goes to the changes stream, any other to the changes
     * cache, and only when that store already exists.
     */
    public void handleCrossTabChange(CrossTabBase ctb) {
        if (ctb.usesGridStream()) {
            if (this.dataSourceChanges != null) {
                this.dataSourceChanges.handleChange(ctb);
            }
        }
        else {
            if (this.dataSourceChangesCache != null) {
                this.dataSourceChangesCache.handleChange(ctb);
            }
        }
    }

    public EncryptionSettings getEncryption() {
        return this.encryption;
    }


    public ParameterStateSource getParameterState() {
        return this.parameterState;
    }


    /**
     * Clears cached data: it reactivates every section, resets both change stores, the crosstab
     * states and the record cache, and clears the parameter provider's modified flag. With
     * reentrant true, each direct subreport is reset with false, so the reset goes one level down.
     * This report's saved state resets after the subreports, and a full check is then pending.
     */
    void resetState(boolean reentrant) {
        if (this.reportDocument.isMainReport());
        this.reportDocument.setStatusMessage("");
        int count = this.dataSources.size();
        for (int idx = 0; idx < count; idx++) {
            DataSection node = (DataSection) this.dataSources.get(idx);
            node.setActive(true);
        }
        if (this.dataSourceChangesCache != null) {
            this.dataSourceChangesCache.reset();
        }
        if (this.dataSourceChanges != null) {
            this.dataSourceChanges.reset();
        }
        if (this.crosstabStates != null) {
            this.crosstabStates.clear();
        }
        if (this.parameterState != null) {
            ((ParameterValueProvider) this.parameterState).setModified(false);
        }
        if (recordCache != null) {
            recordCache.reset();
            recordCache = null;
        }
        if (reentrant) {
            int subCount = this.reportDocument.getSubDocumentCount();
            for (int s = 0; s < subCount; s++) {
                DataSourceManager manager = (DataSourceManager) this.reportDocument.getSubDocument(
                        s).getDocumentProvider();
                manager.resetState(false);
            }
        }
        if (this.reportState != null) {
            this.reportState.reset();
        }
        this.markNeedsFullCheck();
    }

    /**
     * Every section of this report and, recursively, of all its subreports gets the starting
     * state. Null means no starting state.
     */
    void resetViewStates(CrossTabDataState startingState) {
        int count = this.dataSources.size();
        for (int idx = 0; idx < count; idx++) {
            DataSection src = (DataSection) this.dataSources.get(idx);
            src.getParameters()
                    .resetViewState(
                            false,
                            null,
                            startingState
                    );
        }
        this.resetNestedViewStates(startingState);
    }

    private void resetNestedViewStates(CrossTabDataState startingState) {
        int subCount = this.reportDocument.getSubDocumentCount();
        for (int s = 0; s < subCount; s++) {
            DataSourceManager subMgr = (DataSourceManager) this.reportDocument.getSubDocument(
                    s).getDocumentProvider();
            subMgr.resetViewStates(startingState);
        }
    }

    /**
     * Only a main report can report changes. Calling getViewStateManager here creates the factory
     * when absent, so the later assertion holds.
     */
    private boolean hasParameterChanges() {
        Assert.check(this.reportDocument != null);
        if (!this.reportDocument.isMainReport() ||
                this.getViewStateManager() == null)
            return false;
        Assert.check(this.viewStates != null);
        int viewCount = this.viewStates.getViewStateCount();
        // Walking backward keeps indexes still to be visited valid while states are removed.
        // States of documents other than this one or a direct subdocument are dropped, and
        // viewCount is refreshed to the new size.
        for (int idx = viewCount; idx > 0; idx--) {
            ViewState view = this.viewStates.getViewStateAt(idx - 1);
            Assert.check(view != null);
            // drop view states belonging neither to this report nor to its subreports
            if (view.getReportDefinition() != this.reportDocument)
            {
                boolean inMe = false;
                int subCount = this.reportDocument.getSubDocumentCount();
                for (int s = 0; s < subCount; s++) {
                    ReportDocument subDoc = this.reportDocument.getSubDocument(s);
                    if (view.getReportDefinition() == subDoc) {
                        inMe = true;
                        break;
                    }
                }
                if (!inMe) {
                    this.viewStates.removeViewState(view);
                    viewCount = this.viewStates.getViewStateCount();
                }
            }
        }
        boolean hasChanges = false;
        // the report parameters have not been initialized
        if (!this.reportDocument.areParametersInitialized()) {
            hasChanges = true;
        }
        if (!hasChanges) {
            for (int idx = 0; idx < viewCount; idx++) {
                ViewState state = this.viewStates.getViewStateAt(idx);
                Assert.check(state != null);
                if (!state.getState().isValid()) {
                    hasChanges = true;
                    return hasChanges;
                }
            }
        }
        return hasChanges;
    }

    /**
     * Each view state is handled in factory order, and the first failure stops the rest.
     * handleParameterChanges prepares the parameters again for each state.
     */
    private void applyParameterChanges() throws DataEngineException {
        Assert.check(
                this.reportDocument.isMainReport() &&
                        this.viewStates != null
        );
        this.reportDocument.prepareParameters();
        Assert.check(this.viewStates != null);
        if (this.viewStates != null) {
            int viewCount = this.viewStates.getViewStateCount();
            for (int idx = 0; idx < viewCount; idx++) {
                ViewState state = this.viewStates.getViewStateAt(idx);
                Assert.check(state != null);
                this.handleParameterChanges(state);
            }
        }
    }

    /**
     * The check run before saving. It applies parameter changes first, then checks consistency and
     * recompiles across the tree as checkForDataSourceChanges does. It loads every section, never
     * one target, and it never verifies the database.
     */
    public void checkForSavedDataChanges()
            throws FormulaEvaluationException {
        if (log.isInfoEnabled()) {
            log.info("Checking for saved data changes before saving");
        }
        if (this.reportState == null) {
            if (log.isInfoEnabled()) {
                log.info("Create new report state");
            }
            this.reportState = new SavedReportState(this.reportDocument.getReportDefinition());
        }
        if (this.hasParameterChanges()) {
            if (log.isInfoEnabled()) {
                log.info("Report parameters is changed");
            }
            try {
                this.applyParameterChanges();
            }
            catch (DataEngineException de) {
                throw new FormulaEvaluationException(de);
            }
        }
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        reportDef.prepareForChecks();
        try {
            reportDef.checkConsistency();
        } catch (ReportModificationException e) {
            log.error("Report Definition consistency check error: check for saved data changes failed",
                    e
            );
            throw new FormulaEvaluationException(e);
        }
        if (this.reportDocument.getSavedDateTime() == null)
            this.reportDocument.setSavedDateTime(DateTimeValue.now(), false);
        try {
            this.propagateChanges(this.reportState.isStringComparisonChanged(), true);
        } catch (DataEngineException e) {
            log.error("Data Engine error: check for saved data changes failed",
                    e
            );
            throw new FormulaEvaluationException(e);
        }
        boolean hasChanges = this.reportState.hasChanged();
        // A subreport always goes through the comparison path. A main report does so only with a
        // pending full check or a changed state.
        if (this.needsFullCheck || hasChanges || !this.reportDocument.isMainReport()) {
            try {
                SavedItem savedItem = new SavedItem();
                if (this.needsFullCheck) {
                    savedItem = this.reportState.compareChanges(false,
                            this.isDatabaseDisconnected()
                    );
                    this.needsFullCheck = false;
                }
                if (hasChanges)
                    savedItem.setFullRefresh(true);
                // Caches are invalidated and sections loaded only on a full refresh, or always for
                // a subreport. A main report with nothing changed loads nothing.
                if (savedItem.isFullRefresh() || !this.reportDocument.isMainReport()) {
                    this.handleReportChanges(savedItem);
                    Iterator iter = this.dataSources.iterator();
                    while (iter.hasNext()) {
                        DataSection current = (DataSection) iter.next();
                        current.load(savedItem);
                    }
                }
                else {
                    if (log.isInfoEnabled()) {
                        log.info("The document is main document, nothing has changed ");
                    }
                }
            } catch (SavedDataException e) {
                log.error("Saved Data error: check for saved data changes failed",
                        e
                );
                throw new FormulaEvaluationException(e);
            } catch (DataEngineException e) {
                log.error("Data Engine error: check for saved data changes failed",
                        e
                );
                throw new FormulaEvaluationException(e);
            }
        }
    }

    /**
     * Collects each view state's section through the manager of that state's document. It stops at
     * the first state that reports stopping. It returns false only when there are no view states,
     * and true in every other case, including after a stop.
     */
    public boolean checkSavedDataSources(boolean firstTime)
            throws FormulaEvaluationException {
        Assert.check(this.reportDocument.isMainReport());
        int viewCount = (this.viewStates == null) ? 0 : this.viewStates.getViewStateCount();
        if (viewCount == 0)
            return false;
        boolean summariesMustBeInSync = false;
        boolean indentsMustBeInSync = false;
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        if (reportDef.requiresSummarySync()) {
            summariesMustBeInSync = true;
        }
        else if (reportDef.requiresIndentSync()) {
            indentsMustBeInSync = true;
        }
        boolean keepChecking = true;
        int mandatory = 1;
        for (int idx = 0; idx < viewCount; idx++) {
            ViewState state = this.viewStates.getViewStateAt(idx);
            Assert.check(state != null);
            ReportDocument doc = state.getReportDefinition();
            Assert.check(doc != null);
            DataSourceManager manager = (DataSourceManager) doc.getDocumentProvider();
            Assert.check(manager != null);
            try {
                keepChecking = manager.checkDataSourceState(
                        state,
                        firstTime
                );
            } catch (DataEngineException e) {
                throw new FormulaEvaluationException(e);
            }
            if (!keepChecking)
                break;
            boolean parameterOK = true;
            // Once one parameter check fails, mandatory drops to 0 and later view states skip that
            // check.
            if (mandatory != 0)
                parameterOK = manager.checkParameterDataSource(
                        state,
                        firstTime
                );
            if (!parameterOK)
                mandatory = 0;
            if (!keepChecking)
                break;
        }
        return true;
    }


    /**
     * With requireRoot false, this returns false unless the view's section exists, is ready and
     * holds all records. With requireRoot true, a missing section is resolved, checked for changes
     * and collected.
     */
    private boolean checkDataSourceState(ViewState requestedState,
                                         boolean requireRoot)
            throws DataEngineException {
        boolean shouldGenerateData = true;
        DataSection dataSource = requestedState.getDataSource();
        if (!requireRoot &&
                (dataSource == null ||
                        !dataSource.isDataReady() ||
                        !dataSource.hasAllRecords())) {
            return false;
        }
        boolean needsDataCollected = false;
        if (requireRoot && dataSource == null) {
            dataSource = requestedState.resolveDataSource();
            needsDataCollected = true;
        }
        Assert.check(dataSource != null);
        // An already complete section returns true without collecting.
        if (dataSource.isDataReady() &&
                dataSource.hasAllRecords()) {
            return shouldGenerateData;
        }
        // Only a section resolved here is checked for changes first. A section the view already
        // held is collected as it is.
        if (needsDataCollected) {
            this.checkForDataSourceChanges(dataSource);
        }
        dataSource.collect(0, false);
        // After collection the result is false while saved-data mode is on, which callers treat as
        // a request to stop.
        shouldGenerateData = !this.isInSavedDataMode();
        if (!shouldGenerateData) {
            if (log.isDebugEnabled()) {
                log.debug("User cancelling checking saved data");
            }
        }
        return shouldGenerateData;
    }

    // ReportLayoutNode: the document's data provider

    public void attach(ReportDocument document) {
        this.initialize(document);
    }

    public ReportLayoutNode createSubProvider() {
        return this.createInstance();
    }

    public void release() {
        this.releaseResources();
    }

    /**
     * Defined as the inverse of isDatabaseDisconnected.
     */
    public boolean isConnected() {
        return !this.isDatabaseDisconnected();
    }

    public boolean hasData() {
        return this.hasDataSourcesLoaded();
    }

    /**
     * The main report's data (ReportDocument.processDataSource): its view states' data sources are
     * checked and collected (all of them when forced); false when there are none. A failure reaches
     * the document as its (unchecked) FormulaEvaluationException.
     */
    public boolean fetchData(boolean force) {
        return this.checkSavedDataSources(force);
    }

    /** The report's data sources (its data sections, in the order of getDataSourceAt). */
    public List<com.dranetor.reports.reportdefinition.DisplayNameSource> getDisplayNameSources() {
        // The unchecked cast returns the same list object, so changes made through it change this
        // manager's sections.
        return (List<com.dranetor.reports.reportdefinition.DisplayNameSource>) this.dataSources;
    }

    /** The data is read again on its next use. */
    public void refresh() {
        // With reentrant false, subreports keep their cached data.
        this.resetState(false);
        this.markNeedsFullCheck();
    }

    /**
     * View states stay in the factory with their sections detached, in this report and all
     * subreports.
     */
    public void discardData() {
        this.clearDataSources(false);
    }

    public void discardSavedData() {
        this.clearSaveDataHandler();
    }

    /** Field values are bound through the saved-data state once there is one. */
    public boolean isTrackingFields() {
        return this.reportState != null;
    }

    public void onStructureApplied() {
        this.markNeedsFullCheck();
    }

    /** Before the document is loaded: the data sources are read anew. */
    public void prepareLoad() {
        this.clearDataSources(false);
    }

    /** Before the document is saved: the pending changes are written out. */
    public void prepareSave() {
        this.flushChanges();
    }

    public void setStorageId(int storageId) {
        this.storageId = storageId;
    }

    public int getStorageId() {
        return this.storageId;
    }

    /**
     * Only the scheme is filled, from the encryption settings' key. Each call builds a new object.
     */
    public EncryptionInfo getEncryptionInfo() {
        EncryptionInfo info = new EncryptionInfo();
        info.scheme = this.encryption.key;
        return info;
    }

    public Object getParameterProvider() {
        return this.getParameterState();
    }

    public Object getValueProvider() {
        return this.valueStore;
    }

    /** The providers of the report's subreports. */
    public boolean hasChildren() {
        // A manager with no document reports no children instead of throwing.
        return this.reportDocument != null && this.reportDocument.getReportDefinition().getSubreportCount() > 0;
    }

    /**
     * The index goes straight to the report definition, and the returned provider belongs to that
     * subreport's document.
     */
    public Object getChild(int index) {
        return this.reportDocument.getReportDefinition().getSubreportObject(index).getSubreportDocument().getDocumentProvider();
    }

    public boolean hasViewStates() {
        return this.getViewStateManager().getViewStateCount() > 0;
    }

    public ViewState getViewState(int index) {
        return this.getViewStateManager().getViewStateAt(index);
    }

    public ViewState createViewState() throws DataEngineException {
        return this.getViewStateManager().createViewState(this.reportDocument, false, false);
    }

    /**
     * A visible view is kept. Only a view that is not visible is released.
     */
    public void releaseViewState(ViewState view) {
        if (!view.isVisible())
            this.getViewStateManager().releaseViewState(view);
    }

    public boolean hasBlob(RecordField field) {
        return this.hasValue(field);
    }

    /**
     * getValue may create a picture for an uncached field. A value that is not a BlobValue makes
     * the cast throw ClassCastException.
     */
    public BlobValue getBlob(RecordField field) throws ReportException {
        return (BlobValue) this.getValue(field);
    }

    /** The value store keeps picture fields' values: a blob put here is a picture. */
    public void putBlob(RecordField field, BlobValue blob) {
        // A blob that is not a PictureValue makes the cast throw ClassCastException.
        this.setValue(field, (com.dranetor.reports.common.value.PictureValue) blob);
    }

    public void unselectField(RecordField field) {
        this.removeValue(field);
    }

    public void refreshObject(ReportObjectBase object) {
        this.handleAnalysisObjectChange(object);
    }

    public void updateObject(ReportObjectBase object, boolean changed) {
        this.handleCrosstabChange(object, changed);
    }

    /**
     * Removes the crosstab's saved states with false as the second argument.
     */
    public void removeObject(CrossTabReportObject object) {
        this.crosstabStates.removeForReport(object, false);
    }

    public void removeObject(OlapGridObject object) {
        this.analysisObjects.removeGridsByDefinition(object);
    }

    /**
     * The document argument is ignored, and the sections are read with this manager's encryption
     * settings.
     */
    public void readData(RecordReader reader, ReportDocument document) throws ReportException, SerializationException {
        this.readDataSources(reader, this.encryption);
    }

    public void writeData(ObjectWriter writer, ReportDocument document) throws ReportException, SerializationException {
        this.writeDataSources(writer);
    }

    /**
     * The saved records are the crosstab states, read for the given document.
     */
    public void readSavedRecords(RecordReader reader, ReportDocument document) throws ReportException, SerializationException {
        this.readCrosstabStates(reader, document);
    }

    /**
     * Summaries map to the analysis objects, and totals to the data-source changes stream.
     */
    public void writeSavedRecords(ObjectWriter writer) throws ReportException, SerializationException {
        this.writeCrosstabStates(writer, this.reportDocument);
    }

    public void readSummaries(RecordReader reader, ReportDocument document) throws ReportException, SerializationException {
        this.readAnalysisObjects(reader, document);
    }

    public void writeSummaries(ObjectWriter writer) throws ReportException, SerializationException {
        this.writeAnalysisObjects(writer);
    }

    public void writeTotals(ObjectWriter writer) throws ReportException, SerializationException {
        this.writeChanges(writer);
    }

    /** Reads what writeTotals wrote (the data source changes), for the document of the totals' field manager. */
    public void readTotals(RecordReader reader, com.dranetor.reports.reportdefinition.FieldManagerBase totals) throws ReportException, SerializationException {
        this.getDataSourceChanges().read(reader, totals.getReportDocument());
    }

    public void readParameters(RecordReader reader) throws ReportException, SerializationException {
        this.readReportParameters(reader);
    }

    public void writeParameters(ObjectWriter writer) throws ReportException, SerializationException {
        this.writeReportParameters(writer);
    }

    private int storageId;

    /** The saved-data state that converts field values for the sections. */
    DataSource getValueConverter() {
        return this.getReportState();
    }

    DataEngineFactory getDataEngineFactory() {
        return this.getViewStateManager();
    }

    /**
     * Stopping is reported as saved-data mode, the flag checkDataSourceState also reads.
     */
    boolean isStopped() {
        return this.isInSavedDataMode();
    }

    /** The records are filtered when the report has a record selection formula. */
    boolean isFiltered() {
        ReportFormula selection = this.reportDocument.getReportDefinition().getSelectionFormula();
        return selection != null && !selection.isBlank();
    }

    /**
     * Both helpers are created on first use and kept for the life of this manager.
     */
    FormulaCache getFormulaCache() {
        if (this.formulaCache == null) {
            this.formulaCache = new FormulaCache();
        }
        return this.formulaCache;
    }

    ReportHelper getReportHelper() {
        if (this.reportHelper == null) {
            this.reportHelper = new ReportHelper();
        }
        return this.reportHelper;
    }

    DisplayNameSource findSection(int index) {
        return this.getDataSourceAt(index);
    }

    /**
     * Finds the root-most equivalent section and never creates one, so the result may be null.
     */
    DataSection findSection(DataSourceParameters params) throws DataEngineException {
        return this.findExistingDataSource(params);
    }

    /**
     * Verifies the database: the SQL expressions are compiled again and every source is checked
     * in full on its next use. A failure is reported unless errors are to be skipped.
     */
    void verify(boolean quietOnLogonFailed, boolean firstVerify, boolean skipOnError) throws DataEngineException {
        // A failure while resolving SQL expressions is rethrown unless skipOnError is true. In
        // either case the flags below are reset only when nothing was thrown.
        try {
            this.refreshFieldDefinitions();
        } catch (DataEngineException e) {
            if (!skipOnError) {
                throw e;
            }
        }
        // Clearing subreportsChecked lets checkForDataSourceChanges run its one-time verification
        // again.
        this.subreportsChecked = false;
        this.markNeedsFullCheck();
    }

    private FormulaCache formulaCache;
    private ReportHelper reportHelper;

    public boolean isInSavedDataMode() {
        return this.inSavedDataMode;
    }

    /**
     * Synchronized on this manager. The early return stops a repeated value from being pushed down
     * again. Each subreport's provider applies the same change, which continues down the tree.
     */
    private synchronized void setSavedDataMode(boolean state) {
        if (state == this.inSavedDataMode) {
            return;
        }
        this.inSavedDataMode = state;
        ReportDocument document = this.getReportDocument();
        int subCount = document.getSubDocumentCount();
        for (int s = 0; s < subCount; s++) {
            ReportDocument subdocument = document.getSubDocument(s);
            if (this.inSavedDataMode) {
                subdocument.getDocumentProvider().enableSavedDataMode();
            }
            else {
                subdocument.getDocumentProvider().disableSavedDataMode();
            }
        }
    }

    public void enableSavedDataMode() {
        this.setSavedDataMode(true);
    }

    public void disableSavedDataMode() {
        this.setSavedDataMode(false);
    }


    /**
     * Only when indent sync is required without summary sync does this build and initialise an
     * evaluation context for the view state. A DataEngineException from that gives false, and
     * every other case gives true.
     */
    private boolean checkParameterDataSource(ViewState requestedState,
                                             boolean requireRoot) {
        Assert.check(requestedState.getReportDefinition() == this.reportDocument);
        ReportDefinitionView reportDef = this.reportDocument.getReportDefinition();
        boolean summariesMustBeInSync = false;
        boolean indentsMustBeInSync = false;
        if (reportDef.requiresSummarySync()) {
            summariesMustBeInSync = true;
        }
        else if (reportDef.requiresIndentSync()) {
            indentsMustBeInSync = true;
        }
        if (!summariesMustBeInSync && !indentsMustBeInSync) {
            return true;
        }
        else if (!summariesMustBeInSync && indentsMustBeInSync)
        {
            try {
                EvaluationContext context = EvaluationContext.create(
                        requestedState
                );
                Assert.check(context != null);
                context.initialize();
                return true;
            }
            catch (DataEngineException err) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sections begin in list order, and a FieldException from one leaves the later ones unstarted.
     */
    public void beginDataSources()
            throws FieldException {
        Iterator sources = this.dataSources.iterator();
        while (sources.hasNext()) {
            DataSection source = (DataSection) sources.next();
            source.onBegin();
        }
    }

    /**
     * With modify false, every view state keeps its place but loses its section. With true, the
     * factory is cleared. Subreports share the main report's factory, so they detach or clear that
     * same factory again before emptying their own lists.
     */
    public void clearDataSources(boolean modify) {
        DataEngineFactory factory = this.getViewStateManager();
        if (!modify) {
            int viewCount = factory.getViewStateCount();
            int idx = 0;
            while (idx < viewCount) {
                ViewState view = factory.getViewStateAt(idx);
                view.setDataSource((DataSection) null);
                ++idx;
            }
        }
        else {
            factory.clear();
        }
        this.dataSources.clear();
        int subCount = this.reportDocument.getSubDocumentCount();
        for (int subIdx = 0; subIdx < subCount; ++subIdx) {
            DataSourceManager subManager = (DataSourceManager) this.reportDocument.getSubDocument(
                    subIdx).getDocumentProvider();
            subManager.clearDataSources(modify);
        }
    }

    public DisplayNameSource getMainDataSource() {
        DisplayNameSource main;
        try {
            // Gets or creates this document's view state and resolves its section. A
            // DataEngineException is logged and gives null.
            ViewState viewState = this.getViewStateManager()
                    .getViewState(this.reportDocument, true,
                                         true);
            Assert.check(viewState != null);
            main = viewState.resolveDataSource();
        } catch (DataEngineException err) {
            StringBuffer bf = new StringBuffer("Failed to get main datasource: ");
            bf.append(this.reportDocument);
            log.error(bf);
            main = null;
        }
        return main;
    }

    /**
     * Tracks the report's alerts that its parameters alone, or a record of its main data source,
     * trigger now (the fields of a condition read the record's values); returns them.
     */
    public List trackTriggeredAlerts() throws CrystalException {
        final ReportDocument document = this.reportDocument;
        // Alerts are cleared, then tracked against the parameters alone.
        document.clearTriggeredAlerts();
        List triggered = document.trackTriggeredAlerts(document.getReportParameters());
        final DataSection source = (DataSection) this.getMainDataSource();
        // The context reads the current record's value for fields that are FieldDefinition2. It
        // gives null for other operands and for values that are not formula values. Global formula
        // state comes from the document.
        com.dranetor.reports.formulas.FormulaContext record = new com.dranetor.reports.formulas.FormulaContext() {
            public com.dranetor.reports.common.value.FormulaValue getCurValue(com.dranetor.reports.formulas.OperandField field) {
                FieldValue value = field instanceof FieldDefinition2 ? source.getFieldValue((FieldDefinition2) field) : null;
                return value instanceof com.dranetor.reports.common.value.FormulaValue ? (com.dranetor.reports.common.value.FormulaValue) value : null;
            }

            public com.dranetor.reports.formulas.FormulaState getGlobalFormulaState() {
                return document.getFormulaContext().getGlobalFormulaState();
            }
        };
        // Each record is filled and the alerts tracked again. triggered is replaced every time, so
        // the result is the list from the last record, or from the parameters when there is no
        // main section or it has no records.
        for (int r = 0; source != null && r < source.getRecordCount(); r++) {
            source.fillRecord(r, null, false, -1, false, null);
            triggered = document.trackTriggeredAlerts(record);
        }
        return triggered;
    }

    /**
     * Each section resets, then the save-data handler resets, in that order.
     */
    public void releaseResources() {
        Iterator sources = this.dataSources.iterator();
        while (sources.hasNext()) {
            DataSection source = (DataSection) sources.next();
            source.onReset();
        }
        StreamStore handler = this.getSaveDataHandler();
        handler.reset();
    }

    /**
     * Queries the main section, which is found or created for this document with no further
     * parameters. Any exception is swallowed, so failure looks like false.
     */
    public boolean containsField(FormulaFieldDefinition field, boolean usePageData) {
        boolean result = false;
        try {
            DataSection dataSource =
                    this.findOrCreateDataSource(new DataSourceParameters(
                            this.reportDocument,
                            null),
                                                true);
            result = dataSource.containsField(field, usePageData);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Same lookup as containsField. Any failure yields 0 entries.
     */
    public int getEntryCount(FormulaFieldDefinition field, boolean usePageData) {
        int count = 0;
        try {
            DataSection dataSource =
                    this.findOrCreateDataSource(new DataSourceParameters(
                            this.reportDocument,
                            null),
                                                true);
            count = dataSource.getEntryCount(field, usePageData);
        } catch (Exception e) { }
        return count;
    }


    /**
     * Same lookup again. Any failure is swallowed, and no entry is removed.
     */
    public void removeEntry(FormulaFieldDefinition field, boolean usePageData) {
        try {
            DataSection dataSource =
                    this.findOrCreateDataSource(new DataSourceParameters(
                            this.reportDocument,
                            null),
                                                true);
            dataSource.removeEntry(field, usePageData);
        } catch (Exception e) { }
    }

}
