package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Carries the new value of an object the server is to change.
 */
public class ModifyObjectRequest extends RequestBase
{
    private IXMLSerializable m_ReqObject;

    public void setReqObject(IXMLSerializable value)
    {
        m_ReqObject = value;
    }

    public IXMLSerializable getReqObject()
    {
        return m_ReqObject;
    }
}
