package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Command for setting report part bookmark of an object.
 * It can also be used for setting report part bookmark of the whole report.
 */
public class SetReportPartBookmarkCommand extends ReportCommand
{
    //
    // Private members
    //

    /** The command name */
    private static String commandName = "SetReportPartBookmarkCommand";

    /** logger */
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + SetReportPartBookmarkCommand.commandName);

    /** The reference to the object (or null for the whole report) for which to set the report part bookmark. */
    private BookmarkReference bookmark;

    /** The original definition of the report part bookmark. */
    private Collection originalAttributes;

    /** The new definition of the report part bookmark. */
    private Collection newAttributes;

    //
    // Public methods
    //

    /**
     * Creates a new command for setting the report part bookmark of a report.
     *
     * @param document      the report document
     * @param formattingAttributes  the formatting attributes representing the report part bookmark
     * @return The created instance of the command
     * @throws InvalidArgumentException    when an argument is null
     */
    public static ReportCommand createFromAttributes(
        ReportDocument document,
        Collection formattingAttributes) throws InvalidArgumentException
    {
        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            Object params[] = {
                "formattingAttributes=" + CommandLogger.describe(formattingAttributes)
            };
            CommandLogger.logFactoryCall(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                SetReportPartBookmarkCommand.commandName, null, true, document,
                params);
        }

        // The same condition is checked again below, so a null argument leads to
        // InvalidArgumentException whenever the assertion lets execution continue.
        CommonUtil.Assert.isTrue(document!= null &&
            formattingAttributes!= null );

        if (document == null || formattingAttributes == null)
        {
            throw new InvalidArgumentException();
        }

        // Instantiate, and return the command object
        SetReportPartBookmarkCommand setReportPartBookmarkCommand =
            new SetReportPartBookmarkCommand(document, null, formattingAttributes);

        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logFactoryCall(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                SetReportPartBookmarkCommand.commandName,
                setReportPartBookmarkCommand, false, document, null);
        }

        // This command was built with a null report object, so it always targets the whole
        // report's bookmark.
        return setReportPartBookmarkCommand;
    }

    /**
     * Creates a new command for setting the report part bookmark of a report object.
     *
     * @param document      the report document
     * @param reportObject  the report object to which the report part bookmark is to be applied; null means to apply it to the whole report
     * @param formattingAttributes  the formatting attributes representing the report part bookmark
     * @return The created instance of the command
     * @throws InvalidArgumentException    when an argument is null
     */
    public static ReportCommand createForReportObject(
        ReportDocument document,
        ReportObject reportObject,
        Collection formattingAttributes) throws InvalidArgumentException
    {
        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            Object params[] = { "reportObject=" + reportObject,
                                "formattingAttributes=" + CommandLogger.describe(formattingAttributes)};
            CommandLogger.logFactoryCall(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, null, true, document,
                            params);
        }

        CommonUtil.Assert.isTrue(document != null &&
            formattingAttributes != null );


        // A null reportObject is accepted here and means the whole report; only document and
        // attributes are required.
        if (document == null || formattingAttributes == null)
        {
            throw new InvalidArgumentException();
        }


        // Instantiate, assign the reference to the args, and return the command object
        SetReportPartBookmarkCommand setReportPartBookmarkCommand =
            new SetReportPartBookmarkCommand(document, reportObject, formattingAttributes);

        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logFactoryCall(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName,
                            setReportPartBookmarkCommand, false, document, null);
        }

        return setReportPartBookmarkCommand;
    }

    /**
     * Creates a new instance of SetReportPartBookmarkCommand.
     * @param document      the report document
     * @param reportObject  the report object for which to set the report part bookmark, null means the whole report
     * @param formattingAttributes  the new definition of the report part bookmark
     */
    private SetReportPartBookmarkCommand(ReportDocument document, ReportObject reportObject, Collection formattingAttributes)
    {
        super(document, SetReportPartBookmarkCommand.commandName);

        if (reportObject != null)
        {
            // Only a reference is stored. The object is resolved again through findReportObject on
            // every capture, execute and undo. When reportObject is null, bookmark stays null and
            // the command works on the whole report.
            this.bookmark = document.getObjectModel().referenceOf(reportObject);
        }
        // This is an unmodifiable view, not a copy. Later changes the caller makes to the
        // collection still show through it.
        this.newAttributes = Collections.unmodifiableCollection(formattingAttributes);
    }

    /**
     * Checks whether this command can restore an earlier state.
     *
     * @return true, if this command can be restored; false, otherwise
     */
    public boolean isUndoable()
    {
        // Always true. Undo restores whatever captureOriginal recorded, including the absence of a
        // bookmark.
        return true;
    }

    /**
     * Retrieves the report object belonging to this command.
     *
     * @return the report object; null if this command does not belong to a report object
     */
    private ReportObject findReportObject()
    {
        // A null result stands for the whole report when passed on to the report definition
        // setters.
        return ((this.bookmark != null) ? this.getReportDefinition().resolveObject(this.bookmark) : null);
    }

    /** Captures the values affected by this command before executing the command.
     * @throws CrystalException
     */
    protected void captureOriginal() throws CrystalException
    {
        // logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logCaptureOriginal(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, true , getDocument());
        }

        // This stays null when no bookmark exists; originalAttributes is then left null, and undo
        // clears the bookmark.
        ObjectFormat2 originalReportPartBookmark = null;

        if (this.bookmark != null)
        {
            ReportObject reportObject = findReportObject();
            // Only subreport and text objects are expected here. Their bookmark format is read
            // through getHyperlink.
            CommonUtil.Assert.isTrue(reportObject instanceof SubreportObject || reportObject instanceof TextObject2);
            originalReportPartBookmark = reportObject.getHyperlink();
        }
        else
        { // It's for the Whole Report.
            originalReportPartBookmark = this.getDocument().getObjectModel().getReportPartBookmark();
        }

        // Capture the original attributes
        if (null != originalReportPartBookmark)
        {
            // With no original format this assignment is skipped, so originalAttributes keeps its
            // earlier value, which is null on a first capture.
            this.originalAttributes = originalReportPartBookmark.getAttributes();
        }

        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logCaptureOriginal(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, false , getDocument());
        }
    }

    /**
     * Executes this command.
     *
     * @throws CrystalException if an error occurs
     */
    protected void execute() throws CrystalException
    {
        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logExecute(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, true, getDocument());
        }

        // Apply the new attributes.
        applyAttributes(this.newAttributes);

        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logExecute(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, false, getDocument());
        }
    }

    /**
     * Undoes this command.
     *
     * @throws CrystalException if the undo fails.
     */
    protected void undo() throws CrystalException
    {
        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logUndo(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, true, getDocument());
        }

        // When originalAttributes is null, this clears the bookmark instead of setting attributes.
        applyAttributes(this.originalAttributes);

        // Logging
        if (SetReportPartBookmarkCommand.log.isEnabledFor(ReportCommand.TRACE_LEVEL))
        {
            CommandLogger.logUndo(SetReportPartBookmarkCommand.log, ReportCommand.TRACE_LEVEL,
                            SetReportPartBookmarkCommand.commandName, this, false, getDocument());
        }
    }

    /**
     * Applies the given atributes to the underlying object.
     *
     * @throws CrystalException if attributes can't be applied.
     */
    private void applyAttributes(Collection formattingAttributes) throws CrystalException
    {
        // A null reportObject means the whole report for both setters below.
        ReportObject reportObject = findReportObject();

        // apply the attributes. A null argument indicates that the report part bookmark is to be cleared
        if (formattingAttributes != null)
        {
            getReportDefinition().setReportPartBookmarkAttributes(reportObject, formattingAttributes);
        }
        else
        {
            // The cast gives the null argument the type ObjectFormat2 for overload resolution. A
            // null format clears the report part bookmark.
            getReportDefinition().setReportPartBookmark(reportObject, (ObjectFormat2) null);
        }
    }

}
