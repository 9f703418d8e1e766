package com.dranetor.proxy.remoteagent;

/**
 * Which document a request addresses: standard requests go to the agent's document, SUBREPORT
 * requests to the subreport the agent is named after.
 */
public final class RequestMode
{
    public static final RequestMode standard = new RequestMode(0);
    public static final RequestMode SUBREPORT = new RequestMode(1);

    private final int value;

    private RequestMode(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
