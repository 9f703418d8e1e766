package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageObjectType;
import com.dranetor.sdk.occa.report.formulaservice.IFormulaLanguageFunctionFilter;

/**
 * Asks the server for parts of the formula language: the functions (those the filter lets through)
 * or the keywords of a syntax.
 */
public class FormulaLanguageRequest extends RequestBase
{
    private FormulaLanguageObjectType m_FormulaLanguageObjectType;
    private IFormulaLanguageFunctionFilter m_FunctionFilter;
    private FormulaSyntax m_Syntax;

    public FormulaLanguageObjectType getFormulaLanguageObjectType()
    {
        return m_FormulaLanguageObjectType;
    }

    public IFormulaLanguageFunctionFilter getFunctionFilter()
    {
        return m_FunctionFilter;
    }

    public FormulaSyntax getSyntax()
    {
        return m_Syntax;
    }
}
