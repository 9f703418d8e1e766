/*
 * A cloneable database model. Its tables can be read and set, and its table joins can only be set.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IDatabase extends IClone {
	Tables getTables();

	void setTables(Tables tables);

	void setTableJoins(TableJoins tableJoins);
}
