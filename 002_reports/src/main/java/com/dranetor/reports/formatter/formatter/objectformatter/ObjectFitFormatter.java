package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.dataengine.DataEngineCellRange;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ObjectLayout;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

import org.apache.log4j.Logger;

/**
 * The object formatter is responsible for formatting a single
 * report object within the space that is given to it.  A cached
 * layout is reused when it still fits; otherwise the object is laid
 * out again and cut when it is too tall.
 */
class ObjectFitFormatter extends SectionFormatterBase
{
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.sectionformatter.object");

	// -- private final fields -------------------------------

	// our report object
	private final ReportObject reportObject;

	// data engine object and its data source
	private final CellRange dataEngineObject;
	private final DataMode dataSource;

	// -- public constructor ---------------------------------

    public ObjectFitFormatter( ReportObject ro,
                                  CellRange deo,
                                  DataMode ds,
                                  FormatState fs )
    {
		super(fs);
		reportObject = ro;
		dataEngineObject = deo;
		dataSource = ds;
    }


    // -- impl/override SectionFormatterBase -----------------
    //
    private FormattedReportObject formattedObject = null;

    protected FormattedPage getLayout()
    {
		return formattedObject;
    }

    // -- other than public methods --------------------------

    protected void layoutContent()
    throws FormatterException
    {
        // This stays true unless a subreport is checked for readiness below.
        boolean dataIsReady = true;

		ObjectLayout layout = state.getLayout(reportObject);

		if (reportObject instanceof SubreportObject)
		{
			SubreportObject subreportObject = (SubreportObject)reportObject;
			if (state.checkDataReady)
			{
				dataIsReady = isDataReady(subreportObject, dataEngineObject);
			}
		}

		// A cached layout is reused only if it fits, is closed, paging is not forced, and its
		// readiness equals the current data state. A layout cached before subreport data was ready
		// is therefore not reused once the data is ready.
		if (canUseLayout(layout))
		{
			formattedObject = layout.getCachedObject(dataEngineObject);

			// reuse the cached layout only if it still fits and
			// matches the current data state
			if (   formattedObject != null
				&& formattedObject.getLayoutSize().getHeight() <= state.getAvailableHeight()
				&& (   formattedObject.getLayoutSize().getWidth() <= state.getAvailableWidth()
					|| state.widthUnlimited)
                && formattedObject.isClosedAtBottom()
                && !state.isForcedPaging()
                && formattedObject.isReady() == dataIsReady)
			{
				return;
			}
		}

		// we need to run layout; create a formatted object for it

		// an object cut on the page before goes on from its cut (the state's top boundary)
		formattedObject = FormattedReportObject.create( state.topState,
															  state.borderInfo,
															  reportObject,
															  dataEngineObject,
															  dataSource);
		// The readiness is recorded on the new object so that the comparison above works on later
		// passes.
		formattedObject.ready = dataIsReady;


		// only the minimum size is wanted here
		if (state.minimumOnly
			&&   ! isTooTall()
			&& ! state.isOverflowAllowed()
			&& ! reportObject.getObjectProperties().canGrow())
		{
			// This return leaves the object without a layout. It is only taken when the definition
			// size fits and the object can neither overflow nor grow.
			if (logger.isDebugEnabled())
			{
				logger.debug("Min formatted: " +
							 formattedObject.toString());
			}
			return;
		}

		// A snapshot of the count. If layout adds meta elements, the result is not cached, since
		// reusing it would skip adding them.
		int metaCountBefore = state.metaElements.size();

		formattedObject.layout( dataEngineObject,
										state.minimumOnly,
										state.metaElements,
										state.getLayoutOptions());


		// too tall
		if (formattedObject.getLayoutSize().getHeight() > state.getAvailableHeight())
		{
			// too tall; let's chop it off (if we can)

			int height = formattedObject.getLayoutSize().getHeight();

			// Splitting is attempted before the final pass, and on it where objects may be split.
			if ( ! isFinalPass() || state.canSplit )
			{
				cutPoint =
					formattedObject.splitAt(state.getAvailableHeight(),state.isForcedPaging());
			}

			if(cutPoint == null)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Unable to cut object: " +
								 formattedObject.toString());
				}
				// When no cut is possible, the object is marked as overflowed.
				overflowed = true;
			}
			else if (logger.isDebugEnabled())
			{
				logger.debug("Cut object: " +
							 formattedObject.toString() +
							 ",  height before = " + height +
							 ", height after = " +  formattedObject.getLayoutSize().getHeight());
			}
		}
		else // fits
		{
			CommonUtil.Assert.check(formattedObject.isClosedAtBottom(), "Failed Assert: formattedObject.isClosedAtBottom ()");

			// cache the layout, unless meta elements were added while laying out

			if (    canUseLayout (layout)
				 && metaCountBefore == state.metaElements.size())
			{
			    // Caching happens only on the final pass.
			    if ( isFinalPass() )
					layout.cacheObject(dataEngineObject, formattedObject);
			}
		}
    }


    // -- impl other than public methods ---------------------
    //
    private boolean canUseLayout(ObjectLayout layout)
    {
		boolean result;
		// Deferrable objects never read or write the layout cache.
		if (DetailSectionFormatter.isDeferrable(reportObject))
		{
			result = false;
		}
		else
		{
			// a field shows the value at its record, so it is laid out for each one
			 result = layout != null
				&& ! (reportObject instanceof FieldObject)
				&& state.topState == null // a continued part is laid out from its cut
				&& ! state.isOverflowAllowed()
				&& ! state.isCacheDisabled();
		}

		return result;
    }

    protected boolean isTooTall()
    {
		boolean result = false;

		// Without a formatted object no margins apply. For example, height 1000 with top margin 60
		// exceeds an available height of 1040.
		PageMargins margins = (formattedObject == null ? PageMargins.NONE : formattedObject.getBorderStyle());

		int top = margins.getTop();
		int left = margins.getLeft();

		if (reportObject.getHeight() + top > this.state.getAvailableHeight())
		{
			result = true;
		}
		if (reportObject.getWidth() + left > this.state.getAvailableWidth())
		{
			result = true;
		}

		return result;
    }

    ReportObject getReportObject ()
    {
		return reportObject;
    }


    /**
     * Returns whether the data of the subreport is ready to be formatted.
     */
    private boolean isDataReady ( SubreportObject subreportObject,
                                          CellRange dataEngineObject)
    {
		// An on-demand subreport is never ready. A data engine range can further clear the flag,
		// and if that check throws, the on-demand result stands.
		boolean result = ! subreportObject.isOnDemand();

		if (dataEngineObject instanceof DataEngineCellRange)
		{
		    try
		    {
				result &=
					((DataEngineCellRange)dataEngineObject).isSubreportReady(subreportObject);
		    }
		    catch (DataEngineException e)
		    {
				CommonUtil.Assert.check(false);
		    }
    	}

		return result;
    }
}
