/*
 * Holds five text properties of a report as plain mutable strings, with setters that turn null
 * into an empty string.
 */
package com.dranetor.reports.reportdefinition;

/**
 * The summary information of a report document (title, subject, author, keywords, comments),
 * kept by the main document. Unset values are empty strings.
 */
public class SummaryInfo
{
    private String title = "";
    private String subject = "";
    private String author = "";
    private String keywords = "";
    private String comments = "";

    public SummaryInfo()
    {
    }

    /**
     * Copies the five strings from other field by field; strings are immutable, so later setter
     * calls on either object do not affect the other. A null other throws NullPointerException.
     */
    public SummaryInfo(SummaryInfo other)
    {
        this.title = other.title;
        this.subject = other.subject;
        this.author = other.author;
        this.keywords = other.keywords;
        this.comments = other.comments;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        // Null becomes "" here and the fields start as "", so no getter returns null; the other
        // four setters follow the same rule.
        this.title = title == null ? "" : title;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject == null ? "" : subject;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author == null ? "" : author;
    }

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String keywords)
    {
        this.keywords = keywords == null ? "" : keywords;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments == null ? "" : comments;
    }
}
