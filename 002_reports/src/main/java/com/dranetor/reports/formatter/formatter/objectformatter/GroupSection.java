package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Coordinate;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AxisKind.AxisDirection;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.TotalGroupCell;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A formatted cross-tab (or OLAP grid): the report object holding the grid of its group cells (the grid
 * formatter lays the cells out into it). It is closed where its bottom is, and never starts a
 * page of its own. The grid keeps its row bands (GroupHeaderAreaFormatter), column bands
 * (GroupFooterAreaFormatter), cells, labels and the lines drawn over it; its border lines are
 * taken from the definition's line settings at the grid's geometry.
 */
public class GroupSection extends FormattedReportObject implements FormattedSection {
	private final List rows = new ArrayList();
	private final List columns = new ArrayList();
	private final List cells = new ArrayList();
	/** Label fields placed over a cell area (table layout: the fields of its row/column sections). */
	private final List fields = new ArrayList();
	private final List labels = new ArrayList();
	private final List lines = new ArrayList();
	private CellRange cellRange;
	private boolean minimal;
	private Object renderMode;
	private FormatterContext environment;
	private boolean hasRowLabels;
	private int cellAreaWidth;
	private int cellAreaHeight;
	private long[] rowLabelPositions;
	private long[] columnLabelPositions;

	public GroupSection(Boundary start, Boundary end, CrossTabBase crossTab, CellRange mergedFormat) throws FormatterException {
		super(start, end, crossTab, mergedFormat);
	}

	public boolean isClosed() {
		return isClosedAtBottom();
	}

	public boolean isNewPage() {
		return false;
	}

	/** Sets the data range of the grid and how it is formatted (minimal: sizes only, no labels or lines). */
	public void initialize(CellRange cellRange, boolean minimal, Object renderMode, FormatterContext environment) {
		this.cellRange = cellRange;
		this.minimal = minimal;
		this.renderMode = renderMode;
		this.environment = environment;
	}

	public ReportObject getDefinition() {
		return reportObject;
	}

	private CrossTabBase getGrid() {
		return (CrossTabBase) reportObject;
	}

	/** Where the grid's content starts inside the object: within its border. */
	public Coordinate getOrigin() {
		PageMargins insets = getBorderStyle();
		return new Coordinate(insets.getLeft(), insets.getTop());
	}

	/** Labels are formatted only when the grid is fully formatted. */
	public boolean formatsLabels() {
		return !minimal;
	}

	public boolean isGroupRendered() {
		return formatsLabels();
	}

	public boolean isMergingLabels() {
		return getGrid().usesMergedRowLabels() || getGrid().usesMergedColumnLabels();
	}

	private GridContinuation getContinuation() {
		Boundary previous = getEndBorder();
		return previous instanceof GridContinuation ? (GridContinuation) previous : null;
	}

	/** The first piece of the grid (not a continuation). */
	public boolean isFirstSection() {
		return getContinuation() == null;
	}

	/** The piece shows the grid's leading (left) edge: it is not continued across from a piece on its left. */
	public boolean hasLeadingEdge() {
		GridContinuation continuation = getContinuation();
		return continuation == null || !continuation.isHorizontalContinuation();
	}

	public void setHasRowLabels(boolean hasRowLabels) {
		this.hasRowLabels = hasRowLabels;
	}

	public void setCellAreaWidth(int width) {
		this.cellAreaWidth = width;
	}

	public void setCellAreaHeight(int height) {
		this.cellAreaHeight = height;
	}

	int getCellAreaWidth() {
		return cellAreaWidth;
	}

	int getCellAreaHeight() {
		return cellAreaHeight;
	}

	public void setRowLabelPositions(long[] positions) {
		this.rowLabelPositions = positions;
	}

	public void setColumnLabelPositions(long[] positions) {
		this.columnLabelPositions = positions;
	}

	public void addRow(GroupHeaderAreaFormatter row) {
		rows.add(row);
	}

