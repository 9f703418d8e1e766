package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;

/**
 * Field definition that carries the formatting of an OLAP grid summary field.
 */
public class OlapGridSummaryFieldFormat extends FieldDefinition2 {

    /**
     * Resource key for the field's display name.
     */
    private static final String OLAP_FORMAT_KEY = "OLAPGRID_SUMMARYFIELD_FORMAT";





    /**
     * @param fieldManager
     */
    OlapGridSummaryFieldFormat(FieldManager fieldManager) {
        super((FieldManagerBase)fieldManager);
        // The name is loaded in the locale of the field manager's definition view.
        this.name = ReportDefinitionResources.loadString(fieldManager.getDefinitionView().getLocale(), OLAP_FORMAT_KEY);
        this.valueType = ValueType.OLAP_SUMMARY;
        this.sizeInBytes = 8;
    }






    /**
     * Determines if this field is an OLAP grid summary. This will be <code>true</code>.
     *
     * @return <code>true</code>.
     */
    public boolean isOlapGridSummary() {
        return true;
    }





    /**
     * Constructs an aggregate format entry
     *
     * @param reader The stream from which the new aggregate will be read.
     * @param fieldManager
     * @return A valid aggregate format instance.
     * @throws SerializationException If a caller has a problem reading from the
     *      underlying reader.
     * @throws ReportException If an unexpected error occurs.
     */
    static OlapGridSummaryFieldFormat create(RecordReader reader,
                                             FieldManager fieldManager) throws SerializationException, ReportException {
        // The constructor sets defaults first; readFields then overwrites them from the stream.
        OlapGridSummaryFieldFormat fld = new OlapGridSummaryFieldFormat(fieldManager);
        fld.readFields(reader);
        return fld;
   }






    /**
     * Reads the contents of the aggregate format, when loading a report
     * definition from a stream.
     *
     * @param reader The stream from which to read.
     * @throws SerializationException If a caller has a problem reading from the
     *      underlying reader.
     * @throws ReportException If an unexpected error occurs.
     */
    void readFields(RecordReader reader) throws SerializationException, ReportException {
        // The superclass fields are read inside their own record, and endRecord must close it
        // after they are read.
        reader.startRecord(125, 1792, 101);
        super.readFields(reader);
        reader.endRecord();
    }


}
