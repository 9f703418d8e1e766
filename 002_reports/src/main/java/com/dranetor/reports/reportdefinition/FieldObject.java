package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * SubreportObject is the ReportDefinition model representation of a
 * database Field (i.e. Column) on the report.
 */
public class FieldObject extends ReportObject implements ReportElement {

    /** the default caption used when a field isn't available ie report placeholder */
    static final String defaultFieldName = "Field";

    /** field def ie column def that we reference if we have one */
    private FieldDefinition2 dataField = null;

    /** color, font etc properties of the object */
    private FontColourProperties objectFormat = null;

    /** alignment properties of the object */
    private FieldProperties formulas = null;

    /** highlighting items present ( if any ) */
    List highlightingItems = new ArrayList(0);

    /** cached result of isSimpleText() */
    private Boolean simpleTextCache;

    /** we resolved this field def at load time ? */
    private boolean fieldResolved = true;

    //
    // following are used to store information about the field for saving
    // purposes if the fielddef could not be resolved
    //

    /** field def index used when resaving */
    private int savedIndex = 0;

    /** field def offset used when resaving */
    private int savedOffset = 0;

    /** length of the field def data when resaving if we could not resolve it */
    private int savedLength = 0;

    /** field def data if we could not resolve it */
    private byte[] savedBytes = null;

    /**
     * Creates a bare field object without formatting so that it can be loaded from
     * a stream.
     *
     * @param inSection the section in which the field object will be placed.
     *
     * @return the new field object.
     */
    public static FieldObject createInSection(SectionContract inSection) {
        // The explicit throw keeps the null check in force, whatever Assert.check does.
        Assert.check(inSection != null);
        if (inSection == null) throw new NullPointerException("section");
        return new FieldObject(inSection, null, null);
    }

    public static FieldObject createWithFormat(SectionContract inSection,
                                            FieldDefinition2 dataField,
                                            ColorScheme font,
                                            Color defaultBackground) {
        Assert.check(inSection != null && dataField != null && font != null && defaultBackground != null);
        if (inSection == null || dataField == null || font == null || defaultBackground == null)
            throw new NullPointerException();

        FieldObject field = new FieldObject(inSection, null, null);
        field.initFormatting(inSection, dataField, font, defaultBackground);
        return field;
    }

    /**
     * Creates a default field object using default object properties and formatting
     * based on the field object font and section.
     *
     * @param inSection the section in which the field object will be placed.
     * @param dataField the column to place on report.
     * @param objectProperties Size and state ie object specific properties of the object.
     * @param formulaSet general properties such as border and alignment of the object.
     * @param textFormulaSet string font/color etc formula strings
     * @param font the ColorScheme for this object
     * @param defaultBackground  Default background color corresponding to the colors returned by font
     *
     * @return the new field object.
     */
    public static FieldObject createWithProperties(SectionContract inSection,
                                                FieldDefinition2 dataField,
                                                ReportObjectProperties objectProperties,
                                                AdornmentProperties formulaSet,
                                                FieldProperties textFormulaSet,
                                                ColorScheme font,
                                                Color defaultBackground) {
        Assert.check(inSection != null && dataField != null && 
                objectProperties != null && formulaSet != null && 
                textFormulaSet != null && font != null && 
                defaultBackground != null);
        if (inSection == null || dataField == null || objectProperties == null
                || formulaSet == null || textFormulaSet == null || font == null
                || defaultBackground == null)
            throw new NullPointerException();

        FieldObject field = new FieldObject(inSection, objectProperties, formulaSet);
        field.initWithProperties(inSection, dataField, objectProperties, formulaSet, textFormulaSet, font, defaultBackground);
        return field;
    }

    /**
     * constructor, private
     *
     * @param inSection the owning section
     * @param objectProperties the properties to assign, this param can be null
     * @param formulaSet the format properties, this param can be null
     */
    private FieldObject(SectionContract inSection,
                            ReportObjectProperties objectProperties,
                            AdornmentProperties formulaSet) {
        super(inSection, objectProperties, formulaSet);

        // Default font formatting is set up so the object has formats even before it is loaded or
        // initialised.
        this.objectFormat = new FontColourProperties(inSection.getDocument().getStyleDefaults(), true);
    }

    /**
     * reset the field object, release references to our report and properties.
     */
    public void release() {
        //reset our state
        setDataField(null);
        objectFormat = null;
        formulas = null;
        savedBytes = null;

        super.release();
    }

