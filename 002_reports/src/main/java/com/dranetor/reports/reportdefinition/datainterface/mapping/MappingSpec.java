package com.dranetor.reports.reportdefinition.datainterface.mapping;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * How the fields of a report's tables map onto fields of (other) tables: each source field, by formula
 * name, to a target field or MappingAction.DELETE. As an alias map it maps stored field names too.
 */
public class MappingSpec extends AliasMap
{
    private final Map fieldMappings = new LinkedHashMap();

    /** Maps the source field to a target field (or MappingAction.DELETE). */
    public void put(FieldMapping source, FieldMapping target)
    {
        fieldMappings.put(source.getTargetFormulaName(), target);
    }

    /** The aliases of the tables whose fields are mapped. */
    public Set getTableAliases()
    {
        Set aliases = new LinkedHashSet();
        for(Object source : fieldMappings.keySet())
            aliases.add(new FieldMapping((String) source).getTargetAlias());
        return aliases;
    }

    /** The target of a source field; null when the field is not mapped. */
    public FieldMapping map(FieldMapping source)
    {
        return (FieldMapping) fieldMappings.get(source.getTargetFormulaName());
    }
}
