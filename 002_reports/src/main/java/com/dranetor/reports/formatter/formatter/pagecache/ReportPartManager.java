/*
 * Serves formatted report parts and their data for one report definition, keeping an active
 * FormatContext and DataRequest that each call moves to the requested position. formatReportPart
 * caches the parts it builds, keyed by request and options, together with the data position each
 * was built at, and restores that position on a cache hit. findSection resolves a section request,
 * and positionOnPart places it through seekPosition and tryPosition before ReportPartFormatter
 * runs. matchesPosition is the shared test that the context stands on the expected path and group
 * name.
 */
package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataRecord;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ReportPartData;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportPartContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartRequest;
import com.dranetor.reports.reportdefinition.GroupName;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.HashMap;
import java.util.Map;

public class ReportPartManager extends ReportFormatterBase
{
   /**
    * Created on the first formatReportPart call; it maps a CacheKey to a CacheEntry.
    */
   Map fetchCache;
   static int nestingLimit;

   private ReportPartManager(final ReportDefinitionView reportDefinition, final FormatContext formatContext, final FormatterContext formatterContext) throws FormatterException {
      super(reportDefinition, DataRequest.DEFAULT, formatContext, formatterContext);
      this.fetchCache = null;
   }

   /**
    * The given context is passed on only for the default request; any other request starts the
    * manager with a null context.
    */
   static ReportPartManager create(final ReportDefinitionView reportDefinition, final DataRequest request, final FormatContext formatContext, final FormatterContext formatterContext) throws FormatterException {
      FormatContext defaultContext = null;
      if (request != null && request.equals(DataRequest.DEFAULT)) {
         defaultContext = formatContext;
      }
      return new ReportPartManager(reportDefinition, defaultContext, formatterContext);
   }

   /**
    * Returns at once when the current request is already the default. Otherwise it switches to the
    * default request, reusing the given context only when that request is the default and
    * otherwise building a default context from the report definition.
    */
   void setContext(final DataRequest request, final FormatContext formatContext) throws FormatterException {
      if (this.currentRequest.equals(DataRequest.DEFAULT)) {
         return;
      }
      this.currentRequest = DataRequest.DEFAULT;
      FormatContext defaultContext = null;
      if (request != null && request.equals(DataRequest.DEFAULT)) {
         defaultContext = formatContext;
      }
      if (defaultContext == null) {
         defaultContext = ReportObjectFormatter.createDefault(this.reportDefinition, this.currentRequest);
      }
      this.activeContext = defaultContext;
   }

   /**
    * Null arguments are an error. A cache miss builds the part and stores it with the current
    * position, and a null part is not stored. A hit returns the stored part; if the data position
    * has moved since, the request and the active context are pointed back at the stored position.
    */
   public FormattedReportPart formatReportPart(final ReportPartRequest partInfo, final ReportPartOptions options) throws FormatterException {
      if (partInfo == null || options == null) {
         throw new FormatterException(FormatterResources.getFactory(), "ErrorFormattingReportParts");
      }
      FormattedReportPart part = null;
      if (this.fetchCache == null) {
         this.fetchCache = new HashMap();
      }
      final CacheKey key = new CacheKey(partInfo, options);
      final CacheEntry entry = (CacheEntry)this.fetchCache.get(key);
      if (entry == null) {
         part = this.buildPartFormatter(partInfo, options);
         if (part != null) {
            this.fetchCache.put(key, new CacheEntry(part, this.getCurrentPosition()));
         }
      }
      else {
         // A cached part restores the data position it was formatted at.
         part = entry.part;
         if (!this.getCurrentPosition().equals(entry.position)) {
            this.currentRequest = new DataRequest(entry.position);
            this.activeContext = this.activeContext.withDataOptions(this.currentRequest);
         }
      }
      return part;
   }

