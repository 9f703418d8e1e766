/*
 * Carries the raw report bytes in m_ByteStream and an identifying property bag in m_UID. As m_
 * members, each one that is not null is written by XMLSerializationHelper as an element named UID
 * or ByteStream.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Hands the server the bytes of a local report file to open.
 */
public class AttachedDataDocumentRequest extends FetchDataDocumentRequest
{
    private PropertyBag m_UID;
    private ByteArray m_ByteStream;

    public void setUID(PropertyBag value)
    {
        m_UID = value;
    }

    public PropertyBag getUID()
    {
        return m_UID;
    }

    public void setByteStream(ByteArray value)
    {
        m_ByteStream = value;
    }

    public ByteArray getByteStream()
    {
        return m_ByteStream;
    }
}
