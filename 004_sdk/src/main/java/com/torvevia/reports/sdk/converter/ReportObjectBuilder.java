/*
 * Turns one report object from the report model (ROM) into a JRC IReportObject. toReportObject
 * tests the object's type predicates in a fixed order and hands it to one of five converters made
 * in the constructor, or to a static factory, or to local code for OLAP grids and maps. The static
 * copyCommonProperties copies the border, size, position, object format and bookmark that all JRC
 * objects share, and map objects get these through it. buildFontColor and buildFont turn font and
 * font-colour models into JRC objects. The inherited context must be set before toReportObject
 * runs, because each call passes it on to the chart and crosstab converters.
 */
package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.SizedSection;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.GraphicReportObject;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.sdk.occa.report.definition.Border;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.FontColor;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulas;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IMapObject;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IOlapGridObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.MapObject;
import com.dranetor.sdk.occa.report.definition.ObjectFormat;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.OlapGridObject;
import com.dranetor.sdk.occa.report.definition.ReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.ReportPartID;

/**
 * This class is responsible for converting a report object to a JRC defined
 * IReportObject.
 * <p/>
 * Usage:
 * <p/>
 * 1. call method static create(...) to create this object
 * <p/>
 * 2. call method toReportObject(ReportObject) to get the converted JRC
 * object.
 */

class ReportObjectBuilder extends BaseChartConverter
{
    /**
     * Converter for subreport objects, despite its name. It is made once per builder and reused
     * for every object converted.
     */
    private SubreportConverter textObjectBuilder = null;
    /**
     * Converter shared by line and box objects; both are cast to DrawingObject before it is
     * called.
     */
    private DrawingObjectConverter boxObjectBuilder = null;
    /**
     * Converter for objects that pass isBlob() or isPictureObject(), which become graphic objects.
     */
    private GraphicObjectConverter blobObjectBuilder = null;
    /**
     * Chart converter. toReportObject sets its conversion context on every call, not just once at
     * construction.
     */
    private ChartConverter chartObjectBuilder = null;
    /**
     * Crosstab converter. Its context is set through setContext on every toReportObject call,
     * unlike the chart converter's setConversionContext.
     */
    private CrossTabConverter olapObjectBuilder = null;

    /**
     * Convenient method used by all converters to create a report object
     * converter.
     *
     * @param reportDefinition
     *          the report object model
     */
    static ReportObjectBuilder create (final ReportDocument reportDefinition)
    {
        // Callers get a new builder each time; no builder is cached or shared by this factory.
        return new ReportObjectBuilder (reportDefinition);
    }

    /**
     * Constructor private. Use static method {@link #create} to create an
     * object.
     *
     * @param reportDefinition
     *          the report object model.
     */
    private ReportObjectBuilder (final ReportDocument reportDefinition)
    {
        // The parent keeps the report model; the sub-converters below are built from the same
        // model, so all of them work on one report.
        super (reportDefinition);

        // All five converters are created eagerly here, even if the report holds none of the
        // matching object types. Their context is not set at this point.
        this.textObjectBuilder = SubreportConverter.create (reportDefinition);
        this.boxObjectBuilder = DrawingObjectConverter.create (reportDefinition);
        this.blobObjectBuilder = GraphicObjectConverter.create (reportDefinition);
        this.chartObjectBuilder = ChartConverter.create (reportDefinition);
        this.olapObjectBuilder = CrossTabConverter.create (reportDefinition);
    }

