package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.data.DataDefinition;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IField;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for creating the DataDefinition for JRC. See method
 * buildDataDefinition for detail.
 */
class DataDefinitionBuilder extends BaseChartConverter
{
    /**
     * Create the builder.
     *
     * @param reportDefinition
     *          the report object model
     */
    static DataDefinitionBuilder create (final ReportDocument reportDefinition)
    {
        return new DataDefinitionBuilder (reportDefinition);
    }

    /**
     * Constructor
     *
     * @param reportDefinition
     *          the report object model
     */
    private DataDefinitionBuilder (final ReportDocument reportDefinition)
    {
        super (reportDefinition);
    }

    /**
     * This is a top interface for building data definition.
     *
     * @return a data definition
     * @throws CrystalException
     */
    IDataDefinition buildDataDefinition () throws CrystalException
    {
        // Stages run in a fixed order: parameters, formulas, groups, running totals with result
        // fields, sorts, filters, then custom functions. The context is updated after every stage,
        // so it holds the definition built so far before the next converter is created.
        final IDataDefinition dataDefinition = new DataDefinition ();

        final ParameterFieldConverter parameterFieldConverter = ParameterFieldConverter.create (report, false);
        parameterFieldConverter.setConversionContext (context);
        dataDefinition.setParameterFields (parameterFieldConverter.getParameterFields ());
        context.updateDataDefinition (dataDefinition);

        // One formula converter serves three stages: the formula fields here, the record and group
        // filters, and the custom functions copied at the end.
        final FormulaConverter fcUsedInDataDefinition = FormulaConverter.create (report);
        dataDefinition.setFormulaFields (fcUsedInDataDefinition.getFields ());
        context.updateDataDefinition (dataDefinition);

        final GroupBuilder groupBuilder = GroupBuilder.create (report);
        groupBuilder.setConversionContext (context);
        dataDefinition.setGroups (groupBuilder.buildGroups ());
        context.updateDataDefinition (dataDefinition);

        final RunningTotalConverter runningTotalBuilder = RunningTotalConverter.create (report);
        runningTotalBuilder.setConversionContext (context);
        dataDefinition.setRunningTotalFields (runningTotalBuilder.getRunningTotalFields ());
        // Result fields are set in the same stage as running totals, after groups and before
        // sorts, and share one context update with them.
        dataDefinition.setResultFields (buildResultFields (report, context));
        context.updateDataDefinition (dataDefinition);

        final SortConverter sortConverter = SortConverter.create (report);
        sortConverter.setConversionContext (context);
        dataDefinition.setGroupSorts (sortConverter.getGroupSorts ());
        dataDefinition.setRecordSorts (sortConverter.getRecordSorts ());
        context.updateDataDefinition (dataDefinition);

        // getFilter(false) supplies the record filter and getFilter(true) the group filter.
        dataDefinition.setRecordFilter (fcUsedInDataDefinition.getFilter (false));
        dataDefinition.setGroupFilter (fcUsedInDataDefinition.getFilter (true));
        context.updateDataDefinition (dataDefinition);

        fcUsedInDataDefinition.getCustomFunctions ().copyTo (dataDefinition.getCustomFunctions (), true);
        context.updateDataDefinition (dataDefinition);

        return dataDefinition;
    }

