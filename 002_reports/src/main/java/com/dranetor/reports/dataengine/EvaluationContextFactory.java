package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.calculation.CalcDescriptor;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formatter.formatter.objectformatter.CursorSource;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldSource;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.GroupName;
import com.dranetor.reports.reportdefinition.ObjectValueSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.formulafunctions.builtin.FormulaFunction;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.CrossTabTotals;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.Totaller;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Creates the contexts that read a report's data. A context walks the report's section instances
 * in layout order: one instance of each section, and for a detail section one instance per record
 * of the report's main data source (record n has the group path [n]).
 */
public final class EvaluationContextFactory
{
    private EvaluationContextFactory()
    {
    }

    /** groupNamesOnly: the detail sections give no instances (only the group level is read). */
    public static EvaluationContext create(DataRequest request, ReportDefinitionView report, boolean groupNamesOnly, boolean swapEnabled)
        throws DataEngineException
    {
        return new ReportReader(request == null ? DataRequest.DEFAULT : request, report, groupNamesOnly);
    }

    /** A context over the report of the view state. */
    static EvaluationContext create(ViewState state) throws DataEngineException
    {
        return create(DataRequest.DEFAULT, state.getReportDefinition().getDefinitionView(), false, false);
    }

    /** Reads the sections of one report over the records of its main data source. */
    private static final class ReportReader extends EvaluationContext
    {
        private final DataRequest request;
        private final ReportDefinitionView report;
        private final boolean groupNamesOnly;
        private final List instances = new ArrayList();
        /** Per instance, the rows it covers: first and end. */
        private final List ranges = new ArrayList();
        /** The groups by path: first row, end row, level. */
        private final Map groups = new LinkedHashMap();
        /** The database fields read, and the rows read (FieldValue[] in their order). */
        private final List columns = new ArrayList();
        private final List rows = new ArrayList();
        private int position;
        /** A page header or footer the page builder lays out on each page; null in the run. */
        private ObjectKey pageSection;
        /** The row path applyValue put the reader on (null after any other move). */
        private IndexPath applied;

        ReportReader(DataRequest request, ReportDefinitionView report, boolean groupNamesOnly)
        {
            this.request = request;
            this.report = report;
            this.groupNamesOnly = groupNamesOnly;
        }

        private DataSection getSource()
        {
            ReportDocument document = report.getDocument();
            if (document == null || !(document.getDocumentProvider() instanceof DataSourceManager))
                return null;
            return (DataSection) ((DataSourceManager) document.getDocumentProvider()).getMainDataSource();
        }

        /** The run is over the section instances: instance n is record n + 1. */
        protected int getRecordCount()
        {
            return instances.size();
        }

        public RecordPosition nextPosition() throws DataEngineException
        {
            RecordPosition next = super.nextPosition();
            position = Math.max(0, getCurrentRecord() - 1);
            pageSection = null;
            applied = null;
            return next;
        }

        public void setStartingPosition(RecordRange range, int pageOffset) throws DataEngineException
        {
            super.setStartingPosition(range, pageOffset);
            position = Math.max(0, getCurrentRecord() - 1);
            pageSection = null;
            applied = null;
        }

        /**
         * The instances in layout order: the report's headers, then each group (sorted on its
         * condition field; group k of the level below path p has the path p + [k]) with its header,
         * its subgroups or detail rows and its footer, then the report's footers. A request's group
         * path shows only that group (and the page sections).
         */
        void initialize() throws DataEngineException
        {
            instances.clear();
            ranges.clear();
            groups.clear();
            readRows();
            List top = new ArrayList();
            List details = new ArrayList();
            List bottom = new ArrayList();
            TreeMap headers = new TreeMap();
            TreeMap footers = new TreeMap();
            for (int i = 0; i < report.getAreaCount(); i++)
            {
                ReportSection section = report.getSectionAt(i);
                SectionCode code = section.getSectionCode();
                if (code.isGroupSection())
                    sectionsAt(code.isHeader() ? headers : footers, code.getGroupLevel()).add(section);
                else if (code.isDetailSection())
                    details.add(section);
                else if (!code.isPageSection())
                    (details.isEmpty() && headers.isEmpty() ? top : bottom).add(section);
            }
            IndexPath drill = request.getGroupPath();
            addInstances(top, IndexPath.ROOT, 0, rows.size(), drill);
            addGroups(new ArrayList(headers.values()), details, new ArrayList(footers.values()), 0, IndexPath.ROOT, 0, rows.size(), drill);
            addInstances(bottom, IndexPath.ROOT, 0, rows.size(), drill);
            position = 0;
        }

