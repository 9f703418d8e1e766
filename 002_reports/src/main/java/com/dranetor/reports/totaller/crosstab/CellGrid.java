/*
 * Holds the cells of one cross-tab grid in a list of slots, where null marks an empty slot, and
 * carries the level, index and three values of its FormulaSlot base. setCell lazily creates the
 * list sized by the owning CellMatrix. When an index falls past the end, resize compacts the
 * non-null cells toward the front and pads with nulls, so a cell can sit at or below its own
 * index. findCell and removeCell therefore start at the slot equal to the index, clamped to the
 * last slot, and walk backward until a matching index or a null gap. trim compacts to exactly the
 * non-null count, and finishAll and evaluateLast then expect every slot to be filled.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.CrossTabCell;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CellGrid extends FormulaSlot
{
   /**
    * Raw list of Cell objects; stays null until preallocate, setCell or setCells creates it, and
    * getSize, clearCell, trim and getCellAt assume it exists.
    */
   protected List cells = null;
   protected CellMatrix owner = null;
   /**
    * Lower bound on the list size whenever setCell has to grow it.
    */
   private static final int DEFAULT_CAPACITY = 30000;

   protected CellGrid(int level, int index, FieldValue value, FieldValue secondaryValue, FieldValue tertiaryValue, CellMatrix owner) {
      super(level, index, value, secondaryValue, tertiaryValue);
      this.owner = owner;
   }

   /**
    * Expects the list to be unset; a count of zero leaves it null, so a later setCell sizes it
    * from the owner instead.
    */
   void preallocate(int count) {
      Assert.check(this.cells == null);
      if(this.cells == null && count != 0) {
         this.cells = new ArrayList(count);

         for(int i = 0; i < count; ++i) {
            this.cells.add((Object)null);
         }

      }
   }

   /**
    * A null cell is ignored, so this cannot clear a slot; clearCell does that.
    */
   void setCell(int index, CrossTabCell cell) {
      if(cell != null) {
         // First real cell: the list gets one null slot for each cell the owning CellMatrix
         // reports.
         if(this.cells == null) {
            int count = this.owner.getCellCount();
            this.cells = new ArrayList(count);

            for(int i = 0; i < count; ++i) {
               this.cells.add((Object)null);
            }
         }

         // Growth compacts first, so existing cells move toward the front. The list grows to at
         // least 30000 slots and past the new index. Example: slots [a, null, b] with index 3 become a, b and
         // 29998 nulls, and the cell lands in slot 3.
         if(index >= this.cells.size()) {
            this.resize(Math.max(index + 1, Math.max(DEFAULT_CAPACITY, this.cells.size() * 2)));
         }

         // The slot equals the cell's index only while nothing before it was compacted away, which
         // is why lookups search backward.
         this.cells.set(index, cell);
      }
   }

   // Compacts the non-null cells to the front of a new list padded with nulls to the given size.
   private void resize(int size) {
      // Keeps the cells in their existing order; if size is below the non-null count, nothing is
      // dropped and the list simply ends up longer than size.
      ArrayList compacted = new ArrayList(size);
      Iterator iterator = this.cells.iterator();

      while(iterator.hasNext()) {
         Object cell = iterator.next();
         if(cell != null) {
            compacted.add(cell);
         }
      }

      int length = compacted.size();

      while(length < size) {
         compacted.add((Object)null);
         ++length;
      }

      this.cells = compacted;
   }

   // Looks for the cell with the given index, searching backwards from that position.
   Cell findCell(int index) {
      if(this.cells == null) {
         return null;
      } else {
         int size = this.cells.size();
         if(size == 0) {
            return null;
         } else {
            int slot = index;
            if(index >= size) {
               slot = size - 1;
            }

            Cell cell = (Cell)this.cells.get(slot);
            // An empty starting slot ends the search at once, without looking at earlier slots.
            if(cell == null) {
               return null;
            } else if(cell.getIndex() == index) {
               return cell;
            } else {
               for(; slot > 0; --slot) {
                  if(this.cells.get(slot - 1) == null) {
                     return null;
                  }

                  if(((Cell)this.cells.get(slot - 1)).getIndex() == index) {
                     return (Cell)this.cells.get(slot - 1);
                  }
               }

               return null;
            }
         }
      }
   }

   /**
    * Stores the given list itself, so later changes through either reference are seen by both.
    */
   void setCells(List cells) {
      this.cells = cells;
   }

   /**
    * Takes a slot position, not a cell index, and empties it without any search.
    */
   void clearCell(int slot) {
      if(slot >= this.cells.size() || slot < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         this.cells.set(slot, (Object)null);
      }
   }

   /**
    * Uses the same clamped backward search as findCell, but empties the matching slot instead of
    * returning it.
    */
   private void removeCell(int index) {
      if(this.cells == null) {
         return;
      } else {
         int size = this.cells.size();
         if(size == 0) {
            return;
         } else {
            int slot = index;
            if(index >= size) {
               slot = size - 1;
            }

            Cell cell = (Cell)this.cells.get(slot);
            if(cell == null) {
               return;
            } else if(cell.getIndex() == index) {
               this.cells.set(slot, (Object)null);
               return;
            } else {
               for(; slot > 0; --slot) {
                  if(this.cells.get(slot - 1) == null) {
                     return;
                  }

                  if(((Cell)this.cells.get(slot - 1)).getIndex() == index) {
                     this.cells.set(slot - 1, (Object)null);
                     return;
                  }
               }

            }
         }
      }
   }

   /**
    * Drops every null slot: [a, null, b] becomes [a, b], while a list with no nulls is left
    * untouched.
    */
   void trim() {
      int size = this.cells.size();
      int count = 0;

      for(int i = 0; i < size; ++i) {
         if(this.cells.get(i) != null) {
            ++count;
         }
      }

      if(count == size) {
         return;
      }

      this.resize(count);
   }

   int getSize() {
      return this.cells.size();
   }

   Cell getCellAt(int slot) {
      if(slot < this.cells.size() && slot >= 0) {
         return (Cell)this.cells.get(slot);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Hands out the CellMatrix under the cursor type; Cell.isOwner casts it back.
    */
   CrossTabCursor getOwner() {
      return this.owner;
   }

   /**
    * The row definition is chosen by this grid's group index.
    */
   public ReportObject2 getCellLayout(CrossTabBase crossTab) {
      return crossTab.getRowAt(this.getGroupIndex());
   }

   public boolean isRoot() {
      return true;
   }

   /**
    * Reads the final slot, which holds a cell only when the list ends without padding nulls, as
    * after trim.
    */
   FieldValue evaluateLast(SummaryField2 summary) throws TotallerException {
      int size = this.cells.size();
      Assert.check(size - 1 >= 0);
      return ((Cell)this.cells.get(size - 1)).evaluateDefault(summary);
   }

   /**
    * Calls finish on every slot in order and expects each slot to hold a cell; a missing list is
    * simply skipped.
    */
   void finishAll() throws TotallerException {
      if(this.cells == null) {
         return;
      } else {
         for(int i = 0; i < this.cells.size(); ++i) {
            Cell cell = (Cell)this.cells.get(i);
            cell.finish();
         }

      }
   }
}
