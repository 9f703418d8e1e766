/*
 * Adds, edits and removes running total fields in a report from SDK running total descriptions
 * carried in add, modify and remove requests. add and modify both go through buildRunningTotal,
 * which turns the summarized field, operation, optional secondary field, step parameter and the
 * reset and evaluate conditions into report-definition objects and returns one command that the
 * caller runs with executeCommand. remove needs only the field's name and runs a delete command.
 * Lookups of the summarized, secondary and reset fields are guarded by Assert.check, and the field
 * being edited by a FieldNotFound error.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.RunningTotalCommand;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.EditRunningTotalCommand;
import com.dranetor.reports.reportdefinition.DeleteRunningTotalCommand;
import com.dranetor.reports.reportdefinition.RunningTotalConditionProperty;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;

import java.util.Locale;

/**
 * The report, logger, validateName and executeCommand come from ReportObjectHandler; instances are
 * made only through create.
 */
public class RunningTotalHandler extends ReportObjectHandler
{

    public static RunningTotalHandler create(ReportDocument report)
        throws CrystalException
    {
        RunningTotalHandler handler = new RunningTotalHandler(report);
        return handler;
    }

    private RunningTotalHandler(ReportDocument report)
        throws CrystalException
    {
        super(report);
    }

    /**
     * Turns an SDK running total description into a report change. With isNew the change is built
     * from the field's name through RunningTotalCommand.create. Otherwise the existing field is
     * looked up and passed to EditRunningTotalCommand.create. Every formula and condition is
     * resolved before either call.
     */
    private com.dranetor.reports.reportdefinition.Command buildRunningTotal(IRunningTotalField field, boolean isNew)
        throws CrystalException
    {
        // Non-summary field references below are resolved through this field manager by their
        // formula form with lookupFieldByName.
        ReportDefinition reportDef = report.getReportDefinition();
        FieldManagerBase fields = reportDef.getFieldManager();
        IField runTotalFormula = field.getSummarizedField();
        com.dranetor.reports.common.CommonUtil.Assert.check(runTotalFormula != null);
        // The step parameter is passed unchanged to whichever command is built.
        int stepParam = field.getOperationParameter();
        // Each condition kind is converted to RunningTotalCondition.Kind and switched on value():
        // 0 builds an empty condition, 1 a field, 2 a group summary and 3 a formula; the paired
        // Object is cast to the type that kind implies, so a mismatched object fails with
        // ClassCastException.
        RunningTotalCondition.Kind resetClause = EnumConverter.toConditionType(field.getResetConditionType());
        Object resetValueObj = field.getResetCondition();
        RunningTotalCondition.Kind evalTimeClause = EnumConverter.toConditionType(field.getEvaluateConditionType());
        Object evalTimeObj = field.getEvaluateCondition();
        FieldDefinition2 resetFormula = null;
        FieldDefinition2 evalTimeFormula = null;
        RunningTotalConditionProperty rtResetScopeStep;
        switch (resetClause.value())
        {
        case 0:
            rtResetScopeStep = RunningTotalConditionProperty.createEmpty();
            break;
        case 1:
            IField resetField = (IField)resetValueObj;
            ISummaryField rtResetSummary = null;
            // A summary field is built with FieldSummaryEditor.createSummary against a layout
            // rather than looked up by name.
            if (resetField instanceof ISummaryField)
            {
                rtResetSummary = (ISummaryField)resetField;
                IGroup summaryGroup = rtResetSummary.getGroup();
                SectionLayout rtResetGroupDef;
                // A summary without a group is resolved through reportDef.getReportAreaPair() instead of by group
                // index.
                if (summaryGroup == null)
                    rtResetGroupDef = reportDef.getReportAreaPair();
                else
                    rtResetGroupDef = reportDef.getGroupAreaPair(summaryGroup.getGroupIndex());
                resetFormula = FieldSummaryEditor.createSummary(rtResetGroupDef, fields, rtResetSummary);
            } else
            {
                // Any other field must already exist under its formula form; a null result fails
                // the check below.
                resetFormula = fields.lookupFieldByName(resetField.getFormulaForm());
            }
            com.dranetor.reports.common.CommonUtil.Assert.check(resetFormula != null);
            rtResetScopeStep = RunningTotalConditionProperty.ofField(resetFormula);
            break;

        case 2:
            IGroup rtResetGroup = (IGroup)resetValueObj;
            // Example: a reset on the group at index 1 takes getGroupAreaPair(1), checks it is not
            // null and wraps it with ofSummary.
            SectionLayout.GroupAreaPair rtResetGroupDef = reportDef.getGroupAreaPair(rtResetGroup.getGroupIndex());
            com.dranetor.reports.common.CommonUtil.Assert.check(rtResetGroupDef != null);
            rtResetScopeStep = RunningTotalConditionProperty.ofSummary(rtResetGroupDef);
            break;

        case 3:
            IDataConditionFormula df = (IDataConditionFormula)resetValueObj;
            // A Formula is built from the text with converted syntax and null treatment, and only
            // its getFormula() result is kept for the condition.
            Formula boolstyleformula = new Formula(df.getText(), EnumConverter.toFormulaSyntax(df.getSyntax()), EnumConverter.toFormulaNullTreatment(df.getFormulaNullTreatment()));
            rtResetScopeStep = RunningTotalConditionProperty.ofFormula(boolstyleformula.getFormula());
            break;

        default:
            logger.error("Failed to get running total reset condition");
            // Any other kind value is logged and raises IllegalArgumentException; no command has
            // been built at that point.
            throw new IllegalArgumentException();
        }
        com.dranetor.reports.common.CommonUtil.Assert.check(rtResetScopeStep != null);
        RunningTotalConditionProperty rtWhileReadingStep;
        // The evaluate condition uses the same four kinds and the same resolution as the reset
        // condition.
        switch (evalTimeClause.value())
        {
        case 0:
            rtWhileReadingStep = RunningTotalConditionProperty.createEmpty();
            break;

        case 1:
            IField evalTimeField = (IField)evalTimeObj;
            ISummaryField rtEvalTimeSummary = null;
            if (evalTimeField instanceof ISummaryField)
            {
                rtEvalTimeSummary = (ISummaryField)evalTimeField;
                IGroup summaryGroup = rtEvalTimeSummary.getGroup();
                SectionLayout rtEvalTimeGroupDef;
                if (summaryGroup == null)
                    rtEvalTimeGroupDef = reportDef.getReportAreaPair();
                else
                    rtEvalTimeGroupDef = reportDef.getGroupAreaPair(summaryGroup.getGroupIndex());
                evalTimeFormula = FieldSummaryEditor.createSummary(rtEvalTimeGroupDef, fields, rtEvalTimeSummary);
            } else
            {
                evalTimeFormula = fields.lookupFieldByName(evalTimeField.getFormulaForm());
            }
            com.dranetor.reports.common.CommonUtil.Assert.check(evalTimeFormula != null);
            rtWhileReadingStep = RunningTotalConditionProperty.ofField(evalTimeFormula);
            break;

        case 2:
            IGroup rtEvalTimeGroup = (IGroup)evalTimeObj;
            SectionLayout.GroupAreaPair rtEvalTimeGroupDef = reportDef.getGroupAreaPair(rtEvalTimeGroup.getGroupIndex());
            rtWhileReadingStep = RunningTotalConditionProperty.ofSummary(rtEvalTimeGroupDef);
            break;

        case 3:
            IDataConditionFormula df = (IDataConditionFormula)evalTimeObj;
            Formula boolstyleformula = new Formula(df.getText(), EnumConverter.toFormulaSyntax(df.getSyntax()), EnumConverter.toFormulaNullTreatment(df.getFormulaNullTreatment()));
            rtWhileReadingStep = RunningTotalConditionProperty.ofFormula(boolstyleformula.getFormula());
            break;

        default:
            logger.error("Failed to get running total evaluate condition");
            throw new IllegalArgumentException();
        }
        // The summarized field must already exist; it is looked up only after both conditions are
        // resolved, so a bad condition is reported first.
        FieldDefinition2 runTotalFormulaObj = fields.lookupFieldByName(runTotalFormula.getFormulaForm());
        com.dranetor.reports.common.CommonUtil.Assert.check(runTotalFormulaObj != null);
        com.dranetor.reports.reportdefinition.SummaryOperation operation = EnumConverter.toSummaryOperation(field.getOperation());
        FieldDefinition2 secondaryFormula = null;
        // The secondary field is optional: when absent null is passed on, and when present it must
        // exist under its formula form.
        IField secondary = field.getSecondarySummarizedField();
        if (secondary != null)
        {
            secondaryFormula = fields.lookupFieldByName(secondary.getFormulaForm());
            com.dranetor.reports.common.CommonUtil.Assert.check(secondaryFormula != null);
        }
        // A new field takes the description's name; the edit path instead locates the existing
        // field.
        if (isNew)
        {
            String newRtName = field.getName();
            return RunningTotalCommand.create(report, newRtName, runTotalFormulaObj, operation, secondaryFormula, stepParam, rtResetScopeStep, rtWhileReadingStep);
        }
        // The existing running total is looked up by its long name in the JVM default locale, so
        // the lookup depends on that locale; a miss is logged and reported as FieldNotFound with
        // that name.
        String oldRtFormulaName = field.getLongName(Locale.getDefault());
        FieldDefinition2 oldRunningTotalFormulaObj = fields.lookupFieldByName(oldRtFormulaName);
        if (oldRunningTotalFormulaObj == null)
        {
            logger.error("Edit running total field failed because underlying field was not found");
            String errorParams[] = {
                oldRtFormulaName
            };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", errorParams);
        }
        // The found field is cast to RunningTotalField, so a field of another kind under that name
        // fails the cast.
        return EditRunningTotalCommand.create(report, (RunningTotalField)oldRunningTotalFormulaObj, runTotalFormulaObj, operation, secondaryFormula, stepParam, rtResetScopeStep, rtWhileReadingStep);
    }

