/*
 * Exposes a string field's paragraph indents to the formatted content model by forwarding the
 * first-line, left and right indent values from the StringFieldProperties given at construction,
 * reading them again on every call.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.reportdefinition.StringFieldProperties;

public class StringFormat implements IFCMStringFormat
{
    final StringFieldProperties definition;

    public StringFormat(StringFieldProperties definition)
    {
        this.definition = definition;
    }

    public int getFirstLineIndent()
    {
        return this.definition.getFirstLineIndent();
    }

    public int getLeftIndent()
    {
        return this.definition.getLeftIndent();
    }

    public int getRightIndent()
    {
        return this.definition.getRightIndent();
    }
}
