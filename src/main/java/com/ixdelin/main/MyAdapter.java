/*
 * Adapter that shows a list of strings, one row of R.layout.sort_items per string. The text size
 * is scaled by HomeActivity.SCALE. getItem returns null and getItemId returns 0, so callers must
 * read the row's text from the list.
 */
package com.ixdelin.main;

import android.annotation.SuppressLint;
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

public class MyAdapter extends BaseAdapter {
	Context context;
	List<String> list;
	LayoutInflater flater;

	public MyAdapter(Context context,List<String> list) {
	   this.list = list;
	   this.context = context;
       flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ViewHolder") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused; with SCALE 1.5 the
		// text is 76.5 pixels.
		View view = flater.inflate(R.layout.sort_items, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		// The size is 51 pixels times HomeActivity.SCALE.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 51.0F * HomeActivity.SCALE);
		// If get fails, the row keeps the layout's default text.
		try{
			text.setText(list.get(position));
		}catch(Exception e) {
			System.out.println("Download Film Sort Error");
		}
		return view;
	}
}
