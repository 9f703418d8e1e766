package com.dranetor.reports.totaller;

/** The data-dependent state of a report object. */
public interface ObjectState
{
}
