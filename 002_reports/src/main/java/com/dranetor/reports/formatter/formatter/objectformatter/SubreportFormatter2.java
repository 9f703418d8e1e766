/*
 * Formats a subreport object inside an outer formatter and supports continuing it across pages.
 * The static create method works out the available size from the incoming FormatState, takes a
 * starting page offset and a forced-break flag from any earlier vertical boundary, and builds a
 * nested state for a paging helper. layoutContent formats that helper, lays out an
 * InPlaceSubreportFormatter and sizes it. When the subreport breaks, is clipped or has a pending
 * page break, it stores a continuation boundary in formattedObject. When the width was cut, it
 * also stores an ObjectLayout in sectionState.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.dataengine.RecordRange;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats a subreport object.
 */
class SubreportFormatter2 extends SectionFormatterBase
{

    /**
     * Used only to report a failed expand formula before falling back to the expand property.
     */
    private static final Logger log = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectFormatter");

    private final SubreportObject reportArea;
    private final CellRange subreportController;
    /**
     * Stays null until layoutContent runs. getLayout and isPageBreakPending read it, so
     * layoutContent must come first.
     */
    private InPlaceSubreportFormatter layout = null;
    private final DataPosition dataRange;
    private final FormatContext outerFormatter;
    /**
     * Null when the outer formatter is null. Otherwise it formats against the nested starting
     * state built in create.
     */
    private final FieldObjectFormatter pagingHelper;

    /**
     * Factory Method to create an instance of SubreportFormatter2.
     * @param subreportController The <code>CellRange</code> that controls the
     *                            execution of the subreport.
     * @param outerFormatter
     * @param state
     * @param reportArea
     * @param dataRange
     * @return the new formatter
     * @throws FormatterException
     */
    public static SubreportFormatter2 create( final CellRange subreportController, final ReportObjectFormatter outerFormatter, final FormatState state, final SubreportObject reportArea, final DataPosition dataRange ) throws FormatterException
    {
        // A vertical boundary left by an earlier page is expected to be a
        // SectionFormatter2Boundary. Its subreport boundary is passed on to the nested state.
        SectionFormatter2Boundary subreportBoundary = (SectionFormatter2Boundary)state.verticalBoundary;
        Boundary prevSubreportState = ( subreportBoundary == null ) ? null : subreportBoundary.getSubreportBoundary();
        Boundary containingSectionState = getSectionState( state );
        int width = getWidthFor( state, reportArea );
        int height = getHeightFor( state, reportArea, subreportController );
        final TwipSize sectionSize = new TwipSize( width, height );

        final FormatterContext subreportOptions = state.getFormatterContext( reportArea );

        // Page offsets passed to the nested state are 1-based. A continuation starts one past the
        // stored offset, e.g. a stored offset of 3 gives 4.
        int startingReportOffset = 1;
        boolean shouldPageBreak = false;

        if ( state.verticalBoundary != null )
        {
            Assert.check( ! outerFormatter.isPagingIgnored(), "To have a vertical state, the object formatter should not be ignoring paging." );
            SectionFormatter2Boundary verticalState = ( SectionFormatter2Boundary )state.verticalBoundary;
            RecordRange startingRange = verticalState.getRecordRange();
            // A continuation without a record range cannot be repositioned, so the subreport
            // starts on a new page.
            if ( startingRange == null )
            {
                shouldPageBreak = true;
            }
            else
            {
                // The outer formatter is moved back to the stored range. Its position is then
                // checked against the range start and the new offset.
                DataPosition startingPosition = new DataPosition( startingRange.getEnd(), verticalState.getPageOffset() );
                startingReportOffset = verticalState.getPageOffset() + 1;
				if (outerFormatter != null) {
					outerFormatter.setStartingPosition(startingRange, verticalState.getPageOffset());
					boolean reportHasFields = !outerFormatter.containsPosition(startingPosition.getRecordPosition());
					// A continuation forces a break when the object already has content.
					shouldPageBreak = !outerFormatter.isObjectEmpty();
					if (!outerFormatter.isSectionEmpty()) {
						DataPosition currentPosition = outerFormatter.getCurrentPosition();
						Assert.check( currentPosition.getRecordPosition().equals( startingRange.getStart() ) );
						Assert.check( currentPosition.getIndex() == startingReportOffset );
					}
				}
            }
        }
        else if ( outerFormatter != null )
        {
            // On a first page the subreport breaks when the outer page already holds output.
            shouldPageBreak = ! outerFormatter.isPageEmpty();
        }

        FormatState startingLayout = outerFormatter.createSubreportState( subreportOptions, sectionSize, state.measureOnly, startingReportOffset, state.horizontalPage, prevSubreportState, containingSectionState, state.getPagingState(), false, reportArea.getWidth(), new ArrayList(), state.pageContext );

        SubreportFormatter2 result = new SubreportFormatter2( subreportController, outerFormatter, state, startingLayout, reportArea, dataRange );
        // The forced break is set on the paging helper, so it takes effect when that helper
        // formats in layoutContent.
        if ( shouldPageBreak )
        {
            result.pagingHelper.setForcePageBreak( true );
        }
        return result;
    }


