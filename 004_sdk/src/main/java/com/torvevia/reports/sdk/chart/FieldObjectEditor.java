/*
 * Builds and edits report field objects from request property bags, then brings their formatting
 * in line using one property command. Inserting resolves the target section and the underlying
 * field. Summary fields go to FieldSummaryEditor and other fields go through an insert command;
 * both routes then find the new object by name for placement and formatting. Modifying finds an
 * existing object, swaps its summary definition when the data source differs, then applies
 * placement and then formatting. collectFormatChanges gathers PropertyItem entries from
 * per-category helpers; each helper skips a null category and adds an entry only for a changed
 * value or a changed condition formula.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.BooleanOutputType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles inserting and modifying field objects.
 */
class FieldObjectEditor extends ObjectPropertyWriter
{
    /**
     * Create the editor for the given document.
    */
    public static FieldObjectEditor create (ReportDocument document) throws CrystalException
    {
        // Static factory, and the only way to get an editor from outside this class, since the
        // constructor is private; a CrystalException from the superclass constructor passes
        // straight through to the caller.
        return new FieldObjectEditor (document);
    }


    /**
     * Only the static creators should use this constructor. */
    private FieldObjectEditor (ReportDocument document) throws CrystalException
    {
        // The superclass keeps the document; the methods below reach it through the inherited
        // document field and run commands with the inherited executeCommand.
        super (document);
    }

    /**
     * Insert a field object.
    */
    public IXMLSerializable createInteractive (GenericRequest req, String ClientDoc) throws CrystalException
    {
        // The client document name is checked before any request parameter is read, so nothing is
        // looked up or inserted ahead of this check.
        validateName(ClientDoc);

        // get the request parameters
        PropertyBag props = (PropertyBag) req.getObject();
        // The request object is read as a PropertyBag whose InsDelGeneric_HostName entry names the
        // section that will host the new object.
        String hostName = props.getStringValue("InsDelGeneric_HostName");
        // The prototype supplies everything else: the name, font colour, bounds, placement and
        // field format; the cast assumes the bag stores an IFieldObject under this key.
        IFieldObject proto = (IFieldObject) props.get("InsDelGeneric_Object");
        // The data source name is the single lookup key for the underlying field. It is tried
        // first as a field name, then as a formula form, and may also be matched against a group
        // condition field's formula form.
        String fieldForm = proto.getDataSourceName();

        // get the field catalog from the document.
        ReportDefinition dre = document.getReportDefinition();
        // The field manager of the report definition is the catalog that both lookups below
        // search.
        FieldManagerBase catalog = dre.getFieldManager();
        Object field = null;

        // get the target section
        com.dranetor.reports.reportdefinition.ReportSection sect = dre.findSectionByName(hostName);
        // A missing section stops the insert before anything is created and raises
        // AreaSectionNotFound with the host name as its only message argument.
        if (sect == null)
        {
            String[] args = { hostName };
            throw new SdkException (SdkMessages.getInstance(), "AreaSectionNotFound", args);
        }

        IField sdkField = null;
        // The "Field" entry is optional; when it is absent sdkField stays null, the instanceof
        // test below fails, and the insert takes the catalog path.
        if (props.containsKey("Field"))
        {
            sdkField = (IField) props.get("Field");
        }

        // Summary SDK fields are added by FieldSummaryEditor with the document, the section, the
        // prototype name and a font built from the prototype. No bounds or foreground colour are
        // passed on this path, so the position comes only from applyPlacement afterwards.
        if (sdkField instanceof ISummaryField)
        {
            // get the Font, aka ColorScheme
            ColorScheme cFont = createFont(proto.getFontColor().getIFont());
            ISummaryField sField = (ISummaryField) sdkField;
            // The name passed here is the one findObject searches for after the branch, so the
            // summary object must end up in sect under proto.getName().
            FieldSummaryEditor.addSummaryField(this.document, sField, sect, proto.getName(), cFont);
        }
        else
        {
            // get the caravel field.
            Object rdField = catalog.lookupFieldByName(fieldForm);
            // Lookup by formula form is only a fallback when the name lookup fails. A field found
            // that way skips the else-if, so the group condition swap applies only to fields found
            // by name.
            if (rdField == null)
            {
                // If this lookup also returns null, the check after the branch raises
                // FieldNotFound.
                rdField = catalog.findFieldByFormulaForm(fieldForm);
            }
            else if (((FieldDefinition2) rdField).isSummary())
            {
                // check if the field is a summary field and the section
                // belongs to a group.
                if (sect.getSectionLayout().isGroupArea())
                {
                    // This is reached only when isSummary() is true on the field and isGroupArea()
                    // is true on the section's group. The casts to SummaryField and
                    // SectionLayout.GroupAreaPair rely on those checks and would throw
                    // ClassCastException on any other type.
                    int gIndex = ((SummaryField) rdField).getSummaryLevel() - 1;

                    // get the group condition field.
                    SectionLayout.GroupAreaPair gcFields = (SectionLayout.GroupAreaPair) sect.getSectionLayout();
                    // Example: a summary whose level is 2 gives gIndex 1. In a section whose group
                    // index is 1 the field stays as found; with group index 0 the group's
                    // condition field becomes a candidate for the swap below.
                    GroupOptions2 cField = gcFields.getGroupOptions();

                    // if the group is not the one currently being processed
                    // for the current section, the check if we should
                    // switch to the group condition field.
                    if (gIndex != gcFields.getGroupIndex())
                    {
                        // field has the summary applied...
                        if (cField.getConditionField().getFormulaForm().equals(fieldForm))
                        {
                            // The swap happens only when the condition field's formula form equals
                            // the requested data source name under String.equals, so case and
                            // spacing must match exactly; otherwise the summary field found by
                            // name is kept.
                            rdField = cField.getConditionField();
                        }
                    }
                }
            }

            // A null here means neither the name lookup nor the formula form lookup matched
            // anything. The failure is logged, and then FieldNotFound is thrown with the data
            // source name as its argument.
            if (rdField == null)
            {
                // field was not found.
                String[] args = { fieldForm };
                ReportObjectHandler.logger.error("Insert field object failed because underlying field was not found");
                throw new SdkException (SdkMessages.getInstance(), "FieldNotFound", args);
            }

            // the bounds
            SizeChangeEvent bnds = getBounds (proto, null);

            // take the font and font color at insert time.
            ColorScheme cFont = createFont(proto.getFontColor().getIFont());
            // The font and foreground colour are taken from the prototype at insert time;
            // applyFormatting later applies the prototype's font colour again through
            // applyFontColor on the created object.
            Color fgColor = EnumConverter.convertColor(proto.getFontColor().getColor());

            // create the crpe field object
            Color textColor = null;
            // The resolved definition, which may be the group condition field, is inserted into
            // sect with the computed bounds and the prototype's name, which is the name findObject
            // relies on next. The cast assumes both catalog lookups return FieldDefinition2
            // instances.
            executeCommand(InsertFieldObjectCommand.createFieldNamed(document, (FieldDefinition2) rdField, cFont, sect, bnds, false, fgColor, proto.getName()));
        }

        // fix up the location of the object.
        ReportObject inserted = findObject(sect, proto.getName());
        // Both branches meet here: the object is found by name in the target section, and
        // placement runs before formatting. The FieldObject cast on the next line assumes the
        // inserted object is a field object.
        applyPlacement(inserted, proto);
        applyFormatting((FieldObject) inserted, proto, document);

        // The change lives in the document, so no response object is returned.
        return null;
    }

