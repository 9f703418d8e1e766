package com.dranetor.sdk.occa.report.application;

/**
 * Why a report source event is raised.
 */
public final class EventReason
{

    private final int value;

    private EventReason(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
