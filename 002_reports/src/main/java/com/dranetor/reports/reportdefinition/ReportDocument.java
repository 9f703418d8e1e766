/*
 * Holds one report file as a tree of documents: a main document with subdocuments, each pairing a
 * ReportDefinition with a ReportLayoutNode provider that fetches, keeps and serializes its data.
 * Loading reads the Contents stream through loadContents and readContents: a header record, then
 * the definition, formula table, data version, export options, summary information, application
 * header, subdocuments and finally saved data. Saving runs saveToFile, writeDocument and
 * writeContents, which write the same items in the same order. Identifiers, locale, saved date,
 * parameters, stream ids and the data save and load switches live on the main document, and
 * subdocuments reach them through their parents. Formula services, formula tables, parameters and
 * the stream manager are built on first use.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeSource;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.DocumentContext;
import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.ReportEvent;
import com.dranetor.reports.common.NamedObject;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSource;
import com.dranetor.reports.common.StorageDocument;
import com.dranetor.reports.common.StorageSettings;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.Timestamps;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.DocumentEncryption;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.CrystalConfiguration;
import com.dranetor.reports.common.enums.DocumentFlag;
import com.dranetor.reports.common.enums.ReportState;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.SerializationFormatException;
import com.dranetor.reports.common.serialization.UnexpectedRecordException;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.DataCache;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.ExternalFormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionManager;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.formulafunctions.BuiltInFunctionDirectory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import com.dranetor.reports.common.enums.EngineOption;
import com.dranetor.reports.common.enums.PageLayoutKind;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReportDocument extends StorageDocument implements DocumentContext, com.dranetor.reports.common.CommonSupport, com.dranetor.reports.common.CaseNamed {
   private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDocument");
   /**
    * Filled once by getExternalFunctionLibraries and unmodifiable from then on; null means the
    * list has not been built yet.
    */
   private List externalFunctionLibraries = null;
   private static final String CONTENTS_STREAM = "Contents";
   private static final String REPORT_PARAMETERS_STREAM = "ReportParametersStream 0l";
   private String reportName;
   /**
    * Set from the header by readContents; writeDocument switches it to CURRENT while writing.
    */
   private FileVersion version = FileVersion.CURRENT;
   private ReportDefinition reportDefinition = null;
   /**
    * The data save switch, written as bit 2 of the header flags. applyDataSaveEnabled turns load
    * off whenever save goes off.
    */
   private boolean dataSaveEnabled = true;
   /**
    * The data load switch, written as bit 1 of the header flags; applyDataLoadEnabled only lets it
    * be on where save is on.
    */
   private boolean dataLoadEnabled = true;
   /**
    * dataDirty and parametersDirty record that tryRefreshData turned the switches off.
    * writeContents still writes their bits and turns the switches back on afterwards.
    */
   private boolean dataDirty = false;
   private boolean parametersDirty = false;
   /**
    * Counter for nextIdentifier. Only the main document's counter is used, and initialize does not
    * reset it.
    */
   private int idCounter = 0;
   private boolean loaded = false;
   /**
    * Set by tryRefreshData and processDataSource; cleared when data save is turned on and by
    * saveToFile.
    */
   private boolean loading = false;
   private boolean evaluating = false;
   /**
    * Cleared after every read and every write unless useCurrentTime is true.
    */
   private DateTimeValue savedDateTime = null;
   private boolean useCurrentTime = false;
   private boolean readOnly = false;
   private int mode = 1;
   private String timestamp;
   /**
    * Empty means not known yet; getLocaleName then derives it from the definition's report locale.
    */
   private String localeName = "";
   /**
    * Only a main document has a locale of its own; subdocuments keep null and ask their parent.
    */
   private final Locale locale;
   private TimeZone timeZone;
   /**
    * Keyed by the lowercased name, so lookups ignore case.
    */
   private Map namedObjects = new HashMap<>();
   /**
    * Per-key counters for getNextCount; a key with no entry counts from 1.
    */
   private Map intCounters = new HashMap<>();
   private ReportFormulaClient formulaContext = null;
   private FormulaService formulaService = null;
   private FormulaTable formulaTable = null;
   private DataStore dataStore = new DataStore();
   /**
    * Storage id of the saved data stream, read from the header when saved data is present;
    * openDataSourceStream builds the entry name from it.
    */
   private int dataSourceId = 0;
   /**
    * The cache asks for the storage id on each call, so it follows the document's id as it changes
    * rather than a value taken at construction.
    */
   private DataCache dataCache = new DataCache(new DataCache.StorageIdSource() {
      public int getStorageId() {
         return ReportDocument.this.getStorageId();
      }
   });
   /**
    * A main document's provider is passed in; each subdocument gets one from its parent's provider
    * through createSubProvider.
    */
   private final ReportLayoutNode documentProvider;
   private int dataVersion = 0;
   /**
    * Application header written at the end of the contents; readHeaderFrom fills it, and
    * readContents checks its application name.
    */
   private ApplicationInfo archiveWriter = new ApplicationInfo();
   /**
    * ExportOptionsEntry items, at most one per exporter id and format index; only the main
    * document reads and writes them.
    */
   private ArrayList exportOptionsList = new ArrayList<>();
   private ReportParameters reportParameters = null;
   /**
    * Lower bound for allocateId; ensureNextId raises it past ids already seen.
    */
   private int nextId = 0;
   /**
    * Document flags such as NO_DATA; after reading, a subdocument's flags are merged into its
    * parent's.
    */
   private EventStateSet eventDispatcher = new EventStateSet();
   private StructureListener structureListener;
   private static final int DEFAULT_VALUE = 0;
   private static final String EXPORT_FORMAT_OPTIONS_STREAM = "ExportFormatOptionsStream 0l";

   /**
    * The entry name is built from dataSourceId: for id 7 it is "DataSourceManager 7l". POI's
    * getEntry throws FileNotFoundException when no such entry exists.
    */
   public DocumentInputStream openDataSourceStream() throws IOException {
      DocumentEntry entry = (DocumentEntry) getDirectory()
            .getEntry("DataSourceManager " + dataSourceId + "l");
      return new DocumentInputStream(entry);
   }

   /**
    * Drops the current definition and starts a fresh one, clearing named objects and counters
    * through initialize. The assert allows only a subdocument to replace an existing definition.
    * Always returns true.
    */
   public boolean beginReportDefinition() {
      if (this.reportDefinition != null) {
         Assert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
         this.reportDefinition = null;
      }

      this.reportDefinition = new ReportDefinition(this);
      this.initialize();
      return true;
   }

   /**
    * Whatever definition existed is discarded first. The new one gets a data interface built from
    * itself before its state is set.
    */
   public void setReportState(ReportState state) {
      this.beginReportDefinition();
      DataInterface dataInterface = DataInterface.create(this.reportDefinition);
      this.reportDefinition.setDataInterface(dataInterface);
      this.reportDefinition.setReportState(state);
   }

   private SummaryInfo summaryInfo = new SummaryInfo();

   /**
    * Throws NullPointerException while the document has no definition.
    */
   public ReportState getReportState() {
      return this.reportDefinition.getReportState();
   }

   /**
    * Builds the child for the given index; the child shares this document's storage settings and
    * gets its provider from this document's provider.
    */
   protected StorageDocument createSubDocument(int index) {
      return new ReportDocument(this, index, this.storageSettings);
   }

   /**
    * Builds a main document. A locale is required only when isMainDocument holds, and enabling
    * data save here also clears loading. The provider is attached after the fields it may reach
    * are set.
    */
   private ReportDocument(ReportLayoutNode provider, Locale locale) {
      this.version = FileVersion.CURRENT;
      if (this.isMainDocument()) {
         if (locale == null) {
            throw new IllegalArgumentException("Locale is null");
         }

         this.locale = locale;
         this.setDataSaveEnabled(true);
      } else {
         this.locale = null;
      }

      this.localeName = "";
      this.documentProvider = provider;
      this.documentProvider.attach(this);
   }

   /**
    * Builds a subdocument under parent. Its locale stays null, since getLocale asks the parent.
    */
   private ReportDocument(ReportDocument parent, int index, StorageSettings settings) {
      super(parent, index, settings);
      this.version = FileVersion.CURRENT;
      Assert.check(parent != null);
      this.documentProvider = parent.getDocumentProvider().createSubProvider();
      this.documentProvider.attach(this);
      this.locale = null;
      this.localeName = "";
   }

   /**
    * Main documents are shown by path and subdocuments by name. getReportName asserts a
    * subdocument, so the branches must stay in this order.
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer("ReportDocument:");
      boolean isMain = this.isMainDocument();
      buffer.append("<report=" + (isMain ? "main" : "sub") + ">");
      if (isMain) {
         buffer.append("<reportPath=" + this.getReportPath() + ">");
      } else {
         buffer.append("<reportName=" + this.getReportName() + ">");
      }

      return buffer.toString();
   }

   int getMode() {
      return this.mode;
   }

   void setMode(int mode) {
      this.mode = mode;
   }

   public FileVersion getVersion() {
      return this.version;
   }

   /** The summary information of the report (the main document's for a subdocument). */
   public SummaryInfo getSummaryInfo() {
      return this.isMainDocument() ? this.summaryInfo : this.getMainDocument().getSummaryInfo();
   }

   /**
    * The main document stores a copy of info and marks itself modified, which also discards
    * provider data. A subdocument forwards the call up the tree.
    */
   void setSummaryInfo(SummaryInfo info) {
      if (this.isMainDocument()) {
         this.summaryInfo = new SummaryInfo(info);
         this.setModified(true);
      } else {
         this.getMainDocument().setSummaryInfo(info);
      }
   }

   /**
    * Only subdocuments have a name; readContents clears the main document's to empty.
    */
   public String getReportName() {
      Assert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
      return this.reportName;
   }

   public void setReportName(String name) {
      Assert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
      this.reportName = name;
   }

   /**
    * Ignored while the definition's structure is changing, so a batch of structure edits neither
    * marks the document nor drops data. Marking modified discards the provider's data; clearing
    * the flag keeps it.
    */
   public void setModified(boolean modified) {
      if (this.reportDefinition == null || !this.reportDefinition.reportStructureIsChanging()) {
         super.setModified(modified);
         if (modified) {
            this.discardProviderData();
         }

      }
   }

   public boolean hasDataSource() {
      return this.documentProvider.hasData();
   }

   private void discardProviderData() {
      if (this.documentProvider != null) {
         this.documentProvider.discardData();
      }

   }

   public ReportDefinition getReportDefinition() {
      return this.reportDefinition;
   }

   /**
    * Accepted only while the new definition reports its structure as changing, as it does while a
    * definition is being read.
    */
   public void setReportDefinition(ReportDefinition definition) {
      Assert.check(definition != null);
      Assert.check(definition.reportStructureIsChanging(),
            "Failed Assert: reportDefinition_.reportStructureIsChanging ()");
      this.reportDefinition = definition;
   }

   /**
    * A subdocument reads its parent's locale field directly rather than calling getLocale, so the
    * value comes from exactly one level up.
    */
   public Locale getLocale() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().locale;
      } else {
         return this.locale;
      }
   }

   /**
    * Like getLocale: a subdocument reads its parent's field directly, one level up.
    */
   public TimeZone getTimeZone() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().timeZone;
      } else {
         return this.timeZone;
      }
   }

   /**
    * Ignored on subdocuments, whose getTimeZone reads the parent's field.
    */
   public void setTimeZone(TimeZone zone) {
      if (this.isMainDocument()) {
         this.timeZone = zone;
      }

   }

   boolean isReadOnly() {
      return this.readOnly;
   }

   void setReadOnly(boolean value) {
      this.readOnly = value;
   }

   /**
    * Refreshes this document's provider first, then each subdocument in index order, recursively.
    * The first FormulaEvaluationException ends the walk and reaches the caller.
    */
   public void refresh() throws FormulaEvaluationException {
      this.documentProvider.refresh();
      int count = this.getSubDocumentCount();

      for(int i = 0; i < count; ++i) {
         this.getSubDocument(i).refresh();
      }

   }

   /**
    * The flag is kept on the main document; processDataSource sets it for the length of a fetch.
    */
   public boolean isEvaluating() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().isEvaluating();
      } else {
         return this.evaluating;
      }
   }

   /**
    * Created once per document; getFormulaService and getCompileContext both use this instance.
    */
   public ReportFormulaClient getFormulaContext() {
      if (this.formulaContext == null) {
         this.formulaContext = new ReportFormulaClient(this);
      }

      return this.formulaContext;
   }

   /**
    * Built on first call. The built-in directory is required, and failing to add it becomes an
    * IllegalStateException. Each external library is then added in list order; one that fails is
    * logged at debug level and skipped, so the rest still load.
    */
   public FormulaService getFormulaService() {
      if (this.formulaService == null) {
         this.formulaService = new FormulaService(this.getFormulaContext());
         FunctionManager functionManager = this.formulaService.getFunctionManager();

         try {
            functionManager.addDirectory(BuiltInFunctionDirectory.getInstance());
         } catch (FormulaFunctionSetupException e) {
            log.error("Failed to setup the formula service!", e);
            throw new IllegalStateException("Failed to setup the formula service!");
         }

         for (FormulaFunctionLibrary library : (List<FormulaFunctionLibrary>) this.getExternalFunctionLibraries()) {
            try {
               functionManager.addFunctionsFromLibrary(library);
            } catch (FormulaFunctionSetupException e) {
               log.debug("Error adding external functions from Library", e);
            }
         }
      }

      return this.formulaService;
   }

   /**
    * Built once per document. Each name is turned into a library, names whose library cannot be
    * created are logged and skipped, and the list is then wrapped as unmodifiable so the cached
    * value cannot be changed by callers.
    */
   private List getExternalFunctionLibraries() {
      if (this.externalFunctionLibraries == null) {
         this.externalFunctionLibraries = new ArrayList<>();
         List names = loadExternalFunctionLibraryNames();

         for(int i = 0; i < names.size(); ++i) {
            try {
               String name = (String)names.get(i);
               this.externalFunctionLibraries.add(FunctionManager.createExternalFunctionLibrary(name));
            } catch (FormulaFunctionSetupException e) {
               log.debug("Error creating external function library", e);
            }
         }

         this.externalFunctionLibraries = Collections.unmodifiableList(this.externalFunctionLibraries);
      }

      return this.externalFunctionLibraries;
   }

   /**
    * Names from the external function registry come first, then class names from the engine
    * configuration, trimmed, with blank entries dropped. Duplicates across the two sources are
    * kept. Example: registry [A] and configuration [" B ", ""] give [A, B].
    */
   private static List loadExternalFunctionLibraryNames() {
      List names = new ArrayList<>();
      for (String name : (List<String>) ExternalFunctionRegistry.getDefault().getLibraryNames()) {
         names.add(name);
      }

      for (String className : (List<String>) Engine.getDefault().getConfigurationManager()
            .getList("ExternalFunctionLibraryClassNames.classname")) {
         String trimmed = className.trim();
         if (trimmed.length() > 0) {
            names.add(trimmed);
         }
      }

      log.info(names.size() + " External Function Libraries have been found.");
      return names;
   }

   /**
    * A subdocument's table is created with its parent's table as parent, which builds the parent's
    * table first if it is missing; the main document's table has no parent.
    */
   public FormulaTable getFormulaTable() {
      if (this.formulaTable == null) {
         FormulaTable parentTable = null;
         if (!this.isMainDocument()) {
            parentTable = this.getParentDocument().getFormulaTable();
         }

         this.formulaTable = new FormulaTable(parentTable);
      }

      return this.formulaTable;
   }

   /**
    * Every subdocument forwards to the main document's counter, so identifiers are unique across
    * the whole report. The pre-increment makes the first identifier 1.
    */
   public int nextIdentifier() {
      if (this.isMainDocument()) {
         return ++this.idCounter;
      } else {
         return this.getParentDocument().nextIdentifier();
      }
   }

   public ReportDocument getParentDocument() {
      return (ReportDocument)this.getParent();
   }

   public int getSubDocumentCount() {
      return this.getChildCount();
   }

   /**
    * Linear search by exact, case-sensitive report name; returns null when no subdocument matches.
    * A null name throws NullPointerException at the first subdocument.
    */
   public ReportDocument findSubDocument(String name) {
      int count = this.getSubDocumentCount();

      for(int i = 0; i < count; ++i) {
         ReportDocument subDocument = this.getSubDocument(i);
         Assert.check(subDocument != null);
         if (name.equals(subDocument.getReportName())) {
            return subDocument;
         }
      }

      return null;
   }

   public ReportDocument getSubDocument(int index) {
      return (ReportDocument)this.getChild(index);
   }

   /**
    * Takes a child key, unlike getSubDocument, which takes a position.
    */
   public ReportDocument getSubDocumentByIndex(int key) {
      return (ReportDocument)this.findChild(key);
   }

   /**
    * Both delegate to the definition and so throw NullPointerException while there is none.
    */
   public boolean isStructureChanging() {
      return this.reportDefinition.hasStructureChanges();
   }

   public void finishStructureChange() {
      this.reportDefinition.finishStructureChange();
   }

   /**
    * Adding a subdocument that is already a child does nothing. Otherwise the directory named by
    * its storage name is reused if this document's directory has it and created if not; POI's
    * getEntry reports absence with FileNotFoundException. Storage is initialized only once a
    * directory is set.
    */
   void addSubDocument(ReportDocument subDocument) throws IOException {
      Assert.check(this.isMainDocument());
      if (this.children.indexOf(subDocument) != -1) {
         return;
      }

      this.addChild(subDocument);
      Assert.check(subDocument.getDirectory() == null);
      if (subDocument.getDirectory() != null) {
         return;
      }

      String storageName = subDocument.getStorageName();
      Assert.check(storageName != null);
      DirectoryEntry entry;

      try {
         entry = (DirectoryEntry)this.directoryEntry.getEntry(storageName);
      } catch (FileNotFoundException e) {
         entry = this.directoryEntry.createDirectory(storageName);
      }

      Assert.check(entry != null);
      subDocument.setDirectory(entry);
      if (subDocument.getDirectory() != null) {
         subDocument.initializeStorage();
      }

   }

   /**
    * Does nothing when the subdocument's key is not among this document's children; otherwise it
    * is removed and then disposed.
    */
   void removeSubDocument(ReportDocument subDocument) {
      if (this.findChild(subDocument.getChildKey()) == null) {
         return;
      }

      Assert.check(this.isMainDocument());
      this.removeChild(subDocument);
      subDocument.dispose();
   }

   protected void dispose() {
      super.dispose();
   }

   protected void initializeStorage() throws IOException {
      super.initializeStorage();
   }

   /**
    * Clears both dirty flags and sets loading, then with data save on and the parent provider
    * connected refreshes and force-fetches through the parent, a FormulaEvaluationException
    * counting as failure. If nothing was refreshed, data save and so load go off across the tree,
    * parametersDirty is set if load was on and dataDirty is set, so writeContents still writes
    * both bits and restores the switches. Every path returns false.
    */
   boolean tryRefreshData() {
      boolean refreshed = false;
      boolean failed = false;
      this.dataDirty = false;
      this.parametersDirty = false;
      this.loading = true;
      ReportDocument parent = this.getParentDocument();
      if (!this.isDataSaveEnabled()) {
         return false;
      }

      if (!failed && parent.getDocumentProvider().isConnected()) {
         try {
            parent.refresh();
         } catch (FormulaEvaluationException e) {
            failed = true;
         }
      }

      if (!failed && parent.getDocumentProvider().isConnected()) {
         boolean processed = false;
         if (!failed) {
            try {
               processed = parent.processDataSource(true);
            } catch (FormulaEvaluationException e) {
               failed = true;
            }
         }

         if (!failed && processed) {
            refreshed = true;
         }
      }

      if (failed) {
         refreshed = false;
      }

      if (!refreshed) {
         if (this.isDataLoadEnabled()) {
            this.parametersDirty = true;
         }

         this.applyDataSaveEnabled(false, true);
         this.dataDirty = true;
      }

      return false;
   }

   /**
    * Main document only. evaluating is true for the length of the fetch and reset even when it
    * throws; loading stays true afterwards.
    */
   boolean processDataSource(boolean force) throws FormulaEvaluationException {
      Assert.check(this.isMainDocument());
      this.loading = true;
      this.evaluating = true;
      try {
         return this.documentProvider.fetchData(force);
      } finally {
         this.evaluating = false;
      }
   }

   public boolean isDataSaveEnabled() {
      return this.dataSaveEnabled;
   }

   void setDataSaveEnabled(boolean enabled) {
      this.applyDataSaveEnabled(enabled, false);
   }

   /**
    * A subdocument called directly forwards to the main document, which sets its own switch and
    * pushes the value down with fromParent true, so the whole tree changes together. Turning save
    * off also turns load off; turning it on clears loading but leaves load as it was.
    */
   private void applyDataSaveEnabled(boolean enabled, boolean fromParent) {
      if (!this.isMainDocument() && !fromParent) {
         this.getParentDocument().applyDataSaveEnabled(enabled, false);
      } else {
         if (enabled) {
            this.dataSaveEnabled = true;
            this.loading = false;
         } else {
            this.dataSaveEnabled = false;
            this.dataLoadEnabled = false;
         }

         int count = this.getSubDocumentCount();

         for(int i = 0; i < count; ++i) {
            this.getSubDocument(i).applyDataSaveEnabled(enabled, true);
         }

      }
   }

   public boolean isDataLoadEnabled() {
      return this.dataLoadEnabled;
   }

   void setDataLoadEnabled(boolean enabled) {
      this.applyDataLoadEnabled(enabled, false);
   }

   /**
    * Routed like applyDataSaveEnabled. Each document compares the requested value with its own
    * save switch, so load turns on only where save is on; a child with save off stays off even
    * when the main document accepts.
    */
   private void applyDataLoadEnabled(boolean enabled, boolean fromParent) {
      if (!this.isMainDocument() && !fromParent) {
         this.getParentDocument().applyDataLoadEnabled(enabled, false);
      } else {
         if (enabled && this.isDataSaveEnabled()) {
            this.dataLoadEnabled = true;
         } else {
            this.dataLoadEnabled = false;
         }

         int count = this.getSubDocumentCount();

         for(int i = 0; i < count; ++i) {
            this.getSubDocument(i).applyDataLoadEnabled(enabled, true);
         }

      }
   }

   /**
    * Written into the header and read back when the record has room for it.
    */
   public boolean isSourceRetained() {
      return this.sourceRetained;
   }

   /**
    * Returns true whether or not the value changed. Turning retention off detaches the report
    * source from its target when there is a source.
    */
   private boolean setSourceRetained(boolean retained) {
      if (this.sourceRetained == retained) {
         return true;
      } else {
         this.sourceRetained = retained;
         if (this.sourceRetained) {
            Assert.check(false);
         } else {
            ReportSource source = this.getReportSource();
            if (source != null) {
               source.setTarget(null);
            }
         }

         return true;
      }
   }

   /**
    * The date part of the main document's saved date-time; null when none is kept.
    */
   public DateValue getSavedDate() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().getSavedDate();
      } else {
         return this.savedDateTime == null ? null : this.savedDateTime.getDateValue();
      }
   }

   public TimeValue getSavedTime() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().getSavedTime();
      } else {
         return this.savedDateTime == null ? null : this.savedDateTime.getTimeValue();
      }
   }

   public DateTimeValue getSavedDateTime() {
      return this.isMainDocument() ? this.savedDateTime : this.getParentDocument().getSavedDateTime();
   }

   /**
    * Also stamps a new timestamp, so getTimestamp changes on every call. The value survives the
    * next read or write only when useCurrent is true, since readContents and writeContents clear
    * it otherwise.
    */
   public void setSavedDateTime(DateTimeValue value, boolean useCurrent) {
      this.savedDateTime = value;
      this.useCurrentTime = useCurrent;
      this.timestamp = Timestamps.create();
   }

   /**
    * A subdocument reads its parent's field directly, one level up, rather than calling
    * getTimestamp.
    */
   public String getTimestamp() {
      return this.isMainDocument() ? this.timestamp : this.getParentDocument().timestamp;
   }

   /**
    * Derives the name from the definition's report locale only while the stored name is empty, so
    * a derived empty string is derived again on the next call. Needs a definition in that case.
    */
   public String getLocaleName() {
      if (this.localeName.length() == 0) {
         this.localeName = StringUtil.getLocaleString(this.reportDefinition.getReportLocale());
      }

      return this.localeName;
   }

   public void setLocaleName(String name) {
      this.localeName = name;
   }

   public boolean isUseCurrentTime() {
      if (this.isMainDocument()) {
         return this.useCurrentTime;
      } else {
         return this.getParentDocument().isUseCurrentTime();
      }
   }

   DataStore getDataStore() {
      return this.dataStore;
   }

   /**
    * Climbs parent by parent to the main document and does nothing there.
    */
   public void refreshParent() {
      if (!this.isMainDocument()) {
         ((ReportDocument)this.getParent()).refreshParent();
      }

   }

   public boolean isLoading() {
      return this.loading;
   }

   public void setLoading(boolean value) {
      this.loading = value;
   }

   /**
    * Validates and prepares the definition first. For the main document, when not loading,
    * tryRefreshData runs; only a true result skips the save and returns false. Otherwise loading
    * is cleared and the superclass save writes to path in the CURRENT saved-data format, returning
    * true.
    */
   public boolean saveToFile(String path) throws ReportException {
      if (this.reportDefinition != null) {
         this.reportDefinition.validate();
         this.reportDefinition.prepareForSave();
      }

      SavedDataFormat format = SavedDataFormat.CURRENT;
      if (this.isMainDocument() && !this.loading && this.tryRefreshData()) {
         this.loading = false;
         return false;
      } else {
         this.loading = false;
         this.getReportPath();
         super.save(path, format.getValue());
         return true;
      }
   }

   /**
    * Creates a main document and loads path into it. In read-only mode the report source is then
    * detached from its target.
    */
   public static ReportDocument loadReport(String path, OpenMode mode, boolean discardSavedData, ReportLayoutNode provider, Locale locale) throws FileNotFoundException, ReportException, SerializationException {
      ReportDocument document = new ReportDocument(provider, locale);
      document.load(path, mode, discardSavedData);
      if (mode == OpenMode.READ_ONLY) {
         ReportSource source = document.getReportSource();
         if (source != null) {
            source.setTarget(null);
         }
      }

      return document;
   }

   /**
    * Wraps the superclass load with info-level log lines.
    */
   public void load(String path, OpenMode mode, boolean discardSavedData) throws FileNotFoundException, ReportException, SerializationException {
      if (log.isInfoEnabled()) {
         log.info("LOADING '" + path + "' in '" + mode + "' mode.");
      }

      super.load(path, mode, discardSavedData);
      if (log.isInfoEnabled()) {
         log.info("DONE LOADING REPORT");
      }

   }

   /**
    * The contents are always written as CURRENT. The version from before is put back only while
    * the main document flag is set, as during refreshAndSave; a plain save leaves the document at
    * CURRENT. The change tracker is reset only after writeContents returns normally and the writer
    * is closed.
    */
   protected void writeDocument(int format) throws ReportException, SerializationException {
      ObjectWriter writer;

      try {
         writer = StorageStreams.createContentsWriter(this.getDirectory(), "Contents", 1792, this.getEncryption(), this.isDataSaveEnabled());
      } catch (IOException e) {
         log.error("Failed to create report file archive for saving the report document", e);
         throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToGetReportFileArchive", e);
      }

      FileVersion previousVersion = this.version;
      this.version = FileVersion.CURRENT;
      this.writeContents(writer, format);
      writer.close();
      if (this.reportDefinition != null && this.reportDefinition.getChangeTracker() != null) {
         this.reportDefinition.getChangeTracker().reset();
      }

      if (this.isMainDocumentFlag()) {
         this.version = previousVersion;
      }

   }

   public boolean isMainDocumentFlag() {
      return this.mainDocumentFlag;
   }

   /**
    * Sets the flag on every document of the subtree, recursively.
    */
   public void setMainDocumentFlag(boolean flag) {
      this.mainDocumentFlag = flag;
      int count = this.getSubDocumentCount();

      for(int i = 0; i < count; ++i) {
         this.getSubDocument(i).setMainDocumentFlag(flag);
      }

   }

   /**
    * Main document only; a subdocument throws RuntimeException. The main document flag is set
    * across the tree for the duration. Data save is enabled temporarily if it was off, then the
    * method refreshes, force-fetches and saves, and afterwards turns save off again. A
    * FormulaEvaluationException becomes a ReportException.
    */
   public boolean refreshAndSave(String path) throws ReportException {
      if (!this.isMainDocument()) {
         throw new RuntimeException();
      } else {
         this.setMainDocumentFlag(true);
         boolean saveEnabled = this.isDataSaveEnabled();
         if (!saveEnabled) {
            // Enabling save clears loading, so its old value is kept and put back.
            boolean wasLoading = this.loading;
            this.setDataSaveEnabled(true);
            this.loading = wasLoading;
         }

         boolean saved;
         try {
            this.refresh();
            this.processDataSource(true);
            saved = this.saveToFile(path);
         } catch (FormulaEvaluationException e) {
            throw new ReportException(e);
         } finally {
            this.setMainDocumentFlag(false);
         }

         if (!saveEnabled) {
            this.setDataSaveEnabled(false);
         }

         this.setMainDocumentFlag(false);
         return saved;
      }
   }

   public boolean isLoaded() {
      if (!this.isMainDocument()) {
         return this.getParentDocument().isLoaded();
      } else {
         return this.loaded;
      }
   }

   /**
    * The encryption object is filled while the reader opens and is then kept for the document's
    * other streams. A failure to open becomes a ReportException.
    */
   protected void loadContents(boolean discardSavedData) throws ReportException, SerializationException {
      RecordReader reader;

      try {
         DocumentEncryption encryption = new DocumentEncryption();
         reader = StorageStreams.openReader(this.getDirectory(), "Contents", 1792, encryption);
         this.setEncryption(encryption);
      } catch (IOException e) {
         log.error(e);
         throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToGetReportContentStream", e);
      }

      try {
         this.readContents(reader, discardSavedData);
      } finally {
         // A failure to close the stream is only logged, so it does not hide the outcome of the read.
         try {
            reader.close();
         } catch (SerializationException e) {
            log.error("Exception trying to close the contents storage stream");
         }
      }

   }

   /**
    * Commits pending read-context edits so the written definition is complete. Then writes a
    * header record (opened as 100 and closed by 101), definition, formula table, data version,
    * export options, summary, application header, subdocuments and saved data. readContents reads
    * the same fields in the same order, so a field added here must be added there at the same
    * point.
    */
   protected void writeContents(ObjectWriter writer, int format) throws ReportException, SerializationException {
      this.reportDefinition.getReadContext().commitPending();
      ObjectKind2 kind = ObjectKind2.CURRENT;
      SavedDataFormat savedDataFormat = SavedDataFormat.fromValue(format);
      writer.startRecord(100, 1792, 4);
      writer.writeInt16(this.version.getMajor());
      writer.writeInt16(this.version.getMinor());
      writer.writeUInt32(this.version.getBuild());
      writer.writeBoolean(false);
      writer.writeString(this.reportName);
      writer.writeUInt16(0);
      // A missing saved date-time is written as -1 for both date and time.
      if (this.savedDateTime == null) {
         writer.writeInt32(-1);
         writer.writeInt32(-1);
      } else {
         writer.writeInt32(DateValue.getCRDate(this.savedDateTime.getDateValue()));
         writer.writeInt32(TimeValue.getCRTime(this.savedDateTime.getTimeValue()));
      }

      writer.writeBoolean(this.useCurrentTime);
      boolean saveEnabled = this.isDataSaveEnabled();
      boolean loadEnabled = this.isDataLoadEnabled();
      // bit 2: save data with the report, bit 1: load the saved data
      int flags = 0;
      // Example: save off but dataDirty set by a failed refresh, and load on: flags = 2 | 1 = 3,
      // so the file still asks for saved data although the switches are off now.
      if (saveEnabled || this.dataDirty) {
         flags |= 2;
      }

      if (loadEnabled || this.parametersDirty) {
         flags |= 1;
      }

      writer.writeFlags(flags);
      // Read back as hasSavedData, which decides whether a storage id follows and whether saved
      // data is read at all.
      writer.writeBoolean(saveEnabled);
      // Read back as hasFormulaTable; the formula table is always written.
      writer.writeBoolean(true);
      // Unless a main document retains its source, the source is detached from its target before
      // writing.
      if (!this.isMainDocument() || !this.isSourceRetained()) {
         ReportSource source = this.getReportSource();
         if (source != null) {
            source.setTarget(null);
         }
      }

      super.writeDocumentInfo(writer);
      // The id is written only with saved data, matching the read side, and is handed to the
      // provider further down.
      int storageId = 0;
      if (saveEnabled) {
         storageId = this.getStorageId();
         writer.writeInt32(storageId);
      }

      // Ten reserved ints, then the kind, a count of reserved stream ids, the retained-source
      // switch, the format, the timestamp, a flag and the locale name. readContents reads each of
      // these only while the record has bytes left.
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt32(0);
      writer.writeInt16(kind.getValue());
      // Count of (id, name) pairs that readContents reserves; zero, so no pairs follow.
      writer.writeInt32(0);
      writer.writeBoolean(this.sourceRetained);
      writer.writeInt16(format);
      writer.writeString(this.timestamp);
      writer.writeBoolean(false);
      writer.writeString(this.localeName);
      writer.endRecord();
      this.reportDefinition.write(writer);
      writer.startRecord(276, 1792, 0);
      writer.endRecord();
      this.getFormulaTable().write(writer);
      writer.startRecord(277, 1792, 0);
      writer.endRecord();
      this.dataStore.write(writer);
      this.writeDataVersion(writer);
      this.writeExportOptions();
      this.writeSummaryInfo();
      this.writeHeaderTo(writer);
      writer.startRecord(101, 1792, 0);
      writer.endRecord();
      // Subdocuments are saved after this document's contents record is closed.
      Assert.check(savedDataFormat.isCurrentFormat(), "Failed Assert: savedDataFormat.isCurrentFormat ()");
      this.saveSubDocuments(format);
      // A FieldException from the provider becomes a ReportException and ends the save.
      if (this.documentProvider != null && saveEnabled) {
         try {
            this.documentProvider.prepareSave();
         } catch (FieldException e) {
            throw new ReportException(e);
         }
      }

      // With saved data the provider writes parameters (main document only), saved records when
      // the definition asks for them, then data, summaries and totals, in the order readContents
      // reads them.
      if (saveEnabled) {
         Assert.check(this.documentProvider != null);
         this.documentProvider.setStorageId(storageId);
         this.writeParameters(savedDataFormat);
         if (this.reportDefinition.getSavedDataOptions() != 0) {
            this.documentProvider.writeSavedRecords(writer);
         }

         this.documentProvider.writeData(writer, this);
         this.documentProvider.writeSummaries(writer);
         if (this.reportDefinition.hasSavedTotals()) {
            this.documentProvider.writeTotals(writer);
         }
      } else if (!this.isMainDocumentFlag()) {
         this.documentProvider.discardSavedData();
      }

      // Turns back on the switches that tryRefreshData turned off, now that their bits are
      // written.
      if (this.isMainDocument()) {
         if (this.dataDirty) {
            this.setDataSaveEnabled(true);
            this.dataDirty = false;
         }

         if (this.parametersDirty) {
            this.setDataLoadEnabled(true);
            this.parametersDirty = false;
         }
      }

      // Cleared here as in readContents, so the value is kept only with useCurrentTime.
      if (!this.isUseCurrentTime()) {
         this.savedDateTime = null;
      }

      // Only the main document stores the external function list, which is collected from the
      // whole tree.
      if (this.isMainDocument()) {
         this.saveExternalFunctions();
      }

      // The data cache is saved into this document's directory; an IOException becomes a
      // ReportException.
      try {
         this.dataCache.save(this.getDirectory());
      } catch (IOException e) {
         throw new ReportException(e);
      }
   }

   /**
    * Reads what writeContents writes. The header's later fields are read only while bytes remain,
    * so a shorter header leaves them at defaults: kind DEFAULT, empty timestamp and locale name,
    * and a format taken from the kind. Saved data is loaded only if the header said so and no
    * check below cleared it.
    */
   protected void readContents(RecordReader reader, boolean discardSavedData) throws ReportException, SerializationException {
      // The formula service and its known external libraries must be in place before
      // ReportDefinition.read runs below. A subdocument takes the list from its parent, so the parent
      // must be read first.
      FunctionManager functionManager = this.getFormulaService().getFunctionManager();
      // The main document loads its store from its own directory; a subdocument reuses the
      // libraries its parent already knows.
      if (this.isMainDocument()) {
         ExternalFunctionStore store = new ExternalFunctionStore();
         store.load(this.getDirectory());
         functionManager.setKnownExternalFunctionLibraries(store.getLibraries());
      } else {
         functionManager.setKnownExternalFunctionLibraries(this.getParentDocument().getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries());
      }

      reader.startRecord(100, 1792, 101);
      int major = reader.readInt16();
      int minor = reader.readInt16();
      int build = reader.readUInt32();
      this.version = new FileVersion(major, minor, build);
      // Example: a file of major version 9 stops here with SerializationFormatException; 10 and
      // later go on.
      if (major < 10) {
         throw new SerializationFormatException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
      }

      reader.readBoolean();
      this.reportName = reader.readString();
      // The name read is kept only for subdocuments; the main document's is cleared.
      if (this.isMainDocument()) {
         this.reportName = "";
      }

      reader.readUInt16();
      int date = reader.readInt32();
      int time = reader.readInt32();
      // Rebuilt from the stored date and time values; cleared again near the end unless
      // useCurrentTime was read as true.
      this.savedDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(date), TimeValue.fromCRTime(time));
      this.useCurrentTime = reader.readBoolean();
      int flags = reader.readFlags();
      boolean hasSavedData = reader.readBoolean();
      boolean hasFormulaTable = reader.readBoolean();
      super.readDocumentInfo(reader);
      // Kept for openDataSourceStream and passed to reserveStorageId.
      if (hasSavedData) {
         this.dataSourceId = reader.readInt32();
         this.reserveStorageId(this.dataSourceId);
      }

      // Skips the ten reserved ints.
      if (reader.getRemaining() > 0) {
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
         reader.readInt32();
      }

      ObjectKind2 kind;
      if (reader.getRemaining() > 0) {
         kind = ObjectKind2.fromValue(reader.readInt16());
      } else {
         kind = ObjectKind2.DEFAULT;
      }

      // Each pair is an id, passed to reserveStorageId, and a string that is read and dropped.
      if (reader.getRemaining() > 0) {
         int count = reader.readInt32();

         for(int i = 0; i < count; ++i) {
            this.reserveStorageId(reader.readInt32());
            reader.readString();
         }
      }

      if (reader.getRemaining() > 0) {
         this.sourceRetained = reader.readBoolean();
      }

      SavedDataFormat savedDataFormat;
      // With no stored format, the format is taken from the kind's value.
      if (reader.getRemaining() > 0) {
         savedDataFormat = SavedDataFormat.fromValue(reader.readInt16());
      } else {
         savedDataFormat = SavedDataFormat.fromValue(kind.getValue());
      }

      this.timestamp = "";
      if (reader.getRemaining() > 0) {
         this.timestamp = reader.readString();
      }

      if (reader.getRemaining() > 0) {
         reader.readBoolean();
      }

      this.localeName = "";
      if (reader.getRemaining() > 0) {
         this.localeName = reader.readString();
         if (this.localeName == null) {
            this.localeName = "";
         }
      }

      reader.endRecord();
      // ReportDefinition.read is expected to install itself as this.reportDefinition, and the asserts
      // below check that. A subdocument's old definition is dropped first so that check can only
      // pass for the new one.
      if (this.reportDefinition != null) {
         Assert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
         this.reportDefinition = null;
      }

      if (log.isInfoEnabled()) {
         log.info("Loading report definition.");
      }

      ReportDefinition definition = ReportDefinition.read(reader, this);
      Assert.check(this.reportDefinition == definition, "Failed Assert: reportDefinition == reportDefinition_");
      Assert.check(this.reportDefinition != null);
      // The formula table sits between the empty records 276 and 277, the layout writeContents
      // uses.
      if (hasFormulaTable) {
         reader.startRecord(276, 1792, 101);
         reader.endRecord();
         this.getFormulaTable().read(reader);
         reader.startRecord(277, 1792, 101);
         reader.endRecord();
      }

      boolean incomplete = false;

      // If a record other than the expected one turns up in this section, the remaining items are
      // skipped and incomplete is set, so the closing record is ended without being started again.
      try {
         this.dataStore.read(reader);
         // A subdocument whose data store holds no records is flagged NO_DATA.
         if (!this.isMainDocument() && this.dataStore.records.getCount() == 0) {
            this.setEventState(DocumentFlag.NO_DATA, true);
         }

         this.readDataVersion(reader);
         this.readExportOptions();
         this.readSummaryInfo();
         this.readHeaderFrom(reader);
         // Files of major version 11 or later that have total fields are flagged
         // EXTERNAL_APPLICATION when the header's application name contains neither of the two
         // strings tested, or when there is no header.
         if (this.version.getMajor() >= 11 && this.reportDefinition.getReadContext().getTotalFieldCount() > 0) {
            if (this.archiveWriter != null) {
               String applicationName = this.archiveWriter.getApplicationName();
               if (applicationName != null && applicationName.indexOf("Penrose") < 0 && applicationName.indexOf("JRC") < 0) {
                  this.setEventState(DocumentFlag.EXTERNAL_APPLICATION, true);
               }
            } else {
               this.setEventState(DocumentFlag.EXTERNAL_APPLICATION, true);
            }
         }
      } catch (UnexpectedRecordException e) {
         incomplete = true;
      }

      if (!incomplete) {
         reader.startRecord(101, 1792, 101);
      }

      reader.endRecord();
      if (log.isInfoEnabled() && this.isMainDocument()) {
         log.info("BEGIN LOADING SUBREPORTS");
      }

      // Subdocuments are read only after this document's contents record is closed.
      this.loadSubDocuments(discardSavedData);
      if (log.isInfoEnabled() && this.isMainDocument()) {
         log.info("FINISHED LOADING SUBREPORTS");
      }

      try {
         if (log.isDebugEnabled()) {
            log.debug("End changing report structure.");
         }

         // If ending the structure change throws FormulaEvaluationException, the saved data is
         // dropped but loading goes on.
         this.reportDefinition.setStructureChanging(false);
      } catch (FormulaEvaluationException e) {
         hasSavedData = false;
         log.warn("Loaded formulas failed to compile.  Discarding saved data.");
      }

      if (this.isMainDocument()) {
         boolean refreshRequired = this.reportDefinition.isDataRefreshRequired();
         this.reportDefinition.setDataRefreshRequired(refreshRequired);
      }

      // Saved data is also dropped when both format and kind are legacy, when the format is
      // invalid or EMPTY, and when the caller asked to discard it.
      if (savedDataFormat.isLegacy() && kind.isLegacy()) {
         hasSavedData = false;
      }

      if (savedDataFormat.isInvalid() || savedDataFormat == SavedDataFormat.EMPTY) {
         hasSavedData = false;
      }

      if (discardSavedData) {
         hasSavedData = false;
      }

      // A subdocument is attached to its parent once its structure change has ended.
      if (!this.isMainDocument()) {
         this.reportDefinition.attachToParent();
      }

      if (hasSavedData) {
         if (log.isInfoEnabled()) {
            if (this.isMainDocument()) {
               log.info("Main Report Document: Loading saved data.");
            } else {
               log.info("SubReport Document: Loading saved data.");
            }
         }

         // If the provider cannot prepare, saved data is dropped and data save goes off across the
         // tree. Otherwise parameters (main document only), saved records, data, summaries and
         // totals are read in the order writeContents writes them.
         boolean prepared = true;

         try {
            this.documentProvider.prepareLoad();
         } catch (CrystalException e) {
            log.log(Level.WARN, "Exception occurred while loading saved data.  Saved data will be discarded.", e);
            prepared = false;
         }

         if (prepared) {
            this.readParameters(savedDataFormat);
            ReportLayoutNode provider = this.getDocumentProvider();
            if (this.reportDefinition.getSavedDataOptions() != 0) {
               provider.readSavedRecords(reader, this);
            }

            provider.readData(reader, this);
            provider.readSummaries(reader, this);
            if (this.reportDefinition.hasSavedTotals()) {
               provider.readTotals(reader, this.reportDefinition.getTotalsDefinition());
            }
         } else {
            hasSavedData = false;
            this.setDataSaveEnabled(false);
         }
      }

      // Example: flags 2 without discarding gives save on and load off; flags 1 or 3 give both on,
      // since load needs save; discarding saved data turns both off whatever the flags say.
      boolean saveEnabled = (flags & 2) != 0 && !discardSavedData;
      boolean loadEnabled = (flags & 1) != 0 && !discardSavedData;
      if (loadEnabled) {
         this.setDataSaveEnabled(true);
         this.setDataLoadEnabled(true);
      } else {
         this.setDataSaveEnabled(saveEnabled);
         this.setDataLoadEnabled(loadEnabled);
      }

      // Only the main document finishes loading and applies structure, which recurses into
      // subdocuments that are all read by now.
      if (this.isMainDocument()) {
         this.reportDefinition.finishLoading();
         this.applyStructure();
      }

      if (!this.isUseCurrentTime()) {
         this.savedDateTime = null;
      }

      // The parent's dispatcher receives this subdocument's flags, so flags such as NO_DATA reach
      // the parent.
      if (!this.isMainDocument()) {
         this.getParentDocument().getEventDispatcher().addAll(this.eventDispatcher);
      }
   }

   /**
    * Needs a definition; removes the listener made by createStructureListener.
    */
   private void clearStructureListener() {
      this.getReportDefinition().getReadContext().removeListener(this.structureListener);
      this.structureListener = null;
   }

   /**
    * Does nothing unless the provider tracks fields. The listener starts with every TRACKED
    * formula field of the read context except the definition's primary field, and is registered
    * with the read context.
    */
   private void createStructureListener() {
      if (this.documentProvider.isTrackingFields()) {
         this.structureListener = new StructureWrapper(this.getReportDefinition());
         ReadContext context = this.getReportDefinition().getReadContext();
         context.addListener(this.structureListener);

         for(int i = 0; i < context.getFieldCount(false, false); ++i) {
            FieldDefinition field = context.getField(i, false, false);
            if (field.getFormulaType() == FieldDefinition.FormulaType.TRACKED && field != this.reportDefinition.getPrimaryField()) {
               this.structureListener.getStructure().add(field);
            }
         }

      }
   }

   /**
    * Recurses through the tree. Each document first makes its listener, then its subdocuments
    * apply theirs, then its provider is told, orphaned subdocuments are removed, and the
    * definition is validated and marked ready.
    */
   void applyStructure() {
      this.createStructureListener();

      for(int i = 0; i < this.getSubDocumentCount(); ++i) {
         this.getSubDocument(i).applyStructure();
      }

      this.documentProvider.onStructureApplied();
      this.removeOrphanSubDocuments();
      this.getReportDefinition().validate();
      this.getReportDefinition().setReady(true);
   }

   /**
    * Walks from the last child down, so removing one does not shift the children still to visit. A
    * subdocument removed here is one the definition has no subreport object for.
    */
   private void removeOrphanSubDocuments() {
      for(int count = this.getSubDocumentCount(); count > 0; --count) {
         ReportDocument subDocument = this.getSubDocument(count - 1);
         if (this.reportDefinition.findSubreportObject(subDocument) == null) {
            Assert.check(false);
            this.removeSubDocument(subDocument);
         }
      }

   }

   /**
    * Main document only. Parameters go to their own stream, ReportParametersStream 0l, not to
    * Contents; a failure to create it becomes a ReportException.
    */
   private void writeParameters(SavedDataFormat format) throws SerializationException, ReportException {
      if (!this.isMainDocument()) {
         return;
      }

      ObjectWriter writer;
      try {
         writer = StorageStreams.createWriter(this.getDirectory(), "ReportParametersStream 0l", 1792, this.getEncryption());
      } catch (IOException e) {
         log.error("Failed to create report file archive for saving the report parameters", e);
         throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToGetReportFileArchive", e);
      }

      this.documentProvider.writeParameters(writer);
      writer.close();
   }

   /**
    * A subdocument returns at once. A failure to open the stream throws; a failure to close it is
    * only logged.
    */
   private void readParameters(SavedDataFormat format) throws ReportException, SerializationException {
      if (!this.isMainDocument()) {
         return;
      }

      RecordReader reader;

      try {
         reader = StorageStreams.openReader(this.getDirectory(), "ReportParametersStream 0l", 1792, this.getEncryption());
      } catch (IOException e) {
         log.error(e);
         throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToLoadReportParameters", e);
      }

      this.documentProvider.readParameters(reader);

      try {
         reader.close();
      } catch (SerializationException e) {
         log.warn("Parameters stream was not closed properly");
      }

   }

   public DirectoryEntry getDirectory() {
      return super.getDirectory();
   }

   /**
    * Names are lowercased, so "Total" and "TOTAL" collide. When the name is taken, nothing is
    * stored and the result is true only if it is the same object.
    */
   public boolean registerNamedObject(NamedObject object) {
      Assert.check(object != null);
      String name = object.getName().toLowerCase();
      Object existing = this.getNamedObject(name);
      if (existing != null) {
         return existing == object;
      } else {
         this.namedObjects.put(name, object);
         return true;
      }
   }

   /**
    * Asserts the object is the one registered under its name; returns whether an entry was
    * removed.
    */
   public boolean unregisterNamedObject(NamedObject object) {
      Assert.check(object != null);
      String name = object.getName().toLowerCase();
      Assert.check(this.getNamedObject(name) == object, "Failed Assert: lookupNamedObject (name) == object");
      return this.namedObjects.remove(name) != null;
   }

   private Object getNamedObject(String name) {
      return this.namedObjects.get(name);
   }

   /**
    * Lookups lowercase the name the same way registration does. A name no object is registered
    * under is looked for among the report objects of the sections.
    */
   public Object findNamedObject(String name) {
      // The fallback search through the definition gets the name as given, not lowercased.
      String lowerName = name.toLowerCase();
      Object found = this.namedObjects.get(lowerName);
      if (found == null && this.reportDefinition != null) {
         found = this.reportDefinition.findObjectByName(name);
      }
      return found;
   }

   /** The document is the registry of named objects (CommonSupport): findObject = findNamedObject. */
   public Object findObject(String name) {
      return findNamedObject(name);
   }

   /**
    * Example: the first call for key 3 returns 1 and stores 2; the next call returns 2. initialize
    * clears every counter.
    */
   public int getNextCount(int key) {
      Integer keyObject = new Integer(key);
      Integer current = (Integer)this.intCounters.get(keyObject);
      if (current == null) {
         current = new Integer(1);
      }

      int value = current;
      Integer next = new Integer(value + 1);
      this.intCounters.put(keyObject, next);
      return value;
   }

   /**
    * The data version sits in record 362, followed by an empty 363, the layout writeDataVersion
    * uses.
    */
   private void readDataVersion(RecordReader reader) throws ReportException, SerializationException {
      reader.startRecord(362, 1792, 101);
      this.dataVersion = reader.readUInt16();
      reader.endRecord();
      reader.startRecord(363, 1792, 101);
      reader.endRecord();
   }

   private void writeDataVersion(ObjectWriter writer) throws ReportException, SerializationException {
      writer.startRecord(362, 1792, 2);
      writer.writeUInt16(this.dataVersion);
      writer.endRecord();
      writer.startRecord(363, 1792, 0);
      writer.endRecord();
   }

   /**
    * Returns null when the new definition fails to initialize as a new report.
    */
   public static final ReportDocument create(ReportLayoutNode provider, Locale locale) {
      ReportDocument document = new ReportDocument(provider, locale);
      return document.initReportDefinition() ? document : null;
   }

   boolean initReportDefinition() {
      this.beginReportDefinition();
      return this.reportDefinition.initializeNewReport();
   }

   /** Makes the document a new empty report whose pages are laid out as the kind says (a subreport not read from a file). */
   public boolean initNewReport(PageLayoutKind kind) {
      // The output type is set even when initialization reports failure, and that result is
      // returned as is.
      boolean done = this.initReportDefinition();
      this.reportDefinition.setOutputType(kind);
      return done;
   }

   public ReportLayoutNode getDocumentProvider() {
      return this.documentProvider;
   }

   /**
    * Releases this document's storage, provider, definition and cache, then each subdocument.
    * Needs a definition.
    */
   public void release() {
      super.release();
      this.documentProvider.release();
      this.reportDefinition.release();
      this.dataCache.clear();
      int count = this.getSubDocumentCount();

      for(int i = 0; i < count; ++i) {
         this.getSubDocument(i).release();
      }

   }

   /**
    * Gathers the external functions used anywhere in the tree and every library the function
    * manager knows, and stores them in the main document's directory; readContents loads this
    * store before reading the definition.
    */
   protected void saveExternalFunctions() throws ReportException, SerializationException {
      Assert.check(this.isMainDocument());
      ExternalFunctionStore store = new ExternalFunctionStore();
      this.collectExternalFunctions(store);
      store.addLibraries(this.getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries());
      store.save(this.getDirectory());
   }

   /**
    * Adds this document's used external functions, then recurses into each subdocument.
    */
   private void collectExternalFunctions(ExternalFunctionStore store) {
      for (FormulaFunctionDefinition definition : (Set<FormulaFunctionDefinition>) this.reportDefinition.getUsedFunctions()) {
         if (definition instanceof ExternalFormulaFunction) {
            store.addFunction((ExternalFormulaFunction)definition);
         }
      }

      for(int i = 0; i < this.getSubDocumentCount(); ++i) {
         this.getSubDocument(i).collectExternalFunctions(store);
      }

   }

   public void releaseDataSource() {
      Assert.check(this.documentProvider != null);
      this.discardProviderData();
   }

   /**
    * On DOCUMENT_RESET the saved date-time is dropped unless useCurrentTime is set, and the
    * structure listener is removed; every other event is ignored.
    */
   public void onReportChange(ChangeEvent event, ChangeSource source) {
      if (event == ChangeEvent.DOCUMENT_RESET) {
         if (!this.isUseCurrentTime()) {
            this.savedDateTime = null;
         }

         this.clearStructureListener();
      }

   }

   public DataCache getDataCache() {
      return this.dataCache;
   }

   /**
    * The header carries the document's current version.
    */
   private void writeHeaderTo(ObjectWriter writer) throws SerializationException {
      this.archiveWriter.setFileVersion(this.version);
      this.archiveWriter.write(writer);
   }

   /**
    * The report name is copied in after reading, so the header carries this document's name.
    */
   private void readHeaderFrom(RecordReader reader) throws SerializationException {
      this.archiveWriter.read(reader);
      this.archiveWriter.setReportName(this.reportName);
   }

   /**
    * Main document only. A stream that is missing or unreadable is only logged at debug level, and
    * the list keeps whatever it already held; a reader that did open is closed in either case.
    */
   private void readExportOptions() {
      if (!this.isMainDocument()) {
         return;
      }

      RecordReader reader = null;

      try {
         reader = StorageStreams.openReader(this.getDirectory(), "ExportFormatOptionsStream 0l", 1792, this.getEncryption());
         this.readExportOptionList(reader);
      } catch (IOException e) {
         if (log.isDebugEnabled()) {
            log.debug("Failed to open export options stream");
         }
      } catch (ReportException e) {
         if (log.isDebugEnabled()) {
            log.debug("Failed to load export options stream");
         }
      }

      try {
         if (reader != null) {
            reader.close();
         }
      } catch (SerializationException e) {
         log.error("Exception trying to close the export options stream", e);
      }

   }

   /**
    * Parses the first entry matching exporterId and formatIndex anew on each call, so edits to the
    * returned Properties are not stored until setExportOptions is called. Returns null when no
    * entry matches.
    */
   public Properties getExportOptions(byte[] exporterId, int formatIndex) {
      int size = this.exportOptionsList.size();

      for(int i = 0; i < size; ++i) {
         ExportOptionsEntry entry = (ExportOptionsEntry)this.exportOptionsList.get(i);
         if (entry.matches(exporterId, formatIndex)) {
            byte[] data = entry.getData();
            Properties properties = new Properties();

            try {
               properties.load(new ByteArrayInputStream(data));
            } catch (IOException e) {
               properties = null;
               String exporterName = ExportOptionsEntry.getExporterName(exporterId);
               Assert.check(properties != null, "Error creating Properties instance from saved options stream for exporter " + exporterName);
            }

            return properties;
         }
      }

      return null;
   }

   /**
    * Stores the properties as bytes in the Properties text format. For a matching entry, new bytes
    * replace the old ones and null properties remove the entry. With no match, non-null properties
    * are appended and null does nothing.
    */
   public void setExportOptions(byte[] exporterId, int formatIndex, Properties properties) throws IOException {
      byte[] data = null;
      if (null != properties) {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         properties.store(stream, null);
         stream.close();
         data = stream.toByteArray();
      }

      int size = this.exportOptionsList.size();

      for(int i = 0; i < size; ++i) {
         ExportOptionsEntry entry = (ExportOptionsEntry)this.exportOptionsList.get(i);
         if (entry.matches(exporterId, formatIndex)) {
            if (null == data) {
               this.exportOptionsList.remove(i);
            } else {
               entry.setData(data);
            }

            return;
         }
      }

      if (null != data) {
         ExportOptionsEntry entry = new ExportOptionsEntry(exporterId, formatIndex, data);
         this.exportOptionsList.add(entry);
      }

   }

   /**
    * Record 372 holds the count. The entries follow, each read by ExportOptionsEntry.read with
    * null results skipped, and an empty 373 ends the list.
    */
   private void readExportOptionList(RecordReader reader) throws SerializationException {
      reader.startRecord(372, 1792, 373);
      int count = reader.readInt16();
      reader.endRecord();

      for(int i = 0; i < count; ++i) {
         ExportOptionsEntry entry = ExportOptionsEntry.read(reader);
         if (entry != null) {
            this.exportOptionsList.add(entry);
         }
      }

      reader.startRecord(373, 1792, 373);
      reader.endRecord();
   }

   /**
    * Main document only, and only with entries. If the stream cannot be created, the options are
    * skipped with a warning and the rest of the save goes on.
    */
   private void writeExportOptions() throws SerializationException {
      if (this.isMainDocument() && this.exportOptionsList.size() != 0) {
         ObjectWriter writer = null;
         boolean failed = false;

         try {
            writer = StorageStreams.createWriter(this.getDirectory(), "ExportFormatOptionsStream 0l", 1792, this.getEncryption());
         } catch (IOException e) {
            log.warn("Failed to create report file archive for saving the export options in the report document", e);
            failed = true;
         }

         if (failed) {
            return;
         }

         this.writeExportOptionList(writer);
         writer.close();
      }
   }

   /**
    * The main document keeps its summary information in the file's standard summary information
    * property set.
    */
   private void writeSummaryInfo() throws ReportException {
      if (this.isMainDocument()) {
         // All five fields are written on every save through POI's HPSF; a failure to write
         // becomes a ReportException.
         org.apache.poi.hpsf.SummaryInformation properties = org.apache.poi.hpsf.PropertySetFactory.newSummaryInformation();
         properties.setTitle(this.summaryInfo.getTitle());
         properties.setSubject(this.summaryInfo.getSubject());
         properties.setAuthor(this.summaryInfo.getAuthor());
         properties.setKeywords(this.summaryInfo.getKeywords());
         properties.setComments(this.summaryInfo.getComments());
         try {
            properties.write(this.getDirectory(), org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME);
         } catch (IOException | org.apache.poi.hpsf.HPSFException e) {
            throw new ReportException(e);
         }
      }
   }

   /**
    * A file without the summary information property set leaves the summary empty.
    */
   private void readSummaryInfo() {
      // A failure to read is only logged as a warning, leaving the fields as they were.
      if (this.isMainDocument() && this.getDirectory().hasEntry(org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME)) {
         try {
            org.apache.poi.hpsf.SummaryInformation properties = (org.apache.poi.hpsf.SummaryInformation) org.apache.poi.hpsf.PropertySetFactory.create(this.getDirectory(), org.apache.poi.hpsf.SummaryInformation.DEFAULT_STREAM_NAME);
            this.summaryInfo.setTitle(properties.getTitle());
            this.summaryInfo.setSubject(properties.getSubject());
            this.summaryInfo.setAuthor(properties.getAuthor());
            this.summaryInfo.setKeywords(properties.getKeywords());
            this.summaryInfo.setComments(properties.getComments());
         } catch (IOException | org.apache.poi.hpsf.HPSFException e) {
            log.warn("Failed to load the summary information", e);
         }
      }
   }

   /**
    * Count record, each entry, then the closing record, mirroring readExportOptionList.
    */
   private void writeExportOptionList(ObjectWriter writer) throws SerializationException {
      writer.startRecord(372, 1792, 1);
      int size = this.exportOptionsList.size();
      writer.writeInt16(size);
      writer.endRecord();

      for(int i = 0; i < size; ++i) {
         ((ExportOptionsEntry)this.exportOptionsList.get(i)).write(writer);
      }

      writer.startRecord(373, 1792, 0);
      writer.endRecord();
   }

   /**
    * Created on first use on the main document; subdocuments share that instance.
    */
   public ReportParameters getReportParameters() {
      if (this.isMainDocument()) {
         if (this.reportParameters == null) {
            this.reportParameters = new ReportParameters(this);
         }

         return this.reportParameters;
      } else {
         return this.getParentDocument().getReportParameters();
      }
   }

   /**
    * Example: nextId 4 and id 6 give nextId 7; id 2 leaves it at 4.
    */
   void ensureNextId(int id) {
      if (id >= this.nextId) {
         this.nextId = id + 1;
      }

   }

   /**
    * Starts at nextId and steps past any id an identified object already has, then sets nextId one
    * past the result. Example: nextId 5 with objects holding 5 and 6 gives 7, and nextId becomes
    * 8. Each step scans every object, so the cost grows with the object count times the run of
    * taken ids.
    */
   int allocateId() {
      IdentifiedObjectList objects = this.getReportDefinition().getIdentifiedObjects();
      int candidate = this.nextId;
      int size = objects.size();
      boolean taken = true;

      // advance past ids already used by existing objects
      while(taken) {
         taken = false;

         for(int i = 0; i < size; ++i) {
            if (((IdentifiedObject)objects.get(i)).getId() == candidate) {
               taken = true;
               break;
            }
         }

         if (taken) {
            ++candidate;
         }
      }

      this.nextId = candidate + 1;
      return candidate;
   }

   public void setEventState(DocumentFlag flag, boolean value) {
      this.eventDispatcher.setState(flag, value);
   }

   public EventStateSet getEventDispatcher() {
      return this.eventDispatcher;
   }

   /**
    * Listener that holds a FieldSet over the definition's read context; getStructure and
    * getFieldSet return the same set.
    */
   private static class StructureWrapper implements StructureListener {
      private FieldSet structure;

      private StructureWrapper(ReportDefinition model) {
         this.structure = new FieldSet(model.getReadContext());
      }

      public FieldSet getStructure() {
         return this.structure;
      }

      public FieldSet getFieldSet() {
         return this.structure;
      }
   }

   // The names callers use for the members above and those of StorageDocument.

   /** Tells the report definition (the document's listener for its changes) of an event. */
   public void fireEvent(ReportEvent event, Object data) {
      // Events are dropped while there is no definition.
      if (this.reportDefinition != null) {
         this.reportDefinition.onEvent(this, event, data);
      }
   }

   public boolean isMainReport() {
      return this.isMainDocument();
   }

   /** The main report document this (sub)document belongs to. */
   public ReportDocument getMainDocument() {
      // Follows parents until it reaches the main document; called on the main document, it
      // returns itself.
      ReportDocument document = this;
      while (!document.isMainDocument()) {
         document = document.getParentDocument();
      }
      return document;
   }

   public ReportDocument getMainReport() {
      return this.getMainDocument();
   }

   public ReportDocument getOwner() {
      return this.getParentDocument();
   }

   public ReportDocument getContainer() {
      return this.getParentDocument();
   }

   public int getSubreportDocumentCount() {
      return this.getSubDocumentCount();
   }

   public ReportDocument getSubreportDocument(int index) {
      return this.getSubDocument(index);
   }

   public boolean hasSubreports() {
      return this.getSubDocumentCount() > 0;
   }

   public ReportDefinition getModel() {
      return this.getReportDefinition();
   }

   public ReportDefinition getReportModel() {
      return this.getReportDefinition();
   }

   public ReportDefinitionView getDefinitionView() {
      return this.getReportDefinition();
   }

   public ReportDefinitionView getReportDefinitionView() {
      return this.getReportDefinition();
   }

   /**
    * markDirty, setDirty and notifyChanged all go through setModified, so they are ignored while
    * the structure is changing, and marking modified drops provider data.
    */
   public void markDirty(boolean dirty) {
      this.setModified(dirty);
   }

   public void setDirty(boolean dirty) {
      this.setModified(dirty);
   }

   public void notifyChanged() {
      this.setModified(true);
   }

   public DirectoryEntry getStorageDirectory() {
      return this.getDirectory();
   }

   public DirectoryEntry getRootDirectory() {
      return this.getMainDocument().getDirectory();
   }

   /** The ids of the data streams of the file in use; the main document keeps them. */
   private final java.util.Set streamIds = new java.util.HashSet();

   /** A new id for a data stream of the file: the smallest one not in use, handed out by the main document. */
   public int newStreamId() {
      // The set lives on the main document, so ids are unique across the tree. Ids start at 1 and
      // the smallest free one is taken: with 1, 2 and 4 in use the result is 3, which is then
      // recorded. No method here removes an id.
      java.util.Set ids = this.getMainDocument().streamIds;
      int id = 1;
      while (ids.contains(Integer.valueOf(id))) {
         ++id;
      }
      ids.add(Integer.valueOf(id));
      return id;
   }

   /** Keeps an id read from a file from being handed out again. */
   public void reserveStreamId(int id) {
      // Records the id on the main document so newStreamId skips it.
      this.getMainDocument().streamIds.add(Integer.valueOf(id));
   }

   public void registerStream(int id) {
      this.reserveStreamId(id);
   }

   public String getDocumentName() {
      return this.getReportName();
   }

   /** The object model of the document: its report definition. */
   public ReportDefinition getObjectModel() {
      return getReportDefinition();
   }

   // --- save settings (ReportDefinition.applyOptions and its snapshot use them) ---

   /** Saved records are kept in the report file. */
   private boolean saveDataWithReport;

   /** Saved summaries are kept in the report file (only with saved data). */
   private boolean saveSummaries;

   public boolean isSaveDataWithReport() {
      return this.saveDataWithReport;
   }

   /**
    * Turning data off also turns summaries off; turning data on leaves summaries as they are.
    */
   void setSaveDataWithReport(boolean save) {
      this.saveDataWithReport = save;
      if (!save) {
         this.saveSummaries = false;
      }
   }

   public boolean isSaveSummaries() {
      return this.saveSummaries;
   }

   /** The value types of the fields the report uses. */
   public ValueTypeUsage getValueTypeUsage() {
      // A new ValueTypeUsage over the definition is made on each call.
      return new ValueTypeUsage(this.reportDefinition);
   }

   void setSaveSummaries(boolean save) {
      // Summaries stay off unless data is saved. Example: setSaveSummaries(true) before
      // setSaveDataWithReport(true) leaves summaries off until it is called again.
      this.saveSummaries = save && this.saveDataWithReport;
   }

   // --- names callers use for the members above ---

   /** The storage directory of the document (blob pictures are stored in it). */
   public DirectoryEntry getStorage() {
      return this.getDirectory();
   }

   /** The directory saved records go to: the document's own storage directory. */
   public DirectoryEntry getSavedDataDirectory() {
      return this.getDirectory();
   }

   public FileVersion getFileVersion() {
      return this.getVersion();
   }

   /** Subreport documents are the sub documents; a subreport object keeps its document's key, null while that is not loaded. */
   public ReportDocument getSubreport(int index) {
      // Takes a child key, not a position.
      return this.getSubDocumentByIndex(index);
   }

   void removeSubreport(ReportDocument subreport) {
      this.removeSubDocument(subreport);
   }

   public ReadContext getReadContext() {
      return this.getReportDefinition().getReadContext();
   }

   public ReadContext getFormatProperties() {
      return this.getReportDefinition().getFormatProperties();
   }

   private List executedCommands = new ArrayList();
   private int executedCommandCount = 0;

   /** The number of commands executed on this document so far. */
   public int getExecutedCommandCount() {
      return this.executedCommandCount;
   }

   /** Runs a command on this document (validate, prepare, execute) and keeps an undoable one for undo. */
   public void executeCommand(Command command) throws CrystalException {
      // The steps run in this order. If any of them throws, the command is neither counted nor
      // kept. Every completed command is counted, but only undoable ones are kept.
      command.validate();
      command.prepare();
      command.execute();
      ++this.executedCommandCount;
      if (command.isUndoable()) {
         this.executedCommands.add(command);
      }
   }

   public void execute(Command command) throws CrystalException {
      this.executeCommand(command);
   }

   public ObjectLocator createLocator(ReportObject object) {
      return this.reportDefinition.createLocator(object);
   }

   public ReportObject resolveLocator(ObjectLocator locator) {
      return this.reportDefinition.resolveLocator(locator);
   }

   /**
    * The event argument is not passed on; every change is reported as OBJECT_PROPERTIES_CHANGED.
    */
   public void fireChange(ChangeEvent event, Object info) {
      this.fireEvent(ReportEvent.OBJECT_PROPERTIES_CHANGED, info);
   }

   public ReportLayoutNode getLayoutNode() {
      return this.documentProvider;
   }

   public ReportLayoutNode getLayoutRoot() {
      return this.getMainDocument().getLayoutNode();
   }

   /**
    * dataDirty makes writeContents write the save bit and then turn data save on.
    */
   public void setDataChanged(boolean changed) {
      this.dataDirty = changed;
   }

   /**
    * Checks the main document without creating the parameters; prepareParameters creates them.
    */
   public boolean areParametersInitialized() {
      return this.getMainDocument().reportParameters != null;
   }

   public void prepareParameters() {
      this.getReportParameters();
   }

   public void updateSqlExpression(SqlExpressionField field, String text) throws ReportModificationException {
      this.reportDefinition.setSqlExpressionTextByName(field.getName(), text);
   }

   public boolean canChangePrinter() {
      return !this.readOnly;
   }

   private com.dranetor.reports.common.storage.StreamManager streamManager = null;

   /** The stream manager of the document's storage (one, kept on the main document). */
   public com.dranetor.reports.common.storage.StreamManager getStreamManager() {
      // Created once, on the main document, and shared by every subdocument.
      ReportDocument main = this.getMainDocument();
      if (main.streamManager == null) {
         main.streamManager = new com.dranetor.reports.common.storage.StreamManager();
      }
      return main.streamManager;
   }

   public boolean isSaveDisabled() {
      return !this.dataSaveEnabled;
   }

   /**
    * Reads the definition's own setting, not the document's data save switch.
    */
   public boolean hasSavedData() {
      return this.reportDefinition != null && this.reportDefinition.isSaveData();
   }

   /** The document features the report uses (recorded while the report is read). */
   private final java.util.Set documentFeatures = java.util.EnumSet.noneOf(com.dranetor.reports.common.enums.DocumentFeature.class);

   public void setFeature(com.dranetor.reports.common.enums.DocumentFeature feature, boolean on) {
      if (on) {
         this.documentFeatures.add(feature);
      } else {
         this.documentFeatures.remove(feature);
      }
   }

   /** Where the report's custom functions are published for the formulas: the document's formula service. */
   public FormulaService getCustomFunctionRegistry() {
      return this.getFormulaService();
   }

   /** The formula engine options switched on for this report's formulas (set as formulas are read). */
   private final Set<EngineOption> engineOptions = EnumSet.noneOf(EngineOption.class);

   public void setOption(EngineOption option, boolean on) {
      if (on)
         this.engineOptions.add(option);
      else
         this.engineOptions.remove(option);
   }

   // --- names callers use ---

   /** The context the report's formulas compile in (the document's formula client). */
   public ReportFormulaClient getCompileContext() {
      return this.getFormulaContext();
   }

   public DataInterface getDataInterface() {
      return this.reportDefinition.getDataInterface();
   }

   /** The document's data source: the provider that fetches and holds its data. */
   public ReportLayoutNode getDataSource() {
      return this.documentProvider;
   }

   /** Closes the document: its provider, definition, cache and subdocuments are released. */
   public void close() {
      this.release();
   }

   /** The report flags the data interface raises as tables are loaded (command table, query driver). */
   private final Set<com.dranetor.reports.common.enums.ReportFlags> reportFlags = EnumSet.noneOf(com.dranetor.reports.common.enums.ReportFlags.class);

   public void setFlag(com.dranetor.reports.common.enums.ReportFlags flag, boolean on) {
      if (on)
         this.reportFlags.add(flag);
      else
         this.reportFlags.remove(flag);
   }

   /** The version of the analysis grid stream: it is stored as the stream id when read and written back. */
   private int gridStreamId = 0;

   /**
    * The value stored here is the one getSavedVersion returns.
    */
   public void setStreamId(int id) {
      this.gridStreamId = id;
   }

   public int getSavedVersion() {
      return this.gridStreamId;
   }

   /** Every page of the saved data has been formatted (an export formatted them all); a later save need not format again. */
   private boolean fullyFormatted = false;

   public boolean isFullyFormatted() {
      return this.fullyFormatted;
   }

   public void setFullyFormatted(boolean value) {
      this.fullyFormatted = value;
   }

   /** The file the document was last loaded from or saved to (getReportPath). */
   public java.io.File getLocation() {
      // A new File built from getReportPath on each call.
      return new java.io.File(this.getReportPath());
   }

   /** A new definition starts with no named objects and fresh counters, and the document counts as not loaded. */
   private void initialize() {
      // Called for each new definition by beginReportDefinition; idCounter and nextId are not
      // reset.
      this.namedObjects.clear();
      this.intCounters.clear();
      this.loaded = false;
   }

   private ReportSource reportSource = null;

   /** What the document was made from (null when it keeps none). */
   public ReportSource getReportSource() {
      return this.reportSource;
   }

   private boolean savingCopy = false;
   private boolean preservingVersion = false;
   private boolean keepingStreamIds = false;

   /** Whether the save under way writes a copy (the live document keeps reading its old storage). */
   public boolean isSavingCopy() {
      return this.savingCopy;
   }

   /** Whether the save under way keeps the old storage version (objects keep their old storage). */
   public boolean isPreservingVersion() {
      return this.preservingVersion;
   }

   /** Whether saved streams keep their ids on a flush. */
   public boolean keepsStreamIds() {
      return this.keepingStreamIds;
   }

   /** The directory the saved data batches are read from: the saved data directory. */
   public DirectoryEntry getBatchSource() {
      return this.getSavedDataDirectory();
   }

   private byte[] encryptionKey = null;

   /** The document's own key for its encrypted streams (null when it has none). */
   public byte[] getEncryptionKey() {
      return this.encryptionKey;
   }

   /** Where the storage key comes from: the document's storage directory. */
   public Object getStorageSource() {
      return this.getDirectory();
   }

   private int chartDataSize = 0;

   /** The chart entry count read with the chart style record (written back with it). */
   public int getChartDataSize() {
      return this.chartDataSize;
   }

   public void setChartDataSize(int size) {
      this.chartDataSize = size;
   }

   private final com.dranetor.reports.common.Thumbnail thumbnail = new com.dranetor.reports.common.Thumbnail();
   private boolean thumbnailEnabled = false;
   private boolean gotoFlag = false;

   /** The picture of the first page kept with the document. */
   public com.dranetor.reports.common.Thumbnail getThumbnail() {
      return this.thumbnail;
   }

   /** Whether a thumbnail is made for this document. */
   public boolean isThumbnailEnabled() {
      return this.thumbnailEnabled;
   }

   /** Whether the page formatter is asked to go on making the thumbnail. */
   public boolean isGotoFlag() {
      return this.gotoFlag;
   }

   private final List selection = new ArrayList();
   private com.dranetor.reports.common.ReportInspector inspector = null;

   /** The selected objects of the document. */
   public List getSelection() {
      return this.selection;
   }

   /** The inspector showing an object of the document (null when there is none). */
   public com.dranetor.reports.common.ReportInspector getInspector() {
      return this.inspector;
   }

   /** Whether the document's definition reads from tables (its data interface has any). */
   public boolean hasQuery() {
      // False when there is no definition, no data interface or no tables.
      return this.reportDefinition != null && this.reportDefinition.getDataInterface() != null && this.reportDefinition.getDataInterface().getTableCount() > 0;
   }

   private String statusMessage = "";

   public void setStatusMessage(String message) {
      this.statusMessage = message;
   }

   /** The links of this subreport changed: its parameter values and the data read with them are stale. */
   public void invalidateLinks() {
      // Marks parameters dirty and drops the provider's data without marking the document
      // modified.
      this.parametersDirty = true;
      this.discardProviderData();
   }

   /** The tracked alerts, each with its message worked out where it first fired (on that record). */
   private final java.util.Map trackedAlerts = new java.util.HashMap();

   /**
    * Tracks each enabled alert of the report whose condition holds in the context (a record's, or
    * the document's own for conditions on no field), with its message worked out in that context
    * (its title when it has no message formula); returns the tracked alerts in the report's order.
    */
   public List trackTriggeredAlerts(com.dranetor.reports.formulas.FormulaContext context) throws CrystalException {
      // An alert is tracked the first time its condition formula is true in a given context, and
      // its message is taken in that same context from the message formula, or from the help text
      // when there is none. Later calls do not evaluate it again. The list holds every tracked
      // alert in definition order, so one that fired on an earlier record is returned even while
      // its condition is false.
      ReportDefinition definition = this.getReportDefinition();
      List triggered = new ArrayList();
      for (int i = 0; i < definition.getAlertCount(false); i++) {
         ReportAlert alert = definition.getAlert(i, false);
         if (!this.trackedAlerts.containsKey(alert) && alert.isEnabled() && alert.getCfFormula() != null && alert.getCfFormula().evaluateBoolean(context)) {
            this.trackedAlerts.put(alert, alert.getMfFormula() == null ? alert.getHelpText() : alert.getMfFormula().evaluateString(context));
         }
         if (this.trackedAlerts.containsKey(alert)) {
            triggered.add(alert);
         }
      }
      return triggered;
   }

   /** Forgets the triggered alerts, before the data are checked for them again. */
   public void clearTriggeredAlerts() {
      this.trackedAlerts.clear();
   }

   /** The message of a tracked alert, as worked out where it fired; null when it is not tracked. */
   public String getAlertMessage(ReportAlert alert) {
      return (String) this.trackedAlerts.get(alert);
   }

   /** Stops tracking the alert; marks the document modified when asked and the alert was tracked. */
   public void discardAlert(ReportAlert alert, boolean markModified) {
      // keySet().remove removes the map entry and reports whether it existed, so the document is
      // marked modified only for an alert that was tracked.
      if (this.trackedAlerts.keySet().remove(alert) && markModified) {
         this.setModified(true);
      }
   }

   /** The document's identifier: its storage id. */
   public int getIdentifier() {
      return this.getStorageId();
   }

   private String secondaryName = null;

   /** Whether the document reads one source only (it has no secondary source name). */
   public boolean isSingleSource() {
      return this.secondaryName == null;
   }

   /** The name of the document's primary source: the report name of a subdocument, the file name of the main one. */
   public String getPrimaryName() {
      // A null name is returned as the empty string.
      String name = this.isMainDocument() ? this.getName() : this.reportName;
      return name == null ? "" : name;
   }

   /** The name the data interface knows the report by: its primary name. */
   public String getCaseName() {
      return this.getPrimaryName();
   }

   public String getSecondaryName() {
      return this.secondaryName;
   }

   /** The name used when the primary name is empty: the document's storage name. */
   public String getFallbackName() {
      return this.getStorageName();
   }

   private boolean passThrough = false;

   /** Whether an unmodified report is saved through without formatting. */
   public boolean isPassThrough() {
      return this.passThrough;
   }

   /** The formula options of the report: the engine options set on the document. */
   public Set<EngineOption> getFormulaOptions() {
      // A read-only view: options changed later through setOption show through it.
      return Collections.unmodifiableSet(this.engineOptions);
   }

   /** The report's formula fields (those the field manager lists). */
   public FormulaFields getFormulaFields() {
      return new FormulaFields();
   }

   public final class FormulaFields {
      /**
       * Copies the field manager's formula fields as they are at the moment of the call.
       */
      public List toList() {
         return new ArrayList(ReportDocument.this.reportDefinition.getFieldManager().formulaFields);
      }
   }
}
