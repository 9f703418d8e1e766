package com.dranetor.reports.common.engine;

import com.dranetor.reports.common.engine.config.CrystalConfiguration;

/** The report engine of the process and its settings. */
public final class Engine {
    private static final Engine DEFAULT = new Engine(new CrystalConfiguration(System.getProperties()));

    private final CrystalConfiguration configuration;

    private Engine(CrystalConfiguration configuration) {
        this.configuration = configuration;
    }

    public static Engine getDefault() {
        return DEFAULT;
    }

    /** The engine's settings (a CrystalConfiguration). */
    public CrystalConfiguration getConfigurationManager() {
        return this.configuration;
    }
}
