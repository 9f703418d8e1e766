/*
 * Checks, lists, adds, changes and removes the formulas of one report document: formula fields,
 * SQL expression fields, the record selection formula and custom functions. Each public instance
 * method first passes the session id to validateName, then works on the document held in the
 * inherited reportDef field. checkFormula and checkNewFormula send text to
 * ReportDefinition.checkSqlExpression or checkFormula. checkFormula packs the result into a
 * PropertyBag and throws on failure, while checkNewFormula returns errors inside a FormulaResult.
 * The static helpers getFormulaName, getFormulaKind and toFormatType turn an SDK formula into the
 * name, kind and condition context the checker takes. The add, remove, modify and rename methods
 * build report-definition commands and pass them to executeCommand, and the modify methods first
 * find the existing field and raise FieldNotFound when it is absent.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.FormulaConverter;
import com.torvevia.reports.sdk.converter.ReportTypeConverter;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.FormulaLanguageRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyFilterRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaLanguageFunctionArgumentObject;
import com.dranetor.reports.formulas.FormulaLanguageFunctionObject;
import com.dranetor.reports.formulas.FormulaLanguageObject;
import com.dranetor.reports.formulas.FormulaLanguageFunctionFilter;
import com.dranetor.reports.reportdefinition.ChangeCustomFunctionNameCommand;
import com.dranetor.reports.reportdefinition.NewCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.CustomFunctionField;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ChangeSQLExpressionTextCommand;
import com.dranetor.reports.reportdefinition.NewSqlExpressionCommand;
import com.dranetor.reports.reportdefinition.FormulaEvaluationException;
import com.dranetor.reports.reportdefinition.DeleteCustomFunctionCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.ConditionContext;
import com.dranetor.reports.reportdefinition.DeleteSQLExpressionCommand;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.DeleteFormulaCommand;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.CustomFunctions;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaError;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.RunningtotalConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectReplacementConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.PictureFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.formulaservice.FormulaError;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObjects;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.formulaservice.IFormulaLanguageFunctionFilter;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;

/**
 * Handles requests for formula fields, SQL expression fields, the record
 * selection formula and custom functions.
 */
public class FormulaRequestHandler extends ReportObjectHandler
{
    /**
     * Each call builds a new handler over the given document and adds nothing beyond calling the
     * constructor. Because that constructor is private, this factory is the only way to obtain an
     * instance.
     */
    public static FormulaRequestHandler create(ReportDocument reportDef) throws CrystalException 
    {
        return new FormulaRequestHandler(reportDef);
    }
    
    private FormulaRequestHandler(ReportDocument reportDef) throws CrystalException
    {
        // Hands the document to ReportObjectHandler. Every request method here reaches the report
        // through the inherited reportDef field, and uses the inherited locale and logger in its
        // error paths.
        super(reportDef);
        return;
    }
    
