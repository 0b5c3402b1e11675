/*
 * Read-only pair; when never filled, isEnabled is false and getConfigFileNames returns null rather
 * than an empty list.
 */
package de.valvidex.core.data.rest;

import java.util.List;

/**
 * Emirates ID NFC settings: whether it is enabled and the names of the config files to download.
 */
public class IDnowEmiratesNfcResources {
    private boolean enabled;
    private List<String> configFileNames;

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getConfigFileNames() {
        return configFileNames;
    }
}
