/*
 * Holds the formatting properties shared by report objects (suppression, alignment, borders,
 * growth, hyperlink, rotation, CSS class, tool tip, locking, offsets and graphic location) as
 * named entries in the store inherited from FormatProperties, each key with an optional formula
 * slot. Typed getters read the entries, and the package-private setters return the result of the
 * base class's withX calls. There are two stream formats that do not mix: writeToStream and
 * readFromStream use nested records and the model's ReportObjectFactory for formulas, while
 * serialize and serializeWith write flat values and use ReportFormula. In both formats the reader
 * must consume fields in exactly the order its writer emits them. One static DEFAULT_PROPERTIES
 * instance is shared: fromStream hands it out for plain default data, isDefaultFormat recognises
 * it by identity, and withDefaults and withFormat copy it before changing anything.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportingException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.ObjectMode;
import com.dranetor.reports.common.enums.ReportOption;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import java.util.HashSet;
import java.util.Set;
import java.util.Iterator;

/**
 * The common formatting properties of report objects.
 */
public class ReportObjectProperties extends FormatProperties
{
    /**
     * Keys into the inherited property store. PROPERTY_NAMES registers each of these except
     * CROSS_TAB. getPropertyNames, applyFormulaSpec and collectReferences only see keys that are
     * in that set.
     */
    public static final String SUPPRESS = "suppress";
    public static final String HOR_ALIGNMENT = "horAlignment";
    public static final String KEEP_OBJECT_TOGETHER = "keepObjectTogether";
    public static final String CLOSE_BORDER = "closeBorder";
    public static final String EXPAND = "expand";
    public static final String TOOL_TIP = "toolTip";
    public static final String HYPERLINK_TEXT = "hyperlinkText";
    public static final String HYPERLINK_TYPE = "hyperlinkType";
    public static final String ROTATION = "rotation";
    public static final String CSS_CLASS = "cssClass";
    public static final String LOCKING = "locking";
    public static final String READ_ONLY = "readOnly";
    public static final String DISPLAY_STRING = "displayString";
    public static final String DELTA_X = "deltaX";
    public static final String DELTA_WIDTH = "deltaWidth";
    public static final String REPEAT_ON_HORIZONTAL_PAGES = "repeatOnHorizontalPages";
    public static final String GRAPHIC_LOCATION = "graphicLocation";
    public static final String CROSS_TAB = "crossTab";

    /** All the possible types of hyperlink. */
    public static final class HyperlinkType
    {
        /**
         * Integer codes that are stored in the HYPERLINK_TYPE entry. They run from 0 to 12 with no
         * gaps, and isValidValue relies on that when it range-checks.
         */
        public static final int _website       = 0;
        public static final int _email                  = 1;
        public static final int _html                   = 2;
        public static final int _crystalReport  = 3;
        public static final int _websiteFieldValue = 4;
        public static final int _emailFieldValue = 5;
        public static final int _undefined      = 6;
        public static final int _drilldown      = 7;
        public static final int _reportObject = 8;
        public static final int _mixed = 9;        
        public static final int _reportObjectDisabled      = 10;
        public static final int _reportObjectAbsolute  = 11;
        public static final int _reportObjectRelative  = 12;        

        /**
         * One shared instance per code. For codes 0 to 12, fromInt returns these instances, so
         * equals and assignFrom can compare hyperlink types with == rather than equals.
         */
        public static final HyperlinkType website       = new HyperlinkType(_website);
        public static final HyperlinkType email         = new HyperlinkType(_email);
        public static final HyperlinkType html          = new HyperlinkType(_html);
        public static final HyperlinkType crystalReport = new HyperlinkType(_crystalReport);
        public static final HyperlinkType websiteFieldValue = new HyperlinkType(_websiteFieldValue);
        public static final HyperlinkType emailFieldValue = new HyperlinkType(_emailFieldValue); 
        public static final HyperlinkType undefined     = new HyperlinkType(_undefined);
        public static final HyperlinkType drilldown     = new HyperlinkType(_drilldown);
        public static final HyperlinkType reportObject     = new HyperlinkType(_reportObject);
        public static final HyperlinkType mixed = new HyperlinkType(_mixed);
        public static final HyperlinkType reportObjectDisabled     = new HyperlinkType(_reportObjectDisabled);        
        public static final HyperlinkType reportObjectAbsolute     = new HyperlinkType(_reportObjectAbsolute);
        public static final HyperlinkType reportObjectRelative     = new HyperlinkType(_reportObjectRelative);        

        /** the value for this object. */
        private final int code;
        /** constructor. */
        private HyperlinkType(int code){this.code = code;}
        /**
         * Returns the proper hyperlink type given its value.
         * Unknown values trigger an assertion and get a new instance.
         * @param code the code.
         * @return the proper HyperlinkType.
         */
        public static HyperlinkType fromInt(int code)
        {
            // Maps a stored code back to its shared instance. For example, fromInt(3) returns
            // crystalReport, and repeated calls return the same object.
            switch (code) // Try special values
            {
                case _website: return website;
                case _email: return email;
                case _html: return html;
                case _crystalReport: return crystalReport;
                case _websiteFieldValue: return websiteFieldValue;
                case _emailFieldValue: return emailFieldValue;
                case _undefined: return undefined;
                case _drilldown: return drilldown;
                case _reportObject: return reportObject;
                case _mixed: return mixed;
                case _reportObjectDisabled: return reportObjectDisabled;
                case _reportObjectAbsolute: return reportObjectAbsolute;
                case _reportObjectRelative: return reportObjectRelative;
                // An unknown code such as 20 fails the assertion check and then gets a fresh
                // instance. That instance is never == to any other, including the result of a
                // second fromInt(20).
                default:
                    CommonUtil.Assert.check(false);
                    return new HyperlinkType(code);
            }
        }
        /**
         * Inclusive range test over the contiguous codes: 0 and 12 pass, while -1 and 13 fail.
         * Adding a code after 12 means updating the upper bound used here.
         */
        public static boolean isValidValue(int code)
        {
            return code >= _website && code <= _reportObjectRelative;
        }
        /**
         * The int written into the property store and into both stream formats.
         */
        public int value(){return code;}
        /**
         * Gives the constant's name for the 13 known codes and "?" for any other code, such as an
         * instance made by the default branch of fromInt.
         */
        public String toString()
        {
            switch (code) // Try special values
            {
                case _website: return "website";
                case _email: return "email";
                case _html: return "html";
                case _crystalReport: return "crystalReport";
                case _websiteFieldValue: return "websiteFieldValue";
                case _emailFieldValue: return "emailFieldValue";
                case _undefined: return  "undefined";
                case _drilldown: return "drilldown";
                case _reportObject: return "reportObject";
                case _mixed: return "mixed";
                case _reportObjectDisabled: return "reportObjectDisabled";
                case _reportObjectAbsolute: return "reportObjectAbsolute";
                case _reportObjectRelative: return "reportObjectRelative";
                default: return "?";
            }
        }
    };

