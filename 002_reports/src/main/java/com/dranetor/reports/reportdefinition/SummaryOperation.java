package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The summary operations. The code (position) is the stored value and follows
 * SummaryField.getFormulaForm: 0 Sum ... 18 NthMostFrequent; notApplicable marks a grid cell with
 * no summary.
 */
public enum SummaryOperation
{
    SUM("Sum"),
    AVERAGE("Average"),
    VARIANCE("Variance"),
    STD_DEVIATION("StdDev"),
    MAXIMUM("Maximum"),
    MINIMUM("Minimum"),
    COUNT("Count"),
    POPULATION_VARIANCE("PopulationVariance"),
    POPULATION_STD_DEVIATION("PopulationStdDev"),
    DISTINCT_COUNT("DistinctCount"),
    CORRELATION("Correlation"),
    COVARIANCE("Covariance"),
    WEIGHTED_AVERAGE("WeightedAverage"),
    MEDIAN("Median"),
    PERCENTILE("PthPercentile"),
    NTH_LARGEST("NthLargest"),
    NTH_SMALLEST("NthSmallest"),
    MODE("Mode"),
    NTH_MOST_FREQUENT("NthMostFrequent"),
    notApplicable(""),
    /** Not a summary: a cross-tab part that spans rows (CrossTabReportObject hands it to setRowSpan). */
    ROW_SPAN(""),
    /** Not a summary: a value grid entry showing a database field's value as it is (GroupDefinition2.addFieldEntry). */
    FIELD(""),
    /** Not a summary: a value grid entry showing another field's value (GroupDefinition2.addFieldEntry). */
    VALUE("");

    /** No operation (a placeholder summary of a cross-tab). */
    public static final SummaryOperation NONE = notApplicable;

    /** The operation a new summary or running total starts with. */
    public static final SummaryOperation DEFAULT = SUM;

    /** The operations that also apply to fields that are not numbers (strings, dates, booleans). */
    private static final List NON_NUMERIC = Arrays.asList(new SummaryOperation[] {
        MAXIMUM, MINIMUM, COUNT, DISTINCT_COUNT, MODE, NTH_LARGEST, NTH_SMALLEST, NTH_MOST_FREQUENT});

    /** The name of the operation in formula text ("Sum" in "Sum ({field})"). */
    private final String formulaName;

    private SummaryOperation(String formulaName)
    {
        this.formulaName = formulaName;
    }

    public int getCode()
    {
        return ordinal();
    }

    public static SummaryOperation fromCode(int code)
    {
        SummaryOperation[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }

    /** The operation named in formula text, e.g. "DistinctCount"; null when no operation has the name. */
    public static SummaryOperation fromString(String name)
    {
        if (name == null)
            return null;
        name = name.trim();
        SummaryOperation[] all = values();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].formulaName.length() > 0 && all[i].formulaName.equalsIgnoreCase(name))
                return all[i];
        }
        return null;
    }

    /** Numbers and currency take every operation; other fields only those that need no arithmetic. */
    public static List getAllowedOperations(FieldDefinition2 field)
    {
        ValueType type = field.getValueType();
        if (type != null && type.isNumeric())
        {
            List all = new ArrayList(Arrays.asList(values()));
            all.remove(notApplicable);
            all.remove(ROW_SPAN);
            all.remove(FIELD);
            all.remove(VALUE);
            return all;
        }
        return new ArrayList(NON_NUMERIC);
    }

    public static List getOperationsFor(FieldDefinition2 field)
    {
        return getAllowedOperations(field);
    }

    public static List getValidOperations(FieldDefinition2 field)
    {
        return getAllowedOperations(field);
    }

    /** Correlation, covariance and weighted average summarize a pair of fields. */
    public static boolean requiresSecondField(SummaryOperation operation)
    {
        return operation == CORRELATION || operation == COVARIANCE || operation == WEIGHTED_AVERAGE;
    }

    /** Percentile takes P, the Nth operations take N. */
    public static boolean requiresParameter(SummaryOperation operation)
    {
        return operation == PERCENTILE || operation == NTH_LARGEST || operation == NTH_SMALLEST
            || operation == NTH_MOST_FREQUENT;
    }

    public static boolean hasParameter(SummaryOperation operation)
    {
        return requiresParameter(operation);
    }

    /** P runs 0 to 100; N runs 1 to 100. */
    public static boolean isValidParameter(SummaryOperation operation, int parameter)
    {
        if (operation == PERCENTILE)
            return parameter >= 0 && parameter <= 100;
        if (requiresParameter(operation))
            return parameter >= 1 && parameter <= 100;
        return true;
    }

    /** The operation can summarize values of that type (as getAllowedOperations allows for a field of it). */
    public static boolean isCompatible(SummaryOperation operation, ValueType type)
    {
        if (type != null && type.isNumeric())
            return operation != notApplicable && operation != ROW_SPAN && operation != FIELD && operation != VALUE;
        return NON_NUMERIC.contains(operation);
    }

    /** The operation with that stored code (fromCode). */
    public static SummaryOperation fromValue(int code)
    {
        return fromCode(code);
    }
}
