/*
 * Holds the object to move, its name, and its source and target positions; each setter stores its
 * value without checks.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Moves an object of a collection on the server from one position to another.
 */
public class ReorderObjectRequest extends RequestBase
{
    private IXMLSerializable m_ReqObject;
    private String m_ReqObjectName;
    /**
     * Plain ints with no range check and 0 until set; a move with equal source and target is
     * stored like any other.
     */
    private int m_SourcePosition;
    private int m_TargetPosition;

    public IXMLSerializable getReqObject()
    {
        return m_ReqObject;
    }

    public String getReqObjectName()
    {
        return m_ReqObjectName;
    }

    public int getSourcePosition()
    {
        return m_SourcePosition;
    }

    public int getTargetPosition()
    {
        return m_TargetPosition;
    }

    public void setReqObject(IXMLSerializable value)
    {
        m_ReqObject = value;
    }

    public void setReqObjectName(String value)
    {
        m_ReqObjectName = value;
    }

    public void setSourcePosition(int value)
    {
        m_SourcePosition = value;
    }

    public void setTargetPosition(int value)
    {
        m_TargetPosition = value;
    }
}
