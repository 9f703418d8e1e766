/*
 * Holds a field's formatting state: two boolean flags stored by key in the base class
 * (suppressIfDuplicate, which also carries a formula under the same key, and
 * systemDefaultFormatting) plus seven nested property objects, one per value type. The nested
 * objects travel together through copying, formula maintenance, substitution, equality and two
 * stream formats. serialize and serializeWith write and read every present nested object behind a
 * presence flag, while writeToStream and readFromStream use numbered records and, on reading, take
 * only the nested objects that the value type's code selects. resolveLocalized and
 * withSubstitutions may return this object itself or another instance, so callers must use the
 * returned object.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import com.dranetor.reports.common.value.ValueType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Formatting properties of a field, together with the nested property
 * objects for the different value types.
 */
public class FieldProperties extends FormatProperties
{
    // property keys
    /** property key for {@link #isSuppressIfDuplicate} method */
    public static final String SUPPRESS_IF_DUPLICATE = "suppressIfDuplicate";
    /** property key for {@link #isSystemDefaultFormatting()} method */
    public static final String SYSTEM_DEFAULT_FORMATTING = "systemDefaultFormatting";


    // nested property objects
    private NumericFieldProperties textProperties;
    /**
     * Every constructor that does not take a source creates all seven nested objects, so in those
     * instances the null checks in the methods below never skip anything.
     */
    private NumericFieldProperties fontProperties;
    private BooleanFieldProperties borderProperties;
    private DateFieldProperties paragraphProperties;
    private TimeFieldProperties lineProperties;
    private DateTimeFieldProperties hyperlinkProperties;
    private StringFieldProperties stringFieldProperties;


    /**
     * all property names for this section
     */
    public static final Set ALL_PROPERTY_NAMES = new HashSet();
    /**
     * getPropertyNames hands out this one shared set, which holds only the two flag keys, not the
     * nested objects.
     */
    static
    {
        // These keys are also the names that getPropertyType reports as FOUND.
        ALL_PROPERTY_NAMES.add(SUPPRESS_IF_DUPLICATE);
        ALL_PROPERTY_NAMES.add(SYSTEM_DEFAULT_FORMATTING);
    }

    /**
     * Reports Engine initiated creation - used for de-serialization.
     */
    public FieldProperties()
    {
        // Delegating with true means a de-serialized instance starts with suppressIfDuplicate
        // false and systemDefaultFormatting true until the stream overwrites them.
        this(true);
    }

    /**
     * Reports Engine initiated creation.
     */
    public FieldProperties(boolean defaultGroup)
    {
        // The nested objects are created whatever defaultGroup is, so only the two flags depend on
        // it.
        textProperties = new NumericFieldProperties();
        fontProperties = new NumericFieldProperties();
        borderProperties = new BooleanFieldProperties();
        paragraphProperties = new DateFieldProperties();
        lineProperties = new TimeFieldProperties();
        hyperlinkProperties = new DateTimeFieldProperties();
        stringFieldProperties = new StringFieldProperties();

        // With false, neither flag is set here, so their values are whatever the base class's
        // getBoolean yields for a key that was never set.
        if(defaultGroup)
        {
            setSuppressIfDuplicate(false);
            setSystemDefaultFormatting(true);
        }
    }

    /**
     * Takes the given nested objects by reference rather than copying them, so the caller and this
     * instance share them afterwards.
     */
    public FieldProperties(boolean suppressIfDuplicate, boolean systemDefaultFormatting,
            NumericFieldProperties textProps, NumericFieldProperties fontProps,
            BooleanFieldProperties borderProps, DateFieldProperties paragraphProps,
            TimeFieldProperties lineProps, DateTimeFieldProperties hyperLinkProps,
            StringFieldProperties stringFieldProps)
    {
        setSuppressIfDuplicate(suppressIfDuplicate);
        setSystemDefaultFormatting(systemDefaultFormatting);

        // Each null argument is replaced by a fresh default object, so after this constructor all
        // seven nested fields are non-null.
        if (textProps != null)
            textProperties = textProps;
        else
            textProperties = new NumericFieldProperties();

        if (fontProps != null)
            fontProperties = fontProps;
        else
            fontProperties = new NumericFieldProperties();

        if (borderProps != null)
            borderProperties = borderProps;
        else
            borderProperties = new BooleanFieldProperties();

        if (paragraphProps != null)
            paragraphProperties = paragraphProps;
        else
            paragraphProperties = new DateFieldProperties();

        if (lineProps != null)
            lineProperties = lineProps;
        else
            lineProperties = new TimeFieldProperties();

        if (hyperLinkProps != null)
            hyperlinkProperties = hyperLinkProps;
        else
            hyperlinkProperties = new DateTimeFieldProperties();

        if (stringFieldProps != null)
            stringFieldProperties = stringFieldProps;
        else
            stringFieldProperties = new StringFieldProperties();
    }