    /**
     * Checks a formula.
     * If the formula that we are evaluating is a FormulaField, then the 
     * new field is contained in the NewFormulaField property.
     * If the named field already exists, the DependeeList property holds
     * the formula fields that it depends on.
     * 
     * @param request     the handler to the request object
     * @param sessionId   the sessionId of the request
     * @return the result property bag object
     * @throws CrystalException Unable to complete the formula checking
     */
    public PropertyBag checkFormula(CheckFormulaRequest request, String sessionId)
        throws CrystalException, ReportSDKException
    {
        // Runs before the report is read or the bag is built, as in every public request method of
        // this class, so anything it throws stops the request before any result exists.
        validateName(sessionId);

        ReportDefinition rf = reportDef.getReportDefinition();
        
        // The syntax alone picks the branch. SQL goes to checkSqlExpression and can only produce
        // NewFormulaField. Every other value, null included, goes to checkFormula, which can also
        // produce DependeeList.
        FormulaSyntax syntax = request.getSyntax();
        
        PropertyBag propertyBag = new PropertyBag();

        if (syntax == FormulaSyntax.SQL)
        {
            try
            {
                // The returned field supplies the expression text, byte size and value type copied
                // below, and ReportTypeConverter turns the value type into the SDK FieldValueType.
                // A failing check surfaces as FormulaEvaluationException and is rethrown in the
                // catch below.
                SqlExpressionField field = rf.checkSqlExpression(request.getFormula());
                
                IFormulaField newFormulaField = new FormulaField();
                newFormulaField.setText(field.getSqlExpression());
                newFormulaField.setSyntax(syntax);
                newFormulaField.setLength(field.getSizeInBytes());
                newFormulaField.setType(ReportTypeConverter.toFieldValueType(field.getValueType()));
                // This is the same option value checkNewFormula sets for a SQL expression, so both
                // check methods report SQL expressions alike.
                newFormulaField.setOptions(2);
                propertyBag.put("NewFormulaField", newFormulaField);
            }
            catch (FormulaEvaluationException ex)
            {
                // A failed check is thrown, not returned: ReportSDKServerException carries a fixed
                // code and the message localized to the inherited locale. checkNewFormula records
                // the same kind of failure as a FormulaError in its result instead.
                throw new ReportSDKServerException(-2147217383, ex.getLocalizedMessage(locale));
            }
        }
        else
        {
            try
            {
                FieldDefinition formulaField;
                // Starts as REPORT_FORMULA and switches to CUSTOM_FUNCTION only when the name
                // matches an existing custom function. The kind then decides both what
                // checkFormula checks and whether NewFormulaField is added to the bag.
                FieldDefinition.FormulaType option = FieldDefinition.FormulaType.REPORT_FORMULA;

                // Fixed to DEFAULT. This path reads no null treatment from the request, whereas
                // checkNewFormula converts the formula's own setting.
                FormulaInfo.NullTreatment nullTreatment = FormulaInfo.NullTreatment.DEFAULT;
                String fieldName = request.getFieldName();
                // Holds the existing field found by name, or null when the lookup misses. It is
                // not passed to the checker; it is read again only to choose the kind and to build
                // DependeeList.
                Object dependentField;
                // A "{@Name}" reference is stripped to its bare name and looked up with
                // getFormulaFieldByName, the same lookup modifyFormulaField uses. For example,
                // "{@Total}" has length 8, and substring(2, 7) gives "Total". Any other name is
                // passed whole to getCustomFunctionFieldByName. getFieldName() must not be null on
                // this path.
                if (fieldName.startsWith("{@") && fieldName.endsWith("}"))
                {
                    String formulaFieldName = fieldName.substring(2, fieldName.length() - 1);
                    dependentField = rf.getFieldManager().getFormulaFieldByName(formulaFieldName);
                }
                else
                {
                    // getCustomFunctionFieldByName is the lookup modifyCustomFunction uses for
                    // custom functions. A match switches the kind to CUSTOM_FUNCTION, which is the
                    // kind getFormulaKind gives an ICustomFunction. In that case no NewFormulaField
                    // is returned.
                    dependentField = rf.getFieldManager().getCustomFunctionFieldByName(request.getFieldName());
                    if (dependentField != null)
                    {
                        option = FieldDefinition.FormulaType.CUSTOM_FUNCTION;
                    }
                }
                // Only the kind, text, syntax and null treatment reach the checker. The name,
                // condition context, context object and context name are all null, whereas
                // checkNewFormula fills them from the request, so the field found above is not
                // handed to the check.
                formulaField = rf.checkFormula(null, option, null, request.getFormula(), EnumConverter.toFormulaSyntax(syntax), nullTreatment, null, null);

                if (option == FieldDefinition.FormulaType.REPORT_FORMULA)
                {
                    // The copied text, byte size and value type are the ones the checker reports
                    // for the checked text, and the syntax is the one the request gave.
                    IFormulaField newFormulaField = new FormulaField();

                    newFormulaField.setText(formulaField.getText());
                    newFormulaField.setSyntax(syntax);
                    newFormulaField.setLength(formulaField.getSizeInBytes());
                    newFormulaField.setType(ReportTypeConverter.toFieldValueType(formulaField.getValueType()));

                    int options = 0;
                    // Option bit 2 is set here only when isRecurring() is true, whereas the SQL branch sets
                    // it unconditionally.
                    if (formulaField.isRecurring())
                    {
                        options |= 2;
                    }
                    newFormulaField.setOptions(options);
                    
                    propertyBag.put("NewFormulaField", newFormulaField);
                }
                
                // The dependee list is built from the existing field found by name, not from the
                // formula text that was just checked. It is only built when that field was found
                // and the checked formula's getValueType().isNumeric() is false. A bag without
                // DependeeList therefore means one of those conditions failed, not that the field
                // has no dependees.
                if ((dependentField != null) && (formulaField != null) && (!formulaField.getValueType().isNumeric()))
                {
                    // Collects getFormulaForm names. collectDependees adds each name once, in the
                    // order the walk first reaches it.
                    Strings list = new Strings();
                    // Walks indirect dependees as well as direct ones, starting from the existing
                    // field's own dependencies. The field itself is added only if a reference
                    // cycle leads back to it.
                    collectDependees((FieldDefinition)dependentField, list);
                    
                    // keep only formula field references
                    for (int i = list.size() - 1; i >= 0; i--)
                    {
                        if (!list.getString(i).startsWith("{@"))
                        {
                            // The loop runs from the end because removing index i shifts only
                            // later entries, which are already visited. Example: ["{@A}", "B",
                            // "{@C}"] keeps index 2, removes "B" at index 1, keeps index 0 and
                            // ends as ["{@A}", "{@C}"].
                            list.remove(i);
                        }
                    }
                    
                    // Set only on this path. The list can be empty when no collected dependee
                    // starts with {@.
                    propertyBag.put("DependeeList", list);
                }
            }
            catch (FormulaException ex)
            {
                // Uses the same code as the SQL branch. Only FormulaException is converted, so any
                // other exception from the lookups or the checker propagates unchanged.
                throw new ReportSDKServerException(-2147217383, ex.getLocalizedMessage(locale));
            }
        }
        return propertyBag;
    }
    
