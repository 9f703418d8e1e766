/*
 * Writes one XML document to the output path, with a query element for each QueryBuilder among the
 * objects. Each element holds that builder's SQL, using double-quoted names, and other objects are
 * skipped.
 */
package com.dranetor.reports.queryengine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes the SQL of queries to an XML file, for checking what a report asks the database. */
public class QueryInfoWriter
{
    /**
     * Must be set before write is called; it names the file that write creates or overwrites.
     */
    private String outputPath;

    public void setOutputPath(String outputPath)
    {
        this.outputPath = outputPath;
    }

    /** Writes &lt;queries&gt;&lt;query&gt;SQL&lt;/query&gt;... for each QueryBuilder among the objects. */
    public void write(Object[] objects, int flags, int options) throws QueryEngineException
    {
        // Any IOException, whether from opening, writing or closing the file, is wrapped in a
        // QueryEngineException.
        try
        {
            Writer w = new OutputStreamWriter(new FileOutputStream(this.outputPath), "UTF-8");
            try
            {
                w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<queries>\n");
                for (int i = 0; i < objects.length; i++)
                {
                    if (objects[i] instanceof QueryBuilder)
                    {
                        String sql = ((QueryBuilder) objects[i]).toSql();
                        // The ampersand is replaced first; otherwise the entities made for < and >
                        // would have their own ampersands escaped again.
                        w.write("  <query>" + sql.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</query>\n");
                    }
                }
                w.write("</queries>\n");
            }
            finally
            {
                // Closing in finally releases the file even when a toSql call or a write throws.
                w.close();
            }
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
    }
}
