package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** The string resources of this part of the engine (bundle com.dranetor.reports.formatter.formatter.FormatterResources). */
public final class FormatterResources {
    private static final CrystalResourcesFactory FACTORY = new CrystalResourcesFactory("com.dranetor.reports.formatter.formatter.FormatterResources");

    private FormatterResources() {
    }

    public static CrystalResourcesFactory getFactory() {
        return FACTORY;
    }
}
