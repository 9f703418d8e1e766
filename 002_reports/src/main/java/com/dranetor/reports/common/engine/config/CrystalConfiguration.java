package com.dranetor.reports.common.engine.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The engine's settings: named values in properties (the system properties for the default
 * engine); a list setting holds its values separated by commas.
 */
public class CrystalConfiguration {
    private final Properties properties;

    public CrystalConfiguration(Properties properties) {
        this.properties = properties;
    }

    /** The values of a list setting, trimmed; empty when the setting is not there. */
    public List getList(String key) {
        List<String> values = new ArrayList<String>();
        String value = this.properties.getProperty(key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (item.trim().length() > 0) {
                    values.add(item.trim());
                }
            }
        }
        return values;
    }
}
