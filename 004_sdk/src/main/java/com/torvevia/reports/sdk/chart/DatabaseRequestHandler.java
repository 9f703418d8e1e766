/*
 * Serves database requests for a report by turning SDK request objects into report-definition
 * commands and reading the results back into SDK types. Each public entry point except setJndiName
 * first calls the inherited validateName and then works through the data interface of
 * currentDocument, or of rootDocument for the subreport walk and the JNDI lookup. Table changes
 * build a DataConnection with createConnection or copyConnection, set its properties with
 * SetDataConnectionPropertyCommand, run a table command, and convert the resulting QueryTable with
 * DatabaseConverter. Join edits go through createTableLink, addFieldLink and addFieldLinkByName,
 * and rowsets through a browser that getRowset always closes.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.DatabaseConverter;
import com.torvevia.reports.sdk.converter.DocumentBuilder;
import com.torvevia.reports.sdk.converter.ReportTypeConverter;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.VerifyDatabaseMappingCommand;
import com.dranetor.reports.dataengine.MapFieldsCommand;
import com.dranetor.reports.dataengine.VerifyDatabaseCommand;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.SetTableLocationCommand;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.ModifiableDataLink;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.queryengine.LogonFailedException;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.ConnectionPropertyAccessor;
import com.dranetor.reports.reportdefinition.DateTimeConversion;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.dataengine.ViewState;
import com.dranetor.reports.reportdefinition.ReportLayoutNode;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.sdk.occa.report.data.BlobFieldImageAttributes;
import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Field;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.FieldMappingFeedback;
import com.dranetor.sdk.occa.report.data.FieldMappingFeedbacks;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatch;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Rowset;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedback;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles database related requests for a report.
 */
public class DatabaseRequestHandler extends ReportObjectHandler
{
  /**
   * Creates an instance of the handler
   * @param reportDocument an instance of <code>ReportDocument</code> object
   * @return an instance of the database request handler
   * @throws CrystalException if a report engine error has occurred
   */
  public static DatabaseRequestHandler create(ReportDocument reportDocument) throws CrystalException
  {
    // Does nothing beyond the package-private constructor, so both ways of creating the handler
    // give the same state.
    return new DatabaseRequestHandler(reportDocument);
  }


  DatabaseRequestHandler(final ReportDocument reportDocument) throws CrystalException
  {
    // All document state used below (rootDocument, currentDocument, locale, logger) comes from the
    // superclass; this class declares no fields of its own.
    super(reportDocument);
  }

  /**
   * Gets connection information for the current report object.
   */
  public PropertyBag getConnectionInfos(PropertyBag object, String reportAlias) throws CrystalException
  {
    // validateName runs before the request bag is read, so a bad alias fails before any connection
    // is probed.
    validateName(reportAlias);
    // The three flags select what is collected: All skips the accessibility probe in
    // collectConnectionInfos, IncludeOndemandSubreport keeps on-demand subreports, and
    // SubreportOnly leaves out the main report's own tables.
    boolean getAllConnections = object.getBooleanValue("All");
    boolean includeSubreport = object.getBooleanValue("IncludeOndemandSubreport");
    boolean getSubreport = object.getBooleanValue("SubreportOnly");
    
    // A missing ReportName is treated as empty, which selects the walk over every subreport and
    // then, unless SubreportOnly is set, the main report.
    String subreportname = object.getStringValue("ReportName");
    if (subreportname == null) 
    {
      subreportname = "";
    }

    ConnectionInfos connInfos = new ConnectionInfos();
    try
    {
      // One list is shared by every collectConnectionInfos call in this request, so a connection
      // already reported for one subreport is not reported again for a later subreport or for the
      // main report.
      List existedConns = new ArrayList();
      // Retrieve all the connections for the report
      if (subreportname.length() <= 0)
      {
        // Subreports are visited before the main report. When the same connection appears in both,
        // the entry built for the first subreport wins and carries that subreport's name in its
        // ReportName attribute.
        ReportDefinition mainReport = rootDocument.getReportDefinition();
        int subReportCount = mainReport.getSubreportCount();
        for (int i = 0; i < subReportCount; i++)
        {
          SubreportObject subreport = mainReport.getSubreport(i);
      
          // skip OnDemand subreports if user choose to
          if (subreport.isOnDemand() && !includeSubreport)
          {
            continue;
          }

          // Collect the all the connection information for a subreport if user choose to
          ReportDefinition subreportDB = subreport.getReportDefinition();
          collectConnectionInfos(subreportDB, connInfos, existedConns, getAllConnections);
        }

        // Collect the all the connection information for the main report
        if (!getSubreport)
        {
          collectConnectionInfos(mainReport, connInfos, existedConns, getAllConnections);
        }
      }
      else
      {
        // search for specified subreport and collect all the connection information
        ReportDocument subreport = findSubreport(subreportname);
        // A name that matches no subreport is an error rather than an empty result; the exception
        // carries the name as its message argument.
        if (subreport == null)
        {
          // not found, throw an exception
          String[] args = { subreportname };
          throw new SdkException(SdkMessages.getInstance(), "SubreportNotFound", args, -2147213275);
        }
        ReportDefinition subreportDB = subreport.getReportDefinition();
        collectConnectionInfos(subreportDB, connInfos, existedConns, getAllConnections);
      }
    }
    catch (CrystalException ce)
    {
      // The failure is logged and then rethrown unchanged, so callers still see the original
      // exception type.
      ReportObjectHandler.logger.error("Failed to process database logon info request: " + ce.getLocalizedMessage());
      throw ce;
    }

    // The collection is returned under the ConnInfos key. It may be empty when no table qualifies,
    // for example when every table connects and All is false.
    PropertyBag returnBag = new PropertyBag();
    returnBag.put("ConnInfos", connInfos);
    return returnBag;
  }

  /**
   * Collects connection information from the specified report definition
   */
  private void collectConnectionInfos(ReportDefinition databaseController, ConnectionInfos connInfos, List existedConns, boolean includeAll)
    throws CrystalException
  {
    // Tables are examined in index order. A table adds at most one ConnectionInfo, and only when
    // an equivalent connection is not already in existedConns.
    com.dranetor.reports.reportdefinition.datainterface.DataInterface reportDB = databaseController.getDataInterface();
    // Build the list of connections for this report
    int tableCount = reportDB.getTableCount();
    for (int j = 0; j < tableCount; j++)
    {
      // check for existance first
      boolean allTables = includeAll;
      // Without includeAll, a table is kept only when connectTable throws ConnectionException.
      // Tables that connect are left out, so the result lists only connections that failed the
      // probe. Example: table A connects and table B fails, so only B's connection is reported.
      if (!includeAll)
      {
        try
        {
          reportDB.connectTable(reportDB.getTable(j), false);
        }
        catch (com.dranetor.reports.reportdefinition.datainterface.ConnectionException ca)
        {
          allTables = true;
        }
      }

      if (allTables)
      {
        ConnectionInfo connInfo;
        QueryTable tabSpec = reportDB.getTable(j);
        com.dranetor.reports.queryengine.DataConnection aconn = tabSpec.getConnection();
        // containsConnection compares with isSameConnection, so two tables on equivalent
        // connections give a single entry.
        if (!containsConnection(existedConns, aconn))
        {
          existedConns.add(aconn);
          // createConnectionInfo reads the logon details back by table index j, not from aconn.
          connInfo = createConnectionInfo(reportDB, j);
          connInfos.add(connInfo);
        }
      }
    }
  }

  /**
   * Runs VerifyDatabaseCommand on currentDocument after validating an empty name. Only the
   * save-logon flag comes from the caller; the other two flags are always false.
   */
  public void applyLogon(boolean bSaveLogonInfo) throws CrystalException
  {
    validateName("");
    executeCommand(VerifyDatabaseCommand.create(currentDocument, false, false, bSaveLogonInfo));
  }

  /**
   * Verifies whether a report's current database field mappings are valid.
   */
  public VerifyDatabaseFeedbacks verifyDatabase(PropertyBag object) throws CrystalException
  {
    validateName("");

    // FieldMappingInfos may be absent. buildFieldMappings then returns null, and the command
    // receives a null map.
    FieldMappingInfos fieldMaps = (FieldMappingInfos)object.get("FieldMappingInfos");
    boolean includeSubreports = object.getBooleanValue("IncludeSubreports");

    // The map is keyed by report name, with "" for the main report, and holds one MappingSpec per
    // report.
    Map mainReportFieldMap = buildFieldMappings(fieldMaps);
    
    // Subreports are included in the check only when IncludeSubreports is set in the request.
    VerifyDatabaseMappingCommand sch = (VerifyDatabaseMappingCommand)VerifyDatabaseMappingCommand.create(currentDocument, mainReportFieldMap, includeSubreports);
       
    executeCommand(sch);
    // When isDatabaseValid() is true, null is returned instead of an empty feedback collection.
    if (sch.isDatabaseValid())
    {
      //no feedback
      return null;
    }

    // getFeedback maps each report name to its ReportTableVerifier. One VerifyDatabaseFeedback is
    // produced per entry, in the map's iteration order.
    Map result = sch.getFeedback();
    VerifyDatabaseFeedbacks feedbacks = new VerifyDatabaseFeedbacks();

    for (Iterator featuresIterator = result.entrySet().iterator(); featuresIterator.hasNext();)
    {
      Map.Entry feature = (Map.Entry)featuresIterator.next();
      String reportName = (String) feature.getKey();
      com.dranetor.reports.reportdefinition.datainterface.ReportTableVerifier dbFeedback = (com.dranetor.reports.reportdefinition.datainterface.ReportTableVerifier)feature.getValue();
      VerifyDatabaseFeedback feedback = new VerifyDatabaseFeedback();
      feedback.setReportName(reportName);
      // toStrings turns a null or empty unmatched-table list into null rather than an empty
      // Strings.
      feedback.setMissingTables(toStrings(dbFeedback.getUnmatchedTables()));
      // buildFieldMappingFeedbacks returns null for a verified verifier, so a report with only
      // missing tables can have null unmapped-field info.
      feedback.setUnmappedFieldInfos(buildFieldMappingFeedbacks(dbFeedback));

      feedbacks.add(feedback);
    }

    return feedbacks;
  }

