package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.RemoteCommand;
import com.dranetor.proxy.remoteagent.RemoteController;
import com.dranetor.proxy.remoteagent.ResultErrorHandler;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.DateTimeOrder;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.GroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.EventObject;

/**
 *  Controls the report definition of a report: its areas, sections and report objects,
 *  and keeps them in step with the groups and fields of the data definition.
 */
public class ReportDefController extends ReportControllerBase
{
   ReportClientDocument reportClientDocument = null;
   IReportDefinition reportDefinition = null;
   private NameGenerator nameGenerator = null;
   private DataDefController dataDefController = null;
   private RemoteControllerRegistry remoteListeners = new RemoteControllerRegistry();
   static int defaultObjectWidth = 2000;
   static int sectionHeight = 250;
   static int defaultFieldWidth = 2000;
   static int defaultFieldHeight = 216;
   static int defaultSectionWidth = 2492;
   /**
    * This joins the paragraph and element indexes in text percentage keys, and
    * setTextParagraphFieldSources splits on its first occurrence.
    */
   private static final String separator = "_";

   ReportDefController(ReportClientDocument report)
   {
      reportClientDocument = report;
   }

   SubreportController getSubreportController()
   {
      // There is no subreport controller without a document.
      if (reportClientDocument == null)
      {
         return null;
      }

      return reportClientDocument.getSubreportControllerInternal();
   }

   private int addBlobField(int fieldIndex, IField databaseField) throws ReportSDKException
   {
      ReportObjectController objectController = getReportObjectController();

      // blob field object is a special case. We will handle it here.
      BlobFieldObject blobFldObj = new BlobFieldObject();
      ((IBlobFieldObject) blobFldObj).setDataSourceName(databaseField.getFormulaForm());

      // Only database fields can be placed as blob objects; any other kind raises an internal
      // error.
      FieldKind fldKind = databaseField.getKind();
      if (fldKind != FieldKind.DBField)
      {
         ReportDefControllerException.throwReportDefControllerException(
            -2147215357,
            SDKResourceManager.getString("Error_Internal", getLocale()));
      }

      // the blob field is placed in a new section of the detail area
      IArea area = findAreaByKind(AreaSectionKind.detail);
      // Each blob field gets its own new section, appended at the end of the detail area (-1).
      ISection section = new Section();
      section.setName(createSectionName(area));
      section.setKind(AreaSectionKind.detail);
      section.setHeight(sectionHeight);

      // add the section
      getReportSectionController().add(section, area, -1);
      // The section is looked up by name after adding, so the later steps work on the section as
      // the report definition holds it.
      ISection addedSection = findSectionByName(section.getName());

      // add the object to the section
      ((IBlobFieldObject) blobFldObj).setName(createObjectName(databaseField));

      // The bounds are {left, top, right, bottom, needed section height}. For example, {0, 0,
      // 2000, 216, 250} gives a width of 2000, a height of 216 and a section height of 250.
      int[] bounds = objectController.computeFieldPosition(addedSection, databaseField);

      ((IBlobFieldObject) blobFldObj).setLeft(bounds[0]);
      ((IBlobFieldObject) blobFldObj).setTop(bounds[1]);
      ((IBlobFieldObject) blobFldObj).setWidth(bounds[2] - bounds[0]);
      ((IBlobFieldObject) blobFldObj).setHeight(bounds[3] - bounds[1]);

      // we need to update the section height if different than current height
      if (addedSection.getHeight() != bounds[4])
      {
         getReportSectionController().setSectionProperty(
            addedSection,
            "Height",
            new Integer(bounds[4]));
      }

      // prepare and execute the FieldAddCommand
      FieldAddCommand fieldAddCommand = new FieldAddCommand();

      // create a BAG for the FieldAdd request
      PropertyBag bag = new PropertyBag();
      bag.put("InsDelGeneric_HostName", addedSection.getName());
      bag.put("Field", ((IClone) databaseField).clone(true));
      bag.put("FieldIndex", new Integer(fieldIndex));
      bag.put("InsDelGeneric_Object", ((IClone) blobFldObj).clone(true));
      // The insert index equals the current object count, so the object goes last in its section.
      bag.put("InsDelGeneric_Index", new Integer(addedSection.getReportObjects().size()));
      fieldAddCommand.setController(this);
      fieldAddCommand.prepare(bag);

      executeCommand(fieldAddCommand);

      // fieldIndex is returned whether or not a section was found.
      return fieldIndex;
   }

   /**
    *  Adds a chart object to the area named by the chart: the report header,
    *  the report footer, or the group header or footer of the chart's group.
    *
    *  @see ReportObjectController#add
    *  @param chartObject The Chart object to add.
    *  @exception IllegalArgumentException
    *             If the object to be added is null.
    */
   public void addChartObject(IChartObject chartObject) throws ReportSDKException
   {
      ensureDocumentOpen();

      if (chartObject == null)
      {
         throw new IllegalArgumentException();
      }

      // With no areas loaded, the chart is added directly through the remote agent instead of
      // through the object controller.
      if (!hasNoAreas())
      {
         IReportDefinition reportDef = getReportDefinition();
         IArea area = null;
         int chartGroupIndex = chartObject.getChartGroupIndex();

         // Only the report header, group header, group footer and report footer can host a chart;
         // any other area is rejected below.
         switch (chartObject.getChartReportArea().value())
         {
            case 1 :
               area = reportDef.getReportHeaderArea();
               break;

            case 3 :
               area = reportDef.getGroupHeaderArea(chartGroupIndex);
               break;

            case 5 :
               area = reportDef.getGroupFooterArea(chartGroupIndex);
               break;

            case 8 :
               area = reportDef.getReportFooterArea();
               break;

            default :
               break;
         }

         if (area == null)
         {
            // Associated Area is invalid
            ReportDefControllerException.throwReportDefControllerException(
               -2147467231,
               SDKResourceManager.getString("Error_ObjectCannotBeAdded", getLocale()));
         }

         // the chart goes into the first section of the area
         ISection section = area.getSections().getSection(0);
         // -1 appends the chart after the existing objects of the section.
         getReportObjectController().add(chartObject, section, -1);
      }
      else
      {
         ChartAddCommand chtAddCommand = new ChartAddCommand();

         chtAddCommand.setController(this);

         chtAddCommand.setParameters(chartObject);

         // execute the command (pass to ReportAgent and Update cache)
         executeRemoteCommand(chtAddCommand);

         // notify the event of changes
         fireEvent(
            FormulaChangeKind.added,
            new ReportDefEvent(this, ReportDefEventKind.reportObject, chartObject));
      }
   }

   protected IFieldObject createFieldObject(FieldValueType fieldType)
   {
      IFieldObject newFieldObject = new FieldObject();

      // we set FieldValueType first, so that
      // it knows what kind of field it is.
      // If getFieldFormat() is called first, it will create the
      // wrong default format for the field.
      newFieldObject.setFieldValueType(fieldType);

      // set field format based on type
      IFieldFormat fmt = newFieldObject.getFieldFormat();

      // set enablecangrow for the persistent memofield ONLY.
      IObjectFormat obFmt = newFieldObject.getFormat();
      if (fieldType == FieldValueType.persistentMemoField)
      {
         obFmt.setEnableCanGrow(true);
      }

      switch (fieldType.value())
      {
         case 0 :
         case 1 :
         case 2 :
         case 3 :
         case 4 :
         case 5 :
         case 6 :
         case 7 :
         {
            // numeric symbols of the current locale
            INumericFieldFormat nFmt = fmt.getNumericFormat();
            // The symbols come from the controller's locale. For example, a German locale gives
            // ',' as the decimal symbol and '.' as the grouping symbol.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(getLocale());
            nFmt.setCurrencySymbol(symbols.getCurrencySymbol());
            nFmt.setDecimalSymbol(new String(new char[] { symbols.getDecimalSeparator() }));
            nFmt.setThousandSymbol(new String(new char[] { symbols.getGroupingSeparator() }));
            break;
         }

         case 10 :
         {
            ITimeFieldFormat tFmt = fmt.getTimeFormat();
            // getAmPmStrings returns the AM text at index 0 and the PM text at index 1.
            String[] amPm = new DateFormatSymbols(getLocale()).getAmPmStrings();
            tFmt.setAMString(amPm[0]);
            tFmt.setPMString(amPm[1]);
            break;
         }

         case 15 :
         {
            ITimeFieldFormat tFmt = fmt.getTimeFormat();
            String[] amPm = new DateFormatSymbols(getLocale()).getAmPmStrings();
            tFmt.setAMString(amPm[0]);
            tFmt.setPMString(amPm[1]);

            // defaults to Date only.
            fmt.getDateTimeFormat().setDateTimeOrder(DateTimeOrder.dateOnly);
            break;
         }

         default :
            break;
      }

      return newFieldObject;
   }

   private int addFieldObject(int fieldIndex, IField databaseField) throws ReportSDKException
   {
      IDataDefinition dataDef = dataDefController.getDataDefinition();
      ReportObjectController objectController = getReportObjectController();

      IFieldObject newFieldObject = createFieldObject(databaseField.getType());

      newFieldObject.setDataSourceName(databaseField.getFormulaForm());

      ISection section = null;

      // determine the section in which the new object should be added
      switch (databaseField.getKind().value())
      {
         case 1 :
         case 2 :
         case 3 :
            section =
               findAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
            break;

         case 5 :
         {
            IGroup group = ((ISummaryField) databaseField).getGroup();
            // Index 0 is the grand total and group g maps to g+1. For example, a summary on the
            // third group (index 2) goes into the summary area for 3. A group that is not found
            // (-1) also gives 0.
            int groupIndex = 0; // grand total

            if (group != null)
            {
               // by group
               groupIndex = dataDef.getGroups().findIndexOf(group) + 1;
            }

            section =
               AreaLookup.getSummaryArea(getReportDefinition(), groupIndex).getSections().getSection(0);
            break;
         }

         case 7 :
         {
            IRunningTotalField runningTotalField = (IRunningTotalField) databaseField;
            // For evaluate condition type 2 the condition is read as a group, and the running
            // total goes into that group's summary area. Otherwise it goes into the first detail
            // section.
            if (runningTotalField.getEvaluateConditionType().value() == 2)
            {
               IGroup group = (IGroup) runningTotalField.getEvaluateCondition();
               int groupIndex = 0; // grand total

               if (group != null)
               {
                  // by group
                  groupIndex = dataDef.getGroups().findIndexOf(group) + 1;
               }

               section =
                  AreaLookup.getSummaryArea(getReportDefinition(), groupIndex).getSections().getSection(0);
               break;
            }
            section =
               findAreaByKind(AreaSectionKind.detail).getSections().getSection(0);
            break;
         }

         // With no section, no object and no command are created, yet the index is still returned.
         default :
            // other kinds of fields are not placed on the report
            break;
      }

      if (section != null)
      {
         // add the object to the section
         newFieldObject.setName(createObjectName(databaseField));
         newFieldObject.setSectionName(section.getName());
         newFieldObject.setSectionCode(section.getSectionCode());

         // This uses the same bounds layout as addBlobField: {left, top, right, bottom, needed
         // section height}.
         int[] bounds =
            objectController.computeFieldPosition(section, databaseField);

         newFieldObject.setLeft(bounds[0]);
         newFieldObject.setTop(bounds[1]);
         newFieldObject.setWidth(bounds[2] - bounds[0]);
         newFieldObject.setHeight(bounds[3] - bounds[1]);

         // we need to update the section height if different than current height
         if (section.getHeight() != bounds[4])
         {
            getReportSectionController().setSectionProperty(
               section,
               "Height",
               new Integer(bounds[4]));
         }

         // prepare and execute the FieldAddCommand
         FieldAddCommand fieldAddCommand = new FieldAddCommand();

         // create a BAG for the FieldAdd request
         PropertyBag bag = new PropertyBag();
         bag.put("InsDelGeneric_HostName", section.getName());
         // The command holds deep copies, so the objects built here can change afterwards without
         // altering it.
         bag.put("Field", ((IClone) databaseField).clone(true));
         bag.put("FieldIndex", new Integer(fieldIndex));
         bag.put("InsDelGeneric_Object", ((IClone) newFieldObject).clone(true));
         bag.put("InsDelGeneric_Index", new Integer(section.getReportObjects().size()));

         fieldAddCommand.setController(this);
         fieldAddCommand.prepare(bag);

         executeCommand(fieldAddCommand);
      }

      return fieldIndex;
   }

   void restoreGroupPosition(PropertyBag bag) throws ReportSDKException
   {
      int groupIndex = ((Integer) bag.get("GroupIndex")).intValue();
      IGroup group = (IGroup) bag.get("Group");
      Areas areaPair = (Areas) bag.get("AreaPair");
      Areas areas = reportDefinition.getAreas();

      int areasCount = areas.size();

      // the listeners are told about the group before its areas are added
      dataDefController.notifyListeners(
         FormulaChangeKind.adding,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            groupIndex,
            -1,
            group));

      // add the group to the data definition
      dataDefController.getGroupController().insertGroupLocally(groupIndex, group);

