package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that tells its listeners of its changes. Listeners that are ChangeListeners get the
 * change events, listeners that are ReportEventListeners the report events; each in the order the
 * listeners were added. A listener added twice is told twice.
 */
public abstract class ChangeNotifier {
    private final List<Object> listeners = new ArrayList<Object>();

    public void addListener(Object listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Object listener) {
        this.listeners.remove(listener);
    }

    /** Drops every listener. */
    protected void removeAllListeners() {
        this.listeners.clear();
    }

    /** Tells the ChangeListeners of the change, with no further information. */
    public void notifyChange(ChangeEvent event) {
        onEvent(event, null);
    }

    public void notifyChange(ChangeEvent event, Object info) {
        onEvent(event, info);
    }

    public void notify(ChangeEvent event) {
        onEvent(event, null);
    }

    public void onEvent(ChangeEvent event) {
        onEvent(event, null);
    }

    /** Tells the ChangeListeners of the change, with the information that goes with it. */
    public void onEvent(ChangeEvent event, Object info) {
        for (Object listener : new ArrayList<Object>(this.listeners)) {
            if (listener instanceof ChangeListener) {
                ((ChangeListener) listener).onEvent(this, event, info);
            }
        }
    }

    public void fireEvent(ChangeEvent event) {
        onEvent(event, null);
    }

    public void fireEvent(ChangeEvent event, Object info) {
        onEvent(event, info);
    }

    /** Tells the ReportEventListeners of the event. */
    public void notifyEvent(ReportEvent event) {
        notifyEventWithValue(event, null);
    }

    /** Tells the ReportEventListeners of the event, with the value it concerns. */
    public void notifyEventWithValue(ReportEvent event, Integer value) {
        for (Object listener : new ArrayList<Object>(this.listeners)) {
            if (listener instanceof ReportEventListener) {
                ((ReportEventListener) listener).onEvent(this, event, value);
            }
        }
    }
}
