/*
 * Holds an object with its alias before and after a rename; the getters return the stored values
 * unchanged, and all three are null unless filled.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Renames the alias of an object on the server.
 */
public class ModifyAliasRequest extends RequestBase
{
    private IXMLSerializable m_ReqObject;
    private String m_OldAlias;
    private String m_NewAlias;

    public IXMLSerializable getReqObject()
    {
        return m_ReqObject;
    }

    public String getOldAlias()
    {
        return m_OldAlias;
    }

    public String getNewAlias()
    {
        return m_NewAlias;
    }
}
