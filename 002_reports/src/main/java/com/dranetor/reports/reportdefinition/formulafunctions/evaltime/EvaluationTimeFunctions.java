package com.dranetor.reports.reportdefinition.formulafunctions.evaltime;

public class EvaluationTimeFunctions
{
}
