/*
 * Fetches monthly figures for the code passed as the first parameter from Prt/AnalysisPrt.aspx and
 * draws them in a GraphDialog as current year against other years. onPreExecute must run first: it
 * looks up the two tab layouts and their labels in the dialog's view, sets the amount label and
 * shows the loading dialog. The background step stores the raw response in data2. onPostExecute
 * then wires the amount and quantity tabs to redraw from data2, draws the amount series once,
 * dismisses the loading dialog and clears running. Amount uses each row's "Scm" field and quantity
 * its "Cmt" field, and the "lineGraph" preference picks a line or bar chart.
 */
package com.talrilix.tasks;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilix.R;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ExceptionDialog;
import com.talrilix.dialogs.GraphDialog;
import com.talrilix.objects.CatalogItem;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.PostRequest;
import com.talrilix.utils.UniRequest;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphDetailsTask extends ListAsyncTaskNew {

	private CatalogItem item;
	/**
	 * The tab views are found in onPreExecute from window.getView() and stay null until then, so
	 * the listeners set in onPostExecute depend on that call having run.
	 */
	LinearLayout amount_tab, quantity_tab;
	TextView amount_text_view, quantity_text_view;
	@SuppressLint("StaticFieldLeak")
	GraphDialog window = null;
	private boolean running = false;
	/**
	 * data2 holds the server response and is null if the request failed on a fresh task; datagraph
	 * is a copy of it taken on each tab click, and response holds the last parsed object.
	 */
	String data2 = null, datagraph = null;
	JSONObject response = null;

	public GraphDetailsTask(Context context ,
			GraphDialog window) {
		super(context);
		this.window = window;

	}

	private String doInBackground(String... params) {
		UniRequest uniRequest = new UniRequest("Prt/AnalysisPrt.aspx",
				"table");

		uniRequest.addLine("Lk", UniRequest.LkC);
		uniRequest.addLine("SwSQL", UniRequest.SwSQL);
		uniRequest.addLine("UserC", UniRequest.UserC);
		uniRequest.addLine("Company", UniRequest.branch.getC());
		// String.valueOf turns a null first parameter into the text "null" rather than throwing.
		uniRequest.addLine("PrtC", String.valueOf(params[0]));

		try {
			// Exceptions are only printed, so data2 keeps its previous value, which is null on a
			// fresh task, and the drawing step is then skipped.
			data2 = PostRequest.executeRequestAsStringResult(uniRequest);

		} catch (Exception e) {
            e.printStackTrace();
		}

		return data2;

	}

	private void onPostExecute(String data) {
		super.onPostExecute(data);

		amount_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click re-reads data2, so both tabs parse the same stored response instead
				// of keeping arrays between clicks.
				datagraph = data2;
				amount_tab.setActivated(true);
				// 0xFFFFFFFF is opaque white for the selected tab's label; the other tab is
				// deactivated and its label turns dark gray.
				amount_text_view.setTextColor(0xFFFFFFFF);
				quantity_tab.setActivated(false);
				quantity_text_view.setTextColor(Color.DKGRAY);

				window.setStringResultName(R.string.amount);

				try {
					if (datagraph != null) {
						response = new JSONObject(datagraph);

						JSONArray json = response.getJSONArray("Table");
						JSONObject o = json.optJSONObject(0);

						// Each array has one slot per month, starting at 0.0, so a month with no
						// row is drawn as zero.
						double thisyear[] = new double[12];
						double lastyear[] = new double[12];
						double thisyearCmt[] = new double[12];
						double lastyearCmt[] = new double[12];

						// The year comes from the device calendar. A row whose Yy equals it fills
						// the current-year arrays, and any other Yy, earlier or later, fills the
						// last-year arrays.
						int c = Calendar.getInstance().get(Calendar.YEAR);

						for (int i = 0; i < json.length(); i++) {
							JSONObject j = json.getJSONObject(i);
							if (j.getInt("Yy") == c) {

								// Mm is used as 1–12 and mapped to index Mm-1, so Mm 3 goes to
								// slot 2. Math.round turns 1234.5 into 1235 before it is stored
								// back as a double. A later row with the same month and year group
								// overwrites an earlier one.
								thisyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							} else {
								lastyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							}
						}

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						// The preference defaults to false, so a bar graph is drawn unless
						// "lineGraph" has been set to true.
						boolean is_line_graph = prefs.getBoolean("lineGraph",
								false);
						if (is_line_graph) {
							// The last-year series is passed first and the current-year series
							// second; the Cmt arrays are built but not used on this tab.
							window.updateLineGraph(lastyear, thisyear);

						} else {
							window.updateBarGraph(lastyear, thisyear);

						}

					}
				} catch (JSONException e) {
                    e.printStackTrace();
					Dialog alert = new ExceptionDialog(context, context.getString(R.string.error), context.getString(R.string.error_json));
					alert.show();

				}

			}
		});

		quantity_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datagraph = data2;

				quantity_tab.setActivated(true);
				quantity_text_view.setTextColor(0xFFFFFFFF);
				amount_tab.setActivated(false);
				amount_text_view.setTextColor(Color.DKGRAY);

				// The result label switches to quantity before the Cmt series is drawn, so the
				// label matches the numbers shown.
				window.setStringResultName(R.string.quantity);

				try {
					if (datagraph != null) {

						response = new JSONObject(datagraph);
						JSONArray json = response.getJSONArray("Table");
						JSONObject o = json.optJSONObject(0);

						double thisyear[] = new double[12];
						double lastyear[] = new double[12];
						double thisyearCmt[] = new double[12];
						double lastyearCmt[] = new double[12];

						int c = Calendar.getInstance().get(Calendar.YEAR);

						for (int i = 0; i < json.length(); i++) {
							JSONObject j = json.getJSONObject(i);
							if (j.getInt("Yy") == c) {

								thisyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							} else {
								lastyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							}

						}

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						boolean is_line_graph = prefs.getBoolean("lineGraph",
								false);
						if (is_line_graph) {
							// The quantity tab draws only the Cmt-based arrays; the Scm arrays
							// filled in the same loop are discarded.
							window.updateLineGraph(lastyearCmt, thisyearCmt);

						} else {
							window.updateBarGraph(lastyearCmt, thisyearCmt);

						}

					}

				} catch (JSONException e) {
                    e.printStackTrace();
					Dialog alert = new ExceptionDialog(context , context.getString(R.string.error), context.getString(R.string.error_json));

					alert.show();

				}

			}
		});

		// This first draw happens without a click and uses the Scm series, matching the amount
		// label set in onPreExecute.
		if (data2 != null) {
			try {
				response = new JSONObject(data2);
				JSONArray json = response.getJSONArray("Table");

				double thisyear[] = new double[12];
				double lastyear[] = new double[12];
				double thisyearCmt[] = new double[12];
				double lastyearCmt[] = new double[12];

				int c = Calendar.getInstance().get(Calendar.YEAR);

				for (int i = 0; i < json.length(); i++) {
					JSONObject j = json.getJSONObject(i);

					if (j.getInt("Yy") == c) {
						thisyear[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Scm"));
						thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Cmt"));

					} else {
						lastyear[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Scm"));

						lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Cmt"));
					}
				}

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean is_line_graph = prefs.getBoolean("lineGraph", false);
				if (is_line_graph) {
					window.updateLineGraph(lastyear, thisyear);

				} else {
					window.updateBarGraph(lastyear, thisyear);

				}

			} catch (Exception e) {
                e.printStackTrace();

				DialogUtils.showComaxAlertDialog(context.getString(R.string.error_json),
						context.getString(R.string.error),
						new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
			}
		}
		dismissLoadingDialog();
		running = false;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Converts the Object[] to a String[] for the typed overload; a non-String element makes
		// copyOf throw ArrayStoreException.
		return this.doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	/**
	 * Returns true from the start of onPreExecute until onPostExecute has finished drawing.
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onPostExecute(Object data) {
		super.onPostExecute((String) data);
		// setOnClickListener replaces any earlier listener, so after this runs the tabs redraw
		// only through these handlers, from the stored data2.
		amount_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datagraph = data2;
				amount_tab.setActivated(true);
				amount_text_view.setTextColor(0xFFFFFFFF);
				quantity_tab.setActivated(false);
				quantity_text_view.setTextColor(Color.DKGRAY);

				window.setStringResultName(R.string.amount);

				try {
					if (datagraph != null) {
						response = new JSONObject(datagraph);

						JSONArray json = response.getJSONArray("Table");
						// o is never read; optJSONObject(0) gives null on an empty Table, so a tab
						// click on an empty result shows an all-zero graph, as the first draw
						// does.
						JSONObject o = json.optJSONObject(0);

						double thisyear[] = new double[12];
						double lastyear[] = new double[12];
						double thisyearCmt[] = new double[12];
						double lastyearCmt[] = new double[12];

						int c = Calendar.getInstance().get(Calendar.YEAR);

						for (int i = 0; i < json.length(); i++) {
							JSONObject j = json.getJSONObject(i);
							if (j.getInt("Yy") == c) {

								thisyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							} else {
								lastyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							}
						}

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						boolean is_line_graph = prefs.getBoolean("lineGraph",
								false);
						if (is_line_graph) {
							window.updateLineGraph(lastyear, thisyear);

						} else {
							window.updateBarGraph(lastyear, thisyear);

						}

					}
				} catch (JSONException e) {
                    e.printStackTrace();
					Dialog alert = new ExceptionDialog(context, context.getString(R.string.error), context.getString(R.string.error_json));

					alert.show();

				}

			}
		});

		quantity_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Even when the amount tab was last selected, this copy starts from the raw
				// response again, so switching tabs never reuses amount numbers.
				datagraph = data2;

				quantity_tab.setActivated(true);
				quantity_text_view.setTextColor(0xFFFFFFFF);
				amount_tab.setActivated(false);
				amount_text_view.setTextColor(Color.DKGRAY);

				window.setStringResultName(R.string.quantity);

				try {
					if (datagraph != null) {

						response = new JSONObject(datagraph);
						JSONArray json = response.getJSONArray("Table");
						JSONObject o = json.optJSONObject(0);

						double thisyear[] = new double[12];
						double lastyear[] = new double[12];
						double thisyearCmt[] = new double[12];
						double lastyearCmt[] = new double[12];

						int c = Calendar.getInstance().get(Calendar.YEAR);

						for (int i = 0; i < json.length(); i++) {
							JSONObject j = json.getJSONObject(i);
							if (j.getInt("Yy") == c) {

								thisyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							} else {
								lastyear[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Scm"));
								lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
										.getDouble("Cmt"));

							}

						}

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(context);
						boolean is_line_graph = prefs.getBoolean("lineGraph",
								false);
						if (is_line_graph) {
							window.updateLineGraph(lastyearCmt, thisyearCmt);

						} else {
							window.updateBarGraph(lastyearCmt, thisyearCmt);

						}

					}

				} catch (JSONException e) {
                    e.printStackTrace();
					Dialog alert = new ExceptionDialog(context , context.getString(R.string.error), context.getString(R.string.error_json));

					alert.show();

				}

			}
		});

		// When data2 is null, no graph is drawn and no error is shown here; the request failure
		// was only printed in the background step.
		if (data2 != null) {
			try {
				response = new JSONObject(data2);
				JSONArray json = response.getJSONArray("Table");

				double thisyear[] = new double[12];
				double lastyear[] = new double[12];
				double thisyearCmt[] = new double[12];
				double lastyearCmt[] = new double[12];

				int c = Calendar.getInstance().get(Calendar.YEAR);

				for (int i = 0; i < json.length(); i++) {
					JSONObject j = json.getJSONObject(i);

					if (j.getInt("Yy") == c) {
						thisyear[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Scm"));
						thisyearCmt[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Cmt"));

					} else {
						lastyear[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Scm"));

						lastyearCmt[j.getInt("Mm") - 1] = Math.round(j
								.getDouble("Cmt"));
					}
				}

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context);
				boolean is_line_graph = prefs.getBoolean("lineGraph", false);
				if (is_line_graph) {
					window.updateLineGraph(lastyear, thisyear);

				} else {
					window.updateBarGraph(lastyear, thisyear);

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Uses an alert with an empty dismiss handler, whereas the tab listeners show an
				// ExceptionDialog for the same JSON error.
				DialogUtils.showComaxAlertDialog(context.getString(R.string.error_json),
						context.getString(R.string.error),
						new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
							@Override
							public void onDismiss() {
							}
						});
			}
		}
		// This runs after parsing, whether it succeeded or failed, and also when no data arrived.
		dismissLoadingDialog();
		running = false;

	}

	@Override
	protected void onPreExecute() {
		running = true;// mark as running
		// These lookups fill the fields the tab listeners toggle, which is why onPreExecute has to
		// run before onPostExecute; window.getView() must already return the dialog's inflated
		// view.
		amount_tab = (LinearLayout) window.getView().findViewById(
				R.id.amount_tab);
		quantity_tab = (LinearLayout) window.getView().findViewById(
				R.id.quantity_tab);
		amount_text_view = (TextView) window.getView().findViewById(
				R.id.amount_text_view);
		quantity_text_view = (TextView) window.getView().findViewById(
				R.id.quantity_item_text_view);
		// The label starts as amount, matching the Scm series that onPostExecute draws first.
		window.setStringResultName(R.string.amount);

		this.showLoadingDialog();
	}

	@Override
	public void setLastItem(Object o) {
	}

}
