package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.TableType;
import com.dranetor.reports.queryengine.FieldKind;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.datainterface.ConnectionPropertyAccessor;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.sdk.occa.report.data.CommandTable;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.Database;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoins;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Iterator;
import java.util.List;

/**
 * Helper routines used for the IDatabase and ITable object generation.
 */
public class DatabaseConverter extends BaseChartConverter
{
	/**
	 * Creates an IDatabase converter.
	 * @param def The RPT definition
	 * @return the IDatabase converter object
	 */
	public static DatabaseConverter create(ReportDocument def)
	{
		return new DatabaseConverter(def);
	}

	/**
	 * Constructs an converter based on an RPT object.
	 * @param def The RPT definition
	 */
	private DatabaseConverter(ReportDocument def)
	{
		super(def);
	}

	/**
	 * Converts the RPT database definition to the SDK's representation (IDatabase)
	 * @return The IDatabase object
	 */
	IDatabase getDatabase() throws CrystalException
	{
		IDatabase database = new Database();
		com.dranetor.reports.reportdefinition.datainterface.DataInterface dataDef = definition.getReportDefinition().getDataInterface();
		// Tables must be set before joins, because getTableJoins looks up source and target tables
		// by alias in database.getTables().
		database.setTables(getTables(dataDef));
		database.setTableJoins(getTableJoins(dataDef, database));
		return database;
	}

