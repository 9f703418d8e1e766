package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Whether documents record their requests, and the directory the logs go to.
 */
public class RequestRecordingOptions extends ModelObject
{
    public boolean m_RecordRequests = false;
    public String m_RecordRequestsOutputDir = ".";
}
