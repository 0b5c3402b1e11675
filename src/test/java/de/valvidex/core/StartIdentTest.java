/*
 * Starts idents with the language set to fr and checks what follows: the ident screen, the
 * languages requested, the downloaded font and the first WebSocket request. It also checks the
 * refusals reported through the result callback. start returns the host activity, and awaitResult
 * waits until a result arrives. tearDown clears the orchestrator, restores the default locale and
 * closes the server.
 */
package de.valvidex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.render.StringIds;
import de.valvidex.server.MainLooper;
import de.valvidex.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** The start of an ident from IDnowSDK through the stand-in server, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class StartIdentTest {
    private final List<IDnowResult> results = new ArrayList<>();
    private final StandInServer server;

    public StartIdentTest() throws Exception {
        // Given no session states, the server takes these tests only as far as the first request.
        server = new StandInServer();
    }

    private Activity start(String token) {
        Activity host = server.startIdent(IDnowConfig.Builder.getInstance().withLanguage("fr").build(), token, results::add);
        return host;
    }

    private IDnowResult awaitResult() {
        return MainLooper.await(() -> results.isEmpty() ? null : results.get(0));
    }

    @After
    public void tearDown() throws Exception {
        IDnowOrchestrator.getInstance().cleanup();
        // The default Locale is JVM-wide, and the first test changes it to German.
        Locale.setDefault(Locale.ENGLISH);
        server.close();
    }

    @Test
    public void startOpensTheIdentScreenAndTheSession() {
        Locale.setDefault(Locale.GERMAN);
        Activity host = start(StandInServer.TOKEN);
        ShadowActivity.IntentForResult started = MainLooper.await(() -> shadowOf(host).getNextStartedActivityForResult());
        Intent intent = started.intent;
        assertEquals(IDnowActivity.class.getName(), intent.getComponent().getClassName());
        // The ident screen is started for a result with request code 0.
        assertEquals(0, started.requestCode);
        // The languages are requested in order: the configured fr, then the device default German,
        // then English.
        assertEquals(Arrays.asList("fr", "de", "en"), server.languages);
        // The downloaded font is saved as FONT.otf in the files directory, and FontCache loads its
        // bold typeface from that file.
        assertTrue(new File(host.getFilesDir(), StandInServer.FONT + ".otf").exists());
        ShadowLegacyTypeface font = Shadow.extract(FontCache.loadTypeface(host, "bold"));
        assertEquals(StandInServer.FONT + ".otf", font.getFontDescription().getFamilyName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<IDnowActivity> identScreen = Robolectric.buildActivity(IDnowActivity.class, intent).setup();
        WebSocketRequest<RequestFactory.Payload> first =
                MainLooper.await(() -> server.requests.isEmpty() ? null : server.requests.get(0));
        assertEquals(Command.START, first.getCommand());
        // START carries the session key the server issued, not StandInServer.TOKEN passed to
        // startIdent.
        assertEquals(server.sessionKey, first.getToken());
        // the resources name server version 2.12.0, so START names the platform
        assertEquals("ANDROID_SDK", first.getData().get("platform"));
        // the downloaded fonts go with the ident screen
        identScreen.destroy();
        assertFalse(new File(host.getFilesDir(), StandInServer.FONT + ".otf").exists());
    }

    @Test
    public void consentScreenComesFirstWhenAsked() {
        // With this customization, the privacy screen opens before the ident screen.
        server.customizations.put("public.idnow.platform.consentScreen", "true");
        Activity host = start(StandInServer.TOKEN);
        Intent intent = MainLooper.await(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(IDnowPrivacyActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void refusals() {
        // A malformed token is refused before any request is made, so server.paths stays empty.
        start("not a token");
        // awaitResult returns results.get(0), so every case clears results first; the two calls
        // here read the same result.
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.invalidTransactionNumber),
                awaitResult().getMessage());
        assertTrue(server.paths.isEmpty());

        results.clear();
        server.autoIdent = false;
        start(StandInServer.TOKEN);
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertEquals(StandInServer.WRONG_SDK_MESSAGE, awaitResult().getMessage());

        // a client info without a client setting allows no ident here either
        results.clear();
        server.autoIdent = null;
        start(StandInServer.TOKEN);
        assertEquals(StandInServer.WRONG_SDK_MESSAGE, awaitResult().getMessage());

        results.clear();
        // autoIdent is set back to true so the error below comes from the failing start request.
        server.autoIdent = true;
        server.failingPath = "/start";
        start(StandInServer.TOKEN);
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.identStartError),
                awaitResult().getMessage());

        results.clear();
        // failingPath is still set, yet the expected message is the one for the dropped client
        // info, so that failure is the one reported.
        server.droppedPath = "/clientinfo";
        start(StandInServer.TOKEN);
        assertEquals(IDnowResult.IDnowStatusCode.ERROR, awaitResult().getIDnowStatusCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.requestFailedError),
                awaitResult().getMessage());
    }
}
