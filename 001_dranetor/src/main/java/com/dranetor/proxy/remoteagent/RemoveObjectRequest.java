package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Removes an object from a collection on the server; the position says which one where the object
 * alone does not.
 */
public class RemoveObjectRequest extends RequestBase
{
    private IXMLSerializable m_ReqObject;
    private int m_Position;

    public IXMLSerializable getReqObject()
    {
        return m_ReqObject;
    }

    public void setReqObject(IXMLSerializable value)
    {
        m_ReqObject = value;
    }

    public int getPosition()
    {
        return m_Position;
    }
}
