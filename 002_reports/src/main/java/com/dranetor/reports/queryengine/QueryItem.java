package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.FieldValue;

/** An item of a query: a value given to a parameter. */
public interface QueryItem
{
    void setParameter(ParameterValueRef parameter);

    void setValue(FieldValue value);
}
