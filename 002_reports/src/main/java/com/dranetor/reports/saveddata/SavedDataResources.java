package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.saveddata.SavedDataResources). */
public final class SavedDataResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.saveddata.SavedDataResources");

    private SavedDataResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
