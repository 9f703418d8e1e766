package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a set of properties in internal file format.
 */
class PropertiesStore {

    /**
     * Serialized properties.
     */
    private InputStream storedProperties = null;





    /**
     * Clears the last stored properties.
     */
    public void clearStoredProperties() {
        // After this, loadProperties fails its assertion until storeProperties runs again.
        storedProperties = null;
    }





    /**
     * Serialize <code>properties</code> for deferred loading by a later call to
     * {@link #loadProperties(ReportDefinitionView, String)}.
     *
     * @param properties The properties to store.
     * @param errorContext A context to include in any errors
     * @throws ReportModificationException if anything goes wrong
     * @throws ReportException if anything goes wrong
     * @throws SerializationException if anything goes wrong
     */
    void storeProperties(FormatProperties properties, String errorContext) throws ReportModificationException,
                                                                                  ReportException,
                                                                                  SerializationException  {

        // Serialize properties
        MemoryStream memStream = new MemoryStream();
        // Store and load build the writer and the reader with the same second argument. Keep the
        // two equal, or the stored bytes will not read back.
        ObjectWriter reportWriter = new StreamRecordWriter(memStream, 1792);
        // Determine properties type code
        FormatType formatType = FormatType.typeOf(properties);
        // typeOf returns UNKNOWN only for a class it does not list. Such properties could not be
        // rebuilt on load, so they are refused here.
        Assert.check(formatType != FormatType.UNKNOWN);
        // The type code goes first and the payload second, which is the order
        // loadPropertiesFromStream reads them. storedProperties is replaced only after both writes
        // succeed.
        try {
            // Write out properties type code
            reportWriter.writeFormatCode(formatType.getCode());
            // Write out properties payload
            properties.serialize(reportWriter);
            // Get resulting bytes
            storedProperties = memStream.toInputStream();
        }
        catch (IOException e) {
            // I/O failures are reported with the caller's errorContext and the name of this
            // operation.
            String[] args = { errorContext, "storeProperties" };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "ReportModificationError2",
                                                  args);
        }
        finally {
            // The writer is released before the memory stream it wraps is closed.
            if (reportWriter != null) {
                reportWriter.release();
            }
            // An exception thrown while closing replaces any exception already leaving the try
            // block.
            try {
                if (memStream != null) {
                    memStream.close();
                }
            }
            catch (IOException e) {
                String[] args = { errorContext, "storeProperties" };
                throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                      "ReportModificationError2",
                                                      args);
            }
        }
    }





    /**
     * Loads ("deserialises") the bytes produced by {@link #storeProperties(FormatProperties, String)}.
     *
     * @param inStream Stream to read from.
     * @param definition The report whose earlier collection of format
     *      properties are examined.
     * @param errorContext A context to include in any errors
     * @throws ReportModificationException if anything goes wrong
     * @throws ReportException if anything goes wrong
     * @throws SerializationException if anything goes wrong
     */
    private FormatProperties loadPropertiesFromStream(InputStream inStream,
                                                      ReportDefinitionView definition,
                                                      String errorContext) throws ReportModificationException,
                                                                                  ReportException,
                                                                                  SerializationException  {

        // Ensure stream is at beginning
        try {
            // Rewinds the stored stream so that the type code is the first thing read.
            inStream.reset();
        }
        catch (IOException e) {
            String[] args = { errorContext, "loadProperties" };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                  "ReportModificationError2",
                                                  args);
        }

        // Read serialized properties
        RecordReader reportReader = new StreamRecordReader(inStream, 1792);
        FormatProperties returnedProperties = null;
        try {
            // Read properties type code
            FormatType formatType = FormatType.fromCode(reportReader.readFormatType());
            // Read properties payload
            returnedProperties = FormatType.createProperties(formatType, definition);
            // FormatType defines no equals, so this compares identity. It holds because fromCode
            // and typeOf both return the shared constants. It also fails if the order of typeOf's
            // instanceof tests maps the fresh instance to a different type.
            Assert.check(FormatType.typeOf(returnedProperties).equals(formatType));
            // The payload is read against the report's current format properties.
            returnedProperties.serializeWith(reportReader, definition.getFormatProperties());
        }
        finally {
            // The stored stream is closed after every load, while storedProperties still refers to
            // it.
            if (reportReader != null) {
                reportReader.release();
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            }
            catch (IOException e) {
                String[] args = { errorContext, "loadProperties" };
                throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                      "ReportModificationError2",
                                                      args);
            }
        }
        // Done
        return returnedProperties;
    }





    /**
     * Loads ("deserialises") the bytes produced by {@link #storeProperties(FormatProperties, String)}.
     *
     * @param definition The report whose earlier collection of format
     *      properties are examined.
     * @param errorContext A context to include in any errors
     * @throws ReportModificationException if anything goes wrong
     * @throws ReportException if anything goes wrong
     * @throws SerializationException if anything goes wrong
     */
    FormatProperties loadProperties(ReportDefinitionView definition,
                                    String errorContext) throws ReportModificationException,
                                                                ReportException,
                                                                SerializationException  {

        // definition is needed both to construct the properties and as the read context.
        // storedProperties is set only by storeProperties.
        Assert.check(definition != null && storedProperties != null);
        return loadPropertiesFromStream(storedProperties, definition, errorContext);
    }





    /**
     * Type of a specific properties object.
     */
    static final class FormatType {

        /** Code constants, mutually exclusive, each corresponding with a static member. */
        static final int CODE_MINUS_ONE = -1;
        /**
         * These codes are written into the stored bytes and mapped back by fromCode and
         * createProperties. Each code must stay unique, and the constants, fromCode and
         * createProperties must agree.
         */
        static final int CODE_0 = 0;
        static final int CODE_1 = 1;
        static final int CODE_2 = 2;
        static final int CODE_3 = 3;
        static final int CODE_4 = 4;
        static final int CODE_5 = 5;
        static final int CODE_6 = 6;
        static final int CODE_7 = 7;
        static final int CODE_8 = 8;
        static final int CODE_9 = 9;
        static final int CODE_10 = 10;
        static final int CODE_11 = 11;
        static final int CODE_12 = 12;

        /** Unknown type. */
        static final FormatType UNKNOWN = new FormatType(CODE_MINUS_ONE);

        /** Concrete types, each corresponding to a subclass of FormatProperties. */
        static final FormatType ADORNMENT = new FormatType(CODE_0);
        static final FormatType BOOLEAN = new FormatType(CODE_1);
        static final FormatType KIND_2 = new FormatType(CODE_2);
        static final FormatType FIELD = new FormatType(CODE_3);
        static final FormatType FONT_COLOUR = new FormatType(CODE_4);
        static final FormatType NUMERIC = new FormatType(CODE_5);
        static final FormatType REPORT_OBJECT = new FormatType(CODE_6);
        /**
         * RESERVED has a code and fromCode maps it, but typeOf never returns it and
         * createProperties has no case for it.
         */
        static final FormatType RESERVED = new FormatType(CODE_7);
        static final FormatType SECTION = new FormatType(CODE_8);
        static final FormatType STRING_FIELD = new FormatType(CODE_9);
        static final FormatType SUBREPORT = new FormatType(CODE_10);
        static final FormatType TIME = new FormatType(CODE_11);
        static final FormatType DATE_TIME = new FormatType(CODE_12);

        /** Code for this type (one of those static members above). */
        private int typeCode = CODE_MINUS_ONE;





        /**
         * Constructs a format type.
         *
         * @param code Type code.
         */
        private FormatType(int code) {
            this.typeCode = code;
        }





        /**
         * Determines format type for <code>code</code>.
         *
         * @param code A type code.
         * @return A suitable FormatType built with that <code>code</code>.
         */
        static final FormatType fromCode(int code) {

             switch (code) {
                case CODE_MINUS_ONE :
                    return UNKNOWN;
                case CODE_0 :
                    return ADORNMENT;
                case CODE_1 :
                    return BOOLEAN;
                case CODE_2 :
                    return KIND_2;
                case CODE_3 :
                    return FIELD;
                case CODE_4 :
                    return FONT_COLOUR;
                case CODE_5 :
                    return NUMERIC;
                case CODE_6 :
                    return REPORT_OBJECT;
                case CODE_7 :
                    return RESERVED;
                case CODE_8 :
                    return SECTION;
                case CODE_9 :
                    return STRING_FIELD;
                case CODE_10 :
                    return SUBREPORT;
                case CODE_11 :
                    return TIME;
                case CODE_12 :
                    return DATE_TIME;
            }
            // An unlisted code asserts and then yields a new FormatType that is identical to none
            // of the constants.
            Assert.check(false);
            return new FormatType(code);
        }





        /**
         * Determines the format type of <code>properties</code>.
         *
         * @param properties Properties whose type is sought.
         * @return A suitable FormatType.
         */
        static final FormatType typeOf(FormatProperties properties) {
            // Tests run in order and the first match wins. A listed class that extends another
            // listed class must be tested before it, which is why the date and date-time checks
            // come ahead of FieldProperties.
            if (properties instanceof AdornmentProperties) {
                return ADORNMENT;
            }
            if (properties instanceof BooleanFieldProperties) {
                return BOOLEAN;
            }
            if (properties instanceof DateFieldProperties) {
                return KIND_2;
            }
            if (properties instanceof DateTimeFieldProperties) {
                return DATE_TIME;
            }
            if (properties instanceof FieldProperties) {
                return FIELD;
            }
            if (properties instanceof FontColourProperties) {
                return FONT_COLOUR;
            }
            if (properties instanceof NumericFieldProperties) {
                return NUMERIC;
            }
            if (properties instanceof ReportObjectProperties) {
                return REPORT_OBJECT;
            }
            if (properties instanceof SectionProperties) {
                return SECTION;
            }
            if (properties instanceof StringFieldProperties) {
                return STRING_FIELD;
            }
            if (properties instanceof SubreportProperties) {
                return SUBREPORT;
            }
            if (properties instanceof TimeFieldProperties) {
                return TIME;
            }
            // Any FormatProperties subclass not listed above ends here as UNKNOWN.
            Assert.checkWithMessage(false, "format properties not handled");
            return UNKNOWN;
        }





        /**
         * Creates properties instance of type <code>type</code>.
         *
         * @param type Type of properties instance desired.
         * @return fresh properties.
         */
        static final FormatProperties createProperties(FormatType type, ReportDefinitionView definition) {

             // Only codes with a concrete class are built. UNKNOWN, RESERVED and unlisted codes
             // reach the assertion and give null.
             switch (type.getCode()) {
                case CODE_0 :
                    return new AdornmentProperties();
                case CODE_1 :
                    return new BooleanFieldProperties();
                case CODE_2 :
                    return new DateFieldProperties();
                case CODE_3 :
                    return new FieldProperties();
                case CODE_4 :
                    // Only font/colour properties use the report's font manager, so definition
                    // must be non-null for this code.
                    FontManager fontManager = definition.getFontManager();
                    return new FontColourProperties(fontManager);
                case CODE_5 :
                    return new NumericFieldProperties();
                case CODE_6 :
                    return new ReportObjectProperties();
                case CODE_8 :
                    return new SectionProperties();
                case CODE_9 :
                    return new StringFieldProperties();
                case CODE_10 :
                    return new SubreportProperties();
                case CODE_11 :
                    return new TimeFieldProperties();
                case CODE_12 :
                    return new DateTimeFieldProperties();
            }
            Assert.check(false);
            return null;
        }





        /**
         * Gets the internal code for this type.
         *
         * @return Code.
         */
        int getCode() {
            return typeCode;
        }

    }

}