    /**
     * Depth-first walk over the FieldDefinition nodes of a formula that follows only the kinds
     * REPORT_FORMULA and CUSTOM_FUNCTION. A name is added before its own dependees are walked. A
     * name already in the list is neither added nor walked again, so a shared dependee appears once
     * and a reference cycle stops instead of recursing without end.
     */
    private void collectDependees(FieldDefinition formulaField, Strings dependees)
    {
        // Only direct dependencies come from each field, and depth comes from the recursion below,
        // so the call stack grows with the longest chain of formula and custom-function
        // references.
        for (Object node : formulaField.getDirectDependencies())
        {
            // Dependency nodes that are not FieldDefinition are skipped and their contents are
            // never visited.
            if ((node instanceof FieldDefinition))
            {
                FieldDefinition newField = (FieldDefinition)node;
                // Fields of any other FormulaType are neither listed nor walked, so their own
                // dependencies never reach the list.
                if ((newField.getFormulaType() == FieldDefinition.FormulaType.REPORT_FORMULA) || (newField.getFormulaType() == FieldDefinition.FormulaType.CUSTOM_FUNCTION))
                {
                    String fieldName = newField.getFormulaForm();
                    // Example: the root depends on B and C, and B depends on C. B is added and
                    // walked, C is added under B, and back at the root C is already present and
                    // skipped. The list ends as [B, C].
                    if (!dependees.contains(fieldName))
                    {
                        dependees.add(fieldName);
                        collectDependees(newField, dependees);
                    }
                }
            }
        }
    }
    /**
     * Resolves the object a formula is checked against. Without a container, the name is looked up
     * in the report and kept only if it is a ReportObject. With a container, the container must be
     * a CrossTabReportObject, and the name is resolved inside it by CrossTabModifier. A null
     * formula name, a lookup that misses, or an object of the wrong type gives null.
     */
    private final ReportObject findFormulaTarget(String formulaName, String containerName)
    {
        Object target = null;
        if (containerName == null)
        {
            if (formulaName != null)
            {
                target = reportDef.findNamedObject(formulaName);
            }
            if ((target != null) && ((target instanceof ReportObject)))
            {
                return (ReportObject)target;
            }
            return null;
        }
        // The container is looked up even when formulaName is null; the null check below then
        // gives null anyway.
        Object oContainer = reportDef.findNamedObject(containerName);
        if (((oContainer != null) && (oContainer instanceof CrossTabReportObject)) && (formulaName != null))
        {
            // Resolution inside the cross-tab is left to CrossTabModifier, and whatever it returns
            // is passed back unchanged.
            return CrossTabModifier.resolveReportObject((CrossTabReportObject) oContainer, formulaName);
        }
        return null;
    }
    
    /**
     * This is the checkNewFormula method.
     * If the formula that we are evaluating did not throw an exception, then the 
     * resulting FormulaErrors collection will not contain any errors. If it did
     * throw an exception, then the errors will describe the problem.
     * 
     * @param request     the handler to the request object
     * @param sessionId   the sessionId of the request
     * @return the formula result
     * @throws CrystalException Unable to complete the formula checking
     */
    public FormulaResult checkNewFormula(CheckFormulaNewRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        ReportDefinition rf = reportDef.getReportDefinition();

        // One result object is returned on every path. Success sets the value type and options, a
        // caught failure adds one FormulaError, and a null field leaves it as constructed.
        FormulaResult result = new FormulaResult();
        IFormula formula = request.getFormula();
        FormulaSyntax syntax = formula.getSyntax();
        
        String contextObjectName = request.getContextObjectName();
        // Both the resolved object and the raw name go to checkFormula, so the name still reaches
        // the checker when findFormulaTarget gives null.
        ReportObject contextObject = findFormulaTarget(contextObjectName,request.getContainerObjectName());

        // Verify if the field is a sql expression field.
        if ((syntax == FormulaSyntax.SQL) && (formula instanceof IFormulaField))
        {
            try
            {
                // No field object is built here, unlike checkFormula's SQL branch; only the value
                // type and options are reported back.
                SqlExpressionField field = rf.checkSqlExpression(formula.getText());
                // A null field leaves the value type and options unset and adds no error, so the
                // result looks like a successful check with nothing filled in.
                if (field != null)
                {
                    result.setFormulaValueType(ReportTypeConverter.toFormulaValueType(field.getFormulaValueType()));
                    result.setOptions(2);
                }
            }
            catch (FormulaEvaluationException ex)
            {
                // No position is read from FormulaEvaluationException, so the error's start and
                // end are both 0 and a caller gets the message without a span.
                FormulaErrors errors = result.getFormulaErrors();
                IFormulaError error = new FormulaError();
                error.setErrorMessage(ex.getLocalizedMessage(locale));
                error.setStartLocation(0);
                error.setEndLocation(0);
                errors.add(error);
            }
        }
        else
        {
            try
            {
                // The checker gets the name, kind and condition context that the static helpers
                // below derive from the formula's SDK type, plus the formula's own null treatment
                // and the context object. For a filter, the name and condition context are both
                // null.
                FieldDefinition formulaField = rf.checkFormula(
                      getFormulaName(formula)
                    , getFormulaKind(formula)
                    , toFormatType(formula)
                    , formula.getText()
                    , EnumConverter.toFormulaSyntax(syntax)
                    , EnumConverter.toFormulaNullTreatment(formula.getFormulaNullTreatment())
                    , contextObject
                    , contextObjectName);
                if (formulaField != null)
                {
                    result.setFormulaValueType(ReportTypeConverter.toFormulaValueType(formulaField.getFormulaValueType()));
                    
                    int options = 0;
                    if (formulaField.isRecurring())
                    {
                        options |= 2;
                    }
                    result.setOptions(options);
                }
            }
            catch (FormulaException ex)
            {
                FormulaErrors errors = result.getFormulaErrors();
                IFormulaError error = new FormulaError();
                error.setErrorMessage(ex.getLocalizedMessage(locale, true));
                // Start and end locations come from the exception, so a caller can mark the
                // failing span in the formula text.
                error.setStartLocation(ex.getStartLocation());
                error.setEndLocation(ex.getEndLocation());
                errors.add(error);
            }
        }

        // A rejected formula caught above is reported inside the result rather than thrown; a
        // caller tells success from failure by whether getFormulaErrors() holds an entry.
        return result;
    }

    /**
     * Only formula fields and custom functions have a name here. Every other IFormula, including
     * filters and condition formulas, gives null, which checkNewFormula passes to the checker as
     * is.
     */
    static String getFormulaName(IFormula formula)
    {
        if ((formula instanceof IFormulaField))
            return ((IFormulaField)formula).getName();
        if ((formula instanceof ICustomFunction))
            return ((ICustomFunction)formula).getName();
        return null;
    }

