package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.GroupNameFormat;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.DateGroupOptions;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupOptions;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.HierarchicalOptions;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IHierarchicalOptions;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedDateGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.UnspecifiedValuesType;

/**
 * This class is responsible for building all the groups for a report.
 */
public class GroupBuilder extends BaseChartConverter
{
    /**
     * Create a GroupBuilder object
     *
     * @param reportDefinition
     *          the report object model
     */
    static GroupBuilder create (final ReportDocument reportDefinition)
    {
        return new GroupBuilder (reportDefinition);
    }

    /**
     * Constructor
     *
     * @param reportDefinition
     *          the report object model
     */
    private GroupBuilder (final ReportDocument reportDefinition)
    {
        super (reportDefinition);
    }

    /**
     * Convert group definitions into Groups. Groups whose condition field is
     * null are skipped.
     *
     * @return Groups object, which might be empty.
     * @throws CrystalException
     */
    Groups buildGroups () throws CrystalException
    {
        // Definitions whose condition field is null are left out. The result can therefore hold
        // fewer groups than getGroupAreaPairCount() reports, and positions in it need not match
        // definition indexes.
        final Groups groups = new Groups ();
        final ReportDefinition reportDefinition = report.getReportDefinition ();
        final int numberOfGroups = reportDefinition.getGroupAreaPairCount ();
        IGroup group = null;
        for (int i = 0; i < numberOfGroups; i++)
        {
            final SectionLayout.GroupAreaPair groupDefinition = reportDefinition.getGroupAreaPair (i);

            if (groupDefinition.getGroupOptions ().getConditionField () == null)
            {
                com.dranetor.reports.common.CommonUtil.Assert.check (false, "Condition field is null, shall JRC delete the group?");
            }
            else
            {
                group = populateGroup (groupDefinition.getGroupOptions (), new Group ());
                groups.add (group);
            }
        }

        return groups;
    }

    /**
     * Build an IGroup object from the group definition.
     *
     * @param groupDef
     *          the group def
     * @param group
     *          the group
     * @return the IGroup object built.
     * @throws CrystalException
     */
    IGroup buildGroup (final GroupOptions2 groupDef, final IGroup group) throws CrystalException
    {
        // Same rules as populateGroup: with a null condition field the passed group comes back
        // unchanged.
        return populateGroup (groupDef, group);
    }

    /**
     * @param groupDefinition
     *          the group definition from ROM.
     * @param group
     *          IGroup object to build.
     */
    private IGroup populateGroup (final GroupOptions2 groupDefinition, final IGroup group) throws CrystalException
    {
        final FieldDefinition2 rombaseFieldDefinition = groupDefinition.getConditionField ();
        // Without a condition field nothing is set, and the passed group is returned as is.
        if (rombaseFieldDefinition != null)
        {
            com.dranetor.reports.common.CommonUtil.Assert.check (rombaseFieldDefinition.isDatabaseField () || rombaseFieldDefinition.isFormulaField ());
            final IField jccField = context.findField (rombaseFieldDefinition);
            final IGroupOptions groupOptions;
            // Specified grouping is checked first, even for date fields, because
            // buildSpecifiedGroupOptions handles the date case itself. Only non-specified groups
            // on the three date-like value types get DateGroupOptions; all others get plain
            // GroupOptions.
            if (groupDefinition.getDirection () == FieldKind.specifiedOrder)
            {
                groupOptions = buildSpecifiedGroupOptions (groupDefinition);
            }
            else if (rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.DATE ||
                     rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.TIME ||
                     rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.DATE_TIME)
            {
                groupOptions = buildDateGroupOptions (groupDefinition);
            }
            else
            {
                groupOptions = new GroupOptions ();
            }

            // Condition formulas are attached to every kind of options. Hierarchical options are
            // added only when isGroupHierarchically() holds.
            groupOptions.setConditionFormulas (buildGroupConditionFormulas (groupDefinition));

            if (groupDefinition.isGroupHierarchically ())
            {
                groupOptions.setHierarchicalOptions (buildHierarchicalOptions (groupDefinition));
            }

            group.setConditionField (jccField);
            group.setOptions (groupOptions);
        }

        return group;
    }

