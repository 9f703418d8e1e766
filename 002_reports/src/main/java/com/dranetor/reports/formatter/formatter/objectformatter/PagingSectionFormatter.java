package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ReportPartContext;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SpecialFieldKind;
import com.dranetor.reports.reportdefinition.SpecialVarField;

import java.util.ArrayList;

/**
 * PagingSectionFormatter formats a single "paged" report section for the rows
 * that belong to that section. The formatted objects are accumulated into an
 * area object that holds the section's format options.
 */
class PagingSectionFormatter extends SectionFormatter
{
    /** The section kind this formatter is used for. */
    private final AreaCode sectionKind;

    /** Both are used for tracking the lowest bottom of the accumulated objects. */
    private int lastBottom = 0;
    private int maxBottom = 0;

    /**
     * The area in progress, built with the evaluated format options of
     * the section definition.
     */
    private final AreaObject sectionLayout;

    /**
     * Evaluates the section's format options against formatCtx once, at construction. A
     * FieldException is logged and rethrown as a FormatterException.
     */
    public PagingSectionFormatter(FormatContext formatCtx, FormatState formatState, RowKey dKey)
                                    throws FormatterException
    {
        super(formatCtx, formatState, 0);

        sectionKind = dKey.getAreaKey().getAreaCode();

        Area sectionDefn = getReportDefinition().getAreaForCode(sectionKind);

        SectionProperties sectionFeatures = sectionDefn.getFormat();
        try
        {
            // The evaluated result replaces the definition's raw properties, so the AreaObject
            // only ever sees evaluated options.
            sectionFeatures = sectionFeatures.evaluate(formatCtx);
        }
        catch (FieldException e)
        {
            ExceptionLogger.log(e);
            throw new FormatterException(e);
        }
        // Assigning areaInProgress makes the superclass accumulate into this same AreaObject, so
        // sectionLayout and areaInProgress must stay one object.
        sectionLayout = new AreaObject(formatState.rowContext,
                                       formatState.borderInfo,sectionDefn,
                                       sectionFeatures);

        /* Set up the superclass to use this as the area in progress. */
        areaInProgress = sectionLayout;
    } // constructor


    /**
     * isDataForSection
     * Returns true if the data row given is for this section, ie. it has the
     * same section kind and matches the accumulated sections above it.
     * @throws FormatterException see superclass
     */
    protected boolean isDataForSection(RowKey rowKey)
                                    throws FormatterException
    {
        // The superclass test runs first. A row must pass it and also have this formatter's
        // section kind.
        if (!super.isDataForSection(rowKey)) return false;

        if (!rowKey.getAreaKey().getAreaCode().equals(sectionKind))
            return false;

        // now check all the sections above (if any) are for same row
        if (accumulatedSections.getCount() > 0) {
            // This is non-null whenever the count is positive, which the assertion enforces. A row
            // joins only if it matches this key.
            RowKey maxAccum = accumulatedSections.getMaxRowKey(true);
            CommonUtil.Assert.check(maxAccum != null);
            return rowKey.matches(maxAccum);
        }

        // no accumulated sections, so the row matches
        return true;
    } // isDataForSection


