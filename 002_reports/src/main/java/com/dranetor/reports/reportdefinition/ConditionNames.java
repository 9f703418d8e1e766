package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

/**
 * Maps condition numbers to English names for each field type. The number is the position in the
 * arrays below.
 */
public final class ConditionNames
{
    /**
     * Positions are the condition values returned by indexOfCondition, so reordering or inserting
     * names changes what existing values mean.
     */
    private static String[] booleanConditionNames =
    {
        "any change",
        "change to Yes",
        "change to No",
        "every Yes",
        "every No",
        "next is Yes",
        "next is No"
    };

    /**
     * For date-time fields these take values 0 to 7 and the time names follow from 8.
     */
    private static String[] dateConditionNames =
    {
        "daily",
        "weekly",
        "biweekly",
        "semimonthly",
        "monthly",
        "quarterly",
        "semiannually",
        "annually"
    };

    /**
     * For a time field "by minute" is 1. For a date-time field it is 8 + 1 = 9, after the eight
     * date names.
     */
    private static String[] timeConditionNames =
    {
        "by second",
        "by minute",
        "by hour",
        "by AMPM"
    };




    /**
     * Returns the text corresponding to the specified condition and the specified field type.
     *
     * @param type The type of the field that holds the condition
     * @param condition The condition enumeration constant
     * @return The condition text or an empty String if not a valid combination condition-type.
     */
    static String getConditionText(ValueType type, int condition)
    {
        // Only type codes 8, 9, 10 and 15 are handled. Any other type falls through and returns an
        // empty string.
        switch (type.getTypeCode())
        {
            case 8: // boolean
                com.dranetor.reports.common.CommonUtil.Assert.check(condition < booleanConditionNames.length, "Failed Assert: condition < EnglishBooleanConditions.length");

                // Condition 0 gives an empty string rather than "any change", even though
                // indexOfCondition maps "any change" to 0.
                if (condition != 0)
                {
                    return booleanConditionNames[condition];
                }
                else
                {
                    return "";
                }

            case 10: // time
                com.dranetor.reports.common.CommonUtil.Assert.check(condition < timeConditionNames.length, "Failed Assert: condition < EnglishTimeConditions.length");
                return timeConditionNames[condition];

            case 15: // date-time: date conditions followed by time conditions
            {
                // Date-time values 0 to 7 pick a date name and 8 to 11 a time name. For example,
                // 10 becomes index 2, "by hour". A value of 12 or more fails the assertion and
                // returns an empty string.
                if (condition < dateConditionNames.length)
                {
                    return dateConditionNames[condition];
                }
                else
                {
                    int index = condition - dateConditionNames.length;
                    if (index < timeConditionNames.length)
                    {
                        return timeConditionNames[index];
                    }
                    else
                    {
                        // Invalid condition
                        com.dranetor.reports.common.CommonUtil.Assert.check(false, "Invalid condition value");
                    }
                }
                break;
            }
            case 9: // date
                com.dranetor.reports.common.CommonUtil.Assert.check(condition < dateConditionNames.length, "Failed Assert: condition < EnglishDateConditions.length");
                return dateConditionNames[condition];
        }
        return "";
    } // getConditionText