    /**
     * Creates a copy of the passed in object with deep copies of nested properties
     * objects.
     * @param source The object to copy.
     */
    public FieldProperties(FieldProperties source)
    {
        this(source, true);
    }

    private FieldProperties(FieldProperties source, boolean deep)
    {
        // A deep copy copies the base-class values; a shallow one finds them through the parent
        // that withSubstitutions sets. The nested objects are then either copied (deep) or shared
        // with source (shallow). In a shallow copy, a change to a nested object shows in both
        // instances. withSubstitutions relies on the shallow form and then replaces the nested
        // objects it re-derived.
        assignFrom(source);
        // create new properties objects
        if (deep)
        {
            // copyFrom runs only on the deep path; the shallow path gets the base-class values
            // through the parent that withSubstitutions sets after construction.
            copyFrom(source);
            // Each nested type's copy constructor gives the new instance its own objects, so later
            // edits to either instance stay separate.
            textProperties = new NumericFieldProperties(source.textProperties);
            fontProperties = new NumericFieldProperties(source.fontProperties);
            borderProperties = new BooleanFieldProperties(source.borderProperties);
            paragraphProperties = new DateFieldProperties(source.paragraphProperties);
            lineProperties = new TimeFieldProperties(source.lineProperties);
            hyperlinkProperties = new DateTimeFieldProperties(source.hyperlinkProperties);
            stringFieldProperties = new StringFieldProperties(source.stringFieldProperties);
        }
        else
        {
            textProperties = source.textProperties;
            fontProperties = source.fontProperties;
            borderProperties = source.borderProperties;
            paragraphProperties = source.paragraphProperties;
            lineProperties = source.lineProperties;
            hyperlinkProperties = source.hyperlinkProperties;
            stringFieldProperties = source.stringFieldProperties;
        }
    }

    /**
     * Takes over the nested property objects of the model (shared, not copied): withSubstitutions
     * then replaces the ones it re-derived, the copy constructor replaces them with copies.
     */
    void assignFrom(FormatProperties model)
    {
        // Any model that is not a FieldProperties fails this cast with a ClassCastException.
        FieldProperties other = (FieldProperties) model;
        textProperties = other.textProperties;
        fontProperties = other.fontProperties;
        borderProperties = other.borderProperties;
        paragraphProperties = other.paragraphProperties;
        lineProperties = other.lineProperties;
        hyperlinkProperties = other.hyperlinkProperties;
        stringFieldProperties = other.stringFieldProperties;
    }

    /**
     * Implementation of
     * {@link com.dranetor.reports.reportdefinition.FormatProperties#getPropertyNames() getPropertyNames()}
     */
    final Set getPropertyNames()
    {
        // Returns the shared static set itself, so every instance reports the same two names.
        return ALL_PROPERTY_NAMES;
    }

    /**
     * A null propertyName throws NullPointerException at the first equals call; any name other
     * than the two keys, including a nested object's name, gives NOT_FOUND.
     */
    public PropertyKind getPropertyType(String propertyName)
    {
        if (propertyName.equals(FieldProperties.SUPPRESS_IF_DUPLICATE) ||
                propertyName.equals(FieldProperties.SYSTEM_DEFAULT_FORMATTING))

            return PropertyKind.FOUND;

        return PropertyKind.NOT_FOUND;
    }

    public boolean isSuppressIfDuplicate()
    {
        // Reads the flag from the base class's keyed storage under SUPPRESS_IF_DUPLICATE, the same
        // key that its formula is stored under.
        return getBoolean(SUPPRESS_IF_DUPLICATE);
    }

    /**
     * Package-private, so outside the package this flag changes only through construction or the
     * stream readers.
     */
    void setSuppressIfDuplicate(boolean suppressIfDuplicate)
    {
        setBoolean(SUPPRESS_IF_DUPLICATE, suppressIfDuplicate);
    }

    public boolean isSystemDefaultFormatting()
    {
        return getBoolean(SYSTEM_DEFAULT_FORMATTING);
    }

    void setSystemDefaultFormatting(boolean systemDefaultFormatting)
    {
        setBoolean(SYSTEM_DEFAULT_FORMATTING, systemDefaultFormatting);
    }

    /**
     * The formula and the boolean share the SUPPRESS_IF_DUPLICATE key but are read through
     * different base-class accessors, getFormula and getBoolean.
     */
    public Formula getSuppressIfDuplicateFormula()
    {
        return getFormula(SUPPRESS_IF_DUPLICATE);
    }

    void setSuppressIfDuplicateFormula(Formula suppressDuplicateFormula)
    {
        setFormula(SUPPRESS_IF_DUPLICATE, suppressDuplicateFormula);
    }


