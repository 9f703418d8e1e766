package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The class implements the CrossTab object for the ReportDefinition layer. This is not the UI implementation
 * of the crosstab object, but simply the model.
 */
public class CrossTabReportObject extends CrossTabBase implements GroupSectionInterface
{
	/** eType of a crosstab object */
	static final String crossTabTypeName = "CrossTab";



	/**
	 * @param parent of the object
	 */
	CrossTabReportObject(ReportSection parent)
	{
		super(parent);
	}

	/*
	 * Create and initialize a crosstab object
	 */
	CrossTabReportObject(ReportSection parent, ReportObjectProperties props, AdornmentProperties format)
	{		
		super(parent, props, format);
	}

	/**
	 * Returns the kind of this report object
	 */
	public short getObjectKind()
	{
		return getDisplayFlags();
	}
	
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.reportdefinition.CrossTabBase#hasSingleSummary()
	 */
    public boolean hasSingleSummary()
	{
		if (getPartCount() > 1)
		{
			return false;
		}
		// With one part, that part must be a summary field, and the result depends on its
		// operation code being 19.
		FieldDefinition2 fDef = getObjectAt(0);
		Assert.check(fDef.isSummaryField());
		return ((SummaryField2)fDef).getOperation().getCode() == 19;
	}
	
	
	/*
	 * @see com.dranetor.reports.reportdefinition.GroupSectionInterface#getFontColourProperties()
	 */
    public FontColourProperties getFontColourProperties()
	{
		List list = getCrossTabModel().getLayoutInfo().getItemList();
		if (list != null && list.size() > 0) {
			// Only the first field style is used; the result is null when there are no styles.
			return ((FieldStyle)list.get(0)).getFontColourProperties();	
		}
		return null;
	}


	protected String getKindName()
	{
		return crossTabTypeName;
	}



	protected int getKindCode()
	{
		return 8;
	}


	/**
	 * Create a crosstab object
	 *
	 * @param parent section for the new object
     * @param contents
	 */
	CrossTabReportObject(ReportSection parent, CrossTabGrid contents)
	{
		super(parent, contents);
		ReportDefinition document = getDocument();
		if (document != null)
		{
			document.registerObject(this);
			// Display flags are taken from the document after the object is registered with it.
			displayFlags = document.getDisplayFlagsFor(this);
		}
		Assert.check(objectProperties != null);
		// Properties of a crosstab always carry the crosstab flag, set here after construction.
		objectProperties = objectProperties.withCrossTabFlag(true);
		if (parent != null)
		{
			applyOrientation();
		}

	}

	/**
	 * Delete this object, along with its contents
	 * <p>
	 * {@inheritDoc}
	 *
	 */
	public void detach()
	{
		// DELETED is fired while the object is still registered with its document.
		fireChange(ChangeEvent.DELETED);
		ReportDefinition documentContext = getDocument();
		if (documentContext != null)
		{
			documentContext.unregisterObject(this);
		}
		// The object is removed from the root layout only while the model is not ready.
		if (!isReady() && documentContext != null)
		{
			ReportLayoutNode rootLayout = documentContext.getReportDocument().getLayoutRoot();
			if (rootLayout != null)
			{
				rootLayout.removeObject(this);
			}
		}
		super.detach();
	}
	

	/**
	 * @return TRUE if this is a crosstab object, which it is
    */
	public boolean isCrossTabObject()
	{
		return true;
	}

	/**
	 * Access the model for this object stored in it's grid node
	 */
	public CrossTabGrid getCrossTabModel()
	{
		return (CrossTabGrid)container;
	}

	/**
	 * Insert a new row into the crosstab
	 */
	void insertRow(int index, GroupOptions2 groupOptions)
	{
		// The container found at index is placed again at index + 1 with the given group options.
		ElementContainer newRow = (ElementContainer)getRowAtIndex(index);
		newRow.setGroupOptions(groupOptions);
		addRowPreservingSize(newRow, index + 1);
		layoutChildren();
		invalidate();
	}

	/**
	 * Insert a new column into the crosstab
	 */
	void insertColumn(int index, GroupOptions2 groupOptions)
	{
		GridContainer newColumn = (GridContainer)getColumnAtIndex(index);
		newColumn.setGroupOptions(groupOptions);
		addColumnPreservingSize(newColumn, index + 1);

		layoutChildren();
		invalidate();
	}

	/**
	 * Insert a new row into the crosstab
	 *
	 * @param field
	 * 		Index field to place
	 * @param position
	 * 		Index of position where the row is to be placed
	 */
	void insertRowGroup(FieldDefinition2 field, int position)
	{
		// Position 0 is rejected, so a group is never inserted in front of slot 0.
		Assert.check(position != 0);

		CrossTabGrid model = getCrossTabModel();
		// Border defaults are read before the model changes, and the new row gets matching flags.
		boolean drawBorder = hasDefaultBorders();

		model.insertRowField(field, position);

		ElementContainer newRow = (ElementContainer)getRowAt(position);
		newRow.setBorderFlags(topBottomBorderFlag(drawBorder), leftRightBorderFlag(drawBorder));
		// The group row shows the group's value and its subtotal label; the grand total row gets its
		// label with the first group.
		newRow.initFieldObject(null);
		newRow.initTotalObject(null);
		if (getRowAt(0).getTotalObject() == null)
			getRowAt(0).initTotalObject(null);

		// fix border and resize, add
		addRowPreservingSize(newRow, position);
		// Sizes are aligned after placement so the new row's cells take the shared widths and
		// heights.
		alignCellSizes();

		layoutChildren();
		invalidate();
	}

	/**
	 * Insert a new column into the crosstab
	 *
	 * @param field
	 * 		Index field to place
	 * @param position
	 * 		Index of position where the column is to be placed
	 */
	void insertColumnGroup(FieldDefinition2 field, int position)
	{
		Assert.check(position != 0);

		CrossTabGrid model = getCrossTabModel();
		boolean drawBorder = hasDefaultBorders();

		model.insertColumnField(field, position);

		GridContainer newColumn = (GridContainer)getColumnAt(position);
		newColumn.setBorderFlags(topBottomBorderFlag(drawBorder), leftRightBorderFlag(drawBorder));
		newColumn.initFieldObject(null);
		newColumn.initTotalObject(null);
		if (getColumnAt(0).getTotalObject() == null)
			getColumnAt(0).initTotalObject(null);

		// fix border and resize, add
		addColumnPreservingSize(newColumn, position);
		alignCellSizes();

		layoutChildren();
		invalidate();
	}


