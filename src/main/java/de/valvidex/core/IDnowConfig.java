package de.valvidex.core;

import androidx.annotation.Keep;

import de.valvidex.core.network.ServerEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration to start the IDnow SDK.
 * <p>
 * The configuration should be built by using the {@link Builder} class.<br>
 * It holds the token of the ident process and the language. Additionally the http logging in the SDK can be
 * configured.
 * </p>
 */
public class IDnowConfig {
    public String token;
    public String language;
    public boolean httpLogging = false;
    /**
     * Through the Builder this holds at most one entry, since build() adds the single interceptor
     * only when it is set.
     */
    public List<ServerEnvironment> interceptors = new ArrayList<>();
    /**
     * The environment chosen for the token, set when the first call is made.
     */
    public ServerEnvironment environment;

    /**
     * False for a config from build() unless an interceptor was set on the builder.
     */
    public final boolean hasInterceptors() {
        return !interceptors.isEmpty();
    }

    /**
     * Builder for the SDK configuration.
     * <p>
     * Use this to configure the SDK instance, see the builder methods for details.
     * </p>
     */
    public static class Builder {
        private String token;
        private String language;
        private ServerEnvironment interceptor;
        public boolean httpLogging = false;

        /**
         * Private so builders come only from getInstance().
         */
        private Builder() {
            // Private, use getInstance() to create a builder instance.
        }

        /**
         * Create a new configuration for the SDK.
         * <p>
         * This method should be called at the end of the configuration chain, after setting what you need by using the
         * methods in this class.<br>
         * The resulting configuration can then be passed to the SDK when calling
         * {@link IDnowSDK#initialize(android.app.Activity, IDnowConfig)}.
         * </p>
         *
         * @return A configured {@link IDnowConfig} instance
         */
        @Keep
        public IDnowConfig build() {
            IDnowConfig config = new IDnowConfig();
            // A null or empty token or language leaves the config field null, never empty, so
            // readers only need a null check.
            if (token != null && token.length() != 0) {
                config.token = this.token;
            }
            if (language != null && language.length() != 0) {
                config.language = this.language;
            }
            // Copied as is; false unless withHttpLogging(true) was called.
            config.httpLogging = httpLogging;
            if (interceptor != null) {
                config.interceptors.add(interceptor);
            }
            return config;
        }

        /**
         * Get an instance of this builder.
         *
         * @return A builder instance.
         */
        @Keep
        public static Builder getInstance() {
            return new Builder();
        }

        /**
         * Enable http logging for debug purposes.
         *
         * @param logHttp Should http traffic be logged?
         * @return The builder for chaining.
         */
        @Keep
        public Builder withHttpLogging(boolean logHttp) {
            this.httpLogging = logHttp;
            return this;
        }

        /**
         * Set the language of the user, used for localization.
         * <p>
         * Empty values are ignored when building the configuration.
         * </p>
         *
         * @param language The language to be set.
         * @return The builder for chaining.
         */
        @Keep
        public Builder withLanguage(String language) {
            // Stored unchecked; null and empty values are dropped later in build().
            this.language = language;
            return this;
        }
    }
}
