/*
 * Copies a client-side description of a report object onto the matching object in a loaded report,
 * turning each differing setting into commands run through executeCommand. An update starts with
 * beginObjectUpdate, which moves the object and then applies border, format and bookmark;
 * subclasses add their own properties; endObjectUpdate applies the client's name last. Each apply
 * method compares the client value with the model value and queues a PropertyItem only on a
 * difference or when resolveFormula gives a condition formula, then sends one batched command.
 * Lookup helpers find objects by case-insensitive name, and the font helpers validate a client
 * font and make a model font.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.RenameObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.ChangeObjectBoundsCommand;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BorderConditionFormulas;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulas;
import com.dranetor.sdk.occa.report.definition.IBorder;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IObjectFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IReportPartBookmark;
import com.dranetor.sdk.occa.report.definition.IReportPartID;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulas;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for handlers that write client object properties into the report held in the inherited
 * report field; every change goes through executeCommand rather than direct setters.
 */
abstract class ObjectPropertyWriter extends ReportObjectHandler
{
	ObjectPropertyWriter(ReportDocument report) throws CrystalException
	{
		super(report);
	}

	public abstract IXMLSerializable createInteractive(GenericRequest request, String sectionName) throws CrystalException;

	public abstract IXMLSerializable createForRequest(GenericRequest request, String platform) throws CrystalException;

	/**
	 * Turns a position and size into absolute edges; a null offset means no shift. Example: left
	 * 100, top 40, width 200, height 30 with offset (50, 10) gives left 150, top 50, right 350,
	 * bottom 80.
	 */
	protected SizeChangeEvent getBounds(IReportObject reportObject, BorderDefaults offset)
	{
		// The offset moves only the origin; right and bottom are built from the shifted origin, so
		// size is kept.
		int left = reportObject.getLeft() + (offset == null ? 0 : offset.x);
		int top = reportObject.getTop() + (offset == null ? 0 : offset.y);
		int right = left + reportObject.getWidth();
		int bottom = top + reportObject.getHeight();
		SizeChangeEvent sectionBounds = new SizeChangeEvent(left, top, right, bottom);
		return sectionBounds;
	}

	/**
	 * Scans the section's objects in index order and returns the first whose name matches ignoring
	 * case, so "Box1" finds "BOX1"; with no match it throws an SdkException keyed
	 * "ReportObjectNotFound" carrying the requested name.
	 */
	protected ReportObject findObject(com.dranetor.reports.reportdefinition.ReportSection section, String objectName) throws CrystalException
	{
		int objectCount = section.getObjectCount();
		for (int i = 0; i < objectCount; i++)
		{
			ReportObject reportObject = section.getObject(i);
			if (reportObject.getName().equalsIgnoreCase(objectName))
				return reportObject;
		}
		String[] args = {objectName};
		throw new SdkException(SdkMessages.getInstance(), "ReportObjectNotFound", args);
	}

	/**
	 * Each of the three steps compares and sends its own command, so a border change and a format
	 * change become two separate commands on the same object.
	 */
	protected void applyObject(ReportObject reportObject, IReportObject source) throws CrystalException
	{
		applyBorder(reportObject, source.getBorder());
		applyFormat(reportObject, source.getFormat());
		applyBookmark(reportObject, source.getReportPartBookmark());
	}

	/**
	 * A null client name keeps the current name. The comparison is case-sensitive, unlike the
	 * lookups, so renaming "Box1" to "box1" still issues a RenameObjectCommand.
	 */
	protected void applyName(ReportObject reportObject, IReportObject object) throws CrystalException
	{
		String currentName = reportObject.getName();
		String newName = object.getName();
		if (newName != null && !newName.equals(currentName))
			executeCommand(RenameObjectCommand.create(report, reportObject, newName));
	}

	/**
	 * Starts the update of an existing object from the client's copy: the placement, border, format
	 * and bookmark every object kind shares are applied before the kind's own properties.
	 */
	protected void beginObjectUpdate(ReportObject reportObject, IReportObject source) throws CrystalException
	{
		// Placement runs first because applyPlacement itself finishes by calling applyObject.
		applyPlacement(reportObject, source);
	}

	/**
	 * Ends the update: the object takes the client's name last, because the kind handlers find it
	 * by its old name.
	 */
	protected void endObjectUpdate(ReportObject reportObject, IReportObject source) throws CrystalException
	{
		// Must stay the last step of an update; see the note above.
		applyName(reportObject, source);
	}

