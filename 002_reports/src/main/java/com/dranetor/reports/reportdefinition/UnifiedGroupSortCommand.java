/*
 * Changes a group's options and the report's group sort-field list together as one command. create
 * checks the 1-based group index and the sort field, edits a GroupOptions and the sort list, and
 * wraps each in a sub-command. execute runs the options change before the sort change, and undo
 * also takes the options change first. redo takes the sort change first. isUnified returns true.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportCommandException;

import java.util.List;

public final class UnifiedGroupSortCommand extends ReportCommand
{
   private ReportCommand sortCommand;
   private ReportCommand sectionsCommand;

   private UnifiedGroupSortCommand(ReportDocument document) {
      super(document, "UnifiedGroupSortCommand");
   }

   public boolean isUnified() {
      return true;
   }

   protected void execute() throws CrystalException {
      if (this.sectionsCommand != null) {
         this.sectionsCommand.execute();
      }

      if (this.sortCommand != null) {
         this.sortCommand.execute();
      }

   }

   protected void redo() throws CrystalException {
      if (this.sortCommand != null) {
         this.sortCommand.redo();
      }

      if (this.sectionsCommand != null) {
         this.sectionsCommand.redo();
      }

   }

   protected void undo() throws CrystalException {
      if (this.sectionsCommand != null) {
         this.sectionsCommand.undo();
      }

      if (this.sortCommand != null) {
         this.sortCommand.undo();
      }

   }

   /**
    * Throws ReportCommandException when document or newSortField is null, or when groupIndex is
    * below 1 or above the group count. With topN, the sort field must be a SummaryField sorted
    * topN or bottomN whose default level equals groupIndex. Without topN, its formula form must
    * equal that of the group's condition field.
    */
   public static ReportCommand create(ReportDocument document, int groupIndex, SortField newSortField, SortOptionsBase topN) throws CrystalException {
      if (document != null && groupIndex >= 1 && newSortField != null) {
         ReportDefinition def = document.getReportDefinition();
         if (def.getGroupCount() < groupIndex) {
            throw new ReportCommandException();
         } else {
            // groupIndex counts from 1, so group 1 uses area pair 0.
            SectionLayout.GroupAreaPair groupAreaPair = def.getGroupAreaPair(groupIndex - 1);
            GroupOptions groupOptions = new GroupOptions(groupAreaPair.getGroupHolder());
            if (topN != null) {
               if (!(newSortField.getSortField() instanceof SummaryField) || newSortField.getSortDirection() != FieldKind.topN && newSortField.getSortDirection() != FieldKind.bottomN) {
                  throw new ReportCommandException();
               }

               int sumLevel = ((SummaryField)newSortField.getSortField()).getDefaultLevel();
               if (sumLevel != groupIndex) {
                  throw new ReportCommandException();
               }
            } else if (!newSortField.getSortField().getFormulaForm().equals(groupOptions.getConditionField().getFormulaForm())) {
               throw new ReportCommandException();
            }

            if (topN != null) {
               groupOptions.setSortOptions(topN);
            }

            UnifiedGroupSortCommand compoundCommand = new UnifiedGroupSortCommand(document);
            // The list returned here is edited below and then handed to ChangeSortFieldsCommand.
            List sortFields = def.getGroupSortFields();
            if (topN != null) {
               boolean add = true;
               int pos = 0;

               // The list is ordered by group level: replace this level's entry or insert it in place.
               for(pos = 0; pos < sortFields.size(); ++pos) {
                  // Each entry is cast to a SummaryField, so every group sort field must sort on
                  // one.
                  SummaryField sumField = (SummaryField)((SortField)sortFields.get(pos)).getSortField();
                  if (sumField.getDefaultLevel() == groupIndex) {
                     add = false;
                     sortFields.set(pos, newSortField);
                     break;
                  }

                  if (groupIndex < sumField.getDefaultLevel()) {
                     break;
                  }
               }

               // Example: entries at levels 1 and 3 with groupIndex 2 stop at pos 1, giving levels
               // 1, 2, 3. When the loop runs to the end, pos equals the size and the entry is
               // appended.
               if (add == true) {
                  sortFields.add(pos, newSortField);
               }
            } else {
               // Every entry at this level is removed. The decrement keeps pos on the entry that
               // moved into the removed slot.
               for(int pos = 0; pos < sortFields.size(); ++pos) {
                  SummaryField sumField = (SummaryField)((SortField)sortFields.get(pos)).getSortField();
                  if (sumField.getDefaultLevel() == groupIndex) {
                     sortFields.remove(pos);
                     --pos;
                  }
               }

               // A specified-order group keeps its sort direction.
               if (groupOptions.getSortDirectionValue() != FieldKind.specifiedOrder) {
                  groupOptions.setSortDirection(newSortField.sortDirection);
               }
            }

            // Passes the area pair's current repeat-header, repeat-footer and nesting values along
            // with the edited options.
            compoundCommand.sectionsCommand = ChangeGroupOptionsCommand.create(document, groupOptions, groupAreaPair.repeatHeader, groupAreaPair.repeatFooter, groupAreaPair.nestingLevel);
            compoundCommand.sortCommand = ChangeSortFieldsCommand.createCommand(document, sortFields, ChangeSortFieldsCommand.SortType.GROUP);
            return compoundCommand;
         }
      } else {
         throw new ReportCommandException();
      }
   }
}