    // Width of the subreport, reduced by an existing object layout and limited to the remaining space.
    private static int getWidthFor(
        FormatState state, SubreportObject reportArea )
    {
        // An unlimited state uses the full object width. Otherwise the width already consumed by
        // an earlier ObjectLayout is removed and the result is clamped to the remaining space.
        // E.g. 5000 minus an offset of 2000 gives 3000, which a remaining space of 2500 clamps to
        // 2500.
        int width = reportArea.getWidth();
        if ( state.unlimited ) {
            return width;
        }
        if ( isBoundary( state.objectBoundary ) )
        {
            width -= state.objectBoundary.getOffset();
        }
        if ( width > state.getRemainingSpace() ) {
            width = state.getRemainingSpace();
        }
        return width;
    }

    // Compute the amount of internal formatting height which is available to us.
    private static int getHeightFor(
        FormatState state, SubreportObject reportArea, CellRange subreportController )
    {
        Boundary objectState = state.objectBoundary;
        // A previous layout state dictates the height.
        if ( isBoundary( objectState ) )
        {
            // Reuses the layout height recorded when the subreport was cut on an earlier page.
            return ((ObjectLayout) objectState).getLayoutHeight();
        }
        // By default, use all of our remaining space.
        int availableHeight = state.getAvailableHeight();
        // When the subreport does not expand, limit the height to what remains of the object.
        if ( !shouldExpand( reportArea, subreportController ) )
        {
            // E.g. an object 3000 high with a vertical offset of 500 returns 2500 when 4000 is
            // available. If the remaining height is not smaller, the inset rule below applies
            // instead.
            int realHeight = remainingHeight( state, reportArea );
            if ( realHeight < availableHeight ) {
                return realHeight;
            }
        }
        // The frame's vertical insets come out of the available height, e.g. 4000 minus 100 gives
        // 3900, floored at 0.
        int result = availableHeight - SectionObjectFormatter.getFrameInsets( subreportController, reportArea ).getVerticalInsets();
        if ( result < 0 ) {
            result = 0;
        }
        return result;
    }


    // Return the height of the object that remains after the vertical state.
    private static int remainingHeight( FormatState state, SubreportObject reportArea )
    {
        int realHeight = reportArea.getHeight();
        Boundary sectionState = state.verticalBoundary;
        if ( sectionState != null ) {
            // The result can be negative when the earlier offset exceeds the object height.
            realHeight -= sectionState.getOffset();
        }
        return realHeight;
    }


    // Return an indication as to whether we should expand the size of the subreport,
    // or clip it.
    private static boolean shouldExpand( SubreportObject reportArea, CellRange subreportController )
    {
        ReportObjectProperties properties = reportArea.getProperties();
        Formula expandFormula = properties.getExpandFormula();
        // If a formula is set, try to evaluate it.
        if ( !ReportFormula.isEmpty( expandFormula ) )
        {
            try
            {
                return subreportController.evaluateBoolean( expandFormula );
            }
            catch( FieldException exception )
            {
                log.error( "Failed to evaluate the expand formula for a subreport.  Falling back to default property setting.", exception );
                // fall through and return the non-formula default.
            }
        }
        return properties.isExpand();
    }

    // Returns the object state of the format state if it is an object layout, otherwise null.
    private static Boundary getSectionState( FormatState state )
    {
        Boundary c = state.objectBoundary;
        if ( !isBoundary( c ) ) {
            c = null;
        }
        return c;
    }


    // Returns true if the state passed in is an object layout.
    private static boolean isBoundary( Boundary b )
    {
        return ( b instanceof ObjectLayout );
    }


    /**
     * Constructor, just records the objects to be used.
     * @param subreportController
     * @param formatContext
     * @param formatState
     * @param startingLayout
     * @param reportArea
     * @param dataRange
     */
    private SubreportFormatter2(
        final CellRange subreportController,
        final FormatContext formatContext,
        final FormatState formatState,
        final FormatState startingLayout,
        final SubreportObject reportArea,
        final DataPosition dataRange )
    {
        super( formatState );
        this.subreportController = subreportController;
        this.reportArea = reportArea;
        this.dataRange = dataRange;
        this.outerFormatter = formatContext;
        if (outerFormatter == null)
        {
            this.pagingHelper = null;
            return;
        }
        // The helper formats against the nested starting layout, not the outer state held by the
        // base class.
        this.pagingHelper = new FieldObjectFormatter( formatContext, startingLayout, 0 );
    }

