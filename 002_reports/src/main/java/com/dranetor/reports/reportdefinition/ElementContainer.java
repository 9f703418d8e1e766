/*
 * Keeps a cross-tab row field together with a column of text labels built from the summaries of
 * the owning cross-tab grid, with a group definition as its format state. The labels are created
 * by loadElements or insertElement and evened out by adjustWidths. layoutElements places them left
 * of the row content, and getContentSize takes their width off the content width. They are reached
 * through locator positions from 2 upward, after the positions the base class handles. Two
 * serialized forms exist: a record pair 210/211 whose first record holds the label count, and a
 * stream form where each label is followed by its position and size; each read must follow the
 * order of its matching write.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ElementContainer extends ReportField
{
	/**
	 * Holds TextObject2 labels in list order; insertElement adds a label at its summary's index,
	 * so a list built by loadElements and insertElement follows summary order.
	 */
	private List elements = new ArrayList();

	/**
	 * Creates an empty ElementContainer whose format belongs to the specified report definition view.
	 */
	private ElementContainer(ReportDefinitionView target)
	{
		// Only loadFrom uses this constructor, and the container is set afterwards by
		// readElements.
		this.formatState = new GroupDefinition(target);
		CommonUtil.Assert.check(this.formatState != null);
	}

	/**
	 * Creates a new ElementContainer object.
	 */
	ElementContainer(CrossTabGrid grid, short col)
	{
		super(grid, col);
		this.formatState = new GroupDefinition(grid.getDefinition());
		CommonUtil.Assert.check(this.formatState != null);
	}

	/**
	 * Creates a new ElementContainer object that takes over the state of the specified grid container.
	 */
	ElementContainer(GridContainer cont)
	{
		this.formatState = cont.getFormat();
		int size = cont.getSectionCount();
		for(int i=0; i<size; i++)
		{
			this.addLink(cont.getSection(i));
		}
		// Sections are linked first so that attachElements can apply properties to each of them.
		attachElements();

		this.container = cont.getContainer();
		this.borderStyle = cont.getBorderStyle();
		this.fillStyle = cont.getFillStyle();
		this.fontStyle = cont.getFontStyle();
		this.cellStyle = cont.getCellStyle();
		this.applyCellStyle();

		this.setIndex(cont.getIndex());
		this.position = cont.getOrigin();
		this.topOffset = cont.getTopOffset();
		this.bottomOffset = cont.getBottomOffset();

		this.leftInset = cont.getLeftInset();
		this.rightInset = cont.getRightInset();
	}

	void attach(ReportObjectBase2 element)
	{
		super.attach(element);
		// The cast requires attached elements to be ReportObjectListSection; each one gets its
		// properties applied as soon as it is attached.
		this.initElement((ReportObjectListSection)element);
	}

	void dispose()
	{
		// Labels are reset and dropped before the base class disposes the rest.
		this.removeAllElements();
		super.dispose();
	}

	private GroupDefinition getFormat()
	{
		CommonUtil.Assert.check(this.formatState != null);
		return (GroupDefinition)this.formatState;
	}

	void attachFormat(ReportFieldBase field)
	{
		super.attachFormat(field);
		// The field must be a GroupDefinition; its group becomes this container's group and drives
		// a fresh unique name.
		this.assignUniqueName(((GroupDefinition)field).getGroup());
	}

	GroupOptions2 getFormatTarget()
	{
		return this.getFormat().getGroup();
	}

	void assignUniqueName(GroupOptions2 group)
	{
		GroupDefinition definition = this.getFormat() ;
		definition.setGroup(group, this);

		// The source value's name is tried as is, then with "_0", "_1" and so on; for example, if
		// "Region" and "Region_0" already exist in the grid, the loop stops at "Region_1". The
		// duplicate check is passed this field's index plus one.
		String baseName = this.formatState.getSourceValue().getName();
		String uniqueName = baseName;
		int count = 0;
		while (CrossTabGrid.hasDuplicateName((CrossTabGrid)this.container, uniqueName, this.getIndex() + 1, true))
		{
			uniqueName = baseName + "_" + count++;
		}

		this.setName(uniqueName);
		// After renaming, every section gets its properties applied again.
		this.attachElements();
	}

	private void attachElements()
	{
		int size = this.getSectionCount();

		for (int i = 0; i < size; i++)
		{
			this.initElement((ReportObjectListSection)this.getSection(i));
		}
	}

	private void initElement(ReportObjectListSection section)
	{
		section.applyPropertiesToAll();
	}

	/**
	 * The object whose size holds the row's summary: the row itself (its total object and content
	 * size, ReportObject2.computeTotalBounds), or null while it has no total object.
	 */
	ReportObject2 getSummaryObject()
	{
		return this.totalObject != null ? this : null;
	}

	// Checks whether the row at the specified index may be removed: any row but the last,
	// or the last one when the container has no child grids.
	public boolean allowsRemovalAt(int index)
	{
		// Example: with 4 rows, indexes 0 to 2 may always be removed, and index 3 only when the
		// container has no child grids.
		if(index!=this.container.getRowCount()-1)
		{
			return true;
		}
		else
		{
			return this.container.getChildGridCount() == 0;
		}
	}

	protected void activateElements()
	{
		int size = this.getLabelCount();

		for (int i = 0; i < size; i++)
		{
			TextObject2 element = this.getLabelAt(i);

			if (element != null)
			{
				element.onAfterFormat();
			}
		}

		super.activateElements();
	}

	protected void deactivateElements()
	{
		int size = this.getLabelCount();

		for (int i = 0; i < size; i++)
		{
			TextObject2 element = this.getLabelAt(i);

			if (element != null)
			{
				element.onBeforeFormat();
			}
		}

		super.deactivateElements();
	}

	protected boolean containsElement(ReportObject target)
	{
		int size = this.getLabelCount();
		for (int i = 0; i < size; i++)
		{
			// A null target never matches a label and falls through to the base class.
			if (target != null && target.equals(this.getLabelAt(i)))
			{
				return true;
			}
		}

		return super.containsElement(target);
	}

	protected boolean findElementPosition(ReportObject target, ObjectLocator place)
	{
		int size = this.getLabelCount();
		for (int i = 0; i < size; i++)
		{
			if (target != null && target.equals(this.getLabelAt(i)))
			{
				// Labels occupy locator positions from 2 upward, and lower positions belong to the
				// base class; label 0 maps to position 2, and findElementAt reverses the mapping.
				place.position = i+2;
				return true;
			}
		}

		return super.findElementPosition(target, place);
	}

	protected ReportObject findElementAt(ObjectLocator place)
	{
		if (place.position < 2)
		{
			return super.findElementAt(place);
		}
		// Example: with 3 labels, positions 2 to 4 return labels 0 to 2 and position 5 returns
		// null.
		if (place.position - 2 >= this.getLabelCount())
		{
			return null;
		}
		return this.getLabelAt(place.position - 2);
	}

	protected void layoutElements(BorderDefaults layout)
	{
		int size = this.elements.size();
		if (size > 0)
		{
			CrossTabBase xBox = this.getContainer().getCrossTab();
			CommonUtil.Assert.check(xBox != null);

			// Labels form one column left of the layout point. Example: with layout x 5000,
			// hSpacing 100 and a first-label width 1000, every label's left is 3900; the first top
			// is the field's y plus top offset plus vertical padding, and each next label sits its
			// height plus one padding lower.
			int h = this.getTopOffset() + this.getVerticalPadding();
			int hSpacing = this.getHorizontalMargin() + this.getHorizontalPadding();

			BorderDefaults offset = layout.offsetX(-1 * hSpacing);

			int max = 0;

			TextObject2 element = (TextObject2)this.elements.get(0);
			CommonUtil.Assert.check(element != null);
			// The first label's width sets the column's x for every label; adjustWidths makes all
			// label widths equal.
			int elementWidth = element.getWidth4();

			int sum = 0;

			int x = offset.x - elementWidth;
			int y = this.position.y + h;

			for (int i = 0; i < size; i++)
			{
				element = (TextObject2)this.elements.get(i);
				CommonUtil.Assert.check(element != null);
				element.setLeft(x);
				element.setTop(y);
				y += this.getVerticalPadding() + element.getHeight3();
			}

			// Remaining area lies left of the element column and the cross-tab spacing.
			layout = offset.offsetX(-1 * (hSpacing+elementWidth));
			layout = layout.offsetX(-1 * xBox.getSpacingOf(AxisKind.AxisDirection.horizontal));
		}

		// With no labels the layout passes through unchanged; in the example above it reaches the
		// base class at 4900 - 1100 = 3800, less the cross-tab horizontal spacing.
		super.layoutElements( layout);
	}

	protected void adjustWidths()
	{
		super.adjustWidths();

		// Section 0 supplies the heights; without it the labels keep their current sizes.
		ReportObjectListSection section = (ReportObjectListSection)this.getSection(0);
		if (section == null)
		{
			return;
		}
		CommonUtil.Assert.check(section!=null);

		int maxWidth = 0;
		int count;
		int i;

		count = this.getLabelCount();
		for (i=0; i<count; i++)
		{
			CommonUtil.Assert.check(section.getChildList().count()==0);

			// Label i takes the height of the section's element i, so the section must hold at
			// least as many elements as there are labels.
			int backWidth = section.getElementAt(i).getHeight3();
			TextObject2 inner;
			inner = this.getLabelAt(i);

			if (inner.getWidth4() > maxWidth)
			{
				maxWidth = inner.getWidth4();
			}

			this.getLabelAt(i).setHeight(backWidth);
		}

		// A second pass gives every label the widest width found in the first pass.
		count = this.getLabelCount();
		for (i = 0; i < count; i++)
		{
			this.getLabelAt(i).setWidth(maxWidth);
		}
	}

	public List getElements()
	{
		return this.elements;
	}

	void loadElements(FieldStyle newStyle)
	{
		// Rebuilds the list from scratch: one label per grid summary, named after the summary's
		// left operand base name and given the default size.
		this.elements.clear();
		CrossTabGrid grid = (CrossTabGrid)this.getContainer();
		CommonUtil.Assert.check(grid != null);
	
		CrossTabReportObject crossTab = (CrossTabReportObject)grid.getCrossTab();
		CommonUtil.Assert.check(crossTab != null);
		int summaryCount = grid.getSummaryCount();

		for (int i=0; i<summaryCount; i++)
		{
			SummaryField2 summary = (SummaryField2)grid.getSummary(i);
			FieldDefinition2 dataField = summary.getLeftOperand();
			CommonUtil.Assert.check(dataField != null);

			TextObject2 copy = TextObject2.create(crossTab, dataField.getBaseName(), newStyle);
			CrossTabReportObject.applyDefaultSize( crossTab.getReportDefinition(), copy);
			this.elements.add(copy);
		}
	}

	private void setElements(List elements)
	{
		this.elements.clear();
		int size = elements.size();
		for(int i=0; i<size; i++)
		{
			TextObject2 copy = (TextObject2)elements.get(i);
			CrossTabReportObject.applyDefaultSize((ReportDefinition)(this.getContainer().getDefinition()),copy);
			this.elements.add(copy);
		}
	}

	void insertElement(int field, FieldStyle newStyle)
	{
		CrossTabGrid grid = (CrossTabGrid)this.getContainer();
		CommonUtil.Assert.check(grid != null);

		CrossTabReportObject crossTab = (CrossTabReportObject)grid.getCrossTab();
		CommonUtil.Assert.check(crossTab != null);

		// field must be below the summary count and, for List.add, no greater than the current
		// label count.
		CommonUtil.Assert.check(field < grid.getSummaryCount());
		SummaryField2 summary = (SummaryField2)grid.getSummary(field);
		FieldDefinition2 dataField = summary.getLeftOperand();
		CommonUtil.Assert.check(dataField != null);

		TextObject2 copy = TextObject2.create(crossTab, dataField.getBaseName(), newStyle);
		CrossTabReportObject.applyDefaultSize((ReportDefinition)(grid.getDefinition()), copy);
		if (this.elements.size() > 0)
		{
			// A new label takes the first label's width so the column stays even; the very first
			// label keeps its default width.
			copy.setWidth(((TextObject2)this.elements.get(0)).getWidth4());
		}


		this.elements.add(field, copy);
	}

	void removeElement(int index)
	{
		CommonUtil.Assert.check(index < this.elements.size());

		ReportObject element = (ReportObject)this.elements.remove(index);
		// The index must lie inside the list; the removed label is reset after leaving it.
		element.reset();

		return;
	}

	private void swapElements(int first, int second)
	{
		TextObject2 temp = (TextObject2)this.elements.get(first);
		CommonUtil.Assert.check(temp != null);

		this.elements.set(first, this.elements.get(second));
		this.elements.set(second, temp);
		return;
	}

	void removeAllElements()
	{
		Iterator i = this.elements.iterator();

		while (i.hasNext())
		{
			ReportObject element = (ReportObject)i.next();
			// Removing through the iterator before reset keeps the iteration valid while the list
			// empties.
			i.remove();
			element.reset();
		}
	}

	public boolean hasElements()
	{
		if(this.elements.size()==0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public int getLabelCount()
	{
		return this.elements.size();
	}

	public TextObject2 getLabelAt(int index)
	{
		// An index at or past the end yields null rather than an exception; a negative index still
		// throws from the list.
		if (index >= this.elements.size())
		{
			return null;
		}
		return (TextObject2)this.elements.get(index);
	}

	final ReportObject findByName(Formula formula, String property)
	{
		ReportObject element = super.findByName(formula, property);
		if (element != null)
		{
			return element;
		}

		int size = this.getLabelCount();

		for (int i=0; i<size; i++)
		{
			TextObject2 inner = this.getLabelAt(i);

			if (inner != null)
			{
				// Matches by identity of the formula object stored for the property, and is tried
				// only after the base class finds nothing.
				if (inner.getObjectProperties().getFormula(property) == formula)
				{
					return (ReportObject)inner;
				}
			}
		}

		return null;
	}

	private SizeChangeEvent getElementImage(int index)
	{
		TextObject2 element = this.getLabelAt(index);
		return element != null ? element.getAdornedBounds() : null;
	}

	public int getElementWidth(int index)
	{
		TextObject2 element = this.getLabelAt(index);
		if (element != null)
		{
			// Returns the label's height plus vertical padding on both sides, or zero when no
			// label exists at the index; e.g. height 240 with padding 20 gives 280.
			return element.getHeight3() + 2 * this.getVerticalPadding();
		}
		return 0;
	}

	public int getElementHeight(int index)
	{
		TextObject2 element = this.getLabelAt(index);
		if (element != null)
		{
			// Returns the label's width plus horizontal margin and padding on both sides; e.g.
			// width 1000, margin 30 and padding 20 give 1100.
			return element.getWidth4() + 2 * this.getHorizontalMargin() + 2 * this.getHorizontalPadding();
		}
		return 0;
	}

	/** the row shows a total part: its summary labels. */
	boolean hasTotal()
	{
		return this.hasElements();
	}

	/** the vertical extent of the label at the index (see getElementWidth). */
	int getElementExtent(int index)
	{
		return this.getElementWidth(index);
	}

	public int getFirstElementHeight()
	{
		ReportObjectListSection areaInfo = (ReportObjectListSection)this.getSection(0);
		CommonUtil.Assert.check(areaInfo!=null);

		// Section 0 must exist.
		return  areaInfo.getBounds().getHeight();
	}

	protected TwipSize getContentSize()
	{
		TwipSize size = super.getContentSize();

		int width = size.cx;
  
		DataObjectContainer container = this.getContainer();
		CommonUtil.Assert.check(container!=null);

		CrossTabBase xBox = container.getCrossTab();
		CommonUtil.Assert.check(xBox != null);

		if (this.hasElements())
		{
			// The label column and the cross-tab horizontal spacing are taken off the width; e.g.
			// 6000 wide with getElementHeight(0) at 1100 and spacing 100 leaves 4800.
			width -= (this.getElementHeight(0) + xBox.getSpacingOf(AxisKind.AxisDirection.horizontal));
		}

		return new TwipSize(width, size.cy);
	}

	void writeElements(ObjectWriter w, ReportDefinition definition) throws ReportException, SerializationException
	{
		// Record 210 carries the base-class content followed by the label count, which
		// readElements uses to size the list before the label bodies are read.
		w.startRecord(210, 1792, 1);

		super.writeElements(w, definition);
		w.writeInt(this.elements.size());
		w.endRecord();

		// Label bodies follow the header record, and an empty record 211 closes the group.
		this.writeElementsBody(w, definition);

		w.startRecord(211, 1792, 0);
		w.endRecord();
		return;
	}

	void loadState(RecordReader r) throws ReportException
	{
		super.loadState(r);

		CrossTabBase xBox;

		// Stream form: the count, then for each label its object data, position and size, in the
		// order writeTo writes them; labels are appended to the current list.
		int count = r.readInt();

		xBox = this.container.getCrossTab();
		ReportSection section = xBox.getSection();

		for (int i=0; i<count; i++)
		{
			TextObject2 copy = (TextObject2)FieldSerializer.readObject(r,section);
			copy.loadFromStream(r, xBox);
			copy.setPosition(BorderDefaults.readFrom(r));
			copy.setSize(TwipSize.LoadFrom(r));

			// Registration is refreshed only when the report options map the label's key to this
			// very label object.
			if (copy.getRegistryKey() != null && xBox.getReportOptions().lookup(copy.getRegistryKey()) == copy)
			{
				copy.refreshRegistration();
			}
			this.elements.add(copy);
		}
		return;
	}

	public void writeTo(ObjectWriter w) throws ReportException, SerializationException, ReportLoadException
	{
		super.writeTo(w);

		int size = this.elements.size();

		w.writeInt(size);

		for (int i=0; i<size; i++)
		{
			TextObject2 element = (TextObject2)this.elements.get(i);
			element.writeTo(w);

			BorderDefaults extents = element.getPosition();
			extents.writeTo(w);

			TwipSize elementSize = element.getSize();
			elementSize.saveContentsIn(w);
		}
		return;
	}

	protected void writeElementsBody(ObjectWriter w, ReportDefinition definition) throws ReportException, SerializationException
	{
		super.writeElementsBody(w, definition);
		int size = this.elements.size();

		// Write out each element.
		for (int i=0; i<size; i++)
		{
			TextObject2 element = (TextObject2)this.elements.get(i);
			element.writeContent(w, definition);
		}
		return;
	}

	static ElementContainer loadFrom(RecordReader r, DataObjectContainer container, SectionLayout.GroupAreaPair layout) throws ReportException, SerializationException
	{
		// The container is set only in readElements.
		ElementContainer ec = new ElementContainer(container.getDefinition());
		CommonUtil.Assert.check(ec != null);
		ec.readElements(r, container, layout);
		return ec;
	}

	void readElements(RecordReader r, DataObjectContainer container, SectionLayout.GroupAreaPair layout) throws ReportException, SerializationException
	{
		this.container = container;
		CommonUtil.Assert.check(this.container != null);

		r.readRecordHeader(210, 1792, 101);
		super.readContent(r);

		int listSize =0;
		// A record that ends before the count yields no labels.
		if (r.bytesRemaining() > 0)
		{
			listSize = r.readInt();
		}

		// Placeholders, filled in by readElementList.
		for(int i=0; i<listSize; i++)
		{
			// Null placeholders pass the count to readElementList through getLabelCount, which
			// then replaces each one by index.
			this.elements.add(null);
		}

		r.endRecord();
		this.readElementList(r, layout);
		r.readRecordHeader(211, 1792, 101);
		r.endRecord();
	}

	// Reads in the elements for this element container.
	protected void readElementList(RecordReader r, SectionLayout.GroupAreaPair layout) throws ReportException, SerializationException
	{
		super.readElementList(r, layout);

		int size = this.getLabelCount();

		if (size > 0)
		{
			DataObjectContainer container = this.getContainer();
			CommonUtil.Assert.check(container!=null);

			CrossTabBase xBox = container.getCrossTab();
			CommonUtil.Assert.check(xBox != null);

			TextObject2 element;

			ReportDefinition rd = xBox.getReportDefinition();

			for (int i=0; i<size; i++)
			{
				// Labels are read one after another in list order, replacing placeholder i.
				element = (TextObject2)TextObject2.createFromReader(r, rd, xBox);
				this.elements.set(i, element);
			}
		}

		return;
	}

	public void collectRefs(Set refs, TraversalContext ct)
	{
		super.collectRefs(refs, ct);

		for(int i=0; i<this.getLabelCount(); i++)
		{
			// Labels add their references after the base class has added its own.
			this.getLabelAt(i).collectReferences(refs, ct);
		}
	}

    // The names callers use for the members above.

	public int getColumnWidth(int index)
	{
		return getElementWidth(index);
	}

	public GroupOptions2 getGroupOptions()
	{
		return this.getFormatTarget();
	}

	void setGroupOptions(GroupOptions2 group)
	{
		// Unlike assignUniqueName, this sets the group without renaming the field or reapplying
		// section properties.
		this.getFormat().setGroup(group, this);
	}
}
