// Stand-in for the ident backend, which can't be had: a plain server on 127.0.0.1 (a free port) for
// tests and the example host. It serves the REST calls of the start-up chain (client info, start,
// cancel, asset messages, resources with their messages, customizations, versions, font names, intro
// items, animations and recording settings, font files, Emirates configs, QES original data) and drives
// a WebSocket session through the list of states its caller gives: each request is answered with
// the same command, its id echoed, the data its caller gives for that command and the next state of
// the list; a RECONNECT, and the START after it, get the state given last, so that the client takes up
// its step. It keeps what the client sent so that a caller can look, and can drop the client's
// connections as a lost network does. The SDK reaches it through
// environment(), added to the IDnowConfig.
package de.valvidex.server;

import android.app.Activity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowSDK.IDnowResultListener;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.network.ServerEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ServerSocketFactory;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import okio.ByteString;

import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.robolectric.Robolectric;

public class StandInServer extends okhttp3.mockwebserver.Dispatcher implements AutoCloseable {
    /** Tokens of this form are this server's; others are refused by the SDK before any call. */
    public static final String TOKEN = "TST-SERVR";
    public static final String FONT = "standin_bold";
    public static final String WRONG_SDK_MESSAGE = "This ident needs another SDK";
    /** The only language whose resources hold a full set of messages; others hold too few. */
    private static final String FULL_LANGUAGE = "en";
    private static int sessions;

    // What the client info says and what the resources hold; the caller may change them before start.
    /** The session key this server's start gives; each server gives its own, as the backend does per start. */
    public final String sessionKey = "session-key-" + ++sessions;
    /** Whether the client setting allows this SDK's ident; null leaves the client setting out. */
    public Boolean autoIdent = true;
    public String appKey;
    public String serverUrl;
    /** A path part whose calls are answered with HTTP 500. */
    public String failingPath;
    /** A path part whose calls get no answer: the connection is dropped. */
    public String droppedPath;
    public final Map<String, String> customizations = new HashMap<>();
    /** The client's signing flow ("QES_ONLY", "CONTRACT"); null for an ident without signing. */
    public String signingFlow;
    /** The data block of the answers to a command (e.g. the OCR results, a wizard key); the caller may change it between steps. */
    public final Map<Command, Object> data = new ConcurrentHashMap<>();
    /** Feedback messages that the answers to a command carry. */
    public final Map<Command, List<Message>> feedback = new ConcurrentHashMap<>();
    /** The Emirates toolkit's config files the resources name; none when null. */
    public List<String> emiratesConfigs;
    /** Further entries of the resources answer (e.g. facetecLicense, recording), replacing those given here. */
    public final Map<String, Object> resourceEntries = new ConcurrentHashMap<>();
    /** Whether a RECONNECT is answered; a backend that lost the session leaves it unanswered. */
    public volatile boolean answersReconnect = true;

    // What the client sent.
    public final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    public final List<String> languages = Collections.synchronizedList(new ArrayList<>());
    public final List<WebSocketRequest<RequestFactory.Payload>> requests =
            Collections.synchronizedList(new ArrayList<>());

    private final LinkedList<SessionState> states;
    private final MockWebServer server = new MockWebServer();
    private final List<Socket> connections = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private final ObjectMapper msgpack = new ObjectMapper(new MessagePackFactory());
    private volatile WebSocket socket;
    /** The state given last, and whether the client reconnected since: its START takes up that state. */
    private SessionState given;
    private boolean resuming;

    public StandInServer(SessionState... states) throws IOException {
        this.states = new LinkedList<>(Arrays.asList(states));
        customizations.put("public.idnow.platform.app.reconnectTimeout", "30000");
        customizations.put("public.idnow.platform.session.timeout", "600");
        customizations.put("public.idnow.platform.imageQuality", "80");
        customizations.put("public.idnow.platform.enableIntroScreen", "false");
        customizations.put("public.idnow.platform.showFinishScreen", "true");
        customizations.put("idnow.platform.components", "[\"DOCUMENT\"]");
        server.setDispatcher(this);
        server.setServerSocketFactory(new KeepingConnections());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** A host screen that starts an ident through the SDK, with the config pointed here; the host is given back. */
    public Activity startIdent(IDnowConfig config, String token, IDnowResultListener listener) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        config.interceptors.add(environment());
        IDnowSDK.getInstance().initialize(host, config);
        IDnowSDK.getInstance().startIdent(token, listener);
        return host;
    }

