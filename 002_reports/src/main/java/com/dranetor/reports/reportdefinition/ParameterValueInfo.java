package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidValueException;
import com.dranetor.reports.common.ValueException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * The default values of a parameter given as text (a data field's description), read as values of
 * the parameter's type; the values have no other source (ValueSourceInfo NONE, not filtered).
 */
public class ParameterValueInfo extends ValueDefinitionInfo
{
    public ParameterValueInfo(ValueType valueType)
    {
        super(valueType);
        setSourceInfo(ValueSourceInfo.create(DefaultSourceType.NONE, false));
    }

    /**
     * Adds the value the text gives: a string as it is, a number or currency amount as the number
     * written. Text that is no value of the type refuses with a ValueException.
     */
    public void addValue(String text, String description) throws ValueException
    {
        ValueType type = getValueType();
        FieldValue value;
        try
        {
            if (type == ValueType.STRING)
            {
                value = StringValue.fromString(text);
            }
            else if (type == ValueType.CURRENCY)
            {
                value = CurrencyValue.fromDouble(Double.parseDouble(text.trim()));
            }
            else if (type.isNumeric())
            {
                value = NumberValue.fromDouble(Double.parseDouble(text.trim()));
            }
            else
            {
                throw new ValueException();
            }
            addValue(value, description);
        }
        catch (NumberFormatException e)
        {
            throw new ValueException(e);
        }
        catch (InvalidValueException e)
        {
            throw new ValueException(e);
        }
    }
}
