/*
 * Runs whole document steps of an ident through IDnowActivity against StandInServer. The server
 * plays the session states it is given, in order, answers each command with the entries put into
 * its data and feedback maps, and records every request it receives. Each session test builds a
 * server, opens the ident screen with openIdentScreen, and then acts as the user: it waits with
 * MainLooper.await for the expected fragment, taps its buttons, and feeds camera frames with
 * deliverFrame until the request it waits for arrives. The checks read the recorded requests
 * through request and commands, and the outcome through result. Two tests instead draw or toggle a
 * single view without any session.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.Message;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.ui.main.IdSelectionFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment2;
import de.valvidex.core.ui.main.UserInputFragment;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.views.IDnowIDCardBorder;
import de.valvidex.render.ResourceIds;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The document screens of the ident session, from the stand-in server's states through IDnowActivity. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    /**
     * Size of every camera frame; the NV21 buffer in deliverFrame is derived from it.
     */
    private static final int WIDTH = 640, HEIGHT = 480;
    /**
     * Filled by the listener passed to startIdent; result() waits for its first entry.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;
    private IDnowActivity activity;
    /**
     * Time of the last delivered frame. It starts at 0, so the first call to deliverFrame always
     * delivers.
     */
    private long lastFrameAt;

    @Before
    public void cleanUp() {
        // The orchestrator holds state across tests, so it is cleared before each test and again
        // after it.
        IDnowOrchestrator.getInstance().cleanup();
    }

    @After
    public void tearDown() throws Exception {
        IDnowOrchestrator.getInstance().cleanup();
        // server stays null in the two view tests, which never build one.
        if (server != null) {
            server.close();
        }
    }

    /** Starts an ident against the server and opens its ident screen. */
    private void openIdentScreen() {
        // startIdent returns the host activity; the ident screen is opened by the next intent that
        // host starts.
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        // The intent may be started a little later, so the test waits for it instead of reading it
        // once.
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        // Granted before IDnowActivity is built, so the camera screens find the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
    }

    /**
     * Pairs the arguments as key, value, key, value: map("x1", 10, "y1", 10) gives {x1=10, y1=10}.
     * Keys must be strings, and an odd number of arguments fails on the missing last value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The camera stand-in's next frame: a grey sensor frame, at most four a second, so that the
     * frames' conversions leave the socket's pings time to be answered.
     */
    private void deliverFrame() {
        // Frames closer together than 250 ms are dropped, which allows at most four frames a
        // second.
        if (System.currentTimeMillis() - lastFrameAt < 250) {
            return;
        }
        lastFrameAt = System.currentTimeMillis();
        // NV21 holds a full Y plane and a half-size interleaved VU plane: 640 × 480 × 3 / 2 =
        // 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 0x80 is the middle value for both luma and chroma, so the frame is a flat mid grey.
        Arrays.fill(nv21, (byte) 0x80);
        // The frame is handed over with a rotation of 90 degrees.
        ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 90);
    }

    private WebSocketRequest<RequestFactory.Payload> request(Command command) {
        // The list is iterated under its own lock, so requests that the server records meanwhile
        // do not disturb the loop.
        synchronized (server.requests) {
            // Returns the first request with the given command, so later resends of the same
            // command are never seen here; it returns null when none has arrived yet.
            for (WebSocketRequest<RequestFactory.Payload> request : server.requests) {
                if (request.getCommand() == command) {
                    return request;
                }
            }
        }
        return null;
    }

    private <T extends Fragment> T visible(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Hidden fragments, such as ones kept behind the current screen, are skipped, so only
            // the screen on display is returned.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Taps a button once it is enabled, as a person can only then. */
    private static void tap(View button) {
        // The button is pressed only after it becomes enabled, as a user could.
        MainLooper.await(button::isEnabled);
        button.performClick();
    }

    /** Taps the front instruction's button, then hands the camera frames until the condition holds. */
    private <T> T captureFront(java.util.function.Supplier<T> condition) {
        DocumentCaptureFragment instruction = MainLooper.await(() -> visible(DocumentCaptureFragment.class));
        tap(instruction.getView().findViewById(ResourceIds.primaryButton));
        // Frames are delivered only after SHOW_INSTRUCTION has been recorded, so capture starts
        // from the step that follows the instruction.
        MainLooper.await(() -> request(Command.SHOW_INSTRUCTION));
        return MainLooper.await(() -> {
            // A frame is offered on every poll; the 250 ms throttle in deliverFrame keeps the
            // actual rate down.
            deliverFrame();
            return condition.get();
        });
    }

    private static void assertJpeg(WebSocketRequest<RequestFactory.Payload> request) {
        // The payload's "image" entry is taken to be the encoded picture as raw bytes.
        byte[] image = (byte[]) request.getData().get("image");
        // 0xFF 0xD8 is the JPEG start-of-image marker, so these two bytes show that the image was
        // encoded as JPEG.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    /** The ident's result; a session that stops names the commands the server got. */
    private IDnowResult result() {
        try {
            return MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
        } catch (AssertionError e) {
            throw new AssertionError("no result after " + commands(), e);
        }
    }

    /** The commands of the requests the server got, in order. */
    private List<Command> commands() {
        List<Command> commands = new ArrayList<>();
        synchronized (server.requests) {
            // Copied under the same lock as in request, so the list returned is a consistent
            // snapshot in arrival order.
            server.requests.forEach(request -> commands.add(request.getCommand()));
        }
        return commands;
    }

    @Test
    public void automaticCaptureSendsFramesAndTheConfirmedOcrResults() throws Exception {
        // The states are played in this order, one for each request the client sends.
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.FRONT_SEGMENTATION,
                SessionState.FRONT_CLASSIFICATION, SessionState.FRONT_TRACKING_CONFIRMATION,
                SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE, SessionState.FRONT_OCR, SessionState.OCR_CONFIRMATION,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // The corners describe a 330 × 190 rectangle from (10,10) to (340,200), which lies inside
        // the 640 × 480 frame.
        server.data.put(Command.SEGMENTATION, map("corners",
                map("x1", 10, "y1", 10, "x2", 340, "y2", 10, "x3", 340, "y3", 200, "x4", 10, "y4", 200)));
        server.data.put(Command.CLASSIFICATION, map("classifications",
                Arrays.asList(map("classification", "DE_ID", "probability", 0.97))));
        // The OCR answer holds one field, a success flag and a document number; the number is
        // checked below.
        server.data.put(Command.OCR, map("ocrResults", Arrays.asList(map("fieldType", "firstname",
                "plainText", "Erika")), "ocrSuccess", true, "documentNumber", "L01X00T47"));
        openIdentScreen();

        // the instruction screen's button starts the capture; the camera's frames go out until the
        // OCR results come back and are shown
        OcrResultFragment ocr = captureFront(() -> visible(OcrResultFragment.class));
        // The first SEGMENTATION request must carry a JPEG image taken from the grey frames.
        assertJpeg(request(Command.SEGMENTATION));
        // The document number from the OCR answer is expected to end up in AppConfig.
        assertEquals("L01X00T47", de.valvidex.core.util.AppConfig.getInstance().documentNumber);

        View proceed = ocr.getView().findViewById(ResourceIds.ocrResultContinueButton);
        // Continuing from the OCR screen is the user's confirmation, which sends OCR_CONFIRMATION
        // with confirmed true.
        proceed.performClick();
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        assertEquals(true, request(Command.OCR_CONFIRMATION).getData().get("confirmed"));
        // The exact list shows that each state led to exactly one request: no duplicate frames and
        // no resends.
        assertEquals(Arrays.asList(Command.START, Command.SHOW_INSTRUCTION, Command.SEGMENTATION,
                Command.CLASSIFICATION, Command.TRACKING_CONFIRMATION, Command.DOCUMENT_IMAGE_CAPTURE, Command.OCR,
                Command.OCR_CONFIRMATION, Command.FINISH), commands());
    }

    @Test
    public void manualCaptureSendsTheStillTheUserAccepted() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.FRONT_SEGMENTATION,
                SessionState.FRONT_CLASSIFICATION, SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // This customization switches capture to manual, so DocumentCaptureFragment2 with a
        // capture button appears instead of streaming frames.
        server.customizations.put("public.idnow.platform.enableManualCaptureApp", "true");
        server.data.put(Command.SEGMENTATION, map("corners",
                map("x1", 10, "y1", 10, "x2", 340, "y2", 10, "x3", 340, "y3", 200, "x4", 10, "y4", 200)));
        server.data.put(Command.CLASSIFICATION, map("classifications",
                Arrays.asList(map("classification", "DE_ID", "probability", 0.97))));
        openIdentScreen();

        DocumentCaptureFragment2 capture = captureFront(() -> visible(DocumentCaptureFragment2.class));
        // Pressing capture takes a still and moves the screen to step 1, its preview.
        capture.getView().findViewById(ResourceIds.captureButton).performClick();
        DocumentCaptureFragment2 preview = MainLooper.await(() -> step(1));
        assertEquals(null, request(Command.SEGMENTATION)); // nothing goes out before the user accepts
        // Accepting the preview is what sends the still to the server.
        preview.getView().findViewById(ResourceIds.continueButton).performClick();

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        assertJpeg(request(Command.SEGMENTATION));
        assertJpeg(request(Command.CLASSIFICATION)); // the still is classified too
    }

    @Test
    public void manualClassificationSendsTheDocumentTheUserPicked() throws Exception {
        // With no feedback, the document choice opens in its plain form and the "not listed" way
        // out stays hidden.
        pickPassport(null, View.GONE);
    }

    @Test
    public void documentNotAllowedFeedbackLetsTheUserPickAnother() throws Exception {
        // the feedback opens the choice in its "not allowed" form, with the way out offered
        pickPassport(new Message("idnow.platform.standin.message1",
                "idnow.platform.userfeedback.document.not.allowed", null, null, 3), View.VISIBLE);
    }

    /**
     * Captures the front until the classification's answer (with the given feedback, if any) opens
     * the document choice, whose way out ("not listed") has the given visibility, picks the only
     * country's passport there and checks the choice sent. A "not allowed" feedback answers the
     * first pick too, so that the choice opens again.
     */
    private void pickPassport(Message feedback, int abortVisibility) throws Exception {
        // The base flow has a single manual classification between classification and processing.
        List<SessionState> states = new ArrayList<>(Arrays.asList(SessionState.SHOW_FRONT_OCR_INSTRUCTION,
                SessionState.FRONT_SEGMENTATION, SessionState.FRONT_CLASSIFICATION,
                SessionState.FRONT_MANUAL_CLASSIFICATION, SessionState.PROCESSING_DATA, SessionState.FINISHED));
        if (feedback != null) {
            // With feedback, a second FRONT_MANUAL_CLASSIFICATION is inserted at index 4, giving
            // SHOW_FRONT_OCR_INSTRUCTION, FRONT_SEGMENTATION, FRONT_CLASSIFICATION,
            // FRONT_MANUAL_CLASSIFICATION, FRONT_MANUAL_CLASSIFICATION, PROCESSING_DATA, FINISHED,
            // so the rejected first pick has a state to answer.
            states.add(4, SessionState.FRONT_MANUAL_CLASSIFICATION);
        }
        server = new StandInServer(states.toArray(new SessionState[0]));
        server.data.put(Command.SEGMENTATION, map("corners",
                map("x1", 10, "y1", 10, "x2", 340, "y2", 10, "x3", 340, "y3", 200, "x4", 10, "y4", 200)));
        // One country with one document type, so a single row and a single type exist to be
        // picked.
        server.data.put(Command.CLASSIFICATION, map("documentOptions", map("Germany",
                map("countryCode", "DE", "documentTypes", Arrays.asList("PASSPORT")))));
        if (feedback != null) {
            // The same feedback answers the classification that opens the choice and the user's
            // first pick.
            server.feedback.put(Command.CLASSIFICATION, Arrays.asList(feedback));
            server.feedback.put(Command.MANUAL_CLASSIFICATION, Arrays.asList(feedback));
        }
        openIdentScreen();

        IdSelectionFragment selection = captureFront(() -> visible(IdSelectionFragment.class));
        // The way out's visibility is the difference between the two callers: GONE without
        // feedback, VISIBLE with the "not allowed" feedback.
        assertEquals(abortVisibility, selection.getView().findViewById(ResourceIds.abortButton).getVisibility());
        if (feedback != null) {
            // Kept in an effectively final variable, so the lambda below can compare against the
            // first screen.
            IdSelectionFragment first = selection;
            pickPassport(first);
            // The choice counts as reopened only when a different fragment instance is visible,
            // not the one just used.
            selection = MainLooper.await(() -> {
                IdSelectionFragment shown = visible(IdSelectionFragment.class);
                return shown != first ? shown : null;
            });
            // Removed before the second pick, so that pick is answered without feedback and the
            // flow goes on.
            server.feedback.remove(Command.MANUAL_CLASSIFICATION);
        }
        pickPassport(selection);

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        // request returns the first MANUAL_CLASSIFICATION; both picks choose the same passport, so
        // either pick gives the same values.
        WebSocketRequest<RequestFactory.Payload> choice = request(Command.MANUAL_CLASSIFICATION);
        assertEquals("DE", choice.getData().get("countryCode"));
        assertEquals("PASSPORT", choice.getData().get("documentType"));
    }

    /** Picks the only country's passport on the pages of the document choice. */
    private static void pickPassport(IdSelectionFragment selection) {
        // The list of countries may be added after the fragment's view exists, so the test waits
        // for it.
        RecyclerView countries = MainLooper.await(() -> selection.getView().findViewById(ResourceIds.recyclerView));
        // Position 0 is the only country; its row is clicked once it has been bound.
        MainLooper.await(() -> countries.findViewHolderForAdapterPosition(0)).itemView.performClick();
        ExpandableListView types = MainLooper.await(
                () -> selection.getView().findViewById(ResourceIds.idq_document_select_list));
        View passports = MainLooper.await(() -> types.getChildAt(0));
        // performItemClick with position 0 and id 0 selects the only document type, the passport.
        types.performItemClick(passports, 0, 0);
    }

    @Test
    public void securityFeatureCheckSendsTrackedFramesAndGoesOnWhenPassed() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_SECURITY_INSTRUCTION, SessionState.FRONT_SECURITY_FEATURE,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // The instruction's timeout of 4 seconds is checked below against SessionConfigHolder.
        server.data.put(Command.SHOW_SECURITY_FEATURE_INSTRUCTION, map("timeoutSeconds", 4));
        server.data.put(Command.SECURITY_FEATURE, map("security", true));
        openIdentScreen();

        DocumentCaptureFragment instruction = MainLooper.await(() -> visible(DocumentCaptureFragment.class));
        tap(instruction.getView().findViewById(ResourceIds.primaryButton));
        // Frames keep coming until the first SECURITY_FEATURE request has been recorded.
        MainLooper.await(() -> {
            deliverFrame();
            return request(Command.SECURITY_FEATURE);
        });

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        assertEquals(4, SessionConfigHolder.getInstance().securityTimeoutSeconds);
        assertJpeg(request(Command.SECURITY_FEATURE));
    }

    /** A ghost button (the OCR result's retry) that is disabled is disabled. */
    @Test
    public void aDisabledGhostButtonIsDisabled() {
        // Built without any XML attributes, the same way the card border is built in the next
        // test.
        IDnowGhostButton button = new IDnowGhostButton(RuntimeEnvironment.getApplication(), null);
        button.setEnabled(false);
        assertFalse(button.isEnabled());
    }

    /** The brackets of the bottom corners bend into the card, as the top ones do. */
    @Test
    public void theBottomCardBracketsLieInsideTheCard() {
        IDnowIDCardBorder border = new IDnowIDCardBorder(RuntimeEnvironment.getApplication(), null);
        // The card is the rectangle (100,100) to (500,400), with all four corners in red.
        border.updateCorners(100, 100, 500, 100, 500, 400, 100, 400, Color.RED, Color.RED, Color.RED, Color.RED);
        // A 600 × 500 bitmap is large enough for the whole card, so no bracket is clipped.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888));
        border.draw(canvas);
        RectF bottomRight = new RectF();
        RectF bottomLeft = new RectF();
        // The third and fourth drawn paths are the bottom-right and bottom-left brackets.
        shadowOf(canvas).getDrawnPath(2).computeBounds(bottomRight, true);
        shadowOf(canvas).getDrawnPath(3).computeBounds(bottomLeft, true);
        // Each bracket's outer edge lies on the card's edge at x = 500 and x = 100, within half a
        // pixel, so the bracket bends inward and does not stick out.
        assertEquals(500, bottomRight.right, 0.5f);
        assertEquals(100, bottomLeft.left, 0.5f);
    }

    @Test
    public void documentComponentSendsTheAcceptedImageAndTheFormInput() throws Exception {
        // Two capture and confirmation pairs are played: the first picture is retaken, the second
        // is accepted.
        server = new StandInServer(SessionState.START_DOCUMENT_COMPONENT, SessionState.SHOW_DOCUMENT_INSTRUCTION,
                SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, SessionState.DOCUMENT_IMAGE_CONFIRMATION,
                SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, SessionState.DOCUMENT_IMAGE_CONFIRMATION,
                SessionState.SUBMIT_DOCUMENT_DATA_INPUT, SessionState.FINISH_DOCUMENT_COMPONENT,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        // The component asks for one free-text field, city, which the form shows as its only row.
        server.data.put(Command.START_DOCUMENT_COMPONENT, map("documentType", "utilityBill", "userInputFields",
                Arrays.asList(map("fieldType", "city", "fieldLabel", "City", "dropdown", false))));
        openIdentScreen();

        // the instruction, then the capture button with the camera running, then the preview's retake;
        // the capture screen comes back with its camera, and the second picture is accepted
        MainLooper.await(() -> step(2)).getView().findViewById(ResourceIds.continueButton).performClick();
        // The secondary button on the preview is the retake, which sends a confirmation with
        // passed false.
        captureAdditionalDocument().getView().findViewById(ResourceIds.secondaryButton).performClick();
        // The second preview is accepted with continue, which sends passed true.
        captureAdditionalDocument().getView().findViewById(ResourceIds.continueButton).performClick();

        // the form: the user types the field's value and continues
        UserInputFragment form = MainLooper.await(() -> visible(UserInputFragment.class));
        // The row is bound after the list appears, so the test waits until its input field exists.
        EditText city = MainLooper.await(() -> {
            RecyclerView.ViewHolder row = ((RecyclerView) form.getView().findViewById(ResourceIds.inputList))
                    .findViewHolderForAdapterPosition(0);
            // Returns null until position 0 has a view holder, which keeps the wait going.
            return row == null ? null : (EditText) row.itemView.findViewById(ResourceIds.fieldInput);
        });
        city.setText("Berlin");
        View next = form.getView().findViewById(ResourceIds.continueButton);
        // The continue button is expected to become enabled only after the field has a value.
        assertTrue(MainLooper.await(next::isEnabled));
        next.performClick();

        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        assertJpeg(request(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE));
        WebSocketRequest<RequestFactory.Payload> confirmation = request(Command.DOCUMENT_IMAGE_CONFIRMATION);
        // request returns the first confirmation, which is the retaken picture's.
        assertEquals(false, confirmation.getData().get("passed"));
        // The confirmation names its picture by the id of the capture request, here the first
        // capture.
        assertEquals(request(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE).getId(),
                confirmation.getData().get("additionalDocumentId"));
        // commands() and server.requests share the same order, so the last index found in one
        // picks the matching request in the other, the accepted confirmation.
        assertEquals(true, server.requests.get(commands().lastIndexOf(Command.DOCUMENT_IMAGE_CONFIRMATION))
                .getData().get("passed"));
        // Each input is sent as its field type together with the typed value.
        assertEquals(Arrays.asList(map("fieldType", "city", "value", "Berlin")),
                request(Command.SUBMIT_DOCUMENT_DATA_INPUT).getData().get("userInputs"));
        assertTrue(request(Command.FINISH_DOCUMENT_COMPONENT) != null);
    }

    /** Takes the additional document's picture once the camera streams; returns its preview. */
    private DocumentCaptureFragment2 captureAdditionalDocument() {
        // Step 0 is the capture screen with the live camera.
        DocumentCaptureFragment2 capture = MainLooper.await(() -> step(0));
        MainLooper.await(() -> {
            deliverFrame();
            // The capture button is pressed only once the camera exists and has kept a frame, so
            // there is a picture to take.
            Camera camera = ProcessCameraProvider.getInstance(activity).getCamera();
            return camera != null && camera.getLatestFrame() != null;
        });
        capture.getView().findViewById(ResourceIds.captureButton).performClick();
        // Step 1 is the preview of the picture just taken.
        return MainLooper.await(() -> step(1));
    }

    @Test
    public void feedbackOfAnAnswerIsShownAndTheFlowGoesOnWhenTheUserTriesAgain() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.PROCESSING_DATA,
                SessionState.FINISHED);
        // The server attaches this feedback to its answer to SHOW_INSTRUCTION, with the same
        // fields as the other messages in this file.
        server.feedback.put(Command.SHOW_INSTRUCTION, Arrays.asList(new Message("idnow.platform.standin.message1",
                "idnow.platform.standin.message2", null, null, 3)));
        openIdentScreen();

        DocumentCaptureFragment instruction = MainLooper.await(() -> visible(DocumentCaptureFragment.class));
        tap(instruction.getView().findViewById(ResourceIds.primaryButton));
        View feedback = MainLooper.await(() -> {
            UserFeedbackFragment2 shown = visible(UserFeedbackFragment2.class);
            return shown == null ? null : shown.getView();
        });
        // Title and description are checked only by how they start, not by their whole text.
        assertTrue(((TextView) feedback.findViewById(ResourceIds.idw_title_label)).getText().toString()
                .startsWith("Message 1 "));
        assertTrue(((TextView) feedback.findViewById(ResourceIds.idv_description_label)).getText().toString()
                .startsWith("Message 2 "));
        // While the feedback is shown, the session does not move on to FINISH by itself.
        assertEquals(null, request(Command.FINISH)); // the next state waits for the user

        // Retry closes the feedback, and the session goes on to its remaining states.
        feedback.findViewById(ResourceIds.idu_retry_button).performClick();
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
    }

    @Test
    public void pushedFeedbackIsShownOverTheWaitingScreen() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.PROCESSING_DATA,
                SessionState.FINISHED);
        openIdentScreen();
        DocumentCaptureFragment instruction = MainLooper.await(() -> visible(DocumentCaptureFragment.class));

        // The feedback is pushed without any request from the client, while the instruction screen
        // is shown.
        server.pushFeedback(Arrays.asList(new Message("idnow.platform.standin.message3",
                "idnow.platform.userfeedback.no.corners", null, null, 3)));
        View feedback = MainLooper.await(() -> {
            UserFeedbackFragment2 shown = visible(UserFeedbackFragment2.class);
            return shown == null ? null : shown.getView();
        });
        assertTrue(((TextView) feedback.findViewById(ResourceIds.idw_title_label)).getText().toString()
                .startsWith("Message 3 "));
        feedback.findViewById(ResourceIds.idu_retry_button).performClick();

        // the instruction is still there and goes on as before
        MainLooper.await(() -> visible(UserFeedbackFragment2.class) == null && instruction.isVisible());
        // The same instruction fragment as before is tapped, so the feedback must have left it in
        // place.
        tap(instruction.getView().findViewById(ResourceIds.primaryButton));
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
    }

    /** The document capture screen when it shows the given step. */
    private DocumentCaptureFragment2 step(int fragmentType) {
        // As used in this file, fragment_type 0 is the capture screen, 1 its preview and 2 the
        // instruction.
        DocumentCaptureFragment2 shown = visible(DocumentCaptureFragment2.class);
        // Returns null both when no such screen is visible and when it shows another step, so
        // callers wait until that exact step is on display.
        return shown != null && shown.getArguments().getInt("fragment_type") == fragmentType ? shown : null;
    }
}
