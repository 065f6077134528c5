package com.talrilix.activities.barcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrilix.ComaxApplication;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Barcode reader started with startActivityForResult (request code 1) by the product and catalog
 * screens. The camera and its detector are a device this build has no access to, so the value read
 * is taken from the starting Intent's extra EXTRA_BARCODE_VALUE or, when the Intent has none, from
 * the default shared preference PREF_BARCODE_VALUE. It is returned the way the screens read it:
 * result code CommonStatusCodes.SUCCESS with the Barcode in the extra "Barcode", and the value also
 * stored as ComaxApplication's barcode string, which MainActivity passes on to the open dialog.
 * With no value, the result is CommonStatusCodes.CANCELED and nothing is returned.
 */
public class BarcodeCaptureActivity extends Activity {

	public static final String EXTRA_BARCODE_VALUE = "BarcodeValue";
	public static final String PREF_BARCODE_VALUE = "barcode_scan_value";
	private static final String BARCODE_OBJECT = "Barcode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String value = getIntent().getStringExtra(EXTRA_BARCODE_VALUE);
		if (value == null) {
			value = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_BARCODE_VALUE, null);
		}

		if (value == null) {
			setResult(CommonStatusCodes.CANCELED);
		} else {
			Barcode barcode = new Barcode();
			barcode.rawValue = value;
			barcode.displayValue = value;
			// No camera image, so no corners.
			barcode.cornerPoints = new Point[0];

			ComaxApplication.getInstance().setBarcodeStr(barcode.displayValue);

			Intent data = new Intent();
			data.putExtra(BARCODE_OBJECT, barcode);
			setResult(CommonStatusCodes.SUCCESS, data);
		}
		finish();
	}
}
