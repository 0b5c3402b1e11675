/*
 * Runs the introduction screen. Once the content area has its first non-zero height,
 * IntroLayoutChangeListener fills visibleItems and calls showNextItem, which adds one step row per
 * second, each a quarter of the content height tall, and then reveals the continue button a second
 * after the last step. The continue button starts the ident session, the close button opens the
 * cancel sheet, and a full-screen touch layer swallows other taps. The host activity's connection
 * listener disables the continue button and shows an error when the connection drops, and
 * re-enables the button one second after it returns. A timed analytics event runs from
 * onActivityCreated to onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringIds;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment2 extends Fragment {

    /**
     * Number of steps to show, set from visibleItems by the layout listener and compared with
     * currentIndex to decide when the chain of steps ends.
     */
    int itemCount;
    /**
     * Replaced wholesale by the layout listener with the session's intro items; only visibleItems
     * decides what is shown.
     */
    List<IDnowIntroItemData> allItems = new ArrayList<>();
    /**
     * Steps in display order, filled by the layout listener; currentIndex indexes into this list.
     */
    List<IDnowIntroItemData> visibleItems = new ArrayList<>();
    int currentIndex = 0;
    private IDnowIntroItemData currentItem;
    private LinearLayout introContainer;
    /**
     * Package-visible so that IntroButtonRunnable can animate and reveal it.
     */
    Button continueButton;
    private View contentView;

    public static void show(BaseActivity activity) {
        FragmentNavigator.showFragment(activity, IntroFragment2.class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity hostActivity = getActivity();
        ((IDnowActivity)hostActivity).connectionListener = new ConnectionListener() {

            @Override
            public void onDisconnected() {
                // The null checks cover connection callbacks that arrive before onCreateView has
                // assigned the button.
                if (continueButton != null) {
                    continueButton.setEnabled(false);
                    ((IDnowActivity)hostActivity).showErrorDialog(hostActivity.getString(StringIds.noConnectionMessage));
                }
            }

            @Override
            public void onConnected() {
                if (continueButton != null) {
                    // re-enable the button after a short delay
                    continueButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (continueButton != null) {
                                continueButton.setEnabled(true);
                            }
                        }
                    }, 1000);
                }
            }
        };

        Analytics.logEvent("Introduction screen shown");
        // Paired with endTimedEvent in onDestroy, so the measured span runs until the fragment is
        // destroyed.
        Analytics.startTimedEvent("TS_Introduction Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // returned view
        View view = inflater.inflate(LayoutIds.fragmentIntro, container, false);

        // touch protection layout
        RelativeLayout layoutTouchProtection = view.findViewById(ResourceIds.introTouchProtection);

        introContainer = view.findViewById(ResourceIds.introStepContainer);
        contentView = view.findViewById(ResourceIds.introContent);
        // Step rows are sized from the content height, which is zero before layout, so building
        // the steps waits for the first layout that has a real height.
        contentView.addOnLayoutChangeListener(new IntroLayoutChangeListener(this));

        TextView introHeaderText = view.findViewById(ResourceIds.introHeader);
        introHeaderText.setText(Localization.lookup("idnow.platform.qes.contract.intro.header", "Get ready"));
        IDnowCommonUtils.applyTypeface(getContext(), introHeaderText, "medium");

        LottieAnimationView closeAnimation = view.findViewById(ResourceIds.closeButton);
        LottieHelper.loadAnimation(closeAnimation, "animation_close.json", RawResources.animationClose);
        LottieHelper.applyColorFilter(closeAnimation, "disabledState", ThemeColors.getColor(ThemeColors.ColorRole.GRAY_1));
        closeAnimation.setContentDescription(Localization.getLocalizedName("idnow.platform.label.close"));

        continueButton = view.findViewById(ResourceIds.introContinueButton);
        continueButton.setText(Localization.lookup("idnow.platform.qes.contract.intro.continueButton", "Continue"));

        // The listener does nothing, but setting it makes the layer clickable, so it consumes taps
        // instead of passing them to the views beneath.
        layoutTouchProtection.setOnClickListener(new IntroEmptyClickListener(this));
        closeAnimation.setOnClickListener(new IntroCancelClickListener(this));
        continueButton.setOnClickListener(new IntroReadyClickListener(this));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics.endTimedEvent("TS_Introduction Screen");
    }

    /**
     * Each call schedules one step a second later, and that runnable makes the next call itself,
     * so steps appear one per second until currentIndex reaches itemCount. With three steps, rows
     * appear at about 1, 2 and 3 seconds, and the button is revealed about a second after the
     * third row.
     */
    final void showNextItem() {
        // add small delay before showing next step
        introContainer.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The delayed runnable can fire after the fragment has left its activity or lost
                // its view. Returning here also ends the chain, because no further step is
                // scheduled.
                if (getActivity() == null || getView() == null) {
                    return;
                }

                int contentHeight = contentView.getHeight();
                // Each row gets a quarter of the content height by integer division. For example,
                // 1000 px gives 250 px rows, and 1003 px also gives 250 px.
                int stepHeight = contentHeight / 4;

                // Inflated against the container but not attached to it, so the row receives
                // layout params of the container's type, which are adjusted after addView.
                ConstraintLayout introItemView = (ConstraintLayout) getLayoutInflater().inflate(LayoutIds.itemIntroStep, introContainer, false);

                TextView introText = introItemView.findViewById(ResourceIds.introStepLabel);
                TextView introStepInfo = introItemView.findViewById(ResourceIds.introStepTitle);
                introText.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY));
                introStepInfo.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.BLACK));
                IDnowCommonUtils.applyTypeface(getContext(), introText, "regular");
                IDnowCommonUtils.applyTypeface(getContext(), introStepInfo, "regular");

                currentItem = visibleItems.get(currentIndex);
                // Step numbers are one-based, so index 0 shows as "Step 1" with the default label.
                introText.setText(Localization.lookup("idnow.platform.qes.contract.intro.stepLabel", "Step") + " " + (currentIndex + 1));
                introStepInfo.setText(Localization.getLocalizedName(currentItem.getTitle()));

                LottieAnimationView introImage = introItemView.findViewById(ResourceIds.introStepImage);
                String imageName = currentItem.getImage();
                // An empty or null image key clears the image; any other key selects both an asset
                // name and a raw resource id.
                if (TextUtils.isEmpty(imageName)) {
                    introImage.setImageResource(0);
                } else {

                    // Keys not listed here map to an empty name. The bank transfer key appears
                    // only in the id switch below, so it gets a raw id with an empty name.
                    String animationName = "";
                    switch (imageName) {
                        case "idnow.platform.intro.signdoc.imageUrl":
                            animationName = "animation_intro_sign_document.json";
                            break;
                        case "idnow.platform.intro.lighting.imageUrl":
                            animationName = "animation_intro_lighting.json";
                            break;
                        case "idnow.platform.intro.selfie.imageUrl":
                            animationName = "animation_intro_selfie.json";
                            break;
                        case "idnow.platform.intro.iddoc.imageUrl":
                            animationName = "animation_intro_id_doc.json";
                            break;
                        default:
                            animationName = "";
                    }

                    // Unknown keys leave the id at zero.
                    int imageId = 0;
                    switch (imageName) {
                        case "idnow.platform.intro.iddoc.imageUrl":
                            imageId = RawResources.animationIntroIdDoc;
                            break;
                        case "idnow.platform.intro.lighting.imageUrl":
                            imageId = RawResources.animationIntroLighting;
                            break;
                        case "idnow.platform.intro.signdoc.imageUrl":
                            imageId = RawResources.animationIntroSignDocument;
                            break;
                        case "idnow.platform.intro.selfie.imageUrl":
                            imageId = RawResources.animationIntroSelfie;
                            break;
                        case "idnow.platform.intro.banktransfer.imageUrl":
                            imageId = RawResources.animationIntroBankTransfer;
                            break;
                        default:
                            imageId = 0;
                    }

                    LottieHelper.loadAnimation(introImage, animationName, imageId);
                }

                // add added step intro view to container
                introContainer.addView(introItemView);

                // Overrides the row's height from the layout with the computed quarter height.
                ViewGroup.LayoutParams layoutParams = introItemView.getLayoutParams();
                layoutParams.height = stepHeight;
                introItemView.setLayoutParams(layoutParams);

                // Incremented after the row is built, so the row uses the old index and the check
                // below sees how many rows are already shown.
                currentIndex++;

                // do entry animation
                Animation animation = AnimationUtils.loadAnimation(getContext(), AnimRes.entryAnimation);
                introItemView.startAnimation(animation);

                // For example, with itemCount 3, currentIndex is 3 after the third row, so the
                // chain stops and the button runnable is posted instead.
                if (currentIndex < itemCount) {
                    // show next step
                    showNextItem();
                } else {

                    // if all steps are shown, show button
                    continueButton.postDelayed(new IntroButtonRunnable(IntroFragment2.this), 1000);
                }
            }
        }, 1000);
    }

    public static void hide(BaseActivity activity) {
        FragmentNavigator.removeFragment(activity, IntroFragment2.class);
    }
}
