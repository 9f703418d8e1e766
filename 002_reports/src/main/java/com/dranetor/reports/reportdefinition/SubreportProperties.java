package com.dranetor.reports.reportdefinition;

import java.util.HashSet;
import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Properties applied to subreports in addition to the ones available to the
 * generic formatting object classes.
 */
public class SubreportProperties
extends FormatProperties
{
    public static final String SUPPRESS_IF_BLANK_PROPERTY = "suppressIfBlank";
    public static final String ON_DEMAND_NAME_PROPERTY = "onDemandName";
    public static final String TAB_NAME_PROPERTY = "tabName";
    /**
     * getPropertyNames returns this same set, not a copy.
     */
    public static final HashSet PROPERTY_NAMES = new HashSet();
    static
    {
        PROPERTY_NAMES.add(SUPPRESS_IF_BLANK_PROPERTY);
        PROPERTY_NAMES.add(ON_DEMAND_NAME_PROPERTY);
        PROPERTY_NAMES.add(TAB_NAME_PROPERTY);
    }
    
    
    /**
     * Default constructor.
     */
    public SubreportProperties()
    {
        this(true);
    }
    /**
     * Passing false leaves every property unset. createEmpty(false) relies on this.
     */
    public SubreportProperties(boolean setDefaults)
    {
        if (setDefaults)
        {
            setSuppressIfBlank(false);
            setOnDemandName("");
            setTabName("");
        }
    }
    
    
    /**
     * Copy constructor.
     */
    public SubreportProperties(SubreportProperties properties)
    {   
        copyFrom(properties);
    }
    
    
    /**
     * Get the names of all the properties for subreports.
     *
     * @return a Set containing all their names.
     */
    final Set getPropertyNames()
    {
        return PROPERTY_NAMES;
    }
    
    
    /**
     * Get the value type of a given property name.
     *
     * @param propertyName the name of a particular property.
     *
     * @return the particular type that the given property should be set to.
     */
    public PropertyKind getPropertyType(String propertyName)
    {
        // propertyName must not be null. Unknown names give NONE.
        if (propertyName.equals(SUPPRESS_IF_BLANK_PROPERTY))
            return PropertyKind.BOOLEAN;
        if (    propertyName.equals (ON_DEMAND_NAME_PROPERTY)
                ||  propertyName.equals (TAB_NAME_PROPERTY)
            )
            return PropertyKind.STRING;
        return PropertyKind.NONE;
    }
    
    
    /**
     * Should the subreport hide the section it's contained in when empty?
     *
     * @return <code>true</code> if the section should be hidden, <code>false</code> if not.
     */
    public boolean isSuppressIfBlank()
    {
        return getBoolean(SUPPRESS_IF_BLANK_PROPERTY);
    }
    
    
    /**
     * Set whether the subreport should hide the section it's contained in when empty.
     *
     * @param value whether the section should be hidden when empty
     */
    void setSuppressIfBlank(boolean value)
    {
        setBoolean(SUPPRESS_IF_BLANK_PROPERTY, value);
    }
    
    
    public String getOnDemandName()
    {
        return getString(ON_DEMAND_NAME_PROPERTY);
    }
    
    
    void setOnDemandName(String value)
    {
        setString(ON_DEMAND_NAME_PROPERTY, value);
    }
    
    public String getTabName()
    {
        return getString(TAB_NAME_PROPERTY);
    }
    
    
    void setTabName(String value)
    {
        setString(TAB_NAME_PROPERTY, value);
    }
    
    public Formula getOnDemandNameObject()
    {
        return getFormula(ON_DEMAND_NAME_PROPERTY);
    }
    
    
    void setOnDemandNameObject(Formula value)
    {
        setFormula(ON_DEMAND_NAME_PROPERTY, value);
    }

    public Formula getTabNameObject()
    {
        return getFormula(TAB_NAME_PROPERTY);
    }
    
    
    void setTabNameObject(Formula value)
    {
        setFormula(TAB_NAME_PROPERTY, value);
    }

    
	/**
	 * Substitutes the given CellRange within the formulas of these properties.
	 *
	 * @param cellRange the CellRange to use during the substitution.
	 */
    public SubreportProperties cloneWith(CellRange cellRange) 
    throws FieldException
    {
        return (SubreportProperties) this.withSubstitutions (cellRange);
    }

    
    FormatProperties createEmpty(boolean initialize)
    {
        return new SubreportProperties(initialize);
    }
    
    void assignFrom(FormatProperties source)
    {
    }
    
    /**
     * Order must match serializeWith: suppress flag, on-demand formula, tab formula, on-demand
     * text, tab text, link option.
     */
    void serialize(ObjectWriter writer)
    throws ReportException, SerializationException
    {
        writer.writeBoolean(isSuppressIfBlank());
        ReportFormula.writeFormula(writer, getOnDemandNameObject());
        ReportFormula.writeFormula(writer, getTabNameObject());
        writer.writeString(getOnDemandName());
        writer.writeString(getTabName());
        writer.writeBoolean(isLinkOptionSet());
    }
    
    
    void serializeWith
    (
         RecordReader  reader, 
         ReadContext   context
     )
     throws ReportException, SerializationException
    {
        // Reads in the order serialize writes. Formulas are applied before the static strings.
        SubreportProperties propertiesResult = null;
        {
            boolean isSuppressIfBlank  =  reader.readBoolean();
            setSuppressIfBlank( isSuppressIfBlank );
            Formula     onDemandName    =   null;
            onDemandName   =    (Formula) ReportFormula.readFormula (reader, context, null);
            setOnDemandNameObject (onDemandName);
            Formula     tabName    =   null;
            tabName   =    (Formula) ReportFormula.readFormula (reader, context, null);
            setTabNameObject (tabName);
            
            String  onDemandStaticName  =   reader.readString();
            setOnDemandName (onDemandStaticName);
            String  tabStaticName       =   reader.readString();
            setTabName (tabStaticName);
            setLinkOption (reader.readBoolean());
        }
    }
    
    /**
     * Compares only the flag and the two static strings, never the formula objects. The class must
     * match exactly, so a subclass instance is never equal.
     */
    public boolean equals (Object o)
    {
        if (o == this)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        
        SubreportProperties other = (SubreportProperties) o;
        return isSuppressIfBlank()  ==  other.isSuppressIfBlank()
            && getOnDemandName().equals(other.getOnDemandName())
            && getTabName().equals(other.getTabName());
    }
    
    
    public int hashCode()
    {
        final int seed = 17;
        final int mult = 37;
    
        int result = seed;
        // True maps to 0 and false to 1. Since equals compares the same fields, equal objects
        // still hash alike.
        result = result * mult + (isSuppressIfBlank()             ? 0 : 1);
        result = result * mult + getOnDemandName().hashCode();
        result = result * mult + getTabName().hashCode();
        
        return result;
    }
    
    
    public String toString()
    {
        return "SubreportProperties [suppressIfBlank=" + isSuppressIfBlank()
        + "onDemandName=" + getOnDemandName()
        + "tabName=" + getTabName()
        + "]";
    }

    // --- the names SubreportObject's link record uses for these properties ---
    // scope link formula = on-demand name formula, tab link formula = tab name formula,
    // subreport name = tab name (filled with the subreport's name when empty), caption = on-demand name.

    public static final String LINK_OPTION_PROPERTY = "linkOption";

    public Formula getScopeLinkFormula()
    {
        return getOnDemandNameObject();
    }

    void setScopeLinkFormula(Formula value)
    {
        setOnDemandNameObject(value);
    }

    public Formula getTabLinkFormula()
    {
        return getTabNameObject();
    }

    void setTabLinkFormula(Formula value)
    {
        setTabNameObject(value);
    }

    public boolean isLinkOptionSet()
    {
        return getBoolean(LINK_OPTION_PROPERTY);
    }

    void setLinkOption(boolean value)
    {
        setBoolean(LINK_OPTION_PROPERTY, value);
    }

    /** The subreport is linked in (the link option is set). */
    public boolean isEmbedded()
    {
        return isLinkOptionSet();
    }

    public String getSubreportName()
    {
        return getTabName();
    }

    void setSubreportName(String value)
    {
        setTabName(value);
    }

    public String getCaption()
    {
        return getOnDemandName();
    }

    void setCaption(String value)
    {
        setOnDemandName(value);
    }

    /** Reads the properties as serialize wrote them. */
    void load(RecordReader reader, ReportObjectFactory factory) throws ReportException, SerializationException
    {
        serializeWith(reader, factory);
    }
}
