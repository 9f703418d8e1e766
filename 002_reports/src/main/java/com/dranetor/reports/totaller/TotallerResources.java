package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.totaller.TotallerResources). */
public final class TotallerResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.totaller.TotallerResources");

    private TotallerResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
