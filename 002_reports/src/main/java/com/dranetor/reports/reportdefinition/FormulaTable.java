package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.formulas.FormulaVariableManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The non-local formula variables of a report document. A subreport's table is chained to its parent's:
 * shared variables live in the main report's table, global ones in each report's own.
 */
public class FormulaTable implements FormulaVariableManager
{
    /** The record the variables are written in (between the document's records 276 and 277). */
    private static final int RECORD_TYPE = 278;

    private final FormulaTable parent;
    private final Map variables = new LinkedHashMap();
    private final Map valueTypes = new LinkedHashMap();

    public FormulaTable(FormulaTable parent)
    {
        this.parent = parent;
    }

    private FormulaTable tableOf(FormulaVariable.Scope scope)
    {
        return scope == FormulaVariable.Scope.SHARED && parent != null ? parent.tableOf(scope) : this;
    }

    private static String key(String name, FormulaVariable.Scope scope)
    {
        return scope + " " + name.toLowerCase();
    }

    public FormulaVariable getVariable(String name, FormulaVariable.Scope scope)
    {
        return (FormulaVariable) tableOf(scope).variables.get(key(name, scope));
    }

    public FormulaVariable addVariable(String name, FormulaVariable.Scope scope, FormulaValueType valueType)
    {
        FormulaTable table = tableOf(scope);
        FormulaVariable variable = table.getVariable(name, scope);
        if (variable == null)
        {
            variable = new FormulaVariable(name, scope, valueType);
            table.variables.put(key(name, scope), variable);
            table.valueTypes.put(variable, valueType);
        }
        return variable;
    }

    /** Whether a global or shared variable of that name exists (here or, for shared ones, in the parent). */
    public boolean containsVariable(String name)
    {
        return getVariable(name, FormulaVariable.Scope.GLOBAL) != null || getVariable(name, FormulaVariable.Scope.SHARED) != null;
    }

    /** Writes this table's own variables (name, scope, value type code). */
    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.startRecord(RECORD_TYPE, 1792, 0);
        writer.writeInt(variables.size());
        for (Iterator it = variables.values().iterator(); it.hasNext();)
        {
            FormulaVariable variable = (FormulaVariable) it.next();
            writer.writeString(variable.getName());
            writer.writeBoolean(variable.getScope() == FormulaVariable.Scope.SHARED);
            writer.writeInt(((FormulaValueType) valueTypes.get(variable)).getCode());
        }
        writer.endRecord();
    }

    /** Reads the variables write wrote, adding them to the table. */
    public void read(RecordReader reader) throws SerializationException
    {
        reader.startRecord(RECORD_TYPE, 1792, 0);
        int count = reader.readInt();
        for (int i = 0; i < count; i++)
        {
            String name = reader.readString();
            FormulaVariable.Scope scope = reader.readBoolean() ? FormulaVariable.Scope.SHARED : FormulaVariable.Scope.GLOBAL;
            addVariable(name, scope, FormulaValueType.fromInt(reader.readInt()));
        }
        reader.endRecord();
    }
}
