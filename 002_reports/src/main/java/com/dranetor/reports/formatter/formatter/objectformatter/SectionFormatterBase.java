package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.SubreportObject;

/**
 * Base of the formatters that lay out one section, grid, subreport or object in the room a
 * FormatState gives: format(options) lays the content out (layoutContent), then reports in the
 * options where it was cut and whether it closed, overflowed or must be fitted again
 * (initFormatState), and returns what was formatted (getLayout).
 */
abstract class SectionFormatterBase {
	/** The state the content is formatted in ("options" in the grid formatters). */
	protected final FormatState state;
	protected final FormatState options;
	/** No more objects fit into the section. */
	protected boolean sectionFull;
	/** The section is complete on this page. */
	protected boolean sectionClosed;
	/** The object could not be cut and runs past the room it has. */
	protected boolean overflowed;
	/** Not even the first part fits. */
	protected boolean noFit;
	/** Where the content continues below (down) and to the right (across); null when it does not. */
	protected CutState cutState;
	protected Boundary cutPoint;
	protected Boundary formattedObject;
	protected Boundary verticalContinuation;
	protected Boundary horizontalContinuation;
	/** The state of the section where formatting continues on the next page (set when it finishes). */
	protected Boundary sectionState;

	protected SectionFormatterBase(FormatState state) {
		this.state = state;
		this.options = state;
	}

	/** Lays the content out and returns it; options tell the caller where it was cut. */
	public FormattedPage format(PageFormatOptions options) throws FormatterException {
		layoutContent();
		initFormatState(options);
		return getLayout();
	}

	protected abstract void layoutContent() throws FormatterException;

	/** What was formatted (the subclasses that build one return it). */
	protected FormattedPage getLayout() {
		return null;
	}

	/** Reports the result of the layout in options. */
	protected void initFormatState(PageFormatOptions options) {
		options.reset();
		options.boundary = cutState != null ? cutState : cutPoint != null ? cutPoint : verticalContinuation != null ? verticalContinuation : formattedObject;
		options.closed = sectionClosed || options.boundary == null && !sectionFull;
		options.exceeded = overflowed;
		options.refit = noFit;
	}

	/** Ends a format pass: the section continues from where its content was cut. */
	public void finishFormatting() {
		if (sectionState == null) {
			sectionState = cutState != null ? cutState : verticalContinuation;
		}
	}

	protected boolean isSectionFull() {
		return sectionFull;
	}

	/** The section needs a new page: it is full. */
	protected boolean needsPageBreak() throws FormatterException {
		return sectionFull;
	}

	/** Only a measuring pass may be repeated; a formatting pass is the final one. */
	protected boolean isFinalPass() {
		return !state.measureOnly && !state.minimalLayout;
	}

	/** The insets of the frame around a subreport: its border. */
	static PageMargins getFrameInsets(CellRange subreportController, SubreportObject reportArea) {
		return reportArea.getAdornmentProperties().getInsets();
	}
}
