package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Adds an object to a collection on the server at a position (-1: at the end).
 */
public class AddObjectRequest extends RequestBase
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

    public void setPosition(int value)
    {
        m_Position = value;
    }
}
