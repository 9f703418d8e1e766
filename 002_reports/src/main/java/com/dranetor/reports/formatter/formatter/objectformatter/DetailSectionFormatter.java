package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ObjectFormatterEntry;
import com.dranetor.reports.formatter.formatter.PartProgress;
import com.dranetor.reports.formatter.formatter.SectionLayout;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>DetailSectionFormatter</code> formats the "Detail" report section. It keeps track of the objects that
 * do not fit and defers the placement of deferrable objects.
 */
class DetailSectionFormatter extends SectionObjectFormatter
{

	/**
	 * This map stays null until the first object is suppressed, so getSuppressedObjects may return
	 * null.
	 */
	protected Map suppressedObjects = null;
	/**
	 * Deferrable objects are queued in allowsObject and placed later in formatDeferred.
	 */
	private List deferredSections = new ArrayList();

	/**
	 * Constructor, that will assist with the formatting of a section
	 *
	 * @param part             Part of the section that contains the objects.
	 * @param formatterContext The formatter for the object.
	 * @param cellRange
	 * @param formatterState
	 */
	public DetailSectionFormatter( ReportSection part, FormatContext formatterContext, CellRange cellRange, FormatState formatterState )
	{
		super( part, formatterContext, cellRange, formatterState );
	}

	protected boolean isFormattable( PartProgress formattedParts )
	{
		if ( this.state.isContinuation() )
		{
			// On a continuation, the part is formattable only if the parent left no suppressed
			// objects and the unprinted rest fits. For example, a part 3000 high with an offset of
			// 1000 needs 2000 of remaining space.
			boolean parentHadNoFields = ( ( ReportSectionRef )this.state.objectBoundary ).getSuppressedObjectStates().isEmpty();
			int sectionHeight = this.state.objectBoundary.getOffset();
			boolean potentialEligibilityOfPartToPrint = (this.reportSection.getPartHeight() - sectionHeight) <= this.state.getRemainingSpace();
			return ( parentHadNoFields && potentialEligibilityOfPartToPrint );
		}
		else
		{
			return !formattedParts.isFinished() && reportSection.getPartHeight() <= this.state.getRemainingSpace();
		}
	}

	@Override
	protected BorderDefaults getObjectPosition( ReportObject formattedObject, Boundary objectState )
	  throws FormatterException
	{
		BorderDefaults fractionalHeight = super.getObjectPosition( formattedObject, objectState );
		if( objectState != null )
		{
			// A positive offset gives a negative x; when allowsNegativeOffset returns true, x is
			// clamped to 0.
			int aboveTop = -objectState.getOffset();
			if( aboveTop < 0 && FormattedReportObject.allowsNegativeOffset( formattedObject ) )
			{
				aboveTop= 0;
			}
			fractionalHeight = new BorderDefaults( aboveTop, fractionalHeight.y );
		}
		else if( this.state.isContinuation() )
		{
			int stateHeight = this.state.objectBoundary.getOffset();
			// On a continuation with no object state, x is shifted back by the offset already
			// consumed.
			fractionalHeight = new BorderDefaults( fractionalHeight.x - stateHeight, fractionalHeight.y );
		}
		return fractionalHeight;
	}

	/**
	 * Records an object that extends past the available space as suppressed.
	 */
	protected boolean canPlaceObject( ReportObject reportObject, BorderDefaults position )
	{
		// Once the minimal section is done, every further object is skipped.
		if ( isMinimalSectionDone( this.state.minimalState.findSectionState( this.reportSection ) ) )
		{
			if ( sectionLogger.isDebugEnabled() )
			{
				sectionLogger.debug( "Exiting min Section early, skipping [" + reportObject.toString() + "]" );
			}
			return true;
		}
		PageMargins margins = getObjectBorder( reportObject );
		int rightMargin = ( margins == null ) ? 0 : margins.getRight();
		// An object whose right edge plus right margin passes the remaining space is suppressed at
		// the part that fits. For example, remaining 5000 at x 4000 gives a boundary of 1000.
		if ( position.x + reportObject.getWidth() + rightMargin > this.state.getRemainingSpace() )
		{
			Boundary state = new Boundary( this.state.getRemainingSpace() - position.x );
			addSuppressed( reportObject, state );
		}
		return false;
	}


	@Override
	protected boolean allowsObject( ReportObject reportObject, Boundary objectState,
	  BorderDefaults position )
	{
		if( super.allowsObject( reportObject, objectState, position ) )
		{
			return true;
		}
		// On a continuation, an object beyond the section is suppressed and rejected.
		if( isBeyondSection( position ) && this.state.isContinuation() )
		{
			Boundary newObjectState = new Boundary( state.getRemainingSpace() - position.x );
			addSuppressed( reportObject, newObjectState );
			return false;
		}
		// Deferrable objects inside the section are queued only in a main report; the checks below
		// still decide acceptance.
		if ( !isBeyondSection( position ) && isNotSecondary() && isDeferrable( reportObject ) )
		{
			this.deferredSections.add( reportObject );
		}
		// On a continuation, objects with no saved state are rejected.
		if ( this.state.isContinuation() && objectState == null )
		{
			return false;
		}
		return true;
	}

