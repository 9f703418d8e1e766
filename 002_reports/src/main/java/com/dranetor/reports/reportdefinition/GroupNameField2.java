/*
 * Names a report group or a cross-tab group, picked out by a group type and a packed group index.
 * Most lookups go through getGroupField, which turns that pair into the condition field of the
 * matching group in the report definition view. Description, value type, display value and null
 * checks use that field when it resolves, and the inherited behaviour otherwise. buildFormula and
 * getGroupNameText build display strings for report groups only. Equality, hashing, the returned
 * ID and the serialized record all rest on the type and index.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

public class GroupNameField2 extends GroupNameField
{
	/**
	 * Format options, built lazily by getOptions; null until getOptions or setOptions runs, which
	 * is what hasOptions reports.
	 */
	private FieldProperties groupOptions = null;
    
    GroupType groupType = GroupType.reportGroup;
    /**
     * Packed group position. The lower byte is the group number used for display levels and
     * cross-tab lookups, while report groups pass the whole value to getGroup.
     */
    int groupIndex = 0;
    /**
     * Formula whose dependencies buildDependencies adds, but only when the traversal context
     * follows references.
     */
    ReportFormula sourceField = null;
    /**
     * Free text carried in the serialized record; it is returned by getText and plays no part in
     * equality.
     */
    String text = "";
    /**
     * Re-entrancy guard for buildDependencies.
     */
    private boolean resolving = false;
    
    
    /**
     * Used only by load, which fills in type, index and text from the stream right after
     * construction.
     */
    private GroupNameField2 (FieldManagerBase f)
    {
        super (f);
    }
    GroupNameField2 (FieldManagerBase f, GroupType gt, int gi)
    {
        super (f);
        groupType = gt;
        groupIndex = gi;
    }

    /**
     * Built from the same type and index pair that equals compares.
     */
    public FieldReference getID()
    {
        return FieldReferenceFactory.create(groupType, groupIndex);
    }
    
    /**
     * Falls back to the inherited description when no group field resolves; otherwise joins this
     * field's formula and the group field's display text with ": ".
     */
    public String getDescription3()
    {
        FieldDefinition2    dataFd = getGroupField();
        if (dataFd == null)
            return super.getDescription3();
        return getFormula2() + ": " + dataFd.getDisplayText();
    }
    public ValueType getValueType()
    {
        FieldDefinition2    dataFd = getGroupField();
        if (dataFd == null)
            return super.getValueType();
        return dataFd.getValue();
    }

    public boolean isSummarizable()
    {
        return true;
    }

    public boolean isEditable()
    {
        return true;
    }
    
    
    /**
     * Chooses a resource key by the numeric group type (0 and 3 share GROUPNAMEFIELD) and formats
     * it with a one-based level from the lower byte of the index. For example, groupIndex 0x0102
     * gives level 2 + 1 = 3. Any other type fails the assertion and returns an empty string.
     */
    String getRawName()
    {
        String  preRsksName     =   null;
        switch (groupType.intValue()) 
        {
            case 0:
                preRsksName   =   "GROUPNAMEFIELD";
                break;
            case 1:
                preRsksName   =   "COLNAMEFIELD";
                break;
            case 2:
                preRsksName   =   "ROWNAMEFIELD";
                break;
            case 3:
                preRsksName   =   "GROUPNAMEFIELD";
                break;
            default:
                Assert.check(false, "Unexpected GroupType");
                return "";
        }
        int groupLevel    =   (groupIndex & 0x00ff);
        return ReportDefinitionResources.loadMessage(getDataDefinition().getReportDefinitionView().getLocale(), preRsksName, groupLevel + 1);
    }
    
    public String getBaseName()
    {
        return getFormula2();
    }
    
    String  getGroupNameText()
    {
        // Only report groups get a name text; cross-tab types return an empty string.
        if (groupType != GroupType.reportGroup)
            return "";
        ReportDefinitionView   view            =   dataDefinition.getReportDefinitionView();
        SectionLayout.GroupAreaPair   tgroup           =   view.getGroup(groupIndex);
        String  _name       =   ("");
        int     groupLevel  =   0;
        // When no group exists at the index, the name stays empty and the level stays 0, so the
        // result is the level-1 label followed by ": ".
        if (tgroup != null)
        {
            GroupOptions2 options       =   tgroup.getGroupCondition();
            FieldDefinition2    fieldDef     =   options.getConditionField();
            // A group with no condition field, or one whose formula is empty, yields an empty
            // string rather than a bare label.
            if (fieldDef == null)
                return "";
            _name            =   fieldDef.getFormula2();
            if (_name==null || _name.length() == 0)
                return "";
            ConditionNames.getConditionText(fieldDef.getValue(), options.getGroupCondition());
            groupLevel    =   (groupIndex & 0x00ff);
        }

        // For example, level 0 and the name Region give the level-1 label, then ": ", then Region.
        String _preRsksName = ReportDefinitionResources.loadMessage(getDataDefinition().getReportDefinitionView().getLocale(), "GROUPNAMEFIELD", groupLevel + 1);
        _preRsksName = _preRsksName + ": ";
        return _preRsksName + _name;
    }
    
    public  String  getGroupNameValue()
    {
        return getGroupNameText();
    }

    String getDescriptionText()
    {
        return buildFormula(false);
    }
    
    
    public String getFormulaForm()
    {
        return buildFormula(true);
    }
    
    public GroupType getGroupType()
    {
        return groupType;
    }
    
    
    boolean isTopLevel()
    {
        return groupType == GroupType.reportGroup;
    }
    
    boolean isForGroup()
    {
        return groupType == GroupType.CROSS_TAB_GROUP;
    }

    boolean isAlternateGroup()
    {
        return groupType == GroupType.CROSS_TAB_ALTERNATE_GROUP;
    }

    void setGroupType(GroupType groupType)
    {
        this.groupType = groupType;
    }

	public int getGroupIndex() 
	{
		return groupIndex;
	}
    void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
    }
    /**
     * @return the sourceField
     */
    public ReportFormula getSourceField()
    {
        return sourceField;
    }
    /**
     * @param sourceField the sourceField to set
     */
    void setSourceField(ReportFormula sourceField)
    {
        this.sourceField = sourceField;
    }

    /**
     * Only groupType and groupIndex are compared, so two fields naming the same group are equal
     * whatever their text, options or source field.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)    return false;
        if (!(obj instanceof GroupNameField2 ))   return false;
        GroupNameField2   other = (GroupNameField2 ) obj;
        
        
        return    this.groupType == other.groupType    
        && this.groupIndex == other.groupIndex;
        
    }

    public  int hashCode()
    {
        // Gives 37 * (37 * 17 + groupType hash) + groupIndex, built from the same two values
        // equals compares.
        final int   newHash = 17;
        int hash  =  newHash;
        final int   mult    =   37;
        hash  =   mult * hash    +   groupType.hashCode();
        hash  =   mult * hash    +   groupIndex;
        return hash;
    }

    
	/**
	 * The resolving flag marks a traversal in progress. A nested call on the same field while the
	 * flag is set reports a circular reference. The finally block clears the flag even when an
	 * exception escapes, so a later traversal is not taken for a cycle.
	 */
	public void buildDependencies
            (
                Set                 deps,
                TraversalContext    context
            ) 
        throws DependencyException 
    {
        try
        {
            if (resolving)
            {
                reportCircularReference();
            }
            // Set before the inherited traversal, so a reentry reached from there or from the
            // source formula is caught.
            resolving = true;
            super.buildDependencies (deps, context);
            // Inherited dependencies are always added; the source formula is followed only on
            // request.
            if (context.followReferences)
            {
                ReportFormula   cycleDetector   =   sourceField;
                FieldDefinition2.buildDependencySet (cycleDetector, deps, context);
            }
        }
        finally
        {
            resolving = false;
        }
    }

    void writeFields(ObjectWriter writer)
        throws ReportException, SerializationException 
    {
        // The order written here (inherited fields, group type, group index, text) is the order
        // readFields reads back.
        writer.beginRecord( 
                0x0079,
                0x0700,
                2);
        super.writeFields(writer);
        writer.writeEnumValue (groupType.intValue());
        writer.writeInt (groupIndex);
        writer.writeString (text);
        writer.endRecord();
    }

    /**
     * Same payload as writeFields but without record framing and without the text, for callers
     * that place these values inside their own record.
     */
    void writeFieldsWithoutText(ObjectWriter writer)
            throws ReportException, SerializationException 
    {
        super.writeFields (writer);
        writer.writeEnumValue (groupType.intValue());
        writer.writeInt (groupIndex);
    }
    static GroupNameField2 load (RecordReader reader, FieldManagerBase  context) 
        throws ReportException, SerializationException 
    {
        // Defaults set by the constructor are overwritten by readFields.
        GroupNameField2   field   =  new GroupNameField2(context);
        field.readFields (reader);
        return field;
    }

    void readFields(RecordReader reader)
        throws ReportException, SerializationException 
    {
        reader.beginRecord(
                0x0079,
                0x0700,
                101);
        super.readFields (reader);
        // Mirrors the write order. Reordering either side without the other misreads every later
        // value.
        groupType = GroupType.fromInt (reader.readEnumValue());
        groupIndex = reader.readInt();
        text = reader.readString();
        reader.endRecord();
    }

    /**
     * For report groups, looks the group up by index and returns null when there is none. For
     * cross-tab and alternate groups, finds the cross-tab and then its group. Any other type
     * returns null.
     */
    FieldDefinition2 getGroupField()
    {
        FieldDefinition2     dataFd        =   null;
        ReportDefinitionView rsks = dataDefinition.getReportDefinitionView();
        if (isTopLevel())
        {
            SectionLayout.GroupAreaPair tgroup       =   rsks.getGroup (groupIndex);
            if (tgroup == null)
            {
                return null;
            }
            // The group found for an index is expected to report that same index back.
            Assert.check (groupIndex == tgroup.getGroupIndex(), "Failed Assert: groupN == group.getGroupN ()");
            GroupOptions2    options     =   tgroup.getGroupCondition();
            dataFd      =   options.getConditionField();
        }
        else if (isForGroup() || isAlternateGroup())
        {
            // the upper byte of the group index holds the cross-tab id, the lower byte the group number
            short   idOfDesiredCrossTab     =   (short)((groupIndex >> 8)   & 0x00ff);
            // Linear search for the first cross-tab whose id equals the upper byte. For example,
            // groupIndex 0x0203 looks for cross-tab 2 and then takes its group 3.
            CrossTabReportObject   foundCrossTab   =   null;
            for (   int foundCrossTabN  =   0; 
                    foundCrossTabN      <   rsks.getCrossTabCount(); 
                    foundCrossTabN++)
            {
                CrossTabReportObject    curCrossTab     =   rsks.getCrossTabAt (foundCrossTabN);
                if (curCrossTab.getId() == idOfDesiredCrossTab)
                {
                    foundCrossTab   =curCrossTab;
                    break;
                }
            }
            // When no cross-tab matches, the assertion fails and null is returned.
            if (foundCrossTab == null)
            {
                Assert.check (false, "foundCrossTab == null");
                return null;
            }
            else
            {
                final int   groupN  =   (groupIndex & 0x000000ff);
                if (isForGroup())
                {
                    dataFd      =   foundCrossTab.getCrossTabGroup (groupN).getConditionField();
                }
                else if (isAlternateGroup())
                {
                    dataFd      =   foundCrossTab.getAlternateCrossTabGroup (groupN).getConditionField();
                }
                else
                {
                    Assert.check (false, "Failed to getGroupConditionField");
                    return null;
                }
            }
            
        }

        return dataFd;
    }

    
    /**
     * Uses the group field's value type when it resolves, and this field's own value otherwise.
     */
    public ValueType getDisplayValue()
    {
        FieldDefinition2     dataFd        =   getGroupField();
        if (dataFd != null)
            return dataFd.getValue();
        else
            return getValue();
    }

    /**
     * Reports no null value when the group field cannot be resolved.
     */
    public boolean hasNullValue()
    {
        FieldDefinition2  field;
        field = getGroupField();
        if( null != field )
            return field.hasNullValue();
        
        return false;
    }
    

    /**
     * The fullName flag chooses the group field's formula form over its base name. For example,
     * name Region with condition text C gives GroupName (Region, "C"); an empty condition drops
     * the quoted part, giving GroupName (Region). With no group at the index the result is
     * GroupName ().
     */
    String  buildFormula(boolean fullName)
    {
        if (groupType != GroupType.reportGroup)
            return "";
        ReportDefinitionView   rsks            =   dataDefinition.getReportDefinitionView();
        SectionLayout.GroupAreaPair   tgroup           =   rsks.getGroup (groupIndex);
        String  _name       =   ("");
        String  _condition  =   ("");
        if (tgroup != null)
        {
            GroupOptions2    options     =   tgroup.getGroupCondition();
            FieldDefinition2    fieldDef     =   options.getConditionField();
            if (fieldDef == null)
                return "";
            if (fullName)
            {
                _name        =   fieldDef.getFormulaForm();
            }
            else
            {
                _name        =   fieldDef.getBaseName();
            }
            if (_name==null || _name.length() == 0)
                return "";
            _condition = (ConditionNames.getConditionText(fieldDef.getValue(), options.getGroupCondition()));
        }

        final  String  _preName   =   ("GroupName (");
        final  String  _condName  =   (", ");
        final  String  _condEsca  =   ("\"");
        final  String  _condEscb  =   ("\"");
        final  String  _postName  =   (")");
        
        String _preRsksName = (_preName+_name);
        if (_condition.length() > 0)
        {
            _preRsksName = 	_preRsksName
            +   (_condName)
            +   (_condEsca)
            +   (_condition)
            +   (_condEscb);
        }
        return _preRsksName + _postName;
    }
    
	public boolean hasOptions() 
	{
		return groupOptions != null;
	}
	
	/**
	 * The first call builds the options from the view's locale and the current display value type.
	 * Later calls return that same object, so a later change to the group field's type leaves them
	 * as they are until setOptions replaces them.
	 */
	public FieldProperties	getOptions()
	 {
		if (groupOptions == null) 
		{
			groupOptions = new FieldProperties();
			ValueType defaultType = getDisplayValue();
			groupOptions = FormatFactory.resolveFormat(getDataDefinition().getReportDefinitionView().getLocale(), defaultType, groupOptions);
		}
		return groupOptions;
	}

	void setOptions(FieldProperties groupOptions) 
	{
		this.groupOptions = groupOptions;
	}

    public String getText()
    {
        return text;
    }

    // --- names callers use ---

    /** Same as setGroupIndex (the group the field names). */
    void setGroupN(int groupN)
    {
        setGroupIndex(groupN);
    }

    /** Sets the number of characters the group's names take when shown. */
    void setDisplayLength(int length)
    {
        // Sets the inherited maxLength.
        maxLength = length;
    }
}