	/**
	 * Converts the RPT Table definition to the SDK's representation (ITable)
	 * @return The ITable object
	 */
	public ITable toTable(QueryTable tableElement) throws CrystalException
	{
		com.dranetor.reports.reportdefinition.datainterface.DataInterface dataDef = definition.getReportDefinition().getDataInterface();

		ITable table = null;
		// STORED_PROCEDURE becomes a Procedure, and COMMAND becomes a CommandTable that holds its
		// command text. Every other kind becomes a plain Table with no parameters.
		if(tableElement.getTableType() == TableType.COMMAND || tableElement.getTableType() == TableType.STORED_PROCEDURE)
		{
			// Store Procedure
			if(tableElement.getTableType() == TableType.STORED_PROCEDURE)
			{
				Procedure proc = new Procedure();
				table = proc;
			}
			else
			{
				CommandTable commandTable = new CommandTable();
				commandTable.setCommandText(tableElement.getCommandText());
				table = commandTable;
			}

			com.dranetor.reports.common.collections.FieldSet storeProcSPs = tableElement.getParameterFields();
			// Parameters are attached only when the list is non-empty. Of those, only entries
			// whose getKind() is FieldKind.COMMAND_PARAMETER are kept, so a list with none of them
			// still sets an empty Fields.
			if(storeProcSPs.size() > 0)
			{
				Fields procParams = new Fields();
				for(int i = 0; i < storeProcSPs.size(); i++)
				{
					com.dranetor.reports.queryengine.TableField queryParam = (com.dranetor.reports.queryengine.TableField)storeProcSPs.get(i);
					if(queryParam.getKind() == FieldKind.COMMAND_PARAMETER)
					{
						ParameterField myPF = new ParameterField();
						myPF.setName(queryParam.getName());
						myPF.setDescription(queryParam.getName());
						myPF.setType(ReportTypeConverter.toFieldValueType(queryParam.getValueType()));
						myPF.setParameterType(ParameterFieldType.storedProcedureParameter);
						myPF.setAllowNullValue(queryParam.isNullable());
						myPF.setAllowMultiValue(queryParam.isMultiValue());
						
						// Set the default value
						if(queryParam.getDefaultValue() != null)
						{
							// A single default value is converted with an empty name and the
							// definition's getTimeZone() setting.
							IValue defaultValue = ParameterFieldConverter.toParameterValue(queryParam.getDefaultValue(), "", definition.getTimeZone());
							Values defaultValues = new Values();
							defaultValues.add(defaultValue);
							myPF.setDefaultValues(defaultValues);
						}
				
						procParams.add(myPF);
					}
				}
				((Procedure)table).setParameters(procParams);
			}
		}
		else
		{
			table = new Table();
		}

		table.setAlias(tableElement.getAlias());
		table.setName(tableElement.getName());
		table.setQualifiedName(tableElement.getQualifiedName());
		table.setDescription(tableElement.getDescription());
		IConnectionInfo conninfo = new ConnectionInfo();
		conninfo.setKind(ConnectionInfoKind.SQL);

		PropertyBag connPropBag = new PropertyBag();

		int tbIndex;
		StringBuffer databaseDLL = new StringBuffer();
		StringBuffer connectServer = new StringBuffer();
		StringBuffer connectDBName = new StringBuffer();
		StringBuffer connectUID = new StringBuffer();
		StringBuffer connectPWD = new StringBuffer();
		StringBuffer dataDefDirConnect = new StringBuffer();
		// tbIndex locates this table in dataDef, and dataDef.a fills the buffers below for that
		// index.
		tbIndex = dataDef.indexOfTable(tableElement);
		com.dranetor.reports.common.CommonUtil.Assert.check(tbIndex >= 0);
		dataDef.getTableSql(tbIndex, databaseDLL, connectServer, connectDBName, connectUID, connectPWD, dataDefDirConnect);
		connPropBag.put("Database DLL", databaseDLL.toString());
		// Server type, server name and database name are stored only when non-empty. Database DLL
		// is always stored, even when it is empty.
		if(tableElement.getConnection().getDllName().length() > 0)
		{
			connPropBag.put("Server Type", tableElement.getConnection().getDllName());
		}
		if(connectServer.length() > 0)
		{
			connPropBag.put("Server Name", connectServer.toString());
		}
		if(connectDBName.length() > 0)
		{
			connPropBag.put("Database Name", connectDBName.toString());
		}
		ConnectionPropertyAccessor propertyReader = new ConnectionPropertyAccessor(dataDef, tableElement.getConnection());
		// Each connection property is stored under its own name. String and boolean values keep
		// their type, other values are stored as text, and null becomes an empty string.
		for(Iterator j = propertyReader.getParameters().iterator(); j.hasNext(); )
		{
			QueryParameter qcp = (QueryParameter)j.next();
			// A property that throws QueryEngineException is skipped, and the remaining properties are still copied.
			try
			{
				com.dranetor.reports.common.value.FieldValue value = qcp.getValue();
				// For "Java ResultSet", matched ignoring case, getObject() is stored in place of the
				// property value.
				if("Java ResultSet".equalsIgnoreCase(qcp.getName()))
				{
					connPropBag.put(qcp.getName(), qcp.getObject());
				}
				else 
				{
					if(value instanceof StringValue)
					{
						connPropBag.put(qcp.getName(), ((StringValue)value).getString());
					}
					else if(value instanceof BooleanValue)
					{
						connPropBag.putBooleanValue(qcp.getName(), ((BooleanValue)value).getBoolean());
					}
					else
					{
						connPropBag.put(qcp.getName(), (value == null) ? "" : value.toString());
					}
				}
			}
			catch(QueryEngineException qe)
			{
				//to do nothing
			}
		}

		// "URI" is added only when the directory connect string is non-empty and neither
		// "Connection URL" nor "Database Class Name" came from the properties, so it never
		// replaces them.
		if(connPropBag.get("Connection URL") == null && connPropBag.get("Database Class Name") == null &&
			dataDefDirConnect.length() > 0)
			connPropBag.put("URI", dataDefDirConnect.toString());

		conninfo.setAttributes(connPropBag);

    	// User name and password are kept on the connection info, not in the attribute bag.
    	conninfo.setUserName(connectUID.toString());
    	conninfo.setPassword(connectPWD.toString());
		table.setConnectionInfo(conninfo);

		//
		// add DBFields
		//
		com.dranetor.reports.common.collections.FieldSet dbFields = tableElement.getFields();
		Fields fields = new Fields();
		DatabaseFieldConverter dbFieldConverter = DatabaseFieldConverter.create(definition);
		// Each database field adds one data field, in the table's order.
		for(Iterator it = dbFields.iterator(); it.hasNext(); )
		{
			RecordField field = (RecordField)it.next();
			fields.add(dbFieldConverter.toDBField(field));
		}
		table.setDataFields(fields);
		return table;
	}

