/*
 * Adapts a report definition's boolean field properties to the formatted content model's boolean
 * format interface by forwarding the output type read from the definition held since construction.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.enums.BooleanOutputType;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;

public class BooleanFormat implements IFCMBooleanFormat
{
    final BooleanFieldProperties definition;

    public BooleanFormat(BooleanFieldProperties definition)
    {
        this.definition = definition;
    }

    public BooleanOutputType getOutputType()
    {
        return this.definition.getOutputType();
    }
}
