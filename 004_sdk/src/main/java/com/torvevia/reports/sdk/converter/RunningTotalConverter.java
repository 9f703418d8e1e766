package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.df;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.jc;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.lq;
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
		FieldManagerBase rtColRef = ((ReportDefinition)definition.ao()).o4();
		int count = rtColRef.goto_();
		// One RunningTotalField is added per entry, in definition order.
		for(int i = 0; i < count; ++i)
		{
			com.dranetor.reports.reportdefinition.RunningTotalField runningTotalRef = rtColRef.for_(i);
			RunningTotalField runningTotalField = new RunningTotalField();
			//
			// Copy general field properties.
			//
			super.copyFieldProperties(runningTotalField, runningTotalRef);
			//
			// Set the "Running Total field summarized field.
			//
			FieldDefinition2 sumFieldRef = runningTotalRef.ck();
			((IRunningTotalField)runningTotalField).setSummarizedField(fieldConverter.toField(sumFieldRef));
			//
			// Set the second summarized field
			//
			FieldDefinition2 sumField2Ref = runningTotalRef.ca();
			// The secondary summarized field is optional. When ca() is null it stays unset.
			if(sumField2Ref != null)
			{
				((IRunningTotalField)runningTotalField).setSecondarySummarizedField(fieldConverter.toField(sumField2Ref));
			}
			//
			// Summary operations.
			//
			((IRunningTotalField)runningTotalField).setOperation(ReportTypeConverter.toSummaryOperation(runningTotalRef.cc()));
			((IRunningTotalField)runningTotalField).setOperationParameter(runningTotalRef.ci());
			//
			// Reset information
			//
			jc.a resetType = runningTotalRef.cn().aN();
			((IRunningTotalField)runningTotalField).setResetConditionType(ReportTypeConverter.toRunningTotalResetConditionType(resetType));
			((IRunningTotalField)runningTotalField).setResetCondition(buildCondition(runningTotalRef, true));
			//
			// Now set the evaluate condition
			//
			jc.a evalType = runningTotalRef.cl().aN();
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
		// cn() and evaluate reads cl().
		jc.a conditionKind = isReset ? runningTotalRef.cn().aN() : runningTotalRef.cl().aN();
				
		if(conditionKind == jc.a.byte_)
		{
			df cf = isReset ? runningTotalRef.cn().aT() : runningTotalRef.cl().aT();
			// A formula kind with no formula falls through and returns null, the same as a kind
			// that has no condition.
			if(cf != null)
			{
				IDataConditionFormula formula = new DataConditionFormula();
				formula.setText(cf.dU());
				formula.setSyntax(ReportTypeConverter.toFormulaSyntax(cf.ea()));
				formula.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(cf.dT()));
				return formula;
			}
		}
		else if(conditionKind == jc.a.a)
		{
			FieldDefinition2 fieldRef = isReset ? runningTotalRef.cn().aR() : runningTotalRef.cl().aR();						
			IField field;
			// f9 fields are resolved to their bound fields. All other fields are converted
			// directly.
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
		else if(conditionKind == jc.a.if_)
		{
			lq.d groupReference = isReset ? runningTotalRef.cn().aP() : runningTotalRef.cl().aP();
			// For a group kind the condition object is the group's field, not the group itself.
			return fieldConverter.toGroupField(groupReference.eF());
		}
		com.dranetor.reports.common.CommonUtil.Assert.check(conditionKind == jc.a.int_);
		// Every other kind, int_ included, gets null as its condition.
		return null;
	}
}
