/*
 * Holds the formatting of one report section as named properties in the FormatProperties store,
 * each with an optional formula. Area kind, header and section flags and a side-by-side flag are
 * kept in plain fields. Typed getters and package-private setters wrap the store under the name
 * constants gathered in ALL_KEYS, and getPropertyType maps each name to its kind. writeProperties
 * and readProperties use nested records with optional trailing fields. serialize and serializeWith
 * use a flat stream of formulas then values. Each reader must consume exactly its writer's order.
 * evaluate resolves the formulas against field values from a formatter context.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

public class SectionProperties extends FormatProperties
{
	//names of properties
	public final static String SUPPRESS = "suppress";
	public final static String HIDE_AREA = "hideArea";
	public final static String NEW_PAGE_BEFORE = "newPageBefore";
	public final static String NEW_PAGE_AFTER = "newPageAfter";
	public final static String KEEP_TOGETHER = "keepTogether";
	public final static String SUPPRESS_BLANK_SECTION = "suppressBlankSection";
	public final static String RESET_PAGE_N_AFTER = "resetPageNAfter";
	public final static String PRINT_AT_BOTTOM_OF_PAGE = "printAtBottomOfPage";
	public final static String UNDERLAY_SECTION = "underlaySection";
	public final static String BACK_COLOUR = "backColour";
	public final static String INDENT_AMOUNT = "indentAmount";
	public final static String FREE_FORM_PLACEMENT = "freeFormPlacement";
	public final static String CSS_CLASS = "cssClass";
	public final static String RESERVE_MIN_PAGE_FOOTER = "reserveMinimumPageFooter";
	public final static String READ_ONLY = "readOnly";
	public final static String IS_IN_READ_ONLY_AREA = "isInReadOnlyArea";
	public final static String RELATIVE_POSITIONS = "relativePositions";

    /**
     * Shared set of every property name, built once in the static block and returned as the same
     * instance by getPropertyNames.
     */
    public static final Set ALL_KEYS;

	/**
	 * areaKind, isHeader and isSection live outside the property store. The persistence methods,
	 * equals, hashCode and toString read them directly, and getSectionName combines areaKind with
	 * isHeader to pick a section type name.
	 */
	private com.dranetor.reports.common.enums.AreaKind areaKind;
	private boolean isHeader;
	private boolean isSection;
	/** The area's sections are laid out across, side by side (no stored property has this meaning). */
	private boolean sideBySide;

	/**
	 * Adds all seventeen name constants. A new property must be added here and in getPropertyType,
	 * or getPropertyNames will not report it.
	 */
	static
	{
		ALL_KEYS = new HashSet();
		ALL_KEYS.add(SUPPRESS);
		ALL_KEYS.add(HIDE_AREA);
		ALL_KEYS.add(NEW_PAGE_BEFORE);
		ALL_KEYS.add(NEW_PAGE_AFTER);
		ALL_KEYS.add(KEEP_TOGETHER);
		ALL_KEYS.add(SUPPRESS_BLANK_SECTION);
		ALL_KEYS.add(RESET_PAGE_N_AFTER);
		ALL_KEYS.add(PRINT_AT_BOTTOM_OF_PAGE);
		ALL_KEYS.add(UNDERLAY_SECTION);
		ALL_KEYS.add(BACK_COLOUR);
		ALL_KEYS.add(INDENT_AMOUNT);
		ALL_KEYS.add(FREE_FORM_PLACEMENT);
		ALL_KEYS.add(CSS_CLASS);
		ALL_KEYS.add(RESERVE_MIN_PAGE_FOOTER);
		ALL_KEYS.add(READ_ONLY);
		ALL_KEYS.add(IS_IN_READ_ONLY_AREA);
		ALL_KEYS.add(RELATIVE_POSITIONS);
	}

    /**
     * Package private constructor
     */
	/* package */SectionProperties()
	{
        // Do nothing
	}

	/**
	 * Maps a name to its value kind by string comparison: fourteen names are booleans, CSS_CLASS
	 * is a string, BACK_COLOUR a colour and INDENT_AMOUNT an integer. propName must be non-null,
	 * since equals is called on it.
	 */
	public PropertyKind getPropertyType(String propName)
	{
		if (propName.equals(SUPPRESS))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(HIDE_AREA))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(NEW_PAGE_BEFORE))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(NEW_PAGE_AFTER))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(KEEP_TOGETHER))
				return PropertyKind.BOOLEAN;
		else if (propName.equals(SUPPRESS_BLANK_SECTION))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(RESET_PAGE_N_AFTER))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(PRINT_AT_BOTTOM_OF_PAGE))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(UNDERLAY_SECTION))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(FREE_FORM_PLACEMENT))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(RESERVE_MIN_PAGE_FOOTER))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(READ_ONLY))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(IS_IN_READ_ONLY_AREA))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(RELATIVE_POSITIONS))
			return PropertyKind.BOOLEAN;
		else if (propName.equals(CSS_CLASS))
			return PropertyKind.STRING;
		else if (propName.equals(BACK_COLOUR))
			return PropertyKind.COLOUR;
		else if (propName.equals(INDENT_AMOUNT))
			return PropertyKind.INTEGER;
		else
		{
			// Any name outside ALL_KEYS trips the assertion; if execution continues,
			// PropertyKind.INVALID is returned.
			Assert.check(false, "Derived should implement this");
			return PropertyKind.INVALID;
		}
	}

    public SectionProperties(com.dranetor.reports.common.enums.AreaKind areaKind, boolean isHeader, boolean isSection, boolean inReadOnlyArea)
    {
        this(areaKind, isHeader, isSection, inReadOnlyArea, true);
    }

    /**
     * With initialize false, only the three plain fields are set and the store is left as the base
     * class starts it; createEmpty passes its flag through to here. With true, the back colour is
     * set to null and the read-only-area flag is stored.
     */
    public SectionProperties(com.dranetor.reports.common.enums.AreaKind areaKind, boolean isHeader, boolean isSection, boolean inReadOnlyArea, boolean initialize)
    {
        this.areaKind = areaKind;
        this.isHeader = isHeader;
        this.isSection = isSection;
        if (initialize)
        {
            this.setBackColour(null);
            this.setInReadOnlyArea(inReadOnlyArea);
        }
    }

    /**
     * copyFrom fills the property store from props before the plain fields, sideBySide included,
     * are copied over.
     */
    public SectionProperties(SectionProperties props)
    {
        copyFrom(props);
        this.areaKind = props.areaKind;
        this.isHeader = props.isHeader;
        this.isSection = props.isSection;
        this.sideBySide = props.sideBySide;
    }

	public com.dranetor.reports.common.enums.AreaKind getAreaKind()
	{
		return areaKind;
	}

    void setAreaKind(com.dranetor.reports.common.enums.AreaKind kind)
    {
        this.areaKind = kind;
    }

    public boolean isHeader()
	{
		return this.isHeader;
	}

    void setHeader(boolean header)
    {
        this.isHeader = header;
    }

	public boolean isSection()
	{
		return this.isSection;
	}

	/**
	 * Sections always answer false; no state affects the result.
	 */
	public boolean isRelocatable()
	{
		return false;
	}

	// Get and Set pairs for non-Formula properties
	public boolean isSuppressed()
	{
		return getBoolean(SUPPRESS);
	}

    void setSuppressed(boolean isSuppressed)
    {
        setBoolean(SUPPRESS, isSuppressed);
    }

	public boolean isHidingArea()
	{
		return getBoolean(HIDE_AREA);
	}

    void setHidingArea(boolean isHidingArea)
    {
        setBoolean(HIDE_AREA, isHidingArea);
    }

	public boolean isNewPageBefore()
	{
		return getBoolean(NEW_PAGE_BEFORE);
	}

    void setNewPageBefore(boolean newPageBefore)
    {
        setBoolean(NEW_PAGE_BEFORE, newPageBefore);
    }

	public boolean isNewPageAfter()
	{
		return getBoolean(NEW_PAGE_AFTER);
	}

    void setNewPageAfter(boolean newPageAfter)
    {
        setBoolean(NEW_PAGE_AFTER, newPageAfter);
    }

	public boolean isKeepTogether()
	{
		return getBoolean(KEEP_TOGETHER) ;
	}

    void setKeepTogether(boolean keepTogether)
    {
        setBoolean(KEEP_TOGETHER, keepTogether);
    }

	public boolean isSuppressBlankSection()
	{
		return getBoolean(SUPPRESS_BLANK_SECTION);
	}

    void setSuppressBlankSection(boolean suppressBlankSection)
    {
        setBoolean(SUPPRESS_BLANK_SECTION, suppressBlankSection);
    }

	public boolean isResetPageNAfter()
	{
		return getBoolean(RESET_PAGE_N_AFTER);
	}

    void setResetPageNAfter(boolean resetPageNAfter)
    {
        setBoolean(RESET_PAGE_N_AFTER, resetPageNAfter);
    }

	public boolean isPrintAtBottomOfPage()
	{
		return getBoolean(PRINT_AT_BOTTOM_OF_PAGE);
	}
	void setPrintAtBottomOfPage(boolean printAtBottomOfPage)
	{
		setBoolean(PRINT_AT_BOTTOM_OF_PAGE, printAtBottomOfPage);
	}

	public boolean isUnderlaySection()
	{
		return getBoolean(UNDERLAY_SECTION);
	}
	void setUnderlaySection(boolean underlaySection)
	{
		setBoolean(UNDERLAY_SECTION, underlaySection);
	}

	public Color getBackColour()
	{
		return getColour(BACK_COLOUR);
	}
	void setBackColour(Color backColour)
	{
		setColour(BACK_COLOUR, backColour);
	}

	public int getIndentAmount()
	{
		return getInt(INDENT_AMOUNT);
	}
	void setIndentAmount(int indentAmount)
	{
		setIntValue(INDENT_AMOUNT, indentAmount);
	}

	public boolean isFreeFormPlacement()
	{
		return getBoolean(FREE_FORM_PLACEMENT);
	}
	void setFreeFormPlacement(boolean freeFormPlacement)
	{
		setBoolean(FREE_FORM_PLACEMENT, freeFormPlacement);
	}

	public String getCssClass()
	{
		return getString(CSS_CLASS);
	}
	void setCssClass(String cssClass)
	{
		setString(CSS_CLASS, cssClass);
	}
	
	public boolean isReserveMinimumPageFooter(){
		return getBoolean(RESERVE_MIN_PAGE_FOOTER);
	}
    void setReserveMinimumPageFooter(boolean reserveMinimumPageFooter)   {
        setBoolean(RESERVE_MIN_PAGE_FOOTER, reserveMinimumPageFooter);
    }
    
    public boolean isReadOnly()
    {
        return getBoolean(READ_ONLY);
    }
    void setReadOnly(boolean readOnly)
    {
        setBoolean(READ_ONLY, readOnly);
    }

    public boolean isInReadOnlyArea()
    {
        return getBoolean(IS_IN_READ_ONLY_AREA);
    }
    void setInReadOnlyArea(boolean readOnly)
    {
        setBoolean(IS_IN_READ_ONLY_AREA, readOnly);
    }
    
	public boolean isRelativePositions()
	{
		return getBoolean(RELATIVE_POSITIONS);
	}
    void setRelativePositions(boolean relativePositions)   {
        setBoolean(RELATIVE_POSITIONS, relativePositions);
    }

	// property formula accessors
	public Formula getSuppressFormula()
	{
		return getFormula(SUPPRESS);
	}
	void setSuppressFormula(Formula pf)
	{
		setFormula(SUPPRESS, pf);
	}

	public Formula getHideAreaFormula()
	{
		return getFormula(HIDE_AREA);
	}
	void setHideAreaFormula(Formula pf)
	{
		setFormula(HIDE_AREA, pf);
	}


	public Formula getNewPageBeforeFormula()
	{
		return getFormula(NEW_PAGE_BEFORE);
	}
	void setNewPageBeforeFormula(Formula pf)
	{
		setFormula(NEW_PAGE_BEFORE, pf);
	}

	public Formula getNewPageAfterFormula()
	{
		return getFormula(NEW_PAGE_AFTER);
	}
	void setNewPageAfterFormula(Formula pf)
	{
		setFormula(NEW_PAGE_AFTER, pf);
	}
	
	public Formula getKeepTogetherFormula()
	{
		return getFormula(KEEP_TOGETHER);
	}
	void setKeepTogetherFormula(Formula pf)
	{
		setFormula(KEEP_TOGETHER, pf);
	}


	public Formula getSuppressBlankSectionFormula()
	{
		return getFormula(SUPPRESS_BLANK_SECTION);
	}
	void setSuppressBlankSectionFormula(Formula pf)
	{
		setFormula(SUPPRESS_BLANK_SECTION, pf);
	}

	public Formula getResetPageNAfterFormula()
	{
		return getFormula(RESET_PAGE_N_AFTER);
	}
	void setResetPageNAfterFormula(Formula pf)
	{
		setFormula(RESET_PAGE_N_AFTER, pf);
	}

	public Formula getPrintAtBottomOfPageFormula()
	{
		return getFormula(PRINT_AT_BOTTOM_OF_PAGE);
	}
	void setPrintAtBottomOfPageFormula(Formula pf)
	{
		setFormula(PRINT_AT_BOTTOM_OF_PAGE, pf);
	}

	public Formula getUnderlaySectionFormula()
	{
		return getFormula(UNDERLAY_SECTION);
	}
	void setUnderlaySectionFormula(Formula pf)
	{
		setFormula(UNDERLAY_SECTION, pf);
	}

	public Formula getBackColourFormula()
	{
		return getFormula(BACK_COLOUR);
	}
	void setBackColourFormula(Formula pf)
	{
		setFormula(BACK_COLOUR, pf);
	}

	public Formula getIndentAmountFormula()
	{
		return getFormula(INDENT_AMOUNT);
	}
	void setIndentAmountFormula(Formula pf)
	{
		setFormula(INDENT_AMOUNT, pf);
	}

	public Formula getCssClassFormula()
	{
		return getFormula(CSS_CLASS);
	}
	void setCssClassFormula(Formula pf)
	{
		setFormula(CSS_CLASS, pf);
	}

    /**
     * Delegates to the base withSubstitutions with the given field values and casts the result. It
     * therefore depends on that method producing a SectionProperties for this class.
     */
    public SectionProperties copyWithOptions(CellRange options) throws FieldException
    {
        return (SectionProperties)withSubstitutions(options);
    }

    FormatProperties createEmpty(boolean init)
    {
        // Carries over the area kind, header and section flags and the read-only-area value;
        // sideBySide is not passed and so starts false.
        return new SectionProperties(areaKind, isHeader, isSection, isInReadOnlyArea(), init);
    }

    /**
     * Records which of twelve properties differ from format as bits in a new defaults vector,
     * replacing the previous one. Example: this suppressed and format not, indent 0 against 10,
     * all else equal, gives 0x1 or 0x200 = 0x201. Hide-area, free-form placement,
     * reserve-minimum-footer and both read-only flags have no bit. A format that is not a
     * SectionProperties makes the cast throw ClassCastException.
     */
    void assignFrom(FormatProperties format)
    {
        SectionProperties formatProperties = (SectionProperties) format;
        int dv = 0;

        //Mark properties that differ from the given format
        if (isSuppressed() != formatProperties.isSuppressed())
        {
            dv |= 0x1;
        }
        if (isNewPageBefore() != formatProperties.isNewPageBefore())
        {
            dv |= 0x2;
        }
        if (isNewPageAfter() != formatProperties.isNewPageAfter())
        {
            dv |= 0x4;
        }
        if (isKeepTogether() != formatProperties.isKeepTogether())
        {
            dv |= 0x8;
        }
        if (isSuppressBlankSection() != formatProperties.isSuppressBlankSection())
        {
            dv |= 0x10;
        }
        if (isResetPageNAfter() !=formatProperties.isResetPageNAfter())
        {
            dv |= 0x20;
        }
        if (isPrintAtBottomOfPage() !=formatProperties.isPrintAtBottomOfPage())
        {
            dv |= 0x40;
        }
        if (isUnderlaySection() != formatProperties.isUnderlaySection())
        {
            dv |= 0x80;
        }
        // Differs when exactly one colour is null, or when both are set and unequal; two nulls
        // count as equal.
        if (getBackColour() == null != (formatProperties.getBackColour() == null)
            || (getBackColour() != null && !getBackColour().equals(formatProperties.getBackColour())))
        {
            dv |= 0x100;
        }
        if (getIndentAmount() != formatProperties.getIndentAmount())
        {
            dv |= 0x200;
        }
        // The same null-aware test for the CSS class: null against null is equal, null against a
        // string differs.
        if (getCssClass() == null ? formatProperties.getCssClass() != null
            : !getCssClass().equals(formatProperties.getCssClass()))
        {
            dv |= 0x400;
        }
        if (isRelativePositions() != formatProperties.isRelativePositions())
        {
            dv |= 0x800;
        }

        setDefaultsVector(dv);
    }

	void writeProperties(com.dranetor.reports.common.serialization.ObjectWriter sw, ReportDefinition reportModel)
		throws com.dranetor.reports.common.ReportException, SerializationException
	{
		// -----Header----- //

	    //start record
	    sw.startRecord (255, 1792, 2) ;
	    // The header values sit in their own record nested inside the outer one. The first
	    // endRecord below closes this inner record and the last closes the outer.
	    sw.startRecord (254, 1792, 1) ;

	    // Field order here is the contract with readProperties. That method reads the leading
	    // fields unconditionally, and the ones from reserve-minimum-footer onward only while bytes
	    // remain.
	    sw.writeEnum (areaKind.getValue ());
	    sw.writeBoolean (isHeader);
	    sw.writeBoolean (isSection) ;

	    //header for properties
	    sw.writeBoolean (!isSuppressed ());
	    // Like suppress, hide-area is stored inverted; readProperties applies the same inversion
	    // on loading.
	    sw.writeBoolean (!isHidingArea ());
	    sw.writeBoolean (isNewPageBefore ());
	    sw.writeBoolean (isNewPageAfter ());
	    sw.writeBoolean (isKeepTogether ());
	    sw.writeBoolean (isSuppressBlankSection ());
	    sw.writeBoolean (isResetPageNAfter ());
	    sw.writeBoolean (isPrintAtBottomOfPage ());

	    sw.writeBoolean (isUnderlaySection ());
	    sw.writeColour (getBackColour ());
		sw.writeBoolean (isFreeFormPlacement ());
	    sw.writeBoolean (isReserveMinimumPageFooter ());
	    sw.writeInt (getIndentAmount ());
		sw.writeString (getCssClass ());
		sw.writeBoolean (isReadOnly ());
        sw.writeBoolean (isInReadOnlyArea ());
		sw.writeBoolean (isRelativePositions ());

		sw.endRecord ();

       // -----Properties----- //

		ReportObjectFactory factory = (ReportObjectFactory) reportModel.getObjectFactory();

        // Formulas follow the header as separate objects written through the report's object
        // factory, in the fixed order readProperties reads them. No formula is written for
        // free-form placement, reserve footer, the read-only flags or relative positions.
        factory.writeObject (getSuppressFormula     (), sw);
        factory.writeObject (getHideAreaFormula     (), sw);
        factory.writeObject (getNewPageBeforeFormula(), sw);
        factory.writeObject (getNewPageAfterFormula (), sw);
        factory.writeObject (getKeepTogetherFormula (), sw);
        factory.writeObject (getSuppressBlankSectionFormula (), sw);
        factory.writeObject (getResetPageNAfterFormula(), sw);
        factory.writeObject (getPrintAtBottomOfPageFormula(), sw);
        factory.writeObject (getUnderlaySectionFormula(), sw);

        factory.writeObject (getBackColourFormula   (), sw);

        factory.writeObject (getIndentAmountFormula (), sw);
		factory.writeObject (getCssClassFormula (), sw);

		// Closes the outer record after the formula objects, so those objects are enclosed in it.
		sw.endRecord ();
	}

	/**
	 * Reads what writeProperties produces: the nested header record, then the formula objects.
	 * Fields written unconditionally are read unconditionally. Later fields are guarded by
	 * remaining(), so a shorter record leaves those properties at their current values.
	 */
	void readProperties(RecordReader sr, ReportDefinition reportModel)
		throws com.dranetor.reports.common.ReportException, SerializationException
	{
		// -----Header----- //

	    sr.readRecordStart (255, 1792, 101);
	    sr.readRecordStart (254, 1792, 101);

		// fromValue turns the stored enum number back into an AreaKind; the plain fields are
		// assigned directly rather than through setters.
		areaKind = com.dranetor.reports.common.enums.AreaKind.fromValue (sr.readEnum ());
		isHeader = sr.readBoolean ();
		isSection = sr.readBoolean ();

	    //header for properties
	    setBoolean (SUPPRESS              , !sr.readBoolean ());
	    // As with suppress, the stored hide-area value is inverted and is negated back here.
	    setBoolean (HIDE_AREA             , !sr.readBoolean ());
	    setBoolean (NEW_PAGE_BEFORE       ,  sr.readBoolean ());
	    setBoolean (NEW_PAGE_AFTER        ,  sr.readBoolean ());
		setBoolean (KEEP_TOGETHER         ,  sr.readBoolean ());

	    setBoolean (SUPPRESS_BLANK_SECTION,  sr.readBoolean ());
	    setBoolean (RESET_PAGE_N_AFTER    ,  sr.readBoolean ());
	    setBoolean (PRINT_AT_BOTTOM_OF_PAGE,  sr.readBoolean ());
	    setBoolean (UNDERLAY_SECTION      , sr.readBoolean ());
	    setColour (BACK_COLOUR, sr.readColour ());
		setBoolean (FREE_FORM_PLACEMENT, sr.readBoolean ());

        // for forward compatibility only, only set if existent
        if (sr.remaining () > 0)
        {
            // Each check runs in write order, so once a record runs out, every later field is
            // skipped rather than read out of place.
            setBoolean (RESERVE_MIN_PAGE_FOOTER, sr.readBoolean () );
        }
        if (sr.remaining () > 0)
        {
            setIntValue (INDENT_AMOUNT, sr.readInt ());
        }
		if (sr.remaining () > 0)
        {
            setString (CSS_CLASS, sr.readString ());
        }
		if (sr.remaining () > 0)
        {
            setBoolean (READ_ONLY, sr.readBoolean ());
        }
		if (sr.remaining () > 0)
        {
            setBoolean (IS_IN_READ_ONLY_AREA, sr.readBoolean ());
        }
	    if (sr.remaining () > 0)
        {
            setBoolean (RELATIVE_POSITIONS, sr.readBoolean ());
        }

		//end of header
	    sr.endRecord ();

		//----- read properties ----- //
		ReportObjectFactory factory = (ReportObjectFactory) reportModel.getObjectFactory ();

		// Each formula is stored even when null; only a non-null one gets the format key matching
		// its property.
		Formula propertyFormula = null;

		//set boolean properties
		propertyFormula = (Formula) factory.readObject (sr);
		setSuppressFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_SUPPRESS);

		propertyFormula = (Formula) factory.readObject (sr);
		setHideAreaFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_HIDE_AREA);

		propertyFormula = (Formula) factory.readObject (sr);
		setNewPageBeforeFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey(ChartFormatKeys.SECTION_NEW_PAGE_BEFORE);

		propertyFormula = (Formula) factory.readObject (sr);
		setNewPageAfterFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_NEW_PAGE_AFTER);

		propertyFormula = (Formula) factory.readObject (sr);
		setKeepTogetherFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_KEEP_TOGETHER);

		propertyFormula = (Formula) factory.readObject (sr);
		setSuppressBlankSectionFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_SUPPRESS_BLANK);

		propertyFormula = (Formula) factory.readObject (sr);
		setResetPageNAfterFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_RESET_PAGE_N_AFTER);

		propertyFormula = (Formula) factory.readObject (sr);
		setPrintAtBottomOfPageFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_PRINT_AT_BOTTOM_OF_PAGE);

		propertyFormula = (Formula) factory.readObject (sr);
		setUnderlaySectionFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_UNDERLAY);

		//set non-boolean
		propertyFormula = (Formula) factory.readObject (sr);
		setBackColourFormula (propertyFormula);
		if (propertyFormula != null)
			propertyFormula.setFormatKey (ChartFormatKeys.SECTION_BACK_COLOUR);


        // The indent and CSS-class formulas are read only if the record still has data. The indent
        // formula is stored without a format key being set.
        if (sr.remaining () > 0)
		{
			propertyFormula = (Formula) factory.readObject (sr);
			setIndentAmountFormula (propertyFormula);
		}

        //for forwards compat we have to check
        if (sr.remaining () > 0)
		{
			propertyFormula = (Formula) factory.readObject (sr);
			setCssClassFormula (propertyFormula);
			if (propertyFormula != null)
				propertyFormula.setFormatKey (ChartFormatKeys.SECTION_CSS_CLASS);
		}

		//end of Properties
	    sr.endRecord ();
	}

    
	/**
	 * Flat alternative to writeProperties: ten formulas through FormulaSerializer, then the plain
	 * fields and stored values, with no record framing and no inversion. serializeWith reads
	 * exactly this order, so the two must change together. Hide-area and suppress-blank formulas
	 * are absent from this stream, and hide-area is written before suppress.
	 */
	void serialize(ObjectWriter writer)
			throws com.dranetor.reports.common.ReportException, SerializationException   {
        // Serialize formulas
        FormulaSerializer.write (writer, getSuppressFormula     ());
        FormulaSerializer.write (writer, getNewPageBeforeFormula());
        FormulaSerializer.write (writer, getNewPageAfterFormula ());
        FormulaSerializer.write (writer, getKeepTogetherFormula ());
        FormulaSerializer.write (writer, getResetPageNAfterFormula());
        FormulaSerializer.write (writer, getPrintAtBottomOfPageFormula());
        FormulaSerializer.write (writer, getUnderlaySectionFormula());
        FormulaSerializer.write (writer, getBackColourFormula());
        FormulaSerializer.write (writer, getIndentAmountFormula ());
		FormulaSerializer.write (writer, getCssClassFormula ());
		//
		writer.writeEnum (areaKind.getValue ());
		writer.writeBoolean (isHeader);
		writer.writeBoolean (isSection) ;
		writer.writeBoolean (isHidingArea ());
		writer.writeBoolean (isSuppressed ());
		writer.writeBoolean (isNewPageBefore ());
		writer.writeBoolean (isNewPageAfter ());
		writer.writeBoolean (isKeepTogether ());
		writer.writeBoolean (isSuppressBlankSection ());
		writer.writeBoolean (isResetPageNAfter ());
		writer.writeBoolean (isPrintAtBottomOfPage ());
	    writer.writeBoolean (isUnderlaySection ());
		writer.writeColour (getBackColour ());
		writer.writeBoolean (isReserveMinimumPageFooter ());
		writer.writeInt (getIndentAmount ());
		writer.writeString (getCssClass ());
		writer.writeBoolean (isReadOnly ());
		writer.writeBoolean (isInReadOnlyArea ());
		writer.writeBoolean (isRelativePositions ());
		writer.writeBoolean (isFreeFormPlacement ());
	}


	void serializeWith(RecordReader reader, ReadContext context)
			throws com.dranetor.reports.common.ReportException, SerializationException   {
        // Only the first read passes this instance as the last argument; the rest pass null. A
        // null result leaves the existing formula in place rather than clearing it.
        Formula f = (Formula)FormulaSerializer.read (reader, context, this);
        if (f != null)
        {
            setSuppressFormula     (f);
        }
        f = (Formula)FormulaSerializer.read (reader, context, null);
        if (f != null)
        {
            setNewPageBeforeFormula(f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setNewPageAfterFormula(f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setKeepTogetherFormula (f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setResetPageNAfterFormula(f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setPrintAtBottomOfPageFormula(f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setUnderlaySectionFormula (f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setBackColourFormula (f);
        }
        f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setIndentAmountFormula (f);
        }
		f = (Formula)(FormulaSerializer.read (reader, context, null));
        if (f != null)
        {
            setCssClassFormula (f);
        }

		//
		setAreaKind (com.dranetor.reports.common.enums.AreaKind.fromValue (reader.readEnum ()));
		// Values follow the ten formulas in serialize's order; the header and section flags go
		// straight into the fields.
		isHeader = reader.readBoolean ();
		isSection = reader.readBoolean ();
		setHidingArea (reader.readBoolean ());
		setSuppressed (reader.readBoolean ());
		setBoolean (NEW_PAGE_BEFORE, reader.readBoolean ());
		setBoolean (NEW_PAGE_AFTER, reader.readBoolean ());
		setBoolean (KEEP_TOGETHER, reader.readBoolean ());
		setSuppressBlankSection (reader.readBoolean ());
		setResetPageNAfter (reader.readBoolean ());
		setPrintAtBottomOfPage (reader.readBoolean ());
	    setUnderlaySection (reader.readBoolean ());
		setBackColour (reader.readColour ());
		setReserveMinimumPageFooter (reader.readBoolean ());
		setIndentAmount (reader.readInt ());
		setCssClass (reader.readString ());
		setReadOnly (reader.readBoolean ());
		setInReadOnlyArea (reader.readBoolean ());
		setRelativePositions (reader.readBoolean ());
		setFreeFormPlacement (reader.readBoolean ());
    }


    /**
     * Compares the area kind, the header and section flags, all property
     * values and the defaults vector of both objects.
     *
     * @param obj The object that we are testing against
     *
     * @return true if obj is of the same class and all compared values are equal, false otherwise
     */
    public boolean equals(Object obj)
    {
        // Tests identity, then exact class, then the plain fields, every stored value and the
        // defaults vector. Formulas and sideBySide are not compared.
        boolean equals = true;

        if (obj == this)
        {
            return true;
        }
        else
        if (obj == null ||
            getClass() != obj.getClass())
        {
            return false;
        }

        SectionProperties props = (SectionProperties)obj;

        if (!(this.areaKind == props.areaKind &&
                            this.isHeader == props.isHeader &&
                            this.isSection == props.isSection &&

                            // non formula props
                            this.isSuppressed() == props.isSuppressed() &&
                            this.isHidingArea() == props.isHidingArea() &&
                            this.isNewPageBefore() == props.isNewPageBefore() &&
                            this.isNewPageAfter() == props.isNewPageAfter() &&
                            this.isKeepTogether() == props.isKeepTogether() &&
                            this.isSuppressBlankSection() == props.isSuppressBlankSection() &&
                            this.isResetPageNAfter() == props.isResetPageNAfter() &&
                            this.isPrintAtBottomOfPage() == props.isPrintAtBottomOfPage() &&
                            this.isUnderlaySection() == props.isUnderlaySection() &&
                            (this.getBackColour() == null  ? props.getBackColour() == null : this.getBackColour().equals(props.getBackColour())) &&
                            this.getIndentAmount() == props.getIndentAmount()    &&
                            this.isFreeFormPlacement() == props.isFreeFormPlacement()    &&
                            (this.getCssClass() == null ? props.getCssClass() == null : this.getCssClass().equals(props.getCssClass())) &&
                            this.isReserveMinimumPageFooter() == props.isReserveMinimumPageFooter() &&
                            this.isReadOnly() == props.isReadOnly() &&
                            this.isInReadOnlyArea() == props.isInReadOnlyArea() &&
                            this.isRelativePositions() == props.isRelativePositions() &&
                            this.getDefaultsVector() == props.getDefaultsVector())
        )
        {
            equals = false;
        }

        return equals;
    }


 
    public int hashCode()
    {
        final int PRIME = 37;
        int result = 17;

        // Starts at 17 and multiplies by 37 before adding each value, the same values equals
        // compares, so equal objects hash alike. Booleans add 0 for true and 1 for false; a null
        // colour or CSS class adds 0.
        result = PRIME * result + areaKind.hashCode();
        result = PRIME * result + (isHeader ? 0 : 1);
        result = PRIME * result + (isSection ? 0 : 1);
        result = PRIME * result + (isSuppressed() ? 0 : 1);
        result = PRIME * result + (isHidingArea() ? 0 : 1);
        result = PRIME * result + (isNewPageBefore() ? 0 : 1);
        result = PRIME * result + (isNewPageAfter() ? 0 : 1);
        result = PRIME * result + (isKeepTogether() ? 0 : 1);
        result = PRIME * result + (isSuppressBlankSection() ? 0 : 1);
        result = PRIME * result + (isResetPageNAfter() ? 0 : 1);
        result = PRIME * result + (isPrintAtBottomOfPage() ? 0 : 1);
        result = PRIME * result + (isUnderlaySection () ? 0 : 1);
        result = PRIME * result + (getBackColour() == null ? 0 : getBackColour().hashCode());
        result = PRIME * result + getIndentAmount();
        result = PRIME * result + (isFreeFormPlacement() ? 0 : 1);
        result = PRIME * result + (getCssClass() == null ? 0 : getCssClass().hashCode());
        result = PRIME * result + (isReserveMinimumPageFooter() ? 0 : 1);
        result = PRIME * result + (isReadOnly() ? 0 : 1);
        result = PRIME * result + (isInReadOnlyArea() ? 0 : 1);
        result = PRIME * result + (isRelativePositions() ? 0 : 1);
        result = PRIME * result + getDefaultsVector();

        return result;
    }
    

    public String toString()
    {
        // Lists the plain fields and every stored value, with the defaults vector in hexadecimal;
        // areaKind must be non-null for toString to succeed.
        return
            "SectionProperties" + " [" +
            "areaKind="                + areaKind.toString() + ", " +
            "isHeader="                + isHeader            + ", " +
            "isSection="               + isSection           + ", " +

            "isSuppressed="            + isSuppressed()      + ", " +
            "hidingArea="              + isHidingArea()      + ", " +
            "newPageBefore="           + isNewPageBefore()   + ", " +
            "newPageAfter="            + isNewPageAfter()    + ", " +
            "keepTogether="            + isKeepTogether()    + ", " +
            "suppressBlankSection="    + isSuppressBlankSection() + ", " +
            "resetPageNAfter="         + isResetPageNAfter()      + ", " +
            "printAtBottomOfPage="     + isPrintAtBottomOfPage()  + ", " +
            "isUnderlaySection="       + isUnderlaySection()  + ", " +
            "backColour="              + getBackColour()  + ", " +
            "indentAmount="            + getIndentAmount() + ", " +
            "isFreeFormPlacement="     + isFreeFormPlacement() + ", " +
            "cssClass="                + getCssClass() + ", " +
            "wantReserveMinimumPageFooter="                + isReserveMinimumPageFooter() + ", " +
            "readOnly="                + isReadOnly() + ", " +
            "inReadOnlyArea="          + isInReadOnlyArea() + ", " +
            "relativePositions="       + isRelativePositions() + ", " +
            "defaultsVector="          + Integer.toHexString(getDefaultsVector()) +
        "]";
    }

    final Set getPropertyNames()
    {
        // Hands out the shared static set itself, so a change made through it would show in every
        // instance.
        return ALL_KEYS;
    }

    // The names callers use for the members above.

	public Color getBackgroundColor()
	{
		// The same value as getBackColour under the name callers use.
		return getBackColour();
	}

	void write(com.dranetor.reports.common.serialization.ObjectWriter writer, ReportDefinition reportModel) throws com.dranetor.reports.common.ReportException, SerializationException
	{
		// Same as writeProperties; load is its reading counterpart.
		writeProperties(writer, reportModel);
	}

	// --- names callers use ---

	public Formula getSuppressionFormula()
	{
		// Returns the suppress formula, not the suppress-blank one; getSuppressionFormulaOld
		// returns the latter.
		return getSuppressFormula();
	}
	// --- names callers use ---

	public boolean isHidden()
	{
		// Reflects the hide-area property.
		return isHidingArea();
	}

	/** A section that shows nothing: it is suppressed. */
	public boolean isNone()
	{
		return isSuppressed();
	}

	public boolean isSuppressedWhenBlank()
	{
		// Same result as isSuppressBlankSection.
		return isSuppressBlankSection();
	}

	void load(RecordReader reader, ReportDefinition reportModel)
		throws com.dranetor.reports.common.ReportException, SerializationException
	{
		// Delegates to readProperties, so it expects the record layout that write produces.
		readProperties(reader, reportModel);
	}

	// --- members callers call, derived from the format's own properties ---

	void setSideBySide(boolean sideBySide)
	{
		// A plain field outside the property store: neither persistence pair writes it and equals
		// ignores it, but the copy constructor carries it.
		this.sideBySide = sideBySide;
	}

	/** Sections laid out side by side are the multi-column ones. */
	public boolean isMultiColumn()
	{
		return sideBySide;
	}

	/** Slots without objects below them are dropped in free-form placement (nothing is aligned to them). */
	boolean canPruneSlots()
	{
		return isFreeFormPlacement();
	}

	/** After loading: a section's formulas format no report object; they are pointed at none. */
	void resolveReferences()
	{
		refreshFormulas(null);
	}

	/** Formula properties not yet resolved against a record keep the format open. */
	public boolean isOpen()
	{
		// The result comes entirely from the base hasFormulaChanges; isFullyFormatted returns its
		// negation.
		return hasFormulaChanges();
	}

	/** A resolved format (no formula left to apply) is fully formatted. */
	public boolean isFullyFormatted()
	{
		return !isOpen();
	}

	/** A page break after the section closes it at the bottom. */
	public boolean isClosedAtBottom()
	{
		return isNewPageAfter();
	}

	/** A section printed at the bottom of the page waits (deferred layout). */
	public boolean isDeferred()
	{
		return isPrintAtBottomOfPage();
	}

	/** Objects are laid out in position order when they are placed relative to each other. */
	public boolean isPaginated()
	{
		return isRelativePositions();
	}

	/** The name of the kind of section the format belongs to (ReportSection's type names). */
	public String getSectionName()
	{
		// A null areaKind, or a kind outside the four cases, yields the generic SECTION name. For
		// example, GROUP with isHeader false gives GROUP_FOOTER_SECTION, while DETAIL ignores
		// isHeader.
		if(areaKind == null)
			return ReportSection.SECTION;
		switch(areaKind)
		{
		case PAGE:
			return isHeader ? ReportSection.PAGE_HEADER_SECTION : ReportSection.PAGE_FOOTER_SECTION;
		case REPORT:
			return isHeader ? ReportSection.REPORT_HEADER_SECTION : ReportSection.REPORT_FOOTER_SECTION;
		case GROUP:
			return isHeader ? ReportSection.GROUP_HEADER_SECTION : ReportSection.GROUP_FOOTER_SECTION;
		case DETAIL:
			return ReportSection.DETAIL_SECTION;
		default:
			return ReportSection.SECTION;
		}
	}

	// The "Old" suppress-blank pair of the formatter is the stored suppress-blank setting.
	public boolean isSuppressedWhenBlankOld()
	{
		return isSuppressBlankSection();
	}

	public Formula getSuppressionFormulaOld()
	{
		// Returns the suppress-blank formula, pairing with isSuppressedWhenBlankOld.
		return getSuppressBlankSectionFormula();
	}

	/** The format's conditional formatting: its suppress condition (ReportPartManager reads it). */
	public SuppressCondition getFormatting()
	{
		// A new wrapper is built on each call around the formula current at that moment. A later
		// setSuppressFormula does not change a wrapper already handed out.
		return new SuppressCondition(getSuppressFormula());
	}

	/** A suppress formula and whether it applies (a valid formula is set). */
	public static final class SuppressCondition
	{
		private final Formula formula;

		SuppressCondition(Formula formula)
		{
			this.formula = formula;
		}

		public boolean isEnabled()
		{
			// Enabled only when ReportFormula.isNullOrInvalid judges the formula neither null nor
			// invalid.
			return !ReportFormula.isNullOrInvalid(formula);
		}

		public ReportFormula getFormula()
		{
			return formula;
		}
	}

	/** The format with its formulas resolved at the formatter's current record. */
	public SectionProperties evaluate(final com.dranetor.reports.formatter.formatter.objectformatter.FormatContext context) throws FieldException
	{
		// The anonymous CellRange answers each field lookup from the formatter context, so
		// formulas see the context's current values. The substituted result returns through
		// copyWithOptions and its cast.
		return copyWithOptions(new CellRange()
		{
			public com.dranetor.reports.common.value.FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
			{
				return context.getFieldValue(field);
			}
		});
	}
}
