/*
 * Covers the side paths of a session: cancelling, the intro and consent gates, reconnection, bank
 * transfer, the rating screen and failed endings. Each test gets a StandInServer, either created
 * first to set customizations or made by start from the given states. The test starts the ident
 * from a host activity and opens or inspects the screen the host is asked to start. Waiting goes
 * through MainLooper.await. The helpers find, click, sent and commands read the visible fragments
 * and the server's request log, locking server.requests because the server fills it from another
 * thread. The orchestrator singleton is cleaned before and after each test and the camera unbound
 * afterwards; tearDown expects every test to have created a server.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fintecsystems.xs2awizard.wrappers.XS2AWizardFragment;

import androidx.camera.lifecycle.ProcessCameraProvider;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
import de.valvidex.core.ui.main.BankTransferFragment;
import de.valvidex.core.ui.main.BankTransferLandingFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.IntroFragment;
import de.valvidex.core.ui.main.RatingFragment;
import de.valvidex.core.ui.main.UnsuccessfulFinishFragment;
import de.valvidex.render.ResourceIds;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The side jobs of a session from IDnowSDK through the stand-in server: cancel, gates, bank transfer, endings. */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {
    /**
     * Collected through the callback given to startIdent; awaitResult returns the first entry
     * only.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() {
        IDnowOrchestrator.getInstance().cleanup();
    }

    @After
    public void tearDown() throws Exception {
        // the process-wide camera is left to no screen of this test
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).unbindAll();
        IDnowOrchestrator.getInstance().cleanup();
        server.close();
    }

    /** Starts an ident through the SDK and gives back the screen the host is asked to open. */
    private Intent start(SessionState... states) throws Exception {
        // A test that sets customizations creates the server itself first. In that case the states
        // passed here are ignored, so openIdentScreen() with no states keeps the server's own
        // list.
        if (server == null) {
            server = new StandInServer(states);
        }
        // The config is left at its defaults; the results are checked by status code and
        // cancellation code, not by language-dependent text.
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        // The intent is returned without being opened, so a test can check which screen it names
        // or build that screen itself.
        return MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
    }

    private IDnowActivity openIdentScreen(SessionState... states) throws Exception {
        Intent intent = start(states);
        // Camera access is granted before setup so the ident screen starts with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
    }

    private IDnowResult awaitResult() {
        return MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only visible fragments count, so a screen being hidden or removed reads as absent;
            // that is what lets tests wait for find(...) == null. The first visible match wins.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void click(Fragment fragment, int id) {
        // performClick returns true only when a listener handled the click, so this also checks
        // that the view is wired.
        assertTrue(fragment.requireView().findViewById(id).performClick());
    }

    private boolean sent(Command command) {
        synchronized (server.requests) {
            // Locked because the server appends requests from its own thread.
            return server.requests.stream().anyMatch(r -> r.getCommand() == command);
        }
    }

    @Test
    public void closeAndYesAbortsTheSessionAndCancels() throws Exception {
        IDnowActivity activity = openIdentScreen();
        // Waits until START has reached the server before the close button is used.
        MainLooper.await(() -> sent(Command.START));
        activity.findViewById(ResourceIds.closeButton).performClick();
        click(MainLooper.await(() -> find(activity, AbortPopupFragment.class)), ResourceIds.abortButton);
        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        // A plain abort ends with an empty message, unlike the reason and permission paths, which
        // carry a cancellation code.
        assertEquals("", result.getMessage());
        assertTrue(sent(Command.ABORT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReasonChosenOnTheAbortReasonScreenIsTheResult() throws Exception {
        server = new StandInServer();
        // With this customization, confirming the abort leads to the reason list instead of ending
        // at once.
        server.customizations.put("public.idnow.platform.abort.ident.choose.reason", "true");
        IDnowActivity activity = openIdentScreen();
        MainLooper.await(() -> sent(Command.START));
        activity.findViewById(ResourceIds.closeButton).performClick();
        click(MainLooper.await(() -> find(activity, AbortPopupFragment.class)), ResourceIds.abortButton);
        AbortReasonFragment reasons = MainLooper.await(() -> find(activity, AbortReasonFragment.class));
        RecyclerView list = reasons.requireView().findViewById(ResourceIds.abortReasonList);
        // Measuring with 0 (unspecified) and laying out at 1000x2000 makes the RecyclerView bind
        // its rows; before a layout, findViewHolderForAdapterPosition returns null. Row 1 is the
        // second reason, whose code is the expected message.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(reasons, ResourceIds.abortReasonSubmitButton);
        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        assertEquals("USER_CANCELLATION_SELFIE_NOT_READY", result.getMessage());
        assertTrue(sent(Command.ABORT));
    }

    @Test
    public void aDeniedCameraCancelsTheIdentAtTheBackend() throws Exception {
        // Unlike openIdentScreen, no camera permission is granted here.
        Intent intent = start();
        IDnowActivity activity = Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
        // Delivers the permission dialog's outcome directly, as a denial for request code 1.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        assertEquals("USER_CANCELLATION_CAMERA_ACCESS_DENIED", result.getMessage());
        // The cancellation is reported through a request path ending in /cancel, recorded in
        // server.paths, not as a socket command.
        MainLooper.await(() -> server.paths.stream().anyMatch(p -> p.endsWith("/cancel")));
        assertTrue(activity.isFinishing());
    }

    /** The intro comes before the session; the screens are told when the network goes and comes back. */
    @Test
    public void introReadyStartsTheSessionAndFollowsTheNetwork() throws Exception {
        server = new StandInServer();
        // With the intro enabled, the session must not start until its ready button is clicked.
        server.customizations.put("public.idnow.platform.enableIntroScreen", "true");
        IDnowActivity activity = openIdentScreen();
        IntroFragment intro = MainLooper.await(() -> find(activity, IntroFragment.class));
        View ready = intro.requireView().findViewById(ResourceIds.introReadyButton);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Calls every registered network callback directly, as if the network were lost; the ready
        // button must turn disabled, and enabled again after onAvailable.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        MainLooper.await(() -> !ready.isEnabled());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        MainLooper.await(ready::isEnabled);
        // An empty request log here shows that nothing was sent before ready was clicked.
        assertTrue(server.requests.isEmpty());
        ready.performClick();
        MainLooper.await(() -> sent(Command.START));
    }

    @Test
    public void declinedConsentCancelsAndAcceptedConsentOpensTheIdentScreen() throws Exception {
        server = new StandInServer();
        server.customizations.put("public.idnow.platform.consentScreen", "true");
        Intent intent = start();
        // With the consent customization, the host is sent to the consent screen before the ident
        // screen.
        assertEquals(IDnowPrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric never shows a view's drawable, so Lottie would hold the checkbox animation back
        // for ever; with the system's animations off (a device setting) it jumps to the end at once
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // The animation setting above must be in place before the screen is built.
        IDnowPrivacyActivity consent = Robolectric.buildActivity(IDnowPrivacyActivity.class, intent).setup().get();
        View next = consent.findViewById(ResourceIds.consent_buttonContinue);
        next.performClick();
        // Continue pressed before the consent box is ticked must start nothing.
        assertNull(shadowOf(consent).getNextStartedActivity());
        // Clicking consentView ticks the consent, after which Continue opens the ident screen.
        consent.findViewById(ResourceIds.consentView).performClick();
        next.performClick();
        Intent ident = shadowOf(consent).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), ident.getComponent().getClassName());

        // A second consent screen built from the same intent covers the declined path: cancelling
        // ends with USER_CANCELLATION_TERMS_DENIED and a request to the /cancel path.
        IDnowPrivacyActivity declined = Robolectric.buildActivity(IDnowPrivacyActivity.class, intent).setup().get();
        declined.findViewById(ResourceIds.fragmentConsentCancel).performClick();
        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        assertEquals("USER_CANCELLATION_TERMS_DENIED", result.getMessage());
        MainLooper.await(() -> server.paths.stream().anyMatch(p -> p.endsWith("/cancel")));
    }

    /** Consent given before the screen is recreated (a rotation) still lets Continue open the ident screen. */
    @Test
    public void consentGivenBeforeRecreationStillOpensTheIdentScreen() throws Exception {
        server = new StandInServer();
        server.customizations.put("public.idnow.platform.consentScreen", "true");
        Intent intent = start();
        // Set before the screen is built, as in the test above, so the checkbox animation
        // completes at once.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        ActivityController<IDnowPrivacyActivity> consent = Robolectric.buildActivity(IDnowPrivacyActivity.class, intent).setup();
        consent.get().findViewById(ResourceIds.consentView).performClick();
        // recreate() destroys and rebuilds the activity, as on rotation; consent.get() then
        // returns the new instance, in which the ticked consent must still hold.
        consent.recreate();
        consent.get().findViewById(ResourceIds.consent_buttonContinue).performClick();
        Intent ident = shadowOf(consent.get()).getNextStartedActivity();
        assertEquals(IDnowActivity.class.getName(), ident.getComponent().getClassName());
    }

    /** A client colour with alpha keeps it, and so do the roles that follow it. */
    @Test
    public void aTranslucentClientColourStaysTranslucent() throws Exception {
        server = new StandInServer();
        // The value carries an alpha byte of 0x80; the identical ARGB int must come back for
        // PRIMARY and for PRIMARY_BUTTON, which follows it.
        server.customizations.put("public.idnow.platform.customColors.primaryColor", "#80FF6B40");
        // Only start() is needed: ThemeColors reflects the server's customizations without any
        // screen being opened.
        start();
        assertEquals(0x80FF6B40, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        assertEquals(0x80FF6B40, ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON));
    }

    @Test
    public void bankTransferRunsTheWizardAndEndsThroughItsCallback() throws Exception {
        server = new StandInServer(SessionState.BANKTRANSFER_START, SessionState.BANKTRANSFER_END, SessionState.PROCESSING_DATA);
        // The answer to BANKTRANSFER_START carries the wizard's session key, checked on the
        // wizard's config below.
        server.data.put(Command.BANKTRANSFER_START, new BankTransferStartResponse.Data("wizard-key"));
        IDnowActivity activity = openIdentScreen();
        BankTransferLandingFragment landing = MainLooper.await(() -> find(activity, BankTransferLandingFragment.class));
        // The landing screen shows first and sends nothing; only its continue button sends the
        // start request.
        assertFalse(sent(Command.BANKTRANSFER_START));
        click(landing, ResourceIds.continueButton);
        MainLooper.await(() -> sent(Command.BANKTRANSFER_START));
        BankTransferFragment transfer = MainLooper.await(() -> find(activity, BankTransferFragment.class));
        // The wizard is added to the transfer fragment's child manager, tagged with its simple
        // class name.
        XS2AWizardFragment wizard = MainLooper.await(() -> (XS2AWizardFragment)
                transfer.getChildFragmentManager().findFragmentByTag(XS2AWizardFragment.class.getSimpleName()));
        assertEquals("wizard-key", wizard.getConfig().getSessionKey());
        // Invoking the config's onFinish callback directly ends the wizard as a completed run
        // would, which must send BANKTRANSFER_END.
        wizard.getConfig().getOnFinish().invoke("done");
        MainLooper.await(() -> sent(Command.BANKTRANSFER_END));
        // the answer closes the wizard and its landing screen and the session goes on
        MainLooper.await(() -> sent(Command.FINISH));
        // find returns only visible fragments, so null here means both bank screens are gone.
        assertNull(find(activity, BankTransferFragment.class));
        assertNull(find(activity, BankTransferLandingFragment.class));
    }

    /** The commands of the requests the server got, in order. */
    private List<Command> commands() {
        synchronized (server.requests) {
            // Returns a copy taken under the lock, so callers can compare it while the server
            // keeps appending.
            return server.requests.stream().map(r -> r.getCommand()).collect(Collectors.toList());
        }
    }

    /** A lost connection: RECONNECT goes out on a new socket and the session goes on from its step. */
    @Test
    public void aDroppedSocketReconnectsAndTheSessionGoesOnFromItsStep() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION, SessionState.PROCESSING_DATA,
                SessionState.FINISHED);
        IDnowActivity activity = openIdentScreen();
        MainLooper.await(() -> find(activity, DocumentCaptureFragment.class));
        server.dropConnections();
        // Three requests means START, RECONNECT on the new socket, then a second START; the screen
        // is used only after these.
        MainLooper.await(() -> commands().size() == 3);
        // The capture screen is looked up again because it may have been replaced after the
        // reconnect, and its button is used only once enabled.
        View start = MainLooper.await(() -> find(activity, DocumentCaptureFragment.class))
                .requireView().findViewById(ResourceIds.primaryButton);
        MainLooper.await(start::isEnabled);
        start.performClick();
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
        assertEquals(Arrays.asList(Command.START, Command.RECONNECT, Command.START, Command.SHOW_INSTRUCTION,
                Command.FINISH), commands());
    }

    @Test
    public void aReconnectLeftUnansweredEndsTheIdentWithAnError() throws Exception {
        server = new StandInServer(SessionState.SHOW_FRONT_OCR_INSTRUCTION);
        // A short reconnect timeout and a server that leaves RECONNECT unanswered make the client
        // give up quickly and end with ERROR.
        server.customizations.put("public.idnow.platform.app.reconnectTimeout", "500");
        server.answersReconnect = false;
        IDnowActivity activity = openIdentScreen();
        MainLooper.await(() -> find(activity, DocumentCaptureFragment.class));
        server.dropConnections();
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertEquals(Arrays.asList(Command.START, Command.RECONNECT), commands());
    }

    @Test
    public void rateNowWithoutAStoreAppClosesTheRatingScreen() throws Exception {
        IDnowActivity activity = openIdentScreen();
        MainLooper.await(() -> sent(Command.START));
        RatingFragment.show(activity);
        RatingFragment rating = MainLooper.await(() -> find(activity, RatingFragment.class));
        // With activity checking on, Robolectric throws when no app resolves a started intent, as
        // with no store app on a device; the rating screen must still close.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(rating, ResourceIds.dialogOkButton);
        MainLooper.await(() -> find(activity, RatingFragment.class) == null);
    }

    @Test
    public void processFailedShowsTheUnsuccessfulScreenAndEndsWithAnError() throws Exception {
        // PROCESS_FAILED shows the unsuccessful screen but gives no result until its finish button
        // is clicked.
        IDnowActivity activity = openIdentScreen(SessionState.PROCESS_FAILED);
        UnsuccessfulFinishFragment failed = MainLooper.await(() -> find(activity, UnsuccessfulFinishFragment.class));
        assertTrue(results.isEmpty());
        click(failed, ResourceIds.finishButton);
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertTrue(activity.isFinishing());
    }
}