        private static List sectionsAt(TreeMap byLevel, int level)
        {
            List sections = (List) byLevel.get(Integer.valueOf(level));
            if (sections == null)
                byLevel.put(Integer.valueOf(level), sections = new ArrayList());
            return sections;
        }

        /** Adds an instance of each section over the rows first .. end - 1, when the drill-down shows it. */
        private void addInstances(List sections, IndexPath path, int first, int end, IndexPath drill)
        {
            for (int i = 0; i < sections.size(); i++)
            {
                ReportSection section = (ReportSection) sections.get(i);
                if (drill.getDepth() > 0 && !section.getSectionCode().isPageSection() && !within(path, drill))
                    continue;
                instances.add(new ObjectKey(section.getSectionCode(), path, 0));
                ranges.add(new int[] { first, end });
            }
        }

        /** Whether the path is the drilled group or lies below it. */
        private static boolean within(IndexPath path, IndexPath drill)
        {
            return path.getDepth() >= drill.getDepth() && path.truncate(drill.getDepth()).equals(drill);
        }

        private void addGroups(List headers, List details, List footers, int level, IndexPath path, int first, int end, IndexPath drill)
            throws DataEngineException
        {
            if (level == headers.size())
            {
                for (int r = first; !groupNamesOnly && r < end; r++)
                    addInstances(details, path.append(r - first), r, r + 1, drill);
                return;
            }
            FieldDefinition2 field = report.getGroupAreaPair(level).getGroupOptions().getConditionField();
            for (int start = first, k = 0; start < end; k++)
            {
                int stop = start + 1;
                while (stop < end && String.valueOf(valueAt(start, field)).equals(String.valueOf(valueAt(stop, field))))
                    stop++;
                IndexPath group = path.append(k);
                groups.put(group, new int[] { start, stop, level });
                addInstances((List) headers.get(level), group, start, stop, drill);
                addGroups(headers, details, footers, level + 1, group, start, stop, drill);
                addInstances((List) footers.get(level), group, start, stop, drill);
                start = stop;
            }
        }

        /**
         * Takes the records of the report's data source (its database fields, read from its tables
         * and ordered by its groups). A report without tables has one empty row (its details print
         * once).
         */
        private void readRows() throws DataEngineException
        {
            rows.clear();
            columns.clear();
            DataInterface data = report.getDataInterface();
            DataSection source = getSource();
            if (data == null || data.getTableCount() == 0 || source == null)
            {
                rows.add(new FieldValue[0]);
                return;
            }
            FieldManagerBase fields = report.getFieldDefinitions();
            for (int i = 0; i < fields.getDatabaseFieldCount(); i++)
                columns.add(fields.getDatabaseField(i));
            for (int r = 0, count = source.getRecordCount(); r < count; r++)
            {
                source.fillRecord(r, null, false, 0, false, null);
                FieldValue[] row = new FieldValue[columns.size()];
                for (int i = 0; i < row.length; i++)
                    row[i] = source.getFieldValue((FieldDefinition2) columns.get(i));
                rows.add(row);
            }
        }

        /** The value of a database field in the row; null when the rows hold no such field. */
        private FieldValue valueAt(int row, FieldDefinition2 field)
        {
            int column = columns.indexOf(field);
            return column < 0 || row >= rows.size() ? null : ((FieldValue[]) rows.get(row))[column];
        }

