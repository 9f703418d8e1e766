package com.dranetor.reports.dataengine;

/** The data a grid object (cross-tab, chart) is formatted from. */
public interface DataSet
{
}
