package com.dranetor.reports.common.serialization;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/**
 * Thrown when an object cannot be written to or read back from a record stream: an I/O failure
 * underneath, a record that is not the one expected, or a read past the end of a record.
 */
public class SerializationException extends ReportException {
    private static final long serialVersionUID = 1L;

    public SerializationException(Throwable cause) {
        super(cause);
    }

    public SerializationException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    /** A message of the record layer itself, which has no resources of its own. */
    SerializationException(String message) {
        super((CrystalResourcesFactory) null, message);
    }
}
