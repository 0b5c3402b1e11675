/*
 * Shows the chip-reading screen in one of four modes, chosen by fragmentType: instructions with a
 * start button, processing with a loading animation, success with a checkmark, or a blank mode.
 * The mode comes from the arguments that launch sets. refresh draws the current mode, and
 * startProcessing lets a caller that got the fragment through find switch it to processing. The
 * success and blank modes wait three seconds, then remove this fragment and ask the host activity
 * to advance to the stored session state. While this fragment is shown, it owns the activity's
 * connection listener, which toggles the action button and reports a lost connection.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

public class NfcFragment extends Fragment implements View.OnClickListener {

  /**
   * Mode drawn by refresh: 0 is instructions, 1 processing, 2 success and 3 blank; any other value
   * draws nothing.
   */
  public int fragmentType;
  /**
   * Passed to the activity on a start tap and on proceed; it also selects the UAE texts and
   * decides whether the start button is enabled.
   */
  public SessionState sessionState;
  private LottieAnimationView loadingAnimation;
  private LottieAnimationView successAnimation;

  private IDnowPrimaryButton actionButton;
  private TextView messageView;
  private LottieAnimationView statusAnimation;

  private void showLoadingAnimation() {
    loadingAnimation.setVisibility(View.VISIBLE);
    LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json",
        RawResources.loading);
  }

  /**
   * Opens in instruction mode; the state is stored serialized in the arguments so
   * onActivityCreated can read it back.
   */
  public static void launch(BaseActivity activity, SessionState state) {
    Bundle arguments = new Bundle();
    arguments.putInt("fragment_type", 0);
    arguments.putSerializable("session_state", state);
    FragmentNavigator.showFragment(activity, NfcFragment.class, arguments);
  }

  private void showSuccess(SessionState state) {
    LottieHelper.loadAnimation(successAnimation, "animation_checkmark.json",
        RawResources.checkmark);
    scheduleProceed(state);
  }

  private void showInstructions(SessionState state) {
    messageView.setVisibility(View.VISIBLE);
    actionButton.setVisibility(View.VISIBLE);
    loadingAnimation.setVisibility(View.GONE);
    successAnimation.setVisibility(View.GONE);
    // The two UAE chip states use their own text keys with fallback strings; every other state
    // uses the general keys.
    if (isEmiratesState(state)) {
      messageView.setText(
          Localization.lookup("idnow.platform.nfc.uae.instruction.message", "Document chip reading"));
      actionButton.setText(Localization.lookup("idnow.platform.nfc.uae.instruction.startButton", "Start"));
    } else {
      messageView.setText(Localization.getLocalizedName("idnow.platform.nfc.instruction.message"));
      actionButton.setText(Localization.getLocalizedName("idnow.platform.nfc.instruction.startButton"));
    }
    LottieHelper.loadAnimation(statusAnimation, "will be defined later",RawResources.nfcInstruction);
    statusAnimation.setVisibility(View.VISIBLE);

    // Only these states allow the start tap; in any other state the button starts disabled,
    // although a later onConnected callback enables it.
    switch (state) {
      case NFC_MRZ_SCANNING:
      case EMIRATES_NFC_DATA_PROCESS:
      case START_EMIRATES_NFC_COMPONENT:
      case NFC_DATA_VERIFICATION:
      case GENERATE_OAUTH_TOKEN:
        actionButton.setEnabled(true);
        break;
      default:
        actionButton.setEnabled(false);
    }
  }

  private void proceed(SessionState state) {
    IDnowActivity activity = (IDnowActivity) getActivity();
    // A null view means the fragment was torn down before the delay ran, so the removal and the
    // state change are both skipped.
    if (getView() == null) {
      return;
    }
    FragmentNavigator.removeFragment(activity, NfcFragment.class);
    activity.advanceToState(state);
  }

  /**
   * Touches the views bound in onCreateView, so it must only run once the view exists.
   */
  public final void refresh() {
    switch (fragmentType) {
      case 0 /*TYPE_INSTRUCTIONS*/:
        showInstructions(sessionState);
        break;
      case 1/*TYPE_PROCESSING*/:
        actionButton.setVisibility(View.INVISIBLE);
        loadingAnimation.setVisibility(View.GONE);
        successAnimation.setVisibility(View.GONE);
        if (isEmiratesState(sessionState)) {
          messageView.setText(
              Localization.lookup("idnow.platform.nfc.uae.processing.title", "Transferring data securely"));
        } else {
          messageView.setText(
              Localization.lookup("idnow.platform.nfc.processing.title", "Transferring data securely"));
        }
        showLoadingAnimation();
        break;
      // Success mode plays the checkmark, and showSuccess schedules the delayed proceed.
      case 2:
        actionButton.setVisibility(View.INVISIBLE);
        loadingAnimation.setVisibility(View.GONE);
        successAnimation.setVisibility(View.VISIBLE);
        if (isEmiratesState(sessionState)) {
          messageView.setText(Localization.lookup("idnow.platform.nfc.uae.success.title", "Success"));
        } else {
          messageView.setText(Localization.lookup("idnow.platform.nfc.success.title", "Success"));
        }
        showSuccess(sessionState);
        break;
      // Blank mode clears the message and goes straight to the delayed proceed, with no new
      // animation.
      case 3:
        actionButton.setVisibility(View.INVISIBLE);
        successAnimation.setVisibility(View.GONE);
        messageView.setText("");
        scheduleProceed(sessionState);
    }
  }

  /**
   * Replaces both the mode and the state, so a later proceed advances to this new state.
   */
  public final void startProcessing(SessionState state) {
    this.fragmentType = 1 /*TYPE_PROCESSING*/;
    this.sessionState = state;
    this.refresh();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Read here because this runs after onCreateView has bound the views that refresh uses.
    this.fragmentType = getArguments().getInt("fragment_type");
    this.sessionState = (SessionState) getArguments().getSerializable("session_state");
    this.refresh();
    // The activity holds a single listener, so assigning it below replaces any listener an earlier
    // screen set, such as the user input screen's.
    final Activity hostActivity = this.getActivity();
    ((IDnowActivity) hostActivity).connectionListener = new ConnectionListener() {
      @Override
      public final void onConnected() {
        if (actionButton != null) {
          actionButton.setEnabled(true);
        }
      }

      @Override
      public final void onDisconnected() {
        // On disconnect the button is disabled and an error dialog is shown, whatever the current
        // mode.
        if (actionButton != null) {
          actionButton.setEnabled(false);
        }
        ((IDnowActivity) hostActivity).showErrorDialog(hostActivity.getString(StringIds.connectionLost));
      }
    };
    Analytics.logEvent("ReadID NFC landing screen shown");
    Analytics.startEvent("TS_ReadID NFC landing screen");
  }

  @Override
  public void onClick(View v) {
    IDnowActivity activity = (IDnowActivity) getActivity();
    if (v.getId() == ResourceIds.actionButton) {
      // The action button only acts in instruction mode; the other modes hide it.
      if (fragmentType == 0/*TYPE_INSTRUCTIONS*/) {
        Analytics.logEvent("ReadID NFC Start button");
        activity.retryState(sessionState);
      }
    } else if (v.getId() == ResourceIds.closeButton) {
      Analytics.logEvent("ReadID NFC Cancel button");
      activity.showCancelSheet();
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(LayoutIds.nfcFragment, container, false);

    messageView = view.findViewById(ResourceIds.messageText);
    actionButton = view.findViewById(ResourceIds.actionButton);
    loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
    successAnimation = view.findViewById(ResourceIds.successAnimation);
    successAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.tick.success"));
    LottieAnimationView closeView = view.findViewById(ResourceIds.closeButton);
    LottieHelper.loadAnimation(closeView, "animation_close.json", RawResources.close);
    LottieHelper.applyColorFilter(closeView , "disabledState",ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
    closeView.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
    statusAnimation = view.findViewById(ResourceIds.statusAnimation);
    closeView.setOnClickListener(this);
    actionButton.setOnClickListener(this);
    // Stays hidden until processing mode shows it.
    this.loadingAnimation.setVisibility(View.GONE);
    IDnowCommonUtils.applyTypeface(this.getContext(), this.messageView, "regular");
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the timed event started in onActivityCreated.
    Analytics.endEvent("TS_ReadID NFC landing screen");
  }

  @Override
  public void onResume() {
    super.onResume();

    // When offline on resume, the button is disabled; onConnected enables it again later.
    if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
      actionButton.setEnabled(false);
    }
  }

  public static NfcFragment find(BaseActivity activity) {
    return (NfcFragment) FragmentNavigator.findFragment(activity, NfcFragment.class);
  }

  private void scheduleProceed(SessionState state) {
    // Posting on a view runs proceed on the main thread after three seconds; proceed checks the
    // view again because the fragment may be gone by then.
    successAnimation.postDelayed(() -> proceed(state), 3000);
  }
  private static boolean isEmiratesState(SessionState state) {
    return state == SessionState.START_EMIRATES_NFC_COMPONENT
        || state == SessionState.EMIRATES_NFC_DATA_PROCESS;
  }
}
