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
import com.dranetor.reports.totaller.CrossTabTotals;
import com.dranetor.reports.totaller.Totaller;

import java.util.ArrayList;
import java.util.List;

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
        private int position;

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
            return next;
        }

        public void setStartingPosition(RecordRange range, int pageOffset) throws DataEngineException
        {
            super.setStartingPosition(range, pageOffset);
            position = Math.max(0, getCurrentRecord() - 1);
        }

        void initialize() throws DataEngineException
        {
            instances.clear();
            DataSection source = getSource();
            int records = source == null ? 0 : source.getRecordCount();
            for (int i = 0; i < report.getAreaCount(); i++)
            {
                ReportSection section = report.getSectionAt(i);
                if (section.isDetailSection())
                {
                    for (int r = 1; !groupNamesOnly && r <= records; r++)
                        instances.add(new ObjectKey(section.getSectionCode(), new IndexPath(new int[] { r }), 0));
                }
                else
                {
                    instances.add(new ObjectKey(section.getSectionCode(), request.getGroupPath(), 0));
                }
            }
            position = 0;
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
            return isEof() ? null : (ObjectKey) instances.get(position);
        }

        boolean moveTo(ObjectKey key)
        {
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

        /** Objects get their values from their field definitions; no separate source is kept. */
        public FieldValueSource getValueSource(ReportObject object)
        {
            return null;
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

        /** Moves to the instance of the path (after moving on a record when advanceData); false past the end. */
        public boolean applyValue(IndexPath value, boolean advanceData, int lastRecordNumber) throws DataEngineException
        {
            if (advanceData)
                nextPosition();
            for (int i = 0; value != null && i < instances.size(); i++)
            {
                if (((ObjectKey) instances.get(i)).getGroupPath().equals(value))
                {
                    position = i;
                    break;
                }
            }
            return !isExhausted();
        }

        /** The group path of the first instance of the section with the name; null when there is none. */
        public IndexPath getValueByName(String name)
        {
            for (int i = 0; i < instances.size(); i++)
            {
                ObjectKey key = (ObjectKey) instances.get(i);
                ReportSection section = report.getSectionForCode(key.getSectionCode());
                if (section != null && name.equals(section.getName()))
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
                code.isDetailSection() ? key.getGroupPath().get(key.getGroupPath().getDepth() - 1) : 0, !code.isDetailSection());
        }

        public CursorSource getCursorSource()
        {
            return null;
        }

        public IndexPath getIndexPath()
        {
            return getCurrentRow();
        }

        public CrossTabTotals getCrossTab(IndexPath path)
        {
            return null;
        }

        public Object getRowCursor()
        {
            return getCursor();
        }

        public RowKey getSecondary()
        {
            return getCursor();
        }

        public boolean isRepeatingPage()
        {
            return false;
        }

        public boolean isNullValueGrid()
        {
            return !hasData();
        }

        /** The field's value at the current record of the main data source. */
        public FieldValue getFieldValue(FieldDefinition2 field)
        {
            DataSection source = getSource();
            return source == null ? null : source.getFieldValue(field);
        }

        public FieldValue evaluate(ReportFormula formula)
        {
            DataSection source = getSource();
            return source == null ? null : source.getFieldValue(formula);
        }

        /** Writes the path's depth and indexes, the page number and page count, and the horizontal pages. */
        public void writeRecordLocation(ObjectWriter writer, IndexPath path, int pageN, int numPages, int[] horizontalPages)
            throws SerializationException
        {
            writer.writeInt(path.getDepth());
            for (int i = 0; i < path.getDepth(); i++)
                writer.writeInt(path.getIndex(i));
            writer.writeInt(pageN);
            writer.writeInt(numPages);
            writer.writeInt(horizontalPages == null ? 0 : horizontalPages.length);
            for (int i = 0; horizontalPages != null && i < horizontalPages.length; i++)
                writer.writeInt(horizontalPages[i]);
        }

        public DataRecord getDataRecord()
        {
            return new DataRecord() {
                public String getCurrentGroupName()
                {
                    return getName();
                }

                public ReportPartData getData()
                {
                    return null;
                }

                public boolean isDisabled()
                {
                    return !hasData();
                }
            };
        }

        public IndexPath getPositionPath()
        {
            return getCurrentRow();
        }

        public void setDataSource(ObjectKey key) throws DataEngineException
        {
            moveTo(key);
        }
    }
}
