package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/** Gives a section's current value of a field. */
interface ValueFactory
{
    FieldValue getValue(FieldDefinition2 field);
}
