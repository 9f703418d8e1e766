package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.IndexPairList;
import com.dranetor.reports.common.enums.ReportFlag;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
// (FormulaType is FieldDefinition.FormulaType, imported above)

import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The implementation of interface ReportGroupDefinitions
 */
public class GroupOptions2 implements ReportElement, ReportGroupDefinitions
{
	private final String groupNameFormulaDefault = "Group Name Formula";
	
	/**
	 * Only a master copy creates and renames the name field and order formula, and fires
	 * referenceDropped when releasing them.
	 */
	private boolean mastCopy = false;

	private GroupType groupType = GroupType.reportGroup;
	/**
	 * -1 means no group number. Report groups take it from the area pair; other types must set it
	 * through initialize before a refresh.
	 */
	private int groupN = -1;

	private FieldDefinition2 conditionField;
	private int groupCondition = 0;
	private FieldKind direction = FieldKind.ascendingOrder;
	private ReportGroupDefinitions.ValueRangeList valueRangeList;
	private String notSpecifiedName;
	private TopNGroupInfo sortOptions;
	private GroupNameField2 groupNameField;
	private ReportFormula groupOrderFormula;
	private ReportFormula groupNameFormula;
	private GroupNameFormat groupNameFormat = GroupNameFormat.defaultFormat;
	private boolean showLastDateInPeriod = false;
	private boolean suppressRowColumnTotals = false;
	private boolean suppressRowColumnLabels = false;
	private ReportDefinitionView reportDocument;
	private SectionLayout.GroupAreaPair groupAreaPair;
	private boolean suppressOthersGroup = false;
	private boolean groupHierarchically = false;
	/** Whether the group repeats (kept with the options, copied with them; not in the stored record). */
	private boolean repeating = false;
	private FieldDefinition2 parentIDField;
	private FieldDefinition2 instanceIDField;
	private AggregateFormula groupSortOrderFormula;
	private FieldKind defaultSortDirection = FieldKind.ascendingOrder;
	/**
	 * Pairs of sort direction and sort index. The list is never null, and the setters replace it
	 * with a new list.
	 */
	private IndexPairList crosstabDirectionIndexPairs = new IndexPairList();

	/**
	 * Name patterns of the group order formula, by group type.
	 */
	private static final String groupOrderFormatPattern = "Group #{0,number,integer} Order";
	private static final String columnOrderFormatPattern = "Column #{0,number,integer} Order";
	private static final String rowOrderFormatPattern = "Row #{0,number,integer} Order";
	private static final String detailValueGridOrderFormatPattern = "Detail Value Grid #{0,number,integer} Order";

	public String toString()
	{
		StringBuffer res = new StringBuffer("GroupOptions:");
		res.append("<" + "mastCopy" + "=" + mastCopy + ">");
		res.append("<" + "groupType" + "=" + groupType + ">");
		res.append("<" + "conditionField" + "=" + conditionField + ">");
		res.append("<" + "groupCondition" + "=" + groupCondition + ">");
		res.append("<" + "direction" + "=" + direction + ">");
		res.append("<" + "groupN" + "=" + groupN + ">");
		res.append("<" + "valueRangeList" + "=" + valueRangeList + ">");
		res.append("<" + "notSpecifiedName" + "=" + notSpecifiedName + ">");
		res.append("<" + "groupNameField" + "=" + groupNameField + ">");
		// Formula texts are escaped for this output, and the area pair is shown by its area code.
		res.append("<" + "groupOrderFormula" + "=" + (groupOrderFormula == null ? "" : CommandLogger.escape(groupOrderFormula.getText())) + ">");
		res.append("<" + "groupNameFormula" + "=" + (groupNameFormula == null ? "" : CommandLogger.escape(groupNameFormula.getText()))+ ">");
		res.append("<" + "groupNameFormat" + "=" + groupNameFormat + ">");
		res.append("<" + "showLastDateInPeriod" + "=" + showLastDateInPeriod + ">");
		res.append("<" + "suppressRowColumnTotals" + "=" + suppressRowColumnTotals + ">");
		res.append("<" + "suppressRowColumnLabels" + "=" + suppressRowColumnLabels + ">");

		AreaPair areaPair = (groupAreaPair == null) ? null : groupAreaPair.getAreaCode();
		res.append("<" + "groupAreaPair" + "=" + areaPair + ">");

		res.append("<" + "suppressOthersGroup" + "=" + suppressOthersGroup + ">");
		res.append("<" + "groupHierarchically" + "=" + groupHierarchically + ">");
		res.append("<" + "parentIDField" + "=" + parentIDField + ">");
		res.append("<" + "instanceIDField" + "=" + instanceIDField + ">");
		res.append("<" + "groupSortOrderFormula" + "=" + (groupSortOrderFormula == null ? "" : CommandLogger.escape(groupSortOrderFormula.getText())) + ">");
		res.append("<" + "defaultSortDirection" + "=" + defaultSortDirection + ">");
		res.append("<" + "crosstabDirectionIndexPairs" + "=" + crosstabDirectionIndexPairs + ">");
		return res.toString();
	}

	/**
	 * Resets this object to the default state, before it is to be used again.
	 */
	void reset()
	{
		// The document is cleared first so that the setters below, which call
		// refreshGroupOrderFormula, cannot recreate the group order formula. Each reference goes
		// through its setter so its listener is removed, and referenceDropped is fired while this
		// is still a master copy. The master flag is cleared last.
		reportDocument = null;
		setConditionField(null);
		setGroupAreaPair(null);
		setGroupNameField(null);
		setGroupOrderFormula(null);
		setGroupNameFormula(null);
		setParentIDField(null);
		setInstanceIDField(null);
		setGroupSortOrderFormula(null);
		setTopNValueFormula(null);

		setMastCopy(false);
	}

	/**
	 * Copies the contents of the passed in GroupOptions2 object.
	 */
	void copyFrom(GroupOptions2 source)
	{
		if (source == this)
			return;
		reportDocument = source.reportDocument;
		groupType = source.groupType;
		groupN = source.groupN;
		setConditionField(source.conditionField);
		groupCondition = source.groupCondition;
		direction = source.direction;
		defaultSortDirection = source.defaultSortDirection;
		setValueRangeList(source.valueRangeList);
		setNotSpecifiedName(source.notSpecifiedName);
		sortOptions = new TopNGroupInfo (source.sortOptions, source.reportDocument);
		setTopNValueFormula(source.sortOptions.topNValueFormula);
		// On a master copy the name field, order formula and area pair are overwritten only when
		// the source has one, so the master keeps the objects it generated.
		if (!mastCopy || source.groupNameField != null)
			setGroupNameField(source.groupNameField);
		if (!mastCopy || source.groupOrderFormula != null)
			setGroupOrderFormula(source.groupOrderFormula);
		if (!mastCopy || source.groupAreaPair != null)
			setGroupAreaPair(source.groupAreaPair);
		setGroupNameFormula(source.groupNameFormula);
		groupNameFormat = source.getGroupNameFormat();
		showLastDateInPeriod = source.isShowLastDateInPeriod();
		suppressRowColumnTotals = source.isSuppressRowColumnTotals();
		suppressRowColumnLabels = source.isSuppressRowColumnLabels();
		repeating = source.repeating;
		suppressOthersGroup = source.isSuppressOthersGroup();
		groupHierarchically = source.groupHierarchically;
		setParentIDField(source.parentIDField);
		setInstanceIDField(source.instanceIDField);
		crosstabDirectionIndexPairs = new IndexPairList(source.getCrosstabDirectionIndexPairs());
		setGroupSortOrderFormula(source.groupSortOrderFormula);
	}

	/**
	 * Copies the contents of the passed in group definitions.
	 */
	void load(ReportGroupDefinitions groupOpts)
	{
		// With this assert holding, the mastCopy checks below let every source value through.
		CommonUtil.Assert.check(!mastCopy);

		// The document is taken first because getReportDocument() below supplies the format
		// properties used to build the formulas.
		reportDocument = groupOpts.getReportDocument();

		groupType = groupOpts.getGroupType();
		groupN = groupOpts.getGroupN();
		setConditionField(groupOpts.getConditionField());
		groupCondition = groupOpts.getGroupCondition();
		direction = groupOpts.getDirection();
		defaultSortDirection = groupOpts.getDefaultSortDirection();
		setValueRangeList(groupOpts.getValueRangeList());
		setNotSpecifiedName(groupOpts.getNotSpecifiedName());
		// A source without sort options gets fresh defaults, and no top N formula is set.
		if (groupOpts.getSortOptions() == null)
		{
			sortOptions = new TopNGroupInfo (groupOpts.getReportDocument());
		}
		else
		{
			sortOptions = new TopNGroupInfo (groupOpts.getSortOptions(), groupOpts.getReportDocument());
			setTopNValueFormula(groupOpts.getSortOptions().getTopNValueFormula());
		}
		if (!mastCopy || groupOpts.getGroupNameField() != null)
			setGroupNameField(groupOpts.getGroupNameField());

		FieldManagerBase fieldContext = ((FieldManagerBase)getReportDocument().getFormatProperties());
		if (groupOpts.getGroupOrderFormulaInfo() != null)
		{
			FormulaSpec formulaInfo = groupOpts.getGroupOrderFormulaInfo();
			// The order formula is created under the name "???". refreshGroupOrderFormula gives it
			// the numbered name once this object becomes a master copy.
			ReportFormula orderFormula = fieldContext.createFormula("???", FormulaType.groupOrderFormula);
			orderFormula.setNullTreatment2(formulaInfo.nullTreatment);
			orderFormula.setText(formulaInfo.text, formulaInfo.syntax);
			setGroupOrderFormula(orderFormula);
		}
		
		if (!mastCopy || groupOpts.getGroupAreaPair() != null)
			setGroupAreaPair(groupOpts.getGroupAreaPair());

		if (groupOpts.getGroupNameFormulaInfo() != null)
		{
			FormulaSpec formulaInfo = groupOpts.getGroupNameFormulaInfo();
			// A spec without a name falls back to groupNameFormulaDefault.
			ReportFormula nameFormula = fieldContext.createFormula((formulaInfo.name == null ? groupNameFormulaDefault : formulaInfo.name), FormulaType.groupNameFormula);
			nameFormula.setNullTreatment2(formulaInfo.nullTreatment);
			nameFormula.setText(formulaInfo.text, formulaInfo.syntax);
			setGroupNameFormula(nameFormula);
		}
		
		groupNameFormat = groupOpts.getGroupNameFormat();
		showLastDateInPeriod = groupOpts.isShowLastDateInPeriod();
		suppressRowColumnTotals = groupOpts.isSuppressRowColumnTotals();
		suppressRowColumnLabels = groupOpts.isSuppressRowColumnLabels();
		suppressOthersGroup = groupOpts.isSuppressOthersGroup();
		groupHierarchically = groupOpts.isGroupHierarchically();
		repeating = groupOpts.isRepeating();
		setParentIDField(groupOpts.getParentIDField());
		setInstanceIDField(groupOpts.getInstanceIDField());

		crosstabDirectionIndexPairs = new IndexPairList(groupOpts.getCrosstabDirectionIndexPairs());
		setGroupSortOrderFormula(groupOpts.getGroupSortOrderFormula());

	}

