package com.dranetor.reports.formattedcontentmodel;

/** A bookmark of a report object into a report part. */
public interface IFCMReportPartBookmark {
}