  /**
   * Builds a collection of field mapping information on the current report's associated subreports.
   */
  private FieldMappingFeedbacks buildFieldMappingFeedbacks(com.dranetor.reports.reportdefinition.datainterface.ReportTableVerifier feedback) throws QueryEngineException
  {
    // A verified table set needs no field feedback, so null is returned instead of an empty
    // collection.
    if (feedback.isVerified())
      return null;

    FieldMappingFeedbacks returnVal = new FieldMappingFeedbacks();

    // Each changed table is converted once into an ITable keyed by its alias, so every unmatched
    // field below can be paired with its table's current shape.
    List modifiedTables = feedback.getChangedTables();

    Map unmodifiable = new HashMap();
    for (Iterator iterator = modifiedTables.iterator(); iterator.hasNext();)
    {
      QueryTable oldTable = (QueryTable)iterator.next();
      // createTable asserts that the table is neither a command nor a stored procedure, so only
      // ordinary tables pass through here without tripping that check.
      ITable newTableObj = createTable(oldTable);
      String tablename = oldTable.getAlias();
      unmodifiable.put(tablename, newTableObj);
    }

    for (Iterator iterator = feedback.getUnmatchedFields().iterator(); iterator.hasNext();)
    {
      String tableFieldName = (String)iterator.next();
      // The table alias is everything before the last dot of the qualified field name. Example:
      // "Orders.Customer.ID" gives the alias "Orders.Customer".
      String tablename = tableFieldName.substring(0, tableFieldName.lastIndexOf('.'));

      FieldMappingFeedback mappingFeedback = new FieldMappingFeedback();
      mappingFeedback.setSourceField(tableFieldName);
      // When the alias is not among the changed tables, the map lookup yields null and the
      // feedback carries no target table.
      mappingFeedback.setTargetTable((ITable)unmodifiable.get(tablename));

      returnVal.add(mappingFeedback);
    }

    return returnVal;
  }
    
  /**
   * Converts a list of strings to <code>Strings</code>
   */
  private Strings toStrings(java.util.List stringList)
  {
    // Both null and empty input give null, so callers must handle null rather than an empty
    // Strings.
    if (stringList == null || stringList.size() == 0)
    {
      return null;
    }

    Strings returnVal = new Strings();
    for (Iterator iter = stringList.iterator(); iter.hasNext();)
    {
      String item = (String)iter.next();
      returnVal.add(item);
    }

    return returnVal;
  }

  /**
   * Converts internal table specification to ITable type
   */
  private ITable createTable(QueryTable spec) throws QueryEngineException
  {
    // Commands and stored procedures are rejected up front by the assertion, before any field is
    // copied.
    com.dranetor.reports.common.CommonUtil.Assert.check((spec.getTableType() != TableType.COMMAND) && (spec.getTableType() != TableType.STORED_PROCEDURE), "Only regular database tables are supported");

    // The current document's report options decide below how date-time fields are typed.
    ReportDefinition targetDoc = currentDocument.getReportDefinition();

    ITable newTable = new Table();
    newTable.setAlias(spec.getAlias());
    newTable.setName(spec.getName());
    newTable.setQualifiedName(spec.getQualifiedName());
    newTable.setDescription(spec.getDescription());
    // The returned table has no connection info, and each field gets null description and heading
    // text; only name, table alias, length and type are copied.
    newTable.setConnectionInfo(null);

    Fields fields = new Fields();
    for (Iterator iter = spec.getFields().iterator(); iter.hasNext();)
    {
      RecordField fieldSpec = (RecordField)iter.next();
      IDBField field = new DBField();
      field.setName(fieldSpec.getShortName());
      // The field's table alias comes from the field's own source, not from spec.
      field.setTableAlias(fieldSpec.getSource().getAlias());
      field.setDescription(null);
      field.setHeadingText(null);
      field.setLength(fieldSpec.getLength());

      com.dranetor.reports.common.value.ValueType valueType = fieldSpec.getType();
      // the type DATE_TIME is mapped to DATE or STRING depending on the report options
      if (valueType == com.dranetor.reports.common.value.ValueType.DATE_TIME)
      {
        // TO_DATE reports a DATE_TIME field as DATE and TO_STRING reports it as STRING; any other
        // setting keeps DATE_TIME. Example: with TO_STRING, a timestamp column comes back as a
        // STRING field.
        DateTimeConversion dbKind = targetDoc.getReportOptions().getDateTimeConversion();
        if (dbKind == DateTimeConversion.TO_DATE)
        {
          valueType = com.dranetor.reports.common.value.ValueType.DATE;
        }
        else if (dbKind == DateTimeConversion.TO_STRING)
        {
          valueType = com.dranetor.reports.common.value.ValueType.STRING;
        }
      }
      // The engine type is translated to the SDK field type only after the date-time adjustment,
      // so the adjusted type is what the caller sees.
      field.setType(ReportTypeConverter.toFieldValueType(valueType));

      fields.add(field);
    }
    newTable.setDataFields(fields);

    return newTable;
  }

  /**
   * Checks whether the specified table can be accessed.
   */
  public boolean isTableAccessible(PropertyBag object, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    // TableIndex is used directly as the position passed to getTable.
    int tableIndex = object.getIntValue("TableIndex");
    com.dranetor.reports.reportdefinition.datainterface.DataInterface affUpdTFactory = currentDocument.getReportDefinition().getDataInterface();
    try 
    {
      // A successful connectTable call is the whole test; nothing else about the table is checked.
      affUpdTFactory.connectTable(affUpdTFactory.getTable(tableIndex), false);
      return true;
    }
    catch (com.dranetor.reports.reportdefinition.datainterface.ConnectionException tafe)
    {
      // only if the cause of the failure is LogonFailedException, we return false, 
      // otherwise throw the exception
      if (tafe.getCause() instanceof LogonFailedException)
      {
        // Only a logon failure maps to false. Any other connection failure propagates as the
        // original ConnectionException.
        return false;
      }

      throw tafe;
    }
  }

  /**
   * Sets the database logon information for all subreports or a specified subreport.
   */
  public void setLogonInfo(SQLLogonInfoRequest reqObj, String reportAlias) throws CrystalException
  {
    // The request supplies the credentials and a table alias. An empty alias selects every
    // matching table in this report and, recursively, its subreports.
    IConnectionInfo connInfo = reqObj.getConnectionInfo();
    String tableAlias = reqObj.getTableAlias();

    validateName(reportAlias);

    if (tableAlias.length() > 0)
    {
      // Retrieve the table specification object for the specified table
      ReportDefinition targetDoc = currentDocument.getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.DataInterface dbController = targetDoc.getDataInterface();
      // The alias is resolved first, so an unknown alias fails with TableNotFound before any logon
      // change is made.
      QueryTable tableSpec = dbController.findTableByAlias(tableAlias);
      if (tableSpec == null)
      {
        String[] args = { tableAlias };
        throw new SdkException(SdkMessages.getInstance(), "TableNotFound", args, -2147213290);
      }

      // setTableSql works by index, so the found spec is converted back to its position.
      int tableIndex = dbController.indexOfTable(tableSpec);

      // Apply the logon info to the specified table
      PropertyBag attrBag = connInfo.getAttributes();
      // Server and database names are read under the same keys that createConnectionInfo writes,
      // so a bag obtained from getConnectionInfos can be sent back here.
      String serverName = (String)attrBag.get("Server Name");
      String databaeName = (String)attrBag.get("Database Name");
      String userName = connInfo.getUserName();
      String password = connInfo.getPassword();

      // Each null value is passed to setTableSql as an empty string.
      dbController.setTableSql(tableIndex, serverName == null ? "" : serverName, databaeName == null ? "" : databaeName,
      userName == null ? "" : userName, password == null ? "" : password, true);
    }
    else
    {
      // Apply the logon info to all the tables in the main report and subreports
      setLogonInfos(reqObj, currentDocument);
    }
  }

  /**
   * Builds field mapping between subreport's tables and the main report's tables.
   */
  protected Map buildFieldMappings(FieldMappingInfos fieldMaps)
  {
    // Null input yields null rather than an empty map, and verifyDatabase passes that null on to
    // its command.
    if (fieldMaps == null)
    {
      return null;
    }

    // Result maps report name to MappingSpec, and each MappingSpec maps a source FieldMapping to
    // either a target FieldMapping or MappingAction.DELETE.
    Map returnVal = new HashMap();
    for (Iterator iter = fieldMaps.iterator(); iter.hasNext();)
    {
      // Get the field mapping info
      IFieldMappingInfo mapInfoObj = (IFieldMappingInfo)iter.next();

      com.dranetor.reports.reportdefinition.datainterface.mapping.FieldMapping nameFormatter;

      // Get the source field name
      String srcFieldName = mapInfoObj.getSourceField();
      // Braces are removed before the emptiness tests, so "{}" becomes "" and is skipped. Example:
      // "{Orders.ID}" becomes "Orders.ID".
      srcFieldName = stripBraces(srcFieldName);
      // Entries whose source is null, empty or a lone dot are dropped entirely; nothing is
      // recorded for them.
      if (srcFieldName == null || "".equals(srcFieldName) || ".".equals(srcFieldName))
      {
        continue;
      }

      nameFormatter = new com.dranetor.reports.reportdefinition.datainterface.mapping.FieldMapping(srcFieldName);

      // Get the target field name
      String targetFieldName = mapInfoObj.getTargetField();
      targetFieldName = stripBraces(targetFieldName);
      com.dranetor.reports.reportdefinition.datainterface.mapping.FieldMapping targetFieldFormatter;
      // A blank target maps to the shared DELETE action instead of a named field.
      if (targetFieldName == null || "".equals(targetFieldName) || ".".equals(targetFieldName))
      {
        targetFieldFormatter = com.dranetor.reports.reportdefinition.datainterface.mapping.MappingAction.DELETE;
      }
      else
      {
        targetFieldFormatter = new com.dranetor.reports.reportdefinition.datainterface.mapping.FieldMapping(targetFieldName);
      }

      // Get the target report name
      String reportName = mapInfoObj.getReportName();
      // A null report name is stored under "", the key that getReportDocument reads for the main
      // report.
      if (reportName == null)
      {
        reportName = "";
      }

      // Build the mapping
      com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec fieldMap = (com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec)returnVal.get(reportName);
      // The first entry for a report creates its MappingSpec, and later entries for that report
      // are added to the same one.
      if (fieldMap == null)
      {
        fieldMap = new com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec();
        returnVal.put(reportName, fieldMap);
      }

      fieldMap.put(nameFormatter, targetFieldFormatter);
    }

    return returnVal;
  }

