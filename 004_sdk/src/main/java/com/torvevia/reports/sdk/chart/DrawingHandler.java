/*
 * Inserts box and line drawings into a report and updates existing ones from SDK drawing
 * descriptions carried in a request's property bag. createInteractive resolves the start and end
 * sections, builds one insert command from the description's bounds, line style, colour, thickness
 * and extend flag, runs it, then finds the new object by name and passes it to applyPlacement and
 * applyChanges. createForRequest finds an existing object by its old name in any section and feeds
 * it to applyChanges. applyChanges compares the stored object with the description and issues
 * commands only for values that differ.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.InsertLineObjectCommand;
import com.dranetor.reports.reportdefinition.SetDrawingObjectOptionsCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.InsertBoxObjectCommand;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.sdk.occa.report.definition.IBoxObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.ILineObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * The report field, logger and the helpers validateName, executeCommand, findObject and getBounds
 * are not declared here and come from ObjectPropertyWriter; each instance works on the single
 * ReportDocument given to create.
 */
class DrawingHandler extends ObjectPropertyWriter
{

    /**
     * The constructor is private, so instances are made only through this factory.
     */
    public static DrawingHandler create(ReportDocument report)
        throws CrystalException
    {
        DrawingHandler handler = new DrawingHandler(report);
        return handler;
    }

    private DrawingHandler(ReportDocument report)
        throws CrystalException
    {
        super(report);
    }

    public IXMLSerializable createInteractive(GenericRequest req, String roID)
        throws CrystalException
    {
        // The id is checked before the bag is read, so a bad id fails before any section lookup or
        // command runs.
        validateName(roID);
        ReportDefinition reportDef = report.getReportDefinition();
        PropertyBag bag = (PropertyBag)req.getObject();
        // The bag holds the host section name and the drawing description under these keys; the
        // description is cast to IDrawingObject, so any other object type fails here with
        // ClassCastException.
        String insertDrawingInSectionName = bag.getStringValue("InsDelGeneric_HostName");
        IDrawingObject drawingObj = (IDrawingObject)bag.get("InsDelGeneric_Object");
        com.dranetor.reports.reportdefinition.ReportSection insertDrawingSection = reportDef.findSectionByName(insertDrawingInSectionName);
        if (insertDrawingSection == null)
        {
            String errorParams[] = {
                insertDrawingInSectionName
            };
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", errorParams);
        }
        // The end section defaults to the start section and is looked up only when the description
        // names a different one; the names are compared ignoring case, so "Details" and "details"
        // reuse the start section.
        com.dranetor.reports.reportdefinition.ReportSection EndInSection = insertDrawingSection;
        if (!drawingObj.getEndSectionName().equalsIgnoreCase(insertDrawingInSectionName))
        {
            EndInSection = reportDef.findSectionByName(drawingObj.getEndSectionName());
            if (EndInSection == null)
            {
                String errorParams[] = {
                    drawingObj.getEndSectionName()
                };
                throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", errorParams);
            }
        }
        Command newDrawingObj = null;
        // Every attribute is read before branching, so box and line commands get the same bounds,
        // style, weight, colour and extend flag; the lower-right corner is wrapped in a
        // BorderDefaults built from getRight and getBottom.
        SizeChangeEvent dimensionbox = getBounds(drawingObj, null);
        LineStyle lineType = EnumConverter.convert(drawingObj.getLineStyle());
        Color lineColor = drawingObj.getLineColor();
        int lineWeight = drawingObj.getLineThickness();
        BorderDefaults lowerRightDimension = new BorderDefaults(drawingObj.getRight(), drawingObj.getBottom());
        boolean extendToBottomOfSection = drawingObj.getEnableExtendToBottomOfSection();
        // Box is tested before line; a description that is neither is logged and rejected with
        // NotImplementedInJRC before any command runs, leaving the report unchanged.
        if (drawingObj instanceof IBoxObject)
        {
            IBoxObject boxObj = (IBoxObject)drawingObj;
            Color boxFillColor = boxObj.getFillColor();
            boolean closeAllSides = boxObj.getAlwaysCloseBorder();
            // The drop-shadow flag is taken from the description's border, not from IBoxObject
            // itself.
            boolean shadow = drawingObj.getBorder().getHasDropShadow();
            newDrawingObj = InsertBoxObjectCommand.create(report, insertDrawingSection, dimensionbox, EndInSection, lowerRightDimension, closeAllSides, drawingObj.getName(), lineType, lineWeight, lineColor, boxFillColor, shadow, extendToBottomOfSection);
        } else
        if (drawingObj instanceof ILineObject)
            newDrawingObj = InsertLineObjectCommand.create(report, insertDrawingSection, dimensionbox, EndInSection, lowerRightDimension, drawingObj.getName(), lineType, lineWeight, lineColor, extendToBottomOfSection);
        else
        {
            logger.error("Unable to process unknown drawing object");
            throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC", -2147217395);
        }
        // The new object exists only after the insert command runs; it is then searched by name in
        // the start section, and placement is applied before the options and line width in
        // applyChanges.
        executeCommand(newDrawingObj);
        ReportObject findDrawingObj = findObject(insertDrawingSection, drawingObj.getName());
        applyPlacement(findDrawingObj, drawingObj);
        applyChanges((DrawingObject)findDrawingObj, drawingObj);
        // Every successful path returns null; the effect is only the commands run against the
        // report.
        return null;
    }

