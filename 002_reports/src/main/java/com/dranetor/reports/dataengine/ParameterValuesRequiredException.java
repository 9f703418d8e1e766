package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** Parameter values must be given before the records can be read. */
public class ParameterValuesRequiredException extends DataEngineException {
    private static final long serialVersionUID = 1L;

    public ParameterValuesRequiredException() {
    }
}
