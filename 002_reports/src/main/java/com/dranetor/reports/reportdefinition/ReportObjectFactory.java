/*
 * Resolves, creates, removes, prunes and serializes the report's field definitions, working on the
 * per-kind lists and name maps held by FieldManagerBase. Text specs such as "{@Name}", "GroupName
 * ({Table.Field})" or "Sum ({Table.Field}, {Table.Group})" go through lookupField, and resolving a
 * database name may register a new field taken from the data definition. On disk a field is a kind
 * code plus an index into that kind's list, and getFieldOfKind turns the pair back into the field,
 * so list order at write time and read time must agree. Removal takes a field out of its list and
 * map and calls releaseCode; pruning keeps protected or still referenced fields.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ValueException;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.FieldLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryFieldInfo;
import com.dranetor.reports.queryengine.RecordField;
import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.dranetor.reports.reportdefinition.events.CaseValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The base class for the field model
 */
class ReportObjectFactory extends FieldManagerBase
{
    /**
     * The FieldInfo logger identifier.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");

    /**
     * Prefix of a group name field spec.
     */
    private static final String GROUP_NAME_PREFIX = "GroupName";
    
    /**
     * List of subreport links.
     */
    private List subreportLinks = new ArrayList();

    /**
     * List of running totals.
     */
    private List runningTotals = new ArrayList();

    /**
     * List of sql expressions.
     */
    private List sqlExpressions = new ArrayList();
    
    /**
     * The group field format.
     */
    private OlapGridSummaryFieldFormat groupFieldDefinitions;

    /**
     * Listeners whose field set makes its fields count as referenced in collectReferencedFields,
     * when the set is active and owned by this factory. addFieldListener and removeFieldListener
     * ignore null, and the list may hold the same listener twice.
     */
    private List fieldListeners = new ArrayList();

    /**
     * Only hands the data interface to the base class; the special variable fields are added by
     * init (or initialize), which loadFieldManager does not call.
     */
    public ReportObjectFactory(DataInterface dataInterface)
    {
       super(dataInterface);
    }

    /**
     * Initializes the object.
     */
    public void init()
    {
       // getOrCreateSpecialVariable reuses an existing field of a type, so calling init a second
       // time adds no further special variables.
       addSpecialFields();
    }

    /**
     * Interprets the given name as a field spec.
     */
    public FieldDefinition2 lookupFieldByName(String name)
    {
        // A null name is an error here, while findFieldByFormulaForm returns null for a null text
        // before it reaches lookupField.
        if (name == null)
        {
            throw new NullPointerException();
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("FieldManager.decodeFieldSpec() called for name \'" + name + "\'.");
        }

        // if there's no name, then return null
        if (name.length() == 0)
        {
            // This check must stay ahead of parseFieldSpec, which reads the first character and
            // would throw StringIndexOutOfBoundsException on an empty string.
            return null;
        }

        // Create a new field definition from the name.
        return parseFieldSpec(name);
    }

    public FieldDefinition2 lookupField(String name)
    {
        // The plain spec is tried first. Text such as "GroupName (...)" or "Sum (...)" falls to
        // the database branch of parseFieldSpec, and only when that lookup throws
        // ReportDefinitionException and yields null are the group name parser and then the summary
        // parser tried.
        FieldDefinition2 field = lookupFieldByName(name);
        if (field == null)
        {
            field = parseGroupName(name);
            if (field == null)
            {
                field = parseSummaryField(name);
            }
        }
        return field;
    }

    /**
     * Parse field spec and return non-group-name field. It does not parse
     * group name field.
     */
    private FieldDefinition2 parseFieldSpec(String spec)
    {
        // Is this field spec enclosed in curley braces?
        if (spec.length() > 2 &&
                spec.charAt(0) == '{' && spec.charAt(spec.length() - 1) == '}')
        {
            // Braces are stripped only when something sits between them, e.g. "{@Total}" becomes
            // "@Total" and then the formula lookup for "Total"; "{}" is kept as it is and goes on
            // to the database lookup.
            spec = spec.substring(1, spec.length() - 1);
        }
        
        // The first character picks the field kind and is removed before the lookup: '@' formula,
        // '#' running total, '?' parameter, '%' SQL expression. Anything else, such as
        // "Orders.Amount", is taken as a database field name.
        switch(spec.charAt(0))
        {
            case '@':
                return getFormulaFieldByName(spec.substring(1));
            case '#':
                return getRunningTotalFieldByName(spec.substring(1));
            case '?':
                return getParameterFieldByName(spec.substring(1));
            case '%':
                return getSqlExpressionFieldByName(spec.substring(1));
            default:
                try
                {
                    // This branch can register a new database field as a side effect of parsing
                    // when the data definition knows the name; a name it cannot resolve gives null
                    // rather than an exception.
                    return addDatabaseFieldByName(spec);
                }
                catch (ReportDefinitionException e)
                {
                    return null;
                }
        }
    }
    
    /**
     * Parse group name field.
     * 
     * @param name 
     * @return group name field, null if not a group name.
     */
    private GroupNameField2 parseGroupName(String name)
    {
        // The prefix test ignores case, so "groupname(...)" matches too, and a name no longer than
        // the prefix is not a group name. Example: "GroupName ({Orders.Region}, "x")" becomes
        // "({Orders.Region}, "x")", loses its parentheses, and the comma then splits it into the
        // field spec and the quoted condition.
        if (name.length() > GROUP_NAME_PREFIX.length()
                && name.substring(0, GROUP_NAME_PREFIX.length())
                        .equalsIgnoreCase(GROUP_NAME_PREFIX))
        {
            name = name.substring(GROUP_NAME_PREFIX.length()).trim();
            // Is this field spec enclosed in parenthesis?
            if (name.length() > 2
                    && name.charAt(0) == '(' && name.charAt(name.length() - 1) == ')')
            {
                name = name.substring(1, name.length() - 1);
            }

            // find condition field
            StringTokenizer st = new StringTokenizer(name, ",");
            // Only the first comma-separated token is taken as the field; without one, or when it
            // does not parse, the text is not a group name.
            FieldDefinition2 field = null;
            if (st.hasMoreTokens())
            {
                field = parseFieldSpec(st.nextToken().trim());
            }
            if (field == null)
            { return null; }

            // find condition
            int condition = -1;
            // Non-database fields keep condition -1. Database fields start at 0, and only
            // string-like or boolean types read a named condition from the second token, whose
            // index ConditionNames resolves for that value type.
            if (field.isDatabaseField())
            {
                ValueType type = ((DatabaseFieldDefinition) field).getValueType();
                boolean stringType = type == ValueType.STRING || type == ValueType.TEXT
                        || type == ValueType.VARCHAR || type == ValueType.BOOLEAN;

                // allow default value
                condition = 0;
                if (stringType && st.hasMoreTokens())
                {
                    // Quotes are removed only around a non-empty text, so a token of just two
                    // quote characters is passed on unchanged.
                    String cond = st.nextToken().trim();
                    // strip quotes if there are any
                    if (cond.length() > 2 && cond.charAt(0) == '\"'
                            && cond.charAt(cond.length() - 1) == '\"')
                    {
                        cond = cond.substring(1, cond.length() - 1);
                    }
                    condition = ConditionNames.indexOfCondition(cond, type);
                }
            }

            // The group is matched by its field and condition; when the report has no such group
            // the text is not a group name, and lookupField goes on to the summary parser.
            SectionLayout.GroupAreaPair groupLayout = reportDefinition.findGroupLayout(field, condition);
            if (groupLayout == null)
            {
                return null; // default behavior
            }
            // The lookup uses the report group type and the layout's field index.
            return findGroupNameField(GroupType.reportGroup, groupLayout
                    .getGroupIndex());
        }
        return null;
    }
    
    /**
     * Parse a summary field. May have to parse a group name field.
     */
    private SummaryField2 parseSummaryField(String name)
    {
        // Summary field has the following format:
        // {Sum ({Orders.Order Amount}, {Orders.Customer})}
        // {Average {#SummaryField1}, 12 }
        StringTokenizer st = new StringTokenizer(name, "() \t");

        // Set when the operation name carries the PercentOf prefix; it allows the outer-group
        // option below and the final check against the outer group level.
        boolean percentOfType = false;

        // The N of operations with codes 14, 15, 16 and 18, read from a leading number before the
        // first comma; it stays 0 for the others.
        int nthValue = 0;
        FieldDefinition2 f1 = null;
        FieldDefinition2 f2 = null;
        // Summaries without a trailing group field fall back to the report's default layout.
        SectionLayout groupLayout = reportDefinition.getDefaultLayout();
        // Group level of the outer group of a percentage summary; it stays 0 unless a field spec
        // in the options sets it.
        int outterGroupLevel = 0;
        if (st.hasMoreTokens())
        {
            SummaryOperation type;
            try
            {                
                // Passing delimiters to nextToken replaces the tokenizer's delimiter set for every
                // later call, which this method relies on at each step. Here "( {" lets a leading
                // '{' be skipped, so "{Sum ({Orders.Amount})}" yields "Sum".
                String typeStr = st.nextToken("( {").trim();
                
                // A "PercentOf" prefix marks a percentage summary; the
                // operation name follows it.
                String PERCENTOF = "PercentOf";
                // The prefix may appear anywhere in the token and everything after it is the
                // operation name, so "PercentOfSum" gives percentOfType true and "Sum".
                if(typeStr.indexOf(PERCENTOF)> -1){
                    percentOfType = true;
                    typeStr = typeStr
                        .substring(typeStr.indexOf(PERCENTOF)
                            + PERCENTOF.length());
                }
                
                type = SummaryOperation.fromString(typeStr);
            }
            catch (IndexOutOfBoundsException ex)
            {
                // Only an IndexOutOfBoundsException is mapped to "not a summary"; any other
                // exception from reading or converting the operation name reaches the caller.
                return null;
            }

            // Is this a type of summary that gets a second parameter
            if (st.hasMoreTokens() && (type.getCode() == 15
                    || type.getCode() == 16
                    || type.getCode() == 18
                    || type.getCode() == 14))
            {
                // Get the second parameter
                String param2 = st.nextToken().trim();
                // Find the comma
                if (param2.indexOf(",") < 0)
                {
                    // The leading parameter must be a number followed by a comma. With the
                    // delimiters still "( {", the text "Op (5, {Orders.Amount})" gives the token
                    // "5," and nthValue 5.
                    return null; // default behavior
                }
                String number = param2.substring(0, param2.indexOf(","));

                if (number == null)
                {
                    return null; // default behavior
                }
                try
                {
                    nthValue = Integer.parseInt(number);

                }
                catch (NumberFormatException ex)
                {
                    // A non-numeric prefix such as "x," makes the whole text not a summary, rather
                    // than an N of 0.
                    return null; // default behavior
                }
            }

            // Get first field parameter, even if there is a second field
            // parameter. Treat the rest like field specs.
            // NOTE: This rest will fail if there is a curve brace in the
            // field name. . . the lexer does not tell us about the braces.
            if (st.hasMoreTokens())
            {
                // {Sum {Orders.Order Amount}}
                String token = st.nextToken("}").trim();
                
                // watch out for spaces between group and opening curly brace
                // {Sum ({Orders.Order Amount} , A)}
                if (token.startsWith("(") || token.startsWith("{"))
                {
                    // With "}" as delimiter the token runs up to the first closing brace, e.g. "
                    // ({Orders.Amount" trimmed to "({Orders.Amount"; everything through the first
                    // '{' is cut and the braces are put back, giving
                    // parseFieldSpec("{Orders.Amount}").
                    token = token.substring(token.indexOf('{') + 1);
                }
                
                f1 = parseFieldSpec("{" + token + "}");

                if (f1 == null)
                {
                    // The summarized field must resolve, otherwise the text is not a summary; this
                    // parse may already have added a database field even when a later step rejects
                    // the summary.
                    return null;
                }

                // Get second field parameter, if applicable.
                if (st.hasMoreTokens() && (type.getCode() == 10
                        || type.getCode() == 11
                        || type.getCode() == 12))
                {
                    // Operations with codes 10, 11 and 12 take a second field. Its token starts
                    // after the previous closing brace, e.g. ", {Orders.Weight" becomes
                    // "Orders.Weight".
                    String token2 = st.nextToken("}").trim();
                    if (token2.startsWith(","))
                    {
                        token2 = token2.substring(token2.indexOf('{') + 1);
                    }
                    f2 = parseFieldSpec("{" + token2 + "}");
                    if (f2 == null)
                    {
                        return null; // default behavior
                    }
                }

                // Skip over the field list.
                if (st.hasMoreTokens())
                {
                    // Switching to "{" consumes the separator text up to the next opening brace,
                    // such as "}, " in "... {Orders.Amount}, {Orders.Region})"; whatever follows
                    // names the group.
                    st.nextToken("{");

                    if (st.hasMoreTokens())
                    {
                        // A trailing field spec names the group the summary belongs to; if no
                        // group of the report matches it, the summary is rejected instead of
                        // falling back to the default layout.
                        groupLayout = parseValueToken(st);
                        if (groupLayout == null)
                        {
                            return null; // default behavior
                        }
                    }
                }

                // Get the options for summary field algorithm
                SummaryField.OrderType orderType = SummaryField.OrderType.ASCENDING;

                // Options are read only for a layout with suppress-blank set; any other layout
                // keeps ASCENDING and an outer level of 0. The text up to the next ')' is the
                // option string.
                if (groupLayout.isSuppressBlank())
                {
                    String across = "across hierarchy";
                    // OK, so we have suppress blank, now check for order type
                    String options = st.nextToken(")");
                    // If the options contain "{", a field spec follows and
                    // we need to grab the entire thing.
                    if (options.indexOf("{") >= 0 && st.hasMoreTokens())
                    {
                        // When the options hold a field spec, the pieces up to the next '}' and
                        // then the next ')' are appended, so that spec and what follows it stay in
                        // one string.
                        StringBuffer optb = new StringBuffer(options);
                        optb.append(st.nextToken("}"));
                        optb.append(st.nextToken(")"));
                        options = optb.toString();
                    }
                    if (options.length() > 0)
                    {
                        // The option tokenizer starts with the default whitespace delimiters; the
                        // nextToken calls below switch them as needed.
                        StringTokenizer opt = new StringTokenizer(options.toString());
                        // Look for the across hierarchy anywhere.
                        if (options.indexOf("{") >= 0)
                        {
                            // A field spec in the options names the outer group and is accepted
                            // only for percentage summaries; any other summary carrying one is
                            // rejected.
                            if(percentOfType){
                                opt.nextToken("{");
                                if (!opt.hasMoreTokens())
                                {
                                    return null; // default behavior
                                }
                                // The outer group is resolved the same way as the summary's own
                                // group, and its level becomes the bound checked below.
                                SectionLayout outterLayout = parseValueToken(opt);
                                if (outterLayout == null)
                                {
                                    return null; // default behavior
                                }
                                outterGroupLevel = outterLayout.getGroupLevel();
                                if (opt.hasMoreTokens())
                                {
                                    // After the group spec, the text between quotes is the order
                                    // option; only "across hierarchy", compared without case,
                                    // selects DESCENDING.
                                    String orderText = opt.nextToken("\"");
                                    if (opt.hasMoreTokens())
                                    {
                                        orderText = opt.nextToken().trim();
                                        if (orderText.equalsIgnoreCase(across))
                                        {
                                            orderType = SummaryField.OrderType.DESCENDING;
                                        }
                                    }
                                }
                            }
                            else
                            {                                
                                return null;
                            }
                        }
                        else
                        {
                            // Without a field spec, a quoted option needs two distinct quote
                            // characters: ", "Across Hierarchy"" selects DESCENDING, while a
                            // single stray quote leaves ASCENDING.
                            int firstQuote = options.indexOf("\"");
                            int lastQuote = options.lastIndexOf("\"");
                            if (firstQuote >= 0 && lastQuote >= 0
                                    && firstQuote != lastQuote)
                            {
                                opt.nextToken("\"");
                                if (opt.hasMoreTokens())
                                {
                                    String orderText = opt.nextToken().trim();
                                    if (orderText.equalsIgnoreCase(across))
                                    {
                                        orderType = SummaryField.OrderType.DESCENDING;
                                    }
                                }
                            }
                        }
                    }
                }
                
                // A percentage summary is rejected when its group level is lower than the outer
                // group level, e.g. level 1 with outer level 2; equal levels pass.
                if (percentOfType && groupLayout.getGroupLevel() < outterGroupLevel)
                {
                    // the outter group should be a nested child or itself
                    return null;
                }

                // We're done. Build the summary
                return getOrAddSummaryFieldForArea(groupLayout, f1, type, f2,
                        nthValue, orderType, outterGroupLevel, percentOfType);
            }
            // An operation name with nothing after it is not a summary.
            return null;
        }
        // Could not parse summary field
        return null;
    }
    
