/*
 * Copies drawable ids from R.drawable. Each field is an int id, not a Drawable, and must be
 * resolved through the resources or passed to setImageResource. Most names are the file names in
 * camel case, while some keep the files' snake case. They cover button, flag, face frame, liveness
 * arrow and document side images.
 */
package de.valvidex.render;

/**
 * Drawable resources.
 */
public final class DrawableIds {
    public static final int buttonBackground = R.drawable.button_background;
    public static final int countryFlag = R.drawable.country_flag;
    public static final int faceTecCancel = R.drawable.face_tec_cancel;
    public static final int face_frame = R.drawable.face_frame;
    public static final int face_frame_success = R.drawable.face_frame_success;
    public static final int feedbackIcon = R.drawable.feedback_icon;
    public static final int flagDisabled = R.drawable.flag_disabled;
    public static final int flagEnabled = R.drawable.flag_enabled;
    public static final int groupCollapsed = R.drawable.group_collapsed;
    public static final int groupExpanded = R.drawable.group_expanded;
    public static final int liveness_arrow_left = R.drawable.liveness_arrow_left;
    public static final int liveness_arrow_right = R.drawable.liveness_arrow_right;
    public static final int user_feedback_placeholder = R.drawable.user_feedback_placeholder;
    public static final int wrong_side_back = R.drawable.wrong_side_back;
    public static final int wrong_side_front = R.drawable.wrong_side_front;
}
