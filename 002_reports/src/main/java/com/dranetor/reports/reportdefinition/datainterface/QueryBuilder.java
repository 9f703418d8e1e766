/*
 * Builds and runs a query-engine query from report field definitions by wrapping the engine's own
 * query builder, which a DataInterface supplies. beginQuery must come first: it connects the data
 * interface, creates the engine builder and copies the interface options into it, and until then
 * the wrapped builder is null. The add and set methods resolve each FieldDefinition through the
 * data interface and add it to the matching list, and execute wraps the engine row set in a
 * QueryResult. Engine failures are logged and rethrown as QueryBuilderException, except in
 * addParameterValues, which lets QueryEngineException through.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.collection.ItemCollection;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.FieldReference;
import com.dranetor.reports.queryengine.ParameterValueItem;
import com.dranetor.reports.queryengine.ParameterValueRef;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryInfo;
import com.dranetor.reports.queryengine.QueryInfoWriter;
import com.dranetor.reports.queryengine.QueryItem;
import com.dranetor.reports.queryengine.RecordSelection;
import com.dranetor.reports.queryengine.RowSet;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.reportdefinition.ErrorLog;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QueryBuilder
{
  private final DataInterface dataInterface;
  /**
   * Null until beginQuery, which replaces it on each call; any other method called first
   * dereferences null.
   */
  private com.dranetor.reports.queryengine.QueryBuilder query = null;
  /**
   * Set by markFinished. Once set, isQueryEmpty reports true whatever fields were added.
   */
  boolean finished = false;
  
  /**
   * The field is assigned before the null check, but the exception still prevents the object from
   * being built.
   */
  public QueryBuilder(DataInterface dataInterface)
  {
    this.dataInterface = dataInterface;
    if (dataInterface == null) {
      throw new NullPointerException();
    }
  }
  
  /**
   * The flag is passed to ensureConnected, and the interface options are copied into the new
   * engine query on each call.
   */
  public void beginQuery(boolean resuseTables)
    throws QueryBuilderException
  {
    try
    {
      dataInterface.ensureConnected(resuseTables);
      query = dataInterface.getSession().createQueryBuilder();
      query.getQueryInfo().getSettings().setOptions(dataInterface.getOptions());
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void addField(FieldDefinition field)
    throws QueryBuilderException
  {
    try
    {
      FieldReference qfield = dataInterface.resolveField(field);
      query.getFields().add(qfield);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  /**
   * The session creates the filter field from the resolved reference, and the byRow flag is passed
   * through to it.
   */
  public void addFilterField(FieldDefinition field, boolean byRow)
    throws QueryBuilderException
  {
    try
    {
      FieldReference qfield = dataInterface.resolveField(field);
      query.getFilterFields().add(dataInterface.getSession().createFilterField(qfield, byRow));
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void addSortField(FieldDefinition field)
    throws QueryBuilderException
  {
    try
    {
      FieldReference qfield = dataInterface.resolveField(field);
      query.getSortFields().add(qfield);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void addRecordSelection(RecordSelection selection)
    throws QueryBuilderException
  {
    try
    {
      query.addSelection(selection);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void addLink(DataLink newLink)
    throws QueryBuilderException
  {
    try
    {
      query.getLinks().add(newLink);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void addLinkRef(LinkReference link)
    throws QueryBuilderException
  {
    addLink(link.getLink());
  }
  
  /**
   * Finds every parameter reference filed under the field's name, searching with the superQuery
   * flag set, and adds one ParameterValueItem per reference, all with the same value. For example,
   * three references add three items and none adds nothing. There is no try block, so engine
   * errors propagate without being logged.
   */
  public void addParameterValues(ParameterFieldDefinition field, FieldValue value)
    throws QueryEngineException
  {
    ItemCollection itemColl = query.getParameterItems();
    TableConnection tableCon = (TableConnection)dataInterface.getSession();
    boolean superQuery = true;
    List paramRefs = new ArrayList();
    dataInterface.collectFieldsFiltered(field.getFieldName(), paramRefs, superQuery);
    for (int pFieldIndex = 0; pFieldIndex < paramRefs.size(); pFieldIndex++)
    {
      ParameterValueRef paramRef = (ParameterValueRef)paramRefs.get(pFieldIndex);
      QueryItem pvalue = new ParameterValueItem(tableCon);
      pvalue.setParameter(paramRef);
      pvalue.setValue(value);
      itemColl.add(pvalue);
    }
  }
  
  public void addOutputField(FieldDefinition field)
    throws QueryBuilderException
  {
    try
    {
      FieldReference qfield = dataInterface.resolveField(field);
      query.getOutputFields().add(qfield);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  public void setDistinct(boolean distinct)
    throws QueryBuilderException
  {
    try
    {
      query.getQueryInfo().distinct = distinct;
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  /**
   * Only the main field list is counted, so a query holding only sort, filter or output fields
   * still counts as empty.
   */
  public boolean isQueryEmpty()
    throws QueryBuilderException
  {
    try
    {
      if (finished) {
        return true;
      }
      return query.getFields().isEmpty();
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  /**
   * fetchForward is stored as the query's fetchAll flag, and the query is marked executed before
   * the row set is requested.
   */
  public QueryResult execute(boolean fetchForward, boolean caseSensetive)
    throws QueryBuilderException
  {
    try
    {
      // With query tracing on, the query is written to a new temporary XML file before it runs;
      // write errors are logged in saveQueryXml and never stop the query.
      if (DataInterface.traceSaving) {
        saveQueryXml();
      }
      QueryInfo qinfo = query.getQueryInfo();
      qinfo.executed = true;
      qinfo.fetchAll = fetchForward;
      RowSet rset = query.getRowSet();
      // optionally dump the row set to a temporary XML file
      if (DataInterface.traceRefresh) {
        try
        {
          File recordfile = File.createTempFile("rowset", ".xml");
          rset.writeXml(new FileOutputStream(recordfile), 0, 0);
        }
        catch (Exception e)
        {
          ErrorLog.logMessage("Exception while writing rowset XML.", e);
        }
        // the dump reads the rows, so the caller gets them fetched again
        rset.close();
        rset = query.getRowSet();
      }
      return new QueryResult(dataInterface, rset);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  /**
   * The engine is asked for column names with its flag set to true.
   */
  public String[] getColumnNames()
    throws QueryBuilderException
  {
    try
    {
      int dfk = 1;
      return query.getColumnNames(true);
    }
    catch (QueryEngineException e)
    {
      ErrorLog.logError(e);
      throw new QueryBuilderException(e);
    }
  }
  
  /**
   * No method of this class clears the flag again.
   */
  public void markFinished()
  {
    finished = true;
  }
  
  /**
   * Errors are caught and logged here, so tracing can never make a query fail.
   */
  private void saveQueryXml()
  {
    try
    {
      QueryInfoWriter qiw = dataInterface.getSession().createQueryInfoWriter();
      Object[] objs = { query };
      qiw.setOutputPath(File.createTempFile("queryinfo", ".xml").getPath());
      qiw.write(objs, 2, 0);
    }
    catch (Exception e)
    {
      ErrorLog.logMessage("Exception in saveToXml().", e);
    }
  }
}
