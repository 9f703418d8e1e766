package com.dranetor.reports.reportdefinition.undo;

public class FieldFormatChange
{
}
