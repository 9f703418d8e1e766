/*
 * Removes a cross-tab grid from the report together with every element whose chart area is tied to
 * that grid, and puts them all back on undo. prepare scans each section for value grid fields and
 * chart owners that point at the grid. For each one it builds and prepares a clear command, and
 * keeps these in affectedCommands in section-then-element order. perform applies those dependent
 * commands from last to first, then copies and removes the grid and refreshes grid objects. undo
 * relies on that collected order, and on the bounds saved in prepare, to rebuild the grid and its
 * dependents section by section.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ClearGridObjectCommand extends ClearObjectCommand
{
    /**
     * Used both as the command name passed to the parent and as the suffix of the logger name.
     */
    private static String commandName = "ClearGridObjectCommand";
    private static Logger log = Logger.getLogger(new StringBuffer().append("com.dranetor.reports.reportdefinition.ReportCommand.").append(ClearGridObjectCommand.commandName).toString ( ));
    /**
     * Prepared clear commands for the grid's dependent elements, in the order prepare found them.
     * The list is created lazily with capacity 1, so it stays null when nothing depends on the
     * grid, and every reader checks for null first.
     */
    protected ArrayList affectedCommands;

    protected ClearGridObjectCommand(ReportDocument document, CrossTabBase crossTab, boolean usePercentSymbol)
    {
        super(document, crossTab, commandName, usePercentSymbol);
    }

    /**
     * Releases the dependents' targets before the grid's own, then drops the list so a later
     * prepare starts from an empty collection.
     */
    protected void clearTarget()
    {
        if(affectedCommands != null)
        {
            int size = affectedCommands.size();
            for(int j = 0; j < size; j++)
                ((ReportCommand)affectedCommands.get(j)).clearTarget();

            affectedCommands.clear();
            affectedCommands = null;
        }
        super.clearTarget();
    }

    protected void prepare() throws CrystalException // the framework's name for capturing the state
    {
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logEntry(log, ReportCommand.s_levelDebug, commandName, this, true, getDocument());
        CrossTabBase crossTabBase = (CrossTabBase)getTarget();
        ReportDefinition reportDefinition = getReportDefinition();
        initHelper();
        // The grid's bounds are saved here because undo reinserts the grid with exactly these
        // bounds.
        bounds = crossTabBase.getBounds();
        ReportDocument document = getDocument();
        int sectionCount = reportDefinition.getSectionCount();
        for(int i = 0; i < sectionCount; i++)
        {
            ReportSection section = reportDefinition.getSection(i);
            Assert.check(section != null);
            int elementCount = section.getElementCount();
            for(int j = 0; j < elementCount; j++)
            {
                ReportObject reportObject = section.getElement(j);
                if(!matchesTarget(crossTabBase, reportObject))
                    continue;
                // Both checks matter later: undo casts every entry of affectedCommands to
                // ClearAnalysisObjectCommand.
                Assert.check(reportObject instanceof ReportObjectBase);
                ReportCommand reportCommand = ClearObjectCommand.createClearCommand(document, reportObject);
                Assert.check(reportCommand instanceof ClearAnalysisObjectCommand);
                // Each dependent captures its own state now, while it is still in the report, so
                // its undo can restore it afterwards.
                reportCommand.prepare();
                if(affectedCommands == null)
                    affectedCommands = new ArrayList(1);
                affectedCommands.add(reportCommand);
            }

        }
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logEntry(log, ReportCommand.s_levelDebug, commandName, this, false, getDocument());
    }

    /**
     * True only when the element has an area whose chart info is a value grid field or a chart
     * owner and whose cross-tab is this exact grid instance, compared by identity. Any other
     * element, including one that is not a ReportObjectBase, gives false.
     */
    private boolean matchesTarget(CrossTabBase crossTabBase, ReportObject reportObject)
    {
        if(reportObject instanceof ReportObjectBase)
        {
            ChartDefinitionBase chartDefinitionBase = ((ReportObjectBase)reportObject).getArea();
            Assert.check(chartDefinitionBase != null);
            ChartNode chartNode = chartDefinitionBase.getChartNode();
            Assert.check(chartNode != null);
            ChartInfo chartInfo = chartDefinitionBase.getChartInfo();
            if(chartInfo == ChartInfo.VALUE_GRID_FIELD)
            {
                if(((ValueGridField)chartNode).getCrossTab() == crossTabBase)
                    return true;
            } else
            if(chartInfo == ChartInfo.CHART_OWNER && ((ChartOwner)chartNode).getCrossTab() == crossTabBase)
                return true;
        }
        return false;
    }

    protected void perform() throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logExit(log, ReportCommand.s_levelDebug, commandName, this, true, getDocument());
        CrossTabBase crossTabBase = (CrossTabBase)getTarget();
        // A null list counts as zero dependents, so the loop below is skipped.
        int affectedNum = affectedCommands != null ? affectedCommands.size() : 0;
        // Dependents are applied from the last collected to the first, that is from the highest
        // section and element index back to the start, and all of them before the grid itself is
        // removed.
        for(int j = affectedNum - 1; j > -1; j--)
            ((ReportCommand)affectedCommands.get(j)).applyChange();

        removeFrom(crossTabBase);
        getReportDefinition().updateGridObjects(crossTabBase, false);
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logExit(log, ReportCommand.s_levelDebug, commandName, this, false, getDocument());
    }

    protected void undo() throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logCall(log, ReportCommand.s_levelDebug, commandName, this, true, getDocument());
        // The grid goes back into the section it came from; if that section cannot be found, the
        // undo fails with a modification error.
        ReportSection reportSection = findSection(target.sectionIndex);
        if(reportSection == null)
        {
            String as[] = {
                getCommandName()
            };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", as);
        }
        CrossTabBase crossTabBase = (CrossTabBase)findObjectFor(reportSection);
        int affectedNum = affectedCommands != null ? affectedCommands.size() : 0;
        ReportDefinition reportDefinition = getReportDefinition();
        if(affectedNum != 0)
        {
            // Count the dependent objects that preceded the grid in its own section,
            // so the grid is placed back among them in the original order.
            int numInRow = 0;
            for(int i = 0; i < affectedNum; i++)
            {
                BookmarkReference reference = ((TargetedCommand)affectedCommands.get(i)).target;
                if(reference.getSectionIndex() == target.getSectionIndex())
                    if(target.getObjectIndex() > reference.getObjectIndex())
                        numInRow++;
            }

            // Sections are visited in order. Because prepare collected dependents section by
            // section, the entries from index k on belong to the current or a later section, and k
            // counts how many have been restored so far.
            int sectionCount = reportDefinition.getSectionCount();
            int k = 0;
            for(int j = 0; j < sectionCount; j++)
            {
                // In any section other than the grid's, restore that section's dependents after
                // pointing each one at the rebuilt grid.
                if(target.getSectionIndex() != j && k < affectedNum)
                {
                    for(int l = k; l < affectedNum; l++)
                    {
                        ClearAnalysisObjectCommand clearAnalysisObjectCommand = (ClearAnalysisObjectCommand)affectedCommands.get(l);
                        if(clearAnalysisObjectCommand.target.getSectionIndex() == j)
                        {
                            clearAnalysisObjectCommand.setAnalysisObject(crossTabBase);
                            clearAnalysisObjectCommand.undo();
                            k++;
                        }
                    }

                }
                if(target.getSectionIndex() != j)
                    continue;
                // The grid is inserted before this section's dependents when none of them preceded
                // it, or when none are left to restore.
                if(k == affectedNum || numInRow == 0)
                    reportDefinition.insertObject(crossTabBase, reportSection, bounds, target.objectIndex);
                int currRow = 0;
                // Example: the grid is at object index 3 of section 1 and has dependents at
                // indices 1 and 5 there, so numInRow is 1. The dependent at 1 is restored first,
                // currRow reaches 1 and the grid is reinserted at index 3. The dependent at 5 is
                // restored after that, so each object returns to its old position.
                for(int index = k; index < affectedNum; index++)
                {
                    ClearAnalysisObjectCommand dependent = (ClearAnalysisObjectCommand)affectedCommands.get(index);
                    if(dependent.target.getSectionIndex() == j)
                    {
                        dependent.setAnalysisObject(crossTabBase);
                        dependent.undo();
                        k++;
                        currRow++;
                    }
                    if(numInRow > 0 && currRow == numInRow && dependent.target.getSectionIndex() == j)
                        reportDefinition.insertObject(crossTabBase, reportSection, bounds, target.objectIndex);
                }

            }

        } else
        {
            // With no dependents, the grid is simply reinserted at its old index with its saved
            // bounds.
            reportDefinition.insertObject(crossTabBase, reportSection, bounds, target.objectIndex);
        }
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logCall(log, ReportCommand.s_levelDebug, commandName, this, false, getDocument());
    }

    /** Stores a copy of the grid (undo rebuilds it from the copy) and removes it from the report. */
    private void removeFrom(CrossTabBase crossTabBase) throws CrystalException
    {
        moveObject(crossTabBase);
        getReportDefinition().removeObject(crossTabBase, false);
    }

    protected void revertChange() throws CrystalException
    {
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logStep(log, ReportCommand.s_levelDebug, commandName, this, true, getDocument());
        CrossTabBase crossTabBase = (CrossTabBase)getTarget();
        // Unlike undo, this path needs the grid to still resolve as the target, and fails with the
        // same modification error when it does not.
        if(crossTabBase == null)
        {
            String as[] = {
                getCommandName()
            };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", as);
        }
        int affectedNum = affectedCommands != null ? affectedCommands.size() : 0;
        if(affectedNum > 0)
        {
            // Dependents are reverted in reverse collection order, skipping null entries, before
            // the grid objects are refreshed for this grid.
            for(int j = affectedNum - 1; j > -1; j--)
            {
                ReportCommand reportCommand = (ReportCommand)affectedCommands.get(j);
                if(reportCommand != null)
                    reportCommand.revertChange();
            }

        }
        getReportDefinition().updateGridObjects(crossTabBase, false);
        if(log.isEnabledFor(ReportCommand.s_levelDebug))
            CommandLogger.logStep(log, ReportCommand.s_levelDebug, commandName, this, false, getDocument());
    }

}
