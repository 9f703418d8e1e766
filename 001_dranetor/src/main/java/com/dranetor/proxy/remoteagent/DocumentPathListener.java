package com.dranetor.proxy.remoteagent;

/**
 * Told when a document's path on the server changes.
 */
public interface DocumentPathListener
{
    void pathChanged(String oldPath, Object newPath);
}
