package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;

public class NewSubreportLinkCommand extends SubreportLinkCommand {

	private ParameterCommand parameterCommand;

	static public Command create(
		ReportDocument owner,
		String linkParameterName,
		FieldDefinition2 parentField,
		FieldDefinition2 subreportField,
		ReportDocument subreport)
		throws InvalidArgumentException {
		// subreportField may be null. In that case no formula command is ever created.
		if (owner == null
			|| linkParameterName == null
			|| parentField == null
			|| subreport == null)
			throw new InvalidArgumentException();
		SubreportLinkCommand command =
			new NewSubreportLinkCommand(
				owner,
				linkParameterName,
				parentField,
				subreportField,
				subreport);
		// At this point parameterCommand is still null, so the duplicate-name check in validate is
		// skipped.
		command.validate();
		return command;
	}

	private NewSubreportLinkCommand(
		ReportDocument owner,
		String linkParameterName,
		FieldDefinition2 parentField,
		FieldDefinition2 subreportField,
		ReportDocument subreport) {

		super(
			owner,
			"NewSubreportLinkCommand",
			linkParameterName,
			parentField,
			subreportField,
			subreport);
	}

	/**
	* Overrides the base validate. Checks that (1) the link doesn't exist, (2)
	* the source field is valid and (3) the parent and subreport fields fit
	* the parameter, if it already exists.
	*/
	public void validate() throws InvalidArgumentException {
		super.validate();

		// if there's already a link using this parameter then fail
		SubreportLinkCommand.validator.validateLinkAbsent(
			owner.getReportDefinition(),
			(getSubreportObject().getFormulas()),
			parameterName);

		// check if field is valid
		SubreportLinkCommand.validator.validateField(getDocument(), sourceField);

		// make sure the assignment of this field to the parameter is valid
		ParameterFieldDefinition parameter = getParameterField();
		if (parameter != null) {
			// Each field is resolved in its own report's field set before the type checks. An
			// absent field is passed on as null.
			FieldDefinition2 realSourceField = null;
			FieldDefinition2 realSubreportField = null;
			if (sourceField != null)
				realSourceField = sourceField.resolveIn(getParentFields());
			if (subreportField != null)
				realSubreportField =
					subreportField.resolveIn(getSubreportFields());
			SubreportLinkCommand.validator.validateFieldType(parameter, realSourceField);
			SubreportLinkCommand.validator.validateFieldType(parameter, realSubreportField);
		}

		// check that the name of the new parameter is not taken
		if (parameterCommand != null)
			parameterCommand.checkNameNotDuplicate();
	}

	/**
	* overrides the base initNodes in order to create the parameter command
	* (and, with a subreport field, the formula command) when the link has
	* no parameter yet.
	*/
	protected void initNodes() throws CrystalException {
		// On the first pass parameterCommand is not yet built, so the name check waits for
		// applyLinks.
		validate();
		// A parameter command is built only when the subreport has no parameter by this name. An
		// existing parameter is reused, and no formula text is changed.
		if (this.getParameterField() == null) {
			parameterCommand = createSubreport();
			parameterCommand.prepare();
			if (subreportField != null)
				nestedCommand = createFormula();
		}
		super.initNodes();
	}

	/**
	* overrides the base applyLinks in order to execute the parameter command.
	*/
	protected void apply() throws CrystalException {
		// Validation runs again here, and this time the new parameter's name is checked as well.
		validate();
		// The parameter is added before the base part runs. refreshLinks undoes in reverse order
		// and reapplyLinks redoes in this order, so the two steps stay mirrored.
		if (parameterCommand != null)
			parameterCommand.execute();
		super.apply();
	}

	/**
	* Overrides the base refreshLinks in order to undo the parameter command
	* after the base part.
	*/
	protected void unapply() throws CrystalException {
		super.unapply();

		if (parameterCommand != null)
			parameterCommand.undo();
	}

	/**
	* overrides the base reapplyLinks in order to re-execute the
	* parameter command.
	*/
	protected void redo() throws CrystalException {
		if (parameterCommand != null)
			parameterCommand.redo();
		super.redo();
	}

	/**
	* Overrides the base releaseNodes in order to clean up the report command
	* being held
	*/
	protected void release() {
		if (parameterCommand != null) {
			// The reference is cleared so that later calls in this class skip the released
			// command.
			parameterCommand.release();
			parameterCommand = null;
		}
		super.release();
	}

	//
	// implementation
	//

	/**
	* creates a command that sets the text of a report formula so that it
	* refers to the link subreport field.
	*/
	private ChangeFormulaTextCommand createFormula()
		throws InvalidArgumentException {
		FieldDefinition2 formulaField = getSubreportFields().findField(subreportField);
		ReportDefinition formulaContainer = owner.getReportDefinition();
		CommonUtil.Assert.check(formulaContainer != null);
		// The field's alternate-formula flag picks which formula of the owning report is
		// rewritten.
		ReportFormula formula =
			(formulaField.usesAlternateFormula() ? formulaContainer.getGroupSelectionFormula() : formulaContainer.getRecordSelectionFormula());
		CommonUtil.Assert.check(formula != null);
		String formulaText = buildFormulaTextWithField(formula, formulaField);
		return (ChangeFormulaTextCommand) ChangeFormulaTextCommand.createChangeTextCommand(
			owner,
			formula,
			formulaText,
			FormulaInfo.Syntax.crystalSyntax,
			formula.getNullTreatment());
	}

	/**
	* creates the command that adds the discrete parameter for this link.
	*/
	private ParameterCommand createSubreport()
		throws InvalidArgumentException {
		String parameterOwningReport = this.parameterName;
		// The parameter type comes from the source field as found in this report. Types unsuitable
		// for a parameter fall back to the default parameter type.
		ValueType parameterType = getReportDefinition().getFormatProperties().findField(sourceField)
			.getValue();
		if (parameterType.isUnsuitableForParameter())
			parameterType = ValueType.defaultParameterType;
		return (ParameterCommand) ParameterCommand.createDiscreteParameter(
			owner,
			this.parameterName,
			parameterOwningReport,
			parameterType);
	}
}
