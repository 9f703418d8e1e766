package com.dranetor.reports.reportdefinition;

public interface StructureListener
{
}