    /**
     * The getters return the live nested objects, so edits through them change this instance, and
     * also any shallow copy made by withSubstitutions that still shares the object.
     */
    public NumericFieldProperties getTextProperties()
    {
        return textProperties;
    }

    public NumericFieldProperties getFontProperties()
    {
        return fontProperties;
    }

    public BooleanFieldProperties getBorderProperties()
    {
        return borderProperties;
    }

    public DateFieldProperties getParagraphProperties()
    {
        return paragraphProperties;
    }

    public TimeFieldProperties getLineProperties()
    {
        return lineProperties;
    }

    public DateTimeFieldProperties getHyperlinkProperties()
    {
        return hyperlinkProperties;
    }

    public StringFieldProperties getStringFieldProperties()
    {
        return stringFieldProperties;
    }


    // Update functions

    /**
     * Update the FieldDefinition references in this object's formulas.
     */
    void updateFormulas(FieldDefinition2 targetField)
    {
        // The base class's own formulas are updated first, then each non-null nested object in the
        // fixed order text, font, border, paragraph, line, hyperlink, string.
        super.updateFormulas(targetField);

        if (textProperties != null)
            textProperties.updateFormulas(targetField);
        if (fontProperties != null)
            fontProperties.updateFormulas(targetField);
        if (borderProperties != null)
            borderProperties.updateFormulas(targetField);
        if (paragraphProperties != null)
            paragraphProperties.updateFormulas(targetField);
        if (lineProperties != null)
            lineProperties.updateFormulas(targetField);
        if (hyperlinkProperties != null)
            hyperlinkProperties.updateFormulas(targetField);
        if (stringFieldProperties != null)
            stringFieldProperties.updateFormulas(targetField);
    }

    /**
     * Refreshes the formulas of this object and of all nested property objects.
     */
    void refreshFormulas(ReportObject target)
    {
        // Same order as updateFormulas: the base class first, then each nested object that is not
        // null.
        super.refreshFormulas(target);

        if (textProperties != null)
            textProperties.refreshFormulas(target);
        if (fontProperties != null)
            fontProperties.refreshFormulas(target);
        if (borderProperties != null)
            borderProperties.refreshFormulas(target);
        if (paragraphProperties != null)
            paragraphProperties.refreshFormulas(target);
        if (lineProperties != null)
            lineProperties.refreshFormulas(target);
        if (hyperlinkProperties != null)
            hyperlinkProperties.refreshFormulas(target);
        if (stringFieldProperties != null)
            stringFieldProperties.refreshFormulas(target);
    }

    /**
     * Calls a visitor object's applyVisitor method on all internal formulas.
     */
    public void applyVisitor(Set visitedFormulas,
            TraversalContext visitorContext)
    {
        // The same visitedFormulas set is passed to the base class and to every nested object, so
        // all of them share one record of the formulas already visited.
        super.applyVisitor(visitedFormulas, visitorContext);

        if (textProperties != null)
            textProperties.applyVisitor(visitedFormulas, visitorContext);
        if (fontProperties != null)
            fontProperties.applyVisitor(visitedFormulas, visitorContext);
        if (borderProperties != null)
            borderProperties.applyVisitor(visitedFormulas, visitorContext);
        if (paragraphProperties != null)
            paragraphProperties.applyVisitor(visitedFormulas, visitorContext);
        if (lineProperties != null)
            lineProperties.applyVisitor(visitedFormulas, visitorContext);
        if (hyperlinkProperties != null)
            hyperlinkProperties.applyVisitor(visitedFormulas, visitorContext);
        if (stringFieldProperties != null)
            stringFieldProperties.applyVisitor(visitedFormulas, visitorContext);
    }

    /**
     * Returns true if this object or any of the nested property objects has
     * formula changes.
     */
    public boolean hasFormulaChanges()
    {
        // Short-circuits: if the base class already reports changes, the nested objects are not
        // asked.
        return super.hasFormulaChanges() || hasAnyChildProperties();
    }

    /**
     * Stops at the first nested object reporting formula changes; withSubstitutions uses this
     * result to decide whether the nested objects need re-deriving.
     */
    private boolean hasAnyChildProperties()
    {
        return
            (textProperties != null && textProperties.hasFormulaChanges()) ||
            (fontProperties !=  null && fontProperties.hasFormulaChanges()) ||
            (borderProperties !=  null && borderProperties.hasFormulaChanges()) ||
            (paragraphProperties !=  null && paragraphProperties.hasFormulaChanges()) ||
            (lineProperties !=  null && lineProperties.hasFormulaChanges()) ||
            (hyperlinkProperties !=  null && hyperlinkProperties.hasFormulaChanges()) ||
            (stringFieldProperties !=  null && stringFieldProperties.hasFormulaChanges());
    }