	/**
	 * add a new row to the model, keeping the size of its summary object
	 *
	 * @param row
	 * 		ElementContainer to add
	 * @param position
	 * 		Position to place the row
	 */
	private void addRowPreservingSize(ElementContainer row, int position)
	{
		CrossTabGrid model = getCrossTabModel();

		// The size is captured before placement. The summary is fetched again afterwards, and the
		// old size is applied to the object it then returns. With no summary before, nothing is
		// restored.
		ReportObject2 summary = row.getSummaryObject();
		TwipSize size = null;
		if (summary != null)
		{
			size = summary.getSize();
		}

		model.placeItem(position, (GridElement) row);
		model.clearRowFormula(row);

		summary = row.getSummaryObject();
		if (size != null)
		{
			summary.setContentHeight(size.getHeight());
			summary.setContentWidth(size.getWidth());
		}
	}

	/**
	 * add a new column to the model, keeping the size of its summary object
	 *
	 * @param column
	 * 		GridContainer to add
	 * @param position
	 * 		Position to place the column
	 */
	private void addColumnPreservingSize(GridContainer column, int position)
	{
		CrossTabGrid model = getCrossTabModel();

		ReportObject2 summary = column.getSummaryObject();
		TwipSize size = null;
		if (summary != null)
		{
			size = summary.getSize();
		}

		model.placeItem(position, (GridElement) column);
		model.clearColumnFormula(column);

		summary = column.getSummaryObject();
		if (size != null)
		{
			summary.setContentHeight(size.getHeight());
			summary.setContentWidth(size.getWidth());
		}
	}

	/**
	 * When a field is added to the report, the model should be updated with
	 * a null link
	 *
	 * @param field
	 * 		FieldDefinition instance added to the report model
	 *
	 */
	void onFieldAdded(FieldDefinition2 field, int position)
	{
		// set the index
		int newPartIndex = (position == -1) ? getPartCount() : position;
		container.insertField(field, newPartIndex);
		if (hasGroups())
		{
			// The new part's style is cleared on every column in HORIZONTAL layout and on every
			// row otherwise.
			if (getLayoutKind() == FieldGrid.ArrangementType.HORIZONTAL)
			{
				for (int i = 0; i < countColumnContainers(); i++)
				{
					((GridContainer) getColumnAt(i)).insertElement(newPartIndex, (FieldStyle)null);
				}
			}
			else
			{
				for (int i = 0; i < countRowContainers(); i++)
				{
					((ElementContainer)getRowAt(i)).insertElement(newPartIndex, (FieldStyle)null);
				}
			}
		}

	}

	/**
	 * Add a summary field without a percentage to the crosstab model
	 */
	void addSummary(FieldDefinition2 summaryField,
					SummaryOperation opCode,
					FieldDefinition2 changeField,
					int index)
	{
		addSummaryOfKind(summaryField, opCode, changeField, index, SummaryField.PercentageType.NONE, (short)0);
	}
	/**
	 * Add a summary field to the crosstab model
	 * @param summaryField the summary field (summary of)
	 * @param opCode the summary type
	 * @param changeField the group change field (summary for each)
	 * @param index the location where to place the summary field
	 */
	void addSummaryOfKind(FieldDefinition2 summaryField,
										 SummaryOperation opCode,
										 FieldDefinition2 changeField,
										 int index,
										 SummaryField.PercentageType percentageType,
										 short percentageIndex)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check( model != null );

