/*
 * Hosts the two-page ID selection, a non-swipeable pager whose page 0 lists issuing countries and
 * whose page 1 lists document types for the chosen country. newInstance keeps the document options
 * map in a static ObjectStore and puts only its long key in the arguments, and onActivityCreated
 * fetches the map back to build the pager adapter. The adapter reports choices through
 * SelectionCallback: a country moves the pager to page 1, and a type goes to the host
 * IDnowActivity together with the stored country code. The helper listeners read and write the
 * package-private fields directly, and a connection listener set on the host switches type
 * selection off while offline.
 */
package de.valvidex.core.ui.main;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.store.ObjectStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.SwipeDisabledViewPager;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.ColorResources;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

import java.util.Map;

/**
 * Field values are shared with BackClickListener, CountrySearchWatcher and PagePositionListener,
 * which is why most of them are package-private.
 */
public class IdSelectionFragment extends Fragment implements IdSelectionPagerAdapter.SelectionCallback {

    /**
     * The map is not put into the Bundle itself: ObjectStore keeps it and returns a long key,
     * which onActivityCreated later passes to fetch.
     */
    public static IdSelectionFragment newInstance(Map<String, DocumentOption> documentOptions, boolean documentNotAllowed) {
        IdSelectionFragment idSelectionFragment = new IdSelectionFragment();
        Bundle arguments = new Bundle();
        long key = dataStore.store(documentOptions);
        arguments.putLong("document_option_data", key);
        arguments.putBoolean("document_not_allowed", documentNotAllowed);
        idSelectionFragment.setArguments(arguments);
        return idSelectionFragment;
    }

