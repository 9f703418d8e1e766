package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** Gives a totaller the value of a field at a cell. */
public interface TotallerContext
{
    FieldValue getValue(FieldDefinition2 field, int cellNumber) throws TotallerException;
}