	private void addSuppressed( Object reportComponent, Boundary boundary )
	{
		if ( this.suppressedObjects == null )
		{
			this.suppressedObjects = new HashMap();
		}
		// Putting the same object again replaces its earlier boundary.
		this.suppressedObjects.put( reportComponent, boundary );
	}

	/**
	 * Records the object state of the format options as suppressed.
	 *
	 * @param formattedObject Real child report object
	 * @param options         Paging options to be used with it.
	 */
	@Override
	protected void applyFormatResult( ReportObject formattedObject, PageFormatOptions options )
	{
		super.applyFormatResult( formattedObject, options );
		Boundary objectState = options.boundary;
		if ( objectState != null )
		{
			addSuppressed( formattedObject, objectState );
		}
	}

	/**
	 * The spacing height is used unchanged.
	 *
	 * @see SectionObjectFormatter#computeSectionHeight
	 */
	@Override
	protected int computeSectionHeight( int spacingHeight, SizeChangeEvent formattedParts, FormattedPage page )
	  throws FormatterException
	{
		return spacingHeight;
	}


	/**
	 * Also bumps the section when the position lies beyond the available space.
	 */
	protected boolean shouldBumpSection( BorderDefaults position )
	{
		boolean bumpSection = super.shouldBumpSection( position );
		if ( !bumpSection && isBeyondSection( position ) )
		{
			bumpSection = true;
		}
		return bumpSection;
	}

	/**
	 * Return true if the position is at or beyond the available space of this section.
	 */
	private boolean isBeyondSection( BorderDefaults position )
	{
		// A position exactly at the remaining space counts as beyond.
		return ( position.x >= this.state.getRemainingSpace() );
	}


	/**
	 * Return the values for the suppressed objects.
	 */
	protected Map getSuppressedObjects()
	{
		return this.suppressedObjects;
	}

	protected void removeObjectState( ReportObject reportObject )
	{
		super.removeObjectState( reportObject );
		if ( this.suppressedObjects != null )
		{
			// A discarded object must not carry a suppressed state into the next part.
			this.suppressedObjects.remove( reportObject );
		}
	}

	/**
	 * Special placing of suppressed object code
	 *
	 * @throws FormatterException
	 */
	@Override
	protected void formatObjects()
	  throws FormatterException
	{
		super.formatObjects();
		// Suppressed objects are handled after base placement, because the pass inspects the
		// objects that were placed.
		placeSuppressed();
	}

	private void placeSuppressed()
	  throws FormatterException
	{
		if( sectionFull == true )
		{
			return;
		}
		FormattedSectionObject sectionObject = (FormattedSectionObject)getLayout();
		// Walk the objects backwards, recording the parts that run past the section and
		// removing the objects that start beyond it.
		ReportObject lastArea = null;
		int sectionHeight = sectionObject.getFormattedWidth();
		int pages = sectionObject.getObjectCount();
		// The walk goes from the end, so removeObject does not shift the indices still to be
		// visited.
		for( int page = pages - 1; page >= 0; --page )
		{
			FormattedPage fpage = sectionObject.getFormattedObject( page);
			Assert.check( fpage != null );
			ReportObject currentArea = (ReportObject)fpage.getReportObject();
			SizeChangeEvent thisPart = sectionObject.getSizeChange( fpage );
			BorderDefaults formatPosition = sectionObject.getPosition( fpage );
			// Among consecutive pages of the same object, only the first one visited records a
			// boundary.
			if( ( thisPart.getRight() > sectionHeight ) && ( lastArea != currentArea ) )
			{
				Boundary objectState = fpage.getBoundaryAt( sectionHeight - formatPosition.x );
				if( objectState != null )
				{
					addSuppressed( fpage.getReportObject(), objectState );
				}
			}
			if( isBeyondSection( formatPosition ) )
			{
				sectionObject.removeObject(page );
			}
			if( lastArea != currentArea )
			{
				lastArea = currentArea;
			}
		}
		int start = ( state.objectBoundary == null) ? 0 : state.objectBoundary.getOffset();
		// When the rest of the part fits and nothing is suppressed, no continuation state is
		// written.
		if( reportSection.getPartHeight() - start <= state.getRemainingSpace() && suppressedObjects == null )
		{
			return;
		}
		this.sectionState = new ObjectLayout( sectionObject.getFormattedWidth(), state.objectBoundary, suppressedObjects,
		  sectionObject.getFormattedHeight(), new Boolean( needsNewPage() ) );
		// Store the minimal position (the current record we are working on) in the layout.
		((ObjectLayout) sectionState).setMinimalPosition(sectionObject.getMinimalPosition(true));
	}


