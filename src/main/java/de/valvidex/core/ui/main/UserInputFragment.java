/*
 * Shows the user input fields from the session config, with a title and a continue button.
 * onCreateView binds the views. onActivityCreated runs after it: it fills the entries, sets the
 * texts, wires the adapter, its change handler and the continue listener, and takes over the host
 * activity's connection listener. The helper listeners in this package read and replace the
 * entries and results lists directly, so they share this fragment's state. resultListener is not
 * set here and must be assigned before any row or continue tap reaches it.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.DataOption;
import de.valvidex.core.data.UserInputEntry;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.AnimRes;
import de.valvidex.render.ColorResources;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class UserInputFragment extends Fragment {

  public UserInputAdapter adapter;
  RecyclerView recyclerView;
  /**
   * Entries in session config order; the adapter holds this same list object.
   */
  List<UserInputEntry> fields = new ArrayList<>();
  /**
   * Replaced with a new list on each continue tap.
   */
  List<UserInputResult> results = new ArrayList<>();
  public IDnowPrimaryButton continueButton;
  private TextView titleView;
  private String titleKey;
  public ResultListener resultListener;
  ConstraintLayout container;
  LottieAnimationView loadingAnimation;

  /**
   * onResults gets one result per entry; onOptionSelected gets the tapped row, its label text and
   * the sorted, localized options.
   */
  public interface ResultListener {

    void onResults(List<UserInputResult> resultList);

    void onOptionSelected(int adapterPosition, String value, List<DataOption> options);
  }

  /**
   * Returns null when no such fragment is shown.
   */
  public static UserInputFragment find(BaseActivity baseActivity) {
    Fragment fragment = FragmentNavigator.findFragment(baseActivity, UserInputFragment.class);
    if (fragment != null) {
      return (UserInputFragment) fragment;
    }
    return null;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    titleKey = SessionConfigHolder.getInstance().documentType;
    // Cleared first so that recreating the view does not add the configured fields twice.
    fields.clear();
    List<UserInputField> userInputFields = SessionConfigHolder.getInstance().userInputFields;
    // A missing field list leaves the screen with no rows.
    if (userInputFields != null) {
      for (UserInputField field : userInputFields) {
        fields.add(new UserInputEntry(field));
      }
    }
    titleView.setText(Localization.getLocalizedName(Localization.userInputHeaderKey(titleKey)));
    continueButton.setText(
        Localization.getLocalizedName("idnow.platform.documentcapture.v2.userInput.continueButton"));
    adapter = new UserInputAdapter(getActivity());
    adapter.changeListener = new InputChangeHandler(this);
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);
    // The list is assigned after setAdapter, so notifyDataSetChanged is needed for the rows to
    // appear.
    adapter.items = fields;
    adapter.notifyDataSetChanged();
    continueButton.setOnClickListener(new ContinueClickListener(this));
    ((IDnowActivity) getActivity()).connectionListener = new ConnectionListener() {
      // Replaces whatever listener the activity held. On connect, enabling waits one second and is
      // skipped if the view is gone by then.
      @Override
      public final void onConnected() {
        if (continueButton != null) {
          int delay = 1000;
          continueButton.postDelayed(new Runnable() {
            @Override
            public final void run() {
              if (getView() != null) {
                continueButton.setEnabled(true);
              }
            }
          }, delay);
        }
      }

      @Override
      public final void onDisconnected() {
        if (continueButton != null) {
          continueButton.setEnabled(false);
        }
      }
    };
    Analytics.logEvent("User_Input screen shown");
    Analytics.startEvent("TS_User input Screen");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.userInputFragment, container, false);
    titleView = view.findViewById(ResourceIds.titleText);
    titleView.setTextColor(getContext().getResources().getColor(ColorResources.primaryText));
    recyclerView = view.findViewById(ResourceIds.inputList);
    continueButton = view.findViewById(ResourceIds.continueButton);
    this.container = view.findViewById(ResourceIds.loadingContainer);
    loadingAnimation = view.findViewById(ResourceIds.loadingAnimation);
    IDnowCommonUtils.applyTypeface(getContext(), titleView, "regular");
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Ends the timed event started in onActivityCreated.
    Analytics.endEvent("TS_User input Screen");
  }

  public static void open(BaseActivity activity) {
    FragmentNavigator.showFragmentAt(activity, UserInputFragment.class, null, AnimRes.enter,  AnimRes.exit);
  }

  public static void close(BaseActivity activity) {
    FragmentNavigator.removeFragment(activity, UserInputFragment.class);
  }
}
