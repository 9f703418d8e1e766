package com.dranetor.reports.formatter.export;

/** SKELETON */
public interface IExportSupervisor {
}
