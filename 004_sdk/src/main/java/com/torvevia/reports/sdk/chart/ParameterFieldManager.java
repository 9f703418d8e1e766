/*
 * Applies parameter changes sent as add, modify and remove object requests to a report document,
 * and lists the parameters of a report and its subreports. Add, modify and remove each validate
 * the target report name, then build a definition command and run it through executeCommand.
 * Current-value changes are converted one element at a time and skipped when they equal the stored
 * values. Conversion has two layers: convertParameterValue and convertValue unwrap discrete, range
 * or constant wrappers, and toCrystalValue turns a raw Java object into a typed field value from
 * the declared field type and a time zone. saveParameter serves both adding and editing, choosing
 * a create or edit factory by value type.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.ParameterFieldConverter;
import com.torvevia.reports.sdk.converter.ReportTypeConverter;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.ModifyParameterCurrentValueCommand;
import com.dranetor.reports.reportdefinition.ParameterCommand;
import com.dranetor.reports.reportdefinition.PickList;
import com.dranetor.reports.reportdefinition.FieldManager;
import com.dranetor.reports.reportdefinition.EditParameterCommand;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.RemoveParameterCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SortMethod;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldValue;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ParameterFieldManager extends ReportObjectHandler
{
    /**
     * Private so that instances are made only through create.
     */
    private ParameterFieldManager(ReportDocument document)
            throws CrystalException
    {
        super(document);
    }


    public static ParameterFieldManager create(ReportDocument document)
            throws CrystalException
    {
        return new ParameterFieldManager(document);
    }


    /**
     * Replaces the current values of the parameter named in the request. A non-empty reportName
     * argument is validated in preference to the name carried by the field; a null or empty
     * argument falls back to the field's own report name.
     */
    public void modifyCurrentValues(ModifyObjectRequest request, String reportName)
            throws CrystalException
    {
        ParameterField parameterField = (ParameterField) request.getReqObject();
        Values values = parameterField.getCurrentValues();
        String fieldReportName = parameterField.getReportName();
        if (reportName != null && reportName.length() > 0)
        {
            validateName(reportName);
        }
        else
        {
            validateName(fieldReportName);
        }
        FieldValueType valueType = parameterField.getType();
        // The definition is looked up by the field's short name, unlike saveParameter, which edits
        // by long name; a parameter that does not already exist fails the Assert below.
        ParameterFieldDefinition fieldDefinition = reportDefinition.getReportDefinition().getFieldManager().findParameterField(parameterField.getName());
        Assert.check(fieldDefinition != null);
        // A missing or unknown type on the request is replaced by the type stored in the
        // definition, so values sent without a type are still converted, e.g. a bare 5 for a
        // number parameter.
        if (valueType == null || valueType == FieldValueType.unknownField)
        {
            valueType = ReportTypeConverter.toFieldValueType(fieldDefinition.getValueType());
        }
        // Values keep their request order; each may be discrete, range or constant, and
        // convertParameterValue throws IllegalArgumentException for any other kind.
        ArrayList newValues = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            newValues.add(convertParameterValue(valueType, values.getValue(i), reportContext.getTimeZone()));
        }
        // No command runs when the converted list matches the stored values element by element,
        // e.g. stored [5] and new [5]. When no stored list exists yet, valuesEqual returns false,
        // so a first assignment always runs the command.
        if (valuesEqual(newValues, reportDefinition.getDocumentProvider().getParameterState().getParameterValues(parameterField.getName())))
        {
            return;
        }
        // The command receives the converted list, not the request's Values object.
        executeCommand(ModifyParameterCurrentValueCommand.create(reportDefinition, parameterField.getName(), newValues));
    }


    /**
     * Compares position by position with the report's comparator. Lists of different length, or a
     * null stored list, count as different. Two nulls at the same position count as equal, and a
     * null against a value counts as different. Any RuntimeException from a comparison is treated
     * as a difference, so the caller writes the values rather than failing.
     */
    private boolean valuesEqual(List newValues, List currentValues)
    {
        if (currentValues != null && currentValues.size() == newValues.size())
        {
            ReportDefinition report = reportDefinition.getReportDefinition();
            try
            {
                for (int i = 0; i < currentValues.size(); i++)
                {
                    FieldValue current = (FieldValue) currentValues.get(i);
                    FieldValue updated = (FieldValue) newValues.get(i);
                    // Positions where both sides are null are skipped and do not end the loop.
                    if (current != null || updated != null)
                    {
                        if (current == null && updated != null || current != null && updated == null)
                        {
                            return false;
                        }
                        else if (current.compareTo(updated, report.getComparator()) != 0)
                        {
                            return false;
                        }
                    }
                }
                return true;
            }
            catch (RuntimeException e)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    /**
     * Builds one entry per report. The main report comes first, with an empty ReportName and
     * IsOnDemandSubreport false, followed by subreports in index order. All entries are wrapped in
     * a single bag under ParameterInfos.
     */
    public PropertyBag getParameterInfos(PropertyBag options)
            throws CrystalException
    {
        boolean includeOnDemand = options.getBooleanValue("IncludeOndemandSubreport");
        PropertyBags parameterInfos = new PropertyBags();
        boolean converterOption = true;
        ParameterFieldConverter mainReportConverter = ParameterFieldConverter.create(reportContext, converterOption);
        // The caller's option only decides which subreports are listed; every converter here is
        // set to true regardless of that option.
        mainReportConverter.setIncludeOnDemand(true);
        Fields fields = mainReportConverter.getParameterFields();
        PropertyBag mainReportInfo = new PropertyBag();
        mainReportInfo.put("ParameterFields", fields);
        mainReportInfo.put("ReportName", "");
        mainReportInfo.put("IsOnDemandSubreport", Boolean.FALSE);
        parameterInfos.add(mainReportInfo);
        ReportDefinition report = reportContext.getReportDefinition();
        int subreportCount = report.getSubreportCount();
        for (int index = 0; index < subreportCount; index++)
        {
            SubreportObject subreport = report.getSubreport(index);
            // For example, with the option false an on-demand subreport is skipped entirely, while
            // a regular subreport with two parameters gets an entry.
            if (includeOnDemand || !subreport.isOnDemand())
            {
                ParameterFieldConverter subreportConverter = ParameterFieldConverter.create(subreport.getSubreportObject(), converterOption);
                subreportConverter.setIncludeOnDemand(true);
                Fields subreportFields = subreportConverter.getParameterFields();
                // Subreports without parameters are left out, so the number of entries can be
                // smaller than the subreport count plus one.
                if (subreportFields.size() > 0)
                {
                    PropertyBag subreportInfo = new PropertyBag();
                    subreportInfo.put("ParameterFields", subreportFields);
                    subreportInfo.put("ReportName", subreport.getSubreportName());
                    subreportInfo.put("IsOnDemandSubreport", subreport.isOnDemand() ? Boolean.TRUE : Boolean.FALSE);
                    parameterInfos.add(subreportInfo);
                }
            }
        }
        PropertyBag result = new PropertyBag();
        result.put("ParameterInfos", parameterInfos);
        return result;
    }


    /**
     * Public static counterpart of convertParameterValue for discrete and range wrappers only. Any
     * other kind of value, including a constant, yields null rather than an exception. A range
     * whose bounds fromStartAndEndValues rejects with IllegalArgumentException also yields null.
     * The bounds are converted first, so a type mismatch still throws from toCrystalValue.
     */
    public static FieldValue convertValue(IValue value, FieldValueType valueType, TimeZone timeZone)
            throws CrystalException
    {
        if (value instanceof IParameterFieldDiscreteValue)
        {
            IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue) value;
            return toCrystalValue(valueType, discreteValue.getValue(), timeZone);
        }
        if (value instanceof IParameterFieldRangeValue)
        {
            IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) value;

            FieldValue beginValue = toCrystalValue(valueType, rangeValue.getBeginValue(), timeZone);
            FieldValue endValue = toCrystalValue(valueType, rangeValue.getEndValue(), timeZone);

            try
            {
                // Bound types other than inclusive are passed as exclusive. A bound that
                // toCrystalValue turned into null passes through the cast as null.
                return RangeValue.fromStartAndEndValues((FormulaValue) beginValue, (FormulaValue) endValue, rangeValue.getLowerBoundType() == RangeValueBoundType.inclusive, rangeValue.getUpperBoundType() == RangeValueBoundType.inclusive);
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Adding and editing share saveParameter; the true flag selects the create path, which names
     * the new field from getName.
     */
    public void addParameter(AddObjectRequest request, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        saveParameter((IParameterField) request.getReqObject(), true);
    }


    /**
     * Removes by the short name of the request field. No lookup is made here before the command is
     * created.
     */
    public void removeParameter(RemoveObjectRequest request, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        String name = ((IParameterField) request.getReqObject()).getName();
        executeCommand(RemoveParameterCommand.create(reportDefinition, name));
    }


    /**
     * Editing finds the existing field by its long name in the default locale; see saveParameter.
     */
    public void modifyParameter(ModifyObjectRequest request, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        saveParameter((IParameterField) request.getReqObject(), false);
    }


    /**
     * Builds one command from the request field and runs it. For a new parameter the name comes
     * from getName. For an edit the field is found by getLongName in the default locale, and a
     * missing field raises SdkException. The type code from EnumConverter selects the create or
     * edit factory in the switch. A CrystalException from any factory is rewrapped as
     * SdkException, while executeCommand at the end runs outside that try.
     */
    private void saveParameter(IParameterField parameterField, boolean isNew)
            throws CrystalException
    {
        FieldManager fieldManager = reportDefinition.getReportDefinition().getFieldManager();
        ParameterFieldDefinition fieldDefinition = null;
        String name = "";
        if (isNew)
        {
            name = parameterField.getName();
        }
        else
        {
            name = parameterField.getLongName(Locale.getDefault());
            fieldDefinition = (ParameterFieldDefinition) fieldManager.findFieldByName(name);
            if (fieldDefinition == null)
            {
                throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", -2147213310);
            }
        }
        // This valueType drives the switch below, while the defaults and limits are converted with
        // the request's FieldValueType.
        ValueType valueType = EnumConverter.toValueType(parameterField.getType());
        // Default values keep the request order. Each is paired with its description, or with an
        // empty string when the description is null or the value is not an IParameterFieldValue.
        PickList defaultValueList = new PickList(valueType);
        Values values = parameterField.getDefaultValues();
        for (int i = 0; i < values.size(); i++)
        {
            IValue value = values.getValue(i);
            // Defaults are converted with the request's own type, not the definition's, so a value
            // of the wrong Java class fails here with ReportDefinitionException.
            FieldValue crystalValue = convertParameterValue(parameterField.getType(), value, reportContext.getTimeZone());
            String valueDescription = "";
            if (value instanceof IParameterFieldValue)
            {
                valueDescription = ((IParameterFieldValue) value).getDescription() == null ? "" : ((IParameterFieldValue) value).getDescription();
            }
            defaultValueList.add(crystalValue, valueDescription);
        }
        String browseFieldName = "";
        // The browse field is read for every type except code 8, which the switch builds as a
        // boolean parameter. Its long name uses the report locale, unlike the default locale used
        // for the lookup name above.
        if (valueType.getTypeCode() != 8 && parameterField.getBrowseField() != null)
        {
            browseFieldName = parameterField.getBrowseField().getLongName(reportDefinition.getLocale());
        }
        // A null edit mask and a null description become empty strings; whether the mask is empty
        // decides the string branch below.
        String editMask = parameterField.getEditMask() == null ? "" : parameterField.getEditMask();
        String description = parameterField.getDescription() == null ? "" : parameterField.getDescription();
        boolean allowCustomCurrentValues = parameterField.getAllowCustomCurrentValues();
        boolean allowMultiValue = parameterField.getAllowMultiValue();
        // The sort order must map in toSortOrder, otherwise IllegalArgumentException is thrown
        // before any command is built.
        SortMethod sortOrder = toSortOrder(parameterField.getDefaultValueSortOrder());
        boolean sortByDescription = parameterField.getDefaultValueSortMethod() == ParameterSortMethod.basedOnDescription;
        boolean displayDescriptionOnly = parameterField.getDefaultValueDisplayType() == ParameterDefaultValueDisplayType.displayDescriptionOnly;
        FieldValue minimumValue = null;
        FieldValue maximumValue = null;
        FieldValueType limitType = parameterField.getType();
        // limits of a string parameter are lengths, so they are read as numbers
        if (parameterField.getType() == FieldValueType.stringField)
        {
            limitType = FieldValueType.numberField;
        }
        // Each limit is optional and stays null when absent; e.g. a string parameter with maximum
        // 20 carries a number limit of 20 into the switch.
        if (parameterField.getMinimumValue() != null)
        {
            minimumValue = toCrystalValue(limitType, parameterField.getMinimumValue(), reportContext.getTimeZone());
        }
        if (parameterField.getMaximumValue() != null)
        {
            maximumValue = toCrystalValue(limitType, parameterField.getMaximumValue(), reportContext.getTimeZone());
        }
        // At most one of these three flags is true. They are passed to every factory except the
        // boolean ones.
        ParameterValueRangeKind rangeKind = parameterField.getValueRangeKind();
        boolean discrete = rangeKind == ParameterValueRangeKind.discrete;
        boolean range = rangeKind == ParameterValueRangeKind.range;
        boolean discreteAndRange = rangeKind == ParameterValueRangeKind.discreteAndRange;
        Command command = null;
        try
        {
            // Each case passes the negation of allowCustomCurrentValues to its factory, and casts
            // the limits to the value class that toCrystalValue produced for the same type.
            switch (valueType.getTypeCode())
            {
                case 6:
                    if (isNew)
                    {
                        command = ParameterCommand.createNumberParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (NumberValue) minimumValue, (NumberValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createNumberCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (NumberValue) minimumValue, (NumberValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                case 7:
                    if (isNew)
                    {
                        command = ParameterCommand.createCurrencyParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (CurrencyValue) minimumValue, (CurrencyValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createCurrencyCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (CurrencyValue) minimumValue, (CurrencyValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                case 8:
                    if (isNew)
                    {
                        // The boolean factories receive fixed arguments in place of the
                        // custom-value, multi-value and range settings. They take no browse field,
                        // limits or sort settings.
                        command = ParameterCommand.createBooleanParameter(reportDefinition, name, description, false, 0, false, defaultValueList, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createBooleanCommand(reportDefinition, fieldDefinition, description, false, 0, false, defaultValueList, displayDescriptionOnly);
                    }
                    break;

                case 9:
                    if (isNew)
                    {
                        command = ParameterCommand.createDateParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (DateValue) minimumValue, (DateValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createDateCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (DateValue) minimumValue, (DateValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                case 10:
                    if (isNew)
                    {
                        command = ParameterCommand.createTimeParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (TimeValue) minimumValue, (TimeValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createTimeCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (TimeValue) minimumValue, (TimeValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                case 11:
                    // without an edit mask, given limits make a length-limited string parameter
                    if (isNew)
                    {
                        // The edit mask takes priority. With mask "##" and maximum 20, a masked
                        // string is built and the limits are dropped. With no mask and maximum 20,
                        // the number-range factory receives the limits, which were converted with
                        // the number type above.
                        if (editMask.length() > 0 || minimumValue == null && maximumValue == null)
                        {
                            command = ParameterCommand.createMaskedStringParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, editMask, sortOrder, sortByDescription, displayDescriptionOnly);
                        }
                        else
                        {
                            command = ParameterCommand.createNumberRangeParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (NumberValue) minimumValue, (NumberValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                        }
                    }
                    else if (editMask.length() > 0 || minimumValue == null && maximumValue == null)
                    {
                        command = EditParameterCommand.createStringCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, editMask, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createNumberRangeCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (NumberValue) minimumValue, (NumberValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                case 15:
                    if (isNew)
                    {
                        command = ParameterCommand.createDateTimeParameter(reportDefinition, name, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (DateTimeValue) minimumValue, (DateTimeValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    else
                    {
                        command = EditParameterCommand.createDateTimeCommand(reportDefinition, fieldDefinition, description, !allowCustomCurrentValues, allowMultiValue, discrete, range, discreteAndRange, browseFieldName, defaultValueList, (DateTimeValue) minimumValue, (DateTimeValue) maximumValue, sortOrder, sortByDescription, displayDescriptionOnly);
                    }
                    break;

                // Any other type code ends here. The Assert runs first, then the error is logged,
                // and the thrown CrystalException becomes SdkException in the catch below.
                default:
                    Assert.check(false);
                    if (isNew)
                    {
                        logger.error((new StringBuffer()).append("Unable to create parameter for type ").append(valueType.toString()).toString());
                    }
                    else
                    {
                        logger.error((new StringBuffer()).append("Unable to edit parameter for ").append(fieldDefinition.getFieldName()).toString());
                    }
                    throw new CrystalException();
            }
        }
        catch (CrystalException exception)
        {
            throw new SdkException(null, "", exception, -2147215357);
        }
        // Reached only when a factory returned a command; failures raised here are not rewrapped
        // by the catch above.
        executeCommand(command);
    }


    /**
     * Unwraps a discrete, range or constant request value and converts its content with
     * toCrystalValue. Any other kind is logged and rejected with IllegalArgumentException. Unlike
     * convertValue, a range rejected by fromStartAndEndValues is not caught here, so that
     * exception reaches the caller.
     */
    private FieldValue convertParameterValue(FieldValueType valueType, IValue value, TimeZone timeZone)
            throws CrystalException
    {
        FieldValue result;
        if (value instanceof IParameterFieldDiscreteValue)
        {
            IParameterFieldDiscreteValue discreteValue = (IParameterFieldDiscreteValue) value;
            result = toCrystalValue(valueType, discreteValue.getValue(), timeZone);
        }
        else if (value instanceof IParameterFieldRangeValue)
        {
            IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) value;

            FieldValue beginValue = toCrystalValue(valueType, rangeValue.getBeginValue(), timeZone);
            FieldValue endValue = toCrystalValue(valueType, rangeValue.getEndValue(), timeZone);

            result = RangeValue.fromStartAndEndValues((FormulaValue) beginValue, (FormulaValue) endValue, rangeValue.getLowerBoundType() == RangeValueBoundType.inclusive, rangeValue.getUpperBoundType() == RangeValueBoundType.inclusive);
        }
        else if (value instanceof IConstantValue)
        {
            result = toCrystalValue(valueType, ((IConstantValue) value).getValue(), timeZone);
        }
        else
        {
            logger.error("Unable to convert EROM parameter value to Crystal value");
            throw new IllegalArgumentException();
        }
        return result;
    }


    /**
     * Turns a raw Java object into the field value for the given type code. Date and time parts
     * are read from a calendar in the given time zone, or the default zone when it is null. A null
     * value gives null for every type. A value of the wrong Java class, e.g. a String for a date
     * type, raises ClassCastException, which is rethrown as ReportDefinitionException; a type code
     * without a case raises SdkException.
     */
    private static FieldValue toCrystalValue(FieldValueType valueType, Object value, TimeZone timeZone)
            throws CrystalException
    {
        if (value == null)
        {
            return null;
        }
        FieldValue result;
        try
        {
            switch (valueType.value())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 0 to 5 keep only the integer part through longValue, so 3.9 becomes 3.
                    result = NumberValue.fromLong(((Number) value).longValue());
                    break;

                case 6:
                    result = NumberValue.fromDouble(((Number) value).doubleValue());
                    break;

                case 7:
                    result = CurrencyValue.fromDouble(((Number) value).doubleValue());
                    break;

                case 11:
                    String text;
                    // Numbers are accepted for string types and rendered by their own toString,
                    // e.g. Integer 42 gives "42" and Double 1.5 gives "1.5".
                    if (value instanceof Number)
                    {
                        text = ((Number) value).toString();
                    }
                    else
                    {
                        text = (String) value;
                    }
                    result = StringValue.fromString(text);
                    break;

                case 8:
                    result = BooleanValue.fromBoolean((Boolean) value);
                    break;

                case 9:
                    Date date = (Date) value;
                    // The day is read in the chosen zone, so the same instant can fall on
                    // different calendar days in different zones.
                    Calendar calendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
                    calendar.setTime(date);
                    // Calendar.MONTH is zero-based, hence the +1: a Date in March reads 2 and is
                    // passed as month 3.
                    result = DateValue.fromYMD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    break;

                case 10:
                    Date time = (Date) value;
                    Calendar timeCalendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
                    timeCalendar.setTime(time);
                    // Milliseconds are scaled by one million for the last argument, so 250 ms is
                    // passed as 250000000. The hour comes from the 24-hour field, so 3 pm reads
                    // 15.
                    result = TimeValue.fromHMSN(timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), timeCalendar.get(Calendar.SECOND), timeCalendar.get(Calendar.MILLISECOND) * 1000 * 1000);
                    break;

                case 15:
                    Date dateTime = (Date) value;
                    Calendar dateTimeCalendar = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
                    dateTimeCalendar.setTime(dateTime);
                    // Both the date and the time parts come from one calendar, so they describe
                    // the same instant in the same zone.
                    result = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(dateTimeCalendar.get(Calendar.YEAR), dateTimeCalendar.get(Calendar.MONTH) + 1, dateTimeCalendar.get(Calendar.DAY_OF_MONTH)), TimeValue.fromHMSN(dateTimeCalendar.get(Calendar.HOUR_OF_DAY), dateTimeCalendar.get(Calendar.MINUTE), dateTimeCalendar.get(Calendar.SECOND), dateTimeCalendar.get(Calendar.MILLISECOND) * 1000 * 1000));
                    break;

                default:
                    logger.error("Failed to convert to crystal value");
                    throw new SdkException(SdkMessages.getInstance(), "UnknownEROMFieldValueType", -2147215357);
            }
        }
        catch (ClassCastException e)
        {
            logger.error("Failed to convert to crystal value - Parameter type and value mismatch");
            throw new ReportDefinitionException(SdkMessages.getInstance(), "EROMParameterValueTypeMismatch");
        }
        return result;
    }


    /**
     * Maps each of the seven sort order values one to one. Any other value fails the Assert and
     * then throws IllegalArgumentException.
     */
    private SortMethod toSortOrder(ParameterSortOrder sortOrder)
    {
        switch (sortOrder.value())
        {
            case 0:
                return SortMethod.alphabeticalAscending;

            case 1:
                return SortMethod.alphabeticalDescending;

            case 2:
                return SortMethod.numericAscending;

            case 3:
                return SortMethod.numericDescending;

            case 4:
                return SortMethod.noSort;

            case 5:
                return SortMethod.ascending;

            case 6:
                return SortMethod.descending;
        }
        Assert.check(false, "Cannot map unknown ParameterSortOrder type");
        throw new IllegalArgumentException();
    }
}
