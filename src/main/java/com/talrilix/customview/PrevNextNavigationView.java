package com.talrilix.customview;

import android.view.View;
import android.widget.TextView;

import com.talrilix.R;

/**
 * Drives a navigation bar (layout view_prev_next_navigation: previous button, title, next
 * button) found in a screen's layout: shows the title and passes the button clicks to the
 * listener.
 */
public class PrevNextNavigationView {

    public interface OnPrevNextNavigateViewListener {
        void onNextButtonClick(PrevNextNavigationView view);

        void onPrevButtonClick(PrevNextNavigationView view);
    }

    private final View view;
    private final View prevButton;
    private final View nextButton;
    private final TextView title;
    private OnPrevNextNavigateViewListener listener;

    /**
     * view is the bar: the root of view_prev_next_navigation (included under the screen's id).
     */
    public PrevNextNavigationView(View view) {
        this.view = view;
        prevButton = view.findViewById(R.id.prev_next_navigation_prev);
        nextButton = view.findViewById(R.id.prev_next_navigation_next);
        title = (TextView) view.findViewById(R.id.prev_next_navigation_title);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevButtonClick(PrevNextNavigationView.this);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextButtonClick(PrevNextNavigationView.this);
                }
            }
        });
    }

    public void setListener(OnPrevNextNavigateViewListener listener) {
        this.listener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * A hidden button keeps its place, so the title stays where it is.
     */
    public void setPrevNextButtonsVisible(boolean prevVisible, boolean nextVisible) {
        prevButton.setVisibility(prevVisible ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(nextVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setViewBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }
}
