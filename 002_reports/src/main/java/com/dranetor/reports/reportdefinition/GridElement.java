package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.Set;

/**
 * A row or column of a grid container: its links (cells) are the ReportObject2 elements, its index
 * is the ReportObject2 layer.
 */
public abstract class GridElement extends ReportObject2
{
	protected DataObjectContainer container = null;
	/** where the row or column area ends (set by the layout). */
	protected BorderDefaults endPoint = BorderDefaults.DEFAULT;

	protected GridElement()
	{
	}

	GridElement(DataObjectContainer container, short index)
	{
		super(container, index);
		this.container = container;
	}

	DataObjectContainer getContainer()
	{
		return this.container;
	}

	short getIndex()
	{
		return getLayer();
	}

	void setIndex(short index)
	{
		setLayer(index);
	}

	/** hook for subclasses that keep names or formulas by index. */
	void indexChanged()
	{
	}

	boolean isVisible()
	{
		return isEnabled();
	}

	boolean isShown()
	{
		return isVisible();
	}

	void addLink(ReportObjectBase2 link)
	{
		addElement(link);
	}

	void insertLink(int i, ReportObjectBase2 link)
	{
		insertElement(i, link);
	}

	void attach(int i, ReportObjectBase2 link)
	{
		insertElement(i, link);
	}

	void removeLink(ReportObjectBase2 link)
	{
		removeElement(link);
	}

	int getLinkCount()
	{
		return getElementCount();
	}

	ReportObjectBase2 getLink(int i)
	{
		return getElement(i);
	}

	TwipSize getExtent()
	{
		return new TwipSize(getTotalWidth(), getTotalHeight());
	}

	void setEndPoint(BorderDefaults endPoint)
	{
		this.endPoint = endPoint;
	}

	ReportObject findObject(ObjectLocator locator)
	{
		return getObjectByKey(locator);
	}

	ReportObject findObject(Formula formula, String name)
	{
		return findObjectByName(formula, name);
	}

	/** records the object's key in the locator; false when the object is not one of this element's. */
	boolean canMoveObject(ReportObject object, ObjectLocator locator)
	{
		return mapObjectToKey(object, locator);
	}

	void collectReferences(Set set, TraversalContext context)
	{
		collectFormulas(set, context);
	}

	void setSection(ReportSection section)
	{
		applyToSection(section);
	}

	void finish()
	{
		finishFieldObject();
	}

