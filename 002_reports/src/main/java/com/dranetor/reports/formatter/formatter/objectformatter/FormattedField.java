package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.Coordinate;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AxisKind.AxisDirection;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.TotalGroupCell;

/**
 * A label of a cross-tab grid: the formatted label field or text of one row or column group
 * (or an empty placeholder of the label's size), placed at a position in the grid and spanning
 * the cells from its start cell (row, column) to its end cell. Its horizontal and vertical
 * borders are the grid's label lines drawn along its top and left edges.
 */
public class FormattedField extends FormattedObject implements Cloneable {
	/** The edges of a label that always get their border line. */
	public enum Edge { ROW_EDGE, COLUMN_EDGE }

	private final GroupSection grid;
	final TotalGroupCell totalGroup;
	/** The content was formatted before the label had its final size. */
	boolean needsReformat;
	private FormattedPage formattedContent;
	private Coordinate position = new Coordinate(0, 0);
	private int startRow;
	private int startColumn;
	private int endRow;
	private int endColumn;
	private int topPadding;
	private int bottomPadding;
	private int leftPadding;
	private int rightPadding;
	private boolean rowEdge;
	private boolean columnEdge;
	private Object labelStyle;
	private AdornmentProperties format;
	/** The page column the field falls in (1 based) and whether it is counted per section. */
	private int pageColumn;
	private boolean sectionColumns;

	/** An empty label of the given size (the content is formatted later, if at all). */
	public FormattedField(GroupSection grid, TwipSize size, TotalGroupCell group, boolean needsReformat) {
		super(null, null);
		this.grid = grid;
		this.totalGroup = group;
		this.needsReformat = needsReformat;
		setSize(size);
	}

	/** A label showing formatted content, sized as the content. */
	public FormattedField(GroupSection grid, FormattedPage content, TotalGroupCell group) {
		this(grid, content, group, true);
	}

	public FormattedField(GroupSection grid, FormattedPage content, TotalGroupCell group, boolean needsReformat) {
		this(grid, content.getAdjustedSize(), group, needsReformat);
		this.formattedContent = content;
	}

	/** A copy of the field (ObjectContainer repeats fields across columns with copies). */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public TotalGroupCell getTotalGroup() {
		return totalGroup;
	}

	/** A label of a row group (else of a column group). */
	public boolean isRowLabel() {
		return totalGroup != null && !totalGroup.isColumn();
	}

	public FormattedPage getFormattedContent() {
		return formattedContent;
	}

	public void setFormattedContent(FormattedPage content) {
		this.formattedContent = content;
	}

	/** The content as a formatted object (null when there is none). */
	public FormattedObject getContent() {
		return formattedContent instanceof FormattedObject ? (FormattedObject) formattedContent : null;
	}

	/** The report object the label shows: that of its content. */
	public Object getReportObject() {
		return formattedContent == null ? null : formattedContent.getReportObject();
	}

	/** The label's format: the adornments of its group's format. */
	public AdornmentProperties getFormat() {
		return format;
	}

	public void setFormat(AdornmentProperties format) {
		this.format = format;
	}

	public void setLabelStyle(Object labelStyle) {
		this.labelStyle = labelStyle;
	}

	/** Sizes the content to the label once its span and size are final. */
	public void finishLayout() {
		FormattedObject content = getContent();
		if (content != null) {
			content.setSize(new TwipSize(getWidth() - leftPadding - rightPadding, getHeight() - topPadding - bottomPadding));
		}
	}

	/** The size the label's content is formatted at: the label without its padding. */
	public TwipSize getCellSize() {
		return new TwipSize(getWidth() - leftPadding - rightPadding, getHeight() - topPadding - bottomPadding);
	}

	/** Width the content needs with the padding (the label's width when it has no content). */
	public int getContentWidth() {
		if (formattedContent == null) {
			return getWidth();
		}
		return formattedContent.getAdjustedSize().getWidth() + leftPadding + rightPadding;
	}

	public Coordinate getPosition() {
		return position;
	}

	public void setPosition(Coordinate position) {
		this.position = position;
	}

	public void setPosition(BorderDefaults position) {
		this.position = new Coordinate(position.x, position.y);
	}

	/** Moves the left edge, keeping the right edge where it is. */
	public void setLeft(int left) {
		int right = position.x + getWidth();
		position = new Coordinate(left, position.y);
		setWidth(right - left);
	}

	/** Moves the top edge, keeping the bottom edge where it is. */
	public void setTop(int top) {
		int bottom = position.y + getHeight();
		position = new Coordinate(position.x, top);
		setHeight(bottom - top);
	}

	/** Moves the right edge (the width changes). */
	public void setRight(int right) {
		setWidth(right - position.x);
	}

	/** Moves the bottom edge (the height changes). */
	public void setBottom(int bottom) {
		setHeight(bottom - position.y);
	}

	public void setTopPadding(int padding) {
		this.topPadding = padding;
	}

	public void setBottomPadding(int padding) {
		this.bottomPadding = padding;
	}

	public void setLeftPadding(int padding) {
		this.leftPadding = padding;
	}

	public void setRightPadding(int padding) {
		this.rightPadding = padding;
	}

	public void setEdge(Edge edge, boolean on) {
		if (edge == Edge.ROW_EDGE) {
			rowEdge = on;
		} else {
			columnEdge = on;
		}
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public void setStartRow(int row) {
		this.startRow = row;
	}

	public void setStartColumn(int column) {
		this.startColumn = column;
	}

	public void setEndRow(int row) {
		this.endRow = row;
	}

	public void setEndColumn(int column) {
		this.endColumn = column;
	}

	public void setStartCell(int row, int column) {
		this.startRow = row;
		this.startColumn = column;
	}

	public void setEndCell(int row, int column) {
		this.endRow = row;
		this.endColumn = column;
	}

	/** The rows the label spans. */
	public void setRowRange(int start, int end) {
		this.startRow = start;
		this.endRow = end;
	}

	/** The columns the label spans. */
	public void setColumnRange(int start, int end) {
		this.startColumn = start;
		this.endColumn = end;
	}

	/** Sets the page column the field falls in. */
	public void setColumn(int column, boolean sectionColumns) {
		this.pageColumn = column;
		this.sectionColumns = sectionColumns;
	}

	/** The border along the label's top, or null when the grid does not show that label line. */
	public DetailSection getHorizontalBorder() {
		return makeBorder(isRowLabel() ? AxisDirection.ROW_LABEL_HORIZONTAL : AxisDirection.COLUMN_LABEL_SEPARATOR, rowEdge, getWidth());
	}

	/** The border along the label's left side, or null when the grid does not show that label line. */
	public DetailSection getVerticalBorder() {
		return makeBorder(isRowLabel() ? AxisDirection.ROW_LABEL_SEPARATOR : AxisDirection.COLUMN_LABEL_VERTICAL, columnEdge, getHeight());
	}

	private DetailSection makeBorder(AxisDirection direction, boolean edge, int length) {
		CrossTabBase definition = (CrossTabBase) grid.getDefinition();
		if (!edge && !definition.isLineVisible(direction)) {
			return null;
		}
		DetailSection line = new DetailSection(definition.getLineWidth(direction));
		line.position = position;
		line.length = length;
		return line;
	}
}
