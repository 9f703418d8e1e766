/*
 * Keeps the data definition controller it belongs to and a custom function collection that
 * setCustomFunctions replaces; the collection stays null until that call.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.CustomFunctions;

/**
 * The custom functions of a document's data definition.
 */
public class CustomFunctionController extends BaseController
{
    private final DataDefController dataDefController;
    private CustomFunctions customFunctions;

    CustomFunctionController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    void setCustomFunctions(CustomFunctions customFunctions)
    {
        this.customFunctions = customFunctions;
    }
}
