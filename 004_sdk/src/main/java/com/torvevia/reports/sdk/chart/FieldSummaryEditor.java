/*
 * Turns SDK requests about report fields into report-definition commands. renameField picks a
 * rename command by the field's kind. modifySummaryField first finds the existing summary object
 * among the sections of its group level, or of the report header and footer, and then replaces its
 * settings with one EditSummaryCommand. The package-level static helpers addSummaryField,
 * createCrossTabSummary and createSummary build summaries for other editors. They all look up
 * fields by formula form through the field manager and take the 1-based percentage group index
 * from getPercentageGroupIndex.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.ChangeFormulaNameCommand;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ChangeRunningTotalNameCommand;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.ChangeParameterNameCommand;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ChangeSQLExpressionNameCommand;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.InsertSummaryFieldCommand;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.ArrayList;
import java.util.List;

/**
 * Renames fields and edits summary fields. It also creates summaries in a section, a cross tab or a group.
 */
public class FieldSummaryEditor extends ReportObjectHandler
{
    /**
     * The constructor is private, so instances come only from create. The document goes to the
     * ReportObjectHandler base, and the instance methods below read it from there as document.
     */
    private FieldSummaryEditor(ReportDocument document) throws CrystalException
    {
        super(document);
    }

    public static FieldSummaryEditor create(ReportDocument document) throws CrystalException
    {
        return new FieldSummaryEditor(document);
    }

    /**
     * Renames a field. This operates with the idea the names are valid. It transforms this request into a finer grained
     * one depending on the actual type of field.
     */
    public void renameField(GenericRequest request, String areaName) throws CrystalException
    {
        validateName(areaName);
        // The request payload is a PropertyBag that carries the old and new names under the
        // ModifyGeneric_ keys. The old name is passed to lookupFieldByName exactly as sent, with
        // no characters stripped.
        PropertyBag props = (PropertyBag) request.getObject();
        String oldName = props.getStringValue("ModifyGeneric_OldName");
        String newName = props.getStringValue("ModifyGeneric_NewName");
        FieldDefinition2 field = document.getReportDefinition().getFieldManager()
                .lookupFieldByName(oldName);

        // An unknown old name ends with FieldNotFound carrying that name, before any command is
        // built or run.
        if (field == null)
        {
            String[] parameters = 
            { oldName };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound",
                    parameters);
        }

        // The new name must be longer than three characters so that the substring below keeps at
        // least one. Example: a 7-character value becomes substring(2, 6), which keeps 4
        // characters.
        com.dranetor.reports.common.CommonUtil.Assert.check(newName.length() > 3);
        // obtain the new name for the field without its two leading and one trailing characters
        newName = newName.substring(2, newName.length() - 1);
        // obtain the operation we need

        com.dranetor.reports.reportdefinition.Command cmd = null;

