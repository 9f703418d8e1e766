package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

/** The identified objects of a report. */
public class IdentifiedObjectList extends ArrayList
{
}
