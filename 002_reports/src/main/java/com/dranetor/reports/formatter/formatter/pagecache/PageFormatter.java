package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.Thumbnail;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.imaging.ColorQuantizer;
import com.dranetor.reports.common.imaging.ImageEncoder;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.DataSourceException;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.dataengine.ReportPartData;
import com.dranetor.reports.dataengine.PageInfo;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ReportPartLocation;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.RenderContext;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartRequest;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.totaller.CrossTabRange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats report pages on demand. Discovered page starts are kept in pageStartCache, and up to
 * pageCacheSize formatted pages are kept in formattedPages. Pages are numbered from 1; 0 means no
 * current page.
 */
public class PageFormatter extends ReportFormatterBase implements PageNavigator, PageInfo
{
    /**
     * Only pages formatted with nested == false are put into this buffer.
     */
    private static final int pageCacheSize = 5;
    
    private final GroupHeaderSection pageStartCache = new GroupHeaderSection ();
    private final PageBuffer formattedPages = new PageBuffer (pageCacheSize);
    /**
     * This is null until the first move. getPage and formatPage throw NoCurrentPageSet while it is
     * null.
     */
    private ObjectKey currentPageStart = null;
    /**
     * The physical page number restarts after a page break and equals this value + 1. For example,
     * if the last break followed page 4, page 5 prints as physical page 1.
     */
    private int pageNBeforeLastPageBreak = 0;
    /**
     * 0 means the last page is not known yet. Real page numbers start at 1, so 0 never clashes
     * with them.
     */
    private int lastPageN = 0;
    private final boolean pagingEnabled;
    private boolean pageSplitAllowed;
    
    private ReportPartManager pageSource = null;
        
    /**
     * 
     * Create a PageFormatter based on the settings in the passed in report
     * definition. The data request specifies where to find the data to generate 
     * the report pages with.
     * 
     * @param rdef ReportDefinitionView describing the report to generate
     * @param request DataRequest directing how to retrieve the required data
     * 
     * @return This factory method returns an object implementing the PageNavigator interface. 
     * 
     * @throws FormatterException
     */
    public static PageNavigator create (ReportDefinitionView rdef, DataRequest request) throws FormatterException
    {
        boolean pagingEnabled = rdef.isPagingEnabled ();      
                
        return new PageFormatter (rdef, request, null, pagingEnabled, false);
    }
    
    /**
     * 
     * Create a PageFormatter based on the settings in the passed in report
     * definition. The data request specifies where to find the data to generate 
     * the report pages with.
     * 
     * @param rdef ReportDefinitionView describing the report to generate
     * @param request DataRequest directing how to retrieve the required data
     * @param pagingEnabled Defines if paging support is set up.
     * @return This factory method returns an object implementing the PageNavigator interface. 
     * 
     * @throws FormatterException
     */
    public static PageNavigator create (ReportDefinitionView rdef, DataRequest request, boolean pagingEnabled) 
    throws FormatterException
    {
        return new PageFormatter (rdef, request, null, pagingEnabled, false);
    }    
    
    
    /**
     * 
     * Create a PageFormatter based on the settings in the passed in report
     * definition. The data request specifies where to find the data to generate 
     * the report pages with.
     * 
     * @param rdef ReportDefinitionView describing the report to generate
     * @param request DataRequest directing how to retrieve the required data
     * @param options PageOptions specifying if paging is enabled and if pages may be split
     * 
     * @return This factory method returns an object implementing the PageNavigator interface. 
     * 
     * @throws FormatterException
     */
    public static PageNavigator create (ReportDefinitionView rdef, DataRequest request, PageOptions options) 
    throws FormatterException
    {
        return new PageFormatter (rdef, request, null, options);
    }
    
    private PageFormatter (ReportDefinitionView rdef, DataRequest request, FormatContext sectionContext, 
            boolean pagingEnabled, boolean pageSplitAllowed)
    throws FormatterException
    {
        super (rdef, request, sectionContext, null);
        this.pagingEnabled = pagingEnabled;
        this.pageSplitAllowed = pageSplitAllowed;
        // A supplied section context must honour paging. A null context skips the check.
        Assert.check (sectionContext != null ? !(sectionContext.isPagingIgnored ()) : true,
                "PageFormatter's ObjectFormatter must NOT ignore paging!");
    }
    
