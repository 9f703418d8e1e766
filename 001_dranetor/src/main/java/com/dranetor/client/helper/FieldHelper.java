package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.FieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Rules on fields, their value types and their formula forms. A formula form names a field in a
 * formula: {T.F} a database field, {@N} a formula, {?N} a parameter, {#N} a running total,
 * "Op ({T.F}, ...)" a summary, "GroupName ({T.F})" a group name, and a bare name a special field.
 */
public class FieldHelper {
	public static boolean isNumericType(FieldValueType type) {
		return type != null && type.value() >= FieldValueType.int8sField.value()
				&& type.value() <= FieldValueType.currencyField.value();
	}

	public static boolean isDateTimeType(FieldValueType type) {
		return type == FieldValueType.dateField || type == FieldValueType.timeField || type == FieldValueType.dateTimeField;
	}

	/** A value that can be compared, sorted and grouped on: a number, boolean, date, time or string. */
	public static boolean isPrimitiveType(FieldValueType type) {
		return isNumericType(type) || isDateTimeType(type) || type == FieldValueType.booleanField
				|| type == FieldValueType.stringField;
	}

	/** A field can be grouped on when it is not a summary and its value is primitive. */
	public static boolean canGroupOn(IField field) {
		FieldKind kind = field.getKind();
		return kind != FieldKind.summaryField && kind != FieldKind.runningTotalField && isPrimitiveType(field.getType());
	}

	/** The value type of a Java value; unknownField for a value of no field type. */
	public static FieldValueType getFieldValueTypeFromObject(Object value) {
		if (value instanceof Byte) return FieldValueType.int8sField;
		if (value instanceof Short) return FieldValueType.int16sField;
		if (value instanceof Integer) return FieldValueType.int32sField;
		if (value instanceof Number) return FieldValueType.numberField;
		if (value instanceof Boolean) return FieldValueType.booleanField;
		if (value instanceof String) return FieldValueType.stringField;
		if (value instanceof java.sql.Date) return FieldValueType.dateField;
		if (value instanceof java.sql.Time) return FieldValueType.timeField;
		if (value instanceof Date || value instanceof Calendar) return FieldValueType.dateTimeField;
		return FieldValueType.unknownField;
	}

	/** A number, or a string holding one; anything else throws NumberFormatException. */
	public static double getDoubleValueFromObject(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			return Double.parseDouble(((String) value).trim());
		}
		throw new NumberFormatException("not a number: " + value);
	}

	public static long getLongValueFromObject(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			return Long.parseLong(((String) value).trim());
		}
		throw new NumberFormatException("not a number: " + value);
	}

	/** Two value types are compatible when they are equal, both numbers, or both strings. */
	public static boolean isValueTypeCompatible(FieldValueType one, FieldValueType other) {
		return one == other || isNumericType(one) && isNumericType(other) || isStringType(one) && isStringType(other);
	}

	private static boolean isStringType(FieldValueType type) {
		return type == FieldValueType.stringField || type == FieldValueType.transientMemoField
				|| type == FieldValueType.persistentMemoField;
	}

	/** Whether value can be taken as a value of type; a string converts to a number when it holds one. */
	public static boolean isValueTypeConvertible(FieldValueType type, Object value) {
		if (isNumericType(type)) {
			if (value instanceof Number) {
				return true;
			}
			try {
				getDoubleValueFromObject(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (isStringType(type)) {
			return value instanceof String;
		}
		if (type == FieldValueType.booleanField) {
			return value instanceof Boolean;
		}
		if (isDateTimeType(type)) {
			return value instanceof Date || value instanceof Calendar;
		}
		return isValueTypeCompatible(type, getFieldValueTypeFromObject(value));
	}

	public static String makeParameterFieldFormulaFormByName(String name) {
		return "{?" + name + "}";
	}

	/** The kind of field a formula form names; unknownField for null or an empty form. */
	public static FieldKind guessFieldTypeByFormulaForm(String formulaForm) {
		if (formulaForm == null || formulaForm.trim().length() == 0) {
			return FieldKind.unknownField;
		}
		String form = formulaForm.trim();
		if (form.startsWith("{@")) return FieldKind.formulaField;
		if (form.startsWith("{?")) return FieldKind.parameterField;
		if (form.startsWith("{#")) return FieldKind.runningTotalField;
		if (form.startsWith("{")) return FieldKind.DBField;
		if (GroupNameHelper.isGroupNameField(form)) return FieldKind.groupNameField;
		if (SpecialFieldHelper.isSpecialField(form)) return FieldKind.specialField;
		if (form.indexOf('(') > 0 && form.indexOf('{') > 0) return FieldKind.summaryField;
		return FieldKind.unknownField;
	}

	/**
	 * Two summaries are the same when they apply the same operation to the same field, with the same
	 * secondary field and group for a summary field.
	 */
	public static boolean isSameSummary(ISummaryFieldBase one, ISummaryFieldBase other) {
		if (one == null || other == null || one.getOperation() != other.getOperation()
				|| !sameField(one.getSummarizedField(), other.getSummarizedField())) {
			return false;
		}
		if (one instanceof ISummaryField && other instanceof ISummaryField) {
			ISummaryField a = (ISummaryField) one;
			ISummaryField b = (ISummaryField) other;
			return sameField(a.getSecondarySummarizedField(), b.getSecondarySummarizedField())
					&& a.isPercentageSummary() == b.isPercentageSummary()
					&& DataDefinitionHelper.areEqualGroups(a.getGroup(), b.getGroup());
		}
		return one.getClass() == other.getClass();
	}

	private static boolean sameField(IField a, IField b) {
		return a == null ? b == null : b != null && a.getFormulaForm().equalsIgnoreCase(b.getFormulaForm());
	}

	/** Gives format the parts a value of type uses and drops the parts it does not use. */
	public static void updateFieldFormatWithFieldValueType(IFieldFormat format, FieldValueType type) {
		FieldFormat f = (FieldFormat) format;
		FieldFormat parts = new FieldFormat(type);
		if (parts.getNumericFormat() == null || f.getNumericFormat() == null) {
			f.setNumericFormat(parts.getNumericFormat());
		}
		if (parts.getTimeFormat() == null || f.getTimeFormat() == null) {
			f.setTimeFormat(parts.getTimeFormat());
		}
		if (parts.getDateTimeFormat() == null || f.getDateTimeFormat() == null) {
			f.setDateTimeFormat(parts.getDateTimeFormat());
		}
	}
}