    /** Submit the next row of data */
    protected FormattedObject formatRow(RowKey rowKey, PageFormatOptions pageFormatOptions)
                                    throws FormatterException
    {
        // Set before any formatting, so the flag stays set even if formatting below throws.
        rowSubmitted = true;

        // this is the first row to be formatted if there is no row pending
        boolean firstRowToFormat = accumulatedSections.getPendingRow(true, false) == null;

        SectionBounds boundary = getBounds(rowKey);

        // A repeating section is laid out again from scratch. It restarts at the smaller of the
        // two bottoms recorded by accumulate, e.g. lastBottom 1440 and maxBottom 720 give
        // currentBottom 720.
        if (isRepeating())
        {
            resetLayout();

            // start from the smaller of the two tracked bottoms
            if (lastBottom < maxBottom)
                currentBottom = lastBottom;
            else
                currentBottom = maxBottom;

            // Refreshed only on the repeating path. Otherwise the existing defaultSize is kept.
            defaultSize = getDefaultSize();
        }

        // This holds only for the first non-structural row when the parent honours orphans. Only
        // then is the row context passed down to stop pivoting.
        boolean orphanRestricted =
            (firstRowToFormat && !rowKey.isStructural() && !parentFormatter.isIgnoringOrphans());

        // formatSizeInTwips is the size to format the object for
        TwipSize formatSizeInTwips = getFormatSize(boundary);

        // a left block border reserves more space on this page, so subtract it
        int borderGap = 0;
        // ZERO means no offset and no width reduction when there is no left border.
        BorderDefaults space = BorderDefaults.ZERO;

        try
        {
            SpecialFieldKind specialFieldKind = SpecialFieldKind.LEFT_BORDER;
            SpecialVarField specialVarField = getReportDefinition().getFieldDefinitions().findSpecialVariableField(specialFieldKind);
            // Here a FieldException is wrapped without being logged, unlike in the constructor.
            borderGap = parentFormatter.evaluateInt(specialVarField);
        }
        catch (FieldException e)
        {
            throw new FormatterException(e);
        }

        // This starts from the state's minimum-only flag and may be forced on below for a
        // zero-width area.
        boolean allowFew = state.minimumOnly;
        if (borderGap > 0)
        {
            int hackMargins=0;
            if( state.borderInfo != null )
                hackMargins = state.borderInfo.getPadding();

            // Only the part of the border beyond the left margin is reserved. For example, gap 720
            // and margin 288 give an offset of 432, and margin 1000 gives no offset at all.
            int remainder = borderGap-hackMargins;
            if (remainder > 0)
            	space = new BorderDefaults(remainder, 0);
        }

        // For example, width 5000 minus an offset of 432 formats at 4568. A result below zero is
        // floored at 0.
        int formatAreaWidth = formatSizeInTwips.cx;

        // if we can, reduce our formatting width, or floor at zero
        if (space.x>0)
            formatAreaWidth -= space.x;

        if (formatAreaWidth < 0)
            formatAreaWidth = 0;

        // avoid extra work if not needed
        if (formatAreaWidth != formatSizeInTwips.cx)
            formatSizeInTwips = new TwipSize(formatAreaWidth, formatSizeInTwips.cy);

        // a zero width area is only formatted to its minimum size
        if (formatSizeInTwips.cx == 0 && !state.widthUnlimited)
            allowFew = true;

        // Let the parent do all the work
        if (childState == null)
            childState = new FormatState();

        // allowFew fills both minimum-only slots. Forced paging applies on the first row of a
        // forced-paging state, or always when the section kind forces it.
        childState.init(state.partContext,
                       formatSizeInTwips,
                       allowFew,
                       state.parentOptions,
                       state.parentLimits,
                       // don't permit pivot if we can't re-request orphan
                       orphanRestricted ? state.rowContext : null,
                       boundary,
                       (state.isForcedPaging() && firstRowToFormat) || forcesPaging(),
                       state.widthUnlimited,
                       0,
                       state.metaElements,
                       allowFew,
                       state.checkDataReady);

        // This may return null. A null result is neither added to the layout nor refitted.
        FormattedSection formattedSectionObject =
            parentFormatter.format(childState, pageFormatOptions);

        // the border offset goes to the section layout
        if (formattedSectionObject != null)
        {
            // The object is added with the border offset computed above, so it is shifted right by
            // the reserved space.
            sectionLayout.addSection(formattedSectionObject, space);
        }

        // repeating sections may be returned bigger than the area; they are
        // then formatted again with the section's own settings
        if (formattedSectionObject != null && isRepeating())
        {
            // The bottom for the refit check depends on whether the result starts a new page.
            if (formattedSectionObject.isNewPage())
                currentBottom = lastBottom;
            else
                currentBottom = maxBottom;

            defaultSize = getDefaultSize();

            // The size is taken again because currentBottom and defaultSize have just changed.
            TwipSize okishSize = getFormatSize(boundary);

            // The first row is never refitted. Other rows are refitted when they exceed the area
            // height or when the page options demand it.
            if (!rowKey.isFirstRow() &&
                (formattedSectionObject.getHeight() > okishSize.getHeight()
                || pageFormatOptions.mustRefit()))
            {
                CommonUtil.Assert.check(!parentFormatter.isPagingIgnored(), "If paging is ignored, objects should always fit in section");
                if (formattedSectionObject.isNewPage()
                || formattedSectionObject.isClosed())
                {
                    // A new-page or closed result is passed through unchanged rather than
                    // formatted again.
                    passThrough = true;
                }
                else
                {
                    // The second pass uses the full format size without the border reduction, and
                    // the plain minimum-only flag. Its orphan condition also drops the parent's
                    // ignore-orphans test.
                    childState.init(state.partContext,
                        getFormatSize(boundary),
                        state.minimumOnly,
                        state.parentOptions,
                        state.parentLimits,
                        // may stop pivot for orphan reasons
                        (firstRowToFormat && !rowKey.isStructural()) ? state.rowContext : null,
                        boundary,
                        (state.isForcedPaging() && firstRowToFormat) || forcesPaging(),
                        state.widthUnlimited,
                        0,
                        state.metaElements,
                        state.minimumOnly,
                        state.checkDataReady
                        );

                    // Only the returned object is replaced. The first result was already added to
                    // sectionLayout above.
                    formattedSectionObject =
                        parentFormatter.format(childState, pageFormatOptions);

                }
            }
        }

        return (FormattedObject) formattedSectionObject;

    } // formatRow

