package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonException;
import com.dranetor.reports.common.InvalidValueException;

/**
 * What a parameter field offers to choose from: its formula text (the browse field, empty for a
 * plain pick list), its default values (ValueDefinitionInfo) and whether the values come from a
 * dynamic source. ParameterFieldDefinition.createDefinition builds one from the field,
 * applyDefinition reads it back; the parameter commands build one from a PickList.
 */
public class PickListSettings
{
    private final String formulaText;
    private final ValueDefinitionInfo valueInfo;
    private final boolean dynamicSource;
    /** Only the descriptions of the values are shown. */
    private boolean showDescOnly;
    /** How the values are sorted when offered (EditParameterCommand sets it); null = as listed. */
    private SortSpec sortOrder;

    protected PickListSettings(String formulaText, ValueDefinitionInfo valueInfo, boolean dynamicSource)
    {
        this.formulaText = formulaText;
        this.valueInfo = valueInfo;
        this.dynamicSource = dynamicSource;
    }

    public static PickListSettings create(String formulaText, ValueDefinitionInfo valueInfo, boolean dynamicSource)
    {
        return new PickListSettings(formulaText, valueInfo, dynamicSource);
    }

    /** The values of a pick list (a value of another type than the list's is refused). */
    public static PickListSettings createPickList(PickList pickList, boolean showDescOnly) throws CommonException
    {
        return createForField("", pickList, showDescOnly);
    }

    /** The values of the browse field fieldName ("table.field"), with the pick list's values as defaults. */
    public static PickListSettings createForField(String fieldName, PickList pickList, boolean showDescOnly) throws CommonException
    {
        ValueDefinitionInfo valueInfo = new ValueDefinitionInfo(pickList.getValueType());
        try
        {
            for (int i = 0; i < pickList.count(); i++)
            {
                PickList.Item item = pickList.getItem(i);
                valueInfo.addValue(item.getValue(), item.getDescription());
            }
        }
        catch (InvalidValueException e)
        {
            throw new CommonException(e);
        }
        // The values are the pick list's own: no other default source, unfiltered.
        valueInfo.setSourceInfo(ValueSourceInfo.create(DefaultSourceType.NONE, false));
        PickListSettings settings = new PickListSettings(fieldName, valueInfo, false);
        settings.showDescOnly = showDescOnly;
        return settings;
    }

    /** The pick list's values, shown with their descriptions. */
    public static PickListSettings fromValues(PickList pickList) throws CommonException
    {
        return createPickList(pickList, false);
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

    public boolean isShowDescOnly()
    {
        return showDescOnly;
    }

    public SortSpec getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(SortSpec sortOrder)
    {
        this.sortOrder = sortOrder;
    }
}
