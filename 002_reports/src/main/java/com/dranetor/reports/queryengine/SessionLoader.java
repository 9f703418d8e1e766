package com.dranetor.reports.queryengine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/** Loads objects a SessionSaver saved; they (and the fields of saved tables) are found by the ids the saver gave them. */
public class SessionLoader
{
    private InputStream input;
    private final List objects = new ArrayList();

    public void setInput(InputStream input)
    {
        this.input = input;
    }

    /** Reads the saved objects. @param sessions the number of save calls to read */
    public void load(int sessions) throws QueryEngineException
    {
        try
        {
            for (int s = 0; s < sessions; s++)
            {
                ObjectInputStream in = new ObjectInputStream(this.input);
                in.readInt();
                int n = in.readInt();
                int first = this.objects.size();
                for (int i = 0; i < n; i++)
                {
                    this.objects.add(in.readObject());
                }
                for (int i = first; i < first + n; i++)
                {
                    if (this.objects.get(i) instanceof QueryTable)
                        this.objects.addAll(((QueryTable) this.objects.get(i)).getFields());
                }
            }
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new QueryEngineException(e);
        }
    }

    /** The object saved under the id, or null. */
    public Object getObject(int id)
    {
        return id >= 1 && id <= this.objects.size() ? this.objects.get(id - 1) : null;
    }

    public void close() throws QueryEngineException
    {
        try
        {
            if (this.input != null)
            {
                this.input.close();
            }
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
    }
}
