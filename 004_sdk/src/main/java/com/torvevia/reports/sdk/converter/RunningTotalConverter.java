package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.RunningTotalField;

/**
 * Running total Converter
 * Converts the running total fields of the report definition to SDK fields
 */
class RunningTotalConverter extends ConverterBase
{
	static RunningTotalConverter create(ReportDocument def)
	{
		return new RunningTotalConverter(def);
	}

	private RunningTotalConverter(ReportDocument def)
	{
		super(def);
	}
	/**
	 * Returns a collection containing all of the RunningTotals used in this report
	 */
	Fields getRunningTotalFields() throws CrystalException
	{
		Fields rtFields = new Fields();
		FieldManagerBase rtColRef = definition.getReportDefinition().getFieldManager();
		int count = rtColRef.getRunningTotalFieldCount();
		// One RunningTotalField is added per entry, in definition order.
		for(int i = 0; i < count; ++i)
		{
			com.dranetor.reports.reportdefinition.RunningTotalField runningTotalRef = rtColRef.getRunningTotalField(i);
			RunningTotalField runningTotalField = new RunningTotalField();
			//
			// Copy general field properties.
			//
			super.copyFieldProperties(runningTotalField, runningTotalRef);
			//
			// Set the "Running Total field summarized field.
			//
			FieldDefinition2 sumFieldRef = runningTotalRef.getSummarizedField();
			((IRunningTotalField)runningTotalField).setSummarizedField(fieldConverter.toField(sumFieldRef));
			//
			// Set the second summarized field
			//
			FieldDefinition2 sumField2Ref = runningTotalRef.getSecondSummarizedField();
			// The secondary summarized field is optional. When getSecondSummarizedField() is null
			// it stays unset.
			if(sumField2Ref != null)
			{
				((IRunningTotalField)runningTotalField).setSecondarySummarizedField(fieldConverter.toField(sumField2Ref));
			}
			//
			// Summary operations.
			//
			((IRunningTotalField)runningTotalField).setOperation(ReportTypeConverter.toSummaryOperation(runningTotalRef.getOperation()));
			((IRunningTotalField)runningTotalField).setOperationParameter(runningTotalRef.getSummaryOperationParameter());
			//
			// Reset information
			//
			RunningTotalCondition.Kind resetType = runningTotalRef.getResetCondition().getKind();
			((IRunningTotalField)runningTotalField).setResetConditionType(ReportTypeConverter.toRunningTotalResetConditionType(resetType));
			((IRunningTotalField)runningTotalField).setResetCondition(buildCondition(runningTotalRef, true));
			//
			// Now set the evaluate condition
			//
			RunningTotalCondition.Kind evalType = runningTotalRef.getEvaluateCondition().getKind();
			((IRunningTotalField)runningTotalField).setEvaluateConditionType(ReportTypeConverter.toRunningTotalEvaluateConditionType(evalType));
			((IRunningTotalField)runningTotalField).setEvaluateCondition(buildCondition(runningTotalRef, false));
			// The reset and evaluate conditions are built from the same kind that set their
			// condition types, so each type matches its condition object.
			rtFields.add(runningTotalField);
		}
		return rtFields;
	}

	/**
	 * Private routine to create the condition used by the running total field.
	 */
	private Object buildCondition(com.dranetor.reports.reportdefinition.RunningTotalField runningTotalRef, boolean isReset) throws CrystalException
	{
		// Returns a formula, a field or a group field depending on the condition kind. Reset reads
		// getResetCondition() and evaluate reads getEvaluateCondition().
		RunningTotalCondition.Kind conditionKind = isReset ? runningTotalRef.getResetCondition().getKind() : runningTotalRef.getEvaluateCondition().getKind();
				
		if(conditionKind == RunningTotalCondition.Kind.FORMULA)
		{
			ReportFormula cf = isReset ? runningTotalRef.getResetCondition().getFormula() : runningTotalRef.getEvaluateCondition().getFormula();
			// A formula kind with no formula falls through and returns null, the same as a kind
			// that has no condition.
			if(cf != null)
			{
				IDataConditionFormula formula = new DataConditionFormula();
				formula.setText(cf.getText());
				formula.setSyntax(ReportTypeConverter.toFormulaSyntax(cf.getSyntax2()));
				formula.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(cf.getNullTreatment()));
				return formula;
			}
		}
		else if(conditionKind == RunningTotalCondition.Kind.ON_FIELD_CHANGE)
		{
			FieldDefinition2 fieldRef = isReset ? runningTotalRef.getResetCondition().getField() : runningTotalRef.getEvaluateCondition().getField();						
			IField field;
			// SummaryField fields are resolved to their bound fields. All other fields are
			// converted directly.
			if(fieldRef instanceof SummaryField)
			{
				FieldResolver resolver = FieldResolver.create(definition);
				resolver.setFieldConverter(fieldConverter);
				field = resolver.resolve((SummaryField)fieldRef);
			}
			else
			{
				field = fieldConverter.toField(fieldRef);
			}
			return field;
		}
		else if(conditionKind == RunningTotalCondition.Kind.ON_GROUP_CHANGE)
		{
			SectionLayout.GroupAreaPair groupReference = isReset ? runningTotalRef.getResetCondition().getSummary() : runningTotalRef.getEvaluateCondition().getSummary();
			// For a group kind the condition object is the group's field, not the group itself.
			return fieldConverter.toGroupField(groupReference.getGroupLevel());
		}
		com.dranetor.reports.common.CommonUtil.Assert.check(conditionKind == RunningTotalCondition.Kind.ALWAYS);
		// Every other kind, ALWAYS included, gets null as its condition.
		return null;
	}
}
