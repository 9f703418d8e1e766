/*
 * Formats one report part onto a single page as wide as the report page and, in effect, unbounded
 * in height, then shrinks the page to its content. create builds the layout, and the constructor
 * seeks the starting data position from the part options, failing if that position cannot be
 * reached. The remaining methods replace BasePageFormatter hooks. The page never splits, is never
 * refused, and should never fill or take a vertical break, so the step limit and the position walk
 * decide how much is formatted.
 */
package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FormatMode;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataRecord;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.objectformatter.BasePageFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ReportPartFormatter extends BasePageFormatter
{
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.paginator");
   private final PageSize pageBounds;
   private final ReportPartPage partPage;
   private final ReportPartOptions partOptions;
   private final boolean continuous;
   private final ReportSection section;
   private IndexPath currentPosition;
   private static final int maxHeight = 2147483647;

   static ReportPartFormatter create(final FormatterContext formatterContext, final FormatContext context, final ReportSection section, final boolean continuous, final ReportPartOptions options) throws FormatterException {
      // The layout height is Integer.MAX_VALUE less the top and bottom margins, so content plus
      // margins still fits in an int. With margins of 720 each, the height is 2147483647 - 1440.
      final FormatState layout = context.createLayout(formatterContext, new TwipSize(formatterContext.getReportView().getPageSize().getWidth(), 2147483647 - formatterContext.getReportView().getMargins().getTop() - formatterContext.getReportView().getMargins().getBottom()), false, 1, 1, null, null, true, true, new ArrayList(), false);
      return new ReportPartFormatter(context, layout, section, continuous, options);
   }

   private ReportPartFormatter(final FormatContext context, final FormatState layout, final ReportSection section, final boolean continuous, final ReportPartOptions options) throws FormatterException {
      super(context, layout, 0);
      this.currentPosition = null;
      final TwipSize partSize = new TwipSize(this.getPageContext().getPageSize().getWidth(), Integer.MAX_VALUE);
      final PageMargins margins = this.getPageContext().getMargins();
      final FormatMode formatMode = this.getPageContext().getPageOptions().getFormatMode();
      this.pageBounds = new PageSize(partSize, margins);
      this.partPage = new ReportPartPage(layout.objects, layout.layoutBounds, options.fetchFlag, layout.margins, partSize, margins, formatMode);
      this.page = this.partPage;
      this.partOptions = options;
      this.continuous = continuous;
      this.section = section;
      // The start must be reached before any formatting. If it is not, construction fails and the
      // error carries the requested position path.
      if (!this.seekStart()) {
         throw new FormatterException(FormatterResources.getFactory(), "ErrorReachPartPosition", this.partOptions.positionPath);
      }
      // After seeking, the position is read back from the format context. It is null when the data
      // record is disabled, which makes advancePosition stop at once.
      this.currentPosition = this.initialPosition();
   }

   private IndexPath initialPosition() throws FormatterException {
      if (this.formatContext.getDataRecord().isDisabled()) {
         return null;
      }
      try {
         return this.formatContext.getPositionPath();
      }
      catch (DataEngineException e) {
         throw new FormatterException(e);
      }
   }

   /**
    * A null or empty position path starts wherever the context already is. Otherwise the group
    * name is reset and the path is looked up. The position then moves once forward when singleStep
    * is set, or stepCount times backward when it is not. A stepCount of 3 gives three backward
    * moves, and 0 or less gives none.
    */
   private boolean seekStart() throws FormatterException {
      if (this.partOptions.positionPath == null || this.partOptions.positionPath.length() <= 0) {
         return true;
      }
      this.section.getGroupName().reset();
      final IndexPath startPath = this.formatContext.getValueByName(this.partOptions.positionPath);
      if (startPath == null) {
         return false;
      }
      this.currentPosition = startPath;
      for (int count = this.partOptions.singleStep ? 1 : this.partOptions.stepCount; count > 0; --count) {
         if (!this.advancePosition(this.partOptions.singleStep)) {
            return false;
         }
      }
      return true;
   }

   /**
    * Steps one position at a time until the format context accepts one that matches the section's
    * group. It gives up in any of these cases: the page already holds records and the part is not
    * continuous; the position is null or root; a backward step starts from index 0; or applyValue
    * fails.
    */
   private boolean advancePosition(final boolean forward) throws FormatterException {
      while (true) {
         if (this.page.getRecordCount() > 0 && !this.continuous) {
            return false;
         }
         if (this.currentPosition == null || this.currentPosition.equals(IndexPath.ROOT)) {
            return false;
         }
         if (forward) {
            this.currentPosition = this.currentPosition.next();
         }
         else {
            if (this.currentPosition.getIndexAt(this.currentPosition.getDepth()) == 0) {
               return false;
            }
            this.currentPosition = this.currentPosition.previous();
         }
         if (!this.formatContext.applyValue(this.currentPosition, this.section.isReverse(), this.section.getMaxCount())) {
            return false;
         }
         // Skip positions that do not belong to the requested group.
         if (!ReportPartManager.matchesPosition(this.formatContext, this.currentPosition, this.section.getGroupName())) {
            // Each non-matching position is skipped by another pass of the loop.
            continue;
         }
         return true;
      }
   }

   /**
    * A stepCount of 0 or less means no limit. Otherwise records are taken while fewer than
    * stepCount are on the page, so a stepCount of 2 stops after the second record.
    */
   protected boolean isWithinLimit(final DataRecord record) throws FormatterException {
      return this.partOptions.stepCount <= 0 || this.page.getRecordCount() < this.partOptions.stepCount;
   }

   protected boolean moveNext() throws FormatterException {
      return this.advancePosition(true);
   }

   protected boolean canSplitPage(final FormattedPage testPage) {
      return false;
   }

   /**
    * The page is marked accepted here directly, because canAcceptPage returns false.
    */
   protected FormattedPage formatPage(final DataRecord record, final PageFormatOptions options) throws FormatterException {
      final FormattedPage pageInfo = super.formatPage(record, options);
      this.pageAccepted = true;
      return pageInfo;
   }

   protected boolean canAcceptPage(final FormattedPage pageInfo) {
      return false;
   }

   /**
    * The part page has no practical height limit, so a vertical break is not expected here and the
    * check flags it if one happens.
    */
   protected void verticalBreak() throws FormatterException {
      Assert.check(false, "Report parts formatter should not insert a vertical break");
      super.verticalBreak();
   }

   protected boolean isPageFull() {
      Assert.check(false, "Report parts formatter's page should not be full");
      return super.isPageFull();
   }

   ReportPartPage getPartPage() {
      return this.partPage;
   }

   /**
    * Sets the paper size before the base class finishes the page, then checks that the layout fits
    * the bounds. The height shrinks to content plus vertical margins when that is smaller: content
    * of 5000 with margins of 720 each becomes 6440. A pending break is applied before
    * finalizePage, which runs last.
    */
   protected void finishPage() throws FormatterException {
      this.partPage.setPaperSize(this.getPageContext().getPageSize());
      super.finishPage();
      Assert.check(this.partPage.getLayoutSize().getWidth() <= this.pageBounds.getFullWidth(), "Failed Assert: formattedPage.getFullSize ().getWidth () <= fullPageSize.getWidth ()");
      Assert.check(this.partPage.getLayoutSize().getHeight() <= this.pageBounds.getFullHeight(), "Faield Assert: formattedPage.getFullSize ().getHeight () <= fullPageSize.getHeight ()");
      this.pageBounds.setPage(this.partPage);
      // Shrink the page to its content plus the vertical margins.
      int newHeight = this.partPage.getSize3().getHeight() + this.pageBounds.getMargins().getTop() + this.pageBounds.getMargins().getBottom();
      if (newHeight < this.pageBounds.getFullHeight()) {
         this.partPage.resize(new TwipSize(this.partPage.getLayoutSize().getWidth(), newHeight));
      }
      if (this.atBreak) {
         this.partPage.applyBreak();
      }
      this.partPage.finalizePage();
   }

   public void setBoundaryFlag(final boolean setFlag) {
      super.setBoundaryFlag(setFlag);
   }
}
