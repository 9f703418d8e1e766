/*
 * Wraps a Perspective chart object from the threedg library for the report engine. It loads the
 * chart's state from a template URL, from a report's storage directory or from a serialized
 * record, and it fills data cells and labels from a FieldValueSource. It also maps report-level
 * chart type, grid, scale, font, legend and number-format settings onto the Perspective, and draws
 * or hit-tests it through a Detectiv. The hasChart flag is the state shared by every path: when
 * parsing throws dv it turns false and the raw bytes are kept in chartTemplateBytes. From then on,
 * saving and state writing store those bytes, painting fills white, and hit testing and rendering
 * do nothing. draw and findDataLocation take the Detectiv that calculate returns for the size
 * being shown.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.ChartEnums;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import java.io.RandomAccessFile;
import com.dranetor.reports.common.io.StorageStreams;
import com.dranetor.reports.common.io.StorageStreams.CrossTabIO;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.threedg.converter.az;
import com.dranetor.threedg.pfj.JGraphType;
import com.dranetor.threedg.pfj.Perspective;
import com.dranetor.threedg.pfj.TTFNumberFormatCallback;
import com.dranetor.threedg.pfj.bs;
import com.dranetor.threedg.pfj.dd;
import com.dranetor.threedg.pfj.dv;
import com.dranetor.threedg.pfj.draw.Detectiv;
import com.dranetor.threedg.pfj.draw.aj;
import com.dranetor.threedg.pfj.draw.o;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

/**
 * One instance owns one Perspective. getPerspective hands out that same object, so changes a
 * caller makes through it are seen by every method here.
 */
public class ChartInterface {

    /**
     * Every getter, setter and data fill works on this object. copyFrom replaces it with the
     * Perspective built by the source's copyPerspective, so a reference obtained before that call
     * no longer belongs to this instance.
     */
    private Perspective chart = new Perspective();
    /**
     * True while the Perspective holds a parsed chart. loadTemplate, loadChart and readState set
     * it false when parsing throws dv. renderChart and hitTest then do nothing, paintDetectiv
     * fills white, and saveChart and writeState write chartTemplateBytes instead of serializing
     * the chart.
     */
    boolean hasChart = true;
    /**
     * Raw chart bytes kept for the path where hasChart is false. The field starts as an empty
     * array rather than null, so the length checks in saveChart and writeState work before any
     * load. loadChartStream and readState replace it.
     */
    byte[] chartTemplateBytes = new byte[0];
    static final int NONE = 0;
    static final int DOT = 1;
    static final int CROSS = 2;
    static final int SQUARE = 3;
    /**
     * Axis codes returned by toPerspectiveAxis. The value -1 means the requested report axis has
     * no counterpart, and the element, grid and scale lookups then match no branch: getAxisElement
     * returns null, getGridLines returns NONE and setGridLines does nothing.
     */
    static final int NO_AXIS = -1;
    /**
     * Several methods compare against the literal 0 instead of this name; both refer to the same
     * axis code.
     */
    static final int AXIS_O1 = 0;
    static final int AXIS_O2 = 1;
    static final int AXIS_X1 = 2;
    static final int AXIS_Z1 = 3;
    static final int AXIS_Y1 = 4;
    static final int AXIS_Y2 = 5;
    /**
     * Element type codes matching the cases of getAxisElement: 0 selects a label, 1 a title and 6
     * an axis line. Every other code, WALL, TICK and GRID included, yields null there.
     */
    static final int LABEL_ELEMENT = 0;
    static final int TITLE_ELEMENT = 1;
    static final int WALL_ELEMENT = 2;
    static final int TICK_ELEMENT = 3;
    static final int GRID_ELEMENT = 4;
    static final int AXIS_ELEMENT = 6;
    static final int PLAIN = 0;
    static final int BOLD = 1;
    static final int SECOND_VARIANT = 2;
    /**
     * The number of palette slots: getSeriesFillColor wraps series indices at it.
     */
    static final int PALETTE_SIZE = 17;
    /**
     * Assigned in the static block at the end of the class.
     */
    private static final Logger logger;
    
    /**
     * Performs a deep copy of the passed-in object.
     *
     * @param other The ChartInterface source to copy into <code>this</code>
     */
    public void copyFrom(final ChartInterface other) {
        // The new Perspective is built from the source's chart through its constructor, instead of
        // sharing the source's Perspective object.
        this.chart = other.copyPerspective();

        // The number format callback is cloned so that the copy does not share it.
        final TTFNumberFormatCallback origTTFNFCallback
                = (TTFNumberFormatCallback)other.getPerspective().getNumberFormatCallBack();
        // The callback is cast to TTFNumberFormatCallback before this test, so a source holding
        // any other non-null callback type throws ClassCastException. A null callback is carried
        // over as null.
        if (origTTFNFCallback == null) {
            this.chart.setNumberFormatCallBack(null);
        } else {
            final TTFNumberFormatCallback newTTFNFCallback
                    = (TTFNumberFormatCallback)origTTFNFCallback.clone();
            this.chart.setNumberFormatCallBack(newTTFNFCallback);
        }

        // The flag and the raw bytes travel with the chart, so a copy of an unparsed chart saves
        // the same bytes as its source. The array is assigned by reference, so both instances
        // refer to the same array until one of them reloads.
        this.hasChart = other.hasChart;
        this.chartTemplateBytes = other.chartTemplateBytes;
    }
    
    /**
     * Loads the chart template.
     */
    void loadTemplate(final ReportContext context) {
        InputStream chartTemplate = null;
        // Errors never reach the caller. A missing URL only logs a warning and leaves hasChart
        // unchanged, and a dv thrown while parsing turns hasChart off. Any other exception is
        // logged and printed, with hasChart left as it was.
        try {
            final URL chartTemplateURL = context.getChartTemplateURL();
            if (chartTemplateURL != null) {
                chartTemplate = chartTemplateURL.openStream();
                this.readChartTemplate(chartTemplate);
            } else {
                ChartInterface.logger.warn("Unable to find chart template.");
            }
        } catch (dv e) {
            this.hasChart = false;
            logger.warn("Failure loading chart template.", e);
        } catch (Exception ex) {
            ErrorLog.log(ex);
            ex.printStackTrace();
        } finally {
            // readChartTemplate closes the stream itself, but only when parsing finishes. This
            // close covers the case where it throws first.
            try {
                if (chartTemplate != null) {
                    chartTemplate.close();
                }
            } catch (IOException ex) {
                // ignored
            }
        }
    }
    
    public ChartInterface() {
        // Every new instance starts with off-screen use turned off on its Perspective.
        this.chart.setUseOffScreen(false);
    }
    
    public boolean isEnabled() {
        return this.hasChart;
    }
    
    public int getWidth() {
        return this.chart.getWidth();
    }
    
    public int getHeight() {
        return this.chart.getHeight();
    }
    
    /**
     * paintDetectiv's white fill for a missing chart uses the size set here.
     */
    public void setSize(final int width, final int height) {
        this.chart.setSize(width, height);
    }
    
    /**
     * Create a blank white image of the specified size.
     *
     * @param dimension The dimensions of the image to create.
     * @return A blank image.
     */
    public Image createBlankImage(final Dimension dimension) {
        // TYPE_INT_RGB has no alpha and a fresh image's pixels read as black, so filling the whole
        // rectangle with white is what makes the image blank white.
        final Image scaledImage
                = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
        final Graphics2D scaledImageGraphics = (Graphics2D)scaledImage.getGraphics();
        scaledImageGraphics.setColor(Color.white);
        scaledImageGraphics.fillRect(0, 0, dimension.width, dimension.height);
        
        return scaledImage;
    }
    
