package com.talrilix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilix.R;

public class ArticleFragment extends Fragment{

	public static final String ARG_POSITION = "position";
	/**
	 * -1 means no article has been selected yet.
	 */
	private int mCurrentPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(savedInstanceState != null){
			// Restore the current article selection during orientation changes
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
		
	    return inflater.inflate(R.layout.fragment_article_view, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	    outState.putInt(ARG_POSITION, mCurrentPosition);
	}
	
	@Override
	public void onStart() {
		
	    super.onStart();
	    
	    // During starting activity, we set the text view to show the selected article
	    
	    // Get the arguments passed to the fragment
	    Bundle args = getArguments();
	    // Arguments take priority over the position restored from saved state.
	    if(args != null){
			// Set article based on argument passed in
	    	updateArticleView(args.getInt(ARG_POSITION));
		}

	    else if(mCurrentPosition != -1){
	    	// Set article based on saved instance state defined during onCreateView
	    	updateArticleView(mCurrentPosition);
	    }
	}
	
	/**
	 * position must be a valid index into Ipsum.Articles. The text view is looked up in the host
	 * activity, not in this fragment's own view. The position is stored so onSaveInstanceState can
	 * keep it across rotation.
	 */
	public void updateArticleView(int position){
		
	    TextView article = (TextView)getActivity().findViewById(R.id.article);
	    article.setText(Ipsum.Articles[position]);
	    mCurrentPosition = position;
	}
}
