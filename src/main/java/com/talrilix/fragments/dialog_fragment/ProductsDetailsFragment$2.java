/*
 * Touch listener that records where a touch starts and ends and turns a horizontal swipe into a
 * click on prev or next. It returns false for every event, so the touch is never consumed and the
 * view still handles it.
 */
package com.talrilix.fragments.dialog_fragment;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class ProductsDetailsFragment$2 implements View.OnTouchListener
{
    private ProductsDetailsFragment this$0;

    ProductsDetailsFragment$2(final ProductsDetailsFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Action 0 is ACTION_DOWN; the start point is kept in the fragment's x1 and y1 for the
            // release check.
            case 0: {
                this.this$0.x1 = motionEvent.getX();
                this.this$0.y1 = motionEvent.getY();
                break;
            }
            // ACTION_UP compares the start and end positions. Only a mostly horizontal move beyond
            // the touch slop counts as a swipe.
            case 1: {
                this.this$0.x2 = motionEvent.getX();
                this.this$0.y2 = motionEvent.getY();
                // access$400 is called with true on every release, whether or not the move was a
                // swipe.
                ProductsDetailsFragment.access$400(this.this$0, true);
                // horizontal swipe moves to the previous or next product
                final float dx = this.this$0.x2 - this.this$0.x1;
                // Example: with a touch slop of 24 px, moving from x 100 to 300 with a vertical
                // change of 40 is a swipe; 100 to 110 is not.
                final boolean swipe = Math.abs(dx) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(this.this$0.y2 - this.this$0.y1);
                // A finger moving right clicks prev, moving left clicks next; a swipe needs a
                // nonzero dx, so at most one branch runs.
                if (swipe && this.this$0.x1 < this.this$0.x2) {
                    ProductsDetailsFragment.access$700(this.this$0, true);
                    this.this$0.prev.performClick();
                }
                if (swipe && this.this$0.x1 > this.this$0.x2) {
                    ProductsDetailsFragment.access$700(this.this$0, true);
                    this.this$0.next.performClick();
                    break;
                }
                break;
            }
        }
        return false;
    }
}
