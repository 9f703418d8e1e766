package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.TableConnection;

/**
 * A copy of a link of the data interface (its fields, join type, operator and enforcement), kept by
 * the link commands; createLink makes a link of the same state on the fields the tables have now.
 */
public class LinkDescriptor extends DataLink
{
    private static final long serialVersionUID = 1L;

    private final transient DataInterface dataInterface;

    public LinkDescriptor(DataLink link, DataInterface dataInterface)
    {
        super(link.getSourceField(), link.getTargetField());
        this.dataInterface = dataInterface;
        setJoinType(link.getJoinType());
        setLinkOperator(link.getLinkOperator());
        setEnforcement(link.getEnforcement());
    }

    /** A new link of this state between the session's current fields of the same names (a link of the report's own, which commands may change). */
    public DataLink createLink(TableConnection session) throws LinkCreationException
    {
        DataLink link = new com.dranetor.reports.queryengine.ModifiableDataLink(currentField(getSourceField()), currentField(getTargetField()));
        link.setJoinType(getJoinType());
        link.setLinkOperator(getLinkOperator());
        link.setEnforcement(getEnforcement());
        return link;
    }

    private RecordField currentField(RecordField field) throws LinkCreationException
    {
        try
        {
            return dataInterface.findField(field.getFullName());
        }
        catch(DataInterfaceException e)
        {
            throw new LinkCreationException(e);
        }
    }
}
