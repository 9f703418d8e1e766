package com.dranetor.reports.common.value;

/**
 * A value that a formula yields. Every concrete field value is one: callers pass values between
 * FieldValue and FormulaValue both ways.
 */
public abstract class FormulaValue extends FieldValue {
}
