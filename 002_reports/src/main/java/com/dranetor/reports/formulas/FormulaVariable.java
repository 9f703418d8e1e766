package com.dranetor.reports.formulas;

/**
 * A variable declared in formula text. Local variables live for one evaluation of one formula,
 * global ones for the whole report, shared ones are also seen by the report's subreports.
 */
public class FormulaVariable
{
    public static final class Scope
    {
        public static final Scope LOCAL = new Scope("Local");
        public static final Scope GLOBAL = new Scope("Global");
        public static final Scope SHARED = new Scope("Shared");

        private final String keyword;

        private Scope(String keyword)
        {
            this.keyword = keyword;
        }

        /** The keyword that declares a variable of this scope. */
        String getKeyword()
        {
            return this.keyword;
        }

        static Scope fromKeyword(String word)
        {
            if (LOCAL.keyword.equalsIgnoreCase(word))
            {
                return LOCAL;
            }
            if (SHARED.keyword.equalsIgnoreCase(word))
            {
                return SHARED;
            }
            return GLOBAL.keyword.equalsIgnoreCase(word) ? GLOBAL : null;
        }

        public String toString()
        {
            return this.keyword;
        }
    }

    private final String name;
    private final Scope scope;
    private final com.dranetor.reports.common.value.FormulaValueType valueType;

    public FormulaVariable(String name, Scope scope, com.dranetor.reports.common.value.FormulaValueType valueType)
    {
        this.name = name;
        this.scope = scope;
        this.valueType = valueType;
    }

    public String getName()
    {
        return this.name;
    }

    public Scope getScope()
    {
        return this.scope;
    }

    com.dranetor.reports.common.value.FormulaValueType getValueType()
    {
        return this.valueType;
    }

    public String toString()
    {
        return this.name;
    }
}
