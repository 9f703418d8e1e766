package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;

/**
 * Comparisons of the parts of a data definition, and the names used in summary and group name
 * formula forms.
 */
public class DataDefinitionHelper {
	/** A percentage summary's operation name starts with this prefix, as in "PercentOfSum". */
	private static final String PERCENTAGE_SUMMARY_PREFIX = "PercentOf";
	public static final int PERCENTAGE_SUMMARY_PREFIX_LENGTH = PERCENTAGE_SUMMARY_PREFIX.length();

	/** The names of the date conditions of a date group, by DateCondition value. */
	private static final String[] DATE_CONDITIONS = { "daily", "weekly", "biweekly", "semimonthly", "monthly",
			"quarterly", "semiannually", "annually", "bysecond", "byminute", "byhour", "byAMPM" };

	/** Two fields are equal when both are null or both name the same field (formula forms ignoring case). */
	public static boolean areEqualFields(Object one, Object other) {
		if (one == null || other == null) {
			return one == other;
		}
		if (!(one instanceof IField) || !(other instanceof IField)) {
			return one.equals(other);
		}
		String a = ((IField) one).getFormulaForm();
		String b = ((IField) other).getFormulaForm();
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Two groups are equal when they group on the same field with the same date condition, if any. */
	public static boolean areEqualGroups(IGroup one, IGroup other) {
		if (one == null || other == null) {
			return one == other;
		}
		if (!areEqualFields(one.getConditionField(), other.getConditionField())) {
			return false;
		}
		boolean oneDate = one.getOptions() instanceof IDateGroupOptions;
		boolean otherDate = other.getOptions() instanceof IDateGroupOptions;
		if (oneDate && otherDate) {
			return ((IDateGroupOptions) one.getOptions()).getDateCondition() == ((IDateGroupOptions) other.getOptions())
					.getDateCondition();
		}
		return oneDate == otherDate;
	}

	/** Two sorts are equal when they sort on the same field in the same direction. */
	public static boolean areEqualSorts(ISort one, ISort other) {
		if (one == null || other == null) {
			return one == other;
		}
		return areEqualFields(one.getSortField(), other.getSortField()) && one.getDirection() == other.getDirection();
	}

	/** The name a date condition has in a group name formula form, such as "monthly"; "" for none. */
	public static String getDateConditionFormula(DateCondition dateCondition) {
		return dateCondition == null ? "" : DATE_CONDITIONS[dateCondition.value()];
	}

	/** Whether a summary's formula form is of a percentage summary, as in "PercentOfSum ({T.F}, {T.G})". */
	public static boolean isPercentageSummary(String formulaForm) {
		return formulaForm != null && formulaForm.trim().startsWith(PERCENTAGE_SUMMARY_PREFIX);
	}
}
