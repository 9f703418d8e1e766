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

	protected SummaryField2(FieldManagerBase field_context)
	{
		super(field_context);
	}

	SummaryField2(FieldManagerBase field_context, SectionLayout section_layout, FieldDefinition2 field_definition, SummaryOperation operation, FieldDefinition2 field_definition1, int i, OrderType order_type, 
			int j, PercentageType percentage_type)
	{
		super(field_context, field_definition, operation, field_definition1, i, order_type, percentage_type, j);
		source=section_layout;
		kind=SummaryKind.areaPair;
		// Only the area-pair form attaches to its source. The cross-tab and detail-grid forms are
		// never attached.
		source.attach(this);
	}

	SummaryField2(FieldManagerBase field_context, CrossTabReportObject cross_tab_report_object, FieldDefinition2 field_definition, SummaryOperation operation, FieldDefinition2 field_definition1, int i, PercentageType percentage_type, 
			int j)
	{
		super(field_context, field_definition, operation, field_definition1, i, OrderType.ASCENDING, percentage_type, j);
		crossTabSummary=cross_tab_report_object;
		kind=SummaryKind.crossTab;
	}

	SummaryField2(FieldManagerBase field_context, GroupDefinition2 group_definition2, FieldDefinition2 field_definition, SummaryOperation operation, FieldDefinition2 field_definition1, int i, int j, 
			PercentageType percentage_type)
	{
		super(field_context, field_definition, operation, field_definition1, i, OrderType.ASCENDING, percentage_type, j);
		detailGrid=group_definition2;
		kind=SummaryKind.detailValueGrid;
	}

	public SummaryField2 withSource(SectionLayout section_layout)
	{
		try
		{
			// The clone keeps all other fields. The copy is not attached to section_layout here.
			SummaryField2 copy = (SummaryField2)clone();
			copy.source=section_layout;
			copy.links = new java.util.ArrayList(links);
			return copy;
		}
		catch(CloneNotSupportedException clonenotsupportedexception)
		{
			ErrorLog.log(clonenotsupportedexception);
			// A clone failure is logged and then turned into an unchecked exception.
			throw new IllegalStateException();
		}
	}

	public FieldReference getID()
	{
		// Each kind builds its key from its own reference. A missing reference or a null kind
		// gives null.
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
		// Reached only by a kind made by fromCode for an unknown code, because such a kind is not
		// identical to any constant.
		com.dranetor.reports.common.CommonUtil.Assert.check(false);
		return null;
	}

	void detachOperands()
	{
		// Detach from the source before the operands are detached.
		if(source!=null)
		{
			source.detach(this);
		}
		super.detachOperands();
	}

	public void onEvent(Object obj, ChangeEvent changeevent, Object obj1)
	{
		// The source is compared before super.onFieldEvent runs, so the check applies to the
		// source as it was when the event arrived.
		boolean flag = obj==source;
		super.onEvent(obj, changeevent, obj1);
		if(flag)
		{
			if(changeevent==ChangeEvent.OBJECT_REMOVED)
			{
				// The source is detached and cleared before the removal is fired, so listeners
				// already see a summary without a source, and getID returns null for it.
				source.detach(this);
				source=null;
				fireEvent(ChangeEvent.OBJECT_REMOVED);
				dataDefinition.summaryFields.remove(this);
			}
			else if(changeevent==ChangeEvent.PROPERTY_CHANGED || changeevent==ChangeEvent.FORMULA_CHANGED)
			{
				fireEvent(changeevent, obj1);
			}
		}
	}

	public boolean isSummary2()
	{
		return true;
	}

	private String getSummaryText(TextKind text_kind, boolean flag)
	{
		if(leftOperand==null)
		{
			return "";
		}
		String s = "";
		// Codes 0 and 1 use the formula or the base name, depending on flag. Code 2 uses the
		// display text. Any other code yields "" and ends the method.
		switch(text_kind.getCode())
		{
		case 0:
		case 1:
			if(flag)
			{
				s = leftOperand.getFormula2();
			}
			else
			{
				s = leftOperand.getBaseName();
			}
			break;

		case 2:
			s = leftOperand.getDisplayText();
			break;

		default:
			break;
		}
		if("".equals(s))
		{
			return "";
		}
		String s1 = "";
		String s2;
		if(percentageType!=PercentageType.NONE)
		{
			// The resource key is "SUMMARYTYPE" followed by the operation code; code 0 gives
			// "SUMMARYTYPE0". The right operand is not used for percentages.
			String s3 = ReportDefinitionResources.loadMessage(dataDefinition.getReportDefinitionView().getLocale(), 
					(new StringBuffer()).append("SUMMARYTYPE").append(String.valueOf(operation.getCode())).toString(), new Object[] {
				s
			});
			s2 = ReportDefinitionResources.loadMessage(dataDefinition.getReportDefinitionView().getLocale(), "PERCENTAGESUMMARY", new Object[] {
				s3
			});
		}
		else
		{
			String s4 = "";
			if(rightOperand!=null)
			{
				s4 = rightOperand.getDisplayText();
			}
			s2 = buildSummaryMessage(s, s4);
		}
		return s2;
	}

	public String getDisplayText(boolean flag)
	{
		if(leftOperand==null)
		{
			return "";
		}
		String s = leftOperand.getBaseName();
		// With flag set, only the left operand's base name is returned, with no summary wording.
		if(flag || "".equals(s))
		{
			return s;
		}
		String s1 = "";
		if(rightOperand!=null)
		{
			s1 = rightOperand.getName();
		}
		return buildSummaryMessage(s, s1);
	}

	public String getDisplayText()
	{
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
		return getSummaryText(TextKind.BASE, false);
	}

	static final String formatSourceArgs(com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair section_layout_detail)
	{
		GroupOptions2 group_options2 = section_layout_detail.getGroupCondition();
		FieldDefinition2 field_definition = group_options2.getConditionField();
		// Callers treat "" as failure and drop the whole formula.
		if(field_definition==null)
		{
			return "";
		}
		String s = field_definition.getFormulaForm();
		if(s.length()==0)
		{
			return "";
		}
		// Example: formula form f with condition text c gives f, "c". Without condition text only
		// f is returned.
		String s1 = ConditionNames.getConditionText(field_definition.getValue(), group_options2.getGroupCondition());
		if(s1.length()>0)
		{
			String s2 = ", ";
			String s3 = "\"";
			s = (new StringBuffer()).append(s).append(s2).append(s3).append(s1).append(s3).toString();
		}
		return s;
	}

	public String getFormulaFormWithParen()
	{
		return (new StringBuffer()).append(super.getFormulaForm()).append(")").toString();
	}

	public String getFormulaForm()
	{
		if(source==null)
		{
			return "";
		}
		String s = "";
		String s1 = ", ";
		String s3 = ")";
		String s2;
		if(!isPercentage())
		{
			// The closing parenthesis is appended below. The grouping arguments come before it
			// only when the source is not keep-together.
			s2 = super.getFormulaForm();
			if(s2.length()==0)
			{
				return s2;
			}
			if(hasNoSource())
			{
				String s5 = formatSourceArgs((SectionLayout.GroupAreaPair)source);
				if(s5.length()==0)
				{
					return "";
				}
				s2 = (new StringBuffer()).append(s2).append(s1).append(s5).toString();
			}
			s2 = (new StringBuffer()).append(s2).append(s3).toString();
		}
		else
		{
			String s6;
			switch(operation.getCode())
			{
			case 0:
				s6 = "PercentOfSum (";
				break;

			case 1:
				s6 = "PercentOfAverage (";
				break;

			case 4:
				s6 = "PercentOfMaximum (";
				break;

			case 5:
				s6 = "PercentOfMinimum (";
				break;

			case 6:
				s6 = "PercentOfCount (";
				break;

			case 9:
				s6 = "PercentOfDistinctCount (";
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false);
				Logger.getLogger("com.dranetor.reports.printengine.SummaryField").error("Unknown summary operation in getFormulaForm");
				return "";
			}
			// Example: PercentOfSum (f, g) where f is the left operand's formula and g the
			// grouping arguments. A percentage index appends a second argument set.
			s2 = leftOperand.getFormulaForm();
			if(s2.length()==0)
			{
				return "";
			}
			if(getDefaultLevel()>0)
			{
				com.dranetor.reports.common.CommonUtil.Assert.check(source instanceof SectionLayout.GroupAreaPair);
				String s7 = formatSourceArgs((SectionLayout.GroupAreaPair)source);
				if(s7.length()==0)
				{
					return "";
				}
				s2 = (new StringBuffer()).append(s2).append(s1).append(s7).toString();
			}
			if(percentageIndex>0)
			{
				ReportDefinitionView reportdefinitionview = ((ReportObjectFactory)getFieldContext()).getReportDefinitionView();
				// percentageIndex is an object position in the report definition view and must
				// refer to a section layout detail.
				String s10 = formatSourceArgs((SectionLayout.GroupAreaPair)reportdefinitionview.getObjectAt(percentageIndex));
				if(s10.length()==0)
				{
					return "";
				}
				s2 = (new StringBuffer()).append(s2).append(s1).append(s10).toString();
			}
			s2 = (new StringBuffer()).append(s6).append(s2).append(s3).toString();
		}
		return s2;
	}

	public String getQualifiedName()
	{
		String s = "";
		if(source!=null)
		{
			// The ":" separator is added only when the description is non-empty.
			s = source.getDefaultDescription();
			if(s.length()>0)
			{
				s = (new StringBuffer()).append(s).append(":").toString();
			}
		}
		return (new StringBuffer()).append(s).append(getDisplayText()).toString();
	}

	public SummaryKind getKind()
	{
		return kind;
	}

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

	public void setCrossTabSummary(CrossTabReportObject cross_tab_report_object)
	{
		crossTabSummary=cross_tab_report_object;
	}

	public CrossTabReportObject getCrossTabSummary()
	{
		return crossTabSummary;
	}

	public GroupDefinition2 getDetailGrid()
	{
		return detailGrid;
	}

	void setDetailGrid(GroupDefinition2 group_definition2)
	{
		detailGrid=group_definition2;
	}

	public int getDefaultLevel()
	{
		if(source==null)
		{
			// -1 means no source. Values above 0 make percentage formulas carry grouping
			// arguments.
			return -1;
		}
		else
		{
			return source.getGroupLevel();
		}
	}

	public boolean appliesTo(Area area)
	{
		CommonUtil.Assert.check(area!=null);
		// The order matters. Detail-grid summaries and print-at-bottom areas always apply.
		// Cross-tab summaries apply to nothing else. The remaining checks need a non-null source.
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
		SectionLayout section_layout = getSource();
		com.dranetor.reports.common.CommonUtil.Assert.check(section_layout!=null);
		if(section_layout.isKeepTogether() && area.isKeepTogether())
		{
			return true;
		}
		if(section_layout.isSuppressBlank() && area.isKeepTogether())
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(section_layout instanceof SectionLayout.GroupAreaPair);
			SectionLayout.GroupAreaPair section_layout_detail = (SectionLayout.GroupAreaPair)section_layout;
			if(section_layout_detail.getGroupIndex()+1<area.getHeight()+1)
			{
				return true;
			}
		}
		return false;
	}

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
		SummaryField2 summary_field2 = (SummaryField2)obj;
		// References are compared by identity. hashCode mixes the same three fields, so equal
		// objects hash alike.
		return source==summary_field2.source && crossTabSummary==summary_field2.crossTabSummary && detailGrid==summary_field2.detailGrid;
	}

	public int hashCode()
	{
		// Starts at 73*37 = 2701 plus the superclass hash. Null references are skipped rather than
		// mixed in.
		int i = 73 * 37 + super.hashCode();
		if(source!=null)
		{
			i = 73 * i + source.hashCode();
		}
		if(crossTabSummary!=null)
		{
			i = 73 * i + crossTabSummary.hashCode();
		}
		if(detailGrid!=null)
		{
			i = 73 * i + detailGrid.hashCode();
		}
		return i;
	}

	static SummaryField2 create(RecordReader recordreader, FieldManagerBase field_context, List list, boolean flag)
			throws ReportException, SerializationException
	{
		SummaryField2 summary_field2 = new SummaryField2(field_context);
		summary_field2.readFields(recordreader, list, flag);
		return summary_field2;
	}

	void readFields(RecordReader recordreader, List list, boolean flag)
			throws ReportException, SerializationException
	{
		recordreader.beginRecord(127, 1792, 101);
		super.readFields(recordreader, list, flag);
		kind=SummaryKind.fromCode(recordreader.readKind());
		index=recordreader.readIndex();
		recordreader.endRecord();
	}

	void writeFields(ObjectWriter objectwriter)
			throws ReportException, SerializationException
	{
		// The record is written as superclass fields, then the kind code, then the index.
		// readFields reads them back in that same order.
		objectwriter.beginRecord(127, 1792, 4);
		super.writeFields(objectwriter);
		// The kind is recomputed from whichever reference is set, with precedence cross tab, then
		// section layout, then detail grid. If none is set, the earlier kind is kept.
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
		objectwriter.writeKind(kind.getCode());
		// 65535 is written when the summary has no referenced object
		switch(kind.getCode())
		{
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

		// 0 stands for a keep-together source and resolves to the default group pair. Other values
		// are matched against getGroupIndex()+1 of each group pair. If no branch applies, the
		// earlier index is written unchanged.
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
			throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidSummaryKindValue");
		}
		objectwriter.writeIndex(index);
		objectwriter.endRecord();
	}

	void resolveReferences()
	{
		// This may run only once, after readFields, while no reference is set yet. A stored index
		// that matches no object leaves the reference null.
		// A summary that a cross-tab made while it was read holds its cross-tab already.
		if(kind==SummaryKind.crossTab && crossTabSummary!=null)
			return;
		com.dranetor.reports.common.CommonUtil.Assert.check(source==null && crossTabSummary==null);
		ReportObjectFactory reportobjectfactory = (ReportObjectFactory)getFieldContext();
		ReportDefinitionView reportdefinitionview = reportobjectfactory.getReportDefinitionView();
		switch(kind.getCode())
		{
		case 0:
			if(index==65535)
			{
				crossTabSummary=null;
			}
			else
			{
				int i = reportdefinitionview.getCrossTabObjectCount();
				for(int i1 = 0; i1<i; i1++)
				{
					CrossTabReportObject crosstabreportobject = reportdefinitionview.getCrossTabObject(i1);
					com.dranetor.reports.common.CommonUtil.Assert.check(crosstabreportobject!=null);
					if(crosstabreportobject.getDisplayFlags()==index)
					{
						crossTabSummary=crosstabreportobject;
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
				source=reportdefinitionview.getDefaultGroupPair();
			}
			else
			{
				int j = reportdefinitionview.getGroupPairCount();
				for(int j1 = 0; j1<j; j1++)
				{
					com.dranetor.reports.reportdefinition.SectionLayout.GroupAreaPair sectionlayoutdetail = 
							reportdefinitionview.getGroupPair(j1);
					com.dranetor.reports.common.CommonUtil.Assert.check(sectionlayoutdetail!=null);
					if(sectionlayoutdetail.getGroupIndex()+1==index)
					{
						source=sectionlayoutdetail;
						break;
					}
				}

			}
			// Only an area-pair summary that found its source registers for events from it, as the
			// area-pair constructor does.
			if(source!=null)
			{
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

	void writeSummary(ObjectWriter reportwriter)
			throws ReportException, SerializationException
	{
		super.writeSummary(reportwriter);
	}

	void writeSummaryData(ObjectWriter reportwriter)
			throws SerializationException, ReportException
	{
		reportwriter.writeOperation(operation.getCode());
		reportwriter.writeBoolean(isPercentage());
		leftOperand.writeTo(reportwriter);
		// The right operand is written only for non-percentage summaries. The boolean before it
		// tells the reader whether it follows.
		boolean flag = rightOperand!=null && !isPercentage();
		reportwriter.writeBoolean(flag);
		if(flag)
		{
			rightOperand.writeTo(reportwriter);
		}
		reportwriter.writeSecondaryIndex(secondaryIndex);
		reportwriter.writePercentageIndex(percentageIndex);
	}

	static SummaryField2 readSummaryField(RecordReader reportreader, GroupDefinition2 group_definition2, ReportObjectFactory reportobjectfactory)
			throws ReportException, SerializationException
	{
		com.dranetor.reports.common.CommonUtil.Assert.check(group_definition2!=null);
		FieldDefinition2 field_definition = null;
		Object obj = null;
		FieldDefinition2 field_definition1 = null;
		SummaryOperation objectkey = SummaryOperation.fromValue(reportreader.readOperation());
		boolean flag = reportreader.readIsPercentage();
		// The operands are references, as writeSummaryData writes them (FieldDefinition2.writeTo).
		field_definition = reportobjectfactory.readFieldReference(reportreader);
		if(reportreader.readIsPercentage())
		{
			field_definition1 = reportobjectfactory.readFieldReference(reportreader);
		}
		int i = reportreader.readSecondaryIndex();
		int j = reportreader.readPercentageIndex();
		// The percentage flag maps to OTHER or NONE only. Finer percentage types are not restored
		// here.
		return new SummaryField2(reportobjectfactory, group_definition2, field_definition, objectkey, field_definition1, i, j, 
				flag ? PercentageType.OTHER : PercentageType.NONE);
	}

	private SectionLayout source = null;

	private CrossTabReportObject crossTabSummary = null;

	private GroupDefinition2 detailGrid = null;

	private SummaryKind kind;

	/**
	 * Holds the encoded reference between readFields and resolveReferences, and the value written
	 * by writeFields.
	 */
	private int index = 0;

	public static final class SummaryKind
	{

		public int getCode()
		{
			return code;
		}

		public String toString()
		{
			String s = "";
			switch(code)
			{
			case 0:
				s = "crossTab";
				break;

			case 1:
				s = "areaPair";
				break;

			case 2:
				s = "detailValueGrid";
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false, "Unexpected SummaryKind");
				break;
			}
			return s;
		}

		public static SummaryKind fromCode(int i)
		{
			SummaryKind summarykind = null;
			switch(i)
			{
			case 0:
				summarykind = crossTab;
				break;

			case 1:
				summarykind = areaPair;
				break;

			case 2:
				summarykind = detailValueGrid;
				break;

			default:
				com.dranetor.reports.common.CommonUtil.Assert.check(false);
				// An unknown code still yields an instance. It never equals the constants, so ==
				// checks on the kind fail for it. Use isValidCode first.
				summarykind = new SummaryKind(i);
				break;
			}
			return summarykind;
		}

		public static boolean isValidCode(int i)
		{
			switch(i)
			{
			case 0:
			case 1:
			case 2:
				return true;
			}
			return false;
		}

		private final int code;

		public static final int crossTabKind = 0;

		public static final int areaPairKind = 1;

		public static final int detailValueGridKind = 2;

		public static final SummaryKind crossTab = new SummaryKind(0);

		public static final SummaryKind areaPair = new SummaryKind(1);

		public static final SummaryKind detailValueGrid = new SummaryKind(2);

		private SummaryKind(int i)
		{
			code=i;
		}

	}


    // --- 05:10 names callers use ---

    /** The cross-tab the summary belongs to (null outside cross-tabs). */
    public CrossTabReportObject getOwnerCrossTab() {
        return getCrossTabSummary();
    }

    /** The pair the summary is taken over (its source). */
    public SectionLayout getSectionLayout() {
        return getSource();
    }

    public FieldManagerBase getFieldContext() {
        return getFactory();
    }

    /** The group level the summary is taken at: its source pair's level (0 for a report total). */
    public int getSummaryLevel() {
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

    // --- s2 fields: members callers use ---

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
        return dataDefinition.summaryFields.indexOf(this);
    }

    // --- s2 fields (second helper) ---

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
        return order == FieldKind.topN || order == FieldKind.bottomN;
    }
}
