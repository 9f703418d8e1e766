package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IFormulaField;

/**
 * The formula fields of a data definition.
 */
class FormulaFieldController
{
    private final DataDefController dataDefController;

    FormulaFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    /**
     * The index of the formula field with the same formula form (ignoring case), or -1.
     */
    int indexOf(IFormulaField field)
    {
        Fields fields = dataDefController.getDataDefinition().getFormulaFields();
        for(int i = 0; i < fields.size(); i++)
            if(fields.getField(i).getFormulaForm().equalsIgnoreCase(field.getFormulaForm()))
                return i;
        return -1;
    }
}
