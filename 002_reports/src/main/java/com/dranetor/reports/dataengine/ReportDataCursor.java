/*
 * Navigates a report's records through an EvaluationContext and works out, for each section, which
 * fields the current record must evaluate. At construction each section is scanned once. Fields
 * needed unconditionally go into a base set, while in group-only mode the fields of conditionally
 * visible objects are held apart per object. createDataSet combines the current section's base set
 * with the held-back fields of objects that the context reports as in the set. The result is
 * cached until a call that can move or filter the cursor clears it, and sub cursors for the same
 * subreport object reuse one section analysis.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldSource;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SectionDataSet;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.reportdefinition.TraversalContext;
import com.dranetor.reports.reportdefinition.UnlinkedObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportDataCursor implements ReportCursor
{
    private final ReportDefinitionView report;
    private final EvaluationContext reader;
    private final boolean groupOnly;
    /**
     * Section analysis keyed by SectionCode; it may be shared with other cursors for the same
     * subreport.
     */
    private Map sectionInfos;
    /**
     * Maps each subreport object, by identity, to the section map built by its first sub cursor.
     */
    private Map childCursors;
    /**
     * Data set cached for the current position and cleared by resetDataSet.
     */
    private SectionDataSet dataSet;

    public ReportDataCursor(DataRequest request, ReportDefinitionView report, boolean groupNamesOnly, boolean swapEnabled, EvaluationContext context, Map sectionInfos)
        throws DataEngineException
    {
        this.sectionInfos = null;
        this.childCursors = null;
        this.dataSet = null;
        this.report = report;
        this.groupOnly = groupNamesOnly;
        // A given context is used as is; the request and swapEnabled matter only when the factory
        // has to build one.
        this.reader = ((context != null) ? context : EvaluationContextFactory.create(request, report, groupNamesOnly, swapEnabled));
        // A supplied section map is reused instead of rescanning the report.
        if (sectionInfos != null)
        {
            this.sectionInfos = sectionInfos;
        }
        else
        {
            this.buildSections();
        }
    }

    /**
     * Built lazily from the current record's section, so the current key must name a section
     * present in sectionInfos.
     */
    public SectionDataSet createDataSet() throws DataEngineException
    {
        if (this.dataSet == null)
        {
            Set fieldSet = this.computeSelectionSet();
            ReportDefinitionView site = this.getSectionInfo().section.getReport();
            FormulaService formulas = site.getDocument().getFormulaService();
            this.dataSet = new SectionFormat(this.reader, fieldSet, site, formulas);
        }
        return this.dataSet;
    }

    public boolean isEmpty() throws DataEngineException
    {
        // This and the other calls that may change position or filtering drop the cached data set
        // first.
        this.resetDataSet();
        return this.reader.isEmpty();
    }

    public boolean isEof() throws DataEngineException
    {
        this.resetDataSet();
        return this.reader.isEof();
    }

    public ObjectKey getCurrentKey()
    {
        return this.reader.getCurrentKey();
    }

    public boolean moveTo(ObjectKey key) throws DataEngineException
    {
        this.resetDataSet();
        return this.reader.moveTo(key);
    }

    public IndexPath getCurrentRow() throws DataEngineException
    {
        return this.reader.getCurrentRow();
    }

    public RecordPosition getCurrentPosition() throws DataEngineException
    {
        return this.reader.getCurrentPosition();
    }

    public IndexPath getLastRow() throws DataEngineException
    {
        return this.reader.getLastRow();
    }

    public boolean contains(IndexPath row) throws DataEngineException
    {
        this.resetDataSet();
        return this.reader.contains(row, true, 0);
    }

    public String getName() throws DataEngineException
    {
        return this.reader.getName();
    }

    public ReportSection getSectionDefinition() throws DataEngineException
    {
        return this.reader.getSectionDefinition();
    }

    public void setFilter(RecordFilter filter) throws DataEngineException
    {
        this.resetDataSet();
        this.reader.setFilter(filter);
    }

    /**
     * The first sub cursor for a subreport scans its sections and stores the map, and later ones
     * receive that map. Because a context is passed, the constructor builds its own only if
     * subReader is null.
     */
    public ReportCursor getSubCursor(SubreportObject subreport) throws DataEngineException
    {
        EvaluationContext subReader = this.reader.createSubContext(subreport, true);
        if (this.childCursors == null)
        {
            this.childCursors = new IdentityHashMap();
        }
        Map sectionMap = (Map)this.childCursors.get(subreport);
        ReportDataCursor subCursor = new ReportDataCursor(DataRequest.SUBREPORT, subreport.getReportDefinition(), this.groupOnly, false, subReader, sectionMap);
        if (sectionMap == null)
        {
            this.childCursors.put(subreport, subCursor.sectionInfos);
        }
        return subCursor;
    }

    public FieldValueSource getAggregate(ReportObject object) throws DataEngineException
    {
        return this.reader.getAggregate(object);
    }

    public FieldSource getFieldSource(ReportObject object) throws DataEngineException
    {
        // Only UnlinkedObject is handled; any other object fails the assertion and yields null.
        if (object instanceof UnlinkedObject)
        {
            return this.reader.getFieldSource((UnlinkedObject)object);
        }
        else
        {
            CommonUtil.Assert.check(false);
            return null;
        }
    }

    public RecordSetSource getCursorStorage()
    {
        return this.reader.getCursorStorage();
    }

    private void resetDataSet()
    {
        this.dataSet = null;
    }

    /**
     * Builds one SectionInfo per section, keyed by section code; a duplicate code fails the
     * assertion.
     */
    private void buildSections()
    {
        CommonUtil.Assert.check(this.report != null);
        this.sectionInfos = new HashMap();
        int px = this.report.getSectionCount();
        for (int ix = 0; ix < px; ++ix)
        {
            ReportSection section = this.report.getSection(ix);
            SectionCode code = section.getSectionCode();
            Set fieldSet = new HashSet();
            Map fieldMap = new HashMap();
            this.collectDependencies(section, fieldSet, fieldMap);
            SectionInfo info = new SectionInfo(section, fieldSet, fieldMap);
            CommonUtil.Assert.check(!this.sectionInfos.containsKey(code));
            this.sectionInfos.put(code, info);
            CommonUtil.Assert.check(this.sectionInfos.containsKey(code));
        }
    }

    private void collectDependencies(ReportSection section, Set fieldSet, Map fieldMap)
    {
        CommonUtil.Assert.check(section != null);
        // Traversal stays within this report, skips hidden items and summaries, and includes
        // formula fields.
        TraversalContext context = new TraversalContext();
        context.followSubreports = false;
        context.includeHidden = false;
        context.includeFormulaFields = true;
        context.includeSummaries = false;
        SectionProperties properties = section.getProperties();
        Set propertyFields = new HashSet();
        properties.collectFields(propertyFields, context);
        // From the section and area properties, only formula fields are kept.
        addLinkFields(propertyFields, fieldSet);
        properties = section.getArea().getProperties();
        propertyFields = new HashSet();
        properties.collectFields(propertyFields, context);
        addLinkFields(propertyFields, fieldSet);
        int objectCount = section.getObjectCount();
        for (int index = 0; index < objectCount; ++index)
        {
            ReportObject object = section.getObject(index);
            VisibilityState visibility = VisibilityState.forReportObject(object);
            // In group-only mode, objects that are never visible are skipped entirely; otherwise
            // every object is scanned.
            if (!this.groupOnly || visibility != VisibilityState.NEVER)
            {
                Set objectFields = new HashSet();
                // The object's own field and its text references are kept whatever their type.
                // References from collectReferences pass through addLinkFields, so only formulas
                // among them survive.
                com.dranetor.reports.reportdefinition.FieldDefinition2 objectField = object.getFieldDefinition();
                if (objectField != null)
                {
                    objectFields.add(objectField);
                }
                if (object instanceof TextObject2)
                {
                    final TextObject2 textObject = (TextObject2)object;
                    Set textFields = new HashSet();
                    textObject.collectReferences(textFields);
                    objectFields.addAll(textFields);
                }
                Set linkFields = new HashSet();
                object.collectReferences(linkFields, context);
                addLinkFields(linkFields, objectFields);
                // Fields go straight into the base set for every object when not in group-only
                // mode, and only for always-visible objects in group-only mode. In group-only
                // mode, the fields of conditionally visible objects are held apart and added only
                // when the object is in the set.
                if (!this.groupOnly || visibility == VisibilityState.ALWAYS)
                {
                    fieldSet.addAll(objectFields);
                }
                else
                {
                    DependencyHolder dependency = new DependencyHolder(objectFields);
                    CommonUtil.Assert.check(!fieldMap.containsKey(object));
                    fieldMap.put(object, dependency);
                }
            }
        }
        // Drops held-back fields already in the base set, so computeSelectionSet adds only new
        // ones; for example, base {A,B} and holder {B,C} leave {C}.
        Iterator entries = fieldMap.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry)entries.next();
            DependencyHolder holder = (DependencyHolder)entry.getValue();
            holder.fields.removeAll(fieldSet);
        }
    }

    /**
     * Adds to the second set only those elements of the first that are Formula instances; each
     * element is cast to FieldDefinition.
     */
    private static void addLinkFields(Set fields, Set subreportFields)
    {
        Iterator fieldIterator = fields.iterator();
        while (fieldIterator.hasNext())
        {
            FieldDefinition field = (FieldDefinition)fieldIterator.next();
            if (field instanceof Formula)
            {
                subreportFields.add(field);
            }
        }
    }

    /**
     * For example, base set {A,B} plus an in-set object X holding {C} gives {A,B,C} in a new set.
     * When no in-set object holds fields, the shared unmodifiable base set is returned without
     * copying.
     */
    private Set computeSelectionSet() throws DataEngineException
    {
        Set fieldSet = null;
        SectionInfo info = this.getSectionInfo();
        Iterator entries = info.fieldMap.entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry)entries.next();
            ReportObject object = (ReportObject)entry.getKey();
            DependencyHolder dependency = (DependencyHolder)entry.getValue();
            CommonUtil.Assert.check(object != null);
            CommonUtil.Assert.check(dependency != null);
            if (this.reader.isInSet(object))
            {
                if (!dependency.fields.isEmpty())
                {
                    if (fieldSet == null)
                    {
                        // Copies the base set on first need, because the stored base set is
                        // unmodifiable.
                        fieldSet = new HashSet(info.fieldSet);
                    }
                    fieldSet.addAll(dependency.fields);
                }
            }
        }
        if (fieldSet == null)
        {
            fieldSet = info.fieldSet;
        }
        return fieldSet;
    }

    private SectionInfo getSectionInfo() throws DataEngineException
    {
        ObjectKey key = this.getCurrentKey();
        SectionCode code = key.getSectionCode();
        SectionInfo info = (SectionInfo)this.sectionInfos.get(code);
        if (info == null)
        {
            // No analysis exists for the current key's section code.
            throw new DataEngineException(DataEngineResources.getFactory(), "UnexpectedDataEngineError");
        }
        return info;
    }

    public boolean isInSet(ReportObject ro) throws DataEngineException
    {
        return this.reader.isInSet(ro);
    }

    private static class DependencyHolder
    {
        /**
         * Fields this object adds beyond the section's base set, trimmed once after the scan.
         */
        final Set fields;

        DependencyHolder(Set fields)
        {
            this.fields = fields;
        }
    }

    /**
     * Holds a section's base field set and its held-back dependencies. Both collections are
     * wrapped as unmodifiable, while the sets inside each DependencyHolder remain mutable.
     */
    private static class SectionInfo
    {
        final ReportSection section;
        final Set fieldSet;
        final Map fieldMap;

        SectionInfo(ReportSection section, Set fieldSet, Map fieldMap)
        {
            this.section = section;
            this.fieldSet = Collections.unmodifiableSet(fieldSet);
            this.fieldMap = Collections.unmodifiableMap(fieldMap);
        }
    }
}
