package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.jz;
import com.dranetor.reports.reportdefinition.k1;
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

	/**
	 * Builds a BlobFieldObject or a PictureObject from the definition object. Any other kind ends
	 * in an SdkException with code -2147217395.
	 */
	IGraphicObject toGraphicObject(jz pict) throws CrystalException
	{
		IGraphicObject graphicObject = null;
		if(pict.fU())
			graphicObject = new BlobFieldObject();
		else if(pict.gd())
			graphicObject = new PictureObject();
		else
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(false);
			throw new SdkException(SdkMessages.getInstance(), "UnknownGraphicObject", -2147217395);
		}

		ReportObjectBuilder.copyCommonProperties(pict, graphicObject);
		TwipSize szRO = pict.gM();
		graphicObject.setOriginalHeight(szRO.getHeight());
		graphicObject.setOriginalWidth(szRO.getWidth());
		com.dranetor.reports.common.bi.a mark = pict.hG().for_();
		IPictureFormat pictureFormat = new PictureFormat();
		pictureFormat.setBottomCropping(mark.for_());
		pictureFormat.setLeftCropping(mark.if_());
		pictureFormat.setRightCropping(mark.do_());
		pictureFormat.setTopCropping(mark.a());
		graphicObject.setPictureFormat(pictureFormat);
		// The same test as above picks this branch, so the cast matches the instance created
		// earlier. Anything that is not fU() here was created as a PictureObject.
		if(pict.fU())
		{
			BlobFieldObject blobFldObj = (BlobFieldObject)graphicObject;
			blobFldObj.setDataSourceName(pict.fr().getFormulaForm());
		}
		else
		{
			// Every picture-style object is taken to be a k1; any other subtype fails here with a
			// ClassCastException.
			k1 chartObj = (k1)pict;
			PictureObject picObj = (PictureObject)graphicObject;
			ICrystalImage img = chartObj.hO();
			// A null image gives PictureType.unknown rather than a converted type.
			picObj.setPictureType(img != null ? ReportTypeConverter.toPictureType(img) : PictureType.unknown);

			byte data[] = com.dranetor.reports.common.b.a(img);
			ByteArray imgBuf = new ByteArray(data);
			if(imgBuf == null)
				throw new SdkException(SdkMessages.getInstance(), "FailedToGetImageData", -2147217395);
			picObj.setPictureData(imgBuf);

			picObj.setGraphicLocationFormula(FormulaConverter.createDataConditionFormula(chartObj.gJ().cS()));
		}

		return graphicObject;
	}
}
