package de.valvidex.core.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import androidx.camera.lifecycle.ProcessCameraProvider;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowSDK;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.ServiceType;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ServerEnvironment;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The camera of the ident screen as the server's SHOW_DOCUMENT_INSTRUCTION starts it: the back
 * camera with the frame stream and still capture.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSessionTest {
    private static final int WIDTH = 640, HEIGHT = 480;

    private ActivityController<IDnowActivity> controller;
    private IDnowActivity activity;

    @Before
    public void startDocumentInstruction() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IDnowConfig config = IDnowConfig.Builder.getInstance().withLanguage("en").build();
        config.interceptors.add(new ServerEnvironment(Pattern.compile(".*"),
                "http://127.0.0.1:1/", "http://127.0.0.1:1/", "ws://127.0.0.1:1/"));
        IDnowOrchestrator.getInstance().cleanup(); // no socket or dispatcher left from an earlier test
        IDnowSDK.getInstance().initialize(host, config);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(IDnowActivity.class).setup();
        activity = controller.get();
        // the server's answer to the document component's start names the document and moves on
        activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 1,
                new HandlerResult<>(SessionState.START_DOCUMENT_COMPONENT, new StartDocumentComponentResponse(1, "1",
                        null, new StartDocumentComponentResponse.Data("idCard", null),
                        SessionState.SHOW_DOCUMENT_INSTRUCTION))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finishActivity() {
        controller.pause().stop().destroy();
    }

    /** A sensor frame turned 90 degrees, with only its first luma byte set. */
    private void deliverFrame() {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        nv21[0] = 7;
        ProcessCameraProvider.getInstance(activity).deliverFrame(nv21, WIDTH, HEIGHT, 90);
    }

    @Test
    public void streamFrameGoesUprightIntoTheDataCenter() throws Exception {
        DataCenter dataCenter = IDnowOrchestrator.getInstance().sessionData;
        CountDownLatch imageService = new CountDownLatch(1);
        dataCenter.addListener(ServiceType.IMAGE_SERVICE, imageService::countDown);

        deliverFrame();

        assertTrue("the image service heard of no frame", imageService.await(5, TimeUnit.SECONDS));
        Frame frame = dataCenter.takeLatestFrame(false);
        assertEquals(HEIGHT, frame.width);
        assertEquals(WIDTH, frame.height);
        // a quarter turn clockwise puts the sensor's top left pixel at the upright top right
        assertEquals(7, frame.data[HEIGHT - 1]);
    }

    @Test
    public void stillPictureIsKeptForItsStateAndReachesTheIdentScreen() {
        deliverFrame();

        // what the document capture button does
        activity.pauseRecording();
        shadowOf(Looper.getMainLooper()).idle();

        Frame still = SessionConfigHolder.getInstance().capturedFrames.get(SessionState.SHOW_DOCUMENT_INSTRUCTION);
        assertNotNull("no still kept for the state", still);
        assertSame(still, SessionConfigHolder.getInstance().lastFrame);
        // the ident screen's capture callback returns the capture screen to its first step
        DocumentCaptureFragment2 capture = DocumentCaptureFragment2.findIn(activity);
        assertEquals(1, capture.getArguments().getInt("fragment_type"));
    }
}
