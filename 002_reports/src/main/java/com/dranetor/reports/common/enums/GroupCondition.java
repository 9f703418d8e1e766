package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

/**
 * The group conditions of a group field, numbered per field type as ConditionNames numbers them:
 * a boolean 0 to 6 (any change, change to Yes, ...), a date 0 to 7 (daily ... annually), a time 0 to
 * 3 (by second ... by AMPM), a date-time 0 to 11 (the date conditions, then the time ones); any
 * other type has only condition 0, a new group on any change.
 */
public final class GroupCondition {
    private GroupCondition() {
    }

    /** Whether the condition is one of the conditions of a field of the type. */
    public static boolean isApplicable(int condition, FormulaValueType type) {
        ValueType t = type.toValueType();
        int count;
        if (t == ValueType.BOOLEAN) {
            count = 7;
        } else if (t == ValueType.DATE) {
            count = 8;
        } else if (t == ValueType.TIME) {
            count = 4;
        } else if (t == ValueType.DATE_TIME) {
            count = 12;
        } else {
            count = 1;
        }
        return condition >= 0 && condition < count;
    }
}