   /**
    * Whole-report requests skip section lookup and positioning and set the formatter's boundary
    * flag. The page number goes up by one except for a continued page in single-step mode. Page 3
    * therefore stays 3 for a continued single step and becomes 4 in every other case.
    */
   private FormattedReportPart buildPartFormatter(final ReportPartRequest partInfo, final ReportPartOptions options) throws FormatterException {
      // Only this code sets wholeReport, and it sets it again for each request. A request without a
      // section name formats the whole report.
      this.wholeReport = partInfo.sectionName == null || partInfo.sectionName.length() == 0;
      ReportSection section = null;
      boolean continuous = false;
      FormatterContext context = this.formatterContext;
      if (!this.wholeReport) {
         section = this.findSection(partInfo);
         if (section == null) {
            throw new FormatterException(FormatterResources.getFactory(), "CannotFindSectionContainingParts", partInfo.sectionName);
         }
         if (section.isBlocked() || section.isSuppressed()) {
            throw new FormatterException(FormatterResources.getFactory(), "InvalidReportPartSection");
         }
         continuous = this.positionOnPart(partInfo, section);
         context = new ReportPartContext(this.formatterContext, partInfo, section);
      }
      // The formatter takes the active context after positionOnPart has moved it, so positioning
      // must come first. For a whole report, section is null here.
      final ReportPartFormatter partFormatter = ReportPartFormatter.create(context, this.activeContext, section, continuous, options);
      if (this.wholeReport) {
         partFormatter.setBoundaryFlag(true);
      }
      partFormatter.setPageOptions(new PageFormatOptions());
      final ReportPartPage partPage = partFormatter.getPartPage();
      partPage.setContinued(partPage.isContinued());
      int pageNumber = partPage.getPageNumber();
      if (!partPage.isContinued() || !options.singleStep) {
         ++pageNumber;
      }
      partPage.setPageNumber(pageNumber);
      partPage.setFlags(partPage.getFlags());
      partPage.setPartCount(1);
      return partPage;
   }

   /**
    * Resolves and positions the section the same way buildPartFormatter does, then returns the
    * data of the record the active context now stands on. A request without a section name has no
    * part data and gets null.
    */
   public ReportPartData getPartData(final ReportPartRequest partInfo) throws FormatterException {
      if (partInfo == null) {
         throw new FormatterException(FormatterResources.getFactory(), "ErrorFormattingReportParts");
      }
      if (partInfo.sectionName == null || partInfo.sectionName.length() == 0) {
         return null;
      }
      final ReportSection section = this.findSection(partInfo);
      if (section == null) {
         throw new FormatterException(FormatterResources.getFactory(), "CannotFindSectionContainingParts", partInfo.sectionName);
      }
      if (section.isBlocked() || section.isSuppressed()) {
         throw new FormatterException(FormatterResources.getFactory(), "InvalidReportPartSection");
      }
      this.positionOnPart(partInfo, section);
      return this.activeContext.getDataRecord().getData();
   }

   /**
    * A '*' in the group path makes the search continuous. With a non-empty path, a group header
    * needs a position at least as deep as the report's group depth, and a group footer needs one
    * at least as deep as the footer's group level; anything shallower is rejected. A position
    * exactly at that depth, without '*', gets child index 0 appended and is searched continuously,
    * so the first child is found.
    */
   private boolean positionOnPart(final ReportPartRequest partInfo, final ReportSection sectionInfo) throws FormatterException {
      boolean continuous = false;
      if (partInfo.groupPath.indexOf("*") > -1) {
         continuous = true;
      }
      IndexPath position = this.activeContext.getValueByName(partInfo.groupPath);
      if (position == null) {
         throw new FormatterException(FormatterResources.getFactory(), "ErrorParseGroupNamePath", partInfo.groupPath);
      }
      boolean matchDepth = false;
      final int groupDepth = this.reportDefinition.getGroupDepth();
      if (sectionInfo.isGroupHeader()) {
         if (position.getDepth() < groupDepth && partInfo.groupPath != null && partInfo.groupPath.length() > 0) {
            throw new FormatterException(FormatterResources.getFactory(), "ErrorFormattingReportParts");
         }
         if (position.getDepth() == groupDepth && !continuous) {
            matchDepth = true;
         }
      }
      else if (sectionInfo.isGroupFooter()) {
         if (position.getDepth() + 1 <= sectionInfo.getGroupLevel() && partInfo.groupPath != null && partInfo.groupPath.length() > 0) {
            throw new FormatterException(FormatterResources.getFactory(), "ErrorFormattingReportParts");
         }
         if (position.getDepth() <= sectionInfo.getGroupLevel() && !continuous) {
            matchDepth = true;
         }
      }
      if (matchDepth) {
         continuous = true;
         position = position.appendIndex(0);
      }
      if (!this.seekPosition(position, sectionInfo, continuous)) {
         throw new FormatterException(FormatterResources.getFactory(), "ErrorReachPartPosition", partInfo.groupPath);
      }
      return continuous;
   }

