/*
 * Edits text objects in a report. It creates them in a named section, updates an existing one to
 * match an SDK text object, and measures the first baseline of laid-out text. createInteractive
 * and createForRequest both call applyPlacement and then applyTextObject. applyTextObject issues
 * option and font commands only when these differ, then rewrites each paragraph's format, tab
 * stops and elements in that order. Paragraphs are addressed by 0-based index, and each change
 * runs as a command through executeCommand, so later steps read the state left by earlier ones.
 * measureTextBaseline lays out and renders the object on the caller's Graphics2D and reports the
 * first line's position.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.formatter.formatter.objectformatter.TextCharacter;
import com.dranetor.reports.formatter.formatter.objectformatter.LineList;
import com.dranetor.reports.formatter.formatter.objectformatter.ParagraphLayouter;
import com.dranetor.reports.reportdefinition.InsertParagraphCommand;
import com.dranetor.reports.reportdefinition.InsertTextCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ChangeTextFontCommand;
import com.dranetor.reports.reportdefinition.ReportAreaObject;
import com.dranetor.reports.reportdefinition.SetTextObjectOptionsCommand;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphFormat;
import com.dranetor.reports.reportdefinition.SetParagraphFormatCommand;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.AddTextElementCommand;
import com.dranetor.reports.reportdefinition.SetEmbeddedFieldPropertiesCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.InsertEmbeddedFieldCommand2;
import com.dranetor.reports.reportdefinition.DeleteTabStopCommand;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ClearParagraphCommand;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.DeleteParagraphCommand;
import com.dranetor.reports.reportdefinition.AddTabStopCommand;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.definition.IFieldHeadingObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.IParagraph;
import com.dranetor.sdk.occa.report.definition.IParagraphElement;
import com.dranetor.sdk.occa.report.definition.IParagraphFieldElement;
import com.dranetor.sdk.occa.report.definition.IParagraphTextElement;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITabStop;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.ParagraphElements;
import com.dranetor.sdk.occa.report.definition.Paragraphs;
import com.dranetor.sdk.occa.report.definition.TabStops;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * validateName, findObject, findObjectInAnySection, getBounds, applyPlacement, createFont and
 * executeCommand are inherited through ObjectPropertyWriter and act on the inherited document.
 */
class TextObjectEditor extends ObjectPropertyWriter
{
    /**
     * The constructor is private, so instances come only from create, which passes the document to
     * the base.
     */
    private TextObjectEditor(ReportDocument document) throws CrystalException
    {
        super(document);
    }

    public static TextObjectEditor create(ReportDocument document) throws CrystalException
    {
        return new TextObjectEditor(document);
    }

    /**
     * Expects the bag to hold the SDK text object under TextObject and the graphics context under
     * Graphics2DObject; a missing key or a null value raises ErrorRenderingText. It returns a new
     * bag with FirstBaseLine, or null when the layout yields no first run or no first line.
     */
    PropertyBag measureTextBaseline(PropertyBag data, String areaName) throws CrystalException
    {
        validateName(areaName);

        if (!(data.containsKey("TextObject") && data.containsKey("Graphics2DObject")))
        {
            throw new SdkException(SdkMessages.getInstance(), "ErrorRenderingText");
        }

        ITextObject textObject = (ITextObject) data.get("TextObject");
        Graphics2D g = (Graphics2D) data.get("Graphics2DObject");
        // when a host name is given, the text object is looked up inside that host object
        String host = (String) data.get("ModifyGeneric_HostName");

        if (textObject == null || g == null)
        {
            throw new SdkException(SdkMessages.getInstance(), "ErrorRenderingText");
        }

        TextObject2 crystalObj = null;
        // Without a host, the name is searched in every section. With a host, the host must be a
        // CrossTabReportObject. Any other host leaves crystalObj null, which raises
        // ErrorRenderingText below.
        if (host == null)
        {
            // This is a direct cast, so a non-text object found under this name fails with
            // ClassCastException rather than ErrorRenderingText.
            crystalObj = (TextObject2) findObjectInAnySection(textObject.getName());
        }
        else
        {
            ReportObject reportObj = findObjectInAnySection(host);

            if (reportObj != null && reportObj instanceof CrossTabReportObject)
            {
                // Inside a cross tab, the text object is resolved by its own name within the host,
                // and the result is also cast to TextObject2.
                crystalObj = (TextObject2) CrossTabModifier.resolveReportObject(
                        (CrossTabReportObject) reportObj, textObject.getName());
            }
        }

        if (crystalObj == null)
        {
            throw new SdkException(SdkMessages.getInstance(), "ErrorRenderingText");
        }

        // The wrap width is the object's width when rotation is 0 and its height for any other
        // rotation. Example: with width 2000, height 500 and a nonzero rotation, lines wrap at
        // 500.
        ParagraphLayouter crystalTextOb = new ParagraphLayouter(crystalObj.getParagraphs().normalize());
        int width = crystalObj.getWidth();
        int height = crystalObj.getHeight();

        crystalTextOb.layoutParagraphs(crystalObj.getObjectProperties().getRotation() == 0 ? width : height, 0, crystalObj.getObjectProperties());

        com.dranetor.reports.formatter.formatter.objectformatter.RunList runs = crystalTextOb.getOutput();
        com.dranetor.reports.formatter.formatter.border.LayoutRenderer render = new com.dranetor.reports.formatter.formatter.border.LayoutRenderer(
                runs);

        // The whole run list, characters 0 up to getCharCount, is drawn onto the caller's
        // Graphics2D before the baseline is read.
        render.render(g, width, height, 0, runs.getCharCount());

        PropertyBag returnedData = null;
        LineList firstRun = runs.getRun(0);
        if (firstRun != null)
        {
            TextCharacter firstLine = firstRun.getLine(0);

            if (firstLine != null)
            {
                returnedData = new PropertyBag();

                returnedData.putIntValue("FirstBaseLine", firstLine.getPosition(true));
            }
        }

        return returnedData;
    }