	// Returns the part height minus the computed height, wrapped by the part height when
	// there is a previous state.
	@Override
	protected int adjustForLayout( int computedHeight )
	{
		int newHeight = computedHeight;
		int partHeight = reportSection.getPartHeight();
		if ( ( partHeight > 0 ) && this.state.isContinuation() )
		{
			// The offset is wrapped into one part height. For example, part 1000, computed 300 and
			// offset 1500 give 1800, which becomes -200 and then 800, so 200 is returned; an exact
			// multiple such as 2000 returns 1000.
			int height = newHeight + this.state.objectBoundary.getOffset();
			while ( height >= 0 )
			{
				height -= partHeight;
			}
			newHeight = height + partHeight;
		}
		return partHeight - newHeight;
	}

	/**
	 * Keeps at least the available height of the previous state.
	 */
	@Override
	protected void updateSectionSize( boolean needsHunkAligning )
	  throws FormatterException
	{
		super.updateSectionSize( needsHunkAligning );
		FormattedSectionObject part = ( FormattedSectionObject )getLayout();
		int currentHeight = part.getFormattedHeight();
		// A continuation keeps at least the available height of its state.
		if ( this.state.isContinuation() && currentHeight < this.state.getAvailableHeight() )
		{
			currentHeight = this.state.getAvailableHeight();
		}
		if ( currentHeight != part.getFormattedHeight() )
		{
			part.setSize( new TwipSize( part.getFormattedWidth(), currentHeight ) );
		}
	}


	/**
	 * Overridden for deferred processing
	 *
	 * @throws FormatterException
	 */
	@Override
	protected void formatDeferred()
	  throws FormatterException
	{
		super.formatDeferred();
		placeDeferredSections();
	}

	private void placeDeferredSections()
	  throws FormatterException
	{
		if ( this.deferredSections.size() == 0 )
		{
			return;
		}
		ReportSectionRef subFormatter = ( ReportSectionRef )this.state.verticalBoundary;
		FormattedSectionObject part = ( FormattedSectionObject )getLayout();
		int spacingHeight = adjustForLayout( getSpacingHeight( part ) );

		int lastIndex = 0;
		Iterator it = getObjectList().iterator();
		int partHeight = reportSection.getPartHeight();

		int i = 0;
		for ( int imax = this.deferredSections.size(); i < imax; ++i )
		{
			ReportObject reportObject = ( ReportObject )this.deferredSections.get( i );
			Boundary previousObjectState = null;
			// There is never a previous state here; the new state comes from the vertical boundary
			// when one exists.
			Boundary newObjectState = ( subFormatter == null ) ? null : subFormatter.getObjectBoundary( reportObject );

			BorderDefaults objectPosition = getObjectPosition( reportObject, previousObjectState );
			// A negative y is replaced by the object's height.
			if( objectPosition.y < 0 )
			{
				int chartHeight = getObjectHeight( reportObject, ( newObjectState != null ) );
				objectPosition = new BorderDefaults( objectPosition.x, chartHeight );
			}
			// For example, x = -2500 with a part height of 1000 skips 3 parts; the result is never
			// below 1.
			int pagesToSkip = ( int )Math.ceil( ( ( float )-objectPosition.x / ( float )partHeight ) );
			if( pagesToSkip < 1 )
			{
				pagesToSkip = 1;
			}
			// The iterator and lastIndex carry over between deferred objects, so the search
			// resumes where the previous one stopped.
			lastIndex = findInsertIndex( part, lastIndex, it, reportObject );

			// Place the object in every part of the current section it falls into.
			for ( ;; ++pagesToSkip )
			{
				int deferredSectionBottom = objectPosition.x + pagesToSkip * partHeight;
				// Copies that would start above the section are skipped; copies are added every
				// part height until the remaining space is reached.
				if ( deferredSectionBottom < 0  )
				{
					continue;
				}
				if ( deferredSectionBottom >= this.state.getRemainingSpace() )
				{
					break;
				}
				BorderDefaults offset = new BorderDefaults( deferredSectionBottom, objectPosition.y );
				FormattedPage page = formatObject( reportObject, newObjectState, previousObjectState, offset, getAvailableSize( offset ), spacingHeight );
				if ( page != null )
				{
					if ( objectLogger.isDebugEnabled() )
					{
						objectLogger.debug( "Adding Formatted Object to Section: " + page );
					}
					addObjectAt( page, lastIndex );
					// Each insertion advances the index, so later copies go after this one.
					++lastIndex;
					part.addObject( page, offset );
				}
			}
		}
	}


