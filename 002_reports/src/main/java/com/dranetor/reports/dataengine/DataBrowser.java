package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.DateDisplayMode;
import com.dranetor.reports.reportdefinition.FieldTypes;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportLayoutNode;
import com.dranetor.reports.reportdefinition.ReportOptions2;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.queryengine.RecordField;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This is the abstract base class for data browser objects.
 *
 */
public abstract class DataBrowser implements BrowserInterface
{
    /**
     * object for logging
     */
    static final Logger LOG = Logger.getLogger("com.dranetor.reports.dataengine.DataBrowser");

    /**
     * Size limit used for truncated strings and converted image bounds.
     */
    static final int MAX_RECORDS = 100;

    /**
     * Bounds for the image when converting to DIB, PNG or JPEG format
     */
    private final static Rectangle IMAGE_BOUNDS = new Rectangle(0, 0, MAX_RECORDS, MAX_RECORDS);

    /**
     * JPEG encoding quality factor
     */
    private final static int JPEG_QUALITY = 75;

    /**
     * The maximum number of records to read.
     */
    int maxRecords = 0;

    /**
     * When set, image values are converted for browsing; initialized as false.
     */
    boolean rowsetOpen = false;

    /**
     * The data source that will be browsed.
     */
    DataInterface dataSource;

    /**
     * A list of browse fields.
     */
    List browseFields = new ArrayList();

    /**
     * Whether records may be dropped once read; a browser read more than once must not be.
     */
    boolean discardable = true;

    public void setDiscardable(boolean discardable)
    {
        this.discardable = discardable;
    }

    /**
     * Creates and returns the appropriate browser given the data source details.
     * @param dataSource The data source that will be browsed.
     * @param maxRecordsToRead The maximum number of records to read.
     * @return a browser appropriate for the specified data source.
     * @throws DataEngineException if the data source doesn't contain either live or saved data to browse.
     */
    static public BrowserInterface create(DataInterface dataSource, int maxRecordsToRead)
    throws DataEngineException
    {
        // Saved data takes precedence, so a source holding both saved and live data gets a saved
        // data browser.
        if (hasSavedData(dataSource))
        {
            return createSaved(dataSource, maxRecordsToRead);
        }
        else if (hasLiveData(dataSource))
        {
            return createLive(dataSource, maxRecordsToRead);
        }
        else
        {
            // Reached only when there is neither saved data nor any data controller.
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserNoDataToBrowse");
        }
    }

    /**
     * Creates and returns the appropriate browser to browse live data.
     * @param dataSource The data source that will be browsed.
     * @param maxRecordsToRead The maximum number of records to read.
     * @return a browser appropriate for live data.
     * @throws DataEngineException if the data source doesn't contain live data.
     */
    static public BrowserInterface createLive(DataInterface dataSource, int maxRecordsToRead)
    throws DataEngineException
    {
        if (!hasLiveData(dataSource))
        {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserNoLiveDataToBrowse");
        }

        // a logging helper var
        StringBuffer log;
        
        // The message is built only when INFO logging is enabled.
        if (LOG.isInfoEnabled())
        {
            log = new StringBuffer ("Live Data Browser created. [");
            log.append("maxRecordsToRead=");
            log.append (maxRecordsToRead);
            log.append("]");
            LOG.info (log);
        }

        // maxRecordsToRead is passed through without any range check.
        return new RowsetCursor(dataSource, maxRecordsToRead);
    }

    /**
     * Creates and returns the appropriate browser for saved data.
     * @param dataSource The data source that will be browsed.
     * @param maxRecordsToRead The maximum number of records to read.
     * @return A saved data browser for saved data.
     * @throws DataEngineException if the data source doesn't contain saved data to browse.
     */
    static public BrowserInterface createSaved(DataInterface dataSource, int maxRecordsToRead)
    throws DataEngineException
    {
        if (!hasSavedData(dataSource))
        {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserNoSavedDataToBrowse");
        }

        // a logging helper var
        StringBuffer log;
        
        if (LOG.isInfoEnabled())
        {
            log = new StringBuffer ("Saved Data Browser created. [");
            log.append(", maxRecordsToRead=").append(maxRecordsToRead);
            log.append("]");
            LOG.info (log);
        }

        return new SavedDataBrowser(dataSource, maxRecordsToRead);
    }

