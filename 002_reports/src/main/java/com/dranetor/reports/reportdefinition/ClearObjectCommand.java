/*
 * Builds undoable commands that take a report object out of its section while keeping a stored
 * copy, so undo can put it back. The static factories log and pick the command class from the
 * object's runtime type. prepare must run before perform: it creates the move helper, records the
 * object's bounds and, for an object that is not a heading, builds and prepares a nested command
 * that clears the heading found under the object's name. perform stores the object, runs the
 * nested clear and then removes the object. undo reinserts the stored copy at the recorded
 * section, bounds and index, then undoes the nested clear. If storing the object fails, the
 * command reports itself as not undoable.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidCommandException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

public class ClearObjectCommand extends TargetedCommand
{
    private static String commandName = "ClearObjectCommand";
    private static Logger log = Logger.getLogger(
        "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * position of report object
     */
    protected com.dranetor.reports.common.SizeChangeEvent bounds;

    /**
     * flag passed on to nested clear commands, to indicate whether
     * following objects should be adjusted.
     */
    protected boolean adjustFollowing = false;


    /**
     * Set up and return a Command to clear, but not permanently delete, an
     * existing ReportObject.
     */
    public static ReportCommand createClearCommand(ReportDocument rd, ReportObject ro)
            throws InvalidCommandException, InvalidArgumentException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object[] arguments = { "reportObject=" + ro };
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, rd, arguments);
        }

        // Passes false for the adjust flag, so a clear started here never asks its nested clears
        // to adjust following objects.
        ReportCommand helper = createCommandFor(rd, ro, false);

        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, helper, false, rd, null);
        }
        return helper;
    }

    /**
     * Creates the clear command that fits the type of the report object.
     */
    public static ReportCommand createCommandFor(ReportDocument rd,
            ReportObject ro, final boolean adjustParameter)
            throws InvalidCommandException, InvalidArgumentException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object[] args  = { "reportObject=" + ro, "adjustObjectsAfter=" + adjustParameter};
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, rd, args);
        }

        // The explicit null test after the assertion means a null document or object still ends in
        // InvalidCommandException.
        Assert.check(rd != null && ro != null);
        if (rd == null || ro == null)
            throw new InvalidCommandException();

        ClearObjectCommand helper = null;
        // The first matching test wins, so an object that is both a CrossTabBase and a
        // ReportObjectBase gets the grid command.
        if (ro instanceof CrossTabBase)
            helper = new ClearGridObjectCommand(rd, (CrossTabBase) ro, adjustParameter);
        else if(ro instanceof ReportObjectBase)
            helper = new ClearAnalysisObjectCommand(rd, (ReportObjectBase)ro, adjustParameter);
        else if (ro instanceof SubreportObject)
            helper = new ClearSubreportObjectCommand(rd, (SubreportObject)ro, adjustParameter);
        else
            helper = new ClearObjectCommand(rd, ro, adjustParameter);

        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, helper, false, rd, null);
        }
        return helper;
    }

    private ClearObjectCommand(ReportDocument rd, ReportObject ro,
                               final boolean adjustParameter)
    {
        this( rd, ro, commandName, adjustParameter );
    }

    /**
     * Lets subclasses pass their own command name to the base class. The adjust flag is kept so
     * that it can be handed on to the nested heading clear.
     */
    protected ClearObjectCommand(ReportDocument rd, ReportObject ro,
                                String actualCommandName,
                                final boolean adjustParameter)
    {
        super(rd, actualCommandName, ro);
        this.adjustFollowing = adjustParameter;
    }

    /**
     * succeeded starts true, and only moveObject sets it to false. isUndoable returns it directly.
     */
    private boolean ignoreErrors = false;
    private boolean succeeded = true;

    /**
     * nestedCommand holds the clear command for this object's heading and is null when there is
     * none. moveHelper keeps the removed object for undo.
     */
    private ReportCommand nestedCommand = null;
    private ObjectMoveHelper moveHelper = null;

    protected void clearTarget()
    {
        // The nested command's target is released first, and the reference is then dropped so that
        // later calls cannot reach a stale command.
        if (nestedCommand != null)
            nestedCommand.clearTarget();
        nestedCommand = null;
        super.clearTarget();
    }

    protected void prepare() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getDocument());
        }
        super.prepare();

        // A target that no longer resolves to an object is reported as ReportModificationError3,
        // with the command name as its argument.
        ReportObject ro = this.getCommand(target);
        Assert.check(ro != null);
        if (ro == null)
        {
            String[] args = { this.getName() };
            throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "ReportModificationError3", args);
        }

        // initHelper only creates a helper while none exists, so a second prepare keeps the first
        // helper.
        this.initHelper();

        // Headings skip this block, so clearing a heading never looks for a heading of its own.
        // The nested command comes from createCommandFor, so it may itself be a subclass, and it
        // gets the same adjust flag.
        if (!ro.isHeading()) // also clear the heading that belongs to this object
        {
            FieldHeading col = getReportDefinition().findHeading(ro.getName());
            if (col != null)
            {
                this.nestedCommand =
                        ClearObjectCommand.createCommandFor(
                                   this.getDocument(), col, this.adjustFollowing);
                Assert.check(this.nestedCommand != null);
            }
            if (this.nestedCommand != null)
            {
                this.nestedCommand.prepare();
            }
        }

        // The bounds are captured at prepare time. undo passes them to insertObject so the object
        // returns to the same position.
        bounds = ro.getBounds();
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getDocument());
        }
    }

    protected void initHelper()
    {
        Assert.check( moveHelper == null );
        if( moveHelper == null )
        {
            moveHelper =  ObjectMoveHelper.create(this.getName() );
        }
    }

    protected void perform() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPerform(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getDocument());
        }

        ReportObject ro = this.getCommand(target);
        if (ro == null)
        {
            String[] args = { this.getName() };
            throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "ReportModificationError3", args);
        }

        // The object is stored before anything is removed. Because moveObject only stores while
        // the helper is empty, a repeated perform keeps the first stored copy.
        moveObject(ro);

        // The heading is cleared before its owner object is removed from the definition.
        if( this.nestedCommand != null )
        {
            this.nestedCommand.perform();
        }
        setTarget(ro);
        getReportDefinition().removeObject(ro, false);

        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPerform(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getDocument());
        }
    }

    protected void moveObject(ReportObject ro )throws CrystalException
    {
        // On ReportLoadException the error is logged and the command is marked not undoable.
        // perform still goes on and removes the object.
        if( !this.moveHelper.hasObject() )
        {
            try
            {
                this.moveHelper.store( ro );
            }
            catch( ReportLoadException ode )
            {
                // the failure is logged and the command can no longer be undone
                ErrorLog.log( ode );
                this.succeeded = false;
            }
        }
    }

    public boolean isUndoable()
    {
        return this.succeeded;
    }

    /**
     * undo ClearObjectCommand. put the cleared object back into its section.
     */
    protected void undo() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getDocument());
        }
        Assert.check(succeeded);

        // The section comes from the saved target's section index. The stored copy is retrieved
        // for that section and inserted at the saved bounds and object index.
        ReportSection so = this.getSection(target.sectionIndex);

        ReportObject obj = this.findObjectFor( so );

        getReportDefinition().insertObject(obj, so, this.bounds, target.objectIndex);

        Assert.check(obj == this.getTarget());

        // The nested heading clear is undone only after this object is back in its section.
        if( this.nestedCommand != null )
        {
            this.nestedCommand.undo();
        }
        setTarget(obj);

        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getDocument());
        }
    }

    protected ReportObject findObjectFor(ReportSection fromThisSection) throws CrystalException
    {
        // Returns the object kept by moveObject, as retrieved for the given section.
        Assert.check( this.moveHelper.hasObject() );
        return this.moveHelper.retrieve( fromThisSection );
    }

}
