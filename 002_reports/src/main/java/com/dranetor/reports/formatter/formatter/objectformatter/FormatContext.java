package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DataRecord;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.dataengine.RecordRange;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.totaller.CrossTabTotals;

import java.util.List;

/**
 * Formats report objects of a report with its data (ReportObjectFormatter): it picks the formatter
 * for the kind of object and returns the formatted object, null when the object is not shown. It
 * also answers where the data stands (the record and section instance being formatted), gives the
 * contexts of subreports and of other data requests, and makes the format states.
 */
public interface FormatContext {
	FormattedPage formatObject(Object reportObject, FormatState formatState, PageFormatOptions pageFormatOptions) throws FormatterException;

	/** Formats the object against the given cell range (a cross-tab cell or label) instead of the current record. */
	FormattedPage dispatchFormat(Object reportObject, CellRange cellRange, FormatState formatState, PageFormatOptions pageFormatOptions) throws FormatterException;

	default FormattedPage formatObject(Object reportObject, CellRange cellRange, FormatState formatState, PageFormatOptions pageFormatOptions) throws FormatterException {
		return dispatchFormat(reportObject, cellRange, formatState, pageFormatOptions);
	}

	/** Formats the report's data section (the whole definition) in the state. */
	FormatResult format(FormatState formatState, PageFormatOptions pageFormatOptions) throws FormatterException;

	FormatContext createForSubreport(SubreportObject subreport, boolean forPageBoundary) throws FormatterException;

	FormatContext withDataOptions(DataRequest dataOption) throws FormatterException;

	RecordSetSource getDataContext();

	boolean hasMoreRecords() throws FormatterException;

	boolean canFormat(ReportObject reportObject) throws FormatterException;

	boolean checkFormattable(ReportObject reportObject, CellRange cellRange) throws FormatterException;

	boolean isPaginated();

	/** Paging is ignored: the report is not paginated. */
	boolean isPagingIgnored();

	FormatState createLayout(FormatterContext formatterContext, TwipSize newMaxSpace, boolean newFormatted, int newNumberAcross, int newAcrossDirection, Boundary newObjectBoundary, Boundary newSectionBoundary, boolean newMarked, boolean newSuppressed, List anchorList, boolean newNewPageBefore);

	FormatState createLayoutFull(FormatterContext formatterContext, TwipSize newMaxSpace, boolean newFormatted, int newNumberAcross, int newAcrossDirection, Boundary newObjectBoundary, Boundary newSectionBoundary, boolean newMarked, boolean newSuppressed, int newMaxLines, List anchorList, boolean newNewGroup, boolean newNewPageBefore);

	/** The state a subreport placed in a section starts in. */
	FormatState createSubreportState(FormatterContext subreportContext, TwipSize size, boolean measureOnly, int pageOffset, boolean horizontalPage, Boundary previousState, Boundary sectionState, Boundary pagingState, boolean newPageBefore, int width, List anchors, Object pageContext);

	/** The state the cells of a grid are formatted in. */
	FormatState createFormatState(Object printContext, Object pageContext, boolean minimal, Object outputContext, Object resourceContext, Boundary previousObject, Boundary parentObject, boolean atPageTop, FormatterContext layoutContext, Object renderMode, boolean showAllFields);

	ReportDefinitionView getDocument();

	/** The number of groups of the report being formatted. */
	default int getGroupCount() {
		return getDocument().getGroupCount();
	}

	RowKey getCursor();

	CursorSource getCursorSource() throws com.dranetor.reports.dataengine.DataEngineException;

	/** Whether the section instance being formatted is suppressed (FormattedSectionObject's isSuppressed). */
	boolean isFirstOfSection() throws FormatterException;

	int getPageNumber();

	IndexPath getIndexPath();

	CrossTabTotals getCrossTab(IndexPath indexPath);

	Object getRowCursor();

	RowKey getSecondary();

