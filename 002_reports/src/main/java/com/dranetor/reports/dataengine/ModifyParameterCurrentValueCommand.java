/*
 * Replaces the list of values held for one named report parameter with a caller-supplied list, and
 * can later write back the list that was there before. create checks and logs the arguments, and
 * the private constructor keeps the name and list. tryExecute, reached through prepare, finds the
 * parameter definition by name, then gets or creates its ParameterValue in the parameter state of
 * the view. It also copies the values already held into currentValues. execute checks the new list
 * against the definition, writes it, marks the provider modified and removes the provider's value
 * for the field, while redo writes the saved copy back; both rely on parameterField and
 * currentValues set during prepare.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionException;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ValueValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A command to change the current value of the specified parameter field.  
 * Note: specifying a value of null means no value.
 */
public class ModifyParameterCurrentValueCommand extends DatabaseCommand
{
	/**
	 * Serves as the suffix of the logger name, is passed to the superclass constructor, and tags
	 * every creation and execution log entry.
	 */
	private static String commandName = "ModifyParameterCurrentValueCommand";
	private static Logger logger = Logger.getLogger(LOGGER_PREFIX+"."+commandName);
	
    /**
     * Stays null until tryExecute resolves parameterName; execute, redo and the validators all
     * read it from there.
     */
    private ParameterFieldDefinition parameterField = null;
    private final String parameterName;
    /**
     * Holds the caller's list by reference, not a copy. A list that contains any null means the
     * parameter gets a single null value.
     */
    private final List newValues;
    /**
     * Snapshot of the values held when tryExecute ran, taken as references to the same FieldValue
     * objects; redo writes these back.
     */
    private List currentValues = new ArrayList();

    /**
     * Public interface for creating the command.
     */
    public static Command create(ReportDocument reportDocument, String parameterName, List values)
    	throws CrystalException
    {
		// Argument checks come first, so a null document, name or list fails before any logging or
		// construction.
		if((reportDocument == null) || (parameterName == null) || (values == null))
		    throw new InvalidArgumentException();
            
        // An empty list is rejected here, so a caller who wants no value must pass a list holding
        // null instead.
        if (values.size() == 0)
        {
        	throw new ReportDefinitionException(
        			DataEngineResources.getFactory(), "NoParameterValuesProvided");
        }
	
		// The log strings are built only when debug logging is enabled, so toString is never
		// called on the values otherwise.
		if(logger.isEnabledFor(DEBUG_LEVEL)){
			String[] logParms;
			// With no null in the list there is one entry for the name plus one per value; for
			// example, two values give an array of three: the name, then "#1=..." and "#2=...".
			if(!values.contains(null)){
				logParms = new String[1 + values.size()];
				logParms[0] = "parameterName="+parameterName;
				FieldValue value;
				StringBuffer strBuff = new StringBuffer();
				for(int i = 0 ; i < values.size() ; i++){
					value = (FieldValue)values.get(i);
					// The single buffer is reused, and setLength(0) drops the text of the previous
					// value.
					strBuff.setLength(0);
					strBuff.append("parameter value #");
					strBuff.append(i+1);
        			strBuff.append("=");
        			strBuff.append(value.toString());
        			logParms[1 + i] = strBuff.toString();
        		}			
        	}else{
        		// Any null in the list is logged as one null value, which matches how applyValues
        		// stores such a list.
        		logParms = new String[2];
				logParms[0] = "parameterName="+parameterName;
        		logParms[1] = "parameter value #1=null";
         	}
     		
			// This call is made with a null command and true; the call after construction passes
			// the built command and false.
			CommandLogger.logCreation(logger, DEBUG_LEVEL, commandName, null, true, reportDocument, logParms);
     	}

        ModifyParameterCurrentValueCommand command = 
        		new ModifyParameterCurrentValueCommand(reportDocument, parameterName, values);
		if(logger.isEnabledFor(DEBUG_LEVEL))
		{
				CommandLogger.logCreation(logger, DEBUG_LEVEL, commandName, command, false, reportDocument, null);
		}
		
		return command;
    }

