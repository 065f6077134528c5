/*
 * Builds toasts from a custom inflated layout whose background and icon are chosen by an integer
 * type code. Both makeText overloads inflate the same layout, set the message and duration, choose
 * a background drawable by type and attach the view. They differ in where the icon comes from and
 * in whether a close image is shown. The factories return plain Toast instances that the caller
 * must show(); the FancyToast constructor only delegates to Toast.
 */
package com.talrilix.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.R;

public class FancyToast extends Toast {
    /**
     * makeText compares type with the literals 1 to 6, not with these fields, so these fields have
     * to keep their values.
     */
    public static int SUCCESS = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int INFO = 4;
    public static int DEFAULT = 5;
    public static int CONFUSING = 6;

    public FancyToast(Context context) {
        super(context);
    }

    /**
     * Uses the caller's icon resource for every type except 5, which hides the icon instead; a
     * type outside 1 to 6 leaves the layout's own background and icon in place.
     */
    public static Toast makeText(Context context, String message, int duration, int type, int icon) {
        Toast customToast = new Toast(context);
        // duration is passed straight to Toast, so it is expected to be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        customToast.setDuration(duration);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With no parent, the root view's layout_* attributes are not applied when it is inflated.
        View layout = inflater.inflate(R.layout.custom_toast_layout, null, false);

        TextView text = (TextView) layout.findViewById(R.id.text_toast);
        LinearLayout toastContainer = (LinearLayout) layout.findViewById(R.id.toast_container);
        ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);

        text.setText(message);

        if (type == 1) {
            toastContainer.setBackgroundResource(R.drawable.success_color);
            toastIcon.setImageResource(icon);
        } else if (type == 2) {
            toastContainer.setBackgroundResource(R.drawable.warning_color);
            toastIcon.setImageResource(icon);
        } else if (type == 3) {
            toastContainer.setBackgroundResource(R.drawable.error_color);
            toastIcon.setImageResource(icon);
        } else if (type == 4) {
            toastContainer.setBackgroundResource(R.drawable.info_color);
            toastIcon.setImageResource(icon);
        } else if (type == 5) {
            toastContainer.setBackgroundResource(R.drawable.default_color);
            toastIcon.setVisibility(View.GONE);
        } else if (type == 6) {
            toastContainer.setBackgroundResource(R.drawable.confusing_color);
            toastIcon.setImageResource(icon);
        }

        customToast.setView(layout);

        return customToast;
    }


    /**
     * Uses the same type-to-background mapping, but each type takes a built-in icon; showIcon only
     * shows or hides the close image, and the type icon still appears for every type except 5.
     */
    public static Toast makeText(Context context, String message, int duration, int type, boolean showIcon) {
        Toast customToast = new Toast(context);
        // Apply the requested duration to the toast.
        customToast.setDuration(duration);

        //get inflater service to custom xml layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_toast_layout, null, false);

        TextView text = (TextView) layout.findViewById(R.id.text_toast);
        LinearLayout toastContainer = (LinearLayout) layout.findViewById(R.id.toast_container);
        ImageView toastIcon = (ImageView) layout.findViewById(R.id.toast_icon);
        final ImageView closeToastButton = (ImageView) layout.findViewById(R.id.close_toast);

        text.setText(message);

        // VISIBLE when showIcon is true, GONE when it is false, so the close image takes no space
        // when hidden.
        if (showIcon) {
            closeToastButton.setVisibility(View.VISIBLE);
        } else if (!showIcon) {
            closeToastButton.setVisibility(View.GONE);
        }

        if (type == 1) {
            toastContainer.setBackgroundResource(R.drawable.success_color);
            toastIcon.setImageResource(R.drawable.ic_done);
        } else if (type == 2) {
            toastContainer.setBackgroundResource(R.drawable.warning_color);
            toastIcon.setImageResource(R.drawable.ic_report_problem);
        } else if (type == 3) {
            toastContainer.setBackgroundResource(R.drawable.error_color);
            toastIcon.setImageResource(R.drawable.ic_error);
        } else if (type == 4) {
            toastContainer.setBackgroundResource(R.drawable.info_color);
            toastIcon.setImageResource(R.drawable.ic_info_outline);
        } else if (type == 5) {
            // Type 5 hides the icon and gives a text-only toast.
            toastContainer.setBackgroundResource(R.drawable.default_color);
            toastIcon.setVisibility(View.GONE);
        } else if (type == 6) {
            toastContainer.setBackgroundResource(R.drawable.confusing_color);
            toastIcon.setImageResource(R.drawable.ic_warning);
        }

        customToast.setView(layout);

        return customToast;
    }
}
