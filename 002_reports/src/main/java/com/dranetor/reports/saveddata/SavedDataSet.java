/*
 * Puts a SavedDataHandler front on a SavedDataFile that is paired with a DataSource. The static
 * create and load methods are the only way to build an instance. Each one makes a SavedDataFile
 * from the source's data store, the document provider's storage and the source's cache, then calls
 * either initialize or load on it. After that, almost every instance method passes straight
 * through to that file; only getItems reads from the DataSource. ReportException from the file is
 * rewrapped as SavedDataException, while SerializationException passes through unchanged.
 */
package com.dranetor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.saveddata.format.SavedDataFile;

import java.util.List;

/**
 * Facade implementation around SavedDataFile. Actually 
 * wraps common functionality.  Other implementations can 
 * be added for each container type
 */

public class SavedDataSet
implements SavedDataHandler
{
    /**
     * The source given at construction. It supplies the data store and the cache to the
     * SavedDataFile, and supplies the item list directly.
     */
    private final DataSource store;
    /**
     * Not final because the static factories assign it after the private constructor runs. It
     * stays null until then, so every forwarding method needs an instance that came from create or
     * load.
     */
    private SavedDataFile impl;
    
    /**
     * Constructs a SavedDataSet that will use the specified DataSource for
     * retrieval of information.
     * @param store the DataSource to use
     */
    private SavedDataSet(DataSource store)
    {
        this.store = store;
    }
    public static SavedDataSet create(ReportDefinitionView reportDefinitionView,
                                      DataSource inputStore,
                                      List rules,
                                      boolean doubleBuffer,
                                      boolean saveData,
                                      boolean saveSummaries,
                                      DirectoryEntry disposition)
         throws SavedDataException
    {
        ReportDocument report = reportDefinitionView.getReportDocument();
        SavedDataSet result = new SavedDataSet(inputStore);
        // The constructor must have stored the source first, because the data store is read back
        // through result.store.
        result.impl = new SavedDataFile(result.store.getDataStore(),
                                        report.getDocumentProvider().getStorage(),
                                        inputStore.getCache(true));
        // A new file starts empty and takes the rules, buffering and save flags. Loading instead
        // restores its state from a record reader.
        result.impl.initialize(
            rules,
            doubleBuffer,
            saveData,
            saveSummaries,
            disposition);
        return result;
    }
    
    public static void writeTo(SavedDataHandler saver,
                               ObjectWriter writer, 
                               ReportDocument report)
        throws ReportException
    {
        // The handler must be a SavedDataSet; any other SavedDataHandler fails this cast.
        SavedDataSet savedData = (SavedDataSet) saver;
        savedData.impl.writeTo(writer, report);
    }
     
    public static SavedDataSet load(ReportDocument report,
                                    RecordReader reader,
                                    EncryptionKey hashKey,
                                    DataSource inputStore,
                                    boolean doubleBuffer,
                                    boolean saveData,
                                    DirectoryEntry disposition)
        throws SavedDataException,SerializationException
    {
        SavedDataSet result = new SavedDataSet(inputStore);
        result.impl = new SavedDataFile(result.store.getDataStore(),
                                        report.getDocumentProvider().getStorage(),
                                        inputStore.getCache(true));
        // Only ReportException is wrapped here; SerializationException from the reader reaches the
        // caller unchanged.
        try
        {
            ReportDefinitionView view = report.getReportDefinition();
            result.impl.load(reader,
                hashKey,
                view.getFormatProperties(),
                report,
                doubleBuffer,
                saveData,
                disposition);
        }
        catch (ReportException rex)
        {
            // The wrapped error keeps the original ReportException as its cause under the message
            // key FailedToLoadSavedData.
            throw new SavedDataException(SavedDataResources.getFactory(),
                    "FailedToLoadSavedData", rex);
        }
        return result;
    }

    /**
     * Despite its name, this reads data from the record reader into the file.
     */
    public void save(ReportDocument doc, RecordReader reader)
        throws SavedDataException, SerializationException 
    {
        try
        {
            impl.readData(reader, doc);
        }
        catch(ReportException rex)
        {
            throw new SavedDataException(SavedDataResources.getFactory(),
                    "FailedToLoadSavedData", rex);            
        }
        // reset runs only after a successful read, because a failure leaves through the throw
        // above.
        reset();
    }
    
    public void saveTo(ReportDocument reportDocument,
                       ObjectWriter objectWriter,
                       DirectoryEntry directoryEntry) 
        throws SavedDataException,SerializationException
    {
        try
        {
            impl.writeData(objectWriter,
                reportDocument,
                directoryEntry);
        }
        catch (ReportException ex)
        {
            // Unlike load and save, this wraps the error with no message key, passing only the
            // cause.
            throw new SavedDataException(ex);
        }
    }
    public int getNewCount() { return impl.getNewCount(); }
    public int getOldCount() { return impl.getOldCount(); }
        
    public boolean isEmpty()
    {   return impl.isEmpty(); }
    
    /**
     * Items come from the DataSource and not from the SavedDataFile.
     */
    public List getItems()
    { return store.getItems(); }
    
    public CellRange getSummaryAt(CellRange firstCell, int summaryIndex)
        throws SavedDataException 
    {  
        return impl.getSummaryAt(firstCell, summaryIndex);  
    }

    /**
     * This overload also takes a field index and a retainDetail flag; both overloads are forwarded
     * as they are.
     */
    public CellRange getSummaryAt(
        CellRange discrete,
        int field,
        boolean retainDetail
    ) throws SavedDataException 
    {
        return impl.getSummaryAt(discrete, field, retainDetail);
    }

    public void setItems(int newSize, List itemList, List savedList)
        throws SavedDataException 
    {
        impl.setItems(newSize, itemList, savedList);
    }

    public void setItems(
        int newSize, 
        List itemList,
        List savedList,
        boolean headerActive
    ) throws SavedDataException 
    {
        impl.setItems(newSize, itemList, savedList, headerActive);
    }

    public void addListener(SavedDataHandler.SavedDataListener listener)
    { impl.addListener(listener); }
    
    public boolean isFlagSet(int multiplexing)
    { return impl.isFlagSet(multiplexing); }

    public boolean hasChanges()
    { return impl.hasChanges(); }

    public void setLists(List reports, List conditions)
        throws SavedDataException 
    {
        impl.setLists(reports, conditions);
    }
    
    public void reset() 
    { impl.reset(); }
    
    /**
     * Hands the item back unchanged; this class adds no wrapping of its own.
     */
    public SavedItem wrap(SavedItem itemStore)
    { return itemStore; }
    
    public boolean isReadOnly() 
        { return impl.isReadOnly(); }
    
    public void setFlags(boolean readOnly, boolean headerActive)
    { this.impl.setFlags(readOnly,headerActive); }
    
    public void setReport(ReportDocument reportDocument) 
    { impl.setReport(reportDocument); }

    public void clearChanges() 
        { impl.clearChanges(); }

    public boolean isDirty() 
        { return impl.isDirty(); }

    public void setMode(int mode) 
    { impl.setMode(mode); }

    public void flush()
    { impl.flush(); }

}
