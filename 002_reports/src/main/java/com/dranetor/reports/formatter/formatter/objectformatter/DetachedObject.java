package com.dranetor.reports.formatter.formatter.objectformatter;

/** A formatted object placed apart from the flow of its section; it is never deferred to the next page. */
public interface DetachedObject {
}
