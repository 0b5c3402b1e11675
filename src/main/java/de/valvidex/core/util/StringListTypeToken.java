/*
 * Gson type token for List<String>, which lets Gson deserialize JSON string arrays despite
 * erasure.
 */
package de.valvidex.core.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<String>> {
    final AppConfig appConfig;
    public StringListTypeToken(AppConfig appConfig) {
        super();
        this.appConfig = appConfig;
    }
}
