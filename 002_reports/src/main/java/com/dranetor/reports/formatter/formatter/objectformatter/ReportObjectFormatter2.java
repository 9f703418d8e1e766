package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.ImageType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.UnlinkedObject;

/**
 * Base of the formatters of objects not linked to the report's data (charts): they are drawn as
 * an image of the object made from its own data source.
 */
public abstract class ReportObjectFormatter2 extends ImageObject {
	protected ReportObjectFormatter2(Boundary start, Boundary end, UnlinkedObject object, CellRange source) throws FormatterException {
		super(start, end, (ReportObject) object, source);
	}

	/** The image is drawn unscaled over the object's layout area. */
	protected SizeChangeEvent getBounds() {
		return getLayoutBounds();
	}

	/** The image is made when the object is formatted. */
	public ImageType getImageType() {
		return ImageType.DYNAMIC;
	}

	/** Transparent only when the image has a metafile form. */
	public boolean isTransparent() {
		ICrystalImage image = getImage();
		return image != null && image.canFetchAsMetafile();
	}

	/** The metafile bytes of the image, or its bitmap (DIB) bytes when it has no metafile form. */
	public byte[] getImageData() {
		ICrystalImage image = getImage();
		return image != null && image.canFetchAsMetafile() ? image.getMetafileData() : getImageBytes();
	}
}