  /**
   * Applies the main report's field mappings and returns the up to date report document.
   */
  public IReportDocument getReportDocument(GenericRequest req, String reportAlias) throws CrystalException
  {
    // The request object must be a PropertyBag; any other type fails at this cast.
    PropertyBag object = (PropertyBag)req.getObject();
    this.validateName(reportAlias);

    // Process field mappings
    FieldMappingInfos fieldMaps = (FieldMappingInfos)object.get("FieldMappingInfos");
    // Without mapping infos no command runs, and the document is rebuilt as it stands.
    if (fieldMaps != null)
    {
      Map allMaps = buildFieldMappings(fieldMaps);
      // Only the entry under "" is applied. Mappings addressed to named subreports are built but
      // not used here. If no entry has an empty report name, MapFieldsCommand receives a null
      // MappingSpec.
      com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec mainReportFieldMap = (com.dranetor.reports.reportdefinition.datainterface.mapping.MappingSpec)allMaps.get("");
      executeCommand(MapFieldsCommand.create(currentDocument, mainReportFieldMap));
    }

    // Recreate the Java Report Document using the most up to date definitions
    DocumentBuilder documentBuilder = DocumentBuilder.create(currentDocument, 0);
    return documentBuilder.toReportDocument();
  }

  /**
   * Strips braces from the given field name
   */
  private static String stripBraces(String fieldName)
  {
    // Null passes through, and the callers' null checks then drop or redirect the entry.
    if (fieldName == null)
    {
      return null;
    }

    // Both ends must be braces and the name must be at least two characters long. "{a}" gives "a"
    // and "{}" gives "", while "{a" and "{" are returned unchanged.
    if (fieldName.length() > 1 && fieldName.charAt(0) == '{' && fieldName.charAt(fieldName.length() - 1) == '}')
    {
      return fieldName.substring(1, fieldName.length() - 1);
    }
    else
    {
      return fieldName;
    }
  }

  /**
   * Modifies a table specified by a given alias
   */
  public ITable modifyTable(GenericRequest req, String reportAlias) throws CrystalException
  {
    // Retrieve the parameters from the request object
    PropertyBag matchBag = (PropertyBag)req.getObject();

    // Open the specified report based on alias
    validateName(reportAlias);

    // CurrentTable supplies only the alias to relocate. NewTable supplies the connection, the
    // qualified name, the command text and the parameters.
    ITable currtab = (ITable)matchBag.get("CurrentTable");
    ITable newtab = (ITable)matchBag.get("NewTable");

    // A replacement table without connection info is rejected before anything in the document
    // changes.
    IConnectionInfo oConnectionInfos = newtab.getConnectionInfo();
    if (oConnectionInfos == null)
    {
      // no valid connections
      throw new SdkException(SdkMessages.getInstance(), "InvalidTable", -2147213288);
    }

    PropertyBag attrBag = oConnectionInfos.getAttributes();
    // The driver value decides whether the change is allowed; a missing value falls to the
    // unsupported-driver branch with a null argument.
    String dbdll = (String)attrBag.get("Database DLL");

    // Only Java databases are supported
    if (dbdll != null
      && (dbdll.compareToIgnoreCase("crdb_jdbc.dll") == 0
        ||  dbdll.compareToIgnoreCase("crdb_javabeans.dll") == 0
        ||  dbdll.compareToIgnoreCase("crdb_xml.dll") == 0))
    {
      // createConnection calls length() on the server name, hence the empty default below. An
      // empty name also means no SERVER property is set.
      String serverName = (String)attrBag.get("Server Name");
      if (serverName == null)
      {
        serverName = ""; // must not be null
      }
      // A new connection is created in the document with the driver and server set; no data source
      // object is attached on this path.
      com.dranetor.reports.queryengine.DataConnection connectionDef = createConnection(dbdll, serverName, null);

      // Every attribute of the bag, then the user name and password, is written to the new
      // connection before the table is pointed at it.
      applyConnectionAttributes(connectionDef, attrBag, oConnectionInfos.getUserName(), oConnectionInfos.getPassword());

      String tableAlias = currtab.getAlias();
      // The new table's qualified name becomes the location string passed to
      // SetTableLocationCommand.
      String commandString = newtab.getQualifiedName();
      // Parameter values are gathered only for procedure tables. For a plain table the map is
      // empty, and applyParameterValues below does nothing.
      Map parameterValues = getParameterValues(newtab);

      String commandText = null;
      // Only a CommandTable carries SQL text; for any other table null is passed.
      if (newtab instanceof CommandTable)
        commandText = ((CommandTable)newtab).getCommandText();

      // The table keeps its alias through the relocation, so it can be looked up again under the
      // same alias afterwards.
      executeCommand(SetTableLocationCommand.create(currentDocument, tableAlias, commandString, parameterValues, commandText, connectionDef));

      // must be done after modifying the table
      applyParameterValues(parameterValues);

      // get the table spec of the modified table and pass it to the converter
      ReportDefinition targetDoc = currentDocument.getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.DataInterface dbController = targetDoc.getDataInterface();
      // The lookup uses the unchanged alias; a null result is reported with the new qualified name
      // as the argument.
      QueryTable updatedTableSpec = dbController.findTableByAlias(tableAlias);
      if (updatedTableSpec == null)
      {
        String[] args = { commandString };
        throw new SdkException(SdkMessages.getInstance(), "TableNotFound", args, -2147213290);
      }

      // The converter builds the returned ITable from the engine's updated spec, so the caller
      // receives what the document now holds.
      DatabaseConverter dbConverter = DatabaseConverter.create(currentDocument);
      ITable modifiedTable = dbConverter.toTable(updatedTableSpec);

      return modifiedTable;

    }
    else
    {
      // Reached when the driver is missing or is not one of the three accepted names, which are
      // compared ignoring case.
      String[] args = { dbdll };
      throw new SdkException(SdkMessages.getInstance(), "UnsupportedDatabaseDriver", args, -2147213275);
    }
  }


  /**
   * Points one table, or every table, at the data source object in DataSourceObj. The two alias
   * values select the tables and the location name each one gets.
   */
  public void renameTable(PropertyBag object, String reportAlias) throws CrystalException
  {
    // Retrieve the parameters from the request object
    validateName(reportAlias);

    // Null for either alias becomes an empty string, so the case analysis below only has to look
    // at lengths.
    String oldTableAlias = object.getStringValue("OldTableAlias");
    String newTableAlias = object.getStringValue("NewTableAlias");
    Object dataSourceObj = object.get("DataSourceObj");

    if (oldTableAlias == null)
    {
      oldTableAlias = "";
    }
    if (newTableAlias == null)
    {
      newTableAlias = "";
    }

    // cases to consider, oldTableAlias, newTableAlias
    //
    // 1. oldTableAlias == "" and newTableAlias == "", set the value to all tables
    // 2. oldTableAlias != "" and newTableAlias == "", find the real table name
    // 3. oldTableAlias != "" and newTableAlias != "", use both names as given.

    boolean changeAllTables = false;
    // An empty old alias with a non-empty new one is rejected as malformed; both empty selects
    // every table.
    if (oldTableAlias.length() == 0)
    {
      if (newTableAlias.length() > 0)
      {
        // malformed
        String[] args = { oldTableAlias };
        throw new SdkException(SdkMessages.getInstance(), "TableNotFound", args, -2147213275);
      }

      com.dranetor.reports.common.CommonUtil.Assert.check(newTableAlias.length() == 0);
      changeAllTables = true;
    }
    else if (oldTableAlias.length() > 0)
    {
      // With only an old alias, the location defaults to that table's real name. Example: alias
      // "Cust" for table "Customers" gives the new name "Customers".
      if (newTableAlias.length() == 0)
      {
        QueryTable tableSpec = currentDocument.getReportDefinition().getDataInterface().findTableByAlias(oldTableAlias);
        if (tableSpec == null)
        {
          // no such old table found
          com.dranetor.reports.common.CommonUtil.Assert.check(false);

          String[] args = { oldTableAlias };
          throw new SdkException(SdkMessages.getInstance(), "TableNotFound", args, -2147213275);
        }

        // at this point, we have the real table spec, we can get the real table name.
        newTableAlias = tableSpec.getName();
      }
      else
      {
        // this is a rename table (alias and real table name)
        com.dranetor.reports.common.CommonUtil.Assert.check(newTableAlias.length() > 0);
      }
    }

    // In the all-tables case each table keeps its alias and uses its own real name as the
    // location, the same result that case 2 gives for a single table.
    if (changeAllTables)
    {
      // assert, the newTableAlias and tableAlias must be ""
      com.dranetor.reports.common.CommonUtil.Assert.check((newTableAlias.length() == 0) && (oldTableAlias.length() == 0));

      com.dranetor.reports.reportdefinition.datainterface.DataInterface dbController = currentDocument.getReportDefinition().getDataInterface();
      int tableCount = dbController.getTableCount();

      for (int i = 0; i < tableCount; i++)
      {
        QueryTable tableSpec = dbController.getTable(i);
        setDataSource(currentDocument, dataSourceObj, tableSpec.getAlias(), tableSpec.getName());
      }
    }
    else
    {
      // In cases 2 and 3 the old alias must name an existing table, because setDataSource uses the
      // lookup result without a null check.
      setDataSource(currentDocument, dataSourceObj, oldTableAlias, newTableAlias);
    }
  }

