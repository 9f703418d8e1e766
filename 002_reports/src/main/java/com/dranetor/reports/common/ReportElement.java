package com.dranetor.reports.common;

/**
 * A part of a report definition; each one listens to the changes of the objects it depends on (its
 * handler is ChangeListener.onEvent, which ChangeNotifier calls).
 */
public interface ReportElement extends ChangeListener {
}
