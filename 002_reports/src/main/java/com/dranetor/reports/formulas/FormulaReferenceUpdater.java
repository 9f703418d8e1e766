package com.dranetor.reports.formulas;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Rewrites the calls of a renamed custom function in the formulas that use it. */
public class FormulaReferenceUpdater
{
    private FormulaReferenceUpdater()
    {
    }

    /**
     * Replaces the function's current name by the new one wherever a formula calls it. Called
     * before the function itself is renamed; a changed formula that was compiled is compiled
     * again in the context once the function is published under the new name, so here it is only
     * invalidated when that compile fails.
     */
    public static void renameCustomFunction(Collection formulas, CustomFunctionDefinition function, String newName, FormulaContext context)
    {
        String oldName = function.getFormulaForm();
        for (Iterator it = formulas.iterator(); it.hasNext();)
        {
            FormulaDefinitionBase formula = (FormulaDefinitionBase) it.next();
            FormulaInfo info = formula.getFormulaInfo();
            ExpressionNode root;
            try
            {
                root = info.getFormulaService().parse(formula);
            }
            catch (FormulaException e)
            {
                continue;
            }
            List nodes = new java.util.ArrayList();
            FormulaTextEditor.visit(root, nodes);
            FormulaTextEditor editor = new FormulaTextEditor(info.getText());
            for (int i = 0; i < nodes.size(); i++)
            {
                Object node = nodes.get(i);
                if (node instanceof FunctionNode && ((FunctionNode) node).getName().equalsIgnoreCase(oldName))
                {
                    int start = ((FunctionNode) node).getStartLocation();
                    editor.replace(start, start + oldName.length(), newName);
                }
            }
            if (editor.hasEdits())
            {
                boolean wasCompiled = info.hasValidCode();
                info.setText(editor.apply(), info.getSyntax());
                info.invalidate();
                if (wasCompiled)
                {
                    try
                    {
                        info.getFormulaService().compile(formula, context);
                    }
                    catch (FormulaException e)
                    {
                        // compiled again by its owner after the function is renamed
                    }
                }
            }
        }
    }
}
