/*
 * Tracks one subreport link, made of a parameter field, a primary field and an optional secondary
 * field, plus the parameterId, fieldType and fieldIndex used to store them. References change only
 * through FieldDefinition2.swapFieldReferences, which is passed this link, and onEvent drops them
 * when the referenced fields are deleted. Loading takes two steps: read/readBody or readWithLinks
 * fill the primary field and the stored ids, and resolveLinks later turns those ids into objects
 * through the document's factory, falling back to a search by name when no kind was stored.
 * writeBody and writeDefinition recompute parameterId and fieldIndex from the live objects before
 * writing them. matchesKey lets keyed collections find the link by its parameter id.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import org.apache.log4j.Logger;

/**
 * Holds Subreport Linking State
 */
public class SubreportLinkState implements ReportElement, com.dranetor.reports.common.ChangeListener, com.dranetor.reports.common.collections.KeyedElement
{
    private final static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDefinition");
    /**
     * Only the prefix length is used: extractFieldName skips that many characters by count and
     * does not compare them.
     */
    private final static String linkPrefix = "Pm-";
    private final static int linkPrefixLength = linkPrefix.length();

    /**
     * Stored ids: parameterId is resolved into parameterLink by resolveLinks, and fieldType with
     * fieldIndex locate the secondary field in the factory; NONE means no kind is known.
     */
    private int parameterId = 0;
    private ObjectKind fieldType = ObjectKind.NONE;
    private int fieldIndex = 0;

    private FieldDefinition2 primaryField = null;
    private ParameterFieldDefinition parameterLink = null;
    private FieldDefinition2 secondaryField = null;

    /**
     * Used only by read, which fills the fields from a stream.
     */
    private SubreportLinkState()
    {
    }


    public SubreportLinkState(ParameterFieldDefinition aParamLink, FieldDefinition2 aPrimary, FieldDefinition2 aSecondary)
    {
        setParameterLink(aParamLink);
        setPrimaryField(aPrimary);
        setSecondaryField(aSecondary);
        fieldType = (aSecondary == null)? ObjectKind.NONE : aSecondary.getFieldKind();
    }

    /**
     * Goes through the setters so each reference is swapped out, and setSecondaryField also turns
     * fieldType back to NONE.
     */
    void reset()
    {
        setParameterLink(null);
        setPrimaryField(null);
        setSecondaryField(null);
    }

    public void onEvent(Object sender, ChangeEvent reason, Object info)
    {
        // Deleting the secondary field clears only that field, and its setter resets fieldType;
        // deleting the primary field or the parameter clears both of those but leaves any
        // secondary field in place.
        if (reason == ChangeEvent.DELETED && sender == secondaryField)
        {
            setSecondaryField(null);
        }
        else if (reason == ChangeEvent.DELETED &&
            (sender == primaryField || sender == parameterLink) )
        {
            setParameterLink(null);
            setPrimaryField(null);
            fieldType = ObjectKind.NONE;
        }
    }

    /**
     * For example, an Integer 7 matches when the parameter's id is 7; null, non-Integer keys and a
     * link with no parameter never match.
     */
    public boolean matchesKey(Object targetId)
    {
        if (targetId == null)
            return false;
        if (!(targetId instanceof Integer))
            return false;
        if (parameterLink == null)
            return false;
        Integer reference = (Integer)targetId;
        return (parameterLink.getId() == reference.intValue());
    }

    public String getParameterName()
    {
        // Requires a parameter link; after reset, or after the parameter is deleted, parameterLink
        // is null and this call throws NullPointerException.
        return parameterLink.getParameterName();
    }

    public int getParameterId()
    {
        return parameterLink.getId();
    }

    /** The link's field (the field of the containing report it passes on); null when unlinked. */
    public FieldDefinition2 getFieldDefinition()
    {
        return getPrimaryField();
    }

    public FieldDefinition2 getPrimaryField()
    {
        return primaryField;
    }

    public ParameterFieldDefinition getParameterLink()
    {
        return parameterLink;
    }