    /**
     * Construction is handled by subclasses only.
     * @param dataSource The data source that will be browsed.
     * @param maxRecordsToRead The maximum number of records to read.
     */
    DataBrowser(DataInterface dataSource, int maxRecordsToRead)
    {
        // The browse field list starts empty; fields are added later through addBrowseField().
        super();

        // save the data source
        this.dataSource = dataSource;

        // save the number of records to read
        maxRecords = maxRecordsToRead;
    }

    /**
     * Add a field - row or column - to browse.
     * @param field The field to browse.
     * @throws DataEngineException if the browser is currently open, or cannot browse the specified field.
     */
    public void addBrowseField(RecordField field) throws DataEngineException
    {
        // a logging helper variable
        StringBuffer log;
        
        // Logging happens before validation and the open check, so rejected fields are logged too.
        if (LOG.isInfoEnabled())
        {
            log = new StringBuffer ("Adding browse field '");
            log.append ( field.getName() );
            log.append ("'.");
            LOG.info (log);
        }
        
        // validate the field
        validateBrowseField(field);

        // can't modify browser when open
        requireNotOpen();

        // add it if it doesn't already exist in the browse list
        if (browseFields.indexOf(field) == -1)
        {
            // indexOf() compares with equals(), so adding a field already in the list is ignored
            // and no duplicates are kept.
            browseFields.add(field);
        }
    }

    /**
     * Add a field - row or column - to browse.
     * @param field The field to browse.
     * @throws DataEngineException if the browser is currently open, or cannot browse the specified field.
     */
    public void addBrowseField(DatabaseFieldDefinition field) throws DataEngineException
    {
        // Delegates using the definition's RecordField, so both overloads share the same
        // validation and duplicate rules.
        addBrowseField(field.getQueryField());
    }

    /**
     * Remove a field - row or column - to browse.
     * @param field The field to remove from the browse list.
     * @throws DataEngineException if the browser is currently open.
     */
    public void removeBrowseField(RecordField field) throws DataEngineException
    {
        // a logging helper variable
        StringBuffer log;
        
        // Logs even if the call is then rejected. Removing a field that is not in the list leaves
        // the list unchanged.
        if (LOG.isInfoEnabled())
        {
            log = new StringBuffer ("Removing browse field '");
            log.append ( field.getName() );
            log.append ("'.");
            LOG.info (log);
        }

        // can't modify browser when open
        requireNotOpen();

        // remove it from the browse list
        browseFields.remove(field);
    }

    /**
     * Remove a field - row or column - to browse.
     * @param field The field to remove from the browse list.
     * @throws DataEngineException if the browser is currently open.
     */
    public void removeBrowseField(DatabaseFieldDefinition field) throws DataEngineException
    {
        removeBrowseField( field.getQueryField() );
    }

    /**
     * Return the number of fields (rows or columns) that we're browsing.
     * @return The number of fields that have been added to the browse list.
     */
    public int getBrowseFieldCount()
    {
        // This is the count of distinct fields, because addBrowseField() ignores duplicates.
        return browseFields.size();
    }

    /**
     * Return a browse field at the specified index.
     * @param index The position of the browse field.
     * @return the browse field at the specified index.
     */
    public RecordField getBrowseFieldAt(int index)
    {
        // An index outside 0..getBrowseFieldCount()-1 throws IndexOutOfBoundsException from the
        // list.
        return (RecordField)browseFields.get(index);
    }

    /**
     * Returns the value for the specified field.
     * @param field The field to retrieve a value for.
     * @return the value of the specified field, as defined by the field.
     * @throws DataEngineException If the specified field isn't being browsed right now.
     */
    public FieldValue getFieldValue(DatabaseFieldDefinition field) throws DataEngineException
    {
        return getFieldValue( field.getQueryField() );
    }

