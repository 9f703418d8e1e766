/*
 * Validates and applies edits to the objects placed in report sections: adding, modifying, moving,
 * reordering and removing them. Public entry points check the document state, validate the request
 * against section kinds and the data definition, grow the host section if needed, then pack clones
 * into property bags and have the owning ReportDefController run an action or command. The bag
 * appliers read the same keys back, so one bag shape serves redo and undo. Field objects stay in
 * step with the result field list, and summary or group name sources follow the group of the
 * section they land in.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.GroupNameHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SpecialFieldHelper;
import com.dranetor.client.helper.SubreportLinkHelper;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupNameField;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabFormat;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.DrawingObject;
import com.dranetor.sdk.occa.report.definition.FieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IChartTextOptions;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.ILineObject;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.Paragraph;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.ParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.ReportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.TabStops;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKGroupException;
import com.dranetor.sdk.occa.report.lib.ReportSDKSummaryFieldException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Graphics2D;
import java.util.Locale;

/**
 * Holds no report state of its own beyond the owning controller, its locale and one crosstab
 * helper; report lookups and queued edits go through ReportDefController, so an instance only
 * serves the document that controller serves.
 */
public class ReportObjectController
{

   /**
    * Owning controller, set once by the constructor; it supplies the report and data definitions,
    * finds sections and objects by name, and executes the actions and commands this class
    * prepares.
    */
   private ReportDefController reportDefController = null;

   /**
    * Locale used for SDKResourceManager lookups
    */
   private Locale locale = null;

   /**
    * Created by the constructor against the same ReportDefController and exposed through
    * getCrossTabObjectController; validateCrossTab uses it to check crosstab grid conditions and
    * summaries.
    */
   private CrossTabObjectController crossTabObjectController = null;


   /**
    * @param sSectionName not null, not empty.
    */
   private void checkSectionExists(String sSectionName) throws ReportSDKException
   {
      // Ensure that the section exists before proceeding.
      ISection sectionHost = reportDefController.findSectionByName(sSectionName);
      // A null lookup result is the only failure; the check is by name alone, so any section
      // object whose name matches a report section passes.
      if (sectionHost == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
      }
   }

