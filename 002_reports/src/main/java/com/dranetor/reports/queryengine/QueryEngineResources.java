package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.queryengine.QueryEngineResources). */
public final class QueryEngineResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.queryengine.QueryEngineResources");

    private QueryEngineResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
