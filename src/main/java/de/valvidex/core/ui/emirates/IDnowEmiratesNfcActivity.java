/*
 * Runs a screen that reads an identity card over NFC and reports either the read or a
 * cancellation. Tapping start calls startNfcReading. If NFC is on, it adds the reading fragment
 * and turns on reader mode one second later; if not, it shows the EmiratesNfcFragment prompt. Each
 * discovered tag goes to ToolkitManager.readTag with this activity as its ReadCallback, and the
 * reading fragment then follows onReadingStarted, onSuccess and onError. Back and close open the
 * abort popup, whose callbacks are attached in onAttachFragment and end in submitResult. onPause
 * turns reader mode off; onResume starts reading again only when the public pendingRestart flag is
 * set, and clears it.
 */
package de.valvidex.core.ui.emirates;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.main.AbortPopupFragment;
import de.valvidex.core.ui.main.AbortReasonFragment;
import de.valvidex.core.ui.main.AlertFragment;
import de.valvidex.core.ui.main.EmiratesNfcFragment;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.ToolkitManager;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

/**
 * Three of the implemented interfaces carry the flow: ReaderCallback gets tags from the adapter,
 * ReadCallback gets the reading progress from ToolkitManager, and FragmentOnAttachListener wires
 * the abort fragments as they attach.
 */
public class IDnowEmiratesNfcActivity extends BaseActivity implements NfcAdapter.ReaderCallback, FragmentOnAttachListener, AlertFragment.AlertListener, ToolkitManager.ReadCallback {

    /**
     * These three texts are passed to Localization.lookup together with their keys in onCreate.
     */
    private final String titleText = "Place your phone against your identity document";
    private final String messageText = "For the identification, we will take photos of your documents and take a selfie. Your data will be securely transferred and not stored on your device.";
    private final String buttonText = "Start reading";
    /**
     * Stays null on devices without NFC, so every use below checks it first.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Holds the latest timer from waitForCardSession so that onDestroy can cancel it. Each retry
     * replaces this reference.
     */
    private CountDownTimer timer;
    /**
     * Set after the first wait in which the queue did not drain. It forces the next wait to
     * cancel.
     */
    private boolean timedOut;
    /**
     * Public and read only in onResume. When it is true, onResume calls startNfcReading once and
     * resets it to false.
     */
    public boolean pendingRestart;
    private TextView titleView, messageView;
    private IDnowPrimaryButton startButton;
    private LottieAnimationView closeButtonView;
    private LottieAnimationView nfcAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so fragments restored after recreation get their
        // callbacks too.
        getSupportFragmentManager().addFragmentOnAttachListener(this);
        // The attach listener is already registered at this point, so fragments that the super
        // call restores still reach onAttachFragment.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.emiratesNfcActivity);

        Context appContext = IDnowOrchestrator.getAppContext();
        // True only when the application context exists and its package name equals one fixed
        // value. A null context gives false, so the two extra buttons keep the visibility set in
        // the layout.
        boolean isIDNowApp = appContext != null && appContext.getPackageName().equals("de.valvidex.androidaidemo");

