/*
 * Pins down the string helpers around field formula forms: the field kind guessed from a formula's
 * shape, the field and condition taken from a GroupName form, whether a text converts to a value
 * type, and messages looked up in the resource bundle with their parameters filled in.
 */
package com.dranetor.client.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.FieldValueType;

import java.util.Locale;

import org.junit.Test;

public class FieldHelperTest {
	@Test
	public void formulaFormsGiveTheirFieldKind() {
		// The shape decides the kind: {@...} is a formula, {?...} a parameter, {Table.Field} a
		// database field, GroupName(...) and Sum(...) their own kinds, PageNumber a special field,
		// and an empty form unknown.
		assertEquals(FieldKind.formulaField, FieldHelper.guessFieldTypeByFormulaForm("{@Total}"));
		assertEquals(FieldKind.parameterField, FieldHelper.guessFieldTypeByFormulaForm("{?Region}"));
		assertEquals(FieldKind.DBField, FieldHelper.guessFieldTypeByFormulaForm("{Orders.Amount}"));
		assertEquals(FieldKind.groupNameField, FieldHelper.guessFieldTypeByFormulaForm("GroupName ({Orders.Date}, \"monthly\")"));
		assertEquals(FieldKind.summaryField, FieldHelper.guessFieldTypeByFormulaForm("Sum ({Orders.Amount}, {Orders.Region})"));
		assertEquals(FieldKind.specialField, FieldHelper.guessFieldTypeByFormulaForm("PageNumber"));
		assertEquals(FieldKind.unknownField, FieldHelper.guessFieldTypeByFormulaForm(""));
	}

	@Test
	public void groupNameSplitsIntoFieldAndCondition() {
		String form = "GroupName ({Orders.Date}, \"monthly\")";
		assertEquals("{Orders.Date}", GroupNameHelper.getFieldNameFromGroupName(form));
		// The quoted condition comes back as the formula text DataDefinitionHelper gives for that
		// date condition, not as the word written; with no condition the result is an empty
		// string.
		assertEquals(DataDefinitionHelper.getDateConditionFormula(DateCondition.monthly), GroupNameHelper.getConditionInfoFromGroupName(form));
		assertEquals("", GroupNameHelper.getConditionInfoFromGroupName("GroupName ({Orders.Region})"));
	}

	@Test
	public void numericStringsConvertOnlyToNumbers() {
		assertTrue(FieldHelper.isValueTypeConvertible(FieldValueType.currencyField, "12.5"));
		assertFalse(FieldHelper.isValueTypeConvertible(FieldValueType.numberField, "twelve"));
		// Numeric text converts to a currency field, but a date written as text does not convert
		// to a date field.
		assertFalse(FieldHelper.isValueTypeConvertible(FieldValueType.dateField, "2020-01-01"));
	}

	@Test
	public void messagesComeFromTheBundleWithTheirParameters() {
		assertEquals("An object named Box1 already exists.",
				SDKResourceManager.getStringWithParams("Error_ObjectNameDuplicate", Locale.ENGLISH, new Object[] { "Box1" }));
		// An unknown key comes back as the key itself instead of failing.
		assertEquals("No_Such_Key", SDKResourceManager.getString("No_Such_Key", Locale.ENGLISH));
	}
}