    /**
     * Changes the formatting of the field object.
    */
    public IXMLSerializable createForRequest (GenericRequest req, String ClientDoc) throws CrystalException
    {
        // As with inserts, the client document name is checked before the request is read.
        this.validateName(ClientDoc);

        // get the request parameters
        PropertyBag props = (PropertyBag) req.getObject();
        // The replacement description is read from ModifyGeneric_NewObject, while
        // ModifyGeneric_OldName identifies the object already in the report that will receive it.
        IReportObject oldObject = (IReportObject) props.get("ModifyGeneric_NewObject");
        String oldName = props.getStringValue("ModifyGeneric_OldName");

        // get the caravel object.
        ReportObject existing = findObjectInAnySection(oldName);
        // The existing object is looked up by its old name with findObjectInAnySection. Both the
        // found object and the request object must be field objects, and the casts that follow
        // rely on that.
        if (!existing.isFieldObject() || !(oldObject instanceof IFieldObject))
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        }
        IFieldObject proto = (IFieldObject) oldObject;

        // ff is the same object as existing, viewed as a FieldObject so that its field definition
        // and format properties can be reached.
        FieldObject ff = (FieldObject) existing;
        // Replacement runs before placement and formatting. The format comparison in
        // applyFormatting reads dst.getFieldDefinition() afterwards, so it compares against the
        // object as it stands once its field has been swapped.
        if (ff.getFieldDefinition().isSummary())
        {
            // determine if we need to change the underlying field.
            replaceField(ff, proto);
        }

        // fix up the location of the object.
        applyPlacement(existing, oldObject);

        // fix up the font and formatting
        applyFormatting(ff, proto, document);

