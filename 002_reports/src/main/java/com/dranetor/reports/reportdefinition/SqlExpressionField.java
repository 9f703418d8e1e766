package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.collections.ObjectList;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.queryengine.ExpressionInfo;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryField;
import com.dranetor.reports.queryengine.QueryTable;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * SqlExpressionField.
 *
 * Represents a SQL expression field in a report definition.  SQL expressions are
 * strings of SQL text.
 */
public class SqlExpressionField extends FieldDefinition2
{
    // public constants
    public static final char PREFIX = '%';


    //
    // constructors
    //

    /**
     * Construct private FieldDefinition object. Used by the read ()
     * method.
     * @param fieldManager Associated field manager object.
     */
    private SqlExpressionField(FieldManagerBase fieldManager)
    {
        super(fieldManager);
    }


    /**
     * Construct a SQL expression field.
     * @param  fieldManager  data definition for this field
     * @param  name name of this field.
     */
    SqlExpressionField(FieldManagerBase fieldManager, String name)
    {
        super(fieldManager);
        this.name = name;
    }


    //
    // methods
    //

    /**
     * Prepares this SQL expression for deletion - removes all dependencies.
     */
    void clearState ()
    {
        // Dependencies are detached first so the fields this one depends on drop it before the
        // base state is cleared.
        clearDependents ();
        super.clearState ();
    }

    public FieldReference getID ()
    {
        return FieldReferences.createSqlExpressionRef (this.name);
    }

    public boolean isSqlField()
    {
        return true;
    }

    public boolean isSqlBased()
    {
        return true;
    }


    public boolean isDatabaseBased()
    {
        return true;
    }


    /**
     * Returns the SQL expression.
     */
    public String getSqlExpression()
    {
        return this.sqlExpression;
    }


    /**
     * Sets the SQL expression.  The field is invalidated if the expression changes
     * (compared ignoring case).
     * @param expr the SQL expression to store.
     */
    void setSqlExpression(String expr)
    {
        // Rules: null to null is no change. Any value to null stores null and invalidates, since
        // equalsIgnoreCase(null) is false. A change in case only, such as "a" to "A", is ignored
        // and keeps the old text.
        if (this.sqlExpression == null)
        {
            if (expr != null)
            {
                this.sqlExpression = expr;
                invalidate();
            }
            // else - no change.
        }
        else
        {
            // The new expr is different from the current expr.
            if (!this.sqlExpression.equalsIgnoreCase(expr))
            {
                this.sqlExpression = expr;
                invalidate();
            }
            // else - no change.
        }
    }


    // Returns the raw or internal name of this field.
    String getRawName ()
    {
        // Example: a field named Total gives "%Total".
        return new StringBuffer().append (PREFIX).append (this.name).toString ();
    }


    /**
     * Returns the base unqualified name of this field (without the type prefix).
     */
    public String getBaseName ()
    {
        return getShortName ();
    }


    public String getAltNameOrName ()
    {
        return super.getNameWithoutPrefix (PREFIX);
    }


    /**
     * Returns true if the field is up to date, false if the field needs to
     * be re-resolved.
     */
    public boolean isUpToDate()
    {
        return upToDate;
    }


    /**
     * Tells this field that it is out of date.
     */
    void invalidate()
    {
        this.upToDate = false;
    }


	/**
	 * Collects the dependencies of this FieldDefinition in the traversal.
	 */
    public void buildDependencies (Set tgts, TraversalContext ctxt)
        throws DependencyException
    {
        try
        {
			// Check for cyclical dependencies.
            if (resolving)
                reportCircularDependency ();

            resolving = true;

            super.buildDependencies(tgts, ctxt);
			// Also collect the dependencies of the fields this expression depends on.
			if (ctxt.recursive )
			{
				for(Iterator iter = this.dependents.iterator(); iter.hasNext(); )
				{
                    FieldDefinition2.collectFieldDependencies ((FieldDefinition2)iter.next(), tgts, ctxt);
				}
			}
        }
        finally
        {
            resolving = false;
        }
    }