    /**
     * The instanceof tests run in a fixed order and the first match wins: IConditionFormula, then
     * IDataConditionFormula, then IFormulaField, IFilter and ICustomFunction. Anything that
     * reaches no case gives null, such as a group-options value other than 0 or 1, an unmapped
     * data condition type or an unknown filter value. Example: a filter whose value() is 1 gives
     * GROUP_SELECTION.
     */
    static FieldDefinition.FormulaType getFormulaKind(IFormula formula)
    {
        if ((formula instanceof IConditionFormula))
            return FieldDefinition.FormulaType.FORMAT;
        ConditionFormulaType conditionFormulaType;
        if ((formula instanceof IDataConditionFormula))
        {
            IDataConditionFormula dataFormula = (IDataConditionFormula)formula;
            conditionFormulaType = dataFormula.getConditionFormulaType();
            // Casting through Object lets each instanceof compile whatever the static relation
            // between ConditionFormulaType and the tested type; toFormatType uses the same form.
            if ((Object)conditionFormulaType instanceof GroupOptionsConditionFormulaType)
            {
                switch (((GroupOptionsConditionFormulaType)(Object)conditionFormulaType).value())
                {
                    case 0:
                        return FieldDefinition.FormulaType.GROUP_NAME;
                    case 1:
                        return FieldDefinition.FormulaType.GROUP_ORDER;
                    default:
                        return null;
                }
            }
            // A data condition formula of any type not tested here falls to the final return null
            // and never reaches the IFormulaField test in the else branch.
            if ((Object)conditionFormulaType instanceof TopNConditionFormulaType)
                return FieldDefinition.FormulaType.TOP_N_VALUE;
            if ((Object)conditionFormulaType instanceof RunningtotalConditionFormulaType)
                return FieldDefinition.FormulaType.RUNNING_TOTAL_CONDITION;
        }
        else
        {
            if ((formula instanceof IFormulaField))
                return FieldDefinition.FormulaType.REPORT_FORMULA;
            FilterType filterType;
            if ((formula instanceof IFilter))
            {
                IFilter filter = (IFilter)formula;
                filterType = filter.getFilterType();
                // Checked before value() is called, so a filter without a type gives null rather
                // than a NullPointerException.
                if (filterType == null)
                {
                    return null;
                }
                // Values other than -1, 0, 1 and 2 match no case and fall out to the final return
                // null, the same result -1 gives.
                switch (filterType.value())
                {
                    case -1:
                        return null;
                    case 0:
                        return FieldDefinition.FormulaType.RECORD_SELECTION;
                    case 1:
                        return FieldDefinition.FormulaType.GROUP_SELECTION;
                    case 2:
                        return FieldDefinition.FormulaType.VIEW_TIME_RECORD_SELECTION;
                }
            }
            else if ((formula instanceof ICustomFunction))
            {
                return FieldDefinition.FormulaType.CUSTOM_FUNCTION;
            }
        }
        return null;
    }

