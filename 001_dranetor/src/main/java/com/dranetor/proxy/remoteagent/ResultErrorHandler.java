package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;

import java.util.Locale;

/**
 * Turns a server result into the exception the client throws.
 */
public final class ResultErrorHandler
{
    private ResultErrorHandler()
    {
    }

    /**
     * Throws a server exception with the result's code and the server's message; a result without
     * a message gets the resource text for a failed request. A null result is reported as such.
     */
    public static void throwException(ResultInfo resultInfo, Locale locale)
        throws ReportSDKException
    {
        if(resultInfo == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", locale));
        String message = resultInfo.getErrorMessage();
        if(message == null || message.length() == 0)
            message = SDKResourceManager.getString("Error_ServerRequestFailed", locale);
        ReportSDKServerException.throwReportSDKServerException(resultInfo.getResultCode(), message);
    }
}
