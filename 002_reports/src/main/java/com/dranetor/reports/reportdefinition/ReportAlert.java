package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.Set;

/**
 * An alert of a report: a FormulaFieldDefinition whose main formula is the message and whose
 * conditional formula is the condition (the alert functions and commands read it so).
 */
public class ReportAlert extends FormulaFieldDefinition
{
    ReportAlert(ReportDefinitionView owner)
    {
        super(owner);
    }

    /** title = help text, message = main formula text, condition = conditional formula text. */
    public static ReportAlert create(ReportDefinition owner, String name, boolean enabled, String title, String message, String condition)
    {
        ReportAlert alert = new ReportAlert(owner);
        alert.update(name, enabled, title, message, condition);
        return alert;
    }

    static ReportAlert read(RecordReader reader, ReportDefinition owner) throws ReportException, SerializationException
    {
        ReportAlert alert = new ReportAlert(owner);
        alert.readFrom(reader, owner);
        return alert;
    }

    void write(ObjectWriter writer, ReportDefinition owner) throws ReportException, SerializationException
    {
        writeTo(writer, owner);
    }

    public void modify(String name, boolean enabled, String title, String message, String condition)
    {
        update(name, enabled, title, message, condition);
    }

    /** Alerts are ordered by the group position their formulas are evaluated at. */
    public int getPriority()
    {
        return getPosition();
    }

    /** The report definition hears of the alert's changes while the alert belongs to it. */
    void attach(ReportDefinition owner)
    {
        addListener(owner);
    }

    void detach(ReportDefinition owner)
    {
        removeListener(owner);
    }

    /** Releases the condition and message formulas. */
    void dispose()
    {
        resetFormulas();
    }

    public void collectFields(Set fields, FieldCollectionOptions options)
    {
        FieldDefinition2.collectReferences(getCfFormula(), fields, options);
        FieldDefinition2.collectReferences(getMfFormula(), fields, options);
    }
}
