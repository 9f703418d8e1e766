package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The tables a report reads its records from; a new database has none.
 */
public class Database extends ModelObject implements IDatabase {
	private TableJoins m_TableJoins = new TableJoins();
	private Tables m_Tables = new Tables();

	public Tables getTables() {
		return m_Tables;
	}

	public void setTableJoins(TableJoins tableJoins) {
		m_TableJoins = tableJoins;
	}

	public void setTables(Tables tables) {
		m_Tables = tables;
	}
}