    /**
     * Under system default formatting the format a field shows is built from the report's locale
     * (resolveLocalized): after its properties change it must be built again.
     */
    boolean needsRebuild()
    {
        // Depends only on the systemDefaultFormatting flag, the same test resolveLocalized uses to
        // choose between building a format and returning this object.
        return isSystemDefaultFormatting();
    }

    /** The format a field shows in the given report view (resolveLocalized). */
    FieldProperties createFormat(ReportDefinitionView fdView, FieldDefinition2 fieldDefinition)
    {
        // Simply forwards to resolveLocalized, so it shares that method's rule of returning this
        // object itself when system default formatting is off.
        return resolveLocalized(fdView, fieldDefinition);
    }

    // Return localized FieldProperties copy if necessary.
    FieldProperties resolveLocalized(ReportDefinitionView fdView, FieldDefinition2 fieldDefinition)
    {
        // Only under system default formatting is a format built from the view's locale and the
        // field's value type; otherwise the stored object itself is returned, not a copy.
        if (isSystemDefaultFormatting())
        {
            Locale locale = fdView.getLocale();

            // The field's class picks the FormatFactory method: GroupNameField2 instances use
            // resolveWithFallback and all other fields use resolveFormat.
            boolean isGroupNameField = fieldDefinition instanceof GroupNameField2;

            FieldProperties returnObj;

            // Group name fields are resolved with fallback.
            if (isGroupNameField)
            {
                returnObj = FormatFactory.resolveWithFallback(
                    locale,
                    fieldDefinition.getValueType(),
                    this);
            }
            else
            {
                returnObj = FormatFactory.resolveFormat(
                    locale,
                    fieldDefinition.getValueType(),
                    this);
            }

            return returnObj;
        }
        return this; // !isSystemDefaultFormatting()
    }


    /**
     * The base class handles its own values first; returnObj is then either this object or a new
     * instance it made, and the nested objects are dealt with after that.
     */
    public FormatProperties withSubstitutions(CellRange targetField)
    throws FieldException
    {
        FieldProperties returnObj = (FieldProperties)super.withSubstitutions(targetField);

        // Do any substitutions on child property objects.
        boolean hasReferences = hasAnyChildProperties();
        // When the base class returned this and no nested object reports formula changes, nothing
        // is re-derived and this object is returned unchanged.
        if (returnObj != this || hasReferences)
        {
            // The working copies start as the current references, so the identity comparisons
            // further down show exactly which nested objects the re-derivation replaced.
            NumericFieldProperties newTextProperties = textProperties;
            NumericFieldProperties newFontProperties = fontProperties;
            BooleanFieldProperties newBorderProperties = borderProperties;
            DateFieldProperties newParagraphProperties = paragraphProperties;
            TimeFieldProperties newLineProperties = lineProperties;
            DateTimeFieldProperties newHyperlinkProperties = hyperlinkProperties;
            StringFieldProperties newStringFieldProperties = stringFieldProperties;
            // Each nested type has its own method for deriving a substituted copy for the target
            // range; a method that returns its receiver counts as no change.
            if (hasReferences)
            {
                if (newTextProperties != null)
                    newTextProperties = newTextProperties.readFrom(targetField);

                if (newFontProperties != null)
                    newFontProperties = newFontProperties.readFrom(targetField);

                if (newBorderProperties != null)
                    newBorderProperties = newBorderProperties.copyOf(targetField);

                if (newParagraphProperties != null)
                    newParagraphProperties = newParagraphProperties.createCopy(targetField);

                if (newLineProperties != null)
                    newLineProperties = newLineProperties.cloneFor(targetField);

                if (newHyperlinkProperties != null)
                    newHyperlinkProperties = newHyperlinkProperties.applyTo(targetField);

                if (newStringFieldProperties != null)
                    newStringFieldProperties = newStringFieldProperties.cloneFrom(targetField);
            }

            // If property objects have been changed, create new
            // FieldProperties if necessary, and assign the changed property objects.
            if (returnObj != this || newTextProperties != textProperties ||
                newFontProperties != fontProperties || newBorderProperties != borderProperties ||
                newParagraphProperties != paragraphProperties ||
                newLineProperties != lineProperties ||
                newHyperlinkProperties != hyperlinkProperties ||
                newStringFieldProperties != stringFieldProperties)
            {
                // A shallow copy is made only if the base class did not already produce a new
                // instance. For example, if the base class returns this and only copyOf on the
                // border object returns a new object, the copy shares six nested objects with this
                // and gets the new border object.
                if (returnObj == this)
                {
                    // The shallow copy must not copy base-class values, since the parent link set
                    // on the next line supplies them.
                    returnObj = new FieldProperties(this, false);
                    // link the shallow copy to this object
                    returnObj.setParent(this);
                }

                // All seven fields are assigned even when only one changed; unchanged ones keep
                // the same references as this object. If the base class made a new instance and
                // nothing nested changed, that instance ends up sharing this object's nested
                // objects.
                returnObj.textProperties = newTextProperties;
                returnObj.fontProperties = newFontProperties;
                returnObj.borderProperties = newBorderProperties;
                returnObj.paragraphProperties = newParagraphProperties;
                returnObj.lineProperties = newLineProperties;
                returnObj.hyperlinkProperties = newHyperlinkProperties;
                returnObj.stringFieldProperties = newStringFieldProperties;
            }
        }
        return returnObj;
    }


