package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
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
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.facetec.sdk.FaceTecSessionActivity;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.capture.video.RecorderService;
import de.valvidex.core.facetec.FaceTecConfig;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.FaceCheckFragment;
import de.valvidex.core.ui.main.RecordingStatusFragment;
import de.valvidex.core.ui.main.SelfieCaptureFragment;
import de.valvidex.core.ui.main.VideoSelfieInstructionFragment;
import de.valvidex.render.ResourceIds;
import de.valvidex.server.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The face screens of an ident, from IDnowSDK through the ident screen and the stand-in server: the
 * selfie with its frontal image, the head turns with the face comparison and liveness, and the
 * FaceTec video selfie.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    private static final int WIDTH = 640, HEIGHT = 480;

    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;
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
            controller.pause().stop().destroy();
        }
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).unbindAll();
        IDnowOrchestrator.getInstance().cleanup();
        FaceTecConfig.publicKey = null;
        server.close();
    }

    /** Starts an ident through the server and opens the ident screen it asks for. */
    private void openIdentScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowConfig config = IDnowConfig.Builder.getInstance().withLanguage("en").build();
        config.interceptors.add(server.environment());
        IDnowSDK.getInstance().initialize(host, config);
        IDnowSDK.getInstance().startIdent(StandInServer.TOKEN, results::add);
        Intent intent = await(() -> shadowOf(host).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(IDnowActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Runs the main looper (its clock a tenth of a second a step, so the screens' timers pass
     * quickly) until the condition holds, while the open camera streams frames.
     */
    private <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
                ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 270);
            }
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not met within 20 s; at " + (activity == null ? null
                : activity.currentState) + ", the server got " + (server == null ? null : server.requests.size())
                + " requests, results " + results);
    }

    /** The first request the server got with this command. */
    private WebSocketRequest<RequestFactory.Payload> awaitRequest(Command command) {
        return await(() -> {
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
        return await(() -> results.isEmpty() ? null : results.get(0));
    }

    private static RequestFactory.Payload result(boolean value) {
        return new RequestFactory.Payload().with("result", value);
    }

    @Test
    public void selfieInstructionThenTheFrontCamerasFrameIsSent() throws Exception {
        server = new StandInServer(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION,
                SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_COMPARISON);
        openIdentScreen();

        SelfieCaptureFragment instruction = await(() -> SelfieCaptureFragment.findIn(activity));
        instruction.requireView().findViewById(ResourceIds.primaryButton).performClick();

        WebSocketRequest<RequestFactory.Payload> ready = awaitRequest(Command.SHOW_INSTRUCTION);
        assertEquals(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION, ready.getState());
        await(() -> FaceCheckFragment.find(activity));
        WebSocketRequest<RequestFactory.Payload> frontal = awaitRequest(Command.FRONTAL_IMAGE_VERIFICATION);
        assertEquals(SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, frontal.getState());
        assertSame(CameraSelector.DEFAULT_FRONT_CAMERA,
                ProcessCameraProvider.getInstance(activity).getCamera().getCameraSelector());
        // the upright frame at half size
        byte[] image = (byte[]) frontal.getData().get("image");
        Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(HEIGHT / 2, picture.getWidth());
        assertEquals(WIDTH / 2, picture.getHeight());
    }

    /** The selfie screen once it shows this step (1 capture, 2 preview). */
    private SelfieCaptureFragment awaitSelfieStep(int step) {
        return await(() -> {
            SelfieCaptureFragment selfie = SelfieCaptureFragment.findIn(activity);
            return selfie != null && selfie.isResumed() && selfie.requireArguments().getInt("fragment_type") == step
                    ? selfie : null;
        });
    }

    @Test
    public void selfieTakenByTheUserIsSentWholeOnceConfirmed() throws Exception {
        server = new StandInServer(SessionState.SHOW_FACE_COMPARISON_INSTRUCTION,
                SessionState.FACE_FRONTAL_IMAGE_VERIFICATION, SessionState.FACE_COMPARISON);
        server.customizations.put("public.idnow.platform.shouldSelfieSelectByUser", "true");
        openIdentScreen();
        SelfieCaptureFragment instruction = await(() -> SelfieCaptureFragment.findIn(activity));
        instruction.requireView().findViewById(ResourceIds.primaryButton).performClick();

        awaitSelfieStep(1).captureButton.performClick();
        awaitSelfieStep(2).requireView().findViewById(ResourceIds.primaryButton).performClick();

        // the still of the front camera, upright and at full size
        byte[] image = (byte[]) awaitRequest(Command.FRONTAL_IMAGE_VERIFICATION).getData().get("image");
        Bitmap picture = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(HEIGHT, picture.getWidth());
        assertEquals(WIDTH, picture.getHeight());
    }

    @Test
    public void headTurnsThenFaceComparisonAndLivenessFinishTheIdent() throws Exception {
        server = new StandInServer(SessionState.SHOW_LIVENESS_INSTRUCTION,
                SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION, SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION,
                SessionState.FACE_COMPARISON, SessionState.FACE_LIVENESS, SessionState.PROCESSING_DATA,
                SessionState.FINISHED);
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
            SelfieCaptureFragment selfie = SelfieCaptureFragment.findIn(activity);
            TextView text = selfie == null ? null : selfie.requireView().findViewById(ResourceIds.successText);
            return text != null && text.isShown() ? text : null;
        });
        assertEquals("Success!", success.getText().toString());
        assertNotNull(awaitRequest(Command.LOOKRIGHT_IMAGE_VERIFICATION).getData().get("image"));

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
        List<Command> commands = new ArrayList<>();
        for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
            commands.add(request.getCommand());
        }
        assertEquals(List.of(Command.START, Command.SHOW_INSTRUCTION, Command.LOOKLEFT_IMAGE_VERIFICATION,
                Command.LOOKRIGHT_IMAGE_VERIFICATION, Command.COMPARISON, Command.LIVE_DETECTION,
                Command.FINISH), commands);
    }

    /** A server that leads to the FaceTec video selfie, with its licence and session token. */
    private void faceTecServer() throws Exception {
        // The public encryption key the FaceTec SDK is initialised with is a constant that the
        // product ships with; the first commit has none.
        FaceTecConfig.publicKey = "public-face-scan-key";
        server = new StandInServer(SessionState.SHOW_FACETEC_INSTRUCTION, SessionState.FACETEC_LIVENESS,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        Map<String, String> licence = new HashMap<>();
        licence.put("device.license.identifier", "device-key");
        server.resourceEntries.put("facetecLicense", licence);
        server.data.put(Command.SHOW_FACETEC_INSTRUCTION,
                new RequestFactory.Payload().with("sessionToken", "facetec-session"));
        server.data.put(Command.FACETEC_LIVENESS,
                new RequestFactory.Payload().with("wasProcessed", true).with("scanResultBlob", "scan-result-blob"));
    }

    /** Presses Start on the video selfie instruction once the screen lets it be pressed. */
    private void startVideoSelfie() {
        VideoSelfieInstructionFragment instruction = await(() -> VideoSelfieInstructionFragment.find(activity));
        // the button takes taps only while it is clickable (its setEnabled sets no more)
        View start = instruction.requireView().findViewById(ResourceIds.startButton);
        await(start::isClickable);
        start.performClick();
    }

    /** The next screen the ident screen started with this request code. */
    private ShadowActivity.IntentForResult awaitStartedForResult(int requestCode) {
        return await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && next.requestCode == requestCode ? next : null;
        });
    }

    @Test
    public void faceTecVideoSelfieSendsTheScanAndCompletes() throws Exception {
        faceTecServer();
        openIdentScreen();
        startVideoSelfie();

        // the FaceTec session opens with the server's session token and the camera gives a scan
        ShadowActivity.IntentForResult launch = awaitStartedForResult(FaceTecSessionActivity.REQUEST_CODE);
        FaceTecSessionActivity faceTec =
                Robolectric.buildActivity(FaceTecSessionActivity.class, launch.intent).setup().get();
        assertEquals("facetec-session", faceTec.getSessionToken());
        String front = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP);
        faceTec.onFaceScan("face-scan", new String[] {front}, new String[] {front});

        WebSocketRequest<RequestFactory.Payload> scan = awaitRequest(Command.FACETEC_LIVENESS);
        assertEquals("face-scan", scan.getData().get("faceScan"));
        assertEquals(3, ((byte[]) scan.getData().get("frontImage")).length);
        // the server's blob completes the session, whose result the ident screen gets
        await(faceTec::isFinishing);
        shadowOf(activity).receiveResult(launch.intent, shadowOf(faceTec).getResultCode(),
                shadowOf(faceTec).getResultIntent());
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
    }

    @Test
    public void screenRecordingConsentStartsTheRecorderAndTheVideoSelfie() throws Exception {
        faceTecServer();
        Map<String, Object> recording = new HashMap<>();
        recording.put("enabled", true);
        recording.put("livenessEnabled", true);
        server.resourceEntries.put("recording", recording);
        openIdentScreen();
        startVideoSelfie();

        // the consent screen asks the system for the screen capture
        RecordingStatusFragment consent = await(() -> (RecordingStatusFragment) FragmentNavigator
                .findFragment(activity, RecordingStatusFragment.class));
        consent.requireView().findViewById(ResourceIds.recordingActionButton).performClick();
        ShadowActivity.IntentForResult capture = awaitStartedForResult(102);
        Intent granted = new Intent().putExtra("grant", "screen");
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, granted);

        // the recorder is started in the foreground with the grant, and the FaceTec session opens
        Intent recorder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecorderService.class.getName(), recorder.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, recorder.getIntExtra("resultCode", 0));
        assertEquals("screen", ((Intent) recorder.getParcelableExtra("resultIntent")).getStringExtra("grant"));
        assertNotNull(awaitStartedForResult(FaceTecSessionActivity.REQUEST_CODE));
    }

    @Test
    public void faceTecCancelledByTheUserShowsTheInstructionAndTheCancelSheet() throws Exception {
        faceTecServer();
        openIdentScreen();
        startVideoSelfie();

        ShadowActivity.IntentForResult launch = awaitStartedForResult(FaceTecSessionActivity.REQUEST_CODE);
        FaceTecSessionActivity faceTec =
                Robolectric.buildActivity(FaceTecSessionActivity.class, launch.intent).setup().get();
        faceTec.onBackPressed();
        shadowOf(activity).receiveResult(launch.intent, shadowOf(faceTec).getResultCode(),
                shadowOf(faceTec).getResultIntent());

        await(() -> AbortPopupFragment.find(activity));
        VideoSelfieInstructionFragment instruction = VideoSelfieInstructionFragment.find(activity);
        assertTrue(instruction.requireView().findViewById(ResourceIds.startButton).isClickable());
        for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
            assertNotEquals(Command.FACETEC_LIVENESS, request.getCommand()); // no scan was sent
        }
    }
}