    /**
     * called by factory create methods if they are passed in an object formatting
     * arg, this method sets up the object formats for a create described by those args.
     *
     * @param inSection a reference to the section we will be placed in
     * @param dataField the database column we will present.
     * @param font the ColorScheme for this object
     * @param defaultBackground  Default background color corresponding to the colors returned by font
     */
    private void initFormatting(SectionContract inSection,
                    FieldDefinition2 dataField, ColorScheme font,
                                        Color defaultBackground) {

        if (dataField == null) throw new NullPointerException();

        setDataField(dataField);

        formulas = new FieldProperties();

        // This replaces the formats made in the constructor with ones based on the given colour
        // scheme and background.
        objectFormat = new FontColourProperties(inSection.getDocument().getStyleDefaults(), font, defaultBackground);

        //currency symbol defaults to floating
        if (this.dataField.isGroupNameField2()) {
            formulas = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getValueType(), formulas);
            NumericFieldProperties nprops = formulas.getFontProperties();
            NumericFieldProperties tprops = formulas.getTextProperties();

            if (nprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                nprops.setCurrencySymbolType(CurrencySymbol.floating);

            if (tprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                tprops.setCurrencySymbolType(CurrencySymbol.floating);
        }

        // getIndex() is called here for its side effect only
        if (inSection instanceof ReportSection)
             this.getIndex();
     }

    /**
     * as above but with additional report param of the current display properties.
     *
     * @param inSection the section where we are to reside
     * @param fieldDef the field ie column we are to present
     * @param objectProperties the basic report object behaviour properties ie suppress, etc
     * @param borderProperties the border, color etc  formatting specification of the object
     * @param textProperties alignment and text formulas settings specification of the field.
     * @param font the ColorScheme for this object
     * @param defaultBackground  Default background color corresponding to the colors returned by font
     */
    private void initWithProperties(SectionContract inSection,
                    FieldDefinition2 fieldDef, ReportObjectProperties objectProperties,
                    AdornmentProperties borderProperties, FieldProperties textProperties,
                    ColorScheme font, Color defaultBackground) {
        if (fieldDef == null) throw new NullPointerException();

        setDataField(fieldDef);

        if (textProperties != null)
            formulas = new FieldProperties(textProperties);
        else
            formulas = new FieldProperties();

        objectFormat = new FontColourProperties(inSection.getDocument().getStyleDefaults(), font, defaultBackground);

        if (dataField != null && dataField.isNullValue()) {
            setObjectProperties(this.objectProperties.withSuppressed(true));
        }

        //currency symbol defaults to floating
        if (this.dataField.isGroupNameField2()) {
            formulas = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getValueType(), formulas);
            NumericFieldProperties nprops = formulas.getFontProperties();
            NumericFieldProperties tprops = formulas.getTextProperties();

            if (nprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                nprops.setCurrencySymbolType(CurrencySymbol.floating);

            if (tprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                tprops.setCurrencySymbolType(CurrencySymbol.floating);
        }

        // getIndex() is called here for its side effect only
        if (inSection instanceof ReportSection)
             this.getIndex();
    }

    /**
     * get an appropriate caption for this object, depending on the
     * underlying data field.
     *
     * @return a suitable name for this object as a string.
     */
    protected String getCaption() {
        // Referenced fields show no caption; a placeholder shows defaultFieldName.
        if (isReferenced())
            return "";
        if (isPlaceholder())
            return defaultFieldName;
        else {
            return getFieldName(this.dataField);
        }
    }

    /**
     * @return a constant that denotes the object kind
     */
    protected int getObjectKind() { return 1; }

    /**
     * Return the field properties ie the settings for anything other than font,
     * color etc which are stored in ObjectFormat
     *
     * @return a FieldProperties object
     */
    public FieldProperties getFormulaSet() {
           return this.formulas;
    }

    /**
     * @return true if the specified value types are compatible
     */
    private static boolean isCompatibleValueType(ValueType type1, ValueType type2) {
        // The check is asymmetric. type1 is the earlier type and type2 the new one. Date or time
        // stays compatible only with CHARACTER. String and memo are compatible with each other.
        // Date-time becoming date or time is compatible, but date becoming date-time is not. Every
        // other pair, including equal numeric types, counts as incompatible.
        if (type1.isNull())
            return type2.isNull();

        switch (type1.getTypeCode()) {
        case 9:  // date
        case 10: // time
            return type2 == ValueType.CHARACTER;

        case 11: // string
        case 13: // memo
            switch (type2.getTypeCode()) {
            case 11:
            case 13:
                return true;
            }
            break;

        case 15: // date-time
            switch (type2.getTypeCode()) {
            case 9:
            case 10:
                return true;
            }
        }

        return false;
    }

    /**
     * Fired by e.g. fieldDefinitions when they change
     */
    public void onEvent(Object sender, ChangeEvent changeInfo, Object lParam) {
    	
        // This test comes before the sender check, because an unmapped notice must drop the field
        // even when the usual path below would ignore it.
        if (isReferenced() && sender == getFieldDefinition() && changeInfo == ChangeEvent.UNMAPPED) {
            //Unmapped field
            setDataField(null);
            return;
        }

        // if it's not us just return
        if (sender != this.dataField)
            return;

        // The cached name is cleared on every change from our own field def, since the name or
        // type shown in it may have changed.
        setObjectName(""); // Need to recompute this (e.g. name or type changed for field)!

        switch (changeInfo.getCode()) {
        case 2:
        case 15:
            // clear the datafield ( we still have formatting )
            setDataField(null );

            // reregister us with the fieldheading so it knows the caption has changed from the default
            ReportDefinition reportObj = this.getDocument();
            if (reportObj == null ) return;

            // The heading is registered again before this object, because the caption it shows has
            // moved away from the default.
            FieldHeading fh = reportObj.getFieldHeading(this);
            if (fh != null)
                reportObj.registerObject(fh,true); // reregister the field heading
            // re-register us, one way of "recaptioning"
            reportObj.registerObject(this,true);
            break;
        case 4:
            // The datatype has changed so need to reset formulas
            if (!this.dataField.isFormatPreserved()) {
                // For this change code, lParam is cast to ValueType and treated as the type before
                // the change. Formulas are rebuilt from the format defaults only when the old and
                // new types are incompatible and the field does not preserve its format.
                boolean isCompatible = isCompatibleValueType( (ValueType)lParam, this.dataField.getValueType());

                FieldProperties formula = this.getFormulaSet();
                if (!isCompatible)
                 {
                    // flush out current formulas and reset range
                     formula = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getValueType(), formula);
                    this.setFormulas(formula);
                }
            }
            //currency symbol is always floating here
            if (this.dataField.isGroupNameField2()) {
                NumericFieldProperties nprops = this.formulas.getFontProperties();
                NumericFieldProperties tprops = this.formulas.getTextProperties();
                if (nprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                    nprops.setCurrencySymbolType(CurrencySymbol.floating);
                if (tprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                    tprops.setCurrencySymbolType(CurrencySymbol.floating);
            }

            // Propagation runs after the formulas may have been replaced, so the field sees the
            // current set.
            propagateField(this.dataField);
            break;

        case 5:
        case 56:
            // re-propagate our state object properties to the field def
            propagateField(this.dataField);
            break;

        default:
            break;
        }
    }

    /**
    * Override this method to indicate whether an entry is a Database Field
    * @return boolean - true if it is a database field.
    */
    public boolean isFieldObject() {
        return true;
    }

    /**
     * did we manage to resolve the field def when we loaded
     *
     * @return true if the field def was resolved
     */
    public boolean isFieldResolved() {
        return fieldResolved;
    }

    /**
     * true for memo or string fields that are not referenced fields
     */
    public boolean isEmbedded() {
        // if it is a reference field we don't do overflow indicators
        if (isReferenced())
            return false;

        // else if it is a memo or string field
        ValueType vt = getFieldDefinition().getValueType();
        return vt == ValueType.MEMO || vt == ValueType.STRING;
    }

    /**
     * Set the field object size, permitting resize for referenced fields
     */
    void setSize(TwipSize sizeNew) {
        // A referenced field's size is owned by its crosstab, so the resize is handed to the
        // crosstab as a size change event.
        if (isReferenced()) {
            SizeChangeEvent evtResize = new SizeChangeEvent(getSize(), sizeNew);
            CrossTabBase crosstab = getGridContent();
            Assert.check( crosstab != null );
            crosstab.placeChild(this, evtResize);
        } else {
            // use base class method for regular objects
            super.setSize(sizeNew);
        }
    }

    /**
     * is the report object suppressed, we also return true if it is a
     * referenced field and the crosstab it lives in is suppressed
     *
     * @return the suppressed state of this object
     */
    public boolean isSuppressedOrHidden() {
        // A suppressed crosstab hides a referenced field whatever the field's own setting.
        if (isReferenced())
            if (getGridContent().isSuppressed())  // if the "box" is suppressed ignore our setting and return true
                return true;

        return super.isSuppressed();
    }

    /**
     * Answers if the field is a special field or not
     */
    public static boolean isSpecialField( FieldObject f) {
        FieldDefinition2 definition = f.getFieldDefinition();
        if ( !definition.isSpecialVarField() )
            return false;
        // The cast relies on special field candidates being SpecialVarField instances.
        SpecialVarField specialVarField = (SpecialVarField)definition;
        return ( specialVarField.getSpecialVarType() == SpecialVarFieldType.SPECIAL );
    }

    /**
     * special variant of setSection() to handle the case where we have group based
     * summary fields which we reparent from one section to another as this
     * requires a resolve of the dependent groups.
     *
     * @param sect the section in which we now reside
     */
    void setSection(ReportSection sect) {
        // Returning early for the same section avoids searching for or creating a replacement
        // summary when nothing moved.
        if ( sect == this.getSection() )
            return;

        // call setSection on the superclass
        super.setSection(sect);

        // if this is a group based summary field
        if (this.dataField.isSummary2()) {
            SummaryField2 summaryField = (SummaryField2)this.dataField;
            if (summaryField.getSource() != null) {
                // find one based on the same field but in the group of the new section
                SummaryField2 areaSummaryField = getDocument().getReadContext().getOrAddSummaryFieldForArea(
                    sect.getAreaPair(), summaryField.getSummarizedField(), summaryField.getOperation(), summaryField.getSecondField(),
                    summaryField.getSecondaryIndex(), summaryField.getOrderType(), summaryField.getPercentageIndex(),
                    summaryField.isPercentage() );
                if (areaSummaryField != summaryField) {
                    // replace the previous summary object with the new one
                    setDataField(areaSummaryField);
                }

            }
        }
        return ;
    }

    // no explicit height for field objects
    int getExplicitHeight() {
        return -1;
    }

    /**
     * get the database field we represent
     * @return the field definition this object contains
     */
    public FieldDefinition2 getFieldDefinition() {
        return this.dataField;
    }

    /**
     * assign a database field definition to this object
     *
     * @param fdef the database field definition ie column def
     */
    void setDataField(FieldDefinition2 fdef) {
        // The field def kept is whatever swapFieldReferences returns, so callers must not assume
        // it is fdef itself. Clearing the name makes getObjectName rebuild it from the new field.
        this.dataField = FieldDefinition2.swapFieldReferences(this.dataField, fdef, this);
        setObjectName(""); // Need to recompute this!
        
        //Propagate field
        if (this.dataField != null)
        {
        	propagateField(this.dataField);
        }
    }

    /**
     * sets the object properties ie the basic behaviour (suppressed etc.) settings
     *
     * @param fmt the settings to apply
     */
    void setObjectProperties(ReportObjectProperties fmt) {
        super.setObjectProperties(fmt);
        this.objectProperties.attachField(this.dataField);
        this.objectProperties.attachOwner(this);
    }

    /**
     * sets the border properties
     *
     * @param fmt the settings to apply
     */
    void setAdornmentProperties(AdornmentProperties fmt) {
        super.setAdornmentProperties(fmt);
        this.adornmentProperties.attachField(this.dataField);
        this.adornmentProperties.attachOwner(this);
    }

    /**
     * the font and colour properties of this object
     */
    public FontColourProperties getFontColourProperties() {
        return this.objectFormat;
    }

    /**
     * set the font properties for this object, this also configures the
     * actual object such that formatting will be correct.
     */
    void setFontColourProperties(FontColourProperties fmt) {
        this.objectFormat = fmt;
        this.objectFormat.attachField(this.dataField);
        this.objectFormat.attachOwner(this);
    }

    /**
     * accessor used by layout engine
     */
    ColorScheme getDrawingLayout() {
        return this.objectFormat.getFontObject();
    }

    /**
     * Overridden method to provide the default text size format.
     * we use the default string for the report.
     */
    TwipSize getDefaultSize() {
        ReportDefinition ro = getDocument();
        return getDefaultSizeFor(ro);
    }

    /**
     * used by other objects to call our default size method when they have no FieldObject
     */
    static TwipSize getDefaultSizeFor(ReportDefinition ro) {
        return ro.getStandardFormat(1).getTextSize("DefaultString");
    }

    void setColor(java.awt.Color newColor) {
        this.objectFormat = (FontColourProperties)
        this.objectFormat.withColour("colour", newColor);
    }

    /**
     * assign the specified alignment and text formulas to the report object
     */
    void setFormulas(FieldProperties fset) {
        // A copy is taken, so later edits to fset do not reach this object. A GroupNameField2 also
        // gets this copy as its shared options.
        this.formulas = new FieldProperties(fset); // take a copy
        this.formulas.attachField(this.dataField); // register so that we listen to any field state changes
        this.formulas.attachOwner(this);
        if (this.dataField instanceof GroupNameField2)
            ((GroupNameField2)this.dataField).setOptions(this.formulas);
    }

    /**
     * Do any post format processing on a field object: if system default formatting
     * is in use, resolve it for the field's value types.
     */
    void onAfterFormat() {
        if (this.formulas.isSystemDefaultFormatting()) {
            // The format is resolved first for the base value type. It is resolved a second time
            // on top of that result only when the displayed value type differs. A null result
            // leaves the current formulas in place.
            FieldProperties tt = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getBaseValueType(), this.formulas);
            if (tt == null || this.dataField.getBaseValueType() == this.dataField.getValueType()) {
            } else {
                tt = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getValueType(), tt);
            }
            if (tt != null) {
                this.formulas = tt;
            }
        }
    }

    /**
     * Publishes subobjects
     */
    public void collectReferences(java.util.Set refs, TraversalContext context)
    {
     	// recurse into base class
    	super.collectReferences(refs, context);

     	objectFormat.collectReferences(refs, context);
    	if (formulas != null)
    	{
    		formulas.collectReferences(refs, context);
    	}
		FieldDefinition2.buildDependencyFieldSet(dataField, refs, context);
    }

    /**
     * write this object including its field def
     *
     * @param s the object into which we write the data
     */
    public void writeTo(ObjectWriter s) throws ReportException, SerializationException, ReportLoadException {
        this.writeObject(s, true);
    }

    /**
     * this method can be used to write this object or just the "format" of the object
     *
     * @param flat true if we want to write the field def else we don't
     */
    public void writeObject(ObjectWriter s,  boolean flat) throws ReportException, SerializationException, ReportLoadException {

        //call base method to write out position,formatting info
        super.writeTo(s);

        // The flag comes first so that loadFromStream knows whether a field def follows or whether
        // to keep the current one.
        s.writeBoolean(flat);
        if ( flat ) {
            this.dataField.writeTo(s);
        }

        // call the components to write themselves out, as loadFromStream reads them
        this.objectFormat.serialize(s);
        this.formulas.serialize(s);

        // terminate the object list
        s.writeInt(0);
    }

    /**
     * call the base method then read the field reference, formatting and highlighting items
     *
     * @param objectStream Stream we read from
     * @param parentSect section to which the object will be added
     */
    void loadFromStream(RecordReader objectStream, SectionContract parentSect) throws SerializationException, ReportException {

        super.loadFromStream(objectStream, parentSect);

        ReportSection section = SectionContext.current();
        ReportDefinition rptDoc = getDocument();
        ReadContext readContext = rptDoc.getReadContext();
        FieldDefinition2 fld = null;

        // if there is a reference to a field
        if (objectStream.readBoolean()) {
            fld = readContext.readField(objectStream, section);
        } else {
            fld = getFieldDefinition();
        }

        try {
            // The name read above is kept; setDataField clears it for a name made from the field.
            String name = super.getObjectName();
            setDataField(fld);
            setObjectName(name);

            // This replaces the formats built in the constructor with the ones read from the
            // stream.
            this.objectFormat = new FontColourProperties(rptDoc.getStyleDefaults());
            this.objectFormat.serializeWith(objectStream, readContext);

            this.formulas = new FieldProperties();
            this.formulas.serializeWith(objectStream, readContext);

            this.attachToOwner();

            // formulas was created after setDataField ran, so it is attached to the field here.
            this.formulas.attachField(this.dataField);
        }
        catch(CrystalException e){
            throw new SerializationException(e);
        }

        // read the highlighting items
        int formulaCount = objectStream.readInt();
        // A null item empties the whole list before throwing, so no partly loaded highlighting is
        // left behind.
        for (int i = 0; i < formulaCount; i++) {
            GridLine item = null;
            item = GridLine.load(objectStream, this);
            Assert.check(item != null);

            if (item != null) {
                highlightingItems.add(item);
            } else {
                highlightingItems.clear();

                throw new SerializationException(ReportDefinitionResources.getFactory(), "FailedToLoadHighlightingItem");
            }
        }

        // hook up the formulas at this time
        this.compileHighlighting();

    }

    /**
     * Write out the database field ie a link to a specified field, plus the position,
     * border properties of the object.
     *
     * @param ws stream to which we will be writing
     */
    void writeContent(ObjectWriter ws, ReportDefinition ro) throws ReportException, SerializationException {

        if (this.isReferenced()) {
            // For referenced fields, the field header record is wrapped in an outer record.
            // loadInContainer opens the same outer and inner records in the same order.
            ws.startRecord(161, 1792, 4);
        }

        writeFieldHeader(ws, ro);

        if (this.isReferenced()) {
            ws.endRecord();
        }

        // write the properties ie the font formatting and position ie left top of object
        writeProperties(ws, ro);

        if (!isReferenced()) {
            // The closing record differs by placement. loadInSection expects the first form and
            // loadInContainer the second.
            ws.startRecord(160, 1792, 0);
        } else {
            ws.startRecord(162, 1792, 0);
        }

        ws.endRecord();

    }

    /**
     * a static restore style constructor, returns the requested object based on the stream
     * contents.
     *
     * @param rr the input stream
     * @param ro the report the object belongs to
     * @param parentSect section or crosstab to which the object will be added
     *
     * @return the new object
     */
    static ReportObject createFromReader(RecordReader rr, ReportDefinition ro, SectionContract parentSect)
        throws ReportException, SerializationException {

        // create the object and set up the font etc formatters
        FieldObject label = new FieldObject(parentSect, null, null);

        // A parent that is neither a section nor a crosstab leaves the object unloaded.
        if (parentSect instanceof ReportSection) {
            label.loadInSection( rr, ro, (ReportSection)parentSect );
        }
        else
        if (parentSect instanceof CrossTabBase) {
            label.loadInContainer( rr, ro, (CrossTabBase)parentSect );
        }
        else {
            Assert.check( false );
        }

        return label;
    }

    /***
     * As loadInSection but for containers
     */
    void loadInContainer( RecordReader rr, ReportDefinition ro, CrossTabBase parentContainer) throws ReportException, SerializationException {
        // Only referenced fields are loaded this way. Anything else passes the assert and is left
        // unread.
        Assert.check( this.isReferenced() );

        if( isReferenced() ) {
            rr.startRecord(161, 1792, 101);

            rr.startRecord(159, 1792, 101);

                super.readContent(rr, ro);
                loadDataFieldRef( rr, ro);
            rr.endRecord();
            rr.endRecord();

            readInSection( rr, ro, parentContainer.getSection() );

            Assert.check( this.objectProperties != null );
            // Inside a container the object's own suppress flag is cleared. Suppression then comes
            // from the crosstab through isSuppressedOrHidden.
            this.objectProperties = this.objectProperties.withSuppressed(false);

            rr.startRecord(162, 1792, 101);

            rr.endRecord();
            completeLoad();
        }
    }

    /**
     * Like the above function, but used to inflate a field from a section
     */
    void loadInSection( RecordReader rr, ReportDefinition ro, ReportSection inSection)
    throws ReportException, SerializationException
    {

            // The matching startRecord for this endRecord is not in this method, so this record
            // must already be open on entry.
            super.readContent( rr, ro );
            loadDataFieldRef( rr, ro);
        rr.endRecord();

        readInSection( rr, ro, inSection );

        rr.startRecord(160, 1792, 101);

        rr.endRecord();
    }

    /**
     * write a reference to this object's field
     */
    void writeFieldHeader(ObjectWriter ws, ReportDefinition ro) throws ReportException, SerializationException {

        int mapVersion = 0;

        ws.startRecord(159, 1792, 2);

        super.writeContent(ws, ro);

        ReportObjectFactory fc = (ReportObjectFactory)ro.getReadContext();

        int index = 0;
        int offset = 0;
        boolean haveField = false;

        // When the field def was not found at load time, the saved index and offset are written
        // back, and haveField is forced true. This keeps the record readable by loadDataFieldRef
        // as it was read.
        if (this.fieldResolved) {
            index = fc.getFieldIndex(this.dataField);
            haveField = fc.includes(this.dataField);
            offset = this.dataField.getFieldKind().getCode();
        } else {
            haveField = true;
            index = this.savedIndex;
            offset = this.savedOffset;
        }

        fc.writeFieldLink(this.dataField, ws); //link in the field def
        // These two 16-bit values sit where loadDataFieldRef reads the old and current
        // highlighting counts. The field order written here (link, two int16, boolean, int16
        // index, int32 offset, then any saved bytes) must match that reader exactly.
        ws.writeInt16(mapVersion);
        ws.writeInt16(mapVersion);

        ws.writeBoolean(haveField);
        ws.writeInt16(index);
        ws.writeInt32(offset);

        //if we could not resolve the field def, we write it out verbatim
        if (!this.fieldResolved && this.savedLength > 0) {
            ws.writeBytes(this.savedBytes);
        }
        ws.endRecord();
    }

    /**
     * Write out formatting ie font, painting and alignment.
     */
    void writeProperties(ObjectWriter ws, ReportDefinition ro) throws ReportException, SerializationException {
        // write the base object formatting out, ie position, border etc.
        super.writeProperties(ws, ro);

        // write our font formatting out
        this.objectFormat.writeRecord(ws, ro);

        // write out the "other" formatting
        this.formulas.writeToStream(ws, ro);
    }

    /**
     * load the field reference info we need
     */
    void loadDataFieldRef(RecordReader rr, ReportDefinition ro)
    throws ReportException, SerializationException {

        FieldDefinition2 fld = null;
        int oldHlCount;
        int currentHlCount;

        ReportObjectFactory dfc = (ReportObjectFactory)ro.getReadContext();

        setDataField(dfc.readFieldReference(rr));

        // The current count is read only when the record has bytes left; otherwise it equals the
        // old count. Both counts come before the optional field link block.
        oldHlCount = rr.readInt16();
        currentHlCount = oldHlCount;
        if (rr.remaining() > 0) {
           currentHlCount = rr.readInt16();
        }
        Assert.check(currentHlCount >= oldHlCount, "Failed Assert: nHighlightingItems >= nOldHighlightingItems");
        // The list is sized to the current count so that readInSection can fill each slot by
        // index. The items themselves are read later, from the property records.
        CollectionUtil.setSize(highlightingItems, currentHlCount);

    	// link in the field def if we have one
        if (rr.remaining() > 0) {
            boolean haveField = rr.readBoolean();
            int index = rr.readInt16();
            int offset = rr.readInt32();

            // An index that is out of range counts as "not found". In that case the index, offset
            // and all remaining record bytes are kept so that writeFieldHeader can write the link
            // back unchanged.
            if (haveField) {
                fld = null;
                try{
                	 fld = dfc.getField(ObjectKind.fromCode(offset),index);
                }catch(IndexOutOfBoundsException ioobex){
                	// field not found, handled below
                }
                if (fld != null) {
                    // set it in ourselves
                    this.setDataField(fld);
                } else {
                    // we can't find the field, so we save its bytes for later saving
                    this.fieldResolved = false;
                    this.savedOffset = offset;
                    this.savedIndex = index;

                    // Nothing may follow the offset. Then savedLength is 0, savedBytes stays null,
                    // and writeFieldHeader writes no extra bytes.
                    this.savedLength = rr.remaining();
                    if (this.savedLength > 0) {
                        this.savedBytes = rr.readBytes(this.savedLength);
                    }
                }
            }
        }
    }

    /**
     * Read the property/format records for this object
     * This is the mirror image of write properties. please update both
     *
     * @param rr where we read from
     */
    void readInSection( RecordReader rr, ReportDefinition ro, ReportSection inSection)
    throws ReportException, SerializationException {

        // read the base object data in first
        super.readInSection(rr, ro, inSection);

        // read our font formatting into us
        this.objectFormat = FontColourProperties.readRecord(rr, ro);

       	// should have never been not null
       	Assert.check(this.formulas == null);

        // Group name fields read their formats untyped; other fields read them for their own value
        // type.
        if ( this.dataField.isGroupNameField2()) {
            formulas = FieldProperties.createFromStream(rr, ro, ValueType.UNTYPED) ;
        }
        else {
            formulas = FieldProperties.createFromStream(rr, ro, this.dataField.getValueType());
        }

        // if system default then resolve the formats
        if (formulas.isSystemDefaultFormatting()) {
            if (this.dataField.isGroupNameField2()) {
                formulas = FormatFactory.resolveWithFallback(getDocument().getFormatDefaults(), this.dataField.getBaseValueType(), formulas);
            } else {
                formulas = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), this.dataField.getBaseValueType(), formulas);
            }
        }