    public FieldProperties substituteCopy(CellRange targetField)
    throws FieldException
    {
        // The cast holds because withSubstitutions returns either this, a FieldProperties the base
        // class produced and that was already cast, or a new FieldProperties.
        return (FieldProperties)withSubstitutions(targetField);
    }

    /**
     * Creates an instance of this class with no values.
     */
    FormatProperties createEmpty(boolean defaultGroup)
    {
        // With defaultGroup true the result is not wholly empty: it carries suppressIfDuplicate
        // false and systemDefaultFormatting true.
        return new FieldProperties(defaultGroup);
    }

    /**
     * Hook for copying subclass data; this class has nothing to copy.
     */
    void assignData(FormatProperties src)
    {
    }


    // Serialization methods


    void serialize(com.dranetor.reports.common.serialization.ObjectWriter out)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // base class information
        out.writeBoolean(isSuppressIfDuplicate());
        // The order is the suppress flag, the default-formatting flag, then the suppress formula;
        // serializeWith reads back in exactly this order.
        out.writeBoolean(isSystemDefaultFormatting());
        // Only the suppress formula is written at this level; any formulas of the nested objects
        // travel in their own serialize output.
        ReportFormula.writeFormula(out, getSuppressIfDuplicateFormula());

        // text properties
        boolean hasTextProperties = getTextProperties() != null;
        // The presence flag before each nested object lets the reader skip objects that are null;
        // the seven follow in the order text, font, border, paragraph, line, hyperlink, string.
        out.writeBoolean(hasTextProperties);
        if (hasTextProperties)
        {
            getTextProperties().serialize(out);
        }

        // font properties
        boolean hasFontProperties = getFontProperties() != null;
        out.writeBoolean(hasFontProperties);
        if (hasFontProperties)
        {
            getFontProperties().serialize(out);
        }

        // border properties
        boolean hasBorderProperties = getBorderProperties() != null;
        out.writeBoolean(hasBorderProperties);
        if (hasBorderProperties)
        {
            getBorderProperties().serialize(out);
        }

        // paragraph properties
        boolean hasParagraphProperties = getParagraphProperties() != null;
        out.writeBoolean(hasParagraphProperties);
        if (hasParagraphProperties)
        {
            getParagraphProperties().serialize(out);
        }

        // line properties
        boolean hasLineProperties = getLineProperties() != null;
        out.writeBoolean(hasLineProperties);
        if (hasLineProperties)
        {
            getLineProperties().serialize(out);
        }

        // hyperlink properties
        boolean hasHyperlinkProperties = getHyperlinkProperties() != null;
        out.writeBoolean(hasHyperlinkProperties);
        if (hasHyperlinkProperties)
        {
            getHyperlinkProperties().serialize(out);
        }

