package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.collections.ItemList;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.FieldReference;
import com.dranetor.reports.queryengine.QueryBuilder;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryParameters;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.queryengine.RecordDefinition;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.Rowset;
import com.dranetor.reports.queryengine.RowsetColumn;
import com.dranetor.reports.queryengine.collections.QueryParameterList;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.reportdefinition.datainterface.DataSourceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rowset based cursor used by the Data Engine, for data that came from the database.
 * This cursor is based on the Query Engine's Rowset.
 */
class RowsetCursor extends DataBrowser
{
  /**
   * Map of RecordField -> RowsetColumn.
   * This map is used to marry the correct RecordField with the correct RowsetColumn
   * when the getFieldValue method is called.
   */
  private Map fieldToColumn = new HashMap();

  /**
   * An open rowset.
   */
  private Rowset rowset = null;

  /**
   * Row index used while the rowset is not positioned on a row.
   */
  private static final int NO_ROW = -1;

  /**
   * The current row index.
   */

  private int rowIndex = NO_ROW;

  /**
   * Default constructor.
   *
   * @param pDataSource a resolved DataInterface object.
   */
  RowsetCursor(DataInterface pDataSource, int maxRows)
  {
    super(pDataSource, maxRows);
  }

  /**
   * Returns true to indicate that the object is based on the Query Engine's
   * Rowset object.
   */
  public boolean isRowsetBacked()
  {
    return true;
  }

  /**
   * Connects the tables of all browsed fields to the data source.
   */
  private void applyRecordOptions()
    throws DataInterfaceException, QueryEngineException
  {
    // Make sure all field's tables have been connected to
    for (RecordField field : (List<RecordField>)browseFields)
    {
      QueryTable recordFieldTable = field.getTable();
      // Every browsed field's table must be connected before the query is built from the session.
      dataSource.connectTable(recordFieldTable, true);
    }
  }

  /**
   * This method runs the query and opens the rowset.
   */
  public void open()
    throws CrystalException
  {
    if (LOG.isInfoEnabled())
      LOG.info("Executing query on the database and opening the rowset.");

    // These run outside the try, so a failure here does not call closeQuietly. No rowset exists
    // yet at this point.
    requireNotOpen();
    requireBrowseFields();

    try
    {
        this.applyRecordOptions();

      RecordDefinition recordDef = dataSource.getSession();
      QueryBuilder qb = recordDef.getQueryBuilder();
      QueryParameters queryParams = qb.getQueryParameters();

      queryParams.getParameterList().setOptions(this.dataSource.getOptions());


      this.addParameterValues();
      // Must run before buildRowset. Besides computing the flag, it adds every browsed field to
      // the query's required fields.
      boolean isFRI = this.isFieldRequired(qb);
      this.addTableLinks(qb);
      this.addFieldsToQuery(recordDef, qb);

      // The same limit is also enforced locally by moveNext through isAtEnd.
      queryParams.maxRecords = maxRecords;
      queryParams.fieldsRequired = isFRI;
      queryParams.tableOptions = this.getTableInfo().getOptions();
      queryParams.forBrowsing = true;

      this.rowset = qb.buildRowset();
      // The columns only exist once the rowset has executed, so the field mapping has to follow
      // execute.
      this.rowset.execute();

      this.mapFieldsToColumns();
    }
    catch (QueryEngineException qee)
    {
      // Releases any rowset built so far and resets state. A failure while closing is only logged,
      // so the original exception is the one rethrown.
      closeQuietly();
      throw qee;
    }
    catch (DataSourceException dse)
    {
      closeQuietly();
      throw dse;
    }
    catch (DataEngineException dee)
    {
      closeQuietly();
      throw dee;
    }

    if (LOG.isInfoEnabled())
      LOG.info("The rowset is now open.");
  }

  /**
   * This method returns true once the row index has reached the maximum
   * number of records.
   *
   * @return a boolean value that indicates whether the cursor is at the end of the rowset.
   */
  private boolean isAtEnd()
  {
    // rowIndex is zero-based. With maxRecords = 100, rows 0 to 99 are readable, and the 101st
    // moveNext makes rowIndex 100 and reports the end.
    return (rowIndex >= maxRecords);
  }

