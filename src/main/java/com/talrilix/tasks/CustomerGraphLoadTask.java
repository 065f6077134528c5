/*
 * Loads twelve months of account movement figures for one customer and draws them as a line or bar
 * chart, either in a CustomerDetailsDialog or in a CustomerDetailsFragment. onPreExecute looks up
 * the revenue and payments tabs and the spinners in whichever host was given, and starts the
 * spinners. doInBackground posts two requests, "table" and "item", for the customer code. Their
 * replies are kept in data2 and data3. onPostExecute gives both replies to the fragment, wires the
 * tabs so that a tap switches datagraph between the two replies and redraws, then draws the
 * revenue series first. At least one of window and fragment must be non-null.
 */
package com.talrilix.tasks;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.CustomerDetailsDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.fragments.CustomerDetailsFragment;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.PriceUtils;
import com.talrilix.utils.UniRequest;
import com.gmail.samehadar.iosdialog.CamomileSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGraphLoadTask extends AsyncTask {

	/**
	 * Looked up in onPreExecute. They stay null if the fragment view could not be read, and then
	 * the tab listeners are not attached.
	 */
	LinearLayout payments_tab, revenue_tab;
	TextView payments_text_view, revenue_text_view;
	Context context;
	CustomerDetailsDialog window = null;
	Fragment fragment;
	private boolean running = false;
	/**
	 * data2 holds the "table" reply and data3 the "item" reply. datagraph points to whichever of
	 * them is currently drawn.
	 */
	String data2 = null, data3 = null, datagraph = null;
	/**
	 * Reused by every draw. It holds the last parsed reply.
	 */
	JSONObject response = null;
	private CamomileSpinner spinner_customer_details = null;
	/**
	 * Shown in onPreExecute and hidden in onPostExecute. spinner_customer_details is started here
	 * but not stopped by this class.
	 */
	private CamomileSpinner spinner_graph = null;
	
	public CustomerGraphLoadTask(Context context, CustomerDetailsDialog window, Fragment fragment) {
		this.window = window;
		this.context = context; 
		this.fragment = fragment;
	}

	/**
	 * filter[0] is the customer code sent as idxC. Calling execute with no arguments makes
	 * filter[0] throw ArrayIndexOutOfBoundsException, which the catch below absorbs, and the
	 * method then returns null.
	 */
	private String doInBackground(String...filter) {
			
			try {
				// When PriceUtils.isShowGraph is true, no request is made and data2 is returned
				// unchanged. It is null unless an earlier run on this same object set it.
				if (!PriceUtils.isShowGraph) {
					final UniRequest req = new UniRequest(
							"Idx/MonthlyAccountMovements.aspx",
							"table");
					req.addLine("Lk", UniRequest.LkC);
					req.addLine("SwSQL", UniRequest.SwSQL);
					req.addLine("UserC", UniRequest.UserC);
					req.addLine("Company", UniRequest.branch.getC());
					
					req.addLine("idxC", filter[0]);

					data2 = PostRequest.executeRequestAsStringResult(req);
					
					// Revenue is the tab drawn first, so the first reply becomes the current chart
					// data straight away.
					datagraph = data2;
					
					final UniRequest req2 = new UniRequest(
							"Idx/MonthlyAccountMovements.aspx",
							"item");
					
					req2.addLine("Lk", UniRequest.LkC);
					req2.addLine("SwSQL", UniRequest.SwSQL);
					req2.addLine("UserC", UniRequest.UserC);
					req2.addLine("Company", UniRequest.branch.getC());
						
					req2.addLine("idxC", filter[0]);
				
		            data3 = PostRequest.executeRequestAsStringResult(req2);
				}	
	            
	            // Only the "table" reply is returned. onPostExecute therefore decides on the error
	            // dialog from data2 alone, even if data3 is null.
	            return data2;
	            
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	
	        }
		

		return null;
	}
	
	private void onPostExecute(final String result) {
		super.onPostExecute(result);
		
		
		// The fragment gets both raw replies whether or not either is null.
		if (fragment != null) {
			CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
			f.setGraphData(data2, data3);
		}
		
		// Both tabs must have been found, or no tab switching is wired up.
		if (revenue_tab != null && payments_tab != null) {
		revenue_tab.setOnClickListener(new View.OnClickListener() {
			private Dialog alert = null;

			@Override
			public void onClick(View arg0) {
				// data2 here is the field holding the "table" reply. The local double[] data2 is
				// only declared further down inside the try block.
				datagraph = data2;
				revenue_tab.setActivated(true);
					revenue_text_view.setTextColor(Color.WHITE);
				payments_tab.setActivated(false);
					payments_text_view.setTextColor(Color.DKGRAY);
				if (fragment != null) {
					CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
					f.setStringResultName(R.string.customer_details_graph_revenue);
				} else {
					// With no fragment the dialog window is used. If both are null this throws
					// NullPointerException inside the click handler.
					window.setStringResultName(R.string.customer_details_graph_revenue);
				}
				try {
					if (datagraph != null) {
						response = new JSONObject(datagraph);
						
						// Only the first row of Table is read. An empty Table makes
						// getJSONObject(0) throw JSONException, which shows the error dialog.
						JSONObject json = response.getJSONArray("Table").getJSONObject(0);
						
						double[] data1 = new double[12];
						double[] data2 = new double[12];
						for (int i = 0; i < 12; i++) {
							// Reads Scm1_1 to Scm1_12 and Scm2_1 to Scm2_12 as two series of
							// twelve values. Math.round turns 1234.5 into 1235 and -2.5 into -2
							// before the value is widened back to double.
							data1[i] = Math.round(json.getDouble("Scm1_" + (i+1)));
							data2[i] = Math.round(json.getDouble("Scm2_" + (i+1)));
						}
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
					
						// The lineGraph preference defaults to false, so a bar chart is drawn
						// unless the user has turned line graphs on.
						boolean is_line_graph = pref.getBoolean("lineGraph", false);
						if (is_line_graph) {
							if (fragment == null) {
								window.updateLineGraph(data1, data2);
								
							} else {
								CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
								f.updateLineGraph(data1, data2);
							}
						} else {
							if (fragment == null) {
								window.updateBarGraph(data1, data2);
								
							} else {
								CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
								f.updateBarGraph(data1, data2);
							}
						}					
						
					}
	        	} catch (JSONException e) {
	        		e.printStackTrace();

	        		alert = new ExceptionDialog(
	        				context, 
	                		context.getString(R.string.exceptions_exception_title), 
	                		context.getString(R.string.exceptions_no_responses_link));
	                alert.show();

	        	}

			}
		});
		
		payments_tab.setOnClickListener(new View.OnClickListener() {
			private Dialog alert = null;

			@Override
			public void onClick(View arg0) {
				// Switches the current data to the "item" reply. If that request failed, datagraph
				// is null and the tab changes its look but the chart is not redrawn.
				datagraph = data3;
				payments_tab.setActivated(true);
					payments_text_view.setTextColor(Color.WHITE);
				revenue_tab.setActivated(false);
					revenue_text_view.setTextColor(Color.DKGRAY);
				// This listener checks the dialog window first and falls back to the fragment. The
				// revenue listener checks the fragment first.
				if (window != null) {
					window.setStringResultName(R.string.customer_details_graph_payment);
				} else {
					CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
					f.setStringResultName(R.string.customer_details_graph_payment);
				}
				
				try {
					if (datagraph != null) {
						response = new JSONObject(datagraph);
						
						JSONObject json = response.getJSONArray("Table").getJSONObject(0);
						
						double[] data1 = new double[12];
						double[] data2 = new double[12];
						for (int i = 0; i < 12; i++) {
							data1[i] = Math.round(json.getDouble("Scm1_" + (i+1)));
							data2[i] = Math.round(json.getDouble("Scm2_" + (i+1)));
						}
						
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						
						// As in the tab handlers, the same preference is read on every draw, so a
						// changed setting takes effect on the next redraw.
						if (window != null) {
							boolean is_line_graph = pref.getBoolean("lineGraph", false);
							if (is_line_graph) {
								window.updateLineGraph(data1, data2);
							} else {
								window.updateBarGraph(data1, data2);
							}
						} else {
							boolean is_line_graph = pref.getBoolean("lineGraph", false);
							if (is_line_graph) {
								
								CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
								f.updateLineGraph(data1, data2);
							} else {
								CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
								f.updateBarGraph(data1, data2);
							} 
							
							
						}
						
					}
	        	} catch (JSONException e) {
	        		e.printStackTrace();
	        		
	        		alert = new ExceptionDialog(
	        				context, 
	                		context.getString(R.string.exceptions_exception_title), 
	                		context.getString(R.string.exceptions_no_responses_link));
	                alert.show();

	        	}

			}
		});
		
		
		}
		// A null or whitespace-only "table" reply shows the no-response dialog and skips the first
		// draw. The tabs stay wired, so a tap can still draw payments if data3 arrived.
		if (result == null || result.trim().isEmpty()) {
			
			Dialog alert = new ExceptionDialog(
            		context, 
            		context.getResources().getString(R.string.exceptions_exception_title), 
            		context.getString(R.string.exceptions_no_responses_link));
            alert.show();
        	
		} else {
			
        	try {
		        // datagraph equals data2 here unless a tab was tapped before this point.
		        if (datagraph != null) {
					response = new JSONObject(datagraph);
					
					JSONObject json = response.getJSONArray("Table").getJSONObject(0);
					
					double[] data1 = new double[12];
					double[] data2 = new double[12];
					for (int i = 0; i < 12; i++) {
						data1[i] = Math.round(json.getDouble("Scm1_" + (i+1)));
						data2[i] = Math.round(json.getDouble("Scm2_" + (i+1)));
					}
					
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				
					if (window != null) {
						boolean is_line_graph = pref.getBoolean("lineGraph", false);
						if (is_line_graph) {
							window.updateLineGraph(data1, data2);
						} else {
							window.updateBarGraph(data1, data2);
						}
					} else {
						boolean is_line_graph = pref.getBoolean("lineGraph", false);
						if (is_line_graph) {
							
							CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
							f.updateLineGraph(data1, data2);
						} else {
							CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
							f.updateBarGraph(data1, data2);
						}
					}	
					
				}
        	} catch (JSONException e) {
        		e.printStackTrace();

        		Dialog alert = new ExceptionDialog(
        				context, 
                		context.getString(R.string.exceptions_exception_title), 
                		context.getString(R.string.exceptions_no_responses_link));
                alert.show();

        	}

			
		}
		
		// Only the graph spinner is stopped and hidden here.
		if (spinner_graph != null) {
			spinner_graph.stop();
			spinner_graph.setVisibility(View.GONE);
		}
		
		// Cleared at the end, after the chart and listeners are in place, so isRunning stays true
		// until the first draw has been attempted.
		running = false;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {

		// Copies the raw parameters into a String[] so the typed overload receives them. Any
		// non-String argument makes the copy throw ArrayStoreException.
		return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
		
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Forwards to the private String overload, which does all of the UI work.
		onPostExecute((String) result);
	}

	public void setLastItem(Object item) {
	}

	@Override
	protected void onPreExecute() {
		running = true;
		// The same IDs are used for both hosts, so the fragment layout and the dialog layout must
		// contain these views.
		int revenueViewId = R.id.custdet_paytab_revenue;
		int paymentViewId = R.id.custdet_paytab_payments;
		if (fragment != null) {
			// Any exception here, such as getView returning null, is swallowed. The view fields
			// keep their null values, and both the tabs and the spinners are skipped later.
			try {
				
				
				revenue_tab = (LinearLayout) fragment.getView().findViewById(revenueViewId);
				payments_tab = (LinearLayout) fragment.getView().findViewById(paymentViewId);
				revenue_text_view = (TextView) fragment.getView().findViewById(R.id.custdet_reventab_text);
				payments_text_view = (TextView) fragment.getView().findViewById(R.id.custdet_paytab_text);
				spinner_customer_details = (CamomileSpinner) fragment.getView().findViewById(R.id.custdat_camomile_spinner);
				spinner_graph = (CamomileSpinner) fragment.getView().findViewById(R.id.graph_camomile_spinner);
				
				CustomerDetailsFragment f = (CustomerDetailsFragment) fragment;
				// Sets the revenue label before loading starts, matching the tab that is drawn
				// first.
				f.setStringResultName(R.string.customer_details_graph_revenue);
			} catch (Exception exception) {
				
			}
			
		} else {

			// This branch is not guarded, so a null window combined with a null fragment throws
			// here on the UI thread.
			revenue_tab = (LinearLayout) window.findViewById(revenueViewId);
			payments_tab = (LinearLayout) window.findViewById(paymentViewId);
			revenue_text_view = (TextView) window.findViewById(R.id.custdet_reventab_text);
			payments_text_view = (TextView) window.findViewById(R.id.custdet_paytab_text);
			spinner_customer_details = (CamomileSpinner) window.findViewById(R.id.custdat_camomile_spinner);
			spinner_graph = (CamomileSpinner) window.findViewById(R.id.graph_camomile_spinner);
			window.setStringResultName(R.string.customer_details_graph_revenue);

		}
		
		
		// A spinner missing from the layout is skipped rather than causing an error.
		if (spinner_customer_details != null) {
			spinner_customer_details.setVisibility(View.VISIBLE);
			spinner_customer_details.start();
		}
		
		if (spinner_graph != null) {
			spinner_graph.setVisibility(View.VISIBLE);
			spinner_graph.start();
		}
		
	}

}
