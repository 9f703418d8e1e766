package com.dranetor.reports.saveddata.cache;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.FormulaKind;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldSet;
import com.dranetor.reports.reportdefinition.FieldSetHolder;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SpecialFieldKind;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SqlExpressionField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.saveddata.DataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the layout and entries of a report's saved data: database fields, SQL expressions,
 * recurring, non-recurring and summary formulas, parameters, group, running-total and special
 * fields. Each kind lives in its own LinkedHashMap keyed by field definition, so iteration, and
 * with it the order written to the file, is insertion order. The get...s() methods return the
 * maps' live value views, so later puts and clears show through them.
 */
public class SavedDataCache
{
    /**
     * Constructor.
     *
     * @param readContext The current read context
     */
    public SavedDataCache(ReadContext readContext)
    {
        // The holder is attached to the read context while the shared field set is rebuilt or
        // cleared.
        this.fieldSetHolder = new FieldSetHolderImpl(readContext);
    }

    /**
     * Gets a collection of the constant and dictionary database fields being saved.
     *
     * @return A collection of the constant and dictionary database fields being saved.
     */
    public Collection getDatabaseFields()
    {
        return databaseFields.values();
    }

    /**
     * Removes all the {@link GroupHeaderSection}entries.
     */
    public void clearDatabaseFields()
    {
        databaseFields.clear();
    }

