/*
 * Holds a single string; getWrongSdkMessage returns null when it was not filled.
 */
package de.valvidex.core.data.rest;

/**
 * Asset messages; only the text shown to clients that are not auto-ident is used.
 */
public class IDnowMessagesResponse {
    private String wrongSdkMessage;

    public String getWrongSdkMessage() {
        return wrongSdkMessage;
    }
}
