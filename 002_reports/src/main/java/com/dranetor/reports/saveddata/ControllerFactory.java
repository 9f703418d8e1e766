/*
 * Routes creation, writing and loading of saved-data handlers by controller type. ControllerType
 * wraps an int, and VERSION_90 is its one valid value, exposed as the shared VERSION_90_INSTANCE.
 * create always uses that instance. createFor and loadFor read the data-saved and
 * summary-data-saved flags from the report options and pass them to SavedDataSet.create or
 * SavedDataSet.load, while writeFor hands an existing handler to SavedDataSet.writeTo. Every
 * switch sends any other type value to a default branch that throws IndexOutOfBoundsException.
 */
package com.dranetor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportOptions2;

import java.util.List;

public final class ControllerFactory 
{
    /**
     * The type is immutable; its int value is the key that every switch in the factory tests.
     */
    public static final class ControllerType 
    {
        private final int value;
        public static final int VERSION_90 = 0;

        private ControllerType(int value)
        {   this.value = value; }

        /**
         * For VERSION_90 this returns the shared instance. Any other value first fails
         * Assert.check and, if execution continues, gets a fresh instance whose value the factory
         * methods will reject.
         */
        public static ControllerType of(int value)
        {
            switch(value) 
            {
                case VERSION_90: return VERSION_90_INSTANCE;
                default: Assert.check(false); return new ControllerType(value);
            }
        }

        /**
         * Lets callers test a raw int before turning it into a type, so the failed check inside of
         * is not triggered.
         */
        public static boolean isValid(int value)
        {
            switch(value) 
            {
                case VERSION_90: return true;
                default: return false;
            }
        }

        public int getValue()
        {   return value; }
        
        public String toString()
        {
            switch(value) 
            {
                case VERSION_90: return "Version 90 Controller";
                // An unknown value fails the assertion and, if execution continues, yields an
                // empty string.
                default: Assert.check(false, "Invalid Controller Manager"); return "";
            }
        }

        /**
         * Declared after the methods, but of only reads it once the class has been initialised.
         * VERSION_90 is a compile-time constant, so the constructor argument is already fixed.
         */
        public static final ControllerType VERSION_90_INSTANCE = 
            new ControllerType(VERSION_90);
    }

    public static final SavedDataHandler create(
        ReportDefinitionView definition,
        DataSource source,
        List rules,
        boolean bFast,
        DirectoryEntry directory
    ) throws SavedDataException 
    {
        
        // Callers of create cannot choose a controller; the version-90 path is always taken.
        return ControllerFactory.createFor(
            ControllerType.VERSION_90_INSTANCE,
            definition, 
            source,
            rules,
            bFast,
            directory);
    }

    public static final SavedDataHandler createFor(
        ControllerType type,
        ReportDefinitionView definition, 
        DataSource source,
        List rules,
        boolean bFast,
        DirectoryEntry directory)
        throws SavedDataException 
    {
        
        // The saved-data flags come from the definition's report options, not from the caller.
        ReportOptions2 options = definition.getReportOptions();
        switch(type.getValue()) 
        {
            // Besides the type's value, the flags and arguments are passed on as given.
            case ControllerType.VERSION_90: 
                return SavedDataSet.create(definition, 
                                           source,
                                           rules,
                                           bFast,
                                           options.isDataSaved(),
                                           options.isSummaryDataSaved(),
                                           directory);
            default: 
                throw new IndexOutOfBoundsException();
        } 
    }

    public static final void writeFor(ControllerType type,
                                      SavedDataHandler dataSet,
                                      ObjectWriter objectWriter,
                                      ReportDocument document) 
        throws ReportException 
    {
        
        switch(type.getValue()) 
        {
            // The handler must be one that SavedDataSet can write, because writeTo casts it to
            // that class.
            case ControllerType.VERSION_90: 
                 SavedDataSet.writeTo(dataSet, objectWriter, document);
                 return;
            default: 
                throw new IndexOutOfBoundsException();
        } 
    }     

    public static final SavedDataHandler loadFor(
        ControllerType type,
        ReportDocument document,
        RecordReader reader,
        EncryptionKey hashKey,
        DataSource source,
        DirectoryEntry directory
    ) throws SavedDataException,SerializationException 
    {
        // The definition is read from the document itself, so the document must already hold its
        // report definition before loading.
        ReportDefinitionView definition = 
            (ReportDefinitionView) document.getReportDefinition();
        ReportOptions2 options = definition.getReportOptions();
        switch(type.getValue())
        {
            // The two report option flags fill the fifth and sixth parameters of
            // SavedDataSet.load, after the source and before the directory.
            case ControllerType.VERSION_90: 
                return SavedDataSet.load(document,
                                         reader,
                                         hashKey,
                                         source,
                                         options.isDataSaved(),
                                         options.isSummaryDataSaved(),
                                         directory);
            default: 
                throw new IndexOutOfBoundsException();
        } 
    }

}
