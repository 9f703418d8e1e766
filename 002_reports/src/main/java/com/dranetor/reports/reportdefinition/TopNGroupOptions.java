package com.dranetor.reports.reportdefinition;

public interface TopNGroupOptions
{
}
