/*
 * Keeps the complete design of one report, main report or subreport: its area pairs (page, report,
 * group, detail) with a flat print-order list of their sections, the sort fields, the special
 * selection and search formulas, alerts, bursting fields, cross-tabs, grids, subreports, margins
 * and printer. A definition is built empty by initialize or filled by read and readFrom, and
 * writeTo saves the same fields in the order readFrom expects. Most edits change the structure,
 * fire a ReportEvent on the document and mark it modified. A lazily built fields-in-use set,
 * cleared after edits, decides which formulas compile when a structure change ends.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.AbsoluteRect;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CollectionFilter;
import com.dranetor.reports.common.enums.AreaSectionKind;
import com.dranetor.reports.common.enums.DisplayUnit;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.EvaluationTime;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.InvalidNameException;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.common.RelativeRect;
import com.dranetor.reports.common.ReportEvent;
import com.dranetor.reports.common.ReportEventListener;
import com.dranetor.reports.common.ReportFileException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.enums.DocumentFeature;
import com.dranetor.reports.common.enums.PageLayoutKind;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.queryengine.ConnectionInfo;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.properties.PropertyBag;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.undo.AreaFormatChange;
import com.dranetor.reports.reportdefinition.undo.FieldFormatChange;
import com.dranetor.reports.reportdefinition.undo.FormulaTextChange;
import com.dranetor.reports.reportdefinition.undo.GroupPairChange;
import com.dranetor.reports.reportdefinition.undo.ObjectChange;
import com.dranetor.reports.reportdefinition.undo.ObjectDeletion;
import com.dranetor.reports.reportdefinition.undo.ObjectMove;
import com.dranetor.reports.reportdefinition.undo.ObjectPlacement;
import com.dranetor.reports.reportdefinition.undo.ObjectPropertiesChange;
import com.dranetor.reports.reportdefinition.undo.RenameRecord;
import com.dranetor.reports.reportdefinition.undo.SectionDeletion;
import com.dranetor.reports.reportdefinition.undo.SectionFormatChange;
import com.dranetor.reports.reportdefinition.undo.SectionHeightChange;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Implements the view interface largely through thin delegating members near the end of the class,
 * and listens as a ReportEventListener so that an attached sort or bursting field that reports its
 * deletion is dropped from the list holding it.
 */
public class ReportDefinition implements ReportDefinitionView, ReportEventListener
{

    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDefinition");
    private static final int MARGIN_SCALE = 360;

    /**
     * Owning document, asserted non-null by the constructor. Main-versus-subreport behaviour (who
     * owns the printer and font manager, whether alerts count in needsRefresh) is decided by
     * asking it isMainDocument.
     */
    ReportDocument document = null;
    /**
     * True between beginStructureChange and endStructureChange. While set, buildFieldsInUse
     * refuses to build and isDeferringCompilation reports true; the constructor sets it, so every
     * new definition starts inside a structure change.
     */
    private boolean structureChanging = false;
    /**
     * Stored report options. applyOptions, readFrom and applyReportOptions change them, and the
     * case-sensitive option among them decides the collator strength through setStringComparison.
     */
    private ReportOptions2 options = new ReportOptions2(this);
    /**
     * Set by initialize or readFrom. disposeAll closes its connections and writeTo saves it, so
     * both expect it to be non-null by then.
     */
    private DataInterface dataInterface = null;
    /**
     * Created once, by createFieldManager or FieldManager.read, both of which assert it was null.
     * It holds the formulas, parameters, summaries and running totals, and most of the alias
     * getters near the end of the class return it.
     */
    private FieldManagerBase fieldManager = null;
    /**
     * Cache of the fields the report references. An empty set means not built, so
     * invalidateFieldsInUse only clears it; a report that really uses no fields therefore rebuilds
     * the set on every query.
     */
    private Set fieldsInUse = new HashSet();
    /**
     * Bursting fields, each attached to this definition, so a deletion event from one reaches
     * onEvent and removes it here.
     */
    private List burstingFields = new ArrayList();
    /**
     * Set only by updateStructureFlag, true when the respect-margins value read from the file is
     * true and data is saved with the report; writeTo stores it back in the same header slot.
     */
    private boolean structureFlag = false;
    /**
     * Header flag stored after the sort constants; isPushDownGroupBy reports it.
     */
    private boolean sortOption = false;
    /**
     * Read from the file header, and forced true by readFrom for files older than version 9.0.
     */
    private boolean legacyVersion = false;
    /**
     * The five special formulas. createFieldManager makes all of them empty; readFrom reads record
     * selection and search from the file and always recreates the view-time, group selection and
     * group search ones empty.
     */
    private ReportFormula recordSelectionFormula = null;
    private ReportFormula recordSearchFormula = null;
    private ReportFormula viewTimeRecordSelectionFormula = null;
    private ReportFormula groupSelectionFormula = null;
    private ReportFormula groupSearchFormula = null;
    /**
     * Each SortField in these two lists is attached to this definition, so its deletion event
     * reaches onEvent; setRecordSortList and setGroupSortList replace the contents with copies.
     */
    private List recordSortFields = new ArrayList();
    private List groupSortFields = new ArrayList();
    /**
     * ICU collator for the default locale. Its strength follows stringComparison: TERTIARY when
     * case-sensitive, SECONDARY otherwise, the latter ignoring differences of case.
     */
    private Collator collator = Collator.getInstance();
    /**
     * Kept in step with the case-sensitive option by setStringComparison; the starting value
     * caseSensitive matches the collator's default tertiary strength, so no strength change is
     * needed at construction.
     */
    private StringComparisonMethod stringComparison = StringComparisonMethod.caseSensitive;
    /**
     * Only a main document creates one (in initialize or readFrom); a subreport keeps null and
     * getFontManager climbs to the main document.
     */
    private FontManager fontManager = null;
    /**
     * UNSET until a file or an edit sets margins; while they are not valid getEffectiveMargins
     * derives margins from the printer.
     */
    private PageMargins pageMargins = PageMargins.UNSET;
    /**
     * When set, setPrinterSettings rescales the margins to the new page through
     * computeMarginsForNewPrinter; it may be turned on only while pageMargins is valid, since that
     * computation asserts valid old margins.
     */
    private boolean autoUpdateMargins = false;
    /**
     * Printer of a main document; a subreport keeps null and getPrinterSettings asks the main
     * document's definition.
     */
    private PrinterSettings printerSettings = null;
    /**
     * When non-null, writeTo saves these settings in place of printerSettings.
     */
    private PrinterSettings overridePrinterSettings = null;
    /**
     * Area pairs in layout order: page pair (when present), report pair, group pairs from
     * outermost to innermost, then the detail pair last. insertGroupPair inserts groups before the
     * detail pair and reorderGroupPairs keeps it last.
     */
    private List sectionLayouts = new ArrayList();
    /**
     * Every section of every pair, flattened into print order. An "area" index elsewhere in this
     * class (getArea, bookmarks, locators) is an index into this list; clearSectionLayoutCache
     * rebuilds it from the pairs.
     */
    private List sectionOrder = new ArrayList();
    /**
     * Cross-tab objects registered by addCrossTabObject or attach; allocateCrossTabId picks ids
     * not used by any entry here.
     */
    private List crossTabs = new ArrayList();
    /**
     * OLAP grids registered by addOlapGrid. readFrom rejects a file that flags grids, so after
     * reading this list is empty.
     */
    private List olapGrids = new ArrayList();
    /**
     * Subreport objects shown by this report; removeAllSubreports relies on deleting one taking it
     * out of this list.
     */
    private List subreports = new ArrayList();
    private boolean extendedOption = false;
    /**
     * Show-all-headers-on-drill-down: read from and written to the file header and set by
     * applyReportOptions; true until one of those changes it.
     */
    private boolean headerOption = true;
    /**
     * Read from and written to the file and changed by applyOptions; getKeepEmpty reports it.
     */
    private boolean allowEmptyAreas = false;
    private boolean compatibilityOption = true;
    /**
     * Page layout kind. relocateObject clips or shifts objects sticking out past a section's right
     * edge only for the FORM and FIXED kinds.
     */
    private PageLayoutKind outputType = PageLayoutKind.STANDARD;
    private RenderMode renderMode = RenderMode.DEFAULT;
    /**
     * Slot table read from the file only when its header flag is set, otherwise null;
     * indexOfObjectSlot, getObjectSlot and findHeadingForField all treat null as no slots.
     */
    private ObjectSlotGrid.SlotTable gridRefs = null;
    /**
     * Multi-column section limits; never null, since setSectionLimits ignores null.
     */
    private SectionLimits sectionLimits = SectionLimits.DEFAULT;
    /**
     * Alerts, kept unique by case-insensitive name through addReportAlert; the
     * FormulaFieldDefinition accessors near the end read this list as well.
     */
    private List reportAlerts = new ArrayList();
    /**
     * Created by initialize or readFrom (asserted null before readFrom assigns it).
     */
    private FieldMapper fieldMapper = null;
    /**
     * Read from the file; when true, readFrom switches on the document's EXTENDED feature.
     */
    private boolean featureOption = false;
    /**
     * Content width cache; -1 means stale. setPageMargins, setPrinterSettings and resetCaches
     * reset it so getCachedWidth recomputes.
     */
    private int cachedWidth = -1;
    /**
     * XML tag names already taken. Being a set, registerTag reports false for a duplicate, and
     * makeUniqueName appends numbers to avoid names held here.
     */
    private SortedSet usedNames = new TreeSet();
    /**
     * Report-level XML tag; prepareXmlTags gives it a default name when it has none.
     */
    private XmlTagGroup xmlTagGroup;
    private boolean xmlFormat;
    private boolean embedOutput;
    private EvaluationMode evalMode = EvaluationMode.DEFAULT;
    private String commandText;
    /**
     * Columns across a page. getPageSize widens the page only for 2 to 9 columns; 0, 1 and 10 or
     * more leave the printer's page size unchanged.
     */
    private int columnCount;
    /**
     * Report-level object format, the target of setObjectFormat and applyFormatting when they are
     * given a null object.
     */
    private ObjectFormat2 objectFormat;
    private boolean fakeRead = false;
    /**
     * Last optional field of the file header; stays true when an older file ends its header before
     * it.
     */
    private boolean trailingOption = true;

    ReportDefinition(ReportDocument document)
    {
        // A null document would break almost every member, which reach the document for events,
        // modification marks and the main/subreport test.
        Assert.check(document != null);
        this.document = document;
        // The definition is born inside a structure change, so nothing compiles and
        // buildFieldsInUse refuses to run until initialize (without printer settings),
        // finishLoading or an explicit end closes it.
        beginStructureChange();
        this.xmlTagGroup = new XmlTagGroup();
    }

    /**
     * Tears the definition down: sort lists emptied through their setters (which detach and
     * dispose each sort and also mark the document modified), bursting fields and alerts disposed,
     * each area pair sent DISPOSED and removed, and finally the data connections closed.
     */
    void disposeAll()
    {
        setRecordSortList(Collections.EMPTY_LIST);
        setGroupSortList(Collections.EMPTY_LIST);
        clearBurstingFields();
        clearReportAlerts();
        Iterator iter = sectionLayouts.iterator();
        while(iter.hasNext())
        {
            ((SectionLayout) iter.next()).notifyEvent(ReportEvent.DISPOSED);
            iter.remove();
        }
        // Runs last, after the layouts are gone; dataInterface must have been set by initialize or
        // readFrom.
        dataInterface.closeConnections();
    }

