/*
 * Every instance shares the static sign, so getSign returns the latest submit or cancel of any
 * instance, not only this one. The pad is a PaintView built in code inside paintHolder rather than
 * in the layout, so clear can swap it. Set the listener before submit.
 */
package com.talrilix.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.views.PaintView;

/**
 * Signature pad. Submit captures the drawing into the static sign, tells the listener and closes;
 * cancel closes without a signature. Back and outside touches do not close it.
 */
public class ComaxSignatureDialog extends DialogFragment implements View.OnClickListener {

	private LinearLayout paintHolder = null;
	private Button submit = null;
	private Button clear = null;
	private Button cancel = null;
	private PaintView signature = null;
	private Listener mListener = null;
	/**
	 * Static, like SignatureDialog.sign, so the last result outlives the dialog.
	 */
	public static Bitmap sign = null;

	public interface Listener {
		void onButtonClicked();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.dialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_comax_signature, container, false);
		paintHolder = (LinearLayout) view.findViewById(R.id.comax_signature_paint_holder);
		clear = (Button) view.findViewById(R.id.comax_signature_clear);
		submit = (Button) view.findViewById(R.id.comax_signature_submit);
		cancel = (Button) view.findViewById(R.id.comax_signature_cancel);

		// The white background is drawn into the drawing cache, so the captured bitmap has a white
		// ground, not a transparent one.
		signature = new PaintView(getActivity(), null, null);
		signature.setBackgroundColor(0xFFFFFFFF);
		paintHolder.addView(signature);

		clear.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return view;
	}

	public Bitmap getSign() {
		return sign;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comax_signature_clear:
			// Clear swaps in a new empty PaintView.
			paintHolder.removeAllViews();
			signature = new PaintView(getActivity(), null, null);
			signature.setBackgroundColor(0xFFFFFFFF);
			paintHolder.addView(signature);
			break;
		case R.id.comax_signature_submit:
			// The drawing cache is owned by the view and is freed when caching is turned off, so
			// the bitmap is copied before caching is disabled.
			signature.setDrawingCacheEnabled(true);
			sign = signature.getDrawingCache();
			sign = sign.copy(sign.getConfig(), sign.isMutable());
			signature.setDrawingCacheEnabled(false);
			// The listener runs before dismiss, with sign already set, so it can read the new
			// signature.
			if (mListener != null)
				mListener.onButtonClicked();
			dismiss();
			break;
		case R.id.comax_signature_cancel:
			// Clearing the static keeps a signature from an earlier submit from being read as this
			// one's result.
			sign = null;
			dismiss();
			break;
		}
	}
}
