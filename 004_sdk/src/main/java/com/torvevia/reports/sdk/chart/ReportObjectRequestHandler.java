package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.CrossSectionObject;
import com.dranetor.reports.reportdefinition.ClearObjectCommand;
import com.dranetor.reports.reportdefinition.MoveObjectCommand;
import com.dranetor.reports.reportdefinition.ReorderObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Routes requests on report objects to one handler per object type, and runs section-level delete,
 * move and reorder itself through report commands.
 */
public class ReportObjectRequestHandler extends ObjectPropertyWriter 
{
  /**
   * <p>
   * Creates a handler for the given report document.
   * </p>
   */
  public static ReportObjectRequestHandler create(ReportDocument reportDef)
    throws CrystalException
  {
    return new ReportObjectRequestHandler(reportDef);
  }

  private ObjectPropertyWriter fieldHandler = null;
  private ObjectPropertyWriter textHandler = null;
  private ObjectPropertyWriter subreportHandler = null;
  private ObjectPropertyWriter drawingHandler = null;
  private ObjectPropertyWriter graphicHandler = null;
  private ChartModifier chartHandler = null;
  private CrossTabModifier crossTabHandler = null;

  private ReportObjectRequestHandler(ReportDocument reportDef)
    throws CrystalException
  {
    super(reportDef);

    // The text and field handlers are created before the cross-tab handler because that handler is
    // given both of them. The casts below depend on these create methods returning the concrete
    // handler types.
    this.fieldHandler = FieldObjectEditor.create(reportDef);
    this.textHandler = TextObjectEditor.create(reportDef);
    this.subreportHandler = SubreportObjectHandler.create(reportDef);
    this.drawingHandler = DrawingHandler.create(reportDef);
    this.graphicHandler = PictureHandler.create(reportDef);
    // The cross-tab handler shares the text and field handler instances rather than creating its
    // own.
    this.crossTabHandler = CrossTabModifier.create(reportDef, (TextObjectEditor)this.textHandler,
      (FieldObjectEditor)this.fieldHandler);
    this.chartHandler = ChartModifier.create(reportDef);
  }

  /**
   * <p>
   * Passes the request to the handler for the type of the report object.
   * </p>
   * 
   * @param request
   *          The request that should be processed.
   * @param requestProcessingEnvironment
   *          The processing environment of the request.
   * @return Returns an IXMLSerializable object.
   * @exception com.dranetor.reports.common.CrystalException
   *              Thrown when an error occurs.
   * 
   */
  public IXMLSerializable createInteractive(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    // The object to create is read from the "InsDelGeneric_Object" entry of the request's property
    // bag. The first matching instanceof test decides which handler gets the request.
    PropertyBag propertyBag = (PropertyBag)request.getObject();
    IReportObject reportObject 
      = (IReportObject)propertyBag.get("InsDelGeneric_Object");
    if (reportObject instanceof IFieldObject)
      return this.fieldHandler.createInteractive(request,
        requestProcessingEnvironment);
    if (reportObject instanceof ITextObject)
      return this.textHandler.createInteractive(request,
        requestProcessingEnvironment);
    if (reportObject instanceof IDrawingObject)
      return this.drawingHandler.createInteractive(request,
        requestProcessingEnvironment);
    if (reportObject instanceof IGraphicObject)
      return this.graphicHandler.createInteractive(request,
        requestProcessingEnvironment);
    if (reportObject instanceof ICrossTabObject)
      return this.crossTabHandler.createInteractive(request,
        requestProcessingEnvironment);
    if (reportObject instanceof IChartObject)
      return this.chartHandler.createInteractive(request,
        requestProcessingEnvironment);
    // Subreport objects and any other type reach this exception, so no handler's createInteractive
    // is called for them.
    throw new SdkException(SdkMessages.getInstance(),
      "NotImplementedInJRC", -2147217395);

  }

