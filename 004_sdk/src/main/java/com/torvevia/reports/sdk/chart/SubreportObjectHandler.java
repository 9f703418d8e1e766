package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.NewSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.ChangeSubreportCommand;
import com.dranetor.reports.reportdefinition.DeleteSubreportLinkCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldManager;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.UpdateSubreportLinkCommand;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.HashSet;
import java.util.Set;

/**
 * Applies client-side subreport object changes to the report definition. It handles modify
 * requests only.
 */
class SubreportObjectHandler extends ObjectPropertyWriter
{
  /**
   * <p>Creates a handler for the given report document.</p>
   * 
   */
  public static SubreportObjectHandler create(ReportDocument ReportDef)
    throws CrystalException
  {
    return new SubreportObjectHandler(ReportDef);
  }

  private SubreportObjectHandler(ReportDocument ReportDef)
    throws CrystalException
  {
    super(ReportDef);
  }

  /**
   * <p>Not supported for subreport objects.</p>
   * 
   * @param request The request that should be processed.
   * @param requestProcessingEnvironment The processing environment of the request.
   * @return Never returns.
   * @exception com.dranetor.reports.common.CrystalException Thrown when an error occurs.
   * 
   */
  public IXMLSerializable createInteractive(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    // Assert we're not called
    com.dranetor.reports.common.CommonUtil.Assert.isTrue(false);

    // The assertion flags any call in debug builds. The exception is still thrown when assertions
    // are off.
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Modifies a subreport object and returns its new formula text.</p>
   * 
   * @param request The request that should be processed.
   * @param requestProcessingEnvironment The processing environment of the request.
   * @return Returns an IXMLSerializable object.
   * @exception com.dranetor.reports.common.CrystalException Thrown when an error occurs.
   * 
   */
  public IXMLSerializable createForRequest(GenericRequest request,
    String requestProcessingEnvironment)
    throws CrystalException
  {
    // The environment check is made with an empty string, not the caller's environment.
    validateName("");

    PropertyBag propertyBag = (PropertyBag)request.getObject();
    ISubreportObject newSubreportObject
    = (ISubreportObject)propertyBag.get("ModifyGeneric_NewObject");

    com.dranetor.reports.reportdefinition.SubreportObject subreportObjectImpl
    = (com.dranetor.reports.reportdefinition.SubreportObject)findReportObject(propertyBag.getStringValue("ModifyGeneric_OldName"));

    // Update the subreport object
    updateSubreportObject(newSubreportObject, subreportObjectImpl);

    // The returned bag holds only the subreport's record selection formula text, read after the
    // update.
    propertyBag = new PropertyBag();

    String formulaText = subreportObjectImpl.getSubreportDocument().getReportDefinition()
      .getRecordSelectionFormula().getFormulaText();
    if (formulaText == null)
      formulaText = ""; // Send an empty string instead of null

    propertyBag.put("NewFormulaText", formulaText);
    return propertyBag;
  }

  /**
   * <p>Updates the properties of a subreport object</p>
   * 
   * @param newSubreportObject The class that implements ISubreportObject that holds the new objects
   * properties.
   * @param currentSubreport The subreport object to be updated.
   */
  void updateSubreportObject(ISubreportObject newSubreportObject,
    com.dranetor.reports.reportdefinition.SubreportObject currentSubreport)
    throws CrystalException
  {
    // Update inherited properties
    applyFontColor(currentSubreport, currentSubreport.getFontColourProperties(), newSubreportObject.getFontColor());

    // Update properties
    if (!currentSubreport.getSubreportName().equals(newSubreportObject.getSubreportName())
      || currentSubreport.isOnDemand() != newSubreportObject.getEnableOnDemand())
    {
      // Set the replacement subreport
      executeCommand(ChangeSubreportCommand.create(reportContext, currentSubreport, newSubreportObject.getSubreportName(), newSubreportObject.getEnableOnDemand()));
    }

    // Changed properties are collected here and applied together in one command. A property is
    // added only when its value differs or a condition formula is supplied.
    Set objectPropertyProvidersForPutProperties = new HashSet();
    // Put properties

    SubreportProperties objFormat = currentSubreport.getSubreportProperties();
    boolean booleanPropertyValue = newSubreportObject.getSuppressBlankSubreport();
    if (objFormat.isSuppressIfBlank() != booleanPropertyValue)
    {
      objectPropertyProvidersForPutProperties.add(
        new PropertyItem(
          "suppressIfBlank",
          booleanPropertyValue ? BooleanValue.TRUE : BooleanValue.FALSE));
    }

    // Conditional formats
    SubreportObjectConditionFormulas formulas =
      newSubreportObject.getSubreportObjectConditionFormulas();

    // These three variables are reused for the preview caption and then for the on-demand caption.
    String oldStaticValue;
    String newStaticValue;
    Formula newFormulaHandle;

    // Preview
    newStaticValue =
      newSubreportObject.getPreviewTabCaption() == null
        ? ""
        : newSubreportObject.getPreviewTabCaption();

    oldStaticValue = objFormat.getTabName();
    newFormulaHandle =
      ReportObjectHandler.resolveFormula(
        formulas.getFormula(SubreportObjectConditionFormulaType.previewTabCaption),
        objFormat.getTabNameObject());
    // A non-null formula handle forces an update even when the static caption is unchanged.
    if (!oldStaticValue.equals(newStaticValue) || newFormulaHandle != null)
    {
      objectPropertyProvidersForPutProperties.add(
        new PropertyItem(
          "tabName",
          StringValue.fromString(newStaticValue),
          newFormulaHandle));
    }

    // On-demand
    newStaticValue =
      newSubreportObject.getOnDemandCaption() == null
        ? ""
        : newSubreportObject.getOnDemandCaption();
    oldStaticValue = objFormat.getOnDemandName();
    newFormulaHandle =
      ReportObjectHandler.resolveFormula(
        formulas.getFormula(SubreportObjectConditionFormulaType.onDemandCaption),
        objFormat.getOnDemandNameObject());
    if (!oldStaticValue.equals(newStaticValue) || newFormulaHandle != null)
    {
      objectPropertyProvidersForPutProperties.add(
        new PropertyItem(
          "onDemandName",
          StringValue.fromString(newStaticValue),
          newFormulaHandle));
    }

    // Apply the changed properties
    if (objectPropertyProvidersForPutProperties.size() > 0)
    {
      PropertyBag itemsListWrapper = null;
      // The command runs only if at least one property changed.
      this.executeCommand(SetObjectPropertiesCommand.create(this.reportDocument, currentSubreport, objectPropertyProvidersForPutProperties, true));
    }

    // Add/update links
    SubreportLinks subreportLinks = ((SubreportObject)newSubreportObject).getSubreportLinks();
    int newNumberOfLinks = subreportLinks.size();
    // Both counts are taken before any link is deleted and are not refreshed afterwards.
    int oldNumberOfLinks = currentSubreport.getLinks().size();

    // Remove surplus links
    if (newNumberOfLinks < oldNumberOfLinks)
    {
      // Deletes (old - new) links, always at index 0, because each delete shifts the rest down.
      // Example: 5 old links and 2 new ones delete 3 from the front. The remaining 2 are then
      // matched against new positions 0 and 1.
      for (int i=oldNumberOfLinks-newNumberOfLinks;i>0; i--)
      {
        {
          // Always delete the first link
          int deleteLinkIndex = 0;
          String linkParameterName =
            currentSubreport.getLinks().get(deleteLinkIndex).getParameterName();

          executeCommand(
            DeleteSubreportLinkCommand.createDeleteLinkCommand(
              this.reportDocument,
              linkParameterName,
              currentSubreport.getSubreportDocument()));
        }
      }
    }

    // Update the existing links or create new ones.
    int deletedLinks = 0;
    for (int i=0; i<newNumberOfLinks; i++)
    {
      // Both fields of the link must exist, otherwise throw an exception
      // to indicate that an invalid field name was used.
      ISubreportLink subreportLink = subreportLinks.getSubreportLink(i);

      ReportDefinition reportDefinition = reportDocument.getReportDefinition();
      FieldDefinition2 mainReportField = null;
      FieldDefinition2 subreportField = null;
      ParameterFieldDefinition destroyedParameter = null;

      // The main report field must always exist. The subreport side may be a field or only a
      // parameter.
      mainReportField =
        reportDefinition.getFieldManager().findByName(
          subreportLink.getMainReportFieldName());
      if (mainReportField == null)
      {
        String[] messageArgs = {subreportLink.getMainReportFieldName()};
        throw new SdkException(
          SdkMessages.getInstance(),
          "FieldNotFound",
          messageArgs);
      }

      FieldManager subreportFields =
        currentSubreport.getSubreportDefinition().getFieldManager();
      String subreportFieldName = subreportLink.getSubreportFieldName();
      // A link needs either a subreport field or a linked parameter name. If neither is given it
      // fails with InvalidSubreportLink, and subreportField stays null for parameter-only links.
      if (subreportFieldName != null
        && subreportFieldName.length() > 0)
      {
        subreportField = subreportFields.findByName(subreportFieldName);
        if (subreportField == null)
        {
          String[] messageArgs = {subreportFieldName};
          throw new SdkException(
            SdkMessages.getInstance(),
            "FieldNotFound",
            messageArgs);
        }
      }
      else
      {
        String linkedParamName = subreportLink.getLinkedParameterName();
        if (linkedParamName == null || linkedParamName.length() == 0)
        {
          throw new SdkException(
            SdkMessages.getInstance(),
            "InvalidSubreportLink");
        }
      }

      // Reuse the existing link at this position if its parameter matches
      if (i < oldNumberOfLinks)
      {
        destroyedParameter =
          currentSubreport.getLinks().get(i - deletedLinks).getParameterLink();
        // Parameter names match case-insensitively. A new link with no parameter name never
        // matches, so the old link at this position is replaced.
        if (destroyedParameter.getName().equalsIgnoreCase(
          subreportLink.getLinkedParameterName()))
        {
          // The old one works, simply update it
          executeCommand(
            UpdateSubreportLinkCommand.create(
              this.reportDocument,
              destroyedParameter,
              mainReportField,
              subreportField,
              currentSubreport.getSubreportDocument()));
          continue; // go on with the next link
        }
        // Otherwise remove it; a new link is created below.
        executeCommand(
          DeleteSubreportLinkCommand.createDeleteLinkCommand(
            this.reportDocument,
            destroyedParameter.getName(),
            currentSubreport.getSubreportDocument()));
        deletedLinks++;
      }

      // If it doesn't have an explicit parameter name, generate
      // one based on the field it's linking to.
      String parameterName = subreportLink.getLinkedParameterName();
      if (parameterName == null || parameterName.length() == 0)
      {
        // A generated name is "Pm-" followed by the main field name. For example, field
        // "Orders.ID" gives "Pm-Orders.ID". The buffer size is only an initial capacity.
        parameterName = new StringBuffer(30).append("Pm-").append(
          mainReportField.getName()).toString();
      }

      // Create the new link
      executeCommand(
        NewSubreportLinkCommand.create(
          this.reportDocument,
          parameterName,
          mainReportField,
          subreportField,
          currentSubreport.getSubreportDocument()));
    }
  }
}
