package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.sofa.ISCOViewpoint;

/**
 * The OLAP viewpoint an OLAP grid shows, and whether its record carries the alternate format
 * (the grid's closing record is then 354 instead of 188).
 */
public class OlapViewpointStore
{
    private ISCOViewpoint viewpoint;
    private boolean alternateFormat;

    void setViewpoint(ISCOViewpoint viewpoint)
    {
        this.viewpoint = viewpoint;
    }

    /** reads the alternate-format flag where the record still has data; true when set. */
    boolean read(RecordReader reader) throws SerializationException
    {
        alternateFormat = reader.remaining() > 0 && reader.readBoolean();
        return alternateFormat;
    }
}