        // string field properties
        boolean hasStringFieldProperties = getStringFieldProperties() != null;
        out.writeBoolean(hasStringFieldProperties);
        if (hasStringFieldProperties)
        {
            getStringFieldProperties().serialize(out);
        }
    }



    /**
     * Loads this object from an input stream.
     */
    void serializeWith(com.dranetor.reports.common.serialization.RecordReader in, ReadContext oc)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // base class information
        setSuppressIfDuplicate(in.readBoolean());
        // The setters are called in the same order serialize wrote the values, so the two booleans
        // cannot be swapped.
        setSystemDefaultFormatting(in.readBoolean());

        // The formula is read with a null third argument and cast to Formula; whatever readFormula
        // returns is stored without a null check.
        setSuppressIfDuplicateFormula( (Formula)ReportFormula.readFormula(in, oc, null) );

        // text properties
        if (in.readBoolean())
        {
            // Reads into the existing nested object instead of creating one, so the object must
            // already exist; the constructors above create all seven.
            textProperties.serializeWith(in, oc);
        }

        // font properties
        if (in.readBoolean())
        {
            fontProperties.serializeWith(in, oc);
        }

        // border properties
        if (in.readBoolean())
        {
            borderProperties.serializeWith(in, oc);
        }

        // paragraph properties
        if (in.readBoolean())
        {
            paragraphProperties.serializeWith(in, oc);
        }

        // line properties
        if (in.readBoolean())
        {
            lineProperties.serializeWith(in, oc);
        }

        // hyperlink properties
        if (in.readBoolean())
        {
            hyperlinkProperties.serializeWith(in, oc);
        }

        // string field properties
        if (in.readBoolean())
        {
            stringFieldProperties.serializeWith(in, oc);
        }
    }


    /**
     * Writes this object to a record stream.
     * @param stream place to write
     * @param reportModel the report model - used when resolving values needing reports objects.
     */
    void writeToStream(com.dranetor.reports.common.serialization.ObjectWriter stream, ReportDefinition reportModel)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {

        // An empty record 234 opens the block and the empty record 235 at the end closes it;
        // readFromStream expects both.
        stream.startRecord(234, 1792, 0);
        stream.endRecord();

        // Record 241 wraps record 240, which holds the two flags, together with the suppress
        // formula, and is closed after the formula is written.
        stream.startRecord(241, 1792, 2);

        stream.startRecord(240, 1792, 1);
        stream.writeBoolean( isSuppressIfDuplicate() );
        stream.writeBoolean( isSystemDefaultFormatting() );

        // Record 240 is closed before the formula, so the formula is written inside 241 but
        // outside 240.
        stream.endRecord();
        // write formula
        reportModel.getReportObjectFactory().writeFormula(getSuppressIfDuplicateFormula(), stream);
        stream.endRecord();

        // All seven nested objects are written without null checks, font before text. This differs
        // from serialize's order and matches the order readFromStream uses for type code 255.
        getFontProperties().writeToStream(stream, reportModel);
        getTextProperties().writeToStream(stream, reportModel);
        getBorderProperties().writeFormat(stream, reportModel);
        getParagraphProperties().writeObjectFields(stream, reportModel);
        getLineProperties().writeToStream(stream, reportModel);
        getHyperlinkProperties().writeTo(stream, reportModel);
        getStringFieldProperties().writeTo(stream, reportModel);


        // Closing record, matched by the read of record 235 at the end of readFromStream.
        stream.startRecord(235, 1792, 0);
        stream.endRecord();
    }

    /**
     * De-serializes and creates an object using a stream.
     *
     * @param stream the in put stream to read from.
     * @param reportModel the report model - used when resolving values needing reports objects.
     * @param valueType the value type deciding which nested properties are read.
     */
    static FieldProperties createFromStream(com.dranetor.reports.common.serialization.RecordReader stream, ReportDefinition reportModel, ValueType valueType)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // The no-argument constructor supplies all seven nested objects for readFromStream to
        // fill; any that the type code does not select keep their constructed defaults.
        FieldProperties fieldProperties = new FieldProperties();
        fieldProperties.readFromStream(stream, reportModel, valueType);
        return fieldProperties;
    }

    /**
     * For de-serializing values. Used by other classes in this package to read in
     * objects from the stream.
     *
     * @param stream the input stream to read from.
     * @param reportModel the report model - used when resolving values needing reports objects.
     * @param valueType the value type deciding which nested properties are read.
     */
    void readFromStream(com.dranetor.reports.common.serialization.RecordReader stream,  ReportDefinition reportModel, ValueType valueType)
    throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // The reads follow writeToStream's record layout: the opening 234 record, then 241 and its
        // nested 240 holding the two flags.
        stream.readInt(234, 1792, 101);
        stream.readStart();

        stream.readInt(241, 1792, 101);

        stream.readInt(240, 1792, 101);
        // The flags must be read before the switch below, which depends on the
        // systemDefaultFormatting value just read.
        setSuppressIfDuplicate(stream.readBoolean());
        setSystemDefaultFormatting(stream.readBoolean());

        stream.readStart();
        // read formula
    FieldManager manager = reportModel.getReportObjectFactory();
    // The formula comes through the report object factory and may be null; only a non-null one
    // gets its format type set to VALUE_SUBTYPE.
    Formula suppressIfDuplicate = (Formula)manager.readFormula(stream);
        setSuppressIfDuplicateFormula(suppressIfDuplicate);
        if(null != suppressIfDuplicate)
        suppressIfDuplicate.setFormatType(FormulaType.VALUE_SUBTYPE);
        // This readStart follows the formula read inside the 241 record, mirroring the endRecord
        // that follows the formula in writeToStream.
        stream.readStart();

        // read info for objects - only read info for the specified data class

        // detect if the field is using system default formatting
        boolean systemDefaultSetting = isSystemDefaultFormatting();
        // The value type's code decides which nested objects are present in the stream. For
        // example, code 10 with systemDefaultFormatting false reads only the line properties,
        // while with the flag true it reads the paragraph properties first and then the line
        // properties.
        switch (valueType.getTypeCode())
        {
            // Codes 0 to 7 share one layout: font, then text, then paragraph only under system
            // default formatting.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fontProperties.readFromStream(stream, reportModel);
                textProperties.readFromStream(stream, reportModel);
                // only read paragraphProperties if system default formatting set
                if(systemDefaultSetting)
                {
                paragraphProperties.readObjectFields(stream, reportModel);
                }
                break;

            // Code 8 reads the border properties through readFormat, the counterpart of
            // writeFormat in writeToStream.
            case 8:
                borderProperties.readFormat(stream, reportModel);
                // only read paragraphProperties if system default formatting set
                if(systemDefaultSetting)
                {
                paragraphProperties.readObjectFields(stream, reportModel);
                }
                break;

            // Codes 9 and 15 read the paragraph properties regardless of the
            // systemDefaultFormatting flag.
            case 9:
                paragraphProperties.readObjectFields(stream, reportModel);
                break;

            case 10:
                // only read paragraphProperties if system default formatting set
                if(systemDefaultSetting)
                {
                paragraphProperties.readObjectFields(stream, reportModel);
                }
                lineProperties.readFromStream(stream, reportModel);
                break;

            // Codes 11 and 13 share one layout: paragraph only under system default formatting,
            // then the string properties.
            case 11:
            case 13:
                // only read paragraphProperties if system default formatting set
                if(systemDefaultSetting)
                {
                paragraphProperties.readObjectFields(stream, reportModel);
                }
                stringFieldProperties.readFrom(stream, reportModel);
                break;

            // Code 15 reads paragraph, line and hyperlink in that order, matching their relative
            // order in writeToStream.
            case 15:
                paragraphProperties.readObjectFields(stream, reportModel);
                lineProperties.readFromStream(stream, reportModel);
                hyperlinkProperties.readFrom(stream, reportModel);
                break;

            // Code 255 reads all seven nested objects, in exactly the order writeToStream writes
            // them.
            case 255:
                fontProperties.readFromStream(stream, reportModel);
                textProperties.readFromStream(stream, reportModel);
                borderProperties.readFormat(stream, reportModel);
                paragraphProperties.readObjectFields(stream, reportModel);
                lineProperties.readFromStream(stream, reportModel);
                hyperlinkProperties.readFrom(stream, reportModel);
                stringFieldProperties.readFrom(stream, reportModel);
                break;

            // Any other code, for example 12 or 14, reads no nested data, and all seven nested
            // objects keep the values they were constructed with.
            default:
                break;
        }


        // The closing 235 record is read whichever branch ran, so every branch must have consumed
        // its own data fully first.
        stream.readInt(235, 1792, 101);
        stream.readStart();
    }

    public boolean equals(Object obj)
    {
        // Comparing identity first also makes an object equal to itself even when a nested
        // object's equals would be costly.
        if(obj == this)
        return true;
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // FieldProperties, and the comparison stays symmetric.
        if(obj==null || getClass() != obj.getClass())
        return false;

        // Compares the two flags and the seven nested objects, null matching only null; the
        // suppress formula takes part in neither equals nor hashCode.
        FieldProperties gpThat = (FieldProperties)obj;
        return
                (
                (this.isSuppressIfDuplicate() == gpThat.isSuppressIfDuplicate())
                &&
                (this.isSystemDefaultFormatting() == gpThat.isSystemDefaultFormatting())
                &&
                (null == this.textProperties ? null == gpThat.textProperties : this.textProperties.equals(gpThat.textProperties))
                &&
                (null == this.fontProperties ? null == gpThat.fontProperties : this.fontProperties.equals(gpThat.fontProperties))
                &&
                (null == this.borderProperties ? null == gpThat.borderProperties : this.borderProperties.equals(gpThat.borderProperties))
                &&
                (null == this.paragraphProperties ? null == gpThat.paragraphProperties : this.paragraphProperties.equals(gpThat.paragraphProperties))
                &&
                (null == this.lineProperties ? null == gpThat.lineProperties : this.lineProperties.equals(gpThat.lineProperties))
                &&
                (null == this.hyperlinkProperties ? null == gpThat.hyperlinkProperties : this.hyperlinkProperties.equals(gpThat.hyperlinkProperties))
                &&
                (null == this.stringFieldProperties ? null == gpThat.stringFieldProperties : this.stringFieldProperties.equals(gpThat.stringFieldProperties))
                );
    }

    /**
     * Uses the same members as equals, so equal objects hash alike as long as the nested types
     * keep their own equals and hashCode consistent.
     */
    public int hashCode()
    {
        int result = 17;
        // A true flag contributes 0 and a false one 1. For example, with both flags false: 17
        // becomes 37 * 17 + 1 = 630, then 37 * 630 + 1 = 23311, before the nested hashes are mixed
        // in; the int arithmetic may wrap around.
        result = 37 * result + ( isSuppressIfDuplicate() ? 0 : 1);
        result = 37 * result + ( isSystemDefaultFormatting() ? 0 : 1);
        result = 37 * result + ( null == textProperties ? 0 : textProperties.hashCode() );
        result = 37 * result + ( null == fontProperties ? 0 : fontProperties.hashCode() );
        result = 37 * result + ( null == borderProperties ? 0 : borderProperties.hashCode() );
        result = 37 * result + ( null == paragraphProperties ? 0 : paragraphProperties.hashCode() );
        result = 37 * result + ( null == lineProperties ? 0 : lineProperties.hashCode() );
        result = 37 * result + ( null == hyperlinkProperties ? 0 : hyperlinkProperties.hashCode() );
        result = 37 * result + ( null == stringFieldProperties ? 0 : stringFieldProperties.hashCode() );
        return result;
    }

    public String toString()
    {
        // Each nested object is appended through its own toString; StringBuffer.append appends the
        // text null for a null nested object.
        StringBuffer result = new StringBuffer();
        result.append("FieldProperties [");
        result.append("suppressIfDuplicate=").append( isSuppressIfDuplicate() ).append(", ");
        result.append("systemDefaultFormatting=").append( isSystemDefaultFormatting() ).append(", ");
        result.append(textProperties).append(", ");
        result.append(fontProperties).append(", ");
        result.append(borderProperties).append(", ");
        result.append(paragraphProperties).append(", ");
        result.append(lineProperties).append(", ");
        result.append(hyperlinkProperties).append(", ");
        result.append(stringFieldProperties).append("]");
        return result.toString();
    }


    /**
     * fast check to see if any formulas exist.
     * @see FormatProperties#hasAnyFormula()
     */
    boolean hasAnyFormula()
    {
        // Returns true at the first match, checking the base class before any nested object, so
        // later nested objects are not asked once one has a formula.
        if(super.hasAnyFormula())
            return true;
        else if(null != textProperties && textProperties.hasAnyFormula())
            return true;
        else if(null != fontProperties && fontProperties.hasAnyFormula())
            return true;
        else if(null != borderProperties && borderProperties.hasAnyFormula())
            return true;
        else if(null != paragraphProperties && paragraphProperties.hasAnyFormula())
            return true;
        else if(null != lineProperties && lineProperties.hasAnyFormula())
            return true;
        else if(null != hyperlinkProperties && hyperlinkProperties.hasAnyFormula())
            return true;
        else if(null != stringFieldProperties && stringFieldProperties.hasAnyFormula())
            return true;
        return false;
    }

    // The names callers use for the members above.

    public NumericFieldProperties getNumericFieldProperties()
    {
        // These aliases return the same live objects as the getters above:
        // getNumericFieldProperties gives the textProperties field and getCurrencyFieldProperties
        // the fontProperties field, both NumericFieldProperties.
        return getTextProperties();
    }

    public NumericFieldProperties getCurrencyFieldProperties()
    {
        return getFontProperties();
    }

    public BooleanFieldProperties getBooleanFieldProperties()
    {
        // Border, paragraph, line and hyperlink map in turn to the boolean, date, time and
        // date-time objects, following each field's declared type.
        return getBorderProperties();
    }

    public DateFieldProperties getDateFieldProperties()
    {
        return getParagraphProperties();
    }

    public TimeFieldProperties getTimeFieldProperties()
    {
        return getLineProperties();
    }

    public DateTimeFieldProperties getDateTimeFieldProperties()
    {
        return getHyperlinkProperties();
    }

    public StringFieldProperties getStringProperties()
    {
        return getStringFieldProperties();
    }
    // --- the names ReportDefinition's property editing uses ---

    public NumericFieldProperties getNumberFormat()
    {
        // A second layer of aliases that forwards to the first, so all three names for one nested
        // object return the same reference.
        return getNumericFieldProperties();
    }

    public NumericFieldProperties getCurrencyFormat()
    {
        return getCurrencyFieldProperties();
    }

    public BooleanFieldProperties getBooleanFormat()
    {
        return getBooleanFieldProperties();
    }

    /**
     * As with the other aliases, no copy is made, so changes through getDateFormat show in
     * getParagraphProperties and the reverse.
     */
    public DateFieldProperties getDateFormat()
    {
        return getDateFieldProperties();
    }

    public TimeFieldProperties getTimeFormat()
    {
        return getTimeFieldProperties();
    }

    public DateTimeFieldProperties getDateTimeFormat()
    {
        return getDateTimeFieldProperties();
    }

    public StringFieldProperties getStringFormat()
    {
        return getStringProperties();
    }
}
