package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.LineStyle;

import java.awt.Color;

/**
 * Line object in the report definition.
 */
public class LineObject extends DrawingObject
{
	/**
	 * Type name of line objects.
	 */
	static final String DEFAULT_NAME = "Line";

	/**
	 * True when both ends of the line lie in the same section at the same height (horizontal line).
	 */
	private boolean sameBounds = false;

	/**
	 * Creates empty line in specified section.
	 * @param area
	 */
	LineObject(ReportSection area)
	{
		// Creates a line with no position or style, which readFields then fills in.
		super(area);
	}

	/**
	 * Creates line with specified position and area.
	 * @param area
	 * @param pos
	 * @param owningArea
	 * @param owningPos
	 */
	LineObject(ReportSection area, BorderDefaults pos, ReportSection owningArea, BorderDefaults owningPos)
	{
		this( area, pos, owningArea, owningPos, LineStyle.noLine, 20, Color.black, false);
	}

	/**
	 * Creates line with specified properties, position, area etc.
	 * @param area
	 * @param pos
	 * @param owningArea
	 * @param owningPos
	 * @param ls
	 * @param size
	 * @param color
	 * @param direction
	 */
	LineObject(ReportSection area, BorderDefaults pos, ReportSection owningArea, BorderDefaults owningPos, LineStyle ls, int size, Color color, boolean direction)
	{
		super( area, pos, owningArea, owningPos, ls, size, color, direction);

		// sameBounds must be settled before setLineStyle runs, because that method picks the top
		// or left style from it. A non-horizontal line stores its style as the left line style.
		if (area == owningArea && pos.y == owningPos.y)
		{
			this.sameBounds = true;
		}
		this.setLineStyle(ls);

		// The drawing type is set before the line is attached, so the section sees it as a line.
		this.adornmentProperties = this.adornmentProperties.setDrawingType( AdornmentProperties.AdornmentDrawingType.line );
		if (area != null)
		{
			this.attachToSection();
		}
	}

	/**
	 * @return this is line.
	 */
	public boolean isLineObject()
	{
		return true;
	}

	/**
	 * @return true if the line is horizontal.
	 */
	public boolean isHorizontal()
	{
		return this.sameBounds;
	}

	/**
	 * @return true if the line is not horizontal.
	 */
	public boolean isCrossSection()
	{
		return !this.sameBounds;
	}

	/**
	 * @return Line style.
	 */
	public LineStyle getLineStyle()
	{
		// Horizontal lines read the top style and others the left style. This must stay in step
		// with setLineStyle.
		if (this.isSameExtent())
		{
			return this.adornmentProperties.getTopLineStyle();
		}
		else
		{
			return this.adornmentProperties.getLeftLineStyle();
		}
	}

	/**
	 * Sets the top line style for a horizontal line, the left line style otherwise.
	 * @param ls Line style.
	 */
	void setLineStyle(LineStyle ls)
	{
		if (this.isSameExtent())
		{
			this.adornmentProperties = this.adornmentProperties.setTopLineStyle(ls);
		}
		else
		{
			this.adornmentProperties = this.adornmentProperties.setLeftLineStyle(ls);
		}
	}

	/**
	 * @return true if both ends of the line lie in the same section at the same height.
	 */
	public boolean isSameExtent()
	{
		return this.sameBounds;
	}

	/**
	 * Writes this line to temporary file.
	 * @param ar Temporary file writer,
	 * @param definition Report definition object.
	 * @throws ReportException
	 * @throws SerializationException
	 */
	void writeContent(ObjectWriter ar, ReportDefinition definition) throws ReportException, SerializationException
	{
		// Record 170 holds the base content followed by the sameBounds flag. The properties come
		// next, then an empty record 171. readFields reads them back in this same order.
		ar.startRecord(170, 1792, 1);
		super.writeContent(ar, definition);
		ar.writeBoolean(this.sameBounds);
		ar.endRecord();                 

		super.writeProperties(ar, definition);

		ar.startRecord(171, 1792, 0);
		ar.endRecord();
	}

	/**
	 * Creates line from temporary file.
	 * @param record Temporary file reader.
	 * @param definition Report definition object.
	 * @param area Parent section,
	 * @return new line object.
	 * @throws ReportException
	 * @throws SerializationException
	 */
	static ReportObject readLine(RecordReader record, ReportDefinition definition, ReportSection area) throws ReportException, SerializationException
	{
		LineObject line = new LineObject(area);
		line.readFields(record, definition, area);
		return line;
	}

