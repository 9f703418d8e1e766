package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

/**
 * The base of the report objects: a component that tells its listeners of its changes. It keeps
 * no saved state of its own, so its part of the saved forms (write/read, save/load) is empty; the
 * subclasses call them where the base part goes.
 */
public abstract class NamedComponent extends ChangeNotifier {
    /** The component leaves the model: it drops its listeners. */
    public void dispose() {
        removeAllListeners();
    }

    public void write(ObjectWriter writer) {
    }

    public void read(RecordReader reader, Object options) {
    }

    public void save(ObjectWriter writer) throws ReportException {
    }

    public void load(RecordReader reader) {
    }
}
