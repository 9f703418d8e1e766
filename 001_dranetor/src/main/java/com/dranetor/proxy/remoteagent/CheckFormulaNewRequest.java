/*
 * Sends the formula as a whole model object, with the names of the objects that give it its
 * context and contain it. CheckFormulaRequest instead sends a field name, formula text and syntax.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.data.IFormula;

/**
 * Asks the server to check a formula in the context of a named object.
 */
public class CheckFormulaNewRequest extends RequestBase
{
    /**
     * A null member is left out when saved. When read back, each element sets the field named m_
     * plus its element name.
     */
    private IFormula m_Formula;
    private String m_ContextObjectName;
    private String m_ContainerObjectName;

    public void setFormula(IFormula value)
    {
        m_Formula = value;
    }

    public void setContextObjectName(String value)
    {
        m_ContextObjectName = value;
    }

    public void setContainerObjectName(String value)
    {
        m_ContainerObjectName = value;
    }

    public IFormula getFormula()
    {
        return m_Formula;
    }

    public String getContextObjectName()
    {
        return m_ContextObjectName;
    }

    public String getContainerObjectName()
    {
        return m_ContainerObjectName;
    }
}
