/*
 * Extends the shared field entry with a formula's evaluation kind or summary kind and a
 * recalculate flag. Only the flag is written after the base field, index and offset, so read()
 * restores those and the flag but leaves both kinds null.
 */
package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.common.FormulaKind;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.common.SummaryKind;

/**
 * The saved-data entry of a formula: where its value lies, when it is evaluated (FormulaKind) and
 * whether it must be calculated again rather than read from the saved record.
 */
public class FormulaEntry extends SavedDataEntry
{
	/**
	 * Set only by the first constructor; it stays null for summary entries and for entries read
	 * back.
	 */
	private FormulaKind kind;
	private SummaryKind summaryKind;
	private boolean recalculate;

	public FormulaEntry(ReportFormula formula, int index, int offset, FormulaKind kind)
	{
		super(formula, index, offset);
		this.kind = kind;
	}

	/**
	 * In the summary form kind stays null, so getKind returns null for these entries.
	 */
	public FormulaEntry(ReportFormula formula, int index, int offset, SummaryKind summaryKind)
	{
		super(formula, index, offset);
		this.summaryKind = summaryKind;
	}

	public void setFormula(ReportFormula formula)
	{
		// The formula is kept in the base key, so getKey and the field written by write() follow
		// this change.
		this.key = formula;
	}

	public ReportFormula getFormula()
	{
		return (ReportFormula) key;
	}

	public FormulaKind getKind()
	{
		return kind;
	}

	public SummaryKind getSummaryKind()
	{
		return summaryKind;
	}

	public boolean isRecalculate()
	{
		return recalculate;
	}

	public void setRecalculate(boolean recalculate)
	{
		this.recalculate = recalculate;
	}

	public void write(ObjectWriter writer, ReadContext readContext) throws ReportException
	{
		super.write(writer, readContext);
		writer.writeBoolean(recalculate);
	}

	public static FormulaEntry read(RecordReader reader, ReadContext readContext) throws ReportException
	{
		// The cast picks the FormulaKind constructor, since a bare null would match both overloads
		// and not compile.
		FormulaEntry entry = new FormulaEntry(null, 0, 0, (FormulaKind) null);
		entry.readEntry(reader, readContext);
		// Must come after readEntry, matching write(), which puts the flag after the base field,
		// index and offset.
		entry.recalculate = reader.readBoolean();
		return entry;
	}
}
