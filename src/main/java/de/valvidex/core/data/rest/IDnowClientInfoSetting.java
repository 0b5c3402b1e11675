/*
 * Nested read-only view: getIDnowData().getAutoidentData().getSigningFlow() reaches the signing
 * flow, and every level of that chain can be null, so callers must check each one.
 */
package de.valvidex.core.data.rest;

/**
 * Settings of a client. Only auto-ident clients may start with this SDK.
 */
public class IDnowClientInfoSetting {
    /**
     * Defaults to false when the field is never filled.
     */
    private boolean autoIdent;
    private IdentData IDnowData;
    private IDnowCustomLogData customLog;

    public boolean isAutoIdent() {
        return autoIdent;
    }

    /**
     * May be null when the client has no ident data.
     */
    public IdentData getIDnowData() {
        return IDnowData;
    }

    public IDnowCustomLogData getCustomLog() {
        return customLog;
    }

    public static class IdentData {
        private AutoidentData autoidentData;

        public AutoidentData getAutoidentData() {
            return autoidentData;
        }
    }

    public static class AutoidentData {
        /**
         * "QES_ONLY", "CONTRACT" or null when no signing is part of the ident.
         */
        private String signingFlow;

        public String getSigningFlow() {
            return signingFlow;
        }
    }
}
