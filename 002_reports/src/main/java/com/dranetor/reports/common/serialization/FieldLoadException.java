package com.dranetor.reports.common.serialization;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a field definition cannot be read back from a stream.
 */
public class FieldLoadException extends SerializationException {
    private static final long serialVersionUID = 1L;

    public FieldLoadException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }
}
