package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.StringValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Renames an object that formulas name in string arguments of certain functions (such as a
 * cross-tab's formula name): in each formula, every string literal argument of a function of the
 * given sets that equals the old name (ignoring case) is replaced by the new name.
 */
public class FormulaRenamer
{
    /** Where the renamed object lives; subclasses carry it. */
    public abstract static class Context
    {
    }

    /** The functions whose string arguments name the renamed kind of object. */
    public interface FunctionSet
    {
        boolean containsFunction(String identifier);
    }

    private FormulaRenamer()
    {
    }

    /**
     * @param formulas the formulas (FormulaDefinitionBase) to search; one that does not parse is left as it is
     * @param options the report's formula options, passed on to nothing here
     */
    public static void rename(List formulas, String oldName, String newName, Context context, FunctionSet[] functionSets, Object options)
    {
        for (int f = 0; f < formulas.size(); f++)
        {
            FormulaDefinitionBase formula = (FormulaDefinitionBase) formulas.get(f);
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
            List nodes = new ArrayList();
            FormulaTextEditor.visit(root, nodes);
            FormulaTextEditor editor = new FormulaTextEditor(info.getText());
            for (int n = 0; n < nodes.size(); n++)
            {
                if (!(nodes.get(n) instanceof FunctionNode) || !inSets(((FunctionNode) nodes.get(n)).getName(), functionSets))
                {
                    continue;
                }
                FunctionNode call = (FunctionNode) nodes.get(n);
                for (int a = 0; a < call.size(); a++)
                {
                    ExpressionNode argument = call.get(a);
                    if (argument instanceof ConstantNode && ((ConstantNode) argument).getValue() instanceof StringValue
                        && ((StringValue) ((ConstantNode) argument).getValue()).getString().equalsIgnoreCase(oldName))
                    {
                        StringBuilder literal = new StringBuilder();
                        new ConstantNode(StringValue.fromString(newName)).appendText(literal);
                        editor.replace(argument.getStartLocation(), argument.getEndLocation(), literal.toString());
                    }
                }
            }
            if (editor.hasEdits())
            {
                info.setText(editor.apply(), info.getSyntax());
                info.invalidate();
            }
        }
    }

    private static boolean inSets(String identifier, FunctionSet[] functionSets)
    {
        for (int i = 0; i < functionSets.length; i++)
        {
            if (functionSets[i] != null && functionSets[i].containsFunction(identifier.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }
}
