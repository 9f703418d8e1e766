package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Replaces a result field on the server: the field as it was and the field as it is to be.
 */
public class ModifyResultFieldRequest extends RequestBase
{
    private IXMLSerializable m_ReqObject;
    private IXMLSerializable m_OldReqObject;

    public IXMLSerializable getReqObject()
    {
        return m_ReqObject;
    }

    public IXMLSerializable getOldReqObject()
    {
        return m_OldReqObject;
    }
}
