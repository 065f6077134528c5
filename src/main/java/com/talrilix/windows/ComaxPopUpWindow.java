/*
 * Shows a popup sized close to the full screen whose content view is the given anchor. The close
 * button, title and container are found inside that view, and the layout named by resourceId is
 * inflated into the container. The close button only calls fragment.popStack(), and setTitle
 * writes into the title view found there.
 */
package com.talrilix.windows;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.fragments.MainContentFragment;

public class ComaxPopUpWindow extends PopupWindow implements View.OnClickListener {

    private Context context = null;
    private MainContentFragment fragment = null;

    private View dismiss = null;
    private TextView title = null;
    private LinearLayout content = null;

    public ComaxPopUpWindow(Context context, View anchor, MainContentFragment fragment, int resourceId) {
        // super(anchor) makes the anchor view the popup's content, which is why the ids below are
        // looked up in it.
        super(anchor);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Example: a 1080 by 1920 display gives a popup 1000 wide and 1910 high.
        setHeight(height - 10);
        setWidth(width - 80);
        setAnimationStyle(R.style.popupAnimation);

        this.context = context;
        this.fragment = fragment;

        dismiss = anchor.findViewById(R.id.popup_button_close);
        title = (TextView) anchor.findViewById(R.id.popup_title);
        content = (LinearLayout) anchor.findViewById(R.id.popup_container);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(layout);

        dismiss.setOnClickListener(this);

        // A background drawable is set so the outside-touchable setting can take effect. Focusable
        // lets fields inside receive keyboard input, and the soft input mode pans the window and
        // keeps the keyboard hidden when it opens.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Appends another inflated layout to the container rather than replacing what is already
     * there.
     */
    private void setContentView(int resourceId) {

        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(resourceId, null, false);

        layout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(layout);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.popup_button_close:
                fragment.popStack();
                break;
            default:
        }
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

}
