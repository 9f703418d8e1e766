package com.dranetor.reports.reportdefinition;

/**
 * A pair of positions: a grid cell (row, column), a range (start, end) or a point (x, y).
 */
public class ElementPosition
{
    private final int first;
    private final int second;

    public ElementPosition(int first, int second)
    {
        this.first = first;
        this.second = second;
    }

    public int getRow()
    {
        return first;
    }

    public int getColumn()
    {
        return second;
    }

    public int getStart()
    {
        return first;
    }

    public int getEnd()
    {
        return second;
    }

    public int getX()
    {
        return first;
    }

    public int getY()
    {
        return second;
    }
}
