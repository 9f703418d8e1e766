package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ParameterField;

/**
 * The parameters to prompt for by default: all but those a subreport link supplies (usage bit 4).
 */
class DefaultCopyFieldFilter implements ICopyFieldFilter
{
    public boolean NeedCopyField(IField field)
    {
        return !(field instanceof ParameterField) || (((ParameterField)field).getUsage() & 4) == 0;
    }
}
