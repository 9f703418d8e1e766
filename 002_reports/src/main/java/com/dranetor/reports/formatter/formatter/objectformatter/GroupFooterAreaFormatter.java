/*
 * Treats a cross-tab group footer as a detail-like grid band whose direct children are kept at the
 * band's row height. When saved, it writes a record with the band's height and a flag that tells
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

public class GroupFooterAreaFormatter extends GridBand
{

   GroupFooterAreaFormatter( FormattedSection parentSection, ReportObject2 reportObject, int index )
   {
      super( parentSection, reportObject, index );
   }

   @Override
   void setHeightRecursive( int fRowHeight )
   {
      super.setHeightRecursive( fRowHeight );
      // After the band is resized, each direct child gets the same row height, so the cells match
      // their row.
      int size = getChildCount();
      for ( int c = 0; c < size; ++c )
      {
         FormattedObject fo = getChild( c );
         Assert.check( fo != null );
         fo.setHeight( fRowHeight );
      }
   }

   @Override
   void addChild( FormattedObject fo )
   {
      super.addChild( fo );
   }


   @Override
   ReportDefinitionView getReportObjectDef()
   {
      return objectDefinition.getDefinitionView();
   }

   @Override
   boolean isDetailLike()
   {
      return true;
   }

	public void save(ExportContext fr, ObjectWriter header)
			throws ExportException, SerializationException {
		// The base class writes its own data inside this record before the footer-specific fields
		// are added.
		header.startRecord(55, 1360, 1);
		super.save(fr, header);
		CrossTabBase crossTab = (CrossTabBase) parentSection.getDefinition();
		// The cast needs the parent definition to be a CrossTabBase. The height is this band's
		// offset in the parent plus the footer height, e.g. offset 200 plus footer 300 gives 500.
		int height = parentSection.getObjectOffset(this) + crossTab.getFooterHeight();
		header.storeInt32(height);
		byte flags = 0;
		// Bit 0 is set only when the object properties have no graphic.
		if (objectDefinition.getObjectProperties().getGraphic() == null) {
			flags = (byte) (flags | 1);
		}
		header.storeByte(flags);
		// The same height is written again as an unsigned value before the record is closed.
		header.storeUInt32(height);
		header.endRecord();
	}
}
