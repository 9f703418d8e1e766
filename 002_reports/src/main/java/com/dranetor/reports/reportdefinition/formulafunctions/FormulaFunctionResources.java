/*
 * Holds the one resource factory for this package's message keys; FieldArgumentFunction,
 * UnavailableFunction and PrintTimeFunction build their call exceptions from it.
 */
package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources). */
public final class FormulaFunctionResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources");

    /**
     * Private, so the class is only reached through its static getter.
     */
    private FormulaFunctionResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
