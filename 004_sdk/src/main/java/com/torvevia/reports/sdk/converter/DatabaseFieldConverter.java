/*
 * Builds a DBField from a query-engine RecordField by copying its name, table alias and length,
 * and maps its value type through ReportTypeConverter. A DATE_TIME column's type is first adjusted
 * by the report's date-time conversion option, which is read from the ReportDocument context
 * passed to the constructor.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.DateTimeConversion;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IDBField;

public class DatabaseFieldConverter
  extends ConverterBase
{
  /**
   * Instances come only from this factory, because the constructor is private.
   */
  static DatabaseFieldConverter create(ReportDocument converterContext)
  {
    return new DatabaseFieldConverter(converterContext);
  }
  
  private DatabaseFieldConverter(ReportDocument converterContext)
  {
    super(converterContext);
  }
  
  IDBField toDBField(RecordField databaseField)
  {
    // A null input yields null instead of a field, so callers must check the result.
    if (databaseField == null) {
      return null;
    }
    IDBField field = new DBField();
    field.setName(databaseField.getShortName());
    field.setTableAlias(databaseField.getSource().getAlias());
    // Description and heading text are always blank strings; they are not copied from the source
    // column.
    field.setDescription("");
    field.setHeadingText("");
    field.setLength(databaseField.getLength());
    com.dranetor.reports.common.value.ValueType valueType = databaseField.getType();
    // the value type of such a column depends on a setting of the report
    if (valueType == com.dranetor.reports.common.value.ValueType.DATE_TIME)
    {
      // Only the settings TO_DATE and TO_STRING remap the type, to DATE and STRING respectively;
      // any other setting keeps DATE_TIME.
      DateTimeConversion setting = context.getReportDefinition().getReportOptions().getDateTimeConversion();
      if (setting == DateTimeConversion.TO_DATE) {
        valueType = com.dranetor.reports.common.value.ValueType.DATE;
      } else if (setting == DateTimeConversion.TO_STRING) {
        valueType = com.dranetor.reports.common.value.ValueType.STRING;
      }
    }
    field.setType(ReportTypeConverter.toFieldValueType(valueType));
    return field;
  }
}
