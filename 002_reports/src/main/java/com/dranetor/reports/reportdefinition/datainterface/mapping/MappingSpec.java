package com.dranetor.reports.reportdefinition.datainterface.mapping;

public class MappingSpec
{
}
