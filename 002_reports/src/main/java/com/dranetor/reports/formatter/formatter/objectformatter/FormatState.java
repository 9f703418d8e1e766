package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatterContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The state a section or object is formatted in: the room it may take (maxSpace: width and height
 * available), whether it is formatted for real or only measured, how many times it repeats across
 * and in which direction, where the object and the section continue from an earlier page
 * (objectBoundary, verticalBoundary; topState/bottomState are the cuts above and below the part
 * being formatted), whether it is marked or suppressed, how many lines it may take, the anchor
 * points collected, and whether it starts a new group or a new page.
 */
public class FormatState {
	public FormatterContext formatterContext;
	public TwipSize maxSpace = TwipSize.MAX_SIZE;
	public boolean formatted;
	public int numberAcross = 1;
	public int acrossDirection = 1;
	public Boundary objectBoundary;
	public Boundary verticalBoundary;
	public Boundary topState;
	public Boundary bottomState;
	public boolean marked;
	public boolean suppressed;
	public int maxLines = Integer.MAX_VALUE;
	public List anchors = new ArrayList();
	public boolean newGroup;
	public boolean newPageBefore;
	/** Only the size is wanted: nothing is kept. */
	public boolean measureOnly;
	/** No height limit (not paged). */
	public boolean unlimited;
	/** No width limit. */
	public boolean widthUnlimited;
	/** The object is a cross-tab (or formatted inside one). */
	public boolean crossTab;
	/** The formatter context under the names the section formatters use for it. */
	public FormatterContext layouts;
	public FormatterContext partContext;
	public FormatterContext layoutContext;
	/** Only the minimal layout (measuring pass, no data beyond what sizes the section). */
	public boolean minimalLayout;
	public boolean minimal;
	public boolean minimumOnly;
	public boolean skipCheck;
	public boolean checkDataReady;
	public int spacingTop;
	public int spacingBottom;
	public int leftOffset;
	/** Whether the section may grow past its design height. */
	public boolean expandable = true;
	public boolean forcedPaging;
	/** Objects may be split across pages; origin is where the child objects are placed from. */
	public boolean canSplit = true;
	public int origin;
	public boolean overflowAllowed;
	public boolean cacheDisabled;
	public boolean showAllFields;
	public boolean atPageTop;
	/** The boundaries of the row and the border the object is formatted in. */
	public Boundary rowContext;
	public Boundary borderInfo;
	/** The object formatted before this one (a continuation when it goes on) and the object holding it. */
	public Boundary previousObject;
	public Boundary parentObject;
	public List metaElements = new ArrayList();
	public int pageOffset;
	public int pageWidth = Integer.MAX_VALUE;
	public boolean horizontalPage;
	public Object pageContext;
	public Object printContext;
	public Object outputContext;
	public Object resourceContext;
	public Object renderMode;
	public Object parentOptions;
	public Object parentLimits;
	public TwipSize layoutOptions;
	/** A page break is pending: repeated group labels are not suppressed. */
	public boolean pending;
	/** What a report part is laid out with: its objects, their area and the content margins. */
	public List objects = new ArrayList();
	public com.dranetor.reports.common.SizeChangeEvent layoutBounds;
	public com.dranetor.reports.common.PageMargins margins;
	/** A size that replaces the object's own one (null: none). */
	private TwipSize overrideSize;
	/** The grouped layout the state belongs to: the group's name scope, the row it starts at, the
	 * data range it lays out, where it ends, its key, the direction it is laid out in, the cuts made
	 * so far, its flags and its group level (FormatContext.createChildState). */
	public SectionNaming group = new SectionNaming((String) null);
	public int startRow;
	public com.dranetor.reports.dataengine.DataPosition startPosition;
	public com.dranetor.reports.dataengine.DataPosition endPosition;
	public Boundary endBoundary;
	public LayoutKey layoutKey;
	public boolean forward = true;
	public boolean alterAll;
	public List cutList = new ArrayList();
	public int flags;
	public int level;

	/** The minimal (minimum-only) formatting of the sections this state formats (DetailSectionFormatter). */
	public final MinimalState minimalState = new MinimalState();

	/** Answers the state a section is formatted in by the minimal pass. */
	public final class MinimalState {
		/** This state while it formats only the minimum (minimumOnly or minimal), else null. */
		public FormatState findSectionState(Object section) {
			return (minimumOnly || minimal) ? FormatState.this : null;
		}
	}

	public FormatState() {
	}

	public FormatState(FormatterContext formatterContext, TwipSize maxSpace, boolean formatted, int numberAcross, int acrossDirection, Boundary objectBoundary, Boundary sectionBoundary, boolean marked, boolean suppressed, List anchors, boolean newPageBefore) {
		this(formatterContext, maxSpace, formatted, numberAcross, acrossDirection, objectBoundary, sectionBoundary, marked, suppressed, Integer.MAX_VALUE, anchors, false, newPageBefore);
	}

	public FormatState(FormatterContext formatterContext, TwipSize maxSpace, boolean formatted, int numberAcross, int acrossDirection, Boundary objectBoundary, Boundary sectionBoundary, boolean marked, boolean suppressed, int maxLines, List anchors, boolean newPageBefore) {
		this(formatterContext, maxSpace, formatted, numberAcross, acrossDirection, objectBoundary, sectionBoundary, marked, suppressed, maxLines, anchors, false, newPageBefore);
	}

