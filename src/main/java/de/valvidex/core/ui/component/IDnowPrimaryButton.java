/*
 * Styles a filled button whose background tint follows its enabled state. The constructor obtains
 * and recycles the styled attributes, then applyStyle enables the button and sets text, font,
 * background, padding and rounded corners. setEnabled picks the tint: pressed and normal primary
 * colours when enabled, and the disabled colour for both entries when disabled. It also sets
 * clickability to match, then refreshes the drawable state.
 */
package de.valvidex.core.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.valvidex.core.store.FontCache;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DrawableIds;
import de.valvidex.render.StyleableAttrs;

public class IDnowPrimaryButton extends AppCompatButton {

	public IDnowPrimaryButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.buttonAttrs, 0, 0);
		ta.recycle();

		applyStyle(context);
	}

	@SuppressLint("ResourceType")
	private void applyStyle(Context context) {
		// Runs before the background is set, so the tint is applied to whatever background is
		// present at that point. Later calls to setEnabled re-tint the final background.
		setEnabled(true);
		setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_TEXT));
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, ThemeColors.getTextSize(ThemeColors.TextSize.NORMAL));
		setAllCaps(false);

		setTypeface(FontCache.loadTypeface(context, "regular"));

		setBackgroundResource(DrawableIds.buttonBackground);
		setPadding(IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4),
				IDnowCommonUtils.dpToPx(context, 10), IDnowCommonUtils.dpToPx(context, 4));

		// Rounds the corners of the background's states after the background resource is in place.
		IDnowCommonUtils.applyRoundedCornersStateList(context, this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			// The first matching entry wins. A pressed button uses PRIMARY_BUTTON_PRESSED, and any
			// other enabled button uses PRIMARY_BUTTON.
			IDnowCommonUtils.setButtonTint(this,
					new ColorStateList(createStateList(),
							new int[] { ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_PRESSED),
									ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON) }));

			setClickable(true);
		} else {
			IDnowCommonUtils.setButtonTint(this, new ColorStateList(createStateList(),
					new int[] { ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED),
							ThemeColors.getColor(ThemeColors.ColorRole.BUTTON_DISABLED) }));

			setClickable(false);
		}
		refreshDrawableState();
	}

	/**
	 * Pressed is listed before enabled because a pressed button also carries the enabled state.
	 */
	private static int[][] createStateList() {
		return new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled } };

	}
}