    /**
     * Parse field value condition.
     */
    private SectionLayout parseValueToken(StringTokenizer st)
    {
        FieldDefinition2 field = null;
        int condition = -1;
        if (st.hasMoreTokens())
        {
            // Reads up to the next '}'; a leading '{' is dropped and both braces are added back
            // for parseFieldSpec, so "{Orders.Region" becomes "{Orders.Region}".
            String token = st.nextToken("}").trim();
            if(token.startsWith("{"))
            {
                token = token.substring(token.indexOf('{') + 1);
            }
            field = parseFieldSpec("{" + token + "}");
            if (field == null)
            {
                return null;
            }                                
            
            // found the condition
            ValueType type = field.getValueType();
            // Only text types read a named condition, from the next quoted token; boolean fields
            // use condition 0, and all other types keep -1.
            if (type == ValueType.TEXT
                    || type == ValueType.VARCHAR
                    || type == ValueType.STRING)
            {
                // condition must be in the next token
                st.nextToken("\"");
                if (st.hasMoreTokens())
                {
                    String cond = st.nextToken().trim();
                    try
                    {
                        // A name ConditionNames does not know, shown by a negative index or an
                        // IllegalArgumentException, leaves the condition at -1, so the group is
                        // looked up without a condition.
                        int tempCondition = ConditionNames.indexOfCondition(cond, type);
                        if (tempCondition >= 0)
                        {
                            condition = tempCondition;
                        }
                    }
                    catch (IllegalArgumentException t) // devious user input
                    {
                        condition = -1; // no group condition
                    }
                }
            }
            else if (type == ValueType.BOOLEAN)
            {
                condition = 0;
            }

            // A null result means no group of the report uses this field and condition; both
            // callers treat that as a failed parse.
            return reportDefinition.findGroupLayout(field, condition);
        }
        return null;
    }

    /**
     * Get group name field for a specific condition evaluator. If group name field has
     * not been created, this method will create one.
     * 
     * @param type -
     *            condition evaluator type of the group name field.
     */
    public GroupNameField2 getOrCreateSpecialField(GroupType type, int condition)
    {
        // One group name field is kept per type and condition pair; a second request returns the
        // field the first one created.
        GroupNameField2 nameField = findGroupNameField(type, condition);
        if (nameField == null)
        {
            nameField = new GroupNameField2(this, type, condition);
            groupNameFields.add(nameField);
        }
        return nameField;
    }

    /**
     * Adds a database field definition. If one already exists, return that.
     */
    public DatabaseFieldDefinition getOrAddDatabaseField(RecordField fillInfo,
            boolean addFieldToDataInterfaceLookup)
    {
        // The key is the lower-cased full name, so "Orders.Amount" and "ORDERS.AMOUNT" share one
        // definition.
        String key = fillInfo.getFullName().toLowerCase();

        DatabaseFieldDefinition fieldDef = (DatabaseFieldDefinition)databaseFieldsByName.get(key);
        if (fieldDef != null)
        {
            return fieldDef;
        }
        else if (!addFieldToDataInterfaceLookup)
        {
            // With the flag false this is a lookup only: a miss returns null and nothing is
            // created, which removeDatabaseField and replaceDatabaseField rely on.
            return null;
        }
    
        // Create a new database field and add it.
        fieldDef = new DatabaseFieldDefinition(this, dataDefinition, fillInfo);
        // The definition loads its query data before it becomes visible in the list and the name
        // map.
        fieldDef.loadFromQuery();
        
        // Appending makes the new field's index equal to the old list size; that position is what
        // getFieldIndex and the serializers use.
        databaseFields.add(fieldDef);
        databaseFieldsByName.put(key, fieldDef);
        return fieldDef;
    }

    /**
     * Get a database field by passing in only its name
     * @throws ReportDefinitionException 
     */
    public DatabaseFieldDefinition addDatabaseFieldByName(String name)
            throws ReportDefinitionException
    {
        if (name == null)
        {
            throw new NullPointerException();
        }

        // The cache is tried with the caller's name first; on a miss the data definition resolves
        // the name and getOrAddDatabaseField files the result under the RecordField's full name
        // rather than the name passed in.
        DatabaseFieldDefinition dbField = (DatabaseFieldDefinition)databaseFieldsByName.get(name.toLowerCase());
        if (dbField != null)
        {
            return dbField;
        }

        RecordField fillInfo = null;
        try
        {
            fillInfo = this.dataDefinition.findField(name);
        }
        catch (DataInterfaceException rnfe)
        {
            // A name the data definition cannot resolve becomes a ReportDefinitionException with
            // the key "DatabaseFieldDoesNotExist"; parseFieldSpec turns that into null and
            // findDatabaseField into FieldLookupException.
            throw new ReportDefinitionException(
                    ReportDefinitionResources.getFactory(),
                    "DatabaseFieldDoesNotExist",name);
        }

        return getOrAddDatabaseField(fillInfo, true);
    }

    /**
     * Get a database field by passing in both its name and the name of the table that it is found in
     * @param fieldName
     * @param tableName
     * @return The database field
     * @throws ReportDefinitionException
     */
    DatabaseFieldDefinition addDatabaseFieldByTable(String fieldName, String tableName) 
            throws ReportDefinitionException
    {
        // The cache key is the trimmed table name, '.', and the field name, so " Orders " and
        // "Amount" give "orders.amount" after lower-casing; the field name itself is not trimmed.
        String name = tableName.trim() + "." + fieldName;
        DatabaseFieldDefinition dbField = (DatabaseFieldDefinition)databaseFieldsByName.get(name.toLowerCase());
        if (dbField != null)
        {
            return dbField;
        }
        RecordField fillInfo = null;
        try
        {
            fillInfo = this.dataDefinition.findFieldByTable(fieldName, tableName);
        }
        catch (DataInterfaceException rnfe)
        {
            // The error carries only the field name, not the table.
            throw new ReportDefinitionException(
                    ReportDefinitionResources.getFactory(),
                    "DatabaseFieldDoesNotExist",fieldName);
        }

        return getOrAddDatabaseField(fillInfo, true);
    }

    /**
     * Remove a database field from the field mapper.
     */
    void removeDatabaseFieldDef(DatabaseFieldDefinition fd)
    {
        // The map entry is found through the field's current getFormula2 text, the same text
        // replaceDatabaseField and renameField store as the key after changing a field.
        databaseFields.remove(fd);
        String key = fd.getFormula2().toLowerCase();
        databaseFieldsByName.remove(key);
        if (fd != null)
        {
            fd.releaseCode();
        }
    }

    /**
     * Remove a formula field definition from the field manager.
     */
    void removeFormulaFieldDef(ReportFormula form)
    {
        formulaFields.remove(form);
        if (formulaFieldsByName != null)
        {
            // Formula names are keyed by the lower-cased base name without '@', matching
            // addFormulaToMaps; when the name map is null, only the list holds formulas.
            formulaFieldsByName.remove(form.getBaseName().toLowerCase());
        }
        if (form != null)
        {
            // releaseCode runs after the formula has left both the list and the map.
            form.releaseCode();
        }
    }

