package com.dranetor.reports.formatter.formatter.objectformatter;
// TEMPHARVEST
public class GridContinuation extends Boundary { GridContinuation() { super(0); } }
