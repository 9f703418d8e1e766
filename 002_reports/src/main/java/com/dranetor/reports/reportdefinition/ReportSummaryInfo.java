package com.dranetor.reports.reportdefinition;

/** The document summary of a report as the formatter writes it: title, subject, author. */
public class ReportSummaryInfo
{
    private final String title;
    private final String subject;
    private final String author;

    public ReportSummaryInfo(String title, String subject, String author)
    {
        this.title = title;
        this.subject = subject;
        this.author = author;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getAuthor()
    {
        return author;
    }
}
