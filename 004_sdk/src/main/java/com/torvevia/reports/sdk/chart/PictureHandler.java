/*
 * Inserts picture and BLOB field graphics into a report and updates existing ones from SDK graphic
 * descriptions in a request's property bag. createInteractive resolves the host section, runs an
 * insert command for a BLOB field, after finding its underlying data field, or for a picture, with
 * its image bytes, then finds the new object by name and runs applyPlacement and applyFormat.
 * createForRequest finds an existing graphic by its old name, replaces the image data when the
 * converted bytes differ, then runs applyFormat. applyFormat sends cropping and graphic-location
 * changes only when they differ from what the stored object holds.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.InsertPictureObjectCommand;
import com.dranetor.reports.reportdefinition.ChangePictureDataCommand;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.SetPictureCroppingCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.InsertBlobFieldObjectCommand;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IBlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.HashSet;
import java.util.Set;

/**
 * Shares the report, logger and command helpers inherited from ObjectPropertyWriter; instances are
 * made only through create.
 */
class PictureHandler extends ObjectPropertyWriter
{

    public static PictureHandler create(ReportDocument report)
        throws CrystalException
    {
        PictureHandler handler = new PictureHandler(report);
        return handler;
    }

    private PictureHandler(ReportDocument report)
        throws CrystalException
    {
        super(report);
    }

    public IXMLSerializable createInteractive(GenericRequest req, String roID)
        throws CrystalException
    {
        // The id is validated before anything is read from the request.
        validateName(roID);
        PropertyBag bag = (PropertyBag)req.getObject();
        String sectionName = bag.getStringValue("InsDelGeneric_HostName");
        ReportDefinition reportDef = report.getReportDefinition();
        com.dranetor.reports.reportdefinition.ReportSection area = reportDef.findSectionByName(sectionName);
        // A missing host section aborts with AreaSectionNotFound, naming that section, before the
        // description is even read.
        if (area == null)
        {
            String errorParams[] = {
                sectionName
            };
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", errorParams);
        }
        IGraphicObject pictureObj = (IGraphicObject)bag.get("InsDelGeneric_Object");
        SizeChangeEvent size = getBounds(pictureObj, null);
        // The branch is chosen by the concrete SDK classes BlobFieldObject and PictureObject
        // rather than their interfaces; any other graphic is rejected with GraphicTypeNotSupported
        // and nothing is inserted.
        if (pictureObj instanceof BlobFieldObject)
        {
            IBlobFieldObject blobField = (IBlobFieldObject)pictureObj;
            String dataSourceName = blobField.getDataSourceName();
            FieldManagerBase fields = reportDef.getFieldManager();
            // A BLOB object is bound to an existing field found by its data source name; if none
            // exists the failure is logged, no command runs and FieldNotFound is thrown with that
            // name.
            FieldDefinition2 underlyingField = fields.lookupFieldByName(dataSourceName);
            if (underlyingField == null)
            {
                logger.error("Insert BLOB field object failed because underlying field was not found.");
                String errorParams[] = {
                    dataSourceName
                };
                throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", errorParams);
            }
            // The original width and height travel as a TwipSize next to the displayed bounds
            // already held in size.
            TwipSize originalBLOBSize = new TwipSize(blobField.getOriginalWidth(), blobField.getOriginalHeight());
            executeCommand(InsertBlobFieldObjectCommand.create(report, underlyingField, area, size, false, blobField.getName(), originalBLOBSize));
        } else
        if (pictureObj instanceof PictureObject)
        {
            IPictureObject pictureObject = (IPictureObject)pictureObj;
            // The request's bytes go to the insert command unconverted, whereas createForRequest
            // first passes them through CrystalImage.toDibData.
            byte tableData[] = pictureObject.getPictureData().getBytes();
            executeCommand(InsertPictureObjectCommand.create(report, area, tableData, size, pictureObject.getName()));
        } else
        {
            throw new SdkException(SdkMessages.getInstance(), "GraphicTypeNotSupported", -2147217395);
        }
        // The inserted object is found by name in the host section and cast to the
        // report-definition PictureObject in both branches before placement and format are
        // applied.
        com.dranetor.reports.reportdefinition.PictureObject findObj = (com.dranetor.reports.reportdefinition.PictureObject)findObject(area, pictureObj.getName());
        applyPlacement(findObj, pictureObj);
        applyFormat(findObj, pictureObj);
        return null;
    }

