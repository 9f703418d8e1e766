package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A command to change all record or group sort fields.
 */
public class ChangeSortFieldsCommand extends ReportCommand
{
    // Our two sorting passes.
    static final class SortType 
    {
        private static final int RECORD_CODE = 0;
        private static final int GROUP_CODE = 1;

        public static final SortType RECORD = new SortType(RECORD_CODE);
        public static final SortType GROUP = new SortType(GROUP_CODE);

        int code;

        private SortType(int code) 
        {
            this.code = code;
        }

        /**
         * Any code other than 0 maps to GROUP, including negative or unknown codes, so this never
         * returns null.
         */
        public static SortType fromCode(int code) 
        {
            if (code == RECORD_CODE) 
            {
                return RECORD;
            }
            else 
            {
                return GROUP;
            }
        }

        public String toString() 
        {
            switch(code) 
            {
                case RECORD_CODE: return "recordSort";
                case GROUP_CODE: return "groupSort";
                // Unreachable for the two constants, which use only codes 0 and 1.
                default: return "???";
            }
        }
    }
    
    // Associates a field id with a direction, but detached from a particular model.
    // We can use this, for example, to copy a field from one model to another.
    private static class SortEntry 
    {
        private final FieldReference field;
        private final FieldKind direction;

        SortEntry(FieldReference field, FieldKind direction) 
        {
            this.field = field;
            this.direction = direction;
        }
    }

