package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.queryengine.QueryEngineException;

/** Verifying the report's tables against the database failed (DataInterface.createVerifier passes it on as a query engine failure). */
public class VerificationException extends QueryEngineException
{
    private static final long serialVersionUID = 1L;

    public VerificationException(Throwable cause)
    {
        super(cause);
    }

    public VerificationException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }
}
