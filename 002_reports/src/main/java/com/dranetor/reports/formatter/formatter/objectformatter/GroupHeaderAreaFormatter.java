/*
 * Treats a cross-tab group header as a section-like grid band whose direct children are kept at
 * the band's width. When saved, it writes a record with the band's height and a flag that tells
 * whether the object has a graphic.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formatter.formatter.export.ExportContext;
import com.dranetor.reports.formatter.formatter.export.ExportException;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject2;

public class GroupHeaderAreaFormatter extends GridBand {
	GroupHeaderAreaFormatter(FormattedSection parentSection,
			ReportObject2 reportObject, int index) {
		super(parentSection, reportObject, index);
	}

	void setWidthRecursive(int i) {
		super.setWidthRecursive(i);
		// After the band's width is set, each direct child gets the same width.
		int size = this.getChildCount();
		for (int c = 0; c < size; ++c) {
			FormattedObject fo = this.getChild(c);
			Assert.check(fo != null);
			fo.setWidth(i);
		}

	}

	@Override
	void addChild(FormattedObject fo) {
      // Null children are rejected before they reach the base class.
      Assert.check(fo != null);
      super.addChild(fo);
   }

   @Override
   public ReportDefinitionView getReportObject() {
      return objectDefinition.getDefinitionView();
   }

   @Override
   boolean isSectionLike() {
      return true;
   }

	@Override
	public void save(ExportContext fr, ObjectWriter header) throws ExportException,
			SerializationException {
		header.startRecord(54, 1360, 1);
		super.save(fr, header);
		CrossTabBase crossTab = (CrossTabBase) parentSection.getDefinition();
		// The cast needs the parent definition to be a CrossTabBase. The height is this band's
		// offset in the parent plus the header height, e.g. 100 plus 250 gives 350.
		int height = parentSection.getObjectOffset(this) + crossTab.getHeaderHeight();
		header.storeInt32(height);
		byte flags = 0;
		// Bit 0 is set only when no graphic is configured.
		if (objectDefinition.getObjectProperties().getGraphic() == null) {
			flags = (byte) (flags | 1);
		}
		header.storeByte(flags);
		header.storeUInt32(height);
		header.endRecord();
	}
}