    /** Get the area in progress at its declared type. */
    private AreaObject getAreaObject()
    {
        // Returns null when the area in progress is not an AreaObject.
        AreaObject retval = null;
        if (areaInProgress instanceof AreaObject)
            retval = areaInProgress;

        return retval;
    } // getAreaObject


    /**
     * Stacks the formatted objects of the area in progress and records
     * the extents of the result.
     */
    protected void accumulate(PageFooterSection pageFooterSection)
    {
        // All output extents are reset, so each call describes only the current children.
        pageFooterSection.deferredObjects = null;
        pageFooterSection.maxHeight = 0;
        pageFooterSection.maxWidth = 0;
        pageFooterSection.y = 0;
        int xextent = 0;
        int encloseYExtentOfBlock = 0;

        boolean leftToRight = false;

        int formattedIndex = 0;
        int formattedCount = areaInProgress.getChildCount();
        while (formattedIndex < formattedCount )
        {
            FormattedObject formattedObject = areaInProgress.getChild(formattedIndex++);
            CommonUtil.Assert.check(formattedObject!=null);

            // Detached objects get no offset and add nothing to the extents.
            if (!(formattedObject instanceof DetachedObject))
            {
                formattedObject.getDataSourceAlt(true);
                // Deferred objects are collected for later and do not advance y, unless deferral
                // is disabled.
                if (pageFooterSection.deferralDisabled==false && formattedObject.isDeferred() )
                {
                    if (pageFooterSection.deferredObjects==null)
                        pageFooterSection.deferredObjects = new ArrayList<>();
                    pageFooterSection.deferredObjects.add(formattedObject);

                }
                else
                {
                    // space the objects apart
                    if (pageFooterSection.y > 0)
                        pageFooterSection.y += lineSpacing;

                    // move the object down to the end of the objects already placed
                    BorderDefaults objectOffset = areaInProgress.getOffset(formattedObject);
                    // The x offset is kept, and y moves to the running bottom of the stacked
                    // objects.
                    objectOffset = new BorderDefaults(objectOffset.x, pageFooterSection.y);

                    areaInProgress.setOffset(formattedObject,  objectOffset);

                    TwipSize szObj = formattedObject.getSize();
                    // The rightmost edge seen so far, before clamping.
                    xextent = Math.max((objectOffset.x + szObj.getWidth()), xextent);

                    // New-page objects form an in-line block that does not advance y, and the
                    // block's lowest edge is tracked instead. For example, two such objects at y
                    // 100 with heights 200 and 300 give a block extent of 400 while y stays 100.
                    boolean fLastObjWasinLine = leftToRight;
                    leftToRight = formattedObject.isNewPage();

                    if (leftToRight)
                    {
                        if (fLastObjWasinLine)
                        {
                            // we are in the same block
                            if (encloseYExtentOfBlock < pageFooterSection.y + szObj.getHeight())
                                encloseYExtentOfBlock = pageFooterSection.y + szObj.getHeight();
                        }else
                        {
                            // start of a block
                            encloseYExtentOfBlock = pageFooterSection.y + szObj.getHeight();
                        }
                    }
                    else
                    {
                        pageFooterSection.y += szObj.getHeight();
                        // If the next object opens an in-line block and the previous block reached
                        // below y, y jumps to that block's extent first.
                        boolean fNextIsInLineObject = formattedIndex < formattedCount && areaInProgress.getChild(formattedIndex).isNewPage();

                        if (fNextIsInLineObject && encloseYExtentOfBlock > pageFooterSection.y)
                            pageFooterSection.y = encloseYExtentOfBlock;
                    }

                    if (pageFooterSection.maxHeight < pageFooterSection.y)
                        pageFooterSection.maxHeight = pageFooterSection.y;

                    // The width is clamped to the available width unless the width is unlimited.
                    int myXExtentAdjusted = xextent;

                    // limit to the available width unless the width is unlimited
                    if (!state.widthUnlimited
                            && myXExtentAdjusted > this.state.getAvailableWidth())
                        myXExtentAdjusted = state.getAvailableWidth();

                    if (pageFooterSection.maxWidth < myXExtentAdjusted)
                        pageFooterSection.maxWidth = myXExtentAdjusted;

                }
            }
        }

        // The content height is set before a trailing in-line block is folded in, so it excludes
        // that block.
        getAreaObject().setHeight(pageFooterSection.maxHeight);

        // A trailing in-line block can reach below y, and maxHeight grows to cover it.
        if (pageFooterSection.maxHeight <= encloseYExtentOfBlock)
            pageFooterSection.maxHeight = encloseYExtentOfBlock;

        // The bottoms are saved for the next formatRow of a repeating section. lastBottom takes
        // the block extent only when the last object was stacked.
        if (isRepeating())
        {
            lastBottom = pageFooterSection.y;
            maxBottom = pageFooterSection.y;
            if (!leftToRight && encloseYExtentOfBlock > pageFooterSection.y)
                lastBottom = encloseYExtentOfBlock;
        }
    }