    public IXMLSerializable createForRequest(GenericRequest req, String objectID)
        throws CrystalException
    {
        validateName(objectID);
        PropertyBag bag = (PropertyBag)req.getObject();
        IReportObject ro = (IReportObject)bag.get("ModifyGeneric_NewObject");
        String oldObjectName = bag.getStringValue("ModifyGeneric_OldName");
        ReportObject roObj = findObjectInAnySection(oldObjectName);
        // A stored object that is not a drawing, or a description that is not IDrawingObject, is
        // passed to Assert.check(false) before the casts below.
        if (!roObj.isDrawingObject() || !(ro instanceof IDrawingObject))
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        applyChanges((DrawingObject)roObj, (IDrawingObject)ro);
        return null;
    }

    /**
     * Corner and line-width differences are collected into one property set and sent as a single
     * SetObjectPropertiesCommand after SetDrawingObjectOptionsCommand, which handles the extend
     * and closed-border flags. Example: stored line width 10 and requested 20 adds lineWidth=20;
     * if the corners also match, only that one property is sent.
     */
    private void applyChanges(DrawingObject drawingObj, IDrawingObject gi)
        throws CrystalException
    {
        Set formatProperties = new HashSet();
        TwipSize size = drawingObj.getAdornmentProperties().getCornerEllipse();
        if (drawingObj.isBoxObject())
        {
            // The description is cast to the SDK type matching the stored object's kind, so a
            // stored box paired with a line description fails this cast.
            IBoxObject bi = (IBoxObject)gi;
            BoxElement boxElement = (BoxElement)(Object)drawingObj;
            // Each corner ellipse value is sent only when it differs from the matching dimension
            // of getAdornmentProperties().getCornerEllipse().
            int defaultRoundCornersAmount = bi.getCornerEllipseWidth();
            if (defaultRoundCornersAmount != size.getWidth())
                formatProperties.add(new PropertyItem("cornerEllipseW", NumberValue.fromLong(defaultRoundCornersAmount)));
            defaultRoundCornersAmount = bi.getCornerEllipseHeight();
            if (defaultRoundCornersAmount != size.getHeight())
                formatProperties.add(new PropertyItem("cornerEllipseH", NumberValue.fromLong(defaultRoundCornersAmount)));
            boolean enableExtendToSectionBottom = bi.getEnableExtendToBottomOfSection();
            boolean roundEnclosingBox = bi.getAlwaysCloseBorder();
            // The options command is issued when either flag differs and always carries both, so
            // the unchanged flag is written again with its current value.
            if (boxElement.isExtendToBottom() != enableExtendToSectionBottom || boxElement.isRounded() != roundEnclosingBox)
            {
                executeCommand(SetDrawingObjectOptionsCommand.create(report, boxElement, enableExtendToSectionBottom, roundEnclosingBox));
            }
        } else
        if (drawingObj.isLineObject())
        {
            ILineObject li = (ILineObject)gi;
            boolean enableExtendToSectionBottom = li.getEnableExtendToBottomOfSection();
            LineObject lineObj = (LineObject)(Object)drawingObj;
            if (lineObj.isExtendToBottom() != enableExtendToSectionBottom)
            {
                executeCommand(SetDrawingObjectOptionsCommand.create(report, lineObj, enableExtendToSectionBottom));
            }
        }
        // The width check applies to boxes and lines alike and runs after any options command.
        int lineWidth = drawingObj.getAdornmentProperties().getLineWidth();
        int newLineWidth = gi.getLineThickness();
        if (newLineWidth != lineWidth)
            formatProperties.add(new PropertyItem("lineWidth", NumberValue.fromLong(newLineWidth)));
        // When no corner or width value differs the set is empty and no properties command is run.
        if (formatProperties.size() > 0)
        {
            executeCommand(SetObjectPropertiesCommand.create(report, drawingObj, formatProperties, true));
        }
    }
}