  /**
   * Closes the table's current connection, builds a new one, sets its driver and data source
   * object, and then relocates the table onto it. Each step is its own document command, and the
   * connection is fully configured before SetTableLocationCommand binds the table to it.
   */
  private void setDataSource(ReportDocument document, Object dataSourceObj, String oldTableAlias, String newTableAlias)
    throws CrystalException
  {
    try
    {
      String dbDLL;
      com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty dbClass;

      // The type of the data source object picks both the driver name and the connection property
      // that will hold the object. Any other type is logged and rejected before the document is
      // touched.
      if (dataSourceObj instanceof ResultSet)
      {
        dbDLL = "crdb_javabeans.dll";
        dbClass = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.JAVA_RESULT_SET;
      }
      else if (dataSourceObj instanceof IXMLDataSet)
      {
        dbDLL = "crdb_xml.dll";
        dbClass = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.XML_DATA_SET;
      }
      else
      {
        ReportObjectHandler.logger.error("An unsupported data source object was provided");

        throw new SdkException(SdkMessages.getInstance(), "UnsupportedDatabaseDriver");
      }

      // first, we get the associated connection info of the table.
      com.dranetor.reports.queryengine.DataConnection oldconn = currentDocument.getReportDefinition().getDataInterface().findTableByAlias(oldTableAlias).getConnection();
      // The old connection is closed before the replacement is built.
      oldconn.close();

      // only a ResultSet source copies the parameters of the old connection
      com.dranetor.reports.queryengine.DataConnection reuseable = (dbClass == com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.JAVA_RESULT_SET ? oldconn : null);
      // copyConnection always creates a new connection. For a ResultSet it copies the old
      // connection's parameters; for an XML data set the new connection starts with none.
      reuseable = copyConnection(reuseable);

      // the database DLL is changed only if the connection does not use it already.
      if (!dbDLL.equals(reuseable.getDllName()))
      {
        Command aChange;

        // A driver command is issued only when the name differs from the one already on the new
        // connection.
        aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, reuseable, com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.DLL_NAME, StringValue.fromString(dbDLL));
        currentDocument.executeCommand(aChange);
      }

      com.dranetor.reports.reportdefinition.Command setDataChange;

      // The data source object itself is attached under the property chosen above for its type.
      setDataChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.createWithObject(currentDocument, reuseable, dbClass, dataSourceObj);
      currentDocument.executeCommand(setDataChange);

      // finally create the change of the table.
      com.dranetor.reports.reportdefinition.Command tableChange; 

      // No parameter values and no command text go with the relocation; the table moves to
      // newTableAlias as its location name on the new connection.
      tableChange = SetTableLocationCommand.create(currentDocument, oldTableAlias, newTableAlias, Collections.EMPTY_MAP, null, reuseable);
      currentDocument.executeCommand(tableChange);
      return;
    }
    catch (CrystalException ce)
    {
      // Logged and rethrown unchanged. Commands that already ran before the failure are not undone
      // by this method.
      ReportObjectHandler.logger.error("Set data source failed: " + ce.getMessage());

      throw ce;
    }
  }

  /**
   * Builds a DatabaseTable from the SDK table, inserts it at the requested position with
   * AddDatabaseTableCommand, applies procedure parameter values, and returns the table as the
   * engine now holds it.
   */
  public ITable addTable(AddObjectRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    // The request object is cast to the concrete Table class, not to ITable.
    Table tableObj = (Table)reqObj.getReqObject();
    int position = reqObj.getPosition();

    IConnectionInfo oConnectionInfos = tableObj.getConnectionInfo();
    if (oConnectionInfos == null)
    {
      // no valid connections
      throw new SdkException(SdkMessages.getInstance(), "InvalidTable", -2147213288);
    }

    PropertyBag attrBag = oConnectionInfos.getAttributes();

    String dbDLL = (String)attrBag.get("Database DLL");
    // A missing server name becomes empty, because createConnection calls length() on it.
    String serverName = (String)attrBag.get("Server Name");
    if (serverName == null)
      serverName = ""; // must not be null

    // A ResultSet stored in the bag under "Java ResultSet" becomes the connection's data source;
    // any other value under that key is ignored.
    Object resultSet = null;
    if (attrBag.get("Java ResultSet") instanceof ResultSet)
      resultSet = attrBag.get("Java ResultSet");

    // The driver name is taken as given, without the allowed-driver check that modifyTable makes.
    DataConnection connectionDef = createConnection(dbDLL, serverName, resultSet);

    applyConnectionAttributes(connectionDef, attrBag, oConnectionInfos.getUserName(), oConnectionInfos.getPassword());

    // The session is where a matching connection is searched for and removed below; the data
    // interface is used afterwards to find the added table.
    TableConnection targetQE = (TableConnection)currentDocument.getReportDefinition().getDataInterface().getSession();
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = currentDocument.getReportDefinition().getDataInterface();

    // escapedName is the last argument to AddDatabaseTableCommand and becomes false whenever the
    // table reports given fields.
    boolean escapedName = true;

    DatabaseTable targetTab = new DatabaseTable(targetQE, connectionDef);

    targetTab.setAlias(tableObj.getAlias());
    targetTab.setDescription(tableObj.getDescription());
    targetTab.setName(tableObj.getName());
    // The table kind starts as TABLE; for procedures it is replaced below.
    targetTab.setTableType(TableType.TABLE);
    targetTab.setQualifiedName(tableObj.getQualifiedName());
    targetTab.setFieldsGiven(true);

    // Each SDK field becomes an engine field with only type and length set in its options; names
    // and descriptions are copied as they are.
    for (Iterator fieldIter = tableObj.getDataFields().iterator(); fieldIter.hasNext();)
    {
      Field field = (Field)fieldIter.next();
      com.dranetor.reports.queryengine.QueryOptions fieldType = new com.dranetor.reports.queryengine.QueryOptions();
      fieldType.valueType = EnumConverter.toValueType(field.getType());
      fieldType.length = field.getLength();

      targetTab.addField(field.getName(), field.getDescription(), fieldType);
    }

    // When fields were given, the session is searched for a connection matching the new one, and
    // if one exists, connectionDef is removed from the session.
    if (targetTab.hasGivenFields())
    {
      // escapedName stays true unless hasGivenFields() is true; the value is passed on to the change that adds
      // the table.
      escapedName = false;

      DataConnection conn = targetQE.findMatchingConnection(connectionDef, 0, false);
      if (conn != null)
      {
        targetQE.removeConnection(connectionDef);
      }
    }

    // fTableDef stays null for ordinary tables and is built only for procedures.
    com.dranetor.reports.queryengine.collections.ParameterList fTableDef = null;
    // The parameter map is needed twice: to build the link definitions before insertion and to set
    // current values after it.
    Map parameterValues = getParameterValues(tableObj);
    if (tableObj instanceof Procedure)
    {
      String sqlText = null;
      if (tableObj instanceof CommandTable)
        sqlText = ((CommandTable)tableObj).getCommandText();

      // A procedure with no command text is a stored procedure (STORED_PROCEDURE); with SQL text it becomes a
      // command (COMMAND).
      TableType tableKind = TableType.STORED_PROCEDURE;
      if (sqlText != null)
      {
        tableKind = TableType.COMMAND;
      }

      targetTab.setTableType(tableKind);

      if (tableKind == TableType.COMMAND)
      {
        // a command table also gets its sql text
        targetTab.setCommandText(sqlText);
      }

      // applyLinkSpecs gets only the parameter specs (the map keys), while buildParameterLinks
      // gets the specs together with their values.
      com.dranetor.reports.reportdefinition.datainterface.DataInterface.applyLinkSpecs(targetTab, parameterValues.keySet());
      fTableDef = com.dranetor.reports.reportdefinition.datainterface.DataInterface.buildParameterLinks(targetTab, parameterValues);
    }

    // position comes straight from the request and decides where the table is inserted among the
    // report's tables.
    executeCommand(com.dranetor.reports.reportdefinition.datainterface.AddDatabaseTableCommand.createFromTable(currentDocument, targetTab, position, fTableDef, escapedName));

    // The added table is found again by the alias it was given; if it cannot be found under that
    // alias, TableNotFound is raised.
    QueryTable targetTabSpec = aTTableFactory.findTableByAlias(tableObj.getAlias());
    if (targetTabSpec == null)
    {
      String[] args = { tableObj.getAlias() };
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", args, -2147213290);
    }

    // apply the parameters only if there are any.
    if (parameterValues.size() > 0)
    {
      // As in modifyTable, current values are set after the table change, and only when the
      // procedure has parameters.
      applyParameterValues(parameterValues);
    }

    DatabaseConverter dbConverter = DatabaseConverter.create(currentDocument);
    ITable result = dbConverter.toTable(targetTabSpec);
    return result;
  }

  /**
   * Finds the table by the alias of the SDK object and deletes it with DeleteDatabaseTableCommand.
   * A missing alias raises TableNotFound before any command runs.
   */
  public void removeTable(RemoveObjectRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    ITable tableObj = (ITable)reqObj.getReqObject();

    // Find the table in the report and retrieve the specification object
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = currentDocument.getReportDefinition().getDataInterface();
    QueryTable tab = aTTableFactory.findTableByAlias(tableObj.getAlias());
    if (tab == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    try
    {
      // The found spec is cast to DatabaseTable, so a QueryTable of any other class fails here
      // before the command is created.
      executeCommand(com.dranetor.reports.reportdefinition.datainterface.DeleteDatabaseTableCommand.create(currentDocument, (DatabaseTable)tab));
    }
    catch (CrystalException ce)
    {
      ReportObjectHandler.logger.error("Removing table operation failed: " + ce.getMessage());
      throw ce;
    }
  }

  /**
   * Changes a table's alias. A request whose target is a field is refused with a not-implemented
   * SdkException before any lookup.
   */
  public void changeTableAlias(ModifyAliasRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    // check if it is a field alias
    if (reqObj.getReqObject() instanceof IDBField)
    {
      throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC", -2147217395);
    }

    String oldAlias = reqObj.getOldAlias();
    String newAlias = reqObj.getNewAlias();

    // Find the table in the report and retrieve the specification object
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = currentDocument.getReportDefinition().getDataInterface();
    // The table is found by its old alias before the rename command runs, so an unknown alias
    // changes nothing.
    QueryTable table = aTTableFactory.findTableByAlias(oldAlias);
    if (table == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    try
    {
      // The same DatabaseTable cast as in removeTable applies to the table being renamed.
      executeCommand(com.dranetor.reports.reportdefinition.datainterface.ChangeTableAliasCommand.createFromTable(currentDocument, (DatabaseTable)table, newAlias));
    }
    catch (CrystalException ce)
    {
      ReportObjectHandler.logger.error("Changing table alias operation failed: " + ce.getMessage());
      throw ce;
    }
  }

  /**
   * Adds one engine link per field link of the join. Each addFieldLink call resolves both tables
   * and builds a complete link with the join's operator and enforcement.
   */
  public void addTableJoin(AddObjectRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    ITableJoin joinObj = (ITableJoin)reqObj.getReqObject();

    // for each of the table links, we should add the link upon it.
    int linkCount = joinObj.getFieldLinks().size();
    // Links are added one command at a time, so a failure part way through leaves the links added
    // before it in place.
    for (int j = 0; j < linkCount; j++)
    {
      addFieldLink(joinObj, joinObj.getFieldLinks().getFieldLink(j));
    }
  }

  /**
   * Removes the specified table join reference.
   */
  public void removeTableJoin(RemoveObjectRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    ITableJoin joinObj = (ITableJoin)reqObj.getReqObject();

    // for each of the table links, we should remove the link
    int linkCount = joinObj.getFieldLinks().size();
    // Each field link becomes a delete through addFieldLinkByName, which matches by the two field
    // names only; the link operators in the request are not used.
    for (int j = 0; j < linkCount; j++)
    {
      IFieldLink linkObj = joinObj.getFieldLinks().getFieldLink(j);
      addFieldLinkByName(joinObj, linkObj.getFromField().getName(), linkObj.getToField().getName());
    }
  }

  /**
   * Brings the existing links between two tables in line with the requested field links: matched
   * pairs are modified, unmatched existing links are deleted, and the remaining requested links
   * are added.
   */
  public void modifyTableJoin(ModifyObjectRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    ITableJoin joinObj = (ITableJoin)reqObj.getReqObject();

    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = currentDocument.getReportDefinition().getDataInterface();

    // get the table aliases from the join object.
    String tableLeftAlias = joinObj.getSourceTableAlias();
    String tableRightAlias = joinObj.getTargetTableAlias();

    // Both tables must exist before any link is touched.
    if (aTTableFactory.findTableByAlias(tableLeftAlias) == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    if (aTTableFactory.findTableByAlias(tableRightAlias) == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    // make a copy of the links of the request.
    FieldLinks linksList = (FieldLinks)((IClone)joinObj.getFieldLinks()).clone(true);

    // step 1, walk through the current links and try find the corresponding links from the requested field links
    // if found them, we invoke modfication, otherwise we remove those links.
    List currentLinks = aTTableFactory.findLinksByName(tableLeftAlias, tableRightAlias);

    // The copy shrinks as matches are found, so after the loop it holds only requested links with
    // no existing counterpart. Example: existing A.x–B.y and A.z–B.w, requested A.x–B.y and
    // A.q–B.r; the first is modified, A.z–B.w is deleted, A.q–B.r is added.
    int innerLinkCount = currentLinks.size();
    for (int j = 0; j < innerLinkCount; j++)
    {
      DataLink innerLinkSpec = (DataLink) currentLinks.get(j);

      // Matching uses source and target field names only; find returns -1 when no requested link
      // has that pair.
      int matchedLink = linksList.find(innerLinkSpec.getSourceField().getName(), innerLinkSpec.getTargetField().getName());
      // not found, remove it
      if (matchedLink == -1)
      {
        // The unmatched existing link is deleted through addFieldLinkByName, which runs
        // DeleteTableLinkCommand.
        addFieldLinkByName(joinObj, innerLinkSpec.getSourceField().getName(), innerLinkSpec.getTargetField().getName());
      }
      else
      {
        // found, create the modification from existing link to the new link.
        IFieldLink newLinkObj = linksList.getFieldLink(matchedLink);
        // The replacement link takes its operators from the join object and the matched field
        // link.
        DataLink newLinkSpec = createTableLink(aTTableFactory, joinObj, newLinkObj);
        executeCommand(com.dranetor.reports.reportdefinition.datainterface.ModifyTableLinkCommand.create(currentDocument, innerLinkSpec, newLinkSpec));

        // remove the handled link from the remaining ones.
        linksList.remove(matchedLink);
      }
    }

    // step 2, the links still left in linksList are new and get added.
    innerLinkCount = linksList.size();
    // Each remaining requested link is added with the join's operator and enforcement.
    for (int j = 0; j < innerLinkCount; j++)
    {
      addFieldLink(joinObj, linksList.getFieldLink(j));
    }
  }

  /**
   * Gets the report name from the current report object.
   */
  public String getReportName(String reportAlias) throws CrystalException
  {
    // validateName runs before the layout node is read.
    validateName(reportAlias);

    ReportLayoutNode reports = currentDocument.getDocumentProvider();
 
    ViewState subreport;

    // The first existing view state is reused; otherwise one is created just for this read.
    if (reports.hasViewStates())
    {
      subreport = reports.getViewState(0);
    }
    else
    {
      subreport = reports.createViewState();
    }

    com.dranetor.reports.common.CommonUtil.Assert.check(subreport != null);
    // The view state is released whether it was found or created, and its report name is returned.
    reports.releaseViewState(subreport);
    return subreport.getReportName();
  }

  // tells whether the scrolling row set reader is used; it never is.
  private boolean supportsFields(ReportDefinition targetDoc, Fields allFields) throws CrystalException
  {
    // Always false, so createRowsetReader always takes the DataBrowser.create branch.
    return false; 
  }

  /**
   * Opens a browser over the data interface with the request's batch size, registers one browse
   * field per requested field in request order, and returns it open; the caller must close it.
   */
  private com.dranetor.reports.dataengine.BrowserInterface createRowsetReader(RowsetRequest reqObj) throws CrystalException
  {
    ReportDefinition targetDoc = currentDocument.getReportDefinition();
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = targetDoc.getDataInterface();

    // The metadata's data fields decide both which columns are read and their order.
    Fields allFields = reqObj.getMetaData().getDataFields();
    boolean useScrollRowSetReader = supportsFields(targetDoc, allFields);
    com.dranetor.reports.dataengine.BrowserInterface reader = null;

    if (useScrollRowSetReader)
    {
      reader = com.dranetor.reports.dataengine.DataBrowser.createLive(aTTableFactory, reqObj.getBatchSize());
    }
    else
    {
      reader = com.dranetor.reports.dataengine.DataBrowser.create(aTTableFactory, reqObj.getBatchSize());
    }

    reader.setDiscardable(true);

    // the fields are looked up by their names.
    for (Iterator fieldIter = allFields.iterator(); fieldIter.hasNext();)
    {

      IField myFieldObj = (IField)fieldIter.next();

      // Fields are resolved by their locale-dependent long name. Browse-field order equals
      // metadata order, which buildRowset relies on when it fills records by index.
      reader.addBrowseField(aTTableFactory.findField(myFieldObj.getLongName(locale)));
    }

    // The reader is opened only after all fields are registered.
    reader.open();
    return reader;
  }

  /**
   * Reads every row the reader yields and packs the values into record batches of the rowset's own
   * batch size, numbering records from zero.
   */
  private IRowset buildRowset(com.dranetor.reports.dataengine.BrowserInterface reader, RowsetRequest reqObj) throws CrystalException
  {
    IRowset result = new Rowset();
    // The request's metadata is placed in the result unchanged, so its columns line up with the
    // record values.
    result.setMetaData(reqObj.getMetaData());

    RecordBatches batches = result.getRecordBatches();
    // The batch size comes from the new Rowset, not from the request; the request's size only
    // configured the reader.
    int batchSize = result.getBatchSize();
    RecordBatch oBatch = null;
    ICursor writeCursor = null;
    int currentIndex = 0;

    while (reader.moveNext() == true)
    {
      // A new batch starts at every multiple of batchSize. Example: a batchSize of 100 and 250
      // rows give batches with first keys 0, 100 and 200, the last holding 50 records. A batchSize
      // of zero would make this modulo throw ArithmeticException.
      if (currentIndex % batchSize == 0)
      {
        oBatch = new RecordBatch();
        oBatch.setFirstRecordKey(currentIndex);
        oBatch.ensureCapacity(batchSize);
        batches.add(oBatch);

        // Each batch gets its own read-write cursor starting at position 0, and the records for
        // that batch are appended through it.
        writeCursor = oBatch.createCursor(CursorType.readAndWrite, 0);
      }

      try
      {
        writeCursor.addNew();
      }
      catch (ReportSDKException rsdke)
      {
        // The SDK exception is replaced by an SdkException with a fixed message key, and the
        // original exception is not attached.
        throw new SdkException(SdkMessages.getInstance(), "EROMExceptionCaught");
      }

      // The record just created by addNew is the last one in the batch.
      Record currentRecord = oBatch.getRecord(oBatch.getRecordCount() - 1);
      currentRecord.ensureCapacity(reader.getBrowseFieldCount());

      for (int i = 0; i < reader.getBrowseFieldCount(); i++)
      {
        // Each value is converted to a Java value with the root document's time zone, in
        // browse-field order.
        Object value = ReportTypeConverter.toJavaValue(reader.getFieldValue(reader.getBrowseFieldAt(i)), rootDocument.getTimeZone());
        currentRecord.add(value);
      }

      currentIndex++;
    }

    // currentIndex ends at the number of rows read, so an empty reader gives a rowset with no
    // batches and a total of 0.
    result.setTotalRecordCount(currentIndex);
    return result;
  }

  /**
   * Fetches the field's blob, decodes it as an image, and returns its twip size plus the picture
   * data in the first format that applies, in this order: metafile, DIB, PNG, JPEG.
   */
  public BlobFieldImageAttributes getBlobFieldImageAttributes(DBField blobField, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);
    ICrystalImage image = null;
    TwipSize size = null;
    ByteArray picData = null;

    PictureType picType = null;
    // The field is resolved by its locale-dependent long name, and its current blob value is read
    // from the document provider.
    image = CrystalImage.createImage(currentDocument.getDocumentProvider().getBlob(currentDocument.getReportDefinition().getDataInterface().findField(blobField.getLongName(locale))).getBytes());
    size = image.getSize();

    if (image.canFetchAsMetafile())
    {
      // An image that can be fetched as a metafile is reported as EMF when that format is
      // available and as WMF otherwise; the data comes from getMetafileData either way.
      picType = image.canFetchAs(ImageFormat.EMF) ? PictureType.emf : PictureType.wmf;
      picData = new ByteArray(image.getMetafileData());
    }
    else if (image.canFetchAs(ImageFormat.DIB)) // dib
    {
      picType = PictureType.dib;
      // The DIB is written to an in-memory stream, and an IOException is wrapped in a
      // ReportException.
      ByteArrayOutputStream boutputStream = new ByteArrayOutputStream();
      try
      {
        image.saveAsDIBFile(boutputStream);
      }
      catch (IOException ex)
      {
        throw new com.dranetor.reports.common.ReportException(ex);
      }
      picData = new ByteArray(boutputStream.toByteArray());
    }
    else if (image.canFetchAs(ImageFormat.PNG)) // png
    {
      Dimension dim = image.getPixelSize();
      // The whole image is exported: the rectangle runs from 0,0 to the pixel width and height.
      Rectangle r = new Rectangle(0, 0, (int)dim.getWidth(), (int)dim.getHeight());
      picType = PictureType.png;
      picData = new ByteArray(image.getPngData(r));
    }
    else if (image.canFetchAs(ImageFormat.JPEG)) // jpg
    {
      Dimension dim = image.getPixelSize();
      Rectangle r = new Rectangle(0, 0, (int)dim.getWidth(), (int)dim.getHeight());
      picType = PictureType.jpg;
      picData = new ByteArray(image.getJpegData(r, 75));
    }

    // If no branch applied, picture type and data stay null, while width and height are still
    // taken from the size.
    BlobFieldImageAttributes result = new BlobFieldImageAttributes();
    result.setHeight(size.getHeight());
    result.setWidth(size.getWidth());
    result.setPictureType(picType);
    result.setPictureData(picData);
    return result;
  }

  /**
   * Builds a rowset from a freshly opened reader and closes the reader afterwards, even when
   * building fails.
   */
  public IRowset getRowset(RowsetRequest reqObj, String reportAlias) throws CrystalException
  {
    validateName(reportAlias);

    // open batch mode reader
    com.dranetor.reports.dataengine.BrowserInterface rowsetReader = null;

    try
    {
      rowsetReader = createRowsetReader(reqObj);

      // read and fill out the values
      IRowset result = buildRowset(rowsetReader, reqObj);
      return result;
    }
    finally
    {
      // close the batch mode reader
      try
      {
        // rowsetReader is null only if createRowsetReader threw, and then there is nothing to
        // close.
        if (rowsetReader != null)
        {
          rowsetReader.close();
        }
      }
      catch (DataEngineException ose)
      {
        // A DataEngineException from close is only logged, so it does not replace the returned
        // rowset or an exception already thrown.
        ReportObjectHandler.logger.error(ose.getMessage());
      }
    }
  }

  /**
   * Builds a complete link between the join's two tables without running any command. Fields and
   * link operator come from the field link; join operator and enforcement come from the join
   * object.
   */
  private DataLink createTableLink(com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory, ITableJoin joinObj, IFieldLink newLinkObj)
    throws CrystalException
  {
    com.dranetor.reports.queryengine.QueryJoinSpec targetQE = aTTableFactory.getSession();
    // The link is bound to the data interface's session, cast to TableConnection.
    DataLink result = new ModifiableDataLink((TableConnection)targetQE);

    // get the table aliases from the join object.
    String tableLeftAlias = joinObj.getSourceTableAlias();
    String tableRightAlias = joinObj.getTargetTableAlias();

    QueryTable tableLeftSpec = aTTableFactory.findTableByAlias(tableLeftAlias);
    if (tableLeftSpec == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    QueryTable tableRightSpec = aTTableFactory.findTableByAlias(tableRightAlias);
    if (tableRightSpec == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    // Join operator and enforcement are read from the join object, so every link built for one
    // join shares them.
    com.dranetor.reports.queryengine.JoinOperator linkOperater = EnumConverter.toJoinOperator(joinObj.getJoinOperator());
    com.dranetor.reports.queryengine.JoinEnforcement enforceOperator = EnumConverter.toEnforceJoin(joinObj.getEnforceJoin());

    // Each field is looked up by its table alias plus the short field name.
    result.setSourceField(aTTableFactory.findField(tableLeftAlias, newLinkObj.getFromField().getName()));
    result.setTargetField(aTTableFactory.findField(tableRightAlias, newLinkObj.getToField().getName()));
    result.setFieldLinkOperator(EnumConverter.toLinkOperator(newLinkObj.getLinkOperator()));
    result.setJoinEnforcement(enforceOperator);
    result.setJoinOperator(linkOperater);

    return result;
  }

  /**
   * Builds a link with createTableLink and adds it with AddTableLinkCommand.
   */
  private void addFieldLink(ITableJoin joinObj, IFieldLink linkObj) throws CrystalException
  {
    ReportDefinition targetDoc = currentDocument.getReportDefinition();
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = targetDoc.getDataInterface();

    DataLink newLink = createTableLink(aTTableFactory, joinObj, linkObj);
    executeCommand(com.dranetor.reports.reportdefinition.datainterface.AddTableLinkCommand.create(currentDocument, newLink));
  }

  /**
   * Builds a link carrying only the two named fields and runs DeleteTableLinkCommand with it, so
   * the existing link is identified by its fields alone; no operator or enforcement is set.
   */
  private void addFieldLinkByName(ITableJoin joinObj, String lfieldName, String rfieldName)
    throws CrystalException
  {
    ReportDefinition targetDoc = currentDocument.getReportDefinition();
    com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = targetDoc.getDataInterface();

    com.dranetor.reports.queryengine.QueryJoinSpec targetQE = aTTableFactory.getSession();

    // get the table aliases from the join object.
    String tableLeftAlias = joinObj.getSourceTableAlias();
    String tableRightAlias = joinObj.getTargetTableAlias();

    // Both tables are resolved only so that a missing one fails early with TableNotFound; the
    // specs are not used further.
    QueryTable leftTabSpec = aTTableFactory.findTableByAlias(tableLeftAlias);
    if (leftTabSpec == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    QueryTable rightTabSpec = aTTableFactory.findTableByAlias(tableRightAlias);
    if (rightTabSpec == null)
    {
      throw new SdkException(SdkMessages.getInstance(), "TableNotFound", -2147213290);
    }

    // the link only carries its two fields.
    DataLink linkSpec = new ModifiableDataLink((TableConnection)targetQE);

    linkSpec.setSourceField(aTTableFactory.findField(tableLeftAlias, lfieldName));
    linkSpec.setTargetField(aTTableFactory.findField(tableRightAlias, rfieldName));

    executeCommand(com.dranetor.reports.reportdefinition.datainterface.DeleteTableLinkCommand.create(currentDocument, linkSpec));
  }

  /**
   * Sets database logon information
   */
  private void setLogonInfos(SQLLogonInfoRequest reqObj, ReportDocument targetReport) throws CrystalException
  {
    // Retrieve the parameters from the request object
    com.dranetor.reports.common.CommonUtil.Assert.check(targetReport != null && reqObj != null);

    // Credentials are applied only to tables whose connection matches the request's connection
    // info according to matchesConnection; other tables are left alone.
    IConnectionInfo connInfo = reqObj.getConnectionInfo();
    PropertyBag attrBag = connInfo.getAttributes();

    // Apply the logon info to all the tables in the main report
    com.dranetor.reports.reportdefinition.datainterface.DataInterface affUpdTFactory = targetReport.getReportDefinition().getDataInterface();
    int numTables = affUpdTFactory.getTableCount();
    for (int i = 0; i < numTables; i++)
    {
      QueryTable aTABSpec = affUpdTFactory.getTable(i);
      if (matchesConnection(connInfo, aTABSpec.getConnection()))
      {
        // Server and database names are passed exactly as found in the bag, null included, while a
        // null user name or password becomes an empty string.
        affUpdTFactory.setTableSql(i, 
          (String)attrBag.get("Server Name"),
          (String)attrBag.get("Database Name"), 
          connInfo.getUserName() == null ? "" : connInfo.getUserName(),
          connInfo.getPassword() == null ? "" : connInfo.getPassword(), 
          true
        );
      }
     }

    // Apply the logon info to all the tables in its subreports
    int subreportCount = targetReport.getSubDocumentCount();
    // The recursion reaches nested subreports at any depth. matchesConnection still builds its
    // temporary connection in currentDocument's session for every level.
    for (int i = 0; i < subreportCount; i++)
    {
      setLogonInfos(reqObj, targetReport.getSubDocument(i));
    }
  }

  /**
   * Checks whether the connection of the specified table is contained in the given list of connections or not.
   */
  private boolean containsConnection(List connectionList, com.dranetor.reports.queryengine.DataConnection connection)
  {
    // Linear scan: a list of n connections costs up to n isSameConnection calls.
    for (int i = 0; i < connectionList.size(); i++)
    {
      try
      {
        // Connections are compared with isSameConnection(..., 0). A QueryEngineException counts as "different", so the
        // loop simply moves on.
        if (connection.isSameConnection((com.dranetor.reports.queryengine.DataConnection)connectionList.get(i), 0))
        {
          return true;
        }
      }
      catch (QueryEngineException utdne)
      {
        //Eat the exception since the connections are different
      }     
    }
    return false;
  }

  /**
   * Builds the ConnectionInfo object from the given connection specification of a table.
   */
  private ConnectionInfo createConnectionInfo(com.dranetor.reports.reportdefinition.datainterface.DataInterface tableCtrl, int tableIndex) throws CrystalException
  {
    // Every info built here is of SQL kind, whatever driver the table uses.
    ConnectionInfo info = new ConnectionInfo();
    info.setKind(ConnectionInfoKind.SQL);

    // getTableSql fills these buffers as out-parameters for the table at tableIndex.
    StringBuffer dbll = new StringBuffer();
    StringBuffer targetServer = new StringBuffer();
    StringBuffer targetDB = new StringBuffer();
    StringBuffer userID = new StringBuffer();
    StringBuffer password = new StringBuffer();
    StringBuffer uri = new StringBuffer();

    try
    {
      tableCtrl.getTableSql(tableIndex, dbll, targetServer, targetDB, userID, password, uri);

      PropertyBag attributes = new PropertyBag();

      // Empty server and database names are left out of the attributes, while the driver name is
      // always written, even when empty.
      if (targetServer.length() > 0)
      {
        attributes.put("Server Name", targetServer.toString());
      }
      if (targetDB.length() > 0)
      {
        attributes.put("Database Name", targetDB.toString());
      }

      attributes.put("Database DLL", dbll.toString());

      // get the report name if this is a subreport
      String reportName = "";
      // getReport is cast to ReportDefinition; for a subreport its name is recorded, so the caller
      // can tell which report the connection came from.
      ReportDefinition mainReport = (ReportDefinition)tableCtrl.getReport();
      // ReportName stays "" when isMainReport() is true; otherwise it holds the name from getReportName().
      if (!mainReport.getReportDocument().isMainReport())
      {
        reportName = mainReport.getReportDocument().getReportName();
      }
      // ReportName is always present, "" for the main report, and matchesConnection skips this key
      // when comparing.
      attributes.put("ReportName", reportName);

      // Get the server type for this table
      ConnectionPropertyAccessor tableCtrlContext = new ConnectionPropertyAccessor(tableCtrl, tableCtrl.getTable(tableIndex).getConnection());
      // Server Type is added only when non-empty.
      if (tableCtrlContext.getServerType().length() > 0)
      {
        attributes.put("Server Type", tableCtrlContext.getServerType());
      }

      // Get the optional parameters
      for (Iterator qeParamIter = tableCtrlContext.getParameters().iterator(); qeParamIter.hasNext();)
      {
        QueryParameter qeParamDef = (QueryParameter)qeParamIter.next();

        StringValue paramValue = StringValue.empty;

        // A parameter that throws QueryEngineException is skipped, so it is simply left out of the attributes.
        try
        {
          com.dranetor.reports.common.value.FieldValue fieldVal = qeParamDef.getValue();
          // String values are stored as strings, booleans through putBooleanValue, and anything
          // else as its toString text, with null stored as an empty string.
          if (fieldVal instanceof StringValue)
          {
            attributes.put(qeParamDef.getName(), ((StringValue)fieldVal).getString());
          }
          else if (fieldVal instanceof BooleanValue)
          {
            attributes.putBooleanValue(qeParamDef.getName(), ((BooleanValue)fieldVal).getBoolean());
          }
          else
          {
            attributes.put(qeParamDef.getName(), fieldVal == null ? "" : fieldVal.toString());
          }
        }
        catch (QueryEngineException utdne)
        {
          //don't do anything if parameter is out of scope
          continue;
        }
      }

      // without a connection URL and class name the URI is provided
      if ((attributes.get("Connection URL") == null)
        && (attributes.get("Database Class Name") == null))
      {
        // URI is written only when the connection has neither a Connection URL nor a Database
        // Class Name parameter and the buffer is non-empty.
        if (uri.length() > 0)
        {
          attributes.put("URI", uri.toString());
        }
      }

      info.setAttributes(attributes);
    }
    catch (CrystalException ce)
    {
        // Any engine failure while reading is rethrown as an SdkException with the original as its
        // cause and an empty message key.
        throw new SdkException(null, "", ce, -2147215357);
    }

    return info;
  }

  /**
   * Checks whether two connections match
   */
  private boolean matchesConnection(IConnectionInfo jrcConn, com.dranetor.reports.queryengine.DataConnection connDef)
  {
    // Builds a temporary connection in the current document's session from the SDK info, compares
    // it with connDef, and removes it again in the finally block.
    PropertyBag attrBag = jrcConn.getAttributes();

    String dbDLL = (String)attrBag.get("Database DLL");
    String userName = jrcConn.getUserName();
    String password = jrcConn.getPassword();

    com.dranetor.reports.queryengine.DataConnection matchedConn = null;
    TableConnection targetQE = null;
    try
    {
      ReportDefinition targetDoc = currentDocument.getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.DataInterface aTTableFactory = targetDoc.getDataInterface();
      targetQE = (TableConnection)aTTableFactory.getSession();

      // Create and populate the query engine connection
      matchedConn = targetQE.createConnection();
      ConnectionPropertyAccessor connectionContext = new ConnectionPropertyAccessor(aTTableFactory, matchedConn);
      matchedConn.setDllName(dbDLL);
      connectionContext.setUserId(userName);
      connectionContext.setPassword(password);

      // Set the optional parameters
      for (Iterator attrIter = attrBag.keySet().iterator(); attrIter.hasNext();)
      {
        String key = (String)attrIter.next();
        // Driver, ReportName and Server Type are not copied onto the temporary connection: the
        // driver is already set above, and the other two keys are skipped.
        if (key.equalsIgnoreCase("Database DLL") || key.equalsIgnoreCase("ReportName") || key.equalsIgnoreCase("Server Type"))
          continue;

        Object attributeValue = attrBag.get(key);
        // Only string values take part; Booleans and other non-string values are skipped.
        if (attributeValue != null && attributeValue instanceof String)
        {
          // Set the connection parameters
          if (key.compareToIgnoreCase("Server Name") == 0)
          {
            connectionContext.setServer((String)attributeValue);
          }
          else if (key.compareToIgnoreCase("Database Name") == 0)
          {
            connectionContext.setDatabase((String)attributeValue);
          }
          else
          {
            connectionContext.setObjectProperty(key, StringValue.fromString((String)attributeValue));
          }
        }
      }

      // See whether the connection definition matches the one from the table
      return connDef.isSameConnection(matchedConn, 0);
    }
    catch (CrystalException e)
    {
    }
    finally
    {
      // The temporary connection is removed after both a successful and a failed comparison;
      // errors from removal are discarded.
      if (targetQE != null && matchedConn != null)
      {
        try
        {
          targetQE.removeConnection(matchedConn);
        }
        catch (Throwable t)
        {
        }
      }
    }

    // Reached only when an exception was caught, and the result is then false, counted as no
    // match.
    return false;
  }

  /**
   * Applies the connection attributes and the credentials to the given connection
   */
  private void applyConnectionAttributes(com.dranetor.reports.queryengine.DataConnection oConnectionDef, PropertyBag oConnectionAttrs, String userName, String password)
    throws CrystalException
  {
    // Each bag entry either updates an existing named parameter of the connection or becomes a
    // SetDataConnectionPropertyCommand; user name and password are set last.
    for (Iterator iter = oConnectionAttrs.keySet().iterator(); iter.hasNext();)
    {
      String attributeName = (String)iter.next();
      Object attrobj = oConnectionAttrs.get(attributeName);

      com.dranetor.reports.common.value.FieldValue newValue = null;
      // Strings, Booleans and Numbers are converted; any other value, including null, becomes the
      // empty string value. Example: Integer 5 becomes NumberValue 5.0.
      if (attrobj instanceof String)
      {
        newValue = StringValue.fromString((String)attrobj);
      }
      else if (attrobj instanceof Boolean)
      {
        newValue = ((Boolean)attrobj).booleanValue() ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
      else if (attrobj instanceof Number)
      {
        newValue = NumberValue.fromDouble(((Number)attrobj).doubleValue());
      }

      if (newValue == null)
      {
        newValue = StringValue.empty;
      }

      // check if the parameter value is in the extended parameter collection
      QueryParameter qeParamDef = oConnectionDef.getParameters().findByName(attributeName);
      // An existing parameter is updated in place, without a document command.
      if (qeParamDef != null)
      {
        qeParamDef.setValue(newValue);
      }
      else // create a new change for it
      {
        // Known attribute names map to their own properties below; any other name is set as a
        // named property under that name.
        com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.NAMED_PROPERTY;
        aDBParamSpec.setPropertyName(attributeName);

        if (attributeName.compareToIgnoreCase("Database DLL") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.DLL_NAME;
        }
        else if (attributeName.compareToIgnoreCase("Database Name") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.DATABASE_NAME;
        }
        else if (attributeName.compareToIgnoreCase("Server Name") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.SERVER_NAME;
        }
        else if (attributeName.compareToIgnoreCase("Server Type") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.SERVER_TYPE;
        }
        else if (attributeName.compareToIgnoreCase("URI") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.URI;
        }
        else if (attributeName.compareToIgnoreCase("Connection String") == 0)
        {
          aDBParamSpec = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.CONNECTION_STRING;
        }       

        Command aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, oConnectionDef, aDBParamSpec, newValue);
        // A null command becomes an SdkException with an empty message key.
        if (aChange == null)
        {
          throw new SdkException(null, "", -2147217395);
        }

        currentDocument.executeCommand(aChange);
      }
    }

    // Set the credentials
    if (userName == null)
    {
      // Null credentials become empty strings, so USER_ID and PASSWORD are set on every call.
      userName = "";
    }

    if (password == null)
    {
      password = "";
    }

    Command aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, oConnectionDef, com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.USER_ID, StringValue.fromString(userName));
    if (aChange == null)
    {
      throw new SdkException(null, "", -2147217395);
    }

    currentDocument.executeCommand(aChange);

    aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, oConnectionDef, com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.PASSWORD, StringValue.fromString(password));
    if (aChange == null)
    {
      throw new SdkException(null, "", -2147217395);
    }

    currentDocument.executeCommand(aChange);
  }

  /**
   * Creates a new connection, copying the parameters of the given connection if there is one
   */
  private com.dranetor.reports.queryengine.DataConnection copyConnection(com.dranetor.reports.queryengine.DataConnection oldconnection) throws CrystalException
  {
    // A new connection is created through a document command in every case; the old one only
    // supplies parameters.
    com.dranetor.reports.reportdefinition.datainterface.CreateDataConnectionCommand anInfoChange = com.dranetor.reports.reportdefinition.datainterface.CreateDataConnectionCommand.create(currentDocument);
    currentDocument.executeCommand(anInfoChange);
    com.dranetor.reports.queryengine.DataConnection oConnectionDef = anInfoChange.getConnection();

    if (oldconnection != null)
    {
      // Each parameter is recreated in the new connection's session with the same name, and it is
      // added to the new connection before its type and value are set.
      for (Iterator iter = oldconnection.getParameters().iterator(); iter.hasNext();)
      {
        QueryParameter param = (QueryParameter)iter.next();
        QueryParameter newParam = oConnectionDef.getSession().createParameter();
        newParam.setName(param.getName());
        oConnectionDef.getParameters().add(newParam);
        // Every copied parameter gets type STRING, whatever its original type was.
        newParam.setValueType(com.dranetor.reports.common.value.ValueType.STRING);

        // parameters with flag 8 get an empty value
        if ((param.getFlags() & 8) != 0)
        {
          newParam.setValue( StringValue.fromString("") );
        }
        else
        {
          newParam.setValue( param.getValue() );
        }

        // Flags are copied after the value, so the new parameter ends with the same flags as the
        // original.
        newParam.setFlags( param.getFlags() );
      }
      return oConnectionDef;
    }
    return oConnectionDef;
  }

  /**
   * Creates a connection with the given database DLL, server name and optional data source object
   */
  private com.dranetor.reports.queryengine.DataConnection createConnection(String dbDLL, String serverName, Object connectionObject)
    throws CrystalException
  {
    // The connection is created first, then its driver, optional server and optional data source
    // object are set, each by its own command.
    com.dranetor.reports.reportdefinition.datainterface.CreateDataConnectionCommand anInfoChange = com.dranetor.reports.reportdefinition.datainterface.CreateDataConnectionCommand.create(currentDocument);
    currentDocument.executeCommand(anInfoChange);
    com.dranetor.reports.queryengine.DataConnection oConnectionDef = anInfoChange.getConnection();

    Command aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, oConnectionDef, com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.DLL_NAME, StringValue.fromString(dbDLL));
    if (aChange == null)
    {
      throw new SdkException(null, "", -2147217395);
    }

    currentDocument.executeCommand(aChange);

    // Set the server name
    if (serverName.length() > 0)
    {
      // An empty server name leaves the SERVER property unset.
      aChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.create(currentDocument, oConnectionDef, com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.SERVER, StringValue.fromString(serverName));
      if (aChange == null)
      {
        throw new SdkException(null, "", -2147217395);
      }

      currentDocument.executeCommand(aChange);
    }

    // sets the given data source object on the connection.
    if (connectionObject != null)
    {

      com.dranetor.reports.reportdefinition.Command setDataChange;
      com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty aDbClass;

      // Only ResultSet and IXMLDataSet objects are accepted; anything else is logged and rejected
      // after the connection and driver have already been set.
      if (connectionObject instanceof ResultSet)
      {
        aDbClass = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.JAVA_RESULT_SET;
      }
      else if (connectionObject instanceof IXMLDataSet)
      {
        aDbClass = com.dranetor.reports.reportdefinition.datainterface.DataConnectionProperty.XML_DATA_SET;
      }
      else
      {
        ReportObjectHandler.logger.error("An unsupported data source object was provided");
        throw new SdkException(SdkMessages.getInstance(), "UnsupportedDatabaseDriver");
      }

      setDataChange = com.dranetor.reports.reportdefinition.datainterface.SetDataConnectionPropertyCommand.createWithObject(currentDocument, oConnectionDef, aDbClass, connectionObject);
      if (setDataChange == null)
      {
        throw new SdkException(null, "", -2147217395);
      }

      currentDocument.executeCommand(setDataChange);
    }

    return oConnectionDef;
  }

  /**
   * Gets the parameter values of the given table
   */
  private Map getParameterValues(ITable table) throws CrystalException
  {
    // For non-procedure tables the map stays empty. For procedures, each parameter's LinkSpec is a
    // key mapped to the list of its converted current values.
    Map allParameterValues = new HashMap();

    // Apply parameter information
    if (table instanceof Procedure)
    {
      Procedure storedProc = (Procedure)table;
      Fields parameters = storedProc.getParameters();
      for (int i = 0; i < parameters.size(); i++)
      {
        IField p = parameters.getField(i);
        // Every entry of a procedure's parameter list must be a ParameterField; any other field
        // ends the call with IllegalArgumentException.
        if (!(p instanceof ParameterField))
        {
          throw new IllegalArgumentException();
        }

        ParameterField parameterField = (ParameterField)parameters.getField(i);
        Values currentValues = parameterField.getCurrentValues();

        // Populate the current values
        List myParameterValues = new ArrayList();

        for (int j = 0; j < currentValues.size(); j++)
        {
          // Values are converted with the parameter's declared type and the root document's time
          // zone.
          com.dranetor.reports.common.value.FieldValue parameterValue = ParameterFieldManager.convertValue(currentValues.getValue(j), parameterField.getType(), rootDocument.getTimeZone());
          myParameterValues.add(parameterValue);
        }

        // Create the parameter object
        com.dranetor.reports.reportdefinition.datainterface.DataInterface.LinkSpec parameterInfo = createParameter(parameterField);
        allParameterValues.put(parameterInfo, myParameterValues);
      }
    }

    return allParameterValues;
  }

  /**
   * Creates the parameter definition from ParameterField object
   */
  private com.dranetor.reports.reportdefinition.datainterface.DataInterface.LinkSpec createParameter(ParameterField parameter) throws CrystalException
  {
    // Gets the parameter's default values
    com.dranetor.reports.common.value.FieldValue defaultValue = null;
    // Only the first default value is used. With no defaults at all, the default stays null.
    Values defaultValues = parameter.getDefaultValues();
    if (defaultValues != null && defaultValues.size() > 0)
    {
      defaultValue = ParameterFieldManager.convertValue(defaultValues.getValue(0), parameter.getType(), rootDocument.getTimeZone());
    }

    // Initializes the parameter
    return new com.dranetor.reports.reportdefinition.datainterface.DataInterface.LinkSpec(
      parameter.getName(),
      parameter.getDescription(),
      EnumConverter.toValueType(parameter.getType()),
      parameter.getAllowNullValue(),
      parameter.getAllowMultiValue(),
      parameter.getValueRangeKind() == ParameterValueRangeKind.range,
      defaultValue
    );
  }

  /**
   * Applies the specified parameter values
   */
  private void applyParameterValues(Map parameterValues) throws CrystalException
  {
    // Parameters with an empty value list are skipped, so no command runs for them.
    for (Iterator iter = parameterValues.keySet().iterator(); iter.hasNext();)
    {
      com.dranetor.reports.reportdefinition.datainterface.DataInterface.LinkSpec parameter = (com.dranetor.reports.reportdefinition.datainterface.DataInterface.LinkSpec)iter.next();
      List values = (List)parameterValues.get(parameter);
      if (!values.isEmpty())
      {
        executeCommand(com.dranetor.reports.dataengine.ModifyParameterCurrentValueCommand.create(currentDocument, parameter.getSourceTable(), values));
      }
    }
  }

  
  /**
   * Finds the first table of the root report whose connection matches the given connection info
   * and sets the JNDI Datasource Name property on that connection.
   */
  public void setJndiName(Object extConnInfo, String jndiName) throws CrystalException
  {
    IConnectionInfo targetConn = (IConnectionInfo)extConnInfo;
    if (targetConn == null)
      throw new IllegalArgumentException();
    
    com.dranetor.reports.queryengine.DataConnection matchedConn = null;
    // Only rootDocument's own tables are searched, not its subreports, and no validateName call
    // comes first.
    ReportDefinition targetDoc = rootDocument.getReportDefinition();
    com.dranetor.reports.reportdefinition.datainterface.DataInterface targetTableCtrl = targetDoc.getDataInterface();
    if (targetTableCtrl == null)
      throw new IllegalArgumentException();
    
    int tableCount = targetTableCtrl.getTableCount();
    // The loop stops at the first match, so later tables sharing the connection are not visited.
    for (int i = 0; (i < tableCount) && (matchedConn == null); i++) 
    {
      QueryTable aTABSpec = targetTableCtrl.getTable(i);
      if (matchesConnection(targetConn, aTABSpec.getConnection()))
        matchedConn = aTABSpec.getConnection();
    }
    
    // When no table matches, ConnectionNotFound is raised and nothing is changed.
    if (matchedConn == null)
      throw new SdkException(SdkMessages.getInstance(), "ConnectionNotFound");
    
    ConnectionPropertyAccessor connCtx = new ConnectionPropertyAccessor(targetTableCtrl, matchedConn);
    // The property is set directly through the accessor, not through a document command.
    connCtx.setObjectProperty("JNDI Datasource Name", StringValue.fromString(jndiName));
  }
}
