package com.dranetor.reports.reportdefinition;

import java.util.LinkedHashSet;

/** A set of report objects in the order they were added. */
public class ObjectSet extends LinkedHashSet
{
}