        /** The summary over the rows first .. end - 1 (sum, count, average, maximum, minimum). */
        private FieldValue summarize(SummaryField summary, int first, int end)
        {
            double total = 0;
            int count = 0;
            Double max = null;
            Double min = null;
            for (int r = first; r < end; r++)
            {
                FieldValue value = valueAt(r, summary.getSummarizedField());
                if (value == null)
                    continue;
                count++;
                if (value instanceof NumericValue)
                {
                    double d = ((NumericValue) value).getDouble();
                    total += d;
                    max = max == null || d > max.doubleValue() ? Double.valueOf(d) : max;
                    min = min == null || d < min.doubleValue() ? Double.valueOf(d) : min;
                }
            }
            SummaryOperation operation = summary.getOperation();
            if (operation == SummaryOperation.COUNT)
                return NumberValue.fromLong(count);
            if (operation == SummaryOperation.AVERAGE)
                return count == 0 ? null : NumberValue.fromDouble(total / count);
            if (operation == SummaryOperation.MAXIMUM)
                return max == null ? null : NumberValue.fromDouble(max.doubleValue());
            if (operation == SummaryOperation.MINIMUM)
                return min == null ? null : NumberValue.fromDouble(min.doubleValue());
            return NumberValue.fromDouble(total);
        }

        boolean isEmpty()
        {
            return instances.isEmpty();
        }

        boolean isEof()
        {
            return position >= instances.size();
        }

        ObjectKey getCurrentKey()
        {
            return pageSection != null ? pageSection : isEof() ? null : (ObjectKey) instances.get(position);
        }

        boolean moveTo(ObjectKey key)
        {
            applied = null;
            pageSection = key.getSectionCode().isPageSection() ? key : null;
            if (pageSection != null)
                return true;
            int index = instances.indexOf(key);
            if (index >= 0)
                position = index;
            return index >= 0;
        }

        IndexPath getCurrentRow()
        {
            ObjectKey key = getCurrentKey();
            return key == null ? null : key.getGroupPath();
        }

        IndexPath getLastRow()
        {
            return instances.isEmpty() ? null : ((ObjectKey) instances.get(instances.size() - 1)).getGroupPath();
        }

        RecordPosition getCurrentPosition()
        {
            return new RecordPosition(getCurrentRecord());
        }

        /** Whether an instance has the row as its path (deep: or a path below it). */
        boolean contains(IndexPath row, boolean deep, int level)
        {
            for (int i = 0; i < instances.size(); i++)
            {
                IndexPath path = ((ObjectKey) instances.get(i)).getGroupPath();
                if (path.equals(row))
                    return true;
                if (deep && path.getDepth() > row.getDepth() && path.truncate(row.getDepth()).equals(row))
                    return true;
            }
            return false;
        }

        public String getName()
        {
            ReportSection section = getSectionDefinition();
            return section == null ? null : section.getName();
        }

        ReportSection getSectionDefinition()
        {
            ObjectKey key = getCurrentKey();
            return key == null ? null : report.getSectionForCode(key.getSectionCode());
        }

        EvaluationContext createSubContext(SubreportObject subreport, boolean linked)
        {
            ReportReader reader = new ReportReader(DataRequest.SUBREPORT, subreport.getReportDefinition(), groupNamesOnly);
            reader.setFlags(getFlags());
            return reader;
        }

        FieldValueSource getAggregate(ReportObject object) throws DataEngineException
        {
            return getValueSource(object);
        }

        RecordSetSource getCursorStorage()
        {
            DataSection source = getSource();
            return source == null ? null : source.getRecordSetSource();
        }

        /** An object is shown when it is not suppressed and lies in the current section. */
        boolean isInSet(ReportObject object)
        {
            return !object.isSuppressed() && object.getSection() == getSectionDefinition();
        }

        /** The reader keeps no separate field sources: the objects read their fields themselves. */
        FieldSource getFieldSource(UnlinkedObject object)
        {
            return null;
        }

        ReportDocument getContext()
        {
            return report.getDocument();
        }

        public DataProcessor forSubreport(SubreportObject subreport, boolean forPageBoundary)
        {
            return createSubContext(subreport, true);
        }

        public DataProcessor createWithOptions(DataRequest options)
        {
            ReportReader reader = new ReportReader(options, report, groupNamesOnly);
            reader.setFlags(getFlags());
            return reader;
        }

