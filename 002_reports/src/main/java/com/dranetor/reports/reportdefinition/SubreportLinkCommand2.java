/*
 * Defines a field that points at a grid style as its source link and carries a second name plus an
 * optional alias. The factory constructor builds an empty instance for readFromStream, which then
 * runs readFields. readFields reads the base field data, name2, an index resolved against the
 * definition view's grid style list, and an alias only if bytes remain. The other constructor
 * asserts that all three values are non-null. getRawName qualifies the inherited name with the
 * link owner's name, and getDisplayName prefers the alias over name2.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

public class SubreportLinkCommand2 extends FieldDefinition2
{
    /**
     * Null only between factory construction and readFields; getSourceLink and readFields assert
     * on this.
     */
    private GridStyle sourceLink;
    private String name2;
    private String alias;

    SubreportLinkCommand2(ReportObjectFactory factory)
    {
        super(factory);
        // Empty strings rather than null, so getDisplayName falls back to name2 until a real alias
        // is read.
        sourceLink = null;
        name2 = "";
        alias = "";
    }

    SubreportLinkCommand2(FieldManagerBase fieldContext, GridStyle sourceLink, String name2, String alias)
    {
        super(fieldContext);
        this.sourceLink = null;
        this.name2 = "";
        this.alias = "";
        // The assertions run after the defaults are set and before the arguments are stored.
        com.dranetor.reports.common.CommonUtil.Assert.check(sourceLink != null);
        com.dranetor.reports.common.CommonUtil.Assert.check(name2 != null);
        com.dranetor.reports.common.CommonUtil.Assert.check(alias != null);
        this.sourceLink = sourceLink;
        this.name2 = name2;
        this.alias = alias;
    }

    // The name, prefixed with the source link's owner name and a dot when there is one.
    String getRawName()
    {
        String ownerName = sourceLink.getOwner().name;
        // For example, owner "Orders" and name "Amount" give "Orders.Amount"; a null or empty
        // owner name returns name unchanged. sourceLink must already be set, since it is
        // dereferenced without a check.
        if (ownerName != null && ownerName.length() > 0)
        {
            return (new StringBuffer()).append(ownerName).append(".").append(name).toString();
        } else
        {
            return name;
        }
    }

    GridStyle getSourceLink()
    {
        com.dranetor.reports.common.CommonUtil.Assert.check(sourceLink != null);
        return sourceLink;
    }

    public boolean isSupported()
    {
        return true;
    }

    String getName2()
    {
        return name2;
    }

    /**
     * Unlike the full constructor, this setter makes no null check.
     */
    void setName2(String name2)
    {
        this.name2 = name2;
    }

    public String getDisplayName()
    {
        // The alias is optional: while it is null or "" (as both constructors start it), name2 is
        // returned.
        if (alias != null && alias.length() > 0)
        {
            return alias;
        } else
        {
            return name2;
        }
    }

    void setAlias(String alias)
    {
        this.alias = alias;
    }

    static SubreportLinkCommand2 readFromStream(RecordReader recordReader, ReportObjectFactory referenceObject)
        throws SerializationException, ReportException
    {
        // The factory constructor leaves sourceLink null, which readFields asserts before filling
        // it.
        SubreportLinkCommand2 substituteItem = new SubreportLinkCommand2(referenceObject);
        substituteItem.readFields(recordReader);
        return substituteItem;
    }

    void readFields(RecordReader DefinitionRecordReader)
        throws SerializationException, ReportException
    {
        // The base fields, name2, the link index and the optional alias are read inside this
        // record in that order, and endRecord closes it.
        DefinitionRecordReader.beginRecord(123, 1792, 101);
        // Read FieldDefinition fields
        super.readFields(DefinitionRecordReader);
        name2 = DefinitionRecordReader.readString();
        // This is a position in the definition view's grid style list, so those styles must
        // already be present in the view when this record is read.
        int linkIndex = DefinitionRecordReader.readInt();
        GridStyleList sourceLinks = getFactory().getDefinitionView().getGridStyles();
        // Guards against reading into an object that already has a link, so readFields runs once
        // per instance.
        com.dranetor.reports.common.CommonUtil.Assert.check(sourceLink == null);
        sourceLink = sourceLinks.get(linkIndex);
        com.dranetor.reports.common.CommonUtil.Assert.check(sourceLink != null);
        // The alias is optional at the end of the record.
        if (DefinitionRecordReader.remainingLength() > 0)
        {
            // When the alias is absent it stays "", and getDisplayName then returns name2.
            alias = DefinitionRecordReader.readString();
        }
        DefinitionRecordReader.endRecord();
    }
}
