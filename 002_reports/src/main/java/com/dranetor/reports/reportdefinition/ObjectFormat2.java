package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The hyperlink (or report part bookmark) format of a report object: the link target, whether the
 * link points inside the report, and the formatting attributes it was made from
 * (SetReportPartBookmarkCommand captures and re-applies them). TargetedCommand copies it on issue, so
 * the copy constructor copies the attribute list.
 */
public class ObjectFormat2
{
    private String target = "";
    private boolean internal;
    private final List attributes = new ArrayList();
    private ReportObject owner;

    public ObjectFormat2()
    {
    }

    /** A new format of the object (null: the report's own format, see ReportDefinition.applyFormatting). */
    ObjectFormat2(ReportDefinition definition, ReportObject owner)
    {
        this.owner = owner;
    }

    public ObjectFormat2(String target, boolean internal)
    {
        this.target = target == null ? "" : target;
        this.internal = internal;
    }

    public ObjectFormat2(Collection attributes)
    {
        if(attributes != null)
            this.attributes.addAll(attributes);
    }

    public ObjectFormat2(ObjectFormat2 other)
    {
        this.target = other.target;
        this.internal = other.internal;
        this.attributes.addAll(other.attributes);
        this.owner = other.owner;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target == null ? "" : target;
    }

    /** True for a link to a place inside the report (another object, a report part). */
    public boolean isInternal()
    {
        return internal;
    }

    public void setInternal(boolean internal)
    {
        this.internal = internal;
    }

    public ReportObject getOwner()
    {
        return owner;
    }

    /** The formatting attributes, read only. */
    public Collection getAttributes()
    {
        return Collections.unmodifiableList(new ArrayList(attributes));
    }

    /** The report part name of a report part bookmark ("objectName" attribute); "" when unset. */
    public String getObjectName()
    {
        return getStringAttribute("objectName");
    }

    /** The data context of a report part bookmark ("dataContext" attribute); "" when unset. */
    public String getDataContext()
    {
        return getStringAttribute("dataContext");
    }

    /** The report a report part bookmark points into ("reportURI" attribute); "" when unset. */
    public String getReportURI()
    {
        return getStringAttribute("reportURI");
    }

    private String getStringAttribute(String name)
    {
        for(java.util.Iterator it = attributes.iterator(); it.hasNext();)
        {
            Object attribute = it.next();
            if(attribute instanceof PropertyItem && name.equals(((PropertyItem) attribute).getName()))
            {
                Object value = ((PropertyItem) attribute).getValue();
                return value instanceof com.dranetor.reports.common.value.StringValue ? ((com.dranetor.reports.common.value.StringValue) value).getString() : "";
            }
        }
        return "";
    }

    public void setAttributes(Collection attributes)
    {
        this.attributes.clear();
        if(attributes != null)
            this.attributes.addAll(attributes);
    }

    /**
     * A format that belongs to no object is the report's own, which the objects without a format
     * of their own share: ReportDefinition.applyFormatting gives an object (or the report) a new
     * format instead of changing a shared one.
     */
    boolean isShared()
    {
        return owner == null;
    }

    /** Adds the formatting attributes it does not have yet; true when it changed. */
    boolean applyProperties(Collection properties, ReportDefinition definition, ReportObject object)
    {
        boolean changed = false;
        for(java.util.Iterator it = properties.iterator(); it.hasNext();)
        {
            Object property = it.next();
            if(!attributes.contains(property))
            {
                attributes.add(property);
                changed = true;
            }
        }
        return changed;
    }

    /** No target and no attributes: the formatter writes nothing for it. */
    public boolean isEmpty()
    {
        return target.length() == 0 && attributes.isEmpty();
    }

    /** The fields the link uses: attributes that are fields (formulas) themselves. */
    public void collectReferences(Set fields, TraversalContext context)
    {
        for(int i = 0; i < attributes.size(); i++)
        {
            Object attribute = attributes.get(i);
            if(attribute instanceof FieldDefinition2)
                fields.add(attribute);
        }
    }

    /** The formulas among the attributes are compiled again (RD.resetFormulaFields, as the objects' resetFormulas). */
    void reset()
    {
        for(int i = 0; i < attributes.size(); i++)
        {
            Object attribute = attributes.get(i);
            if(attribute instanceof ReportFormula)
                ((ReportFormula) attribute).markForRecompile();
        }
    }

    /** Detaches the link from its object (the object is being copied or removed). */
    public void resetController()
    {
        owner = null;
    }

    public void dispose()
    {
        attributes.clear();
        owner = null;
    }

    /**
     * The format as seen in one cell: the attributes stay the same, the copy is what the formatter
     * encodes for that cell.
     */
    public Object withSubstitutions(CellRange range)
    {
        return new ObjectFormat2(this);
    }

    /** Target and internal flag; the attributes are not stored (they are re-made from the target). */
    public void save(ObjectWriter writer) throws SerializationException
    {
        writer.writeString(target);
        writer.writeBoolean(internal);
    }

    public static void write(ObjectWriter writer, ObjectFormat2 format) throws SerializationException
    {
        writer.writeBoolean(format != null);
        if(format != null)
            format.save(writer);
    }

    public static ObjectFormat2 load(RecordReader reader, ReportObject owner) throws SerializationException
    {
        ObjectFormat2 format = new ObjectFormat2();
        format.target = reader.readString();
        if(format.target == null)
            format.target = "";
        format.internal = reader.readBoolean();
        format.owner = owner;
        return format;
    }

    /** Counterpart of write: null when write was given null. */
    public static ObjectFormat2 read(RecordReader reader, ReportDefinition definition, ReportObject owner) throws SerializationException
    {
        if(!reader.readBoolean())
            return null;
        return load(reader, owner);
    }
}
