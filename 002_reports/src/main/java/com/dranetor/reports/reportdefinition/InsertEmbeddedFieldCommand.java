package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.enums.AreaKind;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * A command to embed a field into text.
 */
public class InsertEmbeddedFieldCommand extends ReportCommand2
{
    //
    // Private members
    //

    /** The command name. */
    private static String commandName = "InsertEmbeddedFieldCommand";

    /** The logger. */
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertEmbeddedFieldCommand.commandName);

    /** Refrence of the field to embed. */
    private FieldReference fieldRef;

    /** The index into to whole text, where the field should be inserted. */
    private int position;

    /** The font used for the text object. */
    private ColorScheme font;

    /** The color used for the text object. */
    private Color color;

    /** Do not apply the font. */
    private boolean isSimple;

    //
    // Public methods
    //

    /**
     * Creates a new embedded field.
     * @param document    the parent report
     * @param fieldToEmbed the field to be embedded
     * @param targetTextObject the text object into which the field is embedded
     * @param position the index into the whole text at which to embed the field
     * @return an embedded field command
     *
     * @throws CrystalException if the arguments are invalid
     */
    public static Command newEmbedAtPosition(
        ReportDocument document,
        FieldDefinition fieldToEmbed,
        TextObject2 targetTextObject,
        int position,
        boolean useFormulaSyntax
        )
        throws CrystalException
    {
        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            Object params[] = { "fieldToEmbed=" + fieldToEmbed,
                                "targetTextObject=" + targetTextObject,
                                "position=" + position
            };
            // This entry log runs before validation, so rejected arguments are also traced. The
            // null command and true mark the start of the factory call; the params array is built
            // only when trace is on.
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            null,
                            true,
                            document,
                            params);
        }

        // Assert input parameters
        if ((document == null)||
            (fieldToEmbed == null)||
            (targetTextObject == null) || (targetTextObject.getParagraphs() == null) ||
            (position < 0)
            )
        {
            // Position 0 is allowed. This factory sets no upper bound on position against the text
            // length.
            throw new InvalidArgumentException();
        }

        // Insertion of a summary field is allowed only into the report header/footer or
        // into a group header/footer
        Area area = targetTextObject.getSection().getArea();
        // This check runs before the command is built, so a rejected target never yields a
        // command. It needs getSection(), so it must stay after the null check of the target.
        if ( fieldToEmbed.isSummary() && (area.getKind() != AreaKind.groupArea) && (area.getKind() != AreaKind.reportArea))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SummaryNeedsSectionToBeGroupOrReport");
        }

        // Instantiate not executed command
        InsertEmbeddedFieldCommand cmd = new InsertEmbeddedFieldCommand(document, fieldToEmbed, targetTextObject, position, useFormulaSyntax);

        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            // This closing log, with the command and false, pairs with the entry log above. It is
            // reached only when validation passed.
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            cmd,
                            false,
                            document,
                            null);
        }

        return cmd;
    }


    /**
     * Creates a new embedded field.
     * @param document    the parent report
     * @param fieldToEmbed the field to be embedded
     * @param textObject the text object into which the field is embedded
     * @param position the index into the whole text at which to embed the field
     * @param font  The font for the embedded field.
     * @param color The font color for the embedded field.
     * @return an embedded field command
     *
     * @throws CrystalException if the arguments are invalid
     */
    public static Command newEmbedWithFont(ReportDocument document, FieldDefinition fieldToEmbed, TextObject2 textObject, int position, ColorScheme font, Color color, boolean useFormulaSyntax) throws CrystalException
    {
        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            Object params[] = { "fieldToEmbed=" + fieldToEmbed,
                                "textObject=" + textObject,
                                "position=" + position,
                                "font=" + font ,
                                "colour=" + color
            };
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            null,
                            true,
                            document,
                            params);
        }

        // Assert input parameters
        if (    (document == null)||
                (fieldToEmbed == null)||
                (textObject == null) || (textObject.getParagraphs() == null) ||
                (font == null)||
                (color == null) ||
                (position < 0)
           )
        {
            // Unlike the plain variant, font and color are required here, because the command
            // built below always applies both.
            throw new InvalidArgumentException();
        }

        // Insertion of a summary field is allowed only into the report header/footer or
        // into a group header/footer
        Area area = textObject.getSection().getArea();
        if ( fieldToEmbed.isSummary() && (area.getKind() != AreaKind.groupArea) && (area.getKind() != AreaKind.reportArea))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SummaryNeedsSectionToBeGroupOrReport");
        }

        // Instantiate not executed command
        InsertEmbeddedFieldCommand cmd = new InsertEmbeddedFieldCommand(document, fieldToEmbed, textObject, position, font, color, useFormulaSyntax);

        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            cmd,
                            false,
                            document,
                            null);
        }

        return cmd;
    }

    /**
     * Creates a new embedded field at the end of a paragraph.
     * @param document    the parent report
     * @param fieldToEmbed the field to be embedded
     */
    public static Command newEmbedInParagraph(  ReportDocument document,
            FieldDefinition fieldToEmbed,
            TextObject2 targetTextObject,
            int paragraphIndex,
            ColorScheme font,
            Color color, boolean useFormulaSyntax
    ) throws CrystalException
    {
        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            Object params[] = { "fieldToEmbed=" + fieldToEmbed,
                                "targetTextObject=" + targetTextObject,
                                "paragraphIndex=" + paragraphIndex,
                                "font=" + font ,
                                "color=" + color
            };
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            null,
                            true,
                            document,
                            params);
        }

        // Assert input parameters
        if ((document == null)||
            (fieldToEmbed == null)||
            (targetTextObject == null)||
            (font == null)||
            (color == null)
            )
        {
            throw new InvalidArgumentException();
        }

        // Insertion of a summary field is allowed only into the report header/footer or
        // into a group header/footer
        Area area = targetTextObject.getSection().getArea();
        if ( fieldToEmbed.isSummary() && (area.getKind() != AreaKind.groupArea) && (area.getKind() != AreaKind.reportArea))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SummaryNeedsSectionToBeGroupOrReport");
        }

        // Validate the paragraph index.
        FormattedText formattedText = targetTextObject.getParagraphs();
        // newEmbedInParagraph did not test the paragraphs in its first check, so a missing text
        // definition is rejected here with a message key.
        if (formattedText == null) throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "No text definition");

        // A negative index means the last paragraph
        if(paragraphIndex < 0)
        {
            // With no paragraphs this yields -1, which is then passed to checkParagraphIndex.
            paragraphIndex = formattedText.getParagraphCount() - 1;
        }

        // Check the paragraph index
        Validator.checkParagraphIndex(paragraphIndex, targetTextObject);

        // Calculate offset
        int offset = 0;
        // The loop sums the lengths of paragraphs 0 through paragraphIndex inclusive, so the
        // offset lands at the end of that paragraph. For example, lengths 5, 3 and 4 with
        // paragraphIndex 1 give offset 8.
        for (int paraIndex = 0; paraIndex <= paragraphIndex; paraIndex++)
        {
            offset += formattedText.getParagraph(paraIndex).getTotalLength();
        }

        // This delegates to newEmbedWithFont, which repeats the null and area checks and logs its
        // own factory call. The result is always the font-and-color variant.
        Command result = InsertEmbeddedFieldCommand.newEmbedWithFont(document, fieldToEmbed, targetTextObject, offset, font, color, useFormulaSyntax);

        // Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logFactoryCall(InsertEmbeddedFieldCommand.log,
                            ReportCommand.TRACE_LEVEL,
                            InsertEmbeddedFieldCommand.commandName,
                            result,
                            false,
                            document,
                            null);
        }
        return result;
    }

    /**
     * Creates a command that embeds the field without font information.
     * @param document    the parent report
     * @param fieldToEmbed the field to be embedded
     */
    private InsertEmbeddedFieldCommand( ReportDocument document,
            FieldDefinition fieldToEmbed,
            TextObject2 targetTextObject,
            int position, boolean useFormulaSyntax)
    {
        super(document, InsertEmbeddedFieldCommand.commandName, targetTextObject, useFormulaSyntax);
        this.position      = position;
        // Only the field's reference is kept. The field object is looked up again through the
        // field manager each time execute runs.
        this.fieldRef      = fieldToEmbed.getID();
        // isSimple true makes execute call insertFieldAt without font or color, so both stay null.
        this.isSimple      = true;
        this.font           = null;
        this.color          = null;
    }

    /**
     * Creates a command that embeds the field with the given font and color.
     * @param document    the parent report
     * @param fieldToEmbed the field to be embedded
     * @param font  The font for the embedded field.
     * @param color The font color for the embedded field.
     */
    private InsertEmbeddedFieldCommand( ReportDocument document,
            FieldDefinition fieldToEmbed,
            TextObject2 targetTextObject,
            int position,
            ColorScheme font,
            Color color, boolean useFormulaSyntax
    )
    {
        super(document, InsertEmbeddedFieldCommand.commandName, targetTextObject, useFormulaSyntax);

        this.position      = position;
        this.fieldRef      = fieldToEmbed.getID();
        // isSimple false makes execute call insertField with font and color. The factories have
        // already rejected null values for both.
        this.isSimple      = false;
        this.font           = font;
        this.color          = color;
    }


    //
    // Protected methods
    //

    /**
     * Executes this command.
     *
     * @throws CrystalException if an error occurs
     */
    protected void execute() throws CrystalException
    {
        //  Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logExecute(InsertEmbeddedFieldCommand.log,
                              ReportCommand.TRACE_LEVEL,
                              InsertEmbeddedFieldCommand.commandName,
                              this,
                              true,
                              getDocument());
        }

        // Insert the field
        try
        {
            // The cast relies on every factory passing a TextObject2 as the target to the
            // superclass.
            TextObject2 targetTextObject  = getTargetObject();
            FieldDefinition refField = (FieldDefinition) getReportDefinition()
                .getFieldManager()
                .getField(this.fieldRef);
            if (this.isSimple)
            {
                // In this path no font or color is applied; the text object decides how the field
                // looks.
                targetTextObject.insertFieldAt(refField, this.position);
            }
            else
            {
                targetTextObject
                .insertField(refField, this.font, this.color, this.position);
            }

        }
        catch (Exception e)
        {
            // Report that the modification was not successful
            String params[] = new String[2];
            // Any exception from the cast, the lookup or the insert ends up here. It is rethrown
            // as ReportModificationException carrying only the command name and the target's name.
            params[0] = getCommandName();
            params[1] = getTargetObject().getName();

            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", params);
        }

        //  Logging
        if (InsertEmbeddedFieldCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            // The closing trace is written only after a successful insert; a failure leaves only
            // the opening trace.
            CommandLogger.logExecute(InsertEmbeddedFieldCommand.log,
                              ReportCommand.TRACE_LEVEL,
                              InsertEmbeddedFieldCommand.commandName,
                              this,
                              false,
                              getDocument());
        }
    }

}
