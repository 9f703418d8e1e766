/*
 * Supplies three overloads of the ToWords formula function: an amount alone, an amount with a
 * number of decimal places, or those two plus a form type. Evaluation hands the work to
 * NumberToWords with the formula client's locale. Validation marks the formula as depending on
 * ToWords and range-checks whichever optional arguments already have values. When only the amount
 * is given, the decimal places come from the default currency format properties, which a
 * per-thread cache builds once per value type.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.c;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.conversion.NumberToWords;
import com.dranetor.reports.reportdefinition.FormatFactory;
import com.dranetor.reports.reportdefinition.FieldProperties;

import java.util.HashMap;
import java.util.Locale;

public class ToWordsFunctions implements FormulaFunctionFactory
{
    private static ToWordsFunctions instance = new ToWordsFunctions();
    /**
     * Each thread gets its own FormatPropertiesCache, so the unsynchronized HashMap inside is only
     * touched by one thread.
     */
    private static ThreadLocal formatPropertiesCache = new ThreadLocal()
    {
        public Object initialValue()
        {
            return new FormatPropertiesCache();
        }
    }
    ;
    private static final FormulaFunctionArgumentDefinition formTypeArgument =
        new CommonArguments("formtype", FormulaValueTypeReference.numberValue);
    /**
     * Row n holds the argument list of the overload with n + 1 arguments; functions below is built
     * from these rows, so this field must stay above it because static fields initialize in
     * textual order.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        {
            CommonArguments.currX
        }, {
            CommonArguments.currX, CommonArguments.nPlaces
        }, {
            CommonArguments.currX, CommonArguments.nPlaces, formTypeArgument
        }
    }
    ;
    private static FormulaFunctionDefinition[] functions =
    {
        new ToWordsFunction(argumentDefinitions[0]), new ToWordsFunction(argumentDefinitions[1]), new ToWordsFunction(argumentDefinitions[2])
    };

    private ToWordsFunctions()
    {
    }

    public static ToWordsFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return functions[i];
    }

    public int getFunctionCount()
    {
        return functions.length;
    }

    private static class ToWordsFunction extends FormulaFunctionBase
    {
        static final int MAX_DECIMAL_PLACES = 10;

        public ToWordsFunction(FormulaFunctionArgumentDefinition[] definitions)
        {
            super("ToWords", "towords", definitions);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException
        {
            environment.getFormulaInfo().dependsOnToWordsFunction(true);
            int i;
            // Checks run only when the argument value is present, so a call validated without
            // values passes here and is checked again when evaluate calls validate; for example,
            // 12 decimal places fails with NDecimalPlacesOutofRange for argument index 1.
            if (references.length >= 2 && references[1].getFormulaValue() != null)
            {
                i = ((NumberValue)references[1].getFormulaValue()).getInt();
                if (i > 10 || i < 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "NDecimalPlacesOutofRange", 1);
                }
            }
            if (references.length == 3 && references[2].getFormulaValue() != null)
            {
                i = ((NumberValue)references[2].getFormulaValue()).getInt();
                // Form types outside 0 to 2, such as 3, fail with InvalidFormType for argument
                // index 2.
                if (i > 2 || i < 0)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "InvalidFormType", 2);
                }
            }
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException
        {
            validate(references, environment);
            double amount = ((NumericValue)references[0].getFormulaValue()).getDouble();
            // formType stays 0 unless a third argument is given.
            int decimalPlaces = 0;
            int formType = 0;
            // ToWords(x, 2) gives two decimal places and form type 0; with three arguments, both
            // values come from the arguments.
            if (references.length >= 2)
            {
                decimalPlaces = ((NumberValue)references[1].getFormulaValue()).getInt();
                if (references.length == 3)
                {
                    formType = ((NumberValue)references[2].getFormulaValue()).getInt();
                }
            }
            else
            {
                // With one argument, the decimal places are those of the default currency format,
                // read through this thread's cache.
                ToWordsFunctions.FormatPropertiesCache cache = (ToWordsFunctions.FormatPropertiesCache)ToWordsFunctions.formatPropertiesCache.get();
                FieldProperties properties = cache.getFormatProperties(ValueType.currency);
                decimalPlaces = properties.getTextProperties().getDecimalPlaces();
            }
            // The words use the formula client's locale, which is separate from the JVM default
            // locale used to build the cached currency format.
            String words = NumberToWords.toWords(environment.getFormulaClient().getLocale(), amount, formType, decimalPlaces);
            // An empty result maps to the shared StringValue.empty instead of a new value.
            return words.length() == 0 ? StringValue.empty : StringValue.fromString(words);
        }
    }


    private static class FormatPropertiesCache
    {
        /**
         * Keyed by ValueType only; an entry is built from the JVM default locale on first request
         * and then reused by the same thread.
         */
        private HashMap cache;

        FieldProperties getFormatProperties(ValueType valueType)
        {
            FieldProperties properties = (FieldProperties)cache.get(valueType);
            if (properties == null)
            {
                properties = new FieldProperties();
                // A fresh FieldProperties is passed in, and the object returned by FormatFactory
                // is the one that gets cached.
                properties = FormatFactory.getDefaultProperties(Locale.getDefault(), valueType, properties);
                cache.put(valueType, properties);
            }
            return properties;
        }

        private FormatPropertiesCache()
        {
            cache = new HashMap();
        }

    }

}