    /** The environment that points the SDK here, for IDnowConfig.interceptors. */
    public ServerEnvironment environment() {
        String base = "http://127.0.0.1:" + server.getPort();
        return new ServerEnvironment(Pattern.compile("[A-Z]{3}-[A-Z]{5}"), base + "/rest/",
                base + "/customization/", "ws://127.0.0.1:" + server.getPort() + "/ws");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        paths.add(path);
        if (failingPath != null && path.contains(failingPath)) {
            return new MockResponse().setResponseCode(500);
        }
        if (droppedPath != null && path.contains(droppedPath)) {
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        }
        if (path.equals("/ws")) {
            return new MockResponse().withWebSocketUpgrade(new Session());
        }
        Map<String, Object> body = new HashMap<>();
        if (path.endsWith("/clientinfo")) {
            Map<String, Object> setting = new HashMap<>();
            setting.put("autoIdent", autoIdent);
            if (appKey != null) {
                setting.put("customLog", map("appKey", appKey, "serverURL", serverUrl));
            }
            if (signingFlow != null) {
                setting.put("IDnowData", map("autoidentData", map("signingFlow", signingFlow)));
            }
            body.put("shortname", "standin");
            if (autoIdent != null) {
                body.put("clientSetting", setting);
            }
        } else if (path.endsWith("/start")) {
            body.put("sessionKey", sessionKey);
            body.put("email", "user@example.org");
            body.put("mobile", "+49000000");
        } else if (path.endsWith("/messages/assets")) {
            body.put("wrongSdkMessage", WRONG_SDK_MESSAGE);
        } else if (path.endsWith("/resources")) {
            String language = (String) gson.fromJson(request.getBody().readUtf8(), Map.class).get("language");
            languages.add(language);
            body = resources(language);
        } else if (path.contains("/fonts/") || path.contains("/emirates/")) {
            return new MockResponse().setBody(new Buffer().writeUtf8("font bytes of " + path));
        } else if (path.endsWith("/qes/originaldata")) {
            body.put("fullname", "Erika Mustermann");
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private Map<String, Object> resources(String language) {
        Map<String, Object> body = new HashMap<>();
        Map<String, String> messages = new HashMap<>();
        int count = language.equals(FULL_LANGUAGE) ? 60 : 10;
        for (int i = 0; i < count; i++) {
            messages.put("idnow.platform.standin.message" + i, "Message " + i + " (" + language + ")");
        }
        messages.put("idnow.platform.label.close", "Close");
        body.put("messages", messages);
        body.put("customizations", customizations);
        body.put("versions", map("server.websocket.version", Version.getCurrent()));
        body.put("fonts", Collections.singletonList(FONT));
        body.put("animations", map("animation_close.json", "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":1,"
                + "\"w\":10,\"h\":10,\"layers\":[]}"));
        body.put("introItemDatas", Collections.singletonList(map("title", "Have your ID ready", "image", "idnow.platform.intro.iddoc.imageUrl")));
        if (emiratesConfigs != null) {
            body.put("emiratesNfcResources", map("enabled", true, "configFileNames", emiratesConfigs));
        }
        body.put("recording", map("enabled", false, "sfEnabled", false, "livenessEnabled", false));
        body.putAll(resourceEntries);
        return body;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends feedback messages of the server's own, with no request before them (a USER_FEEDBACK push). */
    public void pushFeedback(List<Message> messages) throws IOException {
        socket.send(ByteString.of(msgpack.writeValueAsBytes(map("id", 0, "command", Command.USER_FEEDBACK,
                "version", Version.getCurrent(), "token", sessionKey, "next_state", SessionState.NONE,
                "feedback_messages", messages))));
    }

    /** Drops every connection the client holds, the session's socket too, as a lost network does. */
    public void dropConnections() throws IOException {
        synchronized (connections) {
            for (Socket connection : connections) {
                connection.close();
            }
        }
    }

    /** Makes the server's listening socket, which keeps each connection it accepts. */
    private final class KeepingConnections extends ServerSocketFactory {
        /**
         * Unlike the base javax.net.ServerSocketFactory, whose no-argument form throws a
         * SocketException because it has no unbound sockets, this one gives an unbound
         * ServerSocket that the caller must bind itself.
         */
        @Override
        public ServerSocket createServerSocket() throws IOException {
            return new ServerSocket() {
                @Override
                public Socket accept() throws IOException {
                    Socket connection = super.accept();
                    connections.add(connection);
                    return connection;
                }
            };
        }

        /**
         * The JDK declares these forms to give a socket bound to the port, and to the backlog and
         * address where given, but here they throw UnsupportedOperationException, so only the
         * unbound form above can make this server's listening socket.
         */
        @Override
        public ServerSocket createServerSocket(int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
            throw new UnsupportedOperationException();
        }
    }

    /** Answers each request with its own command and id and the next state of the list. */
    private final class Session extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            socket = webSocket;
        }

        /**
         * OkHttp's WebSocketListener does nothing here by default; this one answers the client's
         * close frame with the same code and reason, so the close handshake is completed from this
         * side.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                WebSocketRequest<RequestFactory.Payload> request = MessagePackHelper.unpackRequest(bytes.toByteArray());
                requests.add(request);
                SessionState next;
                synchronized (states) {
                    if (request.getCommand() == Command.RECONNECT) {
                        resuming = true;
                        next = answersReconnect ? given : null;
                    } else if (request.getCommand() == Command.START && resuming) {
                        resuming = false;
                        next = given;
                    } else {
                        next = given = states.poll();
                    }
                }
                if (next != null && (data.containsKey(request.getCommand())
                        || feedback.containsKey(request.getCommand()))) {
                    webSocket.send(ByteString.of(msgpack.writeValueAsBytes(map("id", request.getId(),
                            "command", request.getCommand(), "version", Version.getCurrent(),
                            "token", request.getToken(), "next_state", next,
                            "data", data.get(request.getCommand()),
                            "feedback_messages", feedback.get(request.getCommand())))));
                } else if (next != null) {
                    webSocket.send(ByteString.of(MessagePackHelper.packResponse(new WebSocketResponse<>(
                            request.getId(), request.getCommand(), Version.getCurrent(), request.getToken(),
                            null, next))));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
