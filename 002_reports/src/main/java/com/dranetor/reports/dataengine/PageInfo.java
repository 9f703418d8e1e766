package com.dranetor.reports.dataengine;

/** The page numbers a page's special fields show. */
public interface PageInfo
{
    int getPageNumber();

    /** Known only once the last page is formatted. */
    boolean hasTotalPages();

    int getTotalPages();
}
