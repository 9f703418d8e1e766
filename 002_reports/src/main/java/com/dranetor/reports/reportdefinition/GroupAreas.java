/*
 * An empty public class: it declares no fields, constructors or methods.
 */
package com.dranetor.reports.reportdefinition;

public class GroupAreas
{
}
