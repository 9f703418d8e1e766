/*
 * Inserts a report object for a database field of blob type. create logs its arguments at TRACE
 * level, checks that owner, field and section are set and that the field is a blob-valued database
 * field, then builds the command and validates its name. execute runs the base insertion, finds
 * the inserted object, gives it a design-time blob from the report's blob cache and resizes it to
 * the size given at creation.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

public class InsertBlobFieldObjectCommand extends InsertFieldObjectCommand {
   private static String commandName = "InsertBlobFieldObjectCommand";
   /**
    * The logger name ends in the command name, so TRACE output for this command can be switched on
    * by itself.
    */
   private static Logger log = Logger.getLogger( "com.dranetor.reports.reportdefinition.ReportCommand." + commandName );

   /**
    * Kept from create and passed to resize as it is, even when null.
    */
   private TwipSize originalSize = null;
   

   static public Command create( ReportDocument owner,
                                   FieldDefinition2 field,
                                   ReportSection section,
                                   SizeChangeEvent boundingbox,
                                   boolean attachTitle,
                                   String objectNameHint,
                                   TwipSize originalSize )
                
      throws com.dranetor.reports.common.ReportException
   {
      // The guard avoids building the argument strings when TRACE is off.
      if( log.isEnabledFor( CommandLogLevel.TRACE ))
         
         CommandLogger.logCreate( log, CommandLogLevel.TRACE, commandName, null, true, owner,
                          new Object[]{
                             "fieldDef=" + field,
                             "section=" + section,
                             "contentRect=" + boundingbox, 
                             "needInsertTitle=" + attachTitle, 
                             "objectName=" + objectNameHint,
                             "originalSize=" + originalSize } );

      if( owner == null || field == null || section == null )
         throw new InvalidArgumentException();

      // Only blob-valued database fields pass; the casts to DatabaseFieldDefinition here and in
      // getInsertedObject rely on this check.
      if( field.getValue() != ValueType.blob || !field.isDatabaseField() )
         throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "ProgrammingError" );

      InsertBlobFieldObjectCommand command =
         new InsertBlobFieldObjectCommand( owner,
                                           (DatabaseFieldDefinition)field,
                                           section,
                                           boundingbox,
                                           attachTitle,
                                           objectNameHint,
                                           originalSize );
      // The name is checked before the command is returned, so a command that fails this check is
      // never handed out.
      command.validateName();
      if( log.isEnabledFor( CommandLogLevel.TRACE ))
         
         CommandLogger.logCreate( log, CommandLogLevel.TRACE, commandName, command, false, owner, null );
      return command;
   }

   InsertBlobFieldObjectCommand( ReportDocument owner,
                                            DatabaseFieldDefinition field,
                                            ReportSection section,
                                            SizeChangeEvent boundingbox,
                                            boolean attachTitle,
                                            String objectNameHint,
                                            TwipSize originalSize )
   {
      super( owner,
               field,
               null,
               section,
               boundingbox,
               attachTitle,
               null,
               objectNameHint );
      this.originalSize = originalSize;
   }

   protected ReportObject getInsertedObject() throws CrystalException {
      // Creates the blob object in the section chosen by areaIndex, using the field stored at
      // construction and the command's object name.
      ReportObject result =
          BlobFieldObject.createWithValue( this.getSection( this.areaIndex ),
                                        (DatabaseFieldDefinition)this.getFieldDef(),
                                        this.objectName );
      return result;
   }


   private BlobValue resolveBlobValue( BlobFieldObject insertedObject ) {

      // The blob source is cast to DatabaseFieldDefinition, and its query field is the key for the
      // report settings' blob cache.
      com.dranetor.reports.queryengine.RecordField blobSource = ((DatabaseFieldDefinition)insertedObject.getBlobValueSource()).getQueryField();
      BlobValue result = getReportDefinition().getSettings().getBlobCache().lookup(blobSource);
      return result;
   }

   protected void execute() throws CrystalException {
      if( log.isEnabledFor( CommandLogLevel.TRACE ))
         
         CommandLogger.logExecute( log, CommandLogLevel.TRACE, commandName, this, true, getDocument() );
      // The base insertion must run first; only then is the new object looked up through
      // insertedRef.
      super.execute();
      BlobFieldObject insertedObject = (BlobFieldObject)resolveObject(insertedRef);
      insertedObject.setDesignTimeBlob( resolveBlobValue( insertedObject ));

      // Resizes to the size given at creation, with an all-zero size change and the current
      // position.
      insertedObject.resize( originalSize, new SizeChangeEvent(0, 0, 0, 0), position );
      if( log.isEnabledFor( CommandLogLevel.TRACE ))
         
         CommandLogger.logExecute( log, CommandLogLevel.TRACE, commandName, this, false, getDocument() );
   }
}
