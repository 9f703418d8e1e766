package com.dranetor.reports.formattedcontentmodel;

/** Builds the formatted content model of a formatted page for an exporter. */
public interface IFCMModeller {
}
