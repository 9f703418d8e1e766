package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

/**
 * The field a record content object shows (a database field, formula, group name, parameter,
 * special, SQL expression, summary or running total field). Each kind has its own pool; a
 * wrapper goes back to the pool it came from.
 */
class FieldDefinitionWrapper extends ContentObjectBase implements IRCMFieldDefinition {
	private final FieldDefinitionWrapperPool pool;
	private FieldDefinition2 field;

	private FieldDefinitionWrapper(FieldDefinitionWrapperPool pool) {
		this.pool = pool;
	}

	FieldDefinitionWrapper reset(FieldDefinition2 field) {
		this.field = field;
		return this;
	}

	protected void recycle() {
		field = null;
		pool.release(this);
	}

	/** A pool of field wrappers of one kind. */
	static class FieldDefinitionWrapperPool extends ObjectPool {
		protected ContentObjectBase newInstance() {
			return new FieldDefinitionWrapper(this);
		}

		FieldDefinitionWrapper acquire() {
			return (FieldDefinitionWrapper) super.obtainObject();
		}

		void release(FieldDefinitionWrapper wrapper) {
			super.releaseObject(wrapper);
		}
	}
}
