package com.dranetor.reports.common;

/** An object that has a case name (a report document gives its data interface its case name). */
public interface CaseNamed {
    String getCaseName();
}
