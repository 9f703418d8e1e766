package com.dranetor.reports.common.serialization;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when a stream is in a format that cannot be read (for example one too old).
 */
public class SerializationFormatException extends SerializationException {
    private static final long serialVersionUID = 1L;

    public SerializationFormatException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }
}
