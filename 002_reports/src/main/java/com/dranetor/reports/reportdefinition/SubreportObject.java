/*
 * Places a subreport in a section of a containing report and ties it, by index, to one of that
 * report's subreport documents, resolving and caching the subreport's definition on first use. The
 * object carries the subreport's font and colour, its link settings and an optional list of link
 * formulas. It reads and writes them in two forms: the record format of writeContent and
 * loadFields, and the plain stream of serialize and loadFromStream. Dependency queries combine the
 * subreport definition's own dependencies with those of its linked fields. dispose unregisters the
 * object when it is attached to a section and closes the subreport document.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;
import java.util.Set;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.enums.ObjectMode;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class SubreportObject extends ReportObject

{
	static final String SUBREPORT_KIND= "Subreport";



	/**
	 * Cached model of the subreport; null until getSubreportObject finds it, and cleared when the
	 * index changes or the subreport is deleted.
	 */
	private ReportDefinition subreportDefinition;


	private FontColourProperties objectFormat;
	private SubreportProperties subreportLinks;
	/**
	 * Position of the subreport among the containing report document's subreports.
	 */
	private int subreportIndex = 0;
	/**
	 * Optional link formulas; null means there are none, and both formats write a presence flag
	 * ahead of the list.
	 */
	private FormulaList formulaList = null;
	/**
	 * Chooses the label in getObjectName and is the value returned by isLinkedObject and
	 * isSnapshotEnabled.
	 */
	private boolean onDemand = false;




	/**
	 * Used by the load paths: objectFormat stays null until loadFields or loadFromStream sets it,
	 * and registration happens there as well.
	 */
	SubreportObject(ReportSection rSect)
	{
		super(rSect);
		this.subreportLinks = new SubreportProperties();
	}

	/**
	 * Registers with the report definition before the can-grow flag and standard mode are set, and
	 * attaches to the section last.
	 */
	SubreportObject(ReportSection rSect, ColorScheme colorScheme, Color defaultColor, int inSubreportIndex)
	{
		super(rSect);
		this.subreportIndex = inSubreportIndex;
		this.objectFormat = new FontColourProperties(rSect.getDocument().getFontManager(), colorScheme, defaultColor);
		this.subreportLinks = new SubreportProperties();

		if (rSect != null)
		{

			ReportDefinition rDef = this.getDocument();
			CommonUtil.Assert.check(rDef != null);
			rDef.registerSubreport(this);
		}

		this.objectProperties = this.objectProperties.withCanGrow(true);

		this.objectProperties = this.objectProperties.withMode(ObjectMode.STANDARD);
		if (rSect != null)
		{
			this.attachToSection(rSect);
		}
	}



	/**
	 * Unregisters only while attached to a section; getSubreportObject may resolve the subreport
	 * here just so that it can be closed.
	 */
	public void dispose()
	{
		this.objectFormat = null;
		this.subreportLinks = null;

		if (this.getSection() != null)
		{
			this.getDocument().unregisterSubreport(this);
		}
		ReportDocument subreportObject = this.getSubreportObject();
		if (subreportObject != null)
		{

			subreportObject.close();
			subreportObject = null;
		}
		if (this.formulaList != null)
			this.formulaList.dispose();
		super.dispose();
	}




	public ReportDefinition getReportDefinition()
	{
		if (this.subreportDefinition == null)
		{
			this.getSubreportObject();
		}
		return this.subreportDefinition;
	}



	/**
	 * Lookup chain: the containing definition, then its document's subreport at subreportIndex,
	 * then that document's model. A missing link at any step returns null and leaves the cache
	 * empty, so the next call tries again.
	 */
	public ReportDocument getSubreportObject()
	{
		if (this.subreportDefinition == null)
		{
			ReportDefinition reportDefinition = this.getDocument();
			if (reportDefinition == null)
			{
				CommonUtil.Assert.check(false, "reportDefinition == null");
				return null;
			}
			ReportDocument subreportDefinition = reportDefinition.getReportDocument().getSubreport(this.subreportIndex);
			if (subreportDefinition == null)
			{
				return null;
			}
			this.subreportDefinition = subreportDefinition.getReportModel();
			if (this.subreportDefinition == null)
			{
				return null;
			}
		}
		CommonUtil.Assert.check(this.subreportDefinition != null);
		return this.subreportDefinition.getReportDocument();
	}



	public String getSubreportName()
	{
		ReportDocument subreport = this.getSubreportObject();
		return subreport.getReportName();
	}


	int getSubreportIndex()
	{
		return this.subreportIndex;
	}

	/**
	 * The cache is cleared and then resolved again at once for the new index.
	 */
	void setSubreportIndex(int subreportIndex)
	{

		this.subreportIndex = subreportIndex;
		this.subreportDefinition = null;
		this.getReportDefinition();
	}

	public void collectReferences(Set collector, TraversalContext context)
	{
		super.collectReferences(collector, context);
		// objectFormat and subreportLinks must be set here; formula references are added only when
		// a list exists.
		this.objectFormat.collectReferences(collector, context);
		this.subreportLinks.collectReferences(collector, context);
		if (this.formulaList == null)
			return;
		int count = this.formulaList.size();
		for (int i = 0; i < count; i++)
		{
			FieldDefinition.collectFieldReferences(this.formulaList.get(i).getFieldDefinition(), collector, context);
		}

	}



	/**
	 * Writes record 163 holding the base content, the index as a short, the formula-list flag, the
	 * on-demand flag, the scope and tab link formulas, the link option, the name and the caption.
	 * Then come the base properties, the font and colour record, the formula list if present, and
	 * an empty record 164 that closes the object. loadFields reads these in the same order, so the
	 * two must change together.
	 */
	void writeContent(ObjectWriter writerParam, ReportDefinition model) throws ReportException, SerializationException
	{

		writerParam.startRecord(163, 1792, 1);
		super.writeContent(writerParam, model);
		writerParam.writeShort(this.subreportIndex);
		writerParam.writeBoolean(this.formulaList != null);
		ReportObjectFactory factory = (ReportObjectFactory) model.getObjectFactory();
		writerParam.writeBoolean(this.onDemand);
		factory.writeFormula(this.subreportLinks.getScopeLinkFormula(), writerParam);
		factory.writeFormula(this.subreportLinks.getTabLinkFormula(), writerParam);
		writerParam.writeBoolean(this.subreportLinks.isLinkOptionSet());
		writerParam.writeString(this.subreportLinks.getSubreportName());
		writerParam.writeString(this.subreportLinks.getCaption());
		writerParam.endRecord();
		super.writeProperties(writerParam, model);
		this.objectFormat.writeRecord(writerParam, model);

		if (this.formulaList != null)
		{
			// prepare runs before write on every save.
			this.formulaList.prepare();
			this.formulaList.write(writerParam);
		}
		writerParam.startRecord(164, 1792, 0);
		writerParam.endRecord();

	}




	static ReportObject load(RecordReader reader, ReportDefinition model, ReportSection section)
		throws ReportException, SerializationException
	{
		SubreportObject subObject = new SubreportObject(section);
		subObject.loadFields(reader, model, section);
		return subObject;
	}

	/**
	 * Reads what writeContent writes. The link option, and after it the name and caption, are read
	 * only while bytes remain in the record, so a shorter record leaves those settings as they
	 * were.
	 */
	void loadFields(RecordReader reader, ReportDefinition model, ReportSection section)
		throws ReportException, SerializationException
	{

		super.readObjectHeader(reader, model);
		this.subreportIndex = reader.readShort();

		boolean formulas = reader.readBoolean();
		ReportObjectFactory factory = (ReportObjectFactory) model.getObjectFactory();
		this.onDemand = reader.readBoolean();

		Formula scopeLink = (Formula) factory.readFormula(reader);
		this.subreportLinks.setScopeLinkFormula(scopeLink);
		// Each link formula read is tagged with its kind; a missing formula stays null and is not
		// tagged.
		if (scopeLink != null)
			scopeLink.setFormulaKind(ChartFormatKeys.SCOPE_LINK);
		Formula tabLink = (Formula) factory.readFormula(reader);
		this.subreportLinks.setTabLinkFormula(tabLink);
		if (tabLink != null)
			tabLink.setFormulaKind(ChartFormatKeys.TAB_LINK);

		if (reader.remaining() > 0)
		{
			this.subreportLinks.setLinkOption(reader.readBoolean());
			if (reader.remaining() > 0)
			{
				this.subreportLinks.setSubreportName(reader.readString());
				this.subreportLinks.setCaption(reader.readString());
			}
		}
		reader.endRecord();
		this.subreportLinks.setOwner(this);

		super.readProperties(reader, model, section);

		// The load constructor leaves the format null, so this assertion fails if it was already
		// set.
		CommonUtil.Assert.check(this.objectFormat == null);
		this.objectFormat = FontColourProperties.readRecord(reader, model);
		this.objectFormat.setOwner(this);

		CommonUtil.Assert.check(this.formulaList == null);
		if (formulas)
		{
			this.formulaList = FormulaList.read(reader, model);
		}

		reader.readRecord(164, 1792, 101);
		reader.endRecord();

		// Registration happens only after the whole object has been read.
		model.registerSubreport(this);
	}





	/**
	 * Stream form, read back by loadFromStream in the same order; here the index is written as an
	 * int, not as the short used by writeContent.
	 */
	public void serialize(ObjectWriter writer)
		throws ReportException, SerializationException, ReportLoadException
	{
		super.serialize(writer);
		writer.writeInt(this.subreportIndex);
		writer.writeBoolean(this.formulaList != null);
		writer.writeBoolean(this.onDemand);
		this.subreportLinks.serialize(writer);
		this.objectFormat.serialize(writer);
		if (this.formulaList != null)
			this.formulaList.serialize(writer);
	}

	/** The object's stream (ReportSection content) is what serialize writes. */
	void writeTo(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
	{
		serialize(writer);
	}

	void loadFromStream(RecordReader reader, SectionContract pSect)
		throws SerializationException, ReportException
	{
		CommonUtil.Assert.check(pSect instanceof ReportSection);

		super.loadFromStream(reader, pSect);

		this.subreportIndex = reader.readInt();
		boolean formulas = reader.readBoolean();
		this.onDemand = reader.readBoolean();
		ReportDefinition rDef = this.getDocument();
		ReportObjectFactory factory = (ReportObjectFactory) rDef.getObjectFactory();
		this.subreportLinks.load(reader, factory);
		// A fresh FontColourProperties from the document's font manager is filled from the stream,
		// replacing any previous one.
		this.objectFormat = new FontColourProperties(this.getDocument().getFontManager());
		this.objectFormat.serializeWith(reader, factory);

		CommonUtil.Assert.check(this.formulaList == null);
		if (formulas)
		{
			this.formulaList = new FormulaList();
			this.formulaList.load(reader, factory);
		}

		rDef.registerSubreport(this);
	}

	public boolean isContainer()
	{
		return true;
	}



	public boolean supportsLinks()
	{
		return true;
	}



	public boolean isSimpleObject()
	{
		return false;
	}

	/**
	 * Disposes the link formulas, removes the subreport document from its parent document and
	 * clears the cache. The assertions require that the document exists and is not its own parent.
	 * Always returns true.
	 */
	boolean deleteSubreport()
	{
		if (this.formulaList != null)
		{
			this.formulaList.dispose();
			this.formulaList = null;
		}
		ReportDocument subreportDef = this.getSubreportObject();
		CommonUtil.Assert.check(subreportDef != null);
		ReportDocument parentDef = (ReportDocument) subreportDef.getParent();
		CommonUtil.Assert.check(parentDef != null);
		CommonUtil.Assert.check(subreportDef != parentDef);
		parentDef.removeSubreport(subreportDef);
		this.subreportDefinition = null;
		return true;
	}



	public FontColourProperties getFontColourProperties()
	{
		return this.objectFormat;
	}

	void setFontColourProperties(FontColourProperties color)
	{
		this.objectFormat = color;
	}

	void setColor(Color color)
	{
		// The result of withColour under the key "colour" replaces the stored properties.
		this.objectFormat = (FontColourProperties) this.objectFormat.withColour("colour", color);
	}



	public SubreportProperties getSubreportLinks()
	{
		// An empty stored name is filled in from the subreport document when the links are
		// requested.
		if (this.subreportLinks.getSubreportName().length() == 0)
		{
			String subRepName = this.getSubreportName();
			this.subreportLinks.setSubreportName(subRepName);
		}
		return this.subreportLinks;
	}

	void setSubreportLinks(SubreportProperties props)
	{
		this.subreportLinks = props;
	}

	boolean hasFieldLinks()
	{
		// True as soon as one formula carries a field definition; false when there is no list.
		if (this.formulaList == null)
			return false;
		int count = this.formulaList.size();
		for (int i = 0; i < count; i++)
		{
			if (this.formulaList.get(i).getFieldDefinition() != null)
				return true;
		}
		return false;
	}

	public boolean hasUnresolvedLinks()
	{
		if (this.formulaList == null)
			return false;
		int count = this.formulaList.size();
		for (int i = 0; i < count; i++)
		{
			FieldDefinition2 fDef = this.formulaList.get(i).getFieldDefinition();
			if ((fDef != null) && !fDef.isResolved())
				return true;
		}
		return false;
	}

	public boolean isLinkedObject()
	{
		return this.onDemand;
	}

	/**
	 * Clearing the name makes getObjectName rebuild it with the label that matches the new flag.
	 */
	void setOnDemand(boolean onDemand)
	{
		this.onDemand = onDemand;
		this.setObjectName("");
	}

	public FormulaList getFormulas()
	{
		return this.formulaList;
	}

	void setFormulas(FormulaList list)
	{
		this.formulaList = list;
	}

	boolean isComplex()
	{
		return true;
	}



	public boolean canDrillDown()
	{
		return true;
	}

	/**
	 * Example: an on-demand subreport whose document is named Orders gets its localized label
	 * followed by ": Orders", and that string is stored as the name; without the document, the
	 * bare label is returned and not stored.
	 */
	public String getObjectName()
	{
		String result = super.getObjectName();
		if ((result != null) && (result.length() > 0))
			return result;

		String kindname = this.getLocalizedString(this.onDemand ? "ON_DEMAND_SUBREPORT_FORMULA" : "INPLACE_SUBREPORT");
		ReportDocument rDoc = this.getSubreportObject();
		// while the report loads, its subreports come after its sections
		if (rDoc == null)
			return kindname;
		result = kindname + ": " + rDoc.getReportName();
		this.setObjectName(result);
		return result;
	}

	/**
	 * True if the subreport definition has dependencies, the object has any field link, or the
	 * definition has print-time dependencies; unlike hasPrintTimeDependencies, any field link
	 * counts here.
	 */
	public boolean isSpanningPages()
	{
		if (this.getReportDefinition().getDependencyCount() > 0)
			return true;
		if (this.hasFieldLinks())
			return true;
		return this.getReportDefinition().hasPrintTimeDependencies();
	}

	boolean hasPrintTimeDependencies()
	{
		if (super.hasPrintTimeDependencies())
			return true;

		if (this.getReportDefinition().getDependencyCount() > 0)
		{
			return true;
		}

		if (this.getReportDefinition().hasPrintTimeDependencies())
		{
			return true;
		}

		// Each used linked field counts except constants, special fields and print-time formulas
		// without shared dependencies; formulas that are not print-time, and other field kinds,
		// make the result true.
		if (this.hasFieldLinks())
		{
			FormulaList formulaList = this.getFormulas();
			if (formulaList == null)
				return false;
			for (int i = 0; i < formulaList.size(); i++)
			{
				FieldDefinition2 fDef = formulaList.get(i).getFieldDefinition();
				if ((fDef != null) && fDef.isUsed())
				{
					if (fDef.isConstant())
						continue;
					if (fDef.isSpecialField())
						continue;
					if (fDef.isFormulaField())
					{
						ReportFormula rForm = (ReportFormula) fDef;
						if (rForm.isPrintTime())
						{
							if (!rForm.hasSharedDependencies())
								continue;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasPageDependencies()
	{
		if (super.hasPageDependencies())
			return true;

		if (this.getReportDefinition().hasPageDependencies())
		{
			return true;
		}

		if (this.hasFieldLinks())
		{
			FormulaList formulaList = this.getFormulas();
			if (formulaList == null)
				return false;
			for (int i = 0; i < formulaList.size(); i++)
			{
				FieldDefinition2 fDef = formulaList.get(i).getFieldDefinition();
				// Only used formula fields that are neither constant nor special are checked, and
				// they count only when they use the page number or the total page count.
				if ((fDef != null) && fDef.isUsed() && !fDef.isConstant() && !fDef.isSpecialField() && fDef.isFormulaField())
				{
					if (((ReportFormula) fDef).usesPageNumber() || ((ReportFormula) fDef).usesTotalPageCount())
						return true;
				}
			}
		}
		return false;
	}

	boolean hasSummaries()
	{
		return this.getReportDefinition().getSummaryCount(true) > 0;
	}

	public boolean hasParameters()
	{
		return this.getReportDefinition().hasParameters();
	}

	public boolean isSubreportObject()
	{
		return true;
	}

	protected String getKindName()
	{
		return SUBREPORT_KIND;
	}

	protected int getTypeCode()
	{
		return 5;
	}


    // The names callers use for the members above.

	public ReportDefinition getSubreportDefinition()
	{
		return getReportDefinition();
	}

	public ReportDocument getSubreportDocument()
	{
		return getSubreportObject();
	}

	/** The subreport is formatted only when asked for (on demand). */
	public boolean isOnDemand()
	{
		return this.onDemand;
	}

	/**
	 * The subreport takes a snapshot of the parent's shared variables (DataSection): derived from
	 * the on-demand flag, as an on-demand subreport runs later than the parent record it belongs to.
	 */
	public boolean isSnapshotEnabled()
	{
		return isOnDemand();
	}

	/** The subreport depends on the parent's groups: derived from its section being a group section. */
	public boolean isGroupDependent()
	{
		ReportSection section = getSection();
		return section != null && section.isGroupSection();
	}

	public SubreportProperties getSubreportProperties()
	{
		return getSubreportLinks();
	}

	void setSubreportProperties(SubreportProperties props)
	{
		setSubreportLinks(props);
	}

	/** The links that bind the subreport's parameters to fields of the containing report. */
	public ReportObjectList getLinks()
	{
		return this.getDocument().getSubreportLinks(this.getSubreportDocument());
	}

	/** The subreport can be formatted: its document is there. */
	public boolean isFormattable()
	{
		return this.getSubreportDocument() != null;
	}
}