    private PageFormatter (ReportDefinitionView rdef, DataRequest request, FormatContext sectionContext, 
            PageOptions options)
    throws FormatterException
    {
        super (rdef, request, sectionContext, null);
        this.pagingEnabled = options.isPagingEnabled ();
        this.pageSplitAllowed = options.isPageSplitAllowed ();
        Assert.check (sectionContext != null ? !(sectionContext.isPagingIgnored ()) : true,
                "PageFormatter's ObjectFormatter must NOT ignore paging!");
    }
    
    /**
     * Get current page.  This can only be called after setting the page with move...Page.
     * 
     * @return FormattedReportPart object representing the report page
     * @throws FormatterException
     */
    public FormattedReportPart getPage () throws FormatterException
    {
        if (context == null)
        {
            throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
        }
        
        if (currentPageStart == null)
        {
            throw new FormatterException (FormatterResources.getFactory (), "NoCurrentPageSet");
        }
        
        FormattedReportPart tmp = formattedPages.find (currentPageStart.getPageN (),
                                                       currentPageStart.getHorizontalPageN ());
        if (tmp != null) 
        {		
            if (LOG.isInfoEnabled ()) 
            {
                LOG.info ("Page " + tmp.getPageN () + " retrieved.");
            }
            ((ReportPartPage) tmp).setLastPageKnown (isLastPageKnown ());
            ((ReportPartPage) tmp).setPhysicalPageNumber (getPhysicalPageNumber ());
            
            PageStart pageStart = currentPageStart.getPageStart ();
            ((ReportPartPage) tmp).setHorizontallyPaged (pageStart.isHorizontallyPaged ());
            ((ReportPartPage) tmp).setLastHorizontal (pageStart.getLastHorizontal ());
            return tmp;
            
        }
        
        if (LOG.isInfoEnabled ()) 
        {
            LOG.info ("Generating Formatted Page (" + currentPageStart.getPageN () + ", " + 
                    currentPageStart.getHorizontalPageN () + ")");
        }
        
        int targetN = 0;
        // A page not in the buffer is formatted for real. That adds it to the buffer and, for page
        // 1, builds the thumbnail.
        FormattedReportPart page = formatPage (false);
        Assert.check (page != null);				// should either get a page or an exception
        
        if (LOG.isInfoEnabled ()) 
        {
            LOG.info ("Page " + page.getPageN () + " formatted.");	
        }
        
        return page;
    }
    
    /**
     * Move to the first page of the report.
     * 
     * @return Returns true if successful
     * @throws FormatterException
     */ 
    public boolean moveToFirstPage ()
    throws FormatterException
    {
        int returnedPageN = moveToPage (1);
        // moveToPage returns 0 when the seek fails, so the result here is either 1 or 0.
        Assert.check (returnedPageN <= 1, "Failed Assert: returnedPageN <= 1");
        return returnedPageN == 1;
    }
    
    /**
     * Move to the previous page of the report.
     * return true if successful, false otherwise.
     * @return Returns true if successful
     * @throws FormatterException
     */	
    public boolean movePreviousPage ()
    throws FormatterException
    {
        // There is no previous page on page 1 or when no page is current (0).
        if (getPageN () > 1)
        {
            this.moveToPage (getPageN () - 1);
            return true;
        }
        return false;
    }
    
    /**
     * Move to the next page of the report.
     * 
     * @return Returns true if successful
     * @throws FormatterException
     */	
    public boolean moveNextPage ()
    throws FormatterException
    {	    
        if (this.currentPageStart == null)
        {
            return moveToFirstPage ();
        }
        int pageN = currentPageStart.getPageN () + 1;
        int returnedPageN = this.moveToPage (pageN);
        Assert.check (returnedPageN <= pageN, "Failed Assert: returnedPageN <= pageN");
        // moveToPage clamps to the known last page. On last page 7, asking for 8 returns 7, so
        // this returns false and stays on page 7.
        return (returnedPageN == pageN);
    }
    