        // Like the insert path, nothing is returned; the effect is the commands already run on the
        // document.
        return null;
    }

    /**
     * Applies formatting from the object to the report object.
     *
     * @param dst the destination object. The object to format.
     * @param src the source object that contains field  and text formatting.
     * @param document the report document.
    */
    void applyFormatting (FieldObject dst, IFieldObject src, ReportDocument document) throws CrystalException
    {
        // The field format and font colour both come from the request object. The font colour is
        // applied first, on its own, and is not part of the property set built below.
        IFieldFormat fFormat = src.getFieldFormat();
        IFontColor fColor = src.getFontColor();

        // apply formatting that's common to both text and fields.
        applyFontColor(dst, dst.getFontColourProperties(), fColor);

        // get the new properties.
        boolean summary = (dst.getFieldDefinition().getValueType() == com.dranetor.reports.common.value.ValueType.CURRENCY);
        // fProps holds the object's current format properties; every helper compares the request
        // against them to decide what has changed.
        FieldProperties fProps = dst.getFormulaSet();

        // The summary flag is true only when the field's value type is CURRENCY. It makes the
        // numeric comparison use the currency properties instead of the plain numeric ones.
        Set formats = FieldObjectEditor.collectFormatChanges(dst, fProps, fFormat, summary);

        // An empty set means nothing differs, and no command runs. Otherwise every change goes
        // into one SetObjectPropertiesCommand, run on the document passed in rather than through
        // the inherited executeCommand.
        if (formats.size() > 0)
        {
            // Do formatting.
            document.executeCommand(SetObjectPropertiesCommand.create(
                    document, dst, formats, true));
        }
    }

    /**
     * Collect the format name-value pair properties that are in
     * the field format. These correspond to the name-value pairs
     * in FieldProperties.
     *
     * @param field The report object to get the properties from.
     * @param fProps The current format properties of the object.
     * @param fFormat The source field format
    */
    static Set collectFormatChanges (
            ReportObject field, FieldProperties fProps, IFieldFormat fFormat, boolean isSummary)
    {
        // Each helper adds items under its own property names, so an unordered set is enough. The
        // casts assume the format getters return the matching interfaces or null, and a null
        // category adds nothing.
        HashSet formats = new HashSet();

        // add the common formatting stuff.
        addCommonFormat(formats, field, fProps,
                (ICommonFieldFormat) fFormat.getCommonFormat());

        // add boolean out format.
        addBooleanFormat(formats, fProps.getBooleanFieldProperties(),
                (IBooleanFieldFormat) fFormat.getBooleanFormat());

        // add string format.
        addStringFormat(formats, fProps.getStringFieldProperties(),
                (IStringFieldFormat) fFormat.getStringFormat());

        // numeric format
        addNumericFormat(formats, isSummary ? fProps.getCurrencyFieldProperties() : fProps.getNumericFieldProperties(),
                fFormat.getNumericFormat());

        // date format
        addDateFormat(formats, fProps.getDateFieldProperties(),
                (IDateFieldFormat) fFormat.getDateFormat());

        // time format
        addTimeFormat(formats, fProps.getTimeFieldProperties(),
                fFormat.getTimeFormat());

        // date-time format
        addDateTimeFormat(formats, fProps.getDateTimeFieldProperties(),
                fFormat.getDateTimeFormat());

        // The set may be empty, and applyFormatting treats that as no change. Example: if every
        // requested value equals the stored one and getChangedFormula returns null for every
        // formula, no item is added and the result is empty.
        return formats;
    }

    /**
     * Common settings: suppress-if-duplicate together with its formula, system-default formatting
     * without a formula, and the display string, which has only a formula.
     */
    private static void addCommonFormat (Set formats, ReportObject field,
            FieldProperties fProps, ICommonFieldFormat fFormat)
    {
        // A missing common format skips every common property; the caller still checks the other
        // categories.
        if (fFormat == null)
        {
            return;
        }

        // These are the request's condition formulas. getChangedFormula compares each against the
        // object's current formula, and any non-null result is treated as a change that forces the
        // property into the set.
        CommonFieldFormatConditionFormulas cFormulas =
                fFormat.getConditionFormulas();

        // get the new suppress if duplicate setting
        boolean suppressIfDuplicate = fFormat.getEnableSuppressIfDuplicated();

        // check suppress if duplicate formula
        Formula suppressIfDuplicatedFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated),
                fProps.getSuppressIfDuplicateFormula());

        // Either trigger adds the item, and the item always carries the requested boolean.
        // Example: stored false, requested false, but a new formula gives an item holding FALSE
        // plus that formula.
        if (suppressIfDuplicate != fProps.isSuppressIfDuplicate() || suppressIfDuplicatedFormula != null)
        {
            formats.add(new PropertyItem("suppressIfDuplicate",
                        suppressIfDuplicate ? BooleanValue.TRUE : BooleanValue.FALSE,
                        suppressIfDuplicatedFormula));
        }

        // check system default
        boolean systemDefaultFormatting = fFormat.getEnableSystemDefault();
        // System default formatting has no condition formula, so only a differing boolean adds it.
        if (systemDefaultFormatting != fProps.isSystemDefaultFormatting())
        {
            formats.add(new PropertyItem("systemDefaultFormatting",
                    systemDefaultFormatting ? BooleanValue.TRUE : BooleanValue.FALSE));
        }

        // check display string
        Formula displayStringFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(CommonFieldFormatConditionFormulaType.displayString),
                field.getObjectProperties().getDisplayStringFormula());

        // The display string is formula-only. Its current formula is read from the report object
        // through getObjectProperties(), not from fProps, and it is added only when
        // getChangedFormula reports a change.
        if (displayStringFormula != null)
        {
            formats.add(new PropertyItem("displayString", displayStringFormula));
        }
    }

    /**
     * @param formats, the name-value pair properties to update.
     * @param fProps, the old format properties.
    */
    private static void addBooleanFormat (Set formats, BooleanFieldProperties fProps,
            IBooleanFieldFormat iFmt)
    {
        // Without a boolean format, no output type item is added.
        if (iFmt == null)
        {
            return;
        }

        BooleanFieldFormatConditionFormulas cFormulas =
                iFmt.getConditionFormulas();

        // check output type
        BooleanOutputType outputType = EnumConverter.convert(
                iFmt.getOutputFormat());

        // The current output type formula is read through getOutputTypeValue, and the request's
        // outputFormat formula is compared against it.
        Formula outputTypeFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(BooleanFieldFormatConditionFormulaType.outputFormat),
                fProps.getOutputTypeValue());

        // The converted enum is stored as a number through value(). A changed formula on its own
        // still adds the item, with the requested type attached.
        if (outputType != fProps.getOutputType() || outputTypeFormula != null)
        {
            formats.add(new PropertyItem("outputType",
                        NumberValue.fromLong(outputType.value()),
                        outputTypeFormula));
        }
    }

    /**
     * Add string format stuff.
     */
    private static void addStringFormat (Set formats,
            StringFieldProperties fProps, IStringFieldFormat sFormat)
    {
        // A null string format skips all string, indent and spacing settings at once.
        if (sFormat == null)
        {
            return;
        }

        StringFieldFormatConditionFormulas cFormulas =
                sFormat.getConditionFormulas();

        // check character spacing
        int characterSpacing = sFormat.getCharacterSpacing();
        // Character spacing has no condition formula, so only a different number adds it.
        if (characterSpacing != fProps.getCharacterSpacing())
        {
            formats.add(new PropertyItem("characterSpacing",
                        NumberValue.fromLong(characterSpacing)));
        }

        // check word wrap
        boolean wordWrap = sFormat.getEnableWordWrap();
        // The stored setting is an enum, so it is reduced to a boolean by testing for
        // WordWrapType.on, and any other stored type counts as off. Example: a stored type other
        // than on with a request of true gives an item holding TRUE.
        if (wordWrap != (fProps.getWordWrap() ==
                StringFieldProperties.WordWrapType.on))
        {
            formats.add(new PropertyItem("wordWrap",
                    wordWrap ? BooleanValue.TRUE : BooleanValue.FALSE));
        }

        // check max number of lines
        int maxNLines = sFormat.getMaxNumberOfLines();
        // The maximum line count is compared as a plain int and has no formula.
        if (maxNLines != fProps.getMaxNLines())
        {
            formats.add(new PropertyItem("maxNLines",
                    NumberValue.fromLong(maxNLines)));
        }

        // check reading order
        ReadingOrderType readingOrder = EnumConverter.convert(sFormat.getReadingOrder());
        Formula readingOrderFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(StringFieldFormatConditionFormulaType.readingOrder),
            fProps.getReadingOrderFormula());
        // Reading order follows the value-or-formula rule: a differing converted enum or a changed
        // formula adds the item, stored as the enum's numeric value.
        if (readingOrder != fProps.getReadingOrder() || readingOrderFormula != null)
        {
            formats.add(new PropertyItem("readingOrder",
                    NumberValue.fromLong(readingOrder.value()),
                    readingOrderFormula));
        }

        // check text interpretation of the string
        StringFieldProperties.TextInterpretationType textInterpretation = EnumConverter.convert(sFormat.getTextFormat());
        Formula textInterpretationFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(StringFieldFormatConditionFormulaType.textFormat),
            fProps.getTextInterpretationFormula());
        // Text interpretation converts the request's text format into
        // StringFieldProperties.TextInterpretationType before comparing, then follows the same
        // value-or-formula rule.
        if (textInterpretation != fProps.getTextInterpretation() || textInterpretationFormula != null)
        {
            formats.add(new PropertyItem("textInterpretation",
                    NumberValue.fromLong(textInterpretation.value()),
                    textInterpretationFormula));
        }

        // indent and spacing format stuff.
        IIndentAndSpacingFormat indentFmt = sFormat.getIndentAndSpacingFormat();

        // check first line indent
        int firstLineIndent = indentFmt.getFirstLineIndent();
        // The indent and spacing format is used without a null check, so a non-null string format
        // must carry one. First, left and right indents are compared as plain ints and have no
        // formulas.
        if (firstLineIndent != fProps.getFirstLineIndent())
        {
            formats.add(new PropertyItem("firstLineIndent",
                    NumberValue.fromLong(firstLineIndent)));
        }

        // check left indent
        int leftIndent = indentFmt.getLeftIndent();
        if (leftIndent != fProps.getLeftIndent())
        {
            formats.add(new PropertyItem("leftIndent",
                    NumberValue.fromLong(leftIndent)));
        }

        // check right indent
        int rightIndent = indentFmt.getRightIndent();
        if (rightIndent != fProps.getRightIndent())
        {
            formats.add(new PropertyItem("rightIndent",
                    NumberValue.fromLong(rightIndent)));
        }

        // check the line spacing type
        LineSpacingType ltype = EnumConverter.convert(indentFmt.getLineSpacingType());
        // The spacing type gets its own item whenever it differs, whether or not the spacing
        // amount below also changed.
        if (ltype != fProps.getLineSpacingType())
        {
            formats.add(new PropertyItem("lineSpacingType",
                NumberValue.fromLong(ltype.value())));
        }

        // check line spacing
        long lspacing = EnumConverter.convertLineSpacing(ltype, indentFmt.getLineSpacing());
        // The spacing is converted using the line spacing type computed just above, so that type
        // must be converted first. The result is compared with getLineSpacing() only after
        // conversion.
        if (lspacing != fProps.getLineSpacing())
        {
            // The item carries the converted long, the same value compared just above.
            formats.add(new PropertyItem("lineSpacing",
                    NumberValue.fromLong(lspacing)));
        }
    }

    /**
     * Add numeric format stuff.
    */
    private static void addNumericFormat (Set formats,
            NumericFieldProperties fProps, INumericFieldFormat nFmt)
    {
        // Every comparison below is against the numeric set chosen by the caller,
        // getCurrencyFieldProperties() or getNumericFieldProperties(). The order of the checks does
        // not matter because the results go into an unordered set.
        if (nFmt == null)
        {
            // A null numeric format adds no numeric or currency items.
            return;
        }

        // Every numeric setting here has a condition formula except the zero value string and the
        // accounting format.
        NumericFieldFormatConditionFormulas cFormulas =
                nFmt.getConditionFormulas();

        // check currencyPositionType
        CurrencyPosition currencyPositionType = EnumConverter.convert(nFmt.getCurrencyPosition());
        Formula currencyPositionTypeFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.currencyPosition),
                fProps.getCurrencyPositionTypeFormula());
        // The currency position follows the value-or-formula rule, with the converted enum stored
        // as its numeric value.
        if (currencyPositionType != fProps.getCurrencyPosition() || currencyPositionTypeFormula != null)
        {
            formats.add(new PropertyItem("currencyPositionType",
                        NumberValue.fromLong(currencyPositionType.value()),
                        currencyPositionTypeFormula));
        }

        // currency symbol - null becomes an empty string.
        String currencySymbol = nFmt.getCurrencySymbol() == null
            ? "" : nFmt.getCurrencySymbol();

        // check currency symbol
        Formula currencySymbolFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.currencySymbol),
                fProps.getCurrencySymbolFormula());
        // equals is called on the normalised request string, so a null stored symbol causes no
        // exception and simply counts as different; a null request and a stored "" compare equal
        // and add nothing.
        if (! currencySymbol.equals(fProps.getCurrencySymbol()) ||
                currencySymbolFormula != null)
        {
            formats.add(new PropertyItem("currencySymbol",
                    StringValue.fromString(currencySymbol),
                    currencySymbolFormula));
        }

        // check currency symbol type
        CurrencySymbol currencySymbolType = EnumConverter.convert(nFmt.getCurrencySymbolFormat());
        Formula currencySymbolTypeFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat),
                fProps.getCurrencySymbolTypeFormula());
        // The symbol format type is compared as a converted enum, and a changed formula alone also
        // adds it.
        if (currencySymbolType != fProps.getCurrencySymbolType() ||
                currencySymbolTypeFormula != null)
        {
            formats.add(new PropertyItem("currencySymbolType",
                    NumberValue.fromLong(currencySymbolType.value()),
                    currencySymbolTypeFormula));
        }

        // decimal symbol
        String decimalSymbol = nFmt.getDecimalSymbol() == null
            ? "" : nFmt.getDecimalSymbol();

        // check decimal symbol.
        Formula decimalSymbolFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.decimalSymbol),
                fProps.getDecimalSymbolFormula());
        // The decimal symbol uses the same null-to-empty normalisation and comparison as the
        // currency symbol.
        if (! decimalSymbol.equals(fProps.getDecimalSymbol()) ||
                decimalSymbolFormula != null)
        {
            formats.add(new PropertyItem("decimalSymbol",
                    StringValue.fromString(decimalSymbol),
                    decimalSymbolFormula));
        }

        // useReverseSign
        boolean useReverseSign = nFmt.getDisplayReverseSign();
        Formula useReverseSignFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.displayReverseSign),
                fProps.getUseReverseSignFormula());
        // The reverse-sign flag and its formula follow the boolean value-or-formula rule.
        if (useReverseSign != fProps.getUseReverseSign() ||
                useReverseSignFormula != null)
        {
            formats.add(new PropertyItem("useReverseSign",
                useReverseSign ? BooleanValue.TRUE : BooleanValue.FALSE,
                useReverseSignFormula));
        }

        // suppressIfZero
        boolean suppressIfZero = nFmt.getEnableSuppressIfZero();
        Formula suppressIfZeroFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero),
                fProps.getSuppressIfZeroFormula());
        // Suppress-if-zero adds the item when the flag differs or its formula changed, always
        // carrying the requested flag.
        if (suppressIfZero != fProps.getSuppressIfZero() ||
                suppressIfZeroFormula != null)
        {
            formats.add(new PropertyItem("suppressIfZero",
                        suppressIfZero ? BooleanValue.TRUE : BooleanValue.FALSE,
                        suppressIfZeroFormula));
        }

        // useLeadingZero
        boolean useLeadingZero = nFmt.getEnableUseLeadZero();
        Formula useLeadingZeroFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero),
                fProps.getUseLeadingZeroFormula());
        if (useLeadingZero != fProps.getUseLeadingZero() ||
                useLeadingZeroFormula != null)
        {
            formats.add(new PropertyItem("useLeadingZero",
                        useLeadingZero ? BooleanValue.TRUE : BooleanValue.FALSE,
                        useLeadingZeroFormula));
        }

        // nDecimalPlaces
        int nDecimalPlaces = nFmt.getNDecimalPlaces();
        Formula nDecimalPlacesFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces),
                fProps.getNDecimalPlacesFormula());
        // Decimal places are compared as ints. Example: request 2, stored 2 and an unchanged
        // formula add nothing; request 3 adds an item with 3.
        if (nDecimalPlaces != fProps.getNDecimalPlaces() ||
                nDecimalPlacesFormula  != null)
        {
            formats.add(new PropertyItem("nDecimalPlaces",
                    NumberValue.fromLong(nDecimalPlaces),
                    nDecimalPlacesFormula));
        }

        // negativeType
        NegativeType negativeType = EnumConverter.convert(nFmt.getNegativeFormat());
        Formula negativeTypeFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.negativeFormat),
                fProps.getNegativeTypeFormula());
        // The negative format is converted to NegativeType before comparing, and stored as its
        // numeric value.
        if (negativeType != fProps.getNegativeType() ||
                negativeTypeFormula != null)
        {
            formats.add(new PropertyItem("negativeType",
                        NumberValue.fromLong(negativeType.value()),
                        negativeTypeFormula));
        }

        // useOneCurrencySymbolPerPage
        boolean useOneCurrencySymbolPerPage = nFmt.getOneCurrencySymbolPerPage();
        Formula useOneCurrencySymbolPerPageFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage),
                fProps.getUseOneCurrencySymbolPerPageFormula());
        // The one-symbol-per-page flag follows the boolean value-or-formula rule.
        if (useOneCurrencySymbolPerPage != fProps.getUseOneCurrencySymbolPerPage() ||
                useOneCurrencySymbolPerPageFormula != null)
        {
            formats.add(new PropertyItem("useOneCurrencySymbolPerPage",
                useOneCurrencySymbolPerPage ? BooleanValue.TRUE : BooleanValue.FALSE,
                useOneCurrencySymbolPerPageFormula));
        }

        // roundingType
        RoundingType roundingType = EnumConverter.convert(nFmt.getRoundingFormat());
        Formula roundingTypeFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.roundingFormat),
                fProps.getRoundingTypeFormula());
        // The rounding type is converted and compared like the other enums in this method.
        if (roundingType != fProps.getRoundingType() ||
                roundingTypeFormula != null)
        {
            formats.add(new PropertyItem("roundingType",
                        NumberValue.fromLong(roundingType.value()),
                        roundingTypeFormula));
        }

        // useThousandsSeparators
        boolean useThousandsSeparator = nFmt.getThousandsSeparator();
        Formula useThousandsSeparatorFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator),
                fProps.getUseThousandsSeparatorsFormula());
        // The thousands separator flag and its formula are written under useThousandsSeparators.
        if (useThousandsSeparator != fProps.getUseThousandsSeparators() ||
                useThousandsSeparatorFormula != null)
        {
            formats.add(new PropertyItem("useThousandsSeparators",
                        useThousandsSeparator ? BooleanValue.TRUE : BooleanValue.FALSE,
                        useThousandsSeparatorFormula));
        }

        // thousandSymbol
        String thousandSymbol = nFmt.getThousandSymbol() == null
                ? "" : nFmt.getThousandSymbol();
        Formula thousandSymbolFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(NumericFieldFormatConditionFormulaType.thousandSymbol),
                fProps.getThousandSymbolFormula());
        // The thousand symbol is normalised from null to "" like the other symbols before
        // comparing.
        if (! thousandSymbol.equals(fProps.getThousandSymbol()) ||
                thousandSymbolFormula != null)
        {
            formats.add(new PropertyItem("thousandSymbol",
                    StringValue.fromString(thousandSymbol),
                    thousandSymbolFormula));
        }

        // zeroValue
        String zeroValue = (nFmt.getZeroValueString() == null)
                ? "<Default Format>"
                : nFmt.getZeroValueString();
        // Unlike the symbols, a null zero value string becomes "<Default Format>" rather than "",
        // and there is no formula. Example: a null request with a stored "<Default Format>" adds
        // nothing, while a stored "0" adds "<Default Format>".
        if (! zeroValue.equals(fProps.getZeroValue()))
        {
            formats.add(new PropertyItem("zeroValue",
                    StringValue.fromString(zeroValue)));
        }

        // allowFieldClipping
        boolean allowFieldClipping = nFmt.getAllowFieldClipping();
        Formula allowFieldClippingFormula = ReportObjectHandler.getChangedFormula(
                cFormulas.getFormula(
                    NumericFieldFormatConditionFormulaType.allowFieldClipping),
                fProps.getAllowFieldClippingFormula());
        // Field clipping follows the boolean value-or-formula rule.
        if (allowFieldClipping != fProps.getAllowFieldClipping() ||
                allowFieldClippingFormula != null)
        {
            formats.add(new PropertyItem("allowFieldClipping",
                allowFieldClipping ? BooleanValue.TRUE : BooleanValue.FALSE,
                allowFieldClippingFormula));
        }


        // useAccountingFormat has no condition formula.
        boolean useAccountingFormat = nFmt.getUseAccountingFormat();
        // The accounting format is added only when the boolean differs.
        if (useAccountingFormat != fProps.getUseAccountingFormat())
        {
            formats.add(new PropertyItem("useAccountingFormat",
                useAccountingFormat ? BooleanValue.TRUE : BooleanValue.FALSE));
        }
    }

    private static void addDateFormat (Set formats, DateFieldProperties fProps,
            IDateFieldFormat dFmt)
    {
        // A null date format skips every date item.
        if (dFmt == null)
        {
            return;
        }

        // In this category the object's current formulas are read through the *Object getters of
        // DateFieldProperties.
        DateFieldFormatConditionFormulas cFormulas =
                dFmt.getConditionFormulas();

        // calendarType
        CalendarType calendarType = EnumConverter.convert(dFmt.getCalendarType());
        Formula calendarTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.calendarType), fProps.getCalendarTypeObject());
        // The calendar type follows the value-or-formula rule and is stored as its numeric value.
        if (calendarType != fProps.getCalendarType() ||
                calendarTypeFormula != null)
        {
            formats.add(new PropertyItem("calendarType",
                    NumberValue.fromLong(calendarType.value()),
                    calendarTypeFormula));
        }

        // dateOrder
        DateOrder dateOrder = EnumConverter.convert(dFmt.getDateOrder());
        Formula dateOrderFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dateOrder), fProps.getDateOrderObject());
        if (dateOrder != fProps.getDateOrder() ||
                dateOrderFormula != null)
        {
            formats.add(new PropertyItem("dateOrder",
                    NumberValue.fromLong(dateOrder.value()),
                    dateOrderFormula));
        }

        String firstSeparator = dFmt.getDateFirstSeparator() == null
                ? "" : dFmt.getDateFirstSeparator();
        Formula firstSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator), fProps.getFirstSeparatorObject());
        // Separators are normalised from null to "" before String.equals, so a null request
        // matches a stored "".
        if (! firstSeparator.equals(fProps.getFirstSeparator()) ||
                firstSeparatorFormula != null)
        {
            formats.add(new PropertyItem("firstSeparator",
                    StringValue.fromString(firstSeparator),
                    firstSeparatorFormula));
        }

        String secondSeparator = dFmt.getDateSecondSeparator() == null
                ? "" : dFmt.getDateSecondSeparator();
        Formula secondSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator), fProps.getSecondSeparatorObject());
        if (! secondSeparator.equals(fProps.getSecondSeparator()) ||
                secondSeparatorFormula != null)
        {
            formats.add(new PropertyItem("secondSeparator",
                    StringValue.fromString(secondSeparator),
                    secondSeparatorFormula));
        }

        String dateZeroSeparator = dFmt.getDatePrefixSeparator() == null
                ? "" : dFmt.getDatePrefixSeparator();
        Formula dateZeroSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator), fProps.getZeroSeparatorObject());
        // The request's prefix separator is written under the name zeroSeparator and compared
        // against getZeroSeparator.
        if (! dateZeroSeparator.equals(fProps.getZeroSeparator()) ||
                dateZeroSeparatorFormula != null)
        {
            formats.add(new PropertyItem("zeroSeparator",
                    StringValue.fromString(dateZeroSeparator),
                    dateZeroSeparatorFormula));
        }

        String dateThirdSeparator = dFmt.getDateSuffixSeparator() == null
                ? "" : dFmt.getDateSuffixSeparator();
        Formula dateThirdSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator), fProps.getThirdSeparatorObject());
        // The request's suffix separator is compared with getThirdSeparator and written as
        // thirdSeparator.
        if (! dateThirdSeparator.equals(fProps.getThirdSeparator()) ||
                dateThirdSeparatorFormula != null)
        {
            formats.add(new PropertyItem("thirdSeparator",
                    StringValue.fromString(dateThirdSeparator),
                    dateThirdSeparatorFormula));
        }

        // dayType
        DayType dayType = EnumConverter.convert(dFmt.getDayFormat());
        Formula dayTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dayFormat), fProps.getDayTypeObject());
        if (dayType != fProps.getDayType() ||
                dayTypeFormula != null)
        {
            formats.add(new PropertyItem("dayType",
                    NumberValue.fromLong(dayType.value()),
                    dayTypeFormula));
        }

        // dayOfWeekPosition
        DayOfWeekPosition dayOfWeekPosition =
            EnumConverter.convert(dFmt.getDayOfWeekPosition());
        Formula dayOfWeekPositionFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(
                DateFieldFormatConditionFormulaType.dayOfWeekPosition),
            fProps.getDayOfWeekPositionObject());
        // The day-of-week position is converted and compared like the other date enums.
        if (dayOfWeekPosition != fProps.getDayOfWeekPosition() ||
                dayOfWeekPositionFormula != null)
        {
            formats.add(new PropertyItem("dayOfWeekPosition",
                    NumberValue.fromLong(dayOfWeekPosition.value()),
                    dayOfWeekPositionFormula));
        }

        String dayOfWeekSeparator = dFmt.getDayOfWeekSeparator() == null
                ? "" : dFmt.getDayOfWeekSeparator();
        Formula dayOfWeekSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator), fProps.getDayOfWeekSeparatorObject());
        if (!dayOfWeekSeparator.equals(fProps.getDayOfWeekSeparator()) || dayOfWeekSeparatorFormula != null)
        {
            formats.add(new PropertyItem("dayOfWeekSeparator",
                        StringValue.fromString(dayOfWeekSeparator),
                        dayOfWeekSeparatorFormula));
        }

        DayOfWeekType dayOfWeekType = EnumConverter.convert(dFmt.getDayOfWeekType());
        Formula dayOfWeekTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekType), fProps.getDayOfWeekTypeObject());
        // The day-of-week type follows the same enum value-or-formula rule.
        if (dayOfWeekType != fProps.getDayOfWeekType() ||
                dayOfWeekTypeFormula != null)
        {
            formats.add(new PropertyItem("dayOfWeekType",
                    NumberValue.fromLong(dayOfWeekType.value()),
                    dayOfWeekTypeFormula));
        }

        EraType eraType = EnumConverter.convert(dFmt.getEraType());
        Formula eraTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.eraType), fProps.getEraTypeObject());
        if (eraType != fProps.getEraType() ||
            eraTypeFormula != null)
        {
            formats.add(new PropertyItem("eraType",
                    NumberValue.fromLong(eraType.value()),
                    eraTypeFormula));
        }

        MonthType monthType = EnumConverter.convert(dFmt.getMonthFormat());
        Formula monthTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.monthFormat), fProps.getMonthTypeObject());
        if (monthType != fProps.getMonthType() || monthTypeFormula != null)
        {
            formats.add(new PropertyItem("monthType",
                    NumberValue.fromLong(monthType.value()),
                    monthTypeFormula));
        }

        YearType yearType = EnumConverter.convert(dFmt.getYearFormat());
        Formula yearTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.yearFormat), fProps.getYearTypeObject());
        if (yearType != fProps.getYearType() ||
                yearTypeFormula != null)
        {
            formats.add(new PropertyItem("yearType",
                        NumberValue.fromLong(yearType.value()),
                        yearTypeFormula));
        }

        WindowsDefaultType systemDefaultType = EnumConverter.convert(dFmt.getSystemDefaultType());
        Formula systemDefaultTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.systemDefaultType), fProps.getWindowsDefaultTypeObject());
        // The request's system default type is compared with getWindowsDefaultType and written
        // under windowsDefaultType.
        if (systemDefaultType != fProps.getWindowsDefaultType() ||
                systemDefaultTypeFormula != null)
        {
            formats.add(new PropertyItem("windowsDefaultType",
                    NumberValue.fromLong(systemDefaultType.value()),
                    systemDefaultTypeFormula));
        }

        DayOfWeekEnclosure enc = EnumConverter.convert(dFmt.getDayOfWeekEnclosure());
        Formula encFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure),
            fProps.getDayOfWeekEnclosureObject());
        // The enclosure is the last date setting checked; it follows the same rule as the enums
        // before it.
        if (enc != fProps.getDayOfWeekEnclosure() ||
                encFormula != null)
        {
            formats.add(new PropertyItem("dayOfWeekEnclosure",
                    NumberValue.fromLong(enc.value()),
                    encFormula));
        }
    }

    private static void addTimeFormat (Set formats, TimeFieldProperties fProps,
            ITimeFieldFormat tFormat)
    {
        // A null time format skips every time item.
        if (tFormat == null)
        {
            return;
        }

        TimeFieldFormatConditionFormulas cFormulas =
                tFormat.getConditionFormulas();

        // amPMType
        AMPMType amPMType = EnumConverter.convert(tFormat.getAMPMFormat());
        // Time formulas are read by name constants through fProps.getFormula rather than through
        // dedicated getters.
        Formula amPMTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.AMPMFormat), fProps.getFormula(TimeFieldProperties.amPmTypeName));
        if (amPMType != fProps.getAmPMType() ||
                amPMTypeFormula != null)
        {
            formats.add(new PropertyItem("amPMType",
                NumberValue.fromLong(amPMType.value()),
                amPMTypeFormula));
        }

        String amString = tFormat.getAMString() == null
                ? "" : tFormat.getAMString();
        Formula amStringFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.AMString), fProps.getFormula(TimeFieldProperties.amStringName));
        // The AM string is normalised from null to "" before comparing; a changed formula alone
        // also adds it.
        if (! amString.equals(fProps.getAmString()) ||
                amStringFormula != null)
        {
            formats.add(new PropertyItem("amString",
                    StringValue.fromString(amString),
                    amStringFormula));
        }

        // hourType
        HourType hourType = EnumConverter.convert(tFormat.getHourFormat());
        Formula hourTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.hourFormat), fProps.getFormula(TimeFieldProperties.hourTypeName));
        if (hourType != fProps.getHourType() ||
                hourTypeFormula != null)
        {
            formats.add(new PropertyItem("hourType",
                    NumberValue.fromLong(hourType.value()),
                    hourTypeFormula));
        }

        String hourMinSeparator = tFormat.getHourMinuteSeparator() == null
                ? "" : tFormat.getHourMinuteSeparator();
        Formula hourMinSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator),
            fProps.getFormula(TimeFieldProperties.hourMinuteSeparatorName));
        // The hour-minute separator is written under hourMinuteSeparator after the same
        // null-to-empty step.
        if (! hourMinSeparator.equals(fProps.getHourMinuteSeparator()) ||
                hourMinSeparatorFormula != null)
        {
            formats.add(new PropertyItem("hourMinuteSeparator",
                    StringValue.fromString(hourMinSeparator),
                    hourMinSeparatorFormula));
        }

        // minuteType
        MinuteType minute = EnumConverter.convert(tFormat.getMinuteFormat());
        Formula minuteFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.minuteFormat), fProps.getFormula(TimeFieldProperties.minuteTypeName));
        if (minute != fProps.getMinuteType() ||
                minuteFormula != null)
        {
            formats.add(new PropertyItem("minuteType",
                    NumberValue.fromLong(minute.value()),
                    minuteFormula));
        }

        String minSeparator = tFormat.getMinuteSecondSeparator() == null
                ? "" : tFormat.getMinuteSecondSeparator();
        Formula minSeparatorFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator),
            fProps.getFormula(TimeFieldProperties.minuteSecondSeparatorName));
        // The minute-second separator follows the same string rule.
        if (! minSeparator.equals(fProps.getMinuteSecondSeparator()) ||
                minSeparatorFormula != null)
        {
            formats.add(new PropertyItem("minuteSecondSeparator",
                    StringValue.fromString(minSeparator),
                    minSeparatorFormula));
        }

        String pmString = tFormat.getPMString() == null
                ? "" : tFormat.getPMString();
        Formula pmStringFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.PMString), fProps.getFormula(TimeFieldProperties.pmStringName));
        // The PM string mirrors the AM string handling.
        if (! pmString.equals(fProps.getPmString()) ||
                pmStringFormula != null)
        {
            formats.add(new PropertyItem("pmString",
                    StringValue.fromString(pmString),
                    pmStringFormula));
        }

        // secondType
        SecondType secondType = EnumConverter.convert(tFormat.getSecondFormat());
        Formula secondTypeFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.secondFormat),
            fProps.getFormula(TimeFieldProperties.secondTypeName));
        if (secondType != fProps.getSecondType() ||
                secondTypeFormula != null)
        {
            formats.add(new PropertyItem("secondType",
                    NumberValue.fromLong(secondType.value()),
                    secondTypeFormula));
        }

        // timeBase
        TimeBase timeBase = EnumConverter.convert(tFormat.getTimeBase());
        Formula timeBaseFormula = ReportObjectHandler.getChangedFormula(
            cFormulas.getFormula(TimeFieldFormatConditionFormulaType.timeBase),
            fProps.getFormula(TimeFieldProperties.timeBaseName));
        // The time base is the last time setting, converted and stored as its numeric value.
        if (timeBase != fProps.getTimeBase() ||
                timeBaseFormula != null)
        {
            formats.add(new PropertyItem("timeBase",
                        NumberValue.fromLong(timeBase.value()),
                        timeBaseFormula));
        }
    }

    /**
     * apply date-time formatting.
    */
    private static void addDateTimeFormat (Set fProps, DateTimeFieldProperties sdkProps,
            IDateTimeFieldFormat dtFormat)
    {
        // A null date-time format adds nothing.
        if (dtFormat == null)
        {
            return;
        }

        // sdk field formula interface
        DateTimeFieldFormatConditionFormulas sdkFormulas =
                dtFormat.getConditionFormulas();

        // get DateTimeOrder value.
        DateTimeOrder dateTimeOrder = EnumConverter.convert(dtFormat.getDateTimeOrder());
        // Here fProps is the output set and sdkProps holds the current properties, the reverse of
        // the naming in the other helpers.
        Formula dateTimeOrderFormula = ReportObjectHandler.getChangedFormula(sdkFormulas.getFormula(
                DateTimeFieldFormatConditionFormulaType.dateTimeOrder),
                sdkProps.getDateTimeOrderProperty());
        if (dateTimeOrder != sdkProps.getDateTimeOrder() ||
                dateTimeOrderFormula != null)
        {
            fProps.add(new PropertyItem("dateTimeOrder",
                        NumberValue.fromLong(dateTimeOrder.value()),
                        dateTimeOrderFormula));
        }

        // get the separator
        String separator = dtFormat.getDateTimeSeparator() == null
                ? "" : dtFormat.getDateTimeSeparator();
        Formula separatorFormula = ReportObjectHandler.getChangedFormula(sdkFormulas.getFormula(
                DateTimeFieldFormatConditionFormulaType.dateTimeSeparator),
                sdkProps.getSeparatorProperty());
        // The date-time separator is normalised from null to "" and written under the plain name
        // separator.
        if (! separator.equals(sdkProps.getDateTimeSeparator()) ||
                separatorFormula != null)
        {
            fProps.add(new PropertyItem("separator",
                        StringValue.fromString(separator),
                        separatorFormula));
        }
    }

    /**
     * Replace the underlying field so that we can change the field in the
     * report object.
     *
     * @param ff the caravel field object to modify.
     * @param of the sdk field object.
    */
    private void replaceField (FieldObject ff, IFieldObject of)
            throws CrystalException
    {
        // This path resolves the catalog the same way createInteractive does.
        ReportDefinition dre = document.getReportDefinition();
        FieldManagerBase catalog = dre.getFieldManager();

        String ds = of.getDataSourceName();
        // A null data source name leaves the field as it is, while createForRequest still goes on
        // to placement and formatting.
        if (ds != null)
        {
            // Only the name lookup is used here, with no formula form fallback; an unknown name
            // raises FieldNotFound with that name.
            FieldDefinition2 src = catalog.lookupFieldByName( ds );
            if (src == null)
            {
                String[] args = { ds };
                throw new SdkException (SdkMessages.getInstance(),
                        "FieldNotFound", args);
            }

            // The definitions are compared by reference, so when the catalog returns the very
            // definition the object already uses, no command runs.
            if (ff.getFieldDefinition() != src)
            {
                // The cast to SummaryField assumes the catalog entry found by name is one. Its
                // values are passed unchanged to EditSummaryCommand together with the object being
                // edited.
                SummaryField ns = (SummaryField) src;

                // replace with the new field.
                try
                {
                    // The new summary's operation, operands, secondary and percentage indexes,
                    // percentage type and sort direction, reduced to a boolean by isAscending, are
                    // handed to EditSummaryCommand for ff and run through the inherited
                    // executeCommand.
                    executeCommand(
                        EditSummaryCommand.create(document, ff, ns.getOperation(),
                        ns.getRightOperand(), ns.getSecondaryIndex(), ns.getPercentageIndex(),
                        ns.getOrderType().isAscending(), ns.getPercentageType(),
                        ns.getLeftOperand(), true));
                }
                catch (InvalidArgumentException e)
                {
                    // Any InvalidArgumentException raised by the replacement is reported as
                    // CannotEditSummary, with the original exception kept as the cause.
                    throw new SdkException (
                            SdkMessages.getInstance(),
                            "CannotEditSummary", e);
                }
            }
        }
    }
}
