package com.dranetor.reports.common;

/** Told of the changes of the objects it listens to. */
public interface ChangeListener {
    void onEvent(Object sender, ChangeEvent event, Object info);
}
