/*
 * Reorders the report definition's group area pairs to match a list supplied by the caller, as an
 * undoable command. create copies the list and validates it: it must have the same size as the
 * current pairs and contain all of them. execute turns that list into newOrder, which maps each
 * new position to the current index of the pair that goes there. redo and undo both build an array
 * from newOrder and pass it to reorderGroupAreaPairs; redo reads the mapping forward and undo
 * inverts it. When the logger is enabled at LOG_LEVEL, each phase writes a start entry and an end
 * entry.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonUtil.Assert;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ReorderGroupAreaPairCommand extends ReportCommand
{
    /**
     * The logger and commandName are both set in the static block, which runs before any create
     * call.
     */
    private static Logger logger;
    private static String commandName;
    /**
     * Copy of the caller's list, so later changes to that list do not reach the command.
     */
    private final List groupAreaPairs;
    /**
     * Null until execute fills it; both redo and undo index into it.
     */
    private int[] newOrder;

    public static ReportCommand create(final ReportDocument reportDocument, final List list) throws InvalidArgumentException
    {
        // The create entry is logged before the null check, so a call with a null document or list
        // is still recorded.
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            final Object[] messageCtorArgs =
            {
                "groupAreaPairList=" + CommandLogger.describe(list)
            };
            CommandLogger.logCreate(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, null, true, reportDocument, messageCtorArgs);
        }
        if (reportDocument == null || list == null)
        {
            throw new InvalidArgumentException();
        }
        final ReorderGroupAreaPairCommand reorderGroupAreaPairCommand = new ReorderGroupAreaPairCommand(reportDocument, list);
        reorderGroupAreaPairCommand.validate();
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, reorderGroupAreaPairCommand, false, reportDocument, null);
        }
        return reorderGroupAreaPairCommand;
    }

    private ReorderGroupAreaPairCommand(final ReportDocument reportDocument, final List list)
    {
        super(reportDocument, ReorderGroupAreaPairCommand.commandName);
        this.groupAreaPairs = new ArrayList(list);
    }

    /**
     * With equal sizes, containing every current pair makes the list a rearrangement of the
     * current pairs, provided those pairs are distinct.
     */
    public void validate() throws InvalidArgumentException
    {
        if (this.groupAreaPairs.size() != this.getDefinition().getGroupAreaPairCount())
        {
            throw new InvalidArgumentException();
        }
        final List currentPairs = this.getDefinition().getGroupAreaPairs();
        if (!this.groupAreaPairs.containsAll(currentPairs))
        {
            throw new InvalidArgumentException();
        }
    }

    protected void execute() throws CrystalException
    {
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, true, this.getDocument());
        }
        // Validated again because the definition's pairs may have changed since create.
        this.validate();
        final ReportDefinition reportDefinition = this.getDefinition();
        final int count = reportDefinition.getGroupAreaPairCount();
        Assert.check(count == this.groupAreaPairs.size());
        final List<SectionLayout.GroupAreaPair> list = new ArrayList<SectionLayout.GroupAreaPair>();
        for (int i = 0; i < count; ++i)
        {
            list.add(reportDefinition.getGroupAreaPair(i));
        }
        // For each new position, the current index of the pair that goes there
        this.newOrder = new int[this.groupAreaPairs.size()];
        // Example: current [A, B, C] and requested [C, A, B] give newOrder [2, 0, 1]. validate
        // ensures indexOf finds every pair here.
        for (int j = 0; j < this.groupAreaPairs.size(); ++j)
        {
            final int index = list.indexOf((SectionLayout)this.groupAreaPairs.get(j));
            this.newOrder[j] = index;
        }
        // execute applies the change through redo, so the first run and every later redo take the
        // same path.
        this.redo();
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, false, this.getDocument());
        }
    }

    protected void redo() throws CrystalException
    {
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logRedo(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, true, this.getDocument());
        }
        final ReportDefinition reportDefinition = this.getDefinition();
        final int count = reportDefinition.getGroupAreaPairCount();
        final SectionLayout[] array = new SectionLayout[count];
        // Position i takes the pair now at index newOrder[i], so with newOrder [2, 0, 1] the order
        // [A, B, C] becomes [C, A, B]. This needs the pairs to be in the order execute saw, which
        // is what undo leaves behind.
        for (int i = 0; i < count; ++i)
        {
            array[i] = reportDefinition.getGroupAreaPair(this.newOrder[i]);
        }
        reportDefinition.reorderGroupAreaPairs(array);
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logRedo(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, false, this.getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logUndo(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, true, this.getDocument());
        }
        final ReportDefinition reportDefinition = this.getDefinition();
        final int count = reportDefinition.getGroupAreaPairCount();
        final SectionLayout[] array = new SectionLayout[count];
        // Put every pair back at the position it had before the reorder
        for (int i = 0; i < count; ++i)
        {
            final SectionLayout.GroupAreaPair groupAreaPair = reportDefinition.getGroupAreaPair(i);
            // Inverse of redo: from [C, A, B] with newOrder [2, 0, 1], C goes to 2, A goes to 0
            // and B goes to 1, giving [A, B, C] again.
            array[this.newOrder[i]] = groupAreaPair;
        }
        reportDefinition.reorderGroupAreaPairs(array);
        if (ReorderGroupAreaPairCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logUndo(ReorderGroupAreaPairCommand.logger, LOG_LEVEL, ReorderGroupAreaPairCommand.commandName, this, false, this.getDocument());
        }
    }

    public boolean isUndoable()
    {
        return true;
    }

    static
    {
        // The assignment inside the expression sets commandName, and the logger's name extends the
        // ReportCommand logger name with it.
        ReorderGroupAreaPairCommand.logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + (ReorderGroupAreaPairCommand.commandName = "ReorderGroupAreaPairCommand"));
    }
}