        // The first matching kind wins. Each command receives field.getName() and the stripped new
        // name.
        if (field.isFormulaField())
        {
            cmd = ChangeFormulaNameCommand.createChangeNameCommand(document, field.getName(), newName);
        }
        else if (field.isParameter())
        {
            cmd = ChangeParameterNameCommand.create(document, field.getName(), newName);
        }
        else if (field.isRunningTotalField())
        {
            cmd = ChangeRunningTotalNameCommand.create(document, field.getName(), newName);
        }
        else if (field.isSqlField())
        {
            cmd = ChangeSQLExpressionNameCommand.create(document, field.getName(), newName);
        }
        else
        {
            // Fields of any other kind get no command: the check fails, the error is logged and
            // NotImplementedInJRC is raised, so executeCommand below never runs with a null cmd.
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
            ReportObjectHandler.logger
                    .error("JRC does not support renaming operation for this type of field.");
            throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC",
                    -2147217395);
        }

        // perform the operation
        executeCommand(cmd);
    }

    /**
     * Both old and new must be ISummaryField. The old summary locates the existing operation. The
     * new summary's values then replace it through a single EditSummaryCommand.
     */
    public void modifySummaryField(ModifyResultFieldRequest request, String areaName) throws CrystalException
    {
        validateName(areaName);
        // The old request object identifies the summary to replace, and the new one holds its
        // replacement values. Both are read as IField and must also be ISummaryField, or
        // NotImplementedInJRC is raised.
        IField oldField = (IField) request.getOldReqObject();
        IField field = (IField) request.getReqObject();
        if (!(oldField instanceof ISummaryField) || !(field instanceof ISummaryField))
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
            throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC",
                    -2147217395);
        }

        ISummaryField oldSummary = (ISummaryField) oldField;
        ReportDefinition crystalReport = document.getReportDefinition();
        // handle differently a percentage of or not

        int crystalPercentage = getPercentageGroupIndex(oldSummary);
        // find it out
        FieldDefinition2 summarizedField = resolveSummarizedField(document, oldSummary);
        // The primary lookup throws FieldNotFound for an unknown name. A summary without a
        // secondary field yields null here, and that null is passed on to the search as the
        // secondary field.
        FieldDefinition2 secondaryField = resolveSecondarySummarizedField(document, oldSummary);

        // op stays null until a section finds a summary matching the field, operation, secondary
        // field, parameter, percentage group and percentage flag. operationsInLevel holds the
        // candidate sections for that search.
        FieldObject op = null;
        List operationsInLevel = new ArrayList();

        // The summary's own group, not its percentage group, decides which sections are searched.
        if (oldSummary.getGroup() != null)
        {
            int group = oldSummary.getGroup().getGroupIndex();
            com.dranetor.reports.common.CommonUtil.Assert.check(group >= 0);
            // SDK group indices are 0-based, and getGroupLevelPair takes index + 1. Example: group 0 maps to
            // getGroupLevelPair(1), the same offset getPercentageGroupIndex applies.
            SectionLayout grp = crystalReport
                    .getGroupLevelPair(group + 1);

            int opCount = grp.getHeaderArea().getSectionCount();

            for (int i = 0; i < opCount; i++)
            {
                operationsInLevel.add(grp.getHeaderArea().getSection(i));
            }

            opCount = grp.getFooterArea().getSectionCount();

            for (int i = 0; i < opCount; i++)
            {
                operationsInLevel.add(grp.getFooterArea().getSection(i));
            }

            // Lists are searched in the order gathered, header sections before footer sections, and the first non-null
            // match ends the search.
            for (int i = 0; i < operationsInLevel.size() && op == null; i++)
            {
                // Each candidate is cast to ReportSection, so the gathered areas must yield only
                // ReportSection instances.
                com.dranetor.reports.reportdefinition.ReportSection section = 
                    (com.dranetor.reports.reportdefinition.ReportSection) operationsInLevel.get(i);
                op = section.findSummaryFieldObject(summarizedField, EnumConverter.toSummaryOperation(oldSummary
                        .getOperation()), secondaryField, oldSummary
                        .getOperationParameter(), crystalPercentage, oldSummary
                        .isPercentageSummary());
            }
        }
        else
        {
            // A summary without a group is searched in the report-level lists for AreaCode.REPORT_HEADER and then
            // AreaCode.REPORT_FOOTER.
            Area cdi = crystalReport
                    .getAreaByCode(AreaCode.REPORT_HEADER);
            int cdiCount = cdi.getSectionCount();

            Area pdi = crystalReport
                    .getAreaByCode(AreaCode.REPORT_FOOTER);
            // Both section counts are read before the list is filled; report header sections go in
            // ahead of report footer sections.
            int pdiCount = pdi.getSectionCount();

            for (int i = 0; i < cdiCount; i++)
            {
                operationsInLevel.add(cdi.getSection(i));
            }

            for (int i = 0; i < pdiCount; i++)
            {
                operationsInLevel.add(pdi.getSection(i));
            }

            // This is the same first-match search as in the group branch, so a duplicate summary
            // in a later section is never reached.
            for (int i = 0; i < operationsInLevel.size() && op == null; i++)
            {
                com.dranetor.reports.reportdefinition.ReportSection section = 
                    (com.dranetor.reports.reportdefinition.ReportSection) operationsInLevel.get(i);
                op = section.findSummaryFieldObject(summarizedField, EnumConverter.toSummaryOperation(oldSummary
                        .getOperation()), secondaryField, oldSummary
                        .getOperationParameter(), crystalPercentage, oldSummary
                        .isPercentageSummary());
            }
        }

        // summarizedField is never null here, because resolveSummarizedField throws when it cannot resolve
        // the field.
        if (op == null)
        {
            // The failure message names the old summary's summarized field by formula form, not
            // the summary itself.
            String[] parameters = 
            { summarizedField.getFormulaForm() };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound",
                    parameters);
        }

        // modify it by direct request
        ISummaryField newField = (ISummaryField) field;

        // The replacement values are resolved from the new summary the same way as the old ones.
        // An unknown field in the new summary therefore also raises FieldNotFound, before any edit
        // runs.
        int newPercentage = getPercentageGroupIndex(newField);
        summarizedField = resolveSummarizedField(document, newField);
        secondaryField = resolveSecondarySummarizedField(document, newField);

        // A CrystalException raised while building or running the edit is wrapped as
        // CannotEditSummary with the cause kept. FieldNotFound from the lookups above is raised
        // earlier, outside this wrapper.
        try
        {
            // The percentage flag maps to SummaryField.PercentageType.OTHER when set and SummaryField.PercentageType.NONE otherwise.
            executeCommand(EditSummaryCommand.create(document, op,
                    EnumConverter.toSummaryOperation(newField.getOperation()), secondaryField,
                    newField.getOperationParameter(), newPercentage,
                    newField.isSummarizedAcrossHierarchy(),
                    (newField.isPercentageSummary() ? SummaryField.PercentageType.OTHER
                            : SummaryField.PercentageType.NONE), summarizedField, true));
        }
        catch (CrystalException crex)
        {
            throw new SdkException(SdkMessages.getInstance(), "CannotEditSummary",
                    crex);
        }
    }

    /**
     * Inserts a new summary object into the given section with one InsertSummaryFieldCommand.
     * Because the method is static, the command runs on document.executeCommand directly. The
     * operation parameter, percentage group index, percentage flag and across-hierarchy flag come
     * from the SDK summary, and the font and description are passed through. An unknown summarized
     * or secondary field name raises FieldNotFound before anything is inserted.
     */
    static void addSummaryField(ReportDocument document, ISummaryField summary, com.dranetor.reports.reportdefinition.ReportSection section, String description,
            ColorScheme font) throws CrystalException
    {
        int paramCount = summary.getOperationParameter();
        FieldDefinition2 summarizedField = resolveSummarizedField(document, summary);
        FieldDefinition2 secondaryField = resolveSecondarySummarizedField(document, summary);

        int pctDepth = getPercentageGroupIndex(summary);

        document.executeCommand(InsertSummaryFieldCommand.create(document, section, summarizedField,
                EnumConverter.toSummaryOperation(summary.getOperation()), secondaryField, paramCount,
                pctDepth, summary.isPercentageSummary(), summary
                        .isSummarizedAcrossHierarchy(), font, description));
    }

    /**
     * Looks up the summarized field by its formula form through the report's field manager. When
     * that lookup returns null, it raises FieldNotFound naming the formula form, so callers never
     * receive null.
     */
    private static FieldDefinition2 resolveSummarizedField(ReportDocument document, ISummaryField summary)
            throws CrystalException
    {
        ReportDefinition crystalReport = document
                .getReportDefinition();
        FieldDefinition2 field = crystalReport
                .getFieldManager()
                .lookupFieldByName(summary.getSummarizedField().getFormulaForm());

        if (field == null)
        {
            String[] parameters = 
            { summary.getSummarizedField().getFormulaForm() };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound",
                    parameters);
        }

        return field;
    }

    /**
     * Does the same lookup for the optional secondary field. A summary without one yields null,
     * which callers pass on as is, while a secondary field with an unknown formula form raises
     * FieldNotFound.
     */
    private static FieldDefinition2 resolveSecondarySummarizedField(ReportDocument document, ISummaryField summary)
            throws CrystalException
    {
        if (summary.getSecondarySummarizedField() == null)
        {
            return null;
        }

        ReportDefinition crystalReport = document
                .getReportDefinition();
        FieldDefinition2 field = crystalReport
                .getFieldManager()
                .lookupFieldByName( 
                        summary.getSecondarySummarizedField().getFormulaForm());

        if (field == null)
        {
            String[] parameters = 
            { summary.getSecondarySummarizedField().getFormulaForm() };
            throw new SdkException(SdkMessages.getInstance(), "FieldNotFound",
                    parameters);
        }

        return field;
    }

    /**
     * Returns the 1-based index of the group the percentage is computed against, or 0 if there is none.
     */
    private static int getPercentageGroupIndex(ISummaryField sum)
    {
        // Example: a percentage against the SDK group at index 2 gives 3, while a summary with no
        // second group keeps 0.
        int crystalPercentage = 0;
        IGroup rg = sum.getSecondGroupForPercentage();

        if (rg != null)
        {
            crystalPercentage = rg.getGroupIndex() + 1;
        }

        return crystalPercentage;
    }

    /**
     * Returns null when the cross-tab summary field is not an ISummaryField. Unlike
     * resolveSummarizedField, lookups here raise no FieldNotFound; whatever lookupFieldByName returns is passed
     * on.
     */
    static SummaryField createCrossTabSummary(CrossTabReportObject tab, FieldManagerBase fieldManager,
            ICrossTabSummary summary)
    {
        if (summary.getSummaryField() instanceof ISummaryField)
        {
            ISummaryField sf = (ISummaryField) summary.getSummaryField();
            SummaryField.PercentageType pct = SummaryField.PercentageType.NONE;

            // Non-percentage summaries use SummaryField.PercentageType.NONE. Percentages use ROW when computed
            // horizontally and COLUMN for any other direction.
            if (sf.isPercentageSummary())
            {
                if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                {
                    pct = SummaryField.PercentageType.ROW;
                }
                else
                {
                    pct = SummaryField.PercentageType.COLUMN;
                }
            }

            // The percentage group index goes in next to the percentage type. Example: a vertical
            // percentage against SDK group 0 passes COLUMN and 1. A null from lookupFieldByName
            // for the summarized field reaches the field manager unchecked.
            return fieldManager.getOrAddSummaryFieldByCode(tab, fieldManager.lookupFieldByName(sf
                    .getSummarizedField().getFormulaForm()), EnumConverter
                    .toSummaryOperation(sf.getOperation()), sf
                    .getSecondarySummarizedField() == null ? null : fieldManager
                    .lookupFieldByName(sf.getSecondarySummarizedField()
                            .getFormulaForm()), sf.getOperationParameter(), pct, getPercentageGroupIndex(sf));
        }

        return null;
    }

    /**
     * Across-hierarchy maps to SummaryField.OrderType.DESCENDING when set and SummaryField.OrderType.ASCENDING otherwise. The percentage flag is
     * passed as a plain boolean.
     */
    static SummaryField createSummary(SectionLayout grp, FieldManagerBase fieldManager,
            ISummaryField sumField)
    {
        // Builds the summary for a group level through the field manager; no command is run here.
        // Both field lookups go by formula form, and their results are passed on even when null.
        // Example: a summary across the hierarchy against SDK group 1 passes DESCENDING and 2.
        return fieldManager.createSummary(grp, fieldManager.lookupFieldByName(sumField
                .getSummarizedField().getFormulaForm()), EnumConverter
                .toSummaryOperation(sumField.getOperation()),
                sumField.getSecondarySummarizedField() == null ? null
                        : fieldManager.lookupFieldByName(sumField
                                .getSecondarySummarizedField()
                                .getFormulaForm()), sumField.getOperationParameter(),
                sumField.isSummarizedAcrossHierarchy() ? SummaryField.OrderType.DESCENDING : SummaryField.OrderType.ASCENDING,
                getPercentageGroupIndex(sumField), sumField.isPercentageSummary());
    }
}
