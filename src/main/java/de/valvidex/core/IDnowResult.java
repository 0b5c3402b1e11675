package de.valvidex.core;

import androidx.annotation.Keep;

/**
 * The result of an identification process using the SDK.
 * <p>
 * This object is returned in the result listener. (see {@link IDnowSDK.IDnowResultListener}).
 * </p>
 */
public class IDnowResult {

    /**
     * Status code of the identification process.
     */
    @Keep
    public enum IDnowStatusCode {
        /**
         * The identification process has finished.
         */
        FINISHED,
        /**
         * An error occurred during the identification process.
         */
        ERROR,
        /**
         * The identification process was cancelled.
         */
        CANCELLED
    }

    /**
     * Both fields are final, so a result cannot change after it reaches the listener.
     */
    private final IDnowStatusCode statusCode;
    private final String message;

    /**
     * The message may be null, for example when no localized text was available.
     */
    public IDnowResult(IDnowStatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        // String.format prints a null message or status code as "null" and does not throw.
        return String.format("IDnowResult{StatusCode=%s, message=%s}", statusCode, message);
    }

    /**
     * Get the identification process result.
     *
     * @return The status of the identification process.
     */
    @Keep
    public IDnowStatusCode getIDnowStatusCode() {
        return statusCode;
    }

    /**
     * Get the identification process message.
     *
     * @return The message as a string.
     */
    @Keep
    public String getMessage() {
        return message;
    }
}
