package com.dranetor.reports.totaller.crosstab;


public class GridLocation {

	public Object grid;

	public Object offset;
}