  /**
   * This method closes the rowset if it is open.
   *
   * @throws DataEngineException When the close fails.
   */
  public void close()
    throws DataEngineException
  {
    if (LOG.isInfoEnabled())
      LOG.info("Closing the rowset and cleaning up internal state related to it.");

    // Cleared before the release. Together with the finally block, this leaves the cursor fully
    // closed even when release throws, and close may be called again.
    fieldToColumn.clear();
    try
    {
      if (this.isRowsetOpen())
      {
        this.rowset.release();
      }

    }
    catch (QueryEngineException qee)
    {
      throw new DataEngineException(qee);
    }
    finally
    {
      this.rowset = null;
      this.rowIndex = NO_ROW;
    }

    if (LOG.isInfoEnabled())
      LOG.info("The rowset has been closed. All internal state related to the rowset has been cleaned.");
  }

  /**
   * Move to the next record of the Rowset.
   *
   * @return true if there is a next record, false otherwise.
   * @throws DataEngineException When the move fails.
   */
  public boolean moveNext()
    throws DataEngineException
  {
    if (LOG.isInfoEnabled())
      LOG.info("Moving the rowset cursor forward by one record.");

    requireOpen();
    boolean retval = false;
    try
    {
      // The rowset is asked for a next row before the limit is checked, and rowIndex advances even
      // when no row remains. Example: with maxRecords = 2, the third call returns false even if
      // the rowset has more rows.
      retval = this.rowset.hasNext();
      rowIndex++;
      retval = retval && !(isAtEnd());
    }
    catch (QueryEngineException qee)
    {
      throw new DataEngineException(qee);
    }

    if (LOG.isInfoEnabled())
    {
      if (retval)
        LOG.info("Successfully moved the rowset cursor forward by one record.");
      else
        LOG.info("The rowset cursor is at EOR.");

    }
    return retval;
  }

  /**
   * Get the FieldValue associated with a given field in the current record.
   *
   * @param pField the field for which the FieldValue is to be retrieved.
   * @return the FieldValue associated with the given pField.
   * @throws DataEngineException When the cursor is in an invalid state.
   */
  public FieldValue getFieldValue(RecordField pField)
    throws DataEngineException
  {
    if (LOG.isInfoEnabled())
    {
      StringBuffer buff = new StringBuffer(100).append("Getting field value from the current record for field '");
      buff.append(pField.getName()).append("'.");
      LOG.info(buff);
    }
    requireOpen();
    checkCursorValid();

    // Only fields that were in browseFields when the rowset opened have a column; any other field
    // throws.
    RowsetColumn col = (RowsetColumn)fieldToColumn.get(pField);
    if (col == null)
    {
      throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
    }
    FieldValue value = null;
    try
    {
      value = col.getValue();
    }
    catch (QueryEngineException qee)
    {
      throw new DataEngineException(qee);
    }
    value = convertValue(value);

    if (LOG.isDebugEnabled())
    {
      logFieldValue(pField, value);
    }
    if (LOG.isInfoEnabled())
    {
      StringBuffer buff = new StringBuffer(100).append("Successfully retrieved field value from the current record for field '");
      buff.append(pField.getName()).append("'.");
      LOG.info(buff);
    }
    return value;
  }

  /**
   * Ensures that the current cursor is in a valid state.
   *
   * @throws DataEngineException This exception is thrown if:
   *  <ul>
   *    <li>The row index has reached the maximum number of records.</li>
   *    <li>The rowset is at its beginning or at its end.</li>
   *  </ul>
   */
  private void checkCursorValid()
    throws DataEngineException
  {

    Assert.isTrue(this.isRowsetOpen());

    boolean isInvalid = true;
    try
    {
      // Before the first moveNext, rowIndex is -1 and is not at the end, so the isBof check is
      // what rejects a read there.
      isInvalid = isAtEnd() || this.rowset.isBof() || this.rowset.isEof();
    }
    catch (QueryEngineException qee)
    {
      throw new DataEngineException(qee);
    }
    if (isInvalid)
    {
      throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserCursorIsInvalid");
    }
  }

  /**
   * Returns the RowsetColumn object associated with the given FieldReference
   */
  private RowsetColumn findColumn(FieldReference fr)
    throws QueryEngineException
  {
    ItemList columns = this.rowset.getColumns();

    RowsetColumn result = null;
    // Matching order is: the same FieldReference instance, then the column ID, then the column
    // name. The first instance match wins.
    for (Iterator iter = columns.iterator(); iter.hasNext();)
    {
      RowsetColumn column = (RowsetColumn)iter.next();
      if (fr == column.getFieldRef())
      {
        // Try to match object instances.
        // This is the first criterion of matching
        result = column;
        break;
      }
    }

    if (result == null)
    {
      // No match was found using the object instance criterion.
      // Now try to find the column by ID.
      result = (RowsetColumn)columns.find(fr.getId());

      if (result == null)
      {
        // try again using the name of the column.
        result = (RowsetColumn)columns.find(fr.getName());
      }
    }

    return result;
  }

