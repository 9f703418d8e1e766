package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

import org.apache.log4j.Level;

/**
 * The base of the commands that change a report document. Commands log through CommandLogger at
 * one level (the many names below are that one level), under loggers named
 * "com.dranetor.reports.reportdefinition.ReportCommand.&lt;command name&gt;".
 */
public abstract class ReportCommand extends Command
{
    public static final String loggerPrefix = "com.dranetor.reports.reportdefinition.ReportCommand";
    public static final String LOGGER_PREFIX = loggerPrefix;

    /** The level all command logging is written at. */
    public static final Level LOG_LEVEL = Level.DEBUG;
    public static final Level logLevel = LOG_LEVEL;
    public static final Level debugLevel = LOG_LEVEL;
    public static final Level DEBUG_LEVEL = LOG_LEVEL;
    public static final Level DEBUG = LOG_LEVEL;
    public static final Level commandLogLevel = LOG_LEVEL;
    public static final Level s_levelDebug = LOG_LEVEL;
    public static final Level TRACE_LEVEL = LOG_LEVEL;
    public static final Level traceLevel = LOG_LEVEL;
    public static final Level TRACE = LOG_LEVEL;
    public static final Level LOG_PRIORITY = LOG_LEVEL;
    public static final Level COMMAND_LEVEL = LOG_LEVEL;

    protected ReportCommand(ReportDocument document, String commandName)
    {
        super(document, commandName);
    }

    public ReportDocument getDocument()
    {
        return getReportDocument();
    }

    /** The document, as the context the command's log lines and dirty flag go to. */
    public ReportDocument getCommandContext()
    {
        return getReportDocument();
    }

    protected Object getLogContext()
    {
        return getReportDocument();
    }

    protected Object getLogTarget()
    {
        return getReportDocument();
    }

    protected Object[] getLogArguments()
    {
        return new Object[] {getReportDocument()};
    }

    public String getDescription()
    {
        return getCommandName();
    }

    public ReportDefinition getReportDefinition()
    {
        return getDefinition();
    }

    public ReportDefinition getReportModel()
    {
        return getDefinition();
    }

    public ReportDefinition getModel()
    {
        return getDefinition();
    }

    public ReportDefinitionView getView()
    {
        return getDefinition();
    }

    /** The section at an area index, as kept by commands across undo and redo. */
    protected ReportSection getSection(int areaIndex)
    {
        return getDefinition().getArea(areaIndex);
    }

    protected ReportSection sectionAt(int areaIndex)
    {
        return getSection(areaIndex);
    }

    protected ReportSection findSection(int areaIndex)
    {
        return getSection(areaIndex);
    }

    protected int findSectionIndex(ReportSection section)
    {
        return getSectionIndex(section);
    }

    /** A reference to a report object that survives the object being rebuilt by undo/redo. */
    protected BookmarkReference createBookmarkReference(ReportObject reportObject)
    {
        return reportObject == null ? null : getDefinition().getBookmarkFor(reportObject);
    }

    /** The object a reference made by createBookmarkReference stands for now; null if gone. */
    protected ReportObject resolveTarget(BookmarkReference reference)
    {
        return reference == null ? null : getDefinition().getObjectByLocator(reference);
    }

    protected ReportObject resolveObject(BookmarkReference reference)
    {
        return resolveTarget(reference);
    }

    protected ReportObject getCommand(BookmarkReference reference)
    {
        return resolveTarget(reference);
    }

    /** Drops what the command targets; dependents of a command clear theirs too. */
    protected void clearTarget()
    {
        setReportObject(null);
    }

    /** Applies the command's change to the report. */
    protected void applyChange() throws CrystalException
    {
        execute();
    }

    /** Frees what the command holds once it leaves the history. */
    protected void release()
    {
    }

    // The step names a composite command (MergeSectionCommand, ClearGridObjectCommand,
    // MoveTextObjectCommand) calls on its sub commands: prepare, apply the change, take it back.

    protected void prepareChanges() throws CrystalException
    {
        prepare();
    }

    protected void applyChanges() throws CrystalException
    {
        execute();
    }

    protected void revertChanges() throws CrystalException
    {
        undo();
    }

    protected void revert() throws CrystalException
    {
        undo();
    }

    protected void revertChange() throws CrystalException
    {
        undo();
    }
}
