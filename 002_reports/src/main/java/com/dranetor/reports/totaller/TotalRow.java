package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.FieldValue;

import java.awt.Color;

/** A row of a chart's totals: its label, colour and one value per column. */
public interface TotalRow
{
    String getLabel();

    Color getColor();

    FieldValue getValueAt(int column);
}
