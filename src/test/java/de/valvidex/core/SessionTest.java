/*
 * Each test starts an ident against a StandInServer given PROCESSING_DATA and then FINISHED as the
 * states its responses lead to. It opens the ident screen from the intent the host starts, then
 * waits until the result listener has added to results. tearDown clears the orchestrator singleton
 * and closes the server, so no session carries over into the next test.
 */
package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;


import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.FinishedFragment;
import de.valvidex.insights.Insights;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A whole session from IDnowSDK through the stand-in server: START, PROCESSING_DATA, FINISH, FINISHED. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final List<IDnowResult> results = new ArrayList<>();
    private final StandInServer server;

    public SessionTest() throws Exception {
        server = new StandInServer(SessionState.PROCESSING_DATA, SessionState.FINISHED);
    }

    /** Starts an ident and opens the ident screen it asks for. */
    private IDnowActivity openIdentScreen() {
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        // startIdent works asynchronously, so await keeps retrying until the lambda returns a
        // non-null value.
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The orchestrator is a process-wide singleton, so its session state has to be cleared
        // between tests.
        IDnowOrchestrator.getInstance().cleanup();
        server.close();
    }

    @Test
    public void shortestSessionFinishesThroughTheFinishScreen() {
        IDnowActivity activity = openIdentScreen();
        MainLooper.await(() -> FinishedFragment.findIn(activity));
        IDnowResult result = MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result.getIDnowStatusCode());
        // Request 0 is START, and the next request the client sends is FINISH, with nothing in
        // between.
        assertEquals(Command.FINISH, server.requests.get(1).getCommand());
    }

    @Test
    public void sessionEventsReachInsightsWithACustomLog() {
        // These are set before the ident starts so they reach the Insights config checked below.
        server.appKey = "app-key";
        server.serverUrl = "https://insights.example.org";
        openIdentScreen();
        // Waiting for the result first ensures every session event has been recorded before the
        // list is checked.
        MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
        Insights insights = Insights.sharedInstance();
        assertEquals("app-key", insights.config.appKey);
        assertEquals("https://insights.example.org", insights.config.serverUrl);
        // The recorded list is used as the failure message, to show what was recorded instead.
        assertTrue(insights.recordedEvents.toString(), insights.recordedEvents.contains("Ident Started"));
        assertTrue(insights.recordedEvents.toString(), insights.recordedEvents.contains("Ident finshed"));
    }
}
