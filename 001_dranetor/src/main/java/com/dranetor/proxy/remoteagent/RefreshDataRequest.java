package com.dranetor.proxy.remoteagent;

/**
 * Asks the server to read the report's data again.
 */
public class RefreshDataRequest extends RequestBase
{
}
