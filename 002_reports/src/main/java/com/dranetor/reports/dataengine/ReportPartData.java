package com.dranetor.reports.dataengine;

/** The data of a report part: what a report-part request is positioned on. */
public interface ReportPartData extends Comparable
{
}