    /**
     * Only force paging if our section kind allows it.
     */
    protected boolean forcesPaging()
    {
        return sectionKind.allowsForcedPaging();
    }


    /**
     * Get the default size of this section to be formatted.
     */
    protected TwipSize getDefaultSize()
    {
        // In absolute-height mode the size is the available width by the section's own height. If
        // the section lookup fails, an assertion fires and the inherited size is used.
        if (parentFormatter.getSectionMode().isAbsoluteHeight())
        {
            // use the section's absolute height
            ReportSection s =null;
            try {
                s= parentFormatter.getSection();
            } catch (DataEngineException e) {
                CommonUtil.Assert.check(false);
                return super.getDefaultSize();
            }
            int absoluteSectionHeight = s.getHeight();
            return new TwipSize(state.getAvailableWidth(), absoluteSectionHeight);
        }

        return super.getDefaultSize();
    }


    /** Check the row is for the section we support */
    protected boolean supportsRow(RowKey rowKey)
    {
        // The cast relies on partContext being a ReportPartContext whenever the state is a report
        // part.
        if (state.isReportPart())
            return ((ReportPartContext) (state.partContext)).containsArea(rowKey.getAreaKey());
        else
            return super.supportsRow(rowKey);
    }

	// Override
	protected boolean canSplit(FormattedObject obj) 
	{
		// Objects in a report part are never split.
		if (state.isReportPart())
			return false;
		else
			return super.canSplit(obj);
	}

	// Override
	protected boolean canDefer(FormattedObject  object) 
	{
		// Objects in a report part are never deferred.
		if (state.isReportPart())
			return false;
		else
			return super.canDefer(object);
	}
    
} // PagingSectionFormatter