    /** Extra flags read from and written to the stream. */
    private int extraFlags;

    /**
     * The shared default instance, built with the default values seeded. isDefaultFormat tests
     * identity against it, applyFormulaSpec asserts it is never the target, and withDefaults and
     * withFormat copy it before changing anything.
     */
    private static final ReportObjectProperties DEFAULT_PROPERTIES = new ReportObjectProperties(true);

    static
    {
        DEFAULT_PROPERTIES.hasFormulaChanges();
    }

    /**
     * The set returned by getPropertyNames. Java runs static initializers in textual order, so
     * DEFAULT_PROPERTIES above is constructed before the block below fills this set.
     */
    public static final HashSet PROPERTY_NAMES;

    static
    {
        PROPERTY_NAMES = new HashSet();
        // HashSet.add returns false when the string is already present, so the check fails if two
        // constants share the same text.
        CommonUtil.Assert.check(PROPERTY_NAMES.add(SUPPRESS), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(HOR_ALIGNMENT), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(KEEP_OBJECT_TOGETHER), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(CLOSE_BORDER), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(EXPAND), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(TOOL_TIP), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(HYPERLINK_TEXT), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(HYPERLINK_TYPE), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(ROTATION), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(CSS_CLASS), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(LOCKING), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(READ_ONLY), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(DISPLAY_STRING), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(DELTA_X), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(DELTA_WIDTH), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(REPEAT_ON_HORIZONTAL_PAGES), "key already exists"); //$NON-NLS-1$
        CommonUtil.Assert.check(PROPERTY_NAMES.add(GRAPHIC_LOCATION), "key already exists"); //$NON-NLS-1$
    }

    /**
     * Creates new properties with the default values.
     */
    public ReportObjectProperties()
    {
        // Delegates with allowStaticFields set to true, so a plain new instance starts with the
        // seeded values below.
        this(true);
    }


    /**
     * With false, no entry is seeded and the store starts empty. createEmpty forwards its flag
     * here. With true, the seeds are: alignment 0, keep-together true, hyperlink type undefined
     * (6), display string "", close border true, both deltas 0, and no repeat on horizontal pages.
     */
    public ReportObjectProperties(boolean allowStaticFields)
    {
        if (allowStaticFields)
        {
        setIntValue(HOR_ALIGNMENT, 0);
        setBoolean(KEEP_OBJECT_TOGETHER, true);
        setIntValue(HYPERLINK_TYPE, HyperlinkType._undefined);
        setString(DISPLAY_STRING, ""); //$NON-NLS-1$
        setBoolean(CLOSE_BORDER, true);
        setDouble(DELTA_X, 0);
        setDouble(DELTA_WIDTH, 0);
        setBoolean(REPEAT_ON_HORIZONTAL_PAGES, false);
        }
    }

    /**
     * copy constructor.
     * @param other the other format.
     */
    public ReportObjectProperties(ReportObjectProperties other)
    {
        // extraFlags is a plain field outside the inherited store, so it has to be copied
        // separately after copyFrom.
        copyFrom(other);
        this.extraFlags = other.extraFlags;
    }

    /**
     * Tells the type of the given property. Returns PropertyKind.OTHER if the property does not
     * exist.
     */
    public PropertyKind getPropertyType(String key)
    {
        // Classifies a key by comparing strings in order. A null key throws NullPointerException
        // at the first equals call. For example, "rotation" gives INT and "deltaX" gives DOUBLE,
        // while "crossTab", "canShrink" and any unknown string fall through to OTHER.
        PropertyKind type;
        if (key.equals(SUPPRESS) ||
            key.equals(KEEP_OBJECT_TOGETHER) ||
            key.equals(CLOSE_BORDER) ||
            key.equals(EXPAND) ||
            key.equals(LOCKING) ||
            key.equals(READ_ONLY) ||
            key.equals(REPEAT_ON_HORIZONTAL_PAGES))
        {
            type = PropertyKind.BOOLEAN;
        }
        else
        if (key.equals(HOR_ALIGNMENT) ||
            key.equals(HYPERLINK_TYPE) ||
            key.equals(ROTATION))
        {
            type = PropertyKind.INT;
        }
        else
        if (key.equals(TOOL_TIP) ||
            key.equals(HYPERLINK_TEXT) ||
            key.equals(CSS_CLASS) ||
            key.equals(DISPLAY_STRING) ||
            key.equals(GRAPHIC_LOCATION))
        {
            type = PropertyKind.STRING;
        }
        else
        if (key.equals(DELTA_X) ||
            key.equals(DELTA_WIDTH))
        {
            type = PropertyKind.DOUBLE;
        }
        else
        {
            type = PropertyKind.OTHER;
        }
        return type;
    }

    /**
     * @see FormatProperties#getPropertyNames()
     */
    final Set getPropertyNames()
    {
        // Returns the shared static set itself, so anything a caller adds to it affects every
        // instance.
        return PROPERTY_NAMES;
    }

    /**
     * @see FormatProperties#setPropertyValue(String, FieldValue)
     * This override refuses to set "deltaX" and "deltaWidth".
     */
    protected boolean setPropertyValue(String key, FieldValue value)
    {
        // The two offset keys are refused, and false is returned without reaching the base class.
        // Those values can still be changed through setDeltaX and setDeltaWidth, which go through
        // withDouble instead.
        if (key.equals(DELTA_WIDTH) || key.equals(DELTA_X))
        {
            return false;
        }
        return super.setPropertyValue(key, value);
    }

    /**
     * Applies a FormulaSpec for the given key. @see FormatProperties#applyFormulaSpec(String, FormulaSpec, ReportDefinition, ReportObject)
     */
    protected boolean applyFormulaSpec(String key, FormulaSpec spec,
        final ReportDefinition model, ReportObject reportObject)
    {
        // Keys outside PROPERTY_NAMES, such as CROSS_TAB or SHADE_COLOR, return false before
        // anything is changed.
        CommonUtil.Assert.check(!isDefaultFormat(), "should not change default properties");
        if (!PROPERTY_NAMES.contains(key)) return false;
        // a non-empty graphic location formula turns on expand unless such a formula is already set
        if (key.equals(ReportObjectProperties.GRAPHIC_LOCATION))
        {
            // Only a formula with non-empty text counts here. A null spec, or a spec with null or
            // "" text, goes straight to the base class.
            if(spec != null && spec.formulaText != null && spec.formulaText.length() > 0)
            {
                boolean rset = false;
                ReportFormula formula = getFormula(key);
                // The check runs before super applies the new spec, so getFormula still returns
                // the old graphic-location formula. Expand is turned on only when there was no
                // previous formula or its text was empty; replacing an existing formula leaves
                // expand as it is.
                if (formula == null || formula.getText().length() == 0)
                {
                    setBoolean(EXPAND, true);
                }
            }
        }
        // The base class applies the spec for every key that is in the set, including the graphic
        // location handled above.
        return super.applyFormulaSpec(key, spec, model, reportObject);
    }

