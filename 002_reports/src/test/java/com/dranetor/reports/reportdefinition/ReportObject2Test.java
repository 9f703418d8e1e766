package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReportObject2Test
{
    /** setLeft moves a grid row across and setTop moves it down, each keeping the other coordinate. */
    @Test
    public void setLeftSetsXAndSetTopSetsY()
    {
        ReportObject2 row = new ReportField() {};
        row.setLeft(100);
        row.setTop(200);
        assertEquals(100, row.getPosition().x);
        assertEquals(200, row.getPosition().y);
    }
}
