/*
 * Base for the elements of a paragraph, each holding a FontColourProperties and an int of flags.
 * Font and colour can be written and read in two forms: serialize/serializeWith, through
 * writeFontColour and readFontColour, or the block record, through writeFontSection and
 * readFontColourBlock. readParagraphElement reads the next header and hands off to TextObject for
 * type 194 or ReportAreaObject for type 196, rejecting any other type.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ModelObject;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;
import java.util.Set;

public abstract class ParagraphElement extends ModelObject implements ReportElement
{

    //-------------------------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------------------------

    private FontColourProperties fontColour = null;
    private int flags = 0;



    //-------------------------------------------------------------------------------------------
    // Life Cycle
    //-------------------------------------------------------------------------------------------

    protected ParagraphElement() {
    }

    protected ParagraphElement(FontColourProperties fontColour) {
        this(fontColour, 0);
    }

    protected ParagraphElement(FontColourProperties fontColour, int flags) {
        this.fontColour = fontColour;
        this.flags = flags;
    }

    /**
     * The element builds its own properties from the font and colour: a null font leaves the
     * Verdana defaults in place, and a null colour throws IllegalArgumentException.
     */
    protected ParagraphElement(FontManager bitmapFormatter, ColorScheme font, Color colour, int flags) {
        this.fontColour = new FontColourProperties(bitmapFormatter, font, colour);
        this.flags = flags;
    }
    
    void noop() {}
    
    abstract String getText();

    public abstract int getKind();



    //-------------------------------------------------------------------------------------------
    // Operations
    //-------------------------------------------------------------------------------------------
    public FontColourProperties getFontColourProperties() {
        // Elements made with the no-argument constructor have no properties until a setter or
        // reader supplies them, and calling this before then fails the assertion.
        CommonUtil.Assert.isTrue(this.fontColour != null);
        return this.fontColour;
    }



    //-------------------------------------------------------------------------------------------
    // Public OO API
    //-------------------------------------------------------------------------------------------

    protected void setFontColourProperties(FontColourProperties fontColour) {
        this.fontColour = fontColour;
    }

    protected void setColour(Color colour) {
        // Delegates to the properties, which reject a null colour.
        this.fontColour.setColour(colour);
    }


    public int getFlags() {
        return this.flags;
    }

    protected void setFlags(int flags) {
        this.flags = flags;
    }

    protected boolean isEmptyTextElement(ParagraphElement element) {
        // Only a TextObject with empty text counts as empty; any other element, and null, gives
        // false.
        if(element instanceof TextObject)
            return ((TextObject)element).getText().length() == 0;
        return false;
    }

    void collectFonts(Set fonts, TraversalContext tc) {
        this.fontColour.applyVisitor(fonts, tc);
    }

    void writeFontColour(ObjectWriter writer) throws ReportException, SerializationException {
        this.fontColour.serialize(writer );
    }

    void readFontColour(RecordReader reader, ReportSection parent ) throws ReportException, SerializationException {

        ReportDefinition reportDef = parent.getDocument();
        ReportObjectFactory f = (ReportObjectFactory) reportDef.getObjectFactory();
        // A fresh properties object with defaults replaces any existing one before the stream
        // values overwrite it.
        this.fontColour = new FontColourProperties(reportDef.getFontManager());

        // Only a ReportAreaObject reads inside a pushed section. The finally block pops it whether
        // or not the read succeeds, and a FormulaEvaluationException from the pop is turned into a
        // ReportException.
        boolean needContext = this instanceof ReportAreaObject;
        if (needContext)
            reportDef.pushSection();
        try {
            // The object factory is passed as the read context, which serializeWith requires to be
            // non-null.
            this.fontColour.serializeWith(reader, f);
        }
        finally {
            try {
                if (needContext)
                    reportDef.popSection(true);
            }
            catch (FormulaEvaluationException fee) {
                throw new ReportException(ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
            }
        }
    }

    abstract void writeElement(ObjectWriter objectWriter, ReportDefinition reportDef) throws ReportException, SerializationException;
    
    protected void writeFontSection(ObjectWriter writer, ReportDefinition reportDef) throws ReportException, SerializationException
    {
        CommonUtil.Assert.isTrue(this.fontColour != null);
        // Writes the block record form that readFontColourBlock reads back.
        this.fontColour.writeRecord(writer,reportDef);
    }

    static ParagraphElement readParagraphElement(RecordReader f, Paragraph paragraph, ReportDefinition reportDef)
    throws ReportException, SerializationException {
        CommonUtil.Assert.isTrue(paragraph != null);

        ParagraphElement paragraphElement = null;
        // The header's type selects the reader for the element that follows.
        int headerID = f.readHeader(null).type;
        switch(headerID) {
            case 194:
                paragraphElement = TextObject.readParagraphElement(f, paragraph, reportDef);
                break;
            case 196:
                paragraphElement = ReportAreaObject.readParagraphElement(f, paragraph, reportDef);
                break;
            default:
                CommonUtil.Assert.isTrue(false , "InvalidParagraphElement");  //$NON-NLS-1$
                throw new com.dranetor.reports.common.ReportException(
                    com.dranetor.reports.reportdefinition.ReportDefinitionResources.getFactory(), "InvalidParagraphElement");
        }


        return paragraphElement;
    }

    protected void readFontColourBlock(RecordReader f, ReportDefinition reportDef) throws ReportException, SerializationException
    {
        // Must be called at most once, on an element that has no properties yet. readRecord builds
        // a new object with defaults and then reads the record into it.
        CommonUtil.Assert.isTrue(this.fontColour == null, "Failed Assert: fontColour == null");
        this.fontColour = FontColourProperties.readRecord(f, reportDef);
    }

    public void onEvent(Object model,ChangeEvent ev,Object attrName)
    {
    }

    void onEvent(Object model)
    {

    }

    void onChange(Object debug)
    {

    }

    /** The element's length in characters (getKind: a run's text length, 0 for a marker). */
    public int getLength()
    {
        return getKind();
    }
}
