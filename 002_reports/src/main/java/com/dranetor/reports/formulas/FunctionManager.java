package com.dranetor.reports.formulas;

import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.constants.ConstantFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The functions formulas may call, found by identifier (case-insensitive). Several definitions may
 * share an identifier when they take different numbers of arguments.
 */
public class FunctionManager
{
    /** lower-case identifier -> List of FormulaFunctionDefinition */
    private final Map functions = new HashMap();
    private List knownExternalFunctionLibraries = Collections.EMPTY_LIST;

    FunctionManager()
    {
        ConstantFunctions constants = ConstantFunctions.getInstance();
        try
        {
            for (int i = 0; i < constants.getCount(); i++)
            {
                this.addFunction(constants.getFunction(i));
            }
        }
        catch (FormulaFunctionSetupException e)
        {
            // the constant functions have distinct identifiers
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** Creates the library whose class is named, through its public no-argument constructor. */
    public static FormulaFunctionLibrary createExternalFunctionLibrary(String className) throws FormulaFunctionSetupException
    {
        try
        {
            Object library = Class.forName(className).newInstance();
            if (!(library instanceof FormulaFunctionLibrary))
            {
                throw new FormulaFunctionSetupException(FormulaResources.getFactory(), "NotAFunctionLibrary", className);
            }
            return (FormulaFunctionLibrary) library;
        }
        catch (ClassNotFoundException e)
        {
            throw new FormulaFunctionSetupException(e);
        }
        catch (InstantiationException e)
        {
            throw new FormulaFunctionSetupException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new FormulaFunctionSetupException(e);
        }
    }

    /** Adds every function of a built-in directory; one taking an identifier already taken fails. */
    public void addDirectory(FormulaFunctionFactory directory) throws FormulaFunctionSetupException
    {
        for (int i = 0; i < directory.getFunctionCount(); i++)
        {
            this.addFunction(directory.getFunction(i));
        }
    }

    /** Adds the functions of an outside library, each wrapped so that reports can save which library it came from. */
    public void addFunctionsFromLibrary(FormulaFunctionLibrary library) throws FormulaFunctionSetupException
    {
        for (int i = 0; i < library.getFunctionCount(); i++)
        {
            this.addFunction(new ExternalFormulaFunction(library, (FormulaFunctionBase) library.getFunction(i)));
        }
    }

    public List getKnownExternalFunctionLibraries()
    {
        return this.knownExternalFunctionLibraries;
    }

    public void setKnownExternalFunctionLibraries(List libraries)
    {
        this.knownExternalFunctionLibraries = libraries == null ? Collections.EMPTY_LIST : libraries;
    }

    void addFunction(FormulaFunctionDefinition function) throws FormulaFunctionSetupException
    {
        String key = function.getIdentifier().toLowerCase();
        List list = (List) this.functions.get(key);
        if (list == null)
        {
            list = new ArrayList();
            this.functions.put(key, list);
        }
        for (int i = 0; i < list.size(); i++)
        {
            if (((FormulaFunctionDefinition) list.get(i)).getArguments().length == function.getArguments().length)
            {
                throw new FormulaFunctionSetupException(FormulaResources.getFactory(), "DuplicateFunction", function.getIdentifier());
            }
        }
        list.add(function);
    }

    void removeFunction(FormulaFunctionDefinition function)
    {
        List list = (List) this.functions.get(function.getIdentifier().toLowerCase());
        if (list != null)
        {
            list.remove(function);
            if (list.isEmpty())
            {
                this.functions.remove(function.getIdentifier().toLowerCase());
            }
        }
    }

    /** The function of that identifier taking that many arguments, or null. */
    FormulaFunctionDefinition findFunction(String identifier, int argumentCount)
    {
        List list = (List) this.functions.get(identifier.toLowerCase());
        if (list == null)
        {
            return null;
        }
        for (int i = 0; i < list.size(); i++)
        {
            FormulaFunctionDefinition function = (FormulaFunctionDefinition) list.get(i);
            if (function.getArguments().length == argumentCount)
            {
                return function;
            }
        }
        return null;
    }

    boolean isFunctionName(String identifier)
    {
        return this.functions.containsKey(identifier.toLowerCase());
    }

    /** Every function formulas may call, in no particular order. */
    List getFunctions()
    {
        List all = new ArrayList();
        for (java.util.Iterator lists = this.functions.values().iterator(); lists.hasNext();)
        {
            all.addAll((List) lists.next());
        }
        return all;
    }
}