	/**
	 * Constructor.
	 *
	 * @param reportDocument the report document.
	 */
	GroupOptions2(ReportDefinitionView reportDocument)
	{
		this.reportDocument = reportDocument;
		// This must come before setNotSpecifiedName and any reference setter. replaceReference
		// reads sortOptions, and a null name is replaced by the localized "OTHERS" string from
		// this document.
		sortOptions = new TopNGroupInfo (reportDocument);
		setNotSpecifiedName(null);
	}

	/**
	 * Constructor.
	 *
	 * @param conditionField The condition field.
	 * @param conditions The grouping conditions.
	 * @param outputDirection The sort direction.
	 */
	GroupOptions2(ReportDefinitionView reportDocument, FieldDefinition2 conditionField, int conditions, FieldKind outputDirection)
	{
		this(reportDocument);
		setConditionField(conditionField);
		groupCondition = conditions;
		direction = outputDirection;
	}

	/**
	 * Copy constructor.
	 *
	 * @param source the object to copy.
	 */
	public GroupOptions2(GroupOptions2 source)
	{
		groupType = source.groupType;
		groupN = source.groupN;
		groupCondition = source.groupCondition;
		direction = source.direction;
		defaultSortDirection = source.defaultSortDirection;
		// sortOptions is created before any setter runs, because replaceReference reads
		// sortOptions.topNValueFormula.
		sortOptions = new TopNGroupInfo (source.sortOptions, source.reportDocument);
		// Ensuring we have equivalent formulas
		setTopNValueFormula (source.sortOptions.topNValueFormula);
		showLastDateInPeriod = source.showLastDateInPeriod;
		suppressRowColumnTotals = source.suppressRowColumnTotals;
		suppressRowColumnLabels = source.suppressRowColumnLabels;
		repeating = source.repeating;
		// The document must be in place before setNotSpecifiedName, which needs its locale when
		// the name is empty.
		reportDocument = source.reportDocument;
		suppressOthersGroup = source.suppressOthersGroup;
		crosstabDirectionIndexPairs = new IndexPairList(source.crosstabDirectionIndexPairs);

		setConditionField(source.conditionField);
		setValueRangeList(source.valueRangeList);
		setNotSpecifiedName(source.notSpecifiedName);
		setGroupNameField(source.groupNameField);
		setGroupOrderFormula(source.groupOrderFormula);
		setGroupAreaPair(source.groupAreaPair);
		setGroupNameFormula(source.groupNameFormula);
		setGroupNameFormat(source.groupNameFormat);
		groupHierarchically = source.groupHierarchically;
		setParentIDField(source.parentIDField);
		setInstanceIDField(source.instanceIDField);

		setGroupSortOrderFormula(source.groupSortOrderFormula);
	}

	/**
	 * Updates these options based on onEvent notification generated
	 * by source.
	 *
	 * @param source the object generating onEvent
	 * @param event the event
	 * @param param optional parameter describing the onEvent event
	 */
	public void onEvent(Object source, ChangeEvent event, Object param)
	{
		// Events are matched by identity against each held reference, and the first match wins. An
		// object held in two slots is therefore handled only for the first matching slot.
		if (source == conditionField)
		{
			switch (event.getType())
			{
				// Event type 2 on the condition field clears it together with every setting
				// derived from it, and returns the name format to its default.
				case 2:
					setConditionField(null);
					setGroupCondition(0);
					setGroupNameField(null);
					setGroupOrderFormula(null);
					setGroupNameFormula(null);
					setGroupNameFormat(GroupNameFormat.defaultFormat);
					break;

				// reset the groupCondition to zero if the field is changed
				case 4:
					// A master copy also forwards this event to its name field.
					setGroupCondition(0);
					if (mastCopy && groupNameField != null)
						groupNameField.fireEvent(event, param);
					break;
				case 5:
					if (mastCopy && groupNameField != null)
					{
						// The name field is widened to fit notSpecifiedName: a 6-character name
						// gives (6 + 1) * 2 = 14, used only if it exceeds the condition field's
						// display length. notSpecifiedName is never null after construction, since
						// setNotSpecifiedName replaces null with the localized default.
						int maxNameSize = 0;
						if (notSpecifiedName.length() != 0)
							maxNameSize = (notSpecifiedName.length() + 1) * 2;
						groupNameField.setDisplayLength(Math.max(maxNameSize, conditionField.getDisplayLength()));
					}
			}
		}
		else if (source == groupNameField)
		{
			switch (event.getType())
			{
				case 2:
					// A master copy keeps its generated name field, order formula and name formula
					// on event type 2; only other copies drop them.
					if (!mastCopy)
						setGroupNameField(null);
					break;
			}
		}
		else if (source == groupOrderFormula)
		{
			switch (event.getType())
			{
				case 2:
					if (!mastCopy)
						setGroupOrderFormula(null);
					break;
			}
		}
		else if (source == groupNameFormula)
		{
			switch (event.getType())
			{
				case 2:
					if (!mastCopy)
						setGroupNameFormula(null);
					break;
			}
		}
		else if (source == groupAreaPair)
		{
			switch (event.getType())
			{
				// Losing the area pair also drops the condition field.
				case 2:
					setGroupAreaPair(null);
					setConditionField(null);
					break;

				// Event types 11 and 12 are forwarded to the name field. After type 11 the name
				// field's group type and number are also refreshed.
				case 11:
					if (groupNameField != null)
					{
						groupNameField.fireEvent(ChangeEvent.contextChanged, param);
						refreshGroupNameField();
					}
					break;

				case 12:
					if (groupNameField != null)
						groupNameField.fireEvent(ChangeEvent.numberChanged);
					break;
			}
		}
		else if (source == parentIDField)
		{
			switch (event.getType())
			{
				case 2:
					setParentIDField(null);
					break;
			}
		}
		else if (source == instanceIDField)
		{
			switch (event.getType())
			{
				case 2:
					setInstanceIDField(null);
					break;
			}
		}
		else if (source == sortOptions.topNValueFormula)
		{
			switch (event.getType())
			{
				case 2:
					setTopNValueFormula(null);
					break;
			}
		}
		else if (source == groupSortOrderFormula)
		{
			switch (event.getType())
			{
				case 2:
					setGroupSortOrderFormula(null);
					break;
			}
		}
	}

	/**
	 * Returns true if this object is the master copy.
	 *
	 * @return true if this object is the master copy.
	 */
	boolean isMastCopy()
	{
		return mastCopy;
	}

	/**
	 * Called to promote the current state to master copy.
	 */
	void setMastCopy(boolean mastCopy)
	{
		// Promotion creates or updates the name field and order formula; demotion leaves them as
		// they are.
		this.mastCopy = mastCopy;
		if (mastCopy)
		{
			refreshGroupNameField();
			refreshGroupOrderFormula();
		}
	}

	/**
	 * Re-initializes the group type, group number, report document and master copy state.
	 */
	void initialize (GroupType groupType, int groupN, ReportDefinition reportDocument, boolean mastCopy)
	{
		// The document and flag are set before the refreshes, which do nothing without a document
		// or on a non-master copy. For report groups, the groupN passed here is replaced by the
		// area pair's group index.
		this.reportDocument = reportDocument;
		this.mastCopy = mastCopy;

		this.groupType = groupType;
		this.groupN = groupN;

		if (mastCopy)
		{
			refreshGroupNameField();
			refreshGroupOrderFormula();
		}
	}

	/**
	 * Returns the field whose value, called condition field, determines
	 * group membership.  Returns null if there is no condition.
	 *
	 * @return the condition field definition or null if there is none.
	 */
	public FieldDefinition2 getConditionField()
	{
		return conditionField;
	}

