package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The result fields of a data definition, found by their formula form (ignoring case).
 */
public class ResultFieldController
{
    private final DataDefController dataDefController;

    ResultFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    private Fields fields()
    {
        return dataDefController.getDataDefinition().getResultFields();
    }

    /**
     * Removes the result field together with the field objects that show it.
     */
    public void remove(IField field)
        throws ReportSDKException
    {
        dataDefController.getReportDefController().removeResultField(indexOf(field));
    }

    int indexOf(IField field)
    {
        return field == null ? -1 : indexOf(field.getFormulaForm());
    }

    int indexOf(String formulaForm)
    {
        Fields fields = fields();
        for(int i = 0; i < fields.size(); i++)
            if(fields.getField(i).getFormulaForm().equalsIgnoreCase(formulaForm))
                return i;
        return -1;
    }

    /**
     * An index outside the list appends the field.
     */
    void insertResultField(int index, IField field)
    {
        Fields fields = fields();
        if(index < 0 || index > fields.size())
            fields.add(field);
        else
            fields.add(index, field);
    }

    void moveFieldLocally(int indexFrom, int indexTo)
    {
        Fields fields = fields();
        IField field = fields.remove(indexFrom);
        fields.add(indexTo, field);
    }

    void removeAt(int index)
    {
        fields().remove(index);
    }
}
