package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldSource;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.List;

/**
 * Reads a report's data section instance by section instance: where it stands (key, row, record),
 * moving to a key, and the values and aggregates of the objects there.
 */
public abstract class EvaluationContext extends DataProcessor implements CrossTabSource
{
    /** The rows (group instances) listed for one group or section. */
    static final class GroupList
    {
        final Object group;
        final List rows;

        GroupList(Object group, List rows)
        {
            this.group = group;
            this.rows = rows;
        }
    }

    /** The formulas (ReportFormula) of a section's objects. */
    static final class ObjectFormulas
    {
        final List formulas;

        ObjectFormulas(List formulas)
        {
            this.formulas = formulas;
        }
    }

    /** Moves over the rows of a group list. */
    interface RowIterator
    {
    }

    /** Lists the rows of the groups an evaluator works on. */
    interface RowListing
    {
    }

    abstract void initialize() throws DataEngineException;

    abstract boolean isEmpty() throws DataEngineException;

    abstract boolean isEof() throws DataEngineException;

    abstract ObjectKey getCurrentKey();

    abstract boolean moveTo(ObjectKey key) throws DataEngineException;

    abstract IndexPath getCurrentRow() throws DataEngineException;

    abstract IndexPath getLastRow() throws DataEngineException;

    abstract RecordPosition getCurrentPosition() throws DataEngineException;

    /** Whether the row is in the data (deep: also below it; level: from which group level). */
    abstract boolean contains(IndexPath row, boolean deep, int level) throws DataEngineException;


    abstract ReportSection getSectionDefinition() throws DataEngineException;


    abstract EvaluationContext createSubContext(SubreportObject subreport, boolean linked) throws DataEngineException;

    abstract FieldValueSource getAggregate(ReportObject object) throws DataEngineException;

    abstract RecordSetSource getCursorStorage();

    /** Whether the object is shown at the current position. */
    abstract boolean isInSet(ReportObject object) throws DataEngineException;

    /** Where the fields of an unlinked object come from; null when they have no source of their own. */
    abstract FieldSource getFieldSource(UnlinkedObject object) throws DataEngineException;

    /** The document the context reads for. */
    abstract ReportDocument getContext();

    /**
     * The processor the formatter reads a report part through: a context over the report's
     * sections, laid out as asked (paginated, fit to page); queryDetailLevel reads group names
     * only.
     */
    public static DataProcessor create(DataRequest request, ReportDefinitionView report, boolean paginated, boolean fitToPage, boolean queryDetailLevel)
        throws DataEngineException
    {
        EvaluationContext context = EvaluationContextFactory.create(request, report, queryDetailLevel, false);
        context.setFlags(new Flags(paginated, fitToPage));
        context.initialize();
        return context;
    }

    /** A context over the data of a view state. */
    static EvaluationContext create(ViewState state) throws DataEngineException
    {
        return EvaluationContextFactory.create(state);
    }

    /**
     * Whether the object is to be formatted at the cell range: a range read through a context
     * decides by the object being shown at its position; any other range formats everything.
     */
    public static boolean isRelevant(ReportObject object, CellRange range) throws DataEngineException
    {
        if (range instanceof EvaluationContext)
        {
            return ((EvaluationContext) range).isInSet(object);
        }
        return true;
    }
}
