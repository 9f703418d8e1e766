package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;

/**
 * Replaces a parameter field's definition in a way that changes the report's structure, so the server does not keep the data read with the old definition.
 */
class ModifyParameterFieldNoDataOperation extends ModifyParameterFieldOperation
{
    ModifyParameterFieldNoDataOperation()
    {
        doRequestID = RequestID.modifyParameterFieldNoDataRequest;
    }
}