    public FieldDefinition2 getSecondaryField()
    {
        return secondaryField;
    }

    void setPrimaryField(FieldDefinition2 thePrimary)
    {
        primaryField = FieldDefinition2.swapFieldReferences(primaryField, thePrimary, this);
    }

    void setSecondaryField(FieldDefinition2 theSecondary)
    {
        secondaryField = FieldDefinition2.swapFieldReferences(secondaryField, theSecondary, this);
        // fieldType always follows the kind of the current secondary field, or NONE when there is
        // none.
        fieldType = (secondaryField == null)? ObjectKind.NONE : secondaryField.getFieldKind();
    }

    void setParameterLink(ParameterFieldDefinition object)
    {
        // The cast is needed because the swap helper is typed on FieldDefinition2.
        parameterLink = (ParameterFieldDefinition) FieldDefinition2.swapFieldReferences(parameterLink, object,this);
    }

    // A link with both a primary field and a parameter counts as linked; an unlinked parameter is only logged.
    boolean isLinked()
    {
        if (primaryField != null && parameterLink != null)
        {
            // The view's opinion only affects a debug message; the result still depends only on
            // both references being set.
            if (!parameterLink.getFactory().getDefinitionView().isParameterLinked(parameterLink) && logger.isDebugEnabled())
            {
                logger.debug("Warning: ParameterLinkItem is not linked for this Subreport: " +
                    parameterLink.getFactory().getDefinitionView().getReport().getReportName());
            }
            return true;
        }
        return false;
    }

    void resolveLinks(ReportDocument document)
    {
        ReportObjectFactory factory = (ReportObjectFactory)document.getReportDefinitionView().getObjectFactory();
        // parameterId comes from an earlier read; the parameter object is looked up in the factory
        // here.
        setParameterLink( factory.getParameterField(parameterId) );
        Object caption = null;

        // With no stored kind, the secondary field is found by name; if none is found, the current
        // secondary field is kept.
        if (fieldType == ObjectKind.NONE)
        {
            FieldDefinition2 fs = findLinkedField(document.getReportDefinitionView());
            if (fs != null)
            {
                setSecondaryField(fs);
            }
        } 
        else
        {
            // A stored kind and index must name an existing field in this factory, which is
            // asserted.
            FieldDefinition2 fs = factory.getField(fieldType, fieldIndex);
            com.dranetor.reports.common.CommonUtil.Assert.check(fs != null);
            setSecondaryField(fs);
        }
    }

    /**
     * @param reportDefinitionView the ReportDefinitionView to search in
     */
    private FieldDefinition2 findLinkedField(ReportDefinitionView reportDefinitionView)
    {
        // We expect that this is a single field of the form {pm-xxxx} where xxxx is the item name
        String strPrimaryForm = primaryField.getFormula2();
        com.dranetor.reports.common.CommonUtil.Assert.check(parameterLink != null);
        if (parameterLink != null) {
            // The search runs only when the parameter's formula does not contain the primary
            // field's formula text; otherwise null is returned.
            if (parameterLink.getFormula2().indexOf(strPrimaryForm) == -1) {
                String strItemName = extractFieldName(parameterLink.getFormula2());
                if (strItemName != null) {
                    // we expect the form is field (or formula, etc)
                    return lookupItem(reportDefinitionView, strItemName);
                }
            }
        }
        return null;
    }

    // Skips the opening character and the prefix, and cuts the name off at "??".
    private String extractFieldName(String formula)
    {
        // For example, "{Pm-Amount??x" becomes "Amount": four characters are skipped, then
        // everything from "??" on is cut. The formula needs at least four characters, or substring
        // throws.
        String strItemName = formula.substring(1 + linkPrefixLength);
        int index = strItemName.indexOf("??");
        if (index != -1)
        {
            strItemName = strItemName.substring(0, index);
        }
        return strItemName;
    }