	public void removeRow(GroupHeaderAreaFormatter row) {
		rows.remove(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public GroupHeaderAreaFormatter getRow(int index) {
		return (GroupHeaderAreaFormatter) rows.get(index);
	}

	public GridBand getRowSection(int index) {
		return (GridBand) rows.get(index);
	}

	public void addColumn(GroupFooterAreaFormatter column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public GroupFooterAreaFormatter getColumn(int index) {
		return (GroupFooterAreaFormatter) columns.get(index);
	}

	public GridBand getColumnSection(int index) {
		return (GridBand) columns.get(index);
	}

	public void addCell(FormattedCell cell) {
		cells.add(cell);
	}

	public void addCell(FormattedField field) {
		fields.add(field);
	}

	public int getCellCount() {
		return fields.size();
	}

	public FormattedField getCell(int index) {
		return (FormattedField) fields.get(index);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public FormattedField getField(int index) {
		return (FormattedField) fields.get(index);
	}

	public void addLabel(FormattedField label) {
		labels.add(label);
	}

	public int getLabelCount() {
		return labels.size();
	}

	public FormattedField getLabel(int index) {
		return (FormattedField) labels.get(index);
	}

	/** The group continues: group is the group, or lies inside it. */
	public boolean isSameGroup(TotalGroupCell group, TotalGroupCell other) {
		return group.getAncestor(other.getLevel()) == other;
	}

	public void addLine(FormattedGridLine line) {
		lines.add(line);
	}

	/** Paints the grid: its cells where their row and column meet, its labels, then its lines. */
	public void paint(Graphics2D g, RenderContext rc) throws FormatterException {
		super.paint(g, rc);
		for (int i = 0; i < cells.size(); i++) {
			FormattedCell cell = (FormattedCell) cells.get(i);
			paintAt(g, rc, cell, getColumn(cell.columnIndex).getPosition().x, getRow(cell.rowIndex).getPosition().y);
		}
		for (int i = 0; i < labels.size(); i++) {
			FormattedField label = (FormattedField) labels.get(i);
			paintAt(g, rc, label, label.getPosition().x, label.getPosition().y);
		}
		for (int i = 0; i < lines.size(); i++) {
			((FormattedGridLine) lines.get(i)).paint(g, rc);
		}
	}

	private static void paintAt(Graphics2D g, RenderContext rc, FormattedObject object, int x, int y) throws FormatterException {
		Graphics2D child = (Graphics2D) g.create();
		try {
			child.translate(Twip.TwipsToPoints(x), Twip.TwipsToPoints(y));
			object.paint(child, rc);
		} finally {
			child.dispose();
		}
	}

	/** Where a band sits along its axis: a row's top, a column's left. */
	public int getObjectOffset(GridBand band) {
		return band.isRow() ? band.getPosition().y : band.getPosition().x;
	}

	/** Continues the grid below: the next piece starts at the first row not placed. */
	public GridContinuation continueVertically(int height, int nextRow, int startColumn, boolean atPageTop) {
		GridContinuation previous = getContinuation();
		int firstColumn = previous == null ? 0 : previous.firstColumn;
		return new GridContinuation(height, previous, nextRow, startColumn, firstColumn, false);
	}

	/** Continues the grid to the right: the next piece starts at nextColumn (advance false: nextColumn is this piece's first column again). */
	public GridContinuation continueHorizontally(int width, int startRow, int nextColumn, boolean advance, int firstColumn) {
		return new GridContinuation(width, getContinuation(), startRow, nextColumn, firstColumn, true);
	}

	private int getCellAreaLeft() {
		return columns.isEmpty() ? getOrigin().x : ((GridBand) columns.get(0)).getPosition().x;
	}

	private int getCellAreaTop() {
		return rows.isEmpty() ? getOrigin().y : ((GridBand) rows.get(0)).getPosition().y;
	}

	/** A line of the grid at a position, or null when the definition does not show it. */
	private DetailSection makeLine(AxisDirection direction, int x, int y, int length) {
		if (!getGrid().isLineVisible(direction)) {
			return null;
		}
		DetailSection line = new DetailSection(getGrid().getLineWidth(direction));
		line.position = new Coordinate(x, y);
		line.length = length;
		return line;
	}

	/** Top of the whole grid. */
	public DetailSection getTopLine() {
		Coordinate origin = getOrigin();
		return makeLine(AxisDirection.COLUMN_LABEL_INNER, origin.x, origin.y, getWidth() - origin.x);
	}

	/** Bottom of the whole grid. */
	public DetailSection getBottomLine() {
		Coordinate origin = getOrigin();
		return makeLine(AxisDirection.HEADER_BOTTOM, origin.x, getCellAreaTop() + cellAreaHeight, getWidth() - origin.x);
	}

	/** Left side of the whole grid. */
	public DetailSection getLeftLine() {
		Coordinate origin = getOrigin();
		return makeLine(AxisDirection.HEADER_SIDE, origin.x, origin.y, getHeight() - origin.y);
	}

	/** Right side of the piece. */
	public DetailSection getRightLine() {
		Coordinate origin = getOrigin();
		return makeLine(AxisDirection.ROW_LABEL_OUTER, getCellAreaLeft() + cellAreaWidth, origin.y, getHeight() - origin.y);
	}

	/** Between the column labels and the cells. */
	public DetailSection getInnerLine() {
		return makeLine(AxisDirection.INNER_HORIZONTAL, getOrigin().x, getCellAreaTop(), getWidth() - getOrigin().x);
	}

	/** Between the row labels and the cells; none without row labels. */
	public DetailSection getCenterLine() {
		if (!hasRowLabels) {
			return null;
		}
		return makeLine(AxisDirection.ROW_LABEL_INNER, getCellAreaLeft(), getOrigin().y, getHeight() - getOrigin().y);
	}

	/** Right end of the cell area. */
	public DetailSection getTrailingLine() {
		return makeLine(AxisDirection.INNER_VERTICAL, getCellAreaLeft() + cellAreaWidth, getCellAreaTop(), cellAreaHeight);
	}

	/** Top of the cell area. */
	public DetailSection getLeadingLine() {
		return makeLine(AxisDirection.COLUMN_LABEL_OUTER, getCellAreaLeft(), getCellAreaTop(), cellAreaWidth);
	}

	/** Bottom of the cell area. */
	public DetailSection getEdgeLine() {
		return makeLine(AxisDirection.BOTTOM_EDGE, getCellAreaLeft(), getCellAreaTop() + cellAreaHeight, cellAreaWidth);
	}

	/** Right of the column labels (the header). */
	public DetailSection getHeaderLine() {
		return makeLine(AxisDirection.RIGHT_EDGE, getCellAreaLeft() + cellAreaWidth, getOrigin().y, getCellAreaTop() - getOrigin().y);
	}

	/** Spacing line above the first piece's header. */
	public DetailSection getHeaderSpacing() {
		return makeLine(AxisDirection.HEADER_SPACING, getOrigin().x, getOrigin().y, getWidth() - getOrigin().x);
	}

	/** Spacing line at the right of the cell area. */
	public DetailSection getFooterSpacing() {
		return makeLine(AxisDirection.FOOTER_SPACING, getCellAreaLeft() + cellAreaWidth, getCellAreaTop(), cellAreaHeight);
	}

	/** Padding line at the left of the cell area. */
	public DetailSection getFooterPadding() {
		return makeLine(AxisDirection.FOOTER_PADDING, getCellAreaLeft(), getCellAreaTop(), cellAreaHeight);
	}

	/** Line under the last row (the group footer). */
	public DetailSection getGroupFooter() {
		return makeLine(AxisDirection.GROUP_FOOTER, getOrigin().x, getCellAreaTop() + cellAreaHeight, getWidth() - getOrigin().x);
	}

	/**
	 * The separators between banded label levels: for rows vertical lines down the row labels, for
	 * columns horizontal lines across the column labels; none at the first band.
	 */
	public List getLabelSeparatorLines(boolean forRows) {
		List result = new ArrayList();
		long[] positions = forRows ? rowLabelPositions : columnLabelPositions;
		if (positions == null) {
			return result;
		}
		Coordinate origin = getOrigin();
		for (int i = 1; i < positions.length; i++) {
			DetailSection line = forRows
					? makeLine(AxisDirection.ROW_LABEL_SEPARATOR, origin.x + (int) positions[i], getCellAreaTop(), cellAreaHeight)
					: makeLine(AxisDirection.COLUMN_LABEL_SEPARATOR, getCellAreaLeft(), origin.y + (int) positions[i], cellAreaWidth);
			result.add(line);
		}
		return result;
	}
}