    /**
     * Remove a custom function field definition from the field manager.
     */
    void removeCustomFunctionField(CustomFunctionField f)
    {
        // Only the custom function list is updated before the field's code is released.
        customFunctionFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Remove a parameter field definition from the field manager.
     */
    void removeParameterField(ParameterFieldDefinition f)
    {
        // Parameters are removed from the list only; syncFieldsWithDatabase calls this while
        // walking that list backwards.
        parameterFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Remove a special variable field from the field manager.
     */
    void removeSpecialVarField(SpecialVarField f)
    {
        specialVariableFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Remove a running total field from the field manager.
     */
    void removeRunningTotalField(RunningTotalField f)
    {
        runningTotalFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Remove a group name field from the field manager.
     */
    void removeGroupNameField(GroupNameField2 f)
    {
        // Once removed, a later getOrCreateSpecialField request for the same type and condition
        // creates a fresh group name field.
        groupNameFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Returns the number of sql expressions
     */
    public int getSqlExpressionCount()
    {
        // Counts the local sqlExpressions list (kind code 7), which is separate from the base
        // sqlExpressionFields list of kind code 10.
        return this.sqlExpressions.size();
    }

    /**
     * Returns the sql expression at the given index
     */
    TextFormat getSqlExpression(int i)
    {
        // An empty list gives null for any index; otherwise an index outside the list throws
        // IndexOutOfBoundsException from List.get.
        return this.getSqlExpressionCount() == 0
                ? null
                : (TextFormat) this.sqlExpressions.get(i);
    }

    /**
     * Get the running total at the index i
     */
    public RunningTotalField getRunningTotal(int i)
    {
        // Reads the local runningTotals list of kind code 6, not runningTotalFields of kind code
        // 9, with the same empty-list rule as getSqlExpression.
        return this.getRunningTotalCount() == 0
                ? null
                : (RunningTotalField) this.runningTotals.get(i);
    }

    /**
     * Returns the number of running totals we have
     */
    public int getRunningTotalCount()
    {
        return this.runningTotals.size();
    }

    /**
     * Remove a sql expression field definition from the field manager.
     */
    void removeSqlExpressionField(SqlExpressionField f)
    {
        sqlExpressionFields.remove(f);
        if (f != null)
        {
            f.releaseCode();
        }
    }

    /**
     * Remove the field (reference) definition from the field manager.
     * <p>
     * Precondition: f must exist
     */
    void removeFieldDef(FieldDefinition2 f)
    {
        // The kind code picks the matching remover: 0 database, 1 formula, 3 special variable, 4
        // group name, 5 parameter, 9 running total field, 10 SQL expression field. Other kinds,
        // including summaries (2) and custom functions (11), reach the failing assertion and are
        // not removed here.
        switch(f.getFieldKind().getCode())
        {
            case 0:
                removeDatabaseFieldDef((DatabaseFieldDefinition) f);
                break;
            case 1:
                removeFormulaFieldDef((ReportFormula) f);
                break;
            case 3:
                removeSpecialVarField((SpecialVarField) f);
                break;
            case 4:
                removeGroupNameField((GroupNameField2) f);
                break;
            case 5:
                removeParameterField((ParameterFieldDefinition) f);
                break;
            case 9:
                removeRunningTotalField((RunningTotalField) f);
                break;
            case 10:
                removeSqlExpressionField((SqlExpressionField) f);
                break;
            default:
            {
                Assert.isTrue(false);
            }
        }
    }

    /**
     * Collect all fields referenced by any field defined in this field factory.
     */
    private Set collectReferencedFields(Set ignored)
    {
        // Roots are the running totals, active listener field sets, referenced SQL expression
        // fields and the subreport links into this report; each root's dependencies are followed
        // with one shared TraversalContext. Formulas, summaries and database fields are not roots
        // themselves and count only when a root depends on them.
        Set usedFields = new HashSet(0);
        TraversalContext context = new TraversalContext();

        // Runningtotals count as reference. If it's in the ignored set
        // it should not count as a reference.
        for (Iterator iter = runningTotalFields.iterator(); iter.hasNext();)
        {
            RunningTotalField rt = (RunningTotalField) iter.next();
            if (ignored.contains(rt))
            {
                continue;
            }
            // the running total itself is not counted as a reference
            FieldDefinition2.buildDependencyFieldSet(rt, usedFields, context);
            // The running total's own entry is dropped right after its traversal, so being a root
            // does not by itself make it referenced.
            usedFields.remove(rt);
        }

        // fields held by active field listeners
        for (Iterator iter = this.fieldListeners.iterator(); iter.hasNext();)
        {
            FieldListener listener = (FieldListener) iter.next();
            FieldSet fieldSet = listener.getFieldSet();
            // Only sets owned by this factory and currently active contribute, and their fields
            // are added directly, without following dependencies.
            if (this == fieldSet.owner && fieldSet.isActive())
            {
                usedFields.addAll(fieldSet);
            }
        }

        // sql expression fields are only followed when the report definition references them
        context.includeSqlExpressions = true;
        // includeSqlExpressions is switched on only from here, so the running total traversals
        // above ran with the context's initial setting while these and the subreport traversals
        // run with it on.
        for (Iterator iter = sqlExpressionFields.iterator(); iter.hasNext();)
        {
            SqlExpressionField sqlField = (SqlExpressionField) iter.next();
            // An SQL expression field the report definition does not reference is not a root, so
            // its dependencies count only if another root reaches them.
            if (!reportDefinition.isFieldReferenced(sqlField))
            {
                continue;
            }
            FieldDefinition2.buildDependencyFieldSet(sqlField, usedFields, context);
        }

        // find all referenced fields in the subreport link
        ReportDocument thisDoc = this.getReportDefinition().getReportDocument();
        // When this document has an owner, the owner's links to it supply each link's parameter
        // field and secondary field as further roots.
        ReportDocument outerDoc = thisDoc.getOwner();
        if(outerDoc != null)
        {
            ReportObjectList list = outerDoc.getReportDefinition().getSubreportLinks(thisDoc);
            if(list != null)
            {
                for(int i=0;i<list.size();++i)
                {
                    SubreportLinkState subreportState = list.get(i);
                    ParameterFieldDefinition pfield = subreportState.getParameterLink();    
                    if(pfield != null)
                    {
                        FieldDefinition2.buildDependencyFieldSet(pfield,usedFields,context);    
                    }
                    FieldDefinition2 field = subreportState.getSecondaryField();
                    if(field != null)
                    {
                        FieldDefinition2.buildDependencyFieldSet(field, usedFields, context);
                    }
                }
                return usedFields;
            }
        }
        
        return usedFields;
    }

    /**
     * Is the field definition used by other field def. e.g. formula.
     * 
     * @return true- field is used by other fields.
     */
    boolean isInSet(FieldDefinition2 field)
    {
        // Protected fields are passed as the ignore set, so protected running totals are not used
        // as roots here; the field is in the set when any remaining root reaches it.
        return collectReferencedFields(reportDefinition.getProtectedFields()).contains(field);
    }
    
    /**
     * Is the field referenced by the report definition or used by other fields.<br>
     * 
     * @return true- field is in use
     */
    public boolean isFieldInUse(FieldDefinition2 field)
    {    
        // Direct references from the report definition are checked first; the dependency walk in
        // isInSet runs only when there is none.
        if(reportDefinition.isFieldReferenced(field))
        {
            return true;
        }
        
        if (isInSet(field))
        {
            return true;
        }
            
        // field is not used.
        return false;
    }

    /**
     * Remove any field defs in the report definition that are unused, as far as
     * we can tell.
     */
    void pruneUnusedFields()
    {
        // get all the field definitions that must be kept
        Set protectedFields = reportDefinition.getProtectedFields();
        // The used set is computed once before any removal, so every field is judged by the roots
        // as they stand at the start. Pruned in order are formulas of prunable types, summaries,
        // group names and database fields; parameters, running totals, SQL expressions and special
        // variables are not pruned here.
        Set usedFields = collectReferencedFields(protectedFields);
        // prune formula fields
        for (Iterator iter = formulaFields.iterator(); iter.hasNext();)
        {
            ReportFormula field = (ReportFormula) iter.next();

            // only formulas of certain types may be pruned
            FieldDefinition.FormulaType type = field.getFormulaType();
            // Formula types outside isPrunableFormulaType stay even when nothing uses them.
            if (!isPrunableFormulaType(type))
            {
                continue;
            }
            if (protectedFields.contains(field))
            {
                continue;
            }
            if (!usedFields.contains(field))
            {
                // Iterator.remove keeps the iteration valid while entries are dropped from the
                // list being walked.
                iter.remove();
                if (field != null)
                {
                    field.releaseCode();
                }
            }
        }

        // prune summaryfields
        for (Iterator i = summaryFields.iterator(); i.hasNext();)
        {
            SummaryField2 f = (SummaryField2) i.next();
            // in protected field?
            if (protectedFields.contains(f))
            {
                continue;
            }
            // used field?
            if (!usedFields.contains(f))
            {
                i.remove();
                if (f != null)
                {
                    f.releaseCode();
                }
            }
        }

        // prune group name fields
        for (Iterator iter = groupNameFields.iterator(); iter.hasNext();)
        {
            GroupNameField2 g = (GroupNameField2) iter.next();
            if (protectedFields.contains(g))
            {
                continue;
            }
            if (!usedFields.contains(g))
            {
                iter.remove();
                if (g != null)
                {
                    g.releaseCode();
                }
            }
        }

        // prune database fields.
        for (Iterator iter = databaseFields.iterator(); iter.hasNext();)
        {
            DatabaseFieldDefinition d = (DatabaseFieldDefinition) iter.next();
            if (protectedFields.contains(d))
            {
                continue;
            }
            // used field?
            if (!usedFields.contains(d))
            {
                iter.remove();
                // Database fields also leave the name map, keyed as in removeDatabaseFieldDef, so
                // getOrAddDatabaseField cannot hand back the pruned definition.
                databaseFieldsByName.remove(d.getFormula2().toLowerCase());
                if (d != null)
                {
                    d.releaseCode();
                }
            }
        }
    }

    /**
     * Check if an unused formula field of a certain type may be removed from the report definition
     *
     * @param type the formula field's type
     * @return true if an unused formula field with the type may be removed
     */
    private boolean isPrunableFormulaType(final FormulaType type)
    {
        // Types with codes 1, 2, 5, 6, 8, 9 and 10 may be pruned; every other code keeps the
        // formula.
        switch(type.getCode())
        {
            case 1:
            case 2:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Writes a field definition (by field ID) to the file. Both sections and definitions
     * are already in place.
     */
    public void writeFieldDefinition(FieldDefinition2 fd, ObjectWriter writer)
            throws ReportException,SerializationException
    {
        boolean nullField = fd == null;
        // Layout: a boolean that is true for null, then, for a field, the kind code as a short and
        // getFieldIndex as an int; readFieldDefinition and readFieldIndexed read the same layout
        // back.
        writer.writeBoolean(nullField);
        if (!nullField)
        {
            ObjectKind type = fd.getFieldKind();
            // This is the internal index, so special formula types come out as their type code
            // with bit 0x8000 set rather than a list position.
            int id = getFieldIndex(fd);
            Assert.isTrue(id != -1, "Field definition not found");
            if (id == -1)
            {
                // A field not held by this factory stops the write with a ReportException after
                // the assertion, leaving only the boolean written for it.
                throw new ReportException(ReportDefinitionResources.getFactory(),"FailedToStoreFieldDefByIndex");
            }
            writer.writeShort(type.getCode());
            writer.writeInt(id);
        }
    }

    public void writeFieldReference(FieldDefinition2 fd, ObjectWriter writer)
            throws ReportException, SerializationException
    {
        if (fd != null)
        {
            ObjectKind type = fd.getFieldKind();
            // Layout: the field's formula text, the kind code as a short and the stored index as
            // an int. The stored index comes from getStoredFieldIndex, which maps some special
            // variables to shared codes; readFieldByIndex and its aliases read the entry back.
            writer.writeString(fd.getFormula2());
            writer.writeShort(type.getCode());
            int id = -1;
            if (fd instanceof GroupNameField)
            {
               // A group name field is written with its own kind code but with the stored index of
               // its source field.
               // A group without a name formula has a name field with no source; it is written
               // by its own index, as readFieldByIndex reads a group name field back.
               ReportFormula source = ((GroupNameField) fd).getSourceField();
               id = getStoredFieldIndex(source == null ? fd : source);
            }
            else
            {
                id = getStoredFieldIndex(fd);                 
            }            
            // An unknown field is written with the maxFieldSize sentinel after the assertion, and
            // readFieldByIndex turns that sentinel into null.
            if (id == -1)
            {
                Assert.isTrue(false, "Field definition not found");
                id = FieldDefinition2.maxFieldSize;
            }
            writer.writeInt(id);            
        }
        else
        {
            // A null field is written as an empty text, kind 0 and the maxFieldSize sentinel, so
            // readFieldByIndex returns null before any lookup.
            writer.writeString("");
            writer.writeShort(0);
            writer.writeInt(FieldDefinition2.maxFieldSize);
        }    
    }
    
    public void writeFieldIndex(FieldDefinition2 fd, ObjectWriter writer)
            throws SerializationException
    {
        Assert.isTrue(writer != null);
        
        boolean nullField = false;
        if (fd == null)
        {
            nullField = true;
        }

        writer.writeBoolean(nullField);

        if (!nullField)
        {
            ObjectKind type = fd.getFieldKind();
            // Unlike writeFieldDefinition, a field not found here is still written, with index -1,
            // after the assertion.
            int id = getFieldIndex(fd);
            Assert.isTrue(id != -1, "Field definition not found");
            writer.writeShort(type.getCode());
            writer.writeInt(id);
        }
    }

    /**
     * Reads a field reference by kind and index.
     */
    public FieldDefinition2 readFieldDefinition(RecordReader reader)
            throws ReportException,SerializationException
    {
        // reference
        FieldDefinition2 field = null;
        boolean isNull = reader.readBoolean();
        if (!isNull)
        {
            // Kind code and index are read in the order writeFieldDefinition wrote them; a pair
            // with no matching field fails the assertion and yields null.
            field = getFieldOfKind(ObjectKind.fromCode(reader.readShort()),
                   reader.readInt());
            Assert.isTrue(field != null);
        }
        return field;
    }
    
    /**
     * Reads a field by kind and index; the index FieldDefinition2.maxFieldSize means no field.
     */ 
    public FieldDefinition2 readFieldByIndex(RecordReader reader)
            throws ReportException,SerializationException
    {
        // skipFieldTag runs before the kind code and the index are read; addFieldReference reads
        // the same sequence.
        reader.skipFieldTag();
        ObjectKind fdType = ObjectKind.fromCode(reader.readShort());
        int commonFieldId = reader.readInt();
        // The sentinel that writeFieldReference writes for null or unknown fields reads back as
        // null before any lookup.
        if(commonFieldId == FieldDefinition2.maxFieldSize)
        {
            return null;
        }
        
        FieldDefinition2 field = getFieldOfKind(fdType, commonFieldId);
        // A kind and index that resolve to nothing stop the load with FieldLoadException after the
        // assertion.
        if (field == null)
        {
            Assert.isTrue(false, "FailedToLoadFieldDefByIndex");
            throw new FieldLoadException(ReportDefinitionResources
                    .getFactory(), "FailedToLoadFieldDefByIndex");
        }
        return field;
    }
    	
    /**
     * Reads a field definition (by field ID) from the file. Both sections and definitions
     * are already in place.
     *
     * @param reader - must not be null
     */
    public FieldDefinition2 readFieldIndexed(RecordReader reader)
            throws ReportException,SerializationException
    {
        Assert.isTrue(reader != null);

        // Field def can be null
        FieldDefinition2 field = null;
        try
        {
            // The leading boolean is true for a null field, so the body runs only for a real
            // entry.
            if (!reader.readBoolean())
            {        
                ObjectKind fdType = ObjectKind.fromCode(reader.readShort());
                int commonFieldID = reader.readInt();
                
                field = getFieldOfKind(fdType, commonFieldID);
                if(field == null)
                {
                    throw new FieldLoadException(
                            ReportDefinitionResources.getFactory(),
                            "Error loading field definition by index.");
                }
            }           
        }
        catch (SerializationException ioe)
        {
            // Serialization failures are logged and rethrown as ReportException carrying the
            // original as its cause.
            logger.error(ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(), "Error loading field definition by index.", ioe);
        }
        return field;
    }
    
    FieldDefinition2 getFieldOfKind(ObjectKind kind, int index)
    {
        // Codes 6 and 7 read this class's runningTotals and sqlExpressions lists, and code 8
        // ignores the index and returns the single OlapGridSummaryFieldFormat, creating it if
        // needed. Any code without a case fails the assertion and yields null.
        switch(kind.getCode())
        {
            case 0:
                return getDatabaseField(index);
            case 1:
                return getFormulaField(index);
            case 2:
                return getSummaryField(index);
            case 3:
                return getSpecialVariableField(index);
            case 4:
                return getGroupNameField(index);
            case 5:
                return getParameterField(index);
            case 6:
                return getRunningTotal(index);
            case 7:
                return this.getSqlExpression(index);
            case 8:
                return this.getOlapGridSummaryFieldFormat();
            case 9:
                return getRunningTotalField(index);
            case 10:
                return getSqlExpressionField(index);
            case 11:
                return getCustomFunctionField(index);
            default:
            {
                Assert.isTrue(false, "Unexpected FieldDefinitionType");
                return null;
            }
        }            
    }
    
    /**
     * Internal field id
     */
    int getFieldIndex(FieldDefinition2 fd)
    {
        // Mirrors getFieldOfKind for the list kinds: the position in the kind's list, or -1 from
        // indexOf when absent. Kind 8 always gives 0, matching getFieldOfKind ignoring the index
        // for it.
        switch (fd.getFieldKind().getCode())
        {
            case 0:
                return databaseFields.indexOf(fd);
            case 1:
            {
                // mark special formula
                FormulaType type = ((FieldDefinition) fd).getFormulaType();
                // Formula types with codes 1, 2, 3, 4 and 10 are identified by type, not position:
                // code 2 gives 0x8002 (32770) whatever the formula's place in the list.
                switch (type.getCode())
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 10:
                        // special formulas are stored by their type code
                        final int SPECIAL_FORMULA_MASK= 0x8000;
                        return type.getCode() | SPECIAL_FORMULA_MASK;
                    default:
                        return formulaFields.indexOf(fd);
                }
            }
            case 2:
                return summaryFields.indexOf(fd);
            case 3:
                return specialVariableFields.indexOf(fd);
            case 4:
                return groupNameFields.indexOf(fd);
            case 5:
                return parameterFields.indexOf(fd);
            case 6:
                return runningTotals.indexOf(fd);
            case 7:
                return sqlExpressions.indexOf(fd);
            case 8:
                // should always be 0
                return 0;
            case 9:
                return runningTotalFields.indexOf(fd);
            case 10:
                return sqlExpressionFields.indexOf(fd);
            case 11:
                return customFunctionFields.indexOf(fd);
            default:
                Assert.isTrue(false, "Unexpected FieldDefinitionType");
                return -1;
        }
    }

    boolean isSpecialFieldDef(FieldDefinition2 f)
    {
        // For special variables the list position is compared with type codes; the two agree when
        // addSpecialFields created codes 0 to 25 in order into an empty list. Fields of every
        // other kind count as special.
        int fieldId = getFieldIndex(f);
        switch (f.getFieldKind().getCode())
        {
            case 3:
                return fieldId == SpecialVarFieldType.PAGE_NUMBER.getCode()
                        || fieldId == SpecialVarFieldType.RECORD_NUMBER.getCode()
                        || fieldId == SpecialVarFieldType.GROUP_NUMBER.getCode()
                        || fieldId == SpecialVarFieldType.PRINT_DATE.getCode()
                        || fieldId == SpecialVarFieldType.PRINT_TIME.getCode()
                        || fieldId == SpecialVarFieldType.PAGE_COUNT.getCode()
                        || fieldId == SpecialVarFieldType.REPORT_TITLE.getCode()
                        || fieldId == SpecialVarFieldType.REPORT_COMMENT.getCode();
            default:
                return true;
        }
    }

    public boolean hasFieldIndex(FieldDefinition2 fd)
    {
        // Uses the stored index, so special variables mapped to the NONE or FORMULA_BACKED codes
        // are judged by those codes, not by their position.
        return getStoredFieldIndex(fd) != -1;
    }

    /**
     * Get field id that will be used to store the current field. It is not the internal
     * field id. It transfers the special field id to special field version.
     */
    int getStoredFieldIndex(FieldDefinition2 fd)
    {
        int fieldId = getFieldIndex(fd);
        switch (fd.getFieldKind().getCode())
        {
            case 3:
                // Custom special variables are not expected here.
                Assert.isTrue(!((SpecialVarField)fd).isCustomVarType());
                // PAGE_NUMBER and GROUP_NUMBER are stored with the NONE code and the six types of
                // the next test with the FORMULA_BACKED code; any other special variable keeps its
                // list position.
                if (fieldId == SpecialVarFieldType.PAGE_NUMBER.getCode()
                        || fieldId == SpecialVarFieldType.GROUP_NUMBER.getCode())
                {
                    return SpecialVarFieldType.NONE.getCode();
                }
                else if (fieldId == SpecialVarFieldType.RECORD_NUMBER.getCode()
                        || fieldId == SpecialVarFieldType.PRINT_DATE.getCode()
                        || fieldId == SpecialVarFieldType.PRINT_TIME.getCode()
                        || fieldId == SpecialVarFieldType.PAGE_COUNT.getCode() 
                        || fieldId == SpecialVarFieldType.REPORT_TITLE.getCode() 
                        || fieldId == SpecialVarFieldType.REPORT_COMMENT.getCode())
                {
                    return SpecialVarFieldType.FORMULA_BACKED.getCode();
                }
                
                return fieldId; 
            default:
                return fieldId;
        }     
    }

    /**
     * Write all fields.
     */
    void writeFieldCounts(ObjectWriter writer, ReportDefinition metadata)
            throws ReportException,SerializationException
    {
        // Writes a header record with the base counts, two zero summary counts and a false flag
        // for group field definitions, then the fields, then an empty closing record; readHeader
        // expects exactly this order.
        writer.startRecord(0x6F, 0x700, 1);
        super.writeFieldCounts(writer,metadata);    // write counts
        int databaseSummariesCount = 0;
        int runningTotalSummariesCount = 0;
        // database and running total summary counts are always written as zero
        writer.writeInt(databaseSummariesCount);
        writer.writeInt(runningTotalSummariesCount);

        // Because this flag is written false, files written here carry no
        // OlapGridSummaryFieldFormat block, although readHeader can read one.
        final boolean hasGroupFieldDef = false;
        writer.writeBoolean(hasGroupFieldDef);
        writer.endRecord();
        super.writeFields(writer);
        writer.startRecord(0x70, 0x700, 0);
        writer.endRecord(); // end stream id.
    }

    /**
     * Read fields.
     */
    static ReportObjectFactory loadFieldManager(RecordReader reader ,ReportDefinition metadata) 
        throws ReportException,SerializationException
    {
        // The new factory is filled from the stream alone; init is not called, so addSpecialFields
        // does not run for a loaded factory.
        ReportObjectFactory mgr = new ReportObjectFactory(metadata.getDataInterface());
        mgr.readHeader(reader,metadata);
        return mgr;
    }
    	
    /**
     * Read Objects from RecordReader table.
     *
     * @param reader the stream to read from.
     */
    void readHeader(RecordReader reader, ReportDefinition metadata)
            throws ReportException,SerializationException
    {
        // Field references met while the fields are read are collected here and bound only after
        // the closing record, once every definition exists.
        List fieldRefs = new ArrayList();
        reader.readRecordHeader(0x6F, 0x700, 0x65);

        super.readHeader(reader,metadata);    // read field counts
        
        // The two summary counts written by writeFieldCounts are read and discarded.
        reader.readInt(); // read group field count
        reader.readInt(); 

        boolean hasGroupFieldDefs = reader.readBoolean();
        
        reader.endRecord(); // skip stream constant

        // read field definitions
        super.readFields(reader, fieldRefs);

        // The group field format block is read only when the header flag says it was written; it
        // sits between the fields and the closing record.
        if (hasGroupFieldDefs)
        {
            groupFieldDefinitions = OlapGridSummaryFieldFormat.create(reader, this);
        }

        reader.readRecordHeader(0x70, 0x700, 0x65);
        reader.endRecord(); // skip end stream constant

        if (logger.isDebugEnabled())
        {
            logger.debug("Set field definitions by the references.");
        }

        // Set references to external objects.
        bindFieldReferences(fieldRefs);
    }

    /**
     * Add a field reference object to the list.
     */
    void addFieldReference(List fieldRefs, RecordReader reader, FieldDefinition2 fd)
        throws ReportException, SerializationException
    {
        // Each entry is a tag skipped by skipFieldTag, a kind code and an index. The reference
        // keeps them with its owner fd; a null fd leaves the reference without a field, which
        // bindFieldReferences rejects.
        reader.skipFieldTag();
        ObjectKind fieldType = ObjectKind.fromCode(reader.readShort());
        int index = reader.readInt();

        FieldReference2 fref = new FieldReference2();
        if(fd != null)
        {
            fref.field = fd;
        }
        fref.kind = fieldType;
        fref.index = index;
        fieldRefs.add(fref);
    }


    /**
     * Set the external references. Consecutive references of the same field
     * definition are handed to that definition together.
     */
    void bindFieldReferences(List fieldRefs)
            throws ReportException,SerializationException
    {
        // Start processing
        List fields = new ArrayList();
        // Runs of consecutive references with the same owner go to that owner in one bindFieldRefs
        // call: owners A, A, B, A give A two references, then B one, then A one more in a separate
        // call. The same list object is cleared after each call and reused.
        for (int i = 0; i < fieldRefs.size(); ++i)
        {
            FieldReference2 ref = (FieldReference2) fieldRefs.get(i);
            FieldDefinition2 fd = ref.field;
            if(fd == null)
            {
                // A reference without an owner stops binding with NullPointerException; runs
                // before it are already bound.
                throw new NullPointerException();
            }
            fields.add(ref);
            // see if next one is the same field def
            if(i == fieldRefs.size()-1 ||
                    fd != ((FieldReference2) fieldRefs.get(i+1)).field)
            {
                FieldDefinition2 fdef =
                    ((FieldReference2) fields.get(0)).field;
                fdef.bindFieldRefs(fields);
                fields.clear();
            }
        }
    }

    /**
     * Resets the state of summaries and running totals.
     */
    void resetFieldState()
    {
        // reset state of summaries
        {
            // Summaries are reset by resolving their references again.
            int count = getSummaryFieldCount();
            for (int i = 0; i < count; i++)
            {
                getSummaryField(i).resolveReferences();
            }
        }

        // reset state of running totals
        {
            // Uses getRunningTotalFieldCount and getRunningTotalField, the accessors behind kind
            // 9, not the runningTotals list behind kind 6.
            int count = getRunningTotalFieldCount();
            for (int i = 0; i < count; i++)
            {
                getRunningTotalField(i).resetState();
            }
        }
    }

    void afterLoad()
    {
    }

    void addSubreportLink(SubreportLink sl)
    {
        subreportLinks.add(sl);
    }

    /**
     * Clears subreport links.
     */
    void clearSubreportLinks()
    {
        subreportLinks.clear();
    }
    
    public void clearParameterFormulaText(RecordField field)
    {
        //get the list of all the parameters
        int count = parameterFields.size();
        if (count == 0)
        {
            return;
        }
        // A parameter whose browse text equals the field's name exactly, case included, loses its
        // browse field; the comparison uses getName, not the full name.
        for (int i = 0; i < count; i++)
        {
            ParameterFieldDefinition pfd = 
                (ParameterFieldDefinition) parameterFields.get(i);
            // If the parameter fields browse field is the field being removed
            if (pfd.getFormulaText().equals(field.getName()))
            {
                // Set it's formulaText to the empty string
                pfd.setFormulaText2("");
            }
        }
    }
    /**
     * Removes the database field and any formulas, sorts or groups that referenced it
     */
    public void removeDatabaseField(RecordField field)
    {
        // Looks up without creating, so removing a field the report does not hold does nothing.
        DatabaseFieldDefinition fieldDef = getOrAddDatabaseField(field, false);
        if (fieldDef == null)
        {
            // nothing to remove
            return; 
        }
        // Sorts, groups and parameter browse texts are detached before the DELETED notification,
        // and the definition leaves the factory last.
        reportDefinition.removeSortField(fieldDef);
        reportDefinition.removeGroupField(fieldDef);
        clearParameterFormulaText(field);
        // first, inform the field that is about to be deleted.
        fieldDef.notifyChanged(ChangeEvent.DELETED);
        // now, we are safe to remove it.          
        removeDatabaseFieldDef(fieldDef);
    }   
    
    /**
     * replaces the database field oldField by newField.
     * 
     * @param oldField
     * @param newField
     */
    public void replaceDatabaseField(
            RecordField oldField,
            RecordField newField,
            boolean checkGroupAndSort)
    {
        // remember the fields that will be generated
        // old fields first.
        DatabaseFieldDefinition old = getDatabaseFieldByName(oldField
                .getName());
        // Old type and width come from the report's definition when there is one, otherwise from
        // the RecordField; they decide which change notification is sent at the end.
        ValueType oldType;
        int oldWidth;
        if (old == null)
        {
            oldType = oldField.getValueType();
            oldWidth = oldField.getSize();
        }
        else
        {
            oldType = old.getDatabaseValueType();
            oldWidth = old.getSizeInBytes();
        }

        // new fields
        ValueType newType = newField.getValueType();
        int newWidth = newField.getSize();

        // A detached definition of the old field, not added to any list, keeps the old names for
        // updateFieldReferences once the registered definition has been switched to the new field.
        DatabaseFieldDefinition newfd = new DatabaseFieldDefinition(this,
                dataDefinition, oldField);
        // load info
        newfd.loadFromQuery();

        // replace the field definition.
        DatabaseFieldDefinition fieldDef = getOrAddDatabaseField(
                oldField, false);

        if (fieldDef == null)
        {
            // nothing to remove
            return; 
        }
        
        if (checkGroupAndSort)
        {
            // Group and sort fields are updated with the new field's nullability before the
            // definition itself changes.
            reportDefinition.updateGroupAndSortField(fieldDef, newField.isNullable());
        }
        // reset the field reference of the definition.
        String oldKey = fieldDef.getFormula2().toLowerCase();
        // The old key must be removed before setQueryField and clearFormulaText; the new key is
        // read from getFormula2 only after those calls.
        databaseFieldsByName.remove(oldKey);
        fieldDef.setQueryField(newField);
        fieldDef.clearFormulaText();            
        String newKey = fieldDef.getFormula2().toLowerCase();
        databaseFieldsByName.put(newKey, fieldDef);

        reportDefinition.getReportDocument().getDocumentProvider().unselectField(oldField);
        // update the fields referenced by it.
        updateFieldReferences(newfd, fieldDef, true, false,false, false);

        // for the change type notification.
        if (oldType != newType)
        {
            // A type change takes priority: a 10-byte number becoming a 20-byte string sends only
            // VALUE_TYPE_CHANGED with the old type, while the same type widened from 10 to 20
            // bytes sends FORMAT_CHANGED carrying the old width 10; no change sends nothing.
            fieldDef.notifyChanged(ChangeEvent.VALUE_TYPE_CHANGED, oldType);
        }
        else if (oldWidth != newWidth)
        {
            fieldDef.notifyChanged(ChangeEvent.FORMAT_CHANGED, new CaseValue(
                    oldWidth));
        }
    }

    /**
     * Synch the dynamic parameter fields with the data interface. Filtered parameter
     * fields that the data interface no longer knows are removed, and parameter fields
     * are added for the data interface fields that are not yet represented.
     */
    public void syncFieldsWithDatabase(boolean mergeWithReport)
    {
        ReportDocument doc = getReportDefinition().getReportDocument();

        // Check the dynamic parameter fields
        int params = parameterFields.size();
        if (params > 0)
        {
            List cleanDeadParams = new ArrayList();
            
            // The list is walked from the end so that removeParameterField on the current index
            // does not shift parameters not yet visited.
            for (int paramIndex = (params - 1); paramIndex >= 0; paramIndex--)
            {
                ParameterFieldDefinition param = (ParameterFieldDefinition) parameterFields.get(paramIndex);
                // Clear the list without shrinking the array.
                cleanDeadParams.clear();
                
                // Only parameters with range kind FILTERED are checked; all others are left as
                // they are.
                if (param.getRangeKind() != RangeKind.FILTERED)
                {
                    continue;
                }
                try
                {
                    if(param.getRangeKind() == RangeKind.FILTERED){
                        dataDefinition.collectFieldsFiltered(param.getName(), cleanDeadParams, true);
                    }
                    else if(param.getRangeKind() == RangeKind.ALL)
                    {
                        dataDefinition.collectFields(param.getName(), cleanDeadParams);
                    }
                        
                }
                catch (QueryEngineException e)
                {
                    // A query failure keeps the parameter unchanged instead of deleting it.
                    continue;
                }
                if (cleanDeadParams.size() > 0)
                {
                    // only the first one is used
                    QueryFieldInfo dbField = (QueryFieldInfo) cleanDeadParams .get(0);
                    // The parameter takes its name, multi-value, required and nullable flags and
                    // value type from that data field, and its values are replaced by the field's
                    // description alone, when it has one.
                    param.setName3(dbField.getFieldName());
                    param.setMultiValue(dbField.isMultiValue());
                    param.setRequired(dbField.isRequired());
                    param.clearValues();
                    if (dbField.getDescription() != null) {
                        param.addValue(com.dranetor.reports.common.value.StringValue.fromString(dbField.getDescription()), "");
                    }
                    param.setNullable(dbField.isNullable());
                    param.setValueType2(dbField.getValueType());
                }
                else
                {
                    // Couldn't find parameter field in data, delete it.
                    param.notifyChanged(ChangeEvent.DELETED);
                    // The DELETED notification goes out before the parameter is removed, and the
                    // document is then marked dirty.
                    removeParameterField(param);
                    doc.markDirty(true);
                }
            }
        } 
        
        // A QueryEngineException or ValueException ends this second pass quietly; parameters added
        // before the failure stay.
        try
        {
            List allDBFields = dataDefinition.getAllFields(true);

            // Add dynamic parameter fields
            for (int fieldIndex = 0; fieldIndex < allDBFields.size(); fieldIndex++)
            {
                QueryFieldInfo dbField = (QueryFieldInfo) allDBFields.get(fieldIndex);
                if (getParameterFieldByName(dbField.getFieldKey()) == null)
                {
                    // must add a paramteter based on the info
                    ParameterValueInfo ipvDefAdd = new ParameterValueInfo(dbField.getValueType());
                    if (dbField.getDescription() != null)
                    {
                        ipvDefAdd.addValue(dbField.getDescription(), "");
                    }
                    ParameterSourceDefinition paramDataSource = ParameterSourceDefinition
                            .of(ipvDefAdd);
                    ValueRange range;
                    // Value type codes 7, 9 and 11 get currency, date and time ranges with null
                    // bounds, any other numeric type a number range with null bounds, and
                    // non-numeric types get no parameter.
                    switch (dbField.getValueType().getCode())
                    {
                    case 7:
                        range = ValueRange.createCurrency(null, null);
                        break;
                    case 9:
                        range = ValueRange.createDate(null, null);
                        break;
                    case 11:
                        range = ValueRange.createTime(null, null);
                        break;
                    default:
                        if (dbField.getValueType().isNumeric())
                        {
                            range = ValueRange.createNumber(null, null);
                        }
                        else
                        {
                            continue; // do not add non-numerics dynamic
                                      // parameters
                        }
                    }
                    // The multi-value flag sets two of the flags, with opposite values.
                    ParameterSpec spec = ParameterSpec.createWithFlags(
                            false,
                            dbField.isRequired(),
                            !dbField.isMultiValue(),
                            dbField.isMultiValue(),
                            false,
                            range);
                    ParameterFieldDefinition fd = createParameterSimple(
                            dbField.getFieldKey(), // unique key,
                            dbField.getFieldName(), // name
                            false, // allow multiple.
                            paramDataSource,
                            spec);
                    fd.setValueType2(dbField.getValueType());
                    // Marking the new parameter FILTERED lets the first pass of a later call check
                    // it against the data definition.
                    fd.setRangeKind(RangeKind.FILTERED);
                }
            }
        }
        catch (QueryEngineException e)
        {
            // Do nothing if this fails, something's wrong with the data interface.
        }
        catch (ValueException e)
        {
        }
    }

    /**
     * Create a new custom function field with given name. The new field is 
     * hooked up with report definition.
     */
    public CustomFunctionField createCustomFunction(String formulaText)
            throws ReportModificationException
    {
        // The name is validated before anything is created, so when the check throws,
        // customFunctionFields is unchanged.
        validateCustomFunctionFieldName(formulaText);
        CustomFunctionField customFunction = new CustomFunctionField(this, formulaText);
        customFunctionFields.add(customFunction);
        return customFunction;
    }

    /**
     * Create a formula with the given base name. Note that conditional
     * formulas do not get created through this method.
     * 
     * @param baseName
     *            base name of the formula field, does not contain the @
     * @param formulaType
     *            type of formula. This can not be conditional formula
     */
    public ReportFormula createFormula(String baseName, FormulaType formulaType)
    {
        // conditional formulas are not class ReportFormula
        Assert.isTrue(formulaType != FormulaType.CONDITIONAL);

        // A template with an existing name is not created again.
        if (formulaType == FormulaType.TEMPLATE)
        {
            // Only templates are looked up by name first; for other types a second formula with
            // the same base name is created, and addFormulaToMaps then maps the name to the newer
            // one.
            ReportFormula existingFormula = getFormulaFieldByName(baseName);
            if (existingFormula != null)
            {
                return existingFormula;
            }
        }

        // create the new formula.    
        ReportFormula formula;
        if (formulaType == FormulaType.AGGREGATE
                || formulaType == FormulaType.AGGREGATE_DERIVED)
        {
            // Both aggregate types get an AggregateFormula; every other type a plain
            // ReportFormula.
            formula = new AggregateFormula(this, baseName, formulaType);
        }
        else
        {
            formula = new ReportFormula(this, baseName, formulaType);
        }   
        // add the new formula
        addFormulaToMaps(formula);
        return formula;
    }
        
    public Formula createFormulaWithRef(String formulaText, FormulaInfo.Syntax syntaxType,
            FieldDefinition2 formulaSourceField, ReportSection fmlaSourceSection)   
    {
        // create the new formula.
        Formula formula = new Formula(this,formulaText,syntaxType,
                formulaSourceField,fmlaSourceSection);
        // add the new formula
        addFormulaToMaps(formula);
        return formula;
    }    
    
    /**
     * Add the formula to the nessesary lists and maps.
     */
    private void addFormulaToMaps(ReportFormula formula)
    {
        formulaFields.add(formula);
        if (formulaFieldsByName != null)
        {
            // The key is the lower-cased base name without '@', the same form
            // removeFormulaFieldDef removes.
            formulaFieldsByName.put(formula.getBaseName().toLowerCase(), formula);
        }   
    }

    public SqlExpressionField getOrCreateUnboundField(String name)
    {   
        // An existing SQL expression field is reused by name; otherwise a new one is appended to
        // sqlExpressionFields.
        SqlExpressionField field = getSqlExpressionFieldByName(name);
        if (field != null)
        {
            return field;
        }
        field = new SqlExpressionField(this, name);
        this.sqlExpressionFields.add(field);
        return field;
    }
    

    /**
     * Creates a new parameter field to hanlde the given prompt/value pair.
     */
    public ParameterFieldDefinition createParameterSimple(
            String uniqueKey,
            String name,
            boolean allowMultipleValues,
            ParameterSourceDefinition paramDataSource,
            ParameterSpec spec)
    {
        // Creates and appends a new parameter on every call; unlike createParameterFull it does
        // not look for one with the same key.
        ParameterFieldDefinition fd = new ParameterFieldDefinition(this, 
                uniqueKey, name, allowMultipleValues, false, spec, paramDataSource);
        parameterFields.add(fd);
        return fd;
    }
    
    public ParameterFieldDefinition createParameterFull(
            String uniqueKey,
            ValueType valueType,
            String name,
            List valueList,
            boolean discreteValue,
            String formulaText,
            boolean rangeEnabled,
            boolean required,
            boolean allowCustomValues,
            boolean multiValue,
            boolean optional,
            boolean hidden,
            int maxEntries,
            boolean caseSensitive,
            NumericValue minRangeValue,
            NumericValue maxRangeValue,
            String defaultValueText,
            DateValue minDate,
            DateValue maxDate,
            TimeValue minTime,
            TimeValue maxTime,
            DateTimeValue minDateTime,
            DateTimeValue maxDateTime,
            List defaultValueTextList,
            boolean isDynamic,
            DefaultSourceType valueSource,
            boolean isSharedGroupFilter)
    {
        // The key must be non-empty; it is the name an existing parameter is looked up by.
        Assert.isTrue(uniqueKey.length() > 0);

        ParameterFieldDefinition fd = null;

        // see if we can find a matching parameter in the table.
        boolean dynamic = isDynamic;
        boolean sgf = isSharedGroupFilter;
        DefaultSourceType vs = valueSource;
        fd = getParameterFieldByName(uniqueKey);
        // An existing parameter is updated in place, so objects already holding it keep the same
        // instance; only a missing key creates a new one.
        if (fd != null)
        {
            fd.setName3(name);
            fd.setValueType2(valueType);
            fd.setDynamicSource(dynamic);
            fd.updateValueSource(vs, sgf, false);
            fd.clearValues();
            if (valueList != null)
            {
                // valueList and defaultValueTextList are paired by index, so the text list must be
                // at least as long as the value list.
                Assert.isTrue(defaultValueTextList != null);
                for (int j = 0, count = valueList.size(); j < count; j++)
                {
                    fd.addValue((FieldValue) valueList.get(j), (String) defaultValueTextList
                            .get(j));
                }
            }
            fd.setMinValue(minRangeValue);
            fd.setMaxValue(maxRangeValue);
            fd.trySetDefaultValue(defaultValueText);
            fd.setMinDate(minDate);
            fd.setMaxDate(maxDate);
            fd.setMinTime(minTime);
            fd.setMaxTime(maxTime);
            fd.setMinDateTime(minDateTime);
            fd.setMaxDateTime(maxDateTime);
            fd.setHidden(hidden);
            fd.setCaseSensitive(caseSensitive);
            fd.setFormulaText2(formulaText);
            fd.setRangeEnabled(rangeEnabled);
            fd.setRequired(required);
            fd.setAllowCustomInput(allowCustomValues);
            fd.setMultiValue(multiValue);
            fd.setOptional(optional);
            // maxEntries is applied to an existing parameter only when it is hidden.
            if (hidden)
            {
                fd.setMaxEntries(maxEntries);
            }
        }
        else
        {
            // create a new parameter field and add it to the field tables.
            fd = new ParameterFieldDefinition(this, uniqueKey, valueType, name,
                    valueList, discreteValue, formulaText , rangeEnabled,
                    required, allowCustomValues, multiValue, optional, hidden,
                    maxEntries, caseSensitive, minRangeValue, maxRangeValue,
                    defaultValueText, minDate, maxDate, minTime, maxTime,
                    minDateTime, maxDateTime, RangeKind.DEFAULT, false, defaultValueTextList,
                    isDynamic, valueSource, sgf);
            // New parameters start with RangeKind.DEFAULT; readFieldInSection sets the stored
            // range kind afterwards.
            parameterFields.add(fd);
        }
        return fd;
    }

    
    public RunningTotalField createRunningTotal(String name,
            FieldDefinition2 summarizedField, 
            SummaryOperation rtkType,
            FieldDefinition2 secondSummarizedField,final int condition,
            final RunningTotalOperand rtc, final RunningTotalOperand rr
        )
    {
        RunningTotalField runningTotalField =  null;

        // If already exists in list, don't recreate
        runningTotalField = getRunningTotalFieldByName(name);
        // An existing running total of that name is returned as it is, and the other arguments are
        // then ignored.
        if (runningTotalField == null)
        {
            runningTotalField = new RunningTotalField(this, 
                    summarizedField, rtkType, secondSummarizedField, condition,name, rtc, rr);
                    
            runningTotalFields.add(runningTotalField);
        }
        return runningTotalField;
    }   


    /**
     * Reads a field definition from the stream and returns the matching field
     * of this factory, creating it when needed.
     */
    public FieldDefinition2 readFieldInSection(RecordReader reader, ReportSection section)
            throws ReportException, SerializationException
    {
        FieldDefinition2 field = null;

        // The stream holds the kind code first, then a kind-specific layout; fields are reused
        // where this factory already has a matching one and created otherwise.
        ObjectKind kind = ObjectKind.fromCode(reader.readShort());

        switch (kind.getCode())
        {
            case 0:
            {
                // database
                String tableName = reader.readString();
                String name = reader.readString();

                try
                {
                    // The table name is read before the field name; a field the data does not have
                    // ends the load with a ReportException wrapping the definition error.
                    field = addDatabaseFieldByTable(name, tableName);
                }
                catch (ReportDefinitionException e)
                {
                    throw new ReportException(e);
                }

                break;
            }
            case 1:
            {
                // formula
                String name = reader.readString();
                String text = reader.readString();
                FormulaInfo.Syntax syntax = FormulaInfo.Syntax.fromInt(reader.readShort());
                FormulaType type = FormulaType.fromCode(reader.readShort());
                // formula version, not used
                reader.readShort();
                boolean alert = reader.readBoolean();
                boolean sideEffectFlag = reader.readBoolean();

                // verify metadata about formula type
                Assert.isTrue(type.getCode() >= 0);
                Assert.isTrue(type.getCode() <= 17);

                // add formula field definition if the field was not there
                if (type == FormulaType.PLAIN || type == FormulaType.RUNNING
                        || type == FormulaType.SHARED
                        || type == FormulaType.CONDITIONAL
                        || type == FormulaType.LOCAL
                        || type == FormulaType.EVAL_TIME)
                {
                    // Those formulas are not shared. New one shall be created.
                    field = null;
                }
                else
                {
                    // The remaining formula types are shared: an existing formula of that name is
                    // returned, and the text, syntax and flags just read are not applied to it.
                    field = getFormulaFieldByName(name);
                }
                
                if (field == null)
                {
                    // Conditional formulas go through createFormulaWithRef with no syntax, source
                    // field or section, since createFormula asserts against that type; text and
                    // syntax are set on the new formula afterwards.
                    ReportFormula formula = type == FormulaType.CONDITIONAL
                            ? createFormulaWithRef(name, null, null, null)
                            : createFormula(name, type);
                    formula.setText(text, syntax);
                    formula.setAlertFlag(alert);
                    formula.setSharedSideEffects(sideEffectFlag);
                    
                    field = formula;
                }
                break;
            }
            case 2:
            {
                // summary field
                Assert.isTrue(section != null);
                
                // A summary needs a section, whose layout supplies the group level and is passed
                // twice to createSummaryField.
                SectionLayout layout = section.getSectionLayout();
                int parentLevel = layout.getGroupLevel();
                SummaryOperation summaryKind = SummaryOperation.fromCode(reader.readShort());
                
                // The summarized field is read recursively with the same section; the second field
                // is read with no section, so a summary there would fail the assertion.
                FieldDefinition2 f1 = readFieldInSection(reader, section);
                
                boolean hasSecondField = reader.readBoolean();
                FieldDefinition2 f2 = null;
                int outterGroupLevel = 0;
                if (hasSecondField)
                {
                    f2 = readFieldInSection(reader, null);
                }
                
                int nthValue = reader.readInt();
                SummaryField.OrderType summaryOrder = SummaryField.OrderType.fromCode(reader.readShort());

                boolean percentOfType = reader.readBoolean();
                if (percentOfType)
                {
                    outterGroupLevel = reader.readInt();
                    // An outer level not lower than the section's level is clamped to one below
                    // it, but not under 0: parent level 2 with stored 3 gives 1, parent level 0
                    // gives 0.
                    if (outterGroupLevel >= parentLevel)
                    {
                        outterGroupLevel = Math.max(0, parentLevel - 1);
                    }
                }

                SummaryField2 summary = createSummaryField(summaryKind,
                        percentOfType, nthValue, f1, f2,
                        layout, layout);
                
                summary.setOrderType(summaryOrder);
                summary.setSecondaryIndex(outterGroupLevel);

                field = summary;

                break;
            }
            case 3:
            {
                SpecialVarFieldType type = SpecialVarFieldType.fromCode(reader.readShort());
                field = getOrCreateSpecialVariable(type);
                break;
            }
            case 4:
            {
                // The report's groups are loaded before the group name field is found or created
                // by type and condition.
                GroupType type = GroupType.fromCode(reader.readShort());
                int condition = reader.readInt();
                getReportDefinition().loadGroups();
                // supports condition evaluator user defined group condition
                field = getOrCreateSpecialField(type, condition);
                break;
            }
            case 5:
            {
                String uniqueKey = reader.readString();
                reader.readInt(); // prompt.
                String name = reader.readString();
                boolean discreteValue = reader.readBoolean();
                String formulaText = reader.readString();
                ValueType type = ValueType.fromCode(reader.readShort());
                int totalValueCount = reader.readInt();
                List values = new ArrayList();
                for (int valueIndex = 0; valueIndex < totalValueCount; valueIndex++)
                {
                    values.add(FieldDefinition2.readValue(reader, type, true));
                }
                boolean rangeEnabled = reader.readBoolean();
                
                NumericValue maxValue = null;
                // The maximum is read before the minimum; each is present only when its flag is
                // true, and currency parameters get CurrencyValue while all others get
                // NumberValue.
                if (reader.readBoolean())
                {
                    if (type == ValueType.CURRENCY)
                    {
                        maxValue = CurrencyValue.fromDouble(reader.readDouble());
                    }
                    else
                    {
                        maxValue = NumberValue.fromDouble(reader.readDouble());
                    }
                }
                
                NumericValue minValue = null;
                if (reader.readBoolean())
                {
                    if (type == ValueType.CURRENCY)
                    {
                        minValue = CurrencyValue.fromDouble(reader.readDouble());
                    }
                    else
                    {
                        minValue = NumberValue.fromDouble(reader.readDouble());
                    }
                }
                
                String defaultValueText = reader.readString();

                // Eight date and time parts follow: minimum and maximum date, minimum and maximum
                // time, then two date and time pairs combined into the minimum and maximum
                // date-time.
                DateValue minDateValue = DateValue.fromCRDate(reader.readDateTimePart());
                DateValue maxDateValue = DateValue.fromCRDate(reader.readDateTimePart());
                TimeValue minTimeValue = TimeValue.fromCRTime(reader.readDateTimePart());
                TimeValue maxTimeValue = TimeValue.fromCRTime(reader.readDateTimePart());
                DateValue dt1 = DateValue.fromCRDate(reader.readDateTimePart());
                TimeValue tm1 = TimeValue.fromCRTime(reader.readDateTimePart());
                DateTimeValue minValueAll = DateTimeValue.fromDateAndTimeValues(dt1, tm1);
                DateValue dt2 = DateValue.fromCRDate(reader.readDateTimePart());
                TimeValue tm2 = TimeValue.fromCRTime(reader.readDateTimePart());
                DateTimeValue maxValueAll = DateTimeValue.fromDateAndTimeValues(dt2, tm2);
                RangeKind rangeKind = RangeKind.fromCode(reader.readShort());
                // An unspecified range kind is loaded as FILTERED.
                if (rangeKind == RangeKind.UNSPECIFIED)
                {
                    rangeKind = RangeKind.FILTERED;
                }
                
                boolean nullable = reader.readBoolean();
                boolean required = reader.readBoolean();
                boolean allowCustomValues = reader.readBoolean();
                boolean allowMultipleValues = reader.readBoolean();
                boolean optional = reader.readBoolean();
                boolean hidden = reader.readBoolean();
                int maxEntries = reader.readInt();
                boolean caseSensitive = reader.readBoolean();
                String promptText = reader.readString();
                ParameterFieldDefinition.VendorType vendor = ParameterFieldDefinition.VendorType
                        .fromCode(reader.readShort());
                boolean useDataSource = reader.readBoolean();
                DefaultSourceType valueSource = DefaultSourceType.fromCode(reader.readShort());
                boolean sharedFilter = reader.readBoolean();
                
                // One default value text follows per value read above, in the same order, since
                // createParameterFull pairs them by index.
                List defaultValueTextList = new ArrayList();
                for (int i = 0; i < totalValueCount; i++)
                {
               		defaultValueTextList.add(reader.readString());
                }
                // useDataSource goes in as the isDynamic argument; nullable, range kind, prompt
                // label and vendor are set on the result afterwards.
                ParameterFieldDefinition parameter = createParameterFull(uniqueKey, type, name,
                    values, discreteValue, formulaText, rangeEnabled, required, 
                    allowCustomValues, allowMultipleValues, optional, hidden, 
                    maxEntries, caseSensitive, minValue, maxValue, defaultValueText,
                    minDateValue, maxDateValue, minTimeValue, maxTimeValue, 
                    minValueAll, maxValueAll, defaultValueTextList,
                    useDataSource, valueSource, sharedFilter);
                parameter.setNullable(nullable);
                parameter.setRangeKind(rangeKind);
                parameter.setLabel(promptText);
                parameter.setVendor(vendor);
                field = parameter;
                break;
            }
            case 9:
            {
                SummaryOperation summaryKind = SummaryOperation.fromCode(reader.readShort());
                FieldDefinition2 summarizedField= readFieldInSection(reader, null);
                boolean hasSecondField = reader.readBoolean();
                FieldDefinition2 secondSummarizedField = null;
                if(hasSecondField) {
                    secondSummarizedField= readFieldInSection(reader, null);
                }

                // The condition is followed by a short and a boolean that are read and dropped.
                int condition = reader.readInt();
                reader.readShort();
                reader.readBoolean();
                
                String name = reader.readString();

                // read reset/evalution options
                RunningTotalOperand evaluateOperand = new RunningTotalOperand();
                RunningTotalOperand resetOperand = new RunningTotalOperand();

                // The evaluate operand comes before the reset operand in the stream and is passed
                // to createRunningTotal in that order.
                evaluateOperand.readFromStream(reader, this);
                resetOperand.readFromStream(reader, this);

                field = createRunningTotal(name, summarizedField, summaryKind,
                    secondSummarizedField, condition, evaluateOperand, resetOperand);
                break;
            }
            case 11:
            {
                // Custom function fields (kind 11) are not read through this method; kinds without
                // a case yield null after the assertion.
                Assert.isTrue(false);
                break;
            }
            default:
            {
                // should never get here.
                Assert.isTrue(false);
            }
        }

        return field;
    }

    /**
     * Rename a field.
     */
    public void renameField(String oldFieldName, String newFieldName, ObjectKind kind)
    {
        // Custom function names (kind 11) are not renamed here.
        Assert.isTrue(kind.getCode() != 11);

        // update the field definitions in the area model.
        ((FieldDefinition) reportDefinition.getRecordSelectionFormula()).replaceTextByKind(oldFieldName, newFieldName, kind);
        ((FieldDefinition) reportDefinition.getGroupSelectionFormula()).replaceTextByKind(oldFieldName, newFieldName, kind);
        ((FieldDefinition) reportDefinition.getSavedDataSelectionFormula()).replaceTextByKind(oldFieldName, newFieldName, kind);
                
        // update the field definitions in the field manager
        for (int i = 0; i < formulaFields.size(); ++i)
        {
            FieldDefinition formula = (FieldDefinition) formulaFields.get(i);
            // Every formula's text is rewritten for references of the given kind before the name
            // maps are updated.
            formula.replaceTextByKind(oldFieldName, newFieldName, kind);                
        }

        // data base field need to be updated separately
        if (kind.getCode() == 0)
        {
            for (int j = 0; j < databaseFields.size(); ++j)
            {
                DatabaseFieldDefinition fd = (DatabaseFieldDefinition) (databaseFields.get(j));
                // Database definitions whose source name equals the old name exactly are re-keyed:
                // the old map key is removed, the name changed, and the new key read from
                // getFormula2 after clearFormulaText.
                if (oldFieldName.equals(fd.getSourceName()))
                {
                    String oldKey = fd.getFormula2().toLowerCase();
                    databaseFieldsByName.remove(oldKey);

                    fd.setSourceName(newFieldName);
                    fd.clearFormulaText();

                    String newKey = fd.getFormula2().toLowerCase();
                    databaseFieldsByName.put(newKey, fd);
                }
            }
        }
        else if(kind.getCode() == 1 
                && formulaFieldsByName != null)
        {
            // Formula entries are looked up under '@' plus the lower-cased old name and moved to
            // '@' plus the lower-cased new name; nothing moves when no entry has that key.
            String oldKey = new StringBuffer().append('@').append(oldFieldName.toLowerCase()).toString();
            FieldDefinition oldFd = (FieldDefinition)formulaFieldsByName.get(oldKey);
            if(oldFd != null)
            {
                formulaFieldsByName.remove(oldKey);
                formulaFieldsByName.put(new StringBuffer().append('@').append(newFieldName.toLowerCase()).toString(), oldFd);
            }
        }

        // The report definition is updated last, with the kind converted by renameKindOf.
        reportDefinition.renameFieldReferences(oldFieldName, newFieldName, renameKindOf(kind));
    }

    /**
     * Updates all formulas and conditions on formulas that use oldFieldDef.
     *
     * @param newFieldDef the new field definition
     */
    void updateFieldReferences(FieldDefinition2 oldFieldDef, FieldDefinition2 newFieldDef, boolean sortState, boolean bRenaming, boolean bUpdateField,
            boolean updateGroup)
    {
        // the full name to be replaced
        boolean bFullName = false;

        String oldFieldName = oldFieldDef.getBaseName();
        String newFieldName = newFieldDef.getBaseName();

        String oldFullName = oldFieldDef.getFormula2();
        String newFullName = newFieldDef.getFormula2();

        String oldName = null;
        String newName = null;
        // With sortState set, the full getFormula2 texts are replaced and bFullName tells the
        // replacers so; otherwise base names are used. replaceDatabaseField passes true, so whole
        // database specs are swapped.
        if(sortState)
        {
            oldName = oldFullName;
            newName = newFullName;
            bFullName = true;
        }
        else
        {
            oldName = oldFieldName;
            newName = newFieldName;
        }
    
        ((FieldDefinition) reportDefinition.getRecordSelectionFormula()).replaceFieldName(oldName, newName, sortState, bRenaming, bUpdateField, bFullName);
        ((FieldDefinition) reportDefinition.getGroupSelectionFormula()).replaceFieldName(oldName, newName, sortState, bRenaming, bUpdateField, bFullName);
        ((FieldDefinition) reportDefinition.getSavedDataSelectionFormula()).replaceFieldName(oldName, newName, sortState, bRenaming, bUpdateField, bFullName);
        for (int i = 0; i < formulaFields.size(); ++i)
        {
            FieldDefinition fd = (FieldDefinition)formulaFields.get(i);
            fd.replaceFieldName(oldName, newName, sortState, bRenaming, bUpdateField, bFullName);
        }

        reportDefinition.replaceFieldName(oldName, newName, sortState, bRenaming, bUpdateField, bFullName);

        // Sort and group fields are renamed by base name whatever sortState says.
        if (updateGroup)
        {
            // change SortFields and GroupFields as well
            reportDefinition.replaceSortAndGroupFieldName(oldFieldName, newFieldName, sortState);
        }
     }

    OlapGridSummaryFieldFormat getOlapGridSummaryFieldFormat()
    {
        // Created on first request and kept, so later requests for kind code 8 get the same
        // object.
        if (groupFieldDefinitions == null)
        {
            groupFieldDefinitions = new OlapGridSummaryFieldFormat(this);
        }
        return groupFieldDefinitions;
    }

   /**
     * Add a field listener, do not accept nulls.
     */
    public void addFieldListener(FieldListener listener)
    {
        if(listener == null)
        {
            return;
        }
        fieldListeners.add(listener);
    }
    
    /**
     * remove a field listener, ignore if listener not found.
     */
    public void removeFieldListener(FieldListener listener)
    {
        if(listener == null)
        {
            return;
        }
        // List.remove drops only the first matching entry, so a listener added twice needs two
        // calls.
        fieldListeners.remove(listener);
    }

    /**
     * Does the given field definition exist in this factory?
     */
    public boolean containsFieldDef(FieldDefinition2 field)
    {
        // Checks each list of this factory and its base in turn, including the local runningTotals
        // and sqlExpressions lists.
        if (databaseFields.contains(field))
        {
            return true;
        }
        if (formulaFields.contains(field))
        {
            return true;
        }
        if(customFunctionFields.contains(field))
        {
            return true;
        }    
        
        if (specialVariableFields.contains(field))
        {
            return true;
        }
        if (summaryFields.contains(field))
        {
            return true;
        }
        if(groupNameFields.contains(field))
        {
            return true;
        }
        if (parameterFields.contains(field))
        {
            return true;
        }
        if (runningTotalFields.contains(field))
        {
            return true;
        }
        if (sqlExpressionFields.contains(field))
        {
            return true;
        }
        if (runningTotals.contains(field))
        {
            return true;
        }
        if (sqlExpressions.contains(field))
        {
            return true;
        }
        return false;
    }

    /**
     * Adds all of the special fields.
     */
    private void addSpecialFields()
    {
        // Codes 0 to 25 inclusive give 26 types, followed by five types requested by name;
        // getOrCreateSpecialVariable keeps a named type whose code falls in that range from being
        // added twice.
        int count = 25;
        for (int i = 0; i <= count; i++)
        {
            getOrCreateSpecialVariable(SpecialVarFieldType.fromCode(i));
        }
        getOrCreateSpecialVariable(SpecialVarFieldType.FILE_NAME);
        getOrCreateSpecialVariable(SpecialVarFieldType.DATA_DATE);
        getOrCreateSpecialVariable(SpecialVarFieldType.DATA_TIME);
        getOrCreateSpecialVariable(SpecialVarFieldType.MODIFICATION_DATE);
        getOrCreateSpecialVariable(SpecialVarFieldType.MODIFICATION_TIME);
    }
    public void checkParameterBrowseFields()
    {
        // have to make sure that any browse fields from parameters are added to the report
        // Get the list of all the parameter fields
        for (Iterator iter = parameterFields.iterator(); iter.hasNext();)
        {
            ParameterFieldDefinition pfd = (ParameterFieldDefinition) iter.next();
            // A parameter with browse text gets a database field of that name added if the report
            // lacks one; a lookup failure is logged after the assertion and the loop goes on.
            String browseFieldName = pfd.getFormulaText();
            // if this parameter has a browse field
            if (browseFieldName.length() > 0)
            {
                // ensure it exists as a database field
                DatabaseFieldDefinition existingBrowse = getDatabaseFieldByName(browseFieldName);
                if(existingBrowse == null)
                {
                    // If its not add it
                    try
                    {
                        addDatabaseFieldByName(browseFieldName);
                    }
                    catch (ReportDefinitionException rde)
                    {
                        // should never get here 
                        Assert.isTrue(false);
                        logger.error(
                                "checkParameterBrowseField (). Could not find the database" +
                                " field specified by the parameter browse field");
                    }
                }
            }
        }
    }

    // ReadContext: how readers and the rest of the engine reach the fields.

    public ReportDefinitionView getReportDefinitionView()
    {
        // The members from here on forward to the core methods under the names other parts of the
        // engine call; several of them return the same reportDefinition.
        return reportDefinition;
    }

    public ReportDefinition getReportModel()
    {
        return reportDefinition;
    }

    public ReportDefinition getReport()
    {
        return reportDefinition;
    }

    public ReportDefinition getDataDefinition()
    {
        return reportDefinition;
    }

    public int fieldCount()
    {
        // Counts database fields only.
        return getDatabaseFieldCount();
    }

    public int getFieldCount()
    {
        return getDatabaseFieldCount();
    }

    public DatabaseFieldDefinition getField(int index)
    {
        return getDatabaseField(index);
    }

    public DatabaseFieldDefinition findDatabaseField(String name)
    {
        return getDatabaseFieldByName(name);
    }

    /**
     * The database field of that table: the report's own, else taken from the data definition
     * and added, as addDatabaseFieldByTable does. A field the data does not have is a
     * FieldLookupException.
     */
    public DatabaseFieldDefinition findDatabaseField(String fieldName, String tableName) throws FieldLookupException
    {
        try
        {
            // A found or newly added field is returned; one the data does not have becomes a
            // FieldLookupException wrapping the definition error.
            return addDatabaseFieldByTable(fieldName, tableName);
        }
        catch (ReportDefinitionException e)
        {
            throw new FieldLookupException(e);
        }
    }

    public int getFieldCount(boolean visibleOnly, boolean includeHidden)
    {
        // The formula and condition formula count and get pairs all forward to countFormulaFields
        // and findFormulaField, so they see the same fields.
        return countFormulaFields(visibleOnly, includeHidden);
    }

    public ReportFormula getField(int index, boolean visibleOnly, boolean includeHidden)
    {
        return findFormulaField(index, visibleOnly, includeHidden);
    }

    public int getFormulaCount(boolean visibleOnly, boolean includeHidden)
    {
        return countFormulaFields(visibleOnly, includeHidden);
    }

    public ReportFormula getFormulaAt(int index, boolean visibleOnly, boolean includeHidden)
    {
        return findFormulaField(index, visibleOnly, includeHidden);
    }

    public int getConditionFormulaCount(boolean visibleOnly, boolean includeHidden)
    {
        return countFormulaFields(visibleOnly, includeHidden);
    }

    public ReportFormula getConditionFormula(int index, boolean visibleOnly, boolean includeHidden)
    {
        return findFormulaField(index, visibleOnly, includeHidden);
    }

    public ReportFormula findFormula(String name)
    {
        return getFormulaFieldByName(name);
    }

    public FieldDefinition2 getField(FieldReference reference)
    {
        return acceptVisitor(reference);
    }

    public FieldDefinition2 findField(FieldReference reference)
    {
        return acceptVisitor(reference);
    }

    public FieldDefinition2 resolve(FieldReference reference)
    {
        return acceptVisitor(reference);
    }

    public FieldDefinition2 resolveField(FieldReference reference)
    {
        return acceptVisitor(reference);
    }

    public SummaryField2 resolveSummary(SummaryField2 summary)
    {
        return addSummaryField(summary);
    }

    public int getParameterCount()
    {
        return getParameterFieldCount();
    }

    public ParameterFieldDefinition findParameterField(String name)
    {
        return getParameterFieldByName(name);
    }

    public int sqlExpressionCount()
    {
        return getSqlExpressionFieldCount();
    }

    /** The special variable field of a type (its slot is the type's code). */
    public SpecialVarField findSpecialField(SpecialVarFieldType type)
    {
        // The type's code is used as the SpecialFieldKind index, so a type with code 3 looks up
        // kind index 3.
        return findSpecialVariableField(SpecialFieldKind.fromIndex(type.getCode()));
    }

    public SpecialVarField getSpecialField(SpecialFieldKind kind)
    {
        return findSpecialVariableField(kind);
    }

    /** A field reference as writeFieldReference writes it. */
    public FieldDefinition2 readField(RecordReader reader) throws ReportException, SerializationException
    {
        // The read aliases of the writeFieldReference layout all end in readFieldByIndex;
        // readFieldRecord is the one for the null-flag layout.
        return readFieldByIndex(reader);
    }

    public FieldDefinition2 readFieldReference(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    public FieldDefinition2 resolveField(RecordReader reader, ReportSection section) throws ReportException, SerializationException
    {
        // The section is not used; this reads the writeFieldReference layout, unlike
        // readFieldWithSection, which reads a full definition.
        return readFieldByIndex(reader);
    }

    /** A field reference as writeFieldDefinition writes it (a null flag, kind and index). */
    public FieldDefinition2 readFieldRecord(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldIndexed(reader);
    }

    public FieldDefinition2 readFieldDefinition(RecordReader reader, ReportSection section) throws ReportException, SerializationException
    {
        return readFieldDefinition(reader);
    }

    /** A field an object of the section holds, as writeField (writeFieldReference) writes it. */
    public FieldDefinition2 readField(RecordReader reader, ReportSection section) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    public FieldDefinition2 readFieldWithSection(RecordReader reader, ReportSection section) throws ReportException, SerializationException
    {
        // Reads a full field definition and may create fields, unlike the index-based readers.
        return readFieldInSection(reader, section);
    }

    public FieldDefinition2 readValue(RecordReader reader, ReportSection section) throws ReportException, SerializationException
    {
        return readFieldInSection(reader, section);
    }

    public void writeField(FieldDefinition2 field, ObjectWriter writer) throws ReportException, SerializationException
    {
        writeFieldReference(field, writer);
    }

    // FieldManager

    public void write(ObjectWriter writer, ReportDefinition report) throws ReportException, SerializationException
    {
        // Writes the header, the fields and the closing record through writeFieldCounts.
        writeFieldCounts(writer, report);
    }

    public void initialize()
    {
        init();
    }

    public void reset()
    {
        resetFieldState();
    }

    public ReportDefinitionView getDefinitionView()
    {
        return reportDefinition;
    }

    public CustomFunctionField findCustomFunction(String name)
    {
        return getCustomFunctionFieldByName(name);
    }

    public ParameterFieldDefinition findParameter(String name)
    {
        return getParameterFieldByName(name);
    }

    public RunningTotalField findRunningTotal(String name)
    {
        return getRunningTotalFieldByName(name);
    }

    public SqlExpressionField findSqlExpression(String name)
    {
        return getSqlExpressionFieldByName(name);
    }

    public ParameterFieldDefinition getParameter(int index)
    {
        return getParameterField(index);
    }

    public int getSummaryCount()
    {
        return getSummaryFieldCount();
    }

    public SummaryField2 getSummary(int index)
    {
        return getSummaryField(index);
    }

    public FieldDefinition2 readFormula(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    public FieldDefinition2 resolveField(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    public void writeFormula(FieldDefinition2 formula, ObjectWriter writer) throws ReportException, SerializationException
    {
        writeFieldReference(formula, writer);
    }

    public void removeFormula(ReportFormula formula)
    {
        removeFormulaFieldDef(formula);
    }

    public void removeCustomFunction(CustomFunctionField function)
    {
        removeCustomFunctionField(function);
    }

    public void removeField(ParameterFieldDefinition field)
    {
        removeParameterField(field);
    }

    public void removeField(RunningTotalField field)
    {
        removeRunningTotalField(field);
    }

    public void removeField(SqlExpressionField field)
    {
        removeSqlExpressionField(field);
    }

    public boolean isFieldReferenced(FieldDefinition2 field)
    {
        // Covers direct references from the report definition as well as internal dependencies;
        // isUsedInternally checks only the latter.
        return isFieldInUse(field);
    }

    public boolean isUsedInternally(FieldDefinition2 field)
    {
        return isInSet(field);
    }

    /** The rename kind of a field kind: the inverse of the mapping below (others are formulas). */
    private static FieldKind renameKindOf(ObjectKind kind)
    {
        // PARAMETER, RUNNING_TOTAL and SQL map to their rename kinds; every other kind, database
        // included, is renamed as a formula.
        if (kind == ObjectKind.PARAMETER)
            return FieldKind.PARAMETER;
        if (kind == ObjectKind.RUNNING_TOTAL)
            return FieldKind.RUNNING_TOTAL;
        if (kind == ObjectKind.SQL)
            return FieldKind.SQL_EXPRESSION;
        return FieldKind.FORMULA;
    }

    /** The rename kinds FORMULA, PARAMETER, RUNNING_TOTAL and SQL_EXPRESSION as field kinds. */
    public void renameField(String oldName, String newName, FieldKind kind)
    {
        ObjectKind fieldKind;
        // Maps the other way; any kind other than the three named becomes ObjectKind.FORMULA, so
        // renameField(String, String, ObjectKind) then takes its formula branch.
        if (kind == FieldKind.PARAMETER)
            fieldKind = ObjectKind.PARAMETER;
        else if (kind == FieldKind.RUNNING_TOTAL)
            fieldKind = ObjectKind.RUNNING_TOTAL;
        else if (kind == FieldKind.SQL_EXPRESSION)
            fieldKind = ObjectKind.SQL;
        else
            fieldKind = ObjectKind.FORMULA;
        renameField(oldName, newName, fieldKind);
    }

    // The names callers use for the members above.

    public void writeObject(FieldDefinition2 formula, ObjectWriter writer) throws ReportException, SerializationException
    {
        writeFieldReference(formula, writer);
    }

    public void writeElement(FieldDefinition2 formula, ObjectWriter writer) throws ReportException, SerializationException
    {
        writeFieldReference(formula, writer);
    }

    public void writeFieldLink(FieldDefinition2 field, ObjectWriter writer) throws ReportException, SerializationException
    {
        writeFieldReference(field, writer);
    }

    public FieldDefinition2 readObject(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    public FieldDefinition2 readElement(RecordReader reader) throws ReportException, SerializationException
    {
        return readFieldByIndex(reader);
    }

    // --- ReadContext members ---

    public FieldDefinition2 findFieldByFormulaForm(String formulaForm)
    {
        // A null text gives null here instead of the NullPointerException lookupField would throw.
        return formulaForm == null ? null : lookupField(formulaForm);
    }

    public FieldDefinition2 findByName(String name)
    {
        return findFieldByFormulaForm(name);
    }

    public CustomFunctionField findCustomFunctionDefinition(String name)
    {
        return findCustomFunction(name);
    }

    public GroupNameField2 createGroupNameField(GroupType groupType, int groupIndex)
    {
        // The group index serves as the condition passed to getOrCreateSpecialField.
        return getOrCreateSpecialField(groupType, groupIndex);
    }

    /** The report's special variable field of that type; created and kept on first use. */
    SpecialVarField getOrCreateSpecialVariable(SpecialVarFieldType type)
    {
        // Linear search by type over the special variable list; a new field is appended only when
        // none matches, so this method creates at most one field per type.
        for (int i = 0; i < specialVariableFields.size(); i++)
        {
            SpecialVarField field = (SpecialVarField) specialVariableFields.get(i);
            if (field.getSpecialVarType() == type)
                return field;
        }
        SpecialVarField field = new SpecialVarField(this, type);
        specialVariableFields.add(field);
        return field;
    }
}
