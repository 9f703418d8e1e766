package com.dranetor.reports.queryengine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Saves objects of a session to a stream with Java serialization; each saved object gets an id
 * (1, 2, ...) a loader finds it by, and then each field of a saved table.
 */
public class SessionSaver
{
    private OutputStream output;
    private final Map ids = new IdentityHashMap();

    public void setOutput(OutputStream output)
    {
        this.output = output;
    }

    public void setOutputFile(String path) throws QueryEngineException
    {
        try
        {
            this.output = new FileOutputStream(path);
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
    }

    /** Saves all the objects as one session (the loader reads as many sessions as it is told). */
    public void save(Object[] objects, int flags, int sessions) throws QueryEngineException
    {
        try
        {
            ObjectOutputStream out = new ObjectOutputStream(this.output);
            int n = objects.length;
            out.writeInt(flags);
            out.writeInt(n);
            for (int i = 0; i < n; i++)
            {
                out.writeObject(objects[i]);
                this.ids.put(objects[i], Integer.valueOf(this.ids.size() + 1));
            }
            // the fields of the saved tables are numbered after the saved objects, as the loader numbers them
            for (int i = 0; i < n; i++)
            {
                if (objects[i] instanceof QueryTable)
                {
                    for (Object field : ((QueryTable) objects[i]).getFields())
                        this.ids.put(field, Integer.valueOf(this.ids.size() + 1));
                }
            }
            out.flush();
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
    }

    /** The id the object was saved under, 0 when it was not saved. */
    public int getObjectId(Object object)
    {
        Integer id = (Integer) this.ids.get(object);
        return id == null ? 0 : id.intValue();
    }

    public void close() throws QueryEngineException
    {
        try
        {
            if (this.output != null)
            {
                this.output.close();
            }
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
    }
}
