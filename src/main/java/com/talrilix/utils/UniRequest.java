/*
 * Holds two things: process-wide session state in public static fields (login keys, current branch
 * and store, selected customer and product, cached lists, role and access flags) and per-instance
 * request builders that pair a URL with a header map and a parameter map. isLogged and logout read
 * and clear the same three login fields, and toString and uniRequestParamsAsString dump the static
 * state for logging. The static fields are shared by every thread and screen with no locking, so a
 * write in one place is seen everywhere. The nested HttpPost subclass carries the same two kinds
 * of map next to a URI.
 */
package com.talrilix.utils;

import android.util.Log;

import com.talrilix.ComaxApplication;
import com.talrilix.api.model.SalesRecommendation;
import com.talrilix.objects.Attribute;
import com.talrilix.objects.Category;
import com.talrilix.objects.ClubCustomer;
import com.talrilix.objects.Customer;
import com.talrilix.objects.OrderDetailParams;
import com.talrilix.objects.Product;
import com.talrilix.objects.Status;
import com.talrilix.objects.Store;
import com.talrilix.objects.Supplier;
import com.talrilix.objects.Type;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class UniRequest {
	/**
	 * USER and ADMIN are the values role and mode hold; both fields start as USER.
	 */
	public static final short USER=1;
	public static final short ADMIN=2;
	
	public static Integer MaxDocLinesStore;
    public static Integer SwHasum_AllItems;
    
    public static Product product;
    public static Customer customer;
    public static ClubCustomer club_customer;
    /**
     * These two lists start empty rather than null, unlike the other cached lists below, which
     * stay null until assigned.
     */
    public static ArrayList<Customer> lastCustomers = new ArrayList<Customer>();
    public static ArrayList<ClubCustomer> lastClubCustomers = new ArrayList<ClubCustomer>();
    
    public static Category branch;
    public static Store store;
    
    public static Integer Super = 0;
    public static String C = "";
    public static String LogC = "";
    public static String SwSQL = "";
    public static String LkC = "";
    public static String UserC = "";
    public static String StoreC = "";
    public static String Language = "en";
    public static String SessionID = "";
    public static String UserCode = "";
    public static String UserName = "";
    public static String serverRemark;
    public static int CurrentOrderId;
    public static int CurrentProcurementOrderId;
    public static boolean workWithModels;

    public static Integer isPriceUpdate;
    public static boolean noPriceUpdate;
    public static boolean SwBlockToSalePrices = true;

    public static short role = USER;
    public static short mode = USER;
    /**
     * The mode OrderDetailsDialog hands to SupplyByPickItems; nothing sets it, so it stays 0.
     */
    public static short uri;
    /**
     * Recorded for invoices when the project dialog closes (ProjectSelectDialog.isHashavshevetModule).
     */
    public static boolean isHashavshevetModule;
    
    public static String agentC = null;
    public static String agentName = null;
    
    public static List<Status> businessStatuses;
    
    public static OrderDetailParams params;
    public static ArrayList<Product> products;
    
    public static List<SalesRecommendation> procurementProducts;
    
    /**
     * A 12 by 18 grid of flags; Java sets every element to false when the array is created.
     */
    public static boolean[][] access = new boolean[12][18];
    
    public static ArrayList<Status> statuses;
    public static ArrayList<Type> types;
    public static ArrayList<Attribute> attributes;
    
    public static Supplier supplier;
    
    static {
    	for(int i=0; i<access.length; i++) {
    		for(int j=0; j<access.length; j++) {
    			access[i][j] = false;
    		}
    	}
    }
    
    /**
     * Counts as logged in only when LkC, SwSQL and UserC are all non-null and non-empty; after
     * logout blanks them to "", this returns false.
     */
    public static boolean isLogged() {
    	return (LkC != null && !LkC.isEmpty() &&
    			SwSQL != null && !SwSQL.isEmpty() && 
    			UserC != null && !UserC.isEmpty());
    }
    
    /**
     * Blanks exactly the three fields isLogged checks and drops branch so isOnBranch turns false;
     * store, customer, C and the other session fields keep their values.
     */
    public static void logout() {
    	LkC = "";
    	SwSQL = "";
    	UserC = "";
    	
    	Log.i("MainMenuFragment", "LOGOUT");
    	branch = null;
    }
    
    /**
     * One-line dump of the static session state for logs; objects and lists appear through their
     * own toString, and unset ones print as null.
     */
    public static String uniRequestParamsAsString() {
    	return "{" +
    			"UniStatic: " +
    			"LkC=" + LkC + ", " +
    			"C=" + C + ", " +
    			"SwSQL=" + SwSQL + ", " +
    			"UserC=" + UserC + ", " +
    			"LogC=" + LogC + ", " +
    			"Language=" + Language + ", " +
    			"CurrentOrderId=" + CurrentOrderId + ", " +
    			"CurrentProcurementOrderId=" + CurrentProcurementOrderId + ", " +
    			"workWithModels=" + workWithModels + ", " +
    			"branch=" + branch + ", " +
    			"store=" + store + ", " +
    			"customer=" + customer + ", " +
    			"clubCustomer=" + club_customer + ", " +
    			"product=" + product + ", " +
    			"lastCustomers=" + lastCustomers + ", " +
    			"lastClubCustomers=" + lastClubCustomers + ", " +
    			"statuses=" + statuses + ", " +
    			"types=" + types + ", " +
    			"attributes=" + attributes + ", " +
    			"mode=" + mode + ", " +
    			"params=" + params + ", " +
    			"products=" + products + ", " + 
    			"procurementProducts=" + procurementProducts + ", " + 
    			"supplier=" + supplier +
    			"}";
    }
    
    public static boolean isOnBranch() {
    	return branch != null;
    }
    
    public static boolean isOnStore() {
    	return store != null;
    }


    private String url = null;
    private HashMap<String, Object> mHeadersMap;
    private HashMap<String, Object> mParamsMap;
    

    /**
     * The URL is the ServerChooser base with pagePath appended as is, so pagePath must carry any
     * separator needed. This form puts its device tag in the header map and adds no parameters, so
     * getHttpParamsMap returns null until addLine is called.
     */
    public UniRequest(String pagePath) {
		Log.w("atf", "START REQUEST");
    	this.url = ServerChooser.getUrl() + pagePath;
    	
        addHeader("Device", "Ipad");
	}
    
    /**
     * This form puts cmd, AppVersion (the cached version code, or 0 if lookup failed) and Device
     * in the parameter map and adds no headers, so getHttpHeadersMap returns null unless addHeader
     * is called later.
     */
    public UniRequest(String pagePath, String cmd) {
		Log.w("atf", "START REQUEST");
    	this.url = ServerChooser.getUrl() + pagePath;
    	
		addParameter("cmd", cmd);
        addLine("AppVersion", String.valueOf(Utils.getApplicationVersionCode(ComaxApplication.getInstance())));
        addLine("Device", "Android");
	}

    /* Add header to the request.
     * 
     */
     public void addHeader(String key, String value) {
         // A null key is dropped without notice; the map is created on first use and a repeated
         // key replaces the earlier value.
         if (key == null) {
             return;
         }
         if (mHeadersMap == null) {
             mHeadersMap = new HashMap<String, Object>();
         }
         mHeadersMap.put(key, value);
     }

     /* Add line to params in the request.
     * 
     */
     public void addLine(String key, String value) {
    	// Both branches forward to addParameter, so a null value is stored as a key with a null
    	// value rather than skipped.
    	if (value != null) {
    		addParameter(key, value);
    	} else {
    		addParameter(key, null);
    	}
     }

     public static String getCustomerCode() {
    	 // Falls back to "0" when no customer is selected, so callers get a code string instead of
    	 // null in that case.
    	 if(customer != null) 
    		 return customer.getCode();
    	 else
    		 return "0"; 
     }
     
     public static String getClubCustomerCode() {
    	 if(club_customer != null) 
    		 return club_customer.getCode();
    	 else
    		 return "0"; 
     }
     
     /**
      * Hands out the live map, not a copy, and null when no header was ever added.
      */
     public HashMap<String, Object> getHttpHeadersMap() {
         return mHeadersMap;
     }

     public HashMap<String, Object> getHttpParamsMap() {
         return mParamsMap;
     }

     public String getUrl() {
         return url;
     }

	/**
	 * Follows the same rules as addHeader: null keys ignored, map created lazily, last write wins.
	 */
	private void addParameter(String key, String value) {
		if(key == null)
			return;
		if(mParamsMap == null)
			mParamsMap = new HashMap<String, Object>();
			
		mParamsMap.put(key, value);
	}

	@Override
	public String toString() {
		// Includes the whole static session dump, so logging any request also prints LkC, UserC,
		// SwSQL and the selected objects.
		return "UniRequest{" +
				"url='" + url + '\'' +
				", mHeadersMap=" + mHeadersMap +
				", mParamsMap=" + mParamsMap +
				", unirequest_static_params=" + uniRequestParamsAsString() +
				'}';
	}

	/**
	 * Apache HttpClient POST that also keeps the header and parameter maps exactly as passed; only
	 * the three-argument constructor sets them, so with the other constructors both getters return
	 * null.
	 */
	public static class MyHttpPostTransfer extends HttpPost {
	    
	    private HashMap<String, Object> mParams;
	    private HashMap<String, Object> mHeaders;
	    public MyHttpPostTransfer(String uri) {
	        super(uri);
	    }

	    public MyHttpPostTransfer(URI uri) {
	        super(uri);
	    }

	    public MyHttpPostTransfer(String uri, HashMap<String, Object> headers,
	            HashMap<String, Object> params) {
	        super(uri);
	        this.mParams = params;
	        this.mHeaders = headers;
	    }
	    
	    public MyHttpPostTransfer() {
	        super();
	    }
	    
	    public HashMap<String, Object> getHeadersAsMap() {
	        return mHeaders;
	    }

	    public HashMap<String, Object> getParamsAsMap() {
	        return mParams;
	    }
	}
}
