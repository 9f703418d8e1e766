package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The format state of a grid row or column that groups its data: the group's options and the
 * row or column they belong to.
 */
public class GroupDefinition extends ReportFieldBase
{
	private final ReportDefinitionView view;
	private GroupOptions2 group;
	private ReportObject2 owner = null;

	GroupDefinition(ReportDefinitionView view)
	{
		this.view = view;
		this.group = new GroupOptions2(view);
	}

	public GroupOptions2 getGroup()
	{
		return this.group;
	}

	void setGroup(GroupOptions2 group, ReportObject2 owner)
	{
		this.group = group;
		this.owner = owner;
	}

	ReportObject2 getOwner()
	{
		return this.owner;
	}

	/** the field the group is on. */
	public FieldDefinition2 getSourceValue()
	{
		return this.group.getConditionField();
	}

	/** a group holds no default value field. */
	public FieldDefinition getDefaultValue()
	{
		return null;
	}

	void writeContent(ObjectWriter writer, ReportDefinition defn) throws ReportException, SerializationException
	{
		this.group.writeTo(writer, defn);
	}

	void readContent(RecordReader reader, ReportDefinitionView view, SectionLayout.GroupAreaPair section) throws ReportException, SerializationException
	{
		this.group.readFrom(reader, view, section);
	}

	/** Written as loadFrom reads it (the group's fields, not its record). */
	public void writeTo(ObjectWriter to) throws ReportException, SerializationException
	{
		this.group.writeFields(to);
	}

	public void loadFrom(RecordReader from, ReadContext ctx, ReportObject2 object) throws ReportException, SerializationException
	{
		this.group.readFields(from, ctx);
		this.owner = object;
	}

	void setParentObject(ReportObject2 parent)
	{
		this.owner = parent;
	}

	void resetState()
	{
		this.owner = null;
	}

	/** the group's sort formula for top N. */
	AggregateFormula getTopNFormula()
	{
		return this.group.getTopNSortFormula();
	}

	AggregateFormula getTopNValueFormula()
	{
		return this.group.getTopNValueFormula();
	}

	/** a group on no field: the row or column of a cross-tab bound to no data. */
	boolean isUnboundCrossTab()
	{
		return this.group.getConditionField() == null;
	}

	/** the field the group is on (its condition field). */
	public FieldDefinition2 getFieldDefinition()
	{
		return this.group.getConditionField();
	}

	/** a group on a formula: its values come from the fields the formula uses. */
	public boolean isFormattedGroup()
	{
		FieldDefinition2 field = this.group.getConditionField();
		return field != null && field.isFormula();
	}

	/** adds the fields the group's field depends on (itself for a plain field). */
	public void collectFieldDefinitions(java.util.Set fields, boolean recursive)
	{
		TraversalContext context = new TraversalContext();
		context.recursive = recursive;
		FieldDefinition2.buildDependencyFieldSet(this.group.getConditionField(), fields, context);
	}

	/** the group this format state belongs to. */
	public ReportGroupDefinitions getGroupNode()
	{
		return this.group;
	}

	/** a field a group can be on: the group commands refuse a blob field (ChangeGroupOptionsCommand). */
	static boolean supportsGrouping(FieldDefinition2 field)
	{
		return field != null && !field.isStringType();
	}
}
