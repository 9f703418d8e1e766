package com.dranetor.proxy.remoteagent;

/**
 * Result codes of server requests follow the HRESULT rule: a negative code is a failure; zero and
 * positive codes are successes, some of them with a warning (266247 asks the caller to report it).
 */
public final class ResultCode
{
    private ResultCode()
    {
    }

    public static boolean FAILED(int code)
    {
        return code < 0;
    }
}