	/**
	 * Finds the index at which a deferred object is inserted among the objects of the section.
	 *
	 * @param part  Formatted section we are dealing with
	 * @param index Index to start the search at.
	 * @param it    Iterator over the object formatters.
	 * @param reportObject The deferred object.
	 * @return The index for the object.
	 */
	private int findInsertIndex( FormattedSectionObject part, int index, Iterator it, ReportObject reportObject )
	{
		int size = part.getObjectCount();
		// In measure-only mode, deferred objects are appended at the end.
		if ( this.state.measureOnly ) return size;
		for ( int i = index; i < size; ++i )
		{
			FormattedPage page = part.getFormattedObject( i );
			ReportObject areaObject = ( ReportObject )page.getReportObject();
			while ( it.hasNext() )
			{
				ObjectFormatterEntry currentFormatter = ( ObjectFormatterEntry )it.next();
				ReportObject currentObject = currentFormatter.getReportObject();
				if ( currentObject == reportObject )
				{
					if ( currentObject != areaObject )
					{
						// The object goes before the page found, or after it when the page is the
						// object itself.
						return i;
					}
					else return i + 1;
				}
				if ( currentObject == areaObject )
				{
					break;
				}
			}
		}
		return size;
	}


	static boolean isDeferrable( ReportObject object )
	{
		return object.supportsDeferral() && object.getProperties().isDeferred();
	}

	private boolean needsNewPage()
	  throws FormatterException
	{
		int finishedParts = getLayout().getFormattedWidth();
		if (suppressedObjects == null || suppressedObjects.isEmpty())
		{
			// With nothing suppressed, a new page is needed only when no part finished.
			if (finishedParts > 0)
			{
				return false;
			}
			else return true;
		}
		int partHeight = reportSection.getPartHeight();
		int previousHeight;
		if( state.isContinuation() )
		{
			previousHeight = state.objectBoundary.getOffset();
		}
		else
		{
			previousHeight = 0;
		}
		// A continuation that still falls short of a full part height needs a new page.
		if( (previousHeight + finishedParts) < partHeight )
		{
			return true;
		}
		else
		{
			Set objects = suppressedObjects.keySet();
			for( Iterator iter = objects.iterator(); iter.hasNext(); )
			{
				ReportObject object = ( ReportObject )iter.next();
				if( isNotSecondary() && isDeferrable( object ) )
				{
					BorderDefaults position = getObjectPosition( object, (Boundary) null );
					int objectHeight = object.getWidth();
					ReportObjectProperties roProps = object.getProperties();
					if( roProps != null )
					{
						try
						{
							ReportObjectProperties rop = roProps.withSubstitutions( this.formatInfo );
							if( rop.getSizeAdjustment() != 0.0 )
							{
								// The size adjustment is added to the width and clamped at 0.
								objectHeight = (int )( objectHeight + rop.getSizeAdjustment() );
								if( objectHeight < 0 )
								{
									objectHeight = 0;
								}
							}
						}
						catch( FieldException fe )
						{
							throw new FormatterException( fe );
						}
					}
					PageMargins margins = getObjectBorder( object );
					int rightMargin = ( margins == null ) ? 0 : margins.getRight();
					// The object fits into the finished parts.
					if( position.x + objectHeight + rightMargin <= finishedParts )
					{
						continue;
					}
				}
				if( needsPageFor( object ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The minimal pass is done with a section once its minimal state has formatted it. */
	private static boolean isMinimalSectionDone( FormatState sectionState )
	{
		return sectionState != null && sectionState.formatted;
	}

	/**
	 * A deferred object that does not fit into the finished parts needs a new page when it must
	 * be kept together (its keep-together property); otherwise it is cut across the parts.
	 */
	private boolean needsPageFor( ReportObject object )
	{
		ReportObjectProperties properties = object.getProperties();
		return properties != null && properties.isKeepTogether();
	}

	private boolean isNotSecondary()
	{
		// A section of a subreport is secondary, so deferral applies only in the main report.
		return ( reportSection.getReportDefinition().isSubreport() == false );
	}

	/** The section fits when its laid-out height is within the section height of the state. */
	protected boolean fitsInSection( SectionLayout layout )
	{
		return layout.getSize().getHeight() <= this.state.getSectionHeight();
	}

	/** The boundaries of the objects that continue past the section, by report object. */
	protected Map createStateMap()
	{
		return new HashMap();
	}

	/** Objects of a detail section may be split across pages. */
	protected boolean supportsSplitting()
	{
		return true;
	}

	@Override
	protected boolean canGrowUnlimited()
	{
		// This is never reached with an unlimited state; detail sections do not grow without
		// limit.
		Assert.check( ! this.state.unlimited );
		return false;
	}
}