    /**
     * Registers this field as a dependent of each field in the given set.
     * @param newDependents fields that this field will depend on.
     */
    void detachFrom (Set newDependents)
    {
        Iterator iter = newDependents.iterator ();
        // Registers this field with each field in the set through addDependent; this field's own
        // dependents set is not touched here.
        while (iter.hasNext ())
            ((FieldDefinition2)iter.next ()).addDependent (this);
    }



    /**
     * Removes this field as a dependent of each field in the given set.
     * @param deps fields that this field no longer depends on.
     */
    void detachAll (Set deps)
    {
        Iterator iter = deps.iterator ();
        while (iter.hasNext ())
            ((FieldDefinition2)iter.next ()).removeDependent (this);
    }


    /**
     * This method gets called by any dependent field to notify it that an event has occurred.
     */
    public void onEvent(Object source, ChangeEvent event, Object data)
    {
        super.onEvent (source, event, data);

        ChangeEvent ev = event;
        CommonUtil.Assert.check(source instanceof FieldDefinition2);

        FieldDefinition2 fieldDef = (FieldDefinition2) source;
        // For event kind 2 the source is dropped from the dependencies on both sides, and the
        // field is marked out of date so the next resolveFields rebuilds them.
        if (ev.getKind() == 2)
        {
            // Remove this dependency in case defs are moved such that they are
            // no longer dependencies.
            while (dependents.contains (fieldDef))
            {
                dependents.remove(fieldDef);
                fieldDef.removeDependent (this);
            }
            this.upToDate = false;
        }
        else
        {
            // Events from fields this one does not depend on are ignored.
            if (dependents.contains (fieldDef))
            {
                // While loading, resolveFields would return early anyway, so the field is only
                // marked stale and listeners are told.
                if (this.dataDefinition.reportDefinition.isLoading ())
                {
                    this.upToDate = false;
                    notifyChanged ();
                }
                else
                {
                    this.upToDate = false;
                    try
                    {
                        resolveFields ();
                    }
                    catch (FormulaEvaluationException e)
                    {
                        // On failure the field stays out of date, because upToDate is set only at
                        // the end of a successful resolveFields.
                        CommonUtil.Assert.check (false);
                    }
                    notifyChanged ();
                }
            }
        }
    }

    /**
     * This method is called to force resolution of this SQL expression to
     * valid dependents.
     * @throws FormulaEvaluationException if unable to resolve this SQL
     *   expression.
     */
    public void resolveFields()
    throws FormulaEvaluationException
    {
        // if the expression is already resolved, just return
        if (isUpToDate())
            return;

        try
        {
            final ReportDefinition rpt = (ReportDefinition)dataDefinition.getReportDefinition();

            // Returns without setting upToDate, so the field is resolved on a later call once
            // loading ends.
            if (rpt.isLoading ())
                return;

            final DataInterface dataIntf = rpt.getDataInterface();

            final List aliasList = dataIntf.getTables (false);
            List fieldList = new ArrayList();

            List tableAliases = new ArrayList();
            List validFields = new ArrayList();
            // fieldList and tableAliases are parallel: entry i of each describes the same table
            // field. A name present in two tables appears twice, and findFieldName takes the
            // first.
            for (int i = 0; i < aliasList.size(); i++)
            {
                final QueryTable tbl = (QueryTable) aliasList.get (i);
                CommonUtil.Assert.check (tbl != null);
                final String qualifiedTableName = tbl.getAlias ();
                final List fldList = tbl.getFields();
                final int numTblFields = fldList.size();
                for (int j = 0; j < numTblFields; j++)
                {
                    final QueryField fldRef = (QueryField) fldList.get(j);
                    fieldList.add(fldRef.getName ());
                    tableAliases.add(qualifiedTableName);
                }
            }

            if (this.sqlExpression != null)
            {
                // A null expression yields no fields, so the dependency set stays empty.
                parseSql(this.sqlExpression, fieldList, tableAliases, validFields);
            }

            Set deps = new HashSet();
            for (int i=0; i<validFields.size(); i++)
            {
                String fieldName = (String) validFields.get(i);
                FieldManager fm = (FieldManager)this.dataDefinition;
                FieldDefinition2 def = fm.findByName (fieldName);
                deps.add(def);
            }

            final ExpressionInfo info = dataIntf.describeSqlExpression (this.sqlExpression, deps);

            // Update the ValueType and ValueSize.
            setValueType (resolveValueType (info.valueType, true));
            setSizeInBytes (resolveValueSize (info.valueType, info.size, true));
            // Dependencies are registered only for a field the report uses. Otherwise the computed
            // set is discarded, though type and size are still updated and the field is marked up
            // to date.
            if (rpt.isInUse (this))
            {
                replaceDependents (deps);
            }
            this.upToDate = true;
        }
        catch (DataInterfaceException e)
        {
            ErrorLog.log (e);
            throw new FormulaEvaluationException(e);
        }
        catch (QueryEngineException e)
        {
            ErrorLog.log (e);
            throw new FormulaEvaluationException(e);
        }
    }