    ///////////////////
    // Property accessors
    ///////////////////
    public boolean isSuppressed()
    {
        // The stored value is true when the object is hidden. Both stream formats write and read
        // it inverted, as a "visible" flag.
        return  getBoolean(SUPPRESS);
    }

    ReportObjectProperties setSuppressed(boolean value)
    {
        // Casts the result of withBoolean to this class. Callers should use the returned
        // properties rather than assume this object changed.
        return (ReportObjectProperties)withBoolean(SUPPRESS, value);
    }

    public AlignmentType getHorAlignment()
    {
        // The stored int is converted with AlignmentType.fromInt. readFromStream limits it to 0
        // through 4 before storing.
        return  AlignmentType.fromInt(getInt(HOR_ALIGNMENT));
    }

    ReportObjectProperties setHorAlignment(AlignmentType value)
    {
        return (ReportObjectProperties)withInt(HOR_ALIGNMENT, value.value());
    }

    public boolean isKeepObjectTogether()
    {
        return  getBoolean(KEEP_OBJECT_TOGETHER);
    }

    ReportObjectProperties setKeepObjectTogether(boolean value)
    {
        return (ReportObjectProperties)withBoolean(KEEP_OBJECT_TOGETHER, value);
    }

    public boolean isCloseBorder()
    {
        return  getBoolean(CLOSE_BORDER);
    }

    ReportObjectProperties setCloseBorder(boolean value)
    {
        return (ReportObjectProperties)withBoolean(CLOSE_BORDER, value);
    }

    public boolean isExpand()
    {
        return  getBoolean(EXPAND);
    }

    ReportObjectProperties setExpand(boolean value)
    {
        return (ReportObjectProperties)withBoolean(EXPAND, value);
    }

    public String getToolTip()
    {
        return  getString(TOOL_TIP);
    }

    ReportObjectProperties setToolTip(String value)
    {
        return (ReportObjectProperties)withString(TOOL_TIP, value);
    }

    public String getHyperlinkText()
    {
        return  getString(HYPERLINK_TEXT);
    }

    ReportObjectProperties setHyperlinkText(String value)
    {
        return (ReportObjectProperties)withString(HYPERLINK_TEXT, value);
    }

    public HyperlinkType getHyperlinkType()
    {
        // A stored code outside 0 to 12 trips the assertion in fromInt.
        return  HyperlinkType.fromInt(getInt(HYPERLINK_TYPE));
    }

    ReportObjectProperties setHyperlinkType(HyperlinkType value)
    {
        return (ReportObjectProperties)withInt(HYPERLINK_TYPE, value.value());
    }

    public int getRotation()
    {
        // Returned as stored. No range or unit check is made here or in setRotation.
        return  getInt(ROTATION);
    }

    ReportObjectProperties setRotation(int value)
    {
        return (ReportObjectProperties)withInt(ROTATION, value);
    }

    public String getCssClass()
    {
        return  getString(CSS_CLASS);
    }

    ReportObjectProperties setCssClass(String value)
    {
        return (ReportObjectProperties)withString(CSS_CLASS, value);
    }

    public boolean isLocking()
    {
        return  getBoolean(LOCKING);
    }

    ReportObjectProperties setLocking(boolean value)
    {
        return (ReportObjectProperties)withBoolean(LOCKING, value);
    }

    public boolean isReadOnly()
    {
        return  getBoolean(READ_ONLY);
    }

    ReportObjectProperties setReadOnly(boolean value)
    {
        return (ReportObjectProperties)withBoolean(READ_ONLY, value);
    }

    public String getDisplayString()
    {
        return  getString(DISPLAY_STRING);
    }

    ReportObjectProperties setDisplayString(String value)
    {
        return (ReportObjectProperties)withString(DISPLAY_STRING, value);
    }

    public double getDeltaX()
    {
        // Both the constructor and the stream readers set this to 0. It changes only through
        // setDeltaX, since setPropertyValue refuses it.
        return  getDouble(DELTA_X);
    }

    ReportObjectProperties setDeltaX(double value)
    {
        return (ReportObjectProperties)withDouble(DELTA_X, value);
    }

    public double getDeltaWidth()
    {
        return  getDouble(DELTA_WIDTH);
    }

    ReportObjectProperties setDeltaWidth(double value)
    {
        return (ReportObjectProperties)withDouble(DELTA_WIDTH, value);
    }

    public String getGraphicLocation()
    {
        return  getString(GRAPHIC_LOCATION);
    }

    ReportObjectProperties setGraphicLocation(String value)
    {
        return (ReportObjectProperties)withString(GRAPHIC_LOCATION, value);
    }

    public boolean isRepeatOnHorizontalPages()
    {
        return  getBoolean(REPEAT_ON_HORIZONTAL_PAGES);
    }

    ReportObjectProperties setRepeatOnHorizontalPages(boolean value)
    {
        return (ReportObjectProperties)withBoolean(REPEAT_ON_HORIZONTAL_PAGES, value);
    }

    public Formula getSuppressFormula()
    {
        // Null when the property has no formula; collectReferences relies on that with its null
        // checks.
        return getFormula(SUPPRESS);
    }

