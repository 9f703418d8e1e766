package com.dranetor.reports.reportdefinition;

/**
 * What a walk over fields, formulas and report objects collects and follows (dependency sets,
 * fields in use, formulas to compile). A new context walks everything a dependency set needs:
 * it is recursive, follows dependencies and subreports, includes operands, summaries, running
 * totals and hidden fields; formulas, references, hyperlinks and SQL expressions are asked for.
 */
public class TraversalContext
{
    public boolean recursive = true;
    public boolean visitChildren = true;
    public boolean evaluateMembers = false;
    public boolean followDependencies = true;
    public boolean followReferences = false;
    public boolean followSubreports = true;
    public boolean includeRoot = true;
    public boolean skipIndirect = true;
    public boolean includeAll = false;
    public boolean includeAllKinds = false;
    public boolean includeOperands = true;
    public boolean includeFormulas = false;
    public boolean includeFormulaFields = false;
    public boolean includeNestedFormulas = false;
    public boolean includeSummaries = true;
    public boolean includeRunningTotals = true;
    public boolean includeSqlExpressions = false;
    public boolean includeHyperlinks = false;
    public boolean includeHidden = true;
    public boolean includeUnreferenced = false;
    public boolean includeSections = false;
    /** Only summary totals are collected (FieldDefinition2.buildDependencies). */
    public boolean isRestricted = false;
}
