/*
 * Converts an engine drawing object into the SDK's BoxObject or LineObject. The static create
 * factory builds a converter over a report document. toDrawingObject then picks the SDK type,
 * copies the shared report-object properties, the end point, the end section and the line
 * settings, and for boxes adds rounding, fill color and corner ellipse. The converter keeps no
 * state between calls beyond the document it was built with.
 */
package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.sdk.occa.report.definition.BoxObject;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.LineObject;

import java.awt.Color;

/**
 * Converter for all LineObject and BoxObject 
 */
class DrawingObjectConverter extends BaseChartConverter
{
	static DrawingObjectConverter create(ReportDocument def)
	{
		return new DrawingObjectConverter(def);
	}

	private DrawingObjectConverter(ReportDocument def)
	{
		super(def);
	}

	IDrawingObject toDrawingObject(DrawingObject drawObj) throws CrystalException
	{
		IDrawingObject drawingObject = null;
		// Box is tested before line, so an object reporting both becomes a BoxObject. One
		// reporting neither fails the assertion and then throws UnknownDrawingObject.
		if(drawObj.isBoxObject())
			drawingObject = new BoxObject();
		else if(drawObj.isLineObject())
			drawingObject = new LineObject();
		else
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(false);
			throw new SdkException(SdkMessages.getInstance(), "UnknownDrawingObject", -2147217395);
		}

		ReportObjectBuilder.copyCommonProperties(drawObj, drawingObject);

		// Only the y and x fields of getEndPoint() are used, as bottom and right.
		BorderDefaults szRO = drawObj.getEndPoint();
		drawingObject.setBottom(szRO.y);
		drawingObject.setRight(szRO.x);

		// The end section is stored by name only, so it must match a section name in the SDK
		// report.
		drawingObject.setEndSectionName(drawObj.getEndSection().getName());				
		drawingObject.setLineColor(drawObj.getColor());
		drawingObject.setLineThickness(drawObj.getLineWidth());
		drawingObject.setLineStyle(ReportTypeConverter.toLineStyle(drawObj.getLineStyle()));
		drawingObject.setEnableExtendToBottomOfSection(drawObj.isExtendToBottom());                  
		// Same test as the type choice above, so the BoxObject cast matches the instance created
		// there; the engine object is taken to be a BoxElement.
		if(drawObj.isBoxObject())
		{
			BoxElement boxObj = (BoxElement)drawObj;
			BoxObject box = (BoxObject)drawingObject;
			box.setAlwaysCloseBorder(boxObj.isRounded());
			//
			// fillColor
			//   Transparent if the background color has not been set.
			//
			Color backgroundColor = boxObj.getAdornmentProperties().getBackColour();
			if(backgroundColor != null)
			{
				box.setFillColor(backgroundColor);
			}
			else
			{
				// With hasalpha true the top byte is read as alpha, so the value 0 gives alpha 0,
				// a fully transparent black.
				box.setFillColor(new Color(0x00000000, true));
			}

			TwipSize ellipse = boxObj.getAdornmentProperties().getCornerEllipse();
			// Height and width of the engine's corner ellipse are copied unchanged.
			box.setCornerEllipseHeight(ellipse.getHeight());
			box.setCornerEllipseWidth(ellipse.getWidth());
		}

		return drawingObject;
	}
}