   /**
    * When the section definition has formatting enabled, the request moves to the parent of the
    * position, or to the position itself at depth 1 or less, before the first try. A failure is
    * final unless the section's source formula or formatting formula is volatile.
    */
   private boolean seekPosition(final IndexPath position, final ReportSection sectionInfo, final boolean continuous) throws FormatterException {
      IndexPath formatPosition;
      if (sectionInfo.getDefinition().getFormatting().isEnabled()) {
         formatPosition = ((position.getDepth() > 1) ? position.getParent() : position);
         this.currentRequest = new DataRequest(formatPosition);
         this.activeContext = this.activeContext.withDataOptions(this.currentRequest);
      }
      boolean found = this.tryPosition(position, sectionInfo, continuous);
      if (!found) {
         final ReportFormula sourceFormula = sectionInfo.getFormulaSource().getFormula();
         final ReportFormula containerFormula = sectionInfo.getDefinition().getFormatting().getFormula();
         if ((sourceFormula == null || !sourceFormula.isVolatile()) && (containerFormula == null || !containerFormula.isVolatile())) {
            return found;
         }
         // Volatile formulas: retry the position under each following data request.
         int startIndex = 0;
         if (sectionInfo.getDefinition().getFormatting().isEnabled()) {
            startIndex = ((position.getDepth() > 1) ? position.getParent().getDepth() : position.getDepth());
         }
         ++startIndex;
         final int endIndex = sectionInfo.getMaxIndex();
         // startIndex is one past the depth used for the request above, or 1 when formatting is
         // disabled. The loop issues a request at each child index up to getMaxIndex, tries the
         // same position each time, and stops at the first success.
         for (int i = startIndex; i <= endIndex; ++i) {
            final IndexPath detailPath = position.childAt(i);
            this.currentRequest = new DataRequest(detailPath);
            this.activeContext = this.activeContext.withDataOptions(this.currentRequest);
            found = this.tryPosition(position, sectionInfo, continuous);
            if (found) {
               break;
            }
         }
      }
      return found;
   }

   /**
    * Applies the position and tests it. When continuous, it keeps stepping to the next position
    * until one matches, applyValue fails, or the root is reached; otherwise only the first
    * position counts.
    */
   private boolean tryPosition(final IndexPath position, final ReportSection sectionInfo, final boolean continuous) throws FormatterException {
      final boolean reverse = sectionInfo.isReverse();
      if (!this.activeContext.applyValue(position, reverse, sectionInfo.getMaxCount())) {
         return false;
      }
      boolean found = matchesPosition(this.activeContext, position, sectionInfo.getGroupName());
      for (IndexPath currentPosition = position; !found && continuous; found = matchesPosition(this.activeContext, currentPosition, sectionInfo.getGroupName())) {
         if (currentPosition.equals(IndexPath.ROOT)) {
            return false;
         }
         currentPosition = currentPosition.next();
         if (!this.activeContext.applyValue(currentPosition, reverse, sectionInfo.getMaxCount())) {
            return false;
         }
      }
      return found;
   }

