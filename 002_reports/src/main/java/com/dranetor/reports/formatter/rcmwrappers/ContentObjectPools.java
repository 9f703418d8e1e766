/*
 * Holds one set of object pools for the whole process, one pool per content object kind, behind a
 * single instance. Each pooled class asks getInstance for its own pool in its private constructor
 * and releases itself to that pool on recycle, so obtain and release for a kind always meet the
 * same free list. Pools start empty, and objects are made only when a pool is asked for one.
 */
package com.dranetor.reports.formatter.rcmwrappers;

/**
 * The one set of pools of the content objects a section hands out (section contents, adornments,
 * numeric formats). Objects take their pool from here when they are made and return to it when
 * recycled.
 */
public class ContentObjectPools {
	/**
	 * Created when the class is initialised; the pools make their objects lazily, so no content
	 * object constructor runs while INSTANCE is still unset.
	 */
	private static final ContentObjectPools INSTANCE = new ContentObjectPools();

	/**
	 * One field per kind, and each pool's createObject makes only its own kind, so the casts in
	 * the pool classes' getObject methods hold.
	 */
	private final AdornmentObject.AdornmentObjectPool adornmentPool = new AdornmentObject.AdornmentObjectPool();
	private final NumericFormatObject.NumericFormatObjectPool numericFormatPool = new NumericFormatObject.NumericFormatObjectPool();
	private final SectionContentObject.SectionContentObjectPool sectionContentPool = new SectionContentObject.SectionContentObjectPool();
	private final NumberFieldObject.NumberFieldObjectPool numberFieldPool = new NumberFieldObject.NumberFieldObjectPool();
	private final SubreportFieldObject.SubreportFieldObjectPool subreportFieldPool = new SubreportFieldObject.SubreportFieldObjectPool();
	private final BooleanFieldObject.BooleanFieldObjectPool booleanFieldPool = new BooleanFieldObject.BooleanFieldObjectPool();
	private final DateFieldObject.DateFieldObjectPool dateFieldPool = new DateFieldObject.DateFieldObjectPool();
	private final TimeFieldObject.TimeFieldObjectPool timeFieldPool = new TimeFieldObject.TimeFieldObjectPool();
	private final StringFieldObject.StringFieldObjectPool stringFieldPool = new StringFieldObject.StringFieldObjectPool();
	private final DateTimeFieldObject.DateTimeFieldObjectPool dateTimeFieldPool = new DateTimeFieldObject.DateTimeFieldObjectPool();
	private final StringTextObject.StringTextObjectPool stringObjectPool = new StringTextObject.StringTextObjectPool();
	private final TextContentObject.TextContentObjectPool textPool = new TextContentObject.TextContentObjectPool();
	private final SubreportObject.SubreportObjectPool subreportPool = new SubreportObject.SubreportObjectPool();
	private final InPlaceSubreportObject.InPlaceSubreportObjectPool inPlaceSubreportPool = new InPlaceSubreportObject.InPlaceSubreportObjectPool();
	private final ChartObject.ChartObjectPool chartPool = new ChartObject.ChartObjectPool();
	private final GraphicObject.GraphicObjectPool graphicPool = new GraphicObject.GraphicObjectPool();
	private final DynamicGraphicObject.DynamicGraphicObjectPool dynamicGraphicPool = new DynamicGraphicObject.DynamicGraphicObjectPool();
	private final GroupSectionObject.GroupSectionObjectPool groupSectionPool = new GroupSectionObject.GroupSectionObjectPool();
	private final BoxObject.BoxObjectPool boxPool = new BoxObject.BoxObjectPool();
	private final LineObject.LineObjectPool linePool = new LineObject.LineObjectPool();

	/**
	 * Private, so INSTANCE is the only set of pools.
	 */
	private ContentObjectPools() {
	}

	/**
	 * Returns the same object on every call; the content object constructors call it to find their
	 * pool.
	 */
	public static ContentObjectPools getInstance() {
		return INSTANCE;
	}

	/**
	 * The getters are package-private, so only classes in this package reach a pool, each through
	 * its own getter.
	 */
	AdornmentObject.AdornmentObjectPool getAdornmentPool() {
		return adornmentPool;
	}

	NumericFormatObject.NumericFormatObjectPool getNumericFormatPool() {
		return numericFormatPool;
	}

	/**
	 * SectionObject takes a section content object from this pool in reset and calls that object's
	 * recycle when the section object itself is recycled.
	 */
	SectionContentObject.SectionContentObjectPool getSectionContentPool() {
		return sectionContentPool;
	}

	NumberFieldObject.NumberFieldObjectPool getNumberFieldPool() {
		return numberFieldPool;
	}

	SubreportFieldObject.SubreportFieldObjectPool getSubreportFieldPool() {
		return subreportFieldPool;
	}

	/**
	 * Read by BooleanFieldObject's constructor once per new instance, not once per init.
	 */
	BooleanFieldObject.BooleanFieldObjectPool getBooleanFieldPool() {
		return booleanFieldPool;
	}

	DateFieldObject.DateFieldObjectPool getDateFieldPool() {
		return dateFieldPool;
	}

	TimeFieldObject.TimeFieldObjectPool getTimeFieldPool() {
		return timeFieldPool;
	}

	StringFieldObject.StringFieldObjectPool getStringFieldPool() {
		return stringFieldPool;
	}

	DateTimeFieldObject.DateTimeFieldObjectPool getDateTimeFieldPool() {
		return dateTimeFieldPool;
	}

	StringTextObject.StringTextObjectPool getStringObjectPool() {
		return stringObjectPool;
	}

	TextContentObject.TextContentObjectPool getTextPool() {
		return textPool;
	}

	SubreportObject.SubreportObjectPool getSubreportPool() {
		return subreportPool;
	}

	InPlaceSubreportObject.InPlaceSubreportObjectPool getInPlaceSubreportPool() {
		return inPlaceSubreportPool;
	}

	ChartObject.ChartObjectPool getChartPool() {
		return chartPool;
	}

	GraphicObject.GraphicObjectPool getGraphicPool() {
		return graphicPool;
	}

	DynamicGraphicObject.DynamicGraphicObjectPool getDynamicGraphicPool() {
		return dynamicGraphicPool;
	}

	GroupSectionObject.GroupSectionObjectPool getGroupSectionPool() {
		return groupSectionPool;
	}

	BoxObject.BoxObjectPool getBoxPool() {
		return boxPool;
	}

	LineObject.LineObjectPool getLinePool() {
		return linePool;
	}
}
