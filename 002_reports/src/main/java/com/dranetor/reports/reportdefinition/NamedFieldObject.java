package com.dranetor.reports.reportdefinition;

/** A text object that refers to a field object by that object's name (kept when the object is renamed): a heading of the field object. */
public abstract class NamedFieldObject extends TextObject2
{
    private String referencedName;

    NamedFieldObject(SectionContract section)
    {
        super(section);
    }

    /** The name of the field object referred to. */
    public String getFieldObjectName()
    {
        return referencedName;
    }

    /** The referred field object took this name. */
    void setReferencedName(String name)
    {
        referencedName = name;
    }
}
