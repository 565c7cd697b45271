/*
 * Fills each list row from a layout resource, putting the item's string into the row's textItem
 * view and returning the row to the list. Rows passed back for reuse are refilled rather than
 * inflated again.
 */
package com.evritor.wifihackprotect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evritor.wifihackprotect.R;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<String> {

	private final Context mContext;
	private final int resourceLayout;

	public CustomAdapter(Context mContext, int resourceLayout, List<String> items) {
		super(mContext, resourceLayout, items);
		this.mContext = mContext;
		this.resourceLayout = resourceLayout;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Passing the parent while not attaching lets the list add the row itself, yet still
			// applies the layout's sizing params.
			view = LayoutInflater.from(mContext).inflate(this.resourceLayout, parent, false);
		}
		final String string = this.getItem(position);
		// Null or empty items clear the row, so a recycled row never keeps its earlier item's text.
		final TextView textItem = view.findViewById(R.id.textItem);
		// If the layout has no textItem view, the row is returned unchanged instead of throwing.
		if (textItem != null) {
			textItem.setText(string);
		}
		return view;
	}
}
