package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IRowsetMetaData;

/**
 * Asks the server for a batch of records: the fields the records carry (the metadata) and how many
 * records a batch holds.
 */
public class RowsetRequest extends RequestBase
{
    private IRowsetMetaData m_MetaData;
    private int m_BatchSize;

    public IRowsetMetaData getMetaData()
    {
        return m_MetaData;
    }

    public int getBatchSize()
    {
        return m_BatchSize;
    }
}
