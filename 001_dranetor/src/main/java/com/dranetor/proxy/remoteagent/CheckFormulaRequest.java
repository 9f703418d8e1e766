package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;

/**
 * Asks the server to check the text of a formula field in a syntax.
 */
public class CheckFormulaRequest extends RequestBase
{
    private String m_FieldName;
    private String m_Formula;
    private FormulaSyntax m_Syntax;

    public String getFieldName()
    {
        return m_FieldName;
    }

    public String getFormula()
    {
        return m_Formula;
    }

    public FormulaSyntax getSyntax()
    {
        return m_Syntax;
    }
}
