/*
 * Binds a report field definition to a query-engine RecordField and the DataInterface it came
 * from. loadFromQuery copies the source name, short name, value type and size from the query
 * field. Saving writes an outer record holding an inner record with the base class data, followed
 * by the int id returned by dataInterface.saveField. Loading reads the same layout and resolves
 * the id back to a query field through the document's data interface. Displayed names come from
 * the query field's full or short name through getNameForMode.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

public class DatabaseFieldDefinition extends FieldDefinition2
{
  /**
   * Set by the public constructor or restored in readFields; derived mirrors
   * queryField.isDerived() at those two points.
   */
  private DataInterface dataInterface = null;
  private RecordField queryField = null;
  private String sourceName = "";
  private boolean derived = false;
  
  /**
   * Used by readFromStream, which then fills the fields through readFields.
   */
  private DatabaseFieldDefinition(FieldManagerBase manager) {
    super(manager);
  }
  
  /**
   * queryField must not be null, because its derived flag is read here; names, type and size are
   * only copied when loadFromQuery runs.
   */
  DatabaseFieldDefinition(FieldManagerBase manager, DataInterface dataInterface, RecordField queryField)
  {
    super(manager);
    this.dataInterface = dataInterface;
    this.queryField = queryField;
    derived = queryField.isDerived();
  }
  

  void loadFromQuery()
  {
    sourceName = queryField.getSource().getName();
    name = queryField.getShortName();
    setValueType(resolveValueType(queryField.getType(), true));
    sizeInBytes = resolveValueSize(queryField.getType(), queryField.getLength(), true);
  }
  
  /**
   * Parses the full name returned by getDisplayText into a field reference.
   */
  public FieldReference getID()
  {
    return FieldReferenceParser.parse(getDisplayText());
  }
  
  public boolean isDatabaseField() {
    return true;
  }
  
  /**
   * When no alternate name is set, stores the short query name as the alternate name, so later
   * calls return it directly.
   */
  public String getAltNameOrName()
  {
    String altName = this.altName;
    if ((altName == null) || (altName.length() == 0)) {
      altName = getNameForMode(false);
      setAltName(altName);
    }
    return altName;
  }
  
  public boolean isDerived()
  {
    return derived;
  }
  
  public boolean isNotDerived()
  {
    return !derived;
  }
  
  public DataInterface getDataInterface() {
    return dataInterface;
  }
  
  public RecordField getQueryField() {
    return queryField;
  }

  /** The query field the definition is bound to (getQueryField). */
  public RecordField getField() {
    return queryField;
  }
  
  void setQueryField(RecordField field)
  {
    queryField = field;
    loadFromQuery();
  }
  


  public String getDisplayText()
  {
    return getNameForMode(true);
  }
  
  public String getRawName()
  {
    return queryField.getFullName();
  }
  
  public String getOwnerName()
  {
    return queryField.getOwnerName();
  }
  
  /**
   * true selects the query field's full name, false its short name.
   */
  public String getNameForMode(boolean caller)
  {
    String fieldName = caller ? queryField.getFullName() : queryField.getShortName();
    String tablePrefix = getOwnerName();
    return fieldName;
  }
  
  public String getSourceName()
  {
    return sourceName;
  }
  
  void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }
  
  /**
   * Appends the source name and then the field name after the base class data.
   */
  void writeFieldData(ObjectWriter writer)
    throws ReportException, SerializationException
  {
    super.writeFieldData(writer);
    writer.writeString(sourceName);
    writer.writeString(name);
  }
  


  /**
   * The outer record wraps the inner one written by the base class, and the field id follows the
   * inner record. The data interface must be in saving mode.
   */
  void writeFields(ObjectWriter os)
    throws ReportException, SerializationException
  {
    os.beginRecord(115, 1792, 4);
    

    os.beginRecord(114, 1792, 2);
    
    super.writeFields(os);
    os.endRecord();
    

    CommonUtil.Assert.check(dataInterface.isSaving(), "Failed Assert: dataInterface.isSaving ()");
    os.writeInt(dataInterface.saveField(queryField));
    os.endRecord();
  }
  



  /**
   * Only record type 115, the one writeFields opens, is accepted; any other header fails the
   * assert and then throws ReportException.
   */
  static DatabaseFieldDefinition readFromStream(RecordReader reader, FieldManagerBase manager)
    throws ReportException, SerializationException
  {
    switch (reader.readHeader(new RecordHeader()).type) {
    case 115: 
      DatabaseFieldDefinition newDef = new DatabaseFieldDefinition(manager);
      newDef.readFields(reader);
      return newDef;
    }
    

    CommonUtil.Assert.check(false, "Unexpected FileFormat");
    throw new ReportException(ReportDefinitionResources.getFactory(), 
      "ErrorLoadingDatabaseFieldDef");
  }
  

  /**
   * Reads the inner record through the base class and skips its rest. It then resolves the saved
   * id against the data interface of the document reached through dataDefinition, which must be
   * loading. The source name and derived flag are refreshed from the resolved field.
   */
  void readFields(RecordReader reader)
    throws ReportException, SerializationException
  {
    reader.readRecordStart(114, 1792, 101);
    
    super.readFields(reader);
    reader.skipToRecordEnd();
    

    dataInterface = dataDefinition.getReportDocument().getDataInterface();
    CommonUtil.Assert.check(dataInterface != null);
    CommonUtil.Assert.check(dataInterface.isLoading(), "Failed Assert: dataInterface.isLoading ()");
    int fieldId = reader.readInt();
    queryField = dataInterface.getFieldById(fieldId);
    sourceName = queryField.getSource().getName();
    derived = queryField.isDerived();
    reader.skipToRecordEnd();
  }
  


  public boolean hasValidData()
  {
    return dataDefinition.getReportDocument().getDataSource().hasData();
  }

  // --- members callers use ---

  /** The database field by its name in its table. */
  public com.dranetor.reports.queryengine.DatabaseField getDatabaseField()
  {
    // Builds a new object from name on each call.
    return new com.dranetor.reports.queryengine.DatabaseField(name);
  }

  /** The value type the database gives the field (before the report resolves it). */
  public com.dranetor.reports.common.value.ValueType getDatabaseValueType()
  {
    return queryField.getType();
  }

  /** The field's length as the database gives it. */
  public int getLength()
  {
    return queryField.getLength();
  }
}