    /**
     * Handles only event code 2, and only from a SortField or a BurstingField: the sender is
     * detached from this listener and removed from the list that holds it. Any other code or
     * sender is ignored.
     */
    public void onEvent(Object sender, ReportEvent aEvent, Object oldValue)
    {
        switch(aEvent.getCode())
        {
            case 2:
                if(sender instanceof SortField)
                {
                    SortField toBe2Deleted = (SortField) sender;
                    toBe2Deleted.detach(this);
                    // A sort must be in one of the two lists; removing it from both is harmless,
                    // as List.remove of an absent element changes nothing.
                    Assert.check(recordSortFields.indexOf(toBe2Deleted) != -1 || groupSortFields.indexOf(toBe2Deleted) != -1);
                    recordSortFields.remove(toBe2Deleted);
                    groupSortFields.remove(toBe2Deleted);
                } else
                if(sender instanceof BurstingField)
                {
                    BurstingField toBe2Deleted = (BurstingField) sender;
                    toBe2Deleted.detach(this);
                    Assert.check(burstingFields.indexOf(toBe2Deleted) != -1);
                    burstingFields.remove(toBe2Deleted);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes no printer settings, so initialize closes the opening structure change itself,
     * creates page areas and resets the options.
     */
    void initFromDataInterface(DataInterface dataInterface)
    {
        initialize(dataInterface, null, true, true);
    }

    /**
     * Sets up an empty report on a data interface: printer and font manager (main document only),
     * options and collator, field mapper, field manager with its five empty special formulas, then
     * the area pairs and their print order. Must run once, because createFieldManager asserts
     * there was no field manager yet.
     */
    void initialize(DataInterface dataInterface, PrinterSettings printerSettings, boolean withPageAreas, boolean resetOptions)
    {
        Assert.check(dataInterface != null);
        this.dataInterface = dataInterface;
        // Only a main document owns printer settings and a font manager; a subreport must receive
        // none, and its getters climb to the main document.
        if(document.isMainDocument())
        {
            this.printerSettings = printerSettings;
            if(this.printerSettings == null)
                this.printerSettings = PrinterSettings.createDefault(false);
            Assert.check(this.printerSettings != null);
            this.fontManager = new FontManager();
            Assert.check(this.fontManager != null);
        } else
        {
            Assert.check(printerSettings == null, "A subreport uses the printer and font manager of its parent");
            Assert.check(this.printerSettings == null, "A subreport uses the printer and font manager of its parent");
            Assert.check(this.fontManager == null, "A subreport uses the printer and font manager of its parent");
        }
        // When false the options keep their current values, which still decide the collator
        // strength just below.
        if(resetOptions)
            this.options.reset();
        // The collator is brought in line with the (possibly reset) case-sensitive option before
        // any field that compares strings is created.
        if(isCaseSensitive())
            setStringComparison(StringComparisonMethod.caseSensitive);
        else
            setStringComparison(StringComparisonMethod.caseInsensitive);
        this.fieldMapper = new FieldMapper(this);
        createFieldManager();
        SectionLayout.PageAreaPair pageAreaPair = null;
        // The page pair is optional; with it the layout list becomes [page, report, detail],
        // without it [report, detail], so the detail pair is always last.
        if(withPageAreas)
        {
            pageAreaPair = new SectionLayout.PageAreaPair(this);
            sectionLayouts.add(pageAreaPair);
        }
        SectionLayout.ReportAreaPair reportAreaPair = new SectionLayout.ReportAreaPair(this);
        sectionLayouts.add(reportAreaPair);
        SectionLayout.DetailAreaPair dAreaPair = new SectionLayout.DetailAreaPair(this);
        sectionLayouts.add(dAreaPair);
        // Print order for a fresh report: report header, page header, detail, report footer, page
        // footer, the same order clearSectionLayoutCache produces for these pairs. Only the detail
        // pair's header section is listed.
        sectionOrder.add(reportAreaPair.getHeaderSection(0));
        if(withPageAreas)
            sectionOrder.add(pageAreaPair.getHeaderSection(0));
        sectionOrder.add(dAreaPair.getHeaderSection(0));
        sectionOrder.add(reportAreaPair.getFooterSection(0));
        if(withPageAreas)
            sectionOrder.add(pageAreaPair.getFooterSection(0));
        // The new sections are named first, so that an area of one section can take its name.
        for(int i = 0; i < sectionOrder.size(); i++)
            ((ReportSection) sectionOrder.get(i)).assignName();
        // Header areas are always named; a footer area is named only when it holds sections, which
        // the detail pair's footer, never added above, does not.
        for(int i = 0; i < sectionLayouts.size(); i++)
        {
            SectionLayout pair = (SectionLayout) sectionLayouts.get(i);
            pair.getHeaderArea().updateName();
            if(pair.getFooterArea().getSectionCount() > 0)
                pair.getFooterArea().updateName();
        }
        // Only a call without printer settings closes the structure change here; when settings are
        // given the caller must end it. It ends silently, skipping the printer check and grid
        // refresh.
        if(printerSettings == null)
        {
            try
            {
                endStructureChange(true);
            }
            catch(FormulaEvaluationException fe)
            {
                LOG.error("Formula error while endChangingReportStructure.  Formula(s) may be invalid.");
            }
        }
    }

    public ReportDocument getDocument()
    {
        return document;
    }

    /**
     * Creates the field manager over the data interface and, with it, the five special formulas
     * with empty text and their formula types.
     */
    private void createFieldManager()
    {
        Assert.check(dataInterface != null);
        // The null checks make this, and so initialize, a one-time step per definition.
        Assert.check(fieldManager == null);
        fieldManager = new ReportObjectFactory(dataInterface);
        fieldManager.initialize();
        Assert.check(recordSelectionFormula == null);
        recordSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.RECORD_SELECTION);
        Assert.check(recordSearchFormula == null);
        recordSearchFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.RECORD_SEARCH);
        Assert.check(viewTimeRecordSelectionFormula == null);
        viewTimeRecordSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.VIEW_TIME_RECORD_SELECTION);
        Assert.check(groupSelectionFormula == null);
        groupSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.GROUP_SELECTION);
        Assert.check(groupSearchFormula == null);
        groupSearchFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.GROUP_SEARCH);
    }

    /**
     * A subreport keeps no printer (initialize and readFrom leave it null), so the request climbs
     * to the main document's definition; every report of a document thus shares one printer.
     */
    public PrinterSettings getPrinterSettings()
    {
        if(document.isMainDocument())
            return printerSettings;
        else
            return document.getMainDocument().getReportDefinition().getPrinterSettings();
    }

    /**
     * Same climb as getPrinterSettings: all reports of a document share the main report's font
     * manager.
     */
    public FontManager getFontManager()
    {
        if(document.isMainDocument())
            return fontManager;
        else
            return document.getMainDocument().getReportDefinition().getFontManager();
    }

    /**
     * Builds a new scheme on each call from the main report's font manager and the document
     * locale; iTopN is passed through unchanged.
     */
    public ColorScheme getColorScheme(int iTopN)
    {
        return ColorSchemeFactory.create(getFontManager(), getLocale(), iTopN);
    }

    public FieldCollection getFieldCollection()
    {
        return fieldManager;
    }

    /**
     * Counts area pairs, not sections; getAreaCount counts sections in print order.
     */
    public int getSectionCount()
    {
        return sectionLayouts.size();
    }

    public SectionLayout getSectionLayout(int index)
    {
        return (SectionLayout) sectionLayouts.get(index);
    }

    /**
     * Linear scan over the layouts, so its cost grows with the number of pairs; loops that call it
     * per group (clearSectionLayoutCache, getTopNGroups) rescan each time.
     */
    public int getGroupAreaPairCount()
    {
        int nPairs = 0;
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            if(getSectionLayout(i).isGroupPair())
                nPairs++;
        }
        return nPairs;
    }

    /**
     * Returns the groupN-th group pair in layout order by counting groupN down at each group pair.
     * With layouts [page, report, g0, g1, detail] and groupN 1: g0 makes groupN 0, then g1 is
     * returned. Null when there are fewer groups.
     */
    public SectionLayout.GroupAreaPair getGroupAreaPair(int groupN)
    {
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isGroupPair())
            {
                if(groupN == 0)
                    return (SectionLayout.GroupAreaPair) sectionLayout;
                groupN--;
            }
        }
        return null;
    }

    /**
     * Maps a group level to its pair: 0 is the report pair, 1..n the group pairs (level minus
     * one), n + 1 the detail pair. With two groups, level 2 gives getGroupAreaPair(1) and level 3
     * the detail pair.
     */
    public SectionLayout getGroupLevelPair(int groupLevel)
    {
        if(groupLevel == 0)
            return getReportAreaPair();
        if(groupLevel > getGroupAreaPairCount())
        {
            // A level one past the last group names the detail pair; a larger level fails the
            // assertion and still gets the detail pair.
            Assert.check(groupLevel == getGroupAreaPairCount() + 1, "Failed Assert: groupLevel == getNGroupAreaPairs () + 1");
            return getDetailAreaPair();
        }
        return getGroupAreaPair(groupLevel - 1);
    }

    /**
     * Counts group pairs whose group options mark them hierarchical; requiresIndentSync tests this
     * for non-zero.
     */
    public int countHierarchicalGroups()
    {
        int nGroups = 0;
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isGroupPair() && ((SectionLayout.GroupAreaPair) sectionLayout).getGroupOptions().isGroupHierarchically())
                nGroups++;
        }
        return nGroups;
    }

    /**
     * Same counting as getGroupAreaPair, but only hierarchical group pairs count; null when there
     * are fewer than groupN + 1 of them.
     */
    public SectionLayout.GroupAreaPair getHierarchicalGroup(int groupN)
    {
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isGroupPair())
            {
                SectionLayout.GroupAreaPair pair = (SectionLayout.GroupAreaPair) sectionLayout;
                if(pair.getGroupOptions().isGroupHierarchically())
                {
                    if(groupN == 0)
                        return pair;
                    groupN--;
                }
            }
        }
        return null;
    }

    /**
     * First field object showing the field, asking each pair in layout order; null when none shows
     * it.
     */
    public FieldObject findFieldObject(FieldDefinition2 fieldDefinition)
    {
        for(int i = 0; i < sectionLayouts.size(); i++)
        {
            FieldObject fo = ((SectionLayout) sectionLayouts.get(i)).findFieldObject(fieldDefinition);
            if(fo != null)
                return fo;
        }
        return null;
    }

    /**
     * Looks for the group pair grouping on this field with this grouping interval. Throws when
     * none matches; findGroupLayout turns that into null.
     */
    public SectionLayout.GroupAreaPair findGroupPair(FieldDefinition2 field, int groupN) throws SectionLayout.GroupAreaPair.GroupAreaPairNotFoundException
    {
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout layout = getSectionLayout(i);
            if(layout.isGroupPair())
            {
                SectionLayout.GroupAreaPair pair = (SectionLayout.GroupAreaPair) layout;
                GroupOptions2 grpOptions = pair.getGroupOptions();
                // The field is compared by identity, the interval by value; the first match in
                // layout order wins.
                if(grpOptions.getGroupField() == field && grpOptions.getGroupingInterval() == groupN)
                    return pair;
            }
        }
        throw SectionLayout.GroupAreaPair.GroupAreaPairNotFoundException.getNotFoundInstance();
    }

    /**
     * The group that groups on the field with the condition (a ConditionNames index), as findGroupPair,
     * but null when no group does (-1, no condition, matches none).
     */
    public SectionLayout.GroupAreaPair findGroupLayout(FieldDefinition2 field, int condition)
    {
        try
        {
            return findGroupPair(field, condition);
        }
        catch(SectionLayout.GroupAreaPair.GroupAreaPairNotFoundException e)
        {
            return null;
        }
    }

    /**
     * First page pair in layout order, or null for a report created or read without page areas.
     */
    public SectionLayout.PageAreaPair getPageAreaPair()
    {
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isPageAreaPair())
                return (SectionLayout.PageAreaPair) sectionLayout;
        }
        return null;
    }

    /**
     * First report pair in layout order; initialize always creates one.
     */
    public SectionLayout.ReportAreaPair getReportAreaPair()
    {
        int nSectionLayouts = getSectionCount();
        for(int i = 0; i < nSectionLayouts; i++)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isReportAreaPair())
                return (SectionLayout.ReportAreaPair) sectionLayout;
        }
        return null;
    }

    /**
     * Searches from the end because the detail pair is the last layout: initialize adds it last,
     * insertGroupPair inserts before it and reorderGroupPairs appends it last.
     */
    public SectionLayout.DetailAreaPair getDetailAreaPair()
    {
        for(int i = getSectionCount() - 1; i >= 0; i--)
        {
            SectionLayout sectionLayout = getSectionLayout(i);
            if(sectionLayout.isDetailAreaPair())
                return (SectionLayout.DetailAreaPair) sectionLayout;
        }
        return null;
    }

    /**
     * Number of sections in print order; any "area" index used by getArea, indexOfArea, bookmarks
     * and locators ranges over 0 to this minus one.
     */
    public int getAreaCount()
    {
        return sectionOrder.size();
    }

    public ReportSection getArea(int index)
    {
        return (ReportSection) sectionOrder.get(index);
    }

    public ReportFormula getRecordSelectionFormula()
    {
        return recordSelectionFormula;
    }

    public ReportFormula getRecordSearchFormula()
    {
        return recordSearchFormula;
    }

    public ReportFormula getViewTimeRecordSelectionFormula()
    {
        return viewTimeRecordSelectionFormula;
    }

    public int getRecordSortCount()
    {
        return recordSortFields.size();
    }

    public SortField getRecordSortField(int index)
    {
        return (SortField) recordSortFields.get(index);
    }

    public int getGroupSortCount()
    {
        return groupSortFields.size();
    }

    public SortField getGroupSortField(int index)
    {
        return (SortField) groupSortFields.get(index);
    }

    /**
     * Index in print order, -1 for a section not in this report.
     */
    public int indexOfArea(ReportSection area)
    {
        return sectionOrder.indexOf(area);
    }

    /**
     * Finds a slot by identity in the grid slot table; -1 when the report has no table or the slot
     * is not in it.
     */
    public int indexOfObjectSlot(ObjectSlot slot)
    {
        if(gridRefs == null)
            return -1;
        for(int i = 0; i < gridRefs.getSlotCount(); i++)
            if(gridRefs.getSlot(i) == slot)
                return i;
        return -1;
    }

    /**
     * Null for no slot table or an index outside 0 to slot count minus one, rather than an
     * exception.
     */
    public ObjectSlot getObjectSlot(int oridx)
    {
        if(gridRefs == null)
            return null;
        if(oridx >= 0 && oridx < gridRefs.getSlotCount())
            return gridRefs.getSlot(oridx);
        return null;
    }

    /**
     * Header or footer area (top chooses) of the pair of that kind; null when the report has no
     * such pair.
     */
    public Area getAreaFor(AreaKind areaType, int idx, boolean top)
    {
        SectionLayout layout = getAreaPair(areaType, idx);
        if(layout == null)
            return null;
        return top ? layout.getHeaderArea() : layout.getFooterArea();
    }

    public SectionLayout getAreaPair(AreaKind areaType, int idx)
    {
        SectionLayout sectionLayout = null;
        // Kind codes 1 to 4 select the page, report, group (idx-th) and detail pair; idx matters
        // only for groups, and any other code gives null.
        switch(areaType.getCode())
        {
        case 1:
            sectionLayout = getPageAreaPair();
            break;
        case 2:
            sectionLayout = getReportAreaPair();
            break;
        case 3:
            sectionLayout = getGroupAreaPair(idx);
            break;
        case 4:
            sectionLayout = getDetailAreaPair();
            break;
        default:
            break;
        }
        return sectionLayout;
    }

    /**
     * Resolves a section by kind, group index, header/footer side and section number; null when
     * the area is missing or sectionN is past its last section.
     */
    public ReportSection getSectionAt(AreaKind areaType, int sectionN, int groupLevel, boolean top)
    {
        Area area = getAreaFor(areaType, groupLevel, top);
        if(area == null)
            return null;
        if(sectionN >= area.getSectionCount())
            return null;
        return area.getSection(sectionN);
    }

    /**
     * Unpacks the code into the arguments of getSectionAt; note the code's group level is passed
     * as the group index of getAreaFor.
     */
    public ReportSection getSectionByCode(SectionCode sectionCode)
    {
        return getSectionAt(sectionCode.getAreaKind(), sectionCode.getSectionNumber(), sectionCode.getGroupLevel(), sectionCode.isHeader());
    }

    public Area getAreaByCode(AreaCode areaCode)
    {
        return getAreaFor(areaCode.getAreaKind(), areaCode.getGroupLevel(), areaCode.isHeader());
    }

    public int indexOfSectionLayout(SectionLayout layout)
    {
        return sectionLayouts.indexOf(layout);
    }

    /**
     * Walks sections in print order, each appending its entries to one new list, so the list
     * follows the print order.
     */
    public List getFieldEntries()
    {
        ArrayList list = new ArrayList();
        for(int i = 0; i < getAreaCount(); i++)
            getArea(i).addFieldEntries(list);
        return list;
    }

    public List getFormatEntries()
    {
        ArrayList list = new ArrayList();
        for(int i = 0; i < getAreaCount(); i++)
            getArea(i).addFormatEntries(list);
        return list;
    }

    public List getLinkEntries()
    {
        ArrayList list = new ArrayList();
        for(int i = 0; i < getAreaCount(); i++)
            getArea(i).addLinkEntries(list);
        return list;
    }

    /**
     * True when the report shows the data date special field, when a subreport has an enabled
     * alert, or when any of its own subreports needs a refresh.
     */
    public boolean needsRefresh()
    {
        SpecialVarField refreshDate = fieldManager.findSpecialField(SpecialVarFieldType.DATA_DATE);
        // Without the data date field the answer is false at once, before alerts and subreports
        // are looked at.
        if(refreshDate == null)
            return false;
        if(isFieldInUse(refreshDate))
            return true;
        // Alerts count only in a subreport; in the main document they do not make it refresh.
        if(!document.isMainDocument())
        {
            int n = getAlertCount(false);
            for(int i = 0; i < n; i++)
                if(getAlert(i, false).isEnabled())
                    return true;
        }
        // Recurses into each subreport's definition, which repeats the same checks.
        for(int i = 0; i < getSubreportCount(); i++)
            if(getSubreport(i).getReportDefinition().needsRefresh())
                return true;
        return false;
    }

    public List getSectionLayouts()
    {
        return sectionLayouts;
    }

    public DataInterface getDataInterface()
    {
        return dataInterface;
    }

    /**
     * Content width of the page, computed once and reused until a margin or printer change resets
     * cachedWidth. It includes the multi-column widening of getPageSize.
     */
    public int getCachedWidth()
    {
        if(cachedWidth == -1)
        {
            TwipSize pageSize = getPageSize();
            PageMargins margins = getEffectiveMargins();
            // Example: a page 12240 wide with 1440 left and 1440 right margins gives 12240 - 2880
            // = 9360.
            cachedWidth = pageSize.getWidth() - (margins.getRight() + margins.getLeft());
        }
        return cachedWidth;
    }

    /**
     * The printer's page size, widened for 2 to 9 columns so the page holds that many copies of
     * the content width between the outer margins.
     */
    public TwipSize getPageSize()
    {
        TwipSize size = getPrinterSettings().getPageSize();
        int columnCount = this.columnCount;
        if(columnCount > 1 && columnCount < 10)
        {
            PageMargins margins = getEffectiveMargins();
            // Example: width 12240, margins 720 + 720, 3 columns: content 10800 times 3 is 32400,
            // plus 1440 margins gives 33840; the height stays as printed.
            int newWidth = ((size.getWidth() - (margins.getLeft() + margins.getRight())) * columnCount) + (margins.getLeft() + margins.getRight());
            size = new TwipSize(newWidth, size.getHeight());
        }
        return size;
    }

    /**
     * The page size less all four effective margins; getPrintableHeight takes its height.
     */
    public TwipSize getContentSize()
    {
        TwipSize pageSize = getPageSize();
        PageMargins margins = getEffectiveMargins();
        return new TwipSize(pageSize.getWidth() - (margins.getLeft() + margins.getRight()), pageSize.getHeight() - (margins.getTop() + margins.getBottom()));
    }

    public ReportFormula getGroupSelectionFormula()
    {
        return groupSelectionFormula;
    }

    public ReportFormula getGroupSearchFormula()
    {
        return groupSearchFormula;
    }

    public Locale getLocale()
    {
        return document.getLocale();
    }

    public StringComparisonMethod getStringComparisonMethod()
    {
        return stringComparison;
    }

    /**
     * Does nothing when the method is unchanged, so the collator strength is set only on a real
     * change.
     */
    void setStringComparison(StringComparisonMethod s) {
        if (this.stringComparison != s) {
           this.stringComparison = s;
           // Case-sensitive compares at TERTIARY strength, where case differences count; otherwise
           // SECONDARY, where they are ignored but accents still count.
           if (this.stringComparison == StringComparisonMethod.caseSensitive) {
               collator.setStrength(Collator.TERTIARY);
           } else {
               collator.setStrength(Collator.SECONDARY);
           }
       }
    }

    /**
     * Hands out the live collator, so a later strength change is seen by callers already holding
     * it.
     */
    public Comparator getCollator()
    {
        return collator;
    }

    /**
     * Reads the option; stringComparison only follows it after setStringComparison runs.
     */
    boolean isCaseSensitive()
    {
        return options.isCaseSensitive();
    }

    /**
     * Stores the option and updates the collator strength to match in one step, unlike
     * applyReportOptions, which sets the option alone.
     */
    private void setCaseSensitiveOption(boolean caseSensitive)
    {
        options.setCaseSensitive(caseSensitive);
        if(isCaseSensitive())
            setStringComparison(StringComparisonMethod.caseSensitive);
        else
            setStringComparison(StringComparisonMethod.caseInsensitive);
    }

    public ReportOptions2 getOptions()
    {
        return options;
    }

    /**
     * A snapshot of the current options, which applyOptions can apply back.
     */
    public ReportOptionsSnapshot createOptionsSnapshot()
    {
        return new ReportOptionsSnapshot(this);
    }

    /**
     * Applies a snapshot: each option that differs from the current value is set, and one
     * REPORT_OPTIONS_CHANGED event with a modification mark follows at the end when anything
     * changed.
     */
    void applyOptions(ReportOptionsSnapshot optionsSS)
            throws FormulaEvaluationException
    {
        // A null snapshot is refused before anything is changed.
        if(optionsSS == null) {
            throw new IllegalArgumentException();
        }
        boolean altered = false;
        // The document's save-data flag goes first, so the save-summaries check below already sees
        // the new value; turning both on in one snapshot passes.
        if(optionsSS.isSaveDataWithReport() != getDocument().isSaveDataWithReport()) {
            getDocument().setSaveDataWithReport(optionsSS.isSaveDataWithReport());
            altered = true;
        }
        // A second flag for the first two stored options, folded into altered below; the effect
        // equals setting altered directly.
        boolean optionsUnaltered = true;
        if(optionsSS.isSaveData() != options.isSaveData()) {
            setSaveData(optionsSS.isSaveData());
            optionsUnaltered = false;
        }
        if(optionsSS.getOption0() != options.getOption0()) {
            setOption0(optionsSS.getOption0());
            optionsUnaltered = false;
        }
        if(optionsSS.getOption1() != options.getOption1()) {
            setOption1(optionsSS.getOption1());
            optionsUnaltered = false;
        }
        altered = altered || !optionsUnaltered;
        // From here on each differing option sets altered itself.
        if(optionsSS.isAllowEmptyAreas() != isAllowEmptyAreas()) {
            setAllowEmptyAreas(optionsSS.isAllowEmptyAreas());
            altered = true;
        }
        if(optionsSS.isCaseSensitive() != options.isCaseSensitive()) {
            setCaseSensitiveOption(optionsSS.isCaseSensitive());
            altered = true;
        }
        if(optionsSS.getOption2() != options.getOption2()) {
            options.setOption2(optionsSS.getOption2());
            altered = true;
        }
        if(optionsSS.getOption3() != options.getOption3()) {
            options.setOption3(optionsSS.getOption3());
            altered = true;
        }
        if(optionsSS.getOption4() != options.getOption4()) {
            options.setOption4(optionsSS.getOption4());
            altered = true;
        }
        // Save summaries may be turned on only while data is saved with the report. The throw
        // leaves the options changed before it applied and fires no event.
        if(optionsSS.isSaveSummaries() != getDocument().isSaveSummaries()) {
            if(!getDocument().isSaveDataWithReport()
            &&
                optionsSS.isSaveSummaries()) {
                throw new ReportModificationException(
                    ReportDefinitionResources.getFactory(),
                    "SetSaveSummariesWithReportError");
            }
            getDocument().setSaveSummaries(optionsSS.isSaveSummaries());
            altered = true;
        }
        // This option is held as a code, so the snapshot's enum is compared and stored by its
        // code.
        if(optionsSS.getOption5().getCode() != options.getOption5()) {
            options.setOption5(optionsSS.getOption5().getCode());
            altered = true;
        }
        if(optionsSS.getOption6() != options.getOption6()) {
            options.setOption6(optionsSS.getOption6());
            altered = true;
        }
        if(optionsSS.getOption7() != options.getOption7()) {
            options.setOption7(optionsSS.getOption7());
            altered = true;
        }
        if(optionsSS.getOption8() != options.getOption8()) {
            options.setOption8(optionsSS.getOption8());
            altered = true;
        }
        if(optionsSS.getOption9() != options.getOption9()) {
            options.setOption9(optionsSS.getOption9());
            altered = true;
        }
        // One event and one modification mark for the whole snapshot, and none when it matched the
        // current options.
        if(altered) {
            getDocument().fireEvent(ReportEvent.REPORT_OPTIONS_CHANGED, null);
            getDocument().setModified(true);
        }
    }

    public boolean isAllowEmptyAreas()
    {
        return allowEmptyAreas;
    }

    /**
     * Stores the flag only; no event is fired and the document is not marked modified.
     */
    void setAllowEmptyAreas(boolean allowEmptyAreas)
    {
        this.allowEmptyAreas = allowEmptyAreas;
    }

    /**
     * Resets the width cache, since content width depends on the margins.
     */
    void setPageMargins(PageMargins margins)
    {
        cachedWidth = -1;
        pageMargins = margins;
        getDocument().setModified(true);
    }

    /**
     * Margins to lay out with: the report's own when valid; otherwise the printer's margins with
     * withMinimum(360) applied, then merged with the report's own margins.
     */
    public PageMargins getEffectiveMargins()
    {
        if(pageMargins.isValid())
            return pageMargins;
        PageMargins defaultMargins = getPrinterSettings().getPrinterMargins();
        // A printer that cannot report margins is logged and asserted, then DEFAULT margins are
        // used instead.
        if(defaultMargins == null)
        {
            LOG.warn("Cannot calculate printer margins. Using default margins.");
            Assert.check(false);
            defaultMargins = PageMargins.DEFAULT;
        }
        return defaultMargins.withMinimum(360).merge(pageMargins);
    }

    /**
     * The printer's margins with withMinimum(360) applied, ignoring any margins set on the report;
     * DEFAULT stands in when the printer reports none.
     */
    public PageMargins getPrinterMargins()
    {
        PageMargins defaultMargins = getPrinterSettings().getPrinterMargins();
        if(defaultMargins == null)
        {
            LOG.warn("Cannot calculate printer margins. Using default margins.");
            Assert.check(false);
            defaultMargins = PageMargins.DEFAULT;
        }
        return defaultMargins.withMinimum(360);
    }

    /**
     * Turning the flag on needs valid margins, since computeMarginsForNewPrinter asserts that the
     * old margins are valid.
     */
    void setMarginsAutoUpdate(boolean autoUpdateMargins)
    {
        Assert.check(!autoUpdateMargins || pageMargins.isValid(), "Failed Assert: !autoUpdate ||pageMargins.isValid ()");
        this.autoUpdateMargins = autoUpdateMargins;
    }

    public boolean isMarginsAutoUpdate()
    {
        return autoUpdateMargins;
    }

    public PageLayoutKind getOutputType()
    {
        return outputType;
    }

    void setOutputType(PageLayoutKind reportType)
    {
        outputType = reportType;
    }

    public RenderMode getRenderMode()
    {
        return renderMode;
    }

    void setRenderMode(RenderMode gridMode)
    {
        renderMode = gridMode;
    }

    /** The report reads made-up rows instead of the database's. */
    public boolean isFakeRead()
    {
        return fakeRead;
    }

    /** The database is asked to group the records (the flag stored after the sort settings). */
    public boolean isPushDownGroupBy()
    {
        return sortOption;
    }

    public boolean isFeatureOption()
    {
        return featureOption;
    }

    void setFeatureOption(boolean on)
    {
        featureOption = on;
    }

    /**
     * Sets the chart and map flags when any object in any section is a chart or a map. It only
     * ever sets them, so the caller must start with cleared flags.
     */
    void collectGraphFlags(GraphicsFlags flags)
    {
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            Assert.check(section != null);
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                Assert.check(fo != null);
                if(fo instanceof ChartObject)
                    flags.setHasCharts(true);
                else
                if(fo instanceof MapObject)
                    flags.setHasMaps(true);
            }
        }
    }

    public int getSubreportCount()
    {
        return subreports.size();
    }

    public SubreportObject getSubreport(int index)
    {
        return (SubreportObject) subreports.get(index);
    }

    /**
     * First subreport whose name matches, ignoring case; name must not be null, as
     * equalsIgnoreCase is called on it.
     */
    public SubreportObject findSubreportByName(String name)
    {
        for(Iterator it = subreports.iterator(); it.hasNext();)
        {
            SubreportObject sro = (SubreportObject) it.next();
            if(name.equalsIgnoreCase(sro.getSubreportName()))
                return sro;
        }
        return null;
    }

    /**
     * Matches the subreport document by identity.
     */
    public SubreportObject findSubreportByDocument(ReportDocument sd)
    {
        for(Iterator it = subreports.iterator(); it.hasNext();)
        {
            SubreportObject sro = (SubreportObject) it.next();
            if(sro.getSubreportDocument() == sd)
                return sro;
        }
        return null;
    }

    public int getOlapGridCount()
    {
        return olapGrids.size();
    }

    private OlapGridObject getOlapGrid(int i)
    {
        return (OlapGridObject) olapGrids.get(i);
    }

    void addOlapGrid(OlapGridObject olapGrid)
    {
        olapGrids.add(olapGrid);
    }

    void removeOlapGrid(OlapGridObject olapGrid)
    {
        olapGrids.remove(olapGrid);
    }

    /**
     * Linear search by id; null when no registered grid has it.
     */
    OlapGridObject findOlapGridById(short id)
    {
        int n = getOlapGridCount();
        for(int i = 0; i < n; i++)
        {
            OlapGridObject olapGrid = getOlapGrid(i);
            if(olapGrid.getId() == id)
                return olapGrid;
        }
        return null;
    }

    /**
     * Picks an id for a new grid: a random start in 0..254 seeded from the clock, then the scan
     * restarts whenever the candidate collides, moving it up by one.
     */
    short allocateOlapGridId(OlapGridObject grid)
    {
        short id = (short) (new Random(System.currentTimeMillis())).nextInt(255);
        for(boolean conflict = true; conflict;)
        {
            conflict = false;
            int n = getOlapGridCount();
            for(int i = 0; i < n; i++)
            {
                // Example: grids hold 7 and 8, start 7: the first scan hits 7 and moves to 8, the
                // next hits 8 and moves to 9, the third finds no conflict and 9 is returned.
                if(getOlapGrid(i).getId() != id)
                    continue;
                conflict = true;
                // A colliding 255 wraps to 0; 255 itself is reached only by incrementing, since
                // the random start stops at 254.
                if(id >= 255)
                {
                    id = 0;
                    break;
                }
                id++;
                break;
            }
        }
        return id;
    }

    /**
     * Counts objects that report isChart in every section; hasComplexObjects uses it.
     */
    int countCharts()
    {
        int charts = 0;
        int areaCount = getAreaCount();
        for(int i = 0; i < areaCount; i++)
        {
            ReportSection section = getArea(i);
            int objectCount = section.getObjectCount();
            for(int j = 0; j < objectCount; j++)
                if(section.getObject(j).isChart())
                    charts++;
        }
        return charts;
    }

    public ObjectFormat2 getObjectFormat()
    {
        return objectFormat;
    }

    /**
     * A null object means the report-level format; otherwise the object's own format is replaced.
     */
    void setObjectFormat(ReportObject fo, ObjectFormat2 f)
    {
        if(fo == null)
            objectFormat = f;
        else
            fo.setObjectFormat(f);
    }

    /**
     * Applies formatting items to an object's format, or to the report's when fo is null, and
     * marks the document modified only when something changed.
     */
    void applyFormatting(ReportObject fo, Collection properties)
    {
        Assert.check(properties != null);
        ObjectFormat2 of = fo == null ? objectFormat : fo.getObjectFormat();
        // Copy-on-write: a missing or shared format is replaced by a fresh ObjectFormat2 for this
        // owner before changing it, so other owners of a shared format keep theirs.
        if(of == null || of.isShared())
        {
            of = new ObjectFormat2(this, fo);
            if(fo == null)
                objectFormat = of;
            else
                fo.setObjectFormat(of);
        }
        if(of.applyProperties(properties, this, fo))
            getDocument().setModified(true);
    }

    /**
     * Silent recompile through the document's formula context; any error is logged and dropped.
     * validateFormulas calls this.
     */
    private void recompileFormulas()
    {
        try
        {
            compileFormulas(getDocument().getFormulaContext(), true);
        }
        catch(FormulaException fe)
        {
            LOG.warn(fe);
        }
    }

    /** Compiles the given formulas (and what they use) again with the report's parameter values. */
    public void recompileFormulas(ReportParameters parameters, Iterator formulas) throws FormulaException
    {
        // These formulas are compiled as record formulas, so each one is compiled even when the
        // report does not use it, and the first error is thrown.
        fieldManager.beginCompile();
        compileFieldList(formulas, parameters, true, false);
        fieldManager.endCompile();
    }

    /**
     * Compiles everything between beginCompile and endCompile: record formulas, then the three
     * record selection formulas, then the remaining formulas, which compile only when in use.
     */
    private void compileFormulas(FormulaContext rc, boolean silent) throws FormulaException
    {
        fieldManager.beginCompile();
        // Record formulas compile with silent true regardless of the caller, so their errors never
        // surface here.
        compileFieldList(fieldManager.recordFormulas.iterator(), rc, true, true);
        compileFormula(recordSelectionFormula, rc, true, silent);
        compileFormula(recordSearchFormula, rc, true, silent);
        compileFormula(viewTimeRecordSelectionFormula, rc, true, silent);
        // Passing false marks these as non-record formulas: compileFormula skips any the report
        // does not use.
        compileFieldList(fieldManager.otherFormulas.iterator(), rc, false, silent);
        fieldManager.endCompile();
    }

    /**
     * Compiles each formula after its operands, recursing depth-first into each formula's operand
     * fields; fields that are not FieldDefinitions are skipped.
     */
    private void compileFieldList(Iterator iter, FormulaContext rc, boolean recordFormulas, boolean silent)
            throws FormulaException
    {
        while(iter.hasNext())
        {
            FieldDefinition2 field = (FieldDefinition2) iter.next();
            if(field instanceof FieldDefinition)
            {
                FieldDefinition formulaField = (FieldDefinition) field;
                // Operands go first so a formula compiles against operands that already have code;
                // an operand reached twice is compiled once, since compileFormula skips valid
                // code.
                compileFieldList(formulaField.getFormulaInfo().getOperandFields().iterator(), rc, recordFormulas, silent);
                compileFormula(formulaField, rc, recordFormulas, silent);
            }
        }
    }

    /**
     * Compiles one formula when it is non-null, has no valid code and is either a record formula
     * or used by the report.
     */
    private void compileFormula(FieldDefinition formulaField, FormulaContext rc, boolean recordFormulas, boolean silent) throws FormulaException
    {
        // Valid code is kept, so repeated passes only compile what changed or was never compiled.
        if(formulaField != null && !formulaField.getFormulaInfo().hasValidCode() && (recordFormulas || isFieldInUse(formulaField)))
        {
            try
            {
                formulaField.compile(rc);
            }
            catch(FormulaException fe)
            {
                // Silent mode swallows the error and leaves the formula without valid code;
                // otherwise it is logged and rethrown.
                if(!silent)
                {
                    LOG.warn(fe);
                    throw fe;
                }
            }
        }
    }

    /**
     * Re-resolves the SQL expressions the report uses that are out of date; a
     * FormulaEvaluationException from one stops the loop and propagates.
     */
    private void validateSqlExpressions() throws FormulaEvaluationException
    {
        for(SqlExpressionField sqlExpressionFormula : (List<SqlExpressionField>) fieldManager.sqlExpressionFields)
        {
            if(isFieldInUse(sqlExpressionFormula) && !sqlExpressionFormula.isUpToDate())
                sqlExpressionFormula.resolveFields();
        }
    }

    /**
     * Clears cached formula state of the report-level format and of every object in print order.
     */
    private void resetFormulaFields()
    {
        if(objectFormat != null)
            objectFormat.reset();
        int areaCount = getAreaCount();
        for(int i = 0; i < areaCount; i++)
        {
            ReportSection section = getArea(i);
            int objectCount = section.getObjectCount();
            for(int j = 0; j < objectCount; j++)
                section.getObject(j).resetFormulas();
        }
    }

    /**
     * Detaches every section in print order, then invalidates the fields in use, since detached
     * sections no longer contribute fields.
     */
    private void detachAreas()
    {
        for(ReportSection area : (List<ReportSection>) sectionOrder)
            area.detach();
        invalidateFieldsInUse();
    }

    /**
     * Builds the set when empty and lets the field manager update its own in-use state.
     */
    public void ensureFieldsInUse()
    {
        buildFieldsInUse(true);
    }

    /**
     * Builds the set of fields the report references unless it is already built.
     */
    public void buildFieldsInUse(boolean updateFieldManager)
    {
        // A non-empty set counts as up to date; invalidateFieldsInUse must have cleared it for a
        // rebuild to happen.
        if(!fieldsInUse.isEmpty())
            return;
        // During a structure change the set is not built: the assertion fails and the (possibly
        // empty) set is left as it is.
        if(structureChanging)
        {
            Assert.check(false);
            return;
        }
        if(LOG.isDebugEnabled())
            LOG.debug((new StringBuffer()).append("Build fieldsInUse list - update field manager: ").append(updateFieldManager).toString());
        // Collected into a new set and swapped in whole, so the old set object, and any
        // unmodifiable view of it, is not refilled.
        HashSet newFields = new HashSet();
        collectFieldReferences(newFields);
        fieldsInUse = newFields;
        if(LOG.isDebugEnabled()) {
            for(Iterator it = fieldsInUse.iterator();
                it.hasNext();) {
                LOG.debug(
                    (new StringBuffer()).
                        append("  fieldsInUse list includes ").
                        append(it.next()).toString());
            }
        }
        // The new set is installed before the field manager is told, so anything it asks of this
        // definition sees the built set.
        if(updateFieldManager)
            fieldManager.updateFieldsInUse();
    }

    /**
     * Empties the set in place; an unmodifiable view from getFieldsInUse becomes empty too, and
     * the next query rebuilds.
     */
    public void invalidateFieldsInUse()
    {
        if(LOG.isDebugEnabled())
            LOG.debug("Invalidate fieldsInUse list");
        fieldsInUse.clear();
    }

    /**
     * True at once for fields that are always in use; otherwise the set is built if needed and
     * tested. During a structure change no build happens, so the answer comes from the set as it
     * stands.
     */
    public boolean isFieldInUse(FieldDefinition2 field)
    {
        if(field.isAlwaysInUse())
            return true;
        ensureFieldsInUse();
        return fieldsInUse.contains(field);
    }

    /**
     * Builds without updating the field manager and returns a read-only view of the live set,
     * which invalidateFieldsInUse empties in place.
     */
    Set getFieldsInUse()
    {
        buildFieldsInUse(false);
        // A view, not a copy: it follows later clears of the same set object.
        return Collections.unmodifiableSet(fieldsInUse);
    }

    /**
     * The default collection options; buildFieldsInUse uses this to fill its new set.
     */
    public void collectFieldReferences(Set fields)
    {
        collectFields(fields, new FieldCollectionOptions());
    }

    /**
     * Adds every field referenced by: the three record selection formulas, record and group sorts,
     * every area pair, active parameters, enabled alerts, and the top-N formulas of groups in
     * pairs, charts and cross-tabs.
     */
    public void collectFields(Set fields, FieldCollectionOptions fco)
    {
        FieldDefinition2.collectReferences(recordSelectionFormula, fields, fco);
        FieldDefinition2.collectReferences(recordSearchFormula, fields, fco);
        FieldDefinition2.collectReferences(viewTimeRecordSelectionFormula, fields, fco);
        int n = recordSortFields.size();
        for(int i = 0; i < n; i++)
            ((SortField) recordSortFields.get(i)).collectFields(fields, fco);
        n = groupSortFields.size();
        for(int i = 0; i < n; i++)
            ((SortField) groupSortFields.get(i)).collectFields(fields, fco);
        n = sectionLayouts.size();
        for(int i = 0; i < n; i++)
            ((SectionLayout) sectionLayouts.get(i)).collectFields(fields, fco);
        n = fieldManager.getParameterCount();
        for(int i = 0; i < n; i++)
        {
            ParameterFieldDefinition field = fieldManager.getParameter(i);
            if(field.isActive())
                FieldDefinition2.collectReferences(field, fields, fco);
        }
        n = reportAlerts.size();
        for(int i = 0; i < n; i++)
        {
            ReportAlert alert = (ReportAlert) reportAlerts.get(i);
            if(alert.isEnabled())
                alert.collectFields(fields, fco);
        }
        List targetGroups = getTopNGroups();
        n = targetGroups.size();
        for(int i = 0; i < n; i++)
        {
            GroupOptions2 topNGroup = (GroupOptions2) targetGroups.get(i);
            FieldDefinition2.collectReferences(topNGroup.getTopNFormula(), fields, fco);
            FieldDefinition2.collectReferences(topNGroup.getTopNValueFormula(), fields, fco);
        }
    }

    /**
     * Orders the formulas among the given fields by evaluation pass: early, middle, then late.
     * Within a pass operands come before the formulas using them; fields that are not
     * ReportFormulas are dropped.
     */
    public Collection orderFormulasByEvaluation(Collection fields)
    {
        if(fields == null)
            throw new NullPointerException("A set of fields must be given.");
        // A LinkedHashSet keeps the order of addition and ignores repeats, so a formula reached
        // twice keeps its first place.
        LinkedHashSet fieldSet = new LinkedHashSet();
        collectByType(fields, EvaluationTime.EARLY, fieldSet);
        collectByType(fields, EvaluationTime.MIDDLE, fieldSet);
        collectByType(fields, EvaluationTime.LATE, fieldSet);
        return fieldSet;
    }

    /**
     * Like orderFormulasByEvaluation but for one pass only; null arguments throw before any work.
     */
    public Collection filterByType(Collection someFields, EvaluationTime type)
    {
        if(someFields == null)
            throw new NullPointerException("A set of fields must be given.");
        if(type == null)
            throw new NullPointerException("An evaluation type must be given.");
        LinkedHashSet fieldSet = new LinkedHashSet();
        collectByType(someFields, type, fieldSet);
        return fieldSet;
    }

    /**
     * Starts a tree walk at each ReportFormula of the collection; other field kinds are ignored.
     */
    private void collectByType(Collection allFields, EvaluationTime type, Set allFormulas)
    {
        for(FieldDefinition2 field : (Collection<FieldDefinition2>) allFields)
        {
            if(field instanceof ReportFormula)
                collectFormulaTree((ReportFormula) field, type, allFormulas);
        }
    }

    // Operands are added before the formula that uses them.
    private void collectFormulaTree(ReportFormula formula, EvaluationTime type, Set allFormulas)
    {
        // Stops at formulas already added, which also cuts repeated walks down shared operands
        // within a pass.
        if(allFormulas.contains(formula))
            return;
        for(FieldDefinition2 field : (Set<FieldDefinition2>) formula.getFormulaInfo().getOperandFields())
        {
            if(field instanceof ReportFormula)
                collectFormulaTree((ReportFormula) field, type, allFormulas);
        }
        // Only formulas of the requested pass are added, while operands of other passes are still
        // walked. Example: F = A + B, A print-time, B and F plain: the early pass yields B, F; the
        // late pass adds A, giving B, F, A.
        if(passOf(formula.getEvaluationTime()) == type)
            allFormulas.add(formula);
    }

    /**
     * Functions called by formula fields the report uses; the set is built without updating the
     * field manager.
     */
    Set getFunctionsInUse()
    {
        Set functions = new HashSet();
        buildFieldsInUse(false);
        for(FieldDefinition2 field : (Set<FieldDefinition2>) fieldsInUse)
        {
            if(field instanceof FieldDefinition)
                functions.addAll(((FieldDefinition) field).getFormulaInfo().getFunctions());
        }
        return functions;
    }

    /**
     * Saves the definition: one header record of flags and counts, then the data interface,
     * printer, field manager, section limits, formulas, sorts, layouts, slot table, bursting
     * fields, alerts and options, and a closing empty record. readFrom reads the same items in the
     * same order.
     */
    void writeTo(ObjectWriter ofp)
            throws ReportException
    {
        ofp.beginRecord(102, 1792, 4);
        ofp.writeShort(outputType.getCode());
        // A placeholder short that readFrom reads and discards.
        ofp.writeShort(0);
        ofp.writeShort(renderMode.getCode());
        pageMargins.write(ofp);
        boolean hasOlapGrids = getOlapGridCount() > 0;
        // A file written with grids set makes readFrom throw, and writeTo asserts at the grid
        // section below.
        ofp.writeBoolean(hasOlapGrids);
        ofp.writeBoolean(printerSettings != null);
        int hasRecordSelection = recordSelectionFormula != null ? 1 : 0;
        // The combined record formula is written in the record selection slot, so a view-time
        // selection is saved folded into the record selection, and readFrom reads it back as the
        // record selection formula.
        ReportFormula myRecordFormula = getRecordFormula();
        boolean hasRecordFormula = myRecordFormula != null;
        ofp.writeBoolean(hasRecordFormula);
        boolean hasFormulaSearch = recordSearchFormula != null;
        ofp.writeBoolean(hasFormulaSearch);
        // Group selection and search are always written as absent; readFrom recreates both empty
        // on load.
        boolean hasGroupSelection = false;
        boolean hasGroupSearch = false;
        ofp.writeBoolean(hasGroupSelection);
        ofp.writeBoolean(hasGroupSearch);
        ofp.writeBoolean(gridRefs != null);
        ofp.writeBoolean(structureFlag);
        ofp.writeBoolean(headerOption);
        int nRecordSortFields = recordSortFields.size();
        int nGroupSortFields = groupSortFields.size();
        int nSectionLayouts = sectionLayouts.size();
        // The grid count is always written as 0, and readFrom reads and discards it.
        int nOlapGrids = 0;
        ofp.writeInt(nRecordSortFields);
        ofp.writeInt(nGroupSortFields);
        ofp.writeInt(nSectionLayouts);
        ofp.writeInt(nOlapGrids);
        ofp.writeBoolean(extendedOption);
        ofp.writeBoolean(allowEmptyAreas);
        int nBurstingFields = burstingFields.size();
        ofp.writeInt(nBurstingFields);
        // Constant true in a slot readFrom reads and discards.
        ofp.writeBoolean(true);
        // Constants in the two slots readFrom reads and discards (a boolean and a byte).
        boolean doCalcSortValues = false;
        int sortWorkWell = 1;
        ofp.writeBoolean(doCalcSortValues);
        ofp.writeByte(sortWorkWell);
        ofp.writeBoolean(sortOption);
        int nReportAlerts = reportAlerts.size();
        ofp.writeInt(nReportAlerts);
        ofp.writeBoolean(compatibilityOption);
        ofp.writeInt(columnCount);
        ofp.writeBoolean(xmlFormat);
        ofp.writeBoolean(embedOutput);
        xmlTagGroup.write(ofp);
        ofp.writeShort(evalMode.getCode());
        ofp.writeString(commandText);
        ofp.writeBoolean(featureOption);
        ofp.writeBoolean(autoUpdateMargins);
        // The report-level object format, written whether or not one is set; readFrom reads it
        // back when bytes remain.
        ObjectFormat2.write(ofp, objectFormat);
        ofp.writeBoolean(legacyVersion);
        ofp.writeBoolean(fakeRead);
        ofp.writeBoolean(trailingOption);
        ofp.endRecord();
        // The data interface saves into the document's storage directory, which must exist by now.
        DirectoryEntry dir = document.getStorageDirectory();
        Assert.check(dir != null);
        dataInterface.save(ofp, dir);
        // Override settings, when set, are written in place of the report's own printer.
        PrinterSettings writeSetting = overridePrinterSettings != null ? overridePrinterSettings : printerSettings;
        if(writeSetting != null)
            writeSetting.write(ofp);
        if(hasOlapGrids)
            Assert.check(false);
        // Field manager goes before the formulas, sorts and layouts, which readFrom resolves
        // against the field manager it has just read.
        fieldManager.write(ofp, this);
        sectionLimits.write(ofp);
        if(hasRecordFormula)
            myRecordFormula.writeFields(ofp);
        if(hasFormulaSearch)
            recordSearchFormula.writeFields(ofp);
        if(hasGroupSelection)
            groupSelectionFormula.writeFields(ofp);
        if(hasGroupSearch)
            groupSearchFormula.writeFields(ofp);
        // Sorts, layouts, bursting fields and alerts are written in list order, with counts taken
        // from the header, so readFrom can loop the same number of times.
        for(int index = 0; index < nRecordSortFields; index++)
            ((SortField) recordSortFields.get(index)).write(ofp, this);
        for(int index = 0; index < nGroupSortFields; index++)
            ((SortField) groupSortFields.get(index)).write(ofp, this);
        for(int index = 0; index < nSectionLayouts; index++)
            ((SectionLayout) sectionLayouts.get(index)).write(ofp, this);
        if(gridRefs != null)
            gridRefs.write(ofp, this);
        for(int i = 0; i < nBurstingFields; i++)
            ((BurstingField) burstingFields.get(i)).write(ofp);
        for(int i = 0; i < nReportAlerts; i++)
            ((ReportAlert) reportAlerts.get(i)).write(ofp, this);
        // Options go last before the closing record; readFrom reads them after the alerts.
        options.write(ofp);
        // Empty closing record that readFrom expects before it finishes.
        ofp.beginRecord(103, 1792, 0);
        ofp.endRecord();
        // the fields have their ids: the data interface's save ends here
        dataInterface.finishSaving();
    }

    /**
     * Reads a definition: constructs it (which opens a structure change), reads every part, lets
     * bordered objects finish, then completes the data interface load. The structure change stays
     * open; finishLoading must close it.
     */
    static ReportDefinition read(RecordReader r, ReportDocument document)
            throws ReportException
    {
        // The constructor opens a structure change, so formulas are not compiled while the parts
        // are being read.
        ReportDefinition reportDef = new ReportDefinition(document);
        reportDef.readFrom(r);
        // Lines and boxes name the area they end in by its index; all areas are read now.
        for(int i = 0; i < reportDef.getAreaCount(); i++)
        {
            ReportSection section = reportDef.getArea(i);
            for(int j = 0; j < section.getObjectCount(); j++)
                if(section.getObject(j) instanceof BorderedReportObject)
                    ((BorderedReportObject) section.getObject(j)).afterLoad();
        }
        // The data interface is finished last, after every section and object exists.
        if(reportDef.dataInterface != null) {
            reportDef.dataInterface.finishLoading();
        }
        return reportDef;
    }

    /**
     * Reads what writeTo saves. Later header fields are optional: each is read only while the
     * header record has bytes left, so an older file keeps the defaults for the fields it lacks.
     */
    void readFrom(RecordReader r)
            throws ReportException
    {
        r.beginRecord(102, 1792, 101);
        outputType = PageLayoutKind.fromCode(r.readShort());
        // The placeholder short writeTo writes; its value is discarded.
        r.readShort();
        renderMode = RenderMode.fromCode(r.readShort());
        pageMargins = PageMargins.read(r);
        boolean hasOlapGrids = r.readBoolean();
        // A file that declares OLAP grids is refused outright.
        if(hasOlapGrids)
            throw new ReportFileException(ReportDefinitionResources.getFactory(), "OlapGridsNotSupported");
        boolean hasPrinter = r.readBoolean();
        boolean hasRecordSelection = r.readBoolean();
        boolean hasRecordSearch = r.readBoolean();
        boolean hasGroupSelection = r.readBoolean();
        boolean hasGroupSearch = r.readBoolean();
        boolean hasGrids = r.readBoolean();
        // Kept until setRespectMargins below, where it decides structureFlag.
        boolean respectMargins = r.readBoolean();
        headerOption = r.readBoolean();
        int nRecordSortFields = r.readInt();
        int nGroupSortFields = r.readInt();
        int nSectionLayouts = r.readInt();
        // The grid count is discarded.
        r.readInt();
        // Each optional field is guarded by the bytes left in the record, in the order writeTo
        // writes them, so the guards must stay in that order.
        if(r.getRemainingBytes() > 0)
            extendedOption = r.readBoolean();
        if(r.getRemainingBytes() > 0)
            allowEmptyAreas = r.readBoolean();
        int nBurstingFields = 0;
        if(r.getRemainingBytes() > 0)
            nBurstingFields = r.readInt();
        // A boolean, and next a boolean and a byte, that writeTo writes as constants; all are
        // discarded.
        if(r.getRemainingBytes() > 0)
            r.readBoolean();
        if(r.getRemainingBytes() > 0)
        {
            r.readBoolean();
            r.readByte();
        }
        if(r.getRemainingBytes() > 0)
            sortOption = r.readBoolean();
        int nReportAlerts = 0;
        if(r.getRemainingBytes() > 0)
        {
            nReportAlerts = r.readInt();
            // A report with alerts switches on the document's ALERTS feature.
            if(nReportAlerts > 0)
                document.setFeature(DocumentFeature.ALERTS, true);
        }
        if(r.getRemainingBytes() > 0)
            compatibilityOption = r.readBoolean();
        if(r.getRemainingBytes() > 0)
            columnCount = r.readInt();
        if(r.getRemainingBytes() > 0)
        {
            xmlFormat = r.readBoolean();
            embedOutput = r.readBoolean();
            xmlTagGroup.read(r);
        }
        if(r.getRemainingBytes() > 0)
        {
            evalMode = EvaluationMode.fromCode(r.readShort());
            commandText = r.readString();
        }
        if(r.getRemainingBytes() > 0)
        {
            featureOption = r.readBoolean();
            if(featureOption)
                document.setFeature(DocumentFeature.EXTENDED, true);
        }
        if(r.getRemainingBytes() > 0)
            autoUpdateMargins = r.readBoolean();
        if(r.getRemainingBytes() > 0)
            objectFormat = ObjectFormat2.read(r, this, null);
        if(r.getRemainingBytes() > 0)
            legacyVersion = r.readBoolean();
        if(r.getRemainingBytes() > 0)
            fakeRead = r.readBoolean();
        if(r.getRemainingBytes() > 0)
            trailingOption = r.readBoolean();
        r.endRecord();
        // The document is given this definition before the data interface and the rest are read.
        this.document.setReportDefinition(this);
        // Files older than version 9.0 are marked legacy whatever the stored flag said.
        if(document.getFileVersion().compareTo(new FileVersion(9, 0)) < 0)
            legacyVersion = true;
        if(LOG.isDebugEnabled())
            LOG.debug("Loading data interface.");
        // The data interface loads from the record stream and the document's storage directory.
        dataInterface = DataInterface.load(this, r, document.getStorageDirectory());
        // Marks the document as using a native data source on the first connection that is not the
        // JavaBeans driver and either is not the JDBC driver or has a JNDI provider URL; JavaBeans
        // connections are skipped.
        for(Object connection : dataInterface.getConnections())
        {
            ConnectionInfo ci = new ConnectionInfo((com.dranetor.reports.queryengine.DataConnection) connection);
            String dll = null;
            try
            {
                dll = ci.getDriverDll();
            }
            catch(QueryEngineException ce) { }
            // A driver name that could not be looked up becomes empty, which matches neither known
            // driver and so counts as native.
            if(dll == null)
                dll = "";
            if(dll.compareToIgnoreCase("crdb_javabeans.dll") == 0)
                continue;
            // Any driver besides the two named ones is native, and the scan stops at it.
            if(dll.compareToIgnoreCase("crdb_jdbc.dll") != 0)
            {
                document.setFeature(DocumentFeature.NATIVE_DATA_SOURCE, true);
                break;
            }
            PropertyBag properties = null;
            try
            {
                properties = ci.getProperties();
            }
            catch(QueryEngineException ce) { }
            // A JDBC connection counts as native only when its properties carry a JNDI provider
            // URL; properties that cannot be read do not count.
            if(properties != null && properties.get("JNDI Provider URL") != null)
            {
                document.setFeature(DocumentFeature.NATIVE_DATA_SOURCE, true);
                break;
            }
        }
        // Sets structureFlag from the respect-margins value; the constructor's open structure
        // change keeps this from marking the document modified.
        setRespectMargins(respectMargins);
        Assert.check(printerSettings == null);
        if(hasPrinter)
            this.printerSettings = PrinterSettings.read(r);
        Assert.check(fontManager == null);
        // Only a main document gets a font manager.
        if(document.isMainDocument())
            this.fontManager = new FontManager();
        // A subreport drops any printer it read, so getPrinterSettings climbs to the main
        // document.
        if(!document.isMainDocument())
            this.printerSettings = null;
        Assert.check(fieldMapper == null);
        if(hasOlapGrids)
            this.fieldMapper = FieldMapper.read(r, this);
        else
            this.fieldMapper = new FieldMapper(this);
        if(LOG.isDebugEnabled())
            LOG.debug("Loading field manager.");
        Assert.check(fieldManager == null);
        // The field manager must exist before the formulas, sorts, layouts and bursting fields
        // below, which are read against it.
        fieldManager = FieldManager.read(r, this);
        sectionLimits = SectionLimits.read(r);
        if(LOG.isDebugEnabled())
            LOG.debug("Loading recordSelectionFormula, groupSelectionFormula, recordSearchFormula and groupSearchFormula.");
        Assert.check(recordSelectionFormula == null);
        // When the flag is clear the record selection formula is not read and stays null.
        if(hasRecordSelection)
        {
            recordSelectionFormula = ReportFormula.read(r, fieldManager);
            String recordSelectionFormulaText = recordSelectionFormula.getText();
            // A formula stored with no text is cleared, the same as an empty selection.
            if(recordSelectionFormulaText == null || recordSelectionFormulaText.length() == 0)
                recordSelectionFormula.clear();
        }
        Assert.check(recordSearchFormula == null);
        if(hasRecordSearch)
        {
            recordSearchFormula = ReportFormula.read(r, fieldManager);
            if(recordSearchFormula.getText() == null || recordSearchFormula.getText().length() == 0)
                recordSearchFormula.clear();
        }
        Assert.check(groupSelectionFormula == null);
        // A stored group selection is read to move past it and dropped; an empty one is always
        // made instead, as for group search below.
        if(hasGroupSelection)
            ReportFormula.read(r, fieldManager);
        groupSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.GROUP_SELECTION);
        Assert.check(groupSearchFormula == null);
        if(hasGroupSearch)
            ReportFormula.read(r, fieldManager);
        groupSearchFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.GROUP_SEARCH);
        if(LOG.isDebugEnabled())
            LOG.debug("Loading recordSortFields and groupSortFields.");
        for(int i = 0; i < nRecordSortFields; i++)
        {
            SortField sf = SortField.read(r, this);
            // Attached so that their deletion events reach onEvent.
            sf.attach(this);
            recordSortFields.add(sf);
        }
        for(int i = 0; i < nGroupSortFields; i++)
        {
            SortField sf = SortField.read(r, this);
            sf.attach(this);
            groupSortFields.add(sf);
        }
        if(LOG.isDebugEnabled())
            LOG.debug("Loading areas, sections, and objects.");
        // Layouts must all be read before rebuildCaches, which rebuilds the print order from them.
        for(int i = 0; i < nSectionLayouts; i++)
            sectionLayouts.add(SectionLayout.read(r, this));
        // Builds the print order and object caches before the slot table, bursting fields and
        // alerts are read.
        rebuildCaches();
        Assert.check(gridRefs == null);
        // The slot table is read only when its header flag was set.
        if(hasGrids)
            gridRefs = ObjectSlotGrid.SlotTable.read(r, this);
        if(LOG.isDebugEnabled())
            LOG.debug("Loading bursting fields.");
        for(int i = 0; i < nBurstingFields; i++)
        {
            BurstingField bf = BurstingField.read(r, fieldManager);
            bf.attach(this);
            burstingFields.add(bf);
        }
        if(LOG.isDebugEnabled())
            LOG.debug("Loading report alerts.");
        for(int i = 0; i < nReportAlerts; i++)
        {
            ReportAlert alert = ReportAlert.read(r, this);
            alert.attach(this);
            reportAlerts.add(alert);
        }
        options.read(r);
        // Options have just been read, so the collator strength is set again from the stored
        // case-sensitive option.
        if(isCaseSensitive())
            setStringComparison(StringComparisonMethod.caseSensitive);
        else
            setStringComparison(StringComparisonMethod.caseInsensitive);
        int n = getOlapGridCount();
        for(int i = 0; i < n; i++)
        {
            OlapGridObject grid = getOlapGrid(i);
            grid.resolveFields();
            grid.initialize();
        }
        // View-time selection never comes from the file; writeTo folded it into the record
        // selection.
        viewTimeRecordSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.VIEW_TIME_RECORD_SELECTION);
        // Checks the closing record writeTo writes.
        r.beginRecord(103, 1792, 101);
        r.endRecord();
        // References are resolved after all sections exist, so a section can point to any other.
        resolveReferences();
        // the summaries find the group pairs they are taken over, now that the pairs are read
        resetFieldManager();
    }

    /**
     * A subreport's definition joins its parent: the links of the parent's subreport object that
     * shows this document are resolved against it (as relinkSubreports does for all of them).
     */
    void attachToParent()
    {
        // Nothing to do for a main document or while the parent has no definition yet.
        ReportDocument parent = document.getParentDocument();
        if(document.isMainDocument() || parent.getReportDefinition() == null)
            return;
        ReportObjectList links = parent.getReportDefinition().getSubreportLinks(document);
        if(links != null)
            links.setContext(document);
    }

    /**
     * Points each subreport's links at that subreport's document and invalidates its fields in
     * use, since the links decide which of its fields are used.
     */
    void relinkSubreports()
    {
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
        {
            SubreportObject sro = getSubreport(i);
            ReportObjectList links = sro.getFormulas();
            ReportDocument rd = sro.getSubreportDocument();
            links.setContext(rd);
            rd.getReportDefinition().invalidateFieldsInUse();
        }
    }

    /**
     * Deletes the first subreport until none is left; this ends only because deleteObject takes
     * the subreport out of the list.
     */
    void removeAllSubreports()
    {
        while(getSubreportCount() != 0)
            deleteObject(getSubreport(0), false);
    }

    /**
     * Resolves the section format references and then the section's own references for every
     * section in print order.
     */
    void resolveReferences()
    {
        for(int i = 0; i < getAreaCount(); i++)
        {
            ReportSection area = getArea(i);
            area.getSectionFormat().resolveReferences();
            // Called for its effect; the returned name is not used.
            area.getName();
            area.resolveReferences();
        }
    }

    // Combines the view-time selection with the record selection when both are set.
    public ReportFormula getRecordFormula()
    {
        // Without a view-time selection the stored record selection formula itself is returned.
        String tvcs = viewTimeRecordSelectionFormula.getText();
        if(ReportFormula.isEmptyFormula(viewTimeRecordSelectionFormula) || tvcs == null || tvcs.length() == 0)
            return recordSelectionFormula;
        String toFormText = viewTimeRecordSelectionFormula.getText();
        String searchText = recordSelectionFormula.getText();
        Assert.check(recordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax() == FormulaInfo.Syntax.crystalSyntax, "Failed Assert: recordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax && viewTimeRecordSelectionFormula.getSyntax () == FormulaInfo.Syntax.crystalSyntax");
        ReportFormula actualSelectionFormula;
        // With no record selection, the view-time formula alone is returned.
        if(searchText == null || searchText.length() == 0 || ReportFormula.isEmptyFormula(recordSelectionFormula))
        {
            actualSelectionFormula = viewTimeRecordSelectionFormula;
        } else
        {
            // Both set: a new formula is built on each call joining them. Example: "{a} > 1" and
            // "{b} = 2" become "({a} > 1) AND ({b} = 2)".
            tvcs = (new StringBuffer()).append("(").append(searchText).append(") AND (").append(toFormText).append(")").toString();
            actualSelectionFormula = new ReportFormula(fieldManager, "", FieldDefinition.FormulaType.RECORD_SELECTION);
            actualSelectionFormula.setText(tvcs, FormulaInfo.Syntax.crystalSyntax);
            try
            {
                actualSelectionFormula.compile(getDocument().getFormulaContext());
            }
            catch(FormulaException e)
            {
                // When the joined text does not compile, the new formula falls back to the record
                // selection text alone.
                Assert.check(false, "Fall back to the old text");
                actualSelectionFormula.setText(searchText, FormulaInfo.Syntax.crystalSyntax);
            }
        }
        return actualSelectionFormula;
    }

    public boolean isSaveData()
    {
        return options.isSaveData();
    }

    void setSaveData(boolean saveData)
    {
       options.setSaveData(saveData);
    }

    public boolean getOption0()
    {
        return options.getOption0();
    }

    void setOption0(boolean on) {
        options.setOption0(on);
    }

    public boolean getOption1()
    {
        return options.getOption1();
    }

    void setOption1(boolean on) {
        options.setOption1(on);
    }

    public DatabaseOptions getDatabaseOptions() {
        return options.getDatabaseOptions();
    }

    void setDatabaseOptions(DatabaseOptions who){
        options.setDatabaseOptions(who);
    }

    public boolean hasStructureFlag()
    {
        return structureFlag;
    }

    private void setRespectMargins(boolean respectMargins)
    {
        updateStructureFlag(respectMargins, true);
    }

    /**
     * Recomputes structureFlag, true only when respectMargins is true and data is saved with the
     * report. A true flag forces option 0 off.
     */
    private void updateStructureFlag(boolean respectMargins, boolean notifyAltered)
    {
        // Holds the old flag until the new one is computed, then becomes whether it changed.
        boolean altered = structureFlag;
        structureFlag = false;
        if(respectMargins && isSaveData())
            structureFlag = true;
        if(structureFlag && getOption0())
            setOption0(false);
        altered = altered != structureFlag;
        // A change outside a structure change fails an assertion and marks the document modified;
        // readFrom calls this inside one, so a load never marks it.
        if(notifyAltered && altered && !isStructureChanging())
        {
            Assert.check(false, "changed && !reportStructureIsChanging ()");
            getDocument().setModified(true);
        }
    }

    public void resetFieldManager()
    {
        fieldManager.reset();
    }

    /**
     * Always false, so isFormatEnabled and isInteractive always report true.
     */
    public boolean isLocked()
    {
        return false;
    }

    /**
     * Work done when a structure change ends: the fields in use are rebuilt, stale SQL expressions
     * resolved and formulas compiled non-silently; compile errors come out wrapped.
     */
    void finishStructureChange() throws FormulaEvaluationException
    {
        // The set must be built first: compileFormula skips non-record formulas that are not in
        // use.
        buildFieldsInUse(false);
        validateSqlExpressions();
        try
        {
            compileFormulas(getDocument().getFormulaContext(), false);
        }
        catch(FormulaException fe)
        {
            throw new FormulaEvaluationException(fe);
        }
        finally
        {
            // Runs even when compiling failed: formula state is reset and the in-use set rebuilt,
            // since compiling can change which fields a formula references.
            resetFormulaFields();
            invalidateFieldsInUse();
            buildFieldsInUse(false);
        }
    }

    /**
     * Opens a structure change; calls do not nest, so pushSection keeps its own depth count for
     * nesting.
     */
    protected void beginStructureChange()
    {
        if(LOG.isDebugEnabled())
            LOG.debug("Changing report structure - BEGIN");
        structureChanging = true;
    }

    /**
     * Closes a structure change and runs finishStructureChange; unless silent, it then lets the
     * field manager react, replaces an invalid main-document printer and refreshes grids.
     */
    protected void endStructureChange(boolean silent)
            throws FormulaEvaluationException
    {
        // Cleared first, because buildFieldsInUse refuses to build while the flag is set.
        structureChanging = false;
        if(LOG.isDebugEnabled())
            LOG.debug("Changing report structure - END");
        try
        {
            finishStructureChange();
        }
        finally
        {
            // A return inside finally discards any exception from finishStructureChange, so a
            // silent end never reports formula errors.
            if(silent)
                return;
            fieldManager.afterStructureChange();
            // Only a main document has printer settings to check.
            if(document.isMainDocument() && !printerSettings.isValid())
            {
                PrinterSettings newPrinter;
                // An invalid default printer is replaced by an unprinter; an invalid named printer
                // falls back to the default printer, keeping the print options.
                if(printerSettings.isDefaultPrinter())
                {
                    LOG.error("Default printer was not valid, switching to 'GetUnPrinter'.");
                    newPrinter = PrinterSettings.createUnPrinter(printerSettings.getPrintOptions());
                } else
                {
                    LOG.error("Report printer was not valid, switching to default printer.");
                    newPrinter = PrinterSettings.createDefaultFor(printerSettings.getPrintOptions(), false);
                }
                setPrinterSettings(newPrinter, false);
            }
            // Grids are refreshed even after a formula error, which then propagates once this
            // block finishes.
            refreshOlapGrids();
        }
    }

    /**
     * Installs new printer settings on a main document, resets the width cache and, when margins
     * auto-update, rescales the margins for the new page.
     */
    void setPrinterSettings(PrinterSettings setting, boolean notifyChanges)
    {
        cachedWidth = -1;
        Assert.check(document.isMainDocument(), "Failed Assert: document.isMainDocument ()");
        Assert.check(setting != null);
        // Passing the current settings object again does nothing apart from a failed assertion.
        if(setting == printerSettings)
        {
            Assert.check(false);
            return;
        }
        PrinterSettings oldSettings = printerSettings;
        printerSettings = setting;
        // The old printer is still needed here to work out the old content area.
        if(autoUpdateMargins)
            setPageMargins(computeMarginsForNewPrinter(oldSettings, setting, pageMargins));
        getDocument().setModified(true);
    }

    /**
     * Keeps the old content size on the new page and splits the spare width and height between the
     * sides in the old margins' proportions; a side that would go negative falls back to the new
     * printer's margins.
     */
    static PageMargins computeMarginsForNewPrinter(PrinterSettings oldPrinter, PrinterSettings newPrinter, PageMargins oldMargins)
    {
        Assert.check(oldMargins.isValid(), "Failed Assert: oldMargins.isValid ()");
        TwipSize op = oldPrinter.getPageSize();
        TwipSize np = newPrinter.getPageSize();
        int cw = op.getWidth() - (oldMargins.getLeft() + oldMargins.getRight());
        int ch = op.getHeight() - (oldMargins.getTop() + oldMargins.getBottom());
        int nw = np.getWidth() - cw;
        int nh = np.getHeight() - ch;
        // Example: old page 12240 x 15840, margins L1440 R720 T1000 B1000 give content 10080 x
        // 13840. New page 11906 x 16838 leaves 1826 and 2998: left 1826*1440/2160 = 1217, right
        // 609, top 1499, bottom 1499.
        int cwl = (nw * oldMargins.getLeft()) / (oldMargins.getLeft() + oldMargins.getRight());
        int cwr = nw - cwl;
        int cht = (nh * oldMargins.getTop()) / (oldMargins.getTop() + oldMargins.getBottom());
        int chb = nh - cht;
        PageMargins newDefaultMargins = newPrinter.getPrinterMargins();
        if(newDefaultMargins == null)
            newDefaultMargins = PageMargins.DEFAULT;
        // Negative spare room means the new page is smaller than the old content, and that
        // direction then takes the new printer's default margins.
        if(cwl < 0 || cwr < 0)
        {
            cwl = newDefaultMargins.getLeft();
            cwr = newDefaultMargins.getRight();
        }
        if(cht < 0 || chb < 0)
        {
            cht = newDefaultMargins.getTop();
            chb = newDefaultMargins.getBottom();
        }
        return new PageMargins(cwl, cwr, cht, chb);
    }

    boolean isStructureChanging()
    {
        return structureChanging;
    }

    /**
     * Rebuilds derived state after loading or structural edits: print order first, then the field
     * manager, then each object's cache and each section's cache.
     */
    private void rebuildCaches()
    {
        // The print order goes first, because the loops below reach sections through getArea.
        clearSectionLayoutCache();
        Assert.check(fieldManager != null);
        fieldManager.rebuild();
        int areaCount = getAreaCount();
        for(int i = 0; i < areaCount; i++)
        {
            ReportSection section = getArea(i);
            int objectCount = section.getObjectCount();
            for(int j = 0; j < objectCount; j++)
                section.getObject(j).rebuildCache();
            section.rebuildCache();
        }
    }

    // Rebuilds the flat section order: headers top-down, then footers bottom-up.
    void clearSectionLayoutCache()
    {
        // Built from the pairs: report headers, page headers, group headers from outermost to
        // innermost, detail sections, group footers from innermost to outermost, then report
        // footers and page footers.
        sectionOrder.clear();
        SectionLayout reportPair = getReportAreaPair();
        if(reportPair != null)
        {
            int areaCount = reportPair.getHeaderSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(reportPair.getHeaderSection(areaIdx));
        }
        SectionLayout pagePair = getPageAreaPair();
        if(pagePair != null)
        {
            int areaCount = pagePair.getHeaderSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(pagePair.getHeaderSection(areaIdx));
        }
        int nGroups = getGroupAreaPairCount();
        for(int g = 0; g < nGroups; g++)
        {
            SectionLayout sectionLayout = getGroupAreaPair(g);
            int areaCount = sectionLayout.getHeaderSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(sectionLayout.getHeaderSection(areaIdx));
        }
        SectionLayout detailPair = getDetailAreaPair();
        if(detailPair != null)
        {
            int areaCount = detailPair.getHeaderSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(detailPair.getHeaderSection(areaIdx));
        }
        // Footers run from the innermost group out, so an inner group's footer prints before the
        // one enclosing it.
        if(nGroups > 0)
        {
            for(int g = nGroups - 1; g >= 0; g--)
            {
                SectionLayout sectionLayout = getGroupAreaPair(g);
                int areaCount = sectionLayout.getFooterSectionCount();
                for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                    sectionOrder.add(sectionLayout.getFooterSection(areaIdx));
                if(g == 0)
                    break;
            }
        }
        if(reportPair != null)
        {
            int areaCount = reportPair.getFooterSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(reportPair.getFooterSection(areaIdx));
        }
        if(pagePair != null)
        {
            int areaCount = pagePair.getFooterSectionCount();
            for(int areaIdx = 0; areaIdx < areaCount; areaIdx++)
                sectionOrder.add(pagePair.getFooterSection(areaIdx));
        }
    }

    protected boolean isGridsFlag()
    {
        return options.isGridsFlag();
    }

    protected void setGridsFlag(boolean hasGrids)
    {
        // Only the main document sets the flag, and it copies it into every subreport's options; a
        // call on a subreport does nothing.
        if(document.isMainDocument()) {
            options.setGridsFlag(hasGrids);
            int n = document.getSubreportDocumentCount();
            for(int i = 0; i < n; i++)
                document.getSubreportDocument(i).getReportDefinition().options.setGridsFlag(hasGrids);
        }
    }

    /**
     * Gives every report, area pair, area, section and object an XML tag before export: existing
     * object tags are registered, missing ones assigned, and some object kinds are forced into the
     * mapping.
     */
    void prepareXmlTags()
    {
        String overrideName = xmlTagGroup.getTagName();
        // The report tag defaults to a localized name for XML format and to "FormattedReport"
        // otherwise.
        if(overrideName == null || overrideName.length() == 0)
        {
            String newName;
            if(xmlFormat)
                newName = ReportDefinitionResources.loadString(getLocale(), "XMLTYPE_REPORT");
            else
                newName = "FormattedReport";
            xmlTagGroup.setTagName(newName);
        }
        int n = getSectionCount();
        for(int i = 0; i < n; i++)
        {
            SectionLayout pair = getSectionLayout(i);
            pair.prepareXmlTags();
            pair.getHeaderArea().prepareXmlTags();
            Area footer = pair.getFooterArea();
            // A footer area without sections gets no tag.
            if(footer.getSectionCount() > 0)
                footer.prepareXmlTags();
        }
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            section.prepareXmlTags();
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                XmlTagGroup info = fo.getXmlTags();
                String tag = info.getTagName();
                // A preset tag is registered so later generated names avoid it; an object without
                // one assigns its own.
                if(tag != null && tag.length() != 0)
                    registerTag(tag);
                else
                    fo.assignXmlTag();
                boolean forceMapping = false;
                // Section references, pictures, charts, blobs and variable objects are always
                // mapped, and so is a field object whose field asks for it.
                if(fo.isSectionReference() || fo.isPicture() || fo.isChart() || fo.isBlob() || fo.isVariableObject())
                    forceMapping = true;
                else
                if(fo.isFieldObject() && ((FieldObject) fo).getField().requiresXmlMapping())
                    forceMapping = true;
                if(forceMapping)
                    info.setMapped(true);
            }
        }
    }

    /**
     * Clears every tag prepareXmlTags sets or registers, in the same order, including the set of
     * used names.
     */
    void clearXmlTags()
    {
        usedNames.clear();
        if(xmlTagGroup != null)
            xmlTagGroup.clear();
        int n = getSectionCount();
        for(int i = 0; i < n; i++)
        {
            SectionLayout pair = getSectionLayout(i);
            pair.getXmlTags().clear();
            pair.getHeaderArea().getXmlTags().clear();
            Area footer = pair.getFooterArea();
            if(footer.getSectionCount() > 0)
                footer.getXmlTags().clear();
        }
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            section.getXmlTags().clear();
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
                section.getObject(j).getXmlTags().clear();
        }
    }

    String reserveTag(String requestedTag)
    {
        return resolveTag(requestedTag, true);
    }

    /**
     * Returns the requested tag unchanged whatever verifyOnly says.
     */
    String resolveTag(String requestedTag, boolean verifyOnly)
    {
        return requestedTag;
    }

    /**
     * True when the tag was new, false when it was already taken.
     */
    boolean registerTag(String tag)
    {
        return usedNames.add(tag);
    }

    boolean isXmlFormat()
    {
        return xmlFormat;
    }

    public SectionLimits getSectionLimits()
    {
        return sectionLimits;
    }

    /**
     * A null argument leaves the current limits in place.
     */
    void setSectionLimits(SectionLimits limits)
    {
        if(limits == null)
            return;
        sectionLimits = limits;
    }

    /**
     * The bookmark of an object: its section's area index plus where the section holds it; null
     * for an object not in this report.
     */
    public BookmarkReference getBookmarkFor(ReportObject ro)
    {
        // A bookmark is the section's index in print order plus the section's own locator for the
        // object; null for a null object or one whose section is not in this report.
        if(ro == null)
            return null;
        ReportSection section = ro.getSection();
        int areaIdx = sectionOrder.indexOf(section);
        if(areaIdx == -1)
            return null;
        // The section fills the object part; only the section index is set here.
        BookmarkReference bookmark = section.locateObject(ro);
        if(bookmark != null)
            bookmark.sectionIndex = areaIdx;
        return bookmark;
    }

    /** The object a bookmark from getBookmarkFor stands for now; null once it is gone. */
    public ReportObject getObjectByLocator(BookmarkReference locator)
    {
        // Out-of-range or missing parts give null instead of an exception; the section resolves
        // the object part.
        if(locator == null || locator.sectionIndex < 0 || locator.sectionIndex >= sectionOrder.size() || locator.objectIndex < 0)
            return null;
        return getArea(locator.sectionIndex).getObjectAt(locator);
    }

    /**
     * Same as getBookmarkFor but for ObjectLocator: null unless the object's section is in print
     * order and the section can locate it.
     */
    public ObjectLocator getObjectLocator(ReportObject fo)
    {
        if(fo == null)
            return null;
        ReportSection section = fo.getSection();
        int areaIdx = sectionOrder.indexOf(section);
        if(areaIdx != -1)
        {
            ObjectLocator oc = section.getLocator(fo);
            if(oc != null)
                oc.sectionIndex = areaIdx;
            return oc;
        }
        return null;
    }

    /**
     * The locator must not be null, and its section index must be in range, since the print-order
     * list throws on a bad index; a negative object index gives null.
     */
    public ReportObject findObject(ObjectLocator oc)
    {
        ReportSection section = getArea(oc.sectionIndex);
        if(section != null && oc.objectIndex >= 0)
            return section.findObject(oc);
        return null;
    }

    void addSubreport(SubreportObject subreport)
    {
        subreports.add(subreport);
    }

    void removeSubreport(SubreportObject subreport)
    {
        subreports.remove(subreport);
    }

    /**
     * Sets, changes or removes the link from a subreport parameter to a field of this report, then
     * invalidates the fields in use of both reports, fires SUBREPORT_LINKS_CHANGED and invalidates
     * the subreport document's links.
     */
    void setSubreportLink(ParameterFieldDefinition link, FieldDefinition2 linkedFieldDef, FieldDefinition2 decorator, SubreportObject subreport)
            throws ReportModificationException
    {
        Assert.check(link != null && subreport != null);
        ReportObjectList map = subreport.getFormulas();
        Assert.check(map != null);
        // A null linked field removes the link, which must exist.
        if(linkedFieldDef == null)
        {
            SubreportLinkState dlm = map.getAt(link.getId());
            if(dlm == null)
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SubreportLinkDoesNotExist");
            map.remove(dlm);
        } else
        {
            // An existing link for the parameter id is updated in place; otherwise a new one is
            // inserted.
            SubreportLinkState dlm = map.getAt(link.getId());
            if(dlm != null)
            {
                dlm.setPrimaryField(linkedFieldDef);
                dlm.setSecondaryField(decorator);
            } else
            {
                map.insert(link, linkedFieldDef, decorator, -1);
            }
        }
        ReportDefinition subrepDef = subreport.getReportDefinition();
        Assert.check(subrepDef != null);
        // Both sides are invalidated: the link adds a used field here and feeds a parameter there.
        invalidateFieldsInUse();
        subrepDef.invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.SUBREPORT_LINKS_CHANGED, null);
        getDocument().setModified(true);
        ReportDocument subDoc = subreport.getSubreportDocument();
        Assert.check(subDoc != null);
        subDoc.invalidateLinks();
    }

    /**
     * The field manager's change flag; several view members near the end report it.
     */
    boolean hasPendingFieldChanges()
    {
        return fieldManager.hasChanges();
    }

    boolean hasMarkedSection()
    {
        for(int i = 0; i < getAreaCount(); i++)
        {
            if(getArea(i).isMarked())
                return true;
        }
        return false;
    }

    /**
     * True when a grouped field object has a non-blank suppress condition.
     */
    public boolean hasConditionalGroupedObjects()
    {
        for(Iterator iter = getGroupedFieldObjects().iterator(); iter.hasNext();)
        {
            Formula cond = ((GroupedFieldObject) iter.next()).getObjectProperties().getSuppressCondition();
            if(cond != null && !cond.isBlank())
                return true;
        }
        return false;
    }

    /**
     * Deferred when a subreport is on demand or a grouped field object is conditionally
     * suppressed.
     */
    public boolean hasDeferredContent()
    {
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
            if(getSubreport(i).isOnDemand())
                return true;
        return hasConditionalGroupedObjects();
    }

    /**
     * True when there is at least one subreport, cross-tab, grid or chart.
     */
    public boolean hasComplexObjects()
    {
        if(getSubreportCount() <= 0 && getCrossTabCount() <= 0 && getOlapGridCount() <= 0 && countCharts() <= 0)
            return false;
        return true;
    }

    /**
     * Adds and attaches an alert; a null alert or a name already taken (ignoring case) is refused
     * with false.
     */
    public boolean addReportAlert(ReportAlert alert)
    {
        if(alert == null)
            return false;
        if(findReportAlert(alert.getName()) != null)
            return false;
        reportAlerts.add(alert);
        alert.attach(this);
        return true;
    }

    /**
     * Detaches and removes the alert only when it is in the list; it is not disposed here.
     */
    void removeReportAlert(ReportAlert alert)
    {
        if(alert != null && reportAlerts.contains(alert))
        {
            alert.detach(this);
            reportAlerts.remove(alert);
        }
    }

    /**
     * Detaches, removes and disposes each alert; the iterator's remove keeps the loop valid while
     * the list shrinks.
     */
    void clearReportAlerts()
    {
        for(Iterator iter = reportAlerts.iterator(); iter.hasNext();)
        {
            ReportAlert alert = (ReportAlert) iter.next();
            alert.detach(this);
            iter.remove();
            alert.dispose();
        }
    }

    /**
     * Sorts alerts by descending priority, here and recursively in every subreport.
     */
    public void sortAlertsByPriority()
    {
        // Collections.sort is stable, so alerts of equal priority keep their order.
        Collections.sort(reportAlerts, new Comparator() {
            public int compare(Object o1, Object o2)
            {
                if(o1 == o2)
                    return 0;
                ReportAlert alert1 = (ReportAlert) o1;
                return ((ReportAlert) o2).getPriority() - alert1.getPriority();
            }
        });
        // A subreport with no definition fails the assertion and is skipped.
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
        {
            ReportDefinition sroDef = getSubreport(i).getReportDefinition();
            Assert.check(sroDef != null, "subreport's report definition is null");
            if(sroDef != null)
                sroDef.sortAlertsByPriority();
        }
    }

    /**
     * True when priorities never rise along the list, the order sortAlertsByPriority makes; an
     * empty list counts as sorted.
     */
    public boolean areAlertsSorted()
    {
        int prevPriority = Integer.MAX_VALUE;
        for(int i = 0; i < reportAlerts.size(); i++)
        {
            ReportAlert alert = (ReportAlert) reportAlerts.get(i);
            if(alert.getPriority() > prevPriority)
                return false;
            prevPriority = alert.getPriority();
        }
        return true;
    }

    /**
     * Case-insensitive name match; the name must not be null.
     */
    public ReportAlert findReportAlert(String name)
    {
        for(Iterator iter = reportAlerts.iterator(); iter.hasNext();)
        {
            ReportAlert alert = (ReportAlert) iter.next();
            if(name.equalsIgnoreCase(alert.getName()))
                return alert;
        }
        return null;
    }

    /**
     * Own alerts, plus those of every subreport at every depth when recursive.
     */
    public int getAlertCount(boolean recursively)
    {
        int n = reportAlerts.size();
        if(recursively)
        {
            int nSubreports = getSubreportCount();
            for(int i = 0; i < nSubreports; i++)
                n += getSubreport(i).getReportDefinition().getAlertCount(recursively);
        }
        return n;
    }

    /**
     * Indexes alerts as own alerts first, then each subreport's in turn.
     */
    public ReportAlert getAlert(int n, boolean recursively)
    {
        Assert.check(n < getAlertCount(recursively), "Failed Assert: alertN < getNReportAlerts (includeSubreports)");
        if(n < reportAlerts.size())
            return (ReportAlert) reportAlerts.get(n);
        // Example: 2 own alerts, subreport A with 3, B with 1; n = 4 becomes 2 after the own
        // alerts, and 2 < 3 gives A's alert 2.
        n -= reportAlerts.size();
        if(recursively)
        {
            int nSubreports = getSubreportCount();
            for(int i = 0; i < nSubreports; i++)
            {
                ReportDefinition sroDef = getSubreport(i).getReportDefinition();
                int srnAlerts = sroDef.getAlertCount(recursively);
                if(n < srnAlerts)
                    return sroDef.getAlert(n, recursively);
                n -= srnAlerts;
            }
        }
        return null;
    }

    /**
     * The name must be free (ignoring case); addReportAlert then attaches the new alert.
     */
    public void createAlert(String name, boolean enabled, String message, String condition, String text)
            throws InvalidNameException
    {
        if(findReportAlert(name) != null)
            throw new InvalidNameException(ReportDefinitionResources.getFactory(), "AlertExistsOnCreate", name);
        addReportAlert(ReportAlert.create(this, name, enabled, message, condition, text));
    }

    public void deleteAlert(String name) throws InvalidNameException
    {
        ReportAlert alert = findReportAlert(name);
        if(alert == null)
            throw new InvalidNameException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", name);
        removeReportAlert(alert);
        // The document also drops the alert after it is detached here.
        getDocument().discardAlert(alert, true);
    }

    public void modifyAlert(String oldName, String newName, boolean enabled, String message, String condition, String text)
            throws InvalidNameException
    {
        ReportAlert alert = findReportAlert(oldName);
        if(alert == null)
            throw new InvalidNameException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", oldName);
        // A rename that only changes letter case skips the duplicate check, since the old and new
        // names match ignoring case.
        if(!oldName.equalsIgnoreCase(newName) && findReportAlert(newName) != null)
            throw new InvalidNameException(ReportDefinitionResources.getFactory(), "AlertExistsOnRename", newName);
        alert.modify(newName, enabled, message, condition, text);
    }

    public boolean isExtendedOption()
    {
        return extendedOption;
    }

    public ReportObjectList getSubreportLinks(ReportDocument sd)
    {
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
        {
            SubreportObject sro = getSubreport(i);
            if(sro.getSubreportDocument() == sd)
                return sro.getFormulas();
        }
        return null;
    }

    /**
     * A new report: a fresh data interface, full initialize (page areas, options reset, structure
     * change closed), then the initial margins.
     */
    final boolean initializeNewReport()
    {
        initFromDataInterface(DataInterface.create(this));
        pageMargins = PageMargins.INITIAL;
        return true;
    }

    /**
     * Areas and sections without a name (those of a file that keeps none) get one, as those of an
     * inserted group do; existing names are registered.
     */
    void nameSections()
    {
        for(int i = 0; i < getAreaCount(); i++)
        {
            getArea(i).getOwner().updateName();
            getArea(i).assignName();
        }
    }

    /**
     * Adds to set every summary field referenced by the field manager's summaries and running
     * totals and every group sort field. Always returns true.
     */
    public boolean collectSummaryFields(Set set)
    {
        Set fields = new HashSet();
        FieldCollectionOptions fco = new FieldCollectionOptions();
        fco.formulasOnly = false;
        fco.includeOperands = false;
        fco.includeSummaries = true;
        fco.includeGroups = false;
        fco.includeConstants = false;
        // Summary references only: operands, groups and constants are excluded by the options set
        // just above.
        for(int i = 0; i < fieldManager.getSummaryFieldCount(); i++)
            FieldDefinition2.collectReferences(fieldManager.getSummaryField(i), fields, fco);
        for(int i = 0; i < fieldManager.getRunningTotalCount(); i++)
            FieldDefinition2.collectReferences(fieldManager.getRunningTotal(i), fields, fco);
        // Group sorts are expected to sort on summaries, and their fields are added directly.
        for(int i = 0; i < getGroupSortCount(); i++)
        {
            SortField sf = getGroupSortField(i);
            Assert.check(sf.getField() instanceof SummaryField2);
            fields.add(sf.getField());
        }
        Iterator iter = fields.iterator();
        while(iter.hasNext())
        {
            for(int i = 0; i < fields.size(); i++)
            {
                FieldDefinition2 field = (FieldDefinition2) iter.next();
                if(field != null && field instanceof SummaryField2 && !set.contains(field))
                    set.add(field);
            }
        }
        fields.clear();
        return true;
    }

    /**
     * Adds summaries used by text objects in the area's sections, and summary field objects in
     * sections that are suppressed or have a suppress formula. Always returns true.
     */
    public boolean collectAreaSummaryFields(Area area, Set set)
    {
        Set fields = new HashSet();
        FieldCollectionOptions fco = new FieldCollectionOptions();
        fco.formulasOnly = false;
        fco.includeOperands = false;
        fco.includeSummaries = true;
        fco.includeGroups = false;
        fco.includeConstants = false;
        int n = area.getSectionCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = area.getSection(i);
            int nObjects = section.getObjectCount();
            for(int idx = 0; idx < nObjects; idx++)
            {
                ReportObject fo = section.getObject(idx);
                // Only text objects are searched for embedded summaries in this first pass.
                if(fo instanceof TextObject2)
                    fo.collectFields(fields, fco);
            }
        }
        n = area.getSectionCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = area.getSection(i);
            Formula condition = section.getFormat().getSuppressFormula();
            // A section counts as hidden when always suppressed or when it has a non-empty
            // suppress formula.
            if(section.isSuppressed() || !ReportFormula.isEmptyFormula(condition))
            {
                int nObjects = section.getObjectCount();
                for(int idx = 0; idx < nObjects; idx++)
                {
                    ReportObject fo = section.getObject(idx);
                    if(fo instanceof FieldObject)
                    {
                        FieldDefinition2 field = ((FieldObject) fo).getField();
                        Assert.check(field != null);
                        if(field instanceof SummaryField2)
                            fields.add(field);
                    }
                }
            }
        }
        for(FieldDefinition2 field : (Set<FieldDefinition2>) fields)
        {
            if(field != null && field instanceof SummaryField2 && !set.contains(field))
                set.add(field);
        }
        fields.clear();
        return true;
    }

    /**
     * Detaches, removes and disposes each bursting field; the iterator's remove keeps the loop
     * valid.
     */
    void clearBurstingFields()
    {
        for(Iterator iter = burstingFields.iterator(); iter.hasNext();)
        {
            BurstingField burstingField = (BurstingField) iter.next();
            burstingField.detach(this);
            iter.remove();
            burstingField.dispose();
        }
    }

    public List getAdditionalObjects()
    {
        return null;
    }

    public int getAdditionalObjectCount()
    {
        return 0;
    }

    /**
     * The document's identifier.
     */
    public int getDocumentSetting()
    {
        return document.getIdentifier();
    }

    public int getCrossTabCount()
    {
        return crossTabs.size();
    }

    public CrossTabObject getCrossTab(int index)
    {
        Assert.check(crossTabs.get(index) instanceof CrossTabObject);
        return (CrossTabObject) crossTabs.get(index);
    }

    /**
     * Adds the object only once.
     */
    void addCrossTabObject(ReportObject cro)
    {
        if(indexOfCrossTabObject(cro) == -1)
            crossTabs.add(cro);
    }

    /**
     * Narrowed to short to match the short cross-tab ids and indexes used elsewhere; -1 when
     * absent.
     */
    public short indexOfCrossTabObject(ReportObject cro)
    {
        return (short) crossTabs.indexOf(cro);
    }

    void removeCrossTabObject(ReportObject cro)
    {
        crossTabs.remove(cro);
    }

    /**
     * Same scheme as allocateOlapGridId, over cross-tabs: a random start, raised by one on each
     * collision and wrapping from 255 to 0.
     */
    short allocateCrossTabId(CrossTabObject crossTab)
    {
        short id = (short) (new Random(System.currentTimeMillis())).nextInt(255);
        for(boolean conflict = true; conflict;)
        {
            conflict = false;
            int n = getCrossTabCount();
            for(int i = 0; i < n; i++)
            {
                CrossTabObject ct = getCrossTab(i);
                Assert.check(ct != null);
                if(ct.getId() != id)
                    continue;
                conflict = true;
                if(id >= 255)
                {
                    id = 0;
                    break;
                }
                id++;
                break;
            }
        }
        return id;
    }

    /**
     * Grids are searched before cross-tabs, so an id used by both returns the grid.
     */
    public GridObject findGridObjectById(short ge)
    {
        int n = getOlapGridCount();
        for(int i = 0; i < n; i++)
        {
            OlapGridObject ol = getOlapGrid(i);
            Assert.check(ol != null);
            if(ol.getId() == ge)
                return ol;
        }
        n = getCrossTabCount();
        for(int i = 0; i < n; i++)
        {
            CrossTabObject ct = getCrossTab(i);
            Assert.check(ct != null);
            if(ct.getId() == ge)
                return ct;
        }
        return null;
    }

    public CrossTabObject findCrossTabById(short ctid)
    {
        int n = getCrossTabCount();
        for(int i = 0; i < n; i++)
        {
            CrossTabObject ct = getCrossTab(i);
            Assert.check(ct != null);
            if(ct.getId() == ctid)
                return ct;
        }
        return null;
    }

    /**
     * Collects what depends on any field of set: record and group sorts, group pairs grouping on
     * such a field, objects referencing one, and subreport link fields of the parent that
     * reference one. A null set gives an empty result.
     */
    public Set findDependents(Set set)
    {
        Set sortsToBe2Deleted = new HashSet();
        if(set == null)
            return sortsToBe2Deleted;
        FieldCollectionOptions info = FieldCollectionOptions.createDefault();
        // Counts come from copies but entries are read from the live lists, which are not changed
        // here.
        int n = getRecordSortsCopy().size();
        for(int i = 0; i < n; i++)
        {
            SortField sf = getRecordSortField(i);
            HashSet fields = new HashSet();
            sf.collectFields(fields, info);
            if(containsAny(fields, set))
                sortsToBe2Deleted.add(sf);
        }
        n = getGroupSortsCopy().size();
        for(int i = 0; i < n; i++)
        {
            SortField sf = getGroupSortField(i);
            HashSet fields = new HashSet();
            sf.collectFields(fields, info);
            if(containsAny(fields, set))
                sortsToBe2Deleted.add(sf);
        }
        n = getAreaCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = getArea(i);
            if(section.isGroupHeader())
            {
                SectionLayout pair = section.getSectionLayout();
                Assert.check(pair.isGroupPair());
                SectionLayout.GroupAreaPair gpair = (SectionLayout.GroupAreaPair) pair;
                // A group pair depends on the set when its group field is in it.
                if(!sortsToBe2Deleted.contains(pair) && set.contains(gpair.getGroupOptions().getGroupField()))
                    sortsToBe2Deleted.add(pair);
            }
            // Objects are walked from the last to the first in each section.
            for(int idx = section.getObjectCount(); idx > 0; idx--)
            {
                ReportObject fo = section.getObject(idx - 1);
                HashSet fields = new HashSet();
                fo.collectFields(fields, info);
                if(containsAny(fields, set))
                    sortsToBe2Deleted.add(fo);
            }
        }
        // Only a subreport has a parent whose links can depend on its fields.
        ReportDocument doc = (ReportDocument) getDocument().getParent();
        if(doc != null)
        {
            ReportObjectList links = doc.getReportDefinition().getSubreportLinks(getDocument());
            if(links != null)
            {
                HashSet fields = new HashSet();
                for(int linkN = 0; linkN < links.size(); linkN++)
                {
                    // Both the parent's parameter link and the linked field are checked, each by
                    // what it references.
                    SubreportLinkState link = links.get(linkN);
                    ParameterFieldDefinition mainField = link.getParameterLink();
                    if(mainField != null)
                    {
                        fields.clear();
                        FieldDefinition2.collectReferences(mainField, fields, info);
                        if(containsAny(fields, set))
                            sortsToBe2Deleted.add(mainField);
                    }
                    FieldDefinition2 linkedField = link.getPrimaryField();
                    if(linkedField != null)
                    {
                        fields.clear();
                        FieldDefinition2.collectReferences(linkedField, fields, info);
                        if(containsAny(fields, set))
                            sortsToBe2Deleted.add(linkedField);
                    }
                }
                return sortsToBe2Deleted;
            }
        }
        return sortsToBe2Deleted;
    }

    /**
     * True when og holds any non-null element that set holds.
     */
    private static boolean containsAny(Set set, Set og)
    {
        for(Iterator iter = og.iterator(); iter.hasNext();)
        {
            Object og_o = iter.next();
            if(og_o != null && set.contains(og_o))
                return true;
        }
        return false;
    }

    /**
     * Deletes every cross-tab referencing the field, children included.
     */
    public void deleteCrossTabsUsing(FieldDefinition2 field)
    {
        FieldCollectionOptions info = FieldCollectionOptions.createDefault();
        // Walking from the last cross-tab keeps the indexes still to visit valid if a deletion
        // removes one from the list.
        for(int n = getCrossTabCount(); n > 0; n--)
        {
            Set fields = new HashSet();
            CrossTabObject ct = getCrossTab(n - 1);
            ct.collectFields(fields, info);
            for(Object ct_o : fields)
            {
                if(ct_o.equals(field))
                {
                    deleteObject(ct, true);
                    break;
                }
            }
        }
    }

    /**
     * Charts of group scope, plus those of hierarchical group scope when asked; objects are
     * visited from the last to the first in each section.
     */
    public List getCharts(boolean includeHierarchicalGroups)
    {
        List chlist = new ArrayList();
        int n = getAreaCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = getArea(i);
            for(int idx = section.getObjectCount(); idx > 0; idx--)
            {
                ReportObject fo = section.getObject(idx - 1);
                if(!fo.isChart())
                    continue;
                ChartObject chart = (ChartObject) fo;
                if(chart.getChartScope() == ChartScope.GROUP)
                    chlist.add(fo);
                else
                if(includeHierarchicalGroups && chart.getChartScope() == ChartScope.HIERARCHICAL_GROUP)
                    chlist.add(fo);
            }
        }
        return chlist;
    }

    /** The default font and colour format of new text (the font manager's defaults). */
    public FontColourProperties getDefaultFormat()
    {
        return new FontColourProperties(getFontManager());
    }

    /** The report's section layouts (area pairs), the live list. */
    public List getLayoutList()
    {
        return sectionLayouts;
    }

    /** The line objects of all sections, in section order (a new list). */
    public List getLineObjects()
    {
        return getLineOrBoxObjects(true);
    }

    /** The box objects of all sections, in section order (a new list). */
    public List getBoxObjects()
    {
        return getLineOrBoxObjects(false);
    }

    /**
     * Line or box objects of every section in print order.
     */
    private List getLineOrBoxObjects(boolean lines)
    {
        List found = new ArrayList();
        int n = getAreaCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = getArea(i);
            for(int idx = 0; idx < section.getObjectCount(); idx++)
            {
                ReportObject fo = section.getObject(idx);
                if(lines ? fo.isLineObject() : fo.isBoxObject())
                    found.add(fo);
            }
        }
        return found;
    }

    /**
     * Deletes each field-dependent object referencing the field, children included, walking each
     * section from its last object so deletions do not shift indexes still to visit.
     */
    public void deleteObjectsUsing(FieldDefinition2 field)
    {
        FieldCollectionOptions info = FieldCollectionOptions.createDefault();
        int n = getAreaCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = getArea(i);
            for(int idx = section.getObjectCount(); idx > 0; idx--)
            {
                ReportObject fo = section.getObject(idx - 1);
                // Objects that do not depend on fields are skipped without collecting.
                if(!fo.isFieldDependent())
                    continue;
                Set fields = new HashSet();
                fo.collectFields(fields, info);
                for(Iterator fiter = fields.iterator(); fiter.hasNext();)
                {
                    if(fiter.next().equals(field))
                    {
                        deleteObject(fo, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * True when any cross-tab reports itself incomplete.
     */
    boolean hasIncompleteCrossTabs()
    {
        int n = getCrossTabCount();
        for(int i = 0; i < n; i++)
        {
            CrossTabObject ct = getCrossTab(i);
            Assert.check(ct != null);
            if(!ct.isComplete())
                return true;
        }
        return false;
    }

    public boolean hasHierarchicalCrossTab()
    {
        boolean isHierarchical = false;
        int n = getCrossTabCount();
        for(int i = 0; i < n; i++)
        {
            if(getCrossTab(i).isHierarchical())
            {
                isHierarchical = true;
                break;
            }
        }
        return isHierarchical;
    }

    /**
     * Null compiles everything, as compileFormulas does; otherwise the given fields compile as
     * record formulas and the first error is thrown.
     */
    public void compileFields(FormulaContext rc, Iterator iter) throws FormulaException {
       if (iter == null) {
           compileFormulas(rc, false);
       } else {
           compileFieldList(iter, rc, true, false);
       }
    }

    public void startStructureChange()
    {
        beginStructureChange();
    }

    /**
     * Silent end after verifying the database; with silent true the finally block in
     * endStructureChange discards formula errors.
     */
    public void finishStructureChangeAfterVerify()
            throws FormulaEvaluationException
    {
        try
        {
            endStructureChange(true);
        }
        catch(FormulaEvaluationException fe)
        {
            LOG.error("Error detected while endChangingReportStructure after verify database.");
            throw fe;
        }
    }

    /**
     * Sets the object's bounds and places it in newParent: at newZOrder when given, otherwise
     * appended if absent. Then the fields in use are invalidated and OBJECT_PLACEMENT_CHANGED is
     * fired.
     */
    public void placeObject(ReportObject fo, ReportSection newParent, AbsoluteRect newAbsBounds, int newZOrder)
    {
        fo.setAbsoluteBounds(newAbsBounds);
        // -1 means no z-order.
        if(newZOrder != -1)
            newParent.setZOrder(fo, newZOrder);
        else if(newParent.indexOfObject(fo) == -1)
            // an object already in the section keeps its place there
            newParent.addObject(fo);
        invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.OBJECT_PLACEMENT_CHANGED, new ObjectPlacement(fo, newParent, newAbsBounds));
        getDocument().setModified(true);
    }

    /**
     * Moves the object in its section's z-order by offset and returns what the section reports;
     * the event carries the object's bounds from before the move.
     */
    public int changeZOrder(ReportObject fo, int offset)
    {
        AbsoluteRect absBounds = fo.getAbsoluteBounds();
        int rc = fo.getSection().moveZOrder(fo, offset);
        getDocument().fireEvent(ReportEvent.OBJECT_PLACEMENT_CHANGED, new ObjectPlacement(fo, fo.getSection(), absBounds));
        getDocument().setModified(true);
        return rc;
    }

    /**
     * Changes a section's height; unless quitMinimum is set the height is raised to the section's
     * minimum. Example: minimum 300, request 200 gives 300.
     */
    void setSectionHeight(ReportSection section, int newHeight, boolean quitMinimum)
    {
        Assert.check(section != null);
        if(!quitMinimum)
        {
            int minHeight = section.getMinimumHeight();
            if(minHeight > newHeight)
                newHeight = minHeight;
        }
        // No event or modification when the height does not change.
        if(newHeight != section.getHeight())
        {
            section.setHeight(newHeight);
            getDocument().fireEvent(ReportEvent.SECTION_HEIGHT_CHANGED, new SectionHeightChange(section, section.getHeight()));
            getDocument().setModified(true);
        }
    }

    /**
     * Adds a section to its pair and puts it into the print order at its depth, then invalidates
     * fields and fires SECTION_CHANGED.
     */
    void insertArea(ReportSection area)
    {
        Assert.check(area != null);
        SectionLayout pair = area.getSectionLayout();
        // The depth is read before the section joins its pair, and then places the section among
        // its peers in the print order.
        int dPairDepth = area.getDepth();
        pair.addSection(area);
        insertAreaInOrder(area, -1, dPairDepth);
        invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.SECTION_CHANGED, null);
        getDocument().setModified(true);
    }

    /** Puts a new section into its area at the section's own index (the later ones move down) and into the print order. */
    void insertAreaAt(ReportSection area)
    {
        Assert.check(area != null);
        area.getArea().insertSection(area);
        insertAreaInOrder(area, -1, area.getDepth());
        // Unlike insertArea, this names the section at once.
        area.assignName();
        invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.SECTION_CHANGED, null);
        getDocument().setModified(true);
    }

    /**
     * Places a section in the print order. With newIdx -1 the position is found from its pair; any
     * other index is used as given.
     */
    private void insertAreaInOrder(ReportSection area, int newIdx, int dPairDepth)
    {
        Assert.check(area != null);
        Assert.check(newIdx >= -1 && dPairDepth >= -1);
        // Three cases: a pair's first header section, further header sections (or further footer
        // sections), and a pair's first footer section.
        if(newIdx == -1)
        {
            boolean newAreaIsHeader = area.isHeader();
            SectionLayout newDPair = area.getSectionLayout();
            Assert.check(newDPair != null);
            // The pair's first header section goes right after the last header section of the
            // previous pair when that is a group pair, otherwise after the last header section of
            // the first layout.
            if(newAreaIsHeader && newDPair.getHeaderSectionCount() <= 1)
            {
                Assert.check(dPairDepth <= 0);
                int dPairNum = indexOfSectionLayout(newDPair);
                Assert.check(dPairNum > 0 && dPairNum < sectionLayouts.size());
                SectionLayout prevPair = getSectionLayout(dPairNum - 1);
                Assert.check(prevPair != null);
                if(!prevPair.isGroupPair())
                    prevPair = (SectionLayout) sectionLayouts.get(0);
                int newPeerSectionAreas = prevPair.getHeaderSectionCount();
                Assert.check(newPeerSectionAreas > 0);
                ReportSection peerSectionArea = prevPair.getHeaderSection(newPeerSectionAreas - 1);
                Assert.check(peerSectionArea != null);
                newIdx = indexOfArea(peerSectionArea);
                Assert.check(newIdx >= 0 && newIdx < sectionOrder.size());
                newIdx++;
            } else
            if(newAreaIsHeader || newDPair.getFooterSectionCount() > 1)
            {
                // Among existing sections of the same pair and side, newIdx stops at the one at
                // position dPairDepth. Example: peers at 5 and 6, depth 1: the loop stops at 6 and
                // the section goes at 6, before it.
                int currentDPairDepth = 0;
                for(int areaNum = 0; areaNum < sectionOrder.size(); areaNum++)
                {
                    ReportSection peerSectionArea = (ReportSection) sectionOrder.get(areaNum);
                    if(peerSectionArea.isHeader() == newAreaIsHeader && peerSectionArea.getSectionLayout() == newDPair)
                    {
                        newIdx = areaNum;
                        if(currentDPairDepth == dPairDepth)
                        {
                            currentDPairDepth++;
                            break;
                        }
                        currentDPairDepth++;
                    }
                }
                // With fewer peers than the depth, or depth -1, newIdx holds the last peer and is
                // moved one past it, so the section goes after all its peers.
                if(newIdx != -1 && (currentDPairDepth <= dPairDepth || dPairDepth == -1))
                    newIdx++;
            } else
            {
                // A pair's first footer section goes right before the previous pair's first footer
                // section, since inner footers print before outer ones.
                Assert.check(dPairDepth <= 0);
                int dPairNum = indexOfSectionLayout(newDPair);
                Assert.check(dPairNum > 0 && dPairNum < sectionLayouts.size());
                SectionLayout prevPair = getSectionLayout(dPairNum - 1);
                Assert.check(prevPair != null);
                ReportSection peerSectionArea = prevPair.getFooterSection(0);
                Assert.check(peerSectionArea != null);
                newIdx = indexOfArea(peerSectionArea);
                Assert.check(newIdx >= 0 && newIdx < sectionOrder.size());
            }
            Assert.check(newIdx != -1);
            sectionOrder.add(newIdx, area);
        } else
        {
            Assert.check(newIdx >= 0);
            sectionOrder.add(newIdx, area);
        }
    }

    /**
     * Removes a section from its pair and the print order; with alsoDeleteChilds its objects are
     * deleted first, from the last to the first.
     */
    void deleteArea(ReportSection area, boolean alsoDeleteChilds)
    {
        Assert.check(area != null);
        if(alsoDeleteChilds)
        {
            for(int index = area.getObjectCount(); index > 0; index--)
                deleteObject(area.getObject(index - 1), true);
        }
        area.getSectionLayout().removeSection(area);
        // A section left in the print order would still be visited by every loop over getArea.
        sectionOrder.remove(area);
        invalidateFieldsInUse();
        ReportDocument doc = getDocument();
        doc.fireEvent(ReportEvent.SECTION_DELETED, new SectionDeletion(area, alsoDeleteChilds));
        doc.setModified(true);
    }

    /**
     * Sorts property items by which property family knows their name and applies each family's
     * items to the object. Items of no family are ignored; a null item, a non-PropertyItem or an
     * item without a name throws.
     */
    void applyProperties(ReportObject fo, Collection properties)
    {
        Assert.check(fo != null && properties != null);
        HashSet ops = new HashSet();
        HashSet apps = new HashSet();
        HashSet fps = new HashSet();
        HashSet sps = new HashSet();
        HashSet dps = new HashSet();
        for(Object properties_o : properties)
        {
            // The check runs item by item, so an invalid item stops everything before any family
            // is applied.
            if(properties_o == null || !(properties_o instanceof PropertyItem))
                throw new IllegalArgumentException();
            PropertyItem prop = (PropertyItem) properties_o;
            String name = prop.getName();
            if(name == null)
                throw new IllegalArgumentException();
            // Families are tried in a fixed order and the first that knows the name takes the
            // item.
            if(ReportObjectProperties.PROPERTY_NAMES.contains(name))
            {
                ops.add(prop);
            } else
            if(AdornmentProperties.KNOWN_KEYS.contains(name))
            {
                apps.add(prop);
            } else
            if(FontColourProperties.KNOWN_PROPERTY_NAMES.contains(name))
            {
                fps.add(prop);
            } else
            if(SubreportProperties.PROPERTY_NAMES.contains(name))
            {
                sps.add(prop);
            } else
            if(FieldProperties.ALL_PROPERTY_NAMES.contains(name) || NumericFieldProperties.PROPERTY_NAMES.contains(name) || DateFieldProperties.propertyNames.contains(name) || StringFieldProperties.propertyKeys
                    .contains(name) || TimeFieldProperties.propertyNames.contains(name) || BooleanFieldProperties.propertyNames.contains(name) || DateTimeFieldProperties.propertyNames.contains(name))
            {
                dps.add(prop);
            }
        }
        // Applied in the order object, border, font, subreport, field; subreport and field items
        // need an object of that kind.
        if(!ops.isEmpty())
            applyObjectProperties(fo, ops);
        if(!apps.isEmpty())
            applyBorderProperties(fo, apps);
        if(!fps.isEmpty())
            applyFontProperties(fo, fps);
        if(!sps.isEmpty())
        {
            Assert.check(fo.isSubreport());
            if(fo.isSubreport())
                applySubreportProperties((SubreportObject) fo, sps);
        }
        if(!dps.isEmpty())
        {
            Assert.check(fo.isFieldObject());
            if(fo.isFieldObject())
                applyFieldProperties((FieldObject) fo, dps);
        }
    }

    /**
     * Replaces one whole property set of the object, chosen by the set's class; field and
     * subreport sets need an object of that kind.
     */
    void applyPropertySet(ReportObject fo, FormatProperties op)
    {
        if(op instanceof ReportObjectProperties)
            setObjectProperties(fo, (ReportObjectProperties) op);
        else
        if(op instanceof AdornmentProperties)
            setBorderProperties(fo, (AdornmentProperties) op);
        else
        if(op instanceof FontColourProperties)
            setFontProperties(fo, (FontColourProperties) op);
        else
        if(op instanceof FieldProperties)
        {
            Assert.check(fo.isFieldObject());
            if(fo.isFieldObject())
                setFieldFormat((FieldObject) fo, (FieldProperties) op);
        } else
        if(op instanceof SubreportProperties)
        {
            Assert.check(fo.isSubreport());
            if(fo.isSubreport())
                setSubreportProperties((SubreportObject) fo, (SubreportProperties) op);
        }
    }

    /**
     * Applies object property items; nothing happens for none, and the event fires only when a
     * value changed.
     */
    void applyObjectProperties(ReportObject fo, Collection properties)
    {
        Assert.check(fo != null && properties != null);
        if(properties.isEmpty())
            return;
        // The change record is made before the change so it can keep the old state.
        ObjectPropertiesChange c = new ObjectPropertiesChange(fo, fo.isInHeader());
        FormatProperties op = fo.getObjectProperties();
        // Copy-on-write: a shared set is copied and the copy installed before changing it.
        if(op.isShared())
        {
            op = op.copy();
            fo.setObjectProperties((ReportObjectProperties) op);
        }
        if(op.applyProperties(properties, this, fo))
        {
            getDocument().fireEvent(ReportEvent.OBJECT_PROPERTIES_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    /**
     * Installs a whole object property set and always fires the event, whether or not anything
     * differs.
     */
    void setObjectProperties(ReportObject fo, ReportObjectProperties rop)
    {
        Assert.check(fo != null && rop != null);
        ObjectPropertiesChange c = new ObjectPropertiesChange(fo, fo.isInHeader());
        fo.setObjectProperties(rop);
        getDocument().fireEvent(ReportEvent.OBJECT_PROPERTIES_CHANGED, c);
        getDocument().setModified(true);
    }

    /**
     * Same copy-on-write scheme as applyObjectProperties, for border properties; the change record
     * is made after the change.
     */
    void applyBorderProperties(ReportObject fo, Collection properties)
    {
        Assert.check(fo != null && properties != null);
        if(properties.isEmpty())
            return;
        FormatProperties op = fo.getBorderProperties();
        if(op.isShared())
        {
            op = op.copy();
            fo.setBorderProperties((AdornmentProperties) op);
        }
        if(op.applyProperties(properties, this, fo))
        {
            ObjectChange c = new ObjectChange(fo);
            getDocument().fireEvent(ReportEvent.BORDER_PROPERTIES_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    void setBorderProperties(ReportObject fo, AdornmentProperties ap)
    {
        Assert.check(fo != null && ap != null);
        fo.setBorderProperties(ap);
        ObjectChange c = new ObjectChange(fo);
        getDocument().fireEvent(ReportEvent.BORDER_PROPERTIES_CHANGED, c);
        getDocument().setModified(true);
    }

    /**
     * Applies font items to field, subreport and text objects only; other objects ignore them.
     */
    void applyFontProperties(ReportObject fo, Collection properties)
    {
        Assert.check(fo != null && properties != null);
        if(properties.isEmpty())
            return;
        // Objects with no font properties of their own return before anything is looked up.
        if(!fo.isFieldObject() && !fo.isSubreport() && !fo.isTextObject())
            return;
        int unused = 0;
        boolean modified;
        // A text object applies font items itself, while field and subreport objects use a
        // copy-on-write font set.
        if(!fo.isFieldObject() && !fo.isSubreport())
        {
            modified = ((TextObject2) fo).applyFontProperties(properties);
        } else
        {
            FormatProperties op = fo.getFontProperties();
            if(op.isShared())
            {
                op = op.copy();
                fo.setFontProperties((FontColourProperties) op);
            }
            modified = op.applyProperties(properties, this, fo);
        }
        if(modified)
        {
            ObjectChange c = new ObjectChange(fo);
            getDocument().fireEvent(ReportEvent.FONT_PROPERTIES_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    void setFontProperties(ReportObject fo, FontColourProperties fp)
    {
        Assert.check(fo != null && fp != null);
        Assert.check(fo.isFieldObject() || fo.isSubreport() || fo.isTextObject());
        ObjectChange c = new ObjectChange(fo);
        fo.setFontProperties(fp);
        getDocument().fireEvent(ReportEvent.FONT_PROPERTIES_CHANGED, c);
        getDocument().setModified(true);
    }

    void applySubreportProperties(SubreportObject sro, Collection properties)
    {
        Assert.check(sro != null && properties != null);
        if(properties.isEmpty())
            return;
        FormatProperties op = sro.getSubreportProperties();
        if(op.isShared())
        {
            op = op.copy();
            sro.setSubreportProperties((SubreportProperties) op);
        }
        if(op.applyProperties(properties, this, sro))
        {
            ObjectChange c = new ObjectChange(sro);
            getDocument().fireEvent(ReportEvent.SUBREPORT_PROPERTIES_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    void setSubreportProperties(SubreportObject sro, SubreportProperties srop)
    {
        Assert.check(sro != null && srop != null);
        sro.setSubreportProperties(srop);
        ObjectChange c = new ObjectChange(sro);
        getDocument().fireEvent(ReportEvent.SUBREPORT_PROPERTIES_CHANGED, c);
        getDocument().setModified(true);
    }

    /**
     * Applies field format items; the object's field format must not be shared, and it is rebuilt
     * when a change asks for it.
     */
    void applyFieldProperties(FieldObject fo, Collection properties)
    {
        Assert.check(fo != null && properties != null);
        if(properties.isEmpty())
            return;
        FieldProperties op = fo.getFieldFormat();
        // Unlike the other property sets, a field format is changed in place and asserted unshared
        // rather than copied.
        Assert.check(!op.isShared());
        FieldDefinition2 field = fo.getField();
        // The value type of the field decides which type-specific format receives the items.
        if(applyFormatProperties(op, field.getFieldValueType(), properties, fo) && op.needsRebuild())
            fo.setFieldFormat(op.createFormat(fo.getFormatContext(), field));
    }

    /**
     * As applyFieldProperties, for a field embedded in a text object; the text object supplies the
     * format context.
     */
    void applyEmbeddedFieldProperties(ReportAreaObject embeddedField, Collection properties, TextObject2 textObject)
    {
        Assert.check(embeddedField != null && properties != null && textObject != null);
        if(properties.isEmpty())
            return;
        FieldProperties op = embeddedField.getTextFormat();
        Assert.check(!op.isShared());
        FieldDefinition2 field = embeddedField.getFormatting();
        if(applyFormatProperties(op, field.getValueType(), properties, textObject) && op.needsRebuild())
            embeddedField.setTextFormat(op.createFormat(textObject.getFormatContext(), field));
    }

    /**
     * Applies items to the common field format and to the format for the value type, and fires one
     * FIELD_FORMAT_CHANGED when anything changed.
     */
    private boolean applyFormatProperties(FieldProperties op, ValueType type, Collection properties, ReportObject fo)
    {
        // The common format always gets the items first, whatever the type.
        boolean modified = false | op.applyProperties(properties, this, fo);
        if(type.isNumber())
        {
            modified |= op.getNumberFormat().applyProperties(properties, this, fo);
        } else
        {
            switch(type.getTypeCode())
            {
            case 7:
                modified |= op.getCurrencyFormat().applyProperties(properties, this, fo);
                break;
            case 8:
                modified |= op.getBooleanFormat().applyProperties(properties, this, fo);
                break;
            case 9:
                if(op.getDateFormat().applyProperties(properties, this, fo))
                    modified = true;
                break;
            case 10:
                if(op.getTimeFormat().applyProperties(properties, this, fo))
                    modified = true;
                break;
            case 11:
            case 13:
                modified |= op.getStringFormat().applyProperties(properties, this, fo);
                break;
            case 15:
                // Non-short-circuit "|" makes all three formats get the items even when an earlier
                // one reports a change.
                if(false
                        | op.getDateFormat().applyProperties(properties, this, fo)
                        | op.getTimeFormat().applyProperties(properties, this, fo)
                        | op.getDateTimeFormat().applyProperties(properties, this, fo))
                    modified = true;
                break;
            // An unlisted type fails the assertion and keeps only the common format's result.
            default:
                Assert.check(false, "type not handled");
                break;
            }
        }
        // One event for the whole call, whichever formats changed.
        if(modified)
        {
            ObjectChange c = new ObjectChange(fo);
            getDocument().fireEvent(ReportEvent.FIELD_FORMAT_CHANGED, c);
            getDocument().setModified(true);
        }
        return modified;
    }

    /**
     * Installs a whole field format; the change record takes the new format.
     */
    void setFieldFormat(FieldObject fo, FieldProperties op)
    {
        Assert.check(fo != null && op != null);
        FieldFormatChange oc = new FieldFormatChange(fo, op);
        fo.setFieldFormat(op);
        getDocument().fireEvent(ReportEvent.FIELD_FORMAT_CHANGED, oc);
        getDocument().setModified(true);
    }

    void setSectionFormat(ReportSection area, SectionProperties fp)
    {
        Assert.check(area != null && fp != null);
        SectionFormatChange c = new SectionFormatChange(area, fp);
        area.setFormat(fp);
        getDocument().fireEvent(ReportEvent.SECTION_CHANGED, c);
        getDocument().setModified(true);
    }

    void applySectionFormat(ReportSection area, Collection properties)
    {
        // Needs at least one item; the event fires only when the section's format changed.
        Assert.check(area != null && properties.size() != 0);
        if(area.getFormat().applyProperties(properties, this, null))
        {
            SectionFormatChange c = new SectionFormatChange(area, area.getFormat());
            getDocument().fireEvent(ReportEvent.SECTION_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    void setAreaFormat(Area area, SectionProperties fp)
    {
        Assert.check(area != null && fp != null);
        AreaFormatChange c = new AreaFormatChange(area, fp);
        area.setFormat(fp);
        getDocument().fireEvent(ReportEvent.SECTION_CHANGED, c);
        getDocument().setModified(true);
    }

    /**
     * As applySectionFormat, for an area's format.
     */
    void applyAreaFormat(Area area, Collection properties)
    {
        Assert.check(area != null && properties.size() != 0);
        if(area.getFormat().applyProperties(properties, this, null))
        {
            AreaFormatChange c = new AreaFormatChange(area, area.getFormat());
            getDocument().fireEvent(ReportEvent.SECTION_CHANGED, c);
            getDocument().setModified(true);
        }
    }

    /**
     * Moves an object to a section at relative bounds, turned into absolute bounds from the
     * object's origin; then optionally sets its z-order.
     */
    void moveObject(ReportObject fo, ReportSection newParent, RelativeRect newRelBounds, int newZOrder)
    {
        // The object's current origin converts the relative rectangle.
        AbsoluteRect newAbsBounds = new AbsoluteRect(newRelBounds, fo.getOrigin());
        ObjectPlacement c = new ObjectPlacement(fo, newParent, newAbsBounds);
        relocateObject(fo, newParent, newAbsBounds);
        // The z-order is set only when a non-negative order is given and the section succeeds in
        // taking the object out first.
        if(newZOrder >= 0 && newParent.removeObject(fo))
            newParent.setZOrder(fo, newZOrder);
        getDocument().fireEvent(ReportEvent.OBJECT_PLACEMENT_CHANGED, c);
        getDocument().setModified(true);
    }

    /** Moves the object to a position in a section (its top-left corner there), keeping its size. */
    void moveObject(ReportObject fo, ReportSection newParent, com.dranetor.reports.common.BorderDefaults position, int newZOrder)
    {
        moveObject(fo, newParent, new RelativeRect(position.left, position.top, position.left + fo.getWidth(), position.top + fo.getHeight()), newZOrder);
    }

    /**
     * Moves an object to a section and bounds; in FORM and FIXED layouts an object sticking out
     * past the section's right edge is clipped or shifted back. Lines and boxes keep the bounds as
     * given.
     */
    void relocateObject(ReportObject fo, ReportSection newParent, AbsoluteRect newAbsBounds)
    {
        Assert.check(fo != null && newParent != null);
        ReportSection oldParent = fo.getSection();
        AbsoluteRect oldBounds = fo.getAbsoluteBounds();
        // Same section and same bounds: nothing to do, no event.
        if(((Object) oldParent).equals(newParent) && oldBounds.equals(newAbsBounds))
            return;
        boolean oldSectionHeader = fo.isInHeader();
        // A move between sections removes the object from the old one first; if that fails the
        // move stops.
        if(!((Object) newParent).equals(oldParent))
        {
            if(!oldParent.removeObject(fo))
            {
                Assert.check(false, "fail to remove object");
                return;
            }
            newParent.addObject(fo);
        }
        AbsoluteRect newBounds;
        ObjectMove c;
        // Lines and boxes span sections, so they only adjust their spanning bounds.
        if(!fo.isLine() && !fo.isBox())
        {
            AbsoluteRect oldRelativeBounds = fo.getRelativeBounds();
            // Clipping applies only to FORM and FIXED layouts, and only when the right edge is
            // past the section width.
            if(outputType != PageLayoutKind.FORM && outputType != PageLayoutKind.FIXED || newAbsBounds.getRight() <= newParent.getWidth())
            {
                newBounds = newAbsBounds.translate(0, 0);
            } else
            {
                // The object sticks out past the section's right edge; clip or shift it back in.
                int correctedLeft = newAbsBounds.getLeft();
                int unused = 0;
                int sectionWidth;
                // Not right-anchored: the left edge is kept unless fewer than 2 units remain, and
                // the right edge is cut to the section width. Example: width 5000, object 4000 to
                // 5600 becomes 4000 to 5000.
                if(!fo.isAnchoredRight())
                {
                    if(newParent.getWidth() - newAbsBounds.getLeft() < 2)
                        correctedLeft = newParent.getWidth() - 2;
                    sectionWidth = newParent.getWidth();
                } else
                {
                    // Right-anchored: shifted left by the overflow, keeping its width. Example:
                    // width 5000, object 4000 to 5600 overflows by 600 and becomes 3400 to 5000.
                    int overflow = newAbsBounds.getRight() - newParent.getWidth();
                    sectionWidth = newParent.getWidth();
                    correctedLeft -= overflow;
                }
                // A shift that would start left of the section abandons the move.
                if(correctedLeft < 0)
                    return;
                newBounds = new AbsoluteRect(correctedLeft, newAbsBounds.getTop(), sectionWidth, newAbsBounds.getBottom());
            }
            c = new ObjectMove(fo, oldParent, oldRelativeBounds, oldSectionHeader);
        } else
        {
            // Lines and boxes adjust their spanning bounds before the new bounds are set.
            fo.adjustSpanningBounds();
            newBounds = newAbsBounds;
            AbsoluteRect oldRelativeBounds = fo.getRelativeBounds();
            c = new ObjectMove(fo, oldParent, oldRelativeBounds, oldSectionHeader);
        }
        Assert.check(newBounds != null);
        fo.setAbsoluteBounds(newBounds);
        newParent.updateObject(fo);
        Assert.check(c != null);
        getDocument().fireEvent(ReportEvent.OBJECT_MOVED, c);
        // A moved subreport also tells its own document, which is marked modified.
        if(fo.isSubreport())
        {
            Assert.check(fo instanceof SubreportObject);
            ReportDocument sd = ((SubreportObject) fo).getSubreportDocument();
            sd.fireEvent(ReportEvent.SUBREPORT_MOVED, null);
            sd.setModified(true);
        }
        getDocument().setModified(true);
    }

    /**
     * Deletes an object from its section and invalidates the fields in use.
     */
    public void deleteObject(ReportObject fo, boolean deleteChildren)
    {
        ObjectDeletion c = new ObjectDeletion(fo);
        c.deleteChildren = deleteChildren;
        // The event fires before removal, so listeners get the object while it is still in its
        // section.
        getDocument().fireEvent(ReportEvent.OBJECT_DELETED, c);
        fo.getSection().deleteObject(fo);
        invalidateFieldsInUse();
        getDocument().setModified(true);
    }

    /** The report object of a section with this name (case-insensitive, first in section order); null when none. */
    public ReportObject findObjectByName(String name)
    {
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            for(int j = 0; j < section.getObjectCount(); j++)
            {
                ReportObject object = section.getObject(j);
                if(object.getName() != null && object.getName().equalsIgnoreCase(name))
                    return object;
            }
        }
        return null;
    }

    /**
     * Renames an object; on success the named field object that referred to the old name is
     * pointed at the new one.
     */
    public boolean renameObject(ReportObject fo, String newName)
    {
        String oldName = fo.getName();
        boolean rc = fo.rename(newName);
        if(rc)
        {
            // Looked up by the old name, which findFieldObjectByName compares case-sensitively.
            NamedFieldObject fieldObj = findFieldObjectByName(oldName);
            if(fieldObj != null)
                fieldObj.setReferencedName(newName);
        }
        return rc;
    }

    /**
     * Named field objects only, compared case-sensitively by field object name; null name gives
     * null.
     */
    public NamedFieldObject findFieldObjectByName(String fieldObjectName)
    {
        if(fieldObjectName == null)
            return null;
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                if(fo.isNamedFieldObject())
                {
                    NamedFieldObject fieldObj = (NamedFieldObject) fo;
                    if(fieldObj == null)
                        return null;
                    // The cast of an object that reports itself a named field object is not null,
                    // so the test before this never returns null.
                    if(fieldObjectName.equals(fieldObj.getFieldObjectName()))
                        return fieldObj;
                }
            }
        }
        return null;
    }

    /**
     * Creates a custom function and compiles it; a compile error is ignored, and the function is
     * kept and published as added.
     */
    public CustomFunctionField addCustomFunction(String name, String formText, FormulaInfo.Syntax syntax)
            throws ReportModificationException
    {
        CustomFunctionField frRC = fieldManager.createCustomFunction(name);
        frRC.setText(formText, syntax);
        try
        {
            frRC.compile(getDocument().getFormulaContext());
        }
        catch(FormulaException fe) { }
        document.fireEvent(ReportEvent.CUSTOM_FUNCTION_ADDED, null);
        document.setModified(true);
        return frRC;
    }

    /**
     * The rename record keeps the old name for listeners and undo.
     */
    public void renameCustomFunction(CustomFunctionField formulaField, String newName) throws ReportModificationException
    {
        String oldName = formulaField.getName();
        formulaField.rename(newName);
        getDocument().fireEvent(ReportEvent.CUSTOM_FUNCTION_RENAMED, new RenameRecord(formulaField, oldName));
        getDocument().setModified(true);
    }

    public CustomFunctionField deleteCustomFunctionByName(String formulaName)
            throws ReportModificationException
    {
        CustomFunctionField fr = fieldManager.findCustomFunction(formulaName);
        if(fr == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionDoesNotExist", formulaName);
        deleteCustomFunction(fr);
        return fr;
    }

    /**
     * A null function is ignored; a referenced one is refused. Otherwise it is disposed, removed
     * from the field manager and unpublished from the document's registry.
     */
    public void deleteCustomFunction(CustomFunctionField customFunction) throws ReportModificationException
    {
        if(customFunction == null)
            return;
        if(fieldManager.isFieldReferenced(customFunction))
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", customFunction.getName());
        customFunction.notifyEvent(ReportEvent.DISPOSED);
        fieldManager.removeCustomFunction(customFunction);
        getDocument().getCustomFunctionRegistry().unpublish(customFunction);
        getDocument().fireEvent(ReportEvent.CUSTOM_FUNCTION_DELETED, null);
        getDocument().setModified(true);
    }

    // Compiles the given text against the field, then restores the field's original text.
    private FieldDefinition checkFormulaText(FieldDefinition fieldToBe2Modified, String newFormulaText, FormulaInfo.Syntax syntax)
            throws FormulaException
    {
        if(fieldToBe2Modified == null)
            return null;
        String oldText = fieldToBe2Modified.getText();
        FormulaInfo.Syntax oldSyntax = fieldToBe2Modified.getSyntax();
        // Texts are compared null-safely; the text is swapped in only when text or syntax differs.
        boolean textsAreEqual = oldText == null ? newFormulaText == null : oldText.equals(newFormulaText);
        boolean syntaxAreEqual = oldSyntax == syntax;
        try
        {
            if(!textsAreEqual || !syntaxAreEqual)
                fieldToBe2Modified.setText(newFormulaText, syntax);
            fieldToBe2Modified.compile(getDocument().getFormulaContext());
        }
        finally
        {
            // Restored in finally, so the field gets its original text back whether the compile
            // passed or threw.
            if(!textsAreEqual || !syntaxAreEqual)
                fieldToBe2Modified.setText(oldText, oldSyntax);
        }
        return fieldToBe2Modified;
    }

    /**
     * Compiles formula text without keeping it: a named formula or special formula is checked in
     * place and restored; any other type is checked on a temporary formula that is removed
     * afterwards. Compile errors propagate.
     */
    public FieldDefinition checkFormula(String name, FieldDefinition.FormulaType formulaType, ConditionContext traveler, String text,
        FormulaInfo.Syntax syntax, FormulaInfo.EvaluationTiming when, ReportObject targetFo, String hint)
        throws FormulaException
    {
        // A name selects an existing custom function or formula; the type is not looked at
        // further.
        if(name != null)
            return checkFormulaText(formulaType == FieldDefinition.FormulaType.CUSTOM_FUNCTION ? fieldManager.findCustomFunction(name) : fieldManager.findFormula(name), text, syntax);
        if(formulaType == FieldDefinition.FormulaType.RECORD_SELECTION)
            return checkFormulaText(recordSelectionFormula, text, syntax);
        if(formulaType == FieldDefinition.FormulaType.RECORD_SEARCH)
            return checkFormulaText(recordSearchFormula, text, syntax);
        if(formulaType == FieldDefinition.FormulaType.VIEW_TIME_RECORD_SELECTION)
            return checkFormulaText(viewTimeRecordSelectionFormula, text, syntax);
        // For a running total condition the reset condition's formula is checked when present,
        // else the evaluate condition's; a running total without either fails the assertion and
        // falls through to a temporary formula.
        if(formulaType == FieldDefinition.FormulaType.RUNNING_TOTAL_CONDITION)
        {
            RunningTotalField r = fieldManager.findRunningTotal(hint);
            if(r != null)
            {
                RunningTotalCondition cond = r.getResetCondition();
                if(cond != null)
                {
                    ReportFormula condFormula = cond.getFormula();
                    if(condFormula != null)
                        return checkFormulaText(condFormula, text, syntax);
                }
                RunningTotalCondition evaluateCondition = r.getEvaluateCondition();
                if(evaluateCondition != null)
                {
                    ReportFormula condFormula = evaluateCondition.getFormula();
                    if(condFormula != null)
                        return checkFormulaText(condFormula, text, syntax);
                }
            }
            Assert.check(false);
        }
        if(formulaType == null)
        {
            Assert.check(false);
            return null;
        }
        FieldDefinition2 anchor = null;
        if(targetFo instanceof FieldObject)
            anchor = ((FieldObject) targetFo).getField();
        String temporaryFormulaName = "Temporary_Formula_If_you_see_this_formula_outside_of_Checking_Formulas_its_A_Bug";
        FieldDefinition formulaField = null;
        try
        {
            // The temporary formula is a custom function, a condition formula tied to the target
            // object's field, or a plain formula of the requested type.
            if(formulaType == FieldDefinition.FormulaType.CUSTOM_FUNCTION)
            {
                formulaField = fieldManager.createCustomFunction(temporaryFormulaName);
                formulaField.setText(text, syntax);
            } else
            {
                formulaField = formulaType == FieldDefinition.FormulaType.FORMAT
                        ? fieldManager.createConditionFormula(temporaryFormulaName, traveler, anchor, targetFo)
                        : fieldManager.createFormula(temporaryFormulaName, formulaType);
                formulaField.setText(text, syntax);
                ((ReportFormula) formulaField).setEvaluationTiming(when);
            }
            // The temporary formula is removed in every path: on a creation error, on any other
            // error (then rethrown), and after a clean compile.
            formulaField.compile(getDocument().getFormulaContext());
        }
        catch(ReportModificationException crse)
        {
            if(formulaType != FieldDefinition.FormulaType.CUSTOM_FUNCTION)
            {
                fieldManager.removeFormula((ReportFormula) formulaField);
                return formulaField;
            }
            fieldManager.removeCustomFunction((CustomFunctionField) formulaField);
            if(formulaField != null)
                getDocument().getCustomFunctionRegistry().unpublish((CustomFunctionField) formulaField);
            return formulaField;
        }
        catch(Throwable e)
        {
            if(formulaType != FieldDefinition.FormulaType.CUSTOM_FUNCTION)
            {
                fieldManager.removeFormula((ReportFormula) formulaField);
            } else
            {
                fieldManager.removeCustomFunction((CustomFunctionField) formulaField);
                if(formulaField != null)
                    getDocument().getCustomFunctionRegistry().unpublish((CustomFunctionField) formulaField);
            }
            throw e;
        }
        if(formulaType != FieldDefinition.FormulaType.CUSTOM_FUNCTION)
        {
            fieldManager.removeFormula((ReportFormula) formulaField);
        } else
        {
            fieldManager.removeCustomFunction((CustomFunctionField) formulaField);
            if(formulaField != null)
                getDocument().getCustomFunctionRegistry().unpublish((CustomFunctionField) formulaField);
        }
        return formulaField;
    }

    /**
     * checkFormula for a formula that treats null values as nullTreatment says. What a check finds
     * (the errors and the result type) does not depend on the null treatment or the evaluation
     * timing, so the formula is checked with the default timing.
     */
    public FieldDefinition checkFormula(String name, FieldDefinition.FormulaType formulaType, ConditionContext traveler, String text,
        FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment, ReportObject targetFo, String hint)
        throws FormulaException
    {
        return checkFormula(name, formulaType, traveler, text, syntax, FormulaInfo.EvaluationTiming.DEFAULT, targetFo, hint);
    }

    /**
     * Resolves SQL expression text on a temporary field that is removed in finally; a resolve
     * error propagates.
     */
    public SqlExpressionField checkSqlExpression(String text) throws FormulaEvaluationException {
        SqlExpressionField sqlField = fieldManager.createSqlExpression("Temporary SQL Expression {If you see this SQL Expression outside of Checking SQL Expressions, its A Bug!!!}");
        sqlField.setExpressionText(text);
        try {
            sqlField.resolveFields();
        } finally {
            fieldManager.removeField(sqlField);
        }
        return sqlField;
    }

    /**
     * A duplicate name is refused before creation; a compile error in the new formula is ignored
     * and the formula is kept.
     */
    public ReportFormula addFormula(String name, String text, FormulaInfo.Syntax syntax, FormulaInfo.EvaluationTiming when)
            throws ReportModificationException
    {
        if(fieldManager.findFormula(name) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", name);
        ReportFormula fr = fieldManager.createFormula(name, FieldDefinition.FormulaType.REPORT_FORMULA);
        fr.setText(text, syntax);
        fr.setEvaluationTiming(when);
        try
        {
            fr.compile(getDocument().getFormulaContext());
        }
        catch(FormulaException fe) { }
        document.fireEvent(ReportEvent.FORMULA_ADDED, null);
        document.setModified(true);
        return fr;
    }

    /**
     * Unknown names throw; otherwise deleteFormula may still refuse the formula when it is in use.
     */
    public ReportFormula deleteFormulaByName(String formulaName) throws ReportModificationException
    {
        ReportFormula fr = fieldManager.findFormula(formulaName);
        if(fr == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", formulaName);
        deleteFormula(fr);
        return fr;
    }

    /**
     * A null formula is ignored; any dependent (see findDependents) or internal use refuses the
     * deletion.
     */
    public void deleteFormula(ReportFormula formula) throws ReportModificationException
    {
        if(formula == null)
            return;
        Set fields = new HashSet();
        fields.add(formula);
        if(findDependents(fields).size() > 0 || fieldManager.isUsedInternally(formula))
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", formula.getName());
        formula.notifyEvent(ReportEvent.DISPOSED);
        fieldManager.removeFormula(formula);
        getDocument().fireEvent(ReportEvent.FORMULA_DELETED, null);
        getDocument().setModified(true);
    }

    /**
     * The field manager renames references to the old name before the formula takes the new name.
     */
    public void renameFormula(ReportFormula formula, String newName)
    {
        Assert.check(formula != null);
        String oldName = formula.getName();
        fieldManager.renameField(oldName, newName, FieldKind.FORMULA);
        formula.setName(newName);
        getDocument().fireEvent(ReportEvent.FORMULA_RENAMED, new RenameRecord(formula, oldName));
        getDocument().setModified(true);
    }

    /**
     * Sets text, syntax and timing of a formula, compiles it ignoring errors, and fires
     * FORMULA_TEXT_CHANGED with the old state.
     */
    public void setFormulaText(FieldDefinition formula, String text, FormulaInfo.Syntax syntax, FormulaInfo.EvaluationTiming when)
    {
        // The change record keeps the old text, syntax and timing before they are replaced.
        FormulaTextChange c = new FormulaTextChange(formula, formula.getText(), formula.getSyntax(), formula.getEvaluationTiming());
        formula.setText(text, syntax);
        if(formula instanceof ReportFormula)
        {
            ((ReportFormula) formula).setEvaluationTiming(when);
            // In a subreport, a formula the parent references or links to marks the change as
            // affecting the parent.
            if(!getDocument().isMainDocument() && (formula.isReferencedByParent() || formula.isLinkedToParent()))
                c.affectsParent = true;
        } else
        {
            ((CustomFunctionField) formula).markChanged(true);
        }
        try
        {
            formula.compile(getDocument().getFormulaContext());
        }
        catch(FormulaException fe) { }
        invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.FORMULA_TEXT_CHANGED, c);
        getDocument().setModified(true);
    }

    /**
     * Duplicate names are refused; the field manager creates the parameter.
     */
    public ParameterFieldDefinition addParameter(String name, String valueTypeName, boolean allowMultipleValues, ParameterValueOptions pvn, DefaultValueList defaultValues)
            throws ReportModificationException
    {
        if(fieldManager.findParameter(name) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", name);
        ParameterFieldDefinition param = fieldManager.createParameter(name, valueTypeName, allowMultipleValues, defaultValues, pvn);
        document.fireEvent(ReportEvent.PARAMETER_ADDED, null);
        document.setModified(true);
        return param;
    }

    /**
     * Sets prompt, value options and defaults with no duplicate or use checks.
     */
    public ParameterFieldDefinition modifyParameter(ParameterFieldDefinition field, String newPromptText, ParameterValueOptions pvn, DefaultValueList defaultValues)
            throws ReportModificationException
    {
        field.setPromptText(newPromptText);
        field.setValueOptions(pvn);
        field.setDefaultValues(defaultValues);
        document.fireEvent(ReportEvent.PARAMETER_CHANGED, null);
        document.setModified(true);
        return field;
    }

    /**
     * Applies a parameter's prompt, range spec and pick list (EditParameterCommand, and its undo with
     * the settings read before). The spec goes first: the pick list is checked against its range.
     */
    public void setParameterValue(ParameterFieldDefinition field, String promptText, ParameterSpec spec, PickListSettings settings)
            throws ReportModificationException
    {
        field.setPromptText(promptText);
        field.applySpec(spec);
        field.applyDefinition(settings);
        document.fireEvent(ReportEvent.PARAMETER_CHANGED, null);
        document.setModified(true);
    }

    /**
     * A referenced parameter is refused; otherwise it is disposed and removed.
     */
    public ParameterFieldDefinition deleteParameter(ParameterFieldDefinition field)
            throws ReportModificationException
    {
        if(fieldManager.isFieldReferenced(field))
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", field.getName());
        field.notifyEvent(ReportEvent.DISPOSED);
        fieldManager.removeField(field);
        document.fireEvent(ReportEvent.PARAMETER_DELETED, null);
        document.setModified(true);
        return field;
    }

    /**
     * Builds a running total condition from its spec by kind code: 0 always, 1 on change of a
     * field (which must exist), 2 on group change, 3 a new condition formula; other codes fail the
     * assertion and give null.
     */
    private RunningTotalCondition createCondition(ConditionSpec scope)
            throws CrystalException
    {
        Assert.check(scope != null);
        switch(scope.getKind().getCode())
        {
        case 0:
            return new RunningTotalCondition(RunningTotalCondition.Kind.ALWAYS, null, null, null);
        case 1:
            {
                FieldDefinition2 anchor = scope.getField();
                if(anchor == null)
                    throw new ConditionException(ReportDefinitionResources.getFactory(), "FieldInRunningTotalConditionDoesNotExist");
                return new RunningTotalCondition(RunningTotalCondition.Kind.ON_FIELD_CHANGE, anchor, null, null);
            }
        case 2:
            return new RunningTotalCondition(RunningTotalCondition.Kind.ON_GROUP_CHANGE, null, scope.getGroup(), null);
        // A formula condition creates a new formula field from the spec's name, text, syntax and
        // timing.
        case 3:
            {
                FormulaSpec se = scope.getFormulaSpec();
                Assert.check(se != null);
                ReportFormula conditionFormula = fieldManager.createFormula(se.name, FieldDefinition.FormulaType.RUNNING_TOTAL_CONDITION);
                Assert.check(conditionFormula != null);
                conditionFormula.setText(se.text, se.syntax);
                conditionFormula.setEvaluationTiming(se.timing);
                return new RunningTotalCondition(RunningTotalCondition.Kind.FORMULA, null, null, conditionFormula);
            }
        default:
            Assert.check(false);
            return null;
        }
    }

    /**
     * Builds both conditions first, so a bad condition is refused before the running total is
     * created; the name must be free.
     */
    public RunningTotalField addRunningTotal(String name, FieldDefinition2 onWhat, SummaryOperation operation, FieldDefinition2 whatToSummarize, int secondaryScope, ConditionSpec startScope, ConditionSpec resetScope)
            throws ReportModificationException
    {
        if(fieldManager.findRunningTotal(name) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "RunningTotalFieldNameIsDuplicate", name);
        RunningTotalCondition startCondition;
        RunningTotalCondition resetCondition;
        try
        {
            startCondition = createCondition(startScope);
            resetCondition = createCondition(resetScope);
        }
        catch(CrystalException crse)
        {
            throw new ReportModificationException(crse);
        }
        RunningTotalField runningTotalFieldDefinition = fieldManager.createRunningTotal(name, onWhat, operation, whatToSummarize, secondaryScope, startCondition, resetCondition);
        document.fireEvent(ReportEvent.RUNNING_TOTAL_ADDED, null);
        document.setModified(true);
        return runningTotalFieldDefinition;
    }

    /**
     * Changes the summary settings and then the conditions; the fields in use are invalidated,
     * since the referenced fields may change.
     */
    public RunningTotalField modifyRunningTotal(RunningTotalField field, FieldDefinition2 onWhat, SummaryOperation operation, FieldDefinition2 whatToSummarize, int secondaryScope, ConditionSpec startScope, ConditionSpec resetScope)
            throws ReportModificationException
    {
        field.setSummarizedField(onWhat);
        field.setOperation(operation);
        field.setSecondaryField(whatToSummarize);
        field.setSummaryOperationParameter(secondaryScope);
        RunningTotalCondition startCondition, resetCondition;
        try
        {
            startCondition = createCondition(startScope);
            resetCondition = createCondition(resetScope);
        }
        catch(CrystalException crse)
        {
            throw new ReportModificationException(crse);
        }
        field.setEvaluateCondition(startCondition);
        field.setResetCondition(resetCondition);
        invalidateFieldsInUse();
        document.fireEvent(ReportEvent.RUNNING_TOTAL_CHANGED, null);
        document.setModified(true);
        return field;
    }

    /**
     * A referenced running total is refused.
     */
    public RunningTotalField deleteRunningTotal(RunningTotalField field) throws ReportModificationException
    {
        if(fieldManager.isFieldReferenced(field))
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", field.getName());
        fieldManager.removeField(field);
        document.fireEvent(ReportEvent.RUNNING_TOTAL_DELETED, null);
        document.setModified(true);
        return field;
    }

    /**
     * A duplicate name is refused; a resolve error is ignored and the expression kept.
     */
    public SqlExpressionField addSqlExpression(String name, String selectText) throws ReportModificationException
    {
        if(fieldManager.findSqlExpression(name) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", name);
        SqlExpressionField fr = fieldManager.createSqlExpression(name);
        fr.setExpressionText(selectText);
        try
        {
            fr.resolveFields();
        }
        catch(FormulaEvaluationException fe) { }
        document.fireEvent(ReportEvent.SQL_EXPRESSION_ADDED, null);
        document.setModified(true);
        return fr;
    }

    public SqlExpressionField deleteSqlExpressionByName(String formulaName)
            throws ReportModificationException
    {
        SqlExpressionField pvf = fieldManager.findSqlExpression(formulaName);
        if(pvf == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", formulaName);
        deleteSqlExpression(pvf);
        return pvf;
    }

    /**
     * Same rules as deleteFormula: null is ignored, dependents or internal use refuse the
     * deletion.
     */
    void deleteSqlExpression(SqlExpressionField formula) throws ReportModificationException
    {
        if(formula == null)
            return;
        Set fields = new HashSet();
        fields.add(formula);
        if(findDependents(fields).size() > 0 || fieldManager.isUsedInternally(formula))
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", formula.getName());
        formula.notifyEvent(ReportEvent.DISPOSED);
        fieldManager.removeField(formula);
        getDocument().fireEvent(ReportEvent.SQL_EXPRESSION_DELETED, null);
        getDocument().setModified(true);
    }

    /**
     * Returns the old text so the caller can undo.
     */
    public String setSqlExpressionTextByName(String name, String newSelectText) throws ReportModificationException
    {
        SqlExpressionField sqlFormula = fieldManager.findSqlExpression(name);
        if(sqlFormula == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SQLExpressionDoesNotExist", name);
        String oldSelectText = sqlFormula.getExpressionText();
        setSqlExpressionText(sqlFormula, newSelectText);
        return oldSelectText;
    }

    /**
     * A resolve error is ignored; the new text is kept.
     */
    void setSqlExpressionText(SqlExpressionField formula, String newText)
    {
        formula.setExpressionText(newText);
        try
        {
            formula.resolveFields();
        }
        catch(FormulaEvaluationException fe) { }
        document.fireEvent(ReportEvent.SQL_EXPRESSION_CHANGED, null);
        document.setModified(true);
    }

    public void renameSqlExpression(SqlExpressionField formula, String newName)
    {
        Assert.check(formula != null);
        String oldName = formula.getName();
        fieldManager.renameField(oldName, newName, FieldKind.SQL_EXPRESSION);
        formula.setName(newName);
        getDocument().fireEvent(ReportEvent.SQL_EXPRESSION_RENAMED, new RenameRecord(formula, oldName));
        getDocument().setModified(true);
    }

    public void renameParameter(ParameterFieldDefinition field, String newName)
    {
        Assert.check(field != null);
        String oldName = field.getName();
        fieldManager.renameField(oldName, newName, FieldKind.PARAMETER);
        field.setName(newName);
        getDocument().fireEvent(ReportEvent.PARAMETER_RENAMED, new RenameRecord(field, oldName));
        getDocument().setModified(true);
    }

    /**
     * The fields in use are invalidated, unlike the other renames.
     */
    public void renameRunningTotal(RunningTotalField field, String newName)
    {
        Assert.check(field != null);
        String oldName = field.getName();
        fieldManager.renameField(oldName, newName, FieldKind.RUNNING_TOTAL);
        field.setName(newName);
        invalidateFieldsInUse();
        getDocument().fireEvent(ReportEvent.RUNNING_TOTAL_RENAMED, new RenameRecord(field, oldName));
        getDocument().setModified(true);
    }

    /**
     * Group options with a top-N formula or top-N value formula, from group pairs, from
     * group-scoped charts (hierarchical ones included) and from cross-tabs.
     */
    private List getTopNGroups()
    {
        List topNFormulas = new ArrayList();
        int nGrans = getGroupAreaPairCount();
        for(int i = 0; i < nGrans; i++)
        {
            GroupOptions2 gsro = getGroupAreaPair(i).getGroupOptions();
            if(gsro.getTopNFormula() != null || gsro.getTopNValueFormula() != null)
                topNFormulas.add(gsro);
        }
        // Each chart's definition is taken as a group chart definition.
        List chlist = getCharts(true);
        int nChartObjects = chlist.size();
        for(int i = 0; i < nChartObjects; i++)
        {
            GroupChartDefinition gec = (GroupChartDefinition) ((ChartObject) chlist.get(i)).getChartDefinition();
            Assert.check(gec instanceof GroupChartDefinition);
            int n = gec.getGroupCount();
            for(int j = 0; j < n; j++)
            {
                GroupOptions2 aGroup = (GroupOptions2) gec.getGroup(j);
                if(aGroup.getTopNFormula() != null || aGroup.getTopNValueFormula() != null)
                    topNFormulas.add(aGroup);
            }
        }
        int nCrossTabs = getCrossTabCount();
        for(int i = 0; i < nCrossTabs; i++)
        {
            CrossTabObject crossTab = getCrossTab(i);
            int nGroups = crossTab.getGroupCount();
            for(int g = 0; g < nGroups; g++)
            {
                GroupDefinition aGroup = crossTab.getGroup(g);
                if(aGroup.getTopNFormula() != null || aGroup.getTopNValueFormula() != null)
                    topNFormulas.add(aGroup.getGroup());
            }
        }
        return topNFormulas;
    }

    /**
     * Renames a field in the group options of group pairs, cross-tab groups, grids and charts
     * whose definition kind code is 0.
     */
    protected void renameFieldReferences(String oldName, String newName, FieldKind type) {
       int nGrans = getGroupAreaPairCount();
       for (int i = 0; i < nGrans; ++i) {
           getGroupAreaPair(i).getGroupOptions().renameField(oldName, newName, type);
       }
       int n = getCrossTabCount();
       for (int crossTabN = 0; crossTabN < n; ++crossTabN) {
           CrossTabObject crossTab = getCrossTab(crossTabN);
           int nGroups = crossTab.getGroupCount();
           for (int g = 0; g < nGroups; ++g) {
               ((GroupOptions2) crossTab.getCrossTabGroup(g)).renameField(oldName, newName, type);
           }
       }
       n = getOlapGridCount();
       for (int olapGridN = 0; olapGridN < n; ++olapGridN) {
           getOlapGrid(olapGridN).renameField(oldName, newName, type);
       }
       int nAreas = getAreaCount();
       for (int i = 0; i < nAreas; ++i) {
           ReportSection section = getArea(i);
           n = section.getObjectCount();
           for (int fieldN = 0; fieldN < n; ++fieldN) {
               ReportObject fo = section.getObject(fieldN);
               if (fo instanceof ChartObject) {
                   ChartDefinition chart = ((ChartObject) fo).getChartFormat().getChartDefinition();
                   // Only chart definitions of kind code 0 hold groups here.
                   if (chart.getDefinitionKind().getCode() == 0) {
                       ChartGroupSet group = (ChartGroupSet) chart;
                       int nset = group.getGroupCount();
                       for (int g = 0; g < nset; ++g) {
                           ((GroupOptions2) group.getGroup(g)).renameField(oldName, newName, type);
                       }
                   }
               }
           }
       }
    }

    /**
     * Pushes new sort settings to group options of group pairs, cross-tabs and the SORTED groups
     * of charts, and refreshes variable objects on the named variable.
     */
    void updateGroupSorting(String field, String variableName, boolean orderAsc, boolean orderSpecifiedTopN, boolean list, boolean orderOthers)
    {
        int nGrans = getGroupAreaPairCount();
        for(int i = 0; i < nGrans; i++)
            getGroupAreaPair(i).getGroupOptions().updateSorting(field, variableName, orderAsc, orderSpecifiedTopN, list, orderOthers);
        int n = getCrossTabCount();
        for(int crossTabN = 0; crossTabN < n; crossTabN++)
        {
            CrossTabObject crossTab = getCrossTab(crossTabN);
            int nGroups = crossTab.getGroupCount();
            for(int g = 0; g < nGroups; g++)
                ((GroupOptions2) crossTab.getCrossTabGroup(g)).updateSorting(field, variableName, orderAsc, orderSpecifiedTopN, list, orderOthers);
        }
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            n = section.getObjectCount();
            for(int fieldN = 0; fieldN < n; fieldN++)
            {
                ReportObject fo = section.getObject(fieldN);
                if(fo instanceof ChartObject)
                {
                    ChartFormat chFormat = ((ChartObject) fo).getChartFormat();
                    chFormat.refresh();
                    ChartDefinition chart = chFormat.getChartDefinition();
                    if(chart instanceof ChartGroupSet)
                    {
                        ChartGroupSet group = (ChartGroupSet) chart;
                        int nset = group.getGroupCount();
                        for(int g = 0; g < nset; g++)
                        {
                            GroupOptions2 aGroup = (GroupOptions2) group.getGroup(g);
                            // Chart groups are updated only when their kind is SORTED.
                            if(aGroup.getGroupKind() == GroupKind.SORTED)
                                aGroup.updateSorting(field, variableName, orderAsc, orderSpecifiedTopN, list, orderOthers);
                        }
                    }
                } else
                if(fo instanceof VariableObject)
                {
                    VariableObject bore = (VariableObject) fo;
                    // Variable objects are matched by the exact name of their field.
                    if(bore.getField().getName().equals(variableName))
                        bore.refresh();
                }
            }
        }
    }

    /**
     * Replaces old with new in text objects whose one paragraph starts with a plain text element
     * equal to the whole old name; nothing when update is false or the names match.
     */
    void renameTextReference(String oldName, String newName, boolean update)
    {
        if(!update || oldName.equals(newName))
            return;
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                if(fo instanceof TextObject2)
                {
                    FormattedText abToUpdate = ((TextObject2) fo).getParagraphs();
                    // Only single-paragraph texts are touched, and only their first element.
                    if(abToUpdate.getParagraphCount() == 1)
                    {
                        ParagraphElement p = abToUpdate.getParagraph(0).getElement(0);
                        if(p instanceof TextObject)
                        {
                            TextObject sp = (TextObject) p;
                            if(sp.getText().equals(oldName))
                                sp.setText(newName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts a group pair before the first group pair numbered at least in, or before the detail
     * pair, then puts its first header and footer sections into the print order. Events and the
     * modification mark follow only when at is true.
     */
    void insertGroupPair(SectionLayout.GroupAreaPair newRelationship, int in, boolean at)
    {
        Assert.check(newRelationship != null && newRelationship.isGroupPair());
        int newDPairNum;
        // Example: layouts [page, report, g0, g1, detail] and in 1 stop at g1 (index 3), so the
        // new pair is inserted there.
        for(newDPairNum = 0; newDPairNum < sectionLayouts.size(); newDPairNum++)
        {
            SectionLayout maybeAnotherDPair = (SectionLayout) sectionLayouts.get(newDPairNum);
            if(maybeAnotherDPair instanceof SectionLayout.GroupAreaPair
                    ? ((SectionLayout.GroupAreaPair) maybeAnotherDPair).getGroupNumber() >= in
                    : maybeAnotherDPair instanceof SectionLayout.DetailAreaPair)
                break;
        }
        sectionLayouts.add(newDPairNum, newRelationship);
        insertAreaInOrder(newRelationship.getHeaderSection(0), -1, 0);
        insertAreaInOrder(newRelationship.getFooterSection(0), -1, 0);
        invalidateFieldsInUse();
        // With at false the caller is expected to send its own notifications.
        if(at)
        {
            getDocument().fireEvent(ReportEvent.SECTION_CHANGED, null);
            getDocument().setModified(true);
        }
    }

    /**
     * Removes a group pair and its sections from the print order, disposes it, and renumbers the
     * groups after it.
     */
    void deleteGroupPair(SectionLayout.GroupAreaPair pair)
    {
        int sroN = pair.getGroupNumber();
        GroupPairChange uop = new GroupPairChange(pair, true);
        // The event fires before removal, while the pair is still in place.
        getDocument().fireEvent(ReportEvent.GROUP_DELETED, uop);
        int n = pair.getHeaderSectionCount();
        for(int i = 0; i < n; i++)
            sectionOrder.remove(pair.getHeaderSection(i));
        n = pair.getFooterSectionCount();
        for(int i = 0; i < n; i++)
            sectionOrder.remove(pair.getFooterSection(i));
        sectionLayouts.remove(pair);
        pair.notifyEvent(ReportEvent.DISPOSED);
        pair.dispose();
        int nRemainingGroups = getGroupAreaPairCount();
        // Groups after the deleted one take their new positions as numbers and are told their old
        // number.
        for(int i = sroN; i < nRemainingGroups; i++)
        {
            SectionLayout.GroupAreaPair anRP = getGroupAreaPair(i);
            int oldN = anRP.getGroupNumber();
            anRP.setGroupNumber(i);
            anRP.notifyEventWithValue(ReportEvent.GROUP_ORDER_CHANGED, new Integer(oldN));
        }
        invalidateFieldsInUse();
        getDocument().setModified(true);
    }

    /**
     * When a field or variable object shows the old database field, its heading is renamed if it
     * is a single text equal to the old field name.
     */
    void renameDatabaseFieldHeading(DatabaseFieldDefinition oldField, String newName)
    {
        String oldNameText = oldField.getDatabaseField().getFieldName();
        int n = getAreaCount();
        for(int i = 0; i < n; i++)
        {
            ReportSection section = getArea(i);
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                if((fo.isFieldObject() || fo.isVariableObject()) && (fo.isFieldObject() ? ((FieldObject) fo).getField() : fo.isVariableObject() ? ((VariableObject) fo).getField() : null) == oldField)
                {
                    // The heading is first looked up as a named field object with the object's
                    // name, then through the grid slots for field objects.
                    TextObject2 foto = findFieldObjectByName(fo.getName());
                    if(foto == null && fo.isFieldObject())
                        foto = findHeadingForField((FieldObject) fo);
                    if(foto != null)
                    {
                        FormattedText abToUpdate = foto.getParagraphs();
                        if(abToUpdate.getParagraphCount() == 1)
                        {
                            ParagraphElement fp = abToUpdate.getParagraph(0).getElement(0);
                            if(fp instanceof TextObject)
                            {
                                TextObject sp = (TextObject) fp;
                                if(sp.getText().equals(oldNameText))
                                    sp.setText(newName);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the slot holding the field object and looks in it for a heading; the first slot
     * holding the object decides.
     */
    private TextObject2 findHeadingForField(FieldObject foto)
    {
        if(gridRefs != null)
        {
            int objectSlotCount = gridRefs.getSlotCount();
            for(int i = 0; i < objectSlotCount; i++)
            {
                ObjectSlot gc = gridRefs.getSlot(i);
                int gridEntries = gc.getReferenceCount();
                for(int j = 0; j < gridEntries; j++)
                {
                    if(gc.getReference(j).getObject() != foto)
                        continue;
                    TextObject2 heading = findHeadingInSlot(gc, foto);
                    if(heading != null)
                        return heading;
                    // Only the first reference to the object in a slot matters.
                    break;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The heading is a text object in a column heading section whose single text element equals
     * the database field's name.
     */
    private TextObject2 findHeadingInSlot(ObjectSlot gc, FieldObject field2Look4)
    {
        int copies = gc.getReferenceCount();
        for(int i = 0; i < copies; i++)
        {
            ReportObject of = gc.getReference(i).getObject();
            ReportSection section = of.getSection();
            Assert.check(section != null);
            if(section == null)
                return null;
            if(section.isColumnHeadingSection() && of.isTextObject())
            {
                TextObject2 otn = (TextObject2) of;
                FormattedText tcb = otn.getParagraphs();
                FieldDefinition2 f = field2Look4.getField();
                // Only database fields have a name to compare with.
                if(f.isDatabaseField() && tcb.getParagraphCount() == 1)
                {
                    DatabaseField tdbef = ((DatabaseFieldDefinition) f).getDatabaseField();
                    ParagraphElement sp = tcb.getParagraph(0).getElement(0);
                    if(sp instanceof TextObject && ((TextObject) sp).getText().equals(tdbef.getFieldName()))
                        return otn;
                }
            }
        }
        return null;
    }

    /**
     * False when any subreport, its link list or any link is missing or invalid.
     */
    boolean areSubreportLinksValid()
    {
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
        {
            SubreportObject sro = getSubreport(i);
            if(sro == null)
                return false;
            ReportObjectList roloc = sro.getFormulas();
            if(roloc == null)
                return false;
            if(!roloc.allValid())
                return false;
        }
        return true;
    }

    /**
     * Drops invalid links from each subreport's link list.
     */
    void refreshSubreportLinks()
    {
        int n = getSubreportCount();
        for(int i = 0; i < n; i++)
        {
            SubreportObject sro = getSubreport(i);
            if(sro != null)
            {
                ReportObjectList roloc = sro.getFormulas();
                if(roloc != null)
                    roloc.removeInvalid();
            }
        }
    }

    /**
     * Section reference objects pointing at the section, searched only in sections up to and
     * including it in print order.
     */
    ObjectList getObjectsReferencingSection(ReportSection section)
    {
        ObjectList cs = new ObjectList();
        int theSection = indexOfArea(section);
        if(theSection >= 0 && theSection < getAreaCount())
        {
            // Sections after the given one are not searched.
            for(int i = 0; i <= theSection; i++)
            {
                ReportSection sec = getArea(i);
                for(int j = 0; j < sec.getObjectCount(); j++)
                {
                    ReportObject fo = sec.getObject(j);
                    if(fo.isSectionReference() && ((SectionReferenceObject) fo).getReferencedSection() == section)
                        cs.add(fo);
                }
            }
            return cs;
        }
        return cs;
    }

    public FieldMapper getFieldMapper()
    {
        return fieldMapper;
    }

    /**
     * Refreshes each registered grid, skipping null entries.
     */
    void refreshOlapGrids()
    {
        int n = olapGrids.size();
        for(int i = 0; i < n; i++)
        {
            OlapGridObject ol = (OlapGridObject) olapGrids.get(i);
            if(ol != null)
                ol.refresh();
        }
    }

    /**
     * Grouped field objects of every section in print order.
     */
    ObjectList getGroupedFieldObjects()
    {
        ObjectList fos = new ObjectList();
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            int nObjects = section.getObjectCount();
            for(int j = 0; j < nObjects; j++)
            {
                ReportObject fo = section.getObject(j);
                if(fo instanceof GroupedFieldObject)
                    fos.add(fo);
            }
        }
        return fos;
    }

    /**
     * A new list, so callers can change it without touching the report.
     */
    List getGroupSortsCopy()
    {
        return new ArrayList(groupSortFields);
    }

    List getRecordSortsCopy()
    {
        return new ArrayList(recordSortFields);
    }

    /**
     * Detaches and disposes the current group sorts, then copies each given sort, attaches the
     * copy and stores it.
     */
    void setGroupSortList(List list)
    {
        for(SortField sort : (List<SortField>) groupSortFields)
        {
            sort.detach(this);
            sort.dispose();
        }
        groupSortFields.clear();
        for(Iterator iter = list.iterator(); iter.hasNext();)
        {
            // Copies are stored, so later changes to the given list or its sorts do not reach the
            // report.
            SortField newSort = new SortField((SortField) iter.next());
            newSort.attach(this);
            groupSortFields.add(newSort);
        }
        invalidateFieldsInUse();
        getDocument().setModified(true);
    }

    void setRecordSortList(List list)
    {
        for(SortField sort : (List<SortField>) recordSortFields)
        {
            sort.detach(this);
            sort.dispose();
        }
        recordSortFields.clear();
        for(Iterator iter = list.iterator(); iter.hasNext();)
        {
            SortField newSort = new SortField((SortField) iter.next());
            newSort.attach(this);
            recordSortFields.add(newSort);
        }
        invalidateFieldsInUse();
        getDocument().setModified(true);
    }

    /**
     * Visits every object in print order and stops at the first false from the visitor; a null
     * section also stops with false.
     */
    public boolean visitObjects(ObjectVisitor visitor, Object state)
    {
        for(ReportSection section : (List<ReportSection>) sectionOrder)
        {
            if(section == null)
                return false;
            int nObjects = section.getObjectCount();
            for(int i = 0; i < nObjects; i++)
                if(!visitor.visit(section.getObject(i), state))
                    return false;
        }
        return true;
    }

    /**
     * Same stopping rules as visitObjects, for sections.
     */
    public boolean visitSections(SectionVisitor visitor, Object state)
    {
        for(Iterator iter = sectionOrder.iterator(); iter.hasNext();)
        {
            ReportSection section = (ReportSection) iter.next();
            if(section == null)
                return false;
            if(!visitor.visit(section, state))
                return false;
        }
        return true;
    }

    /**
     * Visits the header and then the footer area of each pair; a missing pair or area stops with
     * false.
     */
    public boolean visitAreas(AreaVisitor visitor, Object state)
    {
        for(int n = 0; n < getSectionCount(); n++)
        {
            SectionLayout layout = getSectionLayout(n);
            if(layout == null)
                return false;
            Area header = layout.getHeaderArea();
            if(header == null)
                return false;
            if(!visitor.visit(header, state))
                return false;
            Area footer = layout.getFooterArea();
            if(footer == null)
                return false;
            if(!visitor.visit(footer, state))
                return false;
        }
        return true;
    }

    /**
     * Rebuilds the layouts as page, report, the given group pairs in order, then detail; each
     * group's number becomes its array index, and the print order is rebuilt.
     */
    void reorderGroupPairs(SectionLayout[] orderedDPairs)
    {
        SectionLayout.PageAreaPair pPair = getPageAreaPair();
        SectionLayout hPair = getReportAreaPair();
        SectionLayout.DetailAreaPair dPair = getDetailAreaPair();
        // The page, report and detail pairs are found before the list is cleared.
        sectionLayouts.clear();
        if(pPair != null)
            sectionLayouts.add(pPair);
        if(hPair != null)
            sectionLayouts.add(hPair);
        int olds[] = new int[orderedDPairs.length];
        int news[] = new int[orderedDPairs.length];
        // olds keeps each pair's previous number, so the pairs can be told of the change below.
        for(int i = 0; i < orderedDPairs.length; i++)
        {
            SectionLayout.GroupAreaPair gsro = (SectionLayout.GroupAreaPair) orderedDPairs[i];
            int newN = gsro.getGroupNumber();
            gsro.setGroupNumber(i);
            olds[i] = newN;
            news[newN] = i;
            sectionLayouts.add(gsro);
        }
        sectionLayouts.add(dPair);
        sectionOrder.clear();
        // Walks the layouts from the last one back: detail sections come first, then each
        // enclosing layout prepends its unlinked header sections and appends its footer sections.
        for(int i = sectionLayouts.size() - 1; i >= 0; i--)
        {
            SectionLayout layout = (SectionLayout) sectionLayouts.get(i);
            if(layout.isDetailAreaPair())
            {
                for(int a = 0; a < layout.getHeaderSectionCount(); a++)
                    sectionOrder.add(layout.getHeaderSection(a));
            } else
            {
                for(int a = layout.getHeaderSectionCount() - 1; a >= 0; a--)
                    if(!layout.getHeaderSection(a).isLinked())
                        sectionOrder.add(0, layout.getHeaderSection(a));
                for(int a = 0; a < layout.getFooterSectionCount(); a++)
                    sectionOrder.add(layout.getFooterSection(a));
            }
        }
        if(hPair != null)
        {
            for(int a = hPair.getHeaderSectionCount() - 1; a >= 0; a--)
                sectionOrder.add(0, hPair.getHeaderSection(a));
        }
        // Only pairs whose number changed get GROUP_ORDER_CHANGED with their old number; the
        // document gets one event afterwards.
        for(int i = 0; i < orderedDPairs.length; i++)
        {
            SectionLayout layout = orderedDPairs[i];
            if(olds[i] != i)
                layout.notifyEventWithValue(ReportEvent.GROUP_ORDER_CHANGED, new Integer(olds[i]));
        }
        document.fireEvent(ReportEvent.GROUP_ORDER_CHANGED, null);
        document.setModified(true);
    }

    /**
     * Group pairs in layout order, as a new list.
     */
    public List getGroupPairs()
    {
        List sectionLayouts2Sort = new ArrayList();
        for(Object sls_o : sectionLayouts)
        {
            if(sls_o instanceof SectionLayout.GroupAreaPair)
                sectionLayouts2Sort.add(sls_o);
        }
        return sectionLayouts2Sort;
    }

    /**
     * Case-insensitive match on header and footer area names, header first within each pair.
     */
    public Area findAreaByName(String areaName)
    {
        for(Iterator layoutIter = sectionLayouts.iterator(); layoutIter.hasNext();)
        {
            SectionLayout layout = (SectionLayout) layoutIter.next();
            if(layout.getHeaderArea().getName().equalsIgnoreCase(areaName))
                return layout.getHeaderArea();
            if(layout.getFooterArea().getName().equalsIgnoreCase(areaName))
                return layout.getFooterArea();
        }
        return null;
    }

    /**
     * Case-insensitive match, first in print order.
     */
    public ReportSection findSectionByName(String sectionName)
    {
        int nAreas = getAreaCount();
        for(int i = 0; i < nAreas; i++)
        {
            ReportSection section = getArea(i);
            if(section.getName().equalsIgnoreCase(sectionName))
                return section;
        }
        return null;
    }

    /** The group sort on a summary taken at a group level (a top-N sort of those groups); null when there is none. */
    public SortField findGroupSortForLevel(int groupLevel)
    {
        for(int i = 0; i < getGroupSortCount(); i++)
        {
            FieldDefinition2 field = getGroupSortField(i).getField();
            if(field instanceof SummaryField2 && ((SummaryField2) field).getGroupLevel() == groupLevel)
                return getGroupSortField(i);
        }
        return null;
    }

    /**
     * Each group sort must be on a summary, which is compared by summary id.
     */
    public SortField findGroupSortBySummaryId(int id)
    {
        int n = getGroupSortCount();
        for(int i = 0; i < n; i++)
        {
            SortField sf = getGroupSortField(i);
            FieldDefinition2 field = sf.getField();
            Assert.check(field.isSummaryField());
            if(id == ((IdentifiedSummary) field).getSummaryId())
                return sf;
        }
        return null;
    }

    /**
     * First group pair on the field; for a date, time, date-time or timestamp database field the
     * grouping interval must also equal topNGroup.
     */
    public SectionLayout.GroupAreaPair findGroupPairForField(FieldDefinition2 sortField, int topNGroup)
    {
        int nGrans = getGroupAreaPairCount();
        for(int i = 0; i < nGrans; i++)
        {
            SectionLayout.GroupAreaPair groupPair = getGroupAreaPair(i);
            if(groupPair.getGroupOptions().getGroupField() == sortField)
            {
                if(!sortField.isDatabaseField())
                    return groupPair;
                DatabaseFieldDefinition dbf = (DatabaseFieldDefinition) sortField;
                ValueType fieldType = sortField.getValueType();
                // Only date and time types group by interval, so only they compare it.
                boolean isIntervalType = fieldType == ValueType.DATE || fieldType == ValueType.TIME || fieldType == ValueType.DATE_TIME || fieldType == ValueType.TIMESTAMP;
                if(!isIntervalType)
                    return groupPair;
                if(topNGroup == groupPair.getGroupOptions().getGroupingInterval())
                    return groupPair;
            }
        }
        return null;
    }

    /**
     * Checks the report before it runs, throwing on the first problem: page header and footer fit
     * the page, summaries are on valid fields, running totals, groups, cross-tabs and charts use
     * valid fields.
     */
    public void validateReport()
            throws ReportModificationException
    {
        SectionLayout.PageAreaPair pagePair = getPageAreaPair();
        if(pagePair != null)
        {
            Area a = pagePair.getHeaderArea();
            Assert.check(a != null);
            int ph = a.getHeight();
            Area footer = pagePair.getFooterArea();
            Assert.check(footer != null);
            int sum = ph + footer.getHeight();
            int pageHeight = getPageSize().getHeight();
            PageMargins margins = getEffectiveMargins();
            // Example: page height 15840, top and bottom margins 1440 leave 12960; page header
            // 6000 plus footer 7000 is 13000, which overflows.
            if(sum >= pageHeight - (margins.getTop() + margins.getBottom()))
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "PageSizeOverflow");
        }
        int n = fieldManager.getSummaryCount();
        for(int i = 0; i < n; i++)
        {
            SummaryField2 summary = fieldManager.getSummary(i);
            Assert.check(summary != null);
            // Area summaries must sit in a group or report pair, not the detail or page pair.
            if(summary.getKind() == SummaryField2.SummaryKind.areaPair)
            {
                SectionLayout pair = summary.getSectionLayout();
                Assert.check(pair != null);
                if(!pair.isGroupPair() && !pair.isReportAreaPair())
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SummaryInDetailOrPageSection", summary.getFormulaForm());
                FieldDefinition2 field = summary.getSummarizedField();
                Assert.check(field != null);
                // A summarized field that is not a formula, or is a print-time formula, must be
                // recurring; the secondary field gets the same check.
                if((field.isFormulaField() && ((ReportFormula) field).isPrintTimeFormula() || !field.isFormulaField()) && !field.isRecurring())
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", summary.getFormulaForm());
                FieldDefinition2 secondField = summary.getSecondaryField();
                if(secondField != null && (secondField.isFormulaField() && ((ReportFormula) secondField).isPrintTimeFormula() || !secondField.isFormulaField()) && !secondField.isRecurring())
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "SummaryOnNonRecurringField", summary.getFormulaForm());
            }
        }
        n = fieldManager.getRunningTotalCount();
        for(int i = 0; i < n; i++)
        {
            RunningTotalField rtotal = fieldManager.getRunningTotal(i);
            Assert.check(rtotal != null);
            Set fields = new HashSet();
            FieldCollectionOptions info = FieldCollectionOptions.createDefault();
            // Running totals are not recursed into, so a running total's own references are
            // checked without those of other running totals.
            info.recurseIntoRunningTotals = false;
            FieldDefinition2.collectReferences(rtotal, fields, info);
            RunningTotalCondition cond = rtotal.getEvaluateCondition();
            Assert.check(cond != null);
            ReportFormula isFormula = cond.getFormula();
            RunningTotalCondition resetCond = rtotal.getResetCondition();
            Assert.check(resetCond != null);
            ReportFormula rsFormula = resetCond.getFormula();
            for(Iterator fieldIter = fields.iterator(); fieldIter.hasNext();)
            {
                FieldDefinition2 field = (FieldDefinition2) fieldIter.next();
                Assert.check(field != null);
                // Allowed: the running total itself, its two condition formulas, non-print-time
                // formulas, recurring fields, summaries and constants; anything else is refused.
                if(field == rtotal || field == isFormula || field == rsFormula
                        || field.isFormulaField() && !((ReportFormula) field).isPrintTimeFormula()
                        || field.isRecurring() || field.isSummaryField() || field.isConstant())
                    continue;
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "RunningTotalOnInvalidField", rtotal.getDisplayName());
            }
        }
        n = getGroupAreaPairCount();
        for(int i = 0; i < n; i++)
        {
            SectionLayout.GroupAreaPair pair = getGroupAreaPair(i);
            Assert.check(pair != null);
            GroupOptions2 gsro = pair.getGroupOptions();
            Assert.check(gsro != null);
            // A custom group order must be valid.
            if(!gsro.isCustomOrderValid())
            {
                CustomGroupOrder gd = gsro.getCustomOrder();
                Assert.check(gd != null);
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "GroupOnInvalidSpecifiedCustomOrder", gd.getName());
            }
            FieldDefinition2 gfield = gsro.getGroupField();
            Assert.check(gfield != null);
            // The group field must be recurring unless it is a formula that is not print-time.
            if((!gfield.isFormulaField() || ((ReportFormula) gfield).isPrintTimeFormula()) && !gfield.isRecurring())
                throw new ReportModificationException(ReportDefinitionResources.getFactory(), "GroupOnNonRecurringField", gfield.getDisplayName());
        }
        for(CrossTabObject crossTab : (List<CrossTabObject>) crossTabs)
        {
            Assert.check(crossTab != null);
            Set fields = new HashSet();
            FieldCollectionOptions info = FieldCollectionOptions.createDefault();
            info.formulasOnly = true;
            crossTab.collectFields(fields, info);
            for(ReportFormula fro : (Set<ReportFormula>) fields)
            {
                Assert.check(fro != null);
                // Cross-tabs may not use print-time formulas that read print, group or page state.
                if(fro.isPrintTimeFormula() && (fro.referencesPrintState() || fro.referencesGroupState() || fro.referencesPageState()))
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CrosstabOnInvalidPrintTimeFormula", fro.getDisplayName());
            }
        }
        for(ChartObject ch : (List<ChartObject>) getCharts(false))
        {
            Assert.check(ch != null);
            ChartDefinition chart = ch.getChartDefinition();
            Assert.check(chart instanceof GroupChartDefinition);
            int nseries = ((GroupChartDefinition) chart).getSeriesCount();
            for(int j = 0; j < nseries; j++)
            {
                SummaryField2 summary = ((GroupChartDefinition) chart).getSeries(j);
                Assert.check(summary != null);
                // Every chart series must be a numeric summary; the chart formulas then get the
                // cross-tab rule.
                if(!summary.isNumeric())
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ChartOnNonNumericSummary", summary.getFormulaForm());
            }
            Set fields = new HashSet();
            FieldCollectionOptions info = FieldCollectionOptions.createDefault();
            info.formulasOnly = true;
            ch.collectFields(fields, info);
            for(ReportFormula fro : (Set<ReportFormula>) fields)
            {
                Assert.check(fro != null);
                if(fro.isPrintTimeFormula() && (fro.referencesPrintState() || fro.referencesGroupState() || fro.referencesPageState()))
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ChartOnInvalidPrintTimeFormula", fro.getDisplayName());
            }
        }
    }


    // The names callers use for the members above.

    public ReportDocument getReportDocument()
    {
        return getDocument();
    }

    /** The field manager, under the names callers give it. */
    public FieldManagerBase getFieldManager()
    {
        return fieldManager;
    }

    public FieldManager getFieldContext()
    {
        return fieldManager;
    }

    public FieldManager getFieldFactory()
    {
        return fieldManager;
    }

    public FieldManager getObjectFactory()
    {
        return fieldManager;
    }

    public FieldManager getReportObjectFactory()
    {
        return fieldManager;
    }

    public ReadContext getReadContext()
    {
        return fieldManager;
    }

    public ReadContext getFormatProperties()
    {
        return fieldManager;
    }

    public ReportSection getAreaAt(int index)
    {
        return getArea(index);
    }

    public ReportSection getSection(int index)
    {
        return getArea(index);
    }

    public int indexOfSection(ReportSection section)
    {
        return indexOfArea(section);
    }

    public int getGroupCount()
    {
        return getGroupAreaPairCount();
    }

    public SectionLayout.GroupAreaPair getGroupAt(int groupN)
    {
        return getGroupAreaPair(groupN);
    }

    public List getGroupAreaPairs()
    {
        return getGroupPairs();
    }

    /**
     * Both sort getters return copies; changes go through the setters.
     */
    public List getRecordSortFields()
    {
        return getRecordSortsCopy();
    }

    public List getGroupSortFields()
    {
        return getGroupSortsCopy();
    }

    public void setRecordSortFields(List list)
    {
        setRecordSortList(list);
    }

    public void setGroupSortFields(List list)
    {
        setGroupSortList(list);
    }

    public ReportOptions2 getReportOptions()
    {
        return getOptions();
    }

    /** Takes every option of the public copy: the stored options, the drill-down headers and the document's save flags. */
    void applyReportOptions(ReportOptions ro)
    {
        options.setConvertDatabaseNullToDefault(ro.getConvertDatabaseNullToDefault());
        options.setConvertOtherNullsToDefault(ro.getConvertOtherNullsToDefault());
        options.setCaseSensitive(ro.getCaseSensitiveStrings());
        options.setUseIndexForSpeed(ro.getUseIndexForSpeed());
        options.setDoAsyncQuery(ro.getDoAsyncQuery());
        options.setVerifyOnFirstRefresh(ro.getVerifyOnFirstRefresh());
        options.setVerifyStoredProceduresOnFirstRefresh(ro.getVerifyStoredProceduresOnFirstRefresh());
        options.setIncludeDiscardedOthersInSummaryCalculation(ro.getIncludeDiscardedOthersInSummaryCalculation());
        if(ro.getZoomMode() != null)
            options.setOption5(ro.getZoomMode().getCode());
        options.setCreateGroupTree(ro.getCreateGroupTree());
        options.setRespectKeepGroupTogetherOnFirstPage(ro.getRespectKeepGroupTogetherOnFirstPage());
        options.setSelectDistinctRecords(ro.getSelectDistinctRecords());
        // The drill-down header option is set directly on this definition, not in the options.
        headerOption = ro.getShowAllHeadersOnDrillDown();
        document.setDataSaveEnabled(ro.getSaveDataWithReport());
        document.setSaveSummaries(ro.getSaveSummariesWithReport());
        // Marks the document modified but fires no option event.
        notifyChanged();
    }

    public SectionLimits getMultiColumnInfo()
    {
        return getSectionLimits();
    }

    public void setMultiColumnInfo(SectionLimits limits)
    {
        setSectionLimits(limits);
    }

    public PrinterSettings getPrinter()
    {
        return getPrinterSettings();
    }

    public void setPrinter(PrinterSettings settings, boolean notifyChanges)
    {
        setPrinterSettings(settings, notifyChanges);
    }

    /** The margins as set on the report (UNSET when none are), not the effective ones. */
    public PageMargins getPageMargins()
    {
        return pageMargins;
    }

    public boolean isAutoUpdateMargins()
    {
        return isMarginsAutoUpdate();
    }

    public void setAutoUpdateMargins(boolean autoUpdate)
    {
        setMarginsAutoUpdate(autoUpdate);
    }

    public ObjectLocator getLocator(ReportObject object)
    {
        return getObjectLocator(object);
    }

    public ObjectLocator createLocator(ReportObject object)
    {
        return getObjectLocator(object);
    }

    public ReportObject resolveLocator(ObjectLocator locator)
    {
        return findObject(locator);
    }

    public ReportObject resolveObject(BookmarkReference bookmark)
    {
        return getObjectByLocator(bookmark);
    }

    public ReportFormula getFormula(String name)
    {
        return fieldManager.getFormulaFieldByName(name);
    }

    public SqlExpressionField findSqlExpression(String name)
    {
        return fieldManager.findSqlExpression(name);
    }

    public CustomFunctionField findCustomFunctionField(String name)
    {
        return fieldManager.findCustomFunction(name);
    }

    public void removeObject(ReportObject object, boolean deleteChildren)
    {
        deleteObject(object, deleteChildren);
    }

    public void registerOlapGrid(OlapGridObject olapGrid)
    {
        addOlapGrid(olapGrid);
    }

    public void unregisterOlapGrid(OlapGridObject olapGrid)
    {
        removeOlapGrid(olapGrid);
    }

    public void registerSubreport(SubreportObject subreport)
    {
        addSubreport(subreport);
    }

    public void unregisterSubreport(SubreportObject subreport)
    {
        removeSubreport(subreport);
    }

    public SubreportObject findSubreportObject(ReportDocument subDocument)
    {
        return findSubreportByDocument(subDocument);
    }

    public SubreportObject getSubreportObject(ReportDocument subDocument)
    {
        return findSubreportByDocument(subDocument);
    }

    public void validate()
    {
        validateReport();
    }

    public void write(ObjectWriter writer) throws ReportException
    {
        writeTo(writer);
    }

    public void release()
    {
        disposeAll();
    }

    /** Removes a formula and hands it back, so an undo can restore it. */
    public ReportFormula takeFormula(String name) throws ReportModificationException
    {
        return deleteFormulaByName(name);
    }

    /** Adds a removed formula again (the undo of takeFormula) with its text, syntax and null treatment. */
    public ReportFormula restoreFormula(String name, String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment) throws ReportModificationException
    {
        // The formula comes back with default timing, then gets its null treatment.
        ReportFormula formula = addFormula(name, text, syntax, FormulaInfo.EvaluationTiming.DEFAULT);
        formula.setNullTreatment2(nullTreatment);
        return formula;
    }

    public SqlExpressionField removeSqlExpression(String name) throws ReportModificationException
    {
        return deleteSqlExpressionByName(name);
    }

    public SqlExpressionField restoreSqlExpression(String name, String text) throws ReportModificationException
    {
        return addSqlExpression(name, text);
    }

    public CustomFunctionField createCustomFunction(String name, String text, FormulaInfo.Syntax syntax) throws ReportModificationException
    {
        return addCustomFunction(name, text, syntax);
    }

    public RunningTotalField removeRunningTotalField(RunningTotalField field) throws ReportModificationException
    {
        return deleteRunningTotal(field);
    }

    public ParameterFieldDefinition removeParameterField(ParameterFieldDefinition field) throws ReportModificationException
    {
        return deleteParameter(field);
    }

    public void addAlert(String name, boolean enabled, String message, String condition, String text) throws InvalidNameException
    {
        createAlert(name, enabled, message, condition, text);
    }

    public void removeAlert(String name) throws InvalidNameException
    {
        deleteAlert(name);
    }

    public void changeAlert(String oldName, String newName, boolean enabled, String message, String condition, String text) throws InvalidNameException
    {
        modifyAlert(oldName, newName, enabled, message, condition, text);
    }

    public ReportAlert findAlert(String name)
    {
        return findReportAlert(name);
    }

    public boolean reportStructureIsChanging()
    {
        return isStructureChanging();
    }

    // ReportDefinitionView, under the view's names.

    public void resetCaches()
    {
        // Stale width and a rebuilt print order; object caches are not touched.
        cachedWidth = -1;
        clearSectionLayoutCache();
    }

    public void reload() throws ReportModificationException
    {
        rebuildCaches();
    }

    public boolean isLoaded()
    {
        // False until a field manager exists and reports itself loaded.
        return fieldManager != null && fieldManager.isLoaded();
    }

    /** A report definition keeps no data source of its own (its document's provider reads the data): null. */
    public DataSource getDataSource()
    {
        return null;
    }

    public ReportFormula getSelectionFormula()
    {
        return getRecordSelectionFormula();
    }

    public ReportFormula getGroupFormula()
    {
        return getGroupSelectionFormula();
    }

    /**
     * Members of the view this definition does not support throw UnsupportedOperationException.
     */
    public ReportFormula getPageFormula()
    {
        throw new UnsupportedOperationException("a report definition keeps no page formula");
    }

    public ReportFormula getPrintFormula()
    {
        throw new UnsupportedOperationException("a report definition keeps no print formula");
    }

    public ReportFormula getGroupSelectionField()
    {
        return getGroupSelectionFormula();
    }

    public ReportFormula getRecordSearchField()
    {
        return getRecordSearchFormula();
    }

    /** Alerts (the formula field definitions of the report), as kept in the order added. */
    public FormulaFieldDefinition getFormulaFieldAt(int index, boolean includeHidden)
    {
        // includeHidden does not affect the result; the entry is cast from the alert list.
        return (FormulaFieldDefinition)reportAlerts.get(index);
    }

    /**
     * Case-insensitive name match over the alerts.
     */
    public FormulaFieldDefinition getFormulaFieldDef(String name)
    {
        for(int i = 0; i < reportAlerts.size(); i++)
        {
            FormulaFieldDefinition alert = (FormulaFieldDefinition)reportAlerts.get(i);
            if(alert.getName().equalsIgnoreCase(name))
                return alert;
        }
        return null;
    }

    public int countFormulas(boolean includeHidden)
    {
        return fieldManager.getFormulaCount(false, includeHidden);
    }

    public boolean hasFormulaChanges()
    {
        return hasPendingFieldChanges();
    }

    public boolean isFormulasValid()
    {
        return !hasPendingFieldChanges();
    }

    /**
     * Compiles each as a record formula, non-silently: valid code is kept and the first error
     * propagates.
     */
    public void evaluateFormulas(FormulaContext context, Iterator formulas) throws FormulaException
    {
        while(formulas.hasNext())
            compileFormula((ReportFormula)formulas.next(), context, true, false);
    }

    public void resetFormulaState()
    {
        resetFormulaFields();
    }

    public void resetFieldState()
    {
        fieldManager.reset();
    }

    /**
     * Silent: errors are only logged.
     */
    public void validateFormulas() throws FormulaEvaluationException
    {
        recompileFormulas();
    }

    public boolean isFormulaEvaluating()
    {
        return getDocument().isEvaluating();
    }

    public ReportSection getSectionByName(String name)
    {
        return findSectionByName(name);
    }

    public ReportSection getSectionAt(int index)
    {
        return getArea(index);
    }

    public ReportSection createSection(AreaSectionKind area, int before, int groupIndex, boolean ignoreExisting)
    {
        throw new UnsupportedOperationException("sections are made by the insert-section commands");
    }

    public ReportSection getSectionForCode(SectionCode code)
    {
        return getSectionByCode(code);
    }

    public Area getAreaForCode(AreaCode code)
    {
        return getAreaByCode(code);
    }

    public Area getAreaByName(String name)
    {
        return findAreaByName(name);
    }

    public SectionLayout getAreaLayout(int index)
    {
        return getSectionLayout(index);
    }

    public SectionLayout.DetailAreaPair getDetailArea()
    {
        return getDetailAreaPair();
    }

    public int getGroupAreaCount()
    {
        return getGroupAreaPairCount();
    }

    public SectionLayout.GroupAreaPair getGroupAreaAt(int index)
    {
        return getGroupAreaPair(index);
    }

    public SectionLayout.GroupAreaPair getGroup(int index)
    {
        return getGroupAreaPair(index);
    }

    public SectionLayout.GroupAreaPair getGroupPair(int index)
    {
        return getGroupAreaPair(index);
    }

    public int getGroupPairCount()
    {
        return getGroupAreaPairCount();
    }

    /** The section layout of a kind at a group level (the level is ignored for non-group kinds). */
    public SectionLayout findLayout(AreaSectionKind kind, int level)
    {
        throw new UnsupportedOperationException("layouts are found by area kind (getAreaPair)");
    }

    public int indexOfLayout(SectionLayout layout)
    {
        return indexOfSectionLayout(layout);
    }

    public SectionLayout.GroupAreaPair getGroupFor(FieldDefinition2 field, int mask)
    {
        return findGroupPairForField(field, mask);
    }

    public FieldHeading getFieldHeading(String name)
    {
        throw new UnsupportedOperationException("field headings are found through their field objects");
    }

    public SectionLayout.PageAreaPair getPageArea()
    {
        return getPageAreaPair();
    }

    public SectionLayout.ReportAreaPair getReportArea()
    {
        return getReportAreaPair();
    }

    public DefinitionHelper getHelper()
    {
        throw new UnsupportedOperationException("a report definition has no helper");
    }

    public ColorScheme getColorAt(int index)
    {
        return getColorScheme(index);
    }

    public int getSortCount()
    {
        return getRecordSortCount();
    }

    public SortField getSortField(int index)
    {
        return getRecordSortField(index);
    }

    /** The group sorts first, then the record sorts. */
    public List getOrderedFields()
    {
        // Group sorts first, then record sorts, as a new list.
        List fields = new ArrayList(getGroupSortsCopy());
        fields.addAll(getRecordSortsCopy());
        return fields;
    }

    public SortField getSortFieldAtPosition(int index)
    {
        // Builds a new combined list on each call.
        return (SortField)getOrderedFields().get(index);
    }

    public boolean hasSortFields()
    {
        return getRecordSortCount() + getGroupSortCount() > 0;
    }

    public CrossTabReportObject getCrossTabAt(int i)
    {
        return (CrossTabReportObject)crossTabs.get(i);
    }

    /** The position of an object in its section. */
    public short getObjectOrdinal(ReportObject object)
    {
        // The object's index in its section, narrowed to short.
        return (short)object.getSection().indexOfObject(object);
    }

    public int getLinkCount()
    {
        return getLinkEntries().size();
    }

    public SubreportObject getSubreportAt(int index)
    {
        return getSubreport(index);
    }

    public SubreportObject getSubreportByName(String name)
    {
        return findSubreportByName(name);
    }

    public SubreportObject getSubreportFor(ReportDocument source)
    {
        return findSubreportByDocument(source);
    }

    /** The links of the subreport whose document is source (null when no subreport shows it). */
    public ReportObjectList getObjectsFor(ReportDocument source)
    {
        return getSubreportLinks(source);
    }

    /** The report objects of all sections. */
    public int getObjectCount()
    {
        // Objects counted across every section in print order.
        int count = 0;
        for(int i = 0; i < getAreaCount(); i++)
            count += getArea(i).getObjectCount();
        return count;
    }

    public CrossTabBase getCrossTabBaseAt(short i)
    {
        return (CrossTabBase)crossTabs.get(i);
    }

    public CrossTabReportObject getCrossTabByCode(short i)
    {
        return (CrossTabReportObject)crossTabs.get(i);
    }

    /** Summary information is kept by the main document. */
    public SummaryInfo getSummaryInfo()
    {
        // Summary info always comes from the main document.
        return document.getMainDocument().getSummaryInfo();
    }

    public List getAreaList()
    {
        // A copy of the print order.
        return new ArrayList(sectionOrder);
    }

    public List getFieldList()
    {
        return getFieldEntries();
    }

    public List getGroupList()
    {
        return getGroupPairs();
    }

    public List getFormatList()
    {
        return getFormatEntries();
    }

    /** The names of the formula fields. */
    public List getFieldNames(boolean includeHidden)
    {
        // Names of the formula fields in the field manager's order, hidden ones included when
        // asked.
        List names = new ArrayList();
        int n = fieldManager.getFormulaCount(false, includeHidden);
        for(int i = 0; i < n; i++)
            names.add(fieldManager.getFormulaAt(i, false, includeHidden).getName());
        return names;
    }

    public List getSectionList()
    {
        return getSectionLayouts();
    }

    public boolean isCompatibilityMode()
    {
        return compatibilityOption;
    }

    /**
     * Reports structureFlag, the respect-margins flag read from the file.
     */
    public boolean isModified()
    {
        return hasStructureChanges();
    }

    public boolean hasStructureChanges()
    {
        return structureFlag;
    }

    public boolean isFormatEnabled()
    {
        return !isLocked();
    }

    public boolean hasPageHeaders()
    {
        return headerOption;
    }

    public boolean isSummaryPresent()
    {
        return fieldManager.getSummaryFieldCount() > 0;
    }

    public boolean isDrillDown()
    {
        return !getDocument().isMainDocument();
    }

    public boolean hasUnsavedChanges()
    {
        return hasPendingFieldChanges();
    }

    public boolean isInteractive()
    {
        return !isLocked();
    }

    public PageMargins getMargins()
    {
        return getEffectiveMargins();
    }

    public void refreshAll()
    {
        rebuildCaches();
    }

    public void refreshDisplay()
    {
        getDocument().setModified(true);
    }

    /** The page offset: the left and top margins in effect. */
    public TwipSize getPageOffset()
    {
        PageMargins margins = getEffectiveMargins();
        return new TwipSize(margins.getLeft(), margins.getTop());
    }

    public StringComparisonMethod getComparisonMethod()
    {
        return getStringComparisonMethod();
    }

    public Comparator getComparator()
    {
        return getCollator();
    }

    public DisplayUnit getDisplayUnit()
    {
        throw new UnsupportedOperationException("the display unit is a setting of the viewer");
    }

    /**
     * Only name, type, text and language are used; the formula is created without compiling.
     */
    public FieldDefinition createFormula(String name, FieldDefinition.FormulaType type, ChartFormatKeys options, String text, FormulaInfo.Syntax language, FormulaInfo.Mode mode, ReportObject source, String errorContext) throws FormulaException
    {
        ReportFormula formula = fieldManager.createFormula(name, type);
        formula.setText(text, language);
        return formula;
    }

    /** Whether any of the fields uses this report's fields in use. */
    public boolean isReferencedBy(Set fields)
    {
        // True when findDependents finds anything depending on any of the fields.
        return !findDependents(fields).isEmpty();
    }

    public Set collectDependencies(Set fields)
    {
        return findDependents(fields);
    }

    /**
     * Keeps only field definitions the report uses, as a new list.
     */
    public Collection filterCollection(Collection coll)
    {
        List kept = new ArrayList();
        for(Iterator it = coll.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if(o instanceof FieldDefinition2 && isFieldInUse((FieldDefinition2)o))
                kept.add(o);
        }
        return kept;
    }

    public Collection filterWith(Collection coll, CollectionFilter filter)
    {
        throw new UnsupportedOperationException("collection filters are applied by their owners");
    }

    public boolean isFieldReferenced(FieldDefinition2 field)
    {
        return isFieldInUse(field);
    }

    public boolean isAreaReferenced(Area area, Set fields)
    {
        throw new UnsupportedOperationException("area references are checked by the section commands");
    }

    public SqlExpressionField getSqlExpressionField(String name)
    {
        return fieldManager.findSqlExpression(name);
    }

    public void setFormulaName(ReportFormula formula, String newName) throws ReportModificationException
    {
        renameFormula(formula, newName);
    }

    public void setExpression(SqlExpressionField field, String newName) throws ReportModificationException
    {
        renameSqlExpression(field, newName);
    }

    public void reorderGroupAreaPairs(SectionLayout[] orderedPairs)
    {
        reorderGroupPairs(orderedPairs);
    }

    public int indexOf(SectionLayout layout)
    {
        return indexOfSectionLayout(layout);
    }

    public boolean registerTagName(String tag)
    {
        return registerTag(tag);
    }

    public boolean nameObject(ReportObject object, String name)
    {
        return renameObject(object, name);
    }

    public void updateSubreportLink(ParameterFieldDefinition link, FieldDefinition2 linkedField, FieldDefinition2 decorator, SubreportObject subreport) throws ReportModificationException
    {
        setSubreportLink(link, linkedField, decorator, subreport);
    }

    public void setDataInterface(DataInterface dataInterface)
    {
        initFromDataInterface(dataInterface);
    }

    public DatabaseOptions getDatabaseSettings()
    {
        return getDatabaseOptions();
    }

    public Locale getReportLocale()
    {
        return getLocale();
    }

    /** Rebuilds what the report definition derives from its sections and fields. */
    public void refresh()
    {
        refreshAll();
    }

    /** Starts or (silently) ends a change of the report's structure. */
    public void setStructureChanging(boolean changing) throws FormulaEvaluationException
    {
        // Ending here is not silent: the field manager reacts, the printer is checked and grids
        // are refreshed, and formula errors propagate.
        if(changing)
            beginStructureChange();
        else
            endStructureChange(false);
    }

    // --- members callers reach through ReportDefinitionView ---

    /** Pair at a group level: 0 the report pair, 1..n the group pairs, n + 1 the detail pair. */
    public SectionLayout getAreaPair(int level)
    {
        return getGroupLevelPair(level);
    }

    /** Report pair, group pairs and detail pair. */
    public int getAreaPairCount()
    {
        // The 2 counts the report and detail pairs; the page pair is not counted.
        return getGroupAreaPairCount() + 2;
    }

    /** The group pair of a group index (0 = outermost group). */
    public SectionLayout.GroupAreaPair getGroupArea(int groupIndex)
    {
        return getGroupAreaPair(groupIndex);
    }

    public SectionLayout.GroupAreaPair getGroupDetail(int groupIndex)
    {
        return getGroupAreaPair(groupIndex);
    }

    public SectionLayout.GroupAreaPair getGroupSectionDetail(int groupIndex)
    {
        return getGroupAreaPair(groupIndex);
    }

    /** Number of group levels. */
    public int getGroupDepth()
    {
        return getGroupAreaPairCount();
    }

    public int getSortFieldCount()
    {
        return getRecordSortCount();
    }

    public BookmarkReference getBookmark(ReportObject ro)
    {
        return getBookmarkFor(ro);
    }

    public ReportObject findReportObject(BookmarkReference bookmark)
    {
        return getObjectByLocator(bookmark);
    }

    public ReportObject getReportObject(ObjectLocator locator)
    {
        return locator == null ? null : findObject(locator);
    }

    public ObjectLocator lookupFormat(ReportObject ro)
    {
        return getObjectLocator(ro);
    }

    public ReportFormula findFormula(String name)
    {
        return fieldManager.getFormulaFieldByName(name);
    }

    public ReportFormula findFormulaField(String name)
    {
        return fieldManager.getFormulaFieldByName(name);
    }

    public FieldManagerBase getFieldDefinitions()
    {
        return fieldManager;
    }

    public SubreportObject getSubreportObject(int index)
    {
        return getSubreport(index);
    }

    public boolean isFieldUsed(FieldDefinition2 field)
    {
        return isFieldInUse(field);
    }

    public boolean isSummaryUsed(FieldDefinition2 summary)
    {
        return isFieldInUse(summary);
    }

    public boolean isIncluded(FieldDefinition2 field)
    {
        return isFieldInUse(field);
    }

    /** A field's value is cached for the summaries only when the report uses the field. */
    public boolean shouldCacheValue(FieldDefinition2 field)
    {
        return isFieldInUse(field);
    }

    /** The report part bookmark of the whole report (objects keep theirs as their hyperlink). */
    private ObjectFormat2 reportPartBookmark;

    public ObjectFormat2 getReportPartBookmark()
    {
        return reportPartBookmark;
    }

    /** Sets (null: clears) the report part bookmark of an object, or of the report when ro is null. */
    public void setReportPartBookmark(ReportObject ro, ObjectFormat2 bookmark)
    {
        // A null object means the whole report; an object keeps its bookmark as its hyperlink.
        if(ro == null)
            reportPartBookmark = bookmark;
        else
            ro.setHyperlink(bookmark);
    }

    /** A report part bookmark made from formatting attributes: an internal link. */
    public void setReportPartBookmarkAttributes(ReportObject ro, Collection attributes)
    {
        // A bookmark from attributes is always internal.
        ObjectFormat2 bookmark = new ObjectFormat2(attributes);
        bookmark.setInternal(true);
        setReportPartBookmark(ro, bookmark);
    }

    public BookmarkReference referenceOf(ReportObject ro)
    {
        return getBookmarkFor(ro);
    }

    // --- change notification and lookups callers use ---

    /** Something in the report changed: the document is marked modified. */
    public void notifyChanged()
    {
        getDocument().setModified(true);
    }

    public void markChanged()
    {
        notifyChanged();
    }

    /** Fields were added, removed or edited: the fields-in-use set is rebuilt on next use. */
    public void fieldsChanged()
    {
        // The set is rebuilt on next use.
        invalidateFieldsInUse();
        notifyChanged();
    }

    /** Formula texts changed: compiled formulas are stale. */
    public void formulasChanged()
    {
        // The document's formula context is marked modified before fields are invalidated.
        getFormulaContext().setModified(true);
        fieldsChanged();
    }

    public ReportFormulaClient getFormulaContext()
    {
        return getDocument().getFormulaContext();
    }

    /** The group pair of a group index (0 = outermost). */
    public SectionLayout.GroupAreaPair getDetailLayout(int groupIndex)
    {
        return getGroupAreaPair(groupIndex);
    }

    /** Groups were added, removed or reordered: cached layouts and fields are rebuilt. */
    public void updateGroupStructure()
    {
        // Print order and caches are rebuilt first, then the fields in use invalidated.
        rebuildCaches();
        invalidateFieldsInUse();
        notifyChanged();
    }

    public ReportSection findSection(SectionCode code)
    {
        return code == null ? null : getSectionByCode(code);
    }

    public void beginChange()
    {
        beginStructureChange();
    }

    public void endChange(boolean silent) throws FormulaEvaluationException
    {
        endStructureChange(silent);
    }

    /** Ends a structure change begun by beginChange and recompiles what it touched. */
    public void finishChanges() throws FormulaEvaluationException
    {
        // Same as setStructureChanging(false): not silent.
        endStructureChange(false);
    }

    /** The locale new field formats follow (FormatFactory.resolveFormat takes it). */
    public Locale getFormatDefaults()
    {
        return getReportLocale();
    }

    /** The font manager new object styles start from (the main report's). */
    public FontManager getStyleDefaults()
    {
        return getFontManager();
    }

    // --- XML tag names of areas, sections and formats (kept in usedNames with registerTag) ---

    /** Areas, sections and formats get descriptive tag names (made from their descriptions), not fixed defaults. */
    private boolean descriptiveNames = true;

    public boolean usesDescriptiveNames()
    {
        return descriptiveNames;
    }

    public boolean usesFormattedNames()
    {
        return descriptiveNames;
    }

    public boolean usesFormattedSectionNames()
    {
        return descriptiveNames;
    }

    void setDescriptiveNames(boolean descriptive)
    {
        descriptiveNames = descriptive;
    }

    void addName(String name)
    {
        registerTag(name);
    }

    void addFormatName(String name)
    {
        registerTag(name);
    }

    void registerSectionName(String name)
    {
        registerTag(name);
    }

    /**
     * A tag name made from a description: letters, digits and '_' kept, anything else turned
     * into '_', a leading digit prefixed with '_'; a number is added when the name is taken
     * ("Group Header" -> "Group_Header", then "Group_Header1"). The name is not registered here.
     */
    String makeUniqueName(String description)
    {
        StringBuilder sb = new StringBuilder();
        String d = description == null ? "" : description.trim();
        for(int i = 0; i < d.length(); i++)
        {
            char c = d.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        if(sb.length() == 0)
            sb.append("Name");
        if(Character.isDigit(sb.charAt(0)))
            sb.insert(0, '_');
        String base = sb.toString();
        String name = base;
        // Suffixes start at 1 and the first free one is taken: with "A" and "A1" registered, "A2"
        // is returned.
        for(int n = 1; usedNames.contains(name); n++)
            name = base + n;
        return name;
    }

    String makeFormatName(String description)
    {
        return makeUniqueName(description);
    }

    String formatSectionName(String description)
    {
        return makeUniqueName(description);
    }

    // --- special formulas: the report formula whose formula type code is the number
    // (ReportObjectFactory stores them as code | 0x8000, FieldManagerBase resolves them back) ---

    /** Type code 1: record selection. */
    public ReportFormula getFirstSpecialFormula()
    {
        return getRecordSelectionFormula();
    }

    /** Type code 2: group selection. */
    public ReportFormula getSecondSpecialFormula()
    {
        return getGroupSelectionFormula();
    }

    /** Type code 3: record search. */
    public ReportFormula getThirdSpecialFormula()
    {
        return getRecordSearchFormula();
    }

    /** Type code 4: group search. */
    public ReportFormula getFourthSpecialFormula()
    {
        return getGroupSearchFormula();
    }

    /** Type code 10: view-time record selection. */
    public ReportFormula getTenthSpecialFormula()
    {
        return getViewTimeRecordSelectionFormula();
    }

    /** Adds a section to its pair and to the print order (= insertArea). */
    void addSection(ReportSection section)
    {
        insertArea(section);
    }

    void insertSection(ReportSection section)
    {
        insertArea(section);
    }

    /** Removes a section with its objects (= deleteArea). */
    void removeSection(ReportSection section)
    {
        deleteArea(section, true);
    }

    void removeSection(ReportSection section, boolean alsoDeleteChildren)
    {
        deleteArea(section, alsoDeleteChildren);
    }

    public boolean isLoading()
    {
        return getDocument().isLoading();
    }

    public boolean isSubreport()
    {
        return !getDocument().isMainDocument();
    }

    public boolean hasParameters()
    {
        return fieldManager.getParameterFieldCount() > 0;
    }

    public ParameterFieldDefinition getParameterFieldById(int id)
    {
        return fieldManager.getParameterFieldById(id);
    }

    public com.dranetor.reports.formulas.FormulaService getFormulaService()
    {
        return getDocument().getFormulaService();
    }

    private com.dranetor.reports.common.enums.ReportState reportState;
    private boolean dataRefreshRequired = false;
    private int sectionDepth = 0;

    public RunningTotalField addRunningTotalField(String name, FieldDefinition2 summarized, SummaryOperation operation, FieldDefinition2 secondSummarized, int parameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition)
            throws ReportModificationException
    {
        // The parameters come as reset then evaluate, while addRunningTotal takes the start
        // (evaluate) condition first, so they are passed in swapped order.
        return addRunningTotal(name, summarized, operation, secondSummarized, parameter, toConditionSpec(evaluateCondition), toConditionSpec(resetCondition));
    }

    public RunningTotalField updateRunningTotal(RunningTotalField field, FieldDefinition2 summarized, SummaryOperation operation, FieldDefinition2 secondSummarized, int parameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition)
            throws ReportModificationException
    {
        return modifyRunningTotal(field, summarized, operation, secondSummarized, parameter, toConditionSpec(evaluateCondition), toConditionSpec(resetCondition));
    }

    private static ConditionSpec toConditionSpec(RunningTotalConditionProperty condition)
    {
        // Copies the four parts of the property into a spec for createCondition.
        return new ConditionSpec(condition.getConditionType(), condition.getConditionField(), condition.getSummaryField(), condition.getFormulaDescription());
    }

    /** Registers a cross-tab of this report (once). */
    public void attach(CrossTabBase crossTab)
    {
        // contains keeps each cross-tab once.
        if(!crossTabs.contains(crossTab))
            crossTabs.add(crossTab);
    }

    public void registerObject(CrossTabReportObject crossTab)
    {
        attach(crossTab);
    }

    public void unregisterObject(CrossTabReportObject crossTab)
    {
        crossTabs.remove(crossTab);
    }

    public CrossTabReportObject findCrossTab(short id)
    {
        return (CrossTabReportObject) findCrossTabById(id);
    }

    public boolean containsFormula(ReportFormula formula)
    {
        // A formula belongs to this report when its factory is this field manager.
        return formula != null && formula.getFactory() == fieldManager;
    }

    public com.dranetor.reports.common.enums.ReportState getReportState()
    {
        return reportState;
    }

    public void setReportState(com.dranetor.reports.common.enums.ReportState state)
    {
        this.reportState = state;
    }

    public boolean isDataRefreshRequired()
    {
        return dataRefreshRequired;
    }

    public void setDataRefreshRequired(boolean required)
    {
        this.dataRefreshRequired = required;
    }

    /** Non-zero when records are saved with the report. */
    public int getSavedDataOptions()
    {
        // 1 when data is saved, else 0.
        return isSaveData() ? 1 : 0;
    }

    public boolean hasSavedTotals()
    {
        // Both the saved data and the document's save-summaries flag must be on.
        return isSaveData() && getDocument().isSaveSummaries();
    }

    /** Brings the fields in use up to date before the report is written. */
    public void prepareForSave()
    {
        // Builds the set, letting the field manager update its state too, before saving.
        buildFieldsInUse(true);
    }

    /** Ends the structure change that began when the report was created or read. */
    public void finishLoading()
    {
        // Names unnamed sections, then closes the structure change opened at construction if still
        // open, silently.
        nameSections();
        if(structureChanging)
        {
            try
            {
                endStructureChange(true);
            }
            catch(FormulaEvaluationException e)
            {
                LOG.error("finishing the report structure failed", e);
            }
        }
    }

    public Set getUsedFunctions()
    {
        return getFunctionsInUse();
    }

    public int getAreaNumber(SectionLayout layout)
    {
        return indexOfSectionLayout(layout);
    }

    public List getDrawingObjects(ReportSection section)
    {
        // Drawing objects in the section, plus drawing objects in other sections that end in it.
        List result = new ArrayList();
        for(ReportSection sec : (List<ReportSection>) sectionOrder)
        {
            int n = sec.getObjectCount();
            for(int i = 0; i < n; i++)
            {
                ReportObject ro = sec.getObject(i);
                if(ro.isDrawingObject() && (sec == section || (ro instanceof DrawingObject && ((DrawingObject) ro).getEndSection() == section)))
                    result.add(ro);
            }
        }
        return result;
    }

    /** The objects that begin or end in the section and are linked to another section. */
    public List getLinkedObjects(ReportSection section)
    {
        List result = new ArrayList();
        for(ReportSection sec : (List<ReportSection>) sectionOrder)
        {
            int n = sec.getObjectCount();
            for(int i = 0; i < n; i++)
            {
                ReportObject ro = sec.getObject(i);
                // Linked objects beginning in the section, plus linked drawing objects ending in
                // it.
                if(ro instanceof LinkedObject && (sec == section || (ro instanceof DrawingObject && ((DrawingObject) ro).getEndSection() == section)))
                    result.add(ro);
            }
        }
        return result;
    }

    public ObjectSet getObjectsInSection(ReportSection section)
    {
        ObjectSet set = new ObjectSet();
        int n = section.getObjectCount();
        for(int i = 0; i < n; i++)
            set.add(section.getObject(i));
        return set;
    }

    public IdentifiedObjectList getIdentifiedObjects()
    {
        IdentifiedObjectList list = new IdentifiedObjectList();
        for(ReportSection section : (List<ReportSection>) sectionOrder)
        {
            int n = section.getObjectCount();
            for(int i = 0; i < n; i++)
                if(section.getObject(i) instanceof IdentifiedObject)
                    list.add(section.getObject(i));
        }
        return list;
    }

    /**
     * First field heading in print order with that object name; a null name finds nothing.
     */
    public FieldHeading findHeading(String objectName)
    {
        for(ReportSection section : (List<ReportSection>) sectionOrder)
        {
            int n = section.getObjectCount();
            for(int i = 0; i < n; i++)
            {
                ReportObject ro = section.getObject(i);
                if(ro instanceof FieldHeading && objectName != null && objectName.equals(((FieldHeading) ro).getObjectName()))
                    return (FieldHeading) ro;
            }
        }
        return null;
    }

    public FieldDefinition2 getFieldAt(int index)
    {
        return fieldManager.getField(index);
    }

    public ColorScheme getDefaultFont(int kind)
    {
        return getColorScheme(kind);
    }

    public ColorScheme getFont(int kind)
    {
        return getColorScheme(kind);
    }

    public ColorScheme getFontMetrics(int kind)
    {
        return getColorScheme(kind);
    }

    public ColorScheme getStandardFormat(int kind)
    {
        return getColorScheme(kind);
    }

    public int getDefaultSectionHeight()
    {
        return getSectionLimits().getFixedHeight();
    }

    public int getPrintableHeight()
    {
        // The height of the content area.
        return getContentSize().cy;
    }

    public int getSummaryCount(boolean includeHidden)
    {
        // includeHidden does not change the count of distinct summaries that collectSummaryFields
        // finds.
        Set summaries = new HashSet();
        collectSummaryFields(summaries);
        return summaries.size();
    }

    public int getDependencyCount()
    {
        return getSubreportCount();
    }

    /**
     * True when any field in use evaluates at print time.
     */
    public boolean hasPrintTimeDependencies()
    {
        for(FieldDefinition2 field : (Set<FieldDefinition2>) getFieldsInUse())
            if(field.isEvalTimePrint())
                return true;
        return false;
    }

    public boolean hasPageDependencies()
    {
        return isPageDependent();
    }

    /** The report uses a page number or a page count. */
    public boolean isPageDependent()
    {
        // Any special field in use counts.
        for(FieldDefinition2 field : (Set<FieldDefinition2>) getFieldsInUse())
            if(field.isSpecialVarField())
                return true;
        return false;
    }

    public boolean useQualifiedXmlNames()
    {
        return usesDescriptiveNames();
    }

    /** The name qualified by the report it belongs to ("report.name" in a subreport). */
    public String qualifyName(String name, boolean fromField)
    {
        // A main report, or a name from a field, is left as is; in a subreport named "sub", "x"
        // becomes "sub.x".
        if(!isSubreport() || fromField)
            return name;
        return getDocument().getDocumentName() + "." + name;
    }

    /**
     * Nests structure changes: only the first push opens one. Example: push, push, pop leaves it
     * open; the second pop ends it.
     */
    public void pushSection()
    {
        sectionDepth++;
        if(sectionDepth == 1)
            beginStructureChange();
    }

    /**
     * Only the pop that brings the depth back to 0 ends the change.
     */
    public void popSection(boolean silent)
            throws FormulaEvaluationException
    {
        sectionDepth--;
        if(sectionDepth == 0)
            endStructureChange(silent);
    }

    public void setReady(boolean ready)
    {
        if(ready)
            finishLoading();
    }

    public void insertObject(ReportObject object, ReportSection section, com.dranetor.reports.common.SizeChangeEvent bounds, int zOrder)
    {
        // Appends or sets the z-order through placeObject.
        placeObject(object, section, new AbsoluteRect(bounds.left, bounds.top, bounds.right, bounds.bottom), zOrder);
    }

    public void setObjectBounds(ReportObject object, ReportSection section, com.dranetor.reports.common.SizeChangeEvent bounds)
    {
        placeObject(object, section, new AbsoluteRect(bounds.left, bounds.top, bounds.right, bounds.bottom), -1);
    }

    public void replaceSection(ReportSection section, boolean deleteObjects)
    {
        deleteArea(section, deleteObjects);
    }

    public void removeReportObject(ReportObject object, boolean deleteChildren)
    {
        deleteObject(object, deleteChildren);
    }

    /**
     * Removes every record sort on the field (by identity) straight from the list.
     */
    public void removeSortField(FieldDefinition2 field)
    {
        for(Iterator it = recordSortFields.iterator(); it.hasNext();)
            if(((SortField) it.next()).getField() == field)
                it.remove();
        document.setModified(true);
    }

    public void removeGroupField(FieldDefinition2 field)
    {
        for(Iterator it = groupSortFields.iterator(); it.hasNext();)
            if(((SortField) it.next()).getField() == field)
                it.remove();
        document.setModified(true);
    }

    /**
     * Fields of every record and group sort.
     */
    public Set getProtectedFields()
    {
        Set fields = new HashSet();
        for(Iterator it = recordSortFields.iterator(); it.hasNext();)
            fields.add(((SortField) it.next()).getField());
        for(Iterator it = groupSortFields.iterator(); it.hasNext();)
            fields.add(((SortField) it.next()).getField());
        return fields;
    }

    public ReportFormula getSavedDataSelectionFormula()
    {
        return getViewTimeRecordSelectionFormula();
    }

    public boolean isInUse(SqlExpressionField field)
    {
        return isFieldInUse(field);
    }

    /**
     * Registers the cross-tab once; the event is optional, the modification mark is not.
     */
    public void updateGridObjects(CrossTabBase crossTab, boolean notify)
    {
        attach(crossTab);
        if(notify)
            document.fireEvent(ReportEvent.OBJECT_PROPERTIES_CHANGED, crossTab);
        document.setModified(true);
    }

    public SectionLayout getDefaultLayout()
    {
        return getDetailAreaPair();
    }

    public int getCrossTabObjectCount()
    {
        return getCrossTabCount();
    }

    public CrossTabReportObject getCrossTabObject(int index)
    {
        return getCrossTabAt(index);
    }

    public short getCrossTabIndex(CrossTabReportObject crossTab)
    {
        return indexOfCrossTabObject(crossTab);
    }

    /** Registers the tag name that is set, or gives the tags a unique name made from the description. */
    void prepareXmlTags(XmlTagGroup tags, String description)
    {
        // A preset tag is registered; otherwise a unique name from the description is set and
        // registered.
        String tag = tags.getTagName();
        if(tag != null && tag.length() != 0)
            registerTag(tag);
        else
        {
            tag = makeUniqueName(description);
            tags.setTagName(tag);
            registerTag(tag);
        }
    }

    /** The area pair of that kind and group index. */
    public SectionLayout findAreaPair(AreaKind kind, int groupIndex)
    {
        return getAreaPair(kind, groupIndex);
    }

    /** Applies the property items to the area's format; the report is modified when one changed. */
    public void setSectionAttributes(Area area, Collection attributes)
    {
        // The document is marked modified only when a value changed.
        if(area.getFormat().applyProperties(attributes, this, null))
            document.setModified(true);
    }

    public void setSectionAttributes(ReportSection section, Collection attributes)
    {
        if(section.getSectionProperties().applyProperties(attributes, this, null))
            document.setModified(true);
    }

    /** Formulas are compiled once the structure change in progress ends. */
    public boolean isDeferringCompilation()
    {
        // True while a structure change is open.
        return structureChanging;
    }

    public void invalidate()
    {
        resetCaches();
    }

    // --- members the view declares: each is the RD member of the same meaning ---

    /** Before the data source checks the fields in use must be known. */
    public void prepareForChecks()
    {
        ensureFieldsInUse();
    }

    public void checkConsistency() throws ReportModificationException
    {
        validateReport();
    }

    /** Verifying the database changes the report structure: the change ends in finishDatabaseVerification. */
    public void prepareDatabase()
    {
        startStructureChange();
    }

    public void finishDatabaseVerification() throws FormulaEvaluationException
    {
        finishStructureChangeAfterVerify();
    }

    /** Views of the data must agree on their summaries when the report has summaries. */
    public boolean requiresSummarySync()
    {
        return isSummaryPresent();
    }

    /** Views of the data must agree on their indents when the report has hierarchical groups. */
    public boolean requiresIndentSync()
    {
        return countHierarchicalGroups() > 0;
    }

    /** The report is paged when it has a page area pair. */
    public boolean isPagingEnabled()
    {
        return getPageAreaPair() != null;
    }

    /** A report without groups is flat: its records sit at level 0. */
    public boolean isFlattened()
    {
        return getGroupCount() == 0;
    }

    /** A new data connection means the data must be read again. */
    public void dataConnectionChanged()
    {
        setDataRefreshRequired(true);
    }

    public void refreshView()
    {
        refreshAll();
    }

    /** Outside compatibility mode saved data that does not match its field is an error. */
    public boolean isStrictMode()
    {
        return !isCompatibilityMode();
    }

    /** The number of columns laid out across a page. */
    public int getPageMax()
    {
        // The column count from the file header.
        return columnCount;
    }

    /** References (FieldReference) to the fields the report uses. */
    public List getFieldReferences()
    {
        // One reference per field in use, in the set's order.
        List refs = new ArrayList();
        for(Iterator it = getFieldsInUse().iterator(); it.hasNext();)
            refs.add(((FieldDefinition2) it.next()).getFieldReference());
        return refs;
    }

    /** A special field has a value to set when the report uses it. */
    public boolean isAvailable(SpecialVarField field)
    {
        return isFieldInUse(field);
    }

    public boolean getKeepEmpty()
    {
        return isAllowEmptyAreas();
    }

    /** Brings the group layouts up to date before a group's field is looked up. */
    public void loadGroups()
    {
        rebuildCaches();
    }

    /** An undo changes the fields: the fields in use are worked out again. */
    public void prepareUndo()
    {
        invalidateFieldsInUse();
    }

    public boolean isParameterLinked(ParameterFieldDefinition parameter)
    {
        return parameter.isLinked();
    }

    public boolean getShowAllHeadersOnDrillDown()
    {
        return headerOption;
    }

    /** The major version of the report file format. */
    public int getFormatVersion()
    {
        return getDocument().getFileVersion().getMajor();
    }

    /** The report-wide settings (options, file version). */
    public ReportSettings getSettings()
    {
        return new ReportSettings(this);
    }

    /** The report flags raised while the report is read (e.g. a group in original order). */
    private final java.util.EnumSet<com.dranetor.reports.common.enums.ReportFlag> reportFlags =
        java.util.EnumSet.noneOf(com.dranetor.reports.common.enums.ReportFlag.class);

    /**
     * Adds or removes the flag.
     */
    void setReportFlag(com.dranetor.reports.common.enums.ReportFlag flag, boolean on)
    {
        if(on)
            reportFlags.add(flag);
        else
            reportFlags.remove(flag);
    }

    /** The pair at a group level (0 the report pair, n the n-th group's pair), as a summary's percentage index counts. */
    public Object getObjectAt(int index)
    {
        return getGroupLevelPair(index);
    }

    /** The locale the report is defined in. */
    public Locale getLocaleDefinition()
    {
        return getLocale();
    }

    /** The pass a formula's timing puts it in: print time last, group time in the middle, the rest first. */
    private static EvaluationTime passOf(FormulaInfo.EvaluationTiming timing)
    {
        if(timing == FormulaInfo.EvaluationTiming.PRINT)
            return EvaluationTime.LATE;
        if(timing == FormulaInfo.EvaluationTiming.GROUP)
            return EvaluationTime.MIDDLE;
        return EvaluationTime.EARLY;
    }

    private com.dranetor.reports.common.enums.FormatMode formatMode = com.dranetor.reports.common.enums.FormatMode.UNRESTRICTED;

    /** How far formatting of the report's sections is restricted. */
    public com.dranetor.reports.common.enums.FormatMode getFormatMode()
    {
        return formatMode;
    }

    /** The context sections read their imported properties with: the read context. */
    public ReadContext getImportContext()
    {
        return getReadContext();
    }

    /** The display flags a new cross-tab takes: its own. */
    public short getDisplayFlagsFor(CrossTabReportObject crossTab)
    {
        return crossTab.getDisplayFlags();
    }

    /** The number of pending change sets: one while the fields have unapplied changes. */
    public int getPendingCount()
    {
        return hasPendingFieldChanges() ? 1 : 0;
    }

    /** Tracks whether the fields changed since the report was last written. */
    public final class ChangeTracker
    {
        /**
         * True when a field manager exists and reports changes.
         */
        public boolean hasChanges()
        {
            return fieldManager != null && fieldManager.hasChanges();
        }

        /** The report was written: nothing is changed any more. */
        public void reset()
        {
            if(fieldManager != null)
                fieldManager.setModified(false);
        }
    }

    private final ChangeTracker changeTracker = new ChangeTracker();

    public ChangeTracker getChangeTracker()
    {
        return changeTracker;
    }

    /** The definition of the saved totals: the field manager holding the summary and running total fields. */
    public FieldManagerBase getTotalsDefinition()
    {
        return fieldManager;
    }

    private FieldDefinition primaryField = null;

    /** The field the document keeps out of its tracked structure (null when there is none). */
    public FieldDefinition getPrimaryField()
    {
        return primaryField;
    }

    private SortOptions sortOptions = new SortOptions();

    /** The options parameter pick lists are sorted with. */
    public SortOptions getSortOptions()
    {
        return sortOptions;
    }

    /** A page header is available when the page area has header sections. */
    public boolean isPageHeaderAvailable()
    {
        SectionLayout pageHeader = getPageAreaPair();
        return pageHeader != null && pageHeader.getPrimaryCount() > 0;
    }

    /**
     * A new parameter field with the prompt, range spec and value source (its pick list and browse
     * field give the values), listed with the report's parameters; a duplicate name is refused.
     */
    public ParameterFieldDefinition createParameterField(String name, String promptText, boolean discrete, ParameterSpec spec, ValueSource valueSource)
            throws ReportModificationException
    {
        // A duplicate name is refused before anything is built.
        if(fieldManager.findParameter(name) != null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ParameterFieldNameIsDuplicate", name);
        // The value source must be parameter values.
        ValueSource.ParameterValues values = (ValueSource.ParameterValues) valueSource;
        PickListSettings settings;
        try
        {
            // A missing browse field name is passed as empty.
            settings = PickListSettings.createForField(values.browseFieldName == null ? "" : values.browseFieldName, values.pickList, values.showDescOnly);
            settings.setSortOrder(values.sortSpec);
        }
        catch(com.dranetor.reports.common.CommonException e)
        {
            throw new ReportModificationException(e);
        }
        ParameterFieldDefinition param = new ParameterFieldDefinition(fieldManager, name, name, discrete, false, spec, settings);
        param.setPromptText(promptText);
        // The parameter is added to the field manager's list directly.
        fieldManager.parameterFields.add(param);
        document.fireEvent(ReportEvent.PARAMETER_ADDED, null);
        document.setModified(true);
        return param;
    }

    private final GridStyleList gridStyles = new GridStyleList();

    /** The grid styles of the report's grids. */
    public GridStyleList getGridStyles()
    {
        return gridStyles;
    }

    private DataSourceMode sourceMode = DataSourceMode.DEFAULT;

    /** The data source mode of the report's data context. */
    public DataSourceMode getSourceMode()
    {
        return sourceMode;
    }

    /** The formula context of the report: its document (which holds the formula options). */
    public ReportDocument getContext()
    {
        return getDocument();
    }

    private final SectionProperties defaultSectionProperties = new SectionProperties();

    /** The default section properties new and formatted sections fall back to. */
    public SectionProperties getProperties()
    {
        return defaultSectionProperties;
    }

    /**
     * Replaces the field name in the report's special formulas that the field manager does not hold
     * (the record, group and saved data selection formulas and the formula fields are done by it).
     */
    void replaceFieldName(String oldName, String newName, boolean enabled, boolean tableRename, boolean aliasRename, boolean bareName)
    {
        // Of these four, the group selection and the saved-data selection are skipped below, so
        // only record search and group search are renamed here.
        ReportFormula[] formulas = { getSecondSpecialFormula(), getThirdSpecialFormula(), getFourthSpecialFormula(), getTenthSpecialFormula() };
        for(int i = 0; i < formulas.length; i++)
        {
            if(formulas[i] != null && formulas[i] != getGroupSelectionFormula() && formulas[i] != getSavedDataSelectionFormula())
                ((FieldDefinition) formulas[i]).replaceFieldName(oldName, newName, enabled, tableRename, aliasRename, bareName);
        }
    }

    /** Renames the field in the group and sort conditions that name it (only when renaming is enabled). */
    void replaceSortAndGroupFieldName(String oldName, String newName, boolean enabled)
    {
        // Only an enabled rename between different names reaches the group and sort conditions.
        if(enabled && !oldName.equals(newName))
            renameFieldReferences(oldName, newName, FieldKind.FORMULA);
    }

    private boolean documentFlag = false;
    private int scaleMode = 0;
    private boolean groupOrderFormulas = true;

    /** The document flag written with each page (bit 1 of the page's document flags). */
    public boolean isDocumentFlag()
    {
        return documentFlag;
    }

    /** How pages are scaled (0 and 1 are the named modes, any other a plain percentage). */
    public int getScaleMode()
    {
        return scaleMode;
    }

    /** Whether the groups' order formulas take effect. */
    public boolean usesGroupOrderFormulas()
    {
        return groupOrderFormulas;
    }

    /** The objects that hang off the report: its subreports. */
    public final class ChildObjects
    {
        public int getCount()
        {
            return getSubreportCount();
        }
    }

    public ChildObjects getChildObjects()
    {
        return new ChildObjects();
    }

    /**
     * The database field is about to be replaced (its nullability may change): when a record or
     * group sort or a group condition uses it, the fields in use are rebuilt and the report is
     * modified.
     */
    void updateGroupAndSortField(DatabaseFieldDefinition field, boolean nullable)
    {
        // Each loop stops once a use is found.
        boolean used = false;
        for(int i = 0; i < recordSortFields.size() && !used; i++)
            used = ((SortField) recordSortFields.get(i)).getSortField() == field;
        for(int i = 0; i < groupSortFields.size() && !used; i++)
            used = ((SortField) groupSortFields.get(i)).getSortField() == field;
        for(int i = 0; i < getGroupAreaPairCount() && !used; i++)
            used = getGroupAreaPair(i).getGroupOptions().getConditionField() == field;
        if(used)
        {
            invalidateFieldsInUse();
            getDocument().setModified(true);
        }
    }

    /** The field object's heading (the text object that labels it), when it is a FieldHeading; else null. */
    public FieldHeading getFieldHeading(FieldObject field)
    {
        // Null when no heading is found or it is not a field heading.
        TextObject2 heading = findHeadingForField(field);
        return heading instanceof FieldHeading ? (FieldHeading) heading : null;
    }

    /**
     * Registers the object's name again after its caption changed: its XML tag is assigned anew. A field
     * object whose field was deleted or dropped keeps its tag, which is named after a field it no longer has.
     */
    public void registerObject(ReportObject object, boolean again)
    {
        // A field object with no field definition keeps its tag.
        if (!object.isFieldObject() || object.getFieldDefinition() != null)
            object.assignXmlTag();
    }
}
