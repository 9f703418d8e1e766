package com.dranetor.reports.formatter.formatter.objectformatter;

/** A formatted object that gives the mouse cursor shown over the section holding it (a drillable subreport). */
public interface CursorSource {
}
