package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds areas, and keeps the charts drawn from a crosstab in line with it. A crosstab chart takes
 * its groups from the crosstab's rows, its series from the crosstab's columns and its data from
 * the crosstab's summaries; it draws from the first crosstab of its own area.
 */
final class AreaLookup
{
    private AreaLookup()
    {
    }

    /**
     * The area summaries of a group go to: the report footer for 0, the footer of group n - 1 for
     * n.
     */
    static IArea getSummaryArea(IReportDefinition reportDefinition, int groupIndex)
    {
        if(groupIndex == 0)
            return reportDefinition.getReportFooterArea();
        return reportDefinition.getGroupFooterArea(groupIndex - 1);
    }

    private static IArea findArea(ReportDefController reportDefController, ISection section)
    {
        Areas areas = reportDefController.getReportDefinition().getAreas();
        for(int i = 0; i < areas.size(); i++)
            if(areas.getArea(i).getSections().indexOf(section) >= 0)
                return areas.getArea(i);
        return null;
    }

    private static IArea findArea(ReportDefController reportDefController, IReportObject object)
    {
        ISection[] section = new ISection[1];
        if(reportDefController.findReportObjectSection(object, section) < 0 || section[0] == null)
            return null;
        return findArea(reportDefController, section[0]);
    }

    private static List objectsOf(IArea area)
    {
        List objects = new ArrayList();
        if(area == null)
            return objects;
        Sections sections = area.getSections();
        for(int i = 0; i < sections.size(); i++)
        {
            ReportObjects sectionObjects = sections.getSection(i).getReportObjects();
            for(int j = 0; j < sectionObjects.size(); j++)
                objects.add(sectionObjects.getReportObject(j));
        }
        return objects;
    }

    private static ICrossTabObject findCrossTab(IArea area)
    {
        List objects = objectsOf(area);
        for(int i = 0; i < objects.size(); i++)
            if(objects.get(i) instanceof ICrossTabObject)
                return (ICrossTabObject)objects.get(i);
        return null;
    }

    private static List crossTabCharts(IArea area)
    {
        List charts = new ArrayList();
        List objects = objectsOf(area);
        for(int i = 0; i < objects.size(); i++)
        {
            Object object = objects.get(i);
            if(object instanceof IChartObject && ((IChartObject)object).getChartDefinition().getChartType() == ChartType.crossTab)
                charts.add(object);
        }
        return charts;
    }

    /**
     * Copies the crosstab's rows, columns and summaries into the chart's definition.
     */
    private static void copyFromCrossTab(IChartObject chart, ICrossTabObject crossTab)
    {
        IChartDefinition chartDefinition = chart.getChartDefinition();
        ICrossTabDefinition crossTabDefinition = crossTab.getCrossTabDefinition();
        GridConditions groups = chartDefinition.getGroups();
        groups.clear();
        groups.addAll((GridConditions)crossTabDefinition.getRowGroups().clone(true));
        GridConditions series = chartDefinition.getSeries();
        series.clear();
        series.addAll((GridConditions)crossTabDefinition.getColumnGroups().clone(true));
        Fields dataFields = chartDefinition.getDataFields();
        dataFields.clear();
        CrossTabSummaries summaries = crossTabDefinition.getSummaryFields();
        for(int i = 0; i < summaries.size(); i++)
            dataFields.add(summaries.getSummary(i).getSummaryField());
    }

    /**
     * A crosstab chart can only go to an area that holds a crosstab.
     */
    static void checkChartSection(IChartObject chart, ISection section, ReportDefController reportDefController, Locale locale)
        throws ReportSDKException
    {
        if(findCrossTab(findArea(reportDefController, section)) == null)
            ReportDefControllerException.throwReportDefControllerException(-2147213277, SDKResourceManager.getString("Error_MoveCrossTabChartFailed", locale));
    }

    /**
     * A new crosstab chart draws from the crosstab of its area.
     */
    static void initCrossTabChart(IChartObject chart, ReportDefController reportDefController)
    {
        updateCrossTabChart(chart, reportDefController);
    }

    static void updateCrossTabChart(IChartObject chart, ReportDefController reportDefController)
    {
        ICrossTabObject crossTab = findCrossTab(findArea(reportDefController, chart));
        if(crossTab != null)
            copyFromCrossTab(chart, crossTab);
    }

    /**
     * With notify the listeners are told of the changed chart.
     */
    static void updateCrossTabChartFlag(IChartObject chart, boolean notify, ReportDefController reportDefController)
        throws ReportSDKException
    {
        updateCrossTabChart(chart, reportDefController);
        if(notify)
            reportDefController.fireEvent(FormulaChangeKind.changed, new ReportDefEvent(reportDefController, ReportDefEventKind.reportObject, chart));
    }

    /**
     * In place, the chart itself is brought in line; otherwise the change is made as an undoable
     * modify. As for group charts, a failing modify is dropped so the other charts are still
     * refreshed.
     */
    static void refreshCrossTabChart(IChartObject chart, boolean inPlace, ReportDefController reportDefController)
    {
        if(inPlace)
        {
            updateCrossTabChart(chart, reportDefController);
            return;
        }
        ICrossTabObject crossTab = findCrossTab(findArea(reportDefController, chart));
        if(crossTab == null)
            return;
        IChartObject changed = (IChartObject)((IClone)chart).clone(true);
        copyFromCrossTab(changed, crossTab);
        try
        {
            reportDefController.getReportObjectController().modify(chart, changed);
        }
        catch(ReportSDKException ignored)
        {
        }
    }

    /**
     * The charts of the crosstab's area follow the rows, columns and summaries of the area's first
     * crosstab.
     */
    static void refreshCrossTabObject(CrossTabObject crossTab, ReportDefController reportDefController)
    {
        IArea area = findArea(reportDefController, crossTab);
        List charts = crossTabCharts(area);
        for(int i = 0; i < charts.size(); i++)
            copyFromCrossTab((IChartObject)charts.get(i), findCrossTab(area));
    }

    /**
     * After a crosstab moved, the charts of its new area draw from the area's first crosstab.
     */
    static void moveCrossTabObject(ICrossTabObject crossTab, ISection section, ReportDefController reportDefController)
    {
        IArea area = findArea(reportDefController, section);
        ICrossTabObject first = findCrossTab(area);
        List charts = crossTabCharts(area);
        for(int i = 0; i < charts.size(); i++)
            copyFromCrossTab((IChartObject)charts.get(i), first != null ? first : crossTab);
    }

    /**
     * A removed chart keeps nothing of the crosstab that the crosstab would need back.
     */
    static void detachCrossTabChart(IChartObject chart, ReportDefController reportDefController)
    {
    }

    /**
     * The crosstab charts of the crosstab's area lose their data with it and are removed too.
     */
    static void removeCrossTabChart(String crossTabName, ReportObjectController reportObjectController, boolean notify)
        throws ReportSDKException
    {
        ReportDefController reportDefController = reportObjectController.getCrossTabObjectController().reportDefController;
        IReportObject crossTab = reportDefController.findObjectByName(crossTabName);
        if(crossTab == null)
            return;
        List charts = crossTabCharts(findArea(reportDefController, crossTab));
        for(int i = 0; i < charts.size(); i++)
            reportObjectController.removeObject((IReportObject)charts.get(i), notify);
    }
}