  /**
   * Maps the report's fields to the rowset columns.
   *
   * @throws DataEngineException When a field cannot be mapped.
   */
  private void mapFieldsToColumns()
    throws QueryEngineException, DataEngineException
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Building map of fields to IRowsetColumns");
    }

    for (Iterator iter = browseFields.iterator(); iter.hasNext();)
    {
      RecordField field = (RecordField)iter.next();
      RowsetColumn col = this.findColumn((FieldReference)field);

      if (col == null)
      {
        if (LOG.isDebugEnabled())
        {
          StringBuffer buffer = new StringBuffer(100).append("Failed to map field '");
          buffer.append(field.getName());
          buffer.append("' to a rowset column.");
          LOG.debug(buffer);
        }
        // One unmappable field aborts the whole mapping. Entries already added stay until close
        // clears them.
        throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserFailedToGetColumnForField");
      }

      fieldToColumn.put(field, col);
    }
    if (LOG.isDebugEnabled())
    {
      LOG.debug("All fields are mapped to IRowsetColumns");
    }
  }

  /**
   * Returns true if a parameter collection contains database parameters
   */
  private boolean hasDatabaseParameters(DataSourceParameters params)
  {
    boolean hasParameters = false;

    int numParams = params.getRowCount();

    // Stops at the first database parameter found.
    for (int i = 0; i < numParams; i++)
    {
      ParameterValue val = params.getRow(i);
      ParameterFieldDefinition def = val.getDefinition();

      if (def.isDatabaseParameter())
      {
        hasParameters = true;
        break;
      }
    } // end for

    if (LOG.isDebugEnabled())
    {
      StringBuffer buffer = new StringBuffer(100).append("Has database parameters: ");
      buffer.append(hasParameters);
      LOG.debug(buffer);
    }

    return hasParameters;
  }

  /**
   * Returns a parameter collection from report definition.
   * Creates a temporary ViewState to hold the values if none can be found.
   *
   * @throws DataEngineException When the ViewState cannot be created.
   */
  private DataSourceParameters getParameterCollection()
    throws DataEngineException
  {
    ReportDocument rdoc = this.getDatabaseInfo();
    DataEngineFactory factory = ((DataSourceManager)rdoc.getDocumentProvider()).getDataEngineFactory();
    Assert.isTrue(factory != null);

    boolean disVS = false;
    // An existing ViewState is used as-is and is not released here. Only one created in this
    // method is released, in the finally block, after the parameters have been built from it.
    ViewState vs = factory.findViewState(rdoc.getParentDocument(), true, true);
    if (vs == null)
    {
      disVS = true;

      vs = factory.createViewState(rdoc.getParentDocument(), true, true);
    }

    DataSourceParameters parameters = null;
    try
    {
      Assert.isTrue(vs != null);

      parameters = vs.getState().findNode(rdoc);
      Assert.isTrue(parameters != null);
    }
    finally
    {
      if (disVS)
        factory.releaseViewState(vs);
    }

    return parameters;
  }


  /**
   * Add parameter values to the data source
   *
   * @throws DataSourceException - this may be thrown
   *          while creating or setting the parameter values
   * @throws DataEngineException - thrown if any of the
   *          required parameter values are missing.
   */
  private void addParameterValues()
    throws DataSourceException, DataEngineException
  {
    DataSourceParameters params = getParameterCollection();

    //check to see if we really have database parameters.
    // if not..simply return
    if (!hasDatabaseParameters(params)) return;

    // collects the values of the database parameters
    QueryParameterList currentFields = new QueryParameterList();

    ParameterValue val;
    ParameterFieldDefinition def;

    int numParams = params.getRowCount();

    if (LOG.isDebugEnabled())
    {
      StringBuffer buf = new StringBuffer(100).append("There are ").append(numParams);
      buf.append(" parameters in the datasource parameter collection.");
      LOG.debug(buf);
    }

    for (int i = 0; i < numParams; i++)
    {
      val = params.getRow(i);
      def = val.getDefinition();

      // only database parameters are added
      if (def.isDatabaseParameter())
      {
        //check to make sure this parameter has a valid CurrentValue
        if (!val.hasCurrentValue())
        {
          StringBuffer buf = new StringBuffer(100).append("Parameter '");
          buf.append(def.getName()).append("' does not have a current value set.");
          LOG.error(buf);
          throw new DataEngineException(DataEngineResources.getFactory(), "MissingParameterValues");
        }
        FieldValue fVal = val.getCurrentValue();

        if (LOG.isDebugEnabled())
        {
          StringBuffer buf = new StringBuffer(100).append("Parameter '");
          buf.append(def.getName()).append("' has a current value set: '");
          buf.append(fVal).append("'. Adding it to the parameter values collection.");
          LOG.debug(buf);
        }

        currentFields.add(dataSource.createParameter(def, fVal));
      }
    }

    // add the param values
    dataSource.updateConnectionParams(currentFields);
  }


  /** A browsed field the query must fetch: a column of its table, not one derived from others. */
  private boolean isFieldRequired(RecordField field)
  {
    return !field.isDerived();
  }

  /**
   * Adds all browsed fields to the query's required fields.
   *
   * @return true if every browsed field is a required field, otherwise false.
   */
  private boolean isFieldRequired(QueryBuilder qb)
    throws QueryEngineException
  {
    boolean isFieldRequired = true;

    ItemList queryFields = qb.getRequiredFields();

    // The loop does not stop at the first non-required field, because every browsed field must
    // still be added to the required fields. An empty browse list yields true.
    for (Iterator iter = browseFields.iterator(); iter.hasNext();)
    {
      RecordField binding = (RecordField)iter.next();

      if (!(this.isFieldRequired(binding)))
      {
        isFieldRequired = false;
      }

      if (LOG.isDebugEnabled())
      {
        StringBuffer buffer = new StringBuffer(100).append("Adding required field '");
        buffer.append(binding.getName()).append("'.");
        LOG.debug(buffer);
      }
      queryFields.add(binding);
    }

    return isFieldRequired;
  }

  /**
   * Adds a query column for each browsed field that is neither a picture
   * nor a BLOB field.
   *
   * @throws QueryEngineException - If a column cannot be created or added.
   */
  private void addFieldsToQuery(RecordDefinition recordDef, QueryBuilder qb)
    throws com.dranetor.reports.queryengine.QueryEngineException
  {

    // finally add the columns to the rowset
    ItemList columns = qb.getColumns();

    boolean shouldAutoGenerate = true;
    for (Iterator iter = browseFields.iterator(); iter.hasNext();)
    {
      FieldReference field = (FieldReference)iter.next();
      // picture and BLOB fields are not added as columns
      if (field.getValueType() == ValueType.PICTURE ||
        field.getValueType() == ValueType.BLOB)
      {
        continue;
      }

      columns.add(recordDef.createColumn(field, shouldAutoGenerate));
    }
  }

  /**
   *Add a link to the query for each link on the data source.
   */
  private void addTableLinks(QueryBuilder qb)
    throws com.dranetor.reports.queryengine.QueryEngineException
  {
    ItemList list = qb.getLinks();

    // Every data source link is copied unchanged, in the data source's order.
    for (Iterator iter = dataSource.getLinks().iterator(); iter.hasNext();)
    {
      DataLink link = (DataLink)iter.next();

      if (LOG.isDebugEnabled())
      {
        StringBuffer buffer = new StringBuffer(100).append("Adding table link. From ");
        buffer.append(link.getFromTable().getName()).append(" to ");
        buffer.append(link.getToTable().getName()).append(". JoinType=");
        buffer.append(link.getJoinType()).append(", LinkOperator=");
        buffer.append(link.getLinkOperator()).append(", TableJoinEnforcedType=");
        buffer.append(link.getJoinEnforcedType());
        LOG.debug(buffer);
      }
      list.add(link);
    }
  }

  /**
   * Returns true if the underlying query engine rowset is open, otherwise false.
   */
  boolean isRowsetOpen()
  {
    // A non-null rowset means open. close always sets it back to null.
    return (this.rowset != null);
  }


  /**
   * Closes the cursor, logging instead of throwing any failure.
   */
  private void closeQuietly()
  {
    try
    {
      close();
    }
    catch (DataEngineException de)
    {
      // Only the message is logged; the stack trace is dropped.
      LOG.error(de.getMessage());
    }
  }
}