    private List newSortFields;
    private SortType sortType;
    private List oldSortFields;
    /**
     * Entries to put in place on the next applyNew. captureState fills this from newSortFields,
     * and applyOld refreshes it from the model, so a redo restores what was in place at undo time.
     */
    private List appliedSortFields;
    // log for this command
    private static String commandName = "ChangeSortFieldsCommand";
    /**
     * commandName is declared just above, so it is already set when this initializer runs. If the
     * two lines were swapped, the logger name would end in "null".
     */
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + ChangeSortFieldsCommand.commandName);
    
    //A "snapshot"
    //a SortField references a FieldDefinition from a specific model.
    //so "SortEntry" serializes sufficient information about a SortField
    //to populate another model with an equivalent sort list.
    private static List toSortEntries( List theSortFields ) 
    {
        List sortEntries = new ArrayList();

        Iterator sortFieldz = theSortFields.iterator();
        while (sortFieldz.hasNext()) 
        {
            SortField sortField = (SortField) sortFieldz.next();
            // Only the id and the direction are kept. The definition is dropped, so the entry is
            // no longer tied to this model.
            FieldReference fieldReference = sortField.sortField.getID();

            FieldKind fieldKind = sortField.sortDirection;
            sortEntries.add(new SortEntry(fieldReference, fieldKind));
        }
        return sortEntries;
    }
    
    //Recreate a list of SortFields for a particular model from a list of SortEntries.
    private static List toSortFields(ReportDefinition theModel, List theSortEntries) 
    {
        ReadContext readContext = theModel.getReadContext();
        List sortFields = new ArrayList();
        Iterator sortEntries = theSortEntries.iterator();
        while (sortEntries.hasNext()) 
        {
            SortEntry sortEntry = (SortEntry) sortEntries.next();
            // Each id is resolved through the target model's read context, so the new SortFields
            // refer to that model's definitions.
            sortFields.add(new SortField(readContext.findField(sortEntry.field), sortEntry.direction));
        }
        return sortFields;
    }

    //Make sure every entry of the given list is a SortField whose field
    //belongs to the given model and may be used for the given sort type.
    public static boolean isValidSortList(List list, SortType type, ReportDefinition model) 
    {
        // An empty list passes every check and is valid for both sort types.
        Iterator entries = list.iterator();
        while (entries.hasNext()) 
        {
            // First, sort field must be of the proper type, of course.
            Object entry = entries.next();
            if (!(entry instanceof SortField)) 
            {
                return false;
            }
            FieldDefinition2 sortFieli = ((SortField) entry).getDefinition();
            // Second, sort field must be local to the model
            if (sortFieli == null) 
            {
                return false;
            }
            // This is an identity comparison. A field owned by another model's context is
            // rejected.
            if (sortFieli.getOwnerContext() != model.getReadContext()) 
            {
                return false;
            }
            // A group sort accepts only summary fields. The record-sort rules below do not apply
            // to it.
            if (type == SortType.GROUP) 
            {
                if (!sortFieli.isSummaryField()) 
                {
                    return false;
                }
                // That's all we care about.  Check the next field in the list.
                continue;
            }
  
            // Just for a record sort, next: the field must be of an accepted kind.
            if (!sortFieli.isDatabaseField() && !sortFieli.isFormulaField()) 
            {
                return false;
            }
            // Finally, reject fields that cannot be used for a record sort.
            if (sortFieli.isStringType() || sortFieli.isRunningTotalField())
            {
                return false;
            }
        }
        return true;
    }

    // Creates the command.
    // Called only internally by the implementation of specific commands
    // that will change the sort fields.
    
    // List of SortField's, expected to be well-tested and valid
    static ReportCommand createCommand(ReportDocument document, List theNewSortFields, SortType theSortType) throws InvalidArgumentException 
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            Object[] parameters = { "newSortFields=" + CommandLogger.listToString(theNewSortFields), "sortType=" + theSortType };
            CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, null, true, document, parameters);
        }

        // Null arguments are rejected before validation, because isValidSortList iterates the list
        // and reads the model.
        if (document == null || theNewSortFields == null || theSortType == null)
        {
            throw new InvalidArgumentException();
        }

        // Validation runs against the document's current report definition, so every field must
        // belong to that model.
        if (!isValidSortList(theNewSortFields, theSortType, document.getReportDefinition())) 
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidSortListError");
        }

        // The list is kept as given. Its entries are turned into snapshots only in captureState.
        ChangeSortFieldsCommand commandObj = new ChangeSortFieldsCommand(document, theNewSortFields, theSortType);

        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, commandObj, false, document, null);
        }
        return commandObj;
    }

    private ChangeSortFieldsCommand(ReportDocument document, List theNewSortFields, SortType theSortType)
    {
        super(document, commandName);
        this.newSortFields = theNewSortFields;
        this.sortType = theSortType;
    }

    protected void applyNew() throws CrystalException
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logApply(log, ReportCommand.logLevel, commandName, this, true, getDocument());
        }
        // This uses appliedSortFields, not newSortFields, so captureState must have run before the
        // first apply.
        ReportDefinition model = getReportModel();
        // recreate the list
        List list = toSortFields(model, appliedSortFields);
        // Now just put the list in
        if (sortType == SortType.RECORD) 
        {
            model.setRecordSortFields(list);
        }
        else if (sortType == SortType.GROUP) 
        {
            model.setGroupSortFields(list);
        }
        ReportDocument document = getDocument();
        // With a null document the model list is still replaced, but the dirty flag and change
        // event are skipped.
        if (document != null) 
        {
            document.setDirty(true);

            document.onReportChange(com.dranetor.reports.common.ChangeEvent.SORT_FIELDS_CHANGED, null);
        }
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logApply(log, ReportCommand.logLevel, commandName, this, false, getDocument());
        }
    }

    public boolean isUndoable() 
    {
        return true;
    }

    protected void applyOld() throws CrystalException 
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logRevert(log, ReportCommand.logLevel, commandName, this, true, getDocument());
        }
        ReportDefinition model = getReportModel();
        // Recreate the list
        List list = toSortFields(model, oldSortFields);
        
        // The list now in the model is saved before the old one is restored, so a later applyNew
        // reapplies exactly what was undone.
        List appliedAsSortFields;
        if (sortType == SortType.RECORD)
        {
            appliedAsSortFields = getReportModel().getRecordSortFields();
        }
        else
        {
            appliedAsSortFields = getReportModel().getGroupSortFields();
        }
        appliedSortFields = toSortEntries(appliedAsSortFields);
        if (sortType == SortType.RECORD) 
        {
            model.setRecordSortFields(list);
        }
        else if (sortType == SortType.GROUP) 
        {
            model.setGroupSortFields(list);
        }
        ReportDocument document = getDocument();
        if (document != null) 
        {
            document.setDirty(true);

            document.onReportChange(com.dranetor.reports.common.ChangeEvent.SORT_FIELDS_CHANGED, null);
        }
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logRevert(log, ReportCommand.logLevel, commandName, this, false, getDocument());
        }
    }

    // A "snapshot" of the state of the model that needs to be captured before
    // the command is applied.
    protected void captureState() throws CrystalException 
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logCapture(log, ReportCommand.logLevel, commandName, this, true, getDocument());
        }
        List sortedFields;
        if (sortType == SortType.RECORD)
        {
            sortedFields = getReportModel().getRecordSortFields();
        }
        else
        {
            sortedFields = getReportModel().getGroupSortFields();
        }
        // Both lists become id-based entries here, before anything changes, so apply and revert
        // can rebuild them against the model each time.
        oldSortFields = toSortEntries(sortedFields);
        appliedSortFields = toSortEntries(newSortFields);
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            CommandLogger.logCapture(log, ReportCommand.logLevel, commandName, this, false, getDocument());
        }
    }

    /**
     * Add the given sort field to the record sort
     */
    static public ReportCommand insertSortField(ReportDocument document, SortField fieldToAdd, int whereToAdd) throws CrystalException 
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            Object[] parameters = { fieldToAdd, "Add index: " + whereToAdd };
            CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, null, true, document, parameters);
        }
        // -1 means append. Any other index must be from 0 up to the list size inclusive; for a
        // list of 3, indexes 0 to 3 are accepted.
        if (document == null || whereToAdd < -1 || fieldToAdd == null) 
        {
            throw new InvalidArgumentException();
        }
        // Get existing list
        List theList = document.getReportDefinition().getRecordSortFields();
        if (whereToAdd > theList.size()) 
        {
            throw new InvalidArgumentException();
        }
        // -1 appends; any other index inserts before the entry at that position.
        if (whereToAdd != -1) 
        {
            theList.add(whereToAdd, fieldToAdd);
        }
        else 
        {
            theList.add(fieldToAdd);
        }
        // The whole edited list, not just the added field, becomes the new record sort and is
        // validated as a whole.
        return createCommand(document, theList, SortType.RECORD);
    }

    /**
     * Remove the given sort field from the record sort
     */
    static public ReportCommand removeSortField(ReportDocument document, int whatToRemove) throws CrystalException 
    {
        if (log.isEnabledFor(ReportCommand.logLevel)) 
        {
            Object[] parameters = { "Remove index: " + whatToRemove };
            CommandLogger.logFactory(log, ReportCommand.logLevel, commandName, null, true, document, parameters);
        }
        if (document == null || whatToRemove < 0) 
        {
            throw new InvalidArgumentException();
        }
        List theList = document.getReportDefinition().getRecordSortFields();
        // Valid indexes are 0 to size - 1, so an empty list rejects every index.
        if (whatToRemove >= theList.size()) 
        {
            throw new InvalidArgumentException();
        }
        theList.remove(whatToRemove);
        return createCommand(document, theList, SortType.RECORD);
    }

    /**
     * Replace the SortField at the given index with the given one
     */
    static public ReportCommand replaceSortField(ReportDocument document, SortField theNewField, int thePositionToReplace) throws CrystalException 
    {
        if (document == null || thePositionToReplace < 0 || theNewField == null) 
        {
            throw new InvalidArgumentException();
        }
        List theList = document.getReportDefinition().getRecordSortFields();
        if (thePositionToReplace >= theList.size()) 
        {
            throw new InvalidArgumentException();
        }
        theList.set(thePositionToReplace, theNewField);
        return createCommand(document, theList, SortType.RECORD);
    }

    /**
     * Given the list of SortField objects, replace the record sort
     * with this list.
     * <p>
     *
     * @param theList A List of SortField objects that represent the
     *             record sort
     */
    static public ReportCommand sortRecords(ReportDocument document, List theList) throws CrystalException 
    {
        return createCommand(document, theList, SortType.RECORD);
    }

    /**
     * Given the list of SortField objects, replace the group sort
     * with this list.
     * <p>
     *
     * @param theList A List of SortField objects that represent the
     *             group sort
     */
    static public ReportCommand sortGroups(ReportDocument document, List theList) throws CrystalException 
    {
        // Only the record sort can be edited one entry at a time; the group sort changes only as a
        // whole list, here.
        return createCommand(document, theList, SortType.GROUP);
    }
}