    /**
     * Determines if the field - row or column - is supported by the browser.  The base implementation checks for BLOB and CLOB values and rejects them.
     * @param field The field to evaluate
     * @return true if the field is supported.
     */
    boolean isSupportedField(RecordField field)
    {
        // BLOB and CLOB fields are refused by default. Subclasses can override this package-level
        // method to widen the check.
        if (field.getValueType() == ValueType.BLOB
        || field.getValueType() == ValueType.CLOB)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Converts the specified value to a one appropriate for browsing.  DATETIME values are formatted
     * according to the report options.  Binary values are discarded when more than one field is browsed,
     * converted to image data when the rowset open flag is set, and passed along as is otherwise.
     * 
     * @param value The raw value.
     * @return the formatted value.
     */
    FieldValue convertValue(FieldValue value)
    {
        // Values that are neither DateTimeValue nor BlobValue, and null, are returned unchanged.
        FieldValue convertedValue = value;

        // null values get passed along as is
        if (value != null)
        {
            if (value instanceof DateTimeValue)
            {
                convertedValue = formatDateTime( (DateTimeValue) value );
            }
            else if (value instanceof BlobValue)
            {
                BlobValue CLOB = (BlobValue) value;
    
                // if we have other browse fields we can't handle images while looping rows, so discard
                if (browseFields.size() > 1)
                {
                    // With more than one browse field, binary values become null rather than being
                    // converted.
                    convertedValue = null;
                }
                else if (rowsetOpen)
                {
                    // This checks the rowsetOpen flag set through setRowsetOpen(), not
                    // isRowsetOpen(). The result is null when the image cannot be converted.
                    convertedValue = convertImage(CLOB);
                }
                else
                {
                    convertedValue = value;
                }
            }
        }
        // return the converted value
        return convertedValue;
    }

    /**
     * Truncates the specified string if necessary for display.
     * @param string The value to be formatted.
     * @return The string value truncated if necessary.
     */
    private FieldValue truncate(StringValue string)
    {
        // pass it along if it's short
        if (string.getLength() <= MAX_RECORDS)
        {
            return string;
        }
        else
        {
            // truncate it to 100 chars and add an ellipsis          
            String ellipsisS = DataEngineResources.loadString(dataSource.getReport().getLocale(), "Ellipsis");
            // Example: if the ellipsis string is 3 characters, a 150-character string keeps its
            // first 97 characters, giving 100 in total.
            StringBuffer truncatedValue = new StringBuffer (string.getString());
            
            // set the correct length
            truncatedValue.setLength( ( MAX_RECORDS - ellipsisS.length() ) );
            
            // and add the ellipsis
            truncatedValue.append(ellipsisS);
    
            return StringValue.fromString( truncatedValue.toString() );
        }
    }


    /**
     * Formats a DATETIME value based on the report options
     * @param dateValue The value to be formatted.
     * @return The DATETIME formatted as requested.
     */
    private FieldValue formatDateTime(DateTimeValue dateValue)
    {
        FieldValue value = dateValue;
        // Display modes other than DATE_ONLY and AS_STRING leave the DateTimeValue unchanged.
        DateDisplayMode displayFormat = getTableInfo().getDateDisplayMode();

        // split apart if they want date only
        if (displayFormat == DateDisplayMode.DATE_ONLY)
        {
            value = ( ( DateTimeValue) value).getDateValue();
        }
        else if (displayFormat == DateDisplayMode.AS_STRING)
        {
             value = StringValue.fromString(FieldTypes.formatAsString((DateTimeValue) value));
        }

        return value;
    }

    /**
     * Converts a binary value holding an image to DIB, PNG or JPEG data, whichever the image can be fetched as first.
     * @param image The binary value to be converted.
     * @return The converted value, or null if the image can't be converted.
     */
    BlobValue convertImage(BlobValue image)
    {
        // attempt to create the appropriate image
        ICrystalImage multiImage = CrystalImage.createImage(image.getBytes());

        // The result is null when the bytes are not recognized as an image.
        if (multiImage == null)
            return null;

        // check the type of each image to see if we support the image type before attempting to convert it
        byte[] pixels = null;

        // The first format the image can be fetched as wins, tried in the order DIB, PNG, JPEG.
        // The bounds are 100 by 100.
        if (multiImage.canFetchAs(ImageFormat.DIB))
        {
            pixels = multiImage.getDibData(IMAGE_BOUNDS);
        }
        else if (multiImage.canFetchAs(ImageFormat.PNG))
        {
            pixels = multiImage.getPngData(IMAGE_BOUNDS);
        }
        else if (multiImage.canFetchAs(ImageFormat.JPEG))
        {
            pixels = multiImage.getJpegData(IMAGE_BOUNDS, JPEG_QUALITY);
        }

        // The result is null when no format applies or when fetching the data returns nothing.
        if (pixels == null)
        {
            return null;
        }
        return BlobValue.fromBytes(pixels);
    }


    /**
     * Determines whether or not the specific data source contains live data, that is,
     * at least one data controller.
     * @param dataSource The data source to evaluate
     * @return true if it contains live data, false otherwise.
     */
    static private boolean hasLiveData(DataInterface dataSource)
    {
        // One or more data controllers counts as live data.
        return (dataSource.getConnections().size()  > 0);
    }

    /**
     * Determines whether or not the data source contains saved data, that is,
     * the first child of the layout root is a populated RecordRowset with records.
     * @param dataSource The data source to evaluate
     * @return true if it contains saved data to browse, false otherwise.
     */
    static private boolean hasSavedData(DataInterface dataSource)
    {
        ReportLayoutNode topNode = dataSource.getReport().getReportDocument().getLayoutRoot();

        if (topNode.hasChildren())
        {
            // The cast assumes the first child of the layout root is a RecordRowset; any other
            // node type throws ClassCastException.
            RecordRowset rowset = (RecordRowset) topNode.getChild(0); 
            // A populated rowset with zero saved records does not count as saved data.
            if (rowset.isPopulated() && rowset.getSavedRecordCount() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws an exception if the field list is empty.
     */
    void requireBrowseFields()
        throws DataEngineException
    {
        // open() implementations can call this to refuse a browse with no fields.
        if (browseFields.size() <= 0)
        {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserHasNoRequiredFields");
        }
    }

    /**
     * Throws an exception if the rowset is open.
     */
    void requireNotOpen()
        throws DataEngineException
    {
        // Both add and remove call this, so the field list cannot change while the rowset is open.
        if (isRowsetOpen())
        {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserCantModifyWhenRowsetOpen");
        }
    }

    /**
     * Throws an exception if the rowset is closed.
     */
    void requireOpen()
        throws DataEngineException
    {
        if (!isRowsetOpen())
        {
            throw new DataEngineException(DataEngineResources.getFactory(), "DataBrowserHasNoOpenRowset");
        }
    }

    /**
     * Logs the returned value.
     * @param field the field where the value originated
     * @param value the returned value
     */
    void logFieldValue(RecordField field, FieldValue value)
    {
        StringBuffer logMsg = new StringBuffer ("Field '");
        logMsg.append( field.getName() );

        // A null value is logged without a type.
        if (value == null)
        {
            logMsg.append("' retrieved a null value.");
        }
        else
        {
            logMsg.append("' retrieved a value of type ");
            logMsg.append( value.getValueType() );

            // don't display it if it is of a type we don't convert
            if (value.getValueType() != ValueType.BLOB
            && value.getValueType() != ValueType.CLOB)
            {
                logMsg.append(". Value='");
                logMsg.append(value);
                logMsg.append("'.");
            }
        }

        // The message is built even when DEBUG logging is disabled.
        LOG.debug (logMsg);
    }

    /**
     * Convenience method
     */
    ReadContext getDataSourceVersion()
    {
        return dataSource.getReport().getReadContext();
    }

    /**
     * Convenience method
     */
    ReportDocument getDatabaseInfo()
    {
        return dataSource.getReport().getReportDocument();
    }

    /**
     * Convenience Method
     */
    ReportOptions2 getTableInfo()
    {
        return dataSource.getReport().getReportOptions();
    }

    /**
     * Hook for subclasses to validate a browse field; does nothing by default.
     */
    void validateBrowseField(RecordField field)
        throws DataEngineException
    {}

    /**
     * Are we looping on rows?  false by default.
     */
    public boolean isLoopingOnRows()
    {
        return false;
    }

    /**
     * Is this a stream browser?  false by default.
     */
     public boolean isStreaming()
     {
         return false;
     }

    /**
     * Open the rowset.
     * @throws CrystalException if there is a problem opening the rowset.
     */
    public abstract void open() throws CrystalException;

    /**
     * Abstract method.  Closes the underlying rowset.
     * @throws DataEngineException if a problem is encountered while closing the rowset.
     */
    public abstract void close() throws DataEngineException;

    /**
     * Fetches the next row in a result set
     * @return true if the fetch succeeded, false if there aren't any more rows.
     * @throws DataEngineException if a problem is encountered while reading data.
     */
    public abstract boolean moveNext() throws DataEngineException;

    /**
     * Returns the value of the field in the currently selected row.
     * @return  The FieldValue of the selected database field in the currently
     *           selected row.
     * @throws DataEngineException if a problem is encountered while reading or converting data.
     */
    public abstract FieldValue getFieldValue(RecordField field) throws DataEngineException;

    /**
     * Has this rowset been opened?
     * @return true, if the rowset has been opened. false, otherwise.
     */
    abstract boolean isRowsetOpen();

    /**
     * Sets the rowset open flag
     * @param isOpen boolean value
     */
    public void setRowsetOpen(boolean isOpen)
    {
        // This only sets the flag that convertValue() reads for image conversion; it opens and
        // closes nothing.
        rowsetOpen = isOpen;
    }
}
