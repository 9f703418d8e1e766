/*
 * Models a summary value owned by one of three kinds of objects: a section layout (a group area
 * pair), a cross-tab object or a detail grid, with kind recording which. Each constructor sets one
 * owner and its kind, and getID turns that owner and the operands into a reference through the
 * matching SummaryField3 factory. Text and formula strings are assembled from the left operand, an
 * optional right operand and, for group pairs, the group's condition arguments. A loaded summary
 * holds only a kind code and an index until resolveReferences turns that index into its owner, and
 * writeFields recomputes kind and index from whichever owner is set. An area-pair summary is
 * attached to its layout, forwards the layout's changes to its own listeners, and keeps the field
 * objects that listen to it in links.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import java.util.List;

import org.apache.log4j.Logger;

public class SummaryField2 extends SummaryField implements Cloneable, IdentifiedSummary
{

	/**
	 * Leaves kind null and sets no owner; create uses it and then fills the state through
	 * readFields.
	 */
	protected SummaryField2(FieldManagerBase fieldContext)
	{
		super(fieldContext);
	}

	/**
	 * The percentage arguments come as index then type here, type then index in the cross-tab
	 * constructor, and index then type in the grid constructor, so check the order when calling.
	 * The attach here pairs with the detach calls in detachOperands and onEvent.
	 */
	SummaryField2(FieldManagerBase fieldContext, SectionLayout layout, FieldDefinition2 leftOperand, SummaryOperation operation, FieldDefinition2 rightOperand, int secondaryIndex, OrderType orderType, 
			int percentageIndex, PercentageType percentageType)
	{
		super(fieldContext, leftOperand, operation, rightOperand, secondaryIndex, orderType, percentageType, percentageIndex);
		source=layout;
		kind=SummaryKind.areaPair;
		source.attach(this);
	}

	SummaryField2(FieldManagerBase fieldContext, CrossTabReportObject crossTab, FieldDefinition2 leftOperand, SummaryOperation operation, FieldDefinition2 rightOperand, int secondaryIndex, PercentageType percentageType, 
			int percentageIndex)
	{
		// Cross-tab summaries are always built with ascending order, and the cross-tab is stored
		// without any attach call.
		super(fieldContext, leftOperand, operation, rightOperand, secondaryIndex, OrderType.ASCENDING, percentageType, percentageIndex);
		crossTabSummary=crossTab;
		kind=SummaryKind.crossTab;
	}

	SummaryField2(FieldManagerBase fieldContext, GroupDefinition2 grid, FieldDefinition2 leftOperand, SummaryOperation operation, FieldDefinition2 rightOperand, int secondaryIndex, int percentageIndex, 
			PercentageType percentageType)
	{
		// Detail-grid summaries likewise get ascending order and no attach call.
		super(fieldContext, leftOperand, operation, rightOperand, secondaryIndex, OrderType.ASCENDING, percentageType, percentageIndex);
		detailGrid=grid;
		kind=SummaryKind.detailValueGrid;
	}

	/**
	 * Returns a copy bound to another layout; the original keeps its own source and links.
	 */
	public SummaryField2 withSource(SectionLayout layout)
	{
		try
		{
			// The clone keeps all other fields. The copy is not attached to layout here.
			SummaryField2 copy = (SummaryField2)clone();
			copy.source=layout;
			// A new list, so links added to or removed from the copy leave the original's list
			// unchanged.
			copy.links = new java.util.ArrayList(links);
			return copy;
		}
		catch(CloneNotSupportedException e)
		{
			ErrorLog.log(e);
			// A clone failure is logged and turned into an unchecked exception, so callers need no
			// checked handling.
			throw new IllegalStateException();
		}
	}

	/**
	 * Returns null when the owner for the current kind is unset or when kind itself is null, as
	 * for a summary made by the protected constructor before readFields. Each SummaryField3
	 * factory takes the percentage arguments in a different order. A kind other than the three
	 * constants reaches only the assertion at the end.
	 */
	public FieldReference getID()
	{
		if(kind==SummaryKind.areaPair)
		{
			if(source==null)
			{
				return null;
			}
			return SummaryField3.create(source, leftOperand, operation, rightOperand, secondaryIndex, percentageIndex, 
					percentageType, orderType);
		}
		if(kind==SummaryKind.crossTab)
		{
			if(crossTabSummary==null)
			{
				return null;
			}
			return SummaryField3.createForCrossTab(crossTabSummary, leftOperand, operation, rightOperand, secondaryIndex, 
					percentageType, percentageIndex);
		}
		if(kind==SummaryKind.detailValueGrid)
		{
			if(detailGrid==null)
			{
				return null;
			}
			return SummaryField3.createForFormulaField(detailGrid, leftOperand, operation, rightOperand, secondaryIndex, percentageIndex, percentageType);
		}
		if(kind==null)
		{
			return null;
		}
		com.dranetor.reports.common.CommonUtil.Assert.check(false);
		return null;
	}

	/**
	 * Detaches from the layout first, mirroring the attach in the area-pair constructor and
	 * resolveReferences, then lets the base class release the operands.
	 */
	void detachOperands()
	{
		if(source!=null)
		{
			source.detach(this);
		}
		super.detachOperands();
	}

	public void onEvent(Object sender, ChangeEvent event, Object data)
	{
		// The sender is compared with source before the base handler runs, and that result decides
		// the handling below.
		boolean fromSource = sender==source;
		super.onEvent(sender, event, data);
		if(fromSource)
		{
			// On removal the summary drops its layout, tells its own listeners it is removed as
			// well, and takes itself out of the data definition's summary list; with source now
			// null, getFormulaForm returns an empty string.
			if(event==ChangeEvent.OBJECT_REMOVED)
			{
				source.detach(this);
				source=null;
				fireEvent(ChangeEvent.OBJECT_REMOVED);
				dataDefinition.summaryFields.remove(this);
			}
			else if(event==ChangeEvent.PROPERTY_CHANGED || event==ChangeEvent.FORMULA_CHANGED)
			{
				// Any other event from the layout is not forwarded.
				fireEvent(event, data);
			}
		}
	}

	public boolean isSummary2()
	{
		return true;
	}

	/**
	 * Builds the text shared by the display, raw and base accessors. An empty operand text,
	 * whether from a missing left operand, an unknown text kind or an empty operand value, yields
	 * an empty string. Percentage summaries nest two resource messages: the inner key is
	 * "SUMMARYTYPE" followed by the operation code, so code 6 reads "SUMMARYTYPE6", and its result
	 * is the argument of "PERCENTAGESUMMARY". Other summaries go through buildSummaryMessage with
	 * the right operand's display text, or an empty one.
	 */
	private String getSummaryText(TextKind textKind, boolean useFormula)
	{
		if(leftOperand==null)
		{
			return "";
		}
		String operandText = "";
		// Codes 0 and 1 use the formula or the base name, depending on useFormula. Code 2 uses the
		// display text. Any other code yields "" and ends the method.
		switch(textKind.getCode())
		{
		case 0:
		case 1:
			if(useFormula)
			{
				operandText = leftOperand.getFormula2();
			}
			else
			{
				operandText = leftOperand.getBaseName();
			}
			break;

		case 2:
			operandText = leftOperand.getDisplayText();
			break;

		default:
			break;
		}
		if("".equals(operandText))
		{
			return "";
		}
		String s1 = "";
		String text;
		if(percentageType!=PercentageType.NONE)
		{
			String summaryText = ReportDefinitionResources.loadMessage(dataDefinition.getReportDefinitionView().getLocale(), 
					(new StringBuffer()).append("SUMMARYTYPE").append(String.valueOf(operation.getCode())).toString(), new Object[] {
				operandText
			});
			text = ReportDefinitionResources.loadMessage(dataDefinition.getReportDefinitionView().getLocale(), "PERCENTAGESUMMARY", new Object[] {
				summaryText
			});
		}
		else
		{
			String rightText = "";
			if(rightOperand!=null)
			{
				rightText = rightOperand.getDisplayText();
			}
			text = buildSummaryMessage(operandText, rightText);
		}
		return text;
	}

	/**
	 * Unlike getSummaryText, this uses the left operand's base name and the right operand's plain
	 * name, and never adds percentage wording.
	 */
	public String getDisplayText(boolean baseNameOnly)
	{
		if(leftOperand==null)
		{
			return "";
		}
		String baseName = leftOperand.getBaseName();
		// With baseNameOnly set, only the left operand's base name is returned, with no summary wording.
		if(baseNameOnly || "".equals(baseName))
		{
			return baseName;
		}
		String rightName = "";
		if(rightOperand!=null)
		{
			rightName = rightOperand.getName();
		}
		return buildSummaryMessage(baseName, rightName);
	}

	public String getDisplayText()
	{
		// The three public accessors differ only in the text kind; all pass useFormula as true,
		// which matters only for the codes 0 and 1.
		return getSummaryText(TextKind.DISPLAY, true);
	}

	public String getRawName()
	{
		return getSummaryText(TextKind.RAW, true);
	}

	public String getBaseName()
	{
		return getSummaryText(TextKind.BASE, true);
	}

	String getRawText()
	{
		// Same text kind as getBaseName, but with the operand's base name in place of its formula.
		return getSummaryText(TextKind.BASE, false);
	}

	/**
	 * Builds the group arguments added to a summary formula: the group's condition field in
	 * formula form, then the quoted condition text when there is one. For formula form F and
	 * condition text T the result is F, "T"; with no condition text it is just F. An empty result
	 * means no usable condition field, and every caller in getFormulaForm then returns an empty
	 * formula.
	 */
	static final String formatSourceArgs(com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair groupPair)
	{
		GroupOptions2 groupOptions = groupPair.getGroupCondition();
		FieldDefinition2 conditionField = groupOptions.getConditionField();
		if(conditionField==null)
		{
			return "";
		}
		String args = conditionField.getFormulaForm();
		if(args.length()==0)
		{
			return "";
		}
		String conditionText = ConditionNames.getConditionText(conditionField.getValue(), groupOptions.getGroupCondition());
		if(conditionText.length()>0)
		{
			String separator = ", ";
			String quote = "\"";
			args = (new StringBuffer()).append(args).append(separator).append(quote).append(conditionText).append(quote).toString();
		}
		return args;
	}

	/**
	 * Closes the base class's formula form directly, without the group arguments that
	 * getFormulaForm may insert.
	 */
	public String getFormulaFormWithParen()
	{
		return (new StringBuffer()).append(super.getFormulaForm()).append(")").toString();
	}

	/**
	 * Returns an empty string when there is no layout or when any piece it needs comes out empty.
	 * Non-percentage summaries take the base class's formula form and close it here with ")",
	 * inserting the group arguments first when hasNoSource is true. Percentage summaries are
	 * wrapped in a PercentOf function chosen by operation code.
	 */
	public String getFormulaForm()
	{
		if(source==null)
		{
			return "";
		}
		String s = "";
		String separator = ", ";
		String closeParen = ")";
		String formula;
		if(!isPercentage())
		{
			formula = super.getFormulaForm();
			if(formula.length()==0)
			{
				return formula;
			}
			// Source is non-null here, so this holds only when the layout is not kept together;
			// the cast then expects the layout to be a group area pair.
			if(hasNoSource())
			{
				String groupArgs = formatSourceArgs((SectionLayout.GroupAreaPair)source);
				if(groupArgs.length()==0)
				{
					return "";
				}
				formula = (new StringBuffer()).append(formula).append(separator).append(groupArgs).toString();
			}
			formula = (new StringBuffer()).append(formula).append(closeParen).toString();
		}
		else
		{
			String functionName;
			// Only operation codes 0, 1, 4, 5, 6 and 9 have a percentage form; any other code
			// asserts, logs and yields an empty formula.
			switch(operation.getCode())
			{
			case 0:
				functionName = "PercentOfSum (";
				break;

			case 1:
				functionName = "PercentOfAverage (";
				break;

			case 4:
				functionName = "PercentOfMaximum (";
				break;

			case 5:
				functionName = "PercentOfMinimum (";
				break;

			case 6:
				functionName = "PercentOfCount (";
				break;

			case 9:
				functionName = "PercentOfDistinctCount (";
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false);
				Logger.getLogger("com.dranetor.reports.printengine.SummaryField").error("Unknown summary operation in getFormulaForm");
				return "";
			}
			formula = leftOperand.getFormulaForm();
			if(formula.length()==0)
			{
				return "";
			}
			// Example: operation code 0, left operand form L, default level 0 and percentage index
			// 0 give "PercentOfSum (L)"; at level 2 with group arguments A the result is
			// "PercentOfSum (L, A)".
			if(getDefaultLevel()>0)
			{
				com.dranetor.reports.common.CommonUtil.Assert.check(source instanceof SectionLayout.GroupAreaPair);
				String groupArgs = formatSourceArgs((SectionLayout.GroupAreaPair)source);
				if(groupArgs.length()==0)
				{
					return "";
				}
				formula = (new StringBuffer()).append(formula).append(separator).append(groupArgs).toString();
			}
			// A positive percentage index names a second object in the report definition view,
			// taken as a group area pair, whose arguments follow those of this summary's own
			// group.
			if(percentageIndex>0)
			{
				ReportDefinitionView view = ((ReportObjectFactory)getFieldContext()).getReportDefinitionView();
				String indexArgs = formatSourceArgs((SectionLayout.GroupAreaPair)view.getObjectAt(percentageIndex));
				if(indexArgs.length()==0)
				{
					return "";
				}
				formula = (new StringBuffer()).append(formula).append(separator).append(indexArgs).toString();
			}
			formula = (new StringBuffer()).append(functionName).append(formula).append(closeParen).toString();
		}
		return formula;
	}

	/**
	 * Prefixes the display text with the layout's default description and a colon, for example D:X
	 * for description D and display text X; with no layout or an empty description the display
	 * text stands alone.
	 */
	public String getQualifiedName()
	{
		String prefix = "";
		if(source!=null)
		{
			prefix = source.getDefaultDescription();
			if(prefix.length()>0)
			{
				prefix = (new StringBuffer()).append(prefix).append(":").toString();
			}
		}
		return (new StringBuffer()).append(prefix).append(getDisplayText()).toString();
	}

	public SummaryKind getKind()
	{
		return kind;
	}

	/**
	 * True when there is no layout or the layout is not kept together.
	 */
	boolean hasNoSource()
	{
		if(source==null)
		{
			return true;
		}
		else
		{
			return !source.isKeepTogether();
		}
	}

	public SectionLayout getSource()
	{
		return source;
	}

	public void setCrossTabSummary(CrossTabReportObject crossTab)
	{
		crossTabSummary=crossTab;
	}

	public CrossTabReportObject getCrossTabSummary()
	{
		return crossTabSummary;
	}

	public GroupDefinition2 getDetailGrid()
	{
		return detailGrid;
	}

	void setDetailGrid(GroupDefinition2 grid)
	{
		detailGrid=grid;
	}

	/**
	 * Returns -1 without a layout, whereas getSummaryLevel returns 0 in that case.
	 */
	public int getDefaultLevel()
	{
		if(source==null)
		{
			return -1;
		}
		else
		{
			return source.getGroupLevel();
		}
	}

	/**
	 * Decides whether the summary can be used in the given area, checking in this order:
	 * detail-grid summaries always apply, any summary applies in a print-at-bottom area, cross-tab
	 * summaries apply nowhere else, and an area-pair summary then needs its layout. For a
	 * suppress-blank layout in a kept-together area the test reduces to group index below area
	 * height: group index 1 and height 3 give 2 < 4, true, while group index 3 and height 3 give 4
	 * < 4, false.
	 */
	public boolean appliesTo(Area area)
	{
		CommonUtil.Assert.check(area!=null);
		if(kind==SummaryKind.detailValueGrid)
		{
			return true;
		}
		if(area.isPrintAtBottom())
		{
			return true;
		}
		if(kind==SummaryKind.crossTab)
		{
			return false;
		}
		SectionLayout layout = getSource();
		com.dranetor.reports.common.CommonUtil.Assert.check(layout!=null);
		if(layout.isKeepTogether() && area.isKeepTogether())
		{
			return true;
		}
		if(layout.isSuppressBlank() && area.isKeepTogether())
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(layout instanceof SectionLayout.GroupAreaPair);
			SectionLayout.GroupAreaPair groupPair = (SectionLayout.GroupAreaPair)layout;
			if(groupPair.getGroupIndex()+1<area.getHeight()+1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Two summaries are equal when the base class finds them equal and they hold the very same
	 * owners, compared by identity.
	 */
	public boolean equals(Object obj)
	{
		if(obj==null || getClass()!=obj.getClass())
		{
			return false;
		}
		if(!super.equals(obj))
		{
			return false;
		}
		SummaryField2 other = (SummaryField2)obj;
		return source==other.source && crossTabSummary==other.crossTabSummary && detailGrid==other.detailGrid;
	}

	public int hashCode()
	{
		// Null owners add nothing; owners that are identical have identical hash codes, so this
		// agrees with equals as long as the base hashCode agrees with the base equals.
		int hash = 73 * 37 + super.hashCode();
		if(source!=null)
		{
			hash = 73 * hash + source.hashCode();
		}
		if(crossTabSummary!=null)
		{
			hash = 73 * hash + crossTabSummary.hashCode();
		}
		if(detailGrid!=null)
		{
			hash = 73 * hash + detailGrid.hashCode();
		}
		return hash;
	}

	/**
	 * Afterwards only the kind and the stored index are known; resolveReferences has to run before
	 * the summary has its layout or cross-tab.
	 */
	static SummaryField2 create(RecordReader reader, FieldManagerBase fieldContext, List fieldRefList, boolean useFieldManager)
			throws ReportException, SerializationException
	{
		SummaryField2 summary = new SummaryField2(fieldContext);
		summary.readFields(reader, fieldRefList, useFieldManager);
		return summary;
	}

	void readFields(RecordReader reader, List fieldRefList, boolean useFieldManager)
			throws ReportException, SerializationException
	{
		// The base fields come first, then the kind code and the index, the same order writeFields
		// uses. A kind code outside 0 to 2 asserts in fromCode and gives a new kind object equal
		// to none of the constants.
		reader.beginRecord(127, 1792, 101);
		super.readFields(reader, fieldRefList, useFieldManager);
		kind=SummaryKind.fromCode(reader.readKind());
		index=reader.readIndex();
		reader.endRecord();
	}

	void writeFields(ObjectWriter writer)
			throws ReportException, SerializationException
	{
		writer.beginRecord(127, 1792, 4);
		super.writeFields(writer);
		// The kind is recomputed from the owner that is set, preferring cross-tab, then layout,
		// then detail grid; with none set the previous kind is kept.
		if(crossTabSummary!=null)
		{
			kind=SummaryKind.crossTab;
		}
		else if(source!=null)
		{
			kind=SummaryKind.areaPair;
		}
		else if(detailGrid!=null)
		{
			kind=SummaryKind.detailValueGrid;
		}
		writer.writeKind(kind.getCode());
		// 65535 is written when the summary has no referenced object
		switch(kind.getCode())
		{
		// The cross-tab kind writes the cross-tab's object kind as its index.
		case 0:
			if(crossTabSummary==null)
			{
				index=65535;
			}
			else
			{
				index=crossTabSummary.getObjectKind();
			}
			break;

		// A layout that is neither kept together nor suppressing blanks leaves the index as it
		// was, as does the detail-grid kind.
		case 1:
			if(source==null)
			{
				index=65535;
			}
			else if(source.isKeepTogether())
			{
				index=0;
			}
			else if(source.isSuppressBlank())
			{
				index=source.getGroupLevel();
			}
			break;

		case 2:
			break;

		default:
			// Reachable only with a kind built by fromCode from an unknown code.
			throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSummaryKindValue");
		}
		writer.writeIndex(index);
		writer.endRecord();
	}

	void resolveReferences()
	{
		// This may run only once, after readFields, while no reference is set yet. A stored index
		// that matches no object leaves the reference null.
		// A summary that a cross-tab made while it was read holds its cross-tab already.
		if(kind==SummaryKind.crossTab && crossTabSummary!=null)
			return;
		// Checked after the early return, so it applies whenever neither owner is set yet.
		com.dranetor.reports.common.CommonUtil.Assert.check(source==null && crossTabSummary==null);
		ReportObjectFactory factory = (ReportObjectFactory)getFieldContext();
		ReportDefinitionView view = factory.getReportDefinitionView();
		switch(kind.getCode())
		{
		// The first cross-tab whose display flags equal the stored index is taken.
		case 0:
			if(index==65535)
			{
				crossTabSummary=null;
			}
			else
			{
				int count = view.getCrossTabObjectCount();
				for(int i = 0; i<count; i++)
				{
					CrossTabReportObject crossTab = view.getCrossTabObject(i);
					com.dranetor.reports.common.CommonUtil.Assert.check(crossTab!=null);
					if(crossTab.getDisplayFlags()==index)
					{
						crossTabSummary=crossTab;
						break;
					}
				}

			}
			break;

		case 1:
			if(index==65535)
			{
				source=null;
			}
			else if(index==0)
			{
				// Index 0 stands for the view's default group pair; any other index is matched
				// against group index plus one, so index 2 selects the pair whose group index is
				// 1.
				source=view.getDefaultGroupPair();
			}
			else
			{
				int count = view.getGroupPairCount();
				for(int i = 0; i<count; i++)
				{
					com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair groupPair = 
							view.getGroupPair(i);
					com.dranetor.reports.common.CommonUtil.Assert.check(groupPair!=null);
					if(groupPair.getGroupIndex()+1==index)
					{
						source=groupPair;
						break;
					}
				}

			}
			if(source!=null)
			{
				// This attach matches the one in the area-pair constructor, so detachOperands and
				// onEvent can later detach a loaded summary the same way.
				source.attach(this);
			}
			break;

		case 2:
			com.dranetor.reports.common.CommonUtil.Assert.check(false, "Should not be called for summaries used in detail charts");
			break;

		default:
			break;
		}
	}

	void writeSummary(ObjectWriter writer)
			throws ReportException, SerializationException
	{
		super.writeSummary(writer);
	}

	/**
	 * Writes operation, percentage flag, left operand, a flag that is false for percentage
	 * summaries or a missing right operand, the right operand when that flag is set, then the
	 * secondary and percentage indices; readSummaryField reads back in the same sequence.
	 */
	void writeSummaryData(ObjectWriter writer)
			throws SerializationException, ReportException
	{
		writer.writeOperation(operation.getCode());
		writer.writeBoolean(isPercentage());
		leftOperand.writeTo(writer);
		boolean hasRightOperand = rightOperand!=null && !isPercentage();
		writer.writeBoolean(hasRightOperand);
		if(hasRightOperand)
		{
			rightOperand.writeTo(writer);
		}
		writer.writeSecondaryIndex(secondaryIndex);
		writer.writePercentageIndex(percentageIndex);
	}

	/**
	 * Rebuilds a detail-grid summary from that sequence. Only whether it was a percentage
	 * survives, as PercentageType.OTHER or NONE, and the grid constructor fixes the order type to
	 * ascending.
	 */
	static SummaryField2 readSummaryField(RecordReader reader, GroupDefinition2 grid, ReportObjectFactory factory)
			throws ReportException, SerializationException
	{
		com.dranetor.reports.common.CommonUtil.Assert.check(grid!=null);
		FieldDefinition2 left = null;
		Object obj = null;
		FieldDefinition2 right = null;
		SummaryOperation operation = SummaryOperation.fromValue(reader.readOperation());
		boolean percentage = reader.readIsPercentage();
		// The operands are references, as writeSummaryData writes them (FieldDefinition2.writeTo).
		left = factory.readFieldReference(reader);
		if(reader.readIsPercentage())
		{
			right = factory.readFieldReference(reader);
		}
		int secondaryIndex = reader.readSecondaryIndex();
		int percentageIndex = reader.readPercentageIndex();
		return new SummaryField2(factory, grid, left, operation, right, secondaryIndex, percentageIndex, 
				percentage ? PercentageType.OTHER : PercentageType.NONE);
	}

	/**
	 * The layout of an area-pair summary; a copy made by withSource has it set without being
	 * attached.
	 */
	private SectionLayout source = null;

	private CrossTabReportObject crossTabSummary = null;

	private GroupDefinition2 detailGrid = null;

	private SummaryKind kind;

	/**
	 * The serialized owner index, kept between readFields and resolveReferences and recomputed by
	 * writeFields; 65535 means no owner.
	 */
	private int index = 0;

	/**
	 * A fixed set of shared instances for the three owner kinds; with a private constructor, kinds
	 * are compared by identity against the constants, which fromCode returns for codes 0 to 2.
	 */
	public static final class SummaryKind
	{

		public int getCode()
		{
			return code;
		}

		public String toString()
		{
			// An unknown code asserts and gives an empty name.
			String name = "";
			switch(code)
			{
			case 0:
				name = "crossTab";
				break;

			case 1:
				name = "areaPair";
				break;

			case 2:
				name = "detailValueGrid";
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false, "Unexpected SummaryKind");
				break;
			}
			return name;
		}

		public static SummaryKind fromCode(int code)
		{
			SummaryKind kind = null;
			switch(code)
			{
			case 0:
				kind = crossTab;
				break;

			case 1:
				kind = areaPair;
				break;

			case 2:
				kind = detailValueGrid;
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false);
				kind = new SummaryKind(code);
				break;
			}
			return kind;
		}

		public static boolean isValidCode(int code)
		{
			switch(code)
			{
			case 0:
			case 1:
			case 2:
				return true;
			}
			return false;
		}

		private final int code;

		/**
		 * These int constants equal the codes of the matching instances below.
		 */
		public static final int crossTabKind = 0;

		public static final int areaPairKind = 1;

		public static final int detailValueGridKind = 2;

		public static final SummaryKind crossTab = new SummaryKind(0);

		public static final SummaryKind areaPair = new SummaryKind(1);

		public static final SummaryKind detailValueGrid = new SummaryKind(2);

		private SummaryKind(int value)
		{
			code=value;
		}

	}


    // --- names callers use ---

    /** The cross-tab the summary belongs to (null outside cross-tabs). */
    public CrossTabReportObject getOwnerCrossTab() {
        return getCrossTabSummary();
    }

    /** The pair the summary is taken over (its source). */
    public SectionLayout getSectionLayout() {
        return getSource();
    }

    /**
     * Returns the base class's factory, which getFormulaForm and resolveReferences cast to
     * ReportObjectFactory.
     */
    public FieldManagerBase getFieldContext() {
        return getFactory();
    }

    /** The group level the summary is taken at: its source pair's level (0 for a report total). */
    public int getSummaryLevel() {
        // Returns 0 without a layout, unlike getDefaultLevel, which returns -1.
        SectionLayout source = getSource();
        return source == null ? 0 : source.getGroupLevel();
    }

    public int getGroupLevel() {
        return getSummaryLevel();
    }

    /** The summarized field (left operand). */
    public FieldDefinition2 getField() {
        return getSummarizedField();
    }

    /** The second field (for two-field operations such as correlation), or null. */
    public FieldDefinition2 getSecondaryField() {
        return getSecondField();
    }

    public FieldDefinition2 getSecondarySummarizedField() {
        return getSecondField();
    }

    // --- members callers use ---

    boolean isCrossTabField() {
        return kind == SummaryKind.crossTab;
    }

    /** The summary belongs to a level of the report's sections (it has a source pair). */
    public boolean hasLinkedLevel() {
        return getSource() != null;
    }

    /** The operation's parameter (N or P; getSecondaryIndex). */
    public int getOperationParameter() {
        return getSecondaryIndex();
    }

    /** The summary's position among its field manager's summaries (the index references store). */
    public int getSummaryId() {
        // Returns -1 when the summary is not in the list.
        return dataDefinition.summaryFields.indexOf(this);
    }

    /** The field objects that show the summary (they listen to it). */
    private java.util.List links = new java.util.ArrayList();

    public void addListener(Object listener) {
        super.addListener(listener);
        if (listener instanceof FieldObject)
            links.add(listener);
    }

    public void removeListener(Object listener) {
        super.removeListener(listener);
        links.remove(listener);
    }

    /**
     * Hands out the live list, so a caller's changes alter this summary's links.
     */
    public List getLinks() {
        return links;
    }

    /** The field object no longer shows the summary. */
    public void unlink(FieldObject object) {
        removeListener(object);
    }

    /** The formula of the summarized field when that is a formula; null otherwise. */
    public com.dranetor.reports.formulas.FormulaInfo getFormulaInfo() {
        FieldDefinition2 field = getSummarizedField();
        return field instanceof FieldDefinition ? ((FieldDefinition) field).getFormulaInfo() : null;
    }

    /** The direction the summary's group sorts on it; notSorted when its group does not sort on it. */
    public FieldKind getSortOrder() {
        // The loop condition checks detailGrid on each pass, so a summary without a detail grid
        // reports notSorted; the first sort entry whose sort field is this summary, by identity,
        // decides the direction.
        for (int i = 0; detailGrid != null && i < detailGrid.getSummaryFieldCount(); i++) {
            SortField sort = detailGrid.getSummaryField(i);
            if (sort != null && sort.getSortField() == this)
                return sort.getSortDirection();
        }
        return FieldKind.notSorted;
    }

    /** Its group keeps its top or bottom N groups by this summary. */
    public boolean isTopNSource() {
        FieldKind order = getSortOrder();
        // Covers both the top N and bottom N directions.
        return order == FieldKind.topN || order == FieldKind.bottomN;
    }
}