      dataDefController.notifyListeners(
         FormulaChangeKind.added,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            groupIndex,
            -1,
            group));

      // the Area Pair contains both areas, the first one is GroupHeader,
      // the second is GroupFooter.
      int areaOffset = getAreaOffset(areas);

      // The footer goes in first because both positions are counted from the size before either
      // insert; adding the header first would shift the footer slot by one. For example, with
      // seven areas, offset 2, and group 0's header at 2 and footer at 4, inserting groupIndex 1
      // puts the footer at 7-1-2=4 and then the header at 1+2=3. The new pair then sits inside
      // group 0's pair.
      areas.add(
         areasCount - groupIndex - areaOffset,
         ((IClone) areaPair.getArea(1)).clone(true));
      areas.add(
         groupIndex + areaOffset,
         ((IClone) areaPair.getArea(0)).clone(true));

      // update any percentage summaries that reference the following groups
      int lastIndex = dataDefController.getDataDefinition().getGroups().size() - 1;
      // Percentage summaries only need restoring when groups follow the re-inserted one. The
      // stored list holds the formula forms collected before the removal.
      if (groupIndex < lastIndex)
         updatePercentageSummaries(
            bag.get("OldPercentageSummaryList"),
            groupIndex + 1, lastIndex);
   }

   void setReportClientDocument(IReportClientDocument reportClientDocument)
   {
      // The owner is set before attaching, and it is cleared only after detaching.
      remoteListeners.owner = this;
      remoteListeners.attach(reportClientDocument);
   }

   void registerRemoteListener(RemoteController listener)
   {
      remoteListeners.register(listener);
   }

   /**
    *  Applies the given report style to the report.
    */
   public void applyReportStyle(ReportStyle reportStyle) throws ReportSDKException
   {
      ensureDocumentOpen();

      // For ReportStyle.none no request is sent; only the style is stored and the "changed" event
      // is fired.
      if (reportStyle != ReportStyle.none)
      {
         if (getRemoteAgent() == null)
         {
            ReportSDKServerException.throwReportSDKServerException(
               -2147217387,
               SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
         }

         getRemoteAgent().flush();

         fireEvent(
            FormulaChangeKind.changing,
            new ReportDefEvent(this, ReportDefEventKind.reportStyle, reportStyle));

         // The server formats the report, so the result fields are sent along with the style.
         ResultInfo resultInfo =
            getRemoteAgent().execute(
               RequestID.autoFormatReport.value(),
               reportStyle.value(),
               dataDefController.getDataDefinition().getResultFields(),
               RequestMode.standard);

         if (ResultCode.FAILED(resultInfo.getResultCode()))
         {
            ResultErrorHandler.throwException(resultInfo, getLocale());
         }

         // Restyling changes every page, so the whole page cache is discarded.
         if (getPageCache() != null)
         {
            getPageCache().discardFrom(null);
         }
      }

      reportDefinition.setReportStyle(reportStyle);

      fireEvent(
         FormulaChangeKind.changed,
         new ReportDefEvent(this, ReportDefEventKind.reportStyle, reportStyle));

      reportDefinition.setReportStyle(reportStyle);
   }

   /**
    * Creates and initialize an insert-delete bag
    */
   PropertyBag createInsDelBag(String sHost, Object oiObjId, int index)
   {
      PropertyBag bag = new PropertyBag();
      if (sHost != null)
      {
         bag.put("InsDelGeneric_HostName", sHost);
      }

      if (oiObjId != null)
      {
         bag.put("InsDelGeneric_Object", oiObjId);
      }

      // The index is stored only when an object is given; a bag with a null object has neither an
      // object nor an index.
      if (oiObjId != null)
      {
         bag.put("InsDelGeneric_Index", new Integer(index));
      }

      return bag;
   }

   /**
    * Search the area by using name.
    * Returns null if no area has the name.
    */
   IArea findAreaByName(String areaName) throws ReportSDKException
   {
      // A null name raises NullPointerException and an empty name raises a controller error. The
      // match ignores case.
      if (areaName == null)
      {
         throw new NullPointerException();
      }

      if (areaName.length() == 0)
      {
         ReportDefControllerException.throwReportDefControllerException(
            -2147213286,
            SDKResourceManager.getString("Error_NoObjectName", getLocale()));
      }

      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         IArea theArea = areas.getArea(i);
         if (areaName.equalsIgnoreCase(theArea.getName()))
         {
            return theArea;
         }
      }

      return null;
   }

   /**
    * Returns the object specified by objectName.
    * @param objectName
    */
   public IReportObject findObjectByName(String objectName)
   {
      return reportDefinition.findObjectByName(objectName);
   }

   /**
    * return a pointer to a section with the given name
    * @param sectionName
    */
   public ISection findSectionByName(String sectionName)
   {
      return reportDefinition.findSectionByName(sectionName);
   }

   /**
    * Dispatches an event to the ReportDefEventListeners.
    */
   void fireEvent(FormulaChangeKind type, EventObject event) throws ReportSDKException
   {
      // Only ReportDefEvent is accepted; any other event raises IllegalArgumentException.
      if (!(event instanceof ReportDefEvent))
      {
         throw new IllegalArgumentException();
      }

      ReportDefEvent evt = (ReportDefEvent) event;

      // The listener count is read again on each pass. The added, changed and removed events mark
      // the data definition as modified once per listener, so with no listeners nothing is marked.
      for (int i = 0; i < getListeners().size(); i++)
      {
         IReportDefControllerEventListener listener =
            (IReportDefControllerEventListener) getListeners().elementAt(i);

         switch (type.value())
         {
            case 0 :
               listener.onAdded(evt);
               dataDefController.setModified(true);
               break;

            case 1 :
               listener.onAdding(evt);
               break;

            case 3 :
               listener.onChanged(evt);
               dataDefController.setModified(true);
               break;

            case 4 :
               listener.onChanging(evt);
               break;

            case 6 :
               listener.onMoved(evt);
               break;

            case 7 :
               listener.onMoving(evt);
               break;

            case 8 :
               listener.onRemoved(evt);
               dataDefController.setModified(true);
               break;

            case 9 :
               listener.onRemoving(evt);
               break;

            default :
               break;
         }
      }
   }

   /**
    * Find an Area Object in the reportdefinition using a specific Area Kind
    */
   private IArea findAreaByKind(AreaSectionKind kind)
   {
      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         IArea theArea = areas.getArea(i);
         if (theArea.getKind() == kind)
         {
            return theArea;
         }
      }
      return null;
   }

   DataDefController getDataDefController()
   {
      return dataDefController;
   }

   /**
    *  Create a unique object name for a field from its short name
    */
   String createObjectName(IField field)
   {
      // Leading non-letters and other illegal characters are dropped, and a name left empty falls
      // back to a default before a number is appended.
      String sName = sanitizeName(field.getShortName(getLocale()));
      if ((sName == null) || (sName.length() == 0))
      {
         sName = NameGenerator.defaultNames[3];
      }
      return makeUniqueName(sName);
   }

   /**
    *  Create a name for a group area
    */
   private String createGroupAreaName(boolean isGroupFooter) throws ReportSDKException
   {
      String sName;
      String sGroup;

      sGroup = "Group";

      if (isGroupFooter)
      {
         sName = sGroup + "Footer";
      }
      else
      {
         sName = sGroup + "Header";
      }

      return makeUniqueName(sName);
   }

   /**
    *  Create an unique name with a default prefix
    */
   String generateObjectName(ReportObjectKind objectKind)
   {
      String sName;
      // nameGenerator exists only after setReportDefinition has received a non-null definition.
      do
      {
         sName = nameGenerator.nextName(objectKind.value());
      }
      while (isObjectExist(sName));
      return sName;
   }

   /**
    *  Ensure that the given name is unique by appending digits
    */
   String makeUniqueName(String sName)
   {
      // A number is always appended, starting at 1, even when the bare name is free. For example,
      // "Amount" becomes "Amount1", or "Amount2" if "Amount1" is taken. The comparison ignores
      // case, as isObjectExist does.
      int n = 1;
      do
      {
         String s = sName + n;
         if (!isObjectExist(s))
            return s;
         n++;
      }
      while (true);
   }

   /**
    *  Create a name for a new section corresponding to an area
    */
   String createSectionName(IArea area)
   {
      // An area without a name uses its kind's text. For example, an area named "Detail" gives
      // "DetailSection1".
      String sName = area.getName();
      if ((sName == null) || (sName.length() == 0))
      {
         sName = area.getKind().toString();
      }
      sName += "Section";
      return makeUniqueName(sName);
   }

   /**
    * Remove any invalid characters from a name
    */
   static String sanitizeName(String s)
   {
      // The first kept character must be a letter and later ones may be letters, digits or '_'.
      // For example, "1st Qtr-Sales" becomes "stQtrSales". A null input raises
      // NullPointerException.
      boolean bFirst = true;
      StringBuffer sb = new StringBuffer();
      int l = s.length();
      for (int i = 0; i < l; i++)
      {
         char ch = s.charAt(i);
         if (bFirst)
         {
            if (!isNameStartChar(ch))
               continue;
            bFirst = false;
         }
         else
         {
            if (!isNameChar(ch))
               continue;
         }
         sb.append(ch);
      }

      return sb.toString();
   }

   /**
    *  This method returns a ReportAreaController object that will enable the
    *  client to manipulate the entities within the Report Areas.
    */
   public ReportAreaController getReportAreaController()
   {
      return new ReportAreaController(this);
   }

   /**
    *  This method returns the ReportDefinition for the current report.
    */
   public IReportDefinition getReportDefinition()
   {
      return reportDefinition;
   }

   /**
    *  This method returns a ReportObjectController object that will enable the
    *  client to manipulate the entities within the Report Objects.
    */
   public ReportObjectController getReportObjectController()
   {
      // A new controller is created on each call, so controllers should not be compared by
      // identity.
      return new ReportObjectController(this);
   }

   /**
    *  This method returns the ReportSectionController object that will enable the
    *  client to manipulate the ReportDefinition.
    */
   public ReportSectionController getReportSectionController()
   {
      return new ReportSectionController(this);
   }

   /**
    * Get group which is associated with the Section parameter
    */
   public IGroup getGroupForSection(ISection section)
   {
      int idx = getReportSectionController().getGroupLevel(section);
      // Section level 0 has no group, and level n belongs to group n-1.
      if (idx > 0)
         return dataDefController.getDataDefinition().getGroups().getGroup(
            idx - 1);
      return null;
   }

   /**
    *  This method returns the ReportStyle being used for report formatting.
    */
   public ReportStyle getReportStyle()
   {
      return reportDefinition.getReportStyle();
   }

   /**
    * Returns the index of the area whose content matches the given one, or -1.
    */
   int findAreaIndexWithContent(IArea area)
   {
      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         if (((IClone) area).hasContent(areas.getArea(i)))
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * Finds the field or blob field object with the given data source. The section
    * holding it is returned in sections[0], the index of the object in that section
    * is returned, or -1 if it is not found.
    */
   int findFieldObjectBySource(String dataSource, ISection[] sections)
   {
      // sections is an out parameter and needs at least one slot. The first match in area order
      // wins, and the returned index is within sections[0].
      if (sections.length == 0)
      {
         throw new NullPointerException();
      }

      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         Sections theSectionsBody = areas.getArea(i).getSections();
         int sdCount = theSectionsBody.size();
         for (int j = 0; j < sdCount; j++)
         {
            ISection theSection = theSectionsBody.getSection(j);
            ReportObjects theReportObjects = theSection.getReportObjects();
            int objCount = theReportObjects.size();
            for (int k = 0; k < objCount; k++)
            {
               IReportObject theReportObject =
                  theReportObjects.getReportObject(k);
               if (theReportObject instanceof IFieldObject)
               {
                  if (dataSource.equalsIgnoreCase(
                     ((IFieldObject) theReportObject).getDataSourceName()))
                  {
                     sections[0] = theSection;
                     return k;
                  }
               }
               else if (theReportObject instanceof IBlobFieldObject)
               {
                  if (dataSource.equalsIgnoreCase(
                     ((IBlobFieldObject) theReportObject).getDataSourceName()))
                  {
                     sections[0] = theSection;
                     return k;
                  }
               }
            }
         }
      }
      return -1;
   }

   /**
    * Finds the report object with the same name and content as the given one.
    * The section holding it is returned in sections[0], the index of the object
    * in that section is returned, or -1 if it is not found.
    */
   int findReportObjectSection(IReportObject object, ISection[] sections)
   {
      // Both the name (ignoring case) and the content must match. The object must have a name.
      if ((sections.length == 0) || (object == null))
      {
         throw new NullPointerException();
      }

      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         Sections theSectionsBody = areas.getArea(i).getSections();
         int sdCount = theSectionsBody.size();
         for (int j = 0; j < sdCount; j++)
         {
            ISection theSection = theSectionsBody.getSection(j);
            ReportObjects theReportObjects = theSection.getReportObjects();
            int objCount = theReportObjects.size();
            for (int k = 0; k < objCount; k++)
            {
               IReportObject theReportObject =
                  theReportObjects.getReportObject(k);
               if (!(object.getName().equalsIgnoreCase(
                  theReportObject.getName())))
               {
                  continue;
               }
               if (((IClone) object).hasContent(theReportObject))
               {
                  sections[0] = theSection;
                  return k;
               }
            }
         }
      }
      return -1;
   }

   /**
    * Finds the report object with the given name. The section holding it is
    * returned in sections[0], the index of the object in that section is returned,
    * or -1 if it is not found.
    */
   int findObjectIndexByName(String objectName, ISection[] sections)
   {

      if ((sections.length == 0) || (objectName == null))
      {
         throw new NullPointerException();
      }

      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         Sections theSectionsBody = areas.getArea(i).getSections();
         int sdCount = theSectionsBody.size();
         for (int j = 0; j < sdCount; j++)
         {
            ISection theSection = theSectionsBody.getSection(j);
            ReportObjects theReportObjects = theSection.getReportObjects();
            int objCount = theReportObjects.size();
            for (int k = 0; k < objCount; k++)
            {
               IReportObject theReportObject =
                  theReportObjects.getReportObject(k);
               if (objectName.equalsIgnoreCase(theReportObject.getName()))
               {
                  sections[0] = theSection;
                  return k;
               }
            }
         }
      }
      return -1;
   }

   /**
    * Finds the section whose content matches the given one. The area holding it
    * is returned in areas[0], the index of the section in that area is returned,
    * or -1 if it is not found.
    */
   int findSectionIndex(ISection section, IArea[] areas)
   {
      if (areas.length == 0)
      {
         throw new NullPointerException();
      }

      Areas theAreas = reportDefinition.getAreas();
      int areasCount = theAreas.size();
      for (int i = 0; i < areasCount; i++)
      {
         IArea theArea = theAreas.getArea(i);
         Sections theSections = theArea.getSections();
         int sectionCount = theSections.size();
         for (int j = 0; j < sectionCount; j++)
         {
            ISection theSection = theSections.getSection(j);
            // Only the content is compared, so two sections with the same content give the index
            // of the first one.
            if (((IClone) section).hasContent(theSection))
            {
               areas[0] = theArea;
               return j;
            }
         }
      }

      return -1;
   }

   /**
    * This checks to see if a subreport object uses the specified field
    * as the main report field of one of it's subreport links.
    *
    * @param subReportObject   The object to check
    * @param field             The field object to search for
    */
   private boolean subreportUsesField(SubreportObject subReportObject, IField field)
   {

      if (subReportObject == null || field == null)
      {
         return false;
      }

      String fieldFormulaForm = field.getFormulaForm();

      // get deep copy of subreport link collection
      SubreportObject copyObject = (SubreportObject) subReportObject.clone(true);

      ISubreportLink aLink;
      SubreportLinks links = copyObject.getSubreportLinks();
      if (links == null)
      {
         return false;
      }
      int linkCount = links.size();
      // iterate collection to find a field match
      for (int i = linkCount - 1; i >= 0; i--)
      {
         aLink = links.getSubreportLink(i);
         if (aLink.getMainReportFieldName().equalsIgnoreCase(fieldFormulaForm))
         {
            return true;
         }
      }

      return false;

   }

   /**
    * This checks to see if a chart object whether it contains the field
    * as a dependency.
    * @param chartObj    The chart object to check
    * @param field       The field object to search for
    */
   private boolean chartUsesField(IChartObject chartObj, IField field)
   {

      if (chartObj == null || field == null)
      {
         return false;
      }

      IChartDefinition chartDefinition = chartObj.getChartDefinition();
      String fieldFormulaForm = field.getFormulaForm();
      IField chartField = chartDefinition.getLabelField();

      if (chartField != null && fieldFormulaForm.equalsIgnoreCase(chartField.getFormulaForm()))
      {
         return true;
      }

      GridConditions groups = chartDefinition.getGroups();
      if (groups != null)
      {
         int numConditions = groups.size();
         for (int i = 0; i < numConditions; i++)
         {
            if (fieldFormulaForm
               .equalsIgnoreCase(groups.getGridCondition(i).getGroup().getConditionField().getFormulaForm()))
            {
               return true;
            }
         }
      }

      GridConditions series = chartDefinition.getSeries();
      if (series != null)
      {
         int numConditions = series.size();
         for (int i = 0; i < numConditions; i++)
         {
            if (fieldFormulaForm
               .equalsIgnoreCase(series.getGridCondition(i).getGroup().getConditionField().getFormulaForm()))
            {
               return true;
            }
         }
      }

      Fields dataFields = chartDefinition.getDataFields();
      if (dataFields != null)
      {
         int dataFieldsCount = dataFields.size();
         for (int i = 0; i < dataFieldsCount; i++)
         {
            IField aField = dataFields.getField(i);
            if (fieldFormulaForm.equalsIgnoreCase(aField.getFormulaForm()))
            {
               return true;
            }
            else if (aField instanceof ISummaryField)
            {
               if (dataDefController.getSummaryFieldController().summaryUsesField(field, (ISummaryField) aField))
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * This checks to see if a chart object contains the field.  If it does then
    * it is removed from the chartObj.
    *
    * @param chartObj   The chartObject to be modified
    * @param field      The tested field to check
    */
   void removeFieldFromChart(IChartObject chartObj, IField field) throws ReportSDKException
   {
      if (chartObj == null || field == null)
      {
         return;
      }

      boolean fieldRemoved = false;
      String fieldFormulaForm = field.getFormulaForm();
      // All changes go to a deep copy that is applied only if something changed, so an unaffected
      // chart issues no modify.
      IChartObject newChartObject = (IChartObject) ((IClone) chartObj).clone(true);

      IChartDefinition chartDefinition = newChartObject.getChartDefinition();

      IField chartField = chartDefinition.getLabelField();
      if (chartField != null && fieldFormulaForm.equalsIgnoreCase(chartField.getFormulaForm()))
      {
         fieldRemoved = true;
         chartDefinition.setLabelField(null);
      }

      GridConditions groups = chartDefinition.getGroups();
      if (groups != null)
      {
         int numConditions = groups.size();
         for (int i = 0; i < numConditions; i++)
         {
            if (fieldFormulaForm
               .equalsIgnoreCase(groups.getGridCondition(i).getGroup().getConditionField().getFormulaForm()))
            {
               fieldRemoved = true;
               groups.remove(i);
               // Only the first matching group condition is removed, and likewise for the series
               // below.
               break;
            }
         }
      }

      GridConditions series = chartDefinition.getSeries();
      if (series != null)
      {
         int numConditions = series.size();
         for (int i = 0; i < numConditions; i++)
         {
            if (fieldFormulaForm
               .equalsIgnoreCase(series.getGridCondition(i).getGroup().getConditionField().getFormulaForm()))
            {
               fieldRemoved = true;
               series.remove(i);
               break;
            }
         }
      }

      Fields dataFields = chartDefinition.getDataFields();
      if (dataFields != null)
      {
         // The loop runs backwards so that remove(i) does not skip the next field.
         for (int i = dataFields.size() - 1; i >= 0; i--)
         {
            IField aField = dataFields.getField(i);

            if (fieldFormulaForm.equalsIgnoreCase(aField.getFormulaForm()))
            {
               fieldRemoved = true;
               dataFields.remove(i);
            }
            else if (aField instanceof ISummaryField)
            {
               if (dataDefController.getSummaryFieldController().summaryUsesField(field, (ISummaryField) aField))
               {
                  fieldRemoved = true;

                  // The group and series conditions sorted on the removed summary fall back to an
                  // ascending sort on their own group field.
                  GridConditions gridConditions = new GridConditions();
                  gridConditions.addAll(groups);
                  gridConditions.addAll(series);
                  IGridCondition gc;
                  ISort sort;

                  // any grid conditions sorted on the summary field that's about to be removed
                  // must have their sort field set to the group field
                  for (int j = 0; j < gridConditions.size(); j++)
                  {
                     gc = gridConditions.getGridCondition(j);
                     if (gc.getSort().getSortField().getFormulaForm().equals(aField.getFormulaForm()))
                     {
                        sort = new Sort();
                        sort.setSortField(gc.getGroup().getConditionField());

                        sort.setDirection(SortDirection.ascendingOrder);
                        gc.setSort(sort);
                     }
                  }

                  dataFields.remove(i);
               }
            }
         }
      }

      // apply the modifications
      if (fieldRemoved)
      {
         getReportObjectController().modify(chartObj, newChartObject);
      }
   }

   /**
    * This checks to see whether a cross-tab object uses the field.
    *
    * @param crossTabObj    The crosstab object to check
    * @param field          The field to check
    */
   boolean crossTabUsesField(ICrossTabObject crossTabObj, IField field) throws ReportSDKException
   {

      if (field == null || crossTabObj == null)
      {
         return false;
      }

      ICrossTabDefinition crossTabDefinition = crossTabObj.getCrossTabDefinition();
      String fieldFormulaForm = field.getFormulaForm();

      GridConditions rowGrids = crossTabDefinition.getRowGroups();
      if (rowGrids != null)
      {
         int numConditions = rowGrids.size();
         for (int i = 0; i < numConditions; i++)
         {
            IGridCondition gc = rowGrids.getGridCondition(i);
            if (fieldFormulaForm.equalsIgnoreCase(gc.getGroup().getConditionField().getFormulaForm()))
            {
               return true;
            }
         }
      }

      GridConditions columnGrids = crossTabDefinition.getColumnGroups();
      if (columnGrids != null)
      {
         int numConditions = columnGrids.size();
         for (int i = 0; i < numConditions; i++)
         {
            IGridCondition gc = columnGrids.getGridCondition(i);
            if (fieldFormulaForm.equalsIgnoreCase(gc.getGroup().getConditionField().getFormulaForm()))
            {
               return true;
            }
         }
      }

      CrossTabSummaries crossSummaries = crossTabDefinition.getSummaryFields();
      if (crossSummaries != null)
      {
         int numSummaries = crossSummaries.size();
         for (int i = 0; i < numSummaries; i++)
         {
            IField aField = crossSummaries.getSummary(i).getSummaryField();
            if (fieldFormulaForm.equalsIgnoreCase(aField.getFormulaForm()))
            {
               return true;
            }
            if (aField instanceof ISummaryField
               && dataDefController.getSummaryFieldController().summaryUsesField(field, (ISummaryField) aField))
            {
               return true;
            }
            if (aField instanceof IRunningTotalField
               && dataDefController.getRunningTotalFieldController().runningTotalUsesField(field, (IRunningTotalField) aField))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * This checks to see whether a crosstab object uses a field, specifically if it
    * is set as a group, a summary, or in custom text.  If it does then it
    * will delete the field from the cross-tab and any custom text that uses it.
    *
    * @param crossTabObj   The cross-tab object that is modified
    * @param field         The field to check that is being deleted
    */
   void removeFieldFromCrossTab(ICrossTabObject crossTabObj, IField field) throws ReportSDKException
   {
      if (field == null || crossTabObj == null)
      {
         return;
      }

      String fieldFormulaForm = field.getFormulaForm();
      ICrossTabDefinition crossTabDefinition = crossTabObj.getCrossTabDefinition();
      GridConditions rowGrids = crossTabDefinition.getRowGroups();

      if (rowGrids != null)
      {
         // The loops run backwards so that removing by index leaves the lower indexes valid for
         // later passes.
         for (int i = rowGrids.size() - 1; i >= 0; i--)
         {
            IGridCondition gc = rowGrids.getGridCondition(i);
            if (fieldFormulaForm.equalsIgnoreCase(gc.getGroup().getConditionField().getFormulaForm()))
            {
               getReportObjectController().getCrossTabObjectController().removeRowGroup(crossTabObj, i);
            }
         }
      }

      GridConditions columnGrids = crossTabDefinition.getColumnGroups();
      if (columnGrids != null)
      {
         for (int i = columnGrids.size() - 1; i >= 0; i--)
         {
            IGridCondition gc = columnGrids.getGridCondition(i);
            if (fieldFormulaForm.equalsIgnoreCase(gc.getGroup().getConditionField().getFormulaForm()))
            {
               getReportObjectController().getCrossTabObjectController().removeColumnGroup(crossTabObj, i);
            }
         }
      }

      CrossTabSummaries crossSummaries = crossTabDefinition.getSummaryFields();
      if (crossSummaries != null)
      {
         int numSummaries = crossSummaries.size();
         for (int i = numSummaries - 1; i >= 0; i--)
         {
            IField aField = crossSummaries.getSummary(i).getSummaryField();
            if (fieldFormulaForm.equalsIgnoreCase(aField.getFormulaForm()))
            {
               getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObj, i);
            }
            else if (aField instanceof ISummaryField)
            {
               ISummaryField summaryField = (ISummaryField) aField;
               if (dataDefController.getSummaryFieldController().summaryUsesField(field, summaryField))
               {
                  getReportObjectController().getCrossTabObjectController().removeSummary(crossTabObj, i);
               }
            }
         }
      }

      // Without changeFormat, the labels that use the field are removed on copies, and the copies
      // are applied through the cross-tab controller.
      updateCrossTabLabels(crossTabObj, field, null, false);
   }

   /**
    * Updates the row and column group labels of a cross-tab that contain the given field.
    *
    * @param crossTabObj   The cross tab object to update
    * @param oldSummaryLabel   The field referenced by the labels
    * @param newSummaryLabel  The replacing field, or null to remove the references
    * @param changeFormat     Specifies whether to change the labels in place or to apply
    *                         changed copies through the cross-tab controller
    *
    * @return       Returns true if a label was changed
    */
   private boolean updateCrossTabLabels(
      ICrossTabObject crossTabObj,
      IField oldSummaryLabel,
      IField newSummaryLabel,
      boolean changeFormat)
      throws ReportSDKException
   {

      boolean isRemoved = false;
      boolean row = true; // this just makes what follows easier to read

      // The row and column labels are both checked; the result is true if either of them changed.
      if (updateCrossTabLabelsInner(crossTabObj, oldSummaryLabel, newSummaryLabel, row, changeFormat))
      {
         isRemoved = true;
      }
      if (updateCrossTabLabelsInner(crossTabObj, oldSummaryLabel, newSummaryLabel, !row, changeFormat))
      {
         isRemoved = true;
      }
      return isRemoved;
   }

   private boolean updateCrossTabLabelsInner(
      ICrossTabObject crossTabObj,
      IField oldSummaryLabel,
      IField newSummaryLabel,
      boolean row,
      boolean changeFormat)
      throws ReportSDKException
   {
      boolean isRemoved = false;

      // get the group
      GridConditions gridConditions;
      if (row)
      {
         gridConditions = crossTabObj.getCrossTabDefinition().getRowGroups();
      }
      else
      {
         gridConditions = crossTabObj.getCrossTabDefinition().getColumnGroups();
      }

      CrossTabSummaries summaries = crossTabObj.getCrossTabDefinition().getSummaryFields();

      // get the format
      ICrossTabFormat crossTabFormat = crossTabObj.getCrossTabFormat();

      int numSummaries = 0;
      if (summaries != null)
      {
         numSummaries = summaries.size();
      }

      if (gridConditions != null)
      {
         int numGroups = gridConditions.size();
         // The formats run one past the groups. Index n below numGroups holds a subtotal label,
         // and index numGroups holds the label read through getGroupLabel.
         for (int n = 0; n <= numGroups; n++)
         {
            if (crossTabFormat != null)
            {
               ICrossTabGroupFormat rowCTGF;
               if (row)
               {
                  rowCTGF = crossTabFormat.getRowFormat(n);
               }
               else
               {
                  rowCTGF = crossTabFormat.getColumnFormat(n);
               }

               if (n < numGroups)
               {
                  ITextObject txt = rowCTGF.getGroupSubTotalLabel();
                  if (txt != null)
                  {
                     // With changeFormat the label is edited in place using newSummaryLabel.
                     // Without it, a copy has the references removed (newSummaryLabel is not used)
                     // and replaces the label through the controller.
                     if (changeFormat)
                     {
                        isRemoved |= updateTextFieldElements(txt, oldSummaryLabel, newSummaryLabel);
                     }
                     else
                     {
                        // update the copy
                        ITextObject txtCopy = (ITextObject) ((IClone) txt).clone(true);
                        if (updateTextFieldElements(txtCopy, oldSummaryLabel, null))
                        {
                           isRemoved = true;
                           // apply the changes
                           getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, txt, txtCopy);
                        }
                     }
                  }
               }
               else
               {
                  ITextObject txt = (ITextObject) rowCTGF.getGroupLabel();
                  if (txt != null)
                  {
                     if (changeFormat)
                     {
                        isRemoved |= updateTextFieldElements(txt, oldSummaryLabel, newSummaryLabel);
                     }
                     else
                     {
                        ITextObject txtCopy = (ITextObject) ((IClone) txt).clone(true);
                        if (updateTextFieldElements(txtCopy, oldSummaryLabel, null))
                        {
                           isRemoved = true;
                           // apply the changes
                           getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, txt, txtCopy);
                        }
                     }
                  }
               }

               // Summary labels sit on the rows when summaries run vertically, and on the columns
               // when they run horizontally.
               if (row && crossTabFormat.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.vertical
                  || !row && crossTabFormat.getCrossTabStyle().getSummarizedFieldDirection() == SummarizedFieldDirection.horizontal)
               {
                  for (int i = 0; i < numSummaries; i++)
                  {
                     ITextObject txt = rowCTGF.getGroupSummaryLabel(i);
                     if (txt != null)
                     {
                        if (changeFormat)
                        {
                           isRemoved |= updateTextFieldElements(txt, oldSummaryLabel, newSummaryLabel);
                        }
                        else
                        {
                           ITextObject txtCopy = (ITextObject) ((IClone) txt).clone(true);

                           if (updateTextFieldElements(txtCopy, oldSummaryLabel, null))
                           {
                              isRemoved = true;
                              // apply the changes
                              getReportObjectController().getCrossTabObjectController().modifyEmbeddedObject(crossTabObj, txt, txtCopy);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return isRemoved;
   }

   /**
    * Fires a change event for every text object of the report that contains
    * a field element with the given formula form.
    *
    * @param fldForm      The formula form to look for
    */
   void notifyTextObjectsUsingField(String fldForm) throws ReportSDKException
   {

      // With no areas loaded, this first fetches the report definition from the server.
      ReportObjects reportObjects = getReportObjectsOfKind(ReportObjectKind.text);
      int objectCount = reportObjects.size();
      for (int i = 0; i < objectCount; i++)
      {
         ITextObject aTextObj = (ITextObject) reportObjects.getReportObject(i);
         Paragraphs paragraphs = aTextObj.getParagraphs();
         boolean found = false;

         for (int j = 0; j < paragraphs.size(); j++)
         {
            ParagraphElements elements = paragraphs.getParagraph(j).getParagraphElements();
            for (int k = 0; k < elements.size(); k++)
            {
               IParagraphElement element = elements.getParagraphElement(k);
               if ((element instanceof IParagraphFieldElement)
                  && fldForm.equalsIgnoreCase(((IParagraphFieldElement) element).getDataSource()))
               {
                  // Found Match, no need to continue
                  found = true;
                  break;
               }
            }

            if (found)
            {
               break;
            }
         }

         // One event is fired per text object, however many of its elements match. The event
         // carries the object itself, not a copy.
         if (found)
         {
            // broadcast that the report object has been modified
            PropertyBag bag = new PropertyBag();
            bag.put("ModifyGeneric_OldName", aTextObj.getName());
            bag.put("ModifyGeneric_NewObject", aTextObj);
            fireEvent(
               FormulaChangeKind.changed,
               new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
         }
      }
   }

   /**
    * Removes the elements of the text object that use the field and
    * applies the changed object.
    *
    * @param textObj   The object to check
    * @param field     The field to check
    */
   void removeFieldFromText(ITextObject textObj, IField field) throws ReportSDKException
   {
      if (field == null || textObj == null)
         return;

      // The change is made on a deep copy and applied only when an element matched.
      ITextObject newObj = (ITextObject) ((IClone) textObj).clone(true);

      if (updateTextFieldElements(newObj, field, null))
      {
         getReportObjectController().modify(textObj, newObj);
      }
   }

   /**
    * Updates the field elements of a text object that reference a field.
    * If modifier is null the elements (and those of summaries of the field) are removed,
    * otherwise their format is updated to the modifier's type.
    * @param textObj
    * @param deletedField
    * @param modifier
    * @return true if an element was changed
    * @throws ReportSDKException
    */
   private boolean updateTextFieldElements(
      ITextObject textObj,
      IField deletedField,
      IField modifier)
      throws ReportSDKException
   {
      if (deletedField == null || textObj == null)
         return false;

      boolean textFieldStillHasReference = false;
      String fldForm = deletedField.getFormulaForm();
      Paragraphs paragraphs = textObj.getParagraphs();
      for (int j = 0; j < paragraphs.size(); j++)
      {
         ParagraphElements elements = paragraphs.getParagraph(j).getParagraphElements();
         // Elements are walked backwards so that remove(k) does not skip the next one.
         for (int k = elements.size() - 1; k >= 0; k--)
         {

            IParagraphElement element = elements.getParagraphElement(k);
            if (element instanceof IParagraphFieldElement)
            {
               IParagraphFieldElement paraElement = (IParagraphFieldElement) element;
               if (fldForm.equalsIgnoreCase(paraElement.getDataSource()))
               {
                  // With a modifier, the element stays and only its format is retyped. Without
                  // one, the element is removed, along with any elements holding summaries of the
                  // field.
                  if (modifier != null)
                  {
                     IFieldFormat format = paraElement.getFieldFormat();

                     FieldHelper.updateFieldFormatWithFieldValueType(format, modifier.getType());
                     paraElement.setFieldFormat(format);
                  }
                  else
                  {
                     elements.remove(k);
                  }
                  textFieldStillHasReference = true;
                  // A handled element is not checked again as a summary.
                  continue;
               }
               else if (modifier == null && isSummaryOfField(paraElement.getDataSource(), deletedField.getFormulaForm()))
               {
                  elements.remove(k);
                  textFieldStillHasReference = true;
               }
            }
         }
      }

      return textFieldStillHasReference;
   }

   /**
    * This checks to see whether a summary field uses a specific field.
    * @param summaryFormulaForm
    * @param fieldFormulaForm
    * @return
    * @throws ReportSDKException
    */
   private boolean isSummaryOfField(String summaryFormulaForm, String fieldFormulaForm)
      throws ReportSDKException
   {
      // Only summaries of database or formula fields are matched. The summary formula is parsed
      // against this controller's data definition.
      if (FieldHelper.guessFieldTypeByFormulaForm(summaryFormulaForm) != FieldKind.summaryField)
      {
         return false;
      }

      if (FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaForm) != FieldKind.DBField &&
         FieldHelper.guessFieldTypeByFormulaForm(fieldFormulaForm) != FieldKind.formulaField)
      {
         return false;
      }

      ISummaryField summaryField = dataDefController.parseSummaryField(summaryFormulaForm);

      if (summaryField == null)
      {
         return false;
      }
      if (summaryField.getSummarizedField() != null
         && fieldFormulaForm.equalsIgnoreCase(summaryField.getSummarizedField().getFormulaForm()))
      {
         return true;
      }
      if (summaryField.getSecondarySummarizedField() != null
         && fieldFormulaForm.equalsIgnoreCase(summaryField.getSecondarySummarizedField().getFormulaForm()))
      {
         return true;
      }

      return false;
   }

   /**
    * Returns whether an area, section or report object has the given name.
    */
   public boolean isObjectExist(String objectName)
   {
      ISection theSections;
      ReportObjects theReportObjects;
      if (reportDefinition == null)
      {
         throw new NullPointerException();
      }

      if (objectName == null)
      {
         return false;
      }

      // Areas, sections and report objects share one name space, and the check ignores case. A
      // null name is never found.
      Areas areas = reportDefinition.getAreas();

      int areasCount = areas.size();
      for (int i = 0; i < areasCount; i++)
      {
         IArea a = areas.getArea(i);

         if (objectName.equalsIgnoreCase(a.getName()))
         {
            return true;
         }

         Sections sections = a.getSections();
         int sectionCount = sections.size();
         for (int j = 0; j < sectionCount; j++)
         {
            theSections = sections.getSection(j);
            if (objectName.equalsIgnoreCase(theSections.getName()))
            {
               return true;
            }

            theReportObjects = theSections.getReportObjects();
            int objectCount = theReportObjects.size();
            for (int k = 0; k < objectCount; k++)
            {
               IReportObject theReportObject =
                  theReportObjects.getReportObject(k);
               if (objectName.equalsIgnoreCase(theReportObject.getName()))
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   boolean hasNoAreas()
   {
      // This is true with no definition or no areas, and then several methods go to the server
      // instead.
      return (reportDefinition == null || reportDefinition.getAreas().size() == 0);
   }

   /**
    *  Changes a chart object on the report. A chart may only be moved between the
    *  report header and footer or between the header and footer of its group.
    *
    *  @see ReportObjectController#modify
    *  @param oldObj Old Chart Object that needs the modification.
    *  @param newObj The new Chart Object that contains modifications.
    *  @exception IllegalArgumentException
    *             If one of the objects is null.
    */
   public void modifyChartObject(IChartObject oldObj, IChartObject newObj) throws ReportSDKException
   {
      ensureDocumentOpen();

      if ((oldObj == null) || (newObj == null))
      {
         throw new IllegalArgumentException();
      }

      if (!hasNoAreas())
      {
         ReportObjectController objCon = getReportObjectController();
         AreaSectionKind oldKind = oldObj.getChartReportArea();
         AreaSectionKind newKind = newObj.getChartReportArea();
         // A chart keeps its group index. It may move between the report header and footer, or
         // between its group's header and footer, and any other change of area is rejected.
         if (newObj.getChartGroupIndex() == oldObj.getChartGroupIndex())
         {
            if (oldKind == newKind)
            {
               objCon.modify(oldObj, newObj);
            }
            else
            {
               if ((oldKind == AreaSectionKind.reportHeader && newKind == AreaSectionKind.reportFooter)
                  || (oldKind == AreaSectionKind.reportFooter && newKind == AreaSectionKind.reportHeader)
                  || (oldKind == AreaSectionKind.groupHeader && newKind == AreaSectionKind.groupFooter)
                  || (oldKind == AreaSectionKind.groupFooter && newKind == AreaSectionKind.groupHeader))
               {
                  // A move between areas is done as a remove followed by an add, so that
                  // addChartObject picks the target area from newObj.
                  objCon.remove(oldObj);
                  addChartObject(newObj);
               }
               else
               {
                  ReportDefControllerException.throwReportDefControllerException(
                     -2147213287,
                     SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex", getLocale()));
               }
            }
         }
         else
         {
            // Chart is not allowed to move to a different group
            ReportDefControllerException.throwReportDefControllerException(
               -2147213287,
               SDKResourceManager.getString("Error_ChartInvalidChangeAreaOrIndex", getLocale()));
         }
      }
      else
      {
         ChartModifyCommand chartModifyCommand = new ChartModifyCommand();

         chartModifyCommand.setController(this);

         // The remote command names the chart by its old name, so a rename in newObj still finds
         // the object.
         chartModifyCommand.setParameters(oldObj.getName(), newObj);

         // execute the command (pass to ReportAgent and Update cache)
         executeRemoteCommand(chartModifyCommand);

         // notify the event of changes
         fireEvent(
            FormulaChangeKind.changed,
            new ReportDefEvent(this, ReportDefEventKind.reportObject, newObj));
      }
   }

   void moveAreaPair(PropertyBag bag) throws ReportSDKException
   {
      int from = ((Integer) bag.get("From")).intValue();
      int to = ((Integer) bag.get("To")).intValue();
      Areas areas = reportDefinition.getAreas();
      int areaOffset = getAreaOffset(areas);

      int count = areas.size();

      // The same mirror rule applies here. With nine areas and offset 2, group 0 has its header at
      // 2 and its footer at 9-1-0-2=6; areaTo is that footer, not a header.
      IArea areaFrom = areas.getArea(from + areaOffset);
      IArea areaTo = areas.getArea((count - 1) - from - areaOffset);

      // On client side, move the area header and footer
      areas.remove((count - 1) - from - areaOffset);
      areas.remove(from + areaOffset);
      // Both insert positions must be counted from the size without the two removed areas.
      count -= 2;
      areas.add((count - to) - areaOffset, areaTo);
      areas.add(to + areaOffset, areaFrom);

      dataDefController.notifyListeners(
         FormulaChangeKind.moving,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            from,
            to,
            null));

      // update the group range in the data definition
      dataDefController.getGroupController().moveGroupLocally(from, to);

      dataDefController.notifyListeners(
         FormulaChangeKind.moved,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            from,
            to,
            null));

      // update percentage summaries that are affected by the move
      updatePercentageSummaries(bag.get("PercentageSummaryList"), from, to);

      // update charts in the range
      dataDefController.getReportDefController().refreshAreaCharts();
   }

   private void updatePercentageSummaries(Object oPropertyBag, int fromGroup, int toGroup)
   throws ReportSDKException
   {
      // This returns when no list was stored; the commands leave the key out when nothing was
      // collected.
      if (oPropertyBag == null && !(oPropertyBag instanceof PropertyBag))
         return;
      PropertyBag summaryBag = (PropertyBag) oPropertyBag;
      IStrings propertyIDs = summaryBag.getPropertyIDs();
      int count = propertyIDs.size();
      for (int i = 0; i < count; ++i)
      {
         String propertyID = propertyIDs.getString(i);
         updatePercentageSummary(propertyID, summaryBag.get(propertyID), fromGroup, toGroup);
      }
   }

   private void updatePercentageSummary(String summaryName,
      Object summaryData, int fromGroup, int toGroup)
   throws ReportSDKException
   {
      int lowGroup = 0;
      int highGroup = 0;
      if (fromGroup < toGroup)
      {
         lowGroup = fromGroup;
         highGroup = toGroup;
      }
      else
      {
         lowGroup = toGroup;
         highGroup = fromGroup;
      }

      // look for the summary in the group header and footers
      for (int i = lowGroup; i <= highGroup; ++i)
      {
         Sections sections = reportDefinition.getGroupHeaderArea(i).getSections();
         if (updateFieldObjectInSections(sections, summaryName,
            summaryData))
            return;
         sections = reportDefinition.getGroupFooterArea(i).getSections();
         if (updateFieldObjectInSections(sections, summaryName,
            summaryData))
            return;
      }
   }

   private boolean updateFieldObjectInSections(Sections sections, String fieldObjectName,
      Object compositeData)
   throws ReportSDKException
   {
      int count = sections.size();
      for (int i = 0; i < count; ++i)
      {
         ReportObjects reportObjects = sections.getSection(i).getReportObjects();
         int objectCount = reportObjects.size();
         for (int j = 0; j < objectCount; ++j)
         {
            IReportObject reportObject = reportObjects.getReportObject(j);
            if (fieldObjectName.equalsIgnoreCase(reportObject.getName()))
            {
               if (reportObject instanceof IFieldObject)
                  setSummaryDataSource((IFieldObject) reportObject,
                     fieldObjectName, compositeData);
               else if (reportObject instanceof ITextObject)
                  setTextParagraphFieldSources(
                     (ITextObject) reportObject, fieldObjectName, compositeData);
               // This returns true for any object with the name, even one that is neither a field
               // nor a text object, and that ends the search.
               return true;
            }
         }
      }

      return false;
   }

   private void setSummaryDataSource(IFieldObject fieldObject, String propertyID, Object data)
   throws ReportSDKException
   {
      // the summary data value is a String name of the summary
      assert (data instanceof String) : data;
      String newSummary = (String) data;
      String fieldObjectDataSource = fieldObject.getDataSourceName();

      // The summary in the data definition is found under the object's old data source, and only
      // its second group is changed. The object then points at the new formula form.
      ISummaryField summary = (ISummaryField)
         getDataDefController().findFieldByFormulaName(fieldObjectDataSource);
      if (summary != null)
      {
         summary.setSecondGroupForPercentage(
            dataDefController.parseSummaryField(newSummary).getSecondGroupForPercentage());
      }

      fieldObject.setDataSourceName(newSummary);
   }

   private void setTextParagraphFieldSources(ITextObject textObject, String propertyID, Object data)
   {
      // the keys are formatted as <paragraph index>_<paragraph element index>
      assert (data instanceof PropertyBag) : data;

      Paragraphs paragraphs = textObject.getParagraphs();

      PropertyBag elementBag = (PropertyBag) data;
      IStrings elementKeys = elementBag.getPropertyIDs();
      int count = elementKeys.size();
      for (int i = 0; i < count; ++i)
      {
         String elementString = elementKeys.getString(i);

         // The key is split at the first separator. For example, "2_5" gives paragraph 2 and
         // element 5. Indexes outside the current paragraphs or elements are skipped, so a stale
         // key changes nothing.
         int separatorIndex = elementString.indexOf(separator);
         assert (separatorIndex > 0) : separatorIndex;

         String paraIndexStr = elementString.substring(0, separatorIndex);
         String elementIndexStr = elementString.substring(separatorIndex + 1);

         try
         {
            int paraIndex = Integer.parseInt(paraIndexStr);
            int elementIndex = Integer.parseInt(elementIndexStr);

            if (paraIndex > -1 && paraIndex < paragraphs.size())
            {
               ParagraphElements elements = paragraphs.getParagraph(paraIndex).getParagraphElements();
               if (elementIndex > -1 && elementIndex < elements.size())
               {
                  IParagraphElement paraElement = elements.getParagraphElement(elementIndex);
                  if (paraElement instanceof IParagraphFieldElement)
                  {
                     IParagraphFieldElement fieldElement = (IParagraphFieldElement) paraElement;
                     fieldElement.setDataSource(elementBag.getStringValue(elementString));
                  }
               }
            }
         }
         catch (NumberFormatException e)
         {
            // Without -ea the assert does nothing, so a key that does not parse is skipped
            // silently.
            assert (false) : elementString;
         }
      }
   }

   void moveResultField(int indexFrom, int indexTo) throws ReportSDKException
   {
      dataDefController.notifyListeners(
         FormulaChangeKind.moving,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.resultField,
            indexFrom,
            indexTo,
            null));

      dataDefController.getResultFieldController().moveFieldLocally(indexFrom, indexTo);

      dataDefController.notifyListeners(
         FormulaChangeKind.moved,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.resultField,
            indexFrom,
            indexTo,
            null));
   }

   void refreshAreaCharts()
   {
      // get the areas
      Areas areas = reportDefinition.getAreas();
      int areaCount = areas.size();

      // refresh the charts in the header and footer for all group levels
      int areaFilterIndex = -1;
      // Only the first half of the areas (the header side) is scanned, and each level is refreshed
      // together with its mirrored footer. For example, with nine areas (report header, page
      // header, two group headers, ...), the report header gets level 0, the page header is
      // skipped, and the group headers get 1 and 2.
      for (int i = 0; i < areaCount / 2; ++i)
      {
         // don't refresh Page header charts
         if (areas.getArea(i).getKind() != AreaSectionKind.pageHeader)
         {
            ++areaFilterIndex;
            refreshChartsInArea(areaFilterIndex, true);
         }
      }
   }

   void refreshChartsInArea(int groupIndex, boolean inPlace)
   {
      // if the group level specified is -1 then don't refresh
      // any of the charts in the area
      if (groupIndex < 0)
         return;

      // get the areas
      Areas areas = reportDefinition.getAreas();

      // adjust for page header
      int adjustedIndex = groupIndex;
      // A page header at index 1 pushes every group header one place further. With a page header
      // present, level 1 is area 2; without one, it is area 1.
      if (groupIndex > 0 && areas.getArea(1).getKind() != AreaSectionKind.groupHeader)
         ++adjustedIndex;

      Sections sections = new Sections();
      sections.addAll(areas.getArea(adjustedIndex).getSections());
      // The partner is the mirrored area. For adjustedIndex 0 or size-2, the code takes the
      // partner from one place lower than the plain mirror.
      int otherIndex = areas.size() - adjustedIndex - 1;

      if (adjustedIndex == 0 || adjustedIndex == areas.size() - 2)
         --otherIndex;
      sections.addAll(areas.getArea(otherIndex).getSections());

      // get each object in the section and replace any group chart objects
      ReportObjects reportObjects;

      int sectionCount = sections.size();
      for (int i = 0; i < sectionCount; ++i)
      {
         reportObjects = sections.getSection(i).getReportObjects();
         int objectCount = reportObjects.size();
         for (int j = 0; j < objectCount; ++j)
         {
            IReportObject reportObject = reportObjects.getReportObject(j);
            if (reportObject instanceof IChartObject)
            {
               IChartObject ch = (IChartObject) reportObject;
               ChartType type = ch.getChartDefinition().getChartType();
               // Only group charts and cross-tab charts depend on the group order; other chart
               // types are left alone.
               if (type == ChartType.group)
               {
                  refreshGroupChart(ch, groupIndex, inPlace);
               }
               if (type == ChartType.crossTab)
               {
                  AreaLookup.refreshCrossTabChart(ch, inPlace, this);
               }
            }
         }
      }
   }

   void refreshGroupChart(
      IChartObject originalChartObject,
      int levelFilter,
      boolean inPlace)
   {
      // get the groups and the sorts from the data definition
      Groups groups = dataDefController.getDataDefinition().getGroups();
      Sorts sorts = dataDefController.getDataDefinition().getGroupSorts();

      IChartObject chartObject = null;
      // A copy is needed when not in place, so that modify can compare the original object with
      // the changed one.
      if (!inPlace)
      {
         // copy the chart object if it is to be applied
         chartObject =
            (IChartObject) ((IClone) originalChartObject).clone(true);
      }
      else
      {
         // otherwise just modify the current object
         chartObject = originalChartObject;
      }

      IChartDefinition chartDef = chartObject.getChartDefinition();

      // only the 1st and 2nd grid conditions (if available)
      // get set based on the specified level filter
      GridConditions gridConditions;

      // A negative level means the caller does not know it, so it is read from the section that
      // holds the chart.
      if (levelFilter < 0)
      {
         // get the index of the group containing this chart object
         ISection[] sectionArray = new ISection[1];
         findReportObjectSection(originalChartObject, sectionArray);
         levelFilter =
            getReportSectionController().getGroupLevel(sectionArray[0]);
      }

      // Only the first group condition and the first series condition are regrouped. Any further
      // conditions keep their group.
      gridConditions = new GridConditions();
      if (chartDef.getGroups().size() > 0)
         gridConditions.add(chartDef.getGroups().getGridCondition(0));
      if (chartDef.getSeries().size() > 0)
         gridConditions.add(chartDef.getSeries().getGridCondition(0));

      // if detail area then remove all conditions
      if (levelFilter < groups.size())
      {
         // assign the group and sort
         if (gridConditions.size() > 0)
         {
            gridConditions.getGridCondition(0).setGroup(groups.getGroup(levelFilter));
            gridConditions.getGridCondition(0).setSort(sorts.getSort(levelFilter));
         }
      }
      else
      {
         // remove all
         chartDef.getGroups().removeAllElements();
         chartDef.getSeries().removeAllElements();
         chartDef.getDataFields().removeAllElements();

         chartDef.setChartType(ChartType.detail);
      }

      // assign the second group to sort on if available
      if (gridConditions.size() > 1)
      {
         if (levelFilter + 1 < groups.size())
         {
            gridConditions.getGridCondition(1).setGroup(groups.getGroup(levelFilter + 1));
            gridConditions.getGridCondition(1).setSort(sorts.getSort(levelFilter + 1));
         }
         else
         {
            // there is no second group
            chartDef.getSeries().removeAllElements();
         }
      }

      if (!inPlace)
      {
         // A failing modify is dropped so that the callers' refresh of the other charts goes on.
         try
         {
            getReportObjectController().modify(originalChartObject, chartObject);
         }
         catch (ReportSDKException e)
         {

         }
      }
   }

   /**
    *  Adds a group header and footer area pair for a new group and places the
    *  group name field in the new group header.
    *
    *  @param insertIndex Index to insert the new group at. If it is out of range
    *                     the new group is appended.
    *  @param newGroup to add.
    *  @return The index that the group was inserted into.
    */
   int addGroup(int insertIndex, IGroup newGroup) throws ReportSDKException
   {
      Groups theGroups = dataDefController.getDataDefinition().getGroups();

      // check insertIndex
      if (insertIndex < 0 || insertIndex > theGroups.size())
      {
         insertIndex = theGroups.size();
      }

      // get group's field so that it can be added later
      IField groupField = newGroup.getConditionField();

      // get the report header section to size the new sections correctly
      ISection sectionNewHeader =
         reportDefinition.getReportHeaderArea().getSections().getSection(0);

      // create the new group header area
      IArea newHeaderArea = new Area();
      // Names are made unique before the areas exist, giving for example "GroupHeader1" and
      // "GroupFooter1". Their sections then become "GroupHeader1Section1" and
      // "GroupFooter1Section1".
      newHeaderArea.setName(createGroupAreaName(false));
      newHeaderArea.setKind(AreaSectionKind.groupHeader);
      IAreaFormat fmt = new GroupAreaFormat();
      newHeaderArea.setFormat(fmt);
      // the group header should not be suppressed by default
      fmt.setEnableSuppress(false);

      // create the new section
      ISection sectionNewHead = new Section();
      sectionNewHead.setName(createSectionName(newHeaderArea));
      sectionNewHead.setKind(AreaSectionKind.groupHeader);
      sectionNewHead.setHeight(sectionHeight);
      sectionNewHead.setWidth(sectionNewHeader.getWidth());

      newHeaderArea.getSections().add(sectionNewHead);

      // create the new group footer area
      IArea newFooterArea = new Area();
      newFooterArea.setName(createGroupAreaName(true));
      newFooterArea.setKind(AreaSectionKind.groupFooter);
      fmt = new GroupAreaFormat();
      newFooterArea.setFormat(fmt);
      // the group footer should not be suppressed by default
      fmt.setEnableSuppress(false);

      // create the new section
      ISection sectionNewFoot = new Section();
      sectionNewFoot.setName(createSectionName(newFooterArea));
      sectionNewFoot.setKind(AreaSectionKind.groupFooter);
      sectionNewFoot.setHeight(sectionHeight);
      sectionNewFoot.setWidth(sectionNewHeader.getWidth());

      newFooterArea.getSections().add(sectionNewFoot);

      // The pair is kept in header, footer order; restoreGroupPosition reads area 0 as the header
      // and area 1 as the footer.
      Areas areas = new Areas();
      areas.add(newHeaderArea);
      areas.add(newFooterArea);
      PropertyBag bag = new PropertyBag();
      bag.put("AreaPair", areas);
      bag.put("GroupIndex", new Integer(insertIndex));
      // The command holds a deep copy, so later changes to newGroup do not alter its parameters.
      bag.put("Group", ((IClone) newGroup).clone(true));

      GroupAddCommand addGroupCommmand = new GroupAddCommand();
      addGroupCommmand.setController(this);
      addGroupCommmand.prepare(bag);
      executeCommand(addGroupCommmand);

      // The command adds the group and its areas; its sort goes in locally, as removeGroup takes
      // it out (the server sorts a new group ascending).
      Sort groupSort = new Sort();
      groupSort.setSortField(groupField);
      groupSort.setDirection(SortDirection.ascendingOrder);
      dataDefController.getDataDefinition().getGroupSorts().add(insertIndex, groupSort);

      // put the group name field into the header of the new group
      GroupNameField fld = new GroupNameField();
      fld.setGroup(newGroup);

      // The object is formatted for the type of the grouped field, because the group name shows
      // values of that field.
      IFieldObject newFldObj = createFieldObject(groupField.getType());
      newFldObj.setDataSourceName(fld.getFormulaForm());

      // Index 0 puts the group name first in the header section.
      getReportObjectController().add(newFldObj, sectionNewHead, 0);

      return insertIndex;
   }

   /**
    *  Places a field on the report. Blob fields get a blob field object in a new
    *  detail section, other fields a field object.
    *
    *  @param fieldIndex Index of the field in the result fields. If it is out of
    *  range the field is added at the end.
    *  @param databaseField Field to add.
    *  @return The index that the field was inserted into.
    */
   int addField(int fieldIndex, IField databaseField) throws ReportSDKException
   {
      IDataDefinition dataDef = dataDefController.getDataDefinition();

      // check field index
      int fieldsCount = dataDef.getResultFields().size();
      // An out-of-range index appends the field. For example, with 3 result fields, -1 or 7
      // becomes 3.
      if (fieldIndex < 0 || fieldIndex > fieldsCount)
      {
         fieldIndex = fieldsCount;
      }

      // A blob field gets its own object type in a new detail section; every other field gets a
      // field object.
      if (databaseField.getType() == FieldValueType.blobField)
      {
         return addBlobField(fieldIndex, databaseField);
      }
      else
      {
         return addFieldObject(fieldIndex, databaseField);
      }
   }

   /**
    * Replaces one field with another.  Made specifically for undo/redo
    * @param oldField
    * @param newField
    */
   void replaceField(IField oldField, IField newField) throws ReportSDKException
   {
      if (oldField == null || newField == null)
      {
         return;
      }

      String oldFormulaForm = oldField.getFormulaForm();

      Areas areas = reportDefinition.getAreas();
      int numAreas = areas.size();
      for (int i = 0; i < numAreas; i++)
      {
         Sections sections = areas.getArea(i).getSections();
         int numSections = sections.size();
         for (int j = 0; j < numSections; j++)
         {
            ReportObjects reportObjects = sections.getSection(j).getReportObjects();
            int numReportObjects = reportObjects.size();
            for (int k = 0; k < numReportObjects; k++)
            {
               IReportObject reportObject = reportObjects.getReportObject(k);
               // need to update the field object's field value type
               if (reportObject instanceof IFieldObject)
               {
                  IFieldObject fieldObject = (IFieldObject) reportObject;
                  if (oldFormulaForm.equalsIgnoreCase(fieldObject.getDataSourceName()))
                  {
                     // A summary replacement also takes over the data source. For other fields
                     // only the value type is brought in line.
                     if (newField instanceof SummaryField)
                     {
                        fieldObject.setFieldValueType(newField.getType());
                        fieldObject.setDataSourceName(newField.getFormulaForm());
                     }
                     else if (fieldObject.getFieldValueType() != newField.getType())
                     {
                        // just change the field value type
                        fieldObject.setFieldValueType(newField.getType());
                     }
                     PropertyBag bag = new PropertyBag();
                     bag.put("ModifyGeneric_OldName", fieldObject.getName());
                     // send back a clone of the object
                     bag.put("ModifyGeneric_NewObject", ((IClone) fieldObject).clone(true));
                     fireEvent(
                        FormulaChangeKind.changed,
                        new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
                  }
               }

               // if oldfield is a summary field then don't bother updating any other objects
               if (oldField instanceof ISummaryField)
               {
                  continue;
               }

               if (reportObject instanceof ITextObject)
               {
                  ITextObject uText = (ITextObject) reportObject;

                  if (updateTextFieldElements(uText, oldField, newField))
                  {
                     PropertyBag bag = new PropertyBag();
                     bag.put("ModifyGeneric_OldName", uText.getName());
                     // send back a clone of the object
                     bag.put("ModifyGeneric_NewObject", ((IClone) uText).clone(true));
                     fireEvent(
                        FormulaChangeKind.changed,
                        new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
                  }
               }

               // Charts and subreports are not changed here; their listeners only get a change
               // event that carries a copy.
               if (reportObject instanceof IChartObject)
               {
                  IChartObject chartObj = (IChartObject) reportObject;
                  if (chartUsesField(chartObj, oldField))
                  {
                     PropertyBag bag = new PropertyBag();
                     bag.put("ModifyGeneric_OldName", chartObj.getName());
                     // send back a clone of the object
                     bag.put("ModifyGeneric_NewObject", ((IClone) chartObj).clone(true));
                     fireEvent(
                        FormulaChangeKind.changed,
                        new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
                  }
               }

               if (reportObject instanceof ICrossTabObject)
               {
                  ICrossTabObject crossTabObj = (ICrossTabObject) reportObject;
                  if (crossTabUsesField(crossTabObj, oldField) || updateCrossTabLabels(crossTabObj, oldField, newField, true))
                  {
                     PropertyBag bag = new PropertyBag();
                     bag.put("ModifyGeneric_OldName", crossTabObj.getName());
                     // send back a clone of the object
                     bag.put("ModifyGeneric_NewObject", ((IClone) crossTabObj).clone(true));
                     fireEvent(
                        FormulaChangeKind.changed,
                        new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
                  }
               }

               if (reportObject instanceof SubreportObject)
               {
                  SubreportObject subreportObj = (SubreportObject) reportObject;
                  if (subreportUsesField(subreportObj, oldField))
                  {
                     PropertyBag bag = new PropertyBag();
                     bag.put("ModifyGeneric_OldName", subreportObj.getName());
                     // send back a clone of the object
                     bag.put("ModifyGeneric_NewObject", ((IClone) subreportObj).clone(true));
                     fireEvent(
                        FormulaChangeKind.changed,
                        new ReportDefEvent(this, ReportDefEventKind.reportObject, bag));
                  }
               }
            }
         }
      }
   }

   /**
    * Collects the percentage summaries in the group areas between fromIndex and toIndex
    * whose second group changes when a group is moved. The old and new data sources
    * are stored by object name in the two bags.
    */
   private void collectPercentageSummaries(
      int fromIndex,
      int toIndex,
      PropertyBag oldPercSummaries,
      PropertyBag newPercSummaries)
   {
      if ((oldPercSummaries == null) || (newPercSummaries == null))
      {
         return;
      }

      // When moving towards a higher index, the summaries in the areas of group fromIndex+1 get
      // group fromIndex-1 (null when fromIndex is 0). Those in the areas of groups fromIndex+2 to
      // toIndex get group fromIndex+1. In both cases a summary matches only when its second group
      // index equals fromIndex.
      if (fromIndex < toIndex)
      {
         collectSectionPercentages(
            reportDefinition.getGroupHeaderArea(fromIndex + 1).getSections(),
            fromIndex - 1,
            fromIndex,
            true,
            oldPercSummaries,
            newPercSummaries);
         collectSectionPercentages(
            reportDefinition.getGroupFooterArea(fromIndex + 1).getSections(),
            fromIndex - 1,
            fromIndex,
            true,
            oldPercSummaries,
            newPercSummaries);
         for (int groupIndex = fromIndex + 2; groupIndex <= toIndex; groupIndex++)
         {
            collectSectionPercentages(
               reportDefinition.getGroupHeaderArea(groupIndex).getSections(),
               fromIndex + 1,
               fromIndex,
               true,
               oldPercSummaries,
               newPercSummaries);
            collectSectionPercentages(
               reportDefinition.getGroupFooterArea(groupIndex).getSections(),
               fromIndex + 1,
               fromIndex,
               true,
               oldPercSummaries,
               newPercSummaries);
         }
         return;
      }

      // get the group header then the group footer
      Sections sectionsList =
         reportDefinition.getGroupHeaderArea(fromIndex).getSections();
      collectSectionPercentages(
         sectionsList,
         toIndex - 1,
         toIndex,
         false,
         oldPercSummaries,
         newPercSummaries);
      sectionsList =
         reportDefinition.getGroupFooterArea(fromIndex).getSections();
      collectSectionPercentages(
         sectionsList,
         toIndex - 1,
         toIndex,
         false,
         oldPercSummaries,
         newPercSummaries);
   }

   private void collectSectionPercentages(
      Sections sections,
      int deltaGroupIndex,
      int fromIndex,
      boolean isAscending,
      PropertyBag oldPercSummaries,
      PropertyBag newPercSummaries)
   {
      IDataDefinition dataDef = getDataDefController().getDataDefinition();
      IGroup groupObjZero = null;
      // A negative index gives a null group, so a match then loses its second group for the
      // percentage.
      if (deltaGroupIndex > -1)
         groupObjZero = dataDef.getGroups().getGroup(deltaGroupIndex);

      int sectlistCount = sections.size();
      for (int l = 0; l < sectlistCount; ++l)
      {
         ReportObjects reportObjects = sections.getSection(l).getReportObjects();
         int reportObjectsCount = reportObjects.size();
         for (int m = 0; m < reportObjectsCount; ++m)
         {
            IReportObject reportObject = reportObjects.getReportObject(m);
            if (reportObject instanceof IFieldObject)
            {
               collectFieldObjectPercentage(
                  (IFieldObject) reportObject,
                  groupObjZero,
                  fromIndex,
                  isAscending,
                  oldPercSummaries,
                  newPercSummaries);
            }
            else if (reportObject instanceof ITextObject)
            {
               collectTextPercentage(
                  (ITextObject) reportObject,
                  groupObjZero,
                  fromIndex,
                  isAscending,
                  oldPercSummaries,
                  newPercSummaries);
            }
         }
      }
   }

   private String makeParagraphKey(int paragraphIndex, int pelementIndex)
   {
      return paragraphIndex + separator + pelementIndex;
   }

   private void collectFieldObjectPercentage(
      IFieldObject fieldObj,
      IGroup newGroup,
      int fromIndex,
      boolean isAscending,
      PropertyBag oldPercSummaries,
      PropertyBag newPercSummaries)
   {
      assert (oldPercSummaries != null);
      assert (newPercSummaries != null);

      if (fieldObj == null)
         return;

      String dataSourceName = fieldObj.getDataSourceName();
      if (DataDefinitionHelper.isPercentageSummary(dataSourceName))
      {
         try
         {
            ISummaryField fieldObjectSummary =
               dataDefController.parseSummaryField(
                  fieldObj.getDataSourceName());

            if (fieldObjectSummary != null)
            {
               if (!fieldObjectSummary.isPercentageSummary())
                  return;

               if (fieldObjectSummary.getSecondGroupForPercentage() == null)
                  return;

               // isAscending selects the match rule: an exact index for a downward move, or any
               // index from fromIndex on for an upward move.
               boolean collectChange = false;
               if (isAscending)
               {
                  if (fieldObjectSummary
                     .getSecondGroupForPercentage()
                     .getGroupIndex()
                     == fromIndex)
                     collectChange = true;
               }
               else
               {
                  if (fieldObjectSummary
                     .getSecondGroupForPercentage()
                     .getGroupIndex()
                     >= fromIndex)
                     collectChange = true;
               }

               // Both bags are keyed by object name and hold plain formula forms. Text objects
               // store a nested bag instead (see collectTextPercentage), and
               // updateFieldObjectInSections tells the two shapes apart by the object's type.
               if (collectChange)
               {
                  fieldObjectSummary.setSecondGroupForPercentage(newGroup);
                  String objectName = fieldObj.getName();
                  oldPercSummaries.putStringValue(
                     objectName,
                     dataSourceName);
                  newPercSummaries.putStringValue(
                     objectName,
                     fieldObjectSummary.getFormulaForm());
               }
            }
         }
         catch (ReportSDKException e) { }
      }
   }

   private void collectTextPercentage(
      ITextObject textObj,
      IGroup newGroup,
      int fromIndex,
      boolean isAscending,
      PropertyBag oldPercSummaries,
      PropertyBag newPercSummaries)
   {
      assert (oldPercSummaries != null);
      assert (newPercSummaries != null);

      if (textObj == null)
         return;

      // go through each of the text fields and percentage summaries
      PropertyBag oldData = new PropertyBag();
      PropertyBag newData = new PropertyBag();

      Paragraphs paragraphs = textObj.getParagraphs();
      int paragraphCount = paragraphs.size();
      for (int i = 0; i < paragraphCount; ++i)
      {
         ParagraphElements elements = paragraphs.getParagraph(i).getParagraphElements();

         int elementCount = elements.size();
         for (int j = 0; j < elementCount; ++j)
         {
            IParagraphElement element = elements.getParagraphElement(j);
            if (element instanceof IParagraphFieldElement)
            {
               String dataSourceName =
                  ((IParagraphFieldElement) element).getDataSource();

               if (FieldHelper.guessFieldTypeByFormulaForm(dataSourceName) == FieldKind.summaryField
                  && DataDefinitionHelper.isPercentageSummary(dataSourceName))
               {
                  try
                  {
                     ISummaryField fieldObjectSummary =
                        dataDefController.parseSummaryField(dataSourceName);

                     if (fieldObjectSummary != null)
                     {
                        if (!fieldObjectSummary.isPercentageSummary())
                           continue;

                        if (fieldObjectSummary
                           .getSecondGroupForPercentage()
                           == null)
                           continue;

                        boolean collectChange = false;
                        if (isAscending)
                        {
                           if (fieldObjectSummary
                              .getSecondGroupForPercentage()
                              .getGroupIndex()
                              == fromIndex)
                              collectChange = true;
                        }
                        else
                        {
                           if (fieldObjectSummary
                              .getSecondGroupForPercentage()
                              .getGroupIndex()
                              >= fromIndex)
                              collectChange = true;
                        }

                        if (collectChange)
                        {
                           // The key joins the paragraph and element indexes; for example,
                           // paragraph 2, element 5 gives "2_5".
                           String key = makeParagraphKey(i, j);
                           oldData.putStringValue(key, dataSourceName);
                           fieldObjectSummary.setSecondGroupForPercentage(
                              newGroup);
                           newData.putStringValue(key, fieldObjectSummary.getFormulaForm());
                        }
                     }
                  }
                  catch (ReportSDKException e) { }
               }
            }
         }
      }

      // add the bags for this text object
      if (!oldData.isEmpty())
      {
         String objectName = textObj.getName();
         oldPercSummaries.put(objectName, oldData);
         newPercSummaries.put(objectName, newData);
      }
   }

   /**
    *  Moves a group. The charts of the affected areas are refreshed and the
    *  percentage summaries that depend on the group order are collected
    *  for the move command.
    *
    *  @param indexFrom Index to move the group from.
    *  @param indexTo Index to move the group to.
    */
   void moveGroup(int indexFrom, int indexTo) throws ReportSDKException
   {
      IDataDefinition dataDef = getDataDefController().getDataDefinition();
      Groups groups = dataDef.getGroups();
      PropertyBag oldPercentageSummaries = new PropertyBag();
      PropertyBag newPercentageSummaries = new PropertyBag();

      // collect those percentage summaries that need to be updated
      // because of the group move
      collectPercentageSummaries(
         indexFrom,
         indexTo,
         oldPercentageSummaries,
         newPercentageSummaries);

      // move the groups (and the sorts)
      Sorts groupSorts = dataDef.getGroupSorts();
      IGroup groupFrom = groups.getGroup(indexFrom);
      ISort sortFrom = groupSorts.getSort(indexFrom);
      groups.remove(indexFrom);
      groups.add(indexTo, groupFrom);
      groupSorts.remove(indexFrom);
      groupSorts.add(indexTo, sortFrom);

      // now that the groups and sorts have changed, update the chart fields
      boolean inPlace = false;
      // Levels count from 0 for the report header and footer, and level L charts group L. The
      // levels around both ends of the move cover every chart whose group shifts. A level of -1 is
      // ignored by refreshChartsInArea.
      refreshChartsInArea(indexFrom + 1, inPlace);
      refreshChartsInArea(indexFrom, inPlace);
      refreshChartsInArea(indexFrom - 1, inPlace);
      refreshChartsInArea(indexTo, inPlace);
      refreshChartsInArea(indexTo - 1, inPlace);

      // now put the groups and sorts back; the move itself is done by the command
      groups.remove(indexTo);
      groups.add(indexFrom, groupFrom);
      groupSorts.remove(indexTo);
      groupSorts.add(indexFrom, sortFrom);

      // PropertyBag containing the indices of the groups being moved between
      PropertyBag forward = new PropertyBag();
      forward.put("From", new Integer(indexFrom));
      forward.put("To", new Integer(indexTo));
      // Undo is the same move with From and To swapped. The percentage lists are crossed: forward
      // carries the new formula forms and backward the old ones.
      PropertyBag backward = new PropertyBag();
      backward.put("From", new Integer(indexTo));
      backward.put("To", new Integer(indexFrom));

      // The list is only stored when something was collected. updatePercentageSummaries returns at
      // once when the bag has no list.
      if (!oldPercentageSummaries.isEmpty())
      {
         backward.put(
            "PercentageSummaryList",
            oldPercentageSummaries);
         forward.put(
            "PercentageSummaryList",
            newPercentageSummaries);
      }

      GroupMoveCommand groupMoveCommand = new GroupMoveCommand();
      groupMoveCommand.setController(this);
      groupMoveCommand.prepare(forward, backward);
      executeCommand(groupMoveCommand);
   }

   void moveResultFieldCommand(int indexFrom, int indexTo) throws ReportSDKException
   {
      // check indexTo
      int fieldsCount =
         dataDefController.getDataDefinition().getResultFields().size();
      // An out-of-range target becomes the last field. For example, with 4 fields, an indexTo of 9
      // becomes 3; indexFrom is passed on as given.
      if (indexTo < 0 || indexTo >= fieldsCount)
      {
         indexTo = fieldsCount - 1;
      }

      ResultFieldMoveCommand moveCommand = new ResultFieldMoveCommand();
      moveCommand.setController(getDataDefController());
      moveCommand.setParameters(indexFrom, indexTo);
      executeCommand(moveCommand);

   }

   /**
    *  Refreshes the charts of the areas next to a group as if the group were
    *  removed, then puts the group and its sort back.
    *
    *  @param groupIndex Index of the group
    */
   void removeGroupAt(int groupIndex) throws ReportSDKException
   {
      Groups groups = dataDefController.getDataDefinition().getGroups();
      IGroup groupSave = groups.getGroup(groupIndex);
      // removing the group and sort on client side is only temporary
      Sorts groupSorts = dataDefController.getDataDefinition().getGroupSorts();
      ISort sortSave = groupSorts.getSort(groupIndex);
      // The group and its sort are removed only so the charts around it can be refreshed as if it
      // were gone. Both are put back at the same index below.
      groups.remove(groupIndex);
      groupSorts.remove(groupIndex);

      // now that the groups and sorts have changed, update the chart fields
      boolean inPlace = false;
      refreshChartsInArea(groupIndex, inPlace);
      refreshChartsInArea(groupIndex - 1, inPlace);

      groupSorts.add(groupIndex, sortSave);
      groups.add(groupIndex, groupSave);
   }

   /**
    * Removes a group and its header and footer areas by a command
    */
   void removeGroup(int deleteIndex) throws ReportSDKException
   {
      Groups groups = dataDefController.getDataDefinition().getGroups();
      PropertyBag oldPercentageSummaries = new PropertyBag();
      PropertyBag newPercentageSummaries = new PropertyBag();

      int finalGrpIdx = groups.size() - 1;
      // Removing a group is collected like moving it to the last position, so the percentage
      // summaries of the groups after it are recorded. Nothing is collected when the removed group
      // is already the last one.
      if (deleteIndex < finalGrpIdx)
         collectPercentageSummaries(
            deleteIndex,
            finalGrpIdx,
            oldPercentageSummaries,
            newPercentageSummaries);

      // get the group that we are removing
      IClone group = groups.getGroup(deleteIndex);

      // get the areas used by this group
      Areas areasAll = reportDefinition.getAreas();
      Areas areasPair = new Areas(); //only the header and footer

      // offsets to correctly find the areas in the collection
      int areaOffset = getAreaOffset(areasAll);

      IArea areaHeader =
         areasAll.getArea(deleteIndex + areaOffset);
      IArea areaFooter =
         areasAll.getArea((areasAll.size() - 1) - deleteIndex - areaOffset);
      // The header and footer are cleared before they go into the bag, so the stored pair holds
      // the areas as they are after clearing.
      getReportSectionController().clearArea(areaHeader);
      getReportSectionController().clearArea(areaFooter);

      areasPair.add(areaHeader);
      areasPair.add(areaFooter);

      // The sort goes locally before the command runs. The group itself and its areas are left to
      // the command.
      dataDefController.getGroupSortController().removeAt(deleteIndex);

      PropertyBag bag = new PropertyBag();
      bag.put("AreaPair", areasPair.clone(true));
      bag.put("GroupIndex", new Integer(deleteIndex));
      bag.put("Group", group.clone(true));
      if (!oldPercentageSummaries.isEmpty())
      {
         bag.put(
            "OldPercentageSummaryList",
            oldPercentageSummaries);
         bag.put(
            "NewPercentageSummaryList",
            newPercentageSummaries);
      }

      GroupRemoveCommand groupRemoveCommand = new GroupRemoveCommand();
      groupRemoveCommand.setController(this);
      groupRemoveCommand.prepare(bag);
      executeCommand(groupRemoveCommand);
   }

   /**
    *  Removes the field and blob field objects of a result field from the report.
    *  If none is found the result field itself is removed.
    *
    *  @param resultIndex Index of the field in the result fields.
    */
   void removeResultField(int resultIndex) throws ReportSDKException
   {
      String fldForm =
         dataDefController
            .getDataDefinition()
            .getResultFields()
            .getField(resultIndex)
            .getFormulaForm();

      ReportObjectController objectController = getReportObjectController();
      boolean objectRemoved = false;

      Areas areas = reportDefinition.getAreas();
      int areasCount = areas.size();
      for (int i = 0; i < areasCount; ++i)
      {
         Sections theSectionsBody = areas.getArea(i).getSections();
         int sectionsCount = theSectionsBody.size();
         for (int k = 0; k < sectionsCount; ++k)
         {
            ReportObjects theReportObjects =
               theSectionsBody.getSection(k).getReportObjects();

            // The loop runs backwards so that removals in the section do not skip objects. Every
            // field and blob object with the data source is removed, in all areas.
            for (int j = theReportObjects.size() - 1; j >= 0; --j)
            {
               IReportObject reportObject = theReportObjects.getReportObject(j);

               if (reportObject instanceof IFieldObject)
               {
                  IFieldObject fldObj = (IFieldObject) reportObject;
                  if (fldForm.equalsIgnoreCase(fldObj.getDataSourceName()))
                  {
                     objectController.remove(fldObj);
                     objectRemoved = true;
                  }
               }
               else if (reportObject instanceof IBlobFieldObject)
               {
                  IBlobFieldObject aBlobObj = (IBlobFieldObject) reportObject;
                  if (fldForm.equalsIgnoreCase(aBlobObj.getDataSourceName()))
                  {
                     objectController.remove(aBlobObj);
                     objectRemoved = true;
                  }
               }
            }
         }
      }

      // The result field is only removed locally when no object on the report showed it.
      if (!objectRemoved)
         dataDefController.getResultFieldController().removeAt(resultIndex);
   }

   void executeCommand(RemoteCommand command) throws ReportSDKException
   {
      // Commands go through the data definition controller's dispatch, not straight to the remote
      // agent.
      dataDefController.dispatchRemoteCall(command, false);
   }

   ResultInfo executeRemoteCommand(RemoteCommand command) throws ReportSDKException
   {
      ResultInfo resultInfo;

      RequestBase rb = command.getRequest();
      getRemoteAgent().flush();
      resultInfo =
         getRemoteAgent().execute(
            rb.getID().value(),
            0,
            rb,
            RequestMode.standard);

      if (ResultCode.FAILED(resultInfo.getResultCode()))
      {
         ResultErrorHandler.throwException(resultInfo, getLocale());
      }

      // After any remote change, the whole page cache is discarded.
      if (getPageCache() != null)
      {
         getPageCache().discardFrom(null);
      }

      return resultInfo;
   }

   /**
    *  Returns a copy of the chart objects of the report.
    */
   public ReportObjects queryChartObjects() throws ReportSDKException
   {
      ReportObjects reportObjects;

      if (!hasNoAreas())
      {
         reportObjects = findReportObjects(ReportObjectKind.chart);
      }
      else
      {
         reportObjects =
            (ReportObjects) fetchRemoteObject(205);
      }
      // Callers get a deep copy, so changes to it do not reach the report.
      return (ReportObjects) reportObjects.clone(true);
   }

   /**
    * Removes references to a field that is being removed from
    * charts, cross-tabs, text objects and subreport links.
    *
    * @param field  The field that is being removed
    */
   void updateFieldReferences(IField field) throws ReportSDKException
   {
      // References in the data definition are cleared first. Report objects are only searched when
      // areas are loaded.
      if (dataDefController != null)
      {
         dataDefController.removeFieldReferences(field);
      }

      if (!hasNoAreas())
      {
         ReportObjects reportObjects;

         // clear from charts
         reportObjects = findReportObjects(ReportObjectKind.chart);
         int objCount = reportObjects.size();
         for (int i = 0; i < objCount; i++)
         {
            IChartObject aChartObj = (IChartObject) reportObjects.getReportObject(i);
            removeFieldFromChart(aChartObj, field);
         }

         // clear from cross tabs
         reportObjects = findReportObjects(ReportObjectKind.crosstab);
         objCount = reportObjects.size();
         for (int i = 0; i < objCount; i++)
         {
            ICrossTabObject aCrossTabObj = (ICrossTabObject) reportObjects.getReportObject(i);
            removeFieldFromCrossTab(aCrossTabObj, field);
         }

         // clear from text objects
         reportObjects = findReportObjects(ReportObjectKind.text);
         objCount = reportObjects.size();
         for (int i = 0; i < objCount; i++)
         {
            ITextObject aTextObj = (ITextObject) reportObjects.getReportObject(i);
            removeFieldFromText(aTextObj, field);
         }

         // clear from subreport objects
         reportObjects = findReportObjects(ReportObjectKind.subreport);
         objCount = reportObjects.size();
         for (int i = 0; i < objCount; i++)
         {
            SubreportObject aSubreportObj = (SubreportObject) reportObjects.getReportObject(i);
            removeFieldFromSubreport(aSubreportObj, field);
         }
      }
   }

   /**
    * This checks whether a subreport object contains the field passed
    * as a sub report link.  If it does then the links to that field are removed
    * from the subreportObj and that new subreport object is applied.
    *
    * @param subreportObj   The subreport object to be modified
    * @param field          The tested field to check
    */
   private void removeFieldFromSubreport(SubreportObject subreportObj, IField field)
      throws ReportSDKException
   {
      if (subreportObj == null || field == null)
      {
         return;
      }

      String fieldFormulaForm = field.getFormulaForm();

      // get deep copy of subreport link collection
      SubreportObject newSubreportObject =
         (SubreportObject) subreportObj.clone(true);

      SubreportLinks links = newSubreportObject.getSubreportLinks();
      ISubreportLink aLink;
      if (links == null)
      {
         return;
      }
      int linkCount = links.size();
      boolean shouldModify = false;

      // we delete all matches, not just the first
      for (int i = linkCount - 1; i >= 0; i--)
      {
         aLink = links.getSubreportLink(i);
         // Links are removed when the main report field is the field itself or a summary of it.
         // The loop runs backwards so that every match is removed.
         if (aLink.getMainReportFieldName().equalsIgnoreCase(fieldFormulaForm)
            || isSummaryOfField(aLink.getMainReportFieldName(), field.getFormulaForm()))
         {
            // delete the link
            links.remove(i);
            shouldModify = true;
         }
      }

      // commit the changes, but only if a link was removed
      if (shouldModify)
      {
         getReportObjectController().modify(subreportObj, newSubreportObject);
      }
   }

   /**
    * Renames the table part of the subreport field names of a subreport's links.
    *
    * @param subreportName
    * @param oldObjectName
    * @param newObjectName
    * @throws ReportSDKException
    */
   void renameSubreportLinkFields(
      String subreportName,
      String oldObjectName,
      String newObjectName)
   throws ReportSDKException
   {
      if (subreportName == null || oldObjectName == null || newObjectName == null)
      {
         return;
      }

      SubreportObject subreport = reportClientDocument.getSubreportController().getSubreportObject(subreportName);
      if (subreport == null)
      {
         return;
      }

      SubreportLinks links = subreport.getSubreportLinks();
      if (links == null || links.size() <= 0)
      {
         return;
      }

      for (int i = links.size() - 1; i >= 0; i--)
      {
         ISubreportLink link = links.getSubreportLink(i);
         String subreportFormulaForm = link.getSubreportFieldName();
         // Only the table part is renamed, and the match is case-sensitive. For example, old
         // "Orders" and new "Sales" turn "{Orders.Amount}" into "{Sales.Amount}", since
         // substring(7) keeps ".Amount}".
         StringBuffer oldName = new StringBuffer("{");
         oldName.append(oldObjectName);
         oldName.append(".");
         if (subreportFormulaForm != null && subreportFormulaForm.startsWith(oldName.toString()))
         {
            // found a match for the old name, so replace it
            StringBuffer newName = new StringBuffer("{");
            newName.append(newObjectName);
            newName.append(subreportFormulaForm.substring(oldName.length() - 1));
            // The link is changed in place; no modify command runs.
            link.setSubreportFieldName(newName.toString());
         }
      }
   }

   /**
    * Replaces the subreport field names of a subreport's links by the target fields
    * of the given mappings.
    * @param subreportName
    * @param mappingInfos
    * @throws ReportSDKException
    */
   void applySubreportFieldMappings(String subreportName, FieldMappingInfos mappingInfos)
      throws ReportSDKException
   {
      if (subreportName == null || mappingInfos == null)
      {
         return;
      }

      SubreportObject subreport = reportClientDocument.getSubreportController().getSubreportObject(subreportName);
      if (subreport == null)
      {
         return;
      }

      for (int i = 0; i < mappingInfos.size(); i++)
      {
         IFieldMappingInfo map = mappingInfos.getFieldMappingInfo(i);
         String oldFieldFormulaForm = map.getSourceField();
         String newFieldFormulaForm = map.getTargetField();
         // Mappings without a target are skipped. The links are then changed in place, and the
         // comparison ignores case.
         if (newFieldFormulaForm == null || newFieldFormulaForm.length() <= 0)
         {
            // the old field wasn't mapped to a new field, so skip it
            continue;
         }
         SubreportLinks links = subreport.getSubreportLinks();
         if (links == null || links.size() <= 0)
         {
            return;
         }

         for (int j = links.size() - 1; j >= 0; j--)
         {
            ISubreportLink link = links.getSubreportLink(j);
            if (oldFieldFormulaForm.equalsIgnoreCase(link.getSubreportFieldName()))
            {
               link.setSubreportFieldName(newFieldFormulaForm);
            }
         }
      }
   }

   /**
    * Removes the links of the named subreport whose subreport field is the given field
    * or a summary of it, and applies the changed subreport object.
    *
    * @param subreportName  The name of the subreport object to be modified
    * @param fieldFormulaForm  The field being removed
    * @throws ReportSDKException
    */
   void removeSubreportLinkField(String subreportName, String fieldFormulaForm)
      throws ReportSDKException
   {
      if (subreportName == null || fieldFormulaForm == null)
      {
         return;
      }

      SubreportObject subreportObject = null;
      ReportObjects parentObjects = findReportObjects(ReportObjectKind.subreport);
      for (int i = 0; i < parentObjects.size(); i++)
      {
         subreportObject = (SubreportObject) parentObjects.getReportObject(i);
         if (subreportObject.getSubreportName().equals(subreportName))
         {
            // found a match
            break;
         }
      }

      if (subreportObject != null)
      {
         // the subreport's controller is used to find summaries in the subreport link list
         ReportDefController subreportData =
            reportClientDocument.getSubreportDocument(subreportName).getReportDefController();

         boolean shouldModify = false;

         // get deep copy of subreport link collection
         SubreportObject clone = (SubreportObject) subreportObject.clone(true);

         SubreportLinks links = clone.getSubreportLinks();
         if (links != null && links.size() > 0)
         {
            for (int i = links.size() - 1; i >= 0; i--)
            {
               String linkDataSource = links.getSubreportLink(i).getSubreportFieldName();
               if (linkDataSource.equalsIgnoreCase(fieldFormulaForm)
                  || subreportData.isSummaryOfField(linkDataSource, fieldFormulaForm))
               {
                  links.remove(i);
                  shouldModify = true;
               }
            }
         }
         // The copy is applied only when a link was removed.
         if (shouldModify)
         {
            getReportObjectController().modify(subreportObject, clone);
         }
      }
   }

   /**
    *  Removes a chart object from the report.
    *
    *  @exception IllegalArgumentException
    *             If the object is null.
    */
   public void removeChartObject(IChartObject removeObj) throws ReportSDKException
   {
      ensureDocumentOpen();

      if (removeObj == null)
      {
         throw new IllegalArgumentException();
      }

      // With no areas loaded, the chart is removed through the remote agent directly.
      if (!hasNoAreas())
      {
         getReportObjectController().remove(removeObj);
      }
      else
      {
         ChartRemoveCommand chartRemoveCommand = new ChartRemoveCommand();

         chartRemoveCommand.setController(this);

         chartRemoveCommand.setParameters(removeObj);

         // execute the command (pass to ReportAgent and Update cache)
         executeRemoteCommand(chartRemoveCommand);

         // notify the event of changes
         fireEvent(
            FormulaChangeKind.removed,
            new ReportDefEvent(this, ReportDefEventKind.reportObject, removeObj));
      }
   }

   void undoAddGroup(PropertyBag bag) throws ReportSDKException
   {
      int groupIndex = ((Integer) bag.get("GroupIndex")).intValue();
      IGroup group = (IGroup) bag.get("Group");
      bag.get("AreaPair");

      // lastIndex is taken and the percentage summaries are updated while the group still exists.
      // After the removal, the group areas up to lastIndex would no longer all be there.
      int lastIndex = dataDefController.getDataDefinition().getGroups().size() - 1;
      if (groupIndex < lastIndex)
         updatePercentageSummaries(
            bag.get("NewPercentageSummaryList"),
            groupIndex + 1, lastIndex);

      Areas areas = reportDefinition.getAreas();

      int areasCount = areas.size();
      int areaOffset = getAreaOffset(areas);

      // remove the groupheader and groupfooter from reportdefinition
      areas.remove(areasCount - 1 - groupIndex - areaOffset);
      areas.remove(groupIndex + areaOffset);

      dataDefController.notifyListeners(
         FormulaChangeKind.removing,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            groupIndex,
            -1,
            group));

      // remove the group from the data definition
      dataDefController.getGroupController().removeAt(groupIndex);

      dataDefController.notifyListeners(
         FormulaChangeKind.removed,
         new DataDefControllerEvent(
            dataDefController,
            DataDefEventType.group,
            groupIndex,
            -1,
            group));

      // now that the groups and sorts have changed, update the chart fields
      dataDefController.getReportDefController().refreshChartsInArea(groupIndex, true);
      dataDefController.getReportDefController().refreshChartsInArea(groupIndex - 1, true);
   }

   void clearClientDocument(IReportClientDocument reportClientDocument)
   {
      remoteListeners.detach(reportClientDocument);
      remoteListeners.owner = null;
   }

   void unregisterRemoteListener(RemoteController listener)
   {
      remoteListeners.unregister(listener);
   }

   /**
    * Sets the DataDefController
    */
   void setDataDefController(DataDefController dataDefController)
   {
      this.dataDefController = dataDefController;
   }

   /**
    * Sets the ReportDefinition
    * @param reportDefinition
    */
   void setReportDefinition(IReportDefinition reportDefinition)
   {
      this.reportDefinition = reportDefinition;
      // The name generator is created only with a definition; until then generateObjectName cannot
      // be used.
      if (reportDefinition != null)
      {
         nameGenerator = new NameGenerator();
      }
   }

   /**
    * Check if the input name ID is a legal name
    */
   public boolean validateNameID(String sName)
   {
      // Any exception counts as invalid, so a null name, which makes validateName throw
      // NullPointerException, returns false.
      try
      {
         validateName(sName, ReportSDKError.failed);
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
    * Throws the given error if the input name is not a legal name
    */
   void validateName(String sName, ReportSDKError errCode) throws ReportSDKException
   {
      // A null name raises NullPointerException here, before any of the checks.
      if (sName.length() == 0)
      {
         ReportDefControllerException.throwReportDefControllerException(
            errCode.value(), SDKResourceManager.getString("Error_NoObjectName", getLocale()));
      }

      int num = sName.length();

      for (int i = 0; i < num; i++)
      {
         char ch = sName.charAt(i);
         if (i == 0)
         {
            // the first char must be a letter
            if (!isNameStartChar(ch))
            {
               ReportDefControllerException.throwReportDefControllerException(
                  errCode.value(),
                  SDKResourceManager.getString("Error_IllegalStartChar", getLocale()));
            }
         }
         else if (!isNameChar(ch))
         {
            // further chars must be letters, digits or '_'
            ReportDefControllerException.throwReportDefControllerException(
               errCode.value(),
               SDKResourceManager.getString("Error_IllegalChar", getLocale()));
         }
      }
   }

   static boolean isNameStartChar(char c)
   {
      // Character.isLetter accepts non-ASCII letters; '_' and digits may not start a name.
      return Character.isLetter(c);
   }

   static boolean isNameChar(char c)
   {
      return
         Character.isLetterOrDigit(c) ||
         c == '_';
   }

   /**
    * Returns the report objects of the given kind, or all report objects if the kind is null.
    * Charts and cross-tabs are only looked for in report and group headers and footers.
    */
   private ReportObjects findReportObjects(ReportObjectKind objectKind)
   {
      IReportObject theReportObject;
      ReportObjects objectsReporting = new ReportObjects();

      if (reportDefinition != null)
      {
         Areas areas = reportDefinition.getAreas();
         int areasCount = areas.size();
         for (int i = 0; i < areasCount; ++i)
         {
            IArea theArea = areas.getArea(i);

            // Charts and cross-tabs are only looked for in report and group headers and footers. A
            // null kind returns all objects.
            if (objectKind == ReportObjectKind.chart || objectKind == ReportObjectKind.crosstab)
            {
               // skip all areas except report and group headers and footers
               if (theArea.getKind() != AreaSectionKind.reportHeader
                  && theArea.getKind() != AreaSectionKind.reportFooter
                  && theArea.getKind() != AreaSectionKind.groupHeader
                  && theArea.getKind() != AreaSectionKind.groupFooter)
               {
                  continue;
               }
            }

            Sections sectionsList = theArea.getSections();
            int secListCount = sectionsList.size();

            for (int j = 0; j < secListCount; ++j)
            {
               ReportObjects reportObjects = sectionsList.getSection(j).getReportObjects();
               int reportObjectCount = reportObjects.size();
               for (int k = 0; k < reportObjectCount; ++k)
               {
                  theReportObject = reportObjects.getReportObject(k);
                  if (objectKind == null)
                  {
                     // no filter
                     objectsReporting.add(theReportObject);
                  }
                  else if (theReportObject.getKind() == objectKind)
                  {
                     // with filter
                     objectsReporting.add(theReportObject);
                  }
               }
            }
         }
      }

      return objectsReporting;
   }

   /**
    * Returns a copy of all report objects, fetching the report definition first
    * if there are no areas.
    */
   ReportObjects getAllReportObjects() throws ReportSDKException
   {
      ReportObjects reportObjects = null;

      if (!hasNoAreas())
      {
         reportObjects = findReportObjects(null);
      }
      else
      {
         // The fetched object replaces the report definition before it is searched.
         // getAllReportObjects returns a deep copy, while queryReportObjects and
         // getReportObjectsOfKind return the report's own objects.
         reportDefinition =
            (IReportDefinition) fetchRemoteObject(160);

         reportObjects = findReportObjects(null);
      }
      return (ReportObjects) reportObjects.clone(true);
   }

   private IXMLSerializable fetchRemoteObject(int command) throws ReportSDKException
   {
      IXMLSerializable xmlSerializable = null;

      try
      {
         if (getRemoteAgent() == null)
         {
            ReportSDKServerException.throwReportSDKServerException(
               -2147217387,
               SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
         }

         getRemoteAgent().flush();
         ResultInfo resultInfo =
            getRemoteAgent().execute(
               command,
               0,
               null,
               RequestMode.standard);

         if (ResultCode.FAILED(resultInfo.getResultCode()))
         {
            ResultErrorHandler.throwException(resultInfo, getLocale());
         }

         // Even a fetch discards the whole page cache.
         if (getPageCache() != null)
         {
            getPageCache().discardFrom(null);
         }
         xmlSerializable = resultInfo.getResultObj();
      }
      catch (ReportSDKException e)
      {
         // Every failure, including server errors, is rethrown as a client document exception with
         // the same code and message.
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return xmlSerializable;
   }

   /**
    * Returns the report objects of the given kind, fetching the report definition
    * first if there are no areas.
    */
   ReportObjects queryReportObjects(ReportObjectKind objectKind)
      throws ReportSDKException
   {
      ReportObjects reportObjects = null;

      if (!hasNoAreas())
      {
         reportObjects = findReportObjects(objectKind);
      }
      else
      {
         reportDefinition =
            (IReportDefinition) fetchRemoteObject(160);

         reportObjects = findReportObjects(objectKind);
      }

      return reportObjects;
   }

   /**
    * Returns the report objects of the given kind, fetching the report definition
    * first if there are no areas.
    *
    * @param objectKind      The kind of the report object.
    */
   ReportObjects getReportObjectsOfKind(ReportObjectKind objectKind)
      throws ReportSDKException
   {
      ReportObjects reportObjects = null;

      if (!hasNoAreas())
      {
         reportObjects = findReportObjects(objectKind);
      }
      else
      {
         reportDefinition =
            (IReportDefinition) fetchRemoteObject(160);

         reportObjects = findReportObjects(objectKind);
      }

      return reportObjects;
   }

   /**
    * Returns the index of the first group header area: 2 if there is a page header, else 1.
    */
   int getAreaOffset(Areas areas)
   {
      // This returns 2 when area 1 is the page header, otherwise 1. For example, with report
      // header, page header and group header 0, group 0's header is at 0+2=2. The list must hold
      // at least two areas.
      IArea area = areas.getArea(1);
      int offset = 1;
      if (area.getKind() == AreaSectionKind.pageHeader)
         offset = 2;
      return offset;
   }

   /**
    * Updates the group name fields and the summary fields of the report when the
    * date condition of a group on a date, time or boolean field has changed.
    */
   void updateGroupFields(IGroup oldGroup, IGroup newGroup) throws ReportSDKException
   {
      IGroupOptions oldOptions = oldGroup.getOptions();

      IField groupField = oldGroup.getConditionField();
      IGroupOptions newOptions = newGroup.getOptions();

      // check the fields
      if (!DataDefinitionHelper.areEqualFields(groupField, newGroup.getConditionField()))
      {
         return;
      }

      if (groupField.getType() == FieldValueType.dateField
         || groupField.getType() == FieldValueType.dateTimeField
         || groupField.getType() == FieldValueType.timeField
         || groupField.getType() == FieldValueType.booleanField)
      {
         // check the date group type
         boolean isChanged = false;
         // Only a change of date condition between two sets of date options counts as a change.
         if (oldOptions instanceof IDateGroupOptions && newOptions instanceof IDateGroupOptions
            && ((IDateGroupOptions) oldOptions).getDateCondition()
               != ((IDateGroupOptions) newOptions).getDateCondition())
            isChanged = true;

         if (isChanged)
         {
            Areas reportAreas = reportDefinition.getAreas();
            Groups groups = dataDefController.getDataDefinition().getGroups();
            int groupIndex = groups.findIndexOf(oldGroup);

            if (groupIndex >= 0)
            {
               GroupNameField groupNameField = new GroupNameField();
               groupNameField.setGroup(oldGroup);
               // The same GroupNameField gives the old and the new formula, so the two forms
               // differ only by the group.
               String oldGroupNameFormula = groupNameField.getFormulaForm();
               groupNameField.setGroup(newGroup);
               String newGroupNameFormula = groupNameField.getFormulaForm();

               // replace the group name field in the group header and footer
               Areas areas = new Areas();
               IArea headerArea =
                  reportDefinition.getGroupHeaderArea(groupIndex);
               IArea footerArea =
                  reportDefinition.getGroupFooterArea(groupIndex);

               areas.add(headerArea);
               areas.add(footerArea);
               int areaCount = areas.size();

               for (int p = 0; p < areaCount; ++p)
               {
                  Sections sections = areas.getArea(p).getSections();
                  int sectionCount = sections.size();

                  for (int q = 0; q < sectionCount; ++q)
                  {
                     ReportObjects objects = sections.getSection(q).getReportObjects();
                     for (int i = objects.size() - 1; i >= 0; i--)
                     {
                        IReportObject reportObject = objects.getReportObject(i);
                        if (reportObject instanceof IFieldObject
                           && oldGroupNameFormula.equalsIgnoreCase(((IFieldObject) reportObject).getDataSourceName()))
                        {
                           ((IFieldObject) reportObject).setDataSourceName(newGroupNameFormula);
                        }
                     }
                  }
               }
            }
            if (groupIndex >= 0)
            {
               // update the summary fields in the header and footer areas of this
               // group and of all inner groups
               int areaOffset = getAreaOffset(reportAreas);
               int areaStart = groupIndex + areaOffset;

               Areas areas = new Areas();
               String sArea1 = reportAreas.getArea(areaStart).getName();
               String sArea2 =
                  reportAreas
                     .getArea(reportAreas.size() - areaStart - 1)
                     .getName();

               // The range covers this group and all inner groups. For example, with three groups
               // and groupIndex 1, the areas of groups 1 and 2 are searched.
               for (; groupIndex <= groups.size() - 1; ++groupIndex)
               {
                  int index = groupIndex + areaOffset;
                  areas.add(reportAreas.getArea(index));
                  areas.add(
                     reportAreas.getArea(reportAreas.size() - index - 1));
               }

               int areaCount = areas.size();
               for (int p = 0; p < areaCount; ++p)
               {
                  IArea area = areas.getArea(p);
                  Sections theSectionsBody = area.getSections();
                  int sdCount = theSectionsBody.size();

                  for (int k = 0; k < sdCount; ++k)
                  {
                     ReportObjects theReportObjects =
                        theSectionsBody.getSection(k).getReportObjects();

                     for (int j = theReportObjects.size() - 1; j >= 0; --j)
                     {
                        IReportObject aReportObj = theReportObjects.getReportObject(j);
                        if (aReportObj instanceof IFieldObject)
                        {
                           IFieldObject aFieldObj = (IFieldObject) aReportObj;
                           String fieldFormula = aFieldObj.getDataSourceName();
                           if (FieldHelper.guessFieldTypeByFormulaForm(fieldFormula)
                              == FieldKind.summaryField)
                           {
                              ISummaryField summaryField = dataDefController.parseSummaryField(fieldFormula);

                              if (summaryField != null)
                              {
                                 SummaryField newSummaryField = (SummaryField) ((IClone) summaryField).clone(true);

                                 // the group of the summary only changes in the areas of the changed group
                                 if ((area.getName().equalsIgnoreCase(sArea1)
                                    || area.getName().equalsIgnoreCase(sArea2))
                                    && DataDefinitionHelper.areEqualGroups(
                                       oldGroup,
                                       summaryField.getGroup()))
                                 {
                                    newSummaryField.setGroup(newGroup);
                                 }

                                 if (DataDefinitionHelper.areEqualGroups(
                                    oldGroup,
                                    summaryField.getSecondGroupForPercentage()))
                                 {
                                    newSummaryField.setSecondGroupForPercentage(newGroup);
                                 }
                                 // change the object to match the new formula
                                 aFieldObj.setDataSourceName(newSummaryField.getFormulaForm());
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }
}
