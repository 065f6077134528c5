/*
 * Shows a print confirmation whose OK button starts a TicketBuilderTask and sends a ticket to the
 * port named "BT:Star Micronics", using the Hebrew or the default layout depending on the device
 * language. Ticket text lives in public static fields that the constructor fills from string
 * resources and the current time, and that other classes read and write between prints, so only
 * one ticket's data exists at a time. Every second OK press resets much of that shared text and
 * dismisses the dialog.
 */
package com.talrilix.printer;
import com.talrilix.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrilix.dialogs.SignatureDialog;
import com.talrilix.objects.Product;
import com.talrilix.tasks.TicketBuilderTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PrintingDialog extends Dialog{

	/**
	 * These fields are static, so their values outlive each dialog and are shared with every class
	 * that prints.
	 */
	public static String phone_number="";
	public static String company_name="";
	public static String company_id="";
	public static String address="";
	public static String date="";
	public static String customer_name_code="";
	public static String signature="";
	public static String order_number="";
	public static String company_id_text="";

	public static String before_discount_text="";
	public static String before_discount="";
	public static String discount_text="";
	public static String discount="";
	public static String before_vat_text="";
	public static String before_vat="";
	public static String vat_text="";
	public static String vat="";
	public static String total_text="";
	public static String total="";
	public static Bitmap print_main = null;
	public static String company_store_id = "";
	public static String company_store_id_text = "";
	/**
	 * Counts OK presses: the first press takes it from 0 to 1, the second to 2, which the OK
	 * handler sets back to 0.
	 */
	public static int print_copy;
	public static String price="";
	public static String order;
	public static String original;
	public static String copy;
	public static boolean isLocaleHebrew;
	public static ArrayList<Product> products;
	
	public static String top1="";
	public static String top2="";
	public static String top3="";
	public static String top4="";
	public static String top5="";
	
	private TextView message = null;
	private Button ok = null;
	private Button cancel = null;
	Context context = null;

	public ArrayList<Product> getProducts() {
		return products;
	}

	/**
	 * Each construction overwrites date and the heading and label fields, but values such as
	 * company_name and total keep whatever other code last stored.
	 */
	public PrintingDialog(Context context, CharSequence title, CharSequence length) { 
		super(context, android.R.style.Theme_Holo_Light_Dialog);
		
		String app = context.getResources().getString(R.string.app_name);
		String locale = context.getResources().getConfiguration().locale.getLanguage();
		this.context = context;
		setContentView(R.layout.print_dialog);
		
		Calendar c = Calendar.getInstance();
		// Day/month/year with a 24-hour clock, so seven minutes past two in the afternoon shows as
		// 14:07.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String formattedDate = df.format(c.getTime());
		date =formattedDate;
		
		setCancelable(true);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		//headline
		top1 = getContext().getString(R.string.dialog_total);
		top2 = getContext().getString(R.string.open_pickup_dialog_thank_you);
		top3 = getContext().getString(R.string.thank_you_for);
		top4 = getContext().getString(R.string.please_sign);
		top5 = getContext().getString(R.string.remove_shipping_address);
		signature = context.getString(R.string.dialog_signature);
		price = context.getString(R.string.filterPrice);
		order = context.getString(R.string.open_pickup_dialog_order);
		original = context.getString(R.string.open_pickup_dialog_original);
		copy = context.getString(R.string.open_pickup_dialog_copy);
		before_discount_text= getContext().getString(R.string.product_free_discount_before);
		discount_text	=	getContext().getString(R.string.product_free_discount);
		before_vat_text	=	getContext().getString(R.string.product_free_before_vat);
		vat_text	=	getContext().getString(R.string.product_free_vat);
		total_text	=	getContext().getString(R.string.product_info_total_sum);

		setTitle(getContext().getString(R.string.main_views_order_review_print));
		message = (TextView) findViewById(R.id.print_message);
		message.setText(getContext().getString(R.string.new_order_layout_pickup_set_date_update_pickup_message));
		ok 		= (Button) findViewById(R.id.print_ok);
		cancel 	= (Button) findViewById(R.id.print_cancel);
		ok.setText(getContext().getString(R.string.fragment_note_ok_button));
		cancel.setText(getContext().getString(R.string.card_summary_dialog_edit_btn));

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String app = context.getResources().getString(R.string.app_name);
				String locale = context.getResources().getConfiguration().locale.getLanguage();
				TicketBuilderTask task = new TicketBuilderTask(getContext(), "6500225", PrintingDialog.this);
				task.execute();

				// Only the language code "iw", in any letter case, selects PrintHebrewTicket;
				// every other language uses PrintTicket.
				if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("iw")){
					isLocaleHebrew = true;
				}
				else {	
					isLocaleHebrew = false;
				}
				if(isLocaleHebrew){
				MiniPrinterFunctions.PrintHebrewTicket(getContext(), "BT:Star Micronics", "mini",(original));
				}
				else{
					MiniPrinterFunctions.PrintTicket(getContext(), "BT:Star Micronics", "mini",(original));
				}

				// Because print_copy is static, a dialog cancelled after one press leaves it at 1,
				// so the next dialog resets and dismisses on its first press.
				print_copy+=1;
				if (print_copy==2){
					print_copy=0;
					// Clears the per-order amounts and date, puts label text back into the header
					// fields and drops the captured signature, so the next ticket starts from
					// labels only.
					company_name=""; 	 
				 	company_id_text= getContext().getString(R.string.filter_company_id);
				 	phone_number = getContext().getString(R.string.new_order_phone);
				 	address = getContext().getString(R.string.address);
				 	company_store_id_text = getContext().getString(R.string.filter_company_branch_name);
					date="";		  
					// The order label and the copy label are joined with no separator between
					// them.
					order_number=getContext().getString(R.string.open_pickup_dialog_order)+context.getString(R.string.open_pickup_dialog_copy);
				 	before_discount="";
					discount="";
					before_vat="";
					vat="";
					total="";
					SignatureDialog.sign = null;
					dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public static Bitmap getBitmapFromView(View view) {

		// The bitmap is always 700x700 whatever the view's size, so anything outside that square
		// is cut off and undrawn area stays transparent.
		Bitmap bmp=Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888);
		Canvas c=new Canvas(bmp);
		view.draw(c);
		return bmp;
	}
}
