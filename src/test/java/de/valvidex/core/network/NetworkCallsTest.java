/*
 * Checks how NetworkCalls.enqueueCall reports a getInfo call run against an okhttp MockWebServer
 * under Robolectric: a parsed body on success, the status text on an error status, and the fixed
 * string "failure" when the connection drops. pointAtServer starts the server and installs a
 * config whose ServerEnvironment interceptor sends every request to that server. Each test queues
 * exactly one scripted response and calls callInfo. callInfo enqueues the call and keeps running
 * the main looper until one of the callbacks has put its outcome into the shared queue, then
 * returns that outcome.
 */
package de.valvidex.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.rest.IDnowClientInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The three outcomes of a REST call, each delivered on the main looper, for a call of the SDK's
 * own REST interface against a local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCallsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server;
     * pointAtServer starts it and stopServer shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /** What each callback got, or null for onFailure; added only on the main thread. */
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

    @Before
    public void pointAtServer() throws Exception {
        // The server is started first, so the base URL read two lines below names the port it
        // actually listens on.
        server.start();
        IDnowConfig config = IDnowConfig.Builder.getInstance().build();
        String base = server.url("/").toString();
        config.token = "TST-ABCDE";
        // The pattern .* matches every request, and the same base is passed for all three URLs, so
        // the REST call reaches this server whichever of them it uses.
        config.interceptors.add(new ServerEnvironment(Pattern.compile(".*"), base, base, base));
        // IDnowOrchestrator.config is a static field, so this config stays in force until
        // something else assigns it.
        IDnowOrchestrator.config = config;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void successGivesTheBody() throws Exception {
        // The JSON body is parsed into an IDnowClientInfo, and the test reads its shortname back
        // through callInfo's result.
        server.enqueue(new MockResponse().setBody("{\"shortname\":\"bank\"}"));
        assertEquals("bank", ((IDnowClientInfo) callInfo()).getShortname());
    }

    @Test
    public void httpErrorGivesTheStatus() throws Exception {
        // setStatus replaces the whole status line; the test expects onError's message to be the
        // code and reason, "503 Unavailable", without the protocol.
        server.enqueue(new MockResponse().setResponseCode(503).setStatus("HTTP/1.1 503 Unavailable"));
        assertEquals("503 Unavailable", callInfo());
    }

    @Test
    public void transportFailureGivesOnFailure() throws Exception {
        // DISCONNECT_AT_START drops the connection before any response is written, so the call
        // ends in onFailure and not in onError.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertEquals("failure", callInfo());
    }

    /** Runs getInfo through NetworkCalls and returns the one outcome, once the main looper ran it. */
    private Object callInfo() throws Exception {
        NetworkCalls.enqueueCall(ServerEnvironment.createRestInterface().getInfo("TST-ABCDE"),
                new NetworkCalls.ResponseCallback<IDnowClientInfo>() {
                    @Override
                    public void onSuccess(IDnowClientInfo body) {
                        outcome(body);
                    }

                    @Override
                    public void onError(String message) {
                        outcome(message);
                    }

                    @Override
                    public void onFailure() {
                        outcome("failure");
                    }
                });
        // The wait gives up after five seconds and fails with the message below, rather than
        // hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (outcomes.isEmpty()) {
            assertTrue("no callback on the main looper", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The sleep gives the HTTP thread time to finish, and idle() then runs whatever it
            // posted to the main looper, where the callbacks arrive.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Object outcome = outcomes.take();
        // The looper runs once more after the first outcome, so that a second callback for the
        // same call would show up and fail the emptiness check below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(outcomes.isEmpty());
        return outcome;
    }

    private void outcome(Object value) {
        // Every outcome must arrive on the main looper's thread, and this is the only place the
        // queue is filled.
        assertTrue(Looper.getMainLooper().isCurrentThread());
        outcomes.add(value);
    }
}
