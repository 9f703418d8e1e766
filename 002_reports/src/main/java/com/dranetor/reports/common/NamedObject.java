package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

/**
 * An object a report document knows by its name (the document registers named objects and finds
 * them by name, ignoring case). It keeps no saved state of its own, so its part of the saved form
 * (writeContents/readContents) is empty.
 */
public abstract class NamedObject {
    public abstract String getName();

    public void writeContents(ObjectWriter writer) {
    }

    public void readContents(RecordReader reader, Object formulaContext) {
    }
}
