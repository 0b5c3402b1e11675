/*
 * Shows OCR-read fields for the user to check, with retry and continue buttons that send a
 * confirmation to the hosting IDnowActivity. show parks the result list in the static sResultStore
 * and puts only its key in the arguments, and onActivityCreated fetches the list by that key.
 * onActivityCreated also builds the greeting, wires the adapter, and installs ScrollListener and
 * LayoutListener, which enable the buttons once the end of the list is shown. The activity's
 * connectionListener switches the adapter's buttons off and on as the connection drops and
 * returns. onSaveInstanceState marks the store active so that onDestroy keeps the entry; otherwise
 * onDestroy removes it.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OcrResultFragment extends Fragment implements OcrResultAdapter.OcrCheckListener {
    /**
     * Static, so it outlives any one fragment; entries are keyed by the Long that store returns,
     * and its active flag is shared by all instances.
     */
    private static ObjectStore sResultStore = new ObjectStore();

    RecyclerView recyclerView;
    IDnowPrimaryButton continueButton;
    IDnowGhostButton retryButton;
    /**
     * Set from getActivity in onActivityCreated and cast to IDnowActivity by the button callbacks,
     * so the host must be an IDnowActivity.
     */
    Activity activity;

    private TextView greetingText;
    private TextView instructionsText;
    private View dividerView;
    private List<OcrResult> ocrResults;
    private OcrResultAdapter adapter;
    private ConstraintLayout contentLayout;
    private LottieAnimationView animationView;
    private LinearLayout buttonContainer;
    /**
     * Shows the overlay before a confirmation is sent; its ContainerClickListener keeps the list's
     * buttons from being pressed again meanwhile.
     */
    private void showLoadingAnimation() {
        contentLayout.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(animationView, "animation_loading.json", RawResources.animationLoading);
    }

    public static void show(BaseActivity activity, List<OcrResult> results) {
        Bundle args = new Bundle();
        // Only the key goes into the Bundle, so the list itself is not written into the arguments.
        Long resultKey = sResultStore.store(results);
        args.putLong("ocr_result_data_key", resultKey);
        FragmentNavigator.showFragment(activity, OcrResultFragment.class, args);
    }

    private Long getResultKey() {
        // getLong gives 0 when the key is absent, so a fragment not created through show looks up
        // key 0.
        return getArguments().getLong("ocr_result_data_key");
    }

    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, OcrResultFragment.class);
    }
    @Override
    public final void onRedoClicked() {
        // Retry sends false and continue sends true through the same sendOcrConfirmation call.
        Analytics.logEvent("OCR_Result_Retry button");
        showLoadingAnimation();
        ((IDnowActivity)activity).sendOcrConfirmation(false);
    }

    @Override
    public final void onProceedClicked() {
        Analytics.logEvent("OCR_Result_Continue button");
        showLoadingAnimation();
        ((IDnowActivity)activity).sendOcrConfirmation(true);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        Long resultKey = getResultKey();
        ocrResults = (List<OcrResult>) sResultStore.fetch(resultKey);
        // A store emptied meanwhile (a restored process) gives no list; the screen shows none.
        if (ocrResults == null) {
            ocrResults = new ArrayList<>();
        }
        ((IDnowActivity)activity).connectionListener = new ConnectionListener() {
            @Override
            public final void onConnected() {
                // The adapter is created later in onActivityCreated, so a connection event that
                // arrives before then is ignored.
                if (adapter != null) adapter.setButtonsEnabled(true);
            }
            @Override
            public final void onDisconnected() {

                if (adapter != null) adapter.setButtonsEnabled(false);
            }
        };
        // The trailing space is part of the pattern; the first name, or an empty string, is passed
        // as argument {0}.
        final String format = Localization.getLocalizedName("idnow.platform.ocr.v2.checkscreen.hello") + " ";

        String text = "";
        OcrResult result;
        Iterator<OcrResult> iter = ocrResults.iterator();
        // Finds the first result whose field type contains "firstname" as a substring. For
        // example, with field types lastname and firstname and plain text T, the second one
        // matches and T fills the greeting. With no match, including an empty list, the argument
        // is empty and a comma is appended.
        for(; ; ) {
            if(!iter.hasNext()) {
                text = MessageFormat.format(format, "");
                text = text + ",";
                break;
            }

            result = iter.next();
            if(result.getFieldType().contains("firstname")) {
                text = MessageFormat.format(format, result.getPlainText());
                break;
            }
        }
        greetingText.setText(text);
        instructionsText.setText(Localization.getLocalizedName("idnow.platform.ocr.v2.checkscreen.instructions"));
        greetingText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_HEADER));
        dividerView.setBackgroundColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_HEADER));
        instructionsText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_HEADER));
        // The adapter gets this fragment as its OcrCheckListener for the retry and continue
        // callbacks, along with the button container.
        adapter = new OcrResultAdapter(activity, this, buttonContainer);
        recyclerView.setAdapter(adapter);
        // The fetched list is handed to the adapter directly, not copied.
        adapter.results = ocrResults;
        adapter.notifyDataSetChanged();


        recyclerView.addOnScrollListener(new ScrollListener(this));
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        Analytics.logEvent("OCR_Result screen shown");
        // Timed event closed in onDestroy.
        Analytics.startEvent("TS_OCR result Screen");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentOcrResult, container, false);
        contentLayout = view.findViewById(ResourceIds.ocrResultLoadingLayout);
        animationView = view.findViewById(ResourceIds.ocrResultLoadingAnimation);
        LottieAnimationView closeBtn = view.findViewById(ResourceIds.closeAnimation);
        LottieHelper.loadAnimation(closeBtn, "animation_close.json", RawResources.animationClose);
        RelativeLayout resultContainer = view.findViewById(ResourceIds.ocrResultContainer);
        recyclerView = view.findViewById(ResourceIds.ocrResultList);
        recyclerView.setHasFixedSize(true);
        closeBtn.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        buttonContainer = view.findViewById(ResourceIds.ocrResultButtonLayout);
        retryButton = buttonContainer.findViewById(ResourceIds.ocrResultRetryButton);
        continueButton = buttonContainer.findViewById(ResourceIds.ocrResultContinueButton);
        greetingText = view.findViewById(ResourceIds.ocrResultGreeting);
        IDnowCommonUtils.applyTypeface(getContext(), greetingText, "bold");
        dividerView = view.findViewById(ResourceIds.ocrResultDivider);
        instructionsText = view.findViewById(ResourceIds.ocrResultInstructions);
        resultContainer.setOnClickListener(new NoOpClickListener(this));
        contentLayout.setOnClickListener(new ContainerClickListener(this));
        closeBtn.setOnClickListener(new CancelClickListener(this));

        IDnowCommonUtils.applyTypeface(getContext(), instructionsText, "regular");
        return view;
    }
    @Override
    public void onDestroy() {
        Long resultKey = getResultKey();
        // Results are kept when the state was saved, so they can be restored later.
        if (!sResultStore.active) {
            // Removes the entry straight from the store's map, so a later fetch with this key
            // finds nothing.
            sResultStore.entries.remove(resultKey);
        }
        Analytics.endEvent("TS_OCR result Screen");
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references because the fragment can outlive its view; the button null checks
        // in ScrollListener and LayoutListener rely on this.
        buttonContainer = null;
        contentLayout = null;
        animationView = null;
        continueButton = null;
        retryButton = null;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sResultStore.active = true;
    }
}
