/*
 * Runs the NFC steps of an ident session under Robolectric against a StandInServer, and checks the
 * toolkit worker thread and two screens that are recreated. Each session test builds the server
 * with the session states it should pass through and the response data per command, then starts
 * the ident through it. It opens each screen the session launches by hand with a Robolectric
 * controller, clicks through it, and uses MainLooper.await to wait for a request in
 * server.requests or a result in results. setUp and tearDown reset the shared IDnowOrchestrator,
 * tear down the ident screen and close the server, so that no session state carries into the next
 * test.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.readid.core.ReadIDActivity;
import com.readid.core.results.NFCChipSupport;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.emirates.IDnowEmiratesCardInputActivity;
import de.valvidex.core.ui.emirates.IDnowEmiratesNfcActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.NfcFragment;
import de.valvidex.core.util.ToolkitManager;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.ViewIds;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The NFC steps of a session from IDnowSDK through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobsTest {
    /**
     * Filled by the results::add callback given to startIdent. An empty list means no result yet,
     * and the tests read entry 0 as the session's outcome.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;
    /**
     * Kept so that tests can pause and resume the ident screen around the screens opened over it,
     * and so that tearDown can end it.
     */
    private ActivityController<IDnowActivity> identScreen;
    /**
     * Set by openReadIdStep and read by endReadIdStep, so each step must be opened before it is
     * ended.
     */
    private ShadowActivity.IntentForResult readIdStep;

    @Before
    public void setUp() {
        // The orchestrator is a shared instance from getInstance, so a session left by an earlier
        // test would otherwise still be in it.
        IDnowOrchestrator.getInstance().cleanup();
    }

    @After
    public void tearDown() throws Exception {
        // the ident screen is left, so that nothing of it outlives the test
        if (identScreen != null) {
            identScreen.pause().stop().destroy();
        }
        IDnowOrchestrator.getInstance().cleanup();
        if (server != null) {
            server.close();
        }
    }

    /**
     * Starts the ident through the server and waits until the host starts an activity for result.
     * It then builds IDnowActivity from that intent, running it through create, start and resume,
     * and stores its controller.
     */
    private IDnowActivity openIdentScreen() {
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        // await polls until the supplier gives non-null. getNextStartedActivityForResult takes the
        // entry off the queue, so a later call sees only newer starts.
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivityForResult()).intent;
        // Granted before the ident screen is built, so any camera check made during its setup
        // already finds the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        identScreen = Robolectric.buildActivity(IDnowActivity.class, intent).setup();
        return identScreen.get();
    }

    /**
     * Returns the first fragment of the type that is visible, or null. Returning null keeps
     * MainLooper.await polling until the fragment is added and shown.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Returns the first request sent with the command, or null while none has arrived. The stream
     * runs under the list's monitor, so a writer that also locks it cannot change the list
     * mid-stream.
     */
    private WebSocketRequest<RequestFactory.Payload> request(Command command) {
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.getCommand() == command).findFirst().orElse(null);
        }
    }

    @Test
    public void emiratesCardIsReadByTheToolkitAndItsXmlSent() throws Exception {
        server = new StandInServer(SessionState.START_EMIRATES_NFC_COMPONENT, SessionState.EMIRATES_NFC_DATA_PROCESS,
                SessionState.EMIRATES_NFC_DATA_PROCESS);
        server.emiratesConfigs = Collections.singletonList("config_ap");
        // Response data for the start command. Its first value is the card number that the test
        // later finds in SessionConfigHolder and in the sent XML.
        server.data.put(Command.START_EMIRATES_NFC_COMPONENT,
                new StartEmiratesNfcComponentResponse.Data("784123456", "900101", "300101"));
        // With the NFC system feature set, a FEATURE_NFC check on the package manager succeeds, so
        // the device counts as NFC-capable in this test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        IDnowActivity activity = openIdentScreen();
        // The session builds the toolkit when the front side is classified as an Emirates ID; that
        // answer needs a captured front side (the capture jobs), so the toolkit is built here.
        ToolkitManager.getInstance().initialize(activity);
        // By the time the NFC fragment is visible, the start response has been applied, which the
        // card number check below relies on.
        NfcFragment nfc = MainLooper.await(() -> find(activity, NfcFragment.class));
        assertEquals("784123456", SessionConfigHolder.getInstance().emiratesCardNumber);
        nfc.requireView().findViewById(ResourceIds.actionButton).performClick();
        // The action button starts the Emirates reading screen with a plain start, not for result.
        // The ident screen is then paused, as it would be when covered.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDnowEmiratesNfcActivity.class.getName(), intent.getComponent().getClassName());
        identScreen.pause();

        IDnowEmiratesNfcActivity reader = Robolectric.buildActivity(IDnowEmiratesNfcActivity.class, intent).setup().get();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(reader));
        // The shadow adapter starts disabled, and the reader screen needs it enabled before Start
        // can switch on reader mode.
        adapter.setEnabled(true);
        reader.findViewById(ResourceIds.startButton).performClick();
        // The mock tag goes to the callback that enabling reader mode registers, so it is
        // dispatched only once reader mode is on.
        MainLooper.await(adapter::isInReaderMode);
        LottieAnimationView reading = reader.findViewById(ResourceIds.readingAnimation);
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag());
        // The reader finishes itself once the tag has been read. After that, its animation view
        // must hold the loading composition from the raw resources.
        MainLooper.await(reader::isFinishing);
        // the reading stage played the reading animation, not the checkmark
        assertSame(LottieCompositionFactory.fromRawResSync(reader, RawResources.animationLoading).getValue(),
                MainLooper.await(reading::getComposition));

        // Resuming the ident screen lets the session go on and send the data process request,
        // whose "xml" field carries the card number and the birth date in slash-separated form.
        identScreen.resume();
        WebSocketRequest<RequestFactory.Payload> sent = MainLooper.await(() -> request(Command.EMIRATES_NFC_DATA_PROCESS));
        String xml = (String) sent.getData().get("xml");
        assertTrue(xml, xml.contains("<CardNumber>784123456</CardNumber>"));
        assertTrue(xml, xml.contains("<DateOfBirth>01/01/1990</DateOfBirth>"));
        // The session is still running, so no result has been delivered yet.
        assertTrue(results.isEmpty());
    }

    /**
     * Takes a snapshot of the live threads named "ToolkitThread" at the time of the call.
     * Comparing two snapshots shows which threads were started between them.
     */
    private static Set<Thread> toolkitThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("ToolkitThread") && t.isAlive()).collect(Collectors.toSet());
    }

    @Test
    public void releasedToolkitQuitsItsWorkerThread() throws Exception {
        // Releases any toolkit from an earlier test before the snapshot. The next getInstance then
        // starts exactly one new worker, which is the only thread in the set difference.
        ToolkitManager.getInstance().release();
        Set<Thread> before = toolkitThreads();
        ToolkitManager.getInstance();
        Set<Thread> worker = toolkitThreads();
        worker.removeAll(before);
        assertEquals(1, worker.size());

        ToolkitManager.getInstance().release();
        Thread thread = worker.iterator().next();
        // Waits at most 5000 ms. If the thread still runs after that, the assertion below fails
        // instead of the test hanging.
        thread.join(5000);
        assertFalse("the worker thread of a released toolkit still runs", thread.isAlive());
    }

    /** A date picked after the card input screen was recreated under the open picker fills its field. */
    @Test
    public void aDatePickedAfterRecreationFillsTheField() {
        ActivityController<IDnowEmiratesCardInputActivity> input =
                Robolectric.buildActivity(IDnowEmiratesCardInputActivity.class).setup();
        input.get().findViewById(ViewIds.birthDateInput).performClick();
        // Idling commits the picker's fragment transaction, so the picker exists when the screen
        // is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // picker under its tag. The picked date must therefore reach the field of the new
        // activity.
        input.recreate();
        DialogFragment picker = (DialogFragment) input.get().getSupportFragmentManager().findFragmentByTag("birthDatePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months are zero-based, so 0 is the first month. The expected text has
        // an unpadded day and a two-digit month.
        dialog.updateDate(1990, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/01/1990", ((EditText) input.get().findViewById(ViewIds.birthDateInput)).getText().toString());
    }

    /** The abort popup of the Emirates reading screen still aborts after the screen was recreated. */
    @Test
    public void theEmiratesAbortPopupStillAbortsAfterRecreation() throws Exception {
        server = new StandInServer();
        // The session is started only so that the orchestrator has a result callback. The reading
        // screen is built directly, without the intent the session would send.
        server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        ActivityController<IDnowEmiratesNfcActivity> reader = Robolectric.buildActivity(IDnowEmiratesNfcActivity.class).setup();
        reader.get().onBackPressed();
        // Back press shows the abort popup, and idling commits it before recreation, so the popup
        // that find returns is the restored one.
        shadowOf(Looper.getMainLooper()).idle();
        reader.recreate();
        AbortPopupFragment popup = MainLooper.await(() -> AbortPopupFragment.find(reader.get()));
        popup.requireView().findViewById(ResourceIds.abortButton).performClick();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED,
                MainLooper.await(() -> results.isEmpty() ? null : results.get(0)).getIDnowStatusCode());
    }

    /** The ReadID step the ident screen started for result with the given request code, opened over it. */
    private ReadIDActivity openReadIdStep(int requestCode) {
        // Takes the next for-result start and keeps it in readIdStep. Request code 100 is the MRZ
        // step and 101 the chip step. The ident screen is paused while the step is in front.
        readIdStep = MainLooper.await(() -> shadowOf(identScreen.get()).getNextStartedActivityForResult());
        assertEquals(requestCode, readIdStep.requestCode);
        identScreen.pause();
        return Robolectric.buildActivity(ReadIDActivity.class, readIdStep.intent).setup().get();
    }

    /** The step's result goes back to the ident screen as it comes to the front again. */
    private void endReadIdStep(ReadIDActivity step) {
        // receiveResult routes the step's result code and intent to the ident screen's
        // onActivityResult, matched by the stored intent. Resuming only afterwards follows
        // Android's order, where the result comes before onResume.
        shadowOf(identScreen.get()).receiveResult(readIdStep.intent, shadowOf(step).getResultCode(),
                shadowOf(step).getResultIntent());
        identScreen.resume();
    }

    @Test
    public void readIdReadsTheMrzThenTheChipAndTheSessionFinishes() throws Exception {
        server = new StandInServer(SessionState.START_NFC_COMPONENT, SessionState.NFC_MRZ_SCANNING,
                SessionState.GENERATE_OAUTH_TOKEN, SessionState.NFC_DATA_VERIFICATION, SessionState.FINISHED);
        // The start data ends with "oauth-token", which the MRZ step's configuration must carry.
        // GENERATE_OAUTH_TOKEN supplies the different token that the chip step gets.
        server.data.put(Command.START_NFC_COMPONENT, new StartNfcComponentResponse.Data(
                "IDCARD", "T22000129", "310803", "ID", "D", "830812", "oauth-token"));
        server.data.put(Command.GENERATE_OAUTH_TOKEN, new GenerateOauthTokenResponse.Data("generated-token"));
        IDnowActivity activity = openIdentScreen();
        // The Start button is kept, because the test presses it again after the failed MRZ
        // attempt.
        View start = MainLooper.await(() -> find(activity, NfcFragment.class)).requireView()
                .findViewById(ResourceIds.actionButton);
        start.performClick();

        // an MRZ step that ends with an error is a failed attempt: no step opens by itself, Start opens it again
        ReadIDActivity mrz = openReadIdStep(100);
        assertEquals("oauth-token", mrz.getConfiguration().getOAuthToken());
        // The MRZ step reports an error, and its result goes back to the ident screen like any
        // other result.
        mrz.onError("mrz", "no MRZ found");
        endReadIdStep(mrz);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        start.performClick();
        mrz = openReadIdStep(100);
        // no access key from the scan: the chip step builds one from the server's document data
        mrz.onMRZRead("IDD<<T220001293<<<<<<<<<<<<<<<\n8308126<3108033D<<<<<<<<<<<<<<\nMUSTERMANN<<ERIKA<<<<<<<<<<<<<",
                null, NFCChipSupport.SUPPORTED);
        endReadIdStep(mrz);
        MainLooper.await(() -> request(Command.NFC_MRZ_SCANNING));
        assertTrue(SessionConfigHolder.getInstance().nfcChipSupported);

        // after the failed attempt the chip step opens at once, with the generated token
        ReadIDActivity chip = openReadIdStep(101);
        assertEquals("generated-token", chip.getConfiguration().getOAuthToken());
        // The ReadID session id given here must come back as readIdSessionId in the
        // NFC_DATA_VERIFICATION request, after which the server's FINISHED state ends the session.
        chip.onNFCRead("readid-session-1");
        endReadIdStep(chip);
        WebSocketRequest<RequestFactory.Payload> verification =
                MainLooper.await(() -> request(Command.NFC_DATA_VERIFICATION));
        assertEquals("readid-session-1", verification.getData().get("readIdSessionId"));
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED,
                MainLooper.await(() -> results.isEmpty() ? null : results.get(0)).getIDnowStatusCode());
    }
}
