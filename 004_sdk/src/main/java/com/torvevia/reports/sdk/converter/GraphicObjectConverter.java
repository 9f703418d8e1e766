/*
 * Converts an engine graphic report object into the SDK's BlobFieldObject or PictureObject. The
 * static create factory builds a converter over a report document. toGraphicObject chooses the
 * type, then copies the shared report-object properties, the original size and the cropping
 * margins into a PictureFormat. It finishes with the type-specific part. A blob gets its data
 * source name from the field definition's formula form. A picture gets its picture type, raw image
 * bytes and graphic location formula.
 */
package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.GraphicReportObject;
import com.dranetor.sdk.occa.report.definition.BlobFieldObject;
import com.dranetor.sdk.occa.report.definition.IGraphicObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.lib.ByteArray;

/**
 * Converter for all PictureObject and BlobFieldObject 
 */
class GraphicObjectConverter extends BaseChartConverter
{
	static GraphicObjectConverter create(ReportDocument def)
	{
		return new GraphicObjectConverter(def);
	}

	private GraphicObjectConverter(ReportDocument def)
	{
		super(def);
	}

	IGraphicObject toGraphicObject(GraphicReportObject pict) throws CrystalException
	{
		IGraphicObject graphicObject = null;
		// isBlob() is checked before isPictureObject(), so an object reporting both becomes a
		// BlobFieldObject. One reporting neither fails the assertion and throws
		// UnknownGraphicObject.
		if(pict.isBlob())
			graphicObject = new BlobFieldObject();
		else if(pict.isPictureObject())
			graphicObject = new PictureObject();
		else
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(false);
			throw new SdkException(SdkMessages.getInstance(), "UnknownGraphicObject", -2147217395);
		}

		ReportObjectBuilder.copyCommonProperties(pict, graphicObject);
		TwipSize szRO = pict.getOriginalSize();
		// The original size keeps the image's stored dimensions, separate from the object's placed
		// bounds copied earlier.
		graphicObject.setOriginalHeight(szRO.getHeight());
		graphicObject.setOriginalWidth(szRO.getWidth());
		com.dranetor.reports.common.ImageScaling.Margins mark = pict.getImageScaling().getMargins();
		IPictureFormat pictureFormat = new PictureFormat();
		// The four image scaling margins map one to one onto the SDK cropping values: bottom,
		// left, right and top.
		pictureFormat.setBottomCropping(mark.getBottom());
		pictureFormat.setLeftCropping(mark.getLeft());
		pictureFormat.setRightCropping(mark.getRight());
		pictureFormat.setTopCropping(mark.getTop());
		graphicObject.setPictureFormat(pictureFormat);
		// The same test as above picks this branch, so the cast matches the instance created
		// earlier. Anything that is not isBlob() here was created as a PictureObject.
		if(pict.isBlob())
		{
			BlobFieldObject blobFldObj = (BlobFieldObject)graphicObject;
			blobFldObj.setDataSourceName(pict.getFieldDefinition().getFormulaForm());
		}
		else
		{
			// Every picture-style object is taken to be an engine PictureObject; any other subtype
			// fails here with a ClassCastException.
			com.dranetor.reports.reportdefinition.PictureObject chartObj = (com.dranetor.reports.reportdefinition.PictureObject)pict;
			PictureObject picObj = (PictureObject)graphicObject;
			ICrystalImage img = chartObj.getStoredImage();
			// A null stored image gives PictureType.unknown instead of being passed to
			// toPictureType.
			picObj.setPictureType(img != null ? ReportTypeConverter.toPictureType(img) : PictureType.unknown);

			byte data[] = com.dranetor.reports.common.ImageData.toBytes(img);
			// Whenever toBytes returns null, conversion stops with FailedToGetImageData rather
			// than storing empty picture data.
			if(data == null)
				throw new SdkException(SdkMessages.getInstance(), "FailedToGetImageData", -2147217395);
			ByteArray imgBuf = new ByteArray(data);
			picObj.setPictureData(imgBuf);

			// The engine's graphic location formula is wrapped as a data condition formula through
			// FormulaConverter.
			picObj.setGraphicLocationFormula(FormulaConverter.createDataConditionFormula(chartObj.getObjectProperties().getGraphicLocationFormula()));
		}

		return graphicObject;
	}
}