   /**
    * @param newObject cannot be null
    * @param newHostSection cannot be null
    */
   private void checkMoveAllowed(IReportObject newObject, ISection newHostSection) throws ReportSDKException
   {
      // The target is checked by its name first, so a move into a section the report cannot find
      // fails before any kind-specific rule runs.
      this.checkSectionExists(newHostSection.getName());

      // Only chart, field, crosstab and text objects carry extra rules here; any other kind is
      // accepted once the section exists.
      if (newObject instanceof IChartObject)
      {
         // Charts are refused in every section kind except group and report headers and footers,
         // the four kinds for which isDetailLikeKind returns false.
         if (this.isDetailLikeKind(newHostSection.getKind()))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveChartObjectFailed", locale));
         }

         IChartObject chart = (IChartObject)newObject;
         IChartDefinition definition = chart.getChartDefinition();
         // The chart type's value picks the extra check: value 0 gets the area position test,
         // value 2 the AreaLookup crosstab test, and any other type nothing more.
         if (definition.getChartType().value() == 0)
         {
            // A group chart may not go into the areas right next to the middle area.
            Area[] areaHost = new Area[1];
            // The one-element array is an out parameter: findSectionIndex stores the area holding
            // the section in it, and findAreaIndexWithContent then turns that area into its index
            // in the report's area list.
            reportDefController.findSectionIndex(newHostSection, areaHost);
            int groupIndex = reportDefController.findAreaIndexWithContent(areaHost[0]);

            // The middle index is the area count halved with integer division; with 7 areas it is
            // 3, so a move into area 2 or area 4 is refused, and with 6 areas it is also 3,
            // refusing 2 and 4 again.
            int middleIndex = reportDefController.getReportDefinition().getAreas().size() / 2;
            if (groupIndex == middleIndex - 1 || groupIndex == middleIndex + 1)
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveGroupChartFailed", this.locale));
            }
         }
         else if (definition.getChartType().value() == 2)
         {
            // If a crosstab chart is being moved, check if the new location is valid
            AreaLookup.checkChartSection(chart, newHostSection, reportDefController, this.locale);
         }
      }
      else if (newObject instanceof IFieldObject)
      {
         IFieldObject field = (IFieldObject)newObject;
         // Field objects are judged only by their data source formula, which routes the summary
         // and group name forms to the section kind rules in checkFieldForSection.
         this.checkFieldForSection(field.getDataSourceName(), newHostSection);
      }
      else if (newObject instanceof ICrossTabObject)
      {
         // Crosstabs follow the same section rule as charts but report their own error message.
         if (isDetailLikeSection(newHostSection.getKind()))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_MoveCrossTabObjectFailed", this.locale));
         }
      }
      else if (newObject instanceof ITextObject)
      {
         // Text objects are checked through the field elements embedded in their paragraphs; plain
         // text never blocks a move.
         this.checkTextObjectFields((ITextObject)newObject, newHostSection);
      }
   }

   /**
    * Gives exactly the result of isDetailLikeKind; callers use either name.
    */
   private boolean isDetailLikeSection(AreaSectionKind kind)
   {
      return isDetailLikeKind(kind);
   }

   /**
    * True for every section kind other than group or report header and footer
    */
   private boolean isDetailLikeKind(AreaSectionKind kind)
   {
      // Any other kind, such as page header, page footer or detail, counts as detail-like and
      // returns true.
      return !((kind == AreaSectionKind.groupHeader)
            || (kind == AreaSectionKind.groupFooter)
            || (kind == AreaSectionKind.reportHeader)
            || (kind == AreaSectionKind.reportFooter));
   }

   /**
    * Refuses a null section and the page header, page footer and detail kinds for a summary field;
    * any other kind passes silently.
    */
   private void checkSummarySection(ISection section) throws ReportSDKException
   {
      if ((section == null)
         || (section.getKind() == AreaSectionKind.pageHeader)
         || (section.getKind() == AreaSectionKind.pageFooter)
         || (section.getKind() == AreaSectionKind.detail))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveSummaryFieldObjectFailed", this.locale));
      }
   }

   /**
    * A group name field may only sit in a group header or footer; a null section is refused with
    * the same message as a wrong kind.
    */
   private void checkGroupNameSection(ISection section) throws ReportSDKException
   {
      if ((section == null)
         || ((section.getKind() != AreaSectionKind.groupHeader)
            && (section.getKind() != AreaSectionKind.groupFooter)))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
   }

   /**
    * If the text object contains a Summary Field or a Group Name Field,
    * verify they are located correctly. If not, throw an error
    */
   private void checkTextObjectFields(ITextObject textObject, ISection newHostSection) throws ReportSDKException
   {
      // A null text object has nothing to check, so it passes without an error.
      if (textObject == null)
      {
         return;
      }

      Paragraphs paragraphs = textObject.getParagraphs();
      for (int i = 0, numP = paragraphs.size(); i < numP; i++)
      {
         ParagraphElements elements = paragraphs.getParagraph(i).getParagraphElements();
         for (int j = 0, numE = elements.size(); j < numE; j++)
         {
            IParagraphElement element = elements.getParagraphElement(j);
            if (element instanceof IParagraphFieldElement)
            {
               IParagraphFieldElement fieldElement = (IParagraphFieldElement)element;
               // The kind is guessed from the element's formula text alone; kinds other than
               // summary and group name need no section rule and are skipped.
               FieldKind fKind = FieldHelper.guessFieldTypeByFormulaForm(fieldElement.getDataSource());
               if (fKind == FieldKind.summaryField)
               {
                  // The first element that fails throws and ends the scan, so later elements are
                  // not checked.
                  this.checkSummarySection(newHostSection);
               }
               else if (fKind == FieldKind.groupNameField)
               {
                  this.checkGroupNameSection(newHostSection);
               }
            }
         }
      }
   }

   /**
    * Is this section or its mirrored section, the same as the given section
    */
   private boolean isSameOrMirroredArea(ISection curSect, ISection newSect)
   {
      // A missing section on either side never counts as the same area.
      if ((curSect == null) || (newSect == null))
      {
         return false;
      }

      // Only bother looking up whether the 2 sections are
      // in the same Area if the section names are different.
      if (curSect.getName().equalsIgnoreCase(newSect.getName()))
      {
         // Names are compared ignoring case, so two references to the same section match without
         // touching the area list.
         return true;
      }

      // Both sections are mapped to their areas and then to their positions in the report's area
      // list, and the comparison below works on those positions.
      IArea curArea = findAreaForSection(curSect);
      IArea newArea = findAreaForSection(newSect);

      IReportDefinition reportDef = reportDefController.getReportDefinition();
      int curAreaIndex = reportDef.getAreas().indexOf(curArea);
      int newAreaIndex = reportDef.getAreas().indexOf(newArea);

      // check if it's mirrored area
      int curMirrorAreaIndex = (reportDef.getAreas().size() - newAreaIndex - 1);
      // Worked example: with 7 areas and the new section in area 1, the mirror index is 7 - 1 - 1
      // = 5, so a current section in area 1 or area 5 counts as the same; positions i and size-1-i
      // pair up around the middle.
      if ((curAreaIndex == newAreaIndex) || (curAreaIndex == curMirrorAreaIndex))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * The locale is read once here, and the crosstab helper is built here against the same owning
    * controller, so getCrossTabObjectController never returns null after construction.
    */
   ReportObjectController(ReportDefController reportDefController)
   {
      this.reportDefController = reportDefController;
      this.locale = this.reportDefController.getLocale();
      this.crossTabObjectController = new CrossTabObjectController(this.reportDefController);
   }

   // ================================================================================================================

   public boolean canAddReportObject(IReportObject pObj, ISection pSection)
   {
      // Starts false so that null arguments, a closed document and any failed check all yield
      // false; only ReportSDKException is caught, so unchecked exceptions still propagate to the
      // caller.
      boolean retVal = false;

      try
      {
         reportDefController.ensureDocumentOpen();
         if ((null != pObj) && (null != pSection))
         {
            String sSectionName = pSection.getName();
            // A section without a name is refused because report objects record their host section
            // by name.
            if ((null == sSectionName) || (sSectionName.length() == 0))
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
            }

            // Uses the move rules rather than validateNewObject, so this answers whether the
            // object may sit in that section, not whether its own properties are valid.
            this.checkMoveAllowed(pObj, pSection);
            retVal = true;
         }
      }
      catch (ReportSDKException re)
      {
         retVal = false;
      }

      return retVal;
   }

   /**
    * Does the host section have support for this field?
    */
   public boolean canEmbedFieldIntoTextObject(String fieldDef, ITextObject textObject)
   {
      // Null or empty field text and a null text object all give false rather than an exception.
      boolean retVal = false;

      try
      {
         reportDefController.ensureDocumentOpen();
         if ((null != fieldDef) && (fieldDef.length() > 0)
            && (null != textObject))
         {
            // Get the section that this text object belongs to.
            ISection[] section = new ISection[1];
            // A text object not yet placed in any section has no host to conflict with, so any
            // field is accepted for it.
            if ((reportDefController.findReportObjectSection(textObject, section) < 0) || (null == section[0]))
            {
               return true;
            }

            // check if the field can be added to the section
            this.checkFieldForSection(fieldDef, section[0]);
            retVal = true;
         }
      }
      catch (ReportSDKException re)
      {
         retVal = false;
      }

      return retVal;
   }

   /**
    * Validates if this field is OK to be added to this section. Otherwise, throws ReportSDKException.
    */
   void checkFieldForSection(String fieldDef, ISection section) throws ReportSDKException
   {
      // The kind is guessed from the formula text: value 5 goes to the summary section rule, value
      // 6 to the group name rule, and any other kind is accepted; a refusal reaches the caller as
      // ReportSDKException.
      FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldDef);
      if (fieldType.value() == 5)
      {
         this.checkSummarySection(section);
      }
      else if (fieldType.value() == 6)
      {
         this.checkGroupNameSection(section);
      }
   }

   /////////////////////////////////////////////////////////////////////////////
   // Add
   //
   // In-bag: "InsDelGeneric_HostName": string that has section name in it
   //         "InsDelGeneric_Index": int containing place to insert
   //         "InsDelGeneric_Object": clone of object to insert
   /////////////////////////////////////////////////////////////////////////////
   public void add(IReportObject object, ISection section, int index)
      throws ReportSDKException
   {
      // ensureDocumentOpen runs before the argument check, so a closed document is reported even
      // when the arguments are null.
      reportDefController.ensureDocumentOpen();

      if ((object == null) || (section == null))
      {
         throw new IllegalArgumentException();
      }

      // The checks and field-adding helpers are reached through the controller's registered
      // ReportObjectController instead of through this reference.
      ReportObjectController reportObjController = reportDefController.getReportObjectController();

      // Check hosting section first before proceeding.
      reportObjController.validateNewObject(section, object);

      ReportObjects objects = section.getReportObjects();
      int maxIndex = objects.size();
      // An out-of-range index means append: with 3 objects, index -1 or 7 becomes 3, while 0 to 3
      // are kept as given.
      if ((index < 0) || (index > maxIndex))
      {
         index = maxIndex;
      }

      String hostName = section.getName();
      // The host name is checked after validation; the object then takes this name as its section
      // name, which the bag and later lookups by name rely on.
      if ((hostName == null) || (hostName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }

      // make sure the report object has the correct host name first
      object.setSectionName(hostName);

      // Field and blob field objects whose data field no object shows yet take a separate path
      // that adds the result field and the object in one command; every other object, including a
      // second object for an already shown field, uses the generic insert action below.
      ReportObjectKind objKind = object.getKind();

      if (objKind == ReportObjectKind.field)
      {
         IFieldObject fieldObj = (IFieldObject)object;
         // The summary source is first re-pointed at the group of the target section, so the
         // reference check and the added result field use the relocated formula.
         this.updateSummaryFieldObject(fieldObj, section);

         // A data field that is not yet shown in the report is added together with its result field.
         final String dataSourceName = fieldObj.getDataSourceName();
         final FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);

         if (isDataFieldKind(fieldType))
         {
            // isFieldReferenced scans every section ignoring case; a field already shown somewhere
            // is not added to the result fields a second time.
            if (! reportObjController.isFieldReferenced(dataSourceName))
            {
               reportObjController.addFieldObject(section, index, fieldObj);
               // Returning here skips the height update and the generic action, because
               // addFieldObject grows the section and queues its own command.
               return;
            }
         }
      }
      else if (objKind == ReportObjectKind.blobField)
      {
         IBlobFieldObject blobObject = (IBlobFieldObject)object;
         final String dataSourceName = blobObject.getDataSourceName();
         final FieldKind fieldType = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);

         if (isDataFieldKind(fieldType))
         {
            if (! reportObjController.isFieldReferenced(dataSourceName))
            {
               // addBlobObject grows the section and queues the field add command itself, so the
               // generic path below must not run as well.
               reportObjController.addBlobObject(section, index, blobObject);
               return;
            }
         }
      }

      // The section grows to hold the object before the insert is queued; this height change is
      // made without undo.
      updateSectionHeightFor(section, object);

      // Insert the new object.
      AddObjectAction addAction;
      // Crosstabs get their own action class and are executed with the flag set to true, all other
      // objects with false.
      if (object instanceof ICrossTabObject)
      {
         addAction = new AddCrossTabAction();
      }
      else
      {
         addAction = new AddObjectAction();
      }
      addAction.setController(reportDefController);
      // createInsDelBag packs the host name, a clone of the object and the resolved index under
      // the keys that insertObjectFromBag and undoInsertObject read back.
      addAction.prepare(reportDefController.createInsDelBag(section.getName(), ((IClone)object).clone(true), index));
      reportDefController.executeAction(addAction, object instanceof ICrossTabObject);
   }

   /**
    * Lowest point an object occupies. Drawing objects use their own bottom coordinate and only
    * boxes add 60 for a drop shadow; other objects use top plus height, plus the bottom border's
    * line width and 60 for a shadow. Example: top 100, height 200, a bottom border style of value
    * 2 and a shadow give 100 + 200 + 60 + 60 = 420.
    */
   int getObjectBottom(IReportObject object)
   {
      if (object instanceof DrawingObject)
      {
         DrawingObject drawingObj = (DrawingObject)object;
         int oObjBottom = drawingObj.getBottom();
         if (object instanceof BoxObject)
         {
            // Keep room for the drop shadow.
            IBorder border = object.getBorder();
            if ((border != null) && border.getHasDropShadow())
            {
               oObjBottom += 60;
            }
         }
         return oObjBottom;
      }

      int oObjBottom = object.getTop() + object.getHeight();
      IBorder border = object.getBorder();
      if (border != null)
      {
         oObjBottom += getLineStyleWidth(object.getBorder().getBottomLineStyle());

         if (border.getHasDropShadow())
         {
            // Keep room for the drop shadow.
            oObjBottom += 60;
         }
      }
      return oObjBottom;
   }

   // Assumes the following existence in the passed in bag.
   // "InsDelGeneric_HostName": String.
   // "InsDelGeneric_Index": Integer.
   // "InsDelGeneric_Object": IReportObject
   void insertObjectFromBag(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Applies an insert bag; the host name must name an existing section, since its object list
      // is used straight away.
      String hostName = (String)propertyBag.get("InsDelGeneric_HostName");

      Integer index = (Integer)propertyBag.get("InsDelGeneric_Index");
      IClone objClone = (IClone)propertyBag.get("InsDelGeneric_Object");
      ISection section = reportDefController.findSectionByName(hostName);

      ReportObjects sectionObjects = section.getReportObjects();

      int realInsertPoint = index.intValue();
      int numberOfObjects = sectionObjects.size();
      // Same append rule as add: an index below zero or past the end becomes the object count.
      if ((realInsertPoint < 0) || (realInsertPoint > numberOfObjects))
      {
         realInsertPoint = numberOfObjects;
      }

      // The section receives a new clone, not the object held in the bag.
      IReportObject insertObject = (IReportObject)objClone.clone(true);
      sectionObjects.add(realInsertPoint, insertObject);

      // if chart, bring its fields in line with the report
      if (insertObject instanceof IChartObject)
      {
         IChartObject chartObject = (IChartObject)insertObject;
         IChartDefinition chartDef = chartObject.getChartDefinition();
         Fields chartFields = chartDef.getDataFields();

         ChartType type = chartDef.getChartType();

         boolean bNotify = true;

         // Crosstab charts are initialised through AreaLookup before the type-specific refresh
         // below.
         if (type == ChartType.crossTab)
         {
            AreaLookup.initCrossTabChart(chartObject, reportDefController);
         }

         if (type == ChartType.group)
         {
            // Group charts are refreshed with a section index of -1 and notification on.
            reportDefController.refreshGroupChart(chartObject, -1, bNotify);
         }
         else if (type == ChartType.detail)
         {
            // For a detail chart, the first group condition and the first series condition are
            // collected, and the chart's summary data fields are used to match summary sort fields
            // in them.
            GridConditions conds = new GridConditions();

            if (chartDef.getGroups().size() > 0)
            {
               conds.add(chartDef.getGroups().getGridCondition(0));
            }
            if (chartDef.getSeries().size() > 0)
            {
               conds.add(chartDef.getSeries().getGridCondition(0));
            }

            Fields summaries = new Fields();
            // collect summary fields from the data fields
            for (int i = 0; i < chartFields.size(); i++)
            {
               // Only summary fields among the data fields take part in sort matching.
               if (chartFields.getField(i) instanceof ISummaryField)
               {
                  summaries.add(chartFields.getField(i));
               }
            }

            resolveGridConditionFields(conds, summaries);
         }

         // Every inserted chart has its data fields re-pointed at the report's own field instances
         // where they resolve; unresolved ones stay as they are.
         resolveFieldReferences(chartFields);
      }

      // Crosstabs are handled after insertion: the host section grows, with undo, then group
      // conditions and summaries are re-pointed at the report's fields.
      if (objClone instanceof ICrossTabObject)
      {
         updateSectionHeight(section, insertObject, true);
         ICrossTabDefinition def = ((ICrossTabObject)insertObject).getCrossTabDefinition();

         Fields summaries = new Fields();
         // collect summary fields from the crosstab summaries
         CrossTabSummaries crossSummaries = def.getSummaryFields();
         for (int i = 0; i < crossSummaries.size(); i++)
         {
            if (crossSummaries.getSummary(i).getSummaryField() instanceof ISummaryField)
            {
               summaries.add(crossSummaries.getSummary(i).getSummaryField());
            }
         }
         // Column and row groups share one summary list, so a sort on a summary in either is
         // matched against the crosstab's own summary fields.
         resolveGridConditionFields(def.getColumnGroups(), summaries);
         resolveGridConditionFields(def.getRowGroups(), summaries);
         resolveSummaryFields(crossSummaries);
      }
   }

   /////////////////////////////////////////////////////////////////////////////////////
   // Add Blob object, together with its result field.
   // Returns the index of the inserted object.
   /////////////////////////////////////////////////////////////////////////////////////
   int addBlobObject(ISection section, int index, IBlobFieldObject object)
      throws ReportSDKException
   {
      // Queues one FieldAddCommand that adds the blob's result field and the object together; its
      // bag keys are the ones restoreFieldObject reads.
      DataDefController dataDefController = reportDefController.getDataDefController();
      IDataDefinition dataDef = dataDefController.getDataDefinition();
      Fields resultFields = dataDef.getResultFields();

      // Locate the Blob field.
      final String blobFormula = object.getDataSourceName();
      IField searchField = dataDefController.findFieldByFormulaName(blobFormula);
      // The blob must resolve by formula name in the data definition; otherwise the data source is
      // reported invalid.
      if (searchField == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      // Resize the Section if it is undersized.
      final int nRequiredHeight = object.getTop() + object.getHeight();
      // The height test uses top plus height only, without border or shadow: an object at top 300
      // with height 1500 in a section of height 1440 grows the section to 1800.
      if (nRequiredHeight > section.getHeight())
      {
         ReportSectionController sectionController = reportDefController.getReportSectionController();
         sectionController.setSectionProperty(section, "Height", new Integer(nRequiredHeight));
      }

      FieldAddCommand addCommand = new FieldAddCommand();

      PropertyBag addBag = new PropertyBag();

      // "InsDelGeneric_HostName": String.
      // "Field": IField
      // "FieldIndex": Integer
      // "InsDelGeneric_Object": IReportObject
      addBag.put("InsDelGeneric_HostName", section.getName());
      addBag.put("Field", ((IClone)searchField).clone(true));
      // FieldIndex is the current result field count, so the field is placed after the existing
      // ones.
      addBag.put("FieldIndex", new Integer(resultFields.size()));
      addBag.put("InsDelGeneric_Object", ((IClone)object).clone(true));
      addBag.put("InsDelGeneric_Index", new Integer(index));

      addCommand.setController(reportDefController);
      addCommand.prepare(addBag);
      reportDefController.executeCommand(addCommand);

      // Returns the index as given; it is not adjusted here, and restoreFieldObject later inserts
      // at this index as it stands.
      return index;
   }

   /////////////////////////////////////////////////////////////////////////////
   // Add Field object, together with its result field.
   // Returns the index of the inserted object.
   /////////////////////////////////////////////////////////////////////////////
   int addFieldObject(ISection section, int index, IFieldObject fieldObject)
      throws ReportSDKException
   {
      // Like addBlobObject, but an unknown summary source may be parsed from its formula, and the
      // object's value type must match the field's.
      DataDefController dataDefController = reportDefController.getDataDefController();
      IDataDefinition dataDef = dataDefController.getDataDefinition();
      Fields resultFields = dataDef.getResultFields();

      // find the field to be inserted.
      final String stFieldName = fieldObject.getDataSourceName();
      IField foundField = dataDefController.findFieldByFormulaName(stFieldName);
      // a summary field that is not yet known is parsed from its formula form
      if (foundField == null && (FieldHelper.guessFieldTypeByFormulaForm(stFieldName)) == FieldKind.summaryField)
      {
         foundField = reportDefController.getDataDefController().parseSummaryField(stFieldName);
         if (foundField != null)
         {
            // Taking the value type from the parsed summary makes the type check below compare
            // equal values for it.
            fieldObject.setFieldValueType(foundField.getType());
         }
      }
      if (foundField == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      // A found or parsed summary field is passed to applySummaryField before the add command is
      // queued.
      if ((foundField != null) && (foundField.getKind() == FieldKind.summaryField))
      {
         ISummaryField sumField = (ISummaryField)foundField;
         reportDefController.getDataDefController().getSummaryFieldController().applySummaryField(sumField, false);
      }

      // Make sure that the field value type is valid
      if (fieldObject.getFieldValueType() != foundField.getType())
      {
         // A parsed summary already got the matching type above, so this refuses found fields
         // whose type the object does not share.
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
      }

      // Resize the Section if it is undersized.
      final int nRequiredHeight = fieldObject.getTop() + fieldObject.getHeight();
      // Same growth rule as for blobs: only top plus height is compared with the section height.
      if (nRequiredHeight > section.getHeight())
      {
         ReportSectionController sectionController = reportDefController.getReportSectionController();
         sectionController.setSectionProperty(section, "Height", new Integer(nRequiredHeight));
      }

      FieldAddCommand addCommand = new FieldAddCommand();

      PropertyBag addBag = new PropertyBag();

      addBag.put("InsDelGeneric_HostName", section.getName());
      addBag.put("Field", ((IClone)foundField).clone(true));
      // The field is placed after the existing result fields, at an index equal to their count.
      addBag.put("FieldIndex", new Integer(resultFields.size()));
      addBag.put("InsDelGeneric_Object", ((IClone)fieldObject).clone(true));
      addBag.put("InsDelGeneric_Index", new Integer(index));

      addCommand.setController(reportDefController);
      addCommand.prepare(addBag);
      reportDefController.executeCommand(addCommand);

      return index;
   }

   /////////////////////////////////////////////////////////////////////////////
   // Restore a Field object together with its result field.
   // Assumes the following present in the passed bag.
   //            "InsDelGeneric_HostName": String.
   //            "InsDelGeneric_Index": Integer -- place from within the section.
   //            "InsDelGeneric_Object": IReportObject
   //            "Field": IField.
   //            "FieldIndex": Integer -- place within the result fields.
   /////////////////////////////////////////////////////////////////////////////
   void restoreFieldObject(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Applies a field add bag: the object goes back at its recorded index without range
      // adjustment, so that index must fit the section's current object list.
      final String hostName = (String)propertyBag.get("InsDelGeneric_HostName");

      IClone fieldObject = (IClone)propertyBag.get("InsDelGeneric_Object");
      final int objectIndex = ((Integer)propertyBag.get("InsDelGeneric_Index")).intValue();

      IField field = (IField)propertyBag.get("Field");
      final int fieldListPos = ((Integer)propertyBag.get("FieldIndex")).intValue();

      // The section is looked up by name and a clone of the bag's object is inserted, not the
      // stored object itself.
      reportDefController.findSectionByName(hostName).getReportObjects().add(objectIndex, fieldObject.clone(true));

      DataDefController dataDefController = reportDefController.getDataDefController();

      // Listeners hear about the result field before and after insertResultField, both events with
      // the same position and -1 as the second index.
      dataDefController.notifyListeners(FormulaChangeKind.beforeResultFieldAdd, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, fieldListPos, -1, field));

      dataDefController.getResultFieldController().insertResultField(fieldListPos, field);

      dataDefController.notifyListeners(FormulaChangeKind.afterResultFieldAdd, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, fieldListPos, -1, field));
   }

   /**
    * Extra space taken up by a border line of the given style
    */
   private int getLineStyleWidth(LineStyle style)
   {
      // Styles of value 1, 3 and 4 add 20 and value 2 adds 60; any other style adds 0.
      // getObjectBottom and keepObjectInSection both rely on these widths.
      switch (style.value())
      {
         case 1:
         case 3:
         case 4:
            return 20;
         case 2:
            return 60;
      }
      return 0;
   }

   /**
    * Pushes a bordered object so its top and left borders stay inside the section and, when its
    * bottom overflows, raises it by at most the bottom border plus shadow without letting the top
    * border leave the section. Objects without a border, and null arguments, are left alone.
    */
   private void keepObjectInSection(ISection section, IReportObject pFieldObj)
      throws ReportSDKException
   {
      if ((section == null) || (pFieldObj == null))
      {
         return;
      }

      IBorder borderObject = pFieldObj.getBorder();
      if (borderObject != null)
      {
         // Example: top and left styles of value 1 give 20 each; a bottom style of value 2 plus a
         // shadow gives 60 + 60 = 120 as the most the object may be raised.
         int nTopAdjustment = this.getLineStyleWidth(borderObject.getTopLineStyle());
         int nLeftAdjustment = this.getLineStyleWidth(borderObject.getLeftLineStyle());
         int nBottomAdjustment = this.getLineStyleWidth(borderObject.getBottomLineStyle());
         if (borderObject.getHasDropShadow())
         {
            nBottomAdjustment += 60;
         }

         // Keep the top and left borders inside the section
         if (pFieldObj.getTop() < nTopAdjustment)
         {
            pFieldObj.setTop(nTopAdjustment);
         }
         if (pFieldObj.getLeft() < nLeftAdjustment)
         {
            pFieldObj.setLeft(nLeftAdjustment);
         }

         // If the bottom overflows, shift the object up without passing its top border
         int nDeltaHeight = this.getObjectBottom(pFieldObj) - section.getHeight();
         // Example: section height 1000 and object bottom 1050 give an overflow of 50, below the
         // 120 limit, so with top 500 (room 480) the object moves up to 450. An overflow of 200
         // moves it only 120; the rest is left for updateSectionHeight to cover by growing the
         // section.
         if (nDeltaHeight > 0)
         {
            int nShift = nDeltaHeight < nBottomAdjustment ? nDeltaHeight : nBottomAdjustment;
            int nRoom = pFieldObj.getTop() - nTopAdjustment;
            if (nRoom < nShift)
            {
               // Room is the distance from the top down to the top border allowance, so the shift
               // never takes the object above it.
               nShift = nRoom;
            }
            if (nShift > 0)
            {
               pFieldObj.setTop(pFieldObj.getTop() - nShift);
            }
         }
      }
   }

   /**
    * Update section height if the given object is taller
    *
    * @param section : optional, looked up from the object when null
    */
   void updateSectionHeightFor(ISection section, IReportObject object)
      throws ReportSDKException
   {
      // The section height change made through this wrapper is not undoable.
      updateSectionHeight(section, object, false);
   }

   /**
    * Update section height if the given object is taller
    * @param undoable : passed on to the section height change
    */
   void updateSectionHeight(ISection section, IReportObject object, boolean undoable)
         throws ReportSDKException
   {
      // A null section is looked up from the object's current placement, so the object must
      // already be in the report.
      if (section == null)
      {
         ISection[] sectionOut = new ISection[1];
         reportDefController.findReportObjectSection(object, sectionOut);
         section = sectionOut[0];
      }

      ReportSectionController sectionController = reportDefController.getReportSectionController();

      int nRequiredHeight = 0;

      final ReportObjectKind objKind = object.getKind();
      // Lines and boxes can end in another section; then that end section grows to the object's
      // bottom and the start section only needs to reach the object's top. Example: a box from top
      // 200 in one section to bottom 500 in the next grows the end section to 500 if shorter, and
      // the start section to 200.
      if ((objKind == ReportObjectKind.line) || (objKind == ReportObjectKind.box))
      {
         IDrawingObject drawingObj = (IDrawingObject)object;
         String endSectionName = drawingObj.getEndSectionName();
         if (! endSectionName.equals(section.getName()))
         {
            // the object ends in another section, which is the one that may need to grow
            ISection sectionEnd = reportDefController.findSectionByName(endSectionName);
            nRequiredHeight = this.getObjectBottom(drawingObj);
            if (nRequiredHeight > sectionEnd.getHeight())
            {
               sectionController.setSectionPropertyChecked(sectionEnd,
                     "Height", new Integer(nRequiredHeight), undoable);
            }
            nRequiredHeight = drawingObj.getTop();
         }
         else
         {
            nRequiredHeight = getObjectBottom(drawingObj);
         }
      }
      else
      {
         // Other objects are first nudged inside their borders, so the height they need is
         // measured after any upward shift.
         keepObjectInSection(section, object);
         nRequiredHeight = getObjectBottom(object);
      }

      if (nRequiredHeight > section.getHeight())
      {
         // setSectionPropertyChecked gets the undoable flag from the caller; the section only
         // grows here, it never shrinks.
         sectionController.setSectionPropertyChecked(section,
               "Height", new Integer(nRequiredHeight), undoable);
      }
   }

   /**
    * @return headings of this field object
    */
   ReportObjects findFieldHeadings(IReportObject fieldObject)
         throws ReportSDKException
   {
      // Returns an empty list for objects that are not field or blob field objects; otherwise
      // collects, from every section, the field headings whose field object name equals this
      // object's name ignoring case.
      ReportObjects fieldHeadings = new ReportObjects();

      if ((fieldObject instanceof IFieldObject) || (fieldObject instanceof IBlobFieldObject))
      {
         Areas areas = reportDefController.getReportDefinition().getAreas();
         for (int i = 0, iC = areas.size(); i < iC; i++)
         {
            Sections sections = areas.getArea(i).getSections();
            for (int j = 0, jC = sections.size(); j < jC; j++)
            {
               ReportObjects sectionObjects = sections.getSection(j).getReportObjects();
               // check to see if anyone references this object
               for (int k = 0, kC = sectionObjects.size(); k < kC; k++)
               {
                  IReportObject curObj = sectionObjects.getReportObject(k);
                  if (curObj instanceof IFieldHeadingObject)
                  {
                     IFieldHeadingObject fieldHeading = (IFieldHeadingObject)curObj;
                     if (fieldHeading.getFieldObjectName().equalsIgnoreCase(fieldObject.getName()))
                     {
                        fieldHeadings.add(fieldHeading);
                     }
                  }
               }
            }
         }
      }

      return fieldHeadings;
   }

   /*
    * Finds the plain text object in the page header that holds the heading text
    * of a detail field, located by matching its text to the field's heading text.
    */
   ITextObject findHeadingTextObject(IReportObject fieldObject)
      throws ReportSDKException
   {
      // Only field and blob field objects can have such a heading; any other object gives null.
      if ((fieldObject instanceof IFieldObject) == false)
      {
         if ((fieldObject instanceof IBlobFieldObject) == false)
         {
            return null;
         }
      }

      String dataSourceName;
      if (fieldObject instanceof IFieldObject)
      {
         dataSourceName = ((IFieldObject)fieldObject).getDataSourceName();

         // No heading is looked up for these field kinds.
         FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);
         if ((fieldKind.value() == 4)
            || (fieldKind.value() == 6)
            || (fieldKind.value() == 7))
         {
            return null;
         }
      }
      else // must be IBlobFieldObject
      {
         dataSourceName = ((IBlobFieldObject)fieldObject).getDataSourceName();
      }

      ISection[] section = new ISection[1];
      // An object that is not in any section has no heading, so null is returned rather than an
      // error.
      if (this.reportDefController.findReportObjectSection(fieldObject, section) == -1)
      {
         // unable to locate the host section of the field object.
         return null;
      }
      ISection hostSection = section[0];

      // Only objects in a detail section are matched against page header text; elsewhere null is
      // returned.
      if ((hostSection != null) && (hostSection.getKind() == AreaSectionKind.detail))
      {
         IField field = reportDefController.getDataDefController().findFieldByFormulaName(dataSourceName);
         // A source that does not resolve to a field is an error here, not a null result.
         if (field == null)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }
         // The heading text comes from the field's display name in the controller's locale; a null
         // or empty text means no heading is searched for.
         String sFieldHeading = field.getDisplayName(FieldDisplayNameType.headingText, locale);

         if ((sFieldHeading != null) && (sFieldHeading.length() > 0))
         {
            // Check the page header area for the text.
            IArea pageHeaderArea = this.findPageArea(true);
            if (pageHeaderArea != null)
            {
               // Only the first section of the page header area is searched, and the first plain
               // text object whose whole text equals the heading, case included, is returned;
               // field heading objects are skipped because they are linked by name instead.
               ReportObjects headerObjects = pageHeaderArea.getSections().getSection(0).getReportObjects();
               for (int i = 0, iC = headerObjects.size(); i < iC; i++)
               {
                  IReportObject objProbe = headerObjects.getReportObject(i);
                  if ((objProbe instanceof ITextObject) && !(objProbe instanceof IFieldHeadingObject))
                  {
                     ITextObject textObject = (ITextObject)objProbe;
                     String textObjectString = textObject.getText();
                     if (sFieldHeading.equals(textObjectString))
                     {
                        return textObject;
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Calculates the position for a new field that is being added to a section,
    * placing it after the data fields already in the last row, or in a new row
    * below them when it does not fit.
    *
    * @return left, top, right, bottom and the required section height
    */
   int[] computeFieldPosition(ISection section, IField field)
   {
      // Gap kept between neighbouring fields and below the last row.
      final int nGap = 144;

      // The loop walks the data field objects: an object with a larger top starts a new row and
      // resets the next left edge to its right side plus the gap, while objects no lower only push
      // that edge right; nNextRowTop tracks the current row top plus object height plus gap.
      int nTop = 0, nLeft = 0, nBottom = 0, nRight = 0, nNextRowTop = 0;
      // The returned required height starts as the section's current height and only grows.
      int nMaxBottomRowHeight = section.getHeight();
      int nThisSectionWidth = section.getWidth();

      ReportObjects sectionObjects = section.getReportObjects();
      for (int i = 0, objCount = sectionObjects.size(); i < objCount; i++)
      {
         IReportObject currentReportObject = sectionObjects.getReportObject(i);
         if (currentReportObject instanceof IFieldObject)
         {
            IFieldObject currentField = (IFieldObject)currentReportObject;
            FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(currentField.getDataSourceName());
            // Only data field kinds count; text, drawings and group name fields do not affect the
            // position.
            if (isDataFieldKind(fieldKind))
            {
               int objectLeft = currentField.getLeft();
               int objectWidth = currentField.getWidth();
               int objectTop = currentField.getTop();
               int objectHeight = currentField.getHeight();

               if (nTop < objectTop)
               {
                  // a lower row starts here
                  nTop = objectTop;
                  nLeft = (objectLeft + objectWidth + nGap);
               }
               else if (nLeft < (objectLeft + objectWidth + nGap))
               {
                  nLeft = objectLeft + objectWidth + nGap;
               }

               // Example with gap 144: fields at left 0 width 1000 and left 1200 width 1000, both
               // at top 0 with height 200, leave nLeft at 1200 + 1000 + 144 = 2344 and nNextRowTop
               // at 0 + 200 + 144 = 344.
               if (nNextRowTop < (nTop + objectHeight + nGap))
               {
                  nNextRowTop = (nTop + objectHeight + nGap);
               }
            }
         }
      }

      // If the object does not fit on the row, start a new row under it.
      if (nLeft + ReportDefController.defaultSectionWidth > nThisSectionWidth)
      {
         // A field of default width that would pass the section's right edge starts a new row at
         // left 0 and top nNextRowTop; in the example that is 344 whenever 2344 plus the default
         // width exceeds the section width.
         nLeft = 0;
         nTop = nNextRowTop;
      }

      // The new field always gets the default width.
      nRight = nLeft + ReportDefController.defaultSectionWidth;

      FieldValueType fieldType = field.getType();
      // Picture-like value types get a taller box, defaultObjectWidth high; all other types get
      // sectionHeight.
      if ((fieldType == FieldValueType.bitmapField)
            || (fieldType == FieldValueType.blobField)
            || (fieldType == FieldValueType.iconField)
            || (fieldType == FieldValueType.chartField)
            || (fieldType == FieldValueType.oleField)
            || (fieldType == FieldValueType.pictureField))
      {
         nBottom = nTop + ReportDefController.defaultObjectWidth;
      }
      else
      {
         nBottom = nTop + ReportDefController.sectionHeight;
      }

      // The section must hold the new bottom plus one gap; e.g. top 344 and a box height h need
      // 344 + h + 144.
      if (nBottom + nGap > nMaxBottomRowHeight)
      {
         nMaxBottomRowHeight = nBottom + nGap;
      }

      // Result layout: left, top, right, bottom, required section height.
      int[] ar = new int[5];

      ar[0] = nLeft;
      ar[1] = nTop;
      ar[2] = nRight;
      ar[3] = nBottom;
      ar[4] = nMaxBottomRowHeight;
      return ar;
   }

   /**
    * Kind reported by the field itself, as opposed to the kind guessed from a formula string.
    */
   static FieldKind getFieldKind(IField field)
   {
      return field.getKind();
   }

   // returns the number of field and blob field objects showing the given field
   int countFieldReferences(String fieldFormula)
   {
      // Counts field and blob field objects in every section whose data source equals the formula
      // ignoring case; removeObject uses the count to decide whether the result field goes with
      // the last object.
      int count = 0;

      Areas areas = reportDefController.reportDefinition.getAreas();
      for (int i = 0, iC = areas.size(); i < iC; i++)
      {
         Sections sections = areas.getArea(i).getSections();
         for (int j = 0, jC = sections.size(); j < jC; j++)
         {
            ReportObjects sectionReportObjects = sections.getSection(j).getReportObjects();

            for (int k = 0, kC = sectionReportObjects.size(); k < kC; k++)
            {
               IReportObject object = sectionReportObjects.getReportObject(k);
               if (object instanceof IFieldObject)
               {
                  IFieldObject fieldObject = (IFieldObject)object;
                  String searchField = fieldObject.getDataSourceName();
                  if (fieldFormula.equalsIgnoreCase(searchField))
                  {
                     count++;
                  }
               }
               else if (object instanceof IBlobFieldObject)
               {
                  IBlobFieldObject fieldObject = (IBlobFieldObject)object;
                  String searchField = fieldObject.getDataSourceName();
                  if (fieldFormula.equalsIgnoreCase(searchField))
                  {
                     count++;
                  }
               }
            }
         }
      }
      return count;
   }

   /**
    * return page head/foot area
    *
    * @param header true: find page head; false: find page foot
    */
   private IArea findPageArea(boolean header)
   {
      // Returns the first area of the requested kind in report order, or null when the report has
      // none.
      Areas areas = reportDefController.reportDefinition.getAreas();
      AreaSectionKind areaKind = header ? AreaSectionKind.pageHeader : AreaSectionKind.pageFooter;
      for (int i = 0, iC = areas.size(); i < iC; i++)
      {
         IArea area = areas.getArea(i);
         if (area.getKind() == areaKind)
         {
            return area;
         }
      }
      return null;
   }


   /**
    * Same scan as countFieldReferences, but stops at the first field or blob field object whose
    * data source matches ignoring case.
    */
   boolean isFieldReferenced(String fieldFormula)
   {
      Areas areas = reportDefController.reportDefinition.getAreas();
      for (int i = 0, iC = areas.size(); i < iC; i++)
      {
         Sections sections = areas.getArea(i).getSections();
         for (int j = 0, jC = sections.size(); j < jC; j++)
         {
            ReportObjects sectionReportObjects = sections.getSection(j).getReportObjects();
            for (int k = 0, kC = sectionReportObjects.size(); k < kC; k++)
            {
               IReportObject object = sectionReportObjects.getReportObject(k);
               if (object instanceof IFieldObject)
               {
                  IFieldObject fieldObject = (IFieldObject)object;
                  String searchField = fieldObject.getDataSourceName();

                  if (fieldFormula.equalsIgnoreCase(searchField))
                  {
                     return true;
                  }
               }
               else if (object instanceof IBlobFieldObject)
               {
                  IBlobFieldObject fieldObject = (IBlobFieldObject)object;
                  String searchField = fieldObject.getDataSourceName();

                  if (fieldFormula.equalsIgnoreCase(searchField))
                  {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * True for the five kinds that the field validation looks up in the data definition and that
    * add treats as result fields; group name and any other kinds give false.
    */
   static boolean isDataFieldKind(FieldKind fieldType)
   {
      return (
         (fieldType == FieldKind.DBField)
         || (fieldType == FieldKind.formulaField)
         || (fieldType == FieldKind.summaryField)
         || (fieldType == FieldKind.parameterField)
         || (fieldType == FieldKind.runningTotalField)
      );
   }

// ******************* MODIFY CODE *******************

   public void modify(IReportObject oldObject, IReportObject newObject)
   throws ReportSDKException
   {
      // An editable document is required before anything else is looked at.
      reportDefController.ensureEditable();

      // oldObject and newObject can be the same instance.
      if (oldObject == newObject)
      {
         return;
      }

      // Objects with equal content need no change, so no action is queued and nothing is
      // validated.
      if (CloneUtil.equalContent(oldObject, newObject))
      {
         return;
      }

      if ((oldObject instanceof IFieldObject) && (newObject instanceof IFieldObject))
      {
         // Field objects keep the data source checks on and do not ask for selection to be kept.
         modifyFieldObject((IFieldObject)oldObject, (IFieldObject)newObject, false, false);
      }
      else if ((oldObject instanceof ITextObject) && (newObject instanceof ITextObject))
      {
         ITextObject textOld = (ITextObject)oldObject;
         ITextObject textNew = (ITextObject)newObject;

         // Alignment is reconciled on the new object before its field elements are re-pointed and
         // before validation.
         syncTextAlignment(textOld, textNew);

         // Summary and group name field elements follow the section the object is in.
         ISection[] section = new ISection[1];
         // The new object's summary and group name elements are re-pointed to the section the old
         // object sits in; an old object outside any section skips this, and the validation that
         // follows refuses it.
         if ((this.reportDefController.findReportObjectSection(oldObject, section) > -1) && (section[0] != null))
         {
            updateTextFieldElements(textNew, section[0]);
         }

         modifyReportObject(oldObject, newObject, false);
      }
      else if ((oldObject instanceof SubreportObject) && (newObject instanceof SubreportObject))
      {
         SubreportObject subreportOld = (SubreportObject)oldObject;
         SubreportObject subreportNew = (SubreportObject)newObject;

         // Both old and new subreport objects must pass, so a bad subreport name or link on either
         // side stops the change before any parameter is touched.
         this.validateSubreport(subreportOld);
         this.validateSubreport(subreportNew);

         // links only in the old object, and links only in the new object
         SubreportLinks removeList = SubreportLinkHelper.getParameterDifference(subreportOld.getSubreportLinks(), subreportNew.getSubreportLinks());
         SubreportLinks addList    = SubreportLinkHelper.getParameterDifference(subreportNew.getSubreportLinks(), subreportOld.getSubreportLinks());

         // Order matters: parameters for dropped links are removed under the old subreport name,
         // the object change may then rename the subreport through applyModifyBag, and parameters
         // for new links are added under the new name.
         this.removeSubreportParameters(subreportOld.getSubreportName(), removeList);

         // perform the actual modification
         this.modifyReportObject(oldObject, newObject, false);

         this.addSubreportParameters(subreportNew.getSubreportName(), addList);
      }
      else
      {
         // Any other pair, including two objects of different kinds, goes to modifyReportObject,
         // whose validation refuses a kind change.
         modifyReportObject(oldObject, newObject, false);
      }
   }

   /**
    * Adds a parameter to the subreport for each of the given links
    * whose main report field exists.
    * @param subreportName the name of the subreport
    * @param newLinks the subreport links
    */
   private void addSubreportParameters(String subreportName, SubreportLinks newLinks)
   throws ReportSDKException
   {
      // These asserts only run when assertions are enabled.
      assert subreportName != null && subreportName.length() > 0;
      assert newLinks != null;

      // Parameters are added to the subreport's own data definition, reached through its client
      // document by name.
      ISubreportClientDocument subreportClientDocument = this.reportDefController.reportClientDocument.getSubreportDocument(subreportName);
      ParameterFieldController subreportParameterFieldController = subreportClientDocument.getDataDefController().getParameterFieldController();

      for (int index = 0; index < newLinks.size(); index++)
      {
         ISubreportLink currentLink = newLinks.getSubreportLink(index);

         // get the parameter's type from the main report's corresponding field
         IField linkedField = this.reportDefController.getDataDefController().findFieldByFormulaForm(currentLink.getMainReportFieldName());

         // the linked field can be missing from the main report; such links are skipped
         if (linkedField != null)
         {
            // The new parameter takes its value type and length from the main report field and
            // uses the link's parameter name as name, description and heading text.
            ParameterField addedParameter = new ParameterField();

            addedParameter.setName(currentLink.getLinkedParameterName());
            addedParameter.setParameterType(ParameterFieldType.reportParameter);
            addedParameter.setType(linkedField.getType());
            addedParameter.setLength(linkedField.getLength());

            addedParameter.setReportName(subreportName);
            addedParameter.setDescription(currentLink.getLinkedParameterName());
            addedParameter.setHeadingText(currentLink.getLinkedParameterName());

            // ensure that the subreport doesn't contain this parameter yet
            if (subreportParameterFieldController.indexOfField(addedParameter) < 0)
            {
               // addFieldChecked only runs when indexOfField finds no equal parameter, so several
               // links naming the same parameter create it once.
               subreportParameterFieldController.addFieldChecked(addedParameter);
            }
         }
      }
   }

   /**
    * Removes the subreport parameters corresponding to the given set of subreport links.
    * @param subreportName the name of the subreport
    * @param oldLinks the subreport links
    */
   private void removeSubreportParameters(String subreportName, SubreportLinks oldLinks)
   throws ReportSDKException
   {
      assert subreportName != null && subreportName.length() > 0;
      assert oldLinks != null;

      // Parameters are found by turning each link's parameter name into a parameter formula form
      // and looking it up in the subreport; names that are missing or resolve to something other
      // than a parameter field are skipped.
      ISubreportClientDocument subreportClientDocument = this.reportDefController.reportClientDocument.getSubreportDocument(subreportName);
      ParameterFieldController subreportParameterFieldController = subreportClientDocument.getDataDefController().getParameterFieldController();

      for (int index = 0; index < oldLinks.size(); index++)
      {
         ISubreportLink currentLink = oldLinks.getSubreportLink(index);
         String applicationParameterFieldName = FieldHelper.makeParameterFieldFormulaFormByName(currentLink.getLinkedParameterName());

         IField parameterFieldToRemove = subreportClientDocument.getDataDefController().findFieldByFormulaForm(applicationParameterFieldName);
         if (parameterFieldToRemove instanceof IParameterField)
         {
            subreportParameterFieldController.removeParameterChecked((IParameterField)parameterFieldToRemove);
         }
      }
   }

   /**
    * Keeps the object alignment and the paragraph alignments of the new text object in step
    */
   void syncTextAlignment(ITextObject textOld, ITextObject textNew)
      throws ReportSDKException
   {
      // Both text objects must be non-null; the old one only supplies the alignment to compare
      // against.
      if ((textNew == null) || (textOld == null))
      {
         throw new IllegalArgumentException();
      }

      IObjectFormat textNewFormat = textNew.getFormat();
      Alignment objHorizontalAlignment = textNewFormat.getHorizontalAlignment();

      // Nothing is synced when either object's horizontal alignment is null.
      if (objHorizontalAlignment == null)
      {
         return;
      }

      Paragraphs paragraphs = textNew.getParagraphs();

      // check the old object's alignment
      Alignment curHorizontalAlignment = textOld.getFormat().getHorizontalAlignment();
      if (curHorizontalAlignment == null)
      {
         return;
      }
      // Unchanged object alignment lets the paragraphs decide it. Example: paragraphs all centred
      // make the object centred; one left and one right give useDefault. An empty paragraph list
      // leaves the object alignment alone.
      if (curHorizontalAlignment == objHorizontalAlignment)
      {
         // alignment hasn't changed so get it from the paragraphs and set on object level
         if (! paragraphs.isEmpty())
         {
            Alignment firstAlignment = paragraphs.getParagraph(0).getAlignment();
            for (int i = 1, iC = paragraphs.size(); i < iC; i++)
            {
               if (paragraphs.getParagraph(i).getAlignment() != firstAlignment)
               {
                  firstAlignment = Alignment.useDefault;
                  break;
               }
            }
            textNewFormat.setHorizontalAlignment(firstAlignment);
         }
      }
      else
      {
         // object's alignment has changed so propagate it to the paragraphs.
         if (objHorizontalAlignment == Alignment.useDefault)
         {
            // useDefault is pushed down as left, so each paragraph gets a concrete alignment;
            // changing the object to useDefault sets every paragraph to left while the object
            // keeps useDefault.
            objHorizontalAlignment = Alignment.left;
         }

         for (int i = 0, iC = paragraphs.size(); i < iC; i++)
         {
            paragraphs.getParagraph(i).setAlignment(objHorizontalAlignment);
         }
      }
   }

   /**
    * Modifies a field object and, when left or width changes, its headings. maintainSelection goes
    * to the action's notify flag; skipFieldCheck skips the data source rules, which otherwise
    * allow a source change only to a summary field in a matching group and never a value type
    * change.
    */
   void modifyFieldObject(IFieldObject oldFieldObj, IFieldObject newFieldObj, boolean maintainSelection, boolean skipFieldCheck)
      throws ReportSDKException
   {
      if ((oldFieldObj == null) || (newFieldObj == null))
      {
         throw new IllegalArgumentException();
      }

      // Validation runs first, so heading updates below only happen for a change that is otherwise
      // acceptable.
      this.validateObjectChange((IReportObject)oldFieldObj, (IReportObject)newFieldObj);

      // keep the field headings in line with the field
      if ((oldFieldObj.getLeft() != newFieldObj.getLeft()) || (oldFieldObj.getWidth() != newFieldObj.getWidth()))
      {
         // Headings are found through the controller's registered ReportObjectController.
         final ReportObjectController reportObjectController = this.reportDefController.getReportObjectController();

         ReportObjects fieldHeadings = reportObjectController.findFieldHeadings(oldFieldObj);

         int nHeadingSize = fieldHeadings.size();
         // Linked headings follow only if they were left-aligned with the old field; each gets the
         // new left through modify, which queues its own action, and keeps its own width.
         if (nHeadingSize > 0)
         {
            for (int i = 0; i < nHeadingSize; i++)
            {
               IReportObject fieldHeading = fieldHeadings.getReportObject(i);
               if (fieldHeading.getLeft() == oldFieldObj.getLeft())
               {
                  IReportObject modifiedFieldHeading = (IReportObject)((IClone)fieldHeading).clone(true);
                  modifiedFieldHeading.setLeft(newFieldObj.getLeft());
                  this.modify(fieldHeading, modifiedFieldHeading);
               }
            }
         }
         else
         {
            // static heading text, which has no association to the field object
            ITextObject headingObject = findHeadingTextObject((IReportObject)oldFieldObj);

            // Without linked headings, a matching static heading text takes both the new left and
            // the new width.
            if (headingObject != null)
            {
               ITextObject headingNewObject = (ITextObject)((IClone)headingObject).clone(true);

               // align static heading to field object
               headingNewObject.setWidth(newFieldObj.getWidth());
               headingNewObject.setLeft(newFieldObj.getLeft());

               this.modifyReportObject(headingObject, headingNewObject, false);
            }
         }
      }

      // The data source may only change to another summary field in the same group.
      ISummaryField oldSummaryField = null;
      ISummaryField newSummaryField = null;

      // With skipFieldCheck set, the source and value type rules are skipped and no summary
      // bookkeeping goes into the bags.
      if (!skipFieldCheck)
      {
         String oldDataSource = oldFieldObj.getDataSourceName();
         String newDataSource = newFieldObj.getDataSourceName();
         if (! oldDataSource.equalsIgnoreCase(newDataSource))
         {
            DataDefController dataDefController = this.reportDefController.getDataDefController();
            FieldKind newDataSourceType = FieldHelper.guessFieldTypeByFormulaForm(newDataSource);
            if (newDataSourceType == FieldKind.summaryField)
            {
               // The old source must resolve; a changed source needs both the old and the new
               // summary field so their groups can be compared.
               oldSummaryField = (ISummaryField)dataDefController.findFieldByFormulaForm(oldDataSource);
               if (oldSummaryField == null)
               {
                  ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
               }
               // An unknown new summary is parsed from its formula, and the object takes the
               // parsed summary's value type.
               newSummaryField = (ISummaryField)dataDefController.findFieldByFormulaForm(newDataSource);
               if (newSummaryField == null)
               {
                  newSummaryField = reportDefController.getDataDefController().parseSummaryField(newDataSource);
                  if (newSummaryField != null)
                  {
                     newFieldObj.setFieldValueType(newSummaryField.getType());
                  }
               }

               // Parsing can still fail, which is reported as an invalid data source.
               if (newSummaryField == null)
               {
                  ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
               }

               if (newSummaryField != null)
               {
                  this.reportDefController.getDataDefController().getSummaryFieldController().applySummaryField(newSummaryField, false);
               }

               // Group rule: both groups null passes; a null new group with a non-null old one is
               // refused; otherwise the new group's hasContent must accept the old group.
               IGroup oldGroup = oldSummaryField.getGroup();
               IGroup newGroup = newSummaryField.getGroup();
               if ((newGroup != null || oldGroup != null) && ((newGroup == null) || ! newGroup.hasContent(oldGroup)))
               {
                  ReportSDKSummaryFieldException.throwReportSDKSummaryFieldException(-2147213304, SDKResourceManager.getString("Error_ChangeSummaryFieldGroup", this.locale));
               }
            }
            else
            {
               // The data source can only be changed to a Summary Field.
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", this.locale));
            }
         }
         else
         {
            // With an unchanged source, the value type may not change either.
            if (newFieldObj.getFieldValueType() != oldFieldObj.getFieldValueType())
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
            }
         }
      }

      // extend the section based on the required height
      ISection[] section = new ISection[1];
      // The section is found through the old object, and the height is grown for the new object
      // without undo.
      this.reportDefController.findReportObjectSection(oldFieldObj, section);
      this.updateSectionHeightFor(section[0], (IReportObject)newFieldObj);

      ModifyObjectAction modifyAction = new ModifyObjectAction();
      modifyAction.setController(this.reportDefController);
      modifyAction.setNotify(maintainSelection);

      // undo.
      PropertyBag undoBag = new PropertyBag();
      // Undo looks the object up by its new name, since after redo it carries that name, and
      // copies the old clone back over it.
      undoBag.put("ModifyGeneric_OldName", newFieldObj.getName());
      undoBag.put("ModifyGeneric_NewObject", ((IClone)oldFieldObj).clone(true));

      // redo.
      PropertyBag redoBag = new PropertyBag();
      // Redo finds the object by its old name and copies the new clone over it.
      redoBag.put("ModifyGeneric_OldName", oldFieldObj.getName());
      redoBag.put("ModifyGeneric_NewObject", ((IClone)newFieldObj).clone(true));

      // the old and new summary field go into the bags
      // so that the result field collection can be updated.
      if ((oldSummaryField != null) && (newSummaryField != null))
      {
         // The old summary's result position is taken before anything changes, so undo can put it
         // back at the same index; redo passes -1.
         final int nFieldPosition = this.reportDefController.getDataDefController().getResultFieldController().indexOf(oldSummaryField);

         redoBag.put("ModifyClient_OldField", ((IClone)oldSummaryField).clone(true));
         redoBag.put("ModifyClient_NewField", ((IClone)newSummaryField).clone(true));
         redoBag.put("ModifyClient_InsertFieldIndex", new Integer(-1));

         undoBag.put("ModifyClient_OldField", ((IClone)newSummaryField).clone(true));
         undoBag.put("ModifyClient_NewField", ((IClone)oldSummaryField).clone(true));
         undoBag.put("ModifyClient_InsertFieldIndex", new Integer(nFieldPosition));
      }

      modifyAction.prepare(redoBag, undoBag);
      // Field modifications go through executeCommand, unlike modifyReportObject, which uses
      // executeAction.
      reportDefController.executeCommand(modifyAction);
   }

   /**
    * Validates the change, grows the host section for the new object and queues a modify action
    * with undo and redo bags; subreport pairs use ModifySubreportAction bound to the subreport's
    * data definition controller.
    */
   void modifyReportObject(IReportObject oldObject, IReportObject newObject, boolean maintainSelection)
      throws ReportSDKException
   {
      if ((oldObject == null) || (newObject == null))
      {
         throw new IllegalArgumentException();
      }

      // Ensure the objects are valid first.
      this.validateObjectChange(oldObject, newObject);

      if (newObject instanceof IChartObject)
      {
         IChartObject chartObject = (IChartObject)newObject;
         IChartDefinition chartDef = chartObject.getChartDefinition();

         ChartType chartType = chartDef.getChartType();
         if (chartType == ChartType.detail)
         {
            // For detail charts the group, series and percentage group indices are set on the new
            // definition before the bags are built.
            applyDetailChartIndices(chartDef);
         }
      }

      // extend the section based on the required height
      ISection[] section = new ISection[1];
      this.reportDefController.findReportObjectSection(oldObject, section);
      this.updateSectionHeightFor(section[0], newObject);

      // check if this is a modify subreport request
      boolean isModify = oldObject instanceof ISubreportObject && newObject instanceof ISubreportObject;

      ModifyObjectAction modifyAction = null;
      // Only a pair of subreport objects gets the subreport action, and only then is executeAction
      // given true.
      if (isModify)
      {
         modifyAction = new ModifySubreportAction();
         ModifySubreportAction modify = (ModifySubreportAction)modifyAction;

         // The subreport document is found by the old object's subreport name, before any rename
         // takes effect.
         ISubreportClientDocument subClientDocument = reportDefController.reportClientDocument.getSubreportDocument(((ISubreportObject)oldObject).getSubreportName());
         assert(subClientDocument != null);

         modify.setDataDefController(subClientDocument.getDataDefController());
      }
      else
      {
         modifyAction = new ModifyObjectAction();
      }

      modifyAction.setController(reportDefController);
      modifyAction.setNotify(maintainSelection);

      // undo
      PropertyBag undoBag = new PropertyBag();
      // Same bag shape as in modifyFieldObject: undo finds the object by its new name, redo by the
      // old one.
      undoBag.put("ModifyGeneric_OldName", newObject.getName());
      undoBag.put("ModifyGeneric_NewObject", ((IClone)oldObject).clone(true));

      // redo
      PropertyBag redoBag = new PropertyBag();
      redoBag.put("ModifyGeneric_OldName", oldObject.getName());
      redoBag.put("ModifyGeneric_NewObject", ((IClone)newObject).clone(true));

      modifyAction.prepare(redoBag, undoBag);

      reportDefController.executeAction(modifyAction, isModify);
   }


   /////////////////////////////////////////////////////////////////////////////////////
   // Applies a modify bag: copies the new object over the object with the old name
   // and brings the dependent charts, crosstabs, subreports and result fields in line.
   // Called by undo as well.
   /////////////////////////////////////////////////////////////////////////////////////
   void applyModifyBag(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Applies a modify bag to the live object found by the bag's old name; the new object is
      // copied onto it, so the object keeps its place in its section.
      IReportObject newObject = (IReportObject)propertyBag.get("ModifyGeneric_NewObject");
      String objectOldName = (String)propertyBag.get("ModifyGeneric_OldName");

      IReportObject oldObject = this.reportDefController.findObjectByName(objectOldName);

      // Rename the subreport if its name has changed
      if ((oldObject instanceof SubreportObject) && (newObject instanceof SubreportObject))
      {
         String targetDataSource = ((SubreportObject)newObject).getSubreportName();
         String oldDataSource = ((SubreportObject)oldObject).getSubreportName();
         // A subreport name that differs ignoring case renames the subreport document before the
         // object is overwritten.
         if (oldDataSource != null && !oldDataSource.equalsIgnoreCase(targetDataSource))
         {
            reportDefController.reportClientDocument.renameSubreport(oldDataSource, targetDataSource);
         }
      }

      // Field headings follow a renamed field object
      if ((oldObject instanceof IFieldObject) && (oldObject.getName() != newObject.getName()))
      {
         // Headings are re-linked before copyTo, while the live object still has the old name that
         // findFieldHeadings matches against.
         ReportObjectController objController = reportDefController.getReportObjectController();
         ReportObjects fieldHeadings = objController.findFieldHeadings(oldObject);
         for (int i = 0; i < fieldHeadings.size(); i++)
         {
            IFieldHeadingObject headingObj = ((IFieldHeadingObject)fieldHeadings.getReportObject(i));
            headingObj.setFieldObjectName(newObject.getName());
         }
      }

      ((IClone)newObject).copyTo(oldObject, true);

      // After the copy, charts, crosstabs and subreports are brought in line with the report.
      if (oldObject instanceof IChartObject)
      {
         IChartObject chartObject = (IChartObject)oldObject;
         IChartDefinition chartDef = chartObject.getChartDefinition();
         Fields chartFields = chartDef.getDataFields();

         ChartType type = chartDef.getChartType();

         boolean bNotify = true;

         if (type == ChartType.group)
         {
            ISection[] pSection = new ISection[1];
            reportDefController.findReportObjectSection(oldObject, pSection);
            // A group chart is refreshed with the group level of the section it is in.
            int sectIndex = reportDefController.getReportSectionController().getGroupLevel(pSection[0]);
            reportDefController.refreshGroupChart(chartObject, sectIndex, bNotify);
         }
         else if (type == ChartType.crossTab)
         {
            AreaLookup.updateCrossTabChartFlag(chartObject, bNotify, reportDefController);
         }
         else if (type == ChartType.detail)
         {
            // Detail charts gather their first group and first series condition and re-point them
            // the same way insertObjectFromBag does.
            GridConditions conds = new GridConditions();

            if (chartDef.getGroups().size() > 0)
            {
               conds.add(chartDef.getGroups().getGridCondition(0));
            }
            if (chartDef.getSeries().size() > 0)
            {
               conds.add(chartDef.getSeries().getGridCondition(0));
            }

            Fields summaries = new Fields();
            // collect summary fields from the data fields
            for (int i = 0; i < chartFields.size(); i++)
            {
               if (chartFields.getField(i) instanceof ISummaryField)
               {
                  summaries.add(chartFields.getField(i));
               }
            }
            resolveGridConditionFields(conds, summaries);
         }

         resolveFieldReferences(chartFields);
      }
      else if (oldObject instanceof ICrossTabObject)
      {
         // resize the host section
         ISection[] pSection = new ISection[1];
         reportDefController.findReportObjectSection(oldObject, pSection);
         // The crosstab's host section grows without undo before the crosstab is refreshed.
         updateSectionHeight(pSection[0], oldObject, false);

         CrossTabObject crossTab = (CrossTabObject)oldObject;
         AreaLookup.refreshCrossTabObject(crossTab, reportDefController);
         ICrossTabDefinition def = crossTab.getCrossTabDefinition();
         Fields summaries = new Fields();
         final CrossTabSummaries resultSums = def.getSummaryFields();
         for (int i = 0; i < resultSums.size(); i++)
         {
            if (resultSums.getSummary(i).getSummaryField() instanceof ISummaryField)
            {
               summaries.add(resultSums.getSummary(i).getSummaryField());
            }
         }
         resolveGridConditionFields(def.getColumnGroups(), summaries);
         resolveGridConditionFields(def.getRowGroups(), summaries);
         resolveSummaryFields(resultSums);

      }
      else if (oldObject instanceof ISubreportObject)
      {
         ISubreportObject subreportObject = (ISubreportObject)oldObject;
         SubreportClientDocument subreportData = (SubreportClientDocument)reportDefController.getSubreportController().getSubreport(subreportObject.getSubreportName());
         // A modified subreport object has its subreport document's width updated.
         subreportData.updateSubreportWidth();
      }

      // update the result field collection for a changed summary field
      if (propertyBag.containsKey("ModifyClient_InsertFieldIndex") == true)
      {
         // Summary bookkeeping runs last, after the object already shows the new source, so the
         // old summary is only removed if no object still uses it.
         updateResultFieldsForSummary(propertyBag.get("ModifyClient_OldField"),
                                      propertyBag.get("ModifyClient_NewField"),
                                      ((Integer)propertyBag.get("ModifyClient_InsertFieldIndex")).intValue());
      }
   }

   /**
    * Points the condition and sort fields of the grid conditions at the report's fields
    * @param conds may be null
    * @param summaries may be null
    */
   private void resolveGridConditionFields(GridConditions conds, Fields summaries)
   {
      // Both lists are needed; a null for either leaves the conditions untouched.
      if ((conds == null) || (summaries == null))
      {
         return;
      }

      for (int i = 0; i < conds.size(); i++)
      {
         IGridCondition cond = conds.getGridCondition(i);
         // Condition fields are replaced by the report's resolved field; ones that do not resolve
         // stay as they are.
         IField condField = cond.getGroup().getConditionField();
         IField foundCondField = reportDefController.getDataDefController().resolveField(condField);
         if (foundCondField != null)
         {
            cond.getGroup().setConditionField(foundCondField);
         }
         IField sortField = cond.getSort().getSortField();
         // Summary sort fields are matched against the given summaries with isSameSummary; if
         // several match, the last one wins. Other sort fields are resolved like condition fields.
         if (sortField instanceof ISummaryField)
         {
            for (int j = 0; j < summaries.size(); j++)
            {
               if (summaries.getField(j) instanceof ISummaryField)
               {
                  final ISummaryField summaryField = (ISummaryField)summaries.getField(j);
                  if (FieldHelper.isSameSummary((ISummaryField)sortField, summaryField))
                  {
                     cond.getSort().setSortField(summaryField);
                  }
               }
            }
         }
         else
         {
            IField foundSortField = reportDefController.getDataDefController().resolveField(sortField);
            if (foundSortField != null)
            {
               cond.getSort().setSortField(foundSortField);
            }
         }
      }
   }

   private void resolveFieldReferences(Fields chartFields)
   {
      // A null list is ignored. Summary fields keep their place but get their summarized and
      // secondary summarized fields resolved; other fields are replaced in the list by their
      // resolved instance.
      if (chartFields == null)
      {
         return;
      }

      DataDefController dataDefController = reportDefController.getDataDefController();
      for (int i = 0; i < chartFields.size(); i++)
      {
         IField field = chartFields.getField(i);
         if (field instanceof SummaryField)
         {
            ISummaryField summaryField = (ISummaryField)field;
            IField found = dataDefController.resolveField(summaryField.getSummarizedField());
            if (found != null)
            {
               summaryField.setSummarizedField(found);
            }

            found = dataDefController.resolveField(summaryField.getSecondarySummarizedField());
            if (found != null)
            {
               summaryField.setSecondarySummarizedField(found);
            }
         }
         else
         {
            IField found = dataDefController.resolveField(field);
            if (found != null)
            {
               chartFields.set(i, found);
            }
         }
      }
   }

   private void resolveSummaryFields(CrossTabSummaries resultSums)
   {
      // A null list is ignored. Summary fields get their summarized and secondary fields resolved;
      // any other summary entry is replaced only when it resolves to a running total field.
      if (resultSums == null)
      {
         return;
      }

      DataDefController dataDefController = reportDefController.getDataDefController();
      for (int i = 0; i < resultSums.size(); i++)
      {
         ICrossTabSummary sum = resultSums.getSummary(i);
         ISummaryFieldBase field = sum.getSummaryField();
         if (field instanceof SummaryField)
         {
            ISummaryField summaryField = (ISummaryField)field;
            IField found = dataDefController.resolveField(summaryField.getSummarizedField());
            if (found != null)
            {
               summaryField.setSummarizedField(found);
            }

            found = dataDefController.resolveField(summaryField.getSecondarySummarizedField());
            if (found != null)
            {
               summaryField.setSecondarySummarizedField(found);
            }
         }
         else
         {
            IField found = dataDefController.resolveField(field);
            if ((found != null) && (found instanceof IRunningTotalField))
            {
               sum.setSummaryField((IRunningTotalField)found);
            }
         }
      }
   }

   /**
    * Maintains the summary field in the result field collection
    * @param pOldSummaryField : may be null; removed when no object shows it any more
    * @param pNewSummaryField : may be null; inserted at iInsertIndex when missing
    */
   private void updateResultFieldsForSummary(Object pOldSummaryField, Object pNewSummaryField, int iInsertIndex)
      throws ReportSDKException
   {

      // The old summary leaves the result fields only when no field or blob object shows its
      // formula any more; it is removed by index, with listener events before and after.
      if ((pOldSummaryField != null) && (pOldSummaryField instanceof ISummaryField))
      {
         IField oldField = (IField)pOldSummaryField;

         if (! isFieldReferenced(oldField.getFormulaForm()))
         {
            final DataDefController dataDefController = this.reportDefController.getDataDefController();

            final int nResultIndex = dataDefController.getResultFieldController().indexOf(oldField);
            if (nResultIndex >= 0)
            {
               dataDefController.notifyListeners(FormulaChangeKind.beforeResultFieldRemove, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, nResultIndex, -1, oldField));

               dataDefController.getResultFieldController().removeAt(nResultIndex);

               dataDefController.notifyListeners(FormulaChangeKind.afterResultFieldRemove, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, nResultIndex, -1, oldField));
            }
         }
      }

      // The new summary is inserted at iInsertIndex only when the result fields do not hold it
      // yet. Example: moving the only object that shows a sum for one group into another group's
      // section removes that sum and inserts the sum for the new group.
      if ((pNewSummaryField != null) && (pNewSummaryField instanceof ISummaryField))
      {
         IField newField = (IField)pNewSummaryField;
         final DataDefController dataDefController = this.reportDefController.getDataDefController();
         if (dataDefController.getResultFieldController().indexOf(newField) < 0)
         {
            dataDefController.notifyListeners(FormulaChangeKind.beforeResultFieldAdd, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, iInsertIndex, -1, newField));

            dataDefController.getResultFieldController().insertResultField(iInsertIndex, newField);

            dataDefController.notifyListeners(FormulaChangeKind.afterResultFieldAdd, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, iInsertIndex, -1, newField));
         }
      }
   }

   /////////////////////////////////////////////////////////////////////////////////////
   // Applies a move bag:
   //
   // "MoveGeneric_ObjectName": String.
   // "MoveGeneric_NewSectionName": String
   // "MoveGeneric_Top": Integer
   // "MoveGeneric_Left": Integer
   // "InsDelGeneric_Index": Integer
   // optionally "MoveGeneric_Bottom", "MoveGeneric_Right", "MoveGeneric_EndSectionName"
   // for drawing objects and the "ModifyClient_..." summary field entries.
   /////////////////////////////////////////////////////////////////////////////////////
   void applyMoveBag(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Applies a move bag: the object is found by name and taken out of its current section, a
      // clone is positioned and placed in the target section at the bag index, and type-specific
      // follow-ups run after insertion.
      final String objectName = (String)propertyBag.get("MoveGeneric_ObjectName");
      final String newSectionName = (String)propertyBag.get("MoveGeneric_NewSectionName");

      int newTop = ((Integer)propertyBag.get("MoveGeneric_Top")).intValue();
      int newLeft = ((Integer)propertyBag.get("MoveGeneric_Left")).intValue();
      int actualInsertPoint = ((Integer)propertyBag.get("InsDelGeneric_Index")).intValue();

      final Object oldFieldObject = propertyBag.get("ModifyClient_OldField");
      final Object newFieldObject = propertyBag.get("ModifyClient_NewField");

      ISection[] section = new ISection[1];
      int oldObjectIndex = reportDefController.findObjectIndexByName(objectName, section);
      // Removal comes first, so the insert index below is measured against the target list without
      // the object.
      IReportObject objectToDestroy = (IReportObject)section[0].getReportObjects().remove(oldObjectIndex);

      ISection detachedSection = reportDefController.findSectionByName(newSectionName);
      ReportObjects detachedSectionObjects = detachedSection.getReportObjects();
      int maxIndex = detachedSectionObjects.size();

      // Index -1, which redo bags use, and any index past the end append.
      if ((actualInsertPoint < 0) || (actualInsertPoint > maxIndex))
      {
         actualInsertPoint = maxIndex;
      }

      // The removed object itself is not reused; a clone(false) of it is positioned and inserted.
      IReportObject cloneObjectToInsert = (IReportObject)((IClone)objectToDestroy).clone(false);
      cloneObjectToInsert.setTop(newTop);
      cloneObjectToInsert.setLeft(newLeft);
      cloneObjectToInsert.setSectionName(newSectionName);

      if (cloneObjectToInsert instanceof IDrawingObject)
      {
         IDrawingObject cloneDrawingObject = (IDrawingObject)cloneObjectToInsert;
         // Drawing-only keys are optional; a missing key leaves the clone's value as it was.
         if (propertyBag.containsKey("MoveGeneric_Bottom"))
         {
            cloneDrawingObject.setBottom(((Integer)propertyBag.get("MoveGeneric_Bottom")).intValue());
         }
         if (propertyBag.containsKey("MoveGeneric_Right"))
         {
            cloneDrawingObject.setRight(((Integer)propertyBag.get("MoveGeneric_Right")).intValue());
         }
         if (propertyBag.containsKey("MoveGeneric_EndSectionName"))
         {
            cloneDrawingObject.setEndSectionName((String)propertyBag.get("MoveGeneric_EndSectionName"));
         }
      }
      // a summary field object moved to another group gets the new summary field
      else if ((cloneObjectToInsert instanceof IFieldObject) && (oldFieldObject != null) && (newFieldObject != null))
      {
         ((IFieldObject)cloneObjectToInsert).setDataSourceName(((IField)newFieldObject).getFormulaForm());
      }
      else if (cloneObjectToInsert instanceof IFieldObject)
      {
         IFieldObject fieldObjectToMove = (IFieldObject)cloneObjectToInsert;

         // Without summary entries in the bag, a field whose source kind value is 6 is re-pointed
         // at the group of the target section, but only if source and target are not the same or
         // mirrored area.
         if (FieldHelper.guessFieldTypeByFormulaForm(fieldObjectToMove.getDataSourceName()).value() == 6)
         {
            // Only change the group if the source
            // section and destination section are different
            if (isSameOrMirroredArea(section[0], detachedSection) == false)
            {
               IGroup filterGroup = this.reportDefController.getGroupForSection(detachedSection);

               GroupNameField gnf = new GroupNameField();
               gnf.setGroup(filterGroup);

               fieldObjectToMove.setDataSourceName(gnf.getFormulaForm());
            }
         }
      }
      else if (cloneObjectToInsert instanceof ITextObject)
      {
         ITextObject textObj = (ITextObject)cloneObjectToInsert;

         // Only update the text fields if the source
         // section and destination section are different
         if (isSameOrMirroredArea(section[0], detachedSection) == false)
         {
            // Text objects moving between different areas get their summary and group name
            // elements re-pointed to the target section.
            updateTextFieldElements(textObj, detachedSection);
         }
      }

      // The clone is placed in the target section before the chart and crosstab refreshes below
      // run.
      detachedSectionObjects.add(actualInsertPoint, cloneObjectToInsert);

      if (cloneObjectToInsert instanceof IChartObject)
      {
         boolean bNotify = true;

         IChartObject chartObject = (IChartObject)cloneObjectToInsert;
         IChartDefinition chartDef = chartObject.getChartDefinition();

         if (chartDef.getChartType() == ChartType.group)
         {
            int sectIndex = reportDefController.getReportSectionController().getGroupLevel(detachedSection);
            // A group chart takes the group level of its new section.
            reportDefController.refreshGroupChart(chartObject, sectIndex, bNotify);
         }
         else if (chartDef.getChartType() == ChartType.crossTab)
         {
            AreaLookup.updateCrossTabChart(chartObject, reportDefController);
         }
      }
      else if (cloneObjectToInsert instanceof ICrossTabObject)
      {
         // A moved crosstab is refreshed through AreaLookup.
         AreaLookup.refreshCrossTabObject((CrossTabObject)cloneObjectToInsert, reportDefController);
      }

      if (propertyBag.containsKey("ModifyClient_InsertFieldIndex"))
      {
         final int insertIndex = ((Integer)propertyBag.get("ModifyClient_InsertFieldIndex")).intValue();
         // Result field bookkeeping runs last, once the object shows its new source.
         updateResultFieldsForSummary(oldFieldObject, newFieldObject, insertIndex);
      }
   }


// ******************* REMOVE CODE *******************

   public void remove(IReportObject oldObject)
      throws ReportSDKException
   {
      // removeObject is called with false, which the remove action receives as its undoable flag.
      reportDefController.ensureEditable();
      this.removeObject(oldObject, false);
   }

   void removeAllObjects(ISection section)
      throws ReportSDKException
   {
      ReportObjects sectionObjects = section.getReportObjects();
      int count = sectionObjects.size();
      // Removes from the end and re-reads the size each pass, because removing one object can also
      // remove its headings or other objects from the same section.
      while (count > 0)
      {
         this.remove(sectionObjects.getReportObject(count - 1));
         count = sectionObjects.size();
      }
   }

   /**
    * @param oldObject must not be null
    */
   void removeObject(IReportObject oldObject, boolean notify)
      throws ReportSDKException
   {
      // notify is handed to the remove action as its undoable flag and to the crosstab chart
      // removal.
      if (oldObject == null)
      {
         throw new IllegalArgumentException();
      }

      // the result field is removed along with the last object that shows it
      final DataDefController dataDefController = reportDefController.getDataDefController();

      boolean bNeededToRemoveField = false;
      if (oldObject instanceof IFieldObject)
      {
         IFieldObject fieldObject = (IFieldObject)oldObject;
         String fieldObjectDataSource = fieldObject.getDataSourceName();

         // A count of zero means no object shows this source, which is treated as the object not
         // being in the report.
         int count = reportDefController.getReportObjectController().countFieldReferences(fieldObjectDataSource);
         if (count == 0)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }

         // The result position is looked up by the data source text.
         int fieldIndex = dataDefController.getResultFieldController().indexOf(fieldObjectDataSource);
         // When this is the last object showing a field that is in the result list,
         // removeResultFieldAt removes its headings and then the field and the object through one
         // command, and the generic removal below is skipped.
         if ((fieldIndex >= 0) && (count == 1))
         {
            reportDefController.getReportObjectController().removeResultFieldAt(fieldIndex);
            bNeededToRemoveField = true;
         }
      }
      else if (oldObject instanceof IBlobFieldObject)
      {
         IBlobFieldObject fieldObject = (IBlobFieldObject)oldObject;
         String fieldObjectDataSource = fieldObject.getDataSourceName();

         int count = reportDefController.getReportObjectController().countFieldReferences(fieldObjectDataSource);
         if (count == 0)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }

         int fieldIndex = dataDefController.getResultFieldController().indexOf(fieldObjectDataSource);
         if ((fieldIndex >= 0) && (count == 1))
         {
            reportDefController.getReportObjectController().removeResultFieldAt(fieldIndex);
            bNeededToRemoveField = true;
         }
      }
      else if (oldObject instanceof ICrossTabObject)
      {
         // remove related charts
         AreaLookup.removeCrossTabChart(oldObject.getName(), this, notify);
      }

      if (bNeededToRemoveField == false)
      {
         // remove the headings of a field object first
         reportDefController.getReportObjectController().removeReferencedObjects(oldObject);

         Section[] hostSection = new Section[1];
         int index = reportDefController.findReportObjectSection(oldObject, hostSection);
         // The host section and index are recorded for the bag; an object not found in any section
         // is an error.
         if ((index == -1) || (hostSection[0] == null))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
         }

         ReportObjectAction removeAction;

         if (oldObject instanceof ISubreportObject)
         {
            removeAction = new RemoveSubreportAction();
         }
         else
         {
            removeAction = new RemoveObjectAction();
         }

         removeAction.setController(reportDefController);
         // The flag passed in decides whether the remove action counts as undoable.
         removeAction.setUndoable(notify);
         PropertyBag bag = reportDefController.createInsDelBag(hostSection[0].getName(), ((IClone)oldObject).clone(true), index);

         // A subreport keeps its report document in the bag so it can be restored.
         boolean isSubreport = false;
         if (oldObject instanceof ISubreportObject)
         {
            ISubreportObject subreportObj = (ISubreportObject)oldObject;
            // A subreport removal is run by the subreport controller instead of the report
            // definition controller.
            removeAction.setController(reportDefController.getSubreportController());
            final boolean local = reportDefController.getRemoteAgent().getChannel().getAdapter().isInSameProcess();
            Strings inStrings = new Strings();
            final String subreportName = subreportObj.getSubreportName();
            inStrings.add(subreportName);
            // The request, sent with 1 when in process and 0 otherwise, returns a bag holding
            // either the subreport as a byte array or a document reference; whichever is present
            // is copied into the remove bag together with the subreport name and document.
            IXMLSerializable ixmlObject = reportDefController.sendRequest(323, (local ? 1 : 0), inStrings).getResultObj();
            if (ixmlObject instanceof PropertyBag)
            {
               PropertyBag pBag = (PropertyBag)ixmlObject;
               String byteArray = "ByteArray";
               if (pBag.containsKey(byteArray))
               {
                  bag.put(byteArray, pBag.get(byteArray));
               }
               else
               {
                  String refCol = "SubreportDocReference";
                  if (pBag.containsKey(refCol))
                  {
                     bag.put(refCol, pBag.get(refCol));
                  }
                  else
                  {
                     // no means of re-creating the subreport
                     ReportSDKException.throwReportSDKException(-2147215357, "");
                  }
               }
               bag.put("Name", subreportName);
               bag.put("Document", ((SubreportClientDocument)reportDefController.reportClientDocument.getSubreportDocument(subreportName)).getReportDocument());
            }
            isSubreport = true;
         }
         removeAction.prepare(bag);
         // executeAction gets true only for subreports.
         reportDefController.executeAction(removeAction, isSubreport);
      }
   }

   void undoInsertObject(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Undoes an insert by removing the object at the recorded index from the named section; an
      // index below zero or past the count removes the last object instead. Example: an append
      // recorded as -1 in a section now holding 4 objects removes index 3.
      final String hostSectionName = (String)propertyBag.get("InsDelGeneric_HostName");
      final int index = ((Integer)propertyBag.get("InsDelGeneric_Index")).intValue();

      ReportObjects sectionObjects = reportDefController.findSectionByName(hostSectionName).getReportObjects();

      int index2check = index;
      int countOfObjects = sectionObjects.size();
      if ((index2check < 0) || (index2check > countOfObjects))
      {
         index2check = countOfObjects - 1;
      }

      IReportObject correctObjectToRemove = sectionObjects.getReportObject(index2check);
      sectionObjects.remove(index2check);

      if (correctObjectToRemove instanceof IChartObject)
      {
         // A removed chart is detached from any crosstab it belonged to.
         AreaLookup.detachCrossTabChart((IChartObject)correctObjectToRemove, reportDefController);
      }
   }

   void removeReferencedObjects(IReportObject fieldObjectToDestroy)
      throws ReportSDKException
   {
      // Only field and blob field objects have dependants here: linked headings first, then a
      // static heading text, each removed with notify false.
      if ((fieldObjectToDestroy instanceof IFieldObject) || (fieldObjectToDestroy instanceof IBlobFieldObject))
      {
         // locate and remove field headings that reference this field
         ReportObjects fieldHeadings = reportDefController.getReportObjectController().findFieldHeadings(fieldObjectToDestroy);
         int nHeadingSize = fieldHeadings.size();
         for (int i = 0; i < nHeadingSize; i++)
         {
            removeObject(fieldHeadings.getReportObject(i), false);
         }

         // also remove a static heading text object
         ITextObject headingObject = findHeadingTextObject(fieldObjectToDestroy);
         if (headingObject != null)
         {
            removeObject(headingObject, false);
         }
      }
   }

   // Removes a result field together with the field object showing it.
   void removeResultFieldAt(int index)
      throws ReportSDKException
   {
      // Removes the result field at index together with the object showing it. The object is found
      // by the field's formula, its headings are removed, and for a summary field every group
      // filter item, record sort and group sort using it is dropped first.
      final DataDefController dataDefController = reportDefController.getDataDefController();
      IField fieldObjectToDestroy = dataDefController.getDataDefinition().getResultFields().getField(index);
      final String dataSource = fieldObjectToDestroy.getFormulaForm();

      // find the field object showing that field
      Section[] hostingSectionIWant = new Section[1];
      // findFieldObjectBySource fills the section array and returns the object's index in that
      // section.
      int indexDummy = reportDefController.findFieldObjectBySource(dataSource, hostingSectionIWant);

      ISection hostingSectionGot = hostingSectionIWant[0];
      IReportObject targetReportObject = hostingSectionGot.getReportObjects().getReportObject(indexDummy);

      removeReferencedObjects(targetReportObject);

      // A summary field is first removed from group filters and sorts.
      if (fieldObjectToDestroy instanceof ISummaryField)
      {
         // Filter removal can return an earlier index to continue from; the search restarts there
         // so no reference is missed.
         int nIndex = dataDefController.getGroupFilterController().indexOfReference(FilterType.group, 0, fieldObjectToDestroy);
         while (nIndex >= 0)
         {
            int nNextIndex = dataDefController.getGroupFilterController().removeFilterItem(FilterType.group, nIndex, true);
            if ((nNextIndex != -1) && (nNextIndex < nIndex))
            {
               nIndex = nNextIndex;
            }
            nIndex = dataDefController.getGroupFilterController().indexOfReference(FilterType.group, nIndex, fieldObjectToDestroy);
         }

         nIndex = dataDefController.getRecordSortController().indexOfReference(0, fieldObjectToDestroy);
         while (nIndex >= 0)
         {
            // After removeAt the next reference is searched from the same index, since the
            // following entries moved down by one.
            dataDefController.getRecordSortController().removeAt(nIndex);

            nIndex = dataDefController.getRecordSortController().indexOfReference(nIndex, fieldObjectToDestroy);
         }

         nIndex = dataDefController.getGroupSortController().indexOfReference(0, fieldObjectToDestroy);
         while (nIndex >= 0)
         {
            dataDefController.getGroupSortController().removeAt(nIndex);

            nIndex = dataDefController.getGroupSortController().indexOfReference(nIndex, fieldObjectToDestroy);
         }
      }

      // The object's index may have changed by now.
      int newIndex = reportDefController.findFieldObjectBySource(dataSource, hostingSectionIWant);

      final FieldRemoveCommand removeFieldCommand = new FieldRemoveCommand();

      // "InsDelGeneric_HostName": String.
      // "Field": IField
      // "FieldIndex": Integer
      // "InsDelGeneric_Object": IReportObject
      // "InsDelGeneric_Index": Integer
      PropertyBag removeBag = new PropertyBag();
      // Bag keys match restoreFieldObject and removeFieldObject: the field and its position in the
      // result list, the object and its position in the section.
      removeBag.put("InsDelGeneric_HostName", hostingSectionGot.getName());
      removeBag.put("Field", ((IClone)fieldObjectToDestroy).clone(true));
      removeBag.put("FieldIndex", new Integer(index));
      removeBag.put("InsDelGeneric_Object", ((IClone)targetReportObject).clone(true));
      removeBag.put("InsDelGeneric_Index", new Integer(newIndex));

      removeFieldCommand.setController(reportDefController);
      removeFieldCommand.prepare(removeBag);
      reportDefController.executeCommand(removeFieldCommand);
   }

   /////////////////////////////////////////////////////////////////////////////
   // Remove Field object together with its result field.
   // Assumes the following existence in the passed in bag.
   // "InsDelGeneric_HostName": String that has section name in it.
   // "InsDelGeneric_Index":  Integer containing the object's place.
   // "InsDelGeneric_Object": Clone of the object.
   // "Field": IField.
   // "FieldIndex": Integer -- place within the result fields.
   /////////////////////////////////////////////////////////////////////////////
   void removeFieldObject(PropertyBag propertyBag)
      throws ReportSDKException
   {
      // Applies a field remove bag: the object is removed at the recorded index, then the result
      // field at FieldIndex, between before and after listener events.
      final String hostName = (String)propertyBag.get("InsDelGeneric_HostName");

      propertyBag.get("InsDelGeneric_Object");
      int index = ((Integer)propertyBag.get("InsDelGeneric_Index")).intValue();

      IField field = (IField)propertyBag.get("Field");
      int fieldListPos = ((Integer)propertyBag.get("FieldIndex")).intValue();

      reportDefController.findSectionByName(hostName).getReportObjects().remove(index);

      DataDefController dataDefController = reportDefController.getDataDefController();

      dataDefController.notifyListeners(FormulaChangeKind.beforeResultFieldRemove, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, fieldListPos, -1, field));

      dataDefController.getResultFieldController().removeAt(fieldListPos);

      dataDefController.notifyListeners(FormulaChangeKind.afterResultFieldRemove, new DataDefControllerEvent(dataDefController, DataDefEventType.resultField, fieldListPos, -1, field));
   }

   /**
    * Validates the blob field object and names it after its field when the name is empty.
    */
   private void initBlobFieldName(IBlobFieldObject blobFieldObject)
      throws ReportSDKException
   {
      // The blob object is fully validated before it is named.
      this.validateBlobField(blobFieldObject);

      String fieldName = blobFieldObject.getName();

      // Only an empty name is replaced; a null name is left for validateNewObject, which names
      // objects still lacking one after its checks.
      if ((fieldName != null) && (fieldName.length() == 0))
      {
         final IField foundField = reportDefController.getDataDefController().findFieldByFormulaName(blobFieldObject.getDataSourceName());

         blobFieldObject.setName(reportDefController.createObjectName(foundField));
      }
   }

   private void validateBlobField(IBlobFieldObject blobFieldObject)
      throws ReportSDKException
   {
      // The source must be non-empty, resolve by formula name, be a database field and have the
      // blob value type; crop values are checked last.
      String fieldName = blobFieldObject.getDataSourceName();
      if ((fieldName == null) || (fieldName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      IField field = reportDefController.getDataDefController().findFieldByFormulaName(fieldName);
      if (field == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      if (field.getKind() != FieldKind.DBField)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }

      if (field.getType() != FieldValueType.blobField)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
      }

      // validate crop information
      this.validateGraphicCrop((IGraphicObject)blobFieldObject);
   }

   // A group name field element shows the group of the section it is in.
   private void updateGroupNameElement(IParagraphFieldElement fieldElement, ISection hostSection)
      throws ReportSDKException
   {
      // Null arguments are ignored.
      if ((fieldElement == null) || (hostSection == null))
      {
         return;
      }

      String dataSourceName = fieldElement.getDataSource();
      FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);
      // Only group name elements change; the element is rewritten when the host's group gives a
      // different formula, ignoring case, and a host with no group leaves the element as it is.
      if (fieldKind == FieldKind.groupNameField)
      {
         IGroup foundGroup = this.reportDefController.getGroupForSection(hostSection);
         if (foundGroup != null)
         {
            GroupNameField gnf = new GroupNameField();
            gnf.setGroup(foundGroup);

            String updatedDataSource = gnf.getFormulaForm();
            if (! dataSourceName.equalsIgnoreCase(updatedDataSource))
            {
               fieldElement.setDataSource(updatedDataSource);
            }
         }
      }
   }

   // A summary field element summarizes over the group of the section it is in.
   private void updateSummaryElement(IParagraphFieldElement fieldElement, ISection targetSection)
      throws ReportSDKException
   {
      // Summary elements are re-pointed to the group of the target section; unknown summaries are
      // parsed, and a source that neither resolves nor parses is an error.
      if ((fieldElement == null) || (targetSection == null))
      {
         return;
      }

      String dataSourceName = fieldElement.getDataSource();
      final FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(dataSourceName);
      if (fieldKind == FieldKind.summaryField)
      {
         IField field = reportDefController.getDataDefController().findFieldByFormulaName(dataSourceName);
         if (field == null)
         {
            // a summary field that is not yet known is parsed from its formula form
            field = reportDefController.getDataDefController().parseSummaryField(dataSourceName);
         }

         if (field == null)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }

         ISummaryField relocatedSummary = relocateSummaryField((ISummaryField)field, targetSection);

         // A null relocation means the summary already uses the target's group, so the element
         // keeps its text.
         if (relocatedSummary != null)
         {
            fieldElement.setDataSource(relocatedSummary.getFormulaForm());
         }
      }
   }

   // Makes a summary field object summarize over the group of the target section.
   private ISummaryField updateSummaryFieldObject(IFieldObject pFieldObj, ISection targetSection)
      throws ReportSDKException
   {
      // Returns the relocated summary, or null when the source is not a summary or already matches
      // the target section's group; the object's data source is rewritten only in the relocated
      // case.
      final DataDefController dataDefController = reportDefController.getDataDefController();
      ISummaryField relocatedSummaryField = null;

      final String stFieldName = pFieldObj.getDataSourceName();
      final FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(stFieldName);
      if (fieldKind == FieldKind.summaryField)
      {
         IField genericField = dataDefController.findFieldByFormulaName(stFieldName);
         if (genericField == null)
         {
            // a summary field that is not yet known is parsed from its formula form
            genericField = reportDefController.getDataDefController().parseSummaryField(stFieldName);
            if (genericField != null)
            {
               pFieldObj.setFieldValueType(genericField.getType());
            }
         }

         if (genericField == null)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }

         relocatedSummaryField = relocateSummaryField((ISummaryField)genericField, targetSection);
         if (relocatedSummaryField != null)
         {
            pFieldObj.setDataSourceName(relocatedSummaryField.getFormulaForm());
         }
      }

      return relocatedSummaryField;
   }

   /**
    * @return a copy of the summary field that summarizes over the group of the target section,
    * or null when the summary field already does
    */
   private ISummaryField relocateSummaryField(ISummaryField summary, ISection targetSection)
      throws ReportSDKException
   {
      // Group levels are one-based against the group list: level n pairs with groups[n-1], level 0
      // with no group, and a summary without a group has index -1. Example: a summary over
      // groups[1] moved to a level 2 section returns null; to level 3 it gets groups[2]; to level
      // 0 it loses its group.
      IDataDefinition dataDef = reportDefController.getDataDefController().getDataDefinition();
      final IGroup sourceGroup = summary.getGroup();
      final Groups groups = dataDef.getGroups();
      int groupIndex = -1;
      if (sourceGroup != null)
      {
         groupIndex = groups.findIndexOf(sourceGroup);
      }

      ISummaryField retVal = null;

      int newSectionIndex = reportDefController.getReportSectionController().getGroupLevel(targetSection);
      if (newSectionIndex != (groupIndex + 1))
      {
         // A clone is changed, never the summary passed in.
         retVal = (ISummaryField)((IClone)summary).clone(true);

         if (newSectionIndex == 0)
         {
            retVal.setGroup(null);
         }
         else
         {
            retVal.setGroup(groups.getGroup(newSectionIndex - 1));
         }

         // the second group for a percentage has to stay above the new group
         if (retVal.isPercentageSummary() && (retVal.getSecondGroupForPercentage() != null))
         {
            // The second percentage group must sit above the new group. Example at level 3 (group
            // index 2): a second group at index 2 or higher is replaced by groups[1], one at index
            // 0 or 1 is kept; at level 1 or below it is cleared.
            int curGrpIndex = newSectionIndex - 1;
            if (curGrpIndex <= 0)
            {
               retVal.setSecondGroupForPercentage(null);
            }
            else if (curGrpIndex <= groups.findIndexOf(retVal.getSecondGroupForPercentage()))
            {
               retVal.setSecondGroupForPercentage(groups.getGroup(curGrpIndex - 1));
            }
         }

         if (retVal.isSummarizedAcrossHierarchy())
         {
            // only a hierarchically sorted group can be summarized across its hierarchy
            if ((retVal.getGroup() == null) || (retVal.getGroup().getOptions().isSortedHierarchically() == false))
            {
               retVal.setSummarizedAcrossHierarchy(false);
            }
         }
      }

      return retVal;
   }

   /**
    * Accepts finite sizes above 0 up to 1638; e.g. 0, -1, NaN, infinity and 1638.5 are refused,
    * while 1638 passes.
    */
   private boolean isValidFontSize(float fSize)
   {
      boolean bRetVal = true;

      if ((fSize <= 0) || Float.isNaN(fSize) || Float.isInfinite(fSize) || (fSize > 1638.0F))
      {
         bRetVal = false;
      }

      return bRetVal;
   }

   /**
    * Validates the field data source, field type, font size and number format
    */
   private void validateFieldObject(IFieldObject fieldObject)
      throws ReportSDKException
   {
      // Checks done for any field object: a non-empty source of a known kind, a valid font size, a
      // data field that exists with the same kind or an existing group for a group name source,
      // and the numeric format.
      String fieldName = fieldObject.getDataSourceName();
      if ((fieldName == null) || (fieldName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(fieldName);

      if (fieldKind == FieldKind.unknownField)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }

      IFontColor fontColor = fieldObject.getFontColor();
      if (fontColor != null)
      {
         float fSize = fontColor.getIFont().getSize();
         if (!isValidFontSize(fSize))
         {
            Object[] objArray = { String.valueOf(fSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
         }
      }

      final DataDefController dataDefController = reportDefController.getDataDefController();

      if (isDataFieldKind(fieldKind))
      {
         IField targetField = dataDefController.findFieldByFormulaName(fieldName);

         // An unknown summary may still be valid if its formula parses.
         if ((targetField == null) && (fieldKind == FieldKind.summaryField))
         {
            targetField = reportDefController.getDataDefController().parseSummaryField(fieldName);
         }

         if (targetField == null)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }

         // getFieldKind compares the found field's own kind with the kind guessed from the formula
         // text; they must agree.
         if (getFieldKind(targetField) != fieldKind)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
         }
      }
      else if (fieldKind == FieldKind.groupNameField)
      {
         // Group name sources only need a group with that field name to exist; whether it fits the
         // section is checked elsewhere.
         this.validateGroupNameField(fieldName);
      }

      this.validateFieldFormat(fieldObject);
   }

   private void validateNewFieldObject(ISection host, IFieldObject fieldObject)
      throws ReportSDKException
   {
      // Runs the general field checks, then the rules for a new object in host: an unknown value
      // type is filled from the field, summaries are refused in page header, page footer and
      // detail sections, group name fields must match the host's group, and an unnamed object is
      // named.
      this.validateFieldObject(fieldObject);

      String fieldName = fieldObject.getDataSourceName();

      final DataDefController dataDefController = reportDefController.getDataDefController();
      FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(fieldName);
      IField targetField = null;
      if (isDataFieldKind(fieldKind))
      {
         targetField = dataDefController.findFieldByFormulaName(fieldName);

         if ((targetField == null) && (fieldKind == FieldKind.summaryField))
         {
            targetField = reportDefController.getDataDefController().parseSummaryField(fieldName);
            if (targetField != null)
            {
               fieldObject.setFieldValueType(targetField.getType());
            }
         }

         if (targetField == null)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
         }

         if (getFieldKind(targetField) != fieldKind)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
         }

         // an unknown value type is taken from the field
         if (fieldObject.getFieldValueType() != targetField.getType())
         {
            // Only an unknown value type is filled in; any other mismatch is refused.
            if (fieldObject.getFieldValueType() == FieldValueType.unknownField)
            {
               fieldObject.setFieldValueType(targetField.getType());
            }
            else
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldValueType", this.locale));
            }
         }

         // page header, page footer and detail sections don't accept summary fields
         if (fieldKind == FieldKind.summaryField)
         {
            if ((host.getKind() == AreaSectionKind.pageHeader) || (host.getKind() == AreaSectionKind.pageFooter) || (host.getKind() == AreaSectionKind.detail))
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_AddSummaryFieldObjectFailed", this.locale));
            }
         }
      }
      else if (fieldKind == FieldKind.groupNameField)
      {
         this.validateGroupNameForSection(host, fieldName);
      }

      // make up a name if none was given
      if ((fieldObject.getName() == null) || (fieldObject.getName().length() == 0))
      {
         // Group name objects get a unique name from a fixed base; others are named after their
         // field when one was found.
         if (fieldKind == FieldKind.groupNameField)
         {
            fieldObject.setName(reportDefController.makeUniqueName("GroupNameField"));
         }
         else
         {
            if (targetField != null)
            {
               fieldObject.setName(reportDefController.createObjectName(targetField));
            }
            else
            {
               // Objects whose source kind is neither a data field nor a group name have no field
               // to be named after and get a generated name.
               fieldObject.setName(reportDefController.generateObjectName(ReportObjectKind.field));
            }
         }
      }
   }

   private void validateGroupNameField(String groupFormula)
      throws ReportSDKException
   {
      // The group is looked up by the field name inside the group name formula, searching from
      // index 0.
      final String name = GroupNameHelper.getFieldNameFromGroupName(groupFormula);
      if (reportDefController.getDataDefController().getGroupController().findGroupIndex(0, name) < 0)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }
   }

   private void validateGroupNameForSection(ISection hostSection, String fieldName)
      throws ReportSDKException
   {
      // Both parts of the group name formula are taken out first: the field name, and the
      // condition information used for date groups.
      final String targetGroupDateConditionInfo = GroupNameHelper.getConditionInfoFromGroupName(fieldName);
      final String targetGroupFieldName = GroupNameHelper.getFieldNameFromGroupName(fieldName);

      this.validateGroupNameField(fieldName);

      IGroup foundGroup = this.reportDefController.getGroupForSection(hostSection);
      // The host must have a group, and that group's condition field must have the formula named
      // in the group name, ignoring case.
      if (foundGroup == null)
      {
         // no corresponding group found here
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }
      IField conditionField = foundGroup.getConditionField();
      if (targetGroupFieldName.equalsIgnoreCase(conditionField.getFormulaForm()) == false)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
      }

      // For date-time groups the condition part must also be present and equal, ignoring case, to
      // the formula of the group's date condition.
      if (FieldHelper.isDateTimeType(conditionField.getType()))
      {
         // further verify the date condition info.
         if ((targetGroupDateConditionInfo == null) || (targetGroupDateConditionInfo.length() == 0) ||
            (! targetGroupDateConditionInfo.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)foundGroup.getOptions()).getDateCondition()))))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_MoveGroupNameFieldObjectFailed", this.locale));
         }
      }
   }

   /**
    * Validates the new object, checking its name for uniqueness,
    * and names it when no name was given
    */
   void validateNewObject(ISection section, IReportObject newObject)
      throws ReportSDKException
   {
      // Runs the checks every new object must pass, then the kind-specific check, and only then
      // names an unnamed object.
      final ReportObjectKind objKind = newObject.getKind();

      String objectName = newObject.getName();
      if ((objectName != null) && (objectName.length() > 0))
      {
         // A given name must be a valid object name and unused in the report; a null or empty name
         // is left for the naming step at the end.
         this.reportDefController.validateName(objectName, ReportSDKError.invalidReportObjectName);

         boolean alreadyExists = reportDefController.isObjectExist(objectName);

         if (alreadyExists)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213281, SDKResourceManager.getString("Error_ObjectAlreadyExists", this.locale));
         }
      }

      // The following values cannot be negative.
      if ((newObject.getTop() < 0) || (newObject.getLeft() < 0) || (newObject.getHeight() < 0) || (newObject.getWidth() < 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      // Hyperlink validation
      this.validateHyperlink(newObject);

      // The kind value selects the check; kinds not listed are refused, and value 5 is always
      // refused with the subreport message.
      switch (objKind.value())
      {
         case 1:
            this.validateNewFieldObject(section, (IFieldObject)newObject);
            break;
         case 12:
            this.validateFieldHeading((IFieldHeadingObject)newObject);
            // a field heading is also validated as a text object
         case 2:
            this.validateTextObject((ITextObject)newObject);
            break;
         case 3:
            // Drawings are checked against the target section's name, so a bottom above the top is
            // only refused when they start and end there.
            this.validateLineObjectSection((ILineObject)newObject, section.getName());
            break;
         case 4:
            this.validateBoxObjectSection((IBoxObject)newObject, section.getName());
            break;
         case 5:
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_SubreportObjectCannotBeAdded", this.locale));
            break;
         case 6:
            validatePicture((IPictureObject)newObject);
            break;
         case 7:
            // Charts go through validateChartAdd, which also checks the section kind and chart
            // type.
            validateChartAdd(section, (IChartObject)newObject);
            break;
         case 8:
            validateCrossTabSection(section, (ICrossTabObject)newObject);
            break;
         case 9:
            // Blob objects are validated and named after their field when their name is empty.
            this.initBlobFieldName((IBlobFieldObject)newObject);
            break;
         default:
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
      }

      if ((newObject.getName() == null) || (newObject.getName().length() == 0))
      {
         // Naming comes last, so kind-specific checks that already named the object keep that
         // name.
         newObject.setName(reportDefController.generateObjectName(objKind));
      }
   }

   private void validateChartModify(IChartObject oldChart, IChartObject newChart)
      throws ReportSDKException
   {
      // Validates a chart change and adjusts the new definition in place: sorts on dropped
      // summaries are moved, and percentage groups no longer in the chart are cleared, before the
      // full chart validation runs.
      IChartDefinition oldChartDef = oldChart.getChartDefinition();
      IChartDefinition newChartDef = newChart.getChartDefinition();

      // the type may only change to a detail chart
      ChartType oldType = oldChartDef.getChartType();
      ChartType newType = newChartDef.getChartType();
      // Any type may become a detail chart; otherwise the type must stay. Example: group to detail
      // passes, detail to group fails.
      if ((oldType != newType) && (newType != ChartType.detail))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidTypeForModify", this.locale));
      }

      Fields oldDataFields = oldChartDef.getDataFields();
      Fields dataFields = newChartDef.getDataFields();

      // if the data fields changed, fix sorts on summaries that are gone
      if ((dataFields.size() < oldDataFields.size()) || (! dataFields.hasContent(oldDataFields)))
      {
         // The conditions collected are the new chart's own, so changes to their sorts land in the
         // new definition.
         GridConditions condOld = new GridConditions();
         condOld.addAll(newChartDef.getGroups());
         condOld.addAll(newChartDef.getSeries());

         for (int i = 0; i < condOld.size(); i++)
         {
            IGridCondition cond = condOld.getGridCondition(i);
            if (isSortFieldInFields(cond, dataFields) == false)
            {
               ISummaryFieldBase oldSortField = (ISummaryFieldBase)cond.getSort().getSortField();

               int oldIndex = oldDataFields.findIndexOf(oldSortField);

               // a summary at the same place over the same field takes over the sort
               boolean foundSummary = false;
               // A summary at the same position in the new list that summarizes the same field,
               // ignoring case, takes over the sort; otherwise the condition sorts ascending on
               // its condition field.
               if ((oldIndex >= 0) && (oldIndex < dataFields.size()))
               {
                  IField newDataField = dataFields.getField(oldIndex);
                  if (newDataField instanceof ISummaryFieldBase && oldSortField.getSummarizedField().getFormulaForm()
                        .equalsIgnoreCase(((ISummaryFieldBase)newDataField).getSummarizedField().getFormulaForm()))
                  {
                     cond.getSort().setSortField(newDataField);
                     foundSummary = true;
                  }
               }
               if (!foundSummary)
               {
                  // otherwise sort ascending on the condition field
                  ISort newSortField = new Sort();
                  newSortField.setSortField(cond.getGroup().getConditionField());
                  newSortField.setDirection(SortDirection.ascendingOrder);
                  cond.setSort(newSortField);
               }
            }
         }
      }

      // reset percentage groups that are no longer in the chart
      if ((newChartDef.getGroups().hasContent(oldChartDef.getGroups()) == false)
         || (newChartDef.getSeries().hasContent(oldChartDef.getSeries()) == false))
      {
         Fields newFields = newChartDef.getDataFields();
         for (int i = 0; i < newFields.size(); i++)
         {
            if (newFields.get(i) instanceof SummaryField)
            {
               SummaryField ssumfield = (SummaryField)newFields.get(i);
               // A second percentage group is cleared when no group condition of the chart uses
               // it, and always when the chart has no series.
               if (isGroupInChart(newChartDef, ssumfield.getSecondGroupForPercentage()) == false)
               {
                  ssumfield.setSecondGroupForPercentage(null);
               }
               if (newChartDef.getSeries().size() == 0)
               {
                  ssumfield.setSecondGroupForPercentage(null);
               }
            }
         }
      }

      // Full validation is given the old chart so data fields already in it are not checked again.
      validateChartObject(oldChart, newChart);
   }

   /**
    * @return true if the group is null or one of the chart's group conditions uses it
    */
   private boolean isGroupInChart(IChartDefinition chartDef, IGroup group)
   {
      // Only group conditions are searched, not series; a null group counts as present.
      assert chartDef != null;

      if (group == null)
      {
         return true;
      }

      for (int i = 0; i < chartDef.getGroups().size(); i++)
      {
         if (group.hasContent(chartDef.getGroups().getGridCondition(i).getGroup()))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * @return true unless the condition sorts on a summary that is not among the fields
    */
   boolean isSortFieldInFields(IGridCondition cond, Fields fields)
   {
      // A null condition and a sort on a non-summary field always pass; a summary sort passes only
      // if some summary in fields is the same summary.
      if (cond == null)
      {
         return true;
      }

      ISort sort = cond.getSort();
      if (sort.getSortField() instanceof ISummaryFieldBase)
      {
         ISummaryFieldBase oldSortField = (ISummaryFieldBase)sort.getSortField();
         for (int i = 0; i < fields.size(); i++)
         {
            IField fld = fields.getField(i);
            if (fld instanceof ISummaryFieldBase)
            {
               if (FieldHelper.isSameSummary(oldSortField, (ISummaryFieldBase)fld))
               {
                  return true;
               }
            }
         }
         return false;
      }
      return true;
   }

   private void validateFontColor(IFontColor fontColor)
      throws ReportSDKException
   {
      // A null font colour is skipped.
      if (fontColor != null)
      {
         float fSize = fontColor.getIFont().getSize();
         if (! isValidFontSize(fSize))
         {
            Object[] objArray = { String.valueOf(fSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
         }
      }
   }

   /**
    * Validates the chart object; plain data fields are replaced by summaries over them.
    *
    * @param oldChart may be null; data fields already in it are not checked again
    * @param newChart is the object to be validated
    */
   private void validateChartObject(IChartObject oldChart, IChartObject newChart)
      throws ReportSDKException
   {
      // Checks the fonts of the text options, then, for a group type of value 0, the group and
      // series conditions and every data field; plain data fields are wrapped into summaries in
      // the new chart's own list.
      final DataDefController dataDefController = reportDefController.getDataDefController();

      IChartDefinition newChartDef = newChart.getChartDefinition();

      if ((newChart.getChartStyle() != null) && (newChart.getChartStyle().getTextOptions() != null))
      {
         IChartTextOptions textOptions = newChart.getChartStyle().getTextOptions();
         validateFontColor(textOptions.getDataLabelFont());
         validateFontColor(textOptions.getDataTitleFont());
         validateFontColor(textOptions.getFootnoteFont());
         validateFontColor(textOptions.getGroupLabelFont());
         validateFontColor(textOptions.getGroupTitleFont());
         validateFontColor(textOptions.getLegendFont());
         validateFontColor(textOptions.getSeriesTitleFont());
         validateFontColor(textOptions.getSubtitleFont());
         validateFontColor(textOptions.getTitleFont());
      }

      if (newChartDef.getGroupType().value() == 0)
      {
         Fields dataFields = newChartDef.getDataFields();
         final int dataFieldsSize = dataFields.size();
         final boolean isGroupChart = (newChartDef.getChartType().value() == 0);
         GridConditions groups = newChartDef.getGroups();

         // A new chart checks all its conditions; a modified chart checks them only when they are
         // non-empty and differ from the old chart's.
         if (oldChart == null)
         {
            this.validateGridConditions(groups, isGroupChart, dataFields);
         }
         else if ((groups != null) && (groups.size() > 0) && (groups.hasContent(oldChart.getChartDefinition().getGroups()) == false))
         {
            this.validateGridConditions(groups, isGroupChart, dataFields);
         }

         GridConditions series = newChartDef.getSeries();
         if (oldChart == null)
         {
            this.validateGridConditions(series, isGroupChart, dataFields);
         }
         else if ((series != null) && (series.size() > 0) && (series.hasContent(oldChart.getChartDefinition().getSeries()) == false))
         {
            this.validateGridConditions(series, isGroupChart, dataFields);
         }

         for (int i = 0; i < dataFieldsSize; i++)
         {
            IField preloadedField = dataFields.getField(i);

            // a field already in the old chart is not checked again
            if ((oldChart == null) || ! this.isFieldInChart(preloadedField, oldChart))
            {
               if (preloadedField == null)
               {
                  ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidChartDataFields", this.locale));
               }

               // A plain field is replaced by a sum (numeric) or count over it.
               if (! (preloadedField instanceof ISummaryFieldBase) && ! (preloadedField instanceof IFormulaField))
               {
                  // Example: a numeric field becomes a sum over it, a string field a count over
                  // it.
                  ISummaryField newSummaryField = new SummaryField();

                  newSummaryField.setSummarizedField(preloadedField);
                  newSummaryField.setOperation(FieldHelper.isNumericType(preloadedField.getType()) ? SummaryOperation.sum : SummaryOperation.count);

                  // The wrapped summary replaces the field in the new chart's list, so the
                  // caller's object changes.
                  dataFields.set(i, newSummaryField);
                  preloadedField = newSummaryField;
               }

               if (preloadedField instanceof ISummaryField)
               {
                  ISummaryField summaryField = (ISummaryField)preloadedField;
                  // A summary must summarize a field that resolves in the report; a secondary
                  // summarized field, when present, must resolve too.
                  if (dataDefController.resolveField(summaryField.getSummarizedField()) == null)
                  {
                     ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidSummaryFieldSummarizedField", this.locale));
                  }

                  IField clonedFld = summaryField.getSecondarySummarizedField();
                  if ((dataDefController.resolveField(clonedFld) == null) && (clonedFld != null))
                  {
                     ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidSecondarySummarizedField", this.locale));
                  }

                  // Percentage summaries need their second group among the chart's group
                  // conditions, and a chart with series if a second group is set.
                  if (summaryField.isPercentageSummary() == true)
                  {
                     IGroup secondGroupForPercentage = summaryField.getSecondGroupForPercentage();

                     if (isGroupInChart(newChartDef, secondGroupForPercentage) == false)
                     {
                        ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_SecondGroupForPercentageDoesNotExistInChart", this.locale));
                     }

                     if (secondGroupForPercentage != null)
                     {
                        if (newChartDef.getSeries().size() == 0)
                        {
                           ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_SecondGroupForPercentageInChartWithoutSeries", this.locale));
                        }
                     }
                  }
               }
               else
               {
                  // Non summary field, check if it is
                  // an existing field in the document.
                  if (dataDefController.resolveField(preloadedField) == null)
                  {
                     ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_InvalidChartDataFields", this.locale));
                  }
               }

               // Every data field checked must end up with a numeric value type.
               if (! FieldHelper.isNumericType(preloadedField.getType()))
               {
                  ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_NonNumericChartDataFields", this.locale));
               }
            }
         }
      }
   }

   /**
    * @return true if field is contained in host chart
    */
   private boolean isFieldInChart(IField preField, IChartObject host)
   {
      // Null arguments give false; fields are compared with DataDefinitionHelper.areEqualFields.
      if ((preField == null) || (host == null))
      {
         return false;
      }

      Fields dataFields = host.getChartDefinition().getDataFields();
      for (int i = 0; i < dataFields.size(); i++)
      {
         if (DataDefinitionHelper.areEqualFields(preField, dataFields.getField(i)))
         {
            return true;
         }
      }
      return false;
   }

   private void validateChartAdd(ISection section, IChartObject newChart)
      throws ReportSDKException
   {
      // only a detail chart can be added, and only to a group or report header/footer
      validateChartObject(null, newChart);

      // The object is validated before the section and type checks, so its data fields may already
      // be wrapped when the add is refused.
      if (this.isDetailLikeKind(section.getKind()))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidSection", this.locale));
      }

      if (newChart.getChartDefinition().getChartType() != ChartType.detail)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213287, SDKResourceManager.getString("Error_ChartInvalidTypeForAdd", this.locale));
      }
   }

   /**
    * Sets group index 0 on the first group condition, 1 on the first series condition and 0 on
    * every second percentage group of the summaries; only detail charts are expected, which the
    * asserts check when enabled.
    */
   private void applyDetailChartIndices(IChartDefinition chartDef)
   {
      assert chartDef != null;

      assert (chartDef.getChartType() == ChartType.detail);
      if (chartDef.getGroups().size() > 0)
      {
         ((Group)chartDef.getGroups().getGridCondition(0).getGroup()).setGroupIndex(0);
      }
      if (chartDef.getSeries().size() > 0)
      {
         ((Group)chartDef.getSeries().getGridCondition(0).getGroup()).setGroupIndex(1);
      }

      Fields flds = chartDef.getDataFields();
      for (int i = 0; i < flds.size(); i++)
      {
         if (flds.get(i) instanceof ISummaryField)
         {
            IGroup gp = ((ISummaryField)flds.get(i)).getSecondGroupForPercentage();
            if (gp != null)
            {
               ((Group)gp).setGroupIndex(0);
            }
         }
      }
   }

   /**
    * Validates the given grid conditions of a chart
    */
   void validateGridConditions(GridConditions gridConditions, boolean bIsGroupChart, Fields fields)
      throws ReportSDKException
   {
      // Stops at the first condition that fails, with the chart condition error.
      for (int i = 0, iC = gridConditions.size(); i < iC; i++)
      {
         this.validateGridCondition(gridConditions.getGridCondition(i), bIsGroupChart, fields, ReportSDKError.invalidChartObject, "Error_InvalidChartConditionFields");
      }
   }

   /**
    * Makes sure the group and sort of this grid condition exist in the report;
    * otherwise throws with the given error and resource key
    */
   void validateGridCondition(IGridCondition condition,  boolean bIsGroupChart, Fields fields, ReportSDKError errId, String szTag)
      throws ReportSDKException
   {
      // Both the group and the sort are checked before reporting, and a failure throws with the
      // caller's error id and message key.
      final DataDefController dataDefController = this.reportDefController.getDataDefController();
      final GroupSortController groupSortController = dataDefController.getGroupSortController();
      boolean bails = false;

      IGroup group = condition.getGroup();
      // Group charts need a matching group and a matching sort in the data definition; other
      // charts need a condition field that resolves and can be grouped on, and a summary sort must
      // be among the chart's fields.
      if (bIsGroupChart)
      {
         if (dataDefController.findMatchingGroup(group) == null)
         {
            bails = true;
         }
      }
      else
      {
         IField field = group.getConditionField();

         if ((dataDefController.resolveField(field) == null) || (FieldHelper.canGroupOn(field) == false))
         {
            bails = true;
         }
      }

      ISort sort = condition.getSort();
      if (bIsGroupChart)
      {
         if (dataDefController.findMatchingSort(sort, true) == null)
         {
            bails = true;
         }
      }
      else
      {
         groupSortController.findMatchingSort(group, sort, true);
         if (isSortFieldInFields(condition, fields) == false)
         {
            bails = true;
         }
      }

      if (bails)
      {
         ReportDefControllerException.throwReportDefControllerException(errId.value(), SDKResourceManager.getString(szTag, this.locale));
      }
   }

   private void validateDrawingObject(IDrawingObject d)
      throws ReportSDKException
   {
      // The end section must exist, thickness, right and bottom must not be negative, and every
      // border side must use an accepted style.
      this.checkSectionExists(d.getEndSectionName());

      if (d.getLineThickness() < 0)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      if ((d.getRight() < 0) || (d.getBottom() < 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      IBorder border = d.getBorder();

      this.validateLineStyle(border.getLeftLineStyle());
      this.validateLineStyle(border.getRightLineStyle());
      this.validateLineStyle(border.getTopLineStyle());
      this.validateLineStyle(border.getBottomLineStyle());

      // Dashed and dotted lines get thickness 0, and the border colour is always set to the line
      // colour.
      LineStyle lineStyle = d.getLineStyle();
      if ((lineStyle == LineStyle.dashedLine) || (lineStyle == LineStyle.dottedLine))
      {
         // set line thickness to 0 for dashed or dotted
         d.setLineThickness(0);
      }
      // The border draws the line, so it takes the line color.
      border.setBorderColor(d.getLineColor());
   }

   /**
    * Accepts styles of value 0, 1, 3 and 4; value 2 and any other style are refused.
    */
   private void validateLineStyle(LineStyle style)
      throws ReportSDKException
   {
      switch (style.value())
      {
         case 0:
         case 1:
         case 3:
         case 4:
            break;
         default:
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidLineStyle", this.locale));
      }
   }

   /**
    * Lines must be vertical or horizontal; the line style is then put on the one border side that
    * draws it and the other three sides are set to no line. Example: left 100 and right 100 make a
    * vertical line drawn by the left border.
    */
   private void validateLineObject(ILineObject l)
      throws ReportSDKException
   {
      this.validateDrawingObject(l);

      boolean isVerticalLine = (l.getLeft() == l.getRight());
      boolean isHorizontalLine = (l.getTop() == l.getBottom());

      if (! isVerticalLine && ! isHorizontalLine)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCoordinates", this.locale));
      }

      // The line is drawn by the left border (vertical) or the top border (horizontal).
      IBorder border = l.getBorder();
      if (isVerticalLine)
      {
         border.setLeftLineStyle(l.getLineStyle());
         border.setTopLineStyle(LineStyle.noLine);
      }
      else // isHorizontalLine
      {
         border.setLeftLineStyle(LineStyle.noLine);
         border.setTopLineStyle(l.getLineStyle());
      }

      border.setRightLineStyle(LineStyle.noLine);
      border.setBottomLineStyle(LineStyle.noLine);
   }

   /**
    * Line checks followed by the same-section top and bottom rule.
    */
   private void validateLineObjectSection(ILineObject l, String sectionName)
      throws ReportSDKException
   {
      this.validateLineObject(l);
      this.validateDrawingSection(l, sectionName);
   }

   /**
    * After the drawing checks, all four border sides take the box's line style.
    */
   private void validateBoxObject(IBoxObject b)
      throws ReportSDKException
   {
      this.validateDrawingObject(b);

      // All four sides of the border draw the box.
      IBorder border = b.getBorder();
      border.setLeftLineStyle(b.getLineStyle());
      border.setTopLineStyle(b.getLineStyle());
      border.setRightLineStyle(b.getLineStyle());
      border.setBottomLineStyle(b.getLineStyle());
   }

   private void validateBoxObjectSection(IBoxObject b, String sectionName)
      throws ReportSDKException
   {
      this.validateBoxObject(b);
      this.validateDrawingSection(b, sectionName);
   }


   // Within a single section the bottom may not be above the top.
   private void validateDrawingSection(IDrawingObject d, String sectionName)
      throws ReportSDKException
   {
      // Names are compared ignoring case; across sections a bottom above the top is allowed.
      String endSectionName = d.getEndSectionName();
      if (sectionName.equalsIgnoreCase(endSectionName) && (d.getBottom() < d.getTop()))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidTopBottom", this.locale));
      }
   }

   /**
    * Checks the numeric format, if any: decimal places from 0 to 10, and a rounding value of at
    * least 11 minus the decimal places. Example: 2 decimal places need rounding value 9, so a
    * lower value is raised to 9; 10 places need only 1.
    */
   private void validateFieldFormat(IFieldObject fieldObject)
      throws ReportSDKException
   {
      INumericFieldFormat fieldFormat = fieldObject.getFieldFormat().getNumericFormat();

      if (fieldFormat != null)
      {
         int nDecimalPlaces = fieldFormat.getNDecimalPlaces();
         if ((nDecimalPlaces < 0) || (nDecimalPlaces > 10))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidDecimalPlaces", this.locale));
         }

         // rounding must not be coarser than the decimal places
         int roundingValue = 11 - fieldFormat.getNDecimalPlaces();
         // roundingValue comes from decimal places already checked to lie in 0 to 10, so it runs
         // from 1 to 11.
         RoundingType roundingFormat = fieldFormat.getRoundingFormat();
         if (roundingFormat.value() < roundingValue)
         {
            fieldFormat.setRoundingFormat(RoundingType.from_int(roundingValue));
         }
      }
   }

   /**
    * verify that the field heading object refers to a field object in the report
    */
   private void validateFieldHeading(IFieldHeadingObject pObject)
      throws ReportSDKException
   {
      // The heading must name an existing object, and that object must be a field or blob field
      // object.
      String fieldObjectName = pObject.getFieldObjectName();
      IReportObject found = reportDefController.findObjectByName(fieldObjectName);
      if (found == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }

      if (((found instanceof IFieldObject) == false) && ((found instanceof IBlobFieldObject) == false))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }
   }

   /**
    * verify that the field object name of the heading did not change
    */
   private void validateFieldHeadingChange(IFieldHeadingObject oldObject, IFieldHeadingObject newObject)
      throws ReportSDKException
   {
      // A heading may not be relinked: the field object name must stay exactly the same, case
      // included.
      this.validateFieldHeading(newObject);
      String fieldObjectName = newObject.getFieldObjectName();
      if ((oldObject != null) && (fieldObjectName.equals(oldObject.getFieldObjectName()) == false))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_FieldHeadingFieldObjectName", this.locale));
      }
   }

   /**
    * Cropping must leave at least 10 units of the original size. Example: width 100 allows 90;
    * left 50 and right 50 total 100 and are refused. A width of 10 or less allows 0, so any
    * positive crop fails, and a size of 0 skips the check.
    */
   private void validateGraphicCrop(IGraphicObject objPicture)
      throws ReportSDKException
   {
      IPictureFormat objPictureFormat = objPicture.getPictureFormat();
      int nMinimumBlockSize = 10;
      int originalWidth  = objPicture.getOriginalWidth();
      int originalHeight = objPicture.getOriginalHeight();

      if (originalWidth > 0)
      {
         int leftCropping = objPictureFormat.getLeftCropping();
         int rightCropping = objPictureFormat.getRightCropping();
         int maximumAllowed = (originalWidth - nMinimumBlockSize) > 0 ? (originalWidth - nMinimumBlockSize) : 0;

         if (((leftCropping > 0) && (leftCropping > maximumAllowed)) ||
            ((rightCropping > 0) && (rightCropping > maximumAllowed)) ||
            (leftCropping + rightCropping > maximumAllowed))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCropValue", this.locale));
         }
      }

      if (originalHeight > 0)
      {
         int topCropping = objPictureFormat.getTopCropping();
         int bottomCropping = objPictureFormat.getBottomCropping();
         int maximumAllowed = (originalHeight - nMinimumBlockSize) > 0 ? originalHeight - nMinimumBlockSize : 0;

         if (((topCropping > 0) && (topCropping > maximumAllowed)) ||
            ((bottomCropping > 0) && (bottomCropping > maximumAllowed)) ||
            (topCropping + bottomCropping) > maximumAllowed)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidCropValue", this.locale));
         }
      }
   }

   /**
    * A blob change may not touch the data source or the original picture size, and its crops must
    * still fit.
    */
   void validateBlobFieldChange(IBlobFieldObject pOldBlobFieldObj, IBlobFieldObject pBlobFieldObj)
      throws ReportSDKException
   {
      final String fieldName = pBlobFieldObj.getDataSourceName();
      if ((fieldName == null) || (fieldName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      if (! fieldName.equalsIgnoreCase(pOldBlobFieldObj.getDataSourceName()))
      {
         // Blob field cannot change its data source.
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSourceChanging", this.locale));
      }

      // Make sure the original width and height are the same.
      if ((pBlobFieldObj.getOriginalWidth() != pOldBlobFieldObj.getOriginalWidth()) || (pBlobFieldObj.getOriginalHeight() != pOldBlobFieldObj.getOriginalHeight()))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_ChangingPictureSize", this.locale));
      }

      // validate crop information
      this.validateGraphicCrop((IGraphicObject)pBlobFieldObj);
   }

   /**
    * validate the old field object against the new object to assure proper modify
    */
   private void validateFieldChange(IFieldObject oldFieldObject, IFieldObject fieldObject)
      throws ReportSDKException
   {
      // The kind guessed from the new source must equal the old one's, then the numeric format is
      // checked.
      String fieldName = fieldObject.getDataSourceName();
      if ((fieldName == null) || (fieldName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      // The field kind may not change.
      final FieldKind possibleNewFieldType = FieldHelper.guessFieldTypeByFormulaForm(fieldName);
      final FieldKind oldFieldKind = FieldHelper.guessFieldTypeByFormulaForm(oldFieldObject.getDataSourceName());
      if (possibleNewFieldType != oldFieldKind)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldType", this.locale));
      }

      this.validateFieldFormat(fieldObject);
   }

   /**
    * makes sure the object is in the report
    */
   void ensureObjectInReport(IReportObject ReportObject)
      throws ReportSDKException
   {
      // An object not held by any section is refused; the check goes through
      // findReportObjectSection.
      ISection[] section = new ISection[1];
      if (reportDefController.findReportObjectSection(ReportObject, section) == -1)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }
   }


   /**
    * validates that the modified object is internally valid and comparable to the old object
    */
   private void validateObjectChange(IReportObject oldObject, IReportObject newObject)
      throws ReportSDKException
   {
      // The old object must be in the report; the new one must keep its kind, have a name that,
      // when changed, is valid and unused, have no negative position or size, and pass its kind's
      // check.
      this.ensureObjectInReport(oldObject);

      final ReportObjectKind objKind = oldObject.getKind();

      if (objKind != newObject.getKind())
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_ReportObjectTypeChanging", this.locale));
      }

      String oldObjName = oldObject.getName();
      String newObjName = newObject.getName();

      if ((newObjName == null) || (newObjName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }

      // A changed name is checked for validity and uniqueness.
      if (newObjName.equalsIgnoreCase(oldObjName) == false)
      {
         this.reportDefController.validateName(newObjName, ReportSDKError.invalidReportObjectName);
         if (this.reportDefController.isObjectExist(newObjName))
         {
            Object[] objArray = { newObjName };
            ReportDefControllerException.throwReportDefControllerException(-2147213297, SDKResourceManager.getStringWithParams("Error_ObjectNameDuplicate", this.locale, objArray));
         }
      }

      if ((newObject.getTop() < 0) || (newObject.getLeft() < 0) || (newObject.getHeight() < 0) || (newObject.getWidth() < 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      // Hyperlink validation
      this.validateHyperlink(newObject);

      // The kind value selects the check; value 5 gets nothing more here, since modify checks
      // subreports itself, and kinds not listed are refused.
      switch (objKind.value())
      {

         case 1:
            this.validateFieldChange((IFieldObject)oldObject, (IFieldObject)newObject);
            break;
         case 12:
            this.validateFieldHeadingChange((IFieldHeadingObject)oldObject, (IFieldHeadingObject)newObject);
            // a field heading is also validated as a text object
         case 2:
            this.validateTextObjectChange((ITextObject)oldObject, (ITextObject)newObject);
            break;

         case 3:
            // Drawings are checked against the section name they carry.
            this.validateLineObjectSection((ILineObject)newObject, newObject.getSectionName());
            break;
         case 4:
            this.validateBoxObjectSection((IBoxObject)newObject, newObject.getSectionName());
            break;
         case 5:
            break;
         case 6:
            // validatePictureChange takes the new object first and the old one second.
            this.validatePictureChange((IPictureObject)newObject, (IPictureObject)oldObject);
            break;
         case 7:
            validateChartModify((IChartObject)oldObject, (IChartObject)newObject);
            break;
         case 8:
            this.validateCrossTabChange((ICrossTabObject)oldObject, (ICrossTabObject)newObject);
            break;
         case 9:
            this.validateBlobFieldChange((IBlobFieldObject)oldObject, (IBlobFieldObject)newObject);
            break;
         default:
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
      }
   }


// *******************************************************

   /**
    * validate the input picture object
    */
   private void validatePicture(IPictureObject pobj)
      throws ReportSDKException
   {
      this.validateGraphicCrop((IGraphicObject)pobj);
   }

   private void validatePictureChange(IPictureObject newObj, IPictureObject oldObj)
      throws ReportSDKException
   {
      // Picture data is only required when there is no old object; for a change with an old
      // picture only the crops are checked.
      if ((oldObj == null) && (newObj.getPictureData() == null))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_MissingPictureData", this.locale));
      }

      this.validatePicture(newObj);
   }

   private void validateSubreport(ISubreportObject subreport)
      throws ReportSDKException
   {
      // The name must be set; font size and links are only checked for SubreportObject instances.
      String subreportName = subreport.getSubreportName();
      if ((subreportName == null) || (subreportName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportName", this.locale));
      }

      if (subreport instanceof SubreportObject)
      {
         SubreportObject subObject = (SubreportObject)subreport;
         if (subObject.getFontColor() != null)
         {
            float fSize = subObject.getFontColor().getIFont().getSize();
            if (! isValidFontSize(fSize))
            {
               Object[] objArray = { String.valueOf(fSize) };
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
            }
         }

         // each link needs a parameter name and an existing main report field
         final SubreportLinks links = subObject.getSubreportLinks();
         int subreportLinksCount = links.size();

         for (int linkIndex = 0; linkIndex < subreportLinksCount; linkIndex++)
         {
            ISubreportLink link = links.getSubreportLink(linkIndex);
            String linkedParameterName = link.getLinkedParameterName();
            if ((linkedParameterName == null) || (linkedParameterName.length() == 0))
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportLinkParameterName", this.locale));
            }

            // Summary formulas are accepted without lookup; any other main report field must
            // resolve by formula name.
            if ((FieldHelper.guessFieldTypeByFormulaForm(link.getMainReportFieldName()) != FieldKind.summaryField)
                  && (this.reportDefController.getDataDefController().findFieldByFormulaName(link.getMainReportFieldName()) == null))
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213257, SDKResourceManager.getString("Error_InvalidSubreportLinkMainFieldName", this.locale));
            }
         }
      }
   }

   /**
    *
    * @param modifiedObject the modified text object
    */
   private void validateTextObject(ITextObject modifiedObject)
      throws ReportSDKException
   {
      // Checks the line limit, font sizes on the object, each paragraph and each element, tab
      // offsets, and that every field element names a known field, a special field, or a
      // resolvable group name or summary.
      if (modifiedObject.getMaxNumberOfLines() < 0)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidNegativeNumber", this.locale));
      }

      if (modifiedObject.getFontColor() != null)
      {
         float fSize = modifiedObject.getFontColor().getIFont().getSize();
         if (! isValidFontSize(fSize))
         {
            Object[] objArray = { String.valueOf(fSize) };
            ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
         }
      }

      Paragraphs paragraphs = modifiedObject.getParagraphs();

      for (int iPara = 0, numPara = paragraphs.size(); iPara < numPara; iPara++)
      {
         IParagraph paragraphToCheck = paragraphs.getParagraph(iPara);

         // Validate tab stop positions.
         TabStops tabStops = paragraphToCheck.getTabStops();

         for (int i = 0, numTabs = tabStops.size(); i < numTabs; i++)
         {
            if (tabStops.getTabStop(i).getXOffset() < 0)
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidNegativeNumber", this.locale));
            }
         }

         if (paragraphToCheck.getFontColor() != null)
         {
            float fSize = paragraphToCheck.getFontColor().getIFont().getSize();
            if (! isValidFontSize(fSize))
            {
               Object[] objArray = { String.valueOf(fSize) };

               ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
            }
         }

         ParagraphElements paragraphElements = paragraphToCheck.getParagraphElements();

         for (int jPara = 0, numPeleTwo = paragraphElements.size(); jPara < numPeleTwo; jPara++)
         {
            IParagraphElement pele = paragraphElements.getParagraphElement(jPara);

            if (pele.getFontColor() != null)
            {
               float fSize = pele.getFontColor().getIFont().getSize();
               if (! isValidFontSize(fSize))
               {
                  Object[] objArray = { String.valueOf(fSize) };

                  ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getStringWithParams("Error_InvalidFontSize", this.locale, objArray));
               }
            }

            if (pele instanceof IParagraphFieldElement)
            {
               String fieldExpression = ((IParagraphFieldElement)pele).getDataSource();
               final DataDefController dataDefController = this.reportDefController.getDataDefController();

               // An unknown field must be a special field, or a group name or summary field that can be resolved.
               if ((dataDefController.findFieldByFormulaName(fieldExpression) == null) && SpecialFieldHelper.isSpecialField(fieldExpression) == false)
               {
                  // Kind value 6 elements must name, inside their group name, a field that
                  // resolves; value 5 elements must parse as a summary; any other unresolved kind
                  // passes.
                  FieldKind eKind = FieldHelper.guessFieldTypeByFormulaForm(fieldExpression);
                  if (eKind.value() == 6)
                  {
                     final String szNominalField = GroupNameHelper.getFieldNameFromGroupName(fieldExpression);
                     if ((szNominalField == null) || (szNominalField.length() == 0)
                           || (dataDefController.findFieldByFormulaName(szNominalField) == null))
                     {
                        ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
                     }
                  }
                  else if (eKind.value() == 5 && dataDefController.parseSummaryField(fieldExpression) == null)
                  {
                     ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
                  }
               }
            }
         }
      }
   }

   /**
    * validate text object Change.
    * @param pOldTextObj old text object
    * @param pTextObject new text object
    */
   private void validateTextObjectChange(ITextObject pOldTextObj, ITextObject pTextObject)
      throws ReportSDKException
   {
      // Only a changed maximum line count needs CanGrow enabled on the new object.
      this.validateTextObject(pTextObject);
      if (pOldTextObj != null)
      {
         if (pOldTextObj.getMaxNumberOfLines() != pTextObject.getMaxNumberOfLines())
         {
            // The maximum number of lines can only change when CanGrow is set.
            if (pTextObject.getFormat().getEnableCanGrow() == false)
            {
               ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidObjectFormatName", this.locale));
            }
         }
      }
   }

   /**
    * validates the hyperlink formatting attributes. verifies the hyperlink type and the hyperlink text
    */
   private void validateHyperlink(IReportObject reportObject)
      throws ReportSDKException
   {
      // A type of undefined with non-empty text is refused, and the field value hyperlink types
      // are only allowed on field objects.
      IObjectFormat objectFormat = reportObject.getFormat();

      HyperlinkType hyperlinkType = objectFormat.getHyperlinkType();

      String hyperlinkData = objectFormat.getHyperlinkText();

      // If there is hyperlink text, then make sure a type is also specified
      if (hyperlinkType == HyperlinkType.undefined && hyperlinkData != null && hyperlinkData.length() > 0)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidHyperLinkType", this.locale));
      }

      // field value hyperlinks are only allowed on field objects
      if (reportObject.getKind() != ReportObjectKind.field && (hyperlinkType == HyperlinkType.websiteFieldValue || hyperlinkType == HyperlinkType.emailFieldValue))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213282, SDKResourceManager.getString("Error_InvalidHyperLinkType", this.locale));
      }
   }


   /**
    * Delegates to the controller; nothing is filtered here.
    */
   public ReportObjects getAllReportObjects()
      throws ReportSDKException
   {
      return this.reportDefController.getAllReportObjects();
   }

   public ReportObjects getReportObjectsByKind(ReportObjectKind kind)
      throws ReportSDKException
   {
      return reportDefController.getReportObjectsOfKind(kind);
   }

   public void add(String fieldName)
      throws ReportSDKException
   {
      // A field added by name alone gets no heading.
      add(fieldName, (String)null);
   }

   public void add(String fieldName, String fieldHeading)
      throws ReportSDKException
   {
      // Looks the field up by formula name, builds a field object of its type in the first
      // unsuppressed detail section, places it and adds it through the heading-aware add.
      reportDefController.ensureDocumentOpen();

      if ((fieldName == null) || (fieldName.length() == 0))
      {
          throw new IllegalArgumentException();
      }

      // Validate field name
      IField field = reportDefController.getDataDefController().findFieldByFormulaName(fieldName);
      // An unknown field is reported through the group exception type.
      if (field == null)
      {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", this.locale));
      }

      // get or create section
      IArea detailArea = this.reportDefController.getReportDefinition().getDetailArea();
      ISection section = this.getOrCreateSection(detailArea);

      // create object and position it.
      IFieldObject fieldObject = this.reportDefController.createFieldObject(field.getType());
      fieldObject.setDataSourceName(field.getFormulaForm());
      fieldObject.setSectionName(section.getName());

      // The position comes from positionFieldObject, not computeFieldPosition.
      positionFieldObject(section, fieldObject);
      this.add(fieldObject, fieldHeading);
   }

   /**
    * @param pFieldObj must not be null
    * @param pHeadingText optional heading placed in the last page header section
    */
   public void add(IFieldObject pFieldObj, String pHeadingText)
      throws ReportSDKException
   {
      // The object goes to the first unsuppressed detail section, created if needed, and is
      // appended; its source must resolve by formula name.
      reportDefController.ensureDocumentOpen();

      if (pFieldObj == null)
      {
         throw new IllegalArgumentException();
      }

      // Validate field name
      String sFieldName = pFieldObj.getDataSourceName();

      if ((sFieldName == null) || (sFieldName.length() == 0))
      {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      if (this.reportDefController.getDataDefController().findFieldByFormulaName(sFieldName) == null)
      {
         ReportSDKGroupException.throwReportSDKGroupException(-2147213283, SDKResourceManager.getString("Error_InvalidFieldDataSource", this.locale));
      }

      // now find the section to add the field
      IReportDefinition rptDef = this.reportDefController.getReportDefinition();
      IArea detailArea = rptDef.getDetailArea();
      ISection section = this.getOrCreateSection(detailArea);

      pFieldObj.setSectionName(section.getName());

      // Appended at the end of the section; validation may name the object here, and the heading
      // below links to that name.
      this.add(pFieldObj, section, -1);

      if ((pHeadingText != null) && (pHeadingText.length() > 0))
      {
         IArea pageHeaderArea = rptDef.getPageHeaderArea();
         // Without a page header section the heading is skipped and the field stays added.
         if (pageHeaderArea.getSections().size() == 0)
         {
            // can't add heading
            return;
         }

         // The heading goes into the last page header section, underlined, with one text
         // paragraph, and takes the field's left and width.
         ISection headerSection = pageHeaderArea.getSections().getSection(pageHeaderArea.getSections().size() - 1);

         IFieldHeadingObject headingObj = new FieldHeadingObject();
         headingObj.setFieldObjectName(pFieldObj.getName());

         // set the underline
         headingObj.getFontColor().getIFont().setUnderline(true);

         // add paragraph with text
         Paragraphs paras = headingObj.getParagraphs();
         IParagraph para = new Paragraph();
         IParagraphTextElement paraTextElement = new ParagraphTextElement();
         paraTextElement.setText(pHeadingText);
         para.getParagraphElements().addElement(paraTextElement);
         paras.add(para);

         headingObj.setLeft(pFieldObj.getLeft());
         headingObj.setWidth(pFieldObj.getWidth());

         // place the heading near the bottom of the header section
         int headingNewTopPos = headerSection.getHeight() - headingObj.getHeight() - 26;

         // Example: section height 500 and heading height 221 give top 500 - 221 - 26 = 253; a
         // negative result is raised to 0.
         if (headingNewTopPos < 0)
         {
            headingNewTopPos = 0;
         }
         headingObj.setTop(headingNewTopPos);

         headingObj.setSectionName(headerSection.getName());
         this.add(headingObj, headerSection, -1);
      }
   }


   /**
    * Get the first section that is not suppressed, adding a new one when there is none
    */
   ISection getOrCreateSection(IArea pArea)
      throws ReportSDKException
   {
      // Returns the first section whose format does not suppress it; if all are suppressed or
      // there are none, a new Section is appended to the area's list directly, without an action.
      Sections sections = pArea.getSections();

      for (int ix = 0, sz = sections.size(); ix < sz; ++ix)
      {
         ISection section = sections.getSection(ix);
         if (section.getFormat().getEnableSuppress() == false)
         {
            return section;
         }
      }

      // create new section
      ISection section = new Section();

      sections.add(section);
      return section;
   }

   /**
    * Places the field object right of the objects in the section, at the lowest top among them
    */
   void positionFieldObject(ISection section, IFieldObject fieldObj)
      throws ReportSDKException
   {
      // The top is the largest top of any object in the section, and left is 40 past the rightmost
      // right edge, capped at section width minus 500. Example: objects at left 0 width 1000 top 0
      // and left 1200 width 800 top 300 give top 300 and left 2040; with section width 2400 left
      // is capped at 1900. An empty section gives top 0 and left 40.
      ReportObjects sectionObjects = section.getReportObjects();

      int top = 0, left = 0;
      int sectionWidth = section.getWidth();

      for (int ix = 0, sz = sectionObjects.size(); ix < sz; ++ix)
      {
         IReportObject pReportObject = sectionObjects.getReportObject(ix);
         int tempTop = pReportObject.getTop();
         if (tempTop > top)
         {
            top = tempTop;
         }
         int tempRight = pReportObject.getLeft() + pReportObject.getWidth();
         if (tempRight > left)
         {
            left = tempRight;
         }
      }

      left += 40;

      if (left > sectionWidth - 500)
      {
         left = sectionWidth - 500;
      }

      fieldObj.setLeft(left);
      fieldObj.setTop(top);
   }

   /**
    * Imports a picture from the requested file.
    * @param fileName name of file to import
    * @param section section in which to import picture
    * @param left on the report
    * @param top on the report
    */

   public PictureObject importPicture(String fileName, ISection section, int left, int top)
      throws ReportSDKException
   {
      // Arguments are checked before the document state, so null arguments fail even for a closed
      // document.
      if ((fileName == null) || (fileName.length() == 0) || (section == null))
      {
         throw new IllegalArgumentException();
      }

      reportDefController.ensureDocumentOpen();

      // the picture type is the file extension
      String extension = "";

      int id;
      // Uses the text after the last dot: "logo.v2.png" gives "png". A name
      // whose only dot is its first character gives no extension.
      if ((fileName != null) && (fileName.length() > 0) && ((id = fileName.lastIndexOf(".")) > 0))
      {
         extension = fileName.substring(id + 1);
      }

      byte[] bytes = null;
      try
      {
         // Any failure reading the file becomes a client document exception with the file path
         // message and the cause attached.
         bytes = FileHelper.readBytes(fileName);
      }
      catch (Exception exc)
      {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", this.locale), exc);
      }

      ByteArray byteArray = new ByteArray(bytes);

      final ImportPictureAction importAction = new ImportPictureAction();
      importAction.setController(this.reportDefController);

      PropertyBag inBag = new PropertyBag();
      // The host is named in the bag only when the section has a name.
      if (section.getName() != null)
      {
         inBag.put("InsDelGeneric_HostName", section.getName());
      }

      inBag.put("PictureType", extension);
      inBag.put("ByteArray", byteArray);
      inBag.put("Left", new Integer(left));
      inBag.put("Top", new Integer(top));

      inBag.put("InsDelGeneric_Index", new Integer(-1));

      importAction.prepare(inBag);

      // executeAction runs with true for picture imports.
      this.reportDefController.executeAction(importAction, true);

      // the imported picture is the last object of the section
      ISection updatedSection = this.reportDefController.findSectionByName(section.getName());
      ReportObjects sectionObjects = updatedSection.getReportObjects();
      // If the last object is not a PictureObject, null is returned and no height update is made;
      // otherwise the section grows to fit the picture.
      Object pictureObject = sectionObjects.get(sectionObjects.size() - 1);
      if (pictureObject instanceof PictureObject)
      {
         this.updateSectionHeightFor(updatedSection, (PictureObject)pictureObject);
         return (PictureObject)pictureObject;
      }
      return null;
   }


// ******************* MOVE CODE *******************

   public void move(IReportObject object, ISection section, int newTop, int newLeft)
      throws ReportSDKException
   {
      // Null arguments are checked before anything else; drawing objects are then refused here
      // because they also need end section, bottom and right.
      if ((object == null) || (section == null))
      {
         throw new IllegalArgumentException();
      }

      // Drawing objects need the move method with end section, bottom and right.
      if (object instanceof IDrawingObject)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213260, SDKResourceManager.getString("Error_MoveDrawingObjectMissInfo", this.locale));
      }

      // Editability is checked only after the argument and drawing checks.
      reportDefController.ensureEditable();

      String newSectionName = section.getName();

      if ((newSectionName == null) || (newSectionName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }

      // Nothing is queued when section (ignoring case), top and left are unchanged.
      if (newSectionName.equalsIgnoreCase(object.getSectionName()) && (object.getTop() == newTop) && (object.getLeft() == newLeft))
      {
         // none of the values has changed
         return;
      }

      // The move must pass: object in the report, allowed in the section, no negative top or left.
      this.validateMoveTarget(object, section, newTop, newLeft);

      // All new values are set on a clone, so the live object stays unchanged until the move
      // action runs.
      ReportObject tempReportObj = (ReportObject)((IClone)object).clone(true);
      ISummaryField oldSummaryField = null;
      ISummaryField newSummaryField = null;

      boolean bNameUpdate = false;

      // A summary field object moved to another group gets a summary field for that group.
      if (tempReportObj instanceof IFieldObject)
      {
         IFieldObject pObject = (IFieldObject)tempReportObj;

         if (FieldHelper.guessFieldTypeByFormulaForm(pObject.getDataSourceName()).value() == 5)
         {
            IGroup foundGroup = this.reportDefController.getGroupForSection(section);
            // For a field whose source kind value is 5, the old summary is looked up by formula
            // form and its group compared with the target section's group.
            oldSummaryField = (ISummaryField)this.reportDefController.getDataDefController().findFieldByFormulaForm(pObject.getDataSourceName());
            IGroup sfGroup = oldSummaryField.getGroup();

            if ((sfGroup != null || foundGroup != null) && (sfGroup == null || !sfGroup.hasContent(foundGroup)))
            {
               newSummaryField = updateSummaryFieldObject(pObject, section);
            }

            if ((newSummaryField != null) && !oldSummaryField.getFormulaForm().equalsIgnoreCase(newSummaryField.getFormulaForm()))
            {
               bNameUpdate = true;
            }
         }
      }

      // assume new position.
      tempReportObj.setTop(newTop);
      tempReportObj.setLeft(newLeft);
      tempReportObj.setSectionName(section.getName());

      // The section grows for the object at its new position, without undo.
      this.updateSectionHeightFor(section, tempReportObj);

      // a group chart takes the group of its new section
      if (object instanceof IChartObject)
      {
         boolean bNotify = false;
         IChartObject chartObj = (IChartObject)object;
         if (chartObj.getChartDefinition().getChartType() == ChartType.group)
         {
            int nSectionIndex = this.reportDefController.getReportSectionController().getGroupLevel(section);
            // The group chart is refreshed for the new section's group level without notification,
            // before the move action is queued.
            this.reportDefController.refreshGroupChart(chartObj, nSectionIndex, bNotify);
         }
      }

      ObjectMoveAction moveAction = new ObjectMoveAction();
      moveAction.setController(this.reportDefController);

      ISection[] pSection = new ISection[1];
      // The current index and position go into the undo bag so undo puts the object back where it
      // was.
      int oldIndex = reportDefController.findReportObjectSection(object, pSection);
      String oldSectionName = object.getSectionName();
      int oldTop = object.getTop();
      int oldLeft = object.getLeft();

      // Undo bag.
      PropertyBag undoBag = new PropertyBag();
      undoBag.put("MoveGeneric_ObjectName", tempReportObj.getName());
      undoBag.put("MoveGeneric_NewSectionName", oldSectionName);
      undoBag.put("MoveGeneric_Top", new Integer(oldTop));
      undoBag.put("MoveGeneric_Left", new Integer(oldLeft));
      undoBag.put("InsDelGeneric_Index", new Integer(oldIndex));

      // Redo bag.
      final PropertyBag redoBag = new PropertyBag();
      redoBag.put("MoveGeneric_ObjectName", object.getName());
      redoBag.put("MoveGeneric_NewSectionName", section.getName());
      redoBag.put("MoveGeneric_Top", new Integer(newTop));
      redoBag.put("MoveGeneric_Left", new Integer(newLeft));
      // Redo appends, since applyMoveBag turns -1 into the end of the target list.
      redoBag.put("InsDelGeneric_Index", new Integer(-1));

      if ((oldSummaryField != null) && (newSummaryField != null) && bNameUpdate)
      {
         final int insertIndex = this.reportDefController.getDataDefController().getResultFieldController().indexOf(oldSummaryField);

         // Redo moves from the old to the new summary, undo the reverse, with the old summary's
         // result index recorded so undo reinserts it there.
         redoBag.put("ModifyClient_OldField", ((IClone)oldSummaryField).clone(true));
         redoBag.put("ModifyClient_NewField", ((IClone)newSummaryField).clone(true));
         redoBag.put("ModifyClient_InsertFieldIndex", new Integer(-1));

         undoBag.put("ModifyClient_OldField", ((IClone)newSummaryField).clone(true));
         undoBag.put("ModifyClient_NewField", ((IClone)oldSummaryField).clone(true));
         undoBag.put("ModifyClient_InsertFieldIndex", new Integer(insertIndex));
      }

      moveAction.prepare(redoBag, undoBag);
      reportDefController.executeCommand(moveAction);

      if (object instanceof ICrossTabObject)
      {
         // A moved crosstab is passed to AreaLookup after the move command has run.
         AreaLookup.moveCrossTabObject((ICrossTabObject)object, section, reportDefController);
      }
   }

   IArea findAreaForSection(ISection pSection)
   {
      // The one-element array is filled by findSectionIndex with the area holding the section.
      IArea[] area = new IArea[1];
      this.reportDefController.findSectionIndex(pSection, area);
      return area[0];
   }


   // Summary and group name field elements of a text object follow the section it is in.
   private void updateTextFieldElements(ITextObject textObj, ISection targetSection)
      throws ReportSDKException
   {
      // Null arguments are ignored; each summary element is re-pointed to the section's group and
      // each group name element to its group.
      if ((textObj == null) || (targetSection == null))
      {
         return;
      }

      Paragraphs paragraphs = textObj.getParagraphs();
      for (int iPara = 0, numPara = paragraphs.size(); iPara < numPara; iPara++)
      {
         ParagraphElements paragraphElements = paragraphs.getParagraph(iPara).getParagraphElements();
         for (int jPara = 0, numPeleTwo = paragraphElements.size(); jPara < numPeleTwo; jPara++)
         {
            IParagraphElement pParagraphElementObject = paragraphElements.getParagraphElement(jPara);
            if (pParagraphElementObject instanceof IParagraphFieldElement)
            {
               IParagraphFieldElement pFieldElement = (IParagraphFieldElement)pParagraphElementObject;
               final FieldKind fieldKind = FieldHelper.guessFieldTypeByFormulaForm(pFieldElement.getDataSource());

               if (fieldKind == FieldKind.summaryField)
               {
                  this.updateSummaryElement(pFieldElement, targetSection);
               }
               else if (fieldKind == FieldKind.groupNameField)
               {
                  this.updateGroupNameElement(pFieldElement, targetSection);
               }
            }
         }
      }
   }

   public void move(IDrawingObject dobject, ISection section, int newTop, int newLeft, ISection endSection, int newBottom, int newRight)
      throws ReportSDKException
   {
      // Null arguments fail first; editability and section names are checked after.
      if ((dobject == null) || (section == null) || (endSection == null))
      {
         throw new IllegalArgumentException();
      }

      reportDefController.ensureEditable();

      final String newSectionName = section.getName();
      final String newEndSectionName = endSection.getName();

      if ((newSectionName == null) || (newSectionName.length() == 0) || (newEndSectionName == null) || (newEndSectionName.length() == 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
      }

      // Nothing is queued when all six values are unchanged, section names compared ignoring case.
      if (newSectionName.equalsIgnoreCase(dobject.getSectionName()) && newEndSectionName.equalsIgnoreCase(dobject.getEndSectionName()) && (dobject.getTop() == newTop) && (dobject.getLeft() == newLeft) && (dobject.getBottom() == newBottom) && (dobject.getRight() == newRight))
      {
         // none of the values has changed
         return;
      }

      // create a temporary drawing obj with the new values
      IDrawingObject tempDObject = (IDrawingObject)((IClone)dobject).clone(true);

      tempDObject.setTop(newTop);
      tempDObject.setLeft(newLeft);
      tempDObject.setSectionName(section.getName());
      tempDObject.setEndSectionName(endSection.getName());
      tempDObject.setBottom(newBottom);
      tempDObject.setRight(newRight);

      // Validation runs on the clone with all new values already set.
      this.validateDrawingChange(dobject, tempDObject);

      // Only the start section is passed; updateSectionHeight grows the end section itself when it
      // differs.
      this.updateSectionHeightFor(section, tempDObject);

      final ObjectMoveAction moveAction = new ObjectMoveAction();
      moveAction.setController(this.reportDefController);

      ISection[] pSection = new ISection[1];
      int oldIndex = reportDefController.findReportObjectSection(dobject, pSection);
      String oldSectionName = dobject.getSectionName();
      int oldTop = dobject.getTop();
      int oldLeft = dobject.getLeft();
      String oldEndSectionName = dobject.getEndSectionName();
      int oldBottom = dobject.getBottom();
      int oldRight = dobject.getRight();

      // Undo bag.
      PropertyBag undoBag = new PropertyBag();
      undoBag.put("MoveGeneric_ObjectName", tempDObject.getName());
      undoBag.put("MoveGeneric_NewSectionName", oldSectionName);
      undoBag.put("MoveGeneric_Top", new Integer(oldTop));
      undoBag.put("MoveGeneric_Left", new Integer(oldLeft));
      undoBag.put("InsDelGeneric_Index", new Integer(oldIndex));
      // Drawing bags add bottom, right and end section name, which applyMoveBag sets on the clone
      // when present.
      undoBag.put("MoveGeneric_Bottom", new Integer(oldBottom));
      undoBag.put("MoveGeneric_Right", new Integer(oldRight));
      undoBag.put("MoveGeneric_EndSectionName", oldEndSectionName);

      // Redo bag.
      final PropertyBag redoBag = new PropertyBag();
      redoBag.put("MoveGeneric_ObjectName", dobject.getName());
      redoBag.put("MoveGeneric_NewSectionName", section.getName());
      redoBag.put("MoveGeneric_Top", new Integer(newTop));
      redoBag.put("MoveGeneric_Left", new Integer(newLeft));
      redoBag.put("InsDelGeneric_Index", new Integer(-1));
      redoBag.put("MoveGeneric_Bottom", new Integer(newBottom));
      redoBag.put("MoveGeneric_Right", new Integer(newRight));
      redoBag.put("MoveGeneric_EndSectionName", endSection.getName());

      moveAction.prepare(redoBag, undoBag);
      reportDefController.executeCommand(moveAction);
   }

   /**
    * Checks a moved drawing object: it must be in the report, its sections must exist,
    * and a line must stay vertical or horizontal
    */
   private void validateDrawingChange(IDrawingObject oldObject, IDrawingObject newObject)
      throws ReportSDKException
   {
      ISection[] section = new ISection[1];
      // Checks the live object is in the report, both new sections exist, the same-section top and
      // bottom rule, and for lines that they stay vertical or horizontal.
      if (this.reportDefController.findReportObjectSection(oldObject, section) == -1)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }

      this.checkSectionExists(newObject.getSectionName());
      this.checkSectionExists(newObject.getEndSectionName());
      this.validateDrawingSection(newObject, newObject.getSectionName());

      if (newObject instanceof ILineObject)
      {
         boolean isVerticalLine = (newObject.getLeft() == newObject.getRight());
         boolean isHorizontalLine = (newObject.getTop() == newObject.getBottom());
         if (! isVerticalLine && ! isHorizontalLine)
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213261, SDKResourceManager.getString("Error_InvalidCoordinates", this.locale));
         }
      }
   }

   /**
    * Performs pre-move validation:
    * the object is in the report, it may go into the hosting section,
    * and the top and left values are not less than 0
    */
   private void validateMoveTarget(IReportObject pMovingObject, ISection hostSection, int top, int left)
      throws ReportSDKException
   {
      ISection[] section = new ISection[1];
      // Checks the object is in the report and may go into the target section, then that top and
      // left are not negative.
      if (this.reportDefController.findReportObjectSection(pMovingObject, section) == -1)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound", this.locale));
      }

      this.checkMoveAllowed(pMovingObject, hostSection);

      if ((top < 0) || (left < 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213261, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      if (pMovingObject instanceof IChartObject && ((IChartObject)pMovingObject).getChartDefinition().getChartType().value() == 0)
      {
         final String groupSectionName = pMovingObject.getSectionName();
         if (isSameOrMirroredArea(this.reportDefController.findSectionByName(groupSectionName), hostSection))
         {
            return;
         }
      }
   }

   public void reorder(IReportObject pClientObj, int pos)
      throws ReportSDKException
   {
      Section[] section = new Section[1];
      // Reorders within the object's current section; an object not in any section is an argument
      // error.
      int curPos = reportDefController.findReportObjectSection(pClientObj, section);

      if (curPos < 0)
      {
         throw new IllegalArgumentException();
      }

      // an index out of range moves the object to the end
      int sectionObjCount = section[0].getReportObjects().size();
      if ((pos < 0) || (pos >= sectionObjCount))
      {
         // Example: with 5 objects, position 9 or -1 becomes 4; if that is already the object's
         // position nothing happens.
         pos = sectionObjCount - 1;
      }
      if (curPos == pos)
      {
         return;  // nothing to do
      }

      ReorderObjectAction orderAction = new ReorderObjectAction();
      orderAction.setController(this.reportDefController);
      // The action is prepared with the section, then given the current and target index.
      orderAction.prepare(section[0]);
      orderAction.setIndexes(curPos, pos);

      reportDefController.executeCommand(orderAction);
   }

   int moveObjectInSection(ISection section, int oldIndex, int newIndex)
      throws ReportSDKException
   {
      // Removes then inserts, so newIndex counts positions after removal. Example: in [A, B, C,
      // D], moving 0 to 2 gives [B, C, A, D].
      ReportObjects sectionObjects = section.getReportObjects();

      Object currObject = sectionObjects.get(oldIndex);
      sectionObjects.remove(oldIndex);
      sectionObjects.add(newIndex, currObject);
      return newIndex;
   }

   private void validateCrossTabChange(ICrossTabObject old, ICrossTabObject newobj)
      throws ReportSDKException
   {
      // A crosstab change may not alter size, definition or format; only its other properties can
      // change.
      this.validateCrossTab(newobj);

      // the size should stay the same
      if ((newobj.getWidth() != old.getWidth()) || (newobj.getHeight() != old.getHeight()))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_InvalidCrossTabSize", this.locale));
      }

      // definition and format cannot be modified
      final CrossTabDefinition crossTabdef = (CrossTabDefinition)newobj.getCrossTabDefinition();
      final CrossTabFormat crossTabFormat = (CrossTabFormat)newobj.getCrossTabFormat();

      if ((crossTabdef.hasContent(old.getCrossTabDefinition()) == false) || (crossTabFormat.hasContent(old.getCrossTabFormat()) == false))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_ModifyCrossTabUnsupport", this.locale));
      }
   }

   private void validateCrossTab(ICrossTabObject pCrossTabObject)
      throws ReportSDKException
   {
      // Row and column groups are checked against the summaries first, then each summary through
      // the crosstab controller.
      CrossTabSummaries summarys = pCrossTabObject.getCrossTabDefinition().getSummaryFields();

      GridConditions rows = pCrossTabObject.getCrossTabDefinition().getRowGroups();
      this.getCrossTabObjectController().validateGridConditions(rows, summarys);

      GridConditions cols = pCrossTabObject.getCrossTabDefinition().getColumnGroups();
      this.getCrossTabObjectController().validateGridConditions(cols, summarys);

      // validate each summary
      int anz = summarys.size();
      for (int i = 0; i < anz; i++)
      {
         ICrossTabSummary sum = summarys.getSummary(i);
         this.crossTabObjectController.validateSummary(pCrossTabObject, sum);
      }
   }

   /**
    * a new crosstab object can only be added in a group or report header or footer
    * @param section may be null
    */
   private void validateCrossTabSection(ISection section, ICrossTabObject pCrossTabObject)
      throws ReportSDKException
   {
      // A null section skips the section rule; crosstabs are refused in all but group and report
      // headers and footers.
      if (section != null)
      {
         if (this.isDetailLikeSection(section.getKind()))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147213259, SDKResourceManager.getString("Error_InvalidCrossTabSection", this.locale));
         }
      }

      this.validateCrossTab(pCrossTabObject);
   }

   /**
    * @return the crossTabObject Controller
    */
   public CrossTabObjectController getCrossTabObjectController()
   {
      return crossTabObjectController;
   }

   public int renderTextObject(ITextObject pTextObject, Graphics2D pGraphics2D, String sHostName)
      throws ReportSDKException
   {
      // Only works in process; a missing controller or agent, or a failed request, throws with an
      // empty message.
      if (this.reportDefController == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
      }

      final IRemoteAgent proxy = this.reportDefController.getRemoteAgent();
      if (proxy == null)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
      }

      // only supported in process
      if (proxy.getChannel().getAdapter().isInSameProcess() == false)
      {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
      }

      PropertyBag pIn = new PropertyBag();
      pIn.put("TextObject", pTextObject);
      pIn.put("Graphics2DObject", pGraphics2D);
      pIn.put("ModifyGeneric_HostName", sHostName);

      // The request carries the text object, the graphics and the host name, and the first
      // baseline is read from the result bag.
      final ResultInfo resultInfo = proxy.execute(325, 0, pIn, RequestMode.standard);

      int nLineBased = 0;
      if (ResultCode.FAILED(resultInfo.getResultCode()) == false)
      {
         final PropertyBag pOut = (PropertyBag)resultInfo.getResultObj();
         if ((pOut == null) || (pOut.containsKey("FirstBaseLine") == false))
         {
            ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
         }

         nLineBased = pOut.getIntValue("FirstBaseLine");
      }
      else
      {
         ReportDefControllerException.throwReportDefControllerException(-2147215357, "");
      }

      return nLineBased;
   }

   public int renderTextObject(ITextObject pTextObject, Graphics2D pGraphics2D)
      throws ReportSDKException
   {
      // No host section name is sent.
      return this.renderTextObject(pTextObject, pGraphics2D, null);
   }

   public void validateReportObject(IReportObject reportObject)
      throws ReportSDKException
   {
      // A null object gets a NullPointerException rather than IllegalArgumentException.
      if (reportObject == null)
      {
         throw new NullPointerException();
      }

      // The following values cannot be negative.
      if ((reportObject.getTop() < 0) || (reportObject.getLeft() < 0) || (reportObject.getHeight() < 0) || (reportObject.getWidth() < 0))
      {
         ReportDefControllerException.throwReportDefControllerException(-2147213284, SDKResourceManager.getString("Error_InvalidNegativeValue", this.locale));
      }

      // Hyperlink validation
      this.validateHyperlink(reportObject);

      // Same per-kind checks as for a change, without name, uniqueness or section rules: drawings
      // skip the section check, value 5 passes, and kinds not listed are refused.
      final ReportObjectKind objKind = reportObject.getKind();

      switch (objKind.value())
      {
         case 1:
            this.validateFieldObject((IFieldObject)reportObject);
            break;
         case 12:
            this.validateFieldHeading((IFieldHeadingObject)reportObject);
            // a field heading is also validated as a text object
         case 2:
            this.validateTextObject((ITextObject)reportObject);
            break;
         case 3:
            this.validateLineObject((ILineObject)reportObject);
            break;
         case 4:
            this.validateBoxObject((IBoxObject)reportObject);
            break;
         case 5:
            break;
         case 6:
            this.validatePicture((IPictureObject)reportObject);
            break;
         case 7:
            this.validateChartObject(null, (IChartObject)reportObject);
            break;
         case 8:
            this.validateCrossTab((ICrossTabObject)reportObject);
            break;
         case 9:
            this.validateBlobField((IBlobFieldObject)reportObject);
            break;
         default:
            ReportDefControllerException.throwReportDefControllerException(-2147467231, SDKResourceManager.getString("Error_ObjectCannotBeAdded", this.locale));
            break;
      }
   }


}
