/*
 * Lays out one report section into a FormattedSectionObject: it resolves the section formats,
 * optionally takes a shortcut for minimal layouts, formats each visible object through the format
 * context, records the boundary of every object that continues past the section, resizes the
 * section to hold the placed objects and finally cuts it at the maximum section height,
 * reformatting objects that the cut returns. The abstract class supplies the flow, and subclasses,
 * chosen by create from the cross-tab flag, decide fitting, placement, splitting, width and layout
 * spacing. layoutContent drives a fixed order, formatObjects, formatDeferred, updateSectionSize
 * and cutSection, and these share the mutable fields maxSectionHeight, expansionLimit and
 * containedObjectStates together with the inherited state, cutState, sectionFull and
 * sectionClosed.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.dataengine.VisibilityState;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ObjectLayout;
import com.dranetor.reports.formatter.formatter.SectionLayout;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.totaller.CrossTabTotals;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

abstract class SectionObjectFormatter extends SectionFormatterBase
{
    /**
     * Section-level and object-level debug output use separate logger names, so each can be
     * switched on independently.
     */
    protected static final Logger sectionLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter");
    protected static final Logger objectLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");
    /**
     * The three final fields are fixed at construction; the constructor rejects null for any of
     * them.
     */
    protected final ReportSection reportSection;
    protected final FormatContext formatContext;
    protected final CellRange formatInfo;

    /**
     * The formatted section we are building.
     */
    private FormattedSectionObject formattedSection = null;
    /**
     * Resolved in layoutContent from the section's own properties, while bottomFormat comes from
     * the report definition's properties; initFormatState reads topFormat, so it is only usable
     * after layoutContent has run.
     */
    private SectionProperties topFormat = null;
    private SectionProperties bottomFormat = null;
    /**
     * The height objects may occupy: it starts at the state's section height, adjustMaxHeight may
     * lower it to an object's top, a rollback in formatObject lowers it to the rolled-back
     * object's top, and reformatCutObjects sets it to the cut height. shouldFormatObject rejects
     * objects at or below it.
     */
    private int maxSectionHeight = 0;
    private final int defaultHeightLimit = 360;

    /**
     * This is the height from which we allow expansion.
     */
    private int expansionLimit = 360;

    /**
     * Our state for formatting objects.
     */
    private FormatState formatState = null;
    /**
     * Boundaries of the objects that continue past this section, keyed by
     * report object.  Null while no object has left a boundary.
     */
    private Map containedObjectStates = null;
    /**
     * Created only for relative-position, multi-page sections outside layout-only runs; when
     * present, object bounds, the object list, breakability and splitting are all answered by it
     * instead of by the plain report objects.
     */
    protected PageBreakSplitter sectionSplitter = null;

    /**
     * A null formatState fails at the height read before the null check; the other three arguments
     * are checked after assignment. The formatState argument goes only to the base class, and the
     * private formatState field stays null until formatObjects creates one.
     */
    protected SectionObjectFormatter(ReportSection reportSection,
                                     FormatContext formatContext,
                                     CellRange formatInfo,
                                     FormatState formatState)
    {
        super(formatState);
        this.reportSection = reportSection;
        this.formatContext = formatContext;
        this.formatInfo = formatInfo;
        maxSectionHeight = formatState.getSectionHeight();
        if (formatContext == null || formatInfo == null || reportSection == null) { throw new NullPointerException(); }
    }

    /**
     * Cross-tab format states get AlternateSectionFormatter, every other state gets
     * DetailSectionFormatter.
     */
    public static SectionObjectFormatter create(ReportSection reportSection,
                                                FormatContext formatContext,
                                                CellRange formatInfo,
                                                FormatState formatState)
    {
        if (formatState.crossTab)
        {
            return new AlternateSectionFormatter(reportSection, formatContext, formatInfo, formatState);
        }
        return new DetailSectionFormatter(reportSection, formatContext, formatInfo, formatState);
    }

    /**
     * Returns the section built by layoutContent, or null before it has run.
     */
    protected FormattedPage getLayout()
    {
        return formattedSection;
    }

    protected FormattedSection getFormattedSection()
    {
        return formattedSection;
    }

    /**
     * Builds the formatted section for the current cursor position and fills it with formatted
     * objects, or marks the section full when nothing fits. A formatter instance supports a single
     * call, enforced by the assertion on formattedSection.
     */
    protected void layoutContent() throws FormatterException
    {
        // The cursor and first-of-section flag are read before any formatting so the new section
        // records the position in effect when layout began.
        RowKey formattedCursor = formatContext.getCursor();
        boolean firstOfSection = formatContext.isFirstOfSection();

        try
        {
            // Both formats are resolved against the cell range; a FieldException is logged and
            // rethrown as FormatterException, leaving formattedSection null.
            SectionProperties props = reportSection.getProperties();
            SectionProperties defaults = reportSection.getReportDefinition().getProperties();
            this.topFormat = props.copyWithOptions(formatInfo);
            this.bottomFormat = defaults.copyWithOptions(formatInfo);
        }
        catch (FieldException e)
        {
            FormatLogger.logError(e);
            throw new FormatterException(e);
        }

        CommonUtil.Assert.check(formattedSection == null, "Failed Assert: formattedSection == null");

        // forceSection is true only for paged output whose page number option equals the section
        // code, for example page number 3 with a section code of 3.
        boolean isPaged = formatContext.getDocument().getOptions().isPaged();
        boolean forceSection = false;
        if (isPaged)
        {
            int pageNumber = formatContext.getDocument().getOptions().getSection().getPageNumber();
            forceSection = isPaged && pageNumber == reportSection.getCode();
        }

        formattedSection = new FormattedSectionObject(
            state.topState,
            state.bottomState,
            reportSection,
            formattedCursor,
            state.formatted,
            firstOfSection,
            topFormat,
            bottomFormat,
            forceSection
        );

        SectionLayout sectionLayout = state.layouts.getLayout(reportSection);

        // A splitter is only worth building when objects keep relative positions and the section
        // layout can span pages.
        if (reportSection.getProperties().isRelativePositions()
            && sectionLayout.isMultiPage()
            && !state.isLayoutOnly())
        {
            sectionSplitter = new PageBreakSplitter(formattedSection);
        }

        boolean fitMinimalLayout = false;

        // When the section is taller than the room left, either it is full at once and no object
        // is formatted, or objects must be formatted and cut, which fitMinimalLayout records to
        // block the shortcut below.
        if (state.getSectionHeight() < reportSection.getHeight())
        {
            CommonUtil.Assert.check(!formatContext.isPagingIgnored(),
                "If paging is ignored, sectinos should always fit into the remaining area");
            if (isSectionFull())
            {
                this.sectionFull = true;
                // one of our objects doesn't fit, we are full
                return;
            }
            fitMinimalLayout = true;
        }

        // minimum layout and fits in section
        if (
            state.minimalLayout && !fitMinimalLayout
            && !sectionLayout.isMultiPage()
            && (formatContext.isPagingIgnored() || fitsInSection(sectionLayout))
            )
        {
            formattedSection.setSize(sectionLayout.getSize());
            if (state.topState != null)
            {
                formattedSection.setHeightQuietly(formattedSection.getHeight2() - state.topState.getHeight());
            }
            if (sectionLogger.isDebugEnabled())
            {
                sectionLogger.debug("Skipping Minimal Section ( " + formattedCursor.toString() + ").");
            }
            return;
        }

        // Object boundaries must only come from this run of formatObjects.
        CommonUtil.Assert.check(containedObjectStates == null, "Failed Assert: stateForContainedObjects == null");

        // Order matters: formatting records boundaries, the deferred hook places held-back
        // objects, sizing uses whether any boundary exists to set the minimum height, and the cut
        // relies on the final size.
        formatObjects();
        formatDeferred();
        updateSectionSize(containedObjectStates != null);

        cutSection();

        // Cursor, group and total information are attached only to a section that was actually
        // produced.
        if (!sectionFull)
        {
            try
            {
                formattedSection.setCursor(formatContext.getCursorSource());
                formattedSection.setGroupPath(formatContext.getIndexPath());

                // Group headers and footers also carry the group path, the cross-tab total when
                // one exists and, outside minimal layout, the row cursor.
                if (formattedCursor.isGroupHeader() || formattedCursor.isGroupFooter())
                {
                    IndexPath indexPath = formatContext.getIndexPath();
                    formattedSection.setGroupPath(indexPath);

                    if (state.isCrossTab())
                    {
                        CrossTabTotals info = formatContext.getCrossTab(indexPath);

                        if (info != null)
                        {
                            formattedSection.setGroupTotal(info.getTotal());
                        }
                    }

                    if (!state.minimalLayout)
                    {
                        formattedSection.setRowCursor(formatContext.getRowCursor());
                    }
                }

                // Only cross-tab group footers receive the secondary value.
                if (formattedCursor.isGroupFooter() && state.isCrossTab())
                {
                    formattedSection.setSecondary(formatContext.getSecondary());
                }
            }
            catch (TotallerException e)
            {
                FormatLogger.logError(e);
                throw new FormatterException(e);
            }
            catch (DataEngineException e)
            {
                FormatLogger.logError(e);
                throw new FormatterException(e);
            }
        }
    }

    /**
     * Decides whether a minimal layout fits the room left; used only by the shortcut in
     * layoutContent.
     */
    protected abstract boolean fitsInSection(SectionLayout layout);

    /**
     * Cuts the section if it is higher than the maximum section height or
     * contains objects that continue past it.
     */
    protected void cutSection() throws FormatterException
    {
        // Subclasses can override this to run steps around the boundary cut.
        cutAtBoundary();
    } // cutSection

    /**
     * Cuts the section at the maximum section height and reformats the
     * objects that the cut returns for reformatting.
     */
    private void cutAtBoundary() throws FormatterException
    {
        // A cut is needed when the section is too tall or some object left a boundary to continue
        // in a later piece; a full section is never cut.
        if (!sectionFull && (formattedSection.getHeight2() > maxSectionHeight || containedObjectStates != null))
        {
            int height = formattedSection.getHeight2();

            // The cut height is the smaller value, so a 2000-twip section with a 1440-twip maximum
            // is cut at 1440.
            if (height > maxSectionHeight)
            {
                height = maxSectionHeight;
            }

            // The default cut keeps the clamped height, the incoming top state and the recorded
            // object boundaries.
            cutState = new CutState(height, state.topState, containedObjectStates);

            List reformat = null;

            // Only when the maximum was lowered below the state's section height does ObjectCutter
            // decide where objects split, filling reformat with pieces to format again; a null
            // result means nothing fits, so the section becomes full with zero height.
            if (maxSectionHeight < state.getSectionHeight())
            {
                reformat = new ArrayList();

                cutState = ObjectCutter.cut(
                                   formattedSection,
                                   maxSectionHeight,
                                   cutState,
                                   createStateMap(),
                                   state.canExpand(),
                                   expansionLimit,
                                   reformat);

                if (cutState == null)
                {
                    sectionFull = true;
                    height = 0;
                }
                else
                {
                    height = cutState.getHeight();
                }
            }

            formattedSection.setHeightQuietly(height);

            // Reformatting only happens for a section that survived the cut and actually has
            // pieces to redo.
            if (!sectionFull && reformat != null&&!reformat.isEmpty())
            {
                  reformatCutObjects(reformat);
            }
        }
    }

    /**
     * Indentation for grouped sections is the nesting level times the indent amount, for example
     * level 2 with an indent of 120 gives 240; the level counts only when the area pair has a sort
     * order, and non-section areas get 0.
     */
    protected static int getSpacingHeight(FormattedSectionObject formattedSection)
    {
        int spacingHeight = 0;

        ReportSection area = formattedSection.getSectionDef();

       if (area.isSection())
       {
           com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair detail = (com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair) area.getAreaPair();
           int level = detail.hasSortOrder() ? detail.getNestingLevel() : 0;

           int alignment = area.getSectionProperties().getIndentAmount();

           spacingHeight = level * alignment;
       }

        return spacingHeight;
    }

    /**
     * Supplies the per-object state map that ObjectCutter uses while cutting.
     */
    protected abstract Map createStateMap();

    private void reformatCutObjects(List reformatCandidates) throws FormatterException
    {
        // Objects cut at the bottom of the section are removed from it and
        // formatted again into the space that is left above the cut.

        if (sectionLogger.isDebugEnabled())
        {
            sectionLogger.debug("### Start reformatting object in the section after cutting ...");
        }

        CutState topCutState = (CutState) state.topState;
        CutState bottomCutState = (CutState) state.bottomState;

        // From here on objects may only use the space above the cut, and the boundaries start from
        // the cut's copy instead of those recorded during the first pass.
        maxSectionHeight= formattedSection.getHeight2();
  	    containedObjectStates = new HashMap(cutState.getStates());

  	    // The same spacing as in formatObjects is computed so reformatted objects get the same
  	    // layout offset.
  	    int spacingHeight = getSpacingHeight(formattedSection);

  	    spacingHeight = adjustForLayout(spacingHeight);

  	    Iterator iterator = reformatCandidates.iterator();

  	    while (iterator.hasNext())
  	    {
            FormattedPage fpage = (FormattedPage) iterator.next();
  		    ReportObject reportObject = (ReportObject) fpage.getReportObject();

            if (sectionLogger.isDebugEnabled())
            {
                sectionLogger.debug("After cutting the section, reformat " + reportObject);
            }
							// get reported position of object
    		    BorderDefaults comparisonPoint = formattedSection.getPosition(fpage);

            // Searches from the last object backwards and removes the piece; count keeps its index
            // so the reformatted object returns to the same slot in drawing order.
            int count = formattedSection.getObjectCount() - 1;

            for (; count >= 0; count--)
            {
                FormattedPage page = formattedSection.getFormattedObject(count);

                if (page == fpage)
                {
                    formattedSection.removeObject(count);

                    if (sectionLogger.isDebugEnabled())
                    {
                       sectionLogger.debug("Removed from section: " + page);
                    }
                    break;
                }
            }

                    // format the object again
            Boundary topStateForReportObject = null;
            Boundary bottomStateForReportObject = null;

            // Each object gets its own boundaries from the incoming top and bottom cut states,
            // when those exist.
            if (topCutState != null)
            {
                topStateForReportObject = topCutState.getBoundary(reportObject);
            }

            if (bottomCutState != null)
            {
                bottomStateForReportObject = bottomCutState.getBoundary(reportObject);
            }

            // Room is measured from the object's placed position to the cut, less the border
            // width; a cut at 1440 with the object at 1000 and a 20-twip border leaves 420.
            TwipSize availableSpaceForReportObject = new TwipSize(
                formattedSection.getWidth3() - comparisonPoint.x,
                maxSectionHeight -
                (comparisonPoint.y +
                 fpage.getBorderStyle().getWidth())
                );

            FormattedPage formattedPage = formatObject(
                reportObject,
                topStateForReportObject,
                bottomStateForReportObject,
                comparisonPoint,
                availableSpaceForReportObject,
                spacingHeight);

            // Reformatting within the space already cut must not fill the section.
            CommonUtil.Assert.check(!sectionFull);

            if (formattedPage != null)
            {
                if (objectLogger.isDebugEnabled())
                {
                   objectLogger.debug("Adding formatted object to section after reformatting: " + formattedPage);
                }

                // The new piece takes the old slot and position, and the boundary that
                // applyFormatResult just recorded replaces the entry in cutState.
                formattedSection.insertObject(formattedPage, count);

                formattedSection.placeObject(formattedPage, comparisonPoint);

                //replace boundary in cutState with the new boundary
							  Boundary boundary = (Boundary) containedObjectStates.get(reportObject);

                this.cutState.putBoundary(reportObject, boundary);

            }
            else
            {
  						  // remove state for that report object
  						  // so that one gets created again for the next area that this
	  					  // object resides in.
                removeObjectState(reportObject);
            }
        }

        // Reformatted objects can still grow past the cut, in which case the cut is repeated with
        // the reduced maximum.
        if (formattedSection.getHeight2() > maxSectionHeight)
        {
            cutAtBoundary();
        }

        if (sectionLogger.isDebugEnabled())
        {
	          sectionLogger.debug("### Done reformatting objects in the section.");
        }
    } //reformatCutObjects

    /**
     * Does nothing while no boundary has been recorded.
     */
    protected void removeObjectState(ReportObject reportObject)
    {
  	    if (containedObjectStates != null)
  	    {
      	    containedObjectStates.remove(reportObject);
	      }
    } // removeObjectState

    /**
     * Runs two passes. The first, for expandable states, widens expansionLimit for growable
     * objects that start within it and cross the maximum, or are renderable, capping it at half
     * the maximum: with a 1440 maximum, an object at 200 and 1500 tall asks for 1700, gets 720,
     * and the pass stops. The second pass, lowest object first, moves the maximum up to the top of
     * any non-continuing object that crosses it below the expansion limit and cannot print at the
     * cut point.
     */
    private void adjustMaxHeight()
    {
        List list = getObjectList();

        CutState topCutState = (CutState) state.topState;

        // Positions are absolute in the section, so every comparison subtracts the offset already
        // consumed by the previous piece.
        int top = topCutState == null ? 0 : topCutState.getOffset();

        // check for potential expansion
        if (state.canExpand())
        {
            for (int i = 0; i < list.size(); ++i)
            {
                ObjectLayout objectFormatInfo = (ObjectLayout) list.get(i);
                ReportObject reportObject = objectFormatInfo.getReportObject();
                CommonUtil.Assert.check(reportObject != null);

                BorderDefaults position = getObjectBounds(reportObject);
                int height = reportObject.getHeight3();

                boolean withinRange =
                    position.y >= top && position.y <= (top + expansionLimit) &&
                    position.y + height > maxSectionHeight + top;

                if ((withinRange || reportObject.isRenderable()) && reportObject.getObjectProperties().canGrow())
                {
                    expansionLimit = Math.max(expansionLimit, position.y + height - top);

                    if (expansionLimit > maxSectionHeight / 2)
                    {
                        expansionLimit = maxSectionHeight / 2;
                    }
                }

                if (expansionLimit >= (maxSectionHeight / 2))
                {
                    break;
                }
              }
        }

        int size = list.size();

        // move the cut up to objects that cannot be split at it, lowest first
        for (int i = 0; i < size; i++)
        {
            ObjectLayout objectFormatInfo = (ObjectLayout) list.get(size - i - 1);

            ReportObject reportObject = objectFormatInfo.getReportObject();
            CommonUtil.Assert.check(reportObject != null);

            int height = reportObject.getHeight3();
            BorderDefaults position = getObjectBounds(reportObject);

            // Example: top 0, maximum 1440, object at 900 and 800 tall, not printable at 540;
            // since 900 exceeds a 720 limit the maximum becomes 900. Later iterations compare
            // against the new maximum.
            if (((position.y - top) <= maxSectionHeight) &&
                 (((position.y + height) - top) > maxSectionHeight) &&
                  !reportObject.isPrintableAt(maxSectionHeight + top - position.y))
            {
                Boundary topStateForReportObject = topCutState == null ? null : topCutState.getBoundary(reportObject);
                boolean isContinuing = (topStateForReportObject == null) ? false : true;

                // continuing objects do not move the cut
                if ((position.y - top) > expansionLimit && !isContinuing && state.canExpand())
                {
                    maxSectionHeight = position.y - top;
                }

            }
          }
    }

    /**
     * Used for breakable objects in a section that fits whole: returning true ends formatObjects'
     * loop, false skips just that object.
     */
    protected abstract boolean canPlaceObject(ReportObject reportObject, BorderDefaults adjustedObjectPosition);

    /** Whether the section is bumped for an object at the position: not by default (subclasses add their cases). */
    protected boolean shouldBumpSection(BorderDefaults position)
    {
        return false;
    }

    /**
     * Formats the objects of the section and places them in the formatted
     * section.
     * @throws FormatterException
     */
    protected void formatObjects() throws FormatterException
    {
        // Each run starts from the full section height; adjustMaxHeight may then lower it before
        // any object is formatted.
        CutState topCutState = (CutState) state.topState;
        CutState bottomCutState = (CutState) state.bottomState;

        maxSectionHeight = state.getSectionHeight();

        List reportObjects = getObjectList();

        try
        {
            formattedSection.setCursor(formatContext.getCursorSource());
        }
        catch (DataEngineException e)
        {
            throw new FormatterException(e);
        }

        // adjust maxSectionHeight for expansion
        if (state.canExpand())
        {
            adjustMaxHeight();
        }

        // An empty object list returns before the private formatState is created, which is safe
        // because no object will be formatted or reformatted.
        if (reportObjects.size() <= 0)
        {
            return;
        }

        if (formatState == null)
        {
            formatState = new FormatState();
        }

        // Every object in this section shares one layout offset, derived from the group
        // indentation and adjusted by the subclass.
        int spacingHeight = getSpacingHeight(formattedSection);

        spacingHeight = adjustForLayout(spacingHeight);

        // The loop stops as soon as a formatted object marks the section full.
        for (int count = 0; count < reportObjects.size() && !sectionFull; count++)
        {
            ObjectLayout layout = (ObjectLayout) reportObjects.get(count);

            // report object
            ReportObject reportObject = layout.getReportObject();
            CommonUtil.Assert.check(reportObject != null);
            if (isHidden(layout, reportObject, state.skipCheck))
              {
                continue;
            }
            // An object's boundaries describe where its previous piece ended and where its next
            // piece must end.
            Boundary bottomStateForReportObject = bottomCutState == null ? null : bottomCutState.getBoundary(reportObject);
            Boundary topStateForReportObject = topCutState == null ? null : topCutState.getBoundary(reportObject);

            BorderDefaults formattedObjectPosition = getObjectPosition(
                reportObject,
                bottomStateForReportObject);

            if (!shouldFormatObject(reportObject, topStateForReportObject, bottomStateForReportObject, formattedObjectPosition))
            {
                  continue;
            }

            // an object starting above the section is placed below its border height

            if (formattedObjectPosition.y < 0)
            {
                // An object whose top lies above this piece continues from a previous one and is
                // placed just below its vertical border, or at 0 when its border is absent or not
                // applicable to continuations.
                int heightAboveTheStartOfContinuation = getObjectHeight(reportObject, topStateForReportObject != null);
                formattedObjectPosition = new BorderDefaults(formattedObjectPosition.x, heightAboveTheStartOfContinuation);
            }

            // Breakable objects are not formatted here when the whole section fits without a
            // reduced maximum; canPlaceObject decides whether to stop or skip.
            if (isBreakable(reportObject))
            {
                boolean heightReduced = maxSectionHeight < state.getSectionHeight();
                if (reportSection.getHeight() <= state.getSectionHeight() && !heightReduced)
                {
                    if (canPlaceObject(reportObject, formattedObjectPosition))
                    {
                        break;
                    }
                    continue;
                }
            }

            // Room runs from the object's position to the state's width and to the current maximum
            // height.
            TwipSize availableSpaceForReportObject = new TwipSize(
                state.getWidth() - formattedObjectPosition.x,
                maxSectionHeight - formattedObjectPosition.y);

            // format report object
            FormattedPage formattedPage =
                formatObject(
                    reportObject,
                    topStateForReportObject,
                    bottomStateForReportObject,
                    formattedObjectPosition,
                    availableSpaceForReportObject,
                    spacingHeight);

            // Rolled-back or absent results are not added; successful ones are added in order and
            // placed at their adjusted position.
            if (formattedPage != null)
            {
                if (objectLogger.isDebugEnabled())
                {
                    objectLogger.debug("Adding Formatted Object to Section: " + formattedPage);
                }
                // add the formatted objects to the area
                addObject(formattedPage);
                // place formatted report object in area
                formattedSection.placeObject(formattedPage, formattedObjectPosition);
            }
        }
    }

    /**
     * Border height used to place a continuing object.
     */
    protected int getObjectHeight(ReportObject reportObject, boolean isContinuing)
    {
        return computeObjectHeight(formatInfo, reportObject, isContinuing);
    }

    /**
     * Returns the vertical insets of the object's adornment, or 0 when a continuing object's
     * resolved formats are not applicable, when it has no adornment, or when resolving fails.
     */
    static int computeObjectHeight(CellRange context, ReportObject reportObject, boolean isContinuing)
    {
        try
        {
            if (isContinuing && !reportObject.getObjectProperties().resolveFormats(context).isApplicable())
            {
                return 0;
            }

            PageMargins borderInfo = getBorderInfo(context, reportObject);
            if (borderInfo == null)
            {
                return 0;
            }
            return borderInfo.getVertical();
        }
        catch (FieldException exc)
        {
            return 0;
        }
    }

    /**
     *  Gets the border information associated with this object.
     */
    static PageMargins getBorderInfo(CellRange formatInfo, ReportObject reportObject)
    {
        // Null means no adornment properties or a failure to resolve them against the cell range.
        try
        {
            AdornmentProperties properties = reportObject.getAdornmentProperties();
            if (properties == null)
            {
                return null;
            }
            return properties.mergeFromTyped(formatInfo).getInsets();
        }
        catch (FieldException exc)
        {
            return null;
        }
    }

    /**
     *  Gets the border information associated with this object.
     */
    protected PageMargins getObjectBorder(ReportObject reportObject)
    {
        return getBorderInfo(formatInfo, reportObject);
    }

    /**
     * Configures the shared FormatState for one object, lets the format context format it, and
     * then either records the object's boundary and closed flag or, on a rollback, lowers the
     * maximum to the object's top and returns null. An object is expandable when the state can
     * expand and its position lies within the expansion limit below its alignment offset, or
     * always in a fixed-height section.
     */
    protected FormattedPage formatObject(
        ReportObject reportObject,
        Boundary topBoundary,
        Boundary bottomBoundary,
        BorderDefaults position,
        TwipSize size,
        int layoutOffset)
        throws FormatterException
    {
        int objTop = reportObject.getAdornmentAlignment().getOffset();
        boolean inRange = position.y <= objTop + expansionLimit;

        boolean expandable = state.canExpand() && inRange || reportSection.isFixedHeight();
        // Child objects are positioned relative to the layout offset minus the object's x, so an
        // offset of 240 and x of 100 gives 140.
        int originForChildObjects = layoutOffset - position.x;

        // adjust actual object position
        if (objectLogger.isDebugEnabled())
        {
           objectLogger.debug("Formatting Report Object: " + reportObject);
        }

        if (objectLogger.isDebugEnabled())
        {
            objectLogger.debug("Adjusted Position For Report Object: " + position);
        }

        if (objectLogger.isDebugEnabled())
        {
            objectLogger.debug("Maximum Space For Report Object: " + size);
        }
        // format report object

        formatState.configure(
            state.layouts,
            size,
            isWithinWidth(position),
            state.spacingTop,
            state.spacingBottom,
            topBoundary,
            bottomBoundary,
            expandable,
            canSplitObjects(),
            originForChildObjects,
            state.leftOffset,
            isWithinWidth(position),
           state.skipCheck);

        // Filled in by the format context with the boundary, closed, rollback and out-of-bounds
        // results.
        PageFormatOptions options = new PageFormatOptions();

        FormattedPage formattedPage = formatContext.formatObject(
            reportObject,
            formatState,
            options);

        // An always-closed object exceeding its bounds makes the section full if isSectionFull
        // agrees.
        if (formattedPage != null && options.exceedsBounds())
        {
            if (formattedPage.isAlwaysClosed())
            {
                if (isSectionFull())
                {
                    sectionFull = true;
                }
            }
        }

        if (options.rollBack)
        {
            // roll back to the top of the object
            maxSectionHeight  = position.y;
            int bottomBorderHeight = formattedPage == null ? 0 : formattedPage.getBorderStyle().getHeight();
            if (maxSectionHeight  == bottomBorderHeight)
            {
                maxSectionHeight  = 0;
            }
            if (sectionLogger.isDebugEnabled())
            {
                sectionLogger.debug("Roll back " + reportObject);
                sectionLogger.debug("Changed maximumSectionHeight to " + maxSectionHeight);
            }
            return null;
        }

        // attach state that was written into the format info
        applyFormatResult(reportObject, options);

        return formattedPage;
    }

    /**
     * Records the object's continuation boundary, creating the map on first use, and marks the
     * section closed when the object reported it.
     */
    protected void applyFormatResult(
        ReportObject reportObject,
        PageFormatOptions formatOptions)
    {
        Boundary state = formatOptions.boundary;

        if (state != null)
        {
            putObjectState(reportObject, state);
        }

        if (formatOptions.closed)
        {
            sectionClosed = true;
        }
    }

    /**
     * Evaluates the object's formula for the given property name; an invalid formula or a null
     * result falls back to the stored property value, and evaluation errors become
     * FormatterException.
     */
    static FieldValue getObjectValue(
        ReportObject reportObject,
        String sectionType,
        FormatContext formatContext)
        throws FormatterException
    {
        ReportObjectProperties properties = reportObject.getObjectProperties();

        Formula formula = properties.getFormula(sectionType);
        FieldValue value = null;

        // if formula exists, use it to compute value
        if (!ReportFormula.isNullOrInvalid(formula))
        {
            try
            {
                value = formatContext.evaluate(formula);
                if (value == null)
                {
                    value = properties.getValue(sectionType);
                }
            }
            catch (FieldException e)
            {
                throw new FormatterException(e);
            }
        }
        else
        {
            value = properties.getValue(sectionType);
        }
        return value;
    }

    /**
     * Shifts the left edge by the evaluated deltaX formula, which must produce a number, and
     * clamps at 0, so a left of 200 with deltaX -500 gives 0; without a formula the edge is
     * unchanged.
     */
    private static int adjustForDeltaX(
        ReportObject reportObject,
        int left,
        FormatContext formatContext)
        throws FormatterException
    {
        if (reportObject.getObjectProperties().getDeltaXFormula() == null)
        {
            return left;
        }

        // compute value, check for errors
        FieldValue value = getObjectValue(reportObject, "deltaX", formatContext);

        CommonUtil.Assert.check(value.getValueType() == ValueType.NUMBER);
        int deltaX = ((NumberValue) value).getInt();

        left += deltaX;
        if (left < 0)
        {
            left = 0;
        }
        return left;
    }

    /**
     * Converts the object's section position to this piece: an object at 2000 with a top offset of
     * 1440 lands at 560, and a negative result means it started in an earlier piece.
     */
    protected BorderDefaults getObjectPosition(ReportObject reportObject, Boundary bottomState) throws FormatterException
    {
        BorderDefaults boundsOfReportObject = getObjectBounds(reportObject);

        int offset = state.topState == null ? 0 : state.topState.getOffset();

        BorderDefaults adjustedObjectPosition = new BorderDefaults(
            adjustForDeltaX(reportObject, boundsOfReportObject.x , formatContext),
            boundsOfReportObject.y - offset);

        return adjustedObjectPosition;
    }

    /**
     * With the skip flag every object is passed on and visibility is left to the object formatter;
     * disabled layouts also hide nothing.
     */
    private boolean isHidden(ObjectLayout objectLayout, ReportObject reportObject, boolean isSkipCheck) throws FormatterException
    {
        if (isSkipCheck)
        {
            // skip the  visibility check for all objects
            // (let ObjectFormatter handle it)
            return false;
        }
        if (state.layouts.getLayout(reportSection).isEnabled() == false
            || state.layouts.isEnabled() == false)
        {
            return false;
        }

        // Conditionally visible objects are hidden when the format context refuses them; objects
        // without content are hidden regardless of visibility.
        if (objectLayout.getVisibility() == VisibilityState.CONDITIONAL)
        {
            if (!formatContext.canFormat(reportObject))
            {
                return true; // hidden, go on
            }
        }
        if (hasNoContent(formatInfo, reportObject))
        {
            return true;
        }
        CommonUtil.Assert.check(
            (objectLayout.getVisibility() != VisibilityState.NEVER),
            "Failed Assert: reportObjectFormatInfo.getObjectVisibility () != ObjectVisibility.neverVisible");
        return false;
    } // isHidden ()

    /**
     * An object without a field definition, or whose value is non-null and not an empty string,
     * has content; for a null or empty value, a non-field object counts as empty, while a field
     * object counts as empty only when its field is resolved.
     */
    static boolean hasNoContent(CellRange formatInfo, ReportObject reportObject)
        throws FormatterException
    {
        try
        {
            FieldDefinition2 fieldDef = reportObject.getFieldDefinition();
            if (fieldDef == null)
            {
                return false;
            }
            FieldValue value = formatInfo.getValue(fieldDef);

            if (value != null && ((value instanceof StringValue) == false
                || ((StringValue) value).getLength() != 0))
            {
                return false;
            }

            if (reportObject instanceof FieldObject == false)
            {
                return true;
            }

            return ((FieldObject) reportObject).isFieldResolved();
        }
        catch (FieldException e)
        {
            FormatLogger.logError(e);
            throw new FormatterException(e);
        }
    } // hasNoContent ()

    /**
     * Objects bound to data or starting at or below the maximum are never formatted here;
     * continuing objects must start above the piece.
     */
    private boolean shouldFormatObject(
        ReportObject reportObject,
        Boundary topBoundary,
        Boundary bottomBoundary,
        BorderDefaults adjustedObjectPosition)
    {
        if (reportObject.isBoundToData())
        {
            return false;
        }
        if (adjustedObjectPosition.y >= maxSectionHeight)
        {
            return false;
        }
        CommonUtil.Assert.check(!(topBoundary != null && adjustedObjectPosition.y >= 0),
            "Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0");

        // An object lying wholly above this piece is skipped on repeating pages unless it
        // continues or paging is ignored.
        if (adjustedObjectPosition.y + reportObject.getHeight3() <= 0)
        {
            if (topBoundary == null
                && this.formatContext.isRepeatingPage()
                && !formatContext.isPagingIgnored())
            {
                return false;
            }
        }

        if (!allowsObject(reportObject, bottomBoundary, adjustedObjectPosition))
        {
            return false;
        }

        return true;
    }

    /**
     * By default an object is allowed exactly when objects may be split.
     */
    protected boolean allowsObject(ReportObject reportObject, Boundary bottomStateForReportObject, BorderDefaults position) {
        return canSplitObjects();
    }

    /**
     * Starts from the section size less the consumed top offset, takes the state width, raises the
     * height to the state's section height when objects continue, then lets each placed object
     * widen the section and extend its height to the object's bottom. For example a 1440 section
     * with top offset 600 starts at 840, and an object ending at 1000 makes it 1000.
     */
    protected void updateSectionSize(boolean hasContinuingPaths) throws FormatterException
    {
        int top = state.topState == null ? 0 : state.topState.getOffset();
        int newWidth = reportSection.getWidth();
        int newHeight = reportSection.getHeight() - top;

        //--------------------------------------------------------
        // If this section has continuing paths then the section is at
        // least as high as the section height of the format state.  The
        // width is the width of the format state, adjusted by the
        // contained objects, and the height is extended to the bottom of
        // the lowest contained object.
        //--------------------------------------------------------
        if (hasContinuingPaths)
        {
            if (state.getSectionHeight() > newHeight)
            {
                newHeight = state.getSectionHeight();
            }
        }
        if (newWidth != state.getWidth())
        {
            newWidth = state.getWidth();
        }
        int count = formattedSection.getObjectCount();

        for (int i = 0; i < count; i++)
        {
            FormattedPage object = formattedSection.getFormattedObject(i);

            CommonUtil.Assert.check(object != null);

            SizeChangeEvent info = formattedSection.getSizeChange(object);

            newWidth = computeSectionHeight(newWidth, info, object);

            if (info.getBottom() > newHeight)
            {
                newHeight = info.getBottom();
            }
        }

        // A fixed-height section ignores object extents and keeps its defined height.
        if (reportSection.isFixedHeight())
        {
            newHeight = reportSection.getHeight();
        }

        if (newWidth < 0)
        {
            newWidth = 0;
        }
        if (newHeight < 0)
        {
            newHeight = 0;
        }

        // The size is only set when it changed.
        if (newWidth != formattedSection.getWidth3() || newHeight != formattedSection.getHeight2())
        {
            formattedSection.setSize(new TwipSize(newWidth, newHeight));
        }
    } // updateSectionSize ()

    /**
     * Its result becomes the new section width.
     */
    protected abstract int computeSectionHeight(int newSectionWidth, SizeChangeEvent info, FormattedPage object) throws FormatterException;

    /**
     * The map is created lazily, so a null map tells cutAtBoundary and updateSectionSize that no
     * object continues.
     */
    private void putObjectState(Object key, Boundary range)
    {
        if (containedObjectStates == null)
        {
            containedObjectStates = new HashMap();
        }

        containedObjectStates.put(key, range);

    } //putObjectState

    /**
     * Depends only on the minimal layout flag; the position is not consulted.
     */
    protected boolean isWithinWidth(BorderDefaults adjustedObjectPosition)
    {
        return state.minimalLayout;
    }

    /**
     * Keeps the splitter in step with the section's object list.
     */
    protected void addObjectAt(FormattedPage formattedObject, int index)
    {
        formattedSection.insertObject(formattedObject, index);
        if (sectionSplitter != null)
        {
            sectionSplitter.add(formattedObject);
        }
    }

    private void addObject(FormattedPage formattedObject)
    {
        addObjectAt(formattedObject, formattedSection.getObjectCount());
    }

    private BorderDefaults getObjectBounds(ReportObject reportObject)
    {
        if (sectionSplitter != null)
        {
            return sectionSplitter.getBounds(reportObject);
        }
        else
        {
            return reportObject.getPosition();
        }
    }

    /**
     * With a splitter the full object list is used; otherwise the minimal layout flag chooses the
     * list.
     */
    protected List getObjectList()
    {
        SectionLayout formatInfo = state.layouts.getLayout(reportSection);

        if (sectionSplitter != null)
        {
            return formatInfo.getObjects(false);
        }
        else
        {
            return formatInfo.getObjects(state.minimalLayout);
        }
    }

    /**
     * Only minimal layouts outside splitting treat non-renderable objects as breakable.
     */
    private boolean isBreakable(ReportObject reportObject)
    {
        if (sectionSplitter != null)
        {
            return false;
        }
        else
        {
            return state.minimalLayout && !reportObject.isRenderable();
        }
    }

    /**
     * Splitting is always allowed with a splitter, otherwise the subclass decides.
     */
    private boolean canSplitObjects()
    {
        if (sectionSplitter != null)
        {
            return true;
        }
        else
        {
            return supportsSplitting();
        }
    }

    protected abstract boolean supportsSplitting();

    /** Places the objects held back while formatting the others; a plain section holds none back. */
    protected void formatDeferred() throws FormatterException
    {
    }

    /** The section may grow without limit when the state's room is not limited. */
    protected boolean canGrowUnlimited()
    {
        return state.unlimited;
    }

    /**
     * Lets the subclass adjust the group indentation before it becomes the objects' layout offset.
     */
    protected abstract int adjustForLayout(int spacingHeight);

    /**
     * Requires layoutContent to have resolved topFormat first.
     */
    protected void initFormatState(PageFormatOptions options)
    {
        super.initFormatState(options);

        options.underlay = topFormat.isUnderlaySection();
    }

    /**
     * Same room calculation formatObjects uses, from the position to the state width and the
     * current maximum.
     */
    protected TwipSize getAvailableSize(BorderDefaults position)
    {
        return new TwipSize(state.getWidth() - position.x, maxSectionHeight - position.y);
    }

    /**
     * An object without content always fits; otherwise its right edge plus the right inset must
     * stay within the section width, so x 6000, width 1000 and inset 100 give 7100 against 7200
     * and fit. Relative-position sections also accept it when the section width minus its
     * position, plus its bottom inset, is positive.
     */
    boolean fitsInArea(ReportObject object) throws FormatterException
    {
        if (hasNoContent(formatInfo, object))
          {
              return true;
          }

        int sectionWidth = reportSection.getWidth();
        PageMargins borderInfo = getObjectBorder(object);
        int borderWidth = borderInfo == null ? 0 : borderInfo.getRight();

        if (object.getHorizontalPosition() + object.getWidth4() + borderWidth <= sectionWidth)
        {
            return true;
        }
        if (reportSection.getProperties().isRelativePositions() &&
            sectionWidth - object.getHorizontalPosition() + (borderInfo == null ? 0 : borderInfo.getBottom()) > 0)
        {
            return true;
        }

        return false;
    }
}