    ReportObjectProperties setSuppressFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(SUPPRESS, value);
    }

    public Formula getHorAlignmentFormula()
    {
        return getFormula(HOR_ALIGNMENT);
    }

    ReportObjectProperties setHorAlignmentFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(HOR_ALIGNMENT, value);
    }

    public Formula getKeepObjectTogetherFormula()
    {
        return getFormula(KEEP_OBJECT_TOGETHER);
    }

    ReportObjectProperties setKeepObjectTogetherFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(KEEP_OBJECT_TOGETHER, value);
    }

    public Formula getCloseBorderFormula()
    {
        return getFormula(CLOSE_BORDER);
    }

    ReportObjectProperties setCloseBorderFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(CLOSE_BORDER, value);
    }

    public Formula getExpandFormula()
    {
        return getFormula(EXPAND);
    }

    ReportObjectProperties setExpandFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(EXPAND, value);
    }

    public Formula getToolTipFormula()
    {
        return getFormula(TOOL_TIP);
    }

    ReportObjectProperties setToolTipFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(TOOL_TIP, value);
    }

    public Formula getHyperlinkTextFormula()
    {
        return getFormula(HYPERLINK_TEXT);
    }

    ReportObjectProperties setHyperlinkTextFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(HYPERLINK_TEXT, value);
    }

    public Formula getRotationFormula()
    {
        return getFormula(ROTATION);
    }

    ReportObjectProperties setRotationFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(ROTATION, value);
    }

    public Formula getCssClassFormula()
    {
        return getFormula(CSS_CLASS);
    }

    ReportObjectProperties setCssClassFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(CSS_CLASS, value);
    }

    public Formula getDisplayStringFormula()
    {
        return getFormula(DISPLAY_STRING);
    }

    ReportObjectProperties setDisplayStringFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(DISPLAY_STRING, value);
    }

    public Formula getDeltaXFormula()
    {
        return getFormula(DELTA_X);
    }

    ReportObjectProperties setDeltaXFormula(Formula value)
    {
        // One of the formulas writeToStream and serialize emit near the end of their lists.
        // readFromStream reads it only when bytes remain in the record.
        return (ReportObjectProperties)withFormula(DELTA_X, value);
    }

    public Formula getDeltaWidthFormula()
    {
        return getFormula(DELTA_WIDTH);
    }

    ReportObjectProperties setDeltaWidthFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(DELTA_WIDTH, value);
    }

    public Formula getGraphicLocationFormula()
    {
        return getFormula(GRAPHIC_LOCATION);
    }

    ReportObjectProperties setGraphicLocationFormula(Formula value)
    {
        return (ReportObjectProperties)withFormula(GRAPHIC_LOCATION, value);
    }


    /**
     * Returns the properties with all field values substituted
     * using the given field values. @see FormatProperties#applySubstitutions(CellRange)
     * @return ReportObjectProperties
     */
    public ReportObjectProperties withSubstitutions(CellRange fieldValues)
        throws FieldException
    {
        // Narrows the base class result. The cast holds as long as the base builds its copies
        // through createEmpty or makeWritable, both of which return this class.
        return (ReportObjectProperties) super.withSubstitutions(fieldValues);
    }

    /**
     * @see com.dranetor.reports.reportdefinition.FormatProperties#createEmpty(boolean)
     */
    FormatProperties createEmpty(boolean allowStaticFields)
    {
        // Lets the base class build an empty or default-seeded instance of this subclass,
        // depending on the flag.
        return new ReportObjectProperties(allowStaticFields);
    }

    /**
     * Sets the defaults vector from the differences to another ReportObjectProperties object.
     */
    void assignFrom(FormatProperties otherProps)
    {
        // The cast throws ClassCastException for any other FormatProperties subclass. Each scalar
        // that differs from otherProps sets one bit. For example, if only suppress and rotation
        // differ, the mask is 1 | 0x10 = 0x11.
        ReportObjectProperties castProps = (ReportObjectProperties) otherProps;
        int normalFlags = 0;
        /* the non-default flags are:
            1: suppress.
            2: closeBorder.
            4: expand.
            8: horAlignment.
            0x10: rotation.
            0x20: cssClass.
            0x40: deltaX
            0x80: deltaWidth.
           */
        if (isSuppressed() != castProps.isSuppressed())
            normalFlags |= 1;
        if (isCloseBorder() != castProps.isCloseBorder())
            normalFlags |= 2;
        if (isExpand() != castProps.isExpand())
            normalFlags |= 4;
        if (getHorAlignment() != castProps.getHorAlignment())
            normalFlags |= 8;
        if (getRotation() != castProps.getRotation())
            normalFlags |= 0x10;
        // Calls equals on this object's CSS class, so that value must not be null here.
        if (!getCssClass().equals(castProps.getCssClass()))
            normalFlags |= 0x20;
        if (getDeltaX() != castProps.getDeltaX())
            normalFlags |= 0x40;
        if (getDeltaWidth() != castProps.getDeltaWidth())
            normalFlags |= 0x80;
        // Replaces the whole defaults vector with the new mask. No bits survive from earlier
        // calls.
        setDefaultsVector(normalFlags);
    }

    void writeToStream(ObjectWriter arch, ReportDefinition model)
        throws ReportException, SerializationException
    {
        // Opens the outer record; the inner record opened next holds the scalar values.
        // readFromStream opens the same two record types in the same order with readRecordHeader.
        arch.startRecord(253, 1792, 4);
        arch.startRecord(252, 1792, 4);
        // Suppress and close-border are written inverted, and readFromStream inverts them back
        // when it reads them.
        arch.writeBoolean(!isSuppressed());
        arch.writeEnum(getHorAlignment().value());
        // A fixed enum placeholder fills a slot that readFromStream reads and discards. Removing
        // it would shift every later field.
        arch.writeEnum(6);
        arch.writeBoolean(isKeepObjectTogether());
        arch.writeBoolean(!isCloseBorder());
        arch.writeBoolean(isExpand());
        // A placeholder string, matched by the discarded readString call in readFromStream.
        arch.writeString("");                      // not used
        arch.writeString(getHyperlinkText());
        arch.writeInt(getRotation());
        arch.writeString(getCssClass());
        arch.writeBoolean(isLocking());
        arch.writeBoolean(isReadOnly());
        arch.writeString(getToolTip());
        arch.writeEnum(getHyperlinkType().value());
        // The display string, the offsets and the graphic location are not written here. The
        // reader resets the offsets and graphic location itself.
        arch.writeFlags(extraFlags);
        arch.writeBoolean(isRepeatOnHorizontalPages());
        // Closes the inner record, so the formulas that follow belong to the outer record only.
        arch.endRecord(); // tail
        ReportObjectFactory fac = (ReportObjectFactory) model.getObjectFactory();
        fac.writeFormula(this.getSuppressFormula(), arch);
        fac.writeFormula(this.getHorAlignmentFormula(), arch);
        // A null formula keeps the slot that readFromStream reads and throws away, between the
        // alignment formula and the keep-together formula.
        fac.writeFormula(null, arch); // unused formula slot
        fac.writeFormula(this.getKeepObjectTogetherFormula(), arch);
        fac.writeFormula(this.getCloseBorderFormula(), arch);
        fac.writeFormula(this.getExpandFormula(), arch);
        fac.writeFormula(this.getToolTipFormula(), arch);
        fac.writeFormula(this.getHyperlinkTextFormula(), arch);
        fac.writeFormula(this.getRotationFormula(), arch);
        fac.writeFormula(this.getCssClassFormula(), arch);
        fac.writeFormula(this.getDisplayStringFormula(), arch);
        fac.writeFormula(this.getDeltaXFormula(), arch);
        fac.writeFormula(this.getDeltaWidthFormula(), arch);
        fac.writeFormula(this.getGraphicLocationFormula(), arch);
        // Closes the outer record once all 14 formula slots have been written.
        arch.endRecord(); // tail
    }

    void serialize(ObjectWriter writer) throws ReportException, SerializationException
    {
        // A flat layout with no record headers, no placeholder enum or string, and no unused
        // formula slot. It can only be read back by serializeWith, never by readFromStream.
        writer.writeBoolean(!isSuppressed());
        writer.writeEnum(getHorAlignment().value());
        writer.writeBoolean(isKeepObjectTogether());
        writer.writeBoolean(!isCloseBorder());
        writer.writeBoolean(isExpand());
        writer.writeString(getHyperlinkText());
        writer.writeInt(getRotation());
        writer.writeString(getCssClass());
        writer.writeBoolean(isLocking());
        writer.writeBoolean(isReadOnly());
        writer.writeString(getToolTip());
        writer.writeEnum(getHyperlinkType().value());
        writer.writeFlags(extraFlags);
        writer.writeBoolean(isRepeatOnHorizontalPages());
        // Thirteen formulas follow, in the same key order that serializeWith reads them back.
        ReportFormula.writeFormula(writer, this.getSuppressFormula());
        ReportFormula.writeFormula(writer, this.getHorAlignmentFormula());
        ReportFormula.writeFormula(writer, this.getKeepObjectTogetherFormula());
        ReportFormula.writeFormula(writer, this.getCloseBorderFormula());
        ReportFormula.writeFormula(writer, this.getExpandFormula());
        ReportFormula.writeFormula(writer, this.getToolTipFormula());
        ReportFormula.writeFormula(writer, this.getHyperlinkTextFormula());
        ReportFormula.writeFormula(writer, this.getRotationFormula());
        ReportFormula.writeFormula(writer, this.getCssClassFormula());
        ReportFormula.writeFormula(writer, this.getDisplayStringFormula());
        ReportFormula.writeFormula(writer, this.getDeltaXFormula());
        ReportFormula.writeFormula(writer, this.getDeltaWidthFormula());
        ReportFormula.writeFormula(writer, this.getGraphicLocationFormula());
    }

    void serializeWith(RecordReader reader, ReadContext context) throws ReportException, SerializationException
    {
        // Mirrors serialize field by field, including the inverted suppress and close-border
        // values. Any change to the order in one of the two methods has to be made in the other as
        // well.
        this.setBoolean(SUPPRESS, !reader.readBoolean());
        setIntValue(HOR_ALIGNMENT, AlignmentType.fromInt(reader.readEnum()).value());
        setBoolean(KEEP_OBJECT_TOGETHER, reader.readBoolean());
        setBoolean(CLOSE_BORDER, !reader.readBoolean());
        setBoolean(EXPAND, reader.readBoolean());
        setString(HYPERLINK_TEXT, reader.readString());
        setIntValue(ROTATION, reader.readInt());
        setString(CSS_CLASS, reader.readString());
        setBoolean(LOCKING, reader.readBoolean());
        setBoolean(READ_ONLY, reader.readBoolean());
        setString(TOOL_TIP, reader.readString());
        // Passing the code through fromInt means a code outside 0 to 12 trips the assertion before
        // the value is stored.
        setIntValue(HYPERLINK_TYPE, HyperlinkType.fromInt(reader.readEnum()).value());
        // The offsets and the graphic location are not in this format, so they are reset to their
        // defaults here, in between the scalars that are read.
        this.setDouble(DELTA_X, 0);
        this.setDouble(DELTA_WIDTH, 0);
        this.setString(GRAPHIC_LOCATION, "");
        extraFlags = reader.readFlags();
        setBoolean(REPEAT_ON_HORIZONTAL_PAGES, reader.readBoolean());
        // Unlike readFromStream, this path neither sets format keys on the formulas nor records
        // whether any were present.
        putFormula(SUPPRESS, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(HOR_ALIGNMENT, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(KEEP_OBJECT_TOGETHER, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(CLOSE_BORDER, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(EXPAND, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(TOOL_TIP, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(HYPERLINK_TEXT, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(ROTATION, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(CSS_CLASS, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(DISPLAY_STRING, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(DELTA_X, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(DELTA_WIDTH, (Formula) ReportFormula.readFormula(reader, context, null));
        putFormula(GRAPHIC_LOCATION, (Formula) ReportFormula.readFormula(reader, context, null));
    }

    /**
     * Reads into a fresh instance. The && evaluates left to right, so the read always runs first
     * and equals is only consulted when no formula was found.
     */
    static ReportObjectProperties fromStream(RecordReader reader, ReportDefinition model)
        throws ReportException, SerializationException
    {
        ReportObjectProperties result = new ReportObjectProperties();
        // equals ignores formulas, which is why hasFormulas gates the swap. When no formula was
        // read and every compared value matches the default, the shared instance is returned and
        // the fresh one is dropped.
        if (!result.readFromStream(reader, model) && result.equals(DEFAULT_PROPERTIES))
        {
            // just return the DEFAULT_PROPERTIES
            result = DEFAULT_PROPERTIES;
        }
        return result;
    }

    /** The object's graphic: its graphic location formula (null without one). */
    public Formula getGraphic()
    {
        // Returns the graphic-location formula, or null when there is none.
        return getGraphicLocationFormula();
    }

    /** The properties set nothing of their own: the shared defaults, or an instance without local properties. */
    public boolean hasNoContent()
    {
        // True for the shared default. For any other instance, it is true when the base reports no
        // local properties.
        return isDefaultFormat() || !hasLocalProperties();
    }

    public boolean isDefaultFormat()
    {
        // Identity rather than equals: a separate instance with equal values, such as a copy of
        // the default, is not treated as the default format.
        return (this == DEFAULT_PROPERTIES);
    }

    /**
     * Reads the properties from the stream.
     * @return true if there were any formulas.
     */
    final boolean readFromStream(RecordReader reader, ReportDefinition model)
        throws ReportException, SerializationException
    {
        // Opens the two records that writeToStream emits, outer then inner. From the hyperlink
        // text onward, each field is read only when bytes remain, so a shorter record leaves the
        // later values as the constructor seeded them.
        reader.readRecordHeader(253, 1792, 101);
        reader.readRecordHeader(252, 1792, 101);
        this.setBoolean(SUPPRESS, ! reader.readBoolean());
        int horizontalAlign = reader.readEnum();
        // Alignment codes outside 0 to 4 fall back to 0. For example, a stored 7 is read as 0
        // before AlignmentType.fromInt is called.
        if (horizontalAlign < 0 || horizontalAlign > 4)
        {
            horizontalAlign = 0;
        }
        this.setIntValue(HOR_ALIGNMENT, AlignmentType.fromInt(horizontalAlign).value());
        // Consumes the enum placeholder that writeToStream emits as 6.
        reader.readEnum(); // not used
        this.setBoolean(KEEP_OBJECT_TOGETHER, reader.readBoolean());
        this.setBoolean(CLOSE_BORDER, ! reader.readBoolean());
        this.setBoolean(EXPAND, reader.readBoolean());
        // Consumes the placeholder string that writeToStream writes as "".
        reader.readString(); // not used
        if (reader.bytesRemaining() > 0)
            setString(HYPERLINK_TEXT, reader.readString());
        if (reader.bytesRemaining() > 0)
            setIntValue(ROTATION, reader.readInt());
        if (reader.bytesRemaining() > 0)
            setString(CSS_CLASS, reader.readString());
        if (reader.bytesRemaining() > 0)
        {
            // A true locking flag also switches on the report-wide LOCKING option on the model. A
            // false flag leaves that option as it was.
            boolean locking = reader.readBoolean();
            if (locking)
            {
                model.getReportOptions().setOption(ReportOption.LOCKING, true);
            }
            this.setBoolean(LOCKING, locking);
        }
        if (reader.bytesRemaining() > 0)
        {
            // A true read-only flag likewise switches on the report-wide READ_ONLY option, and a
            // false flag leaves it unchanged.
            boolean readOnly = reader.readBoolean();
            if (readOnly)
            {
                model.getReportOptions().setOption(ReportOption.READ_ONLY , true);
            }
            this.setBoolean(READ_ONLY, readOnly);
        }
        if (reader.bytesRemaining() > 0)
            this.setString(TOOL_TIP, reader.readString());
        if (reader.bytesRemaining() > 0)
        {
            setIntValue(HYPERLINK_TYPE, HyperlinkType.fromInt(reader.readEnum()).value());
        }
        if (reader.bytesRemaining() > 0)
        {
            extraFlags = reader.readFlags();
        }
        if (reader.bytesRemaining() > 0)
        {
            this.setBoolean(REPEAT_ON_HORIZONTAL_PAGES, reader.readBoolean());
        }
        // set up default values.
        this.setDouble(DELTA_X, 0);
        // The offsets and the graphic location are never stored in this record, so they are reset
        // after the scalars, whatever earlier values the instance held.
        this.setDouble(DELTA_WIDTH, 0);
        this.setString(GRAPHIC_LOCATION, "");

        // Closes the inner record. The formulas that follow come from the outer record.
        reader.endRecord();  // tail

        ReportObjectFactory fac = (ReportObjectFactory) model.getObjectFactory();
        ReportObject tempHolder = null;
        boolean hasFormulas = false;
        Formula formula;
        // The suppress, alignment, placeholder, keep-together, close-border, expand and tool-tip
        // slots are read unconditionally. The later slots depend on bytes remaining. Each non-null
        // formula gets its matching ChartFormatKeys key and sets hasFormulas.
        formula = (Formula) fac.readFormula(reader);   // suppressFormula
        this.putFormula(SUPPRESS, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.SUPPRESS);
            hasFormulas = true;
        }
        formula = (Formula) fac.readFormula(reader); // horizontal alignment
        this.putFormula(HOR_ALIGNMENT, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.HOR_ALIGNMENT);
            hasFormulas = true;
        }
        // Reads and drops the slot that writeToStream fills with null.
        fac.readFormula(reader); // not used
        formula = (Formula) fac.readFormula(reader); // keepObjectTogetherFormula
        this.putFormula(KEEP_OBJECT_TOGETHER, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.KEEP_OBJECT_TOGETHER);
            hasFormulas = true;
        }
        formula = (Formula) fac.readFormula(reader); // closeBorderFormula
        this.putFormula(CLOSE_BORDER, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.CLOSE_BORDER);
            hasFormulas = true;
        }
        formula = (Formula) fac.readFormula(reader); // expandFormula
        this.putFormula(EXPAND, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.EXPAND);
            hasFormulas = true;
        }
        formula = (Formula) fac.readFormula(reader); // tool-tip formula
        this.putFormula(TOOL_TIP, formula);
        if (formula != null)
        {
            formula.setFormatKey(ChartFormatKeys.TOOL_TIP);
            hasFormulas = true;
        }
        // From here on, each formula slot is optional. A record that ends early leaves the
        // remaining formula slots untouched.
        if ((reader.bytesRemaining() > 0))
        {
            formula = (Formula) fac.readFormula(reader); // hyperlink text formula
            this.putFormula(HYPERLINK_TEXT, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.HYPERLINK_TEXT);
                hasFormulas = true;
            }
        }
        if ((reader.bytesRemaining() > 0))
        {
            formula = (Formula) fac.readFormula(reader); // rotation formula
            this.putFormula(ROTATION, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.ROTATION);
                hasFormulas = true;
            }
        }
        if (reader.bytesRemaining() > 0)
        {
            formula = (Formula) fac.readFormula(reader); // css-class formula
            this.putFormula(CSS_CLASS, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.CSS_CLASS);
                hasFormulas = true;
            }
        }
        if (reader.bytesRemaining() > 0)
        {
            formula = (Formula) fac.readFormula(reader); // displayString formula
            this.putFormula(DISPLAY_STRING, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.DISPLAY_STRING);
                hasFormulas = true;
            }
        }
        if (reader.bytesRemaining() > 0)
        {
            formula = (Formula) fac.readFormula(reader); // deltaX formula
            this.putFormula(DELTA_X, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.DELTA_X);
                hasFormulas = true;
            }
        }
        if (reader.bytesRemaining() > 0)
        {
            formula = (Formula) fac.readFormula(reader); // deltaWidth formula
            this.putFormula(DELTA_WIDTH, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.DELTA_WIDTH);
                hasFormulas = true;
            }
        }
        if (reader.bytesRemaining() > 0)
        {
            formula = (Formula) fac.readFormula(reader); // graphicLocation formula
            this.putFormula(GRAPHIC_LOCATION, formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.GRAPHIC_LOCATION);
                hasFormulas = true;
            }
        }

        reader.endRecord();  // tail
        // True when at least one non-null formula was read. fromStream uses this to decide whether
        // the shared default can be returned.
        return hasFormulas;
    }

    /** Compares all property values and the defaults vector; formulas are not compared. */
    public boolean equals(Object other)
    {
        // Compares the scalar values and the defaults vector. It does not compare formulas,
        // extraFlags, or the extra keys declared at the end of the class.
        if (other == this) return true;
        if (other == null || this.getClass() != other.getClass())
        {
            return false;
        }
        // Calls equals on the CSS class, hyperlink text, tool tip and graphic location of this
        // object, so those strings must not be null here. The alignment and hyperlink type are
        // compared by identity.
        ReportObjectProperties f = (ReportObjectProperties) other;
        return
             this.isSuppressed() == f.isSuppressed()
             && this.getHorAlignment() == f.getHorAlignment()
             && this.isKeepObjectTogether() == f.isKeepObjectTogether()
             && this.isCloseBorder() == f.isCloseBorder()
             && this.isExpand() == f.isExpand()
             && this.getRotation() == f.getRotation()
             && this.getCssClass().equals(f.getCssClass())
             && this.isLocking() == f.isLocking()
             && this.isReadOnly() == f.isReadOnly()
             && this.getHyperlinkText().equals(f.getHyperlinkText())
             && this.getHyperlinkType() == f.getHyperlinkType()
             && this.getToolTip().equals(f.getToolTip())
             && this.getDeltaX() == f.getDeltaX()
             && this.getDeltaWidth() == f.getDeltaWidth()
             && this.getGraphicLocation().equals(f.getGraphicLocation())
             && this.isRepeatOnHorizontalPages() == f.isRepeatOnHorizontalPages()
             && this.getDefaultsVector() == f.getDefaultsVector();
    }

    /**
     * Mixes only values that equals also compares, so two equal instances produce the same hash.
     */
    public int hashCode()
    {
        int hashCode = 17;
        // The running value starts at 17. With suppress false, the first step gives 37 * 17 + 1 =
        // 630.
        hashCode = 37 * hashCode + (this.isSuppressed()? 0 : 1);
        hashCode = 37 * hashCode + this.getHorAlignment().hashCode();
        hashCode = 37 * hashCode + (this.isKeepObjectTogether()? 0 : 1);
        hashCode = 37 * hashCode + (this.isCloseBorder()? 0 : 1);
        hashCode = 37 * hashCode + (this.isExpand()? 0 : 1);
        hashCode = 37 * hashCode + this.getRotation();
        hashCode = 37 * hashCode + this.getCssClass().hashCode();
        hashCode = 37 * hashCode + (this.isLocking()? 0 : 1);
        hashCode = 37 * hashCode + (this.isReadOnly()? 0 : 1);
        hashCode = 37 * hashCode + this.getHyperlinkText().hashCode();
        hashCode = 37 * hashCode + this.getHyperlinkType().hashCode();
        // The (int) cast truncates the offsets, so 0.4 and 0.0 contribute the same amount; equals
        // still tells them apart.
        hashCode = 37 + hashCode + (int)this.getDeltaX();
        hashCode = 37 + hashCode + (int)this.getDeltaWidth();
        hashCode = 37 + hashCode + this.getGraphicLocation().hashCode();
        hashCode = 37 + hashCode + (this.isRepeatOnHorizontalPages()? 0 : 1);
        hashCode = 37 * hashCode + getDefaultsVector();
        return hashCode;
     }

     public String toString()
     {
        // Lists the scalar values and the defaults vector in hexadecimal. Formulas and the tool
        // tip are not included.
        StringBuffer str = new StringBuffer();
        str.append("ReportObjectProperties [isSuppressed="+isSuppressed()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(HOR_ALIGNMENT+"="+getHorAlignment()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(KEEP_OBJECT_TOGETHER+"="+isKeepObjectTogether()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(CLOSE_BORDER+"="+isCloseBorder()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(EXPAND+"="+isExpand()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(ROTATION+"="+getRotation()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(CSS_CLASS+"="+getCssClass()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(LOCKING+"="+isLocking()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(READ_ONLY+"="+isReadOnly()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(HYPERLINK_TEXT+"="+getHyperlinkText()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(HYPERLINK_TYPE+"="+getHyperlinkType()+", "); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(DELTA_X+"="+getDeltaX()+","); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(DELTA_WIDTH+"="+getDeltaWidth()+","); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(GRAPHIC_LOCATION+"="+getGraphicLocation()+","); //$NON-NLS-1$ //$NON-NLS-2$
        str.append(REPEAT_ON_HORIZONTAL_PAGES+"="+isRepeatOnHorizontalPages()+","); //$NON-NLS-1$ //$NON-NLS-2$
        str.append("defaultsVector="+Integer.toHexString(getDefaultsVector())+"]"); //$NON-NLS-1$
        return str.toString();
     }

     /**
      * @see FormatProperties#makeWritable(FormatProperties)
      */
     FormatProperties makeWritable(FormatProperties format)
     {
         // Copies the format that is passed in, not this object. The cast requires that format to
         // be a ReportObjectProperties.
         return new ReportObjectProperties((ReportObjectProperties)format);
     }


    // The names callers use for the members above.

    public String getCssClassName()
    {
        // From here on, the methods are alternate names that forward to the accessors above.
        return getCssClass();
    }

    public AlignmentType getHorizontalAlignment()
    {
        return getHorAlignment();
    }

    public Formula getHyperlinkFormula()
    {
        return getHyperlinkTextFormula();
    }

    public Formula getSuppressionFormula()
    {
        return getSuppressFormula();
    }

    public String getToolTipText()
    {
        return getToolTip();
    }

    public boolean isKeepTogether()
    {
        return isKeepObjectTogether();
    }

    public boolean isSuppressedInPrint()
    {
        // This name and isSuppressEnabled both return the same suppress value.
        return isSuppressed();
    }

    public boolean isSuppressEnabled()
    {
        return isSuppressed();
    }

    // --- names callers use for the properties above ---

    /** "Can grow" is the expand property. */
    public boolean canGrow()
    {
        // Reads the expand entry, the same one applyFormulaSpec turns on for a new
        // graphic-location formula.
        return isExpand();
    }

    ReportObjectProperties withCanGrow(boolean value)
    {
        // Returns whatever setExpand returns, so callers should keep the returned properties.
        return setExpand(value);
    }

    ReportObjectProperties withSuppressed(boolean value)
    {
        return setSuppressed(value);
    }

    public String getHyperlink()
    {
        return getHyperlinkText();
    }

    public String getText()
    {
        return getDisplayString();
    }

    public double getWidthAdjustment()
    {
        // Returns deltaWidth, which is 0 after either stream reader runs unless it is changed
        // afterwards.
        return getDeltaWidth();
    }

    /** The close-border property: the border is drawn closed at page breaks (top and bottom). */
    public boolean isAlwaysClosed()
    {
        // Three names, this one and the next two, all return the close-border value.
        return isCloseBorder();
    }

    public boolean isClosedAtTopAndBottom()
    {
        return isCloseBorder();
    }

    public boolean isCloseAtPageBreak()
    {
        return isCloseBorder();
    }

    public boolean isHidden()
    {
        return isSuppressed();
    }

    public boolean isVisible()
    {
        // The negation of suppress, matching the inverted flag that both stream writers emit.
        return !isSuppressed();
    }

    public boolean isHiddenInPrint()
    {
        return isSuppressedInPrint();
    }

    public boolean isPrintable()
    {
        // Goes through isSuppressedInPrint, so it is also the negation of suppress.
        return !isSuppressedInPrint();
    }

    /** The formulas of the properties are fields the object uses. */
    public void collectReferences(Set fields, TraversalContext context)
    {
        // Walks PROPERTY_NAMES only, so formulas stored under keys outside it, such as SHADE_COLOR
        // or BORDER, are not collected. Both the main and the alternate formula of each key are
        // added, and the set drops duplicates.
        for(Iterator it = getPropertyNames().iterator(); it.hasNext();)
        {
            String name = (String)it.next();
            Formula f = getFormula(name);
            if(f != null)
                fields.add(f);
            Formula alt = getFormulaAlt(name);
            if(alt != null)
                fields.add(alt);
        }
    }

    static ReportObjectProperties read(RecordReader reader, ReportDefinition model) throws ReportException, SerializationException
    {
        // The next four methods forward to the record format (read, write) or the flat format
        // (save, load). Each pair must be used together.
        return fromStream(reader, model);
    }

    void write(ObjectWriter writer, ReportDefinition model) throws ReportException, SerializationException
    {
        writeToStream(writer, model);
    }

    void save(ObjectWriter writer) throws ReportException, SerializationException
    {
        serialize(writer);
    }

    void load(RecordReader reader, ReportObjectFactory factory) throws ReportException, SerializationException
    {
        // The factory is handed to serializeWith as its ReadContext argument.
        serializeWith(reader, factory);
    }

    /** The properties belong to an object of a cross-tab. */
    public boolean hasCrossTabFlag()
    {
        // CROSS_TAB is not in PROPERTY_NAMES, getPropertyType gives OTHER for it, and none of the
        // stream methods here write or read it.
        return getBoolean(CROSS_TAB);
    }

    ReportObjectProperties withCrossTabFlag(boolean value)
    {
        return (ReportObjectProperties)withBoolean(CROSS_TAB, value);
    }

    /** Whether the properties follow the defaults: without, no property is marked as taking its default. */
    ReportObjectProperties withDefaults(boolean inherit)
    {
        // The shared default is copied before it is changed, so it never changes; any other
        // instance is changed in place and returned. With inherit true the vector is left as it
        // is; with false it is cleared to 0.
        ReportObjectProperties result = isDefaultFormat() ? new ReportObjectProperties(this) : this;
        if (!inherit)
            result.setDefaultsVector(0);
        return result;
    }

    /** The format the properties inherit from (null: none). */
    ReportObjectProperties withFormat(FormatProperties format)
    {
        ReportObjectProperties result = isDefaultFormat() ? new ReportObjectProperties(this) : this;
        // Uses the same copy-on-default rule as withDefaults and then sets the parent format. A
        // null format means there is no parent.
        result.setParent(format);
        return result;
    }

    // --- further names callers use ---

    public static final String CAN_SHRINK = "canShrink";
    /**
     * Like CROSS_TAB, these keys are outside PROPERTY_NAMES, getPropertyType reports OTHER for
     * them, and no stream method in this class writes or reads them.
     */
    public static final String SHADE_COLOR = "shadeColor";
    public static final String BORDER = "border";
    public static final String OBJECT_NAME = "objectName";
    public static final String DISPLAY_MODE = "displayMode";
    public static final String MODE = "mode";
    public static final String DESCRIPTION = "description";
    public static final String SIZE_TO_IMAGE = "sizeToImage";
    public static final String DEFERRED = "deferred";

    public boolean canShrink()
    {
        return getBoolean(CAN_SHRINK);
    }

    ReportObjectProperties withCanShrink(boolean value)
    {
        // Returns the base class result; setCanShrink below changes this object directly instead.
        return (ReportObjectProperties)withBoolean(CAN_SHRINK, value);
    }

    /** Sets can shrink on these (writable) properties. */
    void setCanShrink(boolean value)
    {
        // Changes this object in place with no copy-on-default step, so callers use it on writable
        // instances, not on the shared default.
        setBoolean(CAN_SHRINK, value);
    }

    public Formula getShadeColorFormula()
    {
        // There is only a getter for this formula. Because the key is outside PROPERTY_NAMES,
        // collectReferences does not reach it.
        return getFormula(SHADE_COLOR);
    }

    public Formula getBorderFormula()
    {
        return getFormula(BORDER);
    }

    /** The name the user gave the object ("" if none). */
    public String getObjectName()
    {
        return getString(OBJECT_NAME);
    }

    /** The suppress condition is the suppress formula. */
    public Formula getSuppressCondition()
    {
        return getSuppressFormula();
    }

    ReportObjectProperties setInheritDefaults(boolean inherit)
    {
        // Forwards to withDefaults, including its copy of the shared default.
        return withDefaults(inherit);
    }

    /** 0 = the normal display. */
    public int getDisplayMode()
    {
        return getInt(DISPLAY_MODE);
    }

    public ObjectMode getMode()
    {
        // The stored int is an ObjectMode ordinal, so a value outside the array throws
        // ArrayIndexOutOfBoundsException. Reordering the ObjectMode constants would change what
        // stored values mean.
        return ObjectMode.values()[getInt(MODE)];
    }

    ReportObjectProperties withMode(ObjectMode mode)
    {
        // Stores the ordinal that getMode indexes with.
        return (ReportObjectProperties)withInt(MODE, mode.ordinal());
    }

    /** The two size adjustments are deltaX and deltaWidth. */
    public double getHeightAdjustment()
    {
        // Returns deltaX.
        return getDeltaX();
    }

    public double getSizeAdjustment()
    {
        // Returns deltaWidth, the same value as getWidthAdjustment.
        return getDeltaWidth();
    }

    /** The flags read from and written to the stream with the properties. */
    public int getFlags()
    {
        // Zero unless it was read by readFromStream or serializeWith, or copied by the copy
        // constructor. Both stream writers emit it unchanged.
        return extraFlags;
    }

    /** The text the formatter adds to its string table for the properties: the tool tip. */
    public String getAdditionalText()
    {
        // Returns the tool tip as it is stored.
        return getToolTip();
    }

    public String getDescription()
    {
        return getString(DESCRIPTION);
    }

    public boolean isSizeToImage()
    {
        return getBoolean(SIZE_TO_IMAGE);
    }

    public boolean isDeferred()
    {
        // Reads a key that is outside PROPERTY_NAMES, so no stream method here sets it.
        return getBoolean(DEFERRED);
    }

    /** The properties with the formulas evaluated on the given values. */
    public ReportObjectProperties resolveFormats(CellRange fieldValues) throws FieldException
    {
        // Forwards to withSubstitutions, with the same cast and exception behaviour.
        return withSubstitutions(fieldValues);
    }

    /** Whether the border applies to a continuing part of the object: it is closed at page breaks. */
    public boolean isApplicable()
    {
        // Returns the close-border value, the same as isAlwaysClosed.
        return isCloseBorder();
    }
}
