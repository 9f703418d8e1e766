package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import org.apache.log4j.Logger;

/**
 * The ParameterCommand class implements the command for adding a parameter field.
 */
public class ParameterCommand extends ReportCommand
{

	//
	//	Constants and attributes
	//

	/** The command name. */
	private static String commandName = "NewParameterCommand";

	/** The class logger. */
	private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	/** The parameter name, e.g. "Abc". */
	private final String name;

	/** The parameter prompt text, e.g. "Enter Abc:". */
	private final String promptText;

	/** Is it a discrete value parameter? (as opposed to a range parameter) */
	private final boolean discrete;

	/** The range for the parameter field. */
	private final ParameterSpec valueRange;

	/** The source of values for the parameter field, e.g. static picklist of values. */
	private final ValueSource valueSource;

	// This attribute is only used in onCreate and onExecute

	/** The id of the parameter field, assigned when the command creates it. */
	private FieldReference parameterField;

	//
	//	Static Factory Methods
	//

    /**
     * Creates a command for new boolean parameter field.
     * 
     * @param doc            the document
     * @param name           the parameter field name
     * @param promptText     the initial value of the parameter field prompt text
     * @param partOfGroup    true if part of group, false otherwise. 
     * @param groupNum       the parameter group number, from 0 to 255
     * @param mutuallyExclusiveGroup  true if part of a mutually exclusive group, false otherwise. 
     * @param pickList       the picklist values
     * @param showDescOnly  true if only the description values are to be visible.
     * @return               NewParameterCommand
     * @throws               InvalidArgumentException if command cannot be constructed
     */
	public static Command createBooleanParameter(
			ReportDocument doc,
			String name,
			String promptText,
			boolean partOfGroup, 
			int groupNum, 
			boolean mutuallyExclusiveGroup,
			PickList pickList, 
			boolean showDescOnly) 
		throws InvalidArgumentException
	{
		// The guard keeps the argument array and all its string concatenations from being built
		// when command logging is off.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"partOfGroup=" + partOfGroup,
				"groupNum=" + groupNum, 
				"mutuallyExclusiveGroup=" + mutuallyExclusiveGroup,
				"pickList=" + pickList,			
				"showDescOnly=" + showDescOnly
			}; 
			// The entry record passes null for the command because it does not exist yet. The exit
			// record after construction passes the built command with false.
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		// A boolean parameter takes no browse field, sort method or bounds, so only document,
		// name, prompt text and picklist are required.
		if (doc == null || (name == null) || (promptText == null) || (pickList == null))
		{
			// Null arguments fail with a plain InvalidArgumentException carrying no resource key,
			// unlike the group number check below.
			throw new InvalidArgumentException();
		}
		// Group numbers are limited to 0 through 255. For example, 256 or -1 fails with
		// InvalidBooleanParameterGroupNumber before any value source or range is built.
		if (groupNum < 0 || groupNum > 255)
		{
			throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), 
					"InvalidBooleanParameterGroupNumber");
			
		}

		// create the value source/range machines
		ValueSource newValueSource = ValueSource.create(pickList, showDescOnly);
		
		// The range has no bounds of its own. It is built from the group settings plus
		// RangeFactory's default range.
		ParameterSpec newValueRange = ParameterSpec.create(partOfGroup, groupNum, 
				mutuallyExclusiveGroup, RangeFactory.createDefault());
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Logged only after the duplicate-name check passes, so a rejected name leaves an entry
		// record with no matching exit record.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a command for new currency parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist
     * @param minSize             the minimum value
     * @param maxSize             the maximum value
     * @param sortMethod          the sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createCurrencyParameter(
			ReportDocument doc,
			String name,
			String promptText,
			boolean disallowEditing, 
			boolean allowMultipleValues,
			boolean discreteValues,
			boolean ranges,
			boolean discreteAndRanges,
			String browseFieldName,
			PickList pickList,
			CurrencyValue minSize,
			CurrencyValue maxSize,
			SortMethod sortMethod,
			boolean sortBasedOnDesc,
			boolean showDescOnly)
		throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"minSize=" + minSize, 
				"maxSize=" + maxSize,
				"sortMethod=" + sortMethod,
				"sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null) )
		{
			throw new InvalidArgumentException();
		}

        // The browse field is validated only after the null checks, since browseFieldName must be
        // non-null here. An invalid name stops the factory before any value source or range is
        // built.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        // The sort spec here uses only the method and the description flag; the report's sort
        // options are not consulted.
        newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc));

		// create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(minSize, maxSize));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a command for new date parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist values
     * @param firstDate           the first value in the picklist
     * @param lastDate            the last value in the picklist
     * @param sortMethod          the picklist sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createDateParameter(
			ReportDocument doc,
			String name,
			String promptText,
			boolean disallowEditing, 
			boolean allowMultipleValues,
			boolean discreteValues,
			boolean ranges,
			boolean discreteAndRanges,
			String browseFieldName,
			PickList pickList,
			DateValue firstDate,
			DateValue lastDate,
			SortMethod sortMethod,
			boolean sortBasedOnDesc,
			boolean showDescOnly)
		throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"firstDate=" + firstDate, 
				"lastDate=" + lastDate,
                "sortMethod=" + sortMethod,
                "sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null) )
		{
			throw new InvalidArgumentException();
		}

        // Same ordering as in the currency factory: the browse field is validated after the null
        // checks and before any value objects exist.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc));

		// create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(firstDate, lastDate));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a command for new datetime parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist
     * @param firstDateTime       the first value
     * @param lastDateTime        the last value
     * @param sortMethod          the sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createDateTimeParameter(
				ReportDocument doc,
				String name,
				String promptText,
				boolean disallowEditing, 
				boolean allowMultipleValues,
				boolean discreteValues,
				boolean ranges,
				boolean discreteAndRanges,
				String browseFieldName,
				PickList pickList,
				DateTimeValue firstDateTime,
				DateTimeValue lastDateTime,
				SortMethod sortMethod,
				boolean sortBasedOnDesc,
				boolean showDescOnly)
			throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"firstDateTime=" + firstDateTime, 
				"lastDateTime=" + lastDateTime,
                "sortMethod=" + sortMethod,
                "sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null) )
		{
			throw new InvalidArgumentException();
		}

        // Same ordering as in the currency factory: the browse field is validated after the null
        // checks and before any value objects exist.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc));

		// create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(firstDateTime, lastDateTime));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a command for new number parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist values
     * @param minSize             the minimum value
     * @param maxSize             the maximum value
     * @param sortMethod          the picklist sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createNumberParameter(
			ReportDocument doc,
			String name,
			String promptText,
			boolean disallowEditing, 
			boolean allowMultipleValues,
			boolean discreteValues,
			boolean ranges,
			boolean discreteAndRanges,
			String browseFieldName,
			PickList pickList,
			NumberValue minSize,
			NumberValue maxSize,
			SortMethod sortMethod,
			boolean sortBasedOnDesc,
			boolean showDescOnly)
		throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"minSize=" + minSize, 
				"maxSize=" + maxSize,
                "sortMethod=" + sortMethod,
                "sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null) )
		{
			throw new InvalidArgumentException();
		}

        // Same ordering as in the currency factory: the browse field is validated after the null
        // checks and before any value objects exist.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc));

		// create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(minSize, maxSize));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a command for new number range parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist
     * @param minSize             the minimum value
     * @param maxSize             the maximum value
     * @param sortMethod          the picklist sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createNumberRangeParameter(
			ReportDocument doc,
			String name,
			String promptText,
			boolean disallowEditing, 
			boolean allowMultipleValues,
			boolean discreteValues,
			boolean ranges,
			boolean discreteAndRanges,
			String browseFieldName,
			PickList pickList,
			NumberValue minSize,
			NumberValue maxSize,
			SortMethod sortMethod, 
			boolean sortBasedOnDesc,
			boolean showDescOnly)
		throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"minSize=" + minSize, 
				"maxSize=" + maxSize,
				"sortMethod=" + sortMethod,
				"sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly,
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		// The same arguments are required as in the other browse-based factories, and the bounds
		// are checked separately below.
		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null))
		{
			throw new InvalidArgumentException();
		}

		// A number range needs at least one bound. Either bound alone may be null and is handed to
		// RangeFactory.createRange as given; only both null is rejected.
		if ((minSize == null) && (maxSize == null))
		{
			throw new InvalidArgumentException();
		}

        // The browse field is validated after both argument checks, so an empty range fails before
        // the field name is looked at.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
		// This factory and the masked string one build the sort spec with the report's sort
		// options. The currency, date, datetime, number and time factories use only the method and
		// description flag. doc was checked for null, but the definition it returns is only
		// asserted.
		ReportDefinition repDef = doc.getReportDefinition();
		Assert.isTrue(repDef != null);
		SortOptions sortOptions = repDef.getSortOptions();
		newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc, sortOptions));

		// create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.createRange(minSize, maxSize));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a new maskedstring parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist
     * @param mask                the display mask
     * @param sortMethod          the picklist sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createMaskedStringParameter(
				ReportDocument doc,
				String name,
				String promptText,
				boolean disallowEditing, 
				boolean allowMultipleValues,
				boolean discreteValues,
				boolean ranges,
				boolean discreteAndRanges,
				String browseFieldName,
				PickList pickList,
				String mask, 
				SortMethod sortMethod,
				boolean sortBasedOnDesc, 
				boolean showDescOnly) 
			throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory; the mask is formatted through CommandLogger like the
		// prompt text.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"mask=" + CommandLogger.formatValue(mask), 
                "sortMethod=" + sortMethod,
                "sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		// The mask is required here in addition to the arguments every browse-based factory
		// requires. It is the only value that shapes this parameter's range.
		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (mask == null) || (sortMethod == null))
		{
			throw new InvalidArgumentException();
		}

        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// create the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        // Same sort spec construction with report sort options as in createNumberRangeParameter,
        // so the report definition must already exist.
        ReportDefinition repDef = doc.getReportDefinition();
		Assert.isTrue(repDef != null);
		SortOptions sortOptions = repDef.getSortOptions();
		newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc, sortOptions));

        // create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(mask));
		
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();
		
		// Exit record written only once construction and the duplicate-name check have succeeded.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a new time parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param disallowEditing     whether editing is disallowed
     * @param allowMultipleValues whether multiple values are allowed
     * @param discreteValues      allows user to enter discrete values
     * @param ranges              allows user to specify range of values
     * @param discreteAndRanges   allows user to specify discrete values and ranges
     * @param browseFieldName     the field name to browse for picklist
     * @param pickList            the picklist
     * @param firstTime           the first value
     * @param lastTime            the last value
     * @param sortMethod          the picklist sort method
     * @param sortBasedOnDesc flag indicating sort based on description field or
     *            not
     * @param showDescOnly  true if only the description values are to be visible.
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	public static Command createTimeParameter(
				ReportDocument doc,
				String name,
				String promptText,
				boolean disallowEditing, 
				boolean allowMultipleValues,
				boolean discreteValues,
				boolean ranges,
				boolean discreteAndRanges,
				String browseFieldName,
				PickList pickList,
				TimeValue firstTime,
				TimeValue lastTime,
				SortMethod sortMethod,
				boolean sortBasedOnDesc,
				boolean showDescOnly)
			throws InvalidArgumentException, CommonException
	{
		// Guarded like the boolean factory, so the argument strings are built only when command
		// logging is on.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			Object [] args = 
			{
				"name=" + name, 
				"promptText=" + CommandLogger.formatValue(promptText), 
				"disallowEditing=" + disallowEditing,
				"allowMultipleValues=" + allowMultipleValues, 
				"discreteValues=" + discreteValues,
				"ranges=" + ranges, 
				"discreteAndRanges=" + discreteAndRanges,
				"browseFieldName=" + browseFieldName, 
				"pickList=" + pickList,			
				"firstTime=" + firstTime, 
				"lastTime=" + lastTime,
				"sortMethod=" + sortMethod,
				"sortBasedOnDesc=" + sortBasedOnDesc,
				"showDescOnly=" + showDescOnly
			}; 
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, null, true, doc, args);			
		}

		if (doc == null || (name == null) || (promptText == null) 
		    || (browseFieldName == null) || (pickList == null) 
		    || (sortMethod == null) )
		{
			throw new InvalidArgumentException();
		}

        // Same ordering as in the currency factory: the browse field is validated after the null
        // checks and before any value objects exist.
        EditParameterCommand.validateFieldName(doc, browseFieldName);

		// construct the value source machine
		ValueSource newValueSource = ValueSource.create(browseFieldName, pickList, showDescOnly);
        newValueSource.setSortSpec(SortFactory.create(sortMethod, sortBasedOnDesc));

        // create the value range machine
		ParameterSpec newValueRange = ParameterSpec.create(disallowEditing, 
			allowMultipleValues, discreteValues, ranges, discreteAndRanges, 
			RangeFactory.create(firstTime, lastTime));
	
		// create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, false, newValueRange, newValueSource);
		
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();

        // Exit record written only once construction and the duplicate-name check have succeeded.
        if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, nc, false, doc, null);			
		}
		// return it
		return nc;
	}

    /**
     * Creates a new discrete parameter field.
     * 
     * @param doc                 the document
     * @param name                the parameter field name
     * @param promptText          the initial value of the parameter field prompt
     * @param valueType           the value type of the parameter field
     * @return                    NewParameterCommand
     * @throws                    InvalidArgumentException if command cannot be constructed
     */
	static Command createDiscreteParameter(
				ReportDocument doc,
				String name,
				String promptText,
				ValueType valueType)
			throws InvalidArgumentException
	{
		// This package-level factory does no logging and builds its picklist from the value type
		// alone. It is the only factory that passes true for discrete; all others pass false.
		if (doc == null || (name == null) || (promptText == null) 
		    || (valueType == null)
		   )
		{
			throw new InvalidArgumentException();
		}

		// construct the value source machine
		ValueSource newValueSource = ValueSource.createDiscrete(new PickList(valueType));

        // create the value range machine
		ParameterSpec newValueRange = 
            ParameterSpec.create(RangeFactory.create(valueType));

        // create the command
		ParameterCommand nc = 
			new ParameterCommand(doc, name, promptText, true, newValueRange, newValueSource);
		
		// check that the name isn't duplicate
		nc.checkNameNotDuplicate();

        // Returned without an exit log record, matching the absence of an entry record above.
        return nc;
	}

    /**
     * Constructs a new NewParameterCommand.
     * 
     * @param doc         the document
     * @param name        the parameter field name
     * @param promptText  the initial value of the parameter field prompt
     * @param discrete    true if discrete, false otherwise
     * @param valueRange  the parameter range
     * @param valueSource the parameter source
     */
	private ParameterCommand(
		ReportDocument doc,
		String name,
		String promptText,
		boolean discrete,
		ParameterSpec valueRange,
		ValueSource valueSource
		)
	{
		// store document
		super(doc, commandName);
		// save attributes
		this.name = name;
		// The constructor only stores references and checks nothing, so arguments reaching it have
		// already been null-checked by the factories. parameterField stays null until onCreate.
		this.promptText = promptText;
		this.discrete = discrete || valueRange.isDiscrete();
		this.valueRange = valueRange;
		this.valueSource = valueSource;
	}

    // Check the name of the field.
    public void checkNameNotDuplicate() throws InvalidArgumentException 
    {
        // A non-null result from the read context's name lookup means the name is taken. The name
        // is never null here, because every factory rejects a null name before the constructor
        // runs.
        if (this.getReportDefinition().getReadContext().findByName(name) != null)
        {
            // The clashing name goes into the message so the caller can report which name was
            // rejected.
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                "ParameterFieldNameIsDuplicate", name);
        }
    }

	//
	//	Protected Implementation
	//

	/**
	 * Creates the parameter field in the report definition.
	 */
	protected void onCreate() throws CrystalException 
	{
		// The name is checked again below even though every factory already checked it. The
		// document may gain a field with the same name between building
		// the command and creating the field. The log calls before and after pass true for the
		// entry record and false for the exit record.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.logDescribed(log, ReportCommand.commandLogLevel, commandName, this, true, getDescription());			
		}

        // check that the name isn't duplicate
		checkNameNotDuplicate();

		// tell the repdef to create the parameter field
		ReportDefinition repDef = getReportDefinition();
		Assert.isTrue(repDef != null);
		// Only the id of the returned definition is kept, in parameterField. That id is all
		// onExecute has to find the field again.
		ParameterFieldDefinition parameterField = 
			repDef.createParameterField(name, promptText, discrete, valueRange, valueSource);
		// save the id
		this.parameterField = parameterField.getID();

		// Written only after the field exists and its id is saved, so a failed duplicate check
		// leaves only the entry record.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.logDescribed(log, ReportCommand.commandLogLevel, commandName, this, false, getDescription());			
		}
	}	

	//
	//	Accessors
	//

	/** Returns true because this is a parameter command. */
	public boolean isParameterCommand() 
	{
		// Always true for this class, whichever factory built the command.
		return true;
	}

	//
	//	Execution
	//

	/** Running the command creates the parameter field (onCreate); undoing it removes the field again (onExecute). */
	protected void execute() throws CrystalException
	{
		onCreate();
	}

	protected void undo() throws CrystalException
	{
		onExecute();
	}

	public boolean isUndoable()
	{
		return true;
	}

	/** Executes the command by removing the parameter field it created. */
	protected void onExecute() throws CrystalException 
	{
		// Removes the field that onCreate added, so this must run only after onCreate has assigned
		// parameterField. The field is looked up again by its id rather than held as an object, so
		// the current state of the definition decides what is removed.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, this, true, getDescription());			
		}
		// The definition is fetched fresh from the command rather than cached from onCreate.
		ReportDefinition repDef = getReportDefinition();
		Assert.isTrue(repDef != null);
		ReadContext readContext = repDef.getReadContext();
		Assert.isTrue(repDef != null);
		// find the field with the command's id
		FieldDefinition2 field = readContext.getField(parameterField);
		// The id can outlive its field if the definition changed after onCreate. In that case
		// nothing is removed and ParameterFieldDoesNotExist is thrown.
		if (field == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldDoesNotExist");
		}
		// An id saved from createParameterField is expected to resolve to a parameter field, and
		// the assert guards the cast below.
		Assert.isTrue(field instanceof ParameterFieldDefinition);
		// remove the parameter field
		repDef.removeParameterField((ParameterFieldDefinition) field);

		// The exit record is written only if the field was found and removed; a missing field
		// leaves only the entry record.
		if (log.isEnabledFor(ReportCommand.commandLogLevel))
		{
			CommandLogger.log(log, ReportCommand.commandLogLevel, commandName, this, false, getDescription());			
		}
	}

}