    /**
     * Build specified group option.
     */
    private ISpecifiedGroupOptions buildSpecifiedGroupOptions (final GroupOptions2 groupDefinition)
    {
        final ISpecifiedGroupOptions specifiedGroupOptions;

        // The three value types tested here must match the list in populateGroup, so that date
        // fields are recognised the same way in both places.
        final FieldDefinition2 rombaseFieldDefinition = groupDefinition.getConditionField ();
        // data/time group has a DateCondition.
        if (rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.DATE ||
            rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.TIME ||
            rombaseFieldDefinition.getValueType () == com.dranetor.reports.common.value.ValueType.DATE_TIME)
        {
            specifiedGroupOptions = new SpecifiedDateGroupOptions ();

            final DateCondition condition = ReportTypeConverter.toDateCondition (rombaseFieldDefinition.getValueType (),
                                                                                 groupDefinition.getGroupCondition ());
            ((SpecifiedDateGroupOptions) specifiedGroupOptions).setDateCondition (condition);
        }
        else
        {
            specifiedGroupOptions = new SpecifiedGroupOptions ();
        }

        // The unspecified values name is always set. The type and value filters are set only when
        // getValueRangeList() is non-null.
        specifiedGroupOptions.setUnspecifiedValuesName (groupDefinition.getNotSpecifiedName ());

        final ReportGroupDefinitions.ValueRangeList filterGroup = groupDefinition.getValueRangeList ();
        if (filterGroup != null)
        {
            specifiedGroupOptions.setUnspecifiedValuesType (UnspecifiedValuesType.from_int (filterGroup.getUnspecifiedValues ().getValue ()));
            final int filterCount = filterGroup.size ();
            // A filter group with a count of zero still sets an empty Filters collection.
            final Filters filters = new Filters ();
            for (int i = 0; i < filterCount; i++)
            {
                final ReportGroupDefinitions.ValueRange valueFilter = filterGroup.get (i);
                filters.add (FormulaConverter.createFilter (valueFilter.getName (), valueFilter.getExpression ()));
            }
            specifiedGroupOptions.setSpecifiedValueFilters (filters);
        }

        return specifiedGroupOptions;
    }

    /**
     * Build DateGroupOptions.
     */
    private IDateGroupOptions buildDateGroupOptions (final GroupOptions2 groupDefinition)
    {
        final DateGroupOptions options = new DateGroupOptions ();
        options.setDateCondition (ReportTypeConverter.toDateCondition (
            groupDefinition.getConditionField ().getValueType (),
            groupDefinition.getGroupCondition ()));

        return options;
    }

    /**
     * Build hierarchical options for a group.
     */
    private IHierarchicalOptions buildHierarchicalOptions (final GroupOptions2 groupDefinition) throws CrystalException
    {
        final IHierarchicalOptions options = new HierarchicalOptions ();
        options.setParentIDField (context.findField (groupDefinition.getParentIDField ()));
        if (groupDefinition.getGroupAreaPair () != null)
        {
            // The group indent is set only when getGroupAreaPair() is non-null.
            options.setGroupIndent (groupDefinition.getGroupAreaPair ().getNestingLevel ());
        }

        return options;
    }

    /**
     * Build group condition formulas that is a sort direction formula and group
     * name formula.
     */
    private GroupOptionsConditionFormulas buildGroupConditionFormulas (final GroupOptions2 groupDefinition)
    {
        final GroupOptionsConditionFormulas formulas = new GroupOptionsConditionFormulas ();
        // Each formula is optional. Sort direction is set only when getGroupSortOrderFormula() is
        // non-null and the group name only when getGroupNameFormat() differs from
        // GroupNameFormat.defaultFormat, so the result may be empty.
        if (groupDefinition.getGroupSortOrderFormula () != null)
        {
            final IDataConditionFormula sortDirectionFormula = FormulaConverter.createDataConditionFormula (groupDefinition.getGroupSortOrderFormula ());
            formulas.setFormula (GroupOptionsConditionFormulaType.sortDirection, sortDirectionFormula);
        }
        if (groupDefinition.getGroupNameFormat () != GroupNameFormat.defaultFormat)
        {
            // The name formula is read from getGroupNameFormula(), while the test above uses
            // getGroupNameFormat().
            final IDataConditionFormula nameFormula = FormulaConverter.createDataConditionFormula (groupDefinition.getGroupNameFormula ());
            formulas.setFormula (GroupOptionsConditionFormulaType.groupName, nameFormula);
        }

        return formulas;
    }
}