	/**
	 * Moves or resizes the object and then applies border, format and bookmark, so one call covers
	 * every setting that all object kinds share.
	 */
	protected void applyPlacement(ReportObject reportObject, IReportObject source) throws CrystalException
	{
		BorderDefaults offset = null;
		// An object that is referenced and not in a group sits inside grid content, so the client
		// coordinates are taken relative to that grid's position and shifted by it.
		if (reportObject.isReferenced() && !reportObject.isInGroup())
		{
			com.dranetor.reports.reportdefinition.CrossTabBase reportObjContainingSection = reportObject.getGridContent();
			offset = reportObjContainingSection.getPosition();
		}

		SizeChangeEvent bounds = getBounds(source, offset);

		com.dranetor.reports.reportdefinition.ReportSection newSection = null;
		BorderDefaults newSectionOffset = null;
		// Drawing objects span sections, so their end point is placed in the section the client
		// names; other objects pass a null section and offset.
		if (source instanceof IDrawingObject)
		{
			IDrawingObject drawingObject = (IDrawingObject) source;
			String sectionName = drawingObject.getEndSectionName();
			ReportDefinition sectionCollection = report.getReportDefinition();
			newSection = sectionCollection.findSectionByName(sectionName);
			// An unknown end section stops the update before any command runs, with an
			// SdkException keyed "AreaSectionNotFound".
			if (newSection == null)
			{
				String[] args = {sectionName};
				throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", args);
			}
			// The end point uses the client's right and bottom as given, without the grid offset
			// applied to the start bounds.
			int endPointY = drawingObject.getBottom();
			int endPointX = drawingObject.getRight();
			newSectionOffset = new BorderDefaults(endPointX, endPointY);
		}
		Object changedReport = null;
		// Bounds change before the other settings so that later commands act on the object in its
		// new place.
		executeCommand(ChangeObjectBoundsCommand.create(report, reportObject, bounds, newSection, newSectionOffset, true));
		applyObject(reportObject, source);
	}

