/*
 * Runs the QES start screens, the e-signing steps and the OTP step of an ident session under
 * Robolectric against a StandInServer. Each test sets the server's session states, signing flow
 * and response data per command, starts the ident, opens the launched screens by hand and acts
 * through the fragments. It then waits with MainLooper.await for a request at a given index in
 * server.requests, or for the first entry of results. The helpers tap, click and type stand for
 * user input, and tap only acts on views a user could reach. setUp resets the shared orchestrator
 * and turns animations off. tearDown resets the orchestrator again and closes the server.
 */
package de.valvidex.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.IDnowConfig;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.ui.main.CodeEntryFragment;
import de.valvidex.core.ui.main.DocumentViewerFragment;
import de.valvidex.core.ui.main.FinishedFragment;
import de.valvidex.core.ui.main.OtpEntryFragment;
import de.valvidex.core.ui.main.PhoneNumberFragment;
import de.valvidex.core.ui.main.SigningDataFragment;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.ui.views.PopupNotifier;
import de.valvidex.render.R;
import de.valvidex.render.ResourceIds;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The QES start screens, the e-signing steps and the OTP step, from IDnowSDK through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SigningJobsTest {
    /**
     * Receives results through the results::add callback. Entry 0 is the outcome the tests check.
     */
    private final List<IDnowResult> results = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() {
        // The orchestrator comes from getInstance and is shared, so it is reset before each test.
        IDnowOrchestrator.getInstance().cleanup();
        // Animations off, as a device may have them: the windows of these tests are never shown, so an
        // animation would not run, and the checkboxes report a tick at the end of theirs.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @After
    public void tearDown() throws Exception {
        IDnowOrchestrator.getInstance().cleanup();
        if (server != null) {
            server.close();
        }
    }

    private Activity startIdent() {
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().build(), StandInServer.TOKEN, results::add);
        // Granted right after the start and before any test builds a screen, so screens created
        // later already have the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return host;
    }

    /** The name screen the start opens; the network comes up, so Confirm is enabled. */
    private IDnowQesNameConfirmingActivity openNameScreen() {
        Activity host = startIdent();
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(IDnowQesNameConfirmingActivity.class.getName(), intent.getComponent().getClassName());
        IDnowQesNameConfirmingActivity screen =
                Robolectric.buildActivity(IDnowQesNameConfirmingActivity.class, intent).setup().get();
        assertFalse(screen.findViewById(ResourceIds.confirmNameButton).isEnabled());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Confirm stays disabled until a network is reported. Every registered callback is fired
        // with a network of id 1, and the await then waits until the screen enables Confirm.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        MainLooper.await(() -> screen.findViewById(ResourceIds.confirmNameButton).isEnabled());
        return screen;
    }

    private IDnowActivity openIdentScreen() {
        IDnowQesNameConfirmingActivity screen = openNameScreen();
        tap(screen.findViewById(ResourceIds.confirmNameButton));
        // Confirm starts the ident screen for result, and its intent is used to build
        // IDnowActivity directly.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();
    }

    /**
     * Fragments are looked up by their simple class name as tag. Casting null gives null, so await
     * polls until the fragment is added. Visibility is not checked.
     */
    private <T extends Fragment> T awaitFragment(IDnowActivity activity, Class<T> type) {
        return MainLooper.await(() -> type.cast(activity.getSupportFragmentManager()
                .findFragmentByTag(type.getSimpleName())));
    }

    /**
     * Requests are indexed in the order they were sent. In
     * signingGoesFromThePhoneNumberToTheSubmission, index 1 is the first number, 2 the second, 3
     * the phrases, 4 consent, 5 the code and 6 submission.
     */
    private WebSocketRequest<RequestFactory.Payload> awaitRequest(int index) {
        return MainLooper.await(() -> server.requests.size() > index ? server.requests.get(index) : null);
    }

    private IDnowResult awaitResult() {
        return MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
    }

    private static void type(Fragment fragment, int field, String text) {
        ((EditText) fragment.requireView().findViewById(field)).setText(text);
    }

    private static void click(Fragment fragment, int view) {
        tap(fragment.requireView().findViewById(view));
    }

    /** A tap reaches only an enabled view that takes clicks. */
    private static void tap(View view) {
        assertTrue(view.isEnabled() && view.isClickable());
        view.performClick();
    }

    /**
     * Clicks a button on the latest AlertDialog and returns that dialog, so a caller can later
     * tell a newer dialog apart from it by identity.
     */
    private static AlertDialog clickDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        return dialog;
    }

    /**
     * Builds one link entry of an approval phrase. The "link" value is the href, and
     * "binaryBase64Content" is content given inline instead.
     */
    private static RequestFactory.Payload link(String text, String href, String content) {
        return new RequestFactory.Payload().with("translatedText", text).with("link", href)
                .with("binaryBase64Content", content);
    }

    @Test
    public void qesClientConfirmsOrDeniesTheSignerNameBeforeTheIdentScreen() throws Exception {
        server = new StandInServer();
        // In the QES_ONLY flow the start opens the name confirmation screen, which fetches the
        // original data from a path ending in "/qes/originaldata" and shows the signer name.
        server.signingFlow = "QES_ONLY";
        IDnowQesNameConfirmingActivity screen = openNameScreen();
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.endsWith("/qes/originaldata")));
        assertEquals("Erika Mustermann",
                ((TextView) screen.findViewById(ResourceIds.nameValue)).getText().toString());

        tap(screen.findViewById(ResourceIds.confirmNameButton));
        assertEquals(IDnowActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // "Details incorrect?" and the dialog's OK: the ident is cancelled with the rejection.
        tap(screen.findViewById(ResourceIds.incorrectDetailsButton));
        // The OK button lives in the screen's own view tree, not in an AlertDialog, so the test
        // waits until it is found.
        tap(MainLooper.await(() -> screen.findViewById(ResourceIds.dialogOkButton)));
        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        assertEquals("USER_CANCELLATION_ESIGNING_NAME_CONFIRMATION_REJECTED", result.getMessage());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signingGoesFromThePhoneNumberToTheSubmission() throws Exception {
        server = new StandInServer(SessionState.ESIGNING_INPUT_MOBILE_NUMBER,
                SessionState.ESIGNING_INPUT_MOBILE_NUMBER, SessionState.ESIGNING_GET_APPROVAL_PHRASES,
                SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, SessionState.ESIGNING_ENTER_OTP,
                SessionState.ESIGNING_SIGNING_SUBMITTED, SessionState.PROCESSING_DATA, SessionState.FINISHED);
        server.signingFlow = "CONTRACT";
        // The document content is the Base64 form of a PDF header, without line wraps.
        String pdf = Base64.encodeToString("%PDF-1.4".getBytes(), Base64.NO_WRAP);
        // The $(name) placeholders in the text are keyed to the entries of "links". The signature
        // contract has no href, only inline content.
        RequestFactory.Payload terms = new RequestFactory.Payload()
                .with("translatedText", "I accept $(gtu), $(privacy) and $(signatureContract).")
                .with("links", Map.of("gtu", link("terms", "https://example.org/gtu", null),
                        "privacy", link("privacy", "https://example.org/privacy", null),
                        "signatureContract", link("contract", null, pdf)));
        // The format phrase carries HTML markup. The screen shows it as plain text, so
        // "<b>PDF</b>" reads as "PDF".
        RequestFactory.Payload format = new RequestFactory.Payload().with("translatedText", "Signed as <b>PDF</b>.");
        server.data.put(Command.ESIGNING_GET_APPROVAL_PHRASES, new RequestFactory.Payload()
                .with("approvalPhrases", Arrays.asList(terms, format))
                .with("documents", Collections.singletonList(new RequestFactory.Payload().with("binaryBase64Content", pdf))));
        // The first number is answered as invalid, and a later put answers the second as valid.
        server.data.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, new RequestFactory.Payload().with("validNumber", false));
        // the downloads' files are written at once, so both are done before the screen's next step
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IDnowActivity activity = openIdentScreen();

        // The phone number: an invalid one keeps the screen and shows the dialog.
        PhoneNumberFragment phone = awaitFragment(activity, PhoneNumberFragment.class);
        type(phone, ResourceIds.phoneNumberField, "15112345678");
        click(phone, ResourceIds.confirmButton);
        // The confirm button first shows a confirmation dialog. Only its positive button sends the
        // number, split into prefix and number.
        AlertDialog confirmation = clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        WebSocketRequest<RequestFactory.Payload> number = awaitRequest(1);
        assertEquals(Command.ESIGNING_INPUT_MOBILE_NUMBER, number.getCommand());
        assertEquals("+49", number.getData().get("phonePrefix"));
        assertEquals("15112345678", number.getData().get("phoneNumber"));
        // Waits for a dialog that is not the confirmation one, that is, the invalid-number dialog
        // the answer opens.
        AlertDialog invalid = MainLooper.await(() -> ShadowDialog.getLatestDialog() != confirmation
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("Phone number not valid!",
                ((TextView) invalid.findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.isAdded());

        server.data.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, new RequestFactory.Payload().with("validNumber", true));
        click(phone, ResourceIds.confirmButton);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Command.ESIGNING_GET_APPROVAL_PHRASES, awaitRequest(3).getCommand());

        // The phrases and the document: the document link opens the viewer.
        SessionConfigHolder config = SessionConfigHolder.getInstance();
        // Both values are set once the phrases and the downloads are processed. The contract file
        // in the files directory shows that the inline content was written.
        MainLooper.await(() -> config.documentUrl != null && config.documentHtml != null);
        assertTrue(new File(activity.getFilesDir(), "qes_contract.pdf").exists());
        // Idling runs the main-looper work that is still pending, so the consent screen is shown
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        SigningDataFragment consent = awaitFragment(activity, SigningDataFragment.class);
        TextView contract = consent.requireView().findViewById(ResourceIds.signingMessageText);
        assertTrue(contract.getText().toString().startsWith("Erika Mustermann, "));
        ((Spanned) contract.getText()).getSpans(0, contract.length(), ClickableSpan.class)[0].onClick(contract);
        DocumentViewerFragment viewer = awaitFragment(activity, DocumentViewerFragment.class);
        assertTrue(viewer.requireArguments().getString("uri").endsWith("qes_sign_doc.pdf"));
        click(viewer, ResourceIds.closeButton);

        // The consent fragment is looked up again after the viewer closes, and only one instance
        // of it must exist.
        consent = awaitFragment(activity, SigningDataFragment.class);
        // both downloads (the contract and the document) are done: one signing data screen
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SigningDataFragment).count());
        assertEquals("Signed as PDF.", ((TextView) consent.requireView()
                .findViewById(ResourceIds.secondApprovalText)).getText().toString());
        View proceed = consent.requireView().findViewById(ResourceIds.continueButton);
        // Continue stays disabled until both approval boxes are ticked. The await covers the tick,
        // which a checkbox reports at the end of its animation.
        assertFalse(proceed.isEnabled());
        click(consent, ResourceIds.firstApprovalCheckBox);
        click(consent, ResourceIds.secondApprovalCheckBox);
        MainLooper.await(proceed::isEnabled);
        tap(proceed);
        WebSocketRequest<RequestFactory.Payload> sms = awaitRequest(4);
        assertEquals(Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, sms.getCommand());
        assertEquals(true, sms.getData().get("consent"));

        // The signing code.
        CodeEntryFragment code = awaitFragment(activity, CodeEntryFragment.class);
        type(code, ResourceIds.codeInput, "123456");
        click(code, ResourceIds.signButton);
        WebSocketRequest<RequestFactory.Payload> otp = awaitRequest(5);
        assertEquals(Command.ESIGNING_ENTER_OTP, otp.getCommand());
        assertEquals("123456", otp.getData().get("otp"));
        assertEquals(Command.ESIGNING_SIGNING_SUBMITTED, awaitRequest(6).getCommand());
        // After submission the code screen is removed, and the session goes through
        // PROCESSING_DATA to FINISHED.
        assertFalse(code.isAdded());

        MainLooper.await(() -> FinishedFragment.findIn(activity));
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
    }

    @Test
    public void approvalPhrasesFailingElevenTimesCancelTheIdent() throws Exception {
        // Slots 0 to 10 hold eleven phrase states and slot 11 the consent state. Each phrase
        // answer fails, so after the eleventh request the ident is cancelled and the consent state
        // is never reached.
        SessionState[] states = new SessionState[12];
        Arrays.fill(states, SessionState.ESIGNING_GET_APPROVAL_PHRASES);
        states[11] = SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS;
        server = new StandInServer(states);
        // one phrase where the terms and the format phrase are needed: each answer fails
        server.data.put(Command.ESIGNING_GET_APPROVAL_PHRASES, new RequestFactory.Payload()
                .with("approvalPhrases", Collections.singletonList(new RequestFactory.Payload()
                        .with("translatedText", "I accept."))));
        Activity host = startIdent();
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        // Only setup is needed here, because the retries and the cancellation run without user
        // input.
        Robolectric.buildActivity(IDnowActivity.class, intent).setup();

        IDnowResult result = awaitResult();
        assertEquals(IDnowResult.IDnowStatusCode.CANCELLED, result.getIDnowStatusCode());
        assertEquals("APP_CANCELLATION_APPROVAL_PHRASE_RETRY_LIMIT_REACHED", result.getMessage());
        assertEquals(11, server.requests.stream()
                .filter(r -> r.getCommand() == Command.ESIGNING_GET_APPROVAL_PHRASES).count());
    }

    @Test
    public void otpIsResentAndConfirmed() throws Exception {
        // The three ENTER_OTP states serve a resend, a failed code and a confirmation, in that
        // order. Requests 1, 2 and 3 are these, and request 4 is FINISH.
        server = new StandInServer(SessionState.ENTER_OTP, SessionState.ENTER_OTP, SessionState.ENTER_OTP,
                SessionState.PROCESSING_DATA, SessionState.FINISHED);
        server.data.put(Command.ENTER_OTP, new RequestFactory.Payload().with("otpAuthResult", "RESEND_DONE"));
        Activity host = startIdent();
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        // a client without signing goes straight to the ident screen, also after a signing ident
        assertEquals(IDnowActivity.class.getName(), intent.getComponent().getClassName());
        IDnowActivity activity = Robolectric.buildActivity(IDnowActivity.class, intent).setup().get();

        OtpEntryFragment otp = awaitFragment(activity, OtpEntryFragment.class);
        // The subtitle shows the phone number the code was sent to, which the test finds by its
        // leading digits.
        assertTrue(((TextView) otp.requireView().findViewById(R.id.subtitle)).getText()
                .toString().contains("+49000000"));
        click(otp, R.id.tv_resend_cta);
        WebSocketRequest<RequestFactory.Payload> resend = awaitRequest(1);
        assertEquals(Command.ENTER_OTP, resend.getCommand());
        assertEquals("OTP_RESEND", resend.getData().get("otpAuthOperation"));
        TextView info = otp.requireView().findViewById(R.id.error_message);
        // The resend answer makes the message view visible, which is how the screen reports the
        // new code.
        MainLooper.await(() -> info.getVisibility() == View.VISIBLE);

        // A code that does not match: the popup says so and the code can be sent again.
        server.data.put(Command.ENTER_OTP, new RequestFactory.Payload().with("otpAuthResult", "OTP_FAILED"));
        type(otp, R.id.numberpicker_input, "111111");
        View submit = otp.requireView().findViewById(R.id.btn_submitVid);
        tap(submit);
        // Submit is disabled while the code is being checked, and it is enabled again once the
        // failure popup is shown.
        assertFalse(submit.isEnabled());
        PopupWindow popup = MainLooper.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals("Verification code does not match.",
                ((TextView) popup.getContentView().findViewById(ResourceIds.popupText)).getText().toString());
        assertTrue(submit.isEnabled());

        server.data.put(Command.ENTER_OTP, new RequestFactory.Payload().with("otpAuthResult", "OTP_DONE"));
        type(otp, R.id.numberpicker_input, "654321");
        tap(submit);
        WebSocketRequest<RequestFactory.Payload> confirm = awaitRequest(3);
        assertEquals("OTP_CONFIRM", confirm.getData().get("otpAuthOperation"));
        assertEquals("654321", confirm.getData().get("otpCode"));

        // After the checkmark the screen goes and the session moves on to its end.
        assertEquals(Command.FINISH, awaitRequest(4).getCommand());
        assertFalse(otp.isAdded());
        assertEquals(IDnowResult.IDnowStatusCode.FINISHED, awaitResult().getIDnowStatusCode());
    }

    /** Terms ticked before the QES terms screen is recreated (a rotation) stay ticked and let Continue go on. */
    @Test
    public void qesTermsTickedBeforeRecreationStayAccepted() {
        ActivityController<IDnowQesTermsActivity> terms = Robolectric.buildActivity(IDnowQesTermsActivity.class).setup();
        // Tapping the agreement text ticks the checkbox. After recreation the box must still be
        // ticked, and Continue must start the ident screen for result.
        terms.get().findViewById(ResourceIds.termsAgreementText).performClick();
        terms.recreate();
        assertTrue(((IDnowLottieCheckBox) terms.get().findViewById(ResourceIds.termsCheckBox)).isChecked());
        terms.get().findViewById(ResourceIds.termsContinueButton).performClick();
        assertEquals(IDnowActivity.class.getName(),
                shadowOf(terms.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The OTP error popup asked for twice before it shows: dismissing it leaves no popup on screen. */
    @Test
    public void aPopupAskedForTwiceAtOnceIsDismissedWhole() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(screen);
        screen.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the windows after the anchor's screen is shown, so that only the popup's window
        // is measured against it.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        PopupNotifier notifier = new PopupNotifier();
        notifier.show(screen, anchor, "Verification code does not match.", "static_exclamation_error.json");
        // A second show with the same text before the first has appeared must not add a window, so
        // the count rises by exactly one. dismiss then brings it back to the start.
        notifier.show(screen, anchor, "Verification code does not match.", "static_exclamation_error.json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
        notifier.dismiss();
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
    }
}
