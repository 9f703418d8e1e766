/*
 * Adds an XML export to the rowset: writeXml reads the rows still left in the result set straight
 * from JDBC, not through the rowset's columns, and escapes the text for XML; close ends the rowset
 * by calling release.
 */
package com.dranetor.reports.queryengine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** The executed result of a report's query, which can be written out as XML. */
public class RowSet extends Rowset
{
    RowSet(QueryBuilder query)
    {
        super(query);
    }

    /**
     * Writes the rows not read yet as &lt;rowset&gt;&lt;row&gt;&lt;column name="..."&gt;value&lt;/column&gt;...
     * (UTF-8) and closes the stream.
     * @param maxRows the most rows to write, 0 for all
     */
    public void writeXml(OutputStream out, int maxRows, int options) throws QueryEngineException
    {
        Writer w = null;
        try
        {
            w = new OutputStreamWriter(out, "UTF-8");
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rowset>\n");
            ResultSet rs = this.getResultSet();
            if (rs != null)
            {
                ResultSetMetaData meta = rs.getMetaData();
                // The limit is tested before rs.next, so no extra row is used up: with maxRows 2,
                // rows 0 and 1 are written and at row 2 the loop stops without moving the cursor.
                for (int row = 0; (maxRows == 0 || row < maxRows) && rs.next(); row++)
                {
                    w.write("  <row>");
                    for (int c = 1; c <= meta.getColumnCount(); c++)
                    {
                        // SQL NULL comes back as null and is written as an empty element, the same
                        // as an empty string.
                        String v = rs.getString(c);
                        w.write("<column name=\"" + escape(meta.getColumnLabel(c)) + "\">" + (v == null ? "" : escape(v)) + "</column>");
                    }
                    w.write("</row>\n");
                }
            }
            w.write("</rowset>\n");
            w.close();
        }
        catch (IOException e)
        {
            throw new QueryEngineException(e);
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
        finally
        {
            // Closing the writer also closes out; when the writer was never made, out is closed
            // directly, and close errors are dropped so they don't hide the exception thrown
            // above.
            try
            {
                if (w != null)
                    w.close();
                else
                    out.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    public void close() throws QueryEngineException
    {
        this.release();
    }

    private static String escape(String s)
    {
        // & is replaced first so the ampersands of the entities added after it are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