    public IXMLSerializable createInteractive(final GenericRequest request, String areaName)
            throws CrystalException
    {
        validateName(areaName);

        final PropertyBag data = (PropertyBag) request.getObject();

        // The host name picks the target section by name; an unknown name raises
        // AreaSectionNotFound with that name.
        String hostName = data.getStringValue("InsDelGeneric_HostName");

        final com.dranetor.reports.reportdefinition.ReportSection section = document
                .getReportDefinition()
                .findSectionByName(hostName);

        if (section == null)
        {
            String[] parameters = 
            { hostName };
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound",
                    parameters);
        }

        // The inserted payload is cast to ITextObject. Field headings take a separate path that
        // also passes the linked field object name, the text and the converted horizontal
        // alignment.
        ITextObject ro = (ITextObject) data.get("InsDelGeneric_Object");

        com.dranetor.reports.reportdefinition.Command cmd;

        if (ro instanceof IFieldHeadingObject)
        {
            IFieldHeadingObject fho = (IFieldHeadingObject) ro;

            String fieldName = fho.getFieldObjectName();

            SizeChangeEvent bounds = getBounds(fho, null);

            com.dranetor.reports.common.enums.AlignmentType align = EnumConverter.convert(fho.getFormat()
                    .getHorizontalAlignment());

            String text = fho.getText();

            String name = fho.getName();

            cmd = InsertTextCommand.createText(document, section, fieldName, bounds, text, align,
                    name);

            executeCommand(cmd);

            // The object is looked up again by name after insertion, so that placement and text
            // settings land on the report object the command created. This relies on the inserted
            // object carrying the SDK name.
            TextObject2 fhoFrc = (TextObject2) findObject(section, name);

            applyPlacement(fhoFrc, ro);

            applyTextObject(fhoFrc, ro);
        }
        else
        {
            // Plain text objects are inserted with only bounds and name, and their content then
            // comes from applyTextObject.
            SizeChangeEvent bounds = getBounds(ro, null);

            cmd = InsertTextCommand.create(document, section, bounds, ro.getName());

            executeCommand(cmd);

            TextObject2 roFrc = (TextObject2) findObject(section, ro.getName());

            applyPlacement(roFrc, ro);

            applyTextObject(roFrc, ro);
        }

