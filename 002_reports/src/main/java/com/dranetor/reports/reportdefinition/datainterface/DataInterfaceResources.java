package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.reportdefinition.datainterface.DataInterfaceResources). */
public final class DataInterfaceResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.datainterface.DataInterfaceResources");

    private DataInterfaceResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