  /**
   * <p>
   * Modifies a report object through the handler for its type.
   * </p>
   * 
   * @param request
   *          The request that should be processed.
   * @param requestProcessingEnvironment
   *          The processing environment of the request.
   * @return Returns an IXMLSerializable object.
   * @exception com.dranetor.reports.common.CrystalException
   *              Thrown when an error occurs.
   * 
   */
  public IXMLSerializable createForRequest(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    // The environment is checked before the property bag is read or the report is touched.
    validateName(requestProcessingEnvironment);

    PropertyBag propertyBag = (PropertyBag) request.getObject();
    IReportObject newObject
      = (IReportObject)propertyBag.get("ModifyGeneric_NewObject");
    String oldObjectName
      = propertyBag.getStringValue("ModifyGeneric_OldName");

    // The existing object is found by its old name, because the request may rename it.
    ReportObject objectBase = findReportObject(oldObjectName);
    // beginObjectUpdate and endObjectUpdate bracket the type-specific change. endObjectUpdate runs
    // only when the chosen handler returns normally, so an unsupported type or a handler exception
    // skips it.
    beginObjectUpdate(objectBase, newObject);

    IXMLSerializable result;
    // Dispatch uses the type of the new object, not the one currently in the report.
    if (newObject instanceof IDrawingObject)
      result = this.drawingHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof ITextObject)
      result = this.textHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof ISubreportObject)
      result = this.subreportHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof IFieldObject)
      result = this.fieldHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof IGraphicObject)
      result = this.graphicHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof IChartObject)
      result = this.chartHandler.createForRequest(request,
        requestProcessingEnvironment);
    else if (newObject instanceof ICrossTabObject)
      result = this.crossTabHandler.createForRequest(request,
        requestProcessingEnvironment);
    else
      throw new SdkException(SdkMessages.getInstance(),
        "NotImplementedInJRC", -2147217395);

    // The result is computed before the update is ended and is returned unchanged.
    endObjectUpdate(objectBase, newObject);

    return result;
  }

  /**
   * <p>
   * Deletes a report object in the report
   * </p>
   * 
   * @param request
   *          The request that should be processed.
   * @param requestProcessingEnvironment
   *          The processing environment of the request.
   * @exception com.dranetor.reports.common.CrystalException
   *              Thrown when an error occurs.
   * 
   */
  public void delete(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    validateName(requestProcessingEnvironment);

    PropertyBag propertyBag = (PropertyBag)request.getObject();

    String sectionName
      = propertyBag.getStringValue("InsDelGeneric_HostName");
    IReportObject reportObject
      = (IReportObject)propertyBag.get("InsDelGeneric_Object");
    // Get the section that hosts the object
    ReportDefinition reportDefinition = reportDocument.getReportDefinition();
    // The host section name from the request must resolve. Otherwise the request fails with
    // AreaSectionNotFound, naming the section.
    ReportSection area = reportDefinition.findSectionByName(sectionName);
    if (area == null)
    {
      String[] stringArray = {sectionName};
      throw new SdkException(SdkMessages.getInstance(),
        "AreaSectionNotFound", stringArray);
    }

    // Only the request object's name is used. The real object is looked up inside the host
    // section, so the same name in another section is not matched.
    ReportObject objectBase = findObjectInSection(area, reportObject.getName());
    executeCommand(ClearObjectCommand.createClearCommand(this.reportDocument, objectBase));
  }

  /**
   * <p>
   * Moves an object on the report
   * </p>
   * 
   * @param request
   *          The request that should be processed.
   * @param requestProcessingEnvironment
   *          The processing environment of the request.
   * @exception com.dranetor.reports.common.CrystalException
   *              Thrown when an error occurs.
   * 
   */
  public void move(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    validateName(requestProcessingEnvironment);
    PropertyBag propertyBag = (PropertyBag)request.getObject();

    String sectionName
      = propertyBag.getStringValue("MoveGeneric_NewSectionName");
    String objectName
      = (String)propertyBag.get("MoveGeneric_ObjectName");
    int newTop = propertyBag.getIntValue("MoveGeneric_Top");
    int newLeft = propertyBag.getIntValue("MoveGeneric_Left");
    // BorderDefaults takes the horizontal value first, so left comes before top.
    BorderDefaults topLeft = new BorderDefaults(newLeft, newTop);

    ReportDefinition reportDefinition = reportDocument.getReportDefinition();
    ReportSection Area = reportDefinition.findSectionByName(sectionName);
    if (Area == null)
    {
      String[] stringArray = {sectionName};
      throw new SdkException(SdkMessages.getInstance(),
        "AreaSectionNotFound", stringArray);
    }

    // The object is found by name across the whole document, not in the target section, because
    // before the move it can sit in a different section.
    ReportObject objectBase = (ReportObject)reportDocument.findNamedObject(objectName);

    // These stay null for objects that do not span sections, and the move command receives them as
    // null.
    ReportSection endSection = null;
    BorderDefaults bottomRight = null;

    if (objectBase instanceof CrossSectionObject)
    {
      // Objects that can span sections also need the bottom right
      // corner and the section they end in.
      int newBottom = propertyBag.getIntValue("MoveGeneric_Bottom");
      int newRight = propertyBag.getIntValue("MoveGeneric_Right");
      String newEndSectionName
        = propertyBag.getStringValue("MoveGeneric_EndSectionName");
      // A spanning object needs both its start and end sections to exist. A missing end section
      // fails the same way as a missing start section.
      endSection = reportDefinition.findSectionByName(newEndSectionName);
      if (endSection == null)
      {
        String[] stringArray = {newEndSectionName};
        throw new SdkException(SdkMessages.getInstance(),
          "AreaSectionNotFound", stringArray);
      }
      // The bottom-right corner is read only for spanning objects, and it also takes the
      // horizontal value first.
      bottomRight = new BorderDefaults(newRight, newBottom);
    }
    executeCommand(MoveObjectCommand.create(this.reportDocument, objectBase, Area,
      topLeft, endSection, bottomRight));
  }

  /**
   * <p>
   * Places the report object at a new position in its host section's object
   * drawing order.
   * </p>
   * 
   * @param request
   *          The request that should be processed.
   * @param requestProcessingEnvironment
   *          The processing environment of the request.
   * @exception com.dranetor.reports.common.CrystalException
   *              Thrown when an error occurs.
   * 
   */
  public void reorder(ReorderObjectRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    validateName(requestProcessingEnvironment);

    IReportObject reorderingObject = (IReportObject)request.getReqObject();
    // The target position is passed to the reorder command as given, without a range check here.
    int newZOrder = request.getTargetPosition();

    ReportDefinition reportDefinition = reportDocument.getReportDefinition();
    // The section comes from the client-side object's section name, not from a separate request
    // field.
    ReportSection Area = reportDefinition.findSectionByName(reorderingObject.getSectionName());
    if (Area == null)
    {
      String[] stringArray = {reorderingObject.getSectionName()};
      throw new SdkException(SdkMessages.getInstance(),
        "AreaSectionNotFound", stringArray);
    }

    // The object is located within that section by name before it is reordered.
    ReportObject objectToReorder
      = findObjectInSection(Area, reorderingObject.getName());

    executeCommand(ReorderObjectCommand.create(this.reportDocument, objectToReorder, newZOrder));
  }

  public CrossTabModifier getCrossTabHandler() 
  {
    return this.crossTabHandler;
  }
  
  /**
   * Property transformation here means text baseline measurement, which is delegated to the text
   * handler.
   */
  public PropertyBag transformProperties(PropertyBag properties, String name)
  	throws CrystalException
  {
  	TextObjectEditor textHandler = (TextObjectEditor) this.textHandler;
  	return textHandler.measureTextBaseline(properties, name);
  }
}
