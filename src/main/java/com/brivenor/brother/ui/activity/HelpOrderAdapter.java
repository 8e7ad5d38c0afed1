/*
 * Feeds the search screen's order list from the activity's orders collection, building a fresh row
 * view on each call whose layout depends on the activity's current type. Types 0 to 4 use the
 * take-help layout, 5 and 6 use the send-help layout, and any other type gets an error layout.
 * Each row reads one JSON order and fills in the company, name, address and time fields. For types
 * that allow an action, it wires the row's button to a listener that calls back into the
 * activity's handleOrderAction with the row position. The adapter keeps no copy of the data, so
 * changes to orders or type show only after the list is refreshed.
 */
package com.brivenor.brother.ui.activity;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "NewApi" })
public class HelpOrderAdapter extends BaseAdapter{
	
	// Back-reference that the click listeners read through this package-private field.
	final SearchActivity activity;
	// Created once from the activity context and reused to inflate every row.
	private LayoutInflater inflater;
	
	public HelpOrderAdapter(SearchActivity activity){
		this.activity=activity;
		inflater=LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Count and items come straight from the activity's list, so they always reflect its
		// current contents.
		return activity.orders.size();
	}

	@Override
	public Object getItem(int p) {
		return activity.orders.get(p);
	}

	@Override
	public long getItemId(int p) {
		// The row position doubles as the id, so ids change if the orders are reordered.
		return p;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a new view instead of recycling one.
		View view;
		
		// Types 0-4 are pick-up orders, 5-6 are delivery orders
		switch(activity.type){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			view=buildTakeHelpView(position);
			break;
		case 5:
		case 6:
			view=buildSendHelpView(position);
			break;
		default:
			// Any type outside 0 to 6 lands here and shows the error layout in place of an order
			// row.
			view=inflater.inflate(R.layout.layout_data_error, null);
			break;
		}
		
		return view;
	}
	