    /**
     * Returns the corresponding enumerated condition value.
     *
     * @param conditionText The condition text (eg. "next is Yes")
     * @param type The type of field
     * @return The condition value.
     * @throws IllegalArgumentException if this is not a valid condition text value for the field type.
     */
    public static int indexOfCondition(String conditionText, ValueType type)
    {
        // conditionText must be non-null, because equalsIgnoreCase is called on it.
        switch (type.getTypeCode())
        {

            case 8: // boolean

                for (int i = 0, count = booleanConditionNames.length; i < count; i++)
                {
                    // Matching ignores case, and the first matching position is returned.
                    if (conditionText.equalsIgnoreCase(booleanConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            case 9: // date

                for (int i = 0, count = dateConditionNames.length; i < count; i++)
                {
                    if (conditionText.equalsIgnoreCase(dateConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            case 10: // time

                for (int i = 0, count = timeConditionNames.length; i < count; i++)
                {
                    if (conditionText.equalsIgnoreCase(timeConditionNames[i]))
                    {
                        return i;
                    }
                }
                break;

            case 15: // date-time

                for (int i = 0, count = dateConditionNames.length; i < count; i++)
                {
                    if (conditionText.equalsIgnoreCase(dateConditionNames[i]))
                    {
                        return i;
                    }
                }

                // Time names are offset by the number of date names (8), matching the layout that
                // getConditionText reads.
                for (int i = 0, count = timeConditionNames.length; i < count; i++)
                {
                    if (conditionText.equalsIgnoreCase(timeConditionNames[i]))
                    {
                        return dateConditionNames.length + i;
                    }
                }
                break;
        }

        // The conditionText is not a valid condition for the specfied field type
        throw new IllegalArgumentException();
    } // indexOfCondition


    /**
     * Reads a group condition from the specified reader.
     * @param in The reader to read the condition from.
     * @param rdv The view the condition belongs to.
     * @param pair The group area pair of the condition.
     * @return the condition that was read.
     */
    public static ReportGroupDefinitions createCondition(com.dranetor.reports.common.serialization.RecordReader in,
                                                ReportDefinitionView rdv,
                                                SectionLayout.GroupAreaPair pair)
        throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // The condition is built as a GroupOptions2 bound to rdv and then filled from the reader.
        GroupOptions2  light = new GroupOptions2(rdv);
        light.readFrom(in, rdv, pair);
        return light;
    }


    /**
     * Verifies that the specified condition has a valid format
     * @return true if it is a valid formatted condition
     */
    public static boolean isValidCondition(ReportGroupDefinitions gopt, FieldCollection fields)
    {
        int val = gopt.getGroupCondition();

        if ((val < 0) || (val >= 12))
        {
          return false;
        }
        if (gopt.getDirection() == null) return false;
        if (gopt.getConditionField() == null) return false;
        if (gopt.getGroupAreaPair() == null) return false;

        if (gopt.getDirection() == null) return false;

        return true;
    }

    /**
     * Verifies if the specified condition equals to another just serialized
     * @return true if condition objects have the same attributes
     */
    public static boolean isEqualCondition(ReportGroupDefinitions cond1, ReportGroupDefinitions theOther)
    {
        // Returns false when either side is null, even when both are.
        if ((cond1 == null) || (theOther == null)) return false;

        if (cond1.getGroupCondition() != theOther.getGroupCondition()) return false;
        // Fields, area pairs, the document and the top N formula are compared by reference. Lists,
        // formats, direction and group type are compared with equals.
        if (cond1.getConditionField() != theOther.getConditionField()) return false;
        if (cond1.getCrosstabDirectionIndexPairs() != null)
        {
            if (! cond1.getCrosstabDirectionIndexPairs().equals(theOther.getCrosstabDirectionIndexPairs())) return false;
        }
        // getDirection must be non-null on cond1, because equals is called on it.
        if (cond1.getDirection().equals(theOther.getDirection()) == false) return false;
        if (cond1.getGroupAreaPair() != theOther.getGroupAreaPair()) return false;
        if (cond1.getGroupN() != theOther.getGroupN()) return false;
        if (cond1.getGroupNameField() != theOther.getGroupNameField()) return false;
	if (cond1.getGroupNameFormat() != null)
	{
	    if (cond1.getGroupNameFormat().equals(theOther.getGroupNameFormat()) == false) return false;
	}
	else
	{
	    if (theOther.getGroupNameFormat() != null) return false;
	}
	if (cond1.getGroupNameFormulaInfo() != null)
	{
	    if (cond1.getGroupNameFormulaInfo().equals(theOther.getGroupNameFormulaInfo()) == false) return false;
	}
	else
	{
	    if (theOther.getGroupNameFormulaInfo() != null) return false;
	}
	if (cond1.getGroupSortOrderFormula() != null)
	{
	    // The cast makes the call use equals(Object) even if the formula type declares an
	    // overloaded equals.
	    if (((Object) cond1.getGroupSortOrderFormula()).equals(theOther.getGroupSortOrderFormula()) == false) return false;
	}
	else
	{
	    if (theOther.getGroupSortOrderFormula() != null) return false;
	}

        if (cond1.getGroupType().equals(theOther.getGroupType()) == false) return false;
        if (cond1.getInstanceIDField() != theOther.getInstanceIDField()) return false;
        if (cond1.getParentIDField() != theOther.getParentIDField()) return false;
        if (cond1.getReportDocument() != theOther.getReportDocument()) return false;
        if (cond1.isShowLastDateInPeriod() != theOther.isShowLastDateInPeriod()) return false;
        if (cond1.isSuppressOthersGroup() != theOther.isSuppressOthersGroup()) return false;
        if (cond1.isSuppressRowColumnLabels() != theOther.isSuppressRowColumnLabels()) return false;
        if (cond1.isSuppressRowColumnTotals() != theOther.isSuppressRowColumnTotals()) return false;
        // Sort options are compared property by property in isEqualStyle rather than by their own
        // equals.
        if (isEqualStyle(cond1.getSortOptions(), theOther.getSortOptions()) == false) return false;
        if (cond1.getTopNValueFormula() != theOther.getTopNValueFormula()) return false;
        if (cond1.getValueRangeList() != null)
        {
            if (cond1.getValueRangeList().equals(theOther.getValueRangeList()) == false) return false;
        }
        else
        {
            if (theOther.getValueRangeList() != null) return false;
        }
        return true;
    }

    public static boolean isEqualStyle(final SortOptionsBase options, final SortOptionsBase otherOptions)
    {
        // Returns false when exactly one side is null.
        if (((options == null) && (otherOptions != null)) || ((otherOptions == null) && (options != null))) return false;
        if ((options == null) && (otherOptions == null)) return true;

        // getSortField must be non-null on options, because equals is called on it.
        if (options.getSortField().equals(otherOptions.getSortField()) == false) return false;
        if (options.isDescending() != otherOptions.isDescending()) return false;
        if (options.getSortIndex()  != otherOptions.getSortIndex()) return false;
        if (options.isCaseSensitive() != otherOptions.isCaseSensitive()) return false;
        if (options.isSortOnGroup() != otherOptions.isSortOnGroup()) return false;
        if (options.isSortEnabled() != otherOptions.isSortEnabled()) return false;
        if (options.getSortDetail() != null)
        {
            if (((Object) options.getSortDetail()).equals(otherOptions.getSortDetail()) == false) return false;
        }
        else
        {
            if (otherOptions.getSortDetail() != null) return false;
        }
        return true;
    }

}
