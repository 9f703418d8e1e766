package com.dranetor.reports.reportdefinition.formulafunctions.rename;

public class RenameHandlers
{
}
