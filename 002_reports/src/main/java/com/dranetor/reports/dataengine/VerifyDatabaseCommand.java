/*
 * Command that verifies a report's database through the document's data source manager and then
 * registers a named object for each binding whose field has no source. Instances are built only
 * through create, which rejects a null document with ReportOpenException. create, and the verify
 * step, write traces before and after their work when the logger is enabled at logLevel.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportOpenException;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.NamedObjectFactory;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

/**
 * Command that verifies the database of a report.
 *
 * @see Command
 */
public class VerifyDatabaseCommand extends DatabaseCommand
{
    private static String commandName = "VerifyDatabaseCommand";
    private static Logger logger = Logger.getLogger(loggerPrefix + "." + commandName);
    private boolean firstVerify;
    private boolean quietOnLogonFailed;
    private boolean skipOnError;

    /**
     * Returns a <code>VerifyDatabaseCommand</code> for the specified
     * <code>ReportDocument</code>.
     *
     */

    public static Command create(ReportDocument srd, boolean isFirstVerify, boolean quietOnLogonFailed,
                                                boolean skipOnErrors) throws ReportOpenException {
        if (logger.isEnabledFor(logLevel))
        {
            // The traced arguments cover only the first-verify and quiet flags, not skipOnErrors.
            Object[] args =
                    {"isFirstVerify=" + isFirstVerify, "quietOnLogonFailed" + quietOnLogonFailed };
            CommandLogger.trace(logger, logLevel, commandName, null, true,
                    srd, args);
        }

        if (srd == null)
        {
            throw new ReportOpenException();
        }
        Command retVal = new VerifyDatabaseCommand(srd, isFirstVerify, quietOnLogonFailed, skipOnErrors);
        if (logger.isEnabledFor(logLevel))
        {
            CommandLogger.trace(logger, logLevel, commandName, retVal, false,
                    srd, null);
        }
        return retVal;
    }

    private VerifyDatabaseCommand(ReportDocument srd, boolean isFirstVerify, boolean quietOnLogonFailed, boolean skipOnErrors)
    {
        super(srd, commandName);
        this.firstVerify = isFirstVerify;
        this.quietOnLogonFailed = quietOnLogonFailed;
        this.skipOnError = skipOnErrors;
    }
    /**
    * Performs the basic verify functionality.
    * @exception CrystalException When something goes wrong.
    */
    protected void verifyDatabase() throws CrystalException
    {
        if (logger.isEnabledFor(logLevel))
        {
            CommandLogger.traceRun(logger, logLevel, commandName, this, true,
                    document);
        }
        ReportDocument srd = document;
        DataSourceManager dpm = (DataSourceManager) srd.getDocumentProvider();
        // The flags are passed in the order the manager expects: quiet first, then first verify,
        // then skip on error.
        dpm.verify(quietOnLogonFailed, firstVerify, skipOnError);

        ReportDefinitionView aoc = document.getDefinitionView();
        // Bindings are visited from the last to the first.
        for (int index = aoc.getBindingCount() - 1; 0 <= index; index--)
        {
            // Bindings whose field already has a source are skipped, so only source-less bindings
            // get named objects.
            if (aoc.getBinding(index).getField().getSource() != null)
                continue;

            srd.registerNamedObject(NamedObjectFactory.createForBinding(document, index));
        }

        if (logger.isEnabledFor(logLevel))
        {
            CommandLogger.trace(logger, logLevel, commandName, this, false,
                    document);
        }
    }

    /**
     * Returns false because verifying registers named objects on the document.
     */
    public boolean isReadOnly()
    {
        return false;
    }

} // end class VerifyDatabaseCommand