        /**
         * A chart's values: its summaries of each group below the instance the reader stands on.
         * Other objects get their values from their field definitions.
         */
        public FieldValueSource getValueSource(ReportObject object) throws DataEngineException
        {
            CrossTabTotals totals = getCrossTab(getCurrentRow());
            if (!(object instanceof UnlinkedObject) || totals == null)
                return null;
            try
            {
                CrossTabRange range = totals.getTotal();
                return range.getChildCount() == 0 ? null : new ReportValueBuilder().buildSummaryGrid((UnlinkedObject) object, range.getLevel(), range);
            }
            catch (TotallerException e)
            {
                throw new DataEngineException(e);
            }
        }

        public ObjectValueSource getObjectValueSource(UnlinkedObject object)
        {
            return null;
        }

        /** The group instance the reader stands on (the root before the first). */
        public IndexPath getFieldValues()
        {
            IndexPath row = getCurrentRow();
            return row == null ? IndexPath.ROOT : row;
        }

        public IndexPath getDetailValues()
        {
            return getFieldValues();
        }

        /**
         * Moves to the first instance standing on the row path (the last one when reverse: a footer
         * stands after the records of its path, as the report footer after the report header on the
         * root path); false past the end or when no instance stands on it. A group header stands
         * on its group's first row, any other instance on its own path.
         */
        public boolean applyValue(IndexPath value, boolean reverse, int lastRecordNumber) throws DataEngineException
        {
            boolean found = false;
            for (int n = 0; value != null && n < instances.size(); n++)
            {
                int i = reverse ? instances.size() - 1 - n : n;
                if (rowOf((ObjectKey) instances.get(i)).equals(value))
                {
                    position = i;
                    found = true;
                    break;
                }
            }
            applied = found ? value : null;
            return found && !isExhausted();
        }

        private IndexPath rowOf(ObjectKey key)
        {
            IndexPath path = key.getGroupPath();
            while (key.getSectionCode().isGroupSection() && key.getSectionCode().isHeader() && path.getDepth() <= report.getGroupCount())
                path = path.append(0);
            return path;
        }

        /**
         * The group path of a group name path (the names of the group instances from the top,
         * joined by "/"; a group's name is its condition field's value): the empty one is the path
         * the reader was asked for; null when a name matches no group there.
         */
        public IndexPath getValueByName(String name)
        {
            IndexPath path = request.getGroupPath();
            String[] names = name == null ? new String[0] : name.split("/");
            for (int i = 0; path != null && i < names.length; i++)
            {
                if (names[i].length() == 0)
                    continue;
                IndexPath parent = path;
                path = null;
                for (Iterator each = groups.entrySet().iterator(); path == null && each.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) each.next();
                    IndexPath group = (IndexPath) entry.getKey();
                    int[] span = (int[]) entry.getValue();
                    if (group.getDepth() == parent.getDepth() + 1 && group.truncate(parent.getDepth()).equals(parent)
                            && names[i].equals(String.valueOf(valueAt(span[0], report.getGroupAreaPair(span[2]).getGroupOptions().getConditionField()))))
                        path = group;
                }
            }
            return path;
        }

        /** The path of the record's detail instance (record n is row n - 1 of the rows read). */
        public IndexPath getRecordPath(int recordNumber)
        {
            for (int i = 0; i < instances.size(); i++)
            {
                ObjectKey key = (ObjectKey) instances.get(i);
                if (key.getSectionCode().isDetailSection() && ((int[]) ranges.get(i))[0] == recordNumber - 1)
                    return key.getGroupPath();
            }
            return null;
        }

        public RecordSetSource getDataContext()
        {
            return getCursorStorage();
        }

        public ReportSection getDataSource()
        {
            return getSectionDefinition();
        }

        public boolean canFormat(ReportObject object)
        {
            return isInSet(object);
        }

        /** The field's value at the current record of the main data source. */
        public FormulaValue getFormulaValue(FieldDefinition field)
        {
            DataSection source = getSource();
            FieldValue value = source == null ? null : source.getFieldValue(field);
            return value instanceof FormulaValue ? (FormulaValue) value : null;
        }

