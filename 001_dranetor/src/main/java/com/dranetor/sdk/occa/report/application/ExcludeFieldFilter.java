package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;

/**
 * The parameters of the data source, excluding the report's own.
 */
class ExcludeFieldFilter implements ICopyFieldFilter
{
    public boolean NeedCopyField(IField field)
    {
        return field instanceof IParameterField && ((IParameterField)field).getParameterType() != ParameterFieldType.reportParameter;
    }
}