    /**
     * This method returns the fields used in the report. It builds the result
     * field list by scanning all the field and blob objects in the report
     * sections.
     *
     * @param reportDefinition
     *          the report object model
     * @param conversionContext
     *          the conversion context
     * @throws CrystalException
     */
    private Fields buildResultFields (final ReportDocument reportDefinition, final ConversionContext conversionContext)
    throws CrystalException
    {
        // Fields are added in the order the scan below first meets them, and a field is never
        // added twice. The area order therefore fixes the order of the result list.
        final Fields resultFields = new Fields ();

        final ReportDefinition reportDefinitionImpl = reportDefinition.getReportDefinition ();

        // Areas are queued in nested order. With two groups the order is report header, page
        // header, group 0 header, group 1 header, detail header, group 0 footer, group 1 footer,
        // page footer, report footer, and the page entries appear only when isMainReport()
        // holds. Both group passes run from index 0 upward; the second pass is not reversed.
        final List areaList = new ArrayList ();

        final SectionLayout.ReportAreaPair reportAreaPair = reportDefinitionImpl.getReportAreaPair ();
        areaList.add (reportAreaPair.getHeaderArea ());

        if (reportDefinition.isMainReport ())
        {
            areaList.add (reportDefinitionImpl.getPageAreaPair ().getHeaderArea ());
        }

        final int numberOfGroups = reportDefinitionImpl.getGroupAreaPairCount ();
        for (int i = 0; i < numberOfGroups; i++)
        {
            final SectionLayout.GroupAreaPair group = reportDefinitionImpl.getGroupAreaPair (i);
            areaList.add (group.getHeaderArea ());
        }
        areaList.add (reportDefinitionImpl.getDetailAreaPair ().getHeaderArea ());

        for (int i = 0; i < numberOfGroups; i++)
        {
            final SectionLayout.GroupAreaPair group = reportDefinitionImpl.getGroupAreaPair (i);
            areaList.add (group.getFooterArea ());
        }

        if (reportDefinition.isMainReport ())
        {
            areaList.add (reportDefinitionImpl.getPageAreaPair ().getFooterArea ());
        }

        areaList.add (reportAreaPair.getFooterArea ());

        // Resolves record filter fields that are not found through the
        // conversion context.
        final FieldResolver subreportRecordFilterFieldResolver = FieldResolver.create (reportDefinition);
        subreportRecordFilterFieldResolver.setConversionContext (context);

        final List recordFilterFieldsUsed = new ArrayList ();

        // we only deal with the following types of fields
        for (java.util.Iterator itArea = areaList.iterator (); itArea.hasNext ();)
        {
            final Area area = (Area) itArea.next ();
            final int sectionCount = area.getSectionCount ();
            for (int i = 0; i < sectionCount; i++)
            {
                final com.dranetor.reports.reportdefinition.ReportSection section = area.getSection (i);
                final int objectCount = section.getObjectCount ();
                for (int j = 0; j < objectCount; j++)
                {
                    final ReportObject reportObject = section.getObject (j);
                    // Only objects for which isFieldObject() or isBlob() holds are inspected. Every
                    // other object in a section is passed over.
                    if (reportObject.isFieldObject () || reportObject.isBlob ())
                    {
                        final FieldDefinition2 baseFieldDefinition = reportObject.getFieldDefinition ();
                        IField jccField = null;
                        if (baseFieldDefinition.isDatabaseField () || baseFieldDefinition.isFormulaField () || baseFieldDefinition.isSqlField () || baseFieldDefinition.isParameter () || baseFieldDefinition.isRunningTotalField ())
                        {
                            // Fields of these kinds must be known to the context. A null result
                            // ends the whole build with FieldNotFound below.
                            jccField = conversionContext.findField (baseFieldDefinition);
                        }
                        else if (baseFieldDefinition.isSummary ())
                        {
                            // if already in the list, simply ignore it.
                            if (recordFilterFieldsUsed.contains (baseFieldDefinition))
                            {
                                // A definition that has already been resolved once is skipped
                                // before any second resolution. The list compares with equals and
                                // records only definitions that resolved successfully.
                                continue;
                            }

                            // record filter field, added to the result
                            // field list as an extra one.
                            jccField = subreportRecordFilterFieldResolver.resolveField ((SummaryField) baseFieldDefinition);

                            // Unlike the branch above, an unresolved record filter field is
                            // dropped silently instead of failing. Because it is never recorded,
                            // it is tried again each time it is met.
                            if (jccField == null)
                            {
                                // skip fields that cannot be resolved
                                continue;
                            }
                            recordFilterFieldsUsed.add (baseFieldDefinition);
                        }
                        else
                        {
                            // don't add any other field types
                            continue;
                        }

                        if (jccField == null)
                        {
                            // The exception carries the field's getFormulaForm() text as its single
                            // message argument.
                            throw new SdkException (SdkMessages.getInstance (),
                                                    "FieldNotFound", new String [] {baseFieldDefinition.getFormulaForm ()});
                        }
                        else if (resultFields.indexOf (jccField) == -1)
                        {
                            // indexOf keeps only the first occurrence, so a field seen in several
                            // sections stays at the position where it was first found.
                            resultFields.add (jccField);
                        }

                    }
                }
            }
        }

        return resultFields;
    }
}
