package com.dranetor.reports.common.serialization;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown when an object stored in a report archive cannot be loaded.
 */
public class ArchiveLoadException extends SerializationException {
    private static final long serialVersionUID = 1L;

    public ArchiveLoadException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }
}
