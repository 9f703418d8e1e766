package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;

import com.dranetor.sdk.occa.report.definition.IConditionFormula;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Base of the request handlers: a handler is made for the main document of a report and works,
 * request by request, on the document the request names (the main document for an empty name,
 * else the subreport of that name). The handlers name that selected document differently
 * (report, reportDocument, currentDocument, document, reportDef, reportDefinition, m_report,
 * reportContext); all of them always hold the same document.
 */
public abstract class ReportObjectHandler
{
    static Logger logger = Logger.getLogger(ReportObjectHandler.class);

    /** The main document the handler was made for. */
    protected final ReportDocument rootDocument;

    /** The locale of the main document (also named editContext and context by the handlers). */
    protected final Locale locale;
    protected final Locale editContext;
    protected final Locale context;

    protected ReportDocument currentDocument;
    protected ReportDocument report;
    protected ReportDocument reportDocument;
    protected ReportDocument document;
    protected ReportDocument reportDef;
    protected ReportDocument reportDefinition;
    protected ReportDocument m_report;
    protected ReportDocument reportContext;

    protected ReportObjectHandler(ReportDocument rootDocument)
    {
        this.rootDocument = rootDocument;
        this.locale = rootDocument.getLocale();
        this.editContext = locale;
        this.context = locale;
        select(rootDocument);
    }

    private void select(ReportDocument selected)
    {
        currentDocument = selected;
        report = selected;
        reportDocument = selected;
        document = selected;
        reportDef = selected;
        reportDefinition = selected;
        m_report = selected;
        reportContext = selected;
    }

    /**
     * Selects the document a request names: null or "" is the main document, any other name a
     * subreport of the main document (SubreportNotFound when there is none).
     */
    protected void validateName(String name) throws SdkException
    {
        if (name == null || name.length() == 0)
        {
            select(rootDocument);
            return;
        }
        ReportDocument subreport = findSubreport(name);
        if (subreport == null)
        {
            String[] args = { name };
            throw new SdkException(SdkMessages.getInstance(), "SubreportNotFound", args, -2147213275);
        }
        select(subreport);
    }

    /**
     * The subreport of the main document with this name (case-sensitive), or null.
     */
    protected ReportDocument findSubreport(String name)
    {
        return rootDocument.findSubDocument(name);
    }

    /**
     * The report object of this section with this name (case-insensitive); ReportObjectNotFound
     * when the section holds none.
     */
    protected ReportObject findObjectInSection(ReportSection section, String name) throws SdkException
    {
        for (int i = 0; i < section.getObjectCount(); i++)
        {
            ReportObject object = section.getObject(i);
            if (object.getName().equalsIgnoreCase(name))
                return object;
        }
        String[] args = { name };
        throw new SdkException(SdkMessages.getInstance(), "ReportObjectNotFound", args);
    }

    /**
     * The report object of the selected document with this name (case-insensitive);
     * ReportObjectNotFound when there is none.
     */
    protected ReportObject findReportObject(String name) throws SdkException
    {
        Object found = name == null ? null : currentDocument.findNamedObject(name);
        if (!(found instanceof ReportObject))
        {
            String[] args = { name };
            throw new SdkException(SdkMessages.getInstance(), "ReportObjectNotFound", args);
        }
        return (ReportObject) found;
    }

    /**
     * Runs a command on the selected document; the document keeps it for undo.
     */
    protected void executeCommand(Command command) throws CrystalException
    {
        currentDocument.executeCommand(command);
    }

    /**
     * The engine formula to set for a condition formula the client sent, or null when it is the
     * one the report has already (same text and syntax; no formula or an empty one counts as
     * none). A formula the client cleared gives an empty formula, which removes the report's one.
     */
    static Formula getChangedFormula(IConditionFormula newFormula, Formula currentFormula)
    {
        String newText = newFormula == null || newFormula.getText() == null ? "" : newFormula.getText();
        String currentText = currentFormula == null || currentFormula.getText() == null ? "" : currentFormula.getText();
        FormulaInfo.Syntax newSyntax = newFormula == null || newFormula.getSyntax() == null
            ? FormulaInfo.Syntax.crystalSyntax : EnumConverter.toFormulaSyntax(newFormula.getSyntax());
        if (newText.equals(currentText) && (newText.length() == 0 || newSyntax == currentFormula.getSyntax2()))
            return null;
        return new Formula(newText, newSyntax, EnumConverter.toFormulaNullTreatment(newFormula == null ? null : newFormula.getFormulaNullTreatment()));
    }

    static Formula toConditionFormula(IConditionFormula newFormula, Formula currentFormula)
    {
        return getChangedFormula(newFormula, currentFormula);
    }

    static Formula resolveFormula(IConditionFormula newFormula, Formula currentFormula)
    {
        return getChangedFormula(newFormula, currentFormula);
    }
}
