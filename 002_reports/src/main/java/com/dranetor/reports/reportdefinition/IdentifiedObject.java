package com.dranetor.reports.reportdefinition;

/** An object that carries a document-wide id (ReportDocument.allocateId skips the ids in use). */
public interface IdentifiedObject
{
    int getId();
}
