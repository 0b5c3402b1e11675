package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.OcrResultFragment;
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
    private static final int WIDTH = 640, HEIGHT = 480;
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;
    private IDnowActivity activity;

    @Before
    public void cleanUp() {
        IDnowOrchestrator.getInstance().cleanup();
    }

    @After
    public void tearDown() throws Exception {
        IDnowOrchestrator.getInstance().cleanup();
        server.close();
    }

    /** Starts an ident against a server that moves through the given states and opens its ident screen. */
    private void openIdentScreen(SessionState... states) throws Exception {
        server = new StandInServer(states);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowConfig config = IDnowConfig.Builder.getInstance().build();
        config.interceptors.add(server.environment());
        IDnowSDK.getInstance().initialize(host, config);
        IDnowSDK.getInstance().startIdent(StandInServer.TOKEN, results::add);
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The camera stand-in's next frame: a grey sensor frame. */
    private void deliverFrame() {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 0x80);
        ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 90);
    }

    private WebSocketRequest<RequestFactory.Payload> request(Command command) {
        synchronized (server.requests) {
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
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private IDnowResult result() {
        return MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
    }

    @Test
    public void automaticCaptureSendsFramesAndTheConfirmedOcrResults() throws Exception {
        openIdentScreen(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.FRONT_SEGMENTATION,
                SessionState.FRONT_CLASSIFICATION, SessionState.FRONT_TRACKING_CONFIRMATION,
                SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE, SessionState.FRONT_OCR, SessionState.OCR_CONFIRMATION,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        server.data.put(Command.SEGMENTATION, map("corners",
                map("x1", 10, "y1", 10, "x2", 340, "y2", 10, "x3", 340, "y3", 200, "x4", 10, "y4", 200)));
        server.data.put(Command.CLASSIFICATION, map("classifications",
                Arrays.asList(map("classification", "DE_ID", "probability", 0.97))));
        server.data.put(Command.OCR, map("ocrResults", Arrays.asList(map("fieldType", "firstname",
                "plainText", "Erika")), "ocrSuccess", true, "documentNumber", "L01X00T47"));

        // the instruction screen's button starts the capture
        DocumentCaptureFragment instruction = MainLooper.await(() -> visible(DocumentCaptureFragment.class));
        instruction.getView().findViewById(ResourceIds.primaryButton).performClick();
        MainLooper.await(() -> request(Command.SHOW_INSTRUCTION));

        // the camera's frames go out until the OCR results come back and are shown
        OcrResultFragment ocr = MainLooper.await(() -> {
            deliverFrame();
            return visible(OcrResultFragment.class);
        });
        byte[] image = (byte[]) request(Command.SEGMENTATION).getData().get("image");
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        assertEquals("L01X00T47", de.valvidex.core.util.AppConfig.getInstance().documentNumber);

        View proceed = ocr.getView().findViewById(ResourceIds.ocrResultContinueButton);
        proceed.performClick();
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, result().getIDnowStatusCode());
        assertEquals(true, request(Command.OCR_CONFIRMATION).getData().get("confirmed"));
    }
}
