/*
 * Copies ids from the generated R.anim class into named fields. enter is reachable as enter,
 * enterAnimation, fragment_enter and slideIn, and exit likewise as exit, exitAnimation,
 * fragment_exit and slideOut.
 */
package de.valvidex.render;

/**
 * View animations of screens, fragments and views. Several names share one animation.
 */
public final class AnimRes {
    public static final int appear = R.anim.appear;
    public static final int enter = R.anim.enter;
    public static final int enterAnimation = R.anim.enter;
    public static final int entryAnimation = R.anim.entry;
    public static final int exit = R.anim.exit;
    public static final int exitAnimation = R.anim.exit;
    public static final int feedbackEnter = R.anim.feedback_enter;
    public static final int feedbackExit = R.anim.feedback_exit;
    public static final int feedback_enter = R.anim.feedback_enter;
    public static final int feedback_exit = R.anim.feedback_exit;
    public static final int fragment_enter = R.anim.enter;
    public static final int fragment_exit = R.anim.exit;
    public static final int slideIn = R.anim.enter;
    public static final int slideOut = R.anim.exit;
}