	/**
	 * Each block below follows one rule: a property is queued when the client value differs from
	 * the model or when resolveFormula returns a formula, and the formula goes with the value. All
	 * queued items are sent in one SetObjectPropertiesCommand.
	 */
	private void applyFormat(ReportObject reportObject, IObjectFormat source) throws CrystalException
	{
		Set objectChange = new HashSet();
		ObjectFormatConditionFormulas formulas = source.getConditionFormulas();
		ReportObjectProperties reportObjectProperties = reportObject.getObjectProperties();
		Formula modelFormula;

		boolean enableCanGrow = source.getEnableCanGrow();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.enableCanGrow), reportObjectProperties.getExpandFormula());
		if (enableCanGrow != reportObjectProperties.isExpand() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("expand", enableCanGrow ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		boolean enableClose = source.getEnableCloseAtPageBreak();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.enableCloseAtPageBreak), reportObjectProperties.getCloseBorderFormula());
		if (enableClose != reportObjectProperties.isCloseBorder() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("closeBorder", enableClose ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		boolean enableKeep = source.getEnableKeepTogether();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.enableKeepTogether), reportObjectProperties.getKeepObjectTogetherFormula());
		if (enableKeep != reportObjectProperties.isKeepObjectTogether() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("keepObjectTogether", enableKeep ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		boolean enableSuppress = source.getEnableSuppress();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.enableSuppress), reportObjectProperties.getSuppressFormula());
		if (enableSuppress != reportObjectProperties.isSuppressed() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("suppress", enableSuppress ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		// A null tooltip is treated as empty text, so a client null and a model empty tooltip
		// count as equal and queue nothing.
		String tooltip = source.getToolTipText() == null ? "" : source.getToolTipText();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.toolTipText), reportObjectProperties.getToolTipFormula());
		if (!tooltip.equals(reportObjectProperties.getToolTip()) || modelFormula != null)
		{
			objectChange.add(new PropertyItem("toolTip", StringValue.fromString(tooltip), modelFormula));
		}

		String cssClass = source.getCssClass() == null ? "" : source.getCssClass();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.cssClass), reportObjectProperties.getCssClassFormula());
		if (!cssClass.equals(reportObjectProperties.getCssClass()) || modelFormula != null)
		{
			objectChange.add(new PropertyItem("cssClass", StringValue.fromString(cssClass), modelFormula));
		}

		// Alignment is converted to the model enum first and sent as its numeric value.
		com.dranetor.reports.common.enums.AlignmentType alignment = EnumConverter.convert(source.getHorizontalAlignment());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.horizontalAlignment), reportObjectProperties.getHorAlignmentFormula());
		if (alignment != reportObjectProperties.getHorAlignment() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("horAlignment", NumberValue.fromLong(alignment.value()), modelFormula));
		}

		// Rotation has no condition formula, so only a changed angle queues it.
		int angle = EnumConverter.convert(source.getTextRotationAngle());
		if (angle != reportObjectProperties.getRotation())
		{
			objectChange.add(new PropertyItem("rotation", NumberValue.fromLong(angle)));
		}

		String hyperlink = source.getHyperlinkText() == null ? "" : source.getHyperlinkText();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(ObjectFormatConditionFormulaType.hyperlink), reportObjectProperties.getHyperlinkTextFormula());
		if (!hyperlink.equals(reportObjectProperties.getHyperlinkText()) || modelFormula != null)
		{
			objectChange.add(new PropertyItem("hyperlinkText", StringValue.fromString(hyperlink), modelFormula));
		}

		// Hyperlink type and horizontal page repeat are sent without a formula of their own.
		ReportObjectProperties.HyperlinkType hyperlinkType = EnumConverter.convert(source.getHyperlinkType());
		if (hyperlinkType != reportObjectProperties.getHyperlinkType() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("hyperlinkType", NumberValue.fromLong(hyperlinkType.value())));
		}

		boolean enableRepeatOnHorzPage = source.getEnableRepeatOnHorizontalPages();
		if (enableRepeatOnHorzPage != reportObjectProperties.isRepeatOnHorizontalPages() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("repeatOnHorizontalPages", enableRepeatOnHorzPage ? BooleanValue.TRUE : BooleanValue.FALSE));
		}

		// With nothing queued no command is issued, so an unchanged object leaves the report
		// untouched.
		if (objectChange.size() > 0)
		{
			executeCommand(SetObjectPropertiesCommand.create(report, reportObject, objectChange, true));
		}
	}

	/**
	 * Same compare-and-queue rule as applyFormat, applied to the object's border and background.
	 */
	private void applyBorder(ReportObject reportObject, IBorder source) throws CrystalException
	{
		Set objectChange = new HashSet();
		BorderConditionFormulas formulas = source.getConditionFormulas();
		AdornmentProperties reportObjectBorder = reportObject.getAdornmentProperties();
		Formula modelFormula;

		Color backColor = EnumConverter.convert(source.getBackgroundColor());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.backgroundColor), reportObjectBorder.getBackColourAttr());
		// No background colour and no formula queues a backColour item with a null value rather
		// than skipping it, so the model's background is reset instead of being kept.
		if (backColor == null && modelFormula == null)
		{
			objectChange.add(new PropertyItem("backColour", null, true));
		}
		else
		{
			if (backColor != reportObjectBorder.getBackColour() || modelFormula != null)
			{
				objectChange.add(new PropertyItem("backColour", ColourValue.fromColor(backColor), modelFormula));
			}
		}

		Color foreColor = EnumConverter.convert(source.getBorderColor());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.borderColor), reportObjectBorder.getForeColourAttr());
		if (foreColor != reportObjectBorder.getBorderColour() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("foreColour", ColourValue.fromColor(foreColor), modelFormula));
		}

		// The four sides are handled one by one; each line style is converted to the model enum
		// and sent as its numeric value with its own side formula.
		LineStyle bottomStyle = EnumConverter.convert(source.getBottomLineStyle());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.bottomLineStyle), reportObjectBorder.getBottomBorder());
		if (bottomStyle != reportObjectBorder.getBottomLineStyle() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("bottomLineStyle", NumberValue.fromLong(bottomStyle.value()), modelFormula));
		}

		LineStyle topStyle = EnumConverter.convert(source.getTopLineStyle());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.topLineStyle), reportObjectBorder.getTopBorder());
		if (topStyle != reportObjectBorder.getTopLineStyle() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("topLineStyle", NumberValue.fromLong(topStyle.value()), modelFormula));
		}

		LineStyle leftStyle = EnumConverter.convert(source.getLeftLineStyle());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.leftLineStyle), reportObjectBorder.getLeftBorder());
		if (leftStyle != reportObjectBorder.getLeftLineStyle() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("leftLineStyle", NumberValue.fromLong(leftStyle.value()), modelFormula));
		}

		LineStyle rightStyle = EnumConverter.convert(source.getRightLineStyle());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.rightLineStyle), reportObjectBorder.getRightBorder());
		if (rightStyle != reportObjectBorder.getRightLineStyle() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("rightLineStyle", NumberValue.fromLong(rightStyle.value()), modelFormula));
		}

		boolean enableTightHorizontal = source.getEnableTightHorizontal();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.tightHorizontal), reportObjectBorder.getTightHorizontalAttr());
		if (enableTightHorizontal != reportObjectBorder.isTightHorizontal() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("tightHorizontal", enableTightHorizontal ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		boolean hasDropShadow = source.getHasDropShadow();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(BorderConditionFormulaType.hasDropShadow), reportObjectBorder.getDropShadowAttr());
		if (hasDropShadow != reportObjectBorder.hasDropShadow() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("dropShadow", hasDropShadow ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		if (objectChange.size() > 0)
		{
			executeCommand(SetObjectPropertiesCommand.create(report, reportObject, objectChange, true));
		}
	}

	/**
	 * A null bookmark leaves any existing one unchanged. Null client strings become empty text
	 * before comparison.
	 */
	private void applyBookmark(ReportObject reportObject, IReportPartBookmark source) throws CrystalException
	{
		if (source == null)
		{
			return;
		}
		Set bookmarkChanges = new HashSet();
		com.dranetor.reports.reportdefinition.ObjectFormat2 hyperlink = reportObject.getHyperlink();
		IReportPartID partID = source.getReportPartID();
		String objectName = partID.getName() == null ? "" : partID.getName();
		// When the object has no hyperlink yet, all three fields are queued. Example: partID name
		// "Chart1", no data context and no URI give objectName "Chart1", dataContext "" and
		// reportURI "".
		if (hyperlink == null || !objectName.equals(hyperlink.getObjectName()))
			bookmarkChanges.add(new PropertyItem("objectName", com.dranetor.reports.common.value.StringValue.fromString(objectName)));

		String dataContext = partID.getDataContext() == null ? "" : partID.getDataContext();
		if (hyperlink == null || !dataContext.equals(hyperlink.getDataContext()))
			bookmarkChanges.add(new PropertyItem("dataContext", StringValue.fromString(dataContext)));

		String URI = source.getReportURI() == null ? "" : source.getReportURI();
		if (hyperlink == null || !URI.equals(hyperlink.getReportURI()))
			bookmarkChanges.add(new PropertyItem("reportURI", StringValue.fromString(URI)));

		// The bookmark uses its own change type, separate from the property changes queued through
		// SetObjectPropertiesCommand.
		if (bookmarkChanges.size() > 0)
			executeCommand(SetReportPartBookmarkCommand.createForReportObject(report, reportObject, bookmarkChanges));
	}

	/**
	 * Searches every area in index order and, within each, every object in index order, returning
	 * the first case-insensitive name match.
	 */
	protected ReportObject findObjectInAnySection(String objectName) throws CrystalException
	{
		com.dranetor.reports.reportdefinition.ReportSection section = null;
		ReportDefinition sectionCollection = report.getReportDefinition();
		int sectionCount = sectionCollection.getAreaCount();
		for (int si = 0; si < sectionCount; si++)
		{
			section = sectionCollection.getArea(si);
			int objectCount = section.getObjectCount();
			for (int i = 0; i < objectCount; i++)
			{
				ReportObject reportObject = section.getObject(i);
				if (reportObject.getName().equalsIgnoreCase(objectName))
					return reportObject;
			}
		}
		// The section variable is still null only when the report has no areas, in which case an
		// SdkException keyed "AreaSectionNotFound" is thrown; with areas but no match the method
		// returns null, so callers must check the result.
		if (section == null)
		{
			String[] args = {objectName};
			throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", args);
		}
		return null;
	}

	/**
	 * Static so it can build a font for any report, not just the handler's own; createFont(IFont)
	 * passes the handler's report.
	 */
	protected static ColorScheme createFont(IFont font, ReportDocument newReport)
			throws CrystalException
	{
		float fontSize = font.getSize();
		// The size must be a finite value in (0, 1638]. Since the size is stored as size times 20,
		// the top bound keeps the stored value at most 32760; 10.5 becomes 210.
		if (fontSize <= 0 || fontSize > 1638 || Float.isNaN(fontSize) || Float.isInfinite(fontSize))
		{
			throw new SdkException(SdkMessages.getInstance(), "InvalidFontSize", new Float(fontSize));
		}
		int fontWeight = font.getWeight();
		// Bold sets a weight of at least 700: bold at weight 400 gives 700, while bold at 800
		// stays at 800. Without bold the weight is passed through unchanged.
		if (font.getBold() && fontWeight < 700)
			fontWeight = 700;
		return newReport.getReportDefinition().getFontManager().createFont(
				font.getName(),
				ColorScheme.FontFamily.DEFAULT,
				ColorScheme.FontPitch.DEFAULT,
				(int) (font.getSize() * 20),
				font.getItalic(),
				font.getUnderline(),
				font.getStrikethrough(),
				fontWeight);
	}

	protected ColorScheme createFont(IFont font) throws CrystalException
	{
		return createFont(font, report);
	}

	/**
	 * Writes font and colour settings into the given font-colour properties of the object, using
	 * the compare-and-queue rule of applyFormat and sending at most one command.
	 */
	protected void applyFontColor(ReportObject reportObject,
			FontColourProperties reportObjectFontColor, IFontColor fontColor) throws CrystalException
	{
		Set objectChange = new HashSet();
		FontColorConditionFormulas formulas = fontColor.getConditionFormulas();
		IFont fontObject = fontColor.getIFont();
		// Building the model font first validates the size, so an invalid size throws before any
		// change is queued; the created font supplies the name compared below.
		ColorScheme font = createFont(fontObject, report);
		Formula modelFormula;

		Color color = EnumConverter.convert(fontColor.getColor());
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.color), reportObjectFontColor.getColourAttribute());
		if (color != reportObjectFontColor.getColour() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("colour", ColourValue.fromColor(color), modelFormula));
		}

		String name = font.getName() == null ? "" : font.getName();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.name), reportObjectFontColor.getColourAttribute());
		if (!name.equals(reportObjectFontColor.getFontName()) || modelFormula != null)
		{
			objectChange.add(new PropertyItem("fontName", StringValue.fromString(name), modelFormula));
		}

		// The client size is compared as an exact double with the model's size property, so 10.5
		// against a stored 10.5 queues nothing.
		double size = fontObject.getSize();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.size), reportObjectFontColor.getColourAttribute());
		if (size != reportObjectFontColor.getDouble(FontColourProperties.SIZE_PROPERTY) || modelFormula != null)
		{
			objectChange.add(new PropertyItem("size", NumberValue.fromDouble(size), modelFormula));
		}

		boolean underline = fontObject.getUnderline();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.underline), reportObjectFontColor.getUnderlineAttribute());
		if (underline != reportObjectFontColor.isUnderline() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("underline", underline ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		boolean strikethrough = fontObject.getStrikethrough();
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.strikeout), reportObjectFontColor.getStrikeOutAttribute());
		if (strikethrough != reportObjectFontColor.isStrikeOut() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("strikeOut", strikethrough ? BooleanValue.TRUE : BooleanValue.FALSE, modelFormula));
		}

		// Weight has no condition formula and is compared with the client's raw weight, before the
		// bold adjustment below.
		int weight = fontObject.getWeight();
		if (weight != reportObjectFontColor.getWeight())
		{
			objectChange.add(new PropertyItem("weight", NumberValue.fromLong(weight)));
		}

		boolean italic = fontObject.getItalic();
		boolean bold = fontObject.getBold();

		// Style code: 0 = regular, 1 = bold, 2 = italic, 3 = bold italic
		int styleAsInt = 0;
		// Raising the weight here affects only the style code, not the weight item queued above.
		// Example: bold with weight 400 queues weight 400 (if it differs) and style 1.
		if (bold && weight < 700)
			weight = 700;
		// A weight of 700 or more counts as bold even when the bold flag is off, so weight 700
		// with italic gives style 3.
		bold |= weight >= 700;

		if (bold && italic)
			styleAsInt = 3;
		else if (bold && !italic)
			styleAsInt = 1;
		else if (!bold && italic)
			styleAsInt = 2;
		modelFormula = ReportObjectHandler.resolveFormula(formulas.getFormula(FontColorConditionFormulaType.style), reportObjectFontColor.getStyleAttribute());
		if (styleAsInt != reportObjectFontColor.getStyle() || modelFormula != null)
		{
			objectChange.add(new PropertyItem("style", NumberValue.fromLong(styleAsInt), modelFormula));
		}

		// All font and colour items go out in a single command, or none if nothing differs.
		if (objectChange.size() > 0)
		{
			executeCommand(SetObjectPropertiesCommand.create(report, reportObject, objectChange, true));
		}
	}
}
