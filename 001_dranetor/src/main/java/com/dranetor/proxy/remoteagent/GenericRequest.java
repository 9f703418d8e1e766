package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * A request whose values travel in one object, the property bag the server's handler reads.
 */
public class GenericRequest extends RequestBase
{
    private IXMLSerializable m_Object;

    public IXMLSerializable getObject()
    {
        return m_Object;
    }

    public void setObject(IXMLSerializable value)
    {
        m_Object = value;
    }
}
