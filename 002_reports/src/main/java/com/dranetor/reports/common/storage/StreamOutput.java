package com.dranetor.reports.common.storage;

import com.dranetor.reports.common.io.OutputStream2;

/**
 * A data stream being written: the bytes go to its target.
 */
public class StreamOutput
{
    private final OutputStream2 target;

    StreamOutput(OutputStream2 target)
    {
        this.target = target;
    }

    public OutputStream2 getTarget()
    {
        return this.target;
    }
}
