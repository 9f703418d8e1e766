package com.dranetor.reports.formulas;

/** Marks a field that a formula's field reference can be bound to when the formula is compiled. */
public interface BindableField
{
}
