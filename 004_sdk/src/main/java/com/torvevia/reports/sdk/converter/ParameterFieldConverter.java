/*
 * Collects a report's parameter definitions and turns each one into an SDK ParameterField. Each
 * field gets prompt text, flags, current values from the document's parameter state, default
 * values with descriptions, sort settings and type-specific minimum and maximum bounds.
 * getParameterFields walks the field manager by index, applies the in-use filter and the
 * subreport-link filter, and hands each parameter that passes to createParameterField.
 * toParameterValue is shared by current and default values and separates range values from
 * discrete ones. isReferencedInSection scans the main document's subreport links for the exact
 * parameter object.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectList;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;

import java.util.List;
import java.util.TimeZone;

public class ParameterFieldConverter
  extends ConverterBase
{
  /**
   * This starts true but the constructor always overwrites it, so the factory's argument decides
   * whether the subreport-link filter applies.
   */
  private boolean excludeReferenced = true;
  
  public static ParameterFieldConverter create(ReportDocument converterContext, boolean excludeReferenced)
  {
    return new ParameterFieldConverter(converterContext, excludeReferenced);
  }
  
  private ParameterFieldConverter(ReportDocument converterContext, boolean excludeReferenced)
  {
    super(converterContext);
    this.excludeReferenced = excludeReferenced;
  }
  
  /** Parameters of on-demand subreports count too: the parameters are not limited to the fields in use. */
  public void setIncludeOnDemand(boolean includeOnDemand)
  {
    // usedFieldsOnly is held by the base class and is stored as the inverse of the argument, so
    // passing true lets getParameterFields keep parameters the report does not use.
    this.usedFieldsOnly = !includeOnDemand;
  }

  public Fields getParameterFields()
    throws CrystalException
  {
    Fields fields = new Fields();
    ReportDefinition report = this.context.getReportDefinition();
    FieldManagerBase fieldManager = report.getFieldManager();
    // Parameters are read by position from 0 to count - 1, so the output keeps the field manager's
    // order and holds at most count entries.
    int count = fieldManager.getParameterFieldCount();
    for (int i = 0; i < count; i++)
    {
      // Each definition is fetched once and passed to both filters. The link filter looks it up in
      // the main document's definition, not in this context's own definition.
      ParameterFieldDefinition parameter = fieldManager.getParameterField(i);
      // A parameter is kept only if it passes both filters. When usedFieldsOnly is set, the report
      // must use it. When excludeReferenced is set, it is dropped if referenced in a section,
      // unless context.isMainReport() is true, which turns that second filter off.
      if (((!usedFieldsOnly) || (report.isFieldInUse(parameter))) && ((!excludeReferenced) || (this.context.isMainReport()) || (!isReferencedInSection(this.context.getMainDocument().getReportDefinition(), parameter)))) {
        fields.add(createParameterField(parameter));
      }
    }
    return fields;
  }
  
  private IParameterField createParameterField(ParameterFieldDefinition parameter)
    throws CrystalException
  {
    // The report name is left empty when context.isMainReport() is true.
    String reportName = context.isMainReport() ? "" : context.getReportName();
    // Base initField runs before the parameter-specific setters, so if it sets any of the same
    // properties, the later setter replaces its value.
    ParameterField field = new ParameterField();
    super.initField(field, parameter);
    field.setDescription(parameter.getPromptText());
    // The flag is inverted: a true isPickListOnly() means custom current values are not allowed.
    field.setAllowCustomCurrentValues(!parameter.isPickListOnly());
    field.setAllowMultiValue(parameter.isMultiValue());
    field.setAllowNullValue(parameter.isNullable2());
    field.setValueRangeKind(getValueRangeKind(parameter));
    field.setReportName(reportName);
    field.setParameterType(ReportTypeConverter.toParameterFieldType(parameter.getParameterType()));
    // A non-empty formula text is treated as the name of the database field that supplies browse
    // values. Null or empty text leaves no browse field.
    if ((parameter.getFormulaText() != null) && (parameter.getFormulaText().length() > 0)) {
      try
      {
        ReportDefinition report = context.getReportDefinition();
        // The browse source is looked up by name with getDatabaseFieldByName first, then with
        // addDatabaseFieldByName. If it cannot be resolved, the ReportDefinitionException catch
        // below leaves the browse field unset.
        DatabaseFieldDefinition browseSource = report.getFieldManager().getDatabaseFieldByName(parameter.getFormulaText());
        if (browseSource == null) {
          browseSource = report.getFieldManager().addDatabaseFieldByName(parameter.getFormulaText());
        }
        Object browseField;
        // When the base class supplies a fieldConverter, that converter builds the browse field.
        // Otherwise a new DatabaseFieldConverter converts the definition's query field.
        if (fieldConverter != null) {
          browseField = fieldConverter.toField(browseSource);
        } else {
          browseField = DatabaseFieldConverter.create(context).toDBField(browseSource.getQueryField());
        }
        field.setBrowseField((IField)browseField);
      }
      catch (ReportDefinitionException ignored) {
        // the browse field is left unset when it cannot be resolved
      }
    }
    // Current values come from the document provider's parameter state, keyed by the parameter
    // name. An empty list leaves current values unset instead of setting an empty Values.
    List currentValueList = context.getDocumentProvider().getParameterState().getParameterValues(parameter.getName());
    int size = currentValueList.size();
    if (size > 0)
    {
      Values currentValues = new Values();
      for (int i = 0; i < size; i++)
      {
        IValue value = toParameterValue((com.dranetor.reports.common.value.FieldValue)currentValueList.get(i), null, context.getTimeZone());
        // Null entries in the state list convert to null and are skipped, so currentValues can
        // hold fewer than size entries.
        if (value != null) {
          currentValues.add(value);
        }
      }
      field.setCurrentValues(currentValues);
    }
    // Usage is 1 for a parameter the report uses and 2 otherwise.
    if (context.getReportDefinition().isFieldInUse(parameter)) {
      field.setUsage(1);
    } else {
      field.setUsage(2);
    }
    field.setHeadingText(parameter.getCaption());
    field.setLength(parameter.getSizeInBytes());
    // An empty edit mask becomes null and any other mask is passed on unchanged. getEditMask()
    // must not return null here, since equals is called on its result.
    field.setEditMask(parameter.getEditMask().equals("") ? null : parameter.getEditMask());
    Values defaultValues = new Values();
    // Each default value is paired with the description at the same index. Unlike current values,
    // a null result from toParameterValue is added without filtering.
    for (int i = 0; i < parameter.getValueCount(); i++)
    {
      defaultValues.add(toParameterValue(parameter.getValue(i), parameter.getValueDescription(i), context.getTimeZone()));
    }
    field.setDefaultValues(defaultValues);
    // The display type is description-only when isShowDescriptionOnly() is true and
    // description-and-value otherwise. The sort method switches the same way on
    // isSortBasedOnDescription().
    field.setDefaultValueDisplayType(parameter.isShowDescriptionOnly() ? ParameterDefaultValueDisplayType.displayDescriptionOnly : ParameterDefaultValueDisplayType.displayDescriptionAndValue);
    field.setDefaultValueSortOrder(ReportTypeConverter.toParameterSortOrder(parameter.getSortMethod()));
    field.setDefaultValueSortMethod(parameter.isSortBasedOnDescription() ? ParameterSortMethod.basedOnDescription : ParameterSortMethod.basedOnValue);
    ParameterFieldDiscreteValue minimum = null;
    ParameterFieldDiscreteValue maximum = null;
    // Min and max are set only when hasBounds() is true, and the value type picks which pair of
    // getters supplies them. Otherwise both stay null.
    if ((parameter.getValueType().isNumeric()) && (parameter.hasBounds()))
    {
      minimum = new ParameterFieldDiscreteValue();
      maximum = new ParameterFieldDiscreteValue();
      minimum.setValue(ReportTypeConverter.toJavaValue(parameter.getMinValue(), context.getTimeZone()));
      maximum.setValue(ReportTypeConverter.toJavaValue(parameter.getMaxValue(), context.getTimeZone()));
    }
    else if ((parameter.getValueType() == com.dranetor.reports.common.value.ValueType.STRING) && (parameter.hasBounds()))
    {
      minimum = new ParameterFieldDiscreteValue();
      maximum = new ParameterFieldDiscreteValue();
      NumericValue minNumber = parameter.getMinValue();
      NumericValue maxNumber = parameter.getMaxValue();
      minimum.setValue(minNumber == null ? null : new Integer(minNumber.getInt()));
      maximum.setValue(maxNumber == null ? null : new Integer(maxNumber.getInt()));
    }
    else if ((parameter.getValueType() == com.dranetor.reports.common.value.ValueType.DATE) && (parameter.hasBounds()))
    {
      minimum = new ParameterFieldDiscreteValue();
      maximum = new ParameterFieldDiscreteValue();
      minimum.setValue(ReportTypeConverter.toJavaValue(parameter.getMinDate(), context.getTimeZone()));
      maximum.setValue(ReportTypeConverter.toJavaValue(parameter.getMaxDate(), context.getTimeZone()));
    }
    else if ((parameter.getValueType() == com.dranetor.reports.common.value.ValueType.TIME) && (parameter.hasBounds()))
    {
      minimum = new ParameterFieldDiscreteValue();
      maximum = new ParameterFieldDiscreteValue();
      minimum.setValue(ReportTypeConverter.toJavaValue(parameter.getMinTime(), context.getTimeZone()));
      maximum.setValue(ReportTypeConverter.toJavaValue(parameter.getMaxTime(), context.getTimeZone()));
    }
    else if (parameter.hasBounds())
    {
      // Any other type reaching this branch is expected to be DATE_TIME.
      com.dranetor.reports.common.CommonUtil.Assert.check(parameter.getValueType() == com.dranetor.reports.common.value.ValueType.DATE_TIME);
      minimum = new ParameterFieldDiscreteValue();
      maximum = new ParameterFieldDiscreteValue();
      minimum.setValue(ReportTypeConverter.toJavaValue(parameter.getMinDateTime(), context.getTimeZone()));
      maximum.setValue(ReportTypeConverter.toJavaValue(parameter.getMaxDateTime(), context.getTimeZone()));
    }
    // Both setters always run, so a parameter without bounds gets a null minimum and a null
    // maximum.
    field.setMinimumValue(minimum);
    field.setMaximumValue(maximum);
    return field;
  }
  
  /**
   * True when one of the references returned by report.getSubreportLinks points to this exact
   * parameter object. Matching is by identity, not equality.
   */
  public static boolean isReferencedInSection(ReportDefinition report, ParameterFieldDefinition parameter)
  {
    // Links are requested for the document that owns the parameter, which is found through its
    // data definition. The loop returns at the first identity match.
    ReportObjectList references = report.getSubreportLinks(parameter.getDataDefinition().getReportDefinition().getDocument());
    int count = references.size();
    for (int i = 0; i < count; i++) {
      if (references.get(i).getParameterLink() == parameter) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Order matters: allowsRangeAndDiscreteValues() wins over isRange(), so a parameter with both
   * flags is discreteAndRange. If neither holds, allowsDiscreteValues() is asserted and discrete
   * is returned.
   */
  static ParameterValueRangeKind getValueRangeKind(ParameterFieldDefinition parameter)
  {
    if (parameter.allowsRangeAndDiscreteValues()) {
      return ParameterValueRangeKind.discreteAndRange;
    }
    if (parameter.isRange()) {
      return ParameterValueRangeKind.range;
    }
    com.dranetor.reports.common.CommonUtil.Assert.check(parameter.allowsDiscreteValues());
    return ParameterValueRangeKind.discrete;
  }
  
  /**
   * Returns null for null input. A RangeValue becomes a ParameterFieldRangeValue and drops the
   * description; any other value becomes a discrete value that carries the description.
   */
  static IValue toParameterValue(com.dranetor.reports.common.value.FieldValue value, String description, TimeZone timeZone)
  {
    if (value == null) {
      return null;
    }
    if ((value instanceof RangeValue))
    {
      RangeValue range = (RangeValue)value;
      ParameterFieldRangeValue rangeValue = new ParameterFieldRangeValue();
      // A missing endpoint gives noBound whatever its include flag is. For example, start 10 with
      // includeStart true and end null gives a lower bound of inclusive, an upper bound of
      // noBound, a begin value converted from 10 and an end value converted from null.
      RangeValueBoundType lowerBoundType = range.getStartValue() == null ? RangeValueBoundType.noBound
        : range.getIncludeStart() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive;
      RangeValueBoundType upperBoundType = range.getEndValue() == null ? RangeValueBoundType.noBound
        : range.getIncludeEnd() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive;
      rangeValue.setLowerBoundType(lowerBoundType);
      rangeValue.setUpperBoundType(upperBoundType);
      rangeValue.setBeginValue(ReportTypeConverter.toJavaValue(range.getStartValue(), timeZone));
      rangeValue.setEndValue(ReportTypeConverter.toJavaValue(range.getEndValue(), timeZone));
      return rangeValue;
    }
    ParameterFieldDiscreteValue discreteValue = new ParameterFieldDiscreteValue();
    discreteValue.setValue(ReportTypeConverter.toJavaValue(value, timeZone));
    discreteValue.setDescription(description);
    return discreteValue;
  }
}
