package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;

/**
 * The parameters of the report itself, not those of its data source (stored procedure, query or connection parameters).
 */
class NonDataFieldFilter implements ICopyFieldFilter
{
    public boolean NeedCopyField(IField field)
    {
        return !(field instanceof IParameterField) || ((IParameterField)field).getParameterType() == ParameterFieldType.reportParameter;
    }
}
