/*
 * Shows the signing consent screen: a header, a contract message, and two HTML texts each paired
 * with an approval checkbox, plus close and continue buttons. onCreateView binds and styles the
 * views and starts continue disabled. onActivityCreated then fills the texts according to
 * SessionConfigHolder.signingFlow and installs a connection listener on the host activity. The
 * check listeners and the connection listener all post EnableContinueRunnable, which reads
 * firstApproved, secondApproved and continueButton from this fragment. Links in the HTML texts
 * open in DocumentViewerFragment. Continue asks the activity to move to the consent-and-OTP state,
 * and close opens the cancel sheet.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.ValueChecks;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

public class SigningDataFragment extends Fragment implements View.OnClickListener {

    private TextView headerText;           /* first header text label */
    private TextView contractText;              /* first paragraph */
    private TextView documentText;
    private TextView noticeText;

    /**
     * Package-private so the check listeners can write them and EnableContinueRunnable can read
     * them. Both start false, which keeps continue disabled until each box is checked; they are
     * not saved across recreation.
     */
    boolean firstApproved = false;
    boolean secondApproved = false;

    private IDnowLottieCheckBox firstApprovalCheckBox;
    private IDnowLottieCheckBox secondApprovalCheckBox;
    /**
     * Package-private for EnableContinueRunnable; null until onCreateView assigns it.
     */
    IDnowPrimaryButton continueButton;


    public SigningDataFragment() {
        // Required empty public constructor
    }


    /**
     * Replaces a URLSpan with a ClickableSpan over the same start, end and flags, so tapping the
     * link opens its URL in DocumentViewerFragment inside the host activity instead of using the
     * URLSpan's own action. For example, a link over characters 10 to 18 keeps exactly that range.
     */
    private void makeSpanClickable(SpannableStringBuilder spannable, URLSpan span) {
        int start = spannable.getSpanStart(span);
        int end = spannable.getSpanEnd(span);
        int flags = spannable.getSpanFlags(span);

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The URL is read from the captured span at tap time; the closure keeps the span
                // reachable after it is removed from the text.
                String url = span.getURL();
                DocumentViewerFragment.show((IDnowActivity) getActivity(), url);
            }
        };

        spannable.setSpan(clickable, start, end, flags);
        spannable.removeSpan(span);
    }

    /**
     * When ValueChecks reports the HTML empty, nothing is changed and the view keeps its current
     * text.
     */
    private void setLinkedHtml(TextView view, String documentHtml) {
        if(!ValueChecks.isEmptyString(documentHtml)) {
            // Each anchor with an href in the HTML becomes a URLSpan in the styled result.
            Spanned html = Html.fromHtml(documentHtml);
            SpannableStringBuilder builder = new SpannableStringBuilder(html);
            // getSpans returns a new array, so removing spans inside the loop does not disturb the
            // iteration.
            URLSpan[] spans = builder.getSpans(0, html.length(), URLSpan.class);
            for (URLSpan span : spans) {
                makeSpanClickable(builder, span);
            }

            view.setText(builder);
            // LinkMovementMethod routes taps to the ClickableSpans; without it the links would
            // show but do nothing.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void show(BaseActivity activity) {

        FragmentNavigator.showFragment(activity, SigningDataFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String signingType = SessionConfigHolder.getInstance().signingFlow;
        // signingFlow must be set before this runs, because a switch on a null String throws
        // NullPointerException.
        switch (signingType) {

            case "QES_ONLY":
                // In the QES_ONLY flow the contract text is plain localized text, and only the
                // document and notice texts get linked HTML.
                contractText.setText(Localization.lookup(
                        "idnow.platform.qes.only.approval.message",
                        "To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step."
                ));
                setLinkedHtml(documentText, SessionConfigHolder.getInstance().documentHtml);
                setLinkedHtml(noticeText, SessionConfigHolder.getInstance().noticeHtml);
                break;

            case "CONTRACT":
                // The link text joins "1 " with the looked-up word, for example "1 document", and
                // buildLink pairs it with documentUrl.
                String linkText = IDnowCommonUtils.buildLink(
                        "1 " + Localization.lookup("idnow.platform.qes.contract.approval.document.text", "document"),
                        SessionConfigHolder.getInstance().documentUrl
                );
                // With the default texts this reads "<signer name>, You are signing <link>.";
                // setLinkedHtml then makes any anchor in it open the document viewer.
                String htmlText = 
                        SessionConfigHolder.getInstance().signerName + ", " +
                        Localization.lookup("idnow.platform.qes.contract.approval.message", "You are signing") + " " +
                        linkText + ".";
                setLinkedHtml(contractText, htmlText);
                setLinkedHtml(documentText, SessionConfigHolder.getInstance().documentHtml);
                setLinkedHtml(noticeText, SessionConfigHolder.getInstance().noticeHtml);
                break;

            default:
                // Any other flow leaves the contract, document and notice texts as inflated, but
                // the header, the button label and the connection listener below are still set.
                break;
        }
        // Each lookup passes an English default text as its second argument, next to the key.
        headerText.setText(Localization.lookup("idnow.platform.qes.contract.approval.header", "Start Signing"));
        continueButton.setText(Localization.lookup("idnow.platform.qes.contract.approval.continueButton", "Continue to signing"));

        // Kept in a local so both callbacks use this activity even if getActivity() later returns
        // null.
        Activity activity = getActivity();
        ((IDnowActivity) activity).connectionListener = new ConnectionListener() {
            @Override
            public void onDisconnected() {
                // runOnUiThread runs the runnable at once when already on the UI thread, and posts
                // it there otherwise.
                activity.runOnUiThread(new EnableContinueRunnable(SigningDataFragment.this, false));
                ((IDnowActivity) activity).showErrorDialog(activity.getString(StringIds.connectionLostMessage));
            }

            @Override
            public void onConnected() {
                activity.runOnUiThread(new EnableContinueRunnable(SigningDataFragment.this, true));
            }
        };

        // Paired with endEvent in onDestroy, so the timed event covers this fragment instance.
        Analytics.logEvent("Signing data screen shown");
        // Paired with endEvent in onDestroy.
        Analytics.startEvent("TS_Signing data Screen");
    }


    @Override
    public void onClick(View view) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        // One handler serves both buttons, told apart by view id; any other id is ignored.
        if (view.getId() == ResourceIds.continueButton) {
            Analytics.logEvent("Signing data_Continue Button");
            // Continue hands control to the activity by asking it to enter the named session
            // state.
            activity.retryState(SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);

        } else if (view.getId() == ResourceIds.closeButton) {
            activity.showCancelSheet();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragmentSigningData, container, false);

        headerText = root.findViewById(ResourceIds.headerText);
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "regular");

        contractText = root.findViewById(ResourceIds.signingMessageText);
        IDnowCommonUtils.applyTypeface(getContext(), contractText, "regular");
        contractText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        // Linkify marks web URLs only in the text present at inflation; the setText and
        // setLinkedHtml calls in onActivityCreated replace that text without scanning it again.
        Linkify.addLinks(contractText, Linkify.WEB_URLS);

        firstApprovalCheckBox = root.findViewById(ResourceIds.firstApprovalCheckBox);
        // The accessibility label starts as the localized "unchecked" text.
        firstApprovalCheckBox.setContentDescription(Localization.getLocalizedName("idnow.platform.label.checkbox.unchecked"));
        // The checkbox animation is loaded by asset name together with its raw resource id; the
        // second checkbox below uses the same pair.
        LottieHelper.loadAnimationSimple(firstApprovalCheckBox, "animation_checkbox.json", RawResources.animationCheckbox);
        firstApprovalCheckBox.setOnCheckedChangeListener(new FirstApprovalCheckListener(this));

        documentText = root.findViewById(ResourceIds.firstApprovalText);
        IDnowCommonUtils.applyTypeface(getContext(), documentText, "regular");
        documentText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        Linkify.addLinks(documentText, Linkify.WEB_URLS);

        secondApprovalCheckBox = root.findViewById(ResourceIds.secondApprovalCheckBox);
        secondApprovalCheckBox.setContentDescription(Localization.getLocalizedName("idnow.platform.label.checkbox.unchecked"));
        LottieHelper.loadAnimationSimple(secondApprovalCheckBox, "animation_checkbox.json", RawResources.animationCheckbox);
        secondApprovalCheckBox.setOnCheckedChangeListener(new SecondApprovalCheckListener(this));

        noticeText = root.findViewById(ResourceIds.secondApprovalText);
        IDnowCommonUtils.applyTypeface(getContext(), noticeText, "regular");
        noticeText.setLinkTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        Linkify.addLinks(noticeText, Linkify.WEB_URLS);

        continueButton = root.findViewById(ResourceIds.continueButton);
        // Starts disabled; only an EnableContinueRunnable or onResume changes it afterwards.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this);

        LottieAnimationView close = root.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(close, "animation_close.json", RawResources.animationClose);
        // Tints the close animation's "disabledState" element with the theme's button grey.
        LottieHelper.applyColorFilter(close, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        close.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        close.setOnClickListener(this);

        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Analytics.endEvent("TS_Signing data Screen");
    }

    @Override
    public void onResume() {
        // Only ever disables: resuming while offline turns continue off, while resuming online
        // leaves it as it was until a check change or onConnected recomputes it.
        super.onResume();
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            continueButton.setEnabled(false);
        }
    }


    public static void dismiss(BaseActivity activity) {

        // Removes this screen by class through the navigator, as the other fragments' dismiss
        // helpers do.
        FragmentNavigator.removeFragment(activity, SigningDataFragment.class);
    }
}
