/*
 * Builds undoable edits of one parameter field in a report: its prompt text, its value range spec
 * and its pick list settings. Each public factory covers one value type. It checks its inputs,
 * builds the PickListSettings and ParameterSpec, and wraps them with the field's ID in a new
 * command, without touching the report. When the command runs, prepare() saves the field's current
 * settings, execute() writes the new ones through applyParameter, and undo() writes the saved ones
 * back. The field is looked up again by its reference at each step, and each factory and step is
 * logged when debug logging is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;

import org.apache.log4j.Logger;

/**
 * Keeps two sets of settings: the new ones, fixed at construction in final fields, and the old
 * ones, which stay null until prepare() fills them.
 */
public class EditParameterCommand extends ReportCommand
{
    /**
     * Serves both as the command name handed to the superclass and as the last part of the logger
     * category built in the static initializer.
     */
    private static String commandName = "EditParameterCommand";
    /**
     * Assigned once in the static initializer at the end of the class. Class initialization
     * finishes before any static factory runs, so the factories never see it unset.
     */
    private static Logger logger;
    
    /**
     * A reference to the field rather than the field object. findParameterField resolves it
     * against the report's read context each time, so each step works on the field as the report
     * holds it at that moment.
     */
    private final FieldReference parameterFieldRef;
    /**
     * Prompt, range spec and pick list settings that execute() writes; they are never reassigned
     * after the constructor.
     */
    private final String promptText;
    private final ParameterSpec valueRange;
    private final PickListSettings pickListSettings;
    
    // previous settings of the parameter field, restored on undo
    private String defaultPromptText;
    /**
     * Stays null until prepare() runs; undo() passes whatever is here to setParameterValue.
     */
    private ParameterSpec defaultValueRange;
    private PickListSettings defaultPickList;
    
