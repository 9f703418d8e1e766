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

/**
 * Slots are allocated lazily. After a resize or trim, the non-null cells sit compacted at the
 * front in their original order, so a cell's slot can be lower than its index.
 */
public class CellGrid extends FormulaSlot
{
   protected List cells = null;
   protected CellMatrix owner = null;
   private static final int DEFAULT_CAPACITY = 30000;

   protected CellGrid(int var1, int var2, FieldValue var3, FieldValue var4, FieldValue var5, CellMatrix var6) {
      super(var1, var2, var3, var4, var5);
      this.owner = var6;
   }

   void preallocate(int var1) {
      // Allowed only once. A count of zero leaves the list null, so setCell later sizes it from
      // the owner.
      Assert.check(this.cells == null);
      if(this.cells == null && var1 != 0) {
         this.cells = new ArrayList(var1);

         for(int var2 = 0; var2 < var1; ++var2) {
            this.cells.add((Object)null);
         }

      }
   }

   void setCell(int var1, CrossTabCell var2) {
      // A null cell is ignored rather than clearing the slot; clearCell does that.
      if(var2 != null) {
         if(this.cells == null) {
            // The first write sizes the list to the owner's cell count.
            int var3 = this.owner.getCellCount();
            this.cells = new ArrayList(var3);

            for(int var4 = 0; var4 < var3; ++var4) {
               this.cells.add((Object)null);
            }
         }

         // Growth compacts first, so existing cells move toward the front. The list grows to at
         // least 30000 slots and past the new index. Example: slots [a, null, b] with index 3 become a, b and
         // 29998 nulls, and the cell lands in slot 3.
         if(var1 >= this.cells.size()) {
            this.resize(Math.max(var1 + 1, Math.max(DEFAULT_CAPACITY, this.cells.size() * 2)));
         }

         this.cells.set(var1, var2);
      }
   }

   // Compacts the non-null cells to the front of a new list padded with nulls to the given size.
   private void resize(int var1) {
      // If there are more non-null cells than the target size, the list ends up longer than
      // requested with no padding.
      ArrayList var2 = new ArrayList(var1);
      Iterator var3 = this.cells.iterator();

      while(var3.hasNext()) {
         Object var4 = var3.next();
         if(var4 != null) {
            var2.add(var4);
         }
      }

      int var5 = var2.size();

      while(var5 < var1) {
         var2.add((Object)null);
         ++var5;
      }

      this.cells = var2;
   }

   // Looks for the cell with the given index, searching backwards from that position.
   Cell findCell(int var1) {
      // A null at the starting slot ends the search at once, as does the first null met while
      // stepping back. An index past the end starts from the last slot.
      if(this.cells == null) {
         return null;
      } else {
         int var2 = this.cells.size();
         if(var2 == 0) {
            return null;
         } else {
            int var3 = var1;
            if(var1 >= var2) {
               var3 = var2 - 1;
            }

            Cell var4 = (Cell)this.cells.get(var3);
            if(var4 == null) {
               return null;
            } else if(var4.getIndex() == var1) {
               return var4;
            } else {
               for(; var3 > 0; --var3) {
                  if(this.cells.get(var3 - 1) == null) {
                     return null;
                  }

                  if(((Cell)this.cells.get(var3 - 1)).getIndex() == var1) {
                     return (Cell)this.cells.get(var3 - 1);
                  }
               }

               return null;
            }
         }
      }
   }

   void setCells(List var1) {
      this.cells = var1;
   }

   void clearCell(int var1) {
      // Also throws NullPointerException if no slots were ever allocated.
      if(var1 >= this.cells.size() || var1 < 0) {
         throw new IndexOutOfBoundsException();
      } else {
         this.cells.set(var1, (Object)null);
      }
   }

   private void removeCell(int var1) {
      // Uses the same search as findCell and clears the slot holding the match.
      if(this.cells == null) {
         return;
      } else {
         int var2 = this.cells.size();
         if(var2 == 0) {
            return;
         } else {
            int var3 = var1;
            if(var1 >= var2) {
               var3 = var2 - 1;
            }

            Cell var4 = (Cell)this.cells.get(var3);
            if(var4 == null) {
               return;
            } else if(var4.getIndex() == var1) {
               this.cells.set(var3, (Object)null);
               return;
            } else {
               for(; var3 > 0; --var3) {
                  if(this.cells.get(var3 - 1) == null) {
                     return;
                  }

                  if(((Cell)this.cells.get(var3 - 1)).getIndex() == var1) {
                     this.cells.set(var3 - 1, (Object)null);
                     return;
                  }
               }

            }
         }
      }
   }

   void trim() {
      // Leaves a list with no nulls, sized to the cell count: [a, null, b] becomes [a, b].
      // Requires allocated slots.
      int var1 = this.cells.size();
      int var2 = 0;

      for(int var3 = 0; var3 < var1; ++var3) {
         if(this.cells.get(var3) != null) {
            ++var2;
         }
      }

      if(var2 == var1) {
         return;
      }

      this.resize(var2);
   }

   int getSize() {
      return this.cells.size();
   }

   Cell getCellAt(int var1) {
      if(var1 < this.cells.size() && var1 >= 0) {
         return (Cell)this.cells.get(var1);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   CrossTabCursor getOwner() {
      return this.owner;
   }

   public ReportObject2 getCellLayout(CrossTabBase var1) {
      return var1.getRowAt(this.getGroupIndex());
   }

   public boolean isRoot() {
      return true;
   }

   FieldValue evaluateLast(SummaryField2 var1) throws TotallerException {
      // Requires at least one slot, and the last slot must hold a cell, as it does after trim().
      int var2 = this.cells.size();
      Assert.check(var2 - 1 >= 0);
      return ((Cell)this.cells.get(var2 - 1)).evaluateDefault(var1);
   }

   void finishAll() throws TotallerException {
      if(this.cells == null) {
         return;
      } else {
         // Every slot must hold a cell, as holds after trim(); a null slot throws
         // NullPointerException.
         for(int var1 = 0; var1 < this.cells.size(); ++var1) {
            Cell var2 = (Cell)this.cells.get(var1);
            var2.finish();
         }

      }
   }
}
