/*
 * Provides the common frame for full-screen windows. The constructor inflates R.layout.content
 * with a slide-in animation and keeps its close button, title and container; subclasses place
 * their own layout in the container with addContent. The close button leads to dismiss, which
 * empties the window, pops the fragment stack, resets the menu and drops the context and fragment
 * references.
 */
package com.talrilix.windows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.activities.MainActivity;
import com.talrilix.fragments.MainContentFragment;

public class ComaxBaseWindow extends LinearLayout implements View.OnClickListener {

    protected Context context = null;
    protected MainContentFragment fragment = null;

    private LinearLayout parent;
    private LinearLayout dismiss = null;
    private TextView title = null;
    private LinearLayout content = null;

    public ComaxBaseWindow(Context context, LinearLayout parent, MainContentFragment fragment, boolean hideCloseButton) {
        super(context);

        this.context = context;
        this.fragment = fragment;

        setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.content, null, false);

        layout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        layout.startAnimation(animation);

        addView(layout);

        // These lookups must follow addView, since before it the frame's children are not part of
        // this view.
        dismiss = (LinearLayout) findViewById(R.id.content_button_close);
        title = (TextView) findViewById(R.id.content_title);
        content = (LinearLayout) findViewById(R.id.content_container);

        // With hideCloseButton the button is hidden and gets no listener, so dismiss is reached
        // only by calling it directly.
        if (hideCloseButton)
            dismiss.setVisibility(GONE);
        else
            dismiss.setOnClickListener(this);
    }

    protected final void addContent(View view) {
        content.addView(view);
    }

    /**
     * Requires the context to be MainActivity. Afterwards context and fragment are null, so the
     * window cannot be reused or dismissed a second time.
     */
    public void dismiss() {

        // Focus moves to the title before the views are removed. The window leaves the stack
        // before the menu is reset, so the window that the reset opens stays on screen.
        title.requestFocus();
        removeAllViews();
        fragment.popStack();
        ((MainActivity) context).resetMenu();

        context = null;
        fragment = null;
    }

    /**
     * Subclasses that override onClick must forward unmatched ids here, or the close button stops
     * working.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.content_button_close:
                dismiss();
                break;
            default:
        }
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

}
