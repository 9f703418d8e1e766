package com.dranetor.proxy.remoteagent;

import java.io.IOException;

/**
 * Receives the text of the requests a channel records.
 */
public interface RequestRecorder
{
    void write(String text) throws IOException;
}
