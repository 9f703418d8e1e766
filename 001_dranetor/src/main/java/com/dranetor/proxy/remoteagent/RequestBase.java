package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Base of the request objects sent to the report server: a request carries its request ID and the
 * values its setters store in its m_... members, which is what is written and read as XML.
 */
public abstract class RequestBase extends ModelObject
{
    private int m_ID;

    public RequestID getID()
    {
        return RequestID.from_int(m_ID);
    }

    public void setID(RequestID id)
    {
        m_ID = id.value();
    }
}
