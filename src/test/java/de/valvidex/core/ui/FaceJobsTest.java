/*
 * Drives the face steps of an ident end to end under Robolectric. Each test builds a StandInServer
 * with the ordered session states it will step through and canned answers per command, starts the
 * ident from a host activity, opens the IDnowActivity the host is asked to start, and clicks
 * through the screens. The shared await helper advances the main looper in 100 ms steps and feeds
 * blank NV21 frames into the bound camera, so camera-driven fragments keep running while a
 * condition is polled. awaitRequest and awaitResult are built on it. The server, controller and
 * activity fields are set per test, and tearDown releases them together with the camera and the
 * orchestrator singleton.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.facetec.sdk.FaceTecSDK;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.main.FaceCheckFragment;
import de.valvidex.core.ui.main.SelfieCaptureFragment;
import de.valvidex.core.ui.main.VideoSelfieInstructionFragment;
import de.valvidex.core.ui.views.IDnowScanningProgressView;
import de.valvidex.render.ResourceIds;
import de.valvidex.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The face screens of an ident, from IDnowSDK through the ident screen and the stand-in server: the
 * selfie with its frontal image, the head turns with the face comparison and liveness, and the
 * FaceTec video selfie.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    /**
     * Size of every frame handed to the camera. The expected picture sizes are derived from it
     * with width and height swapped, because frames are delivered at rotation 270.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    /**
     * Filled by the callback given to startIdent; awaitResult only ever reads the first entry, so
     * a test sees the earliest ending.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;
    /**
     * Set by openIdentScreen and left null by tests that never open the ident screen, which is why
     * tearDown and await check it.
     */
    private ActivityController<IDnowActivity> controller;
    private IDnowActivity activity;

    @Before
    public void cleanUp() {
        IDnowOrchestrator.getInstance().cleanup(); // no socket or dispatcher left from an earlier test
    }

    @After
    public void tearDown() throws Exception {
        // the ident screen, its timers and the process-wide camera end with the test
        if (controller != null) {
            // Walks the screen through pause, stop and destroy in lifecycle order, so its
            // fragments and timers are released before the camera is unbound.
            controller.pause().stop().destroy();
        }
        // Fetched from the application rather than the activity, which may be null. Unbinding
        // keeps a camera bound by one test from answering the next test's getCamera.
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).unbindAll();
        IDnowOrchestrator.getInstance().cleanup();
        // Stays null in the scanning-sweep test, which never creates a server.
        if (server != null) {
            server.close();
        }
    }

    /** Starts an ident through the server and opens the ident screen it asks for. */
    private void openIdentScreen() {
        // English is requested so that text assertions such as "Success!" match. results::add
        // collects whatever the ident ends with.
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().withLanguage("en").build(), StandInServer.TOKEN, results::add);
        // The host starts the ident screen asynchronously, so the next started activity is polled
        // for. Activity is still null at this point, so no frames are delivered yet.
        Intent intent = await(() -> shadowOf(host).getNextStartedActivity());
        // Granted before setup() so the screen already holds camera access when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() runs create, start, resume and visible, so the first fragment is attached before
        // polling begins.
        controller = Robolectric.buildActivity(IDnowActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Runs the main looper (its clock a tenth of a second a step, so the screens' timers pass
     * quickly) until the condition holds, while the open camera streams frames.
     */
    private <T> T await(Supplier<T> condition) {
        // The limit is wall-clock time, while the looper's clock moves 100 ms per pass. A 3 s
        // screen timer therefore elapses after 30 passes, and only real slowness reaches the 20 s
        // limit.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                // The NV21 buffer holds a full luma plane plus half-size chroma: 640*480*3/2 =
                // 460800 bytes. Only the arrival of frames matters here; rotation 270 is why
                // decoded pictures come out turned a quarter.
                byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
                ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 270);
            }
            T value = condition.get();
            // Any non-null value counts as met except Boolean.FALSE. This lets one helper serve
            // both lookups that return an object or null and boolean conditions such as
            // !check.isVisible().
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // A short real pause gives the server's and the socket's threads time to act
                // between looper passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // The failure message reports the screen's currentState, how many requests the server saw
        // and the results so far, to show where the flow stopped.
        throw new AssertionError("condition not met within 20 s; at " + (activity == null ? null
                : activity.currentState) + ", the server got " + (server == null ? null : server.requests.size())
                + " requests, results " + results);
    }

    /** The first request the server got with this command. */
    private WebSocketRequest<RequestFactory.Payload> awaitRequest(Command command) {
        return await(() -> {
            // The server appends to requests from its own thread, so the list is locked while
            // iterated. The earliest match is always returned, so a repeated command yields its
            // first request.
            synchronized (server.requests) {
                for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
                    if (request.getCommand() == command) {
                        return request;
                    }
                }
            }
            return null;
        });
    }

    private IDnowResult awaitResult() {
        // Returning null while no result has arrived keeps await polling.
        return await(() -> results.isEmpty() ? null : results.get(0));
    }

    private static RequestFactory.Payload result(boolean value) {
        // The answer payload, {"result": value}, that the server sends back for a command stored
        // in server.data.
        return new RequestFactory.Payload().with("result", value);
    }

    @Test
    public void selfieInstructionThenTheFrontCamerasFrameIsSent() throws Exception {
        // Frontal image and comparison appear twice because the first comparison is answered with
        // a failure and the flow takes the frontal image again.
        server = new StandInServer(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION,
                SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_COMPARISON,
                SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_COMPARISON,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // The comparison starts out failing; it is switched to success only after the failed
        // comparison has closed the check screen.
        server.data.put(Command.COMPARISON, result(false));
        openIdentScreen();

        SelfieCaptureFragment instruction = await(() -> SelfieCaptureFragment.findIn(activity));
        // Confirming the instruction is what leads to the SHOW_INSTRUCTION request awaited next.
        instruction.requireView().findViewById(ResourceIds.primaryButton).performClick();

        WebSocketRequest<RequestFactory.Payload> ready = awaitRequest(Command.SHOW_INSTRUCTION);
        assertEquals(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION, ready.getState());
        FaceCheckFragment check = await(() -> FaceCheckFragment.find(activity));
        WebSocketRequest<RequestFactory.Payload> frontal = awaitRequest(Command.FRONTAL_IMAGE_VERIFICATION);
        assertEquals(SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, frontal.getState());
        // assertSame requires the bound camera's selector to be exactly the front-camera constant.
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA,
                ProcessCameraProvider.getInstance(activity).getCamera().getCameraSelector());
        // the upright frame at half size
        byte[] image = (byte[]) frontal.getData().get("image");
        // Frames of 640x480 at rotation 270 become upright pictures 480 wide and 640 high; at half
        // size that gives 240 by 320.
        Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(HEIGHT / 2, picture.getWidth());
        assertEquals(WIDTH / 2, picture.getHeight());

        // the first comparison fails and closes the face check screen; a new frontal image is
        // taken, whose comparison passes
        awaitRequest(Command.COMPARISON);
        // Waiting until the check screen is gone ensures the first comparison has already been
        // answered false before the answer is changed.
        await(() -> !check.isVisible());
        server.data.put(Command.COMPARISON, result(true));
        // FINISHED can only come after the second frontal image and its passing comparison.
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
    }

    /** The selfie screen once it shows this step (1 capture, 2 preview). */
    private SelfieCaptureFragment awaitSelfieStep(int step) {
        return await(() -> {
            SelfieCaptureFragment selfie = SelfieCaptureFragment.findIn(activity);
            // The same fragment class serves both steps, and its "fragment_type" argument tells
            // which one it shows. isResumed is required so that clicks land on a screen fully in
            // front, not on one being replaced.
            return selfie != null && selfie.isResumed() && selfie.requireArguments().getInt("fragment_type") == step
                    ? selfie : null;
        });
    }

    @Test
    public void selfieTakenByTheUserIsSentWholeOnceConfirmed() throws Exception {
        server = new StandInServer(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION,
                SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_COMPARISON);
        // The customization makes the user take and confirm the still, instead of a streamed frame
        // being sent.
        server.customizations.put("public.idnow.platform.shouldSelfieSelectByUser", "true");
        openIdentScreen();
        SelfieCaptureFragment instruction = await(() -> SelfieCaptureFragment.findIn(activity));
        instruction.requireView().findViewById(ResourceIds.primaryButton).performClick();

        // Step 1 takes the picture; step 2 confirms it with the primary button.
        awaitSelfieStep(1).captureButton.performClick();
        awaitSelfieStep(2).requireView().findViewById(ResourceIds.primaryButton).performClick();

        // the still of the front camera, upright and at full size
        byte[] image = (byte[]) awaitRequest(Command.FRONTAL_IMAGE_VERIFICATION).getData().get("image");
        Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Unlike the halved frame of the automatic path, the confirmed still is sent whole: 480 by
        // 640 after the quarter turn.
        assertEquals(HEIGHT, picture.getWidth());
        assertEquals(WIDTH, picture.getHeight());
    }

    @Test
    public void headTurnsThenFaceComparisonAndLivenessFinishTheIdent() throws Exception {
        server = new StandInServer(SessionState.SHOW_LIVENESS_INSTRUCTION,
                SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION, SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION,
                SessionState.FACE_COMPARISON, SessionState.FACE_LIVENESS, SessionState.PROCESSING_DATA,
                SessionState.FINISHED);
        // Both turns and the comparison are answered with success so the ident runs through to
        // liveness and FINISHED.
        server.data.put(Command.LOOKLEFT_IMAGE_VERIFICATION, result(true));
        server.data.put(Command.LOOKRIGHT_IMAGE_VERIFICATION, result(true));
        server.data.put(Command.COMPARISON, result(true));
        openIdentScreen();

        SelfieCaptureFragment instruction = await(() -> SelfieCaptureFragment.findIn(activity));
        instruction.requireView().findViewById(ResourceIds.primaryButton).performClick();

        // the head-turn screen sends the user's picture once the head is turned
        WebSocketRequest<RequestFactory.Payload> left = awaitRequest(Command.LOOKLEFT_IMAGE_VERIFICATION);
        assertNotNull(left.getData().get("image"));
        // the server's match shows the success text before the next turn
        TextView success = await(() -> {
            // The fragment is looked up on every pass because the screen can be replaced between
            // steps.
            SelfieCaptureFragment selfie = SelfieCaptureFragment.findIn(activity);
            TextView text = selfie == null ? null : selfie.requireView().findViewById(ResourceIds.successText);
            return text != null && text.isShown() ? text : null;
        });
        assertEquals("Success!", success.getText().toString());
        assertNotNull(awaitRequest(Command.LOOKRIGHT_IMAGE_VERIFICATION).getData().get("image"));

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
        List<Command> commands = new ArrayList<>();
        // The full command list fixes the order: one START, both turns before COMPARISON, and
        // LIVE_DETECTION only after it.
        for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
            commands.add(request.getCommand());
        }
        assertEquals(List.of(Command.START, Command.SHOW_INSTRUCTION, Command.LOOKLEFT_IMAGE_VERIFICATION,
                Command.LOOKRIGHT_IMAGE_VERIFICATION, Command.COMPARISON, Command.LIVE_DETECTION,
                Command.FINISH), commands);
    }

    /**
     * The face check's scanning sweep stops when it is cancelled, and when its view leaves the window.
     * The sweep runs on its own, so the looper is not idled while one runs.
     */
    @Test
    public void theScanningSweepStopsWhenCancelledOrDetached() {
        // A bare activity with no server, so the view is exercised on its own.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowScanningProgressView progress = new IDnowScanningProgressView(screen, null);
        // This view is never attached; its animator is cancelled directly and must then report not
        // started.
        progress.layout(0, 0, 1000, 20);
        progress.animator.cancel();
        assertFalse(progress.animator.isStarted());

        IDnowScanningProgressView shown = new IDnowScanningProgressView(screen, null);
        screen.setContentView(shown);
        shown.layout(0, 0, 1000, 20);
        // Once the view is attached to a window and laid out, the sweep must be running; removing
        // it from its parent detaches it, which must stop it.
        assertTrue(shown.animator.isStarted());
        ((ViewGroup) shown.getParent()).removeView(shown);
        assertFalse(shown.animator.isStarted());
    }

    /**
     * The FaceTec SDK's licence can't be verified here, so its initialisation refuses: the video
     * selfie's instruction shows, but Start stays unusable and no scan is sent.
     */
    @Test
    public void faceTecVideoSelfieStaysBehindTheRefusedLicence() throws Exception {
        server = new StandInServer(SessionState.SHOW_FACETEC_INSTRUCTION, SessionState.FACETEC_LIVENESS,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // The instruction's answer carries the FaceTec session token, yet initialisation still
        // refuses.
        server.data.put(Command.SHOW_FACETEC_INSTRUCTION,
                new RequestFactory.Payload().with("sessionToken", "facetec-session"));
        openIdentScreen();

        VideoSelfieInstructionFragment instruction = await(() -> VideoSelfieInstructionFragment.find(activity));
        // A single idle runs the posted work once, so any initialisation callback has had its turn
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FaceTecSDK.isInitialized());
        assertFalse(instruction.requireView().findViewById(ResourceIds.startButton).isClickable());
        // No request anywhere in the log may be a FACETEC_LIVENESS scan.
        for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
            assertNotEquals(Command.FACETEC_LIVENESS, request.getCommand());
        }
    }
}
