/*
 * Converts the formula-related parts of the engine's report definition into SDK objects: formula
 * and SQL expression fields, the group and record selection filters, condition formulas and custom
 * functions. Syntax and null treatment are mapped through ReportTypeConverter. The field, filter
 * and custom-function methods read the definition from the engine passed to create.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.CustomFunctionField;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.sdk.occa.report.data.CustomFunction;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;

/**
 * Converts formula fields, filters, condition formulas and custom functions.
 *
 */
public class FormulaConverter extends ConverterBase
{
    private FormulaConverter(final ReportDocument engine)
    {
        super(engine);
    }


    public static FormulaConverter create(ReportDocument engine)
    {
        return new FormulaConverter(engine);
    }


    /**
     * Get the fields under the ReportDefinition
     */
    Fields getFields()
    {
        // Formula fields come first, then SQL expression fields, each in index order.
        Fields fields = new Fields();
        FieldManagerBase root = engine.getReportDefinition().getFieldManager();
        int count = root.getFormulaFieldCount();
        for (int i = 0; i < count; i++)
        {
            // createFormulaField returns null for any other kind of field, and that result is
            // passed to add as it is.
            fields.add(createFormulaField(root.getFormulaField(i)));
        }

        count = root.getSqlExpressionFieldCount();
        for (int i = 0; i < count; i++)
        {
            fields.add(createFormulaField(root.getSqlExpressionField(i)));
        }
        return fields;
    }


    /**
     * Create IFilter from one of the two filter formulas of the report
     */
    IFilter getFilter(boolean mainReportFilter)
    {
        ReportFormula filter;
        ReportDefinition root = engine.getReportDefinition();
        // true selects the group selection formula and false the record selection formula; the
        // filter gets no name.
        if (mainReportFilter)
        {
            filter = root.getGroupSelectionFormula();
        }
        else
        {
            filter = root.getRecordSelectionFormula();
        }
        // The selected formula must not be null, since its text is read directly.
        IFilter iFilter = createFilter(null, filter.getText());
        iFilter.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(filter.getNullTreatment()));
        return iFilter;
    }


    /**
     * Helper to create IFilter
     */
    static IFilter createFilter(String name, String text)
    {
        IFilter filter = new Filter();
        filter.setName(name);
        // The text must not be null, because its length is read. Empty text is stored as null
        // rather than as an empty string.
        if (text.length() > 0)
        {
            filter.setText(text);
        }
        else
        {
            filter.setText(null);
        }
        return filter;
    }


    /**
     * Helper to return an IConditionFormula from a ReportFormula. If input is null, return null.
     *
     * @param conditionFormula formula for condition
     * @return condition formula
     */
    static IConditionFormula createConditionFormula(final ReportFormula conditionFormula)
    {
        if (conditionFormula == null)
        {
            // A missing formula gives null rather than an empty object.
            return null;
        }
        IConditionFormula formula = new ConditionFormula();
        formula.setText(conditionFormula.getText());
        formula.setSyntax(ReportTypeConverter.toFormulaSyntax(conditionFormula.getSyntax2()));
        formula.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(conditionFormula.getNullTreatment()));
        return formula;
    }


    /**
     * Helper to return an IDataConditionFormula from a ReportFormula. If input is null, an empty
     * formula is returned.
     *
     * @param conditionFormula formula for condition
     * @return condition formula
     */
    static IDataConditionFormula createDataConditionFormula(final ReportFormula conditionFormula)
    {
        IDataConditionFormula formula = new DataConditionFormula();
        if (conditionFormula == null)
        {
            // Unlike createConditionFormula, a null input gives an empty formula object with
            // nothing set, so callers always receive an object.
            return formula;
        }
        formula.setText(conditionFormula.getText());
        formula.setSyntax(ReportTypeConverter.toFormulaSyntax(conditionFormula.getSyntax2()));
        formula.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(conditionFormula.getNullTreatment()));
        return formula;
    }


    /**
     * Create FormulaField from a FieldDefinition2
     */
    private IFormulaField createFormulaField(final FieldDefinition2 sourceField)
    {
        // Returns null for anything that is neither a formula field nor a SQL expression field.
        if (!sourceField.isFormulaField() && !sourceField.isSqlField())
        {
            return null;
        }

        FormulaField formulaField = new FormulaField();
        // Properties shared by all fields are copied by the base class before the kind-specific
        // ones.
        super.populateField(formulaField, sourceField);

        if (sourceField.isSqlField())
        {
            // SQL expression fields take fixed settings: null treatment asException, SQL syntax,
            // and options 2, the same value the formula branch sets for recurring formulas.
            SqlExpressionField sqlExprField = (SqlExpressionField)sourceField;

            formulaField.setText(sqlExprField.getSqlExpression());
            formulaField.setFormulaNullTreatment(FormulaNullTreatment.asException);
            formulaField.setSyntax(FormulaSyntax.SQL);
            formulaField.setOptions(2);
            return formulaField;
        }

        // Every remaining field must be a ReportFormula for this cast.
        ReportFormula cbFormulaField = (ReportFormula)sourceField;

        FormulaInfo.NullTreatment nullTreatment = cbFormulaField.getNullTreatment();

        formulaField.setText(cbFormulaField.getText());
        formulaField.setFormulaNullTreatment(ReportTypeConverter.toFormulaNullTreatment(nullTreatment));
        formulaField.setSyntax(ReportTypeConverter.toFormulaSyntax(cbFormulaField.getSyntax2()));

        // Options start at 0 and gain 2 only for recurring formulas, so a non-recurring formula
        // gets 0.
        int options = 0;
        if (cbFormulaField.isRecurring())
        {
            options |= 2;
        }

        formulaField.setOptions(options);

        return formulaField;
    }

    /**
     * Extracts Custom Functions
     */
    public CustomFunctions getCustomFunctions()
    {
        CustomFunctions customFunctions = new CustomFunctions();

        FieldManagerBase root = engine.getReportDefinition().getFieldManager();
        final int nbCustomFunctions = root.getCustomFunctionFieldCount();
        for (int i = 0; i < nbCustomFunctions ; ++i)
        {
            // Copies the name, syntax and text of each custom function in index order; no null
            // treatment is set.
            CustomFunctionField cbCustomFunction = root.getCustomFunctionField(i);
            ICustomFunction correspondingCustomFunction = new CustomFunction();
            correspondingCustomFunction.setName(cbCustomFunction.getName());
            correspondingCustomFunction.setSyntax(ReportTypeConverter.toFormulaSyntax(cbCustomFunction.getSyntax2()));
            correspondingCustomFunction.setText(cbCustomFunction.getText());
            customFunctions.add(correspondingCustomFunction);
        }

        return customFunctions;
    }

}
