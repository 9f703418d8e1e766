package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.enums.ImageType;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.PictureObject;

/** A chart shown as the image it was rendered to (scaled and cropped as a picture is). */
public class ChartImageFormatter extends ImageObjectFormatter {
	private final ICrystalImage image;

	ChartImageFormatter(Boundary clip, Boundary validArea, PictureObject chart, CellRange position, ICrystalImage image) throws FormatterException {
		super(clip, validArea, chart, position);
		this.image = image;
	}

	public ICrystalImage getImage() {
		return image;
	}

	public ImageType getImageType() {
		return ImageType.DYNAMIC;
	}
}
