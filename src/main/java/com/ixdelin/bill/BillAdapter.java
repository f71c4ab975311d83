/*
 * Turns each index of the bill's three parallel lists into a row of three text views, reusing rows
 * through a tag holder. It keeps the caller's list objects, so the caller's clear and add calls
 * followed by notifyDataSetChanged change the rows.
 */
package com.ixdelin.bill;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdelin.iptv.HomeActivity;
import com.ixdelin.iptv.R;

import java.util.List;

/**
 * Adapts three parallel lists: time, item and amount. The row count comes from times, so items and
 * amounts must be at least as long, or get() throws.
 */
public class BillAdapter extends BaseAdapter{
	
	Context context;
	List<String> times,items,amounts;
	LayoutInflater flater;
	public BillAdapter(Context context,List<String> times,List<String> items,List<String> amounts){
		this.context = context;
		this.times = times;
		this.items = items;
		this.amounts = amounts;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Row count follows times alone.
		return times.size();
	}

	@Override
	public Object getItem(int position) {
		// No row object or id is exposed; callers get null and 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view without a viewinfo tag is inflated anew, so the cast below finds a
		// holder.
		if (convertView == null || convertView.getTag() == null){
			convertView = flater.inflate(R.layout.bill_item, null);
			viewinfo info = new viewinfo();
			info.b1 = (TextView)convertView.findViewById(R.id.b1);
			info.b2 = (TextView)convertView.findViewById(R.id.b2);
			info.b3 = (TextView)convertView.findViewById(R.id.b3);
			// Text sizes and padding are set once per new view, not on each reuse.
			info.b1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*HomeActivity.SCALE);
			info.b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*HomeActivity.SCALE);
			info.b3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*HomeActivity.SCALE);
			// Right padding of 120 px scaled; with SCALE 1.5 it is 180 px.
			info.b3.setPadding(0, 0, (int)(120*HomeActivity.SCALE), 0);
			convertView.setTag(info);
		}
		
		viewinfo info = (viewinfo)convertView.getTag();
		info.b1.setText(times.get(position));
		info.b2.setText(items.get(position));
		info.b3.setText(amounts.get(position));
		return convertView;
	}
	
	class viewinfo{
		TextView b1,b2,b3;
	}

}
