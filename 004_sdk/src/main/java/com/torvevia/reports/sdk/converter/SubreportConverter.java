/*
 * Builds an SDK subreport object from a report-definition subreport object. It copies the common
 * properties, the name, the on-demand settings, the links to main-report fields, the blank
 * suppression flag, the font color, the preview tab caption and the two caption condition
 * formulas. Links and formulas are each converted into new collections that are attached to the
 * new object.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.reportdefinition.SubreportLinkState;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.sdk.occa.report.definition.IConditionFormula;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.SubreportObjectConditionFormulas;

/**
 * This class converts SubreportObject
 *
 */
public class SubreportConverter extends BaseChartConverter
{
    private SubreportConverter(final ReportDocument engine)
    {
        super(engine);
    }


    public static SubreportConverter create(ReportDocument engine)
    {
        return new SubreportConverter(engine);

    }


    /**
     * @param subreportObj source of the SubreportObject
     * @return converted ISubreportObject
     */
    public ISubreportObject toSubreportObject(final com.dranetor.reports.reportdefinition.SubreportObject subreportObj)
    {

        SubreportObject subreportObject = new SubreportObject();
        // Properties shared by all report objects are copied first.
        ReportObjectBuilder.copyCommonProperties(subreportObj, subreportObject);

        subreportObject.setSubreportName(subreportObj.getSubreportName());

        subreportObject.setEnableOnDemand(subreportObj.isOnDemand());
        // The captions and suppression flag come from the subreport properties, which must not be
        // null here, because they are read directly.
        subreportObject.setOnDemandCaption(subreportObj.getSubreportProperties().getOnDemandName());

        SubreportLinks links = new SubreportLinks();
        // Links keep their source order.
        final int subreportLinksCount = subreportObj.getLinks().size();
        for (int i = 0; i < subreportLinksCount; i++)
        {
            final SubreportLinkState cbSubreportLink = subreportObj.getLinks().get(i);
            ISubreportLink subreportLink = new SubreportLink();

            // The primary field must be present. A missing secondary field gives an empty
            // subreport field name rather than null.
            subreportLink.setMainReportFieldName(cbSubreportLink.getPrimaryField().getFormulaForm());
            if (cbSubreportLink.getSecondaryField() != null)
            {
                subreportLink.setSubreportFieldName(cbSubreportLink.getSecondaryField().getFormulaForm());
            }
            else
            {
                subreportLink.setSubreportFieldName("");
            }
            // The linked parameter name is copied as it is, whether or not a secondary field
            // exists.
            subreportLink.setLinkedParameterName(cbSubreportLink.getParameterName());
            links.add(subreportLink);
        }

        subreportObject.setSubreportLinks(links);

        subreportObject.setSuppressBlankSubreport(subreportObj.getSubreportProperties().isSuppressIfBlank());

        subreportObject.setFontColor(ReportObjectBuilder.buildFontColor(subreportObj.getFontColourProperties()));

        subreportObject.setPreviewTabCaption(subreportObj.getSubreportProperties().getTabName());

        // The preview tab and on-demand captions each have a condition formula as well as the
        // static text set above.
        subreportObject.setSubreportObjectConditionFormulas(buildConditionFormulas(subreportObj.getSubreportProperties()));

        return subreportObject;
    }

    private SubreportObjectConditionFormulas buildConditionFormulas(final SubreportProperties cbFormulas)
    {
        SubreportObjectConditionFormulas formulas = new SubreportObjectConditionFormulas();

        // createConditionFormula returns null for a missing formula, so either entry may be set to
        // null.
        IConditionFormula previewTabCaptionFormula = FormulaConverter.createConditionFormula(cbFormulas.getTabNameObject());
        formulas.setFormula(SubreportObjectConditionFormulaType.previewTabCaption,
                            previewTabCaptionFormula);

        IConditionFormula OnDemandCaptionFormula = FormulaConverter.createConditionFormula(cbFormulas.getOnDemandNameObject());
        formulas.setFormula(SubreportObjectConditionFormulaType.onDemandCaption,
                            OnDemandCaptionFormula);

        return formulas;
    }

}
