package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * The base of the commands that rename a formula, SQL expression, parameter or custom function.
 * A subclass finds the field of its kind by name (findField) and renames it (renameField);
 * execute renames the field from the old to the new name, undo renames it back.
 */
public abstract class FormulaCommandBase<T> extends ReportCommand
{
    /** The kind of field renamed ("Formula", "SQLExpression", "Parameter", "CustomFunctionField"). */
    private final String kind;
    private final String oldName;
    private final String newName;
    private T field;

    FormulaCommandBase(String kind, ReportDocument document, String oldName, String newName)
    {
        super(document, "Change" + kind + "NameCommand");
        this.kind = kind;
        this.oldName = oldName;
        this.newName = newName;
    }

    abstract T findField(String name);

    abstract void renameField(T field, String name) throws ReportModificationException;

    /** Finds the field to rename; fails when no field of the kind has the old name. */
    void initialize() throws ReportModificationException
    {
        field = findField(oldName);
        if (field == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), kind + "NotFound", oldName);
    }

    /** Checks, before execute, that the rename can be done (validateRename). */
    public void validate() throws ReportModificationException
    {
        validateRename();
    }

    /** Checks the rename can be done: the field exists and no other field of the kind has the new name. */
    void validateRename() throws ReportModificationException
    {
        initialize();
        if (!newName.equalsIgnoreCase(oldName) && findField(newName) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), kind + "NameIsDuplicate", newName);
    }

    protected void prepareExecute() throws ReportModificationException
    {
        if (field == null)
            initialize();
    }

    protected void execute() throws ReportModificationException
    {
        prepareExecute();
        renameField(field, newName);
    }

    protected void restoreState() throws ReportModificationException
    {
        renameField(field, oldName);
    }

    protected void undo() throws CrystalException
    {
        restoreState();
    }

    public boolean isUndoable()
    {
        return true;
    }
}
