/*
 * Shows a two-button prompt asking the user to rate the app. The title, message and button labels
 * are looked up from localization keys and colored from the theme. The "no thanks" button goes to
 * NoThanksClickListener, which removes the fragment and calls the activity's handleResumeDialogs.
 * "Rate now" goes to RateNowClickListener. show and find address the fragment by class through
 * FragmentNavigator, and the view ids used are the same dialog title, message, cancel and OK ids
 * that AlertDialogFragment binds.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.ResourceIds;

public class RatingFragment extends Fragment {
    static final String TAG = "de.valvidex.core.ui.main.d";

    public static void show(BaseActivity activity) {

        // Adds the prompt with no arguments; placement is decided by the navigator.
        FragmentNavigator.showFragment(activity, RatingFragment.class, null);
    }

    public static RatingFragment find(BaseActivity activity) {

        Fragment fragment = FragmentNavigator.findFragment(activity, RatingFragment.class);
        // A null from the navigator comes back as null; any other result is cast to this type.
        return fragment != null ? (RatingFragment) fragment : null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentRating, container, false);

        TextView ratingTitleTv = view.findViewById(ResourceIds.dialogTitleText);
        ratingTitleTv.setText(Localization.getLocalizedName("idnow.platform.rating.title"));
        // The title uses the primary header color and the message the first gray role, overriding
        // any colors set in the layout.
        ratingTitleTv.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_HEADER));

        TextView ratingMessageTv = view.findViewById(ResourceIds.dialogMessageText);
        ratingMessageTv.setText(Localization.getLocalizedName("idnow.platform.rating.message"));
        ratingMessageTv.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.GRAY_1));

        TextView noThanksButton = view.findViewById(ResourceIds.dialogCancelButton);
        noThanksButton.setText(Localization.getLocalizedName("idnow.platform.rating.button.nothanks"));
        // The cancel-position button serves as "no thanks" and the OK-position button as "rate
        // now".
        noThanksButton.setOnClickListener(new NoThanksClickListener(this));

        TextView rateNowButton = view.findViewById(ResourceIds.dialogOkButton);
        rateNowButton.setText(Localization.getLocalizedName("idnow.platform.rating.button.ratenow"));
        rateNowButton.setOnClickListener(new RateNowClickListener(this));

        // Three views get the regular typeface here; the "no thanks" button keeps the layout's
        // font.
        IDnowCommonUtils.applyTypeface(getContext(), ratingTitleTv, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), ratingMessageTv, "regular");
        IDnowCommonUtils.applyTypeface(getContext(), rateNowButton, "regular");

        return view;
    }

}
