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

/**
 * Handles parameter requests for the selected report: adding, modifying and removing parameter
 * definitions, and setting current values.
 */
public class ParameterFieldManager extends ReportObjectHandler
{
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
     * Sets the current values of one parameter from a modify request. The parameter must already
     * exist in the selected report, which the assertion checks.
     */
    public void modifyCurrentValues(ModifyObjectRequest modobjreq, String reportName)
            throws CrystalException
    {
        ParameterField parameterfield = (ParameterField) modobjreq.getReqObject();
        Values values = parameterfield.getCurrentValues();
        String fieldReportName = parameterfield.getReportName();
        // A non-empty reportName passed by the caller takes precedence over the report name
        // carried by the field itself.
        if (reportName != null && reportName.length() > 0)
        {
            validateName(reportName);
        }
        else
        {
            validateName(fieldReportName);
        }
        FieldValueType fieldvaluetype = parameterfield.getType();
        ParameterFieldDefinition fieldDefinition = ((ReportDefinition) reportDefinition.getReportDefinition()).getFieldManager().findParameterField(parameterfield.getName());
        Assert.check(fieldDefinition != null);
        // When the request carries no usable type, the type is taken from the existing definition,
        // so conversion never runs with unknownField.
        if (fieldvaluetype == null || fieldvaluetype == FieldValueType.unknownField)
        {
            fieldvaluetype = ReportTypeConverter.toFieldValueType(fieldDefinition.getValueType());
        }
        ArrayList arraylist = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            arraylist.add(convertParameterValue(fieldvaluetype, values.getValue(i), reportContext.getTimeZone()));
        }
        // Skips committing a command when the new values match the stored ones element by element.
        if (valuesEqual(arraylist, reportDefinition.getDocumentProvider().getParameterState().getParameterValues(parameterfield.getName())))
        {
            return;
        }
        executeCommand(ModifyParameterCurrentValueCommand.create(reportDefinition, parameterfield.getName(), arraylist));
    }


    private boolean valuesEqual(List newValues, List currentValues)
    {
        // Values are compared by position, so the same values in a different order count as a
        // change. A missing current list also counts as a change.
        if (currentValues != null && currentValues.size() == newValues.size())
        {
            ReportDefinition report = reportDefinition.getReportDefinition();
            try
            {
                for (int i = 0; i < currentValues.size(); i++)
                {
                    FieldValue current = (FieldValue) currentValues.get(i);
                    FieldValue updated = (FieldValue) newValues.get(i);
                    // Two nulls at the same index count as equal. A null on only one side counts
                    // as a change.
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
            catch (RuntimeException runtimeexception)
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
     * The result holds one entry per report: the main report first, always present with an empty
     * name even when it has no parameters, then each subreport that has at least one parameter.
     */
    public PropertyBag getParameterInfos(PropertyBag propertybag)
            throws CrystalException
    {
        boolean includeOnDemand = propertybag.getBooleanValue("IncludeOndemandSubreport");
        PropertyBags propertybags = new PropertyBags();
        boolean converterOption = true;
        ParameterFieldConverter parameterfieldconverter = ParameterFieldConverter.create(reportContext, converterOption);
        parameterfieldconverter.setIncludeOnDemand(true);
        Fields fields = parameterfieldconverter.getParameterFields();
        PropertyBag mainReportInfo = new PropertyBag();
        mainReportInfo.put("ParameterFields", fields);
        mainReportInfo.put("ReportName", "");
        mainReportInfo.put("IsOnDemandSubreport", Boolean.FALSE);
        propertybags.add(mainReportInfo);
        ReportDefinition report = reportContext.getReportDefinition();
        int subreportCount = report.getSubreportCount();
        for (int index = 0; index < subreportCount; index++)
        {
            SubreportObject subreport = report.getSubreport(index);
            // On-demand subreports are listed only when the caller asks for them through
            // IncludeOndemandSubreport.
            if (includeOnDemand || !subreport.isOnDemand())
            {
                ParameterFieldConverter subreportConverter = ParameterFieldConverter.create(subreport.getSubreportObject(), converterOption);
                subreportConverter.setIncludeOnDemand(true);
                Fields subreportFields = subreportConverter.getParameterFields();
                if (subreportFields.size() > 0)
                {
                    PropertyBag subreportInfo = new PropertyBag();
                    subreportInfo.put("ParameterFields", subreportFields);
                    subreportInfo.put("ReportName", subreport.getSubreportName());
                    subreportInfo.put("IsOnDemandSubreport", subreport.isOnDemand() ? Boolean.TRUE : Boolean.FALSE);
                    propertybags.add(subreportInfo);
                }
            }
        }
        PropertyBag result = new PropertyBag();
        result.put("ParameterInfos", propertybags);
        return result;
    }


    /**
     * Unlike convertParameterValue, this returns null instead of throwing: for any value that is
     * neither discrete nor a range, constants included, and when the range cannot be built from
     * its two ends.
     */
    public static FieldValue convertValue(IValue ivalue, FieldValueType fieldvaluetype, TimeZone timezone)
            throws CrystalException
    {
        if (ivalue instanceof IParameterFieldDiscreteValue)
        {
            IParameterFieldDiscreteValue iparameterfielddiscretevalue = (IParameterFieldDiscreteValue) ivalue;
            return toCrystalValue(fieldvaluetype, iparameterfielddiscretevalue.getValue(), timezone);
        }
        if (ivalue instanceof IParameterFieldRangeValue)
        {
            IParameterFieldRangeValue iparameterfieldrangevalue = (IParameterFieldRangeValue) ivalue;

            FieldValue beginValue = toCrystalValue(fieldvaluetype, iparameterfieldrangevalue.getBeginValue(), timezone);
            FieldValue endValue = toCrystalValue(fieldvaluetype, iparameterfieldrangevalue.getEndValue(), timezone);

            try
            {
                return RangeValue.fromStartAndEndValues((FormulaValue) beginValue, (FormulaValue) endValue, iparameterfieldrangevalue.getLowerBoundType() == RangeValueBoundType.inclusive, iparameterfieldrangevalue.getUpperBoundType() == RangeValueBoundType.inclusive);
            }
            catch (IllegalArgumentException illegalargumentexception)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }


    public void addParameter(AddObjectRequest addobjectrequest, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        saveParameter((IParameterField) addobjectrequest.getReqObject(), true);
    }


    /**
     * The parameter is removed by its short name in the selected report.
     */
    public void removeParameter(RemoveObjectRequest removeobjectrequest, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        String name = ((IParameterField) removeobjectrequest.getReqObject()).getName();
        executeCommand(RemoveParameterCommand.create(reportDefinition, name));
    }


    public void modifyParameter(ModifyObjectRequest modifyobjectrequest, String reportName)
            throws CrystalException
    {
        validateName(reportName);
        saveParameter((IParameterField) modifyobjectrequest.getReqObject(), false);
    }


    /**
     * Builds an add or modify command from the SDK field and commits it. isNew selects between
     * creating by name and modifying the definition that is found.
     */
    private void saveParameter(IParameterField iparameterfield, boolean isNew)
            throws CrystalException
    {
        FieldManager fieldManager = ((ReportDefinition) reportDefinition.getReportDefinition()).getFieldManager();
        ParameterFieldDefinition fieldDefinition = null;
        String name = "";
        if (isNew)
        {
            name = iparameterfield.getName();
        }
        else
        {
            // An existing parameter is looked up by its long name in the JVM default locale, while
            // a new one uses getName. A name that is not found fails with FieldNotFound before any
            // command is built.
            name = iparameterfield.getLongName(Locale.getDefault());
            fieldDefinition = (ParameterFieldDefinition) fieldManager.findFieldByName(name);
            if (fieldDefinition == null)
            {
                throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", -2147213310);
            }
        }
        // Default values are converted with the parameter's own type, so each default must match
        // it or the conversion raises a type mismatch.
        ValueType valueType = EnumConverter.toValueType(iparameterfield.getType());
        PickList defaultValueList = new PickList(valueType);
        Values values = iparameterfield.getDefaultValues();
        for (int i = 0; i < values.size(); i++)
        {
            IValue ivalue = values.getValue(i);
            FieldValue crystalValue = convertParameterValue(iparameterfield.getType(), ivalue, reportContext.getTimeZone());
            String valueDescription = "";
            if (ivalue instanceof IParameterFieldValue)
            {
                // A missing description is stored as an empty string, never null.
                valueDescription = ((IParameterFieldValue) ivalue).getDescription() == null ? "" : ((IParameterFieldValue) ivalue).getDescription();
            }
            defaultValueList.add(crystalValue, valueDescription);
        }
        String browseFieldName = "";
        // Code 8 parameters never get a browse field; their commands take no browse field name.
        if (valueType.getTypeCode() != 8 && iparameterfield.getBrowseField() != null)
        {
            browseFieldName = iparameterfield.getBrowseField().getLongName(reportDefinition.getLocale());
        }
        // Null edit mask and description become empty strings, so the length checks below need no
        // null test.
        String editMask = iparameterfield.getEditMask() == null ? "" : iparameterfield.getEditMask();
        String description = iparameterfield.getDescription() == null ? "" : iparameterfield.getDescription();
        boolean allowCustomCurrentValues = iparameterfield.getAllowCustomCurrentValues();
        boolean allowMultiValue = iparameterfield.getAllowMultiValue();
        SortMethod sortOrder = toSortOrder(iparameterfield.getDefaultValueSortOrder());
        boolean sortByDescription = iparameterfield.getDefaultValueSortMethod() == ParameterSortMethod.basedOnDescription;
        boolean displayDescriptionOnly = iparameterfield.getDefaultValueDisplayType() == ParameterDefaultValueDisplayType.displayDescriptionOnly;
        FieldValue minimumValue = null;
        FieldValue maximumValue = null;
        FieldValueType fieldvaluetype = iparameterfield.getType();
        // limits of a string parameter are lengths, so they are read as numbers
        if (iparameterfield.getType() == FieldValueType.stringField)
        {
            fieldvaluetype = FieldValueType.numberField;
        }
        if (iparameterfield.getMinimumValue() != null)
        {
            minimumValue = toCrystalValue(fieldvaluetype, iparameterfield.getMinimumValue(), reportContext.getTimeZone());
        }
        if (iparameterfield.getMaximumValue() != null)
        {
            maximumValue = toCrystalValue(fieldvaluetype, iparameterfield.getMaximumValue(), reportContext.getTimeZone());
        }
        ParameterValueRangeKind parametervaluerangekind = iparameterfield.getValueRangeKind();
        boolean discrete = parametervaluerangekind == ParameterValueRangeKind.discrete;
        boolean range = parametervaluerangekind == ParameterValueRangeKind.range;
        boolean discreteAndRange = parametervaluerangekind == ParameterValueRangeKind.discreteAndRange;
        Command command = null;
        try
        {
            switch (valueType.getTypeCode())
            {
                case 6:
                    if (isNew)
                    {
                        // allowCustomCurrentValues is passed negated in every branch; keep that
                        // inversion consistent when adding a type.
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
                        // This branch passes no limits, browse field or sort settings, only the
                        // fixed false, 0, false arguments with the defaults.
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
                        // The edit mask wins: limits are used only when there is no mask and at
                        // least one limit is set. With mask "" and limits 1 and 20, the
                        // length-limited form is chosen.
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

                default:
                    // After the assertion, an unsupported type is logged and thrown as
                    // GeneralException, which the catch below wraps the same way as failures from
                    // the command factories.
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
        // Runs only when a command was built; every path that builds none throws first.
        executeCommand(command);
    }


    /**
     * Turns one SDK parameter value into a CrystalValue of the given type. Discrete, range and
     * constant values are accepted; anything else is logged and raised as
     * IllegalArgumentException.
     */
    private FieldValue convertParameterValue(FieldValueType fieldvaluetype, IValue ivalue, TimeZone timezone)
            throws CrystalException
    {
        FieldValue result;
        if (ivalue instanceof IParameterFieldDiscreteValue)
        {
            IParameterFieldDiscreteValue iparameterfielddiscretevalue = (IParameterFieldDiscreteValue) ivalue;
            result = toCrystalValue(fieldvaluetype, iparameterfielddiscretevalue.getValue(), timezone);
        }
        else if (ivalue instanceof IParameterFieldRangeValue)
        {
            IParameterFieldRangeValue iparameterfieldrangevalue = (IParameterFieldRangeValue) ivalue;

            FieldValue beginValue = toCrystalValue(fieldvaluetype, iparameterfieldrangevalue.getBeginValue(), timezone);
            FieldValue endValue = toCrystalValue(fieldvaluetype, iparameterfieldrangevalue.getEndValue(), timezone);

            // Bound types other than inclusive are treated as exclusive. An
            // IllegalArgumentException from building the range is not caught here.
            result = RangeValue.fromStartAndEndValues((FormulaValue) beginValue, (FormulaValue) endValue, iparameterfieldrangevalue.getLowerBoundType() == RangeValueBoundType.inclusive, iparameterfieldrangevalue.getUpperBoundType() == RangeValueBoundType.inclusive);
        }
        else if (ivalue instanceof IConstantValue)
        {
            result = toCrystalValue(fieldvaluetype, ((IConstantValue) ivalue).getValue(), timezone);
        }
        else
        {
            logger.error("Unable to convert EROM parameter value to Crystal value");
            throw new IllegalArgumentException();
        }
        return result;
    }


    /**
     * Converts a raw value by the numeric code of the field type. Codes without a case are logged
     * and rejected as an unknown type.
     */
    private static FieldValue toCrystalValue(FieldValueType fieldvaluetype, Object obj, TimeZone timezone)
            throws CrystalException
    {
        // A null value stays null, so an absent limit or an open range end passes through as null
        // and is not rejected here.
        if (obj == null)
        {
            return null;
        }
        FieldValue result;
        try
        {
            switch (fieldvaluetype.value())
            {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Codes 0 through 5 all become whole numbers through longValue, so a
                    // fractional input such as 2.9 is stored as 2.
                    result = NumberValue.fromLong(((Number) obj).longValue());
                    break;

                case 6:
                    result = NumberValue.fromDouble(((Number) obj).doubleValue());
                    break;

                case 7:
                    result = CurrencyValue.fromDouble(((Number) obj).doubleValue());
                    break;

                case 11:
                    String text;
                    if (obj instanceof Number)
                    {
                        // A numeric value given to a string parameter is turned into its text, so
                        // 42 becomes "42" and 3.5 becomes "3.5".
                        text = ((Number) obj).toString();
                    }
                    else
                    {
                        text = (String) obj;
                    }
                    result = StringValue.fromString(text);
                    break;

                case 8:
                    result = BooleanValue.fromBoolean((Boolean) obj);
                    break;

                case 9:
                    Date date = (Date) obj;
                    Calendar calendar = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : timezone);
                    calendar.setTime(date);
                    // Calendar.MONTH is zero-based, hence the +1: a Date in March reads 2 and is
                    // passed as month 3. Indexes 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
                    result = DateValue.fromYMD(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
                    break;

                case 10:
                    Date time = (Date) obj;
                    Calendar timeCalendar = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : timezone);
                    timeCalendar.setTime(time);
                    // Calendar.MILLISECOND times 1000 * 1000 gives nanoseconds for fromHMSN, so
                    // 250 ms becomes 250,000,000 ns.
                    result = TimeValue.fromHMSN(timeCalendar.get(11), timeCalendar.get(12), timeCalendar.get(13), timeCalendar.get(14) * 1000 * 1000);
                    break;

                case 15:
                    Date dateTime = (Date) obj;
                    Calendar dateTimeCalendar = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : timezone);
                    dateTimeCalendar.setTime(dateTime);
                    // The same split as the date and time branches, joined into one value.
                    // Precision ends at milliseconds, since Date carries no finer part.
                    DateTimeValue datetimevalue = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(dateTimeCalendar.get(1), dateTimeCalendar.get(2) + 1, dateTimeCalendar.get(5)), TimeValue.fromHMSN(dateTimeCalendar.get(11), dateTimeCalendar.get(12), dateTimeCalendar.get(13), dateTimeCalendar.get(14) * 1000 * 1000));
                    result = datetimevalue;
                    break;

                default:
                    logger.error("Failed to convert to crystal value");
                    throw new SdkException(SdkMessages.getInstance(), "UnknownEROMFieldValueType", -2147215357);
            }
        }
        catch (ClassCastException classcastexception)
        {
            logger.error("Failed to convert to crystal value - Parameter type and value mismatch");
            throw new ReportDefinitionException(SdkMessages.getInstance(), "EROMParameterValueTypeMismatch");
        }
        return result;
    }


    /**
     * Maps each SDK sort order to the report's sort order one to one. An unknown value fails the
     * assertion and throws IllegalArgumentException.
     */
    private SortMethod toSortOrder(ParameterSortOrder parametersortorder)
    {
        switch (parametersortorder.value())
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