	/**
	 * Updates the conditionField to the given field.
	 */
	public void setConditionField(FieldDefinition2 conditionField)
	{
		// The old field is kept to compare value types after the swap. The name field is told only
		// on a master copy, when both fields exist and their value types differ.
		FieldDefinition2 oldField = this.conditionField;
		this.conditionField = replaceReference (this.conditionField, conditionField);
		// The order formula is rebuilt after the assignment because its text comes from the
		// condition field.
		refreshGroupOrderFormula();
		if (mastCopy && this.conditionField != null && oldField != null
			&& this.conditionField != oldField
			&& groupNameField != null
			&& oldField.getValue() != this.conditionField.getValue ())
		{
			// notify GroupNameField that context/value may have changed
			groupNameField.fireEvent(ChangeEvent.valueTypeChanged, oldField.getValue());
		}
		// Any change of condition field turns hierarchical grouping off, even when both ID fields
		// stay set.
		if (this.conditionField != oldField)
			groupHierarchically = false;
	}

	/**
	 * Returns the group conditions.
	 *
	 * @return the group conditions.
	 */
	public int getGroupCondition()
	{
		return groupCondition;
	}

	/**
	 * Sets the grouping conditions.
	 */
	public void setGroupCondition(int conditions)
	{
		groupCondition = conditions;
		refreshGroupOrderFormula();
	}

	/**
	 * Returns the SortDirection indicating the direction
	 * in which groups are to be sorted.
	 *
	 * @return a SortDirection indicating the direction by which
	 * groups are sorted.
	 */
	public FieldKind getDefaultSortDirection()
	{
		return defaultSortDirection;
	}

	/**
	 * Returns the SortDirection indicating the direction
	 * in which groups are to be sorted.
	 *
	 * @return a SortDirection indicating the direction by which
	 * groups are sorted.
	 */
	public FieldKind getDirection()
	{
		return direction;
	}

	/**
	 * Sets the SortDirection indicating the direction
	 * in which groups are to be sorted.
	 */
	public void setDefaultSortDirection(FieldKind d)
	{
		defaultSortDirection = d;
	}

	/**
	 * Sets the SortDirection indicating the direction
	 * in which groups are to be sorted.
	 */
	public void setDirection(FieldKind d)
	{
		direction = d;
		// Any order other than specified order discards the value ranges and resets the
		// not-specified name to the localized default.
		if (direction != FieldKind.specifiedOrder)
		{
			setValueRangeList(null);
			setNotSpecifiedName("");
		}
		refreshGroupOrderFormula();
	}

	/**
	 * Returns all collected valueRangeList for numberRangeList.
	 * Returns null if there is no valueRangeList.
	 *
	 * @return collected valueRangeList.
	 */
	public ReportGroupDefinitions.ValueRangeList getValueRangeList()
	{
		return valueRangeList;
	}

	/**
	 * Updates the valueRangeList.
	 */
	public void setValueRangeList(ReportGroupDefinitions.ValueRangeList newList)
	{
		// A null or empty list is stored as null, so a valueRangeList set here always has at least
		// one range.
		this.valueRangeList = null;
		if (newList != null && newList.size() != 0)
		{
			this.valueRangeList = new ReportGroupDefinitions.ValueRangeList (newList);
		}
		else
			setNotSpecifiedName ("");
		//update the formula
		refreshGroupOrderFormula ();
	}

	/**
	 * Returns the name used for values that are not in any value range.
	 *
	 * @return the name of the not specified values.
	 */
	public String getNotSpecifiedName()
	{
		return notSpecifiedName;
	}

	/**
	 * Updates the notSpecifiedName; an empty name is replaced by the localized default.
	 */
	public void setNotSpecifiedName(String name)
	{
		// reportDocument must be set when name is null or empty, since the default comes from its
		// locale.
		if (name == null || name.length() == 0)
			notSpecifiedName = ReportDefinitionResources.loadString(reportDocument.getLocale(), "OTHERS");
		else
			notSpecifiedName = name;
	}

	/**
	 * Returns the sort options object used to ultimately sort group members.
	 *
	 * @return the sort options object used to ultimately sort group members.
	 */
	public SortOptionsBase getSortOptions()
	{
		return sortOptions;
	}

