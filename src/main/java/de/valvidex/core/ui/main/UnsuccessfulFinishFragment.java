/*
 * Shows the screen for an identification that ended without success. show packs the session state
 * into a Bundle and hands it to FragmentNavigator. onCreateView inflates the layout, binds the
 * views and gives the finish button an UnsuccessfulFinishClickListener that holds this fragment.
 * onActivityCreated runs after onCreateView, reads the state back and fills in the localized
 * message.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class UnsuccessfulFinishFragment extends Fragment {

    private IDnowPrimaryButton finishButton;
    private TextView messageText;
    private ConstraintLayout contentLayout;
    private LottieAnimationView animation;
    private SessionState sessionState;

    public UnsuccessfulFinishFragment() {
    }

    /**
     * Arguments travel in a Bundle rather than through constructor fields, so the framework can
     * recreate the fragment with the public no-argument constructor and still find the state under
     * the session_state key.
     */
    public static void show(BaseActivity activity, SessionState sessionState) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("session_state", sessionState);
        FragmentNavigator.showFragment(activity, UnsuccessfulFinishFragment.class, bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key must match the one written by show. The message can be set here because
        // messageText was already bound in onCreateView, which runs earlier in the lifecycle.
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        messageText.setText(Localization.getLocalizedName("idnow.platform.finish.unsuccessful"));
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.fragmentUnsuccessfulFinish, parent, false);
        contentLayout = view.findViewById(ResourceIds.contentLayout);
        animation = view.findViewById(ResourceIds.statusAnimation);
        finishButton = view.findViewById(ResourceIds.finishButton);
        messageText = view.findViewById(ResourceIds.finishMessage);
        finishButton.setOnClickListener(new UnsuccessfulFinishClickListener(this));


        // Only the message text gets the regular typeface here; the button's styling comes from
        // its own component class.
        IDnowCommonUtils.applyTypeface(getContext(), messageText, "regular");
        return view;
    }
}
