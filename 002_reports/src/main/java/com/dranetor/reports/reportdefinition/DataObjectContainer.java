/*
 * Holds the two axes of a cross-tab-like grid: data fields as rows, running fields as columns, and
 * a flat list of links that serve as the grid's cells. Inserting a field on one axis creates a
 * link against each visible field on the other axis. The field is then renumbered and given left
 * and header positions from the layout info. Removal takes both sides of those links apart before
 * the field is disposed. New links copy their fields from the last link, and the add, insert, trim
 * and replace methods then change every link in step. Abstract hooks supply the slot geometry, and
 * edits that call report need setReport first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataObjectContainer
{
  /**
   * Cap returned by getRowLimit.
   */
  public static final int MAX_GROUP_COUNT = 255;
  /**
   * Checked against the data field count before renumbering and returned by getMaxDepth; it also
   * keeps renumbered positions well inside the short range they are cast to.
   */
  public static final int MAX_FIELD_COUNT = 255;
  /**
   * Owning report; null until setReport, and every method that calls report.layoutChildren or
   * reads report flags throws a NullPointerException while it is null.
   */
  protected CrossTabBase report = null;
  /**
   * Raw lists: dataFields holds ReportField, runningFields ObjectFormat and links
   * ReportObjectBase2 (CrossTabCell wherever getCell is used); the getters cast with asserts. The
   * package getters return these same list objects, so changes made through them change the
   * container.
   */
  protected List dataFields = new ArrayList();
  protected List runningFields = new ArrayList();
  protected List links = new ArrayList();
  
  /**
   * Empties the lists in the order links, data fields, running fields, taking each entry out
   * through its iterator before calling reset or dispose on it, so an entry is already out of its
   * list when its own cleanup runs.
   */
  void clearChildren()
  {
    ObjectFormat runningField = null;
    ReportField reportField = null;
    ReportObjectBase2 link = null;
    
    for (Iterator iter = links.iterator(); iter.hasNext(); ) {
      link = (ReportObjectBase2)iter.next();
      iter.remove();
      link.reset();
    }
    for (Iterator iter = dataFields.iterator(); iter.hasNext(); ) {
      reportField = (ReportField)iter.next();
      iter.remove();
      reportField.dispose();
    }
    for (Iterator iter = runningFields.iterator(); iter.hasNext(); ) {
      runningField = (ObjectFormat)iter.next();
      iter.remove();
      runningField.dispose();
    }
  }
  
  CrossTabBase getReport() {
    return report;
  }
  
  void setReport(CrossTabBase report) {
    this.report = report;
  }
  
  /**
   * Both view getters return null rather than failing while no report is attached.
   */
  ReportDefinitionView getCurrentPage() {
    return report == null ? null : 
      report.getDefinitionView();
  }
  
  /** The report definition of the attached report (null while no report is attached). */
  ReportDefinition getDocument() {
    return report == null ? null : report.getDocument();
  }
  
  List getDataFields() {
    return dataFields;
  }
  
  List getRunningFields() {
    return runningFields;
  }
  
  List getLinks() {
    return links;
  }
  
  public int getDataFieldCount()
  {
    return dataFields.size();
  }
  
  public int getRunningFieldCount() {
    return runningFields.size();
  }
  
  public int getLinkCount() {
    return links.size();
  }
  
  /**
   * Asserts that the index is below the size and that the entry has the expected type; a negative
   * index is not asserted and reaches List.get, which throws for it.
   */
  public ReportField getDataField(int index) {
    CommonUtil.Assert.check(index < dataFields.size());
    CommonUtil.Assert.check(dataFields.get(index) instanceof ReportField);
    return (ReportField)dataFields.get(index);
  }
  
  public ObjectFormat getRunningField(int index) {
    CommonUtil.Assert.check(index < runningFields.size());
    CommonUtil.Assert.check(runningFields.get(index) instanceof ObjectFormat);
    return (ObjectFormat)runningFields.get(index);
  }
  
  public ReportObjectBase2 getLink(int index) {
    CommonUtil.Assert.check(index < links.size());
    CommonUtil.Assert.check(links.get(index) instanceof ReportObjectBase2);
    return (ReportObjectBase2)links.get(index);
  }
  
  /**
   * Default hooks returning false, so the caller flag in getSlotCount and getDataSlotCountWithFlag
   * adds nothing unless a subclass overrides them.
   */
  boolean isGroupable() {
    return false;
  }
  
  boolean isSortable() {
    return false;
  }
  
  protected int getBaseOffset() {
    return 0;
  }
  
  /**
   * Slot counts and the At accessors default to plain list size and list access. Renumbering, name
   * lookup, summary-field lookup and hasVisibleItem go through these overridable forms rather than
   * through the lists directly.
   */
  protected int getDataSlotCount() {
    return getDataFieldCount();
  }
  
  protected int getRunningSlotCount() {
    return getRunningFieldCount();
  }
  
  public ReportField getDataFieldAt(int index) {
    return getDataField(index);
  }
  
  public ObjectFormat getRunningFieldAt(int index) {
    return getRunningField(index);
  }
  
  protected abstract int getRowCount();
  
  protected abstract int getColumnCount();
  
  public abstract GraphStyle getLayoutInfo();
  
  protected abstract int getBaseDataSlotCount();
  
  protected abstract int getBaseRunningSlotCount();
  
  protected abstract int getDataFieldIndex(int slotIndex);
  
  protected abstract int getRunningIndex(int slotIndex);
  
  protected abstract int getItemCount();
  
  protected abstract int getDataIndexForSlot(int slotIndex);
  
  protected abstract int getRunningIndexForSlot(int slotIndex);
  
  protected abstract int getSlotTotal();
  
  protected abstract int getSlotIndex(int index);
  
  protected abstract int getSlotOffset(int slotIndex);
  
  protected abstract ReportField getDataFieldFor(ObjectFormat runningField);
  
  protected abstract ObjectFormat getRunningFieldFor(ReportField field);
  
  /**
   * Passes -1 for both positions, the same value the insert methods pass to createLink when a
   * field is being appended.
   */
  protected ReportObjectBase2 createLink(ReportField field, ObjectFormat format)
  {
    return createLink(field, format, -1, -1);
  }
  
  protected abstract ReportObjectBase2 createLink(ReportField field, ObjectFormat runningField, int rowNumber, int columnNumber);
  
  /**
   * Writes each slot's position back into its field as a short and notifies it through
   * indexChanged, so the stored index matches the list order after inserts, removals and
   * transposeLinks. Example: inserting at 0 into [A, B] moves A from 0 to 1 and B from 1 to 2.
   */
  void renumberDataFields()
  {
    CommonUtil.Assert.check(dataFields.size() <= MAX_FIELD_COUNT);
    short count = (short)getDataSlotCount();
    for (short i = 0; i < count; i = (short)(i + 1)) {
      ReportField reportField = getDataFieldAt(i);
      CommonUtil.Assert.check(reportField != null);
      reportField.setIndex(i);
      reportField.indexChanged();
    }
  }
  
  /**
   * Running-axis twin of renumberDataFields, with the same 255 bound.
   */
  void renumberRunningFields()
  {
    CommonUtil.Assert.check(runningFields.size() <= 255);
    short count = (short)getRunningSlotCount();
    for (short i = 0; i < count; i = (short)(i + 1)) {
      ObjectFormat objectFormat = getRunningFieldAt(i);
      CommonUtil.Assert.check(objectFormat != null);
      objectFormat.setIndex(i);
      objectFormat.indexChanged();
    }
  }
  
  void appendDataField(ReportField field)
  {
    CommonUtil.Assert.check(field != null);
    insertDataField(-1, field);
  }
  
  /**
   * Creates the new field's links before it joins the list: one per visible running field, and
   * only when the field itself is visible. An index of -1, or one at or past the end, appends. The
   * field is then renumbered and given positions by placeItem, and the report is laid out again.
   */
  void insertDataField(int index, ReportField field)
  {
    CommonUtil.Assert.check(field != null);
    if (field.isVisible()) {
      int count = runningFields.size();
      for (int i = 0; i < count; i++) {
        ObjectFormat objectFormat = getRunningField(i);
        CommonUtil.Assert.check(objectFormat != null);
        if (objectFormat.isVisible()) {
          createLink(field, objectFormat, index, -1);
        }
      }
    }
    if ((index != -1) && (index < dataFields.size())) {
      dataFields.add(index, field);
    }
    else {
      dataFields.add(field);
    }
    renumberDataFields();
    
    // When appending, the field sits at size - 1, so that is the position handed to placeItem.
    if (index != -1) {
      placeItem(index, field);
    }
    else {
      placeItem(dataFields.size() - 1, field);
    }
    report.layoutChildren();
  }
  
  void removeDataFieldAt(int index) {
    CommonUtil.Assert.check(index < dataFields.size());
    ReportField reportField = getDataField(index);
    CommonUtil.Assert.check(reportField != null);
    removeDataField(reportField);
  }
  
  /**
   * For a visible field, each visible running field first drops its link to the field, and then
   * every link the field holds is taken out of the container list. The field is disposed only
   * after it leaves dataFields. The report is then laid out, and the remaining fields are
   * renumbered so their indices close the gap.
   */
  protected void removeDataField(ReportField field) {
    CommonUtil.Assert.check(field != null);
    if (field.isVisible()) {
      int count = runningFields.size();
      for (int i = 0; i < count; i++) {
        ObjectFormat objectFormat = getRunningField(i);
        CommonUtil.Assert.check(objectFormat != null);
        if (objectFormat.isVisible()) {
          objectFormat.removeLink(objectFormat.findLink(field));
        }
      }
      int nLinkCount = field.getLinkCount();
      for (int i = 0; i < nLinkCount; i++) {
        ReportObjectBase2 objectFormat = field.getLink(i);
        CommonUtil.Assert.check(objectFormat != null);
        links.remove(objectFormat);
      }
    }
    dataFields.remove(field);
    field.dispose();
    report.layoutChildren();
    renumberDataFields();
  }
  
  /**
   * Positions come from the layout info list, and every index above 2 shares entry 2. When the
   * index is past the end of that list, left and header stay null and are still passed on.
   * Example: index 5 with three entries uses entry 2; with two entries both are set to null.
   */
  void placeItem(int index, GridElement element)
  {
    PositionRef left = null;
    PositionRef header = null;
    index = index > 2 ? 2 : index;
    List list = getLayoutInfo().getPositions();
    if (index < list.size()) {
      CommonUtil.Assert.check(list.get(index) instanceof PositionEntry);
      PositionEntry positionEntry = (PositionEntry)list.get(index);
      left = positionEntry.getLeft();
      header = positionEntry.getHeader();
    }
    element.setLeft(left);
    element.setHeader(header);
  }
  

  void appendRunningField(ObjectFormat runningField)
  {
    CommonUtil.Assert.check(runningField != null);
    insertRunningField(-1, runningField);
  }
  
  /**
   * Column-axis mirror of insertDataField: links are created against each visible data field with
   * the index passed as the column position. Unlike data insertion, this does not call
   * report.layoutChildren.
   */
  void insertRunningField(int index, ObjectFormat runningField)
  {
    CommonUtil.Assert.check(runningField != null);
    if (runningField.isVisible()) {
      int count = dataFields.size();
      for (int i = 0; i < count; i++) {
        ReportField field = getDataField(i);
        CommonUtil.Assert.check(field != null);
        if (field.isVisible()) {
          createLink(field, runningField, -1, index);
        }
      }
    }
    if ((index != -1) && (index < runningFields.size())) {
      runningFields.add(index, runningField);
    }
    else {
      runningFields.add(runningField);
    }
    renumberRunningFields();
    
    if (index != -1) {
      placeItem(index, runningField);
    }
    else {
      placeItem(runningFields.size() - 1, runningField);
    }
  }
  
  void removeRunningFieldAt(int index) {
    CommonUtil.Assert.check(index < runningFields.size());
    ObjectFormat objectFormat = getRunningField(index);
    CommonUtil.Assert.check(objectFormat != null);
    removeRunningField(objectFormat);
  }
  
  /**
   * Column twin of removeDataField: each visible data field drops its link to this running field,
   * and the running field's own links leave the container list. Only then is it removed, disposed,
   * laid out and renumbered.
   */
  protected void removeRunningField(ObjectFormat runningField) {
    CommonUtil.Assert.check(runningField != null);
    if (runningField.isVisible()) {
      int count = dataFields.size();
      for (int i = 0; i < count; i++) {
        ReportField field = getDataField(i);
        CommonUtil.Assert.check(field != null);
        if (field.isVisible()) {
          field.removeLink(field.findLink(runningField));
        }
      }
      int nLinkCount = runningField.getLinkCount();
      for (int i = 0; i < nLinkCount; i++) {
        ReportObjectBase2 objectFormat = runningField.getLink(i);
        CommonUtil.Assert.check(objectFormat != null);
        links.remove(objectFormat);
      }
    }
    runningFields.remove(runningField);
    runningField.dispose();
    report.layoutChildren();
    renumberRunningFields();
  }
  
  protected void addLink(ReportObjectBase2 link, ReportField visibleField, ObjectFormat visibleFormat)
  {
    addLink(link, visibleField, visibleFormat, -1, -1);
  }
  
  /**
   * Before registering the new link, copies each field definition of the last link (the one
   * pairing the last data field with the last running field), together with each cell's width and
   * height. A new cell therefore starts with the same fields and sizes as the others. With no last
   * link the new one is added as it is. It is then appended to the container list and registered
   * with the field at j and the format at i, where -1 appends.
   */
  protected void addLink(ReportObjectBase2 link, ReportField visibleField, ObjectFormat visibleFormat, int i, int j)
  {
    CommonUtil.Assert.check(link != null);
    ReportObjectBase2 oldLink = findLastLink();
    if (oldLink != null) {
      int elementCount = oldLink.getElementTotal();
      for (int cellItr = 0; cellItr < elementCount; cellItr++) {
        FieldDefinition2 fieldDef = oldLink.getFieldAt(cellItr);
        CommonUtil.Assert.check(fieldDef != null);
        link.attachField(fieldDef);
        
        // copy the cell size of the previous link
        TwipSize size = oldLink.getElementAt(cellItr).getSize();
        FieldObject newElement = link.getElementAt(cellItr);
        newElement.setWidth(size.cx);
        newElement.setHeight(size.cy);
      }
    }
    links.add(link);
    if (visibleField != null) {
      if (j == -1) {
        visibleField.addLink(link);
      }
      else {
        visibleField.insertLink(j, link);
      }
    }
    if (visibleFormat != null) {
      if (i == -1) {
        visibleFormat.addLink(link);
      }
      else {
        visibleFormat.insertLink(i, link);
      }
    }
  }
  
  CrossTabBase getCrossTab() {
    return report;
  }

  // Borders: a row slot starts at each one (see ReportField.isAtBoundary).

  /** one border per row slot: where the slot starts. */
  int getBorderCount() {
    return getRowSlotCount();
  }

  /** whether a row slot starts at the row index. */
  boolean hasBorderAt(int index) {
    // A row outside every slot gives -1, and the -1 check keeps that value from reaching
    // getRowSlotStart.
    int slot = getRowSlotOf(index);
    return slot != -1 && getRowSlotStart(slot) == index;
  }

  /** the slot being filled: the last one. */
  int getCurrentSlot() {
    // Zero items gives -1.
    return getItemCount() - 1;
  }

  /** objects go into cells: there must be one. */
  boolean canPlaceChildren() {
    return links.size() > 0;
  }

  /** the cells' objects at the object's position show the field (see replaceFormat). */
  void addFieldObject(FieldDefinition2 field, FieldObject object) {
    replaceFormat(field, object);
  }

  /** the cells that hold objects. */
  int getChildGridCount() {
    // Iterates links but reads them through getCell, so each link must be a CrossTabCell or the
    // cast throws.
    int count = 0;
    for (int i = 0; i < links.size(); i++) {
      if (getCell(i).getObjectCount() > 0) {
        count++;
      }
    }
    return count;
  }

  ReportDefinitionView getDefinition() {
    return getCurrentPage();
  }

  int getRowLimit() {
    return MAX_GROUP_COUNT;
  }

  int getMaxDepth() {
    return MAX_FIELD_COUNT;
  }

  // Row slots run from getDataFieldIndex(slot) to getRunningIndex(slot); column slots from
  // getDataIndexForSlot(slot) to getRunningIndexForSlot(slot).

  int getRowSlotCount() {
    return getItemCount();
  }

  int getRowSlotStart(int slot) {
    return getDataFieldIndex(slot);
  }

  /**
   * Example: getDataFieldIndex 2 and getRunningIndex 5 give a size of 3, covering rows 2, 3 and 4,
   * because getRowSlotOf tests a half-open range.
   */
  int getRowSlotSize(int slot) {
    return getRunningIndex(slot) - getDataFieldIndex(slot);
  }

  /** the row slot holding the row, -1 if none does. */
  int getRowSlotOf(int row) {
    // Linear scan in slot order; the first slot whose range holds the row wins, so overlapping
    // slots resolve to the lower one.
    for (int slot = 0, n = getRowSlotCount(); slot < n; slot++) {
      if (row >= getRowSlotStart(slot) && row < getRowSlotStart(slot) + getRowSlotSize(slot)) {
        return slot;
      }
    }
    return -1;
  }

  int getColumnSlotCount() {
    return getSlotTotal();
  }

  int getColumnSlotStart(int slot) {
    return getDataIndexForSlot(slot);
  }

  int getColumnSlotSize(int slot) {
    return getRunningIndexForSlot(slot) - getDataIndexForSlot(slot);
  }

  /** the column slot holding the column, -1 if none does. */
  int getColumnSlotOf(int column) {
    // Same half-open, first-match scan as getRowSlotOf, over column slots.
    for (int slot = 0, n = getColumnSlotCount(); slot < n; slot++) {
      if (column >= getColumnSlotStart(slot) && column < getColumnSlotStart(slot) + getColumnSlotSize(slot)) {
        return slot;
      }
    }
    return -1;
  }

  // The fields shown in every cell: each link holds the same fields (see addLink).

  int getFieldCount() {
    // Reads the count from the last link only; 0 when findLastLink finds no link.
    ReportObjectBase2 link = findLastLink();
    return link == null ? 0 : link.getElementTotal();
  }

  FieldDefinition2 getField(int index) {
    CommonUtil.Assert.check(index < getFieldCount());
    return findLastLink().getFieldAt(index);
  }

  /**
   * Attaches the field to every link directly, without per-cell links from report.createCellLink
   * and without a layout pass.
   */
  void addField(FieldDefinition2 field) {
    for (int i = 0; i < links.size(); i++) {
      getLink(i).attachField(field);
    }
  }

  /**
   * Removes the element from every link with no length check, whereas trimLinks skips links too
   * short to have it.
   */
  void removeField(int index) {
    for (int i = 0; i < links.size(); i++) {
      getLink(i).removeElementAt(index);
    }
  }

  // The first axis holds the data fields (rows), the second the running fields (columns).

  int getFirstAxisEntryCount() {
    return getDataFieldCount();
  }

  ReportField getFirstAxisEntry(int index) {
    return getDataField(index);
  }

  int getSecondAxisEntryCount() {
    return getRunningFieldCount();
  }

  ObjectFormat getSecondAxisEntry(int index) {
    return getRunningField(index);
  }

  /** the link of the data field and the running field at those positions. */
  ReportObjectBase2 getLink(int dataPosition, int summaryPosition) {
    return findLinkAt(dataPosition, summaryPosition);
  }

  // The cells are the links: callers in the cross-tab name them cells.

  List getCells() {
    return links;
  }

  public int getCellCount() {
    return getLinkCount();
  }

  /**
   * Casts the link, so it throws ClassCastException for any link that is not a CrossTabCell.
   */
  public CrossTabCell getCell(int index) {
    return (CrossTabCell)getLink(index);
  }

  CrossTabCell findLastCell() {
    return (CrossTabCell)findLastLink();
  }

  CrossTabCell getCellFor(int dataPosition, int summaryPosition) {
    return (CrossTabCell)findLinkAt(dataPosition, summaryPosition);
  }

  CrossTabCell getCell(int dataPosition, int summaryPosition) {
    return getCellFor(dataPosition, summaryPosition);
  }

  /**
   * Searches the container list for the pair of the last data field and the last running field;
   * either one is null on an empty axis.
   */
  ReportObjectBase2 findLastLink() {
    return findLink(getLastDataField(), getLastRunningField());
  }
  
  ReportField getLastDataField()
  {
    if (dataFields.size() == 0) {
      return null;
    }
    return getDataField(dataFields.size() - 1);
  }
  
  ObjectFormat getLastRunningField() {
    if (runningFields.size() == 0) {
      return null;
    }
    return getRunningField(runningFields.size() - 1);
  }
  
  /**
   * Positions are raw list indices with hidden fields included. The lookup goes through the data
   * field's own link list rather than the container list that findLink scans.
   */
  ReportObjectBase2 findLinkAt(int dataPosition, int summaryPosition)
  {
    CommonUtil.Assert.check((dataPosition < dataFields.size()) && (summaryPosition < runningFields.size()));
    ReportField field = getDataField(dataPosition);
    CommonUtil.Assert.check(field != null);
    ObjectFormat fmt = getRunningField(summaryPosition);
    CommonUtil.Assert.check(fmt != null);
    return field.findLink(fmt);
  }
  
  /**
   * Matches by reference on both the section and the format, and returns the first match or null.
   */
  protected ReportObjectBase2 findLink(ReportField field, ObjectFormat objectFormat)
  {
    for (int i = 0; i < links.size(); i++) {
      ReportObjectBase2 link = (ReportObjectBase2)links.get(i);
      if ((link.getSection() == field) && (link.getFormat() == objectFormat)) {
        return link;
      }
    }
    return null;
  }
  
  /**
   * Counts the visible fields before the given one, giving its position among visible fields only.
   * Example: in [A visible, B hidden, C visible], C has position 1. Matching uses equals.
   */
  int getDataFieldPosition(ReportField field) {
    CommonUtil.Assert.check(field.isVisible());
    int pos = 0;
    int i = 0;
    for (int n = dataFields.size(); i < n; i++) {
      ReportField rogueField = getDataField(i);
      CommonUtil.Assert.check(rogueField != null);
      if (rogueField.equals(field)) {
        break;
      }
      if (rogueField.isVisible()) pos++;
    }
    CommonUtil.Assert.check(pos < dataFields.size());
    return pos;
  }
  
  /**
   * Running-axis twin of getDataFieldPosition.
   */
  int getRunningFieldPosition(ObjectFormat field) {
    CommonUtil.Assert.check(field.isVisible());
    int pos = 0;
    int i = 0;
    for (int n = runningFields.size(); i < n; i++) {
      ObjectFormat form = getRunningField(i);
      CommonUtil.Assert.check(form != null);
      if (form.equals(field)) {
        break;
      }
      if (form.isVisible()) pos++;
    }
    CommonUtil.Assert.check(pos < runningFields.size());
    return pos;
  }
  
  /**
   * Inverse of getDataFieldPosition: skips hidden fields and counts index down on each visible
   * one. Example: index 1 over [A visible, B hidden, C visible] returns C; null when too few
   * fields are visible.
   */
  ReportField getVisibleDataField(int index) {
    CommonUtil.Assert.check(index < dataFields.size());
    int i = 0;

    for (int n = dataFields.size(); i < n; i++) {
      ReportField field = getDataField(i);
      CommonUtil.Assert.check(field != null);
      if (field.isVisible()) {
        if (index == 0) {
          return field;
        }
        index--;
      }
    }
    return null;
  }
  
  ObjectFormat getVisibleRunningField(int index) {
    CommonUtil.Assert.check(index < runningFields.size());
    int i = 0;
    for (int n = runningFields.size(); i < n; i++) {
      ObjectFormat form = getRunningField(i);
      CommonUtil.Assert.check(form != null);
      if (form.isVisible()) {
        if (index == 0)
          return form;
        index--;
      }
    }
    return null;
  }
  
  /**
   * Maps the last item slot through getDataFieldIndex to a list position and returns the index
   * stored in that field; the ternary keeps the slot at 0 if zero items get past the assert.
   */
  int getLastDataIndex() {
    int itemCount = getItemCount();
    
    CommonUtil.Assert.check(itemCount > 0);
    int index = getDataFieldIndex(itemCount < 1 ? 0 : itemCount - 1);
    
    ReportField reportField = getDataField(index);
    CommonUtil.Assert.check(reportField != null);
    return reportField.getIndex();
  }
  

  /**
   * Reads the element total from the first link only, since the links are kept holding the same
   * fields; 0 with no links.
   */
  public int getLinkSlotCount()
  {
    if (links.size() == 0) {
      return 0;
    }
    ReportObjectBase2 link = getLink(0);
    CommonUtil.Assert.check(link != null);
    return link.getElementTotal();
  }
  
  public FieldDefinition2 getLinkField(int linkIndex)
  {
    // Needs at least one link, and reads field linkIndex from the first one.
    ReportObjectBase2 link = getLink(0);
    CommonUtil.Assert.check(link != null);
    FieldDefinition2 field = link.getFieldAt(linkIndex);
    CommonUtil.Assert.check(field != null);
    return field;
  }
  
  /**
   * Each link is cast to ReportObjectListSection and gets the field inserted at index with its own
   * cell link from report.createCellLink. A single layout pass follows the loop.
   */
  void applyToLinks(FieldDefinition2 fieldDef, int index)
  {
    CommonUtil.Assert.check(fieldDef != null);
    int count = links.size();
    for (int i = 0; i < count; i++) {
      ReportObjectListSection link = (ReportObjectListSection)getLink(i);
      CommonUtil.Assert.check(link != null);
      

      link.insertObjectAt(fieldDef, index, report.createCellLink(link));
    }
    report.layoutChildren();
  }
  
  /** a field added to the report at that position: every cell gets it there (applyToLinks). */
  void insertField(FieldDefinition2 field, int index) {
    applyToLinks(field, index);
  }

  /**
   * Attaches the field to every cell with a cell link made for that cell; unlike applyToLinks, no
   * layout pass follows.
   */
  void setLinkField(FieldDefinition2 fieldDef) {
    CommonUtil.Assert.check(fieldDef != null);
    int count = links.size();
    for (int i = 0; i < count; i++) {
      CrossTabCell link = getCell(i);
      CommonUtil.Assert.check(link != null);
      

      link.attachFieldWithStyle(fieldDef, report.createCellLink(link));
    }
  }
  
  /**
   * Removes the element at droppedSlotIndex only from links that have one, and leaves shorter
   * links as they are. Example: with index 2, a link of 3 elements loses its third, while a link
   * of 2 is untouched.
   */
  protected void trimLinks(int droppedSlotIndex)
  {
    ReportObjectBase2 link = null;
    int count = links.size();
    for (int i = 0; i < count; i++) {
      link = getLink(i);
      CommonUtil.Assert.check(link != null);
      

      if (link.getElementTotal() > droppedSlotIndex) {
        link.removeElementAt(droppedSlotIndex);
      }
    }
    report.layoutChildren();
  }
  
  /**
   * Adds the same FieldObject instance to every link, then lays out once.
   */
  protected void applyFormat(FieldObject format)
  {
    int count = links.size();
    for (int i = 0; i < count; i++) {
      ReportObjectBase2 link = getLink(i);
      CommonUtil.Assert.check(link != null);
      link.addElement(format);
    }
    report.layoutChildren();
  }
  
  /**
   * Searches link by link and keeps the last matching position within a link. The search stops at
   * the first link that holds the object, and -1 means none does.
   */
  int findFormatIndex(FieldDefinition2 linkDef, FieldObject format) {
    int nIndex = -1;
    int count = links.size();
    for (int i = 0; i < count; i++) {
      ReportObjectBase2 link = getLink(i);
      CommonUtil.Assert.check(link != null);
      
      int elementCount = link.getElementTotal();
      for (int iterator = 0; iterator < elementCount; iterator++)
        if (format.equals(link.getElementAt(iterator))) {
          nIndex = iterator;
        }
      if (nIndex != -1) {
        break;
      }
    }
    return nIndex;
  }
  
  /** the object's position in the cells (findFormatIndex), -1 if no cell holds it. */
  int findIndex(FieldDefinition2 field, FieldObject object) {
    return findFormatIndex(field, object);
  }

  /**
   * Finds the object's position once, then points the element at that position in every link to
   * original, so all cells show the same field there.
   */
  void replaceFormat(FieldDefinition2 original, FieldObject format)
  {
    int index = findFormatIndex(original, format);
    int count = links.size();
    for (int i = 0; i < count; i++) {
      ReportObjectBase2 link = getLink(i);
      CommonUtil.Assert.check(link != null);
      FieldObject element = link.getElementAt(index);
      CommonUtil.Assert.check(element != null);
      element.setDataField(original);
    }
  }
  
  void setDataFieldName(int index, String name) {
    CommonUtil.Assert.check(index < dataFields.size());
    ReportField reportField = getDataField(index);
    CommonUtil.Assert.check(reportField != null);
    reportField.setFormulaName(name);
  }
  
  String getDataFieldName(int index) {
    CommonUtil.Assert.check(index < dataFields.size());
    ReportField reportField = getDataField(index);
    CommonUtil.Assert.check(reportField != null);
    return reportField.getFormulaName();
  }
  
  void setRunningFieldName(int index, String name) {
    CommonUtil.Assert.check(index < runningFields.size());
    ObjectFormat objectFormat = getRunningField(index);
    CommonUtil.Assert.check(objectFormat != null);
    objectFormat.setFormulaName(name);
  }
  
  String getRunningFieldName(int index) {
    CommonUtil.Assert.check(index < runningFields.size());
    ObjectFormat objectFormat = getRunningField(index);
    CommonUtil.Assert.check(objectFormat != null);
    return objectFormat.getFormulaName();
  }
  
  ValueType getFieldValueByName(String name)
  {
    FieldDefinition2 field = resolveFieldValue(name);
    return field == null ? null : field.getValue();
  }
  
  /**
   * A summary field, when the format state has one, takes priority over the base field.
   */
  private FieldDefinition2 resolveFieldValue(String name) {
    ReportObject2 element = findItemByName(name);
    if (element == null) {
      return null;
    }
    if (element.getFormatState().hasSummaryField()) {
      return element.getFormatState().getSummaryField();
    }
    return element.getFormatState().getBaseField();
  }
  

  /**
   * Case-insensitive match on formula name, data slots first, so a data field wins over a running
   * field with the same name. getFormulaName must not return null, because equalsIgnoreCase is
   * called on its result.
   */
  public ReportObject2 findItemByName(String name)
  {
    Object value = null;
    int dataCount = getDataSlotCount();
    for (int i = 0; i < dataCount; i++) {
      ReportObject2 reportForm = getDataFieldAt(i);
      CommonUtil.Assert.check(reportForm != null);
      if (reportForm.getFormulaName().equalsIgnoreCase(name)) {
        return reportForm;
      }
    }
    int runningCount = getRunningSlotCount();
    for (int i = 0; i < runningCount; i++) {
      ReportObject2 reportForm = getRunningFieldAt(i);
      CommonUtil.Assert.check(reportForm != null);
      if (reportForm.getFormulaName().equalsIgnoreCase(name)) {
        return reportForm;
      }
    }
    return null;
  }
  
  FieldDefinition2 lookupValue(String name) {
    return resolveFieldValue(name);
  }
  
  /**
   * Starts from the base running slot count, adds one when caller is true and the container is
   * groupable, and adds one more when the report is a cross-tab object set to start a new page
   * after but not to keep together. Example: base 3 with both conditions met gives 5.
   */
  public int getSlotCount(boolean caller) {
    int nSlotCount = getBaseRunningSlotCount();
    if ((caller) && (isGroupable())) {
      nSlotCount++;
    }
    if ((report.isCrossTabObject()) && ((report.isNewPageAfter() == true) && (report.isKeepTogether() == false))) {
      nSlotCount++;
    }
    return nSlotCount;
  }
  
  /**
   * Data-axis twin of getSlotCount, but sortability gates the caller slot and the page flags come
   * from getLayoutInfo rather than from the report.
   */
  public int getDataSlotCountWithFlag(boolean caller) {
    int nSlotCount = getBaseDataSlotCount();
    if ((caller) && (isSortable())) {
      nSlotCount++;
    }
    if ((report.isCrossTabObject()) && (getLayoutInfo().isNewPageAfter() == true) && (getLayoutInfo().isKeepTogether() == false)) {
      nSlotCount++;
    }
    return nSlotCount;
  }
  
  /**
   * For cross-tab objects every index counts as last. Otherwise the index is mapped to its slot
   * through getSlotIndex and compared with the final item, itemCount - 1.
   */
  boolean isLastIndex(int index) {
    if (report.isCrossTabObject()) {
      return true;
    }
    int itemCount = getItemCount();
    
    CommonUtil.Assert.check(itemCount > 0);
    return itemCount - 1 == getSlotIndex(index);
  }
  
  /**
   * Returns the first data slot whose format state's summary field equals field, skipping slots
   * with no field or no format state. field must not be null, since equals is called on it.
   */
  int indexOfDataField(FieldDefinition2 field) {
    int count = getDataSlotCount();
    for (int i = 0; i < count; i++) {
      if ((getDataFieldAt(i) != null) && (getDataFieldAt(i).getFormatState() != null) && 
        (field.equals(getDataFieldAt(i).getFormatState().getSummaryField()))) {
        return i;
      }
    }
    return -1;
  }
  
  int indexOfRunningField(FieldDefinition2 field)
  {
    int count = getRunningSlotCount();
    for (int i = 0; i < count; i++) {
      if ((getRunningFieldAt(i) != null) && (getRunningFieldAt(i).getFormatState() != null) && 
        (field.equals(getRunningFieldAt(i).getFormatState().getSummaryField()))) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Swaps the axes. The new running fields are the counterparts of the old data fields in their
   * order, and the new data fields are the counterparts of the old running fields; both are built
   * by getRunningFieldFor and getDataFieldFor.
   */
  protected void transposeLinks() {
    List tmp = runningFields;
    runningFields = new ArrayList();
    
    for (int i = 0; i < dataFields.size(); i++) {
      ObjectFormat format = getRunningFieldFor(getDataField(i));
      CommonUtil.Assert.check(format != null);
      runningFields.add(format);
    }
    
    dataFields.clear();
    for (int i = 0; i < tmp.size(); i++) {
      CommonUtil.Assert.check(tmp.get(i) instanceof ObjectFormat);
      ReportField field = getDataFieldFor((ObjectFormat)tmp.get(i));
      CommonUtil.Assert.check(field != null);
      dataFields.add(field);
    }
    
    // Row and column counts are read after the swap. A copy of the links is needed because set
    // overwrites entries still to be read. Example: with nRows 2 and nCols 3, new index 1 (x 0, y
    // 1) takes old index 1 * 2 + 0 = 2.
    int nRows = getRowCount();
    int nCols = getColumnCount();
    List oldLinks = new ArrayList(links);
    
    // swap rows and columns of the link grid
    for (int x = 0; x < nRows; x++) {
      for (int y = 0; y < nCols; y++)
        links.set(x * nCols + y, oldLinks.get(y * nRows + x));
    }
    renumberDataFields();
    renumberRunningFields();
    
    report.layoutChildren();
  }
  
  /**
   * Uses isShown rather than the isVisible flag that governs links, and returns true as soon as
   * any slot on either axis is shown.
   */
  boolean hasVisibleItem() {
    int dataCount = getDataSlotCount();
    for (int i = 0; i < dataCount; i++) {
      if (getDataFieldAt(i).isShown()) {
        return true;
      }
    }
    int runningCount = getRunningSlotCount();
    for (int i = 0; i < runningCount; i++) {
      if (getRunningFieldAt(i).isShown()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Searches data fields, then running fields, then links, and the first match wins.
   */
  ReportObject findElement(Formula formula, String name) {
    for (int i = 0; i < getDataFieldCount(); i++) {
      ReportObject element = getDataField(i).findObject(formula, name);
      if (element != null) {
        return element;
      }
    }
    for (int i = 0; i < getRunningFieldCount(); i++) {
      ReportObject element = getRunningField(i).findObject(formula, name);
      if (element != null) {
        return element;
      }
    }
    for (int i = 0; i < getLinkCount(); i++) {
      ReportObject element = getLink(i).findElementByName(formula, name);
      if (element != null) {
        return element;
      }
    }
    return null;
  }
}