	void writeFormat(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
	{
		saveTo(writer);
	}

	void readFormat(RecordReader reader) throws ReportException, SerializationException
	{
		loadFrom(reader);
	}

	/** rows and columns take their paddings from their own links or the defaults. */
	protected ReportObject2 getParent()
	{
		return null;
	}

	/** defined once it holds its field object. */
	public boolean isDefined()
	{
		return this.hasFieldObject;
	}

	/** back to the default sizes of its field and total objects. */
	protected void applyDefaults()
	{
		resetSize();
	}

	protected boolean isWithin(ReportObject object, SizeChangeEvent r)
	{
		SizeChangeEvent b = object.getBounds();
		return b.left >= r.left && b.top >= r.top && b.right <= r.right && b.bottom <= r.bottom;
	}

	protected void setBounds(SizeChangeEvent r)
	{
		this.position = new BorderDefaults(r.left, r.top);
		this.size = new TwipSize(r.right - r.left, r.bottom - r.top);
	}

	protected void setPosition(BorderDefaults position)
	{
		this.position = position;
	}

	/** a row or column handles no events of its own. */
	public boolean processEvent(int msgID)
	{
		return false;
	}

	int getCellCount()
	{
		return getElementCount();
	}

	CrossTabCell getCell(int i)
	{
		return (CrossTabCell)getElement(i);
	}

	// The names ElementContainer and its column counterpart use for the members above: their
	// sections are the links, their format is the format state.

	int getSectionCount()
	{
		return getLinkCount();
	}

	ReportObjectBase2 getSection(int i)
	{
		return getLink(i);
	}

	void attach(ReportObjectBase2 link)
	{
		addLink(link);
	}

	void attachFormat(ReportFieldBase format)
	{
		setFormatState(format);
	}

	protected boolean containsElement(ReportObject object)
	{
		return containsObject(object);
	}

	protected boolean findElementPosition(ReportObject object, ObjectLocator locator)
	{
		return mapObjectToKey(object, locator);
	}

	protected ReportObject findElementAt(ObjectLocator locator)
	{
		return getObjectByKey(locator);
	}

	ReportObject findByName(Formula formula, String name)
	{
		return findObjectByName(formula, name);
	}

	void collectRefs(Set set, TraversalContext context)
	{
		collectFormulas(set, context);
	}

	/** the header of the row or column: its total object. */
	TextObject2 getHeaderObject()
	{
		return getTotalObject();
	}

	/** the width-side counterpart of setChildrenHeight. */
	void setChildrenWidth(int width)
	{
		setChildrenNewSize(width);
	}

	void collectFields(Set fields, boolean includeSpecialFields)
	{
		collectReferences(fields, includeSpecialFields);
	}

	/** the row's or column's name: the name formulas refer to it by. */
	String getName()
	{
		return getFormulaName();
	}

	void setName(String name)
	{
		setFormulaName(name);
	}

	/** the group of a grouped row or column (its format state is a GroupDefinition). */
	GroupOptions2 getGroup()
	{
		return ((GroupDefinition)getFormatState()).getGroup();
	}

	ReportFieldBase getGroupDefinition()
	{
		return getFormatState();
	}

	/** the row or column shows a summary: its format state is a summary field. */
	boolean hasSummary()
	{
		return getFormatState() != null && getFormatState().isSummary();
	}

	// ElementContainer's names for the ReportObject2 serialization steps.

	/** the record form of the base data (read back by readContent). */
	void writeElements(ObjectWriter writer, ReportDefinition model) throws ReportException, SerializationException
	{
		writeTo(writer, model);
	}

	protected void writeElementsBody(ObjectWriter writer, ReportDefinition model) throws ReportException, SerializationException
	{
		writeChildren(writer, model);
	}

	void readContent(RecordReader reader) throws ReportException, SerializationException
	{
		readFrom(reader);
	}

	/** the stream form of the base data (read back by loadState). */
	public void writeTo(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
	{
		saveTo(writer);
	}

	void loadState(RecordReader reader) throws ReportException
	{
		loadFrom(reader);
	}

	/** after formatting: the field and total objects are told (ReportObject2.resetFormulas). */
	protected void activateElements()
	{
		resetFormulas();
	}

	/** before formatting (ReportObject2.prepareFormat). */
	protected void deactivateElements()
	{
		prepareFormat();
	}

	/** the size of the content without paddings. */
	protected TwipSize getContentSize()
	{
		return new TwipSize(this.contentWidth, this.contentHeight);
	}

	/** reads the field and total objects against the section layout (ReportObject2.readFromWithDefs). */
	protected void readElementList(RecordReader reader, SectionLayout.GroupAreaPair layout) throws ReportException, SerializationException
	{
		readFromWithDefs(reader, layout);
	}

	// Frame's and EmbeddedFieldStyle's names for the same two read steps.

	void readHeader(RecordReader reader) throws ReportException, SerializationException
	{
		readContent(reader);
	}

	void readBody(RecordReader reader, SectionLayout.GroupAreaPair layout) throws ReportException, SerializationException
	{
		readElementList(reader, layout);
	}

	// The formatter's names: a row or column of the grid is a group's label (its field object)
	// and total label (its total object).

	FieldObject getLabelField()
	{
		return getFieldObject();
	}

	public int getLabelWidth()
	{
		return getFieldObjectWidth();
	}

	public int getLabelHeight()
	{
		return getFieldObjectHeight();
	}

	public int getTotalLabelWidth()
	{
		return getTotalObjectWidth();
	}

	public int getTotalLabelHeight()
	{
		return getTotalObjectHeight();
	}

	public boolean isRowGroup()
	{
		return this instanceof ReportField;
	}

	public boolean isColumnGroup()
	{
		return this instanceof ObjectFormat;
	}

	public ReportDefinitionView getDefinitionView()
	{
		return this.container.getDefinition();
	}

	/** whether the row or column has a total label (its total object). */
	public boolean hasTotalLabel(int level)
	{
		return getTotalObject() != null;
	}

	/** the group definition (format state): ChangeCrossTabGroupSortCommand's name. */
	ReportFieldBase getObject()
	{
		return getFormatState();
	}

	// The styles and offsets a row or column keeps besides its links: a row turned into a
	// column (and back) takes them over.

	/** styles of the row or column: border, fill, font, and the one its cells show. */
	protected FieldStyle borderStyle = null;
	protected FieldStyle fillStyle = null;
	protected FieldStyle fontStyle = null;
	protected FieldStyle cellStyle = null;
	/** space above and below the labels, and the insets on the left and right. */
	protected int topOffset = 0;
	protected int bottomOffset = 0;
	protected int leftInset = 0;
	protected int rightInset = 0;

	FieldStyle getBorderStyle()
	{
		return this.borderStyle;
	}

	FieldStyle getFillStyle()
	{
		return this.fillStyle;
	}

	FieldStyle getFontStyle()
	{
		return this.fontStyle;
	}

	FieldStyle getCellStyle()
	{
		return this.cellStyle;
	}

	/** the field object takes the cell style. */
	void applyCellStyle()
	{
		initFieldObject(this.cellStyle);
	}

	/** the origin is the position of the row or column. */
	BorderDefaults getOrigin()
	{
		return this.position;
	}

	int getTopOffset()
	{
		return this.topOffset;
	}

	int getBottomOffset()
	{
		return this.bottomOffset;
	}

	int getLeftInset()
	{
		return this.leftInset;
	}

	int getRightInset()
	{
		return this.rightInset;
	}

	int getVerticalPadding()
	{
		return getTopPadding();
	}

	int getHorizontalPadding()
	{
		return getLeftPadding();
	}

	/** the margin beside the labels: the left inset. */
	int getHorizontalMargin()
	{
		return this.leftInset;
	}

	/** the area left after the labels ends at layout. */
	protected void layoutElements(BorderDefaults layout)
	{
		this.endPoint = layout;
	}

	/** rows and columns have no labels of their own to widen. */
	protected void adjustWidths()
	{
	}

	// The text layout of an OLAP grid row or column (EmbeddedFieldStyle / Frame): a row turned
	// into a column takes it over.

	protected int horizontalAlignment = 0;
	protected int justification = 0;
	protected int verticalAlignment = 0;
	protected int readingOrder = 0;
	protected int borders = 0;
	protected int paragraphSpacing = 0;
	/** space between the items of the row or column. */
	protected int itemGap = 0;
	protected boolean canGrow = false;
	protected int reserved = 0;
	/** the id the next item added gets. */
	protected int nextId = 0;

	int getHorizontalAlignment()
	{
		return this.horizontalAlignment;
	}

	int getJustification()
	{
		return this.justification;
	}

	int getVerticalAlignment()
	{
		return this.verticalAlignment;
	}

	int getReadingOrder()
	{
		return this.readingOrder;
	}

	int getBorders()
	{
		return this.borders;
	}

	int getParagraphSpacing()
	{
		return this.paragraphSpacing;
	}

	int getItemGap()
	{
		return this.itemGap;
	}

	boolean getCanGrow()
	{
		return this.canGrow;
	}

	int getReserved()
	{
		return this.reserved;
	}

	int getNextId()
	{
		return this.nextId;
	}

	// What an OLAP grid column (Frame) hands to the row made from it (EmbeddedFieldStyle).

	/** id of the field the row or column shows. */
	protected int fieldId = 0;
	protected int width = 0;
	protected int height = 0;
	protected int flags = 0;
	protected java.awt.Color borderColor = null;
	/** the name suggested for the row or column. */
	protected String nameHint = null;
	/** place of the row or column in the grid. */
	protected int gridPosition = 0;
	/** the section the row or column belongs to. */
	protected ReportSection sectionRef = null;
	protected int offset = 0;

	int getFieldId()
	{
		return this.fieldId;
	}

	int getWidth()
	{
		return this.width;
	}

	int getHeight()
	{
		return this.height;
	}

	int getFlags()
	{
		return this.flags;
	}

	java.awt.Color getBorderColor()
	{
		return this.borderColor;
	}

	String getNameHint()
	{
		return this.nameHint;
	}

	int getGridPosition()
	{
		return this.gridPosition;
	}

	ReportSection getSectionRef()
	{
		return this.sectionRef;
	}

	int getOffset()
	{
		return this.offset;
	}

	/** every cell of the row or column gets the bottom (top/bottom) and right (left/right) border flags. */
	void setBorderFlags(int topBottom, int leftRight)
	{
		int count = getCellCount();
		for (int i = 0; i < count; i++) {
			CrossTabCell cell = getCell(i);
			cell.setBottomBorder(topBottom);
			cell.setRightBorder(leftRight);
		}
	}

	/** the label of the row or column is its total object. */
	void setLabel(TextObject2 label)
	{
		setTotalObject(label);
	}

	/** the style the cells show. */
	void setStyle(FieldStyle style)
	{
		this.cellStyle = style;
		applyCellStyle();
	}

	/** the margin above the labels: the top offset. */
	int getMarginHeight()
	{
		return this.topOffset;
	}

	/** the header of a row or column is its total object, paddings included. */
	int getHeaderWidth()
	{
		return getTotalObjectWidth();
	}

	int getHeaderHeight()
	{
		return getTotalObjectHeight();
	}

	/** the grand total row or column spans its whole width, paddings included. */
	int getGrandTotalWidth()
	{
		return getTotalWidth();
	}

	/** takes the object when it is this row's or column's field or total object: it gets the bounds. */
	boolean placeChildAt(ReportObject object, SizeChangeEvent bounds)
	{
		if (object == null || (object != getFieldObject() && (Object)object != getTotalObject())) {
			return false;
		}
		// The size is stored as it is: a grid object's own setSize hands it back to the grid.
		object.setPosition(bounds.getPosition());
		object.size = bounds.getSize();
		return true;
	}

	void setObjectBounds(FieldObject object, SizeChangeEvent bounds)
	{
		object.setBounds(bounds);
	}

	/** the layout position refs placeItem gives the row or column (left edge and header). */
	protected PositionRef leftRef = null;
	protected PositionRef headerRef = null;

	void setLeft(PositionRef left)
	{
		this.leftRef = left;
	}

	void setHeader(PositionRef header)
	{
		this.headerRef = header;
	}

	/** an object in one of this element's cells takes the bounds; false when no cell holds it. */
	boolean resize(ReportObject object, SizeChangeEvent bounds)
	{
		for (int i = 0, n = getLinkCount(); i < n; i++) {
			ReportObjectBase2 link = getLink(i);
			for (int j = 0, m = link.getElementTotal(); j < m; j++) {
				if (link.getElementAt(j) == object) {
					object.setBounds(bounds);
					return true;
				}
			}
		}
		return false;
	}
}
