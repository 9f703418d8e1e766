package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Where a report object sits: its container (a section, or a grid that holds the object) and its
 * position in it. Only the position is stored: the container is the one the object is loaded into.
 */
public class ContainerRef
{
    private SectionContract container;
    private BorderDefaults position;

    ContainerRef(SectionContract container, BorderDefaults position)
    {
        this.container = container;
        this.position = position;
    }

    /** An object created in a grid references the grid (GridContainerRef). */
    static ContainerRef create(SectionContract container, BorderDefaults position)
    {
        if(container instanceof CrossTabBase)
            return new GridContainerRef((CrossTabBase)container, position);
        return new ContainerRef(container, position);
    }

    SectionContract getContainer()
    {
        return container;
    }

    /** The section the object sits in; an object inside a grid sits in the grid's section. */
    public ReportSection getSection()
    {
        if(container instanceof ReportSection)
            return (ReportSection)container;
        if(container instanceof ReportObject)
            return ((ReportObject)container).getSection();
        return null;
    }

    public ReportSection get()
    {
        return getSection();
    }

    void setSection(ReportSection section)
    {
        this.container = section;
    }

    public BorderDefaults getPosition()
    {
        return position;
    }

    void setPosition(BorderDefaults position)
    {
        this.position = position;
    }

    public int getLeft()
    {
        return position.left;
    }

    public int getTop()
    {
        return position.top;
    }

    /** The position relative to what the object is placed against: its container. */
    public BorderDefaults getReferencePosition()
    {
        return position;
    }

    /** A plain container neither groups the object under a heading nor references a grid. */
    public boolean isInGroup()
    {
        return false;
    }

    public boolean isReferenced()
    {
        return false;
    }

    /** Takes the position of a reference read from a stream (and its container, when it names one). */
    void copyFrom(ContainerRef other)
    {
        if(other.container != null)
            this.container = other.container;
        this.position = other.position;
    }

    void write(ObjectWriter writer) throws SerializationException
    {
        position.write(writer);
    }

    static ContainerRef read(RecordReader reader) throws SerializationException
    {
        return new ContainerRef(null, BorderDefaults.read(reader));
    }
}
