/*
 * Undoable command that sets one property of an existing data connection. create accepts a
 * FieldValue for any supported property; createWithObject accepts any object, but only for the
 * property set, the attributes or a data-object property. prepare builds a property accessor for
 * the connection and saves the property's current value, reading it in a way chosen by the
 * property. execute and undo both pass through applyValue, so undo writes the saved value along
 * the same path as the new one. Most of its branches use the accessor from prepare, which
 * therefore has to run first.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.JavaResultSetSource;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

/**
 * Set a property in a previously obtained DataConnection.
 * 
 * @see #create
 * @see ConnectionPropertyAccessor
 */
public class SetDataConnectionPropertyCommand extends ReportCommand
{

	private static String COMMAND_NAME  = "SetDataConnectionPropertyCommand";
	
	/// <summary>Tracing support</summary>
	private static Logger log =  Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
			
    /**
     * Creates the command for setting a FieldValue property
     */
	public static ReportCommand create(ReportDocument document, DataConnection dataConnection,
	        DataConnectionProperty property, FieldValue value) throws InvalidArgumentException
	{
		// The argument strings are only built when the command log level is enabled.
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			String conInfo = "connection=" + dataConnection;
			String propInfo = "property=" + property;
			String valInfo = "value=" + value;
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, new Object[] {conInfo, propInfo, valInfo});
		}

		// Any null argument trips the debug assertion and is then refused, so no command is
		// created.
		if (document == null || dataConnection == null || property == null || value == null)
		{
			CommonUtil.Assert.isTrue(false);
			throw new InvalidArgumentException();
		}
		
		// Check that the property is of correct type!
		if (value instanceof FieldValue)
		{
			// Only property ids accepted by DataConnectionProperty.isSupported get a command;
			// others are refused with the invalid value message.
			if (!DataConnectionProperty.isSupported(property.getId()))
			{
				// Bad Arg
				CommonUtil.Assert.isTrue(false);
				throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionPropertyInvalidValueError");
			}
		}
		else
		{
			CommonUtil.Assert.isTrue(false);
			throw new InvalidArgumentException();
		}
		
		SetDataConnectionPropertyCommand command = new SetDataConnectionPropertyCommand(
				document, dataConnection, property, value);

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, true, document, null);
		}

		return command;
	}

	
    /**
     * This variant uses Object as argument type
     */
	public static com.dranetor.reports.reportdefinition.Command createWithObject(ReportDocument document,
			DataConnection connection, DataConnectionProperty property, Object value
			) throws InvalidArgumentException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			String conInfo = "connection=" + connection;
			String propInfo = "property=" + property;
			String valInfo = "value=" + value;
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, new Object[] {conInfo, propInfo, valInfo});
		}
		
		if (document == null || connection == null || property == null|| value == null)
		{
			CommonUtil.Assert.isTrue(false);
			throw new InvalidArgumentException();
		}
		
		// Check that the property is of correct type!
		if ((property == DataConnectionProperty.PROPERTY_SET) || (property == DataConnectionProperty.ATTRIBUTES) || property.isDataObject())
		{
			// The untyped factory is limited to the property set, the attributes and data-object
			// properties, and even those must be supported ids. Any other property is refused with
			// the incorrect property type message.
			if (!DataConnectionProperty.isSupported(property.getId()))
			{
				// Bad Arg
				CommonUtil.Assert.isTrue(false);
				throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionPropertyInvalidValueError");
			}
		}
		else
		{
			// Bad Arg
			CommonUtil.Assert.isTrue(false);
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "DataConnectionIncorrectPropertyTypeError");
		}
		
		SetDataConnectionPropertyCommand command = new SetDataConnectionPropertyCommand(
				document, connection, property, value);

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, true, document, null);
		}

		return command;
	}

	
	
	// Creator's properties
	private DataConnection connection;
	private DataConnectionProperty property;
	
	/**
	 * Created in prepare from the report's data interface and this connection; null until then.
	 */
	private ConnectionPropertyAccessor propertyAccessor;
	/**
	 * The property's toString form, used as the key for string, named and object properties in
	 * both prepare and applyValue.
	 */
	private String propertyName;
	/**
	 * The value given to the factory; from createWithObject it can be any object, including a
	 * java.sql.ResultSet that applyValue wraps.
	 */
	private Object newValue; 
	/**
	 * Saved by prepare and written back by undo; after prepare it can still be null for properties
	 * whose id is outside the empty-string fallback.
	 */
	private Object oldValue; 	// may be null

	

	/**
	 * Constructor
	 */
	private SetDataConnectionPropertyCommand(ReportDocument document,
	        DataConnection dataConnection, DataConnectionProperty property,
	        Object value)
	{
		super(document, COMMAND_NAME);
		
		// These are invariants for this command
		this.connection = dataConnection;
		this.property = property;
		this.propertyName = this.property.toString();
		this.newValue = value;
		
		this.propertyAccessor = null;
	}


	/**
	 * This command can be undone.
	 */
	public boolean canUndo()
	{
    	return true;
	}


	/**
	 * Prepare for the value change
	 */
	protected void prepare() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}		

		// Instantiate the accessor for the connection
		ReportDefinitionView view = (ReportDefinitionView) getDefinition();
		DataInterface dataInterface = view.getDataInterface();
		// A new accessor is built on every prepare call and replaces any earlier one.
		propertyAccessor = new ConnectionPropertyAccessor(dataInterface, connection);
		
		// Remember the old value for undo().
		if (property.equals(DataConnectionProperty.SERVER)
				|| property.equals(DataConnectionProperty.DATABASE)
				|| property.equals(DataConnectionProperty.SCHEMA))
		{
			StringBuffer server = new StringBuffer();
			StringBuffer database = new StringBuffer();
			StringBuffer schema = new StringBuffer();
			StringBuffer owner = new StringBuffer();
			// Server, database and schema are read together by one parseLocation call, which fills
			// all four buffers; only the buffer matching the property becomes the old value.
			propertyAccessor.parseLocation(server, database, schema, owner);

			if (property.equals(DataConnectionProperty.SERVER))
				oldValue = StringValue.fromString(server.toString());
			if (property.equals(DataConnectionProperty.DATABASE))
				oldValue = StringValue.fromString(database.toString());
			if (property.equals(DataConnectionProperty.SCHEMA))
				oldValue = StringValue.fromString(schema.toString());
		}
        
		else if (property.equals(DataConnectionProperty.STRING_PROPERTY))
        {
			StringBuffer toReturn = new StringBuffer();
			toReturn.append(propertyAccessor.getProperty(
					propertyName.toString()));

			oldValue = StringValue.fromString(toReturn.toString());
        }

		else if (property.equals(DataConnectionProperty.PASSWORD))
		{
			// the old value is not read back
			oldValue = StringValue.empty;
		}

		else if (property.equals(DataConnectionProperty.USER_ID))
		{
			// The user id is read through the accessor. The connection name and, further on, the
			// library and database names are read from the connection itself, matching where
			// applyValue writes them.
			String toReturn = propertyAccessor.getUserId();

			oldValue = StringValue.fromString(toReturn);
		}
		
		else if (property.equals(DataConnectionProperty.CONNECTION_NAME))
		{
			String toReturn = connection.getName();

			oldValue = StringValue.fromString(toReturn);
		}
        
		else if (property.equals(DataConnectionProperty.PROPERTY_SET))
		{
			oldValue = propertyAccessor.getObjectProperty(DataConnectionProperty.PROPERTY_SET
					.toString());
		}

		else if (property.equals(DataConnectionProperty.RAW_PROPERTY))
		{
		    oldValue = StringValue.fromString(propertyAccessor.getProperty(DataConnectionProperty.RAW_PROPERTY
		            .toString()));
		}
        else if (property.equals(DataConnectionProperty.TYPED_PROPERTY))
		{
		    // Look up the plain value first, then the object value.
		    oldValue = propertyAccessor.getProperty(property.toString());
		    // Falls back to the object form only when the plain lookup yields null, so a stored
		    // empty string is kept as is.
		    if (oldValue == null)
		    {
		        oldValue = propertyAccessor.getObjectProperty(property.toString());
		    }
		}
        else if (property.equals(DataConnectionProperty.ATTRIBUTES))
		{
		    oldValue = propertyAccessor.getObjectProperty(DataConnectionProperty.ATTRIBUTES.toString());
		}
        else if (property.equals(DataConnectionProperty.DLL_NAME))
		{
		    oldValue = StringValue.fromString(connection.getDllName());
		}
        else if (property.equals(DataConnectionProperty.DATABASE_NAME))
		{
		    oldValue = StringValue.fromString(connection.getDatabaseName());
		}
        else if (property.isNamed())
		{
		    // Any other named property is read in object form under its name; applyValue writes it
		    // back through the branch for the typed-property id.
		    oldValue = propertyAccessor.getObjectProperty(propertyName);
		}
		else
		{
		    // A property matched by none of the branches has no way to be read, so it trips the
		    // assertion and fails with a load exception.
		    CommonUtil.Assert.isTrue(false);
            throw new ReportLoadException();
		}
	
		// String properties without a value fall back to the empty string
		if (oldValue == null)
		{
			// These ids are among those whose applyValue branches cast the value to StringValue
			// and call getString. The empty string lets undo write them back instead of failing on
			// null; for other ids oldValue can stay null.
			switch (property.getId())
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 8:
					this.oldValue = StringValue.empty;
					break;
			}
		}
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	/**
	 * Applies the new value.
	 */
	protected void execute() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}

		applyValue(newValue);
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}

	
	/**
	 * Sets the value on the connection property; shared by execute() and undo().
	 */
	private void applyValue(Object value) throws CrystalException
	{
		// A named property is set as a typed property under its name, except the driver's library
		// and the database name, which are the connection's own; a pushed result set is handed to
		// the driver as its source.
		if (property == DataConnectionProperty.DLL_NAME)
		{
			// These two are checked by identity before the switch, so they bypass the
			// named-property mapping and write straight to the connection.
			connection.setDllName(((StringValue)value).getString());
			return;
		}
		if (property == DataConnectionProperty.DATABASE_NAME)
		{
			connection.setDatabaseName(((StringValue)value).getString());
			return;
		}
		if (value instanceof java.sql.ResultSet)
		{
			// Wrapped before the switch so that whichever branch receives it gets a
			// JavaResultSetSource, never the raw ResultSet.
			value = new JavaResultSetSource((java.sql.ResultSet)value);
		}
		// The switch key is the typed-property id for every named property and the property's own
		// id otherwise, so two named properties with different ids still take the same branch.
		switch(property.isNamed() ? DataConnectionProperty.TYPED_PROPERTY.getId() : property.getId())
		{
			case 0:
				connection.setName(((StringValue)value).getString());
				break;

			case 1:
				// This branch and the next both store a string under the property's name, since
				// propertyName is the property's toString.
				propertyAccessor.setProperty(propertyName, ((StringValue)value).getString(), false);
				break;
				
			case 8:
				propertyAccessor.setProperty(property.toString(), ((StringValue)value).getString(), 
						false);
				break;
			
			case 2:
				propertyAccessor.setUserId(((StringValue)value).getString());
				break;

			case 3:
				propertyAccessor.setServer(((StringValue)value).getString());
				break;

			case 4:
				propertyAccessor.setDatabase(((StringValue)value).getString());
				break;

			case 5:
				propertyAccessor.setSchema(((StringValue)value).getString());

				break;
			case 6:
				propertyAccessor.setPassword(((StringValue)value).getString());
				break;
				
			case 9:
				// Dispatches on the value's runtime type. StringValue, BooleanValue and
				// NumberValue each go to the matching typed setter, a NumberValue as its long
				// value. Anything else, such as a wrapped result set, is stored as an object.
				if (value instanceof StringValue)
				{
					propertyAccessor.setProperty(propertyName, ((StringValue)value).getString(),
							false);
				}
				else if (value instanceof BooleanValue)
				{
					propertyAccessor.setBooleanProperty(propertyName, (BooleanValue)value);
				}
				else if (value instanceof NumberValue)
				{
					propertyAccessor.setLongProperty(propertyName, ((NumberValue)value).getLong());
				}
				else
				{
					propertyAccessor.setObjectProperty(propertyName, value);
				}
				break;

			case 7:
				// This branch and the next store the value as a whole object under the
				// property-set and attributes keys, whatever propertyName is.
				propertyAccessor.setObjectProperty(DataConnectionProperty.PROPERTY_SET.toString(), value);
				
				break;
				
			case 10:
				propertyAccessor.setObjectProperty(DataConnectionProperty.ATTRIBUTES.toString(), value);
				break;
				
			default:
				// An id with no branch trips the assertion and fails with a load exception, on
				// execute and undo alike.
				CommonUtil.Assert.isTrue(false);
    			throw new ReportLoadException();
		}
	}

	/**
	 * Returns the value saved in prepare().
	 */
	private Object getValue() throws QueryEngineException
	{    
	    return oldValue;
	}


	/**
	 * Undo the value change
	 */
	protected void undo() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}

		// Undo reuses applyValue with the saved value, so that value goes through the same branch
		// choice as execute, including the ResultSet wrapping.
		applyValue(getValue());
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}

}
