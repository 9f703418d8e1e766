package com.dranetor.reports.reportdefinition;

/**
 * Holds the settings of one group, copied from ReportGroupDefinitions. Field references are kept
 * as IDs and passed to the resolver on every get, so the getters return what the format properties
 * hold at call time.
 */
public final class GroupOptions extends UnsupportedElementBase
{
  private ReportObjectFactory resolver;
  private FieldReference conditionField;
  private int condition;
  private FieldKind sortDirection;
  private ReportGroupDefinitions.ValueRangeList valueRangeList;
  private TopNSortOptions topNGroupInfo;
  private String notSpecifiedName;
  private GroupNameFieldReference groupNameFieldDefinition;
  private FormulaSpec groupOrderFormula;
  private FormulaSpec groupNameFormula;
  private GroupNameFormat groupNameFormat;
  private FormulaSpec groupSortOrderFormula;
  private SectionLayout.GroupAreaPair groupAreaPair;
  private boolean showLastDateInPeriod;
  private boolean suppressRowColLabels;
  private boolean groupHierarchically;
  private boolean repeating;
  private boolean suppressOthers;
  private boolean suppressRowColTotals;
  private FieldReference parentIDField;
  private FieldReference instanceID;
  private GroupType groupType;
  private ReportDefinitionView reportDefinition;
  private int groupN;
  private com.dranetor.reports.common.collections.IndexPairList crosstabDirectionIndexPairs;