    public static final String TAG = "IdSelectionFragment";
    /**
     * Static, so the key written in newInstance and the fetch made by the instance created from
     * those arguments use the same store.
     */
    private static ObjectStore dataStore = new ObjectStore();
    SwipeDisabledViewPager viewPager;
    IdSelectionPagerAdapter pagerAdapter;
    EditText countryInput; // search field
    /**
     * Set by onCountrySelected and reset to empty by PagePositionListener when page 0 is shown
     * again; onDocumentTypeSelected passes it to the host.
     */
    String selectedCountryCode;
    String selectedCountryName;
    TextView countryLabel;
    private LottieAnimationView flagView;
    private boolean isSelectionEnabled;
    private Map<String, DocumentOption> documentOptions;
    private TextView titleView;
    private TextView abortButton;
    /**
     * Read from the arguments in onCreate; it chooses the title text and whether the abort button
     * is made visible in onCreateView.
     */
    private boolean documentNotAllowed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //arguments
        if ((getArguments() != null) && getArguments().containsKey("document_not_allowed")) {
            // Only set when the key exists, so with no arguments the flag stays false and the
            // normal title is used.
            this.documentNotAllowed = getArguments().getBoolean("document_not_allowed");
        }
    }

    /**
     * mutate() gives this drawable its own state, so the tint does not carry over to other
     * drawables loaded from the same resource; a null drawable is set without tinting.
     */
    final void setFlagDrawable(Drawable flagDrawable) {
        if (flagDrawable != null) {
            Drawable wrappedDrawable = flagDrawable.mutate();
            int color = ContextCompat.getColor(requireContext(), ColorResources.iconTint);
            wrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        flagView.setImageDrawable(flagDrawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.idSelectionFragment, container, false);

        //bind the views
        viewPager = view.findViewById(ResourceIds.viewPager);
        titleView = view.findViewById(ResourceIds.titleText);
        abortButton = view.findViewById(ResourceIds.abortButton);
        // In the not-allowed case the title changes and the abort button is made visible;
        // otherwise its visibility stays as inflated from the layout.
        if (documentNotAllowed) {
            titleView.setText(Localization.getLocalizedName("idnow.platform.userfeedback.document.not.allowed.title"));
            abortButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(Localization.getLocalizedName("idnow.platform.classification.idselection.userfeedback"));
        }
        countryLabel = view.findViewById(ResourceIds.countryLabel);
        countryLabel.setText(Localization.getLocalizedName("idnow.platform.classification.idselection.select.issuing.country"));
        countryInput = view.findViewById(ResourceIds.countryInput);
        countryInput.setHint(Localization.getLocalizedName("idnow.platform.classification.idselection.select.issuing.country.hint"));
        abortButton.setText(Localization.lookup("idnow.platform.userfeedback.document.not.allowed.abort", "My country/document is not listed"));
        abortButton.setOnClickListener(new IdSelectionAbortClickListener(this));
        flagView = view.findViewById(ResourceIds.flagView);
        // Starts with the enabled flag to match page 0; PagePositionListener swaps it on every
        // page change.
        setFlagDrawable(ContextCompat.getDrawable(requireContext(), DrawableIds.flagEnabled));

        // apply typeface to local views
        IDnowCommonUtils.applyTypeface(getContext(), titleView, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), countryLabel, "bold");
        IDnowCommonUtils.applyTypeface(getContext(), countryInput, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), abortButton, "medium");

        //theming
        countryLabel.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        abortButton.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
        LottieAnimationView closeButton = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeButton, "animation_close.json", RawResources.closeAnimation);
        LottieHelper.applyColorFilter(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_GREY));
        closeButton.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        closeButton.setOnClickListener(new CloseClickListener(this));

        // add listener
        viewPager.addOnPageChangeListener(new PagePositionListener(this));

        // search input listener
        countryInput.addTextChangedListener(new CountrySearchWatcher(this));
        // Clicking the flag returns to the country list, but only when the type page is showing.
        flagView.setOnClickListener(new BackClickListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Selection starts enabled; the connection listener below toggles it.
        this.isSelectionEnabled = true;
        IDnowActivity host = (IDnowActivity) getActivity();
        // Assigning the host's field replaces any listener an earlier screen installed. On
        // disconnect, flag clicks and type selection stop at once; on reconnect they come back
        // after a one second delay.
        host.connectionListener = new ConnectionListener() {
            @Override
            public void onDisconnected() {
                isSelectionEnabled = false;
                flagView.setClickable(false);
                pagerAdapter.setTypeSelectionEnabled(false);
            }

            @Override
            public void onConnected() {
                // The 1000 ms delay runs on the pager's view, and the getView check skips
                // re-enabling if this fragment's view was destroyed in the meantime.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            isSelectionEnabled = true;
                            flagView.setClickable(true);
                            pagerAdapter.setTypeSelectionEnabled(true);
                        }
                    }
                }, 1000);
            }
        };
        // Fetches the map with the key stored in newInstance; this must happen before the adapter
        // below is built from it.
        documentOptions = (Map<String, DocumentOption>) dataStore.fetch(getArguments().getLong("document_option_data"));
        pagerAdapter = new IdSelectionPagerAdapter(getChildFragmentManager(), documentOptions);
        // The callback is set before the pager is attached, so selections from either child page
        // reach this fragment.
        pagerAdapter.callback = this;
        viewPager.setAdapter(pagerAdapter);
        // startEvent here pairs with endEvent in onDestroyView to time how long the screen is
        // shown.
        Analytics.logEvent("ID_Selection screen shown");
        Analytics.startEvent("TS_ID selection Screen");
    }

    @Override
    public void onDocumentTypeSelected(DocumentType selectedType) {
        IDnowActivity host = (IDnowActivity) getActivity();
        // Combines the country code kept by onCountrySelected with the chosen type.
        host.onDocumentTypeSelected(selectedCountryCode, selectedType);
    }

    @Override
    public void onCountrySelected(String countryCode, String name) {
        this.selectedCountryCode = countryCode;
        this.selectedCountryName = name;
        // An empty or null code still records the values but leaves the pager on page 0.
        if (!TextUtils.isEmpty(countryCode)) {
            Analytics.logEvent("ID_Selection_Continue button");
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics.endEvent("TS_ID selection Screen");
    }

    /**
     * Removes this fragment from the parent activity through FragmentNavigator, looked up by
     * class.
     */
    public static void hide(BaseActivity parent) {
        FragmentNavigator.removeFragment(parent, IdSelectionFragment.class);
    }

}
