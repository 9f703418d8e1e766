/*
 * Abstract base for one data section in a tree of sections used by the data engine. Each section
 * holds its record-source parameters, a parent, an ordered list of child sections and a list of
 * formula fields, each with a reference count. Subclasses supply the cursor, totals, filtering and
 * record filling. The base uses fillRecord and getTotal to build SummaryCache records and to
 * evaluate formula fields for a chosen index. Entry lookups search this section first and, when
 * recurse is set, walk the children in order, so that all entries form one flat index. writeState
 * and readState persist the child links, entry names, sorted flag and counts.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.FieldKind;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.RecordWriter;
import com.dranetor.reports.common.HierarchyNode;
import com.dranetor.reports.common.RecordCallback;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ValueBinding;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.util.ReportHelper;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObjectList;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.SubreportLinkState;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.saveddata.DataSource;
import com.dranetor.reports.saveddata.SavedItem;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotalValues;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.List;

abstract class DataSection extends HierarchyNode
  implements DisplayNameSource, ReportElement
{
  private final ReportDefinitionView definition;
  private final DataSourceManager engineContext;
  protected DataSourceParameters dataSource;
  protected final DataSource valueConverter;
  protected DirectoryEntry storage;
  protected boolean ready;
  private boolean suppressed;
  protected DataSection parentSection;
  protected DataSection previousSection;
  private int position;
  private int sectionIndex;
  protected boolean sorted;
  /**
   * Integer.MIN_VALUE marks the offset as not yet computed. getOffset fills it on first use, and
   * computeOffset stores -1 when there is no predecessor or no group spec.
   */
  protected int cachedOffset;
  /**
   * Child DataSection objects in insertion order. addChild and attachChild check contains first,
   * so a child appears at most once.
   */
  protected ArrayList subSections;
  /**
   * CountedField items, one per distinct formula field compared by identity; each carries how many
   * times the field was added.
   */
  private List entries;
  
  /**
   * The value converter is read from engineContext once here, so engineContext must be non-null.
   */
  DataSection(ReportDefinitionView definition, DataSourceParameters dataSource, DataSourceManager engineContext, DirectoryEntry storage)
  {
    this.storage = null;
    this.ready = false;
    this.suppressed = false;
    this.parentSection = null;
    this.previousSection = null;
    this.sorted = true;
    this.cachedOffset = Integer.MIN_VALUE;
    this.subSections = new ArrayList();
    this.entries = new ArrayList();
    
    this.definition = definition;
    this.dataSource = dataSource;
    this.engineContext = engineContext;
    this.valueConverter = engineContext.getValueConverter();
    this.storage = storage;
  }
  
  public ReportDefinitionView getDefinition()
  {
    return definition;
  }
  
  public DataSourceParameters getDataSource()
  {
    return dataSource;
  }
  
  abstract int getOrdinal();
  
  abstract int getFieldCount();
  
  abstract int getGroupCount();
  
  abstract DataInterface getDataInterface();
  
  abstract ValueFactory getValueFactory();
  
  abstract RecordCursor getCursor();
  
  public ReportDocument getReport()
  {
    return definition.getReportDocument();
  }
  
  public DataSourceManager getEngineContext()
  {
    return engineContext;
  }
  
  void setPreviousSection(DataSection section)
  {
    previousSection = section;
  }
  
  /**
   * Passing the current parent returns at once; passing null only detaches from the old parent.
   */
  void setParentSection(DataSection section)
  {
    if (parentSection == section) {
      return;
    }
    if (parentSection != null) {
      parentSection.detachChild(this);
    }
    parentSection = section;
    // When the new parent is also the previous section, the previous link is dropped and the child
    // is not attached to that parent's list.
    if (parentSection == previousSection)
    {
      previousSection = null;
      return;
    }
    if (parentSection != null) {
      parentSection.attachChild(this);
    }
  }
  
  abstract void setVisible(boolean visible);
  
  abstract void setCursorRange(SharedVariables.Snapshot range);
  
  public boolean isStarted()
  {
    return false;
  }
  
  abstract void reset();
  
  abstract boolean isInitialized();
  
  abstract void prepare();
  
  abstract void setActive(boolean active);
  
  abstract boolean hasNext();
  
  public int getRecordCount()
  {
    return dataSource.getRecordCount();
  }
  
  abstract CrossTabRange getTotal(int columnOffset, int espanCount);
  
  abstract CrossTabRange createTotal(int columnOffset, int espanCount, int index);
  
  abstract CrossTabRange createTotalFor(IndexPath path);
  
  abstract void applyTotal(IndexPath path, TotalValues values)
    throws TotallerException;
  
  ValueBinding convert(FieldDefinition2 field)
  {
    return valueConverter.getBinding(field);
  }
  
  /**
   * Parameter fields are read from the section's parameters, falling back to the field's default
   * value, and the result is null when neither exists. All other fields go through the subclass's
   * value factory.
   */
  public FieldValue getFieldValue(FieldDefinition2 field)
  {
    if ((field instanceof ParameterFieldDefinition))
    {
      ParameterFieldDefinition pField = (ParameterFieldDefinition)field;
      
      ParameterValue pValue = getDataSource().getValue(pField);
      
      FieldValue value = pValue == null ? null : pValue.getCurrentValue();
      
      if ((value == null) && (field.hasDefaultValue()))
      {
        value = FieldValue.create(field.getDefaultValue());
      }
      return value;
    }
    return getValueFactory().getValue(field);
  }
  
  boolean hasFilter()
  {
    return engineContext.isFiltered();
  }
  
  abstract CellRange applyFilter(CellRange range, int subtotalNumber)
    throws FieldException;
  
  abstract IndexPath getSection(int sectionCode, int sectionNumber);
  
  abstract List listFields(ReportSection region);
  
  boolean canExpand(boolean sequential)
  {
    return false;
  }
  
  boolean isReady()
  {
    return ready;
  }
  
  boolean isSuppressed()
  {
    return suppressed;
  }
  
  void setSuppressed(boolean suppressed)
  {
    this.suppressed = suppressed;
  }
  
  boolean hasRecords()
  {
    return dataSource.hasRecords();
  }
  
  boolean isPrimary()
  {
    // A section counts as primary when it has records and is not the root of a grouped tree.
    return (hasRecords()) && (!isRoot());
  }
  
  boolean hasCriteria()
  {
    if (dataSource == null) {
      return false;
    }
    return dataSource.getGroupSpec() != null;
  }
  
  abstract GroupSpec findHandler(IndexPath path)
    throws DataEngineException;
  
  /**
   * A non-root section measures against its root, while the root measures against previousSection.
   * For example, a group spec with column offset 2 and span 1 takes its offset from
   * predecessor.getTotal(2, 1).
   */
  private void computeOffset()
  {
    DataSection predecessor = getRoot();
    if (isRoot()) {
      predecessor = previousSection;
    }
    GroupSpec action = null;
    if (dataSource != null) {
      action = dataSource.getGroupSpec();
    }
    if ((predecessor != null) && (action != null))
    {
      CrossTabRange range = predecessor.getTotal(action.getColumnOffset(), action.getSpanCount());
      
      Assert.check(range != null);
      if (range != null) {
        cachedOffset = range.getOffset();
      } else {
        cachedOffset = -1;
      }
    }
    else
    {
      cachedOffset = -1;
    }
  }
  
  boolean isRoot()
  {
    // Only a section whose parameters carry a group spec can be a root; without one this returns
    // false even if getRoot returns this.
    if (hasCriteria()) {
      return getRoot() == this;
    }
    return false;
  }
  
  /**
   * The offset is computed lazily, once, and reused until cachedOffset is set back to
   * Integer.MIN_VALUE.
   */
  int getOffset()
  {
    if (cachedOffset == Integer.MIN_VALUE)
    {
      computeOffset();
      Assert.check(cachedOffset != Integer.MIN_VALUE);
    }
    return cachedOffset;
  }
  
  int adjust(int index)
  {
    return index;
  }
  
  abstract boolean isRelevantTo(SubreportLink link);
  
  abstract SharedVariables.Snapshot fetchCursor(SharedVariables.Edge edge);
  
  abstract int fillRecord(int recordNumber, SummaryCache cache, boolean includeFormulas, int level, boolean skipChecks, RecordCallback.Handler callback)
    throws DataEngineException;
  
  protected abstract CrossTabCursor createSummary(int expectedCount, CrossTabReportObject xto, DetailSection context, CrossTabSource source)
    throws FieldException;
  
  protected abstract CrossTabCursor createSummaryFromSpec(int expectedCount, CrossTabReportObject xto, CrossTabSource source)
    throws DataEngineException;
  
  /**
   * Prepares a subreport's data source parameters. It copies the state stored for the subreport
   * document, builds one parameter value per link, then decides whether to use the shared-variable
   * snapshot taken at the START edge of the parent context.
   */
  static void applyRecordSection(CrossTabDataState incoming, DetailSection context, SubreportObject host, DataSourceParameters dataSource)
    throws DataEngineException
  {
    Assert.check(context != null);
    Assert.check(host != null);
    Assert.check(incoming != null);
    
    ReportDocument srd = host.getSubreportDocument();
    
    dataSource.copyFrom(incoming.findNode(srd));
    
    ReportObjectList parmBindings = host.getLinks();
    
    ReadContext readContext = srd.getDefinitionView().getReadContext();
    
    buildFieldSet(parmBindings, readContext, context, dataSource);
    
    boolean ignoreSnapshot = false;
    // The snapshot is ignored when the host disables snapshots, or when the host is group
    // dependent and the parent section has criteria.
    if ((!host.isSnapshotEnabled()) || ((host.isGroupDependent()) && (context.getSection().hasCriteria()))) {
      ignoreSnapshot = true;
    }
    if (!ignoreSnapshot) {
      dataSource.setSharedVarSnapshot(context.getAction(SharedVariables.Edge.START));
    }
    dataSource.setIgnoreSharedVarSnapshot(ignoreSnapshot);
  }
  
  /**
   * For each link, the subreport parameter is looked up by name. A parameter-typed primary field
   * reuses the parent's value found by id; any other field contributes the parent context's
   * current working value. A FieldException is rethrown as DataEngineException.
   */
  private static void buildFieldSet(ReportObjectList mappings, ReadContext context, DetailSection parentContext, DataSourceParameters dataSource)
    throws DataEngineException
  {
    int count = mappings.size();
    for (int ix = 0; ix < count; ix++)
    {
      SubreportLinkState mapping = mappings.get(ix);
      
      ParameterFieldDefinition definition = context.findParameterField(mapping.getParameterName());
      
      Assert.check(definition != null);
      
      FieldDefinition2 value = mapping.getPrimaryField();
      ParameterValue newValue;
      if ((value instanceof ParameterFieldDefinition))
      {
        ParameterFieldDefinition vDefinition = (ParameterFieldDefinition)value;
        
        int id = vDefinition.getId();
        
        ParameterValue parentValue = parentContext.getSection().getDataSource().findValueById(id);
        
        newValue = new ParameterValue(definition, parentValue);
      }
      else
      {
        try
        {
          FieldValue vValue = parentContext.getWorkingFieldValue(value);
          newValue = new ParameterValue(definition);
          newValue.addValue(vValue);
        }
        catch (FieldException ex)
        {
          throw new DataEngineException(ex);
        }
      }
      dataSource.addValue(newValue);
    }
  }
  
  void addChild(DataSection section)
  {
    // The position is taken from this section's sectionIndex even when the child is already in the
    // list.
    section.setPosition(sectionIndex);
    if (!subSections.contains(section))
    {
      // This sets the parent field directly without detaching from a former parent, unlike
      // setParentSection.
      section.parentSection = this;
      
      subSections.add(section);
    }
  }
  
  void setRecordSource(DataSourceParameters bean)
  {
    dataSource = new DataSourceParameters(bean);
  }
  
  void updateSectionIndex()
  {
    // Each call draws a fresh identifier from the report, so sections that call it get distinct
    // indexes.
    sectionIndex = getReport().nextIdentifier();
  }
  
  int getSectionIndex()
  {
    return sectionIndex;
  }
  
  int getPosition()
  {
    return position;
  }
  
  void setPosition(int value)
  {
    position = value;
  }
  
  void registerSection(boolean reattach)
  {
    DataSourceManager provider = (DataSourceManager)getReport().getDocumentProvider();
    
    FieldInstanceCache map = provider.getCrosstabStates();
    
    AnalysisGridRegistry table = provider.getAnalysisObjects();
    // A grouped section that is not being reattached registers against its parent; every other
    // case registers with the reattach flag.
    if ((hasCriteria()) && (!reattach) && (parentSection != null))
    {
      map.register(this, parentSection);
      table.register(this, parentSection);
    }
    else
    {
      map.register(this, reattach);
      table.register(this, reattach);
    }
  }
  
  void unregisterSection()
  {
    DataSourceManager provider = (DataSourceManager)getReport().getDocumentProvider();
    
    FieldInstanceCache map = provider.getCrosstabStates();
    
    AnalysisGridRegistry table = provider.getAnalysisObjects();
    
    map.resetKey(this);
    table.refreshGridsForSource(this);
  }
  
  /**
   * The record holds the child count and, for each child, its subdocument key as a short and its
   * data source index as an unsigned short. Then come a true marker, the entry count and the
   * formula names, the sorted flag, and finally each entry's count as a short.
   */
  void writeState(ObjectWriter stream, EncryptionSettings options)
    throws ReportException
  {
    int subCount = subSections.size();
    
    stream.startRecord(66, 1793, 4);
    stream.writeInt(subCount);
    if (subCount > 0) {
      for (int zx = 0; zx < subCount; zx++)
      {
        DataSection section = (DataSection)subSections.get(zx);
        
        ReportDocument srd = section.getReport();
        
        int outer = srd.getChildKey();
        int inner = ((DataSourceManager)srd.getDocumentProvider()).indexOfDataSource(section);
        
        stream.writeShort(outer);
        stream.writeUnsignedShort(inner);
      }
    }
    // This fixed marker is read back by readState only to check it.
    stream.writeBoolean(true);
    int entryCount = entries.size();
    stream.writeInt(entryCount);
    for (int zx = 0; zx < entryCount; zx++) {
      stream.writeString(((CountedField)entries.get(zx)).getField().getFormulaName());
    }
    stream.writeBoolean(sorted);
    Assert.check((sorted) || ((this instanceof RecordDataSection)));
    
    for (int ix = 0; ix < entryCount; ix++) {
      stream.writeShort(((CountedField)entries.get(ix)).getCount());
    }
    stream.endRecord();
  }
  
  /**
   * Each part after the children is read only while stream.remaining() is positive, so a shorter
   * record leaves entries, sorted and counts as they were.
   */
  void readState(RecordReader stream, EncryptionSettings options, ReportDocument document)
    throws ReportException, SerializationException
  {
    stream.startRecord(66, 1793, 2);
    int subCount = stream.readInt();
    if (subCount > 0) {
      for (int zx = 0; zx < subCount; zx++)
      {
        int outer = stream.readShort();
        int inner = stream.readUnsignedShort();
        
        DataSection application = null;
        
        ReportDocument srd = definition.getReportDocument();
        // A child link is resolved only when the document has subreports and the index is within
        // that subreport's data sources; links that do not resolve are skipped.
        if (srd.hasSubreports())
        {
          DataSourceManager provider = (DataSourceManager)srd.getSubDocumentByIndex(outer).getDocumentProvider();
          if (inner < provider.getDataSourceCount())
          {
            application = (DataSection)provider.getDataSourceAt(inner);
          }
        }
        if (application != null) {
          addChild(application);
        }
      }
    }
    if (stream.remaining() > 0) {
      // This is the marker written as true by writeState.
      Assert.check((stream.readBoolean()) || ((this instanceof RecordDataSection)));
    }
    int fieldCount = 0;
    if (stream.remaining() > 0)
    {
      entries.clear();
      
      fieldCount = stream.readInt();
      for (int ix = 0; ix < fieldCount; ix++)
      {
        String bookmark = stream.readString();
        
        // addEntry gives each name a count of 1 here; the stored counts read later overwrite them.
        addEntry(definition.getFormulaFieldDef(bookmark));
      }
    }
    if (stream.remaining() > 0)
    {
      sorted = stream.readBoolean();
      
      Assert.check((sorted) || ((this instanceof RecordDataSection)));
    }
    if (stream.remaining() > 0) {
      // Counts are matched to names by position, in the order the names were written.
      for (int ix = 0; ix < fieldCount; ix++)
      {
        int refCount = stream.readShort();
        
        ((CountedField)entries.get(ix)).setCount(refCount);
      }
    }
    stream.endRecord();
  }
  
  /**
   * A fresh CountedField equals an existing one when it wraps the same field object. A new field
   * starts at count 1 and a repeat increments the existing count.
   */
  protected void addEntry(FormulaFieldDefinition value)
  {
    CountedField entry = new CountedField(value);
    
    int index = entries.indexOf(entry);
    if (index < 0) {
      entries.add(entry);
    } else {
      ((CountedField)entries.get(index)).increment();
    }
  }
  
  /**
   * A match here is removed as a whole, whatever its count. Children are searched only when this
   * section has no match and recurse is set.
   */
  protected void removeEntry(FormulaFieldDefinition value, boolean recurse)
  {
    CountedField entry = new CountedField(value);
    
    int index = entries.indexOf(entry);
    if (index >= 0) {
      entries.remove(index);
    } else if (recurse)
    {
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        
        section.removeEntry(value, true);
      }
    }
  }
  
  protected abstract boolean acceptRecord(SummaryCache cache)
    throws DataEngineException;
  
  /**
   * This counts distinct entries, not their reference counts. With recurse set, it adds every
   * descendant's total.
   */
  public int countEntries(boolean recurse)
  {
    int count = entries.size();
    if (recurse)
    {
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        
        count += section.countEntries(true);
      }
    }
    return count;
  }
  
  /**
   * The index runs over this section's entries first and then over each child's subtree in order.
   * For example, with 2 entries here, child A holding 3 and child B holding 1, index 5 becomes 3
   * and misses A, then 3 - 3 = 0 selects B's first entry. An index past the end yields null.
   */
  public FormulaFieldDefinition getEntry(int index, boolean recurse)
  {
    FormulaFieldDefinition definition = null;
    if (index < entries.size())
    {
      CountedField field = (CountedField)entries.get(index);
      
      definition = field.getField();
    }
    else if (recurse)
    {
      index -= entries.size();
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        
        definition = section.getEntry(index, true);
        if (definition != null) {
          break;
        }
        index -= section.countEntries(true);
      }
    }
    return definition;
  }
  
  public boolean containsField(FormulaFieldDefinition field, boolean recurse)
  {
    CountedField entry = new CountedField(field);
    if (entries.contains(entry)) {
      return true;
    }
    if (recurse)
    {
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        if (section.containsField(field, true)) {
          return true;
        }
      }
    }
    return false;
  }
  
  public boolean hasEntries(boolean recurse)
  {
    return countEntries(recurse) > 0;
  }
  
  /**
   * Each field's formula text is set to an empty string before the list is emptied, so cleared
   * fields keep no formula.
   */
  protected void clearEntries()
  {
    int entryCount = entries.size();
    for (int ix = 0; ix < entryCount; ix++)
    {
      CountedField entry = (CountedField)entries.get(ix);
      
      entry.getField().setFormulaText("");
    }
    entries.clear();
  }
  
  /**
   * This returns the reference count of a direct match. Otherwise, with recurse, it returns the
   * sum of the counts found in the children, or 0.
   */
  public int getEntryCount(FormulaFieldDefinition field, boolean recurse)
  {
    CountedField entry = new CountedField(field);
    
    int index = entries.indexOf(entry);
    if (index >= 0)
    {
      entry = (CountedField)entries.get(index);
      
      return entry.getCount();
    }
    if (recurse)
    {
      int count = 0;
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        
        count += section.getEntryCount(field, true);
      }
      return count;
    }
    return 0;
  }
  
  /**
   * The record at index as a range of its values (SummaryCache asks for it when its index moved;
   * previous is the range it held before).
   */
  CellRange fetchRecord(CellRange previous, int index)
    throws FieldException
  {
    // The record is filled with formulas included, level -1, checks on and no callback, and a
    // DataEngineException is rethrown as FieldException.
    SummaryCache cache = new SummaryCache(this);
    try
    {
      fillRecord(index, cache, true, -1, false, null);
    }
    catch (DataEngineException xx)
    {
      throw new FieldException(xx);
    }
    return new DetailSection(cache, this, null, null);
  }
  
  /**
   * Returns null when the section has no records or its parent does not directly hold the entry,
   * so parentSection must be set. Summary entries walk total ranges at the entry's group level;
   * other entries fill the record at index directly.
   */
  protected SummaryCache fetchRecord(FormulaFieldDefinition entry, int index)
    throws DataEngineException
  {
    if (!hasRecords()) {
      return null;
    }
    if (!parentSection.containsField(entry, false)) {
      return null;
    }
    SummaryCache cache = null;
    if (entry.isSummary())
    {
      int target = entry.getGroupLevel();
      int count = 0;
      DataSourceManager provider = getEngineContext();
      // walk the totals until the requested accepted record has been filled
      for (CrossTabRange range = getTotal(target, 0); (range != null) && (count <= index); range = range.next())
      {
        int offset = range.getRecordNumber(true);
        // While the engine is stopped, ranges are stepped over without filling, so count does not
        // advance.
        if (!provider.isStopped())
        {
          cache = new SummaryCache(this);
          
          fillRecord(offset, cache, true, -1, false, null);
          if (acceptRecord(cache)) {
            count++;
          } else {
            cache = null;
          }
        }
      }
    }
    else
    {
      cache = new SummaryCache(this);
      
      fillRecord(index, cache, true, -1, false, null);
    }
    return cache;
  }
  
  /**
   * Returns "" when the section has no records. When the parent directly holds the field, indexes
   * below its reference count get the default text, replaced by the formula's result on the
   * fetched record if the formula is not blank.
   */
  public String formatField(FormulaFieldDefinition field, int index, boolean recurse)
    throws DataEngineException
  {
    if (!hasRecords()) {
      return "";
    }
    String text = "";
    int count = parentSection.getEntryCount(field, false);
    if (count > 0)
    {
      if (index < count)
      {
        text = field.getDefaultText();
        
        ReportFormula formula = field.getFormula();
        if ((formula != null) && (!formula.isBlank()))
        {
          SummaryCache cache = fetchRecord(field, index);
          if (cache != null)
          {
            DetailSection context = new DetailSection(cache, this, null, null);
            try
            {
              text = formula.evaluateString(context);
            }
            catch (CrystalException cx)
            {
              throw new DataEngineException(cx);
            }
          }
        }
      }
    }
    else if (recurse)
    {
      // Children split the index by their reference counts. For example, with child A at count 2
      // and B at count 3, index 3 misses A, becomes 1 and is formatted by B.
      int sectionCount = subSections.size();
      for (int ix = 0; ix < sectionCount; ix++)
      {
        DataSection section = (DataSection)subSections.get(ix);
        count = section.getEntryCount(field, true);
        if (index < count) {
          return section.formatField(field, index, true);
        }
        index -= count;
      }
    }
    return text;
  }
  
  /**
   * Cursor creation is delegated to the engine's shared formula cache, and DataEngineException is
   * rethrown as FieldException.
   */
  CrossTabCursor evaluateFormula(DetailSection context, CrossTabBase fields)
    throws FieldException
  {
    FormulaCache cache = null;
    
    cache = getEngineContext().getFormulaCache();
    try
    {
      return cache.createCursor(context, fields);
    }
    catch (DataEngineException xx)
    {
      throw new FieldException(xx);
    }
  }
  
  int getLevel()
  {
    return 0;
  }
  
  public ReportHelper getHelper()
  {
    return getEngineContext().getReportHelper();
  }
  
  abstract DataSection getRoot();
  
  abstract boolean isLocked();
  
  abstract void collect(int count, boolean force)
    throws DataEngineException;
  
  public abstract void load(SavedItem item)
    throws DataEngineException;
  
  public abstract void run()
    throws DataEngineException;
  
  public abstract void writeOutput(ObjectWriter stream, IndexPath path, int from, int to, int[] columns)
    throws SerializationException;
  
  public DirectoryEntry getStorage()
  {
    return storage;
  }
  
  public void setStorage(DirectoryEntry folder)
  {
    Assert.check(storage != folder);
    
    storage = folder;
  }
  
  public void onEvent(Object source, ChangeEvent event, Object extra) {}
  
  void onBegin()
    throws FieldException
  {}
  
  /**
   * Each name is followed by two newlines, so ["A","B"] gives "A\n\nB\n\n". The result is "" when
   * getDisplayNames returns null, as the base version does.
   */
  public String getDisplayName()
    throws DataInterfaceException
  {
    String retValue = "";
    String[] sqlText = getDisplayNames();
    if (sqlText == null) {
      return retValue;
    }
    int count = sqlText.length;
    for (int ix = 0; ix < count; ix++)
    {
      retValue = retValue + sqlText[ix];
      retValue = retValue + "\n\n";
    }
    return retValue;
  }
  
  public String[] getDisplayNames()
    throws DataInterfaceException
  {
    return null;
  }
  
  void onReset() {}
  
  /** Keeps the section's data in the folder: the folder becomes its storage, then it is flushed. */
  void saveTo(DirectoryEntry folder)
  {
    // The folder is set before flush, so the flush sees the new storage.
    storage = folder;
    flush();
  }
  
  DataSourceParameters getParameters()
  {
    return dataSource;
  }
  
  public DataSourceManager getManager()
  {
    return engineContext;
  }
  
  public ReportDefinitionView getReportDefinitionView()
  {
    return definition;
  }
  
  /** The document the section reads for. */
  public ReportDocument getReportDefinition()
  {
    return getReport();
  }
  
  void attachChild(DataSection child)
  {
    if (!subSections.contains(child)) {
      subSections.add(child);
    }
  }
  
  void detachChild(DataSection child)
  {
    subSections.remove(child);
  }
  
  /** The number of sections above this one. */
  int getDepth()
  {
    int depth = 0;
    // Follows parent links upward, so a root gives 0 and its direct child gives 1.
    for (DataSection p = parentSection; p != null; p = p.parentSection) {
      depth++;
    }
    return depth;
  }
  
  boolean isDataReady()
  {
    return ready;
  }
  
  /** Saved data is stored for the section but has not been read yet. */
  boolean isRefreshPending()
  {
    return !ready && storage != null;
  }
  
  boolean isReady2()
  {
    // isRefreshPending requires ready to be false, so this result always equals ready.
    return isDataReady() && !isRefreshPending();
  }
  
  boolean isLoaded()
  {
    return definition.isLoaded();
  }
  
  /** All records are read: the section is ready and cannot read more. */
  boolean hasAllRecords()
  {
    return ready && !canExpand(true);
  }
  
  /** Flushes the sections below this one. */
  void flush()
  {
    // The base version only recurses depth first into each child.
    for (int i = 0; i < subSections.size(); i++) {
      ((DataSection)subSections.get(i)).flush();
    }
  }
  
  /** Parameters are read from the data source, summaries are cached, formulas run per record, other fields are direct. */
  FieldKind getFieldKind(FieldDefinition2 field)
  {
    // Summary is tested before formula, so a field matching both types is reported as CACHED.
    if (field instanceof SummaryField2) {
      return FieldKind.CACHED;
    }
    if (field instanceof ReportFormula) {
      return FieldKind.PER_RECORD;
    }
    return FieldKind.DIRECT;
  }
  
  FieldValue evaluateDirect(FieldDefinition2 field)
  {
    return getFieldValue(field);
  }
  
  /** A summary that is not kept per group: it totals the records themselves. */
  boolean isRecordLevelSummary(SummaryField2 summary)
  {
    // For example, with getGroupCount 2, level 3 is record-level and level 2 is not.
    return summary.getGroupLevel() > getGroupCount();
  }
  
  /** Keeps the writer that receives the totals of the group at the path. */
  void evaluateSummaries(IndexPath path, RecordWriter writer)
    throws TotallerException
  {
    // An equal path put again replaces the earlier writer.
    totalWriters.put(path, writer);
  }
  
  FormulaState getGlobalFormulaState()
  {
    // The subclass's cursor itself serves as the global formula state.
    return getCursor();
  }
  
  void resetCursorState()
  {
    // Passing null clears the cursor range.
    setCursorRange(null);
  }
  
  AlertDataSource getAlertDataSource()
  {
    return alertDataSource;
  }
  
  void setAlertDataSource(AlertDataSource alert)
  {
    alertDataSource = alert;
  }
  
  /** The parameters of the section, read as a record set. */
  RecordSetSource getRecordSetSource()
  {
    return dataSource;
  }
  
  /**
   * Writers keyed by IndexPath, filled by evaluateSummaries.
   */
  private final java.util.Map totalWriters = new java.util.HashMap();
  private AlertDataSource alertDataSource;
  
  /**
   * Pairs a formula field with a reference count. Equality uses identity of the wrapped field and
   * hashCode follows the field, so a temporary CountedField finds the stored one in list lookups.
   */
  private class CountedField
  {
    private FormulaFieldDefinition field;
    private int count;
    
    public CountedField(FormulaFieldDefinition field)
    {
      this.field = field;
      // Starting at 1 makes the first addEntry count as one reference.
      count = 1;
    }
    
    public FormulaFieldDefinition getField()
    {
      return field;
    }
    
    public int getCount()
    {
      return count;
    }
    
    public void setCount(int value)
    {
      count = value;
    }
    
    public void increment()
    {
      count += 1;
    }
    
    public boolean equals(Object other)
    {
      if (this == other) {
        return true;
      }
      if ((other instanceof CountedField))
      {
        CountedField that = (CountedField)other;
        return this.field == that.field;
      }
      return false;
    }
    
    public int hashCode()
    {
      return field.hashCode();
    }
  }
}