    /**
     * Move to the next horizontal page of the report.
     * 
     * @return Returns true if successful
     * @throws FormatterException
     */		
    public boolean moveNextHorizontalPage ()
    throws FormatterException
    {
        if (this.currentPageStart == null)
        {
            return moveToFirstPage ();
        }
        int horizontalPageN = currentPageStart.getHorizontalPageN () + 1;
        int returnedHorizontalPageN = moveToHorizontalPage (horizontalPageN);
        Assert.check (returnedHorizontalPageN <= horizontalPageN, 
                "Failed Assert: returnedHorizontalPageN <= horizontalPageN");
        
        // Past the horizontal limit, the move carries over to the next vertical page.
        if (returnedHorizontalPageN < horizontalPageN)
        {
            return moveNextPage ();
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Get index of the current page of the report.
     * @return index of current page.
     */		
    public int getPageN ()
    {
        return currentPageStart == null ? 0 : currentPageStart.getPageN ();
    }
    
    public boolean isLastPageKnown ()
    {
        return (lastPageN != 0);
    }		

    /** PageInfo: the page number special fields show (the current page). */
    public int getPageNumber ()
    {
        return getPageN ();
    }

    /** PageInfo: the total is known once the last page has been formatted. */
    public boolean hasTotalPages ()
    {
        return isLastPageKnown ();
    }

    public int getTotalPages ()
    {
        return lastPageN;
    }
    
    public int getPhysicalPageNumber ()
    {
        return pageNBeforeLastPageBreak + 1;
    }
    
    /**
     * move to page by index.
     * This method will try to move to a particular page.
     *@param pageN index of page
     *@return index of page that it moved to.
     *@throws FormatterException
     */
    public int moveToPage (int pageN) throws FormatterException
    {	
        if (context == null)
        {
            throw new FormatterException (FormatterResources.getFactory (), "UnexpectedFormattingError");
        }
        
        // -- BEGIN LOGGING --
        if (LOG.isInfoEnabled ()) 
        {
            LOG.info ("Moving to Page " + pageN);
        }
        // --  END LOGGING  --
                        
        if (pageStartCache.isEmpty ())
        {
            initFirstPageStart ();
        }
        
        // Requests beyond a known end are clamped to the last page.
        if (isLastPageKnown () && pageN > lastPageN)
        {
            pageN = lastPageN;
        }
        
        PageStart theStart = pageStartCache.getPageStart (pageN);
        Assert.check (theStart != null);
        
        // When moving forward and the cached start is not past the current page, formatting
        // continues from the current position instead of seeking back to the cached start.
        boolean doNoSeek = currentPageStart != null && currentPageStart.getPageN () < pageN && 
        theStart.getPageN () <= currentPageStart.getPageN ();	
        
        if (!doNoSeek && !seekPageStart (theStart)) 
        {
            return 0;
        }
        
        // Intermediate pages are formatted nested, so they are neither buffered nor thumbnailed.
        // They only serve to discover the start of the following page.
        while (currentPageStart.getPageN () < pageN)
        {
            FormattedReportPart page = formatPage (true);
            int horizontal = 1;
            		
            // The report ended before pageN. formatPage has now set lastPageN, so re-entering with
            // this page number succeeds and returns a number smaller than the one requested.
            if (page.isLastPage ()) 
            {
                return moveToPage (currentPageStart.getPageN ());
            }
            
            currentPageStart = pageStartCache.findPageStart (currentPageStart.getPageN () + 1, horizontal);
            Assert.check (currentPageStart != null);
        }
        
        Assert.check (currentPageStart.getPageN () == pageN, "Failed Assert: currentPageStart.getPageN () == pageN");
        return pageN;
    }
    
    /**
     * Non-public method which moves to a particular horizontal page.
     * 
     *@param horizontalPageN index of horizontal page.
     *@return index of the horizontal page moved to, or 0 if it could not be reached
     *@throws FormatterException
     */
    private int moveToHorizontalPage (int horizontalPageN) throws FormatterException
    {
        PageStart pageStart = currentPageStart.getPageStart ();		
        if (pageStart.isHorizontallyPaged ()) 
        {
            // The target is clamped to the number of horizontal pages this page start allows.
            if (horizontalPageN > pageStart.getHorizontalPageLimit ())
            {
                horizontalPageN = pageStart.getHorizontalPageLimit ();
            }
        }
        
        ObjectKey key = pageStart.getStartKey (horizontalPageN);
        // This continues from the current horizontal page when the target is at or ahead of it and
        // the cached key does not lie beyond it. Otherwise it seeks to the cached key.
        boolean doNoSeek = currentPageStart.getHorizontalPageN () <= horizontalPageN && 
        key.getHorizontalPageN () <= currentPageStart.getHorizontalPageN ();
        
        if (!doNoSeek) 
        {
            if (!seekPageStart (key)) 
            {
                return 0;
            }
        }
        else 
        {
            if (!seekPageStart (currentPageStart)) 
            {
                return 0;
            }
        }		
        
        do
        {
            // The loop stops once the target slice is reached. Overshooting it would break the
            // invariant checked here.
            if (currentPageStart.getHorizontalPageN () >= horizontalPageN) 
            {
                Assert.check (currentPageStart.getHorizontalPageN () == horizontalPageN, 
                        "Failed Assert: currentPageStart.getHorizontalPageN () == horizontalPageN");
                return horizontalPageN;
            }
            
            int horizontal = 1;
            FormattedReportPart page = formatPage (true);
            
            // A horizontal break means no further slice exists. Recursing with the current number
            // returns it at once, which is less than requested. moveNextHorizontalPage then moves
            // on to the next vertical page.
            if (page.isHorizontalBreak ()) 
            {
                return moveToHorizontalPage (currentPageStart.getHorizontalPageN ());
            }
            
            currentPageStart = currentPageStart.getPageStart ().getStartKeyAt (currentPageStart.getHorizontalPageN () + 1);
            Assert.check (currentPageStart != null);
        } while (seekPageStart (currentPageStart));

        return 0;
    }	
        
    /**
     * Creates a PageNavigator for a specific subreport.  
     * 
     * @param subreport SubreportObject that defines the subreport.
     * @param sourcePosition RecordPositon to which the record cursor for the subreport will be set.
     * @param pagingEnabled Defines if paging support is set up for the subreport context.
     * 
     * @return PageNavigator for the subreport
     * @throws FormatterException
     */
    public PageNavigator createSubFormatter (SubreportObject subreport, RecordPosition sourcePosition, 
            boolean pagingEnabled) throws FormatterException
    {
        return createSubFormatter (subreport, sourcePosition, pagingEnabled, this.pagingEnabled);
    }
    
    /**
     * Creates a PageNavigator for a specific subreport.  
     * 
     * @param subreport SubreportObject that defines the subreport.
     * @param sourcePosition RecordPositon to which the record cursor for the subreport will be set.
     * @param pagingEnabled Defines if paging support is set up for the subreport context.
     * @param pageSplitAllowed paging setting of the created PageNavigator
     * @return PageNavigator for the subreport
     * @throws FormatterException
     */
    public PageNavigator createSubFormatter (SubreportObject subreport, RecordPosition sourcePosition, 
            boolean pagingEnabled, boolean pageSplitAllowed) throws FormatterException
    {
        // Both arguments are required. The source position must lie within this formatter's data,
        // or a wrapped DataSourceException is thrown.
        if (subreport == null || sourcePosition == null)
        {
            throw new NullPointerException ();
        }
        
        if (!context.containsPosition (sourcePosition))
        {
            throw new FormatterException (new DataSourceException ());
        }
        
        FormatContext section = context.createForSubreport (subreport, pagingEnabled);
        PageFormatter result = new PageFormatter (subreport.getReportDefinition (), DataRequest.DEFAULT, 
                section, pageSplitAllowed, this.pageSplitAllowed);
        return result;
    }
    
    /**
     * The sub-formatter of the subreport instance the key names: the cursor goes to the instance's
     * page and the subreport starts at the record that page stands at.
     */
    public PageNavigator createSubFormatter (SubreportObject subreport, com.dranetor.reports.dataengine.ObjectKey instance,
            boolean pagingEnabled, boolean pageSplitAllowed) throws FormatterException
    {
        if (instance.getPageNumber () != getPageN ())
        {
            moveToPage (instance.getPageNumber ());
        }
        return createSubFormatter (subreport, context.getCurrentPosition ().getRecordPosition (), pagingEnabled, pageSplitAllowed);
    }
    
    public PageNavigator withDataSource (DataRequest source) throws FormatterException
    {
        FormatContext newSection = context.withDataOptions (source);
        return new PageFormatter  (pageFooterSection, source, newSection, this.pagingEnabled,
                this.pageSplitAllowed);
    }
    
    public RecordSetSource getRecordSource ()
    {
        return context.getDataContext ();		
    }
            
    // Returns false if not enough input data to reach the desired page.
    boolean seekPageStart (ObjectKey key) 
    throws FormatterException
    {
        deferLastPage = false;
        currentPageStart = key;
        // The data is read again from the record the page starts at (page 1: from the start).
        RecordPosition pos = currentPageStart.getRecordPosition ();		
        if (currentPageStart.getPageN () != 1 && !context.containsPosition (pos)) 
        {
            return false;
        }		
        context.setStartingPosition (new com.dranetor.reports.dataengine.RecordRange (pos, pos), currentPageStart.getPageN ());
        return true;
    }

    public int moveToRecord (IndexPath path) throws FormatterException
    {
        if (getPageN () <= 0) 
        {
            moveToFirstPage ();
        }
        
        // The path is at or before the current page start, so the walk goes backward. It stops
        // when no earlier page exists or when a page start lies before the path (a covered path
        // needs a non-exhausted position). The page reached is returned.
        if (path.compareTo (currentPageStart.getIndexPath ()) <= 0)
        {
            boolean done = true;		
            while (done)
            {
                if (!movePreviousPage ()) 
                {
                    done = false;
                }
                else if (path.covers (currentPageStart.getIndexPath ())) 
                {
                    if (path.compareTo (currentPageStart.getIndexPath ()) > 0 && 
                            !currentPageStart.getRecordPosition ().isExhausted ()) 
                    {
                        done = false;
                    }
                }
                else if (path.compareTo (currentPageStart.getIndexPath ()) > 0) 
                {
                    done = false;
                }	
            }
            return getPageN ();
        }
        else
        {		
            // Moving forward stops at the first page starting at or after the path. It then
            // recurses to back up to the page that holds the path. Past the end, the last page is
            // returned.
            while (true)
            {
                if (path.compareTo (currentPageStart.getIndexPath ()) <= 0) 
                {
                    return this.moveToRecord (path);
                }
                if (!moveNextPage ()) 
                {
                    return getPageN ();
                }
            }
        }
    }
    
    /** The row path of a record, numbered from 1 in the report's record order (null when no detail shows it): what moveToRecord moves to. */
    public IndexPath getRecordPath (int recordNumber) throws FormatterException
    {
        return context.getRecordPath (recordNumber);
    }

    public void locateRecord (ObjectWriter writer, IndexPath path, int pageN, int numPages, int[] horizontalPages) throws SerializationException
    {
        context.writeRecordLocation (writer, path, pageN, numPages, horizontalPages);		
    }

    public boolean isPagingEnabled ()
    {
        return this.pagingEnabled;
    }
    
    /**
     * This method returns an instance of an object implementing the ReportPartManager interface which is already
     * configured for use with this PageNavigator and associated resources.
     * 
     *@return ReportPartManager
     *@throws FormatterException
     */
    public ReportPartManager getNavigator () throws FormatterException
    {
        // Each call creates a new manager and replaces pageSource.
        pageSource = ReportPartManager.create (pageFooterSection, formatOptions, context, pageBreakState);
        return pageSource;
    }
    
    /**
     * 
     * This method returns the location of the section for the indicated report part
     * that matches the given request.  If the part does not occur on the current page,
     * the following pages are searched.
     * 
     * @param partID ReportPartData identifying the report part
     * @param path ReportPartRequest indicating the report part instance
     * @return ReportPartLocation
     * @throws FormatterException
     */
    public ReportPartLocation getReportPartPage (ReportPartData partID, ReportPartRequest path)
    throws FormatterException
    {
        int section = findReportPartSection (partID, path);        
        // -1 means the pages ran out before a section matching the request was found.
        Assert.check (section != -1, 
                "Failed to find report part section in page.");
        
        CrossTabRange range = null;
        try
        {
            // The range and page number come from the current page, which the search may have
            // moved forward.
            range = createCrossTabRange (getRangeSpec ());
            return new ReportPartLocation (range, getPageN (), section);
        }
        catch (DataEngineException e)
        {
            throw new FormatterException (e);
        }		
    }
        
    
    /** The group instance the current page starts at. */
    private IndexPath getRangeSpec ()
    {
        return currentPageStart.getIndexPath ();
    }

    /** The totals range of the group instance at the path (null when it has no totals). */
    private CrossTabRange createCrossTabRange (IndexPath path) throws DataEngineException
    {
        com.dranetor.reports.totaller.CrossTabTotals totals = activeContext.getCrossTab (path);
        if (totals == null)
        {
            return null;
        }
        try
        {
            return totals.getTotal ();
        }
        catch (com.dranetor.reports.totaller.TotallerException e)
        {
            throw new DataEngineException (e);
        }
    }

    private int findReportPartSection (ReportPartData partID, ReportPartRequest path)
    throws FormatterException
    {
        // hasReportPart positions the current page at the first page of the part before the scan
        // begins.
        if (!hasReportPart (partID))
        {
            throw new FormatterException (FormatterResources.getFactory (), "ErrorFormattingReportParts");
        }
        
        while (true)
        {
            ReportPartPage page = (ReportPartPage) getPage ();
        
            List sectionList = new ArrayList ();
            page.collectSections (sectionList);
            
            // linear search for required section 
            int pos = 0;
            int sectionCount = sectionList.size ();
            FormattedSectionObject sectionModel = null;
            for (pos = 0; pos < sectionCount; ++pos)
            {
                sectionModel = (FormattedSectionObject)sectionList.get (pos);
                
                if (sectionModel.getPartInfo (true).getReportPartData ().equals (partID))
                {
                    break;
                }
            }
            
            Assert.check (sectionModel != null && pos < sectionCount, 
                    "Failed to find report part section in page.");
            
            // now find the one we want
            if (sectionModel.matchesPath (path))
            {
                // pos is the index of the first section of the part on this page. A non-matching
                // instance sends the search to the next page.
                return pos;
            }
            else if (!moveNextPage ()) 
            {
                return -1;
            }
            
            // if does not match, and there is a next page, then use that page
            Assert.check (partID.compareTo
                    (currentPageStart.getRecordPosition ().getReportPartData ()) == 0);
        }		
    }
    
    /**
     * 
     * Moves to a page that includes the indicated report part and returns whether
     * such a page was found.
     * 
     * @param partID ReportPartData identifying the report part
     * 
     * @return boolean
     * @throws FormatterException
     */
    private boolean hasReportPart (ReportPartData partID)
    throws FormatterException
    {	
        if (getPageN () <= 0) 
        {
            moveToFirstPage ();
        }
        
        // If the part starts at or before the current page, the walk goes backward to a page
        // starting before the part or at its START. Otherwise the walk goes forward until the part
        // is reached and then recurses to walk back.
        if (partID.compareTo (currentPageStart.getRecordPosition ().getReportPartData ()) <= 0)
        {
            do
            {
                if (partID.compareTo (currentPageStart.getRecordPosition ().getReportPartData ()) > 0) 
                {
                    return true;
                }
                else if (partID.equals (currentPageStart.getRecordPosition ().getReportPartData ()) && 
                        currentPageStart.getRecordPosition () == RecordPosition.START) 
                {
                    return true;
                }
            } while (movePreviousPage ());
            
            return false;
        }
        else
        {
            do
            {
                if (partID.compareTo (currentPageStart.getRecordPosition ().getReportPartData ()) <= 0) 
                {
                    return hasReportPart (partID);
                }
            } while (moveNextPage ());
        }
        
        return true;	
    }
    
    /**
     * 
     * This method actually formats the page, where formatPage (false) means "Real" 
     * 
     * @param nested boolean
     * 
     * @return the formatted page
     * @throws FormatterException
     */
    FormattedReportPart formatPage (boolean nested)
    throws FormatterException
    {
        if (this.currentPageStart == null)
        {
            throw new FormatterException (FormatterResources.getFactory (), "NoCurrentPageSet");
        };
        
        int currentPageN = currentPageStart.getPageN ();
        
        // A real (non-nested) format with a pending page break needs the total page count first.
        // It formats through to the end with moveToPage (Integer.MAX_VALUE), which is clamped to
        // the last page, and then comes back to this page.
        if (!nested && pageBreakState.isPending () && !isLastPageKnown ())
        {
            // find the last page first, then come back to the current one
            moveToPage (Integer.MAX_VALUE);
            Assert.check (isLastPageKnown ());
            // Getting back a lower number means the page being formatted no longer exists after
            // the run to the end. That is treated as an unexpected formatting error.
            if (moveToPage (currentPageN) < currentPageN) 
            {
                Assert.check (false, "moveToPageN(currentPageN) < currentPageN");
                throw new FormatterException (FormatterResources.getFactory (), 
                "UnexpectedFormattingError");
            }
        }
        
        // nextStart is null until the start of the next vertical page has been discovered.
        PageStart nextStart = (PageStart)pageStartCache.findPageStart (currentPageN + 1, 1);
        // Invariant: the current page is at most one page past the last page break.
        Assert.check (currentPageN - 1 <= pageNBeforeLastPageBreak, 
                "Failed Assert: currentPageN - 1 <= pageNBeforeLastPageBreak");
        boolean beforePageBreak = pageNBeforeLastPageBreak < currentPageN;
        // nextPageStart is the next horizontal slice of this page, or null if it is not yet known.
        ObjectKey nextPageStart = currentPageStart.getPageStart ().getStartKeyAt 
        (currentPageStart.getHorizontalPageN () + 1);
        
        PageBuilder builder = new PageBuilder (pageBreakState, context, currentPageStart, 
                nextStart, nextPageStart, 
                nested, isPageBreakEnabled (), beforePageBreak,
                pagingEnabled, pageSplitAllowed);
        
        if (deferLastPage) 
        {
            builder.setDeferred (true);
        }
        
        builder.setOptions (new PageFormatOptions ());
        
        // A new break restarts physical numbering at the page after this one.
        if (builder.isNewPageBreak ()) 
        {
            pageNBeforeLastPageBreak = currentPageN;
        }
        
        // The start of the next vertical page is cached only from horizontal page 1. Each vertical
        // page start is therefore added once, not once per horizontal slice.
        if (nextStart == null)
        {
            PageStart pageStart = builder.getPageStartAfterBreak ();
            
            if (pageStart != null && currentPageStart.getHorizontalPageN () == 1)
            {
                pageStartCache.addPageStart (pageStart);
                Assert.check (pageStartCache.findPageStart (currentPageN + 1, 1) != null, 
                        "Failed Assert: pageStartCache.findPageStart (currentPageN + 1, 1) != null");
            }
        }
        
        ReportPartPage page = builder.build ();
        
        // This records where the next horizontal page starts. It is skipped for a last page found
        // while a break is pending and the last page is unknown, because that page is about to be
        // formatted again. A null next start caps the horizontal limit at the current horizontal
        // page.
        if (nextPageStart == null && 
                !(page.isLastPage () && !isLastPageKnown () && pageBreakState.isPending ()))
        {
            ObjectKey pageStart = builder.getNextPageStart ();
            
            if (pageStart != null)
            {
                pageStartCache.addPageStart (pageStart);
            }
            else
            {
                currentPageStart.getPageStart ().setHorizontalPageLimit (currentPageStart.getHorizontalPageN ());
            }
        }
                
        // The first time a last page is seen, its number is recorded. If a page break is still
        // pending, every buffered page was formatted before the total was known, so the buffer is
        // cleared and this page is formatted again. If the second pass no longer ends the report,
        // lastPageN goes back to 0, meaning unknown.
        if (page.isLastPage () && !isLastPageKnown ()) 
        {
            setLastPageN (currentPageN);
            Assert.check (isLastPageKnown (), "Faield Assert: isLastPageKnown ()");
            
            if (pageBreakState.isPending ()) 
            {
                formattedPages.clear ();
                if (moveToPage (currentPageN) < currentPageN) 
                {
                    Assert.check (false, "moveToPageN (currentPageN) < currentPageN");
                    throw new FormatterException (FormatterResources.getFactory (), 
                    "UnexpectedFormattingError");
                }					
                ReportPartPage last = (ReportPartPage)formatPage (nested);
                if (!last.isLastPage ()) 
                {
                    this.lastPageN = 0;
                    last.setLastPageKnown (isLastPageKnown ());
                }
                return last;
            }
        }
        
        page.setLastPageKnown (isLastPageKnown ());
        page.setPhysicalPageNumber (getPhysicalPageNumber ());
        PageStart pageStart = currentPageStart.getPageStart ();
        // This extends the known horizontal extent. A horizontal break marks this slice as the
        // last one; otherwise one more slice follows. For example, slice 2 with lastHorizontal 1
        // becomes 2 on a break and 3 otherwise.
        if (currentPageStart.getHorizontalPageN () > pageStart.getLastHorizontal ())
        {
            if (page.isHorizontalBreak ()) 
            {
                pageStart.setHorizontalPageN (currentPageStart.getHorizontalPageN ());
            }
            else 
            {
                pageStart.setHorizontalPageN (currentPageStart.getHorizontalPageN () + 1);
            }
        }
        page.setHorizontallyPaged (pageStart.isHorizontallyPaged ());
        page.setLastHorizontal (pageStart.getLastHorizontal ());
        
        // Only real pages are buffered, and the thumbnail is taken from page 1 only.
        if (!nested) 
        {
            formattedPages.add (page);
            int pageN = page.getPageN ();
            
            Assert.check (pageN > 0, "Failed Assert: pageN > 0");
            if (pageN == 1)	
            {
                this.createThumbnail (page);
            }
            
        }
        
        return page;
    }
    
    /**
     * This method creates and assigns the thumbnail image associated with a ReportPartPage.
     * 
     * @param page ReportPartPage the base on which to construct the image
     */
    protected void createThumbnail (ReportPartPage page) throws FormatterException
    {
        ReportDocument repDoc = pageFooterSection.getReportDocument ();
        
        // With thumbnails disabled, any earlier thumbnail data is cleared so a stale image is not
        // kept.
        if (!repDoc.isThumbnailEnabled () || !repDoc.isGotoFlag ())
        {
            // Thumbnail creation is not enabled for this document.
            // Make sure the thumbnail is empty. 
            Thumbnail tmp = repDoc.getThumbnail ();
            if (tmp != null)
            {
                tmp.setData ( null);
            }
            
            return;
        }
        
        TwipSize pageSize = pageFooterSection.getPageSize ();
        PageMargins marg = pageFooterSection.getPageMargins ();
        
        // Calculate logical page width and height
        TwipSize theSize = new TwipSize (pageSize.getWidth () - marg.getLeft () - marg.getRight (),
                                         pageSize.getHeight ());
        
        TwipSize maxSize = new TwipSize (theSize.getWidth (), theSize.getHeight ());

        int pageWidth = page.getMaxWidth ();
        if (pageWidth > maxSize.cx)
        {
            maxSize = new TwipSize (pageWidth, theSize.cy);
        }
        
        // The width is rounded up to whole logical pages. With a logical width of 10000 and
        // content 23000 twips wide, pages = 3 and target = 30000.
        if (maxSize.cx > theSize.getWidth ())
        {
            int pages = (maxSize.cx + theSize.getWidth () - 1) / theSize.getWidth ();
            int target = theSize.getWidth () * pages;
            maxSize = new TwipSize (target, theSize.cy);
        }
        
        // The margins are added back to get the full sheet width of the widened page.
        TwipSize virtualSize = new TwipSize (maxSize.cx + marg.getLeft () + marg.getRight (), maxSize.cy);				
        double scale = 0.2;
        
        // The canvas is a fifth of the virtual size in twips and is converted to pixels below.
        TwipSize canvasSize = new TwipSize ((int)(virtualSize.cx * scale), (int)(virtualSize.cy * scale));
        
        // now draw
        // first convert to pixels
        int tWidth = CrystalGraphicsUtil.TwipsToPixelsInt (canvasSize.cx);
        int tHeight = CrystalGraphicsUtil.TwipsToPixelsInt (canvasSize.cy);
        
        BufferedImage image = new BufferedImage (tWidth, tHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D image_graphics = image.createGraphics ();
        
		java.awt.Color trans = new java.awt.Color (255, 255, 255, 0);
		// TYPE_INT_RGB has no alpha channel, so the image gets an explicit white background.
		image_graphics.setColor (Color.white);
		image_graphics.fillRect (0, 0, tWidth, tHeight);
        
        AffineTransform aft = new AffineTransform ();
		// The drawing scale is set independently of the 0.2 canvas scale. Anything painted outside
		// the canvas is not drawn.
		aft.setToScale (0.27, 0.27);    
                
		image_graphics.setTransform (aft);
        
        page.paint (image_graphics, new RenderContext ());        
        image_graphics.dispose ();
        
        ColorQuantizer quantizer = new ColorQuantizer (8);
        
        ByteArrayOutputStream byteStreamOut = new ByteArrayOutputStream ();
        try
        {
            quantizer.setImage (image);
            quantizer.write (byteStreamOut);
        }
        catch (IOException e)
        {
            LOG.error ("Failed to fetch the quantized bitmap data.  Setting null thumbnail", e);
            
            pageFooterSection.getReportDocument ().getThumbnail ().setData (null);
            return;
        }
        catch (InterruptedException e)
        {
            LOG.error ("Failed to grab image data.  Setting null thumbnail", e);
            
            pageFooterSection.getReportDocument ().getThumbnail ().setData (null);
            return;
        }
        
        ImageEncoder pngEncoder = new ImageEncoder ();
        pngEncoder.setData (byteStreamOut.toByteArray ());
        byte[] bytes = pngEncoder.encode ();
		
        pageFooterSection.getReportDocument ().getThumbnail ().setData (bytes);			
    }
    
    /**
     * Accepts the determined last page number of the report
     * 
     *@param pageN index of last page.
     *@throws FormatterException
     */	
    protected void setLastPageN (int pageN)  throws FormatterException
    {
        // This may be set only once. formatPage resets lastPageN to 0 directly when a reformat
        // shows the page is not last after all.
        Assert.check (!isLastPageKnown (), "Failed Assert: !isLastPageKnown ()");
        Assert.check (pageN > 0, "Failed Assert: pageN > 0");
        lastPageN = pageN;
    }
    
    /**
     * Initializes the first page start object 
     * 
     * @throws FormatterException
     */
    protected void initFirstPageStart () throws FormatterException
    {
        RecordPosition pos = RecordPosition.START;
        // The first page always starts at RecordPosition.START with no key.
        PageStart start = new PageStart (pos, null, this.formatOptions.isPagingEnabled ());
        pageStartCache.addPageStart (start);
    }

    /**
     * Return true if page breaks are enabled in the format options.
     * 
     *@return return true if it is a true page break report.
     */
    protected boolean isPageBreakEnabled ()
    {
        return this.formatOptions.isPageBreakEnabled ();
    }
}
