/*
 * Tints the "normalState" layers of a Lottie animation to act as an image button. enabled defaults
 * to false, so the touch tint works only after enable() or reset(). While enabled, a touch-down
 * applies the pressed tint and a touch-up clears it. disable() fixes the disabled tint and turns
 * off clicking, and enable() clears the tint and turns clicking back on.
 */
package de.valvidex.core.ui.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.ui.ThemeColors;

public class IDnowLottieImageButton extends LottieAnimationView {
	private boolean enabled;

	public IDnowLottieImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOnTouchListener(new View.OnTouchListener(){
	        @Override public final boolean onTouch(View v, MotionEvent event){

	            // Touch events still arrive while disabled, but they cause no colour change, so
	            // the disabled tint stays.
	            if(enabled) {
	                // change color
	                if(event.getAction() == MotionEvent.ACTION_DOWN){
	                    addValueCallback(new KeyPath("normalState", "**"),
	                        LottieProperty.COLOR_FILTER,
	                        new PressedFilterCallback(IDnowLottieImageButton.this));
	                } else if(event.getAction() == MotionEvent.ACTION_UP){
	                    resetNormalStateFilter();
	                }
	            }

	            // Returning false leaves the event unconsumed, so the view's normal click handling
	            // still runs.
	            return false;
	        }
	    });

		// Starts with no filter on the normal layers.
		resetNormalStateFilter();
	}

	public final void disable() {
		enabled = false;

		setClickable(false);

		// Registering a new callback on the same key path and property replaces the pressed or
		// cleared filter.
		addValueCallback(new KeyPath("normalState", "**"),
		    LottieProperty.COLOR_FILTER,
		    new SimpleLottieValueCallback() {
		        @Override
		        public Object getValue(LottieFrameInfo frameInfo) {
		            // SRC_ATOP keeps each layer's alpha and replaces its colour, so shapes keep
		            // their outline but turn the disabled colour.
		            return new PorterDuffColorFilter(
		                    ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED),
		                    PorterDuff.Mode.SRC_ATOP);
		        }
		    });
	}

	public final void enable() {
		enabled = true;

		setClickable(true);

		resetNormalStateFilter();
	}

	/**
	 * After a failed capture the button is usable again, with no tint.
	 */
	public final void reset() {
		enable();
	}

	private void resetNormalStateFilter() {
		addValueCallback(new KeyPath("normalState", "**"),
			    LottieProperty.COLOR_FILTER,
			    new SimpleLottieValueCallback() {
		    		// Returning null means no colour filter, so the layers show their own colours.
		    		@Override public Object getValue(LottieFrameInfo frameInfo) {return null; }
			    });
	}
	
}
