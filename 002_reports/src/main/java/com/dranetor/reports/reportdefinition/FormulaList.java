package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/** The subreport link states a subreport object keeps (its link formulas). */
public class FormulaList extends ReportObjectList
{
    public int getCount()
    {
        return size();
    }

    public SubreportLinkState getState(int index)
    {
        return get(index);
    }

    public void dispose()
    {
        disposeAll();
    }

    /** Drops the links that no longer resolve, before the list is written. */
    public void prepare()
    {
        removeInvalid();
    }

    /** Record form: the container header with the count, then the link bodies. */
    public void write(ObjectWriter writer) throws ReportException, SerializationException
    {
        writeHeader(writer);
        writeElements(writer);
    }

    public static FormulaList read(RecordReader reader, ReportDefinitionView model) throws ReportException, SerializationException
    {
        FormulaList list = new FormulaList();
        list.readHeader(reader, model);
        list.readElements(reader, model);
        return list;
    }

    /** Stream form: the count, then each link's definition. */
    public void serialize(ObjectWriter writer) throws ReportException, SerializationException
    {
        writeTo(writer);
    }

    public void load(RecordReader reader, ReportObjectFactory factory) throws ReportException, SerializationException
    {
        readFrom(reader, factory);
    }

    /** The link of the parameter with that id; null when the subreport has none. */
    public SubreportLinkState lookupLinkState(int parameterId)
    {
        Integer key = Integer.valueOf(parameterId);
        for (int i = 0; i < size(); i++)
        {
            if (get(i).matchesKey(key))
                return get(i);
        }
        return null;
    }
}
