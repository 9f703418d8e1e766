package com.dranetor.reports.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hands out the string resources of one part of the engine (one resource bundle base name), one
 * CrystalResources per locale. Exceptions keep the factory and look their message up when asked.
 */
public class CrystalResourcesFactory {
    private final String baseName;
    private final Map<Locale, CrystalResources> byLocale = new HashMap<Locale, CrystalResources>();

    public CrystalResourcesFactory(String baseName) {
        this.baseName = baseName;
    }

    public synchronized CrystalResources getResources(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        CrystalResources resources = this.byLocale.get(locale);
        if (resources == null) {
            resources = new CrystalResources(this.baseName, locale);
            this.byLocale.put(locale, resources);
        }
        return resources;
    }
}