   /**
    * The context's position path and the record's current group name must both equal the expected
    * values. Data engine failures are rethrown as FormatterException, and ReportPartFormatter uses
    * this test while skipping positions.
    */
   static boolean matchesPosition(final FormatContext state, final IndexPath position, final GroupName sortGroup) throws FormatterException {
      try {
         final IndexPath currentPath = state.getPositionPath();
         final DataRecord record = state.getDataRecord();
         return currentPath.equals(position) && record.getCurrentGroupName().equals(sortGroup);
      }
      catch (DataEngineException e) {
         throw new FormatterException(e);
      }
   }

   /**
    * A section name "Header;Detail" becomes ";header;detail;", which contains ";detail;" for a
    * section or area named "Detail". Sections are checked in order, each before its child areas,
    * and a matching area returns its parent section, so the first hit wins.
    */
   private ReportSection findSection(final ReportPartRequest partInfo) {
      if (partInfo.sectionName == null || partInfo.sectionName.length() == 0) {
         return null;
      }
      // Section names are matched case-insensitively against a ';'-separated list.
      final String sectionNames = new StringBuffer().append(";").append(partInfo.sectionName.toLowerCase()).append(";").toString();
      for (int sectionCount = this.reportDefinition.getAreaCount(), i = 0; i < sectionCount; ++i) {
         final ReportSection section = this.reportDefinition.getSectionAt(i);
         final String name = section.getName();
         if (sectionNames.indexOf(new StringBuffer().append(";").append(name.toLowerCase()).append(";").toString()) >= 0) {
            return section;
         }
         for (int areaCount = section.getChildCount(), j = 0; j < areaCount; ++j) {
            final String areaName = section.getChildAt(j).getName();
            if (sectionNames.indexOf(new StringBuffer().append(";").append(areaName.toLowerCase()).append(";").toString()) >= 0) {
               return section;
            }
         }
      }
      return null;
   }

   static {
      ReportPartManager.nestingLimit = 5;
   }

   /**
    * Pairs a cached part with the data position it was formatted at, so a later hit can restore
    * that position.
    */
   private static class CacheEntry
   {
      final FormattedReportPart part;
      final IndexPath position;

      CacheEntry(final FormattedReportPart part, final IndexPath position) {
         this.part = part;
         this.position = position;
      }
   }

   private static class CacheKey
   {
      private final ReportPartRequest partInfo;
      private final ReportPartOptions fetchOptions;

      CacheKey(final ReportPartRequest partInfo, final ReportPartOptions fetchOptions) {
         this.partInfo = partInfo;
         this.fetchOptions = fetchOptions;
      }

      /**
       * Keys are equal when their requests and their options are both equal. A null field on this
       * key matches only a null field on the other.
       */
      public boolean equals(final Object obj) {
         if (obj == null || this.getClass() != obj.getClass()) {
            return false;
         }
         final CacheKey cmp = (CacheKey)obj;
         return (this.partInfo != null || cmp.partInfo == null) && (this.partInfo == null || this.partInfo.equals(cmp.partInfo)) && (this.fetchOptions != null || cmp.fetchOptions == null) && (this.fetchOptions == null || this.fetchOptions.equals(cmp.fetchOptions));
      }

      /**
       * Combines the two hashes with the usual 17 and 37 multipliers, so keys that are equal under
       * equals hash alike.
       */
      public int hashCode() {
         int result = 17;
         result = 37 * result + this.partInfo.hashCode();
         result = 37 * result + this.fetchOptions.hashCode();
         return result;
      }

      public String toString() {
         final StringBuffer sb = new StringBuffer("ReportPartInfo (");
         sb.append(this.partInfo);
         sb.append("), ");
         sb.append("ReportPartFetchOptions (");
         sb.append(this.fetchOptions);
         sb.append(")");
         return sb.toString();
      }
   }
}
