/*
 * Formats a cross-tab grid object as table sections: after the parent formatter builds the row and
 * column labels, it places a group label field for each label object, stacked downwards in row
 * sections and side by side in column sections. Each label gets padding, edge flags, a position
 * and a row and column range. Shrinking or growing fields are then shifted back by the corner
 * offset and spacing. formatSection applies per-cell border lines and, when the definition enables
 * spacing, adds the header and footer spacing sections before handing over to the parent. The
 * exclusion hooks let the grid formatter drop rows and columns based on anchoring,
 * suppress-when-empty and total summaries.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.dataengine.DataSet;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AxisKind.AxisDirection;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.TotalGroupCell;
import com.dranetor.reports.totaller.TotallerException;

import java.util.List;
import java.util.Map;

class TableObjectFormatter extends GridObjectFormatter {
   public TableObjectFormatter(ReportObject object, CellRange range, DataSet objectKey, FormatState fs, FormatContext fc, CrossTabCursor cursor, Map boundsMap) {
      super(object, range, objectKey, fs, fc, cursor, boundsMap);
   }

   /**
    * Labels that can have children become row sections, top-level ones become column sections, and
    * any other label gets no section.
    */
   protected GridBand createLabel(GroupSection section, ReportObject2 labelDef, int level) {
      if (labelDef.canHaveChildren()) {
         return new RowSection(section, labelDef, level);
      } else if (labelDef.isTopLevel()) {
         return new ColumnSection(section, labelDef, level);
      } else {
         return null;
      }
   }

   protected void makeRowLabels(GroupSection section) throws FormatterException {
      super.makeRowLabels(section);
      this.layoutSubSections(section);
   }

   private void layoutSubSections(GroupSection section) throws FormatterException {
      int span = 0;
      int offset = 0;
      // The first row section acts as the corner: its span and first offset drive the layout, and
      // with no rows or a span of zero or less nothing is moved.
      if (section.getRowCount() > 0) {
         RowSection corner = (RowSection)section.getRowSection(0);
         span = corner.getSpan();
         offset = corner.getOffsetAt(0);
      }

      if (span <= 0) {
         return;
      }

      // The cast below needs a cross-tab definition, so this asserts it first.
      Assert.assertTrue(this.getGridDefinition() instanceof CrossTabReportObject);
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      int start = object.getSpacingOf(AxisDirection.LEFT);
      int end = object.getSpacingOf(AxisDirection.RIGHT);
      // Labels move left by the left spacing plus the corner offset; e.g. spacing 120 and offset
      // 240 shift each row's start by 360.
      int labelOffset = start + offset;
      int baseX = object.getTotalExtent();
      int totalDepth = object.getTotalSpan();

      // rows are laid out from the last one back to the first, labels stacked downwards
      for(int row = section.getRowCount(); row > 0; --row) {
         RowSection rowSection = (RowSection)section.getRowSection(row - 1);
         List objects = rowSection.getColumns();
         // The summed horizontal padding is applied on both the left and the right of every label.
         int xpad = rowSection.getLeadingPad() + rowSection.getTrailingPad();
         int ypad = rowSection.getTopPad() + rowSection.getBottomPad();
         BorderDefaults position = rowSection.getBounds().offsetX(-1 * labelOffset);
         // The row format is refreshed before any of its labels are created.
         rowSection.getFormat().refresh();
         int count = objects.size();

         for(int i = 0; i < count; ++i) {
            FormattedField label = this.createGroupObject((TextObject2)objects.get(i), this.getFormatOptions(), this.getCellTotaller(rowSection));
            // Vertical padding goes only on the first label's top and the last label's bottom;
            // with three labels the middle one gets none, and a single label gets both.
            label.setTopPadding(i == 0 ? ypad : 0);
            label.setBottomPadding(i == count - 1 ? ypad : 0);
            label.setLeftPadding(xpad);
            label.setRightPadding(xpad);
            // Every label is marked as a row edge; only the first one is also marked as a column
            // edge.
            label.setEdge(FormattedField.Edge.ROW_EDGE, true);
            if (i == 0) {
               label.setEdge(FormattedField.Edge.COLUMN_EDGE, true);
            }

            label.setPosition(position);
            // Both ranges get (row + totalDepth - 1, baseX - 1), with 0 when baseX is 0; row 2,
            // totalDepth 1 and baseX 3 give (2, 2).
            label.setRowRange(row + totalDepth - 1, baseX == 0 ? 0 : baseX - 1);
            label.setColumnRange(row + totalDepth - 1, baseX == 0 ? 0 : baseX - 1);
            // Each next label starts directly below the previous one, at its height.
            position = position.offsetY(label.getHeight());
         }
      }

      int fieldCount = section.getFieldCount();

      for(int i = 0; i < fieldCount; ++i) {
         FormattedField formattedField = section.getField(i);
         // Shrinking fields move left by the corner offset plus the right spacing.
         if (formattedField.getFormat().isShrink()) {
            formattedField.setPosition(formattedField.getPosition().offsetX(-1 * (offset + end)));
         }
      }

   }

   private FormattedField createGroupObject(TextObject2 textDefinition, FormatState fs, TotalGroupCell cell) throws FormatterException {
      TextObjectFormatter format = null;
      CellRange cellRange;
      // A row-total cell passes -1 as the first argument and its index as the second; any other
      // cell passes them the other way round.
      if (cell.isRowTotal()) {
         cellRange = this.totaller.getCellRange(-1, cell.getIndex());
      } else {
         cellRange = this.totaller.getCellRange(cell.getIndex(), -1);
      }

      GroupSection section = (GroupSection)this.getGridObject();
      // The text is only formatted when the group is rendered and the cell is not suppressed;
      // otherwise the field is built from the definition's size alone.
      if (section.isGroupRendered() && !GridObjectFormatter.shouldSuppress(textDefinition, cellRange, fs.pending, this.cellFormatter)) {
         Assert.assertTrue(!textDefinition.getTextSource().allParagraphsSet());
         PageFormatOptions options = this.getStateHelper();
         format = (TextObjectFormatter)this.cellFormatter.formatObject(textDefinition, cellRange, fs, options);
      }

      FormattedField fo;
      if (format == null) {
         fo = new FormattedField(section, textDefinition.getSize(), cell, true);
      } else {
         fo = new FormattedField(section, format, cell, true);
      }

      Assert.assertTrue(fo != null);
      // In both cases the adornments come from the cell's format in this grid definition, and the
      // field is added to the section.
      fo.setFormat(cell.getFormat(this.getGridDefinition()).getAdornments());
      section.addCell(fo);
      return fo;
   }

   protected void makeColumnLabels(GroupSection section) throws FormatterException {
      super.makeColumnLabels(section);
      this.layoutColumnSections(section);
   }

   private void layoutColumnSections(GroupSection section) throws FormatterException {
      int span = 0;
      int offset = 0;
      // Same corner rule as for rows, using the first column section.
      if (section.getColumnCount() > 0) {
         ColumnSection corner = (ColumnSection)section.getColumnSection(0);
         span = corner.getSpan();
         offset = corner.getOffsetAt(0);
      }

      if (span <= 0) {
         return;
      }

      Assert.assertTrue(this.getGridDefinition() instanceof CrossTabReportObject);
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      int top = object.getSpacingOf(AxisDirection.TOP);
      int bottom = object.getSpacingOf(AxisDirection.BOTTOM);
      // Labels move up by the top spacing plus the corner offset.
      int labelOffset = top + offset;
      int baseY = object.getTotalExtent();
      int totalDepth = object.getTotalSpan();

      // columns are laid out from the last one back to the first, labels placed side by side
      for(int column = section.getColumnCount(); column > 0; --column) {
         ColumnSection columnSection = (ColumnSection)section.getColumnSection(column - 1);
         List objects = columnSection.getObjects();
         int xpad = columnSection.getLeadingPad() + columnSection.getTrailingPad();
         int minHeight = columnSection.getMinHeight();
         // A negative minimum height falls back to the trailing pad; it becomes the right padding
         // between labels.
         if (minHeight < 0) {
            minHeight = columnSection.getTrailingPad();
         }

         int ypad = columnSection.getTopPad() + columnSection.getBottomPad();
         BorderDefaults position = columnSection.getBounds().offsetY(-1 * labelOffset);
         columnSection.getFormat().refresh();
         int count = objects.size();

         for(int i = 0; i < count; ++i) {
            FormattedField label = this.createGroupObject((TextObject2)objects.get(i), this.getFormatOptions(), this.getCellTotaller(columnSection));
            // Every label gets full vertical padding; with xpad 60, minHeight 20 and two labels,
            // the first gets left 60 and right 20, and the second left 0 and right 60.
            label.setTopPadding(ypad);
            label.setBottomPadding(ypad);
            label.setLeftPadding(i == 0 ? xpad : 0);
            label.setRightPadding(i == count - 1 ? xpad : minHeight);
            label.setEdge(FormattedField.Edge.COLUMN_EDGE, true);
            if (i == 0) {
               label.setEdge(FormattedField.Edge.ROW_EDGE, true);
            }

            label.setPosition(position);
            // Both ranges get (totalDepth - 1, column + baseY - 1), with 0 when totalDepth is 0;
            // totalDepth 2, column 1 and baseY 3 give (1, 3).
            label.setRowRange(totalDepth == 0 ? 0 : totalDepth - 1, column + baseY - 1);
            label.setColumnRange(totalDepth == 0 ? 0 : totalDepth - 1, column + baseY - 1);
            // Each next label starts directly to the right of the previous one, at its width.
            position = position.offsetX(label.getWidth());
         }
      }

      int fieldCount = section.getFieldCount();

      for(int i = 0; i < fieldCount; ++i) {
         FormattedField formattedField = section.getField(i);
         // Growing fields move up by the corner offset plus the bottom spacing.
         if (formattedField.getFormat().isGrow()) {
            formattedField.setPosition(formattedField.getPosition().offsetY(-1 * (offset + bottom)));
         }
      }

   }

   public void formatSection(GroupSection section) throws FormatterException {
      GroupSection group = section;
      // Border lines are applied to each cell before any spacing sections are added.
      this.alignRows(group);
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      if (object.isSpacingEnabled()) {
         // Header spacing is only added to the first section; the footer parts are added to every
         // section.
         if (section.isFirstSection()) {
            this.applyHeaderSpacing(group);
         }

         this.applyFooterSpacing(group);
         this.applyFooterPadding(group);
         this.applyGroupFooter(group);
      }

      // The parent's formatting runs last, after all of these additions.
      super.formatSection(section);
   }

   private void alignRows(GroupSection group) {
      int cellCount = group.getCellCount();

      for(int i = 0; i < cellCount; ++i) {
         FormattedField field = group.getCell(i);
         this.applyObjectBorderLines(group, field);
      }

   }

   private void applyHeaderSpacing(GroupSection set) {
      DetailSection section = set.getHeaderSpacing();
      if (section != null) {
         GridObjectFormatter.addBorderEdge(set, section, AxisDirection.HEADER_SPACING);
      }

   }

   private void applyFooterSpacing(GroupSection set) {
      DetailSection section = set.getFooterSpacing();
      if (section != null) {
         GridObjectFormatter.addBorderLine(set, section, AxisDirection.FOOTER_SPACING);
      }

   }

   private void applyFooterPadding(GroupSection set) {
      DetailSection section = set.getFooterPadding();
      if (section != null) {
         GridObjectFormatter.addBorderLine(set, section, AxisDirection.FOOTER_PADDING);
      }

   }

   private void applyGroupFooter(GroupSection set) {
      DetailSection section = set.getGroupFooter();
      if (section != null) {
         GridObjectFormatter.addBorderEdge(set, section, AxisDirection.GROUP_FOOTER);
      }

   }

   protected boolean isRowExcluded(int row) throws FormatterException {
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      // An unanchored definition never excludes a row; otherwise a row is excluded when it fits,
      // and totaller errors are logged and rethrown wrapped.
      if (!object.isAnchored()) {
         return false;
      } else {
         try {
            if (!this.fitsInRow(row)) {
               return false;
            } else {
               return true;
            }
         } catch (TotallerException e) {
            FormatLogger.log(e);
            throw new FormatterException(e);
         }
      }
   }

   protected boolean isColumnExcluded(int column) throws FormatterException {
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      // Without suppress-when-empty no column is excluded; otherwise a column is excluded when it
      // fits, with the same error handling as for rows.
      if (!object.isSuppressWhenEmpty()) {
         return false;
      } else {
         try {
            if (!this.fitsInColumn(column)) {
               return false;
            } else {
               return true;
            }
         } catch (TotallerException e) {
            FormatLogger.log(e);
            throw new FormatterException(e);
         }
      }
   }

   protected boolean isRowSpanExcluded(int row) {
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      // Row 0 and the last row are never excluded; with four rows, row 2 is excluded when the
      // summary of row 1 is a total.
      return row > 0 && object.getRowSummaryAt(row - 1).isTotal() && row < object.countRows();
   }

   protected boolean isColumnSpanExcluded(int col) {
      CrossTabReportObject object = (CrossTabReportObject)this.getGridDefinition();
      // Same rule for columns: column 0 and the last column are never excluded, and a column is
      // excluded when the column before it is a total.
      return col > 0 && object.getColumnSummaryAt(col - 1).isTotal() && col < object.countColumns();
   }
}