  public GroupOptions(ReportGroupDefinitions paramReportGroupDefinitions)
  {
    // This must be set first. The resolver below is taken from getReportDefinition, which reads
    // this field.
    this.reportDefinition = paramReportGroupDefinitions.getReportDocument();
    this.groupType = paramReportGroupDefinitions.getGroupType();
    this.groupN = paramReportGroupDefinitions.getGroupN();
    if (paramReportGroupDefinitions.getConditionField() != null)
      this.conditionField = paramReportGroupDefinitions.getConditionField().getID();
    this.condition = paramReportGroupDefinitions.getGroupCondition();
    this.sortDirection = paramReportGroupDefinitions.getDefaultSortDirection();
    // Null stays null; otherwise a new ValueRangeList is built from the source list.
    setListener(paramReportGroupDefinitions.getValueRangeList());
    this.notSpecifiedName = paramReportGroupDefinitions.getNotSpecifiedName();
    this.topNGroupInfo = new TopNSortOptions(paramReportGroupDefinitions.getSortOptions(), paramReportGroupDefinitions.getReportDocument().getFormatProperties());
    // The group-name field's ID is cast to GroupNameFieldReference. getGroupNameFieldDefinition
    // casts the resolved field to GroupNameField2.
    this.groupNameFieldDefinition = (paramReportGroupDefinitions.getGroupNameField() == null ? null : (GroupNameFieldReference)paramReportGroupDefinitions.getGroupNameField().getID());
    // The report's format properties serve as the resolver. They must be a ReportObjectFactory, or
    // the cast throws ClassCastException.
    this.resolver = ((ReportObjectFactory)getReportDefinition().getFormatProperties());
    this.groupOrderFormula = paramReportGroupDefinitions.getGroupOrderFormulaInfo();
    this.groupNameFormula = paramReportGroupDefinitions.getGroupNameFormulaInfo();
    this.groupAreaPair = paramReportGroupDefinitions.getGroupAreaPair();
    this.groupOrderFormula = paramReportGroupDefinitions.getGroupOrderFormulaInfo();
    this.groupNameFormat = paramReportGroupDefinitions.getGroupNameFormat();
    this.showLastDateInPeriod = paramReportGroupDefinitions.isShowLastDateInPeriod();
    this.suppressRowColTotals = paramReportGroupDefinitions.isSuppressRowColumnTotals();
    this.suppressRowColLabels = paramReportGroupDefinitions.isSuppressRowColumnLabels();
    this.suppressOthers = paramReportGroupDefinitions.isSuppressOthersGroup();
    this.groupHierarchically = paramReportGroupDefinitions.isGroupHierarchically();
    this.repeating = paramReportGroupDefinitions.isRepeating();
    this.parentIDField = (paramReportGroupDefinitions.getParentIDField() == null ? null : paramReportGroupDefinitions.getParentIDField().getID());
    this.instanceID = (paramReportGroupDefinitions.getInstanceIDField() == null ? null : paramReportGroupDefinitions.getInstanceIDField().getID());
    // A new IndexPairList is built from the source pairs, whereas setPosition stores the list it
    // is given.
    this.crosstabDirectionIndexPairs = new com.dranetor.reports.common.collections.IndexPairList(paramReportGroupDefinitions.getCrosstabDirectionIndexPairs());
    // This stays null unless the source has a group sort-order formula.
    this.groupSortOrderFormula = (paramReportGroupDefinitions.getGroupSortOrderFormula() == null ? null : paramReportGroupDefinitions.getGroupSortOrderFormulaInfo());
  }

  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer("GroupOptioinsDescription:");
    localStringBuffer.append("<conditionField=" + this.conditionField + ">");
    localStringBuffer.append("<condition=" + this.condition + ">");
    localStringBuffer.append("<sortDirection=" + this.sortDirection + ">");
    localStringBuffer.append("<valueRangeList=" + this.valueRangeList + ">");
    localStringBuffer.append("<notSpecifiedName=" + this.notSpecifiedName + ">");
    localStringBuffer.append("<topNGroupInfo=" + this.topNGroupInfo + ">");
    localStringBuffer.append("<groupNameFieldDefinition=" + this.groupNameFieldDefinition + ">");
    localStringBuffer.append("<groupOrderFormulaFieldDescription=" + this.groupOrderFormula + ">");
    localStringBuffer.append("<groupNameFormulaDescription=" + this.groupNameFormula + ">");
    localStringBuffer.append("<groupNameFormat=" + this.groupNameFormat + ">");
    localStringBuffer.append("<groupSortOrderFormula=" + this.groupSortOrderFormula + ">");
    // The area pair is shown by its area code only.
    AreaPair localSectionCode = this.groupAreaPair == null ? null : this.groupAreaPair.getAreaCode();
    localStringBuffer.append("<groupAreaPair=" + localSectionCode + ">");
    localStringBuffer.append("<showLastDateInPeriod=" + this.showLastDateInPeriod + ">");
    localStringBuffer.append("<suppressRowColLabels=" + this.suppressRowColLabels + ">");
    localStringBuffer.append("<groupHierarchically=" + this.groupHierarchically + ">");
    localStringBuffer.append("<suppressOthers=" + this.suppressOthers + ">");
    localStringBuffer.append("<parentIDField=" + this.parentIDField + ">");
    localStringBuffer.append("<suppressRowColTotals=" + this.suppressRowColTotals + ">");
    localStringBuffer.append("<instanceID=" + this.instanceID + ">");
    localStringBuffer.append("<groupType=" + this.groupType + ">");
    localStringBuffer.append("<reportDefinition=" + this.reportDefinition + ">");
    localStringBuffer.append("<groupN=" + this.groupN + ">");
    localStringBuffer.append("<crosstabDirectionIndexPairs=" + this.crosstabDirectionIndexPairs + ">");
    return localStringBuffer.toString();
  }

  public FieldDefinition2 getConditionField()
  {
    return this.resolver.resolve(this.conditionField);
  }

  public int getCondition()
  {
    return this.condition;
  }

  public FieldKind getSortDirectionValue()
  {
    return getSortDirection();
  }

  public FieldKind getSortDirection()
  {
    return this.sortDirection;
  }

  public ReportGroupDefinitions.ValueRangeList getValueRangeList()
  {
    return this.valueRangeList;
  }

  public String getNotSpecifiedName()
  {
    return this.notSpecifiedName;
  }

  public GroupNameField2 getGroupNameFieldDefinition()
  {
    return (GroupNameField2)this.resolver.resolve(this.groupNameFieldDefinition);
  }

  public FormulaSpec getGroupOrderFormulaSpec()
  {
    return this.groupOrderFormula;
  }

  public FormulaSpec getGroupNameFormulaSpec()
  {
    return this.groupNameFormula;
  }

  public GroupNameFormat getGroupNameFormat()
  {
    return this.groupNameFormat;
  }

  public SectionLayout.GroupAreaPair getGroupAreaPair()
  {
    return this.groupAreaPair;
  }

  public boolean isShowLastDateInPeriod()
  {
    return this.showLastDateInPeriod;
  }

  public boolean isSuppressRowColTotals()
  {
    return this.suppressRowColTotals;
  }

  public boolean isSuppressRowColLabels()
  {
    return this.suppressRowColLabels;
  }

  public boolean isSuppressOthers()
  {
    return this.suppressOthers;
  }

  public boolean isGroupHierarchically()
  {
    return this.groupHierarchically;
  }

  public boolean isRepeating()
  {
    return this.repeating;
  }

  public FieldDefinition2 getParentIDField()
  {
    return this.resolver.resolve(this.parentIDField);
  }

  public FieldDefinition2 getInstanceID()
  {
    return this.resolver.resolve(this.instanceID);
  }

  public GroupType getGroupType()
  {
    return this.groupType;
  }

  public ReportDefinitionView getReportDefinition()
  {
    return this.reportDefinition;
  }

  public int getGroupN()
  {
    return this.groupN;
  }

  public com.dranetor.reports.common.collections.IndexPairList getCrosstabDirectionIndexPairs()
  {
    return this.crosstabDirectionIndexPairs;
  }

  public SortOptionsBase getTopNGroupInfo()
  {
    return this.topNGroupInfo;
  }

  public void setBorderStyle(int paramInt)
  {
    this.condition = paramInt;
  }

  public void setObject(FieldDefinition2 paramFieldDefinition)
  {
    // Only the field's ID is kept, and null clears the condition field.
    this.conditionField = (paramFieldDefinition == null ? null : paramFieldDefinition.getID());
  }

  public void setPosition(com.dranetor.reports.common.collections.IndexPairList paramIndexPairList)
  {
    this.crosstabDirectionIndexPairs = paramIndexPairList;
  }

  /**
   * This always throws UnsupportedOperationException. setSectionFormat is what changes
   * sortDirection.
   */
  public void setDirection(FieldKind paramFieldKind)
  {
    throw new UnsupportedOperationException();
  }

  public void setSectionFormat(FieldKind paramFieldKind)
  {
    this.sortDirection = paramFieldKind;
  }

  /**
   * This also copies the condition field's ID into instanceID, so getInstanceID then resolves the
   * same field as getConditionField.
   */
  public void setVisible(boolean paramBoolean)
  {
    this.groupHierarchically = paramBoolean;
    this.instanceID = this.conditionField;
  }

  public void setWidth(int paramInt)
  {
    this.groupN = paramInt;
  }

  public void setBorderFormat(GroupNameFormat paramGroupNameFormat)
  {
    this.groupNameFormat = paramGroupNameFormat;
  }

  /**
   * Only the text, syntax and options are kept, in a new FormulaSpec. setTextFormat stores a given
   * spec instead.
   */
  public void setFontFormat(AggregateFormula paramAggregateFormula)
  {
    this.groupSortOrderFormula = new FormulaSpec(paramAggregateFormula.getFormulaText(), paramAggregateFormula.getSyntax(), paramAggregateFormula.getOptions());
  }

  public void setTextFormat(FormulaSpec paramFormulaSpec)
  {
    this.groupSortOrderFormula = paramFormulaSpec;
  }

  public void setFormulaFormat(GroupType paramGroupType)
  {
    this.groupType = paramGroupType;
  }

  public void setName(String paramString)
  {
    this.notSpecifiedName = paramString;
  }

  public void setCanGrow(boolean paramBoolean)
  {
    this.showLastDateInPeriod = paramBoolean;
  }

  public void setCanShrink(boolean paramBoolean)
  {
    this.suppressOthers = paramBoolean;
  }

  public void setSuppressed(boolean paramBoolean)
  {
    this.suppressRowColLabels = paramBoolean;
  }

  public void setSuppressRowColTotals(boolean paramBoolean)
  {
    this.suppressRowColTotals = paramBoolean;
  }

  public void setSortOptions(SortOptionsBase paramSortOptionsBase)
  {
    // The given options are wrapped in a new TopNSortOptions with the report's format properties.
    this.topNGroupInfo = new TopNSortOptions(paramSortOptionsBase, getReportDefinition().getFormatProperties());
  }

  public void setDefaultFormat(ReportFormula paramReportFormula)
  {
    // Like setFontFormat, this keeps only the formula's text, syntax and options, here as
    // groupOrderFormula. setAlignment stores a spec directly.
    this.groupOrderFormula = new FormulaSpec(paramReportFormula.getFormulaText(), paramReportFormula.getSyntax(), paramReportFormula.getOptions());
  }

  public void setAlternateFormat(ReportFormula paramReportFormula)
  {
    this.groupNameFormula = new FormulaSpec(paramReportFormula.getFormulaText(), paramReportFormula.getSyntax(), paramReportFormula.getOptions());
  }

  void setGroupNameFieldDefinition(GroupNameField2 paramGroupNameField2)
  {
    // A reference is built from the field's group type and index, and null clears it. The getter
    // resolves it back through the resolver.
    this.groupNameFieldDefinition = (paramGroupNameField2 == null ? null : GroupNameFieldReference.create(paramGroupNameField2.getGroupType(), paramGroupNameField2.getGroupIndex()));
  }

  public void setAlignment(FormulaSpec paramFormulaSpec)
  {
    this.groupOrderFormula = paramFormulaSpec;
  }

  public void setHyperlink(FormulaSpec paramFormulaSpec)
  {
    this.groupNameFormula = paramFormulaSpec;
  }

  public void setListener(ReportGroupDefinitions.ValueRangeList paramValueRangeList)
  {
    if (paramValueRangeList == null)
      this.valueRangeList = null;
    else
      this.valueRangeList = new ReportGroupDefinitions.ValueRangeList(paramValueRangeList);
  }

  public void setPlaceholder(FieldDefinition2 paramFieldDefinition)
  {
    // Only the ID is kept, and null clears the parent ID field.
    this.parentIDField = (paramFieldDefinition == null ? null : paramFieldDefinition.getID());
  }

  public FormulaSpec getGroupSortOrderFormulaSpec()
  {
    return this.groupSortOrderFormula;
  }

  public AggregateFormula getTopNSortFormula()
  {
    // Returns null when no TopN options are set.
    if (this.topNGroupInfo != null)
      return this.topNGroupInfo.getSortFormula();
    return null;
  }

  /**
   * Returns null when no group sort-order formula is stored. Otherwise a formula of the stored
   * name and GROUP_SORT type must exist, since the result is used directly.
   */
  public final AggregateFormula getGroupSortOrderFormulaObject()
  {
    if (this.groupSortOrderFormula != null)
    {
      // look up the formula field and copy the stored formula into it
      AggregateFormula localAggregateFormula = (AggregateFormula)this.resolver.findFormula(this.groupSortOrderFormula.formulaName);
      // The formula found is changed in place, so each call rewrites its text, syntax and options
      // from the stored spec.
      localAggregateFormula.setFormula(this.groupSortOrderFormula.formulaText, this.groupSortOrderFormula.syntax);
      localAggregateFormula.setOptions(this.groupSortOrderFormula.options);
      return localAggregateFormula;
    }
    return null;
  }
}
