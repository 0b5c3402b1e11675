/*
 * Resolves UI colors by role and fixed text sizes for the rest of the UI. A static block fills an
 * ARGB default for every role, the fallback relations between roles and the three text sizes.
 * applyCustomColors builds an override map from the defaults and from a value set's string map
 * whose keys name roles. It then derives a darker primary and copies fallback colors into roles
 * the value set left unset. getColor reads the defaults until the first apply, and the override
 * map afterwards.
 */
package de.valvidex.core.ui;

import static de.valvidex.core.ui.ThemeColors.ColorRole.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ThemeColors {

    /**
     * Null until applyCustomColors runs; from then on getColor reads only this map.
     */
    private static HashMap<ColorRole, Integer> overrideColors;
    private static HashMap<ColorRole, Integer> defaultColors = new HashMap<>();
    /**
     * A role mapped to the role whose resolved color it copies when the value set gives it no
     * parseable entry.
     */
    private static HashMap<ColorRole, ColorRole> fallbackRoles = new HashMap<>();
    /**
     * Roles still without an accepted custom value during one applyCustomColors call.
     */
    private static List<ColorRole> pendingRoles;
    private static HashMap<TextSize, Integer> textSizes = new HashMap<>();

    /**
     * Each constant's key is the value-set key it answers to; most are long names and some are
     * short dot-prefixed names.
     */
    public enum ColorRole {

        PRIMARY("public.idnow.platform.customColors.primaryColor"),
        SECONDARY("public.idnow.platform.customColors.secondaryColor"),
        TERTIARY("public.idnow.platform.customColors.tertiaryColor"),
        ACCENT(".accent"),
        GRAY_1("public.idnow.platform.customColors.primaryGray"),
        GRAY_2(".grey.2"),
        GRAY_3(".grey.3"),
        TEXT("public.idnow.platform.customColors.textColor"),
        TEXT_1("public.idnow.platform.customColors.textColor1"),
        WHITE(".white"),
        BLACK(".black"),
        GREEN(".green"),
        BUTTON_DISABLE(".button.disable"),
        PRIMARY_DARK(".primary.dark"),
        ERROR(".error"),
        WARRNING(".warning"),
        BUTTON_GREY(".buttonGrey"),
        PRIMARY_HEADER("public.idnow.platform.customColors.primaryHeaderColor"),
        PRIMARY_BUTTON("public.idnow.platform.customColors.primaryButtonColor"),
        PRIMARY_BUTTON_TEXT("public.idnow.platform.customColors.primaryButtonTextColor"),
        PRIMARY_BUTTON_PRESSED("public.idnow.platform.customColors.primaryButtonPressedColor"),
        OUTLINE_FRAMES("public.idnow.platform.customColors.outlineFramesColor"),
        OUTERFILL_FRAMES("public.idnow.platform.customColors.outerfillFramesColor"),
        PRIMARY_TRACKING("public.idnow.platform.customColors.primaryTrackingColor"),
        PRIMARY_ILLUSTRATIONS("public.idnow.platform.customColors.primaryIllustrationsColor"),
        SECONDARY_BUTTON_OUTLINE("public.idnow.platform.customColors.secondaryButtonOutlineColor"),
        SECONDARY_BUTTON("public.idnow.platform.customColors.secondaryButtonColor"),
        SECONDARY_BUTTON_TEXT("public.idnow.platform.customColors.secondaryButtonTextColor"),
        BUTTON_DISABLED("public.idnow.platform.customColors.buttonDisabledColor"),
        CONFIRMATION("public.idnow.platform.customColors.confirmationColor"),
        CHECKBOX_SELECTED("public.idnow.platform.customColors.checkboxSelected"),
        IDCARD_BORDER_NORMAL("public.idnow.platform.customColors.idcard.border.normal"),
        MANUAL_CAPTURE_NOMAL("public.idnow.platform.customColors.capture.normal"),
        USER_FEEDBACK_WARNING_BACKGROUND("public.idnow.platform.customColors.warningbackground"),
        ERROR_TEXT_COLOR("public.idnow.platform.customColors.textColorError"),
        INFO_TEXT_COLOR("public.idnow.platform.customColors.textColorInfo"),
        WARNING_TEXT_COLOR("public.idnow.platform.customColors.textColorWarning"),
        SUCCESS_COLOR("public.idnow.platform.customColors.successColor"),;

        private String key;

        ColorRole(String pKey) {
            key = pKey;
        }

        /**
         * Linear search with a case-insensitive whole-key comparison; an unknown key returns null,
         * and applyCustomColors then ignores that entry.
         */
        static ColorRole fromKey(String pKey) {
            for (ColorRole role : ColorRole.values()) {
                if (role.key.equalsIgnoreCase(pKey)) {
                    return role;
                }
            }
            return null;
        }
    }

    /**
     * These are opaque ARGB values, except outerFillFramesColor, whose alpha is 0x26.
     */
    private static final Integer brandColor = 0xFFFF6B40;
    private static final Integer secondaryColor = 0xFFFFB43C;
    private static final Integer tertiaryColor = 0xFF141E73;
    private static final Integer accentColor = 0xFF41C3CD;
    private static final Integer grayOneColor = 0xFF5F5F5F;
    private static final Integer grayTwoColor = 0xFFB9B9B9;
    private static final Integer grayThreeColor = 0xFFEBEBEB;
    private static final Integer textColor = 0xFF323232;
    private static final Integer textOneColor = 0xFF707070;
    private static final Integer whiteColor = 0xFFFFFFFF;
    private static final Integer blackColor = 0xFF000000;
    private static final Integer disabledColor = grayTwoColor;
    private static final Integer primaryDarkColor = 0xFFB4501E;
    private static final Integer errorColor = 0xFFC74747;
    private static final Integer warningColor = 0xFFEB5F28;
    private static final Integer greenColor = 0xFF28EBCA;
    private static final Integer buttonGreyColor = 0xFF878787;
    private static final Integer confirmationColor = greenColor;
    private static final Integer checkboxSelectedColor = 0xFF6FCD0F;
    private static final Integer fallbackColor = 0xFFAAAAAA;
    private static final Integer manualCaptureColor = 0xFFEAEAEA;
    private static final Integer idCardBorderColor = 0xFFD8D8D8;
    private static final Integer warningBackgroundColor = 0xFFE02020;
    private static final Integer secondaryButtonTextColor = 0xFF737373;
    /**
     * An alpha of 0x26 is 38 of 255, about 15 percent opaque black.
     */
    private static final Integer outerFillFramesColor = 0x26000000;

    static {

        // Every ColorRole constant gets an entry here, so a non-null role always has a default.
        defaultColors.put(PRIMARY, brandColor);
        defaultColors.put(SECONDARY, secondaryColor);
        defaultColors.put(TERTIARY, tertiaryColor);
        defaultColors.put(ACCENT, accentColor);
        defaultColors.put(GRAY_1, grayOneColor);
        defaultColors.put(GRAY_2, grayTwoColor);
        defaultColors.put(GRAY_3, grayThreeColor);
        defaultColors.put(TEXT, textColor);
        defaultColors.put(TEXT_1, textOneColor);
        defaultColors.put(WHITE, whiteColor);
        defaultColors.put(BLACK, blackColor);
        defaultColors.put(GREEN, greenColor);
        defaultColors.put(PRIMARY_DARK, primaryDarkColor);
        defaultColors.put(BUTTON_DISABLE, disabledColor);
        defaultColors.put(WARRNING, warningColor);
        defaultColors.put(ERROR, errorColor);
        defaultColors.put(BUTTON_GREY, buttonGreyColor);
        defaultColors.put(PRIMARY_HEADER, brandColor);
        defaultColors.put(PRIMARY_BUTTON, brandColor);
        defaultColors.put(PRIMARY_BUTTON_TEXT, whiteColor);
        defaultColors.put(PRIMARY_BUTTON_PRESSED, primaryDarkColor);
        defaultColors.put(OUTLINE_FRAMES, brandColor);
        defaultColors.put(OUTERFILL_FRAMES, outerFillFramesColor);
        defaultColors.put(PRIMARY_TRACKING, brandColor);
        defaultColors.put(PRIMARY_ILLUSTRATIONS, brandColor);
        defaultColors.put(SECONDARY_BUTTON_OUTLINE, grayOneColor);
        defaultColors.put(SECONDARY_BUTTON, whiteColor);
        defaultColors.put(SECONDARY_BUTTON_TEXT, secondaryButtonTextColor);
        defaultColors.put(BUTTON_DISABLED, disabledColor);
        defaultColors.put(CONFIRMATION, confirmationColor);
        defaultColors.put(CHECKBOX_SELECTED, checkboxSelectedColor);
        defaultColors.put(MANUAL_CAPTURE_NOMAL, manualCaptureColor);
        defaultColors.put(IDCARD_BORDER_NORMAL, idCardBorderColor);
        defaultColors.put(USER_FEEDBACK_WARNING_BACKGROUND, warningBackgroundColor);
        defaultColors.put(ERROR_TEXT_COLOR, errorColor);
        defaultColors.put(INFO_TEXT_COLOR, textColor);
        defaultColors.put(WARNING_TEXT_COLOR, warningColor);
        defaultColors.put(SUCCESS_COLOR, greenColor);

        // Each fallback target here is either not a key of this map or maps to itself, so
        // resolution is a single step and iteration order does not matter. OUTERFILL_FRAMES maps
        // to itself and so keeps its current value.
        fallbackRoles.put(PRIMARY_HEADER, PRIMARY);
        fallbackRoles.put(PRIMARY_BUTTON, PRIMARY);
        fallbackRoles.put(PRIMARY_BUTTON_TEXT, WHITE);
        fallbackRoles.put(PRIMARY_BUTTON_PRESSED, PRIMARY_DARK);
        fallbackRoles.put(OUTLINE_FRAMES, PRIMARY);
        fallbackRoles.put(OUTERFILL_FRAMES, OUTERFILL_FRAMES);
        fallbackRoles.put(PRIMARY_TRACKING, PRIMARY);
        fallbackRoles.put(PRIMARY_ILLUSTRATIONS, PRIMARY);
        fallbackRoles.put(SECONDARY_BUTTON_OUTLINE, GRAY_1);
        fallbackRoles.put(SECONDARY_BUTTON_TEXT, GRAY_1);
        fallbackRoles.put(BUTTON_DISABLED, BUTTON_DISABLE);

        // getTextSize unboxes these values, and all three constants are present, so any non-null
        // size returns a number.
        textSizes.put(TextSize.SMALL, 16);
        textSizes.put(TextSize.NORMAL, 18);
        textSizes.put(TextSize.LARGE, 20);
    }

    /**
     * Before applyCustomColors runs, every role returns its built-in default. Colors are stored as
     * ARGB and returned unchanged, e.g. the default primary 0xFFFF6B40.
     */
    public static final int getColor(ColorRole pColor) {

        // Overrides start as a full copy of the defaults, so fallbackColor is reached only for a
        // null role.
        HashMap<ColorRole, Integer> colors = overrideColors == null ? defaultColors : overrideColors;
        return colors.get(pColor) != null ? colors.get(pColor) : fallbackColor;
    }

    /**
     * Pressed comes before enabled; a ColorStateList checks states in order, so a matching colors
     * array must list the pressed color first.
     */
    public static final int[][] getColorStateList() {

        return new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_enabled }
        };
    }

    /**
     * Applies the theme's primary color to the status bar of the app.
     *
     * @param pActivity
     *         the activity
     */
    public static final void applyStatusBar(Activity pActivity) {

        Window window = pActivity.getWindow();
        // The status bar color applies only when translucency is cleared and the window draws
        // system bar backgrounds, hence both flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Reads the current PRIMARY, so the custom color appears only if applyCustomColors ran
        // before this call.
        window.setStatusBarColor(getColor(PRIMARY));
    }

    /**
     * Applies colors transferred by valueset.
     *
     * @param pColors
     *         the color definitions from the value set
     */
    public static final void applyCustomColors(Map<String, String> pColors) {

        // Each call starts again from the defaults, so colors from an earlier call do not carry
        // over.
        overrideColors = new HashMap<>();
        overrideColors.putAll(defaultColors);

        // All 38 roles start pending, and a role leaves the list only after its value parses.
        pendingRoles = new ArrayList<>(EnumSet.allOf(ColorRole.class));

        // pColors must not be null, because keySet is called on it directly.
        for (String pColor : pColors.keySet()) {

            ColorRole role = ColorRole.fromKey(pColor);
            if (role != null) {

                String color = pColors.get(pColor);
                // A null value leaves the role pending, so it gets its fallback or keeps its
                // default.
                if (color != null) {

                    try {

                        // parseColor accepts "#RRGGBB", given alpha 0xFF, or "#AARRGGBB"; text it
                        // rejects throws IllegalArgumentException and skips the removal below.
                        putColor(role, Color.parseColor(color.trim()));
                        pendingRoles.remove(role);
                    }
                    catch (IllegalArgumentException pException) {

                        pException.printStackTrace();
                    }
                }
            }
        }

        // Derive primary dark color
        int primaryColor = ThemeColors.getColor(PRIMARY);
        // With the default primary 0xFFFF6B40: r 255 becomes 204, g 107 becomes 85 and b 64
        // becomes 51, each cast down after scaling by 0.8, giving 0xFFCC5533 with alpha kept.
        int a = Color.alpha(primaryColor);
        int r = Color.red(primaryColor);
        int g = Color.green(primaryColor);
        int b = Color.blue(primaryColor);
        // Runs after the value-set loop, so any value-set entry for PRIMARY_DARK is replaced by
        // this derived color.
        putColor(PRIMARY_DARK, Color.argb(a,
                (int)Math.max(r * 0.8f, 0),
                (int)Math.max(g * 0.8f, 0),
                (int)Math.max(b * 0.8f, 0)));

        // Fallbacks run after the derivation, so an unset PRIMARY_BUTTON_PRESSED takes the derived
        // dark color, and PRIMARY_BUTTON copies a custom PRIMARY. Pending roles without a fallback
        // keep their default.
        for (ColorRole role : pendingRoles) {

            if (fallbackRoles.containsKey(role)) {

                ColorRole fallbackRole = fallbackRoles.get(role);
                if (fallbackRole != null) {

                    putColor(role, getColor(fallbackRole));
                }
            }
        }

        // The list serves only the current call.
        pendingRoles.clear();
    }

    /**
     * Writes only to overrideColors, so it works only once applyCustomColors has created that map.
     */
    private static void putColor(ColorRole role, Integer color) {
        if (color != null) {
            overrideColors.put(role, color);
        }
    }

    /**
     * Gets the theme's primary colors (dark and normal).
     *
     * @return array of primary dark and primary colors
     */
    public static final int[] getPrimaryColors() {

        // Index 0 is the dark color; before any apply these are the defaults 0xFFB4501E and
        // 0xFFFF6B40, not a derived pair.
        return new int[] { ThemeColors.getColor(PRIMARY_DARK), ThemeColors.getColor(PRIMARY) };
    }

    /**
     * Gets the global text size.
     *
     * @return the text size
     */
    public static final float getTextSize(TextSize pTextSize) {

        // The stored Integer widens to float, for example NORMAL gives 18.0f; a null argument
        // finds no entry and unboxing throws NullPointerException.
        return textSizes.get(pTextSize);
    }

    /**
     * The Enum TextSize.
     */
    public enum TextSize {
        SMALL,
        NORMAL,
        LARGE
    }

    /**
     * Set paint color.
     */
    public static final void setPaintColor(Paint paint, int pColor) {

        // Red, green and blue are masked and shifted into 0 to 255, for example 0xFFFF6B40 gives
        // 255, 107 and 64.
        paint.setARGB(
                (pColor & 0xFF000000) >> 24,
                (pColor & 0x00FF0000) >> 16,
                (pColor & 0x0000FF00) >> 8,
                pColor & 0x000000FF);
    }
}