    private static int contentWidth(ReportDefinitionView pageLayout)
    {
        TwipSize size = pageLayout.getPageSize();
        PageMargins margins = pageLayout.getMargins();
        // The printable page width, e.g. 12240 minus margins of 1440 and 1440 gives 9360.
        return size.cx - (margins.getLeft() + margins.getRight());
    }

    /**
     * @see SectionFormatterBase#layoutContent
     */
    protected void layoutContent()
        throws FormatterException
    {
        // Stays null without a paging helper. That skips the height and width fitting in
        // layoutAndCheckBreak and the horizontal paging setup at the end.
        FormattedObject2 formattedObject2 = null;
		if ( pagingHelper != null )
		{
			PageFormatOptions formatOptions = new PageFormatOptions ();
			// The helper formats with default options and is finished before the layout is built
			// from its result.
			formattedObject2 = ( FormattedObject2 )pagingHelper.format( formatOptions );
			pagingHelper.finishFormatting();
		}

		Boundary subreportOuterBoundary = getSectionState( this.state );
        //Layout the subreport.
        this.layout = new InPlaceSubreportFormatter(
                this.state.verticalBoundary, subreportOuterBoundary, this.reportArea, this.subreportController, formattedObject2, this.dataRange );
        // True means the width was cut, which later leads to the ObjectLayout continuation state.
        boolean incompleteSubreport = this.layoutAndCheckBreak( formattedObject2 );
        boolean subreportExpands = this.layout.getProperties().isExpand();

        // The nested state's available height is the limit when there is a helper. Otherwise the
        // limit is recomputed from the outer state.
        int maxSubreportHeight = ( this.pagingHelper != null ) ? this.pagingHelper.state.getAvailableHeight():
            getHeightFor( state, this.reportArea, this.subreportController );

        // The first case is an expanding subreport whose helper hit a page break. The second is a
        // non-expanding subreport whose remaining height exceeds the limit and so must be clipped.
        if ((subreportExpands && pagingHelper != null && pagingHelper.hasPageBreak()) || (!subreportExpands && remainingHeight( this.state, this.reportArea ) > maxSubreportHeight))
        {
			int ancestorPageOffset = pagingHelper.state.pageOffset;
			RecordRange ancestorMinPosition = null;

            if (pagingHelper != null && pagingHelper.hasPageBreak())
            {
				// Without a position before the break there is nothing to resume from. The section
				// is marked full and no boundary is stored.
				if (this.isSectionFull() || pagingHelper.getPositionBeforePageBreak() == null)
				{
					this.sectionFull = true;
					return;
				}
				if (pagingHelper.getPositionAfterPageBreak() == null) {
					Assert.check(false, "Postion after page break in subreport formatter is null.");
					return;
				}
				RecordPosition beforeBreak = pagingHelper.getPositionBeforePageBreak().getRecordPosition();
				RecordPosition afterBreak = pagingHelper.getPositionAfterPageBreak().getRecordPosition();
				// Resumption is described by the record positions on either side of the break. The
				// page offset comes from the index before the break.
				ancestorMinPosition = new RecordRange( beforeBreak, afterBreak );
				ancestorPageOffset = pagingHelper.getPositionBeforePageBreak().getIndex();
            }
			else
			{
				// The clipped case shrinks the layout to the limit, so the padded height below
				// equals that limit.
				layout.setFormattedHeight( maxSubreportHeight );
			}
            int paddedHeight = this.layout.getFormattedSize().getHeight();

            this.formattedObject = new SectionFormatter2Boundary( paddedHeight, this.state.verticalBoundary,
                ancestorPageOffset, ancestorMinPosition, ( ReportSectionRef )pagingHelper.formattedObject );
        }
        else if (isPageBreakPending())
        {
			if (isSectionFull()) {
				sectionFull = true;
				return;
			}
			// A pending break spans from the subreport's own start position to the outer
			// formatter's current record.
			RecordPosition startPosition = formattedObject2.getPosition(false, false).getRecordPosition();
			RecordPosition endPosition = outerFormatter.getCurrentPosition().getRecordPosition();
			RecordRange ancestorMinPosition = new RecordRange( startPosition, endPosition );
			this.formattedObject = new SectionFormatter2Boundary(
					layout.getFormattedSize().getHeight(), this.state.verticalBoundary, pagingHelper.state.pageOffset, ancestorMinPosition, ( ReportSectionRef )pagingHelper.formattedObject );
        }

        if ( pagingHelper != null && incompleteSubreport )
        {
            //Expose the current position, so that paging can continue on the next page.
            ReportSectionRef odsapState = ( ReportSectionRef )this.pagingHelper.sectionState;
            // The helper's suppressed object states are copied so that the next horizontal page
            // resumes the same objects.
            Map suppressedObject = new HashMap<>();
            if (odsapState != null)
            {
                suppressedObject.putAll(odsapState.getSuppressedObjectStates());
            }
            this.sectionState = new ObjectLayout( layout.getFormattedWidth(), subreportOuterBoundary, suppressedObject, layout.getFormattedHeight(), null );
			// Store the minimal position, the current record we are working on.
			((ObjectLayout) this.sectionState)
					.setMinimalPosition(formattedObject2.getMinimalPosition(true));
            // Attaching the new state lets the formatted subreport carry its continuation point.
            formattedObject2.setBoundary(( ReportSectionRef )this.sectionState);
        }

        if ( formattedObject2 != null )
        {
            int printableWidth = contentWidth( reportArea.getReportDefinition() );
            int startLine = 0;
            int lineCount = 1;
            int verticalWordCount;

            if ( this.state.unlimited )
            {
                // This is a ceiling division counting the page widths needed, e.g. a width of
                // 20000 with 9360 printable gives 3. Unlimited states measure the formatted
                // content; otherwise the object's own width is used.
                verticalWordCount =
                    ( formattedObject2.getFormattedWidth() + printableWidth - 1 ) / printableWidth;
            }
            else
            {
                verticalWordCount =
                    ( reportArea.getWidth() + printableWidth - 1 ) / printableWidth;
                if ( this.state.objectBoundary != null)
                {
                    // A limited continuation starts horizontal paging at the offset already
                    // consumed.
                    startLine = this.state.objectBoundary.getOffset();
                }
            }

            // The first argument tells whether everything fits within one printable width.
            formattedObject2.setupHorizontalPaging( verticalWordCount <= 1, printableWidth, startLine );
            if ( ! this.pagingHelper.state.unlimited )
            {
                formattedObject2.resetHorizontalPaging();
            }
        }
    }