    /**
     * Convert reportObject to a JRC defined IReportObject.
     *
     * @param reportObject
     *          a report object definition from ROM.
     * @return a JRC object after conversion
     * @throws CrystalException
     */
    IReportObject toReportObject (final ReportObject reportObject) throws CrystalException
    {
        // The current context is pushed into the chart and crosstab converters before dispatch, so
        // a context set or replaced on this builder after construction still reaches them.
        chartObjectBuilder.setConversionContext (context);
        this.olapObjectBuilder.setContext (context);

        // The checks run in this order and the first predicate that holds decides the conversion.
        // Reordering them changes the result for any object that matches more than one, for
        // example an object passing both isFieldObject() and isBlob().
        if (reportObject.isTextObject ())
        {
            // Text objects need no field converter: the static TextObjectFactory builds them
            // straight from the cast TextObject2.
            return TextObjectFactory.createTextObject ((com.dranetor.reports.reportdefinition.TextObject2) reportObject);
        }
        else if (reportObject.isSubreportObject ())
        {
            // Subreport objects are checked before field and blob objects, so a subreport never
            // reaches the later branches.
            return textObjectBuilder.toSubreportObject ((SubreportObject) reportObject);
        }
        else if (reportObject.isLineObject () || reportObject.isBoxObject ())
        {
            // One branch serves both lines and boxes, so the drawing converter must accept either
            // kind behind the DrawingObject cast.
            return boxObjectBuilder.toDrawingObject ((DrawingObject) reportObject);
        }
        else if (reportObject.isChartObject ())
        {
            // Charts are tested before fields and blobs; an object passing isChartObject() never
            // reaches those branches.
            return chartObjectBuilder.buildChartObject ((GraphObject) reportObject);
        }
        else if (reportObject.isFieldObject ())
        {
            // The ROM FieldObject and the JRC FieldObject share a simple name, so the ROM one is
            // fully qualified here.
            final com.dranetor.reports.reportdefinition.FieldObject fieldObject = (com.dranetor.reports.reportdefinition.FieldObject) reportObject;
            // A fresh JRC FieldObject is filled by FieldFormatBuilder and returned; nothing in
            // this method touches it afterwards.
            return FieldFormatBuilder.populateFieldObject (fieldObject, new FieldObject ());
        }
        else if (reportObject.isBlob () || reportObject.isPictureObject ())
        {
            // Objects passing either isBlob() or isPictureObject() are both cast to
            // GraphicReportObject and become graphic objects.
            return blobObjectBuilder.toGraphicObject ((GraphicReportObject) reportObject);
        }
        else if (reportObject.isCrossTabObject ())
        {
            // Crosstabs go to the crosstab converter, whose context was set at the top of this
            // method.
            return this.olapObjectBuilder.toCrossTabObject ((CrossTabReportObject) reportObject);
        }
        else if (reportObject.isOlapObject ())
        {
            // OLAP objects become an empty grid; no name, border, size or format from the ROM
            // object is copied into it.
            return this.createOlapGridObject ();
        }
        else if (reportObject.isMapObject ())
        {
            // Map objects are cast to SizedSection and get only the common properties.
            return createMapObject ((SizedSection) reportObject);
        }
        else
        {
            // If this assertion call returns, the SdkException below is thrown, so an object
            // matching no predicate never yields a null result.
            com.dranetor.reports.common.CommonUtil.Assert.check (false);
            // The exception carries the "UnknownReportObject" message key and the numeric code as
            // given.
            throw new SdkException (SdkMessages.getInstance (),
                                    "UnknownReportObject", -2147217395);
        }
    }

    /**
     * Create an empty OLAP grid object.
     */
    IOlapGridObject createOlapGridObject ()
    {
        // Returns a new object on each call, with every property left at the grid's own defaults.
        return new OlapGridObject ();
    }

    /**
     * Create a map object. Only the common properties are populated.
     */
    IMapObject createMapObject (final SizedSection mapObjectModel)
    {
        // No map-specific settings are copied; the result holds only what copyCommonProperties
        // sets.
        final MapObject mapObject = new MapObject ();
        copyCommonProperties (mapObjectModel, mapObject);

        return mapObject;
    }

