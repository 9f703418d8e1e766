package com.dranetor.reports.common.calculation;

/** Describes a calculation; passed through by callers. */
public class CalcDescriptor {
}
