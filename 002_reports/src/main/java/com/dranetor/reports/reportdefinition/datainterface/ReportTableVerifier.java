/*
 * Checks the tables stored in a report against the current database catalog and, unless it only
 * verifies, replaces restructured tables and remaps their fields. Each instance is used once:
 * build it, optionally pass the report's links with setTableList, call verify, then read the
 * results. verify clears the dataInterface field, and ensureVerified tests that field before each
 * getter. For every stored table, verify finds a catalog match, maps each used field name through
 * the optional AliasMap, and files the table as unmatched, changed, restructured or unchanged.
 * Only when no table or field is unmatched does it mark the result verified and go on to rewrite
 * the restructured tables.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.collection.ItemCollection;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.FieldReference;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.TableCatalog;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.datainterface.mapping.AliasMap;
import com.dranetor.reports.reportdefinition.datainterface.mapping.AliasName;
import com.dranetor.reports.reportdefinition.datainterface.mapping.AliasStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportTableVerifier
{

  /**
   * Non-null before verify and null afterwards, so it also records whether verification has run.
   */
  private DataInterface dataInterface;

  /**
   * May be null, in which case every field name is kept as it is.
   */
  private AliasMap aliasMapper;

  /**
   * When true, verify only classifies tables: nothing is replaced and changed stays false.
   */
  private boolean verifyOnly;

  /**
   * Passed to compareTo on catalog tables; it stays null if setTableList is never called.
   */
  private ItemCollection reportLinks;

  private List unmatchedFields;

  private List unmatchedTables;

  private List changedTables;

  /**
   * Becomes true only when a table is replaced or a swap table differs from the report links.
   */
  private boolean changed;

  /**
   * True only when verification found no unmatched table or field.
   */
  private boolean verified;

  ReportTableVerifier(DataInterface dataInterface, AliasMap aliasMapper,
      boolean verifyOnly)
  {
    CommonUtil.Assert.check(dataInterface != null, "No DataInterface provided");
    this.dataInterface = dataInterface;
    this.aliasMapper = aliasMapper;
    this.verifyOnly = verifyOnly;
  }

  ReportTableVerifier(DataInterface dataInterface, AliasMap aliasMapper)
  {
    this(dataInterface, aliasMapper, false);
  }

  ReportTableVerifier(DataInterface dataInterface)
  {
    this(dataInterface, null);
  }

  public void setTableList(ItemCollection definedDataLinks)
  {
    reportLinks = definedDataLinks;
  }

  /**
   * Passes only after verify has cleared the field, so calling a getter before verify fails the
   * assertion.
   */
  private void ensureVerified()
  {
    CommonUtil.Assert.check(dataInterface == null, "Verification not performed yet");
  }

  public boolean hasChanges()
  {
    ensureVerified();
    return changed;
  }

  public List getChangedTables()
  {
    ensureVerified();
    return changedTables;
  }

  public boolean isVerified()
  {
    ensureVerified();
    return verified;
  }

  /** The fields no field of the current table matches, as "alias.field". */
  public List getUnmatchedFields()
  {
    ensureVerified();
    return unmatchedFields;
  }

  public List getUnmatchedTables()
  {
    ensureVerified();
    return unmatchedTables;
  }

  /**
   * For example, a stored table with no catalog match goes to unmatchedTables, one with an
   * incompatible field goes to changedTables, one with a renamed field or a different layout goes
   * to restructTables, and an identical one goes to swapTables.
   */
  void verify() throws VerificationException, QueryEngineException
  {
    CommonUtil.Assert.check(dataInterface != null, "Verification already performed");
    if (dataInterface == null)
    {
      return;
    }
    // the field is cleared so that verification runs only once
    DataInterface dataInterface = this.dataInterface;
    this.dataInterface = null;
    // The connection is ensured before any catalog lookup.
    dataInterface.ensureConnected(false);
    ReadContext fieldMgr = dataInterface.getReport().getFormatProperties();
    CommonUtil.Assert.check(fieldMgr != null, "fieldMgr == null");
    unmatchedFields = new ArrayList();
    unmatchedTables = new ArrayList();
    changedTables = new ArrayList();
    List restructTables = new ArrayList();
    List swapTables = new ArrayList();
    List storedTableFields = new ArrayList();
    for (DatabaseTable storedTable : (List<DatabaseTable>) dataInterface.getTables(false))
    {
      // One list is reused for every table, so it is cleared to hold only the current table's
      // fields, which both calls below append to.
      storedTableFields.clear();
      dataInterface.hasLinkedFields(storedTable, true, storedTableFields);
      dataInterface.collectLinkedFields(storedTable, storedTableFields);
      // A match also takes the stored table's alias, as a side effect of the lookup.
      DatabaseTable currentTable = findMatchingTable(storedTable);
      if (currentTable == null)
      {
        unmatchedTables.add(storedTable.getAlias());
        continue;
      }
      com.dranetor.reports.common.collections.FieldSet catalogFields = currentTable.getFields();
      boolean nameChanged = false;
      boolean typeChanged = false;
      List dataDefFields = new ArrayList();
      List dataDefOutputFields = new ArrayList();
      List updatedFields = new ArrayList();
      for (RecordField storedField : (List<RecordField>) storedTableFields)
      {
        AliasName oldName = new AliasName(storedField.getName());
        AliasName newName = mapField(oldName, aliasMapper);
        // A field mapped to NEW has no catalog field to check, so it is kept aside as an extra
        // field for applyFieldMapping.
        if (newName == AliasStatus.NEW)
        {
          updatedFields.add(storedField);
          continue;
        }
        RecordField catalogField = (RecordField) catalogFields.get(newName.getName());
        // A missing catalog field and an incompatible type are handled the same way. For example,
        // stored CUST_ID mapped to CUSTOMER_ID, present with a compatible type, is matched and
        // marks the table renamed.
        if (catalogField != null
            && DataInterface.areTypesCompatible(storedField.getFieldType(),
                catalogField.getFieldType(), true))
        {
          dataDefFields.add(storedField);
          dataDefOutputFields.add(catalogField);
          if (!oldName.equals(newName))
          {
            nameChanged = true;
          }
        }
        else
        {
          unmatchedFields.add(storedField.getFullName());
          typeChanged = true;
        }
      }
      // Changed tables are recorded even in verify-only mode, but their fields already made
      // unmatchedFields non-empty, so verify stops before rewriting anything.
      if (typeChanged)
      {
        changedTables.add(currentTable);
      }
      else if (!verifyOnly)
      {
        // A table with unchanged names and the same structure needs no replacement and is only
        // compared against the links later.
        if (nameChanged || !sameStructure(storedTable, currentTable))
        {
          restructTables.add(new TableMatch(storedTable, currentTable, dataDefFields,
              dataDefOutputFields, updatedFields));
        }
        else
        {
          swapTables.add(storedTable);
        }
      }
    }
    // A single unmatched field or table anywhere leaves every table untouched and verified false.
    if (!unmatchedFields.isEmpty() || !unmatchedTables.isEmpty())
    {
      return;
    }
    verified = true;
    if (verifyOnly)
    {
      return;
    }
    for (TableMatch restructMatch : (List<TableMatch>) restructTables)
    {
      // The catalog table takes the stored alias and goes back in at the index the old table held,
      // so the table order is kept.
      restructMatch.newTable.setAlias(restructMatch.oldTable.getAlias());
      dataInterface.applyFieldMapping(restructMatch.oldFields, restructMatch.newFields,
          restructMatch.extraFields);
      int tableIndex = dataInterface.removeTableObject(restructMatch.oldTable);
      CommonUtil.Assert.check(tableIndex >= 0, "Old table not in the report");
      dataInterface.insertTable(restructMatch.newTable, tableIndex);
      changed = true;
    }
    for (DatabaseTable oTable : (List<DatabaseTable>) swapTables)
    {
      // Swap tables are not replaced; any nonzero field or link change bit only sets changed.
      DatabaseTable.TableChange tableChange = oTable.compareTo(reportLinks);
      if ((tableChange.fieldChanges | tableChange.linkChanges) != 0)
      {
        changed = true;
      }
    }
    // Invalid links are removed and the format properties marked modified only when something
    // actually changed.
    if (changed)
    {
      fieldMgr.setModified(true);
      dataInterface.removeInvalidLinks();
    }
  }

  /**
   * Returns null when the stored table has no catalog, the catalog has no table by that name, or
   * the comparison sets field change bit 2. The lookup name is the original name when it is
   * non-empty, otherwise the table name.
   */
  private DatabaseTable findMatchingTable(DatabaseTable storedTable)
      throws QueryEngineException
  {
    TableCatalog tableCatalog = storedTable.getCatalog();
    if (tableCatalog == null)
    {
      return null;
    }
    String oldName = storedTable.getOriginalName();
    if (oldName == null || (oldName != null && oldName.length() <= 0))
    {
      oldName = storedTable.getTableName();
    }
    DatabaseTable currentTable = tableCatalog.findTable(oldName);
    if (currentTable == null)
    {
      return null;
    }
    // a field change with bit 2 set means the catalog table cannot replace the stored one
    DatabaseTable.TableChange tableChange = currentTable.compareTo(reportLinks);
    if ((tableChange.fieldChanges & 2) != 0)
    {
      return null;
    }
    currentTable.setAlias(storedTable.getAlias());
    return currentTable;
  }

  /**
   * Returns the mapped name, or the old one when there is no mapper or the mapper has no entry for
   * it.
   */
  private static AliasName mapField(AliasName oldName, AliasMap aliasMapper)
  {
    if (aliasMapper == null)
    {
      return oldName;
    }
    AliasName newName = aliasMapper.map(oldName);
    if (newName == null)
    {
      newName = oldName;
    }
    return newName;
  }

  /**
   * Requires the same table name, the same field count, and pairwise equal field names and kinds
   * in iteration order. For example, fields (ID, NAME) against (NAME, ID) give false.
   */
  private static boolean sameStructure(DatabaseTable t1, DatabaseTable t2)
      throws QueryEngineException
  {
    if (!t1.getTableName().equals(t2.getTableName()))
    {
      return false;
    }
    ItemCollection fs1 = t1.getFields();
    ItemCollection fs2 = t2.getFields();
    if (fs1.size() != fs2.size())
    {
      return false;
    }
    Iterator iter2 = fs2.iterator();
    Iterator iter1 = fs1.iterator();
    while (iter1.hasNext())
    {
      if (!iter2.hasNext())
      {
        return false;
      }
      FieldReference f1 = (FieldReference) iter1.next();
      FieldReference f2 = (FieldReference) iter2.next();
      if (!(f1.getName().equals(f2.getName())) || f1.getKind() != f2.getKind())
      {
        return false;
      }
    }
    if (iter2.hasNext())
    {
      return false;
    }
    return true;
  }

  /**
   * oldFields and newFields are parallel lists, so stored field i is matched with catalog field i;
   * extraFields holds the fields mapped to NEW.
   */
  private static class TableMatch
  {

    DatabaseTable oldTable;

    DatabaseTable newTable;

    List oldFields;

    List newFields;

    List extraFields;

    public TableMatch(DatabaseTable oldTable, DatabaseTable newTable, List oldFields,
        List newFields, List extraFields)
    {
      this.oldTable = oldTable;
      this.newTable = newTable;
      this.oldFields = oldFields;
      this.newFields = newFields;
      this.extraFields = extraFields;
    }
  }
}