    public void add(AddObjectRequest req, String objectID)
        throws CrystalException
    {
        validateName(objectID);
        // The request object is cast to IRunningTotalField, and a null one is stopped by
        // Assert.check before building.
        IRunningTotalField newObject = (IRunningTotalField)req.getReqObject();
        com.dranetor.reports.common.CommonUtil.Assert.check(newObject != null);
        com.dranetor.reports.reportdefinition.Command newRt = buildRunningTotal(newObject, true);
        com.dranetor.reports.common.CommonUtil.Assert.check(newRt != null);
        executeCommand(newRt);
    }

    public void remove(RemoveObjectRequest req, String objectID)
        throws CrystalException
    {
        validateName(objectID);
        // Only the name is read from the description; the delete command receives nothing else.
        IRunningTotalField oldObject = (IRunningTotalField)req.getReqObject();
        String fieldName = oldObject.getName();
        executeCommand(DeleteRunningTotalCommand.create(report, fieldName));
    }

    public void modify(ModifyObjectRequest req, String objID)
        throws CrystalException
    {
        validateName(objID);
        IRunningTotalField newObject = (IRunningTotalField)req.getReqObject();
        // Edits reuse the builder with isNew false, which finds the existing field by its long
        // name and returns an edit command.
        com.dranetor.reports.reportdefinition.Command newRt = buildRunningTotal(newObject, false);
        com.dranetor.reports.common.CommonUtil.Assert.check(newRt != null);
        executeCommand(newRt);
    }
}
