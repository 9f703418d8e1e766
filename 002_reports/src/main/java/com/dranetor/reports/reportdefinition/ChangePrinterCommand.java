package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.PrinterSettings;

/**
 * Command used to change the printer of an already opened report document.
 */
public class ChangePrinterCommand extends ReportCommand {
    /**
     * Settings applied by applyCommand. create guarantees they are non-null.
     */
    private PrinterSettings newPrinter;

    /**
     * Settings restored by undoCommand. Only captureOriginalPrinter sets this field; it is null
     * until that method runs.
     */
    private PrinterSettings originalPrinter;

    /**
     * Creates a new ChangePrinterCommand object.
     * @param reportDocument The document where the printer setting will be changed.
     * @param printer The new printer settings.
     */
    private ChangePrinterCommand(final ReportDocument reportDocument, final PrinterSettings printer) {
        super(reportDocument, "ChangePrinterCommand");
        this.newPrinter = printer;
    }

    /**
     * @return a new ChangePrinterCommand object.
     * @param reportDocument The document where the printer setting will be changed.
     * @param printer The new printer settings.
     */
    public static Command create(final ReportDocument reportDocument, final PrinterSettings printer) throws CommandException {
        if (reportDocument == null || printer == null) {
            throw new CommandException();
        }

        // Documents that do not allow a printer change are rejected before a command is built.
        if (!reportDocument.canChangePrinter()) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "ChangePrinterError");
        }

        ChangePrinterCommand command = new ChangePrinterCommand(reportDocument, printer);
        command.validatePrinterChange();
        return command;
    }

    /**
     * Throws if the new printer settings are the same object as the current ones.
     */
    public void validatePrinterChange() throws CommandException {
        // This is a reference comparison. Only the very same settings object is rejected; equal
        // but distinct settings pass.
        if (getReportDefinition().getPrinter() == this.newPrinter) {
            throw new CommandException(ReportDefinitionResources.getFactory(), "ChangePrinterError");
        }
    }

    protected void captureOriginalPrinter() throws CrystalException {
        originalPrinter = getReportDefinition().getPrinter();
    }

    /**
     * Applies the command
     * @throws CrystalException When the command fails
     */
    protected void applyCommand() throws CrystalException {
        captureOriginalPrinter();
        getReportDefinition().setPrinter(this.newPrinter, true);
    }

    /**
     * Returns true if change printer has an undo
     */
    public boolean isUndoable() {
        return true;
    }

    /**
     * Undoes this command.
     *
     * @throws CrystalException if there is an error
     * @see com.dranetor.reports.reportdefinition.ReportCommand#undoCommand()
     */
    protected void undoCommand() throws CrystalException {
        // Restores what captureOriginalPrinter recorded. That method must run before applyCommand
        // for undo to bring back the earlier settings.
        getReportDefinition().setPrinter(originalPrinter, true);
    }
}