        public FormulaValue evaluateFormulaFunction(FormulaFunction function)
        {
            return null;
        }

        /** No running aggregation is kept by this reader. */
        public void aggregateValues(CalcDescriptor onCalc, IndexPath value, int aggregateStyle, int ratioType, int[] activeReports)
        {
        }

        /** The summaries of the group at the path, over the main data source; null without one. */
        public Totaller getTotaller(IndexPath key)
        {
            DataSection source = getSource();
            if (source == null)
                return null;
            SummaryCache totals = new SummaryCache(source);
            totals.setCurrentGroup(key == null ? IndexPath.ROOT : key);
            return totals;
        }

        /** The summaries at the record (its group path is the record number). */
        public Totaller getTotallerAt(int recordPosition, int detailPosition, int reportNumber)
        {
            DataSection source = getSource();
            if (source == null)
                return null;
            SummaryCache totals = new SummaryCache(source);
            totals.setRecordIndex(recordPosition);
            totals.setCurrentIndex(detailPosition);
            return totals;
        }

        /** The row of the current section instance (a detail row is its record number); null past the end. */
        public RowKey getCursor()
        {
            ObjectKey key = getCurrentKey();
            if (key == null)
                return null;
            SectionCode code = key.getSectionCode();
            AreaCode area = code.getAreaCode();
            return new RowKey(code, new RowKey.AreaKey(area, area.isGroupArea(), false),
                code.isDetailSection() ? ((int[]) ranges.get(position))[0] : 0, !code.isDetailSection());
        }

        public CursorSource getCursorSource()
        {
            return null;
        }

        public IndexPath getIndexPath()
        {
            return getCurrentRow();
        }

        /** The group instance at the path (the root: the whole report) with the groups below it; null when no group has the path. */
        public CrossTabTotals getCrossTab(IndexPath path)
        {
            return path == null || path.getDepth() > 0 && !groups.containsKey(path) ? null : new CrossTabTotals(new GroupRange(path));
        }

        /** A group instance of the groups read (the root: all the rows) as a node of the report's totals tree. */
        private final class GroupRange implements CrossTabRange
        {
            private final IndexPath path;
            private int offset;

            GroupRange(IndexPath path)
            {
                this.path = path;
            }

            /** First row, end row and level of the group; the root's level is -1. */
            private int[] span()
            {
                int[] span = (int[]) groups.get(path);
                return span != null ? span : new int[] { 0, rows.size(), -1 };
            }

            public CrossTabRange getParent()
            {
                return path.getDepth() == 0 ? null : new GroupRange(path.getParent());
            }

            public int getChildCount()
            {
                int count = 0;
                while (groups.containsKey(path.append(count)))
                    count++;
                return count;
            }

            public CrossTabRange getChild(int index)
            {
                return groups.containsKey(path.append(index)) ? new GroupRange(path.append(index)) : null;
            }

            public CrossTabRange next()
            {
                return path.getDepth() == 0 ? null : getParent().getChild(path.getIndex(path.getDepth()) + 1);
            }

            public int getDepth()
            {
                return path.getDepth();
            }

            public int getGroupLevel()
            {
                return path.getDepth();
            }

            public int getLevel()
            {
                return path.getDepth();
            }

            public IndexPath getPath()
            {
                return path;
            }

            public String getName()
            {
                return getText();
            }

            public String getLabel()
            {
                return getText();
            }

            /** The value of the group's condition field, as text. */
            public String getText()
            {
                return String.valueOf(getValue());
            }

            public FieldValue getValue()
            {
                int[] span = span();
                return span[2] < 0 ? null : valueAt(span[0], report.getGroupAreaPair(span[2]).getGroupOptions().getConditionField());
            }

            public FieldValue getFieldValue(SummaryField2 summary)
            {
                return summarize(summary, span()[0], span()[1]);
            }

            public int getStart(boolean relative)
            {
                return relative ? span()[0] - offset : span()[0];
            }

