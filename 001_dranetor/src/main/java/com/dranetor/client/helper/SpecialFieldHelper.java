package com.dranetor.client.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The special fields: values the report itself supplies, such as the page number. A special field's
 * formula form is its bare name.
 */
public class SpecialFieldHelper {
	private static final Set<String> NAMES = new HashSet<String>(Arrays.asList(new String[] { "PageNumber",
			"TotalPageCount", "PageNofM", "RecordNumber", "GroupNumber", "PrintDate", "PrintTime", "DataDate",
			"DataTime", "ModificationDate", "ModificationTime", "PrintTimeZone", "DataTimeZone", "ReportTitle",
			"ReportComments", "FileAuthor", "FileCreationDate", "FilePathAndName", "RecordSelection",
			"GroupSelection", "ContentLocale", "CurrentCEUserName", "CurrentCEUserID", "HorizontalPageNumber" }));

	public static boolean isSpecialField(String formulaForm) {
		return formulaForm != null && NAMES.contains(formulaForm.trim());
	}
}
