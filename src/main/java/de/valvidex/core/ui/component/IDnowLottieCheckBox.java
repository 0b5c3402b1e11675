/*
 * Makes a Lottie animation act as a checkbox: a click calls toggle, and setChecked drives the
 * animation. Checking plays the animation at double speed, and the listener hears about it only
 * when the animation ends. Unchecking jumps back to frame progress 0 and tells the listener at
 * once.
 */
package de.valvidex.core.ui.component;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.airbnb.lottie.LottieAnimationView;

public class IDnowLottieCheckBox extends LottieAnimationView implements Animator.AnimatorListener, Checkable {
	private boolean animateChanges = true;
	private boolean checked;
	private OnCheckedChangeListener listener;

	public IDnowLottieCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				toggle();
			}
		});
		setRepeatCount(0);
		setSpeed(2F);
		addAnimatorListener(this);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Reports the checked value held when the animation finishes, not the value held when it
		// started.
		if (listener != null)
			listener.onCheckedChanged(this.checked);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	/**
	 * Checked and unchecked take different paths, so the listener's timing differs: it is delayed
	 * until the animation ends for true and called immediately for false.
	 */
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		if (checked) {
			playAnimation();
		} else {
			setProgress(0F);
			if (listener != null)
				listener.onCheckedChanged(checked);
		}

	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		this.setChecked(!checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}
}