    /**
     * Boolean parameters use a group scheme instead of value bounds. The spec carries the group
     * flags and an empty range, and the pick list has no browse field and no sort order. groupId
     * must lie in 0..255: 255 passes, while 256 or -1 throws "InvalidBooleanParameterGroupNumber"
     * before any settings object is built.
     */
    public static Command createBooleanCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean newGroup, final int groupId, final boolean mutuallyExclusiveGroup, final PickList newPickList, final boolean showDescriptionOnly) throws CommonException {
        // The extra-info array and its string concatenations are built only when debug logging is
        // enabled, so a normal call pays only for the level test.
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[7];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "partOfGroup="+newGroup;
            extraInfo[3] = "groupNum="+groupId;
            extraInfo[4] = "mutuallyExclusiveGroup="+mutuallyExclusiveGroup;
            extraInfo[5] = "pickList="+newPickList;
            extraInfo[6] = "showDescOnly"+showDescriptionOnly;
            // The same logCall runs twice: before creation with a null command and true, and after
            // creation with the new command and false. The pair brackets the factory in the log.
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        // The explicit test after the assertion throws a CommonException for the same nulls, so
        // rejecting null input doesn't depend on what Assert.check does.
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && newPickList != null);
        if (document == null || parameterField == null || promptText == null || newPickList == null) {
            throw new CommonException();
        }
        // Checked before the pick list and spec are created, so an out-of-range group number
        // leaves nothing half built.
        if (groupId < 0 || groupId > 255) {
            throw new CommonException(ReportDefinitionResources.getFactory(), "InvalidBooleanParameterGroupNumber");
        }
        // createPickList takes no browse field name, unlike the createForField call used by the
        // typed factories below.
        final PickListSettings definition = PickListSettings.createPickList(newPickList, showDescriptionOnly);
        // An empty range: a boolean value has no minimum, maximum or mask to store.
        final ParameterSpec rangeSpec = ParameterSpec.create(newGroup, groupId, mutuallyExclusiveGroup, RangeFactory.createEmpty());
        // Only the field's ID is kept, not the field itself.
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Currency, date, date-time, number and time all follow the same path. They check for nulls,
     * check the browse field name, build a pick list bound to that field, set its sort order, then
     * build a spec from five flags and a range between the two given values.
     */
    public static Command createCurrencyCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final CurrencyValue minSize, final CurrencyValue maxSize, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "minSize="+minSize;
            extraInfo[10] = "maxSize="+maxSize;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        // fieldName must be non-null but may be empty; validateFieldName accepts an empty name
        // without any check. The two bounds are not part of this test and go straight to
        // RangeFactory.create.
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        // Runs before any settings object exists, so a bad browse field name throws without
        // building a command.
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        // Built without a locale, as in the date, date-time, number and time factories. The string
        // and number-range factories pass the report's locale instead.
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription));
        // The five flags go in the order the log labels them: disallowEditing,
        // allowMultipleValues, discreteValues, ranges, discreteAndRanges.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(minSize, maxSize));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Same path as the currency factory, with the range running from firstDate to lastDate.
     */
    public static Command createDateCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final DateValue firstDate, final DateValue lastDate, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "firstDate="+firstDate;
            extraInfo[10] = "lastDate="+lastDate;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription));
        // The range is built from the two DateValue bounds in the order given.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(firstDate, lastDate));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Same path as the currency factory, with a DateTimeValue range from firstDateTime to
     * lastDateTime.
     */
    public static Command createDateTimeCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final DateTimeValue firstDateTime, final DateTimeValue lastDateTime, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "firstDateTime="+firstDateTime;
            extraInfo[10] = "lastDateTime="+lastDateTime;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription));
        // The range is built from the two DateTimeValue bounds in the order given.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(firstDateTime, lastDateTime));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Same path as the currency factory, with NumberValue bounds minSize and maxSize.
     */
    public static Command createNumberCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final NumberValue minSize, final NumberValue maxSize, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "minSize="+minSize;
            extraInfo[10] = "maxSize="+maxSize;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription));
        // The bounds go to RangeFactory.create, whereas createNumberRangeCommand uses
        // createBounded for the same value type.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(minSize, maxSize));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Differs from createNumberCommand in three ways. The assertion also requires both bounds, the
     * sort order uses the report's locale, and the range comes from RangeFactory.createBounded.
     */
    public static Command createNumberRangeCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final NumberValue minSize, final NumberValue maxSize, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "minSize="+minSize;
            extraInfo[10] = "maxSize="+maxSize;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && minSize != null && maxSize != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        // The command is built when at least one bound is non-null. With both null, control skips
        // to the throw at the end.
        if (minSize != null || maxSize != null) {
            validateFieldName(document, fieldName);
            final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
            // The report definition is fetched only to read its locale for the sort order.
            final ReportDefinition reportDefinition = document.getReportDefinition();
            CommonUtil.Assert.check(reportDefinition != null);
            definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription, reportDefinition.getLocale()));
            // createBounded receives both bounds as given, one of which may be null on this path.
            final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.createBounded(minSize, maxSize));
            final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
            if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
                CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
            }
            return command;
        }
        // Reached only when both minSize and maxSize are null.
        throw new CommonException();
    }
    
    /**
     * Strings carry a mask instead of two bounds. The mask must be non-null, it is logged through
     * formatText like the prompt, and the sort order uses the report's locale.
     */
    public static Command createStringCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final String mask, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[13];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "mask="+CommandLogger.formatText(mask);
            extraInfo[10] = "sortMethod="+sortMethod;
            extraInfo[11] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[12] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && mask != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || mask == null || sortMethod == null) {
            throw new CommonException();
        }
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        // The report definition is needed here only for getLocale() in the sort order below.
        final ReportDefinition reportDefinition = document.getReportDefinition();
        CommonUtil.Assert.check(reportDefinition != null);
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription, reportDefinition.getLocale()));
        // The mask alone defines the string range; no minimum or maximum is given.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(mask));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Same path as the currency factory, with a TimeValue range from firstTime to lastTime.
     */
    public static Command createTimeCommand(final ReportDocument document, final ParameterFieldDefinition parameterField, final String promptText, final boolean disallowEditingRange, final boolean allowMultipleValues, final boolean currentValuesOnly, final boolean rangesOnly, final boolean allCombosAndFields, final String fieldName, final PickList newPickList, final TimeValue firstTime, final TimeValue lastTime, final SortMethod sortMethod, final boolean sortBasedOnDescription, final boolean showDescriptionOnly) throws CommonException {
        if (EditParameterCommand.logger.isEnabledFor(debugLevel)) {
            final Object[] extraInfo = new Object[14];
            extraInfo[0] = "parameterField="+parameterField;
            extraInfo[1] = "promptText="+CommandLogger.formatText(promptText);
            extraInfo[2] = "disallowEditing="+disallowEditingRange;
            extraInfo[3] = "allowMultipleValues="+allowMultipleValues;
            extraInfo[4] = "discreteValues="+currentValuesOnly;
            extraInfo[5] = "ranges="+rangesOnly;
            extraInfo[6] = "discreteAndRanges="+allCombosAndFields;
            extraInfo[7] = "browseFieldName="+fieldName;
            extraInfo[8] = "pickList="+newPickList;
            extraInfo[9] = "firstTime="+firstTime;
            extraInfo[10] = "lastTime="+lastTime;
            extraInfo[11] = "sortMethod="+sortMethod;
            extraInfo[12] = "sortBasedOnDesc="+sortBasedOnDescription;
            extraInfo[13] = "showDescOnly="+showDescriptionOnly;
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, null, true, document, extraInfo);
        }
        CommonUtil.Assert.check(document != null && parameterField != null && promptText != null && fieldName != null && newPickList != null && sortMethod != null);
        if (document == null || parameterField == null || promptText == null || fieldName == null || newPickList == null || sortMethod == null) {
            throw new CommonException();
        }
        validateFieldName(document, fieldName);
        final PickListSettings definition = PickListSettings.createForField(fieldName, newPickList, showDescriptionOnly);
        definition.setSortOrder(SortFactory.create(sortMethod, sortBasedOnDescription));
        // The range is built from the two TimeValue bounds in the order given.
        final ParameterSpec rangeSpec = ParameterSpec.create(disallowEditingRange, allowMultipleValues, currentValuesOnly, rangesOnly, allCombosAndFields, RangeFactory.create(firstTime, lastTime));
        final Command command = new EditParameterCommand(document, parameterField.getID(), promptText, rangeSpec, definition);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, command, false, document, null);
        }
        return command;
    }
    
    /**
     * Package-private and not logged. It takes no browse field, flags or sort order, and it skips
     * validateFieldName. It builds a new PickList from the value type alone and a spec whose range
     * depends only on that type.
     */
    static Command createDefaultCommand(final ReportDocument document, final ParameterFieldDefinition field, final String promptText, final ValueType valueType) throws CommonException {
        CommonUtil.Assert.check(document != null && field != null && promptText != null && valueType != null);
        if (document == null || field == null || promptText == null || valueType == null) {
            throw new CommonException();
        }
        // Only the value type is given, so the pick list's type matches the range built two lines
        // below.
        final PickList pickList = new PickList(valueType);
        final PickListSettings definition = PickListSettings.fromValues(pickList);
        // The one-argument ParameterSpec.create takes just the range, and RangeFactory.create
        // picks that range by valueType.
        final ParameterSpec rangeSpec = ParameterSpec.create(RangeFactory.create(valueType));
        return new EditParameterCommand(document, field.getID(), promptText, rangeSpec, definition);
    }
    
    /**
     * Private, so each instance comes from a factory. Nothing is read from the document here; the
     * field's current state is captured later, in prepare().
     */
    private EditParameterCommand(final ReportDocument document, final FieldReference parameterFieldRef, final String promptText, final ParameterSpec valueRange, final PickListSettings pickListSettings) {
        super(document, EditParameterCommand.commandName);
        this.parameterFieldRef = parameterFieldRef;
        this.promptText = promptText;
        this.valueRange = valueRange;
        this.pickListSettings = pickListSettings;
    }
    
    /**
     * Runs every item of the pick list through rangeFactory.isValid and throws
     * "ParameterDefaultValueIsInvalid" at the first item it rejects. An empty list passes. For
     * example, with items 5 and 12 and a range that rejects 12, the loop passes i=0 and throws at
     * i=1.
     */
    static void validateDefaultValues(final PickList values, final RangeFactory rangeFactory) throws CommonException {
        // The count is read once, before the loop starts.
        for (int n = values.count(), i = 0; i < n; ++i) {
            if (!rangeFactory.isValid(values.getItem(i).getValue())) {
                throw new CommonException(ReportDefinitionResources.getFactory(), "ParameterDefaultValueIsInvalid");
            }
        }
    }
    
    // a non-empty browse field name must have the form "table.field"
    static void validateFieldName(final ReportDocument document, final String fieldName) throws CommonException {
        // An empty name skips both the form check and the data interface check, so "" is accepted
        // as "no browse field".
        if (fieldName.length() > 0) {
            // A name with no dot, such as "Amount", can't split into two parts and is rejected
            // here, before the data source is consulted.
            if (StringUtil.split(fieldName, ".", 2).length != 2) {
                throw new CommonException(ReportDefinitionResources.getFactory(), "");
            }
            // Checking that the field exists is left to the report's data interface.
            final ReportDefinitionView view = document.getReportDefinition();
            try {
                view.getDataInterface().checkFieldName(fieldName);
            }
            catch (DataInterfaceException e) {
                // The data interface's exception is wrapped so that this method, like the
                // factories that call it, throws only CommonException.
                throw new CommonException(e);
            }
        }
    }
    
    /**
     * findParameterField throws ReportModificationException if the field no longer exists. In that
     * case none of the three saved settings is recorded.
     */
    @Override
	protected void prepare() throws CrystalException {
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logStart(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, true, this.getLogInfo());
        }
        // Must run before execute(). It records the field's current prompt, range and pick list,
        // which are restored on undo.
        final ReportDefinition definition = this.getDefinition();
        CommonUtil.Assert.check(definition != null);
        final ParameterFieldDefinition parameterField = this.findParameterField(definition);
        this.defaultPromptText = parameterField.getPromptText();
        // The saved spec and pick list are produced by the field's create methods from its state
        // at this point, before execute() changes it.
        this.defaultValueRange = parameterField.createRangeSpec();
        this.defaultPickList = parameterField.createDefinition();
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logStart(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, false, this.getLogInfo());
        }
    }
    
    /**
     * The logFinish pair brackets a single write. If the field has gone since prepare(),
     * findParameterField throws before anything is written.
     */
    @Override
	protected void execute() throws CrystalException {
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logFinish(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, true, this.getLogInfo());
        }
        this.applyParameter(this.promptText, this.valueRange, this.pickListSettings);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logFinish(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, false, this.getLogInfo());
        }
    }
    
    /**
     * Always true, since prepare() keeps all three values that execute() overwrites.
     */
    @Override
	public boolean isUndoable() {
        return true;
    }
    
    /**
     * Depends on prepare() having run. Otherwise the three saved fields are still null and are
     * written as such.
     */
    @Override
	protected void undo() throws CrystalException {
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, true, this.getLogInfo());
        }
        // Writes back the prompt, range and pick list recorded in prepare(); redo runs execute()
        // again and so writes the values this command set.
        this.applyParameter(this.defaultPromptText, this.defaultValueRange, this.defaultPickList);
        if (EditParameterCommand.logger.isEnabledFor(EditParameterCommand.debugLevel)) {
            CommandLogger.logCall(EditParameterCommand.logger, EditParameterCommand.debugLevel, EditParameterCommand.commandName, this, false, this.getLogInfo());
        }
    }
    
    /**
     * Resolves parameterFieldRef through the report's read context. A null result means no such
     * field exists any more and raises "ParameterFieldDoesNotExist". Any other field kind fails
     * the assertion, and the cast then throws a ClassCastException.
     */
    private ParameterFieldDefinition findParameterField(final ReportDefinition reportDefinition) throws ReportModificationException {
        final ReadContext readContext = reportDefinition.getReadContext();
        CommonUtil.Assert.check(readContext != null);
        final FieldDefinition2 field = readContext.findField(this.parameterFieldRef);
        if (field == null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
        }
        // The assertion marks the rule that the reference must name a parameter field; the cast
        // below enforces it regardless.
        CommonUtil.Assert.check(field instanceof ParameterFieldDefinition);
        final ParameterFieldDefinition parameterField = (ParameterFieldDefinition)field;
        return parameterField;
    }
    
    /** The command's settings as they are logged: the field, the prompt, the range and the pick list. */
    private Object[] getLogInfo() {
        // Built afresh on each call. Every caller in this class asks for it only after its
        // debug-level test passes.
        return new Object[] { "parameterField=" + this.parameterFieldRef, "promptText=" + CommandLogger.formatText(this.promptText), "valueRange=" + this.valueRange, "pickList=" + this.pickListSettings };
    }
    
    /**
     * Shared by execute() and undo(), so both look the field up the same way and write the prompt,
     * range and pick list together in one setParameterValue call.
     */
    private void applyParameter(final String promptText, final ParameterSpec valueRange, final PickListSettings pickListSettings) throws ReportModificationException {
        // Fetched on each call rather than kept, matching the fresh field lookup that follows.
        final ReportDefinition reportDefinition = this.getDefinition();
        CommonUtil.Assert.check(reportDefinition != null);
        final ParameterFieldDefinition parameterField = this.findParameterField(reportDefinition);
        reportDefinition.setParameterValue(parameterField, promptText, valueRange, pickListSettings);
    }
    
    static {
        // Static initializers run in text order, so commandName is already set here. The category
        // is a child of the ReportCommand category, so under log4j it inherits that category's
        // level unless configured separately.
        EditParameterCommand.logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + EditParameterCommand.commandName);
    }
}
