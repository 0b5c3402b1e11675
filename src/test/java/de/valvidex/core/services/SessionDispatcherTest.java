/*
 * Tests SessionDispatcher over a real socket session. A MockWebServer's websocket upgrade plays
 * the backend: it unpacks every binary frame the client sends into the requests queue and keeps
 * its side of the socket in backend, so a test can push packed responses or error frames.
 * startSession points the orchestrator at the server's HTTP and ws URLs, sets a fresh session key
 * and a listener that collects results, opens IDnowActivity, and waits for the START request the
 * session sends first. Each test answers that START and checks what the dispatcher resends,
 * reports or shows. endSession cleans up the orchestrator, quits the dispatcher's looper and stops
 * the server.
 */
package de.valvidex.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.UnsuccessfulFinishFragment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The dispatcher's rules for what the backend sends. The ident activity starts the session as the
 * program does: it connects the real socket client to a local backend, which answers START.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDispatcherTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server's socket thread and drained by the test thread; poll with a timeout
     * both waits for a request and proves that none came.
     */
    private final BlockingQueue<WebSocketRequest<RequestFactory.Payload>> requests = new LinkedBlockingQueue<>();
    private final List<IDnowResult> results = new CopyOnWriteArrayList<>();
    /**
     * Volatile because onOpen sets it on the server's thread, while the tests send through it from
     * the test thread.
     */
    private volatile WebSocket backend;
    private IDnowActivity activity;
    private SessionDispatcher dispatcher;
    private String sessionKey;
    private WebSocketRequest<RequestFactory.Payload> start;

    @Before
    public void startSession() throws Exception {
        // The upgrade is queued before the server starts, so the client's first connection is
        // answered with the websocket listener.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                backend = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                try {
                    // A frame that does not unpack as a request throws an AssertionError on the
                    // server's thread instead of being queued.
                    requests.add(MessagePackHelper.unpackRequest(bytes.toByteArray()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the close with the same code completes the closing handshake, so the
                // client is not left waiting during teardown.
                webSocket.close(code, null);
            }
        }));
        server.start();
        IDnowConfig config = IDnowConfig.Builder.getInstance().build();
        String base = server.url("/").toString();
        // The two HTTP URLs are the server's base; the third is a ws URL built from the same host
        // and port with the path /ws.
        config.environment = new ServerEnvironment(Pattern.compile(".*"), base, base,
                "ws://" + server.getHostName() + ":" + server.getPort() + "/ws");
        IDnowOrchestrator orchestrator = IDnowOrchestrator.getInstance();
        orchestrator.cleanup(); // no socket or dispatcher left from an earlier test
        orchestrator.initialize(Robolectric.buildActivity(Activity.class).get(), config);
        // nanoTime makes the key differ from test to test, so a response can only match the
        // current session.
        sessionKey = "session-" + System.nanoTime();
        orchestrator.sessionKey = sessionKey;
        // The listener receives every IDnowResult the session reports; the tests check how many
        // arrive and what they contain.
        orchestrator.resultListener = results::add;
        // The camera permission is granted before the activity is built, so the activity finds it
        // already held during setup.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        activity = Robolectric.buildActivity(IDnowActivity.class).setup().get();
        // serviceController is read after the activity's setup, once the session that sends START
        // has been started.
        dispatcher = orchestrator.serviceController;
        // Up to ten seconds for the client to connect and send its first request; its id is reused
        // in the tests' responses.
        start = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("no START request", start);
        assertEquals(Command.START, start.getCommand());
    }

    @After
    public void endSession() throws Exception {
        IDnowOrchestrator.getInstance().cleanup();
        IDnowOrchestrator.getInstance().identActivity = null;
        if (dispatcher != null && dispatcher.looper != null) {
            dispatcher.looper.quit();
        }
        server.shutdown();
    }

    @Test
    public void staleResponseDuringAnInteractiveStepResendsTheLastRequest() throws Exception {
        // Newer than the last one: handled, although the step it leads to is interactive.
        send(new WebSocketResponse<>(start.getId(), Command.START, "2.12.0", sessionKey, null,
                SessionState.OCR_CONFIRMATION));
        // Not newer, while OCR_CONFIRMATION is shown: the last request goes out again instead.
        send(new OcrConfirmationResponse(start.getId(), "2.12.0", sessionKey, SessionState.OCR_CONFIRMATION));

        // START is the last request the client sent, so the stale response should make it go out
        // again.
        WebSocketRequest<RequestFactory.Payload> again = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull("the last request was not sent again", again);
        assertEquals(Command.START, again.getCommand());
        // An id equal to the first START's shows that the request was sent again, not that a new
        // request was built.
        assertEquals(start.getId(), again.getId());
        // No second resend may follow within half a second, so the stale response is answered
        // exactly once.
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void responseOfANewerMajorVersionIsRefused() throws Exception {
        send(new WebSocketResponse<>(start.getId(), Command.START, "3.0.0", sessionKey, null,
                SessionState.PROCESSING_DATA));

        // The result is reported through the main looper, so the looper is run until the listener
        // has received something.
        awaitOnMainLooper(() -> !results.isEmpty());
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, results.get(0).getIDnowStatusCode());
        assertEquals("Please update new version!", results.get(0).getMessage());
        // The major version 3, above the session's 2.x, produces exactly one ERROR result with
        // this message and nothing more.
        assertEquals(1, results.size());
    }

    @Test
    public void errorFrameSendsTheActivityToProcessFailed() throws Exception {
        // packError builds a raw error frame, not a WebSocketResponse, which is why it is sent
        // directly instead of through send.
        backend.send(ByteString.of(MessagePackHelper.packError("session expired")));

        // The fragment is looked up by its simple class name, which is the tag the test expects it
        // to be shown under.
        awaitOnMainLooper(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(UnsuccessfulFinishFragment.class.getSimpleName()) != null);
        // The error frame only changes the screen; no result reaches the listener.
        assertTrue(results.isEmpty());
    }

    private void send(WebSocketResponse response) throws Exception {
        // OkHttp's send returns false when the socket is closed or its queue is full, so a
        // response that cannot go out fails the test here.
        assertTrue(backend.send(ByteString.of(MessagePackHelper.packResponse(response))));
    }

    /** Lets the main looper run what the dispatcher posts to it until the condition holds. */
    private static void awaitOnMainLooper(BooleanSupplier condition) throws InterruptedException {
        // Five seconds in total, polled every 20 ms; the looper runs after each sleep so posted
        // work can change the condition.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