    /**
     * Returns a {@link GroupHeaderSection}corresponding to the given database field.
     *
     * @param field The database field whose corresponding {@link GroupHeaderSection}is desired.
     * @return A {@link GroupHeaderSection}corresponding to the given database field, or
     *         null if it doesn't exist.
     */
    public SavedDataEntry getDatabaseField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(databaseFields.get(field));
    }

    /**
     * Gets the length, in bytes, of the saved record.
     *
     * @return The length, in bytes, of the saved record.
     */
    public int getFixedLength()
    {
        return fixedLength;
    }

    /**
     * Gets the number of saved fields that are memo or blob fields.
     *
     * @return The number of saved fields that are memo or blob fields.
     */
    public int getLongFieldCount()
    {
        return longFieldCount;
    }

    /**
     * Gets a collection of the recurring formula fields being saved.
     *
     * @return A collection of the recurring formula fields being saved.
     */
    public Collection getRecurringFormulas()
    {
        return recurringFormulas.values();
    }

    /**
     * Removes all the {@link FormulaEntry}entries for
     * recurring formulas.
     */
    public void clearRecurringFormulas()
    {
        recurringFormulas.clear();
    }

    /**
     * Returns a {@link FormulaEntry}corresponding to the
     * given recurring formula.
     *
     * @param field The recurring formula whose corresponding
     *            {@link FormulaEntry}is desired.
     * @return A {@link FormulaEntry}corresponding to the
     *         given recurring formula, or null if it doesn't
     *         exist.
     */
    public SavedDataEntry getRecurringFormula(FieldDefinition2 field)
    {
        return (SavedDataEntry)(recurringFormulas.get(field));
    }

    /**
     * Gets the length, in bytes, of all the recurring formula fields being saved.
     *
     * @return The length, in bytes, of all the recurring formula fields being saved.
     */
    public int getRecurringLength()
    {
        return recurringLength;
    }

    /**
     * Gets a collection of the (non-recurring) formula fields being saved.
     *
     * @return A collection of the (non-recurring) formula fields being saved.
     */
    public Collection getFormulas()
    {
        return formulas.values();
    }

    /**
     * Removes all the {@link FormulaEntry}entries for
     * all formulas.
     */
    public void clearFormulas()
    {
        formulas.clear();
    }

    /**
     * Returns a {@link FormulaEntry}corresponding to the
     * given formula.
     *
     * @param field The formula whose corresponding
     *            {@link FormulaEntry}is desired.
     * @return A {@link FormulaEntry}corresponding to the
     *         given formula, or null if it doesn't exist.
     */
    public SavedDataEntry getFormula(FieldDefinition2 field)
    {
        return (SavedDataEntry)(formulas.get(field));
    }

    /**
     * Gets the length, in bytes, of all the formula fields being saved.
     *
     * @return The length, in bytes, of all the formula fields being saved.
     */
    public int getFormulaLength()
    {
        return formulaLength;
    }

    /**
     * Gets a collection of the summary formulas that are saved.
     *
     * @return A collection of the summary formulas that are saved.
     */
    public Collection getSummaryFields()
    {
        return summaryFields.values();
    }

    /**
     * Returns a {@link FormulaEntry}entry for
     * a corresponding field definition, or null if no such entry is found.
     *
     * @param field The field definition
     * @return A {@link FormulaEntry}entry
     *         for a corresponding field definition, or null if
     *         no such entry is found.
     */
    public SavedDataEntry getSummaryField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(summaryFields.get(field));
    }

    /**
     * Removes all summary {@link FormulaEntry}entries.
     */
    public void clearSummaryFields()
    {
        summaryFields.clear();
    }

    /**
     * Gets a collection of the saved SQL expressions.
     *
     * @return A collection of the saved SQL expressions.
     */
    public Collection getSqlExpressions()
    {
        return sqlExpressions.values();
    }

    /**
     * Removes all {@link SqlExpressionEntry}fields.
     */
    public void clearSqlExpressions()
    {
        sqlExpressions.clear();
    }

    /**
     * Gets a {@link SqlExpressionEntry}entry
     * corresponding to a particular {@link SqlExpressionField}.
     *
     * @param field The field definition whose SQL expression is desired
     * @return A {@link SqlExpressionEntry}entry
     *         corresponding to a particular {@link SqlExpressionField}.
     */
    public SavedDataEntry getSqlExpression(FieldDefinition2 field)
    {
        return (SavedDataEntry)(sqlExpressions.get(field));
    }

    /**
     * Gets a collection of {@link SavedDataField}entries for summary fields.
     *
     * @return A collection of {@link SavedDataField}entries for summary fields.
     */
    public Collection getGroupFields()
    {
        return groupFields.values();
    }

    /**
     * Removes all {@link SavedDataField}entries.
     */
    public void clearGroupFields()
    {
        groupFields.clear();
    }

    /**
     * Returns the {@link SavedDataField}corresponding
     * to a {@link SummaryField2}.
     *
     * @param field The {@link SummaryField2}
     * @return The {@link SavedDataField}corresponding
     *         to a given {@link SummaryField2}.
     */
    public SavedDataEntry getGroupField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(groupFields.get(field));
    }

    /**
     * Gets a collection of {@link ExtraFieldEntry}fields.
     *
     * @return A collection of {@link ExtraFieldEntry}fields.
     */
    public Collection getExtraFields()
    {
        return extraFields.values();
    }

    /**
     * Removes all {@link ExtraFieldEntry}fields.
     */
    public void clearExtraFields()
    {
        extraFields.clear();
    }

    /**
     * Returns the {@link ExtraFieldEntry}corresponding
     * to a field definition.
     *
     * @param field The field definition
     * @return The {@link ExtraFieldEntry}corresponding
     *         to a given field definition.
     */
    public SavedDataEntry getExtraField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(extraFields.get(field));
    }

    /**
     * Gets a collection of {@link SpecialFieldEntry}fields.
     *
     * @return A collection of {@link SpecialFieldEntry}fields.
     */
    public Collection getSpecialFields()
    {
        return specialFields.values();
    }

    /**
     * Removes all {@link SpecialFieldEntry}fields.
     */
    public void clearSpecialFields()
    {
        specialFields.clear();
    }

    /**
     * Returns the {@link SpecialFieldEntry}corresponding
     * to a field definition.
     *
     * @param field The field definition
     * @return The {@link SpecialFieldEntry}corresponding
     *         to a given field definition.
     */
    public SavedDataEntry getSpecialField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(specialFields.get(field));
    }

    /**
     * Gets a collection of {@link ParameterEntry}fields.
     *
     * @return A collection of {@link ParameterEntry}fields.
     */
    public Collection getParameterFields()
    {
        return parameterFields.values();
    }

    /**
     * Removes all {@link ParameterEntry}fields.
     */
    public void clearParameterFields()
    {
        parameterFields.clear();
    }

    /**
     * Returns the {@link ParameterEntry}corresponding
     * to a field definition.
     *
     * @param field The field definition
     * @return The {@link ParameterEntry}corresponding
     *         to a given field definition.
     */
    public SavedDataEntry getParameterField(FieldDefinition2 field)
    {
        return (SavedDataEntry)(parameterFields.get(field));
    }

    /**
     * Writes all the constant and dictionary database fields.
     *
     * @param writer The output stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void writeDatabaseFields(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        int i;
        int savedCount = 0;
        for (i = 0, savedCount = 0; i < databaseFields.values().size(); ++i)
        {
            // The entry at position i is taken from a fresh array of the values on each pass; this
            // pass only counts, because the count has to be written before any entry.
            GroupHeaderSection f = (GroupHeaderSection)(databaseFields.values().toArray()[i]);
            if (readContext.includes(f.getKey()))
            {
                ++savedCount;
            }
            else
            {
                // Every database entry is expected to be included in the read context; an excluded
                // one trips this assertion and is left out of both the count and the entries.
                Assert.check(false);
            }
        }
        // Each section sits between an opening and a closing marker; writeAll and readAll must
        // visit the sections in the same order with the same marker pairs.
        writer.writeMarker(11, 1793, 1);

        writer.writeInt(savedCount);
        writer.writeEnd();

        int writeCount = 0;
        for (i = 0; i < databaseFields.values().size(); ++i)
        {
            GroupHeaderSection f = (GroupHeaderSection)(databaseFields.values().toArray()[i]);
            if (readContext.includes(f.getKey()))
            {
                // This must pick exactly the same entries as the counting pass, or the count
                // written above will not match the entries that follow it.
                ++writeCount;
                f.write(writer, readContext);
            }
        }
        Assert.check(writeCount == savedCount);
        writer.writeMarker(12, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all the constant and dictionary database fields.
     *
     * @param reader The input stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void readDatabaseFields(RecordReader reader, ReadContext readContext) throws ReportException
    {
        int savedCount;

        reader.readMarker(11, 1793, 2);
        savedCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < savedCount; ++i)
        {
            // The stored count decides how many entries are read, so it must equal what the writer
            // put out.
            GroupHeaderSection entry = GroupHeaderSection.read(this, reader, readContext);

            databaseFields.put(entry.getKey(), entry);
        }
        reader.readMarker(12, 1793, 2);
        reader.readEnd();
    }

    /**
     * Write the recurring formulas to the file.
     *
     * @param writer The output stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void writeRecurringFormulas(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(13, 1793, 1);

        writer.writeInt(recurringFormulas.size());
        writer.writeEnd();

        for (int i = 0; i < recurringFormulas.size(); ++i)
        {
            FormulaEntry recurringFormulaEntry = (FormulaEntry)(recurringFormulas.values().toArray()[i]);
            recurringFormulaEntry.write(writer, readContext);
        }
        writer.writeMarker(14, 1793, 0);

        writer.writeEnd();
    }

    /**
     * Read the list of recurring formulas from the file.
     *
     * @param reader The input stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void readRecurringFormulas(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(13, 1793, 2);
        int recurringFormulaCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < recurringFormulaCount; ++i)
        {
            FormulaEntry entry = FormulaEntry.read(reader, readContext);

            // An entry whose key cannot be resolved is still read, which moves the stream past it,
            // but it is not stored. The other section readers store every entry as read.
            if (entry.getKey() != null)
                recurringFormulas.put(entry.getKey(), entry);
        }
        reader.readMarker(14, 1793, 2);
        reader.readEnd();
    }

    /**
     * Write the formulas to the file.
     *
     * @param writer The output stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void writeFormulas(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(15, 1793, 1);

        writer.writeInt(formulas.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < formulas.size(); ++i)
        {
            FormulaEntry f = (FormulaEntry)(formulas.values().toArray()[i]);
            f.write(writer, readContext);
        }
        writer.writeMarker(16, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all the formulas.
     *
     * @param reader The input stream
     * @param readContext The current read context
     * @exception ReportException
     */
    private void readFormulas(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(15, 1793, 2);
        int formulaCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < formulaCount; ++i)
        {
            FormulaEntry entry = FormulaEntry.read(reader, readContext);

            formulas.put(entry.getKey(), entry);
        }
        reader.readMarker(16, 1793, 2);
        reader.readEnd();
    }

    /**
     * Writes all of the summary fields.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void writeSummaryFields(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(17, 1793, 1);

        writer.writeInt(summaryFields.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < summaryFields.size(); ++i)
        {
            FormulaEntry f = (FormulaEntry)(summaryFields.values().toArray()[i]);
            f.write(writer, readContext);
        }
        writer.writeMarker(18, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all of the summary fields.
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void readSummaryFields(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(17, 1793, 2);
        int summaryFieldCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < summaryFieldCount; ++i)
        {
            FormulaEntry entry = FormulaEntry.read(reader, readContext);

            summaryFields.put(entry.getKey(), entry);
        }
        reader.readMarker(18, 1793, 2);
        reader.readEnd();
    }

    /**
     * Writes all of the parameter fields.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void writeParameterFields(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(117, 1793, 1);

        writer.writeInt(parameterFields.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < parameterFields.size(); ++i)
        {
            ParameterEntry f = (ParameterEntry)(parameterFields.values().toArray()[i]);
            f.write(writer, readContext);
        }
        writer.writeMarker(118, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all of the parameter fields.
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void readParameterFields(RecordReader reader, ReadContext readContext) throws ReportException
    {
        // The third marker argument differs from the other sections; readParameterFields and
        // readSqlExpressions must keep the values they use here.
        reader.readMarker(117, 1793, 19);
        int parameterFieldCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < parameterFieldCount; ++i)
        {
            ParameterEntry entry = ParameterEntry.read(reader, readContext);

            parameterFields.put(entry.getKey(), entry);
        }
        reader.readMarker(118, 1793, 19);
        reader.readEnd();
    }

    /**
     * Writes all of the summary field entries.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void writeGroupFields(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(19, 1793, 1);

        writer.writeInt(groupFields.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < groupFields.size(); ++i)
        {
            SavedDataField f = (SavedDataField)(groupFields.values().toArray()[i]);
            f.write(writer, readContext);
        }
        // The closing marker for this section is 21, not 20; readGroupFields expects the same
        // value.
        writer.writeMarker(21, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all of the summary field entries.
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void readGroupFields(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(19, 1793, 2);
        int summaryFieldHeaderCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < summaryFieldHeaderCount; ++i)
        {
            SavedDataField entry = SavedDataField.read(reader, readContext);

            groupFields.put(entry.getKey(), entry);
        }
        reader.readMarker(21, 1793, 2);
        reader.readEnd();
    }

    /**
     * Writes all of the special fields.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void writeSpecialFields(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(22, 1793, 1);

        writer.writeInt(specialFields.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < specialFields.size(); ++i)
        {
            SpecialFieldEntry f = (SpecialFieldEntry)(specialFields.values().toArray()[i]);
            f.write(writer, readContext);
        }
        // The closing marker for this section is 24, not 23; readSpecialFields expects the same
        // value.
        writer.writeMarker(24, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads all of the special fields.
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void readSpecialFields(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(22, 1793, 2);
        int specialFormulaCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < specialFormulaCount; ++i)
        {
            SpecialFieldEntry entry = SpecialFieldEntry.read(reader, readContext);
            specialFields.put(entry.getKey(), entry);
        }
        reader.readMarker(24, 1793, 2);
        reader.readEnd();
    }

    /**
     * Writes the SQL Expressions.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void writeSqlExpressions(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        writer.writeMarker(61, 1793, 1);

        writer.writeInt(sqlExpressions.size());
        writer.writeEnd();

        int i;
        for (i = 0; i < sqlExpressions.size(); ++i)
        {
            SqlExpressionEntry s = (SqlExpressionEntry)(sqlExpressions.values().toArray()[i]);
            s.write(writer, readContext);
        }
        writer.writeMarker(62, 1793, 0);

        writer.writeEnd();

    }

    /**
     * Reads the SQL Expressions
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    private void readSqlExpressions(RecordReader reader, ReadContext readContext) throws ReportException
    {
        reader.readMarker(61, 1793, 25);
        int sqlExpressionCount = reader.readInt();
        reader.readEnd();

        int i;
        for (i = 0; i < sqlExpressionCount; ++i)
        {
            SqlExpressionEntry entry = SqlExpressionEntry.read(reader, readContext);
            sqlExpressions.put(entry.getKey(), entry);
        }
        reader.readMarker(62, 1793, 25);
        reader.readEnd();
    }

    /**
     * Writes an individual formula.
     *
     * @param entry The formula to be written
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    public static void writeFormula(FormulaEntry entry, ObjectWriter writer, ReadContext readContext)
        throws ReportException
    {
        entry.write(writer, readContext);
    }

    /**
     * Reads an individual formula.
     *
     * @param f The report formula
     * @param reader The input stream
     * @param readContext The read context
     * @return The formula being read
     * @exception ReportException
     */
    public static FormulaEntry readFormula(ReportFormula f, RecordReader reader, ReadContext readContext)
        throws ReportException
    {
        // The formula is attached only when an entry was actually read.
        FormulaEntry formulaEntry = FormulaEntry.read(reader, readContext);
        if (formulaEntry != null)
        {
            formulaEntry.setFormula(f);
        }
        return (formulaEntry);
    }

    /**
     * Reads the individual pieces that make up the saved data.
     *
     * @param reader The input stream
     * @param readContext The read context
     * @exception ReportException
     */
    public void readAll(RecordReader reader, ReadContext readContext) throws ReportException
    {
        // The sections are read in exactly the order writeAll writes them, because each reader
        // expects its own opening marker next in the stream.
        readDatabaseFields(reader, readContext);
        readRecurringFormulas(reader, readContext);
        readFormulas(reader, readContext);
        readSummaryFields(reader, readContext);
        readParameterFields(reader, readContext);
        readGroupFields(reader, readContext);
        readSpecialFields(reader, readContext);
        readSqlExpressions(reader, readContext);
    }

    /**
     * Writes out the individual pieces that make up the saved data.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    public void writeAll(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        // Changing this order changes the file layout, and readAll must then be changed to match.
        writeDatabaseFields(writer, readContext);
        writeRecurringFormulas(writer, readContext);
        writeFormulas(writer, readContext);
        writeSummaryFields(writer, readContext);
        writeParameterFields(writer, readContext);
        writeGroupFields(writer, readContext);
        writeSpecialFields(writer, readContext);
        writeSqlExpressions(writer, readContext);
    }

    /**
     * Reads the header section of the saved data.
     *
     * @param reader The input stream
     * @param version The record version
     * @return The number of total database fields
     * @exception ReportException
     */
    public int readHeader(RecordReader reader, int version) throws ReportException
    {
        // The first value is always written as 0 by writeHeader and writeHeaderLegacy. It is only
        // checked by assertion and then replaced by the next read.
        int savedFieldCount = reader.readInt();
        Assert.check(savedFieldCount == 0, "The number of constant database fields is > 0.");
        savedFieldCount = reader.readInt();
        // Of the counts, only the long field count is kept; the others come back from the lengths
        // of the section lists.
        longFieldCount = reader.readInt();
        // The formula field count is skipped; the formulas are read as a list.
        reader.readInt();
        // Same thing for recurring formula fields.
        reader.readInt();
        // And the number of summary fields.
        reader.readInt();
        // And the number of special fields.
        reader.readInt();
        // And the total database fields count
        int totalDatabaseFieldCount = reader.readInt();
        // From record version 1794 on, the five lengths are read as words; older records hold them
        // as four-byte ints. In both cases the first and last of the five values are skipped.
        if (version >= 1794)
        {
            reader.readWord();
            this.fixedLength = reader.readWord();
            this.formulaLength = reader.readWord();
            this.recurringLength = reader.readWord();
            reader.readWord(); // special field length
        }
        else
        {
            // On older reports, the lengths are written as four bytes.
            reader.readInt();
            this.fixedLength = reader.readInt();
            this.formulaLength = reader.readInt();
            this.recurringLength = reader.readInt();
            reader.readInt(); // special field length.
        }
        // The caller gets the total database field count, because this object does not store it.
        return totalDatabaseFieldCount;
    }

    /**
     * Writes the header of the saved data.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @param totalDatabaseFieldCount The total number of database fields
     * @exception ReportException
     */
    public void writeHeader(ObjectWriter writer, ReadContext readContext, int totalDatabaseFieldCount)
        throws ReportException
    {
        int savedFieldCount = 0;
        int longFieldCount = 0;

        // This counts every field in the read context, not only those saved. Fields with a null
        // value or of string type count as long fields.
        int fieldCount = readContext.fieldCount();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition field = readContext.getField(i);
            if ((field.isNullValue()) || (field.isStringType()))
            {
                longFieldCount++;
            }
            else
            {
                savedFieldCount++;
            }
        }

        // This is the leading zero that readHeader checks. The eight ints that follow, and then
        // the five lengths as words, are in the order readHeader reads them from version 1794 on.
        writer.writeInt(0); // Number of constant database fields.
        writer.writeInt(savedFieldCount);
        writer.writeInt(longFieldCount);
        writer.writeInt(formulas.size());
        writer.writeInt(recurringFormulas.size());
        writer.writeInt(summaryFields.size());
        writer.writeInt(specialFields.size());
        writer.writeInt(totalDatabaseFieldCount);

        writer.writeWord(0); // blank value for long fields.
        writer.writeWord(fixedLength);
        writer.writeWord(formulaLength);
        writer.writeWord(recurringLength);
        writer.writeWord(0); // special field length

    }

    /**
     * Writes the header without the summary field count and the total database field count.
     *
     * @param writer The output stream
     * @param readContext The read context
     * @exception ReportException
     */
    public void writeHeaderLegacy(ObjectWriter writer, ReadContext readContext) throws ReportException
    {
        // The legacy layout has six ints instead of eight. It has no summary count and no total
        // database field count, so readHeader does not read it.
        int savedFieldCount = 0;
        int longFieldCount = 0;

        int fieldCount = readContext.fieldCount();
        for (int i = 0; i < fieldCount; ++i)
        {
            DatabaseFieldDefinition field = readContext.getField(i);
            if ((field.isNullValue()) || (field.isStringType()))
            {
                longFieldCount++;
            }
            else
            {
                savedFieldCount++;
            }
        }

        writer.writeInt(0); // Number of constant database fields.
        writer.writeInt(savedFieldCount);
        writer.writeInt(longFieldCount);
        writer.writeInt(formulas.size());
        writer.writeInt(recurringFormulas.size());
        writer.writeInt(specialFields.size());
        writer.writeByte(0); // blank value for long fields.
        writer.writeByte(fixedLength);
        writer.writeByte(formulaLength);
        writer.writeByte(recurringLength);
        writer.writeByte(0); // special field length
    }

    /**
     * Writes the number of SQL expressions.
     *
     * @param writer The output stream
     * @exception ReportException
     */
    public void writeSqlExpressionCount(ObjectWriter writer) throws ReportException
    {
        writer.writeInt(sqlExpressions.size());
    }

    /**
     * Creates a new database field entry for the given field definition.
     *
     * @param field The database field to be saved
     * @param bytes The number of bytes
     * @return A {@link GroupHeaderSection}for the
     *         given database field.
     */
    private SavedDataEntry createDatabaseField(DatabaseFieldDefinition field, int bytes)
    {
        // The entry receives the number of database entries that existed before it, so within
        // computeLayout the first entry gets 0, the next 1, and so on.
        SavedDataEntry dbField = new GroupHeaderSection(this, field, databaseFields.size(), bytes);
        databaseFields.put(field, dbField);
        return dbField;
    }

    /**
     * Creates a new {@link FormulaEntry}for a particular
     * recurring formula.
     *
     * @param formula The recurring formula
     * @param offset The current offset
     * @return A {@link FormulaEntry class}for the given
     *         recurring formula
     */
    public SavedDataEntry createFormula(ReportFormula formula, int offset)
    {
        // The new entry is always of the recurring kind, with the number of recurring formulas
        // that existed before it as its index.
        SavedDataEntry savedFormula = new FormulaEntry(formula, offset, recurringFormulas.size(), FormulaKind.RECURRING);
        recurringFormulas.put(formula, savedFormula);
        return savedFormula;
    }

    /**
     * Creates a {@link SavedDataField}entry for a
     * {@link SummaryField2}.
     *
     * @param field The {@link SummaryField2}
     * @return A {@link SavedDataField}entry for the field.
     */
    public SavedDataEntry createGroupField(SummaryField2 field)
    {
        SavedDataEntry entry = new SavedDataField(field);
        groupFields.put(field, entry);
        return (entry);
    }

    /**
     * Creates an {@link ExtraFieldEntry}for a running total field.
     *
     * @param field The running total field
     * @return A {@link ExtraFieldEntry}for the running total field.
     */
    public SavedDataEntry createExtraField(RunningTotalField field)
    {
        SavedDataEntry entry = new ExtraFieldEntry(field);
        extraFields.put(field, entry);
        return (entry);
    }

    /**
     * Builds the database field and SQL expression entries and computes the fixed record length.
     *
     * @param reportContext The current report context.
     */
    public void computeLayout(ReportDefinitionView reportContext)
    {
        // Only the database and SQL expression entries are rebuilt here; formulas, summaries,
        // parameters, groups and special fields are left alone.
        resetDatabaseFields(reportContext.getFormatProperties());
        fixedLength = 0;
        longFieldCount = 0;
        sqlExpressions.clear();

        // First collect the database fields.
        List savedFieldList = new ArrayList();
        ReadContext readContext = reportContext.getFormatProperties();
        int i;
        DatabaseFieldDefinition field;
        int fieldCount = readContext.fieldCount();
        for (i = 0; i < fieldCount; ++i)
        {
            field = readContext.getField(i);
            if (reportContext.isIncluded(field))
            {
                SavedDataEntry entry = createDatabaseField(field, 0);
                // constant fields get an entry but no place in the record
                if (field.isDerived() == false)
                {
                    // A derived field stays out of savedFieldList, so it never gets a place in the
                    // record and fixedLength does not grow for it.
                    savedFieldList.add(entry);
                }
            }
        }
        // now, proceed with SQL expression fields
        int sqlExpressionCount = readContext.sqlExpressionCount();
        for (i = 0; i < sqlExpressionCount; ++i)
        {
            SqlExpressionField sef = readContext.getSqlExpressionField(i);
            Assert.check(!sef.isDerived(), "Field definition is unexpectedly a constant field, " + "not a SQL Expression field.");
            Assert.check(!sef.isNullValue(), "Field definition is unexpectedly a memo field, " + "not a SQL Expression field.");
            Assert.check(!sef.isStringType(), "Field definition is unexpectedly a blob field, " + "not a SQL Expression field.");
            if (reportContext.isIncluded(sef))
            {
                // The index and offset start at 0 and are set in the layout loop below. SQL
                // expressions share the record with the database fields and come after them.
                SqlExpressionEntry entry = new SqlExpressionEntry(sef, 0, 0, sef.getSqlExpression());
                sqlExpressions.put(sef, entry);
                savedFieldList.add(entry);
            }
        }
        // There is one null bit per saved field, rounded up plus a spare byte: 3 fields give 3/8+1
        // = 1 byte, 8 fields give 2 bytes. Field offsets therefore start after the bitmask.
        fixedLength = savedFieldList.size() / 8 + 1; // null bitmasks.
        int index = 0;
        for (Iterator iter = savedFieldList.iterator(); iter.hasNext();)
        {
            SavedDataEntry savedField = (SavedDataEntry)iter.next();
            FieldDefinition2 savedKey = savedField.getKey();
            int len;
            if ((savedKey.isNullValue()) || (savedKey.isStringType()))
            {
                // A long field takes 4 bytes in the fixed record instead of its value.
                len = 4;
                longFieldCount++;
            }
            else
            {
                len = savedKey.getSizeInBytes();
            }
            // Only a string may exceed 512 bytes; it is cut to 512 in the record.
            if (len > 512)
            {
                Assert.check(savedKey.getValue() == ValueType.STRING,
                                "Expected field type to be a string. Instead, field type is a " + savedKey.getValue());
                len = 512;
            }
            // one extra byte per field
            len++;

            // The index counts only the fields placed in the record, so it can differ from the
            // index given when the entry was created. For example, fields of 4 and 8 bytes with a
            // 1-byte bitmask get offsets 1 and 6, and the running length reaches 15.
            savedField.setIndex(index);
            savedField.setOffset(fixedLength);
            index++;
            fixedLength += len;
        }
        // Four more bytes close the record, so the example above ends with fixedLength 19.
        fixedLength += 4;
    }

    /**
     * Constructs and adds the special fields used in this report.
     *
     * @param reportContext The current report context.
     */
    public void addSpecialFields(ReportDefinitionView reportContext)
    {
        // The map is cleared first, so the special field indexes restart at 0 and follow the
        // FIELD_1 to FIELD_13 order below.
        specialFields.clear();
        addSpecialField(reportContext, SpecialFieldKind.FIELD_1);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_2);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_3);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_4);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_5);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_6);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_7);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_8);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_9);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_10);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_11);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_12);
        addSpecialField(reportContext, SpecialFieldKind.FIELD_13);
    }

    /**
     * Adds a special field to be saved.
     *
     * @param readContext The current report context to search using
     * @param kind The special field type
     */
    private void addSpecialField(ReportDefinitionView readContext, final SpecialFieldKind kind)
    {
        SpecialFieldEntry entry;
        SpecialVarField specialField = readContext.getFormatProperties().getSpecialField(kind);
        if (specialField == null)
        {
            // Every one of the thirteen special field kinds must be present in the format
            // properties; a missing one aborts the whole addSpecialFields call.
            throw new IllegalArgumentException();
        }
        // The third argument is the number of special entries before this one.
        entry = new SpecialFieldEntry(specialField, 0, specialFields.size());
        specialFields.put(specialField, entry);
    }

    /**
     * Factory-like method for subclasses to easily create the correct
     * SavedDataEntry subclass.
     *
     * @param field The field definition whose saved data entry is desired.
     * @param index The index or length of field
     * @param offset The current offset
     * @return A {@link SavedDataEntry}for a given field
     *         definition.
     */
    public SavedDataEntry createField(FieldDefinition2 field, int index, int offset)
    {
        // The first matching type test wins, so the order of the tests matters for any class that
        // passes more than one. A field of any other type gets a plain SavedDataEntry.
        SavedDataEntry rc = null;
        if (field instanceof DatabaseFieldDefinition)
        {
            rc = new GroupHeaderSection(this, (DatabaseFieldDefinition)field, index, offset);
        }
        else if (field instanceof ReportFormula)
        {
            rc = new FormulaEntry((ReportFormula)field, index, offset, field.getSummaryKind());
        }
        else if (field instanceof SummaryField2)
        {
            rc = new SavedDataField((SummaryField2)field);
        }
        else if (field instanceof RunningTotalField)
        {
            rc = new ExtraFieldEntry((RunningTotalField)field);
        }
        else if (field instanceof SpecialVarField)
        {
            rc = new SpecialFieldEntry((SpecialVarField)field, index, offset);
        }
        else if (field instanceof SqlExpressionField)
        {
            rc = new SqlExpressionEntry((SqlExpressionField)field, index, offset,
                                        ((SqlExpressionField)field).getSqlExpression());
        }
        else
        {
            rc = new SavedDataEntry(field, index, offset);
        }
        return rc;
    }

    /**
     * Sorts the formulas in dependency order.
     *
     * @param dataSource The data source
     */
    public void sortFormulas(DataSource dataSource)
    {
        // Each map is sorted separately. sortFormula only follows operands whose owner matches the
        // formula's owner.
        sortFormulaMap(dataSource, formulas);
        sortFormulaMap(dataSource, recurringFormulas);
    }

    /**
     * Sorts all items in a saved formula map in dependency order.
     *
     * @param dataSource The data source
     * @param map The set to be sorted
     */
    private void sortFormulaMap(DataSource dataSource, Map map)
    {
        List newVector = new ArrayList();
        // This is the map's live value view: sortFormula removes entries from the map through it.
        // That is what makes the size shrink and the loop end.
        Collection oldVector = map.values();
        while (oldVector.size() > 0)
        {
            FormulaEntry entry = (FormulaEntry)oldVector.iterator().next();
            ReportFormula f = (ReportFormula)entry.getKey();
            sortFormula(dataSource, f, oldVector, newVector);
        }
        // The map is refilled in dependency order. Because it is a LinkedHashMap, later iteration
        // and writing follow that order. Entries that sortFormula did not add are dropped from the
        // map.
        map.clear();
        for (int i = 0; i < newVector.size(); i++)
        {
            FormulaEntry entry = (FormulaEntry)newVector.get(i);
            map.put(entry.getKey(), entry);
        }
    }

    /**
     * Puts items in dependency order, operands before the formulas that use them.
     *
     * @param dataSource The data source
     * @param f The report formula
     * @param oldVector The current set which is being sorted from
     * @param newVector The new set being built for the sorted list.
     */
    public void sortFormula(DataSource dataSource, ReportFormula f, Collection oldVector, Collection newVector)
    {
        FormulaEntry entry = null;
        Iterator entryIter = oldVector.iterator();
        while (entryIter.hasNext())
        {
            FormulaEntry e = (FormulaEntry)entryIter.next();

            if (f.equals(e.getKey()))
            {
                // The entry is removed before its operands are visited. A formula that reaches
                // itself through its operands therefore finds no entry and returns, instead of
                // recursing forever.
                entryIter.remove();
                entry = e;
                break;
            }
        }

        // Has this entry already been analyzed?
        if (entry == null)
        {
            // The entry is null when the formula was already placed or is not in this collection
            // at all.
            return;
        }

        // push the operands first.
        Set operands = f.getFormulaInfo().getOperandFields();
        Iterator operandIter = operands.iterator();
        while (operandIter.hasNext())
        {
            FieldDefinition2 operand = (FieldDefinition2)operandIter.next();
            if ((operand instanceof ReportFormula) &&
                dataSource.getOwner((ReportFormula)operand) == dataSource.getOwner(f))
            {
                sortFormula(dataSource, (ReportFormula)operand, oldVector, newVector);
            }
        }

        // A constant formula that is evaluated early is removed but never added, so it leaves the
        // map. An early non-constant formula is kept with recalculation off.
        if (dataSource.isEvaluatedEarly(f))
        {
            // only non-constant formulas are kept, with recalculation turned off.
            if (f.isConstantFormula() == false)
            {
                newVector.add(entry);
                entry.setRecalculate(false);
            }
        }
        else
        {
            newVector.add(entry);
        }
    }

    /**
     * Sets the recurring record length, adding 4 bytes for each tagged field.
     *
     * @param formulaRecordLength The formula record length
     * @param taggedFieldCount The number of tagged fields
     */
    public void setRecurringLength(int formulaRecordLength, int taggedFieldCount)
    {
        int recurringRecordLength = 4;
        // The result is the aligned formula record length plus 4 bytes per tagged field. If
        // alignLength gives 16 and there are 3 tagged fields, the length is 28. addFormula relies
        // on this having been called, because it asserts that a recurring length is above 0.
        recurringRecordLength = CommonUtil.alignLength(formulaRecordLength);
        recurringLength = recurringRecordLength + taggedFieldCount * 4;
    }

    /**
     * Sets the non-recurring formula record length.
     *
     * @param formulaRecordLength The new formula record length
     */
    public void setFormulaLength(int formulaRecordLength)
    {
        formulaLength = CommonUtil.alignLength(formulaRecordLength);
    }

    /**
     * Adds a formula to be saved and accounts for its length.
     *
     * @param formula The field definition
     * @param summaryMode The summary kind
     */
    public void addFormula(ReportFormula formula, FormulaKind summaryMode)
    {
        Assert.check(formula != null, "Formula field definition argument is null.");
        // A formula of any other kind is ignored and gets no entry.
        if (formula.isReportFormula() || formula.isGroupOrder() || formula.isGroupName() ||
            formula.isRunningTotalCondition() || formula.isTopNValue() || formula.isGroupSortOrder())
        {
            int offset = 0;
            int index = 0;

            // A new formula is placed at the current end of its record, so formulas are packed in
            // the order they are added. Summary kinds keep offset 0 and index 0.
            if (summaryMode == FormulaKind.RECURRING)
            {
                Assert.check(recurringLength > 0, "Recurring formula record length is 0.");
                offset = recurringLength;
                index = recurringFormulas.size();
            }
            else if (summaryMode == FormulaKind.FORMULA)
            {
                offset = formulaLength;
                index = formulas.size();
            }

            FormulaEntry entry = new FormulaEntry(formula, offset, index, summaryMode);

            //	summarize the length of the data.
            int len = formula.getSizeInBytes();
            if (summaryMode == FormulaKind.RECURRING)
            {
                // Only recurring string values are cut to 512 bytes. A non-recurring formula adds
                // its full size.
                if (formula.getValue() == ValueType.STRING && len > 512)
                {
                    len = 512;
                }
                recurringLength += len;
                recurringFormulas.put(formula, entry);
            }
            else if (summaryMode == FormulaKind.FORMULA)
            {
                formulaLength += len;
                formulas.put(formula, entry);
            }
            else
            {
                // Summary formulas get an entry but add nothing to either record length.
                summaryFields.put(formula, entry);
            }
        }
    }

    /**
     * Removes all the {@link GroupHeaderSection}entries.
     *
     * @param readContext The read context
     */
    private void resetDatabaseFields(ReadContext readContext)
    {
        databaseFields.clear();
    }

    /**
     * Resets a saved data.
     *
     * @param readContext The read context
     */
    public void reset(ReadContext readContext)
    {
        // This empties every map and zeroes all four lengths, then clears the shared field set
        // through the holder.
        fixedLength = 0;
        longFieldCount = 0;
        recurringLength = 0;
        formulaLength = 0;
        resetDatabaseFields(readContext);
        sqlExpressions.clear();
        formulas.clear();
        recurringFormulas.clear();
        summaryFields.clear();
        parameterFields.clear();
        groupFields.clear();
        extraFields.clear();
        specialFields.clear();
        clearSharedFields(readContext);
    }

    /**
     * Rebuilds the holder's field set from the saved database and group fields.
     *
     * @param readContext The read context
     */
    public void updateFieldSet(ReadContext readContext)
    {
        readContext.attach(fieldSetHolder);
        // The new set is built separately and then copied over the holder's set, which is cleared
        // first. Fields from both database and group entries are included.
        FieldSet discoveredFieldSet = new FieldSet(readContext);
        for (int i = 0; i < databaseFields.values().size(); i++)
        {
            GroupHeaderSection db = (GroupHeaderSection)databaseFields.values().toArray()[i];
            discoveredFieldSet.add(db.getKey());
        }
        for (int i = 0; i < groupFields.values().size(); i++)
        {
            SavedDataField db = (SavedDataField)groupFields.values().toArray()[i];
            discoveredFieldSet.add(db.getKey());
        }
        FieldSet fieldSet = fieldSetHolder.getFieldSet();
        fieldSet.clear();
        fieldSet.addAll(discoveredFieldSet);
        readContext.detach(fieldSetHolder);
    }

    /**
     * Attaches the field set holder and clears its field set.
     *
     * @param readContext The read context
     */
    private void clearSharedFields(ReadContext readContext)
    {
        readContext.attach(fieldSetHolder);
        fieldSetHolder.getFieldSet().clear();
    }

    /**
     * Guarantees the min lengths.
     */
    public void ensureMinimums()
    {
        // The fixed record is at least 4 bytes and the formula record at least 1 byte, even when
        // nothing is saved in it.
        if (fixedLength < 4)
        {
            fixedLength = 4;
        }
        if (formulaLength == 0)
        {
            formulaLength = 1;
        }
    }

    /**
     * Applies new offsets to the formulas and sets the formula record length.
     *
     * @param offsets The new set of offsets, indexed by formula index
     * @param length The total length of the record
     */
    public void applyLengths(int[] offsets, int length)
    {
        // With null offsets, only the record length changes.
        if (offsets != null)
        {
            int offsetsLen = offsets.length;
            Collection formulaTree = formulas.values();
            for (Iterator iter = formulaTree.iterator(); iter.hasNext();)
            {
                FormulaEntry formula = (FormulaEntry)iter.next();
                int index = formula.getIndex();
                // Offsets are looked up by formula index. A formula whose index is past the end of
                // the array keeps its offset, and so does one whose new offset is 0 or negative.
                if (index >= offsetsLen)
                {
                    continue;
                }
                if (offsets[index] > 0)
                {
                    formula.setOffset(offsets[index]);
                }
            }
        }
        // The length is taken as given; it is not aligned the way setFormulaLength aligns it.
        this.formulaLength = length;
    }

    /**
     * Map of all {@link SavedDataEntry objects}for
     * database fields. This is both for constant and dictionary fields.
     */
    private Map databaseFields = new LinkedHashMap();
    /**
     * This is the byte length of the fixed record: the null bitmask, the fields, and 4 trailing
     * bytes, as computed by computeLayout or read by readHeader.
     */
    private int fixedLength = 0;
    /**
     * This is the number of saved fields stored as 4-byte long references instead of values.
     */
    private int longFieldCount = 0;
    /**
     * Map containing {@link SavedDataEntry entries}for recurring formulas.
     */
    private Map recurringFormulas = new LinkedHashMap();
    /**
     * This is the next free offset in the recurring record. addFormula asserts that it is above 0
     * before placing a recurring formula.
     */
    private int recurringLength = 0;
    /**
     * Map of {@link SavedDataEntry entries}for non-recurring formulas.
     */
    private Map formulas = new LinkedHashMap();
    /**
     * This is the next free offset in the non-recurring formula record; applyLengths can replace
     * it.
     */
    private int formulaLength = 0;
    /**
     * Map of {@link FormulaEntry entries}for summary formulas.
     */
    private Map summaryFields = new LinkedHashMap();
    /**
     * SQL expression entries are rebuilt by computeLayout, which also gives them record offsets
     * after the database fields.
     */
    private Map sqlExpressions = new LinkedHashMap();
    /**
     * Special field entries are filled by addSpecialFields in FIELD_1 to FIELD_13 order.
     */
    private Map specialFields = new LinkedHashMap();
    /**
     * Map of {@link SavedDataEntry entries}for parameter
     * fields.
     */
    private Map parameterFields = new LinkedHashMap();
    /**
     * Map of entries for {@link SummaryField2} fields.
     */
    private Map groupFields = new LinkedHashMap();
    /**
     * Map of {@link SavedDataEntry entries}for running
     * total fields.
     */
    private Map extraFields = new LinkedHashMap();
    /**
     * Field set holder
     */
    private FieldSetHolder fieldSetHolder;
}