	boolean isRepeatingPage();

	boolean isNullValueGrid();

	boolean isPageEmpty() throws FormatterException;

	boolean isSectionEmpty();

	boolean isObjectEmpty();

	FieldValue evaluate(ReportFormula formula) throws com.dranetor.reports.reportdefinition.FieldException;

	DataPosition getCurrentPosition() throws FormatterException;

	/** The group instance (its path) a name of the report part stands for. */
	IndexPath getValueByName(String name) throws FormatterException;

	/** The row path of a record, numbered from 1 in the report's record order; null when no detail shows it. */
	IndexPath getRecordPath(int recordNumber) throws FormatterException;

	/** Moves the data to the group instance at the path; false when there is none. */
	boolean applyValue(IndexPath value, boolean advanceData, int lastRecordNumber) throws FormatterException;

	void setStartingPosition(RecordRange range, int pageOffset) throws FormatterException;

	boolean containsPosition(RecordPosition position) throws FormatterException;

	RecordPosition nextPosition() throws FormatterException;

	boolean isFirstPageOnly() throws FormatterException;

	void writeRecordLocation(ObjectWriter writer, IndexPath path, int pageN, int numPages, int[] horizontalPages) throws SerializationException;

	DataRecord getDataRecord();

	IndexPath getPositionPath() throws com.dranetor.reports.dataengine.DataEngineException;

	void setDataSource(ObjectKey dataSource) throws FormatterException;

	/** The section of the report the current record is in. */
	com.dranetor.reports.reportdefinition.ReportSection getDataSource() throws com.dranetor.reports.dataengine.DataEngineException;

	/** The section being formatted (the one of the current record). */
	default com.dranetor.reports.reportdefinition.ReportSection getSection() throws com.dranetor.reports.dataengine.DataEngineException {
		return getDataSource();
	}

	com.dranetor.reports.common.value.FormulaValue getFormulaValue(com.dranetor.reports.reportdefinition.FieldDefinition fieldDef) throws com.dranetor.reports.reportdefinition.FieldException;

	/** The value of a field at the data's current position (ReportObjectFormatter has it). */
	FieldValue getFieldValue(com.dranetor.reports.reportdefinition.FieldDefinition2 field) throws com.dranetor.reports.reportdefinition.FieldException;

	/** The value of the field as a whole number (0 when it is not a number). */
	default int evaluateInt(com.dranetor.reports.reportdefinition.FieldDefinition2 field) throws com.dranetor.reports.reportdefinition.FieldException {
		FieldValue value = getFieldValue(field);
		return value instanceof com.dranetor.reports.common.value.NumericValue ? ((com.dranetor.reports.common.value.NumericValue) value).getInt() : 0;
	}

	/** The report's section layout settings; a fixed section height makes section heights absolute. */
	default com.dranetor.reports.reportdefinition.SectionLimits getSectionMode() {
		return getDocument().getSectionLimits();
	}

	/** Orphan control does not apply when paging is ignored. */
	default boolean isIgnoringOrphans() {
		return isPagingIgnored();
	}

	/**
	 * The state of a grouped layout inside the parent's: the group, data range, boundary it starts
	 * (and ends) at, key, direction, cuts, flags and level given; its room is not limited.
	 */
	default FormatState createChildState(SectionNaming group, int startRow, DataPosition startPosition, DataPosition endPosition, int origin, Boundary boundary, LayoutKey key, boolean forward, boolean alterAll, List cutList, int flags, int level) {
		FormatState result = new FormatState();
		result.group = group;
		result.startRow = startRow;
		result.startPosition = startPosition;
		result.endPosition = endPosition;
		result.origin = origin;
		result.objectBoundary = boundary;
		result.endBoundary = boundary;
		result.layoutKey = key;
		result.forward = forward;
		result.alterAll = alterAll;
		result.cutList = cutList;
		result.flags = flags;
		result.level = level;
		return result;
	}
}
