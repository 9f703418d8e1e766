package com.dranetor.reports.reportdefinition;

import java.util.List;

import com.dranetor.reports.common.enums.AlignmentType;

/**
 * The style of one grid cell, as the grid layout's item list (GraphStyle.getItemList) holds it:
 * the font and colour, alignment and border its new field and label objects take.
 */
public class FieldStyle
{
	private short row;
	private short column;
	private FontColourProperties fontColourProperties;
	private AlignmentType alignment;
	private AdornmentProperties adornmentProperties;

	/**
	 * The style listed for the cell at row/column, as a style of its own (cells never share one);
	 * null when the list has none for that cell.
	 */
	static FieldStyle create(short row, short column, List styles)
	{
		for (int i = 0; i < styles.size(); i++)
		{
			FieldStyle listed = (FieldStyle)styles.get(i);
			if (listed.row == row && listed.column == column)
			{
				FieldStyle style = new FieldStyle();
				style.row = row;
				style.column = column;
				style.fontColourProperties = listed.fontColourProperties;
				style.alignment = listed.alignment;
				style.adornmentProperties = listed.adornmentProperties;
				return style;
			}
		}
		return null;
	}

	public FontColourProperties getFontColourProperties()
	{
		return fontColourProperties;
	}

	/** the font and colour the cell's objects are made with. */
	public FontColourProperties getFormat()
	{
		return fontColourProperties;
	}

	public AlignmentType getAlignment()
	{
		return alignment;
	}

	public AdornmentProperties getAdornmentProperties()
	{
		return adornmentProperties;
	}
}
