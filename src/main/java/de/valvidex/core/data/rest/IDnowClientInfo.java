/*
 * Read-only shape with no setters, so only the code that builds it from the response fills the
 * fields, and either may be null.
 */
package de.valvidex.core.data.rest;

/**
 * Client info returned for a transaction token: the client's short name and its settings.
 */
public class IDnowClientInfo {
    private String shortname;
    private IDnowClientInfoSetting clientSetting;

    public String getShortname() {
        return shortname;
    }

    public IDnowClientInfoSetting getClientSetting() {
        return clientSetting;
    }
}
