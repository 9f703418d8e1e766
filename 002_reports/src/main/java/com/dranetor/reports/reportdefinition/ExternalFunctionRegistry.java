package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaFunctionLibrary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * The external function libraries registered on the class path (java.util.ServiceLoader entries
 * for FormulaFunctionLibrary); the report document adds the configured class names after them.
 */
public class ExternalFunctionRegistry
{
    private static final ExternalFunctionRegistry defaultRegistry = new ExternalFunctionRegistry();

    public static ExternalFunctionRegistry getDefault()
    {
        return defaultRegistry;
    }

    /** The class names of the registered libraries. */
    public List getLibraryNames()
    {
        List names = new ArrayList();
        for (Iterator it = ServiceLoader.load(FormulaFunctionLibrary.class).iterator(); it.hasNext();)
        {
            names.add(it.next().getClass().getName());
        }
        return names;
    }
}
