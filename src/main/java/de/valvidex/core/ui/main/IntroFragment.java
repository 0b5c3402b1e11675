/*
 * Shows the introduction screen: a header, a close control, and intro items that appear one by one
 * before a ready button fades in. After the content view's first layout, IntroLayoutListener loads
 * the items from the session config and calls showItem. showItem adds one item per second, each
 * one third of the content height, and schedules itself again until itemCount items are shown.
 * ReadyButtonAnimator then reveals the button a second later. A connection listener installed on
 * the host activity enables or disables the ready button as the connection comes and goes.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.FragmentNavigator;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.Localization;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends Fragment {
    /**
     * Index of the next item to add. IntroLayoutListener resets it to 0, and each showItem run
     * advances it by one.
     */
    int currentIndex = 0;

    /**
     * Number of items to show, set by IntroLayoutListener from the size of introItems.
     */
    int itemCount;

    private View contentView;

    private LinearLayout itemContainer;

    private LinearLayout currentItemView;

    /**
     * Package-visible so the listeners and ReadyButtonAnimator can reach it; it is set to null in
     * onDestroyView.
     */
    Button readyButton;

    List<IDnowIntroItemData> introItems = new ArrayList<>();

    public static void dismiss(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, IntroFragment.class);
    }

    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, IntroFragment.class, null);
    }

    // Maps an intro image key to the bundled fallback animation resource.
    private static int introAnimationResource(String image) {
        // Unknown keys map to resource 0 here and to an empty file name in introAnimationFile, so
        // both switches must list the same keys. The image must not be null, which showItem
        // ensures by calling these only after TextUtils.isEmpty rules out null and empty keys.
        switch (image) {
            case "idnow.platform.intro.selfie.imageUrl":
                return RawResources.introSelfieAnimation;
            case "idnow.platform.intro.lighting.imageUrl":
                return RawResources.introLightingAnimation;
            case "idnow.platform.intro.iddoc.imageUrl":
                return RawResources.introIdDocAnimation;
            default:
                return 0;
        }
    }

    // Maps an intro image key to the Lottie animation file name.
    private static String introAnimationFile(String image) {
        switch (image) {
            case "idnow.platform.intro.selfie.imageUrl":
                return "animation_intro_selfie.json";
            case "idnow.platform.intro.lighting.imageUrl":
                return "animation_intro_lighting.json";
            case "idnow.platform.intro.iddoc.imageUrl":
                return "animation_intro_id_doc.json";
            default:
                return "";
        }
    }

    // Adds the next intro item after a delay, then reveals the ready button once all are shown.
    final void showItem() {
        // Once onDestroyView clears itemContainer, nothing more is scheduled, which ends the chain
        // of delayed calls.
        if (this.itemContainer != null) {
            this.itemContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run can fire after the fragment has left the screen, when
                    // contentView and the inflater can no longer be used.
                    if (IntroFragment.this.getActivity() != null && IntroFragment.this.getView() != null) {
                        // Each item takes one third of the content height. For example, 900 px of
                        // content gives 300 px items, so three items fill the area.
                        int itemHeight = IntroFragment.this.contentView.getHeight() / 3;
                        IntroFragment.this.currentItemView = (LinearLayout) IntroFragment.this.getLayoutInflater().inflate(LayoutIds.introItem, IntroFragment.this.itemContainer, false);
                        TextView titleText = IntroFragment.this.currentItemView.findViewById(ResourceIds.introItemTitle);
                        titleText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.TEXT));
                        IDnowCommonUtils.applyTypeface(IntroFragment.this.getContext(), titleText, "regular");
                        // currentIndex is read before the increment below, so the first run shows
                        // item 0.
                        IDnowIntroItemData introItem = IntroFragment.this.introItems.get(IntroFragment.this.currentIndex);
                        titleText.setText(Localization.getLocalizedName(introItem.getTitle()));
                        LottieAnimationView itemAnimation = IntroFragment.this.currentItemView.findViewById(ResourceIds.introItemAnimation);
                        String image = introItem.getImage();
                        // An item without an image key gets no image, which also clears any image
                        // the view held before.
                        if (TextUtils.isEmpty(image)) {
                            itemAnimation.setImageResource(0);
                        } else {
                            LottieHelper.loadAnimation(itemAnimation, IntroFragment.introAnimationFile(image), IntroFragment.introAnimationResource(image));
                        }
                        IntroFragment.this.itemContainer.addView(IntroFragment.this.currentItemView);
                        // Layout params exist only after addView, so the height is set after the
                        // view joins the container.
                        ViewGroup.LayoutParams layoutParams = IntroFragment.this.currentItemView.getLayoutParams();
                        layoutParams.height = itemHeight;
                        IntroFragment.this.currentItemView.setLayoutParams(layoutParams);
                        // The increment comes before the check, so the count includes the item
                        // just added. With 3 items, the third run raises it to 3, stops the chain
                        // and schedules the ready button.
                        IntroFragment.this.currentIndex++;
                        Animation appearAnimation = AnimationUtils.loadAnimation(IntroFragment.this.getContext(), AnimRes.appear);
                        IntroFragment.this.currentItemView.startAnimation(appearAnimation);
                        if (IntroFragment.this.currentIndex < IntroFragment.this.itemCount) {
                            IntroFragment.this.showItem();
                        } else if (IntroFragment.this.readyButton != null) {
                            IntroFragment.this.readyButton.postDelayed(new ReadyButtonAnimator(IntroFragment.this), 1000);
                        }
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        final Activity activity = getActivity();
        ((IDnowActivity) activity).connectionListener = new ConnectionListener() {
            @Override
            public void onConnected() {
                // Re-enabling waits one second and then checks readyButton again, since the view
                // may be destroyed in the meantime.
                if (IntroFragment.this.readyButton != null) {
                    IntroFragment.this.readyButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (IntroFragment.this.readyButton != null) {
                                IntroFragment.this.readyButton.setEnabled(true);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onDisconnected() {
                // The error dialog appears only while the button exists, so a disconnect after
                // onDestroyView is silent.
                if (IntroFragment.this.readyButton != null) {
                    IntroFragment.this.readyButton.setEnabled(false);
                    ((IDnowActivity) activity).showErrorDialog(activity.getString(StringIds.connectionLostMessage));
                }
            }
        };
        // The timed event started here ends in onDestroy.
        Analytics.logEvent("Introduction screen shown");
        Analytics.startTimedEvent("TS_Introduction Screen");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutIds.introFragment, viewGroup, false);
        this.itemContainer = view.findViewById(ResourceIds.introItemContainer);
        this.contentView = view.findViewById(ResourceIds.introContent);
        // showItem needs the content height, which is unknown until layout, so the item sequence
        // starts from the layout listener rather than here.
        this.contentView.addOnLayoutChangeListener(new IntroLayoutListener(this));
        TextView headerText = view.findViewById(ResourceIds.introHeader);
        headerText.setText(Localization.getLocalizedName("idnow.platform.intro.header"));
        IDnowCommonUtils.applyTypeface(getContext(), headerText, "regular");
        LottieAnimationView closeAnimation = view.findViewById(ResourceIds.introCloseButton);
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", RawResources.closeAnimation);
        // Recolors the disabledState layer of the close animation with the theme's gray.
        LottieHelper.applyColorFilter(closeAnimation, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.GRAY_1));
        closeAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));
        this.readyButton = view.findViewById(ResourceIds.introReadyButton);
        this.readyButton.setText(Localization.getLocalizedName("idnow.platform.intro.button.ready"));
        closeAnimation.setOnClickListener(new IntroCancelListener(this));
        this.readyButton.setOnClickListener(new IntroReadyListener(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.endTimedEvent("TS_Introduction Screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets pending delayed runs detect the destroyed view and
        // stops showItem from scheduling more.
        this.readyButton = null;
        this.currentItemView = null;
        this.itemContainer = null;
        this.contentView = null;
    }
}
