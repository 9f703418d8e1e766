/*
 * Keeps the class names of the external formula function libraries a report uses, without
 * duplicates and in the order they were first added. Names arrive from the functions the report
 * uses, from name lists, or from load. save writes the count followed by each name into a
 * dedicated stream of the report's storage directory, which is the layout load reads back. A
 * directory without that stream leaves the list unchanged.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.ExternalFormulaFunction;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The external function libraries a report uses (their class names, as FunctionManager creates
 * them), kept in a stream of the report's directory: the count, then each name.
 */
public class ExternalFunctionStore
{
    static final String STREAM_NAME = "ExternalFunctionLibraries";

    private final List libraries = new ArrayList();

    /** The library of a function the report uses. */
    public void addFunction(ExternalFormulaFunction function)
    {
        // The entry is the class name of the function's library object, so all functions from one
        // library add a single name.
        addLibrary(function.getLibrary().getClass().getName());
    }

    public void addLibraries(List names)
    {
        for (Iterator it = names.iterator(); it.hasNext();)
        {
            addLibrary((String) it.next());
        }
    }

    private void addLibrary(String name)
    {
        // A linear contains check keeps only the first occurrence, so repeated names from load or
        // addLibraries are dropped.
        if (!libraries.contains(name))
            libraries.add(name);
    }

    public List getLibraries()
    {
        // Returns the live list itself, so callers that change it change what save writes.
        return libraries;
    }

    /** Reads the names; a report without the stream uses none. */
    public void load(DirectoryEntry directory) throws ReportException, SerializationException
    {
        // load adds to any names already held and does not clear them first.
        if (!StorageStreams.hasStream(directory, STREAM_NAME))
            return;
        RecordReader reader;
        try
        {
            reader = StorageStreams.openReader(directory, STREAM_NAME, 1792, null);
        }
        catch (IOException e)
        {
            // Failures opening the stream are wrapped in ReportException, while a
            // SerializationException from reading passes straight through.
            throw new ReportException(e);
        }
        try
        {
            int count = reader.readInt();
            for (int i = 0; i < count; i++)
            {
                addLibrary(reader.readString());
            }
        }
        finally
        {
            // The reader is closed even when a read fails part way, and the names read up to that
            // point stay in the list.
            reader.close();
        }
    }

    public void save(DirectoryEntry directory) throws ReportException, SerializationException
    {
        ObjectWriter writer;
        try
        {
            writer = StorageStreams.createWriter(directory, STREAM_NAME, 1792, null);
        }
        catch (IOException e)
        {
            throw new ReportException(e);
        }
        // The count goes first so load knows how many strings follow.
        writer.writeInt(libraries.size());
        for (int i = 0; i < libraries.size(); i++)
        {
            writer.writeString((String) libraries.get(i));
        }
        writer.close();
    }
}
