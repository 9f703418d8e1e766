/*
 * Gives one shared resource factory for this package's string bundle, plus static shortcuts that
 * get a locale's resources and load a plain string or a message built from arguments.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.CrystalResourcesFactory;
import java.util.Locale;

/** The string resources of this part of the engine (bundle com.dranetor.reports.reportdefinition.ReportDefinitionResources). */
public final class ReportDefinitionResources {
    /**
     * Created once when the class loads; exceptions receive it with a key, such as
     * ReportModificationCommand's "InvalidSummaryIndex".
     */
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.reportdefinition.ReportDefinitionResources");

    /**
     * Private, so the class is never instantiated.
     */
    private ReportDefinitionResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }

    public static CrystalResources getInstance(Locale locale) {
        return FACTORY.getResources(locale);
    }

    public static String loadString(Locale locale, String key) {
        return getInstance(locale).loadString(key);
    }

    /**
     * Each call fetches the locale's resources again through the factory.
     */
    public static String loadMessage(Locale locale, String key, Object... args) {
        return getInstance(locale).loadMessage(key, args);
    }
}
