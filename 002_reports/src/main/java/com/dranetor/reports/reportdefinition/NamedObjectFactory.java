package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NamedObject;

/**
 * Builds the named objects a document registers by name.
 */
public class NamedObjectFactory
{
    /**
     * The named object of the document's database field binding at index: it stands for that
     * binding (the field) under the binding's name.
     */
    public static NamedObject createForBinding(ReportDocument document, int index)
    {
        final DatabaseFieldDefinition binding = document.getDefinitionView().getBinding(index);
        return new NamedObject()
        {
            public String getName()
            {
                return binding.getName();
            }
        };
    }
}