    /**
     * private constructor
     */    
    private ModifyParameterCurrentValueCommand(ReportDocument reportDocument,  String parameterName, List values)
    {
        // The superclass receives the document and the command name; the field definition is not
        // looked up until tryExecute runs.
        super(reportDocument, commandName);
        this.parameterName = parameterName;
        this.newValues = values;
    }

    /**
     * @see com.dranetor.reports.dataengine.DatabaseCommand#tryExecute()
     */
    protected void tryExecute() 
    	throws com.dranetor.reports.common.CrystalException
    {
		if(logger.isEnabledFor(DEBUG_LEVEL)){
			CommandLogger.logExecution(logger, DEBUG_LEVEL, commandName, this, true, this.reportDocument);
	 	}
        // Looks up the definition by name through the format properties, which assumes the report
        // definition is a ReportDefinitionView (otherwise the cast throws ClassCastException).
        this.parameterField = ((ReportDefinitionView)this.reportDocument.getReportDefinition()).getFormatProperties().findParameterField(this.parameterName);
        
        if(this.parameterField == null)
        {
            // The unknown name fills the placeholder of the InvalidParameterName message.
            String[] namePlaceHolder = new String[]
            {
                this.parameterName
            };
            throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
            		DataEngineResources.getFactory(), "InvalidParameterName", namePlaceHolder);
        }
        
        // Each call resolves the state afresh from the parent document's view state; execute and
        // redo repeat this lookup.
        DataSourceParameters state = getParameterState();
        ParameterValue parValue = state.getParameterValue(this.parameterField);
        // If the field has no entry yet, an empty one is created and registered, so later
        // getParameterValue calls in execute and redo find it.
        if(parValue == null)
        {
        	parValue = new ParameterValue(this.parameterField);
        	state.addParameterValue(parValue);
        }
        // The count is read once, before copying, so currentValues receives exactly the values
        // present at this moment.
        int count = parValue.getValueCount();
        
        for(int i = 0; i < count; i++)
        {
            // save a shallow copy
            this.currentValues.add(parValue.getValue(i));
        }   
        
