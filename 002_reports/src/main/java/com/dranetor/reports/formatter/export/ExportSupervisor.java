/*
 * Finds exporter classes, creates them by reflection and runs report exports through them. Class
 * names come from a built-in list plus any entry ending in "Exporter.class" inside jar files in
 * the working directory whose names contain "export". The loaded objects are sorted into format
 * exporters and destination exporters, and the factories each one offers are collected into lists
 * that are built once and then reused. An export gives the format exporter its destination and
 * export info, dispatches on the exporter's kind (record, page or document), then finishes the
 * format exporter before the destination, passing along whether the export failed.
 */
package com.dranetor.reports.formatter.export;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerService;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IDestinationExporterFactory;
import com.dranetor.reports.exportinterface.IExportDestination;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.IReportContentModeller;
import com.dranetor.reports.exportinterface.IReportExportInfo;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.NoRecordFormatterException;
import com.dranetor.reports.exportinterface.exceptions.PageOutOfRangeException;
import com.dranetor.reports.exporting.DestinationExporter;
import com.dranetor.reports.exporting.DocumentFormatExporter;
import com.dranetor.reports.exporting.FormatExporter;
import com.dranetor.reports.exporting.PageFormatExporter;
import com.dranetor.reports.exporting.RecordFormatExporter;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.fcm.ModellerFactory;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattable;
import com.dranetor.reports.formatter.formatter.pagecache.FormattedReportPart;
import com.dranetor.reports.formatter.formatter.pagecache.PageCursor;
import com.dranetor.reports.formatter.formatter.pagecache.PageFormatOptions;
import com.dranetor.reports.formatter.formatter.pagecache.PageFormatter;
import com.dranetor.reports.formatter.sectionformatter.DefaultRecordFormatter;
import com.dranetor.reports.formatter.sectionformatter.FormattedRecord;
import com.dranetor.reports.formatter.sectionformatter.RecordFormatter;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.DetailSection;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.IRecordProcessor;
import com.dranetor.reports.formatter.sectionformatter.rcmwrappers.RecordContentWrapper;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ExportSupervisor implements IExportSupervisor {
   /**
    * Holds the five built-in class names first; findExporterClassNames appends discovered names
    * after them and skips names already present, so the built-ins are always tried first.
    */
   private List exporterClassNames = new ArrayList();
   /**
    * Stays null until loadExporters runs; null is how the getters and factory loaders tell that
    * discovery has not happened yet.
    */
   private List destinationExporters = null;
   private List formatExporters = null;
   /**
    * Built once by loadDestinationFactories and then returned unchanged, so exporters loaded later
    * do not add factories here.
    */
   private List destinationFactories = null;
   private List formatFactories = null;
   protected final ILoggerService logger = new LoggerService();

   /**
    * The logger's shared buffer; the debug messages in this class append their text to a buffer
    * from the same shared object before logging it.
    */
   public StringBuffer getFormatBuffer() {
      return this.logger.getSharedStringBuffer().getFormatBuffer();
   }

   public StringBuffer getDebugBuffer() {
      return this.logger.getSharedStringBuffer().getDebugBuffer();
   }

   /**
    * No exporters are loaded here; discovery and creation wait until a getter or finder first
    * needs them.
    */
   public ExportSupervisor() {
      // this is a lazy loader.
      logger.setLogger(this.getClass());
      logger.logDebugMessage("Export Supervisor: constructor ");
      this.exporterClassNames.add("com.dranetor.reports.exporters.format.page.pdf.PDFExporter");
      this.exporterClassNames.add("com.dranetor.reports.exporters.format.page.rtf.RTFExporter");
      this.exporterClassNames.add("com.dranetor.reports.exporters.format.report.crystalreports.CRExporter");
      this.exporterClassNames.add("com.dranetor.reports.exporters.format.record.sepv.SEPVExporter");
      this.exporterClassNames.add("com.dranetor.reports.exporters.destination.disk.DiskExporter");
   }

   /**
    * Returns a new list, so callers can add to or remove from it without changing the cached
    * factory list.
    */
   public List getFormatFactories() {
      List factories = this.loadFormatFactories();
      if (null == factories) {
         return new ArrayList();
      }
      return new ArrayList(factories);
   }

   /**
    * Triggers discovery on first use and returns a copy, so the cached list cannot be changed
    * through the result.
    */
   public List getFormatExporters() {
      if (null == this.formatExporters) {
         this.loadExporters();
      }

      if (null == this.formatExporters) {
         return new ArrayList();
      }
      return new ArrayList(this.formatExporters);
   }

   public List getDestinationExporters() {
      if (null == this.destinationExporters) {
         this.loadExporters();
      }

      if (null == this.destinationExporters) {
         return new ArrayList();
      }
      return new ArrayList(this.destinationExporters);
   }

   public List getDestinationFactories() {
      List factories = this.loadDestinationFactories();
      if (null == factories) {
         return new ArrayList();
      }
      return new ArrayList(factories);
   }

   /**
    * Flattens the factories of every destination exporter into one list: for example, two
    * destinations reporting 1 and 2 factories give 3 entries, minus any null factories, which are
    * skipped.
    */
   private List loadDestinationFactories() {
      if (null != this.destinationFactories) {
         return this.destinationFactories;
      }
      // Must run before the null check below, because destinationExporters stays null until
      // discovery has run.
      this.loadExporters();
      this.destinationFactories = new ArrayList();
      if (null == this.destinationExporters) {
         // exporters haven't been found
         return this.destinationFactories;
      }
      int exporterCount = this.destinationExporters.size();
      for(int exporterIndex = 0; exporterIndex < exporterCount; ++exporterIndex) {
         IExportDestination destination = (IExportDestination)this.destinationExporters.get(exporterIndex);
         int destinationCount = destination.getDestinationCount();
         for(int factoryIndex = 0; factoryIndex < destinationCount; ++factoryIndex) {
            IDestinationExporterFactory factory = destination.getDestinationFactory(factoryIndex);
            if (null != factory) {
               this.destinationFactories.add(factory);
            }
         }
      }

      return this.destinationFactories;
   }

   /**
    * Works like loadDestinationFactories but over the format exporters, asking each for
    * getFormatCount factories by index.
    */
   private List loadFormatFactories() {
      if (null != this.formatFactories) {
         return this.formatFactories;
      }
      this.loadExporters();
      this.formatFactories = new ArrayList();
      if (null == this.formatExporters) {
         // exporters haven't been found
         return this.formatFactories;
      }
      int exporterCount = this.formatExporters.size();
      for(int exporterIndex = 0; exporterIndex < exporterCount; ++exporterIndex) {
         IExportFormat format = (IExportFormat)this.formatExporters.get(exporterIndex);
         int formatCount = format.getFormatCount();
         for(int factoryIndex = 0; factoryIndex < formatCount; ++factoryIndex) {
            IFormatExporterFactory factory = format.getFormatterFactory(factoryIndex);
            if (null != factory) {
               this.formatFactories.add(factory);
            }
         }
      }

      return this.formatFactories;
   }

   /**
    * Discovery runs only while one of the two lists is still null; once both exist, later calls
    * only log the info line and return.
    */
   private void loadExporters() {
      this.logger.logInfo("Export Supervisor: loading available exporters");

      // If just one list already exists it is cleared, so rebuilding both cannot leave duplicate
      // entries in it.
      if (null == this.destinationExporters || null == this.formatExporters) {
         // haven't loaded all of the exporters yet.
         if (null == this.destinationExporters) {
            this.destinationExporters = new ArrayList();
         }
         else {
            this.destinationExporters.clear();
         }

         if (null == this.formatExporters) {
            this.formatExporters = new ArrayList();
         }
         else {
            this.formatExporters.clear();
         }

         // Adds names found in jar files to exporterClassNames before the loop, so the loop below
         // sees both built-in and discovered names.
         int classNameCount = this.findExporterClassNames();
         this.logger.logInfo("Export Supervisor: found " + classNameCount + "exporters");

         // for each of the classes, create the class instances
         for(String className : (List<String>)this.exporterClassNames) {
            this.logger.logInfo("Export Supervisor: loading exporter " + className);

            try {
               // Needs a public no-argument constructor; a class that cannot be found or created
               // is logged as a warning and skipped.
               Object exporter = Class.forName(className).newInstance();

               // The format check comes first, so a class that implements both interfaces is only
               // listed as a format exporter; a class that implements neither is silently dropped.
               if (exporter instanceof IExportFormat) {
                  this.formatExporters.add(exporter);
               }
               else if (exporter instanceof IExportDestination) {
                  this.destinationExporters.add(exporter);
               }

            }
            catch(Exception exception) {
               if (this.logger.isEnabled(LogLevel.WARN)) {
                  this.logger.logThrowable("Export Supervisor: fail to load exporter (stack trace follows).  This warning is only a problem if the exporter that failed to load is supported in a given project." + className, exception);
               }
            }
         }

         if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: number of destination exporters:").append(this.destinationExporters.size()));
         }
         if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: number of format exporters:").append(this.formatExporters.size()));
         }
      }
   }

   /**
    * Returns the total number of known class names, built-ins included, or 0 when the working
    * directory does not exist.
    */
   private int findExporterClassNames() {
      this.logger.logDebugMessage("Export Supervisor: loading available exporter class names");
      if (this.logger.isEnabled(LogLevel.DEBUG)) {
         this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: number of default exporter class names:").append(this.exporterClassNames.size()));
      }
      File directory = new File(".");
      if (!directory.exists()) {
         return 0;
      }
      else {
         if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: current directory name:").append(directory.getAbsolutePath()));
         }

         // for all the export jar files in the cur dir, look for *Exporter.class
         File[] jarFiles = directory.listFiles(new JarFileFilter());

         for(int fileIndex = 0; fileIndex < jarFiles.length; ++fileIndex) {
            if (!jarFiles[fileIndex].isDirectory()) {
               JarFile jarFile;
               try {
                  // A file that cannot be opened as a jar is skipped without logging.
                  jarFile = new JarFile(jarFiles[fileIndex]);
               }
               catch(Exception exception) {
                  // continue with the next file
                  continue;
               }

               Enumeration entries = jarFile.entries();

               while(entries.hasMoreElements()) {
                  JarEntry entry = (JarEntry)entries.nextElement();
                  String entryName = entry.getName();
                  if (entryName.endsWith("Exporter.class")) {
                     try {
                        // spawn the class name
                        String className = StringUtil.replace(entryName, "/", ".").substring(0, entryName.length() - 6);

                        // make sure we haven't already added this class
                        if (!this.exporterClassNames.contains(className)) {
                           this.exporterClassNames.add(className);
                           if (this.logger.isEnabled(LogLevel.DEBUG)) {
                              this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: adding exporter class name:").append(className));
                           }

                        }
                     }
                     catch(Exception exception) {
                     }
                  }
               }

               try {
                  jarFile.close();
               }
               catch(Exception exception) {
               }
            }
         }

         if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage(this.getDebugBuffer().append("Export Supervisor: total number of exporter class names:").append(this.exporterClassNames.size()));
         }
         return this.exporterClassNames.size();
      }
   }

   /**
    * Any failure, including a class that is not an IExportFormat (the cast is inside the try),
    * gives null instead of an exception.
    */
   public IExportFormat loadFormatExporter(String className) {
      this.logger.logInfo("Export Supervisor: loading exporter " + className);

      try {
         return (IExportFormat)Class.forName(className).newInstance();
      }
      catch(Exception exception) {
         if (this.logger.isEnabled(LogLevel.ERROR)) {
            this.logger.logThrowable("Export Supervisor: fail to load exporter " + className, exception);
         }
         return null;
      }
   }

   /**
    * Same as loadFormatExporter but casts to IExportDestination; errors are logged and give null.
    */
   public IExportDestination loadDestinationExporter(String className) {
      this.logger.logInfo("Export Supervisor: loading exporter " + className);

      try {
         return (IExportDestination)Class.forName(className).newInstance();
      }
      catch(Exception exception) {
         if (this.logger.isEnabled(LogLevel.ERROR)) {
            this.logger.logThrowable("Export Supervisor: fail to load exporter " + className, exception);
         }
         return null;
      }
   }

   /**
    * Both exportReport overloads for already formatted content and exportObject share
    * exportFormatted.
    */
   public void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ObjectFormattable page) throws ExportException {
      this.exportFormatted(formatExporter, destinationExporter, page);
   }

   /**
    * Exports one formatted item with no report source: the export info of both exporter and
    * destination is set to null.
    */
   private void exportFormatted(IFormatExporter formatExporter, IDestinationExporter destinationExporter, FormattedPage page) throws ExportException {
      FormatExporter exporter = null;
      DestinationExporter destination = null;

      try {
         exporter = (FormatExporter)formatExporter;
         destination = (DestinationExporter)destinationExporter;
      }
      catch(Exception exception) {
      }
      if (this.logger.isEnabled(LogLevel.DEBUG)) {
         StringBuffer buffer = new StringBuffer("Attempting to export using formatter ");
         buffer.append(exporter.getClass().getName());
         buffer.append(" and destination ");
         buffer.append(destination.getClass().getName());
         this.logger.logDebugMessage(buffer.toString());
      }

      // The destination must be attached before exporting, because the format exporter writes its
      // output to it.
      exporter.setDestination(destination);
      destination.setExportInfo(null);
      exporter.setExportInfo((IReportExportInfo)null);
      boolean failed = false;

      try {
         if (exporter instanceof RecordFormatExporter) {
            // A record exporter gets a detail section built from the page, with a handler that
            // sends each record through the same exporter.
            DetailSection section = DetailSection.create(page, new RecordExportHandler((RecordFormatExporter)exporter, this.logger));
            ((RecordFormatExporter)exporter).exportSection(section);
         }
         else if (exporter instanceof PageFormatExporter) {
            // A page exporter gets a modeller with no record source and no cursor, because there
            // is no page cursor for a standalone item.
            IFCMModeller modeller = ModellerFactory.createModeller(page, BorderDefaults.DEFAULT, null, null);
            ((PageFormatExporter)exporter).exportPage(modeller);
         }
         else if (exporter instanceof DocumentFormatExporter) {
            // Document exporters and any other kinds cannot take a single formatted item, so they
            // are rejected with IllegalArgumentException, which still reaches the finally block.
            throw new IllegalArgumentException();
         }
         else {
            throw new IllegalArgumentException();
         }
      }
      catch(ExportException exception) {
         failed = true;
         throw exception;
      }
      catch(RuntimeException exception) {
         failed = true;
         throw exception;
      }
      finally {
         ExportException finishException = null;
         try {
            // The exporter is finished before the destination, so the destination gets the
            // exporter's final output. A failure in finishing the exporter marks the destination
            // as failed and is rethrown after the destination is finished.
            exporter.finish(failed);
         }
         catch(ExportException exception) {
            failed = true;
            finishException = exception;
         }

         try {
            // Exceptions from finishing the destination are dropped. A failure in finishing the
            // exporter replaces an exception already in flight from the export.
            destination.finish(failed);
         }
         catch(Exception exception) {
         }

         if (null != finishException) {
            throw finishException;
         }

      }

   }

   public void exportObject(IFormatExporter formatExporter, IDestinationExporter destinationExporter, FormattedObject object) throws ExportException {
      this.exportFormatted(formatExporter, destinationExporter, object);
   }

   public void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ReportDocument report, DataRequest dataRequest) throws ExportException {
      this.exportDocument(formatExporter, destinationExporter, report, dataRequest, (SubreportObject)null, (ObjectKey)null, (DataRequest)null);
   }

   /**
    * Loads exporters if needed and returns the first format exporter whose identifier matches, so
    * on a clash a built-in class wins over a discovered one; it returns null when none match.
    */
   public IExportFormat findFormatExporter(String identifier) {
      this.loadExporters();

      int exporterCount = this.formatExporters.size();

      for(int exporterIndex = 0; exporterIndex < exporterCount; ++exporterIndex) {
         IExportFormat format = (IExportFormat)this.formatExporters.get(exporterIndex);
         if (null != format && identifier.equals(format.getExporterIdentifier())) {
            return format;
         }
      }

      return null;
   }

   public void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws ExportException {
      this.exportDocument(formatExporter, destinationExporter, report, dataRequest, subreport, objectKey, subreportRequest);
   }

   /**
    * Full report export: a ReportSource wrapping the report is the export info for both exporter
    * and destination, and the kind of exporter decides which export method runs.
    */
   private void exportDocument(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws ExportException {
      FormatExporter exporter = null;
      DestinationExporter destination = null;

      try {
         exporter = (FormatExporter)formatExporter;
         destination = (DestinationExporter)destinationExporter;
      }
      catch(Exception exception) {
      }

      ReportSource reportSource = new ReportSource(report);
      if (this.logger.isEnabled(LogLevel.DEBUG)) {
         StringBuffer buffer = new StringBuffer("Attempting to export using formatter ");
         buffer.append(exporter.getClass().getName());
         buffer.append(" and destination ");
         buffer.append(destination.getClass().getName());
         this.logger.logDebugMessage(buffer.toString());
      }

      exporter.setDestination(destination);
      destination.setExportInfo(reportSource);
      exporter.setExportInfo(reportSource);
      boolean failed = false;

      try {
         DataRequest request = dataRequest;
         // A null request falls back to DataRequest.DEFAULT, so the export methods never receive a
         // null main request.
         if (null == request) {
            request = DataRequest.DEFAULT;
         }

         if (exporter instanceof RecordFormatExporter) {
            this.exportRecords((RecordFormatExporter)exporter, report, request, subreport, objectKey, subreportRequest);
         }
         else if (exporter instanceof PageFormatExporter) {
            this.exportPages((PageFormatExporter)exporter, report, request, subreport, objectKey, subreportRequest);
         }
         else if (exporter instanceof DocumentFormatExporter) {
            // If the exporter is none of the three kinds, nothing is exported, but both finish
            // calls still run with failed set to false.
            this.exportContent((DocumentFormatExporter)exporter, report, request, subreport, objectKey, subreportRequest);
         }

      }
      catch(ExportException exception) {
         failed = true;
         throw exception;
      }
      catch(CrystalException exception) {
         failed = true;
         // Formatting errors of type CrystalException are wrapped, so callers only need to handle
         // ExportException.
         throw new ExportException(exception);
      }
      finally {
         // Unlike exportFormatted, a failure in finishing the exporter is rethrown at once, while
         // the inner finally still finishes the destination with failed set to true; an exception
         // from the destination's finish propagates and replaces any earlier exception.
         try {
            exporter.finish(failed);
         }
         catch(ExportException exception) {
            failed = true;
            throw exception;
         }
         finally {
            destination.finish(failed);
         }

      }

   }

   /**
    * Hands the whole report to the document exporter through a ReportContentModeller; the data
    * request and subreport arguments are not passed on.
    */
   private void exportContent(DocumentFormatExporter exporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws ExportException {
      exporter.exportContent(new ReportContentModeller(report));
   }

   private void exportPages(PageFormatExporter exporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws CrystalException {
      this.logger.logInfo("Export Supervisor: exporting pages");

      // The first option is the negation of the exporter's continuous flag, and the same negation
      // is passed when a subreport cursor is created.
      PageFormatOptions options = new PageFormatOptions(!exporter.isContinuous(), exporter.getFormatOptions());
      PageCursor cursor = PageFormatter.create(report.getReportDefinition(), dataRequest, options);
      // For a subreport, the main cursor is first moved to the page that holds the subreport
      // object, then replaced by a cursor over the subreport; a specified subreport request
      // replaces that cursor's data source.
      if (subreport != null && objectKey != null) {
         cursor.moveToPage(objectKey.getPageNumber());
         cursor = cursor.createSubFormatter(subreport, objectKey, false, !exporter.isContinuous());
         if (null != subreportRequest && subreportRequest.isSpecified()) {
            cursor = cursor.withDataSource(subreportRequest);
         }
      }

      int startPage = exporter.getStartPage();
      int endPage = exporter.getEndPage();
      // moveToPage returns the page it actually reached, so a result below the requested start
      // page means the report is too short, for example a start page of 5 in a 3-page report.
      if (cursor.moveToPage(startPage) < startPage) {
         throw new PageOutOfRangeException();
      }

      int pageNumber = startPage;
      // The loop ends when a selected page cannot be reached or when an unselected page lies past
      // endPage. For example, with start 2, end 4 and pages 2 to 4 selected, pages 2, 3 and 4 are
      // exported and the loop stops at page 5 if that page is not selected.
      while(true) {
         if (exporter.isPageSelected(pageNumber)) {
            if (cursor.moveToPage(pageNumber) < pageNumber) {
               return;
            }

            boolean hasMoreHorizontalPages = false;

            // export every horizontal page belonging to this page number
            do {
               FormattedReportPart page = cursor.getPage();
               RecordSetSource recordSource = cursor.getRecordSource();

               try {
                  IFCMModeller modeller = ModellerFactory.createModeller(page, BorderDefaults.DEFAULT, recordSource, cursor);
                  // A page whose modeller cannot be created is logged and skipped, and the export
                  // goes on with the remaining horizontal and later pages.
                  if (modeller == null) {
                     if (this.logger.isEnabled(LogLevel.ERROR)) {
                        this.logger.logError("Export Supervisor: failed to create a modeller for page " + pageNumber);
                     }
                  }
                  else {
                     exporter.exportPage(modeller);
                  }
               }
               catch(CrystalException exception) {
                  this.logger.logThrowable("Export Supervisor: failed to export an object on page " + pageNumber, exception);
                  throw new ExportException(exception);
               }
               catch(RuntimeException exception) {
                  this.logger.logThrowable("Export Supervisor: failed to export an object on page " + pageNumber, exception);
                  throw exception;
               }

               // The page reports whether more horizontal pages follow; if it says so but the
               // cursor cannot move to the next one, the check reports the inconsistency and the
               // export stops.
               hasMoreHorizontalPages = !page.isLastHorizontalPage();
               if (hasMoreHorizontalPages && !cursor.moveNextHorizontalPage()) {
                  Assert.check(false, "Export Supervisor: PageFormatter state is inconsistent");
                  return;
               }
            } while(hasMoreHorizontalPages);
         }
         else if (pageNumber > endPage) {
            return;
         }

         ++pageNumber;
      }

   }

   /**
    * Streams records from a record formatter into the exporter, one shared wrapper per record,
    * numbering records from 1 so an error log can name the failing record.
    */
   private void exportRecords(RecordFormatExporter exporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws CrystalException {
      this.logger.logInfo("Export Supervisor: exporting records");

      RecordFormatter recordFormatter = DefaultRecordFormatter.create(report.getReportDefinition(), dataRequest);

      // For a subreport, the subformatter is created with DataRequest.DEFAULT, and the subreport
      // request is applied afterwards only if it is specified; a null subreport request counts as
      // not specified.
      if (recordFormatter != null && subreport != null && objectKey != null) {
         if (subreportRequest == null) {
            subreportRequest = DataRequest.DEFAULT;
         }

         recordFormatter = (DefaultRecordFormatter)recordFormatter.createSubreportFormatter(subreport, objectKey, DataRequest.DEFAULT);
         if (subreportRequest.isSpecified()) {
            recordFormatter = recordFormatter.withDataRequest(subreportRequest);
         }
      }

      if (recordFormatter == null) {
         this.logger.logError("Export Supervisor: record formatter is null");
         throw new NoRecordFormatterException();
      }
      int recordNumber = 0;
      RecordSetSource recordSource = recordFormatter.getRecordSource();
      // The handler is passed to the wrapper as its record processor, so record formatters handed
      // to it are exported through the same exporter.
      RecordExportHandler handler = new RecordExportHandler(exporter, this.logger);
      RecordContentWrapper wrapper = RecordContentWrapper.create(report.getReportDefinition(), recordSource, handler, false);

      try {
         for(recordNumber = 1; recordFormatter.hasNextRecord(); ++recordNumber) {
            FormattedRecord record = recordFormatter.nextRecord();
            if (this.logger.isEnabled(LogLevel.DEBUG)) {
               this.logger.logInfo("Export Supervisor: failed to get record from recordFormatter for record number " + recordNumber);
            }
            // The same wrapper is reused for every record; setRecord points it at the current
            // record before it is exported.
            wrapper.setRecord(record);
            exporter.exportRecord(wrapper);
         }

      }
      catch(CrystalException exception) {
         if (this.logger.isEnabled(LogLevel.ERROR)) {
            this.logger.logThrowable("Export Supervisor: failed to export record " + recordNumber, exception);
         }
         throw exception;
      }
   }

   /**
    * Defines classes from the bytes of the matching ".class" entry in the first export jar in the
    * working directory that holds it.
    */
   private static class JarClassLoader extends ClassLoader {
      /**
       * Needed because JarFileFilter is an inner class, so a static nested class can only create
       * one through an ExportSupervisor instance.
       */
      private final ExportSupervisor supervisor;

      public JarClassLoader(ExportSupervisor supervisor) {
         this.supervisor = supervisor;
      }

      public Class findClass(String className) {
         File directory = new File(".");
         if (!directory.exists()) {
            return null;
         }
         else {
            // for all the jar files in the cur dir
            File[] jarFiles = directory.listFiles(this.supervisor.new JarFileFilter());
            // Maps a class name to its jar path: "a.b.PdfExporter" is looked up as the entry
            // "a/b/PdfExporter.class".
            String classPath = StringUtil.replace(className, ".", "/");

            for(int fileIndex = 0; fileIndex < jarFiles.length; ++fileIndex) {
               if (!jarFiles[fileIndex].isDirectory()) {
                  JarFile jarFile;
                  try {
                     jarFile = new JarFile(jarFiles[fileIndex]);
                  }
                  catch(Exception exception) {
                     // continue with the next file
                     continue;
                  }

                  JarEntry entry = (JarEntry)jarFile.getEntry(classPath + ".class");
                  if (entry != null) {
                     try {
                        InputStream inputStream = jarFile.getInputStream(entry);
                        int available = inputStream.available();
                        // The buffer is sized from the stream's available count, and the loop
                        // below keeps reading until that many bytes have been filled.
                        byte[] bytes = new byte[available];

                        for(int offset = 0; offset < available; offset += inputStream.read(bytes, offset, available - offset)) {
                        }

                        // Any failure while reading or defining the class is ignored, and the
                        // search goes on with the next jar; null is returned when no jar holds the
                        // class.
                        return this.defineClass(className, bytes, 0, bytes.length);
                     }
                     catch(Exception exception) {
                     }
                  }
               }
            }

            return null;
         }
      }
   }

   /**
    * Exports every record a record formatter yields through one record exporter, and can be handed
    * to section and wrapper objects as their record processor.
    */
   private static class RecordExportHandler implements IRecordProcessor {
      private RecordFormatExporter exporter;
      private ILoggerService logger;

      RecordExportHandler(RecordFormatExporter exporter, ILoggerService logger) {
         this.exporter = exporter;
         this.logger = logger;
      }

      public void processRecords(RecordFormatter recordFormatter) throws CrystalException {
         // The wrapper is built from the formatter it is given, with this handler as its processor
         // and the last flag true, whereas exportRecords passes false.
         RecordContentWrapper wrapper = RecordContentWrapper.create(recordFormatter.getReportDefinition(), recordFormatter.getRecordSource(), this, true);
         int recordNumber = 0;

         try {
            for(recordNumber = 1; recordFormatter.hasNextRecord(); ++recordNumber) {
               FormattedRecord record = recordFormatter.nextRecord();
               if (this.logger.isEnabled(LogLevel.DEBUG)) {
                  this.logger.logInfo("Export Supervisor: failed to get record from recordFormatter for record number " + recordNumber);
               }
               wrapper.setRecord(record);
               this.exporter.exportRecord(wrapper);
            }

         }
         catch(CrystalException exception) {
            if (this.logger.isEnabled(LogLevel.ERROR)) {
               this.logger.logThrowable("Export Supervisor: failed to export record " + recordNumber, exception);
            }
            throw exception;
         }
      }
   }

   /**
    * Lets a document exporter save the report to a file, formatting it fully first when required.
    */
   private static class ReportContentModeller implements IReportContentModeller {
      private ReportDocument report;

      ReportContentModeller(ReportDocument report) {
         this.report = report;
      }

      /**
       * Formatting is needed only when the report has saved data that is not fully formatted and
       * either its definition was modified or it is not pass-through.
       */
      public boolean saveDocument(String fileName) throws ExportException {
         if (this.report.hasSavedData() && !this.report.isFullyFormatted()) {
            // get the report definition
            ReportDefinitionView definition = this.report.getReportDefinition();

            if (!definition.isModified() && this.report.isPassThrough()) {
               // don't need to do formatting
            }
            else {
               try {
                  // Moving to page Integer.MAX_VALUE makes the formatter format every page, after
                  // which the report is marked fully formatted so a later save skips this step.
                  PageFormatter.create(definition, DataRequest.DEFAULT).moveToPage(Integer.MAX_VALUE);
               }
               catch(FormatterException exception) {
                  throw new ExportException(exception);
               }

               this.report.setFullyFormatted(true);
            }
         }

         try {
            // Returns whatever saveToFile returns; a ReportException is wrapped in an
            // ExportException.
            return this.report.saveToFile(fileName);
         }
         catch(ReportException exception) {
            throw new ExportException(exception);
         }
      }
   }

   /**
    * Selects the jar files scanned for exporters and used by JarClassLoader.
    */
   private class JarFileFilter implements FilenameFilter {
      JarFileFilter() {
      }

      public boolean accept(File directory, String fileName) {
         // Both checks ignore case: "MyExporters.JAR" passes, while "export.zip" and "reports.jar"
         // do not.
         return fileName.toLowerCase().endsWith(".jar") && fileName.toLowerCase().indexOf("export") >= 0;
      }
   }
}
