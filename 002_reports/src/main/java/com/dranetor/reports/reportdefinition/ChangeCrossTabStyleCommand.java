package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

/**
 * Gives a cross-tab new display settings, the direction its summaries are laid out in (VERTICAL
 * beside the row labels, HORIZONTAL under the column labels) and whether its cells have margins.
 */
public class ChangeCrossTabStyleCommand extends ReportModificationCommand {
    private CrossTabSettings settings;
    private FieldGrid.ArrangementType direction;
    private boolean showCellMargins;

    public static ChangeCrossTabStyleCommand create(ReportDocument document, CrossTabReportObject reportObject, CrossTabSettings settings, FieldGrid.ArrangementType direction, boolean showCellMargins, boolean useUndo) throws CommandException {
        if (document == null || reportObject == null || settings == null || direction == null) {
            throw new CommandException();
        }
        return new ChangeCrossTabStyleCommand(document, reportObject, settings, direction, showCellMargins, useUndo);
    }

    private ChangeCrossTabStyleCommand(ReportDocument document, CrossTabReportObject target, CrossTabSettings settings, FieldGrid.ArrangementType direction, boolean showCellMargins, boolean useUndo) {
        super(document, "ChangeCrossTabStyleCommand", target, useUndo);
        this.settings = settings;
        this.direction = direction;
        this.showCellMargins = showCellMargins;
    }

    /**
     * The summary labels go when the new settings hide them; a new direction moves them to the
     * other axis (setStyle); labels the new settings show are then loaded where missing, while
     * labels already shown keep their format.
     */
    @Override
    public void loadContent() {
        CrossTabReportObject crossTab = getTarget();
        CrossTabGrid grid = crossTab.getCrossTabModel();
        if (crossTab.showsSummaryLabels() && !this.settings.showsSummaryLabels()) {
            grid.applyStyleBefore();
        }
        grid.setSettings(this.settings);
        crossTab.setEnabled(this.showCellMargins);
        crossTab.setLayoutKind(this.direction, true);
        grid.restoreRows(grid.getCrossTabStyle() == FieldGrid.ArrangementType.VERTICAL);
        crossTab.layoutChildren();
        crossTab.invalidate();
    }
}
