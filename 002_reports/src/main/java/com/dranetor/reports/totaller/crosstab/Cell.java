/*
 * Models one cell of a cross-tab grid as an abstract base that remembers its CellGrid and an index
 * into that grid's owner. Row-level data, such as the row index and the primary value, comes from
 * the CellNode that the owner returns for that index. Grid-level data comes straight from the
 * grid. Subclasses supply evaluate, which checkConditions uses to decide whether a cell passes.
 * The owner cell and a null object always pass; any other cell passes only while each element's
 * field evaluates to null or to its type's default. The finish, attach and evaluateDefault hooks
 * do nothing here, and CellGrid calls finish and evaluateDefault.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportObjectBase2;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.CrossTabCell;
import com.dranetor.reports.totaller.TotallerException;

public abstract class Cell implements CrossTabCell
{
   /**
    * Position used to ask the grid's owner for this cell's node; it is a cell index, not
    * necessarily the slot the cell occupies in the grid's list.
    */
   private int index = 0;
   private CellGrid grid = null;

   protected Cell(CellGrid grid, int index) {
      this.initialize(grid, index);
   }

   /**
    * The constructor delegates here, and because this is package-visible, an existing cell can
    * also be rebound to another grid and index.
    */
   void initialize(CellGrid grid, int index) {
      this.grid = grid;
      this.index = index;
   }

   /**
    * No-op hook; CellGrid.finishAll calls it on every slot in order.
    */
   void finish() throws TotallerException {
   }

   /**
    * Returns null here; CellGrid.evaluateLast calls it on the cell in the grid's last slot.
    */
   FieldValue evaluateDefault(SummaryField2 summary) throws TotallerException {
      return null;
   }

   /**
    * Taken from the node looked up through the owner, not from the grid, so it reflects this
    * cell's own index.
    */
   public int getRowIndex() {
      return this.getNode().getGroupIndex();
   }

   /**
    * Returns the grid's group index, not a count of cells.
    */
   public int getGridSize() {
      return this.grid.getGroupIndex();
   }

   FieldValue getValue() {
      return this.getNode().getValue();
   }

   private FieldValue getBooleanDefault() {
      return this.getNode().getSecondaryValue();
   }

   private FieldValue getStringDefault() {
      return this.getNode().getTertiaryValue();
   }

   FieldValue getGridValue() {
      return this.grid.getValue();
   }

   private FieldValue getDateDefault() {
      return this.grid.getSecondaryValue();
   }

   private FieldValue getTimeDefault() {
      return this.grid.getTertiaryValue();
   }

   int getGridContext() {
      return this.grid.getGroupSet();
   }

   int getIndex() {
      return this.index;
   }

   /**
    * The grid's owner field is declared as CellMatrix, so the cast holds; the test is identity
    * (==), not equals.
    */
   public boolean isOwner() {
      return this == ((CellMatrix)this.grid.getOwner()).getOwnerCell();
   }

   public boolean isActive() {
      return this.grid.isActive();
   }

   void attach(Cell other) throws TotallerException {
   }

   CellGrid getGrid() {
      return this.grid;
   }

   /**
    * Each call repeats the owner lookup with this cell's index; the result must be a CellNode or
    * the cast throws ClassCastException.
    */
   CellNode getNode() {
      return (CellNode)this.grid.getOwner().getNode(this.index, false);
   }

   /**
    * Subclasses return the value of the field for this cell; a null result counts as matching the
    * default in checkConditions.
    */
   protected abstract FieldValue evaluate(FieldDefinition2 field) throws TotallerException;

   // Fails as soon as a field evaluates to something other than its type's default value.
   public boolean checkConditions(ReportObjectBase2 object) throws TotallerException {
      if(object == null) {
         return true;
      } else {
         int count = object.getElementTotal();
         // The owner cell skips evaluation entirely, so evaluate is never called on it here.
         if(!this.isOwner()) {
            for(int i = 0; i < count; ++i) {
               FieldDefinition2 field = object.getElementAt(i).getFieldDefinition();
               FieldValue value = this.evaluate(field);
               if(value != null && !this.matchesDefault(field.getValue(), value)) {
                  return false;
               }
            }

            return true;
         } else {
            return true;
         }
      }
   }

   // Returns whether the value equals the default (zero, false, empty or minimum) of the given type.
   private boolean matchesDefault(ValueType type, FieldValue value) {
      // A null value counts as the default before the type is examined, so a null type is only
      // rejected when a value is present.
      if(value == null) {
         return true;
      } else {
         // A null type or a code that ValueType.isSupported rejects ends in
         // IllegalArgumentException rather than a false result.
         boolean supported = (type != null && ValueType.isSupported(type.getTypeCode()));
         if(supported) {
            switch(type.getTypeCode()) {
            // Codes 0 through 6 share the numeric zero as their default.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
               if(!value.equals(NumberValue.zero)) {
                  return false;
               }
               break;
            case 7:
               if(!value.equals(CurrencyValue.zero)) {
                  return false;
               }
               break;
            case 8:
               if(!value.equals(BooleanValue.FALSE)) {
                  return false;
               }
               break;
            case 9:
               // The date default is whatever DateValue.fromCRDate builds from -1; the date-time
               // case below reuses it with TimeValue.min.
               if(!value.equals(DateValue.fromCRDate(-1))) {
                  return false;
               }
               break;
            case 10:
               if(!value.equals(TimeValue.min)) {
                  return false;
               }
               break;
            case 11:
            // Codes 11 and 13 both use the empty string as their default.
            case 13:
               if(!value.equals(StringValue.empty)) {
                  return false;
               }
               break;
            case 15:
               if(!value.equals(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(-1), TimeValue.min))) {
                  return false;
               }
               break;
            // A code that isSupported accepts but that has no case here trips the assertion; if
            // that returns, the value is treated as non-default.
            default:
               Assert.check(false);
               return false;
            }

            return true;
         } else {
            throw new IllegalArgumentException();
         }
      }
   }

}