    /**
     * Maps a condition formula's type and value() to the ConditionContext the checker takes. A
     * formula that is not an IConditionFormula gives null, and so does any type and value pair
     * without a case. Example: a FontColorConditionFormulaType with value 2 gives FONT_SIZE.
     */
    static ConditionContext toFormatType(IFormula formula)
    {
        if (!(formula instanceof IConditionFormula))
            return null;
        ConditionFormulaType conditionFormulaType = ((IConditionFormula)formula).getConditionFormulaType();

        if ((Object)conditionFormulaType instanceof BooleanFieldFormatConditionFormulaType)
            return ConditionContext.BOOLEAN_OUTPUT_FORMAT;
        if ((Object)conditionFormulaType instanceof BorderConditionFormulaType)
        {
            switch (((BorderConditionFormulaType)(Object)conditionFormulaType).value())
            {
                case 0:
                    return ConditionContext.BORDER_BACKGROUND_COLOUR;
                case 1:
                    return ConditionContext.BORDER_COLOUR;
                case 2:
                    return ConditionContext.BORDER_BOTTOM_LINE_STYLE;
                case 3:
                    return ConditionContext.BORDER_DROP_SHADOW;
                case 4:
                    return ConditionContext.BORDER_LEFT_LINE_STYLE;
                case 5:
                    return ConditionContext.BORDER_RIGHT_LINE_STYLE;
                case 6:
                    return ConditionContext.BORDER_TIGHT_HORIZONTAL;
                case 7:
                    return ConditionContext.BORDER_TOP_LINE_STYLE;
                default:
                    return null;
            }
        }
        if ((Object)conditionFormulaType instanceof CommonFieldFormatConditionFormulaType)
        {
            switch (((CommonFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
            {
                case 0:
                    return ConditionContext.DISPLAY_STRING;
                case 2:
                    return ConditionContext.COMMON_FIELD_FORMAT_2;
                // Value 1 has a label but no return, so, like any value other than 0 and 2, it
                // leaves the switch and reaches the final return null.
                case 1:
            }
        }
        else
        {
            if ((Object)conditionFormulaType instanceof DateFieldFormatConditionFormulaType)
            {
                switch (((DateFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
                {
                    case 0:
                        return ConditionContext.DATE_CALENDAR_TYPE;
                    case 1:
                        return ConditionContext.DATE_FIRST_SEPARATOR;
                    case 2:
                        return ConditionContext.DATE_ORDER;
                    case 3:
                        return ConditionContext.DATE_PREFIX_SEPARATOR;
                    case 4:
                        return ConditionContext.DATE_SECOND_SEPARATOR;
                    case 5:
                        return ConditionContext.DATE_SUFFIX_SEPARATOR;
                    case 6:
                        return ConditionContext.DATE_DAY_FORMAT;
                    case 7:
                        return ConditionContext.DATE_DAY_OF_WEEK_ENCLOSURE;
                    case 8:
                        return ConditionContext.DATE_DAY_OF_WEEK_POSITION;
                    case 9:
                        return ConditionContext.DATE_DAY_OF_WEEK_SEPARATOR;
                    case 10:
                        return ConditionContext.DATE_DAY_OF_WEEK_TYPE;
                    case 11:
                        return ConditionContext.DATE_ERA_TYPE;
                    case 12:
                        return ConditionContext.DATE_MONTH_FORMAT;
                    case 13:
                        return ConditionContext.DATE_SYSTEM_DEFAULT_TYPE;
                }
            }
            else
            {
                if ((Object)conditionFormulaType instanceof DateTimeFieldFormatConditionFormulaType)
                {
                    switch (((DateTimeFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
                    {
                        case 0:
                            return ConditionContext.DATE_TIME_ORDER;
                        case 1:
                            return ConditionContext.DATE_TIME_SEPARATOR;
                    }
                }
                else
                {
                    if ((Object)conditionFormulaType instanceof FontColorConditionFormulaType)
                    {
                        switch (((FontColorConditionFormulaType)(Object)conditionFormulaType).value())
                        {
                            case 0:
                                return ConditionContext.FONT_COLOUR;
                            case 1:
                                return ConditionContext.FONT_NAME;
                            case 2:
                                return ConditionContext.FONT_SIZE;
                            case 3:
                                return ConditionContext.FONT_STRIKEOUT;
                            case 4:
                                return ConditionContext.FONT_STYLE;
                            case 5:
                                return ConditionContext.FONT_UNDERLINE;
                        }
                    }
                    else
                    {
                        if ((Object)conditionFormulaType instanceof NumericFieldFormatConditionFormulaType)
                        {
                            switch (((NumericFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
                            {
                                case 0:
                                    return ConditionContext.ALLOW_FIELD_CLIPPING;
                                case 1:
                                    return ConditionContext.CURRENCY_POSITION;
                                case 2:
                                    return ConditionContext.CURRENCY_SYMBOL;
                                case 3:
                                    return ConditionContext.CURRENCY_SYMBOL_FORMAT;
                                case 4:
                                    return ConditionContext.DECIMAL_SYMBOL;
                                case 5:
                                    return ConditionContext.REVERSE_SIGN;
                                case 6:
                                    return ConditionContext.SUPPRESS_IF_ZERO;
                                case 7:
                                    return ConditionContext.LEADING_ZERO;
                                case 8:
                                    return ConditionContext.DECIMAL_PLACES;
                                case 9:
                                    return ConditionContext.NEGATIVE_FORMAT;
                                case 10:
                                    return ConditionContext.ONE_CURRENCY_SYMBOL_PER_PAGE;
                                case 11:
                                    return ConditionContext.ROUNDING_FORMAT;
                                case 12:
                                    return ConditionContext.THOUSAND_SYMBOL;
                                case 13:
                                    // Value 13 returns null explicitly, the same result an
                                    // unlisted value gets by falling out of the switch.
                                    return null;
                                case 14:
                                    return ConditionContext.NUMERIC_FIELD_FORMAT_14;
                            }
                        }
                        else
                        {
                            if ((Object)conditionFormulaType instanceof ObjectFormatConditionFormulaType)
                            {
                                switch (((ObjectFormatConditionFormulaType)(Object)conditionFormulaType).value())
                                {
                                    case 0:
                                        return ConditionContext.OBJECT_CSS_CLASS;
                                    case 1:
                                        return ConditionContext.OBJECT_CAN_GROW;
                                    case 2:
                                        return ConditionContext.OBJECT_CLOSE_AT_PAGE_BREAK;
                                    case 3:
                                        return ConditionContext.OBJECT_KEEP_TOGETHER;
                                    case 4:
                                        return ConditionContext.OBJECT_SUPPRESS;
                                    case 5:
                                        return ConditionContext.OBJECT_HORIZONTAL_ALIGNMENT;
                                    // No case exists for value 6, so it falls out to the final
                                    // null along with any value above 8.
                                    case 7:
                                        return ConditionContext.OBJECT_TOOL_TIP;
                                    // Object format value 8 and section area value 10 both map to
                                    // ConditionContext.SECTION_UNDERLAY.
                                    case 8:
                                        return ConditionContext.SECTION_UNDERLAY;
                                }
                            }
                            else
                            {
                                if ((Object)conditionFormulaType instanceof PictureFormatConditionFormulaType)
                                {
                                    // Only value 0 is mapped; any other picture value drops to the
                                    // final null.
                                    if (((PictureFormatConditionFormulaType)(Object)conditionFormulaType).value() == 0)
                                    {
                                        return ConditionContext.PICTURE_GRAPHIC_LOCATION;
                                    }
                                }
                                else
                                {
                                    if ((Object)conditionFormulaType instanceof ObjectReplacementConditionFormulaType)
                                    {
                                        if (((ObjectReplacementConditionFormulaType)(Object)conditionFormulaType).value() == 0)
                                        {
                                            return ConditionContext.OBJECT_REPLACEMENT_0;
                                        }
                                        if (((ObjectReplacementConditionFormulaType)(Object)conditionFormulaType).value() == 1)
                                        {
                                            return ConditionContext.OBJECT_REPLACEMENT_1;
                                        }
                                        // This branch and the subreport branch below return null
                                        // themselves for values other than 0 and 1, rather than
                                        // falling out to the end.
                                        return null;
                                    }
                                    if ((Object)conditionFormulaType instanceof SubreportObjectConditionFormulaType)
                                    {
                                        if (((SubreportObjectConditionFormulaType)(Object)conditionFormulaType).value() == 0)
                                        {
                                            return ConditionContext.SUBREPORT_ON_DEMAND_CAPTION;
                                        }
                                        if (((SubreportObjectConditionFormulaType)(Object)conditionFormulaType).value() == 1)
                                        {
                                            return ConditionContext.SUBREPORT_PREVIEW_TAB_CAPTION;
                                        }
                                        return null;
                                    }
                                    if ((Object)conditionFormulaType instanceof SectionAreaFormatConditionFormulaType)
                                    {
                                        switch (((SectionAreaFormatConditionFormulaType)(Object)conditionFormulaType).value())
                                        {
                                            case 0:
                                                return ConditionContext.SECTION_BACK_COLOUR;
                                            case 1:
                                                return ConditionContext.SECTION_CSS_CLASS;
                                            case 2:
                                                return ConditionContext.SECTION_HIDE_FOR_DRILL_DOWN;
                                            case 3:
                                                return ConditionContext.SECTION_KEEP_TOGETHER;
                                            case 4:
                                                return ConditionContext.SECTION_NEW_PAGE_AFTER;
                                            case 5:
                                                return ConditionContext.SECTION_NEW_PAGE_BEFORE;
                                            case 6:
                                                return ConditionContext.SECTION_PRINT_AT_BOTTOM_OF_PAGE;
                                            case 7:
                                                return ConditionContext.SECTION_RESET_PAGE_NUMBER_AFTER;
                                            case 8:
                                                return ConditionContext.SECTION_SUPPRESS;
                                            case 9:
                                                return ConditionContext.SECTION_SUPPRESS_IF_BLANK;
                                            case 10:
                                                return ConditionContext.SECTION_UNDERLAY;
                                        }
                                    }
                                    else
                                    {
                                        if ((Object)conditionFormulaType instanceof StringFieldFormatConditionFormulaType)
                                        {
                                            switch (((StringFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
                                            {
                                                case 0:
                                                    return ConditionContext.READING_ORDER;
                                                case 1:
                                                    return ConditionContext.TEXT_FORMAT;
                                            }
                                        }
                                        else if ((Object)conditionFormulaType instanceof TimeFieldFormatConditionFormulaType)
                                        {
                                            switch (((TimeFieldFormatConditionFormulaType)(Object)conditionFormulaType).value())
                                            {
                                                case 0:
                                                    return ConditionContext.TIME_AM_PM_FORMAT;
                                                case 1:
                                                    return ConditionContext.TIME_AM_STRING;
                                                case 2:
                                                    return ConditionContext.TIME_PM_STRING;
                                                case 3:
                                                    return ConditionContext.TIME_HOUR_FORMAT;
                                                case 4:
                                                    return ConditionContext.TIME_HOUR_MINUTE_SEPARATOR;
                                                case 5:
                                                    return ConditionContext.TIME_MINUTE_FORMAT;
                                                case 6:
                                                    return ConditionContext.TIME_MINUTE_SECOND_SEPARATOR;
                                                case 7:
                                                    return ConditionContext.TIME_SECOND_FORMAT;
                                                case 8:
                                                    return ConditionContext.TIME_BASE;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A null here reaches checkFormula as a null condition context, the same value it receives
        // for a formula that is not a condition formula.
        return null;
    }


    /**
     * This is the getLanguageObjects method.
     * Returns the formula language functions matching the request's function
     * filter, or the keywords of the requested syntax.
     * 
     * @param request     the handler to the request object
     * @param sessionId   the sessionId of the request
     * @return the result object
     * @throws CrystalException Unable to complete the getLanguageObjects request
     */
    public FormulaLanguageObjects getLanguageObjects(FormulaLanguageRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);

        FormulaLanguageObjects results = new FormulaLanguageObjects();
        FormulaLanguageObject[] list;
        
        // The requested object type's value() picks the work: 0 lists functions, 1 lists keywords,
        // and 2 or any other value returns the empty collection at once.
        switch (request.getFormulaLanguageObjectType().value())
        {
            // default shares case 2's return, so an unknown object type is not an error and just
            // yields no objects.
            default:
            case 2:
                return results;
            case 0:
                IFormulaLanguageFunctionFilter filter = request.getFunctionFilter();
                // Without a filter, FormulaLanguageFunctionFilter is passed with its fields as constructed. A null syntax or
                // visible syntax on the filter stays null rather than being converted.
                FormulaLanguageFunctionFilter formulaLanguageFunctionFilter = new FormulaLanguageFunctionFilter();
                if (filter != null)
                {
                    // The name is copied as given; only the two syntax fields go through
                    // EnumConverter.
                    formulaLanguageFunctionFilter.name = filter.getName();
                    formulaLanguageFunctionFilter.syntax = ((filter.getSyntax() == null)?null:EnumConverter.toFormulaSyntax(filter.getSyntax()));
                    formulaLanguageFunctionFilter.visibleSyntax = ((filter.getVisibleSyntax() == null)?null:EnumConverter.toFormulaSyntax(filter.getVisibleSyntax()));
                }
                // The formula service supplies the matching functions. Each one is rebuilt as an
                // SDK object with its name, both syntax sets converted by ReportTypeConverter, and
                // a nested FormulaLanguageObjects of its arguments.
                FormulaLanguageFunctionObject[] functions = reportDef.getFormulaService().getFunctions(formulaLanguageFunctionFilter);
                for (int i = 0; i < functions.length; i++)
                {
                    // Written with the full package name because the simple name
                    // FormulaLanguageFunctionObject is imported for the formulas-package type read
                    // from the service.
                    com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject funcObj = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionObject();
                    funcObj.setName(functions[i].getName());
                    funcObj.setSyntaxes(ReportTypeConverter.toFormulaSyntaxes(functions[i].getSyntaxes()));
                    funcObj.setVisibleSyntaxes(ReportTypeConverter.toFormulaSyntaxes(functions[i].getVisibleSyntaxes()));
                    FormulaLanguageFunctionArgumentObject[] args = functions[i].getArgumentObjects();
                    FormulaLanguageObjects arguments = new FormulaLanguageObjects();
                    // Arguments keep the order getArgumentObjects() returns them in, and each one
                    // carries only a name and a converted value type.
                    for (int j = 0; j < args.length; j++)
                    {
                        com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject arg = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageFunctionArgumentObject();
                        arg.setName(args[j].getName());
                        arg.setFormulaValueType(ReportTypeConverter.toFormulaValueType(args[j].getFormulaValueType()));
                        arguments.add(arg);
                    }
                    funcObj.setArguments(arguments);
                    results.add(funcObj);
                }

                break;
            case 1:
                // Keywords are fetched for a null syntax and for the two named syntaxes. A null
                // syntax asks the service with null, and any other syntax, SQL included, leaves
                // list null and returns no keywords.
                FormulaSyntax syntax = request.getSyntax();
                if (syntax == null)
                {
                    list = reportDef.getFormulaService().getKeywords(null);
                }
                else if (syntax == FormulaSyntax.crystal)
                {
                    list = reportDef.getFormulaService().getKeywords(FormulaInfo.Syntax.crystalSyntax);
                }
                else if (syntax == FormulaSyntax.basic)
                {
                    list = reportDef.getFormulaService().getKeywords(FormulaInfo.Syntax.basicSyntax);
                }
                else
                {
                    list = null;
                }
                if (list != null)
                {
                    for (int i = 0; i < list.length; i++)
                    {
                        // Keywords carry only a name; no syntax or value type is copied.
                        com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject keyword = new com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObject();
                        keyword.setName(list[i].getName());
                        results.add(keyword);
                    }
                }
                break;
        }
        // Cases 0 and 1 both break to here, and results stays empty when the service returns
        // nothing.
        return results;
    }

    /**
     * Add an IFormulaField to the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the add formula field request
     */
    public void addFormulaField(AddObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        
        // The request object must be an IFormulaField; anything else fails this cast with
        // ClassCastException before any command runs.
        IFormulaField newFormulaField = (IFormulaField)request.getReqObject();
        // The field's syntax decides the command. SQL creates a SQL expression from the name and
        // text only, while every other syntax creates a report formula that also takes the
        // converted syntax and null treatment.
        if (newFormulaField.getSyntax() == FormulaSyntax.SQL)
        {
            executeCommand(NewSqlExpressionCommand.create(reportDef, newFormulaField.getName(), newFormulaField.getText()));
        }
        else
        {
            executeCommand(com.dranetor.reports.reportdefinition.NewFormulaCommand.createNewFormulaCommand(reportDef, newFormulaField.getName(), newFormulaField.getText(), 
                EnumConverter.toFormulaSyntax(newFormulaField.getSyntax())
             ,EnumConverter.toFormulaNullTreatment(newFormulaField.getFormulaNullTreatment())));
        }
    }

    /**
     * Remove an IFormulaField from the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the remove formula field request
     */
    public void removeFormulaField(RemoveObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        IFormulaField formulaField = (IFormulaField)request.getReqObject();
        // Only the name is sent. The syntax on the request object, not the stored field, decides
        // whether the SQL-expression or the formula delete command runs.
        if (formulaField.getSyntax() == FormulaSyntax.SQL)
        {
            executeCommand(DeleteSQLExpressionCommand.create(reportDef, formulaField.getName()));
        }
        else
        {
            executeCommand(DeleteFormulaCommand.create(reportDef, formulaField.getName()));
        }
    }

    /**
     * Modify an IFormulaField in the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the modify formula field request
     */
    public void modifyFormulaField(ModifyObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        IFormulaField newFormulaField = (IFormulaField)request.getReqObject();
        FormulaSyntax syntax = newFormulaField.getSyntax();
        
        ReportDefinition rf = reportDef.getReportDefinition();
        if (syntax == FormulaSyntax.SQL)
        {
            // The lookup depends on the syntax given in the request: SQL names go through
            // getSqlExpressionFieldByName, other names through getFormulaFieldByName. A name not
            // found by that lookup raises FieldNotFound with the name as its parameter, before any
            // change is applied.
            SqlExpressionField field = rf.getFieldManager().getSqlExpressionFieldByName(newFormulaField.getName());
            if(field == null)
            {
                // Logged before throwing; params holds the requested name for the FieldNotFound
                // message, as in the formula branch below.
                logger.error("SQL Expression Field was not found");
                String[] params = { newFormulaField.getName() };
                throw new SdkException(SdkMessages.getInstance(),"FieldNotFound",params);
            }
            // Only the found field and the new text go to the command; the SQL command takes no
            // syntax or null treatment.
            executeCommand(ChangeSQLExpressionTextCommand.create(reportDef, field, newFormulaField.getText()));
        }
        else
        {
            ReportFormula field = rf.getFieldManager().getFormulaFieldByName(newFormulaField.getName());
            if(field == null)
            {
                logger.error("FormulaField was not found");
                String[] params = { newFormulaField.getName() };
                throw new SdkException(SdkMessages.getInstance(),"FieldNotFound",params);
            }
            // Text, syntax and null treatment are all taken from the request object and handed to
            // the command together with the found ReportFormula.
            executeCommand(ChangeFormulaTextCommand.createChangeTextCommand(reportDef, field, newFormulaField.getText(), 
                   EnumConverter.toFormulaSyntax(syntax)
                  ,EnumConverter.toFormulaNullTreatment(newFormulaField.getFormulaNullTreatment())));
        }
    }

    /**
     * Modify the record selection formula of the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the modify record selection request
     */
   public void modifyRecordSelection(ModifyFilterRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        
        ReportDefinition rf = reportDef.getReportDefinition();
        // When getRecordSelectionFormula() returns null there is nothing to modify. FieldNotFound
        // is raised with a fixed label in place of a field name.
        ReportFormula formulaField = rf.getRecordSelectionFormula();
        if (formulaField == null) 
        {
            logger.error("Record Selection Formula was null");
            String[] params = { "Record Selection Formula" };
            throw new SdkException(SdkMessages.getInstance(),"FieldNotFound",params);
        }
        // The field's own getSyntax2() and getNullTreatment() are passed where modifyFormulaField
        // passes the request's syntax and null treatment, so only the text comes from the request.
        executeCommand(ChangeFormulaTextCommand.createChangeTextCommand(reportDef, formulaField, request.getFilterText(),
               formulaField.getSyntax2()
              ,formulaField.getNullTreatment()));
    }

    /**
     * Get the custom functions.
     *
     * @param sessionId The Id of the session in question.
     * @throws CrystalException 
     * @return CustomFunctions
     */
    public CustomFunctions getCustomFunctions(String sessionId) 
        throws CrystalException
    {
        validateName(sessionId);
        // A new FormulaConverter is created over this handler's document on every call, and its
        // getCustomFunctions result is returned directly.
        FormulaConverter converter = FormulaConverter.create(this.reportDef);
        return converter.getCustomFunctions();
    }

    /**
     * Add an ICustomFunction to the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the add CustomFunction request
     */
    public void addCustomFunction(AddObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        ICustomFunction newCustomFunction = (ICustomFunction)request.getReqObject();
        // SQL syntax is not special-cased here, unlike addFormulaField. Every custom function goes
        // to NewCustomFunctionCommand with its name, text and converted syntax, and no null
        // treatment is passed.
        executeCommand(NewCustomFunctionCommand.create(reportDef, newCustomFunction.getName(), newCustomFunction.getText(), EnumConverter.toFormulaSyntax(newCustomFunction.getSyntax())));
    }

    /**
     * Remove an ICustomFunction from the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the remove custom function request
     */
    public void removeCustomFunction(RemoveObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        ICustomFunction newCustomFunction = (ICustomFunction)request.getReqObject();
        // Removal is by name alone; the text and syntax on the request object are not read.
        executeCommand(DeleteCustomFunctionCommand.create(reportDef, newCustomFunction.getName()));
    }
    
    /**
     * The request's generic object must be a PropertyBag holding the old and new names, or the
     * cast fails with ClassCastException. No lookup comes before the command, so unlike the modify
     * methods this one raises no FieldNotFound of its own, and any handling of a missing old name
     * is left to ChangeCustomFunctionNameCommand.
     */
    public void renameObject(GenericRequest request, String sessionId)
    	throws CrystalException
    {
    	validateName(sessionId);
    	PropertyBag pb = (PropertyBag)request.getObject();
    	String oldName = pb.getStringValue("ModifyGeneric_OldName");
    	String newName = pb.getStringValue("ModifyGeneric_NewName");
    	Object oObject = null;
    	// Both names come from the ModifyGeneric_OldName and ModifyGeneric_NewName keys of the
    	// request's property bag and are passed to ChangeCustomFunctionNameCommand.create
    	// unchanged.
    	executeCommand(ChangeCustomFunctionNameCommand.create(this.reportDef, oldName, newName));
    }


    /**
     * Modify an ICustomFunction in the report.
     *
     * @param request the request object
     * @param sessionId the sessionId of the request
     * @throws CrystalException Unable to complete the modify custom function request
     */
    public void modifyCustomFunction(ModifyObjectRequest request, String sessionId)
        throws CrystalException
    {
        validateName(sessionId);
        ICustomFunction newCustomFunction = (ICustomFunction)request.getReqObject();
        
        ReportDefinition rf = reportDef.getReportDefinition();
        // This is the same getCustomFunctionFieldByName lookup checkFormula uses for names without
        // the {@ form. A missing function raises FieldNotFound before any change is applied. The
        // four-argument createCustomFunctionTextCommand takes no null treatment.
        CustomFunctionField customFunction = rf.getFieldManager().getCustomFunctionFieldByName(newCustomFunction.getName());
        if(customFunction == null)
        {
            logger.error("Custom Function was not found");
            String[] params = { newCustomFunction.getName() };
            throw new SdkException(SdkMessages.getInstance(),"FieldNotFound",params);
        }
        // The found CustomFunctionField is passed to the command rather than the name, together
        // with the request's text and converted syntax.
        executeCommand(ChangeFormulaTextCommand.createCustomFunctionTextCommand(reportDef, customFunction, newCustomFunction.getText(), EnumConverter.toFormulaSyntax(newCustomFunction.getSyntax())));
        return;
    }
}