    public void saveChart(final ReportDocument reportDocument, final int chartNumber, final byte[] array) throws ReportException {
        // Output always goes through encryption with the given key and the document's storage
        // source. Compression is chosen per branch below.
        final CrossTabIO crossTabIO = new CrossTabIO();
        crossTabIO.encryption.enabled = true;
        crossTabIO.encryption.source = reportDocument.getStorageSource();
        crossTabIO.encryption.key = array;
        Object tempFile = null;
        RandomAccessFile out = null;
        try {
            // The bytes are staged in a temporary file, opened read-write so writeBytes can fill
            // it and copyToDirectory can read it back under the chart name. The inner finally
            // deletes the file even when closing it fails.
            tempFile = File.createTempFile("JRCChart", null);
            out = new RandomAccessFile((File)tempFile, "rw");
            byte[] bytes;
            // A parsed chart is serialized afresh and written compressed. An unparsed chart writes
            // the raw bytes it was loaded from, uncompressed.
            if (this.hasChart) {
                crossTabIO.compressed = true;
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                final DataOutputStream dataStream = new DataOutputStream(stream);
                com.dranetor.threedg.pfj.i.i.a(this.chart, 0, true, dataStream, false);
                bytes = stream.toByteArray();
            } else {
                crossTabIO.compressed = false;
                // Whatever Assert.check does on failure, the explicit throw that follows stops the
                // save, so a chart with neither a parsed state nor raw bytes is never written.
                CommonUtil.Assert.check(this.chartTemplateBytes.length > 0);
                if (this.chartTemplateBytes.length <= 0) {
                    throw new IllegalArgumentException("Saving unsupported chart: old tiff file in empty");
                }
                bytes = this.chartTemplateBytes;
            }
            final String chartName = this.buildChartName(chartNumber);
            StorageStreams.writeBytes(bytes, crossTabIO, out);
            StorageStreams.copyToDirectory(reportDocument.getRootDirectory(), chartName, out);
        } catch (IOException exception) {
            ErrorLog.log(exception);
            exception.printStackTrace();
            throw new ReportException(exception);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException exception) {
                ErrorLog.log(exception);
                exception.printStackTrace();
            } finally {
                if (tempFile != null) {
                    ((File)tempFile).delete();
                }
            }
        }
    }
    
    private String buildChartName(final int chartNumber) {
        // Names the storage entry for a chart; number 3 gives "CHART 3l". saveChart, loadChart and
        // loadChartStream all rely on this one name, so changing its format means charts stored
        // under the old name are no longer found.
        return new StringBuffer().append("CHART ").append(String.valueOf(chartNumber)).append('l').toString();
    }
    
    public void readChartTemplate(final InputStream inputStream) throws IOException, dv, az {
        // Passes the stream and the Perspective to y.a, then closes the stream. If y.a throws dv
        // or az, close is skipped and the exception reaches the caller. Callers treat dv as an
        // unreadable chart.
        final DataInputStream dataStream = new DataInputStream(inputStream);
        com.dranetor.threedg.converter.y.a(dataStream, this.chart);
        dataStream.close();
    }
    
    public void loadChart(final ReportDocument reportDocument, final int chartNumber, byte[] storageKey) throws ReportException {
        final DirectoryEntry rootDirectory = reportDocument.getRootDirectory();
        final String chartName = this.buildChartName(chartNumber);
        final CrossTabIO crossTabIO = new CrossTabIO();
        crossTabIO.compressed = false;
        crossTabIO.encryption.enabled = true;
        crossTabIO.encryption.source = reportDocument.getStorageSource();
        // A null storageKey falls back to the document's own encryption key.
        if (storageKey == null) {
            crossTabIO.encryption.key = reportDocument.getEncryptionKey();
        } else {
            crossTabIO.encryption.key = storageKey;
        }
        // The same entry is read twice. The first read is uncompressed and goes into
        // chartTemplateBytes through loadChartStream, so raw bytes are on hand if parsing fails.
        // The second read, with compression on, is parsed into the Perspective.
        this.loadChartStream(chartName, rootDirectory, crossTabIO);
        crossTabIO.compressed = true;
        InputStream chartText = null;
        try {
            chartText = StorageStreams.openStream(rootDirectory, chartName, 0, crossTabIO);
        } catch (IOException exception) {
            ErrorLog.log(exception);
            exception.printStackTrace();
            return;
        }
        
        try {
            final DataInputStream dataStream = new DataInputStream(chartText);
            com.dranetor.threedg.converter.y.a(dataStream, this.chart);
            dataStream.close();
        } catch (dv exception) {
            this.hasChart = false;
            ErrorLog.log(exception);
        } catch (Exception exception) {
            ErrorLog.log(exception);
            exception.printStackTrace();
        } finally {
            try {
                if (chartText != null) {
                    chartText.close();
                }
            } catch (IOException exception) {
                // ignored
            }
        }
    }
    
    private void readChartBytes(final InputStream inputStream) throws IOException {
        // A null stream records an assertion and leaves chartTemplateBytes unchanged. Otherwise
        // the buffer is sized from available() and filled by one read call.
        if (inputStream == null) {
            CommonUtil.Assert.check(false);
            return;
        }
        inputStream.read(this.chartTemplateBytes = new byte[inputStream.available()]);
    }
    
    private void loadChartStream(final String name, final DirectoryEntry directoryEntry, final CrossTabIO crossTabIO) {
        InputStream inputStream = null;
        // Errors are logged and swallowed. If opening the stream fails, chartTemplateBytes keeps
        // its previous contents and loadChart goes on to the compressed read.
        try {
            inputStream = StorageStreams.openStream(directoryEntry, name, 0, crossTabIO);
            this.readChartBytes(inputStream);
        } catch (IOException exception) {
            ErrorLog.log(exception);
            exception.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException exception) {
                ErrorLog.log(exception);
                exception.printStackTrace();
            }
        }
    }
    
    public void renderChart(final FieldValueSource fieldValueSource, final ChartColorMap colorMap, final ChartDefinition definition, final UnlinkedObject unlinkedObject) {
        // Without a source, a definition or a loaded chart nothing is filled, and the Perspective
        // keeps its previous data and labels.
        if (fieldValueSource == null || definition == null) {
            return;
        }
        if (!this.hasChart || fieldValueSource == null || definition == null) {
            return;
        }
        // Without a zoom area the whole source is used: rows 0 to getRowCount()-1 and columns 0 to
        // getPageCount()-1. A zoom rectangle is read as inclusive bounds, not as origin and size.
        // x is the first row, y the first column, width the last row and height the last column,
        // so x=2 and width=5 select rows 2 to 5. An empty source gives lastRow -1, so
        // fillNumericData stores no rows and the series label loop does nothing.
        final Rectangle zoomArea = definition.getZoomArea();
        int firstRow;
        int firstColumn;
        int lastRow;
        int lastColumn;
        if (zoomArea == null) {
            firstRow = 0;
            firstColumn = 0;
            lastRow = fieldValueSource.getRowCount() - 1;
            lastColumn = fieldValueSource.getPageCount() - 1;
        }
        else {
            firstRow = zoomArea.x;
            firstColumn = zoomArea.y;
            lastRow = zoomArea.width;
            lastColumn = zoomArea.height;
        }
        final boolean seriesAreRows = this.chart.getSeriesAreRows();
        // Stock charts, and scatter or bubble charts whose series are rows, go to
        // fillMultiValueData, which folds several source rows into each data row.
        final int multiValue = (this.chart.isChartStockType() || (this.chart.isChartScatter() && seriesAreRows) || (this.chart.isChartBubble() && seriesAreRows)) ? 1 : 0;
        // The branch order decides the layout. Gantt wins over a time or numeric scale axis, a
        // scale axis wins over the multi-value layout, and everything else gets one data cell per
        // source cell.
        if (this.chart.getJGraphType().isGanttType()) {
            this.fillGanttData(fieldValueSource, firstRow, firstColumn, lastRow, lastColumn);
        }
        else if (this.chart.getUseTimeScaleAxis() || this.chart.getUseNumericScaleAxis() || this.chart.getUsePGSDKTimeScaleAxis()) {
            this.fillTypedNumericData(fieldValueSource, this.getFirstFieldValueType(unlinkedObject), firstRow, firstColumn, lastRow, lastColumn);
        }
        else if (multiValue != 0) {
            this.fillMultiValueData(fieldValueSource, firstRow, firstColumn, lastRow, lastColumn);
        }
        else {
            this.fillNumericData(fieldValueSource, firstRow, firstColumn, lastRow, lastColumn);
        }
        // Series labels come from the selected row range and group labels from the selected column
        // range. Each method swaps the two roles when series are columns.
        this.applySeriesLabels(fieldValueSource, colorMap, definition, firstRow, lastRow);
        this.applyGroupLabels(fieldValueSource, colorMap, definition, firstColumn, lastColumn);
    }
    
    private void fillGanttData(final FieldValueSource fieldValueSource, final int firstRow, final int firstColumn, final int lastRow, final int lastColumn) {
        CommonUtil.Assert.check(firstRow == 0, "Gantt data must include all data rows... no data 'zooming' allowed.");
        // All Gantt items share data row 0. With firstColumn 0, source column c fills cells 7c to
        // 7c+6, so 3 columns give 21 cells and the data range ends at cell 20. Fields are read
        // from source rows 0 to 6, and computeCellValue supplies defaults for fields beyond the
        // rows that exist.
        final int rowCount = lastRow - firstRow + 1;
        final int columnCount = lastColumn - firstColumn + 1;
        // Each Gantt item takes seven consecutive values in a single data row.
        final int valuesPerItem = 7;
        this.chart.useFastDoubleDataStorage(1, valuesPerItem * columnCount);
        for (int column = firstColumn; column <= lastColumn; ++column) {
            for (int field = 0; field < valuesPerItem; ++field) {
                this.setDataCell(0, field + column * valuesPerItem, this.computeCellValue(fieldValueSource, field, column, columnCount, rowCount));
            }
        }
        this.chart.setDataRange(0, 0, 0, valuesPerItem * columnCount - 1);
    }
    
    private double computeCellValue(final FieldValueSource fieldValueSource, final int field, final int column, final int columnCount, final int rowCount) {
        // Field f of an item comes from source row f when the source has more than f rows. Fields
        // 0, 1, 3 and 4 are converted from day numbers to epoch milliseconds; fields 2, 5 and 6
        // are plain numbers. With fewer rows, field 3 repeats field 0's date, field 4 repeats
        // field 1's date, field 2 becomes 0, field 5 the item's 1-based column number and field 6
        // becomes -1. With two rows and column 4 of 6, field 3 is row 0's date and field 5 is 5.0.
        double accessDataFieldRow = Double.NaN;
        if (field < rowCount) {
            if (field == 0 || field == 1 || field == 3 || field == 4) {
                accessDataFieldRow = this.getDateCellValue(fieldValueSource, field, column);
            }
            else {
                accessDataFieldRow = this.getNumericCellValue(fieldValueSource, field, column);
            }
        } else if (field == 3) {
            accessDataFieldRow = this.getDateCellValue(fieldValueSource, 0, column);
        } else if (field == 4) {
            accessDataFieldRow = this.getDateCellValue(fieldValueSource, 1, column);
        } else if (field == 2) {
            accessDataFieldRow = 0.0;
        } else if (field == 5) {
            accessDataFieldRow = ((column < columnCount) ? (column + 1) : -1.0);
        } else if (field == 6) {
            accessDataFieldRow = -1.0;
        }
        return accessDataFieldRow;
    }
    
    private double getDateCellValue(final FieldValueSource fieldValueSource, final int field, final int row) {
        // The number is truncated to a whole day count before DateValue.From1900Format converts
        // it, so 45000.75 is treated as day 45000. The result is the Java date's epoch
        // milliseconds. NaN passes through unchanged, so the cell stays empty.
        final double numericCellValue = this.getNumericCellValue(fieldValueSource, field, row);
        if (Double.isNaN(numericCellValue)) {
            return Double.NaN;
        }
        return DateValue.From1900Format((int)numericCellValue).getJavaDate().getTime();
    }
    
    private void fillNumericData(final FieldValueSource fieldValueSource, final int firstRow, final int firstColumn, final int lastRow, final int lastColumn) {
        // Copies the selected block one-to-one, shifted so the first selected cell lands at 0,0.
        // With rows 2 to 4 and columns 1 to 3, source cell (3,2) goes to (1,1) in a 3 by 3 store.
        final int rowCount = lastRow - firstRow + 1;
        final int columnCount = lastColumn - firstColumn + 1;
        this.chart.useFastDoubleDataStorage(rowCount, columnCount);
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int column = firstColumn; column <= lastColumn; ++column) {
                this.setDataCell(row - firstRow, column - firstColumn, this.getNumericCellValue(fieldValueSource, row, column));
            }
        }
        this.chart.setDataRange(0, 0, rowCount - 1, columnCount - 1);
    }
    
    private void fillTypedNumericData(final FieldValueSource fieldValueSource, final ValueType valueType, final int firstRow, final int firstColumn, final int lastRow, final int lastColumn) {
        // Each column becomes an x,y pair: the column's typed value, which is the same for every
        // row, followed by the row's numeric value. Storage is sized for two cells per column.
        // Columns whose typed value is NaN are dropped and later pairs shift left by two. With
        // columns 0 to 2 and column 1 dropped, column 0 fills cells 0 and 1, and column 2 fills
        // cells 2 and 3 (2*2-2). The range then ends at cell 6-2-1=3.
        final int rowCount = lastRow - firstRow + 1;
        final int valueCount = (lastColumn - firstColumn + 1) * 2;
        int skipped = 0;
        double typedCellValue = Double.NaN;
        double numericCellValue = Double.NaN;
        this.chart.useFastDoubleDataStorage(rowCount, valueCount);
        for (int row = firstRow; row <= lastRow; ++row) {
            // skipped restarts for each row. Because the typed value depends only on the column,
            // every row skips the same columns, so the last row's count is valid for the data
            // range.
            skipped = 0;
            // Each column gives a pair of values; columns without a typed value are left out.
            for (int column = firstColumn; column <= lastColumn; ++column) {
                typedCellValue = this.getTypedCellValue(fieldValueSource, valueType, column);
                numericCellValue = this.getNumericCellValue(fieldValueSource, row, column);
                if (Double.isNaN(typedCellValue)) {
                    skipped += 2;
                }
                else {
                    final int dataRow = row - firstRow;
                    final int dataColumn = (column - firstColumn) * 2 - skipped;
                    this.setDataCell(dataRow, dataColumn, typedCellValue);
                    this.setDataCell(dataRow, dataColumn + 1, numericCellValue);
                }
            }
        }
        this.chart.setDataRange(0, 0, rowCount - 1, valueCount - skipped - 1);
    }
    
    private void setDataCell(final int row, final int column, final double value) {
        // NaN is never stored as a number. It becomes a null cell through the four-argument
        // setData, and that is how every fill method leaves a missing value empty.
        if (Double.isNaN(value)) {
            this.chart.setData(row, column, null, false);
        }
        else {
            this.chart.setData(row, column, value);
        }
    }
    
    private void fillMultiValueData(final FieldValueSource fieldValueSource, final int firstRow, final int firstColumn, final int lastRow, final int lastColumn) {
        // Folds n = getNumColumnsInGroup() consecutive source rows into each data row. Source row
        // member+group*n in column c goes to data column member+(c-firstColumn)*n. With n=4, 8
        // rows and 2 columns there are 2 groups of 8 cells, and source row 5 in column 1 lands at
        // group 1, cell 5 (1+1*4). Rows that do not fill a whole group are dropped by the integer
        // division.
        final int rowCount = lastRow - firstRow + 1;
        final int columnCount = lastColumn - firstColumn + 1;
        final int numColumnsInGroup = this.chart.getNumColumnsInGroup();
        final int groupCount = rowCount / numColumnsInGroup;
        // Both checks run before the storage is resized, so a rejected call leaves the
        // Perspective's existing data in place.
        if (groupCount < 1) {
            throw new UnsupportedOperationException("Not enough data supplied for given chart type");
        }
        if (firstRow > 0) {
            throw new UnsupportedOperationException("Row level zooming not permitted on multivalue chart type.");
        }
        this.chart.useFastDoubleDataStorage(groupCount, columnCount * numColumnsInGroup);
        for (int group = 0; group < groupCount; ++group) {
            for (int member = 0; member < numColumnsInGroup; ++member) {
                for (int column = firstColumn; column <= lastColumn; ++column) {
                    this.setDataCell(group, member + (column - firstColumn) * numColumnsInGroup, this.getNumericCellValue(fieldValueSource, member + group * numColumnsInGroup, column));
                }
            }
        }
        this.chart.setDataRange(0, 0, groupCount - 1, numColumnsInGroup * columnCount - 1);
    }
    
    private double getNumericCellValue(final FieldValueSource fieldValueSource, final int row, final int column) {
        // Reads field index 0 of the cell. A null value becomes NaN, which means an empty cell; a
        // non-null value must be a NumericValue, otherwise the cast throws ClassCastException.
        final FieldValue valueFor = fieldValueSource.getValueFor(row, column, 0);
        if (valueFor == null) {
            return Double.NaN;
        }
        return ((NumericValue)valueFor).getDouble();
    }
    
    private double getTypedCellValue(final FieldValueSource fieldValueSource, final ValueType valueType, final int column) {
        // Reads the value for the column alone, without a row, so every row of a typed fill shares
        // the same x value for a given column.
        return this.toChartValue(fieldValueSource.getValueAt(column), valueType, column);
    }
    
    private ValueType getFirstFieldValueType(final UnlinkedObject unlinkedObject) {
        // Takes the value type of series 0 of the report object's graph data, or null when there
        // are no series, in which case toChartValue falls back to column indices. unlinkedObject
        // must be non-null whenever a scale axis is in use, because it is dereferenced here.
        final FieldDefinition2 fieldDefinition = unlinkedObject.getGraphData().getSeriesCount() > 0 ? unlinkedObject.getGraphData().getSeries(0) : null; // the first field is the first series
        if (fieldDefinition != null) {
            return fieldDefinition.getValue();
        }
        return null;
    }
    
    private double toChartValue(final FieldValue fieldValue, final ValueType valueType, final int index) {
        // Turns a column's value into an x coordinate. Numbers and currency give their doubles;
        // dates, times and date-times give epoch milliseconds. Null values and type code 11 go to
        // defaultChartValue. Any other code asserts and returns 0.0, which, unlike NaN, keeps the
        // column in the plot.
        if (fieldValue == null) {
            return this.defaultChartValue(valueType, index);
        }
        switch (fieldValue.getValueType().getTypeCode()) {
            case 6: {
                return ((NumberValue)fieldValue).getDouble();
            }
            case 7: {
                return ((CurrencyValue)fieldValue).getDouble();
            }
            case 9: {
                return ((DateValue)fieldValue).getJavaDate().getTime();
            }
            case 10: {
                return ((TimeValue)fieldValue).getJavaDate().getTime();
            }
            case 11: {
                return this.defaultChartValue(valueType, index);
            }
            case 15: {
                return ((DateTimeValue)fieldValue).getJavaDate().getTime();
            }
            default: {
                CommonUtil.Assert.check(false, "crystalValueToPFJDouble : case not implemented!!");
                return 0.0;
            }
        }
    }
    
    private double defaultChartValue(final ValueType valueType, final int index) {
        // Decides whether a column without a value is kept. With no known type, or with STRING, it
        // plots at its own index, so column 3 gives 3.0. Numeric, date-time and all other types
        // give NaN, which makes fillTypedNumericData skip the column.
        if (valueType == null) {
            return index;
        }
        if (valueType.isNumeric() || valueType.isDateTime()) {
            return Double.NaN;
        }
        if (valueType == ValueType.STRING) {
            return index;
        }
        return Double.NaN;
    }
    
    public void setTitles(final ChartDefinition definition) {
        // Copies the title, footnote, axis title and subtitle texts from the definition into the
        // Perspective; nothing is read back.
        final ChartStyle2 style = definition.getChartStyle();
        this.chart.setTitleString(style.getTitle2());
        this.chart.setFootnoteString(style.getFootnote2());
        this.chart.setX1TitleString(style.getX1Title());
        this.chart.setY1TitleString(style.getY1Title());
        this.chart.setO1TitleString(style.getX1Title());
        this.chart.setO2TitleString(style.getO2Title());
        this.chart.setSubtitleString(definition.getSubtitle());
    }
    
    public ChartHitResult hitTest(final Detectiv detectiv, final Rectangle rectangle, final int x, final int y) {
        if (!this.hasChart) {
            return null;
        }
        // A result object is only returned after a node passes the index check below; every other
        // path returns null.
        final ChartHitResult hitResult = new ChartHitResult();
        final dd vc = this.chart.getVC();
        final aj node = detectiv.findNodeOf(vc.for_(x), vc.a(y), vc);
        if (node != null) {
            final o element = new o(node.b());
            final int objectType = element.i();
            final int seriesIndex = element.int_();
            final int groupIndex = element.e();
            // A hit needs both indices, except object types 13, 14, 514 and 518, which need only one.
            if ((seriesIndex != -3 && groupIndex != -3)
                    || ((objectType == 13 || objectType == 14) && (seriesIndex != -3 || groupIndex != -3))
                    || ((objectType == 514 || objectType == 518) && (seriesIndex != -3 || groupIndex != -3))) {
                // transformLocation rewrites the indices in place before they are read back, so
                // the result reflects reversal, orientation and the rectangle offset.
                this.transformLocation(element, rectangle);
                
                hitResult.groupIndex = element.e();
                hitResult.seriesIndex = element.int_();
                // For object types 13 and 14 the indices are read the other way round: groupIndex
                // takes int_() and seriesIndex takes e().
                if (objectType == 13 || objectType == 14) {
                    hitResult.groupIndex = element.int_();
                    hitResult.seriesIndex = element.e();
                }
                return hitResult;
            }
        }
        // A missing node, or indices that the -3 rule rejects, gives null, the same as when no
        // chart is loaded.
        return null;
    }
    
    private void transformLocation(final o element, final Rectangle rectangle) {
        // Reversal counts against the chart's own series and group totals, so it has to run before
        // the swap and the offset move the indices out of that range. With 5 reversed series and
        // series as rows, an int_() of 1 becomes 3, and a rectangle x of 10 then makes it 13.
        this.reverseIndices(element);
        this.swapIfColumns(element);
        this.offsetByRectangle(element, rectangle);
    }
    
    private void reverseIndices(final o element) {
        final boolean reverseSeries = this.chart.getReverseSeries();
        final boolean reverseGroups = this.chart.getReverseGroups();
        if (reverseSeries) {
            element.for_(this.chart.getNumSeries() - element.int_() - 1);
        }
        if (reverseGroups) {
            element.if_(this.chart.getNumGroups() - element.e() - 1);
        }
    }
    
    private void swapIfColumns(final o element) {
        // When series are columns, the values read by e() and int_() are exchanged. e() is saved
        // first because if_ overwrites it before for_ runs.
        if (!this.chart.getSeriesAreRows()) {
            final int e = element.e();
            element.if_(element.int_());
            element.for_(e);
        }
    }
    
    private void offsetByRectangle(final o element, final Rectangle rectangle) {
        // A null rectangle leaves the indices as they are. With series as rows, e() gains
        // rectangle.y and int_() gains rectangle.x; with series as columns the two are added the
        // other way round.
        if (rectangle != null) {
            if (!this.chart.getSeriesAreRows()) {
                element.if_(element.e() + rectangle.x);
                element.for_(element.int_() + rectangle.y);
            }
            else {
                element.if_(element.e() + rectangle.y);
                element.for_(element.int_() + rectangle.x);
            }
        }
    }
    
    void applySeriesLabels(final FieldValueSource fieldValueSource, final ChartColorMap colorMap, final ChartDefinition definition, final int first, final int last) {
        // Labels each selected source row with the StringValue start value at index 0,i; any other
        // value type throws ClassCastException. A label for which the style has an entry value is
        // replaced by that entry. Label slots count from 0 at the first selected row and go to
        // series or groups depending on orientation. A style color is set only when the style has
        // colors and isSeriesAsColumns holds.
        final ChartStyle2 style = definition.getChartStyle();
        final int colorCount = style.getSeriesColorCount();
        final boolean seriesAreRows = this.chart.getSeriesAreRows();
        for (int i = first; i <= last; ++i) {
            String label = ((StringValue)fieldValueSource.getStartValue(0, i).value).getString();
            final String entryValue = style.getEntryValue(label);
            if (entryValue != null) {
                label = entryValue;
            }
            if (seriesAreRows) {
                this.chart.setSeriesLabel(i - first, label);
            }
            else {
                this.chart.setGroupLabel(i - first, label);
            }
            if (colorCount > 0 && this.isSeriesAsColumns()) {
                this.chart.setFillColor(this.chart.getSeries(i), this.getSeriesFillColor(colorCount, style, colorMap, i, false));
            }
        }
    }
    
    void applyGroupLabels(final FieldValueSource fieldValueSource, final ChartColorMap colorMap, final ChartDefinition definition, final int first, final int last) {
        // Works like applySeriesLabels over the column range, using end values. It colors only
        // when isSeriesAsRows holds, and it passes true as the group flag to the color lookup.
        final ChartStyle2 style = definition.getChartStyle();
        final int colorCount = style.getSeriesColorCount();
        final boolean seriesAreRows = this.chart.getSeriesAreRows();
        for (int i = first; i <= last; ++i) {
            String label = ((StringValue)fieldValueSource.getEndValue(0, i).value).getString();
            final String entryValue = style.getEntryValue(label);
            if (entryValue != null) {
                label = entryValue;
            }
            if (seriesAreRows) {
                this.chart.setGroupLabel(i - first, label);
            }
            else {
                this.chart.setSeriesLabel(i - first, label);
            }
            if (colorCount > 0 && this.isSeriesAsRows()) {
                this.chart.setFillColor(this.chart.getSeries(i), this.getSeriesFillColor(colorCount, style, colorMap, i, true));
            }
        }
    }
    
    private boolean isSeriesAsColumns() {
        // True for color mode 2 with series as columns, or color mode 1 with series as rows.
        // isSeriesAsRows is its exact complement for those two modes. For any other mode both are
        // false, so neither label method sets fill colors.
        final int effectiveColorMode = this.chart.getEffectiveColorMode();
        final boolean seriesAreRows = this.chart.getSeriesAreRows();
        return effectiveColorMode == 2 && !seriesAreRows || effectiveColorMode == 1 && seriesAreRows;
    }
    
    private boolean isSeriesAsRows() {
        final int effectiveColorMode = this.chart.getEffectiveColorMode();
        final boolean seriesAreRows = this.chart.getSeriesAreRows();
        return effectiveColorMode == 2 && seriesAreRows || effectiveColorMode == 1 && !seriesAreRows;
    }
    
    private Color getSeriesFillColor(final int colorCount, final ChartStyle2 chartStyle2, final ChartColorMap colorMap, final int index, final boolean isGroup) {
        // The palette slot wraps at PALETTE_SIZE, so index 20 uses slot 3, and a slot at or beyond
        // the style's color count gives no style color. A non-null override from the color map,
        // looked up with the unwrapped index, wins. The result is null when neither source gives a
        // color.
        final int paletteIndex = index % PALETTE_SIZE;
        Color seriesColor = null;
        if (paletteIndex < colorCount) {
            seriesColor = chartStyle2.getSeriesColor(paletteIndex);
        }
        Color override = null;
        if (colorMap != null) {
            override = colorMap.getOverrideColor(index, isGroup);
        }
        if (override != null) {
            seriesColor = override;
        }
        return seriesColor;
    }
    
    public Detectiv createDetectiv(final Graphics2D graphics2D, final Dimension dimension) {
        // hitTest and paintDetectiv both take the Detectiv returned here for the given width and
        // height.
        return this.chart.generateDetectiv(graphics2D, dimension.width, dimension.height);
    }
    
    public void paintDetectiv(final Graphics2D graphics2D, final Detectiv detectiv) {
        // Without a loaded chart, or when the Detectiv is null, a white rectangle of the
        // Perspective's size is painted instead.
        if (this.hasChart && detectiv != null) {
            this.chart.drawDetectiv(graphics2D, detectiv);
        }
        else {
            final Dimension size = this.chart.getSize();
            graphics2D.setColor(Color.white);
            graphics2D.fillRect(0, 0, size.width, size.height);
        }
    }
    
    public Perspective copyPerspective() {
        // Builds a new Perspective through the constructor that takes the current one. copyFrom
        // uses this on its source.
        return new Perspective(this.getPerspective());
    }
    
    public Perspective getPerspective() {
        return this.chart;
    }
    
    public void readState(final RecordReader reportReader) throws ReportException {
        // The record layout is a boolean flag, an int length and then that many bytes, as
        // writeState produces it. The bytes are always consumed, even when they are not parsed, so
        // the reader stays aligned with the next record.
        this.hasChart = reportReader.readBoolean();
        final byte[] data = reportReader.readBytes(reportReader.readInt());
        if (this.hasChart) {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            try {
                this.readChartTemplate(inputStream);
            }
            catch (dv ex) {
                this.hasChart = false;
                this.chartTemplateBytes = data;
                logger.warn("Failure loading chart template.", ex);
            }
            catch (Exception e) {
                ErrorLog.log(e);
                e.printStackTrace();
            }
        }
        else {
            this.chartTemplateBytes = data;
        }
    }
    
    public void writeState(final ObjectWriter reportWriter) throws ReportException {
        reportWriter.writeBoolean(this.hasChart);
        // The bytes written are either the freshly serialized Perspective or, for an unparsed
        // chart, the raw bytes kept from loading.
        byte[] chartTemplateBytes = null;
        if (this.hasChart) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                final DataOutputStream dataStream = new DataOutputStream(stream);
                com.dranetor.threedg.pfj.i.i.a(this.chart, 0, true, dataStream, false);
                stream.toByteArray();
            }
            catch (IOException e) {
                ErrorLog.log(e);
                e.printStackTrace();
                reportWriter.writeInt(0);
                return;
            }
            chartTemplateBytes = stream.toByteArray();
        }
        else {
            CommonUtil.Assert.check(this.chartTemplateBytes.length > 0);
            chartTemplateBytes = this.chartTemplateBytes;
        }
        reportWriter.writeInt(chartTemplateBytes.length);
        reportWriter.writeBytes(chartTemplateBytes);
    }
    
    public void setDocumentSize(final TwipSize twipSize) {
        // A null size is ignored. Otherwise both twip dimensions are passed to the Perspective.
        if (twipSize == null) {
            return;
        }
        this.chart.setDocumentWidthInTwips(twipSize.getWidth());
        this.chart.setDocumentHeightInTwips(twipSize.getHeight());
    }
    
    /**
     * Sets a scale property: 0 is the minimum, 1 the maximum and 2 the automatic flag (1.0 means on).
     */
    public void setScaleValue(final double value, final int elementType, final int axis, final int scaleProperty) {
        final Perspective perspective = this.getPerspective();
        final o axisElement = this.getAxisElement(elementType, axis);
        if (scaleProperty == 1) {
            perspective.setScaleMax(axisElement, value);
        }
        else if (scaleProperty == 0) {
            perspective.setScaleMin(axisElement, value);
        }
        else if (scaleProperty == 2) {
            // Any value other than exactly 1.0 turns automatic scaling off, and the flag is always
            // set on both ends together.
            final boolean scaleValueIsAuto = value == 1.0;
            perspective.setScaleMinAuto(axisElement, scaleValueIsAuto);
            perspective.setScaleMaxAuto(axisElement, scaleValueIsAuto);
        }
    }
    
    public double getScaleValue(final int elementType, final int axis, final int scaleProperty) {
        final Perspective perspective = this.getPerspective();
        final o axisElement = this.getAxisElement(elementType, axis);
        // -1.0 is returned both for an element the chart lacks and, below, for an unknown property
        // code, so callers cannot tell the two cases apart.
        if (axisElement == null) {
            return -1.0;
        }
        if (scaleProperty == 1) {
            return perspective.getScaleMax(axisElement);
        }
        if (scaleProperty == 0) {
            return perspective.getScaleMin(axisElement);
        }
        if (scaleProperty == 2) {
            // The automatic flag reads as 1.0 when either end is automatic, although setScaleValue
            // always sets both ends at once.
            if (perspective.getScaleMaxAuto(axisElement) || perspective.getScaleMinAuto(axisElement)) {
                return 1.0;
            }
            return 0.0;
        }
        else {
            return -1.0;
        }
    }
    
    public ChartEnums.GridLineType getGridLines(final int axis) {
        // The display flags for the mapped axis are folded into a single value. On 3D charts, for
        // Y1, O1 and O2, the wall or floor flags count as major and minor stays false, so MINOR
        // and MAJOR_AND_MINOR never come back there. Gauge charts read the O1 slot from the gauge
        // tick elements, and a 2D O2 axis always reads NONE.
        ChartEnums.GridLineType gridLineType = ChartEnums.GridLineType.NONE;
        final Perspective perspective = this.getPerspective();
        boolean majorGrid = false;
        boolean minorGrid = false;
        final int perspectiveAxis = this.toPerspectiveAxis(axis);
        final boolean chart3DType = perspective.isChart3DType();
        final boolean gaugeType = perspective.getJGraphType().isGaugeType();
        if (perspectiveAxis == ChartInterface.AXIS_Y1) {
            if (chart3DType) {
                majorGrid = (perspective.getGrid3DLeftWallDisplayY() || perspective.getGrid3DRightWallDisplayY());
                minorGrid = false;
            }
            else {
                majorGrid = perspective.getY1MajorGridDisplay();
                minorGrid = perspective.getY1MinorGridDisplay();
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_Y2) {
            majorGrid = perspective.getY2MajorGridDisplay();
            minorGrid = perspective.getY2MinorGridDisplay();
        }
        else if (perspectiveAxis == 0) {
            if (gaugeType) {
                final o gaugeMinorTick = perspective.getGaugeMinorTick();
                final o gaugeMajorTick = perspective.getGaugeMajorTick();
                minorGrid = perspective.getDisplay(gaugeMinorTick);
                majorGrid = perspective.getDisplay(gaugeMajorTick);
            }
            else if (chart3DType) {
                majorGrid = (perspective.getGrid3DFloorDisplayZ() || perspective.getGrid3DLeftWallDisplayZ());
                minorGrid = false;
            }
            else {
                majorGrid = perspective.getO1MajorGridDisplay();
                minorGrid = perspective.getO1MinorGridDisplay();
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_O2) {
            if (chart3DType) {
                majorGrid = (perspective.getGrid3DFloorDisplayX() || perspective.getGrid3DRightWallDisplayX());
                minorGrid = false;
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_X1) {
            majorGrid = perspective.getX1MajorGridDisplay();
            minorGrid = perspective.getX1MinorGridDisplay();
        }
        if (majorGrid && minorGrid) {
            gridLineType = ChartEnums.GridLineType.MAJOR_AND_MINOR;
        }
        else if (majorGrid) {
            gridLineType = ChartEnums.GridLineType.MAJOR;
        }
        else if (minorGrid) {
            gridLineType = ChartEnums.GridLineType.MINOR;
        }
        return gridLineType;
    }
    
    public void setGridLines(final ChartEnums.GridLineType gridLineType, final int axis) {
        // Mirrors getGridLines. The grid type is split into major and minor flags, which are
        // written to the same places it reads. On 3D charts the wall and floor flags take the
        // major value and minor is dropped, so setting MINOR there hides the grid. Axes with no
        // mapping are ignored.
        final Perspective perspective = this.getPerspective();
        boolean majorGrid = false;
        boolean minorGrid = false;
        final boolean chart3DType = perspective.isChart3DType();
        final boolean gaugeType = perspective.getJGraphType().isGaugeType();
        if (gridLineType == ChartEnums.GridLineType.MAJOR_AND_MINOR) {
            majorGrid = true;
            minorGrid = true;
        }
        else if (gridLineType == ChartEnums.GridLineType.MAJOR) {
            majorGrid = true;
        }
        else if (gridLineType == ChartEnums.GridLineType.MINOR) {
            minorGrid = true;
        }
        final int perspectiveAxis = this.toPerspectiveAxis(axis);
        if (perspectiveAxis == ChartInterface.AXIS_Y1) {
            if (chart3DType) {
                perspective.setGrid3DLeftWallDisplayY(majorGrid);
                perspective.setGrid3DRightWallDisplayY(majorGrid);
            }
            else {
                perspective.setY1MajorGridDisplay(majorGrid);
                perspective.setY1MinorGridDisplay(minorGrid);
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_Y2) {
            perspective.setY2MajorGridDisplay(majorGrid);
            perspective.setY2MinorGridDisplay(minorGrid);
        }
        else if (perspectiveAxis == 0) {
            if (gaugeType) {
                final o gaugeMinorTick = perspective.getGaugeMinorTick();
                final o gaugeMajorTick = perspective.getGaugeMajorTick();
                perspective.setDisplay(gaugeMinorTick, minorGrid);
                perspective.setDisplay(gaugeMajorTick, majorGrid);
            }
            else if (chart3DType) {
                perspective.setGrid3DFloorDisplayZ(majorGrid);
                perspective.setGrid3DLeftWallDisplayZ(majorGrid);
            }
            else {
                perspective.setO1MajorGridDisplay(majorGrid);
                perspective.setO1MinorGridDisplay(minorGrid);
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_O2) {
            if (chart3DType) {
                perspective.setGrid3DFloorDisplayX(majorGrid);
                perspective.setGrid3DRightWallDisplayX(majorGrid);
            }
        }
        else if (perspectiveAxis == ChartInterface.AXIS_X1) {
            perspective.setX1MajorGridDisplay(majorGrid);
            perspective.setX1MinorGridDisplay(minorGrid);
        }
    }
    
    public ChartStyle2.ColorBinding getTextBinding(final o element) {
        // Packs the element's font into an AxisStyle. text holds the font name and spacing the
        // point size. alignment is 700 when style bit 2 is set and 400 otherwise; rotation is 1
        // for bit 1 and offset is 1 for bit 4; padding is 1 for strikethrough. fontSize and
        // fontStyle are left at 0. A null element gives null.
        if (element == null) {
            return null;
        }
        final ChartStyle2.AxisStyle axisStyle = new ChartStyle2.AxisStyle();
        final Perspective perspective = this.getPerspective();
        final Color fillColor = perspective.getFillColor(element);
        final int fontStyle = perspective.getFontStyle(element);
        axisStyle.text = perspective.getFontName(element);
        axisStyle.spacing = perspective.getFontSizeInPoints(element);
        axisStyle.rotation = 0;
        axisStyle.alignment = 400;
        axisStyle.offset = 0;
        if (this.hasFlag(fontStyle, 2)) {
            axisStyle.alignment = 700;
        }
        if (this.hasFlag(fontStyle, 1)) {
            axisStyle.rotation = 1;
        }
        if (this.hasFlag(fontStyle, 4)) {
            axisStyle.offset = 1;
        }
        axisStyle.fontSize = 0;
        axisStyle.fontStyle = 0;
        axisStyle.padding = (perspective.getTextStrikethrough(element) ? 1 : 0);
        final ChartStyle2.ColorBinding colorBinding = new ChartStyle2.ColorBinding(axisStyle, fillColor);
        return colorBinding;
    }
    
    public void applyTextBinding(final ChartStyle2.ColorBinding colorBinding, final o element) {
        // Reverses getTextBinding. alignment 700 or more sets bit 2, a positive rotation sets bit
        // 1 and a positive offset sets bit 4, so alignment 700 with offset 1 gives style 6. A
        // positive padding turns strikethrough on, and a fractional point size is truncated to
        // int. colorBinding and its axisStyle must be non-null.
        if (element == null) {
            return;
        }
        final Perspective perspective = this.getPerspective();
        final boolean bold = colorBinding.axisStyle.alignment >= 700;
        final boolean italic = colorBinding.axisStyle.rotation > 0;
        final boolean underline = colorBinding.axisStyle.offset > 0;
        boolean strikethrough;
        if (colorBinding.axisStyle.padding > 0) {
            strikethrough = true;
        }
        else {
            strikethrough = false;
        }
        int fontStyle = 0;
        if (bold) {
            fontStyle |= 0x2;
        }
        if (italic) {
            fontStyle |= 0x1;
        }
        if (underline) {
            fontStyle |= 0x4;
        }
        perspective.setFontStyle(element, fontStyle);
        perspective.setFontName(element, colorBinding.axisStyle.text);
        perspective.setFontSizeInPoints(element, (int)colorBinding.axisStyle.spacing);
        perspective.setFillColor(element, colorBinding.color);
        perspective.setTextStrikethrough(element, strikethrough);
    }
    
    public o getAxisElement(final int elementType, final int axis) {
        // Element type 0 returns the mapped axis's label element, 1 its title and 6 its axis
        // element. Any other type, or an axis that has no mapping, returns null.
        final int perspectiveAxis = this.toPerspectiveAxis(axis);
        final Perspective perspective = this.getPerspective();
        o element = null;
        switch (elementType) {
            case 0: {
                if (perspectiveAxis == ChartInterface.AXIS_Y1) {
                    element = perspective.getY1Label();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_Y2) {
                    element = perspective.getY2Label();
                    break;
                }
                if (perspectiveAxis == 0) {
                    element = perspective.getO1Label();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_O2) {
                    element = perspective.getO2Label();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_X1) {
                    element = perspective.getX1Label();
                    break;
                }
                break;
            }
            case 1: {
                if (perspectiveAxis == ChartInterface.AXIS_Y1) {
                    element = perspective.getY1Title();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_Y2) {
                    element = perspective.getY2Title();
                    break;
                }
                if (perspectiveAxis == 0) {
                    element = perspective.getO1Title();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_O2) {
                    element = perspective.getO2Title();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_X1) {
                    element = perspective.getX1Title();
                    break;
                }
                break;
            }
            case 6: {
                if (perspectiveAxis == ChartInterface.AXIS_Y1) {
                    element = perspective.getY1Axis();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_Y2) {
                    element = perspective.getY2Axis();
                    break;
                }
                if (perspectiveAxis == 0) {
                    element = perspective.getO1Axis();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_O2) {
                    element = perspective.getO2Axis();
                    break;
                }
                if (perspectiveAxis == ChartInterface.AXIS_X1) {
                    element = perspective.getX1Axis();
                    break;
                }
                break;
            }
        }
        return element;
    }
    
    private int toPerspectiveAxis(final int axis) {
        final Perspective perspective = this.getPerspective();
        // Report axis 0 maps to O2 if present, else Z1, else -1. Axis 1 maps to O1 if present,
        // else X1, else -1. Axis 2 always maps to Y1 and axis 3 to Y2; any other code gives -1.
        // None of the lookups handles AXIS_Z1, so on a chart whose only match for axis 0 is Z1
        // they find no element and no grid.
        switch (axis) {
            case 0: {
                if (perspective.isO2AxisPresent()) {
                    return ChartInterface.AXIS_O2;
                }
                if (perspective.isZ1AxisPresent()) {
                    return ChartInterface.AXIS_Z1;
                }
                return -1;
            }
            case 1: {
                if (perspective.isO1AxisPresent()) {
                    return 0;
                }
                if (perspective.isX1AxisPresent()) {
                    return ChartInterface.AXIS_X1;
                }
                return -1;
            }
            case 2: {
                return ChartInterface.AXIS_Y1;
            }
            case 3: {
                return ChartInterface.AXIS_Y2;
            }
            default: {
                return -1;
            }
        }
    }
    
    public boolean isLegendDisplayed() {
        return this.getPerspective().getLegendDisplay();
    }
    
    public void setLegendDisplayed(final boolean legendDisplay) {
        this.getPerspective().setLegendDisplay(legendDisplay);
    }
    
    public ChartStyle2.AxisStyle getAxisStyle(final o element) {
        // Never returns null. A null element, or a binding without a style, gives a fresh
        // AxisStyle with default fields.
        final ChartStyle2.ColorBinding textBinding = this.getTextBinding(element);
        if (textBinding == null || textBinding.axisStyle == null) {
            return new ChartStyle2.AxisStyle();
        }
        return textBinding.axisStyle;
    }
    
    public ChartEnums.LegendPosition getLegendPosition() {
        // Place codes 1 to 3 map to right, left and bottom. Code 4 and every other code read as
        // CUSTOM.
        switch (this.getPerspective().getPlacePosition(this.getPerspective().getLegendArea())) {
            case 1: {
                return ChartEnums.LegendPosition.RIGHT;
            }
            case 2: {
                return ChartEnums.LegendPosition.LEFT;
            }
            case 3: {
                return ChartEnums.LegendPosition.BOTTOM;
            }
            case 4: {
                return ChartEnums.LegendPosition.CUSTOM;
            }
            default: {
                return ChartEnums.LegendPosition.CUSTOM;
            }
        }
    }
    
    public boolean isHorizontalOrientation() {
        // The JGraphType is looked up again from the stored graph type code, and orientation code
        // 2 counts as horizontal.
        return JGraphType.getJGraphType(this.getPerspective().getGraphType()).getOrientation() == 2;
    }
    
    public void setNumberFormatOptions(final ChartEnums.NumberFormatType formatType, final int axis, final int target) {
        int formatAxis = -1;
        int formatTarget = -1;
        // Only report axis codes 4, 5 and 2 have format axes (0, 1 and 7), and only target codes 4
        // and 0 have format targets (3 and 0). Any other code makes the whole call do nothing.
        switch (axis) {
            case 4: {
                formatAxis = 0;
                break;
            }
            case 5: {
                formatAxis = 1;
                break;
            }
            case 2: {
                formatAxis = 7;
                break;
            }
        }
        switch (target) {
            case 4: {
                formatTarget = 3;
                break;
            }
            case 0: {
                formatTarget = 0;
                break;
            }
        }
        if (formatAxis >= 0 && formatTarget >= 0) {
            TTFNumberFormatCallback ttfNumberFormatCallback = null;
            if (this.chart.getNumberFormatCallBack() instanceof TTFNumberFormatCallback) {
                ttfNumberFormatCallback = (TTFNumberFormatCallback)this.chart.getNumberFormatCallBack();
            }
            final bs numberFormat = this.applyNumberFormat(formatType, null);
            // The format is applied only when the chart already carries a TTFNumberFormatCallback.
            // A format type for which applyNumberFormat returns null, ordinal 8, leaves the
            // current format in place.
            if (ttfNumberFormatCallback != null && numberFormat != null) {
                ttfNumberFormatCallback.setNumberFormatOptions(numberFormat, formatAxis, formatTarget);
            }
        }
    }
    
    private bs applyNumberFormat(final ChartEnums.NumberFormatType formatType, bs format) {
        // A null type sets c to 1 and w to 0 and touches no separators. Otherwise the separators
        // and currency symbol come from the default locale's DecimalFormatSymbols, and each
        // separator array gets a zero char after its first character. Ordinals 9 to 12 also set
        // e[0] to K or M and int_ to 1000 or 1000000. A NumberFormat that is not a DecimalFormat
        // asserts and returns null.
        if (format == null) {
            format = new bs();
        }
        if (formatType == null) {
            format.c = 1;
            format.w = 0;
            return format;
        }
        final NumberFormat instance = DecimalFormat.getInstance();
        if (instance instanceof DecimalFormat) {
            final DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)instance).getDecimalFormatSymbols();
            format.byte_ = decimalFormatSymbols.getCurrencySymbol().toCharArray();
            format.f[0] = decimalFormatSymbols.getDecimalSeparator();
            format.j[0] = decimalFormatSymbols.getMonetaryDecimalSeparator();
            format.z[0] = decimalFormatSymbols.getGroupingSeparator();
            format.k[0] = decimalFormatSymbols.getGroupingSeparator();
            format.f[1] = '\0';
            format.j[1] = '\0';
            format.z[1] = '\0';
            format.k[1] = '\0';
            switch (formatType.ordinal()) {
                case 0: {
                    format.w = 2;
                    format.p = 0;
                    break;
                }
                case 1: {
                    format.w = 2;
                    format.p = 1;
                    break;
                }
                case 2: {
                    format.p = 2;
                    format.w = 2;
                    break;
                }
                case 3: {
                    format.goto_ = 0;
                    format.w = 6;
                    break;
                }
                case 4: {
                    format.goto_ = 2;
                    format.w = 6;
                    break;
                }
                case 5: {
                    format.w = 4;
                    format.p = 0;
                    break;
                }
                case 6: {
                    format.w = 4;
                    format.p = 1;
                    break;
                }
                case 7: {
                    format.w = 4;
                    format.p = 2;
                    break;
                }
                case 8: {
                    // Returning null here is what makes setNumberFormatOptions skip this format
                    // type.
                    return null;
                }
                case 9: {
                    format.e[0] = 'K';
                    format.int_ = 1000.0;
                    format.p = 0;
                    format.w = 2;
                    break;
                }
                case 10: {
                    format.e[0] = 'M';
                    format.int_ = 1000000.0;
                    format.goto_ = 0;
                    format.w = 2;
                    break;
                }
                case 11: {
                    format.e[0] = 'K';
                    format.int_ = 1000.0;
                    format.goto_ = 2;
                    format.w = 6;
                    break;
                }
                case 12: {
                    format.e[0] = 'M';
                    format.int_ = 1000000.0;
                    format.goto_ = 2;
                    format.w = 6;
                    break;
                }
                case 13: {
                    format.w = 7;
                    format.do_ = new char[] { 'M', '/', 'd', 'd', '/', 'y', 'y', '\0' };
                    break;
                }
            }
            return format;
        }

        CommonUtil.Assert.check(false);

        return null;
    }
    
    public void applyChartType(final ReportContext reportContext) {
        // Turns the context's chart type, subtype, orientation, dimension, axis count and riser
        // type into a graph type code. Combinations not listed leave the previous graph type in
        // place: a 2D vertical bar with axisCount 3 sets nothing, and chart type 14 is accepted
        // without a change. Unknown codes only assert. The two scale axis flags are set first in
        // every case.
        final Perspective perspective = this.getPerspective();
        perspective.setUseNumericScaleAxis(reportContext.useNumericScaleAxis);
        perspective.setUsePGSDKTimeScaleAxis(reportContext.usePGSDKTimeScaleAxis);
        switch (reportContext.chartType) {
            case 4: {
                // multiple and proportional choose among three codes: 55, 57 or 59 for type 4, and
                // 56, 58 or 60 for type 5.
                perspective.setGraphType(reportContext.multiple ? (reportContext.proportional ? 59 : 57) : 55);
                break;
            }
            case 5: {
                perspective.setGraphType(reportContext.multiple ? (reportContext.proportional ? 60 : 58) : 56);
                break;
            }
            case 0: {
                if (reportContext.subtype == 3) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(21);
                        }
                        else if (reportContext.axisCount == 2) {
                            perspective.setGraphType(19);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(17);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(28);
                    }
                    else if (reportContext.axisCount == 2) {
                        perspective.setGraphType(26);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(24);
                    }
                }
                else if (reportContext.subtype == 0) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(22);
                        }
                        else if (reportContext.axisCount == 2) {
                            perspective.setGraphType(20);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(18);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(29);
                    }
                    else if (reportContext.axisCount == 2) {
                        perspective.setGraphType(27);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(25);
                    }
                }
                else if (reportContext.subtype == 2) {
                    perspective.setGraphType(reportContext.vertical ? 23 : 30);
                }
                else {
                    CommonUtil.Assert.check(false, "Bar subtype not recongized.");
                }
                break;
            }
            case 7: {
                switch (reportContext.riserType) {
                    // Riser types 3 and 6 both give graph type 0.
                    case 3: {
                        perspective.setGraphType(0);
                        break;
                    }
                    case 4: {
                        perspective.setGraphType(1);
                        break;
                    }
                    case 5: {
                        perspective.setGraphType(2);
                        break;
                    }
                    case 6: {
                        perspective.setGraphType(0);
                        break;
                    }
                    case 7: {
                        perspective.setGraphType(4);
                        break;
                    }
                    case 8: {
                        perspective.setGraphType(5);
                        break;
                    }
                    case 9: {
                        perspective.setGraphType(11);
                        break;
                    }
                    case 10: {
                        perspective.setGraphType(12);
                        break;
                    }
                    case 11: {
                        perspective.setGraphType(13);
                        break;
                    }
                    case 12: {
                        perspective.setGraphType(14);
                        break;
                    }
                    default: {
                        CommonUtil.Assert.check(false, "Unknown 3D riser type.");
                        break;
                    }
                }
                break;
            }
            case 12: {
                perspective.setGraphType(110);
                break;
            }
            case 14: {
                break;
            }
            case 1: {
                if (reportContext.subtype == 1) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(45);
                        }
                        else if (reportContext.axisCount == 2) {
                            perspective.setGraphType(43);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(41);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(52);
                    }
                    else if (reportContext.axisCount == 2) {
                        perspective.setGraphType(50);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(48);
                    }
                }
                else if (reportContext.subtype == 0) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(46);
                        }
                        else if (reportContext.axisCount == 2) {
                            perspective.setGraphType(44);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(42);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(53);
                    }
                    else if (reportContext.axisCount == 2) {
                        perspective.setGraphType(51);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(49);
                    }
                }
                else if (reportContext.subtype == 2) {
                    perspective.setGraphType(reportContext.vertical ? 47 : 54);
                }
                else {
                    CommonUtil.Assert.check(false, "Line subtype not recongized.");
                }
                break;
            }
            case 2: {
                // Area types have no variant for axisCount 2, so a 2D area chart with two axes
                // keeps its previous graph type.
                if (reportContext.subtype == 1) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(33);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(31);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(38);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(36);
                    }
                }
                else if (reportContext.subtype == 2) {
                    perspective.setGraphType(reportContext.vertical ? 35 : 40);
                }
                else if (reportContext.subtype == 0) {
                    if (reportContext.vertical) {
                        if (reportContext.threeDimensional) {
                            perspective.setGraphType(34);
                        }
                        else if (reportContext.axisCount == 1) {
                            perspective.setGraphType(32);
                        }
                    }
                    else if (reportContext.threeDimensional) {
                        perspective.setGraphType(39);
                    }
                    else if (reportContext.axisCount == 1) {
                        perspective.setGraphType(37);
                    }
                }
                else {
                    CommonUtil.Assert.check(false, "Area subtype not recongized.");
                }
                break;
            }
            case 3: {
                if (reportContext.subtype == 0) {
                    if (reportContext.riserType == 2) {
                        perspective.setGraphType(127);
                    }
                    else if (reportContext.riserType == 1) {
                        perspective.setGraphType(126);
                    }
                    else {
                        CommonUtil.Assert.check(false, "Unknown radar riser type.");
                    }
                }
                else if (reportContext.subtype == 1) {
                    if (reportContext.riserType == 2) {
                        perspective.setGraphType(68);
                    }
                    else if (reportContext.riserType == 1) {
                        perspective.setGraphType(67);
                    }
                    else {
                        CommonUtil.Assert.check(false, "Unknown radar riser type.");
                    }
                }
                else {
                    CommonUtil.Assert.check(false, "Unknown radar minor type.");
                }
                break;
            }
            case 10: {
                perspective.setGraphType((reportContext.axisCount == 2) ? 62 : 61);
                break;
            }
            case 13: {
                perspective.setGraphType(reportContext.vertical ? 85 : 86);
                break;
            }
            case 9: {
                perspective.setGraphType((reportContext.axisCount == 2) ? 91 : 89);
                break;
            }
            case 11: {
                if (reportContext.vertical) {
                    perspective.setGraphType(106);
                }
                else {
                    CommonUtil.Assert.check(false, "Horizontal funnel charts not supported.");
                }
                break;
            }
            case 15: {
                perspective.setGraphType(99);
                break;
            }
            case 6: {
                if (reportContext.riserType == 0) {
                    if (reportContext.subtype == 6) {
                        perspective.setGraphType(73);
                    }
                    else if (reportContext.subtype == 7) {
                        perspective.setGraphType(79);
                    }
                    else if (reportContext.subtype == 8) {
                        perspective.setGraphType(128);
                    }
                    else if (reportContext.subtype == 9) {
                        perspective.setGraphType(76);
                    }
                    else {
                        CommonUtil.Assert.check(false, "Unknown stock minor type.");
                    }
                }
                else if (reportContext.riserType == 13) {
                    perspective.setGraphType(72);
                }
                else {
                    CommonUtil.Assert.check(false, "Unknown stock riser type.");
                }
                break;
            }
            default: {
                CommonUtil.Assert.check(false, "Unknown chart type.");
                break;
            }
        }
    }
    
    boolean hasFlag(final int value, final int flag) {
        return (value & flag) == flag;
    }
    
    public void applyChartOptions(final ReportContext reportContext) {
        // Color mode is reset to 0 for every chart type, and setColorMode can change it
        // afterwards.
        this.chart.setColorMode(0);
        // Chart type 6 keeps its number formats. For every other type, subtype 2 formats report
        // axis 4 as percent, and other subtypes reset axes 4 and 2 to the null format.
        if (reportContext.subtype == 2 && reportContext.chartType != 6) {
            this.setNumberFormatOptions(ChartEnums.NumberFormatType.PERCENT, 4, 0);
        }
        else if (reportContext.chartType != 6) {
            this.setNumberFormatOptions((ChartEnums.NumberFormatType)null, 4, 0);
            this.setNumberFormatOptions((ChartEnums.NumberFormatType)null, 2, 0);
        }
        // Applied after the block above, so a PGSDK time scale overrides it with a date format, on
        // axis 4 for chart type 15 and on axis 2 otherwise.
        if (reportContext.usePGSDKTimeScaleAxis) {
            if (reportContext.chartType == 15) {
                this.setNumberFormatOptions(ChartEnums.NumberFormatType.DATE, 4, 0);
            }
            else {
                this.setNumberFormatOptions(ChartEnums.NumberFormatType.DATE, 2, 0);
            }
        }
        // Radar charts with riser type 1 lose the Y1 zero line, and every series gets a line width
        // of 1.5.
        if (reportContext.chartType == 3 && reportContext.riserType == 1) {
            this.chart.setY1ZeroLineDisplay(false);
            for (int i = 0; i < this.chart.getSeriesLooping(); ++i) {
                this.chart.setLineWidth(this.chart.getSeries(i), 1.5f);
            }
        }
        // Every chart gets place resize mode 2 on its current frame. Types 4 and 5 also get
        // 20-unit insets on all four sides.
        this.chart.setPlaceResize(this.chart.getCurrentFrame(), 2);
        if (reportContext.chartType == 4 || reportContext.chartType == 5) {
            this.chart.setTopInset(this.chart.getCurrentFrame(), 20);
            this.chart.setBottomInset(this.chart.getCurrentFrame(), 20);
            this.chart.setLeftInset(this.chart.getCurrentFrame(), 20);
            this.chart.setRightInset(this.chart.getCurrentFrame(), 20);
        }
    }
    
    public ChartEnums.DataLabelType getDataTextType() {
        ChartEnums.DataLabelType dataLabelType = ChartEnums.DataLabelType.NONE;
        // Any of the [Y], [X], [DATA] or [TIME] macros counts as a value, and [SERIES] as a label.
        // Both together give LABEL_AND_VALUE, and neither gives NONE.
        if (this.chart.dataTextTemplateMatchesMacro("[Y]") || this.chart.dataTextTemplateMatchesMacro("[X]") || this.chart.dataTextTemplateMatchesMacro("[DATA]") || this.chart.dataTextTemplateMatchesMacro("[TIME]")) {
            dataLabelType = ChartEnums.DataLabelType.VALUE;
        }
        if (this.chart.dataTextTemplateMatchesMacro("[SERIES]")) {
            if (dataLabelType == ChartEnums.DataLabelType.VALUE) {
                dataLabelType = ChartEnums.DataLabelType.LABEL_AND_VALUE;
            }
            else {
                dataLabelType = ChartEnums.DataLabelType.LABEL;
            }
        }
        return dataLabelType;
    }
    
    public ChartEnums.LegendLabelType getLegendLabelType() {
        // Codes 1 to 3 map to percentage, amount and custom. Every other code, 0 included, reads
        // as NONE.
        switch (this.chart.getLegendLabelType()) {
            case 1: {
                return ChartEnums.LegendLabelType.PERCENTAGE;
            }
            case 2: {
                return ChartEnums.LegendLabelType.AMOUNT;
            }
            case 3: {
                return ChartEnums.LegendLabelType.CUSTOM;
            }
            default: {
                return ChartEnums.LegendLabelType.NONE;
            }
        }
    }
    
    void setEstimateHasOneSeries(final boolean estimateHasOneSeries) {
        this.chart.setEstimateHasOneSeries(estimateHasOneSeries);
    }
    
    public int getMissingTextures() {
        return this.chart.getMissingTextures();
    }
    
    public void stampNewlyCreated() {
        this.chart.stampNewlyCreated();
    }

    /** The riser type of series number index. */
    public com.dranetor.reports.common.enums.chart.SeriesType getSeriesType(final int index) {
        return com.dranetor.reports.common.enums.chart.SeriesType.fromValue(this.chart.getSeries(index).seriesType);
    }

    public void setSeriesType(final com.dranetor.reports.common.enums.chart.SeriesType seriesType, final int index) {
        // Writes the enum's value straight into the series at that index; seriesType must be
        // non-null.
        this.chart.getSeries(index).seriesType = seriesType.getValue();
    }

    /**
     * Sets the colour mode. The renderer keeps one colour mode for the whole chart, so the element
     * type and axis only say which part the setting came from.
     */
    public void setColorMode(final com.dranetor.reports.common.enums.chart.ColorMode colorMode, final int elementType, final int axis) {
        this.chart.setColorMode(colorMode.getValue());
    }

    /** Lays the chart out for the given size; the result locates its parts. */
    public Detectiv calculate(final Graphics2D graphics2D, final Dimension dimension) {
        return this.createDetectiv(graphics2D, dimension);
    }

    public void draw(final Graphics2D graphics2D, final Detectiv detectiv) {
        this.paintDetectiv(graphics2D, detectiv);
    }

    /** The data cell (row = group, column = series) at the point x, y; null where no data is drawn. */
    public DataLocation findDataLocation(final Detectiv detectiv, final Rectangle rectangle, final int x, final int y) {
        final ChartHitResult hitResult = this.hitTest(detectiv, rectangle, x, y);
        if (hitResult == null) {
            return null;
        }
        final DataLocation location = new DataLocation();
        // hitTest has already exchanged the indices for object types 13 and 14, so row and column
        // here follow that order.
        location.rowIndex = hitResult.groupIndex;
        location.columnIndex = hitResult.seriesIndex;
        return location;
    }

    /**
     * Fills the chart from the data source, with the chart definition the context brings (or the
     * report object's own).
     */
    public void setData(final FieldValueSource fieldValueSource, final ChartObject chartObject, final ReportContext context, final UnlinkedObject unlinkedObject) {
        ChartDefinition definition = null;
        // A definition from the context wins over the chart object's, which wins over the report
        // object's graph data. With none of them, renderChart gets a null definition and returns
        // without changes. No color map is passed, so only style colors apply.
        if (context != null && context.hasChartDefinition()) {
            definition = context.getChartDefinition();
        }
        else if (chartObject != null) {
            definition = chartObject.getChartDefinition();
        }
        else if (unlinkedObject != null) {
            definition = unlinkedObject.getGraphData();
        }
        this.renderChart(fieldValueSource, null, definition, unlinkedObject);
    }

    /** Applies the context's chart type and its options. */
    public void setContext(final ReportContext context) {
        // applyChartType runs first, so applyChartOptions acts on the Perspective with its new
        // graph type already set.
        this.applyChartType(context);
        this.applyChartOptions(context);
    }
    
    static {
        // Runs once when the class loads, before any instance can log.
        logger = Logger.getLogger(com.dranetor.reports.reportdefinition.ChartInterface.class);
    }
}