            public int getLength()
            {
                return span()[1] - span()[0];
            }

            public int getEndIndex()
            {
                return span()[1] - 1;
            }

            public int getPosition()
            {
                return span()[0];
            }

            public int getOffset()
            {
                return offset;
            }

            public void addOffset(int delta)
            {
                offset += delta;
            }

            public int getRecordNumber(boolean relative)
            {
                return getStart(relative);
            }

            public int getDataOffset(boolean relative)
            {
                return getStart(relative);
            }

            public int getRangeIndex(boolean relative)
            {
                return getStart(relative);
            }

            public boolean isBreakHeader()
            {
                return false;
            }

            public CrossTabCursor getCursor()
            {
                return null;
            }

            public CrossTabRange getSubRange(int mode)
            {
                return getChild(0);
            }
        }

        public Object getRowCursor()
        {
            return getCursor();
        }

        public RowKey getSecondary()
        {
            return getCursor();
        }

        /** A page goes on from the record it starts at, a record cut at the page before is read again. */
        public boolean isRepeatingPage()
        {
            return true;
        }

        public boolean isNullValueGrid()
        {
            return !hasData();
        }

        /** The field's value at the current record of the main data source. */
        public FieldValue getFieldValue(FieldDefinition2 field)
        {
            int[] range = pageSection != null ? new int[] { 0, rows.size() } : isEof() ? null : (int[]) ranges.get(position);
            if (range != null && field instanceof SummaryField)
                return summarize((SummaryField) field, range[0], range[1]);
            if (range != null && columns.contains(field))
                return valueAt(range[0], field);
            DataSection source = getSource();
            return source == null ? null : source.getFieldValue(field);
        }

        public FieldValue evaluate(ReportFormula formula)
        {
            DataSection source = getSource();
            return source == null ? null : source.getFieldValue(formula);
        }

        /**
         * Writes the group tree below the branch (null: the whole report): the branch's depth and
         * indexes, then its groups from the first asked for, each with its name (the value of its
         * group field), its index and, levels deep, its own groups the same way.
         */
        public void writeRecordLocation(ObjectWriter writer, IndexPath path, int firstGroup, int levels, int[] pathBuffer)
            throws SerializationException
        {
            IndexPath branch = path == null ? IndexPath.ROOT : path;
            writer.writeInt(branch.getDepth());
            for (int i = 1; i <= branch.getDepth(); i++)
                writer.writeInt(branch.getIndex(i));
            writeGroups(writer, branch, Math.max(0, firstGroup), levels);
        }

        private void writeGroups(ObjectWriter writer, IndexPath parent, int first, int levels) throws SerializationException
        {
            List children = new ArrayList();
            for (Object each : groups.keySet())
            {
                IndexPath path = (IndexPath) each;
                if (path.getDepth() == parent.getDepth() + 1 && path.truncate(parent.getDepth()).equals(parent) && path.getIndex(path.getDepth()) >= first)
                    children.add(path);
            }
            writer.writeInt(children.size());
            for (int i = 0; i < children.size(); i++)
            {
                IndexPath child = (IndexPath) children.get(i);
                int[] group = (int[]) groups.get(child);
                writer.writeString(String.valueOf(valueAt(group[0], report.getGroupAreaPair(group[2]).getGroupOptions().getConditionField())));
                writer.writeInt(child.getIndex(child.getDepth()));
                if (levels > 1)
                    writeGroups(writer, child, 0, levels - 1);
            }
        }

        public DataRecord getDataRecord()
        {
            return new DataRecord() {
                public GroupName getCurrentGroupName()
                {
                    ReportSection section = getSectionDefinition();
                    return section == null ? null : section.getGroupName();
                }

                /** The record of the instance the reader stands on. */
                public ReportPartData getData()
                {
                    return new RecordPosition(position + 1);
                }

                public boolean isDisabled()
                {
                    return !hasData();
                }
            };
        }

        public IndexPath getPositionPath()
        {
            return applied != null ? applied : getCurrentRow();
        }

        public void setDataSource(ObjectKey key) throws DataEngineException
        {
            moveTo(key);
        }
    }
}
