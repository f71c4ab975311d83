/*
 * Feeds a ListView from two parallel lists: row i shows the label list[i] with the drawable
 * images[i] as its left compound icon, with text and icon both scaled by HomeActivity.SCALE. The
 * item is the label and the item id is its position.
 */
package com.ixdelin.iptv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The home screen's service and VOD lists: one row a label, with its icon on the left.
 */
public class Menu_Adapter extends BaseAdapter {
	Context context;
	List<String> list;
	List<Integer> images;
	LayoutInflater flater;

	/**
	 * Both lists are read by the same index, so images needs at least as many entries as list,
	 * because getCount counts only list.
	 */
	public Menu_Adapter(Context context, List<String> list, List<Integer> images) {
		this.context = context;
		this.list = list;
		this.images = images;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = flater.inflate(R.layout.ser_items, null);
		TextView text = (TextView) view.findViewById(R.id.ser_text);
		// Sizes are raw pixels times SCALE. With SCALE 0.5 the text is 25.5 px and the icon 30 px
		// square.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 51.0F * HomeActivity.SCALE);
		text.setText(list.get(position));
		Drawable icon = context.getResources().getDrawable(images.get(position));
		int size = (int) (60 * HomeActivity.SCALE);
		// setCompoundDrawables uses the drawable's bounds as given, so the bounds must be set
		// first or the icon has no size.
		icon.setBounds(0, 0, size, size);
		text.setCompoundDrawables(icon, null, null, null);
		return view;
	}
}
