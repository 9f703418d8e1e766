package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.KeyedList;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.Iterator;

/**
 * This class contains a list of SubreportLinkStates.
 */
public class ReportObjectList
{
    /** the collection of SubreportLinkStates */
    private KeyedList elements = null;

    /**
     * A valid report object list is one that has been updated since the last report
     * object change.
     */
    private boolean isLayoutValid;

    /**
     * Default Constructor.
     */
    public ReportObjectList()
    {
        // An empty list has nothing unlinked, so it starts valid.
        elements = new KeyedList();
        isLayoutValid = true;
    }

    /**
     * Clears the list of report objects.
     */
    void clearAll()
    {
        // Same as disposeAll; the validity flag is not changed.
        disposeAll();
    }

    /**
     * Dispose all linked elements.
     */
    void disposeAll()
    {
        // clear all elements and links
        SubreportLinkState subreportLinkState;
        Iterator iter = elements.iterator();
        while(iter.hasNext())
        {
            // Each state is removed through the iterator and reset only after it has left the
            // list.
            subreportLinkState = (SubreportLinkState)iter.next();
            // remove the current element from the collection through the iterator
            iter.remove();
            // now reset the current element
            subreportLinkState.reset();
        }
    }

    /**
     * Retrieves the number of elements held in this collection.
     */
    public int size()
    {
        return elements.size();
    }

    public SubreportLinkState get(int index)
    {
        // Positional access. getAt looks up by key instead.
        return (SubreportLinkState)elements.get(index);
    }

    /**
     * Adds a new subreport link state.
     *
     * @param parameterField the source parameter, may be null
     * @param subreport the source field, may be null
     * @param subreportField the target field
     * @param sortIndex the targeted index in the list
     */
    void insert(ParameterFieldDefinition parameterField, FieldDefinition2 subreport, FieldDefinition2 subreportField, int sortIndex)
    {
        // this collection is no longer valid - i.e. client has changed the data
        isLayoutValid = false;

        // create the new state
        SubreportLinkState newElement = new SubreportLinkState(parameterField, subreport, subreportField);

        // Add the state at the targeted index - with bounds check
        if (sortIndex >= 0 && sortIndex < elements.size())
            elements.add(sortIndex, newElement);
        else
            elements.add(newElement);
    }

    /** Removes a subreport link state. */
    void remove(SubreportLinkState target)
    {
        // this collection is no longer valid - i.e. client has changed the data
        isLayoutValid = false;
        // remove the link state...
        elements.remove(target);
        // reset the subreport
        target.reset();
    }

    /**
     * The index is used as a key, not a position.
     */
    public SubreportLinkState getAt(int sortedIndex)
    {
        // fetch an element by key
        SubreportLinkState ret = (SubreportLinkState)elements.findByKey(new Integer(sortedIndex));
        return ret;
    }

    /** Removes any invalid subreport link states. */
    void removeInvalid()
    {
        // iterate backwards so that items can be removed
        for (int i = elements.size()-1; i >= 0; i--)
            if (!((SubreportLinkState)elements.get(i)).isLinked())
                elements.remove(i);
        // this collection is now valid
        isLayoutValid = true;
    }

    /**
     * Returns true if the list of subreport link states is valid, false otherwise.
     */
    boolean allValid()
    {
        // double check the validity of this collection
        if (!isLayoutValid)
            return false;
        // check that all elements are linked to something
        for (int i = elements.size()-1; i >= 0; i--)
            if (!((SubreportLinkState)elements.get(i)).isLinked())
                return false;
        // all is well
        return true;
    }

    /**
     * Sets the report document on all report links states
     */
    void setContext(ReportDocument document)
    {
        // safety check
        Assert.isTrue(document !=null);

        // resolve the links for each subreport link state
        for (int i = elements.size()-1; i >= 0; i--)
            ((SubreportLinkState)elements.get(i)).resolveLinks(document);
    }

    /**
     * Writes the container for the subreport link state items at the beginning of a write.
     */
    void writeHeader(ObjectWriter writer)
    throws
    ReportException,
    SerializationException
        {

        // container type
        writer.startRecord(259, 1792, 1);
        // ... size ..
        int len = elements.size();
        // Only the count goes in the header; the bodies follow later in writeElements. readHeader
        // and readElements rely on this split.
        writer.writeLength(len);
        writer.endRecord();
    }


    /**
     * Reads the container for the subreport link state items at the beginning of a read.
     */
    void readHeader(RecordReader recordReader, ReportDefinitionView defView)
    throws
    ReportException,
    SerializationException
        {
        // read the record header
        recordReader.readInt(259, 1792, 101);
        int len = recordReader.readLength();
        // readElements takes its count from elements.size(). This call must therefore leave the
        // list holding len entries, and nothing may change the list before readElements.
        recordReader.readStart();

        // insure our array is of the right size
        ValueTypes.ensureCapacity(elements, len);
    }


    /**
     * Writes the list of items at the end of the write.
     */
    void writeElements(ObjectWriter writer)
    throws
    ReportException,
    SerializationException
        {
        // Bodies are written in list order, with no per-element count; the header already holds
        // the length.
        for (Iterator iter = elements.iterator(); iter.hasNext(); )
            ((SubreportLinkState)iter.next()).writeBody(writer);
    }


    /**
     * Reads the list of items at the end of the read.
     */
    void readElements(RecordReader recordReader, ReportDefinitionView defView)
    throws
    ReportException,
    SerializationException
        {
        // the number of items was set up by readHeader
        int len = elements.size();

        // reinit the elements (avoid any redundancies here)
        elements.clear();

        SubreportLinkState newLink;
        for (int i = 0; i < len; i ++)
            {
            newLink = SubreportLinkState.read(recordReader, defView);
                       elements.add(newLink);
            }
    }

    void writeTo(ObjectWriter out)
    throws
    ReportException,
    SerializationException
        {

        // Write out each collection item
        out.writeLength(elements.size());
        for (Iterator iter = elements.iterator(); iter.hasNext(); )
            ((SubreportLinkState)iter.next()).writeDefinition(out);
    }

    void readFrom(RecordReader in, ReportObjectFactory fieldManager)
    throws
    ReportException,
    SerializationException
        {

        // Here the count comes from the stream, so clearing after ensureCapacity leaves the loop
        // bound unaffected.
        int size = in.readLength();

        // insure our array is of the right size
        ValueTypes.ensureCapacity(elements, size);

        // reinit the elements (avoid any redundancies here)
        elements.clear();

        for (int i = 0; i < size; i++)
            {

            // Links start null and are filled by readWithLinks.
            SubreportLinkState state = new SubreportLinkState(null, null, null);
            state.readWithLinks(in, fieldManager);
            elements.add(state);
        }
    }

}
