/*
 * Turns a Button into a cycling selector: each allowed tap advances an index through a string
 * array, shows the title at that index and reports it to an optional OnToggleButtonListener. Taps
 * are gated by UniRequest.SwHasum_AllItems, while performToggleButtonClick advances without that
 * check.
 */
package com.talrilix.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talrilix.R;
import com.talrilix.utils.FancyToast;
import com.talrilix.utils.UniRequest;

class ButtonTitleAdapter {

    private int position;
    private String[] textDataSource;
    private Button button;
    private OnToggleButtonListener toggleListener;
    /**
     *  A position past the end of textDataSource falls back to 0.
     */
    public ButtonTitleAdapter(Button button, int position, String[] textDataSource){

        if(position >= textDataSource.length)
            position = 0;

        this.position =  position;
        this.textDataSource = textDataSource;
        this.button =  button;
        this.button.setText(this.textDataSource[this.position]);
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // A null flag ignores the tap, 1 shows a warning toast, and any other value
                // advances the title.
                if (UniRequest.SwHasum_AllItems!= null){
                    if (UniRequest.SwHasum_AllItems == 1){
                        FancyToast.makeText(com.talrilix.ComaxApplication.getInstance().getApplicationContext(), com.talrilix.ComaxApplication.getInstance().getApplicationContext().getResources().getString(R.string.system_not_in_hasum_)
                                , Toast.LENGTH_SHORT, FancyToast.WARNING, false).show();
                    }else{
                        performToggleButtonClick();
                    }
                }
            }
        });
    }

    public void performToggleButtonClick(){
        // Wraps to the start: with three titles, position 2 becomes 0.
        this.position = (this.position + 1) % this.textDataSource.length;
        this.button.setText(this.textDataSource[this.position]);
        // The listener is called after the new title is already shown.
        if(toggleListener != null){
            toggleListener.onToggleButton(this,button, position);
        }
    }

    public void setOnToggleButtonListener(OnToggleButtonListener listener){
        this.toggleListener = listener;
    }
}
