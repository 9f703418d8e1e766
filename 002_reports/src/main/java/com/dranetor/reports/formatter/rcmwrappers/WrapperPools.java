/*
 * Holds a single, eagerly built set of object pools, created when the class is initialised and
 * reached through getInstance. Each pool is a final field, so every getter returns the same pool
 * object on each call. Typed wrappers, fonts, areas, sections and formatted content each get their
 * own pool. Field definition wrappers get nine pools of one type, one per kind of field. All
 * getters except getInstance are package-private, so only classes of this package reach the pools.
 */
package com.dranetor.reports.formatter.rcmwrappers;

/**
 * The one set of pools of the property wrappers (fonts, adornments, typed field formats, areas).
 * Wrappers take their pool from here when they are made and return to it when recycled.
 */
public class WrapperPools {
	/**
	 * Built during class initialisation; with the private constructor it is the only instance.
	 */
	private static final WrapperPools INSTANCE = new WrapperPools();

	private final BooleanWrapper.BooleanWrapperPool booleanWrapperPool = new BooleanWrapper.BooleanWrapperPool();
	private final DateWrapper.DateWrapperPool dateWrapperPool = new DateWrapper.DateWrapperPool();
	private final DateTimeWrapper.DateTimeWrapperPool dateTimeWrapperPool = new DateTimeWrapper.DateTimeWrapperPool();
	private final TimeWrapper.TimeWrapperPool timeWrapperPool = new TimeWrapper.TimeWrapperPool();
	private final StringWrapper.StringWrapperPool stringWrapperPool = new StringWrapper.StringWrapperPool();
	private final FontWrapper.FontWrapperPool fontWrapperPool = new FontWrapper.FontWrapperPool();
	private final AreaObject.AreaObjectPool areaObjectPool = new AreaObject.AreaObjectPool();
	private final SectionObject.SectionObjectPool sectionObjectPool = new SectionObject.SectionObjectPool();
	private final FormattedContent.FormattedContentPool formattedContentPool = new FormattedContent.FormattedContentPool();
	// one pool per kind of field
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool databaseFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	/**
	 * These nine fields share a type, but each is its own pool object, so wrappers of one field
	 * kind are pooled apart from another kind's as long as each wrapper is released to the pool it
	 * came from.
	 */
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool fieldDefinitionPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool groupNameFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool groupNameField2Pool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool parameterFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool specialVarFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool sqlExpressionFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool summaryField2Pool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();
	private final FieldDefinitionWrapper.FieldDefinitionWrapperPool runningTotalFieldPool = new FieldDefinitionWrapper.FieldDefinitionWrapperPool();

	/**
	 * Private so INSTANCE stays the only one; the pools are built by the field initialisers, not
	 * here.
	 */
	private WrapperPools() {
	}

	public static WrapperPools getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the field itself, so every caller shares this one pool.
	 */
	BooleanWrapper.BooleanWrapperPool getBooleanWrapperPool() {
		return booleanWrapperPool;
	}

	DateWrapper.DateWrapperPool getDateWrapperPool() {
		return dateWrapperPool;
	}

	DateTimeWrapper.DateTimeWrapperPool getDateTimeWrapperPool() {
		return dateTimeWrapperPool;
	}

	TimeWrapper.TimeWrapperPool getTimeWrapperPool() {
		return timeWrapperPool;
	}

	StringWrapper.StringWrapperPool getStringWrapperPool() {
		return stringWrapperPool;
	}

	FontWrapper.FontWrapperPool getFontWrapperPool() {
		return fontWrapperPool;
	}

	AreaObject.AreaObjectPool getAreaObjectPool() {
		return areaObjectPool;
	}

	SectionObject.SectionObjectPool getSectionObjectPool() {
		return sectionObjectPool;
	}

	FormattedContent.FormattedContentPool getFormattedContentPool() {
		return formattedContentPool;
	}

	/**
	 * The getter a caller picks decides which field-kind pool a wrapper is drawn from; using
	 * another kind's getter draws from that kind's pool instead.
	 */
	FieldDefinitionWrapper.FieldDefinitionWrapperPool getDatabaseFieldPool() {
		return databaseFieldPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getFieldDefinitionPool() {
		return fieldDefinitionPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getGroupNameFieldPool() {
		return groupNameFieldPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getGroupNameField2Pool() {
		return groupNameField2Pool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getParameterFieldPool() {
		return parameterFieldPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getSpecialVarFieldPool() {
		return specialVarFieldPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getSqlExpressionFieldPool() {
		return sqlExpressionFieldPool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getSummaryField2Pool() {
		return summaryField2Pool;
	}

	FieldDefinitionWrapper.FieldDefinitionWrapperPool getRunningTotalFieldPool() {
		return runningTotalFieldPool;
	}
}
