package com.dranetor.reports.common.storage;

/**
 * Watches the progress of a long save or load of saved data; handed to the batch managers.
 */
public interface ProgressMonitor
{
}
