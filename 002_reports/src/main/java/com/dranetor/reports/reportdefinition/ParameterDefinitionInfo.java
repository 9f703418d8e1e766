package com.dranetor.reports.reportdefinition;

/**
 * What a parameter field offers to choose from: its formula text, its default values
 * (ValueDefinitionInfo) and whether the values come from a dynamic source
 * (ParameterFieldDefinition.createDefinition builds one, applyDefinition reads it back).
 */
public class ParameterDefinitionInfo
{
    private final String formulaText;
    private final ValueDefinitionInfo valueInfo;
    private final boolean dynamicSource;

    private ParameterDefinitionInfo(String formulaText, ValueDefinitionInfo valueInfo, boolean dynamicSource)
    {
        this.formulaText = formulaText;
        this.valueInfo = valueInfo;
        this.dynamicSource = dynamicSource;
    }

    public static ParameterDefinitionInfo create(String formulaText, ValueDefinitionInfo valueInfo, boolean dynamicSource)
    {
        return new ParameterDefinitionInfo(formulaText, valueInfo, dynamicSource);
    }

    public String getFormulaText()
    {
        return formulaText;
    }

    public ValueDefinitionInfo getValueInfo()
    {
        return valueInfo;
    }

    public ValueSourceInfo getSourceInfo()
    {
        return valueInfo.getSourceInfo();
    }

    public boolean isDynamicSource()
    {
        return dynamicSource;
    }
}