	public FormatState(FormatterContext formatterContext, TwipSize maxSpace, boolean formatted, int numberAcross, int acrossDirection, Boundary objectBoundary, Boundary sectionBoundary, boolean marked, boolean suppressed, int maxLines, List anchors, boolean newGroup, boolean newPageBefore) {
		this.formatterContext = formatterContext;
		this.maxSpace = maxSpace;
		this.formatted = formatted;
		this.numberAcross = numberAcross;
		this.acrossDirection = acrossDirection;
		this.objectBoundary = objectBoundary;
		this.verticalBoundary = sectionBoundary;
		this.marked = marked;
		this.suppressed = suppressed;
		this.maxLines = maxLines;
		this.anchors = anchors;
		this.newGroup = newGroup;
		this.newPageBefore = newPageBefore;
		this.unlimited = maxSpace.cy == Integer.MAX_VALUE;
		this.widthUnlimited = maxSpace.cx == Integer.MAX_VALUE;
		this.layouts = formatterContext;
		this.partContext = formatterContext;
		this.layoutContext = formatterContext;
	}

	/** Sets the state an object of a section is formatted in (SectionObjectFormatter.formatObject). */
	public void configure(FormatterContext layouts, TwipSize maxSpace, boolean formatted, int spacingTop, int spacingBottom, Boundary topState, Boundary bottomState, boolean expandable, boolean canSplit, int origin, int leftOffset, boolean withinWidth, boolean skipCheck) {
		this.layouts = layouts;
		this.formatterContext = layouts;
		this.maxSpace = maxSpace;
		this.unlimited = maxSpace.cy == Integer.MAX_VALUE;
		this.formatted = formatted;
		this.spacingTop = spacingTop;
		this.spacingBottom = spacingBottom;
		this.topState = topState;
		this.bottomState = bottomState;
		this.expandable = expandable;
		this.canSplit = canSplit;
		this.origin = origin;
		this.leftOffset = leftOffset;
		this.widthUnlimited = !withinWidth;
		this.skipCheck = skipCheck;
	}

	/** Sets the state a child row is formatted in (PagingSectionFormatter). */
	public void init(FormatterContext partContext, TwipSize formatSize, boolean minimumOnly, Object parentOptions, Object parentLimits, Boundary rowContext, Boundary boundary, boolean forcedPaging, boolean widthUnlimited, int pageOffset, List metaElements, boolean minimalLayout, boolean checkDataReady) {
		this.partContext = partContext;
		this.layouts = partContext;
		this.layoutContext = partContext;
		this.formatterContext = partContext;
		this.maxSpace = formatSize;
		this.unlimited = formatSize.cy == Integer.MAX_VALUE;
		this.minimumOnly = minimumOnly;
		this.parentOptions = parentOptions;
		this.parentLimits = parentLimits;
		this.rowContext = rowContext;
		this.verticalBoundary = boundary;
		this.forcedPaging = forcedPaging;
		this.widthUnlimited = widthUnlimited;
		this.pageOffset = pageOffset;
		this.metaElements = metaElements;
		this.minimalLayout = minimalLayout;
		this.checkDataReady = checkDataReady;
	}

	public int getAvailableHeight() {
		return maxSpace.cy;
	}

	public int getAvailableWidth() {
		return maxSpace.cx;
	}

	/** The height the section may take here. */
	public int getSectionHeight() {
		return maxSpace.cy;
	}

	public int getWidth() {
		return maxSpace.cx;
	}

	/** The width left for objects placed across (the available width). */
	public int getRemainingSpace() {
		return maxSpace.cx;
	}

	public boolean isCrossTab() {
		return crossTab;
	}

	/** Only laid out to be measured. */
	public boolean isLayoutOnly() {
		return measureOnly;
	}

	public boolean canExpand() {
		return expandable && !measureOnly;
	}

	/** The section continues from an earlier page. */
	public boolean isContinuation() {
		return verticalBoundary != null;
	}

	public boolean isForcedPaging() {
		return forcedPaging;
	}

	public boolean isOverflowAllowed() {
		return overflowAllowed;
	}

	public boolean isCacheDisabled() {
		return cacheDisabled;
	}

	public boolean isAtPageTop() {
		return atPageTop;
	}

	public boolean isReportPart() {
		return partContext instanceof com.dranetor.reports.formatter.formatter.ReportPartContext;
	}

	public FormatterContext getFormatterContext() {
		return formatterContext;
	}

	/** The context a subreport placed in reportArea is formatted with (the report's own one). */
	public FormatterContext getFormatterContext(Object reportArea) {
		return formatterContext;
	}

	public FormatterContext getLayoutContext() {
		return layoutContext;
	}

	/** The size objects are laid out in. */
	public TwipSize getLayoutOptions() {
		return layoutOptions;
	}

	/** The paging state: where the section continues vertically. */
	public Boundary getPagingState() {
		return verticalBoundary;
	}

	/** The layout of a report object not bound to data (null when the context has none). */
	public com.dranetor.reports.formatter.formatter.ObjectLayout getLayout(Object reportObject) {
		return formatterContext == null ? null : formatterContext.getObjectLayout(reportObject);
	}

	public void setOverrideSize(TwipSize overrideSize) {
		this.overrideSize = overrideSize;
	}

	/** Laid out forward (top to bottom), not from a later part back. */
	public boolean isForward() {
		return forward;
	}

	/** The flags of this state (the state carries them itself). */
	public FormatState getFlags() {
		return this;
	}
}
