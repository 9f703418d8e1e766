/*
 * Base for undoable commands that delete a field definition and refuse while anything still
 * depends on it. The field is found by resolving the subclass-set dataSource against the model's
 * field factory. prepare runs the check and, on its first call only, has a FieldObjectRemover
 * collect what the field touches. execute checks again, fires FIELD_DELETED, then removes the
 * field from the factory. undo restores through that remover, so prepare must run before undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;

import java.util.HashSet;
import java.util.Set;

public abstract class FieldCommand extends ReportCommand
{

    protected FieldCommand(ReportDocument reportDocument, String commandName)
    {
        super(reportDocument, commandName);
        remover = null;
    }

    public void checkFieldNotInUse()
        throws CommandException
    {
        ReportObjectFactory reportObjectFactory = getFieldObject();
        // A null result means the reference resolves to nothing, which is reported as
        // FieldDoesNotExist.
        FieldDefinition2 fieldDefinition = dataSource.resolve(reportObjectFactory);
        if(fieldDefinition == null)
            throw new CommandException(ReportDefinitionResources.getFactory(), "FieldDoesNotExist");
        HashSet hashSet = new HashSet();
        hashSet.add(fieldDefinition);
        Set set = getModel().findDependents(hashSet);
        // The field counts as in use when it has any dependent, or when the factory's isInSet
        // reports it even with no dependents. The error carries the field's name.
        if(set.size() > 0 || reportObjectFactory.isInSet(fieldDefinition))
        {
            String fieldNames[] = {
                fieldDefinition.getName()
            };
            throw new CommandException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", fieldNames);
        } else
        {
            return;
        }
    }

    protected void prepare()
        throws CrystalException
    {
        checkFieldNotInUse();
        FieldDefinition2 fieldDefinition = dataSource.resolve(getFieldObject());
        // The remover is built only once, so a repeated prepare keeps the objects collected the
        // first time.
        if(remover == null)
        {
            remover = FieldObjectRemover.create(getReportDefinition(), getFieldObject());
            remover.collect(fieldDefinition);
        }
    }

    protected void execute()
        throws CrystalException
    {
        checkFieldNotInUse();
        ReportObjectFactory reportObjectFactory = getFieldObject();
        FieldDefinition2 fieldDefinition = dataSource.resolve(reportObjectFactory);
        fieldDefinition.fireChange(ChangeEvent.FIELD_DELETED);
        reportObjectFactory.removeFieldDef(fieldDefinition);
    }

    protected void undo()
        throws CrystalException
    {
        remover.restore((ReportSection)null);
    }

    protected void release()
    {
        dataSource = null;
        remover.dispose();
        remover = null;
        super.release();
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected ReportObjectFactory getFieldObject()
    {
        ReportDefinition reportModel = getModel();
        CommonUtil.Assert.isTrue(reportModel != null);
        return (ReportObjectFactory)reportModel.getFieldFactory();
    }

    private FieldObjectRemover remover;
    protected FieldReference dataSource;
}