	/**
	 * Converts the list of database tables to a Tables collection.
	 */
	private Tables getTables(com.dranetor.reports.reportdefinition.datainterface.DataInterface dataDef) throws CrystalException
	{
		// Tables keep the order in which dataDef returns them.
		List tables = dataDef.getTables(false);
		Tables t = new Tables();
		for(int i = 0; i < tables.size(); i++)
		{
			t.add(toTable((QueryTable)tables.get(i)));
		}
		return t;
	}

	/**
	 * Converts the RPT table joins to a TableJoins collection.
	 */
	private TableJoins getTableJoins(com.dranetor.reports.reportdefinition.datainterface.DataInterface dataDef, IDatabase database) throws CrystalException
	{
		TableJoins tableJoins = new TableJoins();
		List crTableJoins = dataDef.getLinks();
		// With no joins, the result is an empty TableJoins.
		if(crTableJoins.size() <= 0)
		{
			return tableJoins;
		}
		for(int i = 0; i < crTableJoins.size(); i++)
		{
			DataLink crTableJoin = (DataLink)crTableJoins.get(i);
			// init fieldLink
			IFieldLink fieldLink = new FieldLink();
			// find source field

			String srcAlias = crTableJoin.getSourceField().getSource().getAlias();
			// The alias must name a table already converted by getTables. A join field not found
			// by its short name throws FieldNotFound with the field's getFullName() text.
			ITable srcTable = database.getTables().findTableByAlias(srcAlias);
			com.dranetor.reports.common.CommonUtil.Assert.check(srcTable != null);

			IField srcField = srcTable.getDataFields().findField(crTableJoin.getSourceField().getShortName(), FieldDisplayNameType.shortName, locale);
			if(srcField == null)
			{
				String param[] = new String[1];
				param[0] = crTableJoin.getSourceField().getFullName();
				throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", param);
			}
			fieldLink.setFromField(srcField);

			// dest field
			String destAlias =crTableJoin.getTargetField().getSource().getAlias();
			ITable destTable = database.getTables().findTableByAlias(destAlias);
			com.dranetor.reports.common.CommonUtil.Assert.check(destTable != null);

			IField destField = destTable.getDataFields().findField(crTableJoin.getTargetField().getShortName(), FieldDisplayNameType.shortName, locale);
			if(destField == null)
			{
				String param[] = new String[1];
				param[0] = crTableJoin.getTargetField().getFullName();
				throw new SdkException(SdkMessages.getInstance(), "FieldNotFound", param);
			}
			fieldLink.setToField(destField);

			// Operator
			fieldLink.setLinkOperator(ReportTypeConverter.toFieldLinkOperator(crTableJoin.getFieldLinkOperator()));

			// Links between the same source and target aliases share one TableJoin. The first link
			// sets its enforce flag and join operator, and later links only add field links. For
			// example, two links from A to B give one TableJoin with two FieldLinks.
			int tjIndex = tableJoins.find(srcAlias, destAlias, false);
			if(tjIndex >= 0)
			{ // tableJoin exists
				ITableJoin sdkTableJoin = tableJoins.get(tjIndex);
				sdkTableJoin.getFieldLinks().add(fieldLink);
			}
			else
			{
				ITableJoin sdkTableJoin = new TableJoin();
				sdkTableJoin.setSourceTableAlias(srcAlias);
				sdkTableJoin.setTargetTableAlias(destAlias);

				// use enforced
				sdkTableJoin.setEnforceJoin(ReportTypeConverter.toTableJoinEnforced(crTableJoin.getJoinEnforcement()));

				// Operator  compare and joinOperator
				sdkTableJoin.setJoinOperator(ReportTypeConverter.toTableJoinOperator(crTableJoin.getJoinOperator()));

				FieldLinks links = new FieldLinks();
				links.add(fieldLink);
				sdkTableJoin.setFieldLinks(links);

				tableJoins.add(sdkTableJoin);
			}
		}
		return tableJoins;
	}
}
