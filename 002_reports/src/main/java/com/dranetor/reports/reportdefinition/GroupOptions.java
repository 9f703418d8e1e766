/*
 * Holds a copy of one group's settings, taken from a ReportGroupDefinitions, which callers then
 * read and change through getters and setters. The condition, group name, parent ID and instance
 * ID fields are kept only as references. Each getter resolves its reference through the report's
 * format properties, used as a ReportObjectFactory, so it returns whatever the factory maps the
 * reference to at call time. Formulas are kept as FormulaSpec values: setters that take a formula
 * copy its text, syntax and options, while the Spec setters store the object they are given.
 * getGroupSortOrderFormulaObject turns the stored sort-order spec back into a formula object by
 * looking it up by name.
 */
package com.dranetor.reports.reportdefinition;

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

  public GroupOptions(ReportGroupDefinitions groupDefinitions)
  {
    this.reportDefinition = groupDefinitions.getReportDocument();
    this.groupType = groupDefinitions.getGroupType();
    this.groupN = groupDefinitions.getGroupN();
    // Only the field's ID is kept. When the source has no condition field, conditionField keeps
    // its default of null.
    if (groupDefinitions.getConditionField() != null)
      this.conditionField = groupDefinitions.getConditionField().getID();
    this.condition = groupDefinitions.getGroupCondition();
    this.sortDirection = groupDefinitions.getDefaultSortDirection();
    // Going through setValueRangeList copies the source list, so later changes to the group
    // definitions' list do not reach this object.
    setValueRangeList(groupDefinitions.getValueRangeList());
    this.notSpecifiedName = groupDefinitions.getNotSpecifiedName();
    // The top-N options wrap the source sort options together with the report's format properties.
    // After construction topNGroupInfo is never null, because it is built with new.
    this.topNGroupInfo = new TopNSortOptions(groupDefinitions.getSortOptions(), groupDefinitions.getReportDocument().getFormatProperties());
    // The cast requires the group name field's ID to be a GroupNameFieldReference; any other ID
    // type throws ClassCastException.
    this.groupNameFieldDefinition = (groupDefinitions.getGroupNameField() == null ? null : (GroupNameFieldReference)groupDefinitions.getGroupNameField().getID());
    // getReportDefinition reads the field assigned first in this constructor, so that assignment
    // must stay ahead of this one. The resolver is not set before this point, so no resolving
    // getter may be called earlier in the constructor.
    this.resolver = ((ReportObjectFactory)getReportDefinition().getFormatProperties());
    this.groupOrderFormula = groupDefinitions.getGroupOrderFormulaInfo();
    this.groupNameFormula = groupDefinitions.getGroupNameFormulaInfo();
    this.groupAreaPair = groupDefinitions.getGroupAreaPair();
    this.groupOrderFormula = groupDefinitions.getGroupOrderFormulaInfo();
    this.groupNameFormat = groupDefinitions.getGroupNameFormat();
    this.showLastDateInPeriod = groupDefinitions.isShowLastDateInPeriod();
    this.suppressRowColTotals = groupDefinitions.isSuppressRowColumnTotals();
    this.suppressRowColLabels = groupDefinitions.isSuppressRowColumnLabels();
    this.suppressOthers = groupDefinitions.isSuppressOthersGroup();
    this.groupHierarchically = groupDefinitions.isGroupHierarchically();
    this.repeating = groupDefinitions.isRepeating();
    this.parentIDField = (groupDefinitions.getParentIDField() == null ? null : groupDefinitions.getParentIDField().getID());
    this.instanceID = (groupDefinitions.getInstanceIDField() == null ? null : groupDefinitions.getInstanceIDField().getID());
    // A new IndexPairList is built from the source pairs, whereas setCrosstabDirectionIndexPairs
    // stores the list it is given.
    this.crosstabDirectionIndexPairs = new com.dranetor.reports.common.collections.IndexPairList(groupDefinitions.getCrosstabDirectionIndexPairs());
    // The spec is copied only when the source reports a sort-order formula; otherwise it stays
    // null and getGroupSortOrderFormulaObject returns null.
    this.groupSortOrderFormula = (groupDefinitions.getGroupSortOrderFormula() == null ? null : groupDefinitions.getGroupSortOrderFormulaInfo());
  }

  /**
   * Builds a debug string of "<name=value>" pairs. Field references are printed as stored, not
   * resolved, and the group area pair is shown only by its area code, or null when there is no
   * pair.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("GroupOptioinsDescription:");
    sb.append("<conditionField=" + this.conditionField + ">");
    sb.append("<condition=" + this.condition + ">");
    sb.append("<sortDirection=" + this.sortDirection + ">");
    sb.append("<valueRangeList=" + this.valueRangeList + ">");
    sb.append("<notSpecifiedName=" + this.notSpecifiedName + ">");
    sb.append("<topNGroupInfo=" + this.topNGroupInfo + ">");
    sb.append("<groupNameFieldDefinition=" + this.groupNameFieldDefinition + ">");
    sb.append("<groupOrderFormulaFieldDescription=" + this.groupOrderFormula + ">");
    sb.append("<groupNameFormulaDescription=" + this.groupNameFormula + ">");
    sb.append("<groupNameFormat=" + this.groupNameFormat + ">");
    sb.append("<groupSortOrderFormula=" + this.groupSortOrderFormula + ">");
    AreaPair areaCode = this.groupAreaPair == null ? null : this.groupAreaPair.getAreaCode();
    sb.append("<groupAreaPair=" + areaCode + ">");
    sb.append("<showLastDateInPeriod=" + this.showLastDateInPeriod + ">");
    sb.append("<suppressRowColLabels=" + this.suppressRowColLabels + ">");
    sb.append("<groupHierarchically=" + this.groupHierarchically + ">");
    sb.append("<suppressOthers=" + this.suppressOthers + ">");
    sb.append("<parentIDField=" + this.parentIDField + ">");
    sb.append("<suppressRowColTotals=" + this.suppressRowColTotals + ">");
    sb.append("<instanceID=" + this.instanceID + ">");
    sb.append("<groupType=" + this.groupType + ">");
    sb.append("<reportDefinition=" + this.reportDefinition + ">");
    sb.append("<groupN=" + this.groupN + ">");
    sb.append("<crosstabDirectionIndexPairs=" + this.crosstabDirectionIndexPairs + ">");
    return sb.toString();
  }

  /**
   * The stored ID is resolved on every call, so the result follows the factory's current mapping
   * rather than the field as it was when it was set.
   */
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

  /**
   * Resolves like getConditionField; the cast requires the factory to return a GroupNameField2 for
   * this reference.
   */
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

  /**
   * After setGroupHierarchically this resolves the same reference as getConditionField, because
   * that setter copies the condition reference here.
   */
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

  /**
   * Returns the stored list itself, so changes the caller makes to it change this object.
   */
  public com.dranetor.reports.common.collections.IndexPairList getCrosstabDirectionIndexPairs()
  {
    return this.crosstabDirectionIndexPairs;
  }

  public SortOptionsBase getTopNGroupInfo()
  {
    return this.topNGroupInfo;
  }

  public void setCondition(int groupCondition)
  {
    this.condition = groupCondition;
  }

  /**
   * Keeps only the field's ID, which the getter resolves again later; null clears the condition
   * field.
   */
  public void setConditionField(FieldDefinition2 field)
  {
    this.conditionField = (field == null ? null : field.getID());
  }

  /**
   * The caller's list is stored as is, so the caller's later changes to it show through here.
   */
  public void setCrosstabDirectionIndexPairs(com.dranetor.reports.common.collections.IndexPairList pairs)
  {
    this.crosstabDirectionIndexPairs = pairs;
  }

  /**
   * This always throws UnsupportedOperationException. setSortDirection is what changes
   * sortDirection.
   */
  public void setDirection(FieldKind direction)
  {
    throw new UnsupportedOperationException();
  }

  public void setSortDirection(FieldKind direction)
  {
    this.sortDirection = direction;
  }

  /**
   * Whatever the flag's value, this also overwrites instanceID with the current condition
   * reference. Call setConditionField first if both are being set, or the instance ID will point
   * at the old condition field.
   */
  public void setGroupHierarchically(boolean hierarchical)
  {
    this.groupHierarchically = hierarchical;
    this.instanceID = this.conditionField;
  }

  public void setGroupN(int groupNumber)
  {
    this.groupN = groupNumber;
  }

  public void setGroupNameFormat(GroupNameFormat format)
  {
    this.groupNameFormat = format;
  }

  /**
   * Only the text, syntax and options are kept, in a new FormulaSpec. setGroupSortOrderFormulaSpec
   * stores a given spec instead.
   */
  public void setGroupSortOrderFormula(AggregateFormula formula)
  {
    // A null formula throws NullPointerException, because its text is read before anything is
    // stored.
    this.groupSortOrderFormula = new FormulaSpec(formula.getFormulaText(), formula.getSyntax(), formula.getOptions());
  }

  public void setGroupSortOrderFormulaSpec(FormulaSpec spec)
  {
    this.groupSortOrderFormula = spec;
  }

  public void setGroupType(GroupType type)
  {
    this.groupType = type;
  }

  public void setNotSpecifiedName(String name)
  {
    this.notSpecifiedName = name;
  }

  public void setShowLastDateInPeriod(boolean showLastDate)
  {
    this.showLastDateInPeriod = showLastDate;
  }

  public void setSuppressOthers(boolean suppress)
  {
    this.suppressOthers = suppress;
  }

  public void setSuppressRowColLabels(boolean suppress)
  {
    this.suppressRowColLabels = suppress;
  }

  public void setSuppressRowColTotals(boolean suppress)
  {
    this.suppressRowColTotals = suppress;
  }

  /**
   * The options are wrapped with the report's format properties, as in the constructor, so this
   * needs a report definition. The result is never null.
   */
  public void setSortOptions(SortOptionsBase options)
  {
    this.topNGroupInfo = new TopNSortOptions(options, getReportDefinition().getFormatProperties());
  }

  public void setGroupOrderFormula(ReportFormula formula)
  {
    // Like setGroupSortOrderFormula, this keeps only the formula's text, syntax and options, here
    // as groupOrderFormula. setGroupOrderFormulaSpec stores a spec directly.
    this.groupOrderFormula = new FormulaSpec(formula.getFormulaText(), formula.getSyntax(), formula.getOptions());
  }

  /**
   * Copies the text, syntax and options as setGroupOrderFormula does; a null formula throws
   * NullPointerException.
   */
  public void setGroupNameFormula(ReportFormula formula)
  {
    this.groupNameFormula = new FormulaSpec(formula.getFormulaText(), formula.getSyntax(), formula.getOptions());
  }

  /**
   * Unlike the other field setters, this does not take the field's own ID. It builds a new
   * reference from the field's group type and group index.
   */
  void setGroupNameFieldDefinition(GroupNameField2 field)
  {
    this.groupNameFieldDefinition = (field == null ? null : GroupNameFieldReference.create(field.getGroupType(), field.getGroupIndex()));
  }

  public void setGroupOrderFormulaSpec(FormulaSpec spec)
  {
    this.groupOrderFormula = spec;
  }

  public void setGroupNameFormulaSpec(FormulaSpec spec)
  {
    this.groupNameFormula = spec;
  }

  /**
   * The list is copied, so the caller can change its own list afterwards without affecting this
   * object. Null clears the ranges.
   */
  public void setValueRangeList(ReportGroupDefinitions.ValueRangeList ranges)
  {
    if (ranges == null)
      this.valueRangeList = null;
    else
      this.valueRangeList = new ReportGroupDefinitions.ValueRangeList(ranges);
  }

  public void setParentIDField(FieldDefinition2 field)
  {
    this.parentIDField = (field == null ? null : field.getID());
  }

  public FormulaSpec getGroupSortOrderFormulaSpec()
  {
    return this.groupSortOrderFormula;
  }

  /**
   * Returns null only when there are no top-N options; otherwise it passes on whatever formula
   * those options hold.
   */
  public AggregateFormula getTopNSortFormula()
  {
    if (this.topNGroupInfo != null)
      return this.topNGroupInfo.getSortFormula();
    return null;
  }

  /**
   * On each call the stored spec's text, syntax and options are written into the formula found
   * under the spec's name. The spec held here therefore stays the value that counts. The found
   * object must be an AggregateFormula, or the cast throws.
   */
  public final AggregateFormula getGroupSortOrderFormulaObject()
  {
    if (this.groupSortOrderFormula != null)
    {
      // look up the formula field and copy the stored formula into it
      AggregateFormula sortFormula = (AggregateFormula)this.resolver.findFormula(this.groupSortOrderFormula.formulaName);
      sortFormula.setFormula(this.groupSortOrderFormula.formulaText, this.groupSortOrderFormula.syntax);
      sortFormula.setOptions(this.groupSortOrderFormula.options);
      return sortFormula;
    }
    return null;
  }
}