    	// The closing log entry is written only after the snapshot is complete.
    	if(logger.isEnabledFor(DEBUG_LEVEL)){
    		CommandLogger.logExecution(
    				logger, DEBUG_LEVEL, commandName, this, false, this.reportDocument);
    	}

    }

    /**
     * Runs before execute: tryExecute locates the field and records its present values.
     */
    protected void prepare() throws CrystalException
    {
        // Running tryExecute here means the field is resolved and the old values saved before
        // execute changes anything.
        tryExecute();
    }

    /**
     * @see com.dranetor.reports.dataengine.DatabaseCommand#execute()
     */
    protected void execute() throws CrystalException
    {
        // Validation runs before the entry is touched, so a rejected list throws while the old
        // values are still in place.
        validateNewValues();

        DataSourceParameters state = getParameterState();
        ParameterValue parValue = state.getParameterValue(this.parameterField);
        // Passing false selects newValues; the entry is cleared and refilled from them.
        applyValues(parValue, false);

		// The provider is the parameter state of the parent document's DataSourceManager, which is
		// a different object from the DataSourceParameters edited above.
		ParameterValueProvider provider = (ParameterValueProvider)((DataSourceManager)this.reportDocument.getParentDocument().
            	getDocumentProvider()).getParameterState();

		// need to set modified bit
		provider.setModified(true);
		// The field's value is removed from the provider after the modified flag is set; the
		// changed values live in the view state's parameter node.
		provider.removeValue(this.parameterField);
    }

    /**
     * @see DatabaseCommand#isUndoable()
     */
    public boolean isUndoable()
    {
         // Always true, so the command is treated as reversible.
         return true;
    }

    /**
     * @see DatabaseCommand#redo()
     */
    protected void redo()
    {
        // Writes back the snapshot from tryExecute. If the field held nothing then, the entry ends
        // up empty.
        DataSourceParameters state = getParameterState();
        ParameterValue parValue = state.getParameterValue(this.parameterField);
        applyValues(parValue, true);
    }

    /**
     * Gets the parameter state.
     */
    private DataSourceParameters getParameterState()
    {
        // get the data source manager of the parent document
        DataSourceManager dsMgr = (DataSourceManager)this.reportDocument.getParentDocument().
            	getDocumentProvider();

        // The view starts as null. If getViewState throws, the error is logged and the assertion
        // is checked with false instead of the exception being rethrown.
        ViewState view = null;
        try
        {
            // The view state is requested for the parent document, not for this report document.
            view = dsMgr.getViewStateManager().getViewState(this.reportDocument.getParentDocument(), true, true);
        }
		catch (DataEngineException e)
		{
			logger.error("ViewState could not be created");
			com.dranetor.reports.common.CommonUtil.Assert.check(false);
		}


        // the view state must exist
        if(view == null)
            com.dranetor.reports.common.CommonUtil.Assert.check(false);

        // The DataSourceParameters returned is the node for this report document within the view's
        // state tree.
        CrossTabDataState state = view.getState();
		DataSourceParameters parameters = state.findNode(this.reportDocument);
        return parameters;
    }
    
    /**
     * Applies either the saved current values or the new values to the specified parameter value.
     */
    private void applyValues(ParameterValue parameter, boolean restoreCurrentValues)
    {
    	// true selects the saved snapshot (redo) and false selects the caller's list (execute).
    	List values = (restoreCurrentValues ? this.currentValues : this.newValues);
    	
    	// Clearing first means the entry ends up holding exactly the chosen list; an empty list
    	// leaves it with no values.
    	parameter.clearValues();
    	
    	if (values.size() == 0)
    	{
    		return;
    	}
    	
    	// if the list holds no null, then apply each item in the list
    	if (!values.contains(null))
    	{
    	    Iterator iterator = values.iterator();
    	    while(iterator.hasNext())
    	    {
    	    	FieldValue value = (FieldValue)iterator.next();
    	    	parameter.addValue(value);
    	    }
    	}
    	else // ('Null' specified)
    	{
    		// just add a single null value
    		parameter.addValue(null);
    	}
    }

    /**
     * Helper method to check for the following:
     * <p>
     * - value types in the list are all of the same type and supported
     * - only allows multiple values if field supports it
     * - only allows range value if field supports it
     * - only allows discrete value if field supports it
     * - if field has custom values, ensure that values are from the list
     * - if field has range info for min/max, range info is obeyed
     * - validates numeric based values
     * - validates editmasks
     */
    private void validateNewValues() throws ReportDefinitionException
    {
        // If the list is empty, then it's basically the same as null
        if(this.newValues.size() == 0)
        {
            // An empty list skips every check; create never builds such a command, and an empty
            // snapshot is never validated.
            return;
        }
        
		// When any null is present, only nullability is checked: the non-null values next to it
		// are neither validated nor stored.
		if (this.newValues.contains(null))
		{
		    // null is only allowed if the field is nullable
		    if(!this.parameterField.isNullable2())
		    {
		        String[] namePlaceHolder = new String[]
		        {
		            this.parameterField.getName()
		        };
		        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
		        		DataEngineResources.getFactory(), 
		        		"CannotAssignNullParameterValue", 
		        		namePlaceHolder);
		    }
	    }
		else
		{
	        // if the parameter does not allow multiple values, then list cannot have
	        // more than one item
	        if(this.newValues.size() > 1 && !this.parameterField.allowsMultipleValues())
	        {
	            // Reached, for example, when two values are given for a field that does not allow
	            // multiple values.
	            String[] namePlaceHolder = new String[]
			    {
			    	this.parameterField.getName()
		    	};
	            throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
	            		DataEngineResources.getFactory(), 
	            		"MultipleParameterValuesNotAllowed",
	            		namePlaceHolder);
	        }

	        // Each value's base type is compared with this by reference (!=), so for a range value
	        // its base type has to match the field's type.
	        ValueType fieldValueType = this.parameterField.getType().toValueType();

	        Iterator fieldValues = newValues.iterator();

	        while(fieldValues.hasNext())
	        {
	            // Every item is cast to FieldValue; an item of another class throws
	            // ClassCastException.
	            FieldValue next = (FieldValue)fieldValues.next();

	            // make sure field value type == field type
	            if(next.getValueType().getBaseType() != fieldValueType)
	            {
	                String[] namePlaceHolder = new String[]
	                {
	                	this.parameterField.getName(),
	                	this.parameterField.getType().toString()
	                };
	                throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
	                		DataEngineResources.getFactory(),
	                		"ParameterValueTypeMismatch", 
	                		namePlaceHolder);
	            }

	            // The array check runs after the type check, so a mismatched array value reports
	            // ParameterValueTypeMismatch instead.
	            if(next.getValueType().isArray())
	            {
	                throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
	                		DataEngineResources.getFactory(),
	                		"ArrayParameterValuesNotAllowed");
	            }

	            if(next instanceof RangeValue)
	            {
	                // A range is accepted when the field allows either ranges alone or ranges
	                // together with discrete values.
	                if(!this.parameterField.allowsRangeValues() && !this.parameterField.allowsRangeAndDiscreteValues())
	                {
	                    String[] namePlaceHolder = new String[]
	                    {
	                    	this.parameterField.getName()
	                    };
	                    throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
	                    		DataEngineResources.getFactory(),
	                    		"RangeParameterValuesNotAllowed", 
	                    		namePlaceHolder);
	                }

	                // Each endpoint is validated as a single value; a null endpoint passes,
	                // because validateValue returns on null.
	                RangeValue rangeVal = (RangeValue)next;
		            validateValue(this.parameterField, rangeVal.getStartValue());
		            validateValue(this.parameterField, rangeVal.getEndValue());
	            }
	            else // FieldValue (or subclass), not range value
	            {
	                // A non-range value is accepted when the field allows discrete values alone or
	                // together with ranges.
	                if(!this.parameterField.allowsDiscreteValues() && !this.parameterField.allowsRangeAndDiscreteValues())
	                {
	                    String[] namePlaceHolder = new String[]
	                    {
	                    	this.parameterField.getName()
	                    };
	                    throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
	                    		DataEngineResources.getFactory(),
	                    		"DiscreteParameterValuesNotAllowed", 
	                    		namePlaceHolder);
	                }

	                validateValue(this.parameterField, next);
	            }
	        }
		}
    }
    
    /**
     * Checks one non-range value in the first matching branch only: pick list, numeric limits,
     * string mask or length, then date, time or datetime limits. A pick-list field therefore skips
     * all limit checks, and a value of any other type passes unchecked.
     */
    private void validateValue(ParameterFieldDefinition parameterField, FieldValue value) 
        throws ReportDefinitionException
    {
        try
        {
            // Null reaches here only as an open range endpoint and is accepted.
            if(value == null)
                return;
    
            if(parameterField.isPickListOnly())
            {
                boolean customFound = false;
                // The value must equal one of the field's default values by equals; for example,
                // with defaults 1, 2 and 3 the value 4 fails.
                for(int i = 0; i < parameterField.getDefaultValueCount(); ++i)
                {
                    if(value.equals(parameterField.getDefaultValue(i)))
                    {
                        customFound = true;
                        break;
                    }
                }
    
                // check if found
                if(!customFound)
                {
                    String[] namePlaceHolder = new String[]
                    {
                    	parameterField.getName()
                    };
                    throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                    		DataEngineResources.getFactory(),
                    		"ParameterCustomValuesNotAllowed", 
                    		namePlaceHolder);
                }
            }
            else if(value instanceof NumericValue)
            {
                // Numeric limits are applied only when the field declares range limits.
                if(parameterField.hasRangeLimits())
                {
                    NumericValue minVal = parameterField.getMinNumericValue();
                    NumericValue maxVal = parameterField.getMaxNumericValue();
    
                    ValueValidator rangeCheck = null;
                    // If either bound is a NumberValue, both are cast to NumberValue; otherwise
                    // both are treated as CurrencyValue.
                    if(minVal instanceof NumberValue || maxVal instanceof NumberValue)
                        rangeCheck = ValueValidator.forRange((NumberValue)minVal, (NumberValue)maxVal);
                    else
                        rangeCheck = ValueValidator.forRange((CurrencyValue)minVal, (CurrencyValue)maxVal);
    
                    // check range
                    if(!rangeCheck.isValid(value))
                    {
                        // String.valueOf turns a null bound into the text "null" in the message.
                        String[] placeHolders = new String[]
                        {
                        	parameterField.getName(),
                        	String.valueOf(minVal),
                        	String.valueOf(maxVal)
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"ValueMustBeInRange", 
                        		placeHolders);
                    }
                }
            }
            else if(value instanceof StringValue)
            {
                // A non-empty edit mask takes precedence, so a string is then never checked
                // against the length limits.
                String editMask = parameterField.getEditMask();
                if(editMask != null && editMask.length() > 0)
                {
                    ValueValidator editMaskCheck = ValueValidator.forEditMask(editMask);
    
                    // check edit mask
                    if(!editMaskCheck.isValid(value))
                    {
                        String[] namePlaceHolder = new String[]
                        {
                        	parameterField.getName()
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"ParameterValueFailedEditMask", 
                        		namePlaceHolder);
                    }
                }
                else if (parameterField.hasRangeLimits())
                {
                    // For strings, the numeric minimum and maximum act as length bounds, and the
                    // message key reports them as a length range.
                    NumericValue minVal = parameterField.getMinNumericValue();
                    NumericValue maxVal = parameterField.getMaxNumericValue();
    
                    ValueValidator rangeCheck = ValueValidator.forLengthRange((NumberValue)minVal, (NumberValue)maxVal);
    
                    if(!rangeCheck.isValid(value))
                    {
                        String[] placeHolders = new String[]
                        {
                        	parameterField.getName(),
                        	String.valueOf(minVal),
                        	String.valueOf(maxVal)
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"MinMaxLengthOnField", 
                        		placeHolders);
                    }
                }			
            }
            else if(value instanceof DateValue)
            {
                if(parameterField.hasRangeLimits())
                {
                    // The date bounds come from their own getters, separate from the numeric ones
                    // used above.
                    DateValue minVal = parameterField.getMinDateValue();
                    DateValue maxVal = parameterField.getMaxDateValue();
    
                    ValueValidator rangeCheck = ValueValidator.forRange(minVal, maxVal);
    
                    if(!rangeCheck.isValid(value))
                    {
                        String[] namePlaceHolder = new String[]
                        {
                        	parameterField.getName(),
                        	String.valueOf(minVal),
                        	String.valueOf(maxVal)
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"ValueMustBeInRange", 
                        		namePlaceHolder);
                    }
                }
            }
            else if(value instanceof TimeValue)
            {
                if(parameterField.hasRangeLimits())
                {
                    // The same range check as for dates, applied with the field's time bounds.
                    TimeValue minVal = parameterField.getMinTimeValue();
                    TimeValue maxVal = parameterField.getMaxTimeValue();
    
                    ValueValidator rangeCheck = ValueValidator.forRange(minVal, maxVal);
    
                    if(!rangeCheck.isValid(value))
                    {
                        String[] namePlaceHolder = new String[]
                        {
                        	parameterField.getName(),
                        	String.valueOf(minVal),
                        	String.valueOf(maxVal)
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"ValueMustBeInRange", 
                        		namePlaceHolder);
                    }
                }
            }
            else if(value instanceof DateTimeValue)
            {
                if(parameterField.hasRangeLimits())
                {
                    // The same range check, applied with the field's datetime bounds.
                    DateTimeValue minVal = parameterField.getMinDateTimeValue();
                    DateTimeValue maxVal = parameterField.getMaxDateTimeValue();
    
                    ValueValidator rangeCheck = ValueValidator.forRange(minVal, maxVal);
    
                    if(!rangeCheck.isValid(value))
                    {
                        String[] namePlaceHolder = new String[]
                        {
                        	parameterField.getName(),
                        	String.valueOf(minVal),
                        	String.valueOf(maxVal)
                        };
                        throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(
                        		DataEngineResources.getFactory(),
                        		"ValueMustBeInRange", 
                        		namePlaceHolder);
                    }
                }
            }
        }
        catch(InvalidArgumentException e)
        {
            // Any InvalidArgumentException raised while checking is wrapped, so callers only ever
            // see ReportDefinitionException.
            throw new com.dranetor.reports.reportdefinition.ReportDefinitionException(e);
        }
    }
    
}
