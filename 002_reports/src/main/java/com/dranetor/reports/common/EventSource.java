package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that passes on changes: it listens to its parts (as a ChangeListener) and tells those of
 * its listeners that are ChangeListeners through fireEvent, in the order they were added.
 */
public abstract class EventSource implements ChangeListener {
    private final List<Object> changeListeners = new ArrayList<Object>();

    public void addChangeListener(Object listener) {
        this.changeListeners.add(listener);
    }

    public void removeChangeListener(Object listener) {
        this.changeListeners.remove(listener);
    }

    public void fireEvent(ChangeEvent event, Object info) {
        for (Object listener : new ArrayList<Object>(this.changeListeners)) {
            if (listener instanceof ChangeListener) {
                ((ChangeListener) listener).onEvent(this, event, info);
            }
        }
    }
}