    /**
     * @see SectionFormatterBase#getLayout
     */
    protected FormattedPage getLayout()
    {
        return this.layout;
    }


    /**
     * @see SectionFormatterBase#needsPageBreak
     */
    protected boolean needsPageBreak() throws FormatterException
    {
        if ( super.needsPageBreak() )
        {
            return true;
        }

        // Adds the subreport's own pending-break test to the base class decision.
        return isPageBreakPending();
    }



    protected boolean isPageBreakPending() throws FormatterException
    {
        // Only expanding layouts that have a helper can have a pending break.
        if ( pagingHelper != null && this.layout.getProperties().isExpand() )
        {
			// The current position has moved past the page offset of the paging helper.
			if (outerFormatter.getCurrentPosition().getIndex() > pagingHelper.state.pageOffset) {
				// E.g. a helper page offset of 2 and a current index of 3 means output has moved
				// to a later page.
				return true;
			}
			if(pagingHelper.state.objectBoundary instanceof ObjectLayout) {
				ObjectLayout objectLayout = (ObjectLayout)pagingHelper.state.objectBoundary;
				if(objectLayout.getMinimalPosition() != null) {
					// Otherwise a recorded minimal position is the mark, and any current position
					// past it counts as pending.
					return outerFormatter.getCurrentPosition().compareTo(objectLayout.getMinimalPosition()) > 0;
				}
            }
        }
        return false;
    }


    /**
     * Lays out the subreport and, when there is a paging helper, fits it into the paging
     * helper's space.
     * @return true if the subreport had to be cut to the available width
     * @throws FormatterException
     */
	private boolean layoutAndCheckBreak(
        FormattedObject2 formattedObject2 ) throws FormatterException
    {
		this.layout.layout(this.subreportController, this.state.measureOnly,
				this.state.layoutOptions, this.state.getLayoutContext());
        if (formattedObject2 != null)
        {
            int nominalSubreportHeight = formattedObject2.getFormattedSize().getHeight();
            // The height is reset to the helper's nominal height when the layout is shorter than
            // it or taller than the helper's available height. E.g. nominal 3000 replaces a layout
            // of 2500.
            if (layout.getFormattedHeight() < nominalSubreportHeight || layout.getFormattedHeight() > pagingHelper.state.getAvailableHeight())
			{
				layout.setFormattedHeight(nominalSubreportHeight);
			}
            if (! this.state.unlimited)
            {
				int maxSubreportWidth = this.pagingHelper.state.getRemainingSpace();
				// The width is clamped only when the helper has positive remaining space, so a
				// remaining space of 0 leaves the width unchanged.
				if ((layout.getFormattedWidth() > maxSubreportWidth)
						&& (maxSubreportWidth > 0))
				{
					layout.setFormattedWidth(maxSubreportWidth);
					return true;
				}
			}
        }
        return false;
    }
}