    /**
     * The first match wins. A dotted name is tried as owner and field in the database first, and
     * any lookup failure is ignored. After that, summary, formula and group name fields are
     * compared by exact formula text, in that order.
     */
    private FieldDefinition2 lookupItem(ReportDefinitionView reportDefinitionView, String strItemName)
    {
        if(strItemName == null || strItemName.length() == 0)
            return null;
        ReportObjectFactory factory = (ReportObjectFactory)reportDefinitionView.getObjectFactory();
        // try to lookup a database field
        String [] aStrName = StringUtil.split(strItemName, ".", 2);
        if( aStrName.length == 2 ) 
        {
            String strDotOwner = aStrName[0];
            String strDotName = aStrName[1];
            try
            {
                DatabaseFieldDefinition df = factory.findDatabaseField(strDotName, strDotOwner);
                if( df != null ) 
                {
                    return df;
                }
            } 
            catch(FieldLookupException ignored)
            {
            }
        }

        // table name not found or lookup failed
        // now lookup field that simply matches the name
        // look in summary fields
        int summaryCount = factory.getSummaryFieldCount();
        for (int i = 0; i < summaryCount; i++)
        {
            SummaryField2 summaryItem = factory.getSummaryField(i);
            if (strItemName.equals(summaryItem.getFormula2()))
            {
                return summaryItem;
            }
        }
        // look in formula fields
        int formulaCount = factory.getFormulaCount(false, true);
        for (int i = 0; i < formulaCount; i++)
        {
             ReportFormula formulaitem = factory.getFormulaAt(i, false, true);
            if (strItemName.equals(formulaitem.getFormula2()))
            {
                return formulaitem;
            }
        }
        // look in group name fields
        int groupNameCount = factory.getGroupNameFieldCount();
        for (int i = 0; i < groupNameCount; i++)
        {
            GroupNameField2 groupNameItem = factory.getGroupNameField(i);
            if (strItemName.equals(groupNameItem.getFormula2()))
            {
                return groupNameItem;
            }
        }
        return null;
    }

    // Returns the group name of the first section in a summary field's layout.
    private GroupName getFirstSortField(FieldDefinition2 fr)
    {
        // Only summary fields are accepted, and their layout must have at least one section.
        com.dranetor.reports.common.CommonUtil.Assert.check(fr != null && fr.isSummaryField());
        SectionLayout layout = ((SummaryField2) fr).getSource();
        com.dranetor.reports.common.CommonUtil.Assert.check(layout != null && layout.getSectionCount() > 0);
        ReportSection section = layout.getSecondaryObject(0);
        com.dranetor.reports.common.CommonUtil.Assert.check(section != null);
        return section.getGroupName();
    }

    void writeBody(ObjectWriter writer)
        throws ReportException, SerializationException
    {
        // write body of this SubreportLinks object
        writer.beginRecord(262, 1792, 1);
        // parameterId is taken from the live parameter, so a null parameterLink throws here.
        parameterId = parameterLink.getId();
        writer.writeInt(parameterId);
        primaryField.getFactory().writeField(primaryField, writer);
        // if we have a secondary field we need to write the sub-field Id
        boolean wroteNullField = (secondaryField == null);
        if (secondaryField != null)
        {
            // A secondary field the factory cannot index is written as absent rather than failing.
            fieldIndex = ((ReportObjectFactory)secondaryField.getFactory()).getFieldIndex(secondaryField);
            if (fieldIndex == -1)
                wroteNullField = true;
        }
        writer.writeBoolean(wroteNullField);
        if (!wroteNullField)
        {
            if(fieldType == ObjectKind.NONE)
                writer.writeShort(-1);
            else
                writer.writeShort(fieldType.getValue());
            // Check to see that this field field index was set.
            fieldIndex = ((ReportObjectFactory)secondaryField.getFactory()).getFieldIndex(secondaryField);
            com.dranetor.reports.common.CommonUtil.Assert.checkWithMessage(fieldIndex != -1, "Field definition not found");
            if (fieldIndex == -1)
                throw new ReportException(ReportDefinitionResources.getFactory(),"FailedToStoreFieldDefByIndex");
            writer.writeInt(fieldIndex);
        }
        writer.endRecord();
    }

