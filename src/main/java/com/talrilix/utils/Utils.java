/*
 * Static helpers for Android screens: network and keyboard handling, null-tolerant number parsing
 * and formatting, app version and user-agent lookup, product image URL building and a delivery
 * date calculation. The image URL builders read UniRequest.LkC and UniRequest.branch, so a branch
 * must be selected before they are called, or they throw NullPointerException. The version code
 * and the user agent are computed once and then cached in static fields. getDeliveryDate relies on
 * the private getArray to turn a comma list of day letters into Calendar day numbers.
 */
package com.talrilix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talrilix.ComaxApplication;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.objects.CatalogModel;
import com.talrilix.objects.Product;
import com.talrilix.objects.ProductExistingOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
	
	/**
	 * Set only after a successful lookup; if the lookup throws, it stays null and the next call
	 * tries again.
	 */
	private static Integer versionCode;
	/**
	 * Built once inside getUserAgent and reused for the life of the process.
	 */
	private static String httpUserAgent;

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// With no active network this is null, which the check below turns into false.
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			return ni.isConnected();
		}

		return false;
	}
	
	public static void showErrorDialog(Context context, String requestPath, String errorMessage) {
		ExceptionDialog d = new ExceptionDialog(context, errorMessage, requestPath);
		d.show();
	}
	
	public static boolean hasViewData(View view) {
		
		boolean hasData = false;
		// Only TextView and its subclasses count; any other view, or null, gives false, while
		// whitespace-only text counts as data because isEmpty checks only the length.
		if (view != null && view instanceof TextView) {
			String text = ((TextView)view).getText().toString();
			hasData = !TextUtils.isEmpty(text);
		}
		
		return hasData;
	}
	
	public static void closeKeyboard(View v){
		
		if(v == null) return;
        // A view not yet attached to a window has no token, and then nothing is hidden.
        if (v != null && v.getWindowToken() != null)
		{
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Same list object, viewed as a list of products
	@SuppressWarnings("unchecked")
	public static ArrayList<Product> convert(ArrayList<ProductExistingOrder> products) {
		// The cast passes through a raw ArrayList, so no element is checked or copied, and adding
		// to either reference changes the same list.
		return (ArrayList<Product>) (ArrayList) products;
	}

	public static void forceOpenKeyboard(){
		// Uses the application's current activity; toggle means a call while the keyboard is
		// already open can close it.
		InputMethodManager imm = (InputMethodManager) ComaxApplication.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static double getSaveDouble(Double d){
		// Maps null to 0.0 so callers can do arithmetic on optional values.
		if(d != null){
			return d;
		}else{
			return 0d;
		}
	}
	
	// DATE methods
	public static String currentDate(){
	    // Formats today in the device's default time zone, for example "05/03/2024".
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    return sdf.format(new Date());
	}
	/**
	 * Keeps only digits and dots in their order, so "abc 12.5 kg" gives "12.5" and "1.2.3" stays
	 * "1.2.3"; a null input throws NullPointerException.
	 */
	public static String extractDigits(String in) { 
	    StringBuilder builder = new StringBuilder(); 
	    for (int i = 0; i < in.length(); i++) { 
	        char c = in.charAt(i); 
	        String ch = String.valueOf(in.charAt(i));
	        if (Character.isDigit(c) ||ch.equals(".") ) { 
	            builder.append(c); 
	        } 
	    } 
	    return builder.toString(); 
	} 

	public static int getApplicationVersionCode(Context context) {
		// Failures are swallowed and not cached, so the method returns 0 and retries the lookup on
		// the next call.
		if(versionCode == null) {
			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception error) {
				// ignored
			}
		}
		return versionCode != null ? versionCode : 0;
    }
    
    public static String getApplicationName(Context context) {
        // Returns PackageInfo.packageName, not the visible label; null when the lookup throws.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }
    }

	@SuppressLint("DefaultLocale")
	public static String formatItemImageURL(Object modelObject, ImageSize imageSize) {
		String lkc = UniRequest.LkC;
		
		// The company folder comes from branch.getPrt_company(), falling back to branch.getC()
		// when that is null.
		String company = UniRequest.branch.getPrt_company() != null ? UniRequest.branch.getPrt_company() : UniRequest.branch.getC();
		String code = null;
		// Types are tested in this order; an object of none of them leaves code null and the
		// method returns null.
		if(modelObject instanceof CatalogItem) {
			code = String.valueOf((((CatalogItem) modelObject).getCode()));
		} else if (modelObject instanceof ProductExistingOrder) {
			code = String.valueOf(((ProductExistingOrder) modelObject).getItemCode());
		} else if (modelObject instanceof Product) {
			code = String.valueOf(((Product) modelObject).getCode());
		}

        if (code != null) {
            String format, url;
            String urlTemplate = String.format("http://www.vendor.example/Max2000Upload/%s/Prt_Pic/%s", lkc, company);
            // The big size puts an underscore before the code (code 42 gives "_42.jpg" against
            // "42.jpg" for others); when getPickShow is false, the current time in milliseconds is
            // added as a query string, so each call yields a different URL.
            if (AppPref.getPickShow()) {
                switch (imageSize) {
                    case ImageSizeBig:
                        format = "%s/_%s.jpg";
                        url = String.format(format, urlTemplate, code);
                        break;
                    default:
                        format = "%s/%s.jpg";
                        url = String.format(format, urlTemplate, code);
                        break;
                }
            } else {
                switch (imageSize) {
                    case ImageSizeBig: {
                        long timeStamp = System.currentTimeMillis();
                        format = "%s/_%s.jpg?" + timeStamp;
                        url = String.format(format, urlTemplate, code);
                        break;
                    }
                    default: {
                        long timeStamp = System.currentTimeMillis();
                        format = "%s/%s.jpg?" + timeStamp;
                        url = String.format(format, urlTemplate, code);
                        break;
                    }
                }
            }
            return url;
        } else {
            return null;
        }
    }

	public static String formatModelImageURL(Object modelObject) {
	    if (modelObject==null) {
			return null;
		}
	    
        String lkc = UniRequest.LkC;
        
        String company = UniRequest.branch.getPrt_company() != null ? UniRequest.branch.getPrt_company() : UniRequest.branch.getC();
        String code = "";
        // These flags choose the file name below; they stay false for a SalesRecommendation or an
        // unknown type.
        boolean swPic1NotFormatted = false;
        boolean swPic2NotFormatted = false;
        boolean swPic3NotFormatted = false;
        if(modelObject instanceof CatalogModel) {
            CatalogModel catalogModel = (CatalogModel)modelObject;
			swPic1NotFormatted = catalogModel.isSwPic1();
			swPic2NotFormatted = catalogModel.isSwPic2();
			swPic3NotFormatted = catalogModel.isSwPic3();
            code = String.valueOf(catalogModel.getCode());
        } else if (modelObject instanceof Product) {
            Product product = (Product)modelObject;
			swPic1NotFormatted = product.isSwPic1();
			swPic2NotFormatted = product.isSwPic2();
			swPic3NotFormatted = product.isSwPic3();
            code = String.valueOf(product.getCode());
        } else if (modelObject instanceof SalesRecommendation) {
            SalesRecommendation salesRecommendation = (SalesRecommendation)modelObject;
            code = String.valueOf(salesRecommendation.getC());
            return String.format("http://www.vendor.example/Max2000Upload/%s/Prt_Pic/%s/%s.jpg", lkc, company, code);
		} else {
        	// An unknown type only logs here; with every flag false, it ends up returning null
        	// below.
        	Log.w("utils", "can't resolve url for type of modelObject:" + modelObject.getClass().getName() );
		}
		
        String format, url;
        // Flags are tried in order pic1, pic2, pic3 and the first true one picks the name code,
        // _code or __code in the Prt_Degem folder; with none set the result is null. The else
        // branch builds the same names with the current milliseconds added as a query string.
        if(AppPref.getPickShow()) {
			if(swPic1NotFormatted) {
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/%s.jpg";
				url = String.format(format, lkc, company, code);
				return url;
			} else if(swPic2NotFormatted) {
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/_%s.jpg";
				url = String.format(format, lkc, company, code);
				return url;
			} else if(swPic3NotFormatted) {
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/__%s.jpg";
				url = String.format(format, lkc, company, code);
				return url;
			} else {
				return null;
			}
        } else {
			if(swPic1NotFormatted) {
				long timeStamp = System.currentTimeMillis();
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/%s.jpg?" + timeStamp;
				url = String.format(format, lkc, company, code);
				return url;
			} else if(swPic2NotFormatted) {
				long timeStamp = System.currentTimeMillis();
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/_%s.jpg?" + timeStamp;
				url = String.format(format, lkc, company, code);
				return url;
			} else if(swPic3NotFormatted) {
				long timeStamp = System.currentTimeMillis();
				format = "http://www.vendor.example/Max2000Upload/%s/Prt_Degem/%s/__%s.jpg?" + timeStamp;
				url = String.format(format, lkc, company, code);
				return url;
			} else {
				return null;
			}
        }
    }

	@SuppressLint("DefaultLocale")
	public static void formatTextViewValue(TextView textView, Double value) {
	    String result = "";
	    if (value != null) {
			// Zero and negative values show red, positive ones black; a null value clears the text
			// but leaves the previous color in place.
			textView.setTextColor(value <= 0 ?
					Color.RED : Color.BLACK);
			// Two decimals in the default locale, so 3.456 shows as "3.46" and the decimal mark
			// can be a comma on some devices.
			result = String.format("%.2f", value);
	    }
	    textView.setText(result);
	}
	
	public static Double parseDouble(String string) {
		// Returns 0.0 for null or unparseable input, so the boxed result is never null.
		double result = 0.0;
		if (string != null) {
			try {
				result = Double.parseDouble(string);
			} catch (NumberFormatException error) {
				result = 0.0;
			}
		}
		return result;
	}

	/**
	 * True when code is a whole entry of list, a comma-joined list of codes each followed by a
	 * comma, so "1" is not found in "11,".
	 */
	public static boolean containsCode(String list, String code) {
		// Prepending a comma gives every entry commas on both sides: for list "5,11," and code
		// "11", ",5,11," contains ",11,". A list without a trailing comma, such as "5,11", does
		// not match its last code.
		return ("," + list).contains("," + code + ",");
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException error) {
			error.printStackTrace();
			return null;
		}
	}

	public static String getUserAgent(Context context) {
		if (httpUserAgent == null) {
			// Checked again under the class lock so two threads racing on the first call build the
			// string only once; later calls ignore their context and return the cached value.
			synchronized (Utils.class) {
				if (httpUserAgent == null) {
					String appTitle = context.getString(context.getApplicationInfo().labelRes);

					// hardware specific part
					String hardwareModel = android.os.Build.MODEL;

					// software version specific part
					String androidVersion = android.os.Build.VERSION.RELEASE;
					String appVersionName = "";
					String appVersionCode = "";
					// A failed lookup leaves both version parts empty and still builds the string.
					try {
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						appVersionName = packageInfo.versionName;
						appVersionCode = String.valueOf(packageInfo.versionCode);
					} catch (PackageManager.NameNotFoundException error) {
						error.printStackTrace();
					}

					// Gives, for example, "Title/1.2(12) (Model; android version: 10)" from label,
					// version name, version code, device model and Android release.
					httpUserAgent = String.format("%s/%s(%s) (%s; android version: %s)", appTitle, appVersionName, appVersionCode, hardwareModel, androidVersion);
				}
			}
		}

		return httpUserAgent;
	}

	private static final String HEBREW_SUNDAY = "א";
	private static final String HEBREW_MONDAY = "ב";
	private static final String HEBREW_TUESDAY = "ג";
	private static final String HEBREW_WEDNESDAY = "ד";
	private static final String HEBREW_THURSDAY = "ה";

	/**
	 * Entries that match none of the five constants, blanks included, are skipped; the rest keep
	 * input order as 1 to 5, the Calendar values for Sunday through Thursday.
	 */
	private static List<Integer> getArray(String str) {
		String[] arr = str.split(",");
		List<Integer> result = new ArrayList<>();
		for (int i = 0; i < arr.length; i++) {
			Integer day = null;
			String hebrewDay = arr[i];
			switch (hebrewDay) {
				case HEBREW_SUNDAY:
					day = 1;
					break;
				case HEBREW_MONDAY:
					day = 2;
					break;
				case HEBREW_TUESDAY:
					day = 3;
					break;
				case HEBREW_WEDNESDAY:
					day = 4;
					break;
				case HEBREW_THURSDAY:
					day = 5;
					break;
			}
			if(day == null)
				continue;

			result.add(day);
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDeliveryDate(String todayShort,String day) {
		boolean onWeek = true;

		Calendar c = Calendar.getInstance();
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);

		List<Integer> array = getArray(day);

		for (int j = 0; j < array.size(); j++) {
			if (array.get(j) > day_of_week) {
				onWeek = false;
				int delta = array.get(j) - day_of_week;
				if (delta == 1) {
					delta= delta + 7;
				}
				c.add(Calendar.DAY_OF_MONTH, delta);
				break;
			}
		}

		// A later day was found and the calendar already moved, so that date is returned.
		if (!onWeek)
			return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());

		// No listed day is later, so the result wraps to the first listed day next week: the same
		// weekday as today adds 7, otherwise first+7-today, so Thursday (5) with list Sunday (1)
		// adds 3. A list with no known day letters makes get(0) throw IndexOutOfBoundsException.
		if (array.get(0) == day_of_week) {
			c.add(Calendar.DAY_OF_MONTH, 7);
			return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		} else {
			c.add(Calendar.DAY_OF_MONTH, array.get(0) + 7 - day_of_week);
			return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		}
	}

}