        // All objects on the same GroupNameField2 share its options. The first one to load with
        // explicit formatting stores its formats in the field, and every object then uses the
        // field's copy.
        if (this.dataField instanceof GroupNameField2 && !formulas.isSystemDefaultFormatting()) {
            GroupNameField2 groupNameField = (GroupNameField2)this.dataField;
            if (!groupNameField.hasOptions())
                groupNameField.setOptions(formulas);
            formulas = groupNameField.getOptions();
        }

        // register after all items loaded
        propagateField(this.dataField);

        // Ownership is attached after the formats are final, so the attached parts are the ones
        // that will actually be used.
        attachToOwner();

        // read the highlighting items
        int formulaCount = highlightingItems.size();
        // The count comes from loadDataFieldRef, so the entries are read in the same order as the
        // header listed them, replacing the placeholder slots.
        for (int i = 0; i < formulaCount; i++) {
            GridLine item = GridLine.read(rr, ro, this);
            highlightingItems.set(i, item);
        }
    }

    /**
     * Super class afterLoad plus resolving of system default formatting and
     * compiling of the highlighting items.
     */
    void afterLoad() {
        super.afterLoad();

        // System-default formats for a group name field are resolved only once per field. Later
        // objects reuse the options stored on the field.
        if (this.dataField.isGroupNameField2()) {
            if (formulas.isSystemDefaultFormatting()) {
              GroupNameField2 groupNameField = (GroupNameField2)this.dataField;
                if (!groupNameField.hasOptions()) {
                    ValueType type = this.dataField.getValueType();
                    NumericFieldProperties nprops, tprops;
                    formulas = FormatFactory.resolveFormat(getDocument().getFormatDefaults(), type, formulas);
                    //currency symbol defaults to floating
                    switch (type.getTypeCode()) {
                        // These are the codes that getObjectName labels NUMBER. For them, only the
                        // text properties are switched from a fixed to a floating currency symbol.
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            tprops = formulas.getTextProperties();
                            if (tprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                                tprops.setCurrencySymbolType(CurrencySymbol.floating);
                            break;

                        // This is the code getObjectName labels CURRENCY. Here the font properties
                        // get the floating symbol instead.
                        case 7:
                            nprops = formulas.getFontProperties();
                            if (nprops.getCurrencySymbolType() == CurrencySymbol.fixed)
                                nprops.setCurrencySymbolType(CurrencySymbol.floating);
                            break;

                        default:
                            break;
                    }

                    // The resolved formats are stored on the field, so other objects on it reuse
                    // them instead of resolving again.
                    groupNameField.setOptions(formulas);
                } else {
                    formulas = groupNameField.getOptions();
                }

            }
        }

        // Highlighting items exist only between loading and afterLoad. Once they are compiled into
        // the formats, the list is emptied.
        if (highlightingItems.size() > 0) {
            // hook up the formulas at this time
            this.compileHighlighting();
            highlightingItems.clear();
        }

    }

    /**
     * Compile any highlighting formulas into the font/colour and adornment properties.
     */
    private void compileHighlighting() {
        // if we don't have a report we don't need to bother
        ReportDefinition report = this.getDocument();
        // Without a report or read context, highlighting is skipped silently, and the items stay
        // in the list.
        if (report == null) return ;

        ReadContext readContext = report.getReadContext();
        if (readContext == null) return ;

        // The highlighting formulas are compiled against this field, so it must be set by now.
        Assert.check( this.dataField != null );

        // Errors in highlighting formulas are logged and asserted, not rethrown, so loading goes
        // on with whatever highlighting compiled before the failure.
        try {
            if (this.objectFormat != null) {
                this.objectFormat.appendHighlightFormulas(readContext, this.highlightingItems, this);
            }
            if (this.adornmentProperties != null) {
                this.adornmentProperties = this.adornmentProperties.applyHighlighting(readContext, this.highlightingItems, this);
            }
        } catch (FormulaException e) {
                // The logger name is this package, so its log level controls these warnings.
                Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile highlighting formula.", e);
                Assert.check(false, "Failed to compile highlighting formula.");
            }
    }

    /**
     * a routine used for registration
     *
     * @param fieldDef the field whose kind is wanted
     */
    public int getFieldKind(FieldDefinition2 fieldDef ) {
        int nFieldKind;
        // The first matching test wins. A field that answers true to several checks gets the kind
        // of the earliest one, so reordering these lines changes the codes that are written.
        if (fieldDef.isGroupName()) { nFieldKind = 1; }
        else if (fieldDef.isParameterField()) { nFieldKind = 5; }
        else if (fieldDef.isSummary2()) { nFieldKind = 6;  }
        else if (fieldDef.isSpecialVarField()) {nFieldKind = 7; }
        else if (fieldDef.isGroupNameField2()) {nFieldKind = 8; }
        else if (fieldDef.isSpecialVarField()) { nFieldKind = 9; }
        else nFieldKind = 0;
        return nFieldKind;
        }


    /**
     * the field kind combined with field specific flags
     *
     * @param fieldDef the field whose flags are wanted
     */
    public int getFieldFlags(FieldDefinition2 fieldDef) {
        // The kind codes go up to 9, so they fit below the flag bits 0x10 and 0x20. Example: a
        // summary (kind 6) that is a group display field gives 0x16 = 22, and if it is also
        // preregistered it gives 0x36 = 54.
        int nFlags = getFieldKind( fieldDef );

        if ( fieldDef.isGroupDisplayField() )
            nFlags |= 0x10 ;

        if (fieldDef.isPreregistered() )
            nFlags |= 0x20 ;

        return nFlags;
    }

    /**
     * called during the device render process to see if we can be printed
     *
     * @return true if we can be printed, else false
     */
    public boolean isTitlePrintable() {
        // we always print referenced fields
        if (isReferenced())
            return true;

        else if (this.dataField != null)
            return this.dataField.isPrintable();

        else
            return false;
    }

    /**
     * answer the question can I be expanded or collapsed ( in hierarchical groups )
     */
    public boolean isExpandable() {
        if (this.dataField != null)
            return this.dataField.isExpandable();

        else
            return false;
    }

    /**
     * Get the name of this object
     *
     * @return The name of the object (user specified, or default) as a string.
     */
    public String getObjectName() {
        // A non-empty name, whether set by the user or cached from an earlier call, is returned as
        // is. An empty name triggers a rebuild.
        String name = super.getObjectName();
        if (name != null && name.length() > 0) {
            return name;
        }
        if (this.dataField == null) {
            return defaultFieldName;
        }

        String prefix;
        ValueType vtype = this.dataField.getDisplayValueType();

        // A field def that was not found at load time is shown under a localized placeholder
        // instead of its unique name.
        if (fieldResolved)
            prefix = this.dataField.getUniqueName();
        else
            prefix = getLocalizedString("UNKNOWNFIELDOBJECT");

        String suffix = "";

        switch (vtype.getTypeCode()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            suffix = getLocalizedString("NUMBER");
            break;

        case 7:
            suffix = getLocalizedString("CURRENCY");
            break;

        case 8:
            suffix = getLocalizedString("BOOLEAN");
            break;

        case 9:
            suffix = getLocalizedString("DATE");
            break;

        case 10:
            suffix = getLocalizedString("TIME");
            break;

        case 11:
            suffix = getLocalizedString("STRING");
            break;

        case 13:
            suffix = getLocalizedString("MEMO");
            break;

        case 14:
        case 255:
            break;

        case 15:
            suffix = getLocalizedString("DATETIME");
            break;

        default:
            Assert.check(false, "Unexpected ValueType");
            break;
        }

        // The result is "prefix (suffix)", for example "Amount (Currency)". Value type codes 14
        // and 255 give an empty suffix, as in "Amount ()". The result is cached as the object
        // name.
        String res = prefix + " (" + suffix + ")";
        setObjectName(res);
        return res;
    }

    /**
     * answers true only for summary fields that are not string summaries, when not
     * rendering and the current section is active
     */
    boolean shouldCompileFormula(boolean isRenderedCompile) {
        // Only summary fields can ask for compilation, and only outside a rendered compile, when
        // the summary is not a string and the current section is active.
        if (this.dataField != null && this.dataField.isSummary2() == true) {
            if (isRenderedCompile)
                return false;

            // answer no if this is a string summary
            if ( this.dataField.getBaseValueType() == ValueType.STRING ) {
                return false;
            }

            ReportSection sect = SectionContext.current();
            if (sect != null &&  sect.isActive()) {
                return true;
            } else
            return false;
        }
        else
            // return false for those fields that don't have formulas
            return false;
    }

    /**
     * propagates the object's properties into the supplied database field.
     *
     * @param dataField the data field we want to wire up.
     */
    void propagateField(FieldDefinition2 dataField) {

        // Any part may still be null here. For example, initFormatting calls setDataField before
        // formulas is created.
        if (this.objectFormat != null)
            this.objectFormat.attachField(dataField);

        if (this.formulas != null)
            this.formulas.attachField(dataField);

        if (this.objectProperties != null)
            this.objectProperties.attachField(dataField);

        if (this.adornmentProperties != null)
            this.adornmentProperties.attachField(dataField);
    }

    /**
     * attach the components to the object
     */
    void attachToOwner() {
        // The null checks allow this to run before every formatting part exists.
        if (this.objectFormat != null)
            this.objectFormat.attachOwner(this);

        if (this.formulas != null)
            this.formulas.attachOwner(this);

        if (this.objectProperties != null)
             this.objectProperties.attachOwner(this);

        if (this.adornmentProperties != null)
            this.adornmentProperties.attachOwner(this);
    }

    /**
     * generate the name the designer first shows
     */
    static String getFieldName(FieldDefinition2 fld) {
        if (fld != null) {
            String name = "";
            if (fld.isGroupNameField2()) {
                name = ((GroupNameField2) fld).getDescriptionText();
            }
            else
            if (fld.isSummary2()) {
                name = ((SummaryField2) fld).getRawText();
            } else {
                name = fld.getName();
            }

            // skip to the first letter, then keep only letters and digits
            char nameArray[] = name.toCharArray();
            int firstLetter = 0;
            // This skips every character before the first letter, then keeps only letters and
            // digits. Example: "1st Qty" gives "stQty" and "{Orders.ID}" gives "OrdersID". A name
            // with no letter at all, including an empty name, falls back to defaultFieldName.
            for (; firstLetter < nameArray.length && !Character.isLetter(nameArray[firstLetter]); firstLetter++);
            StringBuffer buffer = new StringBuffer();
            if (firstLetter < nameArray.length) {
                    for (; firstLetter < nameArray.length; firstLetter++) {
                        char c = nameArray[firstLetter];
                        if (Character.isLetterOrDigit(c))
                            buffer.append(c);
                    }
                    name = buffer.toString();
            } else {
                // A name without any letter is replaced by the same default a missing field gets.
                name = defaultFieldName;
            }

            return name;
        } else {
            // A missing field def gets the default caption.
            return defaultFieldName;
        }
    }

    /**
     * true if this is a plain single line string field.
     */
    public boolean isSimpleText()
    {
        // The result is cached until clearState resets it. Changes to format, height or field made
        // before that do not change the cached answer.
        if (simpleTextCache == null) {
            simpleTextCache = Boolean.FALSE;
            if ( getFieldDefinition().getBaseValueType() == ValueType.STRING) {
                StringFieldProperties theStringProperties = getFormulaSet().getStringProperties();
                ReportObjectProperties props = getObjectProperties();
                // A suppress flag with no usable suppress formula makes the object count as simple
                // text, regardless of font, height or spacing.
                if (props.isSuppressEnabled() && FormulaUtils.isNullOrInvalid(props.getSuppressFormula())) {
                    simpleTextCache = Boolean.TRUE;
                } else {
                    // The font size and the height are compared in the same units as getHeight3
                    // returns.
                    int fsize = getFontColourProperties().getFontObject().getSize();
                    // a single line string field is no taller than 150% of the font size
                    if (!isRenderable() && getHeight3() <= fsize + (fsize/2) && props.getDisplayMode() == 0) {
                        if (theStringProperties.getLineSpacingType()==LineSpacingType.multiple               &&  /* 1 line spacing */
                            theStringProperties.getLineSpacing() == Paragraph.fromDouble(1.0)                &&
                            theStringProperties.getCharacterSpacing() == 0                                   && /* normal spacing */
                            FormulaUtils.isNullOrInvalid(theStringProperties.getTextInterpretationFormula()) && /* uninterpreted */
                            theStringProperties.getTextInterpretation() == StringFieldProperties.TextInterpretationType.uninterpreted &&
                            FormulaUtils.isNullOrInvalid(theStringProperties.getReadingOrderFormula())       &&  /* reading order */
                            theStringProperties.getReadingOrder()==ReadingOrderType.leftToRightOrder)   {
                            simpleTextCache = Boolean.TRUE;
                        }
                    }
                }
            }
        }
        return simpleTextCache;
    }

    public void clearState() {
        super.clearState();
        simpleTextCache = null;
    }

    public boolean hasSameDependencies()
    {
        Set refs = new HashSet();
        TraversalContext context = new TraversalContext();
        collectReferences( refs, context );
        Set dependentRefs = new HashSet();
        FieldDefinition2.buildDependencyFieldSet(getFieldDefinition(), dependentRefs, context);
        // The answer is true only if everything collectReferences reports, formats included, is
        // exactly the field's own dependency set. The same traversal context is reused for both
        // sets.
        return (refs.size() == dependentRefs.size() && refs.containsAll(dependentRefs));
    }


    // The names callers use for the members above.

    void setObjecctProperties(ReportObjectProperties fmt) {
        setObjectProperties(fmt);
    }

    /** The field the object shows (= getFieldDefinition). */
    public FieldDefinition2 getField() {
        return getFieldDefinition();
    }

    public FieldProperties getFieldFormat() {
        return getFormulaSet();
    }

    void setFieldFormat(FieldProperties format) {
        setFormulas(format);
    }

    /** A placeholder: the object shows no field (none is available). */
    boolean isPlaceholder() {
        return this.dataField == null;
    }

    /** After the cross-tab is formatted the cell's height may differ: isSimpleText is worked out again. */
    void layoutAfterFormat() {
        simpleTextCache = null;
    }

    /** The kind of value the object shows: its field's display value type; null without a field. */
    public ValueType getValueKind() {
        return this.dataField == null ? null : this.dataField.getDisplayValueType();
    }

    /** The type code of a kind of value (its ValueType code); -1 for none. */
    public int getFieldTypeCode(ValueType valueKind) {
        return valueKind == null ? -1 : valueKind.getTypeCode();
    }
}