    // Returns the alias of the table that holds the given field name, or an
    // empty string if the field is not in the given field list.
    private static String findFieldName(List aliasList, List fieldList, String fieldName)
    {
        // Lookup ignores case and the first match wins. Example: with fields Qty and qty in tables
        // A and B, "QTY" returns "A". An empty result means not found.
        CommonUtil.Assert.check (fieldList.size () == aliasList.size (),
                                  "Failed Assert: fieldList.size () == aliasList.size()");
        int i=0;
        for (; i<fieldList.size(); i++)
        {
            if (((String)fieldList.get(i)).equalsIgnoreCase(fieldName))
                return (String)aliasList.get(i);
        }
        return "";
    }


    /**
     * Parse the SQL expression and collect the table fields that it uses.
     *
     * @param sqlExpression     the SQL expression to parse.
     * @param fieldList         the names of the available table fields.
     * @param aliasList         the table alias of each entry in fieldList.
     * @param validFieldNames <em>Output</em> parameter that will receive field names of the format
     *                        table_alias.field_name.
     *
     * @throws FormulaEvaluationException if unable to parse this SQL expression for fields.
     */
    void parseSql(
                 String sqlExpression,
                 List fieldList,
                 List aliasList,
                 List validFieldNames)
        throws FormulaEvaluationException
    {
        // Collapse whitespace, blank out string literals, and mark spaces inside
        // delimited identifiers with blankChar.
        StringBuffer sql = new StringBuffer(sqlExpression);
        // blankChar stands in for spaces inside delimited names so the split below keeps them
        // whole; it is turned back into a space afterwards.
        char blankChar = (char)8;

        // 1 while inside a delimited identifier, 0 otherwise.
        int state;

        int sqlLength = sql.length();
        int index = 0;
        char currentChar;

        if (index < sqlLength)
        {
            currentChar = sql.charAt(index);
        }
        else
        {
            currentChar = (char)0;
        }

        // sqlLength counts characters not yet scanned; the loop also stops when index passes the
        // end of the buffer.
        while (sqlLength > 0)
        {
            switch (currentChar)
            {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    // Collapse a run of whitespace to its last character.
                    while (index + 1 < sql.length () && (sql.charAt (index + 1) == ' ' || sql.charAt (index + 1) == '\t'
                            || sql.charAt (index + 1) == '\r' || sql.charAt (index + 1) == '\n'))
                    {
                        // Deleting at index shifts the next character in, so a run of blanks
                        // shrinks to its last character, which the step at the bottom of the loop
                        // skips.
                        sql.deleteCharAt (index);
                        sqlLength--;
                    }
                    break;

                case '\'':
                    // Blank out the opening quote.
                    sql.setCharAt(index, ' ');

                    // Ensure that we are not approaching the end of the string, due to a missing quote.
                    if (--sqlLength <= 0)
                    {
                        throw new FormulaEvaluationException (ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }

                    // Every character of the literal becomes a space, so text inside quotes never
                    // matches a field name. A literal left open blanks everything to the end of
                    // the text.
                    for (index++; index < sql.length (); index++)
                    {
                        currentChar = sql.charAt(index);

                        // Check if we've reached the end of the string, indicated by a single quote.
                        if (currentChar == '\'')
                        {
                            // Two single quotes in a row are an escaped quote; otherwise the
                            // quote ends the string.
                            if (index + 1 >= sql.length ())
                            {
                                sql.setCharAt (index, ' ');
                                break;
                            }

                            if (sql.charAt (index + 1) != '\'')
                            {
                                sql.setCharAt (index, ' ');
                                break;
                            }

                            // This is an escaped single quote.  Overwrite both characters.
                            sql.setCharAt (index, ' ');
                            // Both quotes of '' are blanked and the scan steps past the second, so
                            // 'it''s' stays one literal.
                            sql.setCharAt (index + 1, ' ');
                            index++;
                            sqlLength--;
                        }
                        else
                        {
                            sql.setCharAt (index, ' ');
                        }
                        sqlLength--;
                    }
                    break;

                case '"':
                case '`':
                case '[':
                case ']':
                    // A delimiter as the last character cannot be closed and throws
                    // FormulaEvaluationException.
                    if (--sqlLength <= 0)
                    {
                        throw new FormulaEvaluationException (ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                    }

                    // Any of the four delimiter characters ends the name, not only the matching
                    // one.
                    for (index =index+1; index < sql.length (); index++)
                    {
                        currentChar = sql.charAt(index);
                        // Check if we've reached the end of the field name delimiter
                        if (currentChar == '`' || currentChar == '[' || currentChar == ']' || currentChar == '"')
                            break;

                        // Ensure that we are not approaching the end of the string, due to a missing field delimiter.
                        if (--sqlLength <= 0)
                        {
                            throw new FormulaEvaluationException (ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                        }
                        else
                        {
                            // Mark spaces inside the delimiters so the name is not split.
                            if (currentChar == ' ')
                            {
                                sql.setCharAt(index, blankChar);
                            }
                        }
                    }
                    break;
            } //switch

            // Steps past the current character; after a literal or a delimited name, index is on
            // its closing character, so this moves beyond it.
            sqlLength--;
            index++;

            if (index >= sql.length ())
                break;

            currentChar = sql.charAt (index);
        }

        // Replace operators, parentheses and line breaks outside delimited identifiers with spaces.
        state = 0;
        for (int i = 0; i < sql.length(); i++)
        {
            if (sql.charAt(i) == '`' || sql.charAt(i) == '[' || sql.charAt(i) == ']' || sql.charAt(i) == '"')
            {
                // state flips on each delimiter character, so "[Net-Price]" keeps its '-' and
                // stays one token while "Qty*2" becomes "Qty 2". '.' is never replaced, so
                // "table.field" stays whole.
                state = state == 0 ? 1 : 0;
            }
            else if (sql.charAt(i) == '%' || sql.charAt(i) == '*' || sql.charAt(i) == '{' || sql.charAt(i) == '}' ||
                     sql.charAt(i) == '(' || sql.charAt(i) == ')' || sql.charAt(i) == '-' || sql.charAt(i) == '+' ||
                     sql.charAt(i) == '/' || sql.charAt(i) == '\r' || sql.charAt(i) == '\n' || sql.charAt(i) == '\t' ||
                     sql.charAt(i) == '=' || sql.charAt(i) == '>' || sql.charAt(i) == '<' || sql.charAt(i) == ',')
            {
                if (state == 0)
                {
                    sql.setCharAt(i, ' ');
                }
            }
        }

        //
        // Build a list of qualified (e.g., table.field) field names.
        //

        final String[] separator = { " " };
        final String[] subSeparator = { "`", "\"", "[", "]" };

        // Tokens are split on single spaces; numbers, keywords and unknown names are dropped later
        // because findFieldName finds no table for them.
        String[] subStrings = StringUtil.split (sql.toString (), separator[0]);
        for (int i = 0; i < subStrings.length; i++)
        {
            if (subStrings[i].equals (separator[0]) == false)
            {
                String fieldName = subStrings[i].replace (blankChar, ' ').trim();

                // Remove the identifier delimiters.
                for (int k = 0; k < subSeparator.length; k++)
                    fieldName = StringUtil.replace (fieldName, subSeparator[k], "");

                // Find the table that this field belongs to.
                int iDotIndex= fieldName.indexOf ('.');
                // Example: "Qty" found in table Orders adds "Orders.Qty"; the alias takes the
                // casing of the table list and the field keeps the casing typed.
                if (iDotIndex == -1)
                {
                    String alias = findFieldName(aliasList, fieldList, fieldName);
                    if (alias.length() != 0)
                    {
                        validFieldNames.add (alias + "." + fieldName);
                    }
                }
                else
                {
                    // Only the part after the first dot is looked up as the field name.
                    final String expFieldName = fieldName.substring(iDotIndex + 1);
                    String internalAlias = findFieldName(aliasList, fieldList, expFieldName);
                    // A qualified name whose field part matches no table field is dropped
                    // silently; one whose field exists but whose table matches no alias throws.
                    if (internalAlias.length() != 0)
                    {
                        final String externalTableName = fieldName.substring(0, iDotIndex);
                        // If the field's own table matches, that alias is used; otherwise the
                        // first alias equal to the typed table name is used.
                        if (externalTableName.equalsIgnoreCase(internalAlias))
                        {
                            validFieldNames.add(internalAlias + "." + expFieldName);
                            continue;
                        }
                        else
                        {
                            // Search the alias list, to see if the external table name matches a table alias in that list.
                            boolean match = false;

                            for (int j=0; j<aliasList.size(); j++)
                            {
                                String tbl = (String)aliasList.get(j);
                                if (externalTableName.equalsIgnoreCase(tbl))
                                {
                                    validFieldNames.add (tbl + "." + expFieldName);
                                    match = true;
                                    break;
                                }
                            }
                            // If the field's table name matches no table alias, throw exception
                            if (!match)
                            {
                                throw new FormulaEvaluationException (ReportDefinitionResources.getFactory(), "FailedToCompileSqlExpression");
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Obtains the dependencies of this SQL field - a set of FieldDefinitions.
     * @return the dependencies of this SQL field - a set of FieldDefinitions.
     */
    public Set getDependents ()
    {
        // The live set is returned; changes made through it alter this field's dependencies
        // without any detach or attach.
        return this.dependents;
    }


    /**
     * Sets the dependencies of this field.
     * @param deps the new dependencies.  Their contents are copied into this field's set.
     */
        void replaceDependents(Set deps)
    {
        // Detach from the old dependencies, then attach to the new ones.
        detachAll(this.dependents);
        // Old links are removed before new ones are added, so a field in both sets ends up
        // registered. detachAll must run before clear, since it iterates the current set.
        detachFrom(deps);

        this.dependents.clear();
        // The contents are copied, so later changes to deps do not reach this field.
        this.dependents.addAll(deps);
    }


    /**
     * Clears the list of dependencies of this SQL expression field.
     */
    void clearDependents ()
    {
        detachAll (this.dependents);
        this.dependents.clear();
        // Cleared dependencies leave the field out of date until resolveFields runs again.
        invalidate();
    }


    void writeFields (ObjectWriter writer)
            throws ReportException, SerializationException
    {
        writer.writeRecordHeader (129, 1792, 4);
        super.writeFields(writer);

        writer.writeString (this.sqlExpression);
        writer.writeBoolean (this.upToDate);
        // The count precedes the references; readContent reads in this same order: expression,
        // flag, count, references.
        writer.writeInt (this.dependents.size ());

        for (Iterator it = this.dependents.iterator (); it.hasNext ();)
        {
            ((FieldManager)this.dataDefinition).writeFieldReference ((FieldDefinition2)it.next (), writer);
        }

        writer.endRecord ();
    }


    void writeTo (ObjectWriter writer)
        throws ReportException, SerializationException
    {
        super.writeTo(writer);
	    writer.writeString (this.name);
        writer.writeString (this.sqlExpression);
    }


    void readContent (RecordReader reader, List refs)
            throws ReportException, SerializationException
    {
        reader.readRecordHeader (129, 1792, 101);
        super.readFields(reader);

        this.sqlExpression = reader.readString();
        this.upToDate = reader.readBoolean();
        // References are only collected here; resolveFieldRefs turns them into dependencies later.
        readDependencyRefs(reader, refs);

        reader.endRecord();
    }


    public static SqlExpressionField read(RecordReader reader, FieldManagerBase fd, List refs)
            throws ReportException, SerializationException
    {
        final SqlExpressionField fdx = new SqlExpressionField(fd);
        fdx.readContent(reader, refs);
        return fdx;
    }


    /**
     * Reads the dependency field references from a record reader into the given list.
     * @param reader the reader to read from.
     * @param refs receives the field references read.
     */
    void readDependencyRefs(RecordReader reader, List refs)
            throws ReportException, SerializationException
    {
        // Read the number of unresolved fields.
        final int numReadFields = reader.readInt ();
        final FieldManager fm = (FieldManager)getDataDefinition ();
        CommonUtil.Assert.check (fm != null);
        for (int i = 0; i < numReadFields; i++)
        {
            // this is passed as the parent that resolveFieldRefs later checks on each reference.
            ((ReportObjectFactory)fm).readFieldReferences (refs, reader, this);
        }
    }


    /**
     * Resolves the field references read for this field into dependencies.
     */
    void bindFieldRefs (List refs)
        throws ReportException, SerializationException
    {
        final Set deps = new HashSet ();

        final FieldManager fm = (FieldManager)getDataDefinition ();
        CommonUtil.Assert.check (fm != null);

        for (int i = 0, size = refs.size (); i < size; i++)
        {
            final FieldReference2 ldRef = (FieldReference2)refs.get (i);
            CommonUtil.Assert.check (ldRef.parentField != null && this == ldRef.parentField, "Failed Assert: ldRef.parentFieldDef != null && this == fieldRef.parentFieldDef");

            Object dep = null;
            // References whose index equals maxFieldSize add no dependency.
            if (ldRef.fieldIndex != maxFieldSize)
            {
                final FieldDefinition2 dependency = fm.getFieldAt (ldRef.fieldKind, ldRef.fieldIndex);
                // An index with no field behind it makes the whole load fail.
                if (dependency == null)
                {
                    throw new ReportException (ReportDefinitionResources.getFactory (), "InvalidSqlExprFieldDefIndex");
                }
                deps.add (dependency);
            }
        }
        // Go resolve.
        replaceDependents (deps);
    }


    /**
     * Returns whether this field definition has valid data.
     */
    public boolean hasValidData ()
    {
        return this.dataDefinition.getReportDefinition ().getDataStatus ().isValid ();
    }


    //
    // data members
    //
        private boolean upToDate;
    /**
     * Guards buildDependencies against cycles; true only while that call runs.
     */
    private boolean resolving;

    // The SQL expression that defines this field.
    private String sqlExpression;

    // The fields that this field depends on.
    private Set dependents = new HashSet ();

    // The names callers use for the members above.

    public String getExpressionText()
    {
        return getSqlExpression();
    }

    void setExpressionText(String expr)
    {
        setSqlExpression(expr);
    }

    // --- formulas ---

    /** The name without the '%' prefix. */
    public String getShortName()
    {
        return this.name;
    }

    /** Reached again while its own dependencies are being collected: a circular dependency. */
    void reportCircularDependency() throws DependencyException
    {
        throw new DependencyException(this);
    }

    /** Worked out by the report rather than read from the database. */
    public boolean isDerived()
    {
        return !isDatabaseBased();
    }

    /** Drops the fields it depends on (it is being removed). */
    void releaseCode()
    {
        clearDependents();
    }
}