	/**
	 * Reads line from temporary file.
	 * @param record Temporary file reader.
	 * @param definition Report definition object.
	 * @param area Parent section,
	 * @throws ReportException
	 * @throws SerializationException
	 */
	void readFields(RecordReader record, ReportDefinition definition, ReportSection area) throws ReportException, SerializationException
	{
		super.readContent(record, definition);
		// The flag follows the base content, in the place where writeContent writes it.
		this.sameBounds = record.readBoolean();
		record.endRecord();
		super.readInSection(record, definition, area);
		// This reads the empty closing record 171 that writeContent writes.
		record.readRecordHeader(171, 1792, 101);
		record.endRecord();
	}

	void afterLoad()
	{
		super.afterLoad();
		int i;
		BorderDefaults point = this.getPosition2();
		// A horizontal line gets its end y forced to its top and its area set to its section. Its
		// ends are swapped so that left is at most the end x: left 500 with end x 200 becomes left
		// 200 with end x 500.
		if (this.sameBounds)
		{
			if (point.y != this.getVerticalPosition())
			{
				point = new BorderDefaults(point.x, this.getVerticalPosition());
				this.setPosition2(point);
			}

			if (this.getSection() != this.getArea())
			{
				this.setArea(this.getSection());
			}

			if (point.x < this.getHorizontalPosition())
			{
				i = this.getHorizontalPosition();
				this.setLeft(point.x);
				this.setPosition2(new BorderDefaults(i, point.y));
			}
		}
		else
		{
			// A vertical line gets its end x forced to its left. Within one section its ends are
			// swapped so that its top is at most the end y.
			if (point.x != this.getHorizontalPosition())
			{
				point = new BorderDefaults(this.getHorizontalPosition(), point.y);
				this.setPosition2(point);
			}

			if (this.getSection() == this.getArea() && point.y < this.getVerticalPosition())
			{
				i = this.getVerticalPosition();
				this.setTop(point.y);
				point = new BorderDefaults(point.x, i);
				this.setPosition2(point);
			}
			if (this.getSection() != this.getArea() || this.getVerticalPosition() < this.getSection().getHeight())
			{
				// The top is clamped to the section height: a top of 450 in a section 300 high
				// becomes 300.
				if (this.getSection().getHeight() < this.getVerticalPosition())
				{
					this.setTop(this.getSection().getHeight());
				}
				if (this.getArea().getHeight() < point.y)
				{
					point = new BorderDefaults(point.x, this.getArea().getHeight());
					this.setPosition2(point);
				}
			}
		}
	}

	/**
	 * Serializes this line to file.
	 * @param w
	 * @throws ReportException
	 * @throws SerializationException
	 * @throws ReportLoadException
	 */
	public void writeTo(ObjectWriter w) throws ReportException, SerializationException, ReportLoadException
	{
		super.writeTo(w);
		// The flag is written after the base state, and loadFromStream reads it from that
		// position.
		w.writeBoolean(this.sameBounds);
	}

	/**
	 * Loads from stream.
	 * @param r
	 * @param parent
	 * @throws SerializationException
	 * @throws ReportException
	 */
	void loadFromStream(RecordReader r, SectionContract parent) throws SerializationException, ReportException
	{
		// A line's parent must be a ReportSection.
		CommonUtil.Assert.check(parent instanceof ReportSection);
		super.loadFromStream(r, parent);
		this.sameBounds = r.readBoolean();
	}

	/**
	 * @return "Line"
	 */
	public String getTypeName()
	{
		return DEFAULT_NAME; 
	}

	/**
	 * @return 3 (ID)
	 */
	protected int getTypeId()
	{
		return 3;
	}

	/**
	 * @return true if the line is not horizontal (lines are horizontal or vertical).
	 */
	public boolean isVertical()
	{
		return !this.sameBounds;
	}

	/**
	 * @return true if the line extends to the bottom of its section and, being horizontal, is
	 *         printed where the section ends.
	 */
	public boolean isMovedToBottomWhenPrinting()
	{
		return this.isExtendToBottom() && this.isHorizontal();
	}
}
