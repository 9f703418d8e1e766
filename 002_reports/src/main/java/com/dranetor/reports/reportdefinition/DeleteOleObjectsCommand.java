package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.InvalidCommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;

/**
 * Gathers commands to clear any OLE (server) objects in this report.
 */
public class DeleteOleObjectsCommand extends CompositeCommand {

    private DeleteOleObjectsCommand(ReportDocument document) throws InvalidArgumentException, InvalidCommandException {
            super(document, "DeleteOleObjectsCommand");
            ReportDefinition def = this.getDocument().getReportDefinition();
            Assert.check(def != null);
            // Sections and objects are visited from last to first, so the composite holds the
            // clear commands in that reverse order.
            for (int s = def.getSectionCount() - 1; s >= 0; s--) {
                // for each section, get the report objects, and loop backwards
                ReportSection section = def.getSectionAt(s);
                for (int i = section.getReportObjectCount() - 1; i >= 0; i--) {
                    ReportObject ro = section.getReportObject(i);
                    if (ro.isOleObject()) {
                        ReportCommand command;
                        command = ClearObjectCommand.createCommandFor(this.getDocument(), ro, false);
                        this.addCommand(command);
                    }
                }
            }
    }





    /**
     * Creates an instances of this command type.
     * @param document
     * @return A DeleteOleObjectsCommand object used to clear the OLE document associated with the ReportObject objects in the
     *         report.
     * @throws InvalidArgumentException
     */
    public static DeleteOleObjectsCommand create(ReportDocument document) throws InvalidArgumentException, InvalidCommandException {
        // If Assert.check returns on null, the explicit test below still rejects it.
        Assert.check(document != null);
        if (document == null) {
            throw new InvalidArgumentException();
        }
        return new DeleteOleObjectsCommand(document);
    }

    /** Runs the clear commands (= execute). */
    protected void execute2() throws CrystalException {
        execute();
    }
}
