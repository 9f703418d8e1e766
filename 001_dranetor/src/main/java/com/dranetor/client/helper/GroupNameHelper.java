package com.dranetor.client.helper;

/**
 * The formula form of a group name field: GroupName ({T.F}) or, for a date group,
 * GroupName ({T.F}, "monthly").
 */
public class GroupNameHelper {
	private static final String GROUP_NAME = "GroupName";

	public static boolean isGroupNameField(String formulaForm) {
		if (formulaForm == null) {
			return false;
		}
		String form = formulaForm.trim();
		return form.startsWith(GROUP_NAME) && form.indexOf('(') > 0 && form.endsWith(")");
	}

	/** The grouped field's formula form, as "{T.F}"; "" for a form that is not a group name. */
	public static String getFieldNameFromGroupName(String formulaForm) {
		String args = arguments(formulaForm);
		int comma = args.indexOf(',', args.indexOf('}') < 0 ? 0 : args.indexOf('}'));
		return (comma < 0 ? args : args.substring(0, comma)).trim();
	}

	/** The date condition, without its quotes, as "monthly"; "" when the group name has none. */
	public static String getConditionInfoFromGroupName(String formulaForm) {
		String args = arguments(formulaForm);
		int comma = args.indexOf(',', args.indexOf('}') < 0 ? 0 : args.indexOf('}'));
		if (comma < 0) {
			return "";
		}
		String condition = args.substring(comma + 1).trim();
		if (condition.length() >= 2 && (condition.charAt(0) == '"' || condition.charAt(0) == '\'')) {
			condition = condition.substring(1, condition.length() - 1);
		}
		return condition;
	}

	private static String arguments(String formulaForm) {
		if (!isGroupNameField(formulaForm)) {
			return "";
		}
		String form = formulaForm.trim();
		return form.substring(form.indexOf('(') + 1, form.length() - 1);
	}
}
