package com.dranetor.reports.reportdefinition.datainterface;

public class DataConnectionProperty
{
}
