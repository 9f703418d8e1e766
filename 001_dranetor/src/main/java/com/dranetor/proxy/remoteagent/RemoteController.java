package com.dranetor.proxy.remoteagent;

/**
 * A controller that registers with a report definition controller to follow the remote changes
 * of its document.
 */
public interface RemoteController
{
}