        // Only in that package, two extra buttons appear: one opens the manual card input screen
        // and one loads a fixed response.
        if (isIDNowApp) {
            findViewById(ResourceIds.cardInputButton).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.cardInputButton).setOnClickListener(this::openCardInput);
            findViewById(ResourceIds.testResponseButton).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.testResponseButton).setOnClickListener(this::loadTestResponse);
        }

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        closeButtonView = findViewById(ResourceIds.closeButton);
        titleView = findViewById(ResourceIds.titleText);
        messageView = findViewById(ResourceIds.messageText);
        startButton = findViewById(ResourceIds.startButton);
        nfcAnimation = findViewById(ResourceIds.nfcAnimation);

        // apply fonts and colors
        IDnowCommonUtils.applyTypeface(this, titleView, "medium");
        IDnowCommonUtils.applyTypeface(this, messageView, "regular");
        LottieHelper.loadAnimation(closeButtonView, "animation_close.json", RawResources.animationClose);
        // Tints the layer named disabledState in the close animation with the theme's GRAY_1
        // color.
        LottieHelper. applyColorFilter(closeButtonView, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.GRAY_1));
        closeButtonView.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        LottieHelper.loadAnimation(nfcAnimation, "will be defined later", RawResources.nfcAnimation);

        // set text
        titleView.setText(Localization.lookup("idnow.platform.nfc.uae.readingScreen.title", titleText));
        messageView.setText(Localization.lookup("idnow.platform.nfc.uae.readingScreen.message", messageText));
        startButton.setText(Localization.lookup("idnow.platform.nfc.uae.readingScreen.startButton", buttonText));

        // start animation
        nfcAnimation.setVisibility(View.VISIBLE);
        // The animation loops until something pauses it. startNfcReading, onBackPressed and
        // onPause pause it, and the later resume calls start it again.
        nfcAnimation.setRepeatCount(ValueAnimator.INFINITE);
        nfcAnimation.playAnimation();

        // add listeners
        closeButtonView.setOnClickListener(this::onCloseClick);
        startButton.setOnClickListener(this::onStartButtonClick);
    }

    /**
     * Starts the manual input activity on top of this one. This screen stays in the back stack.
     */
    private void openCardInput(View v) {
        Intent input = new Intent(this, IDnowEmiratesCardInputActivity.class);
        startActivity(input);
    }

    /**
     * Puts a fixed XML response into ToolkitManager's shared xmlResult field and closes the screen
     * without any NFC read and without reporting a cancellation.
     */
    private void loadTestResponse(View v) {
        String xmlResponse = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<ValidationGatewayResponse xmlns=\"http://www.emiratesid.ae/toolkit\"><Message xml:id=\"message\"><Header><Service>ReadPublicDataNfc</Service><Action>VerifyPublicData</Action><RequestID>1k4Pg8TtiLYFf8ZyZZuoK6R4jvEDlgFbfN22CoV8xQhpM1X+avHhnA==</RequestID><Nonce>sFxMJWKIdKlsf1Gq54fQ606VmP6xHME73JgdqUdFTZQ6EcQ/+AesiA==</Nonce><CorrelationID>7553e541-7dc0-4753-abd6-be54fcd302ee</CorrelationID><CardSerialNumber>83 A9 6B 57 E6 3C 21 94</CardSerialNumber><CardNumber>010000019</CardNumber><IDNumber>78419821000019</IDNumber><Timestamp>2022-02-09T10:00:09</Timestamp><ValidityInterval>180</ValidityInterval></Header><Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"PublicDataDataType\"><ResponseStatus>Success</ResponseStatus><PublicData><IdNumber>78419821000019</IdNumber><CardNumber>010000019</CardNumber><NonModifiableData><IdType/><IssueDate>04/08/2021</IssueDate><ExpiryDate>03/08/2023</ExpiryDate><TitleArabic/><FullNameArabic>\u0628\u064a\u0644\u064a,\u062f\u0627\u0631\u0645,\u064a\u0628\u0644,\u0644\u0628\u064a\u0627</FullNameArabic><TitleEnglish/><FullNameEnglish>hjdfhj,ghjj,jkfhjk</FullNameEnglish><Gender>M</Gender><NationalityArabic>\u0627\u0644\u0623\u0631\u062f\u0646\u064a\u0629</NationalityArabic><NationalityEnglish>Jordanian</NationalityEnglish><NationalityCode>JOR</NationalityCode><DateOfBirth>07/06/1982</DateOfBirth><PlaceOfBirthArabic/><PlaceOfBirthEnglish/></NonModifiableData><ModifiableData><OccupationCode>11</OccupationCode><OccupationArabic>\u063a\u064a\u0631 \u0645\u0639\u0631\u0641</OccupationArabic><OccupationEnglish>unknown</OccupationEnglish><FamilyId>1234</FamilyId><OccupationTypeArabic/><OccupationTypeEnglish/><OccupationFieldCode/><CompanyNameArabic/><CompanyNameEnglish/><MaritalStatusCode/><HusbandIdNumber/><SponsorTypeCode/><SponsorUnifiedNumber>11111111</SponsorUnifiedNumber><SponsorName/><ResidencyTypeCode/><ResidencyNumber/><ResidencyExpiryDate/><PassportNumber>N12345</PassportNumber><PassportTypeCode/><PassportCountryCode/><PassportCountryArabic/><PassportCountryEnglish/><PassportIssueDate/><PassportExpiryDate/><QualificationLevelCode/><QualificationLevelArabic/><QualificationLevelEnglish/><DegreeDescriptionArabic/><DegreeDescriptionEnglish/><FieldOfStudyCode/><FieldOfStudyArabic/><FieldOfStudyEnglish/><PlaceOfStudyArabic/><PlaceOfStudyEnglish/><DateOfGraduation/><MotherFullNameArabic/><MotherFullNameEnglish/></ModifiableData><HomeAddress><AddressTypeCode/><LocationCode/><EmiratesCode/><EmiratesDescArabic/><EmiratesDescEnglish/><CityCode/><CityDescArabic/><CityDescEnglish/><StreetArabic/><StreetEnglish/><POBOX/><AreaCode/><AreaDescArabic/><AreaDescEnglish/><BuildingNameArabic/><BuildingNameEnglish/><FlatNo/><ResidentPhoneNumber/><MobilePhoneNumber>971500000000</MobilePhoneNumber><Email>user@mail.example</Email></HomeAddress><WorkAddress><AddressTypeCode/><LocationCode/><CompanyNameArabic/><CompanyNameEnglish/><EmiratesCode/><EmiratesDescArabic/><EmiratesDescEnglish/><CityCode/><CityDescArabic/><CityDescEnglish/><POBOX/><StreetArabic/><StreetEnglish/><AreaCode/><AreaDescArabic/><AreaDescEnglish/><BuildingNameArabic/><BuildingNameEnglish/><LandPhoneNumber/><MobilePhoneNumber/><Email/></WorkAddress><CardHolderPhoto>/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAFA3PEY8MlBGQUZaVVBfeMiCeG5uePWvuZHI////////////////////////////////////////////////////2wBDAVVaWnhpeOuCguv/////////////////////////////////////////////////////////////////////////wAARCACaAIIDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAECAxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVmZ2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq8vP09fb3+Pn6/9oADAMBAAIRAxEAPwC3RRTSwFMQ6io95zTiecZ7UDFyKguW+TAHenj71MnAKkn1pAVTRSGlpFE1r98/SrVVbX/WH6VaqWAUUUUAMm/1TfSqBrQl/wBU30rPNNAKei/T+poobov0/qaKYBRRRQBoAgn3pGBJzSKOaUg54piECmnHGetNO6kc80APyPWopx+6NGaGBIwelK4WKuCaXYasCP2p4j4qblWIYPkclumKsh1PQim7KaYgaLgTUlRruTgjIqQHIyKBDZf9U30rPPWtCT/Vt9Kzz1poBW6L9P6mihui/T+tJTAWiiigC8GJNNb7xpeA2RQRnmkAgJFLIQOoye1GKYp3uW7DgUAPRccnrTqTNKKlsoUUtJRQIKUUlFACmmfc5/hp2aKAEflD9Kzz1q90BXtjiqB61SEOb7qfQ/zpKc/+rj/H+dNpiFopKKBl7gUuaSikAkhwh+lRQtwakm/1RqGLrQwROKcKiMgQe9MMzdqmxVy1SZqr5zHvUqPkc07CJqKiZ8CojKwpAWaKrrOe9SLKHGO9OwBI2MVTPWrEnL4qu3WmhMc3+rj/ABptOb/VR/jTaYhaKSigZeopBzQTQIbMMoaigByanYZWmoAGJpMpDCp3E4zTDv54xVsUhXNK4FQb6miXJ5p+wDqacoA6UXGMlGOlQHdjPSrbDNN2A0CKwLYzjNPUZIIFThMU7A9KLgVpATIABVdutXHXMgNU2+8aaBjm/wBUn1P9KbSnmJfYn+lJTJCiiigZeoo3N6H86Tc/+f8A9dAhaZ91qd83tTJMjFJjRIGpC+KjzxxTMnPPNSMn6DcaRZVJ4qPdngk0hQdQaYycygdaTcG5WoNnq1LnaODQInD5p2arBjmpM8UAPXkmqDda0E+7We33qaExf+WY+p/pSCnH/VL9T/SmimIWiiigC9RVfyn9P1pRCx6kCi4WJ6ZNwo+tQkgHCMSfyouMoEUnkDJ+tACg0+PHeolNKGwakoskccUw7qVW6U7cB1pDI1LGnAA9RTgynpSEgUwGMMHim5OaCwJp0SksD2FAiZRhRWc33jWkazX+8aaExT/qh/vH+lIKcf8AUj/eP9KaKoQUUUUgL2aZM+2PHrTjUNx1WojuaS2EgUtKuO3NFzzOantY9qbj1NQzjNw3tVmYjr0pvNSYytNIqShFcilZ8jFJijFMQ5XCikaQtSbaULmgBhbGKtpIrDgYx2qnN94Y+lWYXEi5PDLxn1oewdSbINZ7jDnNXqRlVuoB+tSnYpop/wDLEf7x/pTatNACu1TgZzVd42jPzD8au6ZNhtFFFAi6OahuPvL9KnFQ3A+6azjuaS2LijCgDtVHdm4JPc4q8OlZ2cSfjWhBOV2nFBFSbdy+4pmKkoZtpMU+igQ0Cl6ClAoIzwKAIpV+UH2piMQCB3qw653KPTFVRTQpIuxv5iBu/Q06q1scOR2IqxUy3KWwtJIu9CPypaKQyjRVsxITnFFVzCsOpso3Rkd+1OoqE7FCLOFQBgc/Sqp5cketTyVGKtMlxLa8ikkTdyPvfzpVp3aqJKjFlPIxShs9qtOAU5ANQqBnpSC41QWNSgbMsRz2FSqABwBRgelFguQ4wM469ahkgy+5eAetXcD0FJtHoKYFZECjgU6p9q+g/KjavoPyqLFXIaSp9q+g/KlwPQUWC5BRU+B6CinYOY//2Q==</CardHolderPhoto><HolderSignatureImage>TU0AKgAAAAgACwEAAAMAAAABAPgAAAEBAAMAAAABADAAAAEDAAMAAAABAAQAAAEGAAMAAAABAAAAAAERAAQAAAABAAAApAEVAAMAAAABAAEAAAEWAAMAAAABADAAAAEXAAQAAAABAAABRwEaAAUAAAABAAAAlAEbAAUAAAABAAAAnAEoAAMAAAABAAIAAAAAAAAAAAAAASwAAAABAAABLAAAAAEyW1MhRLvpJfnaoGX87LRlIJSzsoMlhrwRiQz6ggQNLBAvggiti1CBEkFPawgRCxfggiWDXoIioekCI/CCI2R6LonX1CCJgZHwgWE1S4QRCCYILCO/P/wginIMFSC0q9ekQyQJQglSVes4oQRoQIK6CCqCI611pHDBAklSVLS+qRHMECQVJJf1pQmEEElQVLr6wRZcEla1wiOl0pMhggkEkl6XUVK0zaCCSSpLW1qVU1CBJUv0ybxkLNIEEkgv0hoig4IvRBBBJa9cpBnhYIEoQSSXxSkuQRIwCBUEEgkl2FmoychggWCBJfjlAzASQMsEEkk/nAwMqykhtCOdQXItxFKy4SRSpRBBhExYiAZlUYnDIECTI5iZmQYeZYZ0M6hRmRqZ0MhkM7S2QzEwEnayyGz452qskGcKgROZw4gi3JbCwQcAEAE=</HolderSignatureImage></PublicData></Body></Message></ValidationGatewayResponse>\n";
        ToolkitManager.getInstance().xmlResult = xmlResponse;
        finish();
        // Called after finish so that the enter and exit animations replace the default transition
        // for this close. finishActivity does the same.
        overridePendingTransition(AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    private void onStartButtonClick(View view) {
        startNfcReading();
    }

    /**
     * Closing goes through onBackPressed, so the close button and the back key both show the abort
     * popup instead of leaving.
     */
    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * There are three cases. With no adapter, only the animation resumes. With NFC on, the
     * animation pauses and the reading fragment appears. With NFC off, the animation pauses and
     * the prompt fragment is shown, unless it is already visible.
     */
    private void startNfcReading() {
        if (nfcAdapter != null) {
            nfcAnimation.pauseAnimation();

            if (nfcAdapter.isEnabled()) {
                showReadingFragment();
                return;
            }

            // Keeps a second tap from stacking another prompt on top of one already shown.
            if (!isPopupVisible()) {
                EmiratesNfcFragment.show(this, ResourceIds.fragmentContainer);
            }
        } else {
            nfcAnimation.resumeAnimation();
        }
    }

    /**
     * Logs the cancel, hands a CANCELLED result with the reason to the orchestrator, ends the
     * analytics session and closes the screen. submitResult calls it at once, or the timer in
     * waitForCardSession calls it later.
     */
    public final void cancelSession(String cancellationReason) {
        Analytics.logEvent("Cancel at " + SessionState.EMIRATES_NFC_DATA_PROCESS);
        IDnowOrchestrator.getInstance().finishActivityWithResult(new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, cancellationReason));
        Analytics.endSession();
        finish();
    }

    /**
     * Reverses startNfcReading: reader mode off, animation running again and the reading fragment
     * removed. onError and finishActivity both go through here.
     */
    public final void stopNfcReading() {
        disableNfcReader();
        nfcAnimation.resumeAnimation();
        removeFragmentByTag(EmiratesReadingFragment.class.getSimpleName());
    }

    /**
     * Never calls super, so back alone cannot close the screen. The first press pauses the
     * animation and shows the abort popup; further presses do nothing while that popup is visible.
     */
    @Override
    public void onBackPressed() {
        Fragment popup;
        popup = AbortPopupFragment.find(this);

        boolean isPopupVisible = popup != null && popup.isVisible();
        if (!isPopupVisible) {
            nfcAnimation.pauseAnimation();
            AbortPopupFragment.showInContainer(this, ResourceIds.fragmentContainer);
        }
    }

    @Override
    public final void onAlertButtonClick() {
        // The alert's single button only removes the alert. The user stays on this screen and can
        // tap start again.
        removeFragmentByTag(AlertFragment.class.getSimpleName());
    }

    /**
     * Returns the reading fragment only while it is visible. A fragment that is missing, hidden or
     * not yet added gives null, so callers skip their stage updates.
     */
    private EmiratesReadingFragment findReadingFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(EmiratesReadingFragment.class.getSimpleName());

        boolean isReadingVisible = fragment != null && fragment.isVisible();
        if (isReadingVisible) {
            return (EmiratesReadingFragment) fragment;
        }

        return null;
    }

    /**
     * The fragment is added first, and reader mode turns on one second later on the main thread.
     */
    private void showReadingFragment() {
        addFragmentIfAbsent(new EmiratesReadingFragment(), EmiratesReadingFragment.class.getSimpleName());
        new Handler(Looper.getMainLooper()).postDelayed(this::enableNfcReader, 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With pendingRestart set, the animation is not resumed here, because startNfcReading
        // pauses it on every path that has an adapter.
        if (pendingRestart) {
            pendingRestart = false;
            startNfcReading();
        } else {
            nfcAnimation.resumeAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The NFC prompt is dismissed whenever the screen loses focus. A restart through
        // pendingRestart checks the adapter again and shows the prompt again if NFC is still off.
        EmiratesNfcFragment.dismiss(this);

        // disable nfc reading
        disableNfcReader();
        nfcAnimation.pauseAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister the fragment attach listener
        getSupportFragmentManager().removeFragmentOnAttachListener(this);
        // Cancelling the timer keeps a pending onFinish from calling cancelSession after the
        // activity is gone.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // A null tag is ignored. Any other tag is passed to ToolkitManager, which reports back
        // through onReadingStarted, onSuccess or onError.
        if (tag != null) {
            ToolkitManager.getInstance().readTag(tag, this);
        }
    }

    @Override
    public final void onReadingStarted() {
        // Moves the reading fragment to its reading stage only when that fragment is visible.
        // Otherwise the call changes nothing.
        EmiratesReadingFragment readingFragment = findReadingFragment();
        if (readingFragment != null && readingFragment.isVisible()) {
            readingFragment.startReadingStage();
        }
    }

    private void enableNfcReader() {
        // Reader mode polls for NFC-A, B, F and V tags together. With
        // EXTRA_READER_PRESENCE_CHECK_DELAY at 100, the adapter checks every 100 ms whether the
        // tag is still in range.
        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V;

        if (nfcAdapter != null) {
            Bundle options = new Bundle();
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 100);
            nfcAdapter.enableReaderMode(this, this, flags, options);
        }
    }

    // Cancels once the network session reports zero, or after one extra wait period
    private void waitForCardSession(String cancellationReason) {
        // onFinish runs about 500 ms after start, and onTick is empty. For example, if the queue
        // still holds requests on the first pass, timedOut turns true and a new timer starts; the
        // second pass then cancels whatever the queue size, so cancelSession runs within about one
        // second.
        timer = new CountDownTimer(500, 1000) {
            @Override
            public void onFinish() {
                // Evaluated as (session present and no request queued) or timedOut. timedOut is never
                // reset, so any later call to this method cancels after a single period.
                if (IDnowOrchestrator.getInstance().webSocketClient != null && IDnowOrchestrator.getInstance().webSocketClient.getQueueSize() == 0 || timedOut) {
                    cancelSession(cancellationReason);
                } else {
                    timedOut = true;
                    waitForCardSession(cancellationReason);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };

        timer.start();
    }

    private void disableNfcReader() {
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Used only after a successful read. Reader mode is turned off before the screen closes with
     * the custom transition.
     */
    private void finishActivity() {
        stopNfcReading();
        finish();
        overridePendingTransition(AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    @Override
    public final void onSuccess() {
        EmiratesReadingFragment readingFragment = findReadingFragment();
        if (readingFragment != null && readingFragment.isVisible()) {
            readingFragment.startCheckmarkStage();
        }

        new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, 700L);
    }

    @Override
    public final void onError(String errorMessage) {
        // On failure, reading stops first so the tag is not read again, and the error text is
        // shown in an alert. onAlertButtonClick removes that alert.
        stopNfcReading();
        addFragmentIfAbsent(AlertFragment.newInstance(Localization.lookup("idnow.platform.nfc.uae.errorPopup.title", "Oops, something went wrong!"), errorMessage, Localization.lookup("idnow.platform.nfc.uae.errorPopup.OKButton", "Ok")), AlertFragment.class.getSimpleName());
    }

    /**
     * commitAllowingStateLoss lets removals that come from reader callbacks or delayed runnables
     * go through after the activity state has been saved, where a plain commit would throw.
     */
    private void removeFragmentByTag(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);

        if (existingFragment != null) {
            fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Skips the add only when a fragment with this tag is already visible. Any other existing
     * fragment, or none, leads to a new add into fragmentContainer under the same tag.
     */
    private void addFragmentIfAbsent(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(tag);

        boolean isFragmentVisible = existingFragment != null && existingFragment.isVisible();
        if (isFragmentVisible) {
            return;
        }

        fragmentManager.beginTransaction().add(ResourceIds.fragmentContainer, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Listeners are set on each attach, including fragments recreated after a configuration
     * change. Those fragments would otherwise keep null callbacks.
     */
    @Override
    public void onAttachFragment(FragmentManager fm, Fragment childFragment) {
        // A reason chosen in AbortReasonFragment goes to submitResult. Leaving that fragment
        // without a reason only resumes the animation.
        if (childFragment instanceof AbortReasonFragment) {
            ((AbortReasonFragment) childFragment).abortListener = new AbortReasonFragment.AbortReasonListener() {
                @Override
                public final void onAbortWithReason(String reason) {
                    submitResult(reason);
                }

                @Override
                public final void onAbort() {
                    // The field is checked because the listener belongs to a fragment that can
                    // outlive the views set up in onCreate.
                    if (IDnowEmiratesNfcActivity.this.nfcAnimation != null) {
                        nfcAnimation.resumeAnimation();
                    }
                }
            };
        } else if (childFragment instanceof AbortPopupFragment) {
            ((AbortPopupFragment) childFragment).resultCallback = this::onConsentResult;
        }

    }

    public final void submitResult(String result) {
        // With a network session, the reason is sent through sendAbort and the cancel waits in
        // waitForCardSession. Without one, the identification is cancelled at once.
        if (IDnowOrchestrator.getInstance().webSocketClient != null) {
            IDnowOrchestrator.getInstance().webSocketClient.sendAbort(result);
            waitForCardSession(result);
        } else {
            IDnowOrchestrator.getInstance().cancelIdent(result);
            cancelSession(result);
        }
    }

    private void onConsentResult(Boolean consent) {
        // The popup is dismissed before either branch, so a decline also returns the user to the
        // plain screen.
        AbortPopupFragment.dismiss(this);

        // Confirming abort from the popup submits an empty reason. Declining just resumes the
        // animation and keeps the screen open.
        if (consent) {
            submitResult("");
        } else {
            nfcAnimation.resumeAnimation();
        }
    }

    /**
     * Checks the NFC prompt fragment, not the abort popup. onBackPressed looks up the abort popup
     * itself.
     */
    private boolean isPopupVisible() {
        Fragment popup = EmiratesNfcFragment.find(this);
        return popup != null && popup.isVisible();
    }

}
