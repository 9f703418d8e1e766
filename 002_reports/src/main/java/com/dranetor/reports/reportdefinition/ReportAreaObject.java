/*
 * Displays the value of a field definition inside a paragraph, keeping that field in `formatting`
 * and its display format in `textFormat`. The constructors and copy helpers build or copy the
 * format properties and then pass the field to mergeFormatting, which is the only place
 * `formatting` is assigned. There are two serialization pairs: writeFontColour with
 * readFontColour, and writeElement with readBody. Each reader consumes fields in the order its
 * writer emits them. DELETED or FIELD_CLEARED change events detach the field.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.DocumentOption;

import java.awt.Color;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReportAreaObject extends ParagraphElement {
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition");


    /**
     * Null until mergeFormatting runs. readBody asserts it is still null, so readBody expects a
     * fresh object from the no-argument constructor.
     */
    private FieldDefinition2 formatting = null;
    /**
     * Null after the no-argument constructor until readBody or readFontColour sets it.
     * collectFonts and both writers use it without a null check.
     */
    private FieldProperties textFormat = null;

    // used when loading the element from a record stream
    ReportAreaObject() {
    }

    /**
     * The format is resolved from the parent's locale and the field's value, starting from default
     * FieldProperties. The field must be non-null, because its value is read before
     * mergeFormatting.
     */
    ReportAreaObject(ReportDefinitionView parent, FieldDefinition2 field, FontManager fman, ColorScheme scheme, Color defaultColour) {
        super(fman, scheme, defaultColour, 0);

        textFormat = FormatFactory.resolveFormat(parent.getLocale(), field.getValue(), new FieldProperties());
        mergeFormatting(field);
        Assert.check(textFormat != null);
        Assert.check(field != null);
    }

    /**
     * Wraps props through the FieldProperties copy constructor instead of keeping the caller's
     * instance.
     */
    ReportAreaObject(FieldDefinition2 field, FontColourProperties fontColourProperties, FieldProperties props) {
        super(fontColourProperties);

        Assert.check(field != null);

        textFormat = new FieldProperties(props);
        mergeFormatting(field);
    }

    static ReportAreaObject copy(ReportAreaObject source) {
        return copyWith(source, null, null);
    }

    /**
     * A null argument means the source's own properties are taken through copy constructors. Flags
     * are copied after construction because the constructor does not set them. The new object
     * merges the same field definition as the source.
     */
    static ReportAreaObject copyWith(ReportAreaObject source, FontColourProperties fontColourProperties, FieldProperties properties) {
        if (fontColourProperties == null) {
            FontColourProperties sourceProperties = source.getFontColourProperties();
            fontColourProperties = new FontColourProperties(sourceProperties);
        }

        if (properties == null) {
            properties = new FieldProperties(source.getTextFormat());
        }

        ReportAreaObject newObject = new ReportAreaObject(source.getFormatting(), fontColourProperties, properties);
        newObject.setFlags(source.getFlags());
        return newObject;
    }

    /**
     * Releases the field through mergeFormatting(null) before the parent's noop runs.
     */
    void noop() {
        mergeFormatting(null);
        super.noop();
    }

    public FieldDefinition2 getFormatting() {
        return formatting;
    }

    /**
     * `formatting` is replaced by whatever swapFieldReferences returns for the old and new field.
     * Passing null is how handleChange and noop detach the field.
     */
    void mergeFormatting(FieldDefinition2 field) {
        formatting = FieldDefinition2.swapFieldReferences(formatting, field, this);
    }

    public FieldProperties getTextFormat() {
        return textFormat;
    }

    void setTextFormat(FieldProperties textFormat) {
        this.textFormat = textFormat;
    }

    /**
     * Both property sets update their formulas against the given field. The null checks let this
     * run before either set exists.
     */
    void applyFormatting(FieldDefinition2 field) {
        if (getFontColourProperties() != null) {
            getFontColourProperties().updateFormulas(field);
        }
        if (textFormat != null) {
            textFormat.updateFormulas(field);
        }
    }

    String getText() {
        return "";
    }

    public int getKind() {
        return 2;
    }

    /**
     * Fonts from the parent, from the text format's visitor and from the field's dependencies all
     * go into the same set.
     */
    void collectFonts(Set fonts, TraversalContext ctx) {
        super.collectFonts(fonts, ctx);
        textFormat.applyVisitor(fonts, ctx);
        FieldDefinition2.buildDependencyFieldSet(formatting, fonts, ctx);
    }

    /**
     * Writes the text format, then the field, then one flag byte. readFontColour reads them back
     * in exactly this order.
     */
    void writeFontColour(ObjectWriter out) throws ReportException, SerializationException {
        super.writeFontColour(out);

        textFormat.serialize(out);
        formatting.writeFields(out);

        out.writeByte(getFlags());
    }

    /**
     * The text format is loaded between beginChange and endChange, and endChange runs in finally
     * even if loading throws. A CrystalException is rethrown as SerializationException. A
     * FormulaEvaluationException from endChange is only logged.
     */
    void readFontColour(RecordReader reader, ReportSection section) throws ReportException, SerializationException {
        super.readFontColour(reader, section);

        ReportDefinition doc = section.getDocument();
        ReportObjectFactory rof = (ReportObjectFactory)doc.getFormatProperties();
        boolean willChange = true;
        doc.beginChange();

        textFormat = new FieldProperties();
        try {
            textFormat.serializeWith(reader, rof);
        }
        catch (CrystalException e) {
            throw new SerializationException(e);
        }
        finally {
            try {
                doc.endChange(willChange);
            }
            catch (FormulaEvaluationException fee) {
                logger.error("Failed to notify report definition that we have finished changing", fee);
            }
        }

        // The field is read after the text format, matching the write order.
        FieldDefinition2 field = rof.readField(reader, section);
        mergeFormatting(field);

        setFlags(reader.readByte());
    }

    /**
     * Writes an opening header, then a field reference, a zero byte and the flags. Next come the
     * special flag, field index and field-kind code, then the font section and text format, and
     * finally a closing header.
     */
    protected void writeElement(ObjectWriter out, ReportDefinition doc)
        throws ReportException, SerializationException {

        // element record header
        out.writeHeader(196, 1792, 1);

        // The factory comes from the field's own data definition, so `formatting` must be set
        // before writing.
        ReportObjectFactory rof = (ReportObjectFactory)formatting.getDataDefinition();
        rof.writeFieldReference(formatting, out);

        // readBody reads this byte and discards it.
        out.writeByte(0);
        out.writeByte(getFlags());
        boolean isSpecial = rof.isSpecialFieldDef(formatting);
        int fieldIndex = rof.getFieldIndex(formatting);
        ObjectKind fieldKind = formatting.getFieldKind();
        out.writeBoolean(isSpecial);
        out.writeInt(fieldIndex);
        out.writeEnumCode(fieldKind.getCode());
        out.writeBlockEnd();

        super.writeFontSection(out, doc);
        textFormat.writeToStream(out, doc);

        // closing record header
        out.writeHeader(197, 1792, 0);

        out.writeBlockEnd();
    }

    /**
     * Builds an empty element and fills it from the record through readBody.
     */
    static ParagraphElement readParagraphElement(RecordReader reader, Paragraph parent, ReportDefinition doc)
        throws ReportException, SerializationException {
        ReportAreaObject newElem = new ReportAreaObject();
        newElem.readBody(reader, parent, doc);
        return newElem;
    }

    /**
     * A record may end early, so the remaining() checks make the flags and the special-field
     * triple optional. For example, if the record ends right after the zero byte, the flags stay
     * unchanged and the field from resolveField is kept.
     */
    protected void readBody(RecordReader reader, Paragraph parent, ReportDefinition doc)
        throws ReportException, SerializationException {
        Assert.check(formatting == null);
        Assert.check(doc != null);

        ReportObjectFactory rof = (ReportObjectFactory)doc.getFormatProperties();
        FieldDefinition2 field = rof.resolveField(reader);
        mergeFormatting(field);
        reader.readByte();
        if (reader.remaining()>0){
          setFlags(reader.readByte());
        }

        if (reader.remaining()>0){
          boolean isSpecial = reader.readBoolean();
          int fieldIndex = reader.readInt();
          int rawKind = reader.readEnumCode();
          // a special field replaces the one read above only if it can be found
          if(isSpecial){
            // The group type comes from the stored code and the index picks the field. When no
            // match is found, the field resolved earlier stays in place.
            FieldDefinition2 groupNameField = rof.findGroupNameField(GroupType.fromCode(rawKind), fieldIndex);
            if (groupNameField != null) {
                mergeFormatting(groupNameField);
            }
          }
        }
        reader.endRecord();

        super.readFontColourBlock(reader, doc);

        // The text format is created using the value of the current field, which may be the
        // special field merged above.
        textFormat = FieldProperties.createFromStream(reader, doc, formatting.getValue());
        Assert.check(textFormat != null);
        // A system-default format is re-resolved for the document's locale, but only if
        // resolveField returned a field.
        if (textFormat.isSystemDefaultFormatting() && field != null) {
            this.textFormat = FormatFactory.resolveWithFallback(doc.getLocale(), formatting.getValue(), this.textFormat);
        }

        this.applyFormatting(formatting);

        // If either property set holds a formula, the document is marked as containing formulas.
        if (getFontColourProperties().hasAnyFormula() || textFormat.hasAnyFormula()) {
           doc.getOptions().setOption(DocumentOption.HAS_FORMULAS, true);
        }

        // Verifies the closing record header before the record is ended.
        reader.checkHeader(197, 1792, 101);
        reader.endRecord();
    }


    public void onEvent(Object entity, ChangeEvent message, Object state) {
        handleChange(message, state);
    }

    /** The formatting field was deleted or cleared: the element lets go of it (as a field object does). */
    void handleChange(ChangeEvent message, Object state) {
        if (message == ChangeEvent.DELETED || message == ChangeEvent.FIELD_CLEARED) {
            mergeFormatting(null);
        }
    }

    void applyRuntimeFormat(ReportSection subrpt) {
        // Runs only for a summary field with a source. The summary is resolved through the
        // subreport document's read context, and the result replaces the current field.
        if (subrpt != null && formatting != null && formatting.isSummary2() && ((SummaryField2)formatting).getSource() != null) {
            ReadContext readCtx = subrpt.getDocument().getFormatProperties();
            SummaryField2 summary = (SummaryField2)formatting;
            FieldDefinition2 field = readCtx.resolveSummary(summary);
            mergeFormatting(field);
        }
    }

    void onEvent(Object eventState) {
        super.onEvent(eventState);
    }

    void onChange(Object reference) {
        super.onChange(reference);
    }


    /** The text style flags of the element's run (= getFlags, as ReportElementBuilder.addText takes them). */
    public int getTextStyle() {
        return getFlags();
    }
}