        // Both paths return null; the result lives only in the document.
        return null;
    }

    public IXMLSerializable createForRequest(final GenericRequest request, String areaName)
            throws CrystalException
    {
        validateName(areaName);

        final PropertyBag data = (PropertyBag) request.getObject();

        IReportObject ro = (IReportObject) data
                .get("ModifyGeneric_NewObject");

        String oldName = data.getStringValue("ModifyGeneric_OldName");

        // The existing object is found by its old name in any section and changed in place. The
        // new SDK object supplies the placement and text settings.
        ReportObject oldRO = findObjectInAnySection(oldName);

        if (!oldRO.isTextObject() || !(ro instanceof ITextObject))
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        }

        applyPlacement(oldRO, ro);

        applyTextObject((TextObject2) oldRO, (ITextObject) ro);

        return null;
    }

    void applyTextObject(TextObject2 textObject, ITextObject object) throws CrystalException
    {
        // The three options are compared one by one. If any of max lines, blank-line suppression
        // or duplicate suppression differs, all three are written in one command.
        boolean repeat = textObject.isSuppressIfDuplicated();
        boolean supressBlank = textObject.isSuppressEmbeddedFieldBlankLines();
        int numlines = textObject.getMaxNumberOfLines();

        if (numlines != object.getMaxNumberOfLines()
                || supressBlank != object.getSuppressEmbeddedFieldBlankLines()
                || repeat != object.getEnableSuppressIfDuplicated())
        {
            executeCommand(SetTextObjectOptionsCommand.create(document, textObject, object
                    .getEnableSuppressIfDuplicated(), object
                    .getSuppressEmbeddedFieldBlankLines(), object
                    .getMaxNumberOfLines(), true));
        }

        IFontColor fontInfo = object.getFontColor();
        ColorScheme newFont = createFont(fontInfo.getIFont());
        ColorScheme currentFont = textObject.getFontColourProperties().getFontObject();

        Color newColor = fontInfo.getColor();
        Color currentColor = textObject.getFontColourProperties().getColour();
        // A font command is issued when the font schemes differ by equals or the two Color
        // references differ. It always carries both the new font spec and the new color.
        if (!newFont.equals( currentFont) || newColor != currentColor)
        {
            executeCommand(ChangeTextFontCommand.create(document, textObject, newFont.getFontSpec(), newColor, 0, true));
        }

        int pNewCount = object.getParagraphs().size();
        int pCurCount = textObject.getParagraphs().getParagraphCount();

        Paragraphs paragraphs = object.getParagraphs();

        // Each delete removes the paragraph at index pNewCount, so later paragraphs shift down
        // into that slot. Example: 5 current and 2 new deletes index 2 three times, leaving 2.
        if (pNewCount < pCurCount)
        {
            // drop the surplus paragraphs
            for (int i = pNewCount; i < pCurCount; i++)
            {
                executeCommand(DeleteParagraphCommand.createCommand(document, textObject, pNewCount, true));
            }
        }

        // The count is read again after the deletes, so the loop below knows which indexes already
        // exist.
        pCurCount = textObject.getParagraphs().getParagraphCount();
        int i = 0;

        while (i < pNewCount)
        {
            // are we adding or modifying a paragraph?
            IParagraph currentParagraph = paragraphs.getParagraph(i);

            // Existing indexes are updated in place, and higher ones are inserted with position -1
            // and then filled at index i. That fill relies on the inserted paragraph landing at
            // index i. Example: 2 current and 4 new updates 0 and 1, then inserts and fills 2 and
            // 3.
            if (i < pCurCount)
            {
                applyParagraph(textObject, i, currentParagraph);
            }
            else if (i >= pCurCount)
            {
                // add a new paragraph, then set it up like an existing one
                ParagraphFormat dummyFormat = toParagraphFormat(currentParagraph);
                executeCommand(InsertParagraphCommand.create(document, textObject, dummyFormat, -1, true));

                applyParagraph(textObject, i, currentParagraph);
            }

            i++;
        }
    }

    /**
     * Sets the paragraph's format, then its tab stops, then its elements, each addressed by the
     * same 0-based index.
     */
    private void applyParagraph(TextObject2 textObject, int paragrapNumber, IParagraph paragraph)
            throws CrystalException
    {
        ParagraphFormat paraFormat = toParagraphFormat(paragraph);
        executeCommand(SetParagraphFormatCommand.create(document, textObject, paragrapNumber, paraFormat, true));
        applyTabStops(textObject, paragrapNumber, paragraph.getTabStops());
        applyParagraphElements(textObject, paragrapNumber, paragraph
                .getParagraphElements());
    }

    /**
     * Tab stops are rebuilt, not edited. Stops beyond the new count are deleted at position
     * pNewCount, every remaining stop is then deleted from the last index down, and the new stops
     * are added in SDK order with converted alignment and x offset. Deleting from the top keeps
     * each index valid. Example: 3 current and 1 new deletes index 1 twice, then index 0, and adds
     * 1.
     */
    private void applyTabStops(TextObject2 textObject, int index, TabStops tabStops)
            throws CrystalException
    {
        int pNewCount = tabStops.size();
        Paragraph paraText = textObject.getParagraphs().getParagraph(index);
        int pCurCount = paraText.getTabStopCount();

        if (pNewCount < pCurCount)
        {
            for (int i = pNewCount; i < pCurCount; i++)
            {
                executeCommand(DeleteTabStopCommand.create(document, textObject, index, pNewCount, true));
            }

            pCurCount = paraText.getTabStopCount();
        }

        for (int i = paraText.getTabStopCount() - 1; i >= 0; i--)
        {
            executeCommand(DeleteTabStopCommand.create(document, textObject, index, i, true));
        }

        for (int i = 0; i < pNewCount; i++)
        {
            ITabStop currentStop = tabStops.getTabStop(i);

            com.dranetor.reports.common.enums.AlignmentType stopAlignment = EnumConverter.convert(currentStop.getAlignment());
            executeCommand(AddTabStopCommand.create(document, textObject, index, stopAlignment,
                    currentStop.getXOffset(), true));
        }
    }

    /**
     * The paragraph is always cleared first and its elements re-added in SDK order. This is why
     * each embedded field appended by applyParagraphElement is the paragraph's last element when
     * it is read back.
     */
    private void applyParagraphElements(TextObject2 textObject, int index, ParagraphElements elements)
            throws CrystalException
    {
        executeCommand(ClearParagraphCommand.create(document, textObject, index, true));
        int eltCount = elements.size();

        for (int i = 0; i < eltCount; i++)
        {
            applyParagraphElement(textObject, index, elements
                    .getParagraphElement(i));
        }
    }

    /**
     * Text elements carry text, font, color and character spacing. Field elements are resolved by
     * data-source name, first with lookupFieldByName and then with lookupField. If neither finds
     * it, FieldNotFound is raised before anything is added.
     */
    private void applyParagraphElement(TextObject2 textObject, int index,
            IParagraphElement element)
            throws CrystalException
    {
        Color color = element.getFontColor().getColor();
        ColorScheme font = createFont(element.getFontColor().getIFont());

        if (element instanceof IParagraphTextElement)
        {
            // Each text element becomes one AddTextElementCommand carrying its own font spec,
            // color and character spacing.
            int spacing = ((IParagraphTextElement) element)
                    .getCharacterSpacing();
            String text = ((IParagraphTextElement) element).getText();
            executeCommand(AddTextElementCommand.create(document, textObject, index, text,
                    font.getFontSpec(), color, spacing, true));
        }
        else
        {
            // Any element that is not a text element is cast to IParagraphFieldElement, so no
            // other element kind is expected.
            IParagraphFieldElement fieldElt = (IParagraphFieldElement) element;
            String formulaName = fieldElt.getDataSource();

            Object field;
            FieldManagerBase trans = document.getReportDefinition().getFieldManager();

            field = trans.lookupFieldByName(formulaName);

            if (field == null)
            {
                field = trans.lookupField(formulaName);
            }

            if (field == null)
            {
                String[] parameters = 
                { formulaName };
                throw new SdkException(SdkMessages.getInstance(),
                        "FieldNotFound", parameters);
            }

            // The found field is cast to FieldDefinition2, whichever of the two lookups found it.
            executeCommand(InsertEmbeddedFieldCommand2.insertEmbeddedField(document, (FieldDefinition2) field, textObject, index, font,
                    color, true));
            // the field element just added is the last one of the paragraph
            Paragraph para = textObject.getParagraphs().getParagraph(index);
            ParagraphElement jrcElt = para.getElement(para.getElementCount() - 1);
            com.dranetor.reports.common.CommonUtil.Assert.check((Object) jrcElt instanceof ReportAreaObject);

            ReportAreaObject jrcField = (ReportAreaObject) (Object) jrcElt;

            // The currency flag depends on the value type of the field just inserted and is passed
            // to collectFormatChanges as authorizeCommon.
            boolean authorizeCommon = jrcField.getFormatting().getValueType() == com.dranetor.reports.common.value.ValueType.CURRENCY;

            Set changes = FieldObjectEditor.collectFormatChanges(textObject,
                    jrcField.getTextFormat(), fieldElt.getFieldFormat(),
                    authorizeCommon);

            // Properties are set only when collectFormatChanges finds differences between the
            // inserted field's format and the SDK format; an empty set skips the command.
            if (changes.size() > 0)
            {
                executeCommand(SetEmbeddedFieldPropertiesCommand.create(document, jrcField, textObject,
                        changes, true));
            }
        }
    }

    /**
     * Converts the SDK paragraph's alignment, line spacing, indents and reading order into a
     * ParagraphFormat without touching the document. Line spacing is converted using the already
     * converted spacing type and then truncated to int by the cast.
     */
    private ParagraphFormat toParagraphFormat(IParagraph paragraph)
    {
        IIndentAndSpacingFormat indents = paragraph
                .getIndentAndSpacingFormat();

        com.dranetor.reports.common.enums.AlignmentType align = EnumConverter.convert(paragraph.getAlignment());
        LineSpacingType spaceType = EnumConverter.convert(indents
                .getLineSpacingType());
        int lineSpacing = (int) EnumConverter.convertLineSpacing(spaceType, indents
                .getLineSpacing());
        int firstLineIndent = indents.getFirstLineIndent();
        int indent = indents.getLeftIndent();
        int rightIndent = indents.getRightIndent();
        ReadingOrderType readingOrder = EnumConverter.convert(paragraph
                .getReadingOrder());

        ParagraphFormat newParaFormat = new ParagraphFormat(align, spaceType, lineSpacing,
                firstLineIndent, indent, rightIndent, readingOrder);

        return newParaFormat;
    }
}