    /**
     * Copy common properties from ROM report object to JRC report object.
     *
     * @param reportObject
     *          the ROM object
     * @param jrcReportObject
     *          the JRC object
     */
    static void copyCommonProperties (final ReportObject reportObject, final IReportObject jrcReportObject)
    {
        // Static, so it needs no builder state; it reads only the ROM object and writes only the
        // JRC object passed in.
        jrcReportObject.setName (reportObject.getName ());
        if (reportObject.getSection () != null)
        {
            // The section name is set only when getSection() is non-null; otherwise the JRC object
            // keeps whatever value it had.
            jrcReportObject.setSectionName (reportObject.getSection ().getName ());
        }

        // The adornment properties are used without a null check, so a ROM object must always
        // supply them.
        final AdornmentProperties borderFormat = reportObject.getAdornmentProperties ();

        // The border is filled completely before being attached at once. The background colour
        // goes through withDefaultColor, while the border colour is passed on unchanged.
        final IBorder border = new Border ();
        border.setBorderColor (borderFormat.getBorderColour ());
        border.setBackgroundColor (ReportTypeConverter.withDefaultColor (borderFormat.getBackColour ()));
        border.setEnableTightHorizontal (borderFormat.isTightHorizontal ());
        border.setHasDropShadow (borderFormat.hasDropShadow ());
        border.setLeftLineStyle (ReportTypeConverter.toLineStyle (borderFormat.getLeftLineStyle ()));
        border.setTopLineStyle (ReportTypeConverter.toLineStyle (borderFormat.getTopLineStyle ()));
        border.setRightLineStyle (ReportTypeConverter.toLineStyle (borderFormat.getRightLineStyle ()));
        border.setBottomLineStyle (ReportTypeConverter.toLineStyle (borderFormat.getBottomLineStyle ()));
        // Condition formulas for the border come from the same adornment properties as the plain
        // values above.
        border.setConditionFormulas (buildBorderFormulas (borderFormat));

        jrcReportObject.setBorder (border);

        // Height, width and position are copied as raw numbers with no scaling, so both models
        // must use the same units.
        jrcReportObject.setHeight (reportObject.getHeight ());
        jrcReportObject.setWidth (reportObject.getWidth ());
        final BorderDefaults topLeft = reportObject.getPosition ();
        // Left comes from the x member of the getPosition() point and top from its y member.
        jrcReportObject.setLeft (topLeft.x);
        jrcReportObject.setTop (topLeft.y);

        final ReportObjectProperties commonObjFormat = reportObject.getObjectProperties ();

        // Most flags come from getObjectProperties(), but can-grow is read from
        // reportObject.canGrow() itself.
        final IObjectFormat objectFormat = new ObjectFormat ();
        objectFormat.setConditionFormulas (buildObjectFormatFormulas (commonObjFormat));
        objectFormat.setToolTipText (commonObjFormat.getToolTip ());
        objectFormat.setCssClass (commonObjFormat.getCssClass ());
        objectFormat.setEnableKeepTogether (commonObjFormat.isKeepObjectTogether ());
        objectFormat.setEnableCanGrow (reportObject.canGrow ());
        objectFormat.setEnableCloseAtPageBreak (commonObjFormat.isCloseBorder ());
        objectFormat.setEnableSuppress (commonObjFormat.isSuppressed ());
        // Alignment, hyperlink type and rotation pass through ReportTypeConverter, while tooltip,
        // CSS class and hyperlink text are copied as they are.
        objectFormat.setHorizontalAlignment (ReportTypeConverter.toAlignment (commonObjFormat.getHorAlignment ()));
        objectFormat.setHyperlinkText (commonObjFormat.getHyperlinkText ());
        objectFormat.setHyperlinkType (ReportTypeConverter.toHyperlinkType (commonObjFormat.getHyperlinkType ()));
        objectFormat.setTextRotationAngle (ReportTypeConverter.toTextRotationAngle (commonObjFormat.getRotation ()));
        objectFormat.setEnableRepeatOnHorizontalPages (commonObjFormat.isRepeatOnHorizontalPages ());

        jrcReportObject.setFormat (objectFormat);

        // The linked URI is overwritten for every converted object, whatever the JRC object held
        // before.
        jrcReportObject.setLinkedURI ("");

        final com.dranetor.reports.reportdefinition.ObjectFormat2 reportPartBookmark = reportObject.getHyperlink ();
        // A bookmark is built only when getHyperlink() is non-null. Without one, the JRC object's
        // bookmark is left untouched.
        if (reportPartBookmark != null)
        {
            // The bookmark's report URI, object name and data context are copied into a new
            // bookmark and part ID; the ID is attached to the bookmark before the bookmark goes on
            // the object.
            final IReportPartBookmark jrcReportPartBookmark = new ReportPartBookmark ();
            jrcReportPartBookmark.setReportURI (reportPartBookmark.getReportURI ());
            final IReportPartID jrcReportPartID = new ReportPartID ();
            jrcReportPartID.setName (reportPartBookmark.getObjectName ());
            jrcReportPartID.setDataContext (reportPartBookmark.getDataContext ());
            jrcReportPartBookmark.setReportPartID (jrcReportPartID);
            jrcReportObject.setReportPartBookmark (jrcReportPartBookmark);
        }
    }

