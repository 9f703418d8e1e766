/*
 * Gives the data engine its localized strings: one shared resources factory for this bundle hands
 * out resources per locale, and a string is looked up by key in them.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;
import java.util.Locale;

/** The string resources of this part of the engine (bundle com.dranetor.reports.dataengine.DataEngineResources). */
public final class DataEngineResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.dataengine.DataEngineResources");

    /**
     * Private, so the class is used only through its static methods.
     */
    private DataEngineResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }

    public static CrystalResources getInstance(Locale locale) {
        return FACTORY.getResources(locale);
    }

    public static String loadString(Locale locale, String key) {
        // Takes the locale's resources from the factory on each call, then loads the key.
        return getInstance(locale).loadString(key);
    }
}
