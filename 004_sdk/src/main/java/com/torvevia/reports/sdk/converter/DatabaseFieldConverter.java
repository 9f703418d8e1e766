package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.queryengine.af;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.db;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IDBField;

public class DatabaseFieldConverter
  extends ConverterBase
{
  static DatabaseFieldConverter create(ReportDocument converterContext)
  {
    return new DatabaseFieldConverter(converterContext);
  }
  
  private DatabaseFieldConverter(ReportDocument converterContext)
  {
    super(converterContext);
  }
  
  /**
   * Returns null for a null column. Description and heading are always empty strings.
   */
  IDBField toDBField(af databaseField)
  {
    if (databaseField == null) {
      return null;
    }
    IDBField field = new DBField();
    field.setName(databaseField.goto_());
    field.setTableAlias(databaseField.n().aL());
    field.setDescription("");
    field.setHeadingText("");
    field.setLength(databaseField.case_());
    com.dranetor.reports.common.value.ValueType valueType = databaseField.char_();
    // the value type of such a column depends on a setting of the report
    if (valueType == com.dranetor.reports.common.value.ValueType.DATE_TIME)
    {
      // Only the settings new_ and if_ remap the type, to f and v respectively; any other setting
      // keeps char_.
      db setting = ((ReportDefinition)context.getReportDefinition()).pC().f();
      if (setting == db.new_) {
        valueType = com.dranetor.reports.common.value.ValueType.DATE;
      } else if (setting == db.if_) {
        valueType = com.dranetor.reports.common.value.ValueType.STRING;
      }
    }
    field.setType(ReportTypeConverter.toFieldValueType(valueType));
    return field;
  }
}
