/*
 * Shows an abort confirmation popup whose texts come from localization keys, and hands the user's
 * choice back through resultCallback. onCreateView connects three click listeners. The background
 * root swallows taps. The "no" button goes to CancelAbortClickListener, which reports false. The
 * confirm button goes to ConfirmAbortClickListener, which reports true or instead opens an
 * abort-reason screen. onActivityCreated starts a timed analytics event that onDestroy ends, so
 * each popup instance records one span. The static helpers show, showInContainer, dismiss and find
 * all address the fragment by its class through FragmentNavigator.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class AbortPopupFragment extends Fragment {
    static final String TAG = "de.valvidex.core.ui.main.c0";

    /**
     * Receives true when the user confirms the abort and false when they back out; confirm reports
     * only when the config abort flag is not set.
     */
    public interface AbortResultCallback {
        void onResult(Boolean isAbort);
    }

    /**
     * Set by the caller after the fragment exists; while it is null both button listeners skip the
     * report and only log. It is not kept in the arguments, so a fragment recreated by the system
     * comes back with it null.
     */
    public AbortResultCallback resultCallback;

    /**
     * Adds the popup with no arguments; placement is left to FragmentNavigator.showFragment.
     */
    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, AbortPopupFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle  savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.logEvent("Abort_popup shown");
        // Paired with endEvent in onDestroy.
        Analytics.startEvent("TS_Abort_popup");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentAbortPopup, container, false);
        TextView abortMessageTv = view.findViewById(ResourceIds.abortMessageText);
        abortMessageTv.setText(Localization.getLocalizedName("idnow.platform.abort.message"));

        TextView abortButton = view.findViewById(ResourceIds.abortButton);
        abortButton.setText(Localization.getLocalizedName("idnow.platform.abort.abortButton"));

        TextView cancelAbortButton = view.findViewById(ResourceIds.cancelAbortButton);
        cancelAbortButton.setText(Localization.getLocalizedName("idnow.platform.abort.cancelAbortButton"));

        FrameLayout abortPopupRoot = view.findViewById(ResourceIds.abortPopupRoot);
        // The root gets a do-nothing listener so taps on the background are consumed here instead
        // of reaching views underneath, and they do not close the popup.
        abortPopupRoot.setOnClickListener(new OutsideClickListener(this));
        abortButton.setOnClickListener(new ConfirmAbortClickListener(this));
        cancelAbortButton.setOnClickListener(new CancelAbortClickListener(this));

        // Both buttons get 5 dp horizontal and 4 dp vertical padding, each converted by dpToPx
        // with the fragment's context.
        abortButton.setPadding(IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4), IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4));
        cancelAbortButton.setPadding(IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4), IDnowCommonUtils.dpToPx(getContext(), 5), IDnowCommonUtils.dpToPx(getContext(), 4));

        // Only the message gets the regular typeface; the two buttons keep the font from the
        // layout.
        IDnowCommonUtils.applyTypeface(getContext(), abortMessageTv, "regular");
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.endEvent("TS_Abort_popup");
    }


    /**
     * Unlike show, this replaces whatever sits in containerId; the two trailing zeros are passed
     * to the navigator as they are.
     */
    public static void showInContainer(BaseActivity activity, int containerId) {
        FragmentNavigator.replaceFragment(activity, containerId, AbortPopupFragment.class, null, 0, 0);
    }


    /**
     * Removes the popup by class; ConfirmAbortClickListener calls this before adding the
     * abort-reason screen.
     */
    public static void dismiss(BaseActivity activity) {

        FragmentNavigator.removeFragment(activity, AbortPopupFragment.class);
    }


    /**
     * The cast lets null through, so a null result from the navigator is returned as null.
     */
    public static AbortPopupFragment find(BaseActivity activity) {

        return (AbortPopupFragment) FragmentNavigator.findFragment(activity, AbortPopupFragment.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
