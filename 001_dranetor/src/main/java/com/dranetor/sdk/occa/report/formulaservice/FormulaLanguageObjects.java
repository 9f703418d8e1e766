/*
 * ModelList of Object elements; FormulaLanguageFunctionObject holds one as its arguments.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.sdk.occa.report.lib.ModelList;

public class FormulaLanguageObjects extends ModelList<Object> {

}