	// Fills a take-help row, then the type switch decides the state text, whether the booking time
	// and button show, and which listener the button gets.
	private View buildTakeHelpView(int position){
		
		final View view=inflater.inflate(R.layout.item_takehelp, null);
		
		final TextView company=(TextView)view.findViewById(R.id.item_company);
		final TextView name=(TextView)view.findViewById(R.id.item_name);
		final TextView address=(TextView)view.findViewById(R.id.item_address);
		final TextView ordertime=(TextView)view.findViewById(R.id.item_ordertime);
		final TextView taketime=(TextView)view.findViewById(R.id.item_taketime);
		final TextView state=(TextView)view.findViewById(R.id.item_state);
		final TextView right_btn=(TextView)view.findViewById(R.id.item_right_btn);
		
		// Any failure, such as a non-JSON element or a company map without a logo, is caught
		// below, and the partly filled view is still returned.
		try {
			JSONObject order=(JSONObject)activity.orders.get(position);
			
			// optString gives an empty string for a missing key, and the lookup result decides
			// whether the logo and name are shown.
			String companyCode=order.optString("expresscompany");
			HashMap<String,Object> expressCompany=activity.appDataManager.getExpressCompany(companyCode);
			// An empty map leaves the company view at its layout defaults; otherwise the logo is
			// placed above the name text.
			if(!expressCompany.isEmpty()){
				company.setCompoundDrawablesRelativeWithIntrinsicBounds
				(null, activity.getResources().getDrawable((Integer)expressCompany.get("comLogo")), null, null);
				company.setText((String)expressCompany.get("comName"));
			}
			
			name.setText(order.optString("name"));
			// Address is school, apartment and room joined by single spaces, so a missing field
			// leaves an empty gap between the spaces.
			address.setText(order.optString("school")+" "+order.optString("apartment")
					+" "+order.optString("roomnum"));
			
			String ot="下单时间  ";
			// optLong yields 0 when ordertime is absent, so the formatter then receives the epoch
			// value.
			ot+=CommonUtils.formatDate(order.optLong("ordertime"));
			
			ordertime.setText(ot);
			
			// Types 2 and 3 hide the booking time and the button; types 0, 1 and 4 show both and
			// bind a listener.
			switch(activity.type){
			case 0:
				state.setText(R.string.earn_wait_order);
				taketime.setText("预约时间  "+order.optString("taketime"));
				right_btn.setText("确认接单");
				// Type 0 binds an inline listener while types 1 and 4 use named listener classes;
				// all of them end in handleOrderAction with this row's position.
				right_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						activity.handleOrderAction(position);
					}
				});
				break;
			case 1:
				state.setText(R.string.earn_ing);
				taketime.setText("预约时间  "+order.optString("taketime"));
				right_btn.setText("联系他");
				right_btn.setOnClickListener(new ContactClickListener(this, position));
				break;
			case 2:
				state.setText(R.string.earn_finish);
				taketime.setVisibility(View.GONE);
				right_btn.setVisibility(View.GONE);
				break;
			case 3:
				state.setText(R.string.earn_cancel);
				taketime.setVisibility(View.GONE);
				right_btn.setVisibility(View.GONE);
				break;
			case 4:
				state.setText(R.string.earn_wait);
				taketime.setText("预约时间  "+order.optString("taketime"));
				right_btn.setText("扫一扫");
				right_btn.setOnClickListener(new ScanTakeClickListener(this, position));
				break;
			}
			
		} catch (Exception e) {
			// Errors are only logged; the row still appears with whatever was set before the
			// failure.
			e.printStackTrace();
		}
		
		return view;
	}
	
	// Fills a send-help row; unlike take-help rows, the order time is set only for type 5, and
	// type 6 shows the completion time instead.
	private View buildSendHelpView(int position){
		final View view=inflater.inflate(R.layout.item_sendhelp, null);
		
		final TextView company=(TextView)view.findViewById(R.id.item_company);
		final TextView name=(TextView)view.findViewById(R.id.item_name);
		final TextView address=(TextView)view.findViewById(R.id.item_address);
		final TextView taketime=(TextView)view.findViewById(R.id.item_taketime);
		final TextView ordertime=(TextView)view.findViewById(R.id.item_ordertime);
		final TextView sendtime=(TextView)view.findViewById(R.id.item_sendtime);
		final TextView right_btn=(TextView)view.findViewById(R.id.item_right_btn);
		
		try {
			JSONObject order=(JSONObject)activity.orders.get(position);
			
			String companyCode=order.optString("expresscompany");
			HashMap<String,Object> expressCompany=activity.appDataManager.getExpressCompany(companyCode);
			if(!expressCompany.isEmpty()){
				company.setCompoundDrawablesRelativeWithIntrinsicBounds
				(null, activity.getResources().getDrawable((Integer)expressCompany.get("comLogo")), null, null);
				company.setText((String)expressCompany.get("comName"));
			}
			
			name.setText(order.optString("name"));
			address.setText(order.optString("school")+" "+order.optString("apartment")
					+" "+order.optString("roomnum"));
			
			// Type 5 shows the booking and order times and a scan button; type 6 hides those and
			// the button and shows only the sendtime.
			switch(activity.type){
			case 5:
				taketime.setText("预约时间  "+order.optString("taketime"));
				sendtime.setVisibility(View.GONE);
				
				String ot="下单时间  ";
				ot+=CommonUtils.formatDate(order.optLong("ordertime"));
				
				ordertime.setText(ot);
				
				right_btn.setText("扫一扫");
				right_btn.setOnClickListener(new ScanSendClickListener(this, position));
				
				break;
			case 6:
				taketime.setVisibility(View.GONE);
				ordertime.setVisibility(View.GONE);
				
				String st="完成时间  ";
				// A missing sendtime gives 0 to the formatter, just as a missing ordertime does.
				st+=CommonUtils.formatDate(order.optLong("sendtime"));
				
				sendtime.setText(st);
				
				right_btn.setVisibility(View.GONE);
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
}
