/*
 * Builds an undoable command that replaces the summary shown by a field object, which is either a
 * plain report field or a cell in a cross-tab. createChecked checks the operation, the second
 * field and the percentage settings against the field and its container before it constructs the
 * command. The constructor stores two links: one to the new summary and one to the field's current
 * summary. execute and undo both call apply, which resolves one of the two links, creates the
 * field if it cannot be resolved, installs the result and marks the report modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class EditSummaryCommand extends Command
{
   private FieldReference fieldLink;
   private FieldReference defaultFieldLink;

   public static Command create( ReportDocument doc, FieldObject fieldObject, SummaryOperation oper, FieldDefinition2 secondSummarizedField, int operationParameter, int inhibitDepth, boolean ascending, SummaryField.PercentageType pType, FieldDefinition2 summarizedField, boolean inhibitNulls ) throws CrystalException
   {
      // Same checks as createChecked, with the depth limit for code 3 percentages switched on.
      return createChecked( doc, fieldObject, oper, secondSummarizedField, operationParameter, inhibitDepth, ascending, pType, summarizedField, inhibitNulls, true );
   }

   /**
    * Checks the arguments and throws InvalidArgumentException on any rule broken; limitDepth turns on the
    * depth limit for code 3 percentages.
    */
   public static Command createChecked( ReportDocument doc, FieldObject fieldObject, SummaryOperation oper, FieldDefinition2 secondSummarizedField, int operationParameter, int inhibitDepth, boolean ascending, SummaryField.PercentageType pType, FieldDefinition2 summarizedField, boolean inhibitNulls, boolean limitDepth ) throws CrystalException
   {
      CommonUtil.Assert.isTrue( doc != null && summarizedField != null && oper != null && fieldObject != null );
      // Repeats the null tests and adds two more: the object must be a field object, and its
      // definition must be a summary.
      if ( doc == null || summarizedField == null || oper == null || fieldObject == null || !fieldObject.isFieldObject() || !fieldObject.getFieldDefinition().isSummary2() )
      {
         throw new InvalidArgumentException();
      }
      else
      {
         // For a running-total source, the running total's own operation must be SUM, MAXIMUM or
         // MINIMUM, whatever oper is. Any other source must list oper among its allowed
         // operations.
         if ( summarizedField instanceof RunningTotalField )
         {
            RunningTotalField rtf = (RunningTotalField) summarizedField;
            if ( rtf.getOperation() != SummaryOperation.SUM && rtf.getOperation() != SummaryOperation.MAXIMUM && rtf.getOperation() != SummaryOperation.MINIMUM )
            {
               throw new InvalidArgumentException();
            }
         }
         else if ( !SummaryOperation.getAllowedOperations( summarizedField ).contains( oper ) )
         {
            throw new InvalidArgumentException();
         }
         // Rejects an operation that needs a second field when none is given.
         if ( secondSummarizedField == null && SummaryOperation.requiresSecondField( oper ) )
         {
            throw new InvalidArgumentException();
         }
         else
         {
            // Code 0 skips every percentage check. pType itself must not be null, since getCode is
            // called on it outside the try block.
            if ( pType.getCode() != 0 )
            {
               try
               {
                  if ( !SummaryOperation.isCompatible( oper, summarizedField.getDataType() ) )
                  {
                     throw new InvalidArgumentException();
                  }
                  // Code 3 is allowed only outside a cross-tab. With limitDepth set, the depth may be at
                  // most one past the section level, so a level-2 section allows up to 3.
                  if ( pType.getCode() == 3 )
                  {
                     if ( fieldObject.isReferenced() )
                     {
                        throw new InvalidArgumentException();
                     }
                     SectionCode code = fieldObject.getSection().getSectionCode();
                     if ( limitDepth && inhibitDepth > code.getLevel() + 1 )
                     {
                        throw new InvalidArgumentException();
                     }
                  }
                  else if ( pType.getCode() == 1 || pType.getCode() == 2 )
                  {
                     if ( !fieldObject.isReferenced() )
                     {
                        throw new InvalidArgumentException();
                     }
                     GridObject gridObject = fieldObject.getGridContent();
                     if ( !gridObject.isCrossTabObject() )
                     {
                        throw new InvalidArgumentException();
                     }
                     CrossTabGrid ctg = ( (CrossTabReportObject) gridObject ).getCrossTabModel();
                     if ( pType.getCode() == 1 )
                     {
                        if ( inhibitDepth > ctg.getDataSlotCount() )
                        {
                           throw new InvalidArgumentException();
                        }
                     }
                     else if ( pType.getCode() == 2 && inhibitDepth > ctg.getRunningSlotCount() )
                     {
                        throw new InvalidArgumentException();
                     }
                  }
               }
               catch ( NullPointerException npe )
               {
                  throw new InvalidArgumentException();
               }
            }
            // validate runs on the newly built command before it is returned.
            Command cmd = new EditSummaryCommand( doc, fieldObject, oper, secondSummarizedField, operationParameter, inhibitDepth, ascending, pType, summarizedField, inhibitNulls );
            cmd.validate();
            return cmd;
         }
      }
   }

   private EditSummaryCommand( ReportDocument doc, FieldObject field, SummaryOperation oper, FieldDefinition2 secondSummarizedField, int operationParameter, int inhibitDepth, boolean ascending, SummaryField.PercentageType pType, FieldDefinition2 summarizedField, boolean inhibitNulls )
   {
      super( doc, "EditSummaryCommand", field, inhibitNulls );
      // Cross-tab fields get a link built from their grid object, and the ascending flag is used
      // only for other fields, where it sets the sort order. defaultFieldLink keeps the current
      // summary's ID so that undo can restore it.
      SectionLayout sourcePair = ( (SummaryField2) field.getFieldDefinition() ).getSource();
      if ( field.isReferenced() )
      {
         this.fieldLink = SummaryField3.createForCrossTab( (CrossTabReportObject) field.getGridContent(), summarizedField, oper, secondSummarizedField, operationParameter, pType, inhibitDepth );
      }
      else
      {
         this.fieldLink = SummaryField3.create( sourcePair, summarizedField, oper, secondSummarizedField, operationParameter, inhibitDepth, pType, ascending ? SummaryField.OrderType.ASCENDING : SummaryField.OrderType.DESCENDING );
      }
      this.defaultFieldLink = ( (SummaryField2) field.getFieldDefinition() ).getID();
   }

   @Override
    protected void execute()
           throws CrystalException
   {
      this.apply( true );
   }

   @Override
    protected void undo()
           throws CrystalException
   {
      this.apply( false );
   }

   /**
    * isNew picks the edited link for execute and the original link for undo. If the read context
    * cannot resolve the link, the link is cast to SummaryField3 and asked to create the field in
    * the report definition.
    */
   protected void apply( boolean isNew ) throws CrystalException
   {
      ReportDefinition rd = this.getContext().getReportDefinition();
      ReadContext rc = rd.getFormatProperties();
      FieldObject fo = (FieldObject) this.getReportObject();
      SummaryField2 field;
      if ( isNew )
      {
    	  field = ( (SummaryField2) rc.resolve( this.fieldLink ) );
          if ( field == null )
          {
             field = ( (SummaryField3) this.fieldLink ).createField( rd );
          }
      }
      else
      {
    	  field = ( (SummaryField2) rc.resolve( this.defaultFieldLink ) );
          if ( field == null )
          {
             field = ( (SummaryField3) this.defaultFieldLink ).createField( rd );
          }
      }
      
      // Everything below works with the summary returned by resolveSummary, not with the resolved
      // field directly.
      SummaryField2 rcField = rc.resolveSummary( field );
      
      if ( fo.isReferenced() )
      {
         CrossTabReportObject ctro = (CrossTabReportObject) fo.getGridContent();
         CrossTabGrid grid = ctro.getCrossTabModel();
         int redrawHeader = 0;
         int headerColumn = -1;
         if ( fo.getFieldDefinition() instanceof SummaryField )
         {
            SummaryField oldSummary = (SummaryField) fo.getFieldDefinition();
            // Headers are relabelled only when the operation, the left operand's name or the
            // percentage flag changes. For example, switching SUM of a field to MAXIMUM of the
            // same field sets redrawHeader to 1.
            redrawHeader = oldSummary.getOperation() == rcField.getOperation() && oldSummary.getLeftOperand().getName().equals( rcField.getLeftOperand().getName() ) && oldSummary.isPercentage() == rcField.isPercentage() ? 0 : 1;
            headerColumn = ctro.getChildren().findIndex( oldSummary, fo );
         }
         ctro.addObjectToCell( rcField, fo );
         // Tells the grid whether its cells now show a percentage, based on the new summary.
         grid.validateCells( GridOption.PERCENTAGE, rcField.isPercentage() );
         if ( ctro.hasGroups() && redrawHeader != 0 )
         {
            // headerColumn stays -1 when the old definition was not a SummaryField or findIndex
            // returns a negative index, and then no label changes.
            if ( headerColumn >= 0 )
            {
               // Relabel the header cell of the edited summary in every row or column
               TextObject2 header = null;
               ColorScheme colorScheme = null;
               // A vertical layout holds one label per row and any other layout one per column, so
               // the loop walks rows or columns to match.
               boolean vertical = ctro.getLayoutKind() == FieldGrid.ArrangementType.VERTICAL;
               for ( int i = 0; i < ( vertical ? ctro.getRowCount() : ctro.getColumnCount() ); ++i )
               {
                  if ( vertical )
                  {
                     header = ( (ElementContainer) ctro.getRowAt( i ) ).getLabelAt( headerColumn );
                  }
                  else
                  {
                     header = ( (GridContainer) ctro.getColumnAt( i ) ).getLabelAt( headerColumn );
                  }
                  // A header with no drawing layout of its own takes the report's colour scheme 6.
                  // In both cases its existing font colour is kept.
                  colorScheme = header.getDrawingLayout() == null ? rd.getColorScheme( 6 ) : header.getDrawingLayout();
                  header.initText( rcField.getBaseName(), colorScheme, header.getFontColourProperties().getColour() );
               }
            }
         }
         // The change notice goes out whether or not any header was relabelled.
         ctro.notifyChange( ChangeEvent.CONTENT_CHANGED );
      }
      else
      {
         // Outside a cross-tab, the new summary simply replaces the field's data field.
         fo.setDataField( rcField );
      }
      // The refresh and the modified flag apply to both execute and undo.
      this.getReportDocument().refresh();
      this.getContext().setModified( true );
   }

    void onBeforeExecute()
   {
   }

    void onAfterExecute()
   {
   }
}