		model.addSummaryWithStyle(summaryField,opCode,changeField,index,percentageType,percentageIndex);
	}


	void invalidateChildren()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		model.transposeLinks();

		// The grid must be ready once its links are transposed.
		if (!isReady())
		{
			Assert.check(false);
		}
	}


	public int getRowCount3()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.getTotalCount();
	}

    public ReportGroupDefinitions getCellAt(int index)
    {
        return findCell(index, true);
    }

	/**
	 * @param i
	 * @param searchFromTop
	 * @return the RO contained in the cell
	 */
	public ReportGroupDefinitions findCell(int i, boolean searchFromTop)
	{
		CrossTabGrid model = getCrossTabModel();
		return model.getAdjacentRef(i, searchFromTop);
	}


	public int countRows()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
        return model.getDataSlotCount();
	}


	public int countColumns()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
        return model.getRunningSlotCount();
	}


	public ReportField getRowAtIndex(int position)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
        return model.getDataFieldAt(position);
	}


	public ObjectFormat getColumnAtIndex(int position)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.getRunningFieldAt(position);
	}


	public ReportGroupDefinitions getRowSummaryAt(int position)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.getRowRef(position);
	}


	public  ReportGroupDefinitions getColumnSummaryAt(int i )
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.getColumnRef(i );
	}


	/**
	 * @see ReportObjectBase#collectReferences
	 */
	public void collectReferences( Set collectedPieces, TraversalContext context )
	{
		super.collectReferences( collectedPieces, context );

		// The flag is set even when children are not visited.
		boolean saved = context.evaluateMembers;
		// Members are evaluated while the cells are collected; the flag is restored afterwards.
		context.evaluateMembers = true;
		if (context.visitChildren)
		{
			CrossTabGrid model = (CrossTabGrid)container;
			for ( int i = 0; i<model.getTotalCount(); i++ )
			{
				model.getNextRowRef(i).collectObjects(collectedPieces, context);
			}
		}
		context.evaluateMembers = saved;
	}

	boolean isLocked()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.hasSharedFormula();
	}

	void resetModel()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		model.clearFormulas();
	}


	/**
	 * Creates a new grid model with default settings and assigns it to this object
	 */
	void onLayoutChanged()
	{
		CrossTabSettings settings = new CrossTabSettings();
		Assert.check(settings != null);

		// setChildren installs the new grid with default settings in place of the old one.
		CrossTabGrid newGrid = new CrossTabGrid(settings);
		Assert.check(newGrid != null);

		newGrid.setOwner(this);

		setChildren(newGrid);
	}

	FieldDefinition2 getFieldAt( int index )
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check( model != null);
		return model.getFormulaAt( index );
	}
	

	static CrossTabReportObject create(ReportSection parent)
	{
		// A document holds at most 255 crosstabs, and one more is refused.
		if (parent.getDocument().getCrossTabCount() >= 255)
		{
			throw new IllegalArgumentException();
		}
		CrossTabSettings settings = new CrossTabSettings();
		settings.setShowRowGrandTotals(false);
		settings.setShowRowLabels(false);
		settings.setShowColumnGrandTotals(false);

		CrossTabGrid model = new CrossTabGrid(settings);
		Assert.check(model != null);

		CrossTabReportObject object = new CrossTabReportObject(parent, model);
		Assert.check(object != null);

		// now create a row and a column:
		model.setOwner(object);
		model.addRow(null);
		model.addColumn(null);
		object.setLayoutKind(FieldGrid.ArrangementType.VERTICAL, false);

		((GridContainer)model.getRunningField(0)).setLabel(null);
		((GridContainer)model.getRunningField(0)).setStyle((FieldStyle)null);
		((ElementContainer)model.getDataField(0)).setStyle((FieldStyle)null);
		((ElementContainer)model.getDataField(0)).setLabel(null);

		return object;

	}

	/**
	 * Clear the crosstab's model
	 */
	void clearModel()
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);
		model.clear();
	}


	/**
	 * return the minimum width that this object requires in order to be displayed
	 *
	 */
	public int getMinimumWidth()
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		GraphStyle style = model.getLayoutInfo();
		Assert.check(style != null);
		if (style.isAutoSize())
		{
			return computeContentWidth();
		}
		else
		{
			// Without auto size, each data slot except the last whose subtotal is suppressed takes
			// back its header width plus one row spacing. Example: a span of 5000 with suppressed
			// widths 800 and 700 and spacing 40 gives 5000 - (1500 + 80) = 3420.
			int contentWidth = sectionSpan;
			int suppressedWidth = 0;
			int columnCount = 0;
			int columnSize = model.getDataSlotCount();
			for (int i = 0; i < columnSize - 1; i++)
			{
				if (model.getDataFieldAt(i).getGroup().isSubtotalSuppressed())
				{
					suppressedWidth += model.getDataFieldAt(i).getHeaderWidth();
					columnCount++;
				}
			}

			return contentWidth - (suppressedWidth + columnCount * getSpacingOf(AxisKind.AxisDirection.ROW_SPACING));
		}
	}

	/**
	 * Get the minimum width so nothing will clip.
	 *
	 */
	int computeContentWidth()
	{
		int contentWidth = 0;
		int columnWidth = 0;
		int columnCount = 0;

		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		ReportField column = null;
		for (int i = 0; i < model.getDataFieldCount(); i++)
		{
			column = model.getDataField(i);
			columnWidth = 0;

			// The first data field contributes its grand total width, and only when not wrapping.
			// Later fields contribute their header width unless their group is suppressed.
			if (i == 0)
			{
				if (!settings.isWrapping())
				{
					columnWidth = column.getGrandTotalWidth();
					columnCount++;
				}

			}
			else
			{
				if (!column.getGroup().isSuppressRowColumnTotals())
				{
					columnWidth = column.getHeaderWidth();
					columnCount++;
				}

			}

			int spacing = settings.getCellSpacing();
			// A column counts only if it has a positive width. The candidate is its width plus one
			// cell spacing per counted column before it, and the largest candidate wins. Example:
			// spacing 60, first column 2000 and second 1500 give max(2000, 1500 + 60) = 2000.
			if (columnCount > 0 && columnWidth > 0 && columnWidth + (spacing * (columnCount - 1)) > contentWidth)
			{
				contentWidth = columnWidth + (spacing * (columnCount - 1));
			}

		}

		int border =  getSpacingOf(AxisKind.AxisDirection.LEFT_BORDER)
				+ getSpacingOf(AxisKind.AxisDirection.RIGHT_BORDER);

		contentWidth += border;

		// In the layout with code 0 and groups, the header column's width and one row spacing are
		// added on top. The first data field must have a header column.
		if (settings.hasGroups() && getLayoutKind().getValue() == 0)
		{
			ElementContainer rowContainer = (ElementContainer) model.getDataField(0);
			Assert.check(rowContainer.hasElements());
			contentWidth += rowContainer.getColumnWidth(0);
			contentWidth += getSpacingOf(AxisKind.AxisDirection.ROW_SPACING);
		}

		return contentWidth;
	}


	public int getMaximumHeight()
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		// This mirrors getMinimumWidth along the other axis. Running slots except the last give
		// back their header height plus one column spacing when their subtotal is suppressed.
		int contentHeight = crossSpan;
		int suppressedHeight = 0;
		int rowCount = 0;
		int rowSize = model.getRunningSlotCount();
		for (int i = 0; i < rowSize - 1; i++)
		{
			if (model.getRunningFieldAt(i).getGroup().isSubtotalSuppressed())
			{
				suppressedHeight += model.getRunningFieldAt(i).getHeaderHeight();
				rowCount++;
			}
		}

		return contentHeight - (suppressedHeight + rowCount * getSpacingOf(AxisKind.AxisDirection.COLUMN_SPACING));
	}

	public String getObjectName()
	{
		String name = super.getObjectName();
		// A null or empty name is replaced by the localized default and stored, so later calls
		// return it directly.
		if (name == null || name.equals(""))
		{
			name = getLocalizedString("CROSSTABCAPITAL");
			setObjectName(name);
		}
		return name;
	}
	
	/**
	 * @param field
	 * 		header to look up
	 * @return
	 * 		Integer index of the field
	 */
	public int indexOfField(GridElement field)
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		return model.indexOf(field);
	}


	boolean isCompact()
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		return model.isCompact();
	}

	/**
	 * return the space that should be provided between the border
	 * and the object
	 *
	 * @param location
	 * 		direction of the edge
	 * @return
	 * 		An int containing the space in TWIP
	 */
	public int getSpacingOf(AxisKind.AxisDirection location)
	{
		CrossTabGrid model = (CrossTabGrid)container;
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		int spacing = super.getSpacingOf(location);

		// For codes 1, 13, 18 and 19 the spacing is zeroed when wrapping has neither start nor end
		// enabled. Codes 6, 12, 16 and 17 follow the same rule for keep-together with its start
		// and end.
		switch (location.ordinal())
		{
		case 1:
		case 13:
		case 18:
		case 19:
			if (settings.isWrapping()
				&& !settings.isEnabled(AxisKind.AxisDirection.WRAP_START)
				&& !settings.isEnabled(AxisKind.AxisDirection.WRAP_END))
			{
				spacing = 0;
			}
			break;
		case 6:
		case 12:
		case 16:
		case 17:
			if (settings.isKeepTogether()
				&& !settings.isEnabled(AxisKind.AxisDirection.KEEP_START)
				&& !settings.isEnabled(AxisKind.AxisDirection.KEEP_END))
			{
				spacing = 0;
			}
			break;
		default:
			break;
		}
		return spacing;
	}

	/**
	 * place the provided object to the right location with the appropriate
	 * dimensions
	 *
	 */
	boolean placeChild(ReportObjectBase object, SizeChangeEvent event)
	{
		// The base class gets the first chance to place the object. The header-label search below
		// runs only when it did not.
		boolean set = super.placeChild(object, event);
		if (!set)
		{
			CrossTabGrid model = (CrossTabGrid)container;
			Assert.check(model != null);

			CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
			Assert.check(settings != null);

			int x = 0;
			if (settings.hasGroups())
			{
				int changeX = 0;
				int changeY = 0;

				// row header based
				switch (model.getCrossTabStyle().getValue())
				{
				case 0:
				{
					ElementContainer row = null;
					for (int i = 0, rowSize = countRowContainers(); i < rowSize; i++)
					{
						ElementContainer current = (ElementContainer) getRowAt(i);
						for (int j = 0, columnSize = current.getLabelCount(); j < columnSize; j++)
						{
							TextObject2 field = current.getLabelAt(j);
							Assert.check(field != null);
							if (field.equals(object))
							{
								set = true;
								row = current;
								x = j;
								// changeX holds the height difference and changeY the width
								// difference for the matched label.
								changeX = event.getHeight() - field.getHeight();
								changeY = event.getWidth() - field.getWidth();
								break;
							}
						}
					}

					//now fix the width for each row in the series
					if (set)
					{
						// A width change is applied to every label of every row, one label per
						// part, so all row labels keep one width.
						if (changeY != 0)
						{
							for (int i = 0; i < countRowContainers(); i++)
							{
								ElementContainer current = (ElementContainer) getRowAt(i);
								for (int j = 0; j < getPartCount() ; j++)
								{
									current.getLabelAt(j).setWidth(event.getWidth());
								}
							}
						}
						if (changeX != 0)
						{
							// A height change resizes the element at the matched label index in
							// the row's first section.
							ReportObject parentField = ((ReportObjectListSection) row.getSection(0)).getElementAt(x);
							Assert.check(row.resize(parentField, parentField.getBounds().expand(0, changeX)));
						}
					}
					break;
				}
				case 1:
				{
					GridContainer column = null;
					for (int i = 0, columnSize = countColumnContainers(); i < columnSize ; i++)
					{
						GridContainer current = (GridContainer) getColumnAt(i);
						for (int j = 0, rowSize = current.getLabelCount(); j < rowSize ; j++)
						{
							TextObject2 field = current.getLabelAt(j);
							Assert.check(field != null);
							if (field.equals(object))
							{
								set = true;
								column = current;
								x = j;
								changeX = event.getHeight() - field.getHeight();
								changeY = event.getWidth() - field.getWidth();
								break;
							}
						}
					}

					//now fix the height for each column in the series
					if (set)
					{
						// In this layout the roles swap: a width change resizes the matched
						// element, and a height change is applied to every column label.
						if (changeY != 0)
						{
							ReportObject parentField = ((ReportObjectListSection) column.getSection(0)).getElementAt(x);
							Assert.check(column.resize(parentField, parentField.getBounds().expand(changeY, 0)));
						}
						if (changeX != 0)
						{
							for (int i = 0; i < countColumnContainers(); i++)
							{
								GridContainer current = (GridContainer) getColumnAt(i);
								for (int j = 0; j < getPartCount() ; j++)
								{
									current.getLabelAt(j).setHeight(event.getHeight());
								}
							}
						}
					}
					break;
				}
				}
			}

			if (set)
			{
				layoutChildren();
			}
		}

		return set;
	}

	/**
	 *  arrange the children of the crosstab so that they will be positioned properly
	 */
	void layoutChildren()
	{
		super.layoutChildren();
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		if (settings.hasGroups())
		{

			// has a header
			// row: x only,
			// column: y only
			ElementContainer row = null;
			if ( countRowContainers() > 0 )
			{
				row = (ElementContainer)getRowAt(0);
			}
			GridContainer column = null;
			if ( countColumnContainers() > 0 )
			{
				column = (GridContainer)getColumnAt(0);
			}
			int x = 0;
			int y = 0;
			switch (getLayoutKind().getValue())
			{
				case 0:
				{
					if (row != null && row.hasElements())
					{
						// The offset covers the first label plus margin and border on both sides
						// plus row spacing. Example: a label 1000 wide with margin 20, border 10
						// and spacing 40 gives 1000 + 2 * 30 + 40 = 1100.
						x += row.getLabelAt(0).getWidth() + 2 * (row.getHorizontalMargin() + row.getHorizontalPadding()) + getSpacingOf(AxisKind.AxisDirection.ROW_SPACING);
					}
					break;
				}
				case 1:
				{
					if (column != null && column.hasElements())
					{
						y += column.getLabelAt(0).getHeight() + 2 * (column.getMarginHeight() + column.getVerticalPadding()) + getSpacingOf(AxisKind.AxisDirection.COLUMN_SPACING);
					}
					break;
				}
				default:
					break;
			}

			// now set the size
			size = new TwipSize(size.cx + x, size.cy + y);
			sectionSpan += x;
			crossSpan += y;
		}
		positionChildren();
	}


	public boolean isKeepTogether()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isKeepTogether();
	}

	public boolean isWrapping()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isWrapping();
	}

	public boolean hasGroups()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.hasGroups();
	}

	/** whether each summary's label is shown beside the row or column labels (the grid's settings). */
	public boolean showsSummaryLabels()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.showsSummaryLabels();
	}

	void setShowRowLabels(boolean show)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setShowRowLabels(show);
	}

	
	void setShowRowGrandTotals(boolean show)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setShowRowGrandTotals(show);
	}

	void setShowColumnGrandTotals(boolean show)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setShowColumnGrandTotals(show);
		// Unlike the other setters, this one also adds or removes the grand total containers in
		// the model.
		if (show)
		{
			model.addGrandTotals();
		}
		else
		{
			model.removeGrandTotals();
		}
	}

	Color getRowColor()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		// The row colour lives on running field 0, and the column colour on data field 0.
		return model.getRunningField(0).getColor();
	}

	void setRowColor(Color color)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		model.getRunningField(0).setColor(color);
	}

	Color getColumnColor()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		return model.getDataField(0).getColor();
	}

	void setColumnColor(Color color)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		model.getDataField(0).setColor(color);
	}

	public int getBorderCount()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		return model.getBorderCount();
	}

	int getRowLimit()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		return model.getRowLimit();
	}

	int getMaxDepth()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		return model.getMaxDepth();
	}

	int getUnsetIndex()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.getUnsetIndex();
	}

	void onIndexChange(int index)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setUnsetIndex(index);
	}

	int getRowGap()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.getRowGap();
	}

	void setRowGap(int gap)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setRowGap(gap);
	}

	public boolean isShowingColumnLabels()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isShowingColumnLabels();
	}

	void setShowColumnLabels(boolean show)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setShowColumnLabels(show);
	}

	boolean isSuppressingColumns()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isSuppressingColumns();
	}

	void setSuppressColumns(boolean enabled)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setSuppressColumns(enabled);
	}


	boolean isNested()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isNested();
	}

	void setNested(boolean enabled)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setNested(enabled);
	}

	public boolean isRepeating()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		return settings.isRepeating();
	}

	void setRepeating(boolean enabled)
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setRepeating(enabled);
	}

	/**
	 * Get the layout style of the table
	 */
	public FieldGrid.ArrangementType getLayoutKind()
	{
		Assert.check(getCrossTabModel() != null);
		return getCrossTabModel().getCrossTabStyle();
	}

	/**
	 * set the layout style of the table
	 *
	 * @param side
	 * 		the new arrangement
	 * @param refreshContents
	 *		passed on to the model
	 */
	void setLayoutKind(FieldGrid.ArrangementType side, boolean refreshContents)
	{
		Assert.check(getCrossTabModel() != null);
		// The last argument is always true from here, while loadFromStream passes false.
		getCrossTabModel().setStyle(side, refreshContents, true);
	}



	/* (non-Javadoc)
	 * @see CrossTabBase#isReady()
	 */
	public boolean isReady()
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		return model.isReady();
	}
	
	void writeContent(ObjectWriter writer, ReportDefinition document)
		throws ReportException, SerializationException
	{
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);
		// Writing expects no shared formula in the model, which is the state isLocked reports.
		Assert.check(!model.hasSharedFormula());

		// Record 185 holds the base content and then the settings. The properties follow, and an
		// empty 186 record closes the object, which readBody checks for after the children.
		writer.startRecord(185, 1792, 2);
		super.writeContent(writer,document);
		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);
		writer.writeBoolean(settings.isWrapping());
		writer.writeBoolean(settings.isKeepTogether());
		writer.writeInt(settings.getUnsetIndex());
		writer.writeInt(settings.getRowGap());
		writer.writeBoolean(settings.isShowingColumnLabels());
		writer.writeBoolean(settings.isSuppressingColumns());
		writer.writeBoolean(settings.isNested());
		writer.writeBoolean(settings.isRepeating());
		writer.writeBoolean(settings.hasGroups());
		writer.endRecord();
		super.writeProperties(writer,document);
		writer.startRecord(186, 1792, 0);
		writer.endRecord();
	}	

	/*****************************************************************************************
	 * R E A D I N G 
	 *****************************************************************************************/

	static ReportObject read(RecordReader rr, ReportDefinition document, ReportSection section)
		throws ReportException, SerializationException
	{
		CrossTabReportObject object = new CrossTabReportObject(section);
		Assert.check(object != null);

		try
		{
			object.readBody(rr, section, document, null);
		}
		catch (SerializationException ex)
		{
			// A partly read object is detached, which unregisters it from the document, before the
			// exception is rethrown to the caller.
			ErrorLog.log(ex);
			object.detach();
			throw ex;
		}
		catch (ReportException ex)
		{
			ErrorLog.log(ex);
			object.detach();
			throw ex;
		}

		int partCount = object.getPartCount();
		if (partCount > 1)
		{
			// fix up summaries
			for (int i = 0; i < partCount; i++)
			{
				// Every part is cast to SummaryField here, so after reading, each part is expected
				// to be a summary. Parts whose operation is ROW_SPAN are handed to setRowSpan.
				// This fix-up runs only when more than one part was read.
				if (((SummaryField)object.getObjectAt(i)).getOperation() == SummaryOperation.ROW_SPAN)
				{
					object.setRowSpan(i);
					partCount--;
					// setRowSpan removed part i, so the next part is now at i.
					i--;
				}
			}
		}

		// Renaming runs after the summary fix-up, over the headers the model holds at that point.
		makeFieldNamesUnique(object);

		return object;

	} // read

	
	void readBody(RecordReader rr, ReportSection section, ReportDefinition document, SectionLayout.GroupAreaPair layoutDetail)
		throws ReportException, SerializationException
	{
		// Initialize and assign the model first.
		onLayoutChanged();
		super.readContent(rr, document);

		// now read cross tab info
		boolean showColumns = rr.readBoolean();
		boolean showRows = rr.readBoolean();

		int unsetDisplay = -1;
		int rowGap = -1;
		boolean suppressColumns = false;
		boolean nest = false;
		boolean repeatRowLabels = false;
		boolean highlightGroups = false;
		boolean showBlankRows = false;

		// optional values are only present if the record has more data
		if (rr.remaining() > 0)
		{
			unsetDisplay = rr.readInt();
		}
		if (rr.remaining() > 0)
		{
			rowGap = rr.readInt();
		}
		if (rr.remaining() > 0)
		{
			suppressColumns = rr.readBoolean();
			nest = rr.readBoolean();
			repeatRowLabels = rr.readBoolean();
			highlightGroups = rr.readBoolean();
		}
		if (rr.remaining() > 0)
		{
			showBlankRows = rr.readBoolean();
		}

		rr.endRecord();

		// The settings fetched here belong to the grid made by onLayoutChanged at the top of this
		// method, so the values read replace that grid's defaults.
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		Assert.check(settings != null);

		settings.setShowRowGrandTotals(showColumns);
		settings.setShowRowLabels(showRows);
		settings.setUnsetIndex(unsetDisplay);
		settings.setRowGap(rowGap);
		settings.setShowColumnLabels(suppressColumns);
		settings.setSuppressColumns(nest);
		settings.setNested(repeatRowLabels);
		settings.setRepeating(highlightGroups);
		settings.setShowColumnGrandTotals(showBlankRows);

		AxisKind gridAxis = settings.getAxisKind();
		if(suppressColumns)
		{
			gridAxis.setEnabled(AxisKind.AxisDirection.SUPPRESS_COLUMNS, true); 
		}
		if (nest)
		{
			gridAxis.setEnabled(AxisKind.AxisDirection.NEST, true);
		}
		if (repeatRowLabels)
		{
			gridAxis.setEnabled(AxisKind.AxisDirection.REPEAT_ROW_LABELS, true);
		}
		if (highlightGroups)
		{
			gridAxis.setEnabled(AxisKind.AxisDirection.HIGHLIGHT_GROUPS, true);
		}
		

		// Children are read after the settings record has been closed. The empty 186 record that
		// writeContent writes after the properties is expected right after them.
		readChildren(rr, section, document, layoutDetail);
		rr.readRecordHeader(186, 1792, 101);
		rr.endRecord();

		Assert.check(document != null);
		// The object is registered only after its whole body has been read; layoutChildren then
		// runs on the complete grid.
		document.registerObject(this);

		layoutChildren();

	}

	
	public void writeFormat(ObjectWriter writer)
		throws ReportException, SerializationException, ReportLoadException
	{
		super.writeFormat(writer);

		CrossTabGrid model 		= getCrossTabModel();

		// record - summary links
		int dimension = model.getDataSlotCount();
		writer.writeInt(dimension);
		for (int i = 0; i < dimension; i++ )
		{
			model.getDataFieldAt(i).getGroup().getField().writeReference(writer);
		}

		dimension = model.getRunningSlotCount();
		writer.writeInt(dimension);
		for (int i = 0; i < dimension; i++ )
		{
			model.getRunningFieldAt(i).getGroup().getField().writeReference(writer);
		}
		
		// write the crosstab layout
		writer.writeShort(getLayoutKind().getValue());

		// write the crosstab summary links
		dimension = model.getSummaryCount();
		writer.writeInt(dimension);
		for (int i = 0; i < dimension; i++ )
		{
			SummaryField2 summaryField = (SummaryField2)model.getSummaryAt(i);
			summaryField.getSummarizedField().writeReference(writer);
			writer.writeShort(summaryField.getOperation().getCode());
			// A zero short is written here, and loadFromStream reads it and discards it. Both
			// sides must keep it, or every later summary value is read at the wrong offset.
			writer.writeShort(0);
			FieldDefinition2 percentOf = summaryField.getRightOperand();
			boolean hasPercentOf = percentOf != null;
			writer.writeBoolean(hasPercentOf);
			if (hasPercentOf)
			{
				percentOf.writeReference(writer);
			}
			writer.writeInt(summaryField.getSecondaryIndex());
			writer.writeShort(summaryField.getPercentageType().getCode());
			writer.writeInt(summaryField.getPercentageIndex());
		}

		// write the cell fields
		// - row headers
		int rowDimension = model.getDataFieldCount();
		writer.writeInt(rowDimension);
		for(int i = 0; i < rowDimension; i++)
		{
			model.getDataField(i).writeFormat(writer);
		}

		// - column headers
		int columnDimension = countColumnContainers();
		writer.writeInt(columnDimension);
		for(int i = 0; i < columnDimension; i++)
		{
			model.getRunningField(i).writeFormat(writer);
		}

		// - cells
		for (int j = 0; j < rowDimension; j++)
		{
			for (int k = 0; k < columnDimension; k++)
			{
				model.getCell(j, k).writeFormat(writer);
			}
		}
		// -- look / feel details
		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		writer.writeBoolean(settings.isWrapping());
		writer.writeBoolean(settings.isKeepTogether());
		writer.writeInt(settings.getUnsetIndex());
		writer.writeInt(settings.getRowGap());
		writer.writeBoolean( settings.hasGroups() );
	}


	void loadFromStream( RecordReader reader, SectionContract sectionContract )
		throws SerializationException, ReportException
	{
		// Initialize and assign the model first.
		onLayoutChanged();
		
		Assert.check( sectionContract instanceof ReportSection);
		super.loadFromStream(reader, sectionContract);

		ReportSection parent = (ReportSection) sectionContract;

		ReadContext readContext = parent.getDocument().getFormatProperties();
		
		int countRows =0;
		int countColumns=0;
		FieldDefinition2 field = null;
		SummaryOperation operation = null;
		FieldDefinition2 percentOf = null;
		SummaryField.PercentageType percentageType = null;
		int percentageIndex = 0;
		int level = 0;

		countColumns = reader.readInt();
		CrossTabGrid model = getCrossTabModel();
		
		// A null row goes in before the row fields from the stream, and a null column before the
		// column fields further down. The stream only lists the grouped fields.
		model.addRow(null);
		
		for (int j = 0; j < countColumns; j++)
		{
			field = readContext.readField(reader, parent);
			model.addRow(field);
		}

		countRows = reader.readInt();
		model.addColumn(null);

		for (int j = 0; j < countRows; j++)
		{
			field = readContext.readField(reader, parent);
			model.addColumn( field);
		}

		// read the crosstab layout
		model.setStyle( FieldGrid.ArrangementType.fromValue( reader.readShort() ), false, false);

		// The summary block is read in the order writeFormat writes it: field, operation short, an
		// ignored short, a percent-of flag with an optional field, an int level, the percentage
		// type short, then the percentage index int.
		countColumns = reader.readInt();
		for(int i=0;i<countColumns;i++)
		{
			field = readContext.readField(reader, parent);
			operation = SummaryOperation.fromCode(reader.readShort());
			percentOf = null;
			reader.readShort();
			if ( reader.readBoolean() )
				percentOf = readContext.readField( reader, parent );
			level = reader.readInt();
			percentageType = SummaryField.PercentageType.fromCode( reader.readShort() );
			percentageIndex = reader.readInt();

			model.addSummaryWithStyle(field, operation, percentOf,  level, percentageType, percentageIndex );
		}

		countRows = reader.readInt();

		// A single null row is appended when the stream lists more row formats than the model
		// holds, before those formats are applied by index.
		if ( countRows > model.getDataFieldCount() )
		{
			model.addRow(null);
		}


		for(int i=0;i<countRows;i++)
		{
			model.getDataField(i).readFormat(reader);
		}

		countColumns = reader.readInt();

		if ( countColumns > model.getRunningFieldCount() )
		{
			model.addColumn(null);
		}

		for(int i=0;i<countColumns;i++)
		{
			model.getRunningField(i).readFormat(reader);
		}

		// Cell formats are read row by row, each row taking every column. This matches the nested
		// loops in writeFormat, using the counts just read.
		for(int i=0;i<countRows;i++)
		{
			for(int j=0;j<countColumns;j++)
			{
				model.getCell(i,j).readFormat(reader);
			}
		}

		// read the look of the crosstab

		CrossTabSettings settings = (CrossTabSettings)model.getLayoutInfo();
		// These five trailing values match, in type and order, the two booleans, two ints and one
		// boolean that close writeFormat.
		settings.setShowRowGrandTotals(reader.readBoolean());
		settings.setShowRowLabels(reader.readBoolean());
		settings.setUnsetIndex(reader.readInt());
		settings.setRowGap(reader.readInt());
		settings.setShowColumnGrandTotals(reader.readBoolean());
	}

	
	/**
	 * Read the objects of the cross tab object
	 *
	 * @param input
	 * 		The RecordReader to read from
	 * @param parent
	 * 		The section of the object
	 * @exception
	 * 		A ReportException if any errors during reading corrupt the report
	 */
	protected void readChildren(RecordReader input, ReportSection parent, ReportDefinition document, SectionLayout.GroupAreaPair layoutDetail)
		throws ReportException, SerializationException
	{
		super.readInSection(input, document, parent);
		
		CrossTabGrid model = getCrossTabModel();
		Assert.check(model != null);

		// get the number of rows and cell from the model
		int rowCount = model.getRunningFieldCount();
		int columnCount = model.getDataFieldCount();
		int summaryCount = model.getSummarySectionCount();

		GridContainer rowHeader = null;
		ReportObjectListSection detail = null;
		for (int i = 0; i < rowCount ; i++)
		{
			// Running-field slots are filled with GridContainers and data-field slots with
			// ElementContainers. Then one ObjectListSection is read per summary section, in that
			// order.
			rowHeader = GridContainer.read( input, model, layoutDetail);
			Assert.check(rowHeader != null);
			model.getColumnContainers().set(i, rowHeader);
		}

		ElementContainer columnHeader = null;
		for (int i = 0; i < columnCount ; i++)
		{
			columnHeader = ElementContainer.loadFrom( input, model ,  layoutDetail);
			model.getRowContainers().set(i, columnHeader);
		}

		// read the list object sections, one per summary section of the model
		for (int i = 0; i < summaryCount; i++)
		{
			detail = ReportObjectListSection.load(input, document, parent, model);
			Assert.check(detail != null);
			model.getSummarySections().set(i, detail);
		}
	}


	
	/**
	 * Make sure that all row and column headers of the crosstab have a unique name.
	 * Duplicates get a numbered suffix.
	 * 
	 * @param object
	 */
	private static void makeFieldNamesUnique(CrossTabReportObject object)
	{
		List al = new ArrayList();
		int headerRowCount = object.countRows();			// Number of row headers
		GridElement fmt;
			
		// Indices below countRows() are row headers and the rest are column headers. This relies
		// on getRowCount3 equalling the row slot count plus the column slot count.
		for (int i = 0; i < object.getRowCount3(); i++)
		{
			if (i < headerRowCount)
			{
				fmt = object.getRowAtIndex(i);
			}
			else
			{
				fmt = object.getColumnAtIndex(i-headerRowCount);
			}
			String fName = fmt.getName();
			
			int count = 0;
			String nName=fName;
			// Worked example: three headers named "Sum" in a row become "Sum", "Sum_0" and
			// "Sum_1". The first occurrence keeps its name. A later header already called "Sum_0"
			// would then become "Sum_0_0".
			while (al.contains(nName))
			{
				nName = fName+"_"+(count++);
			}
			if (!nName.equals(fName))
			{
				fmt.setName(nName);
			}
			
			al.add(nName);
		}
	}

	static void applyDefaultSize(ReportDefinition document, TextObject2 text)
	{
		// clear the crosstab flag and size the text to its content, at least 1440 twips wide
		ReportObjectProperties properties = text.getObjectProperties();
		if (properties.hasCrossTabFlag())
		{
			text.setObjectProperties(properties.withCrossTabFlag(false));
		}
		text.setAlignment(AlignmentType.DEFAULT);
		Assert.check(document.getLocaleDefinition() != null);
		TwipSize size = document.getFontMetrics(1).measure(text.getParagraphs().getText());
		text.setHeight(size.getHeight());
		int width = size.getWidth();
		// 1440 twips is one inch. Example: a measured width of 900 gives 1440, and 2000 stays
		// 2000.
		text.setWidth(1440 > width ? 1440: width);
	}

	/**
	 * Compute the biggest width/height of each cell in the crosstab
	 *
	 * @return CoordinateBuffers
	 * 		Buffer holding the biggest width/height for all cells
	 */
	CoordinateBuffers[] computeCellSizes()
	{
		int headerCount = getPartCount();
		int columnCount = countColumnContainers();
		int rowCount = countRowContainers();
		// There is one buffer per part, holding the largest width per column and the largest
		// height per row.
		CoordinateBuffers[] buffers = new CoordinateBuffers[headerCount];

		for (int i = 0; i < headerCount; i++)
		{
			buffers[i] = new CoordinateBuffers(columnCount, rowCount);
		}

		for (int i = 0; i < rowCount; i++)
		{
			for (int j = 0; j < columnCount; j++)
			{
				ReportObjectListSection summaries = (ReportObjectListSection)getCellAt(i, j);
				for (int k = 0; k < headerCount; k++)
				{
					FieldObject field = summaries.getElementAt(k);
					if ( field.getHeight() > buffers[k].yCoords[i])
					{
						buffers[k].yCoords[i] = field.getHeight();
					}

					if (field.getWidth() > buffers[k].xCoords[j])
					{
						buffers[k].xCoords[j] = field.getWidth();
					}
				}
			}
		}

		// In VERTICAL layout each column width is unified across all parts, and otherwise each row
		// height is. Example: parts 800 and 1200 wide in one column both become 1200.
		if (getLayoutKind() == FieldGrid.ArrangementType.VERTICAL)
		{
			for (int i = 0; i < columnCount; i++)
			{
				int widest = 0;
				for (int j = 0; j < headerCount; j++)
				{
					if (widest < buffers[j].xCoords[i])
					{
						widest = buffers[j].xCoords[i];
					}
				}
				for (int j = 0; j < headerCount; j++)
				{
					buffers[j].xCoords[i] = widest;
				}
			}
		}
		else
		{
			for (int j = 0; j < rowCount; j++)
			{
				int tallest = 0;
				for (int i = 0; i < headerCount; i++)
				{
					if (tallest < buffers[i].yCoords[j])
					{
						tallest = buffers[i].yCoords[j];
					}
				}
				for (int i = 0; i < headerCount; i++)
				{
					buffers[i].yCoords[j] = tallest;
				}
			}
		}

		return buffers;
	}


	/**
	 * Compute the biggest x/y for all objects and resize objects
	 * so that all the row/columns are aligned
	 *
	 */
	public void alignCellSizes()
	{
		int columnCount = countColumnContainers();
		int rowCount = countRowContainers();
		int headerCount = getPartCount();

		CoordinateBuffers[] buffers = computeCellSizes();

		// The flag is true for VERTICAL layout. In that case row labels take the cell heights and
		// the first row label's width. Otherwise column labels take the cell widths and the first
		// column label's height.
		boolean horiztonal = getLayoutKind() == FieldGrid.ArrangementType.VERTICAL;
		ElementContainer rowContainer = null;
		GridContainer columnContainer = null;

		int sharedSize = 0;
		if (headerCount > 0 && hasGroups())
		{
			if (horiztonal)
			{
				sharedSize = ((ElementContainer)getRowAt(0)).getLabelAt(0).getWidth();
			}
			else
			{
				sharedSize = ((GridContainer)getColumnAt(0)).getLabelAt(0).getHeight();
			}
		}

		for (int i = 0; i < rowCount; i++)
		{
			rowContainer = (ElementContainer)getRowAt(i);
			for (int j = 0; j < columnCount; j++)
			{
				columnContainer = (GridContainer)getColumnAt(j);

				// Labels are set again for every cell of a row or column, but all cells give them
				// the same buffer value.
				for (int k = 0; k < headerCount; k++)
				{
					FieldObject child = getCellAt(i, j).getElementAt(k);
					child.setWidth( buffers[k].xCoords[j]);
					child.setHeight(buffers[k].yCoords[i]);

					if (hasGroups())
					{
						if (horiztonal)
						{
							rowContainer.getLabelAt(k).setHeight(buffers[k].yCoords[i]);
							rowContainer.getLabelAt(k).setWidth(sharedSize);
						}
						else
						{
							columnContainer.getLabelAt(k).setWidth(buffers[k].xCoords[j]);
							columnContainer.getLabelAt(k).setHeight(sharedSize);
						}
					}
				}
			}
		}
	}
	

	/** After a change: the report's cached state is out of date (the grid is not transposed). */
	void invalidate()
	{
		getReportDefinition().invalidate();
	}

	// The grid's rows and columns are its containers (ElementContainer / GridContainer).

	int countRowContainers()
	{
		return getCrossTabModel().getDataFieldCount();
	}

	int countColumnContainers()
	{
		return getCrossTabModel().getRunningFieldCount();
	}

	// The summaries (fields every cell shows) and the user rows and columns (entry 0 excluded).

	public int getSummaryFieldCount()
	{
		return getPartCount();
	}

	public FieldDefinition2 getSummary(int index)
	{
		return getLinkFieldAt(index);
	}

	/** every cell drops the summary at the index (with its labels: CrossTabGrid.trimLinks). */
	void removeSummary(int index)
	{
		getCrossTabModel().trimLinks(index);
	}

	public int getRowFieldCount()
	{
		return getCrossTabModel().getDataSlotCount();
	}

	public int getColumnFieldCount()
	{
		return getCrossTabModel().getRunningSlotCount();
	}

	/** no unresolved row or column formula and no restricted summary operand (CrossTabGrid.isValid). */
	public boolean isValid()
	{
		return getCrossTabModel().isValid();
	}

	void updateLayout()
	{
		layoutChildren();
	}

	/** how deep the cross-tab sits in the report's groups: its section's group index plus one, 0 outside groups. */
	public int getNestingDepth()
	{
		return getSlotCountOf();
	}

	/** the area of the section the cross-tab is in. */
	public Area getOwningArea()
	{
		return getSection().getArea();
	}

	/**
	 * the group at the index: rowsFirst counts the row groups first, then the column groups (as
	 * getGroup(int)); otherwise the column groups come first, then the row groups.
	 */
	public ReportGroupDefinitions getGroup(int index, boolean rowsFirst)
	{
		if (rowsFirst)
		{
			return getCrossTabGroup(index);
		}
		return index < getColumnGroupCount() ? getColumnGroup(index) : getRowGroup(index - getColumnGroupCount());
	}

	/** the group numbered in the alternate order: column groups first, then row groups (getGroup(n, false)). */
	ReportGroupDefinitions getAlternateCrossTabGroup(int index)
	{
		return getGroup(index, false);
	}

	/** the totaller computes the grid only while it is valid (no unresolved formula or restricted operand). */
	public boolean isActive()
	{
		return isValid();
	}

	/** the grids are written to the data engine's grid stream (usesGridStream). */
	public boolean isSpillToDisk()
	{
		return usesGridStream();
	}

	/** the chart of the cross-tab's area that draws from this cross-tab (its value grid names it), or null. */
	GraphObject getChart()
	{
		Area area = getSection() == null ? null : getOwningArea();
		for (int i = 0; area != null && i < area.getSectionCount(); i++)
		{
			ReportSection section = area.getSection(i);
			for (int j = 0; j < section.getObjectCount(); j++)
			{
				ReportObject object = section.getObject(j);
				if (object instanceof GraphObject && ((GraphObject)object).getGraphData() != null)
				{
					ChartNode node = ((GraphObject)object).getGraphData().getChartNode();
					if (node instanceof ValueGridField && ((ValueGridField)node).getCrossTab() == this)
					{
						return (GraphObject)object;
					}
				}
			}
		}
		return null;
	}

	boolean hasChart()
	{
		return getChart() != null;
	}

	/**
	 * The summaries take the orientation the grid's settings keep (their horizontal / vertical
	 * flags): horizontal lays them side by side (style 1), vertical one above the other (style 0).
	 * A grid without cells, or with neither flag, keeps its style.
	 */
	void applyOrientation()
	{
		CrossTabGrid model = getCrossTabModel();
		if (model == null || model.getLinkCount() == 0 || model.getLayoutInfo() == null)
		{
			return;
		}
		GraphStyle settings = model.getLayoutInfo();
		if (settings.isHorizontal())
		{
			model.setCrossTabStyle(FieldGrid.ArrangementType.HORIZONTAL);
		}
		else if (settings.isVertical())
		{
			model.setCrossTabStyle(FieldGrid.ArrangementType.VERTICAL);
		}
	}
}
