package com.dranetor.reports.formatter.rcmwrappers;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.formatter.sectionformatter.ReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;

/**
 * A section instance of an area of a record: its content (the formatted section and the objects
 * in it) is the section content object made for it; a template section, when set, gives the
 * children their templates.
 */
class SectionObject extends AbstractSectionObject {
	private final SectionObjectPool pool;
	private final SectionContentObject.SectionContentObjectPool contentPool;
	private SectionContentObject content;
	private SectionObject template;

	private SectionObject() {
		pool = WrapperPools.getInstance().getSectionObjectPool();
		contentPool = ContentObjectPools.getInstance().getSectionContentPool();
	}

	/** Wraps the section instance; its section is formatted here. */
	SectionObject reset(ReportSection section, FormatContext context) {
		super.reset(context);
		template = null;
		try {
			content = (SectionContentObject) contentPool.getObject().init((SectionContext) context, section.getFormattedSection());
		} catch (CrystalException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	void setTemplate(SectionObject template) {
		this.template = template;
	}

	/** Drops the template (the children take theirs from it only when they are made). */
	void resetChildren() {
		template = null;
	}

	public int getContainedObjectCount() throws CrystalException {
		return content.getContainedObjectCount();
	}

	public IRCMContentObject getContainedObject(int index) {
		return content.getContainedObject(index);
	}

	protected com.dranetor.reports.reportdefinition.ReportSection getSection() {
		return content.getSection();
	}

	protected FormattedSectionObject getObjectFormatter() throws CrystalException {
		return content.getObjectFormatter();
	}

	public boolean suppressed() {
		return content.suppressed();
	}

	public boolean canGrow() {
		return content.canGrow();
	}

	public int getContainerLevelObjectCount() throws CrystalException {
		return content.getContainerLevelObjectCount();
	}

	public IRCMContentObject getContainerLevelObject(int index) throws CrystalException {
		return content.getContainerLevelObject(index);
	}

	public String getSuppressionFormula() {
		return content.getSuppressionFormula();
	}

	protected void recycle() {
		if (content != null) {
			content.recycle();
			content = null;
		}
		template = null;
		context = null;
		pool.release(this);
	}

	static class SectionObjectPool extends ObjectPool {
		protected ContentObjectBase newInstance() {
			return new SectionObject();
		}

		SectionObject acquire() {
			return (SectionObject) super.obtainObject();
		}

		void release(SectionObject object) {
			super.releaseObject(object);
		}
	}
}
