package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.formulas.FormulaResources). */
public final class FormulaResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.formulas.FormulaResources");

    private FormulaResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