    /**
     * Computes the target crop, compares it with the stored one and sets it only on difference,
     * then collects the graphic-location formula into a property set; cropping and properties are
     * separate commands, so either can run without the other.
     */
    private void applyFormat(com.dranetor.reports.reportdefinition.PictureObject pictureObj, IGraphicObject gi)
        throws CrystalException
    {
        IPictureFormat pictureProps = gi.getPictureFormat();
        int leftCrop = pictureProps.getLeftCropping();
        int topCrop = pictureProps.getTopCropping();
        int rightCrop = pictureProps.getRightCropping();
        int bottomCrop = pictureProps.getBottomCropping();
        int defaultImageWidth = 1000;
        int defaultImageHeight = 1000;
        com.dranetor.reports.common.ImageScaling crop = new com.dranetor.reports.common.ImageScaling(new com.dranetor.reports.common.ImageScaling.Margins(leftCrop, topCrop, rightCrop, bottomCrop), 0, 0);
        // Starts from a zero size and lets fitTo derive the cropped size from the original and
        // displayed sizes.
        crop = crop.fitTo(new TwipSize(gi.getOriginalWidth(), gi.getOriginalHeight()), new TwipSize(gi.getWidth(), gi.getHeight()));
        // Because fitTo receives the displayed size, width and height follow it, and the
        // comparison below checks them together with the four margins.
        int width = crop.getImageWidth();
        int height = crop.getImageHeight();
        com.dranetor.reports.common.ImageScaling currentCrop = pictureObj.getImageScaling();
        // Example: stored margins 10,0,10,0 with the same fitted size as requested give sameCrop
        // true and no cropping command; a change in any one of the six values sends all six in a
        // new ImageScaling.
        boolean sameCrop = leftCrop == currentCrop.getMargins().getLeft() && rightCrop == currentCrop.getMargins().getRight() && bottomCrop == currentCrop.getMargins().getBottom() && topCrop == currentCrop.getMargins().getTop() && width == currentCrop.getImageWidth() && height == currentCrop.getImageHeight();
        if (!sameCrop)
        {
            com.dranetor.reports.common.ImageScaling newCrop = new com.dranetor.reports.common.ImageScaling(new com.dranetor.reports.common.ImageScaling.Margins(leftCrop, topCrop, rightCrop, bottomCrop), width, height);
            executeCommand(SetPictureCroppingCommand.create(report, pictureObj, newCrop));
        }
        Set formatProperties = new HashSet();
        // Only IPictureObject descriptions are checked for a graphic location formula; other
        // graphics skip this step.
        if (gi instanceof IPictureObject)
        {
            IPictureObject pi = (IPictureObject)gi;
            // getChangedFormula is given the requested and the stored formula; when it returns
            // null no property is added.
            Formula pictureLocationF = ReportObjectHandler.getChangedFormula(pi.getGraphicLocationFormula(), pictureObj.getObjectProperties().getGraphicLocationFormula());
            if (pictureLocationF != null)
                formatProperties.add(new PropertyItem("graphicLocation", pictureLocationF));
        }
        // An empty set sends no properties command.
        if (formatProperties.size() > 0)
        {
            executeCommand(SetObjectPropertiesCommand.create(report, pictureObj, formatProperties, true));
        }
    }

    /**
     * Updates an existing graphic found by its old name. The request object must be an
     * IGraphicObject and the existing object must pass isBlob() or isPicture(), otherwise
     * GraphicTypeNotSupported is thrown.
     */
    public IXMLSerializable createForRequest(GenericRequest req, String objectID)
        throws CrystalException
    {
        validateName(objectID);
        PropertyBag bag = (PropertyBag)req.getObject();
        IReportObject ro = (IReportObject)bag.get("ModifyGeneric_NewObject");
        String oldObjectName = bag.getStringValue("ModifyGeneric_OldName");
        ReportObject roObj = findObjectInAnySection(oldObjectName);
        if (!roObj.isBlob() && !roObj.isPicture() || !(ro instanceof IGraphicObject))
            throw new SdkException(SdkMessages.getInstance(), "GraphicTypeNotSupported", -2147217395);
        // Image data is considered only when the stored object is a picture and the description is
        // IPictureObject; other graphics go straight to applyFormat with their data untouched.
        if (roObj.isPicture() && ro instanceof IPictureObject)
        {
            com.dranetor.reports.reportdefinition.PictureObject pictureObj = (com.dranetor.reports.reportdefinition.PictureObject)(Object)roObj;
            IPictureObject pi = (IPictureObject)ro;
            byte newTableData[] = pi.getPictureData().getBytes();
            // Both arrays pass through the same toDibData conversion before they are compared, so the
            // stored bytes are in the same form as the compared ones. Image data is replaced only
            // when they differ.
            newTableData = com.dranetor.reports.common.CrystalImage.toDibData(newTableData);
            byte oldtableData[] = pictureObj.getImageData();
            oldtableData = com.dranetor.reports.common.CrystalImage.toDibData(oldtableData);
            boolean imageHasChanged = !java.util.Arrays.equals(newTableData, oldtableData);
            if (imageHasChanged)
            {
                executeCommand(ChangePictureDataCommand.create(report, pictureObj, newTableData));
            }
        }
        // Formatting runs whether or not the image changed, so cropping and location are checked
        // on every update.
        applyFormat((com.dranetor.reports.reportdefinition.PictureObject)roObj, (IGraphicObject)ro);
        return null;
    }
}