	public void setSortOptions(SortOptionsBase options)
	{
		// Only TopNGroupInfo is accepted because this class reads and writes its fields directly.
		if (options instanceof TopNGroupInfo)
			sortOptions = (TopNGroupInfo) options;
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Returns the group name field.
	 *
	 * @return the group name field.
	 */
	public GroupNameField2 getGroupNameField()
	{
		return groupNameField;
	}

	/**
	 * Updates the group name field to the given field.
	 */
	void setGroupNameField(GroupNameField2 groupNameField)
	{
		// referenceDropped is fired before replaceReference, while the field is still held and
		// registered. This happens only on a master copy that clears the field.
		if (mastCopy && groupNameField == null && this.groupNameField != null)
			// notify that this field is no longer referenced here
			this.groupNameField.fireEvent(ChangeEvent.referenceDropped);

		this.groupNameField = (GroupNameField2) replaceReference (this.groupNameField, groupNameField);
		if (this.groupNameField != null)
		{
			// The name field always follows the current group name formula; setGroupNameFormula
			// keeps this in step when the formula changes.
			this.groupNameField.setSourceField(groupNameFormula);
		}
	}

	public ReportFormula getFormulaByType(FormulaType formula)
	{
		switch (formula.getCode())
		{
			case 5:
				return groupOrderFormula;
			case 9:
				return groupNameFormula;
			case 16:
				return groupSortOrderFormula;
			case 15:
				return sortOptions.topNValueFormula;

			default:
				return null;
		}
	}
	public boolean usesCustomOrder()
	{
		// A group order formula counts only when the document uses group order formulas. Specified
		// order or an active top N always counts.
		return ((reportDocument != null && reportDocument.usesGroupOrderFormulas()
					  && groupOrderFormula != null)
				  || direction == FieldKind.specifiedOrder 
				  || sortOptions.hasTopN ());
	}

	/**
	 * Returns the group order formula.
	 *
	 * @return the group order formula.
	 */
	public ReportFormula getGroupOrderFormula()
	{
		return groupOrderFormula;
	}

	/**
	 * Updates the group order formula to the given formula.
	 */
	void setGroupOrderFormula(ReportFormula groupOrderFormula)
	{
		if (mastCopy && groupOrderFormula == null && this.groupOrderFormula != null)
			// notify that this field is no longer referenced here
			this.groupOrderFormula.fireEvent(ChangeEvent.referenceDropped);

		this.groupOrderFormula = (ReportFormula) replaceReference (this.groupOrderFormula, groupOrderFormula);
	}

	/**
	 * Returns the group name formula.
	 *
	 * @return the group name  formula.
	 */
	public ReportFormula getGroupNameFormula()
	{
		return groupNameFormula;
	}

	/**
	 * Updates the group name formula to the given formula.
	 */
	public void setGroupNameFormula(ReportFormula groupNameFormula)
	{
		if (mastCopy && groupNameFormula == null && this.groupNameFormula != null)
			// notify that this field is no longer referenced here
			this.groupNameFormula.fireEvent(ChangeEvent.referenceDropped);

		this.groupNameFormula = (ReportFormula) replaceReference (this.groupNameFormula, groupNameFormula);
		if (this.groupNameField != null)
			this.groupNameField.setSourceField(this.groupNameFormula);
	}

	/**
	 * Returns the group name format.
	 *
	 * @return the group name format.
	 */
	public GroupNameFormat getGroupNameFormat()
	{
		return groupNameFormat;
	}

	/**
	 * Updates the group name format to the given format.
	 */
	public void setGroupNameFormat(GroupNameFormat groupNameFormat)
	{
		this.groupNameFormat = groupNameFormat;
	}

	public AggregateFormula getGroupSortOrderFormula()
	{
		return groupSortOrderFormula;
	}

	/**
	 * Returns an object encapsulating the formula's info.
	 */
	public FormulaSpec getGroupSortOrderFormulaInfo()
	{
		if (groupSortOrderFormula == null)
			return null;
		else
			return new FormulaSpec
				(
					groupSortOrderFormula.getName(),
					groupSortOrderFormula.getText(),
					groupSortOrderFormula.getSyntax2(),
					groupSortOrderFormula.getNullTreatment()
				);
	}
	
	/**
	 * The default value is taken from defaultSortDirection at the time of the call, so readFrom
	 * sets the formula again after reading that direction.
	 */
	void setGroupSortOrderFormula(AggregateFormula groupSortOrderFormula)
	{
		if (groupSortOrderFormula != null)
		{
			// number-typed default value taken from the default sort direction
			groupSortOrderFormula.setDefaultValue (NumberValue.fromLong (defaultSortDirection.getValue()), false);
		}

		this.groupSortOrderFormula = (AggregateFormula) replaceReference (this.groupSortOrderFormula, groupSortOrderFormula);
	}

	/**
	 * Sets the formula that gives the groups' sort direction: it is kept as the group sort order
	 * formula (a formula that is not one yet is copied into one).
	 */
	public void setSortDirectionFormula(ReportFormula formula)
	{
		setGroupSortOrderFormula(formula == null || formula instanceof AggregateFormula ? (AggregateFormula) formula : new AggregateFormula(formula));
	}
	/**
	 * Returns the top N value formula.
	 */
	public AggregateFormula getTopNValueFormula ()
	{
		return sortOptions.topNValueFormula;
	}
	/**
	 * Sets the top N value formula, giving it the percentage or the count as default value.
	 */
	void setTopNValueFormula (AggregateFormula sourceField)
	{
		// The default value comes from the current sortOptions and percentage flag, so those must
		// be in place first. Setting the same formula again only refreshes its default.
		if (sourceField != null)
		{
			if (sortOptions.topNValueFormulaForPercentage)
				sourceField.setDefaultValue (NumberValue.fromDouble (sortOptions.topPercentageValue), false);
			else
				sourceField.setDefaultValue (NumberValue.fromLong (sortOptions.defaultTopNValue), false);
		}

		sortOptions.topNValueFormula = (AggregateFormula) replaceReference (sortOptions.topNValueFormula, sourceField);
	}

	/**
	 * Return whether the TopN value are percentage or not
	 */
	public boolean isTopNPercent ()
	{
		return sortOptions.topNValueFormulaForPercentage;
	}

	/**
	 * Called to indicate whether the group is TopNPercent or Not
	 */
	void setTopNPercent (boolean isPercent)
	{
		sortOptions.topNValueFormulaForPercentage = isPercent;
	}


	/**
	 * Replaces a name in the expressions of the value ranges.
	 *
	 * @param oldName
	 * @param newName
	 * @param kind
	 */
	void replaceValueRangeFields(String oldName, String newName, ObjectKind kind)
	{
		if (this.valueRangeList == null)
			return;
		// make a copy to avoid notifications for every replacement.
		ReportGroupDefinitions.ValueRangeList valueRangeList = new ReportGroupDefinitions.ValueRangeList (this.valueRangeList);
		int count = valueRangeList.size();
		for (int i=0; i<count; i++)
		{
			// get the range
			ReportGroupDefinitions.ValueRange valueRange = valueRangeList.get(i);
			// get the text
			String text = valueRange.getExpression();
			// modify range with the new text
			valueRange = new ReportGroupDefinitions.ValueRange(valueRange);
			// The range was copied just above, so editing it leaves the previous list unchanged;
			// removing and inserting at i keeps the order.
			valueRange.setExpression(
				ReportFormula.replaceTextByKindInText(text, oldName, newName, kind));
			// replace old range with modified range
			valueRangeList.removeAt(i);
			valueRangeList.insert(valueRange, i);
		}
		// set the original field to the modified copy

		this.valueRangeList = valueRangeList;

		//update the formula
		refreshGroupOrderFormula();
	}

	/**
	 * Replaces a field name in the expressions of the value ranges.
	 * @param oldName
	 * @param newName
	 * @param matchCase
	 * @param isWholeWord
	 * @param usesBracket
	 * @param usesSpace
	 */
	void replaceValueRangeFieldsWithFlags(String oldName, String newName, boolean matchCase, boolean isWholeWord, boolean usesBracket, boolean usesSpace)
	{
		if (this.valueRangeList == null)
			return;
		// make a copy to avoid notifications for every replacement.
		ReportGroupDefinitions.ValueRangeList valueRangeList = new ReportGroupDefinitions.ValueRangeList (this.valueRangeList);
		int count = valueRangeList.size();
		for (int i=0; i<count; i++)
		{
			// get the range
			ReportGroupDefinitions.ValueRange valueRange = valueRangeList.get(i);
			// get the text
			String text = valueRange.getExpression();
			// modify range with the new text
			valueRange = new ReportGroupDefinitions.ValueRange(valueRange);
			valueRange.setExpression(ReportFormula.replaceFieldNameInText(text, oldName, newName, matchCase, isWholeWord, usesBracket, usesSpace));
			// replace old range with modified range
			valueRangeList.removeAt(i);
			valueRangeList.insert(valueRange, i);
		}
		// set the original field to the modified copy

		this.valueRangeList = valueRangeList;

		//update the formula
		refreshGroupOrderFormula();
	}

	// _____________________________________________________________________________________________
	//
	//                             Serialization
	// _____________________________________________________________________________________________

	/**
	 * Writes a GroupOptions object.
	 *
	 * @param out the stream in which to write
	 * @param document the report document
	 */
	public void writeTo(ObjectWriter out, ReportDefinitionView document) throws ReportException,
																				  SerializationException
	{
		out.startRecord(229, 1792, 2);

		// Conditions
		FieldManager fm = (FieldManager) document.getFormatProperties();
		fm.writeField(conditionField, out);
		out.writeInt16(groupCondition);

		// Direction
		out.writeInt16(direction.getValue());

		// readFrom reads this second copy of the direction and ignores it.
		out.writeInt16(direction.getValue());

		// General Options
		out.writeString(notSpecifiedName);
		out.writeInt32(sortOptions.topNCount);
		out.writeBoolean(sortOptions.discardOtherGroups);
		out.writeString(sortOptions.otherGroupName);
		fm.writeField(groupNameField, out);

		// The Int32 after this formula is read back as savedSortIndex; -1 keeps readFrom from
		// adding a fallback crosstab pair.
		fm.writeField(groupOrderFormula, out);

		// placeholder value
		out.writeInt32(-1);
		out.writeBoolean(showLastDateInPeriod);
		out.writeBoolean(suppressRowColumnTotals);
		// flags whether a value range list follows the record
		out.writeBoolean(valueRangeList != null);
		out.writeBoolean(suppressRowColumnLabels);
		out.writeBoolean(suppressOthersGroup);
		fm.writeField(groupNameFormula, out);
		out.writeBoolean(groupHierarchically);
		fm.writeField(parentIDField, out);
		fm.writeField(instanceIDField, out);
		out.writeInt16(groupNameFormat.getValue());

		out.writeDouble(sortOptions.topNPercentage);
		out.writeUInt16(crosstabDirectionIndexPairs.size());
		for (int i = 0, count = crosstabDirectionIndexPairs.size(); i < count; i++)
		{
			final int direction = crosstabDirectionIndexPairs.getFirst(i);
			final int sortIndex = crosstabDirectionIndexPairs.getSecond(i);
			// Each pair is stored here as two single bytes, so direction and sort index must fit
			// in a byte to survive writeTo and readFrom. writeFields uses 16-bit values instead.
			out.writeByte(direction);
			out.writeByte(sortIndex);
		}
		out.writeBoolean(sortOptions.topNFlag);
		fm.writeField(sortOptions.topNValueFormula, out);
		out.writeBoolean(sortOptions.topNValueFormulaForPercentage);
		fm.writeField(groupSortOrderFormula, out);
		// readFrom reads and discards this flag.
		out.writeBoolean(false);

		out.writeInt32(sortOptions.defaultTopNValue);
		out.writeDouble(sortOptions.topPercentageValue);
		out.writeInt16(defaultSortDirection.getValue());
		
		out.endRecord();

		// The range list follows the main record; readFrom uses the boolean written inside the
		// record to decide whether to read it.
		if (valueRangeList != null)
			valueRangeList.writeTo (out);

		// readFrom always expects this empty record after the optional range list, so it is
		// written even though it holds nothing.
		out.startRecord(230, 1792, 0);

		out.endRecord();
	}
	void readFrom (RecordReader in, ReportDefinitionView document, SectionLayout.GroupAreaPair groupAreaPair)
				throws ReportException, SerializationException
	{
		in.startRecord (229, 1792, 101);

		FieldManager fm = (FieldManager) document.getFormatProperties();

		// Conditions
		FieldDefinition2 f = fm.readField(in);
		// These asserts expect a freshly constructed or reset object.
		CommonUtil.Assert.check(conditionField == null, "Faield Assert: conditionField == null");
		setConditionField (f);
		groupCondition = in.readInt16();

		// Direction
		direction = FieldKind.fromValue(in.readInt16());
		// An original-order direction marks the report settings as using original order.
		if(direction == FieldKind.originalOrder)
			document.getSettings().setFlag(ReportFlag.usesOriginalOrder, true);
		// Clamping waits until the direction is read, because the memo rule in clampGroupCondition
		// depends on it.
		groupCondition = clampGroupCondition(groupCondition, conditionField, direction);

		// second copy of the direction, not used
		in.readInt16();

		setNotSpecifiedName (in.readString());

		sortOptions.topNCount = in.readInt32();
		sortOptions.discardOtherGroups = in.readBoolean();
		sortOptions.otherGroupName = in.readString();

		CommonUtil.Assert.check(groupNameField == null, "Failed Assert: groupNameField == null");
		GroupNameField2 groupNameFieldDef = (GroupNameField2) fm.readField(in);
		setGroupNameField (groupNameFieldDef);

		CommonUtil.Assert.check(groupOrderFormula == null, "Failed Assert: groupOrderFormula == null");
		setGroupOrderFormula((ReportFormula) fm.readField(in));

		int savedSortIndex = in.readInt32();
		showLastDateInPeriod = in.readBoolean();
		suppressRowColumnTotals = in.readBoolean();
		boolean useValueRange = in.readBoolean();

		CommonUtil.Assert.check(this.groupAreaPair == null, "Failed Assert: groupAreaPair == null");
		if (groupNameFieldDef != null && groupAreaPair != null)
		{
			CommonUtil.Assert.check(groupNameFieldDef.getGroupIndex() == groupAreaPair.getGroupIndex(),
				"Failed Assert: groupNameFieldDef.getGroupN() == groupAreaPair.getGroupN()");
		}
		if (groupAreaPair != null)
			setGroupAreaPair (groupAreaPair);

		// Every field from here on is optional. A shorter record stops early, and the remaining
		// members keep their current values, so new fields can only be appended at the end, in the
		// order writeTo writes them.
		if (in.bytesLeftInRecord () > 0)
			suppressRowColumnLabels = in.readBoolean ();

		if (in.bytesLeftInRecord () > 0)
			suppressOthersGroup = in.readBoolean ();

		if (in.bytesLeftInRecord () > 0)
		{
			CommonUtil.Assert.check(groupNameFormula == null, "Failed Assert: groupNameFormula == null");
			setGroupNameFormula((ReportFormula) fm.readField(in));
		}

		if (in.bytesLeftInRecord () > 0)
		{
			groupHierarchically = in.readBoolean ();
			FieldDefinition2 parentField = fm.readField(in);
			CommonUtil.Assert.check(parentIDField == null, "Failed Assert: parentIDField == null");
			setParentIDField (parentField);
			FieldDefinition2 instanceField = fm.readField(in);
			CommonUtil.Assert.check(instanceIDField == null, "Failed Assert: instanceIDField == null");
			setInstanceIDField (instanceField);
			if (instanceIDField == null || parentIDField == null ||
				 instanceIDField == parentIDField)
			{
				groupHierarchically = false;	// Not valid for this group.
			}
		}

		if (in.bytesLeftInRecord () > 0)
			groupNameFormat = GroupNameFormat.fromValue(in.readInt16());

		if (in.bytesLeftInRecord () > 0)
			sortOptions.topNPercentage = in.readDouble ();

		if (in.bytesLeftInRecord () > 0)
		{
			int count = in.readUInt16();
			for (int i = 0; i < count; i++)
			{
				final int direction = in.readByte();
				final int sortIndex = in.readByte();

				crosstabDirectionIndexPairs.add(direction, sortIndex);
			}
		}
		
		// if no pairs were read but a top N is set, add the pair for the saved sort index
		if (crosstabDirectionIndexPairs.isEmpty() && (sortOptions.topNCount > 0 || sortOptions.topNPercentage > 0))
		{
			// writeTo always stores -1 as savedSortIndex, so this fallback only adds a pair for
			// records that carry a non-negative sort index. The pair uses the group direction.
			if (savedSortIndex >= 0)
			{
				CommonUtil.Assert.check(direction == FieldKind.ascendingOrder
									|| direction == FieldKind.descending,
					"Failed Assert: direction == SortDirection.ascendingOrder || direction == SortDirection.ascendingOrders");
				crosstabDirectionIndexPairs.add(direction.getValue(), savedSortIndex);
			}
		}
		if (in.bytesLeftInRecord () > 0)
			sortOptions.topNFlag = in.readBoolean ();

		AggregateFormula topNFormulaField;
		if (in.bytesLeftInRecord () > 0)
		{
			topNFormulaField = (AggregateFormula) fm.readField(in);
			CommonUtil.Assert.check(sortOptions.topNValueFormula == null, "Failed Assert: topNValueFormula == null");
			// The percentage flag must be read before setTopNValueFormula, which uses it to choose
			// between the percentage and the count as the formula's default value.
			sortOptions.topNValueFormulaForPercentage = in.readBoolean ();
			setTopNValueFormula (topNFormulaField);
		}

		if (in.bytesLeftInRecord () > 0)
		{
			AggregateFormula sortOrderFormula = (AggregateFormula) fm.readField(in);
			CommonUtil.Assert.check(groupSortOrderFormula == null, "Failed Assert: groupSortOrderFormula == null");
			// Matches the constant false written by writeTo; the value is not used.
			in.readBoolean();
			setGroupSortOrderFormula(sortOrderFormula);
		}
		
		
		if (in.bytesLeftInRecord () > 0)
		{
			sortOptions.defaultTopNValue = in.readInt32 ();
			sortOptions.topPercentageValue = in.readDouble ();
			defaultSortDirection = FieldKind.fromValue(in.readInt16());
			
			if(defaultSortDirection ==FieldKind.originalOrder)
			{
				document.getSettings().setFlag(ReportFlag.usesOriginalOrder, true);
			}
			// The stored defaults arrive after the formulas were set, so both formulas are set
			// again to pick up the top N value, percentage and sort direction as default values.
			// Because the reference is unchanged, replaceReference leaves the listeners alone.
			if (sortOptions.topNValueFormula != null) setTopNValueFormula (sortOptions.topNValueFormula);

			if(groupSortOrderFormula != null) setGroupSortOrderFormula(groupSortOrderFormula);			
		}
		else
		{
			// Records without these fields derive them from older values: the default percentage
			// and count from the top N values, and the default sort direction from direction.
			sortOptions.topPercentageValue = sortOptions.topNPercentage;
			sortOptions.defaultTopNValue = sortOptions.topNCount;
			defaultSortDirection = direction;
		}
		in.endRecord ();

		// The value range list sits in its own record after the main one, and the boolean read
		// earlier tells whether it is there.
		CommonUtil.Assert.check(valueRangeList == null, "Failed Assert: valueRangeList == null");
		if (useValueRange)
			valueRangeList = ReportGroupDefinitions.ValueRangeList.read (in);

		// This empty closing record is present whether or not a range list was read.
		in.startRecord (230, 1792, 101);
		in.endRecord ();
	}

	/**
	 * Writes the object but uses the ReportWriter as its interface
	 * to the OLE storage.
	 *
	 * @param out the writer to which the object is to be written
	 */
	public void writeFields(ObjectWriter out) throws ReportException,
																				  SerializationException
	{
		// Each optional reference is preceded by a boolean that is true when the reference is
		// absent. readFields resolves the reference only when the flag is false.
		boolean conditionFieldIsNull =
								 (conditionField == null);
		out.writeBoolean(conditionFieldIsNull);
		if (!conditionFieldIsNull)
			conditionField.writeReference (out);

		//Group Options
		out.writeInt16(groupCondition);
		out.writeInt16(direction.getValue());

		// Group Options Valuerange
		if (valueRangeList != null)
		{
			int size = valueRangeList.size();
			out.writeUInt16 (size);
			for (int i=0; i<size; i++)
			{
				ReportGroupDefinitions.ValueRange valueRange = valueRangeList.get (i);
				out.writeString(valueRange.getName());
				out.writeString(valueRange.getExpression());
			}
			out.writeInt16 (valueRangeList.getUnspecifiedValues().getValue());
		}
		else
		{
			out.writeUInt16 (0);
		}

		out.writeString(notSpecifiedName);

		// Sort Options
		out.writeUInt16 (sortOptions.topNCount);
		out.writeBoolean(sortOptions.discardOtherGroups);
		out.writeString(sortOptions.otherGroupName);

		// Group Name Options
		out.writeBoolean(showLastDateInPeriod);
		out.writeBoolean(suppressRowColumnTotals);
		out.writeBoolean(suppressRowColumnLabels);
		boolean isGroupAreaNull = (groupAreaPair == null);
		out.writeBoolean(isGroupAreaNull);
		if (!isGroupAreaNull)
		{
			// The area pair is stored as its index among the report definition's sections.
			// readFields passes that number to the replacement manager to get the object back.
			out.writeUInt16(groupAreaPair.getReportDef().indexOf((SectionLayout) groupAreaPair));
		}
		out.writeBoolean(suppressOthersGroup);
		ReportFormula.writeFormula(out, groupNameFormula);
		out.writeBoolean(groupHierarchically);

		boolean isFieldNull = (parentIDField == null);
		out.writeBoolean(isFieldNull);
		if (!isFieldNull)
			parentIDField.writeReference (out);
		isFieldNull = (instanceIDField == null);
		out.writeBoolean(isFieldNull);
		if (!isFieldNull)
			instanceIDField.writeReference (out);
		out.writeInt16(groupNameFormat.getValue());

		// sorts & totals per crosstab
		out.writeDouble(sortOptions.topNPercentage);

		final int crosstabPairCount = crosstabDirectionIndexPairs.size();
		out.writeUInt16(crosstabPairCount);
		for (int i = 0; i < crosstabPairCount; i++)
		{
			int direction = crosstabDirectionIndexPairs.getFirst(i);
			int sortIndex = crosstabDirectionIndexPairs.getSecond(i);
			// 16-bit values here, unlike the single bytes used by writeTo.
			out.writeUInt16(direction);
			out.writeUInt16(sortIndex);
		}

		out.writeBoolean(sortOptions.topNFlag);
		ReportFormula.writeFormula(out, sortOptions.topNValueFormula);
		out.writeBoolean(sortOptions.topNValueFormulaForPercentage);
		ReportFormula.writeFormula(out, groupSortOrderFormula);

		out.writeInt32(sortOptions.defaultTopNValue);
		out.writeDouble(sortOptions.topPercentageValue);
		out.writeInt16(defaultSortDirection.getValue());
	}


	/**
	 *  De-Serialization of the GroupOption object
	 */
	public void readFields(RecordReader in, ReadContext context)
									 throws SerializationException, ReportException
	{
		// Group Options
		if (!in.readBoolean())
			setConditionField (context.resolveField(in, null));
		groupCondition = in.readInt16();
		direction = FieldKind.fromValue(in.readInt16());
		// Clamped after the direction, for the same reason as in readFrom.
		groupCondition = clampGroupCondition(groupCondition, conditionField, direction);

		// Group Options ValueRange
		int size = in.readUInt16();
		if (size != 0)
		{
			valueRangeList = new ReportGroupDefinitions.ValueRangeList();
			for (int i = 0; i < size; i++)
			{
				String rangeName = in.readString();
				String rangeExp = in.readString();
				ReportGroupDefinitions.ValueRange valueRange = new ReportGroupDefinitions.ValueRange(rangeName, rangeExp);
				valueRangeList.add(valueRange);
			}
			ReportGroupDefinitions.UnspecifiedValuesType specifiedValues = ReportGroupDefinitions.UnspecifiedValuesType.fromValue(in.readInt16());
			valueRangeList.setUnspecifiedValues(specifiedValues);
		}
		setNotSpecifiedName(in.readString());

		// Sort Options
		sortOptions.topNCount = in.readUInt16();
		sortOptions.discardOtherGroups = in.readBoolean();
		sortOptions.otherGroupName = in.readString();

		// Group Name Options
		showLastDateInPeriod = in.readBoolean();
		suppressRowColumnTotals = in.readBoolean();
		suppressRowColumnLabels = in.readBoolean();

		// Group Areas
		if(!in.readBoolean())
		{
			int RepLoc = in.readUInt16();
			setGroupAreaPair((SectionLayout.GroupAreaPair)context.getReplacementManager().getObject(RepLoc));
		}
		// group name options
		suppressOthersGroup = in.readBoolean();
		setGroupNameFormula(ReportFormula.readFormula(in, context, this));

		groupHierarchically = in.readBoolean();
		if (!in.readBoolean())
			setParentIDField (context.resolveField(in, null));
		if (!in.readBoolean())
			setInstanceIDField (context.resolveField(in, null));
		groupNameFormat = GroupNameFormat.fromValue(in.readInt16());
		// Sort Options
		sortOptions.topNPercentage = in.readDouble ();

		int crosstabPairCount = in.readUInt16();
		for (int i = 0; i < crosstabPairCount; i++)
		{
			final int direction = in.readUInt16();
			final int sortIndex = in.readUInt16();

			crosstabDirectionIndexPairs.add(direction, sortIndex);
		}
		sortOptions.topNFlag = in.readBoolean();
		AggregateFormula sourceField = (AggregateFormula) ReportFormula.readFormula(in, context, this);
		// As in readFrom, the percentage flag is read before the formula is set so that the right
		// default value is chosen.
		sortOptions.topNValueFormulaForPercentage = in.readBoolean();
		setTopNValueFormula(sourceField);
		AggregateFormula sortOrderFormula = (AggregateFormula) ReportFormula.readFormula(in, context, this);
		setGroupSortOrderFormula(sortOrderFormula);
		sortOptions.defaultTopNValue = in.readInt32();
		sortOptions.topPercentageValue = in.readDouble();
		defaultSortDirection = FieldKind.fromValue(in.readInt16());
	}
	/**
	 * Ensure the group condition is valid by clamping it to the
	 * valid restricted range.
	 *
	 * @param cond the group condition to clamp
	 * @param condField the condition field
	 * @return the clamped group condition
	 */
	private static int clampGroupCondition(int cond, FieldDefinition2 condField,
														FieldKind direct)
	{
		// A null field returns cond unchanged. Otherwise each value type code allows a range of
		// conditions, for example 0 to 6 for code 8 and 0 to 11 for code 15. Anything outside the
		// range falls back to 0.
		if (condField != null)
		{
			// what is the condition field type
			ValueType valType = condField.getValue();
			boolean isInvalid = false;
			switch (valType.getTypeCode())
			{
				case 8:
					isInvalid = cond < 0 || cond >= 7;
					if(condField!= null )
					{
						// For a memo value only condition 0 is kept unless the direction is
						// originalOrder, so the direction must be known before clamping.
						if(condField.getValue() == ValueType.memo && direct != FieldKind.originalOrder && cond != 0)
							isInvalid = true;
					}
					break;

				case 9:
					isInvalid = cond < 0 || cond >= 8;
					break;

				case 15:
					isInvalid = cond < 0 || cond >= 12;
					break;

				case 10:
					isInvalid = cond < 0 || cond >= 4;
					break;

				default:
					// any condition must be zero for the other types
					isInvalid = cond != 0;
			}
			if (isInvalid)
				cond = 0;
		}
		return cond;
	}

	// _____________________________________________________________________________________________
	//
	//                             Helper methods
	// _____________________________________________________________________________________________

	/**
	 * Returns true if the groups use specified order and values outside
	 * the value ranges are discarded, false otherwise.
	 */
	public boolean isNumberRangeGroup()
	{
		return direction == FieldKind.specifiedOrder
				&& valueRangeList != null
				&& valueRangeList.getUnspecifiedValues() == ReportGroupDefinitions.UnspecifiedValuesType.DISCARD_VALUES;
	}

	/**
	 * Returns true if the groups use specified order and values outside
	 * the value ranges are kept separately, false otherwise.
	 */
	public boolean isDateRangeGroup()
	{
		return direction == FieldKind.specifiedOrder
				&& valueRangeList != null
				&& valueRangeList.getUnspecifiedValues() == ReportGroupDefinitions.UnspecifiedValuesType.SEPARATE_VALUES;
	}

	/**
	 * Adds the FieldDefinition2 objects that this definition
	 * is dependent upon to the given set.
	 *
	 * @param fieldSet the field set into which to place the dependent fields
	 * @param context the field traversal context
	 */
	public void collectDependencyFields(Set fieldSet, TraversalContext context)
	{
		FieldDefinition2.buildDependencyFieldSet(groupOrderFormula, fieldSet, context);
		// The group name formula is included only when the context asks for formulas.
		if (context.includeFormulas)
			FieldDefinition2.buildDependencyFieldSet(groupNameFormula, fieldSet, context);
		FieldDefinition2.buildDependencyFieldSet(groupNameField, fieldSet, context);
		FieldDefinition2.buildDependencyFieldSet(conditionField, fieldSet, context);
		FieldDefinition2.buildDependencyFieldSet(parentIDField, fieldSet, context);
		FieldDefinition2.buildDependencyFieldSet(instanceIDField, fieldSet, context);
	}

	/** 
	 * Returns the group area pairs.
	 * groupAreaPair tells which section and area this group belongs
	 * 
	 * @return the group area pairs.
	 */
	public SectionLayout.GroupAreaPair getGroupAreaPair()
	{
		return groupAreaPair;
	}

	/**
	 * Updates the group area pair to the given section-area-pair.
	 */
	void setGroupAreaPair(SectionLayout.GroupAreaPair groupAreaPair)
	{
		if (this.groupAreaPair != null)
			// remove onEvent handling from existing area pair
			this.groupAreaPair.removeListener(this);
		this.groupAreaPair = groupAreaPair;
		// Clearing the area pair of a report group drops the objects that depend on it.
		if (groupAreaPair == null && groupType == GroupType.reportGroup)
		{
			setGroupNameField(null);
			setGroupOrderFormula(null);
			setGroupNameFormula(null);
		}
		if (groupAreaPair != null)
		{
			// A new area pair makes this a report group and supplies its document and groupN. Area
			// pairs are tracked with their own listener, not through replaceReference.
			groupAreaPair.addListener(this);
			this.reportDocument = groupAreaPair.getReportDef();
			this.groupType = GroupType.reportGroup;
			this.groupN = groupAreaPair.getGroupIndex();
			// must reset the group name field, because the area pair has
			// been set.
			refreshGroupNameField();
			refreshGroupOrderFormula();
		}
	}

	/**
	 * Returns a boolean value indicating whether or not to show a group's dates
	 * as periodic intervals.
	 */
	public boolean isShowLastDateInPeriod()
	{
		return showLastDateInPeriod;
	}

	/**
	 * Called to indicate whether or not to show a group's dates
	 * as periodic intervals.
	 */
	void setShowLastDateInPeriod(boolean showLastDateInPeriod)
	{
		this.showLastDateInPeriod = showLastDateInPeriod;
	}

	/**
	 * Returns a boolean value indicating whether or not to suppress row/column totals for
	 * the current crosstab.
	 * @return
	 */
	public boolean isSuppressRowColumnTotals()
	{
		return suppressRowColumnTotals;
	}

	/**
	 * Set to true to suppress row/column totals for the crosstab
	 * @param suppressRowColumnTotals
	 */
	public void setSuppressRowColumnTotals(boolean suppressRowColumnTotals)
	{
		this.suppressRowColumnTotals = suppressRowColumnTotals;
	}

	/**
	 * Returns a boolean value indicating whether or not to suppress row/column
	 * labels for a crosstab.
	 */
	public boolean isSuppressRowColumnLabels()
	{
		return suppressRowColumnLabels;
	}

	/**
	 * Called to suppress row/column labels for a crosstab.
	 */
	public void setSuppressRowColumnLabels(boolean suppressRowColumnLabels)
	{
		this.suppressRowColumnLabels = suppressRowColumnLabels;
	}

	/**
	 * Returns a boolean value indicating whether or not to suppress the group called 'Others'.
	 */
	public boolean isSuppressOthersGroup()
	{
		return suppressOthersGroup;
	}

	/**
	 * Called to suppress the group called 'Others'.
	 */
	void setSuppressOthersGroup(boolean suppressOthersGroup)
	{
		this.suppressOthersGroup = suppressOthersGroup;
	}

	public boolean isRepeating()
	{
		return repeating;
	}

	/** The group is sorted when its direction orders the values. */
	public GroupKind getGroupKind()
	{
		return direction.isSorted() ? GroupKind.SORTED : GroupKind.NOT_SORTED;
	}

	/**
	 * Re-sorts the group when it groups on the named field: with orderSpecifiedTopN a specified
	 * order (list) or a top N (bottom N with orderAsc), otherwise ascending or descending by
	 * orderAsc; orderOthers keeps the groups a top-N selection leaves out. The caller refreshes
	 * the variable objects named variableName.
	 */
	void updateSorting(String field, String variableName, boolean orderAsc, boolean orderSpecifiedTopN, boolean list, boolean orderOthers)
	{
		if (conditionField == null || !conditionField.getName().equals(field))
			return;
		FieldKind d;
		if (orderSpecifiedTopN)
			d = list ? FieldKind.specifiedOrder : (orderAsc ? FieldKind.bottomN : FieldKind.topN);
		else
			d = orderAsc ? FieldKind.ascendingOrder : FieldKind.descending;
		setDirection(d);
		sortOptions.discardOtherGroups = !orderOthers;
	}

	/** The specified order of the group; null when the group is not in specified order. */
	CustomGroupOrder getCustomOrder()
	{
		ReportGroupDefinitions.ValueRangeList order = getSpecifiedOrder();
		return order == null ? null : new CustomGroupOrder(order);
	}

	/** A group not in specified order, or one whose named groups are all complete. */
	boolean isCustomOrderValid()
	{
		CustomGroupOrder order = getCustomOrder();
		return order == null || order.isValid();
	}

	/** The cross-tab axis of the group by its type code: 1 column, 2 row (as the order formula names them); null for other groups. */
	GroupAxis getAxis()
	{
		switch (groupType.getValue())
		{
			case 1:
				return GroupAxis.COLUMN;
			case 2:
				return GroupAxis.ROW;
			default:
				return null;
		}
	}

	/**
	 * Returns true if the group hierarchy is shown, false otherwise.
	 */
	public boolean isGroupHierarchically()
	{
		// Returns false whenever either ID field is missing or both are the same field, whatever
		// the stored flag says.
		return groupHierarchically
				&& parentIDField != null && instanceIDField != null
				&& parentIDField != instanceIDField;
	}

	/**
	 * Called to indicate whether or not the group hierarchy is shown.
	 */
	public void setGroupHierarchically(boolean showGroupHierarchy)
	{
		this.groupHierarchically = showGroupHierarchy;
	}

	/**
	 * Updates the parentIDField.
	 */
	public void setParentIDField(FieldDefinition2 parentIDField)
	{
		this.parentIDField = replaceReference (this.parentIDField, parentIDField);
	}

	/**
	 * Updates the instanceIDField.
	 */
	void setInstanceIDField(FieldDefinition2 instanceIDField)
	{
		this.instanceIDField = replaceReference (this.instanceIDField, instanceIDField);
	}

	/**
	 * Returns the field whose value acts as a parent identifier
	 * to determine group hierarchy.
	 */
	public FieldDefinition2 getParentIDField()
	{
		return parentIDField;
	}

	/**
	 * Returns the field whose value uniquely identifies records to
	 * determine group hierarchy.
	 */
	public FieldDefinition2 getInstanceIDField()
	{
		return instanceIDField;
	}

	public GroupType getGroupType()
	{
		return groupType;
	}

	// should be called after a field name is changed.
	void syncValueRangeFieldName()
	{
		if (valueRangeList == null || valueRangeList.size() == 0)
			return;
		String currentName = conditionField.getName();
		ReportGroupDefinitions.ValueRange range = valueRangeList.get (0);
		String rangeExp = range.getExpression();
		// The old name is the text after the first '.' up to the next '}': for "{T.Name} = 1" it
		// is "Name". Without a '.', indexOf gives -1, so the text starts at 0. conditionField must
		// be set whenever ranges exist.
		String oldName = rangeExp.substring(rangeExp.indexOf('.') + 1);
		int index = oldName.indexOf('}');
		if (index > 0)
			oldName = oldName.substring(0, index);
		if (!oldName.equals(currentName))
		{
			// The match is case-sensitive and not limited to whole words.
			replaceValueRangeFieldsWithFlags(oldName, currentName, true, false, false, false);
		}
	}

	public boolean isValueRangeActive()
	{
		// Only specified order with no ranges counts as inactive.
		if (direction == FieldKind.specifiedOrder && (valueRangeList == null || valueRangeList.size() == 0))
			return false;
		else
			return true;
	}

	public IndexPairList getCrosstabDirectionIndexPairs()
	{
		return crosstabDirectionIndexPairs;
	}

	/**
	 * Replaces the crosstabDirectionIndexPairs by a copy of the given list.
	 */
	public void setCrosstabDirectionIndexPairs(IndexPairList pairs)
	{
		crosstabDirectionIndexPairs = new IndexPairList (pairs);
	}

	public boolean matchesCrosstabPairs(IndexPairList pairs)
	{
		return crosstabDirectionIndexPairs.equals(pairs);
	}

	void refreshGroupNameField()
	{
		// Same preconditions as refreshGroupOrderFormula. An existing name field is updated in
		// place; otherwise one is created through the document's format properties.
		if (mastCopy && reportDocument != null)
		{
			if(groupType == GroupType.reportGroup)
			{
				if(groupAreaPair == null)
					return;
				groupN = groupAreaPair.getGroupIndex();
			}
			else
				CommonUtil.Assert.check(groupN != -1, "Failed Assert: groupN != -1");

			if (groupNameField == null)
			{
				ReadContext fieldContext = reportDocument.getFormatProperties();
				if (fieldContext != null)
					setGroupNameField(fieldContext.createGroupNameField(groupType, groupN));
			}
			else
			{
				groupNameField.setGroupType(groupType);
				groupNameField.setGroupN(groupN);
			}
		}
	}

	void refreshGroupOrderFormula()
	{
		// Only a master copy with a document keeps the order formula in sync. Report groups take
		// groupN from the area pair and stop if there is none. Other group types must already
		// carry a groupN other than -1.
		if (mastCopy && reportDocument != null)
		{
			if (groupType == GroupType.reportGroup)
			{
				if (groupAreaPair == null)
					return;
				groupN = groupAreaPair.getGroupIndex();
			}
			else
				CommonUtil.Assert.check(groupN != -1, "Failed Assert: groupN != -1");

			String pattern = null;
			switch(groupType.getValue())
			{
				// Group type values 1, 2 and 3 select the column, row and detail value grid names;
				// any other value uses the group name.
				case 1:
					pattern = columnOrderFormatPattern;
					break;

				case 2:
					pattern = rowOrderFormatPattern;
					break;

				case 3:
					pattern = detailValueGridOrderFormatPattern;
					break;

				default:
					pattern = groupOrderFormatPattern;
					break;
			};

			// For example, groupN 3 with the group pattern gives "Group #3 Order". The integer
			// style uses the default locale's grouping, so 1234 becomes "1,234" in an English
			// locale.
			String groupOrderFormulaName = MessageFormat.format(pattern, new Integer(groupN));

			if (groupOrderFormula == null)
			{
				ReadContext fc = reportDocument.getFormatProperties();
				if (fc != null)
				{
					// A formula that already has the computed name is reused before a new one is
					// created, so re-promoting a master copy does not make a second one.
					ReportFormula formula = fc.findFormula(groupOrderFormulaName);
					if (formula == null)
						formula = fc.createFormula(groupOrderFormulaName, FormulaType.groupOrderFormula);
					setGroupOrderFormula(formula);
				}
			}
			else
			{
				// A held formula is renamed rather than replaced, so its references and listener
				// stay when groupN or groupType changes.
				groupOrderFormula.setName(groupOrderFormulaName);
			}
			if (groupOrderFormula != null)
			{
				String oldText = groupOrderFormula.getText();
				String newText = buildGroupOrderFormulaText();
				// Compiling and firing formulaTextChanged happen only when the text really
				// changes, so the many refreshes triggered by the setters cause no extra
				// recompiles or notifications.
				if (!oldText.equals(newText))
				{
					groupOrderFormula.setText(newText, FormulaInfo.Syntax.crystalSyntax);
					// Compile failures are logged and asserted but not thrown, so callers of the
					// setters never see a FormulaException from here.
					try
					{
						groupOrderFormula.compile(reportDocument.getSettings().getFormulaEnvironment());
					}
					catch (FormulaException cannotHappen)
					{
						Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group order formula.", cannotHappen);
						CommonUtil.Assert.check(false, "Failed to compile group order formula");
					}
					groupOrderFormula.fireEvent(ChangeEvent.formulaTextChanged);
				}
			}
		}
	}
/**
 * Builds the text equivalent of: if [condition field value] is null
 *		then <unspecified_type>
 *		else if <value_range>
 *			then <index>
 *			...
 *			else <unspecified_type>
 */
	String buildGroupOrderFormulaText()
	{
		int tempvalueRangelistSize = 0;

		String conditionFieldRef;

		ReportGroupDefinitions.UnspecifiedValuesType tempUnspecifiedValues =
								ReportGroupDefinitions.UnspecifiedValuesType.SEPARATE_VALUES;

		int io;
		StringBuffer formulaText = new StringBuffer();

		if (conditionField != null)
		{
			if (valueRangeList != null)
			{
				tempvalueRangelistSize = valueRangeList.size();
				tempUnspecifiedValues = valueRangeList.getUnspecifiedValues();
			}

			conditionFieldRef = conditionField.getFormulaForm();

			// For two ranges the text reads "if IsNull (<field>)\r\nthen U\r\nelse if
			// <range0>\r\nthen -3\r\nelse if <range1>\r\nthen -2\r\nelse U", where U is the
			// unspecified-values code.
			formulaText.append("if IsNull (");
			formulaText.append(conditionFieldRef);
			formulaText.append(")\r\nthen ");
			formulaText.append(tempUnspecifiedValues.getValue());
			formulaText.append("\r\nelse ");

			//This valueRangeList will be null when u select default group option field.
			
			for (io = 0; io < tempvalueRangelistSize; io++)
			{
				ReportGroupDefinitions.ValueRange valueRange = valueRangeList.get(io);
				formulaText.append("if ");
				formulaText.append(valueRange.getExpression());
				formulaText.append("\r\nthen ");
				// Each range gets a negative order value below -1 that rises with its position.
				// With three ranges, indexes 0, 1 and 2 get -4, -3 and -2.
				formulaText.append(io - tempvalueRangelistSize - 1);
				formulaText.append("\r\nelse ");
			}
		}
		// Final else branch. With no condition field the whole formula is just this value, and
		// without a range list it is the SEPARATE_VALUES code.
		formulaText.append(tempUnspecifiedValues.getValue());
		return formulaText.toString();
	}

	public ReportFormula buildGroupSelectionFormula()
	{
		// Returns null when the document has no format properties.
		ReadContext fc = reportDocument.getFormatProperties();
		if (fc == null)
			return null;

		// build an unnamed formula
		ReportFormula formula = fc.createFormula("", FormulaType.groupSelectionFormula);
		formula.setText(buildGroupSelectionText(), FormulaInfo.Syntax.crystalSyntax);
		try
		{
			formula.compile(reportDocument.getSettings().getFormulaEnvironment());
		}
		catch (FormulaException cannotHappen)
		{
			Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group selection formula.", cannotHappen);
			CommonUtil.Assert.check(false, "Failed to compile group order formula");
		}
		return formula;
	}

	String buildGroupSelectionText()
	{
		StringBuffer formulaText = new StringBuffer();
		// Ranges are joined with " or ", each in parentheses: two ranges give "(r0) or\r\n(r1)".
		// With no condition field or no ranges the text is empty.
		if (conditionField != null)
		{
			int valueRangelistSize = 0;
			if (valueRangeList != null)
				valueRangelistSize = valueRangeList.size();

			for (int io = 0; io < valueRangelistSize; io++)
			{
				ReportGroupDefinitions.ValueRange valueRange = valueRangeList.get(io);
				if (io > 0)
					formulaText.append(" or\r\n");
				formulaText.append("(");
				formulaText.append(valueRange.getExpression());
				formulaText.append(")");
			}
		}
		return formulaText.toString();
	}

	/**
	 * Every reference slot must pass through this method before the slot is assigned. It counts
	 * holders by comparing against all current slots, including the one that still holds oldField.
	 * A count of 1 therefore means the slot being replaced was the last holder, and only then is
	 * the listener removed. The new field is registered only if no slot holds it yet, so one
	 * object shared by two slots gets a single listener. Returning early when both are the same
	 * leaves the listeners untouched.
	 */
	FieldDefinition2 replaceReference (FieldDefinition2 oldField, FieldDefinition2 field)
	{
		if (oldField == field)
			return field;

		if (oldField != null)
		{
			// notify oldField is no longer in use
			int references = 0;
			if (conditionField == oldField)
				references++;
			if (parentIDField == oldField)
				references++;
			if (instanceIDField == oldField)
				references++;
			if (groupNameField == oldField)
				references++;
			if (groupOrderFormula == oldField)
				references++;
			if (groupNameFormula == oldField)
				references++;
			if (groupSortOrderFormula == oldField)
				references++;

			// sortOptions must already exist here, which is why every constructor assigns it
			// before calling any reference setter.
			if (sortOptions.topNValueFormula == oldField)
				references++;

			if (references == 1)
				oldField.removeListener(this);
		}
		if (field != null)
		{
			// notify field is in use
			int references = 0;
			if (conditionField == field)
				references++;
			if (parentIDField == field)
				references++;
			if (instanceIDField == field)
				references++;
			if (groupNameField == field)
				references++;
			if (groupOrderFormula == field)
				references++;
			if (groupNameFormula == field)
				references++;
			if (groupSortOrderFormula == field)
				references++;
			if (sortOptions.topNValueFormula == field)
				references++;

			if (references == 0)
				field.addListener(this);
		}
		return field;
	}
	/**
	 * Returns false if the group order value of the current record marks it
	 * as discarded by the value ranges, true otherwise.
	 */
	public boolean passesOrderFilter(CellRange tempCellRange) throws FieldException
	{
		FieldValue groupOrderDataValue = null;

		// Only specified order with DISCARD_VALUES can discard a record, and an order value of 1
		// marks it as discarded.
		if (this.getDirection() == FieldKind.specifiedOrder
				&& this.getValueRangeList() != null
				&& this.getValueRangeList().getUnspecifiedValues()
									  == ReportGroupDefinitions.UnspecifiedValuesType.DISCARD_VALUES)
		{
			FieldDefinition2 groupOrderFormula = getGroupOrderFormula();
			if (groupOrderFormula != null && this.usesCustomOrder())
			{
				CommonUtil.Assert.check(groupOrderFormula.isRecurringField(),
					"Failed Assert: groupOrderFormula.isRecurringField ()");

				groupOrderDataValue = tempCellRange.getFieldValue(groupOrderFormula);
				CommonUtil.Assert.check(groupOrderDataValue.getValueType().isNumber(),
					"Failed Assert: groupOrderDataValue.getValueType().isNumber ()");
				//Check whether this value will be filtered or not.
				if (((NumericValue) groupOrderDataValue).getInt() == 1)
					return false;
			}
		}
		return true;
	}

	public ReportDefinitionView getReportDocument()
	{
		return this.reportDocument;
	}

	public int getGroupN()
	{
		return this.groupN;
	}

	public FormulaSpec getGroupNameFormulaInfo ()
	{
		if (groupNameFormula == null)
			return null;
		else return new FormulaSpec(groupNameFormula.getName (),
									groupNameFormula.getText (),
									groupNameFormula.getSyntax2 (),
									groupNameFormula.getNullTreatment ());
	}

	public FormulaSpec getGroupOrderFormulaInfo ()
	{
		if (groupOrderFormula == null)
			return null;
		else return new FormulaSpec(groupOrderFormula.getName (),
									groupOrderFormula.getText (),
									groupOrderFormula.getSyntax2 (),
									groupOrderFormula.getNullTreatment ());
	}

	/** The group's subtotal is hidden (= isSuppressRowColumnTotals). */
	public boolean isSubtotalSuppressed()
	{
		return isSuppressRowColumnTotals();
	}

	/** The fields the group depends on (= collectDependencyFields). */
	public void collectObjects(Set fieldSet, TraversalContext context)
	{
		collectDependencyFields(fieldSet, context);
	}

	public void collectFields(Set fieldSet, TraversalContext context)
	{
		collectDependencyFields(fieldSet, context);
	}

	/** The report the group belongs to (its document). */
	public ReportDefinitionView getReportDefinition()
	{
		return reportDocument;
	}

	// The interface's names for the members above.

	public int getCondition()
	{
		return getGroupCondition();
	}

	public FieldKind getSortDirection()
	{
		return getDirection();
	}

	public FieldKind getSortDirectionValue()
	{
		return getDefaultSortDirection();
	}

	public GroupNameField2 getGroupNameFieldDefinition()
	{
		return getGroupNameField();
	}

	public FormulaSpec getGroupNameFormulaSpec()
	{
		return getGroupNameFormulaInfo();
	}

	public FormulaSpec getGroupOrderFormulaSpec()
	{
		return getGroupOrderFormulaInfo();
	}

	public AggregateFormula getGroupSortOrderFormulaObject()
	{
		return getGroupSortOrderFormula();
	}

	public FormulaSpec getGroupSortOrderFormulaSpec()
	{
		return getGroupSortOrderFormulaInfo();
	}

	public FieldDefinition2 getInstanceID()
	{
		return getInstanceIDField();
	}

	public SortOptionsBase getTopNGroupInfo()
	{
		return getSortOptions();
	}

	public AggregateFormula getTopNSortFormula()
	{
		return getTopNValueFormula();
	}

	public boolean isSuppressOthers()
	{
		return isSuppressOthersGroup();
	}

	public boolean isSuppressRowColLabels()
	{
		return isSuppressRowColumnLabels();
	}

	public boolean isSuppressRowColTotals()
	{
		return isSuppressRowColumnTotals();
	}

	/** The interval a date or time group breaks on (its group condition). */
	public int getGroupingInterval()
	{
		return getGroupCondition();
	}

	/** The formula the top-N groups are ranked by (the group sort order formula). */
	public AggregateFormula getTopNFormula()
	{
		return getGroupSortOrderFormula();
	}

	/** A field was renamed: the value ranges' expressions follow (the formulas are renamed with all others). */
	public void renameField(String oldName, String newName, FieldKind kind)
	{
		ObjectKind objectKind;
		if (kind == FieldKind.PARAMETER)
			objectKind = ObjectKind.PARAMETER;
		else if (kind == FieldKind.RUNNING_TOTAL)
			objectKind = ObjectKind.RUNNING_TOTAL;
		else if (kind == FieldKind.SQL_EXPRESSION)
			objectKind = ObjectKind.SQL;
		else
			objectKind = ObjectKind.FORMULA;
		replaceValueRangeFields(oldName, newName, objectKind);
	}
}
