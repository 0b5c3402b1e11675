/*
 * One string with a getter, null when not filled.
 */
package de.valvidex.core.data.rest;

/**
 * Original data of a signing session; only the signer's full name is used.
 */
public class IDnowOriginalData {
    private String fullname;

    public String getFullname() {
        return fullname;
    }
}
