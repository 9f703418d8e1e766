package com.dranetor.proxy.remoteagent;

import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * The server's answer to one request: its result code, the object it returned and, for a failure,
 * the server's message.
 */
public class ResultInfo
{
    private final int resultCode;
    private final IXMLSerializable resultObj;
    private final String errorMessage;

    public ResultInfo(int resultCode, IXMLSerializable resultObj, String errorMessage)
    {
        this.resultCode = resultCode;
        this.resultObj = resultObj;
        this.errorMessage = errorMessage;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public IXMLSerializable getResultObj()
    {
        return resultObj;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }
}
