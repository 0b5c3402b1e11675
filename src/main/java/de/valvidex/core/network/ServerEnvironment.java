/*
 * Chooses a backend environment by matching the transaction token against registered patterns,
 * then builds Retrofit clients for the REST and customization services from that environment's
 * base URLs. The token in IDnowOrchestrator.config flows through current(), which writes the
 * chosen environment back into the config, and then on to resolveUrl and createRetrofit. Each
 * create call resolves the environment again and builds a new OkHttp client, so a changed token or
 * changed registrations take effect on the next call. The static environments map is shared
 * mutable state, and it is read only when the config has no interceptors.
 */
package de.valvidex.core.network;

import android.util.Log;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowCancelRequest;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowMessagesResponse;
import de.valvidex.core.data.rest.IDnowOriginalData;
import de.valvidex.core.data.rest.IDnowResources;
import de.valvidex.core.data.rest.IDnowResourcesRequest;
import de.valvidex.core.data.rest.IDnowStartResponse;
import de.valvidex.core.data.rest.StartBodyRequest;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * One backend environment: the pattern its transaction tokens match, the base URLs of its REST and
 * customization services (each ending in '/') and its WebSocket URL. The environment used is the one
 * whose pattern matches the token of IDnowOrchestrator.config.
 */
public class ServerEnvironment {

    /**
     * These are the keys of the fallback map, and an EnumMap iterates in declaration order, so
     * PRODUCTION is tried before STAGING.
     */
    public enum Stage {
        PRODUCTION,
        STAGING
    }

    /**
     * Selects which of the environment's three URLs resolveUrl returns.
     */
    public enum EndpointType {
        REST,
        CUSTOMIZATION,
        WEBSOCKET
    }

    /**
     * Environments checked when the config lists none. The SDK ships none; an app registers its own
     * here or, preferably, adds them to its IDnowConfig.
     */
    public static final Map<Stage, ServerEnvironment> environments = new EnumMap<>(Stage.class);

    /**
     * Must match the whole cleaned token and not just part of it, because match() uses
     * Matcher.matches().
     */
    public final Pattern hostPattern;
    /**
     * Retrofit rejects a base URL that does not end in '/', so createRetrofit throws
     * IllegalArgumentException for such a value.
     */
    public final String restBaseUrl;
    public final String customizationBaseUrl;
    public final String webSocketUrl;

    public ServerEnvironment(Pattern hostPattern, String restBaseUrl, String customizationBaseUrl,
                             String webSocketUrl) {
        this.hostPattern = hostPattern;
        this.restBaseUrl = restBaseUrl;
        this.customizationBaseUrl = customizationBaseUrl;
        this.webSocketUrl = webSocketUrl;
    }

    /**
     * A null environment stands for the one chosen for the current token.
     */
    public static String resolveUrl(ServerEnvironment environment, EndpointType type) {
        // Passing null runs the token match, which also updates config.environment and can throw
        // IllegalStateException.
        if (environment == null) {
            environment = current();
        }
        switch (type) {
            case REST:
                return environment.restBaseUrl;
            case CUSTOMIZATION:
                return environment.customizationBaseUrl;
            // WEBSOCKET lands here; a null type throws NullPointerException at the switch instead.
            default:
                return environment.webSocketUrl;
        }
    }

    /**
     * Calls current() on every invocation, so the base URL follows whatever token the config holds
     * at call time.
     */
    public static RestInterface createRestInterface() {
        return createRetrofit(resolveUrl(current(), EndpointType.REST)).create(RestInterface.class);
    }

    public static CustomizationInterface createCustomizationInterface() {
        return createRetrofit(resolveUrl(current(), EndpointType.CUSTOMIZATION))
                .create(CustomizationInterface.class);
    }

