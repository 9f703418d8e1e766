package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * One XML tag of a tag group: its name and the name of the field object it is bound to. The field
 * itself is looked up after loading (XmlTagGroup.resolveLinks); until then the link is pending.
 */
public class XmlTag implements Cloneable
{
    private static final int XML_RECORD = 339;

    private String name = "";
    private String fieldName = "";
    private ReportObject field;
    private LinkState linkState = LinkState.pending;

    public String getName()
    {
        return name;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public LinkState getLinkState()
    {
        return linkState;
    }

    public void setLinkState(LinkState linkState)
    {
        this.linkState = linkState;
    }

    /** Binds the tag to its field object. */
    public void setField(ReportObject field)
    {
        this.field = field;
        this.linkState = LinkState.linked;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Tags are equal when they have the same name and field name. */
    public boolean equals(Object other)
    {
        if (!(other instanceof XmlTag))
            return false;
        XmlTag tag = (XmlTag)other;
        return name.equals(tag.name) && fieldName.equals(tag.fieldName);
    }

    public int hashCode()
    {
        return name.hashCode() * 31 + fieldName.hashCode();
    }

    void write(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeString(name);
        writer.writeString(fieldName);
    }

    void read(RecordReader reader) throws ReportException, SerializationException
    {
        name = nonNull(reader.readString());
        fieldName = nonNull(reader.readString());
        linkState = LinkState.pending;
    }

    void writeXml(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.startRecord(XML_RECORD, 1792, 1);
        write(writer);
        writer.endRecord();
    }

    static XmlTag readXml(RecordReader reader) throws ReportException, SerializationException
    {
        XmlTag tag = new XmlTag();
        reader.startRecord(XML_RECORD, 1792, 101);
        tag.read(reader);
        reader.endRecord();
        return tag;
    }

    private static String nonNull(String s)
    {
        return s == null ? "" : s;
    }
}
