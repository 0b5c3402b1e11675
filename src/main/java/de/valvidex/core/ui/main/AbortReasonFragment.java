/*
 * Lets the user pick why they abort and reports the pick through AbortReasonListener. onCreateView
 * builds a list of eight reason codes handled by ReasonAdapter, a free-text field for the "other"
 * code, and close, submit and finish buttons wired to AbortCancelClickListener,
 * SubmitClickListener and FinishClickListener. A pick arrives in onReasonSelected, which records
 * the code, shows or hides the text field and rechecks submit; ReasonTextWatcher does the same for
 * typed text. The click listeners read the package-visible fields selectedReason, reasonText and
 * reasonSelected, and they end the screen with either onAbort from close or onAbortWithReason with
 * the code.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;

public class AbortReasonFragment extends Fragment implements ReasonAdapter.ReasonSelectListener {
    private EditText reasonInput;
    IDnowPrimaryButton submitButton;
    private boolean isOtherReason;
    /**
     * Optional: every listener that calls it checks it for null first.
     */
    public AbortReasonFragment.AbortReasonListener abortListener;
    /**
     * Reset to false in onCreateView and set by onReasonSelected; SubmitClickListener reads it to
     * choose between logging with a reason or without one.
     */
    boolean reasonSelected;
    /**
     * Reason code of the last pick, passed unchanged to onAbortWithReason; it stays empty until
     * something is picked.
     */
    String selectedReason = "";
    /**
     * Text sent to analytics: the picked item's description, or, for the "other" reason, what
     * ReasonTextWatcher copies from the input as it changes.
     */
    String reasonText = "";
    /**
     * When an abort reason is not mandatory, submit is always allowed, even with no reason. When it
     * is, a reason must be selected, and for the "other" reason the input must hold text that is not blank after
     * trimming; "  " keeps submit disabled.
     */
    final void updateSubmitState() {
        if (!AppConfig.getInstance().isAbortReasonMandatory()) {
            submitButton.setEnabled(true);
            return;
        }
        if (reasonSelected && (!isOtherReason || !TextUtils.isEmpty(reasonInput.getText().toString().trim()))) {
            submitButton.setEnabled(true);
        } else submitButton.setEnabled(false);
    }
    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, AbortReasonFragment.class, null);
    }

    public static void showInContainer(BaseActivity activity, int containerId) {
        FragmentNavigator.replaceFragment(activity, containerId, AbortReasonFragment.class, null, 0, 0);
    }

    /**
     * Called by the click listeners before they notify abortListener, so the screen is gone before
     * the listener reacts.
     */
    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, AbortReasonFragment.class);
    }

    public static AbortReasonFragment find(BaseActivity activity) {
        return (AbortReasonFragment) FragmentNavigator.findFragment(activity, AbortReasonFragment.class);
    }
    @Override
    public final void onReasonSelected(String reasonCode, String reasonDescription) {
        selectedReason = reasonCode;
        reasonSelected = true;
        // Must match the last code added in onCreateView; only this code reveals the free-text
        // field, opens the keyboard and gives it focus.
        if (reasonCode.equals("USER_CANCELLATION_OTHER")) {
            isOtherReason = true;
            reasonInput.setVisibility(View.VISIBLE);
            reasonInput.requestFocus();
            IDnowCommonUtils.showSoftKeyboard(getContext(), reasonInput);
        } else {
            isOtherReason = false;
            // INVISIBLE keeps the field's space in the layout, and any text typed earlier stays in
            // it; for example, picking USER_CANCELLATION_PRIVACY_CONCERNS hides the field and sets
            // reasonText to that item's description.
            reasonInput.setVisibility(View.INVISIBLE);
            IDnowCommonUtils.hideSoftKeyboard(getContext(), reasonInput);
            this.reasonText = reasonDescription;
        }
        // Example with a mandatory reason: picking "other" with an empty field sets
        // reasonSelected, but the trimmed text is empty, so submit stays disabled until something
        // non-blank is typed.
        updateSubmitState();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.logEvent("Abort_Reason screen shown");
        // Timed event closed in onDestroy.
        Analytics.startEvent("TS_Abort_Reason Screen");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentAbortReason, container, false);
        ConstraintLayout contentContainer = view.findViewById(ResourceIds.abortReasonContent);
        LottieAnimationView closeBtn = view.findViewById(ResourceIds.closeAnimation);
        closeBtn.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        LottieHelper.loadAnimation(closeBtn, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeBtn, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        // Close ends the abort without any reason, through onAbort rather than onAbortWithReason.
        closeBtn.setOnClickListener(new AbortCancelClickListener(this));
        TextView headerHeading = view.findViewById(ResourceIds.abortReasonTitle);
        headerHeading.setText(Localization.getLocalizedName("idnow.platform.abort.ident.header.title"));
        IDnowCommonUtils.applyFont(getContext(), headerHeading, "regular");
        TextView reasonTitle = view.findViewById(ResourceIds.abortReasonSubtitle);
        reasonTitle.setText(Localization.getLocalizedName("idnow.platform.abort.ident.header.subtitle"));
        IDnowCommonUtils.applyFont(getContext(), reasonTitle, "bold");
        RecyclerView reasonListView = view.findViewById(ResourceIds.abortReasonList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        reasonListView.setLayoutManager(layoutManager);
        reasonListView.setItemAnimator(new DefaultItemAnimator());
        reasonListView.addItemDecoration(new DividerItemDecoration(reasonListView.getContext(), DividerItemDecoration.VERTICAL));
        ReasonAdapter reasonAdapter = new ReasonAdapter(getContext());
        // Picks come back to this fragment through onReasonSelected.
        reasonAdapter.listener = this;
        // The adapter gets codes, not display texts, in this order; the last one is the "other"
        // code checked in onReasonSelected.
        ArrayList<String> cancelReasons = new ArrayList<>();
        cancelReasons.add("USER_CANCELLATION_DOCUMENT_NOT_AVAILABLE");
        cancelReasons.add("USER_CANCELLATION_SELFIE_NOT_READY");
        cancelReasons.add("USER_CANCELLATION_PRIVACY_CONCERNS");
        cancelReasons.add("USER_CANCELLATION_USER_NOT_INTERESTED");
        cancelReasons.add("USER_CANCELLATION_APP_NOT_RESPONDING");
        cancelReasons.add("USER_CANCELLATION_IDENTIFY_LATER");
        cancelReasons.add("USER_CANCELLATION_APP_NOT_SCANNING");
        cancelReasons.add("USER_CANCELLATION_OTHER");
        reasonAdapter.reasons = cancelReasons;
        reasonAdapter.notifyDataSetChanged();
        reasonListView.setAdapter(reasonAdapter);
        // Reset on each view creation because the fragment object, with its fields, can outlive a
        // view.
        this.reasonSelected = false;
        this.isOtherReason = false;
        reasonInput = view.findViewById(ResourceIds.abortReasonOtherInput);
        reasonInput.setHint(Localization.getLocalizedName("idnow.platform.abort.ident.other.reason.hint"));
        IDnowCommonUtils.applyFont(getContext(), reasonInput, "regular");
        // Each edit copies the text into reasonText and rechecks the submit state.
        reasonInput.addTextChangedListener(new ReasonTextWatcher(this));
        TextView thankYouText = view.findViewById(ResourceIds.abortReasonThankYou);
        thankYouText.setText(Localization.getLocalizedName("idnow.platform.abort.ident.message.thank.you"));
        IDnowCommonUtils.applyFont(getContext(), thankYouText, "regular");
        IDnowPrimaryButton finishBtn = view.findViewById(ResourceIds.abortReasonFinishButton);
        finishBtn.setText(Localization.getLocalizedName("idnow.platform.abort.ident.finish.button.text"));
        // Finish is wired here but only shown by SubmitClickListener, when a reason is mandatory.
        finishBtn.setOnClickListener(new FinishClickListener(this));
        this.submitButton = view.findViewById(ResourceIds.abortReasonSubmitButton);
        submitButton.setText(Localization.getLocalizedName("idnow.platform.abort.ident.submit.abort.button.text"));
        // Gets the views it hides or shows when the screen turns into the thank-you state.
        submitButton.setOnClickListener(new SubmitClickListener(this, contentContainer, closeBtn, headerHeading, reasonTitle, thankYouText, finishBtn));
        // Same start as updateSubmitState with nothing picked: disabled only when a reason is
        // mandatory.
        if (AppConfig.getInstance().isAbortReasonMandatory()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timed event started in onActivityCreated.
        Analytics.endEvent("TS_Abort_Reason Screen");
    }

    /**
     * onAbort comes from the close button; onAbortWithReason gets the reason code, possibly empty,
     * from submit or finish.
     */
    public interface AbortReasonListener {
        void onAbort();
        void onAbortWithReason(String reason);
    }
}
