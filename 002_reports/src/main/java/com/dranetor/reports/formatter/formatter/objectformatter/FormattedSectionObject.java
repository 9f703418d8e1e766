package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.FormattedCursor;
import com.dranetor.reports.common.ReportCursors;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.encapsulation.GroupPathInfo;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FindPosition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Map;
import java.util.Stack;

/**
 * A section object is a composite object which contains a list of objects that
 * were formatted according to the section format for this object.
 */
public class FormattedSectionObject extends FormattedCompositeObject implements FormatResult, SectionObjectFormat
{
    // -- private final fields -------------------------------

    private final ReportSection sectionDefinition;
    private final RowKey dataEngineKey;

    // section-level properties
    private final SectionProperties sectionFormat;
    private final SectionProperties sectionFormatAlt;
    private String drillName = null;
    private IndexPath groupPath = null;

    private String bookmarkName = null;
    private IndexPath groupPathAlt = null;


    private AlignmentType sectionAlignment =
        AlignmentType.DEFAULT;


    // suppressed state is evaluated at the time of creation
    private boolean suppressed = false;

    // no drill cursor is shown when set
    private boolean drillDisabled = false;

    private boolean fullyFormatted = false;

    /** extra height added to the clip when painting */
    private static int CLIP_MARGIN = 20;

    // -------------------------------------------------------
    // -- Constructor ----------------------------------------
    // -------------------------------------------------------

    /** Create a new FormattedSectionObject. */
    FormattedSectionObject(  Boundary start,
            Boundary end,
            ReportSection sectionDefn,
            RowKey deo,
            boolean isFullyFormatted,
            boolean isSuppressed,
            SectionProperties sectionProperties,
            SectionProperties sectionPropertiesAlt,
            boolean isDrillDisabled )
    {
        super(start, end);
        sectionDefinition = sectionDefn;
        dataEngineKey = deo;

        fullyFormatted = isFullyFormatted;
        suppressed = isSuppressed;
        sectionFormat = sectionProperties;
        sectionFormatAlt = sectionPropertiesAlt;
        drillDisabled = isDrillDisabled;
    }

    // ================= Public Methods  ===================

    /** Where this piece of the section starts within the whole section (0 for its first piece). */
    public int getLeft()
    {
        Boundary start = getStartBorder();
        return start == null ? 0 : start.getOffset();
    }

    /** Where this piece of the section starts, down from the top of the whole section (0 for its first piece). */
    public int getTop()
    {
        Boundary start = getStartBorder();
        return start == null ? 0 : start.getOffset();
    }

    /** The section's format. */
    public SectionProperties getFormat()
    {
        return sectionFormat;
    }

    // What the section instance was formatted from: set by the section formatter for exporting.
    private CursorSource cursor = null;
    private Object rowCursor = null;
    private FormattedCursor secondary = null;
    private Object groupTotal = null;

    public void setCursor(CursorSource cursor) { this.cursor = cursor; }

    public void setRowCursor(Object rowCursor) { this.rowCursor = rowCursor; }

    public void setSecondary(FormattedCursor secondary) { this.secondary = secondary; }

    public void setGroupTotal(Object groupTotal) { this.groupTotal = groupTotal; }

    // Where in the data the section instance was formatted (set by the layout that formats it).
    private com.dranetor.reports.dataengine.DataPosition dataPosition = null;

    public void setDataPosition(com.dranetor.reports.dataengine.DataPosition dataPosition) { this.dataPosition = dataPosition; }

    /** The data position of the section instance, or what its children show when it has none. */
    public com.dranetor.reports.dataengine.DataPosition getFirstDataSource(boolean update)
    {
        return dataPosition != null ? dataPosition : super.getFirstDataSource(update);
    }

    public com.dranetor.reports.dataengine.DataPosition getLastDataSource(boolean update)
    {
        return dataPosition != null ? dataPosition : super.getLastDataSource(update);
    }

    /** The record being worked on: the last position the section shows. */
    public com.dranetor.reports.dataengine.DataPosition getMinimalPosition(boolean update)
    {
        return getLastDataSource(update);
    }