    /**
     * Build formulas on ObjectFormat.
     */
    private static ObjectFormatConditionFormulas buildObjectFormatFormulas (final ReportObjectProperties commonObjFormat)
    {
        // All eight formula types are set every time, whatever createConditionFormula returns for
        // an absent source formula.
        final ObjectFormatConditionFormulas formulas = new ObjectFormatConditionFormulas ();

        final IConditionFormula enableCanGrowFormula = FormulaConverter.createConditionFormula (commonObjFormat.getExpandFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.enableCanGrow, enableCanGrowFormula);

        final IConditionFormula enableCloseAtPageBreakFormula = FormulaConverter.createConditionFormula (commonObjFormat.getCloseBorderFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.enableCloseAtPageBreak, enableCloseAtPageBreakFormula);

        final IConditionFormula enableKeepTogetherFormula = FormulaConverter.createConditionFormula (commonObjFormat.getKeepObjectTogetherFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.enableKeepTogether, enableKeepTogetherFormula);

        final IConditionFormula enableSuppressFormula = FormulaConverter.createConditionFormula (commonObjFormat.getSuppressFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.enableSuppress, enableSuppressFormula);

        final IConditionFormula horizontalAlignmentFormula = FormulaConverter.createConditionFormula (commonObjFormat.getHorAlignmentFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.horizontalAlignment, horizontalAlignmentFormula);

        final IConditionFormula hyperlinkFormula = FormulaConverter.createConditionFormula (commonObjFormat.getHyperlinkTextFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.hyperlink, hyperlinkFormula);

        final IConditionFormula toolTipTextFormula = FormulaConverter.createConditionFormula (commonObjFormat.getToolTipFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.toolTipText, toolTipTextFormula);

        final IConditionFormula cssClassFormula = FormulaConverter.createConditionFormula (commonObjFormat.getCssClassFormula ());
        formulas.setFormula (ObjectFormatConditionFormulaType.cssClass, cssClassFormula);

        return formulas;
    }

