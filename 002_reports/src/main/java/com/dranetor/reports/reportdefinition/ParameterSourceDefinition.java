package com.dranetor.reports.reportdefinition;

/**
 * The pick list settings of a parameter made from a data field (ReportObjectFactory): the values
 * of a ParameterValueInfo, no browse field, not a dynamic source.
 */
public class ParameterSourceDefinition extends PickListSettings
{
    private ParameterSourceDefinition(ParameterValueInfo valueInfo)
    {
        super("", valueInfo, false);
    }

    public static ParameterSourceDefinition of(ParameterValueInfo valueInfo)
    {
        return new ParameterSourceDefinition(valueInfo);
    }
}