    /**
     * Only the stored ids and the primary field are filled; resolveLinks must run later to set the
     * parameter and secondary field.
     */
    static SubreportLinkState read(RecordReader recordReader, ReportDefinitionView view) throws ReportException, SerializationException
    {
        SubreportLinkState link = new SubreportLinkState();
        link.readBody(recordReader, view);
        return link;
    }


    private void readBody(RecordReader reader, ReportDefinitionView view)
        throws ReportException, SerializationException
    {
        // an integer for a Parameter Field Id
        reader.beginRecord(262, 1792, 101);
        parameterId = reader.readInt();
        com.dranetor.reports.common.CommonUtil.Assert.check(primaryField == null);
        setPrimaryField(view.getObjectFactory().readField(reader));
        // True means no secondary field was written; a negative kind maps back to NONE, mirroring
        // the -1 written for NONE.
        if (!reader.readBoolean())
        {
            int kind = reader.readShort();
            if( kind < 0)
            {
                fieldType = ObjectKind.NONE;
            }
            else
            {
                fieldType = ObjectKind.fromValue(kind);
            }
            fieldIndex = reader.readInt();
        }
        reader.endRecord();
    }

    /**
     * Unlike writeBody, this opens no record. It writes the parameter id, a flag with an optional
     * group name, the primary field, and a secondary-field flag with kind and index. readWithLinks
     * reads the same order.
     */
    void writeDefinition(ObjectWriter writer) throws ReportException, SerializationException
    {
        com.dranetor.reports.common.CommonUtil.Assert.check(parameterLink != null);
        parameterId = parameterLink.getId();
        writer.writeInt(parameterId);

        // A summary primary field is preceded by the group name of its first section.
        boolean wroteNullField = false;
        // Here the flag means a group name follows, not that a field is missing; it is true only
        // for summary primary fields.
        if(primaryField.isSummaryField())
            wroteNullField = true;
        writer.writeBoolean(wroteNullField);
        if(wroteNullField)
        {
            GroupName gn = getFirstSortField(primaryField);
            com.dranetor.reports.common.CommonUtil.Assert.check(gn != null);
            gn.write(writer);
        }
        primaryField.writeTo(writer);
        // The same variable is reused with writeBody's meaning: true when no secondary field
        // follows.
        wroteNullField = (secondaryField == null);
        writer.writeBoolean(wroteNullField);
        if (!wroteNullField)
        {
            if(fieldType == ObjectKind.NONE)
                writer.writeShort(-1);
            else
                writer.writeShort(fieldType.getValue());
            // Here an unindexed secondary field is only asserted against, not written as absent as
            // in writeBody.
            fieldIndex = ((ReportObjectFactory)secondaryField.getFactory()).getFieldIndex(secondaryField);
            com.dranetor.reports.common.CommonUtil.Assert.check(fieldIndex >= 0);
            writer.writeInt(fieldIndex);
        }
    }

    /**
     * Mirrors writeDefinition: when a group name was written, its section is found in the view and
     * passed to the factory along with the primary field; otherwise the section is null.
     */
    public void readWithLinks(RecordReader reader, ReportObjectFactory factory)
        throws ReportException, SerializationException
    {
        parameterId = reader.readInt();
        com.dranetor.reports.common.CommonUtil.Assert.check(primaryField == null);
        ReportSection source = null;
        boolean wroteGN = reader.readBoolean();
        if(wroteGN)
        {
            // A placeholder that gn.read fills from the stream.
            GroupName gn = new GroupName(null,0);
            gn.read(reader);
            ReportDefinitionView view = factory.getDefinitionView();
            com.dranetor.reports.common.CommonUtil.Assert.check(view != null);
            source = view.findSection(gn);
        }
        setPrimaryField(factory.readFieldWithSection(reader, source));
        if (!reader.readBoolean())
        {
            int kind = reader.readShort();
            if( kind < 0)
            {
                fieldType = ObjectKind.NONE;
            }
            else
            {
                fieldType = ObjectKind.fromValue(kind);
            }
            
            fieldIndex = reader.readInt();
        }
    }

}