    /**
     * Build all the border formulas into a Formulas object.
     */
    private static BorderConditionFormulas buildBorderFormulas (final AdornmentProperties adornmentProperties)
    {
        // Each border formula is paired with an adornment getter: back colour to backgroundColor,
        // fore colour to borderColor, and each side's border getter to the matching line style.
        final BorderConditionFormulas formulas = new BorderConditionFormulas ();

        final IConditionFormula backgroundColorFormula = FormulaConverter.createConditionFormula (adornmentProperties.getBackColourAttr ());
        formulas.setFormula (BorderConditionFormulaType.backgroundColor, backgroundColorFormula);

        final IConditionFormula borderColorFormula = FormulaConverter.createConditionFormula (adornmentProperties.getForeColourAttr ());
        formulas.setFormula (BorderConditionFormulaType.borderColor, borderColorFormula);

        final IConditionFormula bottomLineStyleFormula = FormulaConverter.createConditionFormula (adornmentProperties.getBottomBorder ());
        formulas.setFormula (BorderConditionFormulaType.bottomLineStyle, bottomLineStyleFormula);

        final IConditionFormula hasDropShadowFormula = FormulaConverter.createConditionFormula (adornmentProperties.getDropShadowAttr ());
        formulas.setFormula (BorderConditionFormulaType.hasDropShadow, hasDropShadowFormula);

        final IConditionFormula leftLineStyleFormula = FormulaConverter.createConditionFormula (adornmentProperties.getLeftBorder ());
        formulas.setFormula (BorderConditionFormulaType.leftLineStyle, leftLineStyleFormula);

        final IConditionFormula rightLineStyleFormula = FormulaConverter.createConditionFormula (adornmentProperties.getRightBorder ());
        formulas.setFormula (BorderConditionFormulaType.rightLineStyle, rightLineStyleFormula);

        final IConditionFormula tightHorizontalFormula = FormulaConverter.createConditionFormula (adornmentProperties.getTightHorizontalAttr ());
        formulas.setFormula (BorderConditionFormulaType.tightHorizontal, tightHorizontalFormula);

        final IConditionFormula topLineStyleFormula = FormulaConverter.createConditionFormula (adornmentProperties.getTopBorder ());
        formulas.setFormula (BorderConditionFormulaType.topLineStyle, topLineStyleFormula);

        return formulas;
    }

    /**
     * Build a FontColor from FontColourProperties to IFontColor.
     */
    static IFontColor buildFontColor (final FontColourProperties fontColorModel)
    {
        // The plain colour and font are set first, then six condition formulas, one for each font
        // attribute, are set without any null check.
        final IFontColor font = new FontColor ();
        font.setColor (fontColorModel.getColour ());
        // The nested font is built with buildFont, so the bold and size rules there apply here as
        // well.
        font.setIFont (buildFont (fontColorModel.getFontObject ()));

        final FontColorConditionFormulas conditionFormulas = new FontColorConditionFormulas ();
        final IConditionFormula colorFormula = FormulaConverter.createConditionFormula (fontColorModel.getColourAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.color, colorFormula);
        final IConditionFormula nameFormula = FormulaConverter.createConditionFormula (fontColorModel.getFontNameAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.name, nameFormula);
        final IConditionFormula sizeFormula = FormulaConverter.createConditionFormula (fontColorModel.getSizeAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.size, sizeFormula);
        final IConditionFormula strikeoutFormula = FormulaConverter.createConditionFormula (fontColorModel.getStrikeOutAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.strikeout, strikeoutFormula);
        final IConditionFormula styleFormula = FormulaConverter.createConditionFormula (fontColorModel.getStyleAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.style, styleFormula);
        final IConditionFormula underlineFormula = FormulaConverter.createConditionFormula (fontColorModel.getUnderlineAttribute ());
        conditionFormulas.setFormula (FontColorConditionFormulaType.underline, underlineFormula);

        font.setConditionFormulas (conditionFormulas);

        return font;
    }

    /**
     * Convert font model into IFont.
     *
     * @param fontModel
     *          the font model to convert
     */
    static IFont buildFont (final ColorScheme fontModel)
    {
        final IFont font = new Font ();
        // Bold is derived from weight: 700 or more gives true, so 700 and 900 are bold and 400 is
        // not. The raw weight is still copied below.
        font.setBold (fontModel.getWeight () >= 700);
        font.setItalic (fontModel.isItalic ());
        font.setName (fontModel.getName ());
        // Size is divided by 20 as a float, so a stored 240 becomes 12.0 and 250 becomes 12.5
        // rather than being cut down to 12.
        font.setSize (fontModel.getSize () / 20f);
        font.setStrikethrough (fontModel.isStrikeOut ());
        font.setUnderline (fontModel.isUnderline ());
        font.setWeight (fontModel.getWeight ());

        return font;
    }
}
