package com.dranetor.reports.formulas;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Replaces a renamed field's references in formula text. Each field in braces (outside string
 * literals) is offered to the handlers; the first one that gives a replacement wins.
 */
public class FormulaNameReplacer
{
    /** Knows how one kind of field is written, e.g. "{@name}" for formula fields. */
    public interface Handler
    {
        /** The new formula form for the reference, or null when it does not name the renamed field. */
        String replace(String formulaForm, String oldName, String newName);
    }

    private FormulaNameReplacer()
    {
    }

    /**
     * @param formulas the formulas (FormulaDefinitionBase) whose text is searched
     * @param except a formula left unchanged (may be null)
     * @param context the context the changed formulas are compiled in again
     */
    public static void replaceName(Collection formulas, String oldName, String newName, FormulaDefinitionBase except, Handler[] handlers, FormulaContext context)
    {
        for (Iterator it = formulas.iterator(); it.hasNext();)
        {
            FormulaDefinitionBase formula = (FormulaDefinitionBase) it.next();
            if (formula == except)
            {
                continue;
            }
            FormulaInfo info = formula.getFormulaInfo();
            String text = info.getText();
            FormulaTextEditor editor = new FormulaTextEditor(text);
            List fields = FormulaTextEditor.findBracedFields(text);
            for (int i = 0; i < fields.size(); i++)
            {
                int[] range = (int[]) fields.get(i);
                String form = text.substring(range[0], range[1]);
                for (int h = 0; h < handlers.length; h++)
                {
                    String replacement = handlers[h].replace(form, oldName, newName);
                    if (replacement != null)
                    {
                        editor.replace(range[0], range[1], replacement);
                        break;
                    }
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
                        // the formula stays invalid until its next compile reports the error
                    }
                }
            }
        }
    }
}
