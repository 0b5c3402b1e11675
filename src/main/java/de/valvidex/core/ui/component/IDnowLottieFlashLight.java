/*
 * Shows a flashlight toggle as a Lottie animation. A click flips between turnOn and turnOff, tints
 * every layer white, then notifies the listener. turnOn hides the "disabledState" layers by
 * forcing their opacity to 0. turnOff clears that override, so those layers show with their
 * animated opacity again.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import de.valvidex.core.util.Localization;

public class IDnowLottieFlashLight extends LottieAnimationView {
	public interface OnFlashLightClickListener {

		void onFlashLightClick();

	}

	public boolean flashlightOn;
	private OnFlashLightClickListener listener;
	public boolean ready;

	public IDnowLottieFlashLight(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// Starts in the off state, with the off content description.
		turnOff();

		ready = true;

		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				if (flashlightOn) {
					turnOff();
				} else {
					turnOn();
				}

				// The "**" key path matches every layer. The white filter is added again on each
				// click, after the state change.
				addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
						new WhiteFilterCallback(IDnowLottieFlashLight.this));

				// The listener is called without a null check, so setFlashLightOnClick must run
				// before the first click.
				listener.onFlashLightClick();
			}
		});
	}

	public final void turnOn() {
		flashlightOn = true;

		addValueCallback(new KeyPath("disabledState", "**"), LottieProperty.OPACITY,
				new LottieValueCallback<>(Integer.valueOf(0)));

		setClickable(true);
		setContentDescription(Localization.getLocalizedName("idnow.platform.label.flashlight.on"));
	}

	public final void turnOff() {
		flashlightOn = false;

		applyFilter("disabledState");

		setClickable(true);
		setContentDescription(Localization.getLocalizedName("idnow.platform.label.flashlight.off"));
	}

	private void applyFilter(String keyPath) {
		// A null callback removes the opacity override on the matching layers instead of setting
		// one.
		addValueCallback(new KeyPath(keyPath, "**"), LottieProperty.OPACITY, (LottieValueCallback) null);
	}

	public void setFlashLightOnClick(OnFlashLightClickListener listener) {
		this.listener = listener;
	}

}