    /** The record (and with it the report part) the section instance shows; null when unknown. */
    public com.dranetor.reports.dataengine.RecordPosition getPartInfo(boolean update)
    {
        com.dranetor.reports.dataengine.DataPosition position = getFirstDataSource(update);
        return position == null ? null : position.getRecordPosition();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Formatted section object (")
            .append(sectionDefinition.getName())
            .append(" : ")
            .append(sectionDefinition.getSectionCode())
            .append(" : ")
            .append(dataEngineKey.toString())
            .append(")");

        return sb.toString();
    } // toString


    /** Asserts that both section formats are closed; always returns false. */
    public boolean checkClosed()
    {
         CommonUtil.Assert.check(!sectionFormatAlt.isOpen() && !sectionFormat.isOpen());
         return false;
    } // checkClosed


    /** Am I closed at bottom (derived from section format) */
    public boolean isClosed()
    {
        return sectionFormat.isClosedAtBottom();
    }

    /**
     * IsFullyFormatted is TRUE if this formatted section object was created
     * fully formatted or its section format says so.
     */
    public boolean isFullyFormatted()
    {
        if(fullyFormatted)
            return true;

        return sectionFormat.isFullyFormatted();
    }

    /** Tells whether the section is to stay on one page or not. */
    public boolean isKeepTogether()
    {
        return sectionFormat.isKeepTogether();
    }

    /**
     * Is this object a candidate for deferred layout
     */
    public boolean isDeferred()
    {
      // A suppressed section is never deferred, even when its format asks for deferral.
      if (sectionFormat.isDeferred() && !isSuppressed())
      {
          return true;
      }

      return false;
    }

    /**
     * Returns a name that is easier to trace in logs
     */
    public String describe()
    {
        return "Section: " + sectionDefinition.getDisplayName();
    }


    // -- implements FormattedSection --------------------------
    //
    public RowKey getDataEngineKey()
    {
        return dataEngineKey;
    }

    public IndexPath getGroupPath()
    {
        return groupPath;
    }

    /* package */ void setGroupPath(IndexPath groupPath)
    {
        this.groupPath = groupPath;
    }

    public IndexPath getGroupPathAlt()
    {
        return groupPathAlt;
    }

    /* package */ void setGroupPathAlt(IndexPath groupPathAlt)
    {
        this.groupPathAlt = groupPathAlt;
    }

    AlignmentType getAlignment()
    {
        return sectionAlignment;
    }

    /* package */ void setAlignment(AlignmentType alignment)
    {
        this.sectionAlignment = alignment;
    }


    public ReportSection getSectionDefinition()
        throws DataEngineException
    {
        return sectionDefinition;
    }

    public SectionProperties getSectionFormat()
    {
        return sectionFormat;
    }

    public SectionProperties getSectionFormatAlt()
    {
        return sectionFormatAlt;
    }

    public String getName()
    {
        return sectionDefinition.getName();
    }

    public Object getObject()
    {
        return sectionDefinition;
    }

    public ReportSection getSectionDef()
    {
        return sectionDefinition;
    }

    // -- overrides FormattedCompositeObject ---------------------------

    public void accept(FormatterState state)
    throws EncapsulationException
    {
		// Registers the section, its properties and its group paths, so the index lookups in
		// encapsulate find them. Each lookup asserts a found index.
		super.accept(state);

		if (sectionDefinition != null)
			state.addSection(sectionDefinition);

		if (state.isIncludeSubreports()
			 && sectionFormat != null)
		{
			// The label is added only when subreports are included.
			state.addString(sectionFormat.getSectionName());
		}

		if (sectionFormat != null)
		{
			state.addSectionProperties(sectionFormat);
		}

		// The primary group path is registered only for group or drilldown areas while the state
		// is enabled.
		if (state.isEnabled()
			 && hasGroupPath())
		{
			state.addGroupPath (new GroupPathInfo (groupPath,
														 drillName,
														 bookmarkName));
		}

		// An alternate path is always registered when present, and the section must allow one.
		if (groupPathAlt != null)
		{
			CommonUtil.Assert.check(sectionDefinition.allowsAlternatePath());
			state.addGroupPath (new GroupPathInfo (groupPathAlt, null, null));
		}
    }

    private boolean hasGroupPath()
    {
    	if (dataEngineKey.getAreaKey().isGroupArea())
    		return true;

    	if (dataEngineKey.getAreaKey().isDrilldownArea())
    		return true;

    	// a detail section is written with the path of its record
    	if (dataEngineKey.getAreaKey().getAreaCode().isDetail())
    		return true;

    	return false;
    }

    public void encapsulate( FormatterState state,
                             ObjectWriter out )
    throws SerializationException,
          EncapsulationException
    {
		// With no definition, nothing is written, not even the header or end record.
		if (sectionDefinition == null)
			return;

		// The header record is closed before the children are written, and an empty record after
		// them marks the end.
		out.startRecord(46,
			   state.getVersion(),
			   2);

		BorderDefaults origin = BorderDefaults.ZERO.
			relativeTo(state.getPageSize());

		TwipSize szObj;
		szObj = getSize();

		try
		{
			origin.store(out);
			szObj.store(out);
		}
		catch (ReportException e)
		{
			ExceptionLogger.log (e);
			throw new EncapsulationException(e);
		}

		// A missing format writes a null color.
		Color color =  sectionFormat == null
				? null
				: sectionFormat.getBackgroundColor();

		out.writeColor(color);

		AreaCode areaCode = dataEngineKey.getAreaKey().getAreaCode();



		// The area kind picks one bit of the flags byte. A disabled state always uses 6.
		int areaKind = 0;

		if (state.isEnabled())
		{
			switch (areaCode.getAreaPairKind().getValue())
			{
				case 1:
					areaKind = areaCode.isHeader()
						? 4
						: 5;
					break;
				case 2:
					areaKind = areaCode.isHeader()
						? 2
						: 3;
					break;
				case 3:
					areaKind = areaCode.isHeader()
					? 0
					: 1;
					break;
				case 4:
					areaKind = 6;
					break;
				default:
					// An unknown pair kind leaves areaKind at 0, so flags is 0x01.
					CommonUtil.Assert.check(false, "Unknown area pair kind");
			}
		}
		else
		{
			areaKind = 6;
		}

		// For example, kind 6 gives 0x40, and with a page break 0xC0.
		int flags = 1 << areaKind;

		// mark a page break
		if (isNewPage ())
		{
			flags |= 0x80;
		}

		out.writeByte (flags);

		// The group path index is written only for group areas while the state is enabled.
		if (state.isEnabled() && areaCode.isGroup())
		{
			int index = state.getGroupPathIndex(groupPath);
			CommonUtil.Assert.check(index != -1,
										 "GroupPath not found in encapInfo");

			out.writeInt(index);
		}

		// The section and properties must have been registered by accept, or the index is -1.
		int index = state.getSectionIndex(sectionDefinition);
		CommonUtil.Assert.check(index != -1,
									 "Section not found in encapInfo");
		out.writeInt(index);

		index = state.getSectionPropertiesIndex(getSectionFormat());
		CommonUtil.Assert.check(index != -1,
									 "Section properties not found in encapInfo");
		out.writeInt(index);

		// For example, group level 2 gives 3, and a detail section in a view with 3 groups gives
		// 4. Other areas write 0.
		int childRange = 0;

		if(areaCode.isGroup())
			childRange = areaCode.getGroupLevel()+1;
		else
			if(areaCode.isDetail())
				childRange = ((ReportDefinitionView)sectionDefinition.getReportDefinition()).getGroupCount()+1;

		out.writeInt(childRange);

		// Bit 1 marks a group path and bit 2 an alternate path. Their indexes follow in that same
		// order.
		int pathFlags = 0;
		boolean groupPathExists =
		    state.isEnabled() && areaCode.isDetail();

		if (groupPathExists)
			pathFlags |= 1;

		boolean alternateGroupPathExists =
		    groupPathAlt != null;

		if (alternateGroupPathExists)
			pathFlags |= 2;

		out.writeByte(pathFlags);

		if (groupPathExists)
		{
			int groupPathIndex = state.getGroupPathIndex(groupPath);
			CommonUtil.Assert.check(groupPathIndex != -1,
										 "GroupPath not found in encapInfo");

			out.writeInt(groupPathIndex);
		}

		if (alternateGroupPathExists)
		{
			int groupPathIndex = state.getGroupPathIndex(groupPathAlt);
			CommonUtil.Assert.check(groupPathIndex != -1,
										 "GroupPath not found in encapInfo");

			out.writeInt(groupPathIndex);
		}

		out.endRecord();

		// the contained objects are written with a zero page size
		TwipSize saver;
		// The page size is restored in finally, so the state is intact even if a child throws.
		saver = state.getPageSize();
		state.setPageSize(TwipSize.ZERO_SIZE);

		try
		{
			 super.encapsulate(state, out);
		}
		finally
		{
			state.setPageSize (saver);
		}

		out.startRecord(47,
			   state.getVersion(),
			   0);

		out.endRecord();

    } // encapsulate

    public boolean isNewPage ()
    {
            // Returns false when there is no section format.
            return sectionFormat != null && sectionFormat.isUnderlaySection();

    } // isNewPage


    /**
     * Returns isNewPage(), computed on the first call and cached afterwards.
     */
    public boolean isNewPageCached()
    {
        // The first result is kept for the life of this object.
        if(!newPageCached)
        {
                newPageCache = isNewPage();
                newPageCached = true;
        }
        return newPageCache;
    }

    public boolean isSectionKeepTogether()
    {
        // This is true for every header section, independent of isKeepTogether.
        return dataEngineKey.getAreaKey().getAreaCode().isHeader();
    }

    public void paint(Graphics2D g2d, RenderContext renderCtx)
    throws FormatterException
    {
        // The background is filled first, then children are clipped to the section size in points
        // plus CLIP_MARGIN below. The old clip is restored in finally.
        if (renderCtx.drawsBackground())
        {
            fillBackground(g2d,
                            sectionFormat.getBackgroundColor());
        }

        if (!renderCtx.isBackgroundOnly())
        {
            Shape shape = g2d.getClip();

            g2d.clipRect(0, 0, Twip.TwipsToPointsInt(getWidth()), Twip.TwipsToPointsInt(getHeight())+CLIP_MARGIN);

            try
            {
                super.paint(g2d,
                                          renderCtx);
            }
            finally
            {
                g2d.setClip(shape);
            }
        }
    }


    /**
     * Returns null if not at top level and the key has no row data.
     */
    public RowKey getDataSource(boolean topLevel)
    {
        // Non-top-level callers get null for structural keys.
        if (topLevel == false && dataEngineKey.isStructural())
        {
            return null;
        }
        return dataEngineKey;
    }

    public RowKey getDataSourceAlt(boolean topLevel)
    {
        return getDataSource(topLevel);
    }

    public Color getColor()
    {
        return sectionFormat == null
            ? null
            : sectionFormat.getBackgroundColor();
    }

    public AreaKind getAreaKind()
    {
        return dataEngineKey.getAreaKey().getAreaCode().getAreaPairKind();
    }

    /**
     * Get bookmark name.
     */
    public String getBookmarkName()
    {
        return bookmarkName;
    }

    /**
     * Set bookmark name.
     */
    public void setBookmarkName(String name)
    {
        this.bookmarkName = name;
    }

    /**
     * Get drill name.
     */
    public String getDrillName()
    {
        return drillName;
    }

    /**
     * Set drill name.
     */
    public void setDrillName(String name)
    {
        this.drillName = name;
    }

    /**
     * is this suppressed.
     */
    public boolean isSuppressed() { return suppressed; }

    // -- protected methods ----------------------------------

    protected Object getChildKey (FormattedObject object)
    {
        return object.getObject();
    }


    protected void findByName(Stack path, FindPosition startPointObj, String name)
    {

        // A non-empty path resumes at the popped index without searching the children.
        if( ! path.isEmpty() )
        {
            currentIndex = ((Integer) path.pop()).intValue();
            return;
        }

        if(matchesAny(path, startPointObj, name))
            currentIndex = findBestIndex(startPointObj);
        else
            currentIndex = endIndex(startPointObj);
    } // findByName


    /** @return true if any kid matches */
    private boolean matchesAny(Stack path, FindPosition startPointObj, String name)
    {
        FormattedObject object = null;
        int size = getCount();
        for( int i = 0; i < size; i++ )
        {
            object = getChild(i);
            FindPosition endPoint= new FindPosition
                        (startPointObj.origin,
                          false, startPointObj.forward,
                          startPointObj.scope);

            // The path is cleared after every child, whether it matched or not.
            if(object.findByName(path, endPoint, name))
            {
                path.clear();
                return true;
            }

            path.clear();
        } // for each kid
        return false;

    } // matchesAny


    /** Find the index of the kid which is best for jumping to */
    private int findBestIndex(FindPosition startPointObj)
    {
        // At least one child is required. Going forward the lowest child by compareChildren wins,
        // and going backward the highest.
        CommonUtil.Assert.check(getCount() > 0);

        int bestIndex = 0;
        int size = getCount();
        for( int i = 1; i < size; i++ )
        {
            boolean orderWins = startPointObj.forward
                                    ? compareChildren(i, bestIndex) < 0
                                    : compareChildren(i, bestIndex) > 0;

            if ( orderWins )
                bestIndex = i;
        } // for each kid
        return bestIndex;

    } // findBestIndex


    protected void resolveState(Stack path, FindPosition startPointObj)
    {
        currentIndex = findIndex(currentIndex, startPointObj);

        path.clear();

    } // resolveState


    /**
     * Find the index of the nearest kid past the start point in the search direction,
     * or endIndex if there isn't a candidate
     */
    private int findIndex(int startPoint, FindPosition endPointObj)
    {
        // Picks the nearest child past startPoint in the search direction. For example, forward
        // from child 2 among children ordered 0 to 4 gives 3. With no candidate, endIndex is
        // returned.
        boolean found = false;
        int best = 0;


        int size = getCount();
        for( int i = 0; i < size; i++ )
        {
            if(!found && isBefore(i, startPoint, endPointObj))
            {
                // get first match to compare
                found = true;
                best = i;
            }
            else if(isBetween(i, startPoint, best, endPointObj))
                best = i;

        } // for each kid
        return found ? best : endIndex(endPointObj);

    } // findIndex


    private boolean isBefore (int i, int startPoint, FindPosition endPointObj)
    {
        return endPointObj.forward
            ? compareChildren(i, startPoint) >
                0
            : compareChildren(i, startPoint) <
                0;

    } // isBefore

    private boolean isBetween (int i, int startPoint, int best, FindPosition endPointObj)
    {
        return  endPointObj.forward
                ? compareChildren(i, startPoint) >
                    0 && compareChildren(i, best) <
                    0
                : compareChildren(i, startPoint) <
                    0 && compareChildren(i, best) >
                    0;

    } // isBetween


    private int endIndex(FindPosition endPointObj)
    {
        // One past the end: the count going forward, -1 going backward.
        return endPointObj.forward
                ? getCount()
                : -1;

    } // endIndex

    public Cursor getCursor()
    {
        // The drill cursor shows only for drillable sections that have not disabled drilling.
        return sectionDefinition.isDrillable()
                && !drillDisabled
                ? ReportCursors.DRILL
                : Cursor.getDefaultCursor();
    }


    /**
     * This object adds nothing to the map.
     */
    protected void collectMap(Map tree)
    {
    }

    /**
     * Stretches the section object to the width specified
     */
    protected void stretchTo(int width)
    {
        // Never shrinks, and a narrower width is asserted against.
        CommonUtil.Assert.check(width>=getWidth());
        if(width>getWidth())
            setWidth(width);
    }


    // offset of a child: a report object's own position, otherwise the default
    protected BorderDefaults getChildOffset (FormattedObject object)
    {
        BorderDefaults endPointObj;
        Object candidate = object.getObject();
        if (candidate != null && candidate instanceof ReportObject)
            endPointObj = ((ReportObject) candidate).getPosition();
        else
            endPointObj=super.getChildOffset(object);
        return endPointObj;

    } // getChildOffset




    /** Does a kid's name appear in the semicolon separated names of the path? */
    public boolean matchesPath(ObjectPath address)
    {
        // The semicolon padding forces whole-name, case-insensitive matches. For example,
        // "Text1;Box2" matches "box2" but not "box".
        String parts = ";"+address.names.toLowerCase()+";";

        int size = getCount();
        for( int i = 0; i < size; i++ )
        {
            FormattedObject obj = getChild(i);
            if( parts.indexOf(";" + obj.getName().toLowerCase() + ";") > -1)
                return true;
        } // for each kid
        return false;
    } // matchesPath



}
