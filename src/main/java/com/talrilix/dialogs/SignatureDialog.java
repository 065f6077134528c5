/*
 * Lets the user draw a signature on a PaintView and keeps the result as a Bitmap in the static
 * field sign, which getSign returns. The canvas starts from the bitmap given to the constructor.
 * Clear swaps in a blank canvas, preview and done copy the drawn view into sign, and done then
 * closes the dialog.
 */
package com.talrilix.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrilix.R;
import com.talrilix.views.PaintView;

public class SignatureDialog extends ComaxDialog implements DialogInterface.OnShowListener{

	private LinearLayout			paintHolder		= null;
	private Button					submit			= null;
	private Button					clear			= null;
	private Button					generatePreview	= null;
	private PaintView				signature		= null;
	private ImageView				preview			= null;
	/**
	 * Static, so all instances share it, and each new dialog overwrites it with its origin bitmap.
	 */
	public static Bitmap			sign			= null;
	
	
	
	public SignatureDialog(Context context ,Bitmap origin)
	{
		super(context, R.layout.signature_dialog);
		super.setLeftTopMargins(120, 54);
		sign				= origin;
		paintHolder			= (LinearLayout) findViewById(R.id.paint_holder_2);
		clear				= (Button) findViewById(R.id.clear_2);
		generatePreview		= (Button) findViewById(R.id.generate_preview);
		submit				= (Button) findViewById(R.id.done);
		preview				= (ImageView) findViewById(R.id.preview_2);
		signature			= new PaintView(getContext(), null , sign);
		signature.setBackgroundColor(0xFFFFFFFF);
		paintHolder.addView(signature);
		clear.setOnClickListener(this);
		submit.setOnClickListener(this);
		generatePreview.setOnClickListener(this);
		this.setOnShowListener(this);
	}
	
	public Bitmap getSign()
	{
		 return sign;
	}
	
	@Override
	public void onShow(DialogInterface dialogInterface)
	{
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		// The signature_dialog_view case sets sign to null before closing, so getSign then returns
		// null.
		switch(v.getId())
		{
			case R.id.signature_dialog_view:
				sign 					= null;
				this.dismiss();
				break;
			case R.id.clear_2:
				paintHolder.removeAllViews();
				// A null origin gives an empty white canvas; the old view is removed first so only
				// one canvas stays in the holder.
				signature			= new PaintView(getContext(), null , null);
				signature.setBackgroundColor(0xFFFFFFFF);
				paintHolder.addView(signature);
				break;
			case R.id.generate_preview:
				signature.setDrawingCacheEnabled(true);
				sign 					= signature.getDrawingCache();
				// The drawing cache bitmap belongs to the view and is released when the cache is
				// disabled two lines later, so a copy is kept instead.
				sign					= sign.copy(sign.getConfig() , sign.isMutable());
				preview.invalidate();
				preview.setImageBitmap(sign);
				signature.setDrawingCacheEnabled(false);
				break;
			case R.id.done:
				signature.setDrawingCacheEnabled(true);
				sign 					= signature.getDrawingCache();
				sign					= sign.copy(sign.getConfig() , sign.isMutable());
				signature.setDrawingCacheEnabled(false);
				this.dismiss();
				break;
		}
		super.onClick(v);
	}



	

}