    /**
     * Chooses the environment for the config's token and keeps it in config.environment, where the
     * WebSocket client reads it. The token is cleaned and matched as IDnowCommonUtils
     * .transactionNumberInvalid does: configured environments first, the built-in ones only when
     * none are configured.
     */
    static ServerEnvironment current() {
        IDnowConfig config = IDnowOrchestrator.config;
        // Removes every character other than ASCII letters, digits and '-'; for example, " ab_12-C
        // " becomes "ab12-C". A null token is matched as an empty string.
        String token = config.token == null ? "" : config.token.replaceAll("[^a-zA-Z0-9-]+", "");
        ServerEnvironment found = null;
        // Configured interceptors fully replace the built-in map: once any are set, the map is
        // never consulted, even when none of them matches.
        if (config.hasInterceptors()) {
            found = match(config.interceptors, token);
        } else {
            found = match(environments.values(), token);
        }
        // Throwing before the assignment leaves config.environment holding its previous value, and
        // no client or socket URL is built for an unmatched token.
        if (found == null) {
            throw new IllegalStateException("No server environment matches the token");
        }
        // Written on every successful call, so it always reflects the most recent match.
        config.environment = found;
        return found;
    }

    /**
     * Returns the first candidate in iteration order whose pattern matches, so when patterns
     * overlap, the earlier one wins.
     */
    private static ServerEnvironment match(Iterable<ServerEnvironment> candidates, String token) {
        for (ServerEnvironment environment : candidates) {
            if (environment.hostPattern.matcher(token).matches()) {
                return environment;
            }
        }
        return null;
    }

    /**
     * Each Retrofit instance gets its own new OkHttpClient; the REST and customization clients
     * share nothing.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // The flag is read while the client is built, so changing httpLogging later affects only
        // clients created afterwards.
        if (IDnowOrchestrator.config.httpLogging) {
            client.addInterceptor(new LoggingInterceptor());
        }
        // Gson converts JSON to and from the DTOs declared below; methods returning ResponseBody
        // receive the raw stream without conversion.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Logs each request line and the status of its answer when the config asks for HTTP logging.
     */
    private static final class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Log.d("IDnowHttp", "--> " + request.method() + " " + request.url());
            // The status line is logged only after the answer arrives; an IOException from proceed
            // skips that log and propagates to the caller.
            Response response = chain.proceed(request);
            Log.d("IDnowHttp", "<-- " + response.code() + " " + request.url());
            return response;
        }
    }

    /**
     * Ident service: client info, start, cancel and asset messages.
     */
    public interface RestInterface {
        /**
         * Relative paths without a leading '/' are appended to the base URL, which keeps any path
         * segment the base URL already has.
         */
        @GET("api/v1/identifications/{token}/clientinfo")
        Call<IDnowClientInfo> getInfo(@Path("token") String token);

        /**
         * Retrofit inserts the shortname and the token as URL-encoded path segments.
         */
        @POST("api/v1/{shortname}/identifications/{token}/start")
        Call<IDnowStartResponse> startIdent(@Body StartBodyRequest body, @Path("token") String token,
                                            @Path("shortname") String shortname);

        /**
         * The answer is read as a plain Object, so no specific response type is declared for
         * cancel.
         */
        @POST("api/v1/{shortname}/identifications/{token}/cancel")
        Call<Object> cancelIdent(@Body IDnowCancelRequest body, @Path("token") String token,
                                 @Path("shortname") String shortname);

        @GET("api/v1/messages/assets")
        Call<IDnowMessagesResponse> getAssetMessages();
    }

    /**
     * Customization service: resources, fonts, Emirates toolkit configs and QES original data.
     */
    public interface CustomizationInterface {
        @POST("api/v1/resources")
        Call<IDnowResources> getResources(@Body IDnowResourcesRequest body);

        /**
         * Returned as a raw ResponseBody, so the caller must read and close the stream itself.
         */
        @GET("api/v1/sessions/{sessionKey}/fonts/{fontName}")
        Call<ResponseBody> getFont(@Path("sessionKey") String sessionKey, @Path("fontName") String fontName);

        @GET("api/v1/sessions/{sessionKey}/emirates/{configName}")
        Call<ResponseBody> getEmiratesConfig(@Path("sessionKey") String sessionKey,
                                             @Path("configName") String configName);

        @GET("api/v1/sessions/{sessionKey}/qes/originaldata")
        Call<IDnowOriginalData> getQesOriginalData(@Path("sessionKey") String sessionKey);
    }
}
