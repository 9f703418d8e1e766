package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;

/**
 * The parameter fields of a subreport, cached by its main report, and whether the subreport is an on-demand one.
 */
class SubreportParameterInfo
{
    private final Fields parameterFields;
    private final boolean onDemand;

    SubreportParameterInfo(Fields parameterFields, boolean onDemand)
    {
        this.parameterFields = parameterFields;
        this.onDemand = onDemand;
    }

    Fields getParameterFields()
    {
        return parameterFields;
    }

    boolean isOnDemand()
    {
        return onDemand;
    }
}
